/*
 * Robolectric tests of the launch screen and the home screen, run against the stub server that
 * StubServerTestBase provides. SplashActivity either goes straight to MainActivity or, when the
 * stub's version record is raised, shows an update dialog and afterwards still lands on
 * MainActivity. The home-screen tests cover the entrance grid, the ad carousel, the fallback grid
 * without a network, and the confirmation shown on back. Each test edits server.data before
 * building its activity, because the activity sends its request during setup(). Results are read
 * from shadow records: the next started intent, the latest dialog and the latest toast.
 */
package com.jaltevex.businfo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltevex.businfo.adapter.MainAdapterDefault;
import org.taptwo.android.widget.ViewFlow;

public class LaunchAndHomeTest extends StubServerTestBase {

	@Test
	public void launchGoesHomeWhenTheServerHasNoNewerVersion() throws Exception {
		// setup() drives the activity through create, start and resume, which starts the launch
		// work. The next intent is read only after isFinishing turns true, because the splash has
		// chosen where to go only at that point.
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		// getNextStartedActivity removes the intent it returns, so a later call gives the
		// following start or null.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newerVersionShowsItsNotesAndAFailedSignatureCheckGoesHome() throws Exception {
		// Raising versionCode in the stub data before setup() makes the reply count as newer; the
		// wait below for a dialog depends on it.
		server.data.getJSONObject("version").put("versionCode", 2);
		// Storage is mounted here and unmounted in the last test, and both paths end with the same
		// error toast and a start of MainActivity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("修正若干问题\r\n提升浏览速度", shadowOf(dialog).getMessage().toString());
		// Accepting the update starts the download path; the splash then finishes and leaves the
		// error toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		assertEquals("下载异常", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsTitleCarouselAndEntrancesThatOpenTheirSections() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.gv_main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for both the nine grid entries and the visible carousel frame means both
				// asynchronous loads have finished before anything is asserted.
				return grid.getAdapter().getCount() == 9
						&& main.findViewById(R.id.framelayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(main.getString(R.string.app_title), ((TextView) main.findViewById(R.id.tv_shangxun)).getText());
		// sections and actions are parallel arrays indexed by grid position: 0 to 3 open
		// InfoTabActivity, 4 to 7 open BusTabActivity and 8 opens MoreActivity, and the "action"
		// extra carries the entry's label.
		String[] sections = { "InfoTabActivity", "InfoTabActivity", "InfoTabActivity", "InfoTabActivity",
				"BusTabActivity", "BusTabActivity", "BusTabActivity", "BusTabActivity", "MoreActivity" };
		String[] actions = { "资讯", "视频", "话题", "图片", "供应", "求购", "黄页", "展会", "更多" };
		for (int i = 0; i < 9; i++) {
			grid.performItemClick(null, i, i);
			Intent intent = shadowOf(main).getNextStartedActivity();
			// For a class in the app's package, getShortClassName gives ".InfoTabActivity";
			// substring(1) drops the dot.
			assertEquals(sections[i], intent.getComponent().getShortClassName().substring(1));
			assertEquals(actions[i], intent.getStringExtra("action"));
		}
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_unlogin).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The flag 1 sent from home is the same value that MemberTest passes to LoginActivity when
		// it expects to land in VipCenterActivity.
		assertEquals(1, login.getIntExtra("flag", 0));
	}

	@Test
	public void adPictureWithALinkOpensTheLink() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FrameLayout ads = (FrameLayout) main.findViewById(R.id.framelayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ads.getVisibility() == View.VISIBLE;
			}
		});
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
		// position 3000 is the first of the three pictures, which has a link
		flow.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CarouselItemActivity.class.getName(), intent.getComponent().getClassName());
		// The intent captured from home is replayed into CarouselItemActivity, which at once
		// starts ACTION_VIEW on the ad's link built from server.host.
		CarouselItemActivity item = Robolectric.buildActivity(CarouselItemActivity.class, intent).setup().get();
		Intent view = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.host + "/ad/1", view.getDataString());
		// the next picture has no link: its reused view opens nothing
		flow.setSelection(flow.getSelectedItemPosition() + 1);
		flow.getChildAt(0).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheBuiltInGridShows() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the grid is asserted directly after setup() with no wait, because
		// the default adapter is already in place.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gv_main);
		assertTrue(grid.getAdapter() instanceof MainAdapterDefault);
		assertEquals(9, grid.getAdapter().getCount());
		// each label stands below its icon
		View item = grid.getAdapter().getView(0, null, grid);
		// The width is fixed at 160 and the height left open; layout then uses the measured
		// height, so getTop and getBottom hold real positions.
		item.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		item.layout(0, 0, 160, item.getMeasuredHeight());
		assertTrue(item.findViewById(R.id.tv_homeGvItem).getTop() >= item.findViewById(R.id.iv_homeGvItem).getBottom());
		// Position 4, the first BusTabActivity entry, shows the dialog offline instead of starting
		// an activity.
		grid.performItemClick(null, 4, 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("当前设备未联网，是否进行设置？", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backOnHomeAsksBeforeExitingAndCancelStays() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((GridView) main.findViewById(R.id.gv_main)).getAdapter().getCount() == 9;
			}
		});
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the dismissal that the button click posted, so isShowing is
		// false when it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void updateWithoutStorageOrAMalformedReplyGoesHome() throws Exception {
		server.data.getJSONObject("version").put("versionCode", 2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// These lambdas do the same as the anonymous Callables in the earlier tests.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// confirm() is the base class's dialog helper; here it answers the update dialog.
		confirm();
		waitFor(() -> splash.isFinishing());
		assertEquals("下载异常", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		server.data.getJSONObject("version").remove("link"); // the reply then has no link
		// A second splash in the same test sees the reply without a link. It reaches MainActivity
		// without a dialog, so only isFinishing is awaited.
		final SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
