/*
 * Runs the in-game scene as a state machine in which frame picks the screen and step the sub-step
 * within it. Control starts at SCREEN_LOAD, where initResources builds resources over several
 * updates. It then moves to SCREEN_LOAD_LEVEL, where loadLevel restores level, points and powerCap
 * from savedState, plays the opening script and starts the music before entering SCREEN_GAME. From
 * there the hero's mode leads to the cleared or game-over screen, the left soft key opens the
 * menu, and every path to SCREEN_EXIT runs unloadGame, which finally hands the canvas to a new
 * MenuScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.tilemap.AnimatedTile;
import app.tilemap.GameCanvas;
import app.tilemap.Scene;
import app.tilemap.TileLayer;

/**
 * Screen state machine: frame picks the screen and step the sub-step within it; update and render
 * both dispatch on frame, and most steps advance one per update.
 */
public class GameScreen extends Scene{
	/**
	 * Slots are level, points and powerCap, in that order; loadLevel reads them back in step 0.
	 */
	int[] savedState = new int[3];
	public static final short STATE_INIT = 0;
	public static final short STATE_MENU = 1;
	public static final short STATE_OPTIONS = 2;
	public static final short STATE_HELP =3;
	public static final short STATE_EXIT = 4;
	public static final short STATE_SOUND = 5;
	public static final short STATE_SAVE= 6;
	public static final short STATE_RESUME= 7;
	public static final short STATE_CREDITS = 8;
	
	/**
	 * Filled from canvas.getTileBlocks in initResources; index 0 becomes the hero's view, and on
	 * odd levels index 0xa gets image 0 of the loaded background.
	 */
	AnimatedTile animations[] = null;
	static final byte[] evenLevelTune={2, 74, 58, 64, 4, 0, 95, 32, -125, -116, 73, 82, 16, 97, 118, 24, 97, 116, -107, 74, 14, 49, 37, 88, -125, -116, 73, 82, 16, 97, 118, 24, 97, 116, -107, 74, 14, 49, 37, 88, -125, 12, 73, 18, 16, 97, 54, 21, 97, 20, -109, 73, 84, 32, -85, 14, 16, -125, 18, 77, -123, 88, 81, 37, 82, 93, 0, 0};
	static final byte[] oddLevelTune={2, 74, 58, 64, 4, 0, -125, 34, 73, 8, 40, -62, 12, 40, -62, 8, 40, -62, 12, 36, -62, -116, 42, -62, -116, 36, -62, 8, 73, 68, 32, -93, 8, 48, -93, 8, 32, -92, 8, 48, -124, 9, 48, -93, 10, -80, -93, 9, 48, -126, 18, 85, 8, 37, 18, 12, 33, 66, 81, 32, -126, 20, 37, 18, 12, 33, 66, 76, 40, -62, -84, 40, -62, 76, 32, -124, -105, 66, 9, 48, -125, 9, 48, -126, 11, -80, -125, 10, -80, -93, 10, -80, -109, 10, 48, -109, 8, -80, 0};
	/**
	 * Indexed by level%2 when starting the music, so even levels get evenLevelTune and odd levels
	 * oddLevelTune.
	 */
	static final byte[][] levelTunes = {GameScreen.evenLevelTune,GameScreen.oddLevelTune};
	/**
	 * Created only in initResources step 5, so render and update check it for null on the updates
	 * before that.
	 */
	Overlay overlay = null;
	Font font = null;
	/**
	 * previousState and savedStep hold frame and step from before the menu or exit screen opened,
	 * so the game can be restored from the menu.
	 */
	int previousState = 0;
	int savedStep = 0; 
	/**
	 * Selected row, shared by the main menu (0 to 3) and the sound submenu (0 to 1).
	 */
	int menuIndex = 0;
	/**
	 * Indexed by level%2 in loadLevel, so only the first two entries are read, both 0x88 (136).
	 */
	static final int[] cameraStartY = {0x000088,0x000088,0x000088};
	/**
	 * Gates drawGame; cleared while resources or a level load and set in loadLevel step 2, once
	 * the stage and spawn table are in place.
	 */
	boolean ready = false;
	PalMIDlet midlet = null;
	
