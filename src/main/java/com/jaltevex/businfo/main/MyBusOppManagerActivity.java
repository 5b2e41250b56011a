/*
 * Shows the signed-in user's business opportunity listings, loaded page by page from the server,
 * and lets the user open a listing, delete one, or delete every loaded row. getData and delMyBus
 * each run one server call on a worker thread and post either the parsed result or a failure code
 * to handler, which updates dataList, the footer button and the adapter on the main thread.
 * typeId, keyword, order and page are shared fields: the search button and the three popup buttons
 * reset them and clear the list before fetching page 0 again, while the footer button only
 * increments page. pageNext, status and error are written by worker threads and read by the
 * handler once their message arrives.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.MyBusOppAdapter;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBusOppManagerActivity extends BaseActivity {

	private Button btn;
	private AutoCompleteTextView et_search;
	private ImageView iv_xiala;
	private Button btnGongying;
	private Button btnQiugou;
	private Button btnAllInfo;
	private PopupWindow searchTypePopu;
	private SharedPreferences sp;
	private String userId;
	private TextView tv_gongying;
	private ProgressDialog pd;
	private LinearLayout ll_search;
	private LayoutInflater inflater;
	/**
	 * Backs the adapter; each row map holds the keys title, content, time and ListId, and row
	 * positions index this list directly.
	 */
	private List<Map<String, String>> dataList;
	private List<Map<String,String>> moreList;
	private Map<String, String>  itemClass;
	private MyBusOppAdapter adapter;
	private ListView lv_busopp;  
	private Map<String,String> result;
	private String classId = "1";
	/**
	 * Zero-based page number sent with every fetch; set back to 0 on a new search or type and
	 * incremented by the footer button.
	 */
	private int page  = 0;
	private int SIZE = 10;
	private String pageNext;//是否有更多数据
	private String error;
	/**
	 * Set from the delete response; only the value "success" makes the handler remove rows.
	 */
	private String status;
	/**
	 * Message codes for handler: 1 and 3 come from getData, 2 and 4 from delMyBus.
	 */
	private static final int GETBUSINESS = 1;
	private static final int DELMYBUSOK = 2;
	private static final int GETBUSINESSFAIL = 3;
	private static final int DELMYBUSFAIL = 4;
	/**
	 * Parity decides the popup toggle: an even count shows the popup on the next click, an odd
	 * count dismisses it.
	 */
	private int popupShowFlag =0; 
	private String typeId = "1";//0全部、1我的供应、2我的求购
	private String keyword = "";
	/**
	 * Either "default", restored by the type buttons, or "factor", set by a keyword search.
	 */
	private String order = "default";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.busopp_manager_activity);
		init();
		// Initial load is page 0 of type "1".
		this.getData(typeId, page);
	}
	
	private void init(){
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Stays null when no userId was stored, and is then sent to the server as is.
		userId = sp.getString("userId", null);
		pd = new ProgressDialog(this);
		inflater = this.getLayoutInflater();
		dataList = new ArrayList<Map<String,String>>();
		lv_busopp = (ListView) findViewById(R.id.lv_busopp);
		et_search = (AutoCompleteTextView) findViewById(R.id.et_search);
		btn = new Button(this);
		btn.setText("更多");
		btn.setFocusable(true);
		btn.setBackgroundResource(R.drawable.bg_btn_more);
		// The footer is added before setAdapter, which older Android versions require.
		lv_busopp.addFooterView(btn);
		adapter = new MyBusOppAdapter(this,dataList);
		lv_busopp.setAdapter(adapter);
		tv_gongying = (TextView) findViewById(R.id.tv_gongying);
		iv_xiala = (ImageView) findViewById(R.id.iv_xialaBusopp);		
		ll_search =(LinearLayout) findViewById(R.id.ll_search);
		// The search bar stays hidden until btn_search_guanjianci is clicked.
		ll_search.setVisibility(View.GONE);
		iv_xiala.setOnClickListener(new PopuOnClickListener());
		tv_gongying.setOnClickListener(new PopuOnClickListener());
		
		//初始化下拉框中的数据
		this.initSearchTypePopu();
		//点击条目，进入商机详细页面：
		lv_busopp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MyBusOppManagerActivity.this,
						BusSupplyContentActivity.class);
				Bundle bundle = new Bundle();
				// The footer comes after the data rows, so a row's position is also its index in
				// dataList.
				bundle.putString("articleId", dataList.get(arg2).get("ListId"));
				bundle.putString("title", dataList.get(arg2).get("title"));
				bundle.putString("typeId", typeId);
				intent.putExtras(bundle);
				// Brings an already running detail screen to the front instead of stacking another
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		//长按删除条目
		lv_busopp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				AlertDialog.Builder bd = new AlertDialog.Builder(
						MyBusOppManagerActivity.this)
						.setTitle("温馨提示")
						.setMessage("您确定删除这条商机信息吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A one-element array lets a single delete share delMyBus
										// with delete-all; position tells the handler which row to
										// drop.
										String[] articleId = { dataList.get(
												position).get("ListId") };
										delMyBus(articleId, userId, position);
									}// end method onClick
								}).setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.cancel();
											}// end method onClick
										});
				bd.create().show();
				
				return true;//拦截事件，松手时不再触发点击事件
			}// end method onItemLongClick
		});//end setOnItemLongClickListener
	}//end init()
	
	
	private void initSearchTypePopu(){		
		View contentView = this.inflater.inflate(R.layout.bus_opp_manager_popup, null);
		// Fixed size of 270 by 220 pixels; the buttons' listeners are attached only when
		// PopuOnClickListener shows the popup.
		searchTypePopu = new PopupWindow(contentView, 270, 220);
		searchTypePopu.setAnimationStyle(R.style.PopupAnimation);
		searchTypePopu.setOutsideTouchable(true);
		
		btnGongying = (Button) contentView.findViewById(R.id.btn_gongying);
		btnQiugou = (Button) contentView.findViewById(R.id.btn_qiugou);
		btnAllInfo = (Button) contentView.findViewById(R.id.btn_AllInfo);		
	}//end initSearchTypePopu()
	
