import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero extends Sprite
{
	// Score; crossing a thousand points can give a try
	int points = 0;
	
	// Game modes
	public static int MODE_NORMAL = 0;
	public static int MODE_CLEARED = 1;
	public static int MODE_GAME_OVER = 2;
	
	boolean levelDone = false;
	int mode = MODE_NORMAL;
	
	Image normalImage = null;
	Image altImage = null;
	
	// Animation offsets; the facing (0 or 1) is added to these
	public static final int ANIM_IDLE = 0;
	public static final int ANIM_RUN = 2;
	public static final int ANIM_JUMP = 4;
	public static final int ANIM_STAND = 0;
	public static final int ANIM_ATTACK = 6;
	public static final int ANIM_SHOOT = 8;
	public static final int ANIM_DEAD = 10;
	
	// Facing directions
	public static final int DIR_RIGHT2 = 1;
	public static final int DIR_LEFT2 = 2;
	
	int energy = 0;
	int powerMeter = 0;
	
	// Power tracking
	int power = 0;
	int powerCap = 0;
	
	// Invincibility countdown
	int stunTimer = 0;
	
	// Platform the hero is standing on; position is relative to it while set
	Sprite carriedPlatform = null;
	
	// Screen height below which falling into a pit kills the hero
	static final int MAX_HEIGHT = 64;
	
	// Set with a 30% chance on an enemy hit
	int flinchFlag = 0;
	int flinchTimer = 0;
	Ripple hitEffect = null;
	
	// Extra tries; gained over play time, lost on death
	public int tries = 1;
	
	static final int STATE_STAND = 100;
	static final int STATE_RUN = 101;
	static final int STATE_JUMP = 102;
	static final int STATE_ATTACK = 103;
	static final int STATE_KNOCKBACK = 104;
	
	static final int STATE_GROUND = 105;
	static final int STATE_WARP = 106;
	static final int STATE_RECOVER = 107;
	static final int STATE_BUBBLE = 108;
	static final int STATE_DYING = 109;
	static final int STATE_RESET = 110;
	
	static final int JUMP_VELOCITY = -7;
	static final int JUMP_HEIGHT = 128;
	static final int ACCEL = 170;            // gravity per frame (8.8 fixed point)
	static final int MAX_LEVEL = 3;
	static final int ZERO = 0;
	
	int subState = 0;
	int stateTimer = 0;
	
	int belowTile = 0;
	int tileType = 0;
	
	boolean attackDone = false;
	
	// Fall speed cap
	static final int MAX_VELOCITY = 1536;
	
	int warpDirection = DIR_RIGHT2;
	
	int savedState = 0;
	
	int savedSubState = 0;
	
	int comboCount = -1;
	
	int lastFrame = -1;
	
	int cooldown = 0;
	
	boolean drawBubbles = false;
	
	int[] savedPos = new int[2];
	Sprite savedPlatform = null;
	
	int bubbleRadius = 0;
	// Divisor step for the HUD layout values (Hud.layout)
	int margin = 0;
	// Bubble attack effect
	Overlay bubble = null;
	
	public void onUpdate()
	{
		// Default hitbox
		bounds[0][0] = -8; bounds[0][1] = -24;
		bounds[1][0] = 8; bounds[1][1] = 0;
		levelDone = false;
		mode = MODE_NORMAL;
		int[] healthByTier = {100, 150, 250};  // health per difficulty
		// stage.context.level / 3 must be 0 to 2, so that field must lie in 0 to 8.
		health = healthByTier[stage.context.level / 3];
		maxHealth = health;  // store max for recovery cap
		energy = healthByTier[stage.context.level / 3];
		mode = MODE_NORMAL;
		levelDone = false;
		dying = false;
		drawBubbles = false;
		hittable = 0;
		hero = null;
		facing = 0;
		view.setAnim(ANIM_IDLE+facing, true);  // face right on spawn
		state = STATE_STAND;
		carriedPlatform = null;
	}
	
	public void addPoints(int amount) {
		// Big tick check BEFORE adding — catch first crossing after init
		int prevThousands = points / 1000;
		int newThousands = (points + amount) / 1000;
		// A try is granted only on the first crossing of 1000 points, or when one call jumps more
		// than two whole thousands. For example, 0 plus 1000 (0→1) grants one, but 1500 plus 1000
		// (1→2) grants none.
		if (newThousands - prevThousands > 2 || (newThousands == 1 && prevThousands == 0)) {
			tries++;
			if (tries > 99) tries = 99;  // cap at 99
		}
		points += amount;
	}
	
	@Override
	public int getPos(int axis) {
		if (carriedPlatform != null)
			return carriedPlatform.getPos(axis) + super.getPos(axis);
		return super.getPos(axis);
	}
	
	public int[] getPosition() {
		return new int[]{getPos(0), getPos(1)};
	}
	
	public void paint(Graphics g)
	{
		if (view == null) return;
		// The hero is hidden on even stun frames and so blinks while invincible. Death and respawn
		// also set stunTimer.
		if (stunTimer > 0 && stunTimer % 2 == 0) return;  // invincibility flash
		if (stage.map == null) return;
		int[] sc = stage.map.toScreen(getPosition());
		// Draw bubble around the hero
		if (drawBubbles) {
			// Reset clip to the full screen
			g.setClip(0, 0, 128, 128);
			int bx = sc[0] - bubbleRadius;
			int by = sc[1] - bubbleRadius - 10;
			// Main body — light upper half, dark lower half
			g.setColor(0x80FFFFFF);
			g.fillArc(bx, by, bubbleRadius * 2, bubbleRadius * 2, 0, 180);  // top half
			g.setColor(0x80000000);
			g.fillArc(bx, by, bubbleRadius * 2, bubbleRadius * 2, 180, 180); // bottom (dark)
			// Two inner circles
			g.setColor(0x80FFFFFF);
			g.fillArc(bx, by + bubbleRadius / 2, bubbleRadius, bubbleRadius, 0, 360);
			g.setColor(0x80000000);
			g.fillArc(bx + bubbleRadius, by + bubbleRadius / 2, bubbleRadius, bubbleRadius, 0, 360);
			// Small dots in opposite colours
			g.setColor(0x80000000);
			g.fillArc(bx + bubbleRadius / 4, by + bubbleRadius - bubbleRadius / 4,
					bubbleRadius / 2, bubbleRadius / 2, 0, 360);
			g.setColor(0x80FFFFFF);
			g.fillArc(bx + bubbleRadius / 4 + bubbleRadius, by + bubbleRadius - bubbleRadius / 4,
					bubbleRadius / 2, bubbleRadius / 2, 0, 360);
		}
		// Bubble attack effect overlay
		if (bubble != null) {
			bubble.paintState(g);
		}
		// Draw hero sprite
		view.draw(g, sc[0], sc[1]);
		
		// Draw ripple on top
		if (hitEffect != null) {
			g.setClip(0, 0, 128, 128);
			hitEffect.draw(g);
		}
	}
	
	public void takeDamage(int amount, int source)
	{
		// Stun blocks only positive damage, so healing still applies.
		if (stunTimer > 0 && amount > 0) return;
		if (amount > 0 && state == STATE_BUBBLE) return;  // invincible during bubble attack
		if (state == STATE_WARP) return;    // invincible during level transition
		if (state == STATE_DYING) return;  // no damage during death
		if (source != 0) {
			if (source == 1) {
				// 30% chance to set the flinch flag
				int roll = stage.context.canvas.nextRandom();
				if (Math.abs(roll) % 100 < 30) {
					flinchFlag = 1;
					flinchTimer = 160;
				}
			} else if (source == 2) {
				// 30% chance to lose some energy
				int roll = stage.context.canvas.nextRandom();
				if (Math.abs(roll) % 100 < 30) {
					energy -= 5;
					if (energy < 0) energy = 0;
				}
			}
		}
		health -= amount;
		
		// Negative amounts heal. Healing is capped at the spawn health, maxHealth, and gives no
		// stun, knockback or power.
		if (health > maxHealth)
			health = maxHealth;
		
		if (amount > 0){
			// Stun frames — then recovery
			stunTimer = 64;  // invincibility frames
			// An attack cut short here gives back its widened hitbox.
			bounds[0][0] = -8;
			bounds[1][0] = 8;
			state = STATE_KNOCKBACK;
			
			view.setAnim(ANIM_IDLE+facing, true);
			stateTimer = 0;
			
			// Horizontal knockback — pushed opposite to facing (1 px/frame)
			speed[0] = (facing == 1 ? 1 : -1) << 8;
			speed[1] = 0;
			// Damage ripple at hero position
			int[] hsc = stage.map.toScreen(getPosition());
			hitEffect = new Ripple(hsc[0], hsc[1] + bounds[0][1], 0);
			accumulatePower(amount);
		}
	}
	
	// Power accumulation
	public void accumulatePower(int amount)
	{
		// This local shadows the field. The ceiling is the field plus one, clamped to 3, so with
		// the field at 0 power stops at 1 and powerMeter is held at 100.
		int powerCap = this.powerCap;
		powerCap += 1;
		if (powerCap > 3)
			powerCap = 3;
		
		powerMeter += amount;
		if (powerMeter >= 100)
		{
			if (power < 2)
			{
				powerMeter = 0;
				power ++;
			}
			else
			{
				powerMeter = 100;
				power = 3;
			}
			
			if (power >= powerCap)
			{
				powerMeter = 100;
				power = powerCap;
			}
		}
	}
	
	// Move on X axis; returns 1 when blocked
	int moveX(int dx)
	{
		if (dx == 0) return 0;
		
		int px = getPos(0);
		int py = getPos(1);
		
		// Only tile 0 lets the hero pass sideways. The lookup is at the feet row of the target x.
		int tile = stage.tileAt(px + (dx >> 8), py);
		
		// Left wall boundary — start of the current section
		if (px + (dx >> 8) < StageLayer.sectionEdges[stage.context.level % 2][stage.section] * stage.map.tileSize[0] && dx < 0)
			return 1;
		
		if(tile == 0){
			// No tile — free to move
			position[0] += dx;
			return 0;
		} else {
			return 1;
		}
	}
	
	// Move on Y axis; returns 1 when blocked or landed
	int moveVertical(int dy)
	{
		if (dy == 0) return 0;
		
		int maxStep = 12;
		// One call moves at most 12 px (3072 in 8.8). MAX_VELOCITY is 6 px, so normal falling
		// stays below this.
		if (Math.abs(dy >> 8) > maxStep)
			dy = dy > 0 ? maxStep << 8 : -maxStep << 8;
		
		int px = getPos(0);
		int py = getPos(1);
		
		int tile = stage.tileAt(px, py + (dy >> 8));
		
		// + binds tighter than >>, so this is the tile row of the target position.
		int tileY = (position[1] + dy >> 8) / stage.map.tileSize[1];
		
		// Tiles 0, -1, 2 and 3 can be passed
		if (tile != 0 && tile != -1 && tile != 2 && tile != 3)
		{
			if (tile == 4 && stunTimer <= 0)
				health = -1;
			// This parses as (tileY * tileSize - 1) << 8, one pixel above the blocking tile's top
			// row. For example, tileSize 8 and tileY 5 give y 39 px.
			if (dy > 0) position[1] = tileY * stage.map.tileSize[1] - 1 << 8;  // rest on top of the tile
			return 1;
		}
		
		// Standing on a platform — stop vertical motion
		if (carriedPlatform != null) {
			speed[1] = 0;
			return 1;
		}
		
		for (int si = 0; si < stage.sprites.size() && carriedPlatform == null; si++)
		{
			if(dy<=0) break; // only collide when moving down
			Sprite p = (Sprite)stage.sprites.elementAt(si);
			if (!p.standable) continue;
			
			int platX = p.getPos(0);
			int platY = p.getPos(1);
			
			int platLeft = p.bounds[0][0] + platX;
			int platRight = p.bounds[1][0] + platX;
			int platTop = p.bounds[0][1] + platY;
			
			// The hero lands only when this step, fractions included, crosses the platform top from
			// above it to at or below it, with x inside its hitbox.
			if (px >= platLeft && px <= platRight && (position[1] + dy >> 8) >= platTop && py < platTop)
			{
				carriedPlatform = p;
				
				// Convert world-space position to platform-relative
				position[0] = position[0] - p.position[0];
				// From here the position is platform-relative. x keeps the offset from the
				// platform origin, and y puts the hero's hitbox bottom on the platform's hitbox
				// top, both in 8.8 fixed point.
				position[1] = (p.bounds[0][1] - bounds[1][1]) << 8;  // snap bottom to platform top
				
				speed[1] = 0;
				return 1;  // Stop falling
			}
		}
		
		// No collision — just set vertical position
		position[1] += dy;
		return 0;
	}
	
	void detachFromPlatform()
	{
		// This must run before carriedPlatform is cleared, or the relative offset would be read as
		// a world position and the hero would jump.
		if (carriedPlatform != null)
		{
			position[0] = carriedPlatform.position[0] + position[0];
			position[1] = carriedPlatform.position[1] + position[1];
			carriedPlatform = null;
		}
	}
	
	// Handle STATE_STAND input
	void handleIdleInput(int keyCode, int action)
	{
		view.setAnim(ANIM_IDLE+facing, true);
		switch(keyCode){
		case Canvas.UP:
	{
		// Jump straight up
		setSpeed(1, JUMP_VELOCITY, JUMP_HEIGHT);
		view.setAnim(ANIM_JUMP + facing, true);
		
		detachFromPlatform();
		state = STATE_JUMP;
	}break;
		case Canvas.LEFT:
		{
			// Walk left
			setSpeed(0, -3, 0);
			facing = 1;
			view.setAnim(ANIM_RUN+facing, true);
			state = STATE_RUN;
		}break;
		case Canvas.RIGHT:
		{
			// Walk right
			facing = 0;
			view.setAnim(ANIM_RUN+facing, true);
			setSpeed(0, 3, 0);
			state = STATE_RUN;
		}break;
		case Canvas.GAME_A:
			// Bubble attack — needs at least one power level
			if (power >= 1)
			{
				state = STATE_BUBBLE;
				subState = 0;
			}
			break;
		case Canvas.KEY_NUM1:
		{
			// Jump to the left
			facing = 1;
			setSpeed(1, JUMP_VELOCITY, JUMP_HEIGHT);
			setSpeed(0, -3, 0);
			view.setAnim(ANIM_JUMP+facing, true);
			state = STATE_JUMP;
			detachFromPlatform();
		}break;
		case Canvas.KEY_NUM3:
		{
			// Jump to the right
			facing = 0;
			setSpeed(1, JUMP_VELOCITY, JUMP_HEIGHT);
			setSpeed(0, 3, 0);
			view.setAnim(ANIM_JUMP+facing, true);
			detachFromPlatform();
			state = STATE_JUMP;
		}break;
		}
		
		// Handle action key for attack
		switch(action)
		{
	case Canvas.FIRE:
		if(cooldown==0)
		{
			view.setAnim(ANIM_ATTACK+facing, false);
			state = STATE_ATTACK;
			attackDone = false;
			lastFrame = 0;
			comboCount = 0;
		}
		break;
		}
		
		// This runs last, so a fall overrides any state chosen by the keys this frame.
		if (isFalling())
		{
			speed[1] = speed[0] = 0;
			detachFromPlatform();
			view.setAnim(ANIM_JUMP+facing, true);
			state = STATE_JUMP;
		}
	}
	
	// Handle STATE_RUN input
	void handleRunInput(int keyCode, int action)
	{
		switch(keyCode){
		case Canvas.LEFT:
			if (facing != 1)
			{
				facing = 1;
				view.setAnim(ANIM_RUN+facing, true);
				setSpeed(0, -3, 0);
			}
			break;
		case Canvas.RIGHT:
			if (facing != 0)
			{
				facing = 0;
				view.setAnim(ANIM_RUN+facing, true);
				setSpeed(0, 3, 0);
			}
			break;
		default:
			// Key released — stop walking
			state = STATE_STAND;
			view.setAnim(ANIM_IDLE+facing, true);
			speed[1] = speed[0] = 0;
			break;
		}
		
		moveX(speed[0]);
		// Tiles 2 and 3 never start a fall while running.
		if (tileType != 2 && tileType != 3 && isFalling())
		{
			speed[1] = speed[0] = 0;
			detachFromPlatform();
			view.setAnim(ANIM_JUMP+facing, true);
			state = STATE_JUMP;
		}
	}
	
	boolean isAirborne()
	{
		return tileType == 2 || tileType == 3;
	}
	
	boolean isFalling(){
		if (state == STATE_JUMP) return false;
		if (carriedPlatform != null)
		{
			Sprite p = carriedPlatform;
			int worldX = position[0] >> 8;
			// position[0] is platform-relative here, so it is compared with the platform hitbox
			// edges directly. Stepping past either edge counts as falling.
			if (worldX >= p.bounds[0][0] && worldX <= p.bounds[1][0])
				return false;
			return true;
		}
		return tileType == 0 && tileType != 2 && tileType != 3;
	}
	
	void handleJumpInput(int keyCode, int action)
	{
		// Apply gravity
		speed[1] += ACCEL;
		// 170/256 is about 0.66 px per frame added, up to 1536, which is 6 px per frame.
		if (speed[1] > MAX_VELOCITY) speed[1] = MAX_VELOCITY;
		
		switch(keyCode){
		case Canvas.LEFT:
		case Canvas.KEY_NUM1:
		{
			facing = 1;
			view.setAnim(ANIM_JUMP+facing, true);
			setSpeed(0, -3, 0);
		}break;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM3:
		{
			facing = 0;
			view.setAnim(ANIM_JUMP+facing, true);
			setSpeed(0, 3, 0);
		}break;
		// DOWN keeps the current horizontal speed. Any other unlisted key, including none, stops
		// it.
		case Canvas.DOWN:
			break;
		default:
		{
			speed[0] = 0;
		}break;
		
		}
		
		moveX(speed[0]);
		if (moveVertical(speed[1]) != 0)
		{
			// Negative speed[1] means moving up, so a block there is a ceiling; otherwise it is a
			// landing.
			if (speed[1] < 0)
			{
				// Jump blocked — hit ceiling
				speed[1] = 0;
			}
			else
			{
				// landed — transition to STATE_STAND
				state = STATE_STAND;
				view.setAnim(ANIM_IDLE+facing, true);
			}
		}
	}
	
	// Main update loop
	public void update(int keyCode, int action)
	{
		
		// Update animation
		if (view != null)
			view.nextFrame();
		if (hitEffect != null) hitEffect.update();
		// Out of health — start dying
		if (health <= 0 && state != STATE_DYING)
		{
			dying = true;
			state = STATE_DYING;
			subState = 0;
		}
		
		// Stun timer countdown
		stunTimer--;
		if (stunTimer < 0) stunTimer = 0;
		
		// Cooldown countdown
		cooldown--;
		if (cooldown < 0) cooldown = 0;
		
		// Flinch timer countdown
		flinchTimer--;
		if (flinchTimer < 0) { flinchTimer = 0; flinchFlag = 0; }
		
		// Check tiles at the feet
		int px = getPos(0);
		// One pixel below the feet, so tileType is the tile stood on and belowTile the tile at the
		// feet.
		int py = getPos(1)+1;
		int[] sc = this.stage.map.toScreen(getPosition());
		tileType = this.stage.tileAt(px, py);
		belowTile = this.stage.tileAt(px, py-1);
		
		// Lava below — instant death
		if (tileType == 4 && stunTimer == 0 && state != STATE_DYING)
		{
			health = 0;
			dying = true;
			state = STATE_DYING;
			subState = 0;
		}
		
		// Fell into a pit below the screen
		if (tileType == -1 && state != STATE_DYING && state != STATE_BUBBLE
				&& sc[1] > MAX_HEIGHT)
		{
			state = STATE_DYING;
			subState = 0;
			dying = true;
		}
		
		// Screen edge reached — scroll to the next section
		if (state != STATE_WARP)
		{
			int edge = stage.edgeCheck(getPos(0));
			if (edge != 0 && stage.scrollState == 0)
			{
				// The state is saved so control resumes unchanged once scrolling ends. Damage is
				// ignored meanwhile.
				savedState = state;
				savedSubState = subState;
				state = STATE_WARP;
				stateTimer = 0;
				if (edge == 1)
				{
					stage.startMove(1, 4);
					warpDirection = 1;
				}
				else
				{
					stage.startMove(0, 4);
					warpDirection = 0;
				}
			}
		}
		
		// After the last section: switch mode once no hittable sprite is left
		if (!dying && levelDone && mode != MODE_CLEARED)
		{
			int remaining = 0;
			for (int si = 0; si < stage.sprites.size(); si++)
			{
				Sprite s = (Sprite)stage.sprites.elementAt(si);
				if (s.hittable == 1) { remaining++; break; }
			}
			if (remaining == 0)
			{
				mode = MODE_CLEARED;
				stunTimer = 0;
			}
		}
		
		// Handle current state
		switch (state)
		{
		case 0:
			view.setAnim(ANIM_IDLE, true);
			// Default state — go to standing
			subState = 0;
			state = STATE_STAND;
			break;
		case STATE_STAND:
			handleIdleInput(keyCode, action);
			break;
		case STATE_RUN:
			handleRunInput(keyCode, action);
			break;
		case STATE_JUMP:
			handleJumpInput(keyCode, action);
			break;
		case STATE_ATTACK:
			handleAttack(keyCode, action);
			break;
		case STATE_KNOCKBACK:
			// Knockback — horizontal push plus gravity
			moveX(speed[0]);
			moveVertical(speed[1]);
			speed[1] += ACCEL;
			// Capped as in a jump: a step of more than a tile lands the hero inside the ground.
			if (speed[1] > MAX_VELOCITY) speed[1] = MAX_VELOCITY;
			// Post-increment means the check sees 0 to 17, so knockback lasts 18 frames. About 46
			// of the 64 stun frames remain once control returns.
			if (stateTimer++ > 16)
			{
				stateTimer = 0;
				state = STATE_STAND;
			}
			break;
		case STATE_WARP:
			if (stateTimer < 32)
			{
				// Edge 1 moves the hero left 1 px per frame, the other edge right, for at most 32
				// frames.
				moveX(warpDirection == 1 ? -256 : 256);
				stateTimer++;
			}
			if (stage.isMoveFinished())
			{
				stateTimer = 0;
				state = savedState;
				subState = savedSubState;
				stage.scrollState = 0;
				// Reaching either of the last two section edges ends the level and rebuilds sprites
				// for the visible area. The table rows of the removed sprites get their spawned
				// flag cleared, as the cull does, so what is in view (the boss too) spawns again.
				if (stage.section >= StageLayer.sectionEdges[stage.context.level % 2].length - 2)
				{
					stage.scrollState = 2;
					levelDone = true;
					
					for (int si = 0; si < stage.sprites.size(); si++)
					{
						Sprite s = (Sprite)stage.sprites.elementAt(si);
						if (s.spawnIndex != -1) s.spawnEntry[6] = 0;
					}
					stage.sprites.removeAllElements();
					stage.spawnVisibleSprites();
					
				}
			}
			break;
		case STATE_BUBBLE:
			handleBubbleSequence();
			break;
		case STATE_DYING:
			handleDeath();
			break;
		case STATE_RESET:
			resetState();
			break;
		}
	}
	
	void handleAttack(int keyCode, int action)
	{
		// Extend the hitbox in the facing direction; frame 5 reaches further
		switch (view.frame)
		{
		case 5:
			// facing 1 faces left, so the left edge is pushed out; facing right pushes the right
			// edge. The reset below restores ±8.
			bounds[facing == 1 ? 0 : 1][0] = facing == 1 ? -40 : 40;
			break;
		default:
			bounds[facing == 1 ? 0 : 1][0] = facing == 1 ? -20 : 20;
			break;
		}
		
		if (lastFrame != view.frame || view.finished)
		{
			// The combo goes on only while comboCount is at least the current frame. Each fire
			// press adds one, so without presses the attack ends on reaching frame 1.
			if (comboCount >= view.frame && !view.finished)
			{
				lastFrame = view.frame;
				if (lastFrame > 1)
				{
					// Lunge forward
					if (facing == 1)
						moveX(lastFrame == 5 ? -1024 : -512);
					else
						moveX(lastFrame == 5 ? 1024 : 512);
					
					if (isFalling())
					{
						// The next frame sees lastFrame -1 and comboCount -1, so the reset branch
						// ends the attack there.
						comboCount = -1;
						lastFrame = -1;
						return;
					}
				}
			}
			else
			{
				// Attack complete - reset
				lastFrame = -1;
				state = STATE_STAND;
				view.setAnim(ANIM_IDLE+facing, true);
				bounds[0][0] = -8;
				bounds[1][0] = 8;
				cooldown = 6;
				comboCount = -1;
				lastFrame = -1;
			}
		}
		
		// Fire button continues the combo
		if (action == Canvas.FIRE)
			comboCount++;
	}
	
	// Return to the saved state
	void resetState()
	{
		subState = 0;
		state = savedState;
	}
	
	// Death and respawn
	void handleDeath()
	{
		switch (subState)
		{
		case 0:
			health = 0;
			powerMeter = 0;
			power = 0;
			view.setAnim(ANIM_DEAD+facing, true);
			subState++;
			stunTimer = 32;
			break;
		case 1:
			// Sink while the timer runs
			moveVertical(512);
			// stunTimer counts down in update, so the hero sinks up to 64 px over 32 frames at 2
			// px each.
			if (stunTimer <= 0)
			{
				subState++;
				detachFromPlatform();
			}
			break;
		case 2:
			tries--;                    // one try per death
			// A death with tries already at 0 ends in game-over mode. With the starting value of 1,
			// that is the second death unless tries were gained.
			if (tries < 0) {
				// No tries left
				mode = MODE_GAME_OVER;
				subState++;
				break;
			}
			subState = 100;
			stateTimer = 0;
			break;
		case 100:
			stateTimer++;
			// This counts 1 to 33, so respawn waits 33 frames.
			if (stateTimer > 32) {
				stateTimer = 0;
				subState++;
			}
			break;
		case 101:
			int baseX = this.stage.map.cameraPos[0];
			int sectionX = StageLayer.sectionEdges[this.stage.context.level % 2][this.stage.section];
			int spawnX = sectionX * this.stage.map.tileSize[0];
			// The spawn is never left of the section start, even when the camera shows more.
			if (spawnX > baseX) baseX = spawnX;
			// Find the first column with an empty tile above a standable one
			int camBottom = this.stage.map.cameraPos[1] + this.stage.map.blockTiles[1] * this.stage.map.tileSize[1];
			for (int col = 0; col < this.stage.map.blockTiles[0]; col++) {
				for (int row = this.stage.map.blockTiles[1] - 1; row >= 0; row--) {
					// Rows are scanned from the top of the view downwards. checkX is the tile one
					// row above checkY: it must be empty, and checkY must be 1, 2 or 3.
					int checkX = this.stage.tileAt(baseX + col * this.stage.map.tileSize[0], camBottom - row * this.stage.map.tileSize[1] - this.stage.map.tileSize[1]);
					int checkY = this.stage.tileAt(baseX + col * this.stage.map.tileSize[0], camBottom - row * this.stage.map.tileSize[1]);
					if (checkX == 0 && (checkY == 1 || checkY == 2 || checkY == 3)) {
						// Valid — place hero just above solid tile
						carriedPlatform = null;
						// The feet land one pixel above the standable tile. If no column fits, the
						// state stays at 101 and the search repeats next frame.
						setPos(baseX + col * this.stage.map.tileSize[0], (camBottom - row * this.stage.map.tileSize[1]) / this.stage.map.tileSize[1] * this.stage.map.tileSize[1] - 1);
						stunTimer = 32;
						speed[1] = speed[0] = 0;
						health = maxHealth;
						powerMeter = 0;
						power = 0;
						state = STATE_STAND;
						subState = 0;
						dying = false;
						return;
					}
				}
			}
			break;
		}
	}
	
	// Bubble attack sequence; the kind depends on the power level
	void handleBubbleSequence()
	{
		int[] pos = getPosition();
		switch (subState)
		{
		case 0:
			// GAME_A enters here only with power 1 or more. The three kinds cost 20, 40 and 80
			// energy, and power and its meter reset whichever kind runs.
			if (power == 1 || power == 2)
			{
				// Power 1 or 2 — shoot one or three bubbles
				subState = 200;
				stateTimer = power == 1 ? 1 : 3;
				energy -= power == 1 ? 20 : 40;
			}
			else if (power == 3)
			{
				// Power 3 — screen-wide bubble attack
				subState = 300;
				stateTimer = 0;
				energy -= 80;
			}
			powerMeter = 0;
			power = 0;
			break;
			
		// ── Power 1-2: shoot bubbles ──
		case 200:
			view.setAnim(ANIM_SHOOT+facing, false);
			subState = 201;
			break;
		case 201:
			if (view.finished)
			{
				Bubble shot = (Bubble)stage.spawnSprite(
						201, facing,
						getPos(0) + (facing == 1 ? -32 : 32),
						getPos(1) - 16 + 8);
				stage.addSprite(shot);
				stateTimer--;
				// Each bubble loops 200→201 once, so power 2 plays the shoot animation three
				// times.
				subState = stateTimer > 0 ? 200 : 202;
			}
			break;
		case 202:
			view.setAnim(ANIM_IDLE+facing, true);
			state = STATE_STAND;
			subState = 0;
			break;
			
		// ── Power 3: screen-wide bubble attack ──
		case 300:
			bubble = new Overlay(stage.context.canvas, stage.context.font);
			bubble.setState(Overlay.STATE_STREAKS);
			// Pass hero screen position to the effect
			int[] sc = stage.map.toScreen(pos);
			bubble.values[0] = sc[0];
			stage.context.paused = true;
			// Position and platform are saved, and the position is made world-space so the rise
			// does not follow a platform. Case 310 restores both, so the hero returns to the
			// starting spot.
			savedPos[0] = position[0];
			savedPos[1] = position[1];
			savedPlatform = carriedPlatform;
			if (carriedPlatform != null)
			{
				position[0] = carriedPlatform.position[0] + position[0];
				position[1] = carriedPlatform.position[1] + position[1];
			}
			carriedPlatform = null;
			stateTimer = 0;
			subState++;
			view.setAnim(ANIM_JUMP+facing, true);
			break;
		case 301:
			bubble.updateState();
			// Rise until near the top of the screen
			if (stage.map.toScreen(pos)[1] > MAX_HEIGHT)
			{
				position[1] -= 1024;
			}
			else
			{
				// Start drawing the bubble
				drawBubbles = true;
				bubbleRadius = 0;
				subState++;
				stateTimer = 0;
			}
			break;
		case 302:
			// Grow the bubble
			stateTimer++;
			bubbleRadius++;
			// The bubble grows 1 px per frame for 33 frames, ending at radius 33.
			if (stateTimer > 32)
			{
				stateTimer = 0;
				subState++;
			}
			break;
		case 303:
			// Wait
			stateTimer++;
			if (stateTimer > 32)
			{
				subState++;
				stateTimer = 0;
			}
			break;
		case 304:
			bubble.updateState();
			bubble.counter++;
			if (bubble.counter > 32)
			{
				bubbleRadius = 0;
				subState++;
				stateTimer = 0;
			}
			break;
		case 305:
			bubble.updateState();
			stateTimer++;
			if (stateTimer > 16)
			{
				drawBubbles = false;
				view.setAnim(ANIM_JUMP+facing, true);
				stateTimer = 0;
				subState++;
			}
			break;
		case 306:
			// Rise to top of screen
			bubble.updateState();
			if (stage.map.toScreen(pos)[1] > 8)
			{
				// The hero rises 8 px per frame until within 8 px of the screen top.
				position[1] -= 2048;
			}
			else
			{
				subState++;
			}
			break;
		case 307:
			bubble.updateState();
			bubble.counter--;
			if(bubble.counter<0){
				stateTimer=0;
				bubble = new Overlay(stage.context.canvas, stage.context.font);
				bubble.setState(Overlay.STATE_PARTICLES);
				subState++;
			}
			break;
		case 308:
			bubble.updateState();
			// Hit every sprite in the level
			for (int i = 0; i < stage.sprites.size(); i++)
			{
				Sprite enemy = (Sprite)stage.sprites.elementAt(i);
				// Every sprite takes 15 on every frame until the script ends, not just once.
				enemy.onHit(this, 15);
			}
			if (bubble.scriptDone)
			{
				stateTimer = 0;
				subState++;
			}
			break;
		case 309:
			stateTimer++;
			if (stateTimer > 16)
			{
				stateTimer = 0;
				subState++;
			}
			break;
		case 310:
			// Unfreeze — restore position
			stage.context.paused = false;
			bubble = null;
			state = STATE_STAND;
			position[0] = savedPos[0];
			position[1] = savedPos[1];
			carriedPlatform = savedPlatform;
			powerMeter = 0;
			power = 0;
			subState = 0;
			break;
		}
		
		// This runs on every call, so a cost that overdraws energy leaves 0.
		if (energy < 0) energy = 0;
	}
}
