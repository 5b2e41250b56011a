/*
 * Shows the user's saved collection entries as a list of titles and lets them open, delete or
 * clear them. The stored rows are read once through the collection DAO's cursor, and each row is
 * copied into three lists that share one order: titles, ids and beans. The adapter draws only the
 * titles. A long press deletes one row from the database and from all three lists, a tap opens a
 * screen chosen by the row's action, and the clear button deletes every stored row.
 */
package com.jaltevex.businfo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.domain.MyCollectionBean;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends Activity {
	private SQLiteDatabase writeDatabase;
	private ListView lv;
	private MyAdapter adapter;
	private Button btn_back;
	private TextView tv;
	private Button btn_empty;
	/**
	 * title_list, id_list and myCollectionList run in parallel: findAllTitle appends one entry to
	 * each per row, so index i in all three names the same list row, and a deletion must remove
	 * the same position from every list.
	 */
	private List<String> title_list  = null;
	private List<String> id_list = null;
	private MyCollectionDao myCollectionDao;
	/**
	 * Left open after findAllTitle finishes, and closed in onDestroy.
	 */
	Cursor cursor;
    private List<MyCollectionBean> myCollectionList = new ArrayList<MyCollectionBean>();
	private SQLiteDatabase readDatabase;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_activity);
		init();
		// init must run first because it creates the DAO and the empty lists that findAllTitle
		// fills; the adapter is attached afterwards, so its first count already includes every
		// loaded row.
		findAllTitle();
		System.out.println(title_list.size());
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
	}
	private void init(){
		myCollectionDao = new MyCollectionDao(this);
		title_list = new ArrayList<String>();
		id_list = new ArrayList<String>();
		lv = (ListView)findViewById(R.id.lv_listcoll);
		lv.setOnItemLongClickListener(long_listener);
		lv.setOnItemClickListener(itemClickListener);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_empty = (Button)findViewById(R.id.btn_empty);
		btn_back.setOnClickListener(listener);
		btn_empty.setOnClickListener(listener);
		tv = (TextView)findViewById(R.id.tv);
	}
    private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v==btn_back ){
				finish();
			}else if(v==btn_empty){
				AlertDialog.Builder bd=new AlertDialog.Builder(CollectionActivity.this).
						setTitle("温馨提示").
						setMessage("您确定清空收藏吗？").
						setNegativeButton("取消",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// After all rows are deleted, clearing title_list is what empties
								// the view, because getCount reads only that list's size.
								myCollectionDao.deleteAllMyCollection();
								title_list.clear();
								adapter.notifyDataSetChanged();
							}
						});
				bd.create().show();
			}
		}
    };
    private AdapterView.OnItemLongClickListener long_listener = new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(CollectionActivity.this).setTitle("是否删除此条收藏？").
				setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is read at position before any list removal; once the lists
						// shift, the same index would point at the next row.
						myCollectionDao.deleteMycollectionById(id_list.get(position));
						title_list.remove(position);
						id_list.remove(position);
						myCollectionList.remove(position);
						adapter.notifyDataSetChanged();
						System.out.println(title_list.size());
						Toast.makeText(CollectionActivity.this, "删除成功！", 2000).show();
					}
				}).show();
			// Returning true consumes the long press, so the item click listener does not also
			// fire for it.
			return true;
		}
    	
    };
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("1");		
			// The stored action string picks the target screen; a null or unrecognised action
			// opens nothing. For example, "getBusinessInfoQG" starts BusProcureContentActivity
			// with articleId, typeId and title extras.
			String action=myCollectionList.get(position).getAction();
			
			if(action!=null&& "getContentInfo".equals(action)){
				Intent intent=new Intent(CollectionActivity.this,InfoCenterActivity.class);
				intent.putExtra("articleId", myCollectionList.get(position).getArticleId());
				intent.putExtra("typeId", myCollectionList.get(position).getTypeId());
				// This branch sends the title under "infoTitle", while the other branches use
				// "title".
				intent.putExtra("infoTitle", myCollectionList.get(position).getListTitle());
				startActivity(intent);
			}else if(action!=null&& "getBusinessInfoQG".equals(action)){
				Intent intent=new Intent(CollectionActivity.this,BusProcureContentActivity.class);
				intent.putExtra("articleId", myCollectionList.get(position).getArticleId());
				intent.putExtra("typeId", myCollectionList.get(position).getTypeId());

				intent.putExtra("title", myCollectionList.get(position).getListTitle());
				startActivity(intent);
			}else if(action!=null&& "getBusinessInfoGY".equals(action)){
				Intent intent=new Intent(CollectionActivity.this,BusSupplyContentActivity.class);
				intent.putExtra("articleId", myCollectionList.get(position).getArticleId());
				intent.putExtra("typeId", myCollectionList.get(position).getTypeId());
				intent.putExtra("title", myCollectionList.get(position).getListTitle());
				startActivity(intent);
			}else if(action!=null&& "getBusinessInfoHY".equals(action)){
				// Only this branch sends no typeId extra.
				Intent intent=new Intent(CollectionActivity.this,BusYellowContentActivity.class);
				intent.putExtra("articleId", myCollectionList.get(position).getArticleId());
				intent.putExtra("title", myCollectionList.get(position).getListTitle());
				startActivity(intent);
			}else if(action!=null&& "getContentInfoPic".equals(action)){
				Intent intent=new Intent(CollectionActivity.this,InfoPicCenterActivity.class);
				intent.putExtra("articleId", myCollectionList.get(position).getArticleId());
				intent.putExtra("typeId", myCollectionList.get(position).getTypeId());
				intent.putExtra("title", myCollectionList.get(position).getListTitle());
				startActivity(intent);
			}else if(action!=null&& "getContentInfoVideo".equals(action)){
				Intent intent=new Intent(CollectionActivity.this,InfoVideoCenterActivity.class);
				intent.putExtra("articleId", myCollectionList.get(position).getArticleId());
				intent.putExtra("typeId", myCollectionList.get(position).getTypeId());
				intent.putExtra("title", myCollectionList.get(position).getListTitle());
				startActivity(intent);
			}
		}
	};
	public void findAllTitle(){//查询所有收藏并加载标题
		  cursor = myCollectionDao.findAllMyCollection();
		  // A new cursor sits before its first row, so moveToNext visits each row once; an empty
		  // result adds nothing to the lists.
		  while(cursor.moveToNext()){
			  System.out.println("ssss");
				String articleTitle = cursor.getString(cursor.getColumnIndex("listTitle"));
				String articleId = cursor.getString(cursor.getColumnIndex("articleId"));
				System.out.println(articleTitle);
				title_list.add(articleTitle);
				id_list.add(articleId);
				MyCollectionBean bean = new MyCollectionBean();
				bean.setAction(cursor.getString(cursor.getColumnIndex("action")));
				bean.setArticleId(cursor.getString(cursor.getColumnIndex("articleId")));
				bean.setListTitle(cursor.getString(cursor.getColumnIndex("listTitle")));
				bean.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
				myCollectionList.add(bean);
			}
	}  
	class MyAdapter extends BaseAdapter{
		@Override 
		public int getCount() {
			// The row count comes from title_list alone, so only that list has to be changed for
			// the view to grow or shrink.
			return title_list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0; 
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh TextView is built on every call and convertView is never reused; the padding
			// is in pixels, and setTextSize(20) is read as scaled pixels.
			TextView tv = new TextView(CollectionActivity.this);
			tv.setPadding(8, 5, 8, 5);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
					AbsListView.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);
			tv.setText(title_list.get(position));
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(20);
			return tv;
		}
	}  
    @Override
    protected void onDestroy() {
    	// The cursor is closed before the DAO's helper that owns its database.
    	cursor.close();
    	myCollectionDao.helper.close();
    	super.onDestroy();
    }
}
