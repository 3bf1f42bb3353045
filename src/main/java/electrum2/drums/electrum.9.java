package electrum2.drums;

import android.app.Activity;
import android.widget.Toast;

import electrum2.drumslite.R;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Activity that keeps the current drum kit number and writes the settings of the 16 sounds in
 * globalSounds to kit files under the electrum folder on external storage.
 */
public class electrum extends Activity {
	/**
	 * Written as the second line of every saved kit, right after the format tag.
	 */
	int currentdrumkit = 1;

	/**
	 * Saves the current drum kit settings
	 * @param filepath - drum kit name, optionally preceded by a category folder
	 * @param temp - true to save the temp file
	 */
	@SuppressWarnings("deprecation")
	private void SaveDrumkit(String filepath, boolean temp) {
		boolean okcontinue = false;

		try {
			// okcontinue turns false only when creating the category folder throws. A false result
			// from mkdirs leaves it true and the save goes on.
			okcontinue = true;
			//if this is not a temporary file
			if (temp == false) {
				//if the filepath contains a category
				if (filepath.contains("/")) {
					// Everything before the last slash is the category, so "rock/kit1" gives
					// "rock" and "a/b/kit1" gives "a/b". mkdirs creates each missing level.
					String category = filepath.substring(0, filepath.lastIndexOf("/"));

					try {
						File f = new File(globalSounds.externalstorage + "/electrum/" + "drumkits/" + category);
						f.mkdirs();
					} catch (Exception e) {
						okcontinue = false;
						Toast.makeText(electrum.this, "Error saving pattern...\r\n" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

				}
			}

			if (okcontinue == true) {
				// A temp save always writes tempfile.pat and never reads filepath, so filepath may
				// be null only when temp is true.
				File file = new File(globalSounds.externalstorage + "/electrum/", "tempfile.pat");

				if (temp == false) {
					// String.replace drops every ".kit", not only the trailing one, so "a.kit.kit"
					// becomes "a". The extension is then added back once.
					if (filepath.endsWith(".kit")) filepath = filepath.replace(".kit", "");
					//add extension
					file = new File(globalSounds.externalstorage + "/electrum/drumkits/", filepath + ".kit");
				}

				//if we're working on a really saved drum kit
				if (temp == false) {
					//get the filename
					int pos = filepath.lastIndexOf("/");
					if (pos != -1) {
						// The slash is kept, so "rock/kit1" becomes "/kit1". The recordings folder
						// is keyed only by kit name, so kits with the same name in different
						// categories share one recordings folder. The kit file path was already
						// built above, so this trimming affects only the recordings path.
						filepath = filepath.substring(pos, filepath.length());
					}

					//check first whether any sound uses a temporary recording
					boolean needtocopy = false;
					// Each samplefilename must be non-null here, or contains throws and the outer
					// catch reports the save as failed.
					if (globalSounds.sound1.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound2.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound3.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound4.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound5.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound6.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound7.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound8.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound9.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound10.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound11.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound12.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound13.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound14.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound15.samplefilename.contains("temprecord")) needtocopy = true;
					if (globalSounds.sound16.samplefilename.contains("temprecord")) needtocopy = true;

					if (needtocopy == true) {
						//create the samples folder
						File f = new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath);
						// For "rock/kit1" this is .../samples/recordings/kit1, since java.io.File
						// collapses the doubled slash.
						f.mkdirs();

						//add nomedia file so samples folder aren't browsed by media scanners
						File nomediafile = new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath,
								".nomedia");
						// Created only once per recordings folder, and later saves of the same kit
						// reuse it.
						if (!nomediafile.exists()) nomediafile.createNewFile();

						//change temporary recording if needed
						if (globalSounds.sound1.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound1.drumname + ".wav";
							// If a copy throws, sounds handled before it are already repointed and
							// no kit file is written, because the outer catch skips the rest of
							// the save.
							electrum.copyfile(globalSounds.sound1.samplefilename, newfilename);
							// The sound is repointed at the copy before the settings below are
							// written. The saved kit and later saves then refer to the kit's own
							// file instead of the temporary recording. Two recorded sounds with
							// the same drumname map to the same .wav, and the later copy replaces
							// the earlier one.
							globalSounds.sound1.samplefilename = newfilename;
						}
						if (globalSounds.sound2.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound2.drumname + ".wav";
							electrum.copyfile(globalSounds.sound2.samplefilename, newfilename);
							globalSounds.sound2.samplefilename = newfilename;
						}
						if (globalSounds.sound3.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound3.drumname + ".wav";
							electrum.copyfile(globalSounds.sound3.samplefilename, newfilename);
							globalSounds.sound3.samplefilename = newfilename;
						}
						if (globalSounds.sound4.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound4.drumname + ".wav";
							electrum.copyfile(globalSounds.sound4.samplefilename, newfilename);
							globalSounds.sound4.samplefilename = newfilename;
						}
						if (globalSounds.sound5.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound5.drumname + ".wav";
							electrum.copyfile(globalSounds.sound5.samplefilename, newfilename);
							globalSounds.sound5.samplefilename = newfilename;
						}
						if (globalSounds.sound6.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound6.drumname + ".wav";
							electrum.copyfile(globalSounds.sound6.samplefilename, newfilename);
							globalSounds.sound6.samplefilename = newfilename;
						}
						if (globalSounds.sound7.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound7.drumname + ".wav";
							electrum.copyfile(globalSounds.sound7.samplefilename, newfilename);
							globalSounds.sound7.samplefilename = newfilename;
						}
						if (globalSounds.sound8.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound8.drumname + ".wav";
							electrum.copyfile(globalSounds.sound8.samplefilename, newfilename);
							globalSounds.sound8.samplefilename = newfilename;
						}
						if (globalSounds.sound9.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound9.drumname + ".wav";
							electrum.copyfile(globalSounds.sound9.samplefilename, newfilename);
							globalSounds.sound9.samplefilename = newfilename;
						}
						if (globalSounds.sound10.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound10.drumname + ".wav";
							electrum.copyfile(globalSounds.sound10.samplefilename, newfilename);
							globalSounds.sound10.samplefilename = newfilename;
						}
						if (globalSounds.sound11.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound11.drumname + ".wav";
							electrum.copyfile(globalSounds.sound11.samplefilename, newfilename);
							globalSounds.sound11.samplefilename = newfilename;
						}
						if (globalSounds.sound12.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound12.drumname + ".wav";
							electrum.copyfile(globalSounds.sound12.samplefilename, newfilename);
							globalSounds.sound12.samplefilename = newfilename;
						}
						if (globalSounds.sound13.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound13.drumname + ".wav";
							electrum.copyfile(globalSounds.sound13.samplefilename, newfilename);
							globalSounds.sound13.samplefilename = newfilename;
						}
						if (globalSounds.sound14.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound14.drumname + ".wav";
							electrum.copyfile(globalSounds.sound14.samplefilename, newfilename);
							globalSounds.sound14.samplefilename = newfilename;
						}
						if (globalSounds.sound15.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound15.drumname + ".wav";
							electrum.copyfile(globalSounds.sound15.samplefilename, newfilename);
							globalSounds.sound15.samplefilename = newfilename;
						}
						if (globalSounds.sound16.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound16.drumname + ".wav";
							electrum.copyfile(globalSounds.sound16.samplefilename, newfilename);
							globalSounds.sound16.samplefilename = newfilename;
						}
					}
				}

				// Opening the stream truncates an existing kit of the same name. Each value goes
				// on its own CRLF-terminated line: the format tag, the current kit number, then
				// for each of the 16 sounds its name line, mute as 1 or 0, pitch, fit-to-bpm as 1
				// or 0, and whatever WriteDrumkitsFile adds. Reordering or dropping a line shifts
				// every later field.
				FileOutputStream fos = new FileOutputStream(file);
				fos.write((new String("V19" + "\r\n")).getBytes());
				String CRLF = new String("\r\n");
				fos.write((new Integer(currentdrumkit).toString()).getBytes());
				fos.write(CRLF.getBytes());

				//writing drum settings
				fos.write((new String("sound1" + "\r\n")).getBytes());
				if (globalSounds.sound1.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				// Pitch is written as a plain integer in decimal text.
				Integer percentpitch = globalSounds.sound1.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				Integer dofitvalue = 0;
				if (globalSounds.sound1.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				// The result is ignored, so a failed sound block does not stop the remaining
				// sounds from being written.
				@SuppressWarnings("unused") boolean write = WriteDrumkitsFile(globalSounds.sound1, fos);
				fos.write((new String("sound2" + "\r\n")).getBytes());
				if (globalSounds.sound2.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound2.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound2.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound2, fos);
				fos.write((new String("sound3" + "\r\n")).getBytes());
				if (globalSounds.sound3.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound3.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound3.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound3, fos);
				fos.write((new String("sound4" + "\r\n")).getBytes());
				if (globalSounds.sound4.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound4.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound4.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound4, fos);
				fos.write((new String("sound5" + "\r\n")).getBytes());
				if (globalSounds.sound5.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound5.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound5.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound5, fos);
				fos.write((new String("sound6" + "\r\n")).getBytes());
				if (globalSounds.sound6.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound6.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound6.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound6, fos);
				fos.write((new String("sound7" + "\r\n")).getBytes());
				if (globalSounds.sound7.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound7.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound7.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound7, fos);
				fos.write((new String("sound8" + "\r\n")).getBytes());
				if (globalSounds.sound8.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound8.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound8.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound8, fos);
				fos.write((new String("sound9" + "\r\n")).getBytes());
				if (globalSounds.sound9.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound9.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound9.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound9, fos);
				fos.write((new String("sound10" + "\r\n")).getBytes());
				if (globalSounds.sound10.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound10.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound10.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound10, fos);
				fos.write((new String("sound11" + "\r\n")).getBytes());
				if (globalSounds.sound11.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound11.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound11.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound11, fos);
				fos.write((new String("sound12" + "\r\n")).getBytes());
				if (globalSounds.sound12.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound12.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound12.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound12, fos);
				fos.write((new String("sound13" + "\r\n")).getBytes());
				if (globalSounds.sound13.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound13.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound13.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound13, fos);
				fos.write((new String("sound14" + "\r\n")).getBytes());
				if (globalSounds.sound14.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound14.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound14.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound14, fos);
				fos.write((new String("sound15" + "\r\n")).getBytes());
				if (globalSounds.sound15.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound15.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound15.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound15, fos);
				fos.write((new String("sound16" + "\r\n")).getBytes());
				if (globalSounds.sound16.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				percentpitch = globalSounds.sound16.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				dofitvalue = 0;
				if (globalSounds.sound16.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
				write = WriteDrumkitsFile(globalSounds.sound16, fos);

				// Reached only when every write succeeded. An exception earlier leaves the file
				// partly written.
				fos.close();

				// Temp saves finish silently, and only a named save shows the saved message.
				if (temp == false)
					Toast.makeText(electrum.this, R.string.saveddrumkitmessage, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			// Any failure ends the save here with the exception message shown, including a null
			// filepath on a named save.
			Toast.makeText(electrum.this, "Error saving drumkit...\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
