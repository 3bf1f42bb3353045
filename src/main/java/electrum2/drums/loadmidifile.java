/*
 * Browses MIDI files and returns one path, keeping the folder being browsed in the shared
 * globalSounds.midisubfolder rather than in a field of its own. onCreate resets that path to
 * externalstorage + "/electrum/midifiles" and lists it; ShowPatternFiles marks directories with a
 * leading "/". Tapping a directory descends into it, tapping a file shows its name, and browse-up
 * trims the last segment. OK returns the full path in extra "loadmidifile" with RESULT_OK, or
 * finishes with no result when nothing is picked.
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

public class loadmidifile extends Activity
{
	ListView filelist;
	TextView selectedname;
	Spinner resolutionspin;    
	Button okbutton,browseupbutton;
	/**
	 * Only the initial "midifiles" is used, as the last part of the starting path built in
	 * onCreate.
	 */
	String selectedfilename,subfolder="midifiles";  	
	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() 
	{                
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			selectedfilename=(String) filelist.getItemAtPosition((int)id);	
			selectedfilename=selectedfilename.replace("/","");
			boolean isfile=true;
    		// The tapped name is resolved against the shared current path, so this check has to
    		// happen before that path is extended below.
    		File tempfile=new File(globalSounds.midisubfolder+"/"+selectedfilename);
    		if(tempfile.isDirectory())isfile=false;
			if(!isfile)
			{				
				globalSounds.midisubfolder=globalSounds.midisubfolder+"/"+selectedfilename;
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
			// get selected midi file path; with no file picked in this folder nothing is returned
			if (selectedfilename!=null)
			{
				selectedfilename=globalSounds.midisubfolder+"/"+selectedfilename;
				i.putExtra("loadmidifile", selectedfilename); 
				setResult(RESULT_OK, i);
			}
			finish();
		}
	};
	private View.OnClickListener browseupClick = new View.OnClickListener()
	{		
		public void onClick(View arg0)
		{	
			String temppath=globalSounds.midisubfolder;
			temppath=temppath.toLowerCase();
			// Up stops only when the path ends with externalstorage in lower case, so from
			// externalstorage/electrum/midifiles/a it can go to .../midifiles, then .../electrum,
			// then externalstorage itself.
			if(!temppath.endsWith(globalSounds.externalstorage.toLowerCase()))
			{
				int removepos=globalSounds.midisubfolder.lastIndexOf("/");
				globalSounds.midisubfolder=globalSounds.midisubfolder.substring(0, removepos);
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
		// Set before ShowPatternFiles so each new instance starts at the top MIDI folder, whatever
		// an earlier browse left in midisubfolder.
		globalSounds.midisubfolder=globalSounds.externalstorage+"/electrum/"+subfolder;
		ShowPatternFiles();
	}

	private void ShowPatternFiles()
	{
		try
		{
		  File dir = new File(globalSounds.midisubfolder);
		  String[] fileNames = dir.list();
		  if(fileNames!=null)
		  {
			  for (int i = 0; i< fileNames.length; i++)
			  {	
				  File tempfile=new File(globalSounds.midisubfolder+"/"+fileNames[i]);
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
