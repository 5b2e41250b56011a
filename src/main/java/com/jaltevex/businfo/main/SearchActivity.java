/*
 * Search screen where the user types a keyword and picks a search type from a popup anchored under
 * tv_SearchType; the search button starts SearchResultActivity with the keyword and the current
 * classId. The popup's buttons set classId to "2", "3" or "1" and copy their label text onto
 * tv_SearchType. popupShowFlag makes clicks on the label alternate between showing and hiding the
 * popup, and the back key closes an open popup before leaving.
 */
package com.jaltevex.businfo.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public class SearchActivity extends BaseActivity {
	private AutoCompleteTextView et_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_activity);
		this.init();
	}

	
	/** 点击事件 **/
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_search:
			String key = et_search.getText().toString();
			if (key != null && !"".equals(key.trim())) {
				Intent intent = new Intent(this,SearchResultActivity.class);
				intent.putExtra("searchKey", key);
				// classId starts at "1", so a search works without choosing a type.
				intent.putExtra("classId", classId);
				this.startActivity(intent);
			} else {
				Toast.makeText(this, "关键字不能为空，请重新输入", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * inflater has to be assigned before initSearchTypePopu uses it, and the popup has to exist
	 * before the label's listener can open it.
	 */
	private void init() {
		inflater=this.getLayoutInflater();
		this.initSearchTypePopu();
		et_search=(AutoCompleteTextView)this.findViewById(R.id.et_search);
		
		tv_SearchType = (TextView)this.findViewById(R.id.tv_searchType);
		tv_SearchType.setOnClickListener(new PopuOnClickListener());
	}
	private void initSearchTypePopu(){
		View contentView = inflater.inflate(R.layout.search_popup, null);
		// Fixed size of 270x220 pixels.
		searchTypePopu = new PopupWindow(contentView, 270, 220);
		searchTypePopu.setAnimationStyle(R.style.PopupAnimation);
		searchTypePopu.setOutsideTouchable(true);
		btnQiye = (Button)contentView.findViewById(R.id.btn_qiye);
		btnZixun = (Button)contentView.findViewById(R.id.btn_zixun);
		btnShangji = (Button)contentView.findViewById(R.id.btn_shangji);
	}
	private LayoutInflater inflater;
	private PopupWindow searchTypePopu;//标题弹出菜单
	private TextView tv_SearchType;
	private Button btnQiye;//企业
	private Button btnZixun;//资讯
	private Button btnShangji;//商机
	/**
	 * Counts label clicks: an even count shows the popup and an odd one hides it, so click 0
	 * shows, click 1 hides and click 2 shows.
	 */
	private int popupShowFlag = 0;
	private String classId = "1";//搜索类型
	public class PopuOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(popupShowFlag%2==0){
				// ColorDrawable(0) is fully transparent; the popup gets a background together with
				// setOutsideTouchable so a touch outside can dismiss it.
				ColorDrawable cd = new ColorDrawable(0);
				searchTypePopu.setBackgroundDrawable(cd);
				searchTypePopu.showAsDropDown(v);
				// The button listeners are set again on every show; each one updates the label,
				// closes the popup and sets classId.
				btnQiye.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_SearchType.setText(btnQiye.getText());
						searchTypePopu.dismiss();
						classId = "2";
					}
				});
				btnZixun.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_SearchType.setText(btnZixun.getText());
						searchTypePopu.dismiss();
						classId = "3";
					}
				});
				btnShangji.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_SearchType.setText(btnShangji.getText());
						searchTypePopu.dismiss();
						classId = "1";
					}
				});
			}else if(popupShowFlag%2!=0){
				if(searchTypePopu.isShowing()){
					searchTypePopu.dismiss();
				}
			}
			popupShowFlag++;
		}
	}
	/**
	 * 返回键：弹出菜单显示时先关闭菜单
	 */
	@Override
	public void onBackPressed() {
		// A visible popup takes the back press first; only a second press finishes the screen.
		if(searchTypePopu.isShowing()){
			searchTypePopu.dismiss();
		}else{
			finish();
		}
	}
}
