/*
 * Shows the detail page of one procurement listing, fetched by the articleId passed in the
 * launching intent. onCreate runs init, which reads the stored userId and intent extras and binds
 * views, then getData, which shows a progress dialog and fetches and parses the listing on a
 * worker thread. Worker threads do not touch views; they post codes to handler, which fills the
 * text views (2), builds the image carousel (1 and 3) or reports failure (5). click dispatches the
 * page's buttons, from calling and messaging to saving the listing and switching among three info
 * tabs.
 */
package com.jaltevex.businfo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevex.businfo.adapter.CarouselPicsAdapter;
import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.dao.MyPhoneDao;
import com.jaltevex.businfo.domain.BusSupplyContentInfo;
import com.jaltevex.businfo.util.HttpFormUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * The parsed listing lives in bean, which is assigned only on the worker thread in getData; the
 * call-confirm and forward branches of click read it.
 */
public class BusProcureContentActivity extends BaseActivity{

	private TextView articleTitle;					// 文章标题
	private TextView bus_price;  					// 采购价格
	private TextView bus_time;						// 截止时间
	private TextView bus_num;  						// 采购数量
	private TextView bus_timePub;  					// 发布时间
	private TextView bus_linkMan;					// 采购联系人
	private TextView bus_content;					// 备注信息
	private TextView tv_phone;
	private TextView busTitle;						// 公司名称
	private TextView tv_province;					// 服务地区
	/**
	 * Sent with the fetch request and stored with each saved-listing record.
	 */
	private String typeId="2";
	private String articleId;						// 文章ID
	private String title;							// 标题
	private TextView userName;						
	private TextView bus_beizhu;
	private TextView company_name;
	private TextView bus_xiangqing;
	private TextView bus_qq;
	private TextView tv_adress;

	private LinearLayout llDesInfo;
	private LinearLayout llImage;
	private LinearLayout llinfo;
	private TextView info;
	private TextView item;
	private TextView image;
	private ListView listview;

	private String userId;							// 用户id
	private ProgressDialog pd;
	private LayoutInflater inflater;
	private Bundle bundle;
	private BusSupplyContentInfo bean;				// 商机实体类
	private SharedPreferences userInfoSp;           // 用户信息
	private static int PAGE = 1;					// 当前的页码
	private static final int SIZE = 10;				// 获取数据的条数
	private MyCollectionDao dao;					// 收藏的dao对象
	private MyPhoneDao pdao;						// 拨打电话记录dao对象
	private String phone;							// 电话号码

	/**
	 * Message code for init's download pass; the handler also uses 2 (listing parsed), 3 (listing
	 * images downloaded) and 5 (a request or download failed) as literals.
	 */
	private static final int CAROUSELPICOK = 1;

	/**
	 * Bitmaps for the carousel, each map holding "bmp" (plus "adLink" when filled by init's
	 * thread); worker threads append to it and the handler passes it to CarouselPicsAdapter.
	 */
	private List<Map<String, Object>> bmpList;		// 推广图片
	/**
	 * Source list for init's download thread, each entry read by the keys "imgurl" and "adLink";
	 * init creates it empty.
	 */
	private List<Map<String, String>> picList;		// 商机的图片
	private HashMap<String,String> picMap;			// 商机图片

	// 轮播图控件
	private ViewFlow viewFlow;						// 图片轮播
	private CarouselPicsAdapter adapter;			// 轮播适配器
	private LinearLayout ll_default;				// 默认展示部分
	private FrameLayout fl_adImg;					// 轮播图布局

