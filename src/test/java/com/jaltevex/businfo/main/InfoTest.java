/*
 * Drives the information section under Robolectric against the stub server: the tab host, the news
 * list with its category menu and carousel, the article and comment pages, the picture and video
 * lists with their detail screens, and the toasts shown when the server is stopped. Tests start
 * real activities, poll for background loads with helpers from StubServerTestBase, and compare
 * text, started intents, WebView URLs and the server's stored data. addRows appends articles to
 * the server's news array before a screen loads, so the page counts follow from those additions.
 * The private helpers check recycled adapter rows, SMS sharing and the manual layout of one view.
 */
package com.jaltevex.businfo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltevex.businfo.adapter.InfoPicCenterAdapter;
import com.jaltevex.businfo.adapter.InfoVideoAdapter;
import com.jaltevex.businfo.dao.MyCollectionDao;
import com.jaltevex.businfo.domain.InfoTopicBean;
import com.jaltevex.businfo.domain.InfoVideoBean;
import com.jaltevex.businfo.stub.StubServer;

public class InfoTest extends StubServerTestBase {

	@Test
	public void actionPicksTheTabRadiosSwitchAndBackBroadcastReturnsToNews() throws Exception {
		// The action 视频 makes infoVideoTab the first tab shown.
		Intent intent = new Intent().putExtra("action", "视频");
		InfoTabActivity tabs = Robolectric.buildActivity(InfoTabActivity.class, intent).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals("infoVideoTab", host.getCurrentTabTag());
		tabs.findViewById(R.id.rb_infoTopic).performClick();
		assertEquals("infoTopicTab", host.getCurrentTabTag());
		// Back on the picture screen brings the tab host to infoMainTab, with its radio checked
		// again.
		InfoPicActivity pic = startUndrawn(InfoPicActivity.class, new Intent()).get();
		pic.findViewById(R.id.btn_back).performClick();
		idle();
		assertEquals("infoMainTab", host.getCurrentTabTag());
		assertTrue(((RadioButton) tabs.findViewById(R.id.rb_infoMain)).isChecked());
	}

