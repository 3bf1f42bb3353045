package electrum2.drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import electrum2.drums.stubs.AudioOutput;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/** Touches, screens and waits shared by the tests of the screens opened from the main screen. */
final class Screens {
	private static long time = SystemClock.uptimeMillis();
	private static long down;

	private Screens() {
	}

	/** One touch event on the view, 50 ms after the one before. */
	static void touch(View v, int action, float x, float y) {
		time += 50;
		if (action == MotionEvent.ACTION_DOWN) down = time;
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** Drags the fader's knob, where it was last drawn, to the given volume. */
	static void slide(fadercontrol fader, float volume) {
		float x = fader.getWidth() / 2f, from = fader.newypos + globalSounds.mixerknobsizey / 2;
		float to = from + (fader.GetVolume() - volume) * fader.getHeight() / 2.5f;
		touch(fader, MotionEvent.ACTION_DOWN, x, from);
		touch(fader, MotionEvent.ACTION_MOVE, x, to);
		touch(fader, MotionEvent.ACTION_UP, x, to);
	}

	/** The screen that the caller started last, built from its intent as Android does. */
	static <T extends Activity> T opened(Activity caller, Class<T> screen) {
		return open(shadowOf(caller).getNextStartedActivity(), screen);
	}

	static <T extends Activity> T open(Intent started, Class<T> screen) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Draws the window once, as the display does, so that views lay out what they draw. */
	static void draw(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 3000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** The sound that a sound slot holds, from its start marker to its end, as a pad plays it. */
	static short[] sound(soundObj slot) {
		return Arrays.copyOfRange(slot.sounddata, slot.startpos, slot.samplelen);
	}

	/** Plays the pattern from the main screen's play button until `frames` are out, then stops it. */
	static short[] play(electrum main, int frames) {
		int before = AudioOutput.tracks.size();
		tap(main.findViewById(electrum2.drumslite.R.id.playbutton));
		short[] played = streamed(before, frames);
		tap(main.findViewById(electrum2.drumslite.R.id.stopbutton));
		return played;
	}

	/** The first frames (left channel) of the first stereo stream started after `after` tracks. */
	static short[] streamed(int after, int frames) {
		short[] left = new short[frames];
		waitFor(() -> {
			for (int i = after; i < AudioOutput.tracks.size(); i++) {
				AudioOutput t = AudioOutput.tracks.get(i);
				if (t.track().getChannelCount() == 2 && t.written().length >= frames * 2) return true;
			}
			return false;
		});
		for (int i = after; ; i++) {
			AudioOutput t = AudioOutput.tracks.get(i);
			if (t.track().getChannelCount() != 2) continue;
			short[] all = t.written();
			for (int f = 0; f < frames; f++) left[f] = all[2 * f];
			return left;
		}
	}
}
