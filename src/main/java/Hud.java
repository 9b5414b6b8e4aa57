/*
 * Draws the heads-up display inside a 128x128 area from values held by a Hero. It shows health and
 * power overlays on two strips, the tries count, a six-digit score, one frame of a four-frame bar
 * picked by powerCap, and two soft-key labels. The constructor links itself into hero.hud.
 * loadImages has to run before paint, because drawBar reads the width of the strips it builds, and
 * imageBar has to be non-null by then for the same reason. drawPanel is a standalone static helper
 * for framed boxes.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.tilemap.GameCanvas;

public class Hud {
	String menuLabel = "菜单";
	String exitLabel = "退出";
	GameCanvas canvas = null;
	Hero hero = null;
	/**
	 * Static, so every Hud shares it; Monster sets it to itself while fighting and back to null.
	 */
	static Sprite sprite = null;
	Image imageMenu = null;
	Image imageCoin = null;
	Image imageScore = null;
	Image imageIcon = null;
	Image imageBar = null;
	static final int STATE_NONE = 0;
	static final int STATE_ACTIVE = 1000;
	Image imageHeader = null;
	int layoutX;
	int layoutY;
	int panelWidth = 128;
	int panelHeight = 128;
	Image healthStrip = null;
	Image powerStrip = null;
	Font font = null;
	/**
	 * paint draws only while this is STATE_ACTIVE; any other value makes it return without
	 * drawing.
	 */
	int state = STATE_ACTIVE;

	public Hud(GameCanvas gameCanvas, Hero hero, Font font) {
		canvas = gameCanvas;
		this.hero = hero;
		this.font = font;
		hero.hud = this;
	}

	public void reset() {
		// sprite is static, so this clears it for every instance.
		sprite = null;
	}

	public void layout() {
		// Both values shrink by 2 plus margin, e.g. health 40 with margin 2 gives 10.
		layoutY = hero.health / (2 + hero.margin);
		layoutX = hero.energy / (2 + hero.margin);
		switch (state) {
		default:
			return;
		}
	}

	/**
	 * If creation fails, the exception is printed and any strip not yet made stays null.
	 */
	public void loadImages() {
		try {
			// Two solid 52x5 strips behind the health bar and the power bar drawn in paint.
			healthStrip = Image.createImage(52, 5);
			Graphics g = healthStrip.getGraphics();
			g.setColor(93, 55, 44);
			g.fillRect(0, 0, 52, 5);
			powerStrip = Image.createImage(52, 5);
			Graphics g2 = powerStrip.getGraphics();
			g2.setColor(51, 102, 93);
			g2.fillRect(0, 0, 52, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		Image barImage;
		int barX;
		int barY;
		switch (state) {
		case STATE_ACTIVE:
			// Face 0, style 0 and size 8 are the system face, plain style and small size.
			g.setFont(Font.getFont(0, 0, 8));
			// Frame count 1 with frame 0 draws the whole 52x5 strip; fill 1 adds the health
			// overlay and fill 3 adds the power overlay.
			drawBar(healthStrip, 2, 4, 1, 0, g, 1);
			drawBar(powerStrip, 56, 4, 1, 0, g, 3);
			// drawBar leaves its clip on the last bar, so the full area is restored before each
			// later draw.
			g.setClip(0, 0, 128, 128);
			if (imageIcon != null)
				g.drawImage(imageIcon, 3, 19, Graphics.TOP | Graphics.LEFT);
			g.setColor(16776960);
			g.setClip(0, 0, 128, 128);
			// Negative counts are shown as x0.
			g.drawString("x" + ((hero.tries >= 0) ? hero.tries : 0), 3 + (imageIcon != null ? imageIcon.getWidth() : 0) + 6, 19, Graphics.TOP | Graphics.LEFT);
			g.setColor(16776960);
			g.setClip(0, 0, 128, 128);
			// score as six zero-padded digits
			int digits = hero.points;
			StringBuffer sb = new StringBuffer();
			// Starting at 100000 yields six digits, e.g. 4213 becomes 004213; larger values put
			// the extra digits in the first one.
			int divisor = 100000;
			while (divisor > 0) {
				sb.append(digits / divisor);
				digits %= divisor;
				divisor /= 10;
			}
			g.drawString("绩  " + sb.toString(), 64, 111, Graphics.HCENTER | Graphics.TOP);
			barImage = imageBar;
			barY = 2;
			// Treats the image as four equal frames and ends the bar 2 pixels from the right edge,
			// e.g. width 200 gives x = 128 - 50 - 2 = 76.
			barX = 128 - barImage.getWidth() / 4 - barY;
			// Picks frame hero.powerCap of the four-frame bar with no overlay, e.g. powerCap 3
			// shows the last frame.
			drawBar(barImage, barX, barY, 4, hero.powerCap, g, 0);
			g.setFont(Font.getDefaultFont());
			// Both labels share baseline 126: the menu label starts at the left edge and the exit
			// label ends at the right edge.
			if (exitLabel != null) {
				g.setClip(0, 0, 128, 128);
				g.setFont(font);
				g.setColor(1048575);
				g.drawString(exitLabel, 128, 126, Graphics.RIGHT | Graphics.BASELINE);
				g.drawString(menuLabel, 0, 126, Graphics.LEFT | Graphics.BASELINE);
			}
			break;
		default:
			return;
		}

		return;
	}

	public void setSelected(int index) {
		selected = index;
	}

	/**
	 * Filled box with a light outer border, darker inner lines and an extra line one pixel below
	 * the bottom.
	 */
	public static void drawPanel(Graphics g, int x, int y, int width, int height) {
		g.setColor(9, 126, 198);
		g.fillRect(x, y, width, height);
		g.setColor(41, 210, 233);
		g.drawLine(x, y, x + width, y);
		g.drawLine(x, y, x, y + height);
		g.drawLine(x + width, y, x + width, y + height);
		g.drawLine(x, y + height, x + width, y + height);
		g.setColor(0, 83, 163);
		g.drawLine(x + 1, y + 1, x + width - 1, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, y + height - 1);
		g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
		g.setColor(5, 41, 83);
		g.drawLine(x + 2, y + 2, x + width - 2, y + 2);
		g.drawLine(x + 2, y + 2, x + 2, y + height - 1);
		g.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 1);
		g.setColor(9, 95, 155);
		g.drawLine(x + 3, y + 3, x + width - 3, y + 3);
		g.drawLine(x + 3, y + 3, x + 3, y + height - 1);
		g.drawLine(x + width - 3, y + 3, x + width - 3, y + height - 1);
		// Closes the bottom inside the border in the same colour as the third ring.
		g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(9, 126, 198);
		// This line sits one pixel below the outer bottom edge, so the panel covers height + 2
		// rows.
		g.drawLine(x, y + height + 1, x + width, y + height + 1);
	}

	/**
	 * Shows one frame of an image split into `frames` equal frames by clipping to that frame and
	 * shifting left, e.g. width 200, frames 4, frame 2 shifts by 100. fill picks the overlay: 0
	 * none, 1 health, 3 power.
	 */
	public void drawBar(Image img, int x, int y, int frames, int frame, Graphics g, int fill) {
		g.setClip(x, y, img.getWidth() / frames, img.getHeight());
		int ox = x - (frame * img.getWidth()) / frames;
		int oy = y;
		g.drawImage(img, ox, oy, Graphics.TOP | Graphics.LEFT);
		if (fill == 0)
			return;
		// The overlays read the hero, so without one only the image is drawn; fill values other
		// than 1 and 3 add nothing.
		if (hero != null) {
			int w;
			switch (fill) {
			case 1:
				// Scales health to 50 pixels, e.g. 30 of 60 gives 25; with maxHealth 0 it stays
				// health times 50.
				w = hero.health * 50;
				if (hero.maxHealth != 0)
					w /= hero.maxHealth;
				g.setColor(248, 207, 205);
				// Each overlay is three 1-pixel rows at y+1 to y+3, starting one pixel in from ox,
				// inside the strip's 5-pixel height.
				g.fillRect(ox + 1, oy + 1, w, 1);
				g.setColor(236, 122, 112);
				g.fillRect(ox + 1, oy + 2, w, 1);
				g.setColor(240, 24, 1);
				g.fillRect(ox + 1, oy + 3, w, 1);
				break;
			case 3:
				// Power 1 and 2 first lay a full 50-pixel band in that level's colours; power 0
				// and 3 have no full band under the meter.
				if (hero.power == 1) {
					g.setColor(230, 255, 0);
					g.fillRect(ox + 1, oy + 1, 50, 1);
					g.setColor(130, 211, 54);
					g.fillRect(ox + 1, oy + 2, 50, 1);
					g.setColor(78, 142, 14);
					g.fillRect(ox + 1, oy + 3, 50, 1);
				}
				if (hero.power == 2) {
					g.setColor(255, 223, 64);
					g.fillRect(ox + 1, oy + 1, 50, 1);
					g.setColor(228, 164, 0);
					g.fillRect(ox + 1, oy + 2, 50, 1);
					g.setColor(138, 97, 0);
					g.fillRect(ox + 1, oy + 3, 50, 1);
				}
				// powerMeter/2 pixels are drawn over the band above in power-dependent colors,
				// e.g. powerMeter 60 gives 30.
				if (hero.power == 0)
					g.setColor(230, 255, 0);
				if (hero.power == 1)
					g.setColor(255, 223, 64);
				if (hero.power == 2 || hero.power == 3)
					g.setColor(240, 180, 129);
				// Each row of the meter uses the colour picked just before it; a power value
				// outside 0..3 keeps whatever colour was set last.
				g.fillRect(ox + 1, oy + 1, hero.powerMeter / 2, 1);
				if (hero.power == 0)
					g.setColor(130, 211, 54);
				if (hero.power == 1)
					g.setColor(228, 164, 0);
				if (hero.power == 2 || hero.power == 3)
					g.setColor(240, 70, 0);
				g.fillRect(ox + 1, oy + 2, hero.powerMeter / 2, 1);
				if (hero.power == 0)
					g.setColor(78, 142, 14);
				if (hero.power == 1)
					g.setColor(138, 97, 0);
				if (hero.power == 2 || hero.power == 3)
					g.setColor(179, 41, 0);
				g.fillRect(ox + 1, oy + 3, hero.powerMeter / 2, 1);
				break;
			}
		}
	}

	int selected;
	public static final int ITEM_START = 0;
	public static final int ITEM_OPTIONS = 1;
	public static final int ITEM_HELP = 2;
	public static final int ITEM_SCORE = 3;
	public static final int ITEM_LEVEL = 4;
	public static final int ITEM_SOUND = 5;
	public static final int ITEM_EXIT = 6;
}
