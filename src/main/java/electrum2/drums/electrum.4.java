package electrum2.drums;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import electrum2.drumslite.R;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Main drum machine screen with sixteen pads and sound slots. It sets up the shared state in
 * globalSounds and registers itself there as MainScreen.
 */
public class electrum extends Activity {
	
	
	Handler patternHandler;

	/**
	 * Static, so the tempo is shared across instances and outlives this activity. It starts at
	 * 120.
	 */
	public static float bpm=120;

	TextView bpmText;
	TextView patternText;
	TextView resolutionText;
	LinearLayout bpmlayout;

	MediaPlayer testMedia;	
	ImageView volknob;
	ViewFlipper padflip;	
	Button flipbutton;
	Button flipbutton2;
	ImageButton vocalsbutton;
	Button vocalsmutebutton;
	TextView projecttitle;
	/**
	 * Shows the tempo with exactly one decimal, so 120 becomes "120.0" and 98.25 becomes "98.3".
	 */
	DecimalFormat onePlace = new DecimalFormat("0.0");
	
	/**
	 * Volume knob position. It is set from globalVolume in onCreate.
	 */
	int Position = 0;
	int OldPosition = 0;
	
	//for select pattern button
	ImageView patternupbutton;
	ImageView patterndownbutton;
	
	//for export
	ProgressBar exportprogress;
	
	//for play button and stop button
	ImageView playbutton;
	ImageView stopbutton;
	
	ImageView playallbutton;
	ImageView playlivebutton;
	ImageView menubutton;

	//for drum buttons
	ImageView drumbutton1;
	ImageView drumbutton2;
	ImageView drumbutton3;
	ImageView drumbutton4;
	ImageView drumbutton5;
	ImageView drumbutton6;
	ImageView drumbutton7;
	ImageView drumbutton8;
	ImageView drumbutton9;
	ImageView drumbutton10;
	ImageView drumbutton11;
	ImageView drumbutton12;
	ImageView drumbutton13;
	ImageView drumbutton14;
	ImageView drumbutton15;
	ImageView drumbutton16;

	ImageView soundslot1;
	ImageView soundslot2;
	ImageView soundslot3;
	ImageView soundslot4;
	ImageView soundslot5;
	ImageView soundslot6;
	ImageView soundslot7;
	ImageView soundslot8;
	ImageView soundslot9;
	ImageView soundslot10;
	ImageView soundslot11;
	ImageView soundslot12;
	ImageView soundslot13;
	ImageView soundslot14;
	ImageView soundslot15;
	ImageView soundslot16;

	
	TextView drumname1;
	TextView drumname2;
	TextView drumname3;
	TextView drumname4;
	TextView drumname5;
	TextView drumname6;
	TextView drumname7;
	TextView drumname8;
	TextView drumname9;
	TextView drumname10;
	TextView drumname11;
	TextView drumname12;
	TextView drumname13;
	TextView drumname14;
	TextView drumname15;
	TextView drumname16;
	
	soundObj pastesound1;
	soundObj pastesound2;
	soundObj pastesound3;
	soundObj pastesound4;
	soundObj pastesound5;
	soundObj pastesound6;
	soundObj pastesound7;
	soundObj pastesound8;
	soundObj pastesound9;
	soundObj pastesound10;
	soundObj pastesound11;
	soundObj pastesound12;
	soundObj pastesound13;
	soundObj pastesound14;
	soundObj pastesound15;
	soundObj pastesound16;	
	
	private GestureDetector gestureScanner;
	
	private GestureDetector gestureScannerDrumSlot;
	
	/**
	 * Holds one entry per pattern, so its length always equals soundObj.NUM_PATTERNS.
	 */
	int[] patternNeeded;	
	
