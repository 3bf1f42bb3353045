/*
 * Runs the drum mixer screen: sixteen faders, one per sound, plus a master fader, sixteen mute
 * buttons, a reset button and a pan slider, spread across pages of a ViewFlipper that a button or
 * a horizontal fling moves between. All mixer state lives in static fields of globalSounds (sound1
 * to sound16, globalVolume, selectedSound, MainScreen), so this activity reads and writes it there
 * rather than keeping its own copy. onCreate must run first: it finds the views, seeds each fader
 * and mute colour from globalSounds, picks the pan target and wires every listener. After that,
 * touching a fader copies its level into its sound, and pressing it makes that sound the one the
 * pan slider edits. Each mute click flips one flag, recolours its button and asks the main screen
 * to redraw its mute display.
 */
package electrum2.drums;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import electrum2.drumslite.R;

/**
 * Each sound has its own numbered field and listener, and the numbers must line up: fader N, mute
 * button N, muteNClick and controlNtouch all refer to globalSounds.soundN.
 */
public class mixer extends Activity {
	Button flipbutton;
	 /**
	  * Stays null until onCreate points it at soundSlotGestureDetector. Touch listeners for faders
	  * 1 to 16 feed it every event, so a horizontal fling that starts on a fader still turns the
	  * page.
	  */
	 private GestureDetector gestureScanner;
	 ViewFlipper viewflip;
	 /**
	  * Faders 1 to 16 mirror sound1 to sound16. Fader 17 is the master and mirrors
	  * globalSounds.globalVolume.
	  */
	 fadercontrol control1;
	 fadercontrol control2;
	 fadercontrol control3;
	 fadercontrol control4;
	 fadercontrol control5;
	 fadercontrol control6;
	 fadercontrol control7;
	 fadercontrol control8;
	 fadercontrol control9;
	 fadercontrol control10;
	 fadercontrol control11;
	 fadercontrol control12;
	 fadercontrol control13;
	 fadercontrol control14;
	 fadercontrol control15;
	 fadercontrol control16;
	 fadercontrol control17;
	 /**
	  * Range is set to 0..100 in onCreate. It always shows and edits the pan of currentsound, not
	  * of a fixed sound.
	  */
	 SeekBar panslider;
	 /**
	  * Shows the drumname of whichever sound the pan slider is editing.
	  */
	 TextView panname;
	 TextView fadertext1;
	 TextView fadertext2;
	 TextView fadertext3;
	 TextView fadertext4;
	 TextView fadertext5;
	 TextView fadertext6;
	 TextView fadertext7;
	 TextView fadertext8;
	 TextView fadertext9;
	 TextView fadertext10;
	 TextView fadertext11;
	 TextView fadertext12;
	 TextView fadertext13;
	 TextView fadertext14;
	 TextView fadertext15;
	 TextView fadertext16;
	 Button resetbutton;
	 /**
	  * Text colour encodes the mute state: red means the sound is muted and black means it is not.
	  * DoMuteButtons and the muteNClick handlers keep it in step.
	  */
	 Button mutebutton1;
	 Button mutebutton2;
	 Button mutebutton3;
	 Button mutebutton4;
	 Button mutebutton5;
	 Button mutebutton6;
	 Button mutebutton7;
	 Button mutebutton8;
	 Button mutebutton9;
	 Button mutebutton10;
	 Button mutebutton11;
	 Button mutebutton12;
	 Button mutebutton13;
	 Button mutebutton14;
	 Button mutebutton15;
	 Button mutebutton16;
	 /**
	  * Minimum horizontal travel, in pixels, between the down event and the current event of a
	  * fling. For example, a down at x=400 and an end at x=250 travel 150, which counts as a left
	  * swipe.
	  */
	 private static final int SWIPE_MIN_DISTANCE = 120;
	    /**
	     * Minimum horizontal fling speed, in pixels per second. It is compared with the absolute
	     * velocity, so one limit serves both directions.
	     */
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	 /**
	  * Has the same effect as a left fling: moves to the next page with the slide_left animation.
	  */
	 View.OnClickListener flipbuttonclick=new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The animation is attached before showNext so the page change plays it.
				viewflip.setAnimation(AnimationUtils.loadAnimation(mixer.this, R.anim.slide_left));
				// ViewFlipper wraps around, so pressing this on the last page returns to the first
				// page.
				viewflip.showNext();
			}
		};
		
		/**
		 * Display size in pixels, captured in onCreate from the default display's metrics.
		 */
		int ScreenWidth;
		int ScreenHeight;
		
		
		/**
		 * Builds the screen from the fader layout and copies the current state from globalSounds
		 * into every control. Listeners are attached after the initial values are set where that
		 * matters (see the pan slider below).
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Must come before every findViewById below, or those lookups would find nothing.
	        setContentView(R.layout.fader);
	        viewflip=(ViewFlipper)findViewById(R.id.viewflip);
	        // Lets the hardware volume keys adjust the music stream while this screen is in front.
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        flipbutton=(Button)findViewById(R.id.flipbutton);
	        flipbutton.setOnClickListener(flipbuttonclick);
	        // Field initializers run before onCreate, so soundSlotGestureDetector is already built
	        // when it is assigned here.
	        gestureScanner = soundSlotGestureDetector;
	        
	        DisplayMetrics dm = new DisplayMetrics();
	        // getMetrics fills dm in place with the current display size.
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        ScreenWidth=dm.widthPixels;
	        ScreenHeight=dm.heightPixels;
	        fadertext1=(TextView)findViewById(R.id.mixertext1);
	        fadertext2=(TextView)findViewById(R.id.mixertext2);
	        fadertext3=(TextView)findViewById(R.id.mixertext3);
	        fadertext4=(TextView)findViewById(R.id.mixertext4);
	        fadertext5=(TextView)findViewById(R.id.mixertext5);
	        fadertext6=(TextView)findViewById(R.id.mixertext6);
	        fadertext7=(TextView)findViewById(R.id.mixertext7);
	        fadertext8=(TextView)findViewById(R.id.mixertext8);
	        fadertext9=(TextView)findViewById(R.id.mixertext9);
	        fadertext10=(TextView)findViewById(R.id.mixertext10);
	        fadertext11=(TextView)findViewById(R.id.mixertext11);
	        fadertext12=(TextView)findViewById(R.id.mixertext12);
	        fadertext13=(TextView)findViewById(R.id.mixertext13);
	        fadertext14=(TextView)findViewById(R.id.mixertext14);
	        fadertext15=(TextView)findViewById(R.id.mixertext15);
	        fadertext16=(TextView)findViewById(R.id.mixertext16);
	        resetbutton=(Button)findViewById(R.id.resetmixer);
	        // Restores every volume and the master to full. Mute and pan are not touched.
	        resetbutton.setOnClickListener(resetclick);
	        mutebutton1=(Button)findViewById(R.id.mutebutton1);
	        mutebutton2=(Button)findViewById(R.id.mutebutton2);
	        mutebutton3=(Button)findViewById(R.id.mutebutton3);
	        mutebutton4=(Button)findViewById(R.id.mutebutton4);
	        mutebutton5=(Button)findViewById(R.id.mutebutton5);
	        mutebutton6=(Button)findViewById(R.id.mutebutton6);
	        mutebutton7=(Button)findViewById(R.id.mutebutton7);
	        mutebutton8=(Button)findViewById(R.id.mutebutton8);
	        mutebutton9=(Button)findViewById(R.id.mutebutton9);
	        mutebutton10=(Button)findViewById(R.id.mutebutton10);
	        mutebutton11=(Button)findViewById(R.id.mutebutton11);
	        mutebutton12=(Button)findViewById(R.id.mutebutton12);
	        mutebutton13=(Button)findViewById(R.id.mutebutton13);
	        mutebutton14=(Button)findViewById(R.id.mutebutton14);
	        mutebutton15=(Button)findViewById(R.id.mutebutton15);
	        mutebutton16=(Button)findViewById(R.id.mutebutton16);
	        // Each button gets the listener with its own number; swapping two would toggle the
	        // wrong sound.
	        mutebutton1.setOnClickListener(mute1Click);
	        mutebutton2.setOnClickListener(mute2Click);
	        mutebutton3.setOnClickListener(mute3Click);
	        mutebutton4.setOnClickListener(mute4Click);
	        mutebutton5.setOnClickListener(mute5Click);
	        mutebutton6.setOnClickListener(mute6Click);
	        mutebutton7.setOnClickListener(mute7Click);
	        mutebutton8.setOnClickListener(mute8Click);
	        mutebutton9.setOnClickListener(mute9Click);
	        mutebutton10.setOnClickListener(mute10Click);
	        mutebutton11.setOnClickListener(mute11Click);
	        mutebutton12.setOnClickListener(mute12Click);
	        mutebutton13.setOnClickListener(mute13Click);
	        mutebutton14.setOnClickListener(mute14Click);
	        mutebutton15.setOnClickListener(mute15Click);
	        mutebutton16.setOnClickListener(mute16Click);
	       
	        
	        // The layout must declare fader1 to fader17 as fadercontrol views, or this cast throws
	        // ClassCastException.
	        control1=(fadercontrol)findViewById(R.id.fader1);
	        // Seeds the fader from the sound's stored volume, so reopening the mixer shows the
	        // levels already in use instead of defaults.
	        control1.SetVolume(globalSounds.sound1.GetVolume());
	        
	        // The touch listener pushes the fader's level back into sound1 and selects sound1 for
	        // panning.
	        control1.setOnTouchListener(control1touch);
	        // Labels the fader with the sound's drumname.
	        control1.setText(globalSounds.sound1.drumname);
	        control2=(fadercontrol)findViewById(R.id.fader2);
	        control2.SetVolume(globalSounds.sound2.GetVolume());
	        
	        control2.setOnTouchListener(control2touch);
	        control2.setText(globalSounds.sound2.drumname);
	        control3=(fadercontrol)findViewById(R.id.fader3);
	        control3.SetVolume(globalSounds.sound3.GetVolume());
	        
	        control3.setOnTouchListener(control3touch);
	        control3.setText(globalSounds.sound3.drumname);
	        control4=(fadercontrol)findViewById(R.id.fader4);
	        control4.SetVolume(globalSounds.sound4.GetVolume());
	        
	        control4.setOnTouchListener(control4touch);
	        control4.setText(globalSounds.sound4.drumname);
	        control5=(fadercontrol)findViewById(R.id.fader5);
	        control5.SetVolume(globalSounds.sound5.GetVolume());
	        
	        control5.setOnTouchListener(control5touch);
	        control5.setText(globalSounds.sound5.drumname);
	        control6=(fadercontrol)findViewById(R.id.fader6);
	        control6.SetVolume(globalSounds.sound6.GetVolume());
	        
	        control6.setOnTouchListener(control6touch);
	        control6.setText(globalSounds.sound6.drumname);
	        control7=(fadercontrol)findViewById(R.id.fader7);
	        control7.SetVolume(globalSounds.sound7.GetVolume());
	        
	        control7.setOnTouchListener(control7touch);
	        control7.setText(globalSounds.sound7.drumname);
	        control8=(fadercontrol)findViewById(R.id.fader8);
	        control8.SetVolume(globalSounds.sound8.GetVolume());
	        
	        control8.setOnTouchListener(control8touch);
	        control8.setText(globalSounds.sound8.drumname);
	        control9=(fadercontrol)findViewById(R.id.fader9);
	        control9.SetVolume(globalSounds.sound9.GetVolume());
	        
	        control9.setOnTouchListener(control9touch);
	        control9.setText(globalSounds.sound9.drumname);
	        control10=(fadercontrol)findViewById(R.id.fader10);
	        control10.SetVolume(globalSounds.sound10.GetVolume());
	        
	        control10.setOnTouchListener(control10touch);
	        control10.setText(globalSounds.sound10.drumname);
	        control11=(fadercontrol)findViewById(R.id.fader11);
	        control11.SetVolume(globalSounds.sound11.GetVolume());
	        
	        control11.setOnTouchListener(control11touch);
	        control11.setText(globalSounds.sound11.drumname);
	        control12=(fadercontrol)findViewById(R.id.fader12);
	        control12.SetVolume(globalSounds.sound12.GetVolume());
	        
	        control12.setOnTouchListener(control12touch);
	        control12.setText(globalSounds.sound12.drumname);
	        control13=(fadercontrol)findViewById(R.id.fader13);
	        control13.SetVolume(globalSounds.sound13.GetVolume());
	        
	        control13.setOnTouchListener(control13touch);
	        control13.setText(globalSounds.sound13.drumname);
	        control14=(fadercontrol)findViewById(R.id.fader14);
	        control14.SetVolume(globalSounds.sound14.GetVolume());
	        
	        control14.setOnTouchListener(control14touch);
	        control14.setText(globalSounds.sound14.drumname);
	        control15=(fadercontrol)findViewById(R.id.fader15);
	        control15.SetVolume(globalSounds.sound15.GetVolume());
	        
	        control15.setOnTouchListener(control15touch);
	        control15.setText(globalSounds.sound15.drumname);
	        control16=(fadercontrol)findViewById(R.id.fader16);
	        control16.SetVolume(globalSounds.sound16.GetVolume());
	        
	        control16.setOnTouchListener(control16touch);
	        control16.setText(globalSounds.sound16.drumname);
	        // The master fader takes its start value from globalSounds.globalVolume, cast to float
	        // for SetVolume. It has no mute button and no pan, and its listener bypasses the
	        // gesture detector.
	        control17=(fadercontrol)findViewById(R.id.fader17);
	        control17.SetVolume((float)globalSounds.globalVolume);
	        control17.setOnTouchListener(control17touch);
	        control17.setText("Master");
	        panslider=(SeekBar)findViewById(R.id.panslider);
	        panname=(TextView)findViewById(R.id.panname);
	        // Pan is edited on a 0..100 scale. A SeekBar clamps any progress outside 0..max, so a
	        // stored pan above 100 would show as 100.
	        panslider.setMax(100);
	        // AdjustPan reads currentsound, so the starting pan target is set here before it runs.
	        currentsound=globalSounds.selectedSound;
	        // Moves the slider and label to the selected sound's pan and name.
	        AdjustPan();
	        // The listener is attached after AdjustPan, so setting the initial progress does not
	        // fire onProgressChanged and write the pan straight back.
	        panslider.setOnSeekBarChangeListener(panchange);
	        // Colours the mute buttons from the current flags once all sixteen have been found.
	        DoMuteButtons();
	       

	       
	    }
		
		/**
		 * Sets each of the sixteen mute buttons red when its sound's track mute is on and black
		 * otherwise. It only reads flags and never changes them. In the code shown it runs from
		 * onCreate, while the click handlers recolour single buttons themselves.
		 */
		private void DoMuteButtons()
		{
			if(globalSounds.sound1.getTrackMute()==true){
				mutebutton1.setTextColor(Color.RED);
			}
			else
			{
				mutebutton1.setTextColor(Color.BLACK);
			}
			
			if(globalSounds.sound2.getTrackMute()==true){
				mutebutton2.setTextColor(Color.RED);
			}
			else
			{
				mutebutton2.setTextColor(Color.BLACK);
			}
			
			if(globalSounds.sound3.getTrackMute()==true){
				mutebutton3.setTextColor(Color.RED);
			}
			else
			{
				mutebutton3.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound4.getTrackMute()==true){
				mutebutton4.setTextColor(Color.RED);
			}
			else
			{
				mutebutton4.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound5.getTrackMute()==true){
				mutebutton5.setTextColor(Color.RED);
			}
			else
			{
				mutebutton5.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound6.getTrackMute()==true){
				mutebutton6.setTextColor(Color.RED);
			}
			else
			{
				mutebutton6.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound7.getTrackMute()==true){
				mutebutton7.setTextColor(Color.RED);
			}
			else
			{
				mutebutton7.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound8.getTrackMute()==true){
				mutebutton8.setTextColor(Color.RED);
			}
			else
			{
				mutebutton8.setTextColor(Color.BLACK);
			}
			
			if(globalSounds.sound9.getTrackMute()==true){
				mutebutton9.setTextColor(Color.RED);
			}
			else
			{
				mutebutton9.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound10.getTrackMute()==true){
				mutebutton10.setTextColor(Color.RED);
			}
			else
			{
				mutebutton10.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound11.getTrackMute()==true){
				mutebutton11.setTextColor(Color.RED);
			}
			else
			{
				mutebutton11.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound12.getTrackMute()==true){
				mutebutton12.setTextColor(Color.RED);
			}
			else
			{
				mutebutton12.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound13.getTrackMute()==true){
				mutebutton13.setTextColor(Color.RED);
			}
			else
			{
				mutebutton13.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound14.getTrackMute()==true){
				mutebutton14.setTextColor(Color.RED);
			}
			else
			{
				mutebutton14.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound15.getTrackMute()==true){
				mutebutton15.setTextColor(Color.RED);
			}
			else
			{
				mutebutton15.setTextColor(Color.BLACK);
			}
			if(globalSounds.sound16.getTrackMute()==true){
				mutebutton16.setTextColor(Color.RED);
			}
			else
			{
				mutebutton16.setTextColor(Color.BLACK);
			}
			
		
		}
		
		/**
		 * Built as a field initializer so it exists before onCreate assigns it to gestureScanner.
		 * Only horizontal flings are recognised; other gestures fall through to
		 * SimpleOnGestureListener's defaults.
		 */
		final GestureDetector soundSlotGestureDetector = new GestureDetector(

				new GestureDetector.SimpleOnGestureListener() {

					// e1 is the down event that started the gesture and e2 is the current one. A
					// right-to-left fling shows the next page with slide_left, and a left-to-right
					// fling shows the previous page with slide_right.
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Example: down at x=500, current at x=300, velocityX=-800. Then
						// 500-300=200 is above 120 and |-800| is above 200, so the page advances.
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						viewflip.setAnimation(AnimationUtils.loadAnimation(mixer.this, R.anim.slide_left));
							viewflip.showNext();
					        
							return true;
						}

						else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							
							// The mirror case: the finger moved to the right far and fast enough,
							// so the flipper steps back one page.
							viewflip.setAnimation(AnimationUtils.loadAnimation(mixer.this, R.anim.slide_right));
							viewflip.showPrevious();
							return true;
						
						}

						// It returns true even when neither threshold is met. The fader touch
						// listeners ignore this result anyway.
						return true;
					}
				});
		
		/**
		 * Only onProgressChanged acts. The start and stop tracking callbacks are left empty on
		 * purpose.
		 */
		OnSeekBarChangeListener panchange=new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This also runs when AdjustPan calls setProgress (fromUser is false then). By
				// that point currentsound already points at the newly selected sound, so it just
				// writes back the pan that was just read.
				currentsound.SetPan(panslider.getProgress());
				
			}
		};
		
		/**
		 * Must be called whenever currentsound changes; otherwise the slider would keep showing,
		 * and then edit, the previous sound's pan.
		 */
		private void AdjustPan()
		{
			panslider.setProgress(currentsound.GetPan());
			panname.setText(currentsound.drumname);
		}
		
		/**
		 * The sound the pan slider edits. It starts as globalSounds.selectedSound and changes on
		 * the first-finger press of any fader from 1 to 16. The master fader never changes it.
		 */
		soundObj currentsound;
		/**
		 * Flips sound1's track mute and recolours mutebutton1 to match. The flag is read again on
		 * every click, so the colour follows the stored state even if another screen changed it.
		 */
		OnClickListener mute1Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound1.getTrackMute()==true){
					globalSounds.sound1.setTrackMute(false);
					mutebutton1.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound1.setTrackMute(true);
					mutebutton1.setTextColor(Color.RED);
				}
				// Runs after the flag change so the main screen redraws its mute indicators from
				// the new state. It requires globalSounds.MainScreen to be set.
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		/**
		 * Same toggle as mute1Click, for sound2 and mutebutton2.
		 */
		OnClickListener mute2Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound2.getTrackMute()==true){
					globalSounds.sound2.setTrackMute(false);
					mutebutton2.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound2.setTrackMute(true);
					mutebutton2.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		OnClickListener mute3Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound3.getTrackMute()==true){
					globalSounds.sound3.setTrackMute(false);
					mutebutton3.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound3.setTrackMute(true);
					mutebutton3.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		OnClickListener mute4Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound4.getTrackMute()==true){
					globalSounds.sound4.setTrackMute(false);
					mutebutton4.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound4.setTrackMute(true);
					mutebutton4.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		
		OnClickListener mute5Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound5.getTrackMute()==true){
					globalSounds.sound5.setTrackMute(false);
					mutebutton5.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound5.setTrackMute(true);
					mutebutton5.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		
		OnClickListener mute6Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound6.getTrackMute()==true){
					globalSounds.sound6.setTrackMute(false);
					mutebutton6.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound6.setTrackMute(true);
					mutebutton6.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		
		/**
		 * Same toggle as mute1Click, for sound7 and mutebutton7.
		 */
		OnClickListener mute7Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound7.getTrackMute()==true){
					globalSounds.sound7.setTrackMute(false);
					mutebutton7.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound7.setTrackMute(true);
					mutebutton7.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		OnClickListener mute8Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound8.getTrackMute()==true){
					globalSounds.sound8.setTrackMute(false);
					mutebutton8.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound8.setTrackMute(true);
					mutebutton8.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		
		OnClickListener mute9Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound9.getTrackMute()==true){
					globalSounds.sound9.setTrackMute(false);
					mutebutton9.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound9.setTrackMute(true);
					mutebutton9.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		OnClickListener mute10Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound10.getTrackMute()==true){
					globalSounds.sound10.setTrackMute(false);
					mutebutton10.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound10.setTrackMute(true);
					mutebutton10.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		OnClickListener mute11Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound11.getTrackMute()==true){
					globalSounds.sound11.setTrackMute(false);
					mutebutton11.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound11.setTrackMute(true);
					mutebutton11.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		
		/**
		 * Same toggle as mute1Click, for sound12 and mutebutton12.
		 */
		OnClickListener mute12Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound12.getTrackMute()==true){
					globalSounds.sound12.setTrackMute(false);
					mutebutton12.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound12.setTrackMute(true);
					mutebutton12.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		OnClickListener mute13Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound13.getTrackMute()==true){
					globalSounds.sound13.setTrackMute(false);
					mutebutton13.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound13.setTrackMute(true);
					mutebutton13.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		
		OnClickListener mute14Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound14.getTrackMute()==true){
					globalSounds.sound14.setTrackMute(false);
					mutebutton14.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound14.setTrackMute(true);
					mutebutton14.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		OnClickListener mute15Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound15.getTrackMute()==true){
					globalSounds.sound15.setTrackMute(false);
					mutebutton15.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound15.setTrackMute(true);
					mutebutton15.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		
		/**
		 * Same toggle as mute1Click, for sound16 and mutebutton16.
		 */
		OnClickListener mute16Click=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(globalSounds.sound16.getTrackMute()==true){
					globalSounds.sound16.setTrackMute(false);
					mutebutton16.setTextColor(Color.BLACK);
				}
				else
				{
					globalSounds.sound16.setTrackMute(true);
					mutebutton16.setTextColor(Color.RED);
				}
				globalSounds.MainScreen.ShowSoundMutes();
			}
		};
		
		/**
		 * Sets all sixteen sound volumes and the master volume to 1.0, then copies 1.0 into all
		 * seventeen faders. Both halves are needed: faders only push their level into a sound when
		 * touched, so updating the sounds alone would leave the faders showing old levels.
		 */
		View.OnClickListener resetclick=new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				globalSounds.sound1.SetVolume(1.0f);
				globalSounds.sound2.SetVolume(1.0f);
				globalSounds.sound3.SetVolume(1.0f);
				globalSounds.sound4.SetVolume(1.0f);
				globalSounds.sound5.SetVolume(1.0f);
				globalSounds.sound6.SetVolume(1.0f);
				globalSounds.sound7.SetVolume(1.0f);
				globalSounds.sound8.SetVolume(1.0f);
				globalSounds.sound9.SetVolume(1.0f);
				globalSounds.sound10.SetVolume(1.0f);
				globalSounds.sound11.SetVolume(1.0f);
				globalSounds.sound12.SetVolume(1.0f);
				globalSounds.sound13.SetVolume(1.0f);
				globalSounds.sound14.SetVolume(1.0f);
				globalSounds.sound15.SetVolume(1.0f);
				globalSounds.sound16.SetVolume(1.0f);
				// Resets the master level, which fader 17 mirrors.
				globalSounds.globalVolume=1.0f;
				// Brings every fader display in line with the values just stored.
				control1.SetVolume(1.0f);
				control2.SetVolume(1.0f);
				control3.SetVolume(1.0f);
				control4.SetVolume(1.0f);
				control5.SetVolume(1.0f);
				control6.SetVolume(1.0f);
				control7.SetVolume(1.0f);
				control8.SetVolume(1.0f);
				control9.SetVolume(1.0f);
				control10.SetVolume(1.0f);
				control11.SetVolume(1.0f);
				control12.SetVolume(1.0f);
				control13.SetVolume(1.0f);
				control14.SetVolume(1.0f);
				control15.SetVolume(1.0f);
				control16.SetVolume(1.0f);
				control17.SetVolume(1.0f);
			}
		};
		
		/**
		 * The view gets the event first because this listener returns true: a listener that
		 * consumes the event stops the view's own onTouchEvent from running, so it is called by
		 * hand. The event then goes to the gesture detector for page flings. The volume is read
		 * after the fader has handled the event and is copied on every action (down, move and up),
		 * not only when the finger lifts.
		 */
		OnTouchListener control1touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound1.SetVolume(control1.GetVolume());
				// getAction is compared unmasked, so only the first finger's ACTION_DOWN selects
				// sound1 for panning; extra-pointer presses do not.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound1;
				AdjustPan();
				}
				return true;
			}
		};
		/**
		 * Same pattern as control1touch, for fader 2 and sound2.
		 */
		OnTouchListener control2touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound2.SetVolume(control2.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound2;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control3touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound3.SetVolume(control3.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound3;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control4touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound4.SetVolume(control4.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound4;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control5touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound5.SetVolume(control5.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound5;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control6touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound6.SetVolume(control6.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound6;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control7touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound7.SetVolume(control7.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound7;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control8touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound8.SetVolume(control8.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound8;
				AdjustPan();
				}
				return true;
			}
		};
		/**
		 * Same pattern as control1touch, for fader 9 and sound9.
		 */
		OnTouchListener control9touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound9.SetVolume(control9.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound9;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control10touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound10.SetVolume(control10.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound10;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control11touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound11.SetVolume(control11.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound11;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control12touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound12.SetVolume(control12.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound12;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control13touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound13.SetVolume(control13.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound13;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control14touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound14.SetVolume(control14.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound14;
				AdjustPan();
				}
				return true;
			}
		};
		OnTouchListener control15touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound15.SetVolume(control15.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound15;
				AdjustPan();
				}
				return true;
			}
		};
		/**
		 * Same pattern as control1touch, for fader 16 and sound16.
		 */
		OnTouchListener control16touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				gestureScanner.onTouchEvent(event);
				globalSounds.sound16.SetVolume(control16.GetVolume());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				currentsound=globalSounds.sound16;
				AdjustPan();
				}
				return true;
			}
		};
		/**
		 * Touch handling for the master fader. Unlike faders 1 to 16, it skips the gesture
		 * detector, so flings over it do not turn the page, and it never changes currentsound or
		 * the pan slider.
		 */
		OnTouchListener control17touch=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.onTouchEvent( event );
				// Copied on every touch event, so globalVolume follows the fader while it is being
				// dragged.
				globalSounds.globalVolume=control17.GetVolume();
				return true;
			}
		};
}
