/*
 * Edits the storage root path. The path entered is accepted only if it exists and contains an
 * "electrum" subfolder. It is then stored in globalSounds.externalstorage and the screen closes.
 * Otherwise a toast explains the failure and the screen stays open.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.io.File;

public class changesdpath extends Activity {

	TextView sdtext;
	Button okbutton;

	
	
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
        setContentView(R.layout.changesdpath);

        sdtext = (TextView) findViewById(R.id.sdpathtext);
        okbutton = (Button) findViewById(R.id.pathokbutton);
        
        sdtext.setText(globalSounds.externalstorage);
        
        okbutton.setOnClickListener(okclick);
	
	}
	
	View.OnClickListener okclick = new View.OnClickListener() {

		   public void onClick(View v) {

			   try
			   {
				   String mpath = sdtext.getText().toString();
				   // "/electrum" is removed first so its slash goes with it: "/sdcard/electrum"
				   // becomes "/sdcard". Both replacements remove every occurrence anywhere in the
				   // path, not just at the end.
				   mpath = mpath.replace("/electrum", "");
				   mpath = mpath.replace("electrum", "");
				   
				   File dir = new File(mpath);
				   if (dir.exists())
				   {
					   File elxdir = new File(mpath + "/electrum");
					   if (elxdir.exists())
					   {
						   // The stored root changes only after both checks pass.
						   globalSounds.externalstorage = mpath;
						   Toast.makeText(changesdpath.this, "New path set!", Toast.LENGTH_SHORT).show();
						   changesdpath.this.finish();
					   }
					   else
					   {
						   Toast.makeText(changesdpath.this, "Invalid path, there is no \"electrum\" folder under this path.", Toast.LENGTH_LONG).show();
						   return;
					   }
					   
				   }
				   else
				   {
					   Toast.makeText(changesdpath.this, "Invalid path - " + mpath + " does not exist", Toast.LENGTH_LONG).show();
				   }
				   
			   }
			   catch (Exception ex)
			   {
				   Toast.makeText(changesdpath.this, "Invalid path, unknown error", Toast.LENGTH_LONG).show();
			   }

		    	
		   }
	};

}
