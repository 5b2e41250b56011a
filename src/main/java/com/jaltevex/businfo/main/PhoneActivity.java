/*
 * Shows the stored call records from MyPhoneDao in a list and lets the user dial a record's
 * number, delete every record, or delete the records sharing a row's title. onCreate wires the
 * views and listeners in init, then copies the cursor rows into in-memory lists through
 * findAllTitle, then attaches MyAdapter, which reads myPhoneList. Each deletion goes to the DAO
 * first; the lists are then cleared and reloaded from a fresh cursor so the screen matches the
 * database. The last cursor and the DAO's helper are closed in onDestroy.
 */
package com.jaltevex.businfo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.dao.MyPhoneDao;
import com.jaltevex.businfo.domain.MyPhoneBean;

import java.util.ArrayList;
import java.util.List;

public class PhoneActivity extends Activity {
	private Button btn_back;
	private Button btn_empty;
	/**
	 * Gets three entries per row (name, number, title), while id_list gets one title per row, so
	 * an id_list index lines up with a myPhoneList position.
	 */
	private List<String> title_list=null;
	private List<String> id_list =null;
	private List<MyPhoneBean> myPhoneList=new ArrayList<MyPhoneBean>();
	private ListView lv;
	private MyPhoneDao myPhoneDao;
	/**
	 * Holds the cursor from the latest findAllTitle call; onDestroy closes this one.
	 */
	Cursor cursor;
	private String number;
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity);
		init();
		findAllTitle();
		// The adapter is attached after findAllTitle has filled myPhoneList, so its first getCount
		// already sees the loaded rows.
		lv.setAdapter(adapter);
	}

	/**
	 * Must run before findAllTitle, because it creates the DAO and the lists that findAllTitle
	 * appends to.
	 */
	private void init() {
		adapter=new MyAdapter();
		btn_back=(Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(listener);
		btn_empty=(Button) this.findViewById(R.id.btn_empty);
		btn_empty.setOnClickListener(listener);
		myPhoneDao=new MyPhoneDao(this);
		title_list=new ArrayList<String>();
		id_list=new ArrayList<String>();
		lv=(ListView)findViewById(R.id.lv_listcoll);
		lv.setOnItemLongClickListener(long_listener);
		lv.setOnItemClickListener(itemClickListener);
	}
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The position indexes myPhoneList, the same list MyAdapter counts and draws, so the
			// tapped row and the dialed number match; ACTION_DIAL opens the dialer with the number
			// filled in but does not place the call.
			Uri uri=Uri.parse("tel:"+myPhoneList.get(position).getNumber());
			Intent it=new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		}
	};
	/**
	 * Appends every cursor row to the lists without clearing them first, so callers clear the
	 * lists they rely on before reloading, or rows would appear twice.
	 */
	public void findAllTitle(){
		cursor=myPhoneDao.findAllMyPhone();
		while(cursor.moveToNext()){
			System.out.println("ssss");
			String name=cursor.getString(cursor.getColumnIndex("name"));
			number=cursor.getString(cursor.getColumnIndex("number"));
			String title=cursor.getString(cursor.getColumnIndex("title"));
			
			System.out.println(name);
			title_list.add(name);
			title_list.add(number);
			title_list.add(title);
			id_list.add(title);
			MyPhoneBean bean=new MyPhoneBean();
			bean.setNumber(cursor.getString(cursor.getColumnIndex("number")));
			bean.setName(cursor.getString(cursor.getColumnIndex("name")));
			bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));

			myPhoneList.add(bean);
		}
	}

	/**
	 * Sizes and fills rows from myPhoneList; getItem and getItemId are not used by this class's
	 * listeners, which index myPhoneList directly.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myPhoneList.size();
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
			// A new row view is inflated on every call, and convertView is not reused.
			View view=LayoutInflater.from(PhoneActivity.this).inflate(R.layout.phone_item, null);
			TextView tv_name=(TextView)view.findViewById(R.id.tv_name);
			TextView tv_number=(TextView)view.findViewById(R.id.tv_number);
			TextView tv_tilte=(TextView)view.findViewById(R.id.tv_tilte);
			
			tv_name.setText(myPhoneList.get(position).getName());
			tv_number.setText(myPhoneList.get(position).getNumber());
			tv_tilte.setText(myPhoneList.get(position).getTitle());
			System.out.println("@@@@@@"+myPhoneList.size());
			return view;
		}
	}
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both buttons and tells them apart by comparing the clicked view
			// with the stored button fields.
			if(v==btn_back){
				finish();
			}else if(v==btn_empty){
				AlertDialog.Builder bd=new AlertDialog.Builder(PhoneActivity.this).setTitle("温馨提示").setMessage("您确定删除所有拨打记录吗？").setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Order matters: delete in the DAO, clear the in-memory lists, reload from
						// the now-empty cursor, then set the adapter again so the list redraws.
						myPhoneDao.deleteAllMyPhone();
						title_list.clear();
						myPhoneList.clear();
						id_list.clear();
						findAllTitle();
						lv.setAdapter(adapter);
					}
				});
				bd.create().show();
			}
		}
	};
	private AdapterView.OnItemLongClickListener long_listener=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,final View view,final int position, long id) {
			
			AlertDialog.Builder build = new AlertDialog.Builder(PhoneActivity.this).setTitle(
					"点击确定将删除与此标题相同的所有拨打记录？").setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// id_list at the pressed position holds that row's title, which is
							// passed to deleteMyPhoneByName.
							myPhoneDao
									.deleteMyPhoneByName(id_list
											.get(position));
							myPhoneList.clear();	
							id_list.clear();
							findAllTitle();
							// Makes the ListView call getCount and getView again against the
							// reloaded myPhoneList.
							adapter.notifyDataSetChanged();
							System.out.println(title_list.size());
							Toast.makeText(PhoneActivity.this, "删除成功！",2000).show();
						}
					});
			build.show();

			// Returning true consumes the long press, so the dial click listener does not also
			// fire.
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		// cursor was set by findAllTitle during onCreate, so it is non-null here.
		cursor.close();
		myPhoneDao.helper.close();
		super.onDestroy();
	}
}
