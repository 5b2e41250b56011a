/*
 * Shows a paged list of business listings fetched from the server, with sort tabs, a filter panel
 * and pull-to-refresh. getData builds the request on a worker thread from the current filter
 * fields, parses the JSON reply and posts each page to the handler, which appends it to
 * defaultList on the main thread. getSort and getAreaList run once from onCreate and fill the
 * category and area pickers in the background. The filter fields are shared between the click code
 * and the worker threads. init must run before getData, because getData uses the dialog, price
 * view and adapter that init creates.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.BusProcureAdapter;
import com.jaltevex.businfo.domain.BusAreaBean;
import com.jaltevex.businfo.domain.BusHangYeBean;
import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.widget.DownRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusProcureActivity extends BaseActivity {
	/**
	 * PAGE is static, so every instance shares it. onCreate, pull-to-refresh, the refresh and sort
	 * buttons and the screen search reset it to 0, and the footer button advances it.
	 */
	private static int PAGE = 0;
	/**
	 * Sent as the size parameter with every list request, next to the current PAGE.
	 */
	private static final int SIZE = 10;

	List<Map<String, String>> dataList;
	private LayoutInflater inflater;

	/**
	 * The selected state of these tab labels marks the current sort; btnScreenr marks the filter
	 * panel.
	 */
	private TextView OppDefOrder,OppVIP;
	private Button reflash;

	/**
	 * Built by the getSort and getAreaList worker threads, and null until those requests succeed;
	 * the picker clicks check for null first.
	 */
	private String[] categories,areaNames;
	// 供求列表数据
	private List<SearchResultBean> defaultList;
	// 列表适配器
	private BusProcureAdapter adapter;
	private DownRefreshListView listview;

	private Map<String,String> itemClass;
	/**
	 * Both stay null until set; getData replaces null with "" and "0" before sending.
	 */
	private String keyword,userId;

	private TextView price_1,category,area;
	private RadioButton rbFreeVip, rbVipCheck,rbBuxian,rbzhikanyoutu;
	private RadioGroup rgUserType,rgShowing;
	private RelativeLayout rl_area,rl_category,rl_price;
	private EditText etSearchKey;
	private ProgressDialog pd;
	/**
	 * The getData worker writes pageNext from each response and the handler reads it to show or
	 * hide the footer; typeId is sent unchanged as "2" on every request.
	 */
	private String pageNext,userName="",simpleName,simpleAreaName,classId1,typeId="2";

	/**
	 * Set by click to "default", "vip" or "factor" and sent as the order parameter.
	 */
	private String order = "default";


	/**
	 * btn is the footer "更多" button added under the list; pro confirms the filter panel search.
	 */
	private Button btn,pro;
	private TextView btnScreenr;

	/**
	 * userType follows the user-type radio group ("0" or "1"); showing stays "" until a showing
	 * radio is checked; classId "" is what the "不限" category yields; price is overwritten from
	 * price_1 on each request.
	 */
	private String userType = "0",classId="",price="",showing="";
	/**
	 * Both lists are filled on worker threads with a "不限" entry at index 0, followed by the server
	 * entries in reply order.
	 */
	private List<BusAreaBean> areaList;
	private List<BusHangYeBean> hangyeList;
	private LinearLayout llSearchKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset here because a static value left by an earlier instance would otherwise start this
		// list mid-way.
		PAGE = 0;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_item_procure);
		init();
		getData();
		// The adapter can be attached after the load starts, because rows only reach defaultList
		// later through the handler.
		listview.setAdapter(adapter);

		getSort();
		getAreaList();
	}


	/**
	 * Background threads post here so that list and view updates run on the main thread. Only what
	 * == 1 (a page) and 3 (a failed load) are acted on; any other value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				// Only the exact string "true" shows the footer; an absent pageNext reads as ""
				// and hides it.
				if(pageNext!=null&&"true".equals(pageNext))
				{
					btn.setVisibility(View.VISIBLE);
				}else {
					btn.setVisibility(View.GONE);
				}
				// Re-registers the footer listener on every page, replacing the previous one, so
				// it is only active once a first page has arrived.
				contBtnMoreData();
				// Pages accumulate: page 0 with 10 rows followed by page 1 with 10 rows leaves 20
				// rows in the list.
				defaultList.addAll((List<SearchResultBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				pd.dismiss();
				Toast.makeText(BusProcureActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private void init() {
		areaList = new ArrayList<BusAreaBean>();
		hangyeList = new ArrayList<BusHangYeBean>();

		etSearchKey = (EditText)findViewById(R.id.et_keywords);
		rgUserType = (RadioGroup)findViewById(R.id.rg_userType);
		rbFreeVip = (RadioButton)findViewById(R.id.rb_freeVip);
		rbVipCheck = (RadioButton)findViewById(R.id.rb_vipCheck);
		// Only the checked button matters, so checkedId is not read.
		rgUserType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rbFreeVip.isChecked()){
					userType = "0";
				}else if(rbVipCheck.isChecked()){
					userType = "1";
				}
			}
		});
		rgShowing = (RadioGroup)findViewById(R.id.rg_showing);
		rbBuxian = (RadioButton)findViewById(R.id.rb_buxian);
		rbzhikanyoutu = (RadioButton)findViewById(R.id.rb_zhikanyoutu);
		// rbBuxian sends showing "true" and rbzhikanyoutu sends "false".
		rgShowing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rbBuxian.isChecked()){
					showing = "true";
				}else if(rbzhikanyoutu.isChecked()){
					showing = "false";
				}
			}
		});
		area = (TextView)findViewById(R.id.et_area);
		rl_area = (RelativeLayout)findViewById(R.id.rl_area);
		category = (TextView)findViewById(R.id.et_category1);
		rl_category = (RelativeLayout)findViewById(R.id.rl_category);
		price_1 = (TextView)findViewById(R.id.et_price1);
		rl_price = (RelativeLayout)findViewById(R.id.rl_price);
		// getData calls pd.show, so this dialog must exist before the first load.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载数据");
		llSearchKey = (LinearLayout)findViewById(R.id.ll_searchKey);
		OppDefOrder = (TextView)findViewById(R.id.pro_busOppDefOrder);
		OppVIP = (TextView)findViewById(R.id.pro_OppVIP);
		btnScreenr = (TextView)findViewById(R.id.pro_screen);
		OppDefOrder.setSelected(true);

		inflater = getLayoutInflater();
		// The footer button stays visible until the first page arrives and the handler applies
		// pageNext.
		btn = new Button(this);
		btn.setText("更多");
		btn.setFocusable(true);
		btn.setBackgroundResource(R.drawable.bg_btn_more);
		// 数据源
		defaultList = new ArrayList<SearchResultBean>();

		adapter = new BusProcureAdapter(this, defaultList);

		reflash = (Button)findViewById(R.id.btn_refresh);
		pro = (Button)findViewById(R.id.btn_pro);
		listview = (DownRefreshListView) findViewById(R.id.bus_list);
		listview.addFooterView(btn);
		// onRefreshComplete runs right after getData returns, which happens once the worker has
		// started and before the data arrives; the rows come later through the handler.
		listview.setonRefreshListener(new DownRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				PAGE = 0;
				defaultList.clear();
				adapter.notifyDataSetChanged();
				getData();
				listview.onRefreshComplete();
			}
		});

	}
	// 下一页
	private void contBtnMoreData() {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// After page 0 has loaded, the first click requests page 1 and appends its rows
				// below the existing ones.
				++PAGE;
				getData();
			}
		});
	}

	//获取产品分类列表
	private void getSort(){
		// Requests getClassList for comGroupId and reads the response.getClassRsp array.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> param = new HashMap<String, String>();
				params.put("comGId", comGroupId);

				Map<String, String> result;
				try {
					result = HttpFormUtil.sendData2Server(hostUrl, "getClassList",										 params, null, 0);
					String strResult = result.get("resultStr");
					// 第一步：拿到json根结点
					JSONObject jsonObj = new JSONObject(strResult);
					// 第二步：拿到response结点
					jsonObj = jsonObj.getJSONObject("response");
					JSONArray jsonArray = jsonObj.getJSONArray("getClassRsp");

					// The "不限" entry has an empty classId, so picking it clears the category
					// filter.
					BusHangYeBean obj = new BusHangYeBean();
					obj.setClassId("");
					obj.setClassName("不限");
					hangyeList.add(obj);
					for (int i = 0; i < jsonArray.length(); i++) {
						obj = new BusHangYeBean();
						JSONObject item = jsonArray.optJSONObject(i);
						obj.setClassId(item.getString("classId"));
						obj.setClassName(item.getString("className"));
						hangyeList.add(obj);
					}

					// categories mirrors hangyeList in the same order, so dialog index i names
					// hangyeList entry i.
					categories = new String[hangyeList.size()];
					for(int i = 0; i <hangyeList.size(); i++){
						obj = hangyeList.get(i);
						categories[i] = obj.getClassName();
					}
					Message msg = new Message(); // 创建消息对象
					msg.what = 2;
					handler.sendMessage(msg);

					params.clear();
					result.clear();

				} catch (Exception e) {
					// On any failure categories stays null, and the category picker shows the
					// loading toast.
					e.printStackTrace();
				}
			}
		}).start();

	}

	private void getAreaList(){
		// Requests getAreaList for comGroupId and reads the response.getAreaRsp array, in the same
		// way as getSort.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> param = new HashMap<String, String>();
				params.put("comGId", comGroupId);

				Map<String, String> result;
				try {
					result = HttpFormUtil.sendData2Server(hostUrl, "getAreaList",										 params, null, 0);
					String strResult = result.get("resultStr");
					// 第一步：拿到json根结点
					JSONObject jsonObj = new JSONObject(strResult);
					// 第二步：拿到response结点
					jsonObj = jsonObj.getJSONObject("response");
					JSONArray jsonArray = jsonObj.getJSONArray("getAreaRsp");

					// The "不限" area has an empty simpleName and no areaId. It keeps index 0 in
					// both areaList and areaNames.
					BusAreaBean obj = new BusAreaBean();
					obj.setAreaName("不限");
					obj.setSimpleName("");
					areaList.add(obj);
					for (int i = 0; i < jsonArray.length(); i++) {
						obj = new BusAreaBean();
						JSONObject item = jsonArray.optJSONObject(i);
						obj.setAreaId(item.getString("areaId"));
						obj.setAreaName(item.getString("areaName"));
						obj.setSimpleName(item.getString("simpleName"));
						areaList.add(obj);
					}

					// areaNames mirrors areaList by index, as categories does for hangyeList.
					areaNames = new String[areaList.size()];
					for(int i = 0; i < areaList.size(); i++){
						obj = areaList.get(i);
						areaNames[i] = obj.getAreaName();
					}


					params.clear();
					result.clear();

				} catch (Exception e) {
					// On failure areaNames stays null, so the area picker keeps showing the
					// loading toast.
					e.printStackTrace();
				}
			}
		}).start();

	}
	private void getData() {
		// The dialog is shown on the calling thread; the handler dismisses it on success (what 1)
		// or failure (what 3).
		pd.show();
		new Thread(new Runnable() {
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> param = new HashMap<String, String>();

				// Nulls are replaced before the put calls, so every sent parameter has a value.
				if(userName==null) userName = "";
				if(simpleName==null) simpleName = "";
				if(keyword==null) keyword="";
				if(userId==null) userId = "0";
				// 设置请求参数项
				params.put("simpleName", simpleName);
				params.put("keyword", keyword);
				params.put("userName", userName);
				params.put("classId", classId);
				params.put("typeId", typeId);
				params.put("order", order);
				params.put("userId", userId);
				// PAGE is read when the worker runs, so it carries any change made after getData
				// was called.
				params.put("page", ""+PAGE);
				params.put("size", "" + SIZE);
				params.put("keyword", keyword);
				params.put("userType", userType);
				params.put("showing", showing);
				params.put("comGId", comGroupId);

				Map<String, String> result;
				try {

					// The price text is read from the view on the worker thread and URL-encoded as
					// UTF-8 before it is sent.
					price = price_1.getText().toString();
					price = URLEncoder.encode(price, "utf-8");
					params.put("price", price);
					result = HttpFormUtil.sendData2Server(hostUrl, "getBusinessList",										 params, null, 0);
					String strResult = result.get("resultStr");

					// 第一步：拿到json根结点
					JSONObject jsonObj = new JSONObject(strResult);
					// 第二步：拿到response结点
					jsonObj = jsonObj.getJSONObject("response");
					// optString yields "" when pageNext is missing, which the handler treats as no
					// further page.
					pageNext = jsonObj.optString("pageNext");
					JSONArray jsonArray =jsonObj.getJSONArray("getListRsp");
					List<SearchResultBean> page = new ArrayList<SearchResultBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						SearchResultBean obj = new SearchResultBean();
						// Each optString default fills in a field the item lacks, so a sparse item
						// still becomes a full row.
						obj.setPrice(jsonArray.getJSONObject(i).optString("price", "未填写"));
						obj.setListTitle(jsonArray.getJSONObject(i).optString("listTitle", "未填写"));
						obj.setAddress(jsonArray.getJSONObject(i).optString("address","未填写"));
						obj.setDescription(jsonArray.getJSONObject(i).optString("description","未描述"));
						obj.setListId(jsonArray.getJSONObject(i).optString("ListId","13"));
						obj.setListDate(jsonArray.getJSONObject(i).optString("listDate","2012-08-16"));
						obj.setStatus(jsonArray.getJSONObject(i).optString("status","true"));
						obj.setImgUrl(jsonArray.getJSONObject(i).optString("imgurl",""));
						// The handler appends the rows to the adapter's own list. Callers clear it
						// first when they want a fresh result set.
						page.add(obj);
					}
					Message msg = new Message(); // 创建消息对象
					msg.what = 1;
					msg.obj = page;
					// The page list goes to the handler as msg.obj, and the handler's what 1
					// branch appends it.
					handler.sendMessage(msg);
					params.clear();
					result.clear();
				}catch (Exception e) {
					e.printStackTrace();
					// Any exception in the request or parsing posts what 3; the handler then
					// dismisses the dialog and shows a retry toast.
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}



	public void click(View v) {
		// Dispatches on the clicked view's id; unmatched ids do nothing.
		switch (v.getId()) {
		case R.id.pro_busOppDefOrder:
			// Each sort tab clears the rows, resets PAGE to 0 and reloads with its order, then
			// shows the list and hides the filter panel.
			pd.show();
			defaultList.clear();
			order = "default";
			PAGE = 0;
			getData();
			adapter.notifyDataSetChanged();
			OppDefOrder.setSelected(true);
			OppVIP.setSelected(false);
			btnScreenr.setSelected(false);
			listview.setVisibility(View.VISIBLE);
			llSearchKey.setVisibility(View.GONE);
			reflash.setVisibility(View.VISIBLE);
			pro.setVisibility(View.GONE);
			break;
		case R.id.pro_OppVIP:
			pd.show();
			defaultList.clear();
			order = "vip";
			PAGE = 0;
			getData();
			adapter.notifyDataSetChanged();
			OppDefOrder.setSelected(false);
			OppVIP.setSelected(true);
			btnScreenr.setSelected(false);
			listview.setVisibility(View.VISIBLE);
			llSearchKey.setVisibility(View.GONE);
			reflash.setVisibility(View.VISIBLE);
			pro.setVisibility(View.GONE);
			break;
		// This branch only swaps in the filter panel and makes no request; the search runs when
		// pro is clicked.
		case R.id.pro_screen:

			adapter.notifyDataSetChanged();
			OppDefOrder.setSelected(false);
			OppVIP.setSelected(false);
			btnScreenr.setSelected(true);
			listview.setVisibility(View.GONE);
			llSearchKey.setVisibility(View.VISIBLE);
			reflash.setVisibility(View.GONE);
			pro.setVisibility(View.VISIBLE);
			pro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The search uses order "factor" with the typed keyword; area, category,
					// price, user type and showing were already stored in fields by their own
					// controls.
					order = "factor";
					keyword = etSearchKey.getText().toString();
					PAGE = 0;
					defaultList.clear();
					adapter.notifyDataSetChanged();
					getData();
					OppDefOrder.setSelected(true);
					btnScreenr.setSelected(false);
					pro.setVisibility(View.GONE);
					reflash.setVisibility(View.VISIBLE);
					listview.setVisibility(View.VISIBLE);
					llSearchKey.setVisibility(View.GONE);
				}
			});

			break;
		case R.id.rl_area:
			// The area list loads in the background, so the picker opens only once areaNames
			// exists.
			if (areaNames != null && areaNames.length > 0) {
				new AlertDialog.Builder(this).setTitle("请选择区域")
						.setItems(areaNames, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								area.setText(areaNames[which]);
								// The chosen name is matched against areaList, and the last
								// matching entry sets simpleName; picking "不限" sets it to "".
								for(int i = 0; i < areaList.size(); i++){
									if(areaNames[which].equals(areaList.get(i).getAreaName())){
										simpleName = areaList.get(i).getSimpleName();
									}
								}
							}
						}).show();
			} else {
				Toast.makeText(this, "正在加载数据，请稍后", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rl_category:

			if (categories != null && categories.length > 0) {
				new AlertDialog.Builder(this).setTitle("请选择类别")
						.setItems(categories, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								category.setText(categories[which]);
								// Categories are matched by name the same way, and the last
								// duplicate sets classId.
								for(int i = 0; i < hangyeList.size(); i++){
									if(categories[which].equals(hangyeList.get(i).getClassName())){
										classId = hangyeList.get(i).getClassId();
									}
								}
							}
						}).show();
			} else {
				Toast.makeText(this, "正在加载数据，请稍后", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rl_price:
			// This only attaches a listener to rl_price. The price picker opens from the clicks
			// that follow.
			rl_price.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The chosen price is only written to price_1; getData reads that text when
					// the next request is built.
					final String[] prices = getResources().getStringArray(
							R.array.prices);
					new AlertDialog.Builder(BusProcureActivity.this)
							.setTitle("请选择价格")
							.setItems(prices,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									price_1.setText(prices[which]);
								}
							}).show();
				}
			});
			break;

		case R.id.btn_back:
			// Sends a broadcast with this action and does not close the activity here.
			Intent procure = new Intent();
			procure.setAction("com.jaltevex.businfo.info.supply");
			sendBroadcast(procure);
			break;
		case R.id.btn_refresh:
			// Refresh keeps the current order and filters, clears the rows and reloads from page
			// 0.
			pd.show();
			defaultList.clear();
			adapter.notifyDataSetChanged();
			PAGE = 0;
			getData();
			break;
		default:
			break;
		}
	}
}
