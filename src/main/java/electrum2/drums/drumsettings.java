/*
 * Lets the user edit the currently selected drum sound, which lives in the shared
 * globalSounds.selectedSound, and hear a preview of it. onCreate finds the views and attaches the
 * listeners. Most listeners change the selected sound directly and then refresh the screen through
 * InitDisplayValues and DoFxButtonColors. Some settings open another screen with
 * startActivityForResult; onActivityResult handles what that screen returns and uses the
 * WasRecording, fxchanging and mutegroupchanging flags to decide whether a cancel restores the
 * backup sample. When a pitch, bpm-fit or reverse change alters the sample's full length,
 * samplelen and startpos are rescaled by the ratio of new to old full length before ApplyEffects
 * runs.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.text.DecimalFormat;

public class drumsettings extends Activity {
    EditText drumname;
    TextView drumsamplename;
    Button loadsamplebutton;
    Button okbutton;
    Button playsamplebutton;
    Button stopsamplebutton;
	Button recordsamplebutton;
	Button testbutton;
	Button test2button;
	Button copybutton;
	Button pastebutton;
	
	Button sampleleft;
	Button sampleright;
	Button fxbutton;
	Button fxreversebutton;
	Button fxreverbbutton;
	Button fxstereospreadbutton;
	Button retrigbutton;
	Button fxdistbutton;
	Button mutegroupbutton;
	
	TextView mutegrouptext;
	
	ImageView volknob;
	TextView voltext;
	CheckBox bpmbutton;		
	
	/**
	 * Preview track, built fresh on each play press and released by StopSounds or replaced by the
	 * next play.
	 */
	AudioTrack padtrack;
	AudioRecord samplerecorder;	
	/**
	 * Set just before a sub-screen is launched, together with mutegroupchanging and fxchanging.
	 * onActivityResult reads them to tell which screen a cancel came from, then clears all three.
	 */
	boolean WasRecording=false;
	boolean mutegroupchanging=false;
	     wavedisplay wave;
	      
	RotateAnimation lrotator;
	RotateAnimation rotator;
	/**
	 * Knob angle in degrees. A drag keeps it within -85..360, and SetVolumeAndLengthText turns it
	 * into a volume as (Position + 90) / 180. For example, 0 gives 0.5 and 360 gives 2.5.
	 */
	int Position=0;
	int OldPosition=0;
	/**
	 * Volume of the selected sound as shown on the knob. Between InitDisplayValues and the next
	 * drag it holds samplevolume.
	 */
	double volval;
	/**
	 * Y position of the previous touch event, so each move adds only the change since the last
	 * event.
	 */
	float OldY;
	/**
	 * True only between ACTION_DOWN and ACTION_UP on the knob; move events are ignored while it is
	 * false.
	 */
	boolean starttracking=false;
	
	int lPosition=0;
	int lOldPosition=0;
	float lOldY;
	boolean lstarttracking=false;
	/**
	 * Also set true for the length of a synchronous reverse toggle, and reset afterwards.
	 */
	boolean fxchanging=false;
	
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.drumsetting);

    // Stretches the window to the full display width.
    Display display = getWindowManager().getDefaultDisplay(); 
    int width = display.getWidth();
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = width;
    getWindow().setAttributes(lp);
    // Keeps the soft keyboard closed when the screen opens, even though the name EditText is
    // present.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    drumname=(EditText)findViewById(R.id.drumname);
    drumsamplename=(TextView)findViewById(R.id.drumsamplefile);
    loadsamplebutton=(Button)findViewById(R.id.loadsamplebutton);
    okbutton=(Button)findViewById(R.id.drumokbutton);
    playsamplebutton=(Button)findViewById(R.id.drumplaybutton);
    recordsamplebutton=(Button)findViewById(R.id.drumrecordbutton);
	testbutton=(Button)findViewById(R.id.testbutton);
	test2button=(Button)findViewById(R.id.test2button);
	bpmbutton=(CheckBox)findViewById(R.id.bpmbutton);
    stopsamplebutton=(Button)findViewById(R.id.drumstopbutton);
    copybutton=(Button)findViewById(R.id.copybutton);
    pastebutton=(Button)findViewById(R.id.pastebutton);
    sampleleft=(Button)findViewById(R.id.SampleLeft);
    sampleright=(Button)findViewById(R.id.SampleRight);
    fxbutton=(Button)findViewById(R.id.fxsettingbutton);
    fxbutton.setOnClickListener(fxlistener);
    fxreversebutton=(Button) findViewById(R.id.reversebutton);
    fxreversebutton.setOnClickListener(fxreverselistener);
    fxreverbbutton=(Button) findViewById(R.id.reverbbutton);
    fxreverbbutton.setOnClickListener(fxreverblistener);
    fxstereospreadbutton=(Button) findViewById(R.id.stereospreadbutton);
    fxstereospreadbutton.setOnClickListener(fxstereospreadlistener);
    volknob=(ImageView)findViewById(R.id.volumeknob);
    voltext=(TextView)findViewById(R.id.volumetext);

    volknob.setOnTouchListener(vollistener);
    wave=(wavedisplay) findViewById(R.id.wavegraph);
    wave.setOnClickListener(waveclicklistener);
    mutegroupbutton=(Button)findViewById(R.id.mutegroupbutton);
    mutegroupbutton.setOnClickListener(mutegroupbuttonclick);
    mutegrouptext=(TextView) findViewById(R.id.mutegrouptext);

    okbutton.setOnClickListener(btnOkClick);

    loadsamplebutton.setOnClickListener(btnSampleLoadClick);
    playsamplebutton.setOnClickListener(drumplaylistener);
    stopsamplebutton.setOnClickListener(stopsamplelistener);
    recordsamplebutton.setOnClickListener(recordsamplelistener);
	testbutton.setOnClickListener(btnTestClick);
	test2button.setOnClickListener(btnTest2Click);
	bpmbutton.setOnClickListener(bpmOnClick);
    sampleleft.setOnClickListener(sampleleftlistener);
    sampleright.setOnClickListener(samplerightlistener);
    copybutton.setOnClickListener(copyclick);
    pastebutton.setOnClickListener(pasteclick);
    retrigbutton=(Button) findViewById(R.id.retrigbutton);
    retrigbutton.setOnClickListener(retriglistener);
    
    fxdistbutton=(Button)findViewById(R.id.fxdistbutton);
    fxdistbutton.setOnClickListener(fxdistortionlistener);

	// Falls back to sound1 so that the dereferences of selectedSound below and in every listener
	// have a target.
	if (globalSounds.selectedSound==null)
	 {
	 	globalSounds.selectedSound=globalSounds.sound1;
	 }
              
    // Runs only after every button has been looked up, because it sets their text colours.
    DoFxButtonColors();
  
    InitDisplayValues();
    
    // Hardware volume keys then adjust the music stream, which is the stream the preview
    // AudioTrack plays on.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    volknob.requestFocus();
  }

  /**
   * Shows each of the five effect flags as red text when the effect is on and dark grey (40,40,40)
   * when it is off. The retrigger button colour is handled in InitDisplayValues instead.
   */
  private void DoFxButtonColors()
  {
  	 if (globalSounds.selectedSound.hasReverse)
  	   fxreversebutton.setTextColor(android.graphics.Color.RED);
  	 else 
  	   fxreversebutton.setTextColor(android.graphics.Color.argb(255, 40, 40, 40));

	if (globalSounds.selectedSound.hasDelay)
  	   fxbutton.setTextColor(android.graphics.Color.RED); 
  	else 
  	   fxbutton.setTextColor(android.graphics.Color.argb(255, 40, 40, 40));
  	
  	if (globalSounds.selectedSound.hasDistortion)
  	   fxdistbutton.setTextColor(android.graphics.Color.RED); 
  	else 
  	   fxdistbutton.setTextColor(android.graphics.Color.argb(255, 40, 40, 40));
	
	if (globalSounds.selectedSound.hasReverb)
  	   fxreverbbutton.setTextColor(android.graphics.Color.RED); 
  	else 
  	   fxreverbbutton.setTextColor(android.graphics.Color.argb(255, 40, 40, 40));
  	
    if (globalSounds.selectedSound.hasStereoSpread)
  	   fxstereospreadbutton.setTextColor(android.graphics.Color.RED); 
  	else 
  	   fxstereospreadbutton.setTextColor(android.graphics.Color.argb(255, 40, 40, 40));
  }
  /**
   * Does nothing unless hasReverse is set, so callers must set the flag before calling. The sound
   * is rebuilt at its current pitch, and its window is rescaled to the new full length.
   */
  private void DoFx()
  {
  	
  	if (globalSounds.selectedSound.hasReverse)
  	{
  		
		// Captured before SetPitch, because the rescale below needs the full length from before
		// the rebuild.
		int oldfullsize=globalSounds.selectedSound.samplefulllen;
  		globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
  		
  		// keep length and start at the same relative position in the resampled data
  		double oldlen=globalSounds.selectedSound.samplelen;
  		double oldsize=oldfullsize;
  		double oldstart=globalSounds.selectedSound.startpos;
  		
  		double oldratio=oldstart / oldsize;
  		
  		
  		// Keeps start and length at the same fraction of the data. Example: full length 10000,
  		// start 2500 and length 8000, with a new full length of 20000, give start 5000 and length
  		// 16000. If the old full length was 0, the double division gives NaN or infinity; the int
  		// cast turns NaN into 0 and infinity into Integer.MAX_VALUE, which the clamp below then
  		// lowers.
  		globalSounds.selectedSound.samplelen=(int)((double)globalSounds.selectedSound.samplefulllen * (oldlen/oldsize));
  		globalSounds.selectedSound.startpos=(int)((double)globalSounds.selectedSound.samplefulllen * (oldratio));
  		
  		// Rounding or an infinite ratio can push the length past the data, so it is cut back to
  		// samplefulllen; a negative start is raised to 0.
  		if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen) 
					globalSounds.selectedSound.samplelen=globalSounds.selectedSound.samplefulllen;
  		if (globalSounds.selectedSound.startpos < 0) 
					globalSounds.selectedSound.startpos=0;
  		  		
  		
  	    // Re-runs the enabled effects over the rebuilt data. If that fails, the sound's own
  	    // errmessage is shown and the screen stays as it is.
  	    if (!globalSounds.selectedSound.ApplyEffects(false))
  	    {
  	       Toast.makeText(this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();      	       
  	    }
  	    // Asks the VM to collect now, after the large sample buffers have been rebuilt.
  	    System.gc();
  	}
  }
  
  /**
   * Counterpart of DoFx, used when reverse is switched off. It always calls ClearReverse first,
   * then does the same rebuild at the current pitch, the same proportional rescale of start and
   * length, and the same ApplyEffects.
   */
  private void ClearFx()
  {
    globalSounds.selectedSound.ClearReverse();        		

    int oldfullsize=globalSounds.selectedSound.samplefulllen;
    globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
    
    double oldlen=globalSounds.selectedSound.samplelen;
    double oldsize=oldfullsize;
    double oldstart=globalSounds.selectedSound.startpos;
    
    double oldratio=oldstart / oldsize;
    
    
    globalSounds.selectedSound.samplelen=(int)((double)globalSounds.selectedSound.samplefulllen * (oldlen/oldsize));
    globalSounds.selectedSound.startpos=(int)((double)globalSounds.selectedSound.samplefulllen * (oldratio));
    
    if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen) 
					globalSounds.selectedSound.samplelen=globalSounds.selectedSound.samplefulllen;
  	if (globalSounds.selectedSound.startpos < 0) 
					globalSounds.selectedSound.startpos=0;
    
	if (!globalSounds.selectedSound.ApplyEffects(false))
	{
	   Toast.makeText(this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();      	       
	}
    System.gc();

  }
  /**
   * Toggles the sound's retrigger flag and shows it as red text (on) or black text (off).
   */
  View.OnClickListener retriglistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  		if (globalSounds.selectedSound.retrigger)
  		{
  			globalSounds.selectedSound.retrigger=false;
  			retrigbutton.setTextColor(android.graphics.Color.BLACK);
  		}
  		else
  		{
  			globalSounds.selectedSound.retrigger=true;
  			retrigbutton.setTextColor(android.graphics.Color.RED);
  		}
  		
  	}
  };
  
  
  View.OnClickListener fxreverselistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  		// The hasReverse flag is flipped before ClearFx or DoFx runs, because DoFx only works when
  		// the flag is already true.
  		fxchanging=true;
  		
  		if (globalSounds.selectedSound.hasReverse)
  		{
  			globalSounds.selectedSound.hasReverse=false;
			// Holds globalSounds.lockstring while the sample data is rebuilt, so any code
			// synchronized on the same object waits until the rebuild is done.
			synchronized(globalSounds.lockstring)						
			{
  			 ClearFx();
			}
  		}
  		else
  		{
  			globalSounds.selectedSound.hasReverse=true;
  			synchronized(globalSounds.lockstring)						
			{
	  			DoFx();
			}
  		}

  		// The rebuild has finished by this point, so the flag is cleared and the waveform and
  		// button colours are redrawn from the new data.
  		fxchanging=false;  		
  		wave.invalidate();
  		DoFxButtonColors();
  	}
  };

  View.OnClickListener fxreverblistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  	    Intent i=new Intent(drumsettings.this,reverbsettings.class);
  	    // Setting fxchanging keeps a cancel in reverbsettings from restoring the backup sample in
  	    // onActivityResult. Request code 32 is also used by the delay and distortion screens.
  	    fxchanging=true;
  	    startActivityForResult(i, 32);
  	}
  };
  
  
  View.OnClickListener fxstereospreadlistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  	    Intent i=new Intent(drumsettings.this,stereospreadsettings.class);
  	    fxchanging=true;
  	    // 0x43 (67) is not one of the request codes handled separately in onActivityResult, so
  	    // only the shared refresh runs when this screen returns.
  	    startActivityForResult(i, 0x43);
  	}
  };
  
  /**
   * Hands the whole selected sound to CopySound; the screen itself does not change.
   */
  View.OnClickListener copyclick=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  		globalSounds.selectedSound.CopySound();
  	}
  };

  View.OnClickListener pasteclick=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  		globalSounds.selectedSound.PasteSound();
  		// Pasting can replace every setting of the sound, so all displayed values and effect
  		// colours are reloaded.
  		InitDisplayValues();
  		DoFxButtonColors();
  	}
  };

  View.OnClickListener fxlistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  	    Intent i=new Intent(drumsettings.this,delaysettings.class);
  	    fxchanging=true;
  	    startActivityForResult(i, 32);
  	}
  };
  
  
  
  View.OnClickListener fxdistortionlistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  	    Intent i=new Intent(drumsettings.this,distortionsettings.class);
  	    fxchanging=true;
  	    startActivityForResult(i, 32);
  	}
  };
  
  /**
   * mutegroupchanging keeps a cancel here from restoring the backup sample. A confirmed result is
   * parsed under request code 3382.
   */
  View.OnClickListener mutegroupbuttonclick=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  	    Intent i=new Intent(drumsettings.this,setMuteGroup.class);
  	    mutegroupchanging=true;
  	    startActivityForResult(i, 3382);  	    
  	}
  };
  
  
  /**
   * Stops the preview and releases it. Any exception from stop or release is ignored; in that case
   * padtrack keeps its reference.
   */
  private void StopSounds()
  {
     if (padtrack!=null)
     {
 		 try
   	 	 {  		
  			padtrack.stop();      	                      	
  			padtrack.release();  			  			
			padtrack=null;			
 		 }
 		 catch(Exception ex1)
 		 {  			 
 		 }
 	  }
  	 }
 

  
  /**
   * Steps the selection backwards through sound1..sound16 and wraps from sound1 to sound16. If the
   * selected sound is none of the sixteen, it stays as it is, but the screen is still refreshed.
   */
  private View.OnClickListener sampleleftlistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  		if (globalSounds.selectedSound==globalSounds.sound1) 
  		{
  			globalSounds.selectedSound=globalSounds.sound16;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound16) 
  		{
  			globalSounds.selectedSound=globalSounds.sound15;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound15) 
  		{
  			globalSounds.selectedSound=globalSounds.sound14;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound14) 
  		{
  			globalSounds.selectedSound=globalSounds.sound13;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound13) 
  		{
  			globalSounds.selectedSound=globalSounds.sound12;
  		}
  		
  		
  		else if (globalSounds.selectedSound==globalSounds.sound12) 
  		{
  			globalSounds.selectedSound=globalSounds.sound11;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound11) 
  		{
  			globalSounds.selectedSound=globalSounds.sound10;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound10) 
  		{
  			globalSounds.selectedSound=globalSounds.sound9;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound9) 
  		{
  			globalSounds.selectedSound=globalSounds.sound8;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound8) 
  		{
  			globalSounds.selectedSound=globalSounds.sound7;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound7) 
  		{
  			globalSounds.selectedSound=globalSounds.sound6;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound6) 
  		{
  			globalSounds.selectedSound=globalSounds.sound5;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound5) 
  		{
  			globalSounds.selectedSound=globalSounds.sound4;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound4) 
  		{
  			globalSounds.selectedSound=globalSounds.sound3;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound3) 
  		{
  			globalSounds.selectedSound=globalSounds.sound2;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound2) 
  		{
  			globalSounds.selectedSound=globalSounds.sound1;
  		}

  		
  		InitDisplayValues();
  		DoFxButtonColors();
  	}
  };  

  /**
   * Steps the selection forwards and wraps from sound16 to sound1. It refreshes the screen the
   * same way as the left button.
   */
  private View.OnClickListener samplerightlistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  		if (globalSounds.selectedSound==globalSounds.sound1) 
  		{
  			globalSounds.selectedSound=globalSounds.sound2;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound16) 
  		{
  			globalSounds.selectedSound=globalSounds.sound1;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound15) 
  		{
  			globalSounds.selectedSound=globalSounds.sound16;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound14) 
  		{
  			globalSounds.selectedSound=globalSounds.sound15;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound13) 
  		{
  			globalSounds.selectedSound=globalSounds.sound14;
  		}
  		
  		
  		else if (globalSounds.selectedSound==globalSounds.sound12) 
  		{
  			globalSounds.selectedSound=globalSounds.sound13;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound11) 
  		{
  			globalSounds.selectedSound=globalSounds.sound12;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound10) 
  		{
  			globalSounds.selectedSound=globalSounds.sound11;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound9) 
  		{
  			globalSounds.selectedSound=globalSounds.sound10;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound8) 
  		{
  			globalSounds.selectedSound=globalSounds.sound9;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound7) 
  		{
  			globalSounds.selectedSound=globalSounds.sound8;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound6) 
  		{
  			globalSounds.selectedSound=globalSounds.sound7;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound5) 
  		{
  			globalSounds.selectedSound=globalSounds.sound6;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound4) 
  		{
  			globalSounds.selectedSound=globalSounds.sound5;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound3) 
  		{
  			globalSounds.selectedSound=globalSounds.sound4;
  		}
  		else if (globalSounds.selectedSound==globalSounds.sound2) 
  		{
  			globalSounds.selectedSound=globalSounds.sound3;
  		}

  		InitDisplayValues();
  		DoFxButtonColors();
  	}
  };  
  
  
  private View.OnClickListener recordsamplelistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  	    // Asks for the minimum recording buffer at 22050 Hz, mono, 16-bit PCM. This call only
  	    // probes whether the device supports that format; the buffer size itself is not used here.
  	    int mBufferSize = AudioRecord.getMinBufferSize(22050, 
  	                          AudioFormat.CHANNEL_CONFIGURATION_MONO, 
  	                          AudioFormat.ENCODING_PCM_16BIT);
  	                          
		// Both error results mean the format cannot be recorded, so the recording screen is never
		// opened.
		if ((mBufferSize == AudioRecord.ERROR_BAD_VALUE) || (mBufferSize == AudioRecord.ERROR))
		{
	           Toast.makeText(drumsettings.this, "Sorry, but your device does not support recording in the format needed!", Toast.LENGTH_LONG).show();		
		}
		else
		{
		    // IsOwnActivity and WasRecording are set before the launch. WasRecording stops a
		    // cancelled recording from restoring the backup sample, and request code 3445 makes a
		    // confirmed one load globalSounds.recordedfilename.
		    Intent i=new Intent(drumsettings.this,recordactivity.class);
		    globalSounds.IsOwnActivity=true;
		    WasRecording=true;
 		    startActivityForResult(i, 3445);
	    }
	}
  };
  	    
  /**
   * Vertical drag turns the volume knob. Its image changes while a finger is down, and returning
   * true consumes every event so the following MOVE and UP events keep arriving.
   */
  View.OnTouchListener vollistener=new View.OnTouchListener()
  {
  	public boolean onTouch(View v,MotionEvent e)
  	{
  	     if (e.getAction()==MotionEvent.ACTION_DOWN)
  	     {
  	     	OldY=e.getY();
  	     	starttracking=true;
  	     	volknob.setImageResource(R.drawable.adjustknob2);
        }
        if (e.getAction()==MotionEvent.ACTION_MOVE)
        {
			if (starttracking)
			{
				float currY=e.getY();
				float diff=currY-OldY;
				if (Math.abs(diff) > 0) 
					Position-=(diff * 2); 
				// The angle is clamped before the volume is derived. So a drag covers volumes from
				// (-85+90)/180, about 2.8%, up to (360+90)/180 = 250%.
				if (Position>360) Position=360;
				if (Position<-85) Position=-85;
				
				OldY=currY; 
				SetVolumeAndLengthText();

				// The rotation pivots at half the view height on both axes, so it assumes a square
				// knob. The 2 ms animation with fillAfter leaves the knob drawn at the new angle.
				int center=volknob.getHeight()/2;
				rotator=new RotateAnimation(OldPosition,Position,center,center);  				
				rotator.setDuration(2);
			    rotator.setFillAfter(true);
				rotator.setInterpolator(new LinearInterpolator());				
				volknob.startAnimation(rotator);
				// volval was just recomputed from Position in SetVolumeAndLengthText, so the sound
				// gets the same value that the label shows.
				globalSounds.selectedSound.SetSampleVolume(volval);
				OldPosition=Position;
							
			}
  		 }      
         if (e.getAction()==MotionEvent.ACTION_UP)
         {
         	starttracking=false;
         	volknob.setImageResource(R.drawable.adjustknob);
         }      
  		 return true;
  	}
  };
    

  
    private View.OnClickListener drumplaylistener=new View.OnClickListener()
    {
        public void onClick(View v) 
        {
           try
           {
           	// A press is ignored while globalSounds.IsPlaying is set. Otherwise any earlier
           	// preview track is stopped and released, then replaced by a new one.
           	if (!globalSounds.IsPlaying)
           	{
           		if (padtrack!=null)
           		{
           			padtrack.stop();
           			padtrack.release();
           		}
                // Counted in 16-bit samples from startpos to samplelen. The buffer passed to the
                // track is twice that in bytes; for example, 11025 samples need 22050 bytes. A
                // zero or negative count makes the AudioTrack constructor throw, and the catch
                // below ignores that.
                int needlength=globalSounds.selectedSound.samplelen-globalSounds.selectedSound.startpos;           		
           		// MODE_STATIC loads the whole clip before play; it must match the 22050 Hz mono
           		// 16-bit format that the recording check also uses.
           		padtrack=new AudioTrack(AudioManager.STREAM_MUSIC,
           		                                     22050,
           		                                     AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                                     AudioFormat.ENCODING_PCM_16BIT,
                                                     needlength * 2,
                                                     AudioTrack.MODE_STATIC);            
   
           		padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos,needlength);
	            padtrack.play();			
    	    }
           }
           catch(Exception ex1)
           {
           }          
        }
    };

  private View.OnClickListener stopsamplelistener=new View.OnClickListener()
  {
  	public void onClick(View v) 
  	{
  		StopSounds();
  	}
  };
  
  /**
   * Copies the selected sound's volume, mute group, bpm-fit and retrigger state, name and sample
   * file into the views, positions the knob and redraws the waveform. Each listener that changes
   * which sound is selected, or replaces its data, calls this.
   */
  private void InitDisplayValues()
  {
  	 volval=globalSounds.selectedSound.samplevolume;
  	 mutegrouptext.setText(new Integer(globalSounds.selectedSound.mutegroup).toString());
  	 bpmbutton.setChecked(globalSounds.selectedSound.dofitbpm);
  	 
  	 if (globalSounds.selectedSound.retrigger)  	    
  		 retrigbutton.setTextColor(android.graphics.Color.RED);
     else  	   
  		 retrigbutton.setTextColor(android.graphics.Color.BLACK);
  	 
  	 // volume 0..1 maps to knob angle -90..90 degrees
  	 Position=(int)((volval * 180.0)+(-90.0));  	 
	 // Resetting OldPosition makes the knob animation start from 0 degrees, which is the angle the
	 // knob image is drawn at before any rotation.
	 OldPosition=0;
	     
     drumname.setText(globalSounds.selectedSound.drumname);
     drumsamplename.setText(globalSounds.selectedSound.samplefilename);
  	     
     SetKnobPositions();
     SetVolumeAndLengthText();
     wave.invalidate();
  }
  
  private void SetKnobPositions()
  {
      // The knob bitmap is decoded only to read its height for the rotation pivot, and it is
      // recycled at the end.
      Bitmap bmpout=BitmapFactory.decodeResource(getResources(),R.drawable.adjustknob);
      int center=bmpout.getHeight()/2;
  	  
  	  // Rotates from OldPosition to Position, then stores Position so the next rotation starts
  	  // where this one ended.
  	  rotator=new RotateAnimation(OldPosition,Position,center,center);  
      rotator.setDuration(2);
      rotator.setFillAfter(true);
  	  rotator.setInterpolator(new LinearInterpolator());
      volknob.startAnimation(rotator);
      
      OldPosition=Position;
      bmpout.recycle();
  }

  private void SetVolumeAndLengthText()
  {
      // Recomputes volval from the knob angle, so the label always follows Position rather than
      // the sound's stored volume.
      volval=((Position) + 90.0f) / 180.0f;  

      // One decimal place. Example: Position 45 gives 0.75, then 75.0, shown as "Vol: 75.0%".
      String patt = "0.0";    
      DecimalFormat formatter = new DecimalFormat(patt);  
      Double tmpval=new Double(volval * 100.0);
      voltext.setText("Vol: " + formatter.format(tmpval) + "%");

  }

  private View.OnClickListener btnTestClick =new View.OnClickListener()
  {
    public void onClick(View v) 
    {
    	int oldfullsize=globalSounds.selectedSound.samplefulllen;
    	
    	// Lowers the pitch by one step, but only while it is above 0, so the pitch stays within
    	// 0..24 together with the raise button.
    	if (globalSounds.selectedSound.pitch > 0)
    	{
      	 // A manual pitch change switches bpm fitting off, both on the sound and on the checkbox.
      	 globalSounds.selectedSound.dofitbpm=false;		
  		 bpmbutton.setChecked(false);
  		 
		 int newpitch=globalSounds.selectedSound.pitch-1;
		 
		 // The pitch field is stored only if the rebuild at the new pitch succeeds; otherwise
		 // errmessage is shown and start and length stay as they were.
		 if (globalSounds.selectedSound.SetPitch(newpitch))
		 {
			globalSounds.selectedSound.pitch=newpitch;
		 
			double oldlen=globalSounds.selectedSound.samplelen;
			double oldsize=oldfullsize;
			double oldstart=globalSounds.selectedSound.startpos;
			
			double oldratio=oldstart / oldsize;
			
			globalSounds.selectedSound.samplelen=(int)((double)globalSounds.selectedSound.samplefulllen * (oldlen/oldsize));
			globalSounds.selectedSound.startpos=(int)((double)globalSounds.selectedSound.samplefulllen * (oldratio));
			
			if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen) 
					globalSounds.selectedSound.samplelen=globalSounds.selectedSound.samplefulllen;
			if (globalSounds.selectedSound.startpos < 0) 
					globalSounds.selectedSound.startpos=0;
    
			// Same proportional rescale as in DoFx. The result of ApplyEffects is not checked
			// here.
			globalSounds.selectedSound.ApplyEffects(false);
		 }
		 else
		 {
 			Toast.makeText(drumsettings.this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();
		 }

   		 wave.invalidate();
    	}
    }
  };

  private View.OnClickListener btnTest2Click =new View.OnClickListener()
  {
    public void onClick(View v) 
    {
    	int oldfullsize=globalSounds.selectedSound.samplefulllen;
    	
    	// Raises the pitch by one step while it is below 24, so 24 is the highest value. The rest
    	// mirrors the lower button: bpm fit off, pitch stored only on success, then rescale and
    	// effects.
    	if (globalSounds.selectedSound.pitch < 24)
    	{
  		 globalSounds.selectedSound.dofitbpm=false;
  		 bpmbutton.setChecked(false);
  		 int newpitch=globalSounds.selectedSound.pitch+1;
		 
		 if (globalSounds.selectedSound.SetPitch(newpitch))
		 {
			globalSounds.selectedSound.pitch=newpitch;
    	 
			double oldlen=globalSounds.selectedSound.samplelen;
			double oldsize=oldfullsize;
			double oldstart=globalSounds.selectedSound.startpos;
			
			double oldratio=oldstart / oldsize;
			
			globalSounds.selectedSound.samplelen=(int)((double)globalSounds.selectedSound.samplefulllen * (oldlen/oldsize));
			globalSounds.selectedSound.startpos=(int)((double)globalSounds.selectedSound.samplefulllen * (oldratio));
			
			if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen) 
					globalSounds.selectedSound.samplelen=globalSounds.selectedSound.samplefulllen;
			if (globalSounds.selectedSound.startpos < 0) 
					globalSounds.selectedSound.startpos=0;
    
			globalSounds.selectedSound.ApplyEffects(false);
		 }
		 else
		 {
 			Toast.makeText(drumsettings.this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();
		 }
		 
   		 wave.invalidate();
    	}
    	
    }
  };	
  
  
  private View.OnClickListener waveclicklistener=new View.OnClickListener()
  {
     public void onClick(View v) 
     {
     	 Intent i=new Intent(drumsettings.this,waveeditactivity.class);
  	     globalSounds.IsOwnActivity=true;
	     // Opened with startActivity, not for a result, so onActivityResult does not run when the
	     // wave editor closes; only IsOwnActivity is set.
	     startActivity(i);
     }
  };
	
  private View.OnClickListener bpmOnClick = new View.OnClickListener() 
  {
    public void onClick(View v) 
    {
    	// The old full length is saved before DoFitBpm, because fitting may resample the data and
    	// the rescale needs the old size.
    	int old=globalSounds.selectedSound.samplefulllen;
		if (globalSounds.selectedSound.dofitbpm)
			globalSounds.selectedSound.dofitbpm=false; 
		else 
			globalSounds.selectedSound.dofitbpm=true;
		
		
    	// The flag is toggled first, and DoFitBpm acts on the new value. If it fails, both the
    	// flag and the checkbox are forced off and the sound's errmessage is shown.
    	if (!globalSounds.selectedSound.DoFitBpm())
		{
	  	   bpmbutton.setChecked(false);
  	   	   globalSounds.selectedSound.dofitbpm=false;
	 	   Toast.makeText(drumsettings.this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();
		}    
		else
		{
	 	 double oldlen=globalSounds.selectedSound.samplelen;
	 	 double oldsize=old;
	 	 double oldstart=globalSounds.selectedSound.startpos;
	 	 
	 	 double oldratio=oldstart / oldsize;
	 	 
	 	 globalSounds.selectedSound.samplelen=(int)((double)globalSounds.selectedSound.samplefulllen * (oldlen/oldsize));
	 	 globalSounds.selectedSound.startpos=(int)((double)globalSounds.selectedSound.samplefulllen * (oldratio));
	 	 
	 	 if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen) 
					globalSounds.selectedSound.samplelen=globalSounds.selectedSound.samplefulllen;
	 	 if (globalSounds.selectedSound.startpos < 0) 
					globalSounds.selectedSound.startpos=0;
	 		    
  		 globalSounds.selectedSound.ApplyEffects(false);
		} 
		
		wave.invalidate();
    }
  };

  private View.OnClickListener btnOkClick = new View.OnClickListener() 
  {
    public void onClick(View v) 
    {
       Intent i=new Intent();

       String drname=drumname.getText().toString();
       // Removes newlines and keeps at most 8 characters. Example: "Snare\nDrum01" becomes
       // "SnareDrum01", then "SnareDru". The other settings were already written to the sound when
       // they were changed.
       drname=drname.replace("\n","");
       if (drname.length() > 8) drname=drname.substring(0,8);

       globalSounds.selectedSound.drumname=drname;

	    setResult(RESULT_OK, i); 
        finish();
    }
  };
  private View.OnClickListener btnSampleLoadClick =new View.OnClickListener()
  {
    public void onClick(View v) 
    {
       Intent i=new Intent(drumsettings.this, drumsample.class);
       globalSounds.IsOwnActivity=true;
       // Request code 42. No flag is set, so a cancel from this screen restores the sound's backup
       // sample in onActivityResult.
       startActivityForResult(i, 42);
    }
  };

  private View.OnClickListener btnPlaySampleClick = new View.OnClickListener() 
  {
    public void onClick(View v) 
    {
    }
  };
  @Override
  public void onDestroy()
  {
  	// Releases the preview track so it does not outlive the activity.
  	StopSounds();

	super.onDestroy();
  }
  
  @Override    
  protected void onActivityResult(int requestCode,int resultCode,Intent data) 
  {  

  	// Any result other than RESULT_CANCELED counts as accepted. Only request codes 3445, 3382
  	// and 42 get their own handling. The codes 32 and 0x43 from the effect screens only reach the
  	// shared refresh at the end.
  	if (resultCode != RESULT_CANCELED)
  	{
  	
  	  if (requestCode==3445)
	  {
		// Loads the file the recorder wrote to globalSounds.recordedfilename. The load result is
		// not checked; the file name is recorded either way.
		globalSounds.selectedSound.LoadWaveFile(globalSounds.recordedfilename,false); 
          	globalSounds.selectedSound.samplefilename=globalSounds.recordedfilename;                
        InitDisplayValues();
	  }
	  
	  if (requestCode==3382)
	  {
	  	Bundle b=data.getExtras();
	  	String selected=b.getString("mutegroupselected");
	  	// A null or empty selection leaves the mute group unchanged.
	  	if ((selected != null) && (selected.compareTo("")!=0))
	  	{
	  		Integer mutegroup=new Integer(selected);
	  		globalSounds.selectedSound.SetMuteGroup(mutegroup);
	  	}
	  }

	  if (requestCode==42)
      {       
	     Bundle b=data.getExtras();
	     String selected=b.getString("selectedsamplefile");
	     if ((selected != null) && (selected.compareTo("")!=0))
	     {
	  	      boolean loaded=true;
		        
	  	      // On a failed load, errmessage is shown and none of the reset steps below run.
	  	      if (!globalSounds.selectedSound.LoadWaveFile(selected,false))
	          {
  		      	   loaded=false;
	      	       Toast.makeText(drumsettings.this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();
	          }
		        
	          if (loaded==true)
	          {
              	        bpmbutton.setChecked(globalSounds.selectedSound.dofitbpm);
		                    
		        drumsamplename.setText(selected);
                globalSounds.selectedSound.samplefilename=new String(selected);
                // A newly loaded sample starts at full volume and full length (both 1.0), no
                // matter what the previous sample used.
                globalSounds.selectedSound.SetSampleVolume(1.0);
				globalSounds.selectedSound.SetSampleLen(1.0);		                    
		        volval=globalSounds.selectedSound.samplevolume;
								        
    		    // With volume 1.0 this gives Position 90, and the knob is redrawn turning from 0
    		    // to 90 degrees.
    		    OldPosition=0;
    		    Position=(int)((volval * 180.0)+(-90.0));  	 
                SetKnobPositions();
		        SetVolumeAndLengthText();
	          }
 	     }
      }
	  
  	}
  	else
  	{
		// A cancel rolls the sound back only when no flag was set. Of the launches here, only the
		// sample file screen (request code 42) sets none of them.
		if (!WasRecording && !fxchanging && !mutegroupchanging)
			globalSounds.selectedSound.RestoreBackupSample();
  	}
	
  	// The flags are cleared on every return, whatever the request or result, so they never carry
  	// over to the next launch.
  	WasRecording=false;
  	fxchanging=false;
  	mutegroupchanging=false;
  	
  	// Every return ends with a full refresh, which picks up changes made by screens that have no
  	// handler above, such as the effect settings.
  	wave.invalidate();
  	InitDisplayValues();
  	DoFxButtonColors();
  }  
  
  
}
