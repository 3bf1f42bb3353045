/*
 * Fills a first electrum activity with distinctive project, sound-slot, vocal and option values
 * through the static fields of electrum, globalSounds and soundObj, then pauses, stops and
 * destroys it. The statics are then reset and a new activity is started, which must show and hold
 * every earlier value. Slot 5 gets all its effect, pan, mute-group and trim settings, and sound16
 * gets a step at the last pattern and step, so the whole range is covered.
 */
package electrum2.drums;

import static electrum2.drums.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import electrum2.drumslite.R;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** tempfile.pat and options.dat: what leaving the app writes, the next start reads back. */
@RunWith(RobolectricTestRunner.class)
public class ProjectFilesTest {
	/**
	 * Static globals outlive a test, so resetting them both before and after keeps this test's
	 * values out of its neighbours and theirs out of it.
	 */
	@Before
	@After
	public void defaults() {
		new MainScreenJobsTest().defaults();
	}

	@Test
	public void everyProjectAndOptionSettingSurvivesLeavingAndStartingAgain() {
		ActivityController<electrum> first = TestApp.launch();
		electrum main = first.get();
		// Delivers RESULT_OK with a "drumkit" extra straight to onActivityResult, so the named
		// built-in kit loads before any slot is edited; the later checks for currentdrumkit 4 and
		// a slot 1 named Bass rely on it.
		main.onActivityResult(16, Activity.RESULT_OK, new Intent().putExtra("drumkit", "Built-In Orchestral"));
		electrum.bpm = 97.5f;
		electrum.slotspermeasure = 12;
		electrum.numberofslots = 12;
		globalSounds.globalVolume = 0.63;
		globalSounds.shuffleamount = 0.333f;
		globalSounds.songsequence.addAll(Arrays.asList("1", "3", "2"));
		soundObj s = globalSounds.sound5;
		s.drumname = "Ride Me";
		s.mute = true;
		s.SetSampleVolume(0.75);
		s.startpos = 100;
		s.samplelen = 2000;
		s.SetPan(30);
		s.SetMuteGroup(3);
		s.SetDistortionParams(9000f, 2f);
		s.SetDelayParams(120, true, 0.25f);
		s.SetReverbParams(0.5f, 0.3f, 0.2f);
		s.hasReverse = true;
		s.retrigger = false;
		s.SetStereoSpreadParams(500);
		// The third argument of SetPlaySlot ends up in accentslot: step 7 comes back accented and
		// step 2 does not.
		s.SetPlaySlot(2, true, false);
		s.SetPlaySlot(7, true, true);
		// Pattern 31 and step 15 are the last ones and must survive too, while pattern 0 of
		// sound16 stays empty.
		globalSounds.sound16.playslot[31][15] = true;
		globalSounds.hasvocals = true;
		globalSounds.vocals.setMute(false);
		globalSounds.vocals.SetVolume(0.8);
		globalSounds.vocals.setLatencyAdjust(5);
		globalSounds.vocalsfilename = "take1.wav";
		globalSounds.showslotlights = true;
		globalSounds.playpadwhenhit = false;
		globalSounds.cutpadswhenhit = true;
		globalSounds.usepriority = false;
		globalSounds.projectname = "Round Trip";
		// Notes 60 to 75 on the 16 slots, so the last one reads back as 75.
		for (int i = 0; i < 16; i++) globalSounds.midinumbers[i] = (byte) (60 + i);
		// Leaving the activity is what writes the files; nothing here saves explicitly.
		first.pause().stop().destroy();

		// defaults() wipes the statics, and the next two lines set values that differ from the
		// saved ones, so each assertion below passes only if the new start read the files back.
		defaults();
		globalSounds.projectname = "Untitled";
		globalSounds.usepriority = true;
		electrum again = TestApp.start();
		assertEquals("97.5 bpm", text(again, R.id.bpmtext));
		assertEquals("1/12 Res.", text(again, R.id.resolutiontext));
		assertEquals(12, electrum.numberofslots);
		assertEquals(4, again.currentdrumkit);
		assertEquals("Bass", globalSounds.sound1.drumname);
		assertEquals(0.63, globalSounds.globalVolume, 1e-6);
		assertEquals(0.333f, globalSounds.shuffleamount, 1e-6f);
		assertEquals(Arrays.asList("1", "3", "2"), globalSounds.songsequence);
		s = globalSounds.sound5;
		assertEquals("Ride Me", s.drumname);
		assertTrue(s.mute);
		assertEquals(0.75, s.samplevolume, 0);
		assertEquals(100, s.startpos);
		assertEquals(2000, s.samplelen);
		assertEquals(30, s.GetPan());
		assertEquals(3, s.mutegroup);
		assertTrue(s.hasDistortion && s.hasDelay && s.hasReverb && s.hasReverse && s.hasStereoSpread && !s.retrigger);
		assertEquals(9000f, s.fxdistortionthreshold, 0);
		assertEquals(2f, s.fxdistortiongain, 0);
		assertEquals(120, s.fxdelaytime);
		assertTrue(s.fxdelaywrap);
		assertEquals(0.25f, s.fxdelayfeedback, 0);
		assertEquals(0.5f, s.fxreverbroomsize, 0);
		assertEquals(0.3f, s.fxreverbdrywetmix, 0);
		assertEquals(0.2f, s.fxreverbdamp, 0);
		assertEquals(500, s.stereodelaylength);
		assertEquals("[2, 7]", MidiImportTest.steps(s, 0));
		assertTrue(s.accentslot[0][7] && !s.accentslot[0][2]);
		assertEquals("[15]", MidiImportTest.steps(globalSounds.sound16, 31));
		assertFalse(globalSounds.sound16.MustPlayInPattern(0));
		assertTrue(globalSounds.hasvocals);
		assertFalse(globalSounds.vocals.getMute());
		assertEquals(0.8, globalSounds.vocals.samplevolume, 0);
		assertEquals(5, globalSounds.vocals.getLatencyAdjust());
		assertEquals("take1.wav", globalSounds.vocalsfilename);
		assertTrue(globalSounds.showslotlights && !globalSounds.playpadwhenhit && globalSounds.cutpadswhenhit && !globalSounds.usepriority);
		assertEquals("Round Trip", text(again, R.id.projecttext));
		assertEquals(75, globalSounds.midinumbers[15]);
	}
}
