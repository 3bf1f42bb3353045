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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import electrum2.drums.stubs.AudioOutput;
import electrum2.drumslite.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
		assertTrue(((CheckBox) ds.findViewById(R.id.bpmbutton)).isChecked());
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

	@Test
	public void loadSampleBrowsesPreviewsLoadsAndBackRestores() throws IOException {
		electrum main = TestApp.start();
		short[] snare = ramp(3000), hats = ramp(2000);
		String kit = wav("electrum/samples/kit/snare.wav", 22050, 16, 1, snare).getPath();
		String hats24 = wav("electrum/samples/hats24.wav", 44100, 24, 2, twice(hats)).getPath();
		wav("electrum/exported/mix.wav", 22050, 16, 1, ramp(100));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		drumsettings ds = openPad(main, R.id.soundslot5);
		soundObj pad = globalSounds.sound5;
		click(ds, R.id.loadsamplebutton);
		drumsample picker = next(ds, drumsample.class);
		assertEquals("[/kit, /recordings, hats24.wav]", items(picker));
		picker.samplespinner.setSelection(1);
		TestApp.idle(10);
		assertEquals("[/bouncedpads, /midi, mix.wav]", items(picker));
		picker.samplespinner.setSelection(0);
		TestApp.idle(10);
		tap(picker, R.id.samplelist, "/kit");
		assertEquals("[snare.wav]", items(picker));
		click(picker, R.id.browseupbutton);
		assertEquals("[/kit, /recordings, hats24.wav]", items(picker));

		tap(picker, R.id.samplelist, "hats24.wav");
		assertArrayEquals(hats, lastTrack().written());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, lastTrack().track().getPlayState());
		tap(picker, R.id.samplelist, "/kit");
		tap(picker, R.id.samplelist, "snare.wav");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(picker.sampleMedia).getState());
		assertEquals(DataSource.toDataSource(kit), shadowOf(picker.sampleMedia).getDataSource());
		click(picker, R.id.sampleokbutton);
		back(ds, picker);
		assertEquals(kit, pad.samplefilename);
		assertEquals(kit, text(ds, R.id.drumsamplefile));
		assertEquals(3000, pad.samplefulllen);
		assertArrayEquals(Arrays.copyOf(snare, 2999), Arrays.copyOf(pad.sounddata, 2999));

		click(ds, R.id.loadsamplebutton);
		picker = next(ds, drumsample.class);
		click(picker, R.id.browseupbutton);
		tap(picker, R.id.samplelist, "hats24.wav");
		click(picker, R.id.sampleokbutton);
		back(ds, picker);
		assertEquals(hats24, pad.samplefilename);
		assertEquals(2000, pad.samplefulllen);
		assertArrayEquals(hats, Arrays.copyOf(pad.sounddata, 2000));

		// while the song plays a tapped sample goes into the pad; Back puts the old one back
		try {
			startSong(main);
			click(ds, R.id.loadsamplebutton);
			picker = next(ds, drumsample.class);
			tap(picker, R.id.samplelist, "/kit");
			tap(picker, R.id.samplelist, "snare.wav");
			assertEquals(3000, pad.samplefulllen);
			picker.onBackPressed();
			back(ds, picker);
		} finally {
			touch(main, R.id.stopbutton);
		}
		assertEquals(hats24, pad.samplefilename);
		assertEquals(2000, pad.samplefulllen);
		assertArrayEquals(hats, Arrays.copyOf(pad.sounddata, 2000));
	}

	@Test
	public void recordFromTheMicrophoneSavesAndThePadLoadsIt() throws Exception {
		electrum main = TestApp.start();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int at;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, at++) data[offset + i] = voice(at / 2);
				return size;
			}
		});
		drumsettings ds = openPad(main, R.id.soundslot2);
		soundObj pad = globalSounds.sound2;
		short[] kit = pad.sounddata.clone();
		click(ds, R.id.drumrecordbutton);
		recordactivity rec = next(ds, recordactivity.class);
		click(rec, R.id.recordcancelbutton);
		back(ds, rec);
		assertArrayEquals(kit, pad.sounddata);
		assertEquals("Default", pad.samplefilename);

		click(ds, R.id.drumrecordbutton);
		rec = next(ds, recordactivity.class);
		assertEquals("10", text(rec, R.id.countdown));
		click(rec, R.id.recordstartbutton);
		long deadline = System.currentTimeMillis() + 3000;
		while (rec.isRecording || text(rec, R.id.countdown).equals("10")) {
			assertTrue(System.currentTimeMillis() < deadline);
			TestApp.idle(50);
		}
		rec.countdownval = 0; // let the countdown thread end
		assertEquals("9", text(rec, R.id.countdown));
		assertEquals("Recording completed. Read 451984 bytes of data", text(rec, R.id.recordingtext));
		click(rec, R.id.recordplaybackbutton);
		assertEquals(44100, lastTrack().track().getSampleRate());
		assertArrayEquals(rec.soundbuffer, lastTrack().written());
		click(rec, R.id.recordsavebutton);
		back(ds, rec);
		File take = new File(globalSounds.externalstorage, "electrum/temprecord/808 Rim.wav");
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(take.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(44 + 882000, file.capacity());
		assertEquals(44100, file.getInt(24));
		assertEquals(voice(1000), file.getShort(44 + 2 * 2001));
		assertEquals(take.getPath(), pad.samplefilename);
		assertEquals(220500, pad.samplefulllen);
		for (int i = 0; i < 220499; i++) assertEquals(voice(i), pad.sounddata[i]);
	}

	@Test
	public void waveEditorZoomsSetsMarkersAndPreviewKeepsThem() throws IOException {
		electrum main = TestApp.start();
		wav("electrum/samples/tom.wav", 22050, 16, 1, ramp(8000));
		drumsettings ds = openPad(main, R.id.soundslot6);
		load(ds, "tom.wav");
		soundObj pad = globalSounds.sound6;
		ds.findViewById(R.id.wavegraph).performClick();
		waveeditactivity editor = next(ds, waveeditactivity.class);
		waveedit wave = editor.findViewById(R.id.waveeditorview);
		assertSame(pad.sounddata, wave.data);
		assertEquals(8000, wave.EndPoint);
		float w = wave.getWidth();
		assertTrue(w > 100);

		click(editor, R.id.zoomin);
		click(editor, R.id.startpoint);
		slide(wave, 100);
		int start = (int) (100 * (8000 / (2 * w)));
		assertEquals(start, wave.StartPoint);
		click(editor, R.id.zoomout);
		click(editor, R.id.endpoint);
		slide(wave, 90);
		int end = (int) (90 * (8000 / w));
		assertEquals(end, wave.EndPoint);
		assertEquals(0, pad.startpos);

		click(editor, R.id.preview);
		assertArrayEquals(Arrays.copyOfRange(pad.sounddata, start, end), lastTrack().written());
		assertEquals(start, pad.startpos);
		assertEquals(end, pad.samplelen);
	}

	@Test
	public void delayAndDistortionScreensTurnOnAndOffAndSlidersSetThem() throws IOException {
		short[] dry = ramp(4000);
		drumsettings ds = fxPad(dry);
		soundObj pad = globalSounds.sound7;
		int n = 4000;

		click(ds, R.id.fxsettingbutton);
		delaysettings delay = next(ds, delaysettings.class);
		click(delay, R.id.delaycheckbox);
		assertTrue(pad.hasDelay);
		assertEquals(n + 6 * 661, pad.samplefulllen); // 30 ms, feedback 0.5: six echoes above -40 dB
		assertEquals(dry[700] + dry[39] / 2, pad.sounddata[700], 1);
		int ms = seek(delay.delayseek, 0.25f);
		assertEquals(ms, pad.fxdelaytime);
		seek(delay.bar1, 1f);
		assertEquals(0.95f, pad.fxdelayfeedback, 0);
		assertEquals(n + 16 * (ms * 22050 / 1000), pad.samplefulllen);
		assertEquals(n + 16 * (ms * 22050 / 1000), pad.samplelen);
		click(delay, R.id.delaywrapcheck);
		assertEquals(n, pad.samplefulllen);
		delay.onBackPressed();
		back(ds, delay);
		assertEquals(Color.RED, ((TextView) ds.findViewById(R.id.fxsettingbutton)).getCurrentTextColor());
		click(ds, R.id.drumplaybutton);
		assertArrayEquals(Arrays.copyOf(pad.sounddata, n), lastTrack().written());
		click(ds, R.id.drumstopbutton);
		click(ds, R.id.fxsettingbutton);
		delay = next(ds, delaysettings.class);
		click(delay, R.id.delaycheckbox);
		assertFalse(pad.hasDelay);
		assertArrayEquals(Arrays.copyOf(dry, n - 1), Arrays.copyOf(pad.sounddata, n - 1));
		delay.onBackPressed();
		back(ds, delay);

		click(ds, R.id.fxdistbutton);
		distortionsettings dist = next(ds, distortionsettings.class);
		click(dist, R.id.distortioncheckbox);
		assertTrue(pad.hasDistortion);
		int threshold = seek(dist.bar1, 0.5f);
		int gain = seek(dist.distortiongain, 0.2f);
		assertEquals(threshold, pad.fxdistortionthreshold, 0);
		assertEquals(gain, pad.fxdistortiongain, 0);
		assertEquals(dry[300] * gain, pad.sounddata[300]);
		click(dist, R.id.distortioncheckbox);
		assertFalse(pad.hasDistortion);
		assertEquals(dry[300], pad.sounddata[300]);
		dist.onBackPressed();
		back(ds, dist);
		assertEquals(Color.argb(255, 40, 40, 40), ((TextView) ds.findViewById(R.id.fxdistbutton)).getCurrentTextColor());
	}

	@Test
	public void reverbAndStereoSpreadScreens() throws IOException {
		short[] dry = ramp(4000);
		drumsettings ds = fxPad(dry);
		soundObj pad = globalSounds.sound7;
		int n = 4000;
		click(ds, R.id.reverbbutton);
		reverbsettings reverb = next(ds, reverbsettings.class);
		click(reverb, R.id.reverbcheckbox);
		assertTrue(pad.hasReverb);
		assertEquals(n + 22050, pad.samplefulllen); // a one-second tail in an empty room
		int room = seek(reverb.roomsizeseek, 1f);
		assertEquals(100, room);
		assertEquals(n + 4 * 22050, pad.samplefulllen);
		assertEquals(seek(reverb.drywetmixseek, 0.5f) / 100f, pad.fxreverbdrywetmix, 0);
		assertEquals(seek(reverb.dampseek, 0.5f) / 100f, pad.fxreverbdamp, 0);
		click(reverb, R.id.reverbcheckbox);
		assertFalse(pad.hasReverb);
		assertEquals(n, pad.samplefulllen);

		click(ds, R.id.stereospreadbutton);
		stereospreadsettings spread = next(ds, stereospreadsettings.class);
		click(spread, R.id.stereospreadcheckbox);
		assertTrue(pad.hasStereoSpread);
		int lag = seek(spread.stereospread, 0.5f);
		assertEquals(lag, pad.stereodelaylength);
		click(spread, R.id.stereospreadcheckbox);
		assertFalse(pad.hasStereoSpread);
		spread.onBackPressed();
		back(ds, spread);
		assertArrayEquals(Arrays.copyOf(dry, n - 1), Arrays.copyOf(pad.sounddata, n - 1));
	}

	@Test
	public void muteGroupChosenForTwoPadsMakesOneCutTheOtherOff() throws IOException {
		electrum main = TestApp.start();
		wav("electrum/samples/open.wav", 22050, 16, 1, level(8000, 8000));
		wav("electrum/samples/closed.wav", 22050, 16, 1, level(1000, 4000));
		int[] slots = {R.id.soundslot1, R.id.soundslot2};
		String[] samples = {"open.wav", "closed.wav"};
		for (int i = 0; i < 2; i++) {
			drumsettings ds = openPad(main, slots[i]);
			load(ds, samples[i]);
			click(ds, R.id.mutegroupbutton);
			setMuteGroup groups = next(ds, setMuteGroup.class);
			tap(groups, R.id.selectmutegrouplist, "5");
			click(groups, R.id.mutegroupokbutton);
			back(ds, groups);
			assertEquals("5", text(ds, R.id.mutegrouptext));
			click(ds, R.id.drumokbutton);
			back(main, ds);
		}
		assertEquals(5, globalSounds.sound1.mutegroup);
		assertEquals(5, globalSounds.sound2.mutegroup);

		// pad 1 on the first step, pad 2 on the second: pad 2 cuts pad 1's long sound off
		touch(main, R.id.soundslot1);
		touch(main, R.id.drumbutton1);
		touch(main, R.id.soundslot2);
		touch(main, R.id.drumbutton2);
		short[] song = play(main, 3 * 2756);
		int step = 2756;
		assertTrue(song[2 * 10] > 0);
		assertEquals(song[2 * 10] / 2, song[2 * (step + 10)], 1);
		assertEquals(0, song[2 * (step + 2000)]);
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

	/** Pad 7 with a sample of the test's own, its drumsettings open. */
	static drumsettings fxPad(short[] sample) throws IOException {
		electrum main = TestApp.start();
		wav("electrum/samples/fx.wav", 22050, 16, 1, sample);
		drumsettings ds = openPad(main, R.id.soundslot7);
		load(ds, "fx.wav");
		return ds;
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

	static String items(Activity screen) {
		ListView view = screen.findViewById(R.id.samplelist);
		String[] names = new String[view.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) names[i] = (String) view.getAdapter().getItem(i);
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	/** A finger down and up on a view that acts on touch, like the main screen's play and stop. */
	static void touch(Activity screen, int id) {
		View view = screen.findViewById(id);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		TestApp.idle(10);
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

	/** A finger slides the bar's thumb to this fraction of its length and lifts; returns the bar's value. */
	static int seek(SeekBar bar, float fraction) {
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
		TestApp.idle(10);
		assertEquals(fraction * bar.getMax(), bar.getProgress(), bar.getMax() / 50f);
		return bar.getProgress();
	}

	/** Draws the view as the screen does (its scale comes from drawing), then drags a finger to x. */
	static void slide(View view, float x) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** The main screen's play button; returns once the sequencer runs. Stop it with the stop button. */
	static void startSong(electrum main) {
		touch(main, R.id.playbutton);
		long deadline = System.currentTimeMillis() + 3000;
		while (!globalSounds.IsPlaying) {
			assertTrue("the song did not start", System.currentTimeMillis() < deadline);
			Thread.yield();
		}
	}

	/** Plays the song from the main screen until this many stereo frames were written; returns them. */
	static short[] play(electrum main, int frames) {
		int before = AudioOutput.tracks.size(); // pads played before the song
		try {
			startSong(main);
			long deadline = System.currentTimeMillis() + 5000;
			while (true) {
				for (int i = before; i < AudioOutput.tracks.size(); i++) {
					AudioOutput out = AudioOutput.tracks.get(i);
					if (out.track().getChannelCount() == 2 && out.written().length >= 2 * frames) return out.written();
				}
				assertTrue("no song played", System.currentTimeMillis() < deadline);
				TestApp.idle(20);
			}
		} finally {
			touch(main, R.id.stopbutton);
		}
	}

	static AudioOutput lastTrack() {
		return AudioOutput.tracks.get(AudioOutput.tracks.size() - 1);
	}

	static short voice(int i) {
		return (short) ((i * 37) % 20000 - 10000);
	}

	static short[] level(int n, int value) {
		short[] s = new short[n];
		Arrays.fill(s, (short) value);
		return s;
	}

	static short[] ramp(int n) {
		short[] s = new short[n];
		for (int i = 0; i < n; i++) s[i] = voice(i);
		return s;
	}

	/** Each sample twice: the same sound at 44.1 kHz. */
	static short[] twice(short[] s) {
		short[] d = new short[s.length * 2];
		for (int i = 0; i < d.length; i++) d[i] = s[i / 2];
		return d;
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
				if (bits == 8) {
					b.put((byte) ((s >> 8) + 128));
					continue;
				}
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
