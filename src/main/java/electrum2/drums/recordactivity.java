/*
 * Records RECORD_TIME seconds of mono 16-bit microphone audio at 44100 Hz into memory, lets the
 * user play it back, and saves it as a WAV file whose path is handed back through
 * globalSounds.recordedfilename. The start button launches recordThread on a worker thread. The
 * worker fills soundbuffer and posts status and countdown updates to the UI thread through
 * statushandler, because views may only be changed there. isRecording blocks a second take, and
 * blocks playback, until the worker ends. Save writes a RIFF header and the samples, sets
 * RESULT_OK only on success, and finishes; cancel clears the filename and returns RESULT_CANCELED.
 */
package electrum2.drums;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class recordactivity extends Activity
{
	boolean isRecording = false;
	short[] soundbuffer = null;
	AudioRecord soundrecorder;
	AudioTrack soundplayer;
	/**
	 * Samples requested per AudioRecord.read call; a 10 second take of 441000 samples takes about
	 * 41 full reads.
	 */
	int readsize = 11024;
	TextView recordstatus;
	Handler statushandler;
	String statustext;
	Button startrecordbutton;
	Button cancelbutton;
	Button okbutton;
	Button playbackbutton;
	
	TextView countdown;
	
	/**
	 * Take length in seconds; soundbuffer, the playback track and the WAV lengths are all sized as
	 * RECORD_TIME*44100 samples, so it must stay unchanged between recording and saving.
	 */
	static public int RECORD_TIME = 10;
	
	/**
	 * Seconds left on screen; reset by recordThread and decremented once a second by docountdown.
	 */
	int countdownval = RECORD_TIME;
	
	/**
	 * First four bytes of the WAV file; on save the 4-byte RIFF size follows it.
	 */
	static byte[] headerdata = { (byte) 'R', (byte) 'I', (byte) 'F', (byte) 'F' };
	/**
	 * Rest of the fixed header, written between the RIFF size and the data size: the WAVE and fmt
	 * tags, the fmt fields and the data tag, 32 bytes in all, which with the 4-byte data size make
	 * up the 36 added to the RIFF size.
	 */
	static byte[] headerdata2 = { (byte) 'W', (byte) 'A', (byte) 'V', (byte) 'E',
					(byte) 'f', (byte) 'm', (byte) 't', (byte) ' ', 16, 0, 0, 0, 1, 0,
					1, 0, 0x44, (byte) 0xAC, 0, 0, (byte) 0x88, 0x58, 1, 0, 2, 0, 16, 0,
					(byte) 'd', (byte) 'a', (byte) 't', (byte) 'a' };

	boolean waserror = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.recorddata);
		
		startrecordbutton = (Button)(findViewById(R.id.recordstartbutton));
		cancelbutton = (Button)(findViewById(R.id.recordcancelbutton));
		okbutton = (Button)(findViewById(R.id.recordsavebutton));		
		playbackbutton = (Button)(findViewById(R.id.recordplaybackbutton));
		countdown = (TextView)(findViewById(R.id.countdown));
		
		startrecordbutton.setOnClickListener(startrecordlistener);
		cancelbutton.setOnClickListener(cancelrecordlistener);
		okbutton.setOnClickListener(saverecordlistener);		
		playbackbutton.setOnClickListener(playbacklistener);

		recordstatus = (TextView) (findViewById(R.id.recordingtext));
		statushandler = new Handler();
		waserror = false;
		
		// Shows the full take length before any recording starts.
		countdown.setText((new Integer(RECORD_TIME)).toString());
	}
		
	// click listener for playback button
	View.OnClickListener playbacklistener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Playback is ignored while the worker may still be writing soundbuffer.
			if( !isRecording)
			{
				if( soundbuffer != null)
				{					
					try
					{
						// The previous track is stopped and released so that each press replays
						// from a fresh static track and the old one is not left holding audio
						// resources.
						if( soundplayer != null)
						{
							soundplayer.stop();
							soundplayer.release();
						}

						// Sample count of a full take, e.g. 10*44100 = 441000; the track size is
						// given in bytes, so it becomes 441000*2+2 = 882002.
						int bufferlen = RECORD_TIME*44100;
						
						soundplayer = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT, bufferlen*2+2,
								AudioTrack.MODE_STATIC);
				
						// In MODE_STATIC the whole clip has to be written before play(); the
						// number of samples written matches bufferlen.
						soundplayer.write(soundbuffer, 0, bufferlen);				
						soundplayer.play();
					}
					catch (Exception e)
					{
						Toast.makeText(recordactivity.this,
								"Error during playback.." + e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
				else
					Toast.makeText( recordactivity.this, "No recorded sound to play yet!", 
							Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Runs on the UI thread via statushandler and shows whatever statustext the worker last set.
	 */
	Runnable showstatus = new Runnable()
	{
		public void run()
		{
			recordstatus.setText(statustext);		
		}
	};
	
	/**
	 * Posted by the worker so the countdown thread is started from the UI thread; the counting
	 * runs on its own thread, so its sleeps block neither the UI nor the recorder.
	 */
	Runnable startcountdown = new Runnable()
	{
		public void run()
		{
			(new Thread(docountdown)).start();
		}
	};
	
	Runnable updatecountdown = new Runnable()
	{
		public void run()
		{
		    String newtext = (new Integer(countdownval)).toString();
   		    countdown.setText(newtext);
		}
	};
	
	/**
	 * Sleeps one second, decrements countdownval and posts the new value, stopping once it reaches
	 * 0; starting from 10 this gives ten ticks.
	 */
	Runnable docountdown = new Runnable()
	{
		public void run()
		{
			try
			{
				do
				{
					Thread.sleep(1000);
					
					countdownval--;
					statushandler.post(updatecountdown);
					
				} while (countdownval >= 1);
			}
			catch( Exception e)	{}
		}
	};
	 
	/**
	 * Worker body: allocates a fresh soundbuffer, opens the mic with a 44100-byte internal buffer,
	 * waits for recording to begin, then reads until the take length is reached or a read fails.
	 */
	Runnable recordThread = new Runnable()
	{
		 public void run()
		 {
			try
			{
				soundbuffer = new short[RECORD_TIME*44100];
				soundrecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, 44100);

				soundrecorder.startRecording();
				statustext = "Recording...";
				statushandler.post(showstatus);
				
				// Reset before the countdown starts so that every take counts down from the full
				// length.
				countdownval = RECORD_TIME;
				statushandler.post(startcountdown);
				
				int waitcount = 0;

				boolean iswaiting = true;

				// Polls the recorder state every 50 ms and gives up after 21 tries, about one
				// second; iswaiting stays true only on that timeout.
				while (iswaiting)
				{
					if (soundrecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					{
						iswaiting = false;
						break;
					}

					Thread.sleep(50);

					waitcount++;
					if (waitcount > 20)
					{
						break;
					}
				}

				// recording started?
				if (!iswaiting)
				{
					short[] readdata = new short[readsize];

					int offset = 0;

					int readresult;
					
					while (offset < RECORD_TIME*44100)
					{
						readresult = soundrecorder.read(readdata, 0, readsize);

						// A zero count or either error code ends the take early; the samples read
						// so far are kept in soundbuffer.
						if( readresult == 0 || readresult == AudioRecord.ERROR_BAD_VALUE
								|| readresult == AudioRecord.ERROR_INVALID_OPERATION)
						{
							break;
						}
					
						for( int i=0; i < readresult; i++)
						{
							// Keeps writes inside soundbuffer when the last read returns more
							// samples than remain.
							if( offset+i >= RECORD_TIME*44100-1 )
								break;
							
							soundbuffer[offset+i] = readdata[i];							
						}						
						// offset advances by the full read count even when some samples were
						// dropped, so the outer loop ends once the take length is reached.
						offset += readresult;
					}

					soundrecorder.stop();
					soundrecorder.release();

					statustext = "Recording completed. Read " + new Integer(offset)
							+ " bytes of data";
					statushandler.post(showstatus);
				}
				else
				{
					statustext = "Error starting recording";
					statushandler.post(showstatus);
				}
			 }
			catch( Exception e)
			{
				statustext = "Error - " + e.getMessage();				
				statushandler.post( showstatus);
			}

		   // done recording
		   isRecording = false;
		 }
	 };
	 
	 // click listener for start recording button
	 View.OnClickListener startrecordlistener = new View.OnClickListener()
	 {
		 public void onClick(View v)
		 {
			if( !isRecording)
			{
				// Set on the UI thread before the worker starts, so a second tap cannot start
				// another take; recordThread clears the flag on every path, errors included.
				isRecording = true;
				waserror = false;

				(new Thread(recordThread)).start();				
			}
		}
	  };
	  
	// click listener for cancel button
	  View.OnClickListener cancelrecordlistener = new View.OnClickListener()
	  {
		public void onClick(View v)
		{
			// Clears any path left by an earlier save before returning RESULT_CANCELED.
			globalSounds.recordedfilename = "";
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
	  };

	  // click listener for save button
	  View.OnClickListener saverecordlistener = new View.OnClickListener()
	  {
		public void onClick(View v)
		{
			// The path is set even when nothing was recorded; with no soundbuffer the activity
			// finishes without setting a result.
			globalSounds.recordedfilename = globalSounds.externalstorage
					+ "/electrum/temprecord/"
					+ globalSounds.selectedSound.drumname + ".wav";

			if (soundbuffer != null)
			{
				RandomAccessFile outputwavfile = null;
				try
				{					
					File outputfile = new File(globalSounds.recordedfilename);
					
					// An existing file is deleted first because RandomAccessFile does not
					// truncate, so bytes from a longer earlier file would otherwise remain after
					// the new data.
					if( outputfile.exists())
						outputfile.delete();
					
					outputfile.createNewFile();

					// Mode "rws" makes every write reach the device synchronously, both content
					// and metadata.
					outputwavfile = new RandomAccessFile(outputfile.getPath(), "rws");
				
					ByteBuffer wavdataLenbuffer = ByteBuffer.allocate(4);
					ByteBuffer wavfillenbuffer = ByteBuffer.allocate(4);

					wavdataLenbuffer.order(ByteOrder.LITTLE_ENDIAN);
					wavfillenbuffer.order(ByteOrder.LITTLE_ENDIAN);
					// For RECORD_TIME 10: data size 441000*2 = 882000 bytes and RIFF size
					// 882000+36 = 882036, both little-endian as WAV requires.
					wavdataLenbuffer.putInt(RECORD_TIME*2*44100);
					wavfillenbuffer.putInt(RECORD_TIME*2*44100 + 36);

					outputwavfile.write(headerdata);
					outputwavfile.write(wavfillenbuffer.array());
					outputwavfile.write(headerdata2);
					outputwavfile.write(wavdataLenbuffer.array());
				
					// Holds exactly soundbuffer.length shorts only while RECORD_TIME is unchanged
					// since the take; samples that the recording never reached stay zero.
					ByteBuffer outBuff = ByteBuffer.allocate( RECORD_TIME*2*44100);
					outBuff.order(ByteOrder.LITTLE_ENDIAN);						

					
					for (int i = 0; i < soundbuffer.length; i++)
					{
						outBuff.putShort(soundbuffer[i]);
					}

					outputwavfile.write(outBuff.array());
					outputwavfile.close();
					// RESULT_OK is set only after the whole file is written; on failure a toast is
					// shown and the activity still finishes without it.
					setResult(Activity.RESULT_OK, null);
				}
				catch (Exception e)
				{
					try { if (outputwavfile != null) outputwavfile.close(); } catch (Exception e2) {}
					Toast.makeText(recordactivity.this,
							"Error saving recorded sound -  " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
			// Finishes in every case, whether or not a file was saved.
			finish();
		}
	  };

}
