import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.tilemap.TileLayer;

public class StageLayer {
	/**
	 * Section boundaries in tiles, one row per level parity (level % 2); section and section +
	 * 1 pick the current section's left and right edge. With 8-pixel tiles, row 0 at section 1
	 * spans 40..60 tiles, which is 320..480 px.
	 */
	public static final int[][] sectionEdges = {{0,0x28,0x3c,0x64,0x82,0xbe,0xc8},{0,0x14,0xaa,0xb4,0xbe}};
	// 地图图层，初始值为空
	TileLayer map = null;
	static final int DIR_NONE = 0;
	static final int DIR_LEFT = 1;
	static final int DIR_RIGHT = 2;
	// 1:正在滚动切换到相邻区段
	int scrollState = 0;
	Hero hero = null;
	static final int KIND_ZERO = 0;
	static final int KIND_ONE = 1;
	static final int KIND_TWO = 2;
	static final int TYPE_TWO = 2;
	static final int TYPE_THREE = 3;
	static final int TYPE_FOUR = 4;
	static final int TYPE_FIVE = 5;
	static final int TYPE_SIX = 6;
	static final int TYPE_SEVEN = 7;
	static final int TYPE_EIGHT = 8;
	static final int TYPE_NINE = 9;
	static final int TYPE_TEN = 10;
	int blockWidth = 0;
	int blockHeight = 0;
	boolean active = true;
	int section = 0;
	Vector sprites = new Vector();
	public int spawnMargin = 16;
	public int cullMargin = 64;
	int moveDirection = 0;
	int moveSpeed = 0;
	int targetX = 0;
	int targetY = 0;
	boolean moveDone = false;
	int[] pendingPos = new int[2];
	public int tileScale = 4;
	public int gridSize = 4;
	public GameScreen context = null;

	public static final int NO_INDEX = -1;
	public static final int IDX_TYPE = 0;
	public static final int IDX_ROW = 1;
	public static final int IDX_COL = 2;
	public static final int IDX_EXTRA = 3;
	public static final int IDX_SPAWNED = 4;

	/**
	 * Returns 2 (DIR_RIGHT) once x is within 8 px of the current section's right edge, otherwise
	 * 0. It always returns 0 while scrollState is 2. section + 1 must stay inside the row, so
	 * section is at most 3 for odd levels.
	 */
	public int edgeCheck(int x) {
		if (this.scrollState == DIR_RIGHT) {
			return 0;
		}
		int rightEdge = sectionEdges[this.context.level % 2][this.section + 1] * this.map.tileSize[0] - 8;
		if (x >= rightEdge) {
			return 2;
		}
		return 0;
	}

	public void addSprite(Sprite sprite) {
		if (this.sprites != null) {
			this.sprites.addElement(sprite);
		}

	}

	/**
	 * The type picks both the class and the animation, and several types share one. Type 200 gets
	 * no view, so Enemy.paint draws it by hand.
	 */
	public Sprite spawnSprite(int type, int facing, int x, int y) {
		Sprite sprite;
		switch (type) {
			case 0:
			case 1:
				sprite = new Monster();
				sprite.view = this.context.animations[2].createView();
				break;
			case 2:
			case 3:
			case 7:
				sprite = new Monster();
				sprite.view = this.context.animations[3].createView();
				break;
			case 4:
				sprite = new Monster();
				sprite.view = this.context.animations[9].createView();
				break;
			case 5:
				sprite = new Pickup();
				sprite.view = this.context.animations[4].createView();
				break;
			case 6:
				sprite = new Pickup();
				sprite.view = this.context.animations[5].createView();
				break;
			case 10:
				sprite = new Enemy();
				sprite.view = this.context.animations[10].createView();
				break;
			case 11:
				sprite = new Pickup();
				sprite.view = this.context.animations[6].createView();
				break;
			case 101:
				sprite = new Sprite();
				sprite.view = this.context.animations[1].createView();
				break;
			case 200:
				sprite = new Enemy();
				break;
			case 201:
				sprite = new Bubble();
				sprite.view = this.context.animations[7].createView();
				break;
			case 202:
				sprite = new Pickup();
				sprite.view = this.context.animations[8].createView();
				break;
			default:
				sprite = new Sprite();
		}

		// onUpdate must run last because it reads type, position and view. For type 10 it
		// plays the view and shifts x.
		sprite.hero = this.context.hero;
		sprite.stage = this;
		sprite.setPos(x, y);
		sprite.type = type;
		sprite.facing = facing;
		sprite.hud = this.context.hud;
		sprite.onUpdate();
		return sprite;
	}

