/*
 * Robolectric tests for the "more" screen and the screens it leads to: search, search results,
 * feedback, about us, favourites, call log, downloaded pictures and the push service, all running
 * against a stub server. Each test builds activities, clicks their views, and then checks the
 * started intents, toasts, dialogs, shared preferences or the stub's `server.data` JSON. Some
 * tests change that JSON first to set up a case, and others read it afterwards to see what was
 * sent. Order matters: `login()` must come before screens that need a user, and `server.stop()`
 * must come before the network-failure checks.
 */
package com.jaltevex.businfo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.dao.MyPhoneDao;
import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.stub.StubServer;

public class MoreTest extends StubServerTestBase {

	/**
	 * Returns the Robolectric application, which is used for preferences, DAOs, system services
	 * and the application shadow's broadcast and service queues.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void moreShowsTheUserAndOpensEachEntry() throws Exception {
		login();
		// The stored icon URL points at the stub server's own picture, so the logged-in screen has
		// an icon address that the stub can serve.
		app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("userIcon", server.host + "/pic/contact.png").commit();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("李明", text(more, R.id.tv_input));
		assertEquals(View.VISIBLE, more.findViewById(R.id.btn_zhuxiao).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.iv_moreSearch1).getVisibility());
		// Each click is checked right away with `next(more)`, so every entry must start exactly
		// one activity before the next entry is pressed.
		more.findViewById(R.id.rl_2).performClick();
		assertEquals(VipCenterActivity.class, next(more));
		more.findViewById(R.id.rl_4).performClick();
		assertEquals(PersonActivity.class, next(more));
		more.findViewById(R.id.rl_8).performClick();
		assertEquals(FeedBackActivity.class, next(more));
		more.findViewById(R.id.rl_10).performClick();
		assertEquals(UsActivity.class, next(more));
		more.findViewById(R.id.rl_9).performClick();
		// The share entry starts an intent addressed to `smsto:11011` that carries the invitation
		// text in `sms_body`.
		Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals("smsto:11011", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("嗨！我用着商务资讯客户端"));
		more.findViewById(R.id.btn_home).performClick();
		assertEquals(MainActivity.class, next(more));
		more.findViewById(R.id.rl_6).performClick();
		assertEquals("您确定要清除缓存么？", shadowOf(confirm()).getMessage().toString());
		// The "cleared" toast only shows after the main looper has run 1.5 s of posted work that
		// follows the confirmation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

		// Logging out clears `userId` from the `UserInfo` preferences, finishes this screen and
		// starts a fresh one. Building from that intent shows the logged-out layout, where the
		// logout button is gone.
		more.findViewById(R.id.btn_zhuxiao).performClick();
		confirm();
		assertNull(app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("userId", null));
		assertTrue(more.isFinishing());
		Intent again = shadowOf(more).getNextStartedActivity();
		MoreActivity loggedOut = Robolectric.buildActivity(MoreActivity.class, again).setup().get();
		assertEquals(View.GONE, loggedOut.findViewById(R.id.btn_zhuxiao).getVisibility());
		loggedOut.findViewById(R.id.rl_11).performClick();
		confirm();
		// Index 0 works because the exit entry's `com.jaltevex.exit` broadcast is the first one
		// sent in this test.
		assertEquals("com.jaltevex.exit", shadowOf(app()).getBroadcastIntents().get(0).getAction());
		assertTrue(loggedOut.isFinishing());
	}

	@Test
	public void withoutAUserMemberCentreAndFeedbackLeadToLogin() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.rl_2).performClick();
		Intent login = shadowOf(more).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("flag", 0));
		more.findViewById(R.id.rl_8).performClick();
		assertEquals("您还未登录，是否立即登陆？", shadowOf(confirm()).getMessage().toString());
		login = shadowOf(more).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("flag", 0));
	}

	@Test
	public void checkForUpdateSaysLatestOrOffersTheNewVersion() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.rl_7).performClick();
		// The stub's version is not newer at first, so only the "latest" toast appears. Raising
		// `versionCode` to 2 makes the same click offer an update, whose title and text come from
		// the stub's version entry.
		waitForToast("已经是最新的版本号");
		server.data.getJSONObject("version").put("versionCode", 2);
		more.findViewById(R.id.rl_7).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本", shadowOf(dialog).getTitle().toString());
		assertEquals("修正若干问题\r\n提升浏览速度", shadowOf(dialog).getMessage().toString());
		// External storage is unmounted before the download is confirmed, so the download ends in
		// the "下载异常" toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		confirm();
		waitForToast("下载异常");
	}

	@Test
	public void pushChoiceIsStoredAndTheServiceNotifiesANewMessage() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		TextView open = (TextView) more.findViewById(R.id.tv_open);
		assertEquals("开启", open.getText().toString());
		more.findViewById(R.id.rl_5).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("关闭", open.getText().toString());
		assertFalse(app().getSharedPreferences("push", 0).getBoolean("open", true));
		ShadowApplication shadowApp = shadowOf(app());
		assertEquals(PushDataService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		more.findViewById(R.id.rl_5).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("开启", open.getText().toString());
		assertTrue(app().getSharedPreferences("push", 0).getBoolean("open", false));
		Intent service = shadowApp.getNextStartedService();
		assertEquals(PushDataService.class.getName(), service.getComponent().getClassName());

		// Threads are recorded before the service is created, so any new thread named `Timer-`
		// (the default name of a `java.util.Timer` thread) can only belong to this service.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<PushDataService> running = Robolectric.buildService(PushDataService.class, service).create();
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("商务资讯有数据更新", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("春季商贸洽谈会下周开幕，欢迎参加", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Once the notification is posted, the stub has marked its first push entry as `sent`.
		assertTrue(server.data.getJSONArray("push").getJSONObject(0).getBoolean("sent"));
		// the stopped service polls no more: its timer's thread ends
		final List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				timers.add(t);
			}
		}
		assertEquals(1, timers.size());
		running.destroy();
		waitFor(() -> !timers.get(0).isAlive());
	}

	@Test
	public void feedbackIsPublishedOrTheServerReasonShown() throws Exception {
		login();
		final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.btn_send).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("提交失败！原因为：反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.tv_content, "希望增加展会提醒");
		type(feedback, R.id.tv_phone, "13800000000");
		feedback.findViewById(R.id.btn_send).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// The last entry in the stub's `messages` is the one just sent. The phone field's text is
		// stored under `email`, and `userId` "21" is the logged-in user.
		JSONArray messages = server.data.getJSONArray("messages");
		JSONObject sent = messages.getJSONObject(messages.length() - 1);
		assertEquals("希望增加展会提醒", sent.getString("listText"));
		assertEquals("13800000000", sent.getString("email"));
		assertEquals("21", sent.getString("userId"));
	}

	@Test
	public void aboutUsShowsTheContactDetails() throws Exception {
		// The default selector is saved so it can be put back in `finally`; otherwise the throwing
		// selector would stay in place for later tests.
		ProxySelector proxies = ProxySelector.getDefault();
		// as a device does, a connection opened on the main thread fails
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					throw new IllegalStateException("network on the main thread");
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// Only the wait for the company name runs under the strict selector; the later checks and
		// the image wait run with the normal one.
		final UsActivity us;
		try {
			us = Robolectric.buildActivity(UsActivity.class).setup().get();
			waitFor(() -> "商务资讯信息服务有限公司".equals(text(us, R.id.tv_company)));
		} finally {
			ProxySelector.setDefault(proxies);
		}
		assertEquals("service@busclient.example", text(us, R.id.tv_email));
		assertEquals("010-62345678", text(us, R.id.tv_phone));
		assertEquals("010-62345679", text(us, R.id.tv_chuanzhen));
		assertEquals("北京市海淀区中关村大街18号", text(us, R.id.tv_address));
		final ImageView iv = (ImageView) us.findViewById(R.id.iv);
		// A width of 120 is the size of the stub's `contact.png`, the same picture that is copied
		// in the pictures test.
		waitFor(() -> iv.getDrawable().getIntrinsicWidth() == 120);
	}

	@Test
	public void searchCompaniesAndNewsOpenTheirPages() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// An empty keyword only raises a toast and starts nothing.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("关键字不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		TextView type = (TextView) search.findViewById(R.id.tv_searchType);
		type.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Choosing 企业 in the type popup closes the popup and sends `classId` "2" with the search.
		popup.getContentView().findViewById(R.id.btn_qiye).performClick();
		assertFalse(popup.isShowing());
		assertEquals("企业", type.getText().toString());
		type(search, R.id.et_search, "北京");
		search.findViewById(R.id.btn_search).performClick();
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("classId"));

		SearchResultActivity companies = results(intent, 2);
		// Company results hide the result-type bar and show the head row. Results for `classId`
		// "3" hide the head, and a row there opens `InfoCenterActivity` with `infoTitle` instead
		// of `title`.
		assertEquals(View.GONE, companies.findViewById(R.id.ll_resultType).getVisibility());
		assertEquals(View.VISIBLE, companies.findViewById(R.id.rl_head).getVisibility());
		ListView list = (ListView) companies.findViewById(R.id.lv_SearchResult);
		assertEquals("北京华达机械有限公司", ((SearchResultBean) list.getItemAtPosition(0)).getListTitle());
		list.performItemClick(null, 0, 0);
		Intent yellow = shadowOf(companies).getNextStartedActivity();
		assertEquals(BusYellowContentActivity.class.getName(), yellow.getComponent().getClassName());
		assertEquals("301", yellow.getStringExtra("articleId"));
		assertEquals("北京华达机械有限公司", yellow.getStringExtra("title"));

		SearchResultActivity news = results(new Intent().putExtra("searchKey", "洽谈会").putExtra("classId", "3"), 1);
		assertEquals(View.GONE, news.findViewById(R.id.rl_head).getVisibility());
		ListView newsList = (ListView) news.findViewById(R.id.lv_SearchResult);
		newsList.performItemClick(null, 0, 0);
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(InfoCenterActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("502", article.getStringExtra("articleId"));
		assertEquals("春季商贸洽谈会签约项目过百", article.getStringExtra("infoTitle"));
	}

	/**
	 * Starts `SearchResultActivity` from the given extras and waits until the adapter holds
	 * `count` data rows plus one footer. For example, `count` 10 gives 11 items, and the footer at
	 * position 10 holds `btn_moreData`.
	 */
	private SearchResultActivity results(Intent intent, final int count) throws Exception {
		intent.setClass(app(), SearchResultActivity.class);
		final SearchResultActivity result = startUndrawn(SearchResultActivity.class, intent).get();
		final ListView list = (ListView) result.findViewById(R.id.lv_SearchResult);
		waitFor(() -> list.getAdapter().getCount() == count + 1);
		return result;
	}

