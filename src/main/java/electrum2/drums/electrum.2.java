package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import electrum2.drumslite.R;

/**
 * Main drum screen. Sixteen sound slots pick the sound being edited, and sixteen drum buttons
 * toggle its steps in the current pattern. Two flipper pages each show eight slots. Transport,
 * pattern, mixer and menu buttons sit around them.
 */
public class electrum extends Activity 
{
	ImageView soundslot1,soundslot2,soundslot3,soundslot4,soundslot5,soundslot6;
	ImageView soundslot7,soundslot8,soundslot9,soundslot10,soundslot11,soundslot12;
	ImageView soundslot13,soundslot14,soundslot15,soundslot16;
	
	ImageView drumbutton1,drumbutton2,drumbutton3,drumbutton4,drumbutton5,drumbutton6;
	ImageView drumbutton7,drumbutton8,drumbutton9,drumbutton10,drumbutton11,drumbutton12;
	ImageView drumbutton13,drumbutton14,drumbutton15,drumbutton16;
	ImageView volknob;
	ImageView playbutton,stopbutton,menubutton,playlivebutton;
	ImageView soundView;
	ImageView playallbutton;
	boolean wasLongPressed;
	boolean wasMuted;
	
	TextView patternText;
	ProgressBar exportprogress;
	
	ViewFlipper padflip;
	
	Handler patternHandler;
	
	String globalErrorString;
	
	boolean IsPlaying = false;
	
	public boolean PatternSequenceMode = false;
	
	/**
	 * Static, so this position and the flag below are shared by every instance of the screen.
	 */
	public static int externalsequencepatternpos;
	public static boolean sequenceplayedfromexternal = false;
	
	int currentslotlight = 1;
	
	public boolean IsExporting = false;
	
	
	/**
	 * Upper bound on pattern count in this build; pattern indices run from 0 to MAX_DEMO_PATTERNS
	 * - 1.
	 */
	int MAX_DEMO_PATTERNS = 1;
	
	int currentpattern = 0;
	int selectedpattern = 0;
	
	int progresscount = 0;
    
    /**
     * The double-tap handler reads this value, so it must be set on ACTION_DOWN before the event
     * reaches the gesture detector.
     */
    int soundid = 1; //Used in the sound slot gestures (DON'T CHANGE IT)
	
	
	//make sure that pad position is always initially odd(righthand) to start with
	int padpositions = 1;
	private GestureDetector gestureScanner,gestureScannerDrumSlot;
	

	private final int MY_SDCARD_REQUEST_PERMISSIONS = 5550;
	
	
	View.OnClickListener flipbuttonclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			padflip.setAnimation(AnimationUtils.loadAnimation(electrum.this, R.anim.slide_left));
			padflip.showNext();
			wasMuted = false;
			padpositions--;
			// Java's remainder keeps the sign, so negative positions give -1 rather than 1;
			// testing for 0 keeps the parity check right. Example: 1 -> 0 selects sound 9, then 0
			// -> -1 selects sound 1.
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
			// The platform version string is parsed as a number. The toast ties level 8 to Android
			// 2.2. Below that, vocals are muted and the mute button is highlighted instead of
			// opening the screen.
			if(new Integer(sdk).intValue() >= 8)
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
	
	
	View.OnTouchListener vollistener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			// The mixer opens on release, not on press; returning true is what lets ACTION_UP
			// arrive here.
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

			// The double tap is acted on only while the sequence plays. It reselects the last
			// touched slot and sets wasMuted.
			if(globalSounds.IsPlaying)
           	 {
            	
            	 SetSelectedSound(soundid);
            	 wasMuted = true;
            	 DisplaySelectedSound(soundid);

        	}
           
