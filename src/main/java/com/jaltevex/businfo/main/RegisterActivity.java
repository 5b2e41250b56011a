/*
 * Registration screen. checkData copies and validates the form into fields, and doRegister sends
 * them on a worker thread to the doRegister action at hostUrl, with the password MD5-hashed and
 * the nickname URL-encoded. The thread parses the JSON reply and hands status and error to the
 * main-thread handler as message 1, or sends message 2 on any exception. On success LoginActivity
 * opens and this screen finishes; the back key also returns to LoginActivity, carrying the flag
 * received at launch.
 */
package com.jaltevex.businfo.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.businfo.util.MD5;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {

	private EditText etUserName;
	private EditText etPsw;
	private EditText etPswConfirm;
	private EditText etXinming;
	private RadioButton rbMain;
	private RadioButton rbWoman;
	private String userName;
	private String psw;
	private String pswConfim;
	private String sex;
	private String xingMing;
	private String status;
	private String error;
	/**
	 * Read from the launching intent (default 1) and handed back to LoginActivity on back press.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		this.init();
	}

	/**
	 * 返回上一个页面、注册
	 * 
	 * @param v
	 */
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		// doRegister reads the fields that checkData fills, so it runs only when checkData returns
		// true.
		case R.id.btn_register:
			if (this.checkData()) {
				this.doRegister();
			}
			break;
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

	/**
	 * 跟后台注册用户
	 */
	private void doRegister() {
		// The network call runs off the main thread, and its results reach the views only through
		// the handler.
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				MD5 md5 = new MD5();
				// The plain password is not put into params; only its hash is.
				String pswMD5 = md5.getMD5ofStr(psw);
				params.put("userName", userName);// 发送的参数
				params.put("passWord", pswMD5);
				params.put("sex", sex);
				params.put("comGId", comGroupId);
				try {
					// UTF-8 URL encoding turns non-ASCII characters into %XX sequences before the
					// nickname is sent.
					xingMing = URLEncoder.encode(xingMing, "utf-8");
					params.put("nickName", xingMing);
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "doRegister", params, null,
									0);
					// Expects {"response":{"error":...,"status":...}}; a missing key throws
					// JSONException, which the catch below turns into message 2.
					JSONObject obj = new JSONObject(
							resultMap.get("resultStr"));

					// 需要判断后台是否返回正确内容

					JSONObject obj1 = obj
							.getJSONObject("response");
					error = obj1.getString("error");
					status = obj1.getString("status");

					Message msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					data.putString("error", error);
					data.putString("status", status);
					msg.setData(data);
					handler.sendMessage(msg);

					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether network, parsing or a missing key, shows the same
					// network-error toast.
					handler.sendEmptyMessage(2);
				}
			}
		});
		th.start();
	}

	// 创建handler接收，处理接收到的消息
	private Handler handler = new Handler() {
		// 重写handleMessage处理消息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String error = msg.getData().getString("error");
				String status = msg.getData().getString("status");
				// Only a status of "success" counts as success; otherwise a non-blank error is
				// shown, and a blank error with any other status shows nothing.
				if(status!=null && "success".equals(status)){
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);// 转向登录页面
					// REORDER_TO_FRONT brings an existing LoginActivity forward instead of
					// stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
					intent.putExtra("flag", 1);
					startActivity(intent);
					finish();
				}else if(error!=null && !"".equals(error.trim())){
					Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				Toast.makeText(RegisterActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 其他初始化
	private void init() {
		Intent intent = this.getIntent();
		flag = intent.getIntExtra("flag", 1);
		etUserName = (EditText) this.findViewById(R.id.et_UserName);
		etPsw = (EditText) this.findViewById(R.id.et_Psw);
		etPswConfirm = (EditText) this.findViewById(R.id.et_pswConfirm);
		etXinming = (EditText) this.findViewById(R.id.et_xingming);
		rbMain = (RadioButton) this.findViewById(R.id.rb_man);
		rbWoman = (RadioButton) this.findViewById(R.id.rb_Women);
	}

	// 检查客户提交上来的数据
	private boolean checkData() {
		boolean valid = false;
		userName = etUserName.getText().toString();
		psw = etPsw.getText().toString();
		pswConfim = etPswConfirm.getText().toString();
		xingMing = etXinming.getText().toString();

		// sex becomes "0" or "1"; with neither button checked it keeps its earlier value, null on
		// the first try, and the check below fails.
		if (rbMain.isChecked()) {
			sex = "0";
		} else if (rbWoman.isChecked()) {
			sex = "1";
		}

		// Checks run in order, and the first failure shows its toast and skips the rest; the
		// password match compares trimmed text, so "abc " and "abc" pass.
		if ("".equals(userName.trim())) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
		} else if ("".equals(psw.trim())) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
		} else if ("".equals(pswConfim.trim())) {
			Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_LONG).show();
		} else if ("".equals(xingMing.trim())) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
		} else if (sex == null || "".equals(sex.trim())) {
			Toast.makeText(this, "性别不能为空", Toast.LENGTH_LONG).show();
		} else if (!psw.trim().equals(pswConfim.trim())) {
			Toast.makeText(this, "密码与确认密码不一致", Toast.LENGTH_LONG).show();
		} else {
			valid = true;
		}
		return valid;
	}// end 检查客户提交上来的数据

	/**
	 * 重写返回键
	 */
	@Override
	public void onBackPressed() {
		// Back goes to LoginActivity with the original flag instead of only finishing.
		Intent intent = new Intent(RegisterActivity.this,
				LoginActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
		finish();
	}
}
