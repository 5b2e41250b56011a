/*
 * Shows a paged list of topic rows fetched from the server, with a footer "more" button,
 * pull-to-refresh and three filter buttons. getData sends the page, size, filter type and ids to
 * "getMsgList" on a background thread and builds InfoTopicBean rows from the JSON. The rows go to
 * the main-thread handler as message 1; any failure sends message 2. The handler appends the rows
 * to defaultList, the adapter's backing list, and shows the footer only when pageNext is "true".
 * Refresh and the filters clear the list and reset PAGE before fetching, while the footer advances
 * PAGE and keeps the rows.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.BusTraderingAdapter;
import com.jaltevex.businfo.domain.InfoTopicBean;
import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.widget.DownRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusTradingActivity extends BaseActivity {
	
	private DownRefreshListView listview;
	private BusTraderingAdapter adapter;
	/**
	 * Backing list shared with the adapter: the handler appends to it, and refresh and the filters
	 * clear it, each followed by notifyDataSetChanged.
	 */
	private List<InfoTopicBean> defaultList;
	private LayoutInflater inflater;
	private Button btn;
	private ProgressDialog pd;
	/**
	 * "0" stands for no user; it is sent as the userId parameter.
	 */
	private String userId = "0";
	private String keyword;
	/**
	 * Sent as typeId on every request; the publish and login intents in click also pass "1".
	 */
	private String typeId = "1";
	/**
	 * Written by the worker thread from each response and read by the handler after message 1;
	 * optString yields "" when the key is absent, which hides the footer.
	 */
	private String pageNext;
	private View footerView;
	private final static int SIZE = 10;
	/**
	 * Static, so one value is shared by every instance. onCreate, pull-to-refresh and the three
	 * filter buttons reset it to 0.
	 */
	private static int PAGE = 0;
	/** TextView about broadcast,reply and trading **/
	private TextView btnBoard;
	private TextView btnReply;
	private TextView btnTrader;
	/**
	 * Filter sent as the type parameter: "default", "reply" or "vip", set by the three filter
	 * buttons.
	 */
	private String type = "default";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared static page so a new screen starts from page 0 even if an earlier
		// instance had paged ahead.
		PAGE = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_item_tradering);
		
		init();
		getData();
		// The footer was added in init before this call, which ListView on older platforms
		// requires; rows arrive later through the handler.
		listview.setAdapter(adapter);
	}
	
	/**
	 * init values
	 */
	private void init() {
		pd = new ProgressDialog(BusTradingActivity.this);
		pd.setMessage("正在加载数据");
		
		btnBoard=(TextView)this.findViewById(R.id.bt_broadcast);
		btnReply=(TextView)this.findViewById(R.id.bt_reply);
		btnTrader=(TextView)this.findViewById(R.id.bt_trader);
		btnBoard.setSelected(true);
		
		defaultList = new ArrayList<InfoTopicBean>();
		listview = (DownRefreshListView) BusTradingActivity.this.findViewById(R.id.bus_busmanlist);
		
		//set up an adapter for the listview
		adapter = new BusTraderingAdapter(BusTradingActivity.this, defaultList);
		
		inflater = this.getLayoutInflater();
		btn = new Button(BusTradingActivity.this);
		btn.setText("更多");
		btn.setFocusable(true);
		btn.setBackgroundResource(R.drawable.bg_btn_more);
		// Visible until the first response, when the handler shows or hides it from pageNext; it
		// has no click action until contBtnMoreData runs.
		listview.addFooterView(btn);
		
		//when down refresh the listview
		listview.setonRefreshListener(new DownRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Starts over from page 0 with an empty list; getData runs in the background, so
				// the refresh header closes at once while the progress dialog covers the load.
				PAGE = 0;
				defaultList.clear();
				adapter.notifyDataSetChanged();
				getData();
				listview.onRefreshComplete();
				return;
			}
		});
	}

	/**
	 * when click it,display next page data
	 */
	private void contBtnMoreData() {
		// Replaces any earlier listener each time the handler calls this. Each click advances PAGE
		// and fetches without clearing: PAGE 0 becomes 1 and page 1's rows are appended.
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PAGE=PAGE+1;
				getData();
			}
		});
	}

	/**
	 * get data from the Network
	 */
	private void getData() {
		// The dialog opens on the calling thread; the handler closes it on both success and
		// failure.
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				Map<String,String> params=new HashMap<String, String>();
				Map<String,String> fileParams = new HashMap<String, String>();
				
				// The fallbacks keep null values out of the request; keyword is never assigned
				// elsewhere in this class, so it is sent as an empty string.
				if(userId==null){
					userId="0";
				}
				if(keyword==null){
					keyword="";
				}
				
				params.put("userId", userId);
				// Numbers go as strings: PAGE 2 and SIZE 10 send page "2" and size "10".
				params.put("page", PAGE+"");
				params.put("type", type);
				params.put("typeId", typeId);
				params.put("keyword", keyword);
				params.put("size", SIZE+"");
				params.put("comGId", comGroupId);
				
				try {
					// Any failure here lands in the catch: the network, a missing "resultStr", or
					// a response without "getListRsp". Message 2 then closes the progress dialog
					// and reports the failure.
					Map<String,String> result=HttpFormUtil.sendData2Server(hostUrl, "getMsgList", params, null, 0);
					JSONObject jsonObj=new JSONObject(result.get("resultStr")).getJSONObject("response");
					pageNext=jsonObj.optString("pageNext");
					
					JSONArray jsonArray=jsonObj.getJSONArray("getListRsp");
					List<InfoTopicBean> page = new ArrayList<InfoTopicBean>();
					// Each array entry becomes one bean; optString fills absent keys with
					// defaults, e.g. a missing forwardingNum becomes "0" and a missing imgurl an
					// empty string.
					for (int i = 0; i < jsonArray.length(); i++) {
						InfoTopicBean bean=new InfoTopicBean();
						
						bean.setVip(jsonArray.getJSONObject(i).optString("vip","default"));
						bean.setForwarding(jsonArray.getJSONObject(i).optString("forwarding","true"));
						bean.setThumbUrl(jsonArray.getJSONObject(i).optString("thumburl","未填写"));
						bean.setNickName(jsonArray.getJSONObject(i).optString("nickName","未填写"));
						bean.setListText(jsonArray.getJSONObject(i).optString("listText","未描述"));
						bean.setListId(jsonArray.getJSONObject(i).optString("ListId","13"));
						bean.setUserId(jsonArray.getJSONObject(i).optString("userId","13"));
						bean.setListDate(jsonArray.getJSONObject(i).optString("listDate","2012-08-16"));
						bean.setForwardingNum(jsonArray.getJSONObject(i).optString("forwardingNum","0"));
						bean.setImgUrl(jsonArray.getJSONObject(i).optString("imgurl",""));
						bean.setDiscussNum(jsonArray.getJSONObject(i).optString("discussNum","0"));
						bean.setUserIcon(jsonArray.getJSONObject(i).optString("userIcon",""));
						bean.setListTitle(jsonArray.getJSONObject(i).optString("listTitle",""));
						
						// The handler appends the rows, so successive pages accumulate. Callers
						// that start over must clear defaultList and reset PAGE first.
						page.add(bean);
					}
					
					// Message 1 carries this page's rows to the handler, which runs on the main
					// thread where the list and views may be changed.
					Message msg=new Message();
					msg.what=1;
					msg.obj = page;
					handler.sendMessage(msg);
					params.clear();
					fileParams.clear();
					result.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	/**
	 * when click the button, to deal with different press
	 */
	public void click(View view) {
		// Dispatches by view id among the back button, the publish button and the three filter
		// buttons.
		switch (view.getId()) {
		case R.id.btn_back:
			Intent intent=new Intent();
			// BusTabActivity's receiver turns this action into selecting its supply tab and
			// checking the supply button.
			intent.setAction("com.jaltevex.businfo.info.supply");
			sendBroadcast(intent);
			break;
		case R.id.btn_pub:
			// This local userId is separate from the field sent in requests. "0", also the default
			// when the key is absent, counts as not logged in, so the user is offered
			// LoginActivity instead of InfoTopicPubActivity.
			SharedPreferences pref=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			String userId=pref.getString("userId", "0");
			if(userId==null || "0".equals(userId)){
				AlertDialog.Builder bd=new AlertDialog.Builder(BusTradingActivity.this)
									.setTitle("温馨提示")
									.setMessage("您还未登陆，是否立即登陆发布话题?")
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											arg0.dismiss();
										}
									}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											Intent intent=new Intent(BusTradingActivity.this,LoginActivity.class);
											intent.putExtra("typeId", "1");
											startActivity(intent);
										}
									});
									
				bd.create().show();
			}else{
				Intent intent1=new Intent(BusTradingActivity.this,InfoTopicPubActivity.class);
				intent1.putExtra("typeId", "1");
				startActivity(intent1);
			}
			break;
		case R.id.bt_broadcast:
			pd.show();
			// Each filter clears the list, resets PAGE and sets type before getData, so the new
			// request fetches page 0 of the chosen filter.
			defaultList.clear();
			PAGE = 0;
			type="default";
			getData();
			// Redraws the emptied list at once, as the reply and trader cases do.
			adapter.notifyDataSetChanged();
			
			// The selected state marks the active filter; each filter case selects exactly one of
			// the three.
			btnBoard.setSelected(true);
			btnReply.setSelected(false);
			btnTrader.setSelected(false);
			break;
		case R.id.bt_reply:
			pd.show();
			defaultList.clear();
			PAGE = 0;
			type="reply";
			getData();
			adapter.notifyDataSetChanged();
			btnBoard.setSelected(false);
			btnReply.setSelected(true);
			btnTrader.setSelected(false);
			break;
		case R.id.bt_trader:
			pd.show();
			defaultList.clear();
			PAGE = 0;
			type="vip";
			getData();
			adapter.notifyDataSetChanged();
			btnBoard.setSelected(false);
			btnReply.setSelected(false);
			btnTrader.setSelected(true);
			break;
		default:
			break;
		}
	}
			
	/**
	 * Created as a field initializer on the main thread, so messages sent from the worker thread
	 * are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				
				// Only the exact string "true" shows the footer; "false", an empty value or
				// anything else hides it.
				if (pageNext!=null && "true".equals(pageNext)) {
					btn.setVisibility(View.VISIBLE);
				}else{
					btn.setVisibility(View.GONE);
				}
				
				//allow user click the button to loading more data from net
				contBtnMoreData();
				
				// Appends rather than replaces, so pages accumulate until a refresh or a filter
				// clears the list.
				defaultList.addAll((List<InfoTopicBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// Closes the dialog and shows a toast; rows already in the list are kept.
				pd.dismiss();
				Toast.makeText(BusTradingActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
