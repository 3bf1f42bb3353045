/*
 * Builds the electrum activity from the manifest's launcher intent on a mounted,
 * permission-granted Robolectric device, and gives the tests their shared helpers. Touch helpers
 * turn lists of points into timed MotionEvents; screen helpers build each started activity from
 * the caller's recorded intent and hand its result back. Playback helpers poll in real time over
 * the tracks that AudioOutput records, and file helpers write test WAVs under
 * globalSounds.externalstorage. Everything runs on Robolectric's paused main looper, so most steps
 * end with idle() to run the queued work.
 */
package electrum2.drums;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import electrum2.drums.stubs.AudioOutput;
import electrum2.drumslite.R;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as the launcher does, on mounted storage with the manifest's permissions granted;
 * and the touches, screens, waits, sounds and files that the tests share.
 */
final class TestApp {
	private TestApp() {
	}

	/**
	 * setup() drives create, start and resume; the 100 ms idle then runs the work that startup
	 * posts.
	 */
	static ActivityController<electrum> launch() {
		ActivityController<electrum> controller = launchGranting(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE).setup();
		idle(100);
		return controller;
	}

	/** Starts the app as launch() does, but with storage permission not yet granted. */
	static ActivityController<electrum> launchAsking() {
		// Leaves WRITE_EXTERNAL_STORAGE out and skips the idle, so a test can see the permission
		// request before anything else runs.
		return launchGranting(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE).setup();
	}

