/*
 * Keeps every 16-bit sample written to each AudioTrack in a shared list, and while a track plays,
 * sleeps each write to pace it at the track's sample rate.
 */
package electrum2.drums.stubs;

import android.media.AudioTrack;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the audio output device, which Robolectric lacks: a shadow of AudioTrack that
 * takes 16-bit writes as a device would (a streamed write blocks while the device's buffer is
 * full, so a stream plays at its sample rate) and keeps what each track was given, so that a run
 * can read back the sound that the app played. Registered in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class AudioOutput extends ShadowAudioTrack {
	/** Every track that has been written to, in the order of its first write; a run clears it. */
	public static final List<AudioOutput> tracks = new CopyOnWriteArrayList<>();

	@RealObject AudioTrack track;
	private short[] data = new short[0];
	private int length;
	private long streamStart;
	private long streamed;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		synchronized (this) {
			if (length == 0) tracks.add(this);
			if (length + sizeInShorts > data.length) data = Arrays.copyOf(data, Math.max(length + sizeInShorts, data.length * 2));
			System.arraycopy(audioData, offsetInShorts, data, length, sizeInShorts);
			length += sizeInShorts;
		}
		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			long now = System.nanoTime();
			if (streamed == 0) streamStart = now;
			streamed += sizeInShorts / track.getChannelCount();
			long ahead = (streamed - track.getBufferSizeInFrames()) * 1000000000L / track.getSampleRate() - (now - streamStart);
			if (ahead > 0) {
				try {
					Thread.sleep(ahead / 1000000, (int) (ahead % 1000000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		return sizeInShorts;
	}

	/** The samples written so far (interleaved when the track has two channels). */
	public synchronized short[] written() {
		return Arrays.copyOf(data, length);
	}

	public AudioTrack track() {
		return track;
	}
}
