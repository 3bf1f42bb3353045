/*
 * Lets an activity follow the device sensor for orientation, but only on extra-large screens.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class screenrotator {

	public void AllowRotate(Activity act)
	{
		 // Masks out just the size bits of screenLayout before comparing.
		 if((act.getResources().getConfiguration().screenLayout &
		            Configuration.SCREENLAYOUT_SIZE_MASK)
		            == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			 act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		 }
	}
	
}
