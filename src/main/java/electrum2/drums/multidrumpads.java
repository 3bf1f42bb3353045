/*
 * A touch-driven 4x4 grid of drum pads, drawn on an image view, where each pad plays one of
 * sixteen shared sounds through its own AudioTrack. onSizeChanged lays out the pad rectangles in
 * padarray, onDraw paints them, and onTouchEvent routes each finger's down and up to PerformPlay
 * and PerformStop. PerformPlay sets the shared globalSounds.selectedSound to the touched pad's
 * sound before calling stopCurrentPadTrack and playCurrentPadTrack, and both pick their track from
 * that selection, so the selection must come first. A square hot spot on each pad's bottom-right
 * corner toggles that pad's looped flag instead of playing it. When globalSounds.cutpadswhenhit is
 * true every pad shares the single padtrack, so a new hit cuts off the previous sound.
 */
package electrum2.drums;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import electrum2.drumslite.R;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class multidrumpads extends ImageView
	{
	//
	// Simple set of pads defined one after another
	// by looping through two dimensional rectangels
	// and drawing them all out with the image

	int padding		=2;
	/**
	 * Size of the square loop-toggle hot spot; onSizeChanged sets it to this base of 50 scaled by
	 * DPIVAL (and padding to 2 scaled), so a second size change does not scale it again.
	 */
	int looppad		=50;
	
	/**
	 * Size of the drawn pad image, set in onSizeChanged to a quarter of the view minus two
	 * paddings; onDraw uses it for the image, while touch tests use each pad's slightly smaller
	 * width and height.
	 */
	int padwidth	=0;
	int padheight	=0;

	/**
	 * One track per pad, pads 1 to 16 in order; padtrack also serves every pad when cutpadswhenhit
	 * is true. Each is replaced on every hit of its pad and stopped and released by the stop
	 * methods.
	 */
	AudioTrack padtrack;
	AudioTrack padtrack2;
	AudioTrack padtrack3;
	AudioTrack padtrack4;
	AudioTrack padtrack5;
	AudioTrack padtrack6;
	AudioTrack padtrack7;
	AudioTrack padtrack8;
	AudioTrack padtrack9;
	AudioTrack padtrack10;
	AudioTrack padtrack11;
	AudioTrack padtrack12;
	AudioTrack padtrack13;
	AudioTrack padtrack14;
	AudioTrack padtrack15;
	AudioTrack padtrack16;
	
	AudioTrack pads[];
	
	/**
	 * Reused by onDraw for every pad, so drawing allocates no rectangles per frame.
	 */
	Rect srcrect = new Rect();
	Rect destrect = new Rect();
	
	/**
	 * Layout and state for the sixteen pads in row order (index 0 top-left, 3 top-right, 12
	 * bottom-left); entries stay null until onSizeChanged runs, and onDraw and PerformPlay
	 * dereference them.
	 */
	pad[] padarray = new pad[16];

	/**
	 * Decoded once per view instance during field initialisation, which runs after the ImageView
	 * constructor, so getResources() is available; onDetachedFromWindow recycles all three.
	 */
	Bitmap padnormal = BitmapFactory.decodeResource(getResources(), R.drawable.padnormal);
	Bitmap bitmaplooppadon = BitmapFactory.decodeResource(getResources(), R.drawable.loopiconon);
	Bitmap bitmaplooppadoff = BitmapFactory.decodeResource(getResources(), R.drawable.loopiconoff);

	Paint paintobj	=new Paint(); 

	/**
	 * Per-pad layout in view pixels plus touch state; width and height here describe the hit area,
	 * which is one padding smaller than the drawn image.
	 */
	public static class pad
		{
		public int top;
		public int left;
		public int width;
		public int height;
		/**
		 * When true, the pad's next own track gets endless loop points; the corner hot spot
		 * toggles it.
		 */
		public boolean looped;
		/**
		 * Set by PerformPlay together with activeid, the id of the touching pointer, and cleared
		 * by PerformStop when that pointer lifts; an activeid of -1 means no pointer holds the
		 * pad.
		 */
		public boolean active;
		public int activeid;
		/**
		 * Drum name copied from the matching globalSounds sound at layout time and drawn on the
		 * pad.
		 */
		public String name;
		}
	
	/**
	 * Two-argument constructor, the form used when the view is inflated from an XML layout.
	 */
	public multidrumpads(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		
		// Text settings for the drum names drawn in onDraw; 18 is applied as a raw pixel size.
		paintobj.setTextSize(18);
		paintobj.setColor(Color.BLACK);
		paintobj.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
		}

	
	/**
	 * Rebuilds every pad from scratch on each size change, so looped flags, active state and names
	 * are reset and re-read from globalSounds. Example with w = h = 400 and DPIVAL 1: padwidth and
	 * padheight become 100 - 4 = 96, columns start at x 4, 102, 200, 298 and rows at y 4, 104,
	 * 204, 304, each pad drawn 96 wide with a 94-wide hit area.
	 */
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh)
		{
        super.onSizeChanged(w, h, oldw, oldh);

		// Set the width and height of the pad area
		padwidth	=w / 4;
		// Integer division drops any remainder, so up to three pixels on the right and bottom of
		// the view stay unused.
		padheight	=h / 4;
		
		// Also set a relative scaling
		padding		=(int)(2 * globalSounds.DPIVAL);
		looppad		=(int)(50 * globalSounds.DPIVAL);

		// Now based on the height and width along with
		// how many dimensions we need to fill lets
		// just fill the pad array with all the values that
		// will draw the pads as a 4x4 grid

		padwidth	=padwidth - padding * 2;
		padheight	=padheight - padding * 2;

		// p is the running top edge and m the running left offset; the first row starts two
		// paddings below the view's top.
		int p=padding * 2;
		int m=0;
		
       	for(int i=0;i < 16;i++)
       		{
       		padarray[i]=new pad();

       		// At the start of each new row the left offset returns to zero and the top moves down
       		// by one pad height plus two paddings, giving a vertical gap of two paddings (pad 0
       		// drawn to y 100, pad 4 from 104).
       		if(i == 4 || i == 8 || i == 12)
	       		{
	       		m	=0;
	       		p	=p + padding * 2;
	       		p	=p + padheight;
	       		}

       		padarray[i].top		=p;
       		// The left edge is offset by two paddings, so the first column's margin matches the
       		// first row's top margin.
       		padarray[i].left	=m + padding * 2;
       		// The hit area is one padding short of the drawn image on its right and bottom, and
       		// its bottom-right corner is where the loop hot spot is centred.
       		padarray[i].width	=padwidth - padding;
       		padarray[i].height	=padheight - padding;
       		padarray[i].active	=false;
       		padarray[i].activeid=-1;
       		padarray[i].looped	=false;

       		// Pad index i takes the name of sound i+1, the same pairing PerformPlay uses when it
       		// selects the sound.
       		switch(i)
	       		{
	       		case 0 : padarray[i].name = globalSounds.sound1.drumname;
	       			break;
	       		case 1 : padarray[i].name = globalSounds.sound2.drumname;
       				break;
	       		case 2 : padarray[i].name = globalSounds.sound3.drumname;
       				break;
	       		case 3 : padarray[i].name = globalSounds.sound4.drumname;
       				break;
	       		case 4 : padarray[i].name = globalSounds.sound5.drumname;
       				break;
	       		case 5 : padarray[i].name = globalSounds.sound6.drumname;
       				break;
	       		case 6 : padarray[i].name = globalSounds.sound7.drumname;
    				break;
	       		case 7 : padarray[i].name = globalSounds.sound8.drumname;
    				break;
	       		case 8 : padarray[i].name = globalSounds.sound9.drumname;
    				break;
	       		case 9 : padarray[i].name = globalSounds.sound10.drumname;
    				break;
	       		case 10: padarray[i].name = globalSounds.sound11.drumname;
       				break;
	       		case 11: padarray[i].name = globalSounds.sound12.drumname;
    				break;
	       		case 12: padarray[i].name = globalSounds.sound13.drumname;
    				break;
	       		case 13: padarray[i].name = globalSounds.sound14.drumname;
    				break;
	       		case 14: padarray[i].name = globalSounds.sound15.drumname;
    				break;
	       		case 15: padarray[i].name = globalSounds.sound16.drumname;
    				break;
	       		}
       		
       		// The next column starts one pad width plus one padding to the right, so side by side
       		// pads are one padding apart (pad 0 drawn to x 100, pad 1 from 102).
       		m	=m + padwidth;
			m	=m + padding;
       		}
		}
	
    private void releaseAllPadTracks()
    	{
    	try
			{
			if(padtrack != null)
				padtrack.release();

			if(padtrack2 != null)
				padtrack.release();

			if(padtrack3 != null)
				padtrack.release();

			if(padtrack4 != null)
				padtrack.release();

			if(padtrack5 != null)
				padtrack.release();

			if(padtrack6 != null)
				padtrack.release();

			if(padtrack7 != null)
				padtrack.release();

			if(padtrack8 != null)
				padtrack.release();

			if(padtrack9 != null)
				padtrack.release();

			if(padtrack10 != null)
				padtrack.release();

			if(padtrack11 != null)
				padtrack.release();

			if(padtrack12 != null)
				padtrack.release();

			if(padtrack13 != null)
				padtrack.release();

			if(padtrack14 != null)
				padtrack.release();

			if(padtrack15 != null)
				padtrack.release();

			if(padtrack16 != null)
				padtrack.release();
			}
		catch(Exception e)
			{
			}
    	}

	/**
	 * Builds a fresh static AudioTrack from the selected sound's data and starts it; which track
	 * variable is used depends on cutpadswhenhit and on which sound object
	 * globalSounds.selectedSound is. Any exception, such as a failed track creation, is swallowed
	 * and the hit stays silent.
	 */
	private void playCurrentPadTrack()
		{
		try
			{
			// In cut mode every pad writes into the single padtrack and looped flags are not
			// applied; stopCurrentPadTrack, called just before, has already stopped the previous
			// hit on it.
			if(globalSounds.cutpadswhenhit == true)
				{
				// Number of 16-bit samples from startpos to the end of the sample; playback skips
				// everything before startpos.
				int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
				
				// Static mode needs the whole clip in a buffer sized in bytes, hence len * 2 for
				// mono 16-bit PCM at 22050 Hz; for example samplelen 22050 with startpos 0 gives a
				// 44100-byte buffer holding one second.
				padtrack	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
				padtrack.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);
				padtrack.play();
				}
			else
				{
				// Sounds are matched by reference, so selectedSound must be the very object held
				// in sound1 to sound16; the pad whose sound matches gets its own track, which lets
				// different pads ring over each other.
				if(globalSounds.selectedSound == globalSounds.sound1)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					// setLoopPoints(0, len, -1) repeats the whole written clip, frame 0 to len,
					// with no end until the track is stopped; it is set after write and before
					// play.
					if(padarray[0].looped == true)
						padtrack.setLoopPoints(0,len,-1);	

					padtrack.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound2)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack2	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack2.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[1].looped == true)
						padtrack2.setLoopPoints(0,len,-1);

					padtrack2.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound3)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack3	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack3.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[2].looped == true)
						padtrack3.setLoopPoints(0,len,-1);

					padtrack3.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound4)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack4	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack4.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);				

					if(padarray[3].looped == true)
						padtrack4.setLoopPoints(0,len,-1);	

					padtrack4.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound5)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack5	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack5.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[4].looped == true)
						padtrack5.setLoopPoints(0,len,-1);	

					padtrack5.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound6)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack6	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack6.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[5].looped == true)
						padtrack6.setLoopPoints(0,len,-1);	

					padtrack6.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound7)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack7	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack7.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[6].looped == true)
						padtrack7.setLoopPoints(0,len,-1);	

					padtrack7.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound8)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack8	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack8.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[7].looped == true)
						padtrack8.setLoopPoints(0,len,-1);	

					padtrack8.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound9)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack9	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack9.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[8].looped == true)
						padtrack9.setLoopPoints(0,len,-1);	

					padtrack9.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound10)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack10	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack10.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[9].looped == true)
						padtrack10.setLoopPoints(0,len,-1);	

					padtrack10.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound11)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack11	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack11.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[10].looped == true)
						padtrack11.setLoopPoints(0,len,-1);	

					padtrack11.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound12)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack12	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack12.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[11].looped == true)
						padtrack12.setLoopPoints(0,len,-1);	

					padtrack12.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound13)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack13	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack13.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[12].looped == true)
						padtrack13.setLoopPoints(0,len,-1);	

					padtrack13.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound14)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack14	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack14.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[13].looped == true)
						padtrack14.setLoopPoints(0,len,-1);	

					padtrack14.play();
					}

				if(globalSounds.selectedSound == globalSounds.sound15)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack15	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack15.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[14].looped == true)
						padtrack15.setLoopPoints(0,len,-1);	

					padtrack15.play();
					}

				// Sound 16 maps to padtrack16 and padarray[15], the same one-off index pairing
				// every branch above follows.
				if(globalSounds.selectedSound == globalSounds.sound16)
					{
					int len=globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;

					padtrack16	=new AudioTrack(AudioManager.STREAM_MUSIC,22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,len * 2,AudioTrack.MODE_STATIC);
					padtrack16.write(globalSounds.selectedSound.sounddata,globalSounds.selectedSound.startpos,len);

					if(padarray[15].looped == true)
						padtrack16.setLoopPoints(0,len,-1);	

					padtrack16.play();
					}
				}
			}
		catch(Exception e)
			{
			}
		}

	/**
	 * Stops and releases the track the current selection would use, so re-hitting a pad cuts its
	 * own earlier sound; the getState check skips tracks that never initialised. A released track
	 * stays referenced until the next hit replaces it.
	 */
	private void stopCurrentPadTrack()
		{
		try
			{
			// In cut mode padtrack is stopped whichever pad is selected, so any hit silences the
			// previous one.
			if(globalSounds.cutpadswhenhit == true)
				{
				if(padtrack != null && padtrack.getState() == AudioTrack.STATE_INITIALIZED)
					{
					padtrack.stop();	
					padtrack.release();
					}
				}
			else
				{
				// Only the selected sound's own track is stopped, so other pads keep ringing.
				if(globalSounds.selectedSound == globalSounds.sound1)
					{
					if(padtrack != null && padtrack.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack.stop();
						padtrack.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound2)
					{
					if(padtrack2 != null && padtrack2.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack2.stop();
						padtrack2.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound3)
					{
					if(padtrack3 != null && padtrack3.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack3.stop();
						padtrack3.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound4)
					{
					if(padtrack4 != null && padtrack4.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack4.stop();
						padtrack4.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound5)
					{
					if(padtrack5 != null && padtrack5.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack5.stop();
						padtrack5.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound6)
					{
					if(padtrack6 != null && padtrack6.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack6.stop();
						padtrack6.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound7)
					{
					if(padtrack7 != null && padtrack7.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack7.stop();
						padtrack7.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound8)
					{
					if(padtrack8 != null && padtrack8.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack8.stop();
						padtrack8.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound9)
					{
					if(padtrack9 != null && padtrack9.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack9.stop();
						padtrack9.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound10)
					{
					if(padtrack10 != null && padtrack10.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack10.stop();
						padtrack10.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound11)
					{
					if(padtrack11 != null && padtrack11.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack11.stop();
						padtrack11.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound12)
					{
					if(padtrack12 != null && padtrack12.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack12.stop();
						padtrack12.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound13)
					{
					if(padtrack13 != null && padtrack13.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack13.stop();
						padtrack13.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound14)
					{
					if(padtrack14 != null && padtrack14.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack14.stop();
						padtrack14.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound15)
					{
					if(padtrack15 != null && padtrack15.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack15.stop();
						padtrack15.release();
						}
					}

				if(globalSounds.selectedSound == globalSounds.sound16)
					{
					if(padtrack16 != null && padtrack16.getState() == AudioTrack.STATE_INITIALIZED)
						{
						padtrack16.stop();
						padtrack16.release();
						}
					}
				}
			}
		catch(Exception e)
			{
			}
		}

	/**
	 * Stops and releases each of the sixteen tracks that is still initialised; all sixteen checks
	 * share one try, so an exception from one track skips the ones after it.
	 */
	private void stopAllPadTracks()
		{
		try
			{
			if(padtrack != null && padtrack.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack.stop();
				padtrack.release();
				}
			
			if(padtrack2 != null && padtrack2.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack2.stop();
				padtrack2.release();
				}
			
			if(padtrack3 != null && padtrack3.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack3.stop();
				padtrack3.release();
				}
			
			if(padtrack4 != null && padtrack4.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack4.stop();
				padtrack4.release();
				}
			
			if(padtrack5 != null && padtrack5.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack5.stop();
				padtrack5.release();
				}
			
			if(padtrack6 != null && padtrack6.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack6.stop();
				padtrack6.release();
				}
			
			if(padtrack7 != null && padtrack7.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack7.stop();
				padtrack7.release();
				}

			if(padtrack8 != null && padtrack8.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack8.stop();
				padtrack8.release();
				}

			if(padtrack9 != null && padtrack9.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack9.stop();
				padtrack9.release();
				}

			if(padtrack10 != null && padtrack10.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack10.stop();
				padtrack10.release();
				}

			if(padtrack11 != null && padtrack11.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack11.stop();
				padtrack11.release();
				}

			if(padtrack12 != null && padtrack12.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack12.stop();
				padtrack12.release();
				}
			
			if(padtrack13 != null && padtrack13.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack13.stop();
				padtrack13.release();
				}
			
			if(padtrack14 != null && padtrack14.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack14.stop();
				padtrack14.release();
				}
			
			if(padtrack15 != null && padtrack15.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack15.stop();
				padtrack15.release();
				}
			
			if(padtrack16 != null && padtrack16.getState() == AudioTrack.STATE_INITIALIZED)
				{
				padtrack16.stop();
				padtrack16.release();
				}
			}
		catch(Exception e)
			{
			}
		}

    /**
     * When the view leaves its window, stops and releases audio, drops the track references and
     * recycles the three bitmaps to free their pixel memory; System.gc then only requests a
     * collection.
     */
    @Override
    protected void onDetachedFromWindow()
    	{
    	stopAllPadTracks();

    	padtrack	=null;
    	padtrack2	=null;
    	padtrack3	=null;
    	padtrack4	=null;
    	padtrack5	=null;
    	padtrack6	=null;
    	padtrack7	=null;
    	padtrack8	=null;
    	padtrack9	=null;
    	padtrack10	=null;
    	padtrack11	=null;
    	padtrack12	=null;
    	padtrack13	=null;
    	padtrack14	=null;
    	padtrack15	=null;
    	padtrack16	=null;
    	
    	// Once recycled, these bitmaps can no longer be drawn.
    	padnormal.recycle();
    	bitmaplooppadon.recycle();
    	bitmaplooppadoff.recycle();

    	System.gc();
    	}
	
	/**
	 * Handles only down and up actions; moves are ignored, so sliding a finger onto another pad
	 * does not trigger it. It always returns true, so the view keeps receiving the rest of each
	 * gesture, and every handler swallows its exceptions.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
		{
		
    	int i=0;
    	int rawaction=event.getAction();
    	// ACTION_MASK keeps the low eight bits, removing the pointer index that POINTER_DOWN and
    	// POINTER_UP carry higher up.
    	int action=rawaction & MotionEvent.ACTION_MASK;
    	int id=0;
		
    	if(action == MotionEvent.ACTION_DOWN)
    		{
			try
				{
				// ACTION_DOWN concerns the first finger, at index 0; the pointer id is passed on
				// rather than the index, because indices shift as fingers lift while ids stay
				// fixed.
				id	=event.getPointerId(i);
				
				PerformPlay(id,event.getX(i),event.getY(i));
				}
			catch(Exception e)
				{
				}
    		}

    	if(action == MotionEvent.ACTION_UP)
    		{
			try
				{
				// ACTION_UP is the last finger lifting, which by then is the only pointer and sits
				// at index 0.
				id	=event.getPointerId(i);

				PerformStop(id,event.getX(i),event.getY(i));
			    }
			catch(Exception e)
				{
				}
			}

    	if(action == MotionEvent.ACTION_POINTER_UP)
    		{
	    	// This is the pointer index from bits 8-15. For example, rawaction=0x0105 is
	    	// POINTER_DOWN (5) for index 1.
	    	int pid	=(rawaction & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

			try
				{
				id	=event.getPointerId(pid);

				PerformStop(id,event.getX(pid),event.getY(pid));
			    }
			catch(Exception e)
				{
				}
    		}

    	if(action == MotionEvent.ACTION_POINTER_DOWN)
    		{
	    	// Extra fingers carry their pointer index in the action; decoding it lets several pads
	    	// be played at once, each remembered by its pointer id.
	    	int pid	=(rawaction & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

			try
				{
				id	=event.getPointerId(pid);
				
				PerformPlay(id,event.getX(pid),event.getY(pid));
				}
			catch(Exception e)
				{
				}
    		}
		
		return true;
		}
	
	/**
	 * Matches pads by pointer id only, so a finger that moved off its pad still releases it. Audio
	 * is not touched here: sounds play to their end, or loop, until a stop method runs.
	 */
	private void PerformStop(int id,float x, float y)
		{
		for(int b=0;b < 16;b++)
			{
            if(padarray[b].activeid == id)
            	{
				padarray[b].active	=false;
				padarray[b].activeid=-1;
            	}
			}
		}
	
	/**
	 * Tests pads in index order, checking each pad's corner hot spot before its body; a hot spot
	 * hit ends the search, so a touch there toggles looping and plays nothing. Hot spots reach
	 * past the corner into the pads to the right and below, which are tested later, so touches in
	 * those overlaps toggle the earlier pad.
	 */
	private void PerformPlay(int id,float x, float y)
		{
       	for(int b=0;b < 16;b++)
			{
            // The hot spot is a looppad-sized square centred on the hit area's bottom-right
            // corner; with DPIVAL 1, a pad at left 4, top 4, width 94, height 94 has its corner at
            // (98, 98) and accepts x and y strictly between 73 and 123.
            if((x > ((padarray[b].left + (padarray[b].width)) - (looppad / 2))) && (x < (padarray[b].left + (padarray[b].width) + (looppad / 2))) && (y > ((padarray[b].top + (padarray[b].height)) - (looppad / 2))) && (y < (padarray[b].top + (padarray[b].height) + (looppad / 2))))
            	{
                if(padarray[b].looped == true)
                	{
                	padarray[b].looped	=false;
                	}
                else
                	{
                	padarray[b].looped	=true;
                	}
                
            	// Redraw so the loop icon swaps between its on and off images.
            	this.invalidate();

            	// The sound is selected here so that stopCurrentPadTrack below acts on this pad's
            	// track.
            	switch(b)
            		{
            		case 0 : globalSounds.selectedSound = globalSounds.sound1;
            			break;
            		case 1 : globalSounds.selectedSound = globalSounds.sound2;
        				break;
            		case 2 : globalSounds.selectedSound = globalSounds.sound3;
        				break;
            		case 3 : globalSounds.selectedSound = globalSounds.sound4;
        				break;
            		case 4 : globalSounds.selectedSound = globalSounds.sound5;
        				break;
            		case 5 : globalSounds.selectedSound = globalSounds.sound6;
        				break;
            		case 6 : globalSounds.selectedSound = globalSounds.sound7;
  	    				break;
            		case 7 : globalSounds.selectedSound = globalSounds.sound8;
	    				break;
            		case 8 : globalSounds.selectedSound = globalSounds.sound9;
	    				break;
            		case 9 : globalSounds.selectedSound = globalSounds.sound10;
	    				break;
            		case 10: globalSounds.selectedSound = globalSounds.sound11;
        				break;
            		case 11: globalSounds.selectedSound = globalSounds.sound12;
	    				break;
            		case 12: globalSounds.selectedSound = globalSounds.sound13;
	    				break;
            		case 13: globalSounds.selectedSound = globalSounds.sound14;
	    				break;
            		case 14: globalSounds.selectedSound = globalSounds.sound15;
	    				break;
            		case 15: globalSounds.selectedSound = globalSounds.sound16;
	    				break;
            		}
            	
                // Turning looping off stops the pad's running track; turning it on starts nothing,
                // and the loop points apply from the next hit.
                if(padarray[b].looped == false)
                	{
                	stopCurrentPadTrack();
                	}
                	
            	// Leaving the loop here stops the scan, so no other pad reacts to this touch.
            	break;
            	}

            // Strict comparisons mean a touch exactly on an edge misses; this test does not break
            // the scan, but pad bodies do not overlap.
            if((x > (padarray[b].left) && (x < (padarray[b].left + (padarray[b].width))) && (y > (padarray[b].top)) && (y < (padarray[b].top + (padarray[b].height)))))
            	{
            	// Records which pointer holds the pad so PerformStop can release it when that
            	// finger lifts.
            	padarray[b].active	=true;
            	padarray[b].activeid=id;

            	switch(b)
            		{
            		case 0 : globalSounds.selectedSound = globalSounds.sound1;
            			break;
            		case 1 : globalSounds.selectedSound = globalSounds.sound2;
        				break;
            		case 2 : globalSounds.selectedSound = globalSounds.sound3;
        				break;
            		case 3 : globalSounds.selectedSound = globalSounds.sound4;
        				break;
            		case 4 : globalSounds.selectedSound = globalSounds.sound5;
        				break;
            		case 5 : globalSounds.selectedSound = globalSounds.sound6;
        				break;
            		case 6 : globalSounds.selectedSound = globalSounds.sound7;
  	    				break;
            		case 7 : globalSounds.selectedSound = globalSounds.sound8;
	    				break;
            		case 8 : globalSounds.selectedSound = globalSounds.sound9;
	    				break;
            		case 9 : globalSounds.selectedSound = globalSounds.sound10;
	    				break;
            		case 10: globalSounds.selectedSound = globalSounds.sound11;
        				break;
            		case 11: globalSounds.selectedSound = globalSounds.sound12;
	    				break;
            		case 12: globalSounds.selectedSound = globalSounds.sound13;
	    				break;
            		case 13: globalSounds.selectedSound = globalSounds.sound14;
	    				break;
            		case 14: globalSounds.selectedSound = globalSounds.sound15;
	    				break;
            		case 15: globalSounds.selectedSound = globalSounds.sound16;
	    				break;
            		}
            	
            	// Stopping first cuts this pad's previous sound (or, in cut mode, any pad's)
            	// before playCurrentPadTrack replaces the track reference, after which the old
            	// track could no longer be reached.
            	stopCurrentPadTrack();
				playCurrentPadTrack();
            	}
			}
		}

	/**
	 * Draws each pad image stretched to padwidth by padheight, then its loop icon and name; relies
	 * on onSizeChanged having filled padarray.
	 */
	@Override
	protected void onDraw( Canvas canvas )
		{
		super.onDraw(canvas);
		
       	for(int a=0;a < 16;a++)
       		{
       		// The source rectangle is the whole pad bitmap, so the image is scaled to fill the
       		// destination.
       		srcrect.top		=0;
    		srcrect.left	=0;
       		srcrect.right	=padnormal.getWidth();
       		srcrect.bottom	=padnormal.getHeight();
       		
       		destrect.top	=padarray[a].top;
       		destrect.left	=padarray[a].left;
       		destrect.bottom	=padarray[a].top + padheight;
       		destrect.right	=padarray[a].left + padwidth;
       		
       		canvas.drawBitmap(padnormal, srcrect, destrect, null);
       		
            // The icon is drawn at its own bitmap size, with its top-left at the hot spot's
            // top-left, so icon and touch square share that corner.
            if(padarray[a].looped == true)
            	{
            	canvas.drawBitmap(bitmaplooppadon,(padarray[a].left + padarray[a].width) - (looppad / 2),(padarray[a].top + padarray[a].height) - (looppad / 2),null);
            	}
            else
            	{
            	canvas.drawBitmap(bitmaplooppadoff,(padarray[a].left + padarray[a].width) - (looppad / 2),(padarray[a].top + padarray[a].height) - (looppad / 2),null);
            	}

       		// The name's baseline sits 35 scaled pixels below the pad's top and 15 scaled pixels
       		// in from its left.
       		canvas.drawText(padarray[a].name, padarray[a].left + (int)(15 * globalSounds.DPIVAL), padarray[a].top + (int)(35 * globalSounds.DPIVAL), paintobj);
       		}
		}
	}
