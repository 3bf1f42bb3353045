/*
 * Edits tempo, resolution, pattern length, shuffle and several global playback flags. BPM,
 * resolution and length arrive as string extras, are edited as text, and go back only through OK
 * with RESULT_OK. The checkboxes and the shuffle knob write straight to globalSounds fields, so
 * those changes apply even if the screen is left without OK. The knob angle (-90..90 degrees) and
 * the shuffle amount (0..1) are converted both ways, and each drag step animates the knob from its
 * last angle to the new one.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.text.DecimalFormat;
import java.util.Timer;

public class bpmsettings extends Activity {

	EditText bpmInput;
	EditText resolution;
	EditText pattlen;
	Spinner resolutionspin;
	
	/**
	 * Y of the previous touch event, so each move applies only the change since the last event.
	 */
	float OldY;
	/**
	 * Knob angle in degrees. Drags clamp it to -90..90. OldPosition is where the last rotation
	 * ended and is the start angle of the next one.
	 */
	int Position = 0;
	int OldPosition = 0;
	
	
	RotateAnimation rotator;
	AutoRepeatButton bpmup;
	AutoRepeatButton bpmdown;	
	Button bpmtap;
	CheckBox showpatternlights;
	CheckBox playpadcheck;
	CheckBox cutpadscheck;
	CheckBox useprioritycheck;
	ImageView shuffleknob;
	boolean starttracking = false;
	/**
	 * Tap-tempo state: the taps counted in the current measurement and the time of its first tap.
	 */
	private long count = 0;
	private long msecsFirst = 0;
	Timer bpmtimer;
	private long msecs;
	private double lastbpm;
	DecimalFormat onePlace = new DecimalFormat("0.0");
	private double bpmAvg;
	
	double shuffleval;
	TextView shuffletext;
	 
	Button okbutton;
	
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
        setContentView(R.layout.bpmsetting);
        
        Window w = getWindow();
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        String bpmstr = "";
        String resstr = "";
        String pattlenstr = "";
        Bundle extras = getIntent().getExtras(); 
        // With no extras the fields stay empty, and OK refuses to return until they are filled.
        if (extras != null) {
            bpmstr = extras.getString("bpm");
            resstr = extras.getString("resolution");
            pattlenstr = extras.getString("pattlen");
        }
        
        bpmInput=(EditText) findViewById(R.id.bpmsetting);  
        resolution = (EditText) findViewById(R.id.resolutionsetting);
        pattlen=(EditText) findViewById(R.id.pattlen); 
        
        bpmup = (AutoRepeatButton)findViewById(R.id.bpmup);
        bpmdown= (AutoRepeatButton)findViewById(R.id.bpmdown);
        bpmtap = (Button)findViewById(R.id.bpmtap);
        bpmtap.setOnClickListener(bpmtapclick);
        shuffleknob = (ImageView) findViewById(R.id.shuffleknob);
    	shuffleknob.setOnTouchListener(shufflelistener);
    	shuffletext = (TextView) findViewById(R.id.shuffletext);
    	
    	showpatternlights = (CheckBox) findViewById(R.id.patternlightscheck);
    	showpatternlights.setOnClickListener(patternlightsOnClick);
    	showpatternlights.setChecked(globalSounds.showslotlights);
    	
    	playpadcheck = (CheckBox) findViewById(R.id.playpadwhenhit);
    	playpadcheck.setOnClickListener(playpadOnClick);
    	playpadcheck.setChecked(globalSounds.playpadwhenhit);
    	
    	cutpadscheck = (CheckBox) findViewById(R.id.cutpadscheck);
    	cutpadscheck.setOnClickListener(cutpadOnClick);
    	cutpadscheck.setChecked(globalSounds.cutpadswhenhit);
    	
    	useprioritycheck = (CheckBox) findViewById(R.id.useprioritycheck);
    	useprioritycheck.setOnClickListener(priorityOnClick);
    	useprioritycheck.setChecked(globalSounds.usepriority);
    	
        bpmInput.setText(bpmstr);
        resolution.setText(resstr);
        pattlen.setText(pattlenstr);
        
        shuffleval = globalSounds.shuffleamount;
        
	    okbutton=(Button)findViewById(R.id.bpmokbutton); 	
	    okbutton.setOnClickListener(btnOkClick);
	    
	    bpmup.setOnClickListener(bpmbuttonup);
	    bpmdown.setOnClickListener(bpmbuttondown);
	    
	    InitDisplayValues();
         
	}
	private void InitDisplayValues()
	{

		OldPosition = 0;
		// Maps shuffle 0..1 onto the angle: 0 gives -90, 0.5 gives 0, 1 gives 90.
		Position = (int)((shuffleval * 180 + -90));
		SetKnobPositions();
		SetVolumeAndLengthText();
		
	}
	private void SetKnobPositions()
	{
		Bitmap bImage = BitmapFactory.decodeResource(getResources(), R.drawable.adjustknob);
		// The same value is used for both pivot coordinates, so the knob image is treated as
		// square. The bitmap is decoded only to measure it and is recycled below.
		int midX = bImage.getHeight()/ 2 ;
		rotator = new RotateAnimation(OldPosition, Position, midX , midX);
        // The 2 ms duration makes the turn nearly instant. Fill-after keeps the knob drawn at the
        // end angle, because the animation does not change the view's own rotation.
        rotator.setDuration(2);
        rotator.setFillAfter(true);
        rotator.setInterpolator(new LinearInterpolator());
        shuffleknob.startAnimation(rotator);
        OldPosition = Position;
        bImage.recycle();

	}
	private void SetVolumeAndLengthText()
	{
		
		// Inverse of the mapping in InitDisplayValues. For example, Position 45 gives 135/180 =
		// 0.75, shown as "Shuffle: 75.0%". Position is an int, so shuffle moves in steps of 1/180.
		shuffleval = (Position + 90.0f) / 180.0f;

		DecimalFormat df = new DecimalFormat("0.0");
		Double shufflepercent = new Double(shuffleval * 100);
		shuffletext.setText("Shuffle: " + df.format(shufflepercent) + "%");
	
	}
	
	
	View.OnTouchListener shufflelistener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				OldY = event.getY();
				starttracking = true;
				shuffleknob.setImageResource(R.drawable.adjustknob2);
			}
			
			if ((event.getAction() == MotionEvent.ACTION_MOVE) &&
				(starttracking == true))
			{
				float newY = event.getY();
				
				float yDif = newY - OldY;
				
				if (Math.abs(yDif) > 0)
				{
					// Moving up (negative yDif) raises the angle by two degrees per pixel, so 10
					// px up adds 20. The compound assignment truncates the float result to int.
					Position -= (yDif * 2);	
				}
				
				if (Position > 90)
					Position = 90;
				if (Position < -90)
					Position = -90;
				OldY = newY;
				
				SetVolumeAndLengthText();
			
				int midX = shuffleknob.getHeight()/ 2 ;
		        rotator = new RotateAnimation(OldPosition, Position, midX , midX);
		        rotator.setDuration(2);
		        rotator.setFillAfter(true);
		        rotator.setInterpolator(new LinearInterpolator());
		        shuffleknob.startAnimation(rotator);	
		        
		        // Shuffle is written on every move, without waiting for OK.
		        globalSounds.shuffleamount = (float)shuffleval;
		        
		        OldPosition = Position;
			}

			
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				starttracking = false;
				shuffleknob.setImageResource(R.drawable.adjustknob);
			}
			// Consuming every event makes the view keep receiving the MOVE and UP events that
			// follow the DOWN.
			return true;
		}
	};
	
    private View.OnClickListener bpmbuttonup = new View.OnClickListener() {
    	public void onClick(View v) {
    		try
    		{
    			String bpmstr = bpmInput.getText().toString();
    			// A comma is taken as the decimal point, so "120,5" becomes 121.5. Empty or
    			// non-numeric text makes the Float constructor throw, and a toast is shown
    			// instead.
    			bpmstr = bpmstr.replace(',', '.').replace('\n', ' ').trim();
    			Float newbpmval = new Float(bpmstr);
    			newbpmval = newbpmval + 1.0f;
    			bpmInput.setText(newbpmval.toString());
    		}
    		catch (Exception ex)
    		{
    			Toast.makeText(bpmsettings.this, "Invalid BPM number format" , Toast.LENGTH_SHORT).show();
    		}

		}
	};
	
    private View.OnClickListener bpmbuttondown = new View.OnClickListener() {

    	public void onClick(View v) {
    		try
    		{
    			String bpmstr = bpmInput.getText().toString();
    			bpmstr = bpmstr.replace(',', '.').replace('\n', ' ').trim();
    			Float newbpmval = new Float(bpmstr);
    			// Same parsing as the up button. The value can go to zero or below because there
    			// is no lower bound.
    			newbpmval = newbpmval - 1.0f;
    			bpmInput.setText(newbpmval.toString());
    		}
    		catch (Exception ex)
    		{
    			Toast.makeText(bpmsettings.this, "Invalid BPM number format" , Toast.LENGTH_SHORT).show();
    		}
		}
	};
	
	   private View.OnClickListener patternlightsOnClick = new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		// The flag and the checkbox are set together so the box always shows the global
	    		// value. The next three listeners follow the same pattern.
	    		if (globalSounds.showslotlights == true)
	    		{
	    			globalSounds.showslotlights = false;
	    			showpatternlights.setChecked(false);
	    		}
	    		else
	    		{
	    			globalSounds.showslotlights = true;
	    			showpatternlights.setChecked(true);
	    		}
			}
		};
		
	   private View.OnClickListener priorityOnClick = new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		if (globalSounds.usepriority == true)
	    		{
	    			globalSounds.usepriority = false;
	    			useprioritycheck.setChecked(false);
	    		}
	    		else
	    		{
	    			globalSounds.usepriority = true;
	    			useprioritycheck.setChecked(true);
	    		}
			}
		};
		
	   private View.OnClickListener playpadOnClick = new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		if (globalSounds.playpadwhenhit == true)
	    		{
	    			globalSounds.playpadwhenhit = false;
	    			playpadcheck.setChecked(false);
	    		}
	    		else
	    		{
	    			globalSounds.playpadwhenhit = true;
	    			playpadcheck.setChecked(true);
	    		}
			}
		};
		
	   private View.OnClickListener cutpadOnClick = new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		if (globalSounds.cutpadswhenhit == true)
	    		{
	    			globalSounds.cutpadswhenhit = false;
	    			cutpadscheck.setChecked(false);
	    		}
	    		else
	    		{
	    			globalSounds.cutpadswhenhit = true;
	    			cutpadscheck.setChecked(true);
	    		}
			}
		};

		

	   
 	   private View.OnClickListener btntestClick = new View.OnClickListener() {


			public void onClick(View v) {
				if (!globalSounds.IsPlaying)
					globalSounds.MainScreen.CreateSound();

			}
		};  
		
    View.OnClickListener bpmtapclick = new View.OnClickListener() {

    	   public void onClick(View v) {

    		   // Uptime is monotonic, so wall-clock changes cannot distort the tap intervals.
    		   msecs = SystemClock.uptimeMillis();
    		   
    		     // taps more than two seconds apart start a new measurement
    		     if ((msecs - msecsFirst) > 2000)
    		     {
    		    	 count = 0; 
    		     }
	    	     // The first tap only records the start time. A BPM needs at least one interval.
	    	     if (count == 0)
	    	     {
	    	           msecsFirst = msecs;
	    	           count++;
	    	          // start timing
	    	          lastbpm = 0;
	    	     }
	    	     else 
	    	     {
	    	    	   // count taps after the first one mark count intervals. For example, with
	    	    	   // count 3 and 1500 ms since the first tap: 3 × 60000 / 1500 = 120 BPM.
	    	    	   bpmAvg = count * 60000.0 / (msecs - msecsFirst);
	    	           count++;
	    	           bpmAvg = Math.round(bpmAvg * 100.0) / 100.0;
	    	           lastbpm = bpmAvg;
	    	           
	    	           // The value is formatted to one decimal. The locale may print a comma,
	    	           // which is replaced before parsing, so the field shows for example "120.0".
	    	           String tmp = onePlace.format(bpmAvg); 
	    	           tmp = tmp.replace(',', '.').replace('\n', ' ').trim();
	    	           Float bpmval = new Float(tmp);
	    	           String f = bpmval.toString();	
	    	           bpmInput.setText(f);
	    	     }
	    		 
    	   }
    	   
	};
	
    private View.OnClickListener btnOkClick = new View.OnClickListener() {


    	public void onClick(View v) {
    		
    		String ibpmstr =bpmInput.getText().toString();
    		String iresstr = resolution.getText().toString();
    		String pattlenstr = pattlen.getText().toString();
    		
    		if ((pattlenstr.equals("")) || (iresstr.equals("")) || (ibpmstr.equals("")))
    		{
    			Toast.makeText(bpmsettings.this, "Please be sure to enter a value for BPM, Resolution, and pattern length" , Toast.LENGTH_LONG).show();
 
    			return;
    		}
    		
    		// The default of 1 is always overwritten or the method returns, because 1 is below the
    		// allowed range.
    		Integer patternlength = new Integer(1);
    		try
    		{
    			patternlength = new Integer(pattlenstr);
    		}
    		catch (Exception ex)
    		{
    			Toast.makeText(bpmsettings.this, "Please enter a numeric value for Pattern length" , Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		// Pattern length must be within 2..16 inclusive.
    		if (patternlength > 16 || (patternlength < 2))
    		{
    			Toast.makeText(bpmsettings.this, "Sorry, Max pattern length is 16. Min length is 2." , Toast.LENGTH_LONG).show();
    			return;
    		}
    		
    		Boolean fnd = false;
    		// Resolution must be exactly "8", "12", "16" or "32". Any other text, including " 16"
    		// with spaces, makes OK do nothing and shows no message.
    		if (iresstr.equals("16"))
    			fnd = true;
    		if (iresstr.equals("8"))
    			fnd = true;   
    		if (iresstr.equals("32"))
    			fnd = true;
    		if (iresstr.equals("12"))
    			fnd = true;
    		
    		if (!fnd)
    			return;
    		
		    // All three values go back as the strings typed, under the same keys they arrived
		    // with. BPM is checked only for being non-empty, not for being numeric.
		    Intent result = new Intent();
		    result.putExtra("bpm", ibpmstr);
		    result.putExtra("resolution", iresstr);
		    result.putExtra("pattlen", pattlenstr);
		    setResult(RESULT_OK, result); 
		    finish();
		    
    	}
    	};
	
}
