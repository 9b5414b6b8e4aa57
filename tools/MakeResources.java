/*
 * Generates the resource files the game and tests load: PNGs of solid colour cells drawn with
 * java.awt and encoded by ImageIO, and binary files of five sections laid out by file(). anim()
 * puts sprite images and tile blocks in section 0 and the texts in section 3; map() puts one tile
 * image in section 0, one layer in section 2 and one spawn list in section 4. Section 1 is always
 * empty, and a section holding the single byte 0 is an empty table. Numbers go out big-endian
 * through DataOutputStream.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder resources (solid-colour images, the maps, the spawn tables and
 * the texts) in the format GameCanvas reads. Run: java tools/MakeResources.java src/main/resources
 */
public class MakeResources {

	static File dir;

	public static void main(String[] args) throws IOException {
		// With no argument the files go to src/main/resources; mkdirs creates the folder, and
		// write() replaces any file already there.
		dir = new File(args.length > 0 ? args[0] : "src/main/resources");
		dir.mkdirs();
		write("001-ui40-01.png", png(96, 64, 0x203060));
		write("001-ui40-02.png", png(96, 64, 0x602030));
		write("tittle.png", png(100, 40, 0xC08020));
		write("game_anim.bin", anim());
		write("game_bg0.bin", map(0));
		write("game_bg1.bin", map(1));
	}

	static void write(String name, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(data);
		out.close();
	}

	/** A strip of solid cells, each {width, rgb}, as tall as height. */
	static byte[] strip(int height, int[][] cells) throws IOException {
		// Cells are laid left to right, so the image is as wide as their widths summed: the hero
		// strip is 6 × 16 + 12 = 108 px.
		int width = 0;
		for (int[] c : cells) width += c[0];
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int x = 0;
		for (int[] c : cells) {
			for (int i = 0; i < c[0]; i++)
				for (int y = 0; y < height; y++) img.setRGB(x + i, y, c[1]);
			x += c[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		return strip(h, new int[][] {{w, rgb}});
	}

	/** The five section offsets, each counted from the byte after its own int. */
	static byte[] file(byte[][] sections) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Five 4-byte offsets fill the first 20 bytes, so section 0 starts at byte 20; each offset
		// counts from the end of its own int. Example: int 0 ends at byte 4 and holds 16; with a
		// 100-byte section 0, int 1 ends at byte 8 and holds 112, pointing at byte 120. Callers
		// pass exactly five sections.
		int pos = 20;
		for (int i = 0; i < 5; i++) {
			out.writeInt(pos - (i * 4 + 4));
			pos += sections[i].length;
		}
		for (byte[] s : sections) out.write(s);
		return bytes.toByteArray();
	}

	/** Images, then the tile blocks: each block {type, flags, delay} and anims[anim][frame][patch]. */
	static byte[] imagesAndBlocks(byte[][] images, List<Object[]> blocks) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Counts go out as single bytes and image lengths as 16-bit shorts, so at most 255 images
		// or blocks fit, and each PNG's length must fit 16 bits.
		out.writeByte(images.length);
		for (byte[] img : images) {
			out.writeShort(img.length);
			out.write(img);
		}
		out.writeByte(blocks.size());
		for (Object[] block : blocks) {
			int[] head = (int[]) block[0];
			int[][][][] anims = (int[][][][]) block[1];
			// The animation count comes before the head bytes type, flags and delay; block()
			// always sets flags to 0.
			out.writeByte(anims.length);
			out.writeByte(head[0]);
			out.writeByte(head[1]);
			out.writeByte(head[2]);
			for (int[][][] frames : anims) {
				out.writeByte(frames.length);
				for (int[][] patches : frames) {
					// Each frame is its patch count, a zero byte, then four bytes per patch;
					// negative offsets such as -8 keep only their low byte.
					out.writeByte(patches.length);
					out.writeByte(0);
					for (int[] p : patches)
						for (int v : p) out.writeByte(v);
				}
			}
		}
		return bytes.toByteArray();
	}

	/** A count, one offset per entry counted from the byte after it, then the entries. */
	static byte[] table(byte[][] entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(entries.length);
		// Entries start after the count byte and n offsets, each offset counted from the end of
		// its int: with one entry pos is 5 and the offset 5 - 5 = 0, so the entry follows
		// directly.
		int pos = 1 + entries.length * 4;
		for (int i = 0; i < entries.length; i++) {
			out.writeInt(pos - (1 + i * 4 + 4));
			pos += entries[i].length;
		}
		for (byte[] e : entries) out.write(e);
		return bytes.toByteArray();
	}

