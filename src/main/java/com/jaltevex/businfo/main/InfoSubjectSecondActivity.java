/*
 * Shows one subject's description and image above an expandable list of its sections, each holding
 * dated article entries. init reads the list id, type id, description and image URL from the
 * launching intent and starts the image load. getInfoSubject then fetches the sections on a
 * background thread, filling group and childList in parallel so that index i of one matches index
 * i of the other. Only after message 0 reaches handler on the main thread is the adapter created
 * and every group expanded, so the adapter never sees lists still being filled. Tapping an entry
 * opens InfoCenterActivity for that article.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.domain.InfoSubjectItemBean;
import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.AsyncImageLoader.ImageCallback;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公众资讯-专题二级列表
 *
 */

public class InfoSubjectSecondActivity extends BaseActivity {
	private LayoutInflater inflater;
	private ExpandableListView elvSubject;
	/**
	 * One child list per group, at the same index as its title in group.
	 */
	private List<List<InfoSubjectItemBean>> childList;
	private List<String> group;
	private TextView tvSubjectDes;
	private ImageView ivSubjectImg;
	private String subjectDes;
	private String subjectImg;
	private ProgressDialog pd;
	private AsyncImageLoader asyncImageLoader;
	private String listId;
	private InfoSecondEleAdapter adapter;
	private String typeId;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				// With no groups the list is left without an adapter.
				if(group.size()>0){
					adapter = new InfoSecondEleAdapter();
					elvSubject.setAdapter(adapter);
					// Read right after setAdapter, while all groups are still collapsed, so the
					// count equals the number of groups; the loop bound stays fixed while
					// expanding adds child rows.
					int groupCount = elvSubject.getCount();
					for(int i=0;i<groupCount;i++){
						elvSubject.expandGroup(i);
					}
				}
				break;
			case 1:
				pd.dismiss();
				Toast.makeText(InfoSubjectSecondActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_subject_second_activity);
		init();
		getInfoSubject();
	}
	public void click(View v){
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			
			break;

		default:
			break;
		}
	}
	
	private void getInfoSubject(){
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String, String>();
				Map<String,String> fileMap = new HashMap<String, String>();
				params.put("comGId", comGroupId);
				params.put("typeId", typeId);
				params.put("listId", listId);
				try {
					// Sends the inherited group id together with the type and list ids taken from
					// the intent.
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "getTopicList", params, null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
					JSONArray array = obj.getJSONArray("getListRsp");
					for(int i=0;i<array.length();i++){
						JSONObject obj1 = array.getJSONObject(i);
						// listTitle and getList are required for each section; if either is
						// missing, the exception ends in message 1 and no adapter is created.
						group.add(obj1.getString("listTitle"));
						JSONArray array2 = obj1.getJSONArray("getList");
						List<InfoSubjectItemBean> children = new ArrayList<InfoSubjectItemBean>();
						for(int j=0;j<array2.length();j++){
							JSONObject obj2 = array2.getJSONObject(j);
							InfoSubjectItemBean bean = new InfoSubjectItemBean();
							bean.setSubjectItemName(obj2.optString("listTitle", "未填写"));
							bean.setListId(obj2.optString("ListId", ""));
							bean.setSubjectDate(obj2.optString("listDate", "未填写"));
							children.add(bean);
							
						}
						// Appended after its title so the two lists keep matching indexes.
						childList.add(children);
					}
					handler.sendEmptyMessage(0);
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
				
			}
		}).start();
	}
	private void init() {
		asyncImageLoader = new AsyncImageLoader();
		tvSubjectDes = (TextView) findViewById(R.id.tv_subjectDes);
		ivSubjectImg = (ImageView) findViewById(R.id.iv_subjectImg);
		pd = new ProgressDialog(this);
		pd.setMessage("正在请求数据");
		listId = this.getIntent().getStringExtra("listId");
		typeId = this.getIntent().getStringExtra("typeId");
		subjectDes = this.getIntent().getStringExtra("des");
		subjectImg = this.getIntent().getStringExtra("imgUrl");
		tvSubjectDes.setText(subjectDes);
		// Runs before the section request, so the image loads independently of the list.
		loadImage(subjectImg, ivSubjectImg);
		inflater = this.getLayoutInflater();
		elvSubject = (ExpandableListView) findViewById(R.id.elv_infoSubjectSecond);
		childList = new ArrayList<List<InfoSubjectItemBean>>();
		group = new ArrayList<String>();
		
	}
	private void loadImage(String imageUrl, final ImageView iv) {
		// A non-null return is used at once; otherwise a placeholder is shown and the callback
		// sets the loaded drawable when it is invoked.
		Drawable cacheImage=asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				iv.setBackgroundDrawable(imageDrawable);
				iv.setVisibility(View.VISIBLE);
			}
		});
		if(cacheImage!=null){
			iv.setBackgroundDrawable(cacheImage);
			iv.setVisibility(View.VISIBLE);
		}else{
			iv.setBackgroundResource(R.drawable.default_nopic);
			iv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reads group and childList directly; positions serve as group and child ids, and hasStableIds
	 * returns false.
	 */
	class InfoSecondEleAdapter extends BaseExpandableListAdapter{


		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			String childItemTitle = childList.get(groupPosition).get(childPosition).getSubjectItemName();
			String childItemDate = childList.get(groupPosition).get(childPosition).getSubjectDate();
			ChildViewHolder viewHolder = new ChildViewHolder();
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// its own click listener bound to its positions.
			View view = inflater.inflate(R.layout.info_subject_elv_item, null);
			viewHolder.tv_infoSubjectItemName = (TextView) view.findViewById(R.id.tv_infoSubjectItemTitle);
			viewHolder.tv_infoSubjectItemDate = (TextView) view.findViewById(R.id.tv_infoSubjectItemDate);
			viewHolder.tv_infoSubjectItemName.setText(childItemTitle);
			viewHolder.tv_infoSubjectItemDate.setText(childItemDate);
			view.setTag(viewHolder);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the article with type "4" and the entry's title, using the positions
					// captured when the row was built.
					Intent intent = new Intent(InfoSubjectSecondActivity.this,InfoCenterActivity.class);
					intent.putExtra("articleId", childList.get(groupPosition).get(childPosition).getListId());
					intent.putExtra("typeId", "4");
					intent.putExtra("infoTitle", childList.get(groupPosition).get(childPosition).getSubjectItemName());
					startActivity(intent);
				}
			});
			
			return view;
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String groupStr = group.get(groupPosition);
			GroupViewHolder viewHolder=null;
			// Group rows are recycled: a fresh view stores its holder in its tag, and a reused
			// view reads the holder back from it.
			if(convertView==null){
				viewHolder = new GroupViewHolder();
				convertView = inflater.inflate(R.layout.info_subject_group, null);
				viewHolder.tv_elv_text = (TextView) convertView.findViewById(R.id.tv_infoSubjectGroup);
				convertView.setTag(viewHolder);
			}else{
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
			return true;
		}
		class GroupViewHolder{
			TextView tv_elv_text;
		}
		class ChildViewHolder{
			TextView tv_infoSubjectItemName;
			TextView tv_infoSubjectItemDate;
		}
		
	}
	
	
}
