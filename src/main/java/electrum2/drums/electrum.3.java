package electrum2.drums;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

/**
 * Pad playback helpers of the electrum activity: starting, stopping and releasing
 * the audio tracks used by the drum pads, loading the Ogg native library, and the
 * options menu override.
 */
public class electrum extends Activity {

	/**
	 * Eight tracks serve sixteen sounds: sound1 to sound8 use padtrack to padtrack8 in order, and
	 * sound9 to sound16 reuse the same eight in the same order, so sounds n and n+8 share one
	 * track.
	 */
	AudioTrack padtrack;
	AudioTrack padtrack2;
	AudioTrack padtrack3;
	AudioTrack padtrack4;
	AudioTrack padtrack5;
	AudioTrack padtrack6;
	AudioTrack padtrack7;
	AudioTrack padtrack8;
	/**
	 * Static, so every instance of the activity sees the same result of LoadOggLibrary.
	 */
	static boolean oggsaveloaded = false;
	
	/**
	 * Builds a new static track for the selected sound and starts it. The track field it writes
	 * must match the one stopCurrentPadTrack picks for the same sound and setting.
	 */
	private void playCurrentPadTrack() {
	    try {
	    	// In cut mode every sound goes to padtrack alone, so a new hit takes the place of
	    	// whatever was last started there.
	    	if (globalSounds.cutpadswhenhit == true) {
	    		// Plays from startpos to the end of the sound. If startpos is at or past
	    		// samplelen, the count is zero or negative; the constructor rejects that size and
	    		// the exception ends up in the toast below.
	    		int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	            // Two bytes per sample for 16-bit mono PCM. For example, 11025 samples give 22050
	            // bytes, which is half a second at 22050 Hz.
	            int buffsize = numsamples * 2;
	            padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    		// A static track must be given its data before play(); swapping these two calls
	    		// would start an empty track.
	    		padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    		padtrack.play();  
	    	} else {
	    		if (globalSounds.selectedSound == globalSounds.sound1) {
	    			int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;
	    	        padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    			padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    			padtrack.play();   	        	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound2) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;
	    	        padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack2.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack2.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound3) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;
	    	        padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack3.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack3.play();           	
	    	    }		    		
	    	    if (globalSounds.selectedSound == globalSounds.sound4) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;
	    	        padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack4.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack4.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound5) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack5.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack5.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound6) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack6.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack6.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound7) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack7.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack7.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound8) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack8.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack8.play();           	
	    	    }
	    	    // From here the sounds wrap back onto the first track field, matching the mapping
	    	    // in stopCurrentPadTrack.
	    	    if (globalSounds.selectedSound == globalSounds.sound9) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound10) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack2.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack2.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound11) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack3.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack3.play();           	
	    	    }		    		
	    	    if (globalSounds.selectedSound == globalSounds.sound12) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack4.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack4.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound13) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack5.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack5.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound14) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack6.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack6.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound15) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack7.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack7.play();           	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound16) {
	    	    	int numsamples = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos;
	    	        int buffsize = numsamples * 2;	    	    	
	    	    	padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STATIC);
	    	    	padtrack8.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, numsamples);  
	    	    	padtrack8.play();           	
	    	    }
	    	}
	    } catch (Exception e) {
	    	// Any failure from creating, writing or playing a track is shown to the user instead
	    	// of being thrown.
	    	Toast.makeText(this, "Error trying to play sound: " + e.getMessage(),   
                    Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Releases every track without stopping it first. All eight are in one try, so an exception
	 * from one release skips the ones after it, and that exception is dropped.
	 */
	private void releaseAllPadTracks() {
		try {
	        if (padtrack != null) {
	        	padtrack.release();
	        }
	        if (padtrack2 != null) {
	        	padtrack2.release();
	        }
	        if (padtrack3 != null) {
	        	padtrack3.release();        	
	        }
	        if (padtrack4 != null) {
	        	padtrack4.release();  	        	
	        }
	        if (padtrack5 != null) {
	        	padtrack5.release();
	        }
	        if (padtrack6 != null) {
	        	padtrack6.release();        	
	        }
	        if (padtrack7 != null) {
	        	padtrack7.release();	        	
	        }
	        if (padtrack8 != null) {
	        	padtrack8.release();
	        }  
		} catch (Exception e) {
			//nothing on purpose
		}
	}
	
	/**
	 * Stops and releases the track that playCurrentPadTrack would use for the selected sound under
	 * the current cut setting. If that setting changed after the sound was started, a different
	 * track is looked at.
	 */
	private void stopCurrentPadTrack() {
		try {
	    	// In cut mode only padtrack is ever played, so it is the only one to stop.
	    	if (globalSounds.cutpadswhenhit == true) {
			    if (padtrack != null) {
			        // 1 is AudioTrack.STATE_INITIALIZED. Calling stop() on an uninitialized track
			        // throws. A released track no longer reports this state, so a second stop on
			        // the same field is skipped even though the field stays non-null.
			        if (padtrack.getState() == 1) {
			        	// Stop comes before release because the track is no longer used after
			        	// this. The next play builds a new one.
			        	padtrack.stop();
			        	padtrack.release();
			        }
			    }
	    	} else {
	    		if (globalSounds.selectedSound == globalSounds.sound1) {
	    	        if (padtrack != null) {
	        	        if (padtrack.getState() == 1) {    
	        	        	padtrack.stop();
	        	        	padtrack.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound2) {
	    	        if (padtrack2 != null) {
	        	        if (padtrack2.getState() == 1) {  
	        	        	padtrack2.stop();
	        	        	padtrack2.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound3) {
	    	        if (padtrack3 != null) {
	        	        if (padtrack3.getState() == 1) {    
	        	        	padtrack3.stop();
	        	        	padtrack3.release();        	        	
	        	        }
	    	        }		    		
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound4) {
	    	        if (padtrack4 != null) {
	        	        if (padtrack4.getState() == 1) {  
	        	        	padtrack4.stop();
	        	        	padtrack4.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound5) {
	    	        if (padtrack5 != null) {
	        	        if (padtrack5.getState() == 1) {
	        	        	padtrack5.stop();
	        	        	padtrack5.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound6) {
	    	        if (padtrack6 != null) {
	        	        if (padtrack6.getState() == 1) {  
	        	        	padtrack6.stop();
	        	        	padtrack6.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound7) {
	    	        if (padtrack7 != null) {
	        	        if (padtrack7.getState() == 1) {    
	        	        	padtrack7.stop();
	        	        	padtrack7.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound8) {
	    	        if (padtrack8 != null) {
	        	        if (padtrack8.getState() == 1) {
	        	        	padtrack8.stop();
	        	        	padtrack8.release();
	        	        }
	    	        }	    	    	
	    	    }
	    	    // sound9 to sound16 share the track fields of sound1 to sound8, so stopping one of
	    	    // them also cuts its partner if that partner was playing.
	    	    if (globalSounds.selectedSound == globalSounds.sound9) {
	    	        if (padtrack != null) {
	        	        if (padtrack.getState() == 1) {
	        	        	padtrack.stop();
	        	        	padtrack.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound10) {
	    	        if (padtrack2 != null) {
	        	        if (padtrack2.getState() == 1) {  
	        	        	padtrack2.stop();
	        	        	padtrack2.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound11) {
	    	        if (padtrack3 != null) {
	        	        if (padtrack3.getState() == 1) {    
	        	        	padtrack3.stop();
	        	        	padtrack3.release();        	        	
	        	        }
	    	        }	    	    	
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound12) {
	    	        if (padtrack4 != null) {
	        	        if (padtrack4.getState() == 1) {  
	        	        	padtrack4.stop();
	        	        	padtrack4.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound13) {
	    	        if (padtrack5 != null) {
	        	        if (padtrack5.getState() == 1) {
	        	        	padtrack5.stop();
	        	        	padtrack5.release();
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound14) {
	    	        if (padtrack6 != null) {
	        	        if (padtrack6.getState() == 1) {  
	        	        	padtrack6.stop();
	        	        	padtrack6.release();        	        	
	        	        }
	    	        }
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound15) {
	    	        if (padtrack7 != null) {
	        	        if (padtrack7.getState() == 1) {    
	        	        	padtrack7.stop();
	        	        	padtrack7.release();        	        	
	        	        }
	    	        }		    		
	    	    }
	    	    if (globalSounds.selectedSound == globalSounds.sound16) {
	    	        if (padtrack8 != null) {
	        	        if (padtrack8.getState() == 1) {
	        	        	padtrack8.stop();
	        	        	padtrack8.release();
	        	        }
	    	        }
	    	    }
	    	}
		} catch (Exception e)  {
    		//nothing on purpose
    	}
	}
	
	/**
	 * Stops and releases every initialized track. Uninitialized or already released tracks are
	 * skipped by the state check, so calling this twice does no harm. An exception stops the loop
	 * over the remaining tracks and is shown as a toast.
	 */
	private void stopAllPadTracks() {
		try {
	        if (padtrack != null) {
	        	if (padtrack.getState() == 1) {
	        		padtrack.stop();
	        		padtrack.release();
	            }
	        }
	        if (padtrack2 != null) {
	        	if (padtrack2.getState() == 1) {
	        		padtrack2.stop();
	        		padtrack2.release();
	            }        	
	        }
	        if (padtrack3 != null) {
	        	if (padtrack3.getState() == 1) {
	        		padtrack3.stop();        	
	        		padtrack3.release();
	            }
	        }
	        if (padtrack4 != null) {
	        	if (padtrack4.getState() == 1) {  	        		
	        		padtrack4.stop();
	        		padtrack4.release();
	            }
	        }
	        if (padtrack5 != null) {
	        	if (padtrack5.getState() == 1) {
					padtrack5.stop();
					padtrack5.release();
				}
			}
			if (padtrack6 != null) {
				if (padtrack6.getState() == 1) {       		
					padtrack6.stop();
					padtrack6.release();
				}
			}
			if (padtrack7 != null) {
				if (padtrack7.getState() == 1) {       		        		
					padtrack7.stop();
					padtrack7.release();
				}
			}
			if (padtrack8 != null) {
				if (padtrack8.getState() == 1) {
					padtrack8.stop();
					padtrack8.release();
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "Error trying to stop sound: " + e.getMessage(),   
                    Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sets oggsaveloaded to true only if both libraries load. If sndfile fails, oggsave is never
	 * tried. If oggsave fails, the flag is false even though sndfile is already loaded.
	 */
	private void LoadOggLibrary() {
	    try {
	    	System.loadLibrary("sndfile");
	    	System.loadLibrary("oggsave");
	    	oggsaveloaded = true;
	    } catch (UnsatisfiedLinkError e) {
	    	oggsaveloaded = false;
	    }
	}
	
	@Override
    public void openOptionsMenu() {
        // The configuration object returned here is changed in place for the duration of the call
        // below.
        Configuration config = getResources().getConfiguration();
        try {
	        // The masked size runs from small to xlarge, so greater than LARGE means only xlarge
	        // screens.
	        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	             > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	            // The whole screenLayout value is saved and replaced, not only its size bits.
	            // While the menu opens, the other layout flags read as cleared.
	            int originalScreenLayout = config.screenLayout;
	            // The superclass opens the menu while the screen is reported as large. The real
	            // value is put back right after.
	            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	            super.openOptionsMenu();
	            config.screenLayout = originalScreenLayout;
	        } else {
	            super.openOptionsMenu();
	        }
        } catch (Exception e) {
        	 // If anything above throws, the menu is opened once more with whatever layout the
        	 // configuration holds at that point.
        	 super.openOptionsMenu();
        }
    }
}
