/*
 * Runs two kinds of map object chosen by the type set at spawn. Type 10 is a platform that the
 * hero can stand on and that patrols between solid tiles one pixel per update. Type 200 is a
 * pulsing shot that flies by its velocity, hurts the hero on contact and reports back to the
 * Monster that fired it. onUpdate sets the hit box once after spawning, and update moves and tests
 * each tick. paint draws at the screen position that update also refreshes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Behaviour depends on type: 10 is the hero's carriedPlatform candidate, and 200 is a shot
 * with no view.
 */
public class Enemy extends Sprite {
	int screenX;
	int screenY;
	static int score2 = 0;
	static int lives2 = 0;
	boolean facingRight = true;
	int health2 = 0;
	int tickCount = 0;
	boolean grounded;
	/**
	 * Patrol direction for type 10: true steps up or left, false steps down or right. A solid tile
	 * probed on the current side flips it.
	 */
	boolean movingBack = true;
	int[] velocity = new int[2];
	/**
	 * Shot diameter in pixels. update pulses it 2, 4, 6, 8, then repeats 3, 5, 7, 2, 4, 6, 8, so
	 * it never exceeds 8.
	 */
	int size = 0;
	boolean shrinking = false;
	boolean attacking = false;
	int animFrame = 0;
	Monster shooter;
	int delayTimer = 0;
	/**
	 * Latched true the first time the hero's carriedPlatform is this object and never cleared, so
	 * a vertical platform keeps patrolling after the hero steps off.
	 */
	private boolean carried = false;

	public void init() {
	}

	public void paint(Graphics graphics) {
		int[] screenPos = this.stage.map.toScreen(this.getPosition());
		this.screenX = screenPos[0];
		this.screenY = screenPos[1];
		if (this.view != null) {
			try {
				this.view.draw(graphics, this.screenX, this.screenY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Shots have no view, so they are drawn as a red-orange disc 4 px wider than size with a
		// yellow disc of diameter size on the same center.
		if (this.type == 200) {
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(255, 50, 0);
			int radius = this.size / 2;
			graphics.fillArc(this.screenX - radius - 2, this.screenY - radius - 2, this.size + 4, this.size + 4, 0, 360);
			graphics.setColor(255, 200, 0);
			graphics.fillArc(this.screenX - radius, this.screenY - radius, this.size, this.size, 0, 360);
		}

	}

	public void update(int keyCode, int action) {
		++this.tickCount;
		int phase = this.tickCount % 10;
		int[] screenPos = this.stage.map.toScreen(this.getPosition());
		this.screenX = screenPos[0];
		this.screenY = screenPos[1];
		switch(this.type) {
			case 10:
				if (this.hero.carriedPlatform == this) {
					this.carried = true;
				}

				int ahead;
				int behind;
				// Mode 0 moves vertically and only once carried. It probes the tiles 18 px below
				// and above, turns away from a solid one, and steps 1 px toward the open side.
				if (this.spawnEntry[4] == 0 && this.carried) {
					ahead = this.stage.tileAt(this.getPos(0), this.getPos(1) + 18);
					behind = this.stage.tileAt(this.getPos(0), this.getPos(1) - 18);
					if (ahead != 0) {
						this.movingBack = true;
					}

					if (behind != 0) {
						this.movingBack = false;
					}

					if (ahead == 0 && !this.movingBack) {
						this.setPos(this.getPos(0), this.getPos(1) + 1);
					} else if (behind == 0 && this.movingBack) {
						this.setPos(this.getPos(0), this.getPos(1) - 1);
					}
				}

				// Mode 1 moves horizontally whether carried or not, probing 38 px right and 2 px
				// left of x. Reaching the camera's left edge also sends it right.
				if (this.spawnEntry[4] == 1) {
					ahead = this.stage.tileAt(this.getPos(0) + 38, this.getPos(1));
					behind = this.stage.tileAt(this.getPos(0) - 2, this.getPos(1));
					if (ahead != 0) {
						this.movingBack = true;
					}

					if (behind != 0 || this.getPos(0) <= this.stage.map.cameraPos[0]) {
						this.movingBack = false;
					}

					if (ahead == 0 && !this.movingBack) {
						this.setPos(this.getPos(0) + 1, this.getPos(1));
					} else if (behind == 0 && this.movingBack) {
						this.setPos(this.getPos(0) - 1, this.getPos(1));
					}
				}
				break;
			case 200:
				// The first exit path a shot takes decrements the shooter's phase, once.
				if (this.velocity[0] == 0 && this.velocity[1] == 0) {
					this.dirty = true;
					--this.shooter.phase;
				}

				if (this.screenY >= 109 && !this.dirty) {
					this.dirty = true;
					--this.shooter.phase;
				}

				if (this.shrinking) {
					this.size -= 5;
					this.shrinking = false;
				} else {
					this.size += 2;
					if (this.size > 6) {
						this.shrinking = true;
					}
				}

				if (this.screenY < 109) {
					this.setPos(this.getPos(0) + this.velocity[0], this.getPos(1) + this.velocity[1]);
				}

				int[] ownerPos = this.stage.map.toScreen(this.hero.getPosition());
				// 命中主角判定
				if (this.screenX <= ownerPos[0] + this.hero.bounds[1][0] && this.screenX >= ownerPos[0] + this.hero.bounds[0][0] && this.screenY <= ownerPos[1] && this.screenY > ownerPos[1] + this.hero.bounds[0][1] && this.hero.view.state != 8 && this.hero.view.state != 9) {
					this.hero.takeDamage(7, 1);
					if (!this.dirty) --this.shooter.phase;
					this.dirty = true;
					this.shooter.shotHit = true;
				}

				if ((this.screenX < -20 || this.screenX > 148) && !this.dirty) {
					this.dirty = true;
					--this.shooter.phase;
				}
			default:
		}
	}

	public void onUpdate() {
		switch(this.type) {
			case 10:
				this.bounds[0][0] = 0;
				this.bounds[0][1] = 0;
				this.bounds[1][0] = 26;
				this.bounds[1][1] = 13;
				this.view.setAnim(0, false);
				this.setPos(this.getPos(0) - 3, this.getPos(1));
				this.standable = true;
				this.hittable = 0;
				return;
			case 200:
				this.bounds[0][0] = -4;
				this.bounds[0][1] = -4;
				this.bounds[1][0] = 4;
				this.bounds[1][1] = 4;
			default:
		}
	}
}
