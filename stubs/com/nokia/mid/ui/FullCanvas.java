/*
 * Stand-in for the phone maker's full-screen canvas, which no registry serves: a plain MIDP
 * Canvas that switches itself to full-screen mode, so the emulator hands the soft keys to
 * keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike the library's FullCanvas, this stub declares no soft-key constants such as KEY_SOFTKEY1.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
