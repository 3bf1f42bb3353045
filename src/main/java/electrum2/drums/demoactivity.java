/*
 * Shows the demo layout in place of a locked feature; its OK button only calls finish, so the
 * caller gets the platform default result, RESULT_CANCELED, and stays where it was.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import electrum2.drumslite.R;

/**
 * Shown instead of a feature that only the full version has.
 */
public class demoactivity extends Activity {

	Button okbutton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demoactivity);

		okbutton = (Button) findViewById(R.id.demookbutton);
		okbutton.setOnClickListener(okclick);
	}

	View.OnClickListener okclick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
}
