/*
 * A TimerTask that polls the server for push content. Each run reads the host URL and group id
 * from resources and requests getPush. It stores the reply's content in PushDataService's static
 * field and sets the static flag when that content is non-empty, then calls sendHandler. Failures
 * are only printed, leaving the previous static values in place.
 */
package com.jaltevex.businfo.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jaltevex.businfo.util.HttpFormUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 定时向服务器请求推送数据
 */
class getPushDataTask extends TimerTask {
	Context context;
	String appName,content;
	Notification notification;
	NotificationManager manager;
	/**
	 * Used only to call sendHandler; the data itself passes through PushDataService's static
	 * fields.
	 */
	PushDataService pds = new PushDataService();

	public getPushDataTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();// 封装提交的数据
		Map<String, String> fileMap_ = new HashMap<String, String>();// 封装要上传的文件
		String hostUrl = context.getResources().getString(R.string.hostUrl4Testnei);
		try {
			params.put("comGroupId",
					context.getResources().getString(R.string.comGroupId));
			Map<String, String> resultMap = HttpFormUtil.sendData2Server(
					hostUrl, "getPush", params, null, 0);
			// json数据解析代码
			JSONObject obj = new JSONObject(resultMap.get("resultStr"));
			PushDataService.content = obj.getJSONObject("response").getString("content");
			// An empty content string, for example, sets the flag to false.
			PushDataService.flag = PushDataService.content.length() > 0;
			pds.sendHandler(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
