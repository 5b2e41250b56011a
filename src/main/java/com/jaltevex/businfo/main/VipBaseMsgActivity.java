/*
 * Lets a logged-in member view and edit profile fields and change their avatar. onCreate opens the
 * "UserInfo" preferences and builds the views and the progress dialog in init, and then
 * getUserInfo loads the member record on a worker thread. Worker threads store their results in
 * the fields bean, status and error and report through handler with a message code. handleMessage
 * reads those fields on the UI thread, so each field is written before its message is sent. Saving
 * runs getData, sets upflag to 2 and calls updateVipInfo, while a new picture goes through gallery
 * or camera, then the crop step (request 3), then an upload with upflag 1.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.domain.UserBean;
import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VipBaseMsgActivity extends BaseActivity {
	private EditText tvNickName;
	private EditText et_zhiye;
	private EditText et_zhiwu;
	private RadioGroup rgSex;
	private RadioButton rbMan, rbWomean;

	private TextView tvAcount;

	private ProgressDialog pd;

	private SharedPreferences userInfoSp;
	private AsyncImageLoader asyncImageLoader;

	private String headPicPath;

	private Map<String, List<String>> photoPath;
	private ImageView iv_showPhoto;

	/**
	 * These are the message codes that handler switches on. The "no picture selected" case is sent
	 * as the literal 7 and has no constant.
	 */
	private static final int UPUSERPICOK = 1;
	private static final int UPUSERINFOOK = 2;
	private static final int GETMEMBERINFOOK = 4;
	private static final int UPUSERPICFAILURE = 3;
	private static final int GETMEMBERINFOFAILURE = 5;

	private String error;
	private String status;

	private String nickName;

	private String userId;

	private String zhiwu;

	private String sex;

	private String zhiye;
	private Drawable userIcon;
	private UserBean bean;
	/**
	 * Selects the branch in updateVipInfo: 1 uploads the avatar file along with the fields, and 2
	 * sends the fields with an empty userIcon. It is set right before each updateVipInfo call and
	 * read on the worker thread.
	 */
	private int upflag = 1;


	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and can touch views and pd.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPUSERPICOK:
				pd.dismiss();
				
				// Only the exact status "success" counts as success. Otherwise the server's error
				// text is shown as the toast.
				if (status != null && "success".equals(status)) {
					Toast.makeText(VipBaseMsgActivity.this, "上传头像成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(VipBaseMsgActivity.this, error, Toast.LENGTH_LONG).show();
				}
				break;
			case UPUSERINFOOK:
				pd.dismiss();
				if (status != null && "success".equals(status)) {
					Toast.makeText(VipBaseMsgActivity.this, "修改个人信息成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(VipBaseMsgActivity.this, error, Toast.LENGTH_LONG).show();
				}
				break;
			case UPUSERPICFAILURE:
				pd.dismiss();
				Toast.makeText(VipBaseMsgActivity.this, "修改头像失败", Toast.LENGTH_LONG).show();
				break;
			case GETMEMBERINFOOK:
				// Reached only after the worker has assigned bean, so bean is non-null here.
				loadImage(bean.getUserIcon(), iv_showPhoto);
				et_zhiwu.setText(bean.getComPost());
				et_zhiye.setText(bean.getComOffice());
				// "0" checks the man button and "1" the woman button. Any other value, including
				// the empty string from optString, leaves both unchecked.
				if (bean.getSex() != null && "0".equals(bean.getSex())) {
					rbMan.setChecked(true);
				} else if (bean.getSex() != null && "1".equals(bean.getSex())) {
					rbWomean.setChecked(true);
				}
				tvNickName.setText(bean.getNickName());
				pd.dismiss();
				break;
			// Unlike the other cases, this one does not dismiss pd, because updateVipInfo never
			// shows it.
			case 7:
				Toast.makeText(VipBaseMsgActivity.this, "您未选中任何图片", Toast.LENGTH_LONG).show();
				break;
			case GETMEMBERINFOFAILURE:
				pd.dismiss();
				Toast.makeText(VipBaseMsgActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_base_msg);
		userInfoSp = getSharedPreferences("UserInfo",
				MODE_PRIVATE);
		// Order matters: init reads userInfoSp, so userInfoSp must be assigned first. getUserInfo
		// calls pd.show(), so pd must already exist from init.
		init();
		getUserInfo();
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_saveVipInfo:
			// getData copies the view contents into fields before the worker starts, so the thread
			// reads plain strings and never the views.
			getData();
			upflag = 2;
			updateVipInfo();
			break;
		case R.id.btn_upUserPic:
			ShowPickDialog();
			break;
		}
	}

	private void getUserInfo() {
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> resultMap = new HashMap<String, String>();
				SharedPreferences userInfoSp = getSharedPreferences(
						"UserInfo", MODE_PRIVATE);
				// If no userId is stored, null is sent as the parameter.
				params.put("userId", userInfoSp.getString("userId", null));
				params.put("comGId", comGroupId);
				try {
					resultMap = HttpFormUtil.sendData2Server(hostUrl,
							"getMemberInfo", params, null, 0);
					// optString returns "" for a missing key, so absent profile fields become
					// empty strings. Only a missing "response" or "getContentRsp" object throws,
					// which leads to GETMEMBERINFOFAILURE.
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));JSONObject obj1 = obj.getJSONObject("response").getJSONObject("getContentRsp");
					bean = new UserBean();
					bean.setComOffice(obj1.optString("comOffice"));
					bean.setComPost(obj1.optString("comPost"));
					bean.setNickName(obj1.optString("nickName"));
					bean.setSex(obj1.optString("sex"));
					bean.setUserIcon(obj1.optString("userIcon", ""));

					Message msg = new Message();
					msg.what = GETMEMBERINFOOK;
					handler.sendMessage(msg);
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GETMEMBERINFOFAILURE);
				}
			}
		}).start();
	}

	// 保存信息
	private void updateVipInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> resultMap = new HashMap<String, String>();
				try {
					if (upflag == 1) {
						// headPicPath is set only by setPicToView after a successful write.
						// Without it, code 7 reports that no picture was chosen.
						if (headPicPath != null
								&& !"".equals(headPicPath.trim())) {
							List<String> picList = new ArrayList<String>();
							picList.add(headPicPath);
							System.out.println("headPicPath" + headPicPath);
							// The avatar goes through the file map under "userIcon", while the
							// text-only branch sends "userIcon" as an empty form value.
							photoPath.put("userIcon", picList);
							params.put("userId",
									userInfoSp.getString("userId", null));
							params.put("nickName",
									URLEncoder.encode(nickName, "utf-8"));
							params.put("sex", sex);
							params.put("job",
									URLEncoder.encode(zhiye, "utf-8"));
							params.put("post",
									URLEncoder.encode(zhiwu, "utf-8"));
							params.put("comGId", comGroupId);
							resultMap = HttpFormUtil.sendData2Server(hostUrl,
									"updateMemberInfo", params, photoPath, 0);
							// Both "status" and "error" are read with getString. If either is
							// absent, the call throws and the catch reports UPUSERPICFAILURE even
							// when the update itself went through.
							status = new JSONObject(resultMap.get("resultStr"))
									.getJSONObject("response").getString(
											"status");
							error = new JSONObject(resultMap.get("resultStr"))
									.getJSONObject("response").getString(
											"error");
							Message msg = new Message();
							msg.what = UPUSERPICOK;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(7);
						}
					} else if (upflag == 2) {
						params.put("userId",
								userInfoSp.getString("userId", null));
						params.put("nickName",
								URLEncoder.encode(nickName, "utf-8"));
						params.put("userIcon", "");
						params.put("sex", sex);
						params.put("job", URLEncoder.encode(zhiye, "utf-8"));
						params.put("post", URLEncoder.encode(zhiwu, "utf-8"));
						params.put("comGId", comGroupId);
						resultMap = HttpFormUtil.sendData2Server(hostUrl,
								"updateMemberInfo", params, null, 0);
						status = new JSONObject(resultMap.get("resultStr"))
								.getJSONObject("response").getString("status");
						error = new JSONObject(resultMap.get("resultStr"))
								.getJSONObject("response").getString("error");
						Message msg = new Message();
						msg.what = UPUSERINFOOK;
						handler.sendMessage(msg);
					}
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					// Any exception in either branch ends here, so a failed text-only save also
					// shows the avatar-failure toast.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = UPUSERPICFAILURE;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * If neither radio button is checked, sex keeps its earlier value, which is null on the first
	 * save.
	 */
	private void getData() {
		zhiye = et_zhiye.getText().toString();
		zhiwu = et_zhiwu.getText().toString();
		nickName = tvNickName.getText().toString();
		if (rbMan.isChecked()) {
			sex = "0";
		} else if (rbWomean.isChecked()) {
			sex = "1";
		}
	}

	private void init() {
		asyncImageLoader = new AsyncImageLoader();
		pd = new ProgressDialog(this);
		pd.setMessage("正在上传数据");
		tvAcount = (TextView) findViewById(R.id.tv_account);
		et_zhiye = (EditText) findViewById(R.id.et_vipBaseMsgZhiye);
		et_zhiwu = (EditText) findViewById(R.id.et_vipBaseMsgZhiwu);
		tvNickName = (EditText) findViewById(R.id.tv_nickname);
		iv_showPhoto = (ImageView) findViewById(R.id.iv_userPic);
		rbMan = (RadioButton) findViewById(R.id.rb_man);
		rbWomean = (RadioButton) findViewById(R.id.rb_womean);
		rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		// Makes the RadioGroup container itself non-clickable.
		rgSex.setClickable(false);
		photoPath = new HashMap<String, List<String>>();

		// Shows the stored "userName", or null if none was saved.
		tvAcount.setText(userInfoSp.getString("userName", null));
	}

	private void ShowPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像...")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// Request codes continue in onActivityResult: 1 is the gallery
								// picker, 2 the camera and 3 the crop step started by
								// startPhotoZoom.
								startActivityForResult(intent, 1);
							}
						})
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, 2);
					}
				}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A cancelled picker usually returns null data, which every
		// case skips.
		switch (requestCode) {
		case 1:
			if(data != null){
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			if (data != null) {
				// The camera returns a bitmap in the "data" extra. savePicFromCam writes it to a
				// file, because the crop intent needs a Uri.
				File temp = savePicFromCam(data);
				if (temp != null) {
					System.out.println(temp.length());
					startPhotoZoom(Uri.fromFile(temp));
				}
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
				getData();
				// upflag must be 1 before updateVipInfo so that the worker takes the upload branch
				// that uses the freshly saved headPicPath.
				upflag = 1;
				updateVipInfo();
			}
			break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		// The crop request asks for a 1:1 aspect ratio and a 150x150 output. "return-data" true
		// makes the result carry the bitmap in the "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Writes the cropped bitmap to the same userHeadPic.jpeg under BusInfoClient on external
	 * storage that savePicFromCam uses, overwriting the camera file. headPicPath changes only
	 * after a successful write, so on an IOException or null extras the previous path is returned.
	 */
	private String setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			String dir = Environment.getExternalStorageDirectory()
					+ "/BusInfoClient";
			File path = new File(dir);
			if (!path.exists()) {
				path.mkdir();
			}
			File headPic = new File(dir, "userHeadPic.jpeg");
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 is the maximum JPEG quality, so the stored file favours fidelity over
			// size.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// 上传用图片
			byte[] bytes = bos.toByteArray();
			try {
				headPic.createNewFile();
				FileOutputStream fos = new FileOutputStream(headPic);
				fos.write(bytes);
				fos.close();
				headPicPath = headPic.getPath();

			} catch (IOException e) {
				e.printStackTrace();
			}
			// The preview is set as the background, matching loadImage, so it replaces the photo
			// the server provided.
			iv_showPhoto.setBackgroundDrawable(drawable);
		}
		System.out.println(headPicPath);
		return headPicPath;
	}

	private File savePicFromCam(Intent data) {
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				String dir = Environment.getExternalStorageDirectory()
						+ "/BusInfoClient";
				File path = new File(dir);
				if (!path.exists()) {
					path.mkdir();
				}
				File file = new File(dir, "userHeadPic.jpeg");
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				// 上传用图片
				byte[] bytes = bos.toByteArray();
				try {
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(bytes);
					fos.close();
					return file;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return null;
	}

	/**
	 * Unlike the UsActivity version, this one has no placeholder: when loadDrawable returns null,
	 * the view stays unchanged until the callback supplies an image.
	 */
	private void loadImage(String url, final ImageView iv) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						iv.setBackgroundDrawable(imageDrawable);
						iv.setVisibility(View.VISIBLE);
					}
				});
		if (cacheImage != null) {
			iv.setBackgroundDrawable(cacheImage);
			iv.setVisibility(View.VISIBLE);
		}

	}
}
