/*
 * Drives the title flow. In splash mode it shows two logo images for about 51 updates each, then
 * swaps in a non-splash MenuScreen. That screen loads the title image and starts the title tune on
 * its first update. After that the player cycles five menu entries or a three-row sound submenu
 * and confirms with FIRE or the left soft key. saveInts and loadInts keep an int array as record 1
 * of a record store named by the key, and the continue entry hands the "Pal" array to a new
 * GameScreen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import app.tilemap.GameCanvas;
import app.tilemap.Scene;

public class MenuScreen extends Scene {
    /**
     * Chooses between the logo sequence and the real menu; update and render both branch on it
     * first.
     */
    boolean splashMode = false;
    Image image;
    int menuIndex;
    /**
     * Sound submenu row 0..2 (on, off, back), clamped at both ends. It is reset to 0 each time the
     * submenu opens.
     */
    int optionIndex = 0;
    boolean inOptions;
    int fadeFrame;
    int blinkFrame;
    Random random;
    int flashTimer;
    int pulseTimer;
    /**
     * In splash mode this is the step of the logo sequence, 0..3. Otherwise it stays 0 only until
     * the first update has set up the midlet, image and music, and render draws nothing while it
     * is 0.
     */
    int stage = 0;
    PalMIDlet midlet = null;
    int optionOffsetY = 0;
    int titleOffset = 6;
    /**
     * Handed unchanged to midlet.music.start on entry and when sound is switched on.
     */
    static final byte[] titleTune = new byte[] {2, 74, 58, 64, 4, 0, 65, 24, 77, 4, -48, 69, -124, -40, 85, 4, -56, -125, 68, 73, 52, 22, 65, 84, 17, 65, 48, 19, 65, 52, 17, 65, 52, 32, -46, 12, 48, -45, 9, -111, 36, -48, 69, -124, -40, -125, 8, 56, -125, 64, 0};

    void init() {
    }

    public void render(Graphics graphics) {
        if (this.splashMode) {
            if (this.image != null) {
                graphics.drawImage(this.image, 64, 64, 3);
            }
        } else if (this.stage != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setClip(0, 0, 128, 128);
            graphics.drawImage(this.image, 64, 20, 17);
            graphics.setColor(16777215);
            graphics.setFont(Font.getFont(32, 0, 8));
            graphics.drawString("©EXAMPLE GAMES 2005", 64, 70, 17);
            // Two white pie slices are clipped to thin bands above and below the label row at y
            // 107, both shifted by titleOffset.
            graphics.setClip(40, 114 + this.titleOffset, 35, 28);
            graphics.fillArc(54, 108 + this.titleOffset, 20, 20, 45, 90);
            graphics.setClip(40, 80 + this.titleOffset + 6, 35, 10);
            graphics.fillArc(54, 75 + this.titleOffset + 6, 20, 20, 225, 90);
            if (this.inOptions) {
                graphics.setClip(0, 0, 128, 128);
                graphics.setColor(0);
                // The submenu covers the label area in black, then puts a blue bar 14 px tall
                // under the chosen row. Rows start at 77 and step by 14, so optionIndex 1 gives a
                // bar at 90..104 behind the text at 91.
                graphics.fillRect(31, 75 + this.optionOffsetY, 66, 53);
                graphics.setColor(255);
                graphics.fillRect(31, 76 + this.optionOffsetY + this.optionIndex * 14, 66, 14);
                drawCenteredText("音效开启", 64, 77, graphics);
                drawCenteredText("音效关闭", 64, 91, graphics);
                drawCenteredText("返回", 64, 105, graphics);
            } else {
                switch (this.menuIndex) {
                    case 0:
                        drawCenteredText("开始游戏", 64, 107, graphics);
                        break;
                    case 1:
                        drawCenteredText("继续游戏", 64, 107, graphics);
                        break;
                    case 2:
                        drawCenteredText("游戏帮助", 64, 107, graphics);
                        break;
                    case 3:
                        drawCenteredText("音乐开关", 64, 107, graphics);
                        break;
                    case 4:
                        drawCenteredText("退出游戏", 64, 107, graphics);
                }
            }

        }
    }

    public void update() {
        if (this.splashMode) {
            try {
                switch (this.stage) {
                    case 0:
                        this.image = Image.createImage("/001-ui40-01.png");
                        ++this.stage;
                        break;
                    case 1:
                        // flags serves here as a tick counter that must pass 50, so each logo
                        // stays for 51 updates.
                        ++this.flags;
                        if (this.flags > 50) {
                            this.flags = 0;
                            this.image = Image.createImage("/001-ui40-02.png");
                            ++this.stage;
                        }
                        break;
                    case 2:
                        ++this.flags;
                        if (this.flags > 50) {
                            this.flags = 0;
                            ++this.stage;
                        }
                        break;
                    // If an image load throws, the empty catch swallows it and stage does not
                    // advance, so that step runs again on the next update.
                    case 3:
                        MenuScreen menu = new MenuScreen();
                        menu.splashMode = false;
                        canvas.setScene(menu);
                }
            } catch (Exception e) {
            }
        } else {
            if (this.stage == 0) {
                try {
                    this.midlet = (PalMIDlet) canvas.midlet;
                    this.image = Image.createImage("/tittle.png");
                    // musicOff is true while the music is paused: option 0 clears it and
                    // option 1 sets it.
                    this.midlet.music.setPaused(PalMIDlet.musicOff);
                    this.midlet.music.stop();
                    this.midlet.music.start(titleTune, true);
                } catch (IOException e) {
                }

                ++this.stage;
            }

            // FIRE and the left soft key confirm, DOWN moves down and UP moves up.
            if (canvas.keyAction == Canvas.FIRE || canvas.keyAction == GameCanvas.KEY_SOFT_LEFT) {
                if (!this.inOptions) {
                    switch (this.menuIndex) {
                        case 0:
                            this.midlet.music.stop();
                            canvas.setScene(new GameScreen());
                            break;
                        case 1:
                            GameScreen game = new GameScreen();
                            // When nothing can be read, the game starts from three zeros instead.
                            int[] saved = loadInts("Pal");
                            if (saved == null) {
                                saved = new int[3];
                            }

                            game.savedState = saved;
                            canvas.setScene(game);
                            break;
                        case 2:
                            canvas.showMessage("游戏说明", "游戏说明：\n这是一个ACT横版动作游戏。在游戏中，玩家需要合理的运用主角李逍遥的各种攻击和跳跃的特点将敌人全部消灭。最终将强大的火蛇王消灭，救回赵灵儿。游戏设定了完美和悲剧两种结局。\n\n内容说明：\n1．李逍遥拥有各种攻击方式：一般攻击，连续攻击和必杀技攻击。在一些断崖和机关的地方，玩家必须利用李逍遥的跳跃来化解。\n2．游戏一共有六个关卡，每个关卡的最终处都设定了魔王级怪物考验玩家。\n3．在游戏中玩家可以找到各种道具来补充自己的体力，怒气，生命和更换武器。更换武器可以提高玩家的攻击力。\n\n游戏操作说明：\n左软键是默认的开启菜单键。\n右软键是默认的退出键。\n5向操纵杆，可以控制左右移动和跳跃。\n数字键[1]，控制向左上跳跃\n数字键[2]，控制向上跳跃\n数字键[3]，控制向右上跳跃\n数字键[4]，控制向左移动\n数字键[5]，控制攻击\n数字键[6]，控制向右移动\n客服电话：\n000-00000000\n客服E-mail：\nsupport@service.example");
                            break;
                        case 3:
                            this.inOptions = true;
                            this.optionIndex = 0;
                            break;
                        case 4:
                            this.midlet.music.stop();
                            PalMIDlet.exitGame();
                    }
                } else if (this.inOptions) {
                    // Sound on clears musicOff and restarts the tune; sound off sets it and pauses
                    // playback. Each of the three rows returns to the main menu with entry 3
                    // selected.
                    if (this.optionIndex == 0) {
                        this.midlet.music.setPaused(false);
                        PalMIDlet.musicOff = false;
                        this.midlet.music.start(titleTune, true);
                        this.inOptions = false;
                        this.menuIndex = 3;
                    } else if (this.optionIndex == 1) {
                        this.midlet.music.setPaused(true);
                        PalMIDlet.musicOff = true;
                        this.inOptions = false;
                        this.menuIndex = 3;
                    } else if (this.optionIndex == 2) {
                        this.menuIndex = 3;
                        this.inOptions = false;
                    }
                }
            }

            // DOWN and UP change both indexes, but only the one in use is wrapped or clamped.
            // Leaving the submenu sets menuIndex to 3 and opening it resets optionIndex, so the
            // other index's drift never shows.
            if (canvas.keyAction == Canvas.DOWN) {
                ++this.optionIndex;
                ++this.menuIndex;
                if (this.inOptions) {
                    if (this.optionIndex >= 2) {
                        this.optionIndex = 2;
                    }
                } else if (this.menuIndex > 4) {
                    this.menuIndex = 0;
                }
            }

            if (canvas.keyAction == Canvas.UP) {
                --this.optionIndex;
                --this.menuIndex;
                if (this.inOptions) {
                    if (this.optionIndex < 0) {
                        this.optionIndex = 0;
                    }
                } else if (this.menuIndex < 0) {
                    this.menuIndex = 4;
                }
            }

        }
    }

    /**
     * Draws in the small system font, centered on x with its top at y, and forces white. The clip
     * is left at the text's box, so later drawing is limited to it until the clip is reset.
     */
    public static void drawCenteredText(String text, int x, int y, Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        int textWidth = graphics.getFont().stringWidth(text);
        int textHeight = graphics.getFont().getHeight();
        if (graphics.getColor() != 16777215) {
            graphics.setColor(16777215);
        }

        graphics.setClip(x - textWidth / 2, y, textWidth, textHeight);
        graphics.drawString(text, x, y, 17);
    }

    /**
     * Layout is a 4-byte count followed by each value as a 4-byte big-endian int, so {1, 2, 3}
     * becomes 16 bytes. An empty store gets the data as its first record; otherwise record 1 is
     * overwritten. Failures are only printed.
     */
    public static void saveInts(String key, int[] value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(value.length);

            for (int index = 0; index < value.length; ++index) {
                out.writeInt(value[index]);
            }

            out.flush();
            byte[] data = bytes.toByteArray();
            out.close();
            RecordStore store = RecordStore.openRecordStore(key, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int[] loadInts(String key) {
        try {
            // Because create is set, a missing store is made empty, getRecord(1) then throws, and
            // null is returned, as it is for any short or malformed record. The finally closes the
            // store before parsing.
            RecordStore store = RecordStore.openRecordStore(key, true);
            byte[] data;
            try {
                data = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            int count = in.readInt();
            int[] values = new int[count];

            for (int index = 0; index < count; ++index) {
                values[index] = in.readInt();
            }

            in.close();
            return values;
        } catch (Exception e) {
            return null;
        }
    }
}
