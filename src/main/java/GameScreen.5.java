import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas with all game state held in static fields. updateGameState dispatches on gameState
 * each tick.
 */
public final class GameScreen extends GameCanvas implements Runnable {
  private static int screenHeight = 240;
  private static int screenWidth = 240;
  private Graphics bufferGraphics = this.getGraphics();
  private static int[] valueTable = new int[180];
  private static int[] offsetTable = new int[45];
  private static int bestDistance;
  private static int[] animIds = new int[2];
  private static int[] currentAnimIds = new int[2];
  private static boolean[] animPlaying = new boolean[2];
  private static boolean musicMuted;
  private static int elapsedMillis2;
  private static int bonusCount;
  private static int[][] groupTable = new int[4][3];
  private static int[] groupCounts = new int[4];
  private static boolean flashing;
  private static boolean pendingFlag;
  private static long startTime;
  private static int[] bestTimes = new int[6];
  private static int[] bestScores = new int[6];
  private static int[] gateStates = new int[7];
  private static int currentZone;
  private static String message;
  private static boolean actionPressed;
  private static boolean jumping;
  private static int combo;
  private static boolean comboActive;
  private static int auxCounter;
  private static int auxValue;
  private static int[][] resultTally = new int[2][4];
  private static boolean fallingFlag;
  private static long elapsedMs;
  private static boolean buttonHeld;
  private static boolean exitingFlag;
  private static int animState;
  private static int dropCount;
  private static boolean fallCounting;
  private static int charIndex;
  private static boolean[] itemTakenFlags = new boolean[10];
  private static int[][] itemTakenData = new int[10][3];
  private static int[] animTimers = new int[10];
  private static int maxScrollY;
  private static boolean facingRight;
  private static int bounceCount;
  private static boolean needsRedraw;
  private static int nextState;
  private static int heldKeys;
  private static int keyMask;
  private static int ballDirection;
  private static int characterType;
  private static int menuCursor;
  private static int lineHeight;
  private static int gameState;
  private static int ballX;
  private static int nextUnlock;
  private static int animTimer;
  private static boolean bonusEnabled;
  private static int bestScore;
  private static int activeSlot;
  private static int[][] leftSlotTemplates = new int[2][2];
  private static int[][] activeSlots = new int[2][2];
  private static int[] enemyOffsetX = new int[10];
  private static int[][] bossTable = new int[2][2];
  private static int[][] pickupTable = new int[2][2];
  private static int[][] attackTable = new int[2][2];
  private static int pickupCount;
  private static int bottomSlotCount;
  private static int leftSlotCount;
  private static int currentRound;
  private static int currentTrack;
  private static long frameStartMs;
  private static long deadlineMs;
  private static boolean canLoad;
  private static Image[] images = new Image[251];
  private static boolean clearScreen;
  private static boolean isGameOver;
  private static boolean grounded;
  private static boolean returnToMenu = false;

