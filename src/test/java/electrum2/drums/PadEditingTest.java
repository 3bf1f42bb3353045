/*
 * Drives the pad settings screen and each screen it opens, the way a user would, through
 * Robolectric and the TestApp helpers. Each test starts the app, writes its own WAV files under
 * external storage, opens a pad with a long press and checks the results in the shared
 * globalSounds pads and in the screen's views. Playback is checked through the last AudioOutput
 * created. The fields of soundObj that the tests read are samplefulllen, samplelen, startpos and
 * sounddata. The static helpers seek, fxPad and slide are also used by PadRulesTest.
 */
package electrum2.drums;

import static electrum2.drums.TestApp.back;
import static electrum2.drums.TestApp.click;
import static electrum2.drums.TestApp.close;
import static electrum2.drums.TestApp.draw;
import static electrum2.drums.TestApp.lastTrack;
import static electrum2.drums.TestApp.listed;
import static electrum2.drums.TestApp.load;
import static electrum2.drums.TestApp.openPad;
import static electrum2.drums.TestApp.opened;
import static electrum2.drums.TestApp.pick;
import static electrum2.drums.TestApp.play;
import static electrum2.drums.TestApp.ramp;
import static electrum2.drums.TestApp.sound;
import static electrum2.drums.TestApp.startSong;
import static electrum2.drums.TestApp.swipe;
import static electrum2.drums.TestApp.tap;
import static electrum2.drums.TestApp.text;
import static electrum2.drums.TestApp.twice;
import static electrum2.drums.TestApp.voice;
import static electrum2.drums.TestApp.wav;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioTrack;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import electrum2.drums.stubs.AudioOutput;
import electrum2.drumslite.R;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Pad editing: drumsettings, opened by a long press on a sound slot, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PadEditingTest {
	/**
	 * Starts on pad 3's kit sound. Then it covers play and stop, pitch, reverse, retrigger, the
	 * volume knob, Fit BPM on a tempo-named sample, copy and paste to the next pad, the wave graph
	 * link and the rename on OK.
	 */
	@Test
	public void padSettingsRenamePlayPitchReverseKnobCopyPaste() throws IOException {
		electrum main = TestApp.start();
		wav("electrum/samples/loop_60_.wav", 22050, 16, 1, ramp(6000));
		drumsettings ds = openPad(main, R.id.soundslot3);
		soundObj pad = globalSounds.sound3;
		assertEquals("808 CH", text(ds, R.id.drumname));

		// The play button writes the pad's whole sound to a new track, so lastTrack must be read
		// after the click.
		click(ds, R.id.drumplaybutton);
		AudioOutput out = lastTrack();
		assertArrayEquals(sound(pad), out.written());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, out.track().getPlayState());
		click(ds, R.id.drumstopbutton);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, out.track().getPlayState());

		// The full length is taken before any pitch change, because every later length is worked
		// out from this unpitched n.
		int n = pad.samplefulllen;
		// Pitch down moves the pad to step 11, and the length grows as n times 100 over
		// pitchvalues[11].
		click(ds, R.id.testbutton);
		assertEquals(11, pad.pitch);
		assertEquals((int) (n * (100f / soundObj.pitchvalues[11])), pad.samplefulllen);
		// Two clicks of Pitch + take the pad from step 11 to step 13. The length is worked out
		// again from n, not from the step-11 length, so the steps don't add up truncation errors.
		click(ds, R.id.test2button);
		click(ds, R.id.test2button);
		assertEquals(13, pad.pitch);
		int up = pad.samplefulllen;
		assertEquals((int) (n * (100f / soundObj.pitchvalues[13])), up);
		assertEquals(up, pad.samplelen);
		// Only the first up samples are copied, because sounddata may be longer than the playing
		// length.
		short[] forward = Arrays.copyOf(pad.sounddata, up);
		// Reverse flips the playing window in place: sample i becomes sample up-1-i. A second
		// click brings the forward order back exactly.
		click(ds, R.id.reversebutton);
		assertTrue(pad.hasReverse);
		for (int i = 0; i < up; i++) assertEquals(forward[up - 1 - i], pad.sounddata[i]);
		click(ds, R.id.reversebutton);
		assertArrayEquals(forward, Arrays.copyOf(pad.sounddata, up));

		click(ds, R.id.retrigbutton);
		assertFalse(pad.retrigger);
		// The drag runs on the knob from y 20 to y 65, and the pad's volume ends at one half.
		swipe(ds.findViewById(R.id.volumeknob), 5, 20, 5, 65, 5, 65);
		assertEquals(0.5, pad.samplevolume, 1e-9);
		assertEquals("Vol: 50.0%", text(ds, R.id.volumetext));

		// a sample named with its tempo fits 60 bpm to the 120 bpm song: half its length
		load(ds, "loop_60_.wav");
		// Loading replaces the pitched kit sound, so the full length goes back to the file's 6000
		// samples.
		assertEquals(6000, pad.samplefulllen);
		click(ds, R.id.bpmbutton);
		assertTrue(pad.dofitbpm);
		assertEquals(3000, pad.samplefulllen);
		// Copy is made on pad 3 and paste on pad 4, with SampleRight moving the selection between
		// them. The pasted pad takes over the Fit BPM flag, the fitted length and the data, and
		// the checkbox follows the newly shown pad.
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
		// Two clicks left from pad 4 land on pad 2, and one click right brings back pad 3 for the
		// rename below.
		click(ds, R.id.SampleLeft);
		click(ds, R.id.SampleLeft);
		assertSame(globalSounds.sound2, globalSounds.selectedSound);
		click(ds, R.id.SampleRight);

		// A tap on the wave graph only starts the wave editor, so the check reads the next started
		// intent.
		ds.findViewById(R.id.wavegraph).performClick();
		assertEquals(waveeditactivity.class.getName(), shadowOf(ds).getNextStartedActivity().getComponent().getClassName());

		((TextView) ds.findViewById(R.id.drumname)).setText("Hi-hat closed");
		close(main, ds, R.id.drumokbutton);
		assertEquals("Hi-hat c", pad.drumname);
		assertEquals("Hi-hat c", text(main, R.id.soundslot3name));
	}

	/**
	 * Covers the sample picker: folder browsing, the samples and exported spinner, preview of
	 * 24-bit stereo and 16-bit files, loading on OK, and restoring the earlier sample on Back
	 * while the song plays.
	 */
	@Test
	public void loadSampleBrowsesPreviewsLoadsAndBackRestores() throws IOException {
		electrum main = TestApp.start();
		// The snare is 16-bit mono at 22050 Hz. The hats file is 24-bit stereo at 44100 Hz, yet it
		// must load back to the same 2000 samples as hats.
		short[] snare = ramp(3000), hats = ramp(2000);
		String kit = wav("electrum/samples/kit/snare.wav", 22050, 16, 1, snare).getPath();
		String hats24 = wav("electrum/samples/hats24.wav", 44100, 24, 2, twice(twice(hats))).getPath();
		wav("electrum/exported/mix.wav", 22050, 16, 1, ramp(100));
		// ShadowMediaPlayer needs media info for any data source it is given. Here every source
		// reports 100 ms with no preparation delay, so the snare preview can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		drumsettings ds = openPad(main, R.id.soundslot5);
		soundObj pad = globalSounds.sound5;
		click(ds, R.id.loadsamplebutton);
		drumsample picker = opened(ds, drumsample.class);
		// The list is sorted before the comparison, so these strings don't depend on the order in
		// which the files come back.
		assertEquals("[/kit, /recordings, hats24.wav]", items(picker));
		// Spinner entry 1 shows the exported folder and entry 0 the samples folder. The idle lets
		// the selection event reach the picker.
		picker.samplespinner.setSelection(1);
		TestApp.idle(10);
		assertEquals("[/bouncedpads, /midi, mix.wav]", items(picker));
		picker.samplespinner.setSelection(0);
		TestApp.idle(10);
		pick(picker, R.id.samplelist, "/kit");
		assertEquals("[snare.wav]", items(picker));
		click(picker, R.id.browseupbutton);
		assertEquals("[/kit, /recordings, hats24.wav]", items(picker));
		picker.samplespinner.setSelection(1); // after browsing, the spinner's first event switches folder
		assertEquals("[/bouncedpads, /midi, mix.wav]", items(picker));
		TestApp.idle(10);
		picker.samplespinner.setSelection(0);
		TestApp.idle(10);

		// The 24-bit stereo file is previewed through an AudioTrack and comes out as the 2000 mono
		// samples. The 16-bit snare, picked below, goes through the MediaPlayer instead.
		pick(picker, R.id.samplelist, "hats24.wav");
		assertArrayEquals(hats, lastTrack().written());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, lastTrack().track().getPlayState());
		pick(picker, R.id.samplelist, "/kit");
		pick(picker, R.id.samplelist, "snare.wav");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(picker.sampleMedia).getState());
		assertEquals(DataSource.toDataSource(kit), shadowOf(picker.sampleMedia).getDataSource());
		close(ds, picker, R.id.sampleokbutton);
		assertEquals(kit, pad.samplefilename);
		assertEquals(kit, text(ds, R.id.drumsamplefile));
		assertEquals(3000, pad.samplefulllen);
		assertArrayEquals(Arrays.copyOf(snare, 2999), Arrays.copyOf(pad.sounddata, 2999));

		click(ds, R.id.loadsamplebutton);
		picker = opened(ds, drumsample.class);
		// A new picker opens inside the last folder browsed, /kit, so it has to go up before
		// hats24.wav can be picked.
		click(picker, R.id.browseupbutton);
		pick(picker, R.id.samplelist, "hats24.wav");
		close(ds, picker, R.id.sampleokbutton);
		assertEquals(hats24, pad.samplefilename);
		assertEquals(2000, pad.samplefulllen);
		assertArrayEquals(hats, Arrays.copyOf(pad.sounddata, 2000));

		// while the song plays a tapped sample goes into the pad; Back puts the old one back
		try {
			startSong(main);
			click(ds, R.id.loadsamplebutton);
			picker = opened(ds, drumsample.class);
			pick(picker, R.id.samplelist, "/kit");
			pick(picker, R.id.samplelist, "snare.wav");
			assertEquals(3000, pad.samplefulllen);
			back(ds, picker);
		} finally {
			tap(main, R.id.stopbutton);
		}
		// Back from the picker puts the hats sample back, even though the snare had already gone
		// into the pad while the song played.
		assertEquals(hats24, pad.samplefilename);
		assertEquals(2000, pad.samplefulllen);
		assertArrayEquals(hats, Arrays.copyOf(pad.sounddata, 2000));
	}

	/**
	 * Records a take at 44100 Hz from a fake microphone, then saves it as a WAV named after the
	 * pad and loads it at half the rate. A cancelled take leaves the kit sound unchanged. A save
	 * into a folder that does not exist shows an error and keeps the earlier file.
	 */
	@Test
	public void recordFromTheMicrophoneSavesAndThePadLoadsIt() throws Exception {
		electrum main = TestApp.start();
		// Each voice value is written twice in a row (at / 2), so the 44100 Hz take halves exactly
		// to voice(i) at 22050 Hz.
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
		recordactivity rec = opened(ds, recordactivity.class);
		close(ds, rec, R.id.recordcancelbutton);
		assertArrayEquals(kit, pad.sounddata);
		assertEquals("Default", pad.samplefilename);

		click(ds, R.id.drumrecordbutton);
		rec = opened(ds, recordactivity.class);
		assertEquals("10", text(rec, R.id.countdown));
		record(rec);
		assertEquals("9", text(rec, R.id.countdown));
		// The byte count comes from the recorder's own read loop, as it reports it.
		assertEquals("Recording completed. Read 451984 bytes of data", text(rec, R.id.recordingtext));
		click(rec, R.id.recordplaybackbutton);
		assertEquals(44100, lastTrack().track().getSampleRate());
		assertArrayEquals(rec.soundbuffer, lastTrack().written());
		close(ds, rec, R.id.recordsavebutton);
		// The take is saved under the pad's name, here pad 2's "808 Rim".
		File take = new File(globalSounds.externalstorage, "electrum/temprecord/808 Rim.wav");
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(take.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The file is a 44-byte header plus 882000 bytes, which is 441000 16-bit samples, or 10 s
		// at 44100 Hz. The sample rate sits at byte 24 of the header. Sample 2001 holds voice(2001
		// / 2), which is voice(1000).
		assertEquals(44 + 882000, file.capacity());
		assertEquals(44100, file.getInt(24));
		assertEquals(voice(1000), file.getShort(44 + 2 * 2001));
		assertEquals(take.getPath(), pad.samplefilename);
		// The pad holds the take at 22050 Hz, so 10 s is 220500 samples. The last one is left out
		// of the comparison.
		assertEquals(220500, pad.samplefulllen);
		for (int i = 0; i < 220499; i++) assertEquals(voice(i), pad.sounddata[i]);

		pad.drumname = "Hi/Hat"; // as a rename leaves it: the take's file would be in a folder that is not there
		click(ds, R.id.drumrecordbutton);
		rec = opened(ds, recordactivity.class);
		record(rec);
		close(ds, rec, R.id.recordsavebutton);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error saving recorded sound"));
		assertEquals(take.getPath(), pad.samplefilename);
	}

	/** Starts the recorder's take and waits for it to end and the countdown to show its first step. */
	static void record(recordactivity rec) {
		click(rec, R.id.recordstartbutton);
		long deadline = System.currentTimeMillis() + 3000;
		while (rec.isRecording || text(rec, R.id.countdown).equals("10")) {
			assertTrue(System.currentTimeMillis() < deadline);
			TestApp.idle(50);
		}
		rec.countdownval = 0; // let the countdown thread end
	}

	/**
	 * Checks that the wave editor shows the pad's own array and that markers follow the zoom.
	 * Preview plays from start to end and commits them to startpos and samplelen. A sample shorter
	 * than the view width maps one pixel to one sample.
	 */
	@Test
	public void waveEditorZoomsSetsMarkersAndPreviewKeepsThem() throws IOException {
		electrum main = TestApp.start();
		wav("electrum/samples/tom.wav", 22050, 16, 1, ramp(8000));
		drumsettings ds = openPad(main, R.id.soundslot6);
		load(ds, "tom.wav");
		soundObj pad = globalSounds.sound6;
		ds.findViewById(R.id.wavegraph).performClick();
		waveeditactivity editor = opened(ds, waveeditactivity.class);
		waveedit wave = editor.findViewById(R.id.waveeditorview);
		assertSame(pad.sounddata, wave.data);
		assertEquals(8000, wave.EndPoint);
		// The view's width is read only after layout. The marker positions below are worked out
		// from it.
		float w = wave.getWidth();
		assertTrue(w > 100);

		click(editor, R.id.zoomin);
		click(editor, R.id.startpoint);
		slide(wave, 100);
		// Zoomed in, the view shows half as many samples per pixel. If w were 400, x 100 would map
		// to 100 * 8000 / 800 = 1000. Zoomed out again, x 90 would map to 90 * 20 = 1800.
		int start = (int) (100 * (8000 / (2 * w)));
		assertEquals(start, wave.StartPoint);
		click(editor, R.id.zoomout);
		click(editor, R.id.endpoint);
		slide(wave, 90);
		int end = (int) (90 * (8000 / w));
		assertEquals(end, wave.EndPoint);
		// Moving a marker does not yet change the pad's start. Only preview commits it.
		assertEquals(0, pad.startpos);

		click(editor, R.id.preview);
		assertArrayEquals(Arrays.copyOfRange(pad.sounddata, start, end), lastTrack().written());
		assertEquals(start, pad.startpos);
		assertEquals(end, pad.samplelen);

		// fewer samples than pixels: one drawn a pixel, and a marker lands on the one under the finger
		wav("electrum/samples/click.wav", 22050, 16, 1, ramp(200));
		load(ds, "click.wav");
		ds.findViewById(R.id.wavegraph).performClick();
		editor = opened(ds, waveeditactivity.class);
		wave = editor.findViewById(R.id.waveeditorview);
		click(editor, R.id.startpoint);
		slide(wave, 50);
		assertEquals(50, wave.StartPoint);
		// With no pad selected, a newly built editor gets no data to show.
		globalSounds.selectedSound = null; // the editor made again with no sound chosen
		editor = Robolectric.buildActivity(waveeditactivity.class).setup().get();
		assertNull(((waveedit) editor.findViewById(R.id.waveeditorview)).data);
	}

	/**
	 * Covers the delay and distortion screens on pad 7's 4000-sample ramp. Turning an effect on
	 * rebuilds the sample, the sliders change its settings, and turning it off gives the dry
	 * sample back. The pad screen's button colour shows whether the effect is on.
	 */
	@Test
	public void delayAndDistortionScreensTurnOnAndOffAndSlidersSetThem() throws IOException {
		short[] dry = ramp(4000);
		drumsettings ds = fxPad(dry);
		soundObj pad = globalSounds.sound7;
		int n = 4000;

		click(ds, R.id.fxsettingbutton);
		delaysettings delay = opened(ds, delaysettings.class);
		click(delay, R.id.delaycheckbox);
		assertTrue(pad.hasDelay);
		// 30 ms at 22050 Hz is 30 * 22050 / 1000 = 661 samples for each echo. At sample 700 the
		// first echo adds half of sample 700 - 661 = 39, with 1 allowed for rounding.
		assertEquals(n + 6 * 661, pad.samplefulllen); // 30 ms, feedback 0.5: six echoes above -40 dB
		assertEquals(dry[700] + dry[39] / 2, pad.sounddata[700], 1);
		int ms = seek(delay.delayseek, 0.25f);
		assertEquals(ms, pad.fxdelaytime);
		seek(delay.bar1, 1f);
		assertEquals(0.95f, pad.fxdelayfeedback, 0);
		// A feedback of 0.95 keeps 16 echoes, each ms * 22050 / 1000 samples long, and samplelen
		// follows the full length.
		assertEquals(n + 16 * (ms * 22050 / 1000), pad.samplefulllen);
		assertEquals(n + 16 * (ms * 22050 / 1000), pad.samplelen);
		// With wrap on, the echoes fold back into the dry length, so the length returns to n.
		click(delay, R.id.delaywrapcheck);
		assertEquals(n, pad.samplefulllen);
		back(ds, delay);
		assertEquals(Color.RED, ((TextView) ds.findViewById(R.id.fxsettingbutton)).getCurrentTextColor());
		click(ds, R.id.drumplaybutton);
		assertArrayEquals(Arrays.copyOf(pad.sounddata, n), lastTrack().written());
		click(ds, R.id.drumstopbutton);
		click(ds, R.id.fxsettingbutton);
		delay = opened(ds, delaysettings.class);
		click(delay, R.id.delaycheckbox);
		assertFalse(pad.hasDelay);
		// The last sample is left out of the comparison with the dry ramp.
		assertArrayEquals(Arrays.copyOf(dry, n - 1), Arrays.copyOf(pad.sounddata, n - 1));
		back(ds, delay);

		click(ds, R.id.fxdistbutton);
		distortionsettings dist = opened(ds, distortionsettings.class);
		click(dist, R.id.distortioncheckbox);
		assertTrue(pad.hasDistortion);
		int threshold = seek(dist.bar1, 0.5f);
		int gain = seek(dist.distortiongain, 0.2f);
		assertEquals(threshold, pad.fxdistortionthreshold, 0);
		assertEquals(gain, pad.fxdistortiongain, 0);
		// With distortion on, sample 300 comes out as the dry sample times the gain slider's
		// value. Turning it off brings the dry sample back.
		assertEquals(dry[300] * gain, pad.sounddata[300]);
		click(dist, R.id.distortioncheckbox);
		assertFalse(pad.hasDistortion);
		assertEquals(dry[300], pad.sounddata[300]);
		back(ds, dist);
		assertEquals(Color.argb(255, 40, 40, 40), ((TextView) ds.findViewById(R.id.fxdistbutton)).getCurrentTextColor());
	}

	/**
	 * Reverb adds a tail that grows with room size and goes when the effect is turned off. The mix
	 * and damp sliders are stored as their value over 100. Stereo spread stores the slider's value
	 * as its delay length, and turning both effects off leaves the dry ramp.
	 */
	@Test
	public void reverbAndStereoSpreadScreens() throws IOException {
		short[] dry = ramp(4000);
		drumsettings ds = fxPad(dry);
		soundObj pad = globalSounds.sound7;
		int n = 4000;
		click(ds, R.id.reverbbutton);
		reverbsettings reverb = opened(ds, reverbsettings.class);
		click(reverb, R.id.reverbcheckbox);
		assertTrue(pad.hasReverb);
		// The tail is 22050 samples, one second at 22050 Hz, at the starting room size. At room
		// 100 it grows to four seconds.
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
		stereospreadsettings spread = opened(ds, stereospreadsettings.class);
		click(spread, R.id.stereospreadcheckbox);
		assertTrue(pad.hasStereoSpread);
		int lag = seek(spread.stereospread, 0.5f);
		assertEquals(lag, pad.stereodelaylength);
		click(spread, R.id.stereospreadcheckbox);
		assertFalse(pad.hasStereoSpread);
		back(ds, spread);
		assertArrayEquals(Arrays.copyOf(dry, n - 1), Arrays.copyOf(pad.sounddata, n - 1));
	}

	/**
	 * Puts pads 1 and 2 in mute group 5 through the group picker, then plays a two-step pattern.
	 */
	@Test
	public void muteGroupChosenForTwoPadsMakesOneCutTheOtherOff() throws IOException {
		electrum main = TestApp.start();
		wav("electrum/samples/open.wav", 22050, 16, 1, ramp(8000, 8000, 0));
		wav("electrum/samples/closed.wav", 22050, 16, 1, ramp(1000, 4000, 0));
		int[] slots = {R.id.soundslot1, R.id.soundslot2};
		String[] samples = {"open.wav", "closed.wav"};
		for (int i = 0; i < 2; i++) {
			drumsettings ds = openPad(main, slots[i]);
			load(ds, samples[i]);
			click(ds, R.id.mutegroupbutton);
			setMuteGroup groups = opened(ds, setMuteGroup.class);
			pick(groups, R.id.selectmutegrouplist, "5");
			close(ds, groups, R.id.mutegroupokbutton);
			assertEquals("5", text(ds, R.id.mutegrouptext));
			close(main, ds, R.id.drumokbutton);
		}
		assertEquals(5, globalSounds.sound1.mutegroup);
		assertEquals(5, globalSounds.sound2.mutegroup);

		// pad 1 on the first step, pad 2 on the second: pad 2 cuts pad 1's long sound off
		tap(main, R.id.soundslot1);
		tap(main, R.id.drumbutton1);
		tap(main, R.id.soundslot2);
		tap(main, R.id.drumbutton2);
		// Each step is taken as 2756 samples here. Well into step 2, the mix is silent, because
		// pad 2 has cut off pad 1's longer sound.
		short[] song = play(main, 3 * 2756);
		int step = 2756;
		assertTrue(song[10] > 0);
		assertEquals(song[10] / 2, song[step + 10], 1);
		assertEquals(0, song[step + 2000]);
	}

	// --- helpers

	/** Pad 7 with a sample of the test's own, its drumsettings open. */
	static drumsettings fxPad(short[] sample) throws IOException {
		electrum main = TestApp.start();
		wav("electrum/samples/fx.wav", 22050, 16, 1, sample);
		drumsettings ds = openPad(main, R.id.soundslot7);
		load(ds, "fx.wav");
		return ds;
	}

	/**
	 * The names are sorted so the listing's order does not matter.
	 */
	static String items(Activity picker) {
		List<String> names = listed(picker, R.id.samplelist);
		Collections.sort(names);
		return names.toString();
	}

	/** A finger slides the bar's thumb to this fraction of its length and lifts; returns the bar's value. */
	static int seek(SeekBar bar, float fraction) {
		// x is placed inside the padded track: with padding 10 on each side and width 220, a
		// fraction of 0.5 gives 10 + 0.5 * 200 = 110.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		swipe(bar, x, 5, x, 5, x, 5);
		TestApp.idle(10);
		// A tolerance of max / 50 allows for the rounding between the touch point and the progress
		// value.
		assertEquals(fraction * bar.getMax(), bar.getProgress(), bar.getMax() / 50f);
		return bar.getProgress();
	}

	/** Draws the view as the screen does (its scale comes from drawing), then drags a finger to x. */
	static void slide(View view, float x) {
		// The editor's samples-per-pixel scale is set while drawing, so a swipe before any draw
		// would map x with no scale.
		draw(view);
		swipe(view, 10, 10, x, 10, x, 10);
	}
}
