/*
 * Runs a vertical platform-jumping game on one full-screen GameCanvas. A background thread ticks
 * about every 100 ms, turns key bits into a mask of new presses, and dispatches on currentScreen
 * (title and menus, play, ranking, manual, info, loading). During play it also dispatches on
 * gameState (story, ready, climb, game over, results, ending, pause). Nearly all state sits in
 * static fields shared by that thread and paint, which draws one frame per needsRepaint request
 * and then clears it. Images and MIDI players are loaded by index from resourceNames, with loading
 * screens that advance a bar. Each zone's binary data fills template tables, from which 10 live
 * slots (40 for rings) are refilled as objects scroll off the bottom. Reaching the top starts a
 * boss arena, and beating the boss leads to scored results saved in a RecordStore.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Screen size in pixels. The constructor fixes it at 240 by 320. Most drawing below uses
     * absolute coordinates laid out for a 240-pixel-wide screen, so these values matter mainly for
     * centring and for the world-to-screen rule: screen y = screenHeight - height + scrollHeight.
     */
    private static int screenHeight = 240;
    private static int screenWidth = 240;
    /**
     * One quadrant of sine in 180 half-degree steps, filled by resetRace from data.dat as signed
     * bytes. Callers multiply an entry by a speed or radius and shift right by 7, so each entry
     * acts as a fraction of 128.
     */
    private static int[] sineTable = new int[180];
    /**
     * Thresholds read by resetRace as 16-bit values. angleOf counts how many of them a tangent
     * ratio scaled by 32768 reaches, and that count gives the angle in table steps.
     */
    private static int[] tangentTable = new int[45];
    /**
     * Set by loadLevelData to the highest gate height in the zone. When scrollHeight reaches it,
     * the climb ends and setupArena runs. paintHud also scales its height bar by it.
     */
    private static int zoneTop;
    /**
     * soundIds and soundRequested pair by index over two entries.
     */
    private static int[] soundIds = new int[2];
    private static boolean[] soundRequested = new boolean[2];
    /**
     * Points earned in the current zone: 100 per destroyed enemy and 200 to 1000 per gate.
     * updateFinish adds 10000 to it for the results.
     */
    private static int score;
    /**
     * Set when the player falls off the bottom. It stops the cloud drift and is cleared by
     * resetRace.
     */
    private static boolean gameOver;
    /**
     * Drift of each cloud in pixels per tick, 1 to 3, rolled whenever that cloud is placed.
     */
    private static int[] cloudSpeed = new int[4];
    /**
     * Set on any boss contact and cleared once the absolute steerSpeed drops below 10. While it is
     * set, the steering keys are ignored, so the knock-back is not cancelled at once.
     */
    private static boolean flashing;
    /**
     * Used only as a flag. 0 means the first play tick has not run yet; updateGameState then
     * injects a select press and sets it to 1.
     */
    private static long startTime;
    /**
     * Best time in milliseconds per zone, paired by index with bestScores and stored by
     * saveRecords.
     */
    private static int[] bestTimes = new int[6];
    /**
     * Best total per zone. 0 means the zone has no record, which drawRanking shows as placeholder
     * digits.
     */
    private static int[] bestScores = new int[6];
    private static int[] gateStates = new int[7];
    private static int currentZone;
    private static String message;
    /**
     * Set when a jump is started with the select key, and cleared when the player lands and
     * crouches. While set, drawPlayer adds the overlay sprites and checkBossCollision may use the
     * rolling hit box.
     */
    private static boolean highJumping;
    /**
     * Horizontal player speed in pixels per tick. The steering code keeps it within -10..10, and
     * every play tick pulls it 2 toward zero.
     */
    private static int steerSpeed;
    /**
     * Set when bossHealth reaches 0. It stops the zone clock, spawning, object motion and the
     * action keys, and makes updateFinish run each tick until the results open.
     */
    private static boolean bossDefeated;
    /**
     * Random offsets, 0..57 and 0..23, rerolled each finish tick. drawBossExplosion adds them to
     * the explosion sprite's position.
     */
    private static int explosionJitterX;
    private static int explosionJitterY;
    /**
     * Counts passes of the run loop while a zone is played, including the passes that spin while
     * waiting for the 100 ms gate. updateGameState folds its last digit into zoneMillis and then
     * clears it.
     */
    private static int loopPasses;
    /**
     * scatteredRingX and scatteredRingY hold the four rings a hit scatters, by the same index.
     */
    private static int[] scatteredRingX = new int[4];
    private static int[] scatteredRingY = new int[4];
    /**
     * Boss centre. bossX is a screen x and bossY a world height, both fixed by setupArena;
     * updateBossPattern moves the boss only through offsetX and offsetY. After the defeat, bossY
     * is turned into a screen y.
     */
    private static int bossX;
    private static int bossY;
    /**
     * Vertical boss offset in hundredths of a pixel. Positive values raise the boss, because it is
     * added to the world height bossY.
     */
    private static int offsetY;
    /**
     * Boss move mode in updateBossPattern. 0 is the regular route and 1 or 2 are special routes,
     * usually picked at random when a route finishes.
     */
    private static int mode;
    /**
     * In updateBossPattern this is the current segment of a route, or which mirrored variant runs.
     * It is not a camera position.
     */
    private static int scrollY;
    /**
     * Step counter inside a boss route. Its meaning differs for each phase and mode.
     */
    private static int subStep;
    /**
     * Boss heading in the half-degree units returned by angleOf. 0 marks that the next segment's
     * heading must be computed. Phase 5 mode 1 uses it as the angle around its circle.
     */
    private static int angle;
    /**
     * zoneMillis when the current boss pause began. 0 means no pause is timed yet, and the next
     * check stamps it.
     */
    private static long phaseStartMillis;
    private static boolean fallingFlag;
    private static int bossWidth;
    private static int bossHeight;
    /**
     * Ticks since the boss was last hit. drawBoss skips odd counts, so the boss blinks during the
     * cooldown.
     */
    private static long bossHitTicks;
    /**
     * Shake step 1..8 during the hit cooldown, read by drawBoss. 0 means no shake.
     */
    private static int bossShake;
    /**
     * True during the 24 ticks in which the camera scrolls up one screen into the boss arena.
     */
    private static boolean enteringArena;
    /**
     * Counts the arena entry ticks. The value 24 means the arena is fully in view and the boss
     * fight is running.
     */
    private static int arenaTicks;
    /**
     * Vertical player speed in screen pixels per tick; negative is up. gravity adds 6 each physics
     * tick and a landing sets it to 0.
     */
    private static int fallSpeed;
    private static boolean dropPending;
    private static int charIndex;
    /**
     * Animation counter per platform slot, used by paintSprites. It is reset when a slot is
     * refilled or the player jumps off it.
     */
    private static int[] animTimers = new int[10];
    private static int maxScrollY;
    /**
     * Player animation state 0..11, shared by drawPlayer, updateJumpState, the steering code and
     * checkBossCollision.
     */
    private static int pose;
    /**
     * Sub-frame counter for the player's overlay and roll sprites. drawPlayer advances it on
     * paint.
     */
    private static int bounceIndex;
    /**
     * Tells the menu, story and ranking painters to redraw their static parts. Several painters
     * clear it after one such frame.
     */
    private static boolean needsRedraw;
    private static boolean gameOverFlag;
    /**
     * Screen id: 0 first-tick setup, 1 title and menus, 2 zone play, 3 ranking, 4 sound toggle, 5
     * manual, 6 info, 7 quit, 20 and 25 loading. run() dispatches updates on it and paint
     * dispatches drawing.
     */
    private static int currentScreen;
    /**
     * Keys held at this tick, copied from pressedKeys once per tick by run().
     */
    private static int heldKeys;
    /**
     * Keys newly pressed this tick: the bits of heldKeys that were not set on the previous tick.
     * Most handlers test this mask, so a held key fires once.
     */
    private static int keyMask;
    /**
     * Added to fallSpeed on each physics tick; resetRace sets it to 6. The falling crumble
     * animation also uses it as its step.
     */
    private static int gravity;
    /**
     * Camera height in world pixels. An object at world height h appears at screen y screenHeight
     * - h + scrollHeight. It only grows during a climb, so objects move down the screen.
     */
    private static int scrollHeight;
    /**
     * Number of loading steps that fills the task; drawProgress resets the loader when
     * loadProgress equals it.
     */
    private static int loadTotal;
    private static int buttonHeight;
    private static int iconHeight;
    private static String[] storyPages = new String[2];
    /**
     * Shared cursor. It is the selected entry on the menus, the first visible line on the manual
     * and info pages, and the shown zone on the ranking.
     */
    private static int menuCursor;
    private static int lineHeight;
    /**
     * Sub-state of the current screen. On screen 2 it is: 0 opening story, 1 ready, 2 play, 3 game
     * over, 4 results, 5 next story, 6 ending setup, 7 ending story, 8 ending image, 9 pause.
     */
    private static int gameState;
    /**
     * Hit box that checkBossCollision uses during the first roll frames of a select jump, in place
     * of playerWidth and playerHeight.
     */
    private static int rollHeight;
    private static int rollWidth;
    /**
     * Highest zone index unlocked, 0..5, stored by saveRecords. The zone list and the ranking
     * treat zones up to it as reached.
     */
    private static int nextUnlock;
    /**
     * Blink counter shared by drawMenu and drawRanking, advanced on each paint of those screens.
     */
    private static int animTimer;
    /**
     * True for two seconds after a hit. During that time enemies and harmful platforms cannot hurt
     * the player, and drawPlayer blinks the sprite.
     */
    private static boolean blinkEnabled;
    /**
     * Rings held in the zone. A hit loses up to 10, and each ring is worth 100 in the results.
     */
    private static int ringsCollected;
    /**
     * True in poses 5 to 7. A rolling player destroys enemies and damages the boss instead of
     * being hurt.
     */
    private static boolean rolling;
    private static int rollTicks;
    /**
     * Slot index of the platform the player last landed on.
     */
    private static int currentPlatform;
    /**
     * Zone template rows, six columns each after loadLevelData: 0 type, 1 x centre, 2 world height
     * (0 means an empty slot), 3 and 4 the left and right swing bounds, 5 the swing direction (0
     * right, 1 left).
     */
    private static int[][] platformData = new int[2][2];
    /**
     * The 10 live platform slots copied from platformData. Type 1 vanishes when jumped from, type
     * 2 hurts a player rising into it from below, and type 3 bounces higher. Type 0 is a plain
     * platform.
     */
    private static int[][] platforms = new int[2][2];
    /**
     * Current horizontal swing of each platform slot in pixels. It is added to column 1 whenever
     * the slot is drawn or tested.
     */
    private static int[] platformShift = new int[10];
    /**
     * Platform box in pixels set by initLayout, 12 high and 42 wide. The height also sets the
     * margin below the screen at which a slot counts as gone.
     */
    private static int platformHeight;
    private static int platformWidth;
    private static int gateHeight;
    private static int bottomMargin;
    /**
     * Gate template rows: column 0 is the type (0 plain, 1 a speed gate that throws the player
     * up), 1 the x centre and 2 the world height.
     */
    private static int[][] gateData = new int[2][2];
    /**
     * Enemy template rows, with the same six columns as platformData.
     */
    private static int[][] enemyData = new int[2][2];
    /**
     * Row counts read from the zone header. The next* cursors below step through these rows as
     * slots are refilled.
     */
    private static int ringCount;
    private static int enemyCount;
    private static int platformCount;
    private static int gateCount;
    private static int nextPlatform;
    private static int nextRing;
    private static int nextEnemy;
    /**
     * Marks the slot the player stands on, so paintSprites draws that slot lowered by platformDip.
     */
    private static boolean[] platformLandedOn = new boolean[10];
    /**
     * Reveal length of the story text in characters, passed to drawTextLines; -1 means the whole
     * page is shown. The story states add 1 per tick.
     */
    private static int currentTrack;
    /**
     * Ready-screen timer. deadlineMs is set 1500 ms after the first ready tick, and frameStartMs
     * takes the current time on every ready tick.
     */
    private static long frameStartMs;
    private static long deadlineMs;
    private static Random random = new Random();
    /**
     * Loaded images by index. Slot i is read from resourceNames[i + 23], except 246..250, which
     * come from the last five names. Slots 0..23 and 246..250 stay loaded; 24..245 are dropped and
     * reloaded per screen.
     */
    private static Image[] images = new Image[251];
    /**
     * Set on landing and cleared when the platform launches the player. It lets the select key
     * start a jump during the landing crouch.
     */
    private static boolean justLanded;
    /**
     * False until the first action press of a zone, which is injected on the first play tick.
     * Steering, physics, the position clamp and all object updates run only while it is set.
     */
    private static boolean grounded;
    /**
     * Soft-key labels drawn by drawHud, left and right.
     */
    private static String hudTextLeft = "";
    private static String hudTextRight = "";
    /**
     * Key bits set by keyPressed and cleared on any release. run() samples it once per tick.
     */
    private static int pressedKeys = 0;
    /**
     * Set when the sound toggle returns to the menu. processMenuKeys treats it like a press on the
     * title and then clears it.
     */
    private static boolean showingHud = false;
    /**
     * Lines of the info page, drawn 11 at a time starting from menuCursor.
     */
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
     * Resource names by index: 0..5 zone data, 6..13 story text, 14..21 story portrait tables, 22
     * the trigonometry tables. Next come 246 image names (images[i] is entry i + 23), then the
     * sounds (sound n is entry n + 269), and at the end the five menu images 246..250.
     */
    public static final String[] resourceNames = {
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
            "se19.mid", "end_jingle.mid", "music_on.png", "music_off.png",
            "info_t.png", "manual_t.png", "exit.png"
    };

    /**
     * GameCanvas(false) keeps keyPressed and keyReleased delivered. The size is fixed at 240 by
     * 320 rather than read from the canvas. The tick thread starts before anything is loaded, and
     * its first tick runs initMenu because currentScreen is still 0.
     */
    public GameScreen() {
        super(false);
        // The height of the small proportional font spaces every text line drawn in this class.
        lineHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Sets a soft-key label: index 0 is the left label and any other index the right one.
     */
    private static void setHudText(int index, String text) {
        if (index == 0) {
            hudTextLeft = text;
        } else {
            hudTextRight = text;
        }
    }

    /**
     * paint calls this after every screen except the loading screens 20 and 25.
     */
    private static void drawHud(Graphics g) {
        g.setColor(0, 0, 0);
        // The black strip behind the labels, 28 pixels high, is filled only in gameState 0, and
        // only when the right label is the empty literal set by setHudText(1, "") or the initial
        // value.
        if (hudTextRight == "" && gameState == 0) {
            g.fillRect(0, screenHeight - 28, screenWidth, screenHeight);
        }
        // dark shadow offset by one pixel, then the white text on top
        g.setColor(0, 0, 85);
        // Text top sits 26 pixels above the bottom, 294 on a 320-high screen; y is the top of the
        // glyphs. Both shadow copies must be drawn before the white pass or they would cover it.
        g.drawString(hudTextLeft, 2, screenHeight - 25 - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(hudTextLeft, 1, (screenHeight - 25 - 1) + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(hudTextRight, (screenWidth - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(hudTextRight)) - 1 + 1, screenHeight - 25 - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(hudTextRight, screenWidth - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(hudTextRight) - 1, (screenHeight - 25 - 1) + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xff, 0xff, 0xff);
        g.drawString(hudTextLeft, 1, screenHeight - 25 - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(hudTextRight, screenWidth - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(hudTextRight) - 1, screenHeight - 25 - 1, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Any key release clears every bit, so releasing one of two held keys also drops the other.
     */
    private static void resetKeys() {
        pressedKeys = 0;
    }

    private static int readKeys() {
        return pressedKeys;
    }

	/**
	 * Last sound index started on each channel. The story and ranking handlers test whether
	 * channel 1 last started one of 5..10.
	 */
	private static int[] startedSounds = new int[2];
	/**
	 * True when sound is off. Sound requests are then consumed without loading anything, and run()
	 * stops the player once.
	 */
	private static boolean musicMuted;
	private static boolean detailShown;
	/**
	 * Key bits of the previous tick, used for the new-press mask.
	 */
	private static int previousKeys;
	/**
	 * lastFrameTime is the start of the last tick and currentTime the time read on this pass, for
	 * the 100 ms gate in run().
	 */
	private static long lastFrameTime;
	private static long currentTime;
	private static boolean interrupted;
	/**
	 * musicPlayer is the player run() keeps started. loadedPlayer is the player loadAsset created
	 * last; startMusic copies it into musicPlayer on every tick while sound is on.
	 */
	private static Player musicPlayer;
	private static Player loadedPlayer;
	/**
	 * Whether music is meant to be running. It lets run() call pauseMusic only once after muting.
	 */
	private static boolean musicPlaying = true;
	/**
	 * Set by the pause key while sound is on. run() then neither restarts music nor marks frames
	 * for painting, until the pause menu resumes or quits.
	 */
	private static boolean suspended = false;

	/**
	 * 按键按下：方向键、确认键和软键按位累加，数字键单独设置
	 */
	public final void keyPressed(int keyCode) {
		// Directions, select and the soft keys OR their bit in, so several can be held at once.
		// Codes 1, 2, 5 and 6 and the digit keys replace the whole mask with a single bit. Codes
		// 1, 2, 5 and 6 give the same bits as up, left, right and down, and digit d gives bit d.
		// Handlers pair these bits; for example, mask 0x100020 means select or 5.
		switch (keyCode) {
			case -7: // 右软键
				pressedKeys |= 0x400000;
				break;
			case -6: // 左软键
				pressedKeys |= 0x200000;
				return;
			case -5: // 确认键
				pressedKeys |= 0x100000;
				return;
			case -4: // 右
				pressedKeys |= 0x40000;
				return;
			case -3: // 左
				pressedKeys |= 0x10000;
				return;
			case -2: // 下
				pressedKeys |= 0x80000;
				return;
			case -1: // 上
				pressedKeys |= 0x20000;
				return;
			case 1:
				pressedKeys = 131072;
				return;
			case 2:
				pressedKeys = 65536;
				return;
			case 5:
				pressedKeys = 262144;
				return;
			case 6:
				pressedKeys = 524288;
				return;
			case KEY_POUND:
				return;
			case KEY_STAR:
				return;
			case KEY_NUM0:
				pressedKeys = 1;
				return;
			case KEY_NUM1:
				pressedKeys = 2;
				return;
			case KEY_NUM2:
				pressedKeys = 4;
				return;
			case KEY_NUM3:
				pressedKeys = 8;
				return;
			case KEY_NUM4:
				pressedKeys = 16;
				return;
			case KEY_NUM5:
				pressedKeys = 32;
				return;
			case KEY_NUM6:
				pressedKeys = 64;
				return;
			case KEY_NUM7:
				pressedKeys = 128;
				return;
			case KEY_NUM8:
				pressedKeys = 256;
				return;
			case KEY_NUM9:
				pressedKeys = 512;
				return;
			default:
				break;
		}
	}

	public final void keyReleased(int keyCode) {
		resetKeys();
	}

	/**
	 * The canvas was hidden (a call, another screen): run() reacts once on its next frame.
	 */
	protected void hideNotify() {
		interrupted = true;
	}

	/**
	 * Tick loop of the game thread. It never returns normally; any exception ends it after
	 * printing, and all game updates stop with it.
	 */
	public final void run() {
		try {
			lastFrameTime = System.currentTimeMillis();
			while (true) {
				// Counted before the wait checks below, so every busy pass of the gate adds one.
				if (gameState == 2 && currentScreen == 2) {
					loopPasses++;
				}
				// 等待上一帧绘制完成
				if (needsRepaint) {
					continue;
				}
				currentTime = System.currentTimeMillis();
				// Ticks are at least 100 ms apart. The passes in between go round again without
				// sleeping.
				if (currentTime - lastFrameTime < 100L) {
					continue;
				}
				lastFrameTime = currentTime;
				// A pending interrupt is handled once, then cleared. The reaction depends on
				// currentScreen and gameState. Outside a stage, gameState 2 becomes 9 with the
				// title/continue labels.
				if (interrupted) {
					interrupted = false;
					if (currentScreen == 2) {
						if (!bossDefeated) {
							if (gameState != 2 && gameState != 9) {
								if (gameState != 5 && gameState != 7) {
									// The other in-game states re-request the channel-0 tune,
									// which reloads the player that the hide may have stopped.
									soundRequested[0] = true;
									if (gameState == 0) {
										// currentTrack -1 completes the reveal of the current
										// story page at once.
										currentTrack = -1;
										soundRequested[1] = false;
										if (!musicMuted && musicPlayer != null) {
											musicPlayer.close();
										}
									}
								} else {
									soundRequested[0] = true;
									currentTrack = -1;
									soundRequested[1] = false;
									if (!musicMuted) {}
								}
							} else {
								gameState = 9;
								setHudText(1, "标题");
								setHudText(0, "继续");
							}
							// Runs after the branches above, so gameState 8 always ends with both
							// pause flags cleared.
							if (gameState == 8) {
								soundRequested[0] = false;
								soundRequested[1] = false;
							}
						} else if (gameState == 5) {
							soundRequested[0] = true;
							currentTrack = -1;
							soundRequested[1] = false;
							if (!musicMuted && musicPlayer != null) {
								musicPlayer.close();
							}
						} else if (gameState == 4) {
							// gameState 4 keeps a copy of row 0 in row 1.
							for (int index = 0; index < 4; index++) {
								scoreTable[1][index] = scoreTable[0][index];
							}
							if (!musicMuted && musicPlayer != null) {
								musicPlayer.close();
							}
						} else if (gameState == 8) {
							soundRequested[0] = false;
						} else if (gameState != 6) {
							if (gameState == 7) {
								soundRequested[0] = true;
								currentTrack = -1;
								soundRequested[1] = false;
								if (!musicMuted && musicPlayer != null) {
									musicPlayer.close();
								}
							}
						} else {
							soundRequested[0] = true;
						}
					} else {
						// On every screen outside play, only channel 0 is re-requested.
						soundRequested[0] = true;
					}
				}
				// 只保留本帧新按下的键
				heldKeys = readKeys();
				// Edge detection example: previous 0x20000, now 0x120000, so keyMask is 0x100000.
				keyMask = ~previousKeys & heldKeys;
				previousKeys = heldKeys;
				// One update per tick for the current screen. Screen 0 runs initMenu only once,
				// because initMenu switches to screen 1.
				switch (currentScreen) {
					case 0:
						initMenu();
						break;
					case 1:
						processMenuKeys();
						break;
					case 2:
						updateGameState();
						break;
					case 3:
						updateRanking();
						break;
					case 4:
						updateSoundMenu();
						break;
					case 5:
						updateManualPage();
						break;
					case 6:
						updateInfoPage();
						break;
					case 7:
						// Screen 7, the main menu's last entry, restores the main menu state and
						// then calls jump.quit().
						currentScreen = 1;
						gameState = 1;
						needsRedraw = true;
						jump.quit();
						break;
					case 20:
						// The right soft key exits only while loadState is -1. Music is stopped
						// and closed first, and the exit code equals currentScreen.
						if (loadState == -1 && (keyMask & 0x400000) != 0) {
							if (!musicMuted && musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
								try {
									musicPlayer.stop();
								} catch (MediaException me) {
								}
								musicPlayer.close();
							}
							System.exit(20);
							musicMuted = true;
							jump.quit();
						}
						break;
					// Screen 25 follows the same rule, with exit code 25.
					case 25:
						if (loadState == -1 && (keyMask & 0x400000) != 0) {
							if (!musicMuted && musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
								try {
									musicPlayer.stop();
								} catch (MediaException me) {
								}
								musicPlayer.close();
							}
							System.exit(25);
							musicMuted = true;
							jump.quit();
						}
						break;
					default:
						break;
				}

				// Sound requests: soundIds names the tune or effect for channels 0 and 1, soundRequested
				// asks for it once, and startedSounds records what was started.
				for (int channel = 0; channel < 2; channel++) {
					if (soundRequested[channel]) {
						soundRequested[channel] = false;
						// When muted, the request is still consumed, but nothing is loaded and
						// startedSounds keeps its old value.
						if (!musicMuted) {
							loadAsset(soundIds[channel], 1);
							startedSounds[channel] = soundIds[channel];
						}
					}
				}
				// startMusic runs on every tick while sound is on. Under the Mobile Media API,
				// starting a player that is already started returns at once, so in effect this
				// starts a player that a new load has just replaced.
				if (!musicMuted) {
					if (!suspended) {
						startMusic();
					}
				} else if (musicPlaying) {
					pauseMusic();
				}
				// While suspended, no frame is marked for painting and paint returns at once,
				// though repaint is still requested.
				if (!suspended) {
					needsRepaint = true;
				}
				repaint();
				// The 20 ms sleep only yields the processor; the tick rate comes from the 100 ms
				// gate.
				Thread.sleep(20L);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Info page keys. gameState 1 is a one-tick step that marks a redraw and drops back to 0,
	 * where keys are read.
	 */
	private static void updateInfoPage() {
		switch (gameState) {
			case 0:
				// Select, 5 or the left soft key only redraws the page, through state 1.
				if ((keyMask & 0x300020) != 0) {
					gameState = 1;
					needsRedraw = true;
					return;
				}
				// The right soft key returns to the main menu with the cursor on the info entry
				// (3) and restores the menu labels.
				if ((keyMask & 0x400000) != 0) {
					menuCursor = 3;
					currentScreen = 1;
					gameState = 1;
					needsRedraw = true;
					setHudText(0, "确定");
					setHudText(1, " ");
					detailShown = false;
					return;
				}
				if ((keyMask & 0x20000) != 0) {
					menuCursor--;
					if (menuCursor < 0) {
						menuCursor = 0;
					}
					needsRedraw = true;
					return;
				}
				// Down scrolls one line. 11 lines fit on the page, so the last valid first line is
				// the array length minus 11.
				if ((keyMask & 0x80000) != 0) {
					menuCursor++;
					if (menuCursor > infoTextLines.length - 11) {
						menuCursor = infoTextLines.length - 11;
					}
					needsRedraw = true;
					return;
				}
				break;
			case 1:
				gameState = 0;
				needsRedraw = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Manual page keys, with the same one-tick redraw step as the info page.
	 */
	private static void updateManualPage() {
		switch (gameState) {
			case 0:
				if ((keyMask & 0x300020) != 0) {
					gameState = 1;
					needsRedraw = true;
					return;
				}
				// The right soft key returns to the main menu with the cursor on the manual entry
				// (2).
				if ((keyMask & 0x400000) != 0) {
					menuCursor = 2;
					currentScreen = 1;
					gameState = 1;
					needsRedraw = true;
					setHudText(0, "确定");
					setHudText(1, " ");
					detailShown = false;
					return;
				}
				if ((keyMask & 0x20000) != 0) {
					menuCursor--;
					if (menuCursor < 0) {
						menuCursor = 0;
					}
					needsRedraw = true;
					return;
				}
				if ((keyMask & 0x80000) != 0) {
					menuCursor++;
					// 67 is a fixed last first-line index for manualTextLines. drawManualPage uses
					// the same number for its down arrow, so both must change with the text.
					if (menuCursor > 67) {
						menuCursor = 67;
					}
					needsRedraw = true;
					return;
				}
				break;
			case 1:
				gameState = 0;
				needsRedraw = true;
				break;
			default:
				break;
		}
	}

    /**
     * 更新声音设置菜单
     */
    private static void updateSoundMenu() {
        // Entering with gameState 0 flips musicMuted and returns to the main menu at index 1.
        // showingHud records the change.
        switch (gameState) {
            // Reached from the main menu with gameState 0. A single tick flips the setting, puts
            // the cursor on the sound entry, and goes back to screen 1 with gameState 1.
            case 0:
                menuCursor = 1;
                if (musicMuted) {
                    musicMuted = false; // 静音模式，取消静音
                } else {
                    musicMuted = true;  // 不在静音，开启
                }
                currentScreen = 1;
                gameState = 1;
                needsRedraw = true;
                showingHud = true;
                setHudText(0, "确定"); // 设置按键显示
                setHudText(1, " ");
                // If left or right is also new in that same tick, the cursor moves within 0..1 and
                // musicMuted is flipped back, so the setting ends as it was.
                if ((keyMask & 0x10000) != 0) { // 左
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = 1;
                    }
                    if (musicMuted) { // 音乐静音控制
                        musicMuted = false;
                    } else {
                        musicMuted = true;
                    }
                    currentScreen = 1;
                    gameState = 1;
                    needsRedraw = true;
                    return;
                }
                if ((keyMask & 0x40000) != 0) { // 右
                    menuCursor++;
                    if (menuCursor > 1) {
                        menuCursor = 0; // 环绕到最小索引值
                    }
                    if (musicMuted) { // 音乐静音控制
                        musicMuted = false;
                    } else {
                        musicMuted = true;
                    }
                    currentScreen = 1;
                    gameState = 1;
                    needsRedraw = true;
                    return;
                }
                break;
            // Runs only if this screen is entered with gameState 1. It just clears needsRedraw.
            case 1:
                gameState = 1;
                needsRedraw = false;
                break;
            default:
                break;
        }
    }


	/** 停止背景音乐 */
	private static void pauseMusic() {
		// A closed player is never stopped.
		if (musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
			try {
				musicPlayer.stop();
			} catch (MediaException me) {
			}
		}
		// musicPlaying false keeps run() from calling this again until startMusic sets it.
		musicPlaying = false;
	}

	/** 开始播放背景音乐 */
	private static void startMusic() {
		try {
			// loadedPlayer must exist here. It is first created by the loadAsset(0, 1) in
			// showLoadingScreen, which initMenu reaches on the first tick. A closed player, left
			// by stopMusic or replaced by a new load, is copied but not started.
			musicPlayer = loadedPlayer;
			if (musicPlayer.getState() != Player.CLOSED) {
				musicPlayer.start();
			}
		} catch (MediaException me) {
		}
		musicPlaying = true;
	}

    /**
     * 加载指定索引的资源
     * @param index 资源索引
     * @param type 资源类型(0=图片,1=音乐)
     */
    private static void loadAsset(int index, int type) {
        // Nothing is loaded while screen 20 is shown.
        if (currentScreen == 20) {
            return;
        }
        try {
            // If an image fails to load, its slot keeps the old reference and the exception is
            // only printed below.
            if (type == 0) {
                images[index] = Image.createImage("/" + resourceNames[index + 23]);
            }
            // 只有部分索引带有音乐
            if (type != 1 || index != 0 && !(11 <= index && index <= 16) && index != 3 && index != 33) {
                return;
            }
            // Only one player exists at a time. The previous one is closed and dropped before the
            // next is created, and startMusic takes up the new one on the next tick.
            if (loadedPlayer != null) {  // 音乐播放控制
                loadedPlayer.close();
                loadedPlayer = null;
                System.gc();
            }
            // Sound index n reads resourceNames[n + 269], the names after the 23 data entries and
            // the 246 image names. jump.instance only supplies the class used to open the
            // resource.
            loadedPlayer = Manager.createPlayer(jump.instance.getClass()
                    .getResourceAsStream(resourceNames[index + 23 + 246]), "audio/midi");
            if (index != 0) {
                loadedPlayer.setLoopCount(-1); // 设置循环播放
                return;
            }
            loadedPlayer.setLoopCount(1); // 播放一次
        } catch (Exception e) {
            System.out.println("Img[" + index + "] = is null");
            System.out.println("Img[" + index + "] =" + resourceNames[index + 23]);
        }
    }

    /** 初始化游戏菜单界面 */
    private void initMenu() {
        // Setting currentScreen to 1 first stops the next frame from running this again. The repaint
        // comes before fullRedraw so the fullRedraw state is drawn.
        setHudText(1, " "); // 设置菜单文字
        if (!musicMuted) {  // 根据音乐静音状态显示不同选项
            setHudText(0, "音乐 开");
        } else {
            setHudText(0, "音乐 关");
        }
        currentScreen = 1;
        fullRedraw = true;
        repaint(); // 重绘界面
        loadImages();
        // Records load before the menu is drawn, so nextUnlock and the best results are known to
        // the zone list and the ranking.
        loadRecords();
        loadAsset(1, 1);
        // Both channels start at sound 1, for which loadAsset builds no player. A later plain
        // re-request therefore leaves the title tune from showLoadingScreen playing.
        soundIds[0] = 1;
        soundIds[1] = 1;
        startedSounds[0] = 1;
        startedSounds[1] = 1;
        showLoadingScreen();
    }

    /**
     * Images 0..23 (frame, digits, score labels) stay loaded for the whole run. Images 246..250
     * (music on, music off, info title, manual title, exit label) are named by the last five
     * entries of resourceNames.
     */
    private static void loadImages() {
        for (int index = 0; index < 24; index++) {
            loadAsset(index, 0);
        }
        for (int index = 246; index < 251; index++) {
            try {
                images[index] = Image.createImage("/" + resourceNames[resourceNames.length - 251 + index]);
            } catch (Exception e) {
                System.out.println("Img[" + index + "] = is null");
            }
        }
    }

    /**
     * Reloads the menu images that a zone or a story freed, on the loading bar, then the title
     * tune. The callers choose the screen; currentScreen is restored because drawProgress clears it
     * at the full bar.
     */
    private void showLoadingScreen() {
        int savedState = currentScreen;
        currentScreen = 25;
        // Images 24..245 belong to zones, stories and menus. All are dropped and collected first,
        // so their memory can be reclaimed before the menu images load.
        for (int index = 24; index < 246; index++) {
            images[index] = null;
        }
        System.gc();
        // The bar counts 44 steps: 42 images in the loop and 2 after it.
        loadTotal = 44;
        loadProgress = 0;
        // Images 24 to 65 are the title, menu and zone-list pictures that drawMenu uses.
        for (int index = 24; index < 66; index++) {
            loadAsset(index, 0);
            loadProgress++;
            loadState = 1;
            needsRepaint = fullRedraw = true;
            repaint();
        }
        // Two images that drawRanking needs, 136 and 244, lie outside that range and are loaded
        // separately.
        loadAsset(136, 0);
        loadAsset(244, 0);
        loadProgress += 2;
        needsRepaint = fullRedraw = true;
        repaint();
        currentScreen = savedState;
        // The title tune is loaded after the screen is restored. It plays once, with loop count 1.
        loadAsset(0, 1);
        needsRedraw = fullRedraw = true;
    }

    /** 释放音乐资源 */
    private static void stopMusic() {
        // Only musicPlayer is cleared. loadedPlayer still names the same closed player, so
        // startMusic skips it, and music comes back only after a new load.
        if (!musicMuted && musicPlayer != null && musicPlayer.getState() != Player.CLOSED) { // 检查音乐是否启用和播放器状态
            try {
                musicPlayer.stop(); // 停止播放
                musicPlayer.close(); // 关闭播放器
                musicPlayer = null;
                System.gc(); // 清理内存
                return;
            } catch (MediaException ex) {
                return;// 忽略媒体异常
            }
        }
    }


    /**
     * Zone time in milliseconds, advanced by the play ticks and capped at 3599990 (59:59.99).
     */
    private static int zoneMillis;

    /**
     * Horizontal boss offset in hundredths of a pixel; positive moves right.
     */
    private static int offsetX;

    // Offsets are kept in hundredths of a pixel; angles come from angleOf and feed sineOf.
    private static void updateBossPattern(int phase) {
        // phase is selectedZone, so each zone has its own route. Each move changes offsetX and
        // offsetY in hundredths, and 600 per tick is 6 pixels.
        switch (phase) {
            case 0: {
                // Phase 0, mode 0: the boss sweeps between screen x 40 and 200 at 6 px per tick.
                int speed = 600;

                if (phaseStartMillis == 0)
                    phaseStartMillis = zoneMillis;

                if (mode == 0) {
                    // After 5 s in mode 0, every tick rolls 0..99 and switches to the dive (mode
                    // 1) on 70 or more, a 30 percent chance per tick, because the timer is not
                    // reset while the roll fails.
                    if (zoneMillis - phaseStartMillis > 5000) {
                        int t;
                        if ((t = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 100)) < 70)
                            mode = 0;
                        else {
                            mode = 1;
                            phaseStartMillis = 0;
                            subStep = 0;
                        }
                    }

                    // scrollY 0 moves right and 1 moves left. Reaching an edge flips it.
                    if (scrollY == 0) {
                        offsetX += speed;
                        if (offsetX / 100 + bossX >= 200) {
                            // Snapping to the edge drops the overshoot. With bossX 120, offsetX
                            // 8400 gives x 204 and is set back to 8000.
                            offsetX = (200 - bossX) * 100;
                            scrollY = 1;
                        }
                    } else {
                        offsetX -= speed;
                        if (offsetX / 100 + bossX <= 40) {
                            offsetX = (40 - bossX) * 100;
                            scrollY = 0;
                        }
                    }
                } else {
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {
                        if (subStep == 0) {
                            offsetY -= speed;
                            // This moves 6 px per tick toward smaller y, down to scrollHeight + 96,
                            // then back. The 1 s pause applies only before the first step, because
                            // phaseStartMillis is not cleared until the end.
                            if (offsetY / 100 + bossY <= scrollHeight + 96) {
                                subStep = 1;
                                offsetY = ((scrollHeight + 96) - bossY) * 100;
                            }
                        } else {
                            offsetY += speed;
                            // The climb back ends at offsetY 0, the patrol height. It returns to
                            // mode 0 with the pause stamp cleared, so the 5 s wait starts over.
                            if (offsetY / 100 >= 0) {
                                offsetY = 0;
                                mode = 0;
                                phaseStartMillis = 0;
                            }
                        }
                    }
                }

                break;
            }

            case 1: {
                // Phase 1, mode 0 is an eight-segment zigzag. Each segment heads along a fixed
                // vector, ends when the boss crosses both a y line and an x line, and is then
                // snapped to known offsets.
                int maxSpeed = 6;
                int speed = 100;

                if (mode == 0) {
                    int targetX = 0;
                    int targetY = 0;

                    // Headings use screen sense for y, where positive is down, and the opposite
                    // sense for x. Because dx is subtracted below, a targetX of -4000 moves the
                    // boss right.
                    if (angle == 0) {
                        targetY = (scrollY % 2) == 0 ? +speed * 30 : -speed * 30;
                        switch (scrollY) {
                            case 0:
                                targetX = -speed * 40;
                                break;
                            case 1:
                                targetX = -speed * 40;
                                break;
                            case 2:
                                targetX = +speed * 40;
                                break;
                            case 3:
                                targetX = +speed * 40;
                                break;
                            case 4:
                                targetX = +speed * 40;
                                break;
                            case 5:
                                targetX = +speed * 40;
                                break;
                            case 6:
                                targetX = -speed * 40;
                                break;
                            case 7:
                                targetX = -speed * 40;
                                break;
                        }
                        angle = angleOf(targetX, targetY);
                    }
                    // dx and dy are the table value times 600, divided by 128, in hundredths.
                    // offsetX falls by dx and offsetY rises by dy, which gives the mirrored x
                    // sense noted above.
                    int dx = (sineOf(angle) * speed * maxSpeed >> 7);
                    int dy = ((sineOf(angle + 180) * speed * maxSpeed >> 7));

                    offsetX -= dx;
                    offsetY += dy;

                    // This is the screen y line, relative to scrollHeight, that ends a segment. Even
                    // segments need y <= scrollHeight + 272, odd ones y >= scrollHeight + 242.
                    int heightRatio = (scrollY % 2) == 0 ? 272 : 242;

                    // targetX is reused here as the screen x line (40..200) that ends the segment.
                    switch (scrollY) {
                        case 0:
                        case 2:
                            targetX = 160;
                            break;
                        case 1:
                            targetX = 200;
                            break;
                        case 3:
                        case 7:
                            targetX = 120;
                            break;
                        case 4:
                        case 6:
                            targetX = 80;
                            break;
                        case 5:
                            targetX = 40;
                            break;
                    }

                    if ((scrollY % 2) == 0) {
                        if (scrollHeight + heightRatio >= offsetY / 100 + bossY) {

                            switch (scrollY) {
                                case 0:
                                case 6: {
                                    if (targetX <= offsetX / 100 + bossX) {
                                        angle = 0;

                                        // With bossX 120, each snap puts the boss on the x line it
                                        // just crossed. For example, segment 0 ends at x 160,
                                        // which is offsetX 4000.
                                        if (scrollY == 0)
                                            offsetX = +speed * 40;
                                        else
                                            offsetX = -speed * 40;
                                        scrollY++;
                                        offsetY = -speed * 30;

                                    }
                                    break;
                                }
                                case 2:
                                case 4: {
                                    if (targetX >= offsetX / 100 + bossX) {
                                        angle = 0;

                                        if (scrollY == 2)
                                            offsetX = +speed * 40;
                                        else
                                            offsetX = -speed * 40;
                                        scrollY++;
                                        offsetY = -speed * 30;
                                    }
                                    break;
                                }
                            }

                        }
                    } else {
                        if (scrollHeight + heightRatio <= offsetY / 100 + bossY) {

                            switch (scrollY) {
                                case 1:
                                case 7: {
                                    if (targetX <= offsetX / 100 + bossX) {
                                        angle = 0;

                                        if (scrollY == 1)
                                            offsetX = +speed * 80;
                                        else
                                            offsetX = 0;
                                        scrollY++;
                                        offsetY = 0;

                                        if (scrollY > 7) {
                                            scrollY = 0;
                                        }
                                    }
                                    break;
                                }
                                case 3:
                                case 5: {
                                    if (targetX >= offsetX / 100 + bossX) {
                                        angle = 0;

                                        if (scrollY == 3)
                                            offsetX = 0;
                                        else
                                            offsetX = -speed * 80;
                                        scrollY++;
                                        offsetY = 0;

                                        // Finishing segment 5 rolls 0 or 1. Mode 1 starts a detour
                                        // and restarts the zigzag at segment 0; mode 0 carries on
                                        // with segment 6.
                                        if (scrollY == 6) {
                                            phaseStartMillis = 0;
                                            mode = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 2);
                                            if (mode == 1)
                                                scrollY = 0;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {
                        // subStep is 0 on entry: in phase 1 only this branch writes it, and it
                        // leaves it at 0. The steps are: toward smaller y down to scrollHeight + 128,
                        // right to screen x 200, then toward larger y to scrollHeight + 282.
                        switch (subStep) {
                            case 0: {
                                offsetY -= 600;
                                if (bossY + offsetY / 100 <= scrollHeight + 48 + 80) {
                                    subStep++;
                                    offsetY = ((scrollHeight + 48 + 80) - bossY) * 100;
                                }
                                break;
                            }
                            case 1: {
                                offsetX += 600;
                                if (bossX + offsetX / 100 >= 200) {
                                    subStep++;
                                    offsetX = (200 - bossX) * 100;
                                }
                                break;
                            }
                            case 2: {
                                offsetY += 600;
                                if (bossY + offsetY / 100 >= scrollHeight + 202 + 80) {
                                    subStep = 0;
                                    mode = 0;
                                    // The detour ends by rejoining the zigzag at segment 2.
                                    scrollY = 2;
                                    angle = 0;
                                    offsetY = 0;
                                    phaseStartMillis = 0;
                                }
                                break;
                            }
                        }
                    }
                }

                break;
            }

            case 2: {
                // Phase 2, mode 0 is a rectangle loop at 6 px per tick. scrollY 0 goes left to x
                // 40, down 168 px, right to x 200, back up, and left to the centre. scrollY 1 runs
                // the mirror image. The fixed ±8000 snaps assume bossX 120.
                int speed = 600;

                if (mode == 0) {
                    if (scrollY == 0) {
                        switch (subStep) {
                            case 0: {
                                offsetX -= speed;

                                if (offsetX / 100 + bossX <= 40) {
                                    offsetX = -8000;
                                    subStep++;
                                }

                                break;
                            }
                            case 1: {
                                offsetY -= speed;

                                if (offsetY <= -speed * 28) {
                                    offsetY = -speed * 28;
                                    subStep++;
                                }
                                break;
                            }
                            case 2: {
                                offsetX += speed;

                                if (offsetX / 100 + bossX >= 200) {
                                    offsetX = 8000;
                                    subStep++;
                                }

                                break;
                            }
                            case 3: {
                                offsetY += speed;

                                if (offsetY >= 0) {
                                    offsetY = 0;
                                    subStep++;
                                }
                                break;
                            }
                            case 4: {
                                offsetX -= speed;

                                if (offsetX / 100 + bossX <= 120) {
                                    offsetX = 0;
                                    subStep = 0;
                                    mode = 0;
                                    phaseStartMillis = 0;

                                    // After a loop, a roll of 0..24 picks mode 1, 25..49 picks
                                    // mode 2, and anything else runs another loop.
                                    int t;
                                    if ((t = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 100)) < 25)
                                        mode = 1;
                                    else if (t < 50)
                                        mode = 2;
                                }
                                break;
                            }
                        }
                    } else {
                        switch (subStep) {
                            case 0: {
                                offsetX += speed;

                                if (offsetX >= 8000) {
                                    offsetX = 8000;
                                    subStep++;
                                }

                                break;
                            }
                            case 1: {
                                offsetY -= speed;

                                if (offsetY <= -speed * 28) {
                                    offsetY = -speed * 28;
                                    subStep++;
                                }
                                break;
                            }
                            case 2: {
                                offsetX -= speed;

                                if (offsetX <= -8000) {
                                    offsetX = -8000;
                                    subStep++;
                                }

                                break;
                            }
                            case 3: {
                                offsetY += speed;

                                if (offsetY >= 0) {
                                    offsetY = 0;
                                    subStep++;
                                }
                                break;
                            }
                            case 4: {
                                offsetX += speed;

                                if (offsetX >= 0) {
                                    offsetX = 0;
                                    subStep = 0;
                                    mode = 0;
                                    phaseStartMillis = 0;
                                    scrollY = 0;

                                    int t;
                                    if ((t = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 100)) < 25)
                                        mode = 1;
                                    else if (t < 50)
                                        mode = 2;
                                }
                                break;
                            }
                        }
                    }
                } else if (mode == 1) {
                    // Mode 1: after a 1 s pause the boss dives in a straight line toward 80 px
                    // left and 96 px down, then rises straight back. It finishes with the last
                    // step of the mirrored loop (scrollY 1, subStep 4), which brings it back to
                    // the centre.
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {

                        if (scrollY == 0) {
                            int targetAngle = angleOf(8000, 9600);
                            int dx = (sineOf(targetAngle) * 6 * 100 >> 7);
                            int dy = ((sineOf(targetAngle + 180) * 6 * 100 >> 7));

                            offsetX -= dx;
                            offsetY += dy;

                            if (offsetX <= -8000 && offsetY <= -9600) {
                                // The snap truncates each offset to whole pixels, toward zero.
                                offsetX = offsetX / 100 * 100;
                                offsetY = offsetY / 100 * 100;
                                scrollY++;
                            }

                        } else {
                            offsetY += speed;

                            if (offsetY >= 0) {
                                offsetY = 0;
                                scrollY = 1;
                                mode = 0;
                                subStep = 4;
                            }
                        }
                    }
                } else {
                    // Mode 2 mirrors mode 1 to the right. It rejoins through the last step of the
                    // scrollY 0 loop, which moves left until x is 120.
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {

                        if (scrollY == 0) {
                            int targetAngle = angleOf(8000, 9600);
                            int dx = (sineOf(targetAngle) * 6 * 100 >> 7);
                            int dy = ((sineOf(targetAngle + 180) * 6 * 100 >> 7));

                            offsetX += dx;
                            offsetY += dy;

                            if (offsetX >= 8000 && offsetY <= -9600) {
                                offsetX = offsetX / 100 * 100;
                                offsetY = offsetY / 100 * 100;
                                scrollY++;
                            }

                        } else {
                            offsetY += speed;

                            if (offsetY >= 0) {
                                offsetY = 0;
                                scrollY = 0;
                                mode = 0;
                                subStep = 4;
                            }
                        }
                    }
                }

                break;
            }

            case 3: {
                // Phase 3, mode 0 is an eight-leg figure between horizontal offsets ±4000 and
                // ±8000 and vertical offsets ±2400. scrollY chooses the figure or its mirror.
                int maxSpeed = 6;
                int speed = 400;

                if (mode == 0) {
                    if (scrollY == 0) {
                        int targetX = 0;
                        int targetY = 0;

                        if (angle == 0) {

                            switch (subStep) {
                                case 0:
                                case 4:
                                    targetY = (-speed * 6);
                                    break;
                                case 1:
                                case 5:
                                    targetY = (+speed * 6);
                                    break;
                                case 2:
                                case 6:
                                    targetY = (+speed * 6);
                                    break;
                                case 3:
                                case 7:
                                    targetY = (-speed * 6);
                                    break;
                            }

                            switch (subStep) {
                                case 0:
                                    targetX = +speed * 10;
                                    break;
                                case 1:
                                    targetX = +speed * 10;
                                    break;
                                case 2:
                                    targetX = -speed * 10;
                                    break;
                                case 3:
                                    targetX = -speed * 10;
                                    break;
                                case 4:
                                    targetX = -speed * 10;
                                    break;
                                case 5:
                                    targetX = -speed * 10;
                                    break;
                                case 6:
                                    targetX = +speed * 10;
                                    break;
                                case 7:
                                    targetX = +speed * 10;
                                    break;
                            }

                            // targetY is in screen sense and targetX is mirrored, as in phase 1.
                            angle = angleOf(targetX, targetY);
                        }
                        int dx = (sineOf(angle) * maxSpeed * 100 >> 7);
                        int dy = ((sineOf(angle + 180) * maxSpeed * 100 >> 7));

                        offsetX -= dx;
                        offsetY += dy;

                        switch (subStep) {
                            case 0:
                            case 4: {
                                // A leg ends only when both its y test and its x test pass. Both
                                // offsets then snap to the leg's corner, and angle is cleared so
                                // the next heading is computed.
                                if (+speed * 6 <= offsetY) {

                                    if (subStep == 0) {
                                        if (-speed * 10 >= offsetX) {
                                            offsetX = -speed * 10;
                                            offsetY = +speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (+speed * 10 <= offsetX) {
                                            offsetX = +speed * 10;
                                            offsetY = +speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 1:
                            case 5: {
                                // This leg ends on a screen y line at scrollHeight + 296, not on an
                                // offsetY value. The snap then sets offsetY to 0.
                                if (scrollHeight + 216 + 80 >= bossY + offsetY / 100) {

                                    if (subStep == 1) {
                                        if (-speed * 20 >= offsetX) {
                                            offsetX = -speed * 20;
                                            offsetY = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (+speed * 20 <= offsetX) {
                                            offsetX = +speed * 20;
                                            offsetY = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 2:
                            case 6: {
                                // This leg also ends on a screen y line, at scrollHeight + 272, before
                                // offsetY is snapped to -2400.
                                if (scrollHeight + 192 + 80 >= bossY + offsetY / 100) {

                                    if (subStep == 2) {
                                        if (-speed * 10 <= offsetX) {
                                            offsetX = -speed * 10;
                                            offsetY = -speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (+speed * 10 >= offsetX) {
                                            offsetX = +speed * 10;
                                            offsetY = -speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 3:
                            case 7: {
                                if (0 <= offsetY) {
                                    offsetY = 0;

                                    if (subStep == 3) {
                                        if (0 <= offsetX) {
                                            offsetX = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {

                                        if (0 >= offsetX) {
                                            offsetX = 0;
                                            subStep = 0;
                                            phaseStartMillis = 0;
                                            angle = 0;

                                            int t;
                                            // After the eighth leg, a roll of 0..99 picks mode 1
                                            // below 25 and mode 2 below 50. Otherwise the figure
                                            // repeats with the same scrollY.
                                            if ((t = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 100)) < 25) {
                                                mode = 1;
                                                scrollY = 0;
                                            } else if (t < 50) {
                                                mode = 2;
                                                scrollY = 0;
                                            } else
                                                mode = 0;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        // The mirrored figure runs the same legs with every vector reversed, and
                        // all its y tests use offsetY alone.
                        int targetX = 0;
                        int targetY = 0;

                        if (angle == 0) {

                            switch (subStep) {
                                case 0:
                                case 4:
                                    targetY = (+speed * 6);
                                    break;
                                case 1:
                                case 5:
                                    targetY = (-speed * 6);
                                    break;
                                case 2:
                                case 6:
                                    targetY = -speed * 6;
                                    break;
                                case 3:
                                case 7:
                                    targetY = +speed * 6;
                                    break;
                            }

                            switch (subStep) {
                                case 0:
                                    targetX = -speed * 10;
                                    break;
                                case 1:
                                    targetX = -speed * 10;
                                    break;
                                case 2:
                                    targetX = +speed * 10;
                                    break;
                                case 3:
                                    targetX = +speed * 10;
                                    break;
                                case 4:
                                    targetX = +speed * 10;
                                    break;
                                case 5:
                                    targetX = +speed * 10;
                                    break;
                                case 6:
                                    targetX = -speed * 10;
                                    break;
                                case 7:
                                    targetX = -speed * 10;
                                    break;
                            }

                            angle = angleOf(targetX, targetY);
                        }
                        int dx = (sineOf(angle) * maxSpeed * 100 >> 7);
                        int dy = (sineOf(angle + 180) * maxSpeed * 100 >> 7);

                        offsetX -= dx;
                        offsetY += dy;


                        switch (subStep) {
                            case 0:
                            case 4: {
                                if (-speed * 6 >= offsetY) {

                                    if (subStep == 0) {
                                        if (+speed * 10 <= offsetX) {
                                            offsetX = +speed * 10;
                                            offsetY = -speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (-speed * 10 >= offsetX) {
                                            offsetX = -speed * 10;
                                            offsetY = -speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 1:
                            case 5: {
                                if (0 <= offsetY) {

                                    if (subStep == 1) {
                                        if (+speed * 20 <= offsetX) {
                                            offsetX = +speed * 20;
                                            offsetY = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (-speed * 20 >= offsetX) {
                                            offsetX = -speed * 20;
                                            offsetY = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 2:
                            case 6: {
                                if (+speed * 6 <= offsetY) {

                                    if (subStep == 2) {
                                        if (+speed * 10 >= offsetX) {
                                            offsetX = +speed * 10;
                                            offsetY = +speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (-speed * 10 <= offsetX) {
                                            offsetX = -speed * 10;
                                            offsetY = +speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 3:
                            case 7: {
                                if (0 >= offsetY) {
                                    offsetY = 0;

                                    if (subStep == 3) {
                                        if (0 >= offsetX) {
                                            offsetX = 0;
                                            angle = 0;
                                            subStep++;
                                        }
                                    } else {
                                        if (0 <= offsetX) {
                                            offsetX = 0;
                                            subStep = 0;
                                            angle = 0;
                                            phaseStartMillis = 0;

                                            int t;
                                            if ((t = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 100)) < 25) {
                                                mode = 1;
                                                scrollY = 0;
                                            } else if (t < 50) {
                                                mode = 2;
                                                scrollY = 0;
                                            } else
                                                mode = 0;
                                        }
                                    }
                                }

                                break;
                            }
                        }
                    }
                } else if (mode == 1) {
                    // Mode 1: after a 1 s pause the boss traces a diamond through offsets (-8000,
                    // -9600), (0, -19200) and (8000, -9600) back to (0, 0). It then resumes the
                    // figure with scrollY 0.
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {
                        int targetX = 0;
                        int targetY = 0;

                        if (angle == 0) {

                            switch (scrollY) {
                                case 0:
                                    targetY = (+speed * 24);
                                    targetX = +speed * 20;
                                    break;
                                case 1:
                                    targetY = (+speed * 24);
                                    targetX = -speed * 20;
                                    break;
                                case 2:
                                    targetY = -speed * 24;
                                    targetX = -speed * 20;
                                    break;
                                case 3:
                                    targetY = -speed * 24;
                                    targetX = +speed * 20;
                                    break;
                            }

                            angle = angleOf(targetX, targetY);
                        }
                        int dx = (sineOf(angle) * maxSpeed * 100 >> 7);
                        int dy = ((sineOf(angle + 180) * maxSpeed * 100 >> 7));

                        offsetX -= dx;
                        offsetY += dy;

                        switch (scrollY) {
                            case 0: {
                                if (-speed * 24 >= offsetY && -speed * 20 >= offsetX) {
                                    offsetX = -speed * 20;
                                    offsetY = -speed * 24;
                                    angle = 0;
                                    scrollY++;
                                }

                                break;
                            }
                            case 1: {
                                if (-speed * 48 >= offsetY && +speed * 0 <= offsetX) {
                                    offsetX = +speed * 0;
                                    offsetY = -speed * 48;
                                    angle = 0;
                                    scrollY++;
                                }

                                break;
                            }
                            case 2: {
                                if (-speed * 24 <= offsetY && +speed * 20 <= offsetX) {
                                    offsetX = +speed * 20;
                                    offsetY = -speed * 24;
                                    angle = 0;
                                    scrollY++;
                                }

                                break;
                            }
                            case 3: {
                                if (+speed * 0 <= offsetY && +speed * 0 >= offsetX) {
                                    offsetX = 0;
                                    offsetY = 0;
                                    angle = 0;
                                    scrollY = 0;
                                    mode = 0;
                                    subStep = 0;
                                }

                                break;
                            }
                        }
                    }

                } else // 2
                {
                    // Mode 2 is the mirrored diamond, and it resumes the figure with scrollY 1.
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {
                        int targetX = 0;
                        int targetY = 0;

                        if (angle == 0) {

                            switch (scrollY) {
                                case 0:
                                    targetY = (+speed * 24);
                                    targetX = -speed * 20;
                                    break;
                                case 1:
                                    targetY = (+speed * 24);
                                    targetX = +speed * 20;
                                    break;
                                case 2:
                                    targetY = -speed * 24;
                                    targetX = +speed * 20;
                                    break;
                                case 3:
                                    targetY = -speed * 24;
                                    targetX = -speed * 20;
                                    break;
                            }

                            angle = angleOf(targetX, targetY);
                        }
                        int dx = (sineOf(angle) * maxSpeed * 100 >> 7);
                        int dy = ((sineOf(angle + 180) * maxSpeed * 100 >> 7));

                        offsetX -= dx;
                        offsetY += dy;

                        switch (scrollY) {
                            case 0: {
                                if (-speed * 24 >= offsetY && +speed * 20 <= offsetX) {
                                    offsetX = +speed * 20;
                                    offsetY = -speed * 24;
                                    angle = 0;
                                    scrollY++;
                                }

                                break;
                            }
                            case 1: {
                                if (-speed * 48 >= offsetY && +speed * 0 >= offsetX) {
                                    offsetX = +speed * 0;
                                    offsetY = -speed * 48;
                                    angle = 0;
                                    scrollY++;
                                }

                                break;
                            }
                            case 2: {
                                if (-speed * 24 <= offsetY && -speed * 20 >= offsetX) {
                                    offsetX = -speed * 20;
                                    offsetY = -speed * 24;
                                    angle = 0;
                                    scrollY++;
                                }

                                break;
                            }
                            case 3: {
                                if (+speed * 0 <= offsetY && +speed * 0 <= offsetX) {
                                    offsetX = 0;
                                    offsetY = 0;
                                    angle = 0;
                                    scrollY = 1;
                                    mode = 0;
                                    subStep = 0;
                                }

                                break;
                            }
                        }
                    }
                }

                break;
            }

            // This is the same zigzag as phase 1, with 48 px vertical vectors and y lines at
            // scrollHeight + 320 and + 272. Modes 1 and 2 are rolled only when segment 7 wraps.
            case 4: {
                int maxSpeed = 6;
                int speed = 100;

                if (mode == 0) {
                    int targetX = 0;
                    int targetY = 0;

                    if (angle == 0) {
                        targetY = (scrollY % 2) == 0 ? +speed * 48 : -speed * 48;
                        switch (scrollY) {
                            case 0:
                                targetX = -speed * 40;
                                break;
                            case 1:
                                targetX = -speed * 40;
                                break;
                            case 2:
                                targetX = +speed * 40;
                                break;
                            case 3:
                                targetX = +speed * 40;
                                break;
                            case 4:
                                targetX = +speed * 40;
                                break;
                            case 5:
                                targetX = +speed * 40;
                                break;
                            case 6:
                                targetX = -speed * 40;
                                break;
                            case 7:
                                targetX = -speed * 40;
                                break;
                        }
                        angle = angleOf(targetX, targetY);
                    }
                    int dx = (sineOf(angle) * speed * maxSpeed >> 7);
                    int dy = ((sineOf(angle + 180) * speed * maxSpeed >> 7));

                    offsetX -= dx;
                    offsetY += dy;

                    int heightRatio = (scrollY % 2) == 0 ? 320 : 272;

                    switch (scrollY) {
                        case 0:
                        case 2:
                            targetX = 160;
                            break;
                        case 1:
                            targetX = 200;
                            break;
                        case 3:
                        case 7:
                            targetX = 120;
                            break;
                        case 4:
                        case 6:
                            targetX = 80;
                            break;
                        case 5:
                            targetX = 40;
                            break;
                    }

                    if ((scrollY % 2) == 0) {
                        if (scrollHeight + heightRatio >= offsetY / 100 + bossY) {

                            switch (scrollY) {
                                case 0:
                                case 6: {
                                    if (targetX <= offsetX / 100 + bossX) {
                                        angle = 0;

                                        if (scrollY == 0)
                                            offsetX = +speed * 40;
                                        else
                                            offsetX = -speed * 40;
                                        scrollY++;
                                        offsetY = -speed * 48;

                                    }
                                    break;
                                }
                                case 2:
                                case 4: {
                                    if (targetX >= offsetX / 100 + bossX) {
                                        angle = 0;

                                        if (scrollY == 2)
                                            offsetX = +speed * 40;
                                        else
                                            offsetX = -speed * 40;
                                        scrollY++;
                                        offsetY = -speed * 48;
                                    }
                                    break;
                                }
                            }

                        }
                    } else {
                        if (scrollHeight + heightRatio <= offsetY / 100 + bossY) {

                            switch (scrollY) {
                                case 1:
                                case 7: {
                                    if (targetX <= offsetX / 100 + bossX) {
                                        angle = 0;

                                        if (scrollY == 1)
                                            offsetX = +speed * 80;
                                        else
                                            offsetX = 0;
                                        scrollY++;
                                        offsetY = 0;

                                        if (scrollY > 7) {
                                            scrollY = 0;
                                            phaseStartMillis = 0;
                                            int t;
                                            if ((t = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 100)) < 25)
                                                mode = 1;
                                            else if (t < 50)
                                                mode = 2;
                                        }
                                    }
                                    break;
                                }
                                case 3:
                                case 5: {
                                    if (targetX >= offsetX / 100 + bossX) {
                                        angle = 0;

                                        if (scrollY == 3)
                                            offsetX = 0;
                                        else
                                            offsetX = -speed * 80;
                                        scrollY++;
                                        offsetY = 0;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (mode == 1) {
                    // Mode 1 is a rectangle: left 80 px, down 168 px, right to 80 px, up, then
                    // back to the centre. The zigzag then resumes at segment 4.
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {
                        switch (scrollY) {
                            case 0: {
                                offsetX -= 600;

                                if (offsetX <= -speed * 80) {
                                    scrollY++;
                                    offsetX = -speed * 80;
                                }

                                break;
                            }
                            case 1: {
                                offsetY -= 600;

                                if (offsetY <= -speed * 168) {
                                    scrollY++;
                                    offsetY = -speed * 168;
                                }

                                break;
                            }
                            case 2: {
                                offsetX += 600;

                                if (offsetX >= speed * 80) {
                                    scrollY++;
                                    offsetX = speed * 80;
                                }

                                break;
                            }
                            case 3: {
                                offsetY += 600;

                                if (offsetY >= 0) {
                                    scrollY++;
                                    offsetY = 0;
                                }

                                break;
                            }
                            case 4: {
                                offsetX -= 600;

                                if (offsetX <= 0) {
                                    offsetX = 0;
                                    mode = 0;
                                    scrollY = 4;
                                    offsetY = 0;
                                    angle = 0;
                                }

                                break;
                            }
                        }
                    }
                } else // 2
                {
                    // Mode 2 runs the mirror image and resumes the zigzag at segment 0.
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {
                        switch (scrollY) {
                            case 0: {
                                offsetX += 600;

                                if (offsetX >= speed * 80) {
                                    scrollY++;
                                    offsetX = speed * 80;
                                }

                                break;
                            }
                            case 1: {
                                offsetY -= 600;

                                if (offsetY <= -speed * 168) {
                                    scrollY++;
                                    offsetY = -speed * 168;
                                }

                                break;
                            }
                            case 2: {
                                offsetX -= 600;

                                if (offsetX <= -speed * 80) {
                                    scrollY++;
                                    offsetX = -speed * 80;
                                }

                                break;
                            }
                            case 3: {
                                offsetY += 600;

                                if (offsetY >= 0) {
                                    scrollY++;
                                    offsetY = 0;
                                }

                                break;
                            }
                            case 4: {
                                offsetX += 600;

                                if (offsetX >= 0) {
                                    offsetX = 0;
                                    mode = 0;
                                    scrollY = 0;
                                    offsetY = 0;
                                    angle = 0;
                                }

                                break;
                            }
                        }
                    }
                }

                break;
            }

            case 5: {
                // Phase 5, mode 0 runs the same eight-leg figure as phase 3, with the same random
                // exits.
                int maxSpeed = 6;
                int speed = 400;

                if (mode == 0) {
                    if (scrollY == 0) {
                        int targetX = 0;
                        int targetY = 0;

                        if (angle == 0) {

                            switch (subStep) {
                                case 0:
                                case 4:
                                    targetY = (-speed * 6);
                                    break;
                                case 1:
                                case 5:
                                    targetY = (+speed * 6);
                                    break;
                                case 2:
                                case 6:
                                    targetY = (+speed * 6);
                                    break;
                                case 3:
                                case 7:
                                    targetY = (-speed * 6);
                                    break;
                            }

                            switch (subStep) {
                                case 0:
                                    targetX = +speed * 10;
                                    break;
                                case 1:
                                    targetX = +speed * 10;
                                    break;
                                case 2:
                                    targetX = -speed * 10;
                                    break;
                                case 3:
                                    targetX = -speed * 10;
                                    break;
                                case 4:
                                    targetX = -speed * 10;
                                    break;
                                case 5:
                                    targetX = -speed * 10;
                                    break;
                                case 6:
                                    targetX = +speed * 10;
                                    break;
                                case 7:
                                    targetX = +speed * 10;
                                    break;
                            }

                            angle = angleOf(targetX, targetY);
                        }
                        int dx = (sineOf(angle) * maxSpeed * 100 >> 7);
                        int dy = ((sineOf(angle + 180) * maxSpeed * 100 >> 7));

                        offsetX -= dx;
                        offsetY += dy;

                        switch (subStep) {
                            case 0:
                            case 4: {
                                if (+speed * 6 <= offsetY) {

                                    if (subStep == 0) {
                                        if (-speed * 10 >= offsetX) {
                                            offsetX = -speed * 10;
                                            offsetY = +speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (+speed * 10 <= offsetX) {
                                            offsetX = +speed * 10;
                                            offsetY = +speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 1:
                            case 5: {
                                if (scrollHeight + 216 + 80 >= bossY + offsetY / 100) {

                                    if (subStep == 1) {
                                        if (-speed * 20 >= offsetX) {
                                            offsetX = -speed * 20;
                                            offsetY = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (+speed * 20 <= offsetX) {
                                            offsetX = +speed * 20;
                                            offsetY = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 2:
                            case 6: {
                                if (scrollHeight + 192 + 80 >= bossY + offsetY / 100) {

                                    if (subStep == 2) {
                                        if (-speed * 10 <= offsetX) {
                                            offsetX = -speed * 10;
                                            offsetY = -speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (+speed * 10 >= offsetX) {
                                            offsetX = +speed * 10;
                                            offsetY = -speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 3:
                            case 7: {
                                if (0 <= offsetY) {
                                    offsetY = 0;

                                    if (subStep == 3) {
                                        if (0 <= offsetX) {
                                            offsetX = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {

                                        if (0 >= offsetX) {
                                            offsetX = 0;
                                            subStep = 0;
                                            phaseStartMillis = 0;
                                            angle = 0;

                                            int t;
                                            if ((t = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 100)) < 25) {
                                                mode = 1;
                                                scrollY = 0;
                                            } else if (t < 50) {
                                                mode = 2;
                                                scrollY = 0;
                                            } else
                                                mode = 0;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        int targetX = 0;
                        int targetY = 0;

                        if (angle == 0) {

                            switch (subStep) {
                                case 0:
                                case 4:
                                    targetY = (+speed * 6);
                                    break;
                                case 1:
                                case 5:
                                    targetY = (-speed * 6);
                                    break;
                                case 2:
                                case 6:
                                    targetY = -speed * 6;
                                    break;
                                case 3:
                                case 7:
                                    targetY = +speed * 6;
                                    break;
                            }

                            switch (subStep) {
                                case 0:
                                    targetX = -speed * 10;
                                    break;
                                case 1:
                                    targetX = -speed * 10;
                                    break;
                                case 2:
                                    targetX = +speed * 10;
                                    break;
                                case 3:
                                    targetX = +speed * 10;
                                    break;
                                case 4:
                                    targetX = +speed * 10;
                                    break;
                                case 5:
                                    targetX = +speed * 10;
                                    break;
                                case 6:
                                    targetX = -speed * 10;
                                    break;
                                case 7:
                                    targetX = -speed * 10;
                                    break;
                            }

                            angle = angleOf(targetX, targetY);
                        }
                        int dx = (sineOf(angle) * maxSpeed * 100 >> 7);
                        int dy = (sineOf(angle + 180) * maxSpeed * 100 >> 7);

                        offsetX -= dx;
                        offsetY += dy;


                        switch (subStep) {
                            case 0:
                            case 4: {
                                if (-speed * 6 >= offsetY) {

                                    if (subStep == 0) {
                                        if (+speed * 10 <= offsetX) {
                                            offsetX = +speed * 10;
                                            offsetY = -speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (-speed * 10 >= offsetX) {
                                            offsetX = -speed * 10;
                                            offsetY = -speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 1:
                            case 5: {
                                if (0 <= offsetY) {

                                    if (subStep == 1) {
                                        if (+speed * 20 <= offsetX) {
                                            offsetX = +speed * 20;
                                            offsetY = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (-speed * 20 >= offsetX) {
                                            offsetX = -speed * 20;
                                            offsetY = 0;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 2:
                            case 6: {
                                if (+speed * 6 <= offsetY) {

                                    if (subStep == 2) {
                                        if (+speed * 10 >= offsetX) {
                                            offsetX = +speed * 10;
                                            offsetY = +speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    } else {
                                        if (-speed * 10 <= offsetX) {
                                            offsetX = -speed * 10;
                                            offsetY = +speed * 6;
                                            subStep++;
                                            angle = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            case 3:
                            case 7: {
                                if (0 >= offsetY) {
                                    offsetY = 0;

                                    if (subStep == 3) {
                                        if (0 >= offsetX) {
                                            offsetX = 0;
                                            angle = 0;
                                            subStep++;
                                        }
                                    } else {
                                        if (0 <= offsetX) {
                                            offsetX = 0;
                                            subStep = 0;
                                            angle = 0;
                                            phaseStartMillis = 0;

                                            int t;
                                            if ((t = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 100)) < 25) {
                                                mode = 1;
                                                scrollY = 0;
                                            } else if (t < 50) {
                                                mode = 2;
                                                scrollY = 0;
                                            } else
                                                mode = 0;
                                        }
                                    }
                                }

                                break;
                            }
                        }
                    }
                } else if (mode == 1) {
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {
                        int targetX = 0;
                        int targetY = 0;

                        switch (scrollY) {
                            default:
                            case 0:
                            {
                                // Mode 1 circles: the offsets are sineOf values scaled to 80 px,
                                // around a centre 80 px below the patrol height. angle grows 12
                                // half-degrees a tick, so 60 ticks make one turn. When angle wraps
                                // to 0, the figure resumes from its first leg.
                                offsetX = sineOf(angle) * 8000 >> 7;
                                offsetY = ((sineOf(angle + 180) * 8000 >> 7) - 8000);
                                break;
                            }
                        }

                        angle = (angle + 12) % 720;

                        switch (scrollY) {
                            default:
                            case 0:
                            {
                                if (angle == 0) {
                                    mode = 0;
                                    scrollY = 0;
                                    phaseStartMillis = 0;
                                    subStep = 0;
                                    offsetX = 0;
                                    offsetY = 0;
                                }

                                break;
                            }
                        }
                    }

                } else // 2
                {
                    if (phaseStartMillis == 0)
                        phaseStartMillis = zoneMillis;

                    int pauseMillis = 1000;
                    if (zoneMillis - phaseStartMillis > pauseMillis) {
                        int targetX = 0;
                        int targetY = 0;

                        switch (scrollY) {
                            default:
                            case 0:
                            {
                                // Mode 2 negates x, so the circle runs the other way.
                                offsetX = (sineOf(angle) * 8000 >> 7) * -1;
                                offsetY = ((sineOf(angle + 180) * 8000 >> 7) - 8000);
                                break;
                            }
                        }

                        angle = (angle + 12) % 720;

                        switch (scrollY) {
                            default:
                            case 0:
                            {
                                if (angle == 0) {
                                    mode = 0;
                                    scrollY = 0;
                                    phaseStartMillis = 0;
                                    subStep = 0;
                                    offsetX = 0;
                                    offsetY = 0;
                                }

                                break;
                            }
                        }
                    }
                }

                break;
            }
        }
    }



   /**
    * Draws the boss image at images[151 + selectedZone]. bossShake 1 to 4 shakes it 2 pixels
    * vertically and 5 to 8 shakes it 2 pixels horizontally. Any other value draws it unshaken.
    */
   private static void drawBoss(Graphics g) {
      int shakeY = 0;
      int shakeX = 0;
      switch(bossShake) {
      case 1:
      case 3:
         shakeY = 2;
         break;
      case 2:
      case 4:
         shakeY = -2;
         break;
      case 5:
      case 7:
         shakeX = 2;
         break;
      case 6:
      case 8:
         shakeX = -2;
      }

      // draw only on even frames so the sprite blinks
      if(bossHitTicks % 2L == 0L) {
         // offsetX and offsetY are in hundredths of a pixel, so 250 moves the sprite 2 pixels. y
         // is subtracted from screenHeight, so a larger bossY draws higher.
         g.drawImage(images[151 + selectedZone], bossX + offsetX / 100 - bossWidth / 2 + shakeX, screenHeight - (bossY + offsetY / 100) + scrollHeight - bossHeight / 2 - viewShiftY + shakeY, Graphics.LEFT | Graphics.TOP);
      }
   }

   /**
    * Returns the direction of (dx, dy) in half-degree units, 0 to 720, the same scale sineOf
    * takes. Negative dy gives 0, positive dx 180, positive dy 360 and negative dx 540, so values
    * rise clockwise when y grows downward. Both zero gives 360.
    */
   private static int angleOf(int dx, int dy) {
      int result = 0;
      int ratio = 0;
      int step = 0;
      // Every caller passes magnitudes of at most 9600, well inside the 65535 that the 15-bit
      // shift allows without overflow.
      int absX = Math.abs(dx) << 15;
      int absY = Math.abs(dy) << 15;
      // absX >> 15 gives back |dx|, so this branch handles a vertical vector.
      if(absX >> 15 == 0) {
         if(dy < 0) {
            return 0;
         } else {
            return 360;
         }
      } else if(absY >> 15 == 0) {
         return dx < 0?540:180;
      } else {
         int steep;
         // The ratio is the smaller magnitude over the larger, scaled by 32768, so it lies in
         // 0..32768. Equal magnitudes take the else branch and give exactly 32768.
         if(absX > absY) {
            ratio = absY / (absX >> 15);
            steep = 1;
         } else {
            ratio = absX / (absY >> 15);
            steep = 0;
         }

         // find the table step matching the tangent ratio
         for(step = 0; step < 45 && ratio >= tangentTable[step]; ++step) {
         }

         result = step;
         // step counts the leading table entries at or below the ratio, 0..45. When |dx| is
         // larger, the ratio was measured from the x axis, so it is turned into 90 - step, the
         // angle from the negative y axis.
         if(steep == 1) {
            result = 90 - step;
         }

         // result is now an angle in degrees, 0..90, for the quadrant of positive dx and negative
         // dy. These two folds move it into the quadrant of (dx, dy), giving 0..360 before
         // doubling.
         if(dy >= 0) {
            result = 180 - result;
         }

         if(dx < 0) {
            result = 360 - result;
         }

         return result * 2;
      }
   }

   private static int sineOf(int angleValue) {
      // the table holds one quadrant; the others are mirrored from it
      int index;
      // angleValue must not be negative: % keeps the sign, and a negative index fails on the
      // array. Example: 200 reads sineTable[159], 400 reads -sineTable[40] and 700 reads
      // -sineTable[19].
      if((index = angleValue % 720) < 180) {
         angleValue = sineTable[index];
      } else if(index < 360) {
         angleValue = sineTable[359 - index];
      } else if(index < 540) {
         angleValue = -sineTable[index - 360];
      } else {
         angleValue = -sineTable[719 - index];
      }

      return angleValue;
   }

   /**
    * Motion and timers are reset before the layout, so every stage starts at rest. A stage outside
    * 0..5 gets only this reset and keeps the previous slots, bossX and bossY.
    */
   private static void setupArena(int stage) {
      enteringArena = true;

      hitCooldown = false;
      arenaTicks = 0;
      offsetX = offsetY = 0;
      mode = scrollY = subStep = angle = 0;
      phaseStartMillis = 0L;
      // In every slot, x columns 1, 3 and 4 add platformWidth / 2 and column 2 adds scrollHeight +
      // screenHeight. Column 1 always lies between columns 3 and 4.
      switch(stage) {
      // Stage 0 sets four slots: three fixed platforms on the bottom row and one swinging above
      // them. Slots 4..9 are not touched here and keep their zone contents.
      case 0:
         platforms[0][0] = 0;
         platforms[0][1] = 33 + platformWidth / 2;
         // With platformHeight 12, this height is the view top plus 24. Once the camera has risen
         // one screen, that is 24 px above the bottom edge, with the platform's top at screen y
         // 290.
         platforms[0][2] = scrollHeight + screenHeight + (20 - platformHeight / 2) + 10;
         platforms[0][3] = 33 + platformWidth / 2;
         platforms[0][4] = 33 + platformWidth / 2;
         platforms[0][5] = 0;
         platformShift[0] = 0;
         animTimers[0] = 0;
         platforms[1][0] = 0;
         platforms[1][1] = 165 + platformWidth / 2;
         platforms[1][2] = scrollHeight + screenHeight + (20 - platformHeight / 2) + 10;
         platforms[1][3] = 165 + platformWidth / 2;
         platforms[1][4] = 165 + platformWidth / 2;
         platforms[1][5] = 0;
         platformShift[1] = 0;
         animTimers[1] = 0;
         platforms[2][0] = 0;
         platforms[2][1] = 99 + platformWidth / 2;
         platforms[2][2] = scrollHeight + screenHeight + (20 - platformHeight / 2) + 10;
         platforms[2][3] = 99 + platformWidth / 2;
         platforms[2][4] = 99 + platformWidth / 2;
         platforms[2][5] = 0;
         platformShift[2] = 0;
         animTimers[2] = 0;
         platforms[3][0] = 0;
         platforms[3][1] = 99 + platformWidth / 2;
         platforms[3][2] = scrollHeight + screenHeight + (80 - platformHeight / 2) + 10;
         platforms[3][3] = 57 + platformWidth / 2;
         platforms[3][4] = 141 + platformWidth / 2;
         platforms[3][5] = 0;
         platformShift[3] = 0;
         animTimers[3] = 0;
         // bossX 120 is the screen centre, which the fixed snaps in updateBossPattern assume.
         // bossY lies 192 above the new view bottom, a screen y of 128 once the entry is done.
         bossX = 120;
         bossY = scrollHeight + screenHeight + 192;
         bossHealth = 6;
         break;
      case 1:
         // Stage 1 puts four type 1 slots, which vanish when jumped from, 66 px apart on the
         // bottom row, plus two swinging rows above them.
         for(int slot = 0; slot < 4; ++slot) {
            platforms[slot][0] = 1;
            platforms[slot][1] = slot * 66 + platformWidth / 2;
            platforms[slot][2] = scrollHeight + screenHeight + 20 - platformHeight / 2 + 10;
            platforms[slot][3] = slot * 66 + platformWidth / 2;
            platforms[slot][4] = slot * 66 + platformWidth / 2;
            platforms[slot][5] = 0;
            platformShift[slot] = 0;
            animTimers[slot] = 0;
         }

         platforms[4][0] = 0;
         platforms[4][1] = 33 + platformWidth / 2;
         platforms[4][2] = scrollHeight + screenHeight + 50 - platformHeight / 2 + 10;
         platforms[4][3] = 33 + platformWidth / 2;
         platforms[4][4] = 165 + platformWidth / 2;
         platforms[4][5] = 0;
         platformShift[4] = 0;
         animTimers[4] = 0;
         platforms[5][0] = 0;
         platforms[5][1] = 132 + platformWidth / 2;
         platforms[5][2] = scrollHeight + screenHeight + (80 - platformHeight / 2) + 10;
         platforms[5][3] = 66 + platformWidth / 2;
         platforms[5][4] = 132 + platformWidth / 2;
         // Direction 1 starts this slot moving left.
         platforms[5][5] = 1;
         platformShift[5] = 0;
         animTimers[5] = 0;
         bossX = 120;
         bossY = scrollHeight + screenHeight + 202;
         bossHealth = 6;
         break;
      case 2:
         platforms[0][0] = 0;
         platforms[0][1] = 99 + platformWidth / 2;
         platforms[0][2] = scrollHeight + screenHeight + (20 - platformHeight / 2) + 10;
         platforms[0][3] = 99 + platformWidth / 2;
         platforms[0][4] = 99 + platformWidth / 2;
         platforms[0][5] = 0;
         platformShift[0] = 0;
         animTimers[0] = 0;
         platforms[1][0] = 0;
         platforms[1][1] = 0 + platformWidth / 2;
         platforms[1][2] = scrollHeight + screenHeight + (50 - platformHeight / 2) + 10;
         platforms[1][3] = 0 + platformWidth / 2;
         platforms[1][4] = 33 + platformWidth / 2;
         platforms[1][5] = 0;
         platformShift[1] = 0;
         animTimers[1] = 0;
         // Type 3 gives the higher bounce.
         platforms[2][0] = 3;
         platforms[2][1] = 198 + platformWidth / 2;
         platforms[2][2] = scrollHeight + screenHeight + (50 - platformHeight / 2) + 10;
         platforms[2][3] = 165 + platformWidth / 2;
         platforms[2][4] = 198 + platformWidth / 2;
         platforms[2][5] = 1;
         platformShift[2] = 0;
         animTimers[2] = 0;
         bossX = 120;
         bossY = scrollHeight + screenHeight + 192;
         bossHealth = 6;
         break;
      case 3:
         platforms[0][0] = 0;
         platforms[0][1] = 66 + platformWidth / 2;
         platforms[0][2] = scrollHeight + screenHeight + (20 - platformHeight / 2) + 10;
         platforms[0][3] = 33 + platformWidth / 2;
         platforms[0][4] = 66 + platformWidth / 2;
         platforms[0][5] = 1;
         platformShift[0] = 0;
         animTimers[0] = 0;
         platforms[1][0] = 0;
         platforms[1][1] = 132 + platformWidth / 2;
         platforms[1][2] = scrollHeight + screenHeight + (20 - platformHeight / 2) + 10;
         platforms[1][3] = 132 + platformWidth / 2;
         platforms[1][4] = 153 + platformWidth / 2;
         platforms[1][5] = 0;
         platformShift[1] = 0;
         animTimers[1] = 0;
         platforms[2][0] = 0;
         platforms[2][1] = 132 + platformWidth / 2;
         platforms[2][2] = scrollHeight + screenHeight + (80 - platformHeight / 2) + 10;
         platforms[2][3] = 132 + platformWidth / 2;
         platforms[2][4] = 153 + platformWidth / 2;
         platforms[2][5] = 1;
         platformShift[2] = 0;
         animTimers[2] = 0;
         // Type 2 hurts a player jumping into it from below.
         platforms[3][0] = 2;
         platforms[3][1] = 99 + platformWidth / 2;
         platforms[3][2] = scrollHeight + screenHeight + (160 - platformHeight / 2) + 10;
         platforms[3][3] = 78 + platformWidth / 2;
         platforms[3][4] = 99 + platformWidth / 2;
         platforms[3][5] = 0;
         platformShift[3] = 0;
         animTimers[3] = 0;
         bossX = 120;
         bossY = scrollHeight + screenHeight + 216;
         bossHealth = 6;
         break;
      case 4:
         platforms[0][0] = 0;
         platforms[0][1] = 0 + platformWidth / 2;
         platforms[0][2] = scrollHeight + screenHeight + (20 - platformHeight / 2) + 10;
         platforms[0][3] = 0 + platformWidth / 2;
         platforms[0][4] = 33 + platformWidth / 2;
         platforms[0][5] = 0;
         platformShift[0] = 0;
         animTimers[0] = 0;
         platforms[1][0] = 0;
         platforms[1][1] = 198 + platformWidth / 2;
         platforms[1][2] = scrollHeight + screenHeight + (20 - platformHeight / 2) + 10;
         platforms[1][3] = 165 + platformWidth / 2;
         platforms[1][4] = 198 + platformWidth / 2;
         platforms[1][5] = 1;
         platformShift[1] = 0;
         animTimers[1] = 0;
         platforms[2][0] = 3;
         platforms[2][1] = 99 + platformWidth / 2;
         platforms[2][2] = scrollHeight + screenHeight + (40 - platformHeight / 2) + 10;
         platforms[2][3] = 66 + platformWidth / 2;
         platforms[2][4] = 165 + platformWidth / 2;
         platforms[2][5] = 1;
         platformShift[2] = 0;
         animTimers[2] = 0;
         platforms[3][0] = 2;
         platforms[3][1] = 99 + platformWidth / 2;
         platforms[3][2] = scrollHeight + screenHeight + (160 - platformHeight / 2) + 10;
         platforms[3][3] = 66 + platformWidth / 2;
         platforms[3][4] = 165 + platformWidth / 2;
         platforms[3][5] = 0;
         platformShift[3] = 0;
         animTimers[3] = 0;
         bossX = 120;
         bossY = scrollHeight + screenHeight + 240;
         bossHealth = 6;
         break;
      case 5:
         platforms[0][0] = 0;
         platforms[0][1] = 33 + platformWidth / 2;
         platforms[0][2] = scrollHeight + screenHeight + (20 - platformHeight / 2) + 10;
         platforms[0][3] = 33 + platformWidth / 2;
         platforms[0][4] = 165 + platformWidth / 2;
         platforms[0][5] = 1;
         platformShift[0] = 0;
         animTimers[0] = 0;
         platforms[1][0] = 3;
         platforms[1][1] = 165 + platformWidth / 2;
         // Adding platformHeight / 2 here, instead of subtracting it as the other slots do, places
         // this slot 12 px higher.
         platforms[1][2] = scrollHeight + screenHeight + (40 + platformHeight / 2) + 10;
         platforms[1][3] = 33 + platformWidth / 2;
         platforms[1][4] = 165 + platformWidth / 2;
         platforms[1][5] = 0;
         platformShift[1] = 0;
         animTimers[1] = 0;
         platforms[2][0] = 2;
         platforms[2][1] = 33 + platformWidth / 2;
         platforms[2][2] = scrollHeight + screenHeight + (160 - platformHeight / 2) + 10;
         platforms[2][3] = 12 + platformWidth / 2;
         platforms[2][4] = 54 + platformWidth / 2;
         platforms[2][5] = 1;
         platformShift[2] = 0;
         animTimers[2] = 0;
         platforms[3][0] = 2;
         platforms[3][1] = 165 + platformWidth / 2;
         platforms[3][2] = scrollHeight + screenHeight + (160 - platformHeight / 2) + 10;
         platforms[3][3] = 144 + platformWidth / 2;
         platforms[3][4] = 186 + platformWidth / 2;
         platforms[3][5] = 0;
         platformShift[3] = 0;
         animTimers[3] = 0;
         bossX = 120;
         bossY = scrollHeight + screenHeight + 216;
         // Only stage 5 sets bossHealth to 10; the other stages use 6.
         bossHealth = 10;
      }

   }


   /**
    * Title and main-menu input. gameState 0 is the title, 1 the six-entry main menu, 2 the zone
    * list. Each branch sets needsRedraw, and usually fullRedraw, for drawMenu.
    */
   private void processMenuKeys() {
      switch(gameState) {
      case 0:
         // A select or 5 press, or the flag left by the sound toggle, opens the main menu. When
         // the flag is the cause, the screen is not cleared first.
         if((keyMask & 1048608) != 0 || showingHud) {
            fullRedraw = true;
            gameState = 1;
            needsRedraw = true;
            setHudText(0, "确定");
            setHudText(1, " ");
            if(showingHud) {
               fullRedraw = false;
               showingHud = false;
            }

            soundIds[1] = 2;
            soundRequested[1] = true;
         } else if((keyMask & 2097152) != 0) {
            if(!musicMuted) {
               stopMusic();
               musicMuted = true;
               setHudText(0, "音乐 关");
            } else {
               musicMuted = false;
               setHudText(0, "音乐 开");
               soundRequested[0] = true;
            }
         } else if((keyMask & 4194304) != 0 && !musicMuted) {
            return;
         }
         break;
      case 1:
         if((keyMask & 3145760) != 0) {
            // Entries: 0 zone list, 1 sound toggle, 2 manual, 3 info, 4 ranking, 5 quit (screen
            // 7).
            switch(menuCursor) {
            case 0:
               gameState = 2;
               fullRedraw = true;
               needsRedraw = true;
               soundIds[1] = 2;
               soundRequested[1] = true;
               setHudText(0, "确定");
               setHudText(1, "返回");
               break;
            case 1:
               currentScreen = 4;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
               fullRedraw = false;
               break;
            case 2:
               currentScreen = 5;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
               fullRedraw = true;
               setHudText(0, "");
               setHudText(1, "返回");
               break;
            case 3:
               currentScreen = 6;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
               fullRedraw = true;
               setHudText(0, "");
               setHudText(1, "返回");
               break;
            case 4:
               // Loads images 66 to 71 for the ranking; updateRanking drops the same range when it
               // leaves.
               unloadImageRange();
               currentScreen = 3;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
               fullRedraw = true;
               setHudText(0, "");
               setHudText(1, "返回");
               break;
            case 5:
               currentScreen = 7;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
            }
         } else if((keyMask & 4194304) != 0) {
            setHudText(1, " ");
         } else if((keyMask & 65552) != 0) {
            // Left or 4 moves up and right or 6 moves down, wrapping through the six entries.
            --menuCursor;
            if(menuCursor < 0) {
               menuCursor = 5;
            }

            fullRedraw = true;
            needsRedraw = true;
            soundIds[1] = 1;
            soundRequested[1] = true;
         } else if((keyMask & 262208) != 0) {
            ++menuCursor;
            if(menuCursor > 5) {
               menuCursor = 0;
            }

            fullRedraw = true;
            needsRedraw = true;
            soundIds[1] = 1;
            soundRequested[1] = true;
         }
         break;
      case 2:
         // In the zone list, up or 2 and down or 8 move over the unlocked zones 0..nextUnlock,
         // wrapping at both ends.
         if((keyMask & 131076) != 0) {
            --menuCursor;
            needsRedraw = true;
            if(menuCursor < 0) {
               menuCursor = nextUnlock;
            }

            fullRedraw = true;
            soundIds[1] = 1;
            soundRequested[1] = true;
         } else if((keyMask & 524544) != 0) {
            ++menuCursor;
            needsRedraw = true;
            if(menuCursor > nextUnlock) {
               menuCursor = 0;
            }

            fullRedraw = true;
            soundIds[1] = 1;
            soundRequested[1] = true;
         } else if((keyMask & 3145760) != 0) {
            gameState = 0;
            needsRedraw = true;
            currentScreen = 2;
            // The chosen entry becomes selectedZone, which also picks the sprite in
            // drawBoss. Entry 0 goes through showStageIntro, and any other entry loads the
            // game directly.
            selectedZone = menuCursor;
            menuCursor = 0;
            fullRedraw = true;
            // A zone after the first goes straight to its ready screen (gameState 1), with sound
            // 18 on channel 0. Zone 0 shows the opening story first.
            if(selectedZone != 0) {
               currentTrack = 0;
               fullRedraw = true;
               menuCursor = 0;
               gameState = 1;
               currentScreen = 2;
               fullRedraw = true;
               resetAndLoadGame(selectedZone);
               soundRequested[0] = true;
               soundIds[0] = 18;
            } else {
               setHudText(0, "进入");
               setHudText(1, "");
               showStageIntro(0);
               currentTrack = 2;
               soundIds[1] = 5;
               soundRequested[1] = true;
               soundIds[0] = 3;
               soundRequested[0] = true;
            }

            // deadlineMs 0 arms the 1.5 s ready timer afresh, and the zone clock and loop counter
            // restart from zero.
            deadlineMs = 0L;
            zoneMillis = 0;
            loopPasses = 0;
         } else if((keyMask & 4194304) != 0) {
            menuCursor = 0;
            gameState = 1;
            fullRedraw = true;
            needsRedraw = true;
            setHudText(0, "确定");
            setHudText(1, " ");
         }
      }

   }

   /**
    * Writes nextUnlock, the six best times and the six best scores as 13 big-endian ints (52
    * bytes) in one record. The store is deleted and created again, so that record is always id 1,
    * the id loadRecords reads. Every error is ignored.
    */
   private static void saveRecords() {
      RecordStore store = null;
      ByteArrayOutputStream stream = null;
      DataOutputStream dataStream = null;

      try {
         RecordStore.deleteRecordStore("SonicJump");
      } catch (RecordStoreException ignored) {
         ;
      }

      try {
         store = RecordStore.openRecordStore("SonicJump", true);
         stream = new ByteArrayOutputStream();
         dataStream = new DataOutputStream(stream);
         dataStream.writeInt(nextUnlock);

         for(int slot = 0; slot < 6; ++slot) {
            dataStream.writeInt(bestTimes[slot]);
         }

         for(int slot = 0; slot < 6; ++slot) {
            dataStream.writeInt(bestScores[slot]);
         }

         byte[] data = stream.toByteArray();
         store.addRecord(data, 0, stream.size());
      } catch (Exception ignored) {
         ;
      } finally {
         try {
            if(dataStream != null) {
               dataStream.close();
            }
            if(stream != null) {
               stream.close();
            }
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception ignored) {
            ;
         }

      }

   }

   /**
    * Reads the record that saveRecords writes. On the first run the store is created empty and
    * getRecord(1) throws, so all values keep their default of 0. A short record keeps whatever was
    * read before the error.
    */
   private static void loadRecords() {
      RecordStore store = null;
      DataInputStream dataStream = null;
      ByteArrayInputStream stream = null;

      try {
         store = RecordStore.openRecordStore("SonicJump", true);
         byte[] record = store.getRecord(1);
         stream = new ByteArrayInputStream(record);
         dataStream = new DataInputStream(stream);
         nextUnlock = dataStream.readInt();

         for(int slot = 0; slot < 6; ++slot) {
            bestTimes[slot] = dataStream.readInt();
         }

         for(int slot = 0; slot < 6; ++slot) {
            bestScores[slot] = dataStream.readInt();
         }
      } catch (Exception ignored) {
         ;
      } finally {
         try {
            if(dataStream != null) {
               dataStream.close();
            }
            if(stream != null) {
               stream.close();
            }
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception ignored) {
            ;
         }

      }

   }

   /**
    * Ranking keys. gameState 1 is a one-tick redraw step back to 0. menuCursor 0 is the total and
    * 1..6 are the zones, wrapping at both ends.
    */
   private static void updateRanking() {
      switch(gameState) {
      case 0:
         if((keyMask & 3145760) != 0) {
            gameState = 1;
            needsRedraw = true;
            currentTrack = -1;
            if(startedSounds[1] >= 5 && startedSounds[1] <= 10 || musicMuted) {
               break;
            }

            return;
         } else if((keyMask & 4194304) != 0) {
            // Leaving drops the images 66 to 71 that unloadImageRange loaded, and returns the menu
            // cursor to the ranking entry (4).
            for(int index = 66; index < 72; ++index) {
               if(images[index] != null) {
                  images[index] = null;
               }
            }

            menuCursor = 4;
            currentScreen = 1;
            gameState = 1;
            needsRedraw = true;
            setHudText(0, "确定");
            setHudText(1, " ");
            detailShown = false;
         } else if((keyMask & 65536) != 0) {
            --menuCursor;
            if(menuCursor < 0) {
               menuCursor = 6;
            }

            needsRedraw = true;
         } else if((keyMask & 262144) != 0) {
            ++menuCursor;
            if(menuCursor > 6) {
               menuCursor = 0;
            }

            needsRedraw = true;
         }
         break;
      case 1:
         gameState = 0;
         needsRedraw = true;
      }

   }

   private static void unloadImageRange() {
      for(int index = 66; index < 72; ++index) {
         loadAsset(index, 0);
      }

   }

  private static boolean facingRight;
  private static int[][] ringData = new int[2][2];

  /**
   * Draws the ranking frame and the entry for menuCursor. Entry 0 sums all zones, 1..6 show one
   * zone each, and a zone not yet reached shows placeholders.
   */
  private static void drawRanking(Graphics graphics) {
    graphics.setColor(0, 0, 255);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.drawImage(images[42], 5, 11, Graphics.LEFT | Graphics.TOP);
    graphics.setColor(0, 200, 240);
    graphics.fillRect(22, 75, 194, 26);
    graphics.drawImage(images[0], 6, 47, Graphics.LEFT | Graphics.TOP);
    graphics.drawImage(images[1], 216, 47, Graphics.LEFT | Graphics.TOP);
    graphics.drawImage(images[2], 6, 101, Graphics.LEFT | Graphics.TOP);
    graphics.drawImage(images[3], 216, 101, Graphics.LEFT | Graphics.TOP);
    // 49 edge pieces, 4 px wide, fill x 22..217 between the corners; the sides take 7 pieces each.
    for (int col = 0; col < 49; col++) {
      graphics.drawImage(images[4], 22 + 4 * col, 47, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[5], 22 + 4 * col, 101, Graphics.LEFT | Graphics.TOP);
      if (col < 7) {
        graphics.drawImage(images[6], 6, 75 + 4 * col, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[7], 216, 75 + 4 * col, Graphics.LEFT | Graphics.TOP);
      }
    }
    // animTimer 1..5 shows the arrows and 6..10 hides them, then 10 wraps to 0: five paints on,
    // five off.
    animTimer++;
    if (animTimer > 5) {
      if (animTimer >= 10) {
        animTimer = 0;
      }
    } else {
      graphics.drawImage(images[31], 27, 53, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[32], 204, 53, Graphics.LEFT | Graphics.TOP);
    }
    if (menuCursor == 0) {
      graphics.drawImage(images[10], 46, 53, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[136], 101, 54, Graphics.LEFT | Graphics.TOP);
      // The totals appear only once the last zone has a best score.
      if (bestScores[5] != 0) {
        int totalMs = 0;
        int totalScore = 0;
        for (int slot = 0; slot < 6; slot++) {
          totalMs += bestTimes[slot];
          totalScore += bestScores[slot];
        }
        // 3599990 ms is 59:59.99, the most that the time digits can show.
        if (totalMs > 3599990) {
          totalMs = 3599990;
        }
        // The digits read minutes, seconds, tenths and hundredths. For example, 754320 ms shows
        // 12:34 followed by 3 and 2.
        int minTens = totalMs / 1000 / 60 / 10 % 10;
        graphics.drawImage(images[11 + minTens], 32, 81, Graphics.LEFT | Graphics.TOP);
        int minOnes = totalMs / 1000 / 60 % 10 % 10;
        graphics.drawImage(images[11 + minOnes], 42, 81, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 49, 80, Graphics.LEFT | Graphics.TOP);
        int secTens = totalMs / 1000 % 60 / 10 % 10;
        graphics.drawImage(images[11 + secTens], 56, 81, Graphics.LEFT | Graphics.TOP);
        int secOnes = totalMs / 1000 % 60 % 10;
        graphics.drawImage(images[11 + secOnes], 66, 81, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 73, 80, Graphics.LEFT | Graphics.TOP);
        int tenths = totalMs / 100 % 10;
        graphics.drawImage(images[11 + tenths], 80, 81, Graphics.LEFT | Graphics.TOP);
        int hundredths = totalMs / 10 % 10;
        graphics.drawImage(images[11 + hundredths], 90, 81, Graphics.LEFT | Graphics.TOP);
        // Leading zeros are left out: each higher digit is drawn only once the score reaches that
        // power of ten, and the last digit sits at x 197.
        if (totalScore >= 10000000) {
          graphics.drawImage(images[11 + (totalScore / 10000000 % 10)], 127, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (totalScore >= 1000000) {
          graphics.drawImage(images[11 + (totalScore / 1000000 % 10)], 137, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (totalScore >= 100000) {
          graphics.drawImage(images[11 + (totalScore / 100000 % 10)], 147, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (totalScore >= 10000) {
          graphics.drawImage(images[11 + (totalScore / 10000 % 10)], 157, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (totalScore >= 1000) {
          graphics.drawImage(images[11 + (totalScore / 1000 % 10)], 167, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (totalScore >= 100) {
          graphics.drawImage(images[11 + (totalScore / 100 % 10)], 177, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (totalScore >= 10) {
          graphics.drawImage(images[11 + (totalScore / 10 % 10)], 187, 81, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawImage(images[11 + (totalScore % 10)], 197, 81, Graphics.LEFT | Graphics.TOP);
      } else {
        // With no record, every digit is a placeholder image (21), and the separators stay.
        graphics.drawImage(images[21], 32, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 42, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 49, 80, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 56, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 66, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 73, 80, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 80, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 90, 85, Graphics.LEFT | Graphics.TOP);
        for (int col = 0; col < 8; col++) {
          graphics.drawImage(images[21], 124 + 10 * col, 85, Graphics.LEFT | Graphics.TOP);
        }
      }
    } else if (nextUnlock >= menuCursor - 1) {
      graphics.drawImage(images[43 + menuCursor - 1], 47, 54, Graphics.LEFT | Graphics.TOP);
      if (bestScores[menuCursor - 1] != 0) {
        int minTens = bestTimes[menuCursor - 1] / 1000 / 60 / 10 % 10;
        graphics.drawImage(images[11 + minTens], 32, 81, Graphics.LEFT | Graphics.TOP);
        int minOnes = bestTimes[menuCursor - 1] / 1000 / 60 % 10;
        graphics.drawImage(images[11 + minOnes], 42, 81, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 49, 80, Graphics.LEFT | Graphics.TOP);
        int secTens = bestTimes[menuCursor - 1] / 1000 % 60 / 10 % 10;
        graphics.drawImage(images[11 + secTens], 56, 81, Graphics.LEFT | Graphics.TOP);
        int secOnes = bestTimes[menuCursor - 1] / 1000 % 60 % 10;
        graphics.drawImage(images[11 + secOnes], 66, 81, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 73, 80, Graphics.LEFT | Graphics.TOP);
        int tenths = bestTimes[menuCursor - 1] / 100 % 10;
        graphics.drawImage(images[11 + tenths], 80, 81, Graphics.LEFT | Graphics.TOP);
        int hundredths = bestTimes[menuCursor - 1] / 10 % 10;
        graphics.drawImage(images[11 + hundredths], 90, 81, Graphics.LEFT | Graphics.TOP);
        if (bestScores[menuCursor - 1] >= 10000000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 10000000 % 10)], 127, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (bestScores[menuCursor - 1] >= 1000000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 1000000 % 10)], 137, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (bestScores[menuCursor - 1] >= 100000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 100000 % 10)], 147, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (bestScores[menuCursor - 1] >= 10000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 10000 % 10)], 157, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (bestScores[menuCursor - 1] >= 1000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 1000 % 10)], 167, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (bestScores[menuCursor - 1] >= 100) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 100 % 10)], 177, 81, Graphics.LEFT | Graphics.TOP);
        }
        if (bestScores[menuCursor - 1] >= 10) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 10 % 10)], 187, 81, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawImage(images[11 + (bestScores[menuCursor - 1] % 10)], 197, 81, Graphics.LEFT | Graphics.TOP);
      } else {
        graphics.drawImage(images[21], 32, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 42, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 49, 80, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 56, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 66, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 73, 80, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 80, 85, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[21], 90, 85, Graphics.LEFT | Graphics.TOP);
        for (int col = 0; col < 8; col++) {
          graphics.drawImage(images[21], 124 + 10 * col, 85, Graphics.LEFT | Graphics.TOP);
        }
      }
    } else {
      for (int col = 0; col < 6; col++) {
        graphics.drawImage(images[244], 84 + 12 * col, 54, Graphics.LEFT | Graphics.TOP);
      }
      graphics.drawImage(images[21], 32, 85, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[21], 42, 85, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[22], 49, 80, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[21], 56, 85, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[21], 66, 85, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[22], 73, 80, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[21], 80, 85, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(images[21], 90, 85, Graphics.LEFT | Graphics.TOP);
      for (int col = 0; col < 8; col++) {
        graphics.drawImage(images[21], 124 + 10 * col, 85, Graphics.LEFT | Graphics.TOP);
      }
    }
    if (gateStates[menuCursor] > 0 || gameState == 1) {
      if (currentZone == 0) {
        graphics.setColor(10, 3, 105);
      } else {
        graphics.setColor(10, 3, 105);
        // The message is centred horizontally.
        graphics.drawString(message, screenWidth / 2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(message) / 2, 190 + lineHeight / 2, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  // Each table in the resource is stored column by column.
  private void loadLevelData(int resourceIndex) {
    try {
      // Each old table is dropped and collected before the stream opens, so old and new tables do
      // not coexist.
      platformData = null;
      System.gc();
      ringData = null;
      System.gc();
      gateData = null;
      System.gc();
      enemyData = null;
      System.gc();
      DataInputStream stream;
      // Header: byte platformCount, byte gateCount, 16-bit ringCount, byte enemyCount.
      // Column 2 of the six-column tables, and column 1 of ringData, are signed 16-bit values.
      // All other fields are single bytes.
      platformCount = (stream = new DataInputStream(this.getClass().getResourceAsStream(resourceNames[resourceIndex]))).read();
      gateCount = stream.read();
      ringCount = stream.readShort();
      enemyCount = stream.read();
      // The tables are sized from the header. resetTables and resetRace then read at least 10
      // platform rows and 40 ring rows from them.
      platformData = new int[platformCount][6];
      gateData = new int[gateCount][6];
      ringData = new int[ringCount][2];
      enemyData = new int[enemyCount][6];
      for (int i = 0; i < platformCount; i++) {
        platformData[i][0] = stream.read();
      }
      for (int i = 0; i < platformCount; i++) {
        platformData[i][1] = stream.read();
      }
      for (int i = 0; i < platformCount; i++) {
        platformData[i][2] = stream.readShort();
      }
      for (int i = 0; i < platformCount; i++) {
        platformData[i][3] = stream.read();
      }
      for (int i = 0; i < platformCount; i++) {
        platformData[i][4] = stream.read();
      }
      for (int i = 0; i < platformCount; i++) {
        platformData[i][5] = stream.read();
      }
      for (int i = 0; i < gateCount; i++) {
        gateData[i][0] = stream.read();
      }
      for (int i = 0; i < gateCount; i++) {
        gateData[i][1] = stream.read();
      }
      // zoneTop becomes the largest column-2 value of gateData. It stays 0 when every value
      // is zero or negative.
      zoneTop = 0;
      for (int i = 0; i < gateCount; i++) {
        gateData[i][2] = stream.readShort();
        if (zoneTop < gateData[i][2]) {
          zoneTop = gateData[i][2];
        }
      }
      for (int i = 0; i < gateCount; i++) {
        gateData[i][3] = stream.read();
      }
      for (int i = 0; i < gateCount; i++) {
        gateData[i][4] = stream.read();
      }
      for (int i = 0; i < gateCount; i++) {
        gateData[i][5] = stream.read();
      }
      for (int i = 0; i < ringCount; i++) {
        ringData[i][0] = stream.read();
      }
      for (int i = 0; i < ringCount; i++) {
        ringData[i][1] = stream.readShort();
      }
      for (int i = 0; i < enemyCount; i++) {
        enemyData[i][0] = stream.read();
      }
      for (int i = 0; i < enemyCount; i++) {
        enemyData[i][1] = stream.read();
      }
      for (int i = 0; i < enemyCount; i++) {
        enemyData[i][2] = stream.readShort();
      }
      for (int i = 0; i < enemyCount; i++) {
        enemyData[i][3] = stream.read();
      }
      for (int i = 0; i < enemyCount; i++) {
        enemyData[i][4] = stream.read();
      }
      for (int i = 0; i < enemyCount; i++) {
        enemyData[i][5] = stream.read();
      }
      stream.close();
    } catch (Exception ex) {
    }
  }

  /**
   * Zone update, chosen by gameState, once per tick while screen 2 is shown.
   */
  private void updateGameState() {
    switch (gameState) {
      case 0:
        // currentTrack advances one character per tick until drawTextLines sets it to -1.
        if (currentTrack != -1) {
          currentTrack++;
        }
        this.updateStory(selectedZone);
        break;
      case 1:
        // gameState 1 is the ready screen. The first tick sets a deadline 1500 ms ahead, and later
        // ticks compare it with the current time.
        frameStartMs = System.currentTimeMillis();
        if (deadlineMs == 0L) {
          frameStartMs = System.currentTimeMillis();
          deadlineMs = frameStartMs + 1500L;
          break;
        }
        if (deadlineMs - frameStartMs <= 0L) {
          // Play starts with the pause label on the left key. startTime 0 arms the automatic first
          // press below.
          gameState = 2;
          frameStartMs = System.currentTimeMillis();
          deadlineMs = frameStartMs;
          startTime = 0L;
          setHudText(0, "   暂停");
          setHudText(1, "");
          return;
        }
        break;
      case 2:
        if (!bossDefeated) {
          zoneMillis += 100;
          // Each tick adds 100 ms plus 10 ms per unit of the last digit of loopPasses, which is
          // then cleared. For example, loopPasses 13 adds 130 ms.
          zoneMillis += loopPasses % 10 * 10;
          loopPasses = 0;
        }
        // The injected select press makes this first tick take the !grounded branch below, which
        // sets grounded. The player then falls under gravity onto the first platform.
        if (startTime == 0L) {
          startTime = 1L;
          keyMask = 1048576;
          heldKeys = 1048576;
        }
        // A zoneMillis above 3599999 is clamped to 3599990, shown as 59:59.99.
        if (zoneMillis / 10 > 359999) {
          zoneMillis = 3599990;
        }
        // After the defeat, the wreck animation runs each tick until updateFinish opens the
        // results.
        if (bossDefeated) {
          updateFinish();
        }
        if ((heldKeys & 0x100020) != 0 && !bossDefeated) {
          // actionLatched latches the press, so holding the key fires the action once. It is
          // cleared only when the action bits are released.
          if ((justLanded || !grounded || pose < 3) && !actionLatched) {
            actionLatched = true;
            justLanded = false;
            // Only the injected first press finds grounded false. It starts play without a jump.
            if (!grounded) {
              maxScrollY = 0;
              rolling = false;
              rollTicks = 0;
            } else if (platforms[currentPlatform][0] == 3) {
              // A new jump starts only when fallSpeed is below its start value. Slot type 3 uses
              // 44 and other slots use 32.
              if (fallSpeed < 44) {
                fallSpeed = -44;
                soundIds[1] = 23;
                soundRequested[1] = true;
                highJumping = true;
              }
              maxScrollY = 0;
              rolling = false;
              rollTicks = 0;
            } else {
              // A select jump starts at -32, or -44 on a type 3 slot. That is higher than the
              // automatic bounce of -24, or -36, from updateJumpState: with gravity 6, -32 climbs
              // 102 px, against 60 px for -24.
              if (fallSpeed < 32) {
                fallSpeed = -32;
                highJumping = true;
                if (platforms[currentPlatform][0] == 1) {
                  if (selectedZone == 2 || selectedZone == 5) {
                    soundIds[1] = 27;
                  } else if (selectedZone == 1) {
                    soundIds[1] = 36;
                  } else {
                    soundIds[1] = 26;
                  }
                } else {
                  soundIds[1] = 22;
                }
                soundRequested[1] = true;
              }
              maxScrollY = 0;
              rolling = false;
              rollTicks = 0;
              // A type 1 slot vanishes as the player leaves it, and paintSprites shows it
              // crumbling or falling.
              if (platforms[currentPlatform][0] == 1) {
                consumePlatform();
                animTimers[currentPlatform] = 0;
              }
            }
            grounded = true;
          }
        } else if ((keyMask & 0x200000) != 0) {
          // The left soft key pauses. With sound on, stopMusic closes the player and suspended
          // holds both music and painting; this one frame is still painted, so the pause image
          // shows.
          if (!bossDefeated) {
            gameState = 9;
            setHudText(1, "标题   ");
            setHudText(0, "   返回游戏");
            if (!musicMuted) {
              suspended = true;
              stopMusic();
            }
            // If the last channel-0 sound started was the zone-start sound (18), resuming requests
            // the zone tune 11 + selectedZone instead.
            if (startedSounds[0] == 18) {
              soundIds[0] = 11 + selectedZone;
            }
          }
          needsRepaint = true;
          this.repaint();
        } else if ((heldKeys & 0x100020) == 0) {
          actionLatched = false;
        }
        // Steering works only after play has begun, outside a boss knock-back, and in poses above
        // 2, so not while standing or crouching.
        if (grounded && !flashing && !fallingFlag && pose > 2) {
          if ((heldKeys & 0x40040) != 0) {
            if (pose != 0 || !bossDefeated) {
              if (steerSpeed < 0) {
                steerSpeed = 0;
              } else {
                // Pressing the same direction again roughly doubles the speed and adds 4: 0 → 4 →
                // 12, clamped to 10. Pressing the opposite direction first drops steerSpeed to 0.
                steerSpeed += steerSpeed + 4;
                if (steerSpeed > 10) {
                  steerSpeed = 10;
                }
              }
            }
            facingRight = true;
          }
          if ((heldKeys & 0x10010) != 0) {
            if (pose != 0 || !bossDefeated) {
              if (steerSpeed > 0) {
                steerSpeed = 0;
              } else {
                steerSpeed += steerSpeed - 4;
                if (steerSpeed < -10) {
                  steerSpeed = -10;
                }
              }
            }
            facingRight = false;
          }
        }
        // Holding a direction from rest moves 4, then 8, then 10 px per tick. 4 is added first,
        // the decay leaves 2, and on the next tick 2 + 2 + 4 gives 8. A single tap moves 4 px and
        // then 2 px.
        playerX += steerSpeed;
        if (steerSpeed < 0) {
          steerSpeed += 2;
        }
        if (steerSpeed > 0) {
          steerSpeed -= 2;
        }
        // After a boss knock-back of ±10, this clears on the next tick, once the decay has brought
        // the speed down to 8.
        if (Math.abs(steerSpeed) < 10) {
          flashing = false;
        }
        if (grounded) {
          clampPlayerX();
          // Slots keep being refilled until the boss fight starts, including during the arena
          // entry.
          if (!bossDefeated && (enteringArena || arenaTicks != 24)) {
            spawnLevelObjects();
          }
          updateClouds();
          if (!enteringArena && !bossDefeated) {
            moveObjects();
          }
          updatePlayerPhysics();
          updateJumpState();
          updateTimers();
          updateEffects();
          countRollTicks();
        }
        // The boss moves and collides only once the arena is fully in view, and only until it is
        // beaten.
        if (!enteringArena && arenaTicks == 24 && !bossDefeated) {
          // When hitCooldown is set, updateBossPattern waits until more than 10 ticks have passed.
          if (!hitCooldown || hitCooldown && bossHitTicks > 10L) {
            updateBossPattern(selectedZone);
          }
          checkBossCollision();
        }
        if (dropPending && velocityY < 0) {
          charIndex++;
        }
        checkLoseAndArena();
        break;
      // Game over: select, 5 or the left soft key retries the same zone. A right soft key press on
      // its own returns to the title.
      case 3:
        if ((keyMask & 0x300020) != 0) {
          resetAndLoadGame(selectedZone);
          gameState = 1;
          fullRedraw = true;
          soundRequested[0] = true;
          soundIds[0] = 18;
        }
        if (keyMask == 4194304) {
          currentScreen = 1;
          gameState = 0;
          showLoadingScreen();
          setHudText(1, " ");
          if (!musicMuted) {
            setHudText(0, "音乐 开");
          } else {
            setHudText(0, "音乐 关");
          }
        }
        break;
      case 4:
        this.updateLevelEntry();
        break;
      case 5:
        if (currentTrack != -1) {
          currentTrack++;
        }
        this.updateStory(selectedZone + 1);
        break;
      // One tick of setup for the ending story, which then runs as gameState 7.
      case 6:
        this.showStageIntro(7);
        currentTrack = 2;
        soundIds[0] = 34;
        soundRequested[0] = true;
        soundIds[1] = 4;
        soundRequested[1] = true;
        needsRedraw = true;
        fullRedraw = true;
        gameState = 7;
        break;
      case 7:
        if (currentTrack != -1) {
          currentTrack++;
        }
        this.updateStory(7);
        break;
      // Any new key on the ending image returns to the title menu.
      case 8:
        if (keyMask != 0) {
          currentScreen = 1;
          showLoadingScreen();
          gameState = 0;
          menuCursor = 0;
          setHudText(1, " ");
          if (!musicMuted) {
            setHudText(0, "音乐 开");
          } else {
            setHudText(0, "音乐 关");
          }
          fullRedraw = true;
          needsRedraw = true;
        }
        break;
      case 9:
        this.handleKeyEvents();
        break;
      default:
        break;
    }
  }

  /**
   * Result screen. scoreTable[0] holds the targets and scoreTable[1] the displayed values. Only
   * column 3 counts up over time.
   */
  private void updateLevelEntry() {
    // Select first completes the count if it is still running. Once the total is shown, the next
    // press opens the next zone's story (gameState 5).
    if ((keyMask & 0x300020) != 0) {
      if (scoreTable[0][3] != scoreTable[1][3]) {
        // Skip the tally animation: show the final values at once.
        for (int index = 0; index < 4; index++) {
          scoreTable[1][index] = scoreTable[0][index];
        }
        if (!musicMuted) {
        }
      } else {
        setHudText(0, "进入");
        setHudText(1, "");
        showStageIntro(selectedZone + 1);
        currentTrack = 2;
        soundIds[0] = 3;
        soundRequested[0] = true;
        soundIds[1] = 4;
        soundRequested[1] = true;
        needsRedraw = true;
        fullRedraw = true;
        gameState = 5;
      }
    }
    if (scoreTable[1][0] == 0) {
      soundIds[1] = 21;
      soundRequested[1] = true;
    }
    if (scoreTable[0][3] != scoreTable[1][3]) {
      // Large totals count up 1000 per tick and small ones 100, clamped to the target. For
      // example, 12345 shows 1000, 2000, up to 12000, and then 12345.
      if (scoreTable[0][3] > 2000) {
        scoreTable[1][3] += 1000;
      } else {
        scoreTable[1][3] += 100;
      }
      if (scoreTable[1][3] >= scoreTable[0][3]) {
        scoreTable[1][3] = scoreTable[0][3];
      }
    }
  }

    /**
     * Result table. Column 0 is score plus 10000, 1 the ring bonus, 2 the time bonus, and 3 the
     * total.
     */
    private static int[][] scoreTable = new int[2][4];
    /**
     * Boss hits left; setupArena sets 6, or 10 for stage 5.
     */
    private static int bossHealth;
    /**
     * Set after a rolling hit on the boss. While set, further hits do nothing and the boss route
     * pauses, until updateTimers clears it after 11 ticks.
     */
    private static boolean hitCooldown;
    /**
     * One-shot vertical speed from a boss bump. updatePlayerPhysics moves it into fallSpeed on the
     * next physics tick.
     */
    private static int velocityY;
    /**
     * Player centre in screen pixels. playerY grows downward.
     */
    private static int playerX;
    private static int playerY;
    /**
     * Player box, 18 by 36, set by initLayout.
     */
    private static int playerHeight;
    private static int playerWidth;
    /**
     * Live slots copied from the templates: 10 gates and 10 enemies with six columns each, and 40
     * rings with x and world height.
     */
    private static int[][] gates = new int[2][2];
    private static int[][] rings = new int[2][2];
    private static int[][] enemies = new int[2][2];
    /**
     * Current swing offset of each enemy slot, in pixels.
     */
    private static int[] enemyShift = new int[10];
    /**
     * Next unused gate template row.
     */
    private static int nextGate;

    /**
     * Draws the results panel. Coordinates are fixed for a 240x240 screen, and every x,y is a
     * top-left corner.
     */
    private static void drawResults(Graphics graphics) {
        graphics.setColor(0, 200, 240);
        graphics.fillRect(22, 88, 197, 93);
        graphics.drawImage(images[0], 6, 60, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[1], 219, 60, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[2], 6, 181, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[3], 219, 181, Graphics.LEFT | Graphics.TOP);
        // frame border
        for (int i1 = 0; i1 < 50; i1++) {
            graphics.drawImage(images[4], 22 + 4 * i1, 60, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(images[5], 22 + 4 * i1, 181, Graphics.LEFT | Graphics.TOP);
            if (i1 < 24) {
                graphics.drawImage(images[6], 6, 88 + 4 * i1, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(images[7], 219, 88 + 4 * i1, Graphics.LEFT | Graphics.TOP);
            }
        }
        graphics.drawImage(images[43 + selectedZone], 51, 67, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[8], 109, 96, Graphics.LEFT | Graphics.TOP);
        // Leading zeros are left out as on the ranking, and the last digit sits at x 204.
        if (scoreTable[1][0] >= 10000000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 10000000 % 10], 134, 95, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][0] >= 1000000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 1000000 % 10], 144, 95, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][0] >= 100000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 100000 % 10], 154, 95, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][0] >= 10000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 10000 % 10], 164, 95, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][0] >= 1000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 1000 % 10], 174, 95, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][0] >= 100) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 100 % 10], 184, 95, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][0] >= 10) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 10 % 10], 194, 95, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawImage(images[11 + scoreTable[1][0] % 10], 204, 95, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[118], 80, 114, Graphics.LEFT | Graphics.TOP);
        // Unlike the scores, the ring count always shows three digits with leading zeros, so 7
        // shows as "007". Counts of 1000 or more show only their last three digits.
        int i1 = ringsCollected / 100 % 10;
        graphics.drawImage(images[11 + i1], 107, 116, Graphics.LEFT | Graphics.TOP);
        int i2 = ringsCollected / 10 % 10;
        graphics.drawImage(images[11 + i2], 117, 116, Graphics.LEFT | Graphics.TOP);
        int i3 = ringsCollected % 10;
        graphics.drawImage(images[11 + i3], 127, 116, Graphics.LEFT | Graphics.TOP);
        if (scoreTable[1][1] >= 10000000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 10000000 % 10], 134, 116, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][1] >= 1000000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 1000000 % 10], 144, 116, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][1] >= 100000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 100000 % 10], 154, 116, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][1] >= 10000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 10000 % 10], 164, 116, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][1] >= 1000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 1000 % 10], 174, 116, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][1] >= 100) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 100 % 10], 184, 116, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][1] >= 10) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 10 % 10], 194, 116, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawImage(images[11 + scoreTable[1][1] % 10], 204, 116, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[9], 39, 137, Graphics.LEFT | Graphics.TOP);
        // elapsed time as mm:ss:cc
        int i4 = zoneMillis / 1000 / 60 / 10 % 10;
        graphics.drawImage(images[11 + i4], 69, 137, Graphics.LEFT | Graphics.TOP);
        int i5 = zoneMillis / 1000 / 60 % 10;
        graphics.drawImage(images[11 + i5], 79, 137, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 86, 136, Graphics.LEFT | Graphics.TOP);
        int i6 = zoneMillis / 1000 % 60 / 10 % 10;
        graphics.drawImage(images[11 + i6], 93, 137, Graphics.LEFT | Graphics.TOP);
        int i7 = zoneMillis / 1000 % 60 % 10;
        graphics.drawImage(images[11 + i7], 103, 137, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[22], 110, 136, Graphics.LEFT | Graphics.TOP);
        int i8 = zoneMillis / 100 % 10;
        graphics.drawImage(images[11 + i8], 117, 137, Graphics.LEFT | Graphics.TOP);
        int i9 = zoneMillis / 10 % 10;
        graphics.drawImage(images[11 + i9], 127, 137, Graphics.LEFT | Graphics.TOP);
        // The time bonus is at most 18000 (180 s times 100), so five digits are enough.
        if (scoreTable[1][2] >= 10000) {
            graphics.drawImage(images[11 + scoreTable[1][2] / 10000 % 10], 164, 137, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][2] >= 1000) {
            graphics.drawImage(images[11 + scoreTable[1][2] / 1000 % 10], 174, 137, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][2] >= 100) {
            graphics.drawImage(images[11 + scoreTable[1][2] / 100 % 10], 184, 137, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][2] >= 10) {
            graphics.drawImage(images[11 + scoreTable[1][2] / 10 % 10], 194, 137, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawImage(images[11 + scoreTable[1][2] % 10], 204, 137, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[10], 77, 159, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[8], 109, 159, Graphics.LEFT | Graphics.TOP);
        if (scoreTable[1][3] >= 10000000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 10000000 % 10], 134, 158, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][3] >= 1000000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 1000000 % 10], 144, 158, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][3] >= 100000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 100000 % 10], 154, 158, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][3] >= 10000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 10000 % 10], 164, 158, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][3] >= 1000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 1000 % 10], 174, 158, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][3] >= 100) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 100 % 10], 184, 158, Graphics.LEFT | Graphics.TOP);
        }
        if (scoreTable[1][3] >= 10) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 10 % 10], 194, 158, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawImage(images[11 + scoreTable[1][3] % 10], 204, 158, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Counts game ticks spent while rolling.
     */
    private static void countRollTicks() {
        if (rolling) {
            rollTicks++;
        }
    }

    private static void updateClouds() {
        // Clouds move only on levels 1 and 3, and they freeze while enteringArena or after game over.
        if ((selectedZone == 1 || selectedZone == 3) && !enteringArena && !gameOver) {
            for (int i1 = 0; i1 < 4; i1++) {
                // cloud scrolled off the bottom: respawn above
                if (screenHeight + 15 < screenHeight - clouds[i1][1] + scrollHeight) {
                    clouds[i1][0] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 220) - 120;
                    clouds[i1][1] = scrollHeight + screenHeight - 10 + 120 * i1 + Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 90);
                    clouds[i1][2] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3);
                    cloudSpeed[i1] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3) + 1;
                    // Reads the last gate entry, so gateCount must be at least
                    // 1 here. A cloud spawned past that height is parked at 0.
                    if (clouds[i1][1] > gateData[gateCount - 1][2]) {
                        clouds[i1][1] = 0;
                    }
                } else {
                    // Clouds drift right. Each wraps back to the left once its whole shape has
                    // passed the right edge, and each shape has its own width.
                    clouds[i1][0] += cloudSpeed[i1];
                    switch (clouds[i1][2]) {
                        case 0:
                            if (clouds[i1][0] - 65 > screenWidth) {
                                clouds[i1][0] = -80;
                            }
                            break;
                        case 1:
                            if (clouds[i1][0] - 65 > screenWidth) {
                                clouds[i1][0] = -117;
                            }
                            break;
                        case 2:
                            if (clouds[i1][0] - 65 - 41 > screenWidth) {
                                clouds[i1][0] = -65;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private static void spawnLevelObjects() {
        // slots that scrolled off the bottom take the next entry of the level data, or are cleared
        for (int i1 = 0; i1 < 40; i1++) {
            if (i1 < 10) {
                // A slot is gone once its screen y passes screenHeight plus 1.5 platform heights,
                // 338 px. An empty slot has height 0, whose screen y passes that once scrollHeight
                // is above 18, so freed slots take new rows as well.
                if (screenHeight + platformHeight + platformHeight / 2 < screenHeight - platforms[i1][2] + scrollHeight) {
                    if (nextPlatform < platformCount) {
                        platforms[i1][0] = platformData[nextPlatform][0];
                        platforms[i1][1] = platformData[nextPlatform][1];
                        platforms[i1][2] = platformData[nextPlatform][2];
                        platforms[i1][3] = platformData[nextPlatform][3];
                        platforms[i1][4] = platformData[nextPlatform][4];
                        platforms[i1][5] = platformData[nextPlatform][5];
                        platformShift[i1] = 0;
                        animTimers[i1] = 0;
                        nextPlatform++;
                    } else if (platforms[i1][2] != 0) {
                        platforms[i1][0] = 0;
                        platforms[i1][1] = 0;
                        platforms[i1][2] = 0;
                        platforms[i1][3] = 0;
                        platforms[i1][4] = 0;
                        platforms[i1][5] = 0;
                        platformShift[i1] = 0;
                        animTimers[i1] = 0;
                    }
                }
                if (screenHeight + gateHeight + gateHeight / 2 < screenHeight - gates[i1][2] + scrollHeight) {
                    if (nextGate < gateCount) {
                        gates[i1][0] = gateData[nextGate][0];
                        gates[i1][1] = gateData[nextGate][1];
                        gates[i1][2] = gateData[nextGate][2];
                        gates[i1][3] = gateData[nextGate][3];
                        gates[i1][4] = gateData[nextGate][4];
                        gates[i1][5] = gateData[nextGate][5];
                        nextGate++;
                    } else if (gates[i1][2] != 0) {
                        gates[i1][0] = 0;
                        gates[i1][1] = 0;
                        gates[i1][2] = 0;
                        gates[i1][3] = 0;
                        gates[i1][4] = 0;
                        gates[i1][5] = 0;
                    }
                }
                if (screenHeight + enemySize + enemySize / 2 < screenHeight - enemies[i1][2] + scrollHeight) {
                    if (nextEnemy < enemyCount) {
                        enemies[i1][0] = enemyData[nextEnemy][0];
                        enemies[i1][1] = enemyData[nextEnemy][1];
                        enemies[i1][2] = enemyData[nextEnemy][2];
                        enemies[i1][3] = enemyData[nextEnemy][3];
                        enemies[i1][4] = enemyData[nextEnemy][4];
                        enemies[i1][5] = enemyData[nextEnemy][5];
                        enemyShift[i1] = 0;
                        nextEnemy++;
                    } else if (enemies[i1][2] != 0) {
                        enemies[i1][0] = 0;
                        enemies[i1][1] = 0;
                        enemies[i1][2] = 0;
                        enemies[i1][3] = 0;
                        enemies[i1][4] = 0;
                        enemies[i1][5] = 0;
                        enemyShift[i1] = 0;
                    }
                }
            }
            // Rings use ringSize 24, so they count as gone 36 px below the bottom edge.
            if (screenHeight + ringSize + ringSize / 2 < screenHeight - rings[i1][1] + scrollHeight) {
                if (nextRing < ringCount) {
                    rings[i1][0] = ringData[nextRing][0];
                    rings[i1][1] = ringData[nextRing][1];
                    nextRing++;
                } else if (rings[i1][1] != 0) {
                    rings[i1][0] = 0;
                    rings[i1][1] = 0;
                }
            }
        }
    }

    /**
     * Handles keys on the story pages. The first mask turns one page per press, and the 0x200000
     * mask jumps straight to the last-page action. story selects the per-level sounds and which
     * screen follows the story.
     */
    private void updateStory(int story) {
        if ((keyMask & 0x100020) != 0) {
            // A page turns only when currentTrack is -1. A call that finds any other value only
            // resets it to -1, so a held key does not turn a page on every call.
            if (currentTrack == -1) {
                // On the last page the story hands over. Which screen follows depends on
                // selectedZone, gameState and story.
                if (dialogIndex >= storyPageCount - 1) {
                    // Level 0 from gameState 0 starts play directly. It does not go through the
                    // confirm menu.
                    if (selectedZone == 0 && gameState == 0) {
                        fullRedraw = true;
                        menuCursor = 0;
                        gameState = 1;
                        currentScreen = 2;
                        resetAndLoadGame(selectedZone);
                        soundRequested[0] = true;
                        soundIds[0] = 18;
                        return;
                    }
                    // Story 6 follows the last zone, and gameState 6 prepares the ending story.
                    if (story == 6) {
                        gameState = 6;
                        soundRequested[0] = true;
                        soundIds[0] = 33;
                        setHudText(1, "");
                        setHudText(0, "\u8fdb\u5165");
                        return;
                    }
                    if (story == 7) {
                        // Image references 24..245 are dropped and the level is released before
                        // System.gc(). This makes their memory reclaimable before the next
                        // loadAsset calls.
                        for (int i2 = 24; i2 < 246; i2++) {
                            if (images[i2] != null) {
                                images[i2] = null;
                            }
                        }
                        dialogIndex = 0;
                        releaseLevel();
                        System.gc();
                        loadAsset(37, 1);
                        soundIds[0] = 37;
                        soundRequested[0] = true;
                        loadAsset(97, 0);
                        gameState = 8;
                        setHudText(1, "");
                        setHudText(0, "");
                    } else {
                        currentScreen = 1;
                        showLoadingScreen();
                        gameState = 2;
                        menuCursor = selectedZone + 1;
                        setHudText(1, "\u8fd4\u56de");
                        setHudText(0, "\u786e\u5b9a");
                    }
                    fullRedraw = true;
                    needsRedraw = true;
                    return;
                }
                // The next page starts revealing at length 2, which is one visible character,
                // because drawTextLines skips the first character of a page.
                dialogIndex++;
                currentTrack = 2;
                // Channel 1 plays page-turn sound 4 unless the switch below picks a specific sound
                // for this story and page.
                soundIds[1] = 4;
                soundRequested[1] = true;
                switch (story) {
                    case 0:
                        if (dialogIndex == 1) {
                            soundIds[1] = 5;
                        }
                        if (dialogIndex == 11) {
                            soundIds[1] = 6;
                        }
                        break;
                    case 1:
                        if (dialogIndex == 5) {
                            soundIds[1] = 9;
                        }
                        break;
                    case 5:
                        if (dialogIndex == 4) {
                            soundIds[1] = 9;
                        }
                        break;
                    case 6:
                        if (dialogIndex == 3) {
                            soundIds[1] = 10;
                        }
                        break;
                    default:
                        break;
                }
                fullRedraw = true;
                needsRedraw = true;
                return;
            }
            currentTrack = -1;
            // startedSounds[1] in 5..10 covers the page sounds chosen above.
            if ((startedSounds[1] < 5 || startedSounds[1] > 10) && !musicMuted) {
                return;
            }
        } else if ((keyMask & 0x200000) != 0) {
            // The left soft key skips the rest of the story and takes the same exits as the last
            // page.
            if (selectedZone == 0 && gameState == 0) {
                fullRedraw = true;
                menuCursor = 0;
                gameState = 1;
                currentScreen = 2;
                resetAndLoadGame(selectedZone);
                soundRequested[0] = true;
                soundIds[0] = 18;
                return;
            }
            if (story == 6) {
                gameState = 6;
                soundRequested[0] = true;
                soundIds[0] = 33;
                setHudText(1, "");
                setHudText(0, "\u8fdb\u5165");
                return;
            }
            if (story == 7) {
                for (int i2 = 24; i2 < 246; i2++) {
                    if (images[i2] != null) {
                        images[i2] = null;
                    }
                }
                releaseLevel();
                dialogIndex = 0;
                System.gc();
                loadAsset(37, 1);
                soundIds[0] = 37;
                soundRequested[0] = true;
                loadAsset(97, 0);
                gameState = 8;
                setHudText(1, "");
                setHudText(0, "");
            } else {
                currentScreen = 1;
                showLoadingScreen();
                gameState = 2;
                menuCursor = selectedZone + 1;
                setHudText(1, "\u8fd4\u56de");
                setHudText(0, "\u786e\u5b9a");
            }
            fullRedraw = true;
            needsRedraw = true;
        }
    }

    private static void moveObjects() {
        // swing moving platforms and enemies between their bounds
        for (int i1 = 0; i1 < 10; i1++) {
            // Equal bounds mean the slot stands still. Otherwise it moves 2 px a tick, turns at a
            // bound, and is snapped onto it. For example, x 100 with bounds 90..110 and shift 9
            // gives 111, so shift becomes 10 and the direction 1.
            if (platforms[i1][3] != platforms[i1][4]) {
                if (platforms[i1][5] == 0) {
                    platformShift[i1] += 2;
                    if (platformShift[i1] + platforms[i1][1] > platforms[i1][4]) {
                        platformShift[i1] = platforms[i1][4] - platforms[i1][1];
                        platforms[i1][5] = 1;
                    }
                } else {
                    platformShift[i1] -= 2;
                    if (platformShift[i1] + platforms[i1][1] < platforms[i1][3]) {
                        platformShift[i1] = platforms[i1][3] - platforms[i1][1];
                        platforms[i1][5] = 0;
                    }
                }
            }
            if (enemies[i1][3] != enemies[i1][4]) {
                if (enemies[i1][5] == 0) {
                    enemyShift[i1] += 2;
                    if (enemyShift[i1] + enemies[i1][1] > enemies[i1][4]) {
                        enemyShift[i1] = enemies[i1][4] - enemies[i1][1];
                        enemies[i1][5] = 1;
                    }
                } else {
                    enemyShift[i1] -= 2;
                    if (enemyShift[i1] + enemies[i1][1] < enemies[i1][3]) {
                        enemyShift[i1] = enemies[i1][3] - enemies[i1][1];
                        enemies[i1][5] = 0;
                    }
                }
            }
        }
    }

    /**
     * Keeps the whole 18 px player on screen: x stays within 9..231 on a 240 px screen.
     */
    private static void clampPlayerX() {
        if (playerX - playerWidth / 2 < 0) {
            playerX = playerWidth / 2;
        }
        if (playerX + playerWidth / 2 > screenWidth) {
            playerX = screenWidth - playerWidth / 2;
        }
    }

    /**
     * Enemy offsets are stored in hundredths of a pixel, which is why they are divided by 100.
     * bossY is a world height converted to screen y the same way as other objects. The enemy box
     * spans ±14 in x and ±12 in y.
     */
    private static void checkBossCollision() {
        int halfWidth = playerWidth / 2;
        int halfHeight = playerHeight / 2;
        // The alternate player size is used for overlap only while rolling and bounceIndex is
        // 1..3.
        if (highJumping && rolling && bounceIndex < 4 && bounceIndex > 0) {
            halfWidth = rollWidth / 2;
            halfHeight = rollHeight / 2;
        }
        if (playerX + halfWidth >= bossX - 14 + offsetX / 100 && playerX - halfWidth <= bossX + 14 + offsetX / 100 && playerY + halfHeight >= screenHeight - (bossY + offsetY / 100) + scrollHeight - 12
                && playerY - halfHeight <= screenHeight - (bossY + offsetY / 100) + scrollHeight + 12) {
            // push the player out along the axis of smaller overlap
            if (Math.abs(bossX + offsetX / 100 - playerX) >= Math.abs(screenHeight - (bossY + offsetY / 100) + scrollHeight - playerY)) {
                // A player below the enemy gets velocityY 1, and pose is forced to 8 if below
                // 6. A player above gets velocityY -15.
                if (playerY > screenHeight - (bossY + offsetY / 100) + scrollHeight) {
                    velocityY = 1;
                    if (pose < 6) {
                        pose = 8;
                    }
                } else {
                    velocityY = -15;
                }
                // The player is pushed to 1 px beyond the boss's 14 px half width, on its own
                // side, and steerSpeed ±10 carries it further away.
                if (bossX + offsetX / 100 > playerX) {
                    playerX = bossX + offsetX / 100 - 14 - playerWidth / 2 - 1;
                    steerSpeed = -10;
                } else {
                    playerX = bossX + offsetX / 100 + 14 + playerWidth / 2 + 1;
                    steerSpeed = 10;
                }
            } else {
                if (playerY > screenHeight - (bossY + offsetY / 100) + scrollHeight) {
                    playerY = screenHeight - (bossY + offsetY / 100) + scrollHeight + 12 + playerHeight / 2 + 1;
                    velocityY = 1;
                    if (pose < 6) {
                        pose = 8;
                    }
                } else {
                    playerY = screenHeight - (bossY + offsetY / 100) + scrollHeight - 12 - playerHeight / 2 - 1;
                    velocityY = -15;
                }
                if (bossX + offsetX / 100 > playerX) {
                    steerSpeed = -10;
                } else {
                    steerSpeed = 10;
                }
            }
            // flashing is set on any contact. Damage applies only when the player is not
            // blinkEnabled and no hit cooldown is running.
            flashing = true;
            if (!blinkEnabled && !hitCooldown) {
                if (rolling) {
                    // While rolling, contact costs the enemy 1 health instead of hurting the
                    // player. It also starts a cooldown, so one touch cannot drain several points.
                    bossHealth--;
                    hitCooldown = true;
                    bossHitTicks = 0L;
                    if (bossHealth <= 0) {
                        bossDefeated = true;
                        // On defeat, the hundredths offsets are folded into bossX. bossY is
                        // converted to screen y, which becomes the starting height of the fall.
                        bossX += offsetX / 100;
                        bossY = screenHeight - (bossY + offsetY / 100) + scrollHeight;
                        finishOffset = bossY;
                        finishTicks = 0;
                        soundIds[1] = 32;
                        soundRequested[1] = true;
                        setHudText(0, "");
                        setHudText(1, "");
                        return;
                    }
                    soundIds[1] = 31;
                    soundRequested[1] = true;
                    return;
                }
                // A player who is not rolling is hurt, with the boss x passed as the point of
                // contact.
                hurtPlayer(bossX + offsetX / 100);
            }
        }
    }

    /**
     * Canvas graphics taken at construction. The loaders use it to paint the full bar at once,
     * outside the normal repaint cycle.
     */
    private Graphics screenGraphics = getGraphics();
    /**
     * Set when an action press is used, and cleared when the action keys are released.
     */
    private static boolean actionLatched;
    /**
     * Ticks since the boss was beaten. drawBossExplosion cycles four explosion frames on it.
     */
    private static int finishTicks;
    /**
     * Countdown of the finish animation, reset to 0 by resetAndLoadGame.
     */
    private static int finishOffset;
    /**
     * Which of the four scattered rings are still flying after a hit.
     */
    private static boolean[] ringsScattered = new boolean[4];
    /**
     * Sprite frame counts of platform types 0, 1 and 2 in the current zone. paintSprites adds them
     * up to find each type's first sprite after the zone's base.
     */
    private static int[] platformFrames = new int[3];
    /**
     * Loader state read by drawProgress: 1 draws the bar, -1 the no-data text, and 0 follows a
     * finished load.
     */
    private static int loadState;
    /**
     * Loading steps done so far.
     */
    private static int loadProgress;
    /**
     * Time of the last hit in milliseconds; the blinking ends 2000 ms later.
     */
    private static long hurtTime;
    /**
     * needsRepaint asks paint for one frame and makes run() wait until it is painted. fullRedraw
     * makes that frame clear the screen first.
     */
    private static boolean needsRepaint;
    private static boolean fullRedraw;

    // Each loaded asset advances the loading bar and asks for a repaint.
    private void showStageIntro(int mode) {
        // Images 24..245 are dropped first, so the story images can take their memory.
        for (int idx = 24; idx < 246; idx++) {
            if (images[idx] != null) {
                images[idx] = null;
            }
        }
        releaseLevel();
        dialogIndex = 0;
        System.gc();
        // The loading screen 25 shows while loading. The earlier screen comes back only if
        // loadState is not -1 when loading ends, otherwise it stays at 25.
        int savedScreen = currentScreen;
        currentScreen = 25;
        loadTotal = 45;
        loadProgress = 0;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // storyPageCount must be correct before loadStoryPortraits runs, since that call sizes its
        // table by it.
        loadStoryText(mode);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadStoryPortraits(mode);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // paintStory draws its text box from images 66 to 71.
        for (int idx = 66; idx < 72; idx++) {
            loadAsset(idx, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        // Load the image of every slot type that appears in the table.
        for (int type = 0; type < 14; type++) {
            int slot = 0;
            while (slot < storyPageCount) {
                if (storyPortraits[slot][0] != type + 1 && storyPortraits[slot][1] != type + 1) {
                    slot++;
                    continue;
                }
                // Portrait type t is image 71 + t, except type 14, which is image 233; paintStory
                // uses the same mapping.
                if (type + 1 == 14) {
                    loadAsset(233, 0);
                } else {
                    loadAsset(type + 72, 0);
                }
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            }
        }
        // Banner images: story 0 needs both 85 and 86, story 7 uses 86, and any other story n uses
        // 85 + n.
        if (mode == 0) {
            loadAsset(85, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
            loadAsset(86, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        } else if (mode == 7) {
            loadAsset(86, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        } else {
            loadAsset(85 + mode, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        // Extra pictures for some stories: 93 for story 1, 95 and 96 for stories 5 and 6, and the
        // ending image 97 for story 7.
        switch (mode) {
            case 1:
                loadAsset(93, 0);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            case 5:
            case 6:
                loadAsset(90 + mode, 0);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            case 7:
                loadAsset(97, 0);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            default:
                break;
        }
        // The story sounds go through loadAsset too; of the indices here, only 3 builds a player.
        if (mode != 7) {
            loadAsset(3, 1);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        } else {
            loadAsset(34, 1);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        loadAsset(4, 1);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        switch (mode) {
            case 0:
                loadAsset(5, 1);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                loadAsset(6, 1);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            case 1:
                loadAsset(9, 1);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            case 5:
                loadAsset(9, 1);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            case 6:
                loadAsset(10, 1);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            default:
                break;
        }
        // The bar is forced full and painted directly, then held for 100 ms. That paint makes
        // drawProgress reset the loader and set currentScreen to 0, so the saved screen is
        // restored afterwards.
        if (loadState != -1) {
            loadProgress = loadTotal;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            paint(screenGraphics);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {}
            repaint();
            currentScreen = savedScreen;
        }
    }

    /**
     * Runs once per tick after the finish. finishOffset is reset to 0 by resetAndLoadGame and drops
     * by 3 per call. The quick path therefore ends on the 18th call (-51 < -50) and the normal
     * path on the 68th (-201 < -200).
     */
    private static void updateFinish() {
        if (finishOffset < -50 && musicMuted || finishOffset < -200 && !musicMuted) {
            // Example: score 2400, 30 rings and 95 s give 12400, 3000 and 8500, a total of 23900.
            // Past 180 s the time bonus is 0.
            scoreTable[0][0] = score + 10000;
            scoreTable[0][1] = ringsCollected * 100;
            scoreTable[0][2] = (180 - zoneMillis / 1000) * 100;
            if (scoreTable[0][2] < 0) {
                scoreTable[0][2] = 0;
            }
            scoreTable[1][0] = scoreTable[0][0];
            scoreTable[1][1] = scoreTable[0][1];
            scoreTable[1][2] = scoreTable[0][2];
            scoreTable[1][3] = 0;
            scoreTable[0][3] = scoreTable[0][0] + scoreTable[0][1] + scoreTable[0][2];
            gameState = 4;
            // Clearing the newest unlocked zone unlocks the next one, up to zone 5.
            if (selectedZone < 5 && nextUnlock == selectedZone) {
                nextUnlock++;
            }
            // A higher total, or an equal total in less time, becomes the zone's best and is saved
            // at once.
            if (bestScores[selectedZone] < scoreTable[0][3] || bestScores[selectedZone] == scoreTable[0][3] && zoneMillis < bestTimes[selectedZone]) {
                bestScores[selectedZone] = scoreTable[0][3];
                bestTimes[selectedZone] = zoneMillis;
            }
            saveRecords();
            soundIds[1] = 21;
            soundRequested[1] = true;
            setHudText(0, "\u8fdb\u5165");
            setHudText(1, "");
            return;
        }
        // Each tick the wreck drifts 2 px left and 3 px up, since bossY is now a screen y.
        finishOffset -= 3;
        bossX -= 2;
        bossY -= 3;
        // The remainder is taken before Math.abs, so abs never sees Integer.MIN_VALUE. explosionJitterX
        // stays in 0..57 and explosionJitterY in 0..23.
        explosionJitterX = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 58);
        explosionJitterY = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 24);
        finishTicks++;
    }

    private void loadStoryPortraits(int mode) {
        mode += 14;
        storyPortraits = null;
        System.gc();
        // The old table is dropped and collected before a new one sized by storyPageCount is allocated.
        // storyPageCount must already hold the count for this mode.
        storyPortraits = new int[storyPageCount][2];
        try {
            // Slot tables start at resource index 14, one per mode: mode 0 reads resourceNames[14]
            // and mode 3 reads resourceNames[17]. Any failure while reading leaves the remaining
            // rows at 0.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourceNames[mode]));
            // Each byte holds two slot types, one per nibble.
            for (int slot = 0; slot < storyPageCount; slot++) {
                int read = stream.read();
                storyPortraits[slot][0] = read >> 4 & 0xf;
                storyPortraits[slot][1] = read & 0xf;
            }
            stream.close();
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Loads a zone. It clears effect and hit state, shows loading screen 25 while the zone's
     * images and sounds load, reads the level through initLayout, and resets the run with
     * resetRace. mode is the zone index and equals selectedZone at every call.
     */
    private void resetAndLoadGame(int mode) {
        for (int idx = 24; idx < 246; idx++) {
            if (images[idx] != null) {
                images[idx] = null;
            }
        }
        // Effect flags are cleared for all 40 ring slots and for the first 10 slots of the other
        // kinds.
        for (int idx = 0; idx < 40; idx++) {
            ringSparkling[idx] = false;
            if (idx < 10) {
                gateDissolving[idx] = false;
                platformCrumbling[idx] = false;
                enemyExploding[idx] = false;
                platformLandedOn[idx] = false;
            }
        }
        actionLatched = false;
        highJumping = false;
        gateBonusShown = false;
        fallingFlag = false;
        hitCooldown = false;
        blinkEnabled = false;
        justLanded = false;
        finishOffset = 0;
        gateBonus = 0;
        gateBonusNow = 0L;
        gateBonusSince = 0L;
        for (int idx = 0; idx < 4; idx++) {
            scatteredRingX[idx] = 0;
            scatteredRingY[idx] = 0;
        }
        scatterFrame = 0;
        bossHitTicks = 0L;
        bossShake = 0;
        fallSpeed = 0;
        ringFrame = 0;
        hurtTime = 0L;
        currentPlatform = 0;
        releaseLevel();
        System.gc();
        int savedScreen = currentScreen;
        currentScreen = 25;
        loadTotal = 99;
        loadProgress = 0;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // The zone's name banner, 43 + zone, also shown by drawResults and the ranking.
        loadAsset(43 + selectedZone, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // Player, ring and explosion sprites 98..122, skipping 111..113.
        for (int idx = 98; idx < 123; idx++) {
            if (idx != 111 && idx != 112 && idx != 113) {
                loadAsset(idx, 0);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
            }
        }
        // 123 + zone and 129 + zone are the ready-screen pictures; 135, 137 and 138 follow.
        loadAsset(123 + selectedZone, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(129 + selectedZone, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(135, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(137, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(138, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // Two enemy frames per zone at 139 + 2 * zone; the boss is 151 + zone.
        loadAsset(139 + selectedZone * 2, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(140 + selectedZone * 2, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(151 + selectedZone, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // Zone 1 has no background tile; paintBackground fills that zone with a plain colour.
        if (mode != 1) {
            loadAsset(157 + selectedZone * 2, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        // A selectedZone outside 0..5 loads nothing here and leaves platformFrames as they were.
        switch (selectedZone) {
            case 0:
                for (int idx = 0; idx < 4; idx++) {
                    loadAsset(idx + 169, 0);
                    loadProgress++;
                    loadState = 1;
                    fullRedraw = true;
                    needsRepaint = true;
                    repaint();
                }
                // Zone 0 sprites from 169: type 0 is 169, type 1 is 170..172 (also its crumble
                // frames), and type 2 is 173.
                platformFrames[0] = 1;
                platformFrames[1] = 3;
                platformFrames[2] = 1;
                break;
            case 1:
                for (int idx = 0; idx < 4; idx++) {
                    loadAsset(idx + 177, 0);
                    loadProgress++;
                    loadState = 1;
                    fullRedraw = true;
                    needsRepaint = true;
                    repaint();
                }
                platformFrames[0] = 1;
                platformFrames[1] = 3;
                platformFrames[2] = 3;
                loadAsset(243, 0);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            case 2:
                loadAsset(187, 0);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                platformFrames[0] = 1;
                platformFrames[1] = 1;
                platformFrames[2] = 3;
                break;
            case 3:
                for (int idx = 0; idx < 5; idx++) {
                    loadAsset(idx + 195, 0);
                    loadProgress++;
                    loadState = 1;
                    fullRedraw = true;
                    needsRepaint = true;
                    repaint();
                }
                platformFrames[0] = 1;
                platformFrames[1] = 3;
                platformFrames[2] = 1;
                loadAsset(243, 0);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
                break;
            case 4:
                for (int idx = 0; idx < 5; idx++) {
                    loadAsset(idx + 203, 0);
                    loadProgress++;
                    loadState = 1;
                    fullRedraw = true;
                    needsRepaint = true;
                    repaint();
                }
                platformFrames[0] = 1;
                platformFrames[1] = 3;
                platformFrames[2] = 1;
                break;
            case 5:
                for (int idx = 0; idx < 5; idx++) {
                    loadAsset(idx + 211, 0);
                    loadProgress++;
                    loadState = 1;
                    fullRedraw = true;
                    needsRepaint = true;
                    repaint();
                }
                platformFrames[0] = 1;
                platformFrames[1] = 1;
                platformFrames[2] = 3;
                break;
            default:
                break;
        }
        // Type 3 platforms use the shared sprites 174 to 176 in every zone.
        for (int idx = 0; idx < 3; idx++) {
            loadAsset(174 + idx, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        // Gate pictures 219..228: for each of the two gate types, two pieces and three dissolve
        // frames.
        for (int idx = 219; idx < 229; idx++) {
            loadAsset(idx, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        // Ring sparkle frames 229..232; the jump overlays and the HUD marker, 236..242, follow.
        for (int idx = 229; idx < 233; idx++) {
            loadAsset(idx, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        for (int idx = 236; idx < 242; idx++) {
            loadAsset(idx, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        loadAsset(236, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(237, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(242, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // The zone tune, 11 + zone, is one of the looping players.
        loadAsset(11 + mode, 1);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        switch (mode) {
            case 0:
            case 3:
            case 4:
                loadAsset(26, 1);
                break;
            case 1:
                loadAsset(36, 1);
                break;
            case 5:
                loadAsset(17, 1);
                // falls through: mode 5 also needs asset 27
            case 2:
                loadAsset(27, 1);
                break;
            default:
                break;
        }
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        for (int idx = 18; idx < 33; idx++) {
            if (idx != 26 && idx != 27) {
                loadAsset(idx, 1);
                loadProgress++;
                loadState = 1;
                fullRedraw = true;
                needsRepaint = true;
                repaint();
            }
        }
        loadAsset(234, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(235, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(35, 1);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        soundIds[1] = 22;
        startedSounds[1] = 22;
        // resetRace reads gateCount and the enemy, segment, decor and item templates, so those
        // must be filled before it is called.
        initLayout();
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        resetRace();
        if (loadState != -1) {
            loadProgress = loadTotal;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            paint(screenGraphics);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {}
            repaint();
            currentScreen = savedScreen;
        }
        scrollHeight = 0;
        // soundIds[0] is left on the zone tune, so a later channel-0 request, such as a resume or
        // an interrupt, plays it.
        soundIds[0] = 11 + selectedZone;
    }

    /**
     * Frees the level between a zone and a story. Every level table is reallocated before it is
     * used again, and the players, the menu images and the records must stay, so nothing is due.
     */
    private static void releaseLevel() {
    }

    /**
     * Resets the run for a fresh attempt. It rereads the trigonometry tables, places the clouds,
     * and fills the live slots from the start of the templates, advancing the loading bar.
     */
    private void resetRace() {
        score = 0;
        gameOver = false;
        steerSpeed = 0;
        bossDefeated = false;
        finishTicks = 0;
        ringsScattered[0] = false;
        ringsScattered[1] = false;
        ringsScattered[2] = false;
        ringsScattered[3] = false;
        // data.dat holds 180 sine bytes followed by 45 big-endian 16-bit tangent values. A failure
        // leaves the previous tables in place.
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourceNames[22]));
            for (int idx = 0; idx < 180; idx++) {
                // The byte cast turns values above 127 negative, so the entries lie in -128..127.
                sineTable[idx] = (byte) (stream.read() & 0xff);
            }
            for (int idx = 0; idx < 45; idx++) {
                tangentTable[idx] = stream.read() << 8 | stream.read();
            }
            stream.close();
        } catch (Exception ignored) {}
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        enteringArena = false;
        arenaTicks = 0;
        charIndex = 0;
        // Start position in screen pixels. pose 0 holds until the injected first press.
        playerY = 284;
        playerX = 58;
        velocityY = 0;
        rolling = false;
        rollTicks = 0;
        viewShiftY = 0;
        grounded = false;
        pose = 0;
        bounceIndex = 0;
        dropPending = false;
        ringsCollected = 0;
        gameOverFlag = false;
        scrollHeight = 0;
        gravity = 6;
        zoneMillis = 0;
        loopPasses = 0;
        frameStartMs = 0L;
        deadlineMs = 0L;
        nextPlatform = 0;
        nextGate = 0;
        nextRing = 0;
        nextEnemy = 0;
        // Both swing arrays are replaced with zeroed ones.
        platformShift = null;
        System.gc();
        platformShift = new int[10];
        enemyShift = null;
        System.gc();
        enemyShift = new int[10];
        facingRight = true;
        for (int idx = 0; idx < 4; idx++) {
            clouds[idx][0] = 0;
            clouds[idx][1] = 0;
            clouds[idx][2] = 0;
            cloudSpeed[idx] = 0;
        }
        // Only tracks 1 and 3 place clouds. x falls in -120..99. With scrollHeight at 0, obstacle 2
        // lands at 240 - 10 + 240 plus 0..89, i.e. 470..559. Any obstacle past the last segment's
        // end goes to 0. gateCount must be at least 1 here.
        if (selectedZone == 1 || selectedZone == 3) {
            for (int idx = 0; idx < 4; idx++) {
                clouds[idx][0] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 220) - 120;
                clouds[idx][1] = scrollHeight + screenHeight - 10 + 120 * idx + Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 90);
                clouds[idx][2] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3);
                cloudSpeed[idx] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3) + 1;
                if (clouds[idx][1] > gateData[gateCount - 1][2]) {
                    clouds[idx][1] = 0;
                }
            }
        }
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // Fills the 10 live slots from successive template rows, leaving each cursor at the next
        // unused row. A short segment or item table is swallowed and stops that cursor. A short
        // enemy table throws out of this method, so platforms needs 10 rows of at least 6 values.
        for (int idx = 0; idx < 10; idx++) {
            platforms[idx][0] = platformData[nextPlatform][0];
            platforms[idx][1] = platformData[nextPlatform][1];
            platforms[idx][2] = platformData[nextPlatform][2];
            platforms[idx][3] = platformData[nextPlatform][3];
            platforms[idx][4] = platformData[nextPlatform][4];
            platforms[idx][5] = platformData[nextPlatform][5];
            platformShift[idx] = 0;
            animTimers[idx] = 0;
            nextPlatform++;
            try {
                gates[idx][0] = gateData[nextGate][0];
                gates[idx][1] = gateData[nextGate][1];
                gates[idx][2] = gateData[nextGate][2];
                nextGate++;
            } catch (Exception ignored) {}
            try {
                enemyFrames[idx] = 0;
                enemies[idx][0] = enemyData[nextEnemy][0];
                enemies[idx][1] = enemyData[nextEnemy][1];
                enemies[idx][2] = enemyData[nextEnemy][2];
                enemies[idx][3] = enemyData[nextEnemy][3];
                enemies[idx][4] = enemyData[nextEnemy][4];
                enemies[idx][5] = enemyData[nextEnemy][5];
                nextEnemy++;
            } catch (Exception ignored) {}
        }
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // rings needs 40 rows and ringData at least 40; unlike the copies above, nothing
        // here catches an overrun.
        for (int idx = 0; idx < 40; idx++) {
            rings[idx][0] = ringData[nextRing][0];
            rings[idx][1] = ringData[nextRing][1];
            nextRing++;
        }
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        // Painted directly, so the last bar step shows before the 100 ms hold.
        paint(screenGraphics);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ignored) {}
        repaint();
        // deadlineMs 0 arms the ready timer for gameState 1.
        frameStartMs = 0L;
        deadlineMs = 0L;
        setHudText(0, "");
        setHudText(1, "");
    }


	private static int storyPageCount;

	/**
	 * Loads the zone's templates and makes fresh live tables: 10 slots each for platforms, gates
	 * and enemies, and 40 for rings. It copies the first rows in and leaves each cursor on the
	 * next unused row.
	 */
	private void resetTables(int level) {
		loadLevelData(level);
		platforms = null;
		System.gc();
		platforms = new int[10][6];
		gates = null;
		System.gc();
		gates = new int[10][6];
		rings = null;
		System.gc();
		rings = new int[40][2];
		enemies = null;
		System.gc();
		enemies = new int[10][6];
		nextPlatform = 0;
		nextGate = 0;
		nextRing = 0;
		nextEnemy = 0;
		// platformData is copied without a guard, so it must have at least 10 rows of 6
		// values each.
		for (int row = 0; row < 10; row++) {
			platforms[row][0] = platformData[nextPlatform][0];
			platforms[row][1] = platformData[nextPlatform][1];
			platforms[row][2] = platformData[nextPlatform][2];
			platforms[row][3] = platformData[nextPlatform][3];
			platforms[row][4] = platformData[nextPlatform][4];
			platforms[row][5] = platformData[nextPlatform][5];
			nextPlatform++;
			try {
				gates[row][0] = gateData[nextGate][0];
				gates[row][1] = gateData[nextGate][1];
				gates[row][2] = gateData[nextGate][2];
				nextGate++;
			} catch (Exception localException) {
			}
			// The same rule applies to enemyData: missing rows leave the remaining enemies
			// rows zero.
			try {
				enemies[row][0] = enemyData[nextEnemy][0];
				enemies[row][1] = enemyData[nextEnemy][1];
				enemies[row][2] = enemyData[nextEnemy][2];
				enemies[row][3] = enemyData[nextEnemy][3];
				enemies[row][4] = enemyData[nextEnemy][4];
				enemies[row][5] = enemyData[nextEnemy][5];
				nextEnemy++;
			} catch (Exception localException1) {
			}
		}
		// This loop has no guard, so ringData must have at least 40 rows.
		for (int row = 0; row < 40; row++) {
			rings[row][0] = ringData[nextRing][0];
			rings[row][1] = ringData[nextRing][1];
			nextRing++;
		}
	}

	// Reads a '|'-separated text resource into storyPages.
	private void loadStoryText(int fileIndex) {
		// Resource names for string files start 6 entries into resourceNames.
		fileIndex += 6;
		storyPageCount = 0;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			InputStream resourceAsStream = this.getClass().getResourceAsStream(resourceNames[fileIndex]);
			int pieces = 0;
			int read;
			// The whole resource is copied into a buffer before decoding.
			while ((read = resourceAsStream.read()) != -1) {
				stream.write(read);
			}
			// The bytes are decoded as UTF-8 only once the whole resource has been read, so
			// multi-byte characters are never split.
			String text = new String(stream.toByteArray(), "UTF-8");
			int start = 0;
			int searchFrom = 0;
			// The first pass counts '|' separators, at most 100, to size storyPages. For example,
			// "A|B|C" counts 2 and yields "A" and "B". Text after the last '|' is never stored.
			for (int n = 0; n < 100; n++) {
				int indexOf;
				searchFrom = (indexOf = text.indexOf('|', searchFrom)) + 1;
				if (indexOf < 0) {
					break;
				}
				storyPageCount++;
			}
			int from = 0;
			// If reading fails before this point, the exception is printed and storyPages keeps
			// its old contents, while storyPageCount may hold a partial count.
			storyPages = null;
			System.gc();
			storyPages = new String[storyPageCount];
			// Page p is the text from just after the previous separator up to the next one.
			// drawTextLines then drops each page's first character.
			for (int p = 0; p < storyPageCount; p++) {
				int indexOf = text.indexOf('|', from);
				storyPages[p] = text.substring(from, indexOf);
				from = indexOf + 1;
			}
			resourceAsStream.close();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	/**
	 * Fixed object sizes in pixels, then the zone's tables for selectedZone, whose data resource
	 * is resourceNames[selectedZone].
	 */
	private void initLayout() {
		platformHeight = 12;
		platformWidth = 42;
		gateHeight = 12;
		bottomMargin = 66;
		playerWidth = 18;
		playerHeight = 36;
		buttonHeight = 24;
		ringSize = 24;
		iconHeight = 36;
		enemySize = 36;
		bossWidth = 72;
		bossHeight = 36;
		rollWidth = 24;
		rollHeight = 46;
		resetTables(selectedZone);
	}

	public final void paint(Graphics graphics) {
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// Drawing happens only when needsRepaint is set, and it is cleared at the end. Each request
		// therefore paints exactly one frame.
		if (!needsRepaint) {
			return;
		}
		// A full redraw starts from a black screen with white as the current colour.
		if (fullRedraw) {
			fullRedraw = false;
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(255, 255, 255);
		}
		// Screens 0, 4 and 7 draw nothing here except the labels.
		switch (currentScreen) {
		case 1:
			drawMenu(graphics);
			break;
		case 2:
			paintState(graphics);
			break;
		case 3:
			drawRanking(graphics);
			break;
		case 5:
			drawManualPage(graphics);
			break;
		case 6:
			drawInfoPage(graphics);
			break;
		case 20:
			drawProgress(loadState, loadProgress, 26, false, graphics);
			break;
		case 25:
			drawProgress(loadState, loadProgress, loadTotal, true, graphics);
			break;
		}
		if ((currentScreen != 20) && (currentScreen != 25)) {
			drawHud(graphics);
		}
		needsRepaint = false;
	}

	/**
	 * Info page: a blue background, a light panel framed by corner and edge pieces, and title
	 * image 248. It then draws 11 text lines from menuCursor, with arrows when more text lies
	 * above or below.
	 */
	private static void drawInfoPage(Graphics g) {
		g.setColor(0x00, 0x00, 0xFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0, 200, 240);
		g.fillRect(2, 2, screenWidth - 2, 286);
		// The anchors put the four corner pieces at the frame corners.
		g.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(images[1], screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
		g.drawImage(images[2], 0, 290, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(images[3], screenWidth, 290, Graphics.RIGHT | Graphics.BOTTOM);
		// 54 edge pieces, 4 px wide, cover x 10..225 along the top and the bottom.
		for (int i = 0; i < 54; i++) {
			g.drawImage(images[4], 10 + i * 4, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[5], 10 + i * 4, 290, Graphics.LEFT | Graphics.BOTTOM);
		}
		// 63 side pieces cover y 24..275 on each side.
		for (int i = 0; i < 63; i++) {
			g.drawImage(images[6], 0, 24 + i * 4, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[7], screenWidth, 24 + i * 4, Graphics.RIGHT | Graphics.TOP);
		}
		g.drawImage(images[248], screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x00, 0x00, 0x00);
		for (int i = 0; i < 11; i++) {
			if ((0 <= i + menuCursor) && (i + menuCursor <= infoTextLines.length)) {
				g.drawString(infoTextLines[i + menuCursor], screenWidth / 2, 26 + lineHeight * i + 5, Graphics.HCENTER | Graphics.TOP);
			}
		}
		g.setColor(0xFF, 0xFF, 0xFF);
		// Each arrow is three lines, 2, 4 and 6 px wide, stacked into a triangle: at y 24 for up
		// and at y 277 for down.
		if (menuCursor > 0) {
			for (int i = 0; i < 3; i++) {
				g.drawLine(119 - i, 24 + i, 120 + i, 24 + i);
			}
		}
		if (menuCursor < infoTextLines.length - 11) {
			for (int i = 0; i < 3; i++) {
				g.drawLine(119 - i, 277 - i, 120 + i, 277 - i);
			}
		}
	}

	/**
	 * Same layout as the info page, with manualTextLines and title 249. The limits 67 and 77 are
	 * fixed for that text.
	 */
	private static void drawManualPage(Graphics g) {
		g.setColor(0x00, 0x00, 0xFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0, 200, 240);
		g.fillRect(2, 2, screenWidth - 2, 286);
		g.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(images[1], screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
		g.drawImage(images[2], 0, 290, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(images[3], screenWidth, 290, Graphics.RIGHT | Graphics.BOTTOM);
		for (int i = 0; i < 54; i++) {
			g.drawImage(images[4], 10 + i * 4, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[5], 10 + i * 4, 290, Graphics.LEFT | Graphics.BOTTOM);
		}
		for (int i = 0; i < 63; i++) {
			g.drawImage(images[6], 0, 24 + i * 4, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[7], screenWidth, 24 + i * 4, Graphics.RIGHT | Graphics.TOP);
		}
		g.drawImage(images[249], screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x00, 0x00, 0x00);
		for (int i = 0; i < 11; i++) {
			if ((0 <= i + menuCursor) && (i + menuCursor <= 77)) {
				g.drawString(manualTextLines[i + menuCursor], screenWidth / 2, 26 + lineHeight * i + 5, Graphics.HCENTER | Graphics.TOP);
			}
		}
		g.setColor(0xFF, 0xFF, 0xFF);
		if (menuCursor > 0) {
			for (int i = 0; i < 3; i++) {
				g.drawLine(119 - i, 24 + i, 120 + i, 24 + i);
			}
		}
		if (menuCursor < 67) {
			for (int i = 0; i < 3; i++) {
				g.drawLine(119 - i, 277 - i, 120 + i, 277 - i);
			}
		}
	}

	private static void drawToggleButton(Graphics g) {
		g.setColor(0x00, 0xC8, 0xF0);
		// Image 246 shows sound on and 247 sound off, centred 3 px right of the screen centre.
		if (!musicMuted) {
			g.drawImage(images[246], screenWidth / 2 + 3, 166, Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawImage(images[247], screenWidth / 2 + 3, 166, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * paint passes loadState as flag and loadProgress as progress. Flag 1 draws the bar, and -1 draws the
	 * no-data text.
	 */
	private static void drawProgress(int flag, int progress, int total, boolean showPercent, Graphics g) {
		String stringLoading = null;
		if (flag == 1) {
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(0, 0, screenWidth + 12, screenHeight + 12);
			g.setColor(0xFF, 0xFF, 0xFF);
			if (!showPercent) {
				stringLoading = "下载中";
			} else {
				stringLoading = "载入中";
			}
			g.drawString(stringLoading, screenWidth / 2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(stringLoading) / 2, 132, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x80, 0x00, 0x00);
			// The bar frame is 159 by 9, centred: x 40 and y 155 on a 240 by 320 screen.
			g.fillRect(screenWidth / 2 - 80, screenHeight / 2 - 5, 159, 9);
			g.setColor(0xFF, 0x00, 0x00);
			// Each step fills 6 px, so the bar looks full from 26 steps on. Loads counted as 44 or
			// 99 steps therefore show full well before they end.
			if (progress < 26) {
				g.fillRect(screenWidth / 2 - 80, screenHeight / 2 - 5, 6 * progress, 9);
			} else {
				g.fillRect(screenWidth / 2 - 80, screenHeight / 2 - 5, 159, 9);
			}
			g.setColor(0xFF, 0xFF, 0xFF);
			g.drawRect(screenWidth / 2 - 80, screenHeight / 2 - 5, 159, 9);
		}
		if (flag == -1) {
			String stringLoading2 = "ＮＯ　ＤＡＴＡ";
			g.drawString(stringLoading2, screenWidth / 2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(stringLoading2) / 2, screenHeight / 2 + lineHeight / 2, Graphics.LEFT | Graphics.TOP);
		}
		// A finished load resets the loader and sets currentScreen to 0, which would rerun
		// initMenu on the next tick unless the caller restores its own screen.
		if ((progress == total) && (flag == 1)) {
			loadProgress = 0;
			loadState = 0;
			currentScreen = 0;
		}
	}

	/**
	 * Title, main menu and zone list, chosen by gameState.
	 */
	private static void drawMenu(Graphics g) {
		switch (gameState) {
		case 0:
			g.drawImage(images[25], 0, 0, Graphics.LEFT | Graphics.TOP);
			animTimer++;
			// animTimer 1..5 shows the prompt and 6..10 hides it, so the prompt blinks five paints
			// on and five off.
			if (animTimer <= 5) {
				g.drawImage(images[27], screenWidth / 2 - images[27].getWidth() / 2, 254, Graphics.LEFT | Graphics.TOP);
			}
			if (animTimer >= 10) {
				animTimer = 0;
			}
			break;
		case 1:
			// The menu is drawn only on paints that find needsRedraw set; otherwise the previous
			// frame stays on screen.
			if (needsRedraw) {
				needsRedraw = false;
				g.drawImage(images[25], screenWidth / 2 - 120, screenHeight / 2 - 160, Graphics.LEFT | Graphics.TOP);
				g.setColor(0, 200, 240);
				g.fillRect(71, 154, 107, 45);
				for (int i = 0; i < 27; i++) {
					g.drawImage(images[4], 71 + i * 4, 126, Graphics.LEFT | Graphics.TOP);
					g.drawImage(images[5], 71 + i * 4, 198, Graphics.LEFT | Graphics.TOP);
				}
				for (int i = 0; i < 11; i++) {
					g.drawImage(images[6], 55, 154 + i * 4, Graphics.LEFT | Graphics.TOP);
					g.drawImage(images[7], 178, 154 + i * 4, Graphics.LEFT | Graphics.TOP);
				}
				g.drawImage(images[0], 55, 126, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[1], 178, 126, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[2], 55, 198, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[3], 178, 198, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[28], screenWidth / 2, 132, Graphics.HCENTER | Graphics.TOP);
				g.setColor(255, 255, 255);
				int leftX = 0;
				int rightX = 0;
				int rowY = 0;
				// Each entry has its own picture and its own cursor arrow positions, on row 166.
				switch (menuCursor) {
				case 0:
					g.drawImage(images[29], screenWidth / 2 + 2, 166, Graphics.HCENTER | Graphics.TOP);
					leftX = 78;
					rightX = 159;
					rowY = 166;
					break;
				case 1:
					drawToggleButton(g);
					leftX = 81;
					rightX = 158;
					rowY = 166;
					break;
				case 2:
					g.drawImage(images[249], screenWidth / 2 + 1, 166, Graphics.HCENTER | Graphics.TOP);
					leftX = 90;
					rightX = 145;
					rowY = 166;
					break;
				case 3:
					g.drawImage(images[248], screenWidth / 2 + 1, 166, Graphics.HCENTER | Graphics.TOP);
					leftX = 90;
					rightX = 145;
					rowY = 166;
					break;
				case 4:
					g.drawImage(images[30], screenWidth / 2 + 4, 166, Graphics.HCENTER | Graphics.TOP);
					leftX = 87;
					rightX = 154;
					rowY = 166;
					break;
				case 5:
					g.drawImage(images[250], screenWidth / 2 + 1, 166, Graphics.HCENTER | Graphics.TOP);
					leftX = 90;
					rightX = 145;
					rowY = 166;
					break;
				}
				g.drawImage(images[31], leftX, rowY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[32], rightX, rowY, Graphics.LEFT | Graphics.TOP);
				return;
			}
			break;
		case 2:
			if (needsRedraw) {
				needsRedraw = false;
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight + 30);
				g.setColor(0, 0, 0xFF);
				g.fillRect(0, 30, 240, 240);
				g.drawImage(images[41], -20, 11 + 30, Graphics.LEFT | Graphics.TOP);
				// Six rows, 30 px apart from y 71. Even and odd rows alternate pictures, and rows
				// above nextUnlock use placeholder tiles instead of names.
				for (int i = 0; i < 6; i++) {
					if (i % 2 == 0) {
						if (nextUnlock >= i) {
							g.drawImage(images[37], screenWidth / 2, 41 + 30 * i + 30, Graphics.HCENTER | Graphics.TOP);
							g.drawImage(images[43 + i], 86, 48 + i * 30 + 30 + 1, Graphics.LEFT | Graphics.TOP);
							g.drawImage(images[55], 6, 49 + 30 * i + 30, Graphics.LEFT | Graphics.TOP);
						} else {
							g.drawImage(images[39], screenWidth / 2, 41 + 30 * i + 30, Graphics.HCENTER | Graphics.TOP);
							for (int col = 0; col < 3; col++) {
								g.drawImage(images[64], 13 + col * 17, 47 + i * 30 + 30, Graphics.LEFT | Graphics.TOP);
							}
							for (int col = 0; col < 6; col++) {
								g.drawImage(images[64], 97 + col * 17, 47 + i * 30 + 30, Graphics.LEFT | Graphics.TOP);
							}
						}
					} else if (nextUnlock >= i) {
						g.drawImage(images[38], screenWidth / 2, 41 + 30 * i + 30, Graphics.HCENTER | Graphics.TOP);
						g.drawImage(images[43 + i], 86, 48 + i * 30 + 30 + 1, Graphics.LEFT | Graphics.TOP);
						g.drawImage(images[56], 6, 49 + 30 * i + 30, Graphics.LEFT | Graphics.TOP);
					} else {
						g.drawImage(images[40], screenWidth / 2, 41 + 30 * i + 30, Graphics.HCENTER | Graphics.TOP);
						for (int col = 0; col < 3; col++) {
							g.drawImage(images[65], 13 + col * 17, 47 + i * 30 + 30, Graphics.LEFT | Graphics.TOP);
						}
						for (int col = 0; col < 6; col++) {
							g.drawImage(images[65], 97 + col * 17, 47 + i * 30 + 30, Graphics.LEFT | Graphics.TOP);
						}
					}
					if (nextUnlock >= i) {
						g.drawImage(images[49 + i], 52, 48 + 30 * i + 30 + 1, Graphics.LEFT | Graphics.TOP);
						g.drawImage(images[57 + i], 214, 44 + i * 30 + 30, Graphics.LEFT | Graphics.TOP);
					} else {
						g.drawImage(images[63], 214, 44 + i * 30 + 30, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
			// The cursor animation cycles images 33..35 on every paint, even without needsRedraw.
			if (animTimer > 2) {
				animTimer = 0;
			}
			g.drawImage(images[33 + animTimer], screenWidth / 2, 41 + menuCursor * 30 + 30, Graphics.HCENTER | Graphics.TOP);
			animTimer++;
			break;
		}
	}

	// Draws the image mirrored horizontally.
	private static void drawImageDirect(Graphics g, Image image, int dx, int dy) {
		DirectGraphics direct = DirectUtils.getDirectGraphics(g);
		direct.drawImage(image, dx, dy, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	}

	private static void drawPlayer(Graphics g) {
		int frameIndex = 0;
		int overlayIndex = 0;
		// Poses 0..4 map to sprites 98..102, poses 5 and 7 to 103, pose 6 cycles 104..106, and
		// poses 8..11 map to 107..110.
		switch (pose) {
		case 0:
			frameIndex = 98;
			break;
		case 1:
			frameIndex = 99;
			break;
		case 2:
			frameIndex = 100;
			break;
		case 3:
			frameIndex = 101;
			// During a select jump, the launch pose alternates overlays 236 and 237.
			if (highJumping) {
				bounceIndex++;
				bounceIndex %= 2;
				if (bounceIndex == 0) {
					overlayIndex = 236;
				} else if (bounceIndex == 1) {
					overlayIndex = 237;
				}
			}
			break;
		case 4:
			frameIndex = 102;
			if (highJumping) {
				bounceIndex++;
				bounceIndex %= 2;
				if (bounceIndex == 0) {
					overlayIndex = 236;
				} else if (bounceIndex == 1) {
					overlayIndex = 237;
				}
			}
			break;
		case 5:
			// Pose 5 clears bounceIndex and then shares pose 7's sprite.
			bounceIndex = 0;
		case 7:
			frameIndex = 103;
			if (highJumping) {
				if (bounceIndex == 0) {
					overlayIndex = 238;
				}
			}
			break;
		case 6:
			// The roll counts bounceIndex up from 0. Its values 1 to 3 show overlays 239..241, and
			// checkBossCollision uses the same 1..3 for the rolling hit box.
			frameIndex = 104 + bounceIndex % 3;
			bounceIndex++;
			if (highJumping) {
				switch (bounceIndex) {
				case 1:
					overlayIndex = 239;
					break;
				case 2:
					overlayIndex = 240;
					break;
				case 3:
					overlayIndex = 241;
					break;
				}
			}
			break;
		case 8:
			frameIndex = 107;
			break;
		case 9:
			frameIndex = 108;
			break;
		case 10:
			frameIndex = 109;
			break;
		case 11:
			frameIndex = 110;
			break;
		}
		// While blinking, the sprite is hidden when zoneMillis / 100 is even. For example, 0 to 99
		// is hidden and 100 to 199 is shown.
		if (!blinkEnabled || zoneMillis / 100 % 2 != 0) {
			if (facingRight) {
				// Facing right draws the sprite mirrored. Both cases share one top-left corner, 18
				// px left of and 24 px above the player centre.
				drawImageDirect(g, images[frameIndex], playerX - 18, playerY - 21 - 3);
			} else {
				g.drawImage(images[frameIndex], playerX - 18, playerY - 21 - 3, Graphics.LEFT | Graphics.TOP);
			}
		}
		if (overlayIndex > 0) {
			g.drawImage(images[overlayIndex], playerX - images[overlayIndex].getWidth() / 2, playerY - images[overlayIndex].getHeight() / 2 - 3, Graphics.LEFT | Graphics.TOP);
		}
		// Poses 3 and 8 advance here, on paint: 3 becomes 4 and 8 becomes 9.
		if ((pose == 3) || (pose == 8)) {
			pose++;
		}
	}

	private static void drawBossExplosion(Graphics g) {
		// Subtracting half of bossWidth and bossHeight centres the image. With initLayout's
		// values, that is x - 36 and y - 18.
		g.drawImage(images[151 + selectedZone], bossX - bossWidth / 2, bossY - bossHeight / 2 - viewShiftY, Graphics.LEFT | Graphics.TOP);
		// The explosion frame is 119 + finishTicks % 4, shifted by the jitter, so its x ranges
		// from bossX - 47 to bossX + 10.
		g.drawImage(images[119 + finishTicks % 4], bossX - 29 + explosionJitterX - 18, bossY - 12 + explosionJitterY - 18 - viewShiftY, Graphics.LEFT | Graphics.TOP);
	}


	/**
	 * Four clouds, each with x, world height and shape 0..2.
	 */
	private static int[][] clouds = new int[4][3];
	/**
	 * Bonus of the last gate passed, 200..1000. paintHud shows it while gateBonusShown is set.
	 */
	private static int gateBonus;
	private static boolean gateBonusShown;
	/**
	 * Times for the bonus display: gateBonusSince is the time of its first paint, 0 until then.
	 */
	private static long gateBonusNow;
	private static long gateBonusSince;


	/**
	 * Ticks since the last hit. It drives the scattered rings' flight and frames.
	 */
	private static int scatterFrame;

	/**
	 * Gate dissolve effect per slot: frame, x, height and gate type.
	 */
	private static boolean[] gateDissolving = new boolean[10];
	private static int[][] gateDissolves = new int[10][4];

	/**
	 * Platform crumble effect per slot: frame or fall distance, x and height.
	 */
	private static boolean[] platformCrumbling = new boolean[10];
	private static int[][] platformCrumbles = new int[10][3];

	/**
	 * Enemy explosion per slot: frame, x and height.
	 */
	private static boolean[] enemyExploding = new boolean[10];
	private static int[][] enemyExplosions = new int[10][3];

	/**
	 * Animation counter per enemy slot.
	 */
	private static int[] enemyFrames = new int[10];
	/**
	 * Ring frame 0..3, shared by every ring and advanced on each paint.
	 */
	private static int ringFrame;

	/**
	 * Ring sparkle per slot: frame, x and height.
	 */
	private static int[][] ringSparkles = new int[40][3];
	private static boolean[] ringSparkling = new boolean[40];


	/**
	 * Zone index 0..5 chosen on the zone list. It also picks the boss pattern, the level data and
	 * most sprites.
	 */
	private static int selectedZone;
	private static int ringSize;
	private static int enemySize;
	/**
	 * How many pixels lower the platform under the player is drawn: 4 on landing, then 2 less each
	 * tick.
	 */
	private static int platformDip;
	private static int viewShiftY;
	/**
	 * Current story page.
	 */
	private static int dialogIndex;
	/**
	 * Portrait types for each story page, left and right, one row per page.
	 */
	private static int[][] storyPortraits = new int[2][2];

	/**
	 * draw current game gameState: menu, loading, game play
	 */
	private static void paintState(Graphics g) {
		switch (gameState) {
		case 0:
			// menu
			paintStory(selectedZone, g);
			break;

		// Loading draws the gameplay frame underneath by switching gameState to 2 and recursing. State
		// must be restored to 3 before the overlay; otherwise the loading screen is left behind.
		// While gameState is 2, the gameState == 1 overlay inside gameplay is skipped.
		case 3:
			// loading
			gameState = 2;
			paintState(g);
			int x = screenWidth / 2;
			int y = 110;
			gameState = 3;
			g.drawImage(images[138], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		case 1:

		case 2:
			// gameplay
			g.setClip(0, 0, screenWidth, screenHeight);
			paintBackground(g);
			paintSprites(g);
			// After the defeat, the wreck and its explosion replace the boss. The boss itself is
			// drawn from the start of the arena entry.
			if (bossDefeated) {
				drawBossExplosion(g);
			} else if (enteringArena || (!enteringArena && arenaTicks == 24)) {
				drawBoss(g);

			}

			paintScatteredRings(g);
			drawPlayer(g);
			g.setColor(255, 255, 255);

			// The cleared-zone pictures, 129 + zone and 137, stay up while the wreck drifts away.
			if (bossDefeated) {
				if (!gameOverFlag) {
					g.drawImage(images[129 + selectedZone], screenWidth / 2, screenHeight / 2 - 20 - 5,
							Graphics.HCENTER | Graphics.TOP);
					g.drawImage(images[137], screenWidth / 2 + 3, screenHeight / 2 + 5,
							Graphics.HCENTER | Graphics.TOP);
				}

			}

			paintGateBacks(g);

			if (selectedZone == 1 || selectedZone == 3) {
				if (enteringArena || (arenaTicks != 24)) {

					paintClouds(g);
				}

			}

			paintHud(g);

			if (gameState == 1) {
				// Offsets are laid out for a 240 px screen and scaled by screenWidth/240 and
				// screenHeight/240.
				g.drawImage(images[135], 76 * screenWidth / 240 + 8, 94 * screenHeight / 240, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[123 + selectedZone],
						149 * screenWidth / 240 + 3 - 10, 95 * screenHeight / 240, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[129 + selectedZone], screenWidth / 2, 121 * screenHeight / 240, Graphics.HCENTER | Graphics.TOP);
			}

			break;
		case 4:
			drawResults(g);
			break;
		case 5:
			paintStory(selectedZone + 1, g);
			break;
		case 6:
			break;
		case 7:
			paintStory(7, g);
			break;
		case 8:
			g.drawImage(images[97], screenWidth / 2 - images[97].getWidth() / 2,
					screenHeight / 2 - images[97].getHeight() / 2, Graphics.LEFT | Graphics.TOP);
			break;
		// Same pattern as loading: paint gameplay as gameState 2, restore 9, then draw the overlay on
		// top.
		case 9:
			gameState = 2;
			paintState(g);
			gameState = 9;
			g.drawImage(images[235], screenWidth / 2 - images[235].getWidth() / 2,
					screenHeight / 2 - 10, Graphics.LEFT | Graphics.TOP);
			break;
		default:

			break;
		}
	}

	private static void paintScatteredRings(Graphics g) {
		// paint sprite
		for (int i = 0; i < 4; i++) {
			if (ringsScattered[i]) {

				int frameCount = 4;
				int f = (scatterFrame / 2) % frameCount;
				if (scatterFrame % 2 == 0)
					g.drawImage(images[114 + f], scatteredRingX[i],
							screenHeight - scatteredRingY[i] + scrollHeight,
							Graphics.LEFT | Graphics.TOP);

			}
		}

	}

	private static void paintStory(int typeResult, Graphics g) {

		int imageID = 0;
		switch (typeResult) {
		case 0:
			if (dialogIndex < 4) {
				imageID = 85;
			} else if (dialogIndex % 2 == 0) {
				imageID = 86;
				if (dialogIndex == 12)
					imageID = 85;
			} else {
				imageID = 85;
			}
			break;
		case 1:
			imageID = 86;
			break;
		case 2:
			imageID = 87;
			break;
		case 3:
			imageID = 88;
			break;
		case 4:
			imageID = 89;
			break;
		case 5:
			imageID = 90;
			break;
		case 6:
			imageID = 91;
			break;
		case 7:
			imageID = 86;
			break;
		default:
			break;
		}
		// The banner and its border are drawn only on the paint where needsRedraw is set; clearing it
		// here keeps them from redrawing each frame, while the dialog text below draws every call.
		if (needsRedraw) {
			needsRedraw = false;
			g.drawImage(images[imageID], screenWidth / 2 - images[imageID].getWidth() / 2, 30,
					Graphics.LEFT | Graphics.TOP);
			if (storyPortraits[dialogIndex][0] != 0 && storyPortraits[dialogIndex][0] == storyPortraits[dialogIndex][1]) {
				int textID = 0;
				if (storyPortraits[dialogIndex][0] >= 10) {
					textID = 83 + storyPortraits[dialogIndex][0];
				}
				if (textID != 0) {
					g.drawImage(images[textID], 65, 60, Graphics.LEFT | Graphics.TOP);
				}
			} else {
				int number1 = 0;
				int number2 = 0;
				if (storyPortraits[dialogIndex][0] == 14) {
					number1 = 233;
				} else {
					if (storyPortraits[dialogIndex][0] != 0) {
						number1 = 71 + storyPortraits[dialogIndex][0];
					}
				}
				if (storyPortraits[dialogIndex][1] == 14) {
					number2 = 233;
				} else {
					if (storyPortraits[dialogIndex][1] != 0) {
						number2 = 71 + storyPortraits[dialogIndex][1];
					}
				}
				if (storyPortraits[dialogIndex][0] != 0) {
					if (typeResult == 0) {
						g.drawImage(images[85], screenWidth / 2 - images[imageID].getWidth() / 2, 30,
								Graphics.LEFT | Graphics.TOP);
					}
					// The 128x84 region is drawn flipped horizontally at (0,86).
					g.drawRegion(images[number1], 0, 0, 128, 84, Sprite.TRANS_MIRROR, 0, 86, Graphics.LEFT | Graphics.TOP);
				}
				if (storyPortraits[dialogIndex][1] != 0) {
					if (typeResult == 0) {
						g.drawImage(images[86], screenWidth / 2 - images[imageID].getWidth() / 2, 30,
								Graphics.LEFT | Graphics.TOP);
					}
					g.drawImage(images[number2], 112, 86, Graphics.LEFT | Graphics.TOP);
				}
			}
			g.setColor(255, 186, 23);
			g.fillRect(16, 186, 208, 68);

			// vong vien mau vang
			for (int i = 0; i < 52; i++) {
				if (i < 17) {
					g.drawImage(images[71], 0, 156 + 4 * i + 30, Graphics.LEFT | Graphics.TOP);
					g.drawImage(images[71], 224, 156 + 4 * i + 30, Graphics.LEFT | Graphics.TOP);
				}
				g.drawImage(images[70], 16 + i * 4, 170, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[70], 16 + i * 4, 254, Graphics.LEFT | Graphics.TOP);
			}

			g.drawImage(images[66], 0, 170, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[67], 224, 170, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[68], 0, 254, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[69], 224, 254, Graphics.LEFT | Graphics.TOP);

		}

		// paint name dialog
		g.setColor(10, 3, 105);

		drawTextLines(storyPages[dialogIndex], 24, 167, 4, currentTrack, g);
	}

	private static void drawTextLines(String text, int x, int y, int lines, int len, Graphics g) {

		// x,y toa do text
		// lines : so subtring
		int pos, mang[] = new int[lines]; // luu vi tri ngan cach
		pos = 0;
		for (int i = 0; i < lines; i++) { // xac dinh vi tri dau cach
			mang[i] = text.indexOf(',', pos + 1);
			pos = mang[i];
		}
		if (len < 0) {
			for (int i = 0; i < lines; i++) {
				if (i == 0) {
					g.drawString(text.substring(1, mang[i]), x, y, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawString(text.substring(mang[i - 1] + 1, mang[i]), x, y + lineHeight * i, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		if (len >= 0)
		{
			for (int i = 0; i < lines; i++) {
				if (i == 0) {
					if (len <= mang[i]) {
						g.drawString(text.substring(1, len), x, y, Graphics.LEFT | Graphics.TOP);
						break;
					}
				} else {
					if (len <= mang[i]) {
						g.drawString(text.substring(mang[i - 1] + 1, len), x, y + lineHeight * i, Graphics.LEFT | Graphics.TOP);
						break;
					}

				}
			}
			// Once the reveal length reaches the last comma, currentTrack becomes -1, so later
			// calls take the full-draw branch.
			if (mang[lines - 1] <= len) {
				currentTrack = -1; // done dialog
			}
		}
	}

	private static void paintClouds(Graphics g) {
		for (int i = 0; i < 4; i++) {
			switch (clouds[i][2]) {
			case 0:
				g.drawImage(images[243], clouds[i][0] - 65,
						screenHeight - (clouds[i][1] + 15) + (scrollHeight - viewShiftY), Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[243], clouds[i][0] - 65 + 15,
						screenHeight - (clouds[i][1] + 15) + (scrollHeight - viewShiftY + 4), Graphics.LEFT | Graphics.TOP);
				break;
			case 1:
				g.drawImage(images[243], clouds[i][0] - 65,
						screenHeight - (clouds[i][1] + 15) + (scrollHeight - viewShiftY), Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[243], clouds[i][0] - 65 + 21,
						screenHeight - (clouds[i][1] + 15) + (scrollHeight - viewShiftY + 8), Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[243], clouds[i][0] - 65 + 52,
						screenHeight - (clouds[i][1] + 15) + (scrollHeight - viewShiftY + 28), Graphics.LEFT | Graphics.TOP);
				break;
			case 2:
				g.drawImage(images[243], clouds[i][0] - 65,
						screenHeight - (clouds[i][1] + 15) + (scrollHeight - viewShiftY), Graphics.LEFT | Graphics.TOP);
				// down left
				g.drawImage(images[243], clouds[i][0] - 65 - 41,
						screenHeight - (clouds[i][1] + 15) + (scrollHeight - viewShiftY + 10), Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[243], clouds[i][0] - 65 - 21,
						screenHeight - (clouds[i][1] + 15) + (scrollHeight - viewShiftY + 20), Graphics.LEFT | Graphics.TOP);
				break;
			default:
				break;
			}
		}
	}

	private static void paintSprites(Graphics g) {
		// paint sprite
		for (int j = 0; j < 4 * 10; j++) {
			if (j < 10) {

				int dip = 0;
				if (platforms[j][0] < 5) {
					if (platformLandedOn[j]) {
						dip = platformDip;
					}
				}

				int spriteId = 0;

				switch (selectedZone) {
				case 0:
					spriteId = 169;
					break;
				case 1:
					spriteId = 177;
					break;
				case 2:
					spriteId = 187;
					break;
				case 3:
					spriteId = 195;
					break;
				case 4:
					spriteId = 203;
					break;
				case 5:
					spriteId = 211;
					break;
				default:
					break;
				}

				// The base sprite is advanced by the frame counts of every earlier gameState, so
				// platforms[j][0] must not exceed 3, the length of platformFrames.
				if (platforms[j][0] != 0) {
					for (int i = 0; i < platforms[j][0]; i++) {
						spriteId += platformFrames[i];
					}
				}
				// State 2 animates at half rate. With platformFrames[2] = 3 the counter runs
				// 0..5, giving offsets 0,0,1,1,2,2 before wrapping.
				if (platforms[j][0] == 2) {
					animTimers[j]++;
					if (animTimers[j] / 2 >= platformFrames[2]) {
						animTimers[j] = 0;
					}
					spriteId = spriteId + animTimers[j] / 2;
				}

				if (platforms[j][0] == 3) {
					spriteId = 174 + animTimers[j];

				}

				if (platforms[j][2] > 0)
				{
					g.drawImage(images[spriteId], platforms[j][1] - 21 + platformShift[j],
							screenHeight - (platforms[j][2] + platformHeight / 2) + scrollHeight + dip - viewShiftY, Graphics.LEFT | Graphics.TOP);

				}

				// In gameState 3 the counter stays put at 0 or 1 and only advances on each paint once
				// above 1.
				if (platforms[j][0] == 3 && animTimers[j] > 1) {
					animTimers[j]++;
				}

				if (platformCrumbling[j]) {
					int idStart = 0;
					boolean crumblesInPlace = false;
					switch (selectedZone) {
					case 0:
						idStart = 170;
						crumblesInPlace = true;
						break;
					case 1:
						idStart = 178;
						crumblesInPlace = true;
						break;
					case 2:
						idStart = 188;
						crumblesInPlace = false;
						break;
					case 3:
						idStart = 196;
						crumblesInPlace = true;
						break;
					case 4:
						idStart = 204;
						crumblesInPlace = true;
						break;
					case 5:
						idStart = 212;
						crumblesInPlace = false;
						break;
					default:
						break;
					}

					if (crumblesInPlace) {
						g.drawImage(images[idStart + platformCrumbles[j][0]], platformCrumbles[j][1] - 21,
								screenHeight - (platformCrumbles[j][2] + platformHeight / 2) + scrollHeight + dip - viewShiftY, Graphics.LEFT | Graphics.TOP);
						platformCrumbles[j][0]++;
						if (platformCrumbles[j][0] > 2) {
							platformCrumbling[j] = false;
							platformCrumbles[j][0] = 0;
							platformCrumbles[j][1] = 0;
							platformCrumbles[j][2] = 0;
						}
					} else {
						// falls with growing speed
						platformCrumbles[j][0] += platformCrumbles[j][0] + gravity;
						if (platformCrumbles[j][0] > 240) {
							platformCrumbling[j] = false;
							platformCrumbles[j][0] = 0;
							platformCrumbles[j][1] = 0;
							platformCrumbles[j][2] = 0;
						}
						g.drawImage(images[idStart], platformCrumbles[j][1] - 21,
								screenHeight - (platformCrumbles[j][2] + platformHeight / 2) + scrollHeight + dip - viewShiftY + platformCrumbles[j][0], Graphics.LEFT | Graphics.TOP);

					}

				}

				if (gates[j][2] > 0)
				{
					if (gates[j][0] == 0) {
						g.drawImage(images[220], gates[j][1]
								- images[220].getWidth() / 2, screenHeight - gates[j][2] + scrollHeight
										- viewShiftY, Graphics.LEFT | Graphics.TOP);

					} else if (gates[j][0] == 1) {
						g.drawImage(images[225], gates[j][1]
								- images[225].getWidth() / 2, screenHeight - gates[j][2]
										+ scrollHeight - viewShiftY, Graphics.LEFT | Graphics.TOP);
					}
				}

				if (gateDissolving[j]) {
					int dissolveId = 0;
					if (gateDissolves[j][3] == 0) {
						dissolveId = 221;
					} else if (gateDissolves[j][3] == 1) {
						dissolveId = 226;
					}
					g.drawImage(images[dissolveId + gateDissolves[j][0]],
							gateDissolves[j][1]
									- images[dissolveId + gateDissolves[j][0]].getWidth() / 2, screenHeight
											- (gateDissolves[j][2] + platformHeight / 2) + scrollHeight + dip - viewShiftY,
							Graphics.LEFT | Graphics.TOP);
					gateDissolves[j][0]++;
					if (gateDissolves[j][0] > 2) {
						gateDissolving[j] = false;
						gateDissolves[j][0] = 0;
						gateDissolves[j][1] = 0;
						gateDissolves[j][2] = 0;
						gateDissolves[j][3] = 0;
					}
				}

				if (enemies[j][2] > 0)
				{
					int frameDiv = 1;
					if (selectedZone == 1 || selectedZone == 2) {
						frameDiv = 3;
					}
					if (enemies[j][5] == 0)
					{
						// Each map owns two consecutive sprites starting at 139 + selectedZone * 2.
						drawImageDirect(g, images[139 + enemyFrames[j] / frameDiv + selectedZone * 2],
								enemies[j][1] - images[139 + enemyFrames[j] / frameDiv + selectedZone * 2].getWidth() / 2
										+ enemyShift[j],
								screenHeight - enemies[j][2] + scrollHeight - enemySize / 2 - viewShiftY);
					} else
					{
						g.drawImage(images[139 + enemyFrames[j] / frameDiv
								+ selectedZone * 2], enemies[j][1] - 18
										+ enemyShift[j], screenHeight - enemies[j][2] + scrollHeight
												- enemySize / 2 - viewShiftY,
										Graphics.LEFT | Graphics.TOP);
					}
					enemyFrames[j]++;
					if (enemyFrames[j] > frameDiv * 2 - 1) {
						enemyFrames[j] = 0;
					}
				}

				if (enemyExploding[j]) {
					g.drawImage(images[119 + enemyExplosions[j][0]],
							enemyExplosions[j][1] - images[119 + enemyExplosions[j][0]].getWidth() / 2,
							screenHeight - enemyExplosions[j][2] + scrollHeight - enemySize / 2 - viewShiftY,
							Graphics.LEFT | Graphics.TOP);

					enemyExplosions[j][0]++;
					if (enemyExplosions[j][0] > 3) {
						enemyExploding[j] = false;
						enemyExplosions[j][0] = 0;
						enemyExplosions[j][1] = 0;
						enemyExplosions[j][2] = 0;
					}
				}

			}

			if (rings[j][1] > 0) {
				g.drawImage(images[114 + ringFrame], rings[j][0] - 8,
						screenHeight - rings[j][1] + scrollHeight - ringSize / 2 - viewShiftY, Graphics.LEFT | Graphics.TOP);

			}

			if (ringSparkling[j]) {
				g.drawImage(images[229 + ringSparkles[j][0]], ringSparkles[j][1] - 8,
						screenHeight - ringSparkles[j][2] + scrollHeight - ringSize / 2 - viewShiftY, Graphics.LEFT | Graphics.TOP);
				ringSparkles[j][0]++;
				if (ringSparkles[j][0] > 3) {
					ringSparkling[j] = false;
					ringSparkles[j][0] = 0;
					ringSparkles[j][1] = 0;
					ringSparkles[j][2] = 0;
				}
			}

		}

		ringFrame++;
		if (ringFrame > 3) {
			ringFrame = 0;
		}
		g.setColor(255, 255, 255);

	}

	private static void paintGateBacks(Graphics g) {
		for (int j = 0; j < 10; j++) {
			if (gates[j][2] > 0) {
				if (gates[j][0] == 0) {
					g.drawImage(images[219], gates[j][1] - 33, screenHeight
							- gates[j][2] + scrollHeight - viewShiftY, Graphics.LEFT | Graphics.TOP);

				} else if (gates[j][0] == 1) {
					g.drawImage(images[224], gates[j][1] - 33, screenHeight - gates[j][2]
							+ scrollHeight - viewShiftY, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		g.setColor(255, 255, 255);
	}

	private static void paintBackground(Graphics g) {
		if (selectedZone == 2) {
			// The color changes every 300 zoneMillis units; phases 1 and 3 share a color, so it swings
			// back and forth.
			switch ((zoneMillis / 300) % 4) {

			case 0:
				g.setColor(0, 120, 150);
				break;
			case 1:
				g.setColor(0, 150, 99);
				break;
			case 2:
				g.setColor(9, 199, 0);
				break;
			case 3:
				g.setColor(0, 150, 99);
				break;
			default:

				break;
			}
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		if (selectedZone == 4) {
			switch ((zoneMillis / 300) % 4) {
			case 0:
				g.setColor(121, 121, 121);
				break;
			case 1:
				g.setColor(255, 51, 0);
				break;
			case 2:
				g.setColor(255, 204, 0);
				break;
			case 3:
				g.setColor(255, 51, 0);
				break;
			default:
				break;
			}
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		if (selectedZone != 1) {
			// render map
			int d = 0;
			// The tile is 80 px tall. screenHeight / 80 + 2 = 5 tiles from d - 80 cover the screen.
			// With scrollHeight 170 and viewShiftY 0, tiles land at -70, 10, 90, 170, 250.
			d = scrollHeight % 80 - viewShiftY % 80;
			int START_BG = d - 80;
			for (int j = 0; j < (screenHeight / 80 + 2); j++) {
				g.drawImage(images[157 + selectedZone * 2], screenWidth / 2 - 240 / 2,
						START_BG + 80 * j, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// render map
			g.setColor(0, 120, 253);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
	}

	private static void paintHud(Graphics g) {
		if (gateBonusShown) {
			int m = 0;
			int digits = 3;
			int place = 100;
			if (gateBonus == 1000) {
				digits = 4;
				place = 1000;
			}

			for (m = 0; m < digits; m++) {
				g.drawImage(images[11 + gateBonus / place % 10],
						screenWidth / 2 - 12 * digits / 2 + 12 * m, 118, Graphics.LEFT | Graphics.TOP);
				place = place / 10;
			}
			g.drawImage(images[234],
					screenWidth / 2 + 12, 106, Graphics.HCENTER | Graphics.TOP);
			// The gate bonus readout disappears 1500 ms after its first paint; gateBonusSince is
			// stamped on that first frame.
			gateBonusNow = System.currentTimeMillis();
			if (gateBonusSince == 0) {
				gateBonusSince = gateBonusNow;
			}
			if ((gateBonusNow - gateBonusSince) > 1500) {
				gateBonusShown = false;
				gateBonusNow = 0;
				gateBonusSince = 0;
				gateBonus = 0;
			}

		}

		g.drawImage(images[118], 3, 2, Graphics.LEFT | Graphics.TOP);
		int d = ringsCollected / 100 % 10;
		g.drawImage(images[11 + d], 30, 4, Graphics.LEFT | Graphics.TOP);
		d = ringsCollected / 10 % 10;
		g.drawImage(images[11 + d], 30 + 10, 4, Graphics.LEFT | Graphics.TOP);
		d = ringsCollected % 10;
		g.drawImage(images[11 + d], 30 + 10 + 10, 4, Graphics.LEFT | Graphics.TOP);

		g.drawImage(images[9], 111 + 27, 4, Graphics.LEFT | Graphics.TOP);

		// zoneMillis is treated as milliseconds. 83450 shows 01:23 followed by 4 and 5.
		d = (zoneMillis / 1000) / 60 / 10 % 10;
		g.drawImage(images[11 + d], 111 + 27 + 29, 4, Graphics.LEFT | Graphics.TOP);
		d = (zoneMillis / 1000) / 60 % 10;
		g.drawImage(images[11 + d], 111 + 27 + 39, 4, Graphics.LEFT | Graphics.TOP);
		g.drawImage(images[22], 111 + 27 + 38 + 8, 3, Graphics.LEFT | Graphics.TOP);

		d = ((zoneMillis / 1000) % 60) / 10 % 10;
		g.drawImage(images[11 + d], 191, 4, Graphics.LEFT | Graphics.TOP);
		d = ((zoneMillis / 1000) % 60) % 10;
		g.drawImage(images[11 + d], 201, 4, Graphics.LEFT | Graphics.TOP);

		g.drawImage(images[22], 208, 3, Graphics.LEFT | Graphics.TOP);

		d = (zoneMillis / 100) % 10;
		g.drawImage(images[11 + d], 215, 4, Graphics.LEFT | Graphics.TOP);

		d = (zoneMillis / 10) % 10;
		g.drawImage(images[11 + d], 225, 4, Graphics.LEFT | Graphics.TOP);

		// height progress bar
		if (zoneTop > scrollHeight) {
			g.setColor(0, 0, 0);
			g.fillRect(230, 24, 7, 104);
			g.setColor(255, 0, 0);
			g.fillRect(232, 25, 3, 100);
			// draw y current
			g.setColor(0, 210, 255);
			int px = zoneTop / 100;
			int py = scrollHeight / px;
			g.fillRect(232, 125 - py, 3, py);

			g.drawImage(images[242], 227, 125 - py - images[242].getHeight() / 2,
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[236], 228, 17, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[237], 228, 125, Graphics.LEFT | Graphics.TOP);

		}

	}

	/**
	 * The lose rule: a player below the bottom of the screen ends the zone in game over. Reaching
	 * the top of the zone (zoneTop) starts the boss arena once.
	 */
	private void checkLoseAndArena() {
		if (playerY - playerHeight / 2 > screenHeight && !bossDefeated) {
			gameState = 3;
			gameOver = true;
			soundIds[0] = 20;
			soundRequested[0] = true;
			setHudText(0, "继续");
			setHudText(1, "标题");
			return;
		}
		if (!enteringArena && arenaTicks != 24 && scrollHeight >= zoneTop) {
			setupArena(selectedZone);
		}
	}

	/**
	 * Pause menu (gameState 9): the left soft key resumes, the right soft key goes to the title as
	 * the game-over screen does.
	 */
	private void handleKeyEvents() {
		if ((keyMask & 0x200000) != 0) {
			gameState = 2;
			setHudText(0, "   暂停");
			setHudText(1, "");
			// stopMusic closed the player, so the tune is asked for again
			if (suspended) {
				suspended = false;
				soundRequested[0] = true;
			}
		} else if ((keyMask & 0x400000) != 0) {
			suspended = false;
			currentScreen = 1;
			gameState = 0;
			showLoadingScreen();
			setHudText(1, " ");
			if (!musicMuted) {
				setHudText(0, "音乐 开");
			} else {
				setHudText(0, "音乐 关");
			}
		}
	}

	/**
	 * Moves the player by fallSpeed, in screen pixels a tick (negative is up), under gravity,
	 * lands it on a platform it falls onto and scrolls the camera up while the zone is
	 * climbed. During the arena entry the camera rises one screen over 24 ticks and carries the
	 * player along.
	 */
	private static void updatePlayerPhysics() {
		if (enteringArena) {
			scrollHeight += screenHeight / 24 + (arenaTicks < screenHeight % 24 ? 1 : 0);
			return;
		}
		// a bump from the boss replaces the vertical speed
		if (velocityY != 0) {
			fallSpeed = velocityY;
			velocityY = 0;
		}
		// crouching on a platform until updateJumpState launches
		if ((pose == 1 || pose == 2) && fallSpeed == 0) {
			return;
		}
		int oldY = playerY;
		playerY += fallSpeed;
		fallSpeed += gravity;
		for (int slot = 0; slot < 10; slot++) {
			int top = screenHeight - platforms[slot][2] + scrollHeight - platformHeight / 2;
			if (platforms[slot][2] <= 0 || Math.abs(playerX - platforms[slot][1] - platformShift[slot]) > platformWidth / 2 + playerWidth / 2 - 4) {
				continue;
			}
			if (playerY > oldY && oldY + playerHeight / 2 <= top && playerY + playerHeight / 2 >= top) {
				playerY = top - playerHeight / 2;
				fallSpeed = 0;
				pose = 1;
				bounceIndex = 0;
				justLanded = true;
				platformLandedOn[currentPlatform] = false;
				currentPlatform = slot;
				platformLandedOn[slot] = true;
				platformDip = 4;
				if (platforms[slot][0] == 3) {
					animTimers[slot] = 1;
				}
				break;
			}
			// the harmful platform hurts a player that rises into it from below
			if (platforms[slot][0] == 2 && playerY < oldY && oldY - playerHeight / 2 >= top + platformHeight
					&& playerY - playerHeight / 2 <= top + platformHeight) {
				playerY = top + platformHeight + playerHeight / 2;
				fallSpeed = gravity;
				if (!blinkEnabled) {
					hurtPlayer(platforms[slot][1] + platformShift[slot]);
				}
			}
		}
		// the camera keeps the climbing player in the upper part of the screen
		if (arenaTicks != 24 && playerY < screenHeight * 2 / 5) {
			scrollHeight += screenHeight * 2 / 5 - playerY;
			playerY = screenHeight * 2 / 5;
		}
	}

	private static void consumePlatform() {
		// A type-1 slot is consumed by the jump. Its position is copied into platformCrumbles
		// and the slot is zeroed.
		platformCrumbling[currentPlatform] = true;
		platformCrumbles[currentPlatform][0] = 0;
		platformCrumbles[currentPlatform][1] = platforms[currentPlatform][1] + platformShift[currentPlatform];
		platformCrumbles[currentPlatform][2] = platforms[currentPlatform][2];
		platforms[currentPlatform][2] = 0;
		platforms[currentPlatform][1] = 0;
	}

	/**
	 * Steps the pose (sprites 98 + n): crouch 1..2 on landing, launch 3..4, roll 5..7 while
	 * rising, fall 8..9, damage 10..11. The player rolls only while rising.
	 * Also counts the arena entry; the boss fight starts at arenaTicks 24.
	 */
	private static void updateJumpState() {
		if (enteringArena) {
			arenaTicks++;
			if (arenaTicks == 24) {
				enteringArena = false;
			}
		}
		switch (pose) {
		case 1:
		case 2:
			// landed: the high jump is over
			if (fallSpeed == 0 && pose == 1) {
				highJumping = false;
				pose = 2;
				break;
			}
			// a jump was not started with the select key: the platform bounces by itself
			if (fallSpeed == 0) {
				if (platforms[currentPlatform][0] == 3) {
					fallSpeed = -36;
				} else {
					fallSpeed = -24;
				}
				if (platforms[currentPlatform][0] == 1) {
					consumePlatform();
				}
			}
			animTimers[currentPlatform] = 0;
			justLanded = false;
			pose = 3;
			break;
		case 4:
			pose = 5;
			break;
		case 5:
		case 6:
		case 7:
			if (fallSpeed >= 0) {
				pose = 8;
			} else {
				pose = 6;
			}
			break;
		case 10:
			pose = 11;
			break;
		case 11:
			if (fallSpeed >= 0) {
				pose = 9;
			}
			break;
		default:
			break;
		}
		rolling = pose >= 5 && pose <= 7;
	}

	/**
	 * Counts the boss hit cooldown (the boss shakes and blinks meanwhile) and ends the player's
	 * blinking two seconds after a hit.
	 */
	private static void updateTimers() {
		if (hitCooldown) {
			bossHitTicks++;
			bossShake = bossShake % 8 + 1;
			if (bossHitTicks > 10) {
				hitCooldown = false;
				bossHitTicks = 0;
				bossShake = 0;
			}
		}
		if (blinkEnabled && System.currentTimeMillis() - hurtTime > 2000) {
			blinkEnabled = false;
		}
	}

	/**
	 * Rings, enemies and gates the player touches, the scattered rings of a hit and the platform
	 * dip. The one-shot effects (sparkle, explosion, dissolve, crumble) are run by paintSprites.
	 */
	private static void updateEffects() {
		for (int j = 0; j < 40; j++) {
			if (rings[j][1] > 0 && Math.abs(rings[j][0] - playerX) < (ringSize + playerWidth) / 2
					&& Math.abs(screenHeight - rings[j][1] + scrollHeight - playerY) < (ringSize + playerHeight) / 2) {
				ringsCollected++;
				ringSparkling[j] = true;
				ringSparkles[j][0] = 0;
				ringSparkles[j][1] = rings[j][0];
				ringSparkles[j][2] = rings[j][1];
				rings[j][0] = 0;
				rings[j][1] = 0;
				soundIds[1] = 24;
				soundRequested[1] = true;
			}
			if (j >= 10) {
				continue;
			}
			int enemyX = enemies[j][1] + enemyShift[j];
			if (enemies[j][2] > 0 && Math.abs(enemyX - playerX) < (enemySize + playerWidth) / 2
					&& Math.abs(screenHeight - enemies[j][2] + scrollHeight - playerY) < (enemySize + playerHeight) / 2) {
				if (rolling) {
					// a rolling player destroys the enemy
					enemyExploding[j] = true;
					enemyExplosions[j][0] = 0;
					enemyExplosions[j][1] = enemyX;
					enemyExplosions[j][2] = enemies[j][2];
					enemies[j][2] = 0;
					score += 100;
					soundIds[1] = 28;
					soundRequested[1] = true;
				} else if (!blinkEnabled) {
					hurtPlayer(enemyX);
				}
			}
			// a gate gives 1000 points through its middle, down to 200 at its edge
			int offset = Math.abs(gates[j][1] - playerX);
			if (gates[j][2] > 0 && offset < 33 && Math.abs(screenHeight - gates[j][2] + scrollHeight - playerY) < playerHeight) {
				gateBonus = 1000 - offset / 7 * 200;
				score += gateBonus;
				gateBonusShown = true;
				gateBonusSince = 0;
				gateDissolving[j] = true;
				gateDissolves[j][0] = 0;
				gateDissolves[j][1] = gates[j][1];
				gateDissolves[j][2] = gates[j][2] - platformHeight / 2;
				gateDissolves[j][3] = gates[j][0];
				// the speed gate also throws the player up
				if (gates[j][0] == 1) {
					fallSpeed = -44;
				}
				gates[j][2] = 0;
				soundIds[1] = 25;
				soundRequested[1] = true;
			}
		}
		for (int ring = 0; ring < 4; ring++) {
			if (ringsScattered[ring]) {
				scatteredRingX[ring] += ring * 4 - 6;
				scatteredRingY[ring] += 10 - scatterFrame * 2;
				ringsScattered[ring] = scatterFrame < 16;
			}
		}
		scatterFrame++;
		if (platformDip > 0) {
			platformDip -= 2;
		}
	}

	/**
	 * A hit (an enemy, a harmful platform, the boss while not rolling): the player loses up to 10
	 * rings, which scatter, blinks for a while and shows the damage pose. Only the boss knocks the
	 * player back from x, before it calls this.
	 */
	private static void hurtPlayer(int x) {
		int lost = Math.min(ringsCollected, 10);
		ringsCollected -= lost;
		for (int ring = 0; ring < 4; ring++) {
			ringsScattered[ring] = lost > 0;
			scatteredRingX[ring] = playerX - 8;
			scatteredRingY[ring] = screenHeight - playerY + scrollHeight;
		}
		scatterFrame = 0;
		blinkEnabled = true;
		hurtTime = System.currentTimeMillis();
		pose = 10;
		soundIds[1] = 29;
		soundRequested[1] = true;
	}
}
