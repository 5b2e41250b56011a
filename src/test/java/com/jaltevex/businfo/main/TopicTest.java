package com.jaltevex.businfo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.InfoTopicBean;

public class TopicTest extends StubServerTestBase {

	/** 李明 (userId 21) is a member in data.json; LoginActivity stores the user like this */
	static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("userId", "21").putString("nickName", "李明").commit();
	}

	static BaseAdapter rows(ListView lv) {
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static String text(ListView lv, int position, int id) {
		return ((TextView) rows(lv).getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * A list screen, started but not drawn: the screens fill their lists on worker threads and
	 * notify the adapter afterwards, and a layout pass that falls between the two throws.
	 */
	static <T extends Activity> ActivityController<T> started(Class<T> screen) {
		return Robolectric.buildActivity(screen).create().start().postCreate(null).resume();
	}

	/** At the top of the list, pulls it down and lets go, as a finger would */
	static void pullDown(ListView lv) {
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForCount(final ListView lv, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv).getCount() == count && !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
	}

	private void addRows(String key, String typeId, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			server.data.getJSONArray(key).put(new JSONObject("{\"ListId\": \"" + (700 + i) + "\", \"typeId\": \"" + typeId
					+ "\", \"userId\": \"22\", \"nickName\": \"王芳\", \"vip\": \"false\", \"listTitle\": \"旧话题" + i
					+ "\", \"listText\": \"内容\", \"listDate\": \"2023-01-01 08:00\", \"discussNum\": \"0\"}"));
		}
	}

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
		addRows("news", "4", 9);
		InfoSubjectActivity list = started(InfoSubjectActivity.class).get();
		ListView lv = (ListView) list.findViewById(R.id.lv_infoSubject);
		waitForCount(lv, 10);
		View more = list.findViewById(R.id.btn_moreData);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitForCount(lv, 11);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("聚焦春季商贸洽谈会", text(lv, 0, R.id.tv_infoSubjectDes));

		rows(lv).getView(0, null, lv).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("561", intent.getStringExtra("listId"));
		final InfoSubjectSecondActivity subject = Robolectric.buildActivity(InfoSubjectSecondActivity.class, intent)
				.setup().get();
		final ExpandableListView elv = (ExpandableListView) subject.findViewById(R.id.elv_infoSubjectSecond);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return elv.getExpandableListAdapter() != null;
			}
		});
		assertEquals("洽谈会专题报道。", ((TextView) subject.findViewById(R.id.tv_subjectDes)).getText().toString());
		assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
		assertTrue(elv.isGroupExpanded(0) && elv.isGroupExpanded(1));
		assertEquals("洽谈会动态", elv.getExpandableListAdapter().getGroup(0));
		View article = elv.getExpandableListAdapter().getChildView(0, 0, false, null, elv);
		assertEquals("春季商贸洽谈会签约项目过百",
				((TextView) article.findViewById(R.id.tv_infoSubjectItemTitle)).getText().toString());
		article.performClick();
		Intent open = shadowOf(subject).getNextStartedActivity();
		assertEquals(InfoCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("502", open.getStringExtra("articleId"));
	}

	@Test
	public void topicsPageMoreRefreshAndOpenATopic() throws Exception {
		addRows("messages", "0", 9);
		InfoTopicActivity topics = started(InfoTopicActivity.class).get();
		ListView lv = (ListView) topics.findViewById(R.id.info_topic_lv);
		waitForCount(lv, 10);
		assertEquals("外贸订单怎么找", text(lv, 0, R.id.tv_infoTopicTitle));
		assertEquals("王芳", text(lv, 0, R.id.tv_infoTopicAuthor));
		topics.findViewById(R.id.btn_moreData).performClick();
		waitForCount(lv, 11);
		pullDown(lv);
		waitForCount(lv, 10);

		rows(lv).getView(1, null, lv).performClick();
		Intent open = shadowOf(topics).getNextStartedActivity();
		assertEquals(InfoCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("topic", open.getStringExtra("type"));
		assertEquals("301", ((InfoTopicBean) open.getSerializableExtra("topicBean")).getListId());
	}

	@Test
	public void publishingATopicNeedsALoginAndTheTopicThenLeadsTheList() throws Exception {
		InfoTopicActivity topics = started(InfoTopicActivity.class).get();
		ListView lv = (ListView) topics.findViewById(R.id.info_topic_lv);
		waitForCount(lv, 2);
		topics.findViewById(R.id.btn_pubTopic).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());

		login();
		topics.findViewById(R.id.btn_pubTopic).performClick();
		Intent intent = shadowOf(topics).getNextStartedActivity();
		assertEquals("0", intent.getStringExtra("typeId"));
		final InfoTopicPubActivity pub = Robolectric.buildActivity(InfoTopicPubActivity.class, intent).setup().get();
		((TextView) pub.findViewById(R.id.et_infoTopicTitle)).setText("展位如何布置");
		((TextView) pub.findViewById(R.id.et_infoTopicContent)).setText("第一次参展，求布置经验 & 建议");
		pub.findViewById(R.id.btn_infoTopicPub).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pub.isFinishing();
			}
		});
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		pullDown(lv);
		waitForCount(lv, 3);
		assertEquals("展位如何布置", text(lv, 0, R.id.tv_infoTopicTitle));
		assertEquals("第一次参展，求布置经验&建议", text(lv, 0, R.id.tv_infoTopicContent));
		assertEquals("李明", text(lv, 0, R.id.tv_infoTopicAuthor));
	}

	@Test
	public void myTopicsSwitchToTradingPostsSearchDeleteAndReloadOnceOnReturn() throws Exception {
		login();
		ActivityController<TopicManagerActivity> controller = started(TopicManagerActivity.class);
		TopicManagerActivity activity = controller.get();
		ListView lv = (ListView) activity.findViewById(R.id.lv_topic);
		waitForCount(lv, 1);
		assertEquals("春季展会值得去吗", text(lv, 0, R.id.tv_infoTopicTitle));

		activity.findViewById(R.id.tv_huati).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_shangshe).performClick();
		waitForCount(lv, 1);
		assertEquals("求购不锈钢板材", text(lv, 0, R.id.tv_infoTopicTitle));
		assertEquals("商社", ((TextView) activity.findViewById(R.id.tv_huati)).getText().toString());

		activity.findViewById(R.id.btn_search).performClick();
		assertEquals("关键字不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		((TextView) activity.findViewById(R.id.et_search)).setText("茶叶");
		activity.findViewById(R.id.btn_search).performClick();
		waitForCount(lv, 0); // 茶叶批发 is 王芳's, not this user's
		((TextView) activity.findViewById(R.id.et_search)).setText("不锈钢");
		activity.findViewById(R.id.btn_search).performClick();
		waitForCount(lv, 1);

		// a return to the screen shows the rows once
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		waitForCount(lv, 1);

		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("303", ((InfoTopicBean) open.getSerializableExtra("topicBean")).getListId());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除这条话题吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForCount(lv, 0);
		assertEquals("删除话题成功", ShadowToast.getTextOfLatestToast());
		assertFalse(holds("303"));
		assertTrue(holds("304"));

		activity.findViewById(R.id.btn_pub).performClick();
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("typeId"));
	}
}
