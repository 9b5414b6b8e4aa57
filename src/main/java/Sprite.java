/*
 * Base game object whose position is stored in fixed point with 8 fractional bits, while callers
 * work in whole units through getPos, setPos and getPosition. collidesWith tests box overlap from
 * per-sprite bounds offsets. update advances the attached view, and paint draws it through the
 * stage's map.
 */
import javax.microedition.lcdui.Graphics;

import app.tilemap.AnimatedTile;

public class Sprite {
	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_JUMPING = 2;
	public static final int STATE_FALLING = 3;
	public static final int STATE_HIT = 4;
	public static final int STATE_DEAD = 5;
	public static final int STATE_SPAWN = 6;
	public static final int STATE_LANDED = 7;
	public static final int DIR_LEFT = 10;
	public static final int DIR_RIGHT = 11;
	public static final int TYPE_SOLID = 100;
	public static final int TYPE_PASSIVE = 101;
	public static final int TYPE_HAZARD = 200;
	public static final int TYPE_ITEM = 201;
	public static final int TYPE_PLAYER = 202;
	public static final int LAYER_BACK = 0;
	public static final int LAYER_MID = 1;
	public static final int ANIM_STILL = 0;
	public static final int ANIM_LOOP = 1;
	public static final int ALIGN_TOP = 0;
	public static final int ALIGN_BOTTOM = 1;
	public int hittable = 1;
	public boolean standable = false;
	public short[] spawnEntry = null;
	public int type = 0;
	public AnimatedTile view = null;
	public int spawnIndex = -1;
	public Hero hero = null;
	public StageLayer stage = null;
	public int health = 0;
	public int maxHealth = 0;
	public int score = 0;
	public int facing = 0;
	public int state = 0;
	public boolean dying = false;
	public boolean dirty = false;
	public Hud hud = null;
	public int[][] bounds = new int[2][2];
	public int zOrder = 5;

	/**
	 * bounds[0] is the min corner and bounds[1] the max corner, both offsets from the position;
	 * touching edges count as a hit, e.g. a right edge at 10 and the other's left edge at 10
	 * collide.
	 */
	public boolean collidesWith(Sprite other) {
		int x1 = getPos(0);
		int y1 = getPos(1);
		int x2 = other.getPos(0);
		int y2 = other.getPos(1);
		if (x1 + bounds[0][0] > x2 + other.bounds[1][0])
			return false;
		if (x1 + bounds[1][0] < x2 + other.bounds[0][0])
			return false;
		if (y1 + bounds[0][1] > y2 + other.bounds[1][1])
			return false;
		if (y1 + bounds[1][1] < y2 + other.bounds[0][1])
			return false;
		return true;
	}

	public void onHit(Sprite other, int damage) {
	}

	public void setSpeed(int index, int w, int h) {
		// Packs w into the bits above the low 8 and h into the low 8 bits; an h outside 0 to 255
		// spills into w's bits.
		speed[index] = w << 8 | h;
	}

	public void onUpdate() {
	}

	public int getPos(int axis) {
		// The arithmetic shift rounds toward negative infinity, so a raw -1 gives -1, not 0.
		return position[axis] >> 8;
	}

	public void setPos(int x, int y) {
		position[0] = x << 8;
		position[1] = y << 8;
	}

	public int[] getPosition() {
		return new int[] { position[0] >> 8, position[1] >> 8 };
	}

	public void update(int keyCode, int action) {
		if (view != null)
			view.nextFrame();
	}

	public void paint(Graphics g) {
		// Needs stage and stage.map set, because the world position is turned into screen
		// coordinates before the view is drawn.
		int[] pos = stage.map.toScreen(getPosition());
		if (view != null)
			view.draw(g, pos[0], pos[1]);
	}

	// coordinates kept in fixed point with 8 fractional bits
	int[] position = new int[2];
	int[] speed = new int[2];
}
