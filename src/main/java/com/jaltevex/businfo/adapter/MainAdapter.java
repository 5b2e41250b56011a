/*
 * Fills a grid of home items from maps keyed "listTitle" and "iconUrl" and shows only each item's
 * icon. The constructor reads the screen size through an Activity context and derives one
 * FrameLayout.LayoutParams shared by every icon. getView reuses item views through a ViewHolder
 * and hands each icon url to loadImage. The title text is set on each bind and then hidden.
 */
package com.jaltevex.businfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;

import java.util.List;
import java.util.Map;

/**
 * MainAdapter 首页
 * 
 */
public class MainAdapter extends BaseAdapter {
	/**
	 * 数据
	 */
	private List<Map<String, String>> homeDataList;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 异步图片加载
	 */
	private AsyncImageLoader asyncImageLoader;

	/**
	 * activity
	 */
	private Activity activity;

	/**
	 * 布局参数
	 */
	FrameLayout.LayoutParams childParams;
	/**
	 * Screen width in pixels, read in the constructor.
	 */
	private int width;
	/**
	 * Starts as the screen height and ends as the reduced height computed in the constructor.
	 */
	private int height;

	/**
	 * 构造函数
	 */
	public MainAdapter() {
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param homeDataList
	 *            数据
	 */
	public MainAdapter(Context context,
			List<Map<String, String>> homeDataList, int resHeight) {
		this.context = context;
		this.homeDataList = homeDataList;
		this.asyncImageLoader = new AsyncImageLoader();
		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;
		// 高度
		this.height = this.height - resHeight - this.height / 3;
		// 布局参数
		this.childParams = new FrameLayout.LayoutParams(this.width / 3 - 20,
				this.height / 3 - 20);
		this.childParams.gravity = Gravity.CENTER;
		// Fixed sizes replace the computed ones only on an exact match. These checks use the
		// reduced height from above, not the raw screen height; any other size keeps the computed
		// values.
		if (this.height == 1280 && this.width == 800) {
			childParams.height = 230;
			childParams.width = 250;
		} else if (this.height == 1280 && this.width == 720) {
			childParams.height = 230;
			childParams.width = 220;
		} else if (this.height == 800 && this.width == 480) {
			childParams.height = 130;
			childParams.width = 150;
		} else if (this.height == 854 && this.width == 480) {
			childParams.height = 145;
			childParams.width = 150;
		} else if (this.height == 320 && this.width == 240) {
			childParams.height = 40;
			childParams.width = 75;
		} else if (this.height == 728 && this.width == 480) {
			childParams.height = 105;
			childParams.width = 150;
		}
	}

	/**
	 * 获取条目总数
	 */
	public int getCount() {
		return this.homeDataList.size();
	}

	/**
	 * 获取条目对象
	 */
	public Object getItem(int arg0) {
		return this.homeDataList.get(arg0);
	}

	/**
	 * 获取条目ID
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * 条目视图
	 */
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.main_item, null);
			holder.iv_homeGvItem = (ImageView) convertView
					.findViewById(R.id.iv_homeGvItem);
			holder.fl_shouye = (FrameLayout) convertView
					.findViewById(R.id.ll_shouye);
			holder.tv_homeGvItem = (TextView) convertView
					.findViewById(R.id.tv_homeGvItem);
			// The one childParams object is set on every icon view, so all icons share a single
			// size.
			holder.iv_homeGvItem.setLayoutParams(this.childParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Strips the listed space characters. A map without "listTitle" throws
		// NullPointerException here.
		String title = this.homeDataList.get(position).get("listTitle")
				.replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", "");

		this.loadImage(this.homeDataList.get(position).get("iconUrl"),
				holder.iv_homeGvItem);

		holder.tv_homeGvItem.setText(title);
		// The title is filled in but hidden on every bind, so only the icon is visible.
		holder.tv_homeGvItem.setVisibility(View.GONE);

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
	private void loadImage(final String url, final ImageView iv) {
		// The tag records the url the view is now bound to. The callback checks it so that a late
		// image for a recycled view's earlier item is dropped.
		iv.setTag(url);
		Drawable cacheImage = this.asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						if (url.equals(iv.getTag())) {
							iv.setBackgroundDrawable(imageDrawable);
							iv.setVisibility(View.VISIBLE);
						}
					}
				});
		// A null result clears any picture a recycled view still shows from its earlier item.
		iv.setBackgroundDrawable(cacheImage);
		if (cacheImage != null) {
			iv.setVisibility(View.VISIBLE);
		} else {
			// The view is made visible even with no cached image. It stays without a background
			// until the callback supplies one for the url it is still bound to.
			iv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 条目视图管理器
	 */
	class ViewHolder {
		/**
		 * 父布局
		 */
		FrameLayout fl_shouye;
		/**
		 * 列表项图片
		 */
		ImageView iv_homeGvItem;
		/**
		 * 列表项文字
		 */
		TextView tv_homeGvItem;
	}

}
