/*
 * Touch listeners on the main thread edit the step grids and flags of the sixteen soundObj
 * instances in globalSounds, and CreateSound or CreateExportedSound starts a background thread
 * that mixes those same objects slot by slot into a streaming AudioTrack or a file. CreatingSound
 * is the stop signal those loops poll, and canStop is the playback loop's reply that StopPlaying
 * waits on. Render threads reach the screen only by posting to patternHandler or by sending to
 * myGUIUpdateHandler. Projects, kits and options are CRLF text files whose optional fields depend
 * on a leading version number. Pausing saves the project unless globalSounds.IsOwnActivity marks a
 * screen this class opened.
 */
package electrum2.drums;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import electrum2.drumslite.R;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main Activity of the drum machine.
 *
 * Main drum screen. Sixteen sound slots pick the sound being edited, and sixteen drum buttons
 * toggle its steps in the current pattern. Two flipper pages each show eight slots. Transport,
 * pattern, mixer and menu buttons sit around them.
 *
 * It sets up the shared state in globalSounds and registers itself there as MainScreen. The 16
 * sound slots are held statically in globalSounds. Slot numbers shown to the user are 1-based
 * and arrays are 0-based.
 *
 * It plays the pads on their audio tracks, loads and saves line-based patch and drumkit files,
 * copies and pastes the current pattern across the sixteen sounds, renders the patterns to audio
 * on a background thread for preview or export, exports pads as WAV files and patterns as MIDI,
 * and imports MIDI files into the first eight sounds' slot grids.
 */
public class electrum extends Activity {
	/**
	 * Minimum horizontal travel in pixels that onFling needs before it flips the pad page; the
	 * next constant is the minimum horizontal speed in pixels per second. Both must be exceeded,
	 * so a 100-pixel swipe is ignored however fast it is.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * Name of the private SharedPreferences file. It keeps the chosen storage root under
	 * externalsdpath and the background name under background. Both are read in onCreate; the root
	 * is written on every onPause and the background when a colour is picked from the menu.
	 */
	public static final String PREFS_NAME = "ElectrumPrefsFile";
	//WAV header pieces
	// "RIFF"
	static byte[] headerdata={82,73,70,70};
	// "WAVEfmt " chunk for 16-bit mono PCM at 22050 Hz, followed by "data"
	static byte[] headerdatamono2={ 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, 34, 86, 0, 0, 68, (byte) 172, 0, 0, 2, 0, 16, 0, 100, 97, 116, 97 };
	/**
	 * Used by CreateExportedSound in place of headerdatamono2. It is written between the RIFF size
	 * field and the data-size field. The data that follows it holds a left and a right 16-bit
	 * value for every frame, four bytes per frame, which is why the sizes written around it are
	 * based on totalsamples * 4.
	 */
	static byte[] headerdata2={ 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 2, 0, 34, 86, 0, 0, (byte) 136, 88, 1, 0, 4, 0, 16, 0, 100, 97, 116, 97 };
	/**
	 * Static, so every instance of the activity sees the same result of LoadOggLibrary, and it
	 * outlives a single activity instance. When false, the two ringtone export entries are left
	 * out of the menu.
	 */
	static boolean oggsaveloaded = false;
	//song bpm
	//defaults to 120BPM
	/**
	 * Static, so the tempo is shared with every other class that reads it and outlives this
	 * activity. It starts at 120. It is written into every saved pattern, with slots per measure
	 * and the slot count.
	 */
	public static float bpm = 120;
	/**
	 * Tempo label, formatted with one decimal, such as 120.0 bpm. It is rewritten whenever bpm is
	 * loaded, reset or edited.
	 */
	TextView bpmText;
	LinearLayout bpmlayout;
	/**
	 * Filled by loadMIDIFile with one miditrack for each track the parser reports. Index 0 is
	 * never turned into a sound.
	 */
	miditrack[] tracks;
	//number of slots in pattern
	public static int numberofslots = 16;
	/**
	 * Sample rate used to turn a tempo into frames: at 120 bpm one beat is 60 / 120 * 22050 =
	 * 11025 frames.
	 */
	public static int samplefrequency = 22050;
	//slots per measure
	public static int slotspermeasure = 16;
	/**
	 * Eight preview tracks shared by the sixteen pads. Sound n and sound n+8 use the same field,
	 * so sound 1 and sound 9 both play on padtrack. In cut mode every pad uses padtrack, so a new
	 * hit replaces the one still sounding.
	 */
	AudioTrack padtrack, padtrack2, padtrack3, padtrack4, padtrack5, padtrack6, padtrack7, padtrack8;
	/**
	 * Length in frames of one pass of the render loop: steps per pattern times frames per step
	 * times the number of patterns in the pass. At 120 bpm, 1/16 and one pattern this is 16 * 2756
	 * = 44096.
	 */
	int totalsamples;
	/**
	 * Fetched in CreateSound to request audio focus before playback starts.
	 */
	AudioManager mgr;
	
	/**
	 * Shows the resolution as 1/N Res., where N is slotspermeasure.
	 */
	TextView resolutionText;
	// this retains if the sound was muted before user has chosen new sound
	boolean wasMuted;
	/**
	 * Opened by loadMIDIFile to read a whole MIDI file into memory; it is closed as soon as the
	 * bytes are read.
	 */
	FileInputStream midifile;
	
	MediaPlayer testMedia;
	/**
	 * Streaming stereo track that CreateSound's thread writes each mixed step into. StopPlaying
	 * stops and releases it once that thread has set canStop.
	 */
	AudioTrack audioTrack;
	Long timedisplay = new Long(0L);

	float OldY;
	//for drum buttons
	ImageView drumbutton1;
	/**
	 * Sixteen step buttons. Button n shows step n-1 of the selected sound in the current pattern,
	 * and during playback its background flashes when that step is reached.
	 */
	ImageView drumbutton10;
	ImageView drumbutton11;
	ImageView drumbutton12;
	ImageView drumbutton13;
	ImageView drumbutton14;
	ImageView drumbutton15;
	ImageView drumbutton16;
	ImageView drumbutton2;
	ImageView drumbutton3;
	ImageView drumbutton4;
	ImageView drumbutton5;
	ImageView drumbutton6;
	ImageView drumbutton7;
	ImageView drumbutton8;
	ImageView drumbutton9;
	/**
	 * Labels under the sixteen sound slots, refreshed from each soundObj.drumname by
	 * UpdateDrumNames.
	 */
	TextView drumname1;
	TextView drumname10;
	TextView drumname11;
	TextView drumname12;
	TextView drumname13;
	TextView drumname14;
	TextView drumname15;
	TextView drumname16;
	TextView drumname2;
	TextView drumname3;
	TextView drumname4;
	TextView drumname5;
	TextView drumname6;
	TextView drumname7;
	TextView drumname8;
	TextView drumname9;
	/**
	 * Target of the audio export, without extension. CreateExportedSound appends .wav, or .ogg for
	 * a ringtone. WAV names end in _<bpm>_BPM, added in onActivityResult.
	 */
	String exportFilename;
	/**
	 * Target of the MIDI export, without extension, with the tempo suffix already added.
	 * CreateExportedMIDI appends .mid.
	 */
	String exportMIDIFilename;
	//for export
	ProgressBar exportprogress;
	/**
	 * Two buttons that both move the pad flipper one page forward through flipbuttonclick.
	 */
	Button flipbutton;
	Button flipbutton2;
	/**
	 * Set in onCreate to soundSlotGestureDetector and fed every touch event on a sound slot, so
	 * double taps, long presses and flings on the slots reach it.
	 */
	private GestureDetector gestureScanner;
	/**
	 * Set in onCreate to drumSlotGestureDetector and fed every touch event on a step button, so a
	 * long press can be seen before the finger lifts.
	 */
	private GestureDetector gestureScannerDrumSlot;
	/**
	 * Message a render thread or the MIDI export leaves for GlobalErrorHandler, which shows it on
	 * the main thread.
	 */
	String globalErrorString;
	/**
	 * The most recent render thread. It is replaced on every CreateSound or CreateExportedSound
	 * call.
	 */
	Thread mBackground;
	Window mainwindow;
	ImageView menubutton;
	ViewFlipper padflip;
	/**
	 * Clipboard for Copy Pattern. Pattern 0 of pastesoundN holds the steps and accents copied from
	 * soundN's current pattern; Paste Pattern writes them back into whichever pattern is current
	 * at that time.
	 */
	soundObj pastesound1;
	soundObj pastesound10;
	soundObj pastesound11;
	soundObj pastesound12;
	soundObj pastesound13;
	soundObj pastesound14;
	soundObj pastesound15;
	soundObj pastesound16;
	soundObj pastesound2;
	soundObj pastesound3;
	soundObj pastesound4;
	soundObj pastesound5;
	soundObj pastesound6;
	soundObj pastesound7;
	soundObj pastesound8;
	soundObj pastesound9;
	/**
	 * Created on the main thread in onCreate. Render threads post their UI runnables through it,
	 * and it also runs the delayed help page and the delayed slot-light reset.
	 */
	Handler patternHandler;
	/**
	 * Filled by CalcNumberOfPatternsNeeded with the indices of patterns that hold at least one
	 * step, in ascending order. It is sized to NUM_PATTERNS, so every pattern fits.
	 */
	int[] patternNeeded;
	TextView patternText;
	/**
	 * Position in globalSounds.songsequence while a sequence plays or exports. The entry at this
	 * position, minus one, is the pattern being rendered.
	 */
	int patterncounter;
	/**
	 * Pattern down button; with the up button it moves currentpattern by one and switches every
	 * sound's grid to it.
	 */
	ImageView patterndownbutton;
	/**
	 * How many patterns one pass of the render loop spans: the song sequence length in sequence
	 * mode, otherwise 1. A sequence of 4 entries at 16 steps of 2756 frames gives totalsamples =
	 * 16 * 2756 * 4 = 176384.
	 */
	int patternmultiplier;
	//for select pattern button
	ImageView patternupbutton;
	/**
	 * Plays the song sequence through PlaySequence; the space key does the same.
	 */
	ImageView playallbutton;
	//for play button and stop button
	ImageView playbutton;
	/**
	 * Opens demoactivity when released.
	 */
	ImageView playlivebutton;
	/**
	 * The slot or step view touched last; long presses repaint it as pushed.
	 */
	ImageView soundView;
	/**
	 * Sixteen sound selectors. Touching one makes its soundObj the selected sound and redraws the
	 * step grid for it.
	 */
	ImageView soundslot1;
	ImageView soundslot10;
	ImageView soundslot11;
	ImageView soundslot12;
	ImageView soundslot13;
	ImageView soundslot14;
	ImageView soundslot15;
	ImageView soundslot16;
	ImageView soundslot2;
	ImageView soundslot3;
	ImageView soundslot4;
	ImageView soundslot5;
	ImageView soundslot6;
	ImageView soundslot7;
	ImageView soundslot8;
	ImageView soundslot9;
	/**
	 * Stop button; it and the space key call StopPlaying.
	 */
	ImageView stopbutton;
	/**
	 * Opens the vocals screen on API level 8 and later. It shows a highlighted image while the
	 * project has a vocal track.
	 */
	ImageButton vocalsbutton;
	/**
	 * Toggles the vocal track's mute. Its text is red while muted and dark grey otherwise.
	 */
	Button vocalsmutebutton;
	/**
	 * Master volume knob. Touching it opens the mixer screen.
	 */
	ImageView volknob;
	/**
	 * Set by the step buttons' long press and cleared on each new touch-down. When it is still set
	 * as the finger lifts, ToggleSound leaves the step accented.
	 */
	boolean wasLongPressed;
	/**
	 * This instance's copy of the playing state; globalSounds.IsPlaying is the copy the listeners
	 * check.
	 */
	boolean IsPlaying = false;
	
	/**
	 * Run flag of both render loops. It is set before a render thread starts and cleared by
	 * StopPlaying, or by the export loop itself when a sequence ends. It is volatile, so the loop
	 * on the other thread sees the change on its next frame.
	 */
	volatile boolean CreatingSound = false;
	

	/**
	 * When true, the next CreateSound starts at globalSounds.nextpattern and at the sequence
	 * position in externalsequencepatternpos instead of at the beginning. The play and play-all
	 * handlers here reset both to false and 0.
	 */
	public static boolean sequenceplayedfromexternal = false;
	public static int externalsequencepatternpos = 0;
	
		
	/**
	 * True while the song sequence plays. The render loop then moves to the next listed pattern
	 * after each pattern, and the pass spans the whole list. PlaySequence sets it; the
	 * single-pattern play button and live mode clear it.
	 */
	public boolean PatternSequenceMode = false;
	
	/**
	 * Index of the step button UpdateSlotLights flashes, 0 for the first. The render thread sets
	 * it to the step just written minus the steps still buffered, and never below 0.
	 */
	int currentslotlight = 1;
	
	protected static final int PROGRESSIDENTIFIER = 12335;
	/**
	 * Message code the preview render sends to myGUIUpdateHandler when it finishes. The handler
	 * then makes the pattern that was current at the start current again.
	 */
	protected static final int PLAYSOUNDIDENTIFIER = 12345;
    
	/**
	 * Chooses where a file render goes. True writes the file the user named and ends with
	 * DoneExporting; false writes electrumsound.wav and ends with the PLAYSOUNDIDENTIFIER message.
	 */
	public boolean IsExporting = false;
	/**
	 * When true, WriteMIDIData hands the song sequence to exportMIDI, so the whole sequence is
	 * written and not only the current pattern.
	 */
	boolean exportMIDIsequence = false;
	
	/**
	 * Shows globalSounds.projectname: the file name of the last named load or save, or Untitled
	 * after a clear or reset.
	 */
	TextView projecttitle;
	ImageView powerimage;

	/**
	 * When true, the next export goes through the native ogg writer into a .ogg file, and its name
	 * gets no tempo suffix.
	 */
	public boolean exportringtone = false;
	/**
	 * Handshake for StopPlaying. It is cleared before a stop and set true in the playback thread's
	 * finally block once that thread has left its loop, so the stream is stopped only after its
	 * last write has returned.
	 */
	boolean canStop = false;
	/**
	 * Highest pattern count the pattern-up button may reach. With 1, only pattern index 0 can be
	 * shown, and pressing up shows a toast instead.
	 */
	int MAX_DEMO_PATTERNS = 1;
	// Defines number format (one decimal place)
	DecimalFormat onePlace = new DecimalFormat("0.0");
	/**
	 * Whole-number format used for the tempo suffix of export names: 120.0 gives 120.
	 */
	DecimalFormat noPlace = new DecimalFormat("0");
	/**
	 * Pattern index, from 0, that every soundObj shows and plays. The label shows it plus one.
	 */
	int currentpattern = 0;
	//drum kit
	int currentdrumkit = 1;
	/**
	 * Pattern that was current when a render started. The preview's completion message restores
	 * it, since sequence rendering moves currentpattern through the list.
	 */
	int selectedpattern = 0;
	/**
	 * Step the playback loop is filling, from 0 to numberofslots - 1.
	 */
	int currentslot = 0;
	/**
	 * Progress steps posted so far. UpdateProgress increments it on the main thread and shows it
	 * on a bar whose maximum is 8.
	 */
	int progresscount = 0;
	/**
	 * False until the first step has been written to the stream; the loop then calls play once and
	 * sets it.
	 */
	boolean audiostarted = false;
	/**
	 * Knob angle in degrees, from -90 at volume 0 to 90 at volume 1. A volume of 0.63 gives -90 +
	 * 113.4, stored as 23.
	 */
	int Position = 0;
	int OldPosition = 0;
	boolean starttracking = false;
	//Used in the sound slot gestures (DON'T CHANGE IT)
	int soundid = 1;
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
	//make sure that pad position is always initially odd(righthand) to start with
	int padpositions = 1;
	
