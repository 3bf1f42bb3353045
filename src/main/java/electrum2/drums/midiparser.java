/*
 * Parses a Standard MIDI File held in a byte array and records the absolute tick of every note
 * event into miditrack objects. parseHeader checks the MThd chunk, stores the track count and
 * ticks per quarter (ppq), and moves the cursor pos past the header. parseTracks then walks chunks
 * from pos and hands each MTrk body to parseTrack. All tracks share ppq, the first tempo event
 * found (bpm) and the finest grid any note-on needs (maxdivision). setOption must be called before
 * parseTracks for note-offs to be left out.
 */
package electrum2.drums;

/**
 * Reads a Standard MIDI File held in memory. parseHeader must come before parseTracks.
 */
public class midiparser {

	public enum MidiOptions { DO_NOT_TRACK_OFF_NOTES }

	byte[] data;
	/**
	 * Read cursor shared by parseHeader and parseTracks; it always points at the start of the next
	 * chunk.
	 */
	int pos = 0;
	/**
	 * While true, note-off events (0x80, or 0x90 with velocity 0) also add their times to
	 * notetimes.
	 */
	boolean trackoffnotes = true;
	short numtracks = 0;
	int ppq = 0;
	/**
	 * Stays at 120 unless a tempo meta event with a positive value is found.
	 */
	float bpm = 120;
	/**
	 * Only the first valid tempo event in the whole file sets bpm; later ones in any track are
	 * ignored.
	 */
	boolean tempofound = false;
	/**
	 * Largest per-note denominator seen by parseTrack; getMaxDivision turns it into the value
	 * callers use.
	 */
	int maxdivision = 0;

	public midiparser(byte[] mididata) {
		data = mididata;
	}

	public void setOption(MidiOptions option) {
		if (option == MidiOptions.DO_NOT_TRACK_OFF_NOTES) {
			trackoffnotes = false;
		}
	}

	/** Reads MThd. False if it is missing or the division is SMPTE-based. */
	public boolean parseHeader() {
		// 14 bytes is the 8-byte chunk header plus the 6 bytes of format, track count and
		// division.
		if (data == null || data.length < 14 || data[0] != 'M' || data[1] != 'T' || data[2] != 'h' || data[3] != 'd') {
			return false;
		}
		// Read as long so that a length with the top bit set cannot turn negative.
		long len = read32(4);
		if (len < 6 || 8 + len > data.length) {
			return false;
		}
		numtracks = (short) read16(10);
		int division = read16(12);
		// Bit 15 set means SMPTE frames; 0 ticks per quarter is unusable.
		if ((division & 0x8000) != 0 || division == 0) {
			return false;
		}
		ppq = division;
		// Skips the whole declared header length, so a header longer than 6 bytes is still stepped
		// over.
		pos = 8 + (int) len;
		return true;
	}

	public short getNumTracks() {
		return numtracks;
	}

	public int getPPQ() {
		return ppq;
	}

	public float getBpm() {
		return bpm;
	}

	/** Slots per quarter note the note-on times need; 1 and 2 are raised to 4. Never 0. */
	public int getMaxDivision() {
		// Example: notes only on quarters give 1 and notes on eighths give 2; both become 4, a
		// sixteenth grid.
		if (maxdivision < 3) {
			return 4;
		}
		return maxdivision;
	}

