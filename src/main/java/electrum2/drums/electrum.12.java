package electrum2.drums;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;
import java.text.DecimalFormat;

public class electrum extends Activity {

	ImageView stopbutton;
	ImageView playallbutton;
	ImageView drumbutton1,drumbutton2,drumbutton3,drumbutton4,drumbutton5,drumbutton6,drumbutton7,drumbutton8,drumbutton9,drumbutton10,drumbutton11,drumbutton12,drumbutton13,drumbutton14,drumbutton15,drumbutton16;

	TextView bpmText;
	TextView resolutionText;
	int patternmultiplier;

	/**
	 * Sample rate in Hz. All slot lengths in samples are derived from it.
	 */
	public static int samplefrequency = 22050;
	public static int samplesperslot;
	/**
	 * These values are static, so they are shared with every other class that reads them.
	 */
	public static float bpm = 120; //defaults to 120BPM
	/**
	 * Resolution is shown as 1/slotspermeasure. It must be at least 4, because UpdateLiveBPM
	 * divides it by 4.
	 */
	public static int slotspermeasure = 16; //slots per measure
	public static int numberofslots = 16; //number of slots in pattern

	int totalsamples;
	int[] patternNeeded;
	public boolean exportringtone = false;

	/**
	 * Formats bpm with one decimal place.
	 */
	DecimalFormat onePlace = new DecimalFormat("0.0");

	int currentpattern = 0;
	int currentdrumkit = 1;

	AudioTrack padtrack;
	AudioTrack padtrack2;
	AudioTrack padtrack3;
	AudioTrack padtrack4;
	AudioTrack padtrack5;
	AudioTrack padtrack6;
	AudioTrack padtrack7;
	AudioTrack padtrack8;


	Handler patternHandler;

	private Runnable UpdatePattern;

//================================================================================
//		      Respond to keys
//================================================================================

public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Space toggles playback on key down and shows the pressed image of the button it acts on.
		if (event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_SPACE)
			{
			if (globalSounds.IsPlaying==false)
				{
				playallbutton.setImageResource(R.drawable.playallbuttondown);
				PlaySequence();
				}
			else
				{
				stopbutton.setImageResource(R.drawable.stopbuttondown);
				StopPlaying();
				}

			}

		// Any key release restores both buttons to their up images.
		if (event.getAction()==KeyEvent.ACTION_UP)
			{
			playallbutton.setImageResource(R.drawable.playallbuttonup);
			stopbutton.setImageResource(R.drawable.stopbuttonup);
			}
		// The event is still passed on, so normal key handling continues.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		if (item.hasSubMenu()==false)
			{
			//change the actual background
			if (item.getTitle()=="Default" || item.getTitle()=="Red" || item.getTitle()=="Blue" || item.getTitle()=="Yellow" || item.getTitle()=="Orange" || item.getTitle()=="Green" )
				{
				// The title is lowercased, for example "Red" becomes "red". The same string is
				// stored under "background" so the choice can be restored later.
				custombackground.SetCustomBackground(this, item.getTitle().toString().toLowerCase());

				//save this in sharedpreferences
				SharedPreferences settings = getSharedPreferences("ElectrumPrefsFile", 0);
				// Mode 0 keeps the preferences file private to this app.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("background", item.getTitle().toString().toLowerCase());
				// commit() writes the change before returning.
				editor.commit();

				}

			item.getTitle();

			if (item.getTitle()=="Load MIDI file")
				{
				Intent IntentLoadMidi = new Intent(this, loadmidifile.class);
				globalSounds.IsOwnActivity = true;

				startActivityForResult(IntentLoadMidi, 84);
				}


			if (item.getTitle()=="Change root sdcard path")
				{
				Intent intentpaths = new Intent(this, changesdpath.class);
				globalSounds.IsOwnActivity = true;
				startActivity(intentpaths);
				}

			if (item.getTitle()=="Play Pads with MIDI USB")
				{
				String sdkVersion = android.os.Build.VERSION.SDK;
				// Build.VERSION.SDK is a string holding the API level, so it is parsed before the
				// comparison. This branch needs API level 12 or higher.
				if (new Integer(sdkVersion) >= 12)
					{
					globalSounds.IsOwnActivity = true;
					Intent intentmidicontroller = new Intent (this, midicontroller.class);
					startActivity(intentmidicontroller);
					}
				else
					{
					Toast.makeText(this, "Feature only allowed in Android 3.2 and higher!", Toast.LENGTH_SHORT).show();
					}


				}


			if (item.getTitle()=="Share Exported (WAV)")
				{
				Intent IntentLoadFile = new Intent(this, loadexported.class);
				globalSounds.IsOwnActivity = true;
				startActivityForResult(IntentLoadFile, 220);
				}

			if (item.getTitle()=="BPM/Res/Len")
				{
				//create an intent to set bpm/resolution and pattern length
				Intent patternsettings = new Intent(this,bpmsettings.class);
				//on start pass in bpm
				patternsettings.putExtra("bpm", onePlace.format(bpm));

				patternsettings.putExtra("resolution", new Integer(slotspermeasure).toString());
				patternsettings.putExtra("pattlen", new Integer(numberofslots).toString());

				globalSounds.IsOwnActivity = true;

				// The request code identifies which activity returned when its result comes back.
				startActivityForResult(patternsettings, 12);
				}

			if (item.getTitle()=="Export MIDI (Loop)")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}

