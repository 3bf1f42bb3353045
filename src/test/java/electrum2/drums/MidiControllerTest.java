/*
 * Tests of the USB MIDI controller screen, driven by a stub keyboard. connect launches the main
 * app, plugs in the keyboard, opens the screen from the menu and grants the permission. press then
 * sends note-ons and collects the AudioOutput tracks they started. AudioOutput.tracks is a static
 * list shared by every test, so press slices off only the tracks added during its own call.
 * Learned note numbers live in the static globalSounds.midinumbers and are also written to
 * options.dat, so the first test checks both memory and the file after a restart.
 */
package electrum2.drums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioTrack;
import android.widget.TextView;
import electrum2.drums.stubs.AudioOutput;
import electrum2.drums.stubs.UsbMidiKeyboard;
import electrum2.drumslite.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MidiControllerTest {
	/**
	 * Held as fields so a test can later pause, stop and destroy the same activities that connect
	 * built.
	 */
	private ActivityController<electrum> app;
	private ActivityController<midicontroller> screen;

	/** Plugs the keyboard in, opens the screen from the menu and accepts the USB permission. */
	private midicontroller connect() {
		// The keyboard is plugged in only after the app is running, and before the screen opens,
		// so the screen finds it when it starts.
		app = TestApp.launch();
		UsbDevice keyboard = UsbMidiKeyboard.plug(app.get());
		screen = Robolectric.buildActivity(midicontroller.class, TestApp.select(app.get(), "Play Pads with MIDI USB")).setup();
		// Pausing the main activity here mirrors the screen covering it; the first test later
		// resumes and pauses it again to save options.
		app.pause();
		// accept delivers the permission grant for this keyboard to the screen under the given
		// action string; the screen only connects once the grant arrives.
		UsbMidiKeyboard.accept(screen.get(), "com.android.example.USB_PERMISSION", keyboard);
		// Runs pending looper work so the screen finishes handling the grant before connect
		// returns.
		TestApp.idle(10);
		return screen.get();
	}

	/** The keys are pressed and the screen has handled them; returns the tracks they started. */
	private static List<AudioOutput> press(int... noteVelocity) throws InterruptedException {
		// Taken first so the returned slice holds only the tracks started by these keys.
		int before = AudioOutput.tracks.size();
		// The arguments are note, velocity pairs; an odd count makes noteVelocity[i + 1] run past
		// the end and throws.
		for (int i = 0; i < noteVelocity.length; i += 2) UsbMidiKeyboard.noteOn(noteVelocity[i], noteVelocity[i + 1]);
		// Fails the test if the stub does not report the messages handled within the 3000 limit.
		assertTrue(UsbMidiKeyboard.handled(3000));
		TestApp.idle(10);
		// The sublist is a live view of the static list, so the caller reads it before any later
		// press adds to that list.
		return AudioOutput.tracks.subList(before, AudioOutput.tracks.size());
	}

	private static float volume(AudioOutput played) {
		// Reads the AudioTrack's private left-volume field by reflection, since the track exposes
		// no getter for it.
		return ReflectionHelpers.getField(played.track(), "mLeftVolume");
	}

	@Test
	public void keyboardConnectsPlaysLearnsNotesAndPanics() throws Exception {
		midicontroller midi = connect();
		assertEquals("USB MIDI Connected", ShadowToast.getTextOfLatestToast());
		List<AudioOutput> played = press(2, 64); // pad 3 answers note 2 until notes are set
		assertEquals(1, played.size());
		AudioOutput pad3 = played.get(0);
		assertArrayEquals(TestApp.sound(globalSounds.sound3), pad3.written());
		// Velocity maps linearly onto volume: 64 / 127 is about 0.504, and 127 gives exactly 1.
		assertEquals(64 / 127f, volume(pad3), 1e-6);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, pad3.track().getPlayState());

		((TextView) midi.findViewById(R.id.numpadstomap)).setText("2");
		// With "2" in the pad count, the next two note-ons are stored in order into midinumbers[0]
		// and [1].
		midi.findViewById(R.id.setmidibutton).performClick();
		press(60, 100, 62, 100);
		assertEquals("", TestApp.text(midi, R.id.midimessage));
		// Only the learned slots change; the other fourteen of the sixteen stay 0.
		assertArrayEquals(new byte[] {60, 62, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, globalSounds.midinumbers);
		// Note 62 now belongs to pad 2 (index 1), and its velocity of 127 gives full volume.
		AudioOutput pad2 = press(62, 127).get(0);
		assertArrayEquals(TestApp.sound(globalSounds.sound2), pad2.written());
		assertEquals(1f, volume(pad2), 0);

		// Panic stops every playing track, including pad 3's, which started before any notes were
		// learned.
		midi.findViewById(R.id.panicbutton).performClick();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, pad3.track().getPlayState());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, pad2.track().getPlayState());

		screen.pause().stop().destroy();
		// The options are written when the app pauses. Entries 6 to 8, zero-based, hold the first
		// three learned note numbers.
		app.resume().pause(); // the user leaves the app
		List<String> options = Files.readAllLines(new File(globalSounds.externalstorage, "electrum/options.dat").toPath());
		assertEquals(Arrays.asList("60", "62", "0"), options.subList(6, 9));
		// A fresh start reads options.dat back, so note 62 is restored into slot 1.
		TestApp.start();
		assertEquals(62, globalSounds.midinumbers[1]);
	}

	@Test
	public void onlyNoteOnsWithAVelocityPlayAndLearningStopsAfterN() throws Exception {
		// No keyboard is plugged in yet, so opening the screen only shows the not-found toast.
		electrum main = TestApp.start();
		Robolectric.buildActivity(midicontroller.class, TestApp.select(main, "Play Pads with MIDI USB")).setup().pause().stop().destroy();
		assertEquals("No Compatible USB MIDI devices found (Audio, MIDI streaming type)", ShadowToast.getTextOfLatestToast());

		midicontroller midi = connect();
		// Neither a note-off nor a note-on with velocity 0 starts a track.
		UsbMidiKeyboard.noteOff(2);
		assertEquals(0, press(2, 0).size());
		((TextView) midi.findViewById(R.id.numpadstomap)).setText("1");
		midi.findViewById(R.id.setmidibutton).performClick();
		// Two note-ons start one track between them, and only the first note is stored, because
		// the pad count is 1.
		assertEquals(1, press(70, 90, 71, 90).size()); // 71 comes after the one pad is set: nothing has it
		assertEquals(70, globalSounds.midinumbers[0]);
		assertEquals(0, globalSounds.midinumbers[1]);

		// A control change is not a note-on; press() with no pairs just waits for it to be
		// handled.
		UsbMidiKeyboard.controlChange(70, 100); // a knob, not a key: plays nothing
		assertEquals(0, press().size());
		((TextView) midi.findViewById(R.id.numpadstomap)).setText("");
		midi.findViewById(R.id.setmidibutton).performClick();
		// An empty pad count is refused with a toast, and learning does not start, so note 70
		// still plays its pad.
		assertEquals("Invalid number of pads", ShadowToast.getTextOfLatestToast());
		assertEquals(1, press(70, 90).size()); // still playing, not learning
		assertEquals(70, globalSounds.midinumbers[0]);
		((TextView) midi.findViewById(R.id.numpadstomap)).setText("17");
		midi.findViewById(R.id.setmidibutton).performClick();
		// Seventeen pairs for keys 40 to 56, all at velocity 90, against only sixteen pad slots.
		int[] keys = new int[34];
		for (int k = 0; k < 17; k++) {
			keys[2 * k] = 40 + k;
			keys[2 * k + 1] = 90;
		}
		press(keys); // the seventeenth key comes after all sixteen pads are set
		// The sixteenth slot, index 15, gets 40 + 15 = 55; key 56 is not stored anywhere.
		assertEquals(55, globalSounds.midinumbers[15]);
		assertEquals(1, press(40, 90).size());
		screen.pause().stop().destroy();
	}

	@Test
	public void aDeviceListedAfterTheKeyboardLeavesItsInterfaceToBeClaimed() throws Exception {
		// A second device whose only interface is a storage one with two bulk endpoints, so it
		// offers no MIDI interface.
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
		UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
		UsbInterface storage = new UsbInterface(0, 0, "Storage", 8, 6, 0x50);
		storage.setEndpoints(new UsbEndpoint[] {in, out});
		UsbConfiguration config = new UsbConfiguration(1, "Stick", 0x80, 100);
		config.setInterfaces(new UsbInterface[] {storage});
		UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0781, 0x5567, 0, 0, 0, "Test", "USB stick", "1.0",
				new UsbConfiguration[] {config}, "0002", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0002";
					}
				});
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The second argument gives the app permission for the stick, so it cannot be skipped for
		// lack of a grant.
		shadowOf(usb).addOrUpdateUsbDevice(stick, true);
		try {
			midicontroller midi = connect();
			// The manager lists the keyboard first, so the stick is checked after the keyboard has
			// been matched.
			assertSame(stick, new ArrayList<>(usb.getDeviceList().values()).get(1)); // listed after the keyboard
			// Subclass 3 is the MIDI streaming subclass; it shows that the keyboard's interface,
			// not the stick's, was the one claimed.
			assertEquals(3, midi.tempinterface.getInterfaceSubclass()); // the keyboard's MIDI interface is claimed
			assertEquals(1, press(2, 64).size());
			screen.pause().stop().destroy();
		} finally {
			shadowOf(usb).removeUsbDevice(stick); // the USB host's list outlives the test
		}
	}
}
