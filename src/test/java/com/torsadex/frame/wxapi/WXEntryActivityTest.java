package com.torsadex.frame.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 18: WeChat's answers reaching WXEntryActivity. */
public class WXEntryActivityTest extends AppTest {

	private static Intent answer(int type, int errcode) {
		return new Intent(Intent.ACTION_VIEW).putExtra("_wxapi_command_type", type)
				.putExtra("_wxapi_baseresp_errcode", errcode)
				.putExtra("_wxapi_sendauth_resp_state", "eq_longin")
				.putExtra("_wxapi_sendauth_resp_token", "code123");
	}

	@Test
	public void signInAnswerWhoseTokenRequestFailsReachesLoginFailed() {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer(1, 0)).setup().get();
		waitFor(entry::isFinishing);
		assertEquals(app.getString(R.string.errcode_deny), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answersWithAnErrorCodeFail() {
		WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class, answer(2, -2)).setup().get();
		assertTrue(share.isFinishing());
		assertEquals(app.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
		WXEntryActivity signIn = Robolectric.buildActivity(WXEntryActivity.class, answer(1, -4)).setup().get();
		assertTrue(signIn.isFinishing());
		assertEquals(app.getString(R.string.errcode_deny), ShadowToast.getTextOfLatestToast());
	}
}
