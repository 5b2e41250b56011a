/*
 * Shows a paged list of news entries fetched from a server, with a footer button that loads the
 * next page and a pull-down refresh that reloads the first. Each fetch shows the progress dialog,
 * then runs the HTTP call and JSON parsing on a new thread. That thread hands the parsed rows, or
 * a failure, back through the handler, which runs on the thread that created the activity. The
 * handler appends rows to the list shared with the adapter, dismisses the dialog and shows the
 * footer button only when the server's pageNext flag is "true". init must run before the first
 * fetch, since the fetch uses the dialog and the handler uses the adapter and button that init
 * creates.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.BusShowAdapter;
import com.jaltevex.businfo.domain.InfoSubjectBean;
import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.widget.DownRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页点击展示 【公司型】主界面展示
 */
public class BusShowActivity extends BaseActivity {

	private List<InfoSubjectBean> subjectList;
	private BusShowAdapter adapter;
	private DownRefreshListView listview;
	private LayoutInflater inflater;
	private ProgressDialog pd;
	private Button btnMoreData;
	/**
	 * Zero-based page index; each footer click raises it by one and a refresh sets it back to 0.
	 */
	private int page = 0;
	private static int PAGE = 0;
	private int size = 10;
	private String classId = "1";
	/**
	 * Written by the fetch thread before it posts message 0, then read by the handler to decide
	 * whether another page exists; a missing key gives an empty string, which hides the button.
	 */
	private String pageNext;
	/**
	 * Message 0 carries the List of InfoSubjectBean built by the fetch thread; message 1 has no
	 * payload and only reports failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				// Appends rather than replaces, so pages pile up in request order; only a refresh
				// empties the list first.
				subjectList.addAll((List<InfoSubjectBean>) msg.obj);
				adapter.notifyDataSetChanged();

				if (pageNext != null && "true".equals(pageNext)) {
					btnMoreData.setVisibility(View.VISIBLE);
				} else {
					btnMoreData.setVisibility(View.GONE);

				}
				break;
			case 1:
				pd.dismiss();
				Toast.makeText(BusShowActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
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
		setContentView(R.layout.show_point_list_activity);
		init();
		getSubjecticList(page, size, classId);
	}

	/**
	 * 初始化控件，设置监听
	 */

	private void init() {
		inflater = getLayoutInflater();
		View footerView = inflater.inflate(R.layout.footer_view, null);
		btnMoreData = (Button) footerView.findViewById(R.id.btn_moreData);

		pd = new ProgressDialog(BusShowActivity.this);
		pd.setMessage("正在请求数据");
		subjectList = new ArrayList<InfoSubjectBean>();
		adapter = new BusShowAdapter(BusShowActivity.this, subjectList);
		btnMoreData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Each click asks for the page after the last one requested, and its rows are
				// appended below those already shown.
				page = page + 1;
				getSubjecticList(page, size, classId);
			}
		});
		listview = (DownRefreshListView) findViewById(R.id.show_lisview);
		listview.addFooterView(footerView);
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new DownRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Pull-down refresh requests page 0 again in place of the loaded rows.
				page = 0;
				subjectList.clear();
				adapter.notifyDataSetChanged();
				getSubjecticList(page, size, classId);
				// The refresh header is closed right after the thread starts, not when the data
				// arrives; the progress dialog covers the wait.
				listview.onRefreshComplete();
			}
		});

	}

	/**
	 * The arguments are final so the thread can capture them. The request sends an empty classId
	 * and typeId 6, plus comGroupId and hostUrl, which are not declared in this class.
	 */
	private void getSubjecticList(final int page, final int size, final String classId) {
		pd.show();
		new Thread(new Runnable() {

			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", page + "");
				params.put("size", size + "");
				params.put("classId", "");
				params.put("typeId", "6");
				params.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "getNewsList",
							params, null, 0);
					// A missing "response", "getListRsp" or a parse error lands in the catch, and
					// message 1 is sent there instead of message 0.
					JSONObject obj = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
					pageNext = obj.optString("pageNext", "");
					JSONArray array = obj.getJSONArray("getListRsp");
					List<InfoSubjectBean> page = new ArrayList<InfoSubjectBean>();
					for (int i = 0; i < array.length(); i++) {
						InfoSubjectBean bean = new InfoSubjectBean();
						JSONObject item = array.getJSONObject(i);
						bean.setSubjectDes(item.optString("description", "未填写"));
						bean.setSubjectImg(item.optString("imgurl", "未填写"));
						bean.setSubjectName(item.optString("listTitle", "未填写"));
						bean.setListId(item.optString("ListId", ""));
						// The handler appends the rows to the same list the adapter holds; they
						// appear after notifyDataSetChanged there.
						page.add(bean);
					}

					// Sent only after every row has parsed, so a bad item fails the whole page;
					// clearing params and resultMap afterwards does not touch the list already
					// handed over.
					handler.sendMessage(handler.obtainMessage(0, page));
					params.clear();
					resultMap.clear();

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 设置点击事件
	 * 
	 * @param v
	 */

	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back: {
			Intent intent = new Intent();
			// Broadcasts this action instead of finishing, so this button leaves the screen open.
			intent.setAction("com.jaltevex.businfo.info.supply");
			sendBroadcast(intent);
		}
			break;
		}

	}

	/**
	 * 重写后退方法，关闭当前界面
	 */

	@Override
	public void onBackPressed() {

		// Closes only this activity.
		finish();

	}
}
