/*
 * Lets a user fill in a supply or purchase business opportunity, attach up to three cropped
 * pictures and send it all to the server's doPubBusiness action. On start it builds the form and
 * starts two worker threads that fetch the area and industry lists used by the two pick dialogs.
 * Pictures go from the gallery or camera through the system crop screen into setPicToView. That
 * method saves each one as a JPEG under dir and keeps picList (thumbnails plus a trailing add
 * tile) aligned index by index with list (the saved file paths). Publishing runs checkData, then a
 * confirm dialog, then pubBusOpp on a worker thread, whose result returns to the UI thread through
 * handler.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.util.HttpFormUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**发布商机**/
public class BusOppPubActivity extends BaseActivity {
	/**
	 * Thumbnails shown in the gallery, with defaultdw (the add tile) kept as the last element, so
	 * n attached pictures give a size of n+1.
	 */
	private List<Drawable> picList;
	private BusoppAddPicAdapter adapter;
	private Drawable defaultdw;

	private EditText etTitle, etPrice, etCount, etDes, etCon, etAdd, etPer, etComName;
	private RadioButton rbGongying, rbQiugou;
	private TextView tvClassType, tvArea;
	private Gallery gv_busPics;
	
	/**
	 * Form values copied from the views by checkData; pubBusOpp reads them on its worker thread,
	 * so checkData must have run before a publish.
	 */
	private String title, price, count, des, con, add, per, classType, area, classId,comName;
	
	private SharedPreferences userInfoSp;
	/** 暂存行业分类和区域分类的临时变量 **/
	private Map<String, String> areaItem, classItem;
	/**
	 * Each row holds either areaId, areaName and simpleName, or classId and className, as parsed
	 * from the server; the pickers look up the chosen display name in these rows.
	 */
	private List<Map<String, String>> areaDataList, classDataList;

	/**
	 * classTypeId is set by the industry picker and sent as classType; error and status hold the
	 * fields of the last publish reply.
	 */
	private String error, status, classTypeId;
	private ProgressDialog pd;
	/**
	 * Saved file paths of the attached pictures, in the same order as picList without the add
	 * tile. The same list object is stored in photoPath under userIcon, so both see every add and
	 * delete.
	 */
	private List<String> list;
	private Map<String, List<String>> photoPath;

	/**
	 * Short area code chosen in the area picker and sent to the server as area.
	 */
	private String simpleName;
	
	private String areaName;// 所在区域名称
	/**
	 * Both arrays stay null until their loader thread has parsed the whole list; the click
	 * handlers treat null or empty as still loading.
	 */
	private String[] areaNames,classTypeNames;//查询到所有的区域名称和行业分类给临时变量草箱
	
	//图片上传需要保存到本地再上传
	private String dir,fileName;

	private int picPosition = 0;

