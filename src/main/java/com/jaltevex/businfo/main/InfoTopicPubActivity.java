/*
 * Lets the user publish a post whose typeId comes from the launching intent. The publish button
 * checks the trimmed title and text, reads userId from the "UserInfo" preferences, shows a
 * progress dialog and sends a doPubMsg request on a background thread. That thread reports back
 * through handler, with what set to 1 for success and 2 for failure. The handler dismisses the
 * dialog and then either closes the screen or shows the reason.
 */
package com.jaltevex.businfo.main;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltevex.businfo.util.HttpFormUtil;

/**
 * 发布话题（typeId为"0"）或商社信息（typeId为"1"）
 */
public class InfoTopicPubActivity extends BaseActivity {

	private EditText et_infoTopicTitle;
	private EditText et_infoTopicContent;
	private ProgressDialog pd;
	private String typeId;

	/**
	 * Created on the activity's thread, so it may touch the dialog and show toasts; msg.obj
	 * carries the server's error text or a network message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 1) {
				Toast.makeText(InfoTopicPubActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(InfoTopicPubActivity.this, "发布失败：" + msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_topic_pub_activity);
		typeId = getIntent().getStringExtra("typeId");
		et_infoTopicTitle = (EditText) findViewById(R.id.et_infoTopicTitle);
		et_infoTopicContent = (EditText) findViewById(R.id.et_infoTopicContent);
		pd = new ProgressDialog(this);
		pd.setMessage("正在发布...");
	}

	/**
	 * Handles both the back button and the publish button, told apart by view id.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_infoTopicPub:
			final String title = et_infoTopicTitle.getText().toString().trim();
			final String text = et_infoTopicContent.getText().toString().trim();
			// Text that is empty after trimming counts as missing, so input made only of
			// whitespace is rejected before any network work starts.
			if ("".equals(title) || "".equals(text)) {
				Toast.makeText(this, "标题和内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
			// This may be null when no user is stored; HttpFormUtil then leaves the userId field
			// out entirely, because it skips null values.
			final String userId = sp.getString("userId", null);
			pd.show();
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("userId", userId);
						params.put("typeId", typeId);
						// Title and text are URL-encoded here because HttpFormUtil sends values
						// exactly as given.
						params.put("title", URLEncoder.encode(title, "UTF-8"));
						params.put("text", URLEncoder.encode(text, "UTF-8"));
						// comGroupId and hostUrl are inherited from BaseActivity.
						params.put("comGId", comGroupId);
						Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "doPubMsg", params, null, 0);
						JSONObject response = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
						// Only the status "success" counts as success. Any other status is a
						// failure, and optString yields an empty string when no error is given.
						msg.what = "success".equals(response.getString("status")) ? 1 : 2;
						msg.obj = response.optString("error");
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 2;
						msg.obj = "网络异常";
					}
					handler.sendMessage(msg);
				}
			}).start();
			break;
		}
	}
}
