/*
 * Binds a list of InfoVideoBean items to list rows and opens InfoVideoCenterActivity when a row is
 * tapped. getView inflates each row view once and keeps its child views in a ViewHolder stored as
 * the row's tag. On every bind it refills the text, starts an image load through loadImage and
 * replaces the row's click listener. Rows and click handlers both read the constructor's list by
 * position.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.InfoVideoBean;
import com.jaltevex.businfo.main.InfoVideoCenterActivity;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;

import java.util.List;

/**
 * InfoVideoAdapter 资讯视频列表
 * 
 */
public class InfoVideoAdapter extends BaseAdapter {
	/**
	 * 数据
	 */
	private List<InfoVideoBean> infoVideoDataList;
	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 布局渲染器
	 */
	private LayoutInflater inflater;
	/**
	 * 异步图片加载
	 */
	private AsyncImageLoader asyncImageLoader;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param infoVideoDataList
	 *            数据
	 */
	public InfoVideoAdapter(Context context, List<InfoVideoBean> infoVideoDataList) {
		this.context = context;
		this.infoVideoDataList = infoVideoDataList;
		// Fetched once here and reused by getView for every newly inflated row.
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One loader per adapter; images it has not yet returned arrive later through the callback
		// given in loadImage.
		this.asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * 获取条目总数
	 */
	public int getCount() {
		return infoVideoDataList.size();
	}

	/**
	 * 获取条目对象
	 */
	public Object getItem(int arg0) {
		return infoVideoDataList.get(arg0);
	}

	/**
	 * 获取条目ID
	 */
	public long getItemId(int arg0) {
		// The id is the position itself, so an item's id changes if the list order changes.
		return arg0;
	}

	/**
	 * 条目视图
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Only a null convertView is inflated. A recycled row already carries its holder as a tag,
		// so the findViewById lookups run once per row view, not once per bind.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the inflater does not apply layout params from the
			// XML root of the row.
			convertView = inflater.inflate(R.layout.info_video_lv_item, null);
			holder.tvInfoMainTitle = (TextView) convertView
					.findViewById(R.id.tv_infoVideoLvItemTitle);
			holder.tvInfoMainContent = (TextView) convertView
					.findViewById(R.id.tv_infoVideoLvItemContent);
			holder.tvInfoMainDate = (TextView) convertView
					.findViewById(R.id.tv_infoVideoLvItemTime);
			holder.ivInfoMainPic = (ImageView) convertView
					.findViewById(R.id.iv_infoVideoPic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// The listed space characters are stripped before display, so a title "Bus 12 news" shows
		// as "Bus12news". A null title throws NullPointerException here.
		String title = infoVideoDataList.get(position).getInfoVideoTitle()
				.replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", "");
		holder.tvInfoMainTitle.setText(title);

		String content = infoVideoDataList.get(position).getInfoVideoDes()
				.replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", "");
		holder.tvInfoMainContent.setText(content);

		// The date is shown exactly as the bean holds it.
		holder.tvInfoMainDate.setText(infoVideoDataList.get(position)
				.getInfoVideoDate());

		loadImage(infoVideoDataList.get(position).getImgUrl(),
				holder.ivInfoMainPic);

		// A fresh listener is set on every bind, replacing the one a recycled row held for its
		// earlier item, so a tap always opens the item now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						InfoVideoCenterActivity.class);
				// The extra carries the unstripped title rather than the text shown in the row.
				// typeId is the same "2" for every video item.
				intent.putExtra("title", infoVideoDataList.get(position)
						.getInfoVideoTitle());
				intent.putExtra("articleId", infoVideoDataList.get(position)
						.getListId());
				intent.putExtra("typeId", "2");
				context.startActivity(intent);
			}
		});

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
		// The tag names the picture the row now shows, so a late callback for a recycled row's
		// earlier item is ignored.
		iv.setTag(url);
		// The return value is whatever the loader can give at once; any later result comes through
		// imageLoaded.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						if (url.equals(iv.getTag())) {
							iv.setBackgroundDrawable(imageDrawable);
							iv.setVisibility(View.VISIBLE);
						}
					}
				});
		// A non-null return is shown at once. Otherwise the old picture is cleared and the image
		// appears only when the callback runs.
		iv.setBackgroundDrawable(cacheImage);
		if (cacheImage != null) {
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 条目视图管理器
	 * 
	 */
	class ViewHolder {
		/**
		 * 列表项标题
		 */
		TextView tvInfoMainTitle;
		/**
		 * 列表项内容
		 */
		TextView tvInfoMainContent;
		/**
		 * 列表项日期
		 */
		TextView tvInfoMainDate;
		/**
		 * 列表项图片
		 */
		ImageView ivInfoMainPic;
	}

}
