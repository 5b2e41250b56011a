/*
 * Shows picture news as a grid that grows page by page. Each load runs on a worker thread that
 * posts the parsed page, or a failure code, to a main-thread handler. The handler either appends
 * to the list the adapter wraps, or rolls the page counter back and shows a toast. The scroll
 * listener starts the next load when the grid comes to rest on its last item and the last response
 * marked another page as available.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.InfoPicAdapter;
import com.jaltevex.businfo.domain.InfoPicBean;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片新闻列表
 * **/
public class InfoPicActivity extends BaseActivity {
	private GridView gvInfoPic;
	private List<InfoPicBean> infoPicList;
	private InfoPicAdapter adapter;
	/**
	 * page is the zero-based number of the last page asked for: the scroll listener raises it
	 * before each further load and a failed load lowers it again. size stays at 10 items per
	 * request.
	 */
	private int page = 0, size = 10;
	private ProgressDialog pd;
	private String classId = "1";//新闻分类
	/**
	 * Set on the worker thread from the latest response and read by the scroll listener on the
	 * main thread. It stays null when the response has no pageNext, and only the exact text "true"
	 * allows another load.
	 */
	private String pageNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_pic_activity);
		init();
		//  请求网络数据
		getPicList(page, size, classId);
	}
	
	
	/**
	 * 获取图片新闻信息
	 * **/
	private void getPicList(final int page,final int size,final String classId) {
		// Shown on the main thread before the worker starts; handler messages 0 and 1 both dismiss
		// it.
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> commonsMap = new HashMap<String , String>();
				Map<String, String> filesMap = new HashMap<String , String>();
				commonsMap.put("page", ""+page);
				commonsMap.put("size", ""+size);
				commonsMap.put("classId", "");
				commonsMap.put("typeId", "3");
				commonsMap.put("comGId", comGroupId);
				commonsMap.put("userId", "0");
				try {
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "getNewsList", commonsMap, null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
					pageNext = obj.optString("pageNext", null);
					JSONArray array = obj.getJSONArray("getListRsp");
					List<InfoPicBean> items = new ArrayList<InfoPicBean>();
					// Each array element becomes one bean; any field the element lacks takes the
					// placeholder text instead of failing the whole page.
					for(int i = 0 ; i < array.length() ; i++){
						InfoPicBean bean = new InfoPicBean();
						JSONObject obj1 = array.getJSONObject(i);
						bean.setDes(obj1.optString("description", "未填写"));
						bean.setImgTitle(obj1.optString("listTitle", "未填写"));
						bean.setImgUrl(obj1.optString("imgurl", "未填写"));
						bean.setAuthor(obj1.optString("author", "未填写"));
						bean.setDes(obj1.optString("description", "未填写"));
						bean.setListDate(obj1.optString("listDate", "未填写"));
						bean.setListId(obj1.optString("ListId", "未填写"));
						items.add(bean);
					}
					// The page is handed to the handler, which appends it to the list the adapter
					// holds and notifies the adapter on the main thread, so later pages extend the
					// grid instead of replacing it.
					Message msg = handler.obtainMessage(0);
					msg.obj = items;
					handler.sendMessage(msg);
					commonsMap.clear();
					filesMap.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, network or parsing, including a response without response or
					// getListRsp, delivers no items at all.
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 获取数据后的刷新操作
	 * **/
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				// The cast holds because message 0 is only sent with a List of InfoPicBean as its
				// object.
				infoPicList.addAll((List<InfoPicBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				pd.dismiss();
				// A page that failed to load is asked for again by the next load.
				if (page > 0) {
					page--;
				}
				Toast.makeText(InfoPicActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Back sends a broadcast instead of finishing this screen.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent();
			intent.setAction("com.jaltevex.businfo.info.main");
			sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 * **/
	private void init() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在请求数据");
		infoPicList = new ArrayList<InfoPicBean>();
		gvInfoPic = (GridView)findViewById(R.id.gv_infoPic);
		adapter = new InfoPicAdapter(this, infoPicList);
		gvInfoPic.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
					// Example: with 10 items loaded, getCount is 10, so the load fires once
					// position 9 is visible when scrolling stops, and it asks for page 1.
					if(view.getLastVisiblePosition() == view.getCount()-1){
						if(pageNext !=null && "true".equals(pageNext) ){
							page+=1;
							getPicList(page , size , classId);
						}
						
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		gvInfoPic.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
