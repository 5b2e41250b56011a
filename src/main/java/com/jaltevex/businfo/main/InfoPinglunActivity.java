/*
 * Shows the comments for one article and lets the user post a new one. init reads the article id,
 * type and title from the launching intent and the user id from preferences. getDiscuss then
 * fetches one page of comments on a background thread. Worker threads never touch views: they post
 * numbered messages to handler, which runs on the main thread, appends results, toggles the
 * load-more footer and shows toasts. page, pageNext, status and error are fields shared between
 * the worker threads and handler, and click posts a comment through doDiscuss.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.InfoPingLunAdapter;
import com.jaltevex.businfo.domain.DiscussBean;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoPinglunActivity extends BaseActivity {
	
	private ListView lvPinglun;
	private EditText etPinglun;
	private Button btnMoreData;
	private String articleId;
	private String type;
	private InfoPingLunAdapter adapter;
	private String infoTitle;
	private String userId;
	private String status;
	private String error;
	private List<DiscussBean> discussList;
	private LayoutInflater inflater;
	private ProgressDialog pd;
	/**
	 * Zero-based page index sent to the server; the footer button raises it before each further
	 * fetch and handler lowers it again when that fetch fails.
	 */
	private int page=0;
	private int size=10;
	private String pageNext;
	/**
	 * Comment text captured by click; doDiscuss replaces it with its URL-encoded form before
	 * sending.
	 */
	private String disContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_center_pinglun_activity);
		init();
		getDiscuss();
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there; what 0 delivers
	 * a page of comments, 1 a post result, 2 a post failure and 3 a fetch failure.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				discussList.addAll((List<DiscussBean>) msg.obj);
				adapter.notifyDataSetChanged();
				// Only the exact string "true" shows the load-more footer; null or any other value
				// hides it.
				if(pageNext!=null&&"true".equals(pageNext)){
					btnMoreData.setVisibility(View.VISIBLE);
				}else{
					btnMoreData.setVisibility(View.GONE);
				}
				

				break;
			case 1:
				pd.dismiss();
				// A post counts as successful only when the server's status is "success";
				// otherwise the server-supplied error text is shown.
				if(status!=null&&"success".equals(status)){
					Toast.makeText(InfoPinglunActivity.this, "评论成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(InfoPinglunActivity.this, error, Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(InfoPinglunActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			case 3:
				// Undoes the footer's increment, e.g. a failed fetch of page 2 sets page back to
				// 1, so the next tap requests page 2 again; page 0 is never lowered below zero.
				if (page > 0) {
					page -= 1;// 未取到的页，下次再取
				}
				Toast.makeText(InfoPinglunActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
		}
		
	};
	/**
	 * 获取评论列表
	 */
	private void getDiscuss() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String, String>();
				Map<String,String> filesMap = new HashMap<String,String>();
				params.put("articleId", articleId);
				params.put("type", type);
				// Numbers go as decimal strings, e.g. page 0 and size 10 are sent as "0" and "10".
				params.put("page", page+"");
				params.put("size", size+"");
				params.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "getDiscussList", params, null, 0);
					// Any network error, missing key or malformed JSON from here on throws and
					// ends in message 3, so no partial page is delivered.
					JSONObject obj = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
					pageNext = obj.getString("pageNext");
					JSONArray array = obj.getJSONArray("getListRsp");
					List<DiscussBean> pageList = new ArrayList<DiscussBean>();
					for(int i=0;i<array.length();i++){
						JSONObject obj1 = array.getJSONObject(i);
						DiscussBean bean = new DiscussBean();
						// Missing fields fall back to placeholder text rather than failing the
						// whole page.
						bean.setListText(obj1.optString("listText", "未填写"));
						bean.setUserId(obj1.optString("userId", "未填写"));
						bean.setListId(obj1.optString("ListId", "未填写"));
						bean.setListDate(obj1.optString("listDate","未填写"));
						bean.setUserName(obj1.optString("userName","未填写"));
						pageList.add(bean);
					}
					// The page is built locally and handed to the main thread, which is the only
					// place discussList is modified.
					Message msg = handler.obtainMessage(0);
					msg.obj = pageList;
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
	 * 执行评论
	 */
	private void doDiscuss(){
		// Shown on the main thread before the worker starts; handler dismisses it on message 1 or
		// 2.
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String, String>();
				Map<String,String> filesMap = new HashMap<String,String>();
				params.put("articleId", articleId);
				params.put("typeId", type);
				params.put("userId", userId);
				params.put("comGId", comGroupId);
				try {
					disContent = URLEncoder.encode(disContent, "utf-8");
					params.put("content", disContent);
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "addDiscuss", params, null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
					// getString throws when status or error is absent, which lands in the catch
					// and shows the network-error toast instead.
					status = obj.getString("status");
					error = obj.getString("error");
					handler.sendEmptyMessage(1);
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
				
				
				
			}
		}).start();
	}

	private void init() {
		// Falls back to "0" when no user id has been stored.
		userId = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("userId", "0");
		articleId = this.getIntent().getStringExtra("articleId");
		type = this.getIntent().getStringExtra("typeId");
		pd = new ProgressDialog(this);
		pd.setMessage("正在请求数据");
		type = this.getIntent().getStringExtra("typeId");
		infoTitle = this.getIntent().getStringExtra("infoTitle");
		TextView tvInfoTitle = (TextView) findViewById(R.id.tv_infoTitle);
		tvInfoTitle.setText(infoTitle);
		inflater = this.getLayoutInflater();
		lvPinglun = (ListView) findViewById(R.id.lv_infoPinlun);
		etPinglun = (EditText) findViewById(R.id.et_infoPinlun);
		View footerVeiw = inflater.inflate(R.layout.footer_view, null);
		btnMoreData = (Button) footerVeiw.findViewById(R.id.btn_moreData);
		discussList = new ArrayList<DiscussBean>();
		adapter = new InfoPingLunAdapter(discussList, this);
		btnMoreData.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page += 1;
				getDiscuss();
				
			}
		});
		// The footer is attached before setAdapter, which older ListView versions require.
		lvPinglun.addFooterView(footerVeiw);
		lvPinglun.setAdapter(adapter);
	}


	public void click(View v){
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_infoPinglun:
			disContent = etPinglun.getText().toString();
			// Whitespace-only input, e.g. "  ", trims to empty and shows a prompt instead of
			// posting.
			if(disContent!=null&&!"".equals(disContent.trim())){
				doDiscuss();
			}else{
				Toast.makeText(InfoPinglunActivity.this, "您未输入评论内容，请输入", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
