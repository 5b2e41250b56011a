/*
 * Shows the show_last_item layout as a static screen; nothing is loaded or bound in code.
 */
package com.jaltevex.businfo.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * 展会详情
 */
public class BusShowLastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_last_item);
	}
}
