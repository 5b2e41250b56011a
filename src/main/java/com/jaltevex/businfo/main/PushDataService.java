/*
 * Background service that, once created, loads its settings into static fields and runs
 * getPushDataTask on a Timer at once and then every 30 minutes; onDestroy cancels the timer.
 * sendHandler posts a notification that opens MainActivity, using the static content as its text,
 * but only while the static flag is true. The fields are public static so the timer task and other
 * code can reach them without the service instance, which is why init fills them before the first
 * run.
 */
package com.jaltevex.businfo.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Timer;

/**
 * 循环请求后台，看后台是否有新的数据需要下载。
 */
public class PushDataService extends Service{
	private NotificationManager manager;
	public static SharedPreferences sp;
	public static SharedPreferences.Editor ed;
	/**
	 * While false, sendHandler posts nothing; nothing in this class sets it to true.
	 */
	public static boolean flag =false;
	public static String content;
	private Notification notification;
	public static String hostUrl;
	public static String comGroupId;//当前软件的特殊标识id
	private String appName;
	private Timer timer;

	/**
	 * 服务中必须重写的方法，使服务与其它组件进行通信。当使用startService启动组件时，此方法返回null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind");
		return null;
	}

	/**
	 * 该服务的操作，标题名、消息内容等。
	 */
	public void sendHandler(Context context){
		// flag and content have to be set before this is called.
		if (flag){
			appName = context.getString(R.string.app_name);
			
			manager =(NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
			notification =new Notification(R.drawable.ic_launcher, appName+"有新消息了", System.currentTimeMillis());
			notification.setLatestEventInfo(context, appName+"有数据更新", content,
					PendingIntent.getActivity(context, 0, new Intent(context,MainActivity.class), 0));
			// AUTO_CANCEL removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			// The fixed id 1 makes each new notification replace the previous one instead of
			// stacking.
			manager.notify(1, notification);
		}
	}	

	/**
	 * 启动该服务之后，系统会调用此方法
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("服务器已开启1");
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 创建服务端的对象时，系统会调用此方法
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// init must come before doGetPush, because the task is scheduled with zero delay and may
		// run at once against the static fields.
		this.init();
		this.doGetPush();
		System.out.println("服务器已开启2");
	}
	/**
	 * 系统定时请求服务端，处理服务端是否要推送数据给用户。
	 */
	private void doGetPush() {
		timer = new Timer();
		// 1000*60*30 = 1,800,000 ms, the 30-minute period.
		timer.schedule(new getPushDataTask(this), 0, 1000*60*30);//30分钟请求一次
	}
	
	/**
	 * 销毁服务端的对象时，系统会调用此方法
	 */
	@Override
	public void onDestroy() {
		// timer is created in onCreate, so it is non-null here.
		timer.cancel();
		super.onDestroy();
	}
	
	private void init() {
		PushDataService.sp = this.getSharedPreferences("pushData", MODE_PRIVATE);
		PushDataService.ed = sp.edit();
		this.appName = this.getString(R.string.app_name);
		this.comGroupId = this.getString(R.string.comGroupId);//当前软件的特殊标识id
		this.hostUrl = this.getString(R.string.hostUrl);
	}
}
