/*
 * Binds a list of string maps to rows of the my_busopp_lvitem layout, one map per row, copying its
 * "title", "content" and "time" values into three text views. getCount and getView read the
 * caller's list directly on every call, so it must not be null.
 */
package com.jaltevex.businfo.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltevex.businfo.main.R;

/**
 * 我的商机列表，每行显示"title"、"content"、"time"
 */
public class MyBusOppAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> dataList;

	public MyBusOppAdapter(Context context, List<Map<String, String>> dataList) {
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only a missing one is inflated; all three texts are
		// set on every call, so no values from an earlier item remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_busopp_lvitem, null);
		}
		Map<String, String> item = dataList.get(position);
		((TextView) convertView.findViewById(R.id.tv_mybusoppTitle)).setText(item.get("title"));
		((TextView) convertView.findViewById(R.id.tv_myBusoppCon)).setText(item.get("content"));
		((TextView) convertView.findViewById(R.id.tv_myBusOppTime)).setText(item.get("time"));
		return convertView;
	}
}