	/**
	 * Message 1 comes from pubBusOpp. A status of "success" shows the pending-review toast, and
	 * any other status shows the server's error text. Message 2 comes when the request or its reply
	 * fails. The progress dialog created in pubBusOpp is closed either way, unless the screen is
	 * already gone (onDestroy nulls pd).
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				String error = b.getString("error");
				String status = b.getString("status");
				if (status != null && "success".equals(status)) {
					Toast.makeText(BusOppPubActivity.this, "发布商机成功，请等待审核", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(BusOppPubActivity.this, error, Toast.LENGTH_LONG).show();
				}
				if (pd == null) break;
				pd.cancel();
				break;
			case 2:
				Toast.makeText(BusOppPubActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				if (pd == null) break;
				pd.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Clears the collections and drops view and data references before the base class does its own
	 * teardown.
	 */
	@Override
	protected void onDestroy() {
		//归还内存
		if(picList != null){
			picList.clear();
			picList = null;
		}
		userInfoSp = null;
		adapter = null;//adapter上下所有的变量释放
		gv_busPics = null;
		defaultdw =null;
		etTitle =null;
		etPrice =null;
		etCount = null;
		etDes=null;
		etCon=null;
		etAdd =null;
		etPer =null;
		tvClassType=null;
		tvArea=null;
		rbGongying=null;
		rbQiugou=null;
		title=null;
		price=null;
		count=null;
		des=null;
		con=null;
		add=null;
		per=null;
		classType=null;
		area=null;
		classId=null;
		if(areaItem != null){
			areaItem.clear();
			areaItem =null;
		}
		if(classItem != null){
			classItem.clear();
			classItem =null;
		}
		if(areaDataList != null){
			areaDataList.clear();
			areaDataList = null;
		}
		if(classDataList != null){
			classDataList.clear();
			classDataList =null;
		}
		error =null;
		status =null;
		pd=null;
		if(list != null){
			list.clear();
			list = null;
		}
		simpleName=null;
		areaName=null;
		areaNames=null;
		classType=null;
		classTypeId=null;
		dir=null;
		fileName=null;
		super.onDestroy();
	}
	/**
	 * The loader threads start only after init, because they add to areaDataList and
	 * classDataList, which init creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.busopp_pub_activity);
		init();
		getAreaList();// 获取地区信息
		getClassList();// 获取分类信息
	}

	/**
	 * Builds the form and posts it on a worker thread together with the collected picture paths.
	 * Text fields are URL-encoded as UTF-8, while price, num, classId, userId and comGId are sent
	 * as typed or stored.
	 */
	private void pubBusOpp() {
		// The dialog stays open until handler receives message 1 or 2 from the worker below.
		pd = new ProgressDialog(BusOppPubActivity.this);
		pd.setMessage("正在发送数据");
		pd.show();
		final Map<String, String> params = new HashMap<String, String>();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Any exception here, whether from encoding, the request or parsing the reply,
					// lands in the catch and becomes message 2.
					params.put("articleTitle", URLEncoder.encode(title, "utf-8"));
					params.put("price", price);
					params.put("num", count);
					params.put("articleContent", URLEncoder.encode(des, "utf-8"));
					params.put("comAdd", URLEncoder.encode(add, "utf-8"));
					params.put("linkType", URLEncoder.encode(con, "utf-8"));
					params.put("linkName", URLEncoder.encode(per, "utf-8"));
					params.put("classType", URLEncoder.encode(classTypeId, "utf-8"));
					params.put("area", URLEncoder.encode(simpleName, "utf-8"));
					params.put("comName", URLEncoder.encode(comName, "utf-8"));
					params.put("classId", classId);
					String userId = userInfoSp.getString("userId", null);
					params.put("userId", userId);
					params.put("comGId",comGroupId);
			 
					 Map<String,String > result = new HashMap<String, String>();
					// photoPath maps userIcon to the saved picture paths; if no picture was ever
					// added, the map is empty.
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl,
							"doPubBusiness", params, photoPath, 0);
					// The reply is read as {"response":{"error":...,"status":...}}; a missing key
					// throws a JSONException, which also ends in message 2.
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					JSONObject response = obj.getJSONObject("response");
					error = response.getString("error");
					status = response.getString("status");
					// 将结果通过消息发送给主ui线程
					Message msg = new Message();
					msg.what = 1;
					Bundle data =new Bundle();
					data.putString("error", error);
					data.putString("status", status);
					msg.setData(data);
					handler.sendMessage(msg);
					//释放内存
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Dispatches by view id to go back, add a picture, publish, or open one of the two pickers.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_addPic:// 添加图片
			// picList counts the add tile too, so a size below 4 means at most two pictures are
			// attached; with three pictures the size is 4 and the limit toast shows.
			if (picList.size() < 4) {
				ShowPickDialog();
			} else {
				Toast.makeText(this, "每次最多只能上传3张图片", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_pubFree:
			// checkData both validates the form and copies the values that the confirm message and
			// pubBusOpp use.
			if (checkData()) {
				AlertDialog.Builder bd = new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage("您确定发布【" + title + "】这条商机吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
										pubBusOpp();// 发布商机
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
				bd.create().show();
			}
			break;
		case R.id.tv_busOppPutClassType: // 行业分类
			// classTypeNames is still null while getClassList is running, or after it failed.
			if(classTypeNames != null && classTypeNames.length>0){
				new AlertDialog.Builder(this).setTitle("请选择行业")
						.setItems(classTypeNames, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tvClassType.setText(classTypeNames[which]);//设置选择的行业分类到textview
								// The loop does not stop at the first match, so if two rows share
								// a name, the classId of the last one wins.
								for (int i = 0; i < classDataList.size(); i++) {
									if(classTypeNames[which].equals(classDataList.get(i).get("className"))){
										//当选中的值和所查询出来的value相等时候获取ID
										classTypeId = classDataList.get(i).get("classId");
									}
								}
							}
						}).show();
			}else{
				Toast.makeText(this, "正在加载数据，请稍后", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.tv_busOppPutArea://所在区域
			if(areaNames != null && areaNames.length>0){
				new AlertDialog.Builder(this).setTitle("请选择区域")
						.setItems(areaNames, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tvArea.setText(areaNames[which]);
								// As with the industry picker, the last row whose areaName matches
								// decides simpleName.
								for (int i = 0; i < areaDataList.size(); i++) {
									if(areaNames[which].equals(areaDataList.get(i).get("areaName"))){
										//当选中的值和所查询出来的value相等时候获取ID
										simpleName = areaDataList.get(i).get("simpleName");
									}
								}
							}
						}).show();
			}else{
				Toast.makeText(this, "正在加载数据，请稍后", Toast.LENGTH_LONG).show();
			}
		break;
		}
	}

	/**
	 * Both buttons set fileName before leaving the screen, because savePicFromCam and setPicToView
	 * later write to dir/fileName. The timestamp has 14 digits and uses hh, a 12-hour hour field.
	 * Request code 1 is the gallery and 2 is the camera.
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(this).setTitle("设置图片......")
				.setNegativeButton("本地相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Date date = new Date();
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
						fileName = df.format(date) + ".jpeg";// 设置保存文件名
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setType("image/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						/* 取得相片后返回本画面 */
						startActivityForResult(intent, 1);
					}
				})
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Date date = new Date();
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
						fileName = df.format(date) + ".jpeg";// 设置保存文件名
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						startActivityForResult(intent, 2);
					}
				}).show();
	}

	/**
	 * Checks the fields in a fixed order and shows only the first failing toast; it returns true
	 * only when every required check passes. The picker text views are checked only for text,
	 * while the ids actually sent come from the picker listeners.
	 */
	private boolean checkData() {
		boolean flag = false;
		title = etTitle.getText().toString();
		price = etPrice.getText().toString();
		count = etCount.getText().toString();
		des = etDes.getText().toString();
		con = etCon.getText().toString();
		add = etAdd.getText().toString();
		per = etPer.getText().toString();
		comName =etComName.getText().toString();
		classType = tvClassType.getText().toString();
		area = tvArea.getText().toString();
		// If neither radio button is checked, classId keeps whatever an earlier call set, because
		// it is a field.
		if (rbGongying.isChecked()) {
			classId = "1";// 如果是供应商机,传入的值就是1
		} else if (rbQiugou.isChecked()) {
			classId = "2";// 如果是求购商机,传入的值就是2
		}
		if (title==null||"".equals(title.trim())) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_LONG).show();
		} else if (price==null||"".equals(price.trim())) {
			Toast.makeText(this, "价格不能为空", Toast.LENGTH_LONG).show();
		} else if (classId==null||"".equals(classId.trim())) {
			Toast.makeText(this, "供应/求购必选一项", Toast.LENGTH_LONG).show();
		} else if (count==null||"".equals(count.trim())) {
			Toast.makeText(this, "数量不能为空", Toast.LENGTH_LONG).show();
		} else if (des==null||"".equals(des.trim())) {
			Toast.makeText(this, "描述信息不能为空", Toast.LENGTH_LONG).show();
		} else if (con==null||"".equals(con.trim())) {
			Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_LONG).show();
		} else if (con!=null&&!isMobileNO(con)) {
			Toast.makeText(this, "非正确格式的手机号", Toast.LENGTH_LONG).show();
		} else if (add==null||"".equals(add.trim())) {
			Toast.makeText(this, "联系地址不能为空", Toast.LENGTH_LONG).show();
		} else if (per==null||"".equals(per.trim())) {
			Toast.makeText(this, "联系人不能为空", Toast.LENGTH_LONG).show();
		} else if (classType==null||"".equals(classType.trim())) {
			Toast.makeText(this, "请选择行业分类", Toast.LENGTH_LONG).show();
		} else if (area ==null||"".equals(area.trim())) {
			Toast.makeText(this, "请选择所在区域", Toast.LENGTH_LONG).show();
		}else if(comName == null){
			flag = true;
			comName ="";// 公司名称可为空
		}else{
			flag = true;
		}
		return flag;
	}

	/**
	 * 验证手机号格式：13、15(第三位不为4)、18(第三位为0或5-9)开头的11位号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// The class [^4,\D] accepts any digit except 4 after 15, and 18 takes 0 or 5 to 9. For
		// example, 185 followed by eight digits matches, while 184 followed by eight digits does
		// not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Request code 1 is the gallery, 2 the camera and 3 the crop screen; both 1 and 2 lead into
	 * crop, and only 3 adds a picture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or crop returns here without touching picList or list.
		if (resultCode != RESULT_OK) {
			Log.e("Other", "ActivityResult resultCode error");
			return;
		}
		getContentResolver();
		/**
		 * 因为两种方式都用到了startActivityForResult方法，这个方法执行完后都会执行onActivityResult方法，
		 * 所以为了区别到底选择了那个方式获取图片要进行判断，这里的requestCode跟startActivityForResult的第二个参数对应
		 */
		if (requestCode == 1) {// 相册
			try {
				Uri originalUri = data.getData(); // 获得图片的uri
				String[] proj = { MediaStore.Images.Media.DATA };
				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				// 按我个人理解 这个是获得用户选择的图片的索引值
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String path = cursor.getString(column_index);
				// The gallery path is compared with list, which holds the paths of files saved
				// under dir; the crop itself starts from the picked Uri.
				if (!list.contains(path)) {
					startPhotoZoom(data.getData());
				} else {
					Toast.makeText(this, "请勿选择同一张图片", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any failure while reading the gallery result, such as a missing data column, is
				// only logged.
				Log.e("Other", e.toString());
			}
		} else if (requestCode == 2) {// 拍照
			// The camera thumbnail is saved to dir/fileName and that file is passed to crop; the
			// crop result later overwrites the same file in setPicToView.
			File temp = savePicFromCam(data);
			startPhotoZoom(Uri.fromFile(temp));
		} else if (requestCode == 3) {// 图片截完
			if (data != null) {
				setPicToView(data);
			}
		}
	}

	// 获取图片写到SDcard并返回图片的路径
	private String setPicToView(Intent picdata) {
		// Reads the cropped bitmap from the data extra, which startPhotoZoom asked for with
		// return-data, and writes it as a full-quality JPEG to dir/fileName. It returns the path,
		// or null when there are no extras.
		Bundle extras = picdata.getExtras();
		String headPicPath = null;// 头像保存的路径
		if (extras != null) {
			File path = new File(dir);
			if (!path.exists())
				path.mkdirs();
			File headPic = new File(dir, fileName);
			headPicPath = headPic.getPath();
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			// Drawable初始化直接为图片
			Drawable drawable = new BitmapDrawable(photo);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bytes = bos.toByteArray();
			try {
				headPic.createNewFile();
				FileOutputStream fos = new FileOutputStream(headPic);
				fos.write(bytes);
				fos.close();
				// The add tile is removed and re-added after the new picture, so it stays last and
				// picList index i matches list index i for every picture.
				if (picList.contains(defaultdw)) {
					picList.remove(defaultdw);
				}
				picList.add(drawable);
				picList.add(defaultdw);
				adapter.notifyDataSetChanged();
				// Adding to list already changes photoPath, which holds this same list under
				// userIcon; the put only makes sure the key exists.
				list.add(headPicPath);
				photoPath.put("userIcon", list);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println(headPicPath);
		return headPicPath;
	}

	// 调用系统剪切工具对图片进行剪切
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	// 拍照的时候保存并返回图片
	private File savePicFromCam(Intent data) {
		// 获取到拍照图片
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			File path = new File(dir);
			// 先建立路径
			if (!path.exists())
				path.mkdirs();
			File file = new File(dir, fileName);
			Bitmap photo = (Bitmap) bundle.getParcelable("data");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bytes = bos.toByteArray();
			try {
				file.createNewFile();
				FileOutputStream fos;
				fos = new FileOutputStream(file);
				fos.write(bytes);
				fos.close();
				return file;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Creates photoPath, picList and list before the adapter, which stores references to the same
	 * two lists, so changes made here show in the gallery.
	 */
	private void init(){
		photoPath = new HashMap<String, List<String>>();
		gv_busPics = (Gallery) findViewById(R.id.gb_busPics);
		getLayoutInflater().inflate(R.layout.busopp_addpic, null);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.add_pic);
		defaultdw = new BitmapDrawable(bm);
		picList = new ArrayList<Drawable>();
		picList.add(0, defaultdw);
		list = new ArrayList<String>();
		adapter = new BusoppAddPicAdapter(this, picList, list);// 初始化调用的适配器
		gv_busPics.setAdapter(adapter);
		gv_busPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last tile, the add tile, opens the picker; taps on pictures do nothing.
				if (position == picList.size() - 1) {
					if (picList.size() < 4) {
						ShowPickDialog();
					} else {
						Toast.makeText(BusOppPubActivity.this, "每次最多只能上传3张图片", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// Pictures go to the external storage root, then appName, then busPics; the folder is
		// created on the first save.
		dir = Environment.getExternalStorageDirectory()+"/"+appName;
		dir = dir + "/busPics/";
		areaDataList = new ArrayList<Map<String, String>>();
		classDataList = new ArrayList<Map<String, String>>();
		userInfoSp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		etTitle = (EditText) findViewById(R.id.et_busOppPubTitle);
		etPrice = (EditText) findViewById(R.id.et_busOppPutPrice);
		etCount = (EditText) findViewById(R.id.et_busOppPutCount);
		etDes = (EditText) findViewById(R.id.et_busOppPutDes);
		etCon = (EditText) findViewById(R.id.et_busOppPutConnect);
		etAdd = (EditText) findViewById(R.id.et_busOppPutAdd);
		etPer = (EditText) findViewById(R.id.et_busOppPubPer);
		etComName = (EditText)findViewById(R.id.et_busOppPubComName);
		tvClassType = (TextView) findViewById(R.id.tv_busOppPutClassType);
		tvArea = (TextView) findViewById(R.id.tv_busOppPutArea);
		rbGongying = (RadioButton) findViewById(R.id.rb_Gongying);
		rbQiugou = (RadioButton) findViewById(R.id.rb_Qiugou);
	}

	/**
	 * Loads areas on a worker thread. areaNames is only assigned after areaDataList is filled, so
	 * until then, or after any failure, the area picker keeps showing the loading toast.
	 */
	public void getAreaList() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String,String >  resultMap = new HashMap<String, String>();
				params.put("comGId",comGroupId);
				try {
					resultMap = HttpFormUtil.sendData2Server(hostUrl,
							"getAreaList", params, null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					JSONObject response = obj.getJSONObject("response");
					JSONArray jsonArray = response.getJSONArray("getAreaRsp");
					// Each item must have areaId, areaName and simpleName; a missing key throws
					// and ends the whole load, leaving areaNames null.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.optJSONObject(i);
						areaItem = new HashMap<String, String>();
						areaItem.put("areaId", item.get("areaId").toString());
						areaItem.put("areaName",item.get("areaName").toString());
						areaItem.put("simpleName", item.get("simpleName").toString());
						areaDataList.add(areaItem);
					}
					// The names are copied in areaDataList order, and the array is assigned before
					// it is filled.
					areaNames = new String[areaDataList.size()];
					for (int i = 0; i < areaDataList.size(); i++) {
						areaNames[i] = areaDataList.get(i).get("areaName");
					}
					//释放内存
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Same pattern as getAreaList for industry classes: classTypeNames stays null until the whole
	 * list has been parsed.
	 */
	public void getClassList() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String,String > resultMap =new HashMap<String, String>();
				params.put("comGId",comGroupId);
				try {
					resultMap = HttpFormUtil.sendData2Server(hostUrl, "getClassList", params,null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					JSONObject response = obj.getJSONObject("response");
					JSONArray jsonArray = response.getJSONArray("getClassRsp");
					// Each item must have classId and className; a missing key throws and leaves
					// classTypeNames null.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.optJSONObject(i);
						classItem = new HashMap<String, String>();
						classItem.put("classId", item.get("classId").toString());
						classItem.put("className",item.get("className").toString());
						classDataList.add(classItem);
					}
					classTypeNames = new String[classDataList.size()];
					for (int i = 0; i < classDataList.size(); i++) {
						classTypeNames[i] = classDataList.get(i).get("className");
					}
					//释放内存
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shows picList in the gallery, and deletes a picture from picList and listPath together by
	 * position.
	 */
	class BusoppAddPicAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<Drawable> picList;
		private List<String> listPath;

		public BusoppAddPicAdapter(Context context, List<Drawable> picList,
				List<String> listPath) {
			this.context = context;
			this.picList = picList;
			this.listPath = listPath;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return picList.size();
		}

		public Object getItem(int position) {
			return picList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView iv;
			ImageButton ibn_Del;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;// 加载R.layout.busopp_addpic
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.busopp_addpic, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.btn_addPic);
				holder.ibn_Del = (ImageButton) convertView.findViewById(R.id.ibn_delBusPic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv.setBackgroundDrawable(picList.get(position));
			// Delete removes the same index from both lists, which keeps them aligned because the
			// add tile is last and never deletable.
			holder.ibn_Del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					picList.remove(position);
					listPath.remove(position);
					notifyDataSetChanged();
				}
			});
			// The add tile at the end gets no delete button, while every picture tile shows one.
			if (position == picList.size()-1) {
				holder.ibn_Del.setVisibility(View.GONE);
			} else {
				holder.ibn_Del.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
