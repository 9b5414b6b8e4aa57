/*
 * Wraps a Nokia Sound built from raw bytes at full gain, logging and swallowing construction and
 * playback errors so a failed sound stays silent.
 */
import com.nokia.mid.sound.Sound;

public class SoundPlayer {
	public boolean disabled = false;
	boolean started = false;
	Sound sound = null;

	public SoundPlayer(byte[] data) {
		try {
			sound = new Sound(data, 1);
			sound.setGain(255);
		} catch (Exception e) {
			System.out.println("Sound Construction Exception: " + e.getMessage());
		}
	}

	public void play(boolean loop) {
		// A failed construction leaves sound null, so play and stop then do nothing.
		if (disabled || sound == null)
			return;
		try {
			// a loop count of 0 repeats forever
			sound.play(loop ? 0 : 1);
		} catch (Exception e) {
			System.out.println("Sound Start Exception: " + e.getMessage());
		}
	}

	public void stop() {
		if (sound == null)
			return;
		sound.stop();
	}
}
