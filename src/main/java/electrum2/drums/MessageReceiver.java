/*
 * Lets other components drive the main screen through broadcasts. The BPM action stores the float
 * extra "bpmval" as the tempo. The start and stop actions call CreateSound or StopPlaying. Each
 * action is ignored while globalSounds.MainScreen is null.
 */
package electrum2.drums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageReceiver extends BroadcastReceiver {
	@Override
	 	  public void onReceive(Context context, Intent intent) {
			
				if (intent.getAction().equals(globalSounds.BPM_SET_EXTERNAL))
				{
					if (globalSounds.MainScreen != null)
					{
						if (globalSounds.MainScreen.IsPlaying)
						{
							// While playing, the order is stop, set bpm, then CreateSound, so the
							// running pattern restarts at the new tempo. When idle, only the value
							// is stored.
							globalSounds.MainScreen.StopPlaying();
							float bpmval = intent.getExtras().getFloat("bpmval");
							globalSounds.MainScreen.bpm = bpmval;
							globalSounds.MainScreen.CreateSound();
						}
						else
						{
							float bpmval = intent.getExtras().getFloat("bpmval");
							globalSounds.MainScreen.bpm = bpmval;
						}
					}
				}	
			
				if (intent.getAction().equals(globalSounds.START_PLAYBACK) && globalSounds.MainScreen != null)
				{
					globalSounds.MainScreen.CreateSound();
				}
						
				if (intent.getAction().equals(globalSounds.STOP_PLAYBACK) && globalSounds.MainScreen != null)
				{
					globalSounds.MainScreen.StopPlaying();		
				}
	  }
}
