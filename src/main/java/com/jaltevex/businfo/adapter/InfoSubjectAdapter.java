/*
 * Shows subjects, each with a name and a picture, and opens the subject's second-level screen on a
 * tap. getView inflates a new row on each call, fills a holder that is not kept on the view, trims
 * spaces from the name, and hands the picture url to loadImage. loadImage sets the loader's
 * returned drawable as the background, or a placeholder on a miss, and the callback replaces it
 * later. A tap passes a fixed type id of "4" together with the subject's id, description and
 * picture url.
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

import com.jaltevex.businfo.domain.InfoSubjectBean;
import com.jaltevex.businfo.main.InfoSubjectSecondActivity;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.AsyncImageLoader.ImageCallback;

import java.util.List;

public class InfoSubjectAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<InfoSubjectBean> subjectList;
	private AsyncImageLoader asyncImageLoader;

	@SuppressWarnings("static-access")
	public InfoSubjectAdapter(Context context,
			List<InfoSubjectBean> subjectList) {
		this.context = context;
		this.subjectList = subjectList;
		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return subjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call builds its own row and holder; convertView is not used.
		final ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.info_subje_item, null);
		holder.ivSubjectImg = (ImageView) view
				.findViewById(R.id.iv_infoSubjectItemPic);
		holder.tvSubjectTitle = (TextView) view
				.findViewById(R.id.tv_infoSubjectDes);
		// Strip ordinary and full-width spaces
		String title = subjectList.get(position).getSubjectName()
				.replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", "");
		holder.tvSubjectTitle.setText(title);
		loadImage(subjectList.get(position).getSubjectImg(),
				holder.ivSubjectImg);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						InfoSubjectSecondActivity.class);
				intent.putExtra("typeId", "4");
				intent.putExtra("listId", subjectList.get(position).getListId());
				// The description and picture url are passed exactly as read from the list, with
				// no trimming.
				intent.putExtra("des", subjectList.get(position).getSubjectDes());
				intent.putExtra("imgUrl", subjectList.get(position).getSubjectImg());
				context.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView ivSubjectImg;
		TextView tvSubjectTitle;
	}

	// Falls back to a placeholder until the image has been loaded
	private void loadImage(String url, final ImageView iv) {
		// The callback has no tag check; it draws into this call's view, which no other binding
		// shares because rows are not reused here.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						iv.setBackgroundDrawable(imageDrawable);
						iv.setVisibility(View.VISIBLE);
					}
				});
		if (cacheImage != null) {
			iv.setBackgroundDrawable(cacheImage);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setBackgroundResource(R.drawable.default_nopic);
			iv.setVisibility(View.VISIBLE);
		}
	}

}
