/*
 * Tests extend this class and drive everything through static state: start boots the emulator once
 * per JVM and keeps its canvas, and step runs frames synchronously. press, hold, newGame and play
 * are built on step. Because the canvas is static, the scene, the paused flag and game state carry
 * over between tests unless a test resets them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import app.tilemap.GameCanvas;
import app.tilemap.Scene;

/**
 * Starts the real MIDlet once in-process in the headless emulator, stops the canvas thread and
 * lets the tests run its frames: each step is what GameCanvas.run does for one unpaused frame.
 */
class GameHarness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int GAME_A = 49;
	static GameCanvas canvas;
	static Graphics graphics;

	/**
	 * Waits up to 5 seconds (100 sleeps of 50 ms) for the MIDlet to publish its canvas, then stops
	 * the canvas thread so only the tests advance frames; later calls only unpause.
	 */
	static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
				"--resizableDevice", "128", "128", "PalMIDlet"});
			for (int i = 0; i < 100 && PalMIDlet.gameView == null; i++) Thread.sleep(50);
			canvas = PalMIDlet.gameView;
			canvas.stop();
			Thread.sleep(200);
			// An off-screen 128x128 image is the paint target for every step.
			graphics = Image.createImage(128, 128).getGraphics();
		}
		canvas.paused = false;
		return canvas;
	}

	static Scene scene() {
		return canvas.getScene();
	}

	/** Runs n frames, each drawn as paint would. */
	static void step(int n) {
		for (int i = 0; i < n; i++) {
			canvas.frameCount++;
			scene().update();
			// Clearing keyAction between update and render means each key action is seen by one
			// update only.
			canvas.keyAction = 0;
			scene().render(graphics);
		}
	}

	/** A new game from the title, played on to the level's first frame of play. */
	static GameScreen newGame() {
		PalMIDlet.musicOff = false;
		canvas.setScene(new MenuScreen());
		step(1);
		press(FIRE);
		return play((GameScreen) scene());
	}

	/** Runs a loading level, FIRE skipping its intro, until play starts, then lets the hero land. */
	static GameScreen play(GameScreen game) {
		// The bound of 400 ends the loop even if play never starts, and the later assertions then
		// report it.
		for (int i = 0; i < 400 && game.frame != GameScreen.SCREEN_GAME; i++) press(FIRE);
		step(20);
		return game;
	}

	/** A press and release within one frame. */
	static void press(int key) {
		// Because step clears keyAction after its update, the press is seen by the single frame
		// run before the release.
		canvas.keyPressed(key);
		step(1);
		canvas.keyReleased(key);
	}

	/** Holds a key down for n frames. */
	static void hold(int key, int n) {
		canvas.keyPressed(key);
		step(n);
		canvas.keyReleased(key);
	}

	/** What the display shows once it is (or is no longer) a Form: the emulator switches later. */
	static Displayable shown(boolean form) throws InterruptedException {
		Display display = Display.getDisplay(canvas.midlet);
		// Polls for up to 2 seconds in 50 ms sleeps.
		for (int i = 0; i < 40 && display.getCurrent() instanceof Form != form; i++) Thread.sleep(50);
		return display.getCurrent();
	}
}
