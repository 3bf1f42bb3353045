/*
 * IN-endpoint bulk reads return UsbMidiKeyboard.next()'s packet, or zero the buffer and return 0;
 * unlike Android, the timeout argument goes unused there.
 */
package electrum2.drums.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in for the USB link to the UsbMidiKeyboard: a shadow of UsbDeviceConnection (registered
 * in robolectric.properties) whose bulk reads on an IN endpoint hand over the next queued 4-byte
 * USB-MIDI packet, or, when none comes within a short wait, zero the buffer and return 0, as an
 * idle device's timed-out read does. Other transfers keep Robolectric's behaviour.
 */
@Implements(UsbDeviceConnection.class)
public class UsbMidiConnection extends ShadowUsbDeviceConnection {
	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
		byte[] packet;
		try {
			packet = UsbMidiKeyboard.next();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			packet = null;
		}
		Arrays.fill(buffer, offset, offset + length, (byte) 0);
		if (packet == null) return 0;
		int n = Math.min(packet.length, length);
		System.arraycopy(packet, 0, buffer, offset, n);
		return n;
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}
}
