/*
 * Runs the live-mode screen of a drum machine, where sixteen buttons pick a pattern and two sound
 * slots pick which bank of sixteen they address, giving zero-based patterns 0..31. Play and
 * sequencer buttons set flags on globalSounds and globalSounds.MainScreen, then restart playback
 * through StopPlaying and CreateSound. A worker thread polls globalSounds.patternlooped every 200
 * ms and posts Runnables to patternHandler, which repaint the buttons on the UI thread or append
 * the looping pattern to globalSounds.songsequence while recording. The nested testlist view draws
 * that sequence as a scrollable list. It shares the selected row with the activity through the
 * static fields selecteditem, yoffset and currselection.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.text.DecimalFormat;

/**
 * Holds no audio engine of its own: every start or stop goes through globalSounds.MainScreen after
 * the fields it reads have been set here.
 */
public class livemode extends Activity {
    ImageView soundslot1;
    ImageView soundslot2;
    ImageView drumbutton1;
    ImageView drumbutton2;
    ImageView drumbutton3;
    ImageView drumbutton4;
    ImageView drumbutton5;
    ImageView drumbutton6;
    ImageView drumbutton7;
    ImageView drumbutton8;
    ImageView drumbutton9;
    ImageView drumbutton10;
    ImageView drumbutton11;
    ImageView drumbutton12;
    ImageView drumbutton13;
    ImageView drumbutton14;
    ImageView drumbutton15;
    ImageView drumbutton16;
    ImageView deleteallbutton;
    ImageView deletebutton;
    ImageView insertbutton;
    ImageView playbutton;
    ImageView stopbutton;
    ImageView recordbutton;
    ImageView powerimage;
    ImageView sequencerbutton;
    Drawable oldDraw;
    /**
     * When true, ToggleSound inserts the recorded pattern after the selected row instead of
     * appending it, and LoadList keeps the highlight on the selected row and then advances
     * currselection.
     */
    boolean InsertMode =false;
    /**
     * True only around the LoadList call inside onDelete, so that LoadList highlights
     * currselection instead of moving past the end of the list.
     */
    boolean IsDeleting=false;
    /**
     * Index into globalSounds.songsequence of the selected row; static so the nested testlist can
     * set it when a row is tapped.
     */
    static int currselection;
    /**
     * Zero-based pattern number that combines bank and button; onCreate's ToggleSound(1) sets it
     * to 0 before anything reads it.
     */
    int currpattern=1;
    /**
     * Either 0 or 1, set by SetSelectedSound; bank 0 maps the buttons to patterns 0..15 and bank 1
     * to 16..31.
     */
    int currbank=0;
    /**
     * Loop condition of both monitor threads; StopPlaying clears it, so a thread exits within one
     * 200 ms sleep.
     */
    boolean WatchPlaying = false;
    /**
     * Last pattern UpdatePattern painted; playTouch sets it to -1 so the first update always
     * repaints.
     */
    int oldpattern=1;
    /**
     * Set after each loop flash so the next UpdatePattern repaints even when the pattern is
     * unchanged, replacing the flash background.
     */
    boolean clearloopimage = true;
    /**
     * Created on the UI thread in onCreate, so Runnables posted from the worker threads run on the
     * UI thread.
     */
    Handler patternHandler;
    boolean isRecording = false;
    /**
     * Assigned by the testlist constructor, so it is non-null only after the layout has been
     * inflated.
     */
    public static testlist insideclass;
    
    View OldSelection = null;
    
