/*
 * Wraps one status-bar notification whose tap launches the given activity class through a
 * PendingIntent that the constructor builds once. showNotification sets the flags and lights and
 * posts the notification, setLatestEventInfo replaces its content text and reposts it, and
 * cancelNotification removes it. All three use id 0, so instances in the same app share one
 * notification slot.
 */
package com.velvalix.mobile.utilaty;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.velvalix.mobile.R;

public class NotificationExtend {
	
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent contentIntent;
	private Intent notificationIntent;
	private Context context;

	public NotificationExtend(Context context, Class<?> cls, String action) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon=R.drawable.ic_launcher;
		notificationIntent = new Intent(context, cls);
		// With a null action the intent gets neither the action nor FLAG_ACTIVITY_NEW_TASK.
		if(action!=null){
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setAction(action);
		}
		// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
		// instead of keeping its old ones.
		contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**显示通知*/
    public void showNotification(){
    	notification.flags |= Notification.FLAG_ONGOING_EVENT;//这个属性可以使通知不能被清除
    	notification.flags |= Notification.FLAG_AUTO_CANCEL; //点击后自动清除通知
    	notification.flags |= Notification.FLAG_SHOW_LIGHTS;//启用LED灯
    	notification.defaults = Notification.DEFAULT_LIGHTS;
    	notification.ledARGB= Color.BLUE;
    	notification.ledOnMS =5000; //闪光时间，毫秒
    	notification.setLatestEventInfo(context, "智驾助手", "", contentIntent);
    	notificationManager.notify(0,notification);//第一个参数是唯一识别这个通知的id
    } 
    
    /** 设置通知横幅 */
    public void setLatestEventInfo(String content){
    	notification.setLatestEventInfo(context, "智驾助手", content, contentIntent);
    	notificationManager.notify(0,notification);//第一个参数是唯一识别这个通知的id
    }
    
    /** 取消通知 */
    public void cancelNotification(){
    	notificationManager.cancel(0);
    }
}
