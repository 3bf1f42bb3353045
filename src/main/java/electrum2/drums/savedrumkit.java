/*
 * Lets the user pick a name for saving a drum kit by browsing folders under the electrum directory
 * on external storage, then hands that name back to the calling activity. The current folder is
 * kept in the shared globalSounds.kitsavesubfolder, so browsing here also changes it for any later
 * screen that reads it. ShowKitFiles lists that folder. Tapping a row either opens a folder or
 * copies a file name into the text box. SendSave checks for an existing .kit file and asks the
 * overWrite activity before returning. The fileexists flag carries the overwrite state from
 * SendSave to onActivityResult and back.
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

public class savedrumkit extends Activity {

	EditText patternname;
	Button upbutton;
	ListView savelist;
	Button okbutton;
	Button deletebutton;
	String selectedfilename;
	/**
	 * Set once the target file is found to exist; a later SendSave call with it set returns the
	 * name without checking the disk again.
	 */
	boolean fileexists = false;
	
	AdapterView.OnItemClickListener listClick = 	new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			File checkfile;
			// Removing every slash turns a folder row such as "/rock" back into the bare name
			// "rock" before the directory test.
			selectedfilename = (String)savelist.getItemAtPosition((int)id);
			selectedfilename = selectedfilename.replace("/", "");
			checkfile = new File(globalSounds.externalstorage + "/electrum/" + globalSounds.kitsavesubfolder + "/" + selectedfilename);
			boolean isdirectory;
			if (checkfile.isDirectory()) isdirectory = true; else isdirectory = false; 
			int type;
			if (isdirectory) type = 0; else type = 1;
			if (type == 0) // folder
			{
				// Opening a folder appends it, so "drumkits" becomes "drumkits/rock", and the list
				// is rebuilt from the new path.
				globalSounds.kitsavesubfolder = globalSounds.kitsavesubfolder + "/" + selectedfilename;
				ShowKitFiles();
			}
			if (type == 1)
			{
				// A plain file only fills the name box; nothing is saved until OK is pressed.
				patternname.setText(selectedfilename);
			}
			
		}
	}; // end click handler
	
	private View.OnClickListener deleteClick = new View.OnClickListener() {
		public void onClick(View v) {
			try
			{
				String fullfilename = globalSounds.kitsavesubfolder;
				String checkfilename = patternname.getText().toString();
				// The target is the current folder plus the text in the name box; with an empty
				// box the path is the folder itself, which the directory check below leaves alone.
				File deletefile = new File(globalSounds.externalstorage + "/electrum/" + fullfilename + "/" + checkfilename);
				// Only non-directories are deleted, and the list is rebuilt either way, so a file
				// that could not be removed shows up again.
				if (!deletefile.isDirectory()) deletefile.delete();
						// clear filename and regenerate list
						patternname.setText("");
						ShowKitFiles();
			}
			catch (Exception e)
					 {
				 		Toast.makeText(savedrumkit.this, new String("Error deleting - \r\n" + e.getMessage()) , Toast.LENGTH_SHORT) .show();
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
		setContentView(R.layout.savedrumkitsetting);
		// Keeps the keyboard hidden when the screen opens, so it does not cover the list.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		patternname = (EditText) findViewById(R.id.savesettingtext);
		 upbutton = (Button) findViewById(R.id.saveupbutton);
		savelist = (ListView)findViewById(R.id.songloadlist);
		
		okbutton = (Button) findViewById(R.id.saveokbutton);
		upbutton = (Button) findViewById(R.id.saveupbutton);
		
		 upbutton.setOnClickListener(saveupClick);
		 okbutton.setOnClickListener(btnOkClick);
		 
	        deletebutton = (Button) findViewById(R.id.deletebutton);
	        deletebutton.setOnClickListener(deleteClick);

		fileexists = false;
		ShowKitFiles();
		
	}
	
	private void ShowKitFiles() {

		try
		{
			File mmf = new File(globalSounds.externalstorage + "/electrum/" + globalSounds.kitsavesubfolder);
	        // list() gives null when the folder is missing or unreadable; the list is then left as
	        // it was.
	        String[] editloads = mmf.list();
	       
			
	        if (editloads != null)
	        {
	        
	        for (int i = 0; i < editloads.length ; i++)
	        {
	        	File checkfile = new File(globalSounds.externalstorage + "/electrum/" + globalSounds.kitsavesubfolder + "/" + editloads[i]);
	        	boolean isdirectory;
	        	if (checkfile.isDirectory()) isdirectory = true; else isdirectory = false; 

	        	// folders are shown with a leading slash
	        	if (isdirectory) editloads[i] = "/" +  editloads[i];
	        	
	        }
	        
	    	 // Rows use file2_row and show the names, folders with their slash prefix, in the
	    	 // order list() returned them.
	    	 ArrayAdapter adapter = new ArrayAdapter(this, R.layout.file2_row, editloads);
			 savelist.setAdapter(adapter);
		       
		        savelist.setFocusable(true);
		        savelist.setFocusableInTouchMode(true);
		        savelist.setItemsCanFocus(true);
		        savelist.setOnItemClickListener(listClick);
	        }
		}
		 catch (Exception e) {
		 	Toast.makeText(this, new String("Error loading kit folder filenames\r\n" + e.getMessage()) , Toast.LENGTH_SHORT) .show();
		 }

		
	}

	  /**
	   * Works depth-first: files and subfolders inside path are removed first, then path itself,
	   * and only that last delete result is returned, which is false for a path that does not
	   * exist.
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
		  
			private void BrowseUp()
			{
				// move up one directory
				String fullfilename = globalSounds.kitsavesubfolder;
				// The "drumkits" root is the floor, so "drumkits/rock/jazz" goes up to
				// "drumkits/rock" and then stops. For a value with no slash, lastIndexOf would
				// give -1 and substring would throw.
				if (!fullfilename.toLowerCase().endsWith("drumkits"))
					{
				fullfilename = fullfilename.substring(0, fullfilename.lastIndexOf("/"));
				globalSounds.kitsavesubfolder = fullfilename;
				ShowKitFiles();
					}
				
			}
			
			
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				switch (resultCode) {
				// Backing out of the overwrite prompt clears the flag, so the next OK checks the
				// disk again.
				case Activity.RESULT_CANCELED: // cancel
					fileexists = false;
	                break;

	            default: // ok
	            	// 30 is the request code SendSave passes when it starts the overwrite prompt.
	            	if (requestCode == 30) // the answer to an overwrite request
	            	{
	            		
	                	 Bundle bundle = data.getExtras(); 
	                  	 String overwritechoice = bundle.getString("overwriteanswer");			
	                  	 // Only the exact string "YES" confirms. SendSave then finds fileexists
	                  	 // set and returns the name at once.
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
			
			
		public void SendSave() 
		{
			
			// The name includes every subfolder browsed into, because it starts from the current
			// folder.
			String fullfilename = globalSounds.kitsavesubfolder + "/" + patternname.getText().toString();
			// Example: "drumkits/rock" + "/beat.kit" gives "/rock/beat". Only the leading folder
			// and a trailing ".kit" are removed.
			fullfilename = fullfilename.replaceFirst("^drumkits","");
			fullfilename = fullfilename.replaceFirst("\\.kit$","");
			// The flag is true only after an earlier existence check and a "YES" answer. finish()
			// returns normally, and the block below is skipped only because the flag is still
			// true.
			if (fileexists)
			{
	    Intent i = new Intent();
	    i.putExtra("savedrumkitname", fullfilename);
	    setResult(RESULT_OK, i);
	    finish();
			}
			
			
			if (!fileexists)
			{

				File testfile;
		// The check uses the fixed drumkits root plus the stripped name and ".kit". For example,
		// "/rock/beat" checks electrum/drumkits//rock/beat.kit, which File resolves as
		// electrum/drumkits/rock/beat.kit.
		String fullpath = globalSounds.externalstorage + "/electrum/drumkits/" + fullfilename + ".kit";
		testfile = new File(fullpath);
		 	boolean exists = (testfile.exists());
		 	
		 	if (exists)
		 	{
		 		fileexists = true;
		 		
		 		  Intent overwriteintent = new Intent(this, overWrite.class);
		           globalSounds.IsOwnActivity = true;
		           // The answer comes back through onActivityResult with request code 30, and
		           // fileexists stays true until then.
		           startActivityForResult(overwriteintent, 30);
		 	}
		 	else
		 	{
		 		  // With no clash, the name goes straight back under "savedrumkitname" with
		 		  // RESULT_OK.
		 		  Intent i = new Intent();
			        i.putExtra("savedrumkitname", fullfilename);
			        setResult(RESULT_OK, i);
			        finish();
		 	}
			}			            					
		}

		

	
}