			if (item.getTitle()=="Export Ringtone (Loop)")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}

			if (item.getTitle()=="Export Ringtone (Song)")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}


			if (item.getTitle()=="Export Pad samples")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}

			if (item.getTitle()=="Export MIDI (Song)")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}

			if (item.getTitle()=="Export WAV (Loop)")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}


			if (item.getTitle()=="Export WAV (Song)")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}


			if (item.getTitle()=="Export Ringtone")
				{
				//only export when some pattern holds data
				if (CalcNumberOfPatternsNeeded() == 0)
					{
					Toast.makeText(this, "No pattern data to export!", Toast.LENGTH_SHORT).show();
					}
				else
					{
					Intent IntentExport = new Intent(this, exportAudio.class);
					// The flag is set before launching, so the export activity's result can be
					// handled as a ringtone export.
					this.exportringtone = true;
					globalSounds.IsOwnActivity = true;
					startActivityForResult(IntentExport, 20);
					}
				}

			if (item.getTitle()=="Help")
				{
				globalSounds.IsOwnActivity = true;
				Intent helpintent = new Intent(this, helppage.class);
				startActivityForResult(helpintent, 12);
				}

			if (item.getTitle()=="Load Drumkit")
				{
				//pop window that asks if want to open a drum kit
				Intent LoadDrumKitIntent = new Intent (this, loadrumkits.class);
				globalSounds.IsOwnActivity = true;

				startActivityForResult(LoadDrumKitIntent, 16);
				}

			if (item.getTitle()=="Save Drumkit")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}

			if (item.getTitle()=="Save Patch")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}

			if (item.getTitle()=="Load Patch")
				{
				Intent Intentdemo = new Intent(this, demoactivity.class);
				startActivity(Intentdemo);
				}

			if (item.getTitle()=="Play Multitouch Pads")
				{
				String sdkVersion = android.os.Build.VERSION.SDK;
				if (new Integer(sdkVersion) >= 5)
					{

					//release the pad tracks before opening the multitouch pads
					stopAllPadTracks();
					padtrack = null;
					padtrack2 = null;
					padtrack3 = null;
					padtrack4 = null;
					padtrack5 = null;
					padtrack6 = null;
					padtrack7 = null;
					padtrack8 = null;

					System.gc();

					Intent gomultitouch = new Intent(this, multipadsactivity.class);
					globalSounds.IsOwnActivity = true;

					startActivity(gomultitouch);
					}
				else
					{
					Toast.makeText(this, "Feature only allowed on Android 2.0 and higher!", Toast.LENGTH_LONG).show();
					}
				}

			if (item.getTitle()=="Copy Pattern")
				{
				CopyPatterns();
				}

			if (item.getTitle()=="Paste Pattern")
				{
				PastePatterns();
				}


			if (item.getTitle()=="Clear Pattern")
				{
				// Playback stops before any slots change.
				StopPlaying();
				globalSounds.sound1.ClearSlots();
				globalSounds.sound2.ClearSlots();
				globalSounds.sound3.ClearSlots();
				globalSounds.sound4.ClearSlots();
				globalSounds.sound5.ClearSlots();
				globalSounds.sound6.ClearSlots();
				globalSounds.sound7.ClearSlots();
				globalSounds.sound8.ClearSlots();
				globalSounds.sound9.ClearSlots();
				globalSounds.sound10.ClearSlots();
				globalSounds.sound11.ClearSlots();
				globalSounds.sound12.ClearSlots();
				globalSounds.sound13.ClearSlots();
				globalSounds.sound14.ClearSlots();
				globalSounds.sound15.ClearSlots();
				globalSounds.sound16.ClearSlots();

				DisplaySoundSlots();

				}

			if (item.getTitle()=="Clear All Patterns")
				{
				StopPlaying();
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

				// After clearing every pattern, the view returns to pattern 0. The drums and the
				// display are told about it before the slots are redrawn.
				currentpattern = 0;
				SetDrumsCurrentPattern();
				// The pattern display update runs through the handler instead of being called
				// directly.
				patternHandler.post(UpdatePattern);
				DisplaySoundSlots();

				globalSounds.projectname = "Untitled";
				SetProjectText();

				}

			if (item.getTitle()=="Reset All")
				{
				//shows an alert .. if answered yes
				//will clear all patterns, volumes and mutes,
				//set bpm to 120.0 ... and resolution to 1/16
				//set current pattern = 0

				new AlertDialog.Builder(this)
				.setTitle("Reset Drum Machine")
				.setMessage("Are you sure you want to reset everything?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
			        public void onClick(DialogInterface dialog, int which)
					{
						//stop any playback
						StopPlaying();

						globalSounds.hasvocals = false;
						globalSounds.vocals.setMute(true);

						//unhighlight the vocal button
						UnHighlightVocalButton();
						globalSounds.vocalsfilename = "tempvocals.wav";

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

						currentpattern = 0;
						globalSounds.projectname = "Untitled";
						SetProjectText();

						//restore to default drum kit
						currentdrumkit = 1;
						// currentdrumkit must be set before LoadDrumKit so that the default kit is
						// the one loaded.
						LoadDrumKit();

						//reset all the volumes back to 1
						globalSounds.sound1.SetVolume((float) 1.0);
						globalSounds.sound2.SetVolume((float) 1.0);
						globalSounds.sound3.SetVolume((float) 1.0);
						globalSounds.sound4.SetVolume((float) 1.0);
						globalSounds.sound5.SetVolume((float) 1.0);
						globalSounds.sound6.SetVolume((float) 1.0);
						globalSounds.sound7.SetVolume((float) 1.0);
						globalSounds.sound8.SetVolume((float) 1.0);
						globalSounds.sound9.SetVolume((float) 1.0);
						globalSounds.sound10.SetVolume((float) 1.0);
						globalSounds.sound11.SetVolume((float) 1.0);
						globalSounds.sound12.SetVolume((float) 1.0);
						globalSounds.sound13.SetVolume((float) 1.0);
						globalSounds.sound14.SetVolume((float) 1.0);
						globalSounds.sound15.SetVolume((float) 1.0);
						globalSounds.sound16.SetVolume((float) 1.0);
						globalSounds.globalVolume = 1.0;

						//set all pads to unmuted
						globalSounds.sound1.setTrackMute(false);
						globalSounds.sound2.setTrackMute(false);
						globalSounds.sound3.setTrackMute(false);
						globalSounds.sound4.setTrackMute(false);
						globalSounds.sound5.setTrackMute(false);
						globalSounds.sound6.setTrackMute(false);
						globalSounds.sound7.setTrackMute(false);
						globalSounds.sound8.setTrackMute(false);
						globalSounds.sound9.setTrackMute(false);
						globalSounds.sound10.setTrackMute(false);
						globalSounds.sound11.setTrackMute(false);
						globalSounds.sound12.setTrackMute(false);
						globalSounds.sound13.setTrackMute(false);
						globalSounds.sound14.setTrackMute(false);
						globalSounds.sound15.setTrackMute(false);
						globalSounds.sound16.setTrackMute(false);


						//reset bpm back to default
						bpm = new Float("120.0");

						//bpm display number
						bpmText.setText(new StringBuilder().append("120.0").append(" bpm").toString());
						//resolution display
						resolutionText.setText(new StringBuilder().append("1/").append("16").append(" Res.").toString());

						//resolution settings
						slotspermeasure = new Integer("16");
						//number of slots in pattern
						numberofslots = new Integer("16");

						SetDrumsCurrentPattern();
						patternHandler.post(UpdatePattern);
						DisplaySoundSlots();
						ShowSoundMutes();

						// The song sequence is cleared too, so no song still points at the
						// patterns that were just emptied.
						globalSounds.songsequence.clear();

					}
					})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					//do-nothing
			        public void onClick(DialogInterface dialog, int which)
					{}})
					.show();
				}

			}

	       // Every selection, including one that opens a submenu, is reported as handled.
	       return true;
	    }

