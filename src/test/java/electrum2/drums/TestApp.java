package electrum2.drums;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import electrum2.drums.stubs.AudioOutput;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as the launcher does, on mounted storage with the manifest's permissions granted. */
final class TestApp {
	private TestApp() {
	}

	static ActivityController<electrum> launch() {
		ActivityController<electrum> controller = launchGranting(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE).setup();
		idle(100);
		return controller;
	}

	/** Starts the app as launch() does, but with storage permission not yet granted. */
	static ActivityController<electrum> launchAsking() {
		return launchGranting(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE).setup();
	}

	private static ActivityController<electrum> launchGranting(String... permissions) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(permissions);
		AudioOutput.tracks.clear();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
		return Robolectric.buildActivity(electrum.class, launch);
	}

	static electrum start() {
		return launch().get();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The options menu item with this title, as the activity itself adds it. */
	static MenuItem menuItem(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) return item;
			SubMenu sub = item.getSubMenu();
			for (int j = 0; sub != null && j < sub.size(); j++) {
				if (title.equals(sub.getItem(j).getTitle().toString())) return sub.getItem(j);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Selects the menu item and returns the activity that it started, or null. */
	static Intent select(Activity activity, String title) {
		activity.onOptionsItemSelected(menuItem(activity, title));
		idle(10);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** One touch event at x,y in the view, of a gesture that went down at downTime (uptime ms). */
	static void touch(View view, int action, long downTime, long eventTime, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger down and up on the view. */
	static void tap(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now, 10, 10);
		touch(view, MotionEvent.ACTION_UP, now, now + 20, 10, 10);
	}

	/** Polls (in real time, as the sequencer runs) until the condition holds or 5 s pass. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) return false;
			Thread.sleep(10);
		}
		return true;
	}
}
