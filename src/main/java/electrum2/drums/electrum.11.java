package electrum2.drums;

import android.app.Activity;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity holding drum-machine state: per-sound loading and saving of line-based patch and
 * drumkit files, the options menu, and copy/paste of the current pattern across the sixteen
 * sounds.
 */
public class electrum extends Activity {
	
	/**
	 * Static, so it outlives a single activity instance. When false, the two ringtone export
	 * entries are left out of the menu.
	 */
	static boolean oggsaveloaded = false;

	/**
	 * Clipboard for Copy/Paste Pattern; only pattern 0 of each object is used. These must be
	 * created before CopyPatterns or PastePatterns runs.
	 */
	soundObj pastesound1, pastesound2, pastesound3, pastesound4, pastesound5, pastesound6, pastesound7, pastesound8, pastesound9, pastesound10, pastesound11, pastesound12, pastesound13, pastesound14, pastesound15, pastesound16;

	/**
	 * Format version of the data being read. It must be set before either loader runs, since every
	 * optional field is gated on it.
	 */
	Integer version;
	
	/**
	 * Pattern index used by CopySound and CopySound2. The loader steps it through each pattern and
	 * leaves it at 0.
	 */
	int currentpattern = 0;

	/**
	 * Copies srFile to dtFile in 1 KB chunks, replacing any existing destination. An IOException
	 * is swallowed, so the caller cannot tell a failed copy from a good one.
	 */
	private static void copyfile(String srFile, String dtFile) {
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);

