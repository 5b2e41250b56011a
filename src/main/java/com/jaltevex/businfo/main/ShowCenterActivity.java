/*
 * Shows the show_main_content layout as a static screen; no data is loaded or bound in code.
 */
package com.jaltevex.businfo.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * 展会内容
 */
public class ShowCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_main_content);
	}
}
