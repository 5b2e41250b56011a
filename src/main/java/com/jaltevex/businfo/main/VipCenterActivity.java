/*
 * Shows the member center screen and routes the user to the other member screens. On creation it
 * reads the stored user id from the "UserInfo" preferences. It then fetches the member profile on
 * a worker thread, parsing it into a UserBean and writing its icon back to the same preferences.
 * The layout's buttons call click, which opens the two info screens only when a user id was found
 * at creation. Logout asks for confirmation, then clears every stored user value and brings
 * MainActivity to the front.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.jaltevex.businfo.domain.UserBean;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VipCenterActivity extends BaseActivity{
	private SharedPreferences userInfoSp;
	/**
	 * Read once in init; null means no one was logged in when the screen was created, and click
	 * checks it before opening the two info screens.
	 */
	private String userId;
	/**
	 * Filled on the worker thread in getUserInfo; nothing on the main thread reads it in this
	 * class.
	 */
	private UserBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vipcenter_activity);
		
		init();
		// init must run first because the worker thread writes the icon through the userInfoSp
		// field set there.
		getUserInfo();
	}
	private void init(){
		userInfoSp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		userId = userInfoSp.getString("userId",null);
		
	}
	public void click(View v){
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_shouye:
			Intent intentshouye = new Intent(this,MainActivity.class);
			//表示回到首页就不会去重新创建首页了，重复按返回键还是会返回题目的
			intentshouye.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentshouye);
			finish();
			break;
		case R.id.vip_busBaseMsg:
			// The check uses the value captured in init, so a login that happens while this screen
			// stays open is not seen until it is recreated.
			if(userId == null){
				Toast.makeText(this, "请您先登录", Toast.LENGTH_LONG).show();;
			}else{
				Intent intent3 = new Intent(this,VipBaseMsgActivity.class);
				startActivity(intent3);
			}
			
			break;
		case R.id.vip_busCompanyMsg:
			if(userId == null){
				Toast.makeText(this, "请您先登录", Toast.LENGTH_LONG).show();;
			}else{
				Intent intent4 = new Intent(this,VipComMsgActivity.class);
				startActivity(intent4);
			}
			
			break;
		// The business, management, topic and password entries open without the login check.
		case R.id.vip_busPublic:
			Intent intent1 = new Intent(this,BusOppPubActivity.class);
			startActivity(intent1);
			break;
		case R.id.vip_busManger:
			Intent intent1s = new Intent(this,MyBusOppManagerActivity.class);
			startActivity(intent1s);
			break;
		case R.id.vip_busPerManger:
			Intent intent2 = new Intent(this,TopicManagerActivity.class);
			startActivity(intent2);
			break;
		case R.id.vip_busPassword:
			Intent intent5 = new Intent(this,VipPasswordActivity.class);
			startActivity(intent5);
			break;
		case R.id.vip_busCancle://注销登录的对话框
			AlertDialog.Builder bd = new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("您确定注销登陆吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// clear() removes every key in "UserInfo", including userId, and
							// commit() writes it before navigating, so the next screen already
							// sees the user as logged out.
							userInfoSp.edit().clear().commit();
							Intent intent = new Intent(VipCenterActivity.this,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							finish(); 
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();//取消对话框
						}
					});
			bd.create().show();
	      break;
		}
	}
	
	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();// 封装提交的数据
				Map<String, String> fileMap_ = new HashMap<String, String>();// 封装文件
				// Rereads the id from preferences instead of using the field; when no one is
				// logged in the stored value is null and that is what gets put into params.
				SharedPreferences userInfoSp = getSharedPreferences("UserInfo", MODE_PRIVATE);
				String userId = userInfoSp.getString("userId",null);
				params.put("userId", userId);
				try {
					Map<String,String> resultMap = HttpFormUtil.sendData2Server(hostUrl,"getMemberInfo", params,null,0);
					
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					// getJSONObject and getString throw when a key is absent, so one missing field
					// stops the parse with bean half filled and the icon not stored; the exception
					// is only printed.
					JSONObject obj1 = obj.getJSONObject("response").getJSONObject("getContentRsp");
					bean = new UserBean();
					bean.setAttentionNum(obj1.getString("attentionNum"));
					bean.setComAdd(obj1.getString("comAdd"));
					bean.setComBusiness(obj1.getString("comBusiness"));
					bean.setComIndustry(obj1.getString("comIndustry"));
					bean.setComLink(obj1.getString("comLink"));
					bean.setComName(obj1.getString("comName"));
					bean.setComOffice(obj1.getString("comOffice"));
					bean.setComPost(obj1.getString("comPost"));
					bean.setComType(obj1.getString("comType"));
					bean.setEmail(obj1.getString("email"));
					bean.setFansNum(obj1.getString("fansNum"));
					bean.setMsgNum(obj1.getString("msgNum"));
					bean.setNickName(obj1.getString("nickName"));
					bean.setSex(obj1.getString("sex"));
					bean.setUserIcon(obj1.getString("userIcon"));
					bean.setUserId(obj1.getString("userId"));
					bean.setVip(obj1.getString("vip"));
					
					// Uses the activity's preferences field, not the local one above; both point
					// at the same "UserInfo" file, and commit() runs synchronously on this worker
					// thread.
					SharedPreferences.Editor ed = VipCenterActivity.this.userInfoSp.edit();
					ed.putString("userIcon", bean.getUserIcon());
					ed.commit();
					params.clear();
					params = null;
					resultMap.clear();
					resultMap = null;
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
