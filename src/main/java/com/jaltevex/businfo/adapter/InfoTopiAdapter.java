/*
 * Lists discussion topics with a title, a text excerpt, the author's nickname, a reply count and a
 * date, and opens the information screen for the tapped topic. getView reuses a recycled row's
 * holder, removes spaces from the title and text, and binds the other fields unchanged. A tap
 * passes the whole topic object as an extra, along with a fixed type, type id and screen title.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltevex.businfo.domain.InfoTopicBean;
import com.jaltevex.businfo.main.InfoCenterActivity;
import com.jaltevex.businfo.main.R;

import java.util.List;

public class InfoTopiAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<InfoTopicBean> topicList;

	@SuppressWarnings("static-access")
	public InfoTopiAdapter(Context context, List<InfoTopicBean> topicList) {
		this.context = context;
		this.topicList = topicList;
		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Without a recycled row, inflate one and look up its five text views once; a recycled row
		// supplies its holder through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.info_topic_item, null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_infoTopicTitle);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_infoTopicContent);
			holder.tvAuthor = (TextView) convertView
					.findViewById(R.id.tv_infoTopicAuthor);
			holder.tvRecpiet = (TextView) convertView
					.findViewById(R.id.tv_infoTopicReceipt);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_infoTopicDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Strip ordinary and full-width spaces (and line breaks from the content)
		String title=topicList.get(position).getListTitle().replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", "");
		holder.tvTitle.setText(title);
		// Line breaks are removed from the text as well, so a multi-line text reads as one run;
		// for example "a b\nc" becomes "ab\nc" after the space passes and then "abc".
		String content=topicList.get(position).getListText().replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", "").replaceAll("\n", "");
		holder.tvContent.setText(content);
		holder.tvAuthor.setText(topicList.get(position).getNickName());
		holder.tvRecpiet.setText(topicList.get(position).getDiscussNum());
		holder.tvDate.setText(topicList.get(position).getListDate());
		
		
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,InfoCenterActivity.class);
				// The bean itself goes into the intent, so its type must be one putExtra accepts,
				// such as Serializable or Parcelable.
				intent.putExtra("topicBean", topicList.get(position));
				intent.putExtra("type", "topic");
				// String extras go with the bean: type "topic", type id "0", and a fixed screen
				// title.
				intent.putExtra("typeId", "0");
				intent.putExtra("title", "话题内容");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Child views of one topic row, found once when the row is inflated.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvAuthor;
		TextView tvRecpiet;
		TextView tvDate;
	}
}