			OutputStream out = new FileOutputStream(f2);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
			// ends only at end of file.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			System.out.println("File copied.");
		} catch (IOException e) {

		}
	}

	/**
	 * Reads one sound from a patch file in fixed field order, with optional fields gated by
	 * version. A short file yields null lines, which throw on parsing and end in the catch below,
	 * leaving earlier fields already applied.
	 */
	private void LoadPatterns(soundObj currsound, BufferedReader br) {
		try {
			Integer pitch = 11, dofit = 0;
			boolean wavefileloaded = true;
			boolean newpitch = false;
			
			String soundlabel = br.readLine();
			String line1;
			
			// The mute line exists from version 3; "1" mutes, anything else unmutes.
			if(version >= 3) {
				line1 = br.readLine();
				if(line1.compareTo("1") == 0) {
					currsound.mute = true;
				} else {
					currsound.mute = false;
				}
			} else {
				currsound.mute = false;
			}
		
			// Version 4 stored pitch with 11 as neutral. Values above 11 move up one to match
			// version 5 and later, where 12 is neutral. For example, a stored 13 becomes 14, while
			// a stored 11 sets no pitch at all.
			if(version == 4) {
				line1 = br.readLine();
				pitch = new Integer(line1);
				if(pitch != 11) newpitch = true;
				if(pitch > 11) {
					pitch += 1;
				}
			}
			
			if(version >= 5) {
				line1 = br.readLine();
				pitch = new Integer(line1);
				if(pitch != 12) newpitch = true;
			}
			
			if(version >= 7) {
				line1 = br.readLine();
				dofit = new Integer(line1);
			}
			
			String drumname = br.readLine();
			String wavefile = br.readLine();
			
			currsound.drumname = drumname;
			
			// Load wave file
			if(wavefile.compareTo("Default") != 0) {
				File fileInfo = new File(wavefile);
				
				if(fileInfo.exists()) {
					// These flags are set before LoadWaveFile so they are in effect while the
					// sample loads.
					if(newpitch == true) { currsound.readnewpitch = true; currsound.pitchfirsttime = false; }
					if(currsound.LoadWaveFile(wavefile, false) == true) {
						currsound.samplefilename = wavefile;
					} else {
						// A failed load keeps wavefileloaded true, so the saved start and length
						// are still applied. Only a missing file clears it.
						currsound.drumname = "Empty";
						currsound.samplefilename = wavefile;
						Toast toast = Toast.makeText(this, "Error loading \"" + wavefile + "\" : " + currsound.errmessage, 1);
						toast.show();
					}
				} else {
					// For a missing file the name is reset to "Default" and wavefileloaded is
					// cleared, so the first start/length pass and loop fit are skipped.
					Toast toast = Toast.makeText(this, "Failed to load " + wavefile, 1);
					{ currsound.samplefilename = "Default"; wavefileloaded = false; }
					toast.show();
				}
			} else {
				wavefileloaded = false;
			}
			
			line1 = br.readLine();
			currsound.SetSampleVolume(new Double(line1));
			
			// Length comes before start in the file. Files before version 9 have no start line and
			// store length as a decimal for SetSampleLen; start then defaults to 0.
			String samplelenline = br.readLine();
			
			String startposline = "0";
			
			if(version >= 9) {
				startposline = br.readLine();
				
				Integer tstartpos = new Integer(startposline);
				Integer tsamplelen = new Integer(samplelenline);
				
				if(wavefileloaded == true) {
					currsound.startpos = tstartpos;
					currsound.samplelen = tsamplelen;
				}
			} else {
				Double tsamplelen = new Double(samplelenline);
				
				if(wavefileloaded == true) {
					currsound.SetSampleLen(tsamplelen);
					currsound.startpos = 0;
				}
			}
			
			// Pitch is applied only after start and length have been set.
			if(newpitch == true) {
				currsound.pitchfirsttime = false;
				if(currsound.SetPitch(pitch) == false) {
					Toast toast = Toast.makeText(this, "Error setting pitch for " + soundlabel + currsound.errmessage, 1);
					toast.show();
				}
			}
			
			if(wavefileloaded) {
				// Loop fit runs only with a loaded sample. A dofit of 0, or a file before version
				// 7, clears dofitbpm.
				if(dofit == 1) {
					currsound.dofitbpm = true;
					if(!currsound.DoFitBpm()) {
						Toast toast = Toast.makeText(this, "Error setting Loop Fit for " + soundlabel + "\n" + currsound.errmessage, 1);
						toast.show();
					}
				}
				else
					currsound.dofitbpm = false;
			}
			
			// File order is pan (after 12), mute group (after 17), then the effects block (after
			// 11), which is not the order of the version thresholds.
			if(version > 12) {
				line1 = br.readLine();
				currsound.SetPan(new Integer(line1));
			}
			
			if(version > 17) {
				line1 = br.readLine();
				currsound.SetMuteGroup(new Integer(line1));
			}
			
			// Seven lines: distortion flag, threshold, gain, delay flag, time, wrap, feedback. All
			// are read even when a flag is false, so the read position stays in step.
			if(version > 11) {
				String line2 = br.readLine();
				String line3 = br.readLine();
				String line4 = br.readLine();
				String line5 = br.readLine();
				String line6 = br.readLine();
				String line7 = br.readLine();
				String line8 = br.readLine();
				
				Float reverbroom, 
					  reverbwetmix, 
					  reverbdamp;
				Boolean do_reverb = false;
				currsound.hasReverb = false;
				
				// The reverb flag and three values appear from version 17. The values are read
				// even when reverb is off.
				if(version >= 17) {
					String line9 = br.readLine();
					String line10 = br.readLine();
					String line11 = br.readLine();
					String line12 = br.readLine();
					
					do_reverb = new Boolean(line9);
					
					if(do_reverb) {
						reverbroom = new Float(line10);
						reverbwetmix = new Float(line11);
						reverbdamp = new Float(line12);
						
						currsound.SetReverbParams(reverbroom, reverbwetmix, reverbdamp);
					}
				}
				
				String line13;
				// Before version 14 there is no reverse line; "0" parses as false.
				if(version > 13) {
					line13 = br.readLine();
				} else {
					line13 = "0";
				}
				
				// Boolean(String) is true only for "true", ignoring case, so "0" and "1" both give
				// false. The writer emits Boolean.toString output.
				Boolean do_reverse = new Boolean(line13);
				if(do_reverse) {
					currsound.hasReverse = true;
				}

				Boolean do_distortion = new Boolean(line2);
				if(do_distortion) {
					Float distthresh = new Float(line3);
					Float distgain = new Float(line4);

					currsound.SetDistortionParams(distthresh, distgain);
				}
				
				Boolean do_delay = new Boolean(line5);
				if(do_delay) {
					Integer delayts = new Integer(line6);
					Boolean delaywrap = new Boolean(line7);
					Float delayfeedback = new Float(line8);

					currsound.SetDelayParams(delayts, delaywrap, delayfeedback);
				}
				
				// Effects are applied once, after every parameter above has been set.
				if(do_distortion || do_delay || do_reverse || do_reverb)
					currsound.ApplyEffects(false);
			}
			
			if(version > 14) {
				String line2 = br.readLine();
				Boolean is_retrigger = new Boolean(line2);
				currsound.retrigger = is_retrigger;
			}
			
			if(version > 18) {
				String line2 = br.readLine();
				String line3 = br.readLine();
				Boolean loadstereodelayspread = new Boolean(line2);
				Integer stereodelaymaxlength = new Integer(line3);
				currsound.hasStereoSpread = loadstereodelayspread;
				currsound.stereodelaylength = stereodelaymaxlength;
			}
			
			// Start and length are set again after pitch, loop fit and effects. From version 9
			// this second pass runs even when no wave file loaded, unlike the first pass.
			if(version >= 9) {
				Integer tstartpos = new Integer(startposline);
				Integer tsamplelen = new Integer(samplelenline);
				
				currsound.startpos = tstartpos;
				currsound.samplelen = tsamplelen;
			} else {
				Double tsamplelen = new Double(samplelenline);
				
				if(wavefileloaded == true) {
					currsound.SetSampleLen(tsamplelen);
					currsound.startpos = 0;
				}
			}
			
			int max_patterns = soundObj.NUM_PATTERNS;
			
			// Files before version 5 hold 8 patterns; later ones hold NUM_PATTERNS. Each pattern
			// is 16 step lines, so a version 4 sound has 8 × 16 = 128.
			if(version < 5) max_patterns = 8;
			
			for(int curr_p = 0; curr_p < max_patterns; curr_p++) {
				// SetPlaySlot takes only the step index, so the current pattern must be switched
				// first.
				currentpattern = curr_p;
				
				SetDrumsCurrentPattern();
				
				for(int S = 0; S < 16; S++) {
					String line2 = br.readLine();
					
					// Step codes: 2 is on with accent, 1 is on, 0 or less is off. Values above 2
					// count as on without accent.
					Integer cachedpatterns = new Integer(line2);
					if(cachedpatterns >= 1) {
						if(cachedpatterns == 2) {
							currsound.SetPlaySlot(S, true, true);
						} else {
							currsound.SetPlaySlot(S, true, false);
						}
					} else {
						currsound.SetPlaySlot(S, false, false);
					}
				}
			}
			// Pattern 0 is left selected after loading.
			currentpattern = 0;
			
			// Set main pattern for displaying purposes
			SetDrumsCurrentPattern();
			
			UpdateDrumNames();
			
			DisplaySoundSlots();
			
		} catch(Exception errdet) {
			Toast toast = Toast.makeText(this, new String("Error loading file data\r\n" + errdet.getMessage()), Toast.LENGTH_SHORT);

			toast.show();
		}
	}
	
	/**
	 * Reads one sound from a drumkit file. Unlike patch files, the mute, pitch and fit lines are
	 * always present and there are no pattern steps; effects are still gated by version.
	 */
	private void LoadDrumkitdata(soundObj currsound, BufferedReader br) {
		try {
			Integer loadpos = null,
					loadlen = null;
			
			String soundlabel = br.readLine();
			String line1;
			
			Integer pan = 12,
					dofit = 0;
			
			line1 = br.readLine();
			if(line1.compareTo("1") == 0) {
				currsound.mute = true;
			} else {
				currsound.mute = false;
			}
			
			line1 = br.readLine();
			// Despite its name, this holds the value passed to SetPitch; 12 means no change.
			pan = new Integer(line1);
			boolean newpitch = false;
			if(pan != 12) newpitch = true;
			
			line1 = br.readLine();
			dofit = new Integer(line1);
			
			String drumname = br.readLine();
			String wavefile = br.readLine();
			
			currsound.drumname = drumname;
			
			// Load wave file
			boolean wavefileloaded = true;
			
			if(wavefile.compareTo("Default") != 0) {
				File fileInfo = new File(wavefile);
				
				if(fileInfo.exists()) {
					if(newpitch == true) { currsound.readnewpitch = true; currsound.pitchfirsttime = false; }
					if(currsound.LoadWaveFile(wavefile, false) == true) {
						currsound.samplefilename = wavefile;
					} else {
						currsound.drumname = "Empty";
						currsound.samplefilename = wavefile;
						Toast toast = Toast.makeText(this, "Error loading \"" + wavefile + "\" : " + currsound.errmessage, 1);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(this, "Failed to load " + wavefile, 1);
					{ currsound.samplefilename = "Default"; wavefileloaded = false; }
					toast.show();
				}
			} else {
				wavefileloaded = false;
			}
			
			line1 = br.readLine();
			currsound.SetSampleVolume(new Double(line1));
			
			// The length line precedes the start line, matching the writer's order.
			line1 = br.readLine();
			
			String line2 = br.readLine();
			
			loadpos = new Integer(line2);
			loadlen = new Integer(line1);
			
			// Start and length are set once, before pitch and effects, with no second pass.
			if(wavefileloaded == true) {
				currsound.startpos = loadpos;
				currsound.samplelen = loadlen;
			}
			
			if(newpitch == true) {
				currsound.pitchfirsttime = false;
				if(currsound.SetPitch(pan) == false) {
					Toast toast = Toast.makeText(this, "Error setting pitch for " + soundlabel + currsound.errmessage, 1);
					toast.show();
				}
			}

			if(wavefileloaded) {
				if(dofit == 1) {
					currsound.dofitbpm = true;
					if(!currsound.DoFitBpm()) {
						Toast toast = Toast.makeText(this, "Error setting Loop Fit for " + soundlabel + "\n" + currsound.errmessage, 1);
						toast.show();
					}
				}
				else
					currsound.dofitbpm = false;
			}
			
			if(version > 12) {
				line1 = br.readLine();
				currsound.SetPan(new Integer(line1));
			}
			
			if(version > 17) {
				line1 = br.readLine();
				currsound.SetMuteGroup(new Integer(line1));
			}
			
			if(version > 11) {
				String line4 = br.readLine();
				String line5 = br.readLine();
				String line6 = br.readLine();
				String line7 = br.readLine();
				String line8 = br.readLine();
				String line9 = br.readLine();
				String line10 = br.readLine();
				
				Float reverbroom, 
					  reverbwetmix, 
					  reverbdamp;
				Boolean do_reverb = false;
				currsound.hasReverb = false;
				
				if(version >= 17) {
					String line11 = br.readLine();
					String line12 = br.readLine();
					String line13 = br.readLine();
					String line14 = br.readLine();
					
					do_reverb = new Boolean(line11);
					
					if(do_reverb) {
						reverbroom = new Float(line12);
						reverbwetmix = new Float(line13);
						reverbdamp = new Float(line14);
						
						currsound.SetReverbParams(reverbroom, reverbwetmix, reverbdamp);
					}
				}
				
				String line15;
				if(version > 13) {
					line15 = br.readLine();
				} else {
					line15 = "0";
				}
				
				Boolean do_reverse = new Boolean(line15);
				if(do_reverse) {
					currsound.hasReverse = true;
				}
				
				Boolean do_distortion = new Boolean(line4);
				if(do_distortion) {
					Float distthresh = new Float(line5);
					Float distgain = new Float(line6);

					currsound.SetDistortionParams(distthresh, distgain);
				}
				
				Boolean do_delay = new Boolean(line7);
				if(do_delay) {
					Integer delayts = new Integer(line8);
					Boolean delaywrap = new Boolean(line9);
					Float delayfeedback = new Float(line10);

					currsound.SetDelayParams(delayts, delaywrap, delayfeedback);
				}
				
				if(do_distortion || do_delay || do_reverse || do_reverb)
					currsound.ApplyEffects(true);
			}
			
			if(version > 14) {
				String line4 = br.readLine();
				Boolean is_retrigger = new Boolean(line4);
				currsound.retrigger = is_retrigger;
			}
			
			if(version > 18) {
				String line4 = br.readLine();
				String line5 = br.readLine();
				Boolean loadstereodelayspread = new Boolean(line4);
				Integer stereodelaymaxlength = new Integer(line5);

				currsound.hasStereoSpread = loadstereodelayspread;
				currsound.stereodelaylength = stereodelaymaxlength;
			}
			
			// Update the text boxes
			UpdateDrumNames();
			
			DisplaySoundSlots();
		} catch(Exception errdet) {
			Toast toast = Toast.makeText(this, new String("Error loading file data\r\n" + errdet.getMessage()), Toast.LENGTH_SHORT);

			toast.show();
		}
	}

	/**
	 * Writes the drumkit fields of one sound from drumname on, in the order LoadDrumkitdata reads
	 * them after its fit line. Returns false on the first IOException, leaving a partial record in
	 * the stream.
	 */
	private boolean WriteDrumkitsFile(soundObj currsound, FileOutputStream outfile) {
			String data = currsound.drumname + "\r\n";
			try {
				outfile.write(data.getBytes());
				// This compares references. When the name reads "Default", either branch writes
				// the same bytes.
				if(currsound.samplefilename != "Default") {
					outfile.write((currsound.samplefilename+"\r\n").getBytes());
				} else {
					outfile.write(new String("Default\r\n").getBytes());
				}
				
				Double print_dbl = new Double(currsound.samplevolume);
				Integer print_int = new Integer(currsound.samplelen);
				Integer print_start = new Integer(currsound.startpos);
				Integer print_grp = new Integer(currsound.mutegroup);
				Integer print_pan = new Integer(currsound.GetPan());
				
				// Every value is one line ending in "\r\n", which readLine accepts. Length is
				// written before start.
				outfile.write(new String(print_dbl.toString()+"\r\n").getBytes());
				outfile.write(new String(print_int.toString()+"\r\n").getBytes());
				outfile.write(new String(print_start.toString()+"\r\n").getBytes());
				outfile.write(new String(print_pan.toString()+"\r\n").getBytes());
				outfile.write(new String(print_grp.toString()+"\r\n").getBytes());
				
				Float distthreshold = new Float(currsound.fxdistortionthreshold);
				Float distgain = new Float(currsound.fxdistortiongain);
				Boolean do_distortion = new Boolean(currsound.hasDistortion);
				outfile.write(new String(do_distortion.toString() + "\r\n").getBytes());
				outfile.write(new String(distthreshold.toString() + "\r\n").getBytes());
				outfile.write(new String(distgain.toString() + "\r\n").getBytes());
				
				Integer delay_time = new Integer(currsound.fxdelaytime);
				Boolean delay_wrapdata = new Boolean(currsound.fxdelaywrap);
				Float delay_feedback = new Float(currsound.fxdelayfeedback);
				Boolean do_delay = new Boolean(currsound.hasDelay);
				// Reverse is captured here but written after the reverb block, which is where the
				// loader expects it.
				Boolean do_reverse = new Boolean(currsound.hasReverse);
				outfile.write(new String(do_delay.toString() + "\r\n").getBytes());
				outfile.write(new String(delay_time.toString() + "\r\n").getBytes());
				outfile.write(new String(delay_wrapdata.toString() + "\r\n").getBytes());
				outfile.write(new String(delay_feedback.toString() + "\r\n").getBytes());
				
				Boolean do_reverb = new Boolean(currsound.hasReverb);
				Float reverb_roomsize = new Float(currsound.fxreverbroomsize);
				Float reverb_mix = new Float(currsound.fxreverbdrywetmix);
				Float reverb_damp = new Float(currsound.fxreverbdamp);
				outfile.write(new String(do_reverb.toString() + "\r\n").getBytes());
				outfile.write(new String(reverb_roomsize.toString() + "\r\n").getBytes());
				outfile.write(new String(reverb_mix.toString() + "\r\n").getBytes());
				outfile.write(new String(reverb_damp.toString() + "\r\n").getBytes());
				
				outfile.write(new String(do_reverse.toString() + "\r\n").getBytes());
				
				Boolean is_retrigger = new Boolean(currsound.retrigger);
				outfile.write(new String(is_retrigger.toString() + "\r\n").getBytes());
				
				Boolean stereodelaysprd = new Boolean(currsound.hasStereoSpread);
				Integer stereodelay = new Integer(currsound.stereodelaylength);
				outfile.write(new String(stereodelaysprd.toString() + "\r\n").getBytes());
				outfile.write(new String(stereodelay.toString() + "\r\n").getBytes());
			} catch(IOException ioe) { 
				return false;
			}
			
		return true;
	}
	
	/**
	 * Same record as WriteDrumkitsFile followed by the pattern steps, in the order LoadPatterns
	 * reads them from drumname on for version 19 and later.
	 */
	private boolean WritePatternsFile(soundObj currsound, FileOutputStream outfile) {
			String data = currsound.drumname + "\r\n";
			try {
				outfile.write(data.getBytes());
				if(currsound.samplefilename != "Default") {
					outfile.write((currsound.samplefilename+"\r\n").getBytes());
				} else {
					outfile.write(new String("Default\r\n").getBytes());
				}
				
				Double print_dbl = new Double(currsound.samplevolume);
				Integer print_int = new Integer(currsound.samplelen);
				Integer print_start = new Integer(currsound.startpos);
				Integer print_grp = new Integer(currsound.mutegroup);
				Integer print_pan = new Integer(currsound.GetPan());
				
				outfile.write(new String(print_dbl.toString()+"\r\n").getBytes());
				outfile.write(new String(print_int.toString()+"\r\n").getBytes());
				outfile.write(new String(print_start.toString()+"\r\n").getBytes());
				outfile.write(new String(print_pan.toString()+"\r\n").getBytes());
				outfile.write(new String(print_grp.toString()+"\r\n").getBytes());
				
				Float distthreshold = new Float(currsound.fxdistortionthreshold);
				Float distgain = new Float(currsound.fxdistortiongain);
				Boolean do_distortion = new Boolean(currsound.hasDistortion);
				outfile.write(new String(do_distortion.toString() + "\r\n").getBytes());
				outfile.write(new String(distthreshold.toString() + "\r\n").getBytes());
				outfile.write(new String(distgain.toString() + "\r\n").getBytes());
				
				Integer delay_time = new Integer(currsound.fxdelaytime);
				Boolean delay_wrapdata = new Boolean(currsound.fxdelaywrap);
				Float delay_feedback = new Float(currsound.fxdelayfeedback);
				Boolean do_delay = new Boolean(currsound.hasDelay);
				outfile.write(new String(do_delay.toString() + "\r\n").getBytes());
				outfile.write(new String(delay_time.toString() + "\r\n").getBytes());
				outfile.write(new String(delay_wrapdata.toString() + "\r\n").getBytes());
				outfile.write(new String(delay_feedback.toString() + "\r\n").getBytes());
				
				Boolean do_reverb = new Boolean(currsound.hasReverb);
				Float reverb_roomsize = new Float(currsound.fxreverbroomsize);
				Float reverb_mix = new Float(currsound.fxreverbdrywetmix);
				Float reverb_damp = new Float(currsound.fxreverbdamp);
				outfile.write(new String(do_reverb.toString() + "\r\n").getBytes());
				outfile.write(new String(reverb_roomsize.toString() + "\r\n").getBytes());
				outfile.write(new String(reverb_mix.toString() + "\r\n").getBytes());
				outfile.write(new String(reverb_damp.toString() + "\r\n").getBytes());
				
				Boolean do_reverse = new Boolean(currsound.hasReverse);
				outfile.write(new String(do_reverse.toString() + "\r\n").getBytes());
				
				Boolean is_retrigger = new Boolean(currsound.retrigger);
				outfile.write(new String(is_retrigger.toString() + "\r\n").getBytes());
				
				Boolean stereodelaysprd = new Boolean(currsound.hasStereoSpread);
				Integer stereodelay = new Integer(currsound.stereodelaylength);
				
				outfile.write(new String(stereodelaysprd.toString() + "\r\n").getBytes());
				outfile.write(new String(stereodelay.toString() + "\r\n").getBytes());
				
				// Writes NUM_PATTERNS × 16 lines of 0, 1 or 2, pattern by pattern. Any exception
				// while reading the slot arrays returns false with the record half written.
				for(int S = 0; S < soundObj.NUM_PATTERNS; S++) {
					for(int n = 0; n <= 15; n++) {
						try {
							if(currsound.playslot[S][n]) {
								if(!currsound.accentslot[S][n]) {
									outfile.write(new String("1\r\n").getBytes());
								} else {
									outfile.write(new String("2\r\n").getBytes());
								}
							} else {
								outfile.write(new String("0\r\n").getBytes());
							}
						} catch (Exception e) {
							return false;
						}
					}
				}
			} catch(IOException ioe) { 
				return false;
			}
			
		return true;
	}

	/**
	 * Entries are added in display order. The ringtone exports appear only when oggsaveloaded is
	 * set.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add("Help");

		menu.add("BPM/Res/Len");

		menu.add("Copy Pattern");

		menu.add("Paste Pattern");

		menu.add("Clear Pattern");

		menu.add("Clear All Patterns");

		menu.add("Load Drumkit");
		
		menu.add("Save Drumkit");

		menu.add("Play Multitouch Pads");

		menu.add("Play Pads with MIDI USB");
		
		menu.add("Load Patch");
		
		menu.add("Save Patch");
		
		menu.add("Load MIDI file");
		
		SubMenu ExportSubMenu = menu.addSubMenu("Export");

		ExportSubMenu.add("Export WAV (Loop)");

		ExportSubMenu.add("Export WAV (Song)");

		if(oggsaveloaded) {
			ExportSubMenu.add("Export Ringtone (Loop)");
			ExportSubMenu.add("Export Ringtone (Song)");
		}
		
		ExportSubMenu.add("Export MIDI (Loop)");
		ExportSubMenu.add("Export MIDI (Song)");
		
		ExportSubMenu.add("Export Pad samples");

		SubMenu SetTextureSubMenu = menu.addSubMenu("Set Custom Background");

		SetTextureSubMenu.add("Default");

		SetTextureSubMenu.add("Red");

		SetTextureSubMenu.add("Blue");

		SetTextureSubMenu.add("Green");

		SetTextureSubMenu.add("Orange");

		menu.add("Reset All");

		menu.add("Change root sdcard path");

		return true;

	}

	/**
	 * Copies the current pattern of src into pattern 0 of dst.
	 */
	private void CopySound(soundObj srcsound, soundObj dstsound) {
		for(int n = 0; n <= 15; n++) {
			dstsound.playslot[0][n] = srcsound.playslot[currentpattern][n];
			dstsound.accentslot[0][n] = srcsound.accentslot[currentpattern][n];
		}
	}
	
	/**
	 * The reverse of CopySound: pattern 0 of src overwrites the current pattern of dst.
	 */
	private void CopySound2(soundObj srcsound, soundObj dstsound) {
		for(int n = 0; n <= 15; n++) {
			dstsound.playslot[currentpattern][n] = srcsound.playslot[0][n];
			dstsound.accentslot[currentpattern][n] = srcsound.accentslot[0][n];
		}
	}
	
	/**
	 * Clears only pattern 0, the one slot the clipboard uses.
	 */
	private void ClearSounds(soundObj srcsound) {
		for(int n = 0; n <= 15; n++) {
			srcsound.playslot[0][n] = false;
			srcsound.accentslot[0][n] = false;
		}
	}
	
	/**
	 * Copies the current pattern of all sixteen sounds to the clipboard.
	 */
	private void CopyPatterns() {
		ClearSounds(pastesound1);
		ClearSounds(pastesound2);
		ClearSounds(pastesound3);
		ClearSounds(pastesound4);
		ClearSounds(pastesound5);
		ClearSounds(pastesound6);
		ClearSounds(pastesound7);
		ClearSounds(pastesound8);
		ClearSounds(pastesound9);
		ClearSounds(pastesound10);
		ClearSounds(pastesound11);
		ClearSounds(pastesound12);
		ClearSounds(pastesound13);
		ClearSounds(pastesound14);
		ClearSounds(pastesound15);
		ClearSounds(pastesound16);

		CopySound(globalSounds.sound1, pastesound1);
		CopySound(globalSounds.sound2, pastesound2);
		CopySound(globalSounds.sound3, pastesound3);
		CopySound(globalSounds.sound4, pastesound4);
		CopySound(globalSounds.sound5, pastesound5);
		CopySound(globalSounds.sound6, pastesound6);
		CopySound(globalSounds.sound7, pastesound7);
		CopySound(globalSounds.sound8, pastesound8);
		CopySound(globalSounds.sound9, pastesound9);
		CopySound(globalSounds.sound10, pastesound10);
		CopySound(globalSounds.sound11, pastesound11);
		CopySound(globalSounds.sound12, pastesound12);
		CopySound(globalSounds.sound13, pastesound13);
		CopySound(globalSounds.sound14, pastesound14);
		CopySound(globalSounds.sound15, pastesound15);
		CopySound(globalSounds.sound16, pastesound16);
	}
	
	/**
	 * Overwrites the current pattern of all sixteen sounds from the clipboard, then redraws.
	 */
	private void PastePatterns() {
		CopySound2(pastesound1, globalSounds.sound1);
		CopySound2(pastesound2, globalSounds.sound2);
		CopySound2(pastesound3, globalSounds.sound3);
		CopySound2(pastesound4, globalSounds.sound4);
		CopySound2(pastesound5, globalSounds.sound5);
		CopySound2(pastesound6, globalSounds.sound6);
		CopySound2(pastesound7, globalSounds.sound7);
		CopySound2(pastesound8, globalSounds.sound8);
		CopySound2(pastesound9, globalSounds.sound9);
		CopySound2(pastesound10, globalSounds.sound10);
		CopySound2(pastesound11, globalSounds.sound11);
		CopySound2(pastesound12, globalSounds.sound12);
		CopySound2(pastesound13, globalSounds.sound13);
		CopySound2(pastesound14, globalSounds.sound14);
		CopySound2(pastesound15, globalSounds.sound15);
		CopySound2(pastesound16, globalSounds.sound16);
		
		DisplaySoundSlots();
	}
	
}
