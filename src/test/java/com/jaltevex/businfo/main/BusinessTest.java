/*
 * Drives the business screens under Robolectric against the stub server from StubServerTestBase.
 * It covers the tab host, the supply and procurement lists with paging, sorting and screening, the
 * offer detail pages, publishing, and the member's own offers. Most tests start an activity, wait
 * for its load, act through view clicks, and then compare list titles, toasts, dialogs, started
 * intents or stored server rows with the seeded data. Several tests add copies to the server or
 * log in first, so their expected counts depend on that setup coming before the screen starts. The
 * private helpers pick dialog items, read the member list's map rows and play the camera and crop
 * steps of adding a picture.
 */
package com.jaltevex.businfo.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.jaltevex.businfo.adapter.BusProcureAdapter;
import com.jaltevex.businfo.adapter.BusOppMoreDataAdapter;
import com.jaltevex.businfo.adapter.DefaultInfoAdapter;
import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.dao.MyPhoneDao;
import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.widget.DownRefreshListView;

import org.taptwo.android.widget.ViewFlow;

/**
 * Business section (issue 6): tabs, supply and procurement lists, offer details, publishing and
 * the member's own offers, on the stub server.
 */
public class BusinessTest extends StubServerTestBase {

	/**
	 * The action extra chooses the starting tab. After that a radio click and then a broadcast
	 * from another screen each move the tab host on.
	 */
	@Test
	public void tabsFollowTheActionTheRadioButtonsAndTheBackBroadcast() throws Exception {
		// setup() runs the full lifecycle, so the tab host and its radio listeners exist before
		// the first click.
		BusTabActivity tabs = Robolectric.buildActivity(BusTabActivity.class,
				new Intent().putExtra("action", "黄页")).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals("yellow_tab", host.getCurrentTabTag());
		assertTrue(((RadioButton) tabs.findViewById(R.id.bus_tab_yellow)).isChecked());
		// A radio click switches the tab directly, without any broadcast.
		tabs.findViewById(R.id.bus_tab_procure).performClick();
		assertEquals("procure_tab", host.getCurrentTabTag());
		// the back button of a tab (e.g. BusProcureActivity's) broadcasts the supply action
		BusProcureActivity procure = startUndrawn(BusProcureActivity.class, null).get();
		procure.findViewById(R.id.btn_back).performClick();
		// The tab change comes from a broadcast sent by another activity, so pending work is run
		// before the tab and its radio are checked.
		idle();
		assertEquals("supply_tab", host.getCurrentTabTag());
		assertTrue(((RadioButton) tabs.findViewById(R.id.bus_tab_supply)).isChecked());
	}

