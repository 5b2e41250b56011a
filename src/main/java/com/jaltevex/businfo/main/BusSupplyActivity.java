/*
 * Lists supply-type business entries page by page from the server and lets the user narrow them by
 * area, category, price, member type, image setting and keyword. Each network call runs on its own
 * background thread through HttpFormUtil.sendData2Server. getData posts the parsed page to the
 * handler, which appends it to defaultList, the list the adapter displays, and shows the "更多"
 * footer only while the server reports pageNext as "true". getSort and getAreaList fill the
 * category and area option arrays once at creation, and the dialogs in click read them back to set
 * classId and simpleName. Every filter is a field that the next getData call reads, so a change
 * only shows after a reload resets PAGE and clears the list.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.DefaultInfoAdapter;
import com.jaltevex.businfo.domain.BusAreaBean;
import com.jaltevex.businfo.domain.BusHangYeBean;
import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.widget.DownRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusSupplyActivity extends BaseActivity {

	private TextView  area,  category,  price_1;
	private TextView mianTitle;
	private String simpleName,simpleAreaName,pageNext;
	private RelativeLayout  rl_area,  rl_category,  rl_price;
	/**
	 * Static, so every instance of this activity shares one page counter. onCreate and each reload
	 * reset it to 0, and the footer button adds 1 before fetching.
	 */
	private static int PAGE = 0;
	/**
	 * Sent as "size". Only the VIP branch of click reassigns it, and it sets the same 10.
	 */
	private static int SIZE = 10;
	private Button btn;
	private String[] areaNames,categories;
	private List<BusAreaBean> areaList;
	private List<BusHangYeBean> hangyeList;
	private String areas;
	private Map<String, String> itemClass;
	private LayoutInflater inflater;
	private ProgressDialog pd;
	private DownRefreshListView listview;
	//商机
	private String typeId = "1";//供应信息
	private String order = "default";
	private String keyword;
	private EditText etSearchKey;
	private RadioGroup rgUserType,rgShowing;
	private RadioButton rbFreeVip,rbVipCheck,rbBuxian,rbzhikanyoutu;
	private TextView btnDefOrder,btnScreenr;
	private LinearLayout llSearchKey;
	private Button reflash,sup;
	/**
	 * Sent as userType. The first radio group sets "0" or "1", and "0" holds until that group
	 * changes.
	 */
	private String userType="0";
	/**
	 * Empty until a category is picked. Picking the "不限" entry also maps back to empty.
	 */
	private String classId="";
	private String price="";
	/**
	 * Stays empty until the second radio group changes, then becomes "true" or "false".
	 */
	private String showing="";
	private String userName="";
	private TextView btnVip;
	private DefaultInfoAdapter adapter;
	private List<SearchResultBean> defaultList;
	/**
	 * Only assigned in getData, which turns null into "0" before it is sent.
	 */
	private String userId;
	List<Map<String, String>> dataList;
	/**
	 * Runs on the main thread. Code 1 fires after getData has fetched a page, so the page is
	 * appended and the footer and adapter refresh here; code 3 reports a failed load. Any other
	 * code, including the 2 sent by getSort, matches no case and does nothing.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				if(pageNext!=null&&"true".equals(pageNext)){
					btn.setVisibility(View.VISIBLE);
				}else{
					btn.setVisibility(View.GONE);
				}
				// Re-installs the footer listener on every page. Setting it again replaces the
				// previous one, so one tap still loads one page.
				contBtnMoreData();
				// msg.obj is the page list built by getData. Appending rather than replacing lets
				// later pages accumulate below earlier ones.
				defaultList.addAll((List<SearchResultBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				pd.dismiss();
				Toast.makeText(BusSupplyActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset because PAGE is static and may still hold the page reached by an earlier instance.
		PAGE=0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_item);
		// init must run before the fetches: getData shows pd and reads price_1, and the handler
		// uses btn and adapter, all created there.
		init();
		mianTitle.setText(appTitle);
		//最新
		getData();
		//分类信息
		getSort();
		//区域
		getAreaList();
	}



	/**
	 * Fetches categories with action "getClassList" and builds categories so that its indices
	 * match hangyeList, with "不限" and an empty classId at index 0. On any exception, including a
	 * missing "response" or "getClassRsp" key, the stack trace is printed and categories stays
	 * null, so the category dialog keeps showing the loading toast.
	 */
	private void getSort() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				params.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "getClassList", params, null, 0);
					String resultStr = resultMap.get("resultStr");
					JSONObject obj = new JSONObject(resultStr);
					JSONArray jsonArray = obj.getJSONObject("response").getJSONArray("getClassRsp");
					BusHangYeBean bean = new BusHangYeBean();
					bean.setClassId("");
					bean.setClassName("不限");
					hangyeList.add(bean);
					int i;
					for(i=0;i<jsonArray.length();i++){
						bean = new BusHangYeBean();
						JSONObject item = jsonArray.optJSONObject(i);
						bean.setClassId(item.getString("classId"));
						bean.setClassName(item.getString("className"));
						hangyeList.add(bean);
					}
					// Built only after every entry is added, so a parse error halfway leaves
					// categories null even though hangyeList already holds some entries.
					categories = new String[hangyeList.size()];
					for(i=0;i<hangyeList.size();i++){
						bean = hangyeList.get(i);
						categories[i]=bean.getClassName();
					}
					Message msg = new Message();
					msg.what=2;
					handler.sendMessage(msg);
					params.clear();
					params = null;
					resultMap.clear();
					resultMap = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}



	/**
	 * Follows the same pattern as getSort with action "getAreaList", filling areaList and
	 * areaNames. It sends no message, so nothing on screen changes when it completes.
	 */
	private void getAreaList() {
		new Thread(new Runnable()  {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				params.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "getAreaList", params, null, 0);
					String resultStr = resultMap.get("resultStr");
					JSONObject obj = new JSONObject(resultStr);
					JSONArray jsonArray = obj.getJSONObject("response").getJSONArray("getAreaRsp");
					// Index 0 is always "不限" with an empty simpleName. areaNames stays null until
					// this thread finishes, so the area dialog shows the loading toast until then.
					BusAreaBean bean = new BusAreaBean();
					bean.setAreaName("不限");
					bean.setSimpleName("");
					areaList.add(bean);
					int i;
					for(i=0;i<jsonArray.length();i++){
						bean = new BusAreaBean();
						JSONObject item = jsonArray.optJSONObject(i);
						bean.setAreaId(item.getString("areaId"));
						bean.setAreaName(item.getString("areaName"));
						bean.setSimpleName(item.getString("simpleName"));
						areaList.add(bean);
					}
					areaNames = new String[areaList.size()];
					for(i=0;i<areaList.size();i++){
						bean = areaList.get(i);
						areaNames[i]=bean.getAreaName();
					}
					params.clear();
					params = null;
					resultMap.clear();
					resultMap = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	//初始化组件并添加脚布
	private void init() {
		mianTitle = (TextView) this.findViewById(R.id.mianTitle);
		areaList = new ArrayList<BusAreaBean>();
		hangyeList = new ArrayList<BusHangYeBean>();

		//搜索
		etSearchKey = (EditText) findViewById(R.id.et_bt);
		rgUserType = (RadioGroup) findViewById(R.id.rg_userType);
		rbFreeVip = (RadioButton) findViewById(R.id.rb_freeVip);
		rbVipCheck = (RadioButton) findViewById(R.id.rb_vipCheck);
		rgUserType.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rbFreeVip.isChecked()){
					userType = "0";
				}else if(rbVipCheck.isChecked()){
					userType = "1";
				}
			}
		});
		rgShowing = (RadioGroup) findViewById(R.id.rg_showing);
		rbBuxian = (RadioButton) findViewById(R.id.rb_buxian);
		rbzhikanyoutu = (RadioButton) findViewById(R.id.rb_zhikanyoutu);
		rgShowing.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rbBuxian.isChecked()){
					showing = "true";
				}else if(rbzhikanyoutu.isChecked()){
					showing = "false";
				}
			}
		});
		area=(TextView) findViewById(R.id.et_area);
		rl_area=(RelativeLayout) findViewById(R.id.rl_area);

		category=(TextView) findViewById(R.id.et_category1);
		rl_category=(RelativeLayout) findViewById(R.id.rl_category);
		price_1=(TextView) findViewById(R.id.et_price1);
		rl_price=(RelativeLayout) findViewById(R.id.rl_price);
		inflater=getLayoutInflater();
		llSearchKey = (LinearLayout) findViewById(R.id.ll_searchKey);
		// The footer button is created in code and added as the list footer. It stays visible
		// until the first page arrives, when the handler shows or hides it by pageNext.
		btn = new Button(this);
		btn.setText("更多");
		btn.setFocusable(true);
		btn.setBackgroundResource(R.drawable.bg_btn_more);
		btnDefOrder = (TextView) findViewById(R.id.btn_busOppDefOrder);
		btnScreenr = (TextView) findViewById(R.id.bt_screen);
		btnVip = (TextView) findViewById(R.id.btn_busOppVIP);
		//默认选中默认排序
		btnDefOrder.setSelected(true);
		// getData shows pd, and only the handler's message 1 or 3 dismisses it.
		pd=new ProgressDialog(this);
		pd.setMessage("正在加载数据");
		reflash = (Button) findViewById(R.id.bus_refresh);
		sup = (Button) findViewById(R.id.btn_sup);
		listview = (DownRefreshListView) findViewById(R.id.bus_list);
		listview.addFooterView(btn);
		defaultList = new ArrayList<SearchResultBean>();
		adapter = new DefaultInfoAdapter(BusSupplyActivity.this, defaultList);
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new DownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//从第一页重新加载
				PAGE=0;
				defaultList.clear();
				adapter.notifyDataSetChanged();
				getData();
				// Runs right after getData starts its thread, so the pull-to-refresh header closes
				// before the new page arrives while pd covers the wait.
				listview.onRefreshComplete();
			}
		});
	}

	private void contBtnMoreData() {
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: after the first page (PAGE 0), a tap requests page 1, and the handler
				// appends its rows below the first ten.
				PAGE=PAGE+1;
				getData();
			}
		});
	}

	//数据访问
	private void getData() {
		// Runs on the main thread, and the dialog is shown before the worker starts so it covers
		// the whole request.
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				// Null filters are replaced before sending so each parameter is present.
				// simpleName and keyword stay null until an area is chosen or a search runs.
				if(userName == null)
				    userName = "";
				if(simpleName == null)
                    simpleName = "";
				if(keyword == null)
				    keyword = "";
				if(userId == null)
					userId = "0";
				params.put("simpleName", simpleName);
				params.put("userName",userName);
				params.put("classId", classId);
				params.put("typeId", typeId);
				params.put("order", order);
				params.put("userId", userId);
				params.put("page", PAGE+"");
				params.put("size", SIZE+"");
				params.put("keyword", keyword);
				params.put("userType", userType);
				params.put("showing", showing);
				params.put("comGId", comGroupId);
				try{
					// The price is read from the text shown in price_1, not from a field, and
					// URL-encoded as UTF-8 before it goes into params. An empty price stays empty.
					price = price_1.getText().toString();
					price = java.net.URLEncoder.encode(price,"utf-8");
					params.put("price", price);
					Map<String, String> result = HttpFormUtil.sendData2Server(hostUrl, "getBusinessList", params, null, 0);
					String resultStr = result.get("resultStr");
					JSONObject obj = new JSONObject(resultStr);
					JSONObject response = obj.getJSONObject("response");
					// optString gives an empty string when pageNext is absent, which the handler
					// treats like anything other than "true" and hides the footer.
					pageNext = response.optString("pageNext");
					JSONArray jsonArray = response.getJSONArray("getListRsp");
					List<SearchResultBean> page = new ArrayList<SearchResultBean>();
					// An element that is not an object throws, which lands in the catch and sends
					// message 3 instead of a partial page. Missing keys take the fallback values
					// given here.
					for(int i=0;i<jsonArray.length();i++){
						SearchResultBean bean = new SearchResultBean();
						bean.setPrice(jsonArray.getJSONObject(i).optString("price","未填写"));
						bean.setListTitle(jsonArray.getJSONObject(i).optString("listTitle","未填写"));
						bean.setAddress(jsonArray.getJSONObject(i).optString("address","未填写"));
						bean.setDescription(jsonArray.getJSONObject(i).optString("description","未描述"));
						bean.setListId(jsonArray.getJSONObject(i).optString("ListId","13"));
						bean.setListDate(jsonArray.getJSONObject(i).optString("listDate","2012-08-16"));
						bean.setStatus(jsonArray.getJSONObject(i).optString("status","true"));
						bean.setImgUrl(jsonArray.getJSONObject(i).optString("imgurl",""));
						// Collected here; the handler appends them to the list the adapter holds
						// and redraws it when message 1 is handled on the main thread.
						page.add(bean);
					}
					Message msg= new Message();
					msg.what=1;
					msg.obj = page;
					handler.sendMessage(msg);
					//释放资源
					params.clear();
					params = null;
					result.clear();
					result = null;
				}catch (Exception e) {
					e.printStackTrace();
					// Message 3 lets the main thread dismiss pd and show the error toast.
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	//点击事件路由
	public void click(View v) {
		// Dispatches on the tapped view's id. The reload branches clear defaultList and set PAGE
		// to 0 before getData, so the fetched page replaces the old rows instead of following
		// them.
		int id = v.getId();
		switch (id) {
		case R.id.bus_home:
			Intent home = new Intent(BusSupplyActivity.this, MainActivity.class);
			//已存在则移到前台
			home.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(home);
			break;
		case R.id.bus_refresh:
			// Marks default sorting as selected but keeps the current order value and filters, so
			// the reload repeats the last query from page 0.
			btnDefOrder.setSelected(true);
			btnVip.setSelected(false);
			btnScreenr.setSelected(false);
			defaultList.clear();
			PAGE=0;
			getData();
			// Redraws the now empty list at once. The new rows appear only when message 1 is
			// handled.
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_busOppDefOrder://默认排序
			defaultList.clear();
			order = "default";
			PAGE=0;
			getData();
			adapter.notifyDataSetChanged();
			btnDefOrder.setSelected(true);
			btnVip.setSelected(false);
			btnScreenr.setSelected(false);
			listview.setVisibility(View.VISIBLE);
			llSearchKey.setVisibility(View.GONE);
			reflash.setVisibility(View.VISIBLE);
			sup.setVisibility(View.GONE);
			break;
		case R.id.btn_busOppVIP://vip优选
			defaultList.clear();
			order = "vip";
			PAGE=0;
			SIZE=10;
			getData();
			adapter.notifyDataSetChanged();
			btnDefOrder.setSelected(false);
			btnVip.setSelected(true);
			btnScreenr.setSelected(false);
			listview.setVisibility(View.VISIBLE);
			llSearchKey.setVisibility(View.GONE);
			reflash.setVisibility(View.VISIBLE);
			sup.setVisibility(View.GONE);
			break;
		case R.id.bt_screen:
			btnDefOrder.setSelected(false);
			btnVip.setSelected(false);
			btnScreenr.setSelected(true);
			listview.setVisibility(View.GONE);
			llSearchKey.setVisibility(View.VISIBLE);
			reflash.setVisibility(View.GONE);
			sup.setVisibility(View.VISIBLE);
			// The search button gets its listener only when the filter panel is opened, so it does
			// nothing before the first tap on bt_screen.
			sup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					defaultList.clear();
					adapter.notifyDataSetChanged();
					// Runs the search with order "factor" and the typed keyword, plus whatever
					// area, category, price, userType and showing were set, then swaps back to the
					// list view.
					order = "factor";
					keyword = etSearchKey.getText().toString();
					PAGE=0;
					getData();
					btnDefOrder.setSelected(true);
					btnScreenr.setSelected(false);
					sup.setVisibility(View.GONE);
					reflash.setVisibility(View.VISIBLE);
					listview.setVisibility(View.VISIBLE);
					llSearchKey.setVisibility(View.GONE);
				}
			});
			break;
		case R.id.rl_area:
			// Non-null and non-empty only once getAreaList has finished.
			if(areaNames != null&&areaNames.length > 0){
				new AlertDialog.Builder(this).setTitle("请选择区域")
				.setItems(areaNames,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						area.setText(areaNames[which]);
						// Looks the chosen name up by its text. With no break, the last matching
						// area's simpleName wins when two areas share a name. Picking "不限" at
						// index 0 sets simpleName to "".
						for(int i=0;i<areaList.size();i++){
							if(areaNames[which].equals(areaList.get(i).getAreaName()))
								simpleName = areaList.get(i).getSimpleName();
						}	
					}
				}).show();
			}else{
				Toast.makeText(this, "正在加载数据，请稍后", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rl_category:
			if(categories != null&&categories.length > 0){
				new AlertDialog.Builder(this).setTitle("请选择类别")
				.setItems(categories,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						category.setText(categories[which]);
						// Uses the same lookup for categories. The match sets classId, and "不限"
						// sets it to "".
						for(int i=0;i<hangyeList.size();i++){
							if(categories[which].equals(hangyeList.get(i).getClassName()))
								classId = hangyeList.get(i).getClassId();
						}	

					}
				}).show();
			}else{
				Toast.makeText(this, "正在加载数据，请稍后", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rl_price:
			// The price dialog is opened by this listener on rl_price, not directly by the tap
			// that reaches this case.
			rl_price.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Option texts come from the prices string array. The choice is only displayed
					// in price_1, and getData reads it from there at the next load.
					final String[] prices=getResources().getStringArray(R.array.prices);
					new AlertDialog.Builder(BusSupplyActivity.this).setTitle("请选择价格")
					.setItems(prices,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							price_1.setText(prices[which]);

						}
					}).show();
				}
			});
			break;
		default:
			break;
		}
	}
}
