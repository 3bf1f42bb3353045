package electrum2.drums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;
import electrum2.drums.stubs.AudioOutput;
import electrum2.drumslite.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pad editing: drumsettings, opened by a long press on a sound slot, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PadEditingTest {
	@Test
	public void padSettingsRenamePlayPitchReverseKnobCopyPaste() throws IOException {
		electrum main = TestApp.start();
		wav("electrum/samples/loop_60_.wav", 22050, 16, 1, ramp(6000));
		drumsettings ds = openPad(main, R.id.soundslot3);
		soundObj pad = globalSounds.sound3;
		assertEquals("808 CH", text(ds, R.id.drumname));

		click(ds, R.id.drumplaybutton);
		AudioOutput out = lastTrack();
		assertArrayEquals(Arrays.copyOfRange(pad.sounddata, pad.startpos, pad.samplelen), out.written());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, out.track().getPlayState());
		click(ds, R.id.drumstopbutton);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, out.track().getPlayState());

		int n = pad.samplefulllen;
		click(ds, R.id.testbutton);
		assertEquals(11, pad.pitch);
		assertEquals((int) (n * (100f / soundObj.pitchvalues[11])), pad.samplefulllen);
		click(ds, R.id.test2button);
		click(ds, R.id.test2button);
		assertEquals(13, pad.pitch);
		int up = pad.samplefulllen;
		assertEquals((int) (n * (100f / soundObj.pitchvalues[13])), up);
		assertEquals(up, pad.samplelen);
		short[] forward = Arrays.copyOf(pad.sounddata, up);
		click(ds, R.id.reversebutton);
		assertTrue(pad.hasReverse);
		for (int i = 0; i < up; i++) assertEquals(forward[up - 1 - i], pad.sounddata[i]);
		click(ds, R.id.reversebutton);
		assertArrayEquals(forward, Arrays.copyOf(pad.sounddata, up));

		click(ds, R.id.retrigbutton);
		assertFalse(pad.retrigger);
		drag(ds.findViewById(R.id.volumeknob), 45);
		assertEquals(0.5, pad.samplevolume, 1e-9);
		assertEquals("Vol: 50.0%", text(ds, R.id.volumetext));

		// a sample named with its tempo fits 60 bpm to the 120 bpm song: half its length
		load(ds, "loop_60_.wav");
		assertEquals(6000, pad.samplefulllen);
		click(ds, R.id.bpmbutton);
		assertTrue(pad.dofitbpm);
		assertEquals(3000, pad.samplefulllen);
		click(ds, R.id.copybutton);
		click(ds, R.id.SampleRight);
		assertSame(globalSounds.sound4, globalSounds.selectedSound);
		assertEquals("808 OH", text(ds, R.id.drumname));
		click(ds, R.id.pastebutton);
		soundObj pasted = globalSounds.sound4;
		assertTrue(pasted.dofitbpm);
		assertEquals(3000, pasted.samplefulllen);
		assertArrayEquals(Arrays.copyOf(pad.sounddata, 3000), Arrays.copyOf(pasted.sounddata, 3000));
		assertTrue(((android.widget.CheckBox) ds.findViewById(R.id.bpmbutton)).isChecked());
		click(ds, R.id.SampleLeft);
		click(ds, R.id.SampleLeft);
		assertSame(globalSounds.sound2, globalSounds.selectedSound);
		click(ds, R.id.SampleRight);

		ds.findViewById(R.id.wavegraph).performClick();
		assertEquals(waveeditactivity.class.getName(), shadowOf(ds).getNextStartedActivity().getComponent().getClassName());

		((TextView) ds.findViewById(R.id.drumname)).setText("Hi-hat closed");
		click(ds, R.id.drumokbutton);
		back(main, ds);
		assertEquals("Hi-hat c", pad.drumname);
		assertEquals("Hi-hat c", text(main, R.id.soundslot3name));
	}

	// --- helpers: the screens as the app opens them, and the samples the tests make

	/** A long press on the slot, as a finger does; returns the drumsettings screen it opened. */
	static drumsettings openPad(electrum main, int slot) {
		View view = main.findViewById(slot);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		TestApp.idle(ViewConfiguration.getLongPressTimeout() + 100);
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		return next(main, drumsettings.class);
	}

	/** Builds the screen that the caller started last. */
	static <T extends Activity> T next(Activity caller, Class<T> cls) {
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, started).setup().get();
		TestApp.idle(10);
		return screen;
	}

	/** Hands the finished screen's result back to the screen that started it, as Android does. */
	static void back(Activity caller, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		TestApp.idle(10);
	}

	/** Load sample: opens the picker, taps the file in the current folder, OK. */
	static drumsample load(drumsettings ds, String name) {
		click(ds, R.id.loadsamplebutton);
		drumsample picker = next(ds, drumsample.class);
		tap(picker, R.id.samplelist, name);
		click(picker, R.id.sampleokbutton);
		back(ds, picker);
		return picker;
	}

	static void tap(Activity screen, int list, String item) {
		ListView view = screen.findViewById(list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (item.equals(view.getAdapter().getItem(i))) {
				shadowOf(view).performItemClick(i);
				TestApp.idle(10);
				return;
			}
		}
		throw new AssertionError(item + " not listed");
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		TestApp.idle(10);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A finger pressed on the view, moved down by dy pixels, lifted. */
	static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 20 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 20 + dy, 0));
	}

	static AudioOutput lastTrack() {
		return AudioOutput.tracks.get(AudioOutput.tracks.size() - 1);
	}

	static short[] ramp(int n) {
		short[] s = new short[n];
		for (int i = 0; i < n; i++) s[i] = (short) ((i * 37) % 20000 - 10000);
		return s;
	}

	/** Writes a PCM WAV under the storage root; stereo files carry the same sample on both sides. */
	static File wav(String path, int rate, int bits, int channels, short[] samples) throws IOException {
		File file = new File(globalSounds.externalstorage, path);
		file.getParentFile().mkdirs();
		int bytes = bits / 8, size = samples.length * channels * bytes;
		ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) channels).putInt(rate).putInt(rate * channels * bytes)
				.putShort((short) (channels * bytes)).putShort((short) bits).put("data".getBytes()).putInt(size);
		for (short s : samples) {
			for (int c = 0; c < channels; c++) {
				if (bits == 24) b.put((byte) 0);
				b.putShort(s);
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}
}
