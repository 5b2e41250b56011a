/*
 * Shows a title-less screen with an auto-scrolling image carousel. init builds a fixed list of
 * three image/link entries and starts a worker thread that downloads and decodes each image into
 * bmpList. When that loop ends, the thread posts CAROUSELPICOK to the handler, which hides the
 * default layout, shows the carousel and attaches the adapter, indicator and auto-flow timer.
 * onDestroy stops the timer and nulls the views and lists; the handler checks viewFlow for null
 * before doing any of this work.
 */
package com.jaltevex.businfo.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jaltevex.businfo.adapter.CarouselPicsAdapter;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class BusPicCheckedActivity extends Activity {

	private ViewFlow viewFlow;
	private CarouselPicsAdapter adapter;
	private HashMap<String, String> picMap;
	private List<Map<String, String>> picList;
	private List<Map<String, Object>> bmpList;
	private static final int CAROUSELPICOK = 0x01;
	private FrameLayout fl_adImg;
	private LinearLayout ll_default;

	
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAROUSELPICOK:
				// If the activity was destroyed before the downloads finished, onDestroy has
				// already nulled viewFlow, so the late message is dropped.
				if (viewFlow == null) break;
				// If every download failed, bmpList is empty and the default layout stays visible.
				if (bmpList != null && bmpList.size() > 0) {
					ll_default.setVisibility(View.GONE);
					fl_adImg.setVisibility(View.VISIBLE);
					adapter = new CarouselPicsAdapter(
							BusPicCheckedActivity.this, bmpList);
					// The side buffer is sized to the number of downloaded images, for example 3
					// when all three succeed.
					viewFlow.setmSideBuffer(bmpList.size());
					viewFlow.setAdapter(adapter);
					CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
					viewFlow.setFlowIndicator(indic);
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(3000);
					viewFlow.startAutoFlowTimer();
				}
				break;
			default:
				break;
			}
		}

	};	
	
	@Override
	protected void onDestroy() {
		if (picMap != null) {
			picMap.clear();
			picMap = null;
		}
		if (bmpList != null) {
			bmpList.clear();
			bmpList = null;
		}

		ll_default = null;
		fl_adImg = null;

		adapter = null;
		// The timer is stopped before the reference is dropped so it does not keep advancing a
		// view that is going away.
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer();
			viewFlow = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_item_image);
		
		
		init();

	}
	
	/**
	 * Only the back button is handled; clicks from any other view do nothing.
	 */
	public void click(View view) {
		final int id = view.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void init() {
		// bmpList is filled only by the worker thread and read by the handler after that thread
		// posts its message.
		bmpList = new ArrayList<Map<String, Object>>();
		ll_default = (LinearLayout) findViewById(R.id.ll_default);
		fl_adImg = (FrameLayout) findViewById(R.id.framelayout);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		picList = new ArrayList<Map<String, String>>();
		
		// picMap is reassigned for each entry, so every entry is its own map; after init the field
		// points at the last entry.
		picMap = new HashMap<String, String>();
		picMap.put("imgurl",
				"http://pic4.nipic.com/20090902/2530205_202225001213_2.jpg");
		picMap.put("adLink", "http://www.baidu.com");
		picList.add(picMap);

		picMap = new HashMap<String, String>();
		picMap.put("imgurl",
				"http://img.kumi.cn/photo/13/dd/c9/13ddc93913f160e1.jpg");
		picMap.put("adLink", "http://www.qq.com");
		picList.add(picMap);
		
		picMap = new HashMap<String, String>();
		picMap.put("imgurl",
				"http://pica.nipic.com/2008-03-14/200831495678_2.jpg");
		picMap.put("adLink", "http://www.hao123.com");
		picList.add(picMap);


		// Download the carousel images in the background, then notify the handler
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < picList.size(); i++) {
					String imgUrl = picList.get(i).get("imgurl");
					String adLink = picList.get(i).get("adLink");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("adLink", adLink);
					// A failed download or decode is logged and the entry is skipped, so bmpList
					// holds only the entries that loaded, in list order.
					try {
						URL adImgURL = new URL(imgUrl);
						URLConnection con = adImgURL.openConnection();
						InputStream is = con.getInputStream();
						Bitmap bmp = BitmapFactory.decodeStream(is);
						map.put("bmp", bmp);
						bmpList.add(map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The message is sent once after all three attempts, whether or not any succeeded;
				// the handler checks the result.
				Message msg = new Message();
				msg.what = CAROUSELPICOK;
				handler.sendMessage(msg);
			}
		}).start();

	}
}
