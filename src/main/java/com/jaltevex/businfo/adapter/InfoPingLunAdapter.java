/*
 * Binds comment entries to list rows that show the comment text, its author name and its date.
 * getView reuses a recycled row's holder when one is given and strips spaces from the text before
 * showing it. Author and date are shown as received. There are no pictures and no click handling.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltevex.businfo.domain.DiscussBean;
import com.jaltevex.businfo.main.R;

import java.util.List;

public class InfoPingLunAdapter extends BaseAdapter{
	/**
	 * Read at every call; positions index straight into this list.
	 */
	private List<DiscussBean> discussList;
	private Context context;
	private LayoutInflater inflater;
	
	@SuppressWarnings("static-access")
	public InfoPingLunAdapter(List<DiscussBean> discussList,Context context) {
		this.discussList=discussList;
		this.context=context;
		inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return discussList.size();
	}

	@Override
	public Object getItem(int position) {
		return discussList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate a new row and look up its three text views once, keeping them in a holder in the
		// tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.info_pinglun_item, null);
			holder.tvInfoPinglunContent=(TextView)convertView.findViewById(R.id.tv_infoPinglunContent);
			holder.tvInfoPinglunAuthor=(TextView)convertView.findViewById(R.id.tv_pinglunAuthor);
			holder.tvInfoPinglunDate=(TextView)convertView.findViewById(R.id.tv_pinglunDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Strip ordinary and full-width spaces
		String content=discussList.get(position).getListText().replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", "");
		holder.tvInfoPinglunContent.setText(content);
		holder.tvInfoPinglunAuthor.setText(discussList.get(position).getUserName());
		holder.tvInfoPinglunDate.setText(discussList.get(position).getListDate());
		return convertView;
	}
	class ViewHolder{
		TextView tvInfoPinglunContent;
		TextView tvInfoPinglunAuthor;
		TextView tvInfoPinglunDate;
	}
}