        	return true;
        } 

        @Override
        public void onLongPress (MotionEvent e)
        {

        	soundView.setImageResource(R.drawable.soundslotpushed);

        	// Pad playback is stopped before leaving for settings; request code 30 identifies the
        	// returning result.
        	stopAllPadTracks(); //stop any active pad tracks

        	Intent intent = new Intent(electrum.this,drumsettings.class);

        	// Set before each startActivity of this app's own screens.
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
			// A swipe needs more than 120 px of horizontal travel and more than 200 px/s of
			// horizontal speed. A left swipe shows the next page and decrements padpositions; a
			// right swipe does the opposite. Any other fling returns false.
			if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) 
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
    		    else if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) 
    		    { 
    		    	padflip.setAnimation(AnimationUtils.loadAnimation(electrum.this, R.anim.slide_right));
     		  		padflip.showPrevious();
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

        @Override
        public void onLongPress (MotionEvent e)
        {

        	soundView.setImageResource(R.drawable.drumbuttonpushed);
        	
        	// Marks the current drum-button press as a long press; the touch listener clears it on
        	// the next ACTION_DOWN.
        	wasLongPressed = true;

        }

        @Override
        public void onShowPress (MotionEvent ev)
        {
        }

    }); 
	
	
	boolean orientedalready = false;

   
	private Runnable UpdatePattern = new Runnable()
    {
    	public void run()
    	{
    		Integer cstr = new Integer(currentpattern);
    		// Indices are 0-based but shown 1-based: pattern 0 is displayed as "Pat: 1".
    		cstr = cstr + 1;
    		String pnum = new String(cstr.toString());

    		patternText.setText("Pat: " + pnum);
    		
    		
    		DisplaySoundSlots(); //Update the on_off states of the boxes


    	}
    };
    
    
    /**
     * globalErrorString must be set before this is posted; the toast shows whatever it holds at
     * run time.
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
    
    
    
    private Runnable DoneExporting = new Runnable()
    {
    	public void run()
    	{
    		// Clears the exporting flag before hiding the progress indicators and telling the
    		// user.
    		IsExporting = false;
    		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 
                    Window.PROGRESS_VISIBILITY_OFF);
    		
    		
    		exportprogress.setVisibility(View.INVISIBLE);
    		Toast.makeText(electrum.this, "Exporting finished!", Toast.LENGTH_SHORT).show();
    	}
    };
    
    
    private Runnable ShowHelpFirstTime = new Runnable()
    {
    	public void run()
    	{
    		Intent intent = new Intent(electrum.this, helppage.class);
			
			// Request code 12 identifies the help page when it returns.
			startActivityForResult(intent, 12);
    	}
    };
    
    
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
    			// Clamp at the first pattern so the index never goes negative.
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
    			// With MAX_DEMO_PATTERNS at 1, the only allowed index is 0. Example: from 0 the
    			// press makes 1, 1 <= 0 fails, and the index is reset to 0 with a toast.
    			if(currentpattern <= MAX_DEMO_PATTERNS - 1)
    			{
    				// Within the demo limit, also clamp to the last pattern the sound object
    				// holds.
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
    
    
    View.OnClickListener bpmlayoutclick = new View.OnClickListener()
    {
    	@Override
    	public void onClick(View view)
    	{
    		openOptionsMenu();
    	}
    };
    
    
    /**
     * Maps the touched slot to a sound number 1-16 and remembers it in soundid for the gesture
     * handlers.
     */
    View.OnTouchListener soundslotTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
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
    					if(globalSounds.playpadwhenhit)
    					{
    						stopCurrentPadTrack();
    						playCurrentPadTrack();
    					}
    				}
    				catch(Exception e) {}
    			}
    		}
    		// This runs for every action, not only ACTION_DOWN, so the display follows soundid for
    		// the whole gesture.
    		DisplaySelectedSound(soundid);
    		gestureScanner.onTouchEvent(event);
    		// Returning true claims the touch so the later events of the gesture keep arriving
    		// here and at the detector.
    		return true;
    	}
    };
    
    
    /**
     * The touched button gets the pressed image on ACTION_DOWN. ToggleSound runs only on
     * ACTION_UP, so a press without release changes nothing.
     */
    View.OnTouchListener drumbuttonTouch = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View view, MotionEvent event)
    	{
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			ImageView button = (ImageView)view;
    			button.setImageResource(R.drawable.drumbuttontouched);
    			// Cleared on every press so a long press only counts for the gesture it happened
    			// in.
    			wasLongPressed = false;
    			soundView = button;
    		}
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
    			boolean wasLongPressed = electrum.this.wasLongPressed;
    		}
    		gestureScannerDrumSlot.onTouchEvent(event);
    		return true;
    	}
    };
    
    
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
    			Intent intent = new Intent(electrum.this, demoactivity.class);
    			startActivity(intent);
    		}
    		return true;
    	}
    };
    
    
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
    			// Clears sequence, export, live and external-sequence state before stopping and
    			// recreating the sound. Playback started here is therefore always plain pattern
    			// playback from a reset position.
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
    
    
    View.OnClickListener vocalsmuteclick = new View.OnClickListener()
    {
    	@Override
    	public void onClick(View view)
    	{
    		// Mute state and button highlight are switched together so the highlight always
    		// matches the mute flag.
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
    
    
    private Runnable SaveTempPattern = new Runnable()
    {
    	public void run()
    	{
    		SavePatterns(globalSounds.externalstorage + "/electrum", true);
    	}
    };
    
    
    public Runnable UpdateProgress = new Runnable()
    {
    	public void run()
    	{
    		// Each run advances the export bar by exactly one step.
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
    		if(message.what == 12345)
    		{
    			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 
                        Window.PROGRESS_VISIBILITY_OFF);
    			// The pattern is made current before the refresh is posted, so the label and slots
    			// show the new pattern.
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
    		
    		// All lights are cleared first so at most one button flashes per step.
    		ResetDrumButtonLights();
    		
    		if(globalSounds.IsPlaying)
    		{

    			// Step indices 0-15 light drumbutton1-16; any other value lights none.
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
        	
    		
    		// The flash is cleared 100 ms later, giving a short blink per step. When playback is
    		// stopped, nothing is scheduled and the lights stay cleared.
    		patternHandler.postDelayed(DrumLightReset, 100);
    		       		
    		}
    		
    	}
    };
    
    
    Runnable DrumLightReset = new Runnable()
    {
    	public void run()
    	{
    		ResetDrumButtonLights();
    	}
    };
	
	boolean hasAudioFocus = false;

}