	private static ActivityController<electrum> launchGranting(String... permissions) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(permissions);
		// Cleared per launch, so every index into AudioOutput.tracks counts only the tracks of
		// this launch.
		AudioOutput.tracks.clear();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolves the activity that the manifest names for MAIN/LAUNCHER in this package; get(0)
		// throws if it names none.
		launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
		return Robolectric.buildActivity(electrum.class, launch);
	}

	static electrum start() {
		return launch().get();
	}

	static void idle(long millis) {
		// Moves the main looper's clock forward and runs what becomes due; no real time passes, so
		// other threads gain nothing from it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The options menu item with this title, as the activity itself adds it. */
	static MenuItem menuItem(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		// The activity fills the menu itself, so titles are matched against what the app really
		// adds.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) return item;
			// Only one level of submenus is searched.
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
		// Null when the item started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	// --- touches: a gesture goes down at the clock's time, its events 50 ms apart

	/** One touch event at x,y in the view, of a gesture that went down at downTime (uptime ms). */
	private static void touch(View view, int action, long downTime, long eventTime, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled once dispatched, since obtain() may hand out a pooled event.
		event.recycle();
	}

	/** A finger that goes down at `down` on the first point (x, y), moves through the next ones and lifts on the last. */
	private static void gesture(View view, long down, float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// Points come in x,y pairs, so i steps by 2 and the last pair starts at xy.length - 2;
			// because i == 0 is tested first, a single pair is only an ACTION_DOWN and is never
			// lifted.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times are down + 25 * i, so pairs are 50 ms apart: three points give DOWN at
			// down, MOVE at +50 and UP at +100.
			touch(view, action, down, down + 25 * i, xy[i], xy[i + 1]);
		}
	}

	/** A finger down on the first point (x, y), moved through the next ones, lifted on the last. */
	static void swipe(View view, float... xy) {
		// Uses the looper's uptime, so a gesture lines up with the clock that idle() advances.
		gesture(view, SystemClock.uptimeMillis(), xy);
	}

	/** A finger down and up on the middle of the view. */
	static void tap(View view) {
		// The view must be laid out; a view of size 0 is touched at 0,0.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		swipe(view, x, y, x, y);
	}

	static void tap(Activity screen, int id) {
		tap(screen.findViewById(id));
	}

	/** Two taps on the middle of the view, the second going down 50 ms after the first lifts. */
	static void doubleTap(View view) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		gesture(view, t, x, y, x, y);
		// Both taps are dispatched at once without advancing the clock, so only their event times
		// tell them apart.
		gesture(view, t + 100, x, y, x, y);
	}

	/** A finger held on the middle of the view while the main looper runs for `millis`, then lifted. */
	static void hold(View view, long millis) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, t, t, x, y);
		idle(millis);
		// The UP reads uptime again, after idle has advanced it by millis.
		touch(view, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), x, y);
	}

	static void longPress(View view) {
		// 100 ms past the timeout, so the long-press callback comes due while the finger is still
		// down.
		hold(view, ViewConfiguration.getLongPressTimeout() + 100);
	}

	/** Drags the fader's knob, where it was last drawn, to the given volume. */
	static void slide(fadercontrol fader, float volume) {
		// Grabs the knob at its centre, newypos being where it was last drawn, so the fader must
		// have been drawn first.
		float x = fader.getWidth() / 2f, from = fader.newypos + globalSounds.mixerknobsizey / 2;
		// Moving down lowers the volume, at 2.5 volume units per fader height: with a height of
		// 400, going from 1.0 to 0.5 moves 0.5 × 160 = 80 px down.
		float to = from + (fader.GetVolume() - volume) * fader.getHeight() / 2.5f;
		// The target point is repeated so that a MOVE reaches it before the UP.
		swipe(fader, x, from, x, to, x, to);
	}

	static void click(Activity screen, int id) {
		// performClick skips touch dispatch and runs the click listener directly.
		screen.findViewById(id).performClick();
		idle(10);
	}

	// --- screens

	/** The screen that the caller started last, built from its intent as Android does. */
	static <T extends Activity> T opened(Activity caller, Class<T> screen) {
		return open(shadowOf(caller).getNextStartedActivity(), screen);
	}

	static <T extends Activity> T open(Intent started, Class<T> screen) {
		assertNotNull(started);
		assertSame(screen, classOf(started));
		// Built from the caller's intent, so the new screen sees the same extras that Android
		// would deliver.
		T built = Robolectric.buildActivity(screen, started).setup().get();
		idle(10);
		return built;
	}

	/** The activity class that the intent starts, or null for no intent. */
	static Class<?> classOf(Intent intent) {
		try {
			// An intent with no component throws a NullPointerException here.
			return intent == null ? null : Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The Back key on the screen; its result goes back to the caller. */
	static void back(Activity caller, Activity screen) {
		screen.onBackPressed();
		result(caller, screen);
	}

	/** Clicks the screen's button that closes it (OK, Save, Cancel); its result goes back to the caller. */
	static void close(Activity caller, Activity screen, int button) {
		click(screen, button);
		result(caller, screen);
	}

	/** Hands the finished screen's result back to the screen that started it, as Android does. */
	private static void result(Activity caller, Activity screen) {
		// A screen that did not finish means its button or Back did nothing, and the test fails
		// here.
		assertTrue(screen.isFinishing());
		// Robolectric matches the intent to the caller's start request and calls onActivityResult
		// with that request code.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle(10);
	}

	/** Draws the view (a window: its decor view) once, as the display does, so that views lay out what they draw. */
	static Bitmap draw(View view) {
		// Bitmap.createBitmap throws for a width or height of 0, so the view must already be laid
		// out.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The drawable resource that an image view shows. */
	static int shown(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static List<String> listed(Activity screen, int list) {
		ListView view = screen.findViewById(list);
		List<String> items = new ArrayList<>();
		// Items are cast to String, so the list's adapter must hold strings.
		for (int i = 0; i < view.getAdapter().getCount(); i++) items.add((String) view.getAdapter().getItem(i));
		return items;
	}

	/** Taps the item in the list. */
	static void pick(Activity screen, int list, String item) {
		int at = listed(screen, list).indexOf(item);
		// An unknown item fails with its name rather than clicking position -1.
		assertTrue(item + " not listed", at >= 0);
		shadowOf((ListView) screen.findViewById(list)).performItemClick(at);
		idle(10);
	}

	/** A long press on the slot, as a finger does; returns the drumsettings screen it opened. */
	static drumsettings openPad(electrum main, int slot) {
		longPress(main.findViewById(slot));
		return opened(main, drumsettings.class);
	}

	/** Load sample: opens the picker, taps the file in the current folder, OK. */
	static void load(drumsettings ds, String name) {
		click(ds, R.id.loadsamplebutton);
		// The load button must have started a drumsample picker from ds.
		drumsample picker = opened(ds, drumsample.class);
		pick(picker, R.id.samplelist, name);
		close(ds, picker, R.id.sampleokbutton);
	}

	// --- playing

	/** Polls (in real time, as the sequencer runs) until the condition holds or 5 s pass. */
	static boolean waitFor(BooleanSupplier condition) {
		// Wall-clock time, because the sequencer and recorder run on their own threads; the main
		// looper is not run while polling, so something else must make the condition true.
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) return false;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return true;
	}

	static boolean playing(electrum main) {
		// Null until the activity has built its AudioTrack.
		return main.audioTrack != null && main.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	/** The main screen's play button; returns once the sequencer runs. Stop it with the stop button. */
	static void startSong(electrum main) {
		tap(main, R.id.playbutton);
		// Needs both the global flag and a playing track, so it returns only once sound can flow.
		assertTrue("the song did not start", waitFor(() -> globalSounds.IsPlaying && playing(main)));
	}

	/** Plays the pattern from the main screen's play button until `frames` are out, then stops it; returns them (left channel). */
	static short[] play(electrum main, int frames) {
		// Counting tracks first lets streamed() skip sounds already written, so it picks up the
		// song's stream.
		int before = AudioOutput.tracks.size(); // pads played before the song
		try {
			startSong(main);
			return streamed(before, frames);
		} finally {
			// Stops even when no stream came, so a failing test leaves no sequencer running.
			tap(main, R.id.stopbutton);
		}
	}

	/** The first frames (left channel) of the first stereo stream started after `after` tracks that has them. */
	static short[] streamed(int after, int frames) {
		// A one-element array, so the lambda can hand the matching data out.
		short[][] found = new short[1][];
		assertTrue("no stream played", waitFor(() -> {
			for (AudioOutput t : AudioOutput.tracks.subList(after, AudioOutput.tracks.size())) {
				found[0] = t.written();
				// A track counts only if it is stereo and already holds 2 × frames shorts,
				// interleaved left and right.
				if (t.track().getChannelCount() == 2 && found[0].length >= 2 * frames) return true;
			}
			return false;
		}));
		short[] left = new short[frames];
		// Interleaving puts the left sample at even indices: frame f is found[0][2f].
		for (int f = 0; f < frames; f++) left[f] = found[0][2 * f];
		return left;
	}

	static AudioOutput lastTrack() {
		// Throws when no track has been written yet.
		return AudioOutput.tracks.get(AudioOutput.tracks.size() - 1);
	}

	/** The sound that a sound slot holds, from its start marker to its end, as a pad plays it. */
	static short[] sound(soundObj slot) {
		// samplelen serves as the end index, not a length: startpos 100 and samplelen 2000 give
		// 1900 samples.
		return Arrays.copyOfRange(slot.sounddata, slot.startpos, slot.samplelen);
	}

	// --- samples and files the tests make

	static short voice(int i) {
		// A sawtooth in -10000..9999 stepping by 37: voice(0) = -10000 and voice(1) = -9963, so
		// shifted or dropped samples show.
		return (short) ((i * 37) % 20000 - 10000);
	}

	/** n samples of voice(i). */
	static short[] ramp(int n) {
		short[] s = new short[n];
		for (int i = 0; i < n; i++) s[i] = voice(i);
		return s;
	}

	/** n samples from `from`, each `step` more. */
	static short[] ramp(int n, int from, int step) {
		short[] s = new short[n];
		// The cast keeps the low 16 bits, so a run past 32767 wraps: ramp(3, 32766, 1) gives
		// 32766, 32767, -32768.
		for (int i = 0; i < n; i++) s[i] = (short) (from + i * step);
		return s;
	}

	/** Each sample twice: the same sound at 44.1 kHz, or on both sides of a stereo file. */
	static short[] twice(short[] s) {
		short[] d = new short[s.length * 2];
		// Index i / 2 repeats each sample: {a, b} becomes {a, a, b, b}.
		for (int i = 0; i < d.length; i++) d[i] = s[i / 2];
		return d;
	}

	static File wav(String path, int rate, int bits, int channels, short[] v) throws IOException {
		// The usual RIFF tag; the overload below writes whatever tag it is given.
		return wav(path, "RIFF", rate, bits, channels, v);
	}

	/** Writes a PCM WAV under the storage root: the values (16-bit scale, interleaved); 24-bit ones get a low byte of 0x55. */
	static File wav(String path, String riff, int rate, int bits, int channels, short[] v) throws IOException {
		File file = new File(globalSounds.externalstorage, path);
		// mkdirs lets a path name new folders; the root is read from globalSounds at the time of
		// the call.
		file.getParentFile().mkdirs();
		// size is the data chunk's byte count: 100 interleaved 16-bit values give 200.
		int bytes = bits / 8, size = v.length * bytes;
		// 44 bytes is the canonical header: RIFF chunk, 16-byte fmt chunk and data chunk header,
		// all little-endian.
		ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is 36 + size, the rest of the file after that field; format 1 is PCM; byte
		// rate is rate × channels × bytes and block align is channels × bytes, so 22050 Hz mono
		// 16-bit gives 44100 and 2.
		b.put(riff.getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) channels).putInt(rate).putInt(rate * channels * bytes)
				.putShort((short) (channels * bytes)).putShort((short) bits).put("data".getBytes()).putInt(size);
		for (short s : v) {
			if (bits == 8) {
				// 8-bit WAV samples are unsigned, so the high byte is offset by 128: -32768 gives
				// 0, 0 gives 128 and 32767 gives 255.
				b.put((byte) ((s >> 8) + 128));
				continue;
			}
			// For 24 bits the fixed low byte goes first, then the 16-bit value as the upper two
			// bytes, little-endian.
			if (bits == 24) b.put((byte) 0x55);
			b.putShort(s);
		}
		Files.write(file.toPath(), b.array());
		return file;
	}
}
