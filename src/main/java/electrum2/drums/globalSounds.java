/*
 * Static state shared by the drum screens and file pickers: sound slots and the current selection,
 * playback and mode flags, screen and fader sizes, folder names used to build storage paths, and
 * broadcast action strings. Every field is public and mutable, so a write from one activity is
 * what later readers see, such as a picker moving midisubfolder or kitsfolder while browsing.
 * checkMuteGroups stops other playing slots that share a mute group.
 */
package electrum2.drums;

import java.util.ArrayList;

public class globalSounds
{
                public static String externalstorage,sdcarddirectory;
	public static soundObj 	sound1,sound2,sound3,sound4,sound5,sound6,sound7,sound8,sound9,sound10,sound11,sound12,sound13,sound14,sound15,sound16;
	public static soundObj [] 	sounds;
	public static soundObj	selectedSound;
	public static boolean	hasvocals;
	public static vocaltrack vocals;
	public static int 	screenwidth,
						screenheight,
						mixerknobsizex=45,
						mixerknobsizey=80,
						mixerknobsizexorg=45,
						mixerknobsizeyorg=80,
						faderhighlightright=10,
						faderhighlightrightorg=10,
						faderhighlightheight=11,
						faderhighlightheightorg=11,
						faderhighlightwidth=18,
						faderhighlightwidthorg=18,
						nextpattern=1;
	public static boolean IsOwnActivity,
						IsPlaying,
						playpadwhenhit,
						showslotlights,
						usepriority=true,
						cutpadswhenhit,
						outputstereo=true,patternlooped,livemode,allowrotation;
	public static float shuffleamount;
	public static float shufflemax;
	public static String exportsubfolder="exported", 
						exportextension=".wav",
						subfolder="samples",
						kitsfolder="drumkits",
	                    kitsavesubfolder="drumkits",
						songsavesubfolder="patterns",
						vocalsfilename="tempvocals.wav",
						recordedfilename="",
						lockstring="lock",
						midisubfolder="midifiles",
						projectname="Untitled";
	public static double globalVolume;
	public static int playingpattern=1;
	public static float DPIVAL;
	public static byte[] midinumbers;
	public static String 	START_PLAYBACK="com.androidinstrument.drum.STARTPLAYBACK",
					STOP_PLAYBACK="com.androidinstrument.drum.STOPPLAYBACK",
					BPM_ADJUST="com.androidinstrument.drum.BPMADJUSTED",
					BPM_SET_EXTERNAL="com.androidinstrument.drum.SETBPMEXTERNAL";
	public static ArrayList<String> songsequence;
	/**
	 * Walks slots 0 to 15 of sounds, skipping theobj by reference, and calls ResetSound on each
	 * other slot that is playing and has the same mutegroup; group -1 never matches. Example:
	 * theobj in group 2, slot 5 in group 2 and playing, slot 6 in group -1: only slot 5 is reset.
	 * Needs sounds to hold 16 non-null entries; the result is always false.
	 */
	public static boolean checkMuteGroups(soundObj theobj)
	{
		int mygroup=theobj.mutegroup;
		for(int i=0;i<16;i++)
		{
			if(sounds[i]!=theobj)
			{
				if(sounds[i].mutegroup==mygroup&&sounds[i].mutegroup!=-1)
				{
					if(sounds[i].PlaySample)
					{
						sounds[i].ResetSound();
					}
				}
			}
		}
		return false;
	}
	public static electrum MainScreen;
}
