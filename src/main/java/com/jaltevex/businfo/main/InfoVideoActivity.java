/*
 * Shows a carousel of ad images above a paged, pull-to-refresh list of video news entries for one
 * of three classes, chosen by buttons. Each load runs on a new worker thread. That thread posts a
 * form request through HttpFormUtil, parses the JSON "response" object and passes the result to
 * the main-thread handler as a message. The fields page, classId, flag and pageNext are shared
 * between these threads and the handler. init must run before either loader, because the loaders
 * use the dialog, lists and adapters it creates.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.CarouselPicsAdapter;
import com.jaltevex.businfo.adapter.InfoVideoAdapter;
import com.jaltevex.businfo.domain.AdImgBean;
import com.jaltevex.businfo.domain.InfoVideoBean;
import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.widget.DownRefreshListView;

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

public class InfoVideoActivity extends BaseActivity {

	private LayoutInflater inflater;
	private ViewFlow viewFlow;
	private List<AdImgBean> adList;
	private List<Map<String, Object>> bmpList;
	private Button btnMoreData;
	private CarouselPicsAdapter adapter;
	private InfoVideoAdapter infoHomeAdapter;
	private List<InfoVideoBean> infoHomeDataList;
	private DownRefreshListView lvInfoHome;
	private ProgressDialog pd;
	private Button btnVideoNews;
	private Button btnPerFangtan;
	private Button btnBusXuanchuan;
	private FrameLayout fl_adImg;
	private LinearLayout ll_default;
	/**
	 * Index of the last page asked for, starting at 0. The more button raises it before each
	 * request, and a failed request lowers it again.
	 */
	private int page = 0;
	private int size = 10;
	/**
	 * Set by the list worker from each reply. Only the string "true" shows the more button.
	 */
	private String pageNext;
	/**
	 * Class of the list being shown: "1", "2" or "3", as set by the class buttons. Each list reply
	 * carries the value it was asked with, so stale pages can be dropped.
	 */
	private String classId = "1";
	/**
	 * Set by pull-to-refresh and cleared by the next list worker. That worker then marks its
	 * message with arg1 1, so the handler replaces the list.
	 */
	private boolean flag = false;

	/**
	 * Created on the main thread, so handleMessage runs there. Worker threads send 0 when carousel
	 * bitmaps are ready, 2 when a list page is loaded and 3 when the list request fails.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A download may finish after onDestroy dropped the carousel.
				if (viewFlow == null)
					break;
				// An empty list means there were no ads or every image download failed, so the
				// default view stays up.
				if (((List<?>) msg.obj).size() > 0) {
					if (viewFlow != null)
						viewFlow.stopAutoFlowTimer();
					ll_default.setVisibility(View.GONE);
					fl_adImg.setVisibility(View.VISIBLE);
					// bmpList is refilled in place rather than replaced, and a new adapter is
					// built over it each time.
					bmpList.clear();
					bmpList.addAll((List<Map<String, Object>>) msg.obj);
					adapter = new CarouselPicsAdapter(InfoVideoActivity.this,
							bmpList);
					viewFlow.setmSideBuffer(bmpList.size()); // 实际的图片张数
					viewFlow.setAdapter(adapter);// 设置适配器
					CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
					viewFlow.setFlowIndicator(indic);
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(3000); // 设置初始位置
					viewFlow.startAutoFlowTimer();
				}
				break;
			case 2:
				// A page asked for before the user switched class belongs to another list.
				if (!classId.equals(msg.getData().getString("classId")))
					break;
				pd.dismiss();
				// A refresh (arg1 1) replaces the list instead of appending to it.
				if (msg.arg1 == 1)
					infoHomeDataList.clear();
				infoHomeDataList.addAll((List<InfoVideoBean>) msg.obj);
				infoHomeAdapter.notifyDataSetChanged();
				if (pageNext != null && "true".equals(pageNext))
					btnMoreData.setVisibility(View.VISIBLE);
				else
					btnMoreData.setVisibility(View.GONE);
				break;
			case 3:
				pd.dismiss();
				// A page that failed to load is asked for again by the next load.
				if (page > 0) {
					page--;
				}
				Toast.makeText(InfoVideoActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer();// 释放资源
			viewFlow = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_video_activity);
		init();
		getAdImgList();
		// getAdImgList has already shown this same dialog. Only a list reply, message 2 or 3,
		// dismisses it.
		pd.show();
		getVideoList(page, size, classId);
	}

	/**
	 * 获取table的列表
	 * 
	 * @param page
	 *            请求数据的页数
	 * @param size
	 *            每页需要请求的数量
	 */
	private void getVideoList(final int page, final int size,
			final String classId) {
		// page, size and classId are copies taken at call time, so a later class switch or page
		// change does not alter this request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", page + "");
				params.put("size", size + "");
				params.put("classId", classId);
				params.put("typeId", "2");
				params.put("comGId", comGroupId);
				params.put("userId", "0");
				try {
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "getNewsList", params,
									null, 0);
					JSONObject obj = new JSONObject(resultMap
							.get("resultStr")).getJSONObject("response");
					JSONArray array = obj.getJSONArray("getListRsp");
					// getString throws if pageNext is absent. That sends the request down the
					// failure path, message 3, like any network or parse error.
					pageNext = obj.getString("pageNext");
					List<InfoVideoBean> items = new ArrayList<InfoVideoBean>();
					Message msg = handler.obtainMessage(2);
					msg.getData().putString("classId", classId);
					// flag is read and cleared here on the worker thread, after the reply has
					// arrived.
					if (flag) {
						msg.arg1 = 1;
						flag = false;
					}
					for (int i = 0; i < array.length(); i++) {
						InfoVideoBean bean = new InfoVideoBean();
						JSONObject obj1 = array.getJSONObject(i);
						// optString fills missing item fields with empty strings, so one
						// incomplete item does not fail the whole page.
						bean.setInfoVideoTitle(obj1.optString("listTitle", ""));
						bean.setAuthor(obj1.optString("author", ""));
						bean.setInfoVideoPinglun(obj1.optString("replyPost", ""));
						bean.setInfoVideoDes(obj1.optString("description", ""));
						bean.setListId(obj1.optString("ListId", ""));
						bean.setInfoVideoDate(obj1.optString("listDate", ""));
						bean.setImgUrl(obj1.optString("imgurl", ""));
						items.add(bean);
					}
					msg.obj = items;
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

	/*
	 * 获取广告图片的url地址
	 */
	private void getAdImgList() {
		// Shows the progress dialog, but no ad message dismisses it; the list request started
		// alongside does.
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("comGId", comGroupId);
				params.put("typeId", "2");
				params.put("classId", classId);
				try {
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "getInfoAdList", params,
									null, 0);
					JSONObject obj = new JSONObject(resultMap
							.get("resultStr")).getJSONObject("response");
					JSONArray jsonArray = obj.getJSONArray("getListRsp");
					// getString throws on any missing field. That abandons the whole ad load with
					// no message, so the carousel keeps what it last showed.
					for (int i = 0; i < jsonArray.length(); i++) {
						AdImgBean bean = new AdImgBean();
						JSONObject obj1 = jsonArray.getJSONObject(i);
						bean.setAdLink(obj1.getString("adLink"));
						bean.setAdTag(obj1.getString("adTag"));
						bean.setImgUrl(obj1.getString("imgurl"));
						bean.setListId(obj1.getString("listId"));
						bean.setListTitle(obj1.getString("listTitle"));
						adList.add(bean);
					}
					List<Map<String, Object>> bmps = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < adList.size(); i++) {
						// Each image is fetched on its own, and a failed download skips just that
						// ad. So bmps can end up shorter than adList, or empty.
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
							bmps.add(map);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 更新轮显图片
					Message msg = handler.obtainMessage(0);
					msg.obj = bmps;
					handler.sendMessage(msg);
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Dispatches by view id for the back, search and three class buttons.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back only broadcasts an action string; it does not finish this activity.
			Intent intent = new Intent();
			intent.setAction("com.jaltevex.businfo.info.main");
			sendBroadcast(intent);
			break;
		case R.id.btn_search:
			Intent intent1 = new Intent(InfoVideoActivity.this,
					SearchActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_videoNews:
			// Each class button marks itself selected, empties the list, resets page to 0 and
			// reloads both the list and the carousel for its class. The classId check in the
			// handler drops pages still in flight for the old class.
			btnVideoNews.setSelected(true);
			btnPerFangtan.setSelected(false);
			btnBusXuanchuan.setSelected(false);
			infoHomeDataList.clear();
			classId = "1";
			pd.show();
			adList.clear();
			page = 0;
			getVideoList(page, size, classId);
			getAdImgList();
			adapter = null;
			break;
		case R.id.btn_PerFangtan:
			// Same sequence for class "2".
			btnVideoNews.setSelected(false);
			btnPerFangtan.setSelected(true);
			btnBusXuanchuan.setSelected(false);
			infoHomeDataList.clear();
			classId = "2";
			pd.show();
			adList.clear();
			page = 0;
			getVideoList(page, size, classId);
			getAdImgList();
			adapter = null;
			break;
		case R.id.btn_BusXuanchuan:
			// Same sequence for class "3".
			btnVideoNews.setSelected(false);
			btnPerFangtan.setSelected(false);
			btnBusXuanchuan.setSelected(true);
			infoHomeDataList.clear();
			classId = "3";
			pd.show();
			adList.clear();
			page = 0;
			getVideoList(page, size, classId);
			getAdImgList();
			adapter = null;
			break;
		}
	}

	/**
	 * Creates the dialog, lists and adapters that the loaders and the handler use, and wires the
	 * footer and refresh listeners.
	 */
	private void init() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取数据");
		btnVideoNews = (Button) findViewById(R.id.btn_videoNews);
		btnPerFangtan = (Button) findViewById(R.id.btn_PerFangtan);
		btnBusXuanchuan = (Button) findViewById(R.id.btn_BusXuanchuan);
		btnVideoNews.setSelected(true);
		inflater = this.getLayoutInflater();
		bmpList = new ArrayList<Map<String, Object>>();
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		ll_default = (LinearLayout) findViewById(R.id.ll_default);
		fl_adImg = (FrameLayout) findViewById(R.id.framelayout);
		adList = new ArrayList<AdImgBean>();
		infoHomeDataList = new ArrayList<InfoVideoBean>();
		infoHomeAdapter = new InfoVideoAdapter(this, infoHomeDataList);
		infoHomeAdapter.notifyDataSetChanged();
		lvInfoHome = (DownRefreshListView) findViewById(R.id.info_main_lv);
		View footerView = inflater.inflate(R.layout.footer_view, null);
		btnMoreData = (Button) footerView.findViewById(R.id.btn_moreData);
		btnMoreData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pd.show();
				// ++page raises the field before the call, so after page 0 the first tap asks for
				// page 1.
				getVideoList(++page, size, classId);
			}
		});
		// The footer is added before setAdapter, which older Android list views require.
		lvInfoHome.addFooterView(footerView);
		lvInfoHome.setAdapter(infoHomeAdapter);
		lvInfoHome.setonRefreshListener(new DownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pd.show();
				// doInBackground only resets page and flag and starts getVideoList's own thread,
				// so onPostExecute closes the refresh indicator right away. The fresh page reaches
				// the list later through message 2, which clears the list first because flag was
				// set.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							flag = true;
							page = 0;
							getVideoList(0, size, classId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						infoHomeAdapter.notifyDataSetChanged();
						lvInfoHome.onRefreshComplete();
					}
				}.execute();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of using the default back handling.
		InfoVideoActivity.this.finish();
	}
}