    /**
     * Empties the whole sequence and resets selection and scroll; LoadList then finds the list
     * empty and only redraws, so nothing is drawn.
     */
    View.OnTouchListener onDeleteAll = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				deleteallbutton.setImageResource(R.drawable.deleteallbuttonpressed);	
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) { 				
				deleteallbutton.setImageResource(R.drawable.deleteallbuttonnormal);
				globalSounds.songsequence.clear();
				livemode.currselection=0;
				livemode.testlist.selecteditem=0;
				livemode.testlist.yoffset=0;
				LoadList();				
			}
			
			return true;
		}
	};
    
    /**
     * Removes the selected row. Example: with three rows and row 2 selected, the selection moves
     * to row 1; with row 1 selected it stays at 1, which now holds the former third row.
     */
    View.OnTouchListener onDelete = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				deletebutton.setImageResource(R.drawable.deletebuttonpressed);	
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) { 				
				deletebutton.setImageResource(R.drawable.deletebuttonnormal);
				
				boolean LastItemDeleted=false;
				if (globalSounds.songsequence.size()>0) {
					// Skips the removal when currselection points past the end, so remove never
					// gets an index out of range.
					if (currselection<globalSounds.songsequence.size()) {
						if (currselection==globalSounds.songsequence.size()-1) LastItemDeleted=true;
						globalSounds.songsequence.remove(currselection);	
						// When the last row is removed, the selection moves to the new last row.
						// Once the list is empty it stays at 0.
						if (LastItemDeleted==true && currselection>0) currselection=globalSounds.songsequence.size()-1;
						IsDeleting=true;
						LoadList();
						IsDeleting=false;
					}	
				}
			}
			return true;
		}
	};
    
	
	/**
	 * The first tap turns insert mode on and leaves the pressed image showing as an indicator; the
	 * second tap turns it off and restores the normal image.
	 */
	View.OnTouchListener onInsert = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				insertbutton.setImageResource(R.drawable.insertbuttonpressed);	
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) { 				
				if (InsertMode==false) {
					InsertMode=true;
				} else {
					insertbutton.setImageResource(R.drawable.insertbuttonnormal);
					InsertMode=false;
				}
			}
			
			return true;
		}
	};
	
	/**
	 * Plays the stored sequence starting from the selected row, but only when nothing is playing
	 * and the list has rows; otherwise it shows a toast. The pressed image set on touch-down is
	 * restored by stopTouch.
	 */
	View.OnTouchListener sequenceTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (globalSounds.IsPlaying==false) {
					sequencerbutton.setImageResource(R.drawable.sequencerplaybuttonpressed);
				}
	    	}
	    	
	    	if (event.getAction() == MotionEvent.ACTION_UP) {
	    		
	    		if (globalSounds.songsequence.size()>0) {
	    			if (globalSounds.IsPlaying==false) {
	    				
			    		globalSounds.livemode = false;
					    WatchPlaying = true;
					    globalSounds.MainScreen.PatternSequenceMode = true;
					    globalSounds.MainScreen.IsExporting = false;
					    // Rows hold one-based pattern numbers as strings, so row "5" becomes
					    // nextpattern 4; currselection must index an existing row and the text
					    // must parse as an integer.
					    Integer IntegerSequence = new Integer(globalSounds.songsequence.get(currselection));
					    globalSounds.nextpattern=IntegerSequence.intValue()-1;
					    
					    // These static electrum fields tell playback to start the sequence at the
					    // selected row rather than at its beginning.
					    electrum.sequenceplayedfromexternal = true;
					    electrum.externalsequencepatternpos = livemode.currselection;
					    
					    // The current stream is stopped before a new one is built from the flags
					    // set above.
					    globalSounds.MainScreen.StopPlaying();
					    globalSounds.MainScreen.CreateSound();
					    
					    // WatchPlaying was set true above, so the new thread's loop runs until
					    // StopPlaying clears it.
					    StartSequenceMonitor();
					    
	    			}
	    		} else {
	    			Toast.makeText(livemode.this, "There is no pattern sequence to play!", Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	
			return true;
		}
	};
	
	/**
	 * Starts live playback of currpattern when nothing is playing; livemode true makes ToggleSound
	 * skip its own recording and leaves recording to StartMonitor, which adds each looped pattern.
	 */
	View.OnTouchListener playTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (globalSounds.IsPlaying==false) {
					playbutton.setImageResource(R.drawable.liveplaybuttonpressed);
				}
	    	}
	    	
	    	if (event.getAction() == MotionEvent.ACTION_UP) {
	    		
	    		if (globalSounds.IsPlaying==false) {
	    		    globalSounds.livemode = true;
	    		    WatchPlaying = true;
	    		    // Forces the first UpdatePattern tick to repaint, since -1 never equals a
	    		    // pattern number.
	    		    oldpattern = -1;
	    		    globalSounds.playingpattern = currpattern;
				    globalSounds.MainScreen.PatternSequenceMode = false;
				    globalSounds.MainScreen.IsExporting = false;
				    
				    globalSounds.MainScreen.StopPlaying();
				    globalSounds.MainScreen.CreateSound();
				    StartMonitor();
	    		}

	    	}
	    	
			return true;
		}
	};
	
	
	/**
	 * Toggles recording on touch-up only; while on, StartMonitor appends each looped pattern and
	 * ToggleSound records taps made outside live mode.
	 */
	View.OnTouchListener recordTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
	    	if (event.getAction() == MotionEvent.ACTION_UP) {
	    		
	    		
	    		if (isRecording==false) { 
	    			isRecording=true;
	    			recordbutton.setImageResource(R.drawable.recordbuttonactive);
	    		} else {
	    			isRecording=false;
			    	recordbutton.setImageResource(R.drawable.recordbutton);
	    		}
				
	    	}
	    	
			return true;
		}
	};
	
	/**
	 * Ends the monitor loop through StopPlaying, leaves live mode, cancels recording and restores
	 * the images of every transport button.
	 */
	View.OnTouchListener stopTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				stopbutton.setImageResource(R.drawable.stopbuttondown);
	    	}
	    	
	    	if (event.getAction() == MotionEvent.ACTION_UP) {
	    		stopbutton.setImageResource(R.drawable.stopbuttonup);
	    		StopPlaying();
	    		globalSounds.livemode = false;
	    		isRecording=false;
				recordbutton.setImageResource(R.drawable.recordbutton);
				
				playbutton.setImageResource(R.drawable.liveplaybutton);
				sequencerbutton.setImageResource(R.drawable.sequencerplaybutton);
				
	    	}
	    	
			return true;
		}
	};
	
	/**
	 * Slot 1 selects bank 0 and slot 2 selects bank 1; only touch-up changes anything.
	 */
	View.OnTouchListener soundslotTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ImageView index = (ImageView) v;
	    	}
	    	
	    	if (event.getAction() == MotionEvent.ACTION_UP) {
	    		ImageView index = (ImageView) v;
	    		if (index==soundslot1) SetSelectedSound(1);
	    		if (index==soundslot2) SetSelectedSound(2);
	    	}
	    	
			return true;
		}
	};
    
    /**
     * Touch-down shows the touched image; touch-up maps the button to 1..16 for ToggleSound, whose
     * repaint through DisplaySoundSlots replaces the touched image.
     */
    View.OnTouchListener drumbuttonTouch = new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) {
	    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    		ImageView index = (ImageView) v;
	    		index.setImageResource(R.drawable.drumbuttontouched);
	    	}
	    	
	    	if (event.getAction() == MotionEvent.ACTION_UP) {
	    		ImageView index = (ImageView) v;
	    		if (index==drumbutton1) {
	    			ToggleSound(1);
	    		}else if (index==drumbutton2) {
	    			ToggleSound(2);
	    		}else if (index==drumbutton3) {
	    			ToggleSound(3);
	    		}else if (index==drumbutton4) {
	    			ToggleSound(4);
	    		}else if (index==drumbutton5) {
	    			ToggleSound(5);
	    		}else if (index==drumbutton6) {
	    			ToggleSound(6);
	    		}else if (index==drumbutton7) {
	    			ToggleSound(7);
	    		}else if (index==drumbutton8) {
	    			ToggleSound(8);
	    		}else if (index==drumbutton9) {
	    			ToggleSound(9);
	    		}else if (index==drumbutton10) {
	    			ToggleSound(10);
	    		}else if (index==drumbutton11) {
	    			ToggleSound(11);
	    		}else if (index==drumbutton12) {
	    			ToggleSound(12);
	    		}else if (index==drumbutton13) {
	    			ToggleSound(13);
	    		}else if (index==drumbutton14) {
	    			ToggleSound(14);
	    		}else if (index==drumbutton15) {
	    			ToggleSound(15);
	    		}else if (index==drumbutton16) {
	    			ToggleSound(16);
	    		}

	    	}
	    	
			return true;
    	}
    };
	
	
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	
    	super.onCreate(savedInstanceState);
        
        // Android requires this call before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Inflating the layout constructs testlist, which assigns insideclass; LoadList below
        // relies on that assignment.
        setContentView(R.layout.livemode);
        
        custombackground.SetCustomBackground(this,"global");
        
        // Hardware volume keys then adjust the music stream that playback uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The SDK level arrives as a string and is parsed to compare with ECLAIR (API level 5);
        // rotation is allowed only from that level up.
        String version = Build.VERSION.SDK;
        Integer intVersion = new Integer(version);
        
        if (intVersion.intValue() >= Build.VERSION_CODES.ECLAIR) { 
    	   	screenrotator screenrotator = new screenrotator();
    	   	screenrotator.AllowRotate(this);
    	}
        
        drumbutton1 = (ImageView) findViewById(R.id.drumbutton1);
        drumbutton2 = (ImageView) findViewById(R.id.drumbutton2);
        drumbutton3 = (ImageView) findViewById(R.id.drumbutton3);
        drumbutton4 = (ImageView) findViewById(R.id.drumbutton4);
        drumbutton5 = (ImageView) findViewById(R.id.drumbutton5);
        drumbutton6 = (ImageView) findViewById(R.id.drumbutton6);
        drumbutton7 = (ImageView) findViewById(R.id.drumbutton7);
        drumbutton8 = (ImageView) findViewById(R.id.drumbutton8);
        drumbutton9 = (ImageView) findViewById(R.id.drumbutton9);
        drumbutton10 = (ImageView) findViewById(R.id.drumbutton10);
        drumbutton11 = (ImageView) findViewById(R.id.drumbutton11);
        drumbutton12 = (ImageView) findViewById(R.id.drumbutton12);
        drumbutton13 = (ImageView) findViewById(R.id.drumbutton13);
        drumbutton14 = (ImageView) findViewById(R.id.drumbutton14);
        drumbutton15 = (ImageView) findViewById(R.id.drumbutton15);
        drumbutton16 = (ImageView) findViewById(R.id.drumbutton16);

        deleteallbutton = (ImageView) findViewById(R.id.deleteall);
        deletebutton = (ImageView) findViewById(R.id.delete);
        insertbutton = (ImageView) findViewById(R.id.insert);
        deleteallbutton.setOnTouchListener(onDeleteAll);
        deletebutton.setOnTouchListener(onDelete);
        insertbutton.setOnTouchListener(onInsert);

        
        drumbutton1.setOnTouchListener(drumbuttonTouch);
        drumbutton2.setOnTouchListener(drumbuttonTouch);
        drumbutton3.setOnTouchListener(drumbuttonTouch);
        drumbutton4.setOnTouchListener(drumbuttonTouch);
        drumbutton5.setOnTouchListener(drumbuttonTouch);
        drumbutton6.setOnTouchListener(drumbuttonTouch);
        drumbutton7.setOnTouchListener(drumbuttonTouch);
        drumbutton8.setOnTouchListener(drumbuttonTouch);
        drumbutton9.setOnTouchListener(drumbuttonTouch);
        drumbutton10.setOnTouchListener(drumbuttonTouch);
        drumbutton11.setOnTouchListener(drumbuttonTouch);
        drumbutton12.setOnTouchListener(drumbuttonTouch);
        drumbutton13.setOnTouchListener(drumbuttonTouch);
        drumbutton14.setOnTouchListener(drumbuttonTouch);
        drumbutton15.setOnTouchListener(drumbuttonTouch);
        drumbutton16.setOnTouchListener(drumbuttonTouch);
        
        soundslot1 = (ImageView) findViewById(R.id.soundslot1);
        soundslot2 = (ImageView) findViewById(R.id.soundslot2);
        soundslot1.setOnTouchListener(soundslotTouch);
        soundslot2.setOnTouchListener(soundslotTouch);
        

        playbutton = (ImageView) findViewById(R.id.playbutton);
        stopbutton = (ImageView) findViewById(R.id.stopbutton);
        playbutton.setOnTouchListener(playTouch);
        stopbutton.setOnTouchListener(stopTouch);
        
        recordbutton = (ImageView) findViewById(R.id.recordbutton);
        recordbutton.setOnTouchListener(recordTouch);
        
        sequencerbutton = (ImageView) findViewById(R.id.sequencebutton);
        sequencerbutton.setOnTouchListener(sequenceTouch);
        
        // Must exist before ToggleSound runs, since recording there posts to this handler.
        patternHandler = new Handler();

        // With currbank still 0, button 1 selects pattern 0; isRecording is false, so nothing is
        // added to the sequence.
        ToggleSound(currpattern);
        SetSelectedSound(1);
        LoadList();      
        
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    /**
     * Clears WatchPlaying first, so the monitor thread stops posting updates once playback has
     * stopped.
     */
    public void StopPlaying() {
    	WatchPlaying = false;
    	globalSounds.MainScreen.StopPlaying();
    }
    
    /**
     * Chooses which row testlist highlights and then redraws it. In plain append mode selecteditem
     * becomes the row count, one past the last row 0..size-1, so no row is highlighted. Example in
     * insert mode: with row 0 selected, an insert at 1 makes the size 2, row 0 is highlighted and
     * currselection becomes 1.
     */
    private void LoadList() {
    	
    	if (globalSounds.songsequence.size()>0) {
    		
        	String [] sequencepatterns = globalSounds.songsequence.toArray(new String[0]);
    	
        	if (InsertMode==false && IsDeleting==false) {
        		testlist.selecteditem = globalSounds.songsequence.size();
        	} else {
        		testlist.selecteditem = currselection;
        		if (InsertMode==true && IsDeleting==false) {
        			// After an insert, the selection moves onto the item just added, so the next
        			// insert lands after it. With a single item the selection stays at 0. A delete
        			// leaves it on the row that took the deleted one's place.
        			if (globalSounds.songsequence.size()>1) currselection++;
        		}
        	}
    	} 
    	
    	// Runs even for an empty list, so a cleared sequence disappears from the screen.
    	insideclass.invalidate();
   	
    }
    
    /**
     * Worker loop for live playback. When playback signals a loop it flashes the playing button
     * and, while recording, appends the pattern as a one-based string (playingpattern 3 adds "4");
     * on other ticks it asks UpdatePattern to repaint.
     */
    public void StartMonitor() {

    	Thread thread = new Thread(new Runnable(){
	    	public void run() {
	    		while (WatchPlaying) {    
    				if (globalSounds.patternlooped==true) {
		    			patternHandler.post(FlashPattern);
		    			// Cleared here so each loop is handled once; playback sets it again on the
		    			// next loop.
		    			globalSounds.patternlooped=false;
		    			clearloopimage=true;
		    			if (isRecording) {
			    			Integer intpatternnum = new Integer(globalSounds.playingpattern);
		    				String addpattern = (intpatternnum.intValue()+1) + "";
		    				globalSounds.songsequence.add(addpattern);
		    				// The sequence was changed on this worker thread, but the list is
		    				// reloaded on the UI thread through the handler.
		    				patternHandler.post(UpdateSequenceList);
		    			}
		    		} else {
		    			patternHandler.post(UpdatePattern);
		    		}
		    		
		    		try {
		    			// Checked before sleeping so a stop ends the thread without an extra wait;
		    			// an interrupt also ends it.
		    			if (WatchPlaying==false) return;
		    			Thread.sleep (200);
		    		}
		    		catch (Exception e) {
		    			return;
		    		}
	    		
	    		}
	    	}
    	});
    	thread.start();
	} 
    
    /**
     * Worker loop for sequence playback; it reacts only to loops, each time moving the list's
     * highlight to the row now playing.
     */
    public void StartSequenceMonitor() {

    	Thread thread = new Thread(new Runnable(){
	    	public void run() {
	    		while (WatchPlaying) {    	    			
		    		if (globalSounds.patternlooped==true) {
		    			patternHandler.post(ShowCurrentSequencePattern);
		    			globalSounds.patternlooped=false;
		    		}
		    		
		    		try {
		    			if (WatchPlaying==false) return;
		    			Thread.sleep (200);
		    		}
		    		catch (Exception e) {
		    			return;
		    		}
	    		}
	    	}
    	});
    	thread.start();
	} 
    
    /**
     * Flashes the background of the playing pattern's button, but only when that pattern lies in
     * the shown bank. Example: playingpattern 18 with bank 1 shown flashes drumbutton3; with bank
     * 0 shown nothing changes.
     */
    public Runnable FlashPattern = new Runnable () {
		public void run () {
			int flashpattern=globalSounds.playingpattern;
			if (currbank == 0) {
	    		switch (flashpattern) {
		    		case 0: drumbutton1.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 1: drumbutton2.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 2: drumbutton3.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 3: drumbutton4.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 4: drumbutton5.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 5: drumbutton6.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 6: drumbutton7.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 7: drumbutton8.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 8: drumbutton9.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 9: drumbutton10.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 10: drumbutton11.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 11: drumbutton12.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 12: drumbutton13.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 13: drumbutton14.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 14: drumbutton15.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
		    		case 15: drumbutton16.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
	    		} 
			}
			if (currbank == 1) {
				switch (flashpattern) {
					case 16: drumbutton1.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 17: drumbutton2.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 18: drumbutton3.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 19: drumbutton4.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 20: drumbutton5.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 21: drumbutton6.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 22: drumbutton7.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 23: drumbutton8.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 24: drumbutton9.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 25: drumbutton10.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 26: drumbutton11.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 27: drumbutton12.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 28: drumbutton13.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 29: drumbutton14.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 30: drumbutton15.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
					case 31: drumbutton16.setBackgroundResource(R.drawable.drumbuttonbackflash);break;
				}
			}
		}
    };
    
    /**
     * Repaints only when the playing pattern changed or a loop flash must be cleared.
     * DisplayPatternSlots resets every background first, then the playing button gets the playing
     * background if it lies in the shown bank.
     */
    public Runnable UpdatePattern = new Runnable () {
		public void run () {
    		int newptr=globalSounds.playingpattern;
    		if (oldpattern != newptr || clearloopimage==true) {

    			DisplayPatternSlots();
    			
    			clearloopimage = false;	
    			
    			// show current pattern
    			if (currbank == 0) {
		    		switch (newptr) {
			    		case 0: drumbutton1.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 1: drumbutton2.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 2: drumbutton3.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 3: drumbutton4.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 4: drumbutton5.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 5: drumbutton6.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 6: drumbutton7.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 7: drumbutton8.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 8: drumbutton9.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 9: drumbutton10.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 10: drumbutton11.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 11: drumbutton12.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 12: drumbutton13.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 13: drumbutton14.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 14: drumbutton15.setBackgroundResource(R.drawable.drumbuttonplaying);break;
			    		case 15: drumbutton16.setBackgroundResource(R.drawable.drumbuttonplaying);break;
		    		} 
    			}
    			if (currbank == 1) {
    				switch (newptr) {
	    				case 16: drumbutton1.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 17: drumbutton2.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 18: drumbutton3.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 19: drumbutton4.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 20: drumbutton5.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 21: drumbutton6.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 22: drumbutton7.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 23: drumbutton8.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 24: drumbutton9.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 25: drumbutton10.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 26: drumbutton11.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 27: drumbutton12.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 28: drumbutton13.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 29: drumbutton14.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 30: drumbutton15.setBackgroundResource(R.drawable.drumbuttonplaying);break;
	    				case 31: drumbutton16.setBackgroundResource(R.drawable.drumbuttonplaying);break;
    				}
    			}
    		} 
    		// Remembered so ticks with an unchanged pattern skip the repaint.
    		oldpattern=newptr;
    	}
    };
    
    public  Runnable UpdateSequenceList = new Runnable () {
		public void run () {
			LoadList();
		}
    };
    
    /**
     * Uses MainScreen.patterncounter as a row index; drawfromcode makes onDraw scroll that row to
     * the top, and currselection follows so delete and replay act on the playing row.
     */
    public  Runnable ShowCurrentSequencePattern = new Runnable () {
		public void run () {
			testlist.selecteditem = globalSounds.MainScreen.patterncounter;
			testlist.drawfromcode = true;
			insideclass.invalidate();
			currselection = globalSounds.MainScreen.patterncounter;
		}
    };

    /**
     * Both slots are reset first, so any value other than 1 or 2 leaves neither marked.
     */
    private void DisplaySelectedSound(int soundnum)

    {
    	soundslot1.setImageResource(R.drawable.soundslotnormal);
    	soundslot2.setImageResource(R.drawable.soundslotnormal);

    	switch (soundnum) {
	    	case 1: soundslot1.setImageResource(R.drawable.soundslotselected);
	    			break;
	    	case 2: soundslot2.setImageResource(R.drawable.soundslotselected);
    				break;
    	}    	
    }
    
    /**
     * Any value other than 1 or 2 leaves currbank unchanged, yet both displays are still
     * repainted.
     */
    private void SetSelectedSound(int soundnum)

    {
    	switch (soundnum) {
	    	case 1: currbank = 0;
	    			break;
	    	case 2: currbank = 1;
	    			break;
	    }
    	
    	DisplaySelectedSound(soundnum);
    	DisplayPatternSlots();
    }
    
    /**
     * Precedence is disabled, then selected and pressed, then selected, then normal; callers in
     * this file pass false for isPressed and drawdisabled, so only the enabled or normal image
     * results.
     */
    private void SetButtonLight(boolean isSlotSelected, boolean isPressed, ImageView index, boolean drawdisabled)

    {
	    	if (drawdisabled) {
    			index.setImageResource(R.drawable.drumbuttondisabled);
    		} else {
	    		if (isSlotSelected) {
		    		if (isPressed) {
		    			index.setImageResource(R.drawable.drumbuttonpushed);
		    		} else {
		    			index.setImageResource(R.drawable.drumbuttonenabled);
		    		}
		    	} else {
		    		index.setImageResource(R.drawable.drumbuttonnormal);
		    	}
	    	}

    }
    
    /**
     * Resets every button image to normal and sets each background to the numbered image of the
     * shown bank, which also clears any flash or playing background. The selected button is lit
     * only when currpattern lies in the shown bank; for example, pattern 20 lights button 5 in
     * bank 1 and nothing in bank 0.
     */
    private void DisplayPatternSlots()

    {  

		drumbutton1.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton2.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton3.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton4.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton5.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton6.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton7.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton8.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton9.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton10.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton11.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton12.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton13.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton14.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton15.setImageResource(R.drawable.drumbuttonnormal);
		drumbutton16.setImageResource(R.drawable.drumbuttonnormal);
		
		if (currbank == 1) {
			drumbutton1.setBackgroundResource(R.drawable.drumbuttonback17);
			drumbutton2.setBackgroundResource(R.drawable.drumbuttonback18);
			drumbutton3.setBackgroundResource(R.drawable.drumbuttonback19);
			drumbutton4.setBackgroundResource(R.drawable.drumbuttonback20);
			drumbutton5.setBackgroundResource(R.drawable.drumbuttonback21);
			drumbutton6.setBackgroundResource(R.drawable.drumbuttonback22);
			drumbutton7.setBackgroundResource(R.drawable.drumbuttonback23);
			drumbutton8.setBackgroundResource(R.drawable.drumbuttonback24);
			drumbutton9.setBackgroundResource(R.drawable.drumbuttonback25);
			drumbutton10.setBackgroundResource(R.drawable.drumbuttonback26);
			drumbutton11.setBackgroundResource(R.drawable.drumbuttonback27);
			drumbutton12.setBackgroundResource(R.drawable.drumbuttonback28);
			drumbutton13.setBackgroundResource(R.drawable.drumbuttonback29);
			drumbutton14.setBackgroundResource(R.drawable.drumbuttonback30);
			drumbutton15.setBackgroundResource(R.drawable.drumbuttonback31);
			drumbutton16.setBackgroundResource(R.drawable.drumbuttonback32);
    	}
		
		if (currbank == 0) {
			drumbutton1.setBackgroundResource(R.drawable.drumbuttonback1);
			drumbutton2.setBackgroundResource(R.drawable.drumbuttonback2);
			drumbutton3.setBackgroundResource(R.drawable.drumbuttonback3);
			drumbutton4.setBackgroundResource(R.drawable.drumbuttonback4);
			drumbutton5.setBackgroundResource(R.drawable.drumbuttonback5);
			drumbutton6.setBackgroundResource(R.drawable.drumbuttonback6);
			drumbutton7.setBackgroundResource(R.drawable.drumbuttonback7);
			drumbutton8.setBackgroundResource(R.drawable.drumbuttonback8);
			drumbutton9.setBackgroundResource(R.drawable.drumbuttonback9);
			drumbutton10.setBackgroundResource(R.drawable.drumbuttonback10);
			drumbutton11.setBackgroundResource(R.drawable.drumbuttonback11);
			drumbutton12.setBackgroundResource(R.drawable.drumbuttonback12);
			drumbutton13.setBackgroundResource(R.drawable.drumbuttonback13);
			drumbutton14.setBackgroundResource(R.drawable.drumbuttonback14);
			drumbutton15.setBackgroundResource(R.drawable.drumbuttonback15);
			drumbutton16.setBackgroundResource(R.drawable.drumbuttonback16);
    	}
		
		// currpattern is zero-based: bank 0 holds 0..15, bank 1 holds 16..31
		if (currbank == 1) { if (currpattern>=16) DisplaySoundSlots(); }
		if (currbank == 0) { if (currpattern<16) DisplaySoundSlots(); }
		
		
		
	}
    
    /**
     * Adds 16 per bank to each button position and compares it with currpattern. Example: bank 1
     * with currpattern 17 lights drumbutton2 and sets all the others to normal.
     */
    private void DisplaySoundSlots() {
    	for (int count=0;count<=16;count++) {
    		boolean drawdisabled=false;

    		boolean istoggled = false;
			int newcount=count;
			if (currbank == 1) newcount+=16;
			if (newcount==currpattern) {
				istoggled=true;
			} else {
				istoggled=false;
			}
			switch (count) {
				case 0: SetButtonLight(istoggled,false,drumbutton1,drawdisabled); break;
				case 1: SetButtonLight(istoggled,false,drumbutton2,drawdisabled); break;
				case 2: SetButtonLight(istoggled,false,drumbutton3,drawdisabled); break;
				case 3: SetButtonLight(istoggled,false,drumbutton4,drawdisabled); break;
				case 4: SetButtonLight(istoggled,false,drumbutton5,drawdisabled); break;
				case 5: SetButtonLight(istoggled,false,drumbutton6,drawdisabled); break;
				case 6: SetButtonLight(istoggled,false,drumbutton7,drawdisabled); break;
				case 7: SetButtonLight(istoggled,false,drumbutton8,drawdisabled); break;
				case 8: SetButtonLight(istoggled,false,drumbutton9,drawdisabled); break;
				case 9: SetButtonLight(istoggled,false,drumbutton10,drawdisabled); break;
				case 10: SetButtonLight(istoggled,false,drumbutton11,drawdisabled); break;
				case 11: SetButtonLight(istoggled,false,drumbutton12,drawdisabled); break;
				case 12: SetButtonLight(istoggled,false,drumbutton13,drawdisabled); break;
				case 13: SetButtonLight(istoggled,false,drumbutton14,drawdisabled); break;
				case 14: SetButtonLight(istoggled,false,drumbutton15,drawdisabled); break;
				case 15: SetButtonLight(istoggled,false,drumbutton16,drawdisabled); break;
			}
		}
    }
    
    /**
     * Turns a one-based button into a zero-based pattern with the bank offset; button 3 in bank 1
     * gives 2 + 16 = 18. nextpattern tells playback which pattern to switch to.
     */
    private void ToggleSound(int newselection) {

    		newselection--;
    		int newbank = (currbank*16);
			
			int newcount=newselection;
			newcount+=newbank;
			currpattern=newcount;
			globalSounds.nextpattern=currpattern;

			DisplaySoundSlots();
			
			// In live mode recording happens in StartMonitor on each loop, so taps record here
			// only outside live mode.
			if (globalSounds.livemode==false) {

				if (isRecording==true) {
					
					Integer intpatternnum = new Integer(currpattern);
    				// Stored one-based, so pattern 18 is recorded as "19".
    				String addpattern = (intpatternnum.intValue()+1) + "";
    				
    				// On an empty list insert mode falls back to appending, because add at
    				// currselection+1 needs an existing row.
    				if (InsertMode==true && globalSounds.songsequence.size()>0) {
    					globalSounds.songsequence.add(currselection+1,addpattern);
    				} else {
    					globalSounds.songsequence.add(addpattern);
    				}
	    			
    				// LoadList runs later from the handler queue on the UI thread, after this
    				// touch event has finished.
    				patternHandler.post(UpdateSequenceList);
					
					
				}
			}
			

    }
    
    private void ClearSelections() {
    	
    }
    
    /**
     * Custom ImageView that draws globalSounds.songsequence as stacked rows with elapsed times.
     * Its static fields are written by the activity as well as by this view.
     */
    public static class testlist extends ImageView {
    	
    	public static boolean drawfromcode=false;
    	public static int selecteditem=1;
    	/**
    	 * Row height: 60 density-independent pixels converted to screen pixels.
    	 */
    	int ysize = (int)(60 * getContext().getResources().getDisplayMetrics().density);
    	
    	float OldX;
	    float OldY;
	    
	    /**
	     * ismoving spans touch-down to touch-up; wasmoved records whether the finger travelled far
	     * enough to count as a drag rather than a tap.
	     */
	    boolean ismoving = false;
	    boolean wasmoved = false;
	    
	    /**
	     * Vertical scroll in pixels, kept at zero or below; row i is drawn at i * ysize + yoffset.
	     */
	    public static int yoffset = 0;
	    
	    /**
	     * Derived from electrum's tempo fields in the constructor; only secondspermeasure is used
	     * when drawing.
	     */
	    float secondspermeasure;
	    int samplesperslot;
	    int samplespermeasure;
	    
	    DecimalFormat twoPlaces = new DecimalFormat ("0.00");
	    
	    /**
	     * Returns minutes and seconds only; hours are split off and not printed, so 3725 seconds
	     * gives "02:05".
	     */
	    static String formatIntoHHMMSS(int secs) {	    	
	    	   int hours = secs / 3600,
	    	                    remainder = secs % 3600,
	    	                    minutes = remainder / 60,
	    	                    seconds = remainder % 60;
	    	       
	    	    return (minutes < 10 ? "0" : "") + minutes
	    	                + ":" + (seconds < 10 ? "0" : "") + seconds;
	    		}
	    
	    /**
	     * paintobj and paintobj5 are white text for plain rows, paintobj4 and paintobj6 black text
	     * for the selected row, paintobj2 a gray outline and paintobj3 the solid fill of the
	     * selected row.
	     */
	    Paint paintobj;
	    Paint paintobj5;
	    Paint paintobj4;
	    Paint paintobj6;
	    Paint paintobj2;
	    Paint paintobj3;
	    
    	public testlist(Context context, AttributeSet set) {
    		super(context,set);
    		
    		yoffset=0;
    		
    		paintobj = new Paint();
    		paintobj.setTextSize((int)(14 * getContext().getResources().getDisplayMetrics().density));
    		paintobj.setColor(Color.WHITE);
    		paintobj.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
    		
    		paintobj5 = new Paint();
    		paintobj5.setTextSize((int)(10 * getContext().getResources().getDisplayMetrics().density));
    		paintobj5.setColor(Color.WHITE);
    		paintobj5.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
    		
    		paintobj4 = new Paint();
    		paintobj4.setTextSize((int)(14 * getContext().getResources().getDisplayMetrics().density));
    		paintobj4.setColor(Color.BLACK);
    		paintobj4.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
    		
    		paintobj6 = new Paint();
    		paintobj6.setTextSize((int)(10 * getContext().getResources().getDisplayMetrics().density));
    		paintobj6.setColor(Color.BLACK);
    		paintobj6.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
    		
    		paintobj2 = new Paint();
    		paintobj2.setColor(Color.GRAY);
    		paintobj2.setStyle(Paint.Style.STROKE);
    		
    		paintobj3 = new Paint();
    		int color = Color.argb(255, 255, 93, 33);
    		paintobj3.setColor(color);
    		paintobj3.setStyle(Paint.Style.FILL_AND_STROKE);
    		
    		// The most recently constructed list becomes the one the activity redraws.
    		insideclass = this;
    		
    		// Samples per beat divided by slots per beat. Example: bpm 120 at 44100 samples per
    		// second gives 22050, and with 16 slots per measure 22050 / 4 = 5512; with 16 slots
    		// that makes secondspermeasure about 2.0.
    		samplesperslot = (int)(((float)60 / electrum.bpm) * electrum.samplefrequency) / (electrum.slotspermeasure / 4);
    		secondspermeasure = (float)(samplesperslot*electrum.numberofslots)/(float)electrum.samplefrequency;
    		samplespermeasure = samplesperslot * electrum.numberofslots;
    	}
    	
    	@Override
		public boolean onTouchEvent(MotionEvent event) {
			
		    		int action = event.getAction();
		    		
		    		// A new gesture starts as a tap until movement proves otherwise.
		    		if (action==MotionEvent.ACTION_DOWN) {
		    			ismoving =true;
		    			
		    			OldX = event.getX();
		    			OldY = event.getY();	
		    			
		    			wasmoved=false;
		    		}
		    		
		    		if (action==MotionEvent.ACTION_UP) {
		    			ismoving =false;
		    			
		    			if (wasmoved==false) { 
		    				
			    		    	    // Picks the row under the finger, clamped to 0..size-1.
			    		    	    // Example: ysize 90, yoffset -180 and a tap at y 100 give 280
			    		    	    // / 90 = row 3. On an empty list the clamp leaves 0.
			    		    	    selecteditem = (int)((event.getY()-yoffset) / ysize);
			    		    	    if (selecteditem>=globalSounds.songsequence.size()) {
			    		    	    	selecteditem=globalSounds.songsequence.size()-1;
			    		    	    }
			    		    	    if (selecteditem<0) {
			    		    	    	selecteditem=0;
			    		    	    }
					    		    currselection = selecteditem;
					    		    invalidate();
		    		        
		    			}   	 
		    			wasmoved=false;
		    			      
		    		}  
		    		
		    		if (action==MotionEvent.ACTION_MOVE) {
		    			
		    			if (ismoving==true) {
		    				
		    				if (globalSounds.songsequence.size()>0) {
		    				
				    				// Scrolls at twice the finger's speed and stops at the top;
				    				// there is no limit past the last row.
				    				yoffset+= (int)(event.getY()-OldY)*2;
				    				if (yoffset>0) yoffset=0;
				    				// Movement of more than 4 pixels in one event turns the
				    				// gesture into a drag, so touch-up will not change the
				    				// selection.
				    				if (Math.abs(event.getY()-OldY)>4) wasmoved=true;
				    				invalidate();
		    			
		    				}
		    			}
				    	// Updated on every move so each delta is measured from the previous event,
				    	// not from touch-down.
				    	OldX = event.getX();
	    			    OldY = event.getY();
		    		}    
		    		
		    		// Returning true keeps the move and up events coming after touch-down.
		    		return true;	    	
			}
    	
    	@Override
    	protected void onDraw(Canvas canvas) {
    		super.onDraw(canvas);

    		if (globalSounds.songsequence!= null) {
    			
    			if (globalSounds.songsequence.size()>0) {
    			
		    		int i=0;
		    		
		    		// When the activity asks for it, the selected row is scrolled to the top; the
		    		// flag is then cleared so manual scrolling works again on later draws.
		    		if (drawfromcode){
		    			yoffset=-(selecteditem*ysize);
		    		}		
		    		drawfromcode=false;		    		
		    		
		    		while (i<globalSounds.songsequence.size()) {
		    			
		    			// Elapsed time at the start of row i, truncated to whole seconds; with
		    			// secondspermeasure 2.0, row 3 shows "00:06".
		    			int secondsspent3  = (int)(secondspermeasure * i);
		    				
				    		// Plain rows get a gray outline and the selected row a filled box;
				    		// both span the width less a 5dp margin.
				    		if (i != selecteditem) {
				    			RectF rect = new RectF();	
				    			rect.top = (((ysize*(i))-0)+yoffset)+0;
				    			rect.left = (float) 0;
				    			rect.right = this.getWidth()-(5 * getContext().getResources().getDisplayMetrics().density);
				    			rect.bottom = rect.top + (float)ysize ;
				    			canvas.drawRoundRect(rect,5,5, paintobj2);
				    		} else {
				    			RectF rect = new RectF();	
				    			rect.top = (((ysize*(i))-0)+yoffset)+0;
				    			rect.left = (float) 0;
				    			rect.right = this.getWidth()-(5 * getContext().getResources().getDisplayMetrics().density);
				    			rect.bottom = rect.top + (float)ysize ;
				    			canvas.drawRoundRect(rect,5,5, paintobj3);
				    		}
				    		    	
				    		
				    		
				    		// Pattern text sits 14dp from the left and the time 40dp from it, with
				    		// both baselines 1.5 text sizes below the row's top edge.
				    		if (i != selecteditem) {
								canvas.drawText(globalSounds.songsequence.get(i),(float) (14 * getContext().getResources().getDisplayMetrics().density), (float) ((((ysize*(i))-0)+yoffset)+paintobj.getTextSize()*1.5), paintobj);
								canvas.drawText(formatIntoHHMMSS(secondsspent3),(float) (40 * getContext().getResources().getDisplayMetrics().density), (float) ((((ysize*(i))-0)+yoffset)+paintobj.getTextSize()*1.5), paintobj5);
		
				    		} else {
								canvas.drawText(globalSounds.songsequence.get(i),(float) (14 * getContext().getResources().getDisplayMetrics().density), (float) ((((ysize*(i))-0)+yoffset)+paintobj.getTextSize()*1.5), paintobj4);
								canvas.drawText(formatIntoHHMMSS(secondsspent3),(float) (40 * getContext().getResources().getDisplayMetrics().density), (float) ((((ysize*(i))-0)+yoffset)+paintobj.getTextSize()*1.5), paintobj6);
		
				    		}
			    		
			    		i++;
			    			    			    		
		    		}
	    		
				super.onDraw(canvas);
				
    			}
    		}
    		
    	}
    }
    
    
         
}