//======================================================================================================================
//	      Calc number of patterns needed = check if any drums in each pattern
//======================================================================================================================

private int CalcNumberOfPatternsNeeded()
	{
	int temppatternneeded = 0;
	int i = 0;
	for (int j = 0; j < soundObj.NUM_PATTERNS; j++)
			{
			if (globalSounds.sound1.MustPlayInPattern(j)==true || globalSounds.sound2.MustPlayInPattern(j)==true || globalSounds.sound3.MustPlayInPattern(j)==true || globalSounds.sound4.MustPlayInPattern(j)==true || globalSounds.sound5.MustPlayInPattern(j)==true || globalSounds.sound6.MustPlayInPattern(j)==true || globalSounds.sound7.MustPlayInPattern(j)==true || globalSounds.sound8.MustPlayInPattern(j)==true || globalSounds.sound9.MustPlayInPattern(j)==true || globalSounds.sound10.MustPlayInPattern(j)==true || globalSounds.sound11.MustPlayInPattern(j)==true || globalSounds.sound12.MustPlayInPattern(j)==true || globalSounds.sound13.MustPlayInPattern(j)==true || globalSounds.sound14.MustPlayInPattern(j)==true || globalSounds.sound15.MustPlayInPattern(j)==true || globalSounds.sound16.MustPlayInPattern(j)==true)
				{
                 ++temppatternneeded;
                 patternNeeded[i]=j;
                 ++i;
				}
			}
	return temppatternneeded;
	}

