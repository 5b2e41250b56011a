/*
 * Shows a local image on a full screen with no title bar. The file path arrives in the intent
 * extra "1" and is decoded straight into the ImageView.
 */
package com.jaltevex.businfo.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

/**
 * 显示一张已下载的大图，图片文件路径为extra "1"
 */
public class BigPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.big_picture_activity);
		ImageView iv = (ImageView) findViewById(R.id.iv);
		// The file is decoded at full size on the main thread; an unreadable path makes decodeFile
		// return null, which leaves the view empty.
		iv.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("1")));
	}
}
