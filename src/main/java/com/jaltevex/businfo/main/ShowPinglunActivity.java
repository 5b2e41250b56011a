/*
 * Shows the info title passed in the launching Intent above a comment list that is built in
 * memory. The list starts with ten DiscussBean entries, and each tap on the footer button adds ten
 * more. All entries reach the view through InfoPingLunAdapter. The comment button only checks
 * whether the input is empty.
 */
package com.jaltevex.businfo.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.InfoPingLunAdapter;
import com.jaltevex.businfo.domain.DiscussBean;

import java.util.ArrayList;
import java.util.List;

public class ShowPinglunActivity extends BaseActivity {
	
	private String infoTitle;
	private ListView lvPinglun;
	private LayoutInflater inflater;
	private Button btnMoreData;
	private List<DiscussBean> discussList;
	private InfoPingLunAdapter adapter;
	private EditText etPinglun;
	private String disContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, which a window feature request must precede.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_center_pinglun_activity);
		
		init();
		
	}
	
	
	private void init() {
		
		Intent intent = getIntent();
		infoTitle = intent.getStringExtra("infoTitle");
		TextView tvInfoTitle = (TextView)findViewById(R.id.tv_infoTitle);
		tvInfoTitle.setText(infoTitle);
		inflater = getLayoutInflater();
		lvPinglun = (ListView)findViewById(R.id.lv_infoPinlun);
		etPinglun = (EditText)findViewById(R.id.et_infoPinlun);
		
		View footerVeiw = inflater.inflate(R.layout.footer_view, null);
		btnMoreData = (Button)footerVeiw.findViewById(R.id.btn_moreData);
		
		// The adapter is given this same list, which is only ever appended to, so
		// notifyDataSetChanged makes new rows appear.
		discussList = new ArrayList<DiscussBean>();
		
		for(int i= 0;i<10;i++){
			DiscussBean bean = new DiscussBean();
			// The loop index is appended to each text field, so entry 3 has its comment, user and
			// date strings ending in "3".
			bean.setListText("这里是评论"+i);
			bean.setUserName("张三"+i);
			bean.setListDate("2012-07-19"+i);
			discussList.add(bean);
		}
		
		adapter = new InfoPingLunAdapter(discussList, ShowPinglunActivity.this);
		
		//加载更多数据
		btnMoreData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap reuses indices 0 to 9, so the list grows from 10 to 20 to 30 entries,
				// with repeated suffixes.
				for(int i=0;i<10;i++){
					DiscussBean bean = new DiscussBean();
					bean.setListText("这里是评论啊"+i);
					bean.setUserName("李四"+i);
					bean.setListDate("2012-07-19"+i);
					discussList.add(bean);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// The footer is attached before setAdapter, and the ListView places the more-data button
		// after the last comment.
		lvPinglun.addFooterView(footerVeiw);
		lvPinglun.setAdapter(adapter);
	}

	public void click(View v){
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_pinglun:
			// Non-blank text is only kept in disContent; nothing else is done with it here.
			disContent = etPinglun.getText().toString();
			// Empty or whitespace-only input shows the toast.
			if(disContent == null || "".equals(disContent.trim())){
				Toast.makeText(ShowPinglunActivity.this, "您未输入评论内容，请输入", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
