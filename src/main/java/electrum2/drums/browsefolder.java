/*
 * Lets the user pick a folder by browsing directories under the storage root. The current folder
 * is held in the static globalSounds.exportsubfolder, which every navigation step rewrites, so the
 * position outlives this screen. Tapping a listed directory goes into it, Up goes to its parent,
 * and New folder opens foldercreate and then enters the folder it names. OK returns the current
 * path as "exportdataname".
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class browsefolder extends Activity {

	Button upbutton, okbutton, newfolderbutton;
	/**
	 * Lists only directories, so plain files never appear.
	 */
	OnlyDirs filter;
    String selectedfilename; 
    TextView foldertext;
    boolean fileexists;
    ListView savelist;
    Button deletebutton;
    
    AdapterView.OnItemClickListener listClick =  new AdapterView.OnItemClickListener() {
    	public void onItemClick(AdapterView parent, View v, int position, long id) { 
    		
    		// For an ArrayAdapter the id equals the position, so this reads the displayed string,
    		// including its leading "/".
    		selectedfilename = (String) savelist.getItemAtPosition((int)id); 
	
			// Strips the "/" prefix that ShowPatchFiles adds before the path is rebuilt.
			selectedfilename = selectedfilename.replace("/", "");
			boolean isfile = true;
			File dir = new File(globalSounds.exportsubfolder + "/" + selectedfilename);
			// Only a real directory changes the current folder. Anything else is ignored.
			if (dir.isDirectory())
				isfile = false;
			
			if (isfile == false)
			{
				globalSounds.exportsubfolder = globalSounds.exportsubfolder + "/" + selectedfilename;
				ShowPatchFiles();
			}
    	
    	}

    	};
    	
	    View.OnClickListener newfolderlistener = new View.OnClickListener() {
	 	   public void onClick(View v) {
	 		   
	         Intent fcreate = new Intent(browsefolder.this, foldercreate.class);
	        
	         // Request code 10 routes the created folder's name back to onActivityResult.
	         startActivityForResult(fcreate, 10);
	 	   }
	    };
    
        public void onCreate(Bundle icicle) {
    		super.onCreate(icicle);
    		setContentView(R.layout.browsefolder);
    		filter = new OnlyDirs();
    		 upbutton = (Button)findViewById(R.id.saveupbutton);
    		 savelist = (ListView)findViewById(R.id.songloadlist);
    		 okbutton = (Button)findViewById(R.id.saveokbutton);
    	     okbutton.setOnClickListener(btnOkClick);
    		 upbutton = (Button)findViewById(R.id.saveupbutton);
    		 upbutton.setOnClickListener(saveupClick);
    		 newfolderbutton = (Button)findViewById(R.id.newfolderbutton);
    		 newfolderbutton.setOnClickListener(newfolderlistener);
    		 foldertext = (TextView)findViewById(R.id.savesettingtext);
    		 foldertext.setText(globalSounds.exportsubfolder);
    		 
    		 // Reset so no overwrite state from an earlier round carries into this one.
    		 fileexists = false;
    		 ShowPatchFiles();
        }
        
        private void ShowPatchFiles()
        {
    		 try
    		 {
                    File patchfolder = new File(globalSounds.exportsubfolder);

                    // list() returns null if the path is not a readable directory. The list and
                    // label then keep their previous contents.
                    String[] files = patchfolder.list(filter);
                    if (files != null)
                    {
                    	// Names are sorted case-insensitively before the "/" prefix is added.
                    	Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);

                    	// directories are shown with a leading slash
                    	for (int j = 0; j < files.length; j++)
                    	{
                    		File f = new File(globalSounds.exportsubfolder + "/" + files[j]);
                    		if (f.isDirectory())
                    			files[j] = "/" + files[j];
                    	}

                        ArrayAdapter<String> filelist = 
                                new ArrayAdapter<String>(this, R.layout.file2_row, files); 
                        savelist.setAdapter(filelist);
                        savelist.setFocusable(true);
                        savelist.setFocusableInTouchMode(true);
                        savelist.setItemsCanFocus(true);
                        savelist.setOnItemClickListener(listClick);          
                        foldertext.setText(globalSounds.exportsubfolder);
                    }
    		 }
    		 catch (Exception ex)
    		 {
    			Toast.makeText(browsefolder.this, new String("Error loading sample folder filenames\r\n" + ex.getMessage()), Toast.LENGTH_SHORT).show();
    		 }
        }
        
    	  /**
    	   * Deletes children depth first, then the path itself. Only the final delete decides the
    	   * result, so it returns false when the path is missing or still holds an entry that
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
        
        public class OnlyDirs implements FilenameFilter { 

            public boolean accept(File f, String fn)
            { 

                    boolean rtn = false; 
                    // Rebuilds the full path of each candidate so it can be tested as a directory.
                    File d = new File(f.getAbsolutePath() + "/" + fn); 
                    if (d.isDirectory()) {  // keep only directories 
                            rtn = true; 
                        } 
                    else {
                            rtn = false; 
                    } 
                    
                    return rtn; 
            } 
        }

        @Override
        protected void onActivityResult(int requestCode, 
                                        int resultCode, 
                                        Intent data) {  

                    // A cancelled child screen changes nothing, whatever the request code.
                    if (resultCode == RESULT_CANCELED)
                    {
                    	fileexists = false;
                    	return;
                    }

                    if (requestCode == 30)
                    {
                    	 // Request 30 carries "overwriteanswer". Only "YES" returns the current
                    	 // folder. Any other answer returns without effect.
                    	 String getanswer = data.getExtras().getString("overwriteanswer"); 
                    	 
                    	 if (getanswer.compareTo("YES") == 0)
                    	 {
                            SendSave(); 
                    	 }
                    	 else
                    	 {
                    		 fileexists = false;
                    		 return;
                    	 }
                    }
                    if (requestCode == 10)
                    {
                   	 String getgroupname = data.getExtras().getString("newfoldername"); 
                   	 
                     // A null or empty name is ignored, and the current folder stays as it is.
                     if ((getgroupname != null) && (getgroupname.compareTo("") != 0))
                     {
                          try {
                         
	                            	File newdir = new File(globalSounds.exportsubfolder + "/" + getgroupname);
	                                // mkdirs also creates any missing parent folders. If the
	                                // folder still does not exist, creating the marker file throws
	                                // and the error toast is shown.
	                                newdir.mkdirs();
	                                
	                                // The ".nomedia" marker tells Android's media scanner to skip
	                                // the folder. The Filter class hides it from file listings.
	                                File f2 = new File(globalSounds.exportsubfolder + "/" + getgroupname, ".nomedia");

	                                if (f2.exists() == false)
	                                {
	                                	f2.createNewFile();
	                                } 
	                            	
	                            	// The app moves into the new folder only after both steps
	                            	// succeed.
	                            	globalSounds.exportsubfolder = globalSounds.exportsubfolder + "/" + getgroupname;
	                            	
	                                ShowPatchFiles();
	                           } 
                         catch (Exception e) 
		                       { 
		                    	 	Toast.makeText(browsefolder.this, "Error creating folder: " + e.getMessage(), Toast.LENGTH_LONG).show();
		                       } 
                     }
                        
                    }
        } 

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
    	
    	private void BrowseUp()
    	{
    		 String exportsubfolder = globalSounds.exportsubfolder;
    		 // The root is any path that ends with the storage root, compared case-insensitively.
    		 // For example, with root "/sdcard", "/sdcard/electrum/kits" goes up to
    		 // "/sdcard/electrum", while "/sdcard" stays where it is.
    		 if (exportsubfolder.toLowerCase().endsWith(globalSounds.externalstorage.toLowerCase()))
    		 {
    			 return;
    		 }
		    int last1 = exportsubfolder.lastIndexOf("/");
		    exportsubfolder = exportsubfolder.substring(0, last1);
		    globalSounds.exportsubfolder = exportsubfolder;
		    
		    ShowPatchFiles();
    	}
    	
    	public void SendSave()
    	{
    		// The chosen folder is the current browsing position, not a highlighted list row.
    		String exportdataname = globalSounds.exportsubfolder;
		    Intent result = new Intent();
		    result.putExtra("exportdataname", exportdataname);
		    setResult(RESULT_OK, result); 
		    finish();
    	}

}
