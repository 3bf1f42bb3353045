package electrum2.drums;

import android.app.Activity;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * Main Activity of the drum machine.
 */
public class electrum extends Activity {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	View.OnClickListener volclicklistener;
	
	public static final String PREFS_NAME = "ElectrumPrefsFile";
	
	//WAV header pieces
	static byte[] headerdata={82,73,70,70};
	static byte[] headerdatamono2={ 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, 34, 86, 0, 0, 68, (byte) 172, 0, 0, 2, 0, 16, 0, 100, 97, 116, 97 };
	static byte[] headerdata2={ 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 2, 0, 34, 86, 0, 0, (byte) 136, 88, 1, 0, 4, 0, 16, 0, 100, 97, 116, 97 };
	static boolean oggsaveloaded = false;
	
	/**
	 * These static fields are shared by every instance of this Activity and keep their values when
	 * it is recreated, for as long as the process lives.
	 */
	public static float bpm = 120;
	TextView bpmText;
	LinearLayout bpmlayout;
	miditrack[] tracks;
	public static int numberofslots = 16;
	public static int samplefrequency = 22050;
	/**
	 * This stays 0 until assigned, so anything dividing by it must run after that.
	 */
	public static int samplesperslot;
	public static int slotspermeasure = 16;
	
	AudioTrack padtrack, padtrack2, padtrack3, padtrack4, padtrack5, padtrack6, padtrack7, padtrack8;
	int totalsamples;
	AudioManager mgr;
	
	TextView resolutionText;
	boolean wasMuted;
	FileInputStream midifile;
	
	MediaPlayer testMedia;
	AudioTrack audioTrack;
	/**
	 * It starts at 0 rather than null, so reading or unboxing it before the first update gives
	 * zero.
	 */
	Long timedisplay = new Long(0L);

	float OldY;
	ImageView drumbutton1;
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
	String exportFilename;
	String exportMIDIFilename;
	ProgressBar exportprogress;
	Button flipbutton;
	Button flipbutton2;
	private GestureDetector gestureScanner;
	private GestureDetector gestureScannerDrumSlot;
	String globalErrorString;
	Thread mBackground;
	Window mainwindow;
	ImageView menubutton;
	ViewFlipper padflip;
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
	Handler patternHandler;
	int[] patternNeeded;
	TextView patternText;
	int patterncounter;
	ImageView patterndownbutton;
	int patternmultiplier;
	ImageView patternupbutton;
	ImageView playallbutton;
	ImageView playbutton;
	ImageView playlivebutton;
	ImageView soundView;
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
	ImageView stopbutton;
	ImageButton vocalsbutton;
	Button vocalsmutebutton;
	ImageView volknob;
	boolean wasLongPressed;
	boolean IsPlaying = false;
	
	boolean CreatingSound = false;
	

	public static boolean sequenceplayedfromexternal = false;
	public static int externalsequencepatternpos = 0;
	
		
	public boolean PatternSequenceMode = false;
	
	int currentslotlight = 1;
	
	/**
	 * These two codes must stay distinct from each other so the requests they tag can be told
	 * apart.
	 */
	protected static final int PROGRESSIDENTIFIER = 12335;
	protected static final int PLAYSOUNDIDENTIFIER = 12345;
    
	public boolean IsExporting = false;
	boolean exportMIDIsequence = false;
	
	TextView projecttitle;
	ImageView powerimage;

	public boolean exportringtone = false;
	boolean canStop = false;
	int MAX_DEMO_PATTERNS = 1;
	/**
	 * Always shows one decimal, so 120 prints as 120.0. noPlace rounds to a whole number, so 119.6
	 * prints as 120. DecimalFormat is not synchronized, so use each instance from one thread at a
	 * time.
	 */
	DecimalFormat onePlace = new DecimalFormat("0.0");
	DecimalFormat noPlace = new DecimalFormat("0");
	int currentpattern = 0;
	int currentdrumkit = 1;
	int selectedpattern = 0;
	int currentslot = 0;
	int progresscount = 0;
	boolean audiostarted = false;
	int Position = 0;
	int OldPosition = 0;
	boolean starttracking = false;
	int soundid = 1;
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
	int padpositions = 1;
	
	//Stop playback when the phone rings
	private PhoneStateListener telephonestate = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber){
			// Only the ringing state stops playback. Going off-hook or back to idle does nothing
			// here, so playback does not resume after a call.
			if (state == TelephonyManager.CALL_STATE_RINGING) StopPlaying();
		}
	};
	
	/**
	 * This is final with no initializer, so every constructor must assign it exactly once or the
	 * class will not compile.
	 */
	private final int MY_SDCARD_REQUEST_PERMISSIONS;
	View.OnClickListener flipbuttonclick;
	View.OnClickListener vocalclick;
	View.OnTouchListener vollistener;
	/**
	 * Like the request code above, both detectors are final without initializers and must be set
	 * in each constructor.
	 */
	final GestureDetector soundSlotGestureDetector;
	final GestureDetector drumSlotGestureDetector;
	boolean orientedalready;
	private Runnable UpdatePattern;
	private Runnable GlobalErrorHandler;
	private Runnable DoneExporting;
	private Runnable ShowHelpFirstTime;
	View.OnTouchListener patterndownbuttonTouch;
	View.OnTouchListener patternupbuttonTouch;
	View.OnClickListener bpmlayoutclick;
	View.OnTouchListener soundslotTouch;
	View.OnTouchListener drumbuttonTouch;
	View.OnTouchListener playAllTouch;
	View.OnTouchListener playLiveTouch;
	View.OnTouchListener menubuttontouch;
	View.OnTouchListener playTouch;
	View.OnTouchListener stopTouch;
	View.OnClickListener vocalsmuteclick;
	private Runnable SaveTempPattern;
	public Runnable UpdateProgress;
	Handler myGUIUpdateHandler;
	Runnable UpdateSlotLights;
	Runnable DrumLightReset;
	boolean hasAudioFocus;
	
	/**
	 * Static and null until assigned, shared by all instances.
	 */
	static String versioncheck;
	
	/**
	 * This is boxed, so it is null until assigned, and unboxing it before then throws
	 * NullPointerException.
	 */
	Integer version;
	
}
