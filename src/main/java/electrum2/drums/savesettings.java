/*
 * Lets the user choose a name for saving a pattern by browsing folders under the electrum
 * directory, then returns that name to the caller. The folder being browsed is the shared
 * globalSounds.songsavesubfolder, so moving up or down here changes it for other screens too.
 * ShowPatchFiles fills the list. A tap on a folder row descends into it, and a tap on a file row
 * fills the name box. SendSave looks for an existing .pat file and, if one is found, waits for an
 * answer from the overWrite activity through onActivityResult, with fileexists holding the state
 * in between.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class savesettings extends Activity {

	EditText patternname;
	Button deletebutton;
	Button upbutton;
	ListView savelist;
	Button okbutton;
	String selectedfilename;
	/**
	 * Becomes true when the target .pat file already exists, and tells the next SendSave call to
	 * skip the disk check.
	 */
	boolean fileexists = false;
	
	AdapterView.OnItemClickListener listClick = 	new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			File checkfile;
			selectedfilename = (String)savelist.getItemAtPosition((int)id);
			// Folder rows are shown as "/name"; removing all slashes gives the plain name for the
			// path test.
			selectedfilename = selectedfilename.replace("/", "");
			checkfile = new File(globalSounds.externalstorage + "/electrum/" + globalSounds.songsavesubfolder + "/" + selectedfilename);
			boolean isdirectory;
			if (checkfile.isDirectory()) isdirectory = true; else isdirectory = false; 
			int type;
			if (isdirectory) type = 0; else type = 1;
			if (type == 0) // folder
			{
				// For example "patterns" becomes "patterns/live", and the list is redrawn from
				// there.
				globalSounds.songsavesubfolder = globalSounds.songsavesubfolder + "/" + selectedfilename;
				ShowPatchFiles();
			}
			if (type == 1)
			{
				// Choosing a file only copies its name; saving still waits for OK.
				patternname.setText(selectedfilename);
			}
			
		}
	}; // end click handler
	
	private View.OnClickListener deleteClick = new View.OnClickListener() {
		public void onClick(View v) {
			try
			{
				String fullfilename = globalSounds.songsavesubfolder;
				String checkfilename = patternname.getText().toString();
				
				// The path is the current folder plus the name box. An empty box points at the
				// folder itself, and the directory check below skips it.
				File deletefile = new File(globalSounds.externalstorage + "/electrum/" + fullfilename + "/" + checkfilename);
				// Directories are never removed here, and the list is refreshed whether or not the
				// delete worked.
				if (!deletefile.isDirectory()) deletefile.delete();
						// clear filename and regenerate list
						patternname.setText("");
						ShowPatchFiles();
			}
			catch (Exception e)
					 {
				 		Toast.makeText(savesettings.this, new String("Error deleting - \r\n" + e.getMessage()) , Toast.LENGTH_SHORT) .show();
					 }

			
		}
	};
	
	private View.OnClickListener saveupClick = new View.OnClickListener() {
		public void onClick(View v) {
			BrowseUp();
		}
	};
	
	private View.OnClickListener btnOkClick = new View.OnClickListener() {
		public void onClick(View v) {
			SendSave();
		}
	};
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savesetting);
		// Hides the soft keyboard when the screen first shows.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		patternname = (EditText) findViewById(R.id.savesettingtext);
		 upbutton = (Button) findViewById(R.id.saveupbutton);
		savelist = (ListView)findViewById(R.id.songloadlist);
		
		okbutton = (Button) findViewById(R.id.saveokbutton);
        okbutton.setOnClickListener(btnOkClick);
        upbutton = (Button) findViewById(R.id.saveupbutton);
        upbutton.setOnClickListener(saveupClick);
        
        deletebutton = (Button) findViewById(R.id.deletebutton);
        deletebutton.setOnClickListener(deleteClick);

		fileexists = false;
		ShowPatchFiles();
		
	}
	
	private void ShowPatchFiles() {

		try
		{
			File mmf = new File(globalSounds.externalstorage + "/electrum/" + globalSounds.songsavesubfolder);
	        // A null array means the folder could not be listed; the adapter is then not replaced.
	        String[] editloads = mmf.list();
	       
			
	        if (editloads != null)
	        {
	        
	        for (int i = 0; i < editloads.length ; i++)
	        {
	        	File checkfile = new File(globalSounds.externalstorage + "/electrum/" + globalSounds.songsavesubfolder + "/" + editloads[i]);
	        	boolean isdirectory;
	        	if (checkfile.isDirectory()) isdirectory = true; else isdirectory = false; 

	        	// folders are shown with a leading slash
	        	if (isdirectory) editloads[i] = "/" +  editloads[i];
	        	
	        }
	        
	    	 // Shows the names as returned by list(), with folders marked by a leading slash.
	    	 ArrayAdapter adapter = new ArrayAdapter(this, R.layout.file2_row, editloads);
			 savelist.setAdapter(adapter);
		       
		        savelist.setFocusable(true);
		        savelist.setFocusableInTouchMode(true);
		        savelist.setItemsCanFocus(true);
		        savelist.setOnItemClickListener(listClick);
	        }
		}
		 catch (Exception e) {
		 	Toast.makeText(this, new String("Error loading sample folder filenames\r\n" + e.getMessage()) , Toast.LENGTH_SHORT) .show();
		 }

		
	}
	  /**
	   * Recursive: everything under path is removed before path, and the returned value is only
	   * the result of deleting path itself, false if it did not exist.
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


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_CANCELED: // cancel
			fileexists = false;
            break;

        default: // ok
        	// Request code 30 is the one SendSave uses for the overwrite prompt.
        	if (requestCode == 30) // the answer to an overwrite request
        	{
        		
            	 Bundle bundle = data.getExtras(); 
              	 String overwritechoice = bundle.getString("overwriteanswer");			
              	 // Only "YES" confirms, and SendSave then returns the name because fileexists is
              	 // already true; any other answer resets the flag.
              	 if (overwritechoice.compareTo("YES") == 0) 
              	 {
              		 SendSave();
              	 }
              	 else
              	 {fileexists = false;}
        	}
        	break;
			}
	};
	
	private void BrowseUp()
	{
		// move up one directory
		String fullfilename = globalSounds.songsavesubfolder;
		// Stops at the "patterns" root: "patterns/live/intro" goes up to "patterns/live". Without
		// the check, a value with no slash would make substring throw.
		if (!fullfilename.toLowerCase().endsWith("patterns"))
			{
		fullfilename = fullfilename.substring(0, fullfilename.lastIndexOf("/"));
		globalSounds.songsavesubfolder = fullfilename;
		ShowPatchFiles();
			}
		
	}
	
	public void SendSave() 
	{
		
		// Built from the current folder and the typed name, so subfolders browsed into stay part
		// of the returned name.
		String fullfilename = globalSounds.songsavesubfolder + "/" + patternname.getText().toString();
		// Example: "patterns/live" + "/intro.pat" gives "/live/intro". Only the leading folder and
		// a trailing ".pat" are removed.
		fullfilename = fullfilename.replaceFirst("^patterns","");
		fullfilename = fullfilename.replaceFirst("\\.pat$","");
		// True only after a prior existence check and a confirming answer. The block below is
		// skipped because the flag is still set, not because finish() stops the method.
		if (fileexists)
		{
        Intent i = new Intent();
        i.putExtra("savepatternname", fullfilename);
        setResult(RESULT_OK, i);
        finish();
		}
		
		
		if (!fileexists)
		{

		
		File testfile;
		// Checks under the fixed patterns root. For example, "/live/intro" looks for
		// electrum/patterns//live/intro.pat, which File reads as electrum/patterns/live/intro.pat.
		String fullpath = globalSounds.externalstorage + "/electrum/patterns/" + fullfilename + ".pat";
		testfile = new File(fullpath);
	 	boolean exists = (testfile.exists());
	 	
	 	if (exists)
	 	{
	 		fileexists = true;
	 		
	 		  Intent overwriteintent = new Intent(this, overWrite.class);
	           globalSounds.IsOwnActivity = true;
	           // The result comes back to onActivityResult under request code 30, and fileexists
	           // stays true until then.
	           startActivityForResult(overwriteintent, 30);
	 	}
	 	else
	 	{
	 		  // No existing file, so the name is returned under "savepatternname" with RESULT_OK
	 		  // straight away.
	 		  Intent i = new Intent();
		        i.putExtra("savepatternname", fullfilename);
		        setResult(RESULT_OK, i);
		        finish();
	 	}
		}	
					
	}

	

	
}
