/*
 * Lists topics from the server page by page, lets the user switch between two topic categories or
 * search by keyword, and deletes one or all loaded topics. Requests run on worker threads that
 * post results to handler; topicList is changed only on the main thread, while pageNext, status
 * and error are written by the workers just before they post, so the handler reads the values of
 * the request that sent the message. The query state typeId, type, keyword and PAGE is shared:
 * every path that changes the category or keyword resets PAGE to 0 and empties the list before
 * calling getData, and the footer button advances PAGE to append the next page.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.jaltevex.businfo.adapter.TopicManagerAdapter;
import com.jaltevex.businfo.domain.InfoTopicBean;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicManagerActivity extends BaseActivity {

	private AutoCompleteTextView et_search;
	private Button btn, btnhuati, btnshangshe;
	private LinearLayout ll_search;
	private ListView lv_topic;
	private LayoutInflater inflater;
	private TextView tv_huati;
	private ImageView iv_xiala;
	private PopupWindow searchTypePopu;
	private ProgressDialog pd;
	/**
	 * Backing list for adapter; the same instance is kept for the activity's lifetime so the
	 * adapter sees appends and removals after notifyDataSetChanged.
	 */
	private List<InfoTopicBean> topicList;
	private TopicManagerAdapter adapter;

	private SharedPreferences sp;
	/**
	 * pageNext, error and status hold the last server reply and are set on worker threads.
	 */
	private String userId, pageNext, error, status;
	/**
	 * Counts clicks on the category views; even values open the popup and odd values close it.
	 */
	private int popupShowFlag = 0;
	/**
	 * "0" and "1" select the two categories offered in the popup.
	 */
	private String typeId = "0";
	/**
	 * PAGE is the zero-based index of the last requested page; SIZE is the page length sent to the
	 * server.
	 */
	private int PAGE = 0, SIZE = 10;
	/**
	 * type is "factor" while a keyword search is active and "default" otherwise.
	 */
	private String keyword = "", type = "default";
	
	private static final int GETTOPIC = 1;
	private static final int DELMYTOPIC = 2;
	private static final int GETTOPICFAILURE = 3;
	private static final int DELMYTOPICFAILURE = 4;
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The page is appended rather than replacing the list, so pressing more repeatedly
			// accumulates pages; callers that start over clear the list first.
			case GETTOPIC:
				pd.dismiss();
				// The footer button stays visible only while the server says another page exists.
				if(pageNext!=null && "true".equals(pageNext)){
					btn.setVisibility(View.VISIBLE);
				}else{
					btn.setVisibility(View.GONE);
				}
				contBtnMoreData();
				topicList.addAll((List<InfoTopicBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
				
			case DELMYTOPIC:
				pd.dismiss();
				if(status!=null && "success".equals(status)){
					Toast.makeText(TopicManagerActivity.this, "删除话题成功", Toast.LENGTH_LONG).show();
					// arg1 is the list position from a long-press delete, or -1 when every loaded
					// topic was deleted, in which case the whole list is emptied.
					if(msg.arg1 == -1){
						topicList.clear();
					}else{
						topicList.remove(msg.arg1);
					}
					adapter.notifyDataSetChanged();
				}else{
					// A failed status shows the server's error text instead.
					Toast.makeText(TopicManagerActivity.this, error, Toast.LENGTH_LONG).show();
				}
				break;

			case GETTOPICFAILURE:
				pd.dismiss();
				Toast.makeText(TopicManagerActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;

			case DELMYTOPICFAILURE:
				pd.dismiss();
				Toast.makeText(TopicManagerActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic_manager_activity );
		init();
		getData(typeId,PAGE);
	}

	/**
	 * Must run before getData because it creates pd, the list and the adapter that the handler
	 * uses. userId comes from the UserInfo preferences and is null if none is stored.
	 */
	private void init() {
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		userId = sp.getString("userId", null);
		inflater = getLayoutInflater();
		pd = new ProgressDialog(this);
		initSearchTypePopu();

		topicList = new ArrayList<InfoTopicBean>();
		tv_huati = (TextView) findViewById(R.id.tv_huati);
		iv_xiala = (ImageView) findViewById(R.id.iv_xiala);
		iv_xiala.setOnClickListener(new PopuOnClickListener());
		tv_huati.setOnClickListener(new PopuOnClickListener());

		lv_topic = (ListView) findViewById(R.id.lv_topic);

		et_search = (AutoCompleteTextView) findViewById(R.id.et_search);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setVisibility(View.GONE);
		// The footer button is created in code and attached before setAdapter; its click listener
		// is only installed once the first page arrives.
		btn = new Button(this);
		btn.setText("更多");
		btn.setFocusable(true);
		btn.setBackgroundResource(R.drawable.bg_btn_more);
		lv_topic.addFooterView(btn);
		
		adapter = new TopicManagerAdapter(this, topicList);
		lv_topic.setAdapter(adapter);
		
		lv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(TopicManagerActivity.this, InfoCenterActivity.class);
				// The tapped bean is passed to InfoCenterActivity together with type "topic".
				intent.putExtra("topicBean", topicList.get(arg2));
				intent.putExtra("type", "topic");
				startActivity(intent);
			}
		});
		
		lv_topic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				AlertDialog.Builder bd = new AlertDialog.Builder(TopicManagerActivity.this).setTitle("温馨提示").setMessage("您确定删除这条话题吗？").setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The single id is sent as a one-element array so the same request path
						// serves single and bulk deletes; position is carried back to remove that
						// row.
						String[] articleId = {topicList.get(position).getListId()};
						delMyTopic(articleId,userId,position);
					}
				});
				bd.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				bd.create().show();
				return true;
			}
		});
	}
	
	/**
	 * The parameters shadow the fields, so the page and category sent are the ones passed in. The
	 * keyword is URL-encoded as UTF-8 before sending. Every item field is read with getString, so
	 * one missing key fails the whole page and shows the failure toast.
	 */
	private void getData(final String typeId,final int PAGE){
		pd.setMessage("正在获取数据");
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					Map<String ,String>resultMap = new HashMap<String ,String>();
					params.put("type", type);
					params.put("typeId", typeId);
					params.put("keyword",URLEncoder.encode(keyword,"utf-8"));
					params.put("userId", userId);
					params.put("page", PAGE+"");
					params.put("size", SIZE+"");
					params.put("comGId", comGroupId);
					resultMap = HttpFormUtil.sendData2Server(hostUrl, "getMsgList", params, null,0);
					JSONObject obj1 = new JSONObject(resultMap.get("resultStr"));
					JSONObject obj2 = obj1.getJSONObject("response");
					JSONArray jsonArray = obj2.getJSONArray("getListRsp");
					List<InfoTopicBean> page = new ArrayList<InfoTopicBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj3 = jsonArray.optJSONObject(i);
						InfoTopicBean bean = new InfoTopicBean();
						bean.setVip(obj3.getString("vip"));
						bean.setVideoUrl(obj3.getString("videourl"));
						bean.setThumbUrl(obj3.getString("thumburl"));
						bean.setListTitle(obj3.getString("listTitle"));
						bean.setListText(obj3.getString("listText"));
						bean.setNickName(obj3.getString("nickName"));
						bean.setUserId(obj3.getString("userId"));
						bean.setListId(obj3.getString("ListId"));
						bean.setUserIcon(obj3.getString("userIcon"));
						bean.setListDate(obj3.getString("listDate"));
						bean.setDiscussNum(obj3.getString("discussNum"));
						bean.setImgUrl(obj3.getString("imgurl"));
						page.add(bean);
					}
					// Read after the items, so it is only updated when the entire page parsed.
					pageNext = obj2.getString("pageNext");
					Message msg = new Message();
					msg.what = GETTOPIC;
					msg.obj = page;
					handler.sendMessage(msg);
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GETTOPICFAILURE);
				}
			}
		}).start();
	}
	



	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_pub:
			Intent intent = new Intent(TopicManagerActivity.this,InfoTopicPubActivity.class);
			intent.putExtra("typeId", typeId);
			startActivity(intent);
			break;
		case R.id.btn_delete:
			if(topicList!=null && topicList.size()>0){
				delAllMyTopic();
			}else{
				Toast.makeText(this, "话题已清空，没有可删除的记录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_search_guanjianci:
			ll_search.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_search:
			ll_search.setVisibility(View.GONE);
			keyword = et_search.getText().toString();
			// An empty or blank keyword keeps the search bar open instead of searching; a valid
			// one switches type to "factor" and restarts at page 0.
			if(keyword!=null && !"".equals(keyword.trim())){
				type="factor";
				PAGE = 0;
				topicList.clear();
				adapter.notifyDataSetChanged();
				getData(typeId,PAGE);
			}else{
				ll_search.setVisibility(View.VISIBLE);
				Toast.makeText(this, "关键字不能为空，请重新输入", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Called after each loaded page; it replaces the listener each time, so only one is active.
	 * Each press requests the page after the last one, e.g. after pages 0 and 1 it asks for page
	 * 2.
	 */
	private void contBtnMoreData(){
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PAGE = PAGE+1;//代表点击了更多按钮，点开更多按钮之前的页面要加上
				getData(typeId,PAGE);
			}
		});
	}

	/**
	 * Deletes only the topics currently loaded in topicList, not pages that were never fetched.
	 */
	private void delAllMyTopic() {
		AlertDialog.Builder bd = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确定删除本页话题吗？请谨慎操作！若长按每条信息，可选择删除每条信息").setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				List<String> articleIdList = new ArrayList<String>();
				for(int i=0;i<topicList.size();i++){
					articleIdList.add(topicList.get(i).getListId());
				}
				// toArray allocates a new array sized to the list, e.g. three loaded topics give a
				// three-element array.
				String[] articleId = {};
				articleId = articleIdList.toArray(articleId);
				delMyTopic(articleId,userId,-1);
			}
		});
		bd.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		bd.create().show();
	}
	
	/**
	 * Joins the ids with commas, e.g. {"12","15","20"} becomes "12,15,20", and sends them with
	 * userId to delMsg. status and error are stored before the message is posted so the handler
	 * can read them.
	 */
	private void delMyTopic(final String[] artileId,final String userId,final int position){
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String ,String>resultMap = new HashMap<String ,String>();
				StringBuffer articleIdStr = new StringBuffer();
				for(int i=0;i<artileId.length;i++){
					if(i!=artileId.length-1){
						articleIdStr.append(artileId[i]+",");
					}else{
						articleIdStr.append(artileId[i]);
					}
				}
				params.put("articleId",articleIdStr.toString());
				params.put("userId",userId);
				params.put("comGId", comGroupId);
				try{
					resultMap = HttpFormUtil.sendData2Server(hostUrl, "delMsg", params, null,0);
					JSONObject obj1 = new JSONObject(resultMap.get("resultStr"));
					JSONObject obj2 = obj1.getJSONObject("response");
					error = obj2.getString("error");
					status = obj2.getString("status");
					Message msg = new Message();
					msg.what = DELMYTOPIC;
					msg.arg1 = position;
					handler.sendMessage(msg);
					params.clear();
					resultMap.clear();
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(DELMYTOPICFAILURE);
				}
			}
		}).start();
	}

	// 查询方式列表
	private void initSearchTypePopu() {
		View contentView = inflater.inflate(R.layout.topic_popup, null);
		// Fixed popup size in pixels, not scaled for screen density.
		searchTypePopu = new PopupWindow(contentView, 270, 220);
		searchTypePopu.setAnimationStyle(R.style.PopupAnimation);
		searchTypePopu.setOutsideTouchable(true);
		btnhuati = (Button) contentView.findViewById(R.id.btn_huati);
		btnshangshe = (Button) contentView.findViewById(R.id.btn_shangshe);
	}

	// pop相关事件监听
	public class PopuOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Each open re-installs both option listeners; either option closes the popup, resets
			// keyword, type and PAGE, clears the list and reloads the chosen category.
			if (popupShowFlag % 2 == 0) {
				ColorDrawable cd = new ColorDrawable(0x000000);//必须设置背景，否则点击外围无法dismiss
				searchTypePopu.setBackgroundDrawable(cd);
				searchTypePopu.showAsDropDown(v);

				// popup中选项的相关点击监听事件
				btnhuati.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						tv_huati.setText(btnhuati.getText());
						searchTypePopu.dismiss();
						
						typeId = "0";
						keyword = "";
						PAGE = 0;
						type="default";
						topicList.clear();
						adapter.notifyDataSetChanged();
						getData(typeId,PAGE);
					}
				});

				btnshangshe.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						tv_huati.setText(btnshangshe.getText());
						searchTypePopu.dismiss();
						
						typeId = "1";
						keyword ="";
						type="default";
						PAGE = 0;
						topicList.clear();
						adapter.notifyDataSetChanged();
						getData(typeId,PAGE);
					}
				});

			} else if (popupShowFlag % 2 != 0) {
				if (searchTypePopu.isShowing()) {
					searchTypePopu.dismiss();
				}
			}
			popupShowFlag++;
		}

	}
	
	/**
	 * Back closes an open popup or search bar first; the activity finishes only when neither is
	 * showing.
	 */
	public void onBackPressed() {
		if(!searchTypePopu.isShowing() && ll_search.getVisibility()!=View.VISIBLE){
			finish();
		}
		if(searchTypePopu.isShowing()){
			searchTypePopu.dismiss();
		}
		if(ll_search.getVisibility()==View.VISIBLE){
			ll_search.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen, for example after publishing a topic, reloads from page 0 so
		// the list reflects server changes.
		PAGE = 0;
		topicList.clear();
		adapter.notifyDataSetChanged();
		getData(typeId,PAGE);
	}

}
