/*
 * Hosts the waveform editor, with buttons that arm start- or end-marker dragging, zoom in and out,
 * and preview the marked range. The editor view reads the selected sound from globalSounds when
 * the layout is inflated. The preview button plays the range through a private AudioTrack and
 * copies the editor's markers back into that sound's startpos and samplelen. The track is kept in
 * a field so each new preview can stop and release the previous one, and onPause releases it when
 * the activity leaves the foreground.
 */
package electrum2.drums;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import electrum2.drumslite.R;

public class waveeditactivity extends Activity 
	{
	waveedit waveviewer;
	Button startpointbutton, endpointbutton;
	Button zoominbutton, zoomoutbutton;
	Button previewbutton;
	
	//Preview button handler
	private OnClickListener previewlistener = new OnClickListener() 
	{
		 	 public void onClick(View v) 
		 	 {	
		 		 //Play the selected range (or the whole sample) directly on a private track
		 		 try
		 		 {
		 		   // While globalSounds.IsPlaying is set no preview plays, but the markers are
		 		   // still stored in the else branch.
		 		   if (globalSounds.IsPlaying == false)
		 		   {
    		 		 // With a valid range only those samples play; if the end is not past the
    		 		 // start, the whole sample plays.
    		 		 if (waveviewer.EndPoint > waveviewer.StartPoint)
    		 		 {
    		 			// The previous track is stopped and released first, so its native
    		 			// resources are freed before a new one is built.
    		 			if (temptrack != null)
    		 			{
    		 				temptrack.stop();
    		 				temptrack.release();
    		 			}
    		 			// Static mode takes the buffer size in bytes, two per 16-bit sample: Start
    		 			// 1000 and End 23050 give 22050 samples, 44100 bytes, one second at 22050
    		 			// Hz.
    		 			temptrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
    			 			  22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
    			 			  AudioFormat.ENCODING_PCM_16BIT, 
    			 			  (waveviewer.EndPoint - waveviewer.StartPoint)*2, 
    			 		      AudioTrack.MODE_STATIC);
    		 			// In static mode the data must be written before play; the offset and
    		 			// count here are in shorts.
    		 			temptrack.write(globalSounds.selectedSound.sounddata,
    		 					   waveviewer.StartPoint,
    		 					   (waveviewer.EndPoint - waveviewer.StartPoint));
    		 			temptrack.flush();
    		 			temptrack.play();
    		 		 }
    		 		 else
    		 		 {
    		 		  if (temptrack != null)
    		 		  {
    		 			  temptrack.stop();
    		 			  temptrack.release();
    		 		  }
    		 		  temptrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
        		 			  22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
        		 			  AudioFormat.ENCODING_PCM_16BIT, 
        		 			  globalSounds.selectedSound.samplefulllen*2, 
        		 		      AudioTrack.MODE_STATIC);
    		 		  temptrack.write(globalSounds.selectedSound.sounddata,
    		 				   0, globalSounds.selectedSound.samplefulllen);
    		 		  temptrack.flush();
    		 		  temptrack.play();
    		 		 } 
    		 		//Set current start/end positions
    		 		globalSounds.selectedSound.startpos = waveviewer.StartPoint;
                    // samplelen receives the end marker's sample index, not a length counted from
                    // startpos.
                    globalSounds.selectedSound.samplelen = waveviewer.EndPoint;
		 		   } // IsPLaying == false
		 		   else
	 		   {
		      //Set current start/end positions
  		 		 globalSounds.selectedSound.startpos = waveviewer.StartPoint;
                  globalSounds.selectedSound.samplelen = waveviewer.EndPoint;
	 		   }  
		 		}// try
		 		catch (Throwable e) {}
		 	 }
		  };
		  
	//Zoom in button handler
	private OnClickListener zoominlistener = new OnClickListener() 
	{
		 	 public void onClick(View v) 
		 	 {	
		 		waveviewer.ZoomIn();  
		 	 }
		  };
		  
	//Zoom out button handler
	private OnClickListener zoomoutlistener = new OnClickListener() 
	{
		 	 public void onClick(View v) 
		 	 {	
		 		waveviewer.ZoomOut();  
		 	 }
		  };
		  
	//Start marker button handler
	private OnClickListener startpointlistener = new OnClickListener() 
	{
		 	 public void onClick(View v) 
		 	 {	
		 		 // Arms start-marker placement for the next drag; the editor clears the flag when
		 		 // the finger lifts.
		 		 waveviewer.EditStartPoint = true;
		 	 }
		  };
		  
	//End marker button handler
	private OnClickListener endpointlistener = new OnClickListener() 
	{
		 	 public void onClick(View v) 
		 	 {	
		 		 waveviewer.EditEndPoint = true;
		 	 }
		  };
		  
  //Track for previewing sounds
  AudioTrack temptrack;	
	  
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waveeditlayout);
		
		//Set the width of the activity to the device screen width
  		Display display = getWindowManager().getDefaultDisplay(); 
  		int width = display.getWidth();  // deprecated
  		WindowManager.LayoutParams params = getWindow().getAttributes();
  		// Widens the window to the full screen width.
  		params.width = width;
  		getWindow().setAttributes(params);
		
		// The editor and the buttons exist only after setContentView has inflated the layout, so
		// these lookups must come after it.
		waveviewer = (waveedit)findViewById(R.id.waveeditorview);
		startpointbutton = (Button)findViewById(R.id.startpoint);
		endpointbutton = (Button)findViewById(R.id.endpoint);
		zoomoutbutton = (Button)findViewById(R.id.zoomout);
		zoominbutton = (Button)findViewById(R.id.zoomin);
		previewbutton = (Button)findViewById(R.id.preview);
		
		startpointbutton.setOnClickListener(startpointlistener);
		endpointbutton.setOnClickListener(endpointlistener);
		zoominbutton.setOnClickListener(zoominlistener);
		zoomoutbutton.setOnClickListener(zoomoutlistener);
		previewbutton.setOnClickListener(previewlistener);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		//Stop any preview sound that is still playing
		try
		{
			if (temptrack != null)
			{
				temptrack.stop();
				temptrack.release();
				// Nulling the field stops a later preview from calling stop and release on a track
				// that has already been released.
				temptrack = null;
			}
		}
		catch (Exception e) {}
		}
	
}
