/*
 * Lets a member view and edit company and contact details. onCreate binds the fields in init, then
 * getUserInfo loads the profile on a worker thread into bean. The main-thread handler copies bean
 * into the fields. The save button's updateComInfo reads the fields, URL-encodes them, posts them
 * and stores the reply's status and error. Results from both workers reach the screen only as one
 * of four message codes, never by setting view content directly.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VipComMsgActivity extends BaseActivity{
	/**
	 * The message codes handled by handler: one success and one failure code for each of the two
	 * requests.
	 */
	private static final int GETMEMBERINFOOK = 1;
	private static final int UPDATECOMINFOOK = 2;
	private static final int UPDATECOMINFOFAILURE = 3;
	private static final int GETMEMBERINFOFAILURE = 4;
	/**
	 * Shown by updateComInfo and dismissed by the handler on both update outcomes.
	 */
	private ProgressDialog pd;
	private EditText etComName, etComAdd, etHangye, etXingzhi, etYewu,comSite,comInfo;
	private SharedPreferences userInfoSp;
	private UserBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_company_msg);
		
		init();
		getUserInfo();
	}
	
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_saveComInfo:
			updateComInfo();
			break;
		default:
			break;
		}
	}
	/**
	 * The dialog is shown on the main thread before the worker starts, so it covers the whole
	 * request until the handler dismisses it.
	 */
	private void updateComInfo(){
		pd.setMessage("正在提交数据");
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();// 封装提交的数据
				Map<String, String> fileMap_ = new HashMap<String, String>();// 封装文件
				try {
					// The user id goes out unencoded; the text fields below are read on this
					// worker thread.
					params.put("userId", userInfoSp.getString("userId", null));
					// Each text value is encoded with URLEncoder as UTF-8, e.g. "A B" becomes
					// "A+B" and each Chinese character becomes three %XX bytes.
					params.put("comName", URLEncoder.encode(etComName.getText()
							.toString(), "utf-8"));
					params.put("comAdd", URLEncoder.encode(etComAdd.getText()
							.toString(), "utf-8"));
					params.put("comIndustry", URLEncoder.encode(etHangye
							.getText().toString(), "utf-8"));
					params.put("comType", URLEncoder.encode(etXingzhi.getText()
							.toString(), "utf-8"));
					// The business text is sent as comWork but read back from comBusiness in
					// getUserInfo.
					params.put("comWork", URLEncoder.encode(etYewu.getText()
							.toString(), "utf-8"));
					// Sent as comInfo but read back from the comDescription key.
					params.put("comInfo", URLEncoder.encode(comInfo.getText()
							.toString(), "utf-8"));
					params.put("linkName", URLEncoder.encode(linkName.getText()
							.toString(), "utf-8"));
					params.put("linkPhone", URLEncoder.encode(linkPhone.getText()
							.toString(), "utf-8"));
					params.put("linkTel", URLEncoder.encode(linkTel.getText()
							.toString(), "utf-8"));
					params.put("linkFax", URLEncoder.encode(linkFax.getText()
							.toString(), "utf-8"));
					params.put("comSite", URLEncoder.encode(comSite.getText()
							.toString(), "utf-8"));
					params.put("comGId",comGroupId);
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "doComInfo", params,
									null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					JSONObject obj1 = obj.getJSONObject("response");
					// Both are written here and read by the handler after the message arrives; if
					// either key is absent, getString throws and the catch reports the
					// network-failure code even though the server replied.
					status = obj1.getString("status");
					error = obj1.getString("error");
					Message msg = new Message();
					// This code means only that a reply was parsed; the handler decides success
					// from status.
					msg.what = UPDATECOMINFOOK;
					handler.sendMessage(msg);
					
					params.clear();
					params = null;
					resultMap.clear();
					resultMap = null;
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(UPDATECOMINFOFAILURE);
				}
			}
		}).start();
	}
	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();// 封装提交的数据
				Map<String, String> fileMap_ = new HashMap<String, String>();// 封装文件
				SharedPreferences userInfoSp = getSharedPreferences(
						"UserInfo", MODE_PRIVATE);
				String userId = userInfoSp.getString("userId", null);
				params.put("userId", userId);
				params.put("comGId",comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "getMemberInfo", params,
									null, 0);

					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					JSONObject obj1 = obj.getJSONObject("response")
							.getJSONObject("getContentRsp");
					bean = new UserBean();
					// optString falls back to "未填写" for absent keys, so, unlike the member center
					// screen, a missing field never aborts loading; the fallback text then appears
					// in the edit fields.
					bean.setAttentionNum(obj1.optString("attentionNum", "未填写"));
					bean.setComAdd(obj1.optString("comAdd", "未填写"));
					bean.setComBusiness(obj1.optString("comBusiness", "未填写"));
					bean.setComIndustry(obj1.optString("comIndustry", "未填写"));
					bean.setComLink(obj1.optString("comLink", "未填写"));
					bean.setComName(obj1.optString("comName", "未填写"));
					bean.setComOffice(obj1.optString("comOffice", "未填写"));
					bean.setComPost(obj1.optString("comPost", "未填写"));
					bean.setComType(obj1.optString("comType", "未填写"));
					bean.setEmail(obj1.optString("email", "未填写"));
					bean.setFansNum(obj1.optString("fansNum", "未填写"));
					bean.setMsgNum(obj1.optString("msgNum", "未填写"));
					bean.setNickName(obj1.optString("nickName", "未填写"));
					bean.setSex(obj1.optString("sex", "未填写"));
					bean.setUserIcon(obj1.optString("userIcon", "未填写"));
					bean.setUserId(obj1.optString("userId", "未填写"));
					bean.setVip(obj1.optString("vip", "未填写"));
					bean.setComInfo(obj1.optString("comDescription", "未填写"));
					bean.setLinkName(obj1.optString("linkName", "未填写"));
					bean.setLinkPhone(obj1.optString("linkPhone", "未填写"));
					bean.setLinkTel(obj1.optString("linkTel", "未填写"));
					bean.setLinkFax(obj1.optString("linkFax", "未填写"));
					bean.setComSite(obj1.optString("comSite", "未填写"));
					// Sent only after every setter has run, so setValue2Et always sees a fully
					// filled bean.
					Message msg = new Message();
					msg.what = GETMEMBERINFOOK;
					handler.sendMessage(msg);
					
					params.clear();
					params = null;
					resultMap.clear();
					resultMap = null;
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GETMEMBERINFOFAILURE);
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor during field initialisation on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETMEMBERINFOOK:
				pd.dismiss();
				setValue2Et();
				break;
			case UPDATECOMINFOOK:
				pd.dismiss();
				// Only the exact string "success" closes the screen; any other status shows the
				// server's error text, which may be null.
				if(status !=null &&"success".equals(status)){
					Toast.makeText(VipComMsgActivity.this, "修改公司信息成功", Toast.LENGTH_LONG).show();
					finish();
				}else{
					Toast.makeText(VipComMsgActivity.this, error, Toast.LENGTH_LONG).show();;
				}
				
				break;
			case UPDATECOMINFOFAILURE:
				pd.dismiss();
				Toast.makeText(VipComMsgActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			// A failed load leaves the fields with their layout defaults, and saving then sends
			// those values.
			case GETMEMBERINFOFAILURE:
				Toast.makeText(VipComMsgActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Reads bean, which is set only before GETMEMBERINFOOK is sent, so it is called from that case
	 * alone.
	 */
	private void setValue2Et() {
		etComName.setText(bean.getComName());
		etComAdd.setText(bean.getComAdd());
		etHangye.setText(bean.getComIndustry());
		etXingzhi.setText(bean.getComType());
		etYewu.setText(bean.getComBusiness());
		comInfo.setText(bean.getComInfo());
		linkName.setText(bean.getLinkName());
		linkPhone.setText(bean.getLinkPhone());
		linkTel.setText(bean.getLinkTel());
		linkFax.setText(bean.getLinkFax());
		comSite.setText(bean.getComSite());
	}

	/**
	 * Runs after setContentView so findViewById finds the fields; it must also run before
	 * getUserInfo and any click, which use these references.
	 */
	private void init() {
		userInfoSp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		pd = new ProgressDialog(this);
		etComName = (EditText) findViewById(R.id.et_comName);
		etComAdd = (EditText) findViewById(R.id.et_comAdd);
		etHangye = (EditText) findViewById(R.id.et_comHangye);
		etXingzhi = (EditText) findViewById(R.id.et_xingzhi);
		etYewu = (EditText) findViewById(R.id.et_yewu);
		comInfo = (EditText) findViewById(R.id.et_ComIntro);
		linkName = (EditText) findViewById(R.id.et_ContactPerson);
		linkPhone =(EditText) findViewById(R.id.et_Phone);
		linkTel = (EditText) findViewById(R.id.et_Tel);
		linkFax = (EditText) findViewById(R.id.et_Fax);
		comSite = (EditText) findViewById(R.id.et_Website);
	}
	/**
	 * Declared here but bound in init with the other fields.
	 */
	private EditText linkName, linkPhone, linkTel, linkFax;
	private String status,error;
}
