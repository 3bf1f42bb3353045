package electrum2.drums;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;
import java.io.File;
import java.io.InputStream;

/**
 * Drum machine screen driving 16 sound slots held statically in globalSounds. Slot numbers shown
 * to the user are 1-based and arrays are 0-based.
 */
public class electrum extends Activity {

    public static int numberofslots=16;



    int currentpattern=0;

    int currentdrumkit=1;

    /**
     * Static, so its value outlives a single instance of this activity within the process.
     */
    static boolean oggsaveloaded=false;

    int Position=0;
    int OldPosition=0;



    private Runnable ShowHelpFirstTime;

    TextView drumname1;
    TextView drumname2;
    TextView drumname3;
    TextView drumname4;
    TextView drumname5;
    TextView drumname6;
    TextView drumname7;
    TextView drumname8;
    TextView drumname9;
    TextView drumname10;
    TextView drumname11;
    TextView drumname12;
    TextView drumname13;
    TextView drumname14;
    TextView drumname15;
    TextView drumname16;

    TextView projecttitle;



    private Runnable UpdatePattern;


    Handler patternHandler;

    /**
     * Read by ToggleSound, which never clears it. Whoever sets it must reset it, or every later
     * tap also sets the accent.
     */
    boolean wasLongPressed;

    /**
     * Builds the folder tree under external storage, then loads options and patterns and sets the
     * volume position. Each mkdir return value is ignored, and mkdir fails if the parent is
     * missing. So a parent folder must be created before its children: electrum before everything
     * else, exported before bouncedpads and midi, media before audio before ringtones, samples
     * before recordings.
     */
    private void PrepareAndLoadStartupFromSdCard()
    {
        try
        {


             // True only when the top folder did not exist. This marks a first start and gates the
             // help popup below.
             boolean newfolder=false;


            if (new File(globalSounds.externalstorage+"/electrum").exists()==false)
            {
                new File(globalSounds.externalstorage+"/electrum").mkdir();
                newfolder=true;
            }


            if (!new File(globalSounds.externalstorage+"/electrum/patterns").exists())
            {
               new File(globalSounds.externalstorage+"/electrum/patterns").mkdir();

            }
            if (!new File(globalSounds.externalstorage+"/electrum/vocals").exists())
            {
                // Unlike the other folders this one uses mkdirs, which also creates any missing
                // parents.
                new File(globalSounds.externalstorage+"/electrum/vocals").mkdirs();


            }
            if (!new File(globalSounds.externalstorage+"/electrum/drumkits").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/drumkits").mkdir();

            }

            if (!new File(globalSounds.externalstorage+"/electrum/exported").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/exported").mkdir();

            }

            if (!new File(globalSounds.externalstorage+"/electrum/exported/bouncedpads").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/exported/bouncedpads").mkdir();


                // A .nomedia file keeps the Android media scanner out of this folder. Here, and
                // for temprecord, midifiles and recordings, it is only written when the folder is
                // newly made. A folder that already exists without one stays without one.
                File nomedia=new File(globalSounds.externalstorage+"/electrum/exported/bouncedpads",".nomedia");

                if (!nomedia.exists())
                {
                  nomedia.createNewFile();
                }
            }


            if (!new File(globalSounds.externalstorage+"/electrum/exported/midi").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/exported/midi").mkdir();

            }




            if (!new File(globalSounds.externalstorage+"/electrum/samples").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/samples").mkdir();
                File nomedia=new File(globalSounds.externalstorage+"/electrum/samples",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }

            }
            else
            {
                // samples is the one folder that gets its .nomedia checked on every start, even
                // when the folder already existed.
                File nomedia=new File(globalSounds.externalstorage+"/electrum/samples",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }

            }

            if (!new File(globalSounds.externalstorage+"/electrum/media").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/media").mkdir();

            }

            if (!new File(globalSounds.externalstorage+"/electrum/media/audio").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/media/audio").mkdir();

            }

            if (!new File(globalSounds.externalstorage+"/electrum/temprecord").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/temprecord").mkdir();

                File nomedia=new File(globalSounds.externalstorage+"/electrum/temprecord",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }



            }

            if (!new File(globalSounds.externalstorage+"/electrum/midifiles").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/midifiles").mkdir();

                File nomedia=new File(globalSounds.externalstorage+"/electrum/midifiles",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }

                // Runs only when midifiles did not exist. Deleting that folder makes the copy run
                // again on the next start.
                CopyMIDIFiles();

            }


            if(!new File(globalSounds.externalstorage+"/electrum/samples/recordings").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/samples/recordings").mkdir();


                File nomedia=new File(globalSounds.externalstorage+"/electrum/samples/recordings",".nomedia");

                if (!nomedia.exists())
                {
                    nomedia.createNewFile();
                }


            }




            if(!new File(globalSounds.externalstorage+"/electrum/media/audio/ringtones").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/media/audio/ringtones").mkdir();

            }

            // This ringtones folder sits at the storage root, outside electrum. It is only made
            // when oggsaveloaded is already true at this point.
            if (oggsaveloaded)
            {



                if (new File(globalSounds.externalstorage+"/ringtones").exists()==false)
                {
                    new File(globalSounds.externalstorage+"/ringtones").mkdir();



                }

            }

            if(!new File(globalSounds.externalstorage+"/electrum/Electrum Backgrounds").exists())
            {
                new File(globalSounds.externalstorage+"/electrum/Electrum Backgrounds").mkdir();
            }


            // first start: the electrum folder was just created
            if (newfolder)
            {

                // patternHandler and ShowHelpFirstTime must be set before this method runs. A null
                // handler here throws, lands in the catch below and finishes the activity.
                patternHandler.postDelayed(ShowHelpFirstTime, 2000);
            }

        }catch(Exception e)
        {

            Toast.makeText(this, "Sorry, I have encountered an error on startup: " + e.getMessage(), Toast.LENGTH_LONG).show();

            // finish() only schedules the close. Execution continues to LoadOptions and
            // LoadPatterns below even after a failure.
            finish();


        }


        LoadOptions(globalSounds.externalstorage+"/electrum/options.dat");
        LoadPatterns(globalSounds.externalstorage+"/electrum",true);

        OldPosition=1;
        // Maps globalVolume onto a -90..90 position. For example, 0.0 gives -90, 0.5 gives 0 and
        // 1.0 gives 90. The int cast truncates toward zero, so 0.504 gives 0 rather than 1.
        Position= (int) (-90.0+(globalSounds.globalVolume*180.0));
        SetProjectText();


    }



