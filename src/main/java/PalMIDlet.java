/*
 * MIDlet entry point that creates one game canvas, a music player and a splash menu on first
 * start, then maps the platform's start and pause calls onto the canvas's paused flag. The static
 * instance and canvas let any code end the application through exitGame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.tilemap.GameCanvas;

public class PalMIDlet extends MIDlet {

    /**
     * Set in the constructor so the static exitGame can reach the running MIDlet, and set to null
     * once the application has exited.
     */
    static PalMIDlet instance;

    public PalMIDlet() {
        super();
        instance = this;        
    }
    
    static GameCanvas gameView = null;
    
    public MusicPlayer music = null;
    
    public static final int SCREEN_WIDTH = 128;
    public static final int SCREEN_HEIGHT = 128;
    
    public static final int MAX_ITEMS = 13;
    public static final int MAX_SPRITES = 91;
    
    public static final int MAX_HEALTH = 18;
    
    public static final String HELP_TEXT = 
            "游戏说明：\n"+
            "这是一个ACT横版动作游戏。在游戏中，玩家需要合理的运用主角李逍遥的各种攻击和跳跃的特点将敌人全部消灭。"+
            "最终将强大的火蛇王消灭，救回赵灵儿。游戏设定了完美和悲剧两种结局。\n\n"+
            "内容说明：\n"+
            "1．李逍遥拥有各种攻击方式：一般攻击，连续攻击和必杀技攻击。在一些断崖"+
            "和机关的地方，玩家必须利用李逍遥的跳跃来化解。\n"+
            "2．游戏一共有六个关卡，每个关卡的最终处都设定了魔王级怪物考验玩家。\n"+
            "3．在游戏中玩家可以找到各种道具来补充自己的体力，怒气，生命和更换武器。更换武器可以提高玩家的攻击力。\n\n"+
            "游戏操作说明：\n"+
            "左软键是默认的开启菜单键。\n"+
            "右软键是默认的退出键。\n"+
            "5向操纵杆，可以控制左右移动和跳跃。\n"+
            "数字键[1]，控制向左上跳跃\n"+
            "数字键[2]，控制向上跳跃\n"+
            "数字键[3]，控制向右上跳跃\n"+
            "数字键[4]，控制向左移动\n"+
            "数字键[5]，控制攻击\n"+
            "数字键[6]，控制向右移动\n"+
            "客服电话：\n"+
            "010-00000000\n"+
            "客服E-mail：\n"+
            "help@publisher.example";
    
    public void startApp() {
        // The platform calls startApp again on each resume, so setup happens only the first time
        // and later calls just unpause.
        if (gameView == null) {
            gameView = new GameCanvas(this,30);
            music = new MusicPlayer();
            
            gameView.showFps = false;
            
            gameView.version = "1.10";
            
            MenuScreen menu = new MenuScreen();
            
            menu.splashMode = true;
            
            gameView.setScene(menu);
            
            // The canvas is made the current display before its loop starts.
            Display.getDisplay(this).setCurrent(gameView);
            
            gameView.start();
        }
        gameView.setPaused(false);
    }
    
    public void pauseApp() { 
        gameView.setPaused(true);
    }
    public void destroyApp(boolean unconditional) { 
        
    }
    
    public static boolean musicOff = false;
    
    /**
     * Stops the canvas first, then runs destroyApp and notifies the platform; after this, instance
     * is null.
     */
    public static void exitGame() {
        gameView.stop();
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    
}
