/*
 * Routes push broadcasts by the eqPushType extra: "message", "messageAct" and "toUser" each take
 * one of two paths, depending on whether a MessageUpdate listener has been registered. With a
 * listener, the receiver acts in place. Without one, it starts the package's launch intent, either
 * alone or with the target screen stacked on top. Any other type is ignored.
 */
package com.torsadex.frame.blog.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torsadex.frame.blog.ui.MessageActivity;
import com.torsadex.frame.blog.ui.WebActivit;

public class SendMessageBroadCast extends BroadcastReceiver {

	private MessageUpdate msgInterface = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			Log.d("abcd","onReceive-----------------SendMessageBroadCast");
			String type = intent.getExtras().getString("eqPushType");
			if("message".equals(type)){ //消息
				Log.d("abcd","onReceive-----------------message");
				if(msgInterface != null){
					// abortBroadcast stops lower-priority receivers from getting an ordered
					// broadcast, and the listener then handles the intent itself.
					abortBroadcast();
					msgInterface.update(intent);
					Log.d("abcd","onReceive-----------------abortBroadcast");
				}else{
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.torsadex.frame");
					// NEW_TASK is needed to start an activity from a receiver context, and
					// RESET_TASK_IF_NEEDED lets an existing task be reset when it is brought
					// forward.
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(launchIntent);
				}
			}else if("messageAct".equals(type)){
				Log.d("abcd","onReceive-----------------message");
				if(msgInterface != null){
					abortBroadcast();
					Intent messageIntent = new Intent(context, MessageActivity.class);
					context.startActivity(messageIntent);
					Log.d("abcd","onReceive-----------------abortBroadcast");
				}else{
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.torsadex.frame");
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					Intent messageIntent = new Intent(context, MessageActivity.class);
					// startActivities stacks the launch screen under MessageActivity, so going
					// back from the messages screen lands on the launch screen.
					Intent[] intents = new Intent[] { launchIntent, messageIntent };
					context.startActivities(intents);
				}
				
			}else if("toUser".equals(type)){
				if(msgInterface != null){
					Intent webIntent = new Intent(context, WebActivit.class);
					// All push extras are passed through to the web screen.
					webIntent.putExtras(intent.getExtras());
					context.startActivity(webIntent);
				}else{
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.torsadex.frame");
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					Intent webIntent = new Intent(context, WebActivit.class);
					webIntent.putExtras(intent.getExtras());
					Intent[] intents = new Intent[] { launchIntent, webIntent };
					context.startActivities(intents);
				}
			}
		}
	}
	
	public void setMsgInterface(MessageUpdate msgInterface){
		this.msgInterface = msgInterface;
	}
	
	public interface MessageUpdate {
		public void update(Intent intent);
	}

}