	View.OnClickListener flipbuttonclick;
	View.OnClickListener vocalclick;
	View.OnTouchListener vollistener;
	final GestureDetector soundSlotGestureDetector;
	final GestureDetector drumSlotGestureDetector;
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
    
	
	@Override
	public void onCreate(Bundle icicle) {
	    	super.onCreate(icicle);
	    	
	    	// Window features must be requested before setContentView, or the framework throws.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);

	    	// new String makes a separate object on each create, so it is never the interned
	    	// "lock" literal shared elsewhere.
	    	globalSounds.lockstring=new String("lock");
	    			    	
	    	globalSounds.DPIVAL=getResources().getDisplayMetrics().density;
	    
	    	DisplayMetrics display = new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(display);
	    	 
	    	globalSounds.screenwidth = display.widthPixels;
	    	globalSounds.screenheight= display.heightPixels;
	    	
	    	globalSounds.vocalsfilename="tempvocals.wav";
	    	
	    	// Slot i gets number i, so the sixteen slots map to 0 through 15.
	    	globalSounds.midinumbers=new byte[16];
	    	byte mytempmidi=0;
	    	for (int i=0; i < 16; i++) {
	    		globalSounds.midinumbers[i]=mytempmidi;
	    		
	    		mytempmidi=(byte) (mytempmidi+1);
	    	}
	    	
	    	//Load the ogg library stuff
	    	LoadOggLibrary();
	    	
	    	// Each unusable storage state shows a toast and finishes the activity. The checks read
	    	// the live state, so their order decides which message appears.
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
	    	else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    		Toast.makeText(this, "Sorry, but you need an sdcard installed to use Electrum!", Toast.LENGTH_LONG).show();
	    		finish();
	    	}

            // Read-only storage is also rejected, because samples and exports are written under
            // the storage path.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                    Toast.makeText(this, "Sorry, your SDCARD not writeable for some reason, it's read only!", Toast.LENGTH_LONG).show();
            
