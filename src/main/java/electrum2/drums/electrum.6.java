package electrum2.drums;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.widget.ImageView;
import android.widget.Toast;

import electrum2.drumslite.R;

public class electrum extends Activity {

    AudioTrack audioTrack;
    /**
     * Mirrored in globalSounds.IsPlaying. PlaySounds and StopPlaying set both together.
     */
    boolean IsPlaying = false;
    boolean CreatingSound = false;

    /**
     * Shared by every instance. Slot indexes at or above this value are shown disabled.
     */
    public static int numberofslots=16;

    public boolean PatternSequenceMode = false;
    public boolean IsExporting = false;

    ImageView drumbutton1,drumbutton2,drumbutton3,drumbutton4,
            drumbutton5,drumbutton6,drumbutton7,drumbutton8,
            drumbutton9,drumbutton10,drumbutton11,drumbutton12,
            drumbutton13,drumbutton14,drumbutton15,drumbutton16;

    ImageView soundslot1,soundslot2,soundslot3,soundslot4,
            soundslot5,soundslot6,soundslot7,soundslot8,
            soundslot9,soundslot10,soundslot11,soundslot12,
            soundslot13,soundslot14,soundslot15,soundslot16;


    public static int externalsequencepatternpos=0;
    public static boolean sequenceplayedfromexternal=false;

    boolean wasMuted; // this retains if the sound was muted before user has chosen new sound