	@Test
	public void offerSearchPagesFiltersOrdersAndOpensTheOfferWithItsTitle() throws Exception {
		// Adds five copies of business entry 1 with articleIds 900 to 904, titles 供应钢管0 to 4 and
		// dates 2024-06-01 to 05. Each copy is made through `toString()` and `new JSONObject`, so
		// the entry it comes from stays unchanged.
		for (int i = 0; i < 5; i++) {
			server.data.getJSONArray("business").put(new JSONObject(server.data.getJSONArray("business").getJSONObject(1)
					.toString()).put("articleId", "90" + i).put("listTitle", "供应钢管" + i).put("userType", "")
					.put("listDate", "2024-06-0" + (i + 1)).put("linkUrl", ""));
		}
		final SearchResultActivity offers = results(new Intent().putExtra("searchKey", "供应").putExtra("classId", "1"), 10);
		final ListView list = (ListView) offers.findViewById(R.id.lv_SearchResult);
		// Entry 904, which has both the latest date and the highest id, comes first.
		assertEquals("供应钢管4", ((SearchResultBean) list.getItemAtPosition(0)).getListTitle());
		final View more = list.getAdapter().getView(10, null, list).findViewById(R.id.btn_moreData);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Loading more takes the list to 12 items (11 rows plus the footer) and hides the button,
		// because no further page remains.
		waitFor(() -> list.getAdapter().getCount() == 12 && more.getVisibility() == View.GONE);

		offers.findViewById(R.id.btn_searchResultType).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_shop).performClick();
		assertEquals("商铺", text(offers, R.id.btn_searchResultType));
		waitFor(() -> list.getAdapter().getCount() == 11);
		// Clicking a row here shows the "没有下级数据了" toast, yet it still opens the supply page for
		// 904 with its title.
		list.performItemClick(null, 0, 0);
		assertEquals("没有下级数据了", ShadowToast.getTextOfLatestToast());
		Intent offer = shadowOf(offers).getNextStartedActivity();
		assertEquals(BusSupplyContentActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals("904", offer.getStringExtra("articleId"));
		assertEquals("供应钢管4", offer.getStringExtra("title"));

		// The VIP button deselects the type button and reloads the list, with 供应数控车床 and then
		// 供应纯棉T恤 at the top.
		offers.findViewById(R.id.btn_busOppVIP).performClick();
		assertFalse(offers.findViewById(R.id.btn_searchResultType).isSelected());
		waitFor(() -> list.getAdapter().getCount() == 11
						&& "供应数控车床".equals(((SearchResultBean) list.getItemAtPosition(0)).getListTitle()));
		assertEquals("供应纯棉T恤", ((SearchResultBean) list.getItemAtPosition(1)).getListTitle());
	}

