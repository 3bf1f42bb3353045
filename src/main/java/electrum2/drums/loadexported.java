/*
 * Lets the user walk a folder tree, starting at globalSounds.exportsubfolder, and hands back the
 * path of one file. ShowPatternFiles lists the current subfolder, with a leading "/" on directory
 * names. Tapping a directory appends it to subfolder and relists; tapping a file only shows its
 * name; browse-up drops the last path segment. OK returns subfolder plus the file name in extra
 * "loadexported" with RESULT_OK, or finishes with no result when nothing is picked.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.io.File;

public class loadexported extends Activity
{
	ListView filelist;
	TextView selectedname;
	Spinner resolutionspin;    
	Button okbutton,browseupbutton;
	/**
	 * subfolder is the folder being listed; onCreate replaces its initial value with
	 * globalSounds.exportsubfolder, and the listeners extend or trim it.
	 */
	String selectedfilename,subfolder="exported";  	
	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() 
	{                
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			// Uses id as the position; an ArrayAdapter gives each row an id equal to its position.
			selectedfilename=(String) filelist.getItemAtPosition((int)id);	
			// Removes the directory marker that ShowPatternFiles adds; replace removes every "/"
			// in the name.
			selectedfilename=selectedfilename.replace("/","");
			boolean isfile=true;
    		File tempfile=new File(subfolder+"/"+selectedfilename);
    		if(tempfile.isDirectory())isfile=false;
			if(!isfile)
			{				
				subfolder=subfolder+"/"+selectedfilename;
				selectedfilename=null;	// nothing is picked in the new folder yet
				ShowPatternFiles();
			}    	    						
			if(isfile)
			{
				selectedname.setText(selectedfilename);
			}
		}
	};
	private View.OnClickListener btnOkClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{			
			Intent i = new Intent();  
			// get selected exported file path; with no file picked in this folder nothing is returned
			if (selectedfilename!=null)
			{
				selectedfilename=subfolder+"/"+selectedfilename;
				i.putExtra("loadexported", selectedfilename); 
				setResult(RESULT_OK, i);
			}
			finish();
		}
	};
	private View.OnClickListener browseupClick = new View.OnClickListener()
	{		
		public void onClick(View arg0)
		{	
			String temppath=subfolder;
			temppath=temppath.toLowerCase();
			// Going up is refused once the path ends with externalstorage, compared in lower case;
			// otherwise "exported/a" becomes "exported".
			if(!temppath.endsWith(globalSounds.externalstorage.toLowerCase()))
			{
				int removepos=subfolder.lastIndexOf("/");
				subfolder=subfolder.substring(0, removepos);
				selectedfilename=null;
				ShowPatternFiles();				
			}
		}
	};
	
	//Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadsetting);		
		filelist = (ListView) findViewById(R.id.selectfilelist);
		selectedname=(TextView) findViewById(R.id.fileselectedtext);
		subfolder=globalSounds.exportsubfolder;
		okbutton=(Button)findViewById(R.id.bpmokbuttonload);
		okbutton.setOnClickListener(btnOkClick);
		browseupbutton=(Button)findViewById(R.id.browseuppatternbutton);
		browseupbutton.setOnClickListener(browseupClick);		
		ShowPatternFiles();
	}

	private void ShowPatternFiles()
	{
		try
		{
		  File dir = new File(subfolder);
		  String[] fileNames = dir.list();
		  // list() returns null when the folder is missing or unreadable, and then the list keeps
		  // whatever it showed before.
		  if(fileNames!=null)
		  {
			  for (int i = 0; i< fileNames.length; i++)
			  {	
				  File tempfile=new File(subfolder+"/"+fileNames[i]);
				  if(tempfile.isDirectory())
				  {
					  fileNames[i]="/"+fileNames[i];
				  }
			  }	
			  ArrayAdapter<String> fileArrayAdapter = new ArrayAdapter<String>(this, R.layout.file2_row		,fileNames);
			  filelist.setAdapter(fileArrayAdapter);
			  filelist.setFocusable(true);
			  filelist.setFocusableInTouchMode(true);
			  filelist.setItemsCanFocus(true);
			  filelist.setOnItemClickListener(listClick);
		  }		  
        }
        catch (Exception e)
        {
        	Toast toast = Toast.makeText(this, new String("Error loading exported folder filenames"+"\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
			toast.show(); 
        }
    }
}
