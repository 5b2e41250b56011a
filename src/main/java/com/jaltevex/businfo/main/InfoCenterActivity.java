/*
 * Shows one news article, or a topic or trading post, inside a WebView, with actions to collect
 * it, forward it by SMS, comment on it and change the font size. onCreate calls init to read the
 * intent extras and bind the views. It then either loads a template page and fetches the article
 * JSON on a background thread (getInfo), or, for the "topic" and "bustrading" types, loads a
 * different template and takes the content from a serialized InfoTopicBean. Background threads
 * never touch views: they store results in fields (bean, status, error) and post codes 0–3 to the
 * handler, which fills the page by calling the template's setContentText JavaScript function. init
 * must run first because it creates pd, settings and the views that the later steps use.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.domain.InfoContentBean;
import com.jaltevex.businfo.domain.InfoTopicBean;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯内容
 */
public class InfoCenterActivity extends BaseActivity {

	// 当前字体大小
	private int fontSize = 1; // 默认为最小 则依次 1 2 3 4
								// 5，对应着WebSettings.TextSize的smallest smaller
								// normal larger largest

	private TextView tvTitle;// 顶栏显示资讯类型
	/**
	 * Null until getInfo succeeds, and never set in the topic modes; click checks it before
	 * collecting or forwarding.
	 */
	private InfoContentBean bean;// 资讯内容数据
	private WebView wvHtml;// 内容浏览窗

	// 网页设置，用于调整字体大小
	private WebSettings settings;
	/**
	 * Comes from the "infoTitle" extra, or from the topic bean in the topic modes; it is passed on
	 * to the comment list.
	 */
	private String infoTitle;// 资讯标题
	private String typeId;// 资讯栏目id
	/**
	 * Comes from an intent extra in article mode, or from topicBean.getListId() in the topic
	 * modes; it keys the fetch, the comment post and the collection lookup.
	 */
	private String articleId;// 资讯id
	/**
	 * Read from the "UserInfo" preferences; it is "0" when nothing is stored.
	 */
	private String userId;// 用户id
	/**
	 * Null means a plain article; "topic" and "bustrading" switch to taking the content from a
	 * bean in the intent.
	 */
	private String type;// 传回来的类型
	/**
	 * Shared by the fetch, the comment post and the page loads; every handler case that ends a
	 * request dismisses it.
	 */
	private ProgressDialog pd;// 进度条对话框
	private MyCollectionDao dao;// 收藏夹的数据库操作类
	private LinearLayout llBottom;// 底部功能
	private LinearLayout llPinglun;// 评论栏
	private EditText etContent;// 评论内容编辑框
	private Animation animationLeftIn;// 第二界面左进动画
	private Animation animationLeftOut;// 第二界面左出动画
	private Animation animationRightIn;// 左回来动画
	private Animation animationRightOut;// 右动画
	private Button btnPinlun;// 评论按钮
	/**
	 * status and error are written by the comment thread before it posts what=1, so the handler
	 * reads the values of that request.
	 */
	private String status;// 评论返回状态
	private String error;// 评论返回状态信息
	/**
	 * Holds the raw text from the edit box until doDiscuss replaces it with its GBK URL-encoded
	 * form.
	 */
	private String disContent;// 评论内容
	/**
	 * Set only in the topic modes; the handler uses it whenever type is non-null.
	 */
	private InfoTopicBean topicBean;// 热点

	private String title = "资讯内容";// 默认标题设置为资讯内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.info_main_content);
		init();// 初始化
		// init took fontSize from the text size before this call, and the size buttons step from
		// that value.
		settings.setTextSize(WebSettings.TextSize.LARGER);// 给字体设置默认大小
		pd.show();// 显示进度条
		// 判断从哪个地方传过来的activity
		if (type != null) {
		} else {// 否则，根据传过来的articleId向服务器获取
			articleId = getIntent().getStringExtra("articleId");
			// The template must load before the fetch result arrives, because handler case 0 calls
			// setContentText, which this page defines.
			wvHtml.loadUrl("http://content.example/chtml/index.html");// 设置默认页面
			getInfo();
		}
		WebSettings webSet = wvHtml.getSettings();
		// JavaScript must be on, or the javascript: URLs that the handler loads would not run
		// setContentText.
		webSet.setJavaScriptEnabled(true);
		webSet.setPluginsEnabled(true);
		webSet.setAllowFileAccess(true);

