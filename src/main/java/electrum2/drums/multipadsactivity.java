/*
 * Shows the multipads dialog layout with the shared global background, and makes the hardware
 * volume keys adjust the music stream while it is in front.
 */
package electrum2.drums;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

import electrum2.drumslite.R;

public class multipadsactivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.multipadsdialog);
		custombackground.SetCustomBackground( this, "global");
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);		
	}

}
