/*
 * Lists pictures with a caption and opens the picture detail screen for the tapped entry. getView
 * reuses rows through a holder kept in the view tag, trims spaces from the caption, and passes the
 * picture url to loadImage. loadImage tags the image view with that url and uses any drawable the
 * loader returns at once. The callback sets the background later, but only if the tag still
 * matches. A tap passes only the entry's id.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.InfoPicBean;
import com.jaltevex.businfo.main.InfoPicCenterActivity;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.AsyncImageLoader.ImageCallback;

import java.util.List;

public class InfoPicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<InfoPicBean> infoPicList;
	private AsyncImageLoader asyncImageLoader;

	@SuppressWarnings("static-access")
	public InfoPicAdapter(Context context, List<InfoPicBean> infoPicList) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Without a recycled row, inflate one and keep its child views in a holder stored as the
		// tag; a recycled row brings its holder back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.info_pic_item, null);
			viewHolder.ivPicImg = (ImageView) convertView
					.findViewById(R.id.iv_infoPicImg);
			viewHolder.tvPicDes = (TextView) convertView
					.findViewById(R.id.tv_infoPicTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Strip ordinary and full-width spaces
		String des = infoPicList.get(position).getImgTitle()
				.replaceAll(" ", "").replaceAll(" ", "")
				.replaceAll("　", "");
		viewHolder.tvPicDes.setText(des);
		loadImage(infoPicList.get(position).getImgUrl(),viewHolder.ivPicImg);
		// Each binding installs a new listener, so a recycled row opens the entry now at its
		// position.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,InfoPicCenterActivity.class);
				// The entry is looked up at tap time, so the list must still hold an element at
				// this position then.
				intent.putExtra("articleId", infoPicList.get(position).getListId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Child views of one picture row, found once when the row is inflated.
	 */
	class ViewHolder {
		ImageView ivPicImg;
		TextView tvPicDes;
	}
	private void loadImage(final String url,final ImageView iv) {
		// The url tag names the picture this view expects, and a later binding of the same view
		// overwrites it.
		iv.setTag(url);
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						// Example: a row bound to url A is recycled for url B before A arrives;
						// the tag is now B, so A's callback draws nothing.
						if (url.equals(iv.getTag())) {
							iv.setBackgroundDrawable(imageDrawable);
							iv.setVisibility(View.VISIBLE);
						}
					}
				});
		// On a cache miss the old background is cleared until the callback sets the new one,
		// unless the cell has since been bound to another url.
		iv.setBackgroundDrawable(cacheImage);
		if (cacheImage != null) {
			iv.setVisibility(View.VISIBLE);
		}
	}
}