		webSet.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// In topic mode, content is filled only after the template finishes loading: pageLoaded
		// posts what=0 at that point. A missing "topicBean" extra leaves topicBean null, and
		// getListId then throws.
		if (type != null && "topic".equals(type)) {
			wvHtml.loadUrl("http://content.example/chtml/HTContent.html");
			llBottom.setVisibility(View.GONE);
			llPinglun.setVisibility(View.GONE);
			topicBean = (InfoTopicBean) getIntent().getSerializableExtra(
					"topicBean");
			articleId = topicBean.getListId();
			infoTitle = topicBean.getListTitle();
			wvHtml.setWebViewClient(pageLoaded);// 页面加载完成后发送消息
		}

		// The same flow as topic mode, except the bean is read from the "busTradingBean" extra.
		if (type != null && "bustrading".equals(type)) {
			wvHtml.loadUrl("http://content.example/chtml/HTContent.html");
			llBottom.setVisibility(View.GONE);
			llPinglun.setVisibility(View.GONE);

			settings.setTextSize(WebSettings.TextSize.LARGER);// 给字体设置默认大小
			topicBean = (InfoTopicBean) getIntent().getSerializableExtra(
					"busTradingBean");
			articleId = topicBean.getListId();
			infoTitle = topicBean.getListTitle();
			wvHtml.setWebViewClient(pageLoaded);// 页面加载完成后发送消息
		}
	}

	// 过滤字符串
	private String strFilter(String str) {
		// Removes CRLF and CR, turns LF into a space and decodes a few entities. The "p&gt;" rule
		// runs before the general "&gt;" rule, otherwise it could never match. Example:
		// "&lt;/p&gt;" becomes "&lt;/br>" and then "</br>". A null str throws.
		return str.replaceAll("\r\n", "").replaceAll("\r", "")
				.replaceAll("\n", " ").replaceAll("&quot;", "\"")
				.replaceAll("&nbsp;", " ").replaceAll("&rdquo;", "\"")
				.replaceAll("&middot;", "").replaceAll("&ldquo;", "\"")
				.replaceAll("p&gt;", "br>").replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">");
	}

	// 专题、商社页面加载完成后才填入内容，此前页面中的setContentText还未定义
	private WebViewClient pageLoaded = new WebViewClient() {
		// Fires when the template has loaded, so the posted what=0 runs only once setContentText
		// exists in the page.
		public void onPageFinished(WebView view, String url) {
			pd.dismiss();// 关闭进度条
			handler.sendEmptyMessage(0);// 发送消息
		}
	};

	/*
	 * 信息处理，有两种情况，图片和视频
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 fills the page, 1 reports the comment result, 2 is a comment
			// failure, 3 is a fetch failure.
			switch (msg.what) {
			case 0:

				// Replaces pageLoaded, so later page-finished events only close the dialog instead
				// of posting 0 again and refilling the page.
				wvHtml.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						pd.dismiss();// 关闭进度条
					}

				});
				String result = "";
				// bean is non-null only in article mode after a successful fetch; in the topic
				// modes the else path runs.
				if (bean != null && bean.getVideoImg() != null) {
					result = "<img src='" + bean.getVideoImg()
							+ "' width='280' border='0' /><br />";
				} else {
					// A non-null type means a topic mode, so every value comes from topicBean.
					if (type != null) {
						btnPinlun.setText(topicBean.getDiscussNum() + "评论");
						String img = "";
						if (topicBean.getImgUrl() != null
								&& !"".equals(topicBean.getImgUrl())) {
							// The image and video fragments stay empty when their URL is null or
							// empty; both then pass through strFilter and trim.
							img = "<img src=\""
									+ topicBean.getImgUrl()
									+ "\" width=\"280\" border=\"0\" /><br/>";
						}
						img = strFilter(img).trim();
						;
						String video = "";
						if (topicBean.getVideoUrl() != null
								&& !"".equals(topicBean.getVideoUrl())) {
							video = "<video width=\"280\" height=\"200\" controls=\"controls\" src=\""
									+ topicBean.getVideoUrl() + "\"></video>";
						}

						video = strFilter(video).trim();
						;
						// Each argument is wrapped by JSONObject.quote, so quotes, backslashes and
						// line breaks in the text form a valid JavaScript string literal. Example:
						// He said "hi" becomes "He said \"hi\"". The arguments are title, nickname
						// plus date, body, image markup and video markup.
						wvHtml.loadUrl("javascript:setContentText("
								+ JSONObject.quote(strFilter(topicBean.getListTitle().toString()))
								+ ","
								+ JSONObject.quote(strFilter(
										topicBean.getNickName()
												+ topicBean.getListDate()
														.toString())
										.toString())
								+ ","
								+ JSONObject.quote(strFilter(
										topicBean.getListText().toString())
										.toString()) + "," + JSONObject.quote(img) + ","
								+ JSONObject.quote(video) + ")");
						System.out.println("javascript:setContentText('"
								+ strFilter(topicBean.getListTitle().toString())
								+ "','"
								+ strFilter(
										topicBean.getNickName()
												+ topicBean.getListDate()
														.toString())
										.toString()
								+ "','"
								+ strFilter(
										topicBean.getListText().toString())
										.toString() + "','" + img + "','"
								+ video + "')");
					} else {
						// size() is checked before get(0), so an empty image list goes to the else
						// branch. Both branches pass title, source plus date and body, with empty
						// media arguments.
						if (bean.getListImg().size() > 0
								&& !"".equals(bean.getListImg().get(0)
										.get("imgurl"))) {
							bean.getListImg();
							wvHtml.loadUrl("javascript:setContentText("
									+ JSONObject.quote(strFilter(
											bean.getArticleTitle()
													.toString()).trim())
									+ ","
									+ JSONObject.quote(strFilter(
											bean.getResource()
													+ bean.getPubDate()
															.toString())
											.toString())
									+ ","
									+ JSONObject.quote(strFilter(
											bean.getContent().toString())
											.toString()) + "," + JSONObject.quote("") + ")");
						} else {
							wvHtml.loadUrl("javascript:setContentText("
									+ JSONObject.quote(strFilter(
											bean.getArticleTitle().toString())
											.trim())
									+ ","
									+ JSONObject.quote(strFilter(
											bean.getResource()
													+ bean.getPubDate()
															.toString())
											.toString())
									+ ","
									+ JSONObject.quote(strFilter(bean.getContent().toString())
											.toString()) + "," + JSONObject.quote("") + ","
									+ JSONObject.quote("") + ")");

						}
					}
				}
				break;
			case 1:
				pd.dismiss();
				// Only a status of "success" shows the fixed toast; any other status shows the
				// server's error text.
				if (status != null && "success".equals(status)) {
					Toast.makeText(InfoCenterActivity.this, "评论成功", Toast.LENGTH_LONG)
							.show();

				} else {
					Toast.makeText(InfoCenterActivity.this, error,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				pd.dismiss();
				// Any exception in doDiscuss, including a JSON parse failure, arrives here.
				Toast.makeText(InfoCenterActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			case 3:
				pd.dismiss();
				// Any exception in getInfo arrives here, including a missing "listImg" array or
				// "videoRsp" object.
				Toast.makeText(InfoCenterActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/*
	 * 实际提交评论的方法
	 */
	private void doDiscuss() {
		pd.show();
		// The request runs off the main thread; the result returns only through handler messages 1
		// or 2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> parameters = new HashMap<String, String>();
				Map<String, String> requestProperties = new HashMap<String, String>();

				parameters.put("articleId", articleId);
				parameters.put("typeId", typeId);
				parameters.put("userId", userId);
				// comGroupId and hostUrl are fields read from BaseActivity.
				parameters.put("comGId", InfoCenterActivity.this.comGroupId);

				try {
					// The content is URL-encoded as GBK before sending, and the disContent field
					// itself is overwritten with the encoded text.
					disContent = URLEncoder.encode(disContent, "gbk");
					parameters.put("content", disContent);

					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl,"addDiscuss",parameters, null, 0);
					JSONObject json;
					// getString throws when "status" or "error" is missing, so such a reply is
					// reported as what=2.
					json = new JSONObject(resultMap.get("resultStr"))
							.getJSONObject("response");

					InfoCenterActivity.this.status = json.getString("status");
					InfoCenterActivity.this.error = json.getString("error");
					// The fields are written before the post, so the handler sees this request's
					// values.
					handler.sendEmptyMessage(1);
					parameters.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * 获取资讯信息
	 */
	private void getInfo() {
		pd.show();

		// 子线程访问网络,并写入数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> parameters = new HashMap<String, String>();
				Map<String, String> requestProperties = new HashMap<String, String>();

				parameters.put("articleId", articleId);
				parameters.put("typeId", typeId);
				parameters.put("comGId", comGroupId);

				JSONArray picArray;
				JSONObject video;

				try {
					// Parses response.getContentRsp. Scalar fields fall back to "" through
					// optString.
					Map<String, String> resultMap = HttpFormUtil.sendData2Server(hostUrl,"getContentInfo",parameters, null, 0);
					JSONObject datas = new JSONObject(resultMap.get("resultStr"))
							.getJSONObject("response").getJSONObject(
									"getContentRsp");
					// bean is assigned here but read by the handler only after the post below,
					// when every field is filled.
					bean = new InfoContentBean();

					bean.setArticleId(datas.optString("articleId", ""));
					bean.setContent(datas.optString("content", ""));
					bean.setArticleTitle(datas.optString("articleTitle", ""));
					bean.setPubDate(datas.optString("pubDate", ""));
					bean.setReplyPost(datas.optString("replyPost", ""));
					bean.setResource(datas.optString("resource", ""));
					bean.setLinkUrl(datas.optString("linkUrl", ""));

					// 图片地址
					picArray = datas.getJSONArray("listImg");
					List<Map<String, String>> listImg = new ArrayList<Map<String, String>>();
					// Each entry becomes a map with the single key "imgurl". Example:
					// [{"imgurl":"a.jpg"},{}] gives [{imgurl=a.jpg},{imgurl=}].
					for (int i = 0; i < picArray.length(); i++) {
						Map<String, String> imgurlmap = new HashMap<String, String>();
						imgurlmap.put("imgurl", picArray.getJSONObject(i)
								.optString("imgurl", ""));
						listImg.add(imgurlmap);
					}
					bean.setListImg(listImg);
					// 视频
					video = datas.getJSONObject("videoRsp");
					Map<String, String> videoMap = new HashMap<String, String>();
					videoMap.put("timePeriod", video.optString("timePeriod", ""));
					videoMap.put("videoImg", video.optString("videoImg", ""));
					videoMap.put("videoUrl", video.optString("videoUrl", ""));
					bean.setVideo(videoMap);

					// 发送消息
					handler.sendEmptyMessage(0);
					parameters.clear();
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/*
	 * 初始化
	 */
	private void init() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// 收到传递过来的标题
		title = getIntent().getStringExtra("title");

		// A null or empty extra falls back to the default heading.
		if (title == null || "".equals(title)) {
			title = "资讯内容";
		}
		tvTitle.setText(title);

		dao = new MyCollectionDao(this);

		// 收到传递过来的类型
		type = getIntent().getStringExtra("type");
		SharedPreferences sharedPreferences = getSharedPreferences("UserInfo",
				MODE_PRIVATE);
		userId = sharedPreferences.getString("userId", "0");// 默认值设置为0
		pd = new ProgressDialog(this);
		// The title tells the user that the back key closes this dialog.
		pd.setTitle("点击后退键即可关闭此对话框");
		pd.setMessage("正在请求数据");

		// The left pair animates opening the comment bar in click; the right pair animates closing
		// it in onBackPressed.
		this.animationLeftIn = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		this.animationLeftOut = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		this.animationRightIn = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		this.animationRightOut = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out);
		etContent = (EditText) findViewById(R.id.et_infoCenterPinglun);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		llPinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
		btnPinlun = (Button) findViewById(R.id.btn_pinglunliebiao);
		infoTitle = getIntent().getStringExtra("infoTitle");
		typeId = getIntent().getStringExtra("typeId");
		wvHtml = (WebView) findViewById(R.id.wv_html);
		settings = wvHtml.getSettings();
		settings.setSupportZoom(true);// 支持缩放
		// Maps the WebView's current text size to the 1–5 scale that the size buttons use; if none
		// matches, fontSize keeps its initial 1.
		if (settings.getTextSize() == WebSettings.TextSize.SMALLEST) {
			fontSize = 1;
		} else if (settings.getTextSize() == WebSettings.TextSize.SMALLER) {
			fontSize = 2;
		} else if (settings.getTextSize() == WebSettings.TextSize.NORMAL) {
			fontSize = 3;
		} else if (settings.getTextSize() == WebSettings.TextSize.LARGER) {
			fontSize = 4;
		} else if (settings.getTextSize() == WebSettings.TextSize.LARGEST) {
			fontSize = 5;
		}

	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void click(View v) {
		// Dispatches on the id of the clicked view.
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			this.finish();
			break;
		// In the topic modes bean is null, so collecting always shows the incomplete-data toast.
		case R.id.btn_shoucang:
			// 收藏该资讯
			// 首先判断收藏夹中有无此信息，如果有，则不收藏，如果没有，则保存
			if (bean != null && typeId != null && bean.getArticleId() != null
					&& bean.getArticleTitle() != null) {
				// Any row in the cursor means this article is already collected, so no duplicate
				// is inserted.
				Cursor cursor = dao.getMyCollectionById(articleId);
				if (cursor.moveToNext()) {
					Toast.makeText(this, "您已收藏过该信息，无需重复收藏",
							Toast.LENGTH_LONG).show();
				} else {
					// Stores the article id, the section id, the title and the literal
					// "getContentInfo".
					dao.insert(bean.getArticleId(), typeId,
							bean.getArticleTitle(), "getContentInfo");
					Toast.makeText(this, "搜藏成功", Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(this, "数据不全，无法搜藏", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.btn_zhuanfa:
			// 转发该信息
			AlertDialog.Builder bd = new AlertDialog.Builder(this).setTitle("温馨提示")
					.setMessage("您确定转发此消息吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// 点击对话框上的取消按钮，则取消对话框
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// 进入手机短信界面
							Uri smsToUri = Uri.parse("smsto:");
							// Opens the SMS screen with no recipient; the body is added only when
							// bean has a title, so the topic modes open an empty message.
							Intent mIntent = new Intent(Intent.ACTION_SENDTO,
									smsToUri);
							// 设置内容

							if (bean != null && bean.getArticleTitle() != null) {
								mIntent.putExtra(
										"sms_body",
										"hi你好，我在"
												+ appName
												+ "上看到这篇信息，觉得挺有用的，与你分享一下："
												+ bean.getArticleTitle()
												+ bean.getLinkUrl());
							}
							// 启动界面
							startActivity(mIntent);
						}
					});
			bd.create().show();
			break;
		case R.id.btn_pinglunliebiao:
			// Opens the comment list for this article with its title and section id.
			Intent intent = new Intent(this, InfoPinglunActivity.class);
			intent.putExtra("infoTitle", infoTitle);
			intent.putExtra("articleId", articleId);
			intent.putExtra("typeId", typeId);
			startActivity(intent);

			break;
		case R.id.btn_textSizeBig:
			fontSize++;
			// Clamped to 5. Example: at 5, another click keeps 5 and re-applies LARGEST.
			if (fontSize > 5) {
				fontSize = 5;
			}

			switch (fontSize) {
			case 1:
				settings.setTextSize(WebSettings.TextSize.SMALLEST);
				break;
			case 2:
				settings.setTextSize(WebSettings.TextSize.SMALLER);
				break;
			case 3:
				settings.setTextSize(WebSettings.TextSize.NORMAL);
				break;
			case 4:
				settings.setTextSize(WebSettings.TextSize.LARGER);
				break;
			case 5:
				settings.setTextSize(WebSettings.TextSize.LARGEST);
				break;
			default:
				break;
			}

			break;

		case R.id.btn_textSizeSmall:
			// 点击此按钮，字体改变
			fontSize--;
			// Clamped to 1, so repeated clicks stay at SMALLEST.
			if (fontSize < 1) {
				fontSize = 1;
			}
			switch (fontSize) {
			case 1:
				settings.setTextSize(WebSettings.TextSize.SMALLEST);
				break;
			case 2:
				settings.setTextSize(WebSettings.TextSize.SMALLER);
				break;
			case 3:
				settings.setTextSize(WebSettings.TextSize.NORMAL);
				break;
			case 4:
				settings.setTextSize(WebSettings.TextSize.LARGER);
				break;
			case 5:
				settings.setTextSize(WebSettings.TextSize.LARGEST);
				break;
			default:
				break;
			}
			break;
		case R.id.btn_pinglun:
			// 评论界面
			llBottom.startAnimation(animationLeftOut);
			llPinglun.startAnimation(animationLeftIn);
			llBottom.setVisibility(View.GONE);
			llPinglun.setVisibility(View.VISIBLE);

			break;
		case R.id.btn_dodiscuss:
			// getText().toString() never returns null here; whitespace-only input is rejected
			// before any request starts.
			disContent = etContent.getText().toString();
			if (disContent == null || "".equals(disContent.trim())) {
				Toast.makeText(this, "您未输入评论内容，请输入", Toast.LENGTH_LONG)
						.show();
			} else {
				doDiscuss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back first closes an open comment bar and brings the toolbar back; only when the bar is
	 * hidden does it leave the activity.
	 */
	@Override
	public void onBackPressed() {
		// 如果是展示评论界面，则返回到评论前的状态，若不是，则执行原来的返回操作
		if (llPinglun.getVisibility() == View.VISIBLE) {
			llBottom.startAnimation(animationRightIn);
			llPinglun.startAnimation(animationRightOut);
			llBottom.setVisibility(View.VISIBLE);
			llPinglun.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

}
