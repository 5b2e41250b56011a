/*
 * Shows the detail page of one business listing. It reads an article id and title from the
 * launching intent, fetches the listing from the server on a worker thread, and fills the views
 * once the parsed result reaches the main-thread handler. If the listing carries image URLs, a
 * second worker downloads them into the shared bmpList, and the handler then starts an
 * auto-scrolling carousel over them. Button taps are dispatched by view id in click, which covers
 * calling, texting, sharing, bookmarking, publishing and switching between three content tabs. The
 * bean and bmpList are written on worker threads and read on the main thread, so UI code uses them
 * only after the matching handler message arrives.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.ManyPicsAdapter;
import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.dao.MyPhoneDao;
import com.jaltevex.businfo.domain.BusSupplyContentInfo;
import com.jaltevex.businfo.util.HttpFormUtil;

import dalvik.system.VMRuntime;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 供应商机内容
 * 
 */
public class BusSupplyContentActivity extends BaseActivity {
	private TextView busTitle, bus_price, bus_time, bus_num, bus_timePub, bus_content, bus_linkUrl, bus_linkMan,
			tv_phone, tv_timePub, bus_beizhu, adress, tv_province, company_name, articleTitle;
	private TextView bus_qq, bus_xiangqing, btnGetMoreData, tv_chuanzhen, tv_content1, tv_nextPic, tv_phone1, tv_tel,
			userName;
	/**
	 * Read from the intent extras in init and sent as the request key; it is also the key for
	 * bookmark lookups.
	 */
	private String articleId;
	/**
	 * Set by the getData worker before message 2 is sent, and null until then, so code that reads
	 * it must run after that message.
	 */
	private BusSupplyContentInfo bean;
	private ProgressDialog pd;
	private LayoutInflater inflater;
	private LinearLayout llDesInfo, llImage, llinfo;
	private TextView info, image, item;
	private ImageView tv_image;
	private ListView listview;
	private SharedPreferences userInfoSp;
	private String linkMan, phone, userId, title;
	private MyCollectionDao dao;
	private MyPhoneDao pdao;
	private Bundle bundle;
	/**
	 * Sent with every fetch and stored with each bookmark.
	 */
	private String typeId = "1";
	private static final int SIZE = 10;
	private static int PAGE = 1;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	/**
	 * 6 * 1024 * 1024 = 6,291,456 bytes, passed to VMRuntime as the minimum heap size in onCreate.
	 */
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;

	private ViewFlow viewFlow;
	private LinearLayout ll_cursorPicDot;
	private ManyPicsAdapter adapter;
	/**
	 * Message code for a finished carousel download; 2 means the listing was parsed, 3 that
	 * showCarouselPics finished, and 5 that the fetch or parse failed.
	 */
	private static final int CAROUSELPICOK = 0x01;
	private LinearLayout ll_default; // 默认轮播图
	private FrameLayout fl_adImg;
	/**
	 * Each entry holds one Bitmap under the key "bmp"; worker threads fill it and onBackPressed
	 * recycles its bitmaps.
	 */
	private List<Map<String, Object>> bmpList;
	private List<Map<String, String>> picList;
	private HashMap<String, String> picMap;

