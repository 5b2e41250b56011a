/*
 * Plays the video whose path arrives in the "videoPath" extra. A progress dialog stays up until
 * the player reports it is prepared. Back must be pressed twice within two seconds to close the
 * screen.
 */
package com.jaltevex.businfo.main;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * 视频播放页面
 */
public class InfoVideoPlayerActivity extends BaseActivity {

	private VideoView vvPlayer;
	private String videoPath;
	private ProgressDialog pd;

	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_video_player_activity);
		
		pd = new ProgressDialog(InfoVideoPlayerActivity.this);
		pd.setMessage("正在获取数据");
		pd.show();
		vvPlayer = (VideoView) findViewById(R.id.vv_infoVideoPlayer);
		videoPath = getIntent().getStringExtra("videoPath");
		// Uri.parse fails on a null path, so the launching screen must always supply the extra.
		Uri uri = Uri.parse(videoPath);
		//设置播放控制条
		vvPlayer.setMediaController(new MediaController(InfoVideoPlayerActivity.this));
		//赋值视频路径
		vvPlayer.setVideoURI(uri);
		//自动开始播放
		vvPlayer.start();
		//设置加载成功联动事件
		vvPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pd.dismiss();
			}
		});
		//视频获取焦点
		vvPlayer.requestFocus();
	}
	
	/**
	 * 两秒内再按一次才关闭播放页面
	 */
	public void ExitApp() {
        // Example: with exitTime 0, a press at 10000 ms only shows the toast and sets exitTime to
        // 10000. A second press at 11500 ms gives a gap of 1500, which is not over 2000, so the
        // screen finishes.
        if ((System.currentTimeMillis() - exitTime) > 2000) {  
            Toast.makeText(InfoVideoPlayerActivity.this, "再按一次关闭播放画面",Toast.LENGTH_SHORT).show();                                
            exitTime = System.currentTimeMillis();   
        } else {
	       finish();
        }
	}

	public void onBackPressed() {
		ExitApp();
	}
	
}
