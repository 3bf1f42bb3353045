/*
 * Edits the reverb room size, dry/wet mix and damping of globalSounds.selectedSound and re-renders
 * the sound when they change. Each value is held here as a 0-1 float and shown on a 0-100 seekbar.
 * The value is read back only when the finger lifts; then DoFx, under the globalSounds.lockstring
 * lock, pushes all three to the sound and re-applies effects. The checkbox sets hasReverb and
 * either strips reverb through ClearFx or applies it through DoFx. Both paths keep the trimmed
 * region at the same fraction of the sample after the pitch is reapplied.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import electrum2.drumslite.R;

public class reverbsettings extends Activity
{
	/**
	 * Working copies of the reverb parameters in the range 0-1; changes reach the sound only
	 * through DoFx.
	 */
	float roomsize;
	float drywetmix;
	float damp;	
	
	SeekBar roomsizeseek;
	SeekBar drywetmixseek;
	SeekBar dampseek;
	
	CheckBox reverbon;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.fxreverbsettings);
		
		// load initial params
		roomsize = globalSounds.selectedSound.fxreverbroomsize;
		drywetmix = globalSounds.selectedSound.fxreverbdrywetmix;
		damp = globalSounds.selectedSound.fxreverbdamp;
		
		roomsizeseek = (SeekBar)(findViewById(R.id.roomsizeseekbar));
		roomsizeseek.setMax(100);
		roomsizeseek.setOnTouchListener(roomsizetouch);
		
		drywetmixseek = (SeekBar)(findViewById(R.id.drywetmixseekbar));
		drywetmixseek.setOnTouchListener(drywetmixtouch);
		drywetmixseek.setMax(100);
		
		drywetmixseek = (SeekBar)(findViewById(R.id.drywetmixseekbar));
		drywetmixseek.setOnTouchListener(drywetmixtouch);
		drywetmixseek.setMax(100);
		
		dampseek = (SeekBar)(findViewById(R.id.dampseekbar));
		dampseek.setOnTouchListener(damptouch);
		dampseek.setMax(100);
		
		
		// Floats map to progress by truncation, e.g. 0.456 shows as 45 and reads back as 0.45.
		roomsizeseek.setProgress( (int)(roomsize* 100));
		drywetmixseek.setProgress( (int)(drywetmix*100));
		dampseek.setProgress( (int)(damp*100));
				
		reverbon = (CheckBox)(findViewById(R.id.reverbcheckbox)); 
		reverbon.setChecked(globalSounds.selectedSound.hasReverb);
		reverbon.setOnCheckedChangeListener(reverbonlistener);
	}
	

	CompoundButton.OnCheckedChangeListener reverbonlistener = new CompoundButton.OnCheckedChangeListener()
	{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// hasReverb is set before the call because DoFx acts only while it is true.
			if( !isChecked)
			{				
				globalSounds.selectedSound.hasReverb = false;
				
				// The lock is held while the selected sound is rebuilt, so other code
				// synchronizing on the same object never sees it half-changed.
				synchronized(globalSounds.lockstring)
				{
					ClearFx();
				}				
			}
			else
			{
				globalSounds.selectedSound.hasReverb = true;

				synchronized(globalSounds.lockstring)
				{
					DoFx();
				}					
			}
		}
	};
	
	/**
	 * Returns false so the SeekBar still handles the touch and moves its thumb; the sound is
	 * re-rendered once per release, not on every drag step.
	 */
	View.OnTouchListener roomsizetouch = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if( event.getAction() == MotionEvent.ACTION_UP)
			{
				float newval = (float)roomsizeseek.getProgress() / 100F;
				
				roomsize = newval;
				synchronized(globalSounds.lockstring)
				{
					DoFx();
				}
			}
			
			return false;
		}
	};

	View.OnTouchListener drywetmixtouch = new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if( event.getAction() == MotionEvent.ACTION_UP)
			{
				float newval = (float)drywetmixseek.getProgress() / 100F;
				
				drywetmix = newval;
				synchronized(globalSounds.lockstring)
				{
					DoFx();
				}
			}
			
			return false;
		}
	};

	View.OnTouchListener damptouch = new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if( event.getAction() == MotionEvent.ACTION_UP)
			{
				float newval = (float)dampseek.getProgress() / 100F;
				
				damp = newval;				
				synchronized(globalSounds.lockstring)
				{
					DoFx();
				}
			}
			
			return false;
		}
	};

	/**
	 * Removes reverb, reapplies the pitch and re-renders the sound without reverb, rescaling
	 * samplelen and startpos to the resulting length.
	 */
	private void ClearFx()
	{		
		globalSounds.selectedSound.ClearReverb();		
		
		// The full length is captured before SetPitch so the ratios below use the old length; e.g.
		// old length 1000, samplelen 500, startpos 100 and new length 1200 give samplelen 600 and
		// startpos 120.
		int samplefulllen = globalSounds.selectedSound.samplefulllen;
		globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
		
		double slen = (double)globalSounds.selectedSound.samplelen;
		double sfulllen = (double)samplefulllen;
		
		double stpos = (double)globalSounds.selectedSound.startpos / sfulllen;
		
		globalSounds.selectedSound.samplelen = (int)((double)globalSounds.selectedSound.samplefulllen * (slen/sfulllen));
		globalSounds.selectedSound.startpos = (int)((double)globalSounds.selectedSound.samplefulllen * stpos);
		
		// Clamps keep samplelen at most samplefulllen and startpos non-negative, whatever the
		// ratios produce.
		if( globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen)
		{
			globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
		}
		
		if( globalSounds.selectedSound.startpos < 0)
			globalSounds.selectedSound.startpos = 0;
				
		// ApplyEffects signals failure by returning false and leaving the reason in errmessage.
		if( !globalSounds.selectedSound.ApplyEffects(false))
		{
			Toast.makeText(this,  globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();
		}
				
		// Requests a garbage collection after the sound buffers are rebuilt.
		System.gc();
	}
	
	/**
	 * Does nothing while reverb is off, so slider changes then only update the fields here and
	 * take effect when the checkbox is turned on.
	 */
	private void DoFx()
	{
		if( globalSounds.selectedSound.hasReverb)
		{
			// All three parameters are sent each time, so moving one slider also re-sends the
			// current values of the other two.
			globalSounds.selectedSound.SetReverbParams(roomsize, drywetmix, damp);
		
			Log.i("params","room: " + new Float(roomsize).toString() + " mix: " + new Float(drywetmix).toString() + " damp: " + new Float(damp).toString());
			
			// Same rescaling of the trimmed region as in ClearFx, done after the new reverb
			// parameters are in place.
			int samplefulllen = globalSounds.selectedSound.samplefulllen;		
			globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
			
			double slen = (double)globalSounds.selectedSound.samplelen;
			double sfulllen = (double)samplefulllen;
			
			double stpos = (double)globalSounds.selectedSound.startpos / sfulllen;
			
			globalSounds.selectedSound.samplelen = (int)((double)globalSounds.selectedSound.samplefulllen * (slen/sfulllen));
			globalSounds.selectedSound.startpos = (int)((double)globalSounds.selectedSound.samplefulllen * stpos);
			
			if( globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen)
			{
				globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
			}
					
			if( globalSounds.selectedSound.startpos < 0)
				globalSounds.selectedSound.startpos = 0;		
					
			if( !globalSounds.selectedSound.ApplyEffects(false))
			{
				Toast.makeText(this,  globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG).show();
			}
					
			System.gc();			
		}	
	}	
}
