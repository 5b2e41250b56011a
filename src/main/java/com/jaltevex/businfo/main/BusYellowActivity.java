/*
 * Shows a paged, filterable list of business listings. getData posts the current filters, page and
 * size to "getBusinessList" on a worker thread and parses each item into a SearchResultBean. It
 * hands the page to the handler as message 1, which appends it to defaultList, the list backing
 * the adapter, and shows or hides the "更多" footer button from pageNext. Refresh and the tabs reset
 * PAGE to 0 and clear the list before reloading, while the footer button raises PAGE and appends.
 * getAreaList separately loads the areas offered by the filter dialog.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.BusYellowAdapter;
import com.jaltevex.businfo.domain.BusAreaBean;
import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.widget.DownRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 
 * ClassName: BusYellowActivity Document:商机黄页界面
 */
public class BusYellowActivity extends BaseActivity {

	// 默认10条信息
	private static final int SIZE = 10;

	/**
	 * Static, so every instance of this activity shares it. onCreate resets it so a new screen
	 * starts from the first page.
	 */
	private static int PAGE = 0;
	private TextView attation;
	private TextView vip_approved;
	private TextView screen;
	private DownRefreshListView listview;
	private BusYellowAdapter adapter;

	private Button btn;
	private List<SearchResultBean> defaultList; // 推荐商机
	private String userName;
	private String userId;
	/**
	 * Sent unchanged as the request's typeId on every list load.
	 */
	private String typeId = "3";
	private String keyword; // 关键字
	/**
	 * Only the exact string "true" keeps the "more" button visible. Any other value, including the
	 * empty string optString returns when the key is missing, hides it.
	 */
	private String pageNext; // 判断是否还有更多数据

	private List<BusAreaBean> areaList; // 区域列
	private String[] areaNames; // 弹出窗口中的区域名称
	/**
	 * Sent as the area filter. The empty string, which the prepended "不限" entry carries, applies
	 * no area restriction.
	 */
	private String simpleName; // 区域简称
	private ProgressDialog pd;
	/**
	 * One of "default", "vip" or "factor", set by the three tabs and sent as the request's order.
	 */
	private String order = "default";
	private String userType = "0";

