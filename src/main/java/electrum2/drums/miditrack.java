/*
 * Holds one track's recorded event times for in-order reading. midiparser appends times and sets
 * hasnoteons. Consumers call init to rewind the cursor and then call getNextNoteTime until it
 * returns -1.
 */
package electrum2.drums;

import java.util.ArrayList;

/**
 * One MTrk chunk as filled by midiparser.parseTracks: the absolute tick of every note-on and the
 * track name.
 */
public class miditrack {

	/** Text of the first FF 03 meta event, or null. */
	public String trackname = null;
	/** Note-on times in ticks from the track start, in file order. */
	ArrayList<Long> notetimes = new ArrayList<Long>();
	/**
	 * Set only for a note-on with nonzero velocity, so a track holding only note-offs reports no
	 * events even if notetimes is not empty.
	 */
	boolean hasnoteons = false;
	/**
	 * Index of the next time getNextNoteTime returns; only init resets it.
	 */
	int current = 0;

	public miditrack() {
	}

	public boolean hasEvents() {
		return hasnoteons;
	}

	public void init() {
		current = 0;
	}

	/** Returns the next note-on time, or -1 when there are no more. */
	public long getNextNoteTime() {
		if (current >= notetimes.size()) {
			return -1;
		}
		return notetimes.get(current++);
	}
}
