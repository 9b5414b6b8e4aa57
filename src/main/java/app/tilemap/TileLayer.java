/*
 * Renders a scrolling tile map through an off-screen buffer slightly larger than the view. The map
 * is split into blocks of blockTiles tiles, kept in cells, where null marks an empty block.
 * mapSize is in pixels once GameCanvas.loadLayer finishes, and allocate must run before any
 * drawing. The buffer holds whole tiles starting at the camera's tile: paint shifts it by the
 * sub-tile remainder, and scroll moves it by whole tiles, drawing only the newly exposed strip.
 * centerOn and setCamera move the camera, and setCamera and redraw repaint the whole buffer.
 */
package app.tilemap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileLayer
{      
   int             layerIndex = 0;   
   short [ ]       imageSize = new short[2];   
   GameCanvas      canvas = null;
   Image           buffer = null;                      //渲染缓冲区
   public Image    tiles = null;                       //图块的源图片
   public short [ ]       viewSize = new short [2];               //可视区域尺寸
   int [ ]         mapSize = new int [2];              //地图尺寸
   int             defaultTile = -1;
   byte[ ][ ][ ][ ]      cells = null;     //地图数据,分块
   boolean         hasAlpha = false;
   int             pad = 0;
   int             imageIndex = 0;                     //图片索引

   public short [ ]       tileSize = { 16, 16 };           //当前图块的尺寸
   public short [ ]       blockTiles = { 16, 16 };         //每块内的图像块个数
   int [ ]         screenOffset = new int [2];         //偏移坐标
   public int [ ]         cameraPos = new int [2];            //摄像机拥有自己的坐标
   public int             scrollStepX = 8;
   public int             scrollStepY = 8;
   public int [ ]         targetPos = new int [2];
   
   // Allocate the render buffer and set up the view
   void allocate (int w, int h, int x, int y)
   {

      // Buffer is rounded up to whole tiles plus one spare tile
      int bufferW = (w / tileSize[0] + (w % tileSize[0] == 0 ? 1 : 2)) * tileSize[0];
      int bufferH = (h / tileSize[1] + (h % tileSize[1] == 0 ? 1 : 2)) * tileSize[1];
      // Each axis gets one spare tile when the view is a whole number of tiles and two otherwise.
      // Example: a width of 176 or 170 with 16-pixel tiles gives 12 tiles, so 192 pixels.
      buffer = Image.createImage (bufferW, bufferH);
      imageSize[0] = (short) bufferW;
      imageSize[1] = (short) bufferH;
      
      // Parameters
      screenOffset[0] = x;
      screenOffset[1] = y;
      
      viewSize[0] = (short) w;
      viewSize[1] = (short) h;
   }
   //获取地图指定坐标的图块索引
   public int tileAt(int x, int y)
   {
      // Validate
      if (x < 0 || y < 0 || x >= mapSize [0] || y >= mapSize [1])
         return (-1);
      // Get indexes
      int indexX = x / tileSize [0];
      // Example with 16-pixel tiles and 16 tiles per block: point (40, 70) is tile column 2, row 4
      // of block (0, 0), giving index 2 + 4*16 = 66 in the block's first plane.
      int indexY = y / tileSize [1];
      int blockX = indexX / blockTiles [0];
      int blockY = indexY / blockTiles [1];
      int tileX = indexX % blockTiles [0];
      int tileY = indexY % blockTiles [1];
      if (blockX >= cells.length || blockY >= cells [0].length)
         return (-1);
      // An empty block and an off-map point both give -1. A stored tile byte is returned
      // sign-extended.
      if (cells [blockX] [blockY] == null)
         return (-1);
      // Return
      return (cells [blockX] [blockY] [0] [tileX + tileY
         * blockTiles [0]]);
   }
   // World to Screen co-ordinates
   public int [ ] toScreen (int [ ] pos)
   {
      int [ ] result = new int [2];
      // Subtracting the camera gives the view-relative position, and adding screenOffset places it
      // on the canvas: world x 130, camera 100 and offset 8 give 38.
      result [0] = pos [0] - cameraPos [0] + screenOffset[0];
      result [1] = pos [1] - cameraPos [1] + screenOffset[1];
      return (result);
   }   
   //合成指定地图信息,写入到buffer中
   void drawTiles(int xs, int ys, int w, int h)
   {
	   Graphics g = buffer.getGraphics ();

	   //Block tile pos on Screen
	   int x, y, a, b, c, d;

	   //Tile pos in block
	   int ox, oy;
	   // xs and ys are buffer tile coordinates. a and c add the camera's tile to get map tile
	   // coordinates, which are split into block b, d and tile ox, oy within that block.
	   x = xs * tileSize [0];
	   a = (cameraPos [0] / tileSize [0]) + xs;
	   b = a / blockTiles [0];
	   ox = a % blockTiles [0];
	   while (w > 0)
	   {
		   y = ys * tileSize [1];
		   c = (cameraPos [1] / tileSize [1]) + ys;
		   d = c / blockTiles [1];
		   oy = c % blockTiles [1];
		   int m = h;
		   // Rows and columns cross block edges by carrying oy and ox into d and b, and stop at
		   // the map's last block. Empty blocks are skipped and keep whatever the buffer already
		   // held there.
		   while (m > 0 && b < cells.length && d < cells [0].length)
		   {
			   if (cells [b] [d] != null)
			   {
				   int tile = cells [b] [d] [0] [ox + oy * blockTiles [0]];
				   g.setClip (x, y, tileSize [0], tileSize [1]);
				   // The tile image is drawn shifted left by tile widths and clipped to one cell,
				   // so it is read as a horizontal strip indexed by tile number.
				   g.drawImage (tiles, x - (tile * tileSize [0]), y,
					Graphics.TOP | Graphics.LEFT);
			   }
			   if (++oy >= blockTiles [1])
			   {
				   oy -= blockTiles [1];
				   if (++d >= cells [0].length)
					   m = 0;
			   }
			   y += tileSize [1];
			   m--;
		   }
		   x += tileSize [0];
		   if (++ox >= blockTiles [0])
		   {
			   ox -= blockTiles [0];
			   if (++b >= cells.length)
				   w = 0;
		   }
		   w--;
	   }

   }
   //合成整个地图信息到buffer中
   public void redraw ()
   {
	   Graphics g = buffer.getGraphics ();
	   g.setColor (0x00FFFFFF);
	   g.fillRect (0, 0, imageSize [0], imageSize [1]);
	   // The buffer is filled with white first so empty blocks show white, then every whole tile
	   // the buffer holds is drawn.
	   drawTiles (0, 0, imageSize [0] / tileSize [0], imageSize [1] / tileSize [1]);
   }   
   //根据screenOffset位移在buffer中重绘图像到画布专属区域
   public void paint(Graphics g)
   {
	   short[] off = new short[2];
	   // The buffer starts at the camera's tile boundary, so it is drawn left and up by the
	   // sub-tile remainder: camera x 37 with 16-pixel tiles draws it 5 pixels left.
	   off [0] = (short) (-(cameraPos [0] % tileSize [0]));
	   off [1] = (short) (-(cameraPos [1] % tileSize [1]));
	   g.setClip(this.screenOffset[0], this.screenOffset[1], this.viewSize[0], this.viewSize[1]);
	   g.drawImage(buffer, this.screenOffset[0] + off[0], this.screenOffset[1] + off[1], Graphics.TOP | Graphics.LEFT);
   }
   //将数值限制在指定范围内
   int clamp (int value, int low, int high)
   {
      return (value < low ? low : value > high ? high : value);
   }
   //将摄像机锁定在地图中的指定位置上
   public void centerOn (int x, int y)
   {
	   int[] newPos = new int[2];
	   int tx = x;
	   int ty = y;
	   newPos [0] = cameraPos [0];
	   newPos [1] = cameraPos [1];
	   
	   //锁定x坐标
      newPos [0] = clamp (tx - viewSize [0] / 2, 0, mapSize [0] - viewSize [0]);
      // The new x range is checked against blocks at the top and bottom of the current view. If
      // its left block is empty, the camera snaps to the start of its right block; otherwise, if
      // the right block is empty, it snaps to the start of its left block.
      int startx1 = newPos [0] / tileSize [0] / blockTiles [0];
      int endx1 = (newPos [0] + viewSize [0] - 1) / tileSize [0] / blockTiles [0];
      int starty1 = cameraPos [1] / tileSize [1] / blockTiles [1];
      int endy1 = (cameraPos [1] + viewSize [1] - 1) / tileSize [1] / blockTiles [1];
      if (cells[startx1][starty1] == null || cells[startx1][endy1] == null)
         newPos [0] = endx1 * tileSize [0] * blockTiles [0];
      else 
         if (cells[endx1][starty1] == null || cells[endx1][endy1] == null)
            newPos [0] = startx1 * tileSize [0] * blockTiles [0];		  

      //锁定y坐标
      newPos [1] = clamp (ty - viewSize [1] / 2, 0, mapSize [1] - viewSize [1]);
      // The y check mirrors the x check, using the current x range and the new y range.
      int startx2 = cameraPos [0] / tileSize [0] / blockTiles [0];
      int endx2 = (cameraPos [0] + viewSize [0] - 1) / tileSize [0] / blockTiles [0];
      int starty2 = newPos [1] / tileSize [1] / blockTiles [1];
      int endy2 = (newPos [1] + viewSize [1] - 1) / tileSize [1] / blockTiles [1];
      if (cells[startx2][starty2] == null || cells[endx2][starty2] == null)
         newPos [1] = endy2 * tileSize [1] * blockTiles [1];
      else 
         if (cells[startx2][endy2] == null || cells[endx2][endy2] == null)
            newPos [1] = starty2 * tileSize [1] * blockTiles [1];   	  
      
      // Scroll x
      int dist = newPos[0] - cameraPos[0];
      // Each call moves at most scrollStepX and scrollStepY pixels per axis, so calling it every
      // frame slides the camera toward the target.
      if (dist != 0)
      {
         if (Math.abs (dist) > scrollStepX)
            scroll (0, dist > 0 ? scrollStepX : - scrollStepX);
         else
            scroll (0, dist);
      }

      // Scroll y
      dist = newPos[1] - cameraPos[1];
      if (dist != 0)
      {
         if (Math.abs (dist) > scrollStepY)
            scroll (1, dist > 0 ? scrollStepY : - scrollStepY);
         else
            scroll (1, dist);
      }

      //记录目标位置
      targetPos [0] = clamp (x, 0, mapSize [0]);
      // targetPos records the requested point clamped to the map, not the camera position.
      targetPos [1] = clamp (y, 0, mapSize [1]);

   }
   //滚动位置
   void scroll (int index, int dist)
   {
	   if (dist == 0) return;
	   int [ ] newPos = new int [2];
	   newPos [index] = clamp (cameraPos [index] + dist, 0, mapSize [index]
	         - viewSize [index]);
	   // scroll counts whole tile boundaries crossed. Within a single tile only cameraPos changes,
	   // and paint's sub-tile offset covers the motion. Example: with 16-pixel tiles, a camera
	   // moving from 30 to 35 crosses one boundary, so scroll is 1.
	   int scroll = newPos [index] / tileSize [index] - cameraPos [index] / tileSize [index];
	   if (scroll == 0)
	   {
	      cameraPos [index] = newPos [index];
	      return;
	   }
	   //渲染到缓存
	   Graphics g = buffer.getGraphics ();
	   int w = imageSize [0] / tileSize [0];
	   int h = imageSize [1] / tileSize [1];
	   // cameraPos is updated before drawTiles, which reads it to find the map tiles for the
	   // exposed strip.
	   cameraPos [index] = newPos [index];
	   //横向滚屏
	   if (index == 0)
	   {
	      if (scroll < 0)
	      {
	         for (int i = w - 1; i >= scroll; --i)
	         {
	            g.setClip (i * tileSize [0], 0, tileSize [0],
	               imageSize [1]);
	            g.drawImage (buffer, - scroll * tileSize [0], 0, Graphics.TOP |
	                  Graphics.LEFT);
	         }
	         drawTiles(0, 0, -scroll, h);
	      }
	      else
	      {
	         // Moving right, the buffer is drawn onto itself scroll tiles to the left, and the
	         // rightmost scroll columns are redrawn.
	         g.drawImage (buffer, - scroll * tileSize [0], 0, Graphics.TOP |
            Graphics.LEFT);
	         drawTiles(w - scroll, 0, scroll, h);
	      }
	   }
	   //垂直滑屏
	   else
	   {
	      if (scroll < 0)
	      {
	         for (int i = h - 1; i >= scroll; --i)
	         {
	            g.setClip (0, i * tileSize [index],
	               imageSize [0], tileSize [1]);
	            g.drawImage (
	               buffer, 0, - scroll * tileSize [0], Graphics.TOP |
	               Graphics.LEFT);
	         }
	         drawTiles(0, 0, w, -scroll);
	      }
	      else
	      {
	         // Moving down, rows are shifted up by scroll tiles, and the bottom scroll rows are
	         // redrawn.
	         g.drawImage (
	            buffer, 0, - scroll * tileSize [index], Graphics.TOP |
	            Graphics.LEFT);
	         drawTiles(0, h - scroll, w, scroll);
	      }
	   }
   }
   //重新设置摄像机
   public void setCamera (int[] pos)
   {
	      cameraPos [0] = clamp (pos [0] - viewSize [0] / 2, 0, mapSize [0]
	            - viewSize [0]);
	      cameraPos [1] = clamp (pos [1] - viewSize [1] / 2, 0, mapSize [1]
	            - viewSize [1]);
	      targetPos [0] = pos [0];
	      targetPos [1] = pos [1];
	      // The whole buffer is redrawn because the camera may jump any distance, unlike scroll's
	      // whole-tile shifts.
	      redraw ();
   }
}
