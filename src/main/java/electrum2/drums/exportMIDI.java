/*
 * Writes drum patterns as a multi-track MIDI file to a DataOutputStream, using static state shared
 * by all calls. Init sets tempo, step spacing and track count and turns sequence mode off;
 * SetSequenceMode, if used, must come after it to replace the single pattern with a chain of
 * patterns. Doit writes the header and a tempo track, then one track per sound through
 * WriteSoundData. WriteSoundData computes the track length with getPatternDataSize before emitting
 * the same events with writePatternData. Failures are caught, recorded in errmessage and reported
 * as a false return.
 */
package electrum2.drums;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class exportMIDI {
	
	static byte numtracks=2;
	
	/**
	 * Ticks between two of a pattern's 16 steps. Init picks 48, 24 or 12 for 8, 16 or 32 and
	 * leaves the value unchanged for any other input.
	 */
	static int resolution=24;
	static double BPM = 90.65F;
	
	/**
	 * Running tick position and the tick of the last note-on. They are kept across
	 * writePatternData so deltas are relative to the previous event, and they are reset for each
	 * track.
	 */
	static int patternposcounter, lastpatternpos;
	
	static byte[] mainheader = {'M','T','h','d'};
	static byte[] trackheader = {'M','T','r','k'};
	/**
	 * A track length of 11 covers the 4-byte tempo event, its three value bytes and the 4-byte end
	 * marker that Doit writes after it.
	 */
	static byte[] firsttrackheader = {'M','T','r','k',0,0,0,11};
	/**
	 * Doit appends the track-count byte separately.
	 */
	static byte[] headerdata = {0x00,0x00,0x00,0x06, 0x00,0x01, 0x00}; // numtracks not added
	static byte[] divisions = {0x00,0x60};
	static byte[] tempostart = {0x00, (byte) 255,0x51,0x03 };
	static byte[] stopmarker = {0,(byte) 0xFF,0x2F,0x00};
	static byte[] stringdata = {0x00, (byte) 0xFF,0x03};
	static byte[] pandata = {0x00, (byte) 0xB0,10, 64};
	static byte[] patchdata = {0x00, (byte) 0xC0,0};
	static byte[] noteoff = {(byte) 0x80, 60,96};
	static byte[] noteon = {(byte) 0x90, 60,96};
	static byte[] noteonaccent = {(byte) 0x90, 60, 127};
	
	static boolean sequencemode = false;
	static int[] sequencelist = null;
	static void Init(int numtr, float tempo, int res) {
		sequencemode = false;
		numtracks = (byte) numtr;
		BPM = tempo;
		switch (res) {
			case 8:
				resolution = 48;
				break;
			case 16:
				resolution = 24;
				break;
			case 32:
				resolution = 12;
				break;
		}
	}
	/**
	 * Sequence entries are 1-based pattern numbers as text and are stored 0-based; a non-numeric
	 * entry throws NumberFormatException. In sequence mode the pattern argument of the other
	 * methods is ignored.
	 */
	static void SetSequenceMode(ArrayList<String> sequence) {
		
		sequencelist = new int[sequence.size()];
		for (int i=0; i<sequence.size(); i++) {
			Integer rettal = new Integer(sequence.get(i));
			sequencelist[i] = rettal.intValue() - 1;
		}
		sequencemode = true;

	}
	/**
	 * Counts true entries of playslot for the pattern, or for each chained pattern, over the first
	 * playslot.length columns.
	 */
	static int countpatternplayslots(soundObj sound, int pattern)
	{
		int ret = 0;
		boolean[][] playslot = sound.playslot;
		
		if (!sequencemode) {
			for (int i=0; i<playslot.length; i++) {
				if (playslot[pattern][i]) {
					ret++;
				}
			}
		}
		else {
			for (int j=0; j<sequencelist.length; j++) {
				pattern = sequencelist[j];
				for (int i=0; i<playslot.length; i++) {
					if (playslot[pattern][i]) {
						ret++;
					}
				}
				
			}
		}
		
		return ret;
	}
	
	/**
	 * Must match writePatternData byte for byte, because its result is written as the track length
	 * before the events. Each hit costs its delta's variable-length size plus 3 + 1 + 3 bytes.
	 * Normal and accented note-ons are both 3 bytes, so accents don't change the size. Example at
	 * resolution 24 with one hit on step 0: 1+3+1+3 = 8 bytes, then the final delta of 384 ticks
	 * takes 2 bytes plus 3 for the note-off, 13 in total.
	 */
	static int getPatternDataSize(soundObj sound, int pattern)
	{
		int ret = 0;
		int patternpos=0;
		int lastpos=0;
		int i, j;
		boolean[][] playslot = sound.playslot;
		boolean[][] accentslot = sound.accentslot;
		
		if (!sequencemode) {
			for (i=0; i<16; i++) {
				if (playslot[pattern][i] || accentslot[pattern][i]) {
		    		try {
			    		int onpos = patternpos-lastpos;
			    		int varsize = getVariableLenSize(onpos);
			    		ret += varsize;
						ret += noteoff.length; // noteoff command
						ret += getVariableLenSize(0); // variable length of first note
						ret += noteon.length; // first note on
						
						lastpos = patternpos;
		    		}
		    		catch (Exception e) { ; }
				} // end if
				patternpos += resolution;	
			} // end i
		}
		
		// Pattern chain mode
		else {
			for (j=0; j<sequencelist.length; j++) {
				pattern = sequencelist[j];
				for (i=0; i<16; i++) {
					if (playslot[pattern][i] || accentslot[pattern][i]) {
			    		try {
				    		int onpos = patternpos-lastpos;
				    		int varsize = getVariableLenSize(onpos);
				    		ret += varsize;
							ret += noteoff.length; // noteoff command
							ret += getVariableLenSize(0); // variable length of first note
							ret += noteon.length; // first note on
							
							lastpos = patternpos;
			    		}
			    		catch (Exception e) { ; }
					} // end if
					patternpos += resolution;	
				} // end i					
				
			} // end j
		}

		// now lastpos is at last note ON and pattern counter is at end (but before the noteoff) position
		int onpos = patternpos-lastpos;
		int varsize = getVariableLenSize(onpos);

		try {
			ret += varsize;
			ret += noteoff.length;
		} catch (Exception e) { ; }
		
		return ret;

	}
	
static void resetPatternCounter() 	
	{
		patternposcounter = 0;
		lastpatternpos = 0;
	}


	/**
	 * Each hit first writes a note-off after the ticks elapsed since the previous note-on, then a
	 * note-on with zero delta. The note-on uses the higher velocity when accentslot is set. The
	 * first hit's note-off has no earlier note to end. The counter advances on empty steps too, so
	 * silence lengthens the next delta. Errors are recorded and writing continues.
	 */
	static boolean writePatternData(DataOutputStream out, soundObj sound, int pattern) 
	{
		boolean retval = true;
		boolean[][] playslot = sound.playslot;
		boolean[][] accentslot = sound.accentslot;
		
		int i, j;
		
		// Not pattern chaining mode

		if (!sequencemode) {
			for (i=0; i<16; i++) {
				if (playslot[pattern][i] || accentslot[pattern][i]) {
		    		try {
		    			int onpos = patternposcounter-lastpatternpos;
			    		writeVariableLen(out, onpos);
						out.write(noteoff,0,noteoff.length); // noteoff command
						writeVariableLen(out, 0); // variable length of first note
						if (accentslot[pattern][i]) {
							out.write(noteonaccent,0,noteonaccent.length); // first note on
						}
						else {
							out.write(noteon,0,noteon.length); // first note on
						}
						
						lastpatternpos = patternposcounter;
		    		}
		    		catch (Exception e) {
		    			errmessage = e.getMessage();
		    			retval = false;
		    		}
				} // end if
				patternposcounter += resolution;	
			} // end i
		}
		
		// Yes pattern chaining mode
		else 
		{
			for (j=0; j<sequencelist.length; j++) {
				pattern = sequencelist[j];
				for (i=0; i<16; i++) {
					if (playslot[pattern][i] || accentslot[pattern][i]) {
			    		try {
			    			int onpos = patternposcounter-lastpatternpos;
				    		writeVariableLen(out, onpos);
							out.write(noteoff,0,noteoff.length); // noteoff command
							writeVariableLen(out, 0); // variable length of first note
							if (accentslot[pattern][i]) {
								out.write(noteonaccent,0,noteonaccent.length); // first note on
							}
							else {
								out.write(noteon,0,noteon.length); // first note on
							}
							
							lastpatternpos = patternposcounter;
			    		}
			    		catch (Exception e) {
			    			errmessage = e.getMessage();
			    			retval = false;
			    		}
					} // end if
					patternposcounter += resolution;	
				} // end i
				
			} // end j
			
		} // end pattern chaining mode

		// Write last noteoff
		int onpos = patternposcounter-lastpatternpos;
		
		// Closes the last note at the end of the pattern or chain. With no hits at all, this is a
		// single note-off after the whole length.
		writeVariableLen(out, onpos);
		
		try {
			out.write(noteoff,0,noteoff.length);
		} catch (Exception e) 
		{ errmessage = e.getMessage();
		retval = false; }
		
		return retval;
	}
	/**
	 * Encodes len in MIDI variable-length form: 7 bits per byte, high groups first, with bit 7 set
	 * on every byte but the last. The first loop packs the groups into midibuffer from the low
	 * end; the second emits its low byte and shifts. Example: 200 packs to 0x4881 and is written
	 * as 0x81 0x48, which is 1×128 + 72.
	 */
	static boolean writeVariableLen(DataOutputStream out, int len)
	{
		boolean retval=true;
		int midibuffer = len & 0x7f;
		int tmpval = len;
		while ((tmpval >>=7) > 0) 
		{
			midibuffer <<= 8;
			midibuffer |= 0x80;
			midibuffer += (tmpval & 0x7f);
		}

		while (true)
		{
			try {
				
				// Each pass writes only the low byte of the big-endian 4-byte array, at index 3.
				byte[] buffer = ByteBuffer.allocate(4).putInt(midibuffer).array();
				out.write(buffer, 3, 1);
	            if ((midibuffer & 0x80) != 0) { 
	            	midibuffer >>= 8;
	            }
	            else { break; }
			}
			catch (Exception e) { errmessage = e.getMessage(); retval = false; break; }
		}
		return retval;
	}
	static void preparesoundchannel(int channel)
	{
	}

	static String errmessage = "";
	
	public static boolean WriteSoundData(DataOutputStream out, soundObj sound, int pattern) {
		boolean retval = false;
		try {
		String name = sound.drumname;
		out.write(trackheader,0,trackheader.length);
		// Each track's deltas start again from tick 0.
		resetPatternCounter();
		int tracksize = 0;
		// string size + stringdata-header and length byte + pandata + patchdata + stopmarker + patterndata
		tracksize += name.length() + 4 + pandata.length + patchdata.length + stopmarker.length + getPatternDataSize(sound, pattern);  
				
		// writeInt writes the length as 4 big-endian bytes.
		out.writeInt(tracksize);
		out.write(stringdata,0,stringdata.length);
		out.write((byte) name.length());
		out.write(name.getBytes());
		out.write(pandata,0,pandata.length);
		out.write(patchdata,0,patchdata.length);
		
		writePatternData(out, sound,pattern);

		out.write(stopmarker,0,stopmarker.length);
		retval = true;
		} catch (Exception e) { errmessage = e.getMessage(); retval = false; }
		
		return retval;
	}
	
	public static boolean Doit(DataOutputStream out, int pattern) 
	{
		
		boolean retval = true;
		try 
		{
				
			// The header's track count is numtracks plus one, counting the tempo track written
			// below.
			int myNumtracks = numtracks + 1;
			
			byte midi_numtracks = (byte) myNumtracks; 
			// Microseconds per quarter note from BPM; for example, 120 BPM gives 500000. The three
			// low bytes of its big-endian form follow the tempo event.
			int uspq = (int) ((60.0 / BPM) * 1000000);
			
			out.write(mainheader,0,mainheader.length);
			out.write(headerdata,0,headerdata.length);
			out.writeByte(midi_numtracks);
			out.write(divisions,0,divisions.length);
			out.write(firsttrackheader,0,firsttrackheader.length);
			out.write(tempostart,0,tempostart.length);
			byte[] buffer = ByteBuffer.allocate(4).putInt(uspq).array();
			out.write(buffer,1,3);
			out.write(stopmarker,0,stopmarker.length);
			
			// Sound tracks are written in this fixed order. Each call runs even after an earlier
			// failure, and retval stays true only if every one succeeded.
			retval &= WriteSoundData(out, globalSounds.sound1, pattern);
			retval &= WriteSoundData(out, globalSounds.sound2, pattern);
			retval &= WriteSoundData(out, globalSounds.sound3, pattern);
			retval &= WriteSoundData(out, globalSounds.sound4, pattern);
			retval &= WriteSoundData(out, globalSounds.sound5, pattern);
			retval &= WriteSoundData(out, globalSounds.sound6, pattern);
			retval &= WriteSoundData(out, globalSounds.sound7, pattern);
			retval &= WriteSoundData(out, globalSounds.sound8, pattern);

		 }
		catch (Exception e) {
			errmessage =  e.getMessage();
			retval = false;
		}
		
		return retval;
		
	}
		
	/**
	 * Counts the bytes writeVariableLen would emit by running the same packing. Values 0 to 127
	 * give 1 byte, and 128 to 16383 give 2.
	 */
	static int getVariableLenSize(int len)
	{
		int size=0;
		int midibuffer = len & 0x7f;
		int tmpval = len;
		while ((tmpval >>=7) > 0) 
		{
			midibuffer <<= 8;
			midibuffer |= 0x80;
			midibuffer += (tmpval & 0x7f);
		}

		while (true)
		{
			size++;
            if ((midibuffer & 0x80) != 0) { 
            	midibuffer >>= 8;
            }
            else { break; }
			
		}
		
		return size;
	}


}
