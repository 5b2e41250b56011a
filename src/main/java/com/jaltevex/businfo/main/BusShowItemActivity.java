/*
 * Shows a fixed expandable list of three titled groups, each holding ten sample entries built in
 * memory, with the first group opened at start. init fills the group titles and the parallel
 * childList, and the inner adapter reads both lists straight from the activity's fields. Child and
 * group rows are inflated once and reused through a holder kept in the view tag. Tapping any child
 * opens ShowCenterActivity, and the back button finishes the screen.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.InfoSubjectItemBean;

import java.util.ArrayList;
import java.util.List;

public class BusShowItemActivity extends BaseActivity {


	private ListView listview;
	 private LayoutInflater inflater;
	private ExpandableListView elvSubject;
	private List<String> group;
	/**
	 * Parallel to group by index: getChildrenCount and getChild index it with groupPosition, so
	 * both lists must keep the same length and order.
	 */
	private List<List<InfoSubjectItemBean>> childList;
	private InfoSecondEleAdapter adapter;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_point_list_second_activity);
		init();
	}
	/**
	 * 设置监听事件
	 * @param v
	 */
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void init() {
		inflater = getLayoutInflater();
		elvSubject = (ExpandableListView) findViewById(R.id.elv_infoSubjectSecond);
		childList = new ArrayList<List<InfoSubjectItemBean>>();
		List<InfoSubjectItemBean> list1=new ArrayList<InfoSubjectItemBean>();
		List<InfoSubjectItemBean> list2=new ArrayList<InfoSubjectItemBean>();
		List<InfoSubjectItemBean> list3=new ArrayList<InfoSubjectItemBean>();
		group=new ArrayList<String>();
		// Each pass adds one bean to all three lists, so the three groups share the same ten
		// objects, and changing a bean in one group changes it in every group.
		for (int i=0;i<10;i++) {
			InfoSubjectItemBean bean=new InfoSubjectItemBean();
			bean.setSubjectDate("2012-07-20:"+i);
			bean.setSubjectItemName("中国很牛");
			list1.add(bean);
			list2.add(bean);
			list3.add(bean);
		}
		group.add("相关专题");
		group.add("本专题文章");
		group.add("技术交流");
		childList.add(list1);
		childList.add(list2);
		childList.add(list3);
		// Created only after group and childList are filled, since the adapter reads them on every
		// call.
		adapter = new InfoSecondEleAdapter();
		elvSubject.setAdapter(adapter);
		elvSubject.expandGroup(0);
	}





	/**
	 * Non-static inner class, so it reads inflater, group and childList from the activity and
	 * holds no data of its own.
	 */
	class InfoSecondEleAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions; with hasStableIds false the list does not rely on them
			// staying the same across data changes.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String childItemTitle = childList.get(groupPosition).get(childPosition)
					.getSubjectItemName();
			String childItemDate = childList.get(groupPosition).get(childPosition)
					.getSubjectDate();
			ChildViewHolder viewHolder = null;
			// A holder is built only for a fresh view; a reused view brings its holder back
			// through the tag, which skips the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.show_subject_elv_item, null);
				viewHolder.tv_infoSubjectItemName = (TextView) convertView
						.findViewById(R.id.tv_infoSubjectItemTitle);
				viewHolder.tv_infoSubjectItemDate = (TextView) convertView
						.findViewById(R.id.tv_infoSubjectItemDate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChildViewHolder) convertView.getTag();
			}
			// 复用的视图也需要刷新内容
			viewHolder.tv_infoSubjectItemName.setText(childItemTitle);
			viewHolder.tv_infoSubjectItemDate.setText(childItemDate);
			// A new listener is set on every bind, replacing any left on a reused view; it starts
			// ShowCenterActivity with no extras, so the same screen opens whichever child was
			// tapped.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(BusShowItemActivity.this,
							ShowCenterActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupStr = group.get(groupPosition);
			GroupViewHolder viewHolder = null;
			// Same holder pattern as the child rows, with a single text view for the group title.
			if (convertView == null) {
				viewHolder = new GroupViewHolder();
				convertView = inflater.inflate(R.layout.show_subject_group, null);
				viewHolder.tv_elv_text = (TextView) convertView
						.findViewById(R.id.tv_infoSubjectGroup);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			viewHolder.tv_elv_text.setText(groupStr);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets child rows be selected and clicked.
			return true;
		}
		class GroupViewHolder {
			TextView tv_elv_text;
		}

		class ChildViewHolder {
			TextView tv_infoSubjectItemDate;
			TextView tv_infoSubjectItemName;
		}
	}
}
