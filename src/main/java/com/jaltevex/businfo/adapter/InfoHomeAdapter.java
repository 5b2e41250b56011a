/*
 * Shows information items in a list, each row with a title, a description, a date and a picture,
 * and opens the information screen for the tapped item. getView inflates a fresh row on every call
 * instead of reusing convertView, and it fills a holder that is never stored on the view. It trims
 * spaces from the title and description, then starts the picture load. loadImage sets the picture
 * as the image view's background, either at once from the drawable the loader returns or later
 * from the callback. A tap passes the item's title, its id and a fixed type id of "1" to the next
 * screen.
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

import com.jaltevex.businfo.domain.InfoBean;
import com.jaltevex.businfo.main.InfoCenterActivity;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.AsyncImageLoader.ImageCallback;

import java.util.List;

public class InfoHomeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<InfoBean> infoHomeDataList;
	private AsyncImageLoader asyncImageLoader;

	@SuppressWarnings("static-access")
	public InfoHomeAdapter(Context context, List<InfoBean> infoHomeDataList) {
		this.context = context;
		this.infoHomeDataList = infoHomeDataList;
		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return infoHomeDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoHomeDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and a new row are built on each call, so the holder is used only while this
		// call binds the row.
		final ViewHolder holder = new ViewHolder();
		final View view = inflater.inflate(R.layout.info_home_lv_item, null);
		holder.tvInfoMainTitle = (TextView) view
				.findViewById(R.id.tv_infoMainLvItemTitle);
		holder.tvInfoMainContent = (TextView) view
				.findViewById(R.id.tv_infoMainLvItemContent);
		holder.tvInfoMainDate = (TextView) view
				.findViewById(R.id.tv_infoMainLvItemTime);
		holder.ivInfoMainPic = (ImageView) view
				.findViewById(R.id.iv_infoMainLvItemPic);

		// Strip ordinary and full-width spaces
		String title = infoHomeDataList.get(position).getListTitle()
				.replaceAll(" ", "").replaceAll(" ", "")
				.replaceAll("　", "");
		holder.tvInfoMainTitle.setText(title);
		String content = infoHomeDataList.get(position).getDescription()
				.replaceAll(" ", "").replaceAll(" ", "")
				.replaceAll("　", "");
		holder.tvInfoMainContent.setText(content);
		holder.tvInfoMainDate.setText(infoHomeDataList.get(position)
				.getListDate());
		loadImage(infoHomeDataList.get(position).getImgurl(),
				holder.ivInfoMainPic);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InfoCenterActivity.class);
				// The intent carries the untrimmed title read from the list, not the display
				// string built above.
				intent.putExtra("infoTitle", infoHomeDataList.get(position)
						.getListTitle());
				intent.putExtra("articleId", infoHomeDataList.get(position)
						.getListId());
				// The type id is sent as the string "1", not as a number.
				intent.putExtra("typeId", "1");
				context.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHolder {
		TextView tvInfoMainTitle;
		TextView tvInfoMainContent;
		TextView tvInfoMainDate;
		ImageView ivInfoMainPic;
	}

	private void loadImage(String url, final ImageView iv) {
		// The callback writes straight into the view passed in; because getView inflates a new
		// view on each call, that view belongs to this binding alone.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						iv.setBackgroundDrawable(imageDrawable);
						iv.setVisibility(View.VISIBLE);
					}
				});
		// On a cache miss nothing is set here, so the new row keeps its layout's default
		// background until the callback fires.
		if (cacheImage != null) {
			iv.setBackgroundDrawable(cacheImage);
			iv.setVisibility(View.VISIBLE);
		}
	}
}
