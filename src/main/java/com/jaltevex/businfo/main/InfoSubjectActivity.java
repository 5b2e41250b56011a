/*
 * Lists subject entries page by page with a load-more footer. onCreate builds the list and
 * requests page 0. getSubjecticList fetches on a background thread and posts message 0 with the
 * parsed page, or message 1 on failure, to handler. handler runs on the main thread, appends to
 * subjectList and refreshes the adapter. The footer button increments page before each fetch, and
 * a failed fetch rolls it back.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.InfoSubjectAdapter;
import com.jaltevex.businfo.domain.InfoSubjectBean;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公众资讯-专题列表
 *
 */
public class InfoSubjectActivity extends BaseActivity {
	
	private ProgressDialog pd;
	private ListView lvInfoSubject;
	private List<InfoSubjectBean> subjectList;
	private InfoSubjectAdapter adapter;
	private int page = 0;
	private int size = 10;
	private String classId = "1";
	private Button btnMoreData;
	private String pageNext;
	private LayoutInflater inflater;
	
	/**
	 * Message 0 carries a page list and sets footer visibility from pageNext; message 1 reports
	 * failure.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				subjectList.addAll((List<InfoSubjectBean>) msg.obj);
				adapter.notifyDataSetChanged();
				if(pageNext!=null&&"true".equals(pageNext)){
					btnMoreData.setVisibility(View.VISIBLE);
				}else{
					btnMoreData.setVisibility(View.GONE);
				}
				break;
			case 1:
				pd.dismiss();
				// Rolls back the footer's increment so the same page is requested again, e.g. a
				// failed page 3 leaves page at 2.
				if(page>0){
					page-=1;// 未取到的页，下次再取
				}
				Toast.makeText(InfoSubjectActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_subject_activity);
		init();
		getSubjecticList(page, size, classId);
	}

	/**
	 * 获取专题列表信息
	 * @param page 页数
	 * @param size 条数
	 * @param classId 分类id
	 */
	private void getSubjecticList(final int page, final int size, final String classId) {
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String, String>();
				Map<String,String> fileMap = new HashMap<String, String>();
				params.put("page", page+"");
				params.put("size", size+"");
				params.put("listId", "");
				// Requests always use typeId "4" and an empty listId.
				params.put("typeId", "4");
				params.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "getNewsList", params, null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
					// optString turns a missing pageNext into the empty string, which hides the
					// footer instead of failing the fetch.
					pageNext = obj.optString("pageNext", "");
					JSONArray array = obj.getJSONArray("getListRsp");
					List<InfoSubjectBean> pageList = new ArrayList<InfoSubjectBean>();

					for(int i=0;i<array.length();i++){
						InfoSubjectBean bean = new InfoSubjectBean();
						JSONObject obj1 = array.getJSONObject(i);
						bean.setSubjectDes(obj1.optString("description", "未填写"));
						bean.setSubjectImg(obj1.optString("imgurl", "未填写"));
						bean.setSubjectName(obj1.optString("listTitle", "未填写"));
						// A missing ListId becomes an empty string rather than placeholder text.
						bean.setListId(obj1.optString("ListId", ""));
						pageList.add(bean);
					}
					Message msg = handler.obtainMessage(0);
					msg.obj = pageList;
					handler.sendMessage(msg);
					params.clear();
					resultMap.clear();
				
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
		
	}
	public void click(View v){
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			Intent intent = new Intent();
			// The back button broadcasts this action rather than finishing; the hardware back key
			// finishes directly in onBackPressed.
			intent.setAction("com.jaltevex.businfo.info.main");
			sendBroadcast(intent);
		default:
			break;
		}
	}


	private void init() {
		
		
		inflater = this.getLayoutInflater();
		View footerView = inflater.inflate(R.layout.footer_view, null);
		btnMoreData = (Button) footerView.findViewById(R.id.btn_moreData);
		
		pd = new ProgressDialog(this);
		pd.setMessage("正在请求数据");
		lvInfoSubject = (ListView) findViewById(R.id.lv_infoSubject);
		subjectList = new ArrayList<InfoSubjectBean>();
		adapter = new InfoSubjectAdapter(this, subjectList);
		btnMoreData.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page+=1;
				getSubjecticList(page, size, classId);
				
			}
		});
		// The footer is added before setAdapter, as older ListView versions require.
		lvInfoSubject.addFooterView(footerView);
		lvInfoSubject.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
}
