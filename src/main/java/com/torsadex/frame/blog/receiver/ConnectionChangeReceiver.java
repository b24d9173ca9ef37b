/*
 * Turns each received broadcast into a connected or unConnected callback on the single
 * IInternetConnectStatus listener set through setStatus, choosing the callback with
 * InternetUtils.isInternetConnected.
 */
package com.torsadex.frame.blog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsadex.frame.blog.utils.InternetUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private IInternetConnectStatus status = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (InternetUtils.isInternetConnected(context)) {
			// With no listener set, the broadcast is dropped.
			if (status != null) {
				status.connected();
			}
		} else {
			if (status != null) {
				status.unConnected();
			}
		}
	}

	public void setStatus(IInternetConnectStatus status) {
		this.status = status;
	}

}
