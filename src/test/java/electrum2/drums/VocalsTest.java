/*
 * Drives the vocals screen end to end. A ShadowAudioRecord source feeds a counting microphone, the
 * recording is checked in electrum/vocals/tempvocals.wav under the storage root, and the take is
 * heard on its own and mixed into the pattern with mute, latency, volume and delete applied. What
 * plays is read back from the tracks that AudioOutput keeps, through TestApp.streamed. Each test
 * opens vocals from the main screen and stops it with its stop button before reading files.
 */
package electrum2.drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import electrum2.drums.stubs.AudioOutput;
import electrum2.drumslite.R;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VocalsTest {
	/**
	 * A fresh folder per test, used as a second storage root.
	 */
	@Rule public TemporaryFolder card = new TemporaryFolder();

	/** A microphone that hears a ramp: every kept (even) sample counts up, the dropped ones are -1. */
	private static void microphone() {
		microphone(5);
	}

	/** The microphone, each read taking `pause` ms; returns the count of samples kept so far. */
	private static int[] microphone(long pause) {
		// An array, so the source's callback can count and the caller can read the count while
		// recording runs.
		int[] n = {0};
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// A read of 4 with n at 0 yields 0, -1, 1, -1; the count wraps at 10000.
				for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? n[0]++ % 10000 : -1);
				try {
					// The sleep sets how long each block takes to read.
					Thread.sleep(pause);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		return n;
	}

	@After
	public void quiet() {
		// Removes the counting microphone so that later tests do not inherit it.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordsUnderTheChosenRootAndPlaysTheVocalWithThePattern() throws Exception {
		electrum main = TestApp.start();
		File root = card.newFolder("card2");
		new File(root, "electrum").mkdir();
		changesdpath path = TestApp.open(TestApp.select(main, "Change root sdcard path"), changesdpath.class);
		((TextView) path.findViewById(R.id.sdpathtext)).setText(root.getPath());
		path.findViewById(R.id.pathokbutton).performClick();
		TestApp.tap(main, R.id.drumbutton3); // the kick on step 3, 5512 frames in
		microphone();
		main.findViewById(R.id.vocalsbutton).performClick();
		vocals v = TestApp.opened(main, vocals.class);

		// The record button also starts a stereo stream, which is captured from the first track
		// written after the click.
		short[] played = play(v, R.id.vocalrecordbutton, 6000);
		File wav = new File(root, "electrum/vocals/tempvocals.wav");
		// Waits until more than 30000 samples follow the 44-byte header.
		assertTrue(TestApp.waitFor(() -> wav.length() > 44 + 2 * 30000));
		stop(v);
		v.recordThread.join(2000);
		assertEquals(0, played[5000]); // the vocal is muted while it records
		assertTrue(played[5600] != 0);
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Header offsets 24 and 22 hold the sample rate and channel count: a mono file at 22050
		// Hz.
		assertEquals(22050, file.getInt(24));
		assertEquals(1, file.getShort(22));
		// Sample k being k % 10000 shows that the -1 samples were dropped and no kept one was
		// lost.
		for (int k = 0; k < 30000; k++) assertEquals(k % 10000, file.getShort(44 + 2 * k));

		played = play(v, R.id.vocalplaybutton, 6000);
		stop(v);
		// The take plays from frame 0 of the pattern: its first 5000 frames equal the recorded
		// values.
		for (int k = 0; k < 5000; k++) assertEquals(k % 10000, played[k]);
		assertTrue(played[5600] != 5600);

		CheckBox mute = v.findViewById(R.id.vocalmutecheck);
		mute.performClick();
		// The checkbox also turns the main screen's vocal mute button red.
		assertEquals(Color.RED, ((Button) main.findViewById(R.id.vocalmutebutton)).getCurrentTextColor());
		played = TestApp.play(main, 6000);
		// Frame 4000 comes before the kick, so with the vocal muted nothing sounds there.
		assertEquals(0, played[4000]);
		mute.performClick();

		SeekBar latency = v.findViewById(R.id.latencybar);
		TestApp.swipe(latency, latency.getWidth() / 10f, latency.getHeight() / 2f, latency.getWidth() / 10f, latency.getHeight() / 2f);
		int skip = latency.getProgress();
		assertTrue(skip > 0);
		// The display shows progress / 44100 to two places: a progress of 441 reads 0.01.
		assertEquals(String.format("%.2f", skip / 44100f), TestApp.text(v, R.id.latencydisplay));
		// Drawing lays out the fader's knob position, which slide() reads.
		TestApp.draw(v.getWindow().getDecorView());
		TestApp.slide(v.findViewById(R.id.vocalvolume), 0.5f);
		played = TestApp.play(main, 6000);
		double volume = globalSounds.vocals.GetVolume();
		assertEquals(0.5, volume, 0.001);
		// The take is read skip samples later and scaled, then truncated: with skip 100 and volume
		// 0.5, frame 0 is (int) (0.5 × 100) = 50.
		for (int k = 0; k < 5000; k++) assertEquals((int) (volume * ((k + skip) % 10000)), played[k]);

		v.findViewById(R.id.vocaldeletebutton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(10);
		assertFalse(globalSounds.hasvocals);
		played = TestApp.play(main, 6000);
		assertEquals(0, played[4000]);
	}

	@Test
	public void stopWaitsForTheBlockBeingReadAndKeepsItInTheTake() throws Exception {
		electrum main = TestApp.start();
		// With 300 ms reads, stop is likely to come while a block is still being read.
		int[] kept = microphone(300);
		main.findViewById(R.id.vocalsbutton).performClick();
		vocals v = TestApp.opened(main, vocals.class);
		v.findViewById(R.id.vocalrecordbutton).performClick();
		File wav = new File(globalSounds.externalstorage, "electrum/vocals/tempvocals.wav");
		assertTrue(TestApp.waitFor(() -> wav.length() > 44)); // one block in, the next being read
		stop(v);
		assertFalse(v.recordThread.isAlive());
		// The file holds exactly the header plus every kept sample, including those of the block
		// in flight when stop came.
		assertEquals(44 + 2 * kept[0], wav.length());
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 40 holds the data chunk size, which must match.
		assertEquals(2 * kept[0], file.getInt(40));
	}

	@Test
	public void vocalPlaysToItsEnd() throws Exception {
		electrum main = TestApp.start();
		microphone();
		main.findViewById(R.id.vocalsbutton).performClick();
		vocals v = TestApp.opened(main, vocals.class);
		play(v, R.id.vocalrecordbutton, 6000);
		stop(v);
		v.recordThread.join(2000);
		// A take of n samples replaces the recorded one, written with the screen's own header
		// bytes.
		int n = 37050;
		ByteBuffer wav = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		wav.put(vocals.headerdata).putInt(36 + 2 * n).put(vocals.headerdata2).putInt(2 * n);
		// Values are k % 10000 + 1, never 0, so the last non-zero frame marks where the take
		// ended.
		for (int k = 0; k < n; k++) wav.putShort((short) (k % 10000 + 1));
		Files.write(new File(globalSounds.externalstorage, "electrum/vocals/tempvocals.wav").toPath(), wav.array());
		short[] played = play(v, R.id.vocalplaybutton, n + 1000);
		stop(v);
		int end = 0;
		for (int k = 0; k < played.length; k++) if (played[k] != 0) end = k;
		assertEquals((n - 1) % 10000 + 1, played[end]); // its last sample, then silence
		assertTrue(end < n + 5);
	}

	@Test
	public void recordWaitsForTheMicrophonePermissionAndDeleteForItsConfirmation() throws Exception {
		electrum main = TestApp.start();
		// Denied before the screen opens, so vocals asks for the microphone when it is created.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		microphone();
		main.findViewById(R.id.vocalsbutton).performClick();
		vocals v = TestApp.opened(main, vocals.class);
		assertEquals(6660, shadowOf(v).getLastRequestedPermission().requestCode);
		v.findViewById(R.id.vocalrecordbutton).performClick();
		assertFalse(globalSounds.hasvocals);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Robolectric does not call back on its own, so the grant is delivered here.
		v.onRequestPermissionsResult(6660, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
		play(v, R.id.vocalrecordbutton, 100);
		int tracks = AudioOutput.tracks.size();
		v.findViewById(R.id.vocalplaybutton).performClick(); // ignored while recording
		stop(v);
		v.recordThread.join(2000);
		// The ignored play press started no track.
		assertEquals(tracks, AudioOutput.tracks.size());
		assertTrue(new File(globalSounds.externalstorage, "electrum/vocals/tempvocals.wav").length() > 44);

		v.findViewById(R.id.vocaldeletebutton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle(10);
		assertTrue(globalSounds.hasvocals);
	}

	/** Presses the button and returns what then plays. */
	private static short[] play(vocals v, int button, int frames) {
		int before = AudioOutput.tracks.size();
		v.findViewById(button).performClick();
		return TestApp.streamed(before, frames);
	}

	private static void stop(vocals v) {
		v.findViewById(R.id.vocalstopbutton).performClick();
	}
}
