/*
 * Tests of the mixer screen against the sound it renders. open starts the app, opens the mixer
 * from the master volume knob and draws its window before any fader is touched. TestApp.play
 * renders samples of the pattern; the first render, at unity gain, is the baseline that later
 * renders are compared with sample by sample. Fader, mute, pan and reset actions are checked in
 * globalSounds and on the main screen's slot drawable. Levels are also checked to come back when
 * the mixer is reopened.
 */
package electrum2.drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import electrum2.drumslite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixerTest {
	/**
	 * Static because slot4 reads the main screen that open started.
	 */
	private static electrum main;

	private static mixer open() {
		main = TestApp.start();
		TestApp.tap(main, R.id.mastervolumeknob);
		mixer m = TestApp.opened(main, mixer.class);
		TestApp.draw(m.getWindow().getDecorView());
		return m;
	}

	private static int slot4() {
		// Returns the drawable shown by sound slot 4 on the main screen, which marks whether that
		// track is muted.
		return TestApp.shown(main.findViewById(R.id.soundslot4));
	}

	static int peak(short[] sound) {
		int peak = 0;
		// Each short is widened to int before Math.abs, so -32768 gives 32768 without overflowing.
		for (short s : sound) peak = Math.max(peak, Math.abs(s));
		return peak;
	}

	@Test
	public void fadersMutesPanResetAndPages() {
		mixer m = open();
		// Setting the kick on step 1 makes it the only sound in the pattern.
		TestApp.tap(main, R.id.drumbutton1); // the kick on step 1
		short[] unity = TestApp.play(main, 3000);
		assertTrue(peak(unity) > 1000);
		TestApp.slide(m.findViewById(R.id.fader1), 0.5f);
		assertEquals(0.5, globalSounds.sound1.GetVolume(), 0.01);
		TestApp.slide(m.findViewById(R.id.fader17), 2.0f);
		assertEquals(2.0, globalSounds.globalVolume, 0.01);
		short[] played = TestApp.play(main, 3000);
		// Every sample scales by track volume times master volume, here 0.5 x 2 = 1; the tolerance
		// of 1.5 covers rounding.
		for (int k = 0; k < 3000; k++) assertEquals(unity[k] * globalSounds.sound1.GetVolume() * globalSounds.globalVolume, played[k], 1.5);

		View fader2 = m.findViewById(R.id.fader2);
		TestApp.slide((fadercontrol) fader2, 2.0f);
		// A double tap returns the fader to unity after the slide set it to 2.
		TestApp.doubleTap(fader2);
		assertEquals(1.0, globalSounds.sound2.GetVolume(), 0);
		((SeekBar) m.findViewById(R.id.panslider)).setProgress(20);
		assertEquals(20, globalSounds.sound2.GetPan());
		assertEquals(globalSounds.sound2.drumname, TestApp.text(m, R.id.panname));

		Button mute4 = m.findViewById(R.id.mutebutton4);
		// Muting turns the button text red and switches the main screen's slot 4 to its muted
		// drawable.
		mute4.performClick();
		assertTrue(globalSounds.sound4.getTrackMute());
		assertEquals(Color.RED, mute4.getCurrentTextColor());
		assertEquals(R.drawable.soundslotmuted, slot4());
		m.findViewById(R.id.mutebutton1).performClick();
		// With track 1 muted the kick is silent, and nothing else plays, so the peak is 0.
		assertEquals(0, peak(TestApp.play(main, 3000)));
		mute4.performClick();
		m.findViewById(R.id.mutebutton1).performClick();
		assertEquals(R.drawable.soundslotnormal, slot4());

		m.findViewById(R.id.resetmixer).performClick();
		assertEquals(1.0, globalSounds.sound1.GetVolume(), 0);
		assertEquals(1.0, globalSounds.globalVolume, 0);
		assertEquals(1.0, ((fadercontrol) m.findViewById(R.id.fader1)).GetVolume(), 0);
		played = TestApp.play(main, 3000);
		// After reset, unity gain reproduces the baseline exactly, with no tolerance.
		for (int k = 0; k < 3000; k++) assertEquals(unity[k], played[k]);

		ViewFlipper pages = m.findViewById(R.id.viewflip);
		m.findViewById(R.id.flipbutton).performClick();
		assertEquals(1, pages.getDisplayedChild());
		// A rightward swipe of 240 pixels across fader 9 flips back to the first page.
		TestApp.swipe(m.findViewById(R.id.fader9), 10, 5, 130, 5, 250, 5);
		assertEquals(0, pages.getDisplayedChild());

		fadercontrol made = new fadercontrol(m); // one made in code draws and slides as the layout's do
		made.layout(0, 0, 60, 400);
		TestApp.draw(made);
		TestApp.slide(made, 2.0f);
		assertEquals(2.0, made.GetVolume(), 0.02);
	}

	@Test
	public void reopensOnStoredLevelsAndMovesOnlyOnDeliberateGestures() {
		mixer m = open();
		fadercontrol fader5 = m.findViewById(R.id.fader5), fader6 = m.findViewById(R.id.fader6);
		TestApp.slide(fader5, 0.25f);
		m.findViewById(R.id.mutebutton5).performClick();
		TestApp.slide(m.findViewById(R.id.fader17), 1.5f);
		((SeekBar) m.findViewById(R.id.panslider)).setProgress(80); // the master fader is not a pan target
		assertEquals(80, globalSounds.sound5.GetPan());
		// The touch lands below the knob and drags upward, so the volume must stay at 1.
		TestApp.swipe(fader6, 5, fader6.getHeight() - 5, 5, 10, 5, 10); // down below the knob
		assertEquals(1.0, globalSounds.sound6.GetVolume(), 0);
		// A 50-pixel leftward swipe is too short to flip the page.
		TestApp.swipe(fader6, 200, 5, 175, 5, 150, 5); // too short to flip
		assertEquals(0, ((ViewFlipper) m.findViewById(R.id.viewflip)).getDisplayedChild());

		TestApp.tap(main, R.id.mastervolumeknob);
		m = TestApp.opened(main, mixer.class);
		// The reopened mixer reads its fader positions and mute colours from the stored levels,
		// not from defaults.
		assertEquals(0.25, ((fadercontrol) m.findViewById(R.id.fader5)).GetVolume(), 0.01);
		assertEquals(1.5, ((fadercontrol) m.findViewById(R.id.fader17)).GetVolume(), 0.01);
		assertEquals(Color.RED, ((Button) m.findViewById(R.id.mutebutton5)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((Button) m.findViewById(R.id.mutebutton6)).getCurrentTextColor());
	}
}
