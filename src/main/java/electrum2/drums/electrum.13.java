package electrum2.drums;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This Activity renders drum patterns to an AudioTrack on a background thread and exports pads as
 * WAV files and patterns as MIDI.
 */
public class electrum extends Activity
{
	public static float bpm = 120.0F;
	public static int externalsequencepatternpos;
	public static int numberofslots = 16;
	public static int samplefrequency = 22050;
	public static int samplesperslot;
	public static boolean sequenceplayedfromexternal;
	public static int slotspermeasure = 16;
	// "RIFF"
	static byte[] headerdata = {82, 73, 70, 70};
	// "WAVEfmt " chunk for 16-bit mono PCM at 22050 Hz, followed by "data"
	static byte[] headerdatamono2 = {87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, 34, 86, 0, 0, 68, -84,
			0, 0, 2, 0, 16, 0, 100, 97, 116, 97};
	AudioTrack audioTrack;
	String exportMIDIFilename;
	String globalErrorString;
	Thread mBackground;
	AudioManager mgr;
	Handler patternHandler;
	int patterncounter;
	int patternmultiplier;
	int totalsamples;
	boolean IsPlaying = false;
	boolean CreatingSound = false;
	public boolean PatternSequenceMode = false;
	int currentslotlight = 1;
	boolean exportMIDIsequence = false;
	boolean canStop = false;
	int currentpattern = 0;
	int selectedpattern = 0;
	int currentslot = 0;
	boolean audiostarted = false;
	private Runnable UpdatePattern;
	private Runnable GlobalErrorHandler;
	Runnable UpdateSlotLights;
	boolean hasAudioFocus;

