/*
 * Shows the app's home screen: a carousel of advert images above a grid of entry icons, plus a
 * login-state button. When the network is up at startup, onCreate runs initData() and then two
 * background threads: one fills bmpList with downloaded adverts and the other fills homeList with
 * entry items. Each thread posts a message to the handler, which updates the views on the main
 * thread. Without a network, a fixed set of nine built-in icons and titles is shown instead. A
 * grid tap maps the item's title to a target screen, and an exit broadcast clears the stored user
 * info and finishes the activity.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.CarouselPicsAdapter;
import com.jaltevex.businfo.adapter.MainAdapter;
import com.jaltevex.businfo.adapter.MainAdapterDefault;
import com.jaltevex.businfo.util.CommonUtils;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 程序的主界面
 * 
 */
public class MainActivity extends BaseActivity {
	private Button login;
	// 是否已跳转到网络设置界面,返回时需要重新加载数据
	private boolean flag = false;
	private TextView tv_appTitle;
	private GridView gv_main;
	private MainAdapter mainAdapter;
	private MainAdapterDefault mainAdapterDefault;
	/**
	 * Raw advert records parsed from the server; bmpList is built from them.
	 */
	List<Map<String, String>> picList;
	private HashMap<String, String> picMap;
	private HashMap<String, String> homeMap;
	private ViewFlow viewFlow;
	private CarouselPicsAdapter adapter;
	private int width;
	private int height;
	private final static int CAROUSELPICOK = 1;
	private final static int HOMEDATALIST = 2;
	private SharedPreferences userInfoSp;
	private LinearLayout ll_default;
	private FrameLayout fl_adImg;
	LinearLayout.LayoutParams params;
	private String title;
	private ProgressDialog pd;
	// 首页显示图标的数据及List集合
	List<Map<String, String>> homeList;
	// 显示的图片集合
	private List<Map<String, Object>> bmpList;
	/**
	 * Used only offline; holds two parallel arrays under "homeItemImg" and "homeItemTitle", where
	 * index i of each is the same grid cell.
	 */
	private Map<String, Object[]> homeDataList;
	private String userId;
	private ImageView iv_homeGvItem;
	private MyReceiver receiver;
	/**
	 * Status bar height plus the measured title bar height, in pixels; stays 0 if the reflective
	 * lookup in init() fails.
	 */
	private int statusHeight;
	/**
	 * Created on the main thread, so the loader threads' messages are handled on the UI thread,
	 * the only thread allowed to touch these views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设置广告图片
			case CAROUSELPICOK:
				// viewFlow is set to null in onDestroy, so a message that arrives after the
				// activity is destroyed is dropped here.
				if (viewFlow == null) break;
				if (bmpList != null && bmpList.size() > 0) {
					ll_default.setVisibility(View.GONE);
					fl_adImg.setVisibility(View.VISIBLE);
					adapter = new CarouselPicsAdapter(MainActivity.this,
							bmpList);
					// The side buffer is sized to the number of adverts.
					viewFlow.setmSideBuffer(bmpList.size());
					viewFlow.setAdapter(adapter);
					CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
					viewFlow.setFlowIndicator(indic);
					viewFlow.setTimeSpan(4500);
					// Starting at position 3000 rather than 0 lets the carousel be swiped
					// backwards straight away.
					viewFlow.setSelection(3000);
					viewFlow.startAutoFlowTimer();
				}
				break;
			// 实现更新首页图标数据
			case HOMEDATALIST:
				// Hides the dialog shown by getEntranceList; homeList has already been filled by
				// that thread, so notifying the adapter is enough.
				pd.dismiss();
				mainAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		init();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		//利用动态的方式将广告的宽度和高度确定
		params = new LinearLayout.LayoutParams(width, height / 3);
		fl_adImg.setLayoutParams(params);
		ll_default.setLayoutParams(params);
		ImageView iv = (ImageView) findViewById(R.id.iv_default);
		iv.setLayoutParams(params);
		// The carousel itself is given the full screen size; the advert frame around it, set above
		// to a third of the height, decides how much is seen.
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(width,height);
		viewFlow.setLayoutParams(fParams);
		// 判断网络是否畅通，如果通了就请求数据，如果没有通，就显示默认数据。
		if (CommonUtils.checkWebCon(this)) {
			// initData() must come before the two loaders, because they fill homeList and bmpList and
			// getEntranceList shows pd.
			initData();
			showAdPic();
			getEntranceList();
			
			
		} else {
			// Offline path: neither loader runs, so homeList stays null, which the click listener
			// relies on to pick the built-in titles.
			defaultgetData();
		}
	}

	/**
	 * 没有网络的情况下
	 */
	private void defaultgetData() {
		// Fills the arrays in the same order, e.g. index 0 is the zixunm image with the title
		// "资讯".
		homeDataList = new HashMap<String, Object[]>();
		// 添加图片
		Object[] homeItemImg = { R.drawable.zixunm, R.drawable.shipin,
				R.drawable.huati, R.drawable.tupian, R.drawable.gongying,
				R.drawable.qiugou, R.drawable.huagnye, R.drawable.zhanhui,
				R.drawable.more };
		// 添加标题名称
		Object[] homeItemTitle = { "资讯", "视频", "话题", "图片", "供应", "求购", "黄页",
				"展会", "更多" };
		homeDataList.put("homeItemImg", homeItemImg);
		homeDataList.put("homeItemTitle", homeItemTitle);
		// 添加图片和标题的状态
		mainAdapterDefault = new MainAdapterDefault(MainActivity.this,
				homeDataList, width, height);
		gv_main.setAdapter(mainAdapterDefault);
		// ImageView的集合
		bmpList = new ArrayList<Map<String, Object>>();
		// 获取viewflow控制件
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		// 获得显示的控件
		ll_default = (LinearLayout) findViewById(R.id.ll_default);
		fl_adImg = (FrameLayout) findViewById(R.id.framelayout);// 显示广告的地方
	}

