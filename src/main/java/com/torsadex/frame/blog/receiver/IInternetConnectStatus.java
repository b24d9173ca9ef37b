/*
 * Callback pair that ConnectionChangeReceiver invokes: connected when its check passes,
 * unConnected otherwise.
 */
package com.torsadex.frame.blog.receiver;

public interface IInternetConnectStatus {
	public void connected();
	
	public void unConnected();
}
