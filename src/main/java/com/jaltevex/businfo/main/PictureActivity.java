/*
 * Shows the image files in the app's infoPicDownloads folder on external storage as a thumbnail
 * grid; tapping one opens BigPictureActivity with that file's path. init builds the folder path
 * from the inherited appName, collects matching files through getPicFromSD and getImageFile, and
 * attaches AppsAdapter only when at least one image was found. The path list is shared by the
 * adapter and the click listener, which both index it by grid position.
 */
package com.jaltevex.businfo.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity{
	private GridView mGrid;
	private ImageView iv;
	private List<String> list;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_activity);
		init();
	}

	private void init() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/"+appName
				+ "/infoPicDownloads/");
		if (file.exists()) {
			list = getPicFromSD(Environment.getExternalStorageDirectory()
					+ "/"+appName + "/infoPicDownloads/");
		} else {
			Toast.makeText(PictureActivity.this, "请先下载图片！",2000).show();
		}
		mGrid = (GridView) findViewById(R.id.grid);
		// With no folder or no images, no adapter is set and the grid stays empty, so no item
		// click can arrive.
		if (list != null && list.size() > 0) {
			mGrid.setAdapter(new AppsAdapter());
		}

		mGrid.setOnItemClickListener(itemClickListener);
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(backListener);
	}
	private  View.OnClickListener backListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(PictureActivity.this, BigPictureActivity.class);
			// The path travels under the extra key "1"; BigPictureActivity has to read the same
			// key.
			intent.putExtra("1", list.get(position));
			startActivity(intent);
		}
	};

	/**
	 * Reads only the direct entries of the directory, not subfolders, and keeps the paths whose
	 * extension names an image type.
	 */
	private List<String> getPicFromSD(String PicturePath) {

		List<String> picList = new ArrayList<String>();

		File f = new File(PicturePath);
		File[] files = f.listFiles();

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (getImageFile(file.getPath())) {
				picList.add(file.getPath());
			}
		}

		return picList;

	}

	/**
	 * The extension is the text after the last dot, lowercased, so "a.JPG" gives "jpg" and
	 * matches; with no dot, lastIndexOf gives -1 and the whole name is compared.
	 */
	private boolean getImageFile(String fName) {

		boolean re = false;

		// 获取拓展名
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			re = true;
		}
		return re;
	}

	public class AppsAdapter extends BaseAdapter {

		public AppsAdapter() {
		}

		@Override
		public final int getCount() {
			return list.size();
		}

		@Override
		public final Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;

			// Recycled views are reused as they are; new ones get a fixed 150x150 pixel cell.
			if (convertView == null) {
				imageView = new ImageView(PictureActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new AbsListView.LayoutParams(150, 150)); // 设置图片缩放后的尺寸
			} else {
				imageView = (ImageView) convertView;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Requests subsampling by 5 per side, so a 1000x750 photo decodes to roughly 200x150,
			// which keeps the thumbnails small in memory.
			options.inSampleSize = 5;
			System.out.println(list.size());
			Bitmap bitmap = BitmapFactory.decodeFile(list.get(position),options);// 本地图片
			// decodeFile returns null for a file it cannot decode; the view then keeps whatever
			// drawable it already had.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			return imageView;

		}

	}

}
