/*
 * Simulates a USB MIDI keyboard for Robolectric tests: plug() clears the packet queue and
 * registers a device with one configuration, one interface and one bulk IN endpoint with the
 * shadow UsbManager, while noteOn, noteOff and controlChange queue USB-MIDI packets. next() counts
 * each bulk read as it polls the queue, and handled() watches that count to tell when the host has
 * drained the queue and come back for more.
 */
package electrum2.drums.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a USB MIDI keyboard, which Robolectric lacks: a class-compliant USB-MIDI device
 * (Audio class 1, MIDIStreaming subclass 3, one bulk IN endpoint) that plug() attaches to
 * Robolectric's UsbManager, and a queue of the 4-byte USB-MIDI event packets that the keyboard
 * sends. UsbMidiConnection, the UsbDeviceConnection shadow registered in robolectric.properties,
 * hands them to bulk reads.
 */
public final class UsbMidiKeyboard {
	/** Packets the keyboard has sent and the host has not read yet. */
	static final BlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
	private static volatile long reads;

	private UsbMidiKeyboard() {
	}

	/** Attaches the keyboard to the USB host port and returns the device as UsbManager lists it. */
	public static UsbDevice plug(Context context) {
		packets.clear();
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface midi = new UsbInterface(1, 0, "MIDI", 1, 3, 0);
		midi.setEndpoints(new UsbEndpoint[] {in});
		UsbConfiguration config = new UsbConfiguration(1, "MIDI keyboard", 0x80, 50);
		config.setInterfaces(new UsbInterface[] {midi});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0,
				"Stand-in", "USB MIDI keyboard", "1.0", new UsbConfiguration[] {config}, "0001",
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		return device;
	}

	/** Does what the system does when the user accepts the USB permission dialog for the device. */
	public static void accept(Context context, String permissionAction, UsbDevice device) {
		context.sendBroadcast(new Intent(permissionAction).putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
	}

	/** A key pressed: a note-on packet (cable 0, channel 1). */
	public static void noteOn(int note, int velocity) {
		packets.add(new byte[] {0x09, (byte) 0x90, (byte) note, (byte) velocity});
	}

	/** A knob turned: a control-change packet. */
	public static void controlChange(int controller, int value) {
		packets.add(new byte[] {0x0B, (byte) 0xB0, (byte) controller, (byte) value});
	}

	/** A key released: a note-off packet. */
	public static void noteOff(int note) {
		packets.add(new byte[] {0x08, (byte) 0x80, (byte) note, 0});
	}

	/**
	 * Waits up to timeoutMillis until the host has read every queued packet and come back for the
	 * next one, so that it is done with them; false on time-out.
	 */
	public static boolean handled(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!packets.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		long seen = reads;
		while (reads == seen && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		return reads != seen;
	}

	/** The next packet for a bulk read, or null after a short wait with none queued. */
	static byte[] next() throws InterruptedException {
		reads++;
		return packets.poll(20, TimeUnit.MILLISECONDS);
	}
}
