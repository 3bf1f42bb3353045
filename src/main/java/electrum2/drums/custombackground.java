/*
 * Keeps one shared background drawable and the last colour name chosen. The drawable is applied to
 * the activity view with id background.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import electrum2.drumslite.R;

public class custombackground {

	public static Drawable customback;
	public static String localname;
	
	public static void ResetBackground()
	{
		// Drops the only reference held here and asks the VM to collect garbage.
		customback = null;
		System.gc();
	}
	
	public static void SetCustomBackground(Activity contextcls, String setname)
	{
        try
        {
       	 	// "global" keeps both localname and customback as they are and reapplies the current
       	 	// drawable. Any other name is remembered.
       	 	if (setname.compareTo("global") == 0)
       	 	{
       	 		String ss = localname;
       	 	}
       	 	else
       	 		localname = setname;
       	 	
	     	Resources res = contextcls.getResources();
	        // A name with no match leaves customback unchanged, so the previous drawable is
	        // applied again.
	        if (setname.compareTo("default") == 0)
	       	  customback = res.getDrawable(R.drawable.background);
	        if (setname.compareTo("red") == 0)
	        	  customback = res.getDrawable(R.drawable.background_red);
	        if (setname.compareTo("blue") == 0)
	        	  customback = res.getDrawable(R.drawable.background_blue);
	        if (setname.compareTo("orange") == 0)
	        	  customback = res.getDrawable(R.drawable.background_orange);
	        if (setname.compareTo("yellow") == 0)
	        	  customback = res.getDrawable(R.drawable.background_yellow);
	        if (setname.compareTo("green") == 0)
	        	  customback = res.getDrawable(R.drawable.background_green);
	        	  
	        View bv = contextcls.findViewById(R.id.background);
	        if (bv != null)
	        	bv.setBackgroundDrawable(customback);
        }
        catch (Exception ex)
        {
      	 // On any failure, including a null name, the view falls back to the default background.
      	 // customback itself is left untouched.
      	 View bv = contextcls.findViewById(R.id.background);
      	 if (bv != null)
      	 	bv.setBackgroundResource(R.drawable.background);
        }
	}
}