	static Object[] block(int type, int delay, int[][][][] anims) {
		return new Object[] {new int[] {type, 0, delay}, anims};
	}

	/** One patch: cell index, x and y offset, cell width. */
	static int[] p(int cell, int x, int y, int w) {
		return new int[] {cell, x, y, w};
	}

	/** A one-frame animation drawing one cell. */
	static int[][][] still(int cell, int x, int y, int w) {
		return new int[][][] {{p(cell, x, y, w)}};
	}

	static byte[] anim() throws IOException {
		byte[][] images = {
			// 0 hero: idle, run, jump, attack, shoot, dead (16 wide), then the weapon (12 wide, cell 8)
			strip(24, new int[][] {{16, 0x2850DC}, {16, 0x3C6EF0}, {16, 0x00AADC}, {16, 0x963CDC},
				{16, 0x00A08C}, {16, 0x6E6E6E}, {12, 0xFFE650}}),
			strip(16, new int[][] {{16, 0x1E8C3C}}),                                   // 1 scenery
			strip(12, new int[][] {{12, 0xC83CA0}, {12, 0xA02882}}),                   // 2 fliers
			strip(14, new int[][] {{10, 0xE6781E}, {10, 0xC05A10}, {10, 0xF0BE8C}}),   // 3 walkers
			png(10, 8, 0xF02828),                                                      // 4 health item
			png(8, 8, 0x3CDC3C),                                                       // 5 tries icon
			png(16, 24, 0x2850DC),                                                     // 6 hero alt image
			strip(12, new int[][] {{12, 0x808080}, {12, 0xC0C0C0}, {12, 0xE0C040}, {12, 0xFFFF80}}), // 7 weapon bar
			png(10, 14, 0xF0DC00),                                                     // 8 power item
			png(10, 8, 0x3CDC3C),                                                      // 9 try item
			strip(16, new int[][] {{16, 0x96E6FF}, {16, 0x78C8F0}}),                   // 10 bubble
			strip(20, new int[][] {{16, 0xFF82C8}, {16, 0xFF5AB4}, {16, 0xFFB4DC}}),   // 11 candy
			strip(24, new int[][] {{24, 0xAA1414}, {24, 0xC83232}}),                   // 12 boss
			png(8, 8, 0x966E46),                                                       // 13 platform
		};
		int[][][][] hero = new int[12][][][];
		// Each hero animation comes in a pair, f = 0 filling the even index and f = 1 the odd,
		// with the weapon placed by ahead 8 or -20 and step 12 or -12, giving the 12 animations
		// block 0 holds.
		for (int f = 0; f < 2; f++) {
			int ahead = f == 0 ? 8 : -20;
			int step = f == 0 ? 12 : -12;
			hero[0 + f] = still(0, -8, -24, 16);
			hero[2 + f] = new int[][][] {{p(1, -8, -24, 16)}, {p(1, -8, -25, 16)}};
			hero[4 + f] = still(2, -8, -24, 16);
			hero[6 + f] = new int[6][][];
			// Attack frames 0 to 4 draw body cell 3 and lower the weapon a pixel per frame; frame
			// 5 draws three weapons spaced by step, the last pulled back 4 px: x 8, 20, 28 for f =
			// 0 and -20, -32, -40 for f = 1.
			for (int i = 0; i < 5; i++)
				hero[6 + f][i] = new int[][] {p(3, -8, -24, 16), p(8, ahead, -24 + i, 12)};
			hero[6 + f][5] = new int[][] {p(3, -8, -24, 16), p(8, ahead, -24, 12),
				p(8, ahead + step, -24, 12), p(8, ahead + step * 2 - (f == 0 ? 4 : -4), -24, 12)};
			hero[8 + f] = new int[][][] {{p(4, -8, -24, 16)}, {p(4, -8, -26, 16)}, {p(4, -8, -24, 16)}};
			hero[10 + f] = still(5, -8, -24, 16);
		}
		int[][] platform = new int[8][];
		// Eight cells in one frame: x offsets 0, 8, 16, 18 at y 0, then the same four at y 5.
		for (int i = 0; i < 8; i++)
			platform[i] = p(0, new int[] {0, 8, 16, 18}[i % 4], i < 4 ? 0 : 5, 8);
		List<Object[]> blocks = new ArrayList<Object[]>();
		blocks.add(block(0, 4, hero));
		blocks.add(block(1, 8, new int[][][][] {still(0, -8, -16, 16)}));
		blocks.add(block(2, 4, new int[][][][] {
			{{p(0, -6, -6, 12)}, {p(0, -6, -7, 12)}}, {{p(1, -6, -6, 12)}, {p(1, -6, -7, 12)}}}));
		blocks.add(block(3, 4, new int[][][][] {
			{{p(0, -5, -7, 10)}, {p(0, -5, -8, 10)}}, {{p(1, -5, -7, 10)}, {p(1, -5, -8, 10)}},
			still(2, -5, -7, 10), still(2, -5, -7, 10)}));
		blocks.add(block(4, 1, new int[][][][] {still(0, -5, -4, 10)}));
		blocks.add(block(8, 1, new int[][][][] {still(0, -5, -7, 10)}));
		blocks.add(block(9, 1, new int[][][][] {still(0, -5, -4, 10)}));
		blocks.add(block(10, 2, new int[][][][] {still(0, -8, -8, 16), still(1, -8, -8, 16)}));
		blocks.add(block(11, 4, new int[][][][] {
			still(0, -8, -10, 16), still(1, -8, -10, 16), still(2, -8, -10, 16)}));
		blocks.add(block(12, 6, new int[][][][] {
			{{p(0, -12, -24, 24)}, {p(1, -12, -24, 24)}}, {{p(0, -12, -24, 24)}, {p(1, -12, -24, 24)}}}));
		blocks.add(block(13, 1, new int[][][][] {{platform}}));

		ByteArrayOutputStream text = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(text);
		String[] strings = {
			"很久以前，一位少年离开了家乡，去寻找失踪的伙伴。林间和洞穴里潜伏着许多妖怪，他只能一路打过去。",
			"林间小路",
			"熔岩洞穴",
			"全剧终",
		};
		// A count byte, then each string as writeUTF's two-byte length and modified UTF-8.
		out.writeByte(strings.length);
		for (String s : strings) out.writeUTF(s);
		return file(new byte[][] {imagesAndBlocks(images, blocks), new byte[0], {0},
			text.toByteArray(), {0}});
	}

