/*
 * Shows an ad image carousel, a paged menu of news categories and a pull-to-refresh news list with
 * a load-more footer. onCreate builds the views in init, then starts two background fetches. The
 * ad fetch downloads every image before sending message 0. The category fetch sends message 1,
 * which builds the menu pages of four and then loads page 0 of the first category. News pages are
 * fetched on worker threads by getDownRefreshData and posted to the handler as message 2, or
 * message 3 on failure, where the shared list and footer are updated. The fields start, flag,
 * classId and pageNext are written by those threads and read on the main thread, and one
 * ProgressDialog serves every load.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.CarouselPicsAdapter;
import com.jaltevex.businfo.adapter.InfoHomeAdapter;
import com.jaltevex.businfo.domain.AdImgBean;
import com.jaltevex.businfo.domain.InfoBean;
import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.widget.DownRefreshListView;
import com.jaltevex.widget.SlideMenuLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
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
 * 内置页
 * 
 */
public class InfoMainActivity extends BaseActivity {

	// 展示滚动图片
	private ViewFlow viewFlow;
	/**
	 * Carousel container; message 0 swaps it in for ll_default once at least one ad map exists in
	 * bmpList.
	 */
	private FrameLayout fl_adImg;
	// 滚动展示广告图片
	private List<AdImgBean> adList;
	/**
	 * Each map holds the keys "bmp", "adLink", "adTag" and "listTitle" for one ad whose image
	 * download did not throw. It is filled on the ad worker thread before message 0 is sent.
	 */
	private List<Map<String, Object>> bmpList;
	private CarouselPicsAdapter adapter;
	private LinearLayout ll_default;
	// 内置页-主页面的adapter
	private InfoHomeAdapter infoHomeAdapter;
	/**
	 * Backing list of infoHomeAdapter. Message 2 clears it or appends to it, and slideMenuOnChange
	 * clears it when another category is picked.
	 */
	private List<InfoBean> infoHomeDataList;

	// 加载主页数据的下拉刷新的控件
	private DownRefreshListView lvInfoHome;

	private LayoutInflater inflater;

	/**
	 * Copied from the response's "pageNext" by each news fetch; only the exact string "true" shows
	 * the load-more button.
	 */
	private String pageNext;
	// 显示标题
	private TextView tvAppTitle;

	// 加载更多
	private Button btnMoreData;

	// 当前读取的页码
	private int start = 0;
	// 每页读取的条目数
	private int size = 10;

	// 以下变量是控制滑动列表菜单SlideMenuLayout
	// 上一层 下一层图片控件
	private ImageView imageNext = null;
	/**
	 * The two arrow buttons step the menu pager, and onPageSelected shows or hides them for the
	 * page now showing.
	 */
	private ImageView imagePrevious = null;

	/**
	 * Read once in init; each menu TextView is one eighth of this width.
	 */
	private int screenWidth;
	// 滑动列表显示平台分类菜单定义
	private ViewPager viewPager = null;
	/**
	 * One horizontal LinearLayout per row of up to four categories; message 1 replaces the list
	 * that init creates.
	 */
	private ArrayList<View> menuViews = null;

	// 定义滑动数组文字
	private String[][] menus;
	/**
	 * Current menu page, kept in step by onPageSelected and moved by one by each arrow click.
	 */
	private int pagerIndex = 0;

	// 菜单选中Text
	private TextView textView = null;

	/**
	 * One map per category with "classId" and "className", in the order the server returned them.
	 */
	private List<Map<String, String>> horData;

