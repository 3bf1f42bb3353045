/*
 * Vertical volume fader drawn over an ImageView. It holds a value from 0 to 2.5 that maps linearly
 * onto the view height, with the knob centred on that level. onDraw turns volumeval into a knob
 * position and highlight bar. Touches that start on the knob drag it, and onTouchEvent turns the
 * knob position back into volumeval with the inverse mapping, then clamps it. A double tap caught
 * by the gesture detector sets the value to 1.0.
 */
package electrum2.drums;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import electrum2.drumslite.R;

public class fadercontrol extends ImageView{
	float DPIVAL;
	Paint colorpaint;
	/**
	 * ydiff is the offset from the touch point to the knob top at ACTION_DOWN, so the knob keeps
	 * its grip point while dragged instead of jumping.
	 */
	float oldy, ydiff;
	int slidery=0;
	float volumeval = 0.5F;
	boolean ismoving = false;
	/**
	 * Knob top in pixels from the last onDraw. onTouchEvent hit-tests against it, so touches
	 * depend on an earlier draw.
	 */
	int newypos = 0;
	private String mText = "temp";
	Drawable fadeknob, fadeknobtouch, faderhighlight;
	
	Paint highlightpaint;
	
	private TextPaint	mTextPaint;
	
	GestureDetector mygesturedetector;

	public fadercontrol(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		fadeknob = this.getResources().getDrawable(R.drawable.faderknob);
		fadeknobtouch = this.getResources().getDrawable(R.drawable.faderknob_pushed);
		faderhighlight = this.getResources().getDrawable(R.drawable.btn_empty_pushed3);
		final Resources res = this.getContext().getResources();
		final DisplayMetrics metrics = res.getDisplayMetrics();
		// Pixel scale used for the text size and text offsets.
		DPIVAL = metrics.density;
		highlightpaint = new Paint();
		highlightpaint.setStyle(Paint.Style.FILL);
		highlightpaint.setColor(Color.argb(0xFF, 0xFF, 0x5D, 0x21));
		
		mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(11*DPIVAL);
        mTextPaint.setColor(Color.WHITE);

        
		mygesturedetector = new GestureDetector(context, new Detector());

	}
    
	public fadercontrol(Context context) 
	{
		this(context, null);
		
	}
	
	public void setText(String txt) { mText = txt; invalidate(); }
	public void SetColor(int colorval)
	{
		colorpaint = new Paint();
		colorpaint.setAlpha(70);
		colorpaint.setColor(colorval);
		colorpaint.setStyle(Paint.Style.STROKE);
	}
	
	public void SetVolume(float val)
	{
		volumeval = val;
		invalidate();
	}
	public float GetVolume() { return volumeval; }
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw
		(canvas);
		float totalh = getHeight();

		// full height corresponds to a volume of 2.5
		newypos = (int) (totalh - volumeval * 100.0F / ( 250.0F / totalh));
		// Shifts the knob up by half its height so it is centred on the level. For example, height
		// 250 and volume 1.0 put the centre at 150, and with a 40-pixel knob the top at 130.
		newypos = (int) (newypos - (globalSounds.mixerknobsizey / 2.0F));
					
		// The highlight runs from the knob centre down to faderhighlightheight above the bottom.
		int containertop = newypos + (globalSounds.mixerknobsizey / 2);
		float containerbottom = (totalh) - (globalSounds.faderhighlightheight);
				
		canvas.drawRect(globalSounds.faderhighlightwidth, containertop, globalSounds.faderhighlightwidth + globalSounds.faderhighlightright, containerbottom, highlightpaint);
		
		// Text is drawn along the rotated axis so it reads vertically; rotating back restores the
		// canvas for the knob.
		canvas.rotate(90);
		canvas.drawText(mText, DPIVAL * 12, DPIVAL * -5, mTextPaint);
		canvas.rotate(-90);
		
		if (ismoving == false) {
			fadeknob.setBounds(0,newypos,globalSounds.mixerknobsizex,newypos+globalSounds.mixerknobsizey);
			fadeknob.draw(canvas);
		}
		if (ismoving == true) {
			fadeknobtouch.setBounds(0,newypos,globalSounds.mixerknobsizex,newypos+globalSounds.mixerknobsizey);
			fadeknobtouch.draw(canvas);
		}
		
	}
	private class Detector extends GestureDetector.SimpleOnGestureListener
	{

	    // double tap resets the fader to unity volume
	    @Override
	    public boolean onDoubleTap(MotionEvent e) 
	    {
	    	super.onDoubleTap(e);
	    	volumeval = 1.0F;
	    	invalidate();

	    	return true;
	    }

	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	super.onTouchEvent(event);
    	// Every event is fed to the detector so double taps are recognised alongside dragging.
    	mygesturedetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) 
        {
        	int touchy = Math.round(event.getY());
        	// Only a press strictly inside the knob starts a drag.
        	if (touchy > newypos && touchy < newypos + globalSounds.mixerknobsizey)
        	{
        		oldy = touchy;
        		ydiff = newypos - oldy;
        		ismoving = true;
        	}
        	invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
        		ismoving = false;
            	invalidate();
        }
        
        if (event.getAction() == MotionEvent.ACTION_MOVE && ismoving == true)
        {
        	float touchy = Math.round(event.getY()) + ydiff;
        		// Moves that would put the knob centre outside the view are ignored rather than
        		// clamped.
        		if (touchy > 0 - (globalSounds.mixerknobsizey / 2) && touchy < getHeight() - (globalSounds.mixerknobsizey / 2)) 
        		{
        			float bary = touchy;
        			float barh = globalSounds.mixerknobsizey / 2.0F;
        			
        			bary += barh;
        			// This is the inverse of onDraw. A knob top of 130 in a 250-pixel view with a
        			// 40-pixel knob gives a centre at 150, which is 100 pixels from the bottom;
        			// 100 × 250/250 / 100 = 1.0.
        			bary = (getHeight() - bary);
        			
        			float maxval = 250.0F;
        			float height = getHeight();
        			float multval = maxval / height;
        			float barfinal = (bary * multval) / 100.0F;
        			volumeval = barfinal;
        			
        			// Clamps to the 0 to 2.5 range that onDraw maps.
        			if (volumeval < 0) {
        				volumeval = 0;
        			}
        			if (volumeval > 2.5F) {
        				volumeval = 2.5F;
        			}
        			invalidate();
        		}
        }
        
        
        // Every event is consumed so the fader keeps receiving the move and up events of a
        // gesture.
        return true;
    }	
}
