/*
 * Runs a fixed-rate game loop on a full-screen canvas and loads a packed resource file holding
 * images, animated tile blocks, map layers, spawn tables and strings. A thread started by start()
 * calls the current Scene's update on each unpaused frame, then repaints; paint passes the
 * Graphics to the scene's render. Key events set keyAction and heldKey, which the scene reads
 * during update. loadResource must run first because it records resourcePath, and loadSpawnTable,
 * loadStrings and loadLayer each reopen that file and skip to their section using an offset stored
 * among its leading ints.
 */
package app.tilemap;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布类
 */
public class GameCanvas extends FullCanvas implements Runnable, CommandListener {	
	/**
	 * Both arrays are filled by loadResource and emptied by clear(). Each stays null when the file
	 * lists no entries of its kind.
	 */
	Image[] images = null;							
	AnimatedTile[] blocks = null;						
	
	public String version = "1.00";
	Random random = new Random();
	
	//资源数据文件路径
	String resourcePath = "";
	
	//处理软按键
	public static final int KEY_SOFT_LEFT  = 1024;
	public static final int KEY_SOFT_RIGHT = 1025;
	

	boolean stopped = false;
	public MIDlet midlet = null;
	int frameDelay = 50;                            //每帧间隔(毫秒)
	
	public int frameCount = 0;						//逻辑帧
	Scene scene = null;                             //当前游戏场景
	
	//fps显示
	long fps = 0;
	public boolean showFps = true;
	/**
	 * keyAction holds the last press for one update only, because run clears it after the scene
	 * update that saw it. heldKey stays set until any key is released.
	 */
	public int keyAction = 0;						
	public int heldKey = 0;
	
	//设置是否暂停
	public boolean paused = false;
	
	public int nextRandom ()
	{
		return random.nextInt ();
	}

	//按键映射
	public int mapKey (int key)
	{
		// Zero means no key and maps to zero. The soft keys and the select key are translated and
		// returned at once. Every other code goes through getGameAction, and the raw code is
		// returned only when that gives no action. For example, -7 becomes KEY_SOFT_RIGHT without
		// getGameAction being called.
		if (key == 0) return 0;
		int replaceKey = 0;
		int superKey = key;
		switch (key)
		{
		case -6 :									//左软键
			replaceKey = KEY_SOFT_LEFT;
			break;
		case -7 :									//右软键
			replaceKey = KEY_SOFT_RIGHT;
			break;
		case -5 :									//映射为FIRE
			replaceKey = Canvas.FIRE;
			break;
		default :
			replaceKey = key;
			break;
		}
		if (replaceKey != superKey) return replaceKey;
		
		superKey = replaceKey;
		replaceKey = getGameAction (key);
		if (replaceKey != 0) return replaceKey;
		return superKey; 
	}	
	
