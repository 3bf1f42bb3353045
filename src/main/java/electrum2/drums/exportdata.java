/*
 * Activity that asks for an export name, without folder browsing, and returns it to its caller as
 * the exportdataname extra. SendSave strips a trailing .wav or .mid. If a file of that name
 * already exists for the current globalSounds.exportextension, it opens the overwrite dialog
 * first. A YES reply calls SendSave again, and the fileexists flag makes that second call return
 * without re-checking.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import electrum2.drumslite.R;

import java.io.File;

public class exportdata extends Activity {
	Button okbutton;
	EditText patternname; 
	/**
	 * True from showing the overwrite prompt until its answer arrives; a cancel or non-YES reply
	 * resets it.
	 */
	boolean fileexists;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exportdata);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		patternname = (EditText) findViewById(R.id.exportdatatext);
		okbutton = (Button) findViewById(R.id.saveokbutton);
		okbutton.setOnClickListener(btnOkClick);
		fileexists = false;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
   // See which child activity is calling us back.
		
		if (resultCode != Activity.RESULT_CANCELED) { 
		   switch (requestCode) 
		   { 
		      case 30:
					Bundle extras = data.getExtras(); 
			    	// A YES runs SendSave with fileexists still set, so the name is returned at
			    	// once.
			    	if (extras.getString("overwriteanswer").compareTo("YES") == 0) {
			    		SendSave();
			    	}
			    	else { fileexists = false; }
		      break;
		   } 
		}
		else {
			fileexists = false;
		}
	}
	


	private android.view.View.OnClickListener btnOkClick = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
				SendSave();
		}
	};
	
	
	public void SendSave()
	{
		Intent i = new Intent();
        	
		String exportdataname = patternname.getText().toString();
		// Only a trailing .wav or .mid is stripped here.
		exportdataname = exportdataname.replaceFirst("\\.wav$", "");
		exportdataname = exportdataname.replaceFirst("\\.mid$", "");
		
		// Reached only on the confirmation path. Execution then passes the next check, because
		// fileexists stays true.
		if (fileexists) {
			i.putExtra("exportdataname", exportdataname);
			setResult(RESULT_OK, i);
			finish();
		}
    	if (!fileexists) {
    	       		   		
    		// Only the extension currently selected in exportextension is checked, each in its
    		// own folder; any other extension never prompts.
    		if ((globalSounds.exportextension.compareTo(".wav") == 0 && new File (globalSounds.externalstorage + "/electrum/exported/" + exportdataname + ".wav").exists())  ||
    				(globalSounds.exportextension.compareTo(".mid") == 0 && new File (globalSounds.externalstorage + "/electrum/exported/midi/" + exportdataname + ".mid").exists())) {
    			fileexists = true;
    			Intent idialog = new Intent(this, overWrite.class);
    			globalSounds.IsOwnActivity = true;
    			startActivityForResult(idialog, 30);
    		}
    		else {
    			i.putExtra("exportdataname", exportdataname);
    			setResult(RESULT_OK, i);
    			finish();
    		}
    	}
	}
}
