package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;

/**
 * Activity that renders the drum patterns to audio for preview or export, and imports MIDI files
 * into the first eight sounds' slot grids.
 */
public class electrum extends Activity
{
    public static float bpm = 120.0f;
    public static int numberofslots = 16; //number of slots in a pattern
    public static int samplefrequency = 22050;
    public static int samplesperslot = 0;
    boolean CreatingSound = false;
    public boolean PatternSequenceMode = false;
    public boolean IsExporting = false;

    public boolean exportringtone = false;
    Thread mBackground;
    int totalsamples;
    String exportFilename;
    int patternmultiplier;
    int patterncounter;
    ProgressBar exportprogress;
    TextView bpmText;
    TextView resolutionText;

    public static int slotspermeasure = 16;
    boolean canStop = false;

    FileInputStream midifile;

    // WAV header pieces: "RIFF" and the "WAVE" / "fmt " chunk up to the "data" tag
    static byte[] headerdata = {'R','I','F','F'}; 
    /**
     * Written right after the RIFF size. The four bytes that follow "data" are the data chunk
     * size, written separately from totalsamples.
     */
    static byte[] headerdata2 = {'W','A','V','E', 'f','m','t',' ', 16,0,0,0,1,0,2,0, 34,86,0,0, -120,88,1,0, 4,0,16,0, 'd','a','t','a'}; 
    
    private Runnable DoneExporting;
    private Runnable GlobalErrorHandler;
    private Runnable UpdatePattern;
    String globalErrorString;
    Handler patternHandler;
    Handler myGUIUpdateHandler;
    DecimalFormat onePlace = new DecimalFormat("0.0");
    int currentpattern = 0;
    int selectedpattern = 0;
    miditrack tracks[];
    public Runnable UpdateProgress;
    int progresscount = 0;

	/** Defines the actions performed when generating and exporting the sound */
    public void CreateExportedSound()
    {
	    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    	exportprogress.setVisibility(View.VISIBLE);
	    exportprogress.setMax(8);
	    exportprogress.setProgress(0);
	    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 1);
	    progresscount = 0;
        CreatingSound = true;
	    canStop = true;
	    // Saved because sequence mode overwrites currentpattern with each entry.
	    selectedpattern = currentpattern;
  	    patterncounter = 0;
  	    patternmultiplier = 1;
  	    if (globalSounds.hasvocals)
  	    {
  	    	globalSounds.vocals.openTrack(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename, 0);
  	    }
	    if (PatternSequenceMode)
	    {
  	    	// An empty sequence renders a single pass of the current pattern.
  	    	patternmultiplier = globalSounds.songsequence.size(); 
  	    	if (patternmultiplier == 0)
  	    	{
  	    		patternmultiplier = 1;
  	    	}
  	    	else
  	    	{
	  	    	// A non-numeric entry throws here on the calling thread, outside the render's
	  	    	// catch.
	  	    	Integer i = new Integer(globalSounds.songsequence.get(patterncounter)); 
	  	    	currentpattern = i - 1; 
  	    	}
  	    }
	    else
	    {
  	    	patternmultiplier = 1;
	    }