  private static void drawStageScreen(Graphics graphics) {
    graphics.setColor(0, 0, 255);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.drawImage(images[42], 5, 11, 20);
    graphics.setColor(0, 200, 240);
    graphics.fillRect(22, 75, 194, 26);
    graphics.drawImage(images[0], 6, 47, 20);
    graphics.drawImage(images[1], 216, 47, 20);
    graphics.drawImage(images[2], 6, 101, 20);
    graphics.drawImage(images[3], 216, 101, 20);
    // 49 tiles of 4 px span x 22 to 218 between the corner pieces. The 7 side tiles span y 75 to
    // 103.
    for (int col = 0; col < 49; col++) {
      graphics.drawImage(images[4], 22 + 4 * col, 47, 20);
      graphics.drawImage(images[5], 22 + 4 * col, 101, 20);
      if (col < 7) {
        graphics.drawImage(images[6], 6, 75 + 4 * col, 20);
        graphics.drawImage(images[7], 216, 75 + 4 * col, 20);
      }
    }
    // The arrows are drawn while animTimer is 1 to 5 and hidden from 6 to 10, blinking on a
    // 10-frame cycle.
    animTimer++;
    if (animTimer > 5) {
      if (animTimer >= 10) {
        animTimer = 0;
      }
    } else {
      graphics.drawImage(images[31], 27, 53, 20);
      graphics.drawImage(images[32], 204, 53, 20);
    }
    // menuCursor 0 shows the sum of all six slots. Values 1 to 6 show slot menuCursor-1.
    if (menuCursor == 0) {
      graphics.drawImage(images[10], 46, 53, 20);
      graphics.drawImage(images[136], 101, 54, 20);
      // The total row appears only once the last slot has a nonzero score.
      if (bestScores[5] != 0) {
        int totalMs = 0;
        int totalScore = 0;
        for (int slot = 0; slot < 6; slot++) {
          totalMs += bestTimes[slot];
          totalScore += bestScores[slot];
        }
        // Caps the summed time at 59:59.99, the same ceiling as the run timer.
        if (totalMs > 3599990) {
          totalMs = 3599990;
        }
        // Worked example: 83450 ms gives minutes 0 and 1, seconds 2 and 3, tenths 4, hundredths 5,
        // so the display reads 01:23.45. images[11..20] are indexed by digit value.
        int minTens = totalMs / 1000 / 60 / 10 % 10;
        graphics.drawImage(images[11 + minTens], 32, 81, 20);
        int minOnes = totalMs / 1000 / 60 % 10 % 10;
        graphics.drawImage(images[11 + minOnes], 42, 81, 20);
        graphics.drawImage(images[22], 49, 80, 20);
        int secTens = totalMs / 1000 % 60 / 10 % 10;
        graphics.drawImage(images[11 + secTens], 56, 81, 20);
        int secOnes = totalMs / 1000 % 60 % 10;
        graphics.drawImage(images[11 + secOnes], 66, 81, 20);
        graphics.drawImage(images[22], 73, 80, 20);
        int tenths = totalMs / 100 % 10;
        graphics.drawImage(images[11 + tenths], 80, 81, 20);
        int hundredths = totalMs / 10 % 10;
        graphics.drawImage(images[11 + hundredths], 90, 81, 20);
        // Leading zeros are suppressed. The ones digit is always drawn, right-aligned at x 197
        // with a 10-pixel step, for up to 8 digits.
        if (totalScore >= 10000000) {
          graphics.drawImage(images[11 + (totalScore / 10000000 % 10)], 127, 81, 20);
        }
        if (totalScore >= 1000000) {
          graphics.drawImage(images[11 + (totalScore / 1000000 % 10)], 137, 81, 20);
        }
        if (totalScore >= 100000) {
          graphics.drawImage(images[11 + (totalScore / 100000 % 10)], 147, 81, 20);
        }
        if (totalScore >= 10000) {
          graphics.drawImage(images[11 + (totalScore / 10000 % 10)], 157, 81, 20);
        }
        if (totalScore >= 1000) {
          graphics.drawImage(images[11 + (totalScore / 1000 % 10)], 167, 81, 20);
        }
        if (totalScore >= 100) {
          graphics.drawImage(images[11 + (totalScore / 100 % 10)], 177, 81, 20);
        }
        if (totalScore >= 10) {
          graphics.drawImage(images[11 + (totalScore / 10 % 10)], 187, 81, 20);
        }
        graphics.drawImage(images[11 + (totalScore % 10)], 197, 81, 20);
      } else {
        // No record yet: placeholder glyphs fill every digit position.
        graphics.drawImage(images[21], 32, 85, 20);
        graphics.drawImage(images[21], 42, 85, 20);
        graphics.drawImage(images[22], 49, 80, 20);
        graphics.drawImage(images[21], 56, 85, 20);
        graphics.drawImage(images[21], 66, 85, 20);
        graphics.drawImage(images[22], 73, 80, 20);
        graphics.drawImage(images[21], 80, 85, 20);
        graphics.drawImage(images[21], 90, 85, 20);
        for (int col = 0; col < 8; col++) {
          graphics.drawImage(images[21], 124 + 10 * col, 85, 20);
        }
      }
    } else if (nextUnlock >= menuCursor - 1) {
      graphics.drawImage(images[43 + menuCursor - 1], 47, 54, 20);
      if (bestScores[menuCursor - 1] != 0) {
        int minTens = bestTimes[menuCursor - 1] / 1000 / 60 / 10 % 10;
        graphics.drawImage(images[11 + minTens], 32, 81, 20);
        int minOnes = bestTimes[menuCursor - 1] / 1000 / 60 % 10;
        graphics.drawImage(images[11 + minOnes], 42, 81, 20);
        graphics.drawImage(images[22], 49, 81 + 1, 20);
        int secTens = bestTimes[menuCursor - 1] / 1000 % 60 / 10 % 10;
        graphics.drawImage(images[11 + secTens], 56, 81, 20);
        int secOnes = bestTimes[menuCursor - 1] / 1000 % 60 % 10;
        graphics.drawImage(images[11 + secOnes], 66, 81, 20);
        graphics.drawImage(images[22], 73, 80, 20);
        int tenths = bestTimes[menuCursor - 1] / 100 % 10;
        graphics.drawImage(images[11 + tenths], 80, 81, 20);
        int hundredths = bestTimes[menuCursor - 1] / 10 % 10;
        graphics.drawImage(images[11 + hundredths], 90, 81, 20);
        if (bestScores[menuCursor - 1] >= 10000000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 10000000 % 10)], 127, 81, 20);
        }
        if (bestScores[menuCursor - 1] >= 1000000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 1000000 % 10)], 137, 81, 20);
        }
        if (bestScores[menuCursor - 1] >= 100000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 100000 % 10)], 147, 81, 20);
        }
        if (bestScores[menuCursor - 1] >= 10000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 10000 % 10)], 157, 81, 20);
        }
        if (bestScores[menuCursor - 1] >= 1000) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 1000 % 10)], 167, 81, 20);
        }
        if (bestScores[menuCursor - 1] >= 100) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 100 % 10)], 177, 81, 20);
        }
        if (bestScores[menuCursor - 1] >= 10) {
          graphics.drawImage(images[11 + (bestScores[menuCursor - 1] / 10 % 10)], 187, 81, 20);
        }
        graphics.drawImage(images[11 + (bestScores[menuCursor - 1] % 10)], 197, 81, 20);
      } else {
        graphics.drawImage(images[21], 32, 85, 20);
        graphics.drawImage(images[21], 42, 85, 20);
        graphics.drawImage(images[22], 49, 80, 20);
        graphics.drawImage(images[21], 56, 85, 20);
        graphics.drawImage(images[21], 66, 85, 20);
        graphics.drawImage(images[22], 73, 80, 20);
        graphics.drawImage(images[21], 80, 85, 20);
        graphics.drawImage(images[21], 90, 85, 20);
        for (int col = 0; col < 8; col++) {
          graphics.drawImage(images[21], 124 + 10 * col, 85, 20);
        }
      }
    } else {
      for (int col = 0; col < 6; col++) {
        graphics.drawImage(images[244], 84 + 12 * col, 54, 20);
      }
      graphics.drawImage(images[21], 32, 85, 20);
      graphics.drawImage(images[21], 42, 85, 20);
      graphics.drawImage(images[22], 49, 80, 20);
      graphics.drawImage(images[21], 56, 85, 20);
      graphics.drawImage(images[21], 66, 85, 20);
      graphics.drawImage(images[22], 73, 80, 20);
      graphics.drawImage(images[21], 80, 85, 20);
      graphics.drawImage(images[21], 90, 85, 20);
      for (int col = 0; col < 8; col++) {
        graphics.drawImage(images[21], 124 + 10 * col, 85, 20);
      }
    }
    // gateStates has 7 entries, one per menuCursor value 0 to 6. When currentZone is 0 only the
    // colour is set and nothing is drawn.
    if (gateStates[menuCursor] > 0 || gameState == 1) {
      if (currentZone == 0) {
        graphics.setColor(10, 3, 105);
      } else {
        graphics.setColor(10, 3, 105);
        // Proportional, plain, small MIDP font. The message is centred horizontally, and anchor 20
        // is TOP|LEFT.
        graphics.drawString(message, screenWidth / 2 - Font.getFont(64, 0, 8).stringWidth(message) / 2, 190 + lineHeight / 2, 20);
      }
    }
  }

  // Each table in the resource is stored column by column.
  private void loadLevelData(int resourceIndex) {
    // Any exception aborts the load silently. A negative count from read() at end of stream also
    // throws, when the array is allocated. Tables are left as far as they were filled.
    try {
      // Old tables are released and collected before the new ones are allocated, so both sets
      // never need to fit in memory together.
      leftSlotTemplates = (int[][]) null;
      System.gc();
      pickupTable = (int[][]) null;
      System.gc();
      bossTable = (int[][]) null;
      System.gc();
      attackTable = (int[][]) null;
      System.gc();
      DataInputStream stream;
      // Header: byte leftSlotCount, byte currentRound, 16-bit pickupCount, byte bottomSlotCount.
      // Column 2 of the six-column tables, and column 1 of pickupTable, are signed 16-bit values.
      // All other fields are single bytes.
      leftSlotCount = (stream = new DataInputStream(this.getClass().getResourceAsStream(GameScreen.resourceFileNames[resourceIndex]))).read();
      currentRound = stream.read();
      pickupCount = stream.readShort();
      bottomSlotCount = stream.read();
      leftSlotTemplates = new int[leftSlotCount][6];
      bossTable = new int[currentRound][6];
      pickupTable = new int[pickupCount][2];
      attackTable = new int[bottomSlotCount][6];
      for (int i = 0; i < leftSlotCount; i++) {
        leftSlotTemplates[i][0] = stream.read();
      }
      for (int i = 0; i < leftSlotCount; i++) {
        leftSlotTemplates[i][1] = stream.read();
      }
      for (int i = 0; i < leftSlotCount; i++) {
        leftSlotTemplates[i][2] = stream.readShort();
      }
      for (int i = 0; i < leftSlotCount; i++) {
        leftSlotTemplates[i][3] = stream.read();
      }
      for (int i = 0; i < leftSlotCount; i++) {
        leftSlotTemplates[i][4] = stream.read();
      }
      for (int i = 0; i < leftSlotCount; i++) {
        leftSlotTemplates[i][5] = stream.read();
      }
      for (int i = 0; i < currentRound; i++) {
        bossTable[i][0] = stream.read();
      }
      for (int i = 0; i < currentRound; i++) {
        bossTable[i][1] = stream.read();
      }
      // bestDistance becomes the largest column-2 value of bossTable. It stays 0 when every value
      // is zero or negative.
      bestDistance = 0;
      for (int i = 0; i < currentRound; i++) {
        bossTable[i][2] = stream.readShort();
        if (GameScreen.bestDistance < bossTable[i][2]) {
          GameScreen.bestDistance = bossTable[i][2];
        }
      }
      for (int i = 0; i < currentRound; i++) {
        bossTable[i][3] = stream.read();
      }
      for (int i = 0; i < currentRound; i++) {
        bossTable[i][4] = stream.read();
      }
      for (int i = 0; i < currentRound; i++) {
        bossTable[i][5] = stream.read();
      }
      for (int i = 0; i < pickupCount; i++) {
        pickupTable[i][0] = stream.read();
      }
      for (int i = 0; i < pickupCount; i++) {
        pickupTable[i][1] = stream.readShort();
      }
      for (int i = 0; i < bottomSlotCount; i++) {
        attackTable[i][0] = stream.read();
      }
      for (int i = 0; i < bottomSlotCount; i++) {
        attackTable[i][1] = stream.read();
      }
      for (int i = 0; i < bottomSlotCount; i++) {
        attackTable[i][2] = stream.readShort();
      }
      for (int i = 0; i < bottomSlotCount; i++) {
        attackTable[i][3] = stream.read();
      }
      for (int i = 0; i < bottomSlotCount; i++) {
        attackTable[i][4] = stream.read();
      }
      for (int i = 0; i < bottomSlotCount; i++) {
        attackTable[i][5] = stream.read();
      }
      stream.close();
    } catch (Exception ex) {
    }
  }

  private void updateGameState() {
    switch (gameState) {
      case 0:
        if (currentTrack != -1) {
          currentTrack++;
        }
        this.handleInput(characterType);
        break;
      case 1:
        frameStartMs = System.currentTimeMillis();
        // A deadlineMs of 0 means the countdown has not started yet. The first tick arms it 1500
        // ms ahead.
        if (deadlineMs == 0L) {
          frameStartMs = System.currentTimeMillis();
          deadlineMs = frameStartMs + 1500L;
          break;
        }
        // When the countdown expires, play starts. startTime is reset so state 2 seeds its key
        // masks on its first tick.
        if (deadlineMs - frameStartMs <= 0L) {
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
        if (!comboActive) {
          elapsedMillis2 += 100;
          // Each tick adds 100 ms plus 10 ms per unit of the last digit of bonusCount, which is
          // then cleared. For example, bonusCount 13 adds 130 ms.
          elapsedMillis2 += bonusCount % 10 * 10;
          bonusCount = 0;
        }
        if (startTime == 0L) {
          // On the first tick after state 1, both key masks are seeded with 0x100000. That bit is
          // inside 0x100020, so this tick goes through the action branch as if the key were held.
          startTime = 1L;
          keyMask = 1048576;
          heldKeys = 1048576;
        }
        // Anything above 3599999 ms is pinned to 3599990, the largest value the mm:ss.hh display
        // can show (59:59.99).
        if (elapsedMillis2 / 10 > 359999) {
          elapsedMillis2 = 3599990;
        }
        if (comboActive) {
          animFrame();
        }
        if ((heldKeys & 0x100020) != 0 && !comboActive) {
          // actionPressed latches the press, so holding the key fires the action once. It is
          // cleared only when the action bits are released.
          if ((isGameOver || !grounded || bounceCount < 3) && !actionPressed) {
            actionPressed = true;
            isGameOver = false;
            if (!grounded) {
              maxScrollY = 0;
              bonusEnabled = false;
              bestScore = 0;
            } else if (activeSlots[activeSlot][0] == 3) {
              // A new jump starts only when dropCount is below its start value. Slot type 3 uses
              // 44 and other slots use 32.
              if (dropCount < 44) {
                dropCount = -44;
                animIds[1] = 23;
                animPlaying[1] = true;
                jumping = true;
              }
              maxScrollY = 0;
              bonusEnabled = false;
              bestScore = 0;
            } else {
              if (dropCount < 32) {
                dropCount = -32;
                jumping = true;
                if (activeSlots[activeSlot][0] == 1) {
                  if (characterType == 2 || characterType == 5) {
                    animIds[1] = 27;
                  } else if (characterType == 1) {
                    animIds[1] = 36;
                  } else {
                    animIds[1] = 26;
                  }
                } else {
                  animIds[1] = 22;
                }
                animPlaying[1] = true;
              }
              maxScrollY = 0;
              bonusEnabled = false;
              bestScore = 0;
              // A type-1 slot is consumed by the jump. Its position is copied into itemTakenData
              // and the slot is zeroed.
              if (activeSlots[activeSlot][0] == 1) {
                itemTakenFlags[activeSlot] = true;
                itemTakenData[activeSlot][0] = 0;
                itemTakenData[activeSlot][1] = activeSlots[activeSlot][1] + enemyOffsetX[activeSlot];
                itemTakenData[activeSlot][2] = activeSlots[activeSlot][2];
                activeSlots[activeSlot][2] = 0;
                activeSlots[activeSlot][1] = 0;
                animTimers[activeSlot] = 0;
              }
            }
            grounded = true;
          }
        } else if ((keyMask & 0x200000) != 0) {
          if (!comboActive) {
            gameState = 9;
            setHudText(1, "标题   ");
            setHudText(0, "   返回游戏");
            if (!musicMuted) {
              returnToMenu = true;
              stopMusic();
            }
            if (currentAnimIds[0] == 18) {
              animIds[0] = 11 + characterType;
            }
          }
          canLoad = true;
          this.repaint();
        } else if ((heldKeys & 0x100020) == 0) {
          actionPressed = false;
        }
        // Steering is only read while grounded, not flashing and not falling, and only after more
        // than two bounces.
        if (grounded && !flashing && !fallingFlag && bounceCount > 2) {
          if ((heldKeys & 0x40040) != 0) {
            if (bounceCount != 0 || !comboActive) {
              if (combo < 0) {
                combo = 0;
              } else {
                // Pressing the same direction again roughly doubles the speed and adds 4: 0 → 4 →
                // 12, clamped to 10. Pressing the opposite direction first drops combo to 0.
                combo += combo + 4;
                if (combo > 10) {
                  combo = 10;
                }
              }
            }
            facingRight = true;
          }
          if ((heldKeys & 0x10010) != 0) {
            if (bounceCount != 0 || !comboActive) {
              if (combo > 0) {
                combo = 0;
              } else {
                combo += combo - 4;
                if (combo < -10) {
                  combo = -10;
                }
              }
            }
            facingRight = false;
          }
        }
        // Combo moves the ball every tick and then decays by 2 toward zero. It only ever holds
        // even values, so the decay stops exactly at 0.
        ballX += combo;
        if (combo < 0) {
          combo += 2;
        }
        if (combo > 0) {
          combo -= 2;
        }
        // Flashing clears once the speed drops below the maximum of 10.
        if (Math.abs(combo) < 10) {
          flashing = false;
        }
        if (grounded) {
          clampPosition();
          if (!comboActive && (exitingFlag || animState != 24)) {
            updateSlots();
          }
          updateObstacles();
          if (!exitingFlag && !comboActive) {
            animateSlots();
          }
          updatePlayerPhysics();
          updateJumpState();
          updateTimers();
          updateEffects();
          tickTimer();
        }
        if (!exitingFlag && animState == 24) {
          // When buttonHeld is set, updateState waits until more than 10 ms have elapsed.
          if (!buttonHeld || buttonHeld && elapsedMs > 10L) {
            updateState(characterType);
          }
          checkCollision();
        }
        if (fallCounting && ballDirection < 0) {
          charIndex++;
        }
        checkWinCondition();
        break;
      case 3:
        if ((keyMask & 0x300020) != 0) {
          resetAndLoadGame(characterType);
          gameState = 1;
          clearScreen = true;
          animPlaying[0] = true;
          animIds[0] = 18;
        }
        // Exact comparison: this fires only when 0x400000 is the sole bit set.
        if (keyMask == 4194304) {
          nextState = 1;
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
        this.handleInput(characterType + 1);
        break;
      case 6:
        // State 6 lasts a single tick. It sets up the intro and moves on to state 7.
        this.showStageIntro(7);
        currentTrack = 2;
        animIds[0] = 34;
        animPlaying[0] = true;
        animIds[1] = 4;
        animPlaying[1] = true;
        needsRedraw = true;
        clearScreen = true;
        gameState = 7;
        break;
      case 7:
        if (currentTrack != -1) {
          currentTrack++;
        }
        this.handleInput(7);
        break;
      case 8:
        // Any key leaves this screen and returns to the menu with the cursor at 0.
        if (keyMask != 0) {
          nextState = 1;
          showLoadingScreen();
          gameState = 0;
          menuCursor = 0;
          setHudText(1, " ");
          if (!musicMuted) {
            setHudText(0, "音乐 开");
          } else {
            setHudText(0, "音乐 关");
          }
          clearScreen = true;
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
   * Result screen. resultTally[0] holds the targets and resultTally[1] the displayed values. Only
   * column 3 counts up over time.
   */
  private void updateLevelEntry() {
    // The first press completes the tally. A press after the values match moves on to the stage.
    if ((keyMask & 0x300020) != 0) {
      if (resultTally[0][3] != resultTally[1][3]) {
        // Skip the tally animation: show the final values at once.
        for (int index = 0; index < 4; index++) {
          resultTally[1][index] = resultTally[0][index];
        }
        if (!musicMuted) {
        }
      } else {
        setHudText(0, "进入");
        setHudText(1, "");
        showStageIntro(characterType + 1);
        currentTrack = 2;
        animIds[0] = 3;
        animPlaying[0] = true;
        animIds[1] = 4;
        animPlaying[1] = true;
        needsRedraw = true;
        clearScreen = true;
        gameState = 5;
      }
    }
    // Retriggered every tick while the first tallied value is zero.
    if (resultTally[1][0] == 0) {
      animIds[1] = 21;
      animPlaying[1] = true;
    }
    // The count step is 1000 for targets above 2000, otherwise 100, and it is clamped at the
    // target. For example, a target of 2500 shows 1000, 2000, 2500.
    if (resultTally[0][3] != resultTally[1][3]) {
      if (resultTally[0][3] > 2000) {
        resultTally[1][3] += 1000;
      } else {
        resultTally[1][3] += 100;
      }
      if (resultTally[1][3] >= resultTally[0][3]) {
        resultTally[1][3] = resultTally[0][3];
      }
    }
  }
}
