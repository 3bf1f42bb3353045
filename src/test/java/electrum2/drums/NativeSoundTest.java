package electrum2.drums;

import static electrum2.drums.TestApp.ramp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import electrum2.drumslite.R;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pad editing through drumsettings and its effect screens, which run on the JNI libraries; and the Ogg writer. */
@RunWith(RobolectricTestRunner.class)
public class NativeSoundTest {
	private drumsettings pad;

	/** Writes a PCM WAV into the samples folder (values in 16-bit scale, interleaved) and loads it into pad 1 as the user does. */
	private soundObj load(String name, String riff, int rate, int channels, int bits, short[] v) throws Exception {
		if (pad == null) pad = TestApp.openPad(TestApp.start(), R.id.soundslot1);
		TestApp.wav("electrum/samples/" + name, riff, rate, bits, channels, v);
		TestApp.load(pad, name);
		return globalSounds.selectedSound;
	}

	private soundObj load(String name, short[] v) throws Exception {
		return load(name, "RIFF", 22050, 1, 16, v);
	}

	private void click(int id) {
		TestApp.click(pad, id);
	}

	/** Opens the effect screen that a drumsettings button starts. */
	private Activity fx(int button, Class<? extends Activity> screen) {
		click(button);
		return TestApp.opened(pad, screen);
	}

	/** Moves a slider and lifts the finger, which commits the value. */
	private static void slide(Activity screen, int id, int progress) {
		SeekBar bar = screen.findViewById(id);
		bar.setProgress(progress);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void pitchDownStretchesAndAnOctaveUpHalvesTheLength() throws Exception {
		soundObj s = load("ramp.wav", ramp(4000, -8000, 4));
		short[] dry = s.sounddata.clone();
		click(R.id.testbutton); // a semitone down: 94.39 % speed
		assertEquals(11, s.pitch);
		assertEquals((int) (4000 * (100f / 94.3874f)), s.samplefulllen);
		assertEquals(-8000 + 4 * 1000 * 0.943874, s.sounddata[1000], 1);
		for (int i = 0; i < 13; i++) click(R.id.test2button);
		assertEquals(24, s.pitch);
		assertEquals(2000, s.samplefulllen);
		for (int i = 0; i < 2000; i++) assertEquals(dry[2 * i], s.sounddata[i]);
	}

	@Test
	public void fitToBpmResamplesToTheSongTempo() throws Exception {
		soundObj s = load("loop_50_.wav", ramp(3000, 0, 4));
		electrum.bpm = 120f; // the default song tempo (a static, which another test may have changed)
		click(R.id.bpmbutton);
		assertFalse(s.dofitbpm);
		assertFalse(((CheckBox) pad.findViewById(R.id.bpmbutton)).isChecked());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("shrink more than 2x"));

		load("loop_80_.wav", ramp(3000, 0, 4));
		short[] dry = s.sounddata.clone();
		click(R.id.bpmbutton);
		assertTrue(s.dofitbpm);
		assertEquals(2000, s.samplefulllen);
		for (int i = 0; i < 1000; i++) assertEquals(dry[3 * i], s.sounddata[2 * i]);
	}

	@Test
	public void reverseReversesTheValidPartOfAPitchedSample() throws Exception {
		soundObj s = load("rev.wav", ramp(3000, -3000, 2));
		click(R.id.test2button);
		int full = s.samplefulllen;
		assertTrue(full < 3000 && s.sounddata.length == 6001);
		short[] fwd = Arrays.copyOf(s.sounddata, full);
		click(R.id.reversebutton);
		for (int i = 0; i < full; i++) assertEquals(fwd[full - 1 - i], s.sounddata[i]);
		click(R.id.reversebutton);
		assertArrayEquals(fwd, Arrays.copyOf(s.sounddata, full));
	}

	@Test
	public void distortionFoldsAboveTheThreshold() throws Exception {
		soundObj s = load("dist.wav", ramp(4000, -3000, 1));
		short[] dry = s.sounddata.clone();
		Activity d = fx(R.id.fxdistbutton, distortionsettings.class);
		slide(d, R.id.distortinthresholdseekbar, 1000);
		slide(d, R.id.distortiongainseekbar, 2);
		d.findViewById(R.id.distortioncheckbox).performClick();
		assertEquals(4000, s.samplefulllen);
		for (int i = 0; i < 4000; i++) {
			int x = dry[i], folded = Math.abs(x) <= 1000 ? x : Integer.signum(x) * 2000 - x;
			assertEquals(2 * folded, s.sounddata[i]);
		}
	}

	@Test
	public void delayEchoesAtTheDelayTimeWithAndWithoutWrap() throws Exception {
		short[] click = new short[3000];
		click[0] = 16000;
		soundObj s = load("click.wav", click);
		Activity d = fx(R.id.fxsettingbutton, delaysettings.class);
		slide(d, R.id.feedbackseekbar, 50);
		slide(d, R.id.delaytimeseekbar, 100); // 100 ms = 2205 samples
		d.findViewById(R.id.delaycheckbox).performClick();
		assertEquals(3000 + 6 * 2205, s.samplefulllen); // six echoes down to 1 %
		assertEquals(s.samplefulllen, s.sounddata.length);
		assertEquals(0, s.sounddata[1000]);
		assertEquals(8000, s.sounddata[2205]);
		assertEquals(4000, s.sounddata[4410]);
		assertEquals(250, s.sounddata[6 * 2205]);

		d.findViewById(R.id.delaywrapcheck).performClick();
		assertEquals(3000, s.samplefulllen);
		assertEquals(8000, s.sounddata[2205]);
		assertEquals(4000, s.sounddata[4410 - 3000]);
		assertEquals(2000, s.sounddata[6615 - 6000]);

		slide(d, R.id.delaytimeseekbar, 0);
		assertEquals(3000, s.samplefulllen);
		assertEquals(16000, s.sounddata[0]);
		assertEquals(0, s.sounddata[2205]);
	}

