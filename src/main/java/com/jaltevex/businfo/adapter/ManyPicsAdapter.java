/*
 * Supplies an endlessly repeating carousel of ad pictures. The count it reports is huge, so the
 * widget can keep scrolling, and every position maps back into the list as position modulo the
 * list size. Each map in the list holds a Bitmap under "bmp" and an optional link under "adLink".
 * Tapping a picture that has a link opens CarouselItemActivity with that link in its extras.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaltevex.businfo.main.CarouselItemActivity;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 图片适配器
 * 
 */
public class ManyPicsAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Fetched once in the constructor and used whenever getView needs a new item view.
	 */
	private LayoutInflater mInflater;
	/**
	 * 轮播图数据
	 */
	private List<Map<String, Object>> adImgBmpList;
	/**
	 * 异步图片加载
	 */
	private AsyncImageLoader asyncImageLoader;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public ManyPicsAdapter(Context context, List<Map<String, Object>> adImgBmpList) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.adImgBmpList = adImgBmpList;
		this.asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * 获得项目总数
	 */
	public int getCount() {
		// The list repeats over Integer.MAX_VALUE positions; position 7 over a list of 3 shows
		// entry 7 % 3 = 1.
		return Integer.MAX_VALUE;
	}

	/**
	 * 根据position获取项目
	 */
	public Object getItem(int position) {
		// Returns the raw position rather than a list entry.
		return position;
	}

	/**
	 * 根据position获取项目ID
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取摸个position的视图
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.many_pics_item, null);
		}
		// An empty list makes size() zero, and the modulo throws ArithmeticException. A map
		// without "bmp" yields a null bitmap.
		Bitmap bmp = (Bitmap) adImgBmpList.get(position % adImgBmpList.size()).get("bmp");
		// A new drawable wraps the bitmap on every bind, including for recycled views.
		Drawable drw = new BitmapDrawable(bmp);
		ImageView iv = (ImageView) convertView.findViewById(R.id.imgView);
		iv.setBackgroundDrawable(drw);
		final String adLink = (String) adImgBmpList.get(position % adImgBmpList.size()).get("adLink");
		// Only a non-null, non-empty link gets a listener that opens the detail screen.
		if (adLink != null && !"".equals(adLink)) {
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
		} else {
			// 复用的视图可能还带着其它图片的点击事件
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            图片地址
	 * @param iv
	 *            显示图片的视图
	 */
	private void loadImage(String url, final ImageView iv) {
		// A drawable the loader can give at once is shown straight away. Otherwise the callback
		// sets one later, without checking which item the view now shows.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				iv.setImageDrawable(imageDrawable);
				iv.setVisibility(View.VISIBLE);
			}
		});
		if (cacheImage != null) {
			iv.setImageDrawable(cacheImage);
			iv.setVisibility(View.VISIBLE);
		}
	}
}
