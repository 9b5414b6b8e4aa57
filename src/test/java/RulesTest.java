/*
 * Runs the game's rules through the harness: the @Before hook calls start(), then each test drives
 * the canvas, a newGame() or MenuScreen's save helpers directly and asserts exact values. Many
 * numbers come from the files MakeResources writes: 8-pixel cells, maps 32 rows tall and resource
 * files of five offset-addressed sections.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

import app.tilemap.GameCanvas;
import app.tilemap.TileLayer;

public class RulesTest extends GameHarness {

	@Before
	public void emulator() throws Exception {
		start();
	}

	@Test
	public void mapKeyGivesSoftKeysAndFireFixedCodesAndOthersTheirGameAction() {
		// Soft keys map to the canvas's own soft-key codes and directions to their game action; a
		// code of 0 gives 0 and the pound key comes back as itself.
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
		// A name never saved loads as null; the shorter second save must replace the whole
		// three-int record.
		assertNull(MenuScreen.loadInts("RulesEmpty"));
		MenuScreen.saveInts("Rules", new int[] {3, 1200, 2});
		MenuScreen.saveInts("Rules", new int[] {4, 1500});
		assertArrayEquals(new int[] {4, 1500}, MenuScreen.loadInts("Rules"));
	}

	@Test
	public void tileCodesFollowTheMapParity() {
		// Pixels divide by 8 into cells: (24*8, 22*8) is column 24, row 22, the even map's wall
		// tile 1; (8, 200) is row 25, ground; (8, 8) is row 1, sky. Beyond the map, as at x = -1
		// or y = 256 (32 rows of 8), the code is -1.
		StageLayer stage = newGame().stage;
		assertEquals(1, stage.tileAt(8, 200));
		assertEquals(1, stage.tileAt(24 * 8, 22 * 8));
		assertEquals(0, stage.tileAt(8, 8));
		assertEquals(-1, stage.tileAt(-1, 8));
		assertEquals(-1, stage.tileAt(8, 256));
		// Mode changes only how tiles read: the same wall tile now gives 4, while ground stays 1
		// and sky 0.
		stage.mode = 1;
		assertEquals(4, stage.tileAt(24 * 8, 22 * 8));
		assertEquals(1, stage.tileAt(8, 200));
		assertEquals(0, stage.tileAt(8, 8));
	}

	@Test
	public void touchingBoxesCollideAndOnePixelApartDoNot() {
		Sprite a = new Sprite();
		Sprite b = new Sprite();
		// Bounds are corner offsets from the position, so a spans 95..105 and b at 110 spans
		// 105..115; the shared edge 105 counts as a hit, while b at 111 starts at 106 and misses.
		a.bounds = new int[][] {{-5, -5}, {5, 5}};
		b.bounds = new int[][] {{-5, -5}, {5, 5}};
		a.setPos(100, 100);
		b.setPos(110, 100);
		assertTrue(a.collidesWith(b));
		b.setPos(111, 100);
		assertFalse(a.collidesWith(b));
		b.setPos(100, 111);
		assertFalse(a.collidesWith(b));
		b.setPos(90, 90);
		assertTrue(b.collidesWith(a));
	}

	@Test
	public void theCameraStaysInsideTheSection() {
		GameScreen game = newGame();
		StageLayer stage = game.stage;
		// Section 1 holds the camera's x between 320 and 480 - 128; 60 updates let it settle
		// before it is read.
		stage.section = 1;
		game.hero.setPos(330, 191);
		for (int i = 0; i < 60; i++) stage.update();
		assertEquals(320, stage.map.cameraPos[0]);
		game.hero.setPos(470, 191);
		for (int i = 0; i < 60; i++) stage.update();
		assertEquals(480 - 128, stage.map.cameraPos[0]);
		// While the hero is dying the camera does not follow: it stays at 352 with the hero at
		// 400.
		game.hero.dying = true;
		game.hero.setPos(400, 191);
		for (int i = 0; i < 60; i++) stage.update();
		assertEquals(480 - 128, stage.map.cameraPos[0]);
	}

	@Test
	public void rowsSpawnInsideTheViewWindowAndCulledRowsSpawnAgain() {
		StageLayer stage = newGame().stage;
		stage.sprites.removeAllElements();
		stage.spawnTable = new short[][] {
			{5, 10, 22, 0, 0, 0, 0}, {5, 17, 22, 0, 0, 0, 0}, {5, 10, 2, 0, 0, 0, 0}, {5, 18, 22, 0, 0, 0, 0}};
		stage.spawnVisibleSprites();
		// Rows 0 and 1 spawn and set flag [6] to 1; column 18 lies past the window and row 2
		// outside it vertically, so rows 2 and 3 keep 0.
		assertEquals(2, stage.sprites.size());
		assertEquals(1, stage.spawnTable[0][6]);
		assertEquals(0, stage.spawnTable[2][6]);
		assertEquals(0, stage.spawnTable[3][6]);
		Sprite first = (Sprite) stage.sprites.firstElement();
		// A sprite 65 px past the view's right edge is dropped by the next update, which clears
		// its row's flag, so the following update spawns it again.
		first.setPos(stage.map.cameraPos[0] + 128 + 65, 176);
		stage.update();
		assertEquals(1, stage.sprites.size());
		assertEquals(0, stage.spawnTable[0][6]);
		stage.update();
		assertEquals(2, stage.sprites.size());
		stage.spawnTable = new short[][] {{5, 30, 22, 0, 0, 0, 0}, {5, 20, 22, 0, 0, 0, 0}, {5, 10, 22, 0, 0, 0, 0}};
		stage.sortSpawnTable();
		assertEquals(10, stage.spawnTable[0][1]);
		assertEquals(20, stage.spawnTable[1][1]);
		assertEquals(30, stage.spawnTable[2][1]);
	}

	@Test
	public void resourceFilesHoldEachSectionWhereTheLoadersLook() throws Exception {
		canvas.loadResource("/game_anim.bin");
		assertEquals(14, canvas.getImages().length);
		assertEquals(11, canvas.getTileBlocks().length);
		assertEquals(12, canvas.getTileBlock(0).frameData.length);
		assertEquals(4, canvas.loadStrings().length);
		assertNull(canvas.loadLayer(0, 128, 91, 0, 18));
		assertNull(canvas.loadSpawnTable(0));
		canvas.loadResource("/game_bg1.bin");
		assertEquals(1, canvas.getImages().length);
		assertNull(canvas.getTileBlocks());
		assertNull(canvas.loadStrings());
		TileLayer layer = canvas.loadLayer(0, 128, 91, 0, 18);
		// The raw layer gives map codes, unlike StageLayer.tileAt: sky 2, ground 0 from row 24,
		// and 192 columns, so x = 1535 is inside and 1536 is not.
		assertEquals(2, layer.tileAt(0, 0));
		assertEquals(0, layer.tileAt(0, 24 * 8));
		assertEquals(0, layer.tileAt(192 * 8 - 1, 0));
		assertEquals(-1, layer.tileAt(192 * 8, 0));
		assertNull(canvas.loadLayer(1, 128, 91, 0, 18));
		short[][] rows = canvas.loadSpawnTable(0);
		for (int i = 1; i < rows.length; i++) assertTrue(rows[i - 1][1] <= rows[i][1]);
		assertEquals(4, rows[rows.length - 1][0]);
		assertNull(canvas.loadSpawnTable(1));
		// A stream that hands over a few bytes per read still gives every image and block.
		DataInputStream in = new DataInputStream(new FilterInputStream(getClass().getResourceAsStream("/game_anim.bin")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 16));
			}
		});
		// The first int is section 0's offset counted from the byte after it; 16 is stored there,
		// so skipping lands on byte 20, where images and blocks begin.
		in.skip(in.readInt());
		// The loaders are private, so reflection calls them, in the order their data lies in
		// section 0.
		for (String loader : new String[] {"loadImages", "loadTileBlocks"}) {
			Method load = GameCanvas.class.getDeclaredMethod(loader, DataInputStream.class);
			load.setAccessible(true);
			load.invoke(canvas, in);
		}
		for (int i = 0; i < 14; i++) assertNotNull(canvas.getImage(i));
		assertEquals(11, canvas.getTileBlocks().length);
	}

	@Test(timeout = 20000)
	public void textWrapsIntoLinesNoWiderThanTheWidth() {
		Font font = Font.getDefaultFont();
		String text = "很久以前，一位少年离开了家乡，去寻找失踪的伙伴。";
		TextWrapper wrapper = new TextWrapper(60, 0, 2);
		wrapper.wrap(text, font);
		assertTrue(wrapper.lines.size() > 2);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < wrapper.lines.size(); i++) {
			String line = (String) wrapper.lines.elementAt(i);
			assertTrue(font.stringWidth(line) <= 60);
			joined.append(line);
		}
		assertEquals(text, joined.toString());
		int lines = wrapper.lines.size();
		wrapper.maxWidth = 0;
		wrapper.wrap("x", font);
		assertEquals(lines, wrapper.lines.size());
		// With width 1 each character is wider than the limit yet still gets its own line, so two
		// characters give two lines.
		wrapper.maxWidth = 1;
		wrapper.wrap("很久", font);
		assertEquals(2, wrapper.lines.size());
	}
}
