/*
 * Receiver that forwards each received intent unchanged to one LoginUpdate listener, set through
 * setLoginInterface.
 */
package com.torsadex.frame.blog.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginBroadCast extends BroadcastReceiver {

	private LoginUpdate loginInterface = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Before a listener is set, or after it is set to null, broadcasts are ignored.
		if(loginInterface != null){
			loginInterface.update(intent);
		}
	}
	
	public void setLoginInterface(LoginUpdate loginInterface){
		this.loginInterface = loginInterface;
	}
	
	public interface LoginUpdate {
		public void update(Intent intent);
	}

}
