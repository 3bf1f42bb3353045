/*
 * Connects a USB MIDI controller and plays drum sounds when its pads are hit. onCreate looks
 * through the attached USB devices for a MIDI-streaming interface that has a bulk IN endpoint,
 * then asks the user for permission. The broadcast receiver opens the device, claims that
 * interface and starts a background thread that reads packets. Each note-on is handled in one of
 * two ways: while mapping mode is on (started by the set button) its note number is stored for the
 * next pad, and any note-on with velocity above zero plays every sound slot whose stored note
 * matches, through one AudioTrack per slot. The note table and the sample data are read from
 * static fields of globalSounds. The panic button and onDestroy stop the playing tracks, and
 * onDestroy also sets the flag that ends the read loop.
 */
package electrum2.drums;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import electrum2.drumslite.R;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Fields are used from two threads. The UI thread runs onCreate, the click listeners, the receiver
 * and onDestroy. The read thread started by the receiver advances padtosetmidi, clears
 * settingpadmidinotes and replaces the padtrack fields.
 */
public class midicontroller extends Activity {

	//buffer for each chunk of data read from the device
	private byte[] bytes = new byte[128];

	/**
	 * The same action string builds the PendingIntent and the receiver's IntentFilter, so the two
	 * must match for the permission answer to reach mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * A timeout of zero makes bulkTransfer wait without limit, so the read thread blocks until the
	 * device sends data.
	 */
	private static int TIMEOUT = 0;
	/**
	 * Passed to claimInterface; true lets Android detach a kernel driver already bound to the
	 * interface.
	 */
	private boolean forceClaim = true;
	/**
	 * Set only in onDestroy and tested by the read loop before each transfer.
	 */
	boolean exit = false;
	/**
	 * Mapping mode. It is true from a valid set click until the last pad has been given a note.
	 */
	boolean settingpadmidinotes = false;
	String valuegotten;
	TextView numberofpads, msgtext, midimessage;
	UsbManager manager;
	UsbDeviceConnection connection;
	UsbInterface tempinterface;
	UsbDevice device;
	UsbEndpoint endone;
	PendingIntent mPermissionIntent;
	int maxpacketsize;
	/**
	 * nummidipads is the pad count typed by the user. padtosetmidi is both the next slot in
	 * globalSounds.midinumbers to receive a note and the number of slots mapped so far.
	 */
	int nummidipads, padtosetmidi;
	Handler handler;
	/**
	 * One track per sound slot: padtrack plays slot 0 (sound1), padtrack2 slot 1 (sound2), and so
	 * on up to padtrack16 for slot 15 (sound16). Each is replaced on every hit of its note.
	 */
	AudioTrack padtrack, padtrack2, padtrack3, padtrack4, padtrack5, padtrack6, padtrack7, padtrack8, padtrack9, padtrack10, padtrack11, padtrack12, padtrack13, padtrack14, padtrack15, padtrack16;
	Button panicbutton, setbutton;