	static final int ROWS = 32;

	static byte[] map(int parity) throws IOException {
		// Tile 0 ground (solid); tile 1 stone on the even map, lava on the odd one; 2 sky; 3 cloud.
		byte[] strip = parity == 0
			? strip(8, new int[][] {{8, 0x82552A}, {8, 0x787882}, {8, 0x8CC8FF}, {8, 0xEBF5FF}})
			: strip(8, new int[][] {{8, 0x5A3C32}, {8, 0xF05000}, {8, 0x281E32}, {8, 0x463250}});
		// Columns must be a multiple of 16 for the block loop below: 208 gives 13 block columns,
		// 192 gives 12, and 32 rows give two block rows, 256 px tall.
		int cols = parity == 0 ? 208 : 192;
		int[][] t = new int[cols][ROWS];
		for (int x = 0; x < cols; x++)
			for (int y = 0; y < ROWS; y++)
				t[x][y] = y >= 24 ? 0 : (y == 6 || y == 7) && x % 24 < 5 ? 3 : 2;
		// The even map builds walls from stone tile 1, the odd map from ground tile 0, leaving
		// tile 1 for lava there.
		int solid = parity == 0 ? 1 : 0;
		// Each spawn is {type, column, row, flag}, listed in ascending column order.
		List<int[]> spawns = new ArrayList<int[]>();
		if (parity == 0) {
			fill(t, 24, 25, 22, 23, solid);                 // wall
			fill(t, 92, 95, 24, 31, 2);                     // pit
			fill(t, 113, 122, 12, 13, solid);               // ledge reached by the lift
			fill(t, 150, 161, 24, 31, 2);                   // wide pit crossed by the ferry
			fill(t, 149, 149, 23, 23, solid);
			fill(t, 162, 162, 23, 23, solid);
			fill(t, 200, 207, 0, 31, solid);                // end of the last section
			spawns.add(new int[] {101, 14, 23, 0});
			spawns.add(new int[] {5, 20, 22, 0});
			spawns.add(new int[] {0, 30, 18, 0});
			spawns.add(new int[] {11, 44, 22, 0});
			spawns.add(new int[] {2, 50, 21, 0});
			spawns.add(new int[] {7, 70, 21, 0});
			spawns.add(new int[] {1, 80, 18, 0});
			spawns.add(new int[] {10, 110, 21, 0});
			spawns.add(new int[] {6, 118, 10, 0});
			spawns.add(new int[] {3, 125, 21, 0});
			spawns.add(new int[] {0, 140, 18, 0});
			spawns.add(new int[] {10, 152, 23, 1});
			spawns.add(new int[] {2, 170, 21, 0});
			spawns.add(new int[] {4, 195, 29, 0});
		} else {
			fill(t, 36, 37, 22, 23, solid);                 // wall
			fill(t, 44, 47, 24, 24, 1);                     // lava
			fill(t, 80, 83, 24, 31, 2);                     // pit
			fill(t, 108, 117, 12, 13, solid);               // ledge reached by the lift
			fill(t, 140, 151, 24, 31, 2);                   // wide pit crossed by the ferry
			fill(t, 139, 139, 23, 23, solid);
			fill(t, 152, 152, 23, 23, solid);
			fill(t, 190, 191, 0, 31, solid);                // end of the last section
			spawns.add(new int[] {5, 15, 22, 0});
			spawns.add(new int[] {0, 30, 18, 0});
			spawns.add(new int[] {2, 55, 21, 0});
			spawns.add(new int[] {101, 60, 23, 0});
			spawns.add(new int[] {7, 70, 21, 0});
			spawns.add(new int[] {1, 90, 18, 0});
			spawns.add(new int[] {10, 105, 21, 0});
			spawns.add(new int[] {11, 112, 10, 0});
			spawns.add(new int[] {3, 125, 21, 0});
			spawns.add(new int[] {10, 142, 23, 1});
			spawns.add(new int[] {6, 160, 22, 0});
			spawns.add(new int[] {4, 185, 29, 0});
		}

		ByteArrayOutputStream layer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(layer);
		// Seven header shorts: 0, 8, 8, 16, 16, the column count and the row count, then a zero
		// byte.
		out.writeShort(0);
		out.writeShort(8);
		out.writeShort(8);
		out.writeShort(16);
		out.writeShort(16);
		out.writeShort(cols);
		out.writeShort(ROWS);
		out.writeByte(0);
		// Cells go out in 16 × 16 blocks, block rows outer, each prefixed by a byte 1 and stored
		// row by row; tile (x, y) lies in block (x / 16, y / 16) at byte (y % 16) × 16 + x % 16
		// after the prefix. The odd map gives 12 × 2 = 24 blocks of 256 cells.
		for (int by = 0; by < ROWS / 16; by++)
			for (int bx = 0; bx < cols / 16; bx++) {
				out.writeByte(1);
				for (int y = 0; y < 16; y++)
					for (int x = 0; x < 16; x++) out.writeByte(t[bx * 16 + x][by * 16 + y]);
			}

		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		DataOutputStream sp = new DataOutputStream(rows);
		// A short count, then ten bytes per spawn: three shorts and four bytes, the flag second
		// among them.
		sp.writeShort(spawns.size());
		for (int[] s : spawns) {
			sp.writeShort(s[0]);
			sp.writeShort(s[1]);
			sp.writeShort(s[2]);
			sp.write(new byte[] {0, (byte) s[3], 0, 0});
		}
		// The map's image list has no blocks, so its block count is 0; section 3 is an empty
		// string table.
		return file(new byte[][] {imagesAndBlocks(new byte[][] {strip}, new ArrayList<Object[]>()),
			new byte[0], table(new byte[][] {layer.toByteArray()}), {0}, table(new byte[][] {rows.toByteArray()})});
	}

	/**
	 * Bounds are inclusive on both axes, so fill(t, 24, 25, 22, 23, solid) covers a 2 × 2 patch.
	 */
	static void fill(int[][] t, int x0, int x1, int y0, int y1, int tile) {
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++) t[x][y] = tile;
	}
}