	/**
	 * Sets up focus, vocals and pattern state on the calling thread, then starts the render
	 * thread. The thread loops until CreatingSound becomes false.
	 */
	public void CreateSound()
	{

		mgr = (AudioManager) getSystemService(AUDIO_SERVICE);

		if (mgr != null) {
			 // Focus is requested only once. Losing it stops playback and clears the flag, so the
			 // next start requests focus again.
			 if (!hasAudioFocus) {
		        if (mgr.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() { 
		            public void onAudioFocusChange(int focusChange) { 
		                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {	
		                    StopPlaying();
		                    hasAudioFocus = false; 
		                } 
		            } 
		        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
		          hasAudioFocus = true; 
		        } 
		      } 
			
		}
		if (globalSounds.hasvocals)
		{
			File file=new File(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename);
			if (file.exists())
			{
				globalSounds.vocals.openTrack(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename,0);
			}
			else
			{
				// A missing vocals file clears hasvocals, so neither playback nor export touches
				// vocals.
				globalSounds.hasvocals=false;
			}
			
		}
		CreatingSound=true;

		selectedpattern=currentpattern;
		patterncounter=0;
		patternmultiplier=1;
		audiostarted=false;
		// see if live mode is active
		if (globalSounds.livemode)
		{
			// shutoff pattern sequence mode if on just in case
			PatternSequenceMode=false;
		   currentpattern=globalSounds.nextpattern;
		   selectedpattern=globalSounds.nextpattern;
		}
		currentslotlight=0;
		// see if pattern sequence mode is active and get pattern multiply
	    if(PatternSequenceMode)
	    {
	    	patternmultiplier=globalSounds.songsequence.size();
	    	
	    	// An empty song still counts as one pattern, so totalsamples is never zero.
	    	if (patternmultiplier==0)
	    	{
				 patternmultiplier=1;
			}
	    	else
	    	{
				 // Song entries are 1-based pattern numbers, while currentpattern is 0-based.
				 currentpattern=new Integer(globalSounds.songsequence.get(0)).intValue()-1;
			}
	    }
	    else
	    {
				 patternmultiplier=1;
				
		}
	    // This runs after the mode checks, so an external start overrides their pattern choice and
	    // resumes at externalsequencepatternpos.
	    if (sequenceplayedfromexternal)
	    {
	    	currentpattern=globalSounds.nextpattern;
	    	selectedpattern=globalSounds.nextpattern;
	    	patterncounter=externalsequencepatternpos;
	    }
		mBackground = new Thread(new Runnable() {
			 public void run() {

		 		globalSounds.IsPlaying=true;
		 		IsPlaying=true;
		    	if (globalSounds.usepriority)
		    	{
		    		Log.i("priority","Setting high audio priority");
		    		// This is applied to the audio thread itself, so each new start has to set it
		    		// again.
		    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		      	}
		    	try
		    	{
				// update samples per slot based on slotspermeasure and BPM
				 samplesperslot=(int) (60f/bpm*samplefrequency);
				 // Integer division makes the slot a whole number of samples, so any fraction is
				 // dropped. At 120 BPM and 22050 Hz a beat is 11025 samples, and 16 slots per
				 // measure give 11025/4 = 2756 samples per slot. slotspermeasure must be at least
				 // 4, or this divides by zero and the exception ends playback through the outer
				 // catch.
				 samplesperslot=samplesperslot/(slotspermeasure/4);
				 // Shuffle can delay a slot by at most half a slot, 1378 samples at 2756.
				 globalSounds.shufflemax=samplesperslot/2;
				 // a bit of an ugly hack, but hey ...
				 if (slotspermeasure==16)
				 {
					globalSounds.sound1.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound2.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound3.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound4.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound5.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound6.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound7.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound8.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound9.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound10.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound11.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound12.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound13.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound14.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound15.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound16.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
				 }
				 if (slotspermeasure==8)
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
				 if (slotspermeasure==12)
				 {
					globalSounds.sound1.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound2.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound3.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound4.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound5.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound6.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound7.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound8.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound9.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound10.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound11.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound12.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound13.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound14.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound15.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound16.SetShuffleSlot(new int[] { 2,5,8,11 });
				 }
				 if (slotspermeasure==32)
				 {
					globalSounds.sound1.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound2.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound3.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound4.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound5.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound6.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound7.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound8.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound9.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound10.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound11.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound12.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound13.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound14.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound15.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound16.SetShuffleSlot(new int[] { 1,5,9,13 });
				 }
				 //update totalsamples based on number of slots
				 totalsamples=(numberofslots*samplesperslot)*patternmultiplier;

				 
				 // update drum parameters based on current pattern
				SetDrumsCurrentPattern();
				                 
				// update slot time for each slot based on new BPM and slots/measure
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
		
				// update buffer size/settings based on what changed
				 short[] output=new short[samplesperslot*2];
				 
				 currentslot=0;
				 int bufsize=AudioTrack.getMinBufferSize(22050,AudioFormat.CHANNEL_CONFIGURATION_STEREO,AudioFormat.ENCODING_PCM_16BIT);
				 // The buffer is sized in bytes. One slot is samplesperslot*4 bytes (two channels
				 // of 16-bit samples), 11024 for 2756 samples. It is doubled until it exceeds
				 // three times the device minimum.
				 int adjbufsize=samplesperslot*4;
				 // this may not be correct, but for some reason setting the buffer size at different lengths
				 // makes the sound play at different samplerates (higher)
				 while (adjbufsize<=bufsize*3)
				 {
					 adjbufsize*=2;
				 }
				 
				 // The slot lights are shifted back by this many slots, so the light shown trails
				 // the slot just written.
				 int delayslots=bufsize/(samplesperslot);

				 try
				{
					 // The rate and channel setup here are fixed at 22050 Hz stereo. They must
					 // stay equal to samplefrequency and to the two shorts per frame written
					 // below, or tempo and pitch drift.
					 audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, 22050,AudioFormat.CHANNEL_CONFIGURATION_STEREO,AudioFormat.ENCODING_PCM_16BIT, adjbufsize, AudioTrack.MODE_STREAM);
				if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
				{
					globalErrorString="Error Initializing Audio Stream: State not initialized \n";
					// This code runs on the audio thread. The error text is set first, then the
					// handler is posted to show it.
					patternHandler.post(GlobalErrorHandler);
			    	return;
				} 
				}
				catch (Exception e2)
				{

				     globalErrorString="Error Initializing Audio Stream: \n"+e2.getMessage();
				     patternHandler.post(GlobalErrorHandler);
				     return;
				}

					 globalSounds.patternlooped=true;
					int computedsample=0;
					int thissample=0;
					// samples computed so far in the current slot
					int x=0;
					   /* main audio loop */
	            while (CreatingSound==true)
	            {
                 /* each computedsample is 4 bytes: bytes 0 and 1 are left offset                                   */
                 /* bytes 2 and 3 are the right offset in Java's short int format                                   */


                  output[thissample]=0;
                  output[thissample+1]=0;
                  /* add sounds tick data to output */
                  
                  globalSounds.sound1.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound2.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound3.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound4.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound5.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound6.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound7.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound8.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound9.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound10.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound11.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound12.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound13.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound14.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound15.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound16.Tick(computedsample,currentslot,output,thissample);
   				  if (globalSounds.hasvocals)
					{
     				globalSounds.vocals.Tick(computedsample,output,thissample);
					}

                  x++;
                  thissample+=2;
                  // increment current computedsample
                  computedsample++;
                  
                  if (computedsample>=totalsamples)
                  {
                	  computedsample=0;
                  }
                  // see if sufficient time/computedsample has elapsed to move to next slot
                  if (x>=samplesperslot)
                  {

                	  // Each slot is samplesperslot stereo frames, that is samplesperslot*2
                	  // shorts. In stream mode this write blocks while the track buffer is full,
                	  // and that keeps the loop running at playback speed.
                	  audioTrack.write(output,0,samplesperslot*2);
                	  
                	 // progress time forward by 1 slot
                	  currentslot++;
                	  // Playback starts only after the first slot has been written, so the track
                	  // never starts empty. audiostarted makes play() run once per CreateSound.
                	  if (currentslot>0&&audiostarted==false)
                	  {
                		  audioTrack.play();
                		  audiostarted=true;
                	  }
                      if (globalSounds.showslotlights)
                      {
                    	  // The light index is clamped at 0 while the first slots are still inside
                    	  // the delay.
                    	  currentslotlight=currentslot-delayslots;
                    	  if (currentslotlight<0)
                    	  {
                    		  currentslotlight=0;
                    	  }

                      		patternHandler.post(UpdateSlotLights);
                      }
                	  // reset timer to 0 and thisslot pointer to 0;
                	  x=0;
                	  thissample=0;

                    // see if we have reached final slot, if so reset slot pointers
                    if (currentslot>=numberofslots)
                    {
                    	 // if we are in pattern sequence mode, advance to next pattern in list
                        if (PatternSequenceMode==true)
                        {
                      	  // The pattern index wraps to 0 after the last song entry. The size is
                      	  // read again on each pass, so edits to the song take effect while it
                      	  // plays.
                      	  patterncounter++;
                      	  patternmultiplier=globalSounds.songsequence.size();
                      	  if (patterncounter>=patternmultiplier)
                      	  {
                      		  patterncounter=0;
                      	  }
                      	 // With an empty song, currentpattern keeps its previous value.
                      	 if (globalSounds.songsequence.size()>0)
                   		  {
	                      	  Integer temp = new Integer(globalSounds.songsequence.get(patterncounter));
	                          currentpattern=temp.intValue()-1;
                   		  }
                      	  globalSounds.patternlooped=true;
                      	  globalSounds.playingpattern=currentpattern;

                            SetDrumsCurrentPattern();
                      	  
                      	  patternHandler.post(UpdatePattern);
                        }
                        else
                        {
                        // if we are in live mode, advance to next pattern in list if there is one
                      if (globalSounds.livemode)
                      {
                       	  currentpattern=globalSounds.nextpattern;
                           globalSounds.patternlooped=true;
                           globalSounds.playingpattern=currentpattern;

                            SetDrumsCurrentPattern();

                      }
                        }
                    	  // reset pointer to currentslot
                    	  currentslot=0;
                    }
                  }

	            }
		    	}
		    	catch (Exception e)
		    	{
			     globalErrorString="Error Playing Audio Stream: \n"+e.getMessage();
		     patternHandler.post(GlobalErrorHandler);
		    	}
		    	finally
		    	{
		    		// canStop becomes true however the thread ends, including the early returns
		    		// when the AudioTrack cannot be initialised.
		    		canStop=true;
		    	}

			 }
	    	}
		);
		
			mBackground.start();	
	}


