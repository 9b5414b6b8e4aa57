/*
 * Plays one animation at a time from frame data that can be shared: setAnim chooses the animation
 * and whether it loops, nextFrame advances it once per logical tick, and draw blits the current
 * frame's patches from the image. createView gives a new object the same data and image while its
 * frame, ticks and finished start fresh, so many sprites can share one loaded animation.
 */
package app.tilemap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation data loaded by GameCanvas.loadTileBlocks. frameData[animation][frame] is one header
 * byte, which drawing does not read, then four bytes per patch: the cell index in the image (a
 * horizontal strip of equal cells), the x and y offset of the cell's top-left corner from the
 * drawing point, and the cell width; a cell is as tall as the image. type is the index of the
 * image the animation draws from, and delay the ticks each frame is shown.
 */
public class AnimatedTile
{
	public int          type = 0;
	public int          flags = 0;
	public int          delay = 1;
	public byte[][][]   frameData = null;
	Image               image = null;

	public int          state = 0;                  //当前动画
	public int          frame = 0;                  //当前帧
	public boolean      finished = false;           //单次动画已播放到最后一帧
	boolean             loop = true;
	int                 ticks = 0;

	//生成共享数据、独立播放状态的动画
	public AnimatedTile createView ()
	{
		AnimatedTile view = new AnimatedTile ();
		view.type = type;
		view.flags = flags;
		view.delay = delay;
		view.frameData = frameData;
		view.image = image;
		return view;
	}

	public void setImage (Image image)
	{
		this.image = image;
	}

	//选择动画; 正在循环播放的同一动画不会重新开始
	public void setAnim (int anim, boolean loop)
	{
		if (anim == state && loop && this.loop) return;
		state = anim;
		this.loop = loop;
		frame = 0;
		ticks = 0;
		finished = false;
	}

	//前进一个逻辑帧
	public void nextFrame ()
	{
		// With delay 3 each frame lasts three calls; once finished is set, calls do nothing until
		// setAnim runs.
		if (finished || ++ticks < delay) return;
		ticks = 0;
		// A looping animation wraps to frame 0; a one-shot animation stays on its last frame.
		if (++frame < frameData[state].length) return;
		if (loop)
			frame = 0;
		else
		{
			frame = frameData[state].length - 1;
			finished = true;
		}
	}

	//以(x, y)为原点绘制当前帧的每个图块
	public void draw (Graphics g, int x, int y)
	{
		if (image == null) return;
		byte[] cell = frameData[state][frame];
		int h = image.getHeight ();
		// Patches start after the header byte, and a trailing partial patch of fewer than 4 bytes
		// is ignored.
		for (int i = 1; i + 3 < cell.length; i += 4)
		{
			int px = x + cell[i + 1];
			int py = y + cell[i + 2];
			int w = cell[i + 3];
			g.setClip (px, py, w, h);
			// The clip limits drawing to the patch, and shifting the strip left by cell index
			// times width puts that cell under it; e.g. cell 2 of width 16 at px 40 draws the
			// image from x 8.
			g.drawImage (image, px - cell[i] * w, py, Graphics.TOP | Graphics.LEFT);
		}
	}
}
