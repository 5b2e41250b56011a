/*
 * Shows the details of one listing, identified by the "articleId" intent extra. getData posts
 * articleId, typeId and comGId to "getBusinessInfo" on a worker thread and fills bean from
 * "getContentRsp" and its image list. It signals the handler with message 2, which shows the title
 * and company description, or with message 3, which shows an error toast. The click handler reads
 * bean for calling, texting and sharing. It records dialed numbers through MyPhoneDao, saves
 * favorites through MyCollectionDao keyed by articleId, and sends users without a stored userId to
 * LoginActivity before publishing.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.dao.MyPhoneDao;
import com.jaltevex.businfo.domain.BusSupplyContentInfo;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 
 * ClassName: BusYellowContentActivity 详细信息界面
 */
public class BusYellowContentActivity extends BaseActivity {

	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_phone, tv_adress, company_name, bus_num,
	bus_price, bus_time, bus_linkMan, bus_qq, bus_timePub, bus_beizhu,
	bus_content, userName, bus_xiangqing;
	/**
	 * The key for both the detail request and the favorites lookup.
	 */
	private String articleId;
	private TextView articleTitle;

	private BusSupplyContentInfo bean;
	private Bundle bundle;

	private String phoneNumber; // 电话
	/**
	 * title comes from the intent, not the server. It is what the header shows and what is saved
	 * with calls and favorites.
	 */
	private String phone, title;
	private String content;
	private String typeId = "3";

	private String address;

	private ProgressDialog pd;
	private MyPhoneDao pdao;
	private MyCollectionDao dao;

