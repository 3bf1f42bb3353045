/*
 * Chooses a saved pattern file under externalstorage + "/electrum/" + subfolder, where subfolder
 * starts at "patterns" for each new instance. ShowPatternFiles lists the current folder, with a
 * leading "/" on directory names. Tapping a directory appends it to subfolder and relists; tapping
 * a file shows its name; browse-up trims back no higher than "patterns". OK returns the full path
 * in extra "loadpattern" with RESULT_OK, or finishes with no result when no file is picked in the
 * current folder.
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

public class loadsettings extends Activity
{
	ListView filelist;
	TextView selectedname;
	Spinner resolutionspin;    
	Button okbutton,browseupbutton;
	/**
	 * subfolder is relative to externalstorage/electrum and is an instance field, so unlike the
	 * drum kit picker the folder reached is not kept once the activity ends.
	 */
	String selectedfilename,subfolder="patterns";  	
	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() 
	{                
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			// As in the other pickers, id equals position for an ArrayAdapter, and the replace
			// below strips the directory marker.
			selectedfilename=(String) filelist.getItemAtPosition((int)id);	
			selectedfilename=selectedfilename.replace("/","");
			boolean isfile=true;
    		File tempfile=new File(globalSounds.externalstorage+"/electrum/"+subfolder+"/"+selectedfilename);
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
			// get selected pattern file path; with no file picked in this folder nothing is returned
			if (selectedfilename!=null)
			{
				// Only the file name was kept on selection, so the path is rebuilt from the folder
				// current at OK time; e.g. subfolder "patterns/old" and file "beat1" give
				// externalstorage/electrum/patterns/old/beat1.
				selectedfilename=globalSounds.externalstorage+"/electrum/"+subfolder+"/"+selectedfilename;
				i.putExtra("loadpattern", selectedfilename); 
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
			// Browse-up stops at "patterns" itself, in any letter case, so "patterns/old" goes up
			// to "patterns" and no further.
			if(!temppath.equals("patterns"))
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
		  File dir = new File(globalSounds.externalstorage+"/electrum/"+subfolder);
		  String[] fileNames = dir.list();
		  // list() gives null for a missing or unreadable folder; the list then keeps its previous
		  // contents.
		  if(fileNames!=null)
		  {
			  for (int i = 0; i< fileNames.length; i++)
			  {	
				  File tempfile=new File(globalSounds.externalstorage+"/electrum/"+subfolder+"/"+fileNames[i]);
				  if(tempfile.isDirectory())
				  {
					  fileNames[i]="/"+fileNames[i];
				  }
			  }	
			  ArrayAdapter<String> fileArrayAdapter = new ArrayAdapter<String>(this, R.layout.file2_row,fileNames);
			  filelist.setAdapter(fileArrayAdapter);
			  filelist.setFocusable(true);
			  filelist.setFocusableInTouchMode(true);
			  filelist.setItemsCanFocus(true);
			  filelist.setOnItemClickListener(listClick);
		  }		  
      }
      catch (Exception e)
      {
      	Toast toast = Toast.makeText(this, new String("Error loading sample folder filenames"+"\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
			toast.show(); 
      }
    }
}
