/*
 * Checks the rules behind pad editing, mostly by reading soundObj fields directly. The trim window
 * keeps its place through each change of length, every WAV format loads as 22050 Hz mono, effect
 * sliders wait for globalSounds.lockstring before rebuilding, and Tick cuts only the playing pads
 * of the same mute group. It reuses PadEditingTest's fxPad and seek and the TestApp helpers.
 */
package electrum2.drums;

import static electrum2.drums.PadEditingTest.seek;
import static electrum2.drums.TestApp.back;
import static electrum2.drums.TestApp.click;
import static electrum2.drums.TestApp.load;
import static electrum2.drums.TestApp.openPad;
import static electrum2.drums.TestApp.opened;
import static electrum2.drums.TestApp.ramp;
import static electrum2.drums.TestApp.twice;
import static electrum2.drums.TestApp.wav;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import electrum2.drumslite.R;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules under pad editing: trim windows through pitch and effects, sample formats, mute groups. */
@RunWith(RobolectricTestRunner.class)
public class PadRulesTest {
	@Test
	public void trimWindowKeepsItsPlaceThroughPitchBpmFitAndEffects() throws IOException {
		electrum main = TestApp.start();
		wav("electrum/samples/beat_80_.wav", 22050, 16, 1, ramp(9000));
		drumsettings ds = openPad(main, R.id.soundslot8);
		load(ds, "beat_80_.wav");
		soundObj pad = globalSounds.sound8;
		// The window covers samples 3000 to 6000 of 9000. After each change it must again run from
		// one third to two thirds of the new full length.
		pad.startpos = 3000; // a third in, ending two thirds in, as the wave editor leaves it
		pad.samplelen = 6000;

		click(ds, R.id.testbutton);
		// Pitch down makes the length 9000 * 100 / pitchvalues[11]. Pitch + from there puts back
		// the file's 9000 samples.
		int low = (int) (9000 * (100f / soundObj.pitchvalues[11]));
		assertWindow(pad, low);
		click(ds, R.id.fxsettingbutton);
		delaysettings delay = opened(ds, delaysettings.class);
		click(delay, R.id.delaycheckbox);
		assertWindow(pad, low + 6 * 661);
		click(ds, R.id.test2button);
		assertWindow(pad, 9000 + 6 * 661);
		click(ds, R.id.reversebutton);
		assertWindow(pad, 9000 + 6 * 661);
		// 80 bpm fitted to 120 gives 9000 * 80 / 120 = 6000, and the delay's 6 echoes of 661 still
		// come after it.
		click(ds, R.id.bpmbutton); // 80 bpm played at 120: two thirds of the length, then the echoes
		assertWindow(pad, 6000 + 6 * 661);
		// The delay screen is still open, so its checkbox turns the delay off and only the fitted
		// 6000 is left.
		click(delay, R.id.delaycheckbox);
		assertWindow(pad, 6000);

		pad.pitch = 24; // the top step: Pitch + does nothing
		click(ds, R.id.test2button);
		assertEquals(24, pad.pitch);
		assertWindow(pad, 6000);
		// SampleLeft moves to pad 7, which still holds a kit sample.
		click(ds, R.id.SampleLeft); // a kit sample has no tempo in its name: Fit BPM refuses
		click(ds, R.id.bpmbutton);
		assertFalse(globalSounds.sound7.dofitbpm);
		assertFalse(((CheckBox) ds.findViewById(R.id.bpmbutton)).isChecked());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error matching BPM."));
	}

	/** Start a third and end two thirds into the full length (each step's truncations aside). */
	static void assertWindow(soundObj pad, int full) {
		assertEquals(full, pad.samplefulllen);
		assertEquals(full / 3.0, pad.startpos, 10);
		assertEquals(full * 2 / 3.0, pad.samplelen, 10);
	}

