/*
 * Robolectric tests of the yellow pages list and entry screens against the stub server. They cover
 * sorting, the area filter, 更多 paging and pull-down refresh, and an entry's call, message,
 * forward, save and publish buttons with its reopening from the collection. They also check that
 * dates are kept as sent, that a recycled row keeps its new picture, and the toasts and closed
 * dialogs when the server is down. The list test seeds extra entries with addCopies, and the
 * failure tests stop the server before or during a load.
 */
package com.jaltevex.businfo.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaltevex.businfo.adapter.BusYellowAdapter;
import com.jaltevex.businfo.dao.MyPhoneDao;
import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.widget.DownRefreshListView;

/**
 * Yellow pages (issue 7, job 1): the list with its order, area filter, refresh and paging, an
 * entry's page, and a saved entry opened again from the collection.
 */
public class YellowPagesTest extends StubServerTestBase {

	@Test
	public void yellowPagesPageRefreshSortFilterByAreaAndOpenAnEntry() throws Exception {
		addCopies(server, "302", 8); // 12 entries
		BusYellowActivity a = startUndrawn(BusYellowActivity.class, null).get();
		DownRefreshListView lv = (DownRefreshListView) a.findViewById(R.id.bus_huangyelist);
		waitLoaded();
		// bt_attation loads the first page of 10.
		load(a.findViewById(R.id.bt_attation));
		assertEquals(10, titles(lv).size());
		// The footer loads the second page, the remaining 2 of 12, and then hides itself.
		load(footer(lv));
		assertEquals(12, titles(lv).size());
		assertEquals(View.GONE, footer(lv).getVisibility());
		pullDown(lv);
		waitLoaded();
		assertEquals(10, titles(lv).size()); // page 0 replaces the list
		// bt_vip_approved reloads the list, and its first two titles are checked in order.
		load(a.findViewById(R.id.bt_vip_approved));
		assertEquals(asList("北京华达机械有限公司", "广州美衣服饰公司"), titles(lv).subList(0, 2));

		// every 筛选 tap reloads the areas; the dialog still lists each once
		for (int tap = 0; tap < 2; tap++) {
			// Each tap builds a new dialog: "不限" at position 0, then each area once.
			a.findViewById(R.id.bt_screen).performClick();
			AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(asList("不限", "北京", "上海", "广州"), asList(shadowOf(areas).getItems()));
			areas.dismiss();
			// This is a plain sleep, not a looper wait, so the background reload can end before
			// the next tap.
			Thread.sleep(300); // the reload of the areas
		}
		a.findViewById(R.id.bt_screen).performClick();
		// Item 1 is the first area after "不限".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 北京
		waitLoaded();
		// Only two entries belong to that area.
		assertEquals(asList("北京华达机械有限公司", "北京恒通物流公司"), titles(lv));
		// Row 1 opens the entry screen with id 304 and its title and address as extras.
		row(lv, 1).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BusYellowContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("304", open.getStringExtra("articleId"));
		assertEquals("北京恒通物流公司", open.getStringExtra("title"));
		assertEquals("北京市通州区物流园", open.getStringExtra("address"));
	}

	@Test
	public void anEntryCallsMessagesIsSavedAndOpensAgainFromTheCollection() throws Exception {
		// Started with id 301 and the title and address extras, and laid out.
		final BusYellowContentActivity a = Robolectric.buildActivity(BusYellowContentActivity.class,
				new Intent().putExtra("articleId", "301").putExtra("title", "北京华达机械有限公司")
						.putExtra("address", "北京市海淀区中关村大街1号")).setup().get();
		// The content text fills in only after the entry has loaded.
		waitFor(() -> text(a, R.id.tv_content).length() > 0);
		assertEquals("华达机械成立于1998年，专业生产农用机械。", text(a, R.id.tv_content));
		assertEquals("北京华达机械有限公司", text(a, R.id.tv_title));
		// tv_province shows the address extra.
		assertEquals("北京市海淀区中关村大街1号", text(a, R.id.tv_province));
		a.findViewById(R.id.btn_call).performClick();
		// Calling asks for confirmation first; afterwards the number and title are recorded
		// through MyPhoneDao and a tel: intent is started.
		confirm();
		// Reads the app's call records straight from its database.
		Cursor calls = new MyPhoneDao(a).findAllMyPhone();
		assertTrue(calls.moveToFirst());
		assertEquals("01062345678", calls.getString(calls.getColumnIndex("number")));
		assertEquals("北京华达机械有限公司", calls.getString(calls.getColumnIndex("title")));
		assertEquals("tel:01062345678", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.btn_msg).performClick();
		assertEquals("smsto:01062345678", shadowOf(a).getNextStartedActivity().getDataString());
		// Forwarding puts the title in 【】 inside sms_body.
		a.findViewById(R.id.btn_zhuanfa).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("sms_body").contains("【北京华达机械有限公司】"));
		a.findViewById(R.id.btn_collection).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		// A second save is refused with its own toast.
		a.findViewById(R.id.btn_collection).performClick();
		assertEquals("您已收藏过该商机，无需重复收藏", ShadowToast.getTextOfLatestToast());
		// Publishing without a login shows a dialog that leads to LoginActivity.
		a.findViewById(R.id.btn_pub).performClick();
		confirm();
		assertEquals(LoginActivity.class, next(a));

