/*
 * Opens the "adLink" extra as a URI with whatever app handles ACTION_VIEW, then finishes straight
 * away without displaying its own layout.
 */
package com.jaltevex.businfo.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

public class CarouselItemActivity extends Activity 
{

	private WebView wv_ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carousel_detail);

		String adLink = this.getIntent().getExtras().getString("adLink");
		
		Uri uri = Uri.parse(adLink);

		Intent intent = new Intent(Intent.ACTION_VIEW,uri);

		this.startActivity(intent);

		this.finish();

	}
}
