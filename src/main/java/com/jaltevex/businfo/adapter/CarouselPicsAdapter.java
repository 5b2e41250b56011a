/*
 * Feeds an endlessly repeating list of advertising bitmaps, each sized to the screen width and one
 * third of the screen height. getCount reports Integer.MAX_VALUE, and getView maps each position
 * onto the list with a modulo, so scrolling keeps cycling through the same images. A row whose
 * entry has a non-empty "adLink" opens CarouselItemActivity with that link; any other row gets no
 * click listener.
 */
package com.jaltevex.businfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltevex.businfo.main.CarouselItemActivity;
import com.jaltevex.businfo.main.R;

import java.util.List;
import java.util.Map;

/**
 * 资讯中心轮播Gallery的图片列表适配器，图片宽度为屏幕宽度、高度为屏幕高度的三分之一，列表循环显示.
 */
public class CarouselPicsAdapter extends BaseAdapter {
	private List<Map<String, Object>> adImgBmpList;
	private Context mContext;
	private LayoutInflater mInflater;
	private int width, height;
	private LinearLayout.LayoutParams params;

	/**
	 * @param context
	 * @param adImgBmpList 所有Bitmap图形（"bmp"）及其相对应的链接（"adLink"）
	 */
	public CarouselPicsAdapter(Context context, List<Map<String, Object>> adImgBmpList) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.adImgBmpList = adImgBmpList;
		//获取总宽度、总高度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The context must be an Activity, or the cast above throws ClassCastException.
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Computed once: on a 1080 by 1920 screen every image gets 1080 by 640, and the size is
		// not updated if the display changes later.
		params = new LinearLayout.LayoutParams(width, height / 3);
	}

	@Override
	public int getCount() {
		// The huge count makes the list look endless; real positions wrap through the modulo in
		// getView.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not the map at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the inflation is skipped for a recycled view; the image, size and listener are
		// reset below on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.carousel_item, null);
		}
		// The list must be non-empty, because position % 0 throws ArithmeticException. For
		// example, with 3 ads position 7 maps to 7 % 3 = 1, the second ad.
		Bitmap bmp = (Bitmap) adImgBmpList.get(position % adImgBmpList.size()).get("bmp");
		Drawable drw = new BitmapDrawable(bmp);
		((ImageView) convertView.findViewById(R.id.imgView)).setBackgroundDrawable(drw);
		((ImageView) convertView.findViewById(R.id.imgView)).setLayoutParams(params);
		
		//设置广告项的点击事件
		final String adLink = (String) adImgBmpList.get(position % adImgBmpList.size()).get("adLink");
		if(adLink == null || "".equals(adLink)){ // 防止没有链接操作的项在这里处理
			// Clearing the listener matters for recycled views, which may still carry the listener
			// of an ad that had a link.
			convertView.setOnClickListener(null);
			return convertView;
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CarouselItemActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("adLink", adLink);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
