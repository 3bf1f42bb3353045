package electrum2.drums;

import android.app.Activity;
import android.widget.Toast;

import electrum2.drumslite.R;
import java.io.File;
import java.io.FileOutputStream;

public class electrum extends Activity {
	
	/**
	 * These statics are written into every saved pattern as bpm, slots per measure and slot count.
	 */
	public static float bpm = 120; //song bpm
		
	public static int numberofslots = 16;
	public static int slotspermeasure = 16;
			
	//drum kit
	int currentdrumkit = 1; 
	
	/**
	 * Saves the whole project as a CRLF text file. With tempsave true it always overwrites
	 * electrum/tempfile.pat and skips the folder creation, vocal and sample copying and the
	 * project name update. Any exception ends the save with a short error toast.
	 */
	private void SavePatterns(String filename, boolean tempsave){
		
		//test if folder exists and make it if not		
		try{
		boolean doit = true;
		// A slash in the name means a subfolder of electrum/patterns, which is created on demand.
		// The result of mkdirs is not checked; only an exception stops the write.
		if(!tempsave && filename.contains("/")){
			String subdir = filename.substring(0, filename.lastIndexOf("/"));
			try{
							
				File makerec = new File(globalSounds.externalstorage + "/electrum/patterns/" + subdir);
				
				if(!makerec.exists()) makerec.mkdirs();
				
				
			} catch(Exception e){Toast.makeText(this, "Error saving pattern...\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
			// The pattern file is not written when folder creation threw, and the error toast has
			// already been shown.
			doit=false;}
		}
		
		if(doit==true){//write data to pattern file
			
			//temp file unless saving under a name
			File file = new File(globalSounds.externalstorage + "/electrum/", "tempfile.pat");
		
			if(!tempsave)
			{
				if(filename.endsWith(".pat"))
					   filename = filename.replace(".pat", "");
					   
					   file = new File(globalSounds.externalstorage + "/electrum/patterns/", filename + ".pat");
			}
			
			//copy vocal track and recorded samples into the project folders
			if(!tempsave)
			{
				// projtemp keeps the leading slash when the name has a folder, for example
				// "rock/beat1" gives "/beat1" and "beat1" stays "beat1". The paths built from it
				// then contain "//", which File accepts.
				int fileindex = filename.lastIndexOf("/");
				String projtemp = "";
				if(fileindex != -1) projtemp = filename.substring(fileindex, filename.length());
				else
					projtemp = filename;
				
				//save vocal track
				if(globalSounds.hasvocals && !tempsave)
				{
					
					// The .pat ending was already removed above, so this normally only appends
					// .wav. With a folder, vocalsfilename becomes "/beat1.wav", leading slash
					// included.
					String vocaltrackname = projtemp.replace(".pat", "") + ".wav";
					
					//vocal track
					File vocalfile = new File(globalSounds.externalstorage + "/electrum/vocals/", vocaltrackname);
					// Copying happens only when a temp recording exists. Otherwise vocalsfilename
					// keeps its previous value and that value is saved.
					if(new File(globalSounds.externalstorage + "/electrum/vocals/", "tempvocals.wav").exists())
					{
						StopPlaying();
						try
						{
						//copy it into the vocal folder
						copyFileUsingStream( new File(globalSounds.externalstorage + "/electrum/vocals/", "tempvocals.wav"), vocalfile);
							
						//set pattern file name
						globalSounds.vocalsfilename = vocaltrackname;
						}
						catch(Exception e)
						{Toast.makeText(this, "Error saving vocal track: " + e.getMessage(), Toast.LENGTH_LONG).show();}
					}
					
				} //end vocal check
				
				// A single match among the sixteen sounds is enough to create the recordings
				// folder. Every samplefilename must be non-null here, or contains throws and the
				// save aborts before the pattern file is written.
				boolean foundtempsample = globalSounds.sound1.samplefilename.contains("temprecord") ? true : false; 
				foundtempsample = globalSounds.sound2.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound3.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound4.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound5.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound6.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound7.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound8.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound9.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound10.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound11.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound12.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound13.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound14.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound15.samplefilename.contains("temprecord") ? true : foundtempsample;
				foundtempsample = globalSounds.sound16.samplefilename.contains("temprecord") ? true : foundtempsample;
				
				if(foundtempsample) 
				{
				
					
					// There is one recordings folder per project name, so saving under another
					// name copies the recordings again into a new folder.
					File nomediarecord = new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp);
				    
					nomediarecord.mkdirs();
				
					
					//check for no media file
					File checkfile3 = new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp, ".nomedia");		
					// A .nomedia file keeps the Android media scanner from listing these
					// recordings as user audio.
					if(!checkfile3.exists())
					{
						//touch the nomedia file inside recordings folder
						checkfile3.createNewFile();
					}
					
					
				 	if(globalSounds.sound1.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound1.samplefilename;
			 			// The copy is named after drumname, so two recorded sounds with the same
			 			// drumname write to the same file and the later one wins.
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound1.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			// The sound now points at the permanent copy before the pattern file is
			 			// opened, so anything reading samplefilename from here on sees that path.
			 			// A later save will not copy it again unless the new path still contains
			 			// "temprecord".
			 			globalSounds.sound1.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound2.samplefilename.contains("temprecord"))
					 	{
					 		//copy file 
				 			String sourcefile = globalSounds.sound2.samplefilename;
				 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound2.drumname + ".wav";
				 			copyfile(sourcefile, destfile);
				 						 			
				 			globalSounds.sound2.samplefilename = destfile;
				 			
					 	}
				 	if(globalSounds.sound3.samplefilename.contains("temprecord"))
					 	{
					 		//copy file 
				 			String sourcefile = globalSounds.sound3.samplefilename;
				 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound3.drumname + ".wav";
				 			copyfile(sourcefile, destfile);
				 						 			
				 			globalSounds.sound3.samplefilename = destfile;
				 			
					 	}
				 		if(globalSounds.sound4.samplefilename.contains("temprecord"))
					 	{
					 		//copy file 
				 			String sourcefile = globalSounds.sound4.samplefilename;
				 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound4.drumname + ".wav";
				 			copyfile(sourcefile, destfile);
				 						 			
				 			globalSounds.sound4.samplefilename = destfile;
				 			
					 	}
				 	if(globalSounds.sound5.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound5.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound5.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound5.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound6.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound6.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound6.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound6.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound7.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound7.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound7.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound7.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound8.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound8.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound8.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound8.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound9.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound9.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound9.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound9.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound10.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound10.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound10.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound10.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound11.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound11.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound11.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound11.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound12.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound12.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound12.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound12.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound13.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound13.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound13.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound13.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound14.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound14.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound14.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound14.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound15.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound15.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound15.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound15.samplefilename = destfile;
			 			
				 	}
				 	if(globalSounds.sound16.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound16.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound16.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
			 			globalSounds.sound16.samplefilename = destfile;
			 			
				 	}
				 	
				}
				
			}//end temprecord save check if not tempsave
			
			
			// Opening the stream truncates an existing file with the same name, so a save fully
			// replaces the previous pattern.
			FileOutputStream f2 = new FileOutputStream(file);		
			
			//file format version
			f2.write(new String("V20\r\n").getBytes());
			
			//project volume
			int valint = (int)(globalSounds.globalVolume * 1000.0);
			Integer intval2 = new Integer(valint);
			f2.write(new String(intval2.toString() + "\r\n").getBytes());
			
			// Shuffle is stored the same way, so 0.333 gives 333.
			int valint2 = (int)(globalSounds.shuffleamount * 1000.0F);
			Integer intval3 = new Integer(valint2);
			f2.write(new String(intval3.toString() + "\r\n").getBytes());
			
			//write song sequence
			String seqstring = "";
			
			// Each entry is followed by a comma, so [1,3,2] is written as "1,3,2,". An empty
			// sequence is written as "0" with no comma.
			if(globalSounds.songsequence.size()>0)
			{
				for(int i = 0; i < globalSounds.songsequence.size(); i++)
				{
					seqstring += globalSounds.songsequence.get(i);
					
					seqstring += ",";
				}
			}
			else
				seqstring = "0";
			
			f2.write(new String(seqstring+"\r\n").getBytes());
			
			// Float.toString always includes a decimal point, so 120 is written as "120.0".
			String bpmdata = new Float(bpm).toString();
			String spmdata = new Integer(slotspermeasure).toString();
			
			// Despite its name, this holds the CRLF line ending used for every field.
			String tab = new String("\r\n");
			
			f2.write(bpmdata.getBytes());
			f2.write(tab.getBytes());
			f2.write(spmdata.getBytes());
			f2.write(tab.getBytes());
			
			String kitstring = new Integer(currentdrumkit).toString();
			f2.write(kitstring.getBytes());
			f2.write(tab.getBytes());
			
			String nspstring = new Integer(numberofslots).toString();
			f2.write(nspstring.getBytes());
			f2.write(tab.getBytes());
					
			//pattern1
			f2.write(new String("pattern1" + "\r\n").getBytes());
			// Every sound block is name, mute 1/0, pitch, fit-bpm 1/0, then the WritePatternsFile
			// output. The lines carry no labels, so their meaning comes only from position, and
			// the order must not change for any of the sixteen blocks.
			f2.write(new String("sound1" + "\r\n").getBytes());
			
			Integer intval4;
			if(globalSounds.sound1.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound1.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			// The indentation is misleading: only the assignment depends on dofitbpm, and the
			// write below always runs, so the flag line is always present.
			intval4 = new Integer(0);	   
			if (globalSounds.sound1.dofitbpm) intval4 = 1;
			   f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			WritePatternsFile(globalSounds.sound1, f2);
						
			f2.write(new String("sound2" + "\r\n").getBytes());
			if(globalSounds.sound2.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound2.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound2.dofitbpm) intval4 = 1;
			   f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
						
			WritePatternsFile(globalSounds.sound2, f2);
			
			f2.write(new String("sound3" + "\r\n").getBytes());
			if(globalSounds.sound3.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound3.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound3.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			WritePatternsFile(globalSounds.sound3,f2);
			
			f2.write(new String("sound4" + "\r\n").getBytes());
			if(globalSounds.sound4.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
						
			intval4 = new Integer(globalSounds.sound4.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound4.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
	
			WritePatternsFile(globalSounds.sound4,f2);
			
			f2.write(new String("sound5" + "\r\n").getBytes());
			if(globalSounds.sound5.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound5.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound5.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			  
			WritePatternsFile(globalSounds.sound5, f2);
			
			f2.write(new String("sound6" + "\r\n").getBytes());
			if(globalSounds.sound6.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound6.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound6.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			WritePatternsFile(globalSounds.sound6, f2);
			
			f2.write(new String("sound7" + "\r\n").getBytes());
			if(globalSounds.sound7.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound7.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound7.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			WritePatternsFile(globalSounds.sound7, f2);
			
			f2.write(new String("sound8" + "\r\n").getBytes());
			if(globalSounds.sound8.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound8.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound8.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			WritePatternsFile(globalSounds.sound8, f2);
			
			f2.write(new String("sound9" + "\r\n").getBytes());
			if(globalSounds.sound9.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound9.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound9.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			  
			WritePatternsFile(globalSounds.sound9, f2);
			
			f2.write(new String("sound10" + "\r\n").getBytes());
			if(globalSounds.sound10.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound10.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound10.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			WritePatternsFile(globalSounds.sound10, f2);
			
			f2.write(new String("sound11" + "\r\n").getBytes());
			if(globalSounds.sound11.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound11.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound11.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			WritePatternsFile(globalSounds.sound11, f2);
			
			f2.write(new String("sound12" + "\r\n").getBytes());
			if(globalSounds.sound12.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound12.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound12.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			WritePatternsFile(globalSounds.sound12, f2);
			
			f2.write(new String("sound13" + "\r\n").getBytes());
			if(globalSounds.sound13.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound13.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound13.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			  
			WritePatternsFile(globalSounds.sound13, f2);
			
			f2.write(new String("sound14" + "\r\n").getBytes());
			if(globalSounds.sound14.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound14.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound14.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			WritePatternsFile(globalSounds.sound14, f2);
			
			f2.write(new String("sound15" + "\r\n").getBytes());
			if(globalSounds.sound15.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound15.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound15.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			  
			WritePatternsFile(globalSounds.sound15, f2);
			
			f2.write(new String("sound16" + "\r\n").getBytes());
			if(globalSounds.sound16.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound16.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			intval4 = new Integer(0);	   
			if (globalSounds.sound16.dofitbpm) intval4 = 1;
			  f2.write(new String(intval4.toString() + "\r\n").getBytes());
			  
			WritePatternsFile(globalSounds.sound16,f2);
			
			//add vocal track info
			f2.write(new String("vocals" + "\r\n").getBytes());
			
			//(check if vocal track has anything)
			if(globalSounds.hasvocals)
				f2.write(new String("1" + "\r\n").getBytes());
			else
				f2.write(new String("0" + "\r\n").getBytes());
			
			if(globalSounds.vocals.getMute())
				f2.write(new String("1" + "\r\n").getBytes());
			else //no mute
				f2.write(new String("0" + "\r\n").getBytes());
			
			//volume
			Double doubleval6 = new Double(globalSounds.vocals.samplevolume);
			f2.write(new String(doubleval6.toString() + "\r\n").getBytes());
			
			//latency adjust
			Integer intvalla = new Integer(globalSounds.vocals.getLatencyAdjust());
			f2.write(new String(intvalla.toString() + "\r\n").getBytes());
			
			//add vocal file name
			f2.write(new String(globalSounds.vocalsfilename + "\r\n").getBytes());
			
			
			
			//done here so close stream
			f2.close();	
			
			//set project name and set title bar
			if(!tempsave)
			{
				// The project name is the part after the last slash, so "rock/beat1" gives
				// "beat1". When there is no slash, lastIndexOf returns -1, the start index becomes
				// 0 and the whole name is kept.
				globalSounds.projectname = filename.substring(filename.lastIndexOf("/")+1, filename.length());
				
				this.SetProjectText();
			
				//popup save completed message
				Toast.makeText(this, R.string.savedmessage, Toast.LENGTH_SHORT).show();
			}

		}
		

	} catch(Exception e){Toast.makeText(this, "Error saving pattern...\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();}
	}
}