	/**
	 * Writes the given pattern, or the whole song when exportMIDIsequence is set. It returns false
	 * on failure, and exportMIDI.errmessage holds the reason.
	 */
	public boolean WriteMIDIData(DataOutputStream fos,int patternnum)
	{
   exportMIDI.Init(8,bpm,slotspermeasure);
   if (exportMIDIsequence)
   {
	  exportMIDI.SetSequenceMode(globalSounds.songsequence);
   }
	return exportMIDI.Doit(fos,patternnum);
	}
	
	/**
	 * Replaces any existing .mid file. The toast is shown directly, so this must run on the UI
	 * thread.
	 */
	public void CreateExportedMIDI()
	{
		
		try
		{
			File output=new File(exportMIDIFilename+".mid");
			File nomedia=new File(globalSounds.exportsubfolder + "/.nomedia");

			 
    		// The .nomedia file keeps the media scanner from indexing the export folder.
    		if (!nomedia.exists())
    		{
    			nomedia.createNewFile();
    		}
			
    		if (output.exists()){ output.delete();}

    		output.createNewFile();
			FileOutputStream out = new FileOutputStream(output);
			if (WriteMIDIData(new DataOutputStream(out),currentpattern)!=true)
			{
				globalErrorString="Error exporting MIDI file\r\n"+exportMIDI.errmessage;
				patternHandler.post(GlobalErrorHandler);
			}
			out.close();
			Toast.makeText(this,new String("MIDI file exported OK!"), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			globalErrorString="Error exporting MIDI data: \n"+e.getMessage();
			patternHandler.post(GlobalErrorHandler);

		}
	}
	
	public void ExportAllSounds(String destination)
	{
		
		// write all sounds out to folder, creating nomedia file in folder to stop media scanner
		// from indexing contents

		boolean canexport;
		
		
		// Only the result for the first pad decides whether the other pads are written and whether
		// the final toast appears.
		canexport=WriteSoundToDisk(globalSounds.sound1,destination);
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound2,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound3,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound4,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound5,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound6,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound7,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound8,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound9,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound10,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound11,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound12,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound13,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound14,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound15,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound16,destination);
			
		}
		