	/** Called when the activity is first created. */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.midicontroller);
		numberofpads = (TextView) findViewById(R.id.numpadstomap);
		msgtext = (TextView) findViewById(R.id.mutegrouptext);
		midimessage = (TextView) findViewById(R.id.midimessage);
		handler = new Handler();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		padtosetmidi=0;
		settingpadmidinotes=false;
		panicbutton = (Button) findViewById(R.id.panicbutton);
    	panicbutton.setOnClickListener(panicclick);
    	setbutton = (Button) findViewById(R.id.setmidibutton);
    	setbutton.setOnClickListener(setclick);
    	bytes = new byte[128];
		manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		// receive notice to get USB permission for device
		mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
		// register the permission receiver for USB
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		// Registered before requestPermission is called below, so the answer cannot arrive before
		// the receiver is listening. onDestroy unregisters it.
		registerReceiver(mUsbReceiver, filter);
		// Check to see if any USB devices are connected
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		// The scan stops at the first usable device, so device, tempinterface, endone and
		// maxpacketsize describe it. The receiver claims tempinterface and the read thread reads
		// endone, so these fields must still describe the chosen interface when permission comes
		// back.
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		boolean founddevice = false;
		// The loop ends after the first device that yields a bulk IN endpoint, or when the list is
		// used up. An empty device list skips the loop and shows the toast below.
		while (founddevice == false && deviceIterator.hasNext()) {
			device = deviceIterator.next();
			// check device interfaces
			for (int x = 0; x < device.getInterfaceCount(); x++) {
				// Audio class with subclass 3 is the MIDIStreaming interface of the USB audio
				// class standard.
				tempinterface = device.getInterface(x);
				// check the interface class and subclass to see if it is a MIDI interface
				if ((tempinterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) && (tempinterface.getInterfaceSubclass() == 3)) {
					// get the number of endpoints
					int numberofendpoints = tempinterface.getEndpointCount();

					// Endpoints are checked in order, and the first bulk IN endpoint is the one
					// used.
					for (int y = 0; y < numberofendpoints; y++) {
						// get the endpoint
						endone = tempinterface.getEndpoint(y);
						// if it is a bulk endpoint for IN, ready for a bulk transfer
						if ((endone.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
								&& (endone.getDirection() == UsbConstants.USB_DIR_IN)) {
							// set transfer size
							maxpacketsize = endone.getMaxPacketSize();
							// Found a usable device, get permission to connect to it from the user.
							manager.requestPermission(device, mPermissionIntent);
							founddevice = true;
							// Leaves the endpoint loop; the outer while then ends, so only this
							// device gets a permission request.
							break;
						}
					}
					// The scan only looks at the first MIDI-streaming interface of each device. If
					// that interface has no bulk IN endpoint, founddevice stays false, this break
					// leaves the interface loop, and the while moves on to the next device.
					break;
				}
			}
		}
		// Reached when no device had a MIDI-streaming interface with a bulk IN endpoint.
		if(founddevice==false)
		{
			Toast.makeText(midicontroller.this, "No Compatible USB MIDI devices found (Audio, MIDI streaming type)", Toast.LENGTH_LONG).show();			
		}

	}
	
	private void releaseAllPadTracks()
	{
		try
		{
		if (padtrack != null)
			padtrack.release();
		if (padtrack2 != null)
			padtrack.release();
		if (padtrack3 != null)
			padtrack.release();
		if (padtrack4 != null)
			padtrack.release();
		if (padtrack5 != null)
			padtrack.release();
		if (padtrack6 != null)
			padtrack.release();
		if (padtrack7 != null)
			padtrack.release();
		if (padtrack8 != null)
			padtrack.release();
		if (padtrack9 != null)
			padtrack.release();
		if (padtrack10 != null)
			padtrack.release();
		if (padtrack11 != null)
			padtrack.release();
		if (padtrack12 != null)
			padtrack.release();
		if (padtrack13 != null)
			padtrack.release();
		if (padtrack14 != null)
			padtrack.release();
		if (padtrack15 != null)
			padtrack.release();
		if (padtrack16 != null)
			padtrack.release();
		}
		catch(Exception e)
		{}	
	}
	
	/**
	 * Stops and releases only the tracks in STATE_INITIALIZED; null or uninitialized tracks are
	 * skipped. The fields keep their references. One try covers all sixteen tracks, so an
	 * exception on one skips every track after it.
	 */
	private void stopAllPadTracks()
	{
		try
		{
		if (padtrack != null)
		{
			if(padtrack.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack.stop();
			padtrack.release();
			}
		}
		if (padtrack2 != null)
		{
			if(padtrack2.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack2.stop();
			padtrack2.release();
			}
		}
		if (padtrack3 != null)
		{
			if(padtrack3.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack3.stop();
			padtrack3.release();
			}
		}
		if (padtrack4 != null)
		{
			if(padtrack4.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack4.stop();
			padtrack4.release();
			}
		}
		if (padtrack5 != null)
		{
			if(padtrack5.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack5.stop();
			padtrack5.release();
			}
		}
		if (padtrack6 != null)
		{
			if(padtrack6.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack6.stop();
			padtrack6.release();
			}
		}
		if (padtrack7 != null)
		{
			if(padtrack7.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack7.stop();
			padtrack7.release();
			}
		}
		if (padtrack8 != null)
		{
			if(padtrack8.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack8.stop();
			padtrack8.release();
			}
		}
		if (padtrack9 != null)
		{
			if(padtrack9.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack9.stop();
			padtrack9.release();
			}
		}
		if (padtrack10 != null)
		{
			if(padtrack10.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack10.stop();
			padtrack10.release();
			}
		}
		if (padtrack11 != null)
		{
			if(padtrack11.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack11.stop();
			padtrack11.release();
			}
		}
		if (padtrack12 != null)
		{
			if(padtrack12.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack12.stop();
			padtrack12.release();
			}
		}
		if (padtrack13 != null)
		{
			if(padtrack13.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack13.stop();
			padtrack13.release();
			}
		}
		if (padtrack14 != null)
		{
			if(padtrack14.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack14.stop();
			padtrack14.release();
			}
		}
		if (padtrack15 != null)
		{
			if(padtrack15.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack15.stop();
			padtrack15.release();
			}
		}
		if (padtrack16 != null)
		{
			if(padtrack16.getState()==AudioTrack.STATE_INITIALIZED)
			{
			padtrack16.stop();
			padtrack16.release();
			}
		}
	}
	catch(Exception e)
		{}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tracks are stopped and released before their references are dropped, so the sounds do
		// not keep playing or keep holding audio resources.
		stopAllPadTracks();
		padtrack=null;
		padtrack2=null;
		padtrack3=null;
		padtrack4=null;
		padtrack5=null;
		padtrack6=null;
		padtrack7=null;
		padtrack8=null;
		padtrack9=null;
		padtrack10=null;
		padtrack11=null;
		padtrack12=null;
		padtrack13=null;
		padtrack14=null;
		padtrack15=null;
		padtrack16=null;
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mUsbReceiver);
		if (connection != null) {
			// close connection before exiting
			connection.close();
		}
		// The read loop tests this only between transfers, so a transfer that is already waiting
		// must return before the thread can exit.
		exit = true;
		System.gc();
	}
	
	/**
	 * Posted by the read thread through handler, so the TextView is changed on the UI thread as
	 * Android requires. With nummidipads 4, the first mapped hit shows "1" and the third shows
	 * "3". The fourth leaves padtosetmidi at 4, which is not below 4, so the text is cleared.
	 */
	Runnable getvalue = new Runnable() {
        public void run() {
        	Integer thepad = new Integer(padtosetmidi);
            if(thepad<nummidipads)
            midimessage.setText(thepad.toString());
            else
            	midimessage.setText("");
            }
	};
	
	/**
	 * Panic stops every initialized pad track but leaves the USB connection and the read thread
	 * running.
	 */
	View.OnClickListener panicclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			stopAllPadTracks();		
		}
	};
	
	/**
	 * Starts mapping: mapping mode is turned on and the slot index reset before the pad count is
	 * read. The note table is then cleared.
	 */
	View.OnClickListener setclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			settingpadmidinotes=true;
			padtosetmidi=0;
			// Text that is not a whole number turns mapping mode off again and leaves the note
			// table as it was.
			try {
				// "4" gives 4, while "" or "abc" throws. A count of 0 or less is accepted: the
				// first hit fills slot 0, padtosetmidi becomes 1, and mapping ends right away.
				nummidipads = new Integer(numberofpads.getText().toString());
			} catch (NumberFormatException e) {
				settingpadmidinotes=false;
				Toast.makeText(midicontroller.this, "Invalid number of pads", Toast.LENGTH_SHORT).show();
				return;
			}
			//clear all midi numbers
			for(int x=0;x<16;x++)
				globalSounds.midinumbers[x]=0;
		// After the clearing loop every slot holds note 0 until it is mapped, so an incoming note
		// 0 matches all unmapped slots in playPadTrack.
		midimessage.setText("Press keys or pads on your controller, in order from pad 1-N, to set the\nMIDI notes to use for each sound");	
		}
	};

	// broadcast when request for USB permission is granted or denied
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// Runs on the main thread. The device comes from the intent extra, but the interface
		// claimed is tempinterface, which was chosen by the scan in onCreate.
		public void onReceive(Context context, Intent intent) {
			// if the event is premission event
			if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
				// if it got premission then setup MIDI
				synchronized (this) {
					// check to see if the device is really attached
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					// A missing extra defaults to false and is treated as a denial.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
							false)) {
						// attach
						if (device != null) {
							// if there is a device attached, connect to it
							connection = manager.openDevice(device);
							// claim the USB MIDI device; without it no reads are started
							if (connection != null && connection.claimInterface(tempinterface, forceClaim)) {
								// The read thread is started only after the interface is claimed.
								// If openDevice or claimInterface fails, nothing reads from the
								// device.
								Toast.makeText(midicontroller.this, "USB MIDI Connected", Toast.LENGTH_SHORT).show();						
								// start the thread that reads MIDI data
								Thread midicomm = new Thread(commthread);
								midicomm.start();
							}
						}
					} else {
						// A denial is only logged; the activity stays open with no device.
						Log.d("USBERR", "permission denied for device " + device);
					}
				}
			}
		}
	};
	
	/**
	 * The read loop runs until exit is set. It feeds mapping mode and playPadTrack from the same
	 * packets.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	Runnable commthread = new Runnable() {
		public void run() {
			// Each pass reads up to maxpacketsize bytes into the shared bytes buffer.
			while (exit == false) {
				//transfer a chunk of data					
				int got = connection.bulkTransfer(endone, bytes, maxpacketsize, TIMEOUT);	
				// A failed transfer (after the connection closes, say) leaves no new packet, and only
				// note-on messages (status 0x90 to 0x9F) are hits.
				if(got>0 && (bytes[1] & 0xF0)==0x90)
				{
				// USB-MIDI sends 4-byte event packets: cable/code byte, status, note, velocity.
				// Only the first event in each transfer is examined. Velocity 127 gives 1.0, 64
				// gives about 0.504, and 0 gives 0. A note-on with velocity 0, which MIDI uses as
				// a note-off, is ignored by both checks below.
				float velocity = (float)bytes[3]/127;
				Byte valuegot = new Byte(bytes[2]);
				valuegotten = valuegot.toString();				
				//if in set note mode and note pressed is >0
				if((settingpadmidinotes==true)&& (velocity>0))
				{
					//set note
					globalSounds.midinumbers[padtosetmidi]=bytes[2];
					// The index advances only on hits taken while mapping, so pads are filled in
					// the order they are struck.
					padtosetmidi++;
					// Posted rather than run here because the read thread must not touch views.
					handler.post(getvalue);
					// Mapping ends once padtosetmidi reaches nummidipads, or all 16 pads are set;
					// notes after that only play.
					if(padtosetmidi>=nummidipads || padtosetmidi>=globalSounds.midinumbers.length)
					{
						//mapped all loaded sounds to midi keys, reset to false
						settingpadmidinotes=false;					
					}
				}
				// A hit during mapping also plays at once, against the table that already includes
				// the note just stored.
				if(velocity>0)
				playPadTrack(bytes[2],velocity);
				}
			}
		}
	};
	
	/**
	 * Compares the note with all 16 slots in order, and every match plays. A note stored in two
	 * slots therefore triggers both sounds together. Any exception ends the call, so slots after
	 * the failing one are not checked for this hit.
	 */
	private void playPadTrack(int notevalue, float velocity)
	{
		try
		{
		if (notevalue == globalSounds.midinumbers[0]) {
			// A new hit on the same pad stops and releases the previous track first, so the sound
			// restarts instead of stacking another track.
			if (padtrack != null)
				if(padtrack.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack.stop();
				padtrack.release();
				}

			// Length in samples from the trim point to the end. For example, samplelen 22050 with
			// startpos 0 gives 22050 samples, which is one second at 22050 Hz.
			int samplesize = globalSounds.sound1.samplelen
					- globalSounds.sound1.startpos;
			// A static-mode track needs a buffer big enough for the whole sound, given in bytes.
			// Mono 16-bit PCM uses two bytes per sample, so 22050 samples need 44100 bytes.
			padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			// Writing starts at startpos so playback begins at the sound's trim point. The data
			// must be written before play in static mode.
			padtrack.write(globalSounds.sound1.sounddata,
					globalSounds.sound1.startpos, samplesize);
			
			// The key velocity sets the same gain on both channels.
			padtrack.setStereoVolume(velocity, velocity);				
			padtrack.play();
			
		}
		// Same steps as slot 0, for slot 1 with sound2 and padtrack2.
		if (notevalue == globalSounds.midinumbers[1]) {
			if (padtrack2 != null)
				if(padtrack2.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack2.stop();
				padtrack2.release();
				}

			int samplesize = globalSounds.sound2.samplelen
					- globalSounds.sound2.startpos;
			padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack2.write(globalSounds.sound2.sounddata,
					globalSounds.sound2.startpos, samplesize);
			
			padtrack2.setStereoVolume(velocity, velocity);			
			padtrack2.play();
			
		}
		if (notevalue == globalSounds.midinumbers[2]) {
			if (padtrack3 != null)
				if(padtrack3.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack3.stop();
				padtrack3.release();
				}

			int samplesize = globalSounds.sound3.samplelen
					- globalSounds.sound3.startpos;
			padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack3.write(globalSounds.sound3.sounddata,
					globalSounds.sound3.startpos, samplesize);
			
			padtrack3.setStereoVolume(velocity, velocity);			
			padtrack3.play();
			
		}
		if (notevalue == globalSounds.midinumbers[3]) {
			if (padtrack4 != null)
				if(padtrack4.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack4.stop();
				padtrack4.release();
				}

			int samplesize = globalSounds.sound4.samplelen
					- globalSounds.sound4.startpos;
			padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack4.write(globalSounds.sound4.sounddata,
					globalSounds.sound4.startpos, samplesize);
			
			padtrack4.setStereoVolume(velocity, velocity);			
			padtrack4.play();
			
		}
		if (notevalue == globalSounds.midinumbers[4]) {
			if (padtrack5 != null)
				if(padtrack5.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack5.stop();
				padtrack5.release();
				}

			int samplesize = globalSounds.sound5.samplelen
					- globalSounds.sound5.startpos;
			padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack5.write(globalSounds.sound5.sounddata,
					globalSounds.sound5.startpos, samplesize);
			
			padtrack5.setStereoVolume(velocity, velocity);			
			padtrack5.play();
			
		}
		if (notevalue == globalSounds.midinumbers[5]) {
			if (padtrack6 != null)
				if(padtrack6.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack6.stop();
				padtrack6.release();
				}

			int samplesize = globalSounds.sound6.samplelen
					- globalSounds.sound6.startpos;
			padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack6.write(globalSounds.sound6.sounddata,
					globalSounds.sound6.startpos, samplesize);
			
			padtrack6.setStereoVolume(velocity, velocity);			
			padtrack6.play();
			
		}
		if (notevalue == globalSounds.midinumbers[6]) {
			if (padtrack7 != null)
				if(padtrack7.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack7.stop();
				padtrack7.release();
				}

			int samplesize = globalSounds.sound7.samplelen
					- globalSounds.sound7.startpos;
			padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack7.write(globalSounds.sound7.sounddata,
					globalSounds.sound7.startpos, samplesize);
			
			padtrack7.setStereoVolume(velocity, velocity);			
			padtrack7.play();
			
		}
		if (notevalue == globalSounds.midinumbers[7]) {
			if (padtrack8 != null)
				if(padtrack8.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack8.stop();
				padtrack8.release();
				}

			int samplesize = globalSounds.sound8.samplelen
					- globalSounds.sound8.startpos;
			padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack8.write(globalSounds.sound8.sounddata,
					globalSounds.sound8.startpos, samplesize);
			
			padtrack8.setStereoVolume(velocity, velocity);			
			padtrack8.play();
			
		}
		// Slot 8 pairs with sound9 and padtrack9; each slot index is one less than its sound and
		// track number.
		if (notevalue == globalSounds.midinumbers[8]) {
			if (padtrack9 != null)
				if(padtrack9.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack9.stop();
				padtrack9.release();
				}
			int samplesize = globalSounds.sound9.samplelen
					- globalSounds.sound9.startpos;
			padtrack9 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack9.write(globalSounds.sound9.sounddata,
					globalSounds.sound9.startpos, samplesize);
			
			padtrack9.setStereoVolume(velocity, velocity);			
			padtrack9.play();			
		}
		if (notevalue == globalSounds.midinumbers[9]) {
			if (padtrack10 != null)
				if(padtrack10.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack10.stop();
				padtrack10.release();
				}
			int samplesize = globalSounds.sound10.samplelen
					- globalSounds.sound10.startpos;
			padtrack10 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack10.write(globalSounds.sound10.sounddata,
					globalSounds.sound10.startpos, samplesize);
			
			padtrack10.setStereoVolume(velocity, velocity);			
			padtrack10.play();	
			
		}
		if (notevalue == globalSounds.midinumbers[10]) {
			if (padtrack11 != null)
				if(padtrack11.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack11.stop();
				padtrack11.release();
				}
			int samplesize = globalSounds.sound11.samplelen
					- globalSounds.sound11.startpos;
			padtrack11 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack11.write(globalSounds.sound11.sounddata,
					globalSounds.sound11.startpos, samplesize);
			
			padtrack11.setStereoVolume(velocity, velocity);			
			padtrack11.play();		
			
		}
		if (notevalue == globalSounds.midinumbers[11]) {
			if (padtrack12 != null)
				if(padtrack12.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack12.stop();
				padtrack12.release();
				}
			int samplesize = globalSounds.sound12.samplelen
					- globalSounds.sound12.startpos;
			padtrack12 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack12.write(globalSounds.sound12.sounddata,
					globalSounds.sound12.startpos, samplesize);
			
			padtrack12.setStereoVolume(velocity, velocity);			
			padtrack12.play();			
		}
		if (notevalue == globalSounds.midinumbers[12]) {
			if (padtrack13 != null)
				if(padtrack13.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack13.stop();
				padtrack13.release();
				}
			int samplesize = globalSounds.sound13.samplelen
					- globalSounds.sound13.startpos;
			padtrack13 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack13.write(globalSounds.sound13.sounddata,
					globalSounds.sound13.startpos, samplesize);
			
			padtrack13.setStereoVolume(velocity, velocity);			
			padtrack13.play();	
			
		}
		if (notevalue == globalSounds.midinumbers[13]) {
			if (padtrack14 != null)
				if(padtrack14.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack14.stop();
				padtrack14.release();
				}
			int samplesize = globalSounds.sound14.samplelen
					- globalSounds.sound14.startpos;
			padtrack14 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack14.write(globalSounds.sound14.sounddata,
					globalSounds.sound14.startpos, samplesize);
			
			padtrack14.setStereoVolume(velocity, velocity);			
			padtrack14.play();		
			
		}
		if (notevalue == globalSounds.midinumbers[14]) {
			if (padtrack15 != null)
				if(padtrack15.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack15.stop();
				padtrack15.release();
				}
			int samplesize = globalSounds.sound15.samplelen
					- globalSounds.sound15.startpos;
			padtrack15 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack15.write(globalSounds.sound15.sounddata,
					globalSounds.sound15.startpos, samplesize);
			
			padtrack15.setStereoVolume(velocity, velocity);			
			padtrack15.play();	
			
		}
		// The last slot, 15, uses sound16 and padtrack16.
		if (notevalue == globalSounds.midinumbers[15]) {
			if (padtrack16 != null)
				if(padtrack16.getState()==AudioTrack.STATE_INITIALIZED){
				padtrack16.stop();
				padtrack16.release();
				}
			int samplesize = globalSounds.sound16.samplelen
					- globalSounds.sound16.startpos;
			padtrack16 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, samplesize * 2,
					AudioTrack.MODE_STATIC);
			padtrack16.write(globalSounds.sound16.sounddata,
					globalSounds.sound16.startpos, samplesize);
			
			padtrack16.setStereoVolume(velocity, velocity);			
			padtrack16.play();	
			
		}		
	}
	catch(Exception e)
	{
		
	}
	}

}
