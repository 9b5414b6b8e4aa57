/*
 * Runs a cutscene layer on a 128x128 screen, either as one effect chosen by mode (streaks, falling
 * particles or scrolling text) or as a script of int rows that mixes waits, bar fades, captions
 * and those same effects. updateState advances the chosen mode once per tick and paintState draws
 * it, so update runs before paint in each frame. All effects share counter, phase, values and
 * items, so only one effect can be live at a time; setState and each effect's step 0 reset them. A
 * script is installed with setScript and runs under STATE_SCRIPT: updateScript advances it, and
 * paintScene draws the bars, the current entry's effect and any caption.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.tilemap.AnimatedTile;
import app.tilemap.GameCanvas;

public class Overlay {
	Font font = null;
	public static final int STATE_STREAKS = 2;
	public static final int STATE_PARTICLES = 3;
	public static final int STATE_SCROLL_TEXT = 4;
	public static final int STATE_SCRIPT = 100;
	public static final int STATE_INIT = 0;
	public static final int STATE_END = 6;
	public static final int FRAME_BACK = 8;
	public static final int FRAME_FRONT = 9;
	public static final int FRAME_UI = 10;
	public static final int FRAME_OVERLAY = 11;
	/**
	 * Index of the first entry not yet passed; while the script runs, paintScene draws the effect
	 * of this entry.
	 */
	int scriptIndex = 0;
	/**
	 * Bar height in pixels, kept between 0 and 64 by the fade command; it starts at 64, so the
	 * screen begins fully black.
	 */
	int shade = 64;
	/**
	 * Rows follow the entry layout described at updateScript and are written to while they run, so
	 * a script only replays from the start once columns 2 to 5 are restored.
	 */
	int[][] script = null;
	int waitTicks = 0;
	/**
	 * Caption state set by command 8; paintScene draws labels[textIndex] in a box while showText
	 * is on.
	 */
	boolean showText = false;
	int textIndex = 0;
	public static final int LAYER_TOP = 4;
	public static final int MODE_A = 2;
	public static final int MODE_B = 1;
	public static final int MODE_C = 0;
	public static final int MODE_D = 1;
	public static final int MODE_E = 2;
	/**
	 * When set, paintScene draws nothing at all, not even the bars.
	 */
	boolean finished = false;
	public static final int WIDTH_MAX = 120;
	public static final int HEIGHT_MAX = 30;
	/**
	 * Selects the effect that updateState and paintState run; modes other than the four STATE_
	 * values handled there do nothing.
	 */
	int mode = 0;
	/**
	 * Step and tick counters shared by whichever effect runs; each effect reads them in its own
	 * way.
	 */
	int phase = 0;
	int counter = 0;
	GameCanvas canvas = null;
	public boolean scriptDone = false;
	/**
	 * Shared effect values: [0] is the centre x of the streak band, [1] the ticks until the next
	 * streak, and [3] the scroll offset of the text.
	 */
	int[] values = new int[4];
	Hero hero = null;
	/**
	 * Texts the script shows: command 8 indexes this array with entry[4] and command 10 wraps
	 * labels[0], so it must be set before such entries run.
	 */
	String[] labels = null;
	TextWrapper scrollText = null;
	Hud hud = null;
	/**
	 * Draw positions for paintSprites; row i gives the x and y of element i of items.
	 */
	int[][] scriptBounds = null;
	AnimatedTile[] frames = null;
	/**
	 * Holds int[] streaks or particles, or AnimatedTile objects for paintSprites, depending on
	 * which method filled it; each painter's casts assume the matching kind.
	 */
	Vector items = null;
	public static final int FRAME_DEFAULT = 20;

	/**
	 * The canvas supplies random numbers and the current key; the font is used only for the
	 * scrolling text.
	 */
	public Overlay(GameCanvas canvas, Font font) {
		this.canvas = canvas;
		this.font = font;
	}

	/**
	 * Restarts at entry 0 but does not clear finished flags or steps stored in the rows; a null
	 * script is marked done at once, so paintScene never indexes it.
	 */
	public void setScript(int[][] scriptData) {
		scriptIndex = 0;
		script = scriptData;
		scriptDone = false;
		if (scriptData == null)
			scriptDone = true;
	}

	/**
	 * shade is the height of the black bars at top and bottom; 64 covers the whole 128-pixel
	 * screen.
	 */
	void paintScene(Graphics g) {
		if (finished)
			return;
		// Bars grow inward from the top and bottom edges, so a shade of 32 leaves a 64-pixel band
		// open in the middle.
		if (shade != 0) {
			g.setColor(0);
			g.setClip(0, 0, 128, 128);
			g.fillRect(0, 0, 128, shade);
			g.fillRect(0, 128 - shade, 128, shade);
		}
		// Only commands 9 to 11 draw anything of their own; waits, fades and captions show only
		// through the bars and the caption box.
		if (!scriptDone)
			switch (script[scriptIndex][0]) {
			case 9:
				paintParticles(g);
				break;
			case 10:
				paintScrollText(g);
				break;
			case 11:
				paintStreaks(g);
				break;
			}
		if (showText) {
			g.setColor(16777215);
			// A 60x30 panel at x 34 spans 34 to 94, centred on x 64 like the text.
			Hud.drawPanel(g, 34, 56, 60, 30);
			g.setColor(16777215);
			g.drawString(labels[textIndex], 64, 66, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Entry layout: [0] command, [1] nonzero blocks later entries, [2] 1 when finished, [3] step
	 * within the command, [4] and [5] parameters. A script with no blocking entry runs every entry
	 * once and ends in the same tick.
	 */
	void updateScript() {
		if (script == null) {
			scriptDone = true;
			return;
		}
		if (scriptDone)
			return;
		// Scanning starts at the current index; finished entries before the next blocking one are
		// passed over without running.
		int pos = scriptIndex;
		// run entries until one that blocks (column 1 set)
		while (true) {
			if (pos >= script.length) {
				scriptDone = true;
				return;
			}
			if (script[pos][2] == 0) {
				int[] entry = script[pos];
				switch (script[pos][0]) {
				// Wait: a count of 3 lasts 4 ticks before the entry finishes.
				case 0:
					script[pos][4]--;
					if (script[pos][4] < 0)
						script[pos][2] = 1;
					break;
				// Fades the bars by [5] per tick, growing when [4] is 0 and shrinking otherwise;
				// it finishes only once the limit is passed, e.g. 0 to 64 in steps of 16 takes 5
				// ticks, and a step of 0 never finishes.
				case 6:
					if (entry[4] == 0) {
						shade += entry[5];
						if (shade > 64) {
							shade = 64;
							entry[2] = 1;
						}
					} else {
						shade -= entry[5];
						if (shade < 0) {
							shade = 0;
							entry[2] = 1;
						}
					}
					break;
				// Keeps labels[entry[4]] shown until [5] counts below zero.
				case 8:
					showText = true;
					textIndex = entry[4];
					entry[5]--;
					if (entry[5] < 0) {
						showText = false;
						entry[2] = 1;
					}
					break;
				// Step 0 resets counter and phase; every later tick runs the effect.
				case 9:
					switch (entry[3]) {
					case 0:
						entry[3]++;
						counter = 0;
						phase = 0;
						break;
					case 1:
						updateParticles();
						break;
					}
					break;
				// Finishes via the skip key in updateScrollText or once the last line scrolls off
				// in paintScrollText.
				case 10:
					switch (entry[3]) {
					case 0:
						// values[3] starts at 0, so the first line sits on the bottom edge.
						entry[3]++;
						scrollText = new TextWrapper(118, 20, 2);
						scrollText.wrap(labels[0], font);
						counter = 0;
						phase = 0;
						values[3] = 0;
						break;
					case 1:
						updateScrollText();
						break;
					}
					break;
				case 11:
					switch (entry[3]) {
					case 0:
						// Only counter is reset here, and counter 0 holds spawnStreaks idle until
						// it is changed; phase keeps whatever value it had.
						entry[3]++;
						counter = 0;
						break;
					case 1:
						spawnStreaks();
						break;
					}
					break;
				}
			}
			// A blocking entry stops the scan whether or not it has finished, so it is the only
			// place where scriptIndex can advance.
			if (script[pos][1] != 0)
				break;
			pos++;
		}
		// An unfinished blocking entry keeps scriptIndex, so it runs again next tick; once it
		// finishes, unfinished non-blocking entries before it are no longer run.
		if (script[pos][2] == 1) {
			// Example: with rows {wait, non-blocking} and {fade, blocking}, both run each tick,
			// and when the fade finishes the index jumps past both.
			scriptIndex = pos + 1;
			if (scriptIndex >= script.length) {
				scriptDone = true;
			}
		}
	}

	/**
	 * Dropping items lets the new mode's phase 0 rebuild them.
	 */
	public void setState(int newMode) {
		mode = newMode;
		// scriptDone is cleared but script and scriptIndex are kept, so returning to STATE_SCRIPT
		// resumes where the script stopped.
		scriptDone = false;
		phase = 0;
		counter = 0;
		values = new int[4];
		items = null;
	}

	/**
	 * FIRE finishes the current entry, if a script has one left; phase 0 waits 9 ticks,
	 * then values[3] falls by 1 each tick to scroll the text up.
	 */
	void updateScrollText() {
		if (canvas.keyAction == Canvas.FIRE && script != null && scriptIndex < script.length)
			script[scriptIndex][2] = 1;
		switch (phase) {
		case 0:
			counter++;
			if (counter > 8) {
				counter = 0;
				phase++;
			}
			break;
		case 1:
			// The offset has no lower bound; paintScrollText decides when the text is done.
			values[3]--;
			break;
		}
	}

	void paintScrollText(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		// The black fill covers everything drawn earlier in the frame, bars included.
		g.fillRect(0, 0, 128, 128);
		// Before step 0 of command 10 has run, only the black screen is shown.
		if (scrollText == null)
			return;
		g.setColor(16777215);
		int center = 64;
		g.setFont(font);
		for (int i = 0; i < scrollText.lines.size(); i++) {
			String line = (String) scrollText.lines.elementAt(i);
			// Lines start at the bottom edge, 20 pixels apart, and rise as values[3] goes
			// negative.
			int y = 128 + values[3] + i * 20;
			// The last line rising above the top finishes the entry; with 5 lines it sits at 128 +
			// values[3] + 80, so this happens once values[3] drops below -208.
			if (i == scrollText.lines.size() - 1 && y < 0 && script != null && scriptIndex < script.length) {
				script[scriptIndex][2] = 1;
			}
			// y is the line's top, so lines above the screen or starting below its bottom are
			// skipped.
			if (y < 0 || y > 128)
				continue;
			int gray = 255;
			// Full white within 20 pixels of the center, fading linearly to the edges, e.g. y=106
			// gives 255*22/44 = 127.
			if (y < center + 20 && y > center - 20) {
				g.setColor(16777215);
			} else if (y > center) {
				gray = 255 * (128 - y) / (center - 20);
				g.setColor(gray, gray, gray);
			} else {
				// Near the top the same ramp runs the other way, e.g. y=22 gives 255*22/44 = 127.
				gray = 255 * y / (center - 20);
				g.setColor(gray, gray, gray);
			}
			g.drawString(line, 10, y, Graphics.LEFT | Graphics.TOP);
		}
		// The skip hint is drawn in red at the bottom, and the default font is restored afterwards
		// so later drawing is not affected.
		g.setColor(255, 0, 0);
		g.drawString("按5跳过", 64, 126, Graphics.HCENTER | Graphics.BASELINE);
		g.setFont(Font.getDefaultFont());
	}

	public void updateState() {
		switch (mode) {
		case STATE_STREAKS:
			spawnStreaks();
			break;
		case STATE_PARTICLES:
			updateParticles();
			break;
		case STATE_SCROLL_TEXT:
			updateScrollText();
			break;
		case STATE_SCRIPT:
			updateScript();
			break;
		}
	}

	/**
	 * Draws each AnimatedTile in items at its row of scriptBounds, so scriptBounds needs at least
	 * as many rows as items has elements.
	 */
	void paintSprites(Graphics g) {
		if (items != null)
			for (int i = 0; i < items.size(); i++) {
				((AnimatedTile) items.elementAt(i)).draw(g, scriptBounds[i][0], scriptBounds[i][1]);
			}
	}

	void paintStreaks(Graphics g) {
		g.setColor(16777215);
		g.setClip(0, 0, 256, 256);
		// White band 2*counter wide centered on values[0]; only streaks inside it are drawn.
		g.fillRect(values[0] - counter, 0, counter * 2, 128);
		if (items != null) {
			// Each streak is a black line from obj[1] down obj[2] pixels, visible only against the
			// white band.
			g.setColor(0);
			for (int i = 0; i < items.size(); i++) {
				int[] obj = (int[]) items.elementAt(i);
				if (obj[0] >= values[0] - counter && obj[0] <= values[0] + counter) {
					g.drawLine(obj[0], obj[1], obj[0], obj[1] + obj[2]);
				}
			}
		}
	}

	/**
	 * Spawns one streak every 4 ticks up to 16; each rises 12 pixels per tick and restarts at the
	 * bottom once above the top. counter 0 freezes everything and keeps % counter from dividing by
	 * zero.
	 */
	void spawnStreaks() {
		switch (phase) {
		case 0:
			// Phase 0 always starts with an empty list and no spawn delay, so the first active
			// tick adds a streak.
			items = new Vector();
			values[1] = 0;
			phase++;
			break;
		case 1:
			if (counter != 0) {
				values[1]--;
				if (items.size() < 16 && values[1] <= 0) {
					int[] streak = new int[3];
					// The x offset is the remainder of nextRandom divided by counter, so it stays
					// within counter pixels of the band centre.
					streak[0] = values[0] + canvas.nextRandom() % counter;
					streak[1] = 128;
					// Length of 1 to 16 pixels.
					streak[2] = Math.abs(canvas.nextRandom()) % 16 + 1;
					items.addElement(streak);
					// The timer counts 3, 2, 1, 0 and spawns on the fourth tick, so the 16th
					// streak appears on the 61st active tick.
					values[1] = 4;
				}
				for (int i = 0; i < items.size(); i++) {
					int[] streak = (int[]) items.elementAt(i);
					streak[1] -= 12;
					// Rising 12 per tick from 128, a streak reaches -4 after 11 ticks and restarts
					// with a new x.
					if (streak[1] < 0) {
						streak[0] = values[0] + canvas.nextRandom() % counter;
						streak[1] = 128;
					}
				}
			}
			break;
		}
	}

	public void paintState(Graphics g) {
		switch (mode) {
		case STATE_STREAKS:
			paintStreaks(g);
			break;
		case STATE_PARTICLES:
			paintParticles(g);
			break;
		case STATE_SCROLL_TEXT:
			paintScrollText(g);
			break;
		case STATE_SCRIPT:
			paintScene(g);
			break;
		}
	}

	void paintParticles(Graphics g) {
		if (items == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			int[] particle = (int[]) items.elementAt(i);
			// The clip is a 5-wide, 31-high box at the particle's corner, so all three lines are
			// cut to it.
			g.setClip(particle[0], particle[1], 5, 31);
			g.setColor(0);
			// A black bar at y+5 and a black stub above it; the white stem hangs below.
			g.drawLine(particle[0], particle[1] + 5, particle[0] + 5, particle[1] + 5);
			g.drawLine(particle[0] + 2, particle[1], particle[0] + 2, particle[1] + 5);
			g.setColor(16777215);
			// The stem's end takes a new random number on every paint.
			g.drawLine(particle[0] + 2, particle[1] + 5, particle[0] + 2,
					particle[1] + Math.abs(canvas.nextRandom()) % 10 + 10);
		}
	}

	/**
	 * Entries hold x, y, a value of 0 or 1 and a fall speed of 8 to 17. Two are made up front,
	 * then one more per tick up to 20.
	 */
	void updateParticles() {
		switch (phase) {
		case 0:
			items = new Vector();
			for (int i = 0; i < 2; i++) {
				int[] entry = {
					Math.abs(canvas.nextRandom()) % 128,
					0,
					Math.abs(canvas.nextRandom()) % 2,
					Math.abs(canvas.nextRandom()) % 10 + 8
				};
				items.addElement(entry);
			}
			phase++;
			break;
		case 1:
			// counter counts ticks of phase 1, so the effect runs until counter reaches 65.
			counter++;
			// One entry is added per tick while fewer than 20 exist, so removed entries are
			// replaced.
			if (items.size() < 20) {
				int[] entry = {
					Math.abs(canvas.nextRandom()) % 128,
					0,
					Math.abs(canvas.nextRandom()) % 2,
					Math.abs(canvas.nextRandom()) % 10 + 8
				};
				items.addElement(entry);
			}
			// Removal is collected first so deleting does not shift elements during the index
			// loop.
			Vector removeList = new Vector();
			for (int i = 0; i < items.size(); i++) {
				int[] entry = (int[]) items.elementAt(i);
				// A particle falling 8 per tick reaches 136 after 17 ticks and is collected on the
				// next call; the others keep falling at their own speed.
				if (entry[1] > 128) {
					removeList.addElement(entry);
				} else {
					entry[1] += entry[3];
				}
			}
			// After counter passes 64 all entries are dropped and the next call ends.
			if (counter > 64) {
				phase++;
				items.removeAllElements();
				items = null;
			} else {
				for (int i = 0; i < removeList.size(); i++) {
					items.removeElement(removeList.elementAt(i));
				}
			}
			break;
		case 2:
			// scriptDone is shared, so this ends the running script or mode, not just the current
			// entry.
			scriptDone = true;
			break;
		}
	}
}