        mBackground = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (CreatingSound == true)
                {
                try
                {
	               // Samples per slot is one beat's samples divided by slots per beat. At 120 bpm
	               // a beat is 60/120*22050 = 11025 samples, so 16 slots per measure gives 11025/4
	               // = 2756, 12 gives 3675 and 32 gives 1378. Values below 4 make the divisor
	               // zero, and the catch below reports it.
	               samplesperslot = (int) (60f / bpm * samplefrequency) / (slotspermeasure / 4);
	               // Counts stereo frames, not shorts. With 16 slots, 2756 samples per slot and
	               // one pattern this is 44096, and the data chunk is then 44096*4 = 176384 bytes.
	               totalsamples = (numberofslots) * samplesperslot * patternmultiplier;
	        	   SetDrumsCurrentPattern();
				   
				   // Shuffle can delay a hit by at most half a slot.
				   globalSounds.shufflemax = samplesperslot / 2;
				   // Shuffled slots depend on resolution: odd sixteenths, the last slot of each
				   // triplet group at 12, every fourth from slot 1 at 32, and none at 8.
				   if (slotspermeasure == 16)
				   {
					   globalSounds.sound1.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound2.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound3.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound4.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound5.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound6.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound7.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound8.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound9.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound10.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound11.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound12.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound13.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound14.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound15.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound16.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
				   }
				   if (slotspermeasure == 8)
				   {
					   globalSounds.sound1.ClearShuffleSlots();
					   globalSounds.sound2.ClearShuffleSlots();
					   globalSounds.sound3.ClearShuffleSlots();
					   globalSounds.sound4.ClearShuffleSlots();
					   globalSounds.sound5.ClearShuffleSlots();
					   globalSounds.sound6.ClearShuffleSlots();
					   globalSounds.sound7.ClearShuffleSlots();
					   globalSounds.sound8.ClearShuffleSlots();
					   globalSounds.sound9.ClearShuffleSlots();
					   globalSounds.sound10.ClearShuffleSlots();
					   globalSounds.sound11.ClearShuffleSlots();
					   globalSounds.sound12.ClearShuffleSlots();
					   globalSounds.sound13.ClearShuffleSlots();
					   globalSounds.sound14.ClearShuffleSlots();
					   globalSounds.sound15.ClearShuffleSlots();
					   globalSounds.sound16.ClearShuffleSlots();
				   }
	    		   if (slotspermeasure == 12)
	    		   {
					   globalSounds.sound1.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound2.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound3.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound4.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound5.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound6.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound7.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound8.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound9.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound10.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound11.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound12.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound13.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound14.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound15.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound16.SetShuffleSlot(new int[] {2,5,8,11});
	    		   }
	    		   if (slotspermeasure == 32)
	    		   {
	    			   globalSounds.sound1.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound2.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound3.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound4.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound5.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound6.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound7.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound8.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound9.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound10.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound11.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound12.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound13.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound14.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound15.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound16.SetShuffleSlot(new int[] {1,5,9,13});
	    		   }
				   globalSounds.sound1.setSlotTime(samplesperslot);
				   globalSounds.sound2.setSlotTime(samplesperslot);
				   globalSounds.sound3.setSlotTime(samplesperslot);
				   globalSounds.sound4.setSlotTime(samplesperslot);
				   globalSounds.sound5.setSlotTime(samplesperslot);
				   globalSounds.sound6.setSlotTime(samplesperslot);
				   globalSounds.sound7.setSlotTime(samplesperslot);
				   globalSounds.sound8.setSlotTime(samplesperslot);
			   globalSounds.sound1.ResetSound();
			   globalSounds.sound2.ResetSound();
			   globalSounds.sound3.ResetSound();
			   globalSounds.sound4.ResetSound();
			   globalSounds.sound5.ResetSound();
			   globalSounds.sound6.ResetSound();
			   globalSounds.sound7.ResetSound();
			   globalSounds.sound8.ResetSound();
				globalSounds.sound9.setSlotTime(samplesperslot);
				globalSounds.sound10.setSlotTime(samplesperslot);
				globalSounds.sound11.setSlotTime(samplesperslot);
				globalSounds.sound12.setSlotTime(samplesperslot);
				globalSounds.sound13.setSlotTime(samplesperslot);
				globalSounds.sound14.setSlotTime(samplesperslot);
				globalSounds.sound15.setSlotTime(samplesperslot);
				globalSounds.sound16.setSlotTime(samplesperslot);
				globalSounds.sound9.ResetSound();
				globalSounds.sound10.ResetSound();
				globalSounds.sound11.ResetSound();
				globalSounds.sound12.ResetSound();
				globalSounds.sound13.ResetSound();
				globalSounds.sound14.ResetSound();
				globalSounds.sound15.ResetSound();
				globalSounds.sound16.ResetSound();

	        	 // This buffer holds one slot of interleaved stereo and is reused. Every slot is
	        	 // written out before soundi goes back to 0.
	        	 short[] samples = new short[samplesperslot * 2];  //left and right sample for every frame of one slot
	             // Progress is posted about every eighth of the render, which matches setMax(8).
	             int samplesbyslot = totalsamples / 8;
	    		 int NumSlots = numberofslots;
	    		 RandomAccessFile stream = null;
	    		 File wavfile = null;
	    		 
	    		 if (IsExporting == true)
	    		 {
	    			 if (exportringtone == false)
	    			 {
	    				 wavfile = new File(exportFilename + ".wav");
	    			 }
	    			 else
	    			 {
	    				 // The ringtone path goes through the native Ogg encoder, so no WAV file
	    				 // is opened and wavfile stays null.
	    				 exportFilename = exportFilename + ".ogg";
	    				 oggOpen(exportFilename);
	    			 }
	    		 }
	    		 else
	    		 {
	        		 wavfile = new File(globalSounds.externalstorage + "/electrum", "electrumsound.wav");
	    		 }
	    		 
	    		 if (exportringtone == false)
	    		 {

				   if (wavfile.exists() == true)
				   {
					   wavfile.delete();
				   }
				   wavfile.createNewFile();
				   // "rws" mode writes content and metadata synchronously on every write.
				   stream = new RandomAccessFile(wavfile.getPath(), "rws");


					ByteBuffer fs = ByteBuffer.allocate(4);
					ByteBuffer fz = ByteBuffer.allocate(4);
					fz.order(ByteOrder.LITTLE_ENDIAN);
					fs.order(ByteOrder.LITTLE_ENDIAN);
					// Both sizes come from totalsamples before any audio exists. The RIFF size is
					// the data size plus the 36 header bytes after it.
					fz.putInt(totalsamples * 4);
					fs.putInt(totalsamples * 4 + 36);
	        		stream.write(headerdata);
	        		stream.write(fs.array());
	        		stream.write(headerdata2);
	        		stream.write(fz.array());
	    		 }

				int soundlen = samplesperslot;
				int progresscount = 0;
				int s = 0;
				int slot = 0;
				int soundi = 0;
				int newbi = 0;

				 while (s < totalsamples)
				 {
					progresscount++;
					if (progresscount > samplesbyslot)
					{
						patternHandler.post(UpdateProgress);
						progresscount = 0;
					}
					 
					// Clearing CreatingSound from another thread stops the render at the next
					// frame.
					if (CreatingSound == false)
					 {
						 break;
					 }
					// Each frame starts from silence before the sounds and the vocals are ticked
					// into it.
					samples[soundi] = (short) 0;
					samples[soundi + 1] = (short) 0;

	                 globalSounds.sound1.Tick(s, slot, samples, soundi);
	                 globalSounds.sound2.Tick(s, slot, samples, soundi);
	                 globalSounds.sound3.Tick(s, slot, samples, soundi);
	                 globalSounds.sound4.Tick(s, slot, samples, soundi);
	                 globalSounds.sound5.Tick(s, slot, samples, soundi);
	                 globalSounds.sound6.Tick(s, slot, samples, soundi);
	                 globalSounds.sound7.Tick(s, slot, samples, soundi);
	                 globalSounds.sound8.Tick(s, slot, samples, soundi);
	                 globalSounds.sound9.Tick(s, slot, samples, soundi);
	                 globalSounds.sound10.Tick(s, slot, samples, soundi);
	                 globalSounds.sound11.Tick(s, slot, samples, soundi);
	                 globalSounds.sound12.Tick(s, slot, samples, soundi);
	                 globalSounds.sound13.Tick(s, slot, samples, soundi);
	                 globalSounds.sound14.Tick(s, slot, samples, soundi);
	                 globalSounds.sound15.Tick(s, slot, samples, soundi);
	                 globalSounds.sound16.Tick(s, slot, samples, soundi);

	                 if (globalSounds.hasvocals == true)
	                 {
	                	 globalSounds.vocals.Tick(s, samples, soundi);
	                 }

					soundi = soundi+2;
					newbi++;
					s++;
					// After samplesperslot frames the slot is complete and is flushed as
					// little-endian shorts.
					if (newbi >= soundlen)
					{
						slot++;
					    ByteBuffer bufsample = ByteBuffer.allocate(samples.length * 2);
					    bufsample.order(ByteOrder.LITTLE_ENDIAN);
                        for (int i = 0; i < samples.length; i++) bufsample.putShort(samples[i]);
                        if (exportringtone == false)
                        {
                        	stream.write(bufsample.array());
                        }
                        else
                        {
                        	oggWrite(samples, samples.length);
                        }
						// One pattern is finished. In sequence mode the next entry is loaded.
						// After the last entry s also reaches totalsamples, because totalsamples
						// was scaled by the sequence length.
						if (slot >= NumSlots)
						{
							if(PatternSequenceMode == true)
							{
								patterncounter++;
								if (patterncounter >= globalSounds.songsequence.size())
								{
									CreatingSound = false;
								}
								else
								{
									if(globalSounds.songsequence.size() > 0)
									{
									// Sequence entries are 1-based pattern numbers stored as
									// strings.
									Integer i = new Integer(globalSounds.songsequence.get(patterncounter)); 
									currentpattern = i - 1;
									}
								SetDrumsCurrentPattern();
                            	patternHandler.post(UpdatePattern);
								}
							}
							slot = 0;
						}
						newbi = 0;
						
						soundi = 0;
					}
				 }
				 if (exportringtone == false)
				 {
					 stream.close();
				 }
				 else
				 {
					 oggClose();
	                 try
	                 {
	                	// The media scan makes the new Ogg file visible to other apps. A scan
	                	// failure is ignored.
	                	File toscan = new File(exportFilename);
			            Uri uri=Uri.fromFile(toscan);
		                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		                sendBroadcast(scanFileIntent);
	                 }
	                 catch(Exception e)
	                 {
						
	                 }
				 }
                }
                catch (Exception e)
				   {
            		globalErrorString = "Error creating sound data: " + "\n" + e.getMessage();
            		patternHandler.post(GlobalErrorHandler);
                   }
                }
				// Runs even after an error or a stop, so the GUI is always told that the render
				// ended.
				if (IsExporting == false)
				{
					// tell the GUI handler that the sound data is done
					Message msg = new Message();
					// The GUI handler must check for this same what value.
					msg.what = 12345;
					myGUIUpdateHandler.sendMessage(msg);
				}
				else
				{
					patternHandler.post(DoneExporting);
				}
			}
        });
        mBackground.start();
	}

    /**
     * Encoder state is held natively. oggOpen must come before oggWrite, and oggClose must come
     * after the last write.
     */
    private native void oggOpen(String filename);
    private native void oggClose();
    private native void oggWrite(short[] samples, int samplenum);
    
    /** Swaps the two bytes of a short */
    static short swap (short s)
    {
        // s >> 8 sign-extends, so the mask keeps only the high byte. For example, 0x1234 becomes
        // 0x3412.
        return (short)((s << 8) |  (s >> 8 & 0xff)); 
    }
    
    public void loadMIDIFile(String filename)
    {
    	try
    	{
    		StopPlaying();
    		globalSounds.sound1.ClearAllSlots();
    		globalSounds.sound2.ClearAllSlots();
    		globalSounds.sound3.ClearAllSlots();
    		globalSounds.sound4.ClearAllSlots();
    		globalSounds.sound5.ClearAllSlots();
    		globalSounds.sound6.ClearAllSlots();
    		globalSounds.sound7.ClearAllSlots();
    		globalSounds.sound8.ClearAllSlots();
    		midifile = new FileInputStream(filename);
	        byte[] readdata = new byte[(int) new File(filename).length()];
	        try
	        {
	        	midifile.read(readdata);
				midifile.close();
				midiparser mparser = new midiparser(readdata);
				mparser.setOption(midiparser.MidiOptions.DO_NOT_TRACK_OFF_NOTES);
				if (mparser.parseHeader() == true)
				{
					short numtracks = mparser.getNumTracks();
					tracks = new miditrack[numtracks];
					for (int i = 0; i < numtracks; i++)
					{
						tracks[i] = new miditrack();
					}
					if (mparser.parseTracks(tracks) == true)
					{
						bpm = mparser.getBpm();
						bpmText.setText(onePlace.format(bpm) + " bpm");
						// A division above 8 would exceed 32 slots per measure. The import stops
						// here, but bpm and the tracks are already updated.
						if (mparser.getMaxDivision() > 8)
						{
							try
							{
								throw new Exception("MIDI file has too high of resolution, max res allowed is 32nd notes");
							}
							catch (Exception e)
							{
								e.printStackTrace();
								return;
							}
						}
						else
						{
							// Division 4 gives 16 slots, 3 gives 12, 6 gives 24 and 8 gives 32.
							slotspermeasure = (int) (mparser.getMaxDivision() * 4);
							resolutionText.setText("1/" + new Integer(slotspermeasure).toString() + " Res.");
							// Triplet resolutions use 12-slot patterns.
							if (slotspermeasure == 24 || slotspermeasure == 12)
							{
								numberofslots = 12;
							}
							else
							{
								numberofslots = 16;
							}
							long ppq = mparser.getPPQ();
			                long d = mparser.getMaxDivision();
			                // Ticks per slot. For example, 96 PPQ at division 4 gives 24 ticks. d
			                // must be nonzero.
			                long f = ppq / d;
			                // Room for 32 measures. At 16 slots per measure that is 512 entries.
			                int maxtime = (int) (mparser.getMaxDivision() * 4) * 32;
			                int maxslots = (int) (mparser.getMaxDivision() * 4);
			                byte[] slotinfo = new byte[maxtime];
			                int soundcounter = 0;
			                // Tracks are mapped from the last one down to track 1, and track 0 is
			                // never used. The last track with events goes to sound1.
			                for (int i = (numtracks - 1); i > 0; i--)
			                {
			                	if (tracks[i].hasEvents() == true)
			                	{
			                	    for (int m = 0; m < maxtime; m++)
					                {
			                	    	// Only 49 marks an onset, so every entry starts as "no
			                	    	// note".
			                	    	slotinfo[m] = 48;
					                }
			                		tracks[i].init();
				                	boolean endofnotes = false;
				                	while (endofnotes == false)
				                	{
				                        long slotnum2 = tracks[i].getNextNoteTime();
				                        if (slotnum2 == -1)
				                        {
				                        	endofnotes = true;
				                        }
				                        else {
				                        // Note times snap down to the slot they fall in. Notes
				                        // past 32 measures are dropped.
				                        int slotnum = (int) (slotnum2 / f);
				                        if (slotnum < maxtime)
				                        {
				                        	slotinfo[slotnum] = 49;
				                        }
				                        }
				                    }
				                	byte[][] newslots = new byte[32][maxslots];
				                	soundObj s = globalSounds.sound1;
				                	// From the ninth track with events onward, s stays sound1 and
				                	// those tracks overwrite its slots.
				                	switch (soundcounter)
				                	{
				                	case 0:
				                		s = globalSounds.sound1;
				                		break;
				                	case 1:
				                		s = globalSounds.sound2;
				                		break;
				                	case 2:
				                		s = globalSounds.sound3;
				                		break;
				                	case 3:
				                		s = globalSounds.sound4;
				                		break;
				                	case 4:
				                		s = globalSounds.sound5;
				                		break;
				                	case 5:
				                		s = globalSounds.sound6;
				                		break;
				                	case 6:
				                		s = globalSounds.sound7;
				                		break;
				                	case 7:
				                		s = globalSounds.sound8;
				                		break;
				                	}

				                	if (tracks[i].trackname != null)
				                	{
				                		if (tracks[i].trackname.length() > 8)
				                		{
				                			// Names longer than 8 characters are cut to 7, while
				                			// names of exactly 8 are kept.
				                			s.drumname = tracks[i].trackname.substring(0, 7);
				                		}
				                		else
				                		{
				                			s.drumname = tracks[i].trackname;
				                		}
				                		
				                	}
				                	UpdateDrumNames();

				                	// At 32 and 24 slots per measure, each measure fills two
				                	// pattern rows of 16 or 12 columns. With only 32 rows, just
				                	// the first 16 measures fit.
				                	if (maxslots == 32)
				                	{
				                		maxslots = 16;
				                	}
				                	if (maxslots == 24)
				                	{
				                		maxslots = 12;
				                	}
				                	int rows = 0;
				                	int cols = 0;
				                	for (int j = 0; j < maxtime; j++)
				                	{

				                			if (slotinfo[j] == 49)
				                			{
				                				s.playslot[rows][cols] = true;
				                				
				                			}
				                			else
				                			{
				                				s.playslot[rows][cols] = false;
				                			}
				                			cols++;
				                			if (cols >= maxslots)
				                			{
				                				rows++;
				                				// Stops at 32 rows so the grid index stays below 32.
				                				if (rows > 31)
				                				{
				                					break;
				                				}
				                				cols = 0;
				                			}

				                	}
			                		
				                	soundcounter++;
			                	}
				                
			                }
			                DisplaySoundSlots();
			                globalSounds.songsequence.clear();
			                // Resets the song to play patterns 1 to 32 in order, one for each
			                // imported row.
			                for (int i = 1; i < 33; i++)
			                {
			                	globalSounds.songsequence.add(new Integer(i).toString());
			                }

						}
			                


					}
				}
			} 
	        catch (IOException e)
	        {
				e.printStackTrace();
			}
    	} 
    	catch (FileNotFoundException e)
    	{
			e.printStackTrace();
		}
    }

    /**
     * Copies the MIDI files in the "raw" assets folder to the external storage
     */
    private void CopyMIDIFiles()
    {

    	try
    	{
    		AssetManager assets = this.getAssets();
    		// Every file under "raw" is copied. Any failure silently ends the copy, leaving the
    		// remaining files uncopied.
    		String[] files = assets.list("raw");
            for (int i = 0; i < files.length; i++)
            {
            	String s = files[i];
            	AssetFileDescriptor fd = assets.openFd("raw/" + s);
            	long filesize = fd.getLength();
            	InputStream is = assets.open("raw/" + s, AssetManager.ACCESS_BUFFER);
            	byte[] readdata = new byte[(int) filesize];
            	is.read(readdata);
            	is.close();
            	File toSave = new File(globalSounds.externalstorage + "/electrum/midifiles", s);
            	toSave.createNewFile();
            	FileOutputStream fs = new FileOutputStream(toSave);
            	fs.write(readdata);
            	fs.close();
            	
            	
            }
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
}