	/**
	 * Category whose news is listed: the first one after getHorData succeeds, then whatever the
	 * menu click picks.
	 */
	private String classId;
	private List<TextView> tv_list = new ArrayList<TextView>();
	/**
	 * Counts every menu TextView created during the activity's lifetime, so only the very first
	 * one gets the selected style.
	 */
	private int count = 0;
	/**
	 * Every menu TextView across all pages; a click restyles the others by comparing their text
	 * with the clicked tag.
	 */
	private ArrayList<TextView> menuList = new ArrayList<TextView>();
	/**
	 * True from a pull-to-refresh until its response has parsed.
	 */
	private boolean flag = false;
	/**
	 * Shared by every load; a load-more tap, a refresh and a category pick each show it again.
	 */
	private ProgressDialog pd;
	/**
	 * Built on the thread that creates the activity, so its messages run on the main thread.
	 * Message 0 means ads ready, 1 categories ready, 2 a news page ready (arg1 of 1 means
	 * replace), and 3 a failed load.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// The screen may be gone by the time the images are downloaded.
				if (viewFlow == null) break;
				if (bmpList != null && bmpList.size() > 0) {
					ll_default.setVisibility(ll_default.GONE);
					fl_adImg.setVisibility(fl_adImg.VISIBLE);
					adapter = new CarouselPicsAdapter(InfoMainActivity.this,
							bmpList);
					// The side buffer is set to the number of downloaded images.
					viewFlow.setmSideBuffer(bmpList.size());
					viewFlow.setAdapter(adapter);
					CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
					viewFlow.setFlowIndicator(indic);
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(3000); // 设置初始位置
					viewFlow.startAutoFlowTimer(); // 启动自动播放
				}

				break;
			// Splits horData into rows of four. For example, 10 categories give 10 % 4 = 2, so
			// rowCount is 3, and row 2 holds indices 8 and 9 and leaves its last two slots null.
			case 1:
				int length = horData.size();
				int rowCount;
				if (length % 4 != 0) {

					rowCount = length / 4 + 1;
				} else {
					rowCount = length / 4;
				}
				menus = new String[rowCount][4];
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < 4; j++) {
						// The same as i * 4 + j < length; slots past the end stay null and are
						// skipped when the views are built.
						if (i * 4 + j + 1 <= length) {
							Map<String, String> map = horData.get(i * 4 + j);
							menus[i][j] = map.get("className");
						}
					}

				}
				menuViews = new ArrayList<View>();
				SlideMenuLayout menuLayout = new SlideMenuLayout(
						InfoMainActivity.this);

				for (int i = 0; i < menus.length; i++) {
					menuViews.add(getSlideMenuLinerLayout(menus[i],
							screenWidth));
				}

				// The next arrow is shown only when there is more than one menu page.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						viewPager.setAdapter(new SlideMenuAdapter());
						if (menuViews.size() - 1 > 0)
							imageNext.setVisibility(imageNext.VISIBLE);
					}
				});
				// classId is set only when getHorData parsed at least one category, so this loads
				// page 0 of the first one.
				if (classId != null) {
					start = 0;
					pd.show();
					getDownRefreshData(start + "", size + "", classId);
				}

				break;
			case 2:
				pd.dismiss();
				// arg1 is 1 only for the response to a pull-to-refresh, so only then are the old
				// items dropped before the new page is added.
				if (msg.arg1 == 1) {
					infoHomeDataList.clear();
				}
				infoHomeDataList.addAll((List<InfoBean>) msg.obj);
				infoHomeAdapter.notifyDataSetChanged();
				if (pageNext != null && "true".equals(pageNext)) {
					btnMoreData.setVisibility(View.VISIBLE);
				} else {
					btnMoreData.setVisibility(View.GONE);
				}
				break;
			case 3:
				pd.dismiss();
				// A page that failed to load is asked for again by the next load-more tap.
				if (start > 0) {
					start--;
				}
				Toast.makeText(InfoMainActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stops the carousel's auto-flow timer and drops the reference before the activity is torn
	 * down.
	 */
	protected void onDestroy() {
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer();
			viewFlow = null;
		}
		super.onDestroy();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_main_activity);
		init();
		getAdImgList();
		getHorData();
	}

	/**
	 * Only ll_infoHome is handled: it brings MainActivity to the front with REORDER_TO_FRONT and
	 * then finishes this screen.
	 */
	public void click(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.ll_infoHome:
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			break;

		}
	}

	/**
	 * Runs the request on a new thread and reports only through the handler. start is sent as the
	 * "page" parameter, so it counts pages, not items.
	 */
	private void getDownRefreshData(final String start, final String size,
			final String classId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> images = new HashMap<String, String>();
				params.put("comGId", comGroupId);
				params.put("page", start + "");
				params.put("size", size + "");
				params.put("classId", classId);
				params.put("typeId", "1");
				params.put("userId", "0");

				try {
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "getNewsList", params,
									null, 0);
					JSONObject junResp = new JSONObject(
							resultMap.get("resultStr")).getJSONObject("response");

					JSONArray jsonArray = junResp.getJSONArray("getListRsp");
					// Written before the message is sent, so the handler sees this response's
					// value when it sets the footer.
					pageNext = junResp.optString("pageNext", "");
					Message msg = handler.obtainMessage(2);
					// flag is set by pull-to-refresh so that the fresh page replaces the list
					// instead of being appended (arg1 1 tells the handler). It is reset once the
					// response has parsed.
					if (flag) {
						msg.arg1 = 1;
						flag = false;
					}
					List<InfoBean> page = new ArrayList<InfoBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						InfoBean infoBean = new InfoBean();
						infoBean.setListTitle(jsonData
								.optString("listTitle", ""));

						String url = jsonData.optString("imgurl", "");
						infoBean.setImgurl(url);

						infoBean.setDescription(jsonData.optString(
								"description", ""));

						infoBean.setListDate(jsonData.optString("listDate", ""));

						infoBean.setAuthor(jsonData.optString("author", ""));
						infoBean.setListId(jsonData.optString("ListId", ""));

						page.add(infoBean);
					}
					// Message 2 dismisses the progress dialog; if the request or parsing throws,
					// message 3 does.
					msg.obj = page;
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

	/**
	 * 获取分类平台分类信息
	 * 
	 */
	private void getHorData() {
		// This shares the same dialog with the other fetches. It is dismissed when a news page
		// arrives or a load fails.
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> fileParams = new HashMap<String, String>();
				try {
					params.put("comGId", comGroupId);
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "getNewsClassList",
									params, null, 0);

					JSONObject junResp = new JSONObject(
							resultMap.get("resultStr")).getJSONObject("response");
					JSONArray jsonArray = junResp.getJSONArray("getClassRsp");

					// getString throws when an entry lacks classId or className, so one bad entry
					// fails the whole list and sends message 3.
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, String> horMap = new HashMap<String, String>();
						horMap.put("classId", jsonArray.getJSONObject(i)
								.getString("classId"));
						horMap.put("className", jsonArray.getJSONObject(i)
								.getString("className"));
						// Appended without clearing; onCreate calls this method only once.
						horData.add(horMap);
					}
					// The first category becomes the default selection. An empty category list
					// throws here, so message 3 is sent instead of message 1.
					classId = horData.get(0).get("classId");
					handler.sendEmptyMessage(1);
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * 获得广告图片列表
	 */
	private void getAdImgList() {
		// This fetch never dismisses the dialog; the other loads' messages 2 and 3 do.
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> fileParams = new HashMap<String, String>();
				params.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "getIndexAdList", params,
									null, 0);

					JSONObject junResp = new JSONObject(
							resultMap.get("resultStr")).getJSONObject("response");
					JSONArray jsonArray = junResp.getJSONArray("getListRsp");

					for (int i = 0; i < jsonArray.length(); i++) {
						AdImgBean adImgBean = new AdImgBean();
						JSONObject jsonData = jsonArray.getJSONObject(i);

						// A missing field here fails the whole ad list. The outer catch only logs
						// it, so no message 0 is sent and the default view stays.
						adImgBean.setAdLink(jsonData.getString("adLink"));
						adImgBean.setAdTag(jsonData.getString("adTag"));
						adImgBean.setImgUrl(jsonData.getString("imgurl"));
						adImgBean.setListId(jsonData.getString("listId"));
						adImgBean.setListTitle(jsonData.getString("listTitle"));
						adList.add(adImgBean);
					}

					for (int i = 0; i < adList.size(); i++) {
						// Each download has its own try, so a failed image is left out and the
						// rest still load. decodeStream returns null for data it cannot decode,
						// which leaves a null "bmp" in that map.
						try {
							URL url = new URL(adList.get(i).getImgUrl());
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							InputStream is = conn.getInputStream();
							Bitmap bm = BitmapFactory.decodeStream(is);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("bmp", bm);
							map.put("adLink", adList.get(i).getAdLink());
							map.put("adTag", adList.get(i).getAdTag());
							map.put("listTitle", adList.get(i).getListTitle());
							bmpList.add(map);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Sent even when no image loaded; the handler then leaves ll_default showing.
					handler.sendEmptyMessage(0);
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Finds the views, creates the lists and dialog, and wires the arrows, pager, footer button
	 * and refresh listener; it must run before any fetch.
	 */
	private void init() {
		tvAppTitle = (TextView) findViewById(R.id.tv_appTitle);
		tvAppTitle.setText(appTitle);
		// 获取屏幕分辩率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		pd = new ProgressDialog(InfoMainActivity.this);
		pd.setMessage("正在请求数据");
		inflater = getLayoutInflater();
		bmpList = new ArrayList<Map<String, Object>>();
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		ll_default = (LinearLayout) findViewById(R.id.ll_default);
		fl_adImg = (FrameLayout) findViewById(R.id.framelayout);
		adList = new ArrayList<AdImgBean>();
		horData = new ArrayList<Map<String, String>>();

		imageNext = (ImageView) findViewById(R.id.ivNextButton);
		imagePrevious = (ImageView) findViewById(R.id.ivPreviousButton);
		imageNext.setOnClickListener(new ImageNextOnclickListener());
		imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());
		viewPager = (ViewPager) findViewById(R.id.slideMenu);
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());

		menuViews = new ArrayList<View>();
		infoHomeDataList = new ArrayList<InfoBean>();
		infoHomeAdapter = new InfoHomeAdapter(this, infoHomeDataList);

		lvInfoHome = (DownRefreshListView) findViewById(R.id.info_main_lv);
		View footerView = inflater.inflate(R.layout.footer_view, null);

		// 完成上拉加载更多的尾View

		btnMoreData = (Button) footerView.findViewById(R.id.btn_moreData);
		// Advances to the next page and fetches it for the current category. flag is false here,
		// so message 2 appends the page.
		btnMoreData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				start++;
				pd.show();
				getDownRefreshData(start + "", size + "", classId);

				infoHomeAdapter.notifyDataSetChanged();
			}
		});
		lvInfoHome.addFooterView(footerView);
		lvInfoHome.setAdapter(infoHomeAdapter);

		// 添加下拉刷新的事件
		lvInfoHome
				.setonRefreshListener(new DownRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						pd.show();
						// doInBackground only starts another fetch thread, so onPostExecute and
						// onRefreshComplete run before that page arrives. Message 2 later
						// refreshes the list.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									// flag is set before the request so that the new page replaces
									// the old items when it arrives.
									flag = true;
									start = 0;
									getDownRefreshData("0", size + "", classId);
								} catch (Exception e) {
									e.printStackTrace();
								}

								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Call onRefreshComplete when the list has
								// been refreshed.
								infoHomeAdapter.notifyDataSetChanged();
								lvInfoHome.onRefreshComplete();
							}
						}.execute();
					}
				});
	}

	/**
	 * 生成一页滑动菜单，每个分类名对应一个TextView
	 */
	public View getSlideMenuLinerLayout(String[] menuTextViews, int layoutWidth) {

		// Builds one menu page from a row of category names; null slots are skipped.
		LinearLayout menuLinerLayout = new LinearLayout(this);

		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		LinearLayout.LayoutParams menuLinerLayoutParames2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
		for (int i = 0; i < menuTextViews.length; i++) {
			if (menuTextViews[i] == null) {
				continue;
			}
			TextView tvMenu = new TextView(this);
			tvMenu.setTag(menuTextViews[i]);

			// Each item is one eighth of the screen wide and 30 pixels high, with fixed padding
			// and a 15 sp black label.
			tvMenu.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth / 8, 30));
			tvMenu.setPadding(9, 7, 9, 6);
			tvMenu.setText(menuTextViews[i]);
			tvMenu.setTextSize(15);
			tvMenu.setTextColor(Color.BLACK);
			tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
			tvMenu.setOnClickListener(SlideMenuOnClickListener);
			tv_list.add(tvMenu);
			// count is a field, so this test holds only for the first TextView built across all
			// pages. That item shows as selected, matching the default classId.
			if (++count == 1) {
				tvMenu.setBackgroundResource(R.drawable.public_btn_selector);
				tvMenu.setTextColor(Color.WHITE);
			}

			// Rows built by message 1 always have length four, so they take the weighted params
			// even when trailing entries are null.
			if (menuTextViews.length != 4) {
				menuLinerLayout.addView(tvMenu, menuLinerLayoutParames2);
			} else {
				menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);
			}
			menuList.add(tvMenu);
		}
		return menuLinerLayout;
	}

	/**
	 * The tag holds the category name. The clicked item gets the selected style, and every other
	 * item whose text differs from the tag is reset to black with no background.
	 */
	View.OnClickListener SlideMenuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String menuTag = v.getTag().toString();
			if (v.isClickable()) {
				textView = (TextView) v;
				Log.i("SlideMenu", "width：" + textView.getWidth() + "height："
						+ textView.getHeight());
				textView.setBackgroundResource(R.drawable.public_btn_selector);
				textView.setTextColor(Color.WHITE);

				for (int i = 0; i < menuList.size(); i++) {

					if (!menuTag.equals(menuList.get(i).getText())) {
						menuList.get(i).setTextColor(Color.BLACK);
					}
				}
				for (int i = 0; i < menuList.size(); i++) {

					if (!menuTag.equals(menuList.get(i).getText())) {
						menuList.get(i).setBackgroundDrawable(null);

					}
				}

				slideMenuOnChange(menuTag);

			}

		}
	};

	/**
	 * Looks up the category by name. Each match clears the list, sets classId and starts a thread
	 * that resets start to 0 and fetches page 0. With duplicate names the last match sets classId.
	 */
	private void slideMenuOnChange(String menuTag) {
		pd.show();

		for (int i = 0; i < horData.size(); i++) {
			if (menuTag.equals(horData.get(i).get("className"))) {
				infoHomeDataList.clear();
				infoHomeAdapter.notifyDataSetChanged();
				classId = horData.get(i).get("classId");
				pd.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						start = 0;
						getDownRefreshData(start + "", size + "", classId);

					}
				}).start();

			}
		}

	}

	/**
	 * Its pages are the prebuilt views in menuViews. instantiateItem adds the view itself and
	 * returns it, so isViewFromObject compares by identity.
	 */
	class SlideMenuAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return menuViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the view for that position, which instantiateItem can add again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(menuViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(menuViews.get(position));
			return menuViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * With 3 pages, pageCount is 2. Position 0 shows only next, 1 shows both arrows, and 2
		 * shows only previous. With a single page, next is hidden first and then shown by the
		 * position-0 check.
		 */
		@Override
		public void onPageSelected(int position) {
			int pageCount = menuViews.size() - 1;
			pagerIndex = position;
			if (position >= 0 && position < pageCount) {
				imageNext.setVisibility(imageNext.VISIBLE);
			} else {
				imageNext.setVisibility(imageNext.INVISIBLE);
			}

			if (position > 0 && position <= pageCount) {
				imagePrevious.setVisibility(imageNext.VISIBLE);
			} else {
				imagePrevious.setVisibility(imageNext.INVISIBLE);
			}

			if (position == 0) {
				imageNext.setVisibility(imageNext.VISIBLE);
			}
		}
	};

	/**
	 * Steps pagerIndex before moving, so onPageSelected then sets the arrows for the new page.
	 */
	class ImageNextOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pagerIndex++;
			viewPager.setCurrentItem(pagerIndex);
		}
	}

	class ImagePreviousOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pagerIndex--;
			viewPager.setCurrentItem(pagerIndex);
		}
	}

	/**
	 * Closes this screen directly rather than using the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
