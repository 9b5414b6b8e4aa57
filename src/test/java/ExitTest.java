/*
 * Checks that UP then FIRE on a fresh title menu stops the canvas loop and clears both
 * PalMIDlet.instance and the music player; stopped is private, so it is read by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class ExitTest extends GameHarness {

	@Test
	public void j5ExitStopsTheCanvasLoopAndDestroysTheMidlet() throws Exception {
		start();
		MenuScreen title = new MenuScreen();
		canvas.setScene(title);
		step(1);
		press(UP);
		press(FIRE);
		Field stopped = canvas.getClass().getDeclaredField("stopped");
		stopped.setAccessible(true);
		assertTrue(stopped.getBoolean(canvas));
		assertNull(PalMIDlet.instance);
		assertNull(title.midlet.music.player);
	}
}
