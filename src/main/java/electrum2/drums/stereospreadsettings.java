/*
 * Edits the stereo spread settings of the sound held in globalSounds.selectedSound. The checkbox
 * turns the effect on or off at once. The seek bar sets the delay length, which is sent to
 * SetStereoSpreadParams only when the finger lifts.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import electrum2.drumslite.R;

public class stereospreadsettings extends Activity {
SeekBar stereospread;
CheckBox spreadon;
int msdelay;

  CompoundButton.OnCheckedChangeListener spreadonlistener =  new CompoundButton.OnCheckedChangeListener()
		{
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
    if (!isChecked)
    {
    	globalSounds.selectedSound.hasStereoSpread = false;
    } else  {
    	globalSounds.selectedSound.hasStereoSpread = true;
    }
	
	}};
    View.OnTouchListener bartouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// Progress runs from 0 to 882. A value of 0 is raised to 1, so the sound always
				// gets a length from 1 to 882.
				msdelay = stereospread.getProgress();
				if (msdelay < 1) msdelay = 1;
				if (msdelay > 882) msdelay = 882;
				globalSounds.selectedSound.SetStereoSpreadParams(msdelay);
			}
            // Returning false lets the SeekBar handle the touch too, so the thumb still moves.
            return false;
		}
    	
    };
	  @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fxstereospreadsettings);
					
			msdelay =  globalSounds.selectedSound.stereodelaylength;
			stereospread = (SeekBar)findViewById(R.id.stereospreadseekbar);
			// The maximum is set before the progress; with the default maximum of 100, a stored
			// length above 100 would be cut down.
			stereospread.setMax(882);
			stereospread.setOnTouchListener(bartouch);
			stereospread.setProgress(msdelay);
			spreadon = (CheckBox)findViewById(R.id.stereospreadcheckbox);
			// The checkbox is set before its listener is attached, so showing the stored value
			// does not write it back.
			spreadon.setChecked(globalSounds.selectedSound.hasStereoSpread);
			spreadon.setOnCheckedChangeListener(spreadonlistener);
			
			
	  }
	  

	

}
