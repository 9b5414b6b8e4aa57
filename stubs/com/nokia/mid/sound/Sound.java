/*
 * Stand-in for the phone maker's tone player (a device, not rebuilt here): it keeps the data,
 * gain and play state it is given and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
	byte[] data;
	int type;
	int gain = 255;
	int loops;
	boolean playing = false;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loops) {
		this.loops = loops;
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
