/*
 * Asks the user to confirm replacing a file. Yes sets RESULT_OK with the extra "overwriteanswer" =
 * "YES" before finishing; No sets RESULT_CANCELED. The caller therefore checks both the result
 * code and the extra.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import electrum2.drumslite.R;

/**
 * Asks whether an existing file may be replaced. Yes returns RESULT_OK with the extra
 * "overwriteanswer" = "YES"; No and Back return RESULT_CANCELED.
 */
public class overWrite extends Activity {

	Button yesbutton;
	Button nobutton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overwrite);

		yesbutton = (Button) findViewById(R.id.overwriteyes);
		yesbutton.setOnClickListener(yesclick);
		nobutton = (Button) findViewById(R.id.overwriteno);
		nobutton.setOnClickListener(noclick);
	}

	View.OnClickListener yesclick = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_OK, new Intent().putExtra("overwriteanswer", "YES"));
			finish();
		}
	};

	View.OnClickListener noclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Made explicit, although RESULT_CANCELED is also what Back leaves.
			setResult(RESULT_CANCELED);
			finish();
		}
	};
}
