/*
 * Base class for the Robolectric screen tests. It starts a StubServer before each test and stops
 * it after. Its helpers run the main looper until worker-thread results arrive, log a member in
 * through shared preferences, touch and tap views, read list rows through the header and footer
 * wrapper, and seed extra business rows. Most waits go through waitFor, which idles the main
 * looper, polls a condition and gives up after ten seconds. loading() treats the latest
 * AlertDialog as the screen's loading dialog, so waitLoaded, load and waitForRows all depend on
 * that dialog being the most recent one shown.
 */
package com.jaltevex.businfo.main;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.stub.StubServer;

/**
 * Each test gets a fresh stub server on the port of R.string.hostUrl, as the app is configured.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTestBase {

	/**
	 * Set anew by startServer before every test; subclasses seed or inspect what the screens get
	 * through its data array and rows lookup.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.hostUrl));
	}

	@After
	public void stopServer() {
		// Runs even when the test has already stopped the server itself to make it unreachable.
		server.stop();
	}

	/** Runs the main looper until the condition holds (the worker threads post back to it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets posted results (toasts, adapter updates, dialog dismissals) run
			// before the condition reads the UI, and the condition is checked once more after the
			// deadline passes.
			shadowOf(Looper.getMainLooper()).idle();
			// An exception thrown by the condition ends the wait at once and reaches the test.
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The 20 ms pause gives the worker threads time between idles, so the loop makes about
			// 500 rounds before timing out.
			Thread.sleep(20);
		}
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		// Runs only the tasks already due on the main looper; work still running on worker threads
		// is not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A member logged in, as LoginActivity leaves "UserInfo". */
	protected static void login(String userId, String nickName, String userName) {
		// commit writes synchronously, so a screen started or tapped right after this sees the
		// member as logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("userId", userId).putString("nickName", nickName).putString("userName", userName).commit();
	}

	/** 李明 (userId 21, the member in data.json) logged in. */
	protected static void login() {
		login("21", "李明", "liming");
	}

	/**
	 * A screen started but never drawn (no visible()): the list screens add rows on worker threads
	 * and notify their adapters afterwards, and a layout pass between the two would throw.
	 */
	protected static <T extends Activity> ActivityController<T> startUndrawn(Class<T> screen, Intent intent) {
		// This is setup() without its final visible(), so the activity is never attached and laid
		// out.
		return Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume();
	}

	/** At the top of a DownRefreshListView, pulls it down far enough and lets go, as a finger would. */
	protected static void pullDown(ListView lv) {
		// MotionEvent.obtain takes downTime, eventTime, action, x and y: press at y 10, move to y
		// 600 ten ms later, and release there at 20 ms, a 590-pixel drag.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		// Lets whatever the release posted to the main looper run.
		idle();
	}

	/** Waits until the latest toast says text. */
	protected static void waitForToast(final String text) throws Exception {
		// Before any toast the shadow gives null, and text.equals(null) is false, so the wait goes
		// on.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the latest dialog's positive button (delivered through the main looper); returns the dialog. */
	protected static AlertDialog confirm() {
		// Gives null if no dialog has been shown, and the next line then throws
		// NullPointerException.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return dialog;
	}

	/** Waits until the screen's loading dialog (the latest one shown) has been dismissed. */
	protected static void waitLoaded() throws Exception {
		// No dialog, or one already dismissed, counts as loaded, so this returns at once if called
		// before the screen shows its loading dialog.
		waitFor(() -> !loading());
	}

	private static boolean loading() {
		// Any AlertDialog counts, so a confirmation dialog left showing keeps this true and makes
		// waits time out.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing();
	}

	/** Taps a view that reloads the list and waits for the rows. */
	protected static void load(View v) throws Exception {
		// The tap has to show the loading dialog before it returns, or waitLoaded may end before
		// the load does.
		v.performClick();
		waitLoaded();
	}

	/** Waits until the list holds n rows and no loading dialog shows. */
	protected static void waitForRows(final ListView lv, final int n) throws Exception {
		// Both conditions are tested in the same poll, so a row count reached while the dialog
		// still shows does not end the wait; n 0 waits for an emptied list.
		waitFor(() -> rows(lv).getCount() == n && !loading());
	}

	/** The rows of a list, without its pull-down header and 更多 footer. */
	protected static Adapter rows(ListView lv) {
		// ListView wraps its adapter in HeaderViewListAdapter only when headers or footers were
		// added, so a list without them throws ClassCastException here.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Row i of a list, as its adapter makes it (with the listeners the screen wires to it). */
	protected static View row(ListView lv, int i) {
		// With a null convertView every call builds a new view, and clicks on it work because the
		// adapter wires the screen's listeners in getView.
		return rows(lv).getView(i, null, lv);
	}

	/** The text of view id in row i of a list. */
	protected static String text(ListView lv, int i, int id) {
		// Each call builds its own row view, so nothing set on an earlier call's view is seen.
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/** The text of view id of a screen. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types text into view id of a screen. */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The class of the next screen a started. */
	protected static Class<?> next(Activity a) throws Exception {
		// getNextStartedActivity removes the intent it returns, so a second call sees the activity
		// started after it; if none was started this throws NullPointerException.
		return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The "更多" button the screen adds as the list's footer. */
	protected static Button footer(ListView lv) {
		// lv.getAdapter() is the wrapper, so its count includes header and footer: with one
		// header, 10 rows and the footer the count is 12, and position 11 is the button.
		return (Button) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** The titles of a list of offers or yellow pages entries. */
	protected static List<String> titles(ListView lv) {
		// Only for lists whose items are SearchResultBean; other items throw ClassCastException.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			out.add(((SearchResultBean) rows(lv).getItem(i)).getListTitle());
		}
		return out;
	}

	/** Adds count copies of a business row with new ids and older dates, so that lists have a second page. */
	protected static void addCopies(StubServer server, String articleId, int count) throws Exception {
		// The first row with that articleId is copied; get(0) throws IndexOutOfBoundsException
		// when there is none.
		JSONObject original = server.rows("business", "articleId", articleId).get(0);
		for (int i = 0; i < count; i++) {
			// Copying through the JSON text makes the copy independent, so the puts below leave
			// the original row unchanged.
			JSONObject copy = new JSONObject(original.toString());
			// For articleId "302" and count 8 this gives ids 93020 to 93027, titles ending 0 to 7
			// and dates 2024-03-01 to 2024-03-08.
			copy.put("articleId", "9" + articleId + i).put("listTitle", original.getString("listTitle") + i)
					.put("listDate", "2024-03-0" + (i + 1));
			// Appended to the live data array, so the server's next responses include the copies.
			server.data.getJSONArray("business").put(copy);
		}
	}

	/**
	 * Row 1's picture is cached; a row bound to row 0 is reused for row 1 before row 0's picture
	 * arrives, and keeps row 1's picture (as picture reads it from the row's view ivId).
	 */
	protected static void assertReusedRowKeepsItsNewPicture(final Adapter adapter, final int ivId,
			final Function<ImageView, Drawable> picture) throws Exception {
		// Row 1 is bound first so that its picture is the one that gets cached.
		final ImageView first = (ImageView) adapter.getView(1, null, null).findViewById(ivId);
		waitFor(() -> picture.apply(first) != null); // row 1's picture is now cached
		View row = adapter.getView(0, null, null); // row 0's picture starts loading
		adapter.getView(1, row, null); // the row is reused for row 1 before it arrives
		// A new view for row 0 shows when row 0's picture has arrived and the late delivery has
		// been issued.
		waitFor(() -> picture.apply((ImageView) adapter.getView(0, null, null).findViewById(ivId)) != null);
		// The sleep and idle let any delivery still aimed at the reused row be posted and run
		// before the check.
		Thread.sleep(200);
		idle();
		// assertSame expects the reused row to hold the same drawable instance row 1 got, not the
		// one loaded for row 0.
		assertSame(picture.apply(first), picture.apply((ImageView) row.findViewById(ivId)));
	}
}