	@Test
	public void favouritesOpenDeleteOneAndEmpty() throws Exception {
		// Five favourites are stored with articleIds 50 to 54. Each stored action decides which
		// page a row opens, in the same order as `pages`.
		MyCollectionDao dao = new MyCollectionDao(app());
		String[] actions = { "getContentInfo", "getBusinessInfoQG", "getBusinessInfoGY", "getContentInfoPic",
				"getContentInfoVideo" };
		Class<?>[] pages = { InfoCenterActivity.class, BusProcureContentActivity.class, BusSupplyContentActivity.class,
				InfoPicCenterActivity.class, InfoVideoCenterActivity.class };
		for (int i = 0; i < actions.length; i++) {
			dao.insert("5" + i, "1", "收藏" + i, actions[i]);
		}
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		person.findViewById(R.id.tv_2).performClick();
		Intent intent = shadowOf(person).getNextStartedActivity();
		CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
		ListView list = (ListView) collection.findViewById(R.id.lv_listcoll);
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < actions.length; i++) {
			list.performItemClick(null, i, 0);
			Intent page = shadowOf(collection).getNextStartedActivity();
			assertEquals(pages[i].getName(), page.getComponent().getClassName());
			assertEquals("5" + i, page.getStringExtra("articleId"));
			// Only the `getContentInfo` favourite passes its title as `infoTitle`; the other four
			// pass it as `title`.
			assertEquals("收藏" + i, page.getStringExtra(i == 0 ? "infoTitle" : "title"));
		}
		// A long click on row 1 followed by confirming deletes favourite "51" from both the list
		// and the DAO. Emptying then removes the other four.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		confirm();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(0, dao.getMyCollectionById("51").getCount());
		collection.findViewById(R.id.btn_empty).performClick();
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, dao.findAllMyCollection().getCount());
	}

	@Test
	public void callLogDialsDeletesATitleAndEmpties() throws Exception {
		// Two of the three calls share the title 北京华达机械有限公司, and the rows appear in insertion
		// order, so row 1 is 赵经理.
		MyPhoneDao dao = new MyPhoneDao(app());
		dao.insert("13812345678", "王经理", "供应数控车床");
		dao.insert("01062345678", "赵经理", "北京华达机械有限公司");
		dao.insert("01062345600", "钱经理", "北京华达机械有限公司");
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		person.findViewById(R.id.tv_5).performClick();
		PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, shadowOf(person).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) phone.findViewById(R.id.lv_listcoll);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("赵经理", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		list.performItemClick(null, 0, 0);
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13812345678", dial.getDataString());
		// Deleting row 2 (钱经理) removes every call with that title, so row 1 goes too and only one
		// row is left.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, dao.getMyPhoneByName("北京华达机械有限公司").getCount());
		phone.findViewById(R.id.btn_empty).performClick();
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, dao.findAllMyPhone().getCount());
	}

	@Test
	public void downloadedPicturesShowInAGridAndOneLarge() throws Exception {
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		person.findViewById(R.id.tv_3).performClick();
		Intent intent = shadowOf(person).getNextStartedActivity();
		Robolectric.buildActivity(PictureActivity.class, intent).setup();
		// With no download folder yet, the screen only shows a toast.
		assertEquals("请先下载图片！", ShadowToast.getTextOfLatestToast());

		File dir = new File(Environment.getExternalStorageDirectory(), "商务资讯/infoPicDownloads");
		dir.mkdirs();
		// Three files are copied, but only the `.png` and `.jpg` files become grid items, so the
		// count is 2.
		for (String name : new String[] { "a.png", "b.jpg", "notes.txt" }) {
			Files.copy(StubServer.class.getResourceAsStream("pic/contact.png"), new File(dir, name).toPath());
		}
		PictureActivity pictures = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
		GridView grid = (GridView) pictures.findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent big = shadowOf(pictures).getNextStartedActivity();
		String path = big.getStringExtra("1");
		// The file order in the grid is not fixed, so either picture may be first. The large view
		// still decodes to the stub picture's width of 120.
		assertTrue(path.endsWith(".png") || path.endsWith(".jpg"));
		BigPictureActivity bigPicture = Robolectric.buildActivity(BigPictureActivity.class, big).setup().get();
		Drawable shown = ((ImageView) bigPicture.findViewById(R.id.iv)).getDrawable();
		assertEquals(120, shown.getIntrinsicWidth());
	}

	/** Presses row i of a drawn list as long as a finger would and lets go. */
	private static void longPress(ListView lv, int i) {
		// The list is run first so its rows are laid out. The touch point is 5 px into the row,
		// whose child index is counted from the first visible position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float y = lv.getChildAt(i - lv.getFirstVisiblePosition()).getTop() + 5;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The wait covers the tap timeout, the long-press timeout and 100 ms more, so the long
		// press fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
	}

	@Test
	public void longPressOnAFavouriteACallOrAMyTopicOnlyAsksToDelete() throws Exception {
		new MyCollectionDao(app()).insert("50", "1", "收藏0", "getContentInfo");
		new MyPhoneDao(app()).insert("13812345678", "王经理", "供应数控车床");
		login();
		Class<?>[] screens = { CollectionActivity.class, PhoneActivity.class, TopicManagerActivity.class };
		int[] lists = { R.id.lv_listcoll, R.id.lv_listcoll, R.id.lv_topic };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			final ListView lv = (ListView) screen.findViewById(lists[i]);
			waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 1);
			waitLoaded();
			longPress(lv, 0);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(ask.isShowing());
			// A long press shows the delete dialog and must not also open the row as a tap would.
			// The dialog is dismissed before the next screen is tested.
			assertNull(shadowOf(screen).getNextStartedActivity());
			ask.dismiss();
		}
	}

	@Test
	public void searchAndFeedbackWithoutNetworkSaySo() throws Exception {
		// With the server stopped, both screens end their request with a toast, and the latest
		// dialog must no longer be showing.
		server.stop();
		startUndrawn(SearchResultActivity.class, new Intent(app(), SearchResultActivity.class)
				.putExtra("searchKey", "北京").putExtra("classId", "2"));
		waitForToast("获取数据异常，请稍后重试");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		login();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(feedback, R.id.tv_content, "希望增加展会提醒");
		feedback.findViewById(R.id.btn_send).performClick();
		waitForToast("网络异常，请稍后重试");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
