import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int viewHeight = 240;
    private Graphics screenGraphics = getGraphics();
    private static int[] courseBytes = new int[180];
    private static int[] courseWords = new int[45];
    private static int tickCount;
    private static int[] scene = new int[2];
    private static int[] sceneTarget = new int[2];
    private static boolean[] sceneChanged = new boolean[2];
    private static boolean quickFinish;
    private static int raceTimeMs;
    private static int lapTimeMs;
    private static boolean collided;
    private static int[][] obstacles = new int[4][3];
    private static int[] obstacleSpeeds = new int[4];
    private static int[] bestTimes = new int[6];
    private static int[] bestScores = new int[6];
    private static boolean steeringLeft;
    private static boolean steeringRight;
    private static int boostLevel;
    private static boolean braking;
    private static int sparkX;
    private static int sparkY;
    private static int finishTicks;
    private static int finishOffset;
    private static int[][] results = new int[2][4];
    private static int jumpHeight;
    private static boolean jumping;
    private static long jumpStartTime;
    private static long boostStartTime;
    private static boolean[] laneBlocked = new boolean[4];
    private static int[] laneX = new int[4];
    private static int[] laneY = new int[4];
    private static int comboCount;
    private static int finishScrollFar;
    private static int finishScrollNear;
    private static boolean boosting;
    private static long hitTime;
    private static int hitCount;
    private static boolean skidding;
    private static boolean accelerating;
    private static int gear;
    private static int score;
    private static int bonusCount;
    private static boolean onRamp;
    private static int engineTicks;
    private static boolean[] enemyVisible = new boolean[10];
    private static boolean[] enemyHit = new boolean[10];
    private static boolean[] enemyPassed = new boolean[10];
    private static int[] itemStates = new int[10];
    private static int[] layerFrames = new int[3];
    private static int[] enemyFrames = new int[10];
    private static int animFrame;
    private static boolean[] decorHidden = new boolean[40];
    private static boolean raceActive;
    private static int steerX;
    private static int steerY;
    private static boolean crashing;
    private static int frameDelay;
    private static int speedLevel;
    private static int scrollY;
    private static int playerFrame;
    private static int loadState;
    private static int loadProgress;
    private static int loadTotal;
    private static int trackIndex;
    private static int slotCount;
    private static int resultStep;
    private static int playerX;
    private static int playerY;
    private static int distance;
    private static int unlockedTracks;
    private static int menuIndex;
    private static boolean shielded;
    private static long shieldTime;
    private static int itemCount;
    private static boolean drifting;
    private static int driftTicks;
    private static int shieldFrame;
    private static int[][] slotTypes = new int[2][2];
    private static int[][] enemyTemplates = new int[2][2];
    private static int[][] enemies = new int[2][2];
    private static int[] enemyTimers = new int[10];
    private static int[][] segmentTemplates = new int[2][2];
    private static int[][] segments = new int[2][2];
    private static int[][] decorTemplates = new int[2][2];
    private static int[][] decors = new int[2][2];
    private static int[][] itemTemplates = new int[2][2];
    private static int[][] items = new int[2][2];
    private static int[] itemTimers = new int[10];
    private static int segmentCount;
    private static int enemyCursor;
    private static int segmentCursor;
    private static int decorCursor;
    private static int itemCursor;
    private static boolean[] itemCollected = new boolean[10];
    private static long startTime;
    private static long pauseTime;
    private static boolean needsRepaint;
    private static Random random = new Random();
    private static Image[] images = new Image[251];
    private static boolean fullRedraw;
    private static boolean finished;
    private static boolean overheated;

    // Each loaded asset advances the loading bar and asks for a repaint.
    private void loadModeAssets(int mode) {
        // Clears image slots 24 to 245 only; slots 0 to 23 and 246 to 250 survive across loads.
        for (int idx = 24; idx < 246; idx++) {
            if (images[idx] != null) {
                images[idx] = null;
            }
        }
        releaseAssets();
        menuIndex = 0;
        System.gc();
        // The frame delay is held at 25 while loading. It is restored only if loadState is not -1
        // when loading ends, otherwise it stays at 25.
        int savedDelay = frameDelay;
        frameDelay = 25;
        // Bar denominator for this loader. The final step forces loadProgress to loadTotal, so a
        // step count that differs from 45 still ends on a full bar.
        loadTotal = 45;
        loadProgress = 0;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // slotCount must be correct before loadSlotTypes runs, since that call sizes its table by
        // it.
        loadModeData(mode);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadSlotTypes(mode);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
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
            while (slot < slotCount) {
                if (slotTypes[slot][0] != type + 1 && slotTypes[slot][1] != type + 1) {
                    slot++;
                    continue;
                }
                // Type 14 uses asset 233 instead of 85, because 85 is loaded per mode below.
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
        // Mode 0 loads 85 and 86, mode 7 only 86, and any other mode 85 + mode, e.g. mode 3 loads
        // 88.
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
                // Mode 5 loads 95 and mode 6 loads 96.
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
        if (loadState != -1) {
            loadProgress = loadTotal;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            // paint() is called directly so the full bar is drawn now. repaint() only queues a
            // request. The 100 ms sleep keeps the full bar on screen before the next repaint.
            paint(screenGraphics);
            try {
                Thread.currentThread();
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {}
            repaint();
            frameDelay = savedDelay;
        }
    }

    /**
     * Runs once per tick after the finish. finishOffset is reset to 0 by loadTrackAssets and drops
     * by 3 per call. The quick path therefore ends on the 18th call (-51 < -50) and the normal
     * path on the 68th (-201 < -200).
     */
    private static void updateFinish() {
        if (finishOffset < -50 && quickFinish || finishOffset < -200 && !quickFinish) {
            results[0][0] = score + 10000;
            results[0][1] = itemCount * 100;
            // Time bonus is 100 per whole second under 180. 95,500 ms counts as 95 s and gives
            // 8500. Anything of 180 s or more gives 0 after the clamp.
            results[0][2] = (180 - raceTimeMs / 1000) * 100;
            if (results[0][2] < 0) {
                results[0][2] = 0;
            }
            // Row 1 starts as a copy of the three parts with a zero total, while row 0 carries the
            // summed total.
            results[1][0] = results[0][0];
            results[1][1] = results[0][1];
            results[1][2] = results[0][2];
            results[1][3] = 0;
            results[0][3] = results[0][0] + results[0][1] + results[0][2];
            resultStep = 4;
            // Only finishing the newest unlocked track unlocks the next one. Track 5 is the last
            // of the six record slots and never unlocks further.
            if (trackIndex < 5 && unlockedTracks == trackIndex) {
                unlockedTracks++;
            }
            // A record is replaced on a higher total, or on an equal total with a strictly shorter
            // time. Ties in both keep the old record.
            if (bestScores[trackIndex] < results[0][3] || bestScores[trackIndex] == results[0][3] && raceTimeMs < bestTimes[trackIndex]) {
                bestScores[trackIndex] = results[0][3];
                bestTimes[trackIndex] = raceTimeMs;
            }
            saveRecords();
            scene[1] = 21;
            sceneChanged[1] = true;
            setSoftKey(0, "\u8fdb\u5165");
            setSoftKey(1, "");
            return;
        }
        finishOffset -= 3;
        finishScrollFar -= 2;
        finishScrollNear -= 3;
        // The remainder is taken before Math.abs, so abs never sees Integer.MIN_VALUE. sparkX
        // stays in 0..57 and sparkY in 0..23.
        sparkX = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 58);
        sparkY = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 24);
        finishTicks++;
    }

    private void loadSlotTypes(int mode) {
        mode += 14;
        slotTypes = null;
        System.gc();
        // The old table is dropped and collected before a new one sized by slotCount is allocated.
        // slotCount must already hold the count for this mode.
        slotTypes = new int[slotCount][2];
        try {
            // Slot tables start at resource index 14, one per mode: mode 0 reads resourcePaths[14]
            // and mode 3 reads resourcePaths[17]. Any failure while reading leaves the remaining
            // rows at 0.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePaths[mode]));
            // Each byte holds two slot types, one per nibble.
            for (int slot = 0; slot < slotCount; slot++) {
                int read = stream.read();
                // A byte of 58 gives types 3 and 10. At end of stream read() returns -1, which
                // splits into 15 and 15. The loader only matches types 1 to 14, so those slots
                // load nothing.
                slotTypes[slot][0] = read >> 4 & 0xf;
                slotTypes[slot][1] = read & 0xf;
            }
            stream.close();
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Resets per-race flags and counters, then reloads track images on a 99-step bar. The mode
     * selects the extra assets loaded below.
     */
    private void loadTrackAssets(int mode) {
        for (int idx = 24; idx < 246; idx++) {
            if (images[idx] != null) {
                images[idx] = null;
            }
        }
        // One loop covers the 40 decor flags and, in its first 10 passes, the per-enemy and
        // per-item flags.
        for (int idx = 0; idx < 40; idx++) {
            decorHidden[idx] = false;
            if (idx < 10) {
                enemyVisible[idx] = false;
                enemyHit[idx] = false;
                enemyPassed[idx] = false;
                itemCollected[idx] = false;
            }
        }
        steeringLeft = false;
        steeringRight = false;
        jumping = false;
        boosting = false;
        skidding = false;
        shielded = false;
        finished = false;
        finishOffset = 0;
        jumpHeight = 0;
        jumpStartTime = 0L;
        boostStartTime = 0L;
        for (int idx = 0; idx < 4; idx++) {
            laneX[idx] = 0;
            laneY[idx] = 0;
        }
        comboCount = 0;
        hitTime = 0L;
        hitCount = 0;
        bonusCount = 0;
        animFrame = 0;
        shieldTime = 0L;
        shieldFrame = 0;
        releaseAssets();
        System.gc();
        int savedDelay = frameDelay;
        frameDelay = 25;
        loadTotal = 99;
        loadProgress = 0;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(43 + trackIndex, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // Loads 98 to 122 except 111 to 113, 22 assets in all.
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
        loadAsset(123 + trackIndex, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(129 + trackIndex, 0);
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
        // Each track owns two consecutive assets here; track 2 loads 143 and 144.
        loadAsset(139 + trackIndex * 2, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(140 + trackIndex * 2, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        loadAsset(151 + trackIndex, 0);
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // Mode 1 skips the 157 + 2 * track asset.
        if (mode != 1) {
            loadAsset(157 + trackIndex * 2, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        // A trackIndex outside 0..5 loads nothing here and leaves layerFrames as they were.
        switch (trackIndex) {
            case 0:
                for (int idx = 0; idx < 4; idx++) {
                    loadAsset(idx + 169, 0);
                    loadProgress++;
                    loadState = 1;
                    fullRedraw = true;
                    needsRepaint = true;
                    repaint();
                }
                layerFrames[0] = 1;
                layerFrames[1] = 3;
                layerFrames[2] = 1;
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
                layerFrames[0] = 1;
                layerFrames[1] = 3;
                layerFrames[2] = 3;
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
                layerFrames[0] = 1;
                layerFrames[1] = 1;
                layerFrames[2] = 3;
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
                layerFrames[0] = 1;
                layerFrames[1] = 3;
                layerFrames[2] = 1;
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
                layerFrames[0] = 1;
                layerFrames[1] = 3;
                layerFrames[2] = 1;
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
                layerFrames[0] = 1;
                layerFrames[1] = 1;
                layerFrames[2] = 3;
                break;
            default:
                break;
        }
        for (int idx = 0; idx < 3; idx++) {
            loadAsset(174 + idx, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
        for (int idx = 219; idx < 229; idx++) {
            loadAsset(idx, 0);
            loadProgress++;
            loadState = 1;
            fullRedraw = true;
            needsRepaint = true;
            repaint();
        }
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
        // The switch counts as a single bar step, even for modes that load nothing in it.
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // 26 and 27 are skipped because the mode switch above loads them only for the modes that
        // use them.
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
        scene[1] = 22;
        sceneTarget[1] = 22;
        // resetRace reads segmentCount and the enemy, segment, decor and item templates, so those
        // must be filled before it is called.
        buildTrack();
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
                Thread.currentThread();
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {}
            repaint();
            frameDelay = savedDelay;
        }
        scrollY = 0;
        // Scene number is 11 + track, so track 3 gives 14.
        scene[0] = 11 + trackIndex;
    }

    private void resetRace() {
        score = 0;
        collided = false;
        boostLevel = 0;
        braking = false;
        finishTicks = 0;
        laneBlocked[0] = false;
        laneBlocked[1] = false;
        laneBlocked[2] = false;
        laneBlocked[3] = false;
        try {
            // Course data format: 180 single bytes, then 45 two-byte words. A read failure is
            // swallowed and leaves whatever the arrays held before.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePaths[22]));
            for (int idx = 0; idx < 180; idx++) {
                // The cast keeps each value signed, in -128..127, so a stored 200 reads back as
                // -56. At end of stream read() returns -1, which is also stored as -1.
                courseBytes[idx] = (byte) (stream.read() & 0xff);
            }
            for (int idx = 0; idx < 45; idx++) {
                // Reads two unsigned bytes as one big-endian value in 0..65535; bytes 1 and 44
                // give 1 * 256 + 44 = 300. At end of stream both reads return -1 and the value
                // becomes -1.
                courseWords[idx] = stream.read() << 8 | stream.read();
            }
            stream.close();
        } catch (Exception ignored) {}
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        accelerating = false;
        gear = 0;
        engineTicks = 0;
        // Every race starts at x 58, y 284 with speed level 6.
        playerY = 284;
        playerX = 58;
        playerFrame = 0;
        drifting = false;
        driftTicks = 0;
        distance = 0;
        overheated = false;
        steerX = 0;
        steerY = 0;
        onRamp = false;
        itemCount = 0;
        crashing = false;
        scrollY = 0;
        speedLevel = 6;
        raceTimeMs = 0;
        lapTimeMs = 0;
        startTime = 0L;
        pauseTime = 0L;
        enemyCursor = 0;
        segmentCursor = 0;
        decorCursor = 0;
        itemCursor = 0;
        // Dropping the old arrays before allocating gives fresh all-zero timers for every race.
        enemyTimers = null;
        System.gc();
        enemyTimers = new int[10];
        itemTimers = null;
        System.gc();
        itemTimers = new int[10];
        raceActive = true;
        for (int idx = 0; idx < 4; idx++) {
            obstacles[idx][0] = 0;
            obstacles[idx][1] = 0;
            obstacles[idx][2] = 0;
            obstacleSpeeds[idx] = 0;
        }
        // Only tracks 1 and 3 place obstacles. x falls in -120..99. With scrollY at 0, obstacle 2
        // lands at 240 - 10 + 240 plus 0..89, i.e. 470..559. Any obstacle past the last segment's
        // end goes to 0. segmentCount must be at least 1 here.
        if (trackIndex == 1 || trackIndex == 3) {
            for (int idx = 0; idx < 4; idx++) {
                obstacles[idx][0] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 220) - 120;
                obstacles[idx][1] = scrollY + viewHeight - 10 + 120 * idx + Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 90);
                obstacles[idx][2] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3);
                // Speed is 1 to 3; the type set just above is 0 to 2.
                obstacleSpeeds[idx] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3) + 1;
                if (obstacles[idx][1] > segmentTemplates[segmentCount - 1][2]) {
                    obstacles[idx][1] = 0;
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
        // enemy table throws out of this method, so enemies needs 10 rows of at least 6 values.
        for (int idx = 0; idx < 10; idx++) {
            enemies[idx][0] = enemyTemplates[enemyCursor][0];
            enemies[idx][1] = enemyTemplates[enemyCursor][1];
            enemies[idx][2] = enemyTemplates[enemyCursor][2];
            enemies[idx][3] = enemyTemplates[enemyCursor][3];
            enemies[idx][4] = enemyTemplates[enemyCursor][4];
            enemies[idx][5] = enemyTemplates[enemyCursor][5];
            enemyTimers[idx] = 0;
            enemyFrames[idx] = 0;
            enemyCursor++;
            try {
                segments[idx][0] = segmentTemplates[segmentCursor][0];
                segments[idx][1] = segmentTemplates[segmentCursor][1];
                segments[idx][2] = segmentTemplates[segmentCursor][2];
                segmentCursor++;
            } catch (Exception ignored) {}
            try {
                itemStates[idx] = 0;
                items[idx][0] = itemTemplates[itemCursor][0];
                items[idx][1] = itemTemplates[itemCursor][1];
                items[idx][2] = itemTemplates[itemCursor][2];
                items[idx][3] = itemTemplates[itemCursor][3];
                items[idx][4] = itemTemplates[itemCursor][4];
                items[idx][5] = itemTemplates[itemCursor][5];
                itemCursor++;
            } catch (Exception ignored) {}
        }
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        repaint();
        // decors needs 40 rows and decorTemplates at least 40; unlike the copies above, nothing
        // here catches an overrun.
        for (int idx = 0; idx < 40; idx++) {
            decors[idx][0] = decorTemplates[decorCursor][0];
            decors[idx][1] = decorTemplates[decorCursor][1];
            decorCursor++;
        }
        loadProgress++;
        loadState = 1;
        fullRedraw = true;
        needsRepaint = true;
        paint(screenGraphics);
        try {
            Thread.currentThread();
            Thread.sleep(100L);
        } catch (InterruptedException ignored) {}
        repaint();
        startTime = 0L;
        pauseTime = 0L;
        setSoftKey(0, "");
        setSoftKey(1, "");
    }
}
