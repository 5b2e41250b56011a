/*
 * Shows paged search results for the keyword and classId taken from the launching Intent.
 * getSearchData fetches one page on a worker thread and posts the parsed beans to the main-thread
 * handler, which appends them to SearchResultList. The adapter displays that same list. The sort
 * buttons (order "default" or "vip") and the popup type buttons (classTag "0", "1" or "2") set
 * PAGE to 0, clear the list and fetch again. The footer button raises PAGE and fetches without
 * clearing, and the response's pageNext decides whether that button stays visible. init must run
 * before any fetch, because it creates pd, the list and the adapter.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.BusOppMoreDataAdapter;
import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {
	private Button btnType;
	private Button btnShops;
	private Button btnPro;
	private Button btnGoods;
	//搜索结果类型选择弹出窗口的显示标志，偶数时显示，奇数时隐藏
	private int popupShowFlag = 0;
	private Button btnResultType;
	private PopupWindow searchTypePopu;
	private LayoutInflater inflater;
	private RelativeLayout rl_head;
	private Button btnDefOrder;
	private Button btnVip;
	private Button btnGetMoreData;
	private ListView lv_searchResult;
	private BusOppMoreDataAdapter adapter;
	private View footerView;
	private List<SearchResultBean> SearchResultList;
	//接收搜索后返回的值
	private String searchKey;
	//搜索类型，直接用于对应客户端显示的TAB
	private String classId;
	//服务器分页标志
	private int PAGE = 0;
	/**
	 * Sent as the "size" parameter, so each request asks for 10 rows.
	 */
	private int SIZE = 10;
	/**
	 * Written by the worker thread from the response; only the exact string "true" keeps the
	 * more-data footer button visible.
	 */
	private String pageNext;
	/**
	 * Sent as the "order" parameter; the sort buttons switch it between "default" and "vip".
	 */
	private String order = "default";
	//产品classTag为0，商品classTag为1，商铺classTag为2
	private String classTag = "0";
	private ProgressDialog pd;
	
	/**
	 * Codes the worker thread uses to tell the handler whether a page arrived or the request
	 * failed.
	 */
	private static final int GETRESULTOK = 1;
	private static final int GETRESULTFAILURE = 2;
	
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * handleMessage runs there and may touch the list, adapter and views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case GETRESULTOK:
				pd.dismiss();
				//刷新ListView
				SearchResultList.addAll((List<SearchResultBean>) msg.obj);
				adapter.notifyDataSetChanged();
				// Any other value, including null, hides the footer button, so the user cannot ask
				// for a page past the last one.
				if(pageNext!=null && "true".equals(pageNext)){
					btnGetMoreData.setVisibility(View.VISIBLE);
				}else{
					btnGetMoreData.setVisibility(View.GONE);
				}
				break;
			case GETRESULTFAILURE:
				pd.dismiss();
				Toast.makeText(SearchResultActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_activity);
		
		// init comes first because getSearchData shows pd and the handler fills SearchResultList
		// and adapter, all of which init creates.
		init();
		getSearchData();
	}
	
	
	/**
	 * Fetches page PAGE (counting from 0, SIZE rows per page) for the current keyword, classId,
	 * classTag and order. It posts the rows with GETRESULTOK, whose handler case appends them to
	 * SearchResultList, which is never cleared here. Callers that start a new search reset PAGE
	 * and clear the list first.
	 */
	private void getSearchData() {
		// Shown on the UI thread before the worker starts; both handler cases dismiss it.
		pd.show();
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String,String> parmas = new HashMap<String,String>();
				Map<String,String> extraHeader = new HashMap<String,String>();
				try {
					// A null searchKey extra makes encode throw, which ends in GETRESULTFAILURE
					// instead of a request.
					parmas.put("keyword", URLEncoder.encode(searchKey,"utf-8"));
					parmas.put("classId", classId);
					parmas.put("classTag", classTag);
					parmas.put("order",order);
					// Page and size go out as decimal strings; after two "more" taps PAGE is 2 and
					// "2" is sent.
					parmas.put("page", ""+PAGE);
					parmas.put("size", ""+SIZE);
					parmas.put("userType","0");
					
					parmas.put("comGId", comGroupId);
					
					// The body is read from the "resultStr" entry and must be a JSON object whose
					// "response" holds a "getListRsp" array and a "pageNext" string, or a
					// JSONException leads to GETRESULTFAILURE.
					Map<String,String> resultMap = HttpFormUtil.sendData2Server(hostUrl,"getListSearch",parmas, null,0);
					JSONArray array = new JSONObject(resultMap.get("resultStr")).getJSONObject("response")
						.getJSONArray("getListRsp");
					// pageNext is assigned before the items are parsed, so it keeps the new value
					// even when a later item fails.
					pageNext = new JSONObject(resultMap.get("resultStr")).getJSONObject("response")
						.getString("pageNext");
					
					// Every item must have address, description, imgurl, ListId, listTitle and
					// price. If one is absent, getString throws, no row of the page is added and
					// GETRESULTFAILURE is sent instead. comUrl is copied only when the item has
					// it, so other beans keep whatever default the bean gives it.
					List<SearchResultBean> page = new ArrayList<SearchResultBean>();
					for(int i=0;i<array.length();i++){
						SearchResultBean bean = new SearchResultBean();
						JSONObject obj = array.getJSONObject(i);
						if(obj.has("comUrl")){
							bean.setAddress(obj.getString("address"));
							bean.setDescripiton(obj.getString("description"));
							bean.setImgUrl(obj.getString("imgurl"));
							bean.setListId(obj.getString("ListId"));
							bean.setListTitle(obj.getString("listTitle"));
							bean.setPrice(obj.getString("price"));
							bean.setComUrl(obj.getString("comUrl"));
						}else{
							bean.setAddress(obj.getString("address"));
							bean.setDescripiton(obj.getString("description"));
							bean.setImgUrl(obj.getString("imgurl"));
							bean.setListId(obj.getString("ListId"));
							bean.setListTitle(obj.getString("listTitle"));
							bean.setPrice(obj.getString("price"));
						}
						page.add(bean);
					}
					// The message is sent only after every item of the page parsed, so the list
					// never receives part of a page.
					Message msg = new Message();
					msg.what = GETRESULTOK;
					msg.obj = page;
					handler.sendMessage(msg);
					
					parmas.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GETRESULTFAILURE);
				}
			}
		}).start();
	}

	//点击事件
	public void click(View view){
		// Each sort case marks its own button, clears the other two selections and restarts the
		// search from page 0 in the new order.
		switch(view.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_busOppDefOrder:
			if(!btnDefOrder.isSelected()){
				btnDefOrder.setSelected(true);
			}
			if(btnVip.isSelected()){
				btnVip.setSelected(false);
			}
			if(btnResultType.isSelected()){
				btnResultType.setSelected(false);
			}
			
			//清空上次的列表显示
			PAGE = 0;
			order = "default";
			SearchResultList.clear();
			adapter.notifyDataSetChanged();
			// Because the list was just cleared, the page this fetch appends replaces the earlier
			// results.
			getSearchData();
			break;
		case R.id.btn_busOppVIP:
			if(!btnVip.isSelected()){
				btnVip.setSelected(true);
			}
			if(btnDefOrder.isSelected()){
				btnDefOrder.setSelected(false);
			}
			if(btnResultType.isSelected()){
				btnResultType.setSelected(false);
			}
			//清空上次的列表显示
			PAGE = 0;
			order="vip";
			SearchResultList.clear();
			adapter.notifyDataSetChanged();
			getSearchData();
			break;
		}
	}
	
	//初始化
	private void init() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在请求数据");
		
		Intent intent = getIntent();
		searchKey = intent.getStringExtra("searchKey");
		classId = intent.getStringExtra("classId");
		
		LinearLayout llSearchResultType = (LinearLayout)findViewById(R.id.ll_resultType);
		// The result-type selector row is shown only when classId is "1".
		if("1".equals(classId)){
			llSearchResultType.setVisibility(View.VISIBLE);
		}else{
			llSearchResultType.setVisibility(View.GONE);
		}
		
		inflater = getLayoutInflater();
		View contentView = inflater.inflate(R.layout.searchresult_ordertype_popup, null);
		// The popup is 300 by 220 pixels and holds the three result-type buttons.
		searchTypePopu = new PopupWindow(contentView,300,220);
		searchTypePopu.setAnimationStyle(R.style.PopupAnimation);
		searchTypePopu.setOutsideTouchable(true);
		btnGoods = (Button)contentView.findViewById(R.id.btn_goods);
		btnShops = (Button)contentView.findViewById(R.id.btn_shop);
		btnPro = (Button)contentView.findViewById(R.id.btn_pro);
		
		btnResultType = (Button)findViewById(R.id.btn_searchResultType);
		btnResultType.setOnClickListener(new PopuOnClickListener());
		rl_head = (RelativeLayout)findViewById(R.id.rl_head);
		// The footer is added to the ListView before setAdapter is called below.
		footerView = inflater.inflate(R.layout.footer_view, null);
		btnGetMoreData = (Button)footerView.findViewById(R.id.btn_moreData);
		btnDefOrder = (Button)findViewById(R.id.btn_busOppDefOrder);
		btnVip = (Button)findViewById(R.id.btn_busOppVIP);
		if(classId != null){
			// For classId "3" the head row and both sort buttons are hidden, so that search has no
			// ordering choice.
			if("3".equals(classId)){
				rl_head.setVisibility(View.GONE);
				btnDefOrder.setVisibility(View.GONE);
				btnVip.setVisibility(View.GONE);
			}
		}
		lv_searchResult = (ListView)findViewById(R.id.lv_SearchResult);
		lv_searchResult.addFooterView(footerView);
		
		//ListView的监听事件
		lv_searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				//如果有classId，且点击的是供求
				if(classId != null&&"1".equals(classId)){
					Intent intent = new Intent(SearchResultActivity.this,BusSupplyContentActivity.class);
					intent.putExtra("articleId",SearchResultList.get(arg2).getListId());
					intent.putExtra("title", SearchResultList.get(arg2).getListTitle());
					intent.putExtra("typeId", classTag);
					startActivity(intent);
				}
				//如果有classId,且点击的是黄页
				if(classId != null&&"2".equals(classId)){
					Intent intent = new Intent(SearchResultActivity.this,BusYellowContentActivity.class);
					intent.putExtra("articleId",SearchResultList.get(arg2).getListId());
					intent.putExtra("title", SearchResultList.get(arg2).getListTitle());
					startActivity(intent);
				}
				//如果有classId，且点击的是资讯页
				if(classId != null&&"3".equals(classId)){
					Intent intent = new Intent(SearchResultActivity.this,InfoCenterActivity.class); 
					intent.putExtra("articleId",SearchResultList.get(arg2).getListId());
					intent.putExtra("infoTitle", SearchResultList.get(arg2).getListTitle());
					intent.putExtra("typeId", "1");
					startActivity(intent);
				}
				
				// Shows the toast only when comUrl is present but blank after trimming, for
				// example "  ".
				if(SearchResultList.get(arg2).getComUrl()!=null&&""
						.equals(SearchResultList.get(arg2).getComUrl().trim())){
					Toast.makeText(SearchResultActivity.this, "没有下级数据了", Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		//刚进来的时候，让默认排序按钮被选中
		btnDefOrder.setSelected(true);
		
		// The adapter keeps this same list instance, and later code only clears or appends to it,
		// so notifyDataSetChanged shows each change.
		SearchResultList = new ArrayList<SearchResultBean>();
		adapter = new BusOppMoreDataAdapter(SearchResultActivity.this, SearchResultList, classId);
		lv_searchResult.setAdapter(adapter);
		
		btnGetMoreData.setOnClickListener(new View.OnClickListener() {

			//加载更多数据
			@Override
			public void onClick(View arg0) {
				// The list is not cleared, so the next page is appended below the rows already
				// shown.
				PAGE = PAGE + 1;
				getSearchData();
			}
		});
	}
	
	//拦截返回按键事件
	@Override
	public void onBackPressed() {

		// Back first closes an open type popup and leaves the activity only on a second press.
		if(searchTypePopu.isShowing()){
			searchTypePopu.dismiss();
		}else{
			finish();
		}
	}

	//搜索结果类型弹出窗口的监听器
	public class PopuOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			// Opening the type selector marks its button and clears both sort-button selections.
			if(!btnResultType.isSelected()){
				btnResultType.setSelected(true);
			}
			if(btnVip.isSelected()){
				btnVip.setSelected(false);
			}
			if(btnDefOrder.isSelected()){
				btnDefOrder.setSelected(false);
			}
			
			// Parity of popupShowFlag alternates the clicks: with 0 the popup opens, with 1 it
			// closes, with 2 it opens again. The flag grows on every click, so after the popup
			// closes another way, an odd flag makes the next click only bump the count.
			if(popupShowFlag%2 == 0){
				// A transparent background is set so that outside touches can dismiss the popup.
				ColorDrawable cd = new ColorDrawable(0);
				searchTypePopu.setBackgroundDrawable(cd);
				searchTypePopu.showAsDropDown(v);
				
				//为弹出窗口中的每个分类类型增加监听器，当选中某个类型时，列表刷新为该类型商机
				btnGoods.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The chosen type's label replaces the selector button's text.
						btnResultType.setText(btnGoods.getText());
						searchTypePopu.dismiss();
						PAGE = 0;
						classTag = "1";
						SearchResultList.clear();
						adapter.notifyDataSetChanged();
						getSearchData();
					}
				});
				
				btnShops.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						btnResultType.setText(btnShops.getText());
						searchTypePopu.dismiss();
						PAGE = 0;
						classTag = "2";
						SearchResultList.clear();
						adapter.notifyDataSetChanged();
						getSearchData();
					}
				});
				
				btnPro.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnResultType.setText(btnPro.getText());
						searchTypePopu.dismiss();
						PAGE = 0;
						classTag = "0";
						SearchResultList.clear();
						adapter.notifyDataSetChanged();
						getSearchData();
					}
				});
				
			}else if((popupShowFlag%2 != 0) && searchTypePopu.isShowing()){
				searchTypePopu.dismiss();
			}
			popupShowFlag++;
		}
	}
	
	
}