    public void SetProjectText()
    {
        projecttitle.setText(globalSounds.projectname);

    }

    /**
     * Puts all 16 sounds on the same pattern index, then refreshes the display.
     */
    private void SetDrumsCurrentPattern()
    {
        globalSounds.sound1.setCurrentPattern(currentpattern);
        globalSounds.sound2.setCurrentPattern(currentpattern);
        globalSounds.sound3.setCurrentPattern(currentpattern);
        globalSounds.sound4.setCurrentPattern(currentpattern);
        globalSounds.sound5.setCurrentPattern(currentpattern);
        globalSounds.sound6.setCurrentPattern(currentpattern);
        globalSounds.sound7.setCurrentPattern(currentpattern);
        globalSounds.sound8.setCurrentPattern(currentpattern);
        globalSounds.sound9.setCurrentPattern(currentpattern);
        globalSounds.sound10.setCurrentPattern(currentpattern);
        globalSounds.sound11.setCurrentPattern(currentpattern);
        globalSounds.sound12.setCurrentPattern(currentpattern);
        globalSounds.sound13.setCurrentPattern(currentpattern);
        globalSounds.sound14.setCurrentPattern(currentpattern);
        globalSounds.sound15.setCurrentPattern(currentpattern);
        globalSounds.sound16.setCurrentPattern(currentpattern);



        // Posted rather than run directly, so UpdatePattern runs later on the handler's thread
        // after this call returns.
        patternHandler.post(UpdatePattern);

    }




