/*
 * Robolectric tests for the exhibitions list and the trading-post list, run against the stub
 * server. They cover paging, pull-down refresh, filter buttons, opening entries, publishing a
 * post, load failures and picture loading in reused rows. Tests can pad the stub's JSON arrays
 * with `addRows` before a screen first loads, so the paging cases have enough rows.
 */
package com.jaltevex.businfo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltevex.businfo.adapter.BusShowAdapter;
import com.jaltevex.businfo.domain.InfoSubjectBean;
import com.jaltevex.businfo.domain.InfoTopicBean;

public class ShowTradingTest extends StubServerTestBase {

	/**
	 * Appends `n` rows to the stub array `key`, with ListIds counting up from 700, the given
	 * `typeId` and titles 旧信息0 onward.
	 */
	private void addRows(String key, String typeId, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			server.data.getJSONArray(key).put(new JSONObject("{\"ListId\": \"" + (700 + i) + "\", \"typeId\": \"" + typeId
					+ "\", \"userId\": \"22\", \"nickName\": \"王芳\", \"vip\": \"false\", \"listTitle\": \"旧信息" + i
					+ "\", \"listText\": \"旧内容" + i + "\", \"listDate\": \"2023-01-01 08:00\", \"discussNum\": \"0\"}"));
		}
	}

	@Test
	public void exhibitionsPageMoreRefreshOnceAndOpenAnExhibitionWithItsParts() throws Exception {
		// Nine added exhibitions fill a first page of 10 rows, and "more" adds an 11th. A
		// pull-down then reloads the first page instead of adding to it, so the count goes back to
		// 10.
		addRows("news", "6", 9);
		BusShowActivity shows = startUndrawn(BusShowActivity.class, null).get();
		ListView lv = (ListView) shows.findViewById(R.id.show_lisview);
		waitForRows(lv, 10);
		shows.findViewById(R.id.btn_moreData).performClick();
		waitForRows(lv, 11);
		pullDown(lv);
		waitForRows(lv, 10);
		assertEquals("华东五金机电展览会", text(lv, 0, R.id.tv_infoSubjectDes));

		row(lv, 0).performClick();
		Intent intent = shadowOf(shows).getNextStartedActivity();
		assertEquals(InfoSubjectSecondActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("581", intent.getStringExtra("listId"));
		// The exhibition page loads its data before the expandable adapter is set, so the checks
		// wait for that adapter.
		final InfoSubjectSecondActivity show = Robolectric.buildActivity(InfoSubjectSecondActivity.class, intent).setup()
				.get();
		final ExpandableListView elv = (ExpandableListView) show.findViewById(R.id.elv_infoSubjectSecond);
		waitFor(() -> elv.getExpandableListAdapter() != null);
		assertEquals("五月在会展中心举办，展期三天。", text(show, R.id.tv_subjectDes));
		assertEquals("行业动态", elv.getExpandableListAdapter().getGroup(1));
		View article = elv.getExpandableListAdapter().getChildView(1, 0, true, null, elv);
		assertEquals("纺织行业订单回暖", ((TextView) article.findViewById(R.id.tv_infoSubjectItemTitle)).getText().toString());
		article.performClick();
		assertEquals("504", shadowOf(show).getNextStartedActivity().getStringExtra("articleId"));
	}

	@Test
	public void tradingPostsFilterOpenAndAPublishedPostLeadsTheList() throws Exception {
		final BusTradingActivity trading = startUndrawn(BusTradingActivity.class, null).get();
		ListView lv = (ListView) trading.findViewById(R.id.bus_busmanlist);
		// All posts give 2 rows. `bt_reply` and `bt_trader` each narrow the list to one author's
		// post, and `bt_broadcast` brings both back.
		waitForRows(lv, 2);
		assertEquals("新茶上市，明前龙井批发，欢迎各地经销商洽谈。", text(lv, 0, R.id.tv_content));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_1).getVisibility());
		trading.findViewById(R.id.bt_reply).performClick();
		waitForRows(lv, 1);
		assertEquals("李明", text(lv, 0, R.id.tv_nickName));
		trading.findViewById(R.id.bt_trader).performClick();
		waitForRows(lv, 1);
		assertEquals("王芳", text(lv, 0, R.id.tv_nickName));
		trading.findViewById(R.id.bt_broadcast).performClick();
		waitForRows(lv, 2);

		row(lv, 1).performClick();
		Intent open = shadowOf(trading).getNextStartedActivity();
		assertEquals("bustrading", open.getStringExtra("type"));
		assertEquals("303", ((InfoTopicBean) open.getSerializableExtra("busTradingBean")).getListId());

		// Without a login, publishing asks first and then opens `LoginActivity`. After `login()`,
		// the same button opens the publish screen with `typeId` "1".
		trading.findViewById(R.id.btn_pub).performClick();
		assertEquals("您还未登陆，是否立即登陆发布话题?", shadowOf(confirm()).getMessage().toString());
		assertEquals(LoginActivity.class, next(trading));

		login();
		trading.findViewById(R.id.btn_pub).performClick();
		Intent intent = shadowOf(trading).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("typeId"));
		final InfoTopicPubActivity pub = Robolectric.buildActivity(InfoTopicPubActivity.class, intent).setup().get();
		type(pub, R.id.et_infoTopicTitle, "转让二手机床");
		type(pub, R.id.et_infoTopicContent, "九成新数控机床两台，价格面议。");
		pub.findViewById(R.id.btn_infoTopicPub).performClick();
		waitFor(() -> pub.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// the publish tap does not narrow the list to the member's own posts
		pullDown(lv);
		// After the refresh, the new post is the first of three rows, under the logged-in user's
		// name.
		waitForRows(lv, 3);
		assertEquals("九成新数控机床两台，价格面议。", text(lv, 0, R.id.tv_content));
		assertEquals("李明", text(lv, 0, R.id.tv_nickName));
	}

	@Test
	public void exhibitionAndTradingLoadFailuresCloseTheDialogAndSaySo() throws Exception {
		BusShowActivity shows = startUndrawn(BusShowActivity.class, null).get();
		waitLoaded();
		BusTradingActivity trading = startUndrawn(BusTradingActivity.class, null).get();
		waitLoaded();
		// Both screens are fully loaded before the server stops, so only the pull-down refresh can
		// fail.
		server.stop();
		int[] lists = { R.id.show_lisview, R.id.bus_busmanlist };
		Activity[] screens = { shows, trading };
		for (int i = 0; i < 2; i++) {
			// The toast record is reset on each pass, so the toast check belongs to the current
			// screen.
			ShadowToast.reset();
			ListView lv = (ListView) screens[i].findViewById(lists[i]);
			pullDown(lv);
			assertEquals(lv.getAdapter().getCount(), lv.getCount()); // the list is told it was emptied
			waitLoaded();
			assertEquals("获取数据异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aRecycledExhibitionRowDoesNotTakeTheLatePictureOfItsOldExhibition() throws Exception {
		List<InfoSubjectBean> exhibitions = new ArrayList<InfoSubjectBean>();
		for (String id : new String[] { "581", "582" }) {
			InfoSubjectBean b = new InfoSubjectBean();
			b.setSubjectName("展会");
			// Each bean takes the picture URL of stub news row 581 or 582. The base helper checks
			// a reused row's picture, which it reads with `getBackground`.
			b.setSubjectImg(server.rows("news", "ListId", id).get(0).getString("imgurl"));
			exhibitions.add(b);
		}
		assertReusedRowKeepsItsNewPicture(new BusShowAdapter(RuntimeEnvironment.getApplication(), exhibitions),
				R.id.iv_infoSubjectItemPic, ImageView::getBackground);
	}
}
