/*
 * Robolectric tests that start the main electrum activity and drive it through TestApp helpers:
 * tapping, menu selection, and opening and closing child screens. Each test then checks the static
 * state in electrum and globalSounds, the drawable resource each view shows, and the 16-bit
 * samples the sequencer writes to stubbed AudioOutput tracks. Tempo, grid and shuffle are static
 * and shared by every test, so defaults runs before and after each one. Audio checks derive the
 * frames per step from the bpm at 22050 frames a second.
 */
package electrum2.drums;

import static electrum2.drums.TestApp.playing;
import static electrum2.drums.TestApp.shown;
import static electrum2.drums.TestApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;
import electrum2.drums.stubs.AudioOutput;
import electrum2.drumslite.R;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, each driven through the app as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	/** The tempo and grid are static in the app and outlive an activity; every test starts from the defaults. */
	@Before
	@After
	public void defaults() {
		electrum.bpm = 120;
		electrum.slotspermeasure = 16;
		electrum.numberofslots = 16;
		globalSounds.kitsfolder = "drumkits";
		globalSounds.shuffleamount = 0;
	}

	static View view(Activity a, int id) {
		return a.findViewById(id);
	}

	/** Step button n (1-16). */
	static ImageView step(Activity a, int n) {
		// Looks up the id "drumbuttonN" by name at run time, so the 16 step ids need no list of
		// their own.
		return a.findViewById(a.getResources().getIdentifier("drumbutton" + n, "id", a.getPackageName()));
	}

	/** How many step buttons show the step light. */
	static int lit(Activity a) {
		int count = 0;
		for (int n = 1; n <= 16; n++) {
			// A step counts as lit when shadowOf reports that its background was built from
			// drumbuttonbackflash.
			if (shadowOf(step(a, n).getBackground()).getCreatedFromResId() == R.drawable.drumbuttonbackflash) count++;
		}
		return count;
	}

	/** The sequencer's output: the stereo stream track last written. */
	static AudioOutput stream() {
		AudioOutput found = null;
		for (AudioOutput t : AudioOutput.tracks) {
			// Keeps the last two-channel track, so tracks with any other channel count are
			// skipped.
			if (t.track().getChannelCount() == 2) found = t;
		}
		// Null until playback has made a stereo track, which is why the waitFor lambdas test for
		// null first.
		return found;
	}

	/** Opens BPM/Res/Len from the menu, types the values, clicks the given checkboxes and OKs the screen. */
	static void bpmSettings(electrum main, String bpm, String res, String len, int... checks) {
		bpmsettings screen = TestApp.open(TestApp.select(main, "BPM/Res/Len"), bpmsettings.class);
		((EditText) screen.findViewById(R.id.bpmsetting)).setText(bpm);
		((EditText) screen.findViewById(R.id.resolutionsetting)).setText(res);
		((EditText) screen.findViewById(R.id.pattlen)).setText(len);
		// performClick toggles each checkbox from whatever state it is in now.
		for (int id : checks) screen.findViewById(id).performClick();
		TestApp.close(main, screen, R.id.bpmokbutton);
	}

	@Test
	public void startAsksForStorageThenMakesTheTreeCopiesTheDemoRestoresAndShowsHelpOnce() throws Exception {
		// launchAsking starts without the storage permission, so the app has to request it.
		ActivityController<electrum> first = TestApp.launchAsking();
		electrum main = first.get();
		File electrumDir = new File(Environment.getExternalStorageDirectory(), "electrum");
		// The request carries code 5550. Nothing is created before the grant, yet the default 808
		// kit is already loaded.
		assertEquals(5550, shadowOf(main).getLastRequestedPermission().requestCode);
		assertFalse(electrumDir.exists());
		assertEquals("808 Kick", text(main, R.id.soundslot1name));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The callback is called directly with the grant, as the platform would after the user
		// answers.
		main.onRequestPermissionsResult(5550, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		for (String dir : new String[] {"patterns", "vocals", "drumkits", "exported/bouncedpads", "exported/midi",
				"samples/recordings", "media/audio/ringtones", "temprecord", "midifiles", "Electrum Backgrounds"}) {
			assertTrue(dir, new File(electrumDir, dir).isDirectory());
		}
		// The demo copy must match the packaged asset byte for byte.
		try (InputStream demo = main.getAssets().open("raw/demo.mid")) {
			assertArrayEquals(demo.readAllBytes(), Files.readAllBytes(new File(electrumDir, "midifiles/demo.mid").toPath()));
		}
		// The help screen appears only after 2100 ms of looper time have been run.
		TestApp.idle(2100);
		Class<?> shown = null;
		// Drains every started intent; the help page only has to be among them.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && TestApp.classOf(i) == helppage.class) shown = helppage.class;
		}
		assertSame(helppage.class, shown);
		// Sets step 1 of the first sound; on destroy it is saved, and the restart checks that it
		// comes back.
		TestApp.tap(step(main, 1));
		first.pause().stop().destroy();

		// A hand-written options file: the version line V15, the flag lines, the project name and
		// 16 MIDI note numbers. The assertions after the restart read these back as the four
		// settings, the name, and midinumbers 36 to 51.
		Files.write(new File(electrumDir, "options.dat").toPath(), ("V15\r\n1\r\n0\r\n1\r\nDemo Song\r\n0\r\n"
				+ "36\r\n37\r\n38\r\n39\r\n40\r\n41\r\n42\r\n43\r\n44\r\n45\r\n46\r\n47\r\n48\r\n49\r\n50\r\n51\r\n").getBytes());
		electrum again = TestApp.start();
		TestApp.idle(2100);
		// With the folder tree already present, the second start opens no help page.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(globalSounds.showslotlights && !globalSounds.playpadwhenhit && globalSounds.cutpadswhenhit && !globalSounds.usepriority);
		assertEquals("Demo Song", text(again, R.id.projecttext));
		assertEquals(36, globalSounds.midinumbers[0]);
		assertEquals(51, globalSounds.midinumbers[15]);
		assertTrue(globalSounds.sound1.getPlaySlot(0));
		assertEquals(R.drawable.drumbuttonenabled, shown(step(again, 1)));
	}

	@Test
	public void startOnStorageThatCannotBeWrittenShowsOneMessageAndGoesNoFurther() {
		String[][] states = {{Environment.MEDIA_REMOVED, "Sorry, but you need an sdcard installed to use Electrum!"},
				{Environment.MEDIA_MOUNTED_READ_ONLY, "Sorry, your SDCARD not writeable for some reason, it's read only!"}};
		for (String[] state : states) {
			// The toast count is reset for each storage state, so each state must show exactly one
			// toast.
			ShadowToast.reset();
			ShadowEnvironment.setExternalStorageState(state[0]);
			electrum main = Robolectric.buildActivity(electrum.class).setup().get();
			assertTrue(main.isFinishing());
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals(state[1], ShadowToast.getTextOfLatestToast());
			// The play button is missing, so the activity finished before its layout was set.
			assertNull(main.findViewById(R.id.playbutton));
		}
	}

	@Test
	public void soundSlotsSelectAndPlayFlipBetweenPagesAndDoubleTapMutesWhilePlaying() throws Exception {
		electrum main = TestApp.start();
		View slot3 = view(main, R.id.soundslot3);
		TestApp.tap(slot3);
		soundObj s3 = globalSounds.sound3;
		assertSame(s3, globalSounds.selectedSound);
		assertEquals(R.drawable.soundslotselected, shown(slot3));
		assertEquals(R.drawable.soundslotnormal, shown(view(main, R.id.soundslot1)));
		// Tapping a slot selects it and plays it once: the last written track equals that sound's
		// samples.
		assertArrayEquals(TestApp.sound(s3), TestApp.lastTrack().written());

		ViewFlipper pages = main.findViewById(R.id.padflip);
		// The second page holds slots 9 to 16; flipping selects the first slot of the page now
		// shown.
		view(main, R.id.flipbutton).performClick();
		assertEquals(1, pages.getDisplayedChild());
		assertSame(globalSounds.sound9, globalSounds.selectedSound);
		view(main, R.id.flipbutton2).performClick();
		assertEquals(0, pages.getDisplayedChild());
		assertSame(globalSounds.sound1, globalSounds.selectedSound);
		// (x, y) pairs moving left from 300 to 100 flip to the second page, as the flip button
		// did.
		TestApp.swipe(view(main, R.id.soundslot2), 300, 10, 250, 10, 150, 10, 100, 10);
		assertEquals(1, pages.getDisplayedChild());
		assertSame(globalSounds.sound9, globalSounds.selectedSound);

		// Double-tap muting is checked while the song plays.
		TestApp.startSong(main);
		View slot10 = view(main, R.id.soundslot10);
		TestApp.doubleTap(slot10);
		assertTrue(globalSounds.sound10.mute);
		assertEquals(R.drawable.soundslotselectedmute, shown(slot10));
		TestApp.doubleTap(slot10);
		assertFalse(globalSounds.sound10.mute);
		assertEquals(R.drawable.soundslotselected, shown(slot10));
		// Stopping here keeps the sequencer from running on after the test.
		TestApp.tap(main, R.id.stopbutton);
	}

	@Test
	public void stepButtonsSetAndClearTheSelectedSoundsStepAndALongPressAccentsIt() {
		electrum main = TestApp.start();
		TestApp.tap(main, R.id.soundslot2);
		soundObj s2 = globalSounds.sound2;
		ImageView step3 = step(main, 3);
		TestApp.tap(step3);
		// Step n maps to slot index n - 1, so step 3 is slot 2.
		assertTrue(s2.getPlaySlot(2) && !s2.getAccentSlot(2));
		assertEquals(R.drawable.drumbuttonenabled, shown(step3));
		TestApp.tap(step3);
		assertFalse(s2.getPlaySlot(2));
		assertEquals(R.drawable.drumbuttonnormal, shown(step3));

		ImageView step7 = step(main, 7);
		// A long press sets both play and accent, and the accented step shows drumbuttonpushed.
		TestApp.longPress(step7);
		assertTrue(s2.getPlaySlot(6) && s2.getAccentSlot(6));
		assertEquals(R.drawable.drumbuttonpushed, shown(step7));
		// The taps went to the selected sound2, so sound1 stays empty.
		assertFalse(globalSounds.sound1.MustPlayInPattern(0));
	}

	@Test
	public void playLoopsThePatternAtTheBpmStopAndSpaceStopItAndPlayAllPlaysTheSong() throws Exception {
		electrum main = TestApp.start();
		// 600 bpm keeps the loop short; patternlightscheck toggles the step lights that lit
		// counts.
		bpmSettings(main, "600", "16", "16", R.id.patternlightscheck);
		// 60 / 600 * 22050 = 2205 frames per quarter, then 2205 / 4 = 551 frames per step, so a
		// 16-step loop is 8816 frames.
		int slot = (int) (60f / 600 * 22050) / 4;
		int loop = 16 * slot;
		TestApp.tap(step(main, 1));
		TestApp.tap(step(main, 5));
		// With no song sequence loaded, Play All refuses with a toast and does not start.
		TestApp.tap(main, R.id.playallbutton);
		assertEquals("No pattern sequence data to play!", ShadowToast.getTextOfLatestToast());
		assertFalse(globalSounds.IsPlaying);

		TestApp.tap(main, R.id.playbutton);
		// Waits for two full loops of interleaved stereo: 2 channels times 2 loops times 8816
		// frames.
		assertTrue(TestApp.waitFor(() -> stream() != null && stream().written().length >= 2 * 2 * loop && playing(main)));
		// Runs the light updates posted to the main thread, so exactly one step shows as lit.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lit(main));
		TestApp.tap(main, R.id.stopbutton);
		assertFalse(globalSounds.IsPlaying);
		assertEquals(0, lit(main));
		short[] out = stream().written();
		soundObj kick = globalSounds.sound1;
		for (int n = 0; n < 2 * loop; n++) {
			// k is the offset from the latest kick start, because steps 1 and 5 start the kick at
			// 0 and 4 * slot. Example: n = 5 * 551 = 2755 is past 2204, so k = 551.
			int k = n % loop - (n % loop < 4 * slot ? 0 : 4 * slot);
			// The kick plays at 0.4 gain and is silent once its samples end. Only the latest start
			// counts, so a retrigger replaces the tail of the earlier hit.
			int expected = k < kick.samplelen ? (int) (kick.sounddata[k] * 0.4) : 0;
			// Frames are interleaved left and right, and both channels carry the same value.
			assertEquals("frame " + n, expected, out[2 * n]);
			assertEquals("frame " + n, expected, out[2 * n + 1]);
		}

		TestApp.startSong(main);
		// Space toggles playback, so pressing it during the song stops it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		assertFalse(globalSounds.IsPlaying);
		File demo = new File(globalSounds.externalstorage, "electrum/midifiles/demo.mid");
		// A result for request code 84 with the "loadmidifile" path loads the demo. That fills the
		// song sequence, so the next Space plays in pattern-sequence mode.
		main.onActivityResult(84, Activity.RESULT_OK, new Intent().putExtra("loadmidifile", demo.getPath()));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		assertTrue(TestApp.waitFor(() -> playing(main)));
		assertTrue(main.PatternSequenceMode);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		assertFalse(globalSounds.IsPlaying);
	}

	@Test
	public void playAfterStopOnTheFirstStepPlaysTheFirstStepOnTheFirstPass() throws Exception {
		electrum main = TestApp.start();
		// At 120 bpm: 22050 * 0.5 = 11025 frames per quarter, then / 4 = 2756 frames per step.
		int slot = (int) (60f / 120 * 22050) / 4;
		TestApp.tap(step(main, 1));
		TestApp.startSong(main);
		soundObj kick = globalSounds.sound1;
		// stop while the sequencer is on the first step of the second pass
		assertTrue(TestApp.waitFor(() -> stream() != null && stream().written().length >= 2 * 16 * slot && kick.OldSlotValue == 0));
		TestApp.tap(main, R.id.stopbutton);
		assertEquals(0, kick.OldSlotValue);

		short[] again = TestApp.play(main, slot);
		// The first step of the new run must start the kick at frame 0, so stopping on step one
		// does not skip that step on the restart.
		for (int n = 0; n < slot; n++) {
			assertEquals("frame " + n, n < kick.samplelen ? (int) (kick.sounddata[n] * 0.4) : 0, again[n]);
		}
	}

	@Test
	public void patternButtonsStayAtTheOnePatternOfTheLiteEdition() {
		electrum main = TestApp.start();
		TestApp.tap(step(main, 2));
		// The lite edition has a single pattern, so Pattern Up shows this toast instead of moving.
		TestApp.tap(main, R.id.patternupbutton);
		assertEquals("Electrum DEMO limited to 1 pattern", ShadowToast.getTextOfLatestToast());
		TestApp.tap(main, R.id.patterndownbutton);
		// Pattern Down from the first pattern also stays there, and the step set earlier still
		// shows.
		TestApp.idle(10);
		assertEquals(0, main.currentpattern);
		assertEquals("Pat: 1", text(main, R.id.patterntext));
		assertEquals(R.drawable.drumbuttonenabled, shown(step(main, 2)));
	}

	@Test
	public void mixerKnobAndVocalsButtonOpenTheirScreensAndTheMuteButtonTogglesTheVocals() {
		electrum main = TestApp.start();
		TestApp.tap(main, R.id.mastervolumeknob);
		// Only the started intents are checked here, not the mixer and vocals screens themselves.
		assertSame(mixer.class, TestApp.classOf(shadowOf(main).getNextStartedActivity()));
		view(main, R.id.vocalsbutton).performClick();
		assertSame(vocals.class, TestApp.classOf(shadowOf(main).getNextStartedActivity()));

		Button mute = main.findViewById(R.id.vocalmutebutton);
		// The vocals mute is static and not reset by defaults, so the test reads its starting
		// state instead of assuming it.
		boolean muted = globalSounds.vocals.getMute();
		mute.performClick();
		assertEquals(!muted, globalSounds.vocals.getMute());
		// The text is red while muted and rgb(40, 40, 40) while not.
		assertEquals(muted ? Color.rgb(40, 40, 40) : Color.RED, mute.getCurrentTextColor());
		mute.performClick();
		assertEquals(muted, globalSounds.vocals.getMute());
		assertEquals(muted ? Color.RED : Color.rgb(40, 40, 40), mute.getCurrentTextColor());
	}

	@Test
	public void leavingSavesTheProjectAndTheNextStartRestoresIt() throws Exception {
		ActivityController<electrum> first = TestApp.launch();
		electrum main = first.get();
		// A fractional tempo, 1/32 resolution, 12 steps and two toggled checkboxes, all of which
		// must survive the restart.
		bpmSettings(main, "133.5", "32", "12", R.id.patternlightscheck, R.id.playpadwhenhit);
		// A result for request code 16 with the "drumkit" extra switches to the built-in 909 kit.
		main.onActivityResult(16, Activity.RESULT_OK, new Intent().putExtra("drumkit", "Built-In 909"));
		TestApp.tap(main, R.id.soundslot4);
		TestApp.tap(step(main, 2));
		TestApp.longPress(step(main, 6));
		// Destroying the activity writes the pattern file (header V20) and the options file
		// (header V15).
		first.pause().stop().destroy();
		File dir = new File(globalSounds.externalstorage, "electrum");
		assertEquals("V20", Files.readAllLines(new File(dir, "tempfile.pat").toPath()).get(0));
		assertEquals("V15", Files.readAllLines(new File(dir, "options.dat").toPath()).get(0));

		// Resets the statics, so the asserted values can only come from the saved files.
		defaults();
		electrum again = TestApp.start();
		assertEquals("133.5 bpm", text(again, R.id.bpmtext));
		assertEquals("1/32 Res.", text(again, R.id.resolutiontext));
		assertEquals(12, electrum.numberofslots);
		assertEquals("909 Kick", text(again, R.id.soundslot1name));
		assertEquals("909 OH", text(again, R.id.soundslot4name));
		soundObj s4 = globalSounds.sound4;
		// Step 2 is slot index 1, play only; the long-pressed step 6 is index 5, play and accent.
		assertTrue(s4.playslot[0][1] && !s4.accentslot[0][1] && s4.playslot[0][5] && s4.accentslot[0][5]);
		// With a length of 12, steps 13 to 16 are shown as disabled.
		assertEquals(R.drawable.drumbuttondisabled, shown(step(again, 13)));
		assertTrue(globalSounds.showslotlights);
		assertFalse(globalSounds.playpadwhenhit);
	}

	@Test
	public void anIncomingCallStopsPlayback() throws Exception {
		electrum main = TestApp.start();
		TestApp.tap(step(main, 1));
		TestApp.startSong(main);
		// The shadow TelephonyManager reports a ringing call, and playback must stop on it.
		shadowOf(main.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		TestApp.idle(10);
		assertFalse(globalSounds.IsPlaying);
		assertFalse(playing(main));
	}

	@Test
	public void broadcastsStartAndStopPlaybackAndSetTheBpm() throws Exception {
		electrum main = TestApp.start();
		Context app = RuntimeEnvironment.getApplication();
		TestApp.tap(step(main, 1));
		// The BPM_SET_EXTERNAL broadcast takes a float "bpmval"; it changes the tempo but does not
		// start playback.
		app.sendBroadcast(new Intent(globalSounds.BPM_SET_EXTERNAL).putExtra("bpmval", 300f));
		TestApp.idle(10);
		assertEquals(300f, electrum.bpm, 0f);
		assertFalse(globalSounds.IsPlaying);

		app.sendBroadcast(new Intent(globalSounds.START_PLAYBACK));
		TestApp.idle(10);
		assertTrue(TestApp.waitFor(() -> playing(main)));
		AudioOutput first = stream();
		app.sendBroadcast(new Intent(globalSounds.BPM_SET_EXTERNAL).putExtra("bpmval", 600f));
		TestApp.idle(10);
		assertEquals(600f, electrum.bpm, 0f);
		// A tempo change while playing restarts output on a new stereo track; 551 frames per step
		// matches 600 bpm.
		assertTrue(TestApp.waitFor(() -> stream() != first && playing(main)));
		assertEquals((int) (60f / 600 * 22050) / 4, electrum.samplesperslot);

		app.sendBroadcast(new Intent(globalSounds.STOP_PLAYBACK));
		TestApp.idle(10);
		assertFalse(globalSounds.IsPlaying);
		assertFalse(playing(main));
	}
}
