/*
 * Loads the host URL, app name, app title and group id from string resources when the activity is
 * created, then reads the installed package's version name and code into public fields. It also
 * offers an exit confirmation dialog that clears the "UserInfo" preferences and ends the whole
 * process, and a helper that builds a progress dialog with a preset message.
 */
package com.jaltevex.businfo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BaseActivity extends Activity {
	
	public String hostUrl;
	public String comGroupId;
	public StringBuffer version;
	public int versionCode;
	String appName;
	String appTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		getAPPVersion();
	}
	
	@SuppressLint("InlinedApi")
	private void getAPPVersion(){
		// The buffer is created before the lookup, so version is never null. If the package lookup
		// throws, it stays empty and versionCode keeps its default of 0.
		version = new StringBuffer(); 
		PackageManager pm = this.getPackageManager(); 
		try { 
			PackageInfo pkInfo = pm.getPackageInfo(this.getPackageName(), 0); 
			version.append(pkInfo.versionName); 
			versionCode = pkInfo.versionCode;
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads resources only, so it must run from onCreate or later, once the activity has a
	 * context.
	 */
	private void init(){
		hostUrl = getResources().getString(R.string.hostUrl);
		appName = getResources().getString(R.string.app_name);
		appTitle = getResources().getString(R.string.app_title);
		comGroupId = getResources().getString(R.string.comGroupId);
		
	}
	
	@Override
	public void finish() {
		try {
			super.finish();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void exit(){
		AlertDialog.Builder bd = new AlertDialog.Builder(this); 
		bd.setTitle("\u6e29\u99a8\u63d0\u793a").setMessage("\u60a8\u786e\u5b9a\u9000\u51fa\u3010"+appName+"\u3011\u5417\uff1f").setPositiveButton("\u786e\u5b9a",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	// The preferences are cleared with a synchronous commit before the process is
            	// killed, so the clear is written to storage before the process ends.
            	SharedPreferences sp = getSharedPreferences("UserInfo",MODE_PRIVATE);
            	sp.edit().clear().commit();
            	finish();
            	// After killProcess, System.exit is a second way to end the process in case the
            	// kill does not stop it immediately.
            	android.os.Process.killProcess(android.os.Process.myPid());
            	System.exit(0);
            }     
	    }).setNegativeButton("\u53d6\u6d88",new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface arg0, int arg1) {     
	         	// Declining only dismisses the dialog and leaves the saved preferences untouched.
	         	arg0.cancel();
	         }     
	    });
	    bd.create().show();
	}
	
	/**
	 * Builds the dialog but does not show it, so the caller controls when it appears and is
	 * dismissed.
	 */
	public ProgressDialog getPd(Context context){
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("\u6b63\u5728\u4e0b\u8f7d");
		return pd;
	}
	
	
}
