/*
 * Drives the "more" settings screen. It shows the stored login and push preferences in its views
 * and routes each row tap through click to other screens, dialogs or services. It also runs the
 * version check and the APK download on worker threads, which report back only through handler
 * using what codes 1 to 4, so every view change happens on the thread that built the activity. The
 * UserInfo and push SharedPreferences files are the shared state: the logout and push dialogs
 * write them, and init reads them whenever the screen is rebuilt. A receiver registered in init
 * and removed in onDestroy closes the screen on exit or re-login broadcasts.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

	/**
	 * listener tells these buttons apart by comparing the clicked view's identity against these
	 * fields, so they must be assigned in init before any click can arrive.
	 */
	private Button btn_home, btn_back, btn_zhuxiao;
	private SharedPreferences userInfoSp, settings;
	/**
	 * userId is first read with default "0" in init, but rl_2 reloads it with default null, so any
	 * login check must treat both null and "0" as logged out, as rl_8 does.
	 */
	private String name, userId;
	private TextView tv_input, tv_open;
	private MyReceiver receiver;
	private Intent intent_service;
	private AsyncImageLoader asyncImageLoader;
	private ImageView iv_moreSearch1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		init();
		// appName is set after init, but it is only read in the share SMS and exit dialog texts,
		// which need a user tap first, so this order is enough.
		appName = getResources().getString(R.string.app_name);
	}

	/**
	 * 初始化界面元素
	 */
	private void init() {
		// Both actions reach the same receiver, so an app-wide exit and a fresh login each close
		// this screen, and it is rebuilt from the preferences the next time it opens.
		IntentFilter filter = new IntentFilter("com.jaltevex.exit");
		// 再次登陆后
		filter.addAction("com.login");
		receiver = new MyReceiver();
		registerReceiver(receiver, filter);
		userId = getSharedPreferences("UserInfo", MODE_PRIVATE)
				.getString("userId", "0");
		intent_service = new Intent(this, PushDataService.class);
		userInfoSp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		String userName = userInfoSp.getString("nickName", null);
		String userIcon = userInfoSp.getString("userIcon", null);

		tv_input = (TextView) findViewById(R.id.tv_input);
		tv_open = (TextView) findViewById(R.id.tv_open);
		settings = getSharedPreferences("push", MODE_PRIVATE);
		// With no stored value, push counts as on; the same default is used again when the push
		// dialog opens.
		boolean isOpen = settings.getBoolean("open", true);
		if (isOpen) {
			tv_open.setVisibility(View.VISIBLE);
			tv_open.setText("开启");
		} else {
			tv_open.setVisibility(View.VISIBLE);
			tv_open.setText("关闭");
		}

		asyncImageLoader = new AsyncImageLoader();
		iv_moreSearch1 = (ImageView) findViewById(R.id.iv_moreSearch1);
		btn_zhuxiao = (Button) findViewById(R.id.btn_zhuxiao);
		btn_zhuxiao.setOnClickListener(listener);
		// Whether a nickName is stored decides if the user is treated as logged in, so the logout
		// button and avatar are shown only then and otherwise keep their layout state.
		if (userName != null) {
			tv_input.setText(userName);
			btn_zhuxiao.setVisibility(View.VISIBLE);
			// 显示头像
			loadImage(userIcon, iv_moreSearch1);
		}
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(listener);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(listener);
	}

	@Override
	protected void onDestroy() {
		// This must pair with the registerReceiver call in init, which runs once per instance;
		// without it the receiver would outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 处理按钮点击事件
	 * @param v 布局按钮
	 */
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_2:
			// rl_2 reads userId with a null default here, so a user whose stored value is "0"
			// still opens the VIP centre.
			userId = userInfoSp.getString("userId", null);
			if (userId != null) {
				Intent intent4 = new Intent(MoreActivity.this,
						VipCenterActivity.class);
				startActivity(intent4);
			} else {
				Intent intent3 = new Intent(MoreActivity.this,
						LoginActivity.class);
				intent3.putExtra("flag", 2);
				startActivity(intent3);
			}
			break;
		case R.id.rl_4:// 个人信息
			Intent intent2 = new Intent(MoreActivity.this,
					PersonActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_5:
			SharedPreferences settings = getSharedPreferences("push", MODE_PRIVATE);
			boolean isOpen = settings.getBoolean("open", true);
			// checked is the preselected item index, matching the order of the item array: on is
			// index 0, off is index 1.
			if (isOpen) {
				checked = 0;
			} else {
				checked = 1;
			}
			new AlertDialog.Builder(this)
					.setTitle("推 送 设 置")
					// 设置对话框标题
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(new String[] { "开 启", "关 闭" },
							checked, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										SharedPreferences settings = getSharedPreferences(
												"push", MODE_PRIVATE);
										SharedPreferences.Editor editor = settings
												.edit();
										// The value is committed before the service is started or
										// stopped, so the preference and the service state change
										// together on the main thread.
										editor.putBoolean("open", true);
										editor.commit();
										startService(intent_service);
										System.out.println("开启");
										tv_open.setVisibility(View.VISIBLE);
										tv_open.setText("开启");
									} else if (which == 1) {
										SharedPreferences settings = getSharedPreferences(
												"push", MODE_PRIVATE);
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putBoolean("open", false);
										editor.commit();
										stopService(intent_service);
										System.out.println("关闭");
										tv_open.setText("关闭");
										tv_open.setVisibility(View.VISIBLE);
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取 消", null).show();
			break;
		case R.id.rl_6:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("您确定要清除缓存么？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The toast appears 1500 ms after the confirm tap, posted on a Handler
							// created on the main thread.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// 提示清除成功
									Toast.makeText(MoreActivity.this, "清除成功",
											Toast.LENGTH_LONG).show();
								}
							}, 1500);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.rl_7:
			// 版本更新
			CheckUpGrade();
			break;
		case R.id.rl_8:// 意见反馈&咨询
			// This covers both defaults: null after rl_2 has reloaded userId, "0" from init.
			if (userId == null || "0".equals(userId)) {
				new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage("您还未登录，是否立即登陆？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										Intent intent3 = new Intent(
												MoreActivity.this,
												LoginActivity.class);
										intent3.putExtra("flag", 2);
										startActivity(intent3);
										// finish closes this screen after login is launched with
										// flag 2, the same flag rl_2 passes.
										finish();
									}
								}).create().show();

			} else {
				Intent intent1 = new Intent(MoreActivity.this,
						FeedBackActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.rl_9:

			// ACTION_SENDTO with an smsto URI opens a messaging app addressed to that number, and
			// the sms_body extra fills in the recommendation text.
			Uri smsToUri = Uri.parse("smsto:11011");
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", "嗨！我用着" + appName
					+ "客户端还不错哦，推荐你也安装使用。下载地址：www.busclient.example");
			startActivity(mIntent);
			break;
		case R.id.rl_10:
			Intent intent1 = new Intent(MoreActivity.this, UsActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_11:
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("您确定退出【" + appName + "】吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// The exit broadcast also reaches this activity's own
									// receiver, which calls finish too.
									Intent intent = new Intent("com.jaltevex.exit");
									sendBroadcast(intent);
									finish();
								}
							}).create().show();
			break;
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param iv
	 */
	private void loadImage(String url, final ImageView iv) {
		// loadDrawable returns a cached drawable at once, or null while the callback fills the
		// view later.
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
		} else {
			// Until the callback arrives, the view shows the default picture, so the avatar slot
			// is never left empty.
			iv.setBackgroundResource(R.drawable.default_nopic);
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 内部类获取接收到的退出登陆信息
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action in the filter is handled the same way: the intent is ignored and the
			// screen closes.
			MoreActivity.this.finish();
		}
	}

	/**
	 * 版本更新检测
	 */
	private void CheckUpGrade() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				// version, versionCode, comGroupId and hostUrl are not set in this class; os is
				// always "2" for this client.
				paramters.put("versionId", version.toString());
				paramters.put("os", "2");
				paramters.put("versionCode", versionCode + "");
				paramters.put("comGId", comGroupId);
				try {
					resultMap = HttpFormUtil.sendData2Server(hostUrl,
							"doCheckNew", paramters, null, 0);
				} catch (Exception e) {
					if (MoreActivity.this != null) {
						Intent i = new Intent(MoreActivity.this,
								MainActivity.class);
						startActivity(i);
						MoreActivity.this.finish();
						return;
					}
				}
				// An empty or null result ends the check silently, with no toast for the user.
				if (null == resultMap || resultMap.size() <= 0) {
					return;
				}
				JSONObject obj1;
				try {
					obj1 = new JSONObject(resultMap.get("resultStr"));
					JSONObject obj2 = obj1.getJSONObject("response");

					String result = obj2.getString("status");

					// link is read with getString before status is checked, so a response without
					// link throws JSONException, which is only printed, and no message reaches
					// handler.
					final String apkLink = obj2.getString("link");
					String content = obj2.optString("content", "有新版本的客户端");
					// A status of "false" means a newer version exists and sends code 2 with link
					// and content; any other status sends code 1 for up to date.
					if (result != null && "false".equals(result.trim())) {
						// 检测到最新的版本信息后
						Message msg = new Message();
						msg.what = 2;
						Bundle data = new Bundle();
						data.putString("link", apkLink);
						if (content == null) {
							content = "";
						}
						data.putString("content", content);
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						// 已经是最新的版本号了
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private ProgressDialog pb;
	String appName;
	private Map<String, String> resultMap = new HashMap<String, String>();

	/**
	 * Codes: 1 up to date, 2 offer an update, 3 download finished with the file, 4 download
	 * failed. This Handler is built during construction, so handleMessage runs on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// link is read for every code but only carries a value with code 2.
			final String apkLink = (String) msg.getData().get("link");
			if (msg.what == 1) {
				Toast.makeText(MoreActivity.this, "已经是最新的版本号", Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 2) {
				String content = msg.getData().getString("content");
				if (content == null) {
					content = "";
				}
				// The server marks line breaks with "@@@", so "fixes@@@speedups" is shown on two
				// lines.
				content = content.replaceAll("@@@", "\r\n");
				AlertDialog.Builder bd = new AlertDialog.Builder(
						MoreActivity.this);

				bd.setTitle("有新的版本").setMessage(content)
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// pb is created only when the user accepts the update, and codes 3
								// and 4 cancel this same dialog.
								pb = new ProgressDialog(MoreActivity.this);
								pb.setTitle("正在下载");
								pb.setMessage("请稍候...");
								pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								downNewApk(apkLink);
							}
						});
				bd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				bd.create().show();
			} else if (msg.what == 3) {
				pb.cancel();
				Toast.makeText(MoreActivity.this, "下载完成", Toast.LENGTH_LONG)
						.show();
				// File is Serializable, which is what lets the worker thread pass it through the
				// Bundle.
				File file = (File) msg.getData().get("file");
				installApk(file);
			} else if (msg.what == 4) {
				pb.cancel();
				Toast.makeText(MoreActivity.this, "下载异常", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/**
	 * 首页、返回、注销按钮的点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_home) {
				Intent intent = new Intent(MoreActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else if (v == btn_back) {
				finish();
			} else if (v == btn_zhuxiao) {
				// userId is read fresh from preferences, so an earlier logout on this screen is
				// seen here.
				String userId = userInfoSp.getString("userId", null);
				AlertDialog.Builder bd = new AlertDialog.Builder(MoreActivity.this)
						.setTitle("温馨提示")
						.setMessage("您确定退出当前账号吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// 清除登录信息后重新打开本界面
										userInfoSp.edit().clear().commit();
										// commit writes synchronously, so the new MoreActivity
										// started below reads the cleared preferences and shows
										// the logged-out state.
										finish();
										Intent intent = new Intent();
										intent.setClass(MoreActivity.this,
												MoreActivity.class);
										startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
				// A blank or whitespace-only userId counts as logged out, and only a toast is
				// shown.
				if (userId != null && !"".equals(userId.trim())) {
					bd.create().show();
				} else {
					Toast.makeText(MoreActivity.this, "当前未登录任何账号~~", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	/**
	 * 下载最新的客户端apk
	 * 
	 * @param url
	 *            下载地址
	 */
	private void downNewApk(final String url) {

		// The progress dialog is shown on the main thread before the worker starts; the worker
		// never touches it directly.
		pb.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String state = Environment.getExternalStorageState();
				// Without mounted external storage, nothing is downloaded and code 4 reports the
				// failure.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					String sdcard = Environment.getExternalStorageDirectory()
							+ "/";
					String filepath = sdcard + "BusInfoClient/DownLoad/";

					try {
						URL fileUrl = new URL(url);

						// 下载过程
						// 打开网络连接
						HttpURLConnection conn = (HttpURLConnection) fileUrl
								.openConnection();
						// 得到文件的数据流
						InputStream is = conn.getInputStream();
						// 读取文件流
						BufferedInputStream bis = new BufferedInputStream(is);

						// 创建下载的文件
						String fileName = url
								.substring(url.lastIndexOf("/") + 1);
						// The file name is the text after the last slash of url, so a link ending
						// in /files/bus.apk saves as bus.apk; missing folders are created first.
						File dir = new File(filepath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = new File(filepath, fileName);
						// createNewFile returns false if the file already exists; the
						// FileOutputStream then truncates it, so an older download is overwritten.
						file.createNewFile();
						FileOutputStream output = new FileOutputStream(file);
						// 写入文件
						// 循环读取
						byte[] buffer = new byte[1024];
						int len;
						// The body is copied in chunks of up to 1024 bytes until read returns -1
						// at end of stream.
						while ((len = bis.read(buffer)) != -1) {
							output.write(buffer, 0, len);
						}
						output.flush();
						output.close();
						is.close();

						Message msg = new Message();
						msg.what = 3;
						Bundle data = new Bundle();
						data.putSerializable("file", file);
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * 更新客户端
	 * 
	 * @param file
	 *            下载的安装包
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The APK MIME type on a VIEW intent passes the downloaded file to whichever installer
		// handles that type.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Shared by the push dialog as its preselected index and reset from preferences each time rl_5
	 * is tapped.
	 */
	private int checked = 0;
}
