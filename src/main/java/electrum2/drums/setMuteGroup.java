/*
 * Shows a fixed list of mute group numbers from 0 to 15 and returns the one the user taps. Tapping
 * a row stores its text in selectedgroup and shows it in the label. OK then returns that text to
 * the caller in the "mutegroupselected" extra with RESULT_OK.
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

import electrum2.drumslite.R;

public class setMuteGroup extends Activity {
	
	Spinner mutegroupspin;
	 /**
	  * The sixteen group numbers are kept as strings, so the returned extra is a string such as
	  * "7", not an int.
	  */
	 String[] defaultnames = new String[]{"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
	Button okbutton;
	 String selectedgroup;
	 TextView selectedname;
	 ListView filelist;
	 Button browseupbutton=null;
	 
	 AdapterView.OnItemClickListener listClick = 	new AdapterView.OnItemClickListener() {
 		public void onItemClick(AdapterView parent, View view, int position,
 				long id) {
 			// The row text itself, such as "3", becomes the selected group.
 			selectedgroup = (String)filelist.getItemAtPosition((int)id);
 			selectedname.setText(selectedgroup);
 			
 		}
 	}; // end click handler
 	
private View.OnClickListener btnOkClick = new View.OnClickListener() {
  			public void onClick(View v) {
  		        // If OK is pressed before any row is tapped, selectedgroup is still null and so
  		        // is the extra.
  		        Intent i = new Intent();
  		        i.putExtra("mutegroupselected", selectedgroup);
  		        setResult(RESULT_OK, i);
  		        finish();
  			}
  		};



 
	  @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mutegroups);
			
			filelist = (ListView)findViewById(R.id.selectmutegrouplist);
			
			 selectedname = (TextView) findViewById(R.id.fileselectedtext);
			
			okbutton = (Button) findViewById(R.id.mutegroupokbutton);
	        okbutton.setOnClickListener(btnOkClick);
	        
			ShowMuteGroups();
	  }
	  
	  /**
	   * Binds the fixed number list to the ListView and attaches the tap handler; the caught
	   * exception shows no message.
	   */
	  private void ShowMuteGroups() {

			try
			{
					 ArrayAdapter adapter = new ArrayAdapter(this, R.layout.file2_row, defaultnames);
			   		filelist.setAdapter(adapter);
			   		
			   	        filelist.setFocusable(true);
			   	        filelist.setFocusableInTouchMode(true);
			   	        filelist.setItemsCanFocus(true);
			   	        filelist.setOnItemClickListener(listClick);
					

						
			}
			 catch (Exception e) {
				 
			 }

			
		}
  
}
