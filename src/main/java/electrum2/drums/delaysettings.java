/*
 * Edits the delay effect of the sound held in globalSounds.selectedSound. onCreate copies the
 * sound's delay time, feedback and wrap flag into fields and sets two seek bars and two check
 * boxes from them. Each control's listener updates a field or the sound's hasDelay flag. It then
 * takes the shared globalSounds.lockstring lock and calls DoFx to push the fields into the sound
 * and rebuild it, or ClearFx when the delay is switched off. Both rebuild paths keep the sound's
 * start position and length at the same fractions of its full length as before.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.Toast;

import electrum2.drumslite.R;

public class delaysettings extends Activity {
	/**
	 * bar1 sets feedback in hundredths, and delayseek sets delaytime directly from its progress.
	 */
	SeekBar bar1, delayseek;
	/**
	 * Working copies of the sound's delay settings; they reach the sound only when DoFx passes
	 * them to SetDelayParams.
	 */
	float feedback;
	int delaytime;
	boolean wrapornot;
	CheckBox delayon, delaywrapcheck;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fxdelaysettings);
        
        delaytime = globalSounds.selectedSound.fxdelaytime;
        feedback = globalSounds.selectedSound.fxdelayfeedback;
        wrapornot = globalSounds.selectedSound.fxdelaywrap;

		bar1 = (SeekBar)findViewById(R.id.feedbackseekbar);
		bar1.setMax(100);
		bar1.setOnTouchListener(bartouch);
		
		delayseek = (SeekBar)findViewById(R.id.delaytimeseekbar);
		delayseek.setOnTouchListener(delaytimetouch);
		delayseek.setMax(2000);
		
		// Feedback is kept as a fraction, so the bar shows it scaled by 100: 0.45 shows as 45, and
		// the cast truncates, so 0.455 also shows as 45.
		bar1.setProgress((int)(feedback * 100f));
		delayseek.setProgress(delaytime);
		
		delayon = (CheckBox)findViewById(R.id.delaycheckbox);
		// The box is set before its listener is attached, so restoring the saved state does not
		// trigger a rebuild.
		delayon.setChecked(globalSounds.selectedSound.hasDelay);
		delayon.setOnCheckedChangeListener(delayonlistener);
		
		delaywrapcheck = (CheckBox)findViewById(R.id.delaywrapcheck);
		delaywrapcheck.setChecked(wrapornot);
		delaywrapcheck.setOnCheckedChangeListener(delaywraplistener);
	}
	
	OnTouchListener bartouch = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent m)
		{
			// Values are committed only when the finger lifts, so dragging does not rebuild the
			// sound on every step.
			if(m.getAction() == (MotionEvent.ACTION_UP))
			{
				
				// Progress 98 gives 0.98, which is capped to 0.95; anything at or below 95 passes
				// through unchanged, so stored feedback stays within 0 to 0.95.
				float barsetting =  (float)bar1.getProgress() / (float)100;
				if (barsetting > 0.95)
					barsetting = (float)0.95;
					
				feedback = barsetting;
				
				synchronized (globalSounds.lockstring)
				{
					DoFx();
				}

			}
			// Returning false leaves the event unconsumed, so the SeekBar still handles the touch
			// itself and moves its thumb.
			return false;
		}	
	};
	
	OnTouchListener delaytimetouch = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent m)
		{
			if(m.getAction() == (MotionEvent.ACTION_UP))
			{
				
				int barsetting = delayseek.getProgress();
				// delaytime takes the raw progress, 0 to 2000, with no scaling.
				delaytime = barsetting;
				
				synchronized (globalSounds.lockstring)
				{
					DoFx();
				}
			}
			return false;
		}	
	};
	
    OnCheckedChangeListener delayonlistener = new OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked)
        {

            if (isChecked == false)
            {
            	// The flag is cleared before ClearFx runs, and DoFx does nothing while it is
            	// false.
            	globalSounds.selectedSound.hasDelay = false;
            	
        		synchronized (globalSounds.lockstring)
        		{
                	ClearFx();
        		}
            }
            else
            {
            	// The flag must be set before DoFx, which returns without change while hasDelay is
            	// false.
            	globalSounds.selectedSound.hasDelay = true;
            	
        		synchronized (globalSounds.lockstring)
        		{
                	DoFx();
        		}

            }
            

            
        }
    };
    
    OnCheckedChangeListener delaywraplistener = new OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked)
        {

            if (isChecked == false)
            {
            	// Toggling wrap only causes a rebuild when the delay is on, because DoFx checks
            	// hasDelay first.
            	wrapornot = false;
            	
        		synchronized (globalSounds.lockstring)
        		{
                	DoFx();
        		}
            }
            else
            {
            	wrapornot = true;
            	
        		synchronized (globalSounds.lockstring)
        		{
                	DoFx();
        		}

            }
            

            
        }
    };
	
	/**
	 * Removes the delay from the sound, rebuilds it at its current pitch, rescales the playback
	 * window and reapplies the remaining effects; callers hold lockstring around it.
	 */
	private void ClearFx()
	{

		globalSounds.selectedSound.ClearDelay();

  		// The full length is captured before SetPitch, because the window is rescaled from this
  		// old length to the one read after SetPitch.
  		int PreviousFullLen = globalSounds.selectedSound.samplefulllen;
		
  		globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);

  		double dpreviousfull = (double)PreviousFullLen;
  		double dlength = (double)globalSounds.selectedSound.samplelen;
  		double dposition = (double)globalSounds.selectedSound.startpos;
  		// Start and length become fractions of the old full length: old full 10000, samplelen 5000
  		// and startpos 2000 give 0.5 and 0.2, so a new full length of 14000 yields samplelen 7000
  		// and startpos 2800.
  		dposition = dposition / dpreviousfull;
  		dlength = dlength / dpreviousfull;
  		// shrink samplelen down to size of NEW array
  		globalSounds.selectedSound.samplelen = (int)((double)globalSounds.selectedSound.samplefulllen * dlength);
  		globalSounds.selectedSound.startpos = (int)((double)globalSounds.selectedSound.samplefulllen * dposition);
  		// With a previous full length of zero, the division yields infinity or NaN, which the int
  		// cast turns into Integer.MAX_VALUE or 0; these clamps bring the results back within
  		// range.
  		if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen)
  			globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
  		if (globalSounds.selectedSound.startpos < 0)
  			globalSounds.selectedSound.startpos = 0; 		
  		
  		// ApplyEffects returns false on failure, and the sound's errmessage is then shown in a
  		// long toast.
  		if (globalSounds.selectedSound.ApplyEffects(false) == false)
  			Toast.makeText(this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();

		System.gc();

	}
	
	/**
	 * Does nothing unless hasDelay is true; otherwise it hands delaytime, wrapornot and feedback
	 * to the sound, then rebuilds it with the same rescaling steps as ClearFx.
	 */
	private void DoFx()
	{

    	if (globalSounds.selectedSound.hasDelay)
    	{
    		globalSounds.selectedSound.SetDelayParams(delaytime, wrapornot, feedback);
    		
    		
      		int PreviousFullLen = globalSounds.selectedSound.samplefulllen;
    		
      		globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);

      		double dpreviousfull = (double)PreviousFullLen;
      		double dlength = (double)globalSounds.selectedSound.samplelen;
      		double dposition = (double)globalSounds.selectedSound.startpos;
      		dposition = dposition / dpreviousfull;
      		dlength = dlength / dpreviousfull;
      		// shrink samplelen down to size of NEW array
      		globalSounds.selectedSound.samplelen = (int)((double)globalSounds.selectedSound.samplefulllen * dlength);
      		globalSounds.selectedSound.startpos = (int)((double)globalSounds.selectedSound.samplefulllen * dposition);
      		if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen)
      			globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
      		if (globalSounds.selectedSound.startpos < 0)
      			globalSounds.selectedSound.startpos = 0; 		
      		
      		if (globalSounds.selectedSound.ApplyEffects(false) == false)
      			Toast.makeText(this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();

    		System.gc();

    	}
    	
	}

}
