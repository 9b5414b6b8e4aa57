/*
 * Drives the splash and title MenuScreen through the harness, where press() sends a key, step(n)
 * runs frames and scene() reports the current scene. The static PalMIDlet.musicOff carries the
 * sound choice from one MenuScreen to the next, so the @Before hook resets it before showing a
 * fresh title.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class TitleTest extends GameHarness {

	MenuScreen title;

	@Before
	public void title() throws Exception {
		start();
		PalMIDlet.musicOff = false;
		title = new MenuScreen();
		canvas.setScene(title);
		step(1);
	}

	@Test
	public void j1StartShowsBothSplashImagesThenTheTitleWithMusic() {
		MenuScreen splash = new MenuScreen();
		splash.splashMode = true;
		canvas.setScene(splash);
		step(1);
		javax.microedition.lcdui.Image first = splash.image;
		assertNotNull(first);
		// Each splash image lasts about 50 frames: 51 more show the second image, another 51 still
		// leave the splash current, and two frames later the title takes over with music.
		step(51);
		assertEquals(2, splash.stage);
		assertNotSame(first, splash.image);
		step(51);
		assertSame(splash, scene());
		step(2);
		MenuScreen next = (MenuScreen) scene();
		assertFalse(next.splashMode);
		assertNotNull(next.image);
		assertNotNull(next.midlet.music.player);
	}

	@Test
	public void j2UpAndDownCycleTheFiveEntriesAndFireConfirms() {
		// Five entries wrap: UP from 0 gives 4, two DOWNs give 0 then 1, four more return to 0,
		// where FIRE starts a game; entry 3 opens options, and SOFT_LEFT confirms like FIRE.
		press(UP);
		assertEquals(4, title.menuIndex);
		press(DOWN);
		press(DOWN);
		assertEquals(1, title.menuIndex);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		assertEquals(0, title.menuIndex);
		press(FIRE);
		assertTrue(scene() instanceof GameScreen);
		canvas.setScene(title = new MenuScreen());
		step(1);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(SOFT_LEFT);
		assertTrue(title.inOptions);
	}

	@Test
	public void j3HelpOpensAFormWhoseBackCommandReturnsToTheCanvas() throws Exception {
		press(DOWN);
		press(DOWN);
		press(FIRE);
		Displayable form = shown(true);
		assertTrue(form instanceof Form);
		assertEquals("游戏说明", form.getTitle());
		Field back = canvas.getClass().getDeclaredField("backCommand");
		back.setAccessible(true);
		Command command = (Command) back.get(canvas);
		assertEquals("返回", command.getLabel());
		canvas.commandAction(command, form);
		assertSame(canvas, shown(false));
		assertSame(title, scene());
	}

	@Test
	public void j4SoundOptionsSwitchThePlayerAndTheChoiceIsKept() {
		press(UP);
		press(UP);
		press(FIRE);
		assertTrue(title.inOptions);
		press(DOWN);
		press(FIRE);
		assertFalse(title.inOptions);
		assertTrue(title.midlet.music.isPaused());
		assertNull(title.midlet.music.player);
		assertTrue(PalMIDlet.musicOff);
		// A new MenuScreen starts no player because musicOff persists; option 0 turns sound back
		// on, and leaving options after three DOWNs keeps it playing.
		MenuScreen later = new MenuScreen();
		canvas.setScene(later);
		step(1);
		assertNull(later.midlet.music.player);
		press(UP);
		press(UP);
		press(FIRE);
		press(FIRE);
		assertFalse(later.midlet.music.isPaused());
		assertNotNull(later.midlet.music.player);
		assertFalse(PalMIDlet.musicOff);
		press(FIRE);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertFalse(later.inOptions);
		assertEquals(3, later.menuIndex);
		assertNotNull(later.midlet.music.player);
	}
}