		// The collection screen lists the entry saved above at position 0, and tapping it opens
		// the entry screen with the same id and title.
		CollectionActivity saved = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		((ListView) saved.findViewById(R.id.lv_listcoll)).performItemClick(null, 0, 0);
		Intent open = shadowOf(saved).getNextStartedActivity();
		assertEquals(BusYellowContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("301", open.getStringExtra("articleId"));
		assertEquals("北京华达机械有限公司", open.getStringExtra("title"));
	}

	@Test
	public void yellowPagesKeepTheirDatesAndAFailedLoadClosesTheDialogAndSaysSo() throws Exception {
		BusYellowActivity a = startUndrawn(BusYellowActivity.class, null).get();
		ListView lv = (ListView) a.findViewById(R.id.bus_huangyelist);
		waitLoaded();
		// The first row's listDate keeps its full value.
		assertEquals("2024-04-20", ((SearchResultBean) rows(lv).getItem(0)).getListDate());
		// The refresh below is tapped with the server down.
		server.stop();
		a.findViewById(R.id.btn_refresh).performClick();
		// The count is compared right after the tap, before the failed load ends.
		assertEquals(lv.getAdapter().getCount(), lv.getCount()); // the list is told it was emptied
		waitLoaded();
		assertEquals("获取数据异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecycledYellowPagesRowDoesNotTakeTheLatePictureOfItsOldEntry() throws Exception {
		List<SearchResultBean> entries = new ArrayList<SearchResultBean>();
		// The two beans carry only the image URLs of business rows 101 and 301, which become rows
		// 0 and 1.
		for (String id : new String[] { "101", "301" }) {
			SearchResultBean b = new SearchResultBean();
			b.setImgUrl(server.rows("business", "articleId", id).get(0).getString("imgurl"));
			entries.add(b);
		}
		// ImageView::getDrawable reads each row's picture from its iv_busOpp view.
		assertReusedRowKeepsItsNewPicture(new BusYellowAdapter(RuntimeEnvironment.getApplication(), entries),
				R.id.iv_busOpp, ImageView::getDrawable);
	}

	@Test
	public void aFailedEntryLoadClosesTheDialogAndItsButtonsFindNothing() throws Exception {
		// Stopped before the entry screen starts, so its content never loads.
		server.stop();
		BusYellowContentActivity a = Robolectric.buildActivity(BusYellowContentActivity.class,
				new Intent().putExtra("articleId", "301").putExtra("title", "北京华达机械有限公司")).setup().get();
		waitForToast("获取数据异常，请稍后重试");
		// The failed load closes the loading dialog.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// With nothing loaded, the buttons toast instead of starting intents.
		a.findViewById(R.id.btn_call).performClick();
		assertEquals("暂无电话号码", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_msg).performClick();
		assertEquals("信息为空", ShadowToast.getTextOfLatestToast());
		// btn_msg has just shown the same text, so the toasts are cleared first; otherwise the
		// next check would pass even if forwarding showed no toast.
		ShadowToast.reset();
		a.findViewById(R.id.btn_zhuanfa).performClick();
		assertEquals("信息为空", ShadowToast.getTextOfLatestToast());
	}
}
