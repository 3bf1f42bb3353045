/*
 * Draws a read-only, width-compressed waveform of the sound currently selected in globalSounds. It
 * adds white marker lines at that sound's start and end positions, a shaded band between them, a
 * "Tap To Edit" caption and the pitch offset. onDraw reads the sound again on every pass, so the
 * view follows whichever sound is selected when it is invalidated. A touch-down swaps the
 * background fill to a red paint and invalidates, and onDraw paints with that fill and then sets
 * it back to dark grey. Any exception thrown while drawing ends the pass without drawing the rest.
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

public class wavedisplay extends ImageView  {
	
	private Paint borderpaint = new Paint();
	Paint backgroundpaint;
  Paint temppaint;
  Paint linepaint;
  Paint textpaint;
  Paint textpaint2;
  Paint startpaint;
  Paint boxpaint;
  Paint selectpaint;
	int StartPoint = 0;
	int EndPoint = 0;
	int oldX,oldY;
	Integer temppitch = 0;
	
  double scaleval;
	int jumpfactor;
	
	public wavedisplay(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
		borderpaint.setStyle(Style.STROKE);
		borderpaint.setColor(Color.BLACK);
		borderpaint.setStrokeWidth(1);
    temppaint = new Paint();
    temppaint.setStyle(Style.FILL);
    temppaint.setColor(Color.argb(255,250,80,80));
    linepaint = new Paint();
    linepaint.setStyle(Style.STROKE);
    linepaint.setColor(Color.argb(255,250,150,80));
    linepaint.setStrokeWidth(1);
    backgroundpaint = new Paint();
    backgroundpaint.setStyle(Style.FILL);
    backgroundpaint.setColor(Color.DKGRAY);
    textpaint2 = new Paint();
    textpaint2.setColor(Color.WHITE);
    textpaint2.setAntiAlias(true);
    textpaint2.setTextSize(12*globalSounds.DPIVAL);
    textpaint = new Paint();
    textpaint.setColor(Color.BLACK);
    textpaint.setTextSize(11);
    startpaint = new Paint();
    startpaint.setStyle(Style.STROKE);
    startpaint.setColor(Color.WHITE);
    boxpaint = new Paint();
    boxpaint.setStyle(Style.FILL);
    boxpaint.setColor(Color.argb(150,200,160,80));
    // selectpaint is the background fill used by the next draw: dark grey normally, and the red
    // temppaint after a touch-down.
    selectpaint = backgroundpaint;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int action = event.getAction();
		
		if (action == MotionEvent.ACTION_DOWN)
		{
		  selectpaint = temppaint;
		  invalidate();
		}
		if (action == MotionEvent.ACTION_UP)
		{
	    selectpaint = backgroundpaint;
		  invalidate();
		}
			
		// Returning true claims the whole gesture, so the matching ACTION_UP is delivered here;
		// super still runs the default View touch handling.
		super.onTouchEvent(event);
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas)	
	{
		super.onDraw(canvas);
		try
		{
			if (globalSounds.selectedSound != null)
			{
				StartPoint = globalSounds.selectedSound.startpos;
				// EndPoint takes samplelen, which the edit activity fills with the end marker's
				// sample index, so both values are sample positions.
				EndPoint = globalSounds.selectedSound.samplelen;
			}
			
			int graphwidth = getWidth();
			int graphheight = getHeight();
			int yoffset = (getHeight()/2);
		
			int newY;
			
			if (globalSounds.selectedSound != null)
			{
				short[] sounddata = globalSounds.selectedSound.sounddata;
				int datalen = globalSounds.selectedSound.samplefulllen;
			
			if (sounddata != null) 
			{
				canvas.drawRect(0, 0, graphwidth, graphheight, selectpaint);
				oldY = yoffset;
				oldX = 0;
				// Maps the signed 16-bit range onto half the view height; height 200 gives
				// 100/32768, so a sample of 16384 lands 50 px above the centre line, at y 50.
				scaleval = (graphheight/2) / 32768.0f;
	
				// Integer samples per pixel, with the remainder carried in floatFactor; 1000
				// samples on 300 px give 3 and about 0.333, so roughly every third pixel skips one
				// extra sample and the sweep ends near sample 1000 rather than 900. A zero width
				// throws here and the catch ends the draw.
				jumpfactor = datalen / graphwidth;
		    float floatFactor = ((float)datalen / (float)graphwidth) - jumpfactor;
		    float sumFloatFactor = 0;
		    int skipover = 0;
		    
		    int datapos;
				for (int i=0;i<graphwidth;i++)
				{
				  datapos = skipover+(i * jumpfactor);
				  //account for rounding issues by increasing the index every time
	        //the accumulated fraction exceeds 1
	        if (sumFloatFactor > 1)
	        {
	          sumFloatFactor -= 1;
	          datapos++;
	          skipover++;
	        }
	        sumFloatFactor += floatFactor;
	        if (datapos < datalen)
	        {
  					// Samples are negated because screen y grows downward, so positive samples
  					// plot above the centre line.
  					newY = (int)(-(sounddata[datapos]) * scaleval + yoffset);
  					canvas.drawLine(oldX, oldY, i, newY, linepaint);
  					oldX = i;
  					oldY = newY;
  					
  					//draw vertical lines for the range defined by jump factor
  					if (jumpfactor > 1)
  					{
  						// When one pixel covers several samples, the extremes of that span are
  						// drawn as strokes at this x, so peaks between plotted samples still show.
  						int pos1 = datapos;
  						int pos2 = pos1 + jumpfactor;
  						if (pos2 > datalen) 
  							pos2 = datalen - pos1;
  						
  						// Because both start at 0, foundmin is set only when the span holds a
  						// positive sample (negated below 0) and foundmax only when it holds a
  						// negative one; otherwise that stroke is skipped.
  						int minval = 0;
  						int maxval = 0;
  						boolean foundmin = false;
  						boolean foundmax = false;
  						// The k < datalen test keeps every read inside the data whatever pos2 came
  						// to.
  						for (int k=pos1;k<pos2;k++)
  							if (k < datalen)
  							{
  								int val = -(sounddata[k]);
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
  							}
  						minval = (int)(minval*scaleval + yoffset);
  						maxval = (int)(maxval*scaleval + yoffset);
  						
  						// oldX was just set to i, so these strokes are vertical, from the plotted
  						// sample to the span's extreme.
  						if (foundmin == true)
  							canvas.drawLine(oldX, oldY, i, minval, linepaint);
  
  						if (foundmax == true)
  							canvas.drawLine(oldX, oldY, i, maxval, linepaint);

  					}
	        }
				}
			} //sounddata != null
				//draw markers for start and end points
				// Placed by the exact samples per pixel that the sweep above advances.
				float tempp1 = (float)StartPoint * graphwidth / datalen;
				float tempp2 = graphheight;
				canvas.drawLine(tempp1, 0, tempp1, tempp2, startpaint);
				// EndPoint 500 of 1000 samples on a 300 px view lands at x 150.
				float tempEndPoint = (float)EndPoint * graphwidth / datalen;
				canvas.drawLine(tempEndPoint, 0, tempEndPoint, tempp2, 
				    startpaint);
				// The band is shaded only when the end lies past the start; an equal or reversed
				// pair shows just the two lines.
				if (EndPoint > StartPoint)
					canvas.drawRect(tempp1,0,tempEndPoint,tempp2, boxpaint);
				selectpaint = backgroundpaint;
			} //selectedSound != null
			canvas.drawLine(0, 0, getWidth(), 0, borderpaint);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), borderpaint);
        canvas.drawLine(getWidth(), getHeight(), 0, getHeight(), borderpaint);
        canvas.drawLine(0, getHeight(), 0, 0, borderpaint);
        canvas.drawText("Tap To Edit",10,
            (20*globalSounds.DPIVAL),textpaint2);
        // This read sits outside the null checks above, so with no selected sound it throws and
        // the catch skips the pitch caption.
        int temppitch2 = globalSounds.selectedSound.pitch;
        // Pitch is stored with 12 as zero: 14 shows as "pitch: +2", 12 as "+0" and 9 as "-3".
        temppitch = (temppitch2-12);
        String temptext1 = "pitch: ";
        if (temppitch >= 0)
          temptext1 += "+";
        temptext1 += temppitch.toString();
        canvas.drawText(temptext1,10,
            getHeight()-(10*globalSounds.DPIVAL),textpaint2);
			} //try
		catch (Exception e) {return;}
	} //onDraw

}
