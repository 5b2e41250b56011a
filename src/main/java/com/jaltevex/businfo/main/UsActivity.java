/*
 * Shows a company's contact details. onCreate looks up the views in init, then getUs requests
 * "doContactUs" on a background thread and parses the "getContentRsp" object into the contact map.
 * It then posts a Runnable to the UI thread that fills the text views and loads the company icon
 * through loadImage. Network and JSON work stay off the UI thread, and views are touched only
 * inside runOnUiThread. If the request or parsing throws, the exception is printed and the views
 * keep their layout defaults.
 */
package com.jaltevex.businfo.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UsActivity extends BaseActivity {
	private Button btn_back;

	private TextView tv_company;
	private TextView tv_email;
	private TextView tv_phone;
	private TextView tv_chuanzhen;
	private TextView tv_address;

	private Map<String, String> classMap;
	private List<Map<String, String>> itemClassList;
	private Map<String, String> itemClass;
	private List<Map<String, String>> itemSecondClassList;
	private Map<String, String> contact;
	private List<Map<String, String>> moreList;
	private ImageView iv;

	private AsyncImageLoader asyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.us_activity);
		// init has to run first, because the Runnable that getUs posts writes to the views that
		// init looks up.
		init();
		getUs();
	}

	private void init() {
		iv = (ImageView) findViewById(R.id.iv);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_chuanzhen = (TextView) findViewById(R.id.tv_chuanzhen);
		tv_address = (TextView) findViewById(R.id.tv_address);
		asyncImageLoader = new AsyncImageLoader();

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UsActivity.this.finish();
			}
		});
	}

	private void getUs() {
		itemSecondClassList = new ArrayList<Map<String, String>>();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> resultMap = new HashMap<String, String>();
					// The only request parameter is comGroupId, which is sent as "comGId".
					params.put("comGId", comGroupId);
					resultMap = HttpFormUtil.sendData2Server(hostUrl, "doContactUs",
							params, null, 0);
					// The reply must have the shape {"response":{"getContentRsp":{...}}}. A
					// missing object or key makes getJSONObject or getString throw, so no view is
					// updated.
					JSONObject json = new JSONObject(resultMap.get("resultStr"))
							.getJSONObject("response");
					JSONObject contactJson = json.getJSONObject("getContentRsp");
					contact = new HashMap<String, String>();
					contact.put("fax", contactJson.getString("fax"));
					contact.put("email", contactJson.getString("email"));
					contact.put("comName", contactJson.getString("comName"));
					contact.put("conAddress", contactJson.getString("conAddress"));
					contact.put("comIcon", contactJson.getString("comIcon"));
					contact.put("telephone", contactJson.getString("telephone"));
					// The values are copied into contact first, so the posted Runnable can still
					// read them after this method has returned and cleared its local maps.
					UsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("这里面没执行吗 嗯！"
									+ contact.get("fax"));
							// None of these lookups can return null, because each key was stored
							// with getString, which would have thrown earlier.
							tv_chuanzhen.setText(contact.get("fax")
									.toString());
							tv_company.setText(contact.get("comName")
									.toString());
							tv_email.setText(contact.get("email")
									.toString());
							tv_address.setText(contact.get("conAddress")
									.toString());
							tv_phone.setText(contact.get("telephone")
									.toString());
							loadImage(
									UsActivity.this.contact.get("comIcon")
											.toString(), iv);
						}
					});
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 动态加载图片
	 * 
	 * @param url
	 * @param iv
	 */

	private void loadImage(String url, final ImageView iv) {
		// If loadDrawable returns a drawable, it is shown at once. If it returns null, the
		// placeholder below is shown and the callback may replace it later.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						iv.setImageDrawable(imageDrawable);
						iv.setVisibility(View.VISIBLE);
					}
				});
		if (cacheImage != null) {
			iv.setImageDrawable(cacheImage);
			iv.setVisibility(View.VISIBLE);
		} else {
			// This placeholder keeps the ImageView visible while the icon has not arrived or
			// cannot be loaded.
			iv.setImageResource(R.drawable.ic_launcher);
			iv.setVisibility(View.VISIBLE);
		}

	}
}
