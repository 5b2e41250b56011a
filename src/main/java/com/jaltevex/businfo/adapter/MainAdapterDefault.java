/*
 * Fills a grid of built-in home items from a map of two parallel arrays: "homeItemImg" holds
 * drawable resource ids and "homeItemTitle" holds labels. The constructor reads the screen size
 * through an Activity context and picks fixed sizes for a few exact resolutions. getView reuses
 * item views through a ViewHolder and sets the image and title for each position.
 */
package com.jaltevex.businfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;

import java.util.Map;

/**
 * MainAdapterDefault 程序默认列表项
 * 
 */
public class MainAdapterDefault extends BaseAdapter {
	/**
	 * 数据
	 */
	private Map<String, Object[]> homeDataList;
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
	LinearLayout.LayoutParams params;
	FrameLayout.LayoutParams childParams;
	private int width;
	private int height;

	/**
	 * 构造函数
	 */
	public MainAdapterDefault() {
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param homeDataList
	 *            数据
	 */
	public MainAdapterDefault(Context context,
			Map<String, Object[]> homeDataList, int resWidth, int resHeight) {
		this.context = context;
		this.homeDataList = homeDataList;
		// Both param objects default to 100 by 80 pixels. That size is kept for any screen not
		// matched below.
		params = new LinearLayout.LayoutParams(100, 80);
		childParams = new FrameLayout.LayoutParams(100, 80);
		this.asyncImageLoader = new AsyncImageLoader();
		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;
		// 布局参数
		if (this.height == 1280 && this.width == 800) {
			params.height = 230;
			params.width = 250;
			childParams.height = 230;
			childParams.width = 250;
		} else if (this.height == 800 && this.width == 480) {
			params.height = 130;
			params.width = 150;
			childParams.height = 130;
			childParams.width = 150;
		} else if (this.height == 854 && this.width == 480) {
			params.height = 145;
			params.width = 150;
			childParams.height = 145;
			childParams.width = 150;
		} else if (this.height == 320 && this.width == 240) {
			params.height = 40;
			params.width = 75;
			childParams.height = 40;
			childParams.width = 75;
		} else if (this.height == 728 && this.width == 480) {
			params.height = 105;
			params.width = 150;
			childParams.height = 105;
			childParams.width = 150;
		}
	}

	/**
	 * 获取条目总数
	 */
	public int getCount() {
		// The count comes from the image array alone. "homeItemTitle" must have at least as many
		// entries, or getView throws ArrayIndexOutOfBoundsException for the extra positions.
		return this.homeDataList.get("homeItemImg").length;
	}

	/**
	 * 获取条目对象
	 */
	public Object getItem(int arg0) {
		// Returns the boxed resource id for the position, not its title.
		return this.homeDataList.get("homeItemImg")[arg0];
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
			convertView = inflater.inflate(R.layout.main_default, null);
			holder.iv_homeGvItem = (ImageView) convertView
					.findViewById(R.id.iv_homeGvItem);
			holder.tv_homeGvItem = (TextView) convertView
					.findViewById(R.id.tv_homeGvItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each image entry must be an Integer resource id; any other type makes this cast throw
		// ClassCastException.
		holder.iv_homeGvItem.setImageResource((Integer) this.homeDataList
				.get("homeItemImg")[position]);
		// Each title entry must be a CharSequence such as a String.
		holder.tv_homeGvItem
				.setText((CharSequence) this.homeDataList.get("homeItemTitle")[position]);

		return convertView;
	}

	/**
	 * 条目视图管理器
	 * 
	 */
	class ViewHolder {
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
