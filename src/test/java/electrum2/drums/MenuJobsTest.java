/*
 * Robolectric tests that choose each options-menu item on a started main activity. They work the
 * screen it opens with TestApp's open, pick and close helpers, then check the main screen's texts,
 * the static settings in electrum and globalSounds, and files under the storage root. They share
 * MainScreenJobsTest's reset of the static tempo, grid and shuffle.
 */
package electrum2.drums;

import static electrum2.drums.MainScreenJobsTest.bpmSettings;
import static electrum2.drums.MainScreenJobsTest.step;
import static electrum2.drums.TestApp.classOf;
import static electrum2.drums.TestApp.close;
import static electrum2.drums.TestApp.listed;
import static electrum2.drums.TestApp.open;
import static electrum2.drums.TestApp.opened;
import static electrum2.drums.TestApp.pick;
import static electrum2.drums.TestApp.shown;
import static electrum2.drums.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import electrum2.drumslite.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The options menu's items, each driven through the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	@Before
	@After
	public void defaults() {
		// The same reset the main-screen tests use, so static settings never leak between the two
		// classes.
		new MainScreenJobsTest().defaults();
	}

	@Test
	public void helpOpensTheHelpPageWhoseOkClosesIt() {
		electrum main = TestApp.start();
		helppage help = open(TestApp.select(main, "Help"), helppage.class);
		help.findViewById(R.id.helpokbutton).performClick();
		assertTrue(help.isFinishing());
		// Help sets no result, so its screen ends with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(help).getResultCode());
	}

	@Test
	public void bpmScreenStepsTapsAndTurnsTheKnobAndItsOkAppliesToTheMainScreen() {
		electrum main = TestApp.start();
		bpmsettings screen = open(TestApp.select(main, "BPM/Res/Len"), bpmsettings.class);
		EditText bpm = screen.findViewById(R.id.bpmsetting);
		EditText res = screen.findViewById(R.id.resolutionsetting);
		EditText len = screen.findViewById(R.id.pattlen);
		// The BPM field shows one decimal; resolution and length show plain integers.
		assertEquals("120.0 16 16", bpm.getText() + " " + res.getText() + " " + len.getText());

		View tap = screen.findViewById(R.id.bpmtap);
		// Three taps 400 ms apart give 60 / 0.4 = 150 bpm.
		for (int i = 0; i < 3; i++) {
			tap.performClick();
			TestApp.idle(400);
		}
		assertEquals("150.0", bpm.getText().toString());
		screen.findViewById(R.id.bpmup).performClick();
		assertEquals("151.0", bpm.getText().toString());
		screen.findViewById(R.id.bpmdown).performClick();
		screen.findViewById(R.id.bpmdown).performClick();
		assertEquals("149.0", bpm.getText().toString());
		// Holding the up button for 1250 ms repeats it five times: 149 to 154.
		TestApp.hold(screen.findViewById(R.id.bpmup), 1250);
		TestApp.idle(10);
		assertEquals("154.0", bpm.getText().toString());

		// (x, y) points dragging up by 18 pixels set 20% shuffle; the change is applied to the
		// global value at once.
		TestApp.swipe(screen.findViewById(R.id.shuffleknob), 5, 100, 5, 82, 5, 82);
		assertEquals("Shuffle: 20.0%", text(screen, R.id.shuffletext));
		assertEquals(0.2f, globalSounds.shuffleamount, 1e-6f);
		TestApp.swipe(screen.findViewById(R.id.shuffleknob), 5, 100, 5, 0, 5, 0); // far up: the knob stops at 100%
		assertEquals("Shuffle: 100.0%", text(screen, R.id.shuffletext));
		assertEquals(1f, globalSounds.shuffleamount, 1e-6f);

		// Each checkbox toggles its global setting on the click itself, before OK is pressed.
		int[] boxes = {R.id.patternlightscheck, R.id.playpadwhenhit, R.id.cutpadscheck, R.id.useprioritycheck};
		boolean[] before = {globalSounds.showslotlights, globalSounds.playpadwhenhit, globalSounds.cutpadswhenhit, globalSounds.usepriority};
		for (int id : boxes) screen.findViewById(id).performClick();
		boolean[] after = {globalSounds.showslotlights, globalSounds.playpadwhenhit, globalSounds.cutpadswhenhit, globalSounds.usepriority};
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(!before[i], after[i]);
			assertEquals(after[i], ((CheckBox) screen.findViewById(boxes[i])).isChecked());
		}

		// 17 is over the limit and is refused with the toast naming the 2 to 16 range.
		len.setText("17");
		screen.findViewById(R.id.bpmokbutton).performClick();
		assertEquals("Sorry, Max pattern length is 16. Min length is 2.", ShadowToast.getTextOfLatestToast());
		len.setText("12");
		// A resolution of 24 is refused, and the screen stays open.
		res.setText("24");
		screen.findViewById(R.id.bpmokbutton).performClick();
		assertFalse(screen.isFinishing());
		res.setText("32");
		close(main, screen, R.id.bpmokbutton);
		assertEquals("154.0 bpm", text(main, R.id.bpmtext));
		assertEquals("1/32 Res.", text(main, R.id.resolutiontext));
		assertEquals(154f, electrum.bpm, 0f);
		// Length 12 disables step 13, and tapping step 14 sets nothing.
		assertEquals(R.drawable.drumbuttondisabled, shown(step(main, 13)));
		TestApp.tap(step(main, 14));
		assertFalse(globalSounds.sound1.getPlaySlot(13));
	}

	@Test
	public void copyPasteClearAndClearAllActOnThePattern() {
		electrum main = TestApp.start();
		TestApp.tap(step(main, 1));
		TestApp.tap(step(main, 3));
		// Copy keeps the pattern, Clear empties it, and Paste brings back both steps.
		TestApp.select(main, "Copy Pattern");
		TestApp.select(main, "Clear Pattern");
		assertFalse(globalSounds.sound1.MustPlayInPattern(0));
		assertEquals(R.drawable.drumbuttonnormal, shown(step(main, 3)));
		TestApp.select(main, "Paste Pattern");
		assertTrue(globalSounds.sound1.getPlaySlot(0) && globalSounds.sound1.getPlaySlot(2));
		assertEquals(R.drawable.drumbuttonenabled, shown(step(main, 3)));
		// Clear All also resets the pattern counter and the project name.
		TestApp.select(main, "Clear All Patterns");
		assertFalse(globalSounds.sound1.MustPlayInPattern(0));
		assertEquals(R.drawable.drumbuttonnormal, shown(step(main, 1)));
		assertEquals("Pat: 1", text(main, R.id.patterntext));
		assertEquals("Untitled", text(main, R.id.projecttext));
	}

	@Test
	public void loadDrumkitLoadsASavedKitFromItsFolderAndTheBuiltInKits() throws Exception {
		electrum main = TestApp.start();
		File kit = new File(globalSounds.externalstorage, "electrum/drumkits/mykits/funk.kit");
		kit.getParentFile().mkdirs();
		// The version V19, a count line, then one block per sound. The third sound's block has a 1
		// on the line the test reads back as mute, the second sound gets volume 0.5, and the names
		// run Funk1 to Funk16.
		StringBuilder file = new StringBuilder("V19\r\n2\r\n");
		for (int n = 1; n <= 16; n++) {
			file.append("sound" + n + "\r\n" + (n == 3 ? 1 : 0) + "\r\n12\r\n0\r\nFunk" + n + "\r\nDefault\r\n" + (n == 2 ? 0.5 : 1.0)
					+ "\r\n1000\r\n0\r\n50\r\n" + (n - 1) + "\r\nfalse\r\n12000.0\r\n1.0\r\nfalse\r\n30\r\nfalse\r\n0.5\r\n"
					+ "false\r\n0.0\r\n0.0\r\n0.0\r\nfalse\r\ntrue\r\nfalse\r\n882\r\n");
		}
		Files.write(kit.toPath(), file.toString().getBytes());

		loadrumkits screen = open(TestApp.select(main, "Load Drumkit"), loadrumkits.class);
		// The six built-in kits come first, then each folder under drumkits prefixed with "/".
		assertEquals(Arrays.asList("Built-In 808", "Built-In Rock", "Built-In 909", "Built-In Orchestral", "Built-In HipHop",
				"Built-In Human BeatBox", "/mykits"), listed(screen, R.id.selectfilelist));
		pick(screen, R.id.selectfilelist, "/mykits");
		pick(screen, R.id.selectfilelist, "funk.kit");
		assertEquals("funk.kit", text(screen, R.id.fileselectedtext));
		close(main, screen, R.id.bpmokbuttonload);
		// A kit loaded from a file sets currentdrumkit to 2.
		assertEquals(2, main.currentdrumkit);
		assertEquals("Funk1", text(main, R.id.soundslot1name));
		assertEquals("Funk16", text(main, R.id.soundslot16name));
		assertTrue(globalSounds.sound3.mute && !globalSounds.sound1.mute);
		assertEquals(0.5, globalSounds.sound2.samplevolume, 0);

		screen = open(TestApp.select(main, "Load Drumkit"), loadrumkits.class);
		// The next open starts in the folder used last, which lists only the kit file.
		assertEquals(Arrays.asList("funk.kit"), listed(screen, R.id.selectfilelist));
		screen.findViewById(R.id.browseuppatternbutton).performClick();
		pick(screen, R.id.selectfilelist, "/mykits"); // a folder is no kit: OK loads nothing
		ShadowToast.reset();
		close(main, screen, R.id.bpmokbuttonload);
		// No toast confirms that nothing was loaded.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("Funk1", text(main, R.id.soundslot1name));

		screen = open(TestApp.select(main, "Load Drumkit"), loadrumkits.class);
		screen.findViewById(R.id.browseuppatternbutton).performClick();
		pick(screen, R.id.selectfilelist, "Built-In 909");
		close(main, screen, R.id.bpmokbuttonload);
		// Built-In 909 is kit 3, and loading it shows the "Loaded Drumkit" toast.
		assertEquals(3, main.currentdrumkit);
		assertEquals("909 Kick", text(main, R.id.soundslot1name));
		assertEquals("909Rim2", text(main, R.id.soundslot16name));
		assertEquals("Loaded Drumkit", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadMidiFilePicksAFileAndFillsThePadsBpmAndResolution() throws Exception {
		electrum main = TestApp.start();
		File beat = new File(globalSounds.externalstorage, "electrum/midifiles/beat.mid");
		// Tempo 400000 microseconds per quarter gives 150 bpm. The asserted steps imply 24 ticks
		// per step: 72 becomes step 3 and 288 becomes step 12.
		Files.write(beat.toPath(), MidiImportTest.midi(400000, "Kick", new int[] {0, 72, 192, 264}, "Snare", new int[] {96, 288}));
		TestApp.tap(main, R.id.soundslot5);
		// This step on sound5 must be gone after the import.
		TestApp.tap(step(main, 9));

		loadmidifile screen = open(TestApp.select(main, "Load MIDI file"), loadmidifile.class);
		assertTrue(listed(screen, R.id.selectfilelist).containsAll(Arrays.asList("beat.mid", "demo.mid")));
		pick(screen, R.id.selectfilelist, "beat.mid");
		// Browsing up after the pick drops the selection, so OK returns RESULT_CANCELED.
		screen.findViewById(R.id.browseuppatternbutton).performClick(); // the file picked stays behind
		close(main, screen, R.id.bpmokbuttonload);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

		screen = open(TestApp.select(main, "Load MIDI file"), loadmidifile.class);
		pick(screen, R.id.selectfilelist, "beat.mid");
		close(main, screen, R.id.bpmokbuttonload);
		assertEquals("150.0 bpm", text(main, R.id.bpmtext));
		assertEquals("1/16 Res.", text(main, R.id.resolutiontext));
		// The tracks fill the slots in the opposite order to the file: Snare in slot 1, Kick in
		// slot 2.
		assertEquals("Snare", text(main, R.id.soundslot1name));
		assertEquals("Kick", text(main, R.id.soundslot2name));
		assertEquals("[4, 12]", MidiImportTest.steps(globalSounds.sound1, 0));
		assertEquals("[0, 3, 8, 11]", MidiImportTest.steps(globalSounds.sound2, 0));
		assertFalse(globalSounds.sound5.MustPlayInPattern(0));
		assertEquals(32, globalSounds.songsequence.size());
	}

	@Test
	public void customBackgroundIsShownAndKeptAcrossStarts() {
		ActivityController<electrum> first = TestApp.launch();
		electrum main = first.get();
		// The choice is saved on destroy and applied again on the next start.
		TestApp.select(main, "Red");
		View background = main.findViewById(R.id.background);
		assertEquals(R.drawable.background_red, shadowOf(background.getBackground()).getCreatedFromResId());
		first.pause().stop().destroy();
		electrum again = TestApp.start();
		assertEquals(R.drawable.background_red, shadowOf(again.findViewById(R.id.background).getBackground()).getCreatedFromResId());
	}

	@Test
	public void resetAllAsksFirstThenResetsPatternTempoKitAndSong() {
		electrum main = TestApp.start();
		File demo = new File(globalSounds.externalstorage, "electrum/midifiles/demo.mid");
		// Loads the demo through request code 84, so there is a song and a kick on slot 4 to
		// reset.
		main.onActivityResult(84, Activity.RESULT_OK, new Intent().putExtra("loadmidifile", demo.getPath()));
		bpmSettings(main, "90", "8", "8");
		assertEquals("Kick", text(main, R.id.soundslot4name));

		TestApp.select(main, "Reset All");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to reset everything?", shadowOf(ask).getMessage().toString());
		// The negative button changes nothing.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle(10);
		assertEquals("90 bpm", text(main, R.id.bpmtext));
		assertTrue(globalSounds.sound4.MustPlayInPattern(0));

		TestApp.select(main, "Reset All");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(10);
		assertEquals("120.0 bpm", text(main, R.id.bpmtext));
		assertEquals("1/16 Res.", text(main, R.id.resolutiontext));
		assertEquals(16, electrum.numberofslots);
		assertEquals("808 OH", text(main, R.id.soundslot4name));
		assertFalse(globalSounds.sound4.MustPlayInPattern(0));
		assertEquals(R.drawable.drumbuttonnormal, shown(step(main, 16)));
		assertTrue(globalSounds.songsequence.isEmpty());
		assertEquals("Untitled", text(main, R.id.projecttext));
	}

	@Test
	public void changedRootPathIsUsedFromTheNextStart() {
		ActivityController<electrum> first = TestApp.launch();
		electrum main = first.get();
		String oldRoot = globalSounds.externalstorage;
		File newRoot = new File(Environment.getExternalStorageDirectory(), "card2");
		new File(newRoot, "electrum").mkdirs();

		changesdpath screen = open(TestApp.select(main, "Change root sdcard path"), changesdpath.class);
		// Main is paused and stopped, as it would be behind the path screen.
		first.pause().stop();
		EditText path = screen.findViewById(R.id.sdpathtext);
		assertEquals(oldRoot, path.getText().toString());
		// A missing path is refused with an "Invalid path - " toast, and an existing folder with
		// no electrum folder inside gets another toast.
		path.setText(new File(newRoot, "nothere").getPath());
		screen.findViewById(R.id.pathokbutton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid path - "));
		File card3 = new File(Environment.getExternalStorageDirectory(), "card3");
		card3.mkdirs();
		path.setText(card3.getPath());
		screen.findViewById(R.id.pathokbutton).performClick();
		assertEquals("Invalid path, there is no \"electrum\" folder under this path.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// The electrum folder itself is entered, while the stored root becomes its parent.
		path.setText(new File(newRoot, "electrum").getPath());
		screen.findViewById(R.id.pathokbutton).performClick();
		assertEquals("New path set!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// Brings main back in front once the path screen has finished.
		first.restart().start().resume();

		first.pause().stop().destroy();
		TestApp.start();
		assertEquals(newRoot.getPath(), globalSounds.externalstorage);
		// The next start copies the demo and writes the pattern file under the new root.
		assertTrue(new File(newRoot, "electrum/midifiles/demo.mid").isFile());
		assertTrue(new File(newRoot, "electrum/tempfile.pat").isFile());
	}

	@Test
	public void padScreensOpenFromTheMenu() {
		electrum main = TestApp.start();
		open(TestApp.select(main, "Play Multitouch Pads"), multipadsactivity.class);
		open(TestApp.select(main, "Play Pads with MIDI USB"), midicontroller.class);
	}

	@Test
	public void everyLockedItemOpensTheDemoScreen() {
		electrum main = TestApp.start();
		List<String> locked = new ArrayList<>(Arrays.asList("Save Drumkit", "Load Patch", "Save Patch", "Export WAV (Loop)",
				"Export WAV (Song)", "Export MIDI (Loop)", "Export MIDI (Song)", "Export Pad samples"));
		// The ringtone exports are in the list only when electrum.oggsaveloaded is set.
		if (electrum.oggsaveloaded) locked.addAll(Arrays.asList("Export Ringtone (Loop)", "Export Ringtone (Song)"));
		for (String title : locked) {
			assertSame(title, demoactivity.class, classOf(TestApp.select(main, title)));
		}
		// The Play Live button is locked too and opens the same demo screen.
		TestApp.tap(main, R.id.playlivebutton);
		demoactivity demo = opened(main, demoactivity.class);
		demo.findViewById(R.id.demookbutton).performClick();
		assertTrue(demo.isFinishing());
		// Its OK only finishes, so no further screen is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
