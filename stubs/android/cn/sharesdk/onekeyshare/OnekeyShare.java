/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (a third-party share service), not the real SDK.
 * It keeps what its setters are given; show(Context) hands the share to Android's own share sheet:
 * an ACTION_SEND chooser, text/plain, the title as subject, the text and the URL as text.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

public class OnekeyShare {

	private boolean silent;
	private String platform;
	private OnekeyShareTheme theme;
	private boolean dialogMode;
	private boolean disableSSO;
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String venueName;
	private Bitmap customerLogo;
	private String customerLabel;
	private View.OnClickListener customerListener;

	public OnekeyShare() {
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** The platform name ("Wechat", "WechatMoments", "QQ"); the share sheet lets the user pick. */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		this.disableSSO = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		this.customerLogo = logo;
		this.customerLabel = label;
		this.customerListener = listener;
	}

	/**
	 * Opens Android's share sheet: EXTRA_SUBJECT is the title, EXTRA_TEXT the text and the URL
	 * separated by a space (a missing or empty one is left out). A context that is not an Activity
	 * starts it in a new task.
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

		Intent chooser = Intent.createChooser(send, null);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