                    finish();		    	
                    return;		    	
            }

	    	File sdcard = Environment.getExternalStorageDirectory();

	    	globalSounds.externalstorage=sdcard.getPath();
	    	globalSounds.hasvocals=false;
                        	
        	//load previous external drive path, instead of taking default
    		SharedPreferences settings = getSharedPreferences("ElectrumPrefsFile", 0);

            // A previously saved storage path takes priority over the device default. The default
            // is used only when no preference is stored.
            String exts = settings.getString("externalsdpath", sdcard.getPath());
            String backgroundfolder = settings.getString("background", "default");
            
            globalSounds.externalstorage=exts;

	    	// These folders must be derived after externalstorage is overwritten above, or they
	    	// would point at the default path.
	    	globalSounds.subfolder=globalSounds.externalstorage+"/electrum/samples";
	    	globalSounds.exportsubfolder=globalSounds.externalstorage+"/electrum/exported";
	    	
	    	globalSounds.songsequence=new ArrayList<>();
	    
	    	// This must also come before setContentView on the next lines.
	    	requestWindowFeature(Window.FEATURE_PROGRESS);
	    	globalSounds.IsPlaying=false;
	    	
            //set this so that the proper view is taken
	       	setContentView(R.layout.main); 
	        
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    		    	
	    	custombackground.SetCustomBackground(this, backgroundfolder);
            
            // The hardware volume keys adjust the music stream, not the ringer.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Only extra-large screens follow the sensor. Other sizes keep the orientation set in
            // the manifest.
            if ((getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK) ==
                            Configuration.SCREENLAYOUT_SIZE_XLARGE)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            
	    	patternHandler=new Handler();
	    		    	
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
	       
	    	// The array holds the same objects as sound1 to sound16, so a change through either
	    	// name affects the same slot. Both must be reassigned together if a slot object is
	    	// replaced.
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
	    	
	    	// Every slot starts in its own mute group, equal to its index, so no two slots cut
	    	// each other by default.
	    	for (int i=0; i < 16; i++) {
	    		globalSounds.sounds[i].mutegroup=i;

	    	}
	    	
	    	// This stays false unless a permission request is in flight. See
	    	// AskPermissionAndStartupSdcard and onRequestPermissionsResult.
	    	globalSounds.IsOwnActivity=false;
	    	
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

	    	
	    	globalSounds.globalVolume=1.0;
	    	volknob=(ImageView) findViewById(R.id.mastervolumeknob);
	    
	    	volknob.setOnTouchListener(vollistener);
	    	
	    	
	    	OldPosition=1;
	    	// Maps a volume of 0.0 to 1.0 onto -90 to 90. A volume of 1.0 gives 90 and 0.5 gives
	    	// 0.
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
	    	
			flipbutton=(Button) findViewById(R.id.flipbutton);
	    	flipbutton.setOnClickListener(flipbuttonclick);
	    	
	        flipbutton2=(Button) findViewById(R.id.flipbutton2);
	        flipbutton2.setOnClickListener(flipbuttonclick);
	    	
	    	vocalsbutton =(ImageButton) findViewById(R.id.vocalsbutton);    	
	    	vocalsbutton.setOnClickListener(vocalclick);
	    	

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
	    	
	    	SetDrumsCurrentPattern();
	    	
	    	exportprogress=(ProgressBar) findViewById(R.id.exportprogress);
	    	exportprogress.setVisibility(ProgressBar.INVISIBLE);
	    	
	    	playbutton=(ImageView) findViewById(R.id.playbutton);
	    	stopbutton=(ImageView) findViewById(R.id.stopbutton);
	    	
	    	playbutton.setOnTouchListener(playTouch);
	    	stopbutton.setOnTouchListener(stopTouch);
	    	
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
	    	
	    	// At the default tempo this shows "120.0 bpm".
	    	bpmText.setText( onePlace.format(bpm) +" bpm");
	    	resolutionText=(TextView) findViewById(R.id.resolutiontext);
	    
	    	// The selected sound and the index passed to DisplaySelectedSound refer to the same
	    	// slot. The index is 1-based, so 1 means sound1.
	    	globalSounds.selectedSound=globalSounds.sound1;
	    	
	    	DisplaySelectedSound(1);
	    	DisplaySoundSlots();
	    	
	    	testMedia=new MediaPlayer();
	    	
	    	gestureScanner=this.soundSlotGestureDetector;	
	    	gestureScannerDrumSlot=this.drumSlotGestureDetector;
	    	
	    	// Static reference to this activity, replaced each time onCreate runs.
	    	globalSounds.MainScreen=this;
	    	
	    	globalSounds.livemode=false;
	    	globalSounds.showslotlights=false;
	    	globalSounds.playpadwhenhit=true;
	    	globalSounds.cutpadswhenhit=false;
	    	
	    	// Base sizes are scaled by screen density and truncated to whole pixels. For example,
	    	// 40 at density 1.5 gives 60.
	    	globalSounds.mixerknobsizex=(int) (globalSounds.mixerknobsizexorg*getResources().getDisplayMetrics().density);
	    	globalSounds.mixerknobsizey=(int) ( (globalSounds.mixerknobsizeyorg*getResources().getDisplayMetrics().density));
	    	
	    	globalSounds.
	    	faderhighlightwidth=(int) (globalSounds.faderhighlightwidthorg*getResources().getDisplayMetrics().density);
	    	
	    	globalSounds.
	    	faderhighlightheight=(int) (globalSounds.faderhighlightheightorg*getResources().getDisplayMetrics().density);

	    	globalSounds.faderhighlightright=(int) (globalSounds.faderhighlightrightorg*getResources().getDisplayMetrics().density);
		
	    	// This runs last. On older SDKs, or when permission is already granted, loading
	    	// happens synchronously here, so every view and global must already be set up.
	    	AskPermissionAndStartupSdcard() ;
	 }
	    
		/**
		 * Loads startup data from external storage, first asking for write permission when the
		 * platform requires it. If the user is asked, loading is deferred to
		 * onRequestPermissionsResult.
		 */
		private void AskPermissionAndStartupSdcard() {
			
			// Before API 23, permissions are granted at install time, so there is nothing to ask
			// at runtime.
			if (Build.VERSION.SDK_INT < 23) {
				PrepareAndLoadStartupFromSdCard();
				return;
			}
    		else if (getApplicationContext().checkCallingOrSelfPermission(
    	            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    	            != PackageManager.PERMISSION_GRANTED) {
    	    	// This code must match the case handled in onRequestPermissionsResult, or the
    	    	// grant is never acted on.
    	    	int REQUEST_CODE = 5550;
    	    	String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE };
    	    	
    	    	// Marks that the system permission dialog, not another screen, is taking focus. It
    	    	// is cleared again when the result arrives.
    	    	globalSounds.IsOwnActivity=true;
    	    	//we need to ask the user
    	    	requestPermissions(PERMISSIONS, REQUEST_CODE);
    	    } 
			else {
    			PrepareAndLoadStartupFromSdCard();
    		}
			
		}
    
    /**
     * Resumes startup loading once storage permission is granted. A denial or a cancelled dialog
     * leaves the screen up without loading anything from storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Cleared for every result, including denial and unknown request codes.
    	globalSounds.IsOwnActivity=false;
    	
    	switch (requestCode) {
	        case 5550: {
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
	
}