	/** Fills tracks[k] from the k-th MTrk chunk. False if the file is malformed or too short. */
	public boolean parseTracks(miditrack[] tracks) {
		// Reads past the array inside parseTrack, such as a truncated variable-length number,
		// throw; the catch turns them into false.
		try {
			for (int k = 0; k < tracks.length; k++) {
				boolean found = false;
				// Each k may consume several chunks; if the chunks run out before tracks.length
				// MTrk chunks are found, the result is false.
				while (!found) {
					if (pos + 8 > data.length) {
						return false;
					}
					long len = read32(pos + 4);
					int start = pos + 8;
					if (start + len > data.length) {
						return false;
					}
					// pos moves to the next chunk before the body is parsed, so the next search
					// starts right after this chunk whatever the body holds.
					pos = start + (int) len;
					// Chunks other than MTrk are skipped.
					if (data[start - 8] == 'M' && data[start - 7] == 'T' && data[start - 6] == 'r' && data[start - 5] == 'k') {
						found = true;
						if (!parseTrack(tracks[k], start, pos)) {
							return false;
						}
					}
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
		return true;
	}

	/**
	 * Parses events from p up to end; time adds up the deltas, so every recorded time is absolute
	 * ticks from the track start.
	 */
	boolean parseTrack(miditrack track, int p, int end) {
		long time = 0;
		int status = 0;
		while (p < end) {
			// Delta time, a variable-length quantity.
			long delta = 0;
			int b;
			do {
				b = data[p++] & 0xff;
				// Seven bits per byte, high bit means more follow: bytes 0x81 0x00 give (1 << 7) |
				// 0 = 128.
				delta = (delta << 7) | (b & 0x7f);
			} while ((b & 0x80) != 0);
			time += delta;

			b = data[p] & 0xff;
			// A byte with the top bit clear is a data byte under running status; p is not
			// advanced, so it is read below as the first data byte.
			if ((b & 0x80) != 0) {
				status = b;
				p++;
			}
			else if (status == 0) {
				// Running status without a previous status byte.
				return false;
			}

			if (status == 0xFF || status == 0xF0 || status == 0xF7) {
				int type = 0;
				if (status == 0xFF) {
					// Only FF carries a type byte; F0 and F7 sysex go straight to their length.
					type = data[p++] & 0xff;
				}
				long len = 0;
				do {
					b = data[p++] & 0xff;
					len = (len << 7) | (b & 0x7f);
				} while ((b & 0x80) != 0);
				// An event whose payload runs past the chunk end rejects the whole track.
				if (p + len > end) {
					return false;
				}
				if (status == 0xFF && type == 0x51 && len >= 3 && !tempofound) {
					// 24-bit microseconds per quarter: 500000 gives 60000000 / 500000 = 120 bpm,
					// and 400000 gives 150.
					int uspq = ((data[p] & 0xff) << 16) | ((data[p + 1] & 0xff) << 8) | (data[p + 2] & 0xff);
					if (uspq > 0) {
						bpm = 60000000f / uspq;
						tempofound = true;
					}
				}
				if (status == 0xFF && type == 0x03 && track.trackname == null) {
					track.trackname = new String(data, p, (int) len);
				}
				p += (int) len;
				// Meta and sysex events cancel running status.
				status = 0;
				// End of track stops parsing even if bytes remain in the chunk.
				if (type == 0x2F) {
					break;
				}
			}
			else {
				int command = status & 0xF0;
				if (command == 0x90 || command == 0x80) {
					// Exactly two data bytes; the velocity is not masked, so 0x80 stays an
					// accented note-on.
					int velocity = data[p + 1] & 0xff;
					// A 0x90 with velocity 0 counts as a note-off, so it is recorded only while
					// trackoffnotes is set.
					boolean noteon = command == 0x90 && velocity != 0;
					if (noteon || trackoffnotes) {
						track.notetimes.add(time);
					}
					if (noteon) {
						track.hasnoteons = true;
						// d is the denominator of the note's position inside its quarter. With ppq
						// 96 and time 72: 72 % 96 = 72, gcd(72, 96) = 24, d = 96 / 24 = 4. Time 0
						// gives gcd(0, 96) = 96 and d = 1.
						int d = (int) (ppq / gcd(time % ppq, ppq));
						if (d > maxdivision) {
							maxdivision = d;
						}
					}
					p += 2;
				}
				else if (command == 0xC0 || command == 0xD0 || status == 0xF1 || status == 0xF3) {
					// One data byte: program change, channel pressure, and the system messages F1
					// and F3.
					p += 1;
				}
				else if (command == 0xA0 || command == 0xB0 || command == 0xE0 || status == 0xF2) {
					// Two data bytes. Status bytes in none of these lists, such as F6 or F8, take
					// none.
					p += 2;
				}
				// System messages do not set running status, so a following data byte without a
				// status is rejected.
				if (status >= 0xF0) {
					status = 0;
				}
			}
			// Catches a two-byte message whose data would lie past the chunk end.
			if (p > end) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Euclid's algorithm; gcd(a, 0) returns a, which gives d = 1 for a note exactly on a quarter.
	 */
	static long gcd(long a, long b) {
		while (b != 0) {
			long t = a % b;
			a = b;
			b = t;
		}
		return a;
	}

	int read16(int p) {
		// Big-endian, as all SMF numbers are.
		return ((data[p] & 0xff) << 8) | (data[p + 1] & 0xff);
	}

	long read32(int p) {
		return ((long) (data[p] & 0xff) << 24) | ((data[p + 1] & 0xff) << 16) | ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);
	}
}
