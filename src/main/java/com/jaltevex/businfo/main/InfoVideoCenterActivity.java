/*
 * Shows one video article in detail and lets the user comment on it, save it to a local
 * collection, share it by SMS or open it in the player screen. onCreate sets the layout, binds
 * views in init, and then getVideoInfo fetches the article on a worker thread. Both network calls
 * hand their outcome to the main thread only through handler message codes. The handler then hides
 * the progress dialog and either fills the views or shows a toast. The bean, status and error
 * fields are written by the worker threads and read afterwards on the main thread.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.domain.InfoContentBean;
import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.AsyncImageLoader.ImageCallback;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询视频中心页面（详细内容）
 */
public class InfoVideoCenterActivity extends BaseActivity {

	/**
	 * View references, bound in init after setContentView; setData fills them once the article has
	 * loaded.
	 */
	private TextView tvInfoVideoTitle,tvInfoVideoResource,tvInfoVideoTime,tvInfoVideoDate,tvInfoVideoDes,tvInfoVideoPinglun;

	private ImageView ivInfoVideoPic;
	/**
	 * Taken from the launching intent and sent with both the content and comment requests;
	 * articleId is also the key used to check for and store a collection entry.
	 */
	private String articleId;
	private String typeId;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Stays null until the worker thread creates it, so the click handlers test it before using
	 * article data.
	 */
	private InfoContentBean bean;
	private ProgressDialog pd;
	private Animation animationLeftIn,animationLeftOut,animationRightIn,animationRightOut;
	private LinearLayout llPinglun;
	private EditText etContent;
	private LinearLayout llVideoBottom;
	private MyCollectionDao dao;
	private String userId;
	/**
	 * Comment text from the input box, replaced in place by its GBK URL-encoded form inside
	 * doDiscuss.
	 */
	private String disContent;
	/**
	 * Set by doDiscuss from the server reply and read by handler case 1 to pick which toast to
	 * show.
	 */
	private String status;
	private String error;
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views. Codes: 0 means the article loaded, 1 means the comment reply arrived, 2
	 * means loading failed and 3 means sending the comment failed. Every case dismisses pd first.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://页面初始化
				pd.dismiss();
				setData();
				break;
		    case 1:
		    	pd.dismiss();
		    	// On any status other than "success", the server's error text is shown; it is an
		    	// empty string when the reply has no error field.
		    	if(status != null && "success".equals(status)){
		    		Toast.makeText(InfoVideoCenterActivity.this, "评论成功", Toast.LENGTH_LONG).show();
		    	}else{
		    		Toast.makeText(InfoVideoCenterActivity.this, error, Toast.LENGTH_LONG).show();
		    	}
		    	break;
		    case 2:
		    	pd.dismiss();
		    	Toast.makeText(InfoVideoCenterActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
		    	break;
		    case 3:
		    	pd.dismiss();
		    	Toast.makeText(InfoVideoCenterActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
		    	break;
	
			default:
				break;
			} 
        };
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_video_content_activity);
		init();
		getVideoInfo();
		
	}
	
	/**
	 * Runs only from handler case 0, after the worker has filled every bean field, including the
	 * video map read at the end.
	 */
	private void setData() {
		tvInfoVideoDate.setText(bean.getPubDate());
		String content = bean.getContent();
		// Removes several kinds of space characters and all newlines from the description, so the
		// text shows as one unbroken run.
		content = content.replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", "").replaceAll("\n", "");
		tvInfoVideoDes.setText(content);
		tvInfoVideoPinglun.setText(bean.getReplyPost());
		tvInfoVideoResource.setText(bean.getResource());
		tvInfoVideoTime.setText(bean.getVideo().get("timePeriod"));
		// Newlines are kept in the title; only the space characters are removed.
		String title = bean.getArticleTitle().replaceAll(" ", "").replaceAll(" ", "").replaceAll("　", "");
		tvInfoVideoTitle.setText(title);
		
		loadImage(bean.getVideo().get("videoImg"), ivInfoVideoPic);
	}
	
	/**
	 * Shows a cached image at once when the loader returns one. Otherwise the callback sets it
	 * later, so the view becomes visible on whichever path delivers the drawable.
	 */
	private void loadImage(String urlString, final ImageView iv){
		Drawable cacheImage = asyncImageLoader.loadDrawable(urlString, new ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				iv.setBackgroundDrawable(imageDrawable);
				iv.setVisibility(View.VISIBLE);
			}
		});
		if(cacheImage != null){
			iv.setBackgroundDrawable(cacheImage);
			iv.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * The dialog is shown here on the main thread and dismissed by the handler. Exactly one of
	 * message 0 or 2 is sent, so the dialog always closes.
	 */
	private void getVideoInfo() {
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String,String>();
				params.put("articleId", articleId);
				params.put("typeId", typeId);
				params.put("comGId", comGroupId);//集团编码
				try {
					Map<String,String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "getContentInfo", params,null,0);
					
					// The reply is expected as response.getContentRsp. A missing object, listImg
					// array or videoRsp object throws, which sends message 2.
					JSONObject obj = new JSONObject(resultMap.get("resultStr")).getJSONObject("response").getJSONObject("getContentRsp");
					bean = new InfoContentBean();
					bean.setArticleId(obj.optString("articleId", ""));
					bean.setContent(obj.optString("content", ""));
					bean.setArticleTitle(obj.optString("articleTitle", ""));
					bean.setPubDate(obj.optString("pubDate", ""));
					bean.setReplyPost(obj.optString("replyPost", ""));
					bean.setResource(obj.optString("resource", ""));
					bean.setLinkUrl(obj.optString("linkUrl", ""));
					
					// Each image entry keeps only its imgurl, stored as an empty string when
					// absent.
					JSONArray picArray = obj.getJSONArray("listImg");
					List<Map<String,String>> listImg = new ArrayList<Map<String,String>>();
					for(int i = 0; i < picArray.length(); i++){
						Map<String,String> imgMap = new HashMap<String,String>();
						imgMap.put("imgurl", picArray.getJSONObject(i).optString("imgurl", ""));
						listImg.add(imgMap);
					}
					
					bean.setListImg(listImg);//设置一个图片列表
					
					JSONObject videoObj = obj.getJSONObject("videoRsp");
					Map<String,String> videoMap = new HashMap<String,String>();
				    videoMap.put("timePeriod", videoObj.optString("timePeriod", ""));
				    videoMap.put("videoImg", videoObj.optString("videoImg", ""));
				    videoMap.put("videoUrl", videoObj.optString("videoUrl", ""));
					
				    bean.setVideo(videoMap);
				    
					// Sent only after the video map is set, so setData can read every field it
					// needs.
					InfoVideoCenterActivity.this.handler.sendEmptyMessage(0);//发送成功
					
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					InfoVideoCenterActivity.this.handler.sendEmptyMessage(2);
				}
				
			}
		}).start();
	}
	
	/**
	 * Dispatches clicks by view id. Actions that need article data test bean first; the back and
	 * home buttons always work.
	 */
	public void click(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			InfoVideoCenterActivity.this.finish();
			break;
		case R.id.ll_infoHome:
			Intent intent = new Intent(InfoVideoCenterActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			InfoVideoCenterActivity.this.finish();
			break;
		
		case R.id.fl_videoPinglun:{//评论列表新页面
			Intent intent1 = new Intent(InfoVideoCenterActivity.this, InfoPinglunActivity.class);
			intent1.putExtra("articleId", articleId);
			// The type passed to the comment list is always "2", whatever typeId this screen
			// received.
			intent1.putExtra("typeId", "2");
			InfoVideoCenterActivity.this.startActivity(intent1);
			break;
		}
		case R.id.tv_infoSouchang://收藏
			if(bean != null){
				// A row already stored under this articleId means the video was collected before,
				// so only one entry per article is inserted.
				Cursor cursor = dao.getMyCollectionById(articleId);
				if(!cursor.moveToNext()){
					dao.insert(articleId, typeId,bean.getArticleTitle(),"getContentInfoVideo");
					Toast.makeText(InfoVideoCenterActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(InfoVideoCenterActivity.this, "您已收藏该视频，无需重复收藏", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.tv_infoVideoFenxiang:
			AlertDialog.Builder bd = new AlertDialog.Builder(InfoVideoCenterActivity.this).setTitle("温馨提示")
						.setMessage("您确定通过短信分享此视频吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri smsToUri = Uri.parse("smsto:");  
								  
		                        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
		                        // Without a title the SMS screen opens with an empty body.
		                        if(bean != null && bean.getArticleTitle() != null){
		                        	mIntent.putExtra("sms_body", "hi你好，我在" + appName + "上看到这篇信息，觉得挺有用的，与你分享一下：" + bean.getArticleTitle() + bean.getLinkUrl());
		                        }
		                        startActivity(mIntent);  
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			bd.create().show();
			break;
		case R.id.iv_infoVideoCenterPic://跳转到视频播放页面
			if(bean != null){
				// The player is started only when the map holds a videoUrl; an empty string still
				// passes this test.
				if(bean.getVideo().get("videoUrl") != null){
					Intent intent0 = new Intent(InfoVideoCenterActivity.this, InfoVideoPlayerActivity.class);
					intent0.putExtra("videoPath", bean.getVideo().get("videoUrl"));
					startActivity(intent0);
				}
			}else{
				Toast.makeText(InfoVideoCenterActivity.this, "暂未获得视频信息，请稍后再试", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_infoVideoCenterPlay://跳转到视频播放页面
			if(bean != null){
				if(bean.getVideo().get("videoUrl") != null){
					Intent intent1 = new Intent(InfoVideoCenterActivity.this, InfoVideoPlayerActivity.class);
					intent1.putExtra("videoPath", bean.getVideo().get("videoUrl"));
					startActivity(intent1);
				}
			}else{
				Toast.makeText(InfoVideoCenterActivity.this, "暂未获得视频信息，请稍后再试", Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.btn_dodiscuss://提交评论
			disContent = etContent.getText().toString();
			// Blank or whitespace-only input shows a toast and sends no request.
			if(disContent == null || "".equals(disContent.trim())){
				Toast.makeText(InfoVideoCenterActivity.this, "您未输入评论内容，请输入", Toast.LENGTH_LONG).show();
			}else{
				doDiscuss();
			}
			break;
		default:
			break;
		}
	}

	private void doDiscuss() {
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String,String>();
				params.put("articleId", articleId);
				params.put("typeId", typeId);
				params.put("userId", userId);
				params.put("comGId", comGroupId);//集团编码
				try {
					// Encoded before it is put into the form, so the server receives GBK
					// percent-encoding. Because the shared field is overwritten, the plain text
					// does not survive a second send.
					disContent = URLEncoder.encode(disContent,"gbk");
					params.put("content", disContent);
					Map<String,String> resultMap = HttpFormUtil.sendData2Server(hostUrl, "addDiscuss", params,null,0);
					
					JSONObject obj = new JSONObject(resultMap.get("resultStr")).getJSONObject("response");
					
					// getString throws if status is absent, which gives message 3 rather than 1.
					status = obj.getString("status");
					error = obj.optString("error", "");
					
					InfoVideoCenterActivity.this.handler.sendEmptyMessage(1);//发送成功
					params.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					InfoVideoCenterActivity.this.handler.sendEmptyMessage(3);
				}
				
			}
		}).start();	
	}

	/**
	 * Must run after setContentView, because it looks up views, and before getVideoInfo, which
	 * calls pd.show.
	 */
	private void init() {
		this.asyncImageLoader = new AsyncImageLoader();
		dao = new MyCollectionDao(InfoVideoCenterActivity.this);
		SharedPreferences sp = getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
		// Stored by LoginActivity on a successful login; "0" is sent as the userId when no one is
		// logged in.
		userId = sp.getString("userId", "0");
		pd = new ProgressDialog(InfoVideoCenterActivity.this);
		pd.setMessage("正在请求数据");
		
		etContent = (EditText) findViewById(R.id.et_infoCenterPinglun);
		llPinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
		llVideoBottom = (LinearLayout) findViewById(R.id.ll_videoBottom);
		
		animationLeftIn = AnimationUtils.loadAnimation(
				InfoVideoCenterActivity.this,
				R.anim.push_left_in);
		animationLeftOut = AnimationUtils.loadAnimation(
				InfoVideoCenterActivity.this,
				R.anim.push_left_out);
		animationRightIn = AnimationUtils.loadAnimation(
				InfoVideoCenterActivity.this,
				R.anim.push_right_in);
		animationRightOut = AnimationUtils.loadAnimation(
				InfoVideoCenterActivity.this,
				R.anim.push_right_out);
		
		articleId = getIntent().getStringExtra("articleId");
		typeId = getIntent().getStringExtra("typeId");
		
		ivInfoVideoPic = (ImageView) findViewById(R.id.iv_infoVideoCenterPic);
		tvInfoVideoTitle = (TextView) findViewById(R.id.tv_infoVideoCenterTitle);
		tvInfoVideoResource = (TextView) findViewById(R.id.tv_infoVideoCenterResouce);
		tvInfoVideoTime = (TextView) findViewById(R.id.tv_infoVideoCenterTime);
		tvInfoVideoDate = (TextView) findViewById(R.id.tv_infoVideoCenterDate);
		tvInfoVideoDes = (TextView) findViewById(R.id.tv_infoVideoDes);
		tvInfoVideoPinglun = (TextView) findViewById(R.id.tv_infoVideoPinglun);
	}
	
	@Override
	public void onBackPressed() {
		// While the comment panel is open, back slides it out and brings back the bottom bar
		// instead of leaving the screen.
		if(llPinglun.getVisibility() == View.VISIBLE){
			llVideoBottom.startAnimation(animationRightIn);
			llPinglun.startAnimation(animationRightOut);
			llVideoBottom.setVisibility(View.VISIBLE);
			llPinglun.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

}