    /**
     * Only the base handling runs; no views are rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

   private void UpdateDrumNames()
   {
       drumname1.setText(globalSounds.sound1.drumname);
       drumname2.setText(globalSounds.sound2.drumname);
       drumname3.setText(globalSounds.sound3.drumname);
       drumname4.setText(globalSounds.sound4.drumname);
       drumname5.setText(globalSounds.sound5.drumname);
       drumname6.setText(globalSounds.sound6.drumname);
       drumname7.setText(globalSounds.sound7.drumname);
       drumname8.setText(globalSounds.sound8.drumname);
       drumname9.setText(globalSounds.sound9.drumname);
       drumname10.setText(globalSounds.sound10.drumname);
       drumname11.setText(globalSounds.sound11.drumname);
       drumname12.setText(globalSounds.sound12.drumname);
       drumname13.setText(globalSounds.sound13.drumname);
       drumname14.setText(globalSounds.sound14.drumname);
       drumname15.setText(globalSounds.sound15.drumname);
       drumname16.setText(globalSounds.sound16.drumname);




   }

   /**
    * Loads a raw resource into one drum and names it. Any exception is swallowed and false is
    * returned. Otherwise the result of drum.Load is returned.
    */
   private boolean LoadDrum(soundObj drum,int resourceID,String name)
   {
       boolean loaded=false;
       try
           {
               InputStream r = getResources()
                       .openRawResource(resourceID);



               // The length passed to Load is whatever available() reports for the raw stream.
               loaded=drum.Load(r,r.available(),false);

               // The name and "Default" sample are set whenever Load returns, even when it returns
               // false. They are skipped only if an exception is thrown.
               drum.drumname=name;
               drum.samplefilename="Default";

              // Refreshes all 16 labels on every call, so loading a kit refreshes them 16 times.
              UpdateDrumNames();





           }catch(Exception e)
           {

           }

       return loaded;


   }