/**
 *  获取商机信息列表数据
 * @param typeId
 * @param page
 */
	private void getData(final String typeId,final int page) {
		// Each handler case dismisses this dialog, so every path through the worker must post
		// exactly one message.
		pd.setMessage("正在获取数据");
		pd.show();
		// The request runs off the main thread, because Android does not allow network calls
		// there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("typeId", typeId);
					params.put("order", order);
					params.put("userId", userId);
					params.put("userType", "0");
					// Sent as decimal strings, so page 2 becomes "2" and each page asks for 10
					// rows.
					params.put("page", page + "");
					params.put("size", SIZE + "");
					// UTF-8 URL encoding, so a space in the keyword is sent as "+".
					params.put("keyword", URLEncoder.encode(keyword,"utf-8"));
					params.put("simpleName", "");
					params.put("classId", "");
					params.put("price", "");
					params.put("showing", "");
					params.put("comGId", comGroupId);					
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "getBusinessList", params, null, 0);
					// The reply must look like {"response":{"getListRsp":[...],"pageNext":...}};
					// any missing key throws, and the catch posts GETBUSINESSFAIL.
					JSONObject response = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
					JSONArray jsonArray = response.getJSONArray("getListRsp");
					List<Map<String, String>> pageList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// optJSONObject returns null for a non-object entry, and the get calls
						// below then throw, which fails the whole page.
						JSONObject item = jsonArray.optJSONObject(i);
						itemClass = new HashMap<String, String>();
						itemClass.put("title", item.get("listTitle").toString());
						itemClass.put("content", item.get("description").toString());
						itemClass.put("time", item.get("listDate").toString());
						itemClass.put("ListId", item.get("ListId").toString());
						pageList.add(itemClass);
					}//end for
					// Read after the rows are parsed. getString throws if the key is absent, so
					// the handler gets GETBUSINESSFAIL instead and no row is added.
					pageNext = response.getString("pageNext");
					Message msg = new Message();
					msg.what = GETBUSINESS;
					// Rows go to the handler instead of into dataList, so the list is only changed
					// on the main thread.
					msg.obj = pageList;
					handler.sendMessage(msg);
					params.clear();
					resultMap.clear();				
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GETBUSINESSFAIL);
				}
			}// end run()
		}).start();
	}//end getData
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case GETBUSINESS:
			    pd.dismiss();
				// Only the exact string "true" keeps the footer button visible.
				if (pageNext != null && "true".equals(pageNext)) {
					btn.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.GONE);
				}
				// The listener is attached again for each page; it reads page and typeId only when
				// clicked.
				contBtnMoreData();
				// Pages are appended, so every caller that restarts at page 0 clears dataList
				// first.
				dataList.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case DELMYBUSOK:
				pd.dismiss();
				if(status!=null && "success".equals(status)){
					Toast.makeText(MyBusOppManagerActivity.this, "删除商机成功", Toast.LENGTH_LONG).show();
					// msg.arg1 is the deleted row's position, or -1 when every row was deleted.
					if(msg.arg1==-1){
						dataList.clear();
					}else{
						// remove(int) drops the row at that index; for example, deleting position
						// 3 shifts the former row 4 to index 3.
						dataList.remove(msg.arg1);
					}
					adapter.notifyDataSetChanged();
				}else{
					// Shows the server's error text when status is not "success".
					Toast.makeText(MyBusOppManagerActivity.this, error, Toast.LENGTH_LONG).show();
				}
				break;
			case GETBUSINESSFAIL:
				pd.dismiss();
				Toast.makeText(MyBusOppManagerActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			case DELMYBUSFAIL:
				pd.dismiss();
				Toast.makeText(MyBusOppManagerActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}//end switch(msg.what)
		}//end handleMessage(Message msg)
	};//end Handler
	
	public void click(View v){
		int id = v.getId();
		switch(id){
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_pub:
			Intent intent = new Intent(this,BusOppPubActivity.class);
			this.startActivity(intent);
			break;
		case R.id.btn_delete:
			// dataList is created in init, so in practice only the size check decides.
			if(dataList!=null && dataList.size()>0){
				delAllMyBus();
			}else{
				Toast.makeText(this, "商机已清空，没有可删除的记录", Toast.LENGTH_SHORT).show();
			}			
			break;
			
		case R.id.btn_search_guanjianci:			
			ll_search.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_search:
			//按关键词查询商机，重置页码和排序
			ll_search.setVisibility(View.GONE);
			keyword = et_search.getText().toString();
			if(keyword!=null && !"".equals(keyword.trim())){
				page = 0;
				order = "factor";
				dataList.clear();
				adapter.notifyDataSetChanged();
				this.getData(typeId,page);
			}else{
				// The bar is reopened so the user can type again after a blank or whitespace-only
				// keyword.
				ll_search.setVisibility(View.VISIBLE);
				Toast.makeText(this, "关键字不能为空，请重新输入", Toast.LENGTH_LONG).show();
			}
			break;
		}//end switch
	}//end method click
	
	/**
	 * 添加更多数据
	 */
	private void contBtnMoreData(){
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Incremented before the fetch, so after page 0 has loaded the first click asks
				// for page 1.
				page++;
				getData(typeId, page);
			}
		});//end setOnClickListener
	}
	
	/**
	 * 删除本页商机信息
	 */
	private void delAllMyBus(){
		AlertDialog.Builder bd= new AlertDialog.Builder(MyBusOppManagerActivity.this).setTitle("温馨提示").setMessage("您确定删除本页商机吗？请谨慎操作！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Collects the ListId of every row in dataList, which includes all pages
						// loaded so far.
						List<String> articleIdList = new ArrayList<String>();
						for(int i=0;i<dataList.size();i++){
							articleIdList.add(dataList.get(i).get("ListId"));
						}
						
					String[] articleId = {};						
					// toArray allocates a new array of the right size, because the array passed in
					// has length zero.
					articleId = articleIdList.toArray(articleId);
					// Position -1 makes the handler clear the whole list on success.
					delMyBus(articleId,userId,-1);				
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		bd.create().show();
	}
	
	/**
	 *删除商机信息操作	 
	 */
	private void delMyBus(final String[] artileId,final String userId,final int position){
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				StringBuffer articleIdStr = new StringBuffer();
				for(int i=0;i<artileId.length;i++){//"1,2,3,4,5,6"数组转换成逗号间隔字符串
					// The last id gets no trailing comma, so {"7","9"} becomes "7,9"; an empty
					// array gives "".
					if(i!=artileId.length-1){
						articleIdStr=articleIdStr.append(artileId[i]+",");
					}else{
						articleIdStr=articleIdStr.append(artileId[i]);
					}				
				}

				params.put("articleId", articleIdStr.toString());
				params.put("userId", userId);
				params.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "doBusinessHandle",
									params, null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					JSONObject response = obj.getJSONObject("response");					
					// Both keys must be present. A missing one throws, and the handler gets
					// DELMYBUSFAIL instead.
					error = response.getString("error");
					status = response.getString("status");
					// On success the handler removes the row at position, or every row for -1.
					Message msg = new Message();
					msg.what = DELMYBUSOK;
					msg.arg1 = position;
					handler.sendMessage(msg);
					params.clear();
					resultMap.clear();
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(DELMYBUSFAIL);
				}
			}//end run()
		}).start();
	}//end method delMyBus
	
	@Override
	public void onBackPressed() {
		// Finishes only when neither the popup nor the search bar is showing; otherwise the key
		// closes whichever is open.
		if(!searchTypePopu.isShowing() && ll_search.getVisibility()!= View.VISIBLE){
			this.finish();
		}
		if(searchTypePopu.isShowing()){
			searchTypePopu.dismiss();
		}
		if(ll_search.getVisibility() == View.VISIBLE){
			ll_search.setVisibility(View.GONE);
		}		
	}
	
	public class PopuOnClickListener  implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// An even count shows the popup and wires its three buttons; an odd count dismisses it
			// if it is still showing.
			if(popupShowFlag%2 == 0){
				// 0x000000 has zero alpha, so the background is fully transparent.
				ColorDrawable cd = new ColorDrawable(0x000000);
				searchTypePopu.setBackgroundDrawable(cd);
				 
				searchTypePopu.showAsDropDown(v);
				
				// Each type button sets typeId, clears keyword and the list, restores the default
				// order and page 0, then fetches again.
				btnGongying.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View arg0) {
						tv_gongying.setText(btnGongying.getText());
						searchTypePopu.dismiss();	
						typeId = "1";
						keyword = "";
						order = "default";
						page = 0;
						dataList.clear();
						adapter.notifyDataSetChanged();
						getData(typeId,page);
					}
				});
				
				btnQiugou.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_gongying.setText(btnQiugou.getText());
						searchTypePopu.dismiss();
						typeId = "2";
						keyword = "";
						order = "default";
						page = 0;
						dataList.clear();
						adapter.notifyDataSetChanged();
						getData(typeId,page);
					}
				});
				
				btnAllInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_gongying.setText(btnAllInfo.getText());
						searchTypePopu.dismiss();
						// "0" requests all listings, matching the typeId field's codes.
						typeId = "0";
						keyword = "";
						order = "default";
						page = 0;
						dataList.clear();
						adapter.notifyDataSetChanged();
						getData(typeId,page);
					}
				});
				
			}else{
				if(popupShowFlag%2 != 0 && searchTypePopu.isShowing()){
					searchTypePopu.dismiss();
				}				
			}
			popupShowFlag++;
		}		
	}//end PopuOnClickListener
}//end class
