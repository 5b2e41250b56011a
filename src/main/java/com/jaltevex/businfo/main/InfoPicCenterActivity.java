/*
 * Shows one picture article, chosen by the articleId intent extra, as a swipeable gallery with a
 * title, text and action buttons. onCreate binds the views and starts a worker thread that fetches
 * and parses the article into bean, then messages the main-thread handler, which builds the
 * gallery adapter and fills the text. Gallery selection keeps downImgPath pointing at the image on
 * screen, and the download button saves that image to external storage. Other buttons store the
 * article in the local collection table, forward it by SMS or open the comment screen. Back steps
 * out of the hidden-bar, expanded-description and comment states before leaving.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.InfoPicCenterAdapter;
import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.domain.InfoContentBean;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoPicCenterActivity extends BaseActivity {
	private RelativeLayout rlInfoPicTop;
	private LinearLayout llInfoPicBottom;
	private TextView tvPicTitle;
	private Gallery gl_picCenter;
	private InfoPicCenterAdapter adapter;
	ImageView ivDownArrow, ivUpArrow;
	TextView tvTitle, tvContent;
	LinearLayout llInfoPicDes;
	RelativeLayout rlInfoPicTitle, rlInfoCenterContent;
	private String articleId;
	/**
	 * Stays null until a content response has been parsed, so the collect and forward handlers
	 * check it first.
	 */
	private InfoContentBean bean;
	private ProgressDialog pd;
	/**
	 * downImgPath is the URL of the gallery item currently selected; filePath is the download
	 * directory and stays null when external storage is not mounted.
	 */
	private String downImgPath, filePath;
	private MyCollectionDao dao;
	/**
	 * status and error are written by the comment worker thread and read in handler case 2;
	 * fileName is rebuilt for each download.
	 */
	private String status, error, disContent, userId, fileName;
	private SharedPreferences userInfoSp;
	private EditText etContent;
	private LinearLayout llBottom, llPinglun;
	private Animation animationLeftIn, animationLeftOut, animationRightIn,
			animationRightOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_pic_center_activity);
		init();
		getPicInfo();
	}

	/**
	 * 获取新闻内容
	 * **/
	private void getPicInfo() {
		// Shown on the calling thread before the worker starts; handler cases 1 and 3 dismiss it.
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> commonsMap = new HashMap<String, String>();
				Map<String, String> filesMap = new HashMap<String, String>();
				commonsMap.put("typeId", "3");
				commonsMap.put("articleId", articleId);
				commonsMap.put("comGId", comGroupId);
				try {
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "getContentInfo",
									commonsMap, null, 0);
					// The content object must sit at response.getContentRsp; otherwise the
					// exception leads to message 3.
					JSONObject obj = new JSONObject(resultMap.get("resultStr"))
							.getJSONObject("response").getJSONObject(
									"getContentRsp");
					// 数据获取成功
					bean = new InfoContentBean();
					// Absent text fields become empty strings, so the replaceAll calls in setData
					// and the collect button have text to work on.
					bean.setArticleId(obj.optString("articleId", ""));
					bean.setContent(obj.optString("content", ""));
					bean.setArticleTitle(obj.optString("articleTitle", ""));
					bean.setPubDate(obj.optString("pubDate", ""));
					bean.setReplyPost(obj.optString("replyPost", ""));
					bean.setResource(obj.optString("resource", ""));
					bean.setLinkUrl(obj.optString("linkUrl", ""));
					// listImg and videoRsp are required. If either is missing, getJSONArray or
					// getJSONObject throws, and the catch below sends message 3 instead of 1.
					JSONArray picArray = obj.getJSONArray("listImg");
					List<Map<String, String>> listImg = new ArrayList<Map<String, String>>();
					for (int i = 0; i < picArray.length(); i++) {
						// Each image is kept as a one-key map under imgurl, the key contralAdapter
						// reads back to set downImgPath.
						Map<String, String> imgMap = new HashMap<String, String>();
						imgMap.put("imgurl", picArray.getJSONObject(i).optString(
								"imgurl", ""));
						listImg.add(imgMap);
					}
					bean.setListImg(listImg);
					JSONObject videoObj = obj.getJSONObject("videoRsp");
					Map<String, String> videoMap = new HashMap<String, String>();
					videoMap.put("timePeriod",
							videoObj.optString("timePeriod", ""));
					videoMap.put("videoImg", videoObj.optString("videoImg", ""));
					videoMap.put("videoUrl", videoObj.optString("videoUrl", ""));
					// 添加解析数据到实体类
					bean.setVideo(videoMap);
					handler.sendEmptyMessage(1);
					commonsMap.clear();
					filesMap.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Streams the image at imgUrl into filePath under a name made from the current time to the
	 * second plus .jpeg, then sends message 0. Errors are only printed, so the user sees the start
	 * toast but no result message.
	 */
	private void downImg(String imgUrl) {
		// The toast is raised here on the main thread, before the worker starts.
		Toast.makeText(this, "开始下载图片", Toast.LENGTH_LONG).show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(imgUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					File dir = new File(filePath);
					if (!dir.exists()) {
						// mkdirs also creates any missing parent directories, such as the appName
						// folder.
						dir.mkdirs();
					}
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddhhmmss");
					fileName = sdf.format(date);
					fileName += ".jpeg";
					File file = new File(dir, fileName);
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					// Copies up to 1024 bytes at a time until read returns -1 at the end of the
					// stream; the last chunk may be shorter, which is why only len bytes are
					// written.
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.flush();
					fos.close();
					is.close();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message codes are 0 for image saved, 1 for content loaded, 2 for comment result, 3 for
			// a failed content request and 4 for a failed comment request.
			// The handler is created with the activity on the main thread, so touching views here
			// is allowed.
			switch (msg.what) {
			case 0:
				Toast.makeText(InfoPicCenterActivity.this,
						"图片下载成功,保存在【" + filePath + "】里",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				pd.dismiss();
				// The adapter is built before setData runs, and both read the bean parsed by the
				// worker.
				contralAdapter();
				setData();
				break;
			case 2:
				pd.dismiss();
				// Any status other than success shows the server's error text, which is empty when
				// the response had none.
				if (status!=null&&"success".equals(status)) {
					//评论成功
					Toast.makeText(InfoPicCenterActivity.this, "评论成功",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(InfoPicCenterActivity.this, error,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				pd.dismiss();
				Toast.makeText(InfoPicCenterActivity.this, "获取数据异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				pd.dismiss();
				Toast.makeText(InfoPicCenterActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	public void click(View v) {
		Intent intent;
		AlertDialog.Builder bd;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_infoHome:
			intent = new Intent(InfoPicCenterActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_infoPicShoucang:
			if (bean != null) {
				// Strips space characters, including the full-width space, from the title before
				// storing it.
				String title = bean.getArticleTitle().replaceAll(" ", "")
						.replaceAll(" ", "").replaceAll("　", "");
				// A row already stored under this articleId counts as a duplicate, so the insert
				// is skipped.
				if (dao.getMyCollectionById(articleId).moveToNext()) {
					Toast.makeText(this, "您已收藏此内容，无需重复收藏",
							Toast.LENGTH_LONG).show();
				} else {
					// The row records type 3 and the getContentInfoPic tag alongside the id and
					// the stripped title.
					dao.insert(articleId, "3", title, "getContentInfoPic");
					Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.btn_infoPicZhuanfa:
			bd = new AlertDialog.Builder(InfoPicCenterActivity.this)
					.setTitle("温馨提示").setMessage("您确定转发此消息吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// smsto: with no number opens the SMS composer and leaves the
							// recipient to the user. The body, which is the title followed
							// directly by the link, is added only once the title is known.
							Uri smsToUri = Uri.parse("smsto:");
							Intent mIntent = new Intent(Intent.ACTION_SENDTO,
									smsToUri);
							if (bean != null) {
								if (bean.getArticleTitle() != null) {
									mIntent.putExtra(
											"sms_body",
											"hi你好，我在示例网上看到这篇信息，觉得挺有用的，与你分享一下："
													+ bean.getArticleTitle()
													+ bean.getLinkUrl());
								}
							}
							startActivity(mIntent);
						}
					});
			bd.create().show();
			break;
		case R.id.btn_infoPicDown:
			// Needs a loaded article with at least one image; downImgPath then holds the URL from
			// the latest gallery selection.
			if (bean != null && bean.getListImg().size() > 0) {
				downImg(downImgPath);
			} else {
				Toast.makeText(this, "当前没有要下载的图片", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_pinglun:
			// The comment screen receives the article id and type 3.
			intent = new Intent(this, InfoPinglunActivity.class);
			intent.putExtra("articleId", articleId);
			intent.putExtra("typeId", "3");
			startActivity(intent);
			break;
		case R.id.btn_infoPicHuandeng:
			// Hides the top bar, the text area and the bottom bar so that only the gallery shows;
			// back restores all three.
			rlInfoPicTop.setVisibility(View.GONE);
			rlInfoCenterContent.setVisibility(View.GONE);
			llInfoPicBottom.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送评论
	 * **/
	private void doDiscuss() {
		// Posts disContent, which must be set before the call, as a comment under this article
		// with the stored userId. The result comes back as message 2, or as message 4 on any
		// failure.
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> commonsMap = new HashMap<String, String>();
				Map<String, String> filesMap = new HashMap<String, String>();
				commonsMap.put("articleId", articleId);
				commonsMap.put("typeId", "3");
				commonsMap.put("userId", userId);
				commonsMap.put("comGId", comGroupId);
				try {
					// The field itself is replaced by its GBK percent-encoded form before it goes
					// into the form.
					disContent = URLEncoder.encode(disContent, "gbk");
					commonsMap.put("content", disContent);
					Map<String, String> resultMap = HttpFormUtil
							.sendData2Server(hostUrl, "addDiscuss", commonsMap,
									null, 0);
					JSONObject obj = new JSONObject(resultMap.get("resultStr"))
							.getJSONObject("response");
					// getString throws when status is absent, and the catch then sends message 4;
					// a success without an error text still sends message 2.
					status = obj.getString("status");
					error = obj.optString("error", "");
					handler.sendEmptyMessage(2);
					commonsMap.clear();
					filesMap.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	

	private void init() {
		animationLeftIn = AnimationUtils
				.loadAnimation(this, R.anim.push_left_in);
		animationLeftOut = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		animationRightIn = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		animationRightOut = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out);
		etContent = (EditText) findViewById(R.id.et_infoCenterPinglun);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		llPinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
		userInfoSp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Falls back to "0" when no user has been stored in the UserInfo preferences.
		userId = userInfoSp.getString("userId", "0");
		dao = new MyCollectionDao(this);
		pd = new ProgressDialog(this);
		pd.setMessage("正在请求数据");
		articleId = getIntent().getStringExtra("articleId");
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Example: with appName set to Bus, downloads land in <external storage
			// root>/Bus/infoPicDownloads/.
			filePath = Environment.getExternalStorageDirectory() + "/"
					+ appName + "/infoPicDownloads/";
		}
		rlInfoPicTop = (RelativeLayout) findViewById(R.id.rl_infopictop);
		llInfoPicBottom = (LinearLayout) findViewById(R.id.ll_infoContentBottom);
		tvPicTitle = (TextView) findViewById(R.id.tv_picInfoTitle);
		gl_picCenter = (Gallery) findViewById(R.id.gl_infoPicCenter);
		ivDownArrow = (ImageView) findViewById(R.id.iv_infoPicDownArraow);
		ivUpArrow = (ImageView) findViewById(R.id.iv_infoPicUpArraow);
		tvTitle = (TextView) findViewById(R.id.tv_infoPicCenterTitle);
		tvContent = (TextView) findViewById(R.id.tv_infoPicCenterContent);
		llInfoPicDes = (LinearLayout) findViewById(R.id.ll_infoPicDes);
		rlInfoPicTitle = (RelativeLayout) findViewById(R.id.rl_infoPicCenterTitle);
		rlInfoCenterContent = (RelativeLayout) findViewById(R.id.rl_infoCenterContent);
	}

	private void setData() {
		rlInfoPicTitle.setVisibility(View.VISIBLE);
		String title = bean.getArticleTitle().replaceAll(" ", "")
				.replaceAll(" ", "").replaceAll("　", "");
		tvTitle.setText(title);
		// Newlines are removed as well as spaces, so the body shows as one run of text that
		// scrolls inside the TextView.
		String content = bean.getContent().replaceAll(" ", "")
				.replaceAll(" ", "").replaceAll("　", "").replaceAll("\n", "");
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvContent.setText(content);
		// Tapping the title bar toggles the description panel; the down arrow shows while the
		// panel is closed and the up arrow while it is open.
		rlInfoPicTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ivDownArrow.getVisibility() == View.VISIBLE) {
					ivDownArrow.setVisibility(View.GONE);
					ivUpArrow.setVisibility(View.VISIBLE);
					llInfoPicDes.setVisibility(View.VISIBLE);
				} else {
					ivUpArrow.setVisibility(View.GONE);
					ivDownArrow.setVisibility(View.VISIBLE);
					llInfoPicDes.setVisibility(View.GONE);
				}

			}
		});
	}

	private void contralAdapter() {
		adapter = new InfoPicCenterAdapter(this, bean.getListImg());
		// Selection events keep the counter text and downImgPath in step with the image on screen.
		gl_picCenter.setAdapter(adapter);
		gl_picCenter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				int pos = arg2;
				// Example: with 5 images, selecting position 0 shows 图片1/5, and the decrement
				// brings pos back to 0, so downImgPath takes the first image's imgurl.
				tvPicTitle.setText("图片" + (++pos) + "/"
						+ bean.getListImg().size());
				downImgPath = bean.getListImg().get(--pos).get("imgurl");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		gl_picCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Restores the top and bottom bars and the title row, but not the text area, which
				// only back brings back.
				if (rlInfoPicTop.getVisibility() == View.GONE) {
					rlInfoPicTop.setVisibility(View.VISIBLE);
					llInfoPicBottom.setVisibility(View.VISIBLE);
					rlInfoPicTitle.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The first branch undoes btn_infoPicHuandeng and the second collapses the description
		// panel; a press that does either does only that.
		if (rlInfoPicTop.getVisibility() == View.GONE) {
			rlInfoPicTop.setVisibility(View.VISIBLE);
			rlInfoCenterContent.setVisibility(View.VISIBLE);
			llInfoPicBottom.setVisibility(View.VISIBLE);
		} else if (llInfoPicDes.getVisibility() == View.VISIBLE) {
			rlInfoPicTitle.setVisibility(View.VISIBLE);
			ivUpArrow.setVisibility(View.GONE);
			ivDownArrow.setVisibility(View.VISIBLE);
			llInfoPicDes.setVisibility(View.GONE);
		} else if (llPinglun.getVisibility() == View.VISIBLE) {
			// The bottom bar slides back in while the comment panel slides out, and the visibility
			// changes make that end state stick after the animations.
			llBottom.startAnimation(animationRightIn);
			llPinglun.startAnimation(animationRightOut);
			llBottom.setVisibility(View.VISIBLE);
			llPinglun.setVisibility(View.GONE);
		} else {
			// With nothing left to close, the default back behaviour finishes the activity.
			super.onBackPressed();
		}

	}

}
