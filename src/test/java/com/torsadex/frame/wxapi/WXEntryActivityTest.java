/*
 * Starts WXEntryActivity with intents built the way a WeChat answer comes in, using the same extra
 * keys BaseResp and SendAuth.Resp write. It checks what the activity does with each answer: a good
 * sign-in saves the WeChat profile, a code sent twice clears it and asks WeChat again, and a
 * server refusal or an error code ends in a toast and a finished activity.
 */
package com.torsadex.frame.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.utils.Preferences;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answers reaching WXEntryActivity. */
public class WXEntryActivityTest extends AppTest {

	/**
	 * type 1 is a sign-in and 2 a share; the state is the same in every answer, and only the type,
	 * the error code and the code change.
	 */
	private static Intent answer(int type, int errcode, String code) {
		return new Intent(Intent.ACTION_VIEW).putExtra("_wxapi_command_type", type)
				.putExtra("_wxapi_baseresp_errcode", errcode)
				.putExtra("_wxapi_sendauth_resp_state", "eq_longin")
				.putExtra("_wxapi_sendauth_resp_token", code);
	}

	/** WeChat refuses a code used before: the app clears its saved WeChat data and asks WeChat again. */
	@Test
	public void aReusedCodeClearsTheWeChatDataAndAsksAgain() {
		// A fresh code each run, so the second use within this test is the only reuse.
		String code = UUID.randomUUID().toString();
		WXEntryActivity first = Robolectric.buildActivity(WXEntryActivity.class, answer(1, 0, code)).setup().get();
		waitFor(first::isFinishing);
		assertEquals("小陈", Preferences.getInSharePreferance("nickname", ""));
		Robolectric.buildActivity(WXEntryActivity.class, answer(1, 0, code)).setup();
		// The wait ends when the nickname reads back as null, once the refusal has cleared it.
		waitFor(() -> Preferences.getInSharePreferance("nickname", "") == null);
		assertEquals(false, Preferences.getInSharePreferance("getTokenSuccess", false)); // no tokens from the refusal
		// The new request is started from the application, so it is read from the app's shadow.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), ask.getComponent().getClassName());
		// The new request carries a code of its own, not the refused one.
		assertNotEquals(code, ask.getStringExtra("_wxapi_sendauth_resp_token"));
	}

	/** The app's server refuses the account WeChat answers with: the sign-in ends as failed. */
	@Test
	public void aRefusedServerSignInFails() throws Exception {
		synchronized (backend) {
			// An empty wechatUser is the backend answer the app's server uses to refuse the
			// account.
			backend.data().put("wechatUser", "");
		}
		WXEntryActivity signIn = Robolectric.buildActivity(WXEntryActivity.class,
				answer(1, 0, UUID.randomUUID().toString())).setup().get();
		waitFor(signIn::isFinishing);
		assertEquals(app.getString(R.string.errcode_deny), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answersWithAnErrorCodeFail() {
		WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class, answer(2, -2, "c1")).setup().get();
		// An error code is handled at once: the activity is already finishing after setup, with no
		// wait.
		assertTrue(share.isFinishing());
		assertEquals(app.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
		// A sign-in answer with -4 ends with the deny message, where the share with -2 ended with
		// the cancel message.
		WXEntryActivity signIn = Robolectric.buildActivity(WXEntryActivity.class, answer(1, -4, "c2")).setup().get();
		assertTrue(signIn.isFinishing());
		assertEquals(app.getString(R.string.errcode_deny), ShadowToast.getTextOfLatestToast());
	}
}
