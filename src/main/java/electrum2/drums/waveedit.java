/*
 * Shows the selected sound as a zoomable, scrollable waveform and lets the user drag its start and
 * end markers. The constructor takes the sound's data, length and marker positions from
 * globalSounds once. After that, onDraw and onTouchEvent work only on these fields, and the
 * hosting activity reads StartPoint and EndPoint back. The zoom level widthscale and the first
 * visible sample displayoffset together give the samples per pixel. onDraw computes that figure,
 * and touch handling reuses it to turn finger movement into sample positions. EditStartPoint or
 * EditEndPoint, set from outside, switch a drag from scrolling to marker placement until the
 * finger lifts.
 */
package electrum2.drums;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class waveedit extends ImageView 
{
	private Paint borderpaint = new Paint();
	Paint backgroundpaint;
  Paint linepaint;
  Paint startpaint;
  Paint boxpaint;
	public int StartPoint = 0;
	public int EndPoint = 0;
	/**
	 * Zoom factor: at 1 with offset 0 the whole sample fits the width, and each step of 1 divides
	 * the samples per pixel further; ZoomOut never takes it below 1.
	 */
	float widthscale = 1.0f;
	int oldX,oldY;
	
	short[] data;
	
  int datalen = 0;
  /**
   * Index of the sample drawn at x 0; touch scrolling keeps it at or above 0 but sets no upper
   * limit.
   */
  int displayoffset = 0;
  double scaleval;
	int jumpfactor;
	/**
	 * Samples per pixel at the current zoom, clamped to at least 1. It is set in onDraw and used
	 * by touch handling, so it is 0 until the first draw.
	 */
	float jumpfactorfloat;
	
	boolean StartMoving = false;
	int oldMouseX = 0;
	
	public boolean EditStartPoint = false;
	public boolean EditEndPoint = false;
	
	public waveedit(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
		borderpaint.setStyle(Style.STROKE);
		borderpaint.setColor(Color.BLACK);
		borderpaint.setStrokeWidth(1);

  	linepaint = new Paint();
  	linepaint.setStyle(Style.STROKE);
  	linepaint.setColor(Color.argb(255,250,150,80));
  	linepaint.setStrokeWidth(1);
  	backgroundpaint = new Paint();
  	backgroundpaint.setStyle(Style.FILL);
  	backgroundpaint.setColor(Color.DKGRAY);
  	startpaint = new Paint();
  	startpaint.setStyle(Style.STROKE);
  	startpaint.setColor(Color.WHITE);
  	boxpaint = new Paint();
  	boxpaint.setStyle(Style.FILL);
  	boxpaint.setColor(Color.argb(150,200,160,80));
  	
  	// The sound is read once, when the view is built, so a later change of selection does not
  	// reach this instance.
  	if (globalSounds.selectedSound != null)
  	{
  		StartPoint = globalSounds.selectedSound.startpos;
  		EndPoint = globalSounds.selectedSound.samplelen;
  		data = globalSounds.selectedSound.sounddata;
  		datalen = globalSounds.selectedSound.samplefulllen;
  	}
	}
	
	public void ZoomOut()
	{
		if (widthscale > 1.0)
		{
			widthscale -= 1.0f;
			invalidate();
		}
	}
	/**
	 * There is no upper limit; past the point where jumpfactorfloat drops below 1, the clamp in
	 * onDraw makes further steps draw the same one sample per pixel.
	 */
	public void ZoomIn()
	{
		widthscale += 1.0f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)	
	{
	  int graphwidth = getWidth();
		int graphheight = getHeight();
		int yoffset = (getHeight()/2);
	
		int newY;
		
		if (globalSounds.selectedSound != null)
		{
  		if (data != null) 
  		{
  			canvas.drawRect(0, 0, graphwidth, graphheight, backgroundpaint);
  			oldY = yoffset;
  			oldX = 0;
  			scaleval = (graphheight/2) / 32768.0f;
  			
  			// Example: 44100 samples, 441 px and scale 200 give jumpfactorfloat 0.5. Both factors
  			// are clamped to 1, so each pixel advances one sample, and the markers and touches
  			// below use the same one sample per pixel.
  			jumpfactorfloat = datalen/ (widthscale * graphwidth);
  			// 44100 samples on 441 px at scale 3 give jumpfactorfloat 33.33 and jumpfactor 33, so
  			// a floatFactor of 0.33 makes about every third pixel skip one extra sample.
  			jumpfactor = (int)(datalen/ (graphwidth * widthscale));
  			if (jumpfactor < 1) jumpfactor = 1;
  			if (jumpfactorfloat < 1) jumpfactorfloat = 1;
		    float floatFactor = jumpfactorfloat - jumpfactor;
		    float sumFloatFactor = 0;
		    int skipover = 0;
		    
		    int datapos;
  			for (int i=0;i<graphwidth;i++)
  			{
  			  // displayoffset shifts the whole sweep, so x 0 shows that sample instead of sample
  			  // 0.
  			  datapos = displayoffset+skipover+(i * jumpfactor);
  			  //account for rounding issues by increasing the index every time
  			  //the accumulated fraction exceeds 1
			    if (sumFloatFactor > 1)
			    {
			      sumFloatFactor -= 1;
			      datapos++;
			      skipover++;
			    } 
			    sumFloatFactor += floatFactor;
					    
  			  // Pixels past the end of the data are left blank, and so is every pixel once
  			  // displayoffset reaches datalen.
  			  if (datapos < datalen)
  			  {
  					// Negated because screen y grows downward, so positive samples plot above the
  					// centre.
  					newY = (int)(-(data[datapos]) * scaleval + yoffset);
  					canvas.drawLine(oldX, oldY, i, newY, linepaint);
  					oldX = i;
  					oldY = newY;
  					
  					//draw vertical lines for the range defined by jump factor
  					if (jumpfactor > 1)
  					{
  						// For spans of several samples, the span's extremes are drawn as vertical
  						// strokes at this x (oldX now equals i), so peaks between plotted samples
  						// remain visible.
  						int pos1 = datapos;
  						int pos2 = pos1 + jumpfactor;
  						if (pos2 > datalen) pos2 = datalen;
  						
  						int minval = 0;
  						int maxval = 0;
  						boolean foundmin = false;
  						boolean foundmax = false;
  						for (int k=pos1;k<pos2;k++)
  						{
  							if (k < (datalen-1))
  							{
  								int val = -(data[k]);
  								if (val < minval)
  								{
  									minval = val;
  									foundmin = true;
  								}
  								if (val > maxval)
  								{
  									maxval = val;
  									foundmax = true;
  								}
  							} //k
  						}
  						minval = (int)(minval*scaleval + yoffset);
  						maxval = (int)(maxval*scaleval + yoffset);
  						if (foundmin == true)
  						{
  							canvas.drawLine(oldX, oldY, oldX, minval, linepaint);
  						}
  						if (foundmax == true)
  						{
  							canvas.drawLine(oldX, oldY, oldX, maxval, linepaint);
  						}
  					} //need to draw lines
  			  } //datapos < datalen
  			} //loop through image width
  		} //if there are samples to display
			//draw markers for start and end points
			float tempp1 = (int)((StartPoint - displayoffset)/ jumpfactorfloat);
			float tempp2 = graphheight;
			canvas.drawLine(tempp1, 0, tempp1, tempp2, startpaint);
			float tempEndPoint = (int)((EndPoint-displayoffset)/jumpfactorfloat);
			canvas.drawLine(tempEndPoint, 0, tempEndPoint, tempp2, 
			    startpaint);
			// Shaded only when the end lies past the start.
			if (EndPoint > StartPoint)
				canvas.drawRect(tempp1,0,tempEndPoint,tempp2, boxpaint);
		} //selectedSound != null

        canvas.drawLine(0, 0, getWidth(), 0, borderpaint);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), borderpaint);
        canvas.drawLine(getWidth(), getHeight(), 0, getHeight(), borderpaint);
        canvas.drawLine(0, getHeight(), 0, 0, borderpaint);
        
		// Called last, so any drawable set on the ImageView paints over the waveform.
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int action = event.getAction();
		// Records where the finger went down; only moves that follow a down are acted on.
		if (action == MotionEvent.ACTION_DOWN)
		{
			StartMoving = true;
			oldMouseX = (int)event.getX();
		}
		if (action == MotionEvent.ACTION_MOVE && StartMoving)
		{
			//Move display along if we're not editing the marker
			if ((EditStartPoint == false) && (EditEndPoint == false))
			{
  			// Dragging right moves the view toward earlier samples; 10 px at 100 samples per pixel
  			// lowers displayoffset by 1000, floored at 0.
  			if (event.getX() > oldMouseX)
  			{
  				int val = (int)event.getX() - oldMouseX;
  				displayoffset -= (int)(val*jumpfactorfloat);
  				if (displayoffset < 0)
  					displayoffset = 0;
  			}
  			// Dragging left advances the view with no upper bound here, and onDraw leaves pixels
  			// past the end blank.
  			if (event.getX() < oldMouseX)
  			{
  				int val = oldMouseX - (int)event.getX();
  				displayoffset += (int)(val*jumpfactorfloat);
  				if (displayoffset < 0)
  					displayoffset = 0;
  			}
  			// Updating the anchor on each move makes every step relative to the previous event
  			// rather than to the touch-down point.
  			oldMouseX = (int)event.getX();
  			invalidate();
			}
			//Move the start or end markers
			if (EditStartPoint || EditEndPoint)
			{
				// Maps the finger x back to a sample the same way the markers are drawn: x 30 at
				// 100 samples per pixel with offset 2000 gives 5000, which is then clamped to
				// 0..samplefulllen.
				int tempval = (int)event.getX();
				tempval = (int)(tempval*jumpfactorfloat);
				tempval += displayoffset;
				if (tempval < 0)
					tempval = 0;
				if (tempval > globalSounds.selectedSound.samplefulllen)
				  tempval = globalSounds.selectedSound.samplefulllen;
				// If both flags are set, the start marker takes the move.
				if (EditStartPoint)
					StartPoint = tempval;
				else
					EndPoint = tempval;
  			invalidate();
			}
		}
		if (action == MotionEvent.ACTION_UP)
		{
			// Lifting the finger ends the drag and disarms marker editing, so each marker button
			// press arms a single drag.
			StartMoving = false;
			EditStartPoint = false;
			EditEndPoint = false;
		}
			
		return true;
	}
}