	@Test
	public void supplyListPagesRefreshesSortsFiltersAndOpensAnOffer() throws Exception {
		addCopies(server, "102", 8); // 14 supply offers: one full page and a second one
		BusSupplyActivity a = startUndrawn(BusSupplyActivity.class, null).get();
		DownRefreshListView lv = (DownRefreshListView) a.findViewById(R.id.bus_list);
		waitLoaded();
		// The default order reloads from the first page, so exactly one page of 10 rows shows: 14
		// offers split as 10 plus 4.
		load(a.findViewById(R.id.btn_busOppDefOrder));
		assertEquals(10, titles(lv).size());
		Button more = footer(lv);
		// While rows remain on the server the footer's more button stays visible; once the last 4
		// are loaded it is hidden.
		assertEquals(View.VISIBLE, more.getVisibility());
		load(more);
		assertEquals(14, titles(lv).size());
		assertEquals(View.GONE, more.getVisibility());
		// the screen opened again starts on the first page
		BusSupplyActivity again = startUndrawn(BusSupplyActivity.class, null).get();
		waitLoaded();
		assertEquals(10, titles((ListView) again.findViewById(R.id.bus_list)).size());
		// Pulling the first screen's list down also restarts it at page one, dropping the 4 rows
		// of page two.
		pullDown(lv);
		waitLoaded();
		assertEquals(10, titles(lv).size());
		load(a.findViewById(R.id.btn_busOppVIP));
		// Only the first three positions of the VIP order are compared.
		assertEquals(asList("供应数控车床", "供应纯棉T恤", "供应液晶显示器"), titles(lv).subList(0, 3));

		// 筛选: each filter alone narrows what the server returns
		a.findViewById(R.id.bt_screen).performClick();
		((EditText) a.findViewById(R.id.et_bt)).setText("电机");
		assertEquals(asList("供应工业电机"), search(a, R.id.btn_sup, lv));
		// Each screening below resets the previous criterion first (empty title text, item 0 of a
		// picker), so every search checks one filter alone.
		a.findViewById(R.id.bt_screen).performClick();
		((EditText) a.findViewById(R.id.et_bt)).setText("");
		pick(a, R.id.rl_area, 1); // 北京
		assertEquals(asList("供应数控车床", "供应工业电机", "供应羊毛围巾"), search(a, R.id.btn_sup, lv));
		a.findViewById(R.id.bt_screen).performClick();
		pick(a, R.id.rl_area, 0);
		pick(a, R.id.rl_category, 1); // 机械设备
		assertEquals(asList("供应数控车床", "供应不锈钢阀门"), search(a, R.id.btn_sup, lv));
		a.findViewById(R.id.bt_screen).performClick();
		pick(a, R.id.rl_category, 0);
		a.findViewById(R.id.rl_price).performClick(); // the first tap only wires the price picker
		pick(a, R.id.rl_price, 1); // 500元以下
		assertEquals(asList("供应纯棉T恤", "供应不锈钢阀门", "供应羊毛围巾"), search(a, R.id.btn_sup, lv));
		a.findViewById(R.id.bt_screen).performClick();
		pick(a, R.id.rl_price, 0);
		// Checking the VIP radio keeps two offers. rb_freeVip is clicked before the picture-only
		// radio so that search no longer keeps the VIP limit, which is why 供应不锈钢阀门 returns.
		a.findViewById(R.id.rb_vipCheck).performClick();
		assertEquals(asList("供应数控车床", "供应纯棉T恤"), search(a, R.id.btn_sup, lv));
		a.findViewById(R.id.bt_screen).performClick();
		a.findViewById(R.id.rb_freeVip).performClick();
		a.findViewById(R.id.rb_zhikanyoutu).performClick();
		assertEquals(asList("供应数控车床", "供应纯棉T恤", "供应不锈钢阀门"), search(a, R.id.btn_sup, lv));

		// Row 1 of the last result is 供应纯棉T恤, so the intent to the supply detail screen must carry
		// its article id 103 and that title.
		row(lv, 1).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BusSupplyContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("103", open.getStringExtra("articleId"));
		assertEquals("供应纯棉T恤", open.getStringExtra("title"));
	}

	@Test
	public void procureListSendsTheAreaAndCategoryPicksAndOpensAnOffer() throws Exception {
		// With no added copies the procurement list holds only the four seeded offers, so one page
		// shows them all.
		BusProcureActivity a = startUndrawn(BusProcureActivity.class, null).get();
		DownRefreshListView lv = (DownRefreshListView) a.findViewById(R.id.bus_list);
		waitLoaded();
		assertEquals(asList("求购注塑机", "求购电子元件", "求购棉纱", "求购包装机械"), titles(lv));
		// The VIP sort moves 求购包装机械 from last to second place.
		load(a.findViewById(R.id.pro_OppVIP));
		assertEquals(asList("求购注塑机", "求购包装机械", "求购电子元件", "求购棉纱"), titles(lv));
		a.findViewById(R.id.pro_screen).performClick();
		pick(a, R.id.rl_area, 2); // 上海
		assertEquals(asList("求购电子元件", "求购包装机械"), search(a, R.id.btn_pro, lv));
		// The area is not reset here, so area 2 and category 1 are sent together and narrow the
		// two Shanghai offers down to one.
		a.findViewById(R.id.pro_screen).performClick();
		pick(a, R.id.rl_category, 1); // 机械设备
		assertEquals(asList("求购包装机械"), search(a, R.id.btn_pro, lv));
		// The only remaining row is article 204.
		row(lv, 0).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BusProcureContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("204", open.getStringExtra("articleId"));
		assertEquals("求购包装机械", open.getStringExtra("title"));
	}

