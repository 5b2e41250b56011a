/*
 * Shows a list of pictures given as maps, reading each picture url under the key imgurl. getView
 * reuses rows through a holder kept in the view tag and calls loadImage. loadImage uses the
 * drawable the loader returns if there is one, or else a placeholder background. It keeps the url
 * in the view tag so that the asynchronous callback draws only onto a view still bound to that
 * url. Rows have no click handling.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.AsyncImageLoader.ImageCallback;

import java.util.List;
import java.util.Map;

public class InfoPicCenterAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> infoPicList;
	private AsyncImageLoader asyncImageLoader;

	@SuppressWarnings("static-access")
	public InfoPicCenterAdapter(Context context,
			List<Map<String, String>> infoPicList) {
		this.context = context;
		this.infoPicList = infoPicList;
		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return infoPicList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoPicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.info_pic_center_item, null);
			viewHolder.ivCenterImg = (ImageView) convertView
					.findViewById(R.id.iv_infoPicCenterImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the imgurl entry of each map is read; other entries are ignored.
		loadImage(infoPicList.get(position).get("imgurl"),
				viewHolder.ivCenterImg);
		return convertView;
	}

	// Falls back to a placeholder until the image has been loaded
	private void loadImage(final String url, final ImageView iv) {
		// The tag names the picture the row now shows, so a late callback for a recycled row's
		// earlier item is ignored.
		iv.setTag(url);
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						if (url.equals(iv.getTag())) {
							iv.setBackgroundDrawable(imageDrawable);
							iv.setVisibility(View.VISIBLE);
						}
					}
				});
		// Both branches make the view visible, so the cell is shown even before its picture
		// arrives.
		if (cacheImage != null) {
			iv.setBackgroundDrawable(cacheImage);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setBackgroundResource(R.drawable.default_nopic);
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the single image view of a row, so the lookup happens only when the row is inflated.
	 */
	class ViewHolder {
		ImageView ivCenterImg;
	}
}