	//加载图像资源	
	void loadImages (DataInputStream in)
	{
		try
		{
			images = null;
			// The file gives a count byte, then for each image a short byte length followed by
			// that many bytes of encoded image data. If a read fails, the array keeps the images
			// read so far and null for the rest.
			int length = in.readByte ();
			if (length == 0) return;
			images = new Image[length];
			for (int i = 0 ; i < images.length; ++i)
			{
				byte[] buffer = new byte [in.readShort ()];
				in.readFully (buffer);
				images[i] = Image.createImage (buffer, 0, buffer.length);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();     
		}
	}
	//加载图块的动画数据
	void loadTileBlocks (DataInputStream in)
	{
		try     
		{
			blocks = null;
			// For each block the file gives the frame count, type, flags and delay bytes. Each
			// frame gives a cell count. Each cell gives a patch count, a header byte, then four
			// bytes per patch.
			int count = in.readByte ();
			if (count == 0)	return;                    //图块个数为零, 清空图块动画数据
			blocks = new AnimatedTile[count];		   //加载图块数量不为零, 创建动画数组	
			
			//加载图块数据
			for (int i = 0 ; i < blocks.length; ++i)
			{
				AnimatedTile block = new AnimatedTile ();
				int frames = in.readByte ();
				block.type = in.readByte ();
				block.flags = in.readByte ();
				block.delay = in.readByte ();
				byte[][][] frameBuffer = new byte[frames][][];
				for (int j = 0 ; j < frames; ++j)
				{
					int cells = in.readByte ();
					frameBuffer[j] = new byte[cells][];
					for (int k = 0 ; k < cells; ++k)
					{
						//每项为一个字节头加上每组4个字节
						int patches = in.readByte ();
						// Example: 3 patches give a 13-byte array, with the header at index 0 and
						// patch l at indices 4l+1 to 4l+4.
						frameBuffer[j][k] = new byte[patches * 4 + 1];
						frameBuffer[j][k][0] = in.readByte ();
						for (int l = 0 ; l < patches; ++l)
						{
							frameBuffer[j][k][l * 4 + 1]  = in.readByte ();
							frameBuffer[j][k][l * 4 + 1 + 1]  = in.readByte ();
							frameBuffer[j][k][l * 4 + 1 + 2]  = in.readByte ();
							frameBuffer[j][k][l * 4 + 1 + 3]  = in.readByte ();
						}
						
					}
				}
				
				block.frameData = frameBuffer;
				blocks[i] = block;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();     
		}
	}
	//加载图像资源文件,例如.RAW文件
	public void loadResource (String filename) 
	{
		try
		{
			resourcePath = filename;
			//加载资源文件
			InputStream inStream = getClass ().getResourceAsStream (resourcePath);
			DataInputStream in = new DataInputStream (inStream);
			//读取要跳过的头部长度
			int totalSize = in.readInt ();
			//跳过头部,指向图像数据位置
			in.skip (totalSize);
			// The first int is the length of the region to skip, counted from the byte after it.
			// Image data therefore starts 4 + totalSize bytes in, and the tile block data follows
			// it directly.
			loadImages (in);
			//加载图块动画数据
			loadTileBlocks (in);
			//关闭文件
			inStream.close ();		
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
	}
	//从资源文件中加载动画帧数据
	public short[][] loadSpawnTable (int index)
	{
		InputStream inStream = null;
		try
		{        	
			//加载资源文件, 跳转到帧数据索引处
			inStream = getClass ().getResourceAsStream (resourcePath);
			DataInputStream in = new DataInputStream (inStream);
			// The section offset is the int at byte 16, counted from byte 20, where this skip
			// starts.
			in.skip (16);
			in.skip (in.readInt ());
			// The count is followed by one 4-byte offset per table, each relative to the byte
			// after that offset.
			int tableCount = in.readByte ();
			//若果输入的帧索引不小于帧数据内总帧数,则返回空数据
			if (index >= tableCount) return null;
			//精灵帧数据不为空,跳转到指定帧索引
			in.skip (index * 4);
			//跳转到指定索引的帧
			in.skip (in.readInt ());
			//读取当前帧上的补丁信息
			short rowCount = in.readShort ();
			// Each row is three shorts and four signed bytes, 10 bytes in the file,
			// widened into a short[7].
			short[][] rows = new short[rowCount][];
			for (int i = 0 ; i < rows.length; ++i)
			{
				rows[i] = new short[7];
				rows[i][0] = in.readShort ();
				rows[i][1] = in.readShort ();
				rows[i][2] = in.readShort ();
				rows[i][3] = in.readByte ();
				rows[i][4] = in.readByte ();
				rows[i][5] = in.readByte ();
				rows[i][6] = in.readByte ();
			}       
			return rows;
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();     
		}
		finally
		{
			close (inStream);
		}
		return null;
	}    
	//获取图块,供scene使用
	public AnimatedTile getTileBlock (int index)
	{
		// An index at or above the block count returns null, as does a canvas with no blocks
		// loaded.
		if (blocks == null || index >= blocks.length) return null;
		
		return blocks[index];
	}
	//加载字符串文本
	public String[] loadStrings ()
	{
		InputStream inStream = null;
		try
		{
			inStream = getClass ().getResourceAsStream (resourcePath);
			DataInputStream in = new DataInputStream (inStream);
			// The strings section offset is the int at byte 12. Each entry is read with readUTF,
			// so it carries its own two-byte length prefix.
			in.skip (12);
			//跳过图像信息区和动画文件信息区
			in.skip (in.readInt ());
			int count = in.readByte ();
			// A zero count gives null, not an empty array.
			if (count == 0) return null;
			String[] buffer = new String[count];
			for (int i = 0 ; i < buffer.length; ++i)
			{
				buffer[i] = in.readUTF ();
			}
			return buffer;
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();     
		}
		finally
		{
			close (inStream);
		}
		return null;		        	
	}
	//图块数组访问器
	public AnimatedTile[] getTileBlocks ()
	{
		return blocks;
	}
	//图像数组访问器
	public Image[] getImages ()
	{
		return images;
	}
	//图像访问器
	public Image getImage (int index)
	{
		if (images == null || index >= images.length) return null;
		return images[index];
	}
	//加载地图层
	public TileLayer loadLayer (int layerindex, int width, int height, int x, int y)
	{
		TileLayer result = new TileLayer ();
		result.canvas = this;
		result.layerIndex = layerindex;
		InputStream inStream = null;
		try
		{
			inStream = getClass ().getResourceAsStream (resourcePath);
			DataInputStream in = new DataInputStream (inStream);
			// The layer section offset is the int at byte 8. It is followed by a count byte and
			// one 4-byte offset per layer, laid out as in loadSpawnTable.
			in.skip (8);
			//跳过图像文件区
			in.skip (in.readInt ());
			//跳转到地图层数据区
			byte layerCount = in.readByte ();
			// A layer index at or past the file's count gives null rather than an empty layer.
			if (layerindex >= layerCount) return null;
			in.skip (layerindex * 4);
			in.skip (in.readInt ());

			//获取图片索引
			result.imageIndex = in.readShort ();
			result.tileSize[0] = in.readShort ();
			result.tileSize[1] = in.readShort ();
			result.blockTiles[0] = in.readShort ();
			result.blockTiles[1] = in.readShort ();
			// The file gives the map size in tiles. Dividing by blockTiles turns it into a block
			// count and drops any partial block: 70 tiles with 16 per block give 4 blocks.
			result.mapSize[0] = (in.readShort () / result.blockTiles[0]);
			result.mapSize[1] = (in.readShort () / result.blockTiles[1]);
			result.hasAlpha = in.readByte () == 0 ? false : true;

			int blockTileSize = result.blockTiles[0] * result.blockTiles[1];
			//分配内存空间,从文件中读取缓冲
			result.cells = new byte[result.mapSize[0]][result.mapSize[1]][2][];
			// Blocks are stored row by row. A zero flag byte marks an empty block, which stays
			// null and has no further bytes in the file.
			for (int iy = 0 ; iy < result.mapSize[1]; ++iy)
				for (int ix = 0 ; ix < result.mapSize[0]; ++ix)
				{
					if (in.readByte () == 0)
						result.cells[ix][iy] = null;
					else
					{
						//读取块数据
						result.cells[ix][iy] = new byte[2][];
						result.cells[ix][iy][0] = new byte[blockTileSize];
						in.readFully (result.cells[ix][iy][0]);
						//如果有alpha通道，读取
						if (result.hasAlpha)
						{
							result.cells[ix][iy][1] = new byte[blockTileSize];
							in.readFully (result.cells[ix][iy][1]);
						}
					}
				}
			//换算为地图像素尺寸
			result.mapSize[0] = result.mapSize[0] * result.blockTiles[0] * result.tileSize[0];
			// Both axes now hold pixels: 4 blocks of 16 tiles of 16 pixels give 1024.
			result.mapSize[1] = result.mapSize[1] * result.blockTiles[1] * result.tileSize[1];

			// allocate needs tileSize and the pixel mapSize, so it runs last.
			//调用分配函数
			result.allocate (width, height, x, y);
			return result;
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
		finally
		{
			close (inStream);
		}
		
		return null;
	}	
	// Closes a resource stream opened by a loader, if it was opened.
	static void close (InputStream inStream)
	{
		try
		{
			if (inStream != null) inStream.close ();
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
	}
	//重置数据
	public void clear ()
	{
		blocks = null;
		images = null;
	}
	
	
	public GameCanvas (MIDlet midlet, int delay)
	{
		this.midlet = midlet;		
		// delay is in frames per second and becomes a per-frame period in milliseconds: 20 gives
		// 50. A delay of zero throws ArithmeticException.
		frameDelay = 1000 / delay;
	}
	
	public void hideNotify ()
	{
		// The loop stops updating while the canvas is hidden, for example while the form from
		// showMessage is on screen.
		setPaused (true);      
	}
	
	public void showNotify ()
	{
		setPaused (false);
	}

	
	public void setPaused (boolean paused)
	{
		this.paused = paused;
		
		// Only pausing is forwarded to the scene. Resuming just lets run call update again.
		if (paused && scene != null) scene.pause ();
	}
	
	public void start ()
	{
		Thread thread = new Thread (this);
		thread.setPriority (Thread.MAX_PRIORITY);
		thread.start ();	
	}
	
	
	public void stop ()
	{
		// run checks this flag at the top of each pass and right after the scene update, so the
		// thread ends after at most the current frame.
		stopped = true;
	}
	//按键响应
	public void keyPressed (int key)
	{
		keyAction = mapKey (key);
		heldKey = keyAction;
	}
	
	
	public void keyReleased (int key)
	{
		heldKey = 0;
	}
	//绘制帧
	public void paint (Graphics g)
	{
		//清屏
		if (showFps) g.fillRect (0, 0, getWidth (), getHeight ());
		//渲染游戏的场景
		if (scene != null) scene.render (g);
		//绘制FPS
		if (showFps)
		{
			// The scene may have left a narrower clip, so the clip is reset before the counter is
			// drawn.
			g.setClip (0, 0, getWidth (), getHeight ());
			g.setColor (0xFFFF0000);
			g.drawString ("Ver. " + version + " Frames:" + fps, 
					0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	//设置场景
	public void setScene (Scene scene)
	{      
		this.scene = scene;
		scene.canvas = this;
		// Key state is cleared so that a press meant for the previous scene does not reach the new
		// one.
		heldKey = 0;
		keyAction = 0;
	}
	//获取场景对象
	public Scene getScene ()
	{
		return scene;
	}
	//线程运行
	public void run () 
	{
		try
		{
			//初始化线程
			long fpsStart = System.currentTimeMillis();
			int loopCount = 0;
			//游戏还未退出,一直渲染
			while (!stopped)
			{
				//FPS显示(A)
				long frameStart = System.currentTimeMillis ();
				if (!paused)
				{
					//逻辑帧+1
					this.frameCount++;
					// The value is captured before update so that only the press the scene
					// actually saw is consumed.
					int updatedKey = keyAction;
					//更新场景
					if (scene != null) scene.update ();
					//检测是否已经退出
					if (stopped) break;
					//设置按键为空
					// A key pressed while the scene updated is kept for the next update.
					if (keyAction == updatedKey) keyAction = 0;
					//绘图
					repaint ();
					// serviceRepaints waits for the pending paint, so the scene renders before the
					// next update starts.
					serviceRepaints ();
				}
				//检测是否超时
				long spent = System.currentTimeMillis () - frameStart;
				// The sleep pads each frame out to frameDelay. A slow frame only yields, so the
				// loop never runs extra passes to catch up.
				if (spent < frameDelay)
					Thread.sleep (frameDelay - spent);
				else
					Thread.yield ();
				//FPS显示(B)
				if (showFps)
				{
					// The counter counts loop passes, paused ones included, and fps shows the
					// count from the last full second.
					++loopCount;
					if ((System.currentTimeMillis () - fpsStart) >= 1000)
					{
						fps = loopCount;
						fpsStart = System.currentTimeMillis ();
						loopCount = 0;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
	
	// Display a message for the user
	Command backCommand = null;
	public void showMessage (String title, String msg) 
	{
		// Clearing key state keeps the press that opened the message from acting once the canvas
		// returns.
		keyAction = 0;
		heldKey = 0;
		Form form = new Form (title, new Item[]{new StringItem ("", msg)});
		//返回菜单键
		backCommand = new Command ("返回", Command.BACK, 1);
		form.addCommand (backCommand);
		form.setCommandListener (this);		
		Display.getDisplay (midlet).setCurrent (form);
	}	
	//监听软按键事件
	public void commandAction (Command command, Displayable displayable)
	{
		// Comparing by identity with the stored command ignores commands from other screens.
		// Setting the field to null afterwards makes a repeated back event do nothing.
		if (command == backCommand)
		{
			Display.getDisplay (midlet).setCurrent (this);
			backCommand = null;
		}
	}
}
