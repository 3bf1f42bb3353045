/*
 * Records a vocal or instrument take over the running drum sequence, and sets that take's volume,
 * mute and latency offset. Starting a take writes a 44-byte WAV header to tempvocals.wav and
 * restarts the sequencer. It then starts a background thread that reads 44100 Hz microphone
 * samples, keeps every other one and appends them to the file. After each block the thread
 * rewrites the header's two size fields. Stopping sets isRecording false, waits for the thread to
 * raise canstop, and then closes the file. Settings go straight to the shared globalSounds.vocals
 * track, and mute and record status are mirrored on the main screen.
 */
package electrum2.drums;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;

public class vocals extends Activity {

	/**
	 * The header is written as these 4 bytes, then the 4-byte RIFF size, then headerdata2, then
	 * the 4-byte data size, 44 bytes in all. So the RIFF size sits at offset 4 and the data size
	 * at offset 40.
	 */
	static byte[] headerdata = { 0x52, 0x49, 0x46, 0x46 };  // "RIFF"
	/**
	 * The 32 bytes between the RIFF size and the data size, so 4 + 4 + 32 + 4 = 44 bytes come
	 * before the first sample.
	 */
	static byte[] headerdata2 = {0x57, 0x41,0x56, 0x45, 0x66, 0x6d, 0x74, 0x20, 0x10, 
                    (byte) 0x0, (byte)0x0, (byte)0x0, // SubChunk1Size 16
                    (byte) 0x1, (byte)0x0, // AudioFormat PCM
                    (byte) 0x1, (byte)0x0, //NumChannels 1 mono                         	
                    (byte) 0x22, (byte)0x56, (byte)0x0, (byte)0x0, // SampleRate 22050
                    (byte) 0x44, (byte)0xAC, (byte)0x0, (byte)0x0, // ByteRate = SampleRate * NumChannels * BitsPerSample/8;              
                    (byte) 0x2, (byte)0x0,  //BlockAlign NumChannels * BitsPerSample/8                                                             
                    (byte) 0x10, (byte)0x0,   // 16 bit samples 
                    (byte) 0x64, (byte)0x61,(byte)0x74, (byte)0x61}; // this is really "data" pattern               
	
	Button vocalrecordbutton, deletebutton, stopbutton, playbutton;
	CheckBox mutecheck;
	/**
	 * Volatile because the UI thread clears it to end the record loop, and the record thread
	 * clears it itself on a read or write error.
	 */
	volatile boolean isRecording = false;
	/**
	 * Raised by the record thread once it leaves its loop; StopRecording polls it before closing
	 * the output file.
	 */
	volatile boolean canstop=false;
	SeekBar latencyadjust;
	TextView latencydisplay;
	int RECORD_TIME=6;
	Thread    recordThread;
	RandomAccessFile of;
	int totalsamples=0;
	AudioRecord recorder;
	int minsize;
	String rootpath;
	/**
	 * Flips on every sample and is kept between reads, so the every-other-sample pattern carries
	 * on across block boundaries.
	 */
	boolean downsampleflip=false;
	short[] audiodata;
	ByteBuffer TempBuff,tempbuff1,tempbuff2;
	fadercontrol control1;
	/**
	 * Shorts per microphone read. Keeping every other one leaves 5512 shorts, 11024 bytes, which
	 * is exactly the size of TempBuff.
	 */
	int readsize = 11024;
	DecimalFormat twoPlace = new DecimalFormat("0.00");
	
