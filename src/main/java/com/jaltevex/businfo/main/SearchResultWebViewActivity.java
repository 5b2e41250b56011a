/*
 * Loads one fixed article page into a WebView when created, and closes itself once the user comes
 * back to it after it was stopped.
 */
package com.jaltevex.businfo.main;

import android.os.Bundle;
import android.webkit.WebView;

public class SearchResultWebViewActivity extends BaseActivity {
	
	private WebView wv_subDiv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_webview);
		
		wv_subDiv = (WebView)findViewById(R.id.wv_searchInfo);
		wv_subDiv.loadUrl("http://www.news-site.example/college/article/20120525/5929.html");
	}
	

	//重新回到该页面时直接关闭
	@Override		
	protected void onRestart() {		
	    super.onRestart();
		if(this != null){
			finish();
		}
	}
	
	
}
