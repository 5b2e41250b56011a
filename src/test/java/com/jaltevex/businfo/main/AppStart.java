/*
 * Robolectric test that starts SplashActivity and waits for it to finish. It then builds
 * MainActivity from the intent the splash started and waits until its grid holds items and the
 * framelayout view is visible. Each of the two screens is drawn into a 480 by 800 bitmap and
 * written as a PNG under target. waitFor is inherited from StubServerTestBase.
 */
package com.jaltevex.businfo.main;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

/**
 * The start: `mvn -B test -Dtest=AppStart` launches the launcher activity as a device would,
 * follows what it starts to the home screen, and writes target/screen-N-Name.png of each screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StubServerTestBase {

	/**
	 * Numbers the screenshots in the order they are taken, starting at 1.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		snapshot(splash);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		// The intent the splash started becomes MainActivity's launch intent, so its extras carry
		// over.
		Intent next = shadowOf(splash).getNextStartedActivity();
		final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((GridView) main.findViewById(R.id.gv_main)).getAdapter().getCount() > 0
						&& main.findViewById(R.id.framelayout).getVisibility() == View.VISIBLE;
			}
		});
		// A fixed one-second pause after the content checks pass and before the second screenshot.
		Thread.sleep(1000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		snapshot(main);
	}

	private void snapshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out by hand gives a fixed 480 by 800 frame, whatever the test
		// display is.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Example: the second capture, taken of MainActivity, is named
		// target/screen-2-MainActivity.png.
		String name = "target/screen-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png";
		FileOutputStream out = new FileOutputStream(name);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + name);
	}
}
