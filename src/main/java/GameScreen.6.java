import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int screenHeight = 240;
    private static int screenWidth = 240;
    private Graphics bufferGraphics = this.getGraphics();
    private static int[] levelCells = new int[180];
    private static int[] levelRows = new int[45];
    private static int[] soundIds = new int[2];
    private static int[] playingSoundIds = new int[2];
    private static boolean[] soundRequested = new boolean[2];
    private static boolean dialogOpen;
    private static int elapsedMillis;
    private static boolean gameOver;
    private static int[][] clouds = new int[4][3];
    private static int[] cloudSpeeds = new int[4];
    private static boolean playerHit;
    private static boolean levelComplete;
    private static long lastTickTime;
    private static int[] menuPositions = new int[6];
    private static int[] menuTargets = new int[6];
    private static int[] menuFrames = new int[7];
    private static boolean altSizeActive;
    private static int knockbackX;
    private static boolean enemyDefeated;
    private static int enemyState;
    private static int enemyFallStep;
    private static int enemyFallY;
    private static int[][] scoreTable = new int[2][4];
    private static int enemyX;
    private static int enemyY;
    private static int enemyOffsetX;
    private static int enemyOffsetY;
    private static int enemyHealth;
    private static long hitCooldownTime;
    private static boolean hitCooldown;
    private static boolean paused;
    private static int[] platformStates = new int[10];
    private static int jumpState;
    private static int altSizeStage;
    private static boolean screenChanged;
    private static int menuMode;
    private static int keyState;
    private static int scrollY;
    private static int velocityY;
    private static int levelIndex;
    private static int itemSize;
    private static int hazardSize;
    private static int guidePageCount;
    private static int selectedLevel;
    private static int screenState;
    private static int playerX;
    private static int playerY;
    private static int playerHeight;
    private static int playerWidth;
    private static int altPlayerHeight;
    private static int altPlayerWidth;
    private static int guidePage;
    private static boolean invincible;
    private static int comboCount;
    private static boolean powered;
    private static int poweredTicks;
    private static int[][] platformData = new int[2][2];
    private static int[][] platforms = new int[2][2];
    private static int[] platformOffsets = new int[10];
    private static int platformSize;
    private static int fixedPlatformSize;
    private static int[][] fixedPlatformData = new int[2][2];
    private static int[][] fixedPlatforms = new int[2][2];
    private static int[][] itemData = new int[2][2];
    private static int[][] items = new int[2][2];
    private static int[][] hazardData = new int[2][2];
    private static int[][] hazards = new int[2][2];
    private static int[] hazardOffsets = new int[10];
    private static int itemCount;
    private static int hazardCount;
    private static int platformCount;
    private static int fixedPlatformCount;
    private static int platformCursor;
    private static int fixedPlatformCursor;
    private static int itemCursor;
    private static int hazardCursor;
    private static int keyRepeatDelay;
    private static Random random = new Random();
    private static Image[] images = new Image[251];
    private static boolean repaintRequested;

    /**
     * Draws the results panel. Coordinates are fixed for a 240x240 screen, and anchor 20 is
     * Graphics.TOP | Graphics.LEFT, so every x,y is a top-left corner.
     */
    private static void drawResults(Graphics graphics) {
        graphics.setColor(0, 200, 240);
        graphics.fillRect(22, 88, 197, 93);
        graphics.drawImage(images[0], 6, 60, 20);
        graphics.drawImage(images[1], 219, 60, 20);
        graphics.drawImage(images[2], 6, 181, 20);
        graphics.drawImage(images[3], 219, 181, 20);
        // frame border
        for (int i1 = 0; i1 < 50; i1++) {
            // The top and bottom edges use 50 tiles at 4-pixel steps starting at x=22. The sides
            // use only the first 24 steps, starting at y=88.
            graphics.drawImage(images[4], 22 + 4 * i1, 60, 20);
            graphics.drawImage(images[5], 22 + 4 * i1, 181, 20);
            if (i1 < 24) {
                graphics.drawImage(images[6], 6, 88 + 4 * i1, 20);
                graphics.drawImage(images[7], 219, 88 + 4 * i1, 20);
            }
        }
        graphics.drawImage(images[43 + levelIndex], 51, 67, 20);
        graphics.drawImage(images[8], 109, 96, 20);
        // Numbers are right-aligned: the ones digit sits at x=204, and each higher place is 10
        // pixels further left. A place is drawn only once the value reaches that power of ten, so
        // leading zeros are suppressed, and 3405 fills x=174..204. Only eight places exist, so
        // values of 100000000 or more lose their top digits.
        if (scoreTable[1][0] >= 10000000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 10000000 % 10], 134, 95, 20);
        }
        if (scoreTable[1][0] >= 1000000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 1000000 % 10], 144, 95, 20);
        }
        if (scoreTable[1][0] >= 100000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 100000 % 10], 154, 95, 20);
        }
        if (scoreTable[1][0] >= 10000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 10000 % 10], 164, 95, 20);
        }
        if (scoreTable[1][0] >= 1000) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 1000 % 10], 174, 95, 20);
        }
        if (scoreTable[1][0] >= 100) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 100 % 10], 184, 95, 20);
        }
        if (scoreTable[1][0] >= 10) {
            graphics.drawImage(images[11 + scoreTable[1][0] / 10 % 10], 194, 95, 20);
        }
        // The ones digit is always drawn, so a zero value still shows "0".
        graphics.drawImage(images[11 + scoreTable[1][0] % 10], 204, 95, 20);
        graphics.drawImage(images[118], 80, 114, 20);
        // Unlike the scores, the combo count always shows three digits with leading zeros, so 7
        // shows as "007". Counts of 1000 or more show only their last three digits.
        int i1 = comboCount / 100 % 10;
        graphics.drawImage(images[11 + i1], 107, 116, 20);
        int i2 = comboCount / 10 % 10;
        graphics.drawImage(images[11 + i2], 117, 116, 20);
        int i3 = comboCount % 10;
        graphics.drawImage(images[11 + i3], 127, 116, 20);
        if (scoreTable[1][1] >= 10000000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 10000000 % 10], 134, 116, 20);
        }
        if (scoreTable[1][1] >= 1000000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 1000000 % 10], 144, 116, 20);
        }
        if (scoreTable[1][1] >= 100000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 100000 % 10], 154, 116, 20);
        }
        if (scoreTable[1][1] >= 10000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 10000 % 10], 164, 116, 20);
        }
        if (scoreTable[1][1] >= 1000) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 1000 % 10], 174, 116, 20);
        }
        if (scoreTable[1][1] >= 100) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 100 % 10], 184, 116, 20);
        }
        if (scoreTable[1][1] >= 10) {
            graphics.drawImage(images[11 + scoreTable[1][1] / 10 % 10], 194, 116, 20);
        }
        graphics.drawImage(images[11 + scoreTable[1][1] % 10], 204, 116, 20);
        graphics.drawImage(images[9], 39, 137, 20);
        // elapsed time as mm:ss:cc
        int i4 = elapsedMillis / 1000 / 60 / 10 % 10;
        graphics.drawImage(images[11 + i4], 69, 137, 20);
        int i5 = elapsedMillis / 1000 / 60 % 10;
        graphics.drawImage(images[11 + i5], 79, 137, 20);
        graphics.drawImage(images[22], 86, 136, 20);
        int i6 = elapsedMillis / 1000 % 60 / 10 % 10;
        graphics.drawImage(images[11 + i6], 93, 137, 20);
        int i7 = elapsedMillis / 1000 % 60 % 10;
        graphics.drawImage(images[11 + i7], 103, 137, 20);
        graphics.drawImage(images[22], 110, 136, 20);
        int i8 = elapsedMillis / 100 % 10;
        graphics.drawImage(images[11 + i8], 117, 137, 20);
        int i9 = elapsedMillis / 10 % 10;
        graphics.drawImage(images[11 + i9], 127, 137, 20);
        // This value has only five places, so it shows up to 99999.
        if (scoreTable[1][2] >= 10000) {
            graphics.drawImage(images[11 + scoreTable[1][2] / 10000 % 10], 164, 137, 20);
        }
        if (scoreTable[1][2] >= 1000) {
            graphics.drawImage(images[11 + scoreTable[1][2] / 1000 % 10], 174, 137, 20);
        }
        if (scoreTable[1][2] >= 100) {
            graphics.drawImage(images[11 + scoreTable[1][2] / 100 % 10], 184, 137, 20);
        }
        if (scoreTable[1][2] >= 10) {
            graphics.drawImage(images[11 + scoreTable[1][2] / 10 % 10], 194, 137, 20);
        }
        graphics.drawImage(images[11 + scoreTable[1][2] % 10], 204, 137, 20);
        graphics.drawImage(images[10], 77, 159, 20);
        graphics.drawImage(images[8], 109, 159, 20);
        if (scoreTable[1][3] >= 10000000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 10000000 % 10], 134, 158, 20);
        }
        if (scoreTable[1][3] >= 1000000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 1000000 % 10], 144, 158, 20);
        }
        if (scoreTable[1][3] >= 100000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 100000 % 10], 154, 158, 20);
        }
        if (scoreTable[1][3] >= 10000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 10000 % 10], 164, 158, 20);
        }
        if (scoreTable[1][3] >= 1000) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 1000 % 10], 174, 158, 20);
        }
        if (scoreTable[1][3] >= 100) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 100 % 10], 184, 158, 20);
        }
        if (scoreTable[1][3] >= 10) {
            graphics.drawImage(images[11 + scoreTable[1][3] / 10 % 10], 194, 158, 20);
        }
        graphics.drawImage(images[11 + scoreTable[1][3] % 10], 204, 158, 20);
    }

    /**
     * Counts game ticks spent while powered.
     */
    private static void countPoweredTicks() {
        if (powered) {
            poweredTicks++;
        }
    }

    private static void updateClouds() {
        // Clouds move only on levels 1 and 3, and they freeze while paused or after game over.
        if ((levelIndex == 1 || levelIndex == 3) && !paused && !gameOver) {
            for (int i1 = 0; i1 < 4; i1++) {
                // cloud scrolled off the bottom: respawn above
                if (screenHeight + 15 < screenHeight - clouds[i1][1] + scrollY) {
                    // The sum may be negative, so the remainder is made positive with Math.abs.
                    // That gives x in -120..99.
                    clouds[i1][0] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 220) - 120;
                    // The new height is placed above the view, staggered 120 per cloud index plus
                    // 0..89 of jitter, so the clouds do not bunch together.
                    clouds[i1][1] = scrollY + screenHeight - 10 + 120 * i1 + Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 90);
                    clouds[i1][2] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3);
                    cloudSpeeds[i1] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3) + 1;
                    // Reads the last fixed-platform entry, so fixedPlatformCount must be at least
                    // 1 here. A cloud spawned past that height is parked at 0.
                    if (clouds[i1][1] > fixedPlatformData[fixedPlatformCount - 1][2]) {
                        clouds[i1][1] = 0;
                    }
                } else {
                    clouds[i1][0] += cloudSpeeds[i1];
                    // Each cloud type wraps back to the left at its own starting offset once it
                    // passes the right edge.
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
                if (screenHeight + platformSize + platformSize / 2 < screenHeight - platforms[i1][2] + scrollY) {
                    if (platformCursor < platformCount) {
                        platforms[i1][0] = platformData[platformCursor][0];
                        platforms[i1][1] = platformData[platformCursor][1];
                        platforms[i1][2] = platformData[platformCursor][2];
                        platforms[i1][3] = platformData[platformCursor][3];
                        platforms[i1][4] = platformData[platformCursor][4];
                        platforms[i1][5] = platformData[platformCursor][5];
                        // The offset and state are reset so that the recycled platform starts at
                        // its base position.
                        platformOffsets[i1] = 0;
                        platformStates[i1] = 0;
                        platformCursor++;
                    } else if (platforms[i1][2] != 0) {
                        platforms[i1][0] = 0;
                        platforms[i1][1] = 0;
                        platforms[i1][2] = 0;
                        platforms[i1][3] = 0;
                        platforms[i1][4] = 0;
                        platforms[i1][5] = 0;
                        platformOffsets[i1] = 0;
                        platformStates[i1] = 0;
                    }
                }
                if (screenHeight + fixedPlatformSize + fixedPlatformSize / 2 < screenHeight - fixedPlatforms[i1][2] + scrollY) {
                    if (fixedPlatformCursor < fixedPlatformCount) {
                        fixedPlatforms[i1][0] = fixedPlatformData[fixedPlatformCursor][0];
                        fixedPlatforms[i1][1] = fixedPlatformData[fixedPlatformCursor][1];
                        fixedPlatforms[i1][2] = fixedPlatformData[fixedPlatformCursor][2];
                        fixedPlatforms[i1][3] = fixedPlatformData[fixedPlatformCursor][3];
                        fixedPlatforms[i1][4] = fixedPlatformData[fixedPlatformCursor][4];
                        fixedPlatforms[i1][5] = fixedPlatformData[fixedPlatformCursor][5];
                        fixedPlatformCursor++;
                    } else if (fixedPlatforms[i1][2] != 0) {
                        fixedPlatforms[i1][0] = 0;
                        fixedPlatforms[i1][1] = 0;
                        fixedPlatforms[i1][2] = 0;
                        fixedPlatforms[i1][3] = 0;
                        fixedPlatforms[i1][4] = 0;
                        fixedPlatforms[i1][5] = 0;
                    }
                }
                if (screenHeight + hazardSize + hazardSize / 2 < screenHeight - hazards[i1][2] + scrollY) {
                    if (hazardCursor < hazardCount) {
                        hazards[i1][0] = hazardData[hazardCursor][0];
                        hazards[i1][1] = hazardData[hazardCursor][1];
                        hazards[i1][2] = hazardData[hazardCursor][2];
                        hazards[i1][3] = hazardData[hazardCursor][3];
                        hazards[i1][4] = hazardData[hazardCursor][4];
                        hazards[i1][5] = hazardData[hazardCursor][5];
                        hazardOffsets[i1] = 0;
                        hazardCursor++;
                    } else if (hazards[i1][2] != 0) {
                        hazards[i1][0] = 0;
                        hazards[i1][1] = 0;
                        hazards[i1][2] = 0;
                        hazards[i1][3] = 0;
                        hazards[i1][4] = 0;
                        hazards[i1][5] = 0;
                        hazardOffsets[i1] = 0;
                    }
                }
            }
            // Items store their height in index 1. The other object kinds store it in index 2.
            if (screenHeight + itemSize + itemSize / 2 < screenHeight - items[i1][1] + scrollY) {
                if (itemCursor < itemCount) {
                    items[i1][0] = itemData[itemCursor][0];
                    items[i1][1] = itemData[itemCursor][1];
                    itemCursor++;
                } else if (items[i1][1] != 0) {
                    items[i1][0] = 0;
                    items[i1][1] = 0;
                }
            }
        }
    }

    /**
     * Handles keys on the guide pages. The first mask turns one page per press, and the 0x200000
     * mask jumps straight to the last-page action. i1 selects the per-level sounds and which
     * screen follows the guide.
     */
    private void handleGuideKeys(int i1) {
        if ((keyState & 0x100020) != 0) {
            // A page turns only when keyRepeatDelay is -1. A call that finds any other value only
            // resets it to -1, so a held key does not turn a page on every call.
            if (keyRepeatDelay == -1) {
                if (guidePage >= guidePageCount - 1) {
                    // Level 0 from screenState 0 starts play directly. It does not go through the
                    // confirm menu.
                    if (levelIndex == 0 && screenState == 0) {
                        repaintRequested = true;
                        selectedLevel = 0;
                        screenState = 1;
                        menuMode = 2;
                        startLevel(levelIndex);
                        soundRequested[0] = true;
                        soundIds[0] = 18;
                        return;
                    }
                    if (i1 == 6) {
                        screenState = 6;
                        soundRequested[0] = true;
                        soundIds[0] = 33;
                        setSoftKey(1, "");
                        setSoftKey(0, "\u8fdb\u5165");
                        return;
                    }
                    if (i1 == 7) {
                        // Image references 24..245 are dropped and the level is released before
                        // System.gc(). This makes their memory reclaimable before the next
                        // loadImages calls.
                        for (int i2 = 24; i2 < 246; i2++) {
                            if (images[i2] != null) {
                                images[i2] = null;
                            }
                        }
                        guidePage = 0;
                        releaseLevel();
                        System.gc();
                        loadImages(37, 1);
                        soundIds[0] = 37;
                        soundRequested[0] = true;
                        loadImages(97, 0);
                        screenState = 8;
                        setSoftKey(1, "");
                        setSoftKey(0, "");
                    } else {
                        menuMode = 1;
                        openConfirmMenu();
                        screenState = 2;
                        // The confirm menu preselects the level after the current one.
                        selectedLevel = levelIndex + 1;
                        setSoftKey(1, "\u8fd4\u56de");
                        setSoftKey(0, "\u786e\u5b9a");
                    }
                    repaintRequested = true;
                    screenChanged = true;
                    return;
                }
                guidePage++;
                keyRepeatDelay = 2;
                // Channel 1 plays page-turn sound 4 unless the switch below picks a specific sound
                // for this guide and page.
                soundIds[1] = 4;
                soundRequested[1] = true;
                switch (i1) {
                    case 0:
                        if (guidePage == 1) {
                            soundIds[1] = 5;
                        }
                        if (guidePage == 11) {
                            soundIds[1] = 6;
                        }
                        break;
                    case 1:
                        if (guidePage == 5) {
                            soundIds[1] = 9;
                        }
                        break;
                    case 5:
                        if (guidePage == 4) {
                            soundIds[1] = 9;
                        }
                        break;
                    case 6:
                        if (guidePage == 3) {
                            soundIds[1] = 10;
                        }
                        break;
                    default:
                        break;
                }
                repaintRequested = true;
                screenChanged = true;
                return;
            }
            keyRepeatDelay = -1;
            // playingSoundIds[1] in 5..10 covers the page sounds chosen above.
            if ((playingSoundIds[1] < 5 || playingSoundIds[1] > 10) && !dialogOpen) {
                return;
            }
        } else if ((keyState & 0x200000) != 0) {
            if (levelIndex == 0 && screenState == 0) {
                repaintRequested = true;
                selectedLevel = 0;
                screenState = 1;
                menuMode = 2;
                startLevel(levelIndex);
                soundRequested[0] = true;
                soundIds[0] = 18;
                return;
            }
            if (i1 == 6) {
                screenState = 6;
                soundRequested[0] = true;
                soundIds[0] = 33;
                setSoftKey(1, "");
                setSoftKey(0, "\u8fdb\u5165");
                return;
            }
            if (i1 == 7) {
                for (int i2 = 24; i2 < 246; i2++) {
                    if (images[i2] != null) {
                        images[i2] = null;
                    }
                }
                releaseLevel();
                guidePage = 0;
                System.gc();
                loadImages(37, 1);
                soundIds[0] = 37;
                soundRequested[0] = true;
                loadImages(97, 0);
                screenState = 8;
                setSoftKey(1, "");
                setSoftKey(0, "");
            } else {
                menuMode = 1;
                openConfirmMenu();
                screenState = 2;
                selectedLevel = levelIndex + 1;
                setSoftKey(1, "\u8fd4\u56de");
                setSoftKey(0, "\u786e\u5b9a");
            }
            repaintRequested = true;
            screenChanged = true;
        }
    }

    /**
     * For each moving object, [1] is the base x, [3] and [4] are the x bounds, and [5] is the
     * direction (0 means rising). Equal bounds mean the object does not move.
     */
    private static void moveObjects() {
        // swing moving platforms and hazards between their bounds
        for (int i1 = 0; i1 < 10; i1++) {
            if (platforms[i1][3] != platforms[i1][4]) {
                if (platforms[i1][5] == 0) {
                    // The object moves 2 per tick and is clamped exactly onto the bound before
                    // reversing. For example, with base 50 and bounds 40..80, the offset runs 0 up
                    // to 30, then back down to -10.
                    platformOffsets[i1] += 2;
                    if (platformOffsets[i1] + platforms[i1][1] > platforms[i1][4]) {
                        platformOffsets[i1] = platforms[i1][4] - platforms[i1][1];
                        platforms[i1][5] = 1;
                    }
                } else {
                    platformOffsets[i1] -= 2;
                    if (platformOffsets[i1] + platforms[i1][1] < platforms[i1][3]) {
                        platformOffsets[i1] = platforms[i1][3] - platforms[i1][1];
                        platforms[i1][5] = 0;
                    }
                }
            }
            if (hazards[i1][3] != hazards[i1][4]) {
                if (hazards[i1][5] == 0) {
                    hazardOffsets[i1] += 2;
                    if (hazardOffsets[i1] + hazards[i1][1] > hazards[i1][4]) {
                        hazardOffsets[i1] = hazards[i1][4] - hazards[i1][1];
                        hazards[i1][5] = 1;
                    }
                } else {
                    hazardOffsets[i1] -= 2;
                    if (hazardOffsets[i1] + hazards[i1][1] < hazards[i1][3]) {
                        hazardOffsets[i1] = hazards[i1][3] - hazards[i1][1];
                        hazards[i1][5] = 0;
                    }
                }
            }
        }
    }

    /**
     * playerX is the player's center, so half the width is kept inside each edge. If the player is
     * wider than the screen, the right-edge clamp wins.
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
     * enemyY is a world height converted to screen y the same way as other objects. The enemy box
     * spans ±14 in x and ±12 in y.
     */
    private static void checkEnemyCollision() {
        int i1 = playerWidth / 2;
        int i2 = playerHeight / 2;
        // The alternate player size is used for overlap only while powered and altSizeStage is
        // 1..3.
        if (altSizeActive && powered && altSizeStage < 4 && altSizeStage > 0) {
            i1 = altPlayerWidth / 2;
            i2 = altPlayerHeight / 2;
        }
        if (playerX + i1 >= enemyX - 14 + enemyOffsetX / 100 && playerX - i1 <= enemyX + 14 + enemyOffsetX / 100 && playerY + i2 >= screenHeight - (enemyY + enemyOffsetY / 100) + scrollY - 12
                && playerY - i2 <= screenHeight - (enemyY + enemyOffsetY / 100) + scrollY + 12) {
            // push the player out along the axis of smaller overlap
            if (Math.abs(enemyX + enemyOffsetX / 100 - playerX) >= Math.abs(screenHeight - (enemyY + enemyOffsetY / 100) + scrollY - playerY)) {
                // A player below the enemy gets velocityY 1, and jumpState is forced to 8 if below
                // 6. A player above gets velocityY -15.
                if (playerY > screenHeight - (enemyY + enemyOffsetY / 100) + scrollY) {
                    velocityY = 1;
                    if (jumpState < 6) {
                        jumpState = 8;
                    }
                } else {
                    velocityY = -15;
                }
                if (enemyX + enemyOffsetX / 100 > playerX) {
                    // A side contact moves only playerX, placing the player 1 pixel clear of the
                    // enemy box. Knockback always points away from the enemy.
                    playerX = enemyX + enemyOffsetX / 100 - 14 - playerWidth / 2 - 1;
                    knockbackX = -11;
                } else {
                    playerX = enemyX + enemyOffsetX / 100 + 14 + playerWidth / 2 + 1;
                    knockbackX = 11;
                }
            } else {
                if (playerY > screenHeight - (enemyY + enemyOffsetY / 100) + scrollY) {
                    // A vertical contact moves only playerY, placing the player 1 pixel clear
                    // above or below the box.
                    playerY = screenHeight - (enemyY + enemyOffsetY / 100) + scrollY + 12 + playerHeight / 2 + 1;
                    velocityY = 1;
                    if (jumpState < 6) {
                        jumpState = 8;
                    }
                } else {
                    playerY = screenHeight - (enemyY + enemyOffsetY / 100) + scrollY - 12 - playerHeight / 2 - 1;
                    velocityY = -15;
                }
                if (enemyX + enemyOffsetX / 100 > playerX) {
                    knockbackX = -11;
                } else {
                    knockbackX = 11;
                }
            }
            // playerHit is set on any contact. Damage applies only when the player is not
            // invincible and no hit cooldown is running.
            playerHit = true;
            if (!invincible && !hitCooldown) {
                if (powered) {
                    // While powered, contact costs the enemy 1 health instead of hurting the
                    // player. It also starts a cooldown, so one touch cannot drain several points.
                    enemyHealth--;
                    hitCooldown = true;
                    hitCooldownTime = 0L;
                    if (enemyHealth <= 0) {
                        enemyDefeated = true;
                        // On defeat, the hundredths offsets are folded into enemyX. enemyY is
                        // converted to screen y, which becomes the starting height of the fall.
                        enemyX += enemyOffsetX / 100;
                        enemyY = screenHeight - (enemyY + enemyOffsetY / 100) + scrollY;
                        enemyFallY = enemyY;
                        enemyFallStep = 0;
                        soundIds[1] = 32;
                        soundRequested[1] = true;
                        setSoftKey(0, "");
                        setSoftKey(1, "");
                        return;
                    }
                    soundIds[1] = 31;
                    soundRequested[1] = true;
                    return;
                }
                // An unpowered contact kills the player, passing the enemy's pixel x.
                killPlayer(enemyX + enemyOffsetX / 100);
            }
        }
    }
}
