package electrum2.drums;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class electrum extends Activity { 

	
	Integer version; 
	static String versioncheck;

	public static float bpm = 120;
	public static int numberofslots = 16; 					
	public static int slotspermeasure = 16;
	
	TextView resolutionText;
	TextView bpmText;
	
	// Defines number format (one decimal place)
	DecimalFormat onePlace = new DecimalFormat("0.0");
	
	int currentdrumkit = 1;
	
	int Position = 0; 	
	int OldPosition = 0;

	// Loads a pattern file (or the temporary pattern file) onto the current Sound objects
	private void LoadPatterns(String PassedExtStorage, boolean loadfromtemp)
	{
		if (loadfromtemp)
			PassedExtStorage = globalSounds.externalstorage + "/electrum/tempfile.pat";

		
		String done = new String("Loaded " + PassedExtStorage);

		try 
		{
			// Stop before trying to alter pattern data
			StopPlaying(); 
	
			BufferedReader br;
			
			String classname = "";
			
			Float newbpm;
			Integer newslotspermeasure;
			Integer newnumslots;
			
			//--- Read File and load pattern data onto the current Sound objects
	        File file = new File(PassedExtStorage); 

	        // Check to make sure it's not a temp file with no content, which then should be skipped
	        if (loadfromtemp == true)
	        {
	        	// If file doesn't exist
	        	if (file.exists() == false)
	        		return;		// Return with no loading
	        	
	        	// A temp file that exists but is empty counts as having nothing saved.
	        	if (file.length() == 0)
	        		return;		// Return with no loading
	        }
	        
	    	br = new BufferedReader(new FileReader(file));
	    	
	    	// Get version 
	    	versioncheck = br.readLine();
	    	// The header looks like "V20", and stripping the "V" leaves "20" for the Integer
	    	// parse.
	    	versioncheck = versioncheck.replace("V", "");
	    	String inputline;
	    	
	    	// If the version is less than 2 do not continue loading (old pattern files no longer supported)
	    	version = new Integer(versioncheck);
	    	
	    	if (version < 2)
	    	{
	    		Toast.makeText(electrum.this, "Sorry, but due to bug fixes and changes, I can no longer load\nearlier versions of pattern files. My apologies", Toast.LENGTH_LONG).show();
	    		return;
	    	}
	    	
	    	// The global volume setting was added in version 10 (anything before that will be set to 0.63)
	    	if (version >= 10)
	    	{
		    	// These only get read for versions 10 and above
		    	inputline = br.readLine();
		    	Integer globalvolume = new Integer(inputline);
		    	// Volume and shuffle are stored as integer thousandths, so a line of "630" gives
		    	// 0.63.
		    	globalSounds.globalVolume = (globalvolume.floatValue() / 1000);	
		    	
		    	// Read the shuffle amount (added in version 10)
		    	inputline = br.readLine();
		    	Integer shuffleamount = new Integer(inputline);
		    	globalSounds.shuffleamount = (shuffleamount.floatValue() / 1000);		    	
	    	}
	    	else
	    	{
		    	globalSounds.globalVolume = 0.63f;
		    	globalSounds.shuffleamount = 0;
	    	}	    	

	    	// Read the song sequence string (added in version 8)
	    	if (version >= 8)
	    	{
		    	// The sequence is only cleared for version 8 and later files, so older files keep
		    	// whatever sequence was already loaded.
		    	globalSounds.songsequence.clear();
		    	
		    	inputline = br.readLine();
	
		    	// If the line has some characters in it (a sequence string) parse it
		    	if (inputline.length() > 0)
		    	{
		    		// A single "0" means an empty sequence
		    		boolean reset = false;
		    		// A lone "0" clears the sequence, so songsequence stays empty after the clear
		    		// above. An empty line has the same result.
		    		if ((inputline.length() == 1) && (inputline.compareTo("0") == 0))
		    			reset = true;

		    		if (reset == false)
		    		{
		    			// Split the line (using the delimeter "," and place the numbers into the elements of
		    			// the global string arraylist named songsequence
		    			String[] seq = inputline.split(",");

		    			for(int i=0;i<seq.length;i++)
		    			{
		    				// Empty entries from doubled commas are skipped, so "1,,2" yields only
		    				// "1" and "2".
		    				if (seq[i].length() > 0)
		    					globalSounds.songsequence.add(seq[i]);
		    			}
		    		}
		    	}
	    	}
	    	
	    	inputline = br.readLine();
	    	newbpm = new Float(inputline);
	    	
	    	bpm = newbpm;
	    	bpmText.setText(onePlace.format(bpm) + " bpm");
	    	
	    	inputline = br.readLine();
	    	newslotspermeasure = new Integer(inputline);
	    	
	    	// This is for the text view where the pattern resolution is set ie 1/16 for 16 slots per measure
	    	slotspermeasure = newslotspermeasure;
	    	// For example, 16 slots per measure shows as "1/16 Res.".
	    	resolutionText.setText("1/" + (newslotspermeasure.toString()) + " Res.");
	    	
			// Line containing the currently selected drum kit
	    	inputline = br.readLine();
	    	classname = inputline;
	    	currentdrumkit = new Integer(classname);
	    	
	    	
	    	// LoadDrumKit() needs to be called before loading the drumkit data
	    	LoadDrumKit();
	    	
	    	// The number of slots to use. Introducted in version 6 (set to 16 if loading an older file)
	    	if (version >= 6)
	    	{
				// The number of slots per pattern
				inputline = br.readLine();
				classname = inputline;
		    	newnumslots = new Integer(classname);
			
				numberofslots = newnumslots;
	    	}
	    	else
	    	{
				// Files before version 6 have no slot-count line, so the default of 16 slots is
				// used.
				numberofslots = 16;
	    	}
	    	
	    	// Skip the next line
	    	br.readLine();

	    	// Each call consumes one sound's block of lines from br, so the order sound1, sound2
	    	// and onward must match the order the file was written in.
	    	LoadPatterns(globalSounds.sound1,br);
	    	LoadPatterns(globalSounds.sound2,br);
	    	LoadPatterns(globalSounds.sound3,br);
	    	LoadPatterns(globalSounds.sound4,br);
	    	LoadPatterns(globalSounds.sound5,br);
	    	LoadPatterns(globalSounds.sound6,br);
	    	
	    	// Version 11 files add blocks for sound7 and sound8, and version 16 files add sound9
	    	// to sound16. Older files leave those sounds as they were.
	    	if (version >= 11)
	    	{
	    		LoadPatterns(globalSounds.sound7,br);
	    		LoadPatterns(globalSounds.sound8,br);
	    	}

	    	if (version >= 16)
	    	{
	    		LoadPatterns(globalSounds.sound9,br);
	    		LoadPatterns(globalSounds.sound10,br);
	    		LoadPatterns(globalSounds.sound11,br);
	    		LoadPatterns(globalSounds.sound12,br);
	    		LoadPatterns(globalSounds.sound13,br);
	    		LoadPatterns(globalSounds.sound14,br);	    		
	    		LoadPatterns(globalSounds.sound15,br);
	    		LoadPatterns(globalSounds.sound16,br);
	    	}
	    	
	    	// The vocals data is only available for versions 20 and above
	    	globalSounds.hasvocals = false;
	    	electrum.this.UnHighlightVocalButton();
	    	globalSounds.vocals.setMute(true);
	    	electrum.this.HighlightVocalsMuteButton();
	    	globalSounds.vocalsfilename = "tempvocals.wav";
	    	
	    	if (version >= 20)
	    	{
	    		// Skip the next line
		    	inputline = br.readLine();

		    	// Read in the state of whether this file has a wave file for vocals
		    	inputline = br.readLine();
		    	if (inputline.compareTo("1") == 0)
		    		globalSounds.hasvocals = true;
		    	else
		    		globalSounds.hasvocals = false;

		    	// Read in the state of whether vocals are being muted
		    	inputline = br.readLine();
		    	if (inputline.compareTo("1") == 0)
		    	{
		    		globalSounds.vocals.setMute(true);
		    		electrum.this.HighlightVocalsMuteButton();
		    	}
		    	else
		    	{
		    		globalSounds.vocals.setMute(false);
		    		electrum.this.UnHighlightVocalsMuteButton();
		    	}
		    	
		    	// Read the vocals volume
		    	inputline = br.readLine();
		    	Double volume = new Double(inputline);
		    	globalSounds.vocals.SetVolume(volume);
		    	
		    	// Read the latency adjust
		    	inputline = br.readLine();
		    	Integer tempval = new Integer(inputline);
		    	globalSounds.vocals.setLatencyAdjust(tempval);
		    	
		    	// The name of the vocalsfilename 
		    	inputline = br.readLine();
		    	globalSounds.vocalsfilename = inputline;
	    	}
	    	
	    	// By default select sound1 after loading
	    	globalSounds.selectedSound = globalSounds.sound1;
	    	DisplaySelectedSound(1);
	    	electrum.this.DisplaySoundSlots();
		
	    	// Close the input stream
	    	br.close();
		
			Toast.makeText(electrum.this, done, Toast.LENGTH_SHORT).show();

			OldPosition = 1;
			
			if (globalSounds.hasvocals == true)
				electrum.this.HighlightVocalButton();
			else
				electrum.this.UnHighlightVocalButton();
			
			// Update the record volume knob to represent the new global volume
			// The globalVolume value is between 0.0 and 1.0
			// The rotation is between 90 degrees to the left and 90 degrees to the right (180 total)
			Position = (int)(-90 + (globalSounds.globalVolume * 180));
			
			// Update the name of the current project that is shown on GUI
			if (loadfromtemp == false)
			{
				// Only the text after the last "/" is kept. If there is no "/", lastIndexOf gives
				// -1 and the whole path is used.
				globalSounds.projectname = PassedExtStorage.substring(PassedExtStorage.lastIndexOf("/") + 1, PassedExtStorage.length());
				SetProjectText();
			}
		} 
		catch (Exception e) 
	    {
	    } 
	}	   

	
	// Loads a saved drum kit (or the temporary pattern file) onto the current Sound objects
	private void LoadDrumkit(String extstorage, boolean FromTempFile)
	{
		// Read from the temporary pattern file instead of the given file
		if (FromTempFile)
			extstorage = globalSounds.externalstorage + "/electrum/tempfile.pat";

		String done = new String("Loaded " + extstorage);

		try 
		{
			BufferedReader br;
			String classname = "";
			
			File selectedfile = new File(extstorage);

			// Check to make sure it's not a temp file with no content, which then should be skipped
	        if (FromTempFile == true)
	        {
	        	// If file doesn't exist
	        	if ((selectedfile.exists() == false))
	        		return;		// Return with no loading
	        	else if (selectedfile.length() == 0)
	        		return;		// Return with no loading
	        }

			br = new BufferedReader(new FileReader(selectedfile));
			
	    	// Get version   
	    	versioncheck = br.readLine();
	    	versioncheck = versioncheck.replace("V", "");
	    	// Drum kit files start with the version line, then the kit number, then one settings
	    	// block per sound.
	    	version = new Integer(versioncheck);
			
			// Read the number of the selected drum kit
			String inputline = br.readLine();
			classname = inputline;
			
			Integer tempclassname = new Integer(classname);

			// Switching the kit and loading each sound's settings happen under
			// globalSounds.lockstring, so other code that locks on it never sees a new kit with
			// old settings.
			synchronized (globalSounds.lockstring) 
			{
				currentdrumkit = tempclassname;
				
				// LoadDrumKit() loads the correct drumkit samples onto the engine
				LoadDrumKit();
			
				// Now that the correct engine settings are loaded, load the drumkit settings from the file
				LoadDrumkitdata(globalSounds.sound1,br);  
				LoadDrumkitdata(globalSounds.sound2,br);
				LoadDrumkitdata(globalSounds.sound3,br);
				LoadDrumkitdata(globalSounds.sound4,br);
				LoadDrumkitdata(globalSounds.sound5,br);
				LoadDrumkitdata(globalSounds.sound6,br);
				
				// Same version gates as the pattern loader: sound7 and sound8 from version 11,
				// sound9 to sound16 from version 16.
				if (version >= 11)
				{
					LoadDrumkitdata(globalSounds.sound7,br);
					LoadDrumkitdata(globalSounds.sound8,br);
				}
				
				if (version >= 16)
				{
					LoadDrumkitdata(globalSounds.sound9,br);
					LoadDrumkitdata(globalSounds.sound10,br);
					LoadDrumkitdata(globalSounds.sound11,br);
					LoadDrumkitdata(globalSounds.sound12,br);
					LoadDrumkitdata(globalSounds.sound13,br);
					LoadDrumkitdata(globalSounds.sound14,br);
					LoadDrumkitdata(globalSounds.sound15,br);
					LoadDrumkitdata(globalSounds.sound16,br);					
				}
			}  
			
	    	globalSounds.selectedSound = globalSounds.sound1;
	    	
	    	DisplaySelectedSound(1);
	    	DisplaySoundSlots();
			
	    	br.close();
	    	
			Toast.makeText(electrum.this, done, Toast.LENGTH_SHORT).show();
		} 
		catch (Exception e) 
	    {
	    } 		
	}
	

		
	    private void copyFileUsingStream(File source, File dest) throws IOException 
	    {
	        InputStream is = null;
	        OutputStream os = null;
	        try 
	        {
	            is = new FileInputStream(source);
	            os = new FileOutputStream(dest);
	            byte[] buffer = new byte[1024];
	            int length;
	            // read returns -1 at end of stream, which ends the loop. An empty source produces
	            // an empty destination.
	            while ((length = is.read(buffer)) > 0) 
	            {
	                os.write(buffer, 0, length);
	            }
	        } 
	        finally 
	        {	// The finally block will be executed whether or not an exception is thrown
	            // Each stream is closed only if it was opened, because the second constructor can
	            // throw after the first succeeds.
	            if (is != null)
	                is.close();
	            if (os != null)
	                os.close();
	        }
	    }
	    
	    
	private void SaveOptions(String extstorage)
	{
		try {

			// The options file is always written to this fixed path and replaces any previous
			// contents.
			File FileForWrite = new File(globalSounds.externalstorage + "/electrum/options.dat");
			FileOutputStream fouts = new FileOutputStream(FileForWrite);	
			byte[] FileHeader;
			
			//--- Write out the options version
			FileHeader = new String("V15" + "\r\n").getBytes();
			fouts.write(FileHeader);
			
			//--- Write out the show slot lights or not
			if (globalSounds.showslotlights)
				FileHeader = new String("1" + "\r\n").getBytes();
			else
				FileHeader = new String("0" + "\r\n").getBytes();
				
			fouts.write(FileHeader);
			
			//--- Write out the playpadwhenhit
			if (globalSounds.playpadwhenhit)
				FileHeader = new String("1" + "\r\n").getBytes();
			else
				FileHeader = new String("0" + "\r\n").getBytes();
				
			fouts.write(FileHeader);
			
			//--- Write out the cutpadswhenhit
			if (globalSounds.cutpadswhenhit)
				FileHeader = new String("1" + "\r\n").getBytes();
			else
				FileHeader = new String("0" + "\r\n").getBytes();
				
			fouts.write(FileHeader);
			
			//--- Write out the projectname
			FileHeader = new String(globalSounds.projectname + "\r\n").getBytes();		
			fouts.write(FileHeader);

			//--- Write out the usepriority
			if (globalSounds.usepriority)
				FileHeader = new String("1" + "\r\n").getBytes();
			else
				FileHeader = new String("0" + "\r\n").getBytes();
				
			fouts.write(FileHeader);

			
			// Midi Numbers (midi assignments for each of the 16 pads)
			for(int i = 0; i < 16; i++)
			{
		    	Byte OneNumber = new Byte(globalSounds.midinumbers[i]);
				FileHeader = new String(OneNumber.toString() + "\r\n").getBytes();
				fouts.write(FileHeader);
			}
			
		
			// File Close write options data
			fouts.close();

		} catch (Exception e) {
			
		}
	}
	

}
