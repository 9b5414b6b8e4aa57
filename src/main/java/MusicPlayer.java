/**
 * Keeps at most one live SoundPlayer in player so it can be stopped later; while paused, start
 * only records the loop flag and plays nothing.
 */
public class MusicPlayer {
	SoundPlayer player = null;
	String currentTrack = "";
	boolean looping = false;
	private boolean paused = false;

	public boolean isPaused() {
		return paused;
	}

	public void start(byte[] data, boolean loop) {
		looping = loop;
		if (paused)
			return;
		try {
			SoundPlayer sound = new SoundPlayer(data);
			sound.play(loop);
			player = sound;
		} catch (Exception e) {
			player = null;
		}
	}

	/**
	 * Any call stops the current track, even when unpausing, and nothing restarts it.
	 */
	public void setPaused(boolean pause) {
		stopPlayer();
		paused = pause;
	}

	public void stopPlayer() {
		if (player == null)
			return;
		player.stop();
		player = null;
	}

	public void stop() {
		stopPlayer();
	}
}