	@Override
	protected void onDestroy() {
		// Clearing the reference makes the handler's carousel cases skip their work if a download
		// finishes after the activity is gone.
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer(); // 停止定时器
			viewFlow = null;
		}
		super.onDestroy();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_item_content);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		// init must run first, because getData shows pd and sends articleId, and both are set
		// there.
		init();
		getData();
	}

	private void init() {
		userInfoSp = this.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		// Null here means no stored login; the publish button uses this to choose between the
		// login prompt and the publish screen.
		userId = userInfoSp.getString("userId", null);
		dao = new MyCollectionDao(this);
		pdao = new MyPhoneDao(this);
		articleTitle = (TextView) findViewById(R.id.tv_title);// 标题
		bus_price = (TextView) findViewById(R.id.tv_price);
		bus_time = (TextView) findViewById(R.id.tv_deadLine);
		bus_num = (TextView) findViewById(R.id.tv_num);
		bus_timePub = (TextView) findViewById(R.id.tv_timePub);// 发布时间
		bus_content = (TextView) findViewById(R.id.tv_beizhu);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		bus_linkMan = (TextView) findViewById(R.id.tv_linkMan);
		bus_linkUrl = (TextView) findViewById(R.id.tv_linkUrl);
		busTitle = (TextView) findViewById(R.id.tv_busTitle);
		adress = (TextView) findViewById(R.id.tv_adress);
		tv_timePub = (TextView) findViewById(R.id.tv_timePub);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_image = (ImageView) findViewById(R.id.tv_image);
		// Assumes the launching intent carries extras; articleId and title may still be null, and
		// the bookmark button checks for that.
		bundle = this.getIntent().getExtras();
		articleId = bundle.getString("articleId");
		title = bundle.getString("title");
		inflater = this.getLayoutInflater();
		llDesInfo = (LinearLayout) findViewById(R.id.in_desinfo);
		llImage = (LinearLayout) findViewById(R.id.in_image);
		llinfo = (LinearLayout) findViewById(R.id.in_info);
		info = (TextView) findViewById(R.id.bt_describe);
		item = (TextView) findViewById(R.id.bt_businfo);
		image = (TextView) findViewById(R.id.bt_pic_checked);
		// The description tab starts selected with its panel visible, matching the bt_describe
		// branch of click.
		info.setSelected(true);
		listview = (ListView) findViewById(R.id.bus_item_list);
		llDesInfo.setVisibility(LinearLayout.VISIBLE);
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载数据");

		bmpList = new ArrayList<Map<String, Object>>();// 存放图片的list
		ll_default = (LinearLayout) findViewById(R.id.ll_default);
		fl_adImg = (FrameLayout) findViewById(R.id.framelayout);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		ll_cursorPicDot = (LinearLayout) findViewById(R.id.ll_default);
		picList = new ArrayList<Map<String, String>>();
		picMap = new HashMap<String, String>();
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs on that thread's
	 * looper and may touch views; worker threads only post message codes here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CAROUSELPICOK: // 获取轮播图成功
				// viewFlow is null after onDestroy, so a download that finishes late does nothing.
				if (viewFlow == null) break;
				if (bmpList != null && bmpList.size() > 0) {
					ll_default.setVisibility(View.GONE);// 去掉原始图片
					fl_adImg.setVisibility(View.VISIBLE);
					adapter = new ManyPicsAdapter(BusSupplyContentActivity.this,
							bmpList);
					// The side buffer equals the number of images, e.g. 4 downloaded images give a
					// buffer of 4, and it is set before the adapter is attached.
					viewFlow.setmSideBuffer(bmpList.size());
					viewFlow.setAdapter(adapter);
					// 设置指示器的图片，有多少张图片，指示器上就有多少个dot
					CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
					viewFlow.setFlowIndicator(indic);
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(3000); // 设置初始位置
					viewFlow.startAutoFlowTimer(); // 启动自动播放
				}
				break;
			case 2: // 接口调用成功
				// The listing has been parsed and bean is set, so the dialog is closed and the
				// fields are filled.
				pd.dismiss();
				// A userType of "default" hides tv_image; any other value shows it.
				if (bean.getUserType().equals("default")) {
					tv_image.setVisibility(View.GONE);
				} else {
					tv_image.setVisibility(View.VISIBLE);
				}
				busTitle.setText(bean.getCompanyName());
				tv_timePub.setText(bean.getPubdate());
				bus_linkMan.setText(bean.getLinkMan()); // 联系人
				bus_time.setText(bean.getDeadLine()); // 供货周期
				bus_price.setText(bean.getPrice()); // 价格
				bus_linkUrl.setText(bean.getLinkUrl()); // 地址
				bus_num.setText(bean.getNum()); // 耗用数
				tv_phone.setText(bean.getTel());// 电话
				bus_content.setText(bean.getContent());// 内容
				tv_province.setText(bean.getComDescription());
				articleTitle.setText(bean.getArticleTitle());// 标题
				// 如果有商机轮播图，显示轮播图，没有的话显示普通的商机大图
				if (bean.getListImg() != null && bean.getListImg().size() > 0) {
					// 加载轮播图
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Downloads run in list order, each scaled for a target height of 300
							// pixels. A failed download still adds an entry, holding a null
							// bitmap.
							for (int i = 0; i < bean.getListImg().size(); i++) {
								Bitmap bmp = loadImageFromUrl(bean.getListImg().get(i).get("imgurl"), 300);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("bmp", bmp);
								bmpList.add(map);
							}
							// Sent once after all the images, so the carousel is built from the
							// full list in one pass.
							handler.sendEmptyMessage(CAROUSELPICOK);
						}
					}).start();
				}
				break;
			// Same carousel setup as CAROUSELPICOK, but reached from showCarouselPics.
			case 3: // 加载手机轮播图成功
				if (viewFlow == null) break;
				if (bmpList != null && bmpList.size() > 0) {
					ll_default.setVisibility(View.GONE);// 去掉原始图片
					fl_adImg.setVisibility(View.VISIBLE);
					adapter = new ManyPicsAdapter(BusSupplyContentActivity.this,
							bmpList);
					viewFlow.setmSideBuffer(bmpList.size());
					viewFlow.setAdapter(adapter);
					// 设置指示器的图片，有多少张图片，指示器上就有多少个dot
					CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
					viewFlow.setFlowIndicator(indic);
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(3000); // 设置初始位置
					viewFlow.startAutoFlowTimer(); // 启动自动播放
				}
				break;
			// The fetch or parse failed, so the dialog is closed and an error toast is shown; the
			// detail views are not filled.
			case 5:
				pd.dismiss();
				Toast.makeText(BusSupplyContentActivity.this, "获取数据异常，请稍后重试",
						Toast.LENGTH_LONG).show();
			}
		}

	};

	// 传一个网址进来，返回得到的bitmap
	public Bitmap loadImageFromUrl(String url, int sc) {
		// The whole response is buffered in memory because the bytes are decoded twice: once for
		// bounds only, and once for the scaled bitmap.
		ByteArrayOutputStream out = null;
		// A null URL, such as an image entry without "imgurl", yields a null bitmap.
		if (url == null) {
			return null;
		}
		try {
			URL m = new URL(url);
			InputStream i = (InputStream) m.getContent();
			BufferedInputStream bis = new BufferedInputStream(i, 4096);
			out = new ByteArrayOutputStream();
			byte[] isBuffer = new byte[1024];
			int len = 0;
			while ((len = bis.read(isBuffer)) != -1) {
				out.write(isBuffer, 0, len);
			}
			out.close();
			bis.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			// On an I/O error, the bytes already copied into out are still passed to the decoder
			// below.
			e.printStackTrace();
		}
		// out is null only when the failure came before the buffer was created.
		if (out == null) {
			return null;
		}
		byte[] data = out.toByteArray();
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inJustDecodeBounds = false;
		// The sample factor is the source height divided by sc, clamped to 1..3. With sc 300, a
		// 1000-pixel-high image gives 3.33 → 3, 700 gives 2, and 200 gives 0 → 1 (full size).
		int be = (int) (options.outHeight / (float) sc);
		if (be <= 0) {
			be = 1;
		} else if (be > 3) {
			be = 3;
		}
		// An inSampleSize of 2 decodes at half width and half height, a quarter of the pixels.
		options.inSampleSize = be;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
		} catch (OutOfMemoryError e) {
			// Running out of memory returns null instead of throwing; the caller stores that null
			// like any other result.
			System.gc();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Dispatches on the tapped view's id, covering this layout's action buttons and its three tab
	 * headers.
	 */
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_pub:
			// Without a stored userId, a dialog offers to open LoginActivity; otherwise
			// BusOppPubActivity opens directly.
			if (userId == null) {
				AlertDialog.Builder pub = new AlertDialog.Builder(
						BusSupplyContentActivity.this).setTitle("温馨提示！")
						.setMessage("您还未登陆，请登陆后发布")
						.setPositiveButton("确定", new OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								Intent pubs = new Intent(
										BusSupplyContentActivity.this,
										LoginActivity.class);
								startActivity(pubs);
							}
						}).setNegativeButton("取消", new OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				pub.create().show();

			} else {
				Intent intent = new Intent();
				intent.setClass(BusSupplyContentActivity.this,
						BusOppPubActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_call: // 打电话
			// The call is offered only for non-blank phone text, and the number is taken from the
			// view rather than from bean.
			if (tv_phone.getText().toString() != null
					&& !"".equals(tv_phone.getText().toString().trim())) {
				AlertDialog.Builder bd = new AlertDialog.Builder(
						BusSupplyContentActivity.this).setTitle("温馨提示！")
						.setMessage("您确定要拨打此电话吗？")
						.setPositiveButton("确定", new OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								phone = tv_phone.getText().toString();
								// tv_phone is non-blank only after message 2 filled it, so bean is
								// set here; the call is logged through pdao with the contact name
								// and page title before the dialer starts.
								pdao.insert(phone, bean.getLinkMan(), title);
								Intent call = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + phone));
								startActivity(call);
							}
						}).setNegativeButton("取消", new OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				bd.create().show();
			} else {
				Toast.makeText(BusSupplyContentActivity.this, "暂无电话号码",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_msg: // 发短信
			// The check is on the content text, while the message is addressed to the number shown
			// in tv_phone; blank content shows a toast instead.
			if (bus_content.getText().toString() != null
					&& !"".equals(bus_content.getText().toString().trim())) {
				Intent msg = new Intent();
				msg.setAction("android.intent.action.SENDTO");
				msg.setData(Uri.parse("smsto:"
						+ tv_phone.getText().toString()));
				msg.putExtra("sms_body", "");
				startActivity(msg);
			} else {
				bus_content.setText("");
				Toast.makeText(BusSupplyContentActivity.this, "信息为空",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_collection:
			if (articleId != null && typeId != null && title != null) {
				// moveToFirst returns true when any row matches articleId, which counts as already
				// bookmarked; otherwise one row is inserted with the fixed method name.
				Cursor ishas = dao.getMyCollectionById(articleId);
				if (ishas.moveToFirst()) {
					Toast.makeText(BusSupplyContentActivity.this,
							"您已收藏过该商机，无需重复收藏", Toast.LENGTH_LONG).show();
				} else {
					dao.insert(articleId, typeId, title, "getBusinessInfoGY");
					Toast.makeText(BusSupplyContentActivity.this, "收藏成功！",
							1000).show();
				}
			} else {
				Toast.makeText(BusSupplyContentActivity.this,
						"无法收藏，数据为空，请稍后重试", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_zhuanfa:
			// Non-blank content means message 2 has run, so bean is available for the shared text.
			// The SMS has no recipient, and its body combines appName, the listing content and its
			// link URL.
			if (bus_content.getText().toString() != null
					&& !"".equals(bus_content.getText().toString().trim())) {
				Intent msg = new Intent();
				msg.setAction("android.intent.action.SENDTO");
				msg.setData(Uri.parse("smsto:"));
				msg.putExtra(
						"sms_body",
						"hi,你好，我在"
								+ appName
								+ "客户端上看到这条商机，觉得挺不错的，与您分享一下："
								+ "【" + bean.getContent() + "】："
								+ bean.getLinkUrl());
				startActivity(msg);
			} else {
				bus_content.setText("");
				Toast.makeText(BusSupplyContentActivity.this, "信息为空",
						Toast.LENGTH_LONG).show();
			}
			break;
		// Each tab branch selects exactly one header and shows exactly one of the three panels.
		case R.id.bt_describe:
			info.setSelected(true);
			image.setSelected(false);
			item.setSelected(false);
			llDesInfo.setVisibility(LinearLayout.VISIBLE);
			llImage.setVisibility(LinearLayout.GONE);
			llinfo.setVisibility(LinearLayout.GONE);
			break;
		case R.id.bt_pic_checked:
			info.setSelected(false);
			image.setSelected(true);
			item.setSelected(false);
			llDesInfo.setVisibility(LinearLayout.GONE);
			llImage.setVisibility(LinearLayout.VISIBLE);
			llinfo.setVisibility(LinearLayout.GONE);
			break;
		case R.id.bt_businfo:
			info.setSelected(false);
			image.setSelected(false);
			item.setSelected(true);
			llDesInfo.setVisibility(LinearLayout.GONE);
			llImage.setVisibility(LinearLayout.GONE);
			llinfo.setVisibility(LinearLayout.VISIBLE);
			break;
		}
	}

	/**
	 * Shows the progress dialog, then posts to the server on a new thread. Success sends message
	 * 2, and any exception, including a missing JSON key, sends 5; both paths close the dialog.
	 */
	public void getData() {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				params.put("articleId", articleId);
				params.put("typeId", typeId);
				params.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl,
							"getBusinessInfo", params, null, 0);
					// The reply text sits under "resultStr", and the listing is nested at
					// response.getContentRsp.
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					JSONObject response = obj.getJSONObject("response");
					JSONObject contentRsp = response.getJSONObject("getContentRsp");
					bean = new BusSupplyContentInfo();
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
					bean.setUserType(contentRsp.getString("userType"));
					bean.setPubdate(contentRsp.getString("pubdate"));
					// listImg must be present, or getJSONArray throws into the failure path.
					// Entries without "imgurl" are dropped, e.g. three entries with one lacking
					// the key give a list of two.
					JSONArray imgArray=contentRsp.getJSONArray("listImg");
					List<Map<String,String>> listImg=new ArrayList<Map<String,String>>();
					for(int i=0;i<imgArray.length();i++){
						Map<String,String> imgMap=new HashMap<String,String>();
						if(imgArray.getJSONObject(i).has("imgurl")){
							imgMap.put("imgurl", imgArray.getJSONObject(i).getString("imgurl"));
							listImg.add(imgMap);
						}
					}
					// An empty list is never stored, so getListImg keeps the bean's default, which
					// the handler checks for null.
					if(listImg.size()>0)
						bean.setListImg(listImg);
					// Sent only after every field is set, so the handler reads a complete bean.
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					params.clear();
					obj = null;
					response = null;
					contentRsp = null;
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	/**
	 * 轮播广告图
	 */
	private void showCarouselPics(final List<Map<String, String>> imgList) {
		// Downloads each image at full size on a worker thread. A failing image adds no entry,
		// unlike the loop behind message 2, and message 3 is sent after all attempts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < imgList.size(); i++) {
					String imgUrl = imgList.get(i).get("imgurl");
					Map<String, Object> map = new HashMap<String, Object>();
					try {
						URL adImgURL = new URL(imgUrl);
						URLConnection con = adImgURL.openConnection();
						InputStream is = con.getInputStream();
						Bitmap bmp = BitmapFactory.decodeStream(is);
						map.put("bmp", bmp);
						bmpList.add(map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// Frees every downloaded bitmap before finishing; entries that are null or already
		// recycled are passed over.
		for(int i=0;i<bmpList.size();i++){
			Bitmap bmp=(Bitmap) bmpList.get(i).get("bmp");
			if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
			}
		}
		System.gc();
		finish();
	}
}