    /**
     * Resets pitch state and mute groups on all 16 sounds, then loads kit currentdrumkit. Only
     * values 1 to 6 load anything. Any other value leaves the previous samples in place. Slots 9
     * to 16 reuse the samples of slots 1 to 8 under different names. LoadDrum results are ignored,
     * so a failed load leaves that slot as it was.
     */
    private void LoadDrumKit()
        {
            globalSounds.sound1.readnewpitch=false;
            globalSounds.sound2.readnewpitch=false;
            globalSounds.sound3.readnewpitch=false;
            globalSounds.sound4.readnewpitch=false;
            globalSounds.sound5.readnewpitch=false;
            globalSounds.sound6.readnewpitch=false;
            globalSounds.sound7.readnewpitch=false;
            globalSounds.sound8.readnewpitch=false;

            globalSounds.sound1.pitchfirsttime=false;
            globalSounds.sound2.pitchfirsttime=false;
            globalSounds.sound3.pitchfirsttime=false;
            globalSounds.sound4.pitchfirsttime=false;
            globalSounds.sound5.pitchfirsttime=false;
            globalSounds.sound6.pitchfirsttime=false;
            globalSounds.sound7.pitchfirsttime=false;
            globalSounds.sound8.pitchfirsttime=false;


            globalSounds.sound9.readnewpitch=false;
            globalSounds.sound10.readnewpitch=false;
            globalSounds.sound11.readnewpitch=false;
            globalSounds.sound12.readnewpitch=false;
            globalSounds.sound13.readnewpitch=false;
            globalSounds.sound14.readnewpitch=false;
            globalSounds.sound15.readnewpitch=false;
            globalSounds.sound16.readnewpitch=false;

            globalSounds.sound9.pitchfirsttime=false;
            globalSounds.sound10.pitchfirsttime=false;
            globalSounds.sound11.pitchfirsttime=false;
            globalSounds.sound12.pitchfirsttime=false;
            globalSounds.sound13.pitchfirsttime=false;
            globalSounds.sound14.pitchfirsttime=false;
            globalSounds.sound15.pitchfirsttime=false;
            globalSounds.sound16.pitchfirsttime=false;

            // Gives each slot its own mute group, 0 to 15. This assumes globalSounds.sounds has at
            // least 16 entries.
            for(int i=0; i<16; i++)
            {
                globalSounds.sounds[i].SetMuteGroup(i);
            }



            if (currentdrumkit==1)
                {

                    LoadDrum(globalSounds.sound1,R.raw.kick808,new String("808 Kick"));
                    LoadDrum(globalSounds.sound2,R.raw.rimshot808,new String("808 Rim"));
                    LoadDrum(globalSounds.sound3,R.raw.ch808,new String("808 CH"));
                    LoadDrum(globalSounds.sound4,R.raw.oh808,new String("808 OH"));
                    LoadDrum(globalSounds.sound5,R.raw.snare808,new String("808 Snr"));
                    LoadDrum(globalSounds.sound6,R.raw.clap808,new String("808 Clap"));
                    LoadDrum(globalSounds.sound7,R.raw.hightom808,new String("808 Tom"));
                    LoadDrum(globalSounds.sound8,R.raw.cowbell808,new String("808 Cow"));
                    LoadDrum(globalSounds.sound9,R.raw.kick808,new String("808Kick2"));
                    LoadDrum(globalSounds.sound10,R.raw.rimshot808,new String("808Rim2"));
                    LoadDrum(globalSounds.sound11,R.raw.ch808,new String("808CH2"));
                    LoadDrum(globalSounds.sound12,R.raw.oh808,new String("808OH2"));
                    LoadDrum(globalSounds.sound13,R.raw.snare808,new String("808Snr2"));
                    LoadDrum(globalSounds.sound14,R.raw.clap808,new String("808Clap2"));
                    LoadDrum(globalSounds.sound15,R.raw.hightom808,new String("808Tom2"));
                    LoadDrum(globalSounds.sound16,R.raw.cowbell808,new String("808Cow2"));




                }

            if (currentdrumkit==2)
                {

                    LoadDrum(globalSounds.sound1,R.raw.rkbass, new String("Rk Kick"));
                    LoadDrum(globalSounds.sound2,R.raw.rkride, new String("Rk Ride"));
                    LoadDrum(globalSounds.sound3,R.raw.rkhat,new String( "Rk Hat"));
                    LoadDrum(globalSounds.sound4,R.raw.rksnare1, new String("Rk Snare"));
                    LoadDrum(globalSounds.sound5,R.raw.rksnare2, new String("Snare 2"));
                    LoadDrum(globalSounds.sound6,R.raw.rkdrumstick,new String("Drumstick"));
                    LoadDrum(globalSounds.sound7,R.raw.rkcow,new String("Cowbell"));
                    LoadDrum(globalSounds.sound8,R.raw.rkcymbal,new String("Cymbal"));
                    LoadDrum(globalSounds.sound9,R.raw.rkbass, new String("RkKick2"));
                    LoadDrum(globalSounds.sound10,R.raw.rkride, new String("RkRide2"));
                    LoadDrum(globalSounds.sound11,R.raw.rkhat,new String( "RkHat2"));
                    LoadDrum(globalSounds.sound12,R.raw.rksnare1, new String("RkSnare2"));
                    LoadDrum(globalSounds.sound13,R.raw.rksnare2, new String("Snare2"));
                    LoadDrum(globalSounds.sound14,R.raw.rkdrumstick,new String("Drumstk2"));
                    LoadDrum(globalSounds.sound15,R.raw.rkcow,new String("Cowb2"));
                    LoadDrum(globalSounds.sound16,R.raw.rkcymbal,new String("Cymb2"));


                }

            if (currentdrumkit==3)
                {


                    LoadDrum(globalSounds.sound1,R.raw.kick909,new String("909 Kick"));
                    LoadDrum(globalSounds.sound2,R.raw.ride909, new String("909 Ride"));
                    LoadDrum(globalSounds.sound3,R.raw.ch909,new String("909 CH"));
                    LoadDrum(globalSounds.sound4,R.raw.oh909, new String("909 OH"));
                    LoadDrum(globalSounds.sound5,R.raw.snare909, new String("Snare"));
                    LoadDrum(globalSounds.sound6,R.raw.clap909, new String("Clap"));
                    LoadDrum(globalSounds.sound7,R.raw.tom909, new String("909 Tom"));
                    LoadDrum(globalSounds.sound8,R.raw.rim909, new String("909 Rim"));
                    LoadDrum(globalSounds.sound9,R.raw.kick909,new String("909Kik2"));
                    LoadDrum(globalSounds.sound10,R.raw.ride909, new String("909Ride2"));
                    LoadDrum(globalSounds.sound11,R.raw.ch909,new String("909CH2"));
                    LoadDrum(globalSounds.sound12,R.raw.oh909, new String("909OH2"));
                    LoadDrum(globalSounds.sound13,R.raw.snare909, new String("Snare2"));
                    LoadDrum(globalSounds.sound14,R.raw.clap909, new String("Clap2"));
                    LoadDrum(globalSounds.sound15,R.raw.tom909, new String("909Tom2"));
                    LoadDrum(globalSounds.sound16,R.raw.rim909, new String("909Rim2"));



                }


            if (currentdrumkit==4)
                    {


                        LoadDrum(globalSounds.sound1,R.raw.obass, new String("Bass"));
                        LoadDrum(globalSounds.sound2,R.raw.ocymbals,new String( "Cymbal"));
                        LoadDrum(globalSounds.sound3,R.raw.ospring,new String ("Spring"));
                        LoadDrum(globalSounds.sound4,R.raw.owoodblock, new String("Block"));
                        LoadDrum(globalSounds.sound5,R.raw.osnare,new String ("Snare"));
                        LoadDrum(globalSounds.sound6,R.raw.otom, new String("Tom"));
                        LoadDrum(globalSounds.sound7,R.raw.ohat,new String ("Hat"));
                        LoadDrum(globalSounds.sound8,R.raw.oclave,new String ("Clave"));
                        LoadDrum(globalSounds.sound9,R.raw.obass,new String ("Bass2"));
                        LoadDrum(globalSounds.sound10,R.raw.ocymbals,new String ("Cymbal2"));
                        LoadDrum(globalSounds.sound11,R.raw.ospring,new String ("Spring2"));
                        LoadDrum(globalSounds.sound12,R.raw.owoodblock, new String("Block2"));
                        LoadDrum(globalSounds.sound13,R.raw.osnare,new String ("Snare2"));
                        LoadDrum(globalSounds.sound14,R.raw.otom, new String("Tom2"));
                        LoadDrum(globalSounds.sound15,R.raw.ohat,new String ("Hat2"));
                        LoadDrum(globalSounds.sound16,R.raw.oclave,new String ("Clave2"));

                    }

            if (currentdrumkit==5)
                        {


                            LoadDrum(globalSounds.sound1,R.raw.hiphopkick, new String("Kick"));
                            LoadDrum(globalSounds.sound2,R.raw.hiphopch, new String("Shaker"));
                            LoadDrum(globalSounds.sound3,R.raw.hiphophat, new String("HiHat"));
                            LoadDrum(globalSounds.sound4,R.raw.hiphopsnare1, new String("Snare1"));
                            LoadDrum(globalSounds.sound5,R.raw.hiphopsnare2, new String("Snare2"));
                            LoadDrum(globalSounds.sound6,R.raw.hiphopclap2, new String("Clap"));
                            LoadDrum(globalSounds.sound7,R.raw.hiphopreversekick, new String("R Kick"));
                            LoadDrum(globalSounds.sound8,R.raw.hiphophorn, new String("Horn"));
                            LoadDrum(globalSounds.sound9,R.raw.hiphopkick, new String("Kick2"));
                            LoadDrum(globalSounds.sound10,R.raw.hiphopch, new String("Shaker2"));
                            LoadDrum(globalSounds.sound11,R.raw.hiphophat, new String("HiHat2"));
                            LoadDrum(globalSounds.sound12,R.raw.hiphopsnare1, new String("Snare12"));
                            LoadDrum(globalSounds.sound13,R.raw.hiphopsnare2, new String("Snare22"));
                            LoadDrum(globalSounds.sound14,R.raw.hiphopclap2, new String("Clap2"));
                            LoadDrum(globalSounds.sound15,R.raw.hiphopreversekick, new String("RKick2"));
                            LoadDrum(globalSounds.sound16,R.raw.hiphophorn, new String("Horn2"));




                        }

            if (currentdrumkit==6)
                        {


                            LoadDrum(globalSounds.sound1,R.raw.btboxkick1, new String("Kick1"));
                            LoadDrum(globalSounds.sound2,R.raw.btboxkick2, new String("Kick2"));
                            LoadDrum(globalSounds.sound3,R.raw.btboxsnap, new String("Snap"));
                            LoadDrum(globalSounds.sound4,R.raw.btboxhat1, new String("Hat1"));
                            LoadDrum(globalSounds.sound5,R.raw.btboxhat2, new String("Hat2"));
                            LoadDrum(globalSounds.sound6,R.raw.btboxah, new String("Aha"));
                            LoadDrum(globalSounds.sound7,R.raw.btboxsnare, new String("Snare"));
                            LoadDrum(globalSounds.sound8,R.raw.btboxcrash, new String("Crash"));
                            LoadDrum(globalSounds.sound9,R.raw.btboxkick1, new String("Kick12"));
                            LoadDrum(globalSounds.sound10,R.raw.btboxkick2, new String("Kick22"));
                            LoadDrum(globalSounds.sound11,R.raw.btboxsnap, new String("Snap2"));
                            LoadDrum(globalSounds.sound12,R.raw.btboxhat1, new String("Hat12"));
                            LoadDrum(globalSounds.sound13,R.raw.btboxhat2, new String("Hat22"));
                            LoadDrum(globalSounds.sound14,R.raw.btboxah, new String("Aha2"));
                            LoadDrum(globalSounds.sound15,R.raw.btboxsnare, new String("Snare2"));
                            LoadDrum(globalSounds.sound16,R.raw.btboxcrash, new String("Crash2"));





                        }




        }