	// 初始化数据的集合
	private void initData() {
		// 初始化的界面
		pd = new ProgressDialog(this);
		pd.setMessage("正在请求数据");
		homeList = new ArrayList<Map<String, String>>();
		// 添加到动态数据中去,显示到GridView当中
		mainAdapter = new MainAdapter(MainActivity.this, homeList, statusHeight);
		gv_main.setAdapter(mainAdapter);
		// ImageView的集合
		bmpList = new ArrayList<Map<String, Object>>();
		// 广告图片数据
		picList = new ArrayList<Map<String, String>>();
	}

	// 初始化的方法
	private void init() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_mainDefTitle);
		//获得布局参数
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		rl.measure(w, h);
		int height = rl.getMeasuredHeight();
		//状态栏及设置的title的高度
		try {
			// The status bar height is read through reflection from the platform's internal dimen
			// class; the field value is a resource id, which is then resolved to pixels.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusHeight = getResources().getDimensionPixelSize(x);
			statusHeight = statusHeight + height;
		} catch (Exception e) {
			// On failure the error is only logged and statusHeight keeps its previous value.
			e.printStackTrace();
		}
		// Registered here and unregistered in onDestroy; MyReceiver handles the exit broadcast.
		IntentFilter filter = new IntentFilter("com.jaltevex.exit");
		receiver = new MyReceiver();
		registerReceiver(receiver, filter);
		tv_appTitle = (TextView)findViewById(R.id.tv_shangxun);
		tv_appTitle.setText(appTitle);
		login = (Button) findViewById(R.id.btn_unlogin);
		gv_main = (GridView) findViewById(R.id.gv_main);
		iv_homeGvItem = (ImageView) findViewById(R.id.iv_homeGvItem);
		/**
		 * 添加点击监听事件，点击GridView中的事件的时候
		 */
		gv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 首先判断网络是否是否畅通，如果畅通就继续执行，如果没有畅通，跳转到网络设置
				if (CommonUtils.checkWebCon(MainActivity.this)) {
					// 这是是数据集合是否有值（联网）
					if (homeList != null) {
						// homeList is non-null only after initData(), i.e. when the network was up at
						// startup or on return from settings; otherwise the built-in titles are
						// used.
						title = homeList.get(arg2).get("listTitle");
					} else {
						// Offline, the tapped position indexes straight into the nine built-in
						// titles, e.g. position 8 gives "更多".
						title = (String) homeDataList.get("homeItemTitle")[arg2];
					}
					// 进行清空操作
					title = title.replaceAll(" ", "").replaceAll(" ", "")
							.replaceAll("　", "");
					// A title that matches none of these branches does nothing. "专题" and "商社"
					// never appear among the built-in titles, so only server data can reach those
					// branches.
					if ("资讯".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								InfoTabActivity.class);
						intent.putExtra("action", "资讯");
						startActivity(intent);
					} else if ("视频".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								InfoTabActivity.class);
						intent.putExtra("action", "视频");
						startActivity(intent);
					} else if ("话题".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								InfoTabActivity.class);
						intent.putExtra("action", "话题");
						startActivity(intent);
					} else if ("图片".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								InfoTabActivity.class);
						intent.putExtra("action", "图片");
						startActivity(intent);
					} else if ("专题".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								InfoTabActivity.class);
						intent.putExtra("action", "专题");
						startActivity(intent);
					} else if ("供应".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								BusTabActivity.class);
						intent.putExtra("action", "供应");
						startActivity(intent);
					} else if ("求购".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								BusTabActivity.class);
						intent.putExtra("action", "求购");
						startActivity(intent);
					} else if ("黄页".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								BusTabActivity.class);
						intent.putExtra("action", "黄页");
						startActivity(intent);
					} else if ("展会".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								BusTabActivity.class);
						intent.putExtra("action", "展会");
						startActivity(intent);
					} else if ("更多".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								MoreActivity.class);
						intent.putExtra("action", "更多");
						startActivity(intent);
					} else if ("商社".equals(title)) {
						Intent intent = new Intent(MainActivity.this,
								BusTabActivity.class);
						intent.putExtra("action", "商社");
						startActivity(intent);
					}

				} else {// 没有网络，提示进行设置
					AlertDialog.Builder bd = new AlertDialog.Builder(
							MainActivity.this)
							.setTitle("温馨提示")
							.setMessage("当前设备未联网，是否进行设置？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											arg0.dismiss();
										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// Makes onResume reload the data once the user comes
											// back from the settings screen.
											flag = true;
											Log.i("Other", "确定");
											// 跳转到网络设置界面
											Intent intent = new Intent("/");
											ComponentName cm = new ComponentName(
													"com.android.settings",
													"com.android.settings.WirelessSettings");
											intent.setComponent(cm);
											intent.setAction("android.intent.action.VIEW");
											startActivity(intent);
										}
									});
					bd.create().show();
				}

			}

		});
		// 获取viewflow控制件
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		ll_default = (LinearLayout) findViewById(R.id.ll_default);
		fl_adImg = (FrameLayout) findViewById(R.id.framelayout);// 显示广告的地方
	}

	/**
	 * 按下返回键，走退出程序流程
	 */
	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * 获取首页入口列表
	 */
	private void getEntranceList() {
		// 启动进度条
		pd.show();
		new Thread(new Runnable() {
			Map<String, String> resultMap;

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("comGId", comGroupId);
				params.put("edit", "false");
				try {
					// hostUrl and comGroupId are inherited from the base activity; the reply text
					// is read from the "resultStr" key.
					resultMap = HttpFormUtil.sendData2Server(hostUrl,
							"getEntranceList", params, null, 0);
					JSONArray picUrlArray;
					JSONObject picUrlJSON = new JSONObject(resultMap
							.get("resultStr"));
					// Expected shape: {"response":{"getListRsp":[...]}}; a missing key throws and
					// skips the rest of the load.
					picUrlArray = picUrlJSON.getJSONObject("response")
							.getJSONArray("getListRsp");

					// Each array element becomes one grid item. getString throws if any of the
					// five keys is absent, which ends the whole loop.
					for (int i = 0; i < picUrlArray.length(); i++) {
						homeMap = new HashMap<String, String>();
						JSONObject homeInfo = picUrlArray.getJSONObject(i);
						homeMap.put("listTitle",
								homeInfo.getString("listTitle"));
						homeMap.put("iconUrl", homeInfo.getString("iconUrl"));
						homeMap.put("parameterName",
								homeInfo.getString("parameterName"));
						homeMap.put("linkUrl", homeInfo.getString("linkUrl"));
						homeMap.put("classId", homeInfo.getString("classId"));
						// 将以上的集合添加到主页显示的列表集合中
						homeList.add(homeMap);
					}
					// 消息遍历更新首页显示内容
					Message msg = new Message();
					msg.what = HOMEDATALIST;
					// Sent only after every item is added, so the adapter is refreshed once.
					handler.sendMessage(msg);
					// The request map and the reply are cleared once they are no longer needed.
					params.clear();
					resultMap.clear();
					resultMap = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 显示广告图片的方法
	 */
	private void showAdPic() {
		// Reassigned here as well as in initData(), so each load starts from an empty list.
		picList = new ArrayList<Map<String, String>>();
		new Thread(new Runnable() {
			Map<String, String> resultMap;

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("comGId", comGroupId);
				try {
					resultMap = HttpFormUtil.sendData2Server(hostUrl,
							"getIndexAdList", params, null, 0);
					JSONArray picUrlArray;
					JSONObject picUrlJSON = new JSONObject(resultMap
							.get("resultStr"));
					picUrlArray = picUrlJSON.getJSONObject("response")
							.getJSONArray("getListRsp");

					// Same response shape as the entrance list; each advert keeps its id, title,
					// tag, image URL and link.
					for (int i = 0; i < picUrlArray.length(); i++) {
						picMap = new HashMap<String, String>();
						JSONObject picInfo = picUrlArray.getJSONObject(i);
						picMap.put("listId", picInfo.getString("listId"));
						picMap.put("listTitle", picInfo.getString("listTitle"));
						picMap.put("adTag", picInfo.getString("adTag"));
						picMap.put("imgurl", picInfo.getString("imgurl"));
						picMap.put("adLink", picInfo.getString("adLink"));
						// 将以上的map放在数据转换的地方。
						picList.add(picMap);
					}
					// 保存在集合当中
					for (int i = 0; i < picList.size(); i++) {
						String imgUrl = picList.get(i).get("imgurl");
						String adLink = picList.get(i).get("adLink");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("adLink", adLink);
						// 下载广告图片
						try {
							Bitmap bmp = BitmapFactory
									.decodeStream(new URL(imgUrl)
											.openConnection().getInputStream());
							map.put("bmp", bmp);
							// 将数据添加到集合中
							bmpList.add(map);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 消息遍历更新ui
					Message msg = new Message();
					// Sent even when no image loaded; the handler then leaves the default image
					// visible.
					msg.what = CAROUSELPICOK;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	// 当点击某个按钮时调用该方法
	public void click(View v) {
		// Bound from the layout's onClick attribute; only the search and login buttons are
		// handled.
		int id = v.getId();
		switch (id) {
		// 点击搜索按钮
		case R.id.btn_search:
			Intent intent1 = new Intent(this, SearchActivity.class);
			startActivity(intent1);

			break;
		// 点击个人中心
		case R.id.btn_unlogin:
			// 已经登录
			if (userId != null) {
				Intent intent = new Intent(this, VipCenterActivity.class);
				startActivity(intent);
			} else {
				// 进行登录
				Intent intent = new Intent(this, LoginActivity.class);
				// The extra value 1 tells LoginActivity that the call came from this screen.
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		// 获取用户userID并且获取输出
		userInfoSp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		userId = userInfoSp.getString("userId", null);
		System.out.println("运行MainActivity中的onResume方法");
		if (userId != null) {
			login.setText("已登录");
		} else {
			login.setText("未登录");
		}
		// A reload happens only after a trip to network settings; if the network is still down,
		// flag stays true and the next resume tries again.
		if (CommonUtils.checkWebCon(MainActivity.this) && flag) {
			initData();
			showAdPic();
			getEntranceList();
			flag = false;
		}
		else if (flag) {
			Toast.makeText(this, "网络还未准备好，请稍后", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 当MainActivity退出时,销毁Viewflow
	 */
	@Override
	protected void onDestroy() {
		// Pairs with the registration in init().
		unregisterReceiver(receiver);
		if (viewFlow != null) {
			// Stops the carousel's auto-scroll timer; clearing the field makes a late
			// CAROUSELPICOK message a no-op.
			viewFlow.stopAutoFlowTimer();
			viewFlow = null;
		}
		super.onDestroy();
	}

	/**
	 * 收到退出广播时清空用户信息并关闭界面
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the same "UserInfo" store that onResume reads, so the user is logged out
			// before the screen closes.
			SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
			sp.edit().clear().commit();
			finish();
		}
	}
}
