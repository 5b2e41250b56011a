/*
 * Activity that does nothing beyond the default onCreate and sets no layout.
 */
package com.jaltevex.businfo.main;

import android.app.Activity;
import android.os.Bundle;

public class PushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
