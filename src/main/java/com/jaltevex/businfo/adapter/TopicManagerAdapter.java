/*
 * Shows InfoTopicBean items in rows of topic_manager_activity_item, each with the title, text,
 * discussion count and date. getView inflates a row only when the list view has none to recycle.
 * It caches the row's four text views in a ViewHolder stored as the row's tag, so reused rows skip
 * the findViewById lookups.
 */
package com.jaltevex.businfo.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltevex.businfo.domain.InfoTopicBean;
import com.jaltevex.businfo.main.R;

/**
 * 我的话题列表，行布局为topic_manager_activity_item
 */
public class TopicManagerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<InfoTopicBean> topicList;

	public TopicManagerAdapter(Context context, List<InfoTopicBean> topicList) {
		this.topicList = topicList;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use the row is inflated, its views are looked up once and the holder is
		// attached as the tag; the else branch depends on every recycled row having been tagged
		// here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_manager_activity_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_infoTopicTitle);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_infoTopicContent);
			holder.tvRecpiet = (TextView) convertView.findViewById(R.id.tv_infoTopicReceipt);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_infoTopicDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InfoTopicBean bean = topicList.get(position);
		holder.tvTitle.setText(bean.getListTitle());
		holder.tvContent.setText(bean.getListText());
		// getDiscussNum, getListText and getListDate are inherited from BusTraderingBean; only the
		// title is declared in InfoTopicBean itself.
		holder.tvRecpiet.setText(bean.getDiscussNum());
		holder.tvDate.setText(bean.getListDate());
		return convertView;
	}

	/**
	 * Per-row cache of the four text views, kept in the row's tag so it lives as long as the row.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvRecpiet;
		TextView tvDate;
	}
}
