/*
 * Activity that reads a folder name from a text box and returns it as the newfoldername extra with
 * RESULT_OK; it does not create the folder itself.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import electrum2.drumslite.R;

public class foldercreate extends Activity {
	EditText foldertext;
	Button okbutton;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foldercreate);
        
        okbutton = (Button) findViewById(R.id.newfolderokbutton);
		okbutton.setOnClickListener(folderclick);
		
		foldertext = (EditText) findViewById(R.id.newfoldertext);
		
    }
    
    View.OnClickListener folderclick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {

			String newfoldername = foldertext.getText().toString(); 
			// Commas become dots and newlines become spaces before trimming, so "my,beats\n" comes
			// back as "my.beats". An empty name is returned too.
			newfoldername = newfoldername.replace(',','.');
			newfoldername = newfoldername.replace('\n', ' ');
			newfoldername = newfoldername.trim();
			Intent i = new Intent();
            i.putExtra("newfoldername", newfoldername);
            setResult(RESULT_OK, i);
            finish();
		}
	};
}
