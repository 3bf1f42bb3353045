/*
 * Tests of MIDI file import against 1/16, 1/32 and finer grids. midi builds a minimal format-1
 * Standard MIDI File in memory, with chunk and vlq supplying its framing. load writes the bytes
 * into the midifiles folder and passes the path to the main activity as a file-picker result.
 * steps reads back which of a pattern's sixteen steps a sound has set. The grid, tempo and sounds
 * are statics, so defaults resets them before and after each test.
 */
package electrum2.drums;

import static electrum2.drums.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import electrum2.drumslite.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MIDI import (midiparser, miditrack and electrum.loadMIDIFile) on files of each grid. */
@RunWith(RobolectricTestRunner.class)
public class MidiImportTest {
	/**
	 * Runs both before and after each test, so statics changed by an import cannot leak into other
	 * test classes.
	 */
	@Before
	@After
	public void defaults() {
		new MainScreenJobsTest().defaults();
	}

	/**
	 * A format-1 file at 96 PPQ as the app's exporter writes it: a tempo track, then per name a
	 * track with its name and, at each tick, a note-off then a note-on (every second one with the
	 * accent velocity 0x80), closed by a note-off one beat after the last note.
	 */
	static byte[] midi(int uspq, Object... namesAndTicks) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Header chunk: length 6, format 1, then a one-byte track count (the named tracks plus the
		// tempo track), then 96 ticks per quarter note.
		out.writeBytes(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) (namesAndTicks.length / 2 + 1), 0, 96});
		// The tempo meta event carries microseconds per quarter in three big-endian bytes: 500000
		// gives 120 bpm and 600000 gives 100 bpm.
		chunk(out, new byte[] {0, (byte) 0xFF, 0x51, 3, (byte) (uspq >> 16), (byte) (uspq >> 8), (byte) uspq, 0, (byte) 0xFF, 0x2F, 0});
		for (int t = 0; t < namesAndTicks.length; t += 2) {
			String name = (String) namesAndTicks[t];
			ByteArrayOutputStream track = new ByteArrayOutputStream();
			// Track name meta event; its length byte holds the name's length, which matches the
			// written bytes only for single-byte characters.
			track.writeBytes(new byte[] {0, (byte) 0xFF, 3, (byte) name.length()});
			track.writeBytes(name.getBytes());
			int last = 0;
			int[] ticks = (int[]) namesAndTicks[t + 1];
			for (int i = 0; i < ticks.length; i++) {
				// Delta times are relative to the previous event, so each tick is written minus
				// the last one, starting from 0.
				vlq(track, ticks[i] - last);
				track.writeBytes(new byte[] {(byte) 0x80, 60, 0x60, 0, (byte) 0x90, 60, (byte) (i % 2 == 0 ? 0x60 : 0x80)});
				last = ticks[i];
			}
			// The closing note-off falls 96 ticks, one quarter, after the last note-on.
			vlq(track, 96);
			track.writeBytes(new byte[] {(byte) 0x80, 60, 0x60, 0, (byte) 0xFF, 0x2F, 0});
			chunk(out, track.toByteArray());
		}
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, byte[] body) {
		// Only the low 16 bits of the body length are written into the four-byte field, so bodies
		// must stay under 65536 bytes.
		out.writeBytes(new byte[] {'M', 'T', 'r', 'k', 0, 0, (byte) (body.length >> 8), (byte) body.length});
		out.writeBytes(body);
	}

	static void vlq(ByteArrayOutputStream out, int value) {
		// Writes at most two bytes, so values must be below 16384; for example, 360 becomes 0x82
		// then 0x68.
		if (value >= 128) out.write(0x80 | (value >> 7));
		out.write(value & 0x7F);
	}

	/** The steps of a sound set in a pattern, e.g. "[0, 4]". */
	static String steps(soundObj sound, int pattern) {
		List<Integer> set = new ArrayList<>();
		// Only the first sixteen steps of the pattern are read.
		for (int i = 0; i < 16; i++) {
			if (sound.playslot[pattern][i]) set.add(i);
		}
		return set.toString();
	}

	static void load(electrum main, byte[] file) throws Exception {
		File mid = new File(globalSounds.externalstorage, "electrum/midifiles/test.mid");
		Files.write(mid.toPath(), file);
		// 84 is the request code whose result makes the activity read the "loadmidifile" path and
		// import the file.
		main.onActivityResult(84, Activity.RESULT_OK, new Intent().putExtra("loadmidifile", mid.getPath()));
	}

	@Test
	public void importsSixteenAndThirtyTwoSlotFilesAndRefusesOnesFinerThan32ndNotes() throws Exception {
		electrum main = TestApp.start();
		// 1/16: 24 ticks a step, 384 a measure; a measure fills one pattern; a long name is cut to 7
		load(main, midi(500000, "Hand Clap Long", new int[] {24, 72, 384 + 360}, "Hat", new int[] {0, 48, 96, 384}));
		assertEquals("1/16 Res.", text(main, R.id.resolutiontext));
		assertEquals(16, electrum.numberofslots);
		assertEquals("120.0 bpm", text(main, R.id.bpmtext));
		assertEquals("Hat", globalSounds.sound1.drumname);
		assertEquals("[0, 2, 4]", steps(globalSounds.sound1, 0));
		assertEquals("[0]", steps(globalSounds.sound1, 1));
		assertEquals("Hand Cl", globalSounds.sound2.drumname);
		assertEquals("[1, 3]", steps(globalSounds.sound2, 0));
		assertEquals("[15]", steps(globalSounds.sound2, 1));
		assertEquals("[]", steps(globalSounds.sound2, 2));

		// 1/32: 12 ticks a step; a measure fills two 16-step patterns
		load(main, midi(600000, "Shaker", new int[] {0, 12, 36, 372, 384}));
		assertEquals("1/32 Res.", text(main, R.id.resolutiontext));
		assertEquals(32, electrum.slotspermeasure);
		assertEquals(16, electrum.numberofslots);
		assertEquals("100.0 bpm", text(main, R.id.bpmtext));
		assertEquals("[0, 1, 3]", steps(globalSounds.sound1, 0));
		assertEquals("[15]", steps(globalSounds.sound1, 1));
		assertEquals("[0]", steps(globalSounds.sound1, 2));
		// This file has only one named track, so the second sound gets no steps.
		assertFalse(globalSounds.sound2.MustPlayInPattern(0));

		// 1/64 (a note 6 ticks in) is refused: the grid stays and no steps are imported
		load(main, midi(500000, "Roll", new int[] {0, 6, 24}));
		assertEquals("1/32 Res.", text(main, R.id.resolutiontext));
		assertEquals(32, electrum.slotspermeasure);
		assertFalse(globalSounds.sound1.MustPlayInPattern(0));
		assertEquals("Shaker", globalSounds.sound1.drumname);
	}
}
