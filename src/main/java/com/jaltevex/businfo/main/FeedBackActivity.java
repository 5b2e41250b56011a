/*
 * Collects feedback text and a contact field from the user and submits them to the server on a
 * background thread. Sending is allowed only when a userId is stored in the "UserInfo"
 * preferences. The worker thread URL-encodes the values, posts them through HttpFormUtil and
 * parses the JSON reply. It then switches back to the UI thread to dismiss the progress dialog and
 * report the outcome.
 */
package com.jaltevex.businfo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltevex.businfo.util.HttpFormUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends Activity {
	private Button btn_back;
	private Button btn_send;
	private EditText et_phone;
	private EditText et_content;
	/**
	 * Written by the worker thread, then read by the UI-thread runnables, so it has to be set
	 * before they are posted; onDestroy clears it.
	 */
	private Map<String, String> result;
	private ProgressDialog pd;
	private String action;
	private String userId;
	private String text;
	private String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity);
		init();
	}
    @Override
    protected void onDestroy() {
       if(result!=null){
    	   result.clear();
    	   result = null;
       }
    	super.onDestroy();
    }
	private void init(){
		action = getIntent().getStringExtra("action");
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_send = (Button)findViewById(R.id.btn_send);
		et_content = (EditText)findViewById(R.id.tv_content);
		et_phone = (EditText)findViewById(R.id.tv_phone);
		btn_back.setOnClickListener(listener);
		btn_send.setOnClickListener(listener);
		pd = new ProgressDialog(this);
		pd.setTitle("提示：");
		 pd.setMessage("正在提交，请稍后...");	
	}
	public View.OnClickListener listener = new View.OnClickListener(){

		public void onClick(View v) {
			if(v==btn_back){
				// Back opens MoreActivity rather than just finishing this screen.
				Intent intent = new Intent(FeedBackActivity.this,MoreActivity.class);
				startActivity(intent);
			}else if(v==btn_send){
				SharedPreferences userInfoSp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				// A null userId means no login has been stored. The progress dialog is shown and
				// the upload starts only in the non-null case.
				userId = userInfoSp.getString("userId",null);
				if(userId!=null){
					pd.show();
				    text = et_content.getText().toString();
				    email = et_phone.getText().toString();
				    commitTopic(userId, text,email);
				}else{
					Toast.makeText(FeedBackActivity.this, "您还未登录，请先登录", Toast.LENGTH_LONG).show();
				}

			}
		}
	};
	public void commitTopic(final String userId,final String text1,final String email){
		new Thread(new Runnable(){
			public void run(){
				try {
					Map<String, String> params = new HashMap<String, String>();
					// Each value is URL-encoded as UTF-8 before it goes into the form parameters.
					params.put("userId", URLEncoder.encode(userId,"UTF-8"));
					params.put("text", URLEncoder.encode(text,"UTF-8"));
					params.put("email", URLEncoder.encode(email,"UTF-8"));
					Map<String,String> resultMap = HttpFormUtil.sendData2Server(FeedBackActivity.this.getResources()
							.getString(R.string.hostUrl), "doPubMsg", params, null, 0);
					// The reply must look like {"response":{"status":...,"error":...}}. A missing
					// key or invalid JSON throws, and control goes to the catch block.
					JSONObject js_result = new JSONObject(resultMap.get("resultStr"));
					JSONObject js_response = js_result.getJSONObject("response");
					result = new HashMap<String,String>();
					result.put("status", js_response.getString("status"));
					result.put("error",js_response.getString("error"));
					if(result.get("status").equals("success")){
						// Dialog and Toast calls are posted with runOnUiThread because this code
						// runs on the worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(FeedBackActivity.this, "提交成功！", 2000).show();
								FeedBackActivity.this.finish();
							}
						});
					}else if(result.get("status").equals("failed")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// result is read here on the UI thread, after the worker has
								// already filled it.
								Toast.makeText(FeedBackActivity.this, "提交失败！原因为："+result.get("error"), 2000).show();
								pd.dismiss();
							}
						});
					}
					params.clear();
					resultMap.clear();
				}catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(FeedBackActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		).start();
	}
}