		if (globalSounds.hasvocals)
		{
			File file=new File(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename);
			if (file.exists())
			{
			   // A failure copying vocals is ignored and does not change canexport.
			   try
				{
				copyFileUsingStream(new File(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename),new File(destination+"/vocals.wav"));
				}
			   catch (Exception e)
			   {
				   
			   }
			}			
		}
		
				if (canexport)
				{
				  Toast Mytoast=Toast.makeText(this,new String("Pad samples exported OK!"), Toast.LENGTH_SHORT);
				  Mytoast.show();
				}
		
	}
	
	/**
	 * Writes one pad as a 16-bit mono WAV, from startpos to the end of its samples. Returns true
	 * only if every write succeeded.
	 */
	public boolean WriteSoundToDisk(soundObj thissound,String destinationfolder)
	{

		boolean canexport=false;
		try
		{
			File output=new File(destinationfolder + "/" + thissound.drumname + ".wav");
			output.mkdirs();

	    	if (output.exists())
	    	{
	    		output.delete();
	    		output.createNewFile();

	    	}

			File nomedia=new File(destinationfolder + "/.nomedia");
    		if (!nomedia.exists())
    		{
    			nomedia.createNewFile();
    		}
    		
	    	// "rws" writes content and metadata synchronously on each write.
	    	RandomAccessFile rndfile=new RandomAccessFile(output.getPath(),"rws");
	    	ByteBuffer bufferlength=ByteBuffer.allocate(4);
	    	ByteBuffer headerlength=ByteBuffer.allocate(4);
	    	bufferlength.order(ByteOrder.LITTLE_ENDIAN);
	    	headerlength.order(ByteOrder.LITTLE_ENDIAN);

	    	// each sample takes 2 bytes; only samples from startpos onwards are written
	    	int thisbufferlength=2*(thissound.samplelen-thissound.startpos); 
	    	bufferlength.putInt(thisbufferlength);
	    	// The RIFF size counts everything after the first 8 bytes: "WAVE", the 24-byte fmt
	    	// chunk and the 8-byte data header (36 bytes) plus the samples. For samplelen 1000 and
	    	// startpos 0 this is 2000 data bytes, a RIFF size of 2036 and a 2044-byte file.
	    	headerlength.putInt(thisbufferlength+36);
	    	// The writes must stay in this order to form a valid WAV: "RIFF", size, the fmt block
	    	// ending in "data", data size, then samples.
	    	rndfile.write(headerdata);
	    	rndfile.write(headerlength.array());
	    	rndfile.write(headerdatamono2);
	    	rndfile.write(bufferlength.array());
 
	    	// samples are stored as 16-bit little-endian shorts
	    	ByteBuffer bb=ByteBuffer.allocate(thisbufferlength);
	    	bb.order(ByteOrder.LITTLE_ENDIAN);

	    	for (int x=thissound.startpos;x<thissound.samplelen;x++)
	    	{
	    		bb.putShort(thissound.sounddata[x]);
	    	}
	    	
	    	rndfile.write(bb.array());

	    	rndfile.close();

	    	canexport=true;
			
					
		}
		catch (Exception e)
		{
		  Toast Mytoast=Toast.makeText(this,new String("Error exporting pad samples:\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
		  Mytoast.show();
		}
		
		
		return canexport;
		
		
	}


}