	//Stop playback when the phone rings
	private PhoneStateListener telephonestate = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber){
			// Only the ringing state stops playback; answering or ending a call leaves the
			// transport as it is.
			if (state == TelephonyManager.CALL_STATE_RINGING) StopPlaying();
		}
	};
	
	/**
	 * First line of the file being read, with the V removed before it is parsed. It is static, so
	 * every instance shares it.
	 */
	static String versioncheck;
	/**
	 * Format version of the data being read. It must be set before either loader runs, since every
	 * optional field is gated on it. It is boxed, so it is null until assigned, and unboxing it
	 * before then throws NullPointerException.
	 */
	Integer version;
	/**
	 * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
	 */
	private final int MY_SDCARD_REQUEST_PERMISSIONS = 5550;
	
	
	/**
	 * Flips to the next pad page and selects the first sound on it. padpositions counts flips:
	 * from 1 a click gives 0, even, so sound 9 is selected; the next click gives -1, and since -1
	 * % 2 is -1 in Java it counts as odd and selects sound 1. wasMuted is cleared first so
	 * SetSelectedSound does not toggle a mute.
	 */
	View.OnClickListener flipbuttonclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			padflip.setAnimation(AnimationUtils.loadAnimation(electrum.this, R.anim.slide_left));
			padflip.showNext();
			wasMuted = false;
			padpositions--;
			if(padpositions%2==0)
			{
				SetSelectedSound(9);
			}
			else
			{
				SetSelectedSound(1);
			}
		}
	};
	
	
	View.OnClickListener vocalclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			String sdk = Build.VERSION.SDK;
			// Build.VERSION.SDK is the API level as a string. From level 8 the vocals screen
			// opens; below it the vocal track is muted, the mute button turns red and a toast
			// explains why.
			if(new Integer(sdk).intValue() >= Build.VERSION_CODES.FROYO)
			{
				Intent intent = new Intent(electrum.this, vocals.class);
				globalSounds.IsOwnActivity = true;
				startActivity(intent);
			}
			else
			{
				globalSounds.vocals.setMute(true);
				HighlightVocalsMuteButton();
				Toast.makeText(electrum.this, "Feature only allowed in Android 2.2 and higher", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	/**
	 * Opens the mixer screen. IsOwnActivity is set first so the onPause this causes skips saving.
	 */
	View.OnClickListener volclicklistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent(electrum.this, mixer.class);
			globalSounds.IsOwnActivity = true;
			startActivity(intent);
		}
	};
	
	
	/**
	 * Swaps the knob image while pressed and opens the mixer on release. Returning true keeps the
	 * rest of the gesture coming to this listener.
	 */
	View.OnTouchListener vollistener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				volknob.setImageResource(R.drawable.mixerbutton2);
			}
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				volknob.setImageResource(R.drawable.mixerbutton);
				Intent intent = new Intent(electrum.this, mixer.class);
				globalSounds.IsOwnActivity = true;
				startActivity(intent);
			}
			return true;
		}
	};
	//flipping when touching the pad array
	final GestureDetector soundSlotGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() 
	{

		@Override
        public boolean onDoubleTapEvent(MotionEvent ev) 
		{

			// Only while playing. The second tap's touch-down reaches here after soundslotTouch
			// cleared wasMuted, so this call only reselects the sound and then sets wasMuted. The
			// next event of that tap, usually its release, calls SetSelectedSound with wasMuted
			// set and flips the sound's mute.
			if(globalSounds.IsPlaying)
           	 {
            	
            	 SetSelectedSound(soundid);
            	 wasMuted = true;
            	 DisplaySelectedSound(soundid);

        	}
           
        	return true;
        } 

        // A long press on a sound slot stops the pad previews and opens the sound settings screen
        // with request code 30; onActivityResult refreshes the slot names when it returns.
        @Override
        public void onLongPress (MotionEvent e)
        {

        	soundView.setImageResource(R.drawable.soundslotpushed);

        	stopAllPadTracks(); //stop any active pad tracks

        	Intent intent = new Intent(electrum.this,drumsettings.class);

        	globalSounds.IsOwnActivity = true; //lets know this place when we re-enter
        	
        	startActivityForResult(intent, 30);

        }

        @Override
        public void onShowPress (MotionEvent ev)
        {
        }

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// A leftward fling longer than 120 pixels and faster than 200 pixels per second shows
			// the next page; a rightward one shows the previous page. Either way the first sound
			// of the new page is chosen by the parity of padpositions and the pad previews stop.
			// Shorter or slower moves return false.
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
    		{

     		  		padflip.setAnimation(AnimationUtils.loadAnimation(electrum.this, R.anim.slide_left));
     		  		padflip.showNext();
     		  		wasMuted = false;
     		  		padpositions--;
     		  		if(padpositions%2==0)
     		  		{
     		  			SetSelectedSound(9);
     		  		}
     		  		else
     		  		{
     		  			SetSelectedSound(1);
     		  		}
     		  		stopAllPadTracks(); //stop any active pad tracks
    		  		return true;

    		    } 
    		    else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
    		    { 
    		    	padflip.setAnimation(AnimationUtils.loadAnimation(electrum.this, R.anim.slide_right));
     		  		padflip.showPrevious();
     		  		// Counting up on a rightward fling: from 1 it becomes 2, even, so sound 9 is
     		  		// selected; this mirrors the leftward rule.
     		  		padpositions++;
     		  		wasMuted = false;
     		  		if(padpositions%2==0)
     		  		{
     		  			SetSelectedSound(9);
     		  		}
     		  		else
     		  		{
     		  			SetSelectedSound(1);
     		  		}
     		  		stopAllPadTracks(); //stop any active pad tracks
    			  	return true;
    		  } 
			
			return false;
		}

    }); 
	
	
	//this detector is for the drum grid section
	final GestureDetector drumSlotGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() 
	{

        // Only marks the press. The accent is applied when drumbuttonTouch sees the finger lift
        // and ToggleSound reads wasLongPressed.
        @Override
        public void onLongPress (MotionEvent e)
        {

        	soundView.setImageResource(R.drawable.drumbuttonpushed);
        	
        	wasLongPressed = true;

        }

        @Override
        public void onShowPress (MotionEvent ev)
        {
        }

    }); 
	
	
	boolean orientedalready = false;

   
	/**
	 * Runs on the main thread through patternHandler. Pattern index 0 shows as Pat: 1, and the
	 * grid is redrawn because every sound was just switched to currentpattern.
	 */
	private Runnable UpdatePattern = new Runnable()
    {
    	public void run()
    	{
    		Integer cstr = new Integer(currentpattern);
    		cstr = cstr + 1;
    		String pnum = new String(cstr.toString());

    		patternText.setText("Pat: " + pnum);
    		
    		
    		DisplaySoundSlots(); //Update the on_off states of the boxes


    	}
    };
    
    
    /**
     * Turns off the window progress indicator, which an export may have left on, and shows
     * globalErrorString. Both render threads and CreateExportedMIDI post it.
     */
    private Runnable GlobalErrorHandler = new Runnable()
    {
    	public void run()
    	{
    		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 
                     Window.PROGRESS_VISIBILITY_OFF);
    		
    		Toast.makeText(electrum.this, globalErrorString, Toast.LENGTH_LONG).show();
    	}
    };


    /**
     * Posted by the export thread when the file is complete. Clearing IsExporting here makes the
     * next file render a preview unless a new export sets it again.
     */
    private Runnable DoneExporting = new Runnable()
    {
    	public void run()
    	{
    		IsExporting = false;
    		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 
                    Window.PROGRESS_VISIBILITY_OFF);
    		
    		
    		exportprogress.setVisibility(View.INVISIBLE);
    		Toast.makeText(electrum.this, "Exporting finished!", Toast.LENGTH_SHORT).show();
    	}
    };
    
    
    /**
     * Posted with a 2000 ms delay on a first start; opens the help screen.
     */
    private Runnable ShowHelpFirstTime = new Runnable()
    {
    	public void run()
    	{
    		Intent intent = new Intent(electrum.this, helppage.class);
			
			startActivityForResult(intent, 12);
    	}
    };
    
    
    /**
     * Pattern 0 is the floor: pressing down at 0 leaves it at 0 and only redraws.
     */
    View.OnTouchListener patterndownbuttonTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			((ImageView)view).setImageResource(R.drawable.patterndowndown);
    		}
    		if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			((ImageView)view).setImageResource(R.drawable.patterndownup);
    			currentpattern--;
    			if(currentpattern < 0)
    			{
    				currentpattern = 0;
    			}
    			SetDrumsCurrentPattern();
    			DisplaySoundSlots();
    		}
    		return true;
    	}
    };
    
    
    View.OnTouchListener patternupbuttonTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			((ImageView)view).setImageResource(R.drawable.patternupdown);
    		}
    		if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			((ImageView)view).setImageResource(R.drawable.patternupup);
    			currentpattern++;
    			// With MAX_DEMO_PATTERNS at 1, going up from 0 makes currentpattern 1, which fails
    			// this test, so it is put back to 0 and the toast shows the limit. The
    			// NUM_PATTERNS clamp only matters when the limit is larger.
    			if(currentpattern <= MAX_DEMO_PATTERNS - 1)
    			{
    				if(currentpattern > soundObj.NUM_PATTERNS - 1)
    				{
    					currentpattern = soundObj.NUM_PATTERNS - 1;
    				}
    				SetDrumsCurrentPattern();
    				DisplaySoundSlots();
    			}
    			else
    			{
    				//the demo only allows a limited number of patterns
    				currentpattern = MAX_DEMO_PATTERNS - 1;
    				Integer maxpatterns = new Integer(MAX_DEMO_PATTERNS);
    				Toast.makeText(electrum.this, "Electrum DEMO limited to " + maxpatterns.toString() + " pattern", Toast.LENGTH_SHORT).show();
    			}
    		}
    		return true;
    	}
    };
    
    
    /**
     * Tapping the tempo area opens the options menu, where BPM/Res/Len is found.
     */
    View.OnClickListener bpmlayoutclick = new View.OnClickListener()
    {
    	@Override
    	public void onClick(View view)
    	{
    		openOptionsMenu();
    	}
    };
    
    
    View.OnTouchListener soundslotTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			// On touch-down: clear the long-press and mute flags, remember the view for
    			// repainting, and map the view to its sound number from 1 to 16, kept in soundid
    			// for the gesture detector.
    			ImageView slot = (ImageView)view;
    			wasLongPressed = false;
    			wasMuted = false;
    			soundView = slot;
    			
    			if(slot == soundslot1)
    			{
    				SetSelectedSound(1);
    				soundid = 1;
    			}
    			else if(slot == soundslot2)
    			{
    				SetSelectedSound(2);
    				soundid = 2;
    			}
    			else if(slot == soundslot3)
    			{
    				SetSelectedSound(3);
    				soundid = 3;
    			}
    			else if(slot == soundslot4)
    			{
    				SetSelectedSound(4);
    				soundid = 4;
    			}
    			else if(slot == soundslot5)
    			{
    				SetSelectedSound(5);
    				soundid = 5;
    			}
    			else if(slot == soundslot6)
    			{
    				SetSelectedSound(6);
    				soundid = 6;
    			}
    			else if(slot == soundslot7)
    			{
    				SetSelectedSound(7);
    				soundid = 7;
    			}
    			else if(slot == soundslot8)
    			{
    				SetSelectedSound(8);
    				soundid = 8;
    			}
    			else if(slot == soundslot9)
    			{
    				SetSelectedSound(9);
    				soundid = 9;
    			}
    			else if(slot == soundslot10)
    			{
    				SetSelectedSound(10);
    				soundid = 10;
    			}
    			else if(slot == soundslot11)
    			{
    				SetSelectedSound(11);
    				soundid = 11;
    			}
    			else if(slot == soundslot12)
    			{
    				SetSelectedSound(12);
    				soundid = 12;
    			}
    			else if(slot == soundslot13)
    			{
    				SetSelectedSound(13);
    				soundid = 13;
    			}
    			else if(slot == soundslot14)
    			{
    				SetSelectedSound(14);
    				soundid = 14;
    			}
    			else if(slot == soundslot15)
    			{
    				SetSelectedSound(15);
    				soundid = 15;
    			}
    			else if(slot == soundslot16)
    			{
    				SetSelectedSound(16);
    				soundid = 16;
    			}
    			
    			//preview the pad sound only while the sequence is stopped
    			if(!globalSounds.IsPlaying)
    			{
    				try
    				{
    					// Previews only when playpadwhenhit is on. The pad's own track is stopped
    					// before a new one is built, so its previous preview ends first.
    					if(globalSounds.playpadwhenhit)
    					{
    						stopCurrentPadTrack();
    						playCurrentPadTrack();
    					}
    				}
    				catch(Exception e) {}
    			}
    		}
    		// Runs for every event; after the touch-down, soundid still holds the sound touched
    		// then.
    		DisplaySelectedSound(soundid);
    		// Every event, the touch-down included, goes to the slot gesture detector so it can
    		// recognise double taps, long presses and flings.
    		gestureScanner.onTouchEvent(event);
    		return true;
    	}
    };
    
    
    View.OnTouchListener drumbuttonTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		// Touch-down only paints the pressed image. The step is toggled on release, so a long
    		// press recognised in between can turn the toggle into an accent.
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			ImageView button = (ImageView)view;
    			button.setImageResource(R.drawable.drumbuttontouched);
    			wasLongPressed = false;
    			soundView = button;
    		}
    		// Maps the released button to its step number from 1 to 16; ToggleSound ignores steps
    		// past numberofslots.
    		if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			ImageView button = (ImageView)view;
    			if(button == drumbutton1)
    			{
    				ToggleSound(1);
    			}
    			else if(button == drumbutton2)
    			{
    				ToggleSound(2);
    			}
    			else if(button == drumbutton3)
    			{
    				ToggleSound(3);
    			}
    			else if(button == drumbutton4)
    			{
    				ToggleSound(4);
    			}
    			else if(button == drumbutton5)
    			{
    				ToggleSound(5);
    			}
    			else if(button == drumbutton6)
    			{
    				ToggleSound(6);
    			}
    			else if(button == drumbutton7)
    			{
    				ToggleSound(7);
    			}
    			else if(button == drumbutton8)
    			{
    				ToggleSound(8);
    			}
    			else if(button == drumbutton9)
    			{
    				ToggleSound(9);
    			}
    			else if(button == drumbutton10)
    			{
    				ToggleSound(10);
    			}
    			else if(button == drumbutton11)
    			{
    				ToggleSound(11);
    			}
    			else if(button == drumbutton12)
    			{
    				ToggleSound(12);
    			}
    			else if(button == drumbutton13)
    			{
    				ToggleSound(13);
    			}
    			else if(button == drumbutton14)
    			{
    				ToggleSound(14);
    			}
    			else if(button == drumbutton15)
    			{
    				ToggleSound(15);
    			}
    			else if(button == drumbutton16)
    			{
    				ToggleSound(16);
    			}
    		}
    		// The step gesture detector gets the whole event stream so it can time a long press.
    		gestureScannerDrumSlot.onTouchEvent(event);
    		return true;
    	}
    };
    
    
    /**
     * Plays the song sequence on release; the pressed image is shown only while the finger is
     * down.
     */
    View.OnTouchListener playAllTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			playallbutton.setImageResource(R.drawable.playallbuttondown);
    		}
    		if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			playallbutton.setImageResource(R.drawable.playallbuttonup);
    			PlaySequence();
    		}
    		return true;
    	}
    };
    
    
    View.OnTouchListener playLiveTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			playlivebutton.setImageResource(R.drawable.livebuttondown);
    		}
    		if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			playlivebutton.setImageResource(R.drawable.livebuttonup);
    			// Release opens demoactivity without setting IsOwnActivity, so the onPause that
    			// follows saves the project and options.
    			Intent intent = new Intent(electrum.this, demoactivity.class);
    			startActivity(intent);
    		}
    		return true;
    	}
    };
    
    
    /**
     * Opens the options menu on release.
     */
    View.OnTouchListener menubuttontouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			menubutton.setImageResource(R.drawable.menubuttondown);
    		}
    		if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			menubutton.setImageResource(R.drawable.menubuttonup);
    			openOptionsMenu();
    		}
    		return true;
    	}
    };
    
    
    View.OnTouchListener playTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			playbutton.setImageResource(R.drawable.playbuttondown);
    		}
    		if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			playbutton.setImageResource(R.drawable.playbuttonup);
    			// Single-pattern playback. Sequence, export, live and external-start state are all
    			// cleared so CreateSound loops only the current pattern, and the running render is
    			// stopped before a new one starts.
    			PatternSequenceMode = false;
    			IsExporting = false;
    			globalSounds.livemode = false;
    			sequenceplayedfromexternal = false;
    			externalsequencepatternpos = 0;
    			StopPlaying();
    			CreateSound();
    		}
    		return true;
    	}
    };
    
    
    /**
     * Stops playback on release.
     */
    View.OnTouchListener stopTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			stopbutton.setImageResource(R.drawable.stopbuttondown);
    		}
    		if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			stopbutton.setImageResource(R.drawable.stopbuttonup);
    			StopPlaying();
    		}
    		return true;
    	}
    };
    
    
    /**
     * Toggles the vocal mute and keeps the button colour in step with it.
     */
    View.OnClickListener vocalsmuteclick = new View.OnClickListener()
    {
    	@Override
    	public void onClick(View view)
    	{
    		if(globalSounds.vocals.getMute())
    		{
    			globalSounds.vocals.setMute(false);
    			UnHighlightVocalsMuteButton();
    		}
    		else
    		{
    			globalSounds.vocals.setMute(true);
    			HighlightVocalsMuteButton();
    		}
    	}
    };
    
    
    /**
     * Writes the project to tempfile.pat, as onPause does.
     */
    private Runnable SaveTempPattern = new Runnable()
    {
    	public void run()
    	{
    		SavePatterns(globalSounds.externalstorage + "/electrum", true);
    	}
    };
    
    
    /**
     * Posted by the export thread about once for each eighth of the render; with a maximum of 8,
     * the bar fills as the render ends.
     */
    public Runnable UpdateProgress = new Runnable()
    {
    	public void run()
    	{
    		progresscount++;
    		exportprogress.setProgress(progresscount);
    	}
    };
    
    
    Handler myGUIUpdateHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message message)
    	{
    		//message sent once the selected pattern is ready to show
    		if(message.what == PLAYSOUNDIDENTIFIER)
    		{
    			// Hides the progress indicator and restores the pattern chosen before rendering,
    			// since sequence rendering moves currentpattern through the list.
    			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 
                        Window.PROGRESS_VISIBILITY_OFF);
    			currentpattern = selectedpattern;
    			SetDrumsCurrentPattern();
    			patternHandler.post(UpdatePattern);
    		}
    		super.handleMessage(message);
    	}
    };
    
    
    Runnable UpdateSlotLights = new Runnable()
    {
    	public void run()
    	{
    		
    		// Every flash is cleared first, so only one button is lit. The switch then lights
    		// button currentslotlight + 1; a value outside 0 to 15 lights none.
    		ResetDrumButtonLights();
    		
    		if(globalSounds.IsPlaying)
    		{

    			switch(currentslotlight) {
        		
        		case 0:

        			drumbutton1.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 1:

        			drumbutton2.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 2:

        			drumbutton3.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 3:

        			drumbutton4.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 4:

        			drumbutton5.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 5:

        			drumbutton6.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 6:

        			drumbutton7.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 7:

        			drumbutton8.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 8:

        			drumbutton9.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 9:

        			drumbutton10.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 10:

        			drumbutton11.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 11:

        			drumbutton12.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 12:

        			drumbutton13.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 13:

        			drumbutton14.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 14:

        			drumbutton15.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;
        		case 15:

        			drumbutton16.setBackgroundResource(R.drawable.drumbuttonbackflash);
        			break;

        		default:

        			break;		
        		

        	}
        	
    		
    		// Each flash is cleared 100 ms later, or earlier by the next step's post.
    		patternHandler.postDelayed(DrumLightReset, 100);
    		       		
    		}
    		
    	}
    };
    
    
    /**
     * Clears the flash set by UpdateSlotLights.
     */
    Runnable DrumLightReset = new Runnable()
    {
    	public void run()
    	{
    		ResetDrumButtonLights();
    	}
    };
	
	/**
	 * Whether audio focus is held. CreateSound asks again only while this is false, and the focus
	 * listener clears it on a permanent loss.
	 */
	boolean hasAudioFocus = false;
	
	/**
	 * Plays the selected sound once, from startpos to samplelen, on a static mono 16-bit track at
	 * 22050 Hz. The buffer is two bytes per sample: a pad of 11025 samples from startpos 0 needs
	 * 22050 bytes and lasts half a second. Each call builds a new AudioTrack in that pad's field,
	 * so stopCurrentPadTrack should run first to stop and release the old one.
	 */
	private void playCurrentPadTrack() {
	    try {
	    	// In cut mode every pad shares padtrack, so a new hit replaces the sound still
	    	// playing. Otherwise each pad has a track, shared only with the pad eight places away,
	    	// so different pads can overlap.
	    	if (globalSounds.cutpadswhenhit == true) {
	    		int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	            int buffsize = numsamples * 2;
	            padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    		padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    		padtrack.play();  
	    	} else {
	    		if (globalSounds.selectedSound == globalSounds.sound1) {
	    			int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;
	    	        padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    			padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    			padtrack.play();   	        	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound2) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;
	    	        padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack2.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack2.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound3) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;
	    	        padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack3.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack3.play();           	
	    	    }		    		
	    	    if (globalSounds.selectedSound == globalSounds.sound4) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;
	    	        padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack4.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack4.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound5) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack5.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack5.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound6) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack6.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack6.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound7) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack7.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack7.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound8) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack8.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack8.play();           	
	    	    }
	    	    // From sound 9 on the pads reuse the first eight tracks: sound 9 plays on
	    	    // padtrack, sound 16 on padtrack8.
	    	    if (globalSounds.selectedSound == globalSounds.sound9) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound10) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack2.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack2.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound11) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack3.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack3.play();           	
	    	    }		    		
	    	    if (globalSounds.selectedSound == globalSounds.sound12) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack4.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack4.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound13) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack5.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack5.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound14) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack6.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack6.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound15) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack7.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack7.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound16) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack8.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack8.play();           	
	    	    }
	    	}
	    } catch (Exception e) {
	    	// Any failure, such as an AudioTrack that cannot be built, is reported in a long toast
	    	// and the pad stays silent.
	    	Toast.makeText(this, "Error trying to play sound: " + e.getMessage(),   
                    Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Releases the eight pad tracks without stopping them or checking their state. onDestroy calls
	 * it after StopPlaying has stopped them. A null field was never created; errors are ignored so
	 * teardown goes on.
	 */
	private void releaseAllPadTracks() {
		try {
	        if (padtrack != null) {
	        	padtrack.release();
	        }
	        if (padtrack2 != null) {
	        	padtrack2.release();
	        }
	        if (padtrack3 != null) {
	        	padtrack3.release();        	
	        }
	        if (padtrack4 != null) {
	        	padtrack4.release();  	        	
	        }
	        if (padtrack5 != null) {
	        	padtrack5.release();
	        }
	        if (padtrack6 != null) {
	        	padtrack6.release();        	
	        }
	        if (padtrack7 != null) {
	        	padtrack7.release();	        	
	        }
	        if (padtrack8 != null) {
	        	padtrack8.release();
	        }  
		} catch (Exception e) {
			//nothing on purpose
		}
	}
	
	/**
	 * Stops and releases only the track the selected sound previews on, with the same pad-to-track
	 * mapping as playCurrentPadTrack; in cut mode that is always padtrack. Errors are ignored.
	 */
	private void stopCurrentPadTrack() {
		try {
	    	if (globalSounds.cutpadswhenhit == true) {
			    if (padtrack != null) {
			        // Calling stop() on an uninitialized track throws. A released track no longer reports
			        // this state, so a second stop on the same field is skipped even though the field
			        // stays non-null.
			        if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
			        	padtrack.stop();
			        	padtrack.release();
			        }
			    }
	    	} else {
	    		if (globalSounds.selectedSound == globalSounds.sound1) {
	    	        if (padtrack != null) {
	        	        if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {    
	        	        	padtrack.stop();
	        	        	padtrack.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound2) {
	    	        if (padtrack2 != null) {
	        	        if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {  
	        	        	padtrack2.stop();
	        	        	padtrack2.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound3) {
	    	        if (padtrack3 != null) {
	        	        if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {    
	        	        	padtrack3.stop();
	        	        	padtrack3.release();        	        	
	        	        }
	    	        }		    		
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound4) {
	    	        if (padtrack4 != null) {
	        	        if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {  
	        	        	padtrack4.stop();
	        	        	padtrack4.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound5) {
	    	        if (padtrack5 != null) {
	        	        if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {
	        	        	padtrack5.stop();
	        	        	padtrack5.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound6) {
	    	        if (padtrack6 != null) {
	        	        if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {  
	        	        	padtrack6.stop();
	        	        	padtrack6.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound7) {
	    	        if (padtrack7 != null) {
	        	        if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {    
	        	        	padtrack7.stop();
	        	        	padtrack7.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound8) {
	    	        if (padtrack8 != null) {
	        	        if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {
	        	        	padtrack8.stop();
	        	        	padtrack8.release();
	        	        }
	    	        }	    	    	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound9) {
	    	        if (padtrack != null) {
	        	        if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
	        	        	padtrack.stop();
	        	        	padtrack.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound10) {
	    	        if (padtrack2 != null) {
	        	        if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {  
	        	        	padtrack2.stop();
	        	        	padtrack2.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound11) {
	    	        if (padtrack3 != null) {
	        	        if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {    
	        	        	padtrack3.stop();
	        	        	padtrack3.release();        	        	
	        	        }
	    	        }	    	    	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound12) {
	    	        if (padtrack4 != null) {
	        	        if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {  
	        	        	padtrack4.stop();
	        	        	padtrack4.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound13) {
	    	        if (padtrack5 != null) {
	        	        if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {
	        	        	padtrack5.stop();
	        	        	padtrack5.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound14) {
	    	        if (padtrack6 != null) {
	        	        if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {  
	        	        	padtrack6.stop();
	        	        	padtrack6.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound15) {
	    	        if (padtrack7 != null) {
	        	        if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {    
	        	        	padtrack7.stop();
	        	        	padtrack7.release();        	        	
	        	        }
	    	        }		    		
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound16) {
	    	        if (padtrack8 != null) {
	        	        if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {
	        	        	padtrack8.stop();
	        	        	padtrack8.release();
	        	        }
	    	        }
	    	    }
	    	}
		} catch (Exception e)  {
    		//nothing on purpose
    	}
	}
	
	/**
	 * Stops and releases every pad track that is still initialized. It runs before page flips, the
	 * settings screen and the multitouch screen, and from StopPlaying. One try covers all eight,
	 * so a failure shows a toast and leaves the tracks after it running.
	 */
	private void stopAllPadTracks() {
		try {
	        if (padtrack != null) {
	        	if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
	        		padtrack.stop();
	        		padtrack.release();
	            }
	        }
	        if (padtrack2 != null) {
	        	if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {
	        		padtrack2.stop();
	        		padtrack2.release();
	            }        	
	        }
	        if (padtrack3 != null) {
	        	if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {
	        		padtrack3.stop();        	
	        		padtrack3.release();
	            }
	        }
	        if (padtrack4 != null) {
	        	if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {  	        		
	        		padtrack4.stop();
	        		padtrack4.release();
	            }
	        }
	        if (padtrack5 != null) {
	        	if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {
					padtrack5.stop();
					padtrack5.release();
				}
			}
			if (padtrack6 != null) {
				if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {       		
					padtrack6.stop();
					padtrack6.release();
				}
			}
			if (padtrack7 != null) {
				if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {       		        		
					padtrack7.stop();
					padtrack7.release();
				}
			}
			if (padtrack8 != null) {
				if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {
					padtrack8.stop();
					padtrack8.release();
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "Error trying to stop sound: " + e.getMessage(),   
                    Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Loads the two native libraries, sndfile then oggsave. If either cannot be linked,
	 * UnsatisfiedLinkError leaves oggsaveloaded false, and the menu then has no ringtone export
	 * entries.
	 */
	private void LoadOggLibrary() {
	    try {
	    	System.loadLibrary("sndfile");
	    	System.loadLibrary("oggsave");
	    	oggsaveloaded = true;
	    } catch (UnsatisfiedLinkError e) {
	    	oggsaveloaded = false;
	    }
	}
	
	@Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        try {
	        // On screens whose size class is above large, the configuration reports large while
	        // the menu opens and is restored right after; smaller screens open it directly. Any
	        // failure falls back to a plain open.
	        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	             > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	            int originalScreenLayout = config.screenLayout;
	            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	            super.openOptionsMenu();
	            config.screenLayout = originalScreenLayout;
	        } else {
	            super.openOptionsMenu();
	        }
        } catch (Exception e) {
        	 super.openOptionsMenu();
        }
    }
    
	
	@Override
	public void onCreate(Bundle icicle) {
	    	super.onCreate(icicle);
	    	
	    	// Window features must be requested before setContentView; the progress feature
	    	// requested further down follows the same rule.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);

	    	// Lock object shared with LoadDrumkit and the built-in kit branch of onActivityResult.
	    	// new String makes it a distinct object, not the shared literal.
	    	globalSounds.lockstring=new String("lock");
	    			    	
	    	// Scale factor from dp to pixels, used below to size the mixer knobs and fader
	    	// highlights.
	    	globalSounds.DPIVAL=getResources().getDisplayMetrics().density;
	    
	    	DisplayMetrics display = new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(display);
	    	 
	    	globalSounds.screenwidth = display.widthPixels;
	    	globalSounds.screenheight= display.heightPixels;
	    	
	    	globalSounds.vocalsfilename="tempvocals.wav";
	    	
	    	// Default MIDI note numbers 0 to 15, one per pad in order; LoadOptions replaces them
	    	// from options.dat.
	    	globalSounds.midinumbers=new byte[16];
	    	byte mytempmidi=0;
	    	for (int i=0; i < 16; i++) {
	    		globalSounds.midinumbers[i]=mytempmidi;
	    		
	    		mytempmidi=(byte) (mytempmidi+1);
	    	}
	    	
	    	//Load the ogg library stuff
	    	LoadOggLibrary();
	    	
	    	// Storage checks run before anything touches the card. Each failing state shows its
	    	// reason and finishes the activity.
	    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_NOFS)) {
	    		
	    		Toast.makeText(this, "Sorry, your SDCARD is not formatted properly! Please format it!", Toast.LENGTH_LONG).show();
	    		finish();
	    		return;	
	    	}
	    	else if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
	    		Toast.makeText(this, "Your SDCARD appears to be in use already, please stop sharing it with a PC or other", Toast.LENGTH_LONG).show();
	    	
	    		finish();
	    		return;			    	
	    	}
	    	else if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTABLE)) {
	    		Toast.makeText(this, "Your SDCARD is disconnected and cannot re-connect. Try rebooting your device.", Toast.LENGTH_LONG).show();
	    		finish();
	    		return;			    	
	    	}
	    	else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
	    			&& !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
	    		Toast.makeText(this, "Sorry, but you need an sdcard installed to use Electrum!", Toast.LENGTH_LONG).show();
	    		finish();
	    		return;
	    	}

            // Read-only media passes the test above and is refused here, since projects and
            // options are written to the card.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                    Toast.makeText(this, "Sorry, your SDCARD not writeable for some reason, it's read only!", Toast.LENGTH_LONG).show();
            
                    finish();		    	
                    return;		    	
            }

	    	// The default root is the primary external storage; a path saved under externalsdpath
	    	// replaces it.
	    	File sdcard = Environment.getExternalStorageDirectory();

	    	globalSounds.externalstorage=sdcard.getPath();
	    	globalSounds.hasvocals=false;
                        	
        	//load previous external drive path, instead of taking default
    		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            String exts = settings.getString("externalsdpath", sdcard.getPath());
            String backgroundfolder = settings.getString("background", "default");
            
            globalSounds.externalstorage=exts;

	    	// Sample and export folders are built from the root actually in use, so they follow a
	    	// changed root.
	    	globalSounds.subfolder=globalSounds.externalstorage+"/electrum/samples";
	    	globalSounds.exportsubfolder=globalSounds.externalstorage+"/electrum/exported";
	    	
	    	// A fresh, empty sequence for this run; loading the temp project fills it later.
	    	globalSounds.songsequence=new ArrayList<>();
	    
	    	// Requested here, before setContentView, so the export code can show the window
	    	// progress indicator.
	    	requestWindowFeature(Window.FEATURE_PROGRESS);
	    	globalSounds.IsPlaying=false;
	    	
            //set this so that the proper view is taken
	       	setContentView(R.layout.main); 
	        
	    	// The screen stays on while this activity is visible.
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    		    	
	    	// Background name saved in lower case from the Set Custom Background menu, or default
	    	// when never set.
	    	custombackground.SetCustomBackground(this, backgroundfolder);
            
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Only extra-large screens are set to follow the sensor here.
            if ((getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK) ==
                            Configuration.SCREENLAYOUT_SIZE_XLARGE)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            
	    	// Created on the main thread, so runnables that the render threads post to it run on
	    	// the main thread.
	    	patternHandler=new Handler();
	    		    	
	    	// All sixteen sounds are recreated on every onCreate, so objects left in globalSounds
	    	// by an earlier instance are replaced.
	    	globalSounds.sound1=new soundObj();
	    	globalSounds.sound2= new soundObj();

	    	globalSounds.sound3= new soundObj();

	    	globalSounds.sound4=new soundObj();

	    	globalSounds.sound5=new soundObj();

	    	globalSounds.sound6 = new soundObj();

	    	globalSounds.sound7= new soundObj();

	    	globalSounds.sound8= new soundObj();

	    	globalSounds.sound9= new soundObj();

	    	globalSounds.sound10= new soundObj();
	    	
	    	globalSounds.sound11= new soundObj();

	    	globalSounds.sound12 = new soundObj();

	    	globalSounds.sound13= new soundObj();

	    	globalSounds.sound14= new soundObj();

	    	globalSounds.sound15= new soundObj();

	    	globalSounds.sound16= new soundObj();
	    	
	    	globalSounds.vocals=new vocaltrack();
	       
	    	// Array view of the same sixteen objects, index i for sound i+1, so code using
	    	// sounds[i] and code naming soundN reach the same object.
	    	globalSounds.sounds =new soundObj[16];
	    	
	    	globalSounds.sounds[0] = globalSounds.sound1;

	    	globalSounds.sounds[1] = globalSounds.sound2;

	    	globalSounds.sounds[2] = globalSounds.sound3;

	    	globalSounds.sounds[3] = globalSounds.sound4;

	    	globalSounds.sounds[4] = globalSounds.sound5;

	    	globalSounds.sounds[5] = globalSounds.sound6;

	    	globalSounds.sounds[6] = globalSounds.sound7;

	    	globalSounds.sounds[7] = globalSounds.sound8;

	    	globalSounds.sounds[8] = globalSounds.sound9;

	    	globalSounds.sounds[9] = globalSounds.sound10;

	    	globalSounds.sounds[10] = globalSounds.sound11;

	    	globalSounds.sounds[11] = globalSounds.sound12;

	    	globalSounds.sounds[12] = globalSounds.sound13;

	    	globalSounds.sounds[13] = globalSounds.sound14;

	    	globalSounds.sounds[14] = globalSounds.sound15;

	    	globalSounds.sounds[15] = globalSounds.sound16;
	    	
	    	// Each pad starts in its own mute group, its index; LoadDrumKit sets the same through
	    	// SetMuteGroup.
	    	for (int i=0; i < 16; i++) {
	    		globalSounds.sounds[i].mutegroup=i;

	    	}
	    	
	    	globalSounds.IsOwnActivity=false;
	    	
	    	// One clipboard object per sound for Copy Pattern and Paste Pattern.
	    	pastesound1 = new soundObj();
	    	pastesound2 = new soundObj();

	    	pastesound3 = new soundObj();

	    	pastesound4 = new soundObj();

	    	pastesound5 = new soundObj();

	    	pastesound6 = new soundObj();

	    	pastesound7 = new soundObj();

	    	pastesound8 = new soundObj();

	    	pastesound9 = new soundObj();

	    	pastesound10 = new soundObj();

	    	pastesound11 = new soundObj();

	    	pastesound12 = new soundObj();

	    	pastesound13 = new soundObj();

	    	pastesound14 = new soundObj();

	    	pastesound15 = new soundObj();

	    	pastesound16 = new soundObj();

	    	patternNeeded=new int[soundObj.NUM_PATTERNS];

	    	
	    	// Master volume starts at full; loading the temp project may replace it.
	    	globalSounds.globalVolume=1.0;
	    	volknob=(ImageView) findViewById(R.id.mastervolumeknob);
	    
	    	volknob.setOnTouchListener(vollistener);
	    	
	    	
	    	OldPosition=1;
	    	// Knob angle for volume 1.0 is 1.0 * 180 - 90 = 90 degrees.
	    	Position = (int) ((globalSounds.globalVolume * 180) - 90); 
	    
	    	//setup each sound slot
	    	drumname1=(TextView) findViewById(R.id.soundslot1name);
	    
	    	drumname2=(TextView) findViewById(R.id.soundslot2name);
	    
	    	drumname3=(TextView) findViewById(R.id.soundslot3name);
	    
	    	drumname4=(TextView) findViewById(R.id.soundslot4name);
	    
	    	drumname5=(TextView) findViewById(R.id.soundslot5name);
	    	
	    	drumname6=(TextView) findViewById(R.id.soundslot6name);
	    
	    	drumname7=(TextView) findViewById(R.id.soundslot7name);
	    
	    	drumname8=(TextView) findViewById(R.id.soundslot8name);
	    
	    	drumname9=(TextView) findViewById(R.id.soundslot9name);
	    	
	    	drumname10=(TextView) findViewById(R.id.soundslot10name);
	    
	    	drumname11=(TextView) findViewById(R.id.soundslot11name);
	    
	    	drumname12=(TextView) findViewById(R.id.soundslot12name);
	    
	    	drumname13=(TextView) findViewById(R.id.soundslot13name);
	    	
	    	drumname14=(TextView) findViewById(R.id.soundslot14name);
	    
	    	drumname15=(TextView) findViewById(R.id.soundslot15name);
	    
	    	drumname16=(TextView) findViewById(R.id.soundslot16name);
	    	
			// Both flip buttons share one listener, so either moves to the next page.
			flipbutton=(Button) findViewById(R.id.flipbutton);
	    	flipbutton.setOnClickListener(flipbuttonclick);
	    	
	        flipbutton2=(Button) findViewById(R.id.flipbutton2);
	        flipbutton2.setOnClickListener(flipbuttonclick);
	    	
	    	vocalsbutton =(ImageButton) findViewById(R.id.vocalsbutton);    	
	    	vocalsbutton.setOnClickListener(vocalclick);
	    	

	    	// Both vocal buttons start unhighlighted; LoadPatterns later sets them from the
	    	// project.
	    	this.UnHighlightVocalButton();
	    	
	    	vocalsmutebutton =(Button) findViewById(R.id.vocalmutebutton);    	
	    	vocalsmutebutton.setOnClickListener(vocalsmuteclick);
	    	this.UnHighlightVocalsMuteButton();
	    	
	    	
	    	projecttitle=(TextView) findViewById(R.id.projecttext);
	    	
	    	padflip=(ViewFlipper) findViewById(R.id.padflip);
	    
	    	bpmlayout=(LinearLayout) findViewById(R.id.bpmlayout);
	    	bpmlayout.setOnClickListener(bpmlayoutclick);
	    	
	    	//default KIT!
	    	LoadDrumKit();
	    	
	    	// Points every sound at pattern 0 and posts the label update. The post runs after
	    	// onCreate returns, by which time patternText and the step buttons below have been
	    	// found.
	    	SetDrumsCurrentPattern();
	    	
	    	exportprogress=(ProgressBar) findViewById(R.id.exportprogress);
	    	exportprogress.setVisibility(ProgressBar.INVISIBLE);
	    	
	    	playbutton=(ImageView) findViewById(R.id.playbutton);
	    	stopbutton=(ImageView) findViewById(R.id.stopbutton);
	    	
	    	playbutton.setOnTouchListener(playTouch);
	    	stopbutton.setOnTouchListener(stopTouch);
	    	
			// Play and stop get the same listeners a second time; setting a listener again
			// replaces the first.
			playallbutton=(ImageView) findViewById(R.id.playallbutton);
			playallbutton.setOnTouchListener(playAllTouch);
			playbutton.setOnTouchListener(playTouch);
			stopbutton.setOnTouchListener(stopTouch);
			

			playlivebutton=(ImageView) findViewById(R.id.playlivebutton);
			playlivebutton.setOnTouchListener(playLiveTouch);
			
			menubutton=(ImageView) findViewById(R.id.menubutton);
			menubutton.setOnTouchListener(menubuttontouch);
			
			patternupbutton=(ImageView) findViewById(R.id.patternupbutton);
			patterndownbutton=(ImageView) findViewById(R.id.patterndownbutton);
			
			patternupbutton.setOnTouchListener(patternupbuttonTouch);
	    	patterndownbutton.setOnTouchListener(patterndownbuttonTouch);

	    	drumbutton1=(ImageView) findViewById(R.id.drumbutton1);
	    	drumbutton2=(ImageView) findViewById(R.id.drumbutton2);
	    	drumbutton3=(ImageView) findViewById(R.id.drumbutton3);
	    	drumbutton4=(ImageView) findViewById(R.id.drumbutton4);
	    	drumbutton5=(ImageView) findViewById(R.id.drumbutton5);
	    	drumbutton6=(ImageView) findViewById(R.id.drumbutton6);
	    	drumbutton7=(ImageView) findViewById(R.id.drumbutton7);
	    	drumbutton8=(ImageView) findViewById(R.id.drumbutton8);
	    	drumbutton9=(ImageView) findViewById(R.id.drumbutton9);
	    	drumbutton10=(ImageView) findViewById(R.id.drumbutton10);
	    	
	    	
	    	drumbutton11=(ImageView) findViewById(R.id.drumbutton11);
	    	drumbutton12=(ImageView) findViewById(R.id.drumbutton12);
	    	drumbutton13=(ImageView) findViewById(R.id.drumbutton13);
	    	drumbutton14=(ImageView) findViewById(R.id.drumbutton14);
	    	drumbutton15=(ImageView) findViewById(R.id.drumbutton15);
	    	drumbutton16=(ImageView) findViewById(R.id.drumbutton16);
	    	
	    	drumbutton1.setOnTouchListener(drumbuttonTouch);
	    	drumbutton2.setOnTouchListener(drumbuttonTouch);
	    	drumbutton3.setOnTouchListener(drumbuttonTouch);
	    	drumbutton4.setOnTouchListener(drumbuttonTouch);
	    	drumbutton5.setOnTouchListener(drumbuttonTouch);
	    	drumbutton6.setOnTouchListener(drumbuttonTouch);
	    	drumbutton7.setOnTouchListener(drumbuttonTouch);
	    	drumbutton8.setOnTouchListener(drumbuttonTouch);
	    	drumbutton9.setOnTouchListener(drumbuttonTouch);
	    	drumbutton10.setOnTouchListener(drumbuttonTouch);
	    	
	    	drumbutton11.setOnTouchListener(drumbuttonTouch);
	    	drumbutton12.setOnTouchListener(drumbuttonTouch);
	    	drumbutton13.setOnTouchListener(drumbuttonTouch);
	    	drumbutton14.setOnTouchListener(drumbuttonTouch);
	    	drumbutton15.setOnTouchListener(drumbuttonTouch);
	    	drumbutton16.setOnTouchListener(drumbuttonTouch);
	    	
	    	soundslot1=(ImageView) findViewById(R.id.soundslot1);
	    
	    	soundslot2=(ImageView) findViewById(R.id.soundslot2);
	    
	    	soundslot3=(ImageView) findViewById(R.id.soundslot3);
	    
	    	soundslot4=(ImageView) findViewById(R.id.soundslot4);
	    
	    	soundslot5=(ImageView) findViewById(R.id.soundslot5);
	    	
	    	soundslot6=(ImageView) findViewById(R.id.soundslot6);
	    
	    	soundslot7=(ImageView) findViewById(R.id.soundslot7);
	    
	    	soundslot8=(ImageView) findViewById(R.id.soundslot8);
	    
	    	soundslot9=(ImageView) findViewById(R.id.soundslot9);
	    	
	    	soundslot10=(ImageView) findViewById(R.id.soundslot10);
	    	
	    	soundslot11=(ImageView) findViewById(R.id.soundslot11);
	    
	    	soundslot12=(ImageView) findViewById(R.id.soundslot12);
	    
	    	soundslot13=(ImageView) findViewById(R.id.soundslot13);
	    	
	    	soundslot14=(ImageView) findViewById(R.id.soundslot14);
	    
	    	soundslot15=(ImageView) findViewById(R.id.soundslot15);
	    
	    	soundslot16=(ImageView) findViewById(R.id.soundslot16);
	    	
	    	
	    	soundslot1.setOnTouchListener(soundslotTouch);
	    	soundslot2.setOnTouchListener(soundslotTouch);
	    	soundslot3.setOnTouchListener(soundslotTouch);
	    	soundslot4.setOnTouchListener(soundslotTouch);
	    	soundslot5.setOnTouchListener(soundslotTouch);
	    	soundslot6.setOnTouchListener(soundslotTouch);
	    	soundslot7.setOnTouchListener(soundslotTouch);
	    	soundslot8.setOnTouchListener(soundslotTouch);
	    	soundslot9.setOnTouchListener(soundslotTouch);
	    	soundslot10.setOnTouchListener(soundslotTouch);
	    	
	    	soundslot11.setOnTouchListener(soundslotTouch);
	    	soundslot12.setOnTouchListener(soundslotTouch);
	    	soundslot13.setOnTouchListener(soundslotTouch);
	    	soundslot14.setOnTouchListener(soundslotTouch);
	    	soundslot15.setOnTouchListener(soundslotTouch);
	    	soundslot16.setOnTouchListener(soundslotTouch);
	    	
	    	bpmText=(TextView) findViewById(R.id.bpmtext);
	    	
	    	patternText=(TextView) findViewById(R.id.patterntext);
	    	
	    	// bpm is static, so this label may show a tempo left by an earlier instance until the
	    	// temp project loads.
	    	bpmText.setText( onePlace.format(bpm) +" bpm");
	    	resolutionText=(TextView) findViewById(R.id.resolutiontext);
	    
	    	// Sound 1 starts selected, matching the highlight drawn next.
	    	globalSounds.selectedSound=globalSounds.sound1;
	    	
	    	DisplaySelectedSound(1);
	    	DisplaySoundSlots();
	    	
	    	testMedia=new MediaPlayer();
	    	
	    	// Both detectors are fields built when the instance is created; these assignments make
	    	// the touch listeners use them.
	    	gestureScanner=this.soundSlotGestureDetector;	
	    	gestureScannerDrumSlot=this.drumSlotGestureDetector;
	    	
	    	// Registers this instance in globalSounds; a later instance overwrites it.
	    	globalSounds.MainScreen=this;
	    	
	    	// Option defaults; LoadOptions replaces them from options.dat once storage is ready.
	    	globalSounds.livemode=false;
	    	globalSounds.showslotlights=false;
	    	globalSounds.playpadwhenhit=true;
	    	globalSounds.cutpadswhenhit=false;
	    	
	    	// Sizes are scaled from dp to pixels and truncated: a base of 40 at density 1.5
	    	// becomes 60.
	    	globalSounds.mixerknobsizex=(int) (globalSounds.mixerknobsizexorg*getResources().getDisplayMetrics().density);
	    	globalSounds.mixerknobsizey=(int) ( (globalSounds.mixerknobsizeyorg*getResources().getDisplayMetrics().density));
	    	
	    	globalSounds.
	    	faderhighlightwidth=(int) (globalSounds.faderhighlightwidthorg*getResources().getDisplayMetrics().density);
	    	
	    	globalSounds.
	    	faderhighlightheight=(int) (globalSounds.faderhighlightheightorg*getResources().getDisplayMetrics().density);

	    	globalSounds.faderhighlightright=(int) (globalSounds.faderhighlightrightorg*getResources().getDisplayMetrics().density);
		
	    	//stop playback when the phone rings
	    	TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    	// Registers telephonestate so that an incoming ring stops playback.
	    	telephony.listen(telephonestate, PhoneStateListener.LISTEN_CALL_STATE);
	    	
	    	// Storage work waits for the permission, so options and the temp project load only
	    	// after it is granted.
	    	AskPermissionAndStartupSdcard() ;
	 }
	    
		private void AskPermissionAndStartupSdcard() {
			
			// Below API 23 the permission is granted at install, so the card is prepared at once.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				PrepareAndLoadStartupFromSdCard();
				return;
			}
    		else if (getApplicationContext().checkCallingOrSelfPermission(
    	            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    	            != PackageManager.PERMISSION_GRANTED) {
    	    	int REQUEST_CODE = MY_SDCARD_REQUEST_PERMISSIONS;
    	    	String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE };
    	    	
    	    	// Marks the permission dialog as this class's own, so the onPause it causes does
    	    	// not write the default project over tempfile.pat before that file has been
    	    	// loaded.
    	    	globalSounds.IsOwnActivity=true;
    	    	//we need to ask the user
    	    	requestPermissions(PERMISSIONS, REQUEST_CODE);
    	    } 
			else {
    			PrepareAndLoadStartupFromSdCard();
    		}
			
		}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Cleared first, as onActivityResult does, since the dialog has closed.
    	globalSounds.IsOwnActivity=false;
    	
    	switch (requestCode) {
	        // An empty result means the request was cancelled. Denial and cancellation both return
	        // without loading, leaving the default kit and settings.
	        case MY_SDCARD_REQUEST_PERMISSIONS: {
		            // If request is cancelled, the result arrays are empty.
		            if (grantResults.length > 0
		                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		            	
		            	//permission was granted
		            	PrepareAndLoadStartupFromSdCard();
		            }
		            
		            return;
		        }

	    default: 
	    			return;
    	}
    	
    }

    private void PrepareAndLoadStartupFromSdCard()
    {
        try
        {


             // Records that the root electrum folder was missing, taken as a first start that
             // shows help.
             boolean newfolder=false;


            // Builds the folder tree under the root one level at a time. mkdir fails when a parent
            // is missing, so parents are created before their children.
            if (new File(globalSounds.externalstorage+"/electrum").exists()==false)
            {
                new File(globalSounds.externalstorage+"/electrum").mkdir();
                newfolder=true;
            }


            if (!new File(globalSounds.externalstorage+"/electrum/patterns").exists())
            {
               new File(globalSounds.externalstorage+"/electrum/patterns").mkdir();

            }
            if (!new File(globalSounds.externalstorage+"/electrum/vocals").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/vocals").mkdirs();


            }
            if (!new File(globalSounds.externalstorage+"/electrum/drumkits").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/drumkits").mkdir();

            }

            if (!new File(globalSounds.externalstorage+"/electrum/exported").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/exported").mkdir();

            }

            if (!new File(globalSounds.externalstorage+"/electrum/exported/bouncedpads").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/exported/bouncedpads").mkdir();


                // A .nomedia file goes into folders holding samples, recordings, bounced pads and
                // MIDI files, so media scanners skip them.
                File nomedia=new File(globalSounds.externalstorage+"/electrum/exported/bouncedpads",".nomedia");

                if (!nomedia.exists())
                {
                  nomedia.createNewFile();
                }
            }


            if (!new File(globalSounds.externalstorage+"/electrum/exported/midi").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/exported/midi").mkdir();

            }


            // samples gets its .nomedia whether or not the folder is new; the other folders get
            // one only when created here.
            if (!new File(globalSounds.externalstorage+"/electrum/samples").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/samples").mkdir();
                File nomedia=new File(globalSounds.externalstorage+"/electrum/samples",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }

            }
            else
            {
                File nomedia=new File(globalSounds.externalstorage+"/electrum/samples",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }

            }

            if (!new File(globalSounds.externalstorage+"/electrum/media").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/media").mkdir();

            }

            if (!new File(globalSounds.externalstorage+"/electrum/media/audio").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/media/audio").mkdir();

            }

            if (!new File(globalSounds.externalstorage+"/electrum/temprecord").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/temprecord").mkdir();

                File nomedia=new File(globalSounds.externalstorage+"/electrum/temprecord",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }


            }

            if (!new File(globalSounds.externalstorage+"/electrum/midifiles").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/midifiles").mkdir();

                File nomedia=new File(globalSounds.externalstorage+"/electrum/midifiles",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }

                // Bundled MIDI files are copied only when the midifiles folder is first created,
                // so files the user deletes later are not restored.
                CopyMIDIFiles();

            }


            if(!new File(globalSounds.externalstorage+"/electrum/samples/recordings").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/samples/recordings").mkdir();


                File nomedia=new File(globalSounds.externalstorage+"/electrum/samples/recordings",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }


            }


            if(!new File(globalSounds.externalstorage+"/electrum/media/audio/ringtones").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/media/audio/ringtones").mkdir();

            }

            // The top-level ringtones folder is made only when the ogg writer loaded.
            if (oggsaveloaded)
            {


                if (new File(globalSounds.externalstorage+"/ringtones").exists()==false)
                {
                    new File(globalSounds.externalstorage+"/ringtones").mkdir();


                }

            }

            if(!new File(globalSounds.externalstorage+"/electrum/Electrum Backgrounds").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/Electrum Backgrounds").mkdir();
            }


            // first start: the electrum folder was just created
            if (newfolder)
            {

                // Help opens two seconds after a first start.
                patternHandler.postDelayed(ShowHelpFirstTime, 2000);
            }

        }catch(Exception e)
        {

            // finish only schedules the close; execution continues to the loads below.
            Toast.makeText(this, "Sorry, I have encountered an error on startup: " + e.getMessage(), Toast.LENGTH_LONG).show();

            finish();


        }


        // Options first, then the temp project. LoadPatterns with true ignores the path argument
        // and reads tempfile.pat, returning quietly if it is missing or empty.
        LoadOptions(globalSounds.externalstorage+"/electrum/options.dat");
        LoadPatterns(globalSounds.externalstorage+"/electrum",true);

        OldPosition=1;
        // Recomputed because the temp project may have changed the master volume.
        Position= (int) (-90.0+(globalSounds.globalVolume*180.0));
        SetProjectText();


    }


    public void SetProjectText()
    {
        projecttitle.setText(globalSounds.projectname);

    }

    /**
     * Switches all sixteen sounds to currentpattern and posts UpdatePattern so the label and grid
     * follow. The render threads call it too, which works because the view work is posted to the
     * main thread.
     */
    private void SetDrumsCurrentPattern()
    {
        globalSounds.sound1.setCurrentPattern(currentpattern);
        globalSounds.sound2.setCurrentPattern(currentpattern);
        globalSounds.sound3.setCurrentPattern(currentpattern);
        globalSounds.sound4.setCurrentPattern(currentpattern);
        globalSounds.sound5.setCurrentPattern(currentpattern);
        globalSounds.sound6.setCurrentPattern(currentpattern);
        globalSounds.sound7.setCurrentPattern(currentpattern);
        globalSounds.sound8.setCurrentPattern(currentpattern);
        globalSounds.sound9.setCurrentPattern(currentpattern);
        globalSounds.sound10.setCurrentPattern(currentpattern);
        globalSounds.sound11.setCurrentPattern(currentpattern);
        globalSounds.sound12.setCurrentPattern(currentpattern);
        globalSounds.sound13.setCurrentPattern(currentpattern);
        globalSounds.sound14.setCurrentPattern(currentpattern);
        globalSounds.sound15.setCurrentPattern(currentpattern);
        globalSounds.sound16.setCurrentPattern(currentpattern);


        patternHandler.post(UpdatePattern);

    }


    /**
     * Only hands the change to the framework; nothing is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

   private void UpdateDrumNames()
   {
       drumname1.setText(globalSounds.sound1.drumname);
       drumname2.setText(globalSounds.sound2.drumname);
       drumname3.setText(globalSounds.sound3.drumname);
       drumname4.setText(globalSounds.sound4.drumname);
       drumname5.setText(globalSounds.sound5.drumname);
       drumname6.setText(globalSounds.sound6.drumname);
       drumname7.setText(globalSounds.sound7.drumname);
       drumname8.setText(globalSounds.sound8.drumname);
       drumname9.setText(globalSounds.sound9.drumname);
       drumname10.setText(globalSounds.sound10.drumname);
       drumname11.setText(globalSounds.sound11.drumname);
       drumname12.setText(globalSounds.sound12.drumname);
       drumname13.setText(globalSounds.sound13.drumname);
       drumname14.setText(globalSounds.sound14.drumname);
       drumname15.setText(globalSounds.sound15.drumname);
       drumname16.setText(globalSounds.sound16.drumname);


   }

   /**
    * Loads a raw resource into drum through soundObj.Load, with the stream's available() count as
    * the length, then names it and marks its sample as Default. The loaders read Default as keep
    * the built-in sample. Returns Load's result, or false if opening the resource throws.
    */
   private boolean LoadDrum(soundObj drum,int resourceID,String name)
   {
       boolean loaded=false;
       try
           {
               InputStream r = getResources()
                       .openRawResource(resourceID);


               // The name and Default marker are set even when Load returns false.
               loaded=drum.Load(r,r.available(),false);

               drum.drumname=name;
               drum.samplefilename="Default";

              UpdateDrumNames();


           }catch(Exception e)
           {

           }

       return loaded;


   }

    /**
     * Loads the built-in kit numbered by currentdrumkit, 1 to 6, into all sixteen sounds; pads 9
     * to 16 repeat pads 1 to 8 under other names. Any other number leaves the samples as they were
     * but still resets the pitch flags and mute groups.
     */
    private void LoadDrumKit()
        {
            // Pitch is not reread for built-in samples; the file loaders set these flags again
            // before loading a wave with a changed pitch.
            globalSounds.sound1.readnewpitch=false;
            globalSounds.sound2.readnewpitch=false;
            globalSounds.sound3.readnewpitch=false;
            globalSounds.sound4.readnewpitch=false;
            globalSounds.sound5.readnewpitch=false;
            globalSounds.sound6.readnewpitch=false;
            globalSounds.sound7.readnewpitch=false;
            globalSounds.sound8.readnewpitch=false;

            globalSounds.sound1.pitchfirsttime=false;
            globalSounds.sound2.pitchfirsttime=false;
            globalSounds.sound3.pitchfirsttime=false;
            globalSounds.sound4.pitchfirsttime=false;
            globalSounds.sound5.pitchfirsttime=false;
            globalSounds.sound6.pitchfirsttime=false;
            globalSounds.sound7.pitchfirsttime=false;
            globalSounds.sound8.pitchfirsttime=false;


            globalSounds.sound9.readnewpitch=false;
            globalSounds.sound10.readnewpitch=false;
            globalSounds.sound11.readnewpitch=false;
            globalSounds.sound12.readnewpitch=false;
            globalSounds.sound13.readnewpitch=false;
            globalSounds.sound14.readnewpitch=false;
            globalSounds.sound15.readnewpitch=false;
            globalSounds.sound16.readnewpitch=false;

            globalSounds.sound9.pitchfirsttime=false;
            globalSounds.sound10.pitchfirsttime=false;
            globalSounds.sound11.pitchfirsttime=false;
            globalSounds.sound12.pitchfirsttime=false;
            globalSounds.sound13.pitchfirsttime=false;
            globalSounds.sound14.pitchfirsttime=false;
            globalSounds.sound15.pitchfirsttime=false;
            globalSounds.sound16.pitchfirsttime=false;

            // Mute groups go back to one per pad.
            for(int i=0; i<16; i++)
            {
                globalSounds.sounds[i].SetMuteGroup(i);
            }


            if (currentdrumkit==1)
                {

                    LoadDrum(globalSounds.sound1,R.raw.kick808,new String("808 Kick"));
                    LoadDrum(globalSounds.sound2,R.raw.rimshot808,new String("808 Rim"));
                    LoadDrum(globalSounds.sound3,R.raw.ch808,new String("808 CH"));
                    LoadDrum(globalSounds.sound4,R.raw.oh808,new String("808 OH"));
                    LoadDrum(globalSounds.sound5,R.raw.snare808,new String("808 Snr"));
                    LoadDrum(globalSounds.sound6,R.raw.clap808,new String("808 Clap"));
                    LoadDrum(globalSounds.sound7,R.raw.hightom808,new String("808 Tom"));
                    LoadDrum(globalSounds.sound8,R.raw.cowbell808,new String("808 Cow"));
                    LoadDrum(globalSounds.sound9,R.raw.kick808,new String("808Kick2"));
                    LoadDrum(globalSounds.sound10,R.raw.rimshot808,new String("808Rim2"));
                    LoadDrum(globalSounds.sound11,R.raw.ch808,new String("808CH2"));
                    LoadDrum(globalSounds.sound12,R.raw.oh808,new String("808OH2"));
                    LoadDrum(globalSounds.sound13,R.raw.snare808,new String("808Snr2"));
                    LoadDrum(globalSounds.sound14,R.raw.clap808,new String("808Clap2"));
                    LoadDrum(globalSounds.sound15,R.raw.hightom808,new String("808Tom2"));
                    LoadDrum(globalSounds.sound16,R.raw.cowbell808,new String("808Cow2"));


                }

            if (currentdrumkit==2)
                {

                    LoadDrum(globalSounds.sound1,R.raw.rkbass, new String("Rk Kick"));
                    LoadDrum(globalSounds.sound2,R.raw.rkride, new String("Rk Ride"));
                    LoadDrum(globalSounds.sound3,R.raw.rkhat,new String( "Rk Hat"));
                    LoadDrum(globalSounds.sound4,R.raw.rksnare1, new String("Rk Snare"));
                    LoadDrum(globalSounds.sound5,R.raw.rksnare2, new String("Snare 2"));
                    LoadDrum(globalSounds.sound6,R.raw.rkdrumstick,new String("Drumstick"));
                    LoadDrum(globalSounds.sound7,R.raw.rkcow,new String("Cowbell"));
                    LoadDrum(globalSounds.sound8,R.raw.rkcymbal,new String("Cymbal"));
                    LoadDrum(globalSounds.sound9,R.raw.rkbass, new String("RkKick2"));
                    LoadDrum(globalSounds.sound10,R.raw.rkride, new String("RkRide2"));
                    LoadDrum(globalSounds.sound11,R.raw.rkhat,new String( "RkHat2"));
                    LoadDrum(globalSounds.sound12,R.raw.rksnare1, new String("RkSnare2"));
                    LoadDrum(globalSounds.sound13,R.raw.rksnare2, new String("Snare2"));
                    LoadDrum(globalSounds.sound14,R.raw.rkdrumstick,new String("Drumstk2"));
                    LoadDrum(globalSounds.sound15,R.raw.rkcow,new String("Cowb2"));
                    LoadDrum(globalSounds.sound16,R.raw.rkcymbal,new String("Cymb2"));


                }

            if (currentdrumkit==3)
                {


                    LoadDrum(globalSounds.sound1,R.raw.kick909,new String("909 Kick"));
                    LoadDrum(globalSounds.sound2,R.raw.ride909, new String("909 Ride"));
                    LoadDrum(globalSounds.sound3,R.raw.ch909,new String("909 CH"));
                    LoadDrum(globalSounds.sound4,R.raw.oh909, new String("909 OH"));
                    LoadDrum(globalSounds.sound5,R.raw.snare909, new String("Snare"));
                    LoadDrum(globalSounds.sound6,R.raw.clap909, new String("Clap"));
                    LoadDrum(globalSounds.sound7,R.raw.tom909, new String("909 Tom"));
                    LoadDrum(globalSounds.sound8,R.raw.rim909, new String("909 Rim"));
                    LoadDrum(globalSounds.sound9,R.raw.kick909,new String("909Kik2"));
                    LoadDrum(globalSounds.sound10,R.raw.ride909, new String("909Ride2"));
                    LoadDrum(globalSounds.sound11,R.raw.ch909,new String("909CH2"));
                    LoadDrum(globalSounds.sound12,R.raw.oh909, new String("909OH2"));
                    LoadDrum(globalSounds.sound13,R.raw.snare909, new String("Snare2"));
                    LoadDrum(globalSounds.sound14,R.raw.clap909, new String("Clap2"));
                    LoadDrum(globalSounds.sound15,R.raw.tom909, new String("909Tom2"));
                    LoadDrum(globalSounds.sound16,R.raw.rim909, new String("909Rim2"));


                }


            if (currentdrumkit==4)
                    {


                        LoadDrum(globalSounds.sound1,R.raw.obass, new String("Bass"));
                        LoadDrum(globalSounds.sound2,R.raw.ocymbals,new String( "Cymbal"));
                        LoadDrum(globalSounds.sound3,R.raw.ospring,new String ("Spring"));
                        LoadDrum(globalSounds.sound4,R.raw.owoodblock, new String("Block"));
                        LoadDrum(globalSounds.sound5,R.raw.osnare,new String ("Snare"));
                        LoadDrum(globalSounds.sound6,R.raw.otom, new String("Tom"));
                        LoadDrum(globalSounds.sound7,R.raw.ohat,new String ("Hat"));
                        LoadDrum(globalSounds.sound8,R.raw.oclave,new String ("Clave"));
                        LoadDrum(globalSounds.sound9,R.raw.obass,new String ("Bass2"));
                        LoadDrum(globalSounds.sound10,R.raw.ocymbals,new String ("Cymbal2"));
                        LoadDrum(globalSounds.sound11,R.raw.ospring,new String ("Spring2"));
                        LoadDrum(globalSounds.sound12,R.raw.owoodblock, new String("Block2"));
                        LoadDrum(globalSounds.sound13,R.raw.osnare,new String ("Snare2"));
                        LoadDrum(globalSounds.sound14,R.raw.otom, new String("Tom2"));
                        LoadDrum(globalSounds.sound15,R.raw.ohat,new String ("Hat2"));
                        LoadDrum(globalSounds.sound16,R.raw.oclave,new String ("Clave2"));

                    }

            if (currentdrumkit==5)
                        {


                            LoadDrum(globalSounds.sound1,R.raw.hiphopkick, new String("Kick"));
                            LoadDrum(globalSounds.sound2,R.raw.hiphopch, new String("Shaker"));
                            LoadDrum(globalSounds.sound3,R.raw.hiphophat, new String("HiHat"));
                            LoadDrum(globalSounds.sound4,R.raw.hiphopsnare1, new String("Snare1"));
                            LoadDrum(globalSounds.sound5,R.raw.hiphopsnare2, new String("Snare2"));
                            LoadDrum(globalSounds.sound6,R.raw.hiphopclap2, new String("Clap"));
                            LoadDrum(globalSounds.sound7,R.raw.hiphopreversekick, new String("R Kick"));
                            LoadDrum(globalSounds.sound8,R.raw.hiphophorn, new String("Horn"));
                            LoadDrum(globalSounds.sound9,R.raw.hiphopkick, new String("Kick2"));
                            LoadDrum(globalSounds.sound10,R.raw.hiphopch, new String("Shaker2"));
                            LoadDrum(globalSounds.sound11,R.raw.hiphophat, new String("HiHat2"));
                            LoadDrum(globalSounds.sound12,R.raw.hiphopsnare1, new String("Snare12"));
                            LoadDrum(globalSounds.sound13,R.raw.hiphopsnare2, new String("Snare22"));
                            LoadDrum(globalSounds.sound14,R.raw.hiphopclap2, new String("Clap2"));
                            LoadDrum(globalSounds.sound15,R.raw.hiphopreversekick, new String("RKick2"));
                            LoadDrum(globalSounds.sound16,R.raw.hiphophorn, new String("Horn2"));


                        }

            if (currentdrumkit==6)
                        {


                            LoadDrum(globalSounds.sound1,R.raw.btboxkick1, new String("Kick1"));
                            LoadDrum(globalSounds.sound2,R.raw.btboxkick2, new String("Kick2"));
                            LoadDrum(globalSounds.sound3,R.raw.btboxsnap, new String("Snap"));
                            LoadDrum(globalSounds.sound4,R.raw.btboxhat1, new String("Hat1"));
                            LoadDrum(globalSounds.sound5,R.raw.btboxhat2, new String("Hat2"));
                            LoadDrum(globalSounds.sound6,R.raw.btboxah, new String("Aha"));
                            LoadDrum(globalSounds.sound7,R.raw.btboxsnare, new String("Snare"));
                            LoadDrum(globalSounds.sound8,R.raw.btboxcrash, new String("Crash"));
                            LoadDrum(globalSounds.sound9,R.raw.btboxkick1, new String("Kick12"));
                            LoadDrum(globalSounds.sound10,R.raw.btboxkick2, new String("Kick22"));
                            LoadDrum(globalSounds.sound11,R.raw.btboxsnap, new String("Snap2"));
                            LoadDrum(globalSounds.sound12,R.raw.btboxhat1, new String("Hat12"));
                            LoadDrum(globalSounds.sound13,R.raw.btboxhat2, new String("Hat22"));
                            LoadDrum(globalSounds.sound14,R.raw.btboxah, new String("Aha2"));
                            LoadDrum(globalSounds.sound15,R.raw.btboxsnare, new String("Snare2"));
                            LoadDrum(globalSounds.sound16,R.raw.btboxcrash, new String("Crash2"));


                        }


        }


    /**
     * Toggles one step, numbered from 1, of the selected sound in the current pattern. An accented
     * step counts as set, so a tap clears it; after a long press the step is then set with accent
     * whatever it was before, so a long press always ends accented. Steps past numberofslots are
     * ignored, but the grid is still redrawn.
     */
    private void ToggleSound(int slot)
    {


        if (slot<=numberofslots)
        {
            // To the index soundObj uses: step 1 is index 0.
            slot=slot-1;

            boolean isSet=globalSounds.selectedSound.getPlaySlot(slot);
            boolean isAccent=globalSounds.selectedSound.getAccentSlot(slot);

            // an accented slot counts as set
            if (isSet==false)
            {

                isSet=isAccent;
            }


            if (isSet==false)
            {

                globalSounds.selectedSound.SetPlaySlot(slot,true,false);


            }
            else if (isSet)
            {
                globalSounds.selectedSound.SetPlaySlot(slot,false,false);


            }

            // a long press sets the slot with accent
            if (wasLongPressed)
            {
                globalSounds.selectedSound.SetPlaySlot(slot,true,true);
            }

        }


        DisplaySoundSlots();


    }


    /**
     * Calls DisplaySelectedSound with 1 to 16 in turn. Each call redraws every slot, so the last
     * one leaves slot 16 drawn as selected.
     */
    public void ShowSoundMutes()
    {
        DisplaySelectedSound(1);
        DisplaySelectedSound(2);
        DisplaySelectedSound(3);
        DisplaySelectedSound(4);
        DisplaySelectedSound(5);
        DisplaySelectedSound(6);
        DisplaySelectedSound(7);
        DisplaySelectedSound(8);
        DisplaySelectedSound(9);
        DisplaySelectedSound(10);
        DisplaySelectedSound(11);
        DisplaySelectedSound(12);
        DisplaySelectedSound(13);
        DisplaySelectedSound(14);
        DisplaySelectedSound(15);
        DisplaySelectedSound(16);

    }


    /**
     * Repaints all sixteen slots as normal or muted, then repaints slot which as selected, in its
     * muted form if muted. A number outside 1 to 16 leaves no slot highlighted.
     */
    public void DisplaySelectedSound(int which)
    {

        if (globalSounds.sound1.mute==false){soundslot1.setImageResource(R.drawable.soundslotnormal);} else {soundslot1.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound2.mute==false){soundslot2.setImageResource(R.drawable.soundslotnormal);} else {soundslot2.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound3.mute==false){soundslot3.setImageResource(R.drawable.soundslotnormal);} else {soundslot3.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound4.mute==false){soundslot4.setImageResource(R.drawable.soundslotnormal);} else {soundslot4.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound5.mute==false){soundslot5.setImageResource(R.drawable.soundslotnormal);} else {soundslot5.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound6.mute==false){soundslot6.setImageResource(R.drawable.soundslotnormal);} else {soundslot6.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound7.mute==false){soundslot7.setImageResource(R.drawable.soundslotnormal);} else {soundslot7.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound8.mute==false){soundslot8.setImageResource(R.drawable.soundslotnormal);} else {soundslot8.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound9.mute==false){soundslot9.setImageResource(R.drawable.soundslotnormal);} else {soundslot9.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound10.mute==false){soundslot10.setImageResource(R.drawable.soundslotnormal);} else {soundslot10.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound11.mute==false){soundslot11.setImageResource(R.drawable.soundslotnormal);} else {soundslot11.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound12.mute==false){soundslot12.setImageResource(R.drawable.soundslotnormal);} else {soundslot12.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound13.mute==false){soundslot13.setImageResource(R.drawable.soundslotnormal);} else {soundslot13.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound14.mute==false){soundslot14.setImageResource(R.drawable.soundslotnormal);} else {soundslot14.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound15.mute==false){soundslot15.setImageResource(R.drawable.soundslotnormal);} else {soundslot15.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound16.mute==false){soundslot16.setImageResource(R.drawable.soundslotnormal);} else {soundslot16.setImageResource(R.drawable.soundslotmuted);}


        // Only the chosen slot gets the selected image.
        switch (which)
        {

            case 1:
                if (globalSounds.sound1.mute==false){soundslot1.setImageResource(R.drawable.soundslotselected);} else {soundslot1.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 2:
                if (globalSounds.sound2.mute==false){ soundslot2.setImageResource(R.drawable.soundslotselected);} else {soundslot2.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 3:
                if (globalSounds.sound3.mute==false){soundslot3.setImageResource(R.drawable.soundslotselected);} else {soundslot3.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 4:
                if (globalSounds.sound4.mute==false){soundslot4.setImageResource(R.drawable.soundslotselected);} else {soundslot4.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 5:
                if (globalSounds.sound5.mute==false){soundslot5.setImageResource(R.drawable.soundslotselected);} else {soundslot5.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 6:
                if (globalSounds.sound6.mute==false){ soundslot6.setImageResource(R.drawable.soundslotselected);} else {soundslot6.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 7:
                if (globalSounds.sound7.mute==false){soundslot7.setImageResource(R.drawable.soundslotselected);} else {soundslot7.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 8:
                if (globalSounds.sound8.mute==false){soundslot8.setImageResource(R.drawable.soundslotselected);} else {soundslot8.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 9:
                if (globalSounds.sound9.mute==false){ soundslot9.setImageResource(R.drawable.soundslotselected);} else {soundslot9.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 10:
                if (globalSounds.sound10.mute==false){ soundslot10.setImageResource(R.drawable.soundslotselected);} else {soundslot10.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 11:
                if (globalSounds.sound11.mute==false){soundslot11.setImageResource(R.drawable.soundslotselected);} else {soundslot11.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 12:
                if (globalSounds.sound12.mute==false){soundslot12.setImageResource(R.drawable.soundslotselected);} else {soundslot12.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 13:
                if (globalSounds.sound13.mute==false){ soundslot13.setImageResource(R.drawable.soundslotselected);} else {soundslot13.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 14:
                if (globalSounds.sound14.mute==false){soundslot14.setImageResource(R.drawable.soundslotselected);} else {soundslot14.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 15:
                if (globalSounds.sound15.mute==false){soundslot15.setImageResource(R.drawable.soundslotselected);} else {soundslot15.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 16:
                if (globalSounds.sound16.mute==false){soundslot16.setImageResource(R.drawable.soundslotselected);} else {soundslot16.setImageResource(R.drawable.soundslotselectedmute);}
                break;

        }

    }

    /**
     * Makes sound which, from 1 to 16, the selected sound; other numbers keep the current
     * selection. When wasMuted is set it then toggles that sound's mute, and finally redraws the
     * slots and the step grid.
     */
    private void SetSelectedSound (int which)
    {
        //this function sets the selected drum sound
        switch (which)
        {

            case 1:
                globalSounds.selectedSound = globalSounds.sound1;
                break;
            case 2:
                globalSounds.selectedSound = globalSounds.sound2;
                break;
            case 3:
                globalSounds.selectedSound = globalSounds.sound3;
                break;
            case 4:
                globalSounds.selectedSound = globalSounds.sound4;
                break;
            case 5:
                globalSounds.selectedSound = globalSounds.sound5;
                break;
            case 6:
                globalSounds.selectedSound = globalSounds.sound6;
                break;
            case 7:
                globalSounds.selectedSound = globalSounds.sound7;;
                break;
            case 8:
                globalSounds.selectedSound = globalSounds.sound8;;
                break;
            case 9:
                globalSounds.selectedSound = globalSounds.sound9;;
                break;
            case 10:
                globalSounds.selectedSound = globalSounds.sound10;
                break;
            case 11:
                globalSounds.selectedSound = globalSounds.sound11;
                break;
            case 12:
                globalSounds.selectedSound = globalSounds.sound12;
                break;
            case 13:
                globalSounds.selectedSound = globalSounds.sound13;
                break;
            case 14:
                globalSounds.selectedSound = globalSounds.sound14;
                break;
            case 15:
                globalSounds.selectedSound = globalSounds.sound15;
                break;
            case 16:
                globalSounds.selectedSound = globalSounds.sound16;
                break;

        }

        // The flag stays set after muting, so the next call without a fresh touch-down toggles
        // again; soundslotTouch and page flips clear it.
        if (wasMuted==true)
        {
            //a muted sound gets unmuted and clears the flag, otherwise the newly selected sound gets muted


            if (globalSounds.selectedSound.mute==true)
            {
                globalSounds.selectedSound.mute=false;
                wasMuted=false;
            } else {
                globalSounds.selectedSound.mute=true;
            }

        }
        // Redraws the slot highlights and the grid for the new selection.
        DisplaySelectedSound(which);
        DisplaySoundSlots();

    }


    /**
     * Sets sequence mode even for an empty list, but only a non-empty list stops current playback
     * and starts a render spanning the whole list.
     */
    private void PlaySequence ()
    {

        PatternSequenceMode = true;
        if (globalSounds.songsequence.size()==0)
        {
            Toast.makeText(this, "No pattern sequence data to play!", Toast.LENGTH_SHORT).show();
        } else {
            IsExporting = false;
            sequenceplayedfromexternal = false;
            externalsequencepatternpos = 0;
            globalSounds.livemode=false; // disable live mode if playing a sequence
            StopPlaying(); // Stop it playing first before recreating sound
            CreateSound();
        }

    }
    /**
     * Stops every kind of playback. CreatingSound is cleared at once; the stream is stopped only
     * once the playback thread confirms. The wait blocks the calling thread in 20 ms steps. All
     * errors are swallowed.
     */
    public void StopPlaying()
    {

        canStop=false;
        CreatingSound=false; // quit out if still creating sound

        try {

            // Pad previews and the vocal track stop first.
            stopAllPadTracks();

            if (globalSounds.hasvocals==true)
            {
                globalSounds.vocals.closeTrack();
            }


            // Before any render has run, audioTrack is null; the exception then lands in the empty
            // catch and the flags stay as they were.
            if (audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
            {
                // wait until playback signals that it can be stopped
                while(!canStop){Thread.sleep(20);}

                // canStop is set in the playback thread's finally block once the loop exits on
                // CreatingSound false, so the last write has returned before stop and release.
                audioTrack.stop();
                audioTrack.release();
                IsPlaying = false;
                globalSounds.IsPlaying=false;
                ResetDrumButtonLights();
            }
        } catch (Exception e){

        }


    }

    /**
     * Picks one of four images: disabled past the pattern length, pushed for an accented step,
     * enabled for a plain step, normal for an empty one.
     */
    private void SetButtonLight (boolean what,boolean accentorpush,ImageView drumbutton,boolean disablebutton)
    {

        if (disablebutton==true)
        {
            drumbutton.setImageResource(R.drawable.drumbuttondisabled);
        } else {

            if (what==true)
            {
                //if light on, then accent push it or not
                if (accentorpush==true)
                {
                    //push it because accented
                    drumbutton.setImageResource(R.drawable.drumbuttonpushed);
                } else {
                    //dont push because not accented
                    drumbutton.setImageResource(R.drawable.drumbuttonenabled);
                }
            } else {

                //if light out, then make not pushed necessarily
                drumbutton.setImageResource(R.drawable.drumbuttonnormal);
            }
        }


    }

    /**
     * Redraws all sixteen step buttons from the selected sound's current pattern. With
     * numberofslots at 12, buttons 13 to 16 are drawn disabled.
     */
    private void DisplaySoundSlots()
    {

        for (int i=0;i<=15;i++)
        {

            boolean isplaying = false;
            boolean isaccented = false;
            boolean disablebutton=false;

            isplaying = globalSounds.selectedSound.getPlaySlot(i);
            isaccented = globalSounds.selectedSound.getAccentSlot(i);
            // Steps at or past the pattern length are drawn disabled whatever they hold.
            if (i>=numberofslots)
            {
                disablebutton=true;
            }

            switch (i)
            {

                case 0:
                    SetButtonLight(isplaying,isaccented,drumbutton1,disablebutton);
                    break;
                case 1:
                    SetButtonLight(isplaying,isaccented,drumbutton2,disablebutton);
                    break;
                case 2:
                    SetButtonLight(isplaying,isaccented,drumbutton3,disablebutton);
                    break;
                case 3:
                    SetButtonLight(isplaying,isaccented,drumbutton4,disablebutton);
                    break;
                case 4:
                    SetButtonLight(isplaying,isaccented,drumbutton5,disablebutton);
                    break;
                case 5:
                    SetButtonLight(isplaying,isaccented,drumbutton6,disablebutton);
                    break;
                case 6:
                    SetButtonLight(isplaying,isaccented,drumbutton7,disablebutton);
                    break;
                case 7:
                    SetButtonLight(isplaying,isaccented,drumbutton8,disablebutton);
                    break;
                case 8:
                    SetButtonLight(isplaying,isaccented,drumbutton9,disablebutton);
                    break;
                case 9:
                    SetButtonLight(isplaying,isaccented,drumbutton10,disablebutton);
                    break;
                case 10:
                    SetButtonLight(isplaying,isaccented,drumbutton11,disablebutton);
                    break;
                case 11:
                    SetButtonLight(isplaying,isaccented,drumbutton12,disablebutton);
                    break;
                case 12:
                    SetButtonLight(isplaying,isaccented,drumbutton13,disablebutton);
                    break;
                case 13:
                    SetButtonLight(isplaying,isaccented,drumbutton14,disablebutton);
                    break;
                case 14:
                    SetButtonLight(isplaying,isaccented,drumbutton15,disablebutton);
                    break;
                case 15:
                    SetButtonLight(isplaying,isaccented,drumbutton16,disablebutton);
                    break;


            }

        }


    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Stops the render and the pad previews before releasing the pad tracks, since
     * releaseAllPadTracks does not stop them.
     */
    @Override
    protected void onDestroy() {
        StopPlaying();
        releaseAllPadTracks();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();


        // IsOwnActivity is set just before this class opens one of its other screens, so pauses
        // caused by those skip the save.
        if (globalSounds.IsOwnActivity==false)
        {
            //only save if not own activity ... this means user is actually somewhere else...
            SavePatterns(globalSounds.externalstorage+"/electrum",true);
            SaveOptions(globalSounds.externalstorage+"/electrum/options.dat");
        }

        // Cleared on every pause, so a later pause that leaves the program saves again.
        globalSounds.IsOwnActivity=false;

        //save externalstorage path in the preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The root path is stored on every pause, even when nothing else was saved.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("externalsdpath", globalSounds.externalstorage);
        editor.commit();

    }


    /**
     * Starts the stream and records the state; a failure, such as having no track yet, leaves both
     * flags false.
     */
    public void PlaySounds(){
        try {
            audioTrack.play();
            IsPlaying = true;
            globalSounds.IsPlaying=true;
        } catch (Exception e) {
            IsPlaying = false;
            globalSounds.IsPlaying=false;
        }


    }


    /**
     * Rescales a sound's range after DoFitBpm changed its full length. samplelen and startpos are
     * divided by divideby, the old full length, and multiplied by the new one: an old length of
     * 10000 with samplelen 5000 and startpos 1000 and a new length of 12000 give 6000 and 1200.
     * The end is then capped at the new length and the start raised to 0 if negative.
     */
    private void FixSoundRangePoints (soundObj sound, int divideby)
    {
        //first convert to new points
        double newsampelenslider = sound.samplelen;
        double newperstartslider = sound.startpos;

        newsampelenslider /= divideby;
        newperstartslider /= divideby;

        sound.samplelen = (int) (sound.samplefulllen*newsampelenslider);
        sound.startpos = (int) (sound.samplefulllen*newperstartslider);

        //dont allow the range to go out of bounds
        if (sound.samplelen>sound.samplefulllen){sound.samplelen=sound.samplefulllen;}
        if (sound.startpos<0){sound.startpos=0;}

    }

	/**
	 * Called from other Activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every branch below runs only for a result that was not cancelled; IsOwnActivity is
		// cleared at the end in every case.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 30) {
				UpdateDrumNames();
			}
			if (requestCode == 84) {
		        // When a file is selected from fileopen, loadmidifile is the name of the selected file to open
		        try { 
		        	// The MIDI file picker returns the chosen path under loadmidifile; failures
		        	// show a short toast.
		        	loadMIDIFile(data.getExtras().getString("loadmidifile"));
		        }
		        catch (Exception ex) {
		        	Toast.makeText(this,"Error loading MIDI: "+ex.getMessage(),Toast.LENGTH_SHORT).show();    
		        }
		    	
			}
			if (requestCode == 220) {
		        // Share the selected exported file
		        String fileselectednoshare = data.getExtras().getString("loadexported");
		        
				// Sends the chosen exported file through a chooser to any app that accepts audio.
				File file = new File(fileselectednoshare);
				Intent shareintent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
				shareintent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(Intent.createChooser(shareintent, "Share to"));
				
		    	
			}
			if (requestCode == 73) {
		        // Saves the current kit under the name the user typed, not as the temp file.
		        String fileselectednoshare = data.getExtras().getString("savedrumkitname");
		        
		        SaveDrumkit(fileselectednoshare,false);
		        
		    	
			}
			if (requestCode == 60) {
		        // Returning from the screen opened with code 60 ends live mode.
		        globalSounds.livemode = false;
			}
			
			if (requestCode == 12) {
				// Playback stops while tempo and length change and starts again afterwards only if
				// it was running.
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
					
					// Accepts a comma as the decimal separator and drops line breaks: 95,5
					// followed by a newline parses as 95.5.
					tempValue = tempValue.replace(',', '.');
					tempValue = tempValue.replace('\n', ' ');
					tempValue = tempValue.trim();				
					
					bpm = new Float(tempValue).floatValue();
					bpmText.setText(tempValue+" bpm");
					resolutionText.setText("1/"+tempRes+" Res.");
					// A non-numeric entry throws here and the catch below shows the bad-number
					// toast; the tempo and its label may already have changed.
					slotspermeasure = new Integer(tempRes);
					numberofslots = new Integer(tempPattern);
		
					DisplaySoundSlots();
	
					// Full lengths are recorded before any refit, so FixSoundRangePoints can scale
					// each range from the old length to the new.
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
					
					
					// Only sounds with loop fit on are refitted to the new tempo. On success their
					// range is rescaled and effects are applied again; on failure the soundObj
					// message is shown and the range stays.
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
					
					// Playback resumes with the new timing only if it was running before.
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
		       
		       // Saves the project under the name the user typed, not as the temp file.
		       SavePatterns(fileselected,false);
		    
		    }
			if (requestCode == 16) {
		        // When a file is selected from fileopen, folder is the name of the selected folder that contains the drumkit
		        String folderselected = data.getExtras().getString("drumkit");
		        
		    	// A chosen name ending in one of these six titles selects built-in kit 1 to 6 in
		    	// list order; any other choice is read as a kit file.
		    	boolean builtin = false;
		    	String builtincompare[] = { "Built-In 808", "Built-In Rock", "Built-In 909", "Built-In Orchestral", "Built-In HipHop", "Built-In Human BeatBox"};
		     	boolean WasPlaying = IsPlaying;
		     
		    	for (int looper = 0; looper < builtincompare.length; looper++) {
			    	if (folderselected.endsWith(builtincompare[looper])) {
			    		builtin = true;
			    		currentdrumkit = looper+1;
						// The break leaves the for loop once the kit has loaded, releasing the
						// lock on the way out.
						synchronized(globalSounds.lockstring) {
			    			LoadDrumKit();
			    			break;
			    		}
			    		
			    	}
		    	}
		    	
		    	if(!builtin) {
		    		LoadDrumkit(folderselected,false);
		    	}
		    	
		    	Toast.makeText(this, "Loaded Drumkit", Toast.LENGTH_SHORT).show();   
		    	
		    }			
			// Export MIDI file to new Path
			if (requestCode == 120) {
				String fileselected = data.getExtras().getString("exportdataname");
				
				// An empty name does nothing. When the name has a slash, its folder part is
				// created under the export folder first, and a failure skips the export.
				if (fileselected.length() > 0) {
					boolean createfolderssuccessful = true;
					if (fileselected.contains("/")) {
						
			    		String createfolders = fileselected.substring(0,fileselected.lastIndexOf("/"));
			    		try { 		    		
			    			 File dir = new File(globalSounds.exportsubfolder+createfolders);
			    			 if (!dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot make " + dir.getPath());
			    		} catch(Exception ex) { 
			    			createfolderssuccessful=false; 
			    			Toast.makeText(this,"Error exporting data...\r\n"+ex.getMessage(),Toast.LENGTH_SHORT).show();			    			
			    		}
						
			    	}
					if (createfolderssuccessful == true) {
					    exportMIDIFilename = fileselected;
						// Removes an earlier tempo suffix before adding the current one:
						// beat_120_BPM becomes beat, then beat_95_BPM at 95 bpm. find(1) starts
						// looking at index 1.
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
					// Export all needs a folder; a path naming an existing file is refused.
					File filechecker = new File(fileselected);
					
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
					// Plain WAV export: a .nomedia in the export folder, the tempo suffix, then a
					// stopped transport and an export render. Ringtone export keeps the name as
					// chosen.
					if (exportringtone == false) {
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
						// IsExporting is already true, so the render started next writes the named
						// file and ends with DoneExporting.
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
				// Every step of every pattern is cleared first, so patterns an older file lacks
				// come out empty.
				String loadpattern = data.getExtras().getString("loadpattern");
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
				// Back to the first pad page after loading.
				padflip.setDisplayedChild(0);
			}
		}
		
		// Cleared for every result, cancelled or not, so the next pause that leaves the program
		// saves.
		globalSounds.IsOwnActivity = false;	
	}
	
	/**
	 * Reads options.dat line by line, each setting gated on the version in the first line, so an
	 * older file leaves later settings at their defaults. A missing or empty file changes nothing;
	 * any parse error stops reading and keeps the settings read so far.
	 */
	private void LoadOptions(String lookforoptions) {
		
		BufferedReader mFileIn = null;
		try {
			File fullsettings = new File(lookforoptions);
			
			if (!fullsettings.exists()) {
				return;	
			}
			if (fullsettings.length() == 0) {
    			return;
    		}
	
			mFileIn = new BufferedReader(new FileReader(fullsettings));
			
			
			// First line is version...
			versioncheck = mFileIn.readLine();
			
			// Strip off the V.
			versioncheck = versioncheck.replace("V","");
			// V15 becomes 15.
			version = new Integer(versioncheck);

			if (version >= 9) {
				String showslotvalue = mFileIn.readLine();
	        	// Only exactly 0 or 1 changes a flag; any other text keeps the default.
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
	        	// The project name is taken as the whole line.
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
				for(int looper = 0; looper < 8; looper++) {
					String midinum = mFileIn.readLine();
					Byte midichannel = new Byte(midinum);
					globalSounds.midinumbers[looper] = midichannel;
				}				
			}
			
			// From version 15 all sixteen note numbers are read. new Byte throws for text outside
			// -128 to 127, which ends the read.
			if (version >= 15) {
				for(int looper = 0; looper < 16; looper++) {
					String midinum = mFileIn.readLine();
					Byte midichannel = new Byte(midinum);
					globalSounds.midinumbers[looper] = midichannel;
				}				
			}

	        mFileIn.close();
		} catch (Exception e) { 
			try { if (mFileIn != null) mFileIn.close(); } catch (Exception e2) {}
			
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
		// Dark grey (40, 40, 40) marks the unmuted state.
		vocalsmutebutton.setTextColor(Color.rgb(40, 40, 40));
	}

	// Loads a pattern file (or the temporary pattern file) onto the current Sound objects
	private void LoadPatterns(String PassedExtStorage, boolean loadfromtemp)
	{
		// With loadfromtemp the path argument is replaced.
		if (loadfromtemp)
			PassedExtStorage = globalSounds.externalstorage + "/electrum/tempfile.pat";

		
		String done = new String("Loaded " + PassedExtStorage);

		BufferedReader br = null;
		try 
		{
			// Stop before trying to alter pattern data
			StopPlaying(); 
	
			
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
	        	
	        	if (file.length() == 0)
	        		return;		// Return with no loading
	        }
	        
	    	br = new BufferedReader(new FileReader(file));
	    	
	    	// Get version 
	    	versioncheck = br.readLine();
	    	// V20 becomes 20. A line that is not a number throws, and the catch at the end closes
	    	// the reader silently.
	    	versioncheck = versioncheck.replace("V", "");
	    	String inputline;
	    	
	    	// If the version is less than 2 do not continue loading (old pattern files no longer supported)
	    	version = new Integer(versioncheck);
	    	
	    	// Files before version 2 are refused with a message and nothing is changed.
	    	if (version < 2)
	    	{
	    		Toast.makeText(electrum.this, "Sorry, but due to bug fixes and changes, I can no longer load\nearlier versions of pattern files. My apologies", Toast.LENGTH_LONG).show();
	    		br.close();
	    		return;
	    	}
	    	
	    	// The global volume setting was added in version 10 (anything before that will be set to 0.63)
	    	if (version >= 10)
	    	{
		    	// These only get read for versions 10 and above
		    	inputline = br.readLine();
		    	// Volume and shuffle are stored times 1000: 630 reads back as 0.63.
		    	Integer globalvolume = new Integer(inputline);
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
		    	// The sequence is replaced even when the stored line turns out to be empty.
		    	globalSounds.songsequence.clear();
		    	
		    	inputline = br.readLine();
	
		    	// If the line has some characters in it (a sequence string) parse it
		    	if (inputline.length() > 0)
		    	{
		    		// A single "0" means an empty sequence
		    		boolean reset = false;
		    		// A single 0 is how SavePatterns writes an empty sequence.
		    		if ((inputline.length() == 1) && (inputline.compareTo("0") == 0))
		    			reset = true;

		    		if (reset == false)
		    		{
		    			// Split the line (using the delimeter "," and place the numbers into the elements of
		    			// the global string arraylist named songsequence
		    			String[] seq = inputline.split(",");

		    			// Stored lists end with a comma, so the empty last piece is skipped:
		    			// 1,2,1, gives 1, 2 and 1.
		    			for(int i=0;i<seq.length;i++)
		    			{
		    				if (seq[i].length() > 0)
		    					globalSounds.songsequence.add(seq[i]);
		    			}
		    		}
		    	}
	    	}
	    	
	    	inputline = br.readLine();
	    	// Tempo, then steps per measure, then kit number, in that fixed order.
	    	newbpm = new Float(inputline);
	    	
	    	bpm = newbpm;
	    	bpmText.setText(onePlace.format(bpm) + " bpm");
	    	
	    	inputline = br.readLine();
	    	newslotspermeasure = new Integer(inputline);
	    	
	    	// This is for the text view where the pattern resolution is set ie 1/16 for 16 slots per measure
	    	slotspermeasure = newslotspermeasure;
	    	resolutionText.setText("1/" + (newslotspermeasure.toString()) + " Res.");
	    	
			// Line containing the currently selected drum kit
	    	inputline = br.readLine();
	    	classname = inputline;
	    	// The kit number must be set before LoadDrumKit reloads those built-in samples, so the
	    	// per-sound data below can override them.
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
			
				// Older files always get 16 steps.
				numberofslots = newnumslots;
	    	}
	    	else
	    	{
				numberofslots = 16;
	    	}
	    	
	    	// Skip the next line
	    	br.readLine();

	    	// One block per sound, as WritePatternsFile wrote them. Files before version 11 hold
	    	// six sounds and before version 16 eight, leaving the rest with built-in samples and
	    	// empty steps.
	    	LoadPatterns(globalSounds.sound1,br);
	    	LoadPatterns(globalSounds.sound2,br);
	    	LoadPatterns(globalSounds.sound3,br);
	    	LoadPatterns(globalSounds.sound4,br);
	    	LoadPatterns(globalSounds.sound5,br);
	    	LoadPatterns(globalSounds.sound6,br);
	    	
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
	    	// Vocal state is reset to none and muted before the optional vocal block, so files
	    	// before version 20 load without vocals.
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
		    	// Vocal volume is stored as a Double string.
		    	Double volume = new Double(inputline);
		    	globalSounds.vocals.SetVolume(volume);
		    	
		    	// Read the latency adjust
		    	inputline = br.readLine();
		    	Integer tempval = new Integer(inputline);
		    	globalSounds.vocals.setLatencyAdjust(tempval);
		    	
		    	// The name of the vocalsfilename 
		    	inputline = br.readLine();
		    	// Only a file name, looked up under electrum/vocals when playback starts.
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
				// The project name is what follows the last slash: /sd/electrum/patterns/song.pat
				// gives song.pat. Temp loads keep the name from options.dat.
				globalSounds.projectname = PassedExtStorage.substring(PassedExtStorage.lastIndexOf("/") + 1, PassedExtStorage.length());
				SetProjectText();
			}
		} 
		catch (Exception e) 
	    {
			// Any failure closes the reader and stops without a message; sound blocks already read
			// keep their data.
			try { if (br != null) br.close(); } catch (Exception e2) {}
	    } 
	}	   

	
	// Loads a saved drum kit (or the temporary drum kit file) onto the current Sound objects
	private void LoadDrumkit(String extstorage, boolean FromTempFile)
	{
		// Read from the temporary drum kit file instead of the given file
		if (FromTempFile)
			extstorage = globalSounds.externalstorage + "/electrum/tempfile.kit";

		String done = new String("Loaded " + extstorage);

		BufferedReader br = null;
		try 
		{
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
	    	// The version is stored in the shared field that LoadDrumkitdata checks.
	    	version = new Integer(versioncheck);
			
			// Read the number of the selected drum kit
			String inputline = br.readLine();
			classname = inputline;
			
			Integer tempclassname = new Integer(classname);

			// Kit change, built-in reload and per-sound overrides all happen under
			// globalSounds.lockstring, the same lock the built-in branch in onActivityResult
			// takes.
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
				
				// Same sound counts by version as the pattern loader: six before 11, eight before
				// 16.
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
			
	    	// Sound 1 is selected after every kit load.
	    	globalSounds.selectedSound = globalSounds.sound1;
	    	
	    	DisplaySelectedSound(1);
	    	DisplaySoundSlots();
			
	    	br.close();
	    	
			Toast.makeText(electrum.this, done, Toast.LENGTH_SHORT).show();
		} 
		catch (Exception e) 
	    {
			// Any failure closes the reader and stops silently.
			try { if (br != null) br.close(); } catch (Exception e2) {}
	    } 		
	}


	    /**
	     * Copies source to dest in 1024-byte chunks and closes both streams whether or not the
	     * copy succeeds. Errors go to the caller, unlike copyfile.
	     */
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
	            while ((length = is.read(buffer)) > 0) 
	            {
	                os.write(buffer, 0, length);
	            }
	        } 
	        finally 
	        {	// The finally block will be executed whether or not an exception is thrown
	            if (is != null)
	                is.close();
	            if (os != null)
	                os.close();
	        }
	    }
	    
	    
	/**
	 * Writes options.dat in the V15 layout that LoadOptions reads: three flags, the project name,
	 * the priority flag and sixteen note numbers, one CRLF line each. Errors are ignored.
	 */
	private void SaveOptions(String extstorage)
	{
		try {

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
		    	// Byte.toString is signed, so a note byte above 127 would be written as a negative
		    	// number.
		    	Byte OneNumber = new Byte(globalSounds.midinumbers[i]);
				FileHeader = new String(OneNumber.toString() + "\r\n").getBytes();
				fouts.write(FileHeader);
			}
			
		
			// File Close write options data
			fouts.close();

		} catch (Exception e) {
			
		}
	}

	/**
	 * Saves the current drum kit settings
	 * @param filepath - drum kit name, optionally preceded by a category folder
	 * @param temp - true to save the temp file
	 */
	@SuppressWarnings("deprecation")
	private void SaveDrumkit(String filepath, boolean temp) {
		// For a named save, a category folder is made first under electrum/drumkits, and failure
		// stops the save with a toast. A temp save skips every step that reads filepath.
		boolean okcontinue = false;
		FileOutputStream fos = null;

		try {
			// okcontinue turns false when the category folder cannot be made.
			okcontinue = true;
			//if this is not a temporary file
			if (temp == false) {
				//if the filepath contains a category
				if (filepath.contains("/")) {
					// The category of rock/mykit is rock.
					String category = filepath.substring(0, filepath.lastIndexOf("/"));

					try {
						File f = new File(globalSounds.externalstorage + "/electrum/" + "drumkits/" + category);
						if (!f.mkdirs() && !f.isDirectory()) throw new IOException("cannot make " + f.getPath());
					} catch (Exception e) {
						okcontinue = false;
						Toast.makeText(electrum.this, "Error saving pattern...\r\n" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

				}
			}

			if (okcontinue == true) {
				// A temp save always writes tempfile.kit (tempfile.pat is the project's) and never
				// reads filepath, so filepath may be null only when temp is true.
				File file = new File(globalSounds.externalstorage + "/electrum/", "tempfile.kit");

				if (temp == false) {
					// .kit is removed and added back, so mykit and mykit.kit name the same file.
					if (filepath.endsWith(".kit")) filepath = filepath.replace(".kit", "");
					//add extension
					file = new File(globalSounds.externalstorage + "/electrum/drumkits/", filepath + ".kit");
				}

				//if we're working on a really saved drum kit
				if (temp == false) {
					//get the filename
					int pos = filepath.lastIndexOf("/");
					if (pos != -1) {
						// The slash is kept: rock/mykit gives /mykit, used as the name of the
						// recordings folder.
						filepath = filepath.substring(pos, filepath.length());
					}

					//check first whether any sound uses a temporary recording
					boolean needtocopy = false;
					// Sounds whose sample still lives under temprecord are copied to
					// recordings/<kit>/<drum name>.wav and pointed there, so the saved kit does
					// not rely on temporary recordings.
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
						f.mkdirs();

						//add nomedia file so samples folder aren't browsed by media scanners
						File nomediafile = new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath,
								".nomedia");
						if (!nomediafile.exists()) nomediafile.createNewFile();

						//change temporary recording if needed
						if (globalSounds.sound1.samplefilename.contains("temprecord")) {
							String newfilename = globalSounds.externalstorage + "/electrum/samples/recordings/" + filepath + "/" + globalSounds.sound1.drumname + ".wav";
							electrum.copyfile(globalSounds.sound1.samplefilename, newfilename);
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

				fos = new FileOutputStream(file);
				// Kit layout: V19, the kit number, then per sound a label line, mute, pitch,
				// loop-fit flag and the fields WriteDrumkitsFile adds; LoadDrumkitdata reads them
				// in the same order.
				fos.write((new String("V19" + "\r\n")).getBytes());
				String CRLF = new String("\r\n");
				fos.write((new Integer(currentdrumkit).toString()).getBytes());
				fos.write(CRLF.getBytes());

				//writing drum settings
				fos.write((new String("sound1" + "\r\n")).getBytes());
				if (globalSounds.sound1.mute) fos.write((new String("1" + "\r\n")).getBytes());
				else fos.write((new String("0" + "\r\n")).getBytes());
				// Pitch is written as the integer SetPitch takes, 12 meaning unchanged.
				Integer percentpitch = globalSounds.sound1.pitch;
				fos.write((new String(percentpitch.toString() + "\r\n")).getBytes());
				Integer dofitvalue = 0;
				if (globalSounds.sound1.dofitbpm == true) dofitvalue = 1;
				fos.write((new String(dofitvalue.toString() + "\r\n")).getBytes());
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

				fos.close();

				// Only named saves show the saved message.
				if (temp == false)
					Toast.makeText(electrum.this, R.string.saveddrumkitmessage, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			try { if (fos != null) fos.close(); } catch (Exception e2) {}
			Toast.makeText(electrum.this, "Error saving drumkit...\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	} 
	
	private void SavePatterns(String filename, boolean tempsave){
		
		//test if folder exists and make it if not		
		try{
		boolean doit = true;
		// A slash in the name means a subfolder of electrum/patterns, which is created on demand.
		// A folder that cannot be made stops the write.
		if(!tempsave && filename.contains("/")){
			// Folder part of live/song is live, made under electrum/patterns.
			String subdir = filename.substring(0, filename.lastIndexOf("/"));
			try{
							
				File makerec = new File(globalSounds.externalstorage + "/electrum/patterns/" + subdir);
				
				if(!makerec.exists() && !makerec.mkdirs()) throw new IOException("cannot make " + makerec.getPath());
				
				
			} catch(Exception e){Toast.makeText(this, "Error saving pattern...\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
			doit=false;}
		}
		
		if(doit==true){//write data to pattern file
			
			//temp file unless saving under a name
			File file = new File(globalSounds.externalstorage + "/electrum/", "tempfile.pat");
		
			// .pat is removed and added back, so song and song.pat name the same file.
			if(!tempsave)
			{
				if(filename.endsWith(".pat"))
					   filename = filename.replace(".pat", "");
					   
					   file = new File(globalSounds.externalstorage + "/electrum/patterns/", filename + ".pat");
			}
			
			//copy vocal track and recorded samples into the project folders
			if(!tempsave)
			{
				// The project folder name keeps a leading slash when the name has a folder:
				// live/song gives /song, so recordings go to recordings/song and the vocal copy to
				// vocals/song.wav.
				int fileindex = filename.lastIndexOf("/");
				String projtemp = "";
				if(fileindex != -1) projtemp = filename.substring(fileindex, filename.length());
				else
					projtemp = filename;
				
				//save vocal track
				if(globalSounds.hasvocals && !tempsave)
				{
					
					String vocaltrackname = projtemp.replace(".pat", "") + ".wav";
					
					//vocal track
					File vocalfile = new File(globalSounds.externalstorage + "/electrum/vocals/", vocaltrackname);
					// Only the working file tempvocals.wav is copied. Playback stops first, and
					// the project then points at its own copy.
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
				
				// Same temprecord rule as SaveDrumkit: such samples are copied under
				// recordings/<project> and the sounds pointed at the copies before their paths are
				// written.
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
				
					
					// mkdirs makes recordings too if missing.
					File nomediarecord = new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp);
				    
					nomediarecord.mkdirs();
				
					
					//check for no media file
					File checkfile3 = new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp, ".nomedia");		
					if(!checkfile3.exists())
					{
						//touch the nomedia file inside recordings folder
						checkfile3.createNewFile();
					}
					
					
				 	if(globalSounds.sound1.samplefilename.contains("temprecord"))
				 	{
				 		//copy file 
			 			String sourcefile = globalSounds.sound1.samplefilename;
			 			String destfile = globalSounds.externalstorage + "/electrum/samples/recordings/" + projtemp + "/" + globalSounds.sound1.drumname + ".wav";
			 			copyfile(sourcefile, destfile);
			 						 			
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
			
			
			// Pattern layout, one CRLF line each: V20, volume times 1000, shuffle times 1000, the
			// sequence, tempo, steps per measure, kit number, step count, a pattern1 marker that
			// LoadPatterns skips, sixteen sound blocks and a vocal block.
			FileOutputStream f2 = new FileOutputStream(file);		
			
			//file format version
			f2.write(new String("V20\r\n").getBytes());
			
			//project volume
			int valint = (int)(globalSounds.globalVolume * 1000.0);
			// 0.63 is written as 630; the cast truncates, so 0.6305 also gives 630.
			Integer intval2 = new Integer(valint);
			f2.write(new String(intval2.toString() + "\r\n").getBytes());
			
			int valint2 = (int)(globalSounds.shuffleamount * 1000.0F);
			Integer intval3 = new Integer(valint2);
			f2.write(new String(intval3.toString() + "\r\n").getBytes());
			
			//write song sequence
			String seqstring = "";
			
			// An empty sequence is written as 0, which LoadPatterns reads back as empty; a list of
			// 1 and 3 is written as 1,3,.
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
			
			// Float.toString keeps a decimal, so 120 bpm is written as 120.0.
			String bpmdata = new Float(bpm).toString();
			String spmdata = new Integer(slotspermeasure).toString();
			
			// This holds the CRLF line ending used for every field.
			String crlf = new String("\r\n");
			
			f2.write(bpmdata.getBytes());
			f2.write(crlf.getBytes());
			f2.write(spmdata.getBytes());
			f2.write(crlf.getBytes());
			
			String kitstring = new Integer(currentdrumkit).toString();
			f2.write(kitstring.getBytes());
			f2.write(crlf.getBytes());
			
			String nspstring = new Integer(numberofslots).toString();
			f2.write(nspstring.getBytes());
			f2.write(crlf.getBytes());
					
			//pattern1
			f2.write(new String("pattern1" + "\r\n").getBytes());
			f2.write(new String("sound1" + "\r\n").getBytes());
			
			Integer intval4;
			if(globalSounds.sound1.mute)
				f2.write(new String("1" + "\r\n").getBytes());
			else 
				f2.write(new String("0" + "\r\n").getBytes());
			
			intval4 = new Integer(globalSounds.sound1.pitch);
			f2.write(new String(intval4.toString() + "\r\n").getBytes());
			
			// Loop fit is written as 1 or 0.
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
			
			// Vocal mute as 1 or 0, read back by LoadPatterns from version 20.
			if(globalSounds.vocals.getMute())
				f2.write(new String("1" + "\r\n").getBytes());
			else //no mute
				f2.write(new String("0" + "\r\n").getBytes());
			
			//volume
			Double doubleval6 = new Double(globalSounds.vocals.samplevolume);
			// Vocal volume as a Double string, then the latency adjustment and the vocal file
			// name.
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
				// The project name is the last part of the name typed: live/song gives song.
				globalSounds.projectname = filename.substring(filename.lastIndexOf("/")+1, filename.length());
				
				this.SetProjectText();
			
				//popup save completed message
				Toast.makeText(this, R.string.savedmessage, Toast.LENGTH_SHORT).show();
			}

		}
		

	} catch(Exception e){Toast.makeText(this, "Error saving pattern...\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();}
	}

	/**
	 * Static copy helper used by the save routines; an IOException ends the copy without a
	 * message.
	 */
	private static void copyfile(String srFile, String dtFile) {
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);

			OutputStream out = new FileOutputStream(f2);
			byte[] buf = new byte[1024];
			int len;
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
	 * Reads one sound block in the layout WritePatternsFile writes, skipping fields older versions
	 * lack, then reads its steps for every pattern. It uses the version set by the file-level
	 * loader, and moves currentpattern through each pattern while reading, ending at 0.
	 */
	private void LoadPatterns(soundObj currsound, BufferedReader br) {
		try {
			Integer pitch = 11, dofit = 0;
			boolean wavefileloaded = true;
			boolean newpitch = false;
			
			String soundlabel = br.readLine();
			String line1;
			
			// Mute exists from version 3; older files leave the sound unmuted.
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
		
			// Version 4 stored pitch with 11 as neutral: 11 means no change, values above it move
			// up by one, so 13 becomes 14 on the scale where 12 is neutral, and values below keep
			// their number.
			if(version == 4) {
				line1 = br.readLine();
				pitch = new Integer(line1);
				if(pitch != 11) newpitch = true;
				if(pitch > 11) {
					pitch += 1;
				}
			}
			
			// From version 5, 12 is neutral and any other value is applied.
			if(version >= 5) {
				line1 = br.readLine();
				pitch = new Integer(line1);
				if(pitch != 12) newpitch = true;
			}
			
			// Loop fit exists from version 7.
			if(version >= 7) {
				line1 = br.readLine();
				dofit = new Integer(line1);
			}
			
			String drumname = br.readLine();
			String wavefile = br.readLine();
			
			currsound.drumname = drumname;
			
			// Load wave file
			if(wavefile.compareTo("Default") != 0) {
				// Default means keep the built-in sample LoadDrumKit just put in place.
				File fileInfo = new File(wavefile);
				
				if(fileInfo.exists()) {
					// When the stored pitch is not neutral, these flags are set before
					// LoadWaveFile runs.
					if(newpitch == true) { currsound.readnewpitch = true; currsound.pitchfirsttime = false; }
					if(currsound.LoadWaveFile(wavefile, false) == true) {
						currsound.samplefilename = wavefile;
					} else {
						// A file that exists but fails to load is named Empty and keeps its path,
						// so a later save still points at it.
						currsound.drumname = "Empty";
						currsound.samplefilename = wavefile;
						Toast toast = Toast.makeText(this, "Error loading \"" + wavefile + "\" : " + currsound.errmessage, Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					// A missing file falls back to the built-in sample, and its stored range is
					// then not applied before version 9.
					Toast toast = Toast.makeText(this, "Failed to load " + wavefile, Toast.LENGTH_LONG);
					{ currsound.samplefilename = "Default"; wavefileloaded = false; }
					toast.show();
				}
			} else {
				wavefileloaded = false;
			}
			
			line1 = br.readLine();
			currsound.SetSampleVolume(new Double(line1));
			
			String samplelenline = br.readLine();
			
			// Files before version 9 have no start line and store the length as a Double passed to
			// SetSampleLen.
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
			
			// Pitch is applied after the wave and range are in place.
			if(newpitch == true) {
				currsound.pitchfirsttime = false;
				if(currsound.SetPitch(pitch) == false) {
					Toast toast = Toast.makeText(this, "Error setting pitch for " + soundlabel + currsound.errmessage, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			
			if(wavefileloaded) {
				// Loop fit is applied only when this block's wave file loaded.
				if(dofit == 1) {
					currsound.dofitbpm = true;
					if(!currsound.DoFitBpm()) {
						Toast toast = Toast.makeText(this, "Error setting Loop Fit for " + soundlabel + "\n" + currsound.errmessage, Toast.LENGTH_LONG);
						toast.show();
					}
				}
				else
					currsound.dofitbpm = false;
			}
			
			// Pan exists from version 13, mute group from version 18.
			if(version > 12) {
				line1 = br.readLine();
				currsound.SetPan(new Integer(line1));
			}
			
			if(version > 17) {
				line1 = br.readLine();
				currsound.SetMuteGroup(new Integer(line1));
			}
			
			// From version 12 there are seven effect lines: distortion flag, threshold, gain,
			// delay flag, time, wrap and feedback. Version 17 adds four reverb lines and version
			// 14 a reverse flag. All are read before any is applied, in the writer's order.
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
				if(version > 13) {
					line13 = br.readLine();
				} else {
					line13 = "0";
				}
				
				// Boolean of 0 is false, so files before version 14 never turn reverse on.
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
				
				// Effects are rendered once, after all parameters are set, and only if at least
				// one is on.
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
			
			// The range is set again after effects and loop fit; from version 9 it is set even
			// when the wave file did not load.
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
			
			// Files before version 5 hold eight patterns per sound.
			if(version < 5) max_patterns = 8;
			
			for(int curr_p = 0; curr_p < max_patterns; curr_p++) {
				currentpattern = curr_p;
				
				// Each pattern is made current on every sound before its steps are set, which also
				// posts a label update per pattern.
				SetDrumsCurrentPattern();
				
				for(int S = 0; S < 16; S++) {
					String line2 = br.readLine();
					
					// Step codes: 0 off, 1 on, 2 on with accent; any value from 1 up counts as on.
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
			// Back to pattern 0 for display once all patterns are read.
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
	 * Reads one sound block of a kit file. Like the pattern reader, but mute, pitch and loop fit
	 * are always present, length and start come as two integers, and there is no step grid. It
	 * uses the version set by LoadDrumkit.
	 */
	private void LoadDrumkitdata(soundObj currsound, BufferedReader br) {
		try {
			Integer loadpos = null,
					loadlen = null;
			
			String soundlabel = br.readLine();
			String line1;
			
			Integer pitch = 12,
					dofit = 0;
			
			// Mute as 1 or 0, followed by pitch and loop fit.
			line1 = br.readLine();
			if(line1.compareTo("1") == 0) {
				currsound.mute = true;
			} else {
				currsound.mute = false;
			}
			
			line1 = br.readLine();
			// This holds the value passed to SetPitch; 12 means no change.
			pitch = new Integer(line1);
			boolean newpitch = false;
			if(pitch != 12) newpitch = true;
			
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
						Toast toast = Toast.makeText(this, "Error loading \"" + wavefile + "\" : " + currsound.errmessage, Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(this, "Failed to load " + wavefile, Toast.LENGTH_LONG);
					{ currsound.samplefilename = "Default"; wavefileloaded = false; }
					toast.show();
				}
			} else {
				wavefileloaded = false;
			}
			
			line1 = br.readLine();
			currsound.SetSampleVolume(new Double(line1));
			
			line1 = br.readLine();
			
			String line2 = br.readLine();
			
			// Length comes before start in the file, so the first of the two lines is samplelen.
			loadpos = new Integer(line2);
			loadlen = new Integer(line1);
			
			if(wavefileloaded == true) {
				currsound.startpos = loadpos;
				currsound.samplelen = loadlen;
			}
			
			if(newpitch == true) {
				currsound.pitchfirsttime = false;
				if(currsound.SetPitch(pitch) == false) {
					Toast toast = Toast.makeText(this, "Error setting pitch for " + soundlabel + currsound.errmessage, Toast.LENGTH_LONG);
					toast.show();
				}
			}

			if(wavefileloaded) {
				if(dofit == 1) {
					currsound.dofitbpm = true;
					if(!currsound.DoFitBpm()) {
						Toast toast = Toast.makeText(this, "Error setting Loop Fit for " + soundlabel + "\n" + currsound.errmessage, Toast.LENGTH_LONG);
						toast.show();
					}
				}
				else
					currsound.dofitbpm = false;
			}
			
			// Pan from version 13 and mute group from version 18, as in pattern files.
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
				
				// Effects are rendered once, after all parameters are set, and only if one is on;
				// this reader passes true where the pattern reader passes false.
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
	 * Writes the fields shared by kit and pattern files, one CRLF line each, in the order the
	 * loaders read: name, sample path, volume, length, start, pan, mute group, distortion flag,
	 * threshold and gain, delay flag, time, wrap and feedback, reverb flag, room, mix and damp,
	 * reverse, retrigger, stereo spread flag and length. Returns false on the first IOException.
	 */
	private boolean WriteDrumkitsFile(soundObj currsound, FileOutputStream outfile) {
			String data = currsound.drumname + "\r\n";
			try {
				outfile.write(data.getBytes());
				// Both branches write Default for a default sample, so the line holds either the
				// sample path or Default.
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
	 * Same fields as WriteDrumkitsFile, then the step grid: NUM_PATTERNS patterns of 16 lines, 0
	 * off, 1 on, 2 accented. An exception on a step returns false with the grid part-written.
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
				
				// Always 16 steps per pattern, whatever numberofslots is, so a shorter pattern
				// keeps its hidden steps.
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
	 * Builds the menu by title. onOptionsItemSelected matches these same strings, so a title
	 * changed here must change there too.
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

		// Ringtone entries appear only when the native ogg writer loaded.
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
	 * Copies the 16 steps and accents of src's current pattern into pattern 0 of dst.
	 */
	private void CopySound(soundObj srcsound, soundObj dstsound) {
		for(int n = 0; n <= 15; n++) {
			dstsound.playslot[0][n] = srcsound.playslot[currentpattern][n];
			dstsound.accentslot[0][n] = srcsound.accentslot[currentpattern][n];
		}
	}
	
	/**
	 * Copies pattern 0 of src into the current pattern of dst, the reverse of CopySound.
	 */
	private void CopySound2(soundObj srcsound, soundObj dstsound) {
		for(int n = 0; n <= 15; n++) {
			dstsound.playslot[currentpattern][n] = srcsound.playslot[0][n];
			dstsound.accentslot[currentpattern][n] = srcsound.accentslot[0][n];
		}
	}
	
	/**
	 * Clears only pattern 0, the clipboard part of a paste object.
	 */
	private void ClearSounds(soundObj srcsound) {
		for(int n = 0; n <= 15; n++) {
			srcsound.playslot[0][n] = false;
			srcsound.accentslot[0][n] = false;
		}
	}
	
	/**
	 * Empties the clipboard, then copies every sound's current pattern into it.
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
	 * Overwrites the current pattern of every sound with the clipboard and redraws; pasting twice
	 * gives the same result.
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

//================================================================================
//		      Respond to keys
//================================================================================

public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Space on key-down toggles: it plays the song sequence when stopped and stops when
		// playing. The event still goes on to the default dispatch.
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

		// Any key-up puts both button images back.
		if (event.getAction()==KeyEvent.ACTION_UP)
			{
			playallbutton.setImageResource(R.drawable.playallbuttonup);
			stopbutton.setImageResource(R.drawable.stopbuttonup);
			}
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
				// Background names are the titles in lower case, stored under background for the
				// next onCreate.
				custombackground.SetCustomBackground(this, item.getTitle().toString().toLowerCase());

				//save this in sharedpreferences
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("background", item.getTitle().toString().toLowerCase());
				editor.commit();

				}


			// The MIDI file picker returns under request code 84.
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
				// USB MIDI control needs API level 12 or later.
				if (new Integer(sdkVersion) >= Build.VERSION_CODES.HONEYCOMB_MR1)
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

				// The settings screen gets tempo, resolution and length as strings and returns the
				// edited values under the same keys with request code 12.
				patternsettings.putExtra("resolution", new Integer(slotspermeasure).toString());
				patternsettings.putExtra("pattlen", new Integer(numberofslots).toString());

				globalSounds.IsOwnActivity = true;

				startActivityForResult(patternsettings, 12);
				}

			if (item.getTitle()=="Export MIDI (Loop)")
				{
				// These export and file entries open demoactivity instead of running the feature.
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
					// exportringtone is set before the file picker, so the result under code 20
					// takes the ringtone path.
					Intent IntentExport = new Intent(this, exportAudio.class);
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
				// The kit picker returns the chosen folder or built-in name under request code 16.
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
				if (new Integer(sdkVersion) >= Build.VERSION_CODES.ECLAIR)
					{

					//release the pad tracks before opening the multitouch pads
					stopAllPadTracks();
					// The fields are nulled after stopping, so later stop calls skip them until a
					// pad plays again.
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

			// Copy takes the current pattern of all sixteen sounds; Paste writes it into whichever
			// pattern is current then.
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
				// Clear Pattern empties only the current pattern of each sound.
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

			// Clear All Patterns empties every pattern, returns to pattern 0 and renames the
			// project Untitled.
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

				currentpattern = 0;
				SetDrumsCurrentPattern();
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

						// Reset drops the vocal track and mutes it before clearing every pattern.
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
						// Kit 1 is reloaded, then every sound's volume goes back to 1 and every
						// track is unmuted.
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

						// Back to pattern 0 with 16 steps at 1/16, redrawn, with an empty
						// sequence.
						SetDrumsCurrentPattern();
						patternHandler.post(UpdatePattern);
						DisplaySoundSlots();
						ShowSoundMutes();

						// Cleared last, after the redraw.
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

	       // Every item counts as handled, including those that match no title.
	       return true;
	    }

//======================================================================================================================
//	      Calc number of patterns needed = check if any drums in each pattern
//======================================================================================================================

private int CalcNumberOfPatternsNeeded()
	{
	// Walks every pattern and records where any sound must play: if only patterns 0 and 3 hold
	// steps, patternNeeded starts 0, 3 and the result is 2. A result of 0 means there is nothing
	// to export.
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

private int CalcNumberOfPatternsNeededSinglePattern()
	{
	// Returns 1 when any sound has a step in the current pattern, otherwise 0.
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
	// Same timing as the render loops: at 120 bpm and 1/16, (int)(0.5 * 22050) = 11025, divided by
	// 16 / 4 = 4, gives 2756 frames per step; shufflemax is then 1378.
	samplesperslot = ((int) (((float) 60/ bpm)*samplefrequency))/(slotspermeasure / 4);

	//maximum shuffle offset is half a slot
	globalSounds.shufflemax = samplesperslot / 2;

	// Uses patternmultiplier as the last render start left it.
	totalsamples = numberofslots * samplesperslot * patternmultiplier;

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

	public void CreateSound()
	{

		// Audio focus is requested once and kept; a permanent loss stops playback and clears the
		// flag so the next start asks again.
		mgr = (AudioManager) getSystemService(AUDIO_SERVICE);

		if (mgr != null) {
			 if (!hasAudioFocus) {
		        if (mgr.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() { 
		            public void onAudioFocusChange(int focusChange) { 
		                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {	
		                    StopPlaying();
		                    hasAudioFocus = false; 
		                } 
		            } 
		        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
		          hasAudioFocus = true; 
		        } 
		      } 
			
		}
		// A project with vocals opens its file at position 0; if the file is gone, hasvocals is
		// cleared and the render runs without it.
		if (globalSounds.hasvocals)
		{
			File file=new File(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename);
			if (file.exists())
			{
				globalSounds.vocals.openTrack(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename,0);
			}
			else
			{
				globalSounds.hasvocals=false;
			}
			
		}
		// Set before the thread starts, so a StopPlaying that comes in between still ends the
		// thread before its first frame.
		CreatingSound=true;

		// Remembers the starting pattern, which sequence and live mode may move.
		selectedpattern=currentpattern;
		patterncounter=0;
		patternmultiplier=1;
		audiostarted=false;
		// see if live mode is active
		if (globalSounds.livemode)
		{
			// shutoff pattern sequence mode if on just in case
			PatternSequenceMode=false;
		   // Live mode starts on the pattern queued in globalSounds.nextpattern.
		   currentpattern=globalSounds.nextpattern;
		   selectedpattern=globalSounds.nextpattern;
		}
		currentslotlight=0;
		// see if pattern sequence mode is active and get pattern multiply
	    if(PatternSequenceMode)
	    {
	    	// Sequence entries are numbered from 1: an entry of 3 starts on pattern index 2.
	    	patternmultiplier=globalSounds.songsequence.size();
	    	
	    	if (patternmultiplier==0)
	    	{
				 patternmultiplier=1;
			}
	    	else
	    	{
				 currentpattern=new Integer(globalSounds.songsequence.get(0)).intValue()-1;
			}
	    }
	    else
	    {
				 patternmultiplier=1;
				
		}
	    // An external start overrides both: it resumes at nextpattern and at sequence position
	    // externalsequencepatternpos.
	    if (sequenceplayedfromexternal)
	    {
	    	currentpattern=globalSounds.nextpattern;
	    	selectedpattern=globalSounds.nextpattern;
	    	patterncounter=externalsequencepatternpos;
	    }
		mBackground = new Thread(new Runnable() {
			 public void run() {

		 		// The flags are set inside the thread, once it runs.
		 		globalSounds.IsPlaying=true;
		 		IsPlaying=true;
		    	// usepriority comes from options.dat.
		    	if (globalSounds.usepriority)
		    	{
		    		Log.i("priority","Setting high audio priority");
		    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		      	}
		    	try
		    	{
				// update samples per slot based on slotspermeasure and BPM
				 samplesperslot=(int) (60f/bpm*samplefrequency);
				 samplesperslot=samplesperslot/(slotspermeasure/4);
				 globalSounds.shufflemax=samplesperslot/2;
				 // a bit of an ugly hack, but hey ...
				 if (slotspermeasure==16)
				 {
					// Shuffle steps per resolution: the odd steps at 16, none at 8, steps 2, 5, 8
					// and 11 at 12, and steps 1, 5, 9 and 13 at 32; other resolutions keep
					// whatever was set last.
					globalSounds.sound1.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound2.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound3.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound4.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound5.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound6.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound7.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound8.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound9.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound10.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound11.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound12.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound13.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound14.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound15.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
					globalSounds.sound16.SetShuffleSlot(new int[] { 1,3, 5, 7, 9,11,13,15 });
				 }
				 if (slotspermeasure==8)
				 {
					 globalSounds.sound1.ClearShuffleSlots();
					 globalSounds.sound2.ClearShuffleSlots();
					 globalSounds.sound3.ClearShuffleSlots();
					 globalSounds.sound4.ClearShuffleSlots();
					 globalSounds.sound5.ClearShuffleSlots();
					 globalSounds.sound6.ClearShuffleSlots();
					 globalSounds.sound7.ClearShuffleSlots();
					 globalSounds.sound8.ClearShuffleSlots();
					 globalSounds.sound9.ClearShuffleSlots();
					 globalSounds.sound10.ClearShuffleSlots();
					 globalSounds.sound11.ClearShuffleSlots();
					 globalSounds.sound12.ClearShuffleSlots();
					 globalSounds.sound13.ClearShuffleSlots();
					 globalSounds.sound14.ClearShuffleSlots();
					 globalSounds.sound15.ClearShuffleSlots();
					 globalSounds.sound16.ClearShuffleSlots();
				 }
				 if (slotspermeasure==12)
				 {
					globalSounds.sound1.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound2.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound3.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound4.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound5.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound6.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound7.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound8.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound9.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound10.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound11.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound12.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound13.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound14.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound15.SetShuffleSlot(new int[] { 2,5,8,11 });
					globalSounds.sound16.SetShuffleSlot(new int[] { 2,5,8,11 });
				 }
				 if (slotspermeasure==32)
				 {
					globalSounds.sound1.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound2.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound3.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound4.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound5.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound6.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound7.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound8.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound9.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound10.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound11.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound12.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound13.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound14.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound15.SetShuffleSlot(new int[] { 1,5,9,13 });
					globalSounds.sound16.SetShuffleSlot(new int[] { 1,5,9,13 });
				 }
				 //update totalsamples based on number of slots
				 totalsamples=(numberofslots*samplesperslot)*patternmultiplier;

				 
				 // update drum parameters based on current pattern
				SetDrumsCurrentPattern();
				                 
				// update slot time for each slot based on new BPM and slots/measure
				globalSounds.sound1.setSlotTime(samplesperslot);
				// Every sound gets the new step length before it is reset.
				globalSounds.sound2.setSlotTime(samplesperslot);
				globalSounds.sound3.setSlotTime(samplesperslot);
				globalSounds.sound4.setSlotTime(samplesperslot);
				globalSounds.sound5.setSlotTime(samplesperslot);
				globalSounds.sound6.setSlotTime(samplesperslot);
				globalSounds.sound7.setSlotTime(samplesperslot);
				globalSounds.sound8.setSlotTime(samplesperslot);
				// Each sound is reset after its step length is set.
				globalSounds.sound1.ResetSound();
				globalSounds.sound2.ResetSound();
				globalSounds.sound3.ResetSound();
				globalSounds.sound4.ResetSound();
				globalSounds.sound5.ResetSound();
				globalSounds.sound6.ResetSound();
				globalSounds.sound7.ResetSound();
				globalSounds.sound8.ResetSound();

				globalSounds.sound9.setSlotTime(samplesperslot);
				globalSounds.sound10.setSlotTime(samplesperslot);
				globalSounds.sound11.setSlotTime(samplesperslot);
				globalSounds.sound12.setSlotTime(samplesperslot);
				globalSounds.sound13.setSlotTime(samplesperslot);
				globalSounds.sound14.setSlotTime(samplesperslot);
				globalSounds.sound15.setSlotTime(samplesperslot);
				globalSounds.sound16.setSlotTime(samplesperslot);
				globalSounds.sound9.ResetSound();
				globalSounds.sound10.ResetSound();
				globalSounds.sound11.ResetSound();
				globalSounds.sound12.ResetSound();
				globalSounds.sound13.ResetSound();
				globalSounds.sound14.ResetSound();
				globalSounds.sound15.ResetSound();
				globalSounds.sound16.ResetSound();
		
				// update buffer size/settings based on what changed
				 short[] output=new short[samplesperslot*2];
				 
				 // The output buffer holds one step of interleaved left and right samples, two
				 // shorts per frame: 2756 frames need 5512 shorts.
				 currentslot=0;
				 // Minimum stream buffer in bytes for stereo 16-bit at 22050 Hz. The stream buffer
				 // starts at one step in bytes, frames times 4, and doubles until it exceeds three
				 // times this minimum: with 2756 frames and a minimum of 4096, 11024 is within
				 // 12288 and doubles once to 22048.
				 int bufsize=AudioTrack.getMinBufferSize(22050,AudioFormat.CHANNEL_CONFIGURATION_STEREO,AudioFormat.ENCODING_PCM_16BIT);
				 int adjbufsize=samplesperslot*4;
				 // this may not be correct, but for some reason setting the buffer size at different lengths
				 // makes the sound play at different samplerates (higher)
				 while (adjbufsize<=bufsize*3)
				 {
					 adjbufsize*=2;
				 }
				 
				 // bufsize divided by frames per step, 4096 / 2756 = 1 in that example, is how
				 // many steps the slot lights are held back.
				 int delayslots=bufsize/(samplesperslot);

				 try
				{
					 audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, 22050,AudioFormat.CHANNEL_CONFIGURATION_STEREO,AudioFormat.ENCODING_PCM_16BIT, adjbufsize, AudioTrack.MODE_STREAM);
				// A track that did not initialize is reported through GlobalErrorHandler and the
				// thread returns; the finally block still sets canStop.
				if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
				{
					globalErrorString="Error Initializing Audio Stream: State not initialized \n";
					patternHandler.post(GlobalErrorHandler);
			    	return;
				} 
				}
				catch (Exception e2)
				{

				     globalErrorString="Error Initializing Audio Stream: \n"+e2.getMessage();
				     patternHandler.post(GlobalErrorHandler);
				     return;
				}

					 // Marks the start of a pass for code that reads patternlooped.
					 globalSounds.patternlooped=true;
					int computedsample=0;
					int thissample=0;
					// samples computed so far in the current slot
					int x=0;
					   /* main audio loop */
	            while (CreatingSound==true)
	            {
                 /* each computedsample is 4 bytes: bytes 0 and 1 are left offset                                   */
                 /* bytes 2 and 3 are the right offset in Java's short int format                                   */


                  output[thissample]=0;
                  // Both channels start at zero and each sound's Tick adds its sample for this
                  // frame; computedsample is the position in the whole pass and currentslot the
                  // step.
                  output[thissample+1]=0;
                  /* add sounds tick data to output */
                  
                  globalSounds.sound1.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound2.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound3.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound4.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound5.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound6.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound7.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound8.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound9.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound10.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound11.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound12.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound13.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound14.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound15.Tick(computedsample,currentslot,output,thissample);
                  globalSounds.sound16.Tick(computedsample,currentslot,output,thissample);
   				  // The vocal track mixes in only while hasvocals is set.
   				  if (globalSounds.hasvocals)
					{
     				globalSounds.vocals.Tick(computedsample,output,thissample);
					}

                  x++;
                  thissample+=2;
                  // increment current computedsample
                  computedsample++;
                  
                  // The position wraps at the end of the pass; in sequence mode that is after all
                  // listed patterns.
                  if (computedsample>=totalsamples)
                  {
                	  computedsample=0;
                  }
                  // see if sufficient time/computedsample has elapsed to move to next slot
                  if (x>=samplesperslot)
                  {

                	  // A full step goes to the stream. In stream mode write blocks while the
                	  // buffer is full, which keeps the loop at playback speed.
                	  audioTrack.write(output,0,samplesperslot*2);
                	  
                	 // progress time forward by 1 slot
                	  currentslot++;
                	  // currentslot is at least 1 here, so play starts right after the first step
                	  // is queued.
                	  if (currentslot>0&&audiostarted==false)
                	  {
                		  audioTrack.play();
                		  audiostarted=true;
                	  }
                      if (globalSounds.showslotlights)
                      {
                    	  // The lit button lags the step just written by delayslots and never goes
                    	  // below the first.
                    	  currentslotlight=currentslot-delayslots;
                    	  if (currentslotlight<0)
                    	  {
                    		  currentslotlight=0;
                    	  }

                      		patternHandler.post(UpdateSlotLights);
                      }
                	  // reset timer to 0 and thisslot pointer to 0;
                	  x=0;
                	  thissample=0;

                    // see if we have reached final slot, if so reset slot pointers
                    if (currentslot>=numberofslots)
                    {
                    	 // if we are in pattern sequence mode, advance to next pattern in list
                        if (PatternSequenceMode==true)
                        {
                      	  // Next list entry, wrapping to the first: a list of 1, 2, 2 plays
                      	  // patterns 0, 1, 1, 0 and so on. The list length is read again each
                      	  // time.
                      	  patterncounter++;
                      	  patternmultiplier=globalSounds.songsequence.size();
                      	  if (patterncounter>=patternmultiplier)
                      	  {
                      		  patterncounter=0;
                      	  }
                      	 if (globalSounds.songsequence.size()>0)
                   		  {
	                      	  Integer temp = new Integer(globalSounds.songsequence.get(patterncounter));
	                          currentpattern=temp.intValue()-1;
                   		  }
                      	  globalSounds.patternlooped=true;
                      	  globalSounds.playingpattern=currentpattern;

                            SetDrumsCurrentPattern();
                      	  
                      	  patternHandler.post(UpdatePattern);
                        }
                        else
                        {
                        // if we are in live mode, advance to next pattern in list if there is one
                      if (globalSounds.livemode)
                      {
                       	  // Live mode switches to the queued pattern at each pattern end.
                       	  currentpattern=globalSounds.nextpattern;
                           globalSounds.patternlooped=true;
                           globalSounds.playingpattern=currentpattern;

                            SetDrumsCurrentPattern();

                      }
                        }
                    	  // reset pointer to currentslot
                    	  currentslot=0;
                    }
                  }

	            }
		    	}
		    	catch (Exception e)
		    	{
			     // Stream errors during the loop are shown on the main thread, and the thread then
			     // ends.
			     globalErrorString="Error Playing Audio Stream: \n"+e.getMessage();
		     patternHandler.post(GlobalErrorHandler);
		    	}
		    	finally
		    	{
		    		// Set on every exit, normal or not, so StopPlaying's wait always ends.
		    		canStop=true;
		    	}

			 }
	    	}
		);
		
			mBackground.start();	
	}


	/**
	 * Prepares exportMIDI with 8, the tempo and the resolution, hands it the song sequence when
	 * exportMIDIsequence is set, and returns whether writing patternnum succeeded.
	 */
	public boolean WriteMIDIData(DataOutputStream fos,int patternnum)
	{
   exportMIDI.Init(8,bpm,slotspermeasure);
   if (exportMIDIsequence)
   {
	  exportMIDI.SetSequenceMode(globalSounds.songsequence);
   }
	return exportMIDI.Doit(fos,patternnum);
	}
	
	public void CreateExportedMIDI()
	{
		
		FileOutputStream out = null;
		try
		{
			// .mid is appended to the name built in onActivityResult; an existing file is deleted
			// and created again.
			File output=new File(exportMIDIFilename+".mid");
			File nomedia=new File(globalSounds.exportsubfolder + "/.nomedia");

			 
    		if (!nomedia.exists())
    		{
    			nomedia.createNewFile();
    		}
			
    		if (output.exists()){ output.delete();}

    		output.createNewFile();
			out = new FileOutputStream(output);
			// The current pattern is written. A failure reports exportMIDI.errmessage on the main
			// thread and shows no success toast.
			boolean written = WriteMIDIData(new DataOutputStream(out),currentpattern);
			if (written!=true)
			{
				globalErrorString="Error exporting MIDI file\r\n"+exportMIDI.errmessage;
				patternHandler.post(GlobalErrorHandler);
			}
			out.close();
			if (written)
				Toast.makeText(this,new String("MIDI file exported OK!"), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			try { if (out != null) out.close(); } catch (Exception e2) {}
			globalErrorString="Error exporting MIDI data: \n"+e.getMessage();
			patternHandler.post(GlobalErrorHandler);

		}
	}
	
	/**
	 * Writes each pad's sample as a mono WAV into destination, then copies the vocal file as
	 * vocals.wav when there is one.
	 */
	public void ExportAllSounds(String destination)
	{
		
		// write all sounds out to folder, creating nomedia file in folder to stop media scanner
		// from indexing contents

		boolean canexport;
		
		
		// Only sound1's result is kept. If it fails the other sounds and the final toast are
		// skipped; a later failure shows its own toast.
		canexport=WriteSoundToDisk(globalSounds.sound1,destination);
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound2,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound3,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound4,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound5,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound6,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound7,destination);
		}
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound8,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound9,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound10,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound11,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound12,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound13,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound14,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound15,destination);
		}
		
		if (canexport)
		{
			WriteSoundToDisk(globalSounds.sound16,destination);
			
		}
		

		// The vocal copy is attempted whatever the pad results were; its errors are ignored.
		if (globalSounds.hasvocals)
		{
			File file=new File(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename);
			if (file.exists())
			{
			   try
				{
				copyFileUsingStream(new File(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename),new File(destination+"/vocals.wav"));
				}
			   catch (Exception e)
			   {
				   
			   }
			}			
		}
		
				if (canexport)
				{
				  Toast Mytoast=Toast.makeText(this,new String("Pad samples exported OK!"), Toast.LENGTH_SHORT);
				  Mytoast.show();
				}
		
	}
	
	/**
	 * Writes the played range of one sound, startpos up to samplelen, as a mono 16-bit WAV named
	 * after the drum. Returns true only when the whole file was written; errors show a toast.
	 */
	public boolean WriteSoundToDisk(soundObj thissound,String destinationfolder)
	{

		boolean canexport=false;
		try
		{
			File output=new File(destinationfolder + "/" + thissound.drumname + ".wav");
			// mkdirs creates the folders and leaves output existing, so the branch below deletes
			// it and makes an empty file in its place.
			output.mkdirs();

	    	if (output.exists())
	    	{
	    		output.delete();
	    		output.createNewFile();

	    	}

			File nomedia=new File(destinationfolder + "/.nomedia");
    		if (!nomedia.exists())
    		{
    			nomedia.createNewFile();
    		}
    		
	    	// rws writes every change straight to storage.
	    	RandomAccessFile rndfile=new RandomAccessFile(output.getPath(),"rws");
	    	ByteBuffer bufferlength=ByteBuffer.allocate(4);
	    	ByteBuffer headerlength=ByteBuffer.allocate(4);
	    	bufferlength.order(ByteOrder.LITTLE_ENDIAN);
	    	headerlength.order(ByteOrder.LITTLE_ENDIAN);

	    	// each sample takes 2 bytes; only samples from startpos onwards are written
	    	int thisbufferlength=2*(thissound.samplelen-thissound.startpos); 
	    	bufferlength.putInt(thisbufferlength);
	    	// The RIFF size is the data length plus 36: the 32 bytes of headerdatamono2 and the
	    	// 4-byte data-size field. A pad with samplelen 1000 and startpos 200 writes 1600 data
	    	// bytes and 1636 here, in a file of 1644 bytes.
	    	headerlength.putInt(thisbufferlength+36);
	    	rndfile.write(headerdata);
	    	rndfile.write(headerlength.array());
	    	rndfile.write(headerdatamono2);
	    	rndfile.write(bufferlength.array());
 
	    	// samples are stored as 16-bit little-endian shorts
	    	ByteBuffer bb=ByteBuffer.allocate(thisbufferlength);
	    	bb.order(ByteOrder.LITTLE_ENDIAN);

	    	// A samplelen at or below startpos writes no samples.
	    	for (int x=thissound.startpos;x<thissound.samplelen;x++)
	    	{
	    		bb.putShort(thissound.sounddata[x]);
	    	}
	    	
	    	rndfile.write(bb.array());

	    	rndfile.close();

	    	canexport=true;
			
					
		}
		catch (Exception e)
		{
		  Toast Mytoast=Toast.makeText(this,new String("Error exporting pad samples:\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
		  Mytoast.show();
		}
		
		
		return canexport;
		
		
	}
    /**
     * Frames per step, public and static; recomputed at every render start and by UpdateLiveBPM.
     */
    public static int samplesperslot = 0;

	/** Defines the actions performed when generating and exporting the sound */
    public void CreateExportedSound()
    {
	    // Turns on both the window progress indicator and the inline bar, whose 8 steps match the
	    // eighths the loop reports.
	    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    	exportprogress.setVisibility(View.VISIBLE);
	    exportprogress.setMax(8);
	    exportprogress.setProgress(0);
	    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 1);
	    progresscount = 0;
        CreatingSound = true;
	    // canStop starts true, so a StopPlaying during export does not wait; the export loop
	    // itself watches CreatingSound.
	    canStop = true;
	    selectedpattern = currentpattern;
  	    patterncounter = 0;
  	    patternmultiplier = 1;
  	    // The vocal file is opened at position 0 so it mixes into the export.
  	    if (globalSounds.hasvocals)
  	    {
  	    	globalSounds.vocals.openTrack(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename, 0);
  	    }
	    if (PatternSequenceMode)
	    {
  	    	patternmultiplier = globalSounds.songsequence.size(); 
  	    	if (patternmultiplier == 0)
  	    	{
  	    		patternmultiplier = 1;
  	    	}
  	    	else
  	    	{
	  	    	// The first list entry, numbered from 1, gives the starting pattern.
	  	    	Integer i = new Integer(globalSounds.songsequence.get(patterncounter)); 
	  	    	currentpattern = i - 1; 
  	    	}
  	    }
	    else
	    {
  	    	patternmultiplier = 1;
	    }

        mBackground = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // If a stop came before the thread ran, nothing is written, but the completion
                // message or DoneExporting still follows.
                if (CreatingSound == true)
                {
                RandomAccessFile stream = null;
                try
                {
	               // Same timing as CreateSound: 2756 frames per step at 120 bpm and 1/16.
	               samplesperslot = (int) (60f / bpm * samplefrequency) / (slotspermeasure / 4);
	               totalsamples = (numberofslots) * samplesperslot * patternmultiplier;
	        	   SetDrumsCurrentPattern();
				   
				   globalSounds.shufflemax = samplesperslot / 2;
				   if (slotspermeasure == 16)
				   {
					   globalSounds.sound1.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound2.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound3.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound4.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound5.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound6.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound7.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound8.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound9.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound10.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound11.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound12.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound13.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound14.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound15.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
					   globalSounds.sound16.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
				   }
				   if (slotspermeasure == 8)
				   {
					   globalSounds.sound1.ClearShuffleSlots();
					   globalSounds.sound2.ClearShuffleSlots();
					   globalSounds.sound3.ClearShuffleSlots();
					   globalSounds.sound4.ClearShuffleSlots();
					   globalSounds.sound5.ClearShuffleSlots();
					   globalSounds.sound6.ClearShuffleSlots();
					   globalSounds.sound7.ClearShuffleSlots();
					   globalSounds.sound8.ClearShuffleSlots();
					   globalSounds.sound9.ClearShuffleSlots();
					   globalSounds.sound10.ClearShuffleSlots();
					   globalSounds.sound11.ClearShuffleSlots();
					   globalSounds.sound12.ClearShuffleSlots();
					   globalSounds.sound13.ClearShuffleSlots();
					   globalSounds.sound14.ClearShuffleSlots();
					   globalSounds.sound15.ClearShuffleSlots();
					   globalSounds.sound16.ClearShuffleSlots();
				   }
	    		   if (slotspermeasure == 12)
	    		   {
					   globalSounds.sound1.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound2.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound3.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound4.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound5.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound6.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound7.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound8.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound9.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound10.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound11.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound12.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound13.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound14.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound15.SetShuffleSlot(new int[] {2,5,8,11});
					   globalSounds.sound16.SetShuffleSlot(new int[] {2,5,8,11});
	    		   }
	    		   if (slotspermeasure == 32)
	    		   {
	    			   globalSounds.sound1.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound2.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound3.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound4.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound5.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound6.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound7.SetShuffleSlot(new int[] {1,5,9,13});
	    			   globalSounds.sound8.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound9.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound10.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound11.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound12.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound13.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound14.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound15.SetShuffleSlot(new int[] {1,5,9,13});
					   globalSounds.sound16.SetShuffleSlot(new int[] {1,5,9,13});
	    		   }
				   globalSounds.sound1.setSlotTime(samplesperslot);
				   globalSounds.sound2.setSlotTime(samplesperslot);
				   globalSounds.sound3.setSlotTime(samplesperslot);
				   globalSounds.sound4.setSlotTime(samplesperslot);
				   globalSounds.sound5.setSlotTime(samplesperslot);
				   globalSounds.sound6.setSlotTime(samplesperslot);
				   globalSounds.sound7.setSlotTime(samplesperslot);
				   globalSounds.sound8.setSlotTime(samplesperslot);
			   globalSounds.sound1.ResetSound();
			   globalSounds.sound2.ResetSound();
			   globalSounds.sound3.ResetSound();
			   globalSounds.sound4.ResetSound();
			   globalSounds.sound5.ResetSound();
			   globalSounds.sound6.ResetSound();
			   globalSounds.sound7.ResetSound();
			   globalSounds.sound8.ResetSound();
				globalSounds.sound9.setSlotTime(samplesperslot);
				globalSounds.sound10.setSlotTime(samplesperslot);
				globalSounds.sound11.setSlotTime(samplesperslot);
				globalSounds.sound12.setSlotTime(samplesperslot);
				globalSounds.sound13.setSlotTime(samplesperslot);
				globalSounds.sound14.setSlotTime(samplesperslot);
				globalSounds.sound15.setSlotTime(samplesperslot);
				globalSounds.sound16.setSlotTime(samplesperslot);
				globalSounds.sound9.ResetSound();
				globalSounds.sound10.ResetSound();
				globalSounds.sound11.ResetSound();
				globalSounds.sound12.ResetSound();
				globalSounds.sound13.ResetSound();
				globalSounds.sound14.ResetSound();
				globalSounds.sound15.ResetSound();
				globalSounds.sound16.ResetSound();

	        	 short[] samples = new short[samplesperslot * 2];  //left and right sample for every frame of one slot
	             // Frames per progress step: with 44096 frames, the local count passes 5512 about
	             // eight times in all.
	             int samplesbyslot = totalsamples / 8;
	    		 int NumSlots = numberofslots;
	    		 File wavfile = null;
	    		 
	    		 // A named export goes to exportFilename; a preview goes to electrumsound.wav in
	    		 // the electrum folder.
	    		 if (IsExporting == true)
	    		 {
	    			 if (exportringtone == false)
	    			 {
	    				 wavfile = new File(exportFilename + ".wav");
	    			 }
	    			 else
	    			 {
	    				 exportFilename = exportFilename + ".ogg";
	    				 oggOpen(exportFilename);
	    			 }
	    		 }
	    		 else
	    		 {
	        		 // Preview render target.
	        		 wavfile = new File(globalSounds.externalstorage + "/electrum", "electrumsound.wav");
	    		 }
	    		 
	    		 if (exportringtone == false)
	    		 {

				   if (wavfile.exists() == true)
				   {
					   wavfile.delete();
				   }
				   wavfile.createNewFile();
				   stream = new RandomAccessFile(wavfile.getPath(), "rws");


					ByteBuffer fs = ByteBuffer.allocate(4);
					ByteBuffer fz = ByteBuffer.allocate(4);
					fz.order(ByteOrder.LITTLE_ENDIAN);
					fs.order(ByteOrder.LITTLE_ENDIAN);
					// Data size is four bytes per frame: 44096 frames give 176384 bytes and a RIFF
					// size of 176420, the 36 being the 32 bytes of headerdata2 and the data-size
					// field.
					fz.putInt(totalsamples * 4);
					fs.putInt(totalsamples * 4 + 36);
	        		stream.write(headerdata);
	        		stream.write(fs.array());
	        		stream.write(headerdata2);
	        		stream.write(fz.array());
	    		 }

				int soundlen = samplesperslot;
				int progresscount = 0;
				int s = 0;
				int slot = 0;
				int soundi = 0;
				int newbi = 0;

				 while (s < totalsamples)
				 {
					progresscount++;
					if (progresscount > samplesbyslot)
					{
						patternHandler.post(UpdateProgress);
						progresscount = 0;
					}
					 
					// Checked every frame, so a stop ends the export within one frame; the sizes
					// written up front then no longer match the data.
					if (CreatingSound == false)
					 {
						 break;
					 }
					samples[soundi] = (short) 0;
					samples[soundi + 1] = (short) 0;

	                 globalSounds.sound1.Tick(s, slot, samples, soundi);
	                 globalSounds.sound2.Tick(s, slot, samples, soundi);
	                 globalSounds.sound3.Tick(s, slot, samples, soundi);
	                 globalSounds.sound4.Tick(s, slot, samples, soundi);
	                 globalSounds.sound5.Tick(s, slot, samples, soundi);
	                 globalSounds.sound6.Tick(s, slot, samples, soundi);
	                 globalSounds.sound7.Tick(s, slot, samples, soundi);
	                 globalSounds.sound8.Tick(s, slot, samples, soundi);
	                 globalSounds.sound9.Tick(s, slot, samples, soundi);
	                 globalSounds.sound10.Tick(s, slot, samples, soundi);
	                 globalSounds.sound11.Tick(s, slot, samples, soundi);
	                 globalSounds.sound12.Tick(s, slot, samples, soundi);
	                 globalSounds.sound13.Tick(s, slot, samples, soundi);
	                 globalSounds.sound14.Tick(s, slot, samples, soundi);
	                 globalSounds.sound15.Tick(s, slot, samples, soundi);
	                 globalSounds.sound16.Tick(s, slot, samples, soundi);

	                 if (globalSounds.hasvocals == true)
	                 {
	                	 globalSounds.vocals.Tick(s, samples, soundi);
	                 }

					soundi = soundi+2;
					newbi++;
					s++;
					// After each step the buffer is written as little-endian bytes, or handed to
					// the ogg writer as shorts.
					if (newbi >= soundlen)
					{
						slot++;
					    ByteBuffer bufsample = ByteBuffer.allocate(samples.length * 2);
					    bufsample.order(ByteOrder.LITTLE_ENDIAN);
                        for (int i = 0; i < samples.length; i++) bufsample.putShort(samples[i]);
                        if (exportringtone == false)
                        {
                        	stream.write(bufsample.array());
                        }
                        else
                        {
                        	oggWrite(samples, samples.length);
                        }
						// End of a pattern. In sequence mode the next list entry is loaded, and
						// past the last entry CreatingSound turns false so the loop ends;
						// otherwise the same pattern repeats until totalsamples frames are done.
						if (slot >= NumSlots)
						{
							if(PatternSequenceMode == true)
							{
								patterncounter++;
								if (patterncounter >= globalSounds.songsequence.size())
								{
									CreatingSound = false;
								}
								else
								{
									if(globalSounds.songsequence.size() > 0)
									{
									Integer i = new Integer(globalSounds.songsequence.get(patterncounter)); 
									currentpattern = i - 1;
									}
								SetDrumsCurrentPattern();
                            	patternHandler.post(UpdatePattern);
								}
							}
							slot = 0;
						}
						newbi = 0;
						
						soundi = 0;
					}
				 }
				 // The WAV stream or the ogg writer is closed once the loop ends.
				 if (exportringtone == false)
				 {
					 stream.close();
				 }
				 else
				 {
					 oggClose();
	                 try
	                 {
	                	File toscan = new File(exportFilename);
			            Uri uri=Uri.fromFile(toscan);
		                // Asks the media scanner to index the new ringtone file.
		                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		                sendBroadcast(scanFileIntent);
	                 }
	                 catch(Exception e)
	                 {
						
	                 }
				 }
                }
                catch (Exception e)
				   {
            		// Closes whichever output is open and reports the error on the main thread.
            		try { if (stream != null) stream.close(); } catch (Exception e2) {}
            		if (exportringtone) oggClose();
            		globalErrorString = "Error creating sound data: " + "\n" + e.getMessage();
            		patternHandler.post(GlobalErrorHandler);
                   }
                }
				// Preview renders end with the pattern-restore message; exports end with
				// DoneExporting.
				if (IsExporting == false)
				{
					// tell the GUI handler that the sound data is done
					Message msg = new Message();
					msg.what = PLAYSOUNDIDENTIFIER;
					myGUIUpdateHandler.sendMessage(msg);
				}
				else
				{
					patternHandler.post(DoneExporting);
				}
			}
        });
        mBackground.start();
	}

    /**
     * Native methods resolved from the libraries LoadOggLibrary loads; CreateExportedSound calls
     * open, write and close in that order.
     */
    private native void oggOpen(String filename);
    private native void oggClose();
    private native void oggWrite(short[] samples, int samplenum);
    
    /** Swaps the two bytes of a short */
    static short swap (short s)
    {
        // 0x1234 becomes 0x3412. The 0xff mask keeps the sign bits of a negative value out of the
        // low byte.
        return (short)((s << 8) |  (s >> 8 & 0xff)); 
    }
    
    /**
     * Replaces the steps of sounds 1 to 8 with the notes of a MIDI file: each track with events
     * becomes one sound, its notes quantised to the finest division the parser reports and laid
     * out as up to 32 patterns. It also sets tempo, resolution, length and a sequence of 32
     * patterns. Errors are only printed.
     */
    public void loadMIDIFile(String filename)
    {
    	try
    	{
    		// Only sounds 1 to 8 are cleared and refilled.
    		StopPlaying();
    		globalSounds.sound1.ClearAllSlots();
    		globalSounds.sound2.ClearAllSlots();
    		globalSounds.sound3.ClearAllSlots();
    		globalSounds.sound4.ClearAllSlots();
    		globalSounds.sound5.ClearAllSlots();
    		globalSounds.sound6.ClearAllSlots();
    		globalSounds.sound7.ClearAllSlots();
    		globalSounds.sound8.ClearAllSlots();
    		midifile = new FileInputStream(filename);
	        // The whole file is read into memory for the parser; its size comes from File.length.
	        byte[] readdata = new byte[(int) new File(filename).length()];
	        try
	        {
	        	midifile.read(readdata);
				midifile.close();
				midiparser mparser = new midiparser(readdata);
				// The parser is told not to track note-off events.
				mparser.setOption(midiparser.MidiOptions.DO_NOT_TRACK_OFF_NOTES);
				if (mparser.parseHeader() == true)
				{
					short numtracks = mparser.getNumTracks();
					tracks = new miditrack[numtracks];
					for (int i = 0; i < numtracks; i++)
					{
						tracks[i] = new miditrack();
					}
					if (mparser.parseTracks(tracks) == true)
					{
						bpm = mparser.getBpm();
						bpmText.setText(onePlace.format(bpm) + " bpm");
						// A division above 8 is refused: the exception is made and caught right
						// here, printed, and the method returns with sounds 1 to 8 already
						// cleared.
						if (mparser.getMaxDivision() > 8)
						{
							try
							{
								throw new Exception("MIDI file has too high of resolution, max res allowed is 32nd notes");
							}
							catch (Exception e)
							{
								e.printStackTrace();
								return;
							}
						}
						else
						{
							// Resolution is four times the finest division: 4 gives 1/16 and 16
							// steps; 3 or 6 give 1/12 or 1/24 and 12 steps.
							slotspermeasure = mparser.getMaxDivision() * 4;
							resolutionText.setText("1/" + new Integer(slotspermeasure).toString() + " Res.");
							if (slotspermeasure == 24 || slotspermeasure == 12)
							{
								numberofslots = 12;
							}
							else
							{
								numberofslots = 16;
							}
							long ppq = mparser.getPPQ();
			                long d = mparser.getMaxDivision();
			                // f is MIDI ticks per step: 480 ticks per quarter at division 4 gives
			                // 120, so a note at tick 960 lands on step 8.
			                long f = ppq / d;
			                // maxtime covers 32 measures of steps: 4 * 4 * 32 = 512 at division 4.
			                int maxtime = mparser.getMaxDivision() * 4 * 32;
			                int maxslots = mparser.getMaxDivision() * 4;
			                byte[] slotinfo = new byte[maxtime];
			                int soundcounter = 0;
			                // Tracks are walked from the last down to index 1; index 0 is left
			                // out.
			                for (int i = (numtracks - 1); i > 0; i--)
			                {
			                	if (tracks[i].hasEvents() == true)
			                	{
			                	    for (int m = 0; m < maxtime; m++)
					                {
			                	    	// Every step starts with the empty marker before this
			                	    	// track's notes are placed.
			                	    	slotinfo[m] = 48;
					                }
			                		tracks[i].init();
				                	boolean endofnotes = false;
				                	while (endofnotes == false)
				                	{
				                        long slotnum2 = tracks[i].getNextNoteTime();
				                        if (slotnum2 == -1)
				                        {
				                        	endofnotes = true;
				                        }
				                        else {
				                        // A note's step is its tick time divided by f; steps past
				                        // maxtime are dropped.
				                        int slotnum = (int) (slotnum2 / f);
				                        if (slotnum < maxtime)
				                        {
				                        	slotinfo[slotnum] = 49;
				                        }
				                        }
				                    }
				                	byte[][] newslots = new byte[32][maxslots];
				                	soundObj s = globalSounds.sound1;
				                	switch (soundcounter)
				                	{
				                	case 0:
				                		s = globalSounds.sound1;
				                		break;
				                	case 1:
				                		s = globalSounds.sound2;
				                		break;
				                	case 2:
				                		s = globalSounds.sound3;
				                		break;
				                	case 3:
				                		s = globalSounds.sound4;
				                		break;
				                	case 4:
				                		s = globalSounds.sound5;
				                		break;
				                	case 5:
				                		s = globalSounds.sound6;
				                		break;
				                	case 6:
				                		s = globalSounds.sound7;
				                		break;
				                	case 7:
				                		s = globalSounds.sound8;
				                		break;
				                	}

				                	if (tracks[i].trackname != null)
				                	{
				                		// Names longer than 8 characters are cut to their first 7.
				                		if (tracks[i].trackname.length() > 8)
				                		{
				                			s.drumname = tracks[i].trackname.substring(0, 7);
				                		}
				                		else
				                		{
				                			s.drumname = tracks[i].trackname;
				                		}
				                		
				                	}
				                	UpdateDrumNames();

				                	// Rows are patterns: 32 steps per row become 16 and 24 become
				                	// 12. A division of 8 gives 1024 steps, of which only the
				                	// first 32 rows of 16 are filled before the break.
				                	if (maxslots == 32)
				                	{
				                		maxslots = 16;
				                	}
				                	if (maxslots == 24)
				                	{
				                		maxslots = 12;
				                	}
				                	int rows = 0;
				                	int cols = 0;
				                	// Walks the steps in order, filling row by row; at division 4
				                	// the 512 steps fill rows 0 to 31 exactly.
				                	for (int j = 0; j < maxtime; j++)
				                	{

				                			if (slotinfo[j] == 49)
				                			{
				                				s.playslot[rows][cols] = true;
				                				
				                			}
				                			else
				                			{
				                				s.playslot[rows][cols] = false;
				                			}
				                			cols++;
				                			if (cols >= maxslots)
				                			{
				                				rows++;
				                				if (rows > 31)
				                				{
				                					break;
				                				}
				                				cols = 0;
				                			}

				                	}
			                		
				                	// The next track with events goes to the next sound.
				                	soundcounter++;
			                	}
				                
			                }
			                // The sequence is set to patterns 1 to 32, so Play All walks them in
			                // order.
			                DisplaySoundSlots();
			                globalSounds.songsequence.clear();
			                for (int i = 1; i < 33; i++)
			                {
			                	globalSounds.songsequence.add(new Integer(i).toString());
			                }

						}


					}
				}
			} 
	        catch (IOException e)
	        {
				e.printStackTrace();
			}
    	} 
    	catch (FileNotFoundException e)
    	{
			e.printStackTrace();
		}
    }

    /**
     * Copies the MIDI files in the "raw" assets folder to the external storage
     */
    private void CopyMIDIFiles()
    {

    	// Copies every file listed under the raw assets folder into electrum/midifiles, each read
    	// whole into memory using the length openFd reports. Any failure stops the copy without a
    	// message.
    	try
    	{
    		AssetManager assets = this.getAssets();
    		String[] files = assets.list("raw");
            for (int i = 0; i < files.length; i++)
            {
            	String s = files[i];
            	AssetFileDescriptor fd = assets.openFd("raw/" + s);
            	long filesize = fd.getLength();
            	InputStream is = assets.open("raw/" + s, AssetManager.ACCESS_BUFFER);
            	byte[] readdata = new byte[(int) filesize];
            	is.read(readdata);
            	is.close();
            	File toSave = new File(globalSounds.externalstorage + "/electrum/midifiles", s);
            	toSave.createNewFile();
            	FileOutputStream fs = new FileOutputStream(toSave);
            	fs.write(readdata);
            	fs.close();
            	
            	
            }
    	}
    	catch (Exception e)
    	{
    		
    	}
    }

}