	/**
	 * Each file holds the same 2000-sample ramp in a different format. All of them must load as
	 * 2000 mono samples at 22050 Hz. A file that is not RIFF WAVE is refused and leaves the
	 * earlier sample in place.
	 */
	@Test
	public void eachWavFormatLoadsAs22050HzMonoAndBackRestoresTheReversedPad() throws IOException {
		electrum main = TestApp.start();
		short[] s = ramp(2000);
		wav("electrum/samples/a8.wav", 22050, 8, 1, s);
		wav("electrum/samples/a16s.wav", 22050, 16, 2, twice(s));
		wav("electrum/samples/a24.wav", 22050, 24, 1, s);
		wav("electrum/samples/a44.wav", 44100, 16, 1, twice(s));
		wav("electrum/samples/a8s.wav", 22050, 8, 2, twice(s));
		wav("electrum/samples/a__b.wav", 22050, 16, 1, s);
		File text = new File(globalSounds.externalstorage, "electrum/samples/notes.wav");
		Files.write(text.toPath(), "not a sound at all, only some words".getBytes());
		drumsettings ds = openPad(main, R.id.soundslot4);
		soundObj pad = globalSounds.sound4;

		load(ds, "a8.wav");
		assertEquals(2000, pad.samplefulllen);
		// An 8-bit sample holds only the top byte, scaled back to 16 bits as (s >> 8) / 128 *
		// 32760.
		assertEquals((int) ((s[5] >> 8) / 128.0 * 32760.0), pad.sounddata[5]);
		load(ds, "a8s.wav"); // both sides of each frame, not the first half of the bytes
		assertEquals(2000, pad.samplefulllen);
		assertEquals((int) ((s[1000] >> 8) / 128.0 * 32760.0), pad.sounddata[1000]);
		load(ds, "a16s.wav"); // the data size counts both sides
		assertEquals(2000, pad.samplefulllen);
		assertArrayEquals(Arrays.copyOf(s, 1999), Arrays.copyOf(pad.sounddata, 1999));
		load(ds, "a24.wav");
		assertEquals(2000, pad.samplefulllen);
		assertArrayEquals(s, Arrays.copyOf(pad.sounddata, 2000));
		load(ds, "a__b.wav"); // two underscores, no tempo between them: loaded all the same
		assertTrue(pad.samplefilename.endsWith("a__b.wav"));
		load(ds, "a44.wav");
		assertEquals(2000, pad.samplefulllen);
		assertArrayEquals(s, Arrays.copyOf(pad.sounddata, 2000));
		load(ds, "notes.wav");
		// The refused load keeps a44.wav as the pad's file.
		assertEquals("File is not a WAVE file", ShadowToast.getTextOfLatestToast());
		assertTrue(pad.samplefilename.endsWith("a44.wav"));

		// a reversed pad stays reversed when the picker is left with Back
		click(ds, R.id.reversebutton);
		short[] reversed = Arrays.copyOf(pad.sounddata, 2000);
		assertEquals(s[1999], reversed[0]);
		click(ds, R.id.loadsamplebutton);
		drumsample picker = opened(ds, drumsample.class);
		back(ds, picker);
		assertTrue(pad.hasReverse);
		assertArrayEquals(reversed, Arrays.copyOf(pad.sounddata, 2000));
	}

	@Test
	public void effectSlidersRebuildTheSampleOnlyUnderTheSoundLock() throws Exception {
		drumsettings ds = PadEditingTest.fxPad(ramp(4000));
		soundObj pad = globalSounds.sound7;
		click(ds, R.id.fxsettingbutton);
		delaysettings delay = opened(ds, delaysettings.class);
		click(delay, R.id.delaycheckbox);
		rebuiltAfterTheLock(pad, () -> seek(delay.bar1, 1f));
		rebuiltAfterTheLock(pad, () -> seek(delay.delayseek, 0.25f));
		back(ds, delay);
		click(ds, R.id.fxdistbutton);
		distortionsettings dist = opened(ds, distortionsettings.class);
		click(dist, R.id.distortioncheckbox);
		rebuiltAfterTheLock(pad, () -> seek(dist.bar1, 0.5f));
		rebuiltAfterTheLock(pad, () -> seek(dist.distortiongain, 0.2f));
		back(ds, dist);
		click(ds, R.id.reverbbutton);
		reverbsettings reverb = opened(ds, reverbsettings.class);
		click(reverb, R.id.reverbcheckbox);
		rebuiltAfterTheLock(pad, () -> seek(reverb.roomsizeseek, 1f));
		rebuiltAfterTheLock(pad, () -> seek(reverb.drywetmixseek, 0.5f));
		rebuiltAfterTheLock(pad, () -> seek(reverb.dampseek, 0.5f));
	}

	/** While another thread holds the sound lock (as a kit load does), the slider's release waits to rebuild the sample. */
	static void rebuiltAfterTheLock(soundObj pad, Runnable release) throws InterruptedException {
		CountDownLatch held = new CountDownLatch(1);
		boolean[] kept = new boolean[1];
		short[] before = pad.sounddata;
		Thread holder = new Thread(() -> {
			synchronized (globalSounds.lockstring) {
				held.countDown();
				try { Thread.sleep(300); } catch (InterruptedException e) { throw new AssertionError(e); }
				kept[0] = pad.sounddata == before;
			}
		});
		holder.start();
		held.await();
		release.run();
		holder.join();
		assertTrue("the sample was rebuilt under another thread's lock", kept[0]);
		assertNotSame(before, pad.sounddata);
	}

	@Test
	public void muteGroupCutsOnlyPlayingPadsOfTheSameGroup() {
		TestApp.start();
		soundObj[] pads = globalSounds.sounds;
		int[] groups = {3, 3, 4, -1, -1, 3};
		for (int i = 0; i < 6; i++) {
			pads[i].mutegroup = groups[i];
			pads[i].PlaySample = i != 5;
			pads[i].currsample = 100;
			pads[i].SetPlaySlot(0, false, false);
		}
		pads[1].SetPlaySlot(0, true, false);
		pads[4].SetPlaySlot(0, true, false);
		pads[1].Tick(0, 0, new short[2], 0); // group 3 starts: the other playing group 3 pad stops
		pads[4].Tick(0, 0, new short[2], 0); // no group (-1) cuts nothing
		// Pad 0 is stopped and rewound to its startpos. Pad 5 is left at 100, since a pad that is
		// not playing is not touched. Pad 3 keeps playing, because pad 4 starting in no group cuts
		// nothing.
		assertFalse(pads[0].PlaySample);
		assertEquals(pads[0].startpos, pads[0].currsample);
		assertTrue(pads[1].PlaySample);
		assertTrue(pads[2].PlaySample);
		assertTrue(pads[3].PlaySample);
		assertEquals(100, pads[3].currsample);
		assertFalse(pads[5].PlaySample);
		assertEquals(100, pads[5].currsample);
	}
}