	@Test
	public void offerPagesShowTheOfferItsPicturesAndCallMessageCollectAndPublish() throws Exception {
		final BusSupplyContentActivity a = Robolectric.buildActivity(BusSupplyContentActivity.class,
				new Intent().putExtra("articleId", "101").putExtra("title", "供应数控车床")).setup().get();
		// The detail load runs in the background, so fields are read only once the frame layout
		// has turned visible.
		waitFor(() -> a.findViewById(R.id.framelayout).getVisibility() == View.VISIBLE);
		assertEquals("供应数控车床", text(a, R.id.tv_title));
		assertEquals("1800", text(a, R.id.tv_price));
		assertEquals("2024-05-06", text(a, R.id.tv_timePub));
		assertEquals("2024-06-30", text(a, R.id.tv_deadLine));
		assertEquals("精密数控车床，质保一年", text(a, R.id.tv_beizhu));
		assertEquals("北京精工机床厂", text(a, R.id.tv_busTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_image).getVisibility()); // a VIP's offer
		assertEquals(View.GONE, a.findViewById(R.id.ll_default).getVisibility());
		// The picture carousel has children only when the offer's images were received.
		assertTrue(((ViewFlow) a.findViewById(R.id.viewflow)).getChildCount() > 0);
		// The two switch buttons toggle between the included picture pane and info pane, each
		// hiding the other.
		a.findViewById(R.id.bt_pic_checked).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.in_image).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.in_desinfo).getVisibility());
		a.findViewById(R.id.bt_businfo).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.in_info).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.in_image).getVisibility());

		// The call needs a confirmation. After it, the number and title are recorded through
		// MyPhoneDao and a dial intent with a tel: URI is started.
		a.findViewById(R.id.btn_call).performClick();
		assertEquals("您确定要拨打此电话吗？", shadowOf(confirm()).getMessage().toString());
		Cursor calls = new MyPhoneDao(a).findAllMyPhone();
		assertTrue(calls.moveToFirst());
		assertEquals("13812345678", calls.getString(calls.getColumnIndex("number")));
		assertEquals("供应数控车床", calls.getString(calls.getColumnIndex("title")));
		assertEquals("tel:13812345678", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.btn_msg).performClick();
		assertEquals("smsto:13812345678", shadowOf(a).getNextStartedActivity().getDataString());
		// Forwarding puts the offer's description, wrapped in 【】, into the SMS body.
		a.findViewById(R.id.btn_zhuanfa).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("sms_body").contains("【精密数控车床，质保一年】"));
		a.findViewById(R.id.btn_collection).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		// A second tap on collect gets the already-collected toast instead of another success.
		a.findViewById(R.id.btn_collection).performClick();
		assertEquals("您已收藏过该商机，无需重复收藏", ShadowToast.getTextOfLatestToast());
		// Without a login, publishing asks first and then opens LoginActivity.
		a.findViewById(R.id.btn_pub).performClick();
		assertEquals("您还未登陆，请登陆后发布", shadowOf(confirm()).getMessage().toString());
		assertEquals(LoginActivity.class, next(a));

		// a procurement offer without a number, seen by a logged-in member
		login("7", "会员7", null);
		final BusProcureContentActivity p = Robolectric.buildActivity(BusProcureContentActivity.class,
				new Intent().putExtra("articleId", "204").putExtra("title", "求购包装机械")).setup().get();
		waitFor(() -> "求购包装机械".equals(text(p, R.id.tv_title)));
		assertEquals("2024-05-03", text(p, R.id.tv_timePub));
		// This offer has no phone number, so the call button shows only a toast and starts
		// nothing.
		p.findViewById(R.id.btn_call).performClick();
		assertEquals("暂无电话号码", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.btn_collection).performClick();
		Cursor saved = new MyCollectionDao(p).getMyCollectionById("204");
		assertTrue(saved.moveToFirst());
		// A saved procurement offer is stored with the action getBusinessInfoQG.
		assertEquals("getBusinessInfoQG", saved.getString(saved.getColumnIndex("action")));
		// For a logged-in member the publish button goes straight to BusOppPubActivity.
		p.findViewById(R.id.btn_pub).performClick();
		assertEquals(BusOppPubActivity.class, next(p));
	}

	@Test
	public void publishingChecksTheFormTakesUpToThreePicturesAndStoresTheOffer() throws Exception {
		// Publishing needs a logged-in member; member 7 becomes the userId checked on the stored
		// row.
		login("7", "会员7", null);
		BusOppPubActivity a = Robolectric.buildActivity(BusOppPubActivity.class).setup().get();
		Gallery pics = (Gallery) a.findViewById(R.id.gb_busPics);
		// Three photos fill the gallery, and the adapter keeps a trailing add placeholder besides,
		// hence a count of 4.
		for (int i = 0; i < 3; i++) {
			takePhoto(a, pics);
		}
		assertEquals(4, pics.getAdapter().getCount());
		// Tapping the placeholder at position 3 with three pictures already taken is refused with
		// the three-picture limit.
		pics.performItemClick(null, 3, 3);
		assertEquals("每次最多只能上传3张图片", ShadowToast.getTextOfLatestToast());
		// Deleting the first picture leaves 2 pictures plus the placeholder, so 3 items; the
		// stored offer later holds those 2 images.
		pics.getAdapter().getView(0, null, pics).findViewById(R.id.ibn_delBusPic).performClick();
		assertEquals(3, pics.getAdapter().getCount());

		View pub = a.findViewById(R.id.btn_pubFree);
		// The form is checked in a fixed order: title, supply or procurement, phone format, class,
		// then area. Each following press fixes the reported field and brings up the next message.
		pub.performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_busOppPubTitle, "供应节能灯管");
		type(a, R.id.et_busOppPutPrice, "15");
		pub.performClick();
		assertEquals("供应/求购必选一项", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rb_Gongying).performClick();
		type(a, R.id.et_busOppPutCount, "5000支");
		type(a, R.id.et_busOppPutDes, "LED节能灯管，寿命长");
		// 12345 fails the mobile number check.
		type(a, R.id.et_busOppPutConnect, "12345");
		pub.performClick();
		assertEquals("非正确格式的手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_busOppPutConnect, "13800001111");
		type(a, R.id.et_busOppPutAdd, "上海市静安区灯具城");
		type(a, R.id.et_busOppPubPer, "刘先生");
		pub.performClick();
		assertEquals("请选择行业分类", ShadowToast.getTextOfLatestToast());
		// Class item 1 is stored as classId 12 and area item 1 as simpleName sh, as the stored row
		// shows below.
		pick(a, R.id.tv_busOppPutClassType, 1); // 电子电器
		pub.performClick();
		assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.tv_busOppPutArea, 1); // 上海
		pub.performClick();
		// A valid form first asks for confirmation naming the title; the success toast arrives
		// only after the upload returns.
		assertEquals("您确定发布【供应节能灯管】这条商机吗？", shadowOf(confirm()).getMessage().toString());
		waitForToast("发布商机成功，请等待审核");

		JSONObject offer = server.rows("business", "listTitle", "供应节能灯管").get(0);
		assertEquals("7", offer.getString("userId"));
		// typeId 1 follows from choosing rb_Gongying.
		assertEquals("1", offer.getString("typeId"));
		assertEquals("12", offer.getString("classId"));
		assertEquals("sh", offer.getString("simpleName"));
		assertEquals("刘先生", offer.getString("linkMan"));
		JSONArray listImg = offer.getJSONArray("listImg");
		assertEquals(2, listImg.length());
		// The first stored image URL must be fetchable and return at least one byte.
		InputStream picture = new URL(listImg.getJSONObject(0).getString("imgurl")).openStream();
		assertTrue(picture.read() >= 0);
		picture.close();

		// the member's own offers now begin with it
		MyBusOppManagerActivity mine = startUndrawn(MyBusOppManagerActivity.class, null).get();
		// The member's list is opened after publishing, and the new offer must come first.
		ListView lv = (ListView) mine.findViewById(R.id.lv_busopp);
		waitLoaded();
		assertEquals("供应节能灯管", myRows(lv).get(0).get("title"));
	}

	@Test
	public void myOffersSwitchTypeSearchPageOpenAndDelete() throws Exception {
		addCopies(server, "104", 9); // member 7 then has 11 supply offers
		login("7", "会员7", null);
		final MyBusOppManagerActivity a = startUndrawn(MyBusOppManagerActivity.class, null).get();
		ListView lv = (ListView) a.findViewById(R.id.lv_busopp);
		waitLoaded();
		// 11 offers page as 10 then 1, after which the footer hides.
		assertEquals(10, myRows(lv).size());
		load(footer(lv));
		assertEquals(11, myRows(lv).size());
		assertEquals(View.GONE, footer(lv).getVisibility());

		// tv_gongying opens a type popup. Choosing 求购 relabels it and lists only the member's two
		// procurement offers.
		a.findViewById(R.id.tv_gongying).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		load(popup.getContentView().findViewById(R.id.btn_qiugou));
		assertEquals("我的求购", text(a, R.id.tv_gongying));
		assertEquals(asList("求购电子元件", "求购包装机械"), myTitles(lv));
		a.findViewById(R.id.tv_gongying).performClick(); // an odd tap only closes an open popup
		a.findViewById(R.id.tv_gongying).performClick();
		// Choosing all info restarts at the first page of 10.
		load(popup.getContentView().findViewById(R.id.btn_AllInfo));
		assertEquals(10, myRows(lv).size());

		// An empty keyword is refused with a toast before any request.
		a.findViewById(R.id.btn_search_guanjianci).performClick();
		a.findViewById(R.id.btn_search).performClick();
		assertEquals("关键字不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_search, "求购");
		load(a.findViewById(R.id.btn_search));
		assertEquals(asList("求购电子元件", "求购包装机械"), myTitles(lv));

		// Position 1 is the second search result, article 204, and it opens
		// BusSupplyContentActivity with its id and title.
		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BusSupplyContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("204", open.getStringExtra("articleId"));
		assertEquals("求购包装机械", open.getStringExtra("title"));

		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0)); // consumed: no item click follows
		// Confirming the long-click delete removes article 202 from the server and from the list,
		// leaving 204.
		confirm();
		waitForToast("删除商机成功");
		assertEquals(asList("求购包装机械"), myTitles(lv));
		assertTrue(server.rows("business", "articleId", "202").isEmpty());
		// btn_delete with confirmation removes the remaining offer 204, so the list ends empty
		// while article 101 stays on the server.
		a.findViewById(R.id.btn_delete).performClick();
		confirm();
		waitFor(() -> server.rows("business", "articleId", "204").isEmpty());
		waitLoaded();
		assertEquals(0, myRows(lv).size());
		assertFalse(server.rows("business", "articleId", "101").isEmpty());
	}

	// ---- helpers ----

	/** Taps view id until its picker dialog appears (its list may still be loading), then picks item index. */
	private static void pick(final Activity a, final int id, int index) throws Exception {
		// The click is repeated inside the poll, because an early click can come before the
		// picker's items exist; the 50 ms sleep spaces the retries.
		waitFor(() -> {
			a.findViewById(id).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog counts only when it is showing and has items, so a message-only dialog does
			// not end the wait.
			if (d != null && d.isShowing() && shadowOf(d).getItems() != null) {
				return true;
			}
			Thread.sleep(50);
			return false;
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/**
	 * Taps a search button, waits through load(), and returns the new titles, so each filter check
	 * fits on one line.
	 */
	private static List<String> search(Activity a, int button, ListView lv) throws Exception {
		load(a.findViewById(button));
		return titles(lv);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> myRows(ListView lv) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			out.add((Map<String, String>) rows(lv).getItem(i));
		}
		return out;
	}

	private static List<String> myTitles(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> m : myRows(lv)) {
			out.add(m.get("title"));
		}
		return out;
	}

	/** Taps the add placeholder, chooses 拍照, and returns a photo from the camera and then from the crop. */
	private static void takePhoto(BusOppPubActivity a, Gallery pics) {
		// The add placeholder is always the last adapter item, so count - 1 targets it.
		pics.performItemClick(null, pics.getAdapter().getCount() - 1, 0);
		confirm();
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The camera request must be answered before the crop request appears, since the crop
		// follows the camera's result; both answers carry the same 40x40 bitmap in the data extra.
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	@Test
	public void procureAndSupplyRowsKeepTheirDatesAndRefreshOrSortStartsOnTheFirstPage() throws Exception {
		addCopies(server, "201", 8); // 12 procurement offers
		BusProcureActivity p = startUndrawn(BusProcureActivity.class, null).get();
		DownRefreshListView lv = (DownRefreshListView) p.findViewById(R.id.bus_list);
		waitLoaded();
		// Rows of this list are SearchResultBean objects, and the first keeps the list date the
		// server gave.
		assertEquals("2024-05-06", ((SearchResultBean) rows(lv).getItem(0)).getListDate());
		load(footer(lv));
		assertEquals(12, titles(lv).size());
		// A new instance again starts at page one, even after the first instance loaded all 12.
		BusProcureActivity again = startUndrawn(BusProcureActivity.class, null).get();
		waitLoaded();
		assertEquals(10, titles((ListView) again.findViewById(R.id.bus_list)).size());
		// Refresh takes the grown list of 12 back to 10.
		load(p.findViewById(R.id.btn_refresh));
		assertEquals(10, titles(lv).size());
		load(footer(lv));
		// After page two is loaded, changing the sort also restarts at 10.
		load(p.findViewById(R.id.pro_OppVIP));
		assertEquals(10, titles(lv).size());

		addCopies(server, "102", 8); // 14 supply offers
		BusSupplyActivity s = startUndrawn(BusSupplyActivity.class, null).get();
		lv = (DownRefreshListView) s.findViewById(R.id.bus_list);
		waitLoaded();
		assertEquals("2024-05-06", ((SearchResultBean) rows(lv).getItem(0)).getListDate());
		load(footer(lv));
		assertEquals(14, titles(lv).size());
		// The supply screen's refresh button is bus_refresh, while the procurement screen uses
		// btn_refresh.
		load(s.findViewById(R.id.bus_refresh));
		assertEquals(10, titles(lv).size());
	}

	@Test
	public void procureAndSupplyLoadFailuresCloseTheDialogAndSaySo() throws Exception {
		BusProcureActivity p = startUndrawn(BusProcureActivity.class, null).get();
		waitLoaded();
		BusSupplyActivity s = startUndrawn(BusSupplyActivity.class, null).get();
		waitLoaded();
		// From here every request fails, including the pull-down reloads below.
		server.stop();
		for (Activity a : new Activity[] { p, s }) {
			// Toasts are reset per screen, so each failure toast belongs to the screen just
			// pulled.
			ShadowToast.reset();
			ListView lv = (ListView) a.findViewById(R.id.bus_list);
			pullDown(lv);
			assertEquals(lv.getAdapter().getCount(), lv.getCount()); // the list is told it was emptied
			waitLoaded();
			assertEquals("获取数据异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void tabsSwitchOnEachTabsBroadcast() throws Exception {
		BusTabActivity tabs = Robolectric.buildActivity(BusTabActivity.class).setup().get();
		for (String tab : new String[] { "procure", "yellow", "show", "trading" }) {
			// Each action is the common prefix plus the tab name, and the expected tag is the name
			// plus _tab; for example procure gives procure_tab.
			tabs.sendBroadcast(new Intent("com.jaltevex.businfo.info." + tab));
			idle();
			assertEquals(tab + "_tab", tabs.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void aRecycledProcureRowDoesNotTakeTheLatePictureOfItsOldOffer() throws Exception {
		List<SearchResultBean> offers = new ArrayList<SearchResultBean>();
		for (String id : new String[] { "101", "201" }) {
			SearchResultBean b = new SearchResultBean();
			// The stored image URLs of articles 101 and 201 are used, so both pictures really load
			// from the server.
			b.setImgUrl(server.rows("business", "articleId", id).get(0).getString("imgurl"));
			offers.add(b);
		}
		assertReusedRowKeepsItsNewPicture(new BusProcureAdapter(RuntimeEnvironment.getApplication(), offers),
				R.id.iv_busOpp, ImageView::getDrawable);
	}

	@Test
	public void failedPublishDeleteAndLoadsCloseTheDialogAndSaySo() throws Exception {
		login("7", "会员7", null);
		BusOppPubActivity pub = Robolectric.buildActivity(BusOppPubActivity.class).setup().get();
		type(pub, R.id.et_busOppPubTitle, "供应节能灯管");
		type(pub, R.id.et_busOppPutPrice, "15");
		pub.findViewById(R.id.rb_Gongying).performClick();
		type(pub, R.id.et_busOppPutCount, "5000支");
		type(pub, R.id.et_busOppPutDes, "LED节能灯管");
		type(pub, R.id.et_busOppPutConnect, "13800001111");
		type(pub, R.id.et_busOppPutAdd, "上海市静安区灯具城");
		type(pub, R.id.et_busOppPubPer, "刘先生");
		// The form is filled fully and validly before the server stops, so the network is the only
		// cause left for failure.
		pick(pub, R.id.tv_busOppPutClassType, 1);
		pick(pub, R.id.tv_busOppPutArea, 1);
		MyBusOppManagerActivity mine = startUndrawn(MyBusOppManagerActivity.class, null).get();
		ListView lv = (ListView) mine.findViewById(R.id.lv_busopp);
		waitLoaded();
		server.stop();

		pub.findViewById(R.id.btn_pubFree).performClick();
		confirm();
		waitForToast("网络异常，请稍后重试");
		// After each failure the loading dialog must be closed, not left showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowToast.reset();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirm();
		waitForToast("网络异常，请稍后重试");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The failed delete leaves both of member 7's rows listed.
		assertEquals(2, myRows(lv).size());
		// A detail screen and a fresh member list started while the server is down each show the
		// load error toast.
		Robolectric.buildActivity(BusProcureContentActivity.class,
				new Intent().putExtra("articleId", "204").putExtra("title", "求购包装机械")).setup();
		waitForToast("获取数据异常，请稍后重试");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowToast.reset();
		startUndrawn(MyBusOppManagerActivity.class, null);
		waitForToast("获取数据异常，请稍后重试");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aRecycledSearchRowDoesNotGetTheOldItemsPicture() throws Exception {
		SearchResultBean withPic = new SearchResultBean();
		withPic.setImgUrl(server.host + "/pic/bus1.png");
		final BusOppMoreDataAdapter adapter = new BusOppMoreDataAdapter(RuntimeEnvironment.getApplication(),
				asList(withPic, new SearchResultBean()), "1");
		final ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		adapter.getView(1, row, parent); // recycled for an offer without a picture before the load ends
		// A fresh view for item 0 is polled until its picture shows, meaning that URL's download
		// has finished.
		waitFor(() -> ((ImageView) adapter.getView(0, null, parent).findViewById(R.id.iv_busOpp)).getDrawable() != null);
		// The extra wait and idle give any late callback of the old request time to reach the
		// recycled row before it is checked.
		Thread.sleep(200);
		idle();
		assertNull(((ImageView) row.findViewById(R.id.iv_busOpp)).getDrawable());
	}

	@Test
	public void aRecycledOfferRowDoesNotKeepThePictureOfTheRowItShowedBefore() throws Exception {
		List<SearchResultBean> offers = new ArrayList<SearchResultBean>();
		for (String url : asList(server.host + "/pic/bus1.png", "")) {
			SearchResultBean offer = new SearchResultBean();
			offer.setImgUrl(url);
			offers.add(offer);
		}
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		DefaultInfoAdapter adapter = new DefaultInfoAdapter(RuntimeEnvironment.getApplication(), offers);
		View row = adapter.getView(0, null, parent);
		adapter.getView(1, row, parent); // scrolled on before the picture of row 0 has arrived
		// A new view for item 0 asks for the same picture again, and its arrival marks the moment
		// the old request's result could also land.
		final ImageView fresh = (ImageView) adapter.getView(0, null, parent).findViewById(R.id.iv_busOpp);
		waitFor(() -> fresh.getDrawable() != null);
		Thread.sleep(200);
		idle();
		// The recycled row now shows item 1, so it must not have taken item 0's picture.
		assertEquals(null, ((ImageView) row.findViewById(R.id.iv_busOpp)).getDrawable());
	}
}