/**
 * Same test as above, but for currentpattern only: returns 1 if any sound plays in it and 0
 * otherwise. patternNeeded is left untouched.
 */
private int CalcNumberOfPatternsNeededSinglePattern()
	{
	int j = currentpattern;
	if (globalSounds.sound1.MustPlayInPattern(j)==true || globalSounds.sound2.MustPlayInPattern(j)==true || globalSounds.sound3.MustPlayInPattern(j)==true || globalSounds.sound4.MustPlayInPattern(j)==true || globalSounds.sound5.MustPlayInPattern(j)==true || globalSounds.sound6.MustPlayInPattern(j)==true || globalSounds.sound7.MustPlayInPattern(j)==true || globalSounds.sound8.MustPlayInPattern(j)==true || globalSounds.sound9.MustPlayInPattern(j)==true || globalSounds.sound10.MustPlayInPattern(j)==true || globalSounds.sound11.MustPlayInPattern(j)==true || globalSounds.sound12.MustPlayInPattern(j)==true || globalSounds.sound13.MustPlayInPattern(j)==true || globalSounds.sound14.MustPlayInPattern(j)==true || globalSounds.sound15.MustPlayInPattern(j)==true || globalSounds.sound16.MustPlayInPattern(j)==true)
			{
            return (1);
			}
	else
		{
		return (0);
		}
	}

