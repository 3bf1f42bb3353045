/*
 * Browses sample folders, previews WAV files and returns the chosen file's full path. The spinner
 * switches between the electrum/samples and electrum/exported folders under external storage. The
 * list shows the shared globalSounds.subfolder: tapping a directory descends into it, the up
 * button climbs one level, and tapping a file checks its header and previews it. Previews use a
 * MediaPlayer, or an AudioTrack for 24-bit files, and StopPlaying ends them before each tap and
 * when the screen pauses or is destroyed. OK returns the path in the "selectedsamplefile" extra.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.io.File;
import java.io.RandomAccessFile;

public class drumsample extends Activity
{
	Spinner samplespinner;
	ListView filelist;
	TextView selectedname;
	Button okbutton, browseupbutton;
	int ScreenWidth, ScreenHeight;
	/**
	 * Bare name of the last tapped entry, without the leading slash that marks directories; OK
	 * turns it into a full path.
	 */
	String selectedfilename;
	int selectedPosition;
	MediaPlayer sampleMedia = null;  // for playing samples before selection
	AudioTrack padtrack;
	/**
	 * True while the spinner's selection comes from setup rather than the user, so onItemSelected
	 * shows the folder without switching it.
	 */
	boolean SetbyCode = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.drumsamplesetting);
        
        SetbyCode = true;  // sets the settings, PREVENTS the updating of the subfolder name

        	DisplayMetrics dm = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(dm);
        	ScreenWidth = dm.widthPixels;
        	ScreenHeight = dm.heightPixels;

		filelist = (ListView)findViewById(R.id.samplelist);
		selectedname = (TextView)findViewById(R.id.samplefileselectedtext);

        samplespinner = (Spinner)findViewById(R.id.samplespinner);
		// Position 0 maps to the samples folder and position 1 to the exported folder in
		// selectListener.
		ArrayAdapter<CharSequence> temp = new ArrayAdapter<CharSequence>(this, R.layout.file3_row, new String[] {"samples", "exported"});
		samplespinner.setAdapter(temp);
		samplespinner.setOnItemSelectedListener(selectListener);
		
		
		okbutton = (Button)findViewById(R.id.sampleokbutton);
        okbutton.setOnClickListener(btnOkClick);

        browseupbutton = (Button)findViewById(R.id.browseupbutton);
        browseupbutton.setOnClickListener(browseupClick);
        
        globalSounds.selectedSound.BackupCurrentSample();
        
        ShowSampleFiles();

	}
	
    private OnItemSelectedListener selectListener = new OnItemSelectedListener() 
    {
        public void onItemSelected(AdapterView<?> parent,View view, int position, long id) 
        {
        	selectedPosition = samplespinner.getSelectedItemPosition();
        	// The first callback after setAdapter arrives with SetbyCode still true from onCreate,
        	// so the current folder is kept; later user choices arrive with it false and switch
        	// the folder.
        	if (SetbyCode == false)
        	{
            	if (selectedPosition == 0)
            	{
            		globalSounds.subfolder = new String(globalSounds.externalstorage + "/" + "electrum/samples");
            	}
            	else
            	{
            		globalSounds.subfolder = new String(globalSounds.externalstorage + "/" + "electrum/exported");
            	}
            	
            	SetbyCode = true;  // shows the new folder's name below, as on the first selection
            	ShowSampleFiles();
            	
        	}
        	
        	// Both paths reach this point with SetbyCode true, so the folder path is always shown;
        	// resetting it below makes the next selection count as the user's.
        	if (SetbyCode == true)
        	{
        		selectedname.setText(globalSounds.subfolder + "/");
        	}
        	
        	SetbyCode = false;

        }
       
        public void onNothingSelected(AdapterView<?> arg0) 
        {
        }
    }; 

	OnItemClickListener listClick = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			StopPlaying();

			// For an ArrayAdapter a row's id equals its position, so the id can index the list.
			Object o = filelist.getItemAtPosition((int)id);
            selectedfilename = (String)o;
            selectedfilename = selectedfilename.replace("/", ""); // in case a folder has a / character marking it, remove it
            boolean bIsFile = true;
			// A name counts as a folder only if it is a directory on disk; anything else,
			// including a vanished name, goes to preview.
			File testfile = new File(globalSounds.subfolder + "/" + selectedfilename);
			if (testfile.isDirectory() == true)
				bIsFile = false;

            if (bIsFile == false)
            {
            	// copy the selected folder name to the share folder name, and rebuild the filelist array
     		    globalSounds.subfolder = globalSounds.subfolder + "/" + selectedfilename;
     		    
     			selectedname.setText(globalSounds.subfolder);
            	ShowSampleFiles();
            	
            }
            
            if (bIsFile == true)
            {
            	// show the selected filename and preview it
            	selectedname.setText(selectedfilename);
            	

            	PlaySample();
            }
		}	
	};
	
	private void ShowSampleFiles()
	{
		String[] filelistarray = null;
		
		// Filter is passed to File.list, so only names it accepts are listed.
		Filter somematches = new Filter();
		
		try
		{
			File directory = new File(globalSounds.subfolder);

			// list returns null when the path is not a readable directory; the old adapter then
			// stays in place and no error is shown.
			filelistarray = directory.list(somematches);

			if (filelistarray != null)
			{
				for (int j = 0; j < filelistarray.length; j++)
				{
					File testfile = new File(globalSounds.subfolder + "/" + filelistarray[j]);
					if (testfile.isDirectory() == true)
					{
						// Directories get a leading slash, so "drums" shows as "/drums"; listClick
						// strips it again.
						filelistarray[j] = "/" + filelistarray[j];  // if it's a directory, make it stand out
					}
				}
			
				ArrayAdapter<String> sa = new ArrayAdapter<String>(this, R.layout.file2_row, filelistarray);
				filelist.setAdapter(sa);
				

				filelist.setFocusable(true);
				filelist.setFocusableInTouchMode(true);
				filelist.setItemsCanFocus(true);
				filelist.setOnItemClickListener(listClick);
			}

		}
		catch (Exception e)
		{
			Toast.makeText(this, new String("Error loading sample folder filenames" + "\r\n" + e.getMessage()), Toast.LENGTH_SHORT).show();
		}
	}
	

    OnCompletionListener onComplete = new OnCompletionListener()
    {

		public void onCompletion(MediaPlayer arg0)
		{
			// Releases the player when a preview finishes on its own.
			arg0.release();
		}
    	
    };
    
    private void StopPlaying() 
    {

        // A null or already released sampleMedia makes these calls throw; the exception is
        // swallowed and the AudioTrack is handled by the next block.
        try 
        {
				sampleMedia.stop();
				sampleMedia.release();
        	if (padtrack != null)
        	{
				padtrack.stop();				
				padtrack.release();
        	}
        } 
        catch (Exception e) 
        {
        }
        // Runs on its own, so the AudioTrack is stopped and released even when the MediaPlayer
        // calls above failed.
        try 
        {
        	if (padtrack != null)
        	{
				padtrack.stop();				
				padtrack.release();
				
        	}
        } 
        catch (Exception e) 
        {
        }

	}
    
    @Override
    public void onPause()
    {
    	super.onPause();

    	// Stops any preview as soon as the screen leaves the foreground.
    	StopPlaying();
    }

	@Override
    public void onDestroy()
    {
    	super.onDestroy();

    	StopPlaying();
    }
    
    private void PlaySample()
    {

    		RandomAccessFile raf1 = null;
    		try
    		{
        		File file1 = new File(globalSounds.subfolder + "/" + selectedfilename);
        		long filesize = file1.length();
        		raf1 = new RandomAccessFile(file1, "r");
        		
        		// before playing a sample, make sure it is a valid WAV file with a supported sample rate and bit depth
        		byte fileid1 = raf1.readByte();
        		// After the first byte, skipping 7 puts the next read at offset 8; the bytes at
        		// offsets 0 and 8 must equal fixed values or the file is rejected.
        		raf1.skipBytes(7);
        		byte fileid2 = raf1.readByte();
        		if (fileid1 != 82)
        		{
        			selectedname.setText("Invalid file: Not a WAV file");
        			raf1.close();
        			return;
        		}
        		else if (fileid2 != 87)
        		{
        			selectedname.setText("Invalid file: Not a WAV file");
        			raf1.close();
        			return;
        		}
        		
        		boolean foundfmt = false;
        		byte sbits = 0;
        		int spotinfile = 12;
        		// search from offset 12 for the "fmt " chunk
        		while (foundfmt == false)
        		{
        			// The scan advances one byte at a time, so the chunk id is found at any
        			// offset; if it is absent, readInt runs past the end of the file and the catch
        			// ends the preview silently.
        			raf1.seek(spotinfile);
        			if (raf1.readInt() == 0x666d7420)
        			{
        				foundfmt = true;
        				// reposition the file pointer to where the sample rate is held
        				// then READ the sample rate (should be equal to 22050 or 44100)
        				// reposition to where the number of samplebits is held
        				// then READ the number of samplebits, should be 8, 16, or 24
        				raf1.skipBytes(8);
        				// readInt left the pointer 4 bytes past the chunk id, so skipping 8 reads
        				// chunk offset 12, the second byte of the little-endian sample-rate field.
        				byte espitch = raf1.readByte();
        				if ((espitch != 34) && (espitch != 68))
        				{
            				selectedname.setText("Invalid file: not 22050 or 44100 sample rate");
            				raf1.close();
            				return;
        					
        				}
        				raf1.skipBytes(9);
        				// After that byte, skipping 9 lands on chunk offset 22, the low byte of
        				// the bits-per-sample field.
        				sbits = raf1.readByte();
        				if ((sbits != 16) && (sbits != 8) && (sbits != 24))
        				{
            				selectedname.setText("Invalid file: not 8,16, or 24 bit");
            				raf1.close();
            				return;
        				}

        			}
        			else
        			{
        				spotinfile++;
        			}
        			
        		}  
        		
        		// The header is only checked here; the player or the sound's loader opens the file
        		// again.
        		raf1.close();  
        		
        		// While globalSounds.IsPlaying is true, the file is loaded straight into the
        		// selected sound and no preview player is started.
        		if (globalSounds.IsPlaying == true)
        		{
        			globalSounds.selectedSound.LoadWaveFile(globalSounds.subfolder + "/" + selectedfilename, true);
                	
                	return;
        		}

        		// if the sample is 24bit, use the AudioTrack preview mechanism
        		if (sbits != 24)
        		{
        			// onComplete releases this player when it finishes; StopPlaying handles it if
        			// the user taps again first.
        			sampleMedia = new MediaPlayer();
            		sampleMedia.setDataSource(globalSounds.subfolder + "/" + selectedfilename);
        			sampleMedia.prepare();
        			sampleMedia.setOnCompletionListener(onComplete);
        			sampleMedia.start();
        		}
        		else
        		{

        			// A previous AudioTrack is stopped if still playing and released before a new
        			// one replaces it.
        			if (padtrack != null)
            		{
        				if (padtrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
        				{
        					padtrack.stop();
        				}
        				padtrack.release();
        			}
        			
	    			
        			short[] abPlayBuffer = globalSounds.selectedSound.PreviewWav(globalSounds.subfolder + "/" + selectedfilename);  
	    			
	    			int iWavSize = globalSounds.selectedSound.getWavSize();

	    			// The static track takes the whole buffer before play and is fixed at 22050 Hz
	    			// mono 16-bit, whatever rate the file declares.
	    			padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, iWavSize * 2, AudioTrack.MODE_STATIC);
	    			padtrack.write(abPlayBuffer, 0, iWavSize / 2);
	    			padtrack.play();

        		}

    		}
    		catch (Exception e)
    		{
    			// Any failure, from a short file to a player error, closes the file and releases
    			// the player without a message.
    			try { if (raf1 != null) raf1.close(); } catch (Exception e2) {}
    			if (sampleMedia != null)
    			{
    				sampleMedia.release();
    			}
    		}


    }

	private OnClickListener btnOkClick = new OnClickListener()
	{
		public void onClick(View v)
		{
		    Intent i = new Intent();
		    
		    // selectedfilename stays null until the first tap on the list.
		    if (selectedfilename != null)
		    {
				if (selectedfilename.compareTo("") != 0)
				{
				    // The bare name becomes a full path here, so "kick.wav" becomes subfolder +
				    // "/kick.wav".
				    selectedfilename = globalSounds.subfolder + "/" + selectedfilename;
				    File filecheck = new File(selectedfilename);
				    // Only an existing regular file is returned; a directory or missing path shows
				    // a toast and keeps the screen open.
				    if (filecheck.isFile() == true)
				    {
				    		i.putExtra("selectedsamplefile", selectedfilename);
				    		setResult(RESULT_OK, i);
				    		finish();
				    }
				    else
				    {
				    	Toast.makeText(drumsample.this, new String("You didn't select a sample file, only a directory!"), Toast.LENGTH_SHORT).show();
				    }

				}
				else
				{
			    	Toast.makeText(drumsample.this, new String("You must click on or touch a sample to select it first"), Toast.LENGTH_SHORT).show();
				}
		    }
		    else
		    {
		    	Toast.makeText(drumsample.this, new String("You must click on or touch a sample to select it first"), Toast.LENGTH_SHORT).show();
		    }
		}
	};

	private OnClickListener browseupClick = new OnClickListener()
	{
		public void onClick(View v)
		{

			String StartSub = globalSounds.subfolder;
			
			// Climbing stops once the folder path ends with the external-storage root, compared
			// without case.
			if (StartSub.toLowerCase().endsWith(globalSounds.externalstorage.toLowerCase()) == false)
			{
				// Drops the last path segment, so "<root>/electrum/samples" becomes
				// "<root>/electrum".
				StartSub = StartSub.substring(0, StartSub.lastIndexOf("/")); 
				   
				// show the new folder
				globalSounds.subfolder = StartSub;
				selectedname.setText(globalSounds.subfolder);
				ShowSampleFiles();

			}

		}
	};}