    /**
     * slot is 1-based. Values above numberofslots change nothing, but the display is still
     * refreshed. There is no lower bound check, so callers must pass 1 or more; 0 would become
     * index -1.
     */
    private void ToggleSound(int slot)
    {


        if (slot<=numberofslots)
        {
            slot=slot-1;

            boolean isSet=globalSounds.selectedSound.getPlaySlot(slot);
            boolean isAccent=globalSounds.selectedSound.getAccentSlot(slot);

            // an accented slot counts as set
            if (isSet==false)
            {

                isSet=isAccent;
            }


            // Plain toggle: an empty slot becomes set without accent, and a set or accented slot
            // is cleared.
            if (isSet==false)
            {

                globalSounds.selectedSound.SetPlaySlot(slot,true,false);


            }
            else if (isSet)
            {
                globalSounds.selectedSound.SetPlaySlot(slot,false,false);


            }

            // a long press sets the slot with accent
            if (wasLongPressed)
            {
                // Runs after the toggle, so a long press always leaves the slot set with accent.
                // This holds even when the toggle above had just cleared it.
                globalSounds.selectedSound.SetPlaySlot(slot,true,true);
            }

        }


        // Redrawn on every call, including out-of-range slots.
        DisplaySoundSlots();



    }



    /**
     * Redraws each of the 16 pads by its 1-based number.
     */
    public void ShowSoundMutes()
    {
        DisplaySelectedSound(1);
        DisplaySelectedSound(2);
        DisplaySelectedSound(3);
        DisplaySelectedSound(4);
        DisplaySelectedSound(5);
        DisplaySelectedSound(6);
        DisplaySelectedSound(7);
        DisplaySelectedSound(8);
        DisplaySelectedSound(9);
        DisplaySelectedSound(10);
        DisplaySelectedSound(11);
        DisplaySelectedSound(12);
        DisplaySelectedSound(13);
        DisplaySelectedSound(14);
        DisplaySelectedSound(15);
        DisplaySelectedSound(16);

    }

}
