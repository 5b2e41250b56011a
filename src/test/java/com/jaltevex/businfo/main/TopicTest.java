/*
 * Robolectric tests of the topic and subject screens against the stub server. They cover paging
 * with the 更多 button and pull-down refresh, opening a subject's grouped articles and a topic, and
 * publishing a topic only after login. They also cover a member's own topics with type switch,
 * search, delete and a return to the screen, and the toasts shown when the server is stopped.
 * addRows seeds extra rows into server.data before a screen first loads, and holds reads what a
 * deletion left in the messages array.
 */
package com.jaltevex.businfo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.InfoTopicBean;

public class TopicTest extends StubServerTestBase {

	/**
	 * Appends n rows under key with ListId 700 upward (700 to 708 for n 9), the given typeId, by
	 * member 22 and titled 旧话题0 onward; call it before the screen starts so its first load sees
	 * them.
	 */
	private void addRows(String key, String typeId, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			server.data.getJSONArray(key).put(new JSONObject("{\"ListId\": \"" + (700 + i) + "\", \"typeId\": \"" + typeId
					+ "\", \"userId\": \"22\", \"nickName\": \"王芳\", \"vip\": \"false\", \"listTitle\": \"旧话题" + i
					+ "\", \"listText\": \"内容\", \"listDate\": \"2023-01-01 08:00\", \"discussNum\": \"0\"}"));
		}
	}

	/**
	 * Scans the messages array for a row with this ListId; a row without a ListId makes getString
	 * throw JSONException.
	 */
	private boolean holds(String listId) throws Exception {
		JSONArray messages = server.data.getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++) {
			if (listId.equals(messages.getJSONObject(i).getString("ListId"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void subjectsPageMoreThenASubjectShowsItsPartsAndOpensAnArticle() throws Exception {
		// Nine added subjects plus those in the data make 11, so the first page shows 10 and the
		// more button loads the eleventh.
		addRows("news", "4", 9);
		InfoSubjectActivity list = startUndrawn(InfoSubjectActivity.class, null).get();
		ListView lv = (ListView) list.findViewById(R.id.lv_infoSubject);
		waitForRows(lv, 10);
		View more = list.findViewById(R.id.btn_moreData);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitForRows(lv, 11);
		// Once the last page is shown the more button is hidden.
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("聚焦春季商贸洽谈会", text(lv, 0, R.id.tv_infoSubjectDes));

		// Row 0 is the subject with listId 561, which the detail screen below is started with.
		row(lv, 0).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("561", intent.getStringExtra("listId"));
		// setup() lays this screen out, unlike startUndrawn.
		final InfoSubjectSecondActivity subject = Robolectric.buildActivity(InfoSubjectSecondActivity.class, intent)
				.setup().get();
		final ExpandableListView elv = (ExpandableListView) subject.findViewById(R.id.elv_infoSubjectSecond);
		// The expandable adapter is set only once the subject's data has arrived.
		waitFor(() -> elv.getExpandableListAdapter() != null);
		assertEquals("洽谈会专题报道。", text(subject, R.id.tv_subjectDes));
		assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
		// Both groups start expanded.
		assertTrue(elv.isGroupExpanded(0) && elv.isGroupExpanded(1));
		assertEquals("洽谈会动态", elv.getExpandableListAdapter().getGroup(0));
		View article = elv.getExpandableListAdapter().getChildView(0, 0, false, null, elv);
		assertEquals("春季商贸洽谈会签约项目过百",
				((TextView) article.findViewById(R.id.tv_infoSubjectItemTitle)).getText().toString());
		// An article in a group opens InfoCenterActivity with its articleId, 502 here.
		article.performClick();
		Intent open = shadowOf(subject).getNextStartedActivity();
		assertEquals(InfoCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("502", open.getStringExtra("articleId"));
	}

	@Test
	public void topicsPageMoreRefreshAndOpenATopic() throws Exception {
		// With the nine added typeId "0" topics there are 11, so the first page holds 10.
		addRows("messages", "0", 9);
		InfoTopicActivity topics = startUndrawn(InfoTopicActivity.class, null).get();
		ListView lv = (ListView) topics.findViewById(R.id.info_topic_lv);
		waitForRows(lv, 10);
		assertEquals("外贸订单怎么找", text(lv, 0, R.id.tv_infoTopicTitle));
		assertEquals("王芳", text(lv, 0, R.id.tv_infoTopicAuthor));
		topics.findViewById(R.id.btn_moreData).performClick();
		waitForRows(lv, 11);
		// The refresh brings back only the first page, 10 rows.
		pullDown(lv);
		waitForRows(lv, 10);

		// Row 1 is topic 301; it goes to InfoCenterActivity as a serializable InfoTopicBean with
		// type "topic".
		row(lv, 1).performClick();
		Intent open = shadowOf(topics).getNextStartedActivity();
		assertEquals(InfoCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("topic", open.getStringExtra("type"));
		assertEquals("301", ((InfoTopicBean) open.getSerializableExtra("topicBean")).getListId());
	}

	@Test
	public void publishingATopicNeedsALoginAndTheTopicThenLeadsTheList() throws Exception {
		// No member is logged in yet, so publishing must ask for a login.
		InfoTopicActivity topics = startUndrawn(InfoTopicActivity.class, null).get();
		ListView lv = (ListView) topics.findViewById(R.id.info_topic_lv);
		// The data holds two topics before anything is published.
		waitForRows(lv, 2);
		topics.findViewById(R.id.btn_pubTopic).performClick();
		// Confirming the dialog the tap shows leads to LoginActivity.
		confirm();
		assertEquals(LoginActivity.class, next(topics));

		login();
		// Logged in, the tap goes straight to the publish screen with typeId "0".
		topics.findViewById(R.id.btn_pubTopic).performClick();
		Intent intent = shadowOf(topics).getNextStartedActivity();
		assertEquals("0", intent.getStringExtra("typeId"));
		final InfoTopicPubActivity pub = Robolectric.buildActivity(InfoTopicPubActivity.class, intent).setup().get();
		type(pub, R.id.et_infoTopicTitle, "展位如何布置");
		type(pub, R.id.et_infoTopicContent, "第一次参展，求布置经验 & 建议");
		pub.findViewById(R.id.btn_infoTopicPub).performClick();
		// The publish screen finishes itself once the server accepts the topic.
		waitFor(() -> pub.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// The list refreshes to three rows, with the new topic first and the logged-in member's
		// nickname as author.
		pullDown(lv);
		waitForRows(lv, 3);
		assertEquals("展位如何布置", text(lv, 0, R.id.tv_infoTopicTitle));
		// The shown content lacks the spaces around & that were typed into the field.
		assertEquals("第一次参展，求布置经验&建议", text(lv, 0, R.id.tv_infoTopicContent));
		assertEquals("李明", text(lv, 0, R.id.tv_infoTopicAuthor));
	}

	@Test
	public void myTopicsSwitchToTradingPostsSearchDeleteAndReloadOnceOnReturn() throws Exception {
		login();
		ActivityController<TopicManagerActivity> controller = startUndrawn(TopicManagerActivity.class, null);
		TopicManagerActivity activity = controller.get();
		ListView lv = (ListView) activity.findViewById(R.id.lv_topic);
		// Only the logged-in member's own topics are listed, and there is one.
		waitForRows(lv, 1);
		assertEquals("春季展会值得去吗", text(lv, 0, R.id.tv_infoTopicTitle));

		// tv_huati opens a popup; its btn_shangshe switches the list, and tv_huati then reads 商社.
		activity.findViewById(R.id.tv_huati).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_shangshe).performClick();
		waitForRows(lv, 1);
		assertEquals("求购不锈钢板材", text(lv, 0, R.id.tv_infoTopicTitle));
		assertEquals("商社", text(activity, R.id.tv_huati));

		activity.findViewById(R.id.btn_search).performClick();
		// An empty keyword is rejected with this toast.
		assertEquals("关键字不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_search, "茶叶");
		activity.findViewById(R.id.btn_search).performClick();
		waitForRows(lv, 0); // 茶叶批发 is 王芳's, not this user's
		type(activity, R.id.et_search, "不锈钢");
		activity.findViewById(R.id.btn_search).performClick();
		waitForRows(lv, 1);

		// a return to the screen shows the rows once
		controller.pause().stop().restart().start().resume();
		// Waiting for exactly 1 row checks the return did not add the rows twice.
		idle();
		waitForRows(lv, 1);

		// Position 0 opens topic 303, the remaining search hit.
		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("303", ((InfoTopicBean) open.getSerializableExtra("topicBean")).getListId());

		// The long-click listener is called directly with position 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// confirm returns the dialog, so its question can be checked after the tap.
		assertEquals("您确定删除这条话题吗？", shadowOf(confirm()).getMessage().toString());
		waitForRows(lv, 0);
		assertEquals("删除话题成功", ShadowToast.getTextOfLatestToast());
		// Only topic 303 left the messages array; 304 is still there.
		assertFalse(holds("303"));
		assertTrue(holds("304"));

		activity.findViewById(R.id.btn_pub).performClick();
		// After the switch to trading posts, publishing carries typeId "1".
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("typeId"));
	}

	@Test
	public void topicsAndSubjectsSayWhenTheServerCannotBeReached() throws Exception {
		// The server is stopped before any screen starts, so every request fails.
		server.stop();
		startUndrawn(InfoTopicActivity.class, null);
		waitForToast("获取数据异常，请稍后重试");
		waitLoaded();
		// Clearing the toasts keeps the next wait from being met by the previous screen's
		// identical toast.
		ShadowToast.reset();
		startUndrawn(InfoSubjectActivity.class, null);
		waitForToast("获取数据异常，请稍后重试");
		waitLoaded();
		ShadowToast.reset();
		// The subject detail screen is built with listId 561 and laid out.
		Robolectric.buildActivity(InfoSubjectSecondActivity.class, new Intent().putExtra("listId", "561")).setup();
		waitForToast("获取数据异常，请稍后重试");
		waitLoaded();
	}

	@Test
	public void myTopicsWithoutNetworkSaySoAndKeepTheRows() throws Exception {
		login();
		TopicManagerActivity activity = startUndrawn(TopicManagerActivity.class, null).get();
		ListView lv = (ListView) activity.findViewById(R.id.lv_topic);
		waitForRows(lv, 1);
		// Stopped after the first load, so the list already has its row when the delete fails.
		server.stop();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirm();
		waitForToast("网络异常，请稍后重试");
		// The failed delete closes the dialog and keeps the row.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, rows(lv).getCount());
		type(activity, R.id.et_search, "春季");
		activity.findViewById(R.id.btn_search).performClick();
		waitForToast("获取数据异常，请稍后重试");
		// A failed search also leaves no dialog showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