	OnTouchListener control1touch = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The fader handles the touch first so its volume is up to date, then that volume is
			// copied to the track; returning true consumes the event.
			v.onTouchEvent(event);
        	globalSounds.vocals.SetVolume(control1.GetVolume()); 
            return true;
		}
	};

	OnSeekBarChangeListener latencychanged = new OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{		
			if (fromUser)
			{
				// Progress counts samples at 44100 per second and is shown in seconds, so 22050
				// displays as 0.50.
				int progress2 = latencyadjust.getProgress();  
				latencydisplay.setText(twoPlace.format((float)progress2/(float)44100)); 
            	globalSounds.vocals.setLatencyAdjust(progress2);
			}
		}
	};

	OnCheckedChangeListener mutechanged = new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			globalSounds.vocals.setMute(isChecked);
			if (isChecked)
				globalSounds.MainScreen.HighlightVocalsMuteButton();
			else	
				globalSounds.MainScreen.UnHighlightVocalsMuteButton();
		}
	};
		
	String gErrMessage;
	Handler handler;
	/**
	 * Posted through handler, which onCreate builds on the UI thread, so the record thread can
	 * show a toast; gErrMessage is set before each post.
	 */
	Runnable  recorderrorrunner = new Runnable() {
		@Override
        public void run() {
			Toast.makeText(vocals.this, "Error in record thread " + gErrMessage,Toast.LENGTH_LONG).show();		
		}
	};

	Runnable recordrunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Cleared first so that StopRecording waits for this run to finish.
			canstop=false;
			int result=0;
			while (isRecording)
			{
				result = recorder.read (audiodata, 0, readsize);
				// A negative error code makes the copy loop below run zero times, so this pass
				// adds no samples and the loop then ends because isRecording is false.
				if ((result == AudioRecord.ERROR_BAD_VALUE) || (result == AudioRecord.ERROR_INVALID_OPERATION))
				{
					gErrMessage = "ERROR_BAD_VALUE";
					handler.post(recorderrorrunner);
					isRecording = false;
				}
					
				// Resets the position so the block is written from byte 0; only the samples kept
				// from this read go to disk.
				TempBuff.clear();
									
				// With result 11024 and downsampleflip false, samples 0, 2, ..., 11022 are kept:
				// 5512 shorts, 11024 bytes.
				for (int m = 0; m < result ; m++)
				{					
					if (downsampleflip == false)   
					{
						TempBuff.putShort(audiodata[m]); 
						downsampleflip = true;
					}
					else			// downsample from 44100 to 22050 by only taking every other sample
					{
						downsampleflip = false;
					}
				}
		
				try
				{
					// Adds the bytes kept from this read (every other sample, two bytes each), so
					// this counts data bytes rather than samples.
					totalsamples = totalsamples + TempBuff.position();
					// Both size fields are rewritten after every block, so the file on disk is a
					// complete WAV at any point during the take; after one full block they hold
					// 11024 and 11060.
					tempbuff1.clear();
					tempbuff2.clear();
					tempbuff1.putInt(totalsamples);
					tempbuff2.putInt(totalsamples+36);
					of.seek(4);  // Write size to RIFF header              
					of.write(tempbuff2.array());                   
					of.seek(40); // Write size to Subchunk2Size field     
					of.write(tempbuff1.array());                   
					of.seek(of.length());			// write at end
					of.write(TempBuff.array(), 0, TempBuff.position());				
				}
				catch (IOException e)
				{
					// An IOException ends the loop, and canstop is then raised after the loop just
					// as on a normal stop.
					isRecording = false;		
				}
				catch (Exception e)
				{
					isRecording = false;	
					canstop=true;
				}
			}
			canstop=true;
			Log.i("thread","exiting thread run");
		}		
	};
	

	private final int MY_RECORD_REQUEST_PERMISSION = 6660;
	
	/**
	 * From API 23 the RECORD_AUDIO permission is asked for at run time. The vocals folder is
	 * prepared only once the permission is held, either here or in onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void GetPermissionsAndPrepareSdCard()
	{		
		// API 23 permissions code	
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)			
		{
			if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) 
			{		      
				//get permission to record
				String[] permiss1 = {android.Manifest.permission.RECORD_AUDIO};
				globalSounds.IsOwnActivity = true;		    // block resume activity, gets called by requesting permission
				requestPermissions(permiss1,MY_RECORD_REQUEST_PERMISSION);
			}
			else	
				PrepareAndLoadSdCard();
		}			
		else	
			PrepareAndLoadSdCard();		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		globalSounds.IsOwnActivity = false;  // permission request finished, stop blocking resume
		switch (requestCode)
		{		
			case MY_RECORD_REQUEST_PERMISSION:
			{				
				// If the permission is refused, the folder is not created and the record button
				// later returns without doing anything.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
				    PrepareAndLoadSdCard(); 
				} 															
			}
			break;				
		}
	}	
	
	/**
	 * Creates externalstorage/electrum/vocals if it is absent; the rootpath set here builds the
	 * take's path when recording starts.
	 */
	private void PrepareAndLoadSdCard()
	{
		try
		{					
			rootpath = globalSounds.externalstorage;			
			File f = new File(rootpath + "/electrum/vocals");
			if (!f.exists()) 
			{        
				File dirs = new File(rootpath + "/electrum/vocals");
				dirs.mkdirs();      
			} 
		} 
		catch (Exception e)		
		{
			Toast.makeText(this, "Startup Error: " + e.getMessage(),Toast.LENGTH_LONG).show();						
		}		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_vocals);
	
		vocalrecordbutton = (Button) findViewById(R.id.vocalrecordbutton);
		vocalrecordbutton.setOnClickListener(buttonclick);
		stopbutton = (Button) findViewById(R.id.vocalstopbutton);
		stopbutton.setOnClickListener(vocalstop);
		playbutton = (Button) findViewById(R.id.vocalplaybutton);
		playbutton.setOnClickListener(playclick);
		mutecheck = (CheckBox) findViewById(R.id.vocalmutecheck);
		mutecheck.setChecked(globalSounds.vocals.getMute());  
		deletebutton = (Button) findViewById(R.id.vocaldeletebutton);
		deletebutton.setOnClickListener(deleteclick);
		if (globalSounds.hasvocals)
			deletebutton.setTextColor(Color.RED);
		mutecheck.setOnCheckedChangeListener(mutechanged);	
		
		latencyadjust = (SeekBar) findViewById(R.id.latencybar);
		// The range is one second of samples at 44100 Hz; vocaltrack skips this many samples when
		// it opens a take.
		latencyadjust.setMax(44100);  
		latencyadjust.setProgress(globalSounds.vocals.getLatencyAdjust());
		latencyadjust.setOnSeekBarChangeListener(latencychanged);
		
		latencydisplay = (TextView) findViewById(R.id.latencydisplay); 
		latencydisplay.setText(twoPlace.format((float)globalSounds.vocals.getLatencyAdjust()/(float)44100));  
		
		control1 = (fadercontrol) findViewById(R.id.vocalvolume);
		control1.SetVolume(globalSounds.vocals.GetVolume());
        control1.setOnTouchListener(control1touch);	
        control1.setText("volume");       
		
		// Created on the UI thread so that posts from the record thread run there.
		handler = new Handler();
		
		minsize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
		Log.i("minsize ", (new Integer(minsize)).toString());
		audiodata = new short[readsize];
		// Little-endian to match the byte order of WAV sample and size fields.
		TempBuff =  ByteBuffer.allocate(readsize);
		TempBuff.order(ByteOrder.LITTLE_ENDIAN);
		tempbuff1 =  ByteBuffer.allocate(4);
		tempbuff2 =  ByteBuffer.allocate(4);  
		tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
		tempbuff2.order(ByteOrder.LITTLE_ENDIAN);
		GetPermissionsAndPrepareSdCard();
	}
	
	OnClickListener deleteclick =  new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{			
			new AlertDialog.Builder (vocals.this)
			.setTitle("Delete vocal/instrument track")
			.setMessage("Are you sure you to delete?")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()			
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (isRecording)
						StopRecording();
					deletebutton.setTextColor(Color.BLACK);
					try
					{
						// tempvocals.wav is never deleted here, because each new take overwrites
						// it; only a take under another file name is removed from disk.
						if (globalSounds.vocalsfilename.compareTo("tempvocals.wav") != 0)
						{
							if (new File(globalSounds.externalstorage + "/electrum/vocals/"+globalSounds.vocalsfilename).exists())
								new File(globalSounds.externalstorage + "/electrum/vocals/"+globalSounds.vocalsfilename).delete();		
						}
					}
					catch (Exception e)
					{		
					}
					// The track is muted rather than closed, and resetting the file name points
					// later loads back at the temporary file.
					globalSounds.vocals.setMute(true);
					globalSounds.MainScreen.HighlightVocalsMuteButton();					
					globalSounds.hasvocals = false;
					globalSounds.MainScreen.UnHighlightVocalButton();
					globalSounds.vocalsfilename = "tempvocals.wav";	
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
			
				}
			})
			.show();
		}
	};
		
	OnClickListener vocalstop = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			StopRecording();		
			isRecording = false;
		}
	};
	
	OnClickListener playclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Ignored while recording or while the sequencer is already playing.
			if ((isRecording == false) && (globalSounds.IsPlaying == false))
			{
				globalSounds.livemode = false;
				globalSounds.MainScreen.PatternSequenceMode = false;
				globalSounds.MainScreen.IsExporting = false;
				// Unmuted before the sequencer thread starts, so the take is heard from its first
				// sample.
				globalSounds.vocals.setMute(false);		
				// Playback is stopped and then CreateSound is called, the same pair used when a
				// recording starts.
				globalSounds.MainScreen.StopPlaying();
				globalSounds.MainScreen.CreateSound();
				playbutton.setTextColor(Color.RED);			
				globalSounds.MainScreen.UnHighlightVocalsMuteButton();			
				mutecheck.setChecked(false);
				mutecheck.setEnabled(true);
			}
		}
	};	
	
	
	OnClickListener buttonclick = new OnClickListener()
	{		
		@Override
		public void onClick(View v) 
		{	
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)			
			{
				// Without the permission the click is ignored; the permission is only requested
				// when the screen opens.
				if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) 
				{
		            return;
		        }
			}			
			
			if (isRecording == false)
			{
				try
				{
					// Microphone input at 44100 Hz, mono, 16-bit, with a 44100-byte internal
					// buffer; the file stores half that rate.
					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT, 44100);		
					if (recorder != null)
					{				
						try
						{					
							vocalrecordbutton.setTextColor(Color.RED);
							// The existing take is muted and its file closed before tempvocals.wav
							// is deleted and recreated, so the track stops reading the file being
							// rewritten.
							globalSounds.vocals.setMute(true);  
							mutecheck.setChecked(true);
							mutecheck.setEnabled(false);
							deletebutton.setTextColor(Color.RED);
							globalSounds.vocals.closeTrack();
							if (new File(rootpath + "/electrum/vocals/tempvocals.wav").exists())
							new File(rootpath + "/electrum/vocals/tempvocals.wav").delete();		
							// Mode rws writes content and metadata synchronously on every write,
							// so each block and header update reaches storage as it is written.
							of= new RandomAccessFile(rootpath + "/electrum/vocals/tempvocals.wav", "rws");						
							totalsamples=0;
							tempbuff1.clear();
							tempbuff2.clear();
							// The header starts with a data size of 0 and a RIFF size of 36, the
							// values for an empty take.
							tempbuff1.putInt(0);
							tempbuff2.putInt(36);       
							globalSounds.hasvocals = true;
							globalSounds.MainScreen.HighlightVocalButton();
								try
								{
									of.write(headerdata);
									of.write(tempbuff2.array());
									of.write(headerdata2);
									of.write(tempbuff1.array());
								}
								catch (IOException e)
								{
									Toast.makeText(vocals.this,"Error writing vocals file: " + e.getMessage(),Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							// Set before the thread is created so that its loop runs from its
							// first check.
							isRecording = true;
							recordThread = new Thread(recordrunnable);
							globalSounds.livemode = false;
							globalSounds.vocalsfilename = "tempvocals.wav";
							globalSounds.MainScreen.PatternSequenceMode = false;
							globalSounds.MainScreen.IsExporting = false;
							globalSounds.MainScreen.StopPlaying();
							globalSounds.MainScreen.CreateSound();			
							recorder.startRecording();
							
							// wait up to about a second for the recorder to start
							int rounds = 0;
							boolean breakloop = false;
							while (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
							{								
								Thread.sleep(50);
								rounds++;
								if (rounds > 20)
								{
									breakloop = true;
									break;
								}
							}

							if (breakloop == false)
								recordThread.start();
						}
						catch (FileNotFoundException e)
						{
							Toast.makeText(vocals.this,"Error writing file: " + e.getMessage(),Toast.LENGTH_LONG).show();
							e.printStackTrace();
							// A file that cannot be opened leaves no take, so the take flag and
							// the button colours are reset.
							globalSounds.hasvocals = false;
							vocalrecordbutton.setTextColor(Color.BLACK);
							deletebutton.setTextColor(Color.BLACK);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}						
					}
					else
					{
						Toast.makeText(vocals.this,"Error: Could not open a recorder",Toast.LENGTH_LONG).show();
					}
				} 
				catch (Exception e)
				{
					Toast.makeText(vocals.this,"Error: Vocal record error: " + e.getMessage(),Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();	
		// Recording is stopped and its thread waited for before the recorder is released, because
		// that thread reads from the recorder.
		StopRecording();
		        
		if (null != recorder)
		{
			recorder.release();
			recorder = null;
		}
	}
	
	
	/**
	 * Also called when no take is running, from the stop button and onDestroy; then it only resets
	 * the buttons, stops the recorder and closes any open file.
	 */
	private void StopRecording()
	{
		// The drum playback started with the take is stopped along with it.
		globalSounds.MainScreen.StopPlaying();				
		isRecording = false;
		playbutton.setTextColor(Color.BLACK);	
		vocalrecordbutton.setTextColor(Color.BLACK);
		mutecheck.setEnabled(true);
		if (this.recorder != null)
			if (this.recorder.getState() != AudioRecord.STATE_UNINITIALIZED)
				this.recorder.stop();
		// Without a record thread running nothing is waited for.
		if (recordThread == null || !recordThread.isAlive())
			canstop=true;

		while (canstop == false)
			try {Thread.sleep(50);} catch (InterruptedException e) {}		
		// The file is closed only after the record thread has written its last block and
		// exited.
		if (of!=null)
		{
			try
			{
				of.close();
			}
			catch (IOException e)
			{
				
			}
			of=null;
		}			
	}
}
