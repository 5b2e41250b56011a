/*
 * Shows a full-screen splash, then, when a network connection exists, asks the server on a worker
 * thread whether a newer client is available and routes the outcome to the main thread through
 * handler message codes. Code 1 opens MainActivity, code 2 shows an update dialog whose confirm
 * button creates the progress dialog pb and starts downNewApk, code 3 installs the downloaded file
 * and code 4 reports a download failure before moving on. pb must exist before codes 3 and 4
 * arrive, which holds because only downNewApk sends them and it runs only after pb is set.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.jaltevex.businfo.util.CommonUtils;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity{

	/**
	 * Created only by the update dialog's confirm button; codes 3 and 4 cancel it.
	 */
	private ProgressDialog pb;
	private Map<String ,String> resultMap = new HashMap<String, String>();
	
	/**
	 * Runs on the main thread so dialogs, toasts and activity starts happen there; the worker
	 * threads only post messages. Every branch ends by opening MainActivity, offering the install,
	 * or waiting on the user's dialog choice.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Read for every code but only put into code 2 messages, where it is captured for the
			// download button.
			final String apkLink = (String)msg.getData().get("link");
			if(msg.what == 1){
				go2Main();
			}else if(msg.what == 2){
				String content = msg.getData().getString("content");
				if(content == null){
					content = "";
				}
				// The server marks line breaks as "@@@", so "a@@@b" is shown as two lines in the
				// dialog.
				content = content.replaceAll("@@@", "\r\n");
				AlertDialog.Builder bd = new AlertDialog.Builder(SplashActivity.this);
				bd.setTitle("有新版本").setMessage(content).setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pb = new ProgressDialog(SplashActivity.this);
						pb.setTitle("正在下载");
						pb.setMessage("请稍候...");
						pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						downNewApk(apkLink);
					}
				});
				bd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						go2Main();
					}
				});
				bd.create().show();
			}else if(msg.what == 3){
				pb.cancel();
				Toast.makeText(SplashActivity.this, "下载完成", Toast.LENGTH_LONG).show();
				// Only sent after hasSameSignature passed, so the installer is offered a file
				// signed like this app.
				File f = (File) msg.getData().get("file");
				installApk(f);
			}else if(msg.what == 4){
				pb.cancel();
				Toast.makeText(SplashActivity.this, "下载异常", Toast.LENGTH_LONG).show();
				go2Main();
			}
		};
	};
	
	/**
	 * Returns true only when the downloaded archive parses, declares this app's package name and
	 * carries exactly the same set of signatures as the installed app; order does not matter
	 * because both sides become HashSets. Any missing data or thrown exception yields false, which
	 * turns the download into a failure.
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
	
	private void installApk(File file) {  
		Intent intent = new Intent();  
		intent.setAction(Intent.ACTION_VIEW);  
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
		startActivity(intent);  
	}  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(this.getWindow().FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_activity);
		
		// Without a connection the update check is skipped and the dialog is shown instead, so the
		// splash stays until the user acts on it.
		if(CommonUtils.checkWebCon(this)){
			CheckUpGrade();
		}else{
			CommonUtils.showWebDialog(SplashActivity.this);
		}
	}
	
	/**
	 * Must be called after pb is created, since it shows pb at once. Writes to
	 * BusInfoClient/DownLoad/ on external storage and reports back with code 3 (file in the
	 * bundle) or code 4 for missing storage, an I/O error or a signature mismatch.
	 */
	private void downNewApk(final String url){
		pb.show();
		new Thread(new Runnable() {
			public void run() {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//如果SD卡存在
					String sdcard = Environment.getExternalStorageDirectory()+ "/";//获取SD卡跟目录
					String filepath = sdcard + "BusInfoClient/DownLoad/";
					try {
						URL fileUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
						InputStream is = conn.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is);
						String fileName = url.substring(url.lastIndexOf("/")+1);
						File dir = new File(filepath);
						if(!dir.exists()){
							dir.mkdirs();
						}
						File file = new File(filepath,fileName);
						file.createNewFile();
						FileOutputStream output = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = 0;
						while((len=bis.read(buffer))!=-1){     
							output.write(buffer,0,len);
						}     
						output.flush();  
						output.close();     
						is.close();
						// The check runs on the complete file after the streams are closed, and a
						// rejected file is deleted so it does not stay in the download folder.
						if(!hasSameSignature(file)){
							file.delete();
							Message errMsg = new Message();
							errMsg.what = 4;
							handler.sendMessage(errMsg);
							return;
						}
						Message msg = new Message();
						msg.what = 3;
						Bundle bd = new Bundle();
						bd.putSerializable("file", file);
						msg.setData(bd);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(4);
				}

			}
		}).start();
	}
	
	public void go2Main(){
		if(this!=null){
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			SplashActivity.this.finish();
		}
	}

	/**
	 * Sends versionId, versionCode, os "2" and comGId to the doCheckNew action. A thrown request
	 * opens MainActivity directly, and an empty result also goes to main.
	 */
	private void CheckUpGrade(){
		new Thread(new Runnable() {
			public void run() {
				Map<String ,String> paramters = new HashMap<String, String>();
				paramters.put("versionId", version.toString());
				paramters.put("os", "2");
				paramters.put("versionCode", versionCode+"");
				paramters.put("comGId", comGroupId);
				try{
					resultMap = HttpFormUtil.sendData2Server( hostUrl, "doCheckNew", paramters, null,3000);
				}catch(Exception e){
					if(SplashActivity.this != null){
						Intent intent = new Intent(SplashActivity.this,MainActivity.class);
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();
						return;
					}
				}
				//JSON解析
				if(resultMap!=null && resultMap.size()>0){
					JSONObject obj1;
					try {
						// The reply is read from resultStr as
						// {"response":{"status":...,"link":...,"content":...}}; status "false"
						// (after trimming) means an update is offered, any other status continues
						// to MainActivity.
						obj1 = new JSONObject(resultMap.get("resultStr"));
						JSONObject obj2 = obj1.getJSONObject("response");
						String result = obj2.getString("status");
						// link is required even when no update is offered; if it is absent the
						// JSONException path sends code 1 and the app continues normally.
						final String apkLink = obj2.getString("link");
						// content is optional and falls back to a default text.
						String content = obj2.optString("content","有新的客户端");
						if(result!=null && "false".equals(result.trim())){
							Message msg = new Message();
							msg.what = 2;
							Bundle bd = new Bundle();
							bd.putString("link", apkLink);
							bd.putString("content", content);
							msg.setData(bd);
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}else{
					go2Main();
				}
			}
		}).start();
	}
}
