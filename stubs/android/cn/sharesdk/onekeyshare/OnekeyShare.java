/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (a third-party share service), not the real SDK.
 * It keeps the title, the text and the URL; show(Context) hands the share to Android's own share
 * sheet: an ACTION_SEND chooser, text/plain, the title as subject, the text and the URL as text.
 * The other setters accept what the app gives and keep nothing: the share sheet has no use for it.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;

	public OnekeyShare() {
	}

	public void setSilent(boolean silent) {
	}

	/** The platform name ("Wechat", "WechatMoments", "QQ"); the share sheet lets the user pick. */
	public void setPlatform(String platform) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setVenueName(String venueName) {
	}

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
	}

	/**
	 * Opens Android's share sheet from the given activity: EXTRA_SUBJECT is the title, EXTRA_TEXT
	 * the text and the URL separated by a space (a missing or empty one is left out).
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		StringBuilder body = new StringBuilder();
		if (text != null && text.length() > 0) {
			body.append(text);
		}
		if (url != null && url.length() > 0) {
			if (body.length() > 0) {
				body.append(' ');
			}
			body.append(url);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		context.startActivity(Intent.createChooser(send, null));
	}
}
