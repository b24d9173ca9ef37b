/*
 * Tests how SendMessageBroadCast routes pushes by eqPushType. With no listener, "message" starts
 * only the launch screen. "messageAct" and "toUser" start their screen and then the launch screen,
 * and an unknown type starts nothing. With a listener, "message" goes to the listener and the
 * other types start only their target screen.
 */
package com.torsadex.frame.blog.broad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.MessageActivity;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.blog.ui.welcome.WelComeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SendMessageBroadCastTest extends AppTest {

	/**
	 * Not final: push reads it on every call, so the second test can switch to an action that only
	 * its own registration hears.
	 */
	private String action = "com.torsadex.frame.action.PUSH_MESSAGE";

	private Intent push(String type) {
		return new Intent(action).setPackage(app.getPackageName()).putExtra("eqPushType", type)
				.putExtra("weburl", "http://www.shop-server.example:9060/eq-proxy/html/order.html");
	}

	/** The next started activity's class, checking the launch screen's flags. */
	private String next() {
		// Each call removes the start it returns, so repeated calls walk the starts in order and
		// give null once none is left.
		Intent i = shadowOf(app).getNextStartedActivity();
		if (i == null) {
			return null;
		}
		if (i.getComponent().getClassName().equals(WelComeActivity.class.getName())) {
			// The launch screen must be started with both NEW_TASK and RESET_TASK_IF_NEEDED set;
			// other flags are ignored.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
					i.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
		} else if (i.getComponent().getClassName().equals(WebActivit.class.getName())) {
			assertEquals("http://www.shop-server.example:9060/eq-proxy/html/order.html", i.getStringExtra("weburl"));
		}
		return i.getComponent().getClassName();
	}

	private void send(Intent push) {
		// Sent ordered, and settle runs the main looper, so the receivers have finished before any
		// start is checked.
		app.sendOrderedBroadcast(push, null);
		settle();
	}

	@Test
	public void withoutListenerLaunchScreenComesFirst() {
		send(push("message"));
		assertEquals(WelComeActivity.class.getName(), next());
		assertNull(next());
		send(push("messageAct"));
		assertEquals(MessageActivity.class.getName(), next());
		assertEquals(WelComeActivity.class.getName(), next());
		send(push("toUser"));
		assertEquals(WebActivit.class.getName(), next());
		assertEquals(WelComeActivity.class.getName(), next());
		send(push("other"));
		assertNull(next());
	}

	@Test
	public void withListenerOnlyTheTargetStarts() {
		SendMessageBroadCast receiver = new SendMessageBroadCast();
		Intent[] got = new Intent[1];
		receiver.setMsgInterface(intent -> got[0] = intent);
		action = "test.LISTENER_ONLY"; // not the manifest receiver's: only this instance gets it
		Main front = Robolectric.buildActivity(Main.class).setup().get();
		// On a device a receiver registered by the screen in front gets that screen as its context;
		// Robolectric hands registered receivers its ContextImpl, so this passes the screen on.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// Hands over the real broadcast's pending result, so calls the receiver makes on
				// its own pending result act on this ordered broadcast.
				receiver.setPendingResult(getPendingResult());
				receiver.onReceive(front, i);
			}
		}, new IntentFilter(action));
		send(push("message"));
		assertEquals("message", got[0].getStringExtra("eqPushType"));
		assertNull(next());
		send(push("messageAct"));
		assertEquals(MessageActivity.class.getName(), next());
		assertNull(next());
		send(push("toUser"));
		assertEquals(WebActivit.class.getName(), next());
		assertNull(next());
	}
}
