/*
 * Holds one drum track: a mono 16-bit sample in sounddata, its play window from startpos to
 * samplelen, and its pan, volume, effect settings and 32 patterns of 16 play and accent steps.
 * LoadWaveFile decodes the file through LoadWav, which resets pan, pitch and effects, and then
 * takes a tempo from the file name. DoPitch always resamples the untouched copy in storedupsample,
 * while the effects process whatever sounddata holds. PasteSound and RestoreBackupSample therefore
 * run DoPitch before ApplyEffects. Tick is called once per output frame; it starts the sample on
 * each new step and mixes it into an interleaved stereo buffer.
 */
package electrum2.drums;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class soundObj {

	/**
	 * Clipboard for CopySound and PasteSound. Its fields are static, so one copy is shared by
	 * every track and a sound copied on one track can be pasted onto another. Only the file name
	 * is kept, not the audio, and PasteSound reloads that file.
	 */
	public static class copypaste {
		public static int startposbackup;
		public static int sampleendposbackup;
		public static int samplefulllenbackup;
		public static float samplebpmbackup;
		public static double samplevolumebackup;
		public static boolean dofitbpmbackup = false;
		public static float StereoPanLbackup;
		public static float StereoPanRbackup;
		public static int pitchbackup;
		public static boolean hasDelayBackup = false;
		public static boolean hasDistortionBackup = false;
		public static boolean hasReverseBackup = false;
		public static boolean hasReverbBackup = false;
		public static float fxdelayfeedbackbackup;
		public static int fxdelaytimebackup;
		public static boolean fxdelaywrapbackup;
		public static float fxdistortiongainbackup;
		public static float fxdistortionthresholdbackup;
		public static float fxreverbroomsizebackup;
		public static float fxreverbdrywetmixbackup;
		public static float fxreverbdampbackup;
		public static boolean doStereoSpreadBackup = false;
		public static int stereodelaylengthbackup;
		public static boolean retriggerbackup;
		public static String backupfilename;

	}

	/**
	 * The constructor sizes playslot and accentslot from this, so changing it affects only tracks
	 * built afterwards.
	 */
	public static int NUM_PATTERNS = 32;
	public boolean pitchfirsttime = false;
	public int currentpattern = 0;
	/**
	 * One flag per step, shared by all patterns; a set flag makes Tick hold back that step's
	 * start.
	 */
	public boolean shuffle[];
	/**
	 * Indexed [pattern][step] over 16 steps. In the current pattern, a set flag makes Tick trigger
	 * the sample on that step.
	 */
	public boolean playslot[][];
	/**
	 * Same shape as playslot. On a step that plays, an accent raises volmult from 0.4 to 0.89; an
	 * accent alone does not trigger the sample.
	 */
	public boolean accentslot[][];
	public double samplelencut = 1f;
	public double samplevolume = 1.0;
	public String samplefilename;
	public int samplelocation = 0;
	/**
	 * Replaced as a whole by loading, by pitching and by every effect; Tick reads it one sample
	 * per frame.
	 */
	public short sounddata[];
	short sounddatabackup[];
	public int samplecount = 0;
	/**
	 * Text of the latest failure; methods set it and return false rather than throwing.
	 */
	public String errmessage;
	public boolean PlaySample = false;
	public int currsample = 0;
	/**
	 * End index rather than a length: Tick plays while currsample is below it, starting from
	 * startpos.
	 */
	public int samplelen = 0;
	public int startpos = 0;
	public int samplesperslot = 0;
	public boolean mute;
	boolean PlaySlot = false;
	/**
	 * -1 guarantees that the first step Tick sees counts as a new step.
	 */
	int OldSlotValue = -1;
	boolean SampleDone = false;

	boolean accentset = false;

	/**
	 * volmult is chosen once per trigger; soundmult is volmult times samplevolume and is
	 * recomputed on every Tick.
	 */
	double soundmult = 1.0;
	double volmult = 1.0;

	/**
	 * Index into pitchvalues from 0 to 24; 12 maps to 100, which keeps the original rate.
	 */
	public int pitch = 12;
	public boolean dofitbpm = false;
	boolean dofitbpmbackup = false;
	/**
	 * Tempo parsed from the file name, or 0 when none was found; DoPitch refuses to fit while it
	 * is 0.
	 */
	float samplebpm = 0f;
	float samplebpmbackup = 0f;

	int startposbackup = 0;
	int sampleendposbackup = 0;
	int samplefulllenbackup = 0;
	int stereodelaylengthbackup = 0;
	boolean hasDelay = false;
	boolean hasDistortion = false;
	boolean hasReverse = false;
	boolean hasReverb = false;
	float StereoPanL;
	float StereoPanR;
	float StereoPanLbackup;
	float StereoPanRbackup;
	public int fxdelaytime = 30; // ((512 * 1000) / 22500) * 2
	public boolean fxdelaywrap = false;
	public float fxdelayfeedback = 0.5f;
	public float fxdistortionthreshold = 12000;
	public float fxdistortiongain = 1f;
	public float fxreverbroomsize;
	public float fxreverbdrywetmix;
	public float fxreverbdamp;
	public String drumname;
	public int mutegroup;
	public boolean mutenexttime;
	public boolean mutebecauseofmutegroup;
	boolean hasReverseBackup;
	public boolean hasStereoSpread;
	/**
	 * Right-channel lag in frames. It is capped at 882 because stereobuffer has 883 entries.
	 */
	public int stereodelaylength = 882;
	boolean hasstereospreadbackup;
	/**
	 * Absolute time before which a shuffled step stays silent; 0 means no wait.
	 */
	public long shuffledelay;
	public int samplelencount;
	/**
	 * When true, the next load keeps the current pitch instead of resetting it to 12, and then
	 * clears this flag.
	 */
	public boolean readnewpitch = false;
	/**
	 * Length of usable audio; selection fractions and the native effect calls use it as the sample
	 * count.
	 */
	public int samplefulllen = 0;

	/**
	 * True restarts the sample from startpos on every new step. False only sets PlaySample, so
	 * playback continues from currsample.
	 */
	public boolean retrigger = true;
	boolean retriggerbackup = true;

	boolean hasReverbBackup;

	boolean hasDistortionBackup;

	boolean hasDelayBackup;
	int pitchbackup;

	int samplelencountbackup = 0;

	boolean haspitchbackup = false;

	String backupfilename = "";

	/**
	 * Creates NUM_PATTERNS empty patterns and 16 cleared shuffle flags; sounddata stays null until
	 * a load.
	 */
	public soundObj() {
		playslot = new boolean[NUM_PATTERNS][16];
		pitch = 12;
		for (int patternnum = 0; patternnum < NUM_PATTERNS; patternnum++) {
			for (int x = 0; x <= 15; x++) {
				playslot[patternnum][x] = false;
			}
		}
		accentslot = new boolean[NUM_PATTERNS][16];
		for (int patternnum = 0; patternnum < NUM_PATTERNS; patternnum++) {
			for (int x = 0; x <= 15; x++) {
				accentslot[patternnum][x] = false;
			}
		}
		shuffle = new boolean[16];
	}

	public void SetMuteGroup(int Z) {
		mutegroup = Z;
	}

	/**
	 * Rates in percent for pitch indices 0 to 24: 50 at index 0, 100 at 12 and 200 at 24. Each
	 * entry is about 1.0595 times the one before, so twelve steps double the rate.
	 */
	static float pitchvalues[] = { 50,				52.9731f,			56.123f,			59.4603f,			62.996f,			66.7419f,			70.7106f,
			// 1-7
			74.9153f,			79.3700f,			84.0896f,			89.0898f,			94.3874f,			100f,				105.9463f,
			// 8-14
			112.2462f,			118.9207f,			125.9921f,			133.4839f,			141.4213f,			149.8307f,			158.7401f,
			// 15-21
			168.1792f,			178.1797f,			188.7748f,			200f };

	/**
	 * Unprocessed copy taken the first time pitch or an effect runs. DoPitch always resamples from
	 * it, so pitch changes do not stack. Loads set it to null, so the next processing copies the
	 * new sample.
	 */
	short storedupsample[];

	/**
	 * Copies settings and the file name but not patterns, mute or panvalue; pan is carried only as
	 * StereoPanL and StereoPanR.
	 */
	public void CopySound() {
		copypaste.samplefulllenbackup = samplefulllen;
		copypaste.sampleendposbackup = samplelen;
		copypaste.samplebpmbackup = samplebpm;
		copypaste.startposbackup = startpos;
		copypaste.dofitbpmbackup = dofitbpm;
		copypaste.hasDelayBackup = hasDelay;
		copypaste.hasDistortionBackup = hasDistortion;
		copypaste.pitchbackup = pitch;
		copypaste.StereoPanLbackup = StereoPanL;
		copypaste.StereoPanRbackup = StereoPanR;
		copypaste.hasReverseBackup = hasReverse;
		copypaste.hasReverbBackup = hasReverb;
		copypaste.samplevolumebackup = samplevolume;
		copypaste.doStereoSpreadBackup = hasStereoSpread;
		copypaste.fxdelaytimebackup = fxdelaytime;
		copypaste.fxdelaywrapbackup = fxdelaywrap;
		copypaste.fxdelayfeedbackbackup = fxdelayfeedback;
		copypaste.stereodelaylengthbackup = stereodelaylength;
		copypaste.fxdistortionthresholdbackup = fxdistortionthreshold;
		copypaste.fxdistortiongainbackup = fxdistortiongain;
		copypaste.fxreverbdrywetmixbackup = fxreverbdrywetmix;
		copypaste.fxreverbroomsizebackup = fxreverbroomsize;
		copypaste.fxreverbdampbackup = fxreverbdamp;
		copypaste.retriggerbackup = retrigger;
		copypaste.backupfilename = samplefilename;

	}

	/**
	 * The fields are assigned after LoadWaveFile because the load resets lengths, pan, pitch and
	 * effect flags. If any processing is enabled, DoPitch first rebuilds sounddata from the fresh
	 * copy and ApplyEffects then layers the effects on top.
	 */
	public void PasteSound() {
		samplefilename = copypaste.backupfilename;
		LoadWaveFile(samplefilename,false);
		samplebpm = copypaste.samplebpmbackup;
		samplevolume = copypaste.samplevolumebackup;
		samplelen = copypaste.sampleendposbackup;
		samplefulllen = copypaste.samplefulllenbackup;
		startpos = copypaste.startposbackup;
		currsample = copypaste.startposbackup;
		dofitbpm = copypaste.dofitbpmbackup;
		hasStereoSpread = copypaste.doStereoSpreadBackup;
		hasDelay = copypaste.hasDelayBackup;
		hasDistortion = copypaste.hasDistortionBackup;
		hasReverse = copypaste.hasReverseBackup;
		StereoPanL = copypaste.StereoPanLbackup;
		StereoPanR = copypaste.StereoPanRbackup;
		stereodelaylength = copypaste.stereodelaylengthbackup;
		fxdelaytime = copypaste.fxdelaytimebackup;
		fxdelaywrap = copypaste.fxdelaywrapbackup;
		fxdelayfeedback = copypaste.fxdelayfeedbackbackup;
		retrigger = copypaste.retriggerbackup;
		fxdistortionthreshold = copypaste.fxdistortionthresholdbackup;
		fxdistortiongain = copypaste.fxdistortiongainbackup;
		fxreverbroomsize = copypaste.fxreverbroomsizebackup;
		fxreverbdamp = copypaste.fxreverbdampbackup;
		fxreverbdrywetmix = copypaste.fxreverbdrywetmixbackup;
		hasReverb = copypaste.hasReverbBackup;
		pitch = copypaste.pitchbackup;
		if (dofitbpm || pitch != 12 || hasDelay || hasDistortion|| hasReverse || hasReverb) {
			DoPitch();
			ApplyEffects(false);
		}

	}

	/**
	 * Per-track snapshot kept apart from the shared clipboard. It stores effect flags but neither
	 * volume nor effect parameters, so a restore reapplies effects with whatever parameters are
	 * current.
	 */
	public void BackupCurrentSample() {
		samplefulllenbackup = samplefulllen;
		sampleendposbackup = samplelen;
		samplebpmbackup = samplebpm;
		startposbackup = startpos;
		dofitbpmbackup = dofitbpm;
		hasDelayBackup = hasDelay;
		hasDistortionBackup = hasDistortion;
		pitchbackup = pitch;
		StereoPanLbackup = StereoPanL;
		StereoPanRbackup = StereoPanR;
		hasReverseBackup = hasReverse;
		hasstereospreadbackup = hasStereoSpread;
		hasReverbBackup = hasReverb;
		stereodelaylengthbackup = stereodelaylength;
		retriggerbackup = retrigger;
		backupfilename = samplefilename;
	}

	/**
	 * Follows the same order as PasteSound. LoadWav calls this when the native loader fails, which
	 * brings back the previous sample.
	 */
	public void RestoreBackupSample() {

		LoadWaveFile(backupfilename,false);
		samplebpm = samplebpmbackup;
		samplelen = sampleendposbackup;
		samplefulllen = samplefulllenbackup;
		startpos = startposbackup;
		currsample = startposbackup;
		dofitbpm = dofitbpmbackup;
		hasDistortion = hasDistortionBackup;
		hasDelay = hasDelayBackup;
		hasReverse = hasReverseBackup;
		hasStereoSpread = hasstereospreadbackup;
		StereoPanL = StereoPanLbackup;
		StereoPanR = StereoPanRbackup;
		stereodelaylength = stereodelaylengthbackup;
		retrigger = retriggerbackup;
		hasReverb = hasReverbBackup;
		pitch = pitchbackup;


		if (dofitbpm || pitch != 12 || hasDelay || hasDistortion || hasReverse || hasReverb )
		{
			DoPitch();
			ApplyEffects(false);
		}
	}

	/**
	 * The native methods come from the libraries loaded in the static block. The processing calls
	 * take an input array and a count of samples, and callers replace sounddata with the arrays
	 * they return.
	 */
	public native void filter(short sounddata[], short sounddata_out[],
			int pitch_samplecount);

	public native void staticfilter(short sounddata[], short sounddata_out[],
			int pitch_samplecount, float pitch1);

	public native short[] FxDoDelay(int buffersize, int delaysize,
			int delayinc, boolean Wrap, float Feedback, short incomingdata[],
			int pitch_samplecount);

	public native short[] DoFoldbackDistortion(short incomingdata[],
			int pitch_samplecount, float threshold, float LevelAdjustGain);

	public native short[] FxDoReverb(short incomingdata[],
			int pitch_samplecount, float room_size, float drywetvol, float damp);

	public native String getReverbErrorMessage();

	public native String getWavLoaderErrorMessage();

	/**
	 * LoadWav halves this to get the sample count after a native load; GetPreviewWavSize returns
	 * it after PreviewWav.
	 */
	public native int getWavSize();

	public native short[] FxDoReverse(short incomingdata[],
			int pitch_samplecount);

	public native short[] NativeWavLoad(String path);


	public boolean DoFitBpm() {
		return DoPitch();
	}

	/**
	 * Resamples storedupsample into a new sounddata at a rate in percent. With dofitbpm the rate
	 * is electrum.bpm over samplebpm times 100, so 120 over 100 gives 120. Rates above 200 or
	 * below 50 are refused: errmessage is set and sounddata stays unchanged. Otherwise the rate is
	 * pitchvalues[pitch]. Any exception or error, including running out of memory, returns false.
	 */
	private boolean DoPitch() {


		short audiodata[];
		short audiodataout[];
		// This local shadows the pitch field, which is why the table index is read as this.pitch.
		float pitch = 0;
		float percentage = 0;

		boolean bResult = false;

		try {
			if (dofitbpm) {
				if (samplebpm == 0f) {
					errmessage = new String(
							"Error matching BPM.\nThe sample does not contain it's BPM in the sample's filename");

				} else {

					percentage = ((electrum.bpm / samplebpm) * 100f);

					if ( percentage > 200.0f)
					{
						errmessage = new String(
								"Error matching BPM.\nSample would need to shrink more than 2x. Not allowed!");
					} else if ( percentage < 50.0f)
					{
						errmessage = new String(
								"Error matching BPM.\nSample would need to stretch more than 2x. Not allowed!");
					} else {
						pitch = percentage;
						// set flag

						bResult = true;
					}
				}
			} else {
				pitch = pitchvalues[this.pitch];
				bResult = true;
			}

			if ( bResult)
			{
				// The copy is made only once, so every later call starts from the original audio
				// rather than the last result.
				if ( storedupsample == null)
				{
					storedupsample = sounddata.clone();
				}
				audiodata = storedupsample;
				// Twice the input leaves room for the longest output, at rate 50.
				audiodataout = new short[storedupsample.length*2 + 1];
				sounddata = audiodataout;


				System.gc();
				staticfilter(audiodata, audiodataout, storedupsample.length, pitch);

				samplelencount = audiodataout.length;

				// The length comes from the input size, not the buffer: 10000 input samples give a
				// 20001 buffer, half of that is 10000, and rate 200 yields 5000 while rate 50
				// yields 20000. samplelen is left unchanged.
				samplefulllen = (int)((samplelencount / 2) *  (100f / pitch));

				pitchfirsttime = true;
			}


		}

		catch (Exception aae) {
			errmessage = new String("Error changing pitch: " + samplelenstr
					+ "\n\n" + aae.getMessage());
			bResult = false;

		}
		catch (Throwable tt)
		{
			errmessage = new String("Error changing pitch: " + samplelenstr
					+ "\n\n" + "Most likely we are out of memory!");
			bResult = false;
		}
		return bResult;
	}

	/**
	 * Only stores the values and enables delay; nothing is processed until ApplyEffects runs. The
	 * two setters below work the same way.
	 */
	public void SetDelayParams(int time, boolean wrap, float feed) {
		fxdelaytime = time;
		fxdelaywrap = wrap;
		fxdelayfeedback = feed;
		hasDelay = true;
	}

	public void SetDistortionParams(float thresh, float gain) {
		fxdistortionthreshold = thresh;
		fxdistortiongain = gain;
		hasDistortion = true;
	}

	public void SetReverbParams(float room_size, float drywetvol, float damp) {
		fxreverbroomsize = room_size;
		fxreverbdrywetmix = drywetvol;
		fxreverbdamp = damp;
		hasReverb = true;
	}

	/**
	 * Ring buffer for the right channel. writehead starts the full delay ahead of readhead.
	 */
	int stereobuffer[] = new int[882+1];
	int readhead = 0;
	int writehead = 882;

	/**
	 * Both heads wrap after index delaylength, making a ring of delaylength+1 slots. A sample
	 * written now is read back delaylength frames later, so 441 lags by 441 frames. A value of 0
	 * gives no lag because Tick writes before it reads.
	 */
	public void SetStereoSpreadParams(int delaylength) {
		stereodelaylength = delaylength;
		if ( stereodelaylength > 882)
			stereodelaylength = 882;

		readhead = 0;
		writehead = stereodelaylength;

		hasStereoSpread = true;
	}

	/**
	 * Runs the enabled effects in a fixed order: reverse, distortion, delay, reverb. Each one
	 * consumes the previous output, so calling this twice stacks the effects. DontProcessSample
	 * matters only to delay and reverb, where true leaves the length and position fields alone.
	 * Any Throwable stops the chain and returns false.
	 */
	public boolean ApplyEffects(boolean DontProcessSample) {
		boolean bResult;
		try {
			bResult = true;

			if (hasReverse) {
				// one-shot filter
				DoReverse(DontProcessSample);
			}
			if (hasDistortion) {
				// one-shot filter
				DoDistortion(
						DontProcessSample,
						fxdistortionthreshold,
						fxdistortiongain);
			}

			if (hasDelay) {
				DoDelay(DontProcessSample, fxdelaytime,
						fxdelaywrap, fxdelayfeedback);

			}

			if (hasReverb) {
				DoReverb(DontProcessSample, fxreverbroomsize,
						fxreverbdrywetmix, fxreverbdamp);
			}
		} catch (Throwable tt) {
			bResult = false;
			errmessage = new String("Error applying FX: not enough memory!");
		}

		return bResult;
	}

	/**
	 * The Clear methods only drop a flag. sounddata keeps the processed audio until pitch and
	 * effects are rebuilt.
	 */
	public void ClearDelay() {
		hasDelay = false;
	}

	public void ClearDistortion() {
		hasDistortion = false;
	}



	public void ClearReverse() {
		hasReverse = false;
	}

	public void ClearReverb() {
		hasReverb = false;
	}
	
	public void ClearStereoSpread() {
		hasStereoSpread = false;
	}

	/**
	 * The length and position fields are not changed; saving storedupsample first lets a later
	 * DoPitch start from audio without the reverse.
	 */
	public void DoReverse(boolean DontProcessSample) {
		short incomingdata[];

		hasReverse = true;

		if (storedupsample == null) {
			storedupsample = sounddata.clone();
		}

		incomingdata = FxDoReverse(sounddata, samplefulllen);
		sounddata = incomingdata;
	}

	/**
	 * Reverb can return an array of a different length. Unless DontProcessSample is set, the play
	 * window is rescaled to the same fractions of the new full length.
	 */
	public void DoReverb(boolean DontProcessSample, float room_size,
			float drywetmix, float damp) {
		int localsamplefulllen;
		short incomingdata[];

		hasReverb = true;

		if (storedupsample == null) {
			storedupsample = sounddata.clone();
		}

		localsamplefulllen = samplefulllen;
		// With samplefulllen 10000, startpos 2500 and samplelen 5000, the fractions are 0.25 and
		// 0.5. A 15000-sample result then gives startpos 3750 and samplelen 7500.
		double percentageselectedcurrent = ((double) samplelen / (double) localsamplefulllen);
		double percentagepositioncurrent = ((double) startpos / (double) localsamplefulllen);
		incomingdata = FxDoReverb(sounddata, samplefulllen, room_size,
				drywetmix, damp);
		sounddata = incomingdata;

		if (DontProcessSample == false) {
			samplelencount = sounddata.length;
			samplefulllen = sounddata.length;
			samplelen = (int) ((float) samplefulllen * percentageselectedcurrent);
			startpos = (int) ((float) samplefulllen * percentagepositioncurrent);
			if (samplelen > samplefulllen)
				samplelen = samplefulllen;
			if (startpos < 0)
				startpos = 0;
		}

	}

	/**
	 * Stores the given values as the current delay settings. The native call uses a fixed 22050
	 * buffer size and a delay increment of 150, and the play window is rescaled as in DoReverb.
	 */
	public void DoDelay(boolean DontProcessSample, int time, boolean wrap,
			float feed) {
		int localsamplefulllen;
		short incomingdata[];

		hasDelay = true;
		fxdelaytime = time;
		fxdelayfeedback = feed;
		fxdelaywrap = wrap;
		if (storedupsample == null) {
			storedupsample = sounddata.clone();
		}

		localsamplefulllen = samplefulllen;
		double percentageselectedcurrent = ((double) samplelen / (double) localsamplefulllen);
		double percentagepositioncurrent = ((double) startpos / (double) localsamplefulllen);
		incomingdata = sounddata;
		incomingdata = FxDoDelay(22050, fxdelaytime, 150, fxdelaywrap,
				fxdelayfeedback, incomingdata, samplefulllen);
		sounddata = incomingdata;

		if (DontProcessSample == false) {
			samplelencount = sounddata.length;
			samplefulllen = sounddata.length;

			samplelen = (int) ((float) samplefulllen * percentageselectedcurrent);
			startpos = (int) ((float) samplefulllen * percentagepositioncurrent);
			if (samplelen > samplefulllen)
				samplelen = samplefulllen;
			if (startpos < 0)
				startpos = 0;
		}
	}

	/**
	 * Stores threshold and gain, then replaces sounddata; the length fields are untouched.
	 */
	public void DoDistortion(boolean DontProcessSample, float thresh,
			float gain) {
		short incomingdata[];

		hasDistortion = true;
		fxdistortionthreshold = thresh;
		fxdistortiongain = gain;

		if (storedupsample == null) {
			storedupsample = sounddata.clone();
		}

		incomingdata = sounddata;
		incomingdata = DoFoldbackDistortion(incomingdata, samplefulllen,
				fxdistortionthreshold, fxdistortiongain);
		sounddata = incomingdata;
	}

	/**
	 * Effects are not reapplied here. An index outside 0 to 24 fails inside DoPitch and returns
	 * false with errmessage set.
	 */
	public boolean SetPitch(int Z) {
		pitch = Z;
		return DoPitch();
	}

	/**
	 * For example, 0.5 of 40000 gives an end index of 20000; startpos is not adjusted.
	 */
	public void SetSampleLen(double c) {
		samplelencut = c;
		samplelen = (int)(samplefulllen * samplelencut);
	}

	public float GetVolume() {
		return (float) samplevolume;
	}

	
	
	public void SetVolume(float v) {
		samplevolume = v;
	}

	int panvalue;

	static {
		// These load when the class initializes; if a library is missing, the UnsatisfiedLinkError
		// propagates and the class cannot be used.
		System.loadLibrary("filter");
		System.loadLibrary("nativewavloader");
		System.loadLibrary("fxmod");
		System.loadLibrary("reverb");
	}

	/***
	 * Set stereo pan of sample
	 * 
	 * @param Z
	 *            0 = Left, 50 = Center, 100 = Right
	 */
	public void SetPan(int Z) {
		panvalue = Z;
		// Linear pan that keeps the near side at full level. 75 gives left 0.5 and right 1; 0
		// gives left 1 (clamped from 2) and right 0; 50 leaves both at 1.
		StereoPanL = -(((float)panvalue - 50f) / 50f ) + 1.0f;
		if ( StereoPanL > 1.0f) StereoPanL = 1.0f;
		
		StereoPanR = -((50 - (float)panvalue) / 50f ) + 1.0f;
		if ( StereoPanR > 1.0f) StereoPanR = 1.0f;
	}

	public int GetPan() {
		return panvalue;
	}

	public void SetSampleVolume(double v) {
		samplevolume = v;
	}

	public void setSlotTime(int Z) {
		samplesperslot = Z;
	}

	/**
	 * Affects only the current pattern; ClearAllSlots clears every pattern.
	 */
	public void ClearSlots() {
		for (int x = 0; x <= 15; x++) {
			playslot[currentpattern][x] = false;
			accentslot[currentpattern][x] = false;
		}
	}

	public boolean getTrackMute() {
		return mute;
	}

	public void setTrackMute(boolean Z) {
		mute = Z;
	}

	public void ClearAllSlots() {

		for (int patternnum = 0; patternnum < NUM_PATTERNS; patternnum++) {

			for (int x = 0; x <= 15; x++) {
				playslot[patternnum][x] = false;
				accentslot[patternnum][x] = false;
			}

		}

	}

	/**
	 * The parameter shadows the field, so the pattern passed in is checked rather than the current
	 * one. An accent alone also counts.
	 */
	public boolean MustPlayInPattern(int currentpattern) {
		boolean b = false;
		for (int x = 0; x <= 15; x++) {
			if (playslot[currentpattern][x] || accentslot[currentpattern][x]) {
				b = true;
				break;
			}
		}
		return b;

	}
	public void setCurrentPattern(int curr)
	{
		currentpattern = curr;
	}

	/**
	 * Writes to the current pattern only; slot must be 0 to 15.
	 */
	public void SetPlaySlot(int slot, boolean playnow, boolean Accent) {
		playslot[currentpattern][slot] = playnow;
		accentslot[currentpattern][slot] = Accent;
	}

	public void ClearShuffleSlots() {
		for (int x = 0; x < shuffle.length; x++) {
			shuffle[x] = false;
		}
	}

	/**
	 * Sets every listed step and clears the rest: {2, 6} leaves only steps 2 and 6 set. Numbers
	 * outside 0 to 15 match nothing.
	 */
	public void SetShuffleSlot(int shuffleslots[]) {
		boolean foundit;
		for (int x = 0; x < shuffle.length; x++) {
			foundit = false;

			for (int y = 0; y < shuffleslots.length; y++) {
				if (shuffleslots[y] == x) {
					shuffle[x] = true;
					foundit = true;
					break;
				}
			}
			// an empty list leaves the shuffle slots untouched
			if (foundit == false && shuffleslots.length > 0) {
				shuffle[x] = false;
			}

		}

	}

	public void setSampleLocation(int samplelocation1) {
		samplelocation = samplelocation1;

	}

	public boolean getPlaySlot(int v) {
		return playslot[currentpattern][v];
	}

	public boolean getAccentSlot(int v) {
		return accentslot[currentpattern][v];
	}

	/**
	 * OldSlotValue -1 makes the next step count as new, so the sample retriggers even when the
	 * same step comes again.
	 */
	public void ResetSound() {
		PlaySample = false;
		SampleDone = true;
		OldSlotValue = -1;
		accentset = false;
		currsample = startpos;
		mutebecauseofmutegroup = false;
	}

	/***
	 * Advance the sample by one frame and mix it into the stereo output buffer
	 */
	public void Tick(long currenttime, int slot, short[] mixbuffer, int offset) {
		if (slot <= 15) {
			if (playslot[currentpattern][slot]) {
				if (retrigger) {
					if (slot != OldSlotValue) {
						globalSounds.checkMuteGroups(this);
						currsample = startpos;
						SampleDone = false;
						if (playslot[currentpattern][slot]) {
							accentset = false;
						}
						if (shuffle[slot]) {
							// The start is held back by shuffleamount times shufflemax from the
							// current time.
							shuffledelay = (long) (globalSounds.shuffleamount * globalSounds.shufflemax) + currenttime;
						} else {
							shuffledelay = 0;
						}
					}
					if (SampleDone == false) {
						PlaySample = true;
						if (accentset == false) {
							accentset = true;
							if (accentslot[currentpattern][slot]) {
								volmult = 0.89;
							} else {
								volmult = 0.4;
							}
						}
					}
				} else {
					PlaySample = true;
				}
			}
			// Recorded even on silent steps, so the next playing step is always treated as new.
			OldSlotValue = slot;
		}

		soundmult = volmult * samplevolume;

		// A pending shuffle wait blocks this branch; shuffledelay is cleared after the first frame
		// that gets through.
		if (PlaySample && (currenttime > shuffledelay || shuffledelay == 0)) {
			if (currsample < samplelen) {
				try {
					// A muted track still advances currsample below, so it stays in time with the
					// others.
					if (mute == false) {
						short leftsample = sounddata[currsample];
						int rightsample;
						if (hasStereoSpread) {
							// the right channel is delayed through a ring buffer
							stereobuffer[writehead] = leftsample;
							rightsample = stereobuffer[readhead];
							writehead++;
							readhead++;
							if (writehead > stereodelaylength)
								writehead = 0;
							if (readhead > stereodelaylength)
								readhead = 0;
						} else {
							rightsample = leftsample;
						}

						// mixbuffer is interleaved stereo, with offset for left and offset+1 for
						// right. It already holds the output of other tracks. A leftsample of
						// 10000 with volmult 0.4, sample volume 1, global volume 1 and StereoPanL
						// 1 adds 4000.
						short leftin = mixbuffer[offset];
						short rightin = mixbuffer[offset + 1];
						int leftout = leftin + (int) (leftsample * soundmult * globalSounds.globalVolume * StereoPanL);
						int rightout = rightin + (int) (rightsample * soundmult * globalSounds.globalVolume * StereoPanR);

						// Clamping before the narrowing cast means a loud sum clips instead of
						// wrapping to the opposite sign.
						if (leftout > 32760)
							leftout = 32760;
						if (leftout < -32760)
							leftout = -32760;
						if (rightout > 32760)
							rightout = 32760;
						if (rightout < -32760)
							rightout = -32760;

						mixbuffer[offset] = (short) leftout;
						mixbuffer[offset + 1] = (short) rightout;
					}
				} catch (Exception e) {
				}
			} else {
				PlaySample = false;
				SampleDone = true;
				accentset = false;
				currsample = startpos;
			}
			shuffledelay = 0;
			currsample++;
		}
	}

	int oldsamplefulllen;

	/**
	 * Looks for a tempo in the full path using four patterns in order, each searching from the
	 * second character: _120_ gives 120, _92.5_ gives 92.5, 128bpm gives 128, and two or three
	 * digits followed by a letter (after any further digits) give those digits, so 95a gives 95.
	 * The result of fitting is not checked, so the load still returns true. If nothing matches,
	 * samplebpm becomes 0 and fitting is turned off.
	 */
	public boolean LoadWaveFile(String pathname, boolean StoredUpSample) {
		try {
			long readBufSize = 0;
			File aFileBuffer;

			// Open the source file
			aFileBuffer = new File(pathname);

				readBufSize = aFileBuffer.length();

				try (FileInputStream in = new FileInputStream(aFileBuffer)) {
				if  ( LoadWav(in, readBufSize,pathname, StoredUpSample ) == false)
				{
					return false;
				}
				}
			

			Pattern pattern = Pattern.compile("_([0-9]+)_");

			Matcher matcher = pattern.matcher(pathname);
			if (matcher.find(1)) {
				samplebpm = new Float(matcher.group(1));
				if (dofitbpm) {
					DoFitBpm();
				}
			} else {
				pattern = Pattern.compile("_([0-9]{2,3}\\.[0-9]*?)_");

				matcher = pattern.matcher(pathname);
				if (matcher.find(1)) {
					samplebpm = new Float(matcher.group(1));
					if (dofitbpm) {
						DoFitBpm();
					}
				} else {
					pattern = Pattern.compile("([0-9]{2,3})(bpm|BPM)");

					matcher = pattern.matcher(pathname);
					if (matcher.find(1)) {
						samplebpm = new Float(matcher.group(1));
						if (dofitbpm) {
							DoFitBpm();
						}
					} else {

						pattern = Pattern.compile("([0-9]{2,3})[0-9]*?[a-zA-Z]");
						matcher = pattern.matcher(pathname);
						if (matcher.find(1)) {
							samplebpm = new Float(matcher.group(1));
							if (dofitbpm) {
								DoFitBpm();
							}
						} else {
							samplebpm = 0f;
							dofitbpm = false;
						}

					}
				}
			}

		} catch (Exception e) {
			errmessage = new String("Error loading file: " + e.getMessage());
			return false;
		}

		return true;
	}

	String samplelenstr;


	public int GetPreviewWavSize(){
		return getWavSize();

	}
	/**
	 * Decodes a file for auditioning without touching sounddata or any other track field; on an
	 * exception it returns null and sets errmessage.
	 */
	public short[] PreviewWav(String pathname) {

		short[] tempsounddata = null;
		try {

			tempsounddata = NativeWavLoad(pathname);
			return tempsounddata;

		} catch (Exception e) {
			errmessage = new String("Error previewing file: "
					+ e.getMessage());
			return null;
		}
	}
	
	
	/**
	 * Exchanges the two bytes of a short, so 0x1234 becomes 0x3412.
	 */
	static short swap(short value)
			{
			    int b1 = value & 0xff;
			    int b2 = (value >> 8) & 0xff;
			    return  (short) (b1 << 8 | b2 << 0);
			}
	
	/**
	 * Parses the header with a RandomAccessFile opened on pathname. Files at 44100 Hz or 24 bits
	 * go to the native loader; the rest are read here as 8- or 16-bit PCM, with stereo mixed down
	 * to mono. Both paths reset playback, pan, pitch (unless readnewpitch is set) and effect
	 * flags, and clear storedupsample.
	 */
	public boolean LoadWav(FileInputStream ff, long fsize, String pathname, boolean StoredUpSample) {
		
		boolean bResult = false;
		try {
			
			boolean is16Bit = true;
			boolean isStereo = true;
			RandomAccessFile wavfile = new RandomAccessFile( pathname, "r");
			
			byte first = wavfile.readByte();
			wavfile.skipBytes(7);
			byte second = wavfile.readByte();
			
			// Byte 0 and byte 8 are checked against two fixed values before anything else is read.
			if (( first != 0x52) || (second != 0x57))
			{
				errmessage = "File is not a WAVE file" ;
				wavfile.close();
				return false;
			}
			
			// scan byte by byte for the "fmt " chunk
			int temp = 12;

			// RandomAccessFile reads big-endian, so the constant matches the four marker bytes in
			// file order. A file without the marker reaches end of file, and the resulting
			// IOException is reported through errmessage.
			while (true)
			{
				wavfile.seek(temp);
				int testfortype = wavfile.readInt();
				if (testfortype  == 0x666d7420){
					
					break;
				}
				++temp;
			}

			// Skips the 4-byte chunk size and one format byte, so this big-endian read ends on the
			// low byte of the little-endian channel field; a PCM file yields 1 or 2.
			wavfile.skipBytes(5);
			
			short channelnum = wavfile.readShort();
			
			if (channelnum == 2)
			{
				isStereo = true;
			}
			else
			{
				isStereo = false;
			}
			
			// Reads the lowest byte of the little-endian sample rate, then, 9 bytes further on,
			// the low byte of bits per sample.
			wavfile.skipBytes(1);
			byte v = wavfile.readByte();
			wavfile.skipBytes(9);
			byte bits = wavfile.readByte();
			if ( v == 0x44 || bits == 24)
			{
				// 44100 Hz and 24-bit samples are decoded by the native loader
				wavfile.close();
				sounddata = NativeWavLoad(pathname);
				if (sounddata == null)
				{
					errmessage = getWavLoaderErrorMessage() + "\nBackup sample has been restored";
					RestoreBackupSample();
					return false;
				}
				samplelencount = getWavSize();
				samplelencount /= 2;
				samplelen = samplelencount;
				samplefulllen = samplelencount;
				startpos = 0;
				currsample = 0;
				StereoPanL = 1.0f;
				StereoPanR = 1.0f;
				panvalue = 50;
				pitchfirsttime = false;
				retrigger = true;

				hasDelay = false;
				hasDistortion = false;
				hasReverse = false;
				hasReverb = false;
				hasStereoSpread = false;

				if (readnewpitch == false) {
					pitch = 12;
				} else {
					readnewpitch = false;
				}

				storedupsample = null;
				return true;
			}
			
			// Every width other than 16 goes through the 8-bit decoder below.
			v = bits;
			if ( v ==  16 )
			{
				is16Bit = true;
			}
			else
			{
				is16Bit = false;
			}	
			
			// The search restarts at the fmt marker's offset, so it finds the first data marker
			// after it.
			while(true)	// find the beginning of wav data chunk
			{
				wavfile.seek(temp);
				if ( wavfile.readInt() == 0x64617461)
				{
					
					break;
				}
				temp++;		
			}
				
				// The four size bytes go into an 8-byte buffer and are read little-endian from
				// index 0.
				ByteBuffer sizebuffer = ByteBuffer.allocate(8);
				
				byte[] sizebytes = new byte[4];
				wavfile.read(sizebytes);
				sizebuffer.put(sizebytes);
				sizebuffer.order(ByteOrder.LITTLE_ENDIAN);
		
				int size1 = sizebuffer.getInt(0);

				// A size that is negative or runs past the end of the file is cut to the bytes
				// remaining, so a truncated file loads what it contains.
				long remaining = wavfile.length() - wavfile.getFilePointer();
				if (size1 < 0 || size1 > remaining) {
					size1 = (int) Math.min(remaining, Integer.MAX_VALUE);
				}

					// At this point samplelencount counts bytes per channel. fsizex is the number
					// of bytes to read, which for stereo is the size rounded down to even.
					if (isStereo) {
						samplelencount = size1 / 2;
						samplelenstr = new String(Integer.toString(samplelencount));

					} else {
						samplelencount = size1;
						samplelenstr = new String(Integer.toString(samplelencount));
					}

					short record;
					int x = 0;
					int y = 0;
					int fsizex = 0;
					if (isStereo) {
						fsizex = samplelencount * 2;
					} else {
						fsizex = samplelencount;
					}
					
	
					// A 40000-byte stereo chunk gives 20000 and then 10000 frames, each the
					// average of two little-endian shorts 2 bytes apart.
					if (is16Bit) {
						samplelencount /= 2;
	
						sounddata = new short[samplelencount];
						samplelen = samplelencount;
						samplefulllen = samplelencount;
						StereoPanL = 1.0f;
						StereoPanR = 1.0f;
						panvalue = 50;
						startpos = 0;
						currsample = 0;
						retrigger = true;
	
						ByteBuffer databuffer = ByteBuffer.allocate(fsizex);
					    byte[] databytes = new byte[fsizex];
						wavfile.read(databytes);
						
						databuffer.put(databytes);
	
						databuffer.order(ByteOrder.LITTLE_ENDIAN);
	
						if (isStereo == false) {
	
							for (x = 0; x < samplelencount - 1; x++) {
								record = databuffer.getShort((x * 2));
								sounddata[x] = record;
							}
						} else {
							y = 0;
							int sum;
							// mix both channels down to mono
							for (x = 0; x < samplelencount - 1; x++) {
								sum = ((databuffer.getShort(y) + databuffer
										.getShort(y + 2)) / 2);
								y += 4;
								sounddata[x] = (short) sum;
							}
						}
						
						bResult = true;
					} else {
	
						// One byte per sample: 40000 mono bytes give 40000 samples, and 40000
						// stereo bytes give 20000 frames.
						sounddata = new short[samplelencount];
						samplelen = samplelencount;
						samplefulllen = samplelencount;
						StereoPanL = 1.0f;
						StereoPanR = 1.0f;
						panvalue = 50;
						startpos = 0;
						currsample = 0;
						retrigger = true;
	
						ByteBuffer databuffer = ByteBuffer.allocate(fsizex);
					    byte[] databytes = new byte[fsizex];
						 wavfile.read(databytes);
						databuffer.put(databytes);
	
							// convert unsigned 8 bit samples to signed 16 bit, a stereo frame's two mixed down to mono
							for (x = 0; x < samplelencount - 1; x++) {
								int u = isStereo ? ((databuffer.get(2 * x) & 0xff) + (databuffer.get(2 * x + 1) & 0xff)) / 2 : (databuffer.getChar(x) & 0xff);
								// The formula reduces to (u - 128) / 128 times 32760, so 128 gives
								// 0, 0 gives -32760 and 255 gives about 32504.
								double dd = (1.0 - (128.0 - (u - 128)) / 128.0) * 32760.0;
								sounddata[x] = (short) dd;
							}
						bResult = true;
						
	
					}
					
					wavfile.close();
					pitchfirsttime = false;
					
					hasDelay = false;
					hasDistortion = false;
					hasReverse = false;
					hasReverb = false;
					hasStereoSpread = false;
					
					if (readnewpitch == false) {
						pitch = 12;
					} else {
						readnewpitch = false;
					}
	
					// Cleared so that the next DoPitch or effect copies the newly loaded audio.
					storedupsample = null;
					
					
			} catch (IOException e) {
			errmessage = new String("Error reading sound data: " + samplelenstr
					+ "\n\n" + e.getMessage());
			bResult =  false;
		}

		catch (Throwable tt)
		{
			errmessage = new String("Not enough memory left to load sample!" + "\n\n" + tt.getMessage());
			bResult =  false;
		}
		
		return bResult;
	}

	
/**
 * Reads the stream as 16-bit mono little-endian data after a fixed 44-byte header, without parsing
 * the header: fsize 20044 gives 10000 samples. The stream is rewound first, so one without reset
 * support fails with errmessage set; the stream is closed here. Fitting is turned off, and a true
 * StoredUpSample keeps the existing storedupsample.
 */
public boolean Load(InputStream ff, int fsize, boolean StoredUpSample) {
		
		boolean bResult = false;
		try {
					samplelencount = fsize;
					// skip the 44 byte wav header
					samplelencount -= 44;
					int filelength = samplelencount;
					samplelencount /= 2;
	
						sounddata = new short[samplelencount];
						samplelen = samplelencount;
						samplefulllen = samplelencount;
						startpos = 0;
						currsample = 0;
						StereoPanL = 1.0f;
						StereoPanR = 1.0f;
						retrigger = true;
						panvalue = 50;

						ff.reset();
						ff.skip(44);
						
						ByteBuffer databuffer = ByteBuffer.allocate(filelength);
						byte[]databytes = new byte[filelength];
						ff.read(databytes);
						databuffer.put(databytes);
						databuffer.order(ByteOrder.LITTLE_ENDIAN);

						for (int x = 0; x < samplelencount - 1; x++) {
							sounddata[x] = databuffer.getShort(x * 2);
						}
						
						ff.close();
				
					pitchfirsttime = false;
					
					hasDelay = false;
					hasDistortion = false;
					hasReverse = false;
					hasReverb = false;
					hasStereoSpread = false;
					
					if (readnewpitch == false) {
						pitch = 12;
					} else {
						readnewpitch = false;
					}

					dofitbpm = false;
	
					if (StoredUpSample == false) {
						storedupsample = null;
					}

					bResult = true;
					
			} catch (Exception e) {
			errmessage = new String("Error reading sound data: " + 
					"\n" + e.getMessage());
			bResult =  false;
		}

		
		return bResult;
	}

}
