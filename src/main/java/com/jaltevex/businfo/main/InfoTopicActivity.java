/*
 * Loads a paged list of topic entries from the server on a background thread, turns each JSON
 * entry into an InfoTopicBean and passes each page to a main-thread handler that fills the list
 * adapter. page counts from 0: the footer button asks for page+1, and pull-to-refresh resets it to
 * 0 and sets flag so the next result replaces the list instead of being appended. The "pageNext"
 * field of each response decides whether the footer button is shown. click handles the publish
 * button, which needs a stored userId other than "0", and the back button, which broadcasts the
 * action that InfoTabActivity listens for to show its main tab.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.InfoTopiAdapter;
import com.jaltevex.businfo.domain.InfoTopicBean;
import com.jaltevex.businfo.util.HttpFormUtil;
import com.jaltevex.widget.DownRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoTopicActivity extends BaseActivity {

	private DownRefreshListView lvInfoTopic;
	private List<InfoTopicBean> topicList;
	/**
	 * Zero-based page index: the footer raises it, refresh resets it and a failed load lowers it
	 * again.
	 */
	private int page = 0;
	private int size = 10;
	private String classId = "1";
	private InfoTopiAdapter adapter;
	private ProgressDialog pd;
	private LayoutInflater inflater;
	/**
	 * Written on the worker thread and read by the handler; only the exact string "true" shows the
	 * footer button.
	 */
	private String pageNext;
	private Button btnMoreData;
	/**
	 * Starts true so the first load replaces the empty list; the worker clears it once it has
	 * tagged a message.
	 */
	private boolean flag = true;
	private String userId;

	/**
	 * Created on the main thread, so handleMessage runs there. Message 0 carries a parsed page, which
	 * replaces topicList when arg1 is 1 and is appended to it otherwise; message 1 is a failed load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				if (msg.arg1 == 1) {
					topicList.clear();
				}
				topicList.addAll((List<InfoTopicBean>) msg.obj);
				adapter.notifyDataSetChanged();
				if (pageNext != null && "true".equals(pageNext)) {
					btnMoreData.setVisibility(View.VISIBLE);
				} else {
					btnMoreData.setVisibility(View.GONE);
				}
				break;
			case 1:
				pd.dismiss();
				// With the footer at page 2, a tap asks for 3; if that fails, page goes back to 2.
				// A failed page 0 stays 0.
				if (page > 0) {
					page = page - 1;// the page that failed is asked for again
				}
				Toast.makeText(InfoTopicActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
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
		setContentView(R.layout.info_topic_activity);
		init();
		// The dialog is dismissed by the handler on both success and failure.
		pd.show();
		getTopicList(page, size, classId);

	}

	/**
	 * The parameters shadow the fields and are final so the Runnable can capture the values given
	 * at call time.
	 */
	private void getTopicList(final int page, final int size,
			final String classId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> resultMap = new HashMap<String, String>();
				params.put("page", page + "");
				params.put("size", size + "");
				params.put("type", "default");
				params.put("typeId", "0");
				params.put("keyword", "");
				params.put("comGId", comGroupId);
				params.put("userId", "0");
				try {
					// The response body is read from "resultStr" and then from "response"; a
					// missing key, unparsable text or network error throws and ends up in the
					// catch as message 1.
					resultMap = HttpFormUtil.sendData2Server(hostUrl,
							"getMsgList", params, null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr"))
							.getJSONObject("response");
					// A missing field gives "", which hides the footer button.
					pageNext = obj.optString("pageNext", "");
					Message msg = handler.obtainMessage(0);
					// a refresh replaces the list instead of appending to it
					if (flag) {
						msg.arg1 = 1;
						flag = false;
					}
					JSONArray array = obj.getJSONArray("getListRsp");
					List<InfoTopicBean> pageList = new ArrayList<InfoTopicBean>();
					for (int i = 0; i < array.length(); i++) {
						InfoTopicBean bean = new InfoTopicBean();
						JSONObject obj1 = array.getJSONObject(i);
						// Each absent field falls back to the same default string.
						bean.setVip(obj1.optString("vip", "\u672a\u586b\u5199"));
						bean.setVideoUrl(obj1.optString("videourl", "\u672a\u586b\u5199"));
						bean.setThumbUrl(obj1.optString("thumburl", "\u672a\u586b\u5199"));
						bean.setListTitle(obj1.optString("listTitle", "\u672a\u586b\u5199"));
						bean.setListText(obj1.optString("listText", "\u672a\u586b\u5199"));
						bean.setNickName(obj1.optString("nickName", "\u672a\u586b\u5199"));
						bean.setUserId(obj1.optString("userId", "\u672a\u586b\u5199"));
						bean.setListId(obj1.optString("ListId", "\u672a\u586b\u5199"));
						bean.setUserIcon(obj1.optString("userIcon", "\u672a\u586b\u5199"));
						bean.setListDate(obj1.optString("listDate", "\u672a\u586b\u5199"));
						bean.setDiscussNum(obj1.optString("discussNum", "\u672a\u586b\u5199"));
						bean.setImgUrl(obj1.optString("imgurl", "\u672a\u586b\u5199"));
						pageList.add(bean);
					}
					msg.obj = pageList;
					// pageList is a new list, so clearing params and resultMap afterwards leaves
					// the sent page unchanged.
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

	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_pubTopic:
			// Read again on each tap, so a login made after onCreate counts.
			userId = getSharedPreferences("UserInfo", MODE_PRIVATE)
					.getString("userId", "0");
			// "0" is the default stored when no id exists and means not logged in; the dialog
			// offers LoginActivity or just closes.
			if (userId == null || "0".equals(userId)) {
				AlertDialog.Builder bd = new AlertDialog.Builder(this)
						.setTitle("\u6e29\u99a8\u63d0\u793a")
						.setMessage("\u60a8\u8fd8\u672a\u767b\u9646\uff0c\u8bf7\u70b9\u51fb\u786e\u8ba4\uff0c\u767b\u9646\u4e4b\u540e\u518d\u53d1\u5e03\u8bdd\u9898")
						.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(
										InfoTopicActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						});
				bd.create().show();
			} else {
				Intent intent = new Intent(this, InfoTopicPubActivity.class);
				intent.putExtra("typeId", "0");
				startActivity(intent);
			}
			break;
		case R.id.btn_back:
			Intent intent = new Intent();
			// InfoTabActivity's receiver matches this action and switches to its main tab.
			intent.setAction("com.jaltevex.businfo.info.main");
			sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	private void init() {
		pd = new ProgressDialog(this);
		pd.setMessage("\u6b63\u5728\u8bf7\u6c42\u6570\u636e");
		inflater = getLayoutInflater();
		userId = getSharedPreferences("UserInfo", MODE_PRIVATE)
				.getString("userId", "0");
		// Inflated with no parent, so it can be handed to the list as a footer.
		View footerView = inflater.inflate(R.layout.footer_view, null);
		btnMoreData = (Button) footerView.findViewById(R.id.btn_moreData);
		lvInfoTopic = (DownRefreshListView) findViewById(R.id.info_topic_lv);
		topicList = new ArrayList<InfoTopicBean>();
		adapter = new InfoTopiAdapter(this, topicList);
		btnMoreData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The page is advanced before the request; the handler rolls it back if loading
				// fails.
				page = page + 1;
				pd.show();
				getTopicList(page, size, classId);
			}
		});
		// Older list views only accept footer views added before setAdapter, so this order must
		// stay.
		lvInfoTopic.addFooterView(footerView);
		lvInfoTopic.setAdapter(adapter);
		lvInfoTopic.setonRefreshListener(new DownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pd.show();
				// Resetting page means the next footer tap asks for page 1 again.
				page = 0;
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						try {
							flag = true;
							// getTopicList starts its own thread and returns at once, so
							// onPostExecute runs as soon as that thread starts; the rows arrive
							// later through handler message 0.
							getTopicList(0, size, classId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						adapter.notifyDataSetChanged();
						lvInfoTopic.onRefreshComplete();
					};
				}.execute();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Closes this activity directly instead of sending the main-tab broadcast used by the back
		// button.
		finish();
	}
}