	@Override
	protected void onDestroy() {
		// Stopping the auto-advance timer and clearing viewFlow lets handler case 3 see null and
		// skip setup if downloads finish after the activity is gone.
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer();
			viewFlow = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.procure_item_content);
		init();
		getData();
	}
	/**
	 * 获取元素
	 */
	private void init(){
		// userId is null when the "UserInfo" preferences hold no login, which the publish branch
		// of click checks before opening the publish screen.
		this.userInfoSp=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		this.userId=userInfoSp.getString("userId", null);
	
		this.pdao=new MyPhoneDao(this);
		this.dao=new MyCollectionDao(BusProcureContentActivity.this);
		this.articleTitle=(TextView)findViewById(R.id.tv_title);
		this.bus_price=(TextView)findViewById(R.id.tv_price);
		this.bus_time=(TextView)findViewById(R.id.tv_deadLine);
		this.bus_num=(TextView)findViewById(R.id.tv_num);
		this.bus_timePub=(TextView)findViewById(R.id.tv_timePub);
		this.bus_content=(TextView)findViewById(R.id.tv_beizhu);
		this.tv_phone=(TextView)findViewById(R.id.tv_phone);
		this.bus_linkMan=(TextView)findViewById(R.id.tv_linkMan);
		this.busTitle=(TextView)findViewById(R.id.tv_busTitle);
		this.tv_province=(TextView)findViewById(R.id.tv_province);
		// getExtras() returns null when the intent has no extras, so the next line would throw;
		// the activity expects "articleId" and "title", and articleId keys both the server request
		// and the saved-listing record.
		this.bundle=this.getIntent().getExtras();
		this.articleId=bundle.getString("articleId");
		this.title=bundle.getString("title");
		
		this.inflater=this.getLayoutInflater();

		this.llDesInfo=(LinearLayout)findViewById(R.id.in_desinfo);
		this.llImage=(LinearLayout)findViewById(R.id.in_image);
		this.llinfo=(LinearLayout)findViewById(R.id.in_info);
		this.info=(TextView)findViewById(R.id.bt_describe);
		this.item=(TextView)findViewById(R.id.bt_businfo);
		this.image=(TextView)findViewById(R.id.bt_pic_checked);
		// The description tab starts selected with its panel visible, matching the bt_describe
		// branch in click.
		this.info.setSelected(true);
		this.listview=(ListView)findViewById(R.id.bus_item_list);

		this.llDesInfo.setVisibility(View.VISIBLE);

		// Shown by getData and dismissed only by handler cases 2 and 5.
		this.pd=new ProgressDialog(this);
		this.pd.setMessage("正在加载数据");

		bmpList=new ArrayList<Map<String, Object>>();

		ll_default=(LinearLayout) findViewById(R.id.ll_default);
		fl_adImg=(FrameLayout) findViewById(R.id.framelayout);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		picList=new ArrayList<Map<String,String>>();

		picMap=new HashMap<String, String>();

		// When this thread finishes it always posts CAROUSELPICOK. That case shows the carousel only
		// if bmpList is non-empty; otherwise the default layout stays.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 下载图片放到map里面
				for(int i=0;i<picList.size();i++){
					String imgUrl=picList.get(i).get("imgurl");
					String adLink=picList.get(i).get("adLink");
					Map<String, Object> map=new HashMap<String, Object>();

					map.put("adLink", adLink);
					try {
						URL adImgURL = new URL(imgUrl);
						URLConnection con = adImgURL.openConnection();
						InputStream is = con.getInputStream();
						Bitmap bmp = BitmapFactory.decodeStream(is);
						map.put("bmp", bmp);
						bmpList.add(map);
					} catch (Exception e) {
						// A failed download posts 5, so the user sees the same progress dismissal
						// and load-error toast as for a failed listing fetch, and the loop goes on
						// to the next entry.
						handler.sendEmptyMessage(5);
					}
				}
				// 发消息 表示完成
				Message msg=new Message();
				msg.what=CAROUSELPICOK;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 点击事件
	 * @param v
	 */
	public void click(View v) {
		Intent intent=null;
		int id=v.getId();
		switch(id){
		// 发布
		case R.id.btn_pub:
		{
			// A null userId means no login is stored; the dialog offers the login screen instead
			// of publishing.
			if(userId==null){
				AlertDialog.Builder pub=new AlertDialog.Builder(this)
				.setTitle("温馨提示！")
				.setMessage("您还未登陆，请登陆后发布")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent pubs=new Intent(BusProcureContentActivity.this, LoginActivity.class);
						startActivity(pubs);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				pub.create().show();
			}else{
				intent = new Intent();
				intent.setClass(this, BusOppPubActivity.class);
				this.startActivity(intent);
			}
		}
		break;
		// 拨打电话
		case R.id.btn_call: 
			// 判断手机号码是否为空
			if (tv_phone.getText().toString() != null && !"".equals(tv_phone.getText().toString().trim())) {
				// 弹出提示
				AlertDialog.Builder bd=new AlertDialog.Builder(this)
				.setTitle("温馨提示！")
				.setMessage("您确定要拨打此电话吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The number is read again at confirmation, and the call record stored
						// before dialing pairs it with the listing's contact name and title.
						phone=tv_phone.getText().toString();
						// 向数据库中插入拨打电话的记录
						pdao.insert(phone,bean.getLinkMan(), title);
						// ACTION_CALL dials straight away rather than opening the dialer, which
						// needs the CALL_PHONE permission.
						Intent call=new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
						startActivity(call);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				bd.create().show();
			} else {
				Toast.makeText(BusProcureContentActivity.this, "暂无电话号码", Toast.LENGTH_LONG).show();
			}
			break;
			// 短信
		case R.id.btn_msg:
			// Sending is allowed only when the remarks text is non-blank; the recipient is
			// whatever number tv_phone shows and the body starts empty.
			if (bus_content.getText().toString() != null && !"".equals(bus_content.getText().toString().trim())) {
				Intent msg = new Intent();
				msg.setAction("android.intent.action.SENDTO");
				msg.setData(Uri.parse("smsto:" + tv_phone.getText().toString()));
				msg.putExtra("sms_body", "");
				startActivity(msg);
			} else {
				bus_content.setText("");
				Toast.makeText(BusProcureContentActivity.this, "信息为空", Toast.LENGTH_LONG).show();
			}
			break;
			// 收藏
		case R.id.btn_collection:
			// A cursor with no first row means this articleId is not saved yet, so it is inserted
			// with typeId and the request name "getBusinessInfoQG"; a second tap finds the row and
			// only shows the notice.
			if (dao.getMyCollectionById(articleId).moveToFirst() != true) {
				dao.insert(articleId,typeId,title,"getBusinessInfoQG");
				Toast.makeText(BusProcureContentActivity.this, "收藏成功！", 1000).show();				
			} else {
				Toast.makeText(BusProcureContentActivity.this, "您已收藏过该商机，无需重复收藏", Toast.LENGTH_LONG).show();
			}
			break;
			// 转发
		case R.id.btn_zhuanfa:
			// 判空
			if (bus_content.getText().toString() != null && !"".equals(bus_content.getText().toString().trim())) {
				// 转发功能
				Intent msg = new Intent();
				msg.setAction("android.intent.action.SENDTO");
				// "smsto:" with no number opens messaging with the recipient left for the user to
				// pick, while the body quotes the listing content and its link.
				msg.setData(Uri.parse("smsto:"));
				// 消息内容
				msg.putExtra("sms_body", "hi,你好，我在" + appName + "客户端上看到这条商机，觉得挺不错的，与您分享一下：【"+ bean.getContent() + "】：" + bean.getLinkUrl());
				startActivity(msg);
			} else {
				bus_content.setText("");
				Toast.makeText(BusProcureContentActivity.this, "信息为空", Toast.LENGTH_LONG).show();
			}
			break;
			// 描述
		case R.id.bt_describe:
			// Each tab branch selects one header and shows only its own panel, so exactly one of
			// llDesInfo, llImage and llinfo is visible at a time.
			this.info.setSelected(true);
			this.image.setSelected(false);
			this.item.setSelected(false);
			this.llDesInfo.setVisibility(View.VISIBLE);
			this.llImage.setVisibility(View.GONE);
			this.llinfo.setVisibility(View.GONE);
			break;
			// 图片
		case R.id.bt_pic_checked:
			this.info.setSelected(false);
			this.image.setSelected(true);
			this.item.setSelected(false);
			this.llDesInfo.setVisibility(View.GONE);
			this.llImage.setVisibility(View.VISIBLE);
			this.llinfo.setVisibility(View.GONE);
			break;
			// 商机信息
		case R.id.bt_businfo:
			this.info.setSelected(false);
			this.image.setSelected(false);
			this.item.setSelected(true);
			this.llDesInfo.setVisibility(View.GONE);
			this.llImage.setVisibility(View.GONE);
			this.llinfo.setVisibility(View.VISIBLE);
			break;
		// 返回
		case R.id.btn_back:
			this.finish();
			break;
		}
	}
	// 获取数据
	public void getData() {
		// The dialog stays up until handler case 2 or 5 runs; the thread below ends by posting one
		// of them whether it succeeds or throws.
		this.pd.show();
		new Thread(new Runnable() {	
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> filesPath = new HashMap<String, String>();
				params.put("articleId", articleId);
				params.put("typeId", typeId);
				// The request carries articleId, the fixed typeId and comGroupId; filesPath is
				// built but not passed.
				params.put("comGId", comGroupId);
				try {
					final Map<String, String> resultMap = HttpFormUtil.sendData2Server(BusProcureContentActivity.this.hostUrl, "getBusinessInfo", params,null,0);
					System.out.println(resultMap);
					// Every field is read with getString or getJSONArray, so any missing key
					// throws. The catch then posts message 5 instead of message 2.
					JSONObject obj = new JSONObject(resultMap.get("resultStr"));
					// Expected shape: resultStr is a JSON object whose response.getContentRsp
					// holds the listing fields as strings plus a listImg array.
					JSONObject response=obj.getJSONObject("response");
					JSONObject contentRsp=response.getJSONObject("getContentRsp");
					bean = new BusSupplyContentInfo();
					bean.setAddress(contentRsp.getString("address"));
					bean.setArticleId(contentRsp.getString("articleId"));
					bean.setArticleTitle(contentRsp.getString("articleTitle"));
					bean.setClassId(contentRsp.getString("classId"));
					bean.setComDescription(contentRsp.getString("comDescription"));
					bean.setCompanyName(contentRsp.getString("companyName"));
					bean.setContent(contentRsp.getString("content"));
					bean.setDeadLine(contentRsp.getString("deadLine"));
					bean.setLinkMan(contentRsp.getString("linkMan"));
					bean.setNum(contentRsp.getString("num"));
					bean.setPhone(contentRsp.getString("phone"));
					bean.setPrice(contentRsp.getString("price"));
					bean.setTel(contentRsp.getString("tel"));
					bean.setUserId(contentRsp.getString("userId"));
					bean.setUserName(contentRsp.getString("userName"));
					bean.setLinkUrl(contentRsp.getString("linkUrl"));
					bean.setPubdate(contentRsp.getString("pubdate"));
					//解析图片
					JSONArray imgArray=contentRsp.getJSONArray("listImg");
					List<Map<String ,String>> listImg=new ArrayList<Map<String,String>>();
					// Entries without "imgurl" are dropped, so a listImg of three objects, one
					// lacking the key, yields two maps.
					for(int i=0;i<imgArray.length();i++)
					{
						Map<String ,String> imgMap=new HashMap<String ,String>();
						if(imgArray.getJSONObject(i).has("imgurl"))
						{
							imgMap.put("imgurl", imgArray.getJSONObject(i).getString("imgurl"));
							listImg.add(imgMap);
						}
					}
					// An empty result leaves bean's image list unset, which handler case 2 checks
					// before starting any download.
					if(listImg.size()>0)
					{
						bean.setListImg(listImg);
					}

					// Posted only after bean is fully built, so case 2 on the UI thread reads a
					// complete object.
					Message msg = new Message();
					msg.what = 2;
					BusProcureContentActivity.this.handler.sendMessage(msg);
					params.clear();
					params = null;
					resultMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}
	//更新界面元素
	private Handler handler=new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CAROUSELPICOK:
			{
				// This case and case 3 set up the carousel the same way. This one follows the init
				// thread, and case 3 follows showCarouselPics.
				if (bmpList != null && bmpList.size() > 0) {
					// 去掉默认布局，展示轮播图控件
					ll_default.setVisibility(View.GONE);
					fl_adImg.setVisibility(View.VISIBLE);
					// 设置轮播图控件
					adapter = new CarouselPicsAdapter(BusProcureContentActivity.this, bmpList);
					viewFlow.setmSideBuffer(bmpList.size()); // 实际图片张数
					viewFlow.setAdapter(adapter);
					CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
					viewFlow.setFlowIndicator(indic);
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(3 * 1000); // 设置初始位置
					viewFlow.startAutoFlowTimer(); // 启动自动播放
				}
				break;
			}
			case 2:
			{
				pd.dismiss();
				// tv_phone is filled from the tel field and tv_province from comDescription, not
				// from phone or address.
				busTitle.setText(bean.getCompanyName());
				bus_time.setText(bean.getDeadLine());
				bus_price.setText(bean.getPrice());
				tv_phone.setText(bean.getTel());
				bus_timePub.setText(bean.getPubdate());
				bus_linkMan.setText(bean.getLinkMan());
				bus_num.setText(bean.getNum());
				bus_content.setText(bean.getContent());
				tv_province.setText(bean.getComDescription());
				articleTitle.setText(bean.getArticleTitle());
				// Image downloads start only after the text is shown, and only when parsing kept
				// at least one URL.
				if(bean.getListImg()!=null&&bean.getListImg().size()>0)
				{
					showCarouselPics(bean.getListImg());
				}
				break;
			}
			case 3:
			{
				// viewFlow is null after onDestroy, so results arriving late are ignored.
				if (viewFlow == null) break;
				if (bmpList != null && bmpList.size() > 0) {
					// 去掉默认布局，展示轮播图控件
					ll_default.setVisibility(View.GONE);
					fl_adImg.setVisibility(View.VISIBLE);
					// 设置轮播图控件
					adapter = new CarouselPicsAdapter(BusProcureContentActivity.this, bmpList);
					viewFlow.setmSideBuffer(bmpList.size()); // 实际图片张数
					viewFlow.setAdapter(adapter);
					CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
					viewFlow.setFlowIndicator(indic);
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(3 * 1000); // 设置初始位置
					viewFlow.startAutoFlowTimer(); // 启动自动播放
				}
				break;
			}
			case 5:
			{
				// Reached from a thrown exception in getData or from a failed download in init's
				// thread.
				pd.dismiss();
				Toast.makeText(BusProcureContentActivity.this, "获取数据异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * 加载轮播图
	 * @param imgList
	 */
	private void showCarouselPics(final List<Map<String,String>> imgList)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 下载图片放到map里面
				for(int i=0;i<imgList.size();i++){
					String imgUrl=imgList.get(i).get("imgurl");
					Map<String, Object> map=new HashMap<String, Object>();
					try {
						URL adImgURL = new URL(imgUrl);
						URLConnection con = adImgURL.openConnection();
						InputStream is = con.getInputStream();
						Bitmap bmp = BitmapFactory.decodeStream(is);
						map.put("bmp", bmp);
						bmpList.add(map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 发消息 表示完成
				Message msg=new Message();
				msg.what=3;
				handler.sendMessage(msg);
			}
		}).start();
		

	}
}
