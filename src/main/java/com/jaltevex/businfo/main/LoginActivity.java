/*
 * Logs a user in against the server and saves the returned profile in the "UserInfo" preferences.
 * A login click starts a worker thread that validates the fields and posts the hashed password.
 * The thread reports back through handler codes, and the handler shows a toast or saves the
 * profile. After a successful login the flag from the intent chooses the next screen.
 */
package com.jaltevex.businfo.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltevex.businfo.domain.UserBean;
import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.businfo.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {


	private EditText etUserName,etPsw;
	private String userName,psw;
	private String nickName,userId,userImg;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private String status;
	private String error;
	private String ww;
	/**
	 * Defaults to 1 when the intent has no flag. Any value other than 1 or 2 saves the profile but
	 * leaves this screen open.
	 */
	private int flag;//登陆成功后的跳转目标：1会员中心，2更多
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://登陆成功
				if(status != null && "success".equals(status.trim())){
					// These keys are read by other screens, such as the video page's userId.
					// userImg and userIcon both hold the server's userImg value.
					ed.putString("nickName", msg.getData().getString("nickName"));
					ed.putString("userId", msg.getData().getString("userId"));
					ed.putString("userImg", msg.getData().getString("userImg"));
					ed.putString("userName", userName);
					ed.putString("userIcon", msg.getData().getString("userIcon"));
					ed.commit();
					if(flag == 1){
						Intent intent1 = new Intent(LoginActivity.this, VipCenterActivity.class);
						startActivity(intent1);
						LoginActivity.this.finish();
					}else if(flag == 2){
						Intent intent1 = new Intent(LoginActivity.this, MoreActivity.class);
						startActivity(intent1);
						LoginActivity.this.finish();
					}
				}else if(error != null && !"".equals(error.trim())){
					Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
				}
				break;
			case 2://账号为空
				Toast.makeText(LoginActivity.this, "登陆账号不能为空", Toast.LENGTH_LONG).show();
				break;
			case 3://密码为空
				Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
				break;
			case 4://网络异常
				Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		init();
	}

	private void init() {
		sp = getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
		ed = sp.edit();
		etUserName = (EditText) findViewById(R.id.et_userName);
		etPsw = (EditText) findViewById(R.id.et_passWord);
		flag = getIntent().getIntExtra("flag", 1);
	}
	
	public void click(View view){
		switch (view.getId()) {
		case R.id.btn_back:
			LoginActivity.this.finish();
			break;
		// Validation and the request both run on the worker thread, so every result, including
		// empty-field warnings, reaches the UI only through the handler.
		case R.id.btn_Login://登陆
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(checkData()){
						doLogin();
					}
				}
			}).start();
			break;
		case R.id.btn_Register://注册
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			// The flag is passed on so the register screen can route to the same target.
			intent.putExtra("flag", flag);
			startActivity(intent);
			LoginActivity.this.finish();
			break;
		}
	}
	
	private void doLogin() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("userName", userName);
		MD5 md5 = new MD5();
		// psw is replaced by its hash, so the typed password is no longer held after this line.
		psw = md5.getMD5ofStr(psw);
		params.put("passWord", psw);
		params.put("comGId", comGroupId);
		try {
			Map<String,String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "doLogin", params,null,0);
			JSONObject obj1 = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
			UserBean bean = new UserBean();
			bean.setNickName(obj1.optString("nickName"));
			bean.setUserId(obj1.optString("userId"));
			bean.setUserIcon(obj1.optString("userImg"));
			// status and error are fields read by handler case 1 on the main thread after this
			// message is sent. An exception anywhere in parsing or sending gives message 4
			// instead.
			status = obj1.getString("status");
			error = obj1.getString("error");
			Message msg = new Message();
			msg.what = 1;
			Bundle data = new Bundle();
			
			
			data.putString("nickName", bean.getNickName());
			data.putString("userId", bean.getUserId());
			data.putString("userImg", bean.getUserIcon());
			data.putString("userIcon", bean.getUserIcon());
			
			this.nickName = bean.getNickName();
			this.userId = bean.getUserId();
			this.userImg = bean.getUserIcon();
			
			System.out.println("+++++++++++"+nickName);
			
			msg.setData(data);
			LoginActivity.this.handler.sendMessage(msg);
			
			params.clear();
			resultMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
		
	}

	/**
	 * Returns true only when both fields hold non-whitespace text. It reports the first empty
	 * field, the user name before the password, through handler codes 2 or 3.
	 */
	private boolean checkData() {
		boolean result = false;
		userName = etUserName.getText().toString();
		psw = etPsw.getText().toString();
		if(userName == null || "".equals(userName.trim())){
			handler.sendEmptyMessage(2);
		}else if(psw == null || "".equals(psw.trim())){
			handler.sendEmptyMessage(3);
		}else{
			result = true;
		}
		
		return result;
	}

}
