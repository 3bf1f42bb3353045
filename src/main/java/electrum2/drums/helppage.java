/*
 * Shows the help layout with one OK button that closes the screen. A caller reading request code
 * 12 can tell this screen apart from bpmsettings only by the default RESULT_CANCELED.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import electrum2.drumslite.R;

/**
 * Help text for the main screen. It shares request code 12 with bpmsettings, so it never sets a
 * result and always returns RESULT_CANCELED.
 */
public class helppage extends Activity {

	Button okbutton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helppage);

		okbutton = (Button) findViewById(R.id.helpokbutton);
		okbutton.setOnClickListener(okclick);
	}

	View.OnClickListener okclick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
}
