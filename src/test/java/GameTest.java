/*
 * End-to-end tests that play the game through GameHarness: each test starts a new level 0 game,
 * then drives keys and frames and asserts on hero, stage, overlay and screen state. Sprites are
 * placed directly with spawn and fields are set by hand to reach states quickly. The asserted
 * numbers therefore depend on the level layout and the timings of the game code.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import app.tilemap.Scene;

public class GameTest extends GameHarness {

	GameScreen game;
	Hero hero;

	/**
	 * Monster's static respawn count and flag outlive earlier tests, so they are reset before the
	 * new game starts.
	 */
	@Before
	public void newLevel() throws Exception {
		start();
		Monster.respawnsLeft = 8;
		Monster.resetFlag = false;
		game = newGame();
		hero = game.hero;
	}

	/**
	 * Creates a sprite through the stage and adds it to the live list, so it takes part in the
	 * next step.
	 */
	Sprite spawn(int type, int x, int y) {
		Sprite sprite = game.stage.spawnSprite(type, 0, x, y);
		game.stage.addSprite(sprite);
		return sprite;
	}

	/** Walks into the right edge of the hero's section and lets the camera scroll on. */
	void crossSection() {
		// Section edges are stored in 8-pixel tiles, one row per level parity; the hero starts 12
		// pixels left of the next edge, with the camera 64 pixels before it.
		int edge = StageLayer.sectionEdges[game.level % 2][game.stage.section + 1] * 8;
		hero.setPos(edge - 12, 191);
		game.stage.map.setCamera(new int[] {edge - 64, 191});
		step(10);
		hold(RIGHT, 5);
		step(80);
	}

	@Test
	public void j6NewGameScrollsTheIntroUntilFireThenShowsTheTitleFadesAndPlaysLevelZero() {
		canvas.setScene(new MenuScreen());
		step(1);
		press(FIRE);
		GameScreen fresh = (GameScreen) scene();
		step(40);
		assertEquals(GameScreen.SCREEN_LOAD_LEVEL, fresh.frame);
		assertEquals(10, fresh.overlay.script[fresh.overlay.scriptIndex][0]);
		assertTrue(fresh.overlay.scrollText.lines.size() > 1);
		int scrolled = fresh.overlay.values[3];
		step(5);
		assertTrue(fresh.overlay.values[3] < scrolled);
		press(FIRE);
		step(1);
		assertTrue(fresh.overlay.showText);
		assertEquals(1, fresh.overlay.textIndex);
		step(60);
		assertEquals(GameScreen.SCREEN_GAME, fresh.frame);
		assertEquals(0, fresh.overlay.shade);
		assertEquals(0, fresh.level);
		step(20);
		assertEquals(191, fresh.hero.getPos(1));
		assertEquals(Hero.STATE_STAND, fresh.hero.state);
		assertEquals(100, fresh.hero.health);
		// An effect entry after a skipped scrolling text starts from its own first phase.
		Overlay overlay = fresh.overlay;
		overlay.setState(Overlay.STATE_SCRIPT);
		overlay.setScript(new int[][] {{10, 1, 0, 0, 0}, {9, 1, 0, 0, 0}});
		// Twelve frames pass the 9-tick wait; FIRE then finishes the first entry, and of the three
		// following frames one runs step 0 of command 9, the next builds the particle list and the
		// last advances it.
		step(12);
		press(FIRE);
		step(3);
		assertNotNull(overlay.items);
		// The skip key in the scroll-text mode, with no script, only runs the scroll.
		overlay.setScript(null);
		overlay.setState(Overlay.STATE_SCROLL_TEXT);
		press(FIRE);
		// setState reset counter, so one update of phase 0 leaves it at 1.
		assertEquals(1, overlay.counter);
	}

	@Test
	public void j7ProgressIsSavedAfterTheIntroAndOnLeavingAndContinueLoadsIt() throws Exception {
		// The save stores level, points and power cap under the record name Pal, read and written
		// through MenuScreen's helpers.
		assertArrayEquals(new int[] {0, 0, 0}, MenuScreen.loadInts("Pal"));
		hero.points = 1234;
		hero.powerCap = 2;
		// Three DOWNs and FIRE in the in-game menu leave the level; progress is saved at once, and
		// the title follows within 6 frames.
		press(SOFT_LEFT);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertArrayEquals(new int[] {0, 1234, 2}, MenuScreen.loadInts("Pal"));
		step(6);
		assertTrue(scene() instanceof MenuScreen);
		MenuScreen.saveInts("Pal", new int[] {3, 500, 1});
		step(1);
		press(DOWN);
		press(FIRE);
		GameScreen continued = play((GameScreen) scene());
		assertEquals(3, continued.level);
		assertEquals(3, continued.stage.mode);
		assertEquals(500, continued.hero.points);
		assertEquals(1, continued.hero.powerCap);
		// With the record store deleted, Continue starts at level 0.
		RecordStore.deleteRecordStore("Pal");
		canvas.setScene(new MenuScreen());
		step(1);
		press(DOWN);
		press(FIRE);
		assertEquals(0, play((GameScreen) scene()).level);
	}

	@Test
	public void j8TheHeroWalksJumpsLandsIsStoppedByWallsAndTheSectionStart() {
		hero.stunTimer = 10000;
		hold(RIGHT, 10);
		assertEquals(Hero.STATE_RUN, hero.state);
		assertEquals(92, hero.getPos(0));
		hold(RIGHT, 60);
		assertEquals(191, hero.getPos(0));
		step(1);
		assertEquals(Hero.STATE_STAND, hero.state);
		press(UP);
		assertEquals(Hero.STATE_JUMP, hero.state);
		step(8);
		assertTrue(hero.getPos(1) < 170);
		step(30);
		assertEquals(Hero.STATE_STAND, hero.state);
		assertEquals(191, hero.getPos(1));
		// A jump with RIGHT held lands on a ledge at y 175, 16 pixels above the floor at 191.
		press(UP);
		hold(RIGHT, 8);
		assertEquals(206, hero.getPos(0));
		step(30);
		assertEquals(175, hero.getPos(1));
		hold(RIGHT, 10);
		step(20);
		assertEquals(191, hero.getPos(1));
		assertEquals(Hero.STATE_STAND, hero.state);
		// In section 1 the hero cannot walk left past x 320 and still turns to face left.
		game.stage.section = 1;
		hero.setPos(326, 191);
		hold(LEFT, 10);
		assertEquals(320, hero.getPos(0));
		assertEquals(1, hero.facing);
	}

	@Test
	public void j9AComboDamagesPushesAndKillsAnEnemyForScore() {
		Monster walker = (Monster) spawn(2, 84, 172);
		step(22);
		int x = walker.getPos(0);
		press(FIRE);
		assertEquals(Hero.STATE_ATTACK, hero.state);
		step(2);
		assertEquals(19, walker.health);
		assertTrue(walker.getPos(0) > x);
		assertNotNull(walker.effect);
		for (int i = 0; i < 20 && hero.view.frame < 4; i++) press(FIRE);
		press(FIRE);
		assertEquals(13, walker.health);
		// Placing the hero 14 pixels left of the walker and refilling health before each press
		// keeps the combo landing until the walker is removed; the kill scores 20.
		for (int i = 0; i < 1500 && game.stage.sprites.contains(walker); i++) {
			hero.setPos(walker.getPos(0) - 14, 191);
			hero.health = hero.maxHealth;
			press(FIRE);
		}
		assertFalse(game.stage.sprites.contains(walker));
		assertEquals(20, hero.points);
		// A first-stage hit lands again once the walker's hit window has ended.
		walker = (Monster) spawn(2, hero.getPos(0) + 19, 172);
		step(22);
		press(FIRE);
		step(32);
		assertEquals(19, walker.health);
		press(FIRE);
		step(2);
		assertEquals(18, walker.health);
	}

	@Test
	public void j10EnemiesHurtOnContactTheFlierReturnsTheWalkerDropsCandyAndTheBossShoots() {
		// Contact with a type 0 sprite hurts, stuns and knocks back the hero, which is on the
		// floor again 18 frames later.
		Sprite first = spawn(0, 70, 180);
		step(25);
		assertTrue(hero.health < 100);
		assertTrue(hero.stunTimer > 0);
		assertNotNull(hero.hitEffect);
		assertEquals(Hero.STATE_KNOCKBACK, hero.state);
		step(18);
		assertEquals(191, hero.getPos(1));
		game.stage.sprites.removeElement(first);
		Monster flier = (Monster) spawn(1, 150, 100);
		// With state 1000 the flier uses one of the 8 respawns and stays in play with 50 health.
		flier.state = 1000;
		step(1);
		assertEquals(7, Monster.respawnsLeft);
		assertFalse(flier.dirty);
		assertEquals(50, flier.health);
		Monster walker = (Monster) spawn(7, 150, 172);
		// A type 7 walker set to state 1000 leaves a type 202 pickup as the newest sprite.
		walker.state = 1000;
		step(1);
		Sprite candy = (Sprite) game.stage.sprites.lastElement();
		assertEquals(202, candy.type);
		Monster boss = (Monster) spawn(4, 100, 232);
		hero.stunTimer = 1000;
		// Waits up to 120 frames for the boss's first attack state, then 3 more for its shot, a
		// type 200 Enemy that keeps a reference to its shooter.
		for (int i = 0; i < 120 && boss.state != Monster.STATE_BOSS + 1; i++) step(1);
		step(3);
		Enemy shot = (Enemy) game.stage.sprites.lastElement();
		assertEquals(200, shot.type);
		assertSame(boss, shot.shooter);
		for (int i = 0; i < 260 && boss.state != Monster.STATE_BOSS + 2; i++) step(1);
		int before = game.stage.sprites.size();
		step(100);
		assertEquals(Monster.STATE_BOSS, boss.state);
		hero.stunTimer = 0;
		hero.health = 100;
		// A shot placed on the hero and falling 1 pixel per tick hits on the next frame for 7
		// damage and sets shotHit on the boss.
		Enemy aimed = (Enemy) spawn(200, hero.getPos(0), 180);
		aimed.shooter = boss;
		aimed.velocity[1] = 1;
		step(1);
		assertEquals(93, hero.health);
		assertTrue(boss.shotHit);
	}

	@Test
	public void j11ItemsHealGivePowerAndTries() {
		// Starting from 50 and from 10 health, the pickups give 100 and 90: four fifths of 100 is
		// 80, and the first result is held at the maximum.
		hero.health = 50;
		Sprite health = spawn(5, 57, 180);
		step(2);
		assertEquals(100, hero.health);
		assertFalse(game.stage.sprites.contains(health));
		hero.health = 10;
		spawn(5, 57, 180);
		step(1);
		assertEquals(90, hero.health);
		spawn(6, 65, 180);
		step(1);
		assertEquals(1, hero.power);
		spawn(11, 57, 180);
		step(1);
		assertEquals(2, hero.tries);
		// Level 4 gives power 4/2 + 1 = 3.
		game.level = 4;
		spawn(202, 65, 180);
		step(1);
		assertEquals(3, hero.power);
	}

	@Test
	public void j12TheHeroRidesBothPlatformsAndStepsOff() {
		// Column 4 of the spawn entry is 0 for the lift, which carries the hero up, and 1 for the
		// ferry, which moves sideways while the hero keeps its offset on it.
		Enemy lift = (Enemy) spawn(10, 103, 168);
		lift.spawnEntry = new short[] {10, 0, 0, 0, 0, 0, 0};
		hero.setPos(110, 150);
		step(15);
		assertSame(lift, hero.carriedPlatform);
		step(20);
		assertTrue(lift.getPos(1) < 160);
		assertEquals(lift.getPos(1), hero.getPos(1));
		Enemy ferry = (Enemy) spawn(10, 72, 100);
		ferry.spawnEntry = new short[] {10, 0, 0, 0, 1, 0, 0};
		hero.detachFromPlatform();
		hero.setPos(80, 60);
		step(20);
		assertSame(ferry, hero.carriedPlatform);
		int x = hero.getPos(0);
		int onIt = x - ferry.getPos(0);
		step(10);
		assertEquals(ferry.getPos(0) + onIt, hero.getPos(0));
		assertTrue(hero.getPos(0) != x);
		// Walking left off the ferry detaches the hero.
		hold(LEFT, 10);
		assertNull(hero.carriedPlatform);
	}

	@Test
	public void j13BubblesOneThreeOrTheScreenWideAttackByPower() {
		// Power 1 fires one bubble (type 201) and power 2 fires three over 60 frames, counted by
		// identity because they need not all exist at once.
		hero.power = 1;
		press(GAME_A);
		assertEquals(Hero.STATE_BUBBLE, hero.state);
		step(30);
		assertEquals(1, count(201));
		assertEquals(Hero.STATE_STAND, hero.state);
		hero.power = 2;
		press(GAME_A);
		java.util.HashSet<Object> bubbles = new java.util.HashSet<Object>();
		for (int i = 0; i < 60; i++) {
			step(1);
			for (int j = 0; j < game.stage.sprites.size(); j++)
				if (((Sprite) game.stage.sprites.elementAt(j)).type == 201)
					bubbles.add(game.stage.sprites.elementAt(j));
		}
		assertEquals(3, bubbles.size());
		Monster walker = (Monster) spawn(2, 150, 172);
		step(10);
		int x = walker.getPos(0);
		// Power 3 with 100 energy pauses the game and freezes the walker, then ends with 20 energy
		// left, the hero on the floor and the walker's health below zero.
		hero.energy = 100;
		hero.power = 3;
		press(GAME_A);
		step(20);
		assertTrue(game.paused);
		assertEquals(x, walker.getPos(0));
		for (int i = 0; i < 400 && hero.state == Hero.STATE_BUBBLE; i++) step(1);
		assertFalse(game.paused);
		assertEquals(20, hero.energy);
		assertEquals(191, hero.getPos(1));
		assertTrue(walker.health < 0);
	}

	/**
	 * Counts live sprites of one type.
	 */
	int count(int type) {
		int n = 0;
		for (int i = 0; i < game.stage.sprites.size(); i++)
			if (((Sprite) game.stage.sprites.elementAt(i)).type == type) n++;
		return n;
	}

	@Test
	public void j14TheRightEdgeScrollsToTheNextSectionWithTheGamePaused() {
		// Holding RIGHT near x 320 starts STATE_WARP; two frames later the game is paused on
		// section 1, and after 80 more the scroll is over with the camera at or past 320.
		hero.setPos(300, 191);
		step(30);
		hold(RIGHT, 6);
		assertEquals(Hero.STATE_WARP, hero.state);
		step(2);
		assertTrue(game.paused);
		assertEquals(1, game.stage.section);
		step(80);
		assertFalse(game.paused);
		assertEquals(0, game.stage.scrollState);
		assertTrue(game.stage.map.cameraPos[0] >= 320);
		assertTrue(hero.getPos(0) > 312);
	}

	@Test
	public void j15DeathByDamageLavaOrPitRespawnsUntilTheGameOverMenu() {
		// The first death uses the hero's one try, and the hero respawns standing at full health
		// with tile 1 under its feet.
		hero.health = 0;
		step(120);
		assertEquals(0, hero.tries);
		assertEquals(Hero.STATE_STAND, hero.state);
		assertEquals(100, hero.health);
		assertEquals(1, game.stage.tileAt(hero.getPos(0), hero.getPos(1) + 1));
		hero.tries = 1;
		game.stage.section = 2;
		// Walking right from x 720 in section 2 kills the hero without a health change being set
		// by the test.
		hero.setPos(720, 191);
		game.stage.map.setCamera(new int[] {720, 191});
		step(10);
		hold(RIGHT, 8);
		step(30);
		assertEquals(Hero.STATE_DYING, hero.state);
		step(120);
		assertEquals(0, hero.tries);
		assertEquals(1, game.stage.tileAt(hero.getPos(0), hero.getPos(1) + 1));
		// A death with no tries left leads to the game-over screen, where FIRE reloads the level
		// with 1 try.
		hero.health = 0;
		step(100);
		assertEquals(GameScreen.SCREEN_GAME_OVER, game.frame);
		step(20);
		press(FIRE);
		assertEquals(GameScreen.SCREEN_LOAD_LEVEL, game.frame);
		play(game);
		assertEquals(1, hero.tries);
		assertEquals(Hero.MODE_NORMAL, hero.mode);
		hero.tries = 0;
		// With savedState[0] at 1 the reloaded stage is in mode 1, where x 360, y 170 in section 1
		// kills the hero.
		game.level = 1;
		game.savedState[0] = 1;
		hero.health = 0;
		step(100);
		step(20);
		press(FIRE);
		play(game);
		assertEquals(1, game.stage.mode);
		game.stage.section = 1;
		hero.setPos(360, 170);
		step(10);
		assertEquals(Hero.STATE_DYING, hero.state);
		hero.tries = 0;
		step(100);
		step(20);
		// DOWN then FIRE on the game-over screen returns to the title.
		press(DOWN);
		press(FIRE);
		step(8);
		assertTrue(scene() instanceof MenuScreen);
	}

	@Test
	public void j16TheBossEndsTheLevelAndTheSixthEndsTheGame() {
		// Crossing out of section 4 reaches the boss and sets levelDone; setting the boss (type 4,
		// first sprite) to state 1000 clears the level within 3 frames, and play moves on to level
		// 1.
		game.stage.section = 4;
		crossSection();
		assertTrue(hero.levelDone);
		Monster boss = (Monster) game.stage.sprites.firstElement();
		assertEquals(4, boss.type);
		boss.state = 1000;
		step(3);
		assertEquals(GameScreen.SCREEN_CLEARED, game.frame);
		play(game);
		assertEquals(1, game.level);
		assertEquals(1, game.stage.mode);
		assertEquals(Hero.MODE_NORMAL, hero.mode);
		game.stage.section = 1;
		crossSection();
		crossSection();
		assertTrue(hero.levelDone);
		boss = (Monster) game.stage.sprites.firstElement();
		assertEquals(4, boss.type);
		step(20);
		assertEquals(GameScreen.SCREEN_GAME, game.frame);
		boss.state = 1000;
		step(3);
		assertEquals(GameScreen.SCREEN_CLEARED, game.frame);
		play(game);
		assertEquals(2, game.level);
		// A finished level 5 with the game's power cap shows label 3 and restarts at level 0; with
		// power cap 3 it returns to the title instead.
		game.level = 5;
		hero.levelDone = true;
		game.stage.sprites.removeAllElements();
		step(25);
		assertTrue(game.overlay.showText);
		assertEquals(3, game.overlay.textIndex);
		play(game);
		assertEquals(0, game.level);
		game.level = 5;
		hero.powerCap = 3;
		hero.levelDone = true;
		game.stage.sprites.removeAllElements();
		step(60);
		assertTrue(scene() instanceof MenuScreen);
	}

	@Test
	public void j17TheInGameMenuReturnsSwitchesSoundHelpsAndLeaves() throws Exception {
		// SOFT_LEFT opens the menu; its second entry opens step 1, whose second entry turns the
		// music off and returns to step 0, and the DOWN, FIRE, UP, FIRE that follow turn it back
		// on.
		press(SOFT_LEFT);
		assertEquals(GameScreen.SCREEN_MENU, game.frame);
		press(DOWN);
		press(FIRE);
		assertEquals(1, game.step);
		press(DOWN);
		press(FIRE);
		assertTrue(game.midlet.music.isPaused());
		assertTrue(PalMIDlet.musicOff);
		assertEquals(0, game.step);
		press(DOWN);
		press(FIRE);
		press(UP);
		press(FIRE);
		assertFalse(game.midlet.music.isPaused());
		assertNotNull(game.midlet.music.player);
		press(SOFT_RIGHT);
		assertEquals(GameScreen.SCREEN_GAME, game.frame);
		// pause() also opens the menu.
		game.pause();
		assertEquals(GameScreen.SCREEN_MENU, game.frame);
		press(DOWN);
		press(DOWN);
		// The third entry puts a Form on the display, which the test switches back by hand before
		// returning to play.
		press(FIRE);
		assertTrue(shown(true) instanceof Form);
		Display.getDisplay(canvas.midlet).setCurrent(canvas);
		press(UP);
		press(UP);
		press(FIRE);
		assertEquals(GameScreen.SCREEN_GAME, game.frame);
		// SOFT_RIGHT during play leaves for the title within 6 frames.
		press(SOFT_RIGHT);
		step(6);
		assertTrue(scene() instanceof MenuScreen);
	}

	@Test
	public void j18TheHudDrawsHealthPowerTriesScoreAndWeapon() {
		// Health 60 draws a 30-wide bar, so the bar is half the health value; tries, score and the
		// menu label are drawn as text.
		hero.health = 60;
		hero.tries = 3;
		hero.points = 4213;
		hero.powerCap = 2;
		hero.power = 1;
		Recorder g = new Recorder();
		game.hud.paint(g);
		assertTrue(g.log.contains("fill 3,5 30x1 f8cfcd"));
		assertTrue(g.log.contains("fill 57,5 50x1 e6ff00"));
		assertTrue(g.log.contains("text x3"));
		assertTrue(g.log.contains("text 绩  004213"));
		int w = game.hud.imageBar.getWidth();
		// The weapon image x is 128 minus w/4, minus 2, minus 2*w/4, at y 2.
		assertTrue(g.log.contains("image " + (128 - w / 4 - 2 - 2 * w / 4) + ",2"));
		assertTrue(g.log.contains("text 菜单"));
		// Without the icon image the tries text is still drawn.
		game.hud.imageIcon = null;
		g = new Recorder();
		game.hud.paint(g);
		assertTrue(g.log.contains("text x3"));
	}

	/** Records what the HUD draws. */
	static class Recorder extends Graphics {
		String log = "";
		int color;

		public void setColor(int rgb) {
			// Only the RGB bits are kept, so logged colours carry no alpha byte.
			color = rgb & 0xFFFFFF;
		}

		public void setColor(int r, int g, int b) {
			setColor(r << 16 | g << 8 | b);
		}

		public int getColor() {
			return color;
		}

		/**
		 * Clip and font are ignored; only fills, text and images are logged.
		 */
		public void setClip(int x, int y, int w, int h) {
		}

		public void setFont(javax.microedition.lcdui.Font font) {
		}

		public void fillRect(int x, int y, int w, int h) {
			log += "fill " + x + "," + y + " " + w + "x" + h + " " + Integer.toHexString(getColor()) + "\n";
		}

		public void drawString(String s, int x, int y, int anchor) {
			log += "text " + s + "\n";
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			log += "image " + x + "," + y + "\n";
		}
	}

	@Test
	public void j19PausingStopsTheLoopsUpdatesAndResumingGoesOn() throws Exception {
		Field stopped = canvas.getClass().getDeclaredField("stopped");
		stopped.setAccessible(true);
		// stopped is cleared so that start can launch the loop thread again.
		stopped.setBoolean(canvas, false);
		// While the MIDlet is paused the loop must not advance frameCount; after startApp it runs
		// freely until stopped.
		canvas.midlet.notifyPaused();
		((PalMIDlet) canvas.midlet).pauseApp();
		assertEquals(GameScreen.SCREEN_MENU, game.frame);
		canvas.start();
		int frames = canvas.frameCount;
		Thread.sleep(300);
		assertEquals(frames, canvas.frameCount);
		((PalMIDlet) canvas.midlet).startApp();
		Thread.sleep(300);
		canvas.stop();
		Thread.sleep(100);
		assertTrue(canvas.frameCount > frames + 3);
		// hideNotify and showNotify set and clear paused.
		canvas.hideNotify();
		assertTrue(canvas.paused);
		canvas.showNotify();
		assertFalse(canvas.paused);
		// A key pressed while the scene updates reaches the next update.
		final int[] seen = new int[2];
		// The stub scene presses FIRE during its first update and records keyAction in the second,
		// so the assertion shows that run carries a key from one update to the next.
		canvas.setScene(new Scene() {
			public void update() {
				seen[frame] = canvas.keyAction;
				if (frame++ == 0) canvas.keyPressed(FIRE);
				else canvas.stop();
			}
		});
		stopped.setBoolean(canvas, false);
		// run executes on the test thread until the second update calls stop.
		canvas.run();
		assertEquals(Canvas.FIRE, seen[1]);
	}
}