	public static final int MODE_A = 0;
	public static final int MODE_B = 2;

	
	/**
	 * When true, updateGame still moves the hero and stage but skips every other sprite.
	 */
	boolean paused = false;
	Hero hero = null;
	int level = 0;
	StageLayer stage = null;
	String[] texts = null;
	Image[] images = null;
	
	static final String[] menuItems = {"返回游戏","音乐开关","游戏帮助","离开游戏"};
	static final String[] soundItems = {
			"音乐打开","音乐关闭"	
	};

	Hud hud = null;
	

	static final int SCREEN_LOAD   = 0;   //加载
	static final int SCREEN_GAME  = 200;
	static final int SCREEN_CLEARED = 300;
	static final int SCREEN_GAME_OVER = 400;  //暂停界面
	static final int SCREEN_LOAD_LEVEL =  500;
	static final int SCREEN_MENU  = 1000;
	static final int SCREEN_EXIT =   1500;
	
	/**
	 * Only acts during SCREEN_GAME; frame and step are saved so the menu's back key can restore
	 * them.
	 */
	public void pause(){
		if(frame==SCREEN_GAME){
			previousState = frame;
			savedStep = step;
			frame = SCREEN_MENU;   //游戏状态
			step = 0; 
		}
	}
	
	/**
	 * Draws nothing until step 2, after the opening script; flags holds the highlighted entry, 0
	 * for continue and 1 for quit.
	 */
	void drawGameOver(Graphics g){
		//标记暂停界面
		if(step>1){
			//绘制菜单界面
			Hud.drawPanel(g,14, 44, 100, 60);   //绘制显示面板
			g.setColor(flags==0?0x00FFFF:0x00FFFFFF);
			g.drawString("继续游戏", 64,58,Graphics.TOP | Graphics.HCENTER);
			g.setColor(flags==1?0x00FFFF:0x00FFFFFF);
			g.drawString("退出游戏", 64,78, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	
	public void render(Graphics g){
		try{
			//========渲染界面=======				
			g.fillRect(0, 0,128, 128);
			switch(frame){
			case SCREEN_LOAD:
				drawLoading(g);
				break;
			case SCREEN_GAME:
			case SCREEN_CLEARED:
			case SCREEN_LOAD_LEVEL:
				drawGame(g);
				break;
			case SCREEN_GAME_OVER:
				drawGameOver(g);
				break;
			case SCREEN_MENU:
				// The menu is drawn over the game view, so the level stays visible behind the
				// buttons.
				drawGame(g);
				drawMenu(g);
				break;
			}
			
			if(overlay!=null)
				overlay.paintState(g);
			
		} catch (Exception e) {
			// An exception from any draw is printed and swallowed, so painting goes on with the
			// next frame.
			e.printStackTrace();
		}
	}
	
	public void update(){
		//==========游戏数据计算===============
		switch(frame){
		case SCREEN_LOAD:   //加载界面
			initResources();    //初始化基本资源		
			break;
		case SCREEN_GAME:  //游戏开始界面
			updateGame();
			hud.layout();
			//进入菜单界面
			if(canvas.keyAction==GameCanvas.KEY_SOFT_LEFT){
				previousState = frame;
				savedStep = step;
				frame = SCREEN_MENU;
				step = 0;
				return;
			}
			else if(canvas.keyAction==GameCanvas.KEY_SOFT_RIGHT){
				previousState = frame;
				savedStep = step;
				frame = SCREEN_EXIT;
				step = 0;
				return;
			}
			break;
		case SCREEN_CLEARED:
			updateLevelCleared();		
			break;
		case SCREEN_GAME_OVER:   //游戏暂停界面
			updateGameOver(canvas.heldKey, canvas.keyAction);
			break;
		case SCREEN_LOAD_LEVEL:
			loadLevel();
			break;
		case SCREEN_MENU:
			updateMenu(canvas.keyAction);	
			break;
		case SCREEN_EXIT:
			unloadGame();
			break;
		} 	
		
		if(overlay!=null)
			overlay.updateState();
	}
	  
	//暂停界面的按键处理
	 void updateGameOver(int pressed,int keyCode){
		// Step 0 starts a one-row overlay script, step 1 waits for it to finish, step 2 moves the
		// choice in flags between 0 and 1, and step 3 leaves through SCREEN_EXIT.
		switch(step){
		case 0:
			overlay.setState(Overlay.STATE_SCRIPT);
			overlay.setScript(new int[][]{
				    {6,1,0,0,0,4,0}
			});
			step++;
			break;
		case 1:
			if(overlay.scriptDone){
				step++;
				ready = false;
				overlay.finished = true;
				flags = 0;
			}
			break;
		case 2:
			switch(canvas.keyAction){
			case Canvas.UP:
				flags--;
				if(flags<0)
					flags = 0;
				break;
			case Canvas.DOWN:
				flags++;
				if(flags>1)
					flags = 1;
				break;
			case Canvas.FIRE:
			case GameCanvas.KEY_SOFT_LEFT:
				// Entry 0 restarts the level: the hero is reset and points and powerCap in
				// savedState are cleared, because loadLevel reloads from savedState.
				if(flags==0){
					frame = SCREEN_LOAD_LEVEL  ;
					step = 0;
					hero.tries = 1;
					hero.dying = false;
					hero.health = hero.maxHealth;   //状态血为满
					hero.power = 0;
					hero.powerMeter = 0;
					overlay.finished = false;
					hero.carriedPlatform = null;
					hero.points = 0;
					savedState[1] = 0;
					savedState[2] = 0;
					midlet.music.stop();					
				}
				else{
					// Quit choice: clears the canvas, drops the animations and moves to step 3,
					// which sends control to SCREEN_EXIT on the next update.
					canvas.clear();	
					animations = null;
					midlet.music.stop();
					step++;
				}
				break;
			}		
			break;
		case 3:   //退出游戏
		{
			step = 0;
			midlet.music.stop();
			frame = SCREEN_EXIT;
		}
			break;
		} 
	}

	/**
	 * 构造动画脚本表
	 */
	int[][] buildScript(int mode,int levelIndex){
		int[][] script = null; 
		switch(mode){		
		case 0:   //进入游戏，操作段落
		{
			// Branches on the field level: level 0 gets an extra leading row before the two rows
			// every other level shares, and level%2+1 puts 1 or 2 in the fifth slot, e.g. level 3
			// gives 2.
			switch(level){
			case 0: //初始场景
			{
				script =  new int[][]{
						{10,1,0x00,0,0},
						{8,1,0x00,0,this.level%2+1,32},
						{6,1,0,0,1,4}
				};
			}
				break; 
			default:
			{
				script =  new int[][]{
						{8,1,0x00,0,this.level%2+1,32},
						{6,1,0,0,1,4}
				};
			}
			break;
			}
		}
			break;
		case 2:    //进入关卡选择界面
		{
			// Mode 2 is built when a level is cleared, before level is incremented, so the extra
			// row appears only when clearing level 5, the last before the wrap to 0.
			if(this.level==5)
				script =  new int[][]{
					{6,1,0,0,0,4},
					{8,1,0x00,0,3,32}
				};
			else
				script =  new int[][]{
					{6,1,0,0,0,4}	
				};
		}
			break;
		} 
		
	// Any mode other than 0 or 2 returns null, which loadLevel handles by skipping the script.
	return script;
	}
	
	
	//装载关卡
	 void loadLevel(){
		// One step per update; step 1 needs the hero and stage made by initResources, and step 2
		// fills the stage that step 1 loaded.
		switch(step){
		case 0:
			//从游戏中传来的数据
			level = savedState[0];
			hero.points = savedState[1];
			hero.powerCap = savedState[2];
			
			hud.reset();   //可使用的对话框资源
		
			if(midlet.music!=null){
				midlet.music.stop();
			}
			// Applies the global musicOff choice to the player before the tune is started in step
			// 4.
			midlet.music.setPaused(PalMIDlet.musicOff);
			ready = false;			 
			step++;
			// Dropping the old map before System.gc lets its memory be reclaimed before the next
			// background is loaded.
			stage.map = null;
			System.gc();
			break;
		case 1:
		{
			//生成场景资源
			hero.onUpdate();
			stage.context = this;
			//处理地图相关内容
			canvas.loadResource("/game_bg"+this.level%2+".bin");
			TileLayer layer = canvas.loadLayer(0,128,91,0,18);	
			//==========================================================
			//处理静态地图中的动态tile
			if(this.level%2==1){
				animations[0xa].setImage(canvas.getImage(0));
			}
			
			//处理tile相关数据
			layer.tiles = canvas.getImage(0);
			stage.mode = level;
			stage.loadStage(0,this.cameraStartY[level%2],layer);
			//处理当前的角色相关
			stage.spawnTable = null;
			stage.hero = hero;
			hero.stage = stage;
			// Start point by parity: even levels put the hero at (65,155), odd ones at (66,155),
			// in whole units that setPos shifts into fixed point.
			int[][] startPos={{65,155},{66,155}};
			hero.setPos(startPos[this.level%2][0], startPos[this.level%2][1]);

			//设定角色位置
			step++;
			break;
		}
		case 2:
			//加载精灵表
			stage.spawnTable = canvas.loadSpawnTable(0);   //处理精灵表
			stage.sortSpawnTable();
			//执行当前关卡开始段落
			overlay.setState(Overlay.STATE_SCRIPT);
			overlay.shade = 0x40; 
			step++;
			// If buildScript returned null, step goes from 3 to 4, so the script wait is skipped
			// and the music starts on the next update.
			if(buildScript(0, level)!=null){
				overlay.setScript(buildScript(0,level));
			}
			else
				step = 4;   //无动画，跳过
			// Setting ready here lets drawGame show the level while the opening script plays.
			ready = true;
			break;
		case 3:
			if(overlay.scriptDone){
				step++;
				// Progress is written only after the opening script has finished.
				MenuScreen.saveInts("Pal", this.savedState);				
			}
			break;
		case 4:
			// The tune loops; levelTunes[level%2] gives level 4, for example, the even tune.
			midlet.music.start(levelTunes[level%2],true);
			frame = SCREEN_GAME;
			step = 0;			
			flags = 0;
			break;
		}
	}

	//显示游戏通过
	 void updateLevelCleared(){
		switch(step){
		case 0:
		{
			//英雄跑动到边界，过图动画
			hud.sprite = null;
			overlay.setState(Overlay.STATE_SCRIPT);
			int[][] table = buildScript(2,level);
			overlay.setScript(table);		
			step++;
			// Incremented after buildScript so the exit script matches the level just cleared.
			level++;
		}
			break;
		case 1:
			if(overlay.scriptDone){
				step = 0;
				frame = SCREEN_LOAD_LEVEL;
				midlet.music.stop();
				// Past the sixth level play restarts at level 0; with powerCap 3 or more the game
				// goes to SCREEN_EXIT instead of reloading. Example: clearing level 5 with
				// powerCap 3 ends at SCREEN_EXIT with level 0.
				if(level>=6){
					if(hero.powerCap>=3){
						//结束全部游戏，显示彩蛋
						frame = SCREEN_EXIT;
						level = 0;
					}
					else{
						level = 0;
					}		
				}
			}			
			break;
		}
		
		// Written on every call, so by the time frame is SCREEN_LOAD_LEVEL, savedState already
		// holds the new level that loadLevel reads in its step 0.
		savedState[0] = level;
		savedState[1] = hero.points;
		savedState[2] = hero.powerCap;		
	}
	
	//绘制HUD
	 void drawHud(Graphics g){
		// Paints black bands over the top 18 rows and the bottom 18 rows (110 to 127) of the
		// 128-pixel screen, around the play area.
		g.setClip(0,0,128,128);
		g.setColor(0,0,0);
		g.fillRect(0, 0, 128, 18);  
		g.fillRect(0, 110, 128, 18); 
	}
	
	//绘制游戏画面
	 void drawGame(Graphics g){
		// Nothing is drawn until loadLevel sets ready, since the stage and hero are not yet set up
		// before that.
		if(!ready)
			return;
	
		//绘制背景
		stage.draw(g);
		
		for(int i=0;i<stage.sprites.size();i++){			
			Sprite sprite = (Sprite)stage.sprites.elementAt(i);
			sprite.paint(g);
		}
		hero.paint(g);		
		drawHud(g);		
		if(hud!=null)
			hud.paint(g);
	}

	//更新游戏逻辑
	 void updateGame(){	
		hero.update(canvas.heldKey,canvas.keyAction);
		stage.update();
		if(!paused){
			//启动其他精灵
			for(int i=0;i<stage.sprites.size();i++){			
				Sprite sprite = (Sprite)stage.sprites.elementAt(i);
				sprite.update(canvas.heldKey,canvas.keyAction);
			}
		}		
		// These hero modes hand control to another screen, and step is reset for it.
		if(hero.mode==Hero.MODE_CLEARED){
			frame = SCREEN_CLEARED;
			step = 0;
		}
		if(hero.mode==Hero.MODE_GAME_OVER){
			frame = SCREEN_GAME_OVER;
			step = 0;
		}			
	}
	
	//绘制等待效果
	 void drawLoading(Graphics g){
		g.setColor(0x000000);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0xffff00);
		g.drawString("读取中...",64,64,Graphics.TOP | Graphics.HCENTER);
	}
	
	//初始化基础资源
	 void initResources(){
		// Cleared on every call, so the game view stays hidden while resources load; each case
		// does one piece of work per update.
		ready = false;
		switch(step){
		case 0:
			
			// The midlet is read first because this method and loadLevel then use midlet.music.
			midlet = (PalMIDlet)canvas.midlet;
			midlet.music.setPaused(PalMIDlet.musicOff);
			canvas.loadResource("/game_anim.bin");   //加载图片资源    
			font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
			
			images = canvas.getImages();   //装载图片
			animations = canvas.getTileBlocks();  //装载动画
			step++;			
			break;
		case 1:
			hero = new Hero();
			texts = canvas.loadStrings();
			hero.view = animations[0];
			hero.altImage = canvas.getImage(6);
			flags = 0;
			step++;
			break;
		case 2:
			// One animation per update: flags indexes the animation and its type picks its image,
			// so 12 animations take 12 updates before step 3.
			animations[flags].setImage(images[animations[flags].type]);
			flags++;
			if(flags >=animations.length){
				flags = 0;
				step++;
			}
			break;
		case 3:
			hud = new Hud(canvas,hero,font); 
			hud.imageIcon = canvas.getImage(5);
			hud.imageBar  = canvas.getImage(7);
			hud.loadImages();
			step++;
			break;
		case 4:
			// Links the stage, hero and this screen both ways; loadLevel sets the same links again
			// for each level.
			stage = new StageLayer();
			hero.stage = stage;
			stage.context = this;
			stage.hero = hero;
			step++;
			break;
		case 5:
		{
			overlay = new Overlay(canvas,font);
			overlay.hero = hero;
			overlay.frames = animations;
			overlay.hud = hud;  //对话窗口
			overlay.shade = 0x40;
			overlay.labels = texts;
			// Ending on SCREEN_LOAD_LEVEL makes loadLevel run on the next update.
			step=0;
			frame =SCREEN_LOAD_LEVEL;			 
		}
			break;
		}
	}
	
	//处理进入按键
	public  void updateMenu(int key){
		// Labels are set on every menu update and put back to the game labels when the menu
		// closes.
		hud.menuLabel = "确定";
		hud.exitLabel = "返回";
		
		switch(this.step)
		{
		case 0:   //主菜单界面
		{
			switch(canvas.keyAction){
			case Canvas.UP:   //上
				menuIndex--;
				if(menuIndex<0)
					menuIndex = 0;
				break;
			case Canvas.DOWN:  //下
				menuIndex++;
				if(menuIndex>=menuItems.length)
					menuIndex = menuItems.length-1;
				break;
				//菜单确定
			case Canvas.FIRE:
			case GameCanvas.KEY_SOFT_LEFT:
				// Confirming the first item returns to the saved frame with step 0, while the
				// right soft key below restores the saved step as well.
				if(menuIndex==0){
					//恢复界面
					frame = previousState;
					step = 0;
					hud.menuLabel = "菜单";  //恢复按键信息
					hud.exitLabel = "退出";
				}
				else if(menuIndex==1){       //音乐开关
					step++;
					// Preselects the second sound item when the music is paused and the first
					// otherwise.
					menuIndex = midlet.music.isPaused()?1:0;
					
				}
				else if(menuIndex==2){   //帮助
					// Shows the help text through the canvas and stays on this step.
					canvas.showMessage("游戏说明","游戏说明：\n" +
						"这是一个ACT横版动作游戏。在游戏中，玩家需要合理的运用主角李逍遥的各种攻击和" +
						"跳跃的特点将敌人全部消灭。最终将强大的火蛇王消灭，救回赵灵儿。游戏设定了完美和" +
						"悲剧两种结局。\n\n内容说明：\n1．李逍遥拥有各种攻击方式：一般攻击，连续攻击和" +
						"必杀技攻击。在一些断崖和机关的地方，玩家必须利用李逍遥的跳跃来化解。\n" +
						"2．游戏一共有六个关卡，每个关卡的最终处都设定了魔王级怪物考验玩家。\n" +
						"3．在游戏中玩家可以找到各种道具来补充自己的体力，怒气，生命和更换武器。" +
						"更换武器可以提高玩家的攻击力。\n\n游戏操作说明：\n" +
						"左软键是默认的开启菜单键。\n右软键是默认的退出键。\n" +
						"5向操纵杆，可以控制左右移动和跳跃。\n数字键[1]，控制向左上跳跃\n" +
						"数字键[2]，控制向上跳跃\n数字键[3]，控制向右上跳跃\n" +
						"数字键[4]，控制向左移动\n数字键[5]，控制攻击\n" +
						"数字键[6]，控制向右移动\n" +
						"客服电话：\n000-00000000\n客服E-mail：\nhelp@support.example");
				}
				else if(menuIndex==3){  //退出游戏
					midlet.music.stop();
					// stage.context was set to this, so this is the current level.
					savedState[0] = stage.context.level;				
					savedState[1] = hero.points;
					savedState[2] = hero.powerCap;
		 
					// Writes the same three values under the same key that loadLevel saves after
					// its opening script.
					MenuScreen.saveInts("Pal", savedState);	
					frame = SCREEN_EXIT;
				}
				break;
			case GameCanvas.KEY_SOFT_RIGHT:
				//返回游戏界面
				frame = previousState;
				step = this.savedStep;
				hud.menuLabel = "菜单";  //恢复按键信息
				hud.exitLabel = "退出";
				break;
			}
		}
			break;
		case 1:
		{
			// Sound submenu: menuIndex 0 turns music on and 1 turns it off; confirming or backing
			// out returns to step 0.
			switch(canvas.keyAction){
			case Canvas.UP:   //上
				menuIndex--;
				if(menuIndex<0)
					menuIndex = 0;
				break;
			case Canvas.DOWN:  //下
				menuIndex++;
				if(menuIndex>1)
					menuIndex = 1;
				break;
			case Canvas.FIRE:     //确定
			case GameCanvas.KEY_SOFT_LEFT:
				// The first item unpauses the music, clears musicOff and restarts the music
				// with this level's tune.
				if(menuIndex==0){
					midlet.music.setPaused(false);
					PalMIDlet.musicOff = false;			
					midlet.music.start(levelTunes[level%2],true);
				}
				else if(menuIndex==1){
					midlet.music.setPaused(true);
					PalMIDlet.musicOff = true;
				}
				// Reset so the main menu opens on its first item after a confirm; the right soft
				// key keeps the submenu's index instead.
				menuIndex = 0;
				step--;
				break;
			case GameCanvas.KEY_SOFT_RIGHT:
				step--;
				break;
			}		
		}
			break;

		}
	}

	//绘制按键
	public void drawMenu(Graphics g){
	
		switch(step){
		case 0:
			// Main buttons are 25 pixels apart starting at y 14 (14, 39, 64 and 89); the sound
			// buttons start at 36.
			for(int i=0;i<menuItems.length;i++)
				drawButton(g,menuItems[i],54,14+i*25,menuIndex==i);
			break;
		case 1:
			for(int i=0;i<this.soundItems.length;i++)
				drawButton(g,soundItems[i],54,36 + i*25,menuIndex==i);
			break;
		}
	}

	//离开游戏时，回收数据
	 void unloadGame(){
		// Step 0 drops every reference so the memory can be reclaimed, steps 1 to 3 pass idle
		// updates, and step 4 hands the canvas to a new MenuScreen on the fifth update.
		switch(step){
		case 0:  
			stage.map = null;
			stage = null;
			images = null;
			overlay = null;
			font = null;
			hud = null;
			animations = null;
			hero = null;
			texts = null;
			midlet.music.stop();
			step++;
			break;
		case 1:
		case 2:
		case 3:
			step++;
			break;
		case 4:
			canvas.setScene(new MenuScreen());
			break;
		}
	}	
	
	void onShow(){

	}
	
	/**
	 * 绘制菜单按钮，水平居中
	 * 宽度80，高度20
	 */
    public static void drawButton(Graphics g, String s,int x,int y,boolean isSelected) {
        // The x argument is replaced by 64 - w/2 = 24, so each button spans 24 to 104, centred on
        // the 128-pixel width.
        int w = 80;
        int h = 20;
        g.setClip(0, 0, 128,128);
        g.setColor(0);
        if (isSelected) {
           g.setColor(0,0,255);            
        }
        x = 64 - w / 2;
        g.fillRect(x, y, w, h);
        // Light lines on the top and left edges and darker ones on the bottom and right give a
        // raised bevel, each edge drawn twice one pixel apart.
        g.setColor(212, 208, 202);   //暗
        g.drawLine(x, y, x+w, y);
        g.drawLine(x, y, x, y+h);
        g.setColor(255, 255, 255);
        g.drawLine(x + 1, y, x + w + 1, y);
        g.drawLine(x, y + 1, x, y + h + 1);
        g.setColor(128, 128, 128);
        g.drawLine(x+w, y, x+w, y+h);
        g.drawLine(x, y+h, x+w, y+h);
        g.setColor(64, 64, 64);
        g.drawLine(x + w + 1, y, x + w + 1, y + h);
        g.drawLine(x, y + h + 1, x + w, y + h + 1);   
        g.setColor(255, 255, 255);    
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_LARGE));
        g.drawString(s, x + w/2,y + 3, g.HCENTER | g.TOP);
		
	}
}
