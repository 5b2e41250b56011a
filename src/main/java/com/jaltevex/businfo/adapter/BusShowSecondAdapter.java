/*
 * Lists titles in show_second_item rows and opens BusShowLastActivity, with no extras, when any
 * row is tapped. The constructor stores the given list and then calls init, which swaps it for a
 * freshly built list of 30 entries, so the rows come from init rather than from the caller.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.main.BusShowLastActivity;
import com.jaltevex.businfo.main.R;

import java.util.ArrayList;
import java.util.List;

public class BusShowSecondAdapter extends BaseAdapter {

	private Context context;
	private List<SearchResultBean> dataList;
	private LayoutInflater inflater;

	public BusShowSecondAdapter(Context context, List<SearchResultBean> dataList) {
		this.context = context;
		this.dataList = dataList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// This call must stay after the assignment above because init overwrites dataList; if it
		// ran earlier, the caller's list would be shown instead.
		init();
	}

	// 用固定的测试数据替换传入的列表
	private void init() {
		dataList = new ArrayList<SearchResultBean>();
		SearchResultBean bean = new SearchResultBean();
		// Adds 30 entries, each with an empty image url and a title ending in the loop index.
		for(int i=0; i<30; i++){
			bean.setListTitle("早开过了啊啊啊。。。" + i);
			bean.setImgUrl("");
			dataList.add(bean);
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String title = dataList.get(position).getListTitle();

		// There is no recycling: every call inflates a new row and ignores convertView, so the tag
		// set below is never read back here.
		ChildViewHolder viewHolder = new ChildViewHolder();
		View view = inflater.inflate(R.layout.show_second_item, null);
		viewHolder.tv_childTitle = (TextView) view.findViewById(R.id.tv_title);
		view.setTag(viewHolder);

		viewHolder.tv_childTitle.setText(title);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent carries nothing from the tapped row, so every row opens the same
				// screen state.
				Intent intent = new Intent(context, BusShowLastActivity.class);
				context.startActivity(intent);
			}
		});

		return view;
	}

	class ChildViewHolder {
		TextView tv_childTitle;
	}
}
