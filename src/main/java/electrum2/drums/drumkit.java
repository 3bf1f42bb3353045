/*
 * Lets the user pick one of six kits from a spinner. On OK, the spinner position is returned to
 * the caller as a decimal string under the "drumkit" extra with RESULT_OK, and the screen closes.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import electrum2.drumslite.R;

public class drumkit extends Activity
{
	Spinner drumkitspin;
	Button okbutton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.drumkit);
        
        drumkitspin = (Spinner)findViewById(R.id.drumkitsetting);
		ArrayAdapter<CharSequence> sa = new ArrayAdapter<CharSequence>(this, R.layout.file3_row, new String[] {"808 Kit", "Rock Kit", "909 Kit", "Orchestral Kit", "HipHop", "Human BeatBox"});
		drumkitspin.setAdapter(sa);

		okbutton = (Button)findViewById(R.id.drumkitokbutton);
        okbutton.setOnClickListener(btnOkClick);
	}
	
	private OnClickListener btnOkClick = new OnClickListener()
	{
		public void onClick(View v)
		{
		    Intent i = new Intent();
		    // Positions follow the array order, so choosing "909 Kit" returns "2".
		    int selectedpos = drumkitspin.getSelectedItemPosition();
		    Integer drumint = new Integer(selectedpos);
		    
		    i.putExtra("drumkit", new String(drumint.toString()) );
		    setResult(RESULT_OK, i);
		    
		    finish();
		}
	};
}
