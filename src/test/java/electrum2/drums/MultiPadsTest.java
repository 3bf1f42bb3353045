/*
 * Tests of the multitouch pad view. open reaches the multidrumpads view through the main menu.
 * fingers builds MotionEvents with chosen pointer ids and points and dispatches them to the view.
 * middle and corner derive touch points from a pad's rectangle, and hit is a down followed by an
 * up. Tracks started by the pads are read from the static AudioOutput list, and TestApp.lastTrack
 * gives the newest one.
 */
package electrum2.drums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.ViewGroup;
import electrum2.drums.stubs.AudioOutput;
import electrum2.drumslite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MultiPadsTest {
	/**
	 * Static and only ever increased, so each event is 20 later than the one before, even across
	 * tests.
	 */
	private static long time;

	private static multidrumpads open(electrum main) {
		multipadsactivity screen = TestApp.open(TestApp.select(main, "Play Multitouch Pads"), multipadsactivity.class);
		// The pad view is the first child of the screen's background layout.
		return (multidrumpads) ((ViewGroup) screen.findViewById(R.id.background)).getChildAt(0);
	}

	/** A touch event with a finger at each point {x, y}; pointer ids are the indexes. */
	private static void fingers(multidrumpads pads, int action, float[]... at) {
		int[] id = new int[at.length];
		for (int i = 0; i < at.length; i++) id[i] = i;
		fingers(pads, action, id, at);
	}

	/** A touch event with the finger of each id at its point {x, y}. */
	private static void fingers(multidrumpads pads, int action, int[] id, float[]... at) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[at.length];
		MotionEvent.PointerCoords[] xy = new MotionEvent.PointerCoords[at.length];
		for (int i = 0; i < at.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = id[i];
			xy[i] = new MotionEvent.PointerCoords();
			xy[i].x = at[i][0];
			xy[i].y = at[i][1];
		}
		time += 20;
		// The event has downTime 0, the advancing event time, and unit x and y precision; meta
		// state, buttons, device, edge flags, source and flags are all 0.
		MotionEvent e = MotionEvent.obtain(0, time, action, at.length, ids, xy, 0, 0, 1, 1, 0, 0, 0, 0);
		pads.dispatchTouchEvent(e);
		// The event is recycled once dispatch returns, so the view must not keep a reference to
		// it.
		e.recycle();
	}

	private static float[] middle(multidrumpads pads, int pad) {
		multidrumpads.pad p = pads.padarray[pad];
		return new float[] {p.left + p.width / 2f, p.top + p.height / 2f};
	}

	private static float[] corner(multidrumpads pads, int pad) {
		multidrumpads.pad p = pads.padarray[pad];
		// The pad's bottom-right corner, which the tests use as the spot that toggles looping.
		return new float[] {p.left + p.width, p.top + p.height};
	}

	private static void hit(multidrumpads pads, float[] at) {
		fingers(pads, MotionEvent.ACTION_DOWN, at);
		fingers(pads, MotionEvent.ACTION_UP, at);
	}

	@Test
	public void padsPlayTogetherLoopAndCut() {
		electrum main = TestApp.start();
		multidrumpads pads = open(main);
		fingers(pads, MotionEvent.ACTION_DOWN, middle(pads, 0));
		AudioOutput first = TestApp.lastTrack();
		// The pointer index is shifted into the action, so this is the second finger (index 1)
		// coming down on pad 5, which plays sound 6.
		fingers(pads, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), middle(pads, 0), middle(pads, 5));
		AudioOutput second = TestApp.lastTrack();
		fingers(pads, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), middle(pads, 0), middle(pads, 5));
		// Lifting both fingers leaves both tracks playing.
		fingers(pads, MotionEvent.ACTION_UP, middle(pads, 0));
		assertArrayEquals(TestApp.sound(globalSounds.sound1), first.written());
		assertArrayEquals(TestApp.sound(globalSounds.sound6), second.written());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.track().getPlayState());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, second.track().getPlayState());

		hit(pads, corner(pads, 2));
		assertTrue(pads.padarray[2].looped);
		int before = AudioOutput.tracks.size();
		// A hit on a looped pad starts exactly one new track.
		hit(pads, middle(pads, 2));
		AudioOutput looped = TestApp.lastTrack();
		assertEquals(before + 1, AudioOutput.tracks.size());
		// Turning the loop off stops the looped track but leaves pad 1's track untouched.
		hit(pads, corner(pads, 2));
		assertFalse(pads.padarray[2].looped);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, looped.track().getPlayState());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.track().getPlayState());

		bpmsettings settings = TestApp.open(TestApp.select(main, "BPM/Res/Len"), bpmsettings.class);
		// The cut-pads option, turned on in the settings screen, makes a new hit stop the previous
		// pad's track.
		settings.findViewById(R.id.cutpadscheck).performClick();
		pads = open(main);
		hit(pads, middle(pads, 0));
		first = TestApp.lastTrack();
		hit(pads, middle(pads, 1));
		assertArrayEquals(TestApp.sound(globalSounds.sound2), TestApp.lastTrack().written());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, first.track().getPlayState());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, TestApp.lastTrack().track().getPlayState());
	}

	@Test
	public void aFingerWhoseIdIsNotItsIndexPlaysAndLiftsItsOwnPad() {
		multidrumpads pads = open(TestApp.start());
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		fingers(pads, MotionEvent.ACTION_DOWN, middle(pads, 0));
		fingers(pads, MotionEvent.ACTION_POINTER_DOWN | second, middle(pads, 0), middle(pads, 5));
		// With no index in the action, index 0 is lifted, which is finger 0; finger 1 is left, now
		// at index 0.
		fingers(pads, MotionEvent.ACTION_POINTER_UP, middle(pads, 0), middle(pads, 5)); // finger 1 is now at index 0
		// Finger id 2 comes down at index 1 on pad 10, which plays sound 11.
		fingers(pads, MotionEvent.ACTION_POINTER_DOWN | second, new int[] {1, 2}, middle(pads, 5), middle(pads, 10));
		assertArrayEquals(TestApp.sound(globalSounds.sound11), TestApp.lastTrack().written());
		fingers(pads, MotionEvent.ACTION_POINTER_UP, new int[] {1, 2}, middle(pads, 5), middle(pads, 10));
		fingers(pads, MotionEvent.ACTION_UP, new int[] {2}, middle(pads, 10));
		// Both pads end inactive only if each lift is matched to the pad by pointer id rather than
		// by index.
		assertFalse(pads.padarray[5].active);
		assertFalse(pads.padarray[10].active);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void padsKeepTheirPlacesWhenTheViewIsSizedAgain() {
		multidrumpads pads = open(TestApp.start());
		int left = pads.padarray[5].left, width = pads.padarray[5].width, w = pads.getWidth(), h = pads.getHeight();
		// Swaps width and height, as a rotation does, then restores them; pad 5 must end where it
		// began.
		pads.layout(pads.getLeft(), pads.getTop(), pads.getLeft() + h, pads.getTop() + w); // turned, then back
		pads.layout(pads.getLeft(), pads.getTop(), pads.getLeft() + w, pads.getTop() + h);
		assertEquals(left, pads.padarray[5].left);
		assertEquals(width, pads.padarray[5].width);
	}

	@Test
	public void onlyAPadsBodyPlaysAndAHitRestartsOnlyItsOwnPad() {
		multidrumpads pads = open(TestApp.start());
		int none = AudioOutput.tracks.size();
		multidrumpads.pad p = pads.padarray[0];
		// One pixel past pad 1's right edge lies in the gap before pad 2, which plays nothing.
		hit(pads, new float[] {p.left + p.width + 1, p.top + p.height / 2f}); // the gap between pads 1 and 2
		// The loop spot toggles looping without starting a track.
		hit(pads, corner(pads, 0)); // the loop spot, which reaches into the next pads
		assertEquals(none, AudioOutput.tracks.size());
		assertTrue(pads.padarray[0].looped);
		hit(pads, middle(pads, 4));
		AudioOutput first = TestApp.lastTrack();
		hit(pads, middle(pads, 7));
		AudioOutput other = TestApp.lastTrack();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.track().getPlayState()); // the lift leaves it sounding
		// A second hit on pad 5 stops its own earlier track and starts a new one, while pad 8
		// keeps playing.
		hit(pads, middle(pads, 4));
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, first.track().getPlayState());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, other.track().getPlayState());
		assertArrayEquals(TestApp.sound(globalSounds.sound5), TestApp.lastTrack().written());
	}
}