	@Test
	public void newsShowsCategoriesCarouselAndRowsOfTheChosenCategory() throws Exception {
		final InfoMainActivity main = startUndrawn(InfoMainActivity.class, new Intent()).get();
		final ListView list = (ListView) main.findViewById(R.id.info_main_lv);
		// The wait covers both the three list rows and the carousel frame, since both must be
		// ready before either is read.
		waitFor(() -> rows(list).getCount() == 3 && main.findViewById(R.id.framelayout).getVisibility() == View.VISIBLE);
		assertEquals("一季度外贸进出口稳中有升", text(list, 0, R.id.tv_infoMainLvItemTitle));
		// Three rows fit on one page, so the more button stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.btn_moreData).getVisibility());
		// six categories make two menu pages; the arrows page through them
		ViewPager pager = (ViewPager) main.findViewById(R.id.slideMenu);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivNextButton).getVisibility());
		main.findViewById(R.id.ivNextButton).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.ivPreviousButton).performClick();
		assertEquals(0, pager.getCurrentItem());
		// the last page holds only the two categories left
		assertEquals(2, ((ViewGroup) pager.getAdapter().instantiateItem(pager, 1)).getChildCount());
		ViewGroup firstPage = (ViewGroup) pager.getAdapter().instantiateItem(pager, 0);
		// Child 1 of the first menu page is the 行业 category; clicking it reloads the list with its
		// single article.
		assertEquals("行业", ((TextView) firstPage.getChildAt(1)).getText());
		firstPage.getChildAt(1).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("纺织行业订单回暖", text(list, 0, R.id.tv_infoMainLvItemTitle));
		row(list, 0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoCenterActivity.class.getName(), open.getComponent().getClassName());
		// The row's article id 504 is passed to InfoCenterActivity.
		assertEquals("504", open.getStringExtra("articleId"));
	}

	@Test
	public void newsMoreLoadsTheNextPageAndRefreshStartsAgainFromTheFirst() throws Exception {
		// The 12 added rows plus the 3 seeded rows of type 1 class 1 make 15, paged as 10 then 5,
		// after which more is hidden.
		addRows("1", "1", 12);
		InfoMainActivity main = startUndrawn(InfoMainActivity.class, new Intent()).get();
		final ListView list = (ListView) main.findViewById(R.id.info_main_lv);
		waitForRows(list, 10);
		main.findViewById(R.id.btn_moreData).performClick();
		waitForRows(list, 15);
		assertEquals(View.GONE, main.findViewById(R.id.btn_moreData).getVisibility());
		// at the top of the list the user pulls it down and lets go
		pullDown(list);
		// The refresh goes back to page one, so more then loads page two again.
		waitForRows(list, 10);
		main.findViewById(R.id.btn_moreData).performClick();
		waitForRows(list, 15);
	}

	@Test
	public void articleShowsItsContentChangesTextSizeSavesOnceAndSharesBySms() throws Exception {
		Intent intent = new Intent().putExtra("articleId", "501").putExtra("typeId", "1").putExtra("infoTitle", "标题");
		InfoCenterActivity article = Robolectric.buildActivity(InfoCenterActivity.class, intent).setup().get();
		final WebView web = (WebView) article.findViewById(R.id.wv_html);
		// The content reaches the WebView as a javascript: call of setContentText with the title,
		// the source plus date, and the body, so the test waits for that URL prefix.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:setContentText(\"一季度外贸进出口稳中有升\",\"商务资讯网 2024-04-12\",\"<p>海关总署"));
		WebSettings settings = web.getSettings();
		// Text size goes up one level per tap and stops at LARGEST: three taps end at LARGEST, and
		// one smaller tap goes back to LARGER.
		article.findViewById(R.id.btn_textSizeBig).performClick();
		assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
		article.findViewById(R.id.btn_textSizeBig).performClick();
		article.findViewById(R.id.btn_textSizeBig).performClick();
		assertEquals(WebSettings.TextSize.LARGEST, settings.getTextSize());
		article.findViewById(R.id.btn_textSizeSmall).performClick();
		assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
		// Saving twice gives the duplicate toast, and MyCollectionDao then holds a row for 501.
		article.findViewById(R.id.btn_shoucang).performClick();
		assertEquals("搜藏成功", ShadowToast.getTextOfLatestToast());
		article.findViewById(R.id.btn_shoucang).performClick();
		assertEquals("您已收藏过该信息，无需重复收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(new MyCollectionDao(article).getMyCollectionById("501").moveToNext());
		// The SMS body must end with the title followed by the server's news URL of the article.
		assertSmsShares(article, R.id.btn_zhuanfa, "一季度外贸进出口稳中有升" + server.host + "/news/501");
		article.findViewById(R.id.btn_pinglunliebiao).performClick();
		Intent comments = shadowOf(article).getNextStartedActivity();
		assertEquals(InfoPinglunActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("501", comments.getStringExtra("articleId"));
	}

	@Test
	public void articleCommentBarAsksForTextThenPostsItInGbk() throws Exception {
		Intent intent = new Intent().putExtra("articleId", "502").putExtra("typeId", "1");
		InfoCenterActivity article = Robolectric.buildActivity(InfoCenterActivity.class, intent).setup().get();
		// Opening the comment bar hides the bottom bar; back restores it at the end.
		article.findViewById(R.id.btn_pinglun).performClick();
		assertEquals(View.VISIBLE, article.findViewById(R.id.ll_pinglun).getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.ll_bottom).getVisibility());
		// Empty text is refused with a toast before anything is posted.
		article.findViewById(R.id.btn_dodiscuss).performClick();
		assertEquals("您未输入评论内容，请输入", ShadowToast.getTextOfLatestToast());
		type(article, R.id.et_infoCenterPinglun, "小说");
		article.findViewById(R.id.btn_dodiscuss).performClick();
		waitForToast("评论成功");
		// The newest discuss entry stores the typed text unchanged, so the post's encoding is
		// decoded back on the server.
		JSONObject stored = last(server.data.getJSONArray("discuss"));
		assertEquals("小说", stored.getString("listText"));
		assertEquals("502", stored.getString("articleId"));
		article.onBackPressed();
		assertEquals(View.VISIBLE, article.findViewById(R.id.ll_bottom).getVisibility());
	}

	@Test
	public void commentsListTheArticlesNewestFirstAndAPostedOneIsListedAfter() throws Exception {
		final Intent intent = new Intent().putExtra("articleId", "501").putExtra("typeId", "1").putExtra("infoTitle", "一季度外贸");
		InfoPinglunActivity page = startUndrawn(InfoPinglunActivity.class, intent).get();
		final ListView list = (ListView) page.findViewById(R.id.lv_infoPinlun);
		// The two seeded comments are listed newest first.
		waitForRows(list, 2);
		assertEquals("王芳", text(list, 0, R.id.tv_pinglunAuthor));
		assertEquals("出口增长是好消息。", text(list, 1, R.id.tv_infoPinglunContent));
		type(page, R.id.et_infoPinlun, "外贸形势向好");
		page.findViewById(R.id.btn_infoPinglun).performClick();
		waitForToast("评论成功");
		// A new screen instance shows three comments with the posted one first, under the author
		// 匿名网友.
		InfoPinglunActivity again = startUndrawn(InfoPinglunActivity.class, intent).get();
		ListView list2 = (ListView) again.findViewById(R.id.lv_infoPinlun);
		waitForRows(list2, 3);
		assertEquals("外贸形势向好", text(list2, 0, R.id.tv_infoPinglunContent));
		assertEquals("匿名网友", text(list2, 0, R.id.tv_pinglunAuthor));
	}

	@Test
	public void picturesPageWhenScrolledToTheEndAndAStoryOpens() throws Exception {
		// The 10 added type 3 rows and the seeded ones make 13, so the first page holds 10 and the
		// scroll loads the other 3.
		addRows("3", "", 10);
		final InfoPicActivity pics = startUndrawn(InfoPicActivity.class, new Intent()).get();
		final GridView grid = (GridView) pics.findViewById(R.id.gv_infoPic);
		waitFor(() -> grid.getAdapter().getCount() == 10);
		// Selecting item 9 and laying the grid out at 480x700 makes the last item visible, which
		// the scroll listener needs before loading more.
		grid.setSelection(9);
		layout(grid, 480, 700);
		assertEquals(9, grid.getLastVisiblePosition());
		// The idle scroll state is delivered by hand, because no real scroll happens.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> grid.getAdapter().getCount() == 13);
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent open = shadowOf(pics).getNextStartedActivity();
		assertEquals(InfoPicCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("541", open.getStringExtra("articleId"));
	}

	@Test
	public void pictureStoryShowsItsPicturesDescriptionSavesAPictureAndTheSharedButtons() throws Exception {
		// Saving a picture needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent().putExtra("articleId", "541");
		final InfoPicCenterActivity story = Robolectric.buildActivity(InfoPicCenterActivity.class, intent).setup().get();
		final TextView counter = (TextView) story.findViewById(R.id.tv_picInfoTitle);
		// The counter shows the current picture over the total, 1/3 at start.
		waitFor(() -> "图片1/3".equals(counter.getText().toString()));
		assertEquals("洽谈会精彩瞬间", text(story, R.id.tv_infoPicCenterTitle));
		story.findViewById(R.id.rl_infoPicCenterTitle).performClick();
		assertEquals(View.VISIBLE, story.findViewById(R.id.ll_infoPicDes).getVisibility());
		assertEquals("洽谈会开幕式、签约仪式和展区掠影。",
				text(story, R.id.tv_infoPicCenterContent));
		// back folds the description away, and the next tap on the title opens it again
		story.onBackPressed();
		// Back only folded the description away, so the activity is not finishing.
		assertFalse(story.isFinishing());
		assertEquals(View.GONE, story.findViewById(R.id.ll_infoPicDes).getVisibility());
		story.findViewById(R.id.rl_infoPicCenterTitle).performClick();
		assertEquals(View.VISIBLE, story.findViewById(R.id.ll_infoPicDes).getVisibility());
		story.findViewById(R.id.rl_infoPicCenterTitle).performClick();
		assertEquals(View.GONE, story.findViewById(R.id.ll_infoPicDes).getVisibility());
		((android.widget.Gallery) story.findViewById(R.id.gl_infoPicCenter)).setSelection(1);
		// Selecting gallery item 1 moves the counter to 2/3.
		waitFor(() -> "图片2/3".equals(counter.getText().toString()));
		// 幻灯 hides both the top and the bottom bars.
		story.findViewById(R.id.btn_infoPicHuandeng).performClick();
		assertEquals(View.GONE, story.findViewById(R.id.rl_infopictop).getVisibility());
		assertEquals(View.GONE, story.findViewById(R.id.ll_infoContentBottom).getVisibility());
		story.findViewById(R.id.btn_infoPicDown).performClick();
		// One download leaves exactly one file in 商务资讯/infoPicDownloads on external storage, and
		// the toast names that folder.
		final File dir = new File(Environment.getExternalStorageDirectory(), "商务资讯/infoPicDownloads");
		waitForToast("图片下载成功,保存在【" + dir.getPath() + "/】里");
		assertEquals(1, dir.listFiles().length);
		story.findViewById(R.id.btn_infoPicShoucang).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		story.findViewById(R.id.btn_infoPicShoucang).performClick();
		assertEquals("您已收藏此内容，无需重复收藏", ShadowToast.getTextOfLatestToast());
		assertSmsShares(story, R.id.btn_infoPicZhuanfa, "洽谈会精彩瞬间" + server.host + "/news/541");
		story.findViewById(R.id.btn_pinglun).performClick();
		Intent comments = shadowOf(story).getNextStartedActivity();
		assertEquals(InfoPinglunActivity.class.getName(), comments.getComponent().getClassName());
		// Comments opened from a picture story carry typeId 3.
		assertEquals("3", comments.getStringExtra("typeId"));
		// back after 幻灯 only brings the bars back; the next back leaves
		story.onBackPressed();
		// The first back only brings the top bar back; only the second back finishes the activity.
		assertEquals(View.VISIBLE, story.findViewById(R.id.rl_infopictop).getVisibility());
		assertFalse(story.isFinishing());
		story.onBackPressed();
		assertTrue(story.isFinishing());
	}

	@Test
	public void videosShowDatedRowsAndAdsPerClassAndMoreAsksForTheNextPage() throws Exception {
		// The 12 added class 1 videos and the 2 seeded ones make 14, paged as 10 then 4.
		addRows("2", "1", 12);
		final InfoVideoActivity videos = startUndrawn(InfoVideoActivity.class, new Intent()).get();
		final ListView list = (ListView) videos.findViewById(R.id.info_main_lv);
		waitFor(() -> rows(list).getCount() == 10 && videos.findViewById(R.id.framelayout).getVisibility() == View.VISIBLE);
		assertEquals("商贸洽谈会现场直击", text(list, 0, R.id.tv_infoVideoLvItemTitle));
		assertEquals("2024-04-10", text(list, 0, R.id.tv_infoVideoLvItemTime));
		videos.findViewById(R.id.btn_moreData).performClick();
		waitForRows(list, 14);
		// The 访谈 class button marks itself selected and reloads only its single video, article
		// 523.
		videos.findViewById(R.id.btn_PerFangtan).performClick();
		waitForRows(list, 1);
		assertEquals("对话创业者张华", text(list, 0, R.id.tv_infoVideoLvItemTitle));
		assertTrue(videos.findViewById(R.id.btn_PerFangtan).isSelected());
		row(list, 0).performClick();
		Intent open = shadowOf(videos).getNextStartedActivity();
		assertEquals(InfoVideoCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("523", open.getStringExtra("articleId"));
		// The search button opens SearchActivity.
		videos.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void videoPageShowsItsDataSavesSharesListsCommentsAndPlays() throws Exception {
		Intent intent = new Intent().putExtra("articleId", "521").putExtra("typeId", "2");
		final InfoVideoCenterActivity video = Robolectric.buildActivity(InfoVideoCenterActivity.class, intent).setup().get();
		waitFor(() -> "商贸洽谈会现场直击".equals(text(video, R.id.tv_infoVideoCenterTitle)));
		// The duration and the comment count come from the server's row for video 521.
		assertEquals("03:20", text(video, R.id.tv_infoVideoCenterTime));
		assertEquals("1", text(video, R.id.tv_infoVideoPinglun));
		video.findViewById(R.id.tv_infoSouchang).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		video.findViewById(R.id.tv_infoSouchang).performClick();
		assertEquals("您已收藏该视频，无需重复收藏", ShadowToast.getTextOfLatestToast());
		assertSmsShares(video, R.id.tv_infoVideoFenxiang, "商贸洽谈会现场直击" + server.host + "/news/521");
		video.findViewById(R.id.fl_videoPinglun).performClick();
		Intent comments = shadowOf(video).getNextStartedActivity();
		assertEquals(InfoPinglunActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("2", comments.getStringExtra("typeId"));
		// Play passes the video URL as videoPath; the player screen gives it to its VideoView and
		// starts playback.
		video.findViewById(R.id.btn_infoVideoCenterPlay).performClick();
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(server.host + "/pic/video1.mp4", play.getStringExtra("videoPath"));
		InfoVideoPlayerActivity player = Robolectric.buildActivity(InfoVideoPlayerActivity.class, play).setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.vv_infoVideoPlayer);
		assertEquals(server.host + "/pic/video1.mp4", shadowOf(view).getVideoURIString());
		assertTrue(view.isPlaying());
	}

	@Test
	public void addDiscussRefusesEmptyTextAndUnknownArticles() throws Exception {
		Intent intent = new Intent().putExtra("articleId", "999").putExtra("typeId", "1");
		InfoPinglunActivity page = startUndrawn(InfoPinglunActivity.class, intent).get();
		type(page, R.id.et_infoPinlun, "评论");
		page.findViewById(R.id.btn_infoPinglun).performClick();
		// The toast names the unknown article id 999.
		waitForToast("文章不存在：999");
		// Text of spaces counts as empty, so it is refused before any request.
		type(page, R.id.et_infoPinlun, "  ");
		page.findViewById(R.id.btn_infoPinglun).performClick();
		assertEquals("您未输入评论内容，请输入", ShadowToast.getTextOfLatestToast());
		// The discuss array still holds only its 3 seeded entries, so neither attempt stored
		// anything.
		assertEquals(3, server.data.getJSONArray("discuss").length());
	}

	@Test
	public void pictureAndVideoScreensSayWhenTheServerCannotBeReached() throws Exception {
		server.stop();
		startUndrawn(InfoPicActivity.class, new Intent());
		waitForFailure("获取数据异常，请稍后重试");
		startUndrawn(InfoVideoActivity.class, new Intent());
		waitForFailure("获取数据异常，请稍后重试");
		Robolectric.buildActivity(InfoPicCenterActivity.class, new Intent().putExtra("articleId", "541")).setup();
		waitForFailure("获取数据异常，请稍后重试");
		Intent intent = new Intent().putExtra("articleId", "521").putExtra("typeId", "2");
		InfoVideoCenterActivity video = Robolectric.buildActivity(InfoVideoCenterActivity.class, intent).setup().get();
		waitForFailure("获取数据异常，请稍后重试");
		// Posting a comment while the server is down gives the network toast, not the load error
		// toast.
		type(video, R.id.et_infoCenterPinglun, "好视频");
		video.findViewById(R.id.btn_dodiscuss).performClick();
		waitForFailure("网络异常，请稍后重试");
	}

	@Test
	public void aRecycledRowKeepsThePictureOfItsOwnItem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		List<InfoVideoBean> videos = new ArrayList<InfoVideoBean>();
		List<Map<String, String>> pics = new ArrayList<Map<String, String>>();
		for (String name : new String[] { "video1", "video2" }) {
			InfoVideoBean bean = new InfoVideoBean();
			bean.setInfoVideoTitle(name);
			bean.setInfoVideoDes("");
			bean.setImgUrl(server.host + "/pic/" + name + ".png");
			videos.add(bean);
			Map<String, String> pic = new HashMap<String, String>();
			pic.put("imgurl", server.host + "/pic/" + name + ".png");
			pics.add(pic);
		}
		// The same check runs for the video list adapter and the picture-story adapter, each found
		// by its own image view id.
		assertRecycledRowKeepsItsPicture(new InfoVideoAdapter(app, videos), R.id.iv_infoVideoPic);
		assertRecycledRowKeepsItsPicture(new InfoPicCenterAdapter(app, pics), R.id.iv_infoPicCenterImg);
	}

	/** Waits for the toast, with the screen's loading dialog gone, then forgets the toast */
	private static void waitForFailure(String text) throws Exception {
		waitForToast(text);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowToast.reset();
	}

	/**
	 * Shows row 0's picture in a row view, binds row 1 to it and at once row 0 again: the old
	 * picture is not kept for row 1, and row 1's picture arriving late does not replace row 0's.
	 */
	private static void assertRecycledRowKeepsItsPicture(BaseAdapter adapter, int ivId) throws Exception {
		View row = adapter.getView(0, null, null);
		final View iv = row.findViewById(ivId);
		// The first background is the loading one, so a change of background means the download
		// has finished.
		final Drawable loading = iv.getBackground();
		waitFor(() -> iv.getBackground() != loading);
		Drawable first = iv.getBackground();
		// a new row asks for row 1's picture, then the recycled row does too and goes back to row 0
		final View other = adapter.getView(1, null, null).findViewById(ivId);
		final Drawable otherLoading = other.getBackground();
		adapter.getView(1, row, null);
		// Rebinding the row to item 1 must drop item 0's picture at once.
		assertNotSame(first, iv.getBackground());
		adapter.getView(0, row, null);
		// The row goes back to item 0. After item 1's picture arrives (seen on the other view) and
		// a short wait, the row must still hold the very same drawable as first.
		waitFor(() -> other.getBackground() != otherLoading);
		Thread.sleep(200);
		idle();
		assertSame(first, iv.getBackground());
	}

	/** Adds n articles of typeId and classId after the others */
	private void addRows(String typeId, String classId, int n) throws Exception {
		// Ids are 9 + typeId + i; for typeId 1 and i from 0 to 11 they run 910, 911, up to 9111,
		// all distinct.
		for (int i = 0; i < n; i++) {
			server.data.getJSONArray("news").put(new JSONObject().put("ListId", "9" + typeId + i).put("typeId", typeId)
					.put("classId", classId).put("listTitle", "补充" + i).put("description", "").put("listDate", "2024-01-01"));
		}
	}

	private void assertSmsShares(Activity activity, int button, String expected) {
		// Confirms the share dialog, then checks the started intent is ACTION_SENDTO. The SMS body
		// is used as the failure message, so a mismatch shows the actual text.
		activity.findViewById(button).performClick();
		confirm();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith(expected));
	}

	private static JSONObject last(JSONArray a) throws Exception {
		// An empty array makes this fail with JSONException.
		return a.getJSONObject(a.length() - 1);
	}

	/** Lays one view out at the given size, as a drawn screen would */
	private static void layout(View view, int width, int height) {
		// EXACTLY specs force the given size whatever the view would ask for.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	@Test
	public void articleTextWithQuotesBackslashesAndEscapedTagsReachesThePageAsWritten() throws Exception {
		server.data.getJSONArray("news").put(new JSONObject().put("ListId", "599").put("typeId", "1").put("classId", "1")
				.put("listTitle", "It's \\ 好").put("content", "&lt;b&gt;要点&lt;/b&gt;").put("resource", "网").put("listDate", "2024-01-01"));
		Intent intent = new Intent().putExtra("articleId", "599").putExtra("typeId", "1");
		InfoCenterActivity article = Robolectric.buildActivity(InfoCenterActivity.class, intent).setup().get();
		final WebView web = (WebView) article.findViewById(R.id.wv_html);
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		// The backslash arrives doubled, the escaped tags arrive as real tags, and the closing
		// tag's slash becomes \/ so the text stays a valid JavaScript string inside the URL; the
		// last two arguments are empty.
		assertEquals("javascript:setContentText(\"It's \\\\ 好\",\"网2024-01-01\",\"<b>要点<\\/b>\",\"\",\"\")",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aTopicIsPutIntoItsPageOnceThePageHasLoaded() throws Exception {
		InfoTopicBean topic = new InfoTopicBean();
		topic.setListId("301");
		topic.setListTitle("It's 好");
		topic.setNickName("王芳");
		topic.setListDate("2024-01-01");
		topic.setListText("内容");
		topic.setDiscussNum("2");
		Intent intent = new Intent().putExtra("type", "topic").putExtra("topicBean", topic);
		InfoCenterActivity page = Robolectric.buildActivity(InfoCenterActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.wv_html);
		// At first only the HTML template is loaded. setContentText follows only after
		// onPageFinished, which the test calls by hand on the WebViewClient.
		idle();
		assertEquals("http://content.example/chtml/HTContent.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://content.example/chtml/HTContent.html");
		idle();
		assertEquals("javascript:setContentText(\"It's 好\",\"王芳2024-01-01\",\"内容\",\"\",\"\")", shadowOf(web).getLastLoadedUrl());
		// The discussion count 2 becomes the button text 2评论.
		assertEquals("2评论", text(page, R.id.btn_pinglunliebiao));
	}

	@Test
	public void commentsAndArticleSayWhenTheServerCannotBeReached() throws Exception {
		server.stop();
		Intent intent = new Intent().putExtra("articleId", "501").putExtra("typeId", "1");
		InfoPinglunActivity comments = startUndrawn(InfoPinglunActivity.class, intent).get();
		waitForToast("获取数据异常，请稍后重试");
		type(comments, R.id.et_infoPinlun, "评论");
		comments.findViewById(R.id.btn_infoPinglun).performClick();
		waitForToast("网络异常，请稍后重试");
		waitLoaded();
		InfoCenterActivity article = Robolectric.buildActivity(InfoCenterActivity.class, intent).setup().get();
		waitForToast("获取数据异常，请稍后重试");
		waitLoaded();
		article.findViewById(R.id.btn_pinglun).performClick();
		type(article, R.id.et_infoCenterPinglun, "评论");
		article.findViewById(R.id.btn_dodiscuss).performClick();
		waitForToast("网络异常，请稍后重试");
		waitLoaded();
	}

	@Test
	public void newsSaysWhenTheServerCannotBeReachedAndAsksForAFailedPageAgain() throws Exception {
		addRows("1", "1", 12);
		InfoMainActivity main = startUndrawn(InfoMainActivity.class, new Intent()).get();
		ListView list = (ListView) main.findViewById(R.id.info_main_lv);
		waitForRows(list, 10);
		server.stop();
		main.findViewById(R.id.btn_moreData).performClick();
		waitForToast("获取数据异常，请稍后重试");
		waitLoaded();
		// The restarted server on the same host comes without the earlier additions, so the rows
		// are added again.
		server = StubServer.start(server.host);
		addRows("1", "1", 12);
		main.findViewById(R.id.btn_moreData).performClick();
		// The failed second page is requested again, so the list reaches 15, not 20.
		waitForRows(list, 15);
		// so does the video list
		addRows("2", "1", 12);
		InfoVideoActivity videos = startUndrawn(InfoVideoActivity.class, new Intent()).get();
		ListView videoList = (ListView) videos.findViewById(R.id.info_main_lv);
		waitForRows(videoList, 10);
		server.stop();
		ShadowToast.reset();
		videos.findViewById(R.id.btn_moreData).performClick();
		waitForToast("获取数据异常，请稍后重试");
		waitLoaded();
		server = StubServer.start(server.host);
		addRows("2", "1", 12);
		videos.findViewById(R.id.btn_moreData).performClick();
		// 10 plus the 4 left gives 14 once the failed page is requested again.
		waitForRows(videoList, 14);
		// without the categories no menu or list is built, but the dialog closes
		server.stop();
		// The toast is reset so the check sees only this screen's load error.
		ShadowToast.reset();
		startUndrawn(InfoMainActivity.class, new Intent());
		waitForToast("获取数据异常，请稍后重试");
		waitLoaded();
	}
}