	@Test
	public void reverbAddsATailOfOneToFourSeconds() throws Exception {
		soundObj s = load("hit.wav", ramp(3000, 8000, -5));
		short[] dry = s.sounddata.clone();
		Activity r = fx(R.id.reverbbutton, reverbsettings.class);
		slide(r, R.id.roomsizeseekbar, 50);
		slide(r, R.id.drywetmixseekbar, 50);
		slide(r, R.id.dampseekbar, 50);
		r.findViewById(R.id.reverbcheckbox).performClick();
		assertEquals(3000 + 22050 + 33075, s.samplefulllen);
		assertEquals(s.samplefulllen, s.sounddata.length);
		assertEquals(s.samplefulllen, s.samplelen);
		int tail = 0;
		for (int i = 3000; i < 3000 + 22050; i++) tail = Math.max(tail, Math.abs(s.sounddata[i]));
		assertTrue("tail peak " + tail, tail > 100);

		slide(r, R.id.roomsizeseekbar, 0);
		assertEquals(3000 + 22050, s.samplefulllen);
		r.findViewById(R.id.reverbcheckbox).performClick();
		assertEquals(3000, s.samplefulllen);
		assertArrayEquals(dry, Arrays.copyOf(s.sounddata, 3000));
	}

	@Test
	public void loads44kStereoAnd24BitFilesAs22kMono() throws Exception {
		short[] stereo = new short[2 * 8820];
		for (int f = 0; f < 8820; f++) {
			stereo[2 * f] = (short) f;
			stereo[2 * f + 1] = (short) (3 * f);
		}
		soundObj s = load("stereo44.wav", "RIFF", 44100, 2, 16, stereo);
		assertEquals(4410, s.samplefulllen);
		assertEquals(4410, s.sounddata.length);
		for (int i = 0; i < 4410; i++) assertEquals(4 * i + 1, s.sounddata[i]); // mean of 2 frames x 2 channels
		assertTrue(TestApp.text(pad, R.id.drumsamplefile).endsWith("stereo44.wav"));

		s = load("deep44.wav", "RIFF", 44100, 1, 24, ramp(8820, -8820, 2));
		assertEquals(4410, s.samplefulllen);
		for (int i = 0; i < 4410; i++) assertEquals(-8820 + 4 * i + 1, s.sounddata[i]);
		assertArrayEquals(s.sounddata, TestApp.lastTrack().written()); // the picker's 24-bit preview
	}

	@Test
	public void fileThatIsNotAWavGivesTheLoaderMessageAndKeepsTheSample() throws Exception {
		soundObj s = load("good.wav", ramp(3000, 0, 3));
		short[] before = s.sounddata.clone();
		load("rf64.wav", "RF64", 44100, 1, 16, ramp(3000, 0, 1));
		assertEquals("Not a WAV file\nBackup sample has been restored", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(before, s.sounddata);
	}

	@Test
	public void oggWriterLeavesAnOggVorbisFile() throws Exception {
		electrum main = TestApp.start();
		assertTrue(electrum.oggsaveloaded);
		File out = new File(globalSounds.externalstorage, "ringtones/beat.ogg");
		short[] slot = new short[2 * 2756];
		for (int i = 0; i < slot.length; i++) slot[i] = (short) (8000 * Math.sin(i / 2 * 0.1));
		ogg(main, "oggOpen", out.getPath());
		for (int k = 0; k < 8; k++) ogg(main, "oggWrite", slot, slot.length);
		ogg(main, "oggClose");

		byte[] b = Files.readAllBytes(out.toPath());
		ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		String text = new String(b, StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("OggS"));
		assertEquals("\u0001vorbis", text.substring(28, 35)); // identification header on the first page
		assertEquals(2, b[39]);
		assertEquals(22050, le.getInt(40));
		int last = text.lastIndexOf("OggS");
		assertTrue(last > text.indexOf("OggS", 4));
		assertEquals(8 * 2756, le.getLong(last + 6)); // granule position of the last page = frames written
	}

	private static void ogg(electrum main, String name, Object... args) throws Exception {
		for (Method m : electrum.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(main, args);
			}
		}
	}

	@Test
	public void exportSubmenuShowsTheRingtoneItemsWhichOpenTheDemoScreen() {
		electrum main = TestApp.start();
		assertTrue(electrum.oggsaveloaded);
		for (String title : new String[] {"Export Ringtone (Loop)", "Export Ringtone (Song)"}) {
			assertEquals(demoactivity.class.getName(), TestApp.select(main, title).getComponent().getClassName());
		}
	}
}
