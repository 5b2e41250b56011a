/*
 * Changes the logged-in member's password. The save button runs checkData, which reads the three
 * fields and requires each to be non-blank and the new and confirmation values to match after
 * trimming. Only then does updatePsw hash the old and new passwords with MD5 on a worker thread
 * and post them with the user id and group id. The reply's status and error travel back in a
 * message Bundle to handler, which closes the screen on success or shows the error.
 */
package com.jaltevex.businfo.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.businfo.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VipPasswordActivity extends BaseActivity {
	private EditText etOldPsw, etNewPsw, etConfPsw;
	/**
	 * oldPsw and newPsw hold raw text set by checkData, and updatePsw then replaces them with
	 * their hashes. Each save rereads the fields first, so a retry never hashes a hash.
	 */
	private String oldPsw, newPsw, confPsw;
	private String status, error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_password);
		
		init();
	}

	private void updatePsw() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();// 封装提交的数据
				Map<String, String> fileMap_ = new HashMap<String, String>();// 封装文件
				SharedPreferences userInfoSp = getSharedPreferences(
						"UserInfo", MODE_PRIVATE);
				// Defaults to an empty string, not null, when no id is stored.
				String userId = userInfoSp.getString("userId", "");
				params.put("userId", userId);
				MD5 md = new MD5();
				// The hash covers the text exactly as typed, including spaces that checkData
				// ignored when comparing; confPsw is never sent.
				oldPsw = md.getMD5ofStr(oldPsw);
				newPsw = md.getMD5ofStr(newPsw);
				params.put("pwd", oldPsw);
				params.put("newPwd", newPsw);
				params.put("comGId",comGroupId);
				try {
					// 上传数据到服务器
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "doUpdatePwd", params,
									null, 0);

					// json数据解析代码
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					JSONObject obj1 = obj.getJSONObject("response");
					error = obj1.getString("error");
					status = obj1.getString("status");
					Message msg = new Message();
					// Code 1 carries a parsed reply in the Bundle; code 2 below means the request
					// or parse threw.
					msg.what = 1;
					Bundle data = new Bundle();
					data.putString("error", error);
					data.putString("status", status);
					msg.setData(data);
					handler.sendMessage(msg);

					params.clear();
					params = null;
					resultMap.clear();
					resultMap = null;
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String error = msg.getData().getString("error");
				String status = msg.getData().getString("status");
				// status is trimmed here, so a reply of "success " still counts as success.
				if (status != null && "success".equals(status.trim())) {
					Toast.makeText(VipPasswordActivity.this,
							"修改密码成功，请您牢记新密码。", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(VipPasswordActivity.this, error,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				Toast.makeText(VipPasswordActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			if (checkData()) {
				updatePsw();
			}
			break;
		case R.id.btn_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean checkData() {
		boolean result = false;
		oldPsw = etOldPsw.getText().toString();
		newPsw = etNewPsw.getText().toString();
		confPsw = etConfPsw.getText().toString();
		// The nested checks stop at the first blank field, in the order old, new, confirm, and
		// show one toast for it; only when all pass and new equals confirm is true returned.
		if (oldPsw != null && !"".equals(oldPsw.trim())) {
			if (newPsw != null && !"".equals(newPsw.trim())) {
				if (confPsw != null && !"".equals(confPsw.trim())) {
					if (!newPsw.trim().equals(confPsw.trim())) {
						Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_LONG)
								.show();
					} else {
						result = true;
					}
				} else {
					Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "原密码不能为空", Toast.LENGTH_LONG).show();
		}
		return result;
	}

	private void init() {
		etOldPsw = (EditText) findViewById(R.id.et_OldPsw);
		etNewPsw = (EditText) findViewById(R.id.et_NewPsw);
		etConfPsw = (EditText) findViewById(R.id.et_ConfPsw);
	}
}