	private String classId = "";
	private String price = "";
	private String showing = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this reset, a new instance would carry on from whatever page an earlier instance
		// had reached.
		PAGE = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_item_huangye);
		init(); // 初始化
		getData(); // 获取推荐商机信息
		getAreaList();
		listview.setAdapter(adapter);
	}

	private void init() {
		areaList = new ArrayList();
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载数据");
		listview = (DownRefreshListView) findViewById(R.id.bus_huangyelist);
		attation = (TextView) findViewById(R.id.bt_attation);
		vip_approved = (TextView) findViewById(R.id.bt_vip_approved);
		screen = (TextView) findViewById(R.id.bt_screen);

		attation.setSelected(true);

		btn = new Button(this);
		btn.setText("更多");
		btn.setFocusable(true);
		btn.setBackgroundResource(R.drawable.bg_btn_more);
		// The footer is added here, before onCreate calls setAdapter, which older ListView
		// versions require.
		listview.addFooterView(btn);
		defaultList = new ArrayList<SearchResultBean>();
		adapter = new BusYellowAdapter(this, defaultList);
		// 判断刷新方式
		listview.setonRefreshListener(new DownRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				PAGE = 0;
				defaultList.clear();
				adapter.notifyDataSetChanged();
				getData();
				// This runs as soon as the worker thread starts, so the pull header closes before
				// data arrive and the progress dialog covers the wait.
				listview.onRefreshComplete();

			}
		});
	}

	/**
	 * Called after every successful load and replaces the same listener each time. The footer
	 * button therefore has no click action until the first page has arrived.
	 */
	private void contBtnMoreData() {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Example: after the first load PAGE is 0, and a click sends page "1" with size
				// "10"; the results are appended below the first ten. PAGE stays raised if that
				// load fails.
				PAGE = PAGE + 1;
				getData();

			}
		});
	}

	/**
	 * 处理界面按钮点击（返回、刷新、排序、区域筛选）
	 * 
	 * @param v
	 */
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:

			// Back does not finish the activity. It only broadcasts this action, and the receiver
			// registered for it decides what happens.
			Intent intent = new Intent();
			intent.setAction("com.jaltevex.businfo.info.supply");
			sendBroadcast(intent);

			break;
		case R.id.btn_refresh:

			pd.show();
			defaultList.clear();
			adapter.notifyDataSetChanged();
			PAGE = 0;
			getData();

			break;
		case R.id.bt_attation:

			// The list is cleared before the new load starts, and message 1 appends to it, so the
			// reload never mixes the old sort order with the new one.
			pd.show();
			defaultList.clear();
			order = "default";
			PAGE = 0;
			getData();
			adapter.notifyDataSetChanged();
			attation.setSelected(true);
			vip_approved.setSelected(false);
			screen.setSelected(false);
			listview.setVisibility(View.VISIBLE);

			break;
		case R.id.bt_vip_approved:

			pd.show();
			defaultList.clear();
			order = "vip";
			PAGE = 0;
			getData();
			adapter.notifyDataSetChanged();
			attation.setSelected(false);
			vip_approved.setSelected(true);
			screen.setSelected(false);
			listview.setVisibility(View.VISIBLE);

			break;
		case R.id.bt_screen:

			// The filter tab hides the list and refetches the areas each time. The dialog is built
			// from areaNames as they stand now, which may come from an earlier fetch, and PAGE is
			// reset only once an area is picked.
			order = "factor";
			getAreaList();
			adapter.notifyDataSetChanged();
			attation.setSelected(false);
			vip_approved.setSelected(false);
			screen.setSelected(true);
			listview.setVisibility(View.GONE);
			// areaNames is only assigned after getAreaList has parsed the whole area list. Until
			// then the dialog cannot be built, so a toast is shown instead.
			if (areaNames != null && areaNames.length > 0) {
				new AlertDialog.Builder(this).setTitle("请选择区域").setItems(areaNames,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The area is matched by display name. If names repeat, the last
								// match wins; if none matches, simpleName keeps its previous
								// value. Example: picking the first item "不限" sets simpleName to
								// "" and removes the area filter.
								for (int i = 0; i < areaList.size(); i++) {

									if (areaNames[which].equals(areaList.get(i)
											.getAreaName())) {

										simpleName = areaList.get(i)
												.getSimpleName();

									}
								}
								order = "factor";
								PAGE = 0;
								defaultList.clear();
								adapter.notifyDataSetChanged();
								getData();
								// After a choice the first tab is shown as selected, although
								// order stays "factor".
								attation.setSelected(true);
								screen.setSelected(false);
								listview.setVisibility(View.VISIBLE);
							}

						}).show();

			} else {
				Toast.makeText(this, "正在加载数据，请稍后", Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 获取区域列表
	 */
	private void getAreaList() {

		// The network call runs off the main thread. If it fails, areaNames keeps its old value, and
		// while that is null the filter tab only shows the toast.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, String> params = new HashMap();
				Map<String, String> files = new HashMap();

				// comGroupId and hostUrl are inherited fields sent with every request in this
				// class.
				params.put("comGId", comGroupId);

				try {

					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "getAreaList", params,
									null, 0);

					JSONObject jsonObj = new JSONObject(resultMap.get(
							"resultStr")).getJSONObject("response");
					JSONArray jsonArray = jsonObj.getJSONArray("getAreaRsp");

					List<BusAreaBean> list = new ArrayList<BusAreaBean>();
					// A "不限" entry with an empty simple name is always placed first, so the dialog
					// offers "no area" ahead of the server's areas.
					BusAreaBean bean = new BusAreaBean();
					bean.setAreaName("不限");
					bean.setSimpleName("");
					list.add(bean);
					// getString throws if an item lacks areaId, areaName or simpleName, and a
					// non-object element makes item null. Either way the whole new list is dropped
					// in the catch.
					for (int i = 0; i < jsonArray.length(); i++) {
						bean = new BusAreaBean();
						JSONObject item = jsonArray.optJSONObject(i);
						bean.setAreaId(item.getString("areaId"));
						bean.setAreaName(item.getString("areaName"));
						bean.setSimpleName(item.getString("simpleName"));
						list.add(bean);
					}
					// A fresh list is assigned in one step rather than filled in place, so
					// areaList is never seen half-built.
					areaList = list;

					// areaNames is filled from areaList in the same order, so each dialog item lines
					// up with an area entry.
					areaNames = new String[areaList.size()];
					for (int i = 0; i < areaList.size(); i++) {
						bean = areaList.get(i);
						areaNames[i] = bean.getAreaName();
					}

					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 获取商机列表并通知更新UI
	 */
	private void getData() {
		// Called on the main thread. The dialog is dismissed by the handler on both success and
		// failure.
		pd.show();

		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, String> params = new HashMap();
				Map<String, String> files = new HashMap();

				// The defaults are written back into the fields, so they persist for later loads.
				if (userName == null) {
					userName = "";
				}
				if (simpleName == null) {
					simpleName = "";
				}
				if (keyword == null) {
					keyword = "";
				}
				if (userId == null) {
					userId = "0";
				}

				params.put("simpleName", simpleName);
				params.put("keyword", keyword);
				params.put("userName", userName);
				params.put("classId", classId);
				params.put("typeId", typeId);
				params.put("order", order);
				params.put("userId", userId);
				// Example: PAGE 2 and SIZE 10 send page "2" and size "10".
				params.put("page", PAGE + "");
				params.put("size", SIZE + "");
				params.put("userType", userType);
				params.put("price", price);
				params.put("showing", showing);
				params.put("comGId", comGroupId);
				try {
					Map<String, String> result = HttpFormUtil
							.sendData2Server(hostUrl, "getBusinessList", params,
									null, 0);
					JSONObject jsonObj = new JSONObject(
							result.get("resultStr")).getJSONObject("response");

					pageNext = jsonObj.optString("pageNext");
					JSONArray jsonArray = jsonObj.getJSONArray("getListRsp");
					List<SearchResultBean> page = new ArrayList<SearchResultBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						SearchResultBean bean = new SearchResultBean();
						// Each missing key falls back to the default given, so an incomplete item
						// still renders rather than failing the whole page.
						bean.setPrice(jsonArray.getJSONObject(i).optString(
								"price", "未填写"));
						bean.setListTitle(jsonArray.getJSONObject(i)
								.optString("listTitle", "未填写"));
						bean.setAddress(jsonArray.getJSONObject(i).optString(
								"address", "未填写"));
						bean.setDescription(jsonArray.getJSONObject(i)
								.optString("description", "未描述"));
						bean.setListId(jsonArray.getJSONObject(i).optString(
								"ListId", "13"));
						bean.setListDate(jsonArray.getJSONObject(i).optString(
								"listDate", "2012-08-16"));
						bean.setStatus(jsonArray.getJSONObject(i).optString(
								"status", "true"));
						bean.setImgUrl(jsonArray.getJSONObject(i).optString(
								"imgurl", ""));

						page.add(bean);
					}

					// The UI and the list are updated only through the handler, which runs on the
					// main thread.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = page;
					handler.sendMessage(msg);

					params.clear();
					result.clear();
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or parse failure ends in message 3, which dismisses the dialog
					// and shows an error toast; the list is left as it was.
					handler.sendEmptyMessage(3);
				}

			}
		}).start();
	}

	/** Handler更新UI **/
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				if (pageNext != null && "true".equals(pageNext)) {
					btn.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.GONE);
				}
				contBtnMoreData();
				// Message 1 always appends, so reloads from page 0 depend on the caller having
				// cleared defaultList first.
				defaultList.addAll((List<SearchResultBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				pd.dismiss();
				adapter.notifyDataSetChanged();
				break;
			case 3:
				pd.dismiss();
				Toast.makeText(BusYellowActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}

	};
}
