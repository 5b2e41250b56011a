/*
 * Two helpers for network availability. checkWebCon asks the ConnectivityManager for the active
 * network, and showWebDialog offers to open the wireless settings. Either dialog button finishes
 * the given activity, so the dialog suits screens that cannot work without a network.
 */
package com.jaltevex.businfo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

	/**
	 * 判断网络是否连接
	 */
	public static boolean checkWebCon(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the lookup gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 没有网络时提示进行设置，取消则关闭界面
	 */
	public static void showWebDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("当前设备未联网，是否进行设置？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The activity finishes right after starting the settings screen, so
						// coming back from settings does not return to it.
						activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						activity.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).create().show();
	}
}
