/*
 * Activity that lets the user pick a name for an exported audio file. It browses folders under
 * globalSounds.exportsubfolder or, in ringtone mode, lists the ringtones folder on external
 * storage. ShowPatchFiles fills the list. Tapping a folder descends into it and the up button
 * climbs back; both rewrite the shared exportsubfolder and refresh the list. The OK button runs
 * SendSave, which strips known extensions and returns the base path as the exportdataname extra,
 * or opens the overwrite dialog first when a .ogg, .wav or .mid of that name exists. The
 * fileexists flag carries the dialog's YES back into a second SendSave call.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.io.File;

public class exportAudio extends Activity {
	Button okbutton;
	Button upbutton;
	String selectedfilename;
	Button deletebutton;
	
	/**
	 * Set once the overwrite prompt has been shown. While it is true, SendSave returns the name
	 * without checking the disk again. A cancelled or non-YES answer clears it.
	 */
	boolean fileexists;
	
	ListView savelist;
	EditText patternname; 
	
	
	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int posi, long id)
		{
            // ArrayAdapter item ids equal their positions, so this fetches the tapped entry's
            // text. Folder entries carry the leading slash added by ShowPatchFiles, and the
            // replace below removes it along with any other slash.
            selectedfilename = (String) savelist.getItemAtPosition((int)id);
            selectedfilename = selectedfilename.replace("/", "");
            boolean isfile = true;
            // Folder versus file is decided from the disk, not from the slash marker.
            if (new File(globalSounds.exportsubfolder + "/" + selectedfilename).isDirectory()) {
            	isfile = false;
            }
            
            if (!isfile) {
            	// Descends by appending one segment to the shared path; BrowseUp removes segments
            	// one at a time.
            	globalSounds.exportsubfolder = globalSounds.exportsubfolder + "/" + selectedfilename;
            	ShowPatchFiles();
            }
            if (isfile) {
            	patternname.setText(selectedfilename);
            }
		}
	};
	
	private View.OnClickListener deleteClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try {
			String tmpstr = globalSounds.exportsubfolder ;
			String fileto = patternname.getText().toString();
			// Deletes the name typed in the text box, which need not be the tapped entry. An empty
			// box resolves to the current folder itself, which the directory check skips. The
			// result of delete is not checked.
			File deletefile = new File (tmpstr + "/" + fileto);
			if (!deletefile.isDirectory()) {
				deletefile.delete();
			}
			patternname.setText("");
			ShowPatchFiles();
			} 
			catch (Exception e) {
				Toast.makeText(exportAudio.this, new String ("Error deleting - \r\n" + e.getMessage()),	Toast.LENGTH_SHORT).show();
			}
		}
    
		
		
	};
	
	private View.OnClickListener saveupClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			BrowseUp();
	    
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savesetting);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		patternname = (EditText) findViewById(R.id.savesettingtext);

	
		upbutton = (Button) findViewById(R.id.saveupbutton);
		savelist = (ListView) findViewById(R.id.songloadlist);

		
		okbutton = (Button) findViewById(R.id.saveokbutton);
		okbutton.setOnClickListener(btnOkClick);
		
		upbutton = (Button) findViewById(R.id.saveupbutton);
		upbutton.setOnClickListener(saveupClick);
		
		deletebutton = (Button) findViewById(R.id.deletebutton);
		deletebutton.setOnClickListener(deleteClick);
		
		
		// Ringtone mode always lists the fixed ringtones folder, so folder navigation and deletion
		// are hidden.
		if (globalSounds.MainScreen.exportringtone) {
			deletebutton.setVisibility(View.INVISIBLE);
			upbutton.setVisibility(View.INVISIBLE);
		}
		fileexists = false;
		
		ShowPatchFiles();
	}
	
	/**
	 * Rebuilds the list from the current folder. File.list returns null when the folder is missing
	 * or unreadable, and the previous list then stays on screen. Entries appear in whatever order
	 * File.list returns.
	 */
	private void ShowPatchFiles() {
		try {
			File f = null;
			if (!globalSounds.MainScreen.exportringtone) { f = new File(globalSounds.exportsubfolder); }
			else { f = new File(Environment.getExternalStorageDirectory() + "/ringtones"); }
			
			String[] values = f.list();
			if (values != null) {
				for (int i=0; i<values.length; i++) {
					
					File fsub = null; 
					
					if (!globalSounds.MainScreen.exportringtone) {
						fsub = new File(globalSounds.exportsubfolder + "/" + values[i]);
					}
					else { fsub = new File(Environment.getExternalStorageDirectory() + "/ringtones/" + values[i]); }
					
					// directories are marked with a leading slash
					if (fsub.isDirectory()) {
						values[i] = "/" + values[i];
					}
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.file2_row, values);
				savelist.setAdapter(adapter);
				savelist.setFocusable(true);
				savelist.setFocusableInTouchMode(true);
				savelist.setItemsCanFocus(true);
				// In ringtone mode no item listener is set, so entries cannot be picked and the
				// name must be typed.
				if (!globalSounds.MainScreen.exportringtone) { savelist.setOnItemClickListener(listClick); }
			}
			
		}
		catch (Exception e) {
			Toast.makeText( this, new String ("Error loading export folder filenames\r\n" + e.getMessage()),
					Toast.LENGTH_SHORT).show();	
		}
	}
	
	  /**
	   * Deletes depth-first: files first, then each subfolder recursively, then path itself. The
	   * return value reports only whether path itself was deleted, which fails if anything inside
	   * could not be removed.
	   */
	  public static boolean deleteDirectory(File path) {
		    if( path.exists() ) {
		      File[] files = path.listFiles();
		      for(int i=0; files != null && i<files.length; i++) {
		         if(files[i].isDirectory()) {
		           deleteDirectory(files[i]);
		         }
		         else {
		           files[i].delete();
		         }
		      }
		    }
		    return( path.delete() );
		  }

	private android.view.View.OnClickListener btnOkClick = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
				SendSave();
		}
	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
   // See which child activity is calling us back.
		
		if (resultCode != Activity.RESULT_CANCELED) { 
		   switch (requestCode) 
		   { 
		      case 30:
					Bundle extras = data.getExtras(); 
			    	// A YES reruns SendSave with fileexists still true, so it returns the name at
			    	// once. Any other answer clears the flag so the next OK checks the disk again.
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
	
	private void BrowseUp() {
		
		String str = globalSounds.exportsubfolder;
				
		// Stops at the storage root, matched case-insensitively on the end of the path. Otherwise
		// it drops the last segment, so a/b/c becomes a/b.
		if (str.toLowerCase().endsWith(globalSounds.externalstorage.toLowerCase())) {
			return;
		}
		str = str.substring(0, str.lastIndexOf("/"));
		globalSounds.exportsubfolder = str;
		ShowPatchFiles();
	}
	
	public void SendSave()
	{
		Intent i = new Intent();
        	
		String exportdataname = globalSounds.exportsubfolder + "/" + patternname.getText().toString();
		if (globalSounds.MainScreen.exportringtone) { exportdataname = Environment.getExternalStorageDirectory() + "/ringtones/" + patternname.getText().toString(); }
		// replace removes each occurrence anywhere in the path, not only a trailing extension;
		// "beat.wav" becomes "beat".
		exportdataname = exportdataname.replace(".wav", "");
		exportdataname = exportdataname.replace(".mid", "");
		exportdataname = exportdataname.replace(".ogg", "");
		
		// After finish() the method keeps running, but fileexists is still true, so the second
		// branch is skipped.
		if (fileexists) {
			i.putExtra("exportdataname", exportdataname);
			setResult(RESULT_OK, i);
			finish();
		}
    	if (!fileexists) {
    	       		   		
    		// The name counts as free only if none of the three extensions exists. The path is
    		// returned without an extension in either case.
    		if (!new File(exportdataname + ".ogg").exists()  &&
    				!new File(exportdataname + ".wav").exists()  &&
    				!new File(exportdataname + ".mid").exists()) {
    			i.putExtra("exportdataname", exportdataname);
    			setResult(RESULT_OK, i);
    			finish();
    		}
    		else {
    			fileexists = true;
    			Intent idialog = new Intent(this, overWrite.class);
    			globalSounds.IsOwnActivity = true;
    			startActivityForResult(idialog, 30);
    		}
    	}
    	
	}
}
