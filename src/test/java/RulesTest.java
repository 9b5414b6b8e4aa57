import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import app.tilemap.GameCanvas;

public class RulesTest extends GameHarness {

	@Before
	public void emulator() throws Exception {
		start();
	}

	@Test
	public void mapKeyGivesSoftKeysAndFireFixedCodesAndOthersTheirGameAction() {
		assertEquals(GameCanvas.KEY_SOFT_LEFT, canvas.mapKey(SOFT_LEFT));
		assertEquals(GameCanvas.KEY_SOFT_RIGHT, canvas.mapKey(SOFT_RIGHT));
		assertEquals(Canvas.FIRE, canvas.mapKey(FIRE));
		assertEquals(Canvas.UP, canvas.mapKey(UP));
		assertEquals(Canvas.RIGHT, canvas.mapKey(RIGHT));
		assertEquals(0, canvas.mapKey(0));
		assertEquals(Canvas.KEY_POUND, canvas.mapKey(Canvas.KEY_POUND));
	}

	@Test
	public void savedIntsComeBackAndASecondSaveOverwritesTheFirst() {
		assertNull(MenuScreen.loadInts("RulesEmpty"));
		MenuScreen.saveInts("Rules", new int[] {3, 1200, 2});
		MenuScreen.saveInts("Rules", new int[] {4, 1500});
		assertArrayEquals(new int[] {4, 1500}, MenuScreen.loadInts("Rules"));
	}
}
