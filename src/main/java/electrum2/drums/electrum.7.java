package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import electrum2.drumslite.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class electrum extends Activity {
	
	static String versioncheck;
	Integer version;
	
	TextView bpmText;
	TextView resolutionText;
	
	Button vocalsmutebutton;

	String exportFilename;
	String exportMIDIFilename;
	
	ImageButton vocalsbutton;
	ViewFlipper padflip;

	public static int numberofslots = 16;
	public static int slotspermeasure = 16;
	public static float bpm = 120;	
	boolean IsPlaying = false;
	public boolean IsExporting = false;
	public boolean exportringtone = false;
	DecimalFormat noPlace = new DecimalFormat("0");
	int currentdrumkit = 1;

	// Sample lengths before a BPM change, used to fix the selected ranges afterwards.
	int oldsample1fulllen = 0;
	int oldsample2fulllen = 0;
	int oldsample3fulllen = 0;
	int oldsample4fulllen = 0;
	int oldsample5fulllen = 0;
	int oldsample6fulllen = 0;
	int oldsample7fulllen = 0;
	int oldsample8fulllen = 0;
	int oldsample9fulllen = 0;
	int oldsample10fulllen = 0;
	int oldsample11fulllen = 0;
	int oldsample12fulllen = 0;
	int oldsample13fulllen = 0;
	int oldsample14fulllen = 0;
	int oldsample15fulllen = 0;
	int oldsample16fulllen = 0;

	/**
	 * Called from other Activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled results skip every handler below, but IsOwnActivity is still cleared at the
		// end of this method.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 30) {
				UpdateDrumNames();
			}
			if (requestCode == 84) {
		        // When a file is selected from fileopen, loadmidifile is the name of the selected file to open
		        try { 
		        	loadMIDIFile(data.getExtras().getString("loadmidifile"));
		        }
		        catch (Exception ex) {
		        	Toast.makeText(this,"Error loading MIDI: "+ex.getMessage(),Toast.LENGTH_SHORT).show();    
		        }
		    	
			}
			if (requestCode == 220) {
		        // Share the selected exported file
		        String fileselectednoshare = data.getExtras().getString("loadexported");
		        
				File file = new File(fileselectednoshare);
				Intent shareintent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
				shareintent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(Intent.createChooser(shareintent, "Share to"));
				
		    	
			}
			if (requestCode == 73) {
		        String fileselectednoshare = data.getExtras().getString("savedrumkitname");
		        
		        SaveDrumkit(fileselectednoshare,false);
		        
		    	
			}
			if (requestCode == 60) {
		        // Returning from request 60 always turns live mode off.
		        globalSounds.livemode = false;
			}
			
			if (requestCode == 12) {
				boolean WasPlaying = IsPlaying;
				StopPlaying();
										
				try {
					String tempValue;
					String tempPattern;
					String tempRes;
					Bundle command = data.getExtras();
					tempValue = command.getString("bpm");
					tempRes = command.getString("resolution");
					tempPattern = command.getString("pattlen");
					
					// Accepts a decimal comma, so "98,5" parses as 98.5. Stray newlines and
					// surrounding spaces are also removed before parsing.
					tempValue = tempValue.replace(',', '.');
					tempValue = tempValue.replace('\n', ' ');
					tempValue = tempValue.trim();				
					
					// The fields are assigned in order, so if the resolution or pattern length is
					// not a number, the new bpm and its label are already in place when the
					// exception reaches the catch below.
					bpm = new Float(tempValue).floatValue();
					bpmText.setText(tempValue+" bpm");
					resolutionText.setText("1/"+tempRes+" Res.");
					slotspermeasure = new Integer(tempRes);
					numberofslots = new Integer(tempPattern);
		
					DisplaySoundSlots();
	
					// These lengths must be captured before any DoFitBpm call, because
					// FixSoundRangePoints needs each sample's length from before it was refit to
					// the new tempo.
					oldsample1fulllen = globalSounds.sound1.samplefulllen; 
					oldsample2fulllen = globalSounds.sound2.samplefulllen; 
					oldsample3fulllen = globalSounds.sound3.samplefulllen; 
					oldsample4fulllen = globalSounds.sound4.samplefulllen; 
					oldsample5fulllen = globalSounds.sound5.samplefulllen; 
					oldsample6fulllen = globalSounds.sound6.samplefulllen; 
					oldsample7fulllen = globalSounds.sound7.samplefulllen; 
					oldsample8fulllen = globalSounds.sound8.samplefulllen; 
					oldsample9fulllen = globalSounds.sound9.samplefulllen; 
					oldsample10fulllen = globalSounds.sound10.samplefulllen; 
					oldsample11fulllen = globalSounds.sound11.samplefulllen; 
					oldsample12fulllen = globalSounds.sound12.samplefulllen; 
					oldsample13fulllen = globalSounds.sound13.samplefulllen; 
					oldsample14fulllen = globalSounds.sound14.samplefulllen; 
					oldsample15fulllen = globalSounds.sound15.samplefulllen; 
					oldsample16fulllen = globalSounds.sound16.samplefulllen;
					
					
					// Only sounds marked for loop fitting are refit. A failure is reported with
					// that sound's errmessage, and the sound keeps its ranges and effects
					// unchanged.
					if (globalSounds.sound1.dofitbpm == true) {
						if (!globalSounds.sound1.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 1\n"+globalSounds.sound1.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound1,oldsample1fulllen);
							globalSounds.sound1.ApplyEffects(false);
						}
					}
			
					if (globalSounds.sound2.dofitbpm == true) {
						if (!globalSounds.sound2.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 2\n"+globalSounds.sound2.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound2,oldsample2fulllen);
							globalSounds.sound2.ApplyEffects(false);
						}
					}
					if (globalSounds.sound3.dofitbpm == true) {
						if (!globalSounds.sound3.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 3\n"+globalSounds.sound3.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound3,oldsample3fulllen);
							globalSounds.sound3.ApplyEffects(false);
						}
					}
			
					if (globalSounds.sound4.dofitbpm == true) {
						if (!globalSounds.sound4.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 4\n"+globalSounds.sound4.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound4,oldsample4fulllen);
							globalSounds.sound4.ApplyEffects(false);
						}
					}
					if (globalSounds.sound5.dofitbpm == true) {
						if (!globalSounds.sound5.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 5\n"+globalSounds.sound5.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound5,oldsample5fulllen);
							globalSounds.sound5.ApplyEffects(false);
						}
					}
					if (globalSounds.sound6.dofitbpm == true) {
						if (!globalSounds.sound6.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 6\n"+globalSounds.sound6.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound6,oldsample6fulllen);
							globalSounds.sound6.ApplyEffects(false);
						}
					}
					if (globalSounds.sound7.dofitbpm == true) {
						if (!globalSounds.sound7.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 7\n"+globalSounds.sound7.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound7,oldsample7fulllen);
							globalSounds.sound7.ApplyEffects(false);
						}
					}
					if (globalSounds.sound8.dofitbpm == true) {
						if (!globalSounds.sound8.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 8\n"+globalSounds.sound8.errmessage,Toast.LENGTH_LONG).show();
						} else {	
							FixSoundRangePoints(globalSounds.sound8,oldsample8fulllen);
							globalSounds.sound8.ApplyEffects(false);
						}
					}
					if (globalSounds.sound9.dofitbpm == true) {
						if (!globalSounds.sound9.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 9\n"+globalSounds.sound9.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound9,oldsample9fulllen);
							globalSounds.sound9.ApplyEffects(false);
						}
					}
					if (globalSounds.sound10.dofitbpm == true) {
						if (!globalSounds.sound10.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 10\n"+globalSounds.sound10.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound10,oldsample10fulllen);
							globalSounds.sound10.ApplyEffects(false);
						}
					}
					if (globalSounds.sound11.dofitbpm == true) {
						if (!globalSounds.sound11.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 11\n"+globalSounds.sound11.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound11,oldsample11fulllen);
							globalSounds.sound11.ApplyEffects(false);
						}
					}
					if (globalSounds.sound12.dofitbpm == true) {
						if (!globalSounds.sound12.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 12\n"+globalSounds.sound12.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound12,oldsample12fulllen);
							globalSounds.sound12.ApplyEffects(false);
						}
					}
					if (globalSounds.sound13.dofitbpm == true) {
						if (!globalSounds.sound13.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 13\n"+globalSounds.sound13.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound13,oldsample13fulllen);
							globalSounds.sound13.ApplyEffects(false);
						}
					}
					if (globalSounds.sound14.dofitbpm == true) {
						if (!globalSounds.sound14.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 14\n"+globalSounds.sound14.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound14,oldsample14fulllen);
							globalSounds.sound14.ApplyEffects(false);
						}
					}
					if (globalSounds.sound15.dofitbpm == true) {
						if (!globalSounds.sound15.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 15\n"+globalSounds.sound15.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound15,oldsample15fulllen);
							globalSounds.sound15.ApplyEffects(false);
						}
					}
					
					if (globalSounds.sound16.dofitbpm == true) {
						if (!globalSounds.sound16.DoFitBpm()) {
							Toast.makeText(this,"Error changing Loop fit BPM for Sound 16\n"+globalSounds.sound16.errmessage,Toast.LENGTH_LONG).show();
						} else {
							FixSoundRangePoints(globalSounds.sound16,oldsample16fulllen);
							globalSounds.sound16.ApplyEffects(false);
						}
					}
					
					// Playback was stopped above so the BPM and slot changes apply while idle. It
					// restarts only if it had been running.
					if (WasPlaying) {
						CreateSound();
					}
				
				} catch(Exception ex) {
					Toast.makeText(this,"Error changing BPM or Resolution. Did you enter a proper number?",Toast.LENGTH_SHORT).show();
				}					
			}
			
			if (requestCode == 13) {
		        // savepatternname is the name of the pattern file to save
		        String fileselected = data.getExtras().getString("savepatternname");
		       
		       SavePatterns(fileselected,false);
		    
		    }
			if (requestCode == 16) {
		        // When a file is selected from fileopen, folder is the name of the selected folder that contains the drumkit
		        String folderselected = data.getExtras().getString("drumkit");
		        
		    	boolean builtin = false;
		    	// Built-in kits are recognised by name suffix. currentdrumkit is the 1-based
		    	// position in this list, so "Built-In Rock" gives 2.
		    	String builtincompare[] = { "Built-In 808", "Built-In Rock", "Built-In 909", "Built-In Orchestral", "Built-In HipHop", "Built-In Human BeatBox"};
		     	boolean WasPlaying = IsPlaying;
		     
		    	for (int looper = 0; looper < builtincompare.length; looper++) {
			    	if (folderselected.endsWith(builtincompare[looper])) {
			    		builtin = true;
			    		currentdrumkit = looper+1;
						// LoadDrumKit runs under globalSounds.lockstring. The break inside the
						// lock ends the search at the first matching name.
						synchronized(globalSounds.lockstring) {
			    			LoadDrumKit();
			    			break;
			    		}
			    		
			    	}
		    	}
		    	
		    	// Any name that matches no built-in suffix is treated as a drumkit folder path.
		    	if(!builtin) {
		    		LoadDrumkit(folderselected,false);
		    	}
		    	
		    	Toast.makeText(this, "Loaded Drumkit", Toast.LENGTH_SHORT).show();   
		    	
		    }			
			// Export MIDI file to new Path
			if (requestCode == 120) {
				String fileselected = data.getExtras().getString("exportdataname");
				
				if (fileselected.length() > 0) {
					boolean createfolderssuccessful = true;
					if (fileselected.contains("/")) {
						
			    		// Everything before the last slash is created as folders under
			    		// exportsubfolder. For example, "sets/beat" creates "sets" and exports
			    		// "sets/beat".
			    		String createfolders = fileselected.substring(0,fileselected.lastIndexOf("/"));
			    		try { 		    		
			    			 File dir = new File(globalSounds.exportsubfolder+createfolders);
			    			 dir.mkdirs();
			    		} catch(Exception ex) { 
			    			createfolderssuccessful=false; 
			    			Toast.makeText(this,"Error exporting data...\r\n"+ex.getMessage(),Toast.LENGTH_SHORT).show();			    			
			    		}
						
			    	}
					if (createfolderssuccessful == true) {
					    exportMIDIFilename = fileselected;
						// Removes an existing "_<digits>_BPM" tag before the current tempo is
						// appended, so "beat_90_BPM" at 120 bpm becomes "beat_120_BPM" rather than
						// "beat_90_BPM_120_BPM". find(1) starts the search at index 1, while
						// replaceAll rescans the whole name.
						Pattern pat = Pattern.compile("_([0-9]*)?_BPM");
				   		Matcher matcher = pat.matcher(exportMIDIFilename);
				   		if(matcher.find(1)) {
				   			exportMIDIFilename = matcher.replaceAll("");
				   		}
						
						// Append the BPM.
						exportMIDIFilename = exportMIDIFilename + "_" + noPlace.format(bpm)+"_BPM";
						CreateExportedMIDI();
					}				
				}
			}	
			
			// Export all stereo to directory
			if (requestCode == 140) {
				String fileselected = data.getExtras().getString("exportdataname");
				
				if (fileselected.length() > 0) {
					File filechecker = new File(fileselected);
					
					// The export target must be a folder. If it names an existing file, it is
					// rejected with a message and nothing is exported.
					if (filechecker.isFile() == true) {
						Toast.makeText(this,"You must only browse to a folder. Do not select any files! \r\n",Toast.LENGTH_SHORT).show();										
					} else {						
						ExportAllSounds(fileselected);
					}
				}
			}
			
			// Export stereo file to Path
			if (requestCode == 20) {
				String fileselected = data.getExtras().getString("exportdataname");
				if (fileselected.length() > 0) {
					// Ringtone exports use the chosen name exactly as given. They get no BPM tag
					// and no .nomedia marker.
					if (exportringtone == false) {
						// A failure to create the .nomedia marker is ignored and does not stop the
						// export.
						File file = new File(globalSounds.exportsubfolder,".nomedia");
						if (!file.exists()) {
							try { file.createNewFile(); } catch(Exception ex) {}
						}
				
						exportFilename = fileselected;
						Pattern pat = Pattern.compile("_([0-9]*)?_BPM");
				   		Matcher matcher = pat.matcher(exportFilename);
				   		if(matcher.find(1)) {
				   			exportFilename = matcher.replaceAll("");
				   		}
						
						// Append the BPM.
						exportFilename = exportFilename + "_" + noPlace.format(bpm)+"_BPM";							
						// DO THE WORK...
						IsExporting = true;
						StopPlaying();
						CreateExportedSound();
									
					} else {
						exportFilename = fileselected;
						IsExporting = true;
						StopPlaying();
						CreateExportedSound();
					}
							
				}
			}
			
			// Load Pattern
			if (requestCode == 14) {
				String loadpattern = data.getExtras().getString("loadpattern");
				// All sixteen sounds are cleared first, so slots the pattern file does not set
				// stay empty.
				globalSounds.sound1.ClearAllSlots();
				globalSounds.sound2.ClearAllSlots();
				globalSounds.sound3.ClearAllSlots();
				globalSounds.sound4.ClearAllSlots();
				globalSounds.sound5.ClearAllSlots();
				globalSounds.sound6.ClearAllSlots();
				globalSounds.sound7.ClearAllSlots();
				globalSounds.sound8.ClearAllSlots();
				globalSounds.sound9.ClearAllSlots();
				globalSounds.sound10.ClearAllSlots();
				globalSounds.sound11.ClearAllSlots();
				globalSounds.sound12.ClearAllSlots();
				globalSounds.sound13.ClearAllSlots();
				globalSounds.sound14.ClearAllSlots();
				globalSounds.sound15.ClearAllSlots();
				globalSounds.sound16.ClearAllSlots();
				
				LoadPatterns(loadpattern,false);
				// After loading, the first pad page is shown.
				padflip.setDisplayedChild(0);
			}
		}
		
		globalSounds.IsOwnActivity = false;	
	}
	
	/**
	 * Reads the settings file line by line. Each format version adds one line in a fixed order, so
	 * the reads below must stay in this order. A missing or empty file leaves all settings
	 * unchanged.
	 */
	private void LoadOptions(String lookforoptions) {
		
		try {
			File fullsettings = new File(lookforoptions);
			
			if (!fullsettings.exists()) {
				return;	
			}
			if (fullsettings.length() == 0) {
    			return;
    		}
	
			BufferedReader mFileIn = new BufferedReader(new FileReader(fullsettings));
			
			
			// First line is version...
			versioncheck = mFileIn.readLine();
			
			// Strip off the V.
			versioncheck = versioncheck.replace("V","");
			// The first line is "V" plus a number. For example, "V15" gives version 15. A
			// non-numeric line ends loading with no settings changed.
			version = new Integer(versioncheck);

			if (version >= 9) {
				String showslotvalue = mFileIn.readLine();
	        	// Only "0" or "1" changes the setting. Any other value leaves the current value in
	        	// place.
	        	if (showslotvalue.compareTo("0") == 0) {
	        		globalSounds.showslotlights = false;		
	        	}
	        	if (showslotvalue.compareTo("1") == 0) {
	        		globalSounds.showslotlights = true;		
	        	}
			}
			if (version >= 10) {
				String playpadwhenhitstr = mFileIn.readLine();
	        	if (playpadwhenhitstr.compareTo("0") == 0) {
	        		globalSounds.playpadwhenhit = false;		
	        	}
	        	if (playpadwhenhitstr.compareTo("1") == 0) {
	        		globalSounds.playpadwhenhit = true;		
	        	}
			}

			if (version >= 11) {
				String cutpadswhenhitstr = mFileIn.readLine();
	        	if (cutpadswhenhitstr.compareTo("0") == 0) {
	        		globalSounds.cutpadswhenhit = false;		
	        	}
	        	if (cutpadswhenhitstr.compareTo("1") == 0) {
	        		globalSounds.cutpadswhenhit = true;		
	        	}
			}
			
			if (version >= 12) {
	        	// The project name is taken exactly as read, with no trimming.
	        	globalSounds.projectname = mFileIn.readLine();	
			}

			if (version >= 13) {
				String usepriority = mFileIn.readLine();
	        	if (usepriority.compareTo("0") == 0) {
	        		globalSounds.usepriority = false;		
	        	}
	        	if (usepriority.compareTo("1") == 0) {
	        		globalSounds.usepriority = true;		
	        	}
			}

			// Version 14 files hold only 8 MIDI numbers.
			if (version == 14) {
				// Version 14 files set only midinumbers 0 to 7. Entries 8 to 15 keep their current
				// values.
				for(int looper = 0; looper < 8; looper++) {
					String midinum = mFileIn.readLine();
					Byte midichannel = new Byte(midinum);
					globalSounds.midinumbers[looper] = midichannel;
				}				
			}
			
			if (version >= 15) {
				// Each line must parse as a Byte (-128 to 127). A bad line ends loading, and the
				// entries already read stay set.
				for(int looper = 0; looper < 16; looper++) {
					String midinum = mFileIn.readLine();
					Byte midichannel = new Byte(midinum);
					globalSounds.midinumbers[looper] = midichannel;
				}				
			}

	        mFileIn.close();
		} catch (Exception e) { 
			
			
			return;
		}

	}

	public void HighlightVocalButton() {
		vocalsbutton.setImageResource(R.drawable.microphonerecordon);
	}	

	public void UnHighlightVocalButton() {
		vocalsbutton.setImageResource(R.drawable.microphonerecord);
	}	
	
	public void HighlightVocalsMuteButton() {
		vocalsmutebutton.setTextColor(Color.RED);
	}	

	public void UnHighlightVocalsMuteButton() {
		// Dark grey is the normal, unmuted text colour.
		vocalsmutebutton.setTextColor(Color.rgb(40, 40, 40));
	}	
}