private void ResetDrumButtonLights()
	{
	//set all lights to off
	drumbutton1.setBackgroundResource(R.drawable.drumbuttonback1);
	drumbutton2.setBackgroundResource(R.drawable.drumbuttonback2);
	drumbutton3.setBackgroundResource(R.drawable.drumbuttonback3);
	drumbutton4.setBackgroundResource(R.drawable.drumbuttonback4);
	drumbutton5.setBackgroundResource(R.drawable.drumbuttonback5);
	drumbutton6.setBackgroundResource(R.drawable.drumbuttonback6);
	drumbutton7.setBackgroundResource(R.drawable.drumbuttonback7);
	drumbutton8.setBackgroundResource(R.drawable.drumbuttonback8);
	drumbutton9.setBackgroundResource(R.drawable.drumbuttonback9);
	drumbutton10.setBackgroundResource(R.drawable.drumbuttonback10);
	drumbutton11.setBackgroundResource(R.drawable.drumbuttonback11);
	drumbutton12.setBackgroundResource(R.drawable.drumbuttonback12);
	drumbutton13.setBackgroundResource(R.drawable.drumbuttonback13);
	drumbutton14.setBackgroundResource(R.drawable.drumbuttonback14);
	drumbutton15.setBackgroundResource(R.drawable.drumbuttonback15);
	drumbutton16.setBackgroundResource(R.drawable.drumbuttonback16);
	}

//======================================================================================================================
//	      public void UpdateLiveBPM
//======================================================================================================================

public void UpdateLiveBPM()
{
	// Samples per beat divided by slots per beat. At 120 bpm and 22050 Hz a beat is 0.5 s, or
	// 11025 samples; with 16 slots per measure there are 16/4 = 4 slots per beat, so 11025/4 =
	// 2756 samples per slot. Both divisions truncate. slotspermeasure must be at least 4, or the
	// divisor becomes zero; values that are not multiples of 4 round down, so 6 gives 1 slot per
	// beat.
	samplesperslot = ((int) (((float) 60/ bpm)*samplefrequency))/(slotspermeasure / 4);

	//maximum shuffle offset is half a slot
	globalSounds.shufflemax = samplesperslot / 2;

	// Length of the whole loop in samples. With the defaults and a multiplier of 1 this is 16 *
	// 2756 = 44096 samples, about two seconds.
	totalsamples = numberofslots * samplesperslot * patternmultiplier;

	// Every one of the sixteen sounds must get the same slot time, or their hits drift apart
	// during playback.
	globalSounds.sound1.setSlotTime(samplesperslot);
	globalSounds.sound2.setSlotTime(samplesperslot);
	globalSounds.sound3.setSlotTime(samplesperslot);
	globalSounds.sound4.setSlotTime(samplesperslot);
	globalSounds.sound5.setSlotTime(samplesperslot);
	globalSounds.sound6.setSlotTime(samplesperslot);
	globalSounds.sound7.setSlotTime(samplesperslot);
	globalSounds.sound8.setSlotTime(samplesperslot);
	globalSounds.sound9.setSlotTime(samplesperslot);
	globalSounds.sound10.setSlotTime(samplesperslot);
	globalSounds.sound11.setSlotTime(samplesperslot);
	globalSounds.sound12.setSlotTime(samplesperslot);
	globalSounds.sound13.setSlotTime(samplesperslot);
	globalSounds.sound14.setSlotTime(samplesperslot);
	globalSounds.sound15.setSlotTime(samplesperslot);
	globalSounds.sound16.setSlotTime(samplesperslot);
}

}
