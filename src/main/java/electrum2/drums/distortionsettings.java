/*
 * Edits the distortion effect of globalSounds.selectedSound through a threshold bar from 0 to
 * Short.MAX_VALUE, a gain bar from 0 to 10, and an on/off box. Lifting a finger from either bar
 * stores its progress as a float, then calls DoFx while holding globalSounds.lockstring. DoFx
 * sends threshold and gain to the sound and rebuilds it; unchecking the box clears the effect
 * through ClearFx instead. Both paths re-run SetPitch, rescale the start position and length to
 * the sound's new full length, and then call ApplyEffects.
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

public class distortionsettings extends Activity {
	SeekBar bar1, distortiongain;
	/**
	 * Copies of the sound's distortion settings, sent to the sound only through
	 * SetDistortionParams in DoFx.
	 */
	float threshold, gain;
	CheckBox distortionon;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fxdistortionsettings);
        

        threshold = globalSounds.selectedSound.fxdistortionthreshold;
        gain = globalSounds.selectedSound.fxdistortiongain;

		bar1 = (SeekBar)findViewById(R.id.distortinthresholdseekbar);
		// The threshold bar runs 0..32767. Its progress is stored unchanged as the float threshold.
		bar1.setMax(Short.MAX_VALUE);
		bar1.setOnTouchListener(bartouch);
		
		distortiongain = (SeekBar)findViewById(R.id.distortiongainseekbar);
		distortiongain.setOnTouchListener(distortiongaintouch);
		distortiongain.setMax(10);
		
		// The casts truncate any fraction, so a stored gain of 2.7 shows as 2.
		bar1.setProgress((int)threshold);
		distortiongain.setProgress((int)gain);
		
		distortionon = (CheckBox)findViewById(R.id.distortioncheckbox);
		// Checked before the listener is attached, so restoring the state does not trigger a
		// rebuild.
		distortionon.setChecked(globalSounds.selectedSound.hasDistortion);
		distortionon.setOnCheckedChangeListener(distortiononlistener);
	}
	
	OnTouchListener bartouch = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent m)
		{
			// Only the lift of the finger commits a value, so dragging does not rebuild the sound
			// repeatedly.
			if(m.getAction() == (MotionEvent.ACTION_UP))
			{
				
				int barsetting =  bar1.getProgress();
				// The int progress widens to float without scaling, so progress 12000 becomes
				// threshold 12000.0.
				threshold = barsetting;
					
				synchronized (globalSounds.lockstring)
				{
					DoFx();
				}

			}
			// Returning false leaves the touch unconsumed, so the SeekBar still moves its thumb.
			return false;
		}	
	};
	
	OnTouchListener distortiongaintouch = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent m)
		{
			if(m.getAction() == (MotionEvent.ACTION_UP))
			{
				
				// Gain takes whole values 0 through 10, stored as floats.
				float gainsetting =  distortiongain.getProgress();
				gain = gainsetting;
					
				synchronized (globalSounds.lockstring)
				{
					DoFx();
				}

			}
			return false;
		}	
	};
	
    OnCheckedChangeListener distortiononlistener = new OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked)
        {

            if (isChecked == false)
            {
            	// The flag is cleared first, and DoFx ignores the distortion settings once it is
            	// false.
            	globalSounds.selectedSound.hasDistortion = false;
            	
        		synchronized (globalSounds.lockstring)
        		{
                	ClearFx();
        		}
            }
            else
            {
            	// Set before DoFx, which returns without change while hasDistortion is false.
            	globalSounds.selectedSound.hasDistortion = true;
            	
        		synchronized (globalSounds.lockstring)
        		{
                	DoFx();
        		}

            }
            
        }
    };
	
	/**
	 * Removes distortion from the sound, rebuilds it at its current pitch, rescales the window and
	 * reapplies the remaining effects; callers hold lockstring.
	 */
	private void ClearFx()
	{

		globalSounds.selectedSound.ClearDistortion();

  		// Read before SetPitch so the window can be mapped from the old full length to the one
  		// read afterwards.
  		int PreviousFullLen = globalSounds.selectedSound.samplefulllen;
		
  		globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);

  		double dpreviousfull = (double)PreviousFullLen;
  		double dlength = (double)globalSounds.selectedSound.samplelen;
  		double dposition = (double)globalSounds.selectedSound.startpos;
  		// Example: old full 8000, samplelen 8000 and startpos 0 give fractions 1.0 and 0.0, so a
  		// new full length of 6000 yields samplelen 6000 and startpos 0.
  		dposition = dposition / dpreviousfull;
  		dlength = dlength / dpreviousfull;
  		// shrink samplelen down to size of NEW array
  		globalSounds.selectedSound.samplelen = (int)((double)globalSounds.selectedSound.samplefulllen * dlength);
  		globalSounds.selectedSound.startpos = (int)((double)globalSounds.selectedSound.samplefulllen * dposition);
  		// A zero previous length makes the fractions infinite or NaN, which the cast turns into
  		// Integer.MAX_VALUE or 0; these clamps restore a valid range.
  		if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen)
  			globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
  		if (globalSounds.selectedSound.startpos < 0)
  			globalSounds.selectedSound.startpos = 0; 		
  		
  		// A false result means the rebuild failed, and the sound's errmessage is shown.
  		if (globalSounds.selectedSound.ApplyEffects(false) == false)
  			Toast.makeText(this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();

		System.gc();

	}
	
	/**
	 * Acts only while hasDistortion is true: it sends threshold and gain to the sound, then
	 * repeats ClearFx's pitch rebuild and window rescaling.
	 */
	private void DoFx()
	{

    	if (globalSounds.selectedSound.hasDistortion)
    	{
    		globalSounds.selectedSound.SetDistortionParams(threshold, gain);
    		
    		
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
