/*
 * Draws an expanding and then collapsing two-colour disc on an LCDUI Graphics; update advances one
 * animation step and sets finished once the radius has collapsed to zero.
 */
import javax.microedition.lcdui.Graphics;

public class Ripple {
	int radius;
	int centerX;
	int centerY;
	int kind;
	int maxRadius;
	int growth;
	boolean shrinking = false;
	boolean finished = false;
	int age;

	public Ripple(int x, int y, int type) {
		centerX = x;
		centerY = y;
		kind = type;
	}

	public Ripple(int x, int y, int radius, int delay, int type) {
		centerX = x;
		centerY = y;
		maxRadius = radius;
		growth = delay;
		kind = type;
	}

	public void draw(Graphics g) {
		if (radius <= 0 && shrinking)
			return;
		if (kind == 0 || kind == 3) {
			g.setColor(255, 50, 0);
		} else {
			g.setColor(0, 128, 255);
		}
		// fillArc takes a bounding box, so shifting by half the radius centres the disc; the outer
		// fill is 4 pixels wider, leaving a 2-pixel rim.
		int half = radius / 2;
		g.fillArc(centerX - half - 2, centerY - half - 2, radius + 4, radius + 4, 0, 360);
		if (kind == 0 || kind == 3) {
			g.setColor(255, 200, 0);
		} else {
			g.setColor(128, 255, 255);
		}
		g.fillArc(centerX - half, centerY - half, radius, radius, 0, 360);
	}

	public void update() {
		if (shrinking) {
			if (radius <= 0) {
				finished = true;
				return;
			}
			radius -= 10;
			// Kind 3 regrows after each single shrink step, cycling 16, 6, 10, 14, 4, and so on,
			// so it never finishes.
			if (kind == 3)
				shrinking = false;
		} else {
			radius += 4;
			if (radius > 12)
				shrinking = true;
		}
	}
}
