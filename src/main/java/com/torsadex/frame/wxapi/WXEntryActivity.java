package com.torsadex.frame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.torsadex.frame.R;

/**
 * Where the WeChat app answers a sign-in or share request. A new WXEventHandlerIMPL is made for
 * each intent (not getInstance(), whose cached instance would not handle it): its constructor hands
 * the intent to the WeChat API and makes this activity its LoginStep. No content view.
 */
public class WXEntryActivity extends Activity implements WXEventHandlerIMPL.LoginStep {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler works in its constructor and reports back through the LoginStep methods.
		// Each of them calls finish(), so this blank activity does not stay on screen.
		new WXEventHandlerIMPL(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Without setIntent, getIntent() would still return the first intent, and WeChat's earlier
		// answer would be handled again.
		super.onNewIntent(intent);
		// WXEventHandlerIMPL reads getIntent()
		setIntent(intent);
		new WXEventHandlerIMPL(this);
	}

	@Override
	public void loginSuccess() {
		Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void loginFailed() {
		Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void shareSuccess() {
		Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void shareFailed() {
		// A failed share shows the cancel text, while a failed login shows the deny text.
		Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_SHORT).show();
		finish();
	}
}
