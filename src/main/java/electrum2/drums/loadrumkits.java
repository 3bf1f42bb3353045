/*
 * Chooses a drum kit, either one of six built-in names or an entry under externalstorage +
 * "/electrum/" + globalSounds.kitsfolder. The folder being browsed lives in the shared kitsfolder
 * and is not reset in onCreate, so a new instance opens where the last browse stopped.
 * ShowPatternFiles lists that folder, putting the built-in names first at the top level. Tapping a
 * directory descends and tapping anything else selects it; browse-up trims the path down to
 * "drumkits". OK returns the full path, built-in names included, in extra "drumkit".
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

public class loadrumkits extends Activity
{
	ListView filelist;
	TextView selectedname;
	Spinner resolutionspin;    
	Button okbutton,browseupbutton;
	/**
	 * defaultnames are not files on disk; when picked they reach the caller as the last segment of
	 * the returned path, e.g. externalstorage/electrum/drumkits/Built-In 808.
	 */
	String selectedfilename,subfolder="drumkits",defaultnames[]={"Built-In 808","Built-In Rock","Built-In 909","Built-In Orchestral","Built-In HipHop","Built-In Human BeatBox"};  	
	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() 
	{                
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			selectedfilename=(String) filelist.getItemAtPosition((int)id);	
			selectedfilename=selectedfilename.replace("/","");
			boolean isfile=true;
    		File tempfile=new File(globalSounds.externalstorage+"/electrum/"+globalSounds.kitsfolder+"/"+selectedfilename);
    		if(tempfile.isDirectory())isfile=false;
			if(!isfile)
			{				
				globalSounds.kitsfolder=globalSounds.kitsfolder+"/"+selectedfilename;
				selectedfilename=null;	// a folder is not a kit: nothing is picked in the new one yet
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
			// get selected drumkit folder name; with no kit picked in this folder nothing is returned
			if (selectedfilename!=null)
			{
				selectedfilename=globalSounds.externalstorage+"/electrum/"+globalSounds.kitsfolder+"/"+selectedfilename;
				i.putExtra("drumkit", selectedfilename); 
				setResult(RESULT_OK, i);
			}
			finish();
		}
	};
	private View.OnClickListener browseupClick = new View.OnClickListener()
	{		
		public void onClick(View arg0)
		{	
			String temppath=globalSounds.kitsfolder;
			temppath=temppath.toLowerCase();
			// Going up stops at "drumkits" itself, in any letter case. Otherwise the last segment
			// is removed.
			if(!temppath.equals(subfolder))
			{
				// For example "drumkits/acoustic/live" becomes "drumkits/acoustic".
				int removepos=globalSounds.kitsfolder.lastIndexOf("/");
				globalSounds.kitsfolder=globalSounds.kitsfolder.substring(0, removepos);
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
		setContentView(R.layout.loaddrumkit);		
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
		  File dir = new File(globalSounds.externalstorage+"/electrum/"+globalSounds.kitsfolder);
		  String[] fileNames = null;
		  // at the top level, the built-in kits are listed before the kit folders
		  if(globalSounds.kitsfolder.compareTo("drumkits")==0)
		  {
		  	  // If the folder can't be listed, list() returns null, reading its length throws, and
		  	  // the catch shows the toast instead of a list.
		  	  fileNames = new String [defaultnames.length+dir.list().length];
			  System.arraycopy(defaultnames, 0, fileNames, 0, defaultnames.length);
			  System.arraycopy(dir.list(), 0, fileNames, defaultnames.length, dir.list().length);
		  }
		  else
		  {
		  	fileNames = dir.list();
		  }
		  if(fileNames!=null)
		  {
			  for (int i = 0; i< fileNames.length; i++)
			  {	
				  File tempfile=new File(globalSounds.externalstorage+"/electrum/"+globalSounds.kitsfolder+"/"+fileNames[i]);
				  if(tempfile.isDirectory())
				  {
					  // Built-in names get no "/" unless a folder of the same name exists under
					  // the current path, so they stay selectable as files.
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