	/**
	 * blockWidth and blockHeight are the pixel size of one screen block, tileSize * blockTiles. For
	 * example, 8 px * 16 tiles gives 128.
	 */
	public void loadStage(int startX, int startY, TileLayer tileMap) {
		this.map = tileMap;
		tileMap.setCamera(new int[]{startX, startY});
		this.sprites.removeAllElements();
		this.blockWidth = this.map.tileSize[0] * this.map.blockTiles[0];
		this.blockHeight = this.map.tileSize[1] * this.map.blockTiles[1];
		this.section = 0;
		this.scrollState = 0;
	}

	/**
	 * Orders rows by their column field (index 1) so spawnVisibleSprites can search them by
	 * column.
	 */
	public void sortSpawnTable() {
		if (this.spawnTable != null) {
			// 按横向坐标冒泡排序
			for(int pass = 1; pass < this.spawnTable.length; ++pass) {
				for(int index = 0; index < this.spawnTable.length - pass; ++index) {
					if (this.spawnTable[index][1] > this.spawnTable[index + 1][1]) {
						short[] swap = this.spawnTable[index + 1];
						this.spawnTable[index + 1] = this.spawnTable[index];
						this.spawnTable[index] = swap;
					}
				}
			}

		}
	}

	/**
	 * Follows the hero unless the hero is dying. The center is kept half a block inside the section
	 * edges, so the view never shows a neighbouring section.
	 */
	void updateCamera() {
		if (!this.hero.dying) {
			int[] center = new int[]{this.hero.getPos(0),this.hero.getPos(1)};
			// 镜头限制在当前区段内
			if (center[0] >= sectionEdges[this.context.level % 2][this.section + 1] * this.map.tileSize[0] - this.blockWidth / 2) {
				center[0] = sectionEdges[this.context.level % 2][this.section + 1] * this.map.tileSize[0] - this.blockWidth / 2;
			} else if (center[0] <= sectionEdges[this.context.level % 2][this.section] * this.map.tileSize[0] + this.blockWidth / 2) {
				center[0] = sectionEdges[this.context.level % 2][this.section] * this.map.tileSize[0] + this.blockWidth / 2;
			}

			this.map.centerOn(center[0], center[1]);
		}
	}

	public boolean isMoveFinished() {
		// Outside a scroll this reports finished at once.
		return this.scrollState != 1 ? true : this.moveDone;
	}

	/**
	 * Direction 1 scrolls left, anything else right. cameraPos[0] is first rounded to a block
	 * start. With blockWidth 128 and cameraPos 256, the left target is 192 and the right target is
	 * 448, the centers of the adjacent blocks. section changes here, before the scroll runs.
	 */
	public void startMove(int direction, int speed) {
		this.scrollState = 1;
		this.moveDirection = direction;
		this.moveSpeed = speed;
		this.targetX = (this.map.cameraPos[0] + this.blockWidth / 2) / this.blockWidth * this.blockWidth;
		if (direction == 1) {
			this.targetX -= this.blockWidth / 2;
		} else {
			this.targetX += 3 * this.blockWidth / 2;
		}

		this.targetY = this.map.targetPos[1] / this.blockHeight * this.blockHeight + this.blockHeight / 2;
		this.section = direction == 1 ? this.section - 1 : this.section + 1;
		this.moveDone = false;
	}

	/**
	 * Keeps the game paused on every step until x reaches its target. Steps are clamped so they
	 * never overshoot.
	 */
	void stepMove() {
		this.context.paused = true;
		int next = 0;
		int current;
		// 先纵向对齐，再横向滚动
		if (this.map.targetPos[1] != this.targetY) {
			current = this.map.targetPos[1];
			if (current > this.targetY) {
				next = current - Math.abs(this.moveSpeed);
				if (next < this.targetY) {
					next = this.targetY;
				}
			} else {
				next = current + Math.abs(this.moveSpeed);
				if (next > this.targetY) {
					next = this.targetY;
				}
			}

			this.map.centerOn(this.map.targetPos[0], next);
		} else if (this.map.targetPos[0] != this.targetX) {
			current = this.map.targetPos[0];
			if (current > this.targetX) {
				next = current - this.moveSpeed;
				if (next < this.targetX) {
					next = this.targetX;
				}
			} else {
				next = current + this.moveSpeed;
				if (next > this.targetX) {
					next = this.targetX;
				}
			}

			if (next == this.targetX) {
				this.moveDone = true;
				this.context.paused = false;
			}

			this.map.centerOn(next, this.map.targetPos[1]);
		}

	}

