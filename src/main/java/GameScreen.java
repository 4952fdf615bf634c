import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Initial size only. The constructor overwrites it with 320 high.
     */
    private static int screenHeight = 240;
    private static int screenWidth = 240;
    private Graphics graphics = getGraphics();
    private static int[] cellValues = new int[180];
    private static int[] boxes = new int[45];
    private static int bestDistance;
    /**
     * animIds, animFrames2 and animPlaying pair by index over two entries.
     */
    private static int[] animIds = new int[2];
    private static int[] animFrames2 = new int[2];
    private static boolean[] animPlaying = new boolean[2];
    private static boolean started;
    private static int score;
    private static int phase;
    private static boolean finished;
    /**
     * Four obstacle rows of three values each, matching the four entries of enemySpeed.
     */
    private static int[][] obstacles = new int[4][3];
    private static int[] enemySpeed = new int[4];
    private static boolean flashing;
    private static boolean fireHeld;
    private static long startTime;
    /**
     * bestTimes and bestScores are parallel, six entries each.
     */
    private static int[] bestTimes = new int[6];
    private static int[] bestScores = new int[6];
    private static int[] gateStates = new int[7];
    private static int currentZone;
    private static String message;
    private static boolean messageVisible;
    private static boolean actionPressed;
    private static int combo;
    private static boolean comboActive;
    private static int levelIndex;
    private static int stepCount;
    private static int frameCount;
    private static int tickCount;
    private static int[][] gridSlots = new int[2][4];
    private static int bonusCount;
    private static boolean inAir;
    private static long lastTimeA;
    private static long bonusStartMillis;
    /**
     * buttonDown, buttonTimers and buttonStates each hold four entries indexed by the same button
     * number.
     */
    private static boolean[] buttonDown = new boolean[4];
    private static int[] buttonTimers = new int[4];
    private static int[] buttonStates = new int[4];
    private static int cursorIndex;
    private static int cursorX;
    private static int cameraY;
    private static int sceneRow;
    private static int offsetY;
    private static int mode;
    private static int scrollY;
    private static int subStep;
    private static int angle;
    private static long phaseStartMillis;
    private static boolean fallingFlag;
    private static int invulnTimer;
    private static int blinkTimer;
    private static int animFrame2;
    private static long elapsedMs;
    private static int fadeFrame;
    private static boolean buttonHeld;
    private static boolean exitingFlag;
    private static int animState;
    private static int dropCount;
    private static int dropTimer;
    private static boolean dropPending;
    private static int charIndex;
    private static int charCount;
    /**
     * enemyAlive, enemyDeadData, enemyHitFlags and enemyOffsetX are sized 10 and share one index
     * per enemy. Resize them together.
     */
    private static boolean[] enemyAlive = new boolean[10];
    private static int[][] enemyDeadData = new int[10][4];
    /**
     * itemTakenFlags and itemTakenData share an index and must stay the same length.
     */
    private static boolean[] itemTakenFlags = new boolean[10];
    private static int[][] itemTakenData = new int[10][3];
    /**
     * gateActive and gatePos share an index. Each gatePos row holds three values.
     */
    private static boolean[] gateActive = new boolean[10];
    private static int[][] gatePos = new int[10][3];
    /**
     * animFrames and animTimers are both sized 10 and pair by index. frameLengths has only 3
     * entries.
     */
    private static int[] animFrames = new int[10];
    private static int[] frameLengths = new int[3];
    private static int[] animTimers = new int[10];
    private static int maxScrollY;
    private static int coinCount;
    /**
     * coinData and coinTakenFlags are parallel over 40 coins, with three values per coin in
     * coinData.
     */
    private static int[][] coinData = new int[40][3];
    private static boolean[] coinTakenFlags = new boolean[40];
    private static boolean facingLeft;
    private static int bounceCount;
    private static int bounceIndex;
    private static boolean needsRedraw;
    private static boolean gameOverFlag;
    private static int nextState;
    private static int pauseState;
    private static int heldKeys;
    private static int keyMask;
    private static int drawX;
    private static int drawY;
    private static int scrollY2;
    private static int ballDirection;
    private static int dialogX;
    private static int dialogY;
    private static int loadTotal;
    private static int characterType;
    private static int buttonWidth;
    private static int buttonHeight;
    private static int bodyOffset;
    private static int iconHeight;
    private static String[] menuLabels = new String[2];
    private static int menuCursor;
    private static int lineHeight;
    private static int gameState;
    private static int ballX;
    private static int ballY;
    private static int ballHeight;
    private static int ballWidth;
    private static int altPlayerHeight;
    private static int altPlayerWidth;
    private static int highlightAlpha;
    private static int cameraOffset;
    private static int nextUnlock;
    private static int playerIndex;
    private static int animTimer;
    private static boolean blinkEnabled;
    private static long elapsedMillis;
    private static int coinsCollected;
    private static boolean bonusEnabled;
    private static int bestScore;
    private static int activeSlot;
    private static int[][] layoutGrid = new int[2][2];
    private static int[][] leftSlotTemplates = new int[2][2];
    private static int[][] activeSlots = new int[2][2];
    private static int[] enemyOffsetX = new int[10];
    private static int leftMargin;
    private static int inputBuffer;
    private static int hazardHeight;
    private static int bottomMargin;
    private static int[][] bossTable = new int[2][2];
    private static int[][] activeBoss = new int[2][2];
    private static int[][] cellTable = new int[2][2];
    private static int[][] activeCells = new int[2][2];
    private static int[][] attackTable = new int[2][2];
    private static int[][] activeAttacks = new int[2][2];
    private static int[] bottomSlotOffsets = new int[10];
    private static int pickupCount;
    private static int bottomSlotCount;
    private static int leftSlotCount;
    private static int currentRound;
    private static int leftSlotIndex;
    private static int bossTableIndex;
    private static int hitboxX;
    private static int attackTableIndex;
    private static boolean[] enemyHitFlags = new boolean[10];
    private static int currentTrack;
    private static long lastFrameNs;
    private static long lastUpdateNs;
    private static long frameStartMs;
    private static long deadlineMs;
    private static boolean canSave;
    private static boolean canLoad;
    private static Random random = new Random();
    /**
     * Holds 251 image slots. Entries stay null until assigned, so drawing code must not assume a
     * slot is filled.
     */
    private static Image[] images = new Image[251];
    private static boolean clearScreen;
    private static boolean isGameOver;
    private static boolean grounded;
    /**
     * Both HUD strings start empty so drawHud can draw before any text has been set.
     */
    private static String hudTextLeft = "";
    private static String hudTextRight = "";
    private static int hudCounter = 0;
    private static boolean showingHud = false;
    private static Player bgmPlayer;
    private static Player loadedMusic;
    /**
     * Music starts enabled until a setting changes it.
     */
    private static boolean musicEnabled = true;
    private static boolean returnToMenu = false;
    private static int currentSound;
    private static boolean soundPlaying;
    private static final String[] infoTextLines = {
            "", "\u793a\u4f8b\u6e38\u620f\u7d22\u5c3c\u514b",
            "\u98de\u8d8a\u5dc5\u5cf0", "1.0.0", "(C) EXAMPLE GAMES", "",
            "\u53d1\u884c\u5546\uff1a", "\u793a\u4f8b\u7f51\u7edc", "",
            "\u5f00\u53d1\u5546\uff1a",
            "\u682a\u5f0f\u4f1a\u793e\u793a\u4f8b\u6e38\u620f", "",
            "\u66f4\u591a\u7cbe\u5f69\u8bf7\u8bbf\u95ee:",
            "www.publisher.example", "",
            "\u5982\u679c\u6709\u4ec0\u4e48\u5efa\u8bae",
            "\u8bf7\u81f4\u7535\uff1a", "000-00000000", "-000",
            "\u90ae\u7bb1\uff1a", "service@", "mail",
            ".example", "",
            "\u975e\u5e38\u611f\u8c22\u60a8\u7684\u4f7f\u7528", ""
    };
    private static final String[] manualTextLines = {
            "", "-\u6e38\u620f\u6982\u8ff0-", "",
            "\u73a9\u5bb6\u63a7\u5236\u7d22\u5c3c\u514b\uff0c\u4ee5\u6700\u5feb",
            "\u901f\u5ea6\u5411\u9876\u70b9\u51b2\u523a\uff0c\u5e76\u4e14\u5c3d",
            "\u53ef\u80fd\u6536\u96c6\u66f4\u591a\u7684\u91d1\u73af\u3002",
            "", "-\u6545\u4e8b\u80cc\u666f-", "",
            "\u8bb2\u8ff0\u4e86\u97f3\u901f\u5c0f\u5b50\u7d22\u5c3c\u514b\u548c",
            "\u5854\u5c14\u65af\u3001\u7eb3\u514b\u9c81\u5179\u4e00\u5e2e\u4f19",
            "\u4f34\u4eec\u5171\u540c\u7c89\u788e\u86cb\u5934\u535a\u58eb\u4f01",
            "\u56fe\u63a7\u5236\u4e16\u754c\u91ce\u5fc3\u7684\u6545\u4e8b\uff01",
            "", "-\u57fa\u672c\u64cd\u4f5c-", "",
            "\u5de6\u53f3\u952e/46\u952e\uff1a\u79fb\u52a8\u65b9\u5411", "",
            "\u8fdb\u5165\u6e38\u620f\uff0c\u7d22\u5c3c\u514b\u5f00\u59cb\u5728",
            "\u539f\u5730\u8df3\u8dc3\u3002\u6309\u5de6\u53f3\u952e\u4f7f\u5176",
            "\u8df3\u5230\u90bb\u8fd1\u7684\u5e73\u53f0\u3002",
            "\u6bcf\u4e00\u4e2a\u5e73\u53f0\u90fd\u50cf\u8e66\u5e8a\u4e00\u6837",
            "\u5e2e\u52a9\u7d22\u5c3c\u514b\u4e0d\u505c\u5730\u8df3\u8dc3\uff0c",
            "\u76f4\u81f3\u51b2\u5411\u7ec8\u70b9\u3002", "",
            "-\u66f4\u591a\u6280\u5de7-", "", "-\u653b\u51fb-",
            "\u5728\u8df3\u8dc3\u65f6\u7684\u523a\u7403\u72b6\u6001\uff0c",
            "\u7d22\u5c3c\u514b\u53ef\u4ee5\u51fb\u6bc1\u654c\u4eba\u3002",
            "", "-\u53d7\u4f24-",
            "\u9664\u4e86\u5728\u523a\u7403\u72b6\u6001\u4e4b\u5916\uff0c",
            "\u78b0\u5230\u654c\u4eba\u90fd\u7b97\u53d7\u4f24\uff0c",
            "\u4f1a\u635f\u593110\u4e2a\u91d1\u73af\u3002", "",
            "-\u9ad8\u8df3-",
            "\u5728\u8e29\u5230\u5e73\u53f0\u7684\u4e00\u77ac\u95f4",
            "\u6309\u786e\u8ba4\u952e/5\u952e\uff0c",
            "\u53ef\u4ee5\u8df3\u5f97\u66f4\u9ad8\uff01",
            "\u6b64\u65f6\u4f1a\u53d1\u73b0\u4e00\u4e9b\u8fd1\u8def\uff0c",
            "\u548c\u901a\u5e38\u5f97\u4e0d\u5230\u7684\u91d1\u73af\u3002", "",
            "-\u56db\u79cd\u5e73\u53f0-", "\u4e00\u822c\u5e73\u53f0\uff1b",
            "\u8e29\u8fc7\u540e\u4f1a\u6d88\u5931\u7684\u5e73\u53f0\uff1b",
            "\u4e0b\u65b9\u63a5\u89e6\u4f1a\u53d7\u4f24\u7684\u5e73\u53f0\uff1b",
            "\u5f39\u8df3\u5f97\u66f4\u9ad8\u7684\u7279\u6b8a\u5e73\u53f0\u3002",
            "", "-\u5f97\u5206\u5956\u52b1-", "", "-\u91d1\u73af-",
            "\u6536\u96c6\u6d6e\u5728\u7a7a\u4e2d\u7684\u91d1\u73af\uff0c",
            "\u8fc7\u5173\u540e\u53ef\u6362\u4f5c\u5f97\u5206\u5956\u52b1\u3002",
            "", "-\u73af\u72b6\u95e8-",
            "\u6839\u636e\u901a\u8fc7\u7684\u73af\u72b6\u95e8\u6240\u5728",
            "\u4f4d\u7f6e\u7684\u4e0d\u540c\uff0c",
            "\u7ed9\u4e88200\u52301000\u70b9\u4e0d\u7b49\u7684",
            "\u5f97\u5206\u5956\u52b1\u3002", "", "-\u52a0\u901f\u73af-",
            "\u53ef\u4ee5\u4f7f\u7d22\u5c3c\u514b\u7684\u901f\u5ea6\u8fbe\u5230",
            "\u6781\u9650\uff01",
            "\u5f97\u5206\u5956\u52b1\u540c\u666e\u901a\u73af\u72b6\u95e8\uff0c",
            "\u901a\u8fc7\u540e\u5747\u4f1a\u81ea\u52a8\u6d88\u5931\u3002", "",
            "-\u8fc7\u5173\u6761\u4ef6-", "",
            "\u6e38\u620f\u5171\u6709\u516d\u5173\uff0c",
            "\u5230\u8fbe\u6bcf\u4e00\u5173\u7684\u6700\u4e0a\u5c42\uff0c",
            "\u6253\u5012\u86cb\u5934\u535a\u58eb\u64cd\u7eb5\u7684",
            "\u673a\u5668\u4eba\u540e\u8fc7\u5173\uff01", "", "-\u5931\u8d25\u6761\u4ef6-",
            "", "\u82e5\u7d22\u5c3c\u514b\u4e0d\u614e\u6389\u51fa\u753b\u9762\u5916",
            "\u5219\u6e38\u620f\u5931\u8d25\u3002"
    };
    /**
     * Any code that looks names up by position depends on this order. Add new entries only at the
     * end so earlier indices keep their meaning.
     */
    public static final String[] resourceFileNames = {
            "stage1data", "stage2data", "stage3data", "stage4data",
            "stage5data", "stage6data", "opening.txt", "stage1.txt",
            "stage2.txt", "stage3.txt", "stage4.txt", "stage5.txt",
            "stage6.txt", "ending.txt", "opening", "stage1",
            "stage2", "stage3", "stage4", "stage5",
            "stage6", "ending", "data.dat", "waku1_a.png",
            "waku1_b.png", "waku1_c.png", "waku1_d.png", "waku1_e.png",
            "waku1_f.png", "waku1_g.png", "waku1_h.png", "r_score.png",
            "r_time.png", "r_total.png", "0.png", "1.png",
            "2.png", "3.png", "4.png", "5.png", "6.png",
            "7.png", "8.png", "9.png", "h.png",
            "ten.png", "batsu.png", "title.png", "title_bg.png",
            "copy.png", "start.png", "menu.png", "game.png",
            "ranking.png", "cursol_a1.png", "cursol_a2.png", "cursol_b1.png",
            "cursol_b2.png", "cursol_b3.png", "s_bg.png", "bar_1.png",
            "bar_2.png", "bar_3.png", "bar_4.png", "select_t.png",
            "ranking_t.png", "zone_name1.png", "zone_name2.png", "zone_name3.png",
            "zone_name4.png", "zone_name5.png", "zone_name6.png", "zone_s1.png",
            "zone_s2.png", "zone_s3.png", "zone_s4.png", "zone_s5.png",
            "zone_s6.png", "zone_3.png", "zone_4.png", "thumb_1.png",
            "thumb_2.png", "thumb_3.png", "thumb_4.png", "thumb_5.png",
            "thumb_6.png", "thumb_b.png", "hatena1.png", "hatena2.png",
            "waku2_a.png", "waku2_b.png", "waku2_c.png", "waku2_d.png",
            "waku2_e.png", "waku2_f.png", "d_sonic_a.png", "d_sonic_b.png",
            "d_sonic_c.png", "d_sonic_d.png", "d_tails_a.png", "d_tails_c.png",
            "d_tails_d.png", "d_knuckles_a.png", "d_knuckles_b.png", "d_knuckles_c.png",
            "d_knuckles_d.png", "d_eggman_a.png", "d_eggman_b.png", "d_bg1.png",
            "d_bg2.png", "d_bg3.png", "d_bg4.png", "d_bg5.png",
            "d_bg6.png", "d_bg7.png", "d_bg8.png", "cut_1.png",
            "cut_2.png", "cut_3.png", "cut_4.png", "ending.png",
            "sonic_stan.png", "sonic_shagami1.png", "sonic_shagami2.png", "sonic_up1.png",
            "sonic_up2.png", "sonic_roll1.png", "sonic_roll2.png", "sonic_roll3.png",
            "sonic_roll4.png", "sonic_down1.png", "sonic_down2.png", "sonic_damage1.png",
            "sonic_damage2.png", "sonic_dead1.png", "sonic_dead2.png", "sonic_dead3.png",
            "ring_1.png", "ring_2.png", "ring_3.png", "ring_4.png",
            "ring_x.png", "bomb_1.png", "bomb_2.png", "bomb_3.png",
            "bomb_4.png", "op_s1.png", "op_s2.png", "op_s3.png",
            "op_s4.png", "op_s5.png", "op_s6.png", "op_zone1.png",
            "op_zone2.png", "op_zone3.png", "op_zone4.png", "op_zone5.png",
            "op_zone6.png", "zone_5.png", "all.png", "comp.png",
            "go.png", "enemy_1a.png", "enemy_1b.png", "enemy_2a.png",
            "enemy_2b.png", "enemy_3a.png", "enemy_3b.png", "enemy_4a.png",
            "enemy_4b.png", "enemy_5a.png", "enemy_5b.png", "enemy_6a.png",
            "enemy_6b.png", "enemy_b1.png", "enemy_b2.png", "enemy_b3.png",
            "enemy_b4.png", "enemy_b5.png", "enemy_b6.png", "p_bg_1.png",
            "p_bg_1r.png", "p_bg_2.png", "p_bg_2r.png", "p_bg_3.png",
            "p_bg_3r.png", "p_bg_4.png", "p_bg_4r.png", "p_bg_5.png",
            "p_bg_5r.png", "p_bg_6.png", "p_bg_6r.png", "block_1aa.png",
            "block_1ba.png", "block_1bb.png", "block_1bc.png", "block_1ca.png",
            "block_1da.png", "block_1db.png", "block_1dc.png", "block_2a.png",
            "block_2ba.png", "block_2bb.png", "block_2bc.png", "block_2ca.png",
            "block_2cb.png", "block_2cc.png", "block_2da.png", "block_2db.png",
            "block_2dc.png", "block_3a.png", "block_3b.png", "block_3ca.png",
            "block_3cb.png", "block_3cc.png", "block_3da.png", "block_3db.png",
            "block_3dc.png", "block_4a.png", "block_4ba.png", "block_4bb.png",
            "block_4bc.png", "block_4c.png", "block_4da.png", "block_4db.png",
            "block_4dc.png", "block_5a.png", "block_5ba.png", "block_5bb.png",
            "block_5bc.png", "block_5c.png", "block_5da.png", "block_5db.png",
            "block_5dc.png", "block_6a.png", "block_6b.png", "block_6ca.png",
            "block_6cb.png", "block_6cc.png", "block_6da.png", "block_6db.png",
            "block_6dc.png", "gate1_a.png", "gate1_b.png", "gate1_dis1.png",
            "gate1_dis2.png", "gate1_dis3.png", "gate2_a.png", "gate2_b.png",
            "gate2_dis1.png", "gate2_dis2.png", "gate2_dis3.png", "ring_dis_1.png",
            "ring_dis_2.png", "ring_dis_3.png", "ring_dis_4.png", "d_eggman_c.png",
            "bonus.png", "pause.png", "g.png", "s.png",
            "sonic_roll1h.png", "sonic_roll2h.png", "sonic_roll3h.png", "sonic_roll4h.png",
            "cursol_c.png", "kumo.png", "hatena3.png", "segalogo.png",
            "title.mid", "se01.mid", "se02.mid", "story.mid",
            "se03.mid", "evse0_1.mid", "evse0_2.mid", "evse1_1.mid",
            "evse4_1.mid", "evse5_1.mid", "evse6_1.mid", "bgm1.mid",
            "bgm2.mid", "bgm3.mid", "bgm4.mid", "bgm5.mid",
            "bgm6.mid", "boss.mid", "start.mid", "result.mid",
            "gameover.mid", "se05.mid", "se07.mid", "se08.mid",
            "se09.mid", "se10.mid", "se11.mid", "se12.mid",
            "se13.mid", "se14.mid", "se15.mid", "se17.mid",
            "se18.mid", "staff.mid", "end.mid", "se16.mid",
            "se19.mid", "end_jingle.mid"
    };

    /**
     * super(false) keeps normal key events delivered to this canvas alongside getKeyStates
     * polling.
     */
    public GameScreen() {
        super(false);
        // Line height comes from the same font drawHud measures with, so layout and text
        // measurement agree.
        lineHeight = Font.getFont(64, 0, 8).getHeight();
        setFullScreenMode(true);
        // The size is fixed at 240 by 320 here rather than read back from the canvas. Anything
        // reading these fields before construction sees the 240 by 240 initial values instead.
        screenWidth = 240;
        screenHeight = 320;
        // The game thread is started last, so every field set above is visible to run() through
        // Thread.start. All game state is static, so a second GameScreen would start another
        // thread driving the same fields.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Index 0 selects the left text. Every other value, negative ones included, writes the right
     * text.
     */
    private static void setHudText(int index, String text) {
        if (index == 0) {
            hudTextLeft = text;
        } else {
            hudTextRight = text;
        }
    }

    private static void drawHud(Graphics g) {
        g.setColor(0, 0, 0);
        // The black strip behind the HUD is 28 pixels tall at the bottom of the screen. Its height
        // argument is the full screen height, so the part below the screen edge is simply clipped.
        if (hudTextRight == "" && gameState == 0) {
            g.fillRect(0, screenHeight - 28, screenWidth, screenHeight);
        }
        // dark shadow offset by one pixel, then the white text on top
        g.setColor(0, 0, 85);
        // Text top sits 26 pixels above the bottom, 294 on a 320-high screen. Anchor 20 is TOP |
        // LEFT, so y is the top of the glyphs. Both shadow copies must be drawn before the white
        // pass or they would cover it.
        g.drawString(hudTextLeft, 2, screenHeight - 25 - 1, 20);
        g.drawString(hudTextLeft, 1, (screenHeight - 25 - 1) + 1, 20);
        // Right text shadow copy shifted one pixel right. x = screenWidth - width - 1 + 1, so with
        // a 240-wide screen and text 30 pixels wide it starts at 210, flush with the right edge.
        g.drawString(hudTextRight, (screenWidth - Font.getFont(64, 0, 8).stringWidth(hudTextRight)) - 1 + 1, screenHeight - 25 - 1, 20);
        // Right text shadow copy shifted one pixel down, at the same x as the white text (209 in
        // the example above).
        g.drawString(hudTextRight, screenWidth - Font.getFont(64, 0, 8).stringWidth(hudTextRight) - 1, (screenHeight - 25 - 1) + 1, 20);
        g.setColor(0xff, 0xff, 0xff);
        // White text lands at (1, 294), leaving the shadow visible one pixel right and one pixel
        // below.
        g.drawString(hudTextLeft, 1, screenHeight - 25 - 1, 20);
        // Widths are measured with the proportional, plain, small font. Right alignment is only
        // exact when g is drawing in that same font.
        g.drawString(hudTextRight, screenWidth - Font.getFont(64, 0, 8).stringWidth(hudTextRight) - 1, screenHeight - 25 - 1, 20);
    }

    private static void resetHudCounter() {
        hudCounter = 0;
    }

    private static int getHudCounter() {
        return hudCounter;
    }
}