	private List<Map<String, Object>> bmpList; // 图片列表
	private String userId;
	private SharedPreferences userInfoSp;
	private TextView tvProince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.bus_huangye_content1);

		init();
		getData();

	}

	/**
	 * 初始化组件
	 * 
	 */
	private void init() {

		address = getIntent().getStringExtra("address");
		tvProince = (TextView) findViewById(R.id.tv_province);

		// A missing address extra shows as an empty province label instead of failing.
		if (address == null) {
			address = "";
		}

		tvProince.setText(address);

		userInfoSp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// A null userId is treated as "not logged in" by the publish button.
		userId = userInfoSp.getString("userId", null);

		dao = new MyCollectionDao(this);
		tv_content = (TextView) findViewById(R.id.tv_content);
		bus_num = (TextView) findViewById(R.id.tv_num);
		tv_title = (TextView) findViewById(R.id.tv_title);
		pdao = new MyPhoneDao(this);

		bundle = getIntent().getExtras();
		articleId = bundle.getString("articleId");
		title = bundle.getString("title");

		pd = new ProgressDialog(this);
		pd.setMessage("正在加载数据");

	}

	/**
	 * 返回、发布、拨号、短信、收藏、转发按钮的点击处理
	 * 
	 * @param v
	 */
	public void click(View v) {

		int id = v.getId();

		switch (id) {

		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_pub:

			// Without a stored userId, the user is asked to log in, and BusOppPubActivity is not
			// opened.
			if(userId == null){

				AlertDialog.Builder pub = new AlertDialog.Builder(this).setTitle(
						"温馨提示！").setMessage("您还未登陆，请登陆后发布").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {

								Intent pubs = new Intent(
										BusYellowContentActivity.this,
										LoginActivity.class);
								startActivity(pubs);
							}
						}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										dialog.dismiss();
									}
								});

				pub.create().show();

				break;
			}

			Intent intent = new Intent();
			intent.setClass(this, BusOppPubActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_call:

			// bean is only assigned once getData has parsed the response; until then, or after a
			// failed load, the call, message and forward buttons find no phone or content.
			phoneNumber = bean == null ? null : bean.getPhone();

			if (phoneNumber == null
					|| "".equals(phoneNumber.trim())) {

				Toast.makeText(this, "暂无电话号码", Toast.LENGTH_LONG).show();

			} else {

				AlertDialog.Builder bd = new AlertDialog.Builder(this).setTitle(
						"温馨提示！").setMessage("您确定要拨打此电话吗？").setPositiveButton(
								"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {

								// The number is read from bean again at confirmation time, and the
								// call is recorded before the dialer starts.
								phoneNumber = bean.getPhone();

								pdao.insert(phoneNumber, bean.getLinkMan(), title);

								// ACTION_CALL dials straight away rather than opening the dialer,
								// which needs the CALL_PHONE permission.
								Intent call = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ phoneNumber));
								startActivity(call);
							}
						}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

				bd.create().show();
			}
			break;
		case R.id.btn_msg:

			// This button is enabled by the listing's content but texts the listing's phone with
			// an empty body. If phone is empty, the URI is just "smsto:".
			content = bean == null ? null : bean.getContent();

			if (content == null
					|| "".equals(content.trim())) {
				Toast.makeText(this, "信息为空", Toast.LENGTH_LONG).show();
			} else {

				Intent msg = new Intent();
				msg.setAction(Intent.ACTION_SENDTO);
				msg.setData(Uri.parse("smsto:" + bean.getPhone()));
				msg.putExtra("sms_body", "");
				startActivity(msg);
			}

			break;

		case R.id.btn_collection:

			// moveToFirst is true only when a row for this articleId exists, which blocks a second
			// favorite.
			if (dao.getMyCollectionById(articleId).moveToFirst()) {

				Toast.makeText(this, "您已收藏过该商机，无需重复收藏", Toast.LENGTH_LONG)
				.show();

			} else {

				// The saved row records the typeId, the title and the "getBusinessInfoHY" action
				// name along with articleId.
				dao.insert(articleId, typeId, title,
						"getBusinessInfoHY");
				Toast.makeText(this, "收藏成功！", 1000).show();
			}

			break;
		case R.id.btn_zhuanfa:

			phoneNumber = bean == null ? null : bean.getPhone();
			content = bean == null ? null : bean.getContent();

			if (content == null
					|| "".equals(content.trim())) {
				Toast.makeText(this, "信息为空", Toast.LENGTH_LONG).show();
			} else {
				Intent msg = new Intent();
				msg.setAction(Intent.ACTION_SENDTO);
				// No recipient is set, so the user chooses one. The body combines appName, title
				// and the listing's linkUrl.
				msg.setData(Uri.parse("smsto:"));
				msg.putExtra("sms_body", "hi,你好，我在"
						+ appName+"客户端上看到这条商机，" +"觉得挺不错的，与您分享一下：【" + title + "】：" + bean.getLinkUrl());
				startActivity(msg);

			}
			break;

		default:
			break;
		}
	}

	// 获取数据的方法
	public void getData() {
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> files = new HashMap<String, String>();

				params.put("articleId", articleId);
				params.put("typeId", typeId);
				params.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "getBusinessInfo",
									params, null, 0);
					System.out.println(resultMap);


					JSONObject obj = new JSONObject(
							resultMap.get("resultStr"));

					JSONObject results = obj.getJSONObject("response");

					JSONObject contentRsp = results
							.getJSONObject("getContentRsp");
					// bean is assigned before parsing finishes, so a failed parse can leave a
					// partly filled bean that the buttons will still read.
					bean = new BusSupplyContentInfo();

					// getString throws on any missing key. The whole parse then stops in the
					// catch, which posts message 3 instead of message 2.
					bean.setAddress(contentRsp.getString("address"));
					bean.setArticleId(contentRsp.getString("articleId"));
					bean.setArticleTitle(contentRsp.getString("articleTitle"));
					bean.setClassId(contentRsp.getString("classId"));
					bean.setComDescription(contentRsp.getString("comDescription"));
					bean.setCompanyName(contentRsp.getString("companyName"));
					bean.setContent(contentRsp.getString("content"));
					bean.setDeadLine(contentRsp.getString("deadLine"));
					bean.setLinkMan(contentRsp.getString("linkMan"));
					bean.setNum(contentRsp.getString("num"));
					bean.setPhone(contentRsp.getString("phone"));
					bean.setPrice(contentRsp.getString("price"));
					bean.setTel(contentRsp.getString("tel"));
					bean.setUserId(contentRsp.getString("userId"));
					bean.setUserName(contentRsp.getString("userName"));
					bean.setLinkUrl(contentRsp.getString("linkUrl"));

					// listImg must be present, or the parse fails. Entries without "imgurl" are
					// skipped.
					JSONArray imgArray = contentRsp.getJSONArray("listImg");
					List<Map<String, String>> listImg = new ArrayList<Map<String, String>>();
					for (int i = 0; i < imgArray.length(); i++) {
						Map<String, String> imgMap = new HashMap<String, String>();
						if (imgArray.getJSONObject(i).has("imgurl")) {

							imgMap.put("imgurl", imgArray.getJSONObject(i)
									.getString("imgurl"));

							listImg.add(imgMap);

						}
					}
					// The image list is set only when at least one URL was found.
					if (listImg.size() > 0) {
						bean.setListImg(listImg);
					}

					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);

					params.clear();
					resultMap.clear();

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}

			}
		}).start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				pd.dismiss();
				tv_title.setText(title);
				// The body shows comDescription, not the listing's content field.
				tv_content.setText(bean.getComDescription());
				break;

			case 3:
				pd.dismiss();
				Toast.makeText(BusYellowContentActivity.this, "获取数据异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

}