    /**
     * All sixteen slots are redrawn as normal or muted first, which clears the earlier highlight.
     * Then only the slot given by which is marked. A value outside 1 to 16 leaves no slot
     * highlighted.
     */
    public void DisplaySelectedSound(int which)
    {

        if (globalSounds.sound1.mute==false){soundslot1.setImageResource(R.drawable.soundslotnormal);} else {soundslot1.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound2.mute==false){soundslot2.setImageResource(R.drawable.soundslotnormal);} else {soundslot2.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound3.mute==false){soundslot3.setImageResource(R.drawable.soundslotnormal);} else {soundslot3.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound4.mute==false){soundslot4.setImageResource(R.drawable.soundslotnormal);} else {soundslot4.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound5.mute==false){soundslot5.setImageResource(R.drawable.soundslotnormal);} else {soundslot5.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound6.mute==false){soundslot6.setImageResource(R.drawable.soundslotnormal);} else {soundslot6.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound7.mute==false){soundslot7.setImageResource(R.drawable.soundslotnormal);} else {soundslot7.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound8.mute==false){soundslot8.setImageResource(R.drawable.soundslotnormal);} else {soundslot8.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound9.mute==false){soundslot9.setImageResource(R.drawable.soundslotnormal);} else {soundslot9.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound10.mute==false){soundslot10.setImageResource(R.drawable.soundslotnormal);} else {soundslot10.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound11.mute==false){soundslot11.setImageResource(R.drawable.soundslotnormal);} else {soundslot11.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound12.mute==false){soundslot12.setImageResource(R.drawable.soundslotnormal);} else {soundslot12.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound13.mute==false){soundslot13.setImageResource(R.drawable.soundslotnormal);} else {soundslot13.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound14.mute==false){soundslot14.setImageResource(R.drawable.soundslotnormal);} else {soundslot14.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound15.mute==false){soundslot15.setImageResource(R.drawable.soundslotnormal);} else {soundslot15.setImageResource(R.drawable.soundslotmuted);}
        if (globalSounds.sound16.mute==false){soundslot16.setImageResource(R.drawable.soundslotnormal);} else {soundslot16.setImageResource(R.drawable.soundslotmuted);}



        switch (which)
        {

            case 1:
                if (globalSounds.sound1.mute==false){soundslot1.setImageResource(R.drawable.soundslotselected);} else {soundslot1.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 2:
                if (globalSounds.sound2.mute==false){ soundslot2.setImageResource(R.drawable.soundslotselected);} else {soundslot2.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 3:
                if (globalSounds.sound3.mute==false){soundslot3.setImageResource(R.drawable.soundslotselected);} else {soundslot3.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 4:
                if (globalSounds.sound4.mute==false){soundslot4.setImageResource(R.drawable.soundslotselected);} else {soundslot4.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 5:
                if (globalSounds.sound5.mute==false){soundslot5.setImageResource(R.drawable.soundslotselected);} else {soundslot5.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 6:
                if (globalSounds.sound6.mute==false){ soundslot6.setImageResource(R.drawable.soundslotselected);} else {soundslot6.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 7:
                if (globalSounds.sound7.mute==false){soundslot7.setImageResource(R.drawable.soundslotselected);} else {soundslot7.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 8:
                if (globalSounds.sound8.mute==false){soundslot8.setImageResource(R.drawable.soundslotselected);} else {soundslot8.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 9:
                if (globalSounds.sound9.mute==false){ soundslot9.setImageResource(R.drawable.soundslotselected);} else {soundslot9.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 10:
                if (globalSounds.sound10.mute==false){ soundslot10.setImageResource(R.drawable.soundslotselected);} else {soundslot10.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 11:
                if (globalSounds.sound11.mute==false){soundslot11.setImageResource(R.drawable.soundslotselected);} else {soundslot11.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 12:
                if (globalSounds.sound12.mute==false){soundslot12.setImageResource(R.drawable.soundslotselected);} else {soundslot12.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 13:
                if (globalSounds.sound13.mute==false){ soundslot13.setImageResource(R.drawable.soundslotselected);} else {soundslot13.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 14:
                if (globalSounds.sound14.mute==false){soundslot14.setImageResource(R.drawable.soundslotselected);} else {soundslot14.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 15:
                if (globalSounds.sound15.mute==false){soundslot15.setImageResource(R.drawable.soundslotselected);} else {soundslot15.setImageResource(R.drawable.soundslotselectedmute);}
                break;
            case 16:
                if (globalSounds.sound16.mute==false){soundslot16.setImageResource(R.drawable.soundslotselected);} else {soundslot16.setImageResource(R.drawable.soundslotselectedmute);}
                break;

        }

    }

    /**
     * which is 1 to 16. Any other value keeps the current selectedSound, but the slots are still
     * redrawn.
     */
    private void SetSelectedSound (int which)
    {
        //this function sets the selected drum sound
        switch (which)
        {

            case 1:
                globalSounds.selectedSound = globalSounds.sound1;
                break;
            case 2:
                globalSounds.selectedSound = globalSounds.sound2;
                break;
            case 3:
                globalSounds.selectedSound = globalSounds.sound3;
                break;
            case 4:
                globalSounds.selectedSound = globalSounds.sound4;
                break;
            case 5:
                globalSounds.selectedSound = globalSounds.sound5;
                break;
            case 6:
                globalSounds.selectedSound = globalSounds.sound6;
                break;
            case 7:
                globalSounds.selectedSound = globalSounds.sound7;;
                break;
            case 8:
                globalSounds.selectedSound = globalSounds.sound8;;
                break;
            case 9:
                globalSounds.selectedSound = globalSounds.sound9;;
                break;
            case 10:
                globalSounds.selectedSound = globalSounds.sound10;
                break;
            case 11:
                globalSounds.selectedSound = globalSounds.sound11;
                break;
            case 12:
                globalSounds.selectedSound = globalSounds.sound12;
                break;
            case 13:
                globalSounds.selectedSound = globalSounds.sound13;
                break;
            case 14:
                globalSounds.selectedSound = globalSounds.sound14;
                break;
            case 15:
                globalSounds.selectedSound = globalSounds.sound15;
                break;
            case 16:
                globalSounds.selectedSound = globalSounds.sound16;
                break;

        }

        if (wasMuted==true)
        {
            //a muted sound gets unmuted and clears the flag, otherwise the newly selected sound gets muted


            if (globalSounds.selectedSound.mute==true)
            {
                globalSounds.selectedSound.mute=false;
                wasMuted=false;
            } else {
                globalSounds.selectedSound.mute=true;
            }

        }
        // Both redraws read selectedSound, so they must follow the assignment above.
        DisplaySelectedSound(which);
        DisplaySoundSlots();

    }



    private void PlaySequence ()
    {

        // The mode is switched on even when the sequence is empty and nothing plays.
        PatternSequenceMode = true;
        if (globalSounds.songsequence.size()==0)
        {
            Toast.makeText(this, "No pattern sequence data to play!", Toast.LENGTH_SHORT).show();
        } else {
            // Playback started here always begins at the first pattern and is marked as neither an
            // export nor an externally started sequence.
            IsExporting = false;
            sequenceplayedfromexternal = false;
            externalsequencepatternpos = 0;
            globalSounds.livemode=false; // disable live mode if playing a sequence
            StopPlaying(); // Stop it playing first before recreating sound
            CreateSound();
        }

    }




    /**
     * Set true elsewhere once playback may be stopped. StopPlaying polls it.
     */
    boolean canStop=false;
    public void StopPlaying()
    {

        // canStop is cleared first, so the wait below ends only on a signal given after this call
        // started.
        canStop=false;
        CreatingSound=false; // quit out if still creating sound

        // Any exception here is caught and ignored, including a null audioTrack or an interrupted
        // sleep, so this method never throws.
        try {

            stopAllPadTracks();

            if (globalSounds.hasvocals==true)
            {
                globalSounds.vocals.closeTrack();
            }


            // The track is stopped only while it is playing. In that case this thread sleeps in 20
            // ms steps, with no timeout, until canStop is set true elsewhere. A track in any other
            // state is neither stopped nor released, and the playing flags and button lights stay
            // as they are.
            if (audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
            {
                // wait until playback signals that it can be stopped
                while(!canStop){Thread.sleep(20);}

                audioTrack.stop();
                // A released AudioTrack cannot be played again, so a new one has to be built
                // before the next play. PlaySequence calls StopPlaying before CreateSound for this
                // reason.
                audioTrack.release();
                IsPlaying = false;
                globalSounds.IsPlaying=false;
                ResetDrumButtonLights();
            }
        } catch (Exception e){

        }



    }

    /**
     * disablebutton overrides both light and accent. accentorpush matters only when what is true.
     */
    private void SetButtonLight (boolean what,boolean accentorpush,ImageView drumbutton,boolean disablebutton)
    {

        if (disablebutton==true)
        {
            drumbutton.setImageResource(R.drawable.drumbuttondisabled);
        } else {

            if (what==true)
            {
                //if light on, then accent push it or not
                if (accentorpush==true)
                {
                    //push it because accented
                    drumbutton.setImageResource(R.drawable.drumbuttonpushed);
                } else {
                    //dont push because not accented
                    drumbutton.setImageResource(R.drawable.drumbuttonenabled);
                }
            } else {

                //if light out, then make not pushed necessarily
                drumbutton.setImageResource(R.drawable.drumbuttonnormal);
            }
        }


    }

    private void DisplaySoundSlots()
    {

        // All sixteen buttons are always drawn, and index i maps to drumbutton i+1. With
        // numberofslots at 12, buttons 13 to 16 are shown disabled, though their play and accent
        // state is still read.
        for (int i=0;i<=15;i++)
        {

            boolean isplaying = false;
            boolean isaccented = false;
            boolean disablebutton=false;

            isplaying = globalSounds.selectedSound.getPlaySlot(i);
            isaccented = globalSounds.selectedSound.getAccentSlot(i);
            if (i>=numberofslots)
            {
                disablebutton=true;
            }

            switch (i)
            {

                case 0:
                    SetButtonLight(isplaying,isaccented,drumbutton1,disablebutton);
                    break;
                case 1:
                    SetButtonLight(isplaying,isaccented,drumbutton2,disablebutton);
                    break;
                case 2:
                    SetButtonLight(isplaying,isaccented,drumbutton3,disablebutton);
                    break;
                case 3:
                    SetButtonLight(isplaying,isaccented,drumbutton4,disablebutton);
                    break;
                case 4:
                    SetButtonLight(isplaying,isaccented,drumbutton5,disablebutton);
                    break;
                case 5:
                    SetButtonLight(isplaying,isaccented,drumbutton6,disablebutton);
                    break;
                case 6:
                    SetButtonLight(isplaying,isaccented,drumbutton7,disablebutton);
                    break;
                case 7:
                    SetButtonLight(isplaying,isaccented,drumbutton8,disablebutton);
                    break;
                case 8:
                    SetButtonLight(isplaying,isaccented,drumbutton9,disablebutton);
                    break;
                case 9:
                    SetButtonLight(isplaying,isaccented,drumbutton10,disablebutton);
                    break;
                case 10:
                    SetButtonLight(isplaying,isaccented,drumbutton11,disablebutton);
                    break;
                case 11:
                    SetButtonLight(isplaying,isaccented,drumbutton12,disablebutton);
                    break;
                case 12:
                    SetButtonLight(isplaying,isaccented,drumbutton13,disablebutton);
                    break;
                case 13:
                    SetButtonLight(isplaying,isaccented,drumbutton14,disablebutton);
                    break;
                case 14:
                    SetButtonLight(isplaying,isaccented,drumbutton15,disablebutton);
                    break;
                case 15:
                    SetButtonLight(isplaying,isaccented,drumbutton16,disablebutton);
                    break;



            }

        }


    }


    @Override
    protected void onStop() {
        super.onStop();
    }





    @Override
    protected void onDestroy() {
        // Playback is stopped before the pad tracks are released.
        StopPlaying();
        releaseAllPadTracks();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();


        if (globalSounds.IsOwnActivity==false)
        {
            //only save if not own activity ... this means user is actually somewhere else...
            SavePatterns(globalSounds.externalstorage+"/electrum",true);
            SaveOptions(globalSounds.externalstorage+"/electrum/options.dat");
        }

        // The flag is cleared on every pause, so setting it suppresses saving for one pause only.
        globalSounds.IsOwnActivity=false;

        //save externalstorage path in the preferences
        SharedPreferences settings = getSharedPreferences("ElectrumPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("externalsdpath", globalSounds.externalstorage);
        // commit writes synchronously on the calling thread, so this write happens inside onPause.
        editor.commit();

    }



    /**
     * If play throws, both playing flags are set false and the exception is not reported.
     */
    public void PlaySounds(){
        try {
            audioTrack.play();
            IsPlaying = true;
            globalSounds.IsPlaying=true;
        } catch (Exception e) {
            IsPlaying = false;
            globalSounds.IsPlaying=false;
        }


    }


    /**
     * Converts the stored range from slider units to sample counts by dividing both values by
     * divideby and multiplying by samplefulllen. With samplelen 500, startpos 250, divideby 1000
     * and samplefulllen 44100, samplelen becomes 22050 and startpos 11025. divideby must not be
     * zero.
     */
    private void FixSoundRangePoints (soundObj sound, int divideby)
    {
        //first convert to new points
        double newsampelenslider = (double)sound.samplelen;
        double newperstartslider = (double)sound.startpos;

        newsampelenslider /= (double) divideby;
        newperstartslider /= (double)divideby;

        // The int casts drop the fraction, so a share of 0.00001 of 44100 samples gives 0.
        sound.samplelen = (int) (((double)sound.samplefulllen)*newsampelenslider);
        sound.startpos = (int) (((double)sound.samplefulllen)*newperstartslider);

        //dont allow the range to go out of bounds
        if (sound.samplelen>sound.samplefulllen){sound.samplelen=sound.samplefulllen;}
        // These clamps keep samplelen at most samplefulllen and startpos at least zero, which
        // catches slider values above divideby or below zero.
        if (sound.startpos<0){sound.startpos=0;}

    }

}