	/**
	 * Spawn rows hold the type at [0], the column at [1], the row at [2] and a spawned flag at
	 * [6]. The window is the view plus spawnMargin px, in tiles.
	 */
	void spawnVisibleSprites() {
		if (this.active && this.spawnTable != null && this.spawnTable.length != 0) {
			int low = 0;
			int high = this.spawnTable.length - 1;
			int minCol = (this.map.cameraPos[0] - this.spawnMargin) / this.map.tileSize[0];
			int maxCol = (this.map.cameraPos[0] + this.spawnMargin + this.map.viewSize[0]) / this.map.tileSize[0];
			int minRow = (this.map.cameraPos[1] - this.spawnMargin) / this.map.tileSize[1];
			int maxRow = (this.map.cameraPos[1] + this.map.viewSize[1] + this.spawnMargin) / this.map.tileSize[1];

			// 二分查找视野左侧附近的第一个刷怪点
			while(high - low > 1) {
				int mid = low + high >> 1;
				if (this.spawnTable[mid][1] < minCol) {
					low = (high + low) / 2;
				} else {
					if (this.spawnTable[mid][1] <= minCol) {
						low = mid;
						break;
					}

					high = (high + low) / 2;
				}
			}

			// The scan continues past low to the end of the table; only maxCol limits which rows
			// spawn.
			for(int index = low; index < this.spawnTable.length; ++index) {
				if (this.spawnTable[index][1] < maxCol && this.spawnTable[index][2] >= minRow && this.spawnTable[index][2] <= maxRow && this.spawnTable[index][6] == 0) {
					this.spawnTable[index][6] = 1;
					Sprite spawned = this.spawnSprite(this.spawnTable[index][0], 0, this.spawnTable[index][1] * this.map.tileSize[0], this.spawnTable[index][2] * this.map.tileSize[1]);
					// The sprite keeps its own table row so a cull can clear the spawned flag.
					spawned.spawnEntry = this.spawnTable[index];
					spawned.spawnIndex = index;
					if (spawned.type == 4) {
						// Type 4 goes to the front of the list; all others go to the end.
						this.sprites.insertElementAt(spawned, 0);
					} else {
						this.addSprite(spawned);
					}
				}
			}
		}

		// Shift binds looser than +/-, so the whole sum is shifted. Sprite positions are compared
		// in 1/256 px.
		int left = this.map.cameraPos[0] - this.cullMargin << 8;
		int top = this.map.cameraPos[1] - this.cullMargin << 8;
		int right = this.map.cameraPos[0] + this.map.viewSize[0] + this.cullMargin << 8;
		int bottom = this.map.cameraPos[1] + this.map.viewSize[1] + this.cullMargin << 8;

		for(int index = 0; index < this.sprites.size(); ++index) {
			Sprite sprite = (Sprite)this.sprites.elementAt(index);
			if (sprite.position[0] < left || sprite.position[0] > right) {
				sprite.dirty = true;
				// A spawnIndex of -1 marks a sprite not taken from the table. Clearing the flag lets
				// the row spawn again when it comes back into view.
				if (sprite.spawnIndex != -1) {
					sprite.spawnEntry[6] = 0;
				}
			}
		}

	}

	public void update() {
		if (this.hero != null) {
			if (this.scrollState != 0 && this.scrollState != 2) {
				if (this.scrollState == 1) {
					this.stepMove();
				}
			} else {
				this.spawnVisibleSprites();
				this.updateCamera();
			}

			// Dirty sprites are collected first, because removing them inside the loop would shift
			// indices and skip elements.
			Vector vector = new Vector();

			int index;
			for(index = 0; index < this.sprites.size(); ++index) {
				Sprite sprite = (Sprite)this.sprites.elementAt(index);
				if (sprite.dirty) {
					vector.addElement(sprite);
				}
			}

			for(index = 0; index < vector.size(); ++index) {
				this.sprites.removeElement(vector.elementAt(index));
			}

		}
	}

	/**
	 * Maps the raw tile to a collision code, and returns -1 for a negative tile. In an even mode,
	 * tiles 0 and 1 give 1. In an odd mode, tile 0 gives 1 and tile 1 gives 4. Every other tile
	 * gives 0.
	 */
	public int tileAt(int x, int y) {
		int tile = this.map.tileAt(x, y);
		if (tile < 0) {
			return -1;
		} else {
			int result = 0;
			switch(this.mode % 2) {
				case 0:
					if (tile >= 0 && tile <= 1) {
						result = 1;
					} else {
						result = 0;
					}

					return result;
				case 1:
					if (tile == 0) {
						result = 1;
					} else if (tile == 1) {
						result = 4;
					} else {
						result = 0;
					}
				// Case 1 falls through here to return its result.
				default:
					return result;
			}
		}
	}

	/**
	 * Paints only the tile layer; sprites are not drawn here.
	 */
	public void draw(Graphics graphics) {
		if (this.map != null) {
			this.map.paint(graphics);
		}

	}

	public short[][] spawnTable = null;
	public int mode = 0;
}
