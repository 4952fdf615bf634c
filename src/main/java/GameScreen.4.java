import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends GameCanvas implements Runnable {
   private static Image[] images = new Image[251];

   private static boolean clearScreen;
   private static boolean needsRedraw;
   private static long elapsedMs;
   private static boolean paused;
   private static int scrollY2;


   private static int gameState;
   private static int subStep;
   private static int nextState;
   private static int characterType;

   private static int leftMargin;
   private static int inputBuffer;
   private static int cameraY;
   private static int cursorX;
   private static int offsetX;
   private static int offsetY;
   private static int velX;
   private static int velY;
   private static int momentumX;
   private static int momentumY;
   private static long phaseStartMillis;

   private static int menuCursor;
   private static int keyMask;
   private static long deadlineMs;
   private static int currentTrack;


   private static int screenHeight = 240;

   private static int screenWidth = 240;

   private static int[] cellValues = new int[180];

   private static int[] boxes = new int[45];

   private static int bestDistance;

   private static int[] animIds = new int[2];

   private static int[] animFrames2 = new int[2];

   private static boolean[] animPlaying = new boolean[2];

   private static boolean musicMuted;

   private static boolean fireHeld;

   private static int cameraOffset;

   private static int[][] activeSlots = new int[2][2];

   private static int[] enemyOffsetX = new int[10];

   private static int fadeFrame;

   private static int[] animTimers = new int[10];

   private static boolean stageActive;


   private static int elapsedMillis2;
   private static boolean showingHud = false;

   private static int bonusCount;


   private static int nextUnlock;
   private static int[] bestTimes = new int[6];
   private static int[] bestScores = new int[6];

   /**
    * Draws the player image at images[151 + characterType]. fadeFrame 1 to 4 shakes it 2 pixels
    * vertically and 5 to 8 shakes it 2 pixels horizontally. Any other value draws it unshaken.
    */
   private static void drawCharacter(Graphics g) {
      int shakeY = 0;
      int shakeX = 0;
      switch(fadeFrame) {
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
      if(elapsedMs % 2L == 0L) {
         // offsetX and offsetY are in hundredths of a pixel, so 250 moves the sprite 2 pixels. y
         // is subtracted from screenHeight, so a larger cameraY draws higher. Anchor 20 is TOP |
         // LEFT.
         g.drawImage(images[151 + characterType], cursorX + offsetX / 100 - invulnTimer / 2 + shakeX, screenHeight - (cameraY + offsetY / 100) + scrollY2 - blinkTimer / 2 - cameraOffset + shakeY, 20);
      }
   }

   private static int animId;
   private static int blinkTimer;
   private static int invulnTimer;
   private static boolean stageEnded;


   /**
    * Returns the direction of (dx, dy) in half-degree units, 0 to 720, the same scale sinFromTable
    * takes. Negative dy gives 0, positive dx 180, positive dy 360 and negative dx 540, so values
    * rise clockwise when y grows downward. Both zero gives 360.
    */
   private static int angleOf(int dx, int dy) {
      int result = 0;
      int ratio = 0;
      int step = 0;
      // Both magnitudes get 15 fractional bits, so the ratio below is fixed point with 32768
      // meaning one. Magnitudes of 65536 or more no longer fit in an int after this shift.
      int absX = Math.abs(dx) << 15;
      int absY = Math.abs(dy) << 15;
      // Shifting back tests for a zero component without dividing by it.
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
         // The smaller magnitude is always divided by the larger, so ratio stays within 0..32768
         // and the table only has to span one eighth of a turn. Example: dx = 3, dy = -4 gives 3 *
         // 32768 / 4 = 24576.
         if(absX > absY) {
            ratio = absY / (absX >> 15);
            steep = 1;
         } else {
            ratio = absX / (absY >> 15);
            steep = 0;
         }

         // find the table step matching the tangent ratio
         for(step = 0; step < 45 && ratio >= boxes[step]; ++step) {
         }

         result = step;
         // When |dx| > |dy| the step was measured from the x axis, so it is turned into the angle
         // from the y axis.
         if(steep == 1) {
            result = 90 - step;
         }

         // These two mirrors move the first-quadrant angle into the other quadrants, leaving
         // result in whole degrees, 0..360.
         if(dy >= 0) {
            result = 180 - result;
         }

         if(dx < 0) {
            result = 360 - result;
         }

         // Doubling maps whole degrees onto the 720-step circle.
         return result * 2;
      }
   }

   private static int sinFromTable(int angleValue) {
      // the table holds one quadrant; the others are mirrored from it
      int index;
      // angleValue must not be negative: % keeps the sign, and a negative index fails on the
      // array. Example: 200 reads cellValues[159], 400 reads -cellValues[40] and 700 reads
      // -cellValues[19].
      if((index = angleValue % 720) < 180) {
         angleValue = cellValues[index];
      } else if(index < 360) {
         angleValue = cellValues[359 - index];
      } else if(index < 540) {
         angleValue = -cellValues[index - 360];
      } else {
         angleValue = -cellValues[719 - index];
      }

      return angleValue;
   }






   /**
    * Motion and timers are reset before the layout, so every stage starts at rest. A stage outside
    * 0..5 gets only this reset and keeps the previous slots, cursorX and cameraY.
    */
   private static void setupStage(int stage) {
      stageActive = true;

      stageEnded = false;
      animId = 0;
      offsetX = offsetY = 0;
      velX = velY = momentumX = momentumY = 0;
      phaseStartMillis = 0L;
      // In every slot, x columns 1, 3 and 4 add inputBuffer / 2 and column 2 adds scrollY2 +
      // screenHeight. Column 1 always lies between columns 3 and 4.
      switch(stage) {
      case 0:
         activeSlots[0][0] = 0;
         activeSlots[0][1] = 33 + inputBuffer / 2;
         activeSlots[0][2] = scrollY2 + screenHeight + (20 - leftMargin / 2) + 10;
         activeSlots[0][3] = 33 + inputBuffer / 2;
         activeSlots[0][4] = 33 + inputBuffer / 2;
         activeSlots[0][5] = 0;
         enemyOffsetX[0] = 0;
         animTimers[0] = 0;
         activeSlots[1][0] = 0;
         activeSlots[1][1] = 165 + inputBuffer / 2;
         activeSlots[1][2] = scrollY2 + screenHeight + (20 - leftMargin / 2) + 10;
         activeSlots[1][3] = 165 + inputBuffer / 2;
         activeSlots[1][4] = 165 + inputBuffer / 2;
         activeSlots[1][5] = 0;
         enemyOffsetX[1] = 0;
         animTimers[1] = 0;
         activeSlots[2][0] = 0;
         activeSlots[2][1] = 99 + inputBuffer / 2;
         activeSlots[2][2] = scrollY2 + screenHeight + (20 - leftMargin / 2) + 10;
         activeSlots[2][3] = 99 + inputBuffer / 2;
         activeSlots[2][4] = 99 + inputBuffer / 2;
         activeSlots[2][5] = 0;
         enemyOffsetX[2] = 0;
         animTimers[2] = 0;
         activeSlots[3][0] = 0;
         activeSlots[3][1] = 99 + inputBuffer / 2;
         activeSlots[3][2] = scrollY2 + screenHeight + (80 - leftMargin / 2) + 10;
         activeSlots[3][3] = 57 + inputBuffer / 2;
         activeSlots[3][4] = 141 + inputBuffer / 2;
         activeSlots[3][5] = 0;
         enemyOffsetX[3] = 0;
         animTimers[3] = 0;
         cursorX = 120;
         cameraY = scrollY2 + screenHeight + 192;
         subStep = 6;
         break;
      case 1:
         for(int slot = 0; slot < 4; ++slot) {
            activeSlots[slot][0] = 1;
            activeSlots[slot][1] = slot * 66 + inputBuffer / 2;
            activeSlots[slot][2] = scrollY2 + screenHeight + 20 - leftMargin / 2 + 10;
            activeSlots[slot][3] = slot * 66 + inputBuffer / 2;
            activeSlots[slot][4] = slot * 66 + inputBuffer / 2;
            activeSlots[slot][5] = 0;
            enemyOffsetX[slot] = 0;
            animTimers[slot] = 0;
         }

         activeSlots[4][0] = 0;
         activeSlots[4][1] = 33 + inputBuffer / 2;
         activeSlots[4][2] = scrollY2 + screenHeight + 50 - leftMargin / 2 + 10;
         activeSlots[4][3] = 33 + inputBuffer / 2;
         activeSlots[4][4] = 165 + inputBuffer / 2;
         activeSlots[4][5] = 0;
         enemyOffsetX[4] = 0;
         animTimers[4] = 0;
         activeSlots[5][0] = 0;
         activeSlots[5][1] = 132 + inputBuffer / 2;
         activeSlots[5][2] = scrollY2 + screenHeight + (80 - leftMargin / 2) + 10;
         activeSlots[5][3] = 66 + inputBuffer / 2;
         activeSlots[5][4] = 132 + inputBuffer / 2;
         activeSlots[5][5] = 1;
         enemyOffsetX[5] = 0;
         animTimers[5] = 0;
         cursorX = 120;
         cameraY = scrollY2 + screenHeight + 202;
         subStep = 6;
         break;
      case 2:
         activeSlots[0][0] = 0;
         activeSlots[0][1] = 99 + inputBuffer / 2;
         activeSlots[0][2] = scrollY2 + screenHeight + (20 - leftMargin / 2) + 10;
         activeSlots[0][3] = 99 + inputBuffer / 2;
         activeSlots[0][4] = 99 + inputBuffer / 2;
         activeSlots[0][5] = 0;
         enemyOffsetX[0] = 0;
         animTimers[0] = 0;
         activeSlots[1][0] = 0;
         activeSlots[1][1] = 0 + inputBuffer / 2;
         activeSlots[1][2] = scrollY2 + screenHeight + (50 - leftMargin / 2) + 10;
         activeSlots[1][3] = 0 + inputBuffer / 2;
         activeSlots[1][4] = 33 + inputBuffer / 2;
         activeSlots[1][5] = 0;
         enemyOffsetX[1] = 0;
         animTimers[1] = 0;
         activeSlots[2][0] = 3;
         activeSlots[2][1] = 198 + inputBuffer / 2;
         activeSlots[2][2] = scrollY2 + screenHeight + (50 - leftMargin / 2) + 10;
         activeSlots[2][3] = 165 + inputBuffer / 2;
         activeSlots[2][4] = 198 + inputBuffer / 2;
         activeSlots[2][5] = 1;
         enemyOffsetX[2] = 0;
         animTimers[2] = 0;
         cursorX = 120;
         cameraY = scrollY2 + screenHeight + 192;
         subStep = 6;
         break;
      case 3:
         activeSlots[0][0] = 0;
         activeSlots[0][1] = 66 + inputBuffer / 2;
         activeSlots[0][2] = scrollY2 + screenHeight + (20 - leftMargin / 2) + 10;
         activeSlots[0][3] = 33 + inputBuffer / 2;
         activeSlots[0][4] = 66 + inputBuffer / 2;
         activeSlots[0][5] = 1;
         enemyOffsetX[0] = 0;
         animTimers[0] = 0;
         activeSlots[1][0] = 0;
         activeSlots[1][1] = 132 + inputBuffer / 2;
         activeSlots[1][2] = scrollY2 + screenHeight + (20 - leftMargin / 2) + 10;
         activeSlots[1][3] = 132 + inputBuffer / 2;
         activeSlots[1][4] = 153 + inputBuffer / 2;
         activeSlots[1][5] = 0;
         enemyOffsetX[1] = 0;
         animTimers[1] = 0;
         activeSlots[2][0] = 0;
         activeSlots[2][1] = 132 + inputBuffer / 2;
         activeSlots[2][2] = scrollY2 + screenHeight + (80 - leftMargin / 2) + 10;
         activeSlots[2][3] = 132 + inputBuffer / 2;
         activeSlots[2][4] = 153 + inputBuffer / 2;
         activeSlots[2][5] = 1;
         enemyOffsetX[2] = 0;
         animTimers[2] = 0;
         activeSlots[3][0] = 2;
         activeSlots[3][1] = 99 + inputBuffer / 2;
         activeSlots[3][2] = scrollY2 + screenHeight + (160 - leftMargin / 2) + 10;
         activeSlots[3][3] = 78 + inputBuffer / 2;
         activeSlots[3][4] = 99 + inputBuffer / 2;
         activeSlots[3][5] = 0;
         enemyOffsetX[3] = 0;
         animTimers[3] = 0;
         cursorX = 120;
         cameraY = scrollY2 + screenHeight + 216;
         subStep = 6;
         break;
      case 4:
         activeSlots[0][0] = 0;
         activeSlots[0][1] = 0 + inputBuffer / 2;
         activeSlots[0][2] = scrollY2 + screenHeight + (20 - leftMargin / 2) + 10;
         activeSlots[0][3] = 0 + inputBuffer / 2;
         activeSlots[0][4] = 33 + inputBuffer / 2;
         activeSlots[0][5] = 0;
         enemyOffsetX[0] = 0;
         animTimers[0] = 0;
         activeSlots[1][0] = 0;
         activeSlots[1][1] = 198 + inputBuffer / 2;
         activeSlots[1][2] = scrollY2 + screenHeight + (20 - leftMargin / 2) + 10;
         activeSlots[1][3] = 165 + inputBuffer / 2;
         activeSlots[1][4] = 198 + inputBuffer / 2;
         activeSlots[1][5] = 1;
         enemyOffsetX[1] = 0;
         animTimers[1] = 0;
         activeSlots[2][0] = 3;
         activeSlots[2][1] = 99 + inputBuffer / 2;
         activeSlots[2][2] = scrollY2 + screenHeight + (40 - leftMargin / 2) + 10;
         activeSlots[2][3] = 66 + inputBuffer / 2;
         activeSlots[2][4] = 165 + inputBuffer / 2;
         activeSlots[2][5] = 1;
         enemyOffsetX[2] = 0;
         animTimers[2] = 0;
         activeSlots[3][0] = 2;
         activeSlots[3][1] = 99 + inputBuffer / 2;
         activeSlots[3][2] = scrollY2 + screenHeight + (160 - leftMargin / 2) + 10;
         activeSlots[3][3] = 66 + inputBuffer / 2;
         activeSlots[3][4] = 165 + inputBuffer / 2;
         activeSlots[3][5] = 0;
         enemyOffsetX[3] = 0;
         animTimers[3] = 0;
         cursorX = 120;
         cameraY = scrollY2 + screenHeight + 240;
         subStep = 6;
         break;
      case 5:
         activeSlots[0][0] = 0;
         activeSlots[0][1] = 33 + inputBuffer / 2;
         activeSlots[0][2] = scrollY2 + screenHeight + (20 - leftMargin / 2) + 10;
         activeSlots[0][3] = 33 + inputBuffer / 2;
         activeSlots[0][4] = 165 + inputBuffer / 2;
         activeSlots[0][5] = 1;
         enemyOffsetX[0] = 0;
         animTimers[0] = 0;
         activeSlots[1][0] = 3;
         activeSlots[1][1] = 165 + inputBuffer / 2;
         activeSlots[1][2] = scrollY2 + screenHeight + (40 + leftMargin / 2) + 10;
         activeSlots[1][3] = 33 + inputBuffer / 2;
         activeSlots[1][4] = 165 + inputBuffer / 2;
         activeSlots[1][5] = 0;
         enemyOffsetX[1] = 0;
         animTimers[1] = 0;
         activeSlots[2][0] = 2;
         activeSlots[2][1] = 33 + inputBuffer / 2;
         activeSlots[2][2] = scrollY2 + screenHeight + (160 - leftMargin / 2) + 10;
         activeSlots[2][3] = 12 + inputBuffer / 2;
         activeSlots[2][4] = 54 + inputBuffer / 2;
         activeSlots[2][5] = 1;
         enemyOffsetX[2] = 0;
         animTimers[2] = 0;
         activeSlots[3][0] = 2;
         activeSlots[3][1] = 165 + inputBuffer / 2;
         activeSlots[3][2] = scrollY2 + screenHeight + (160 - leftMargin / 2) + 10;
         activeSlots[3][3] = 144 + inputBuffer / 2;
         activeSlots[3][4] = 186 + inputBuffer / 2;
         activeSlots[3][5] = 0;
         enemyOffsetX[3] = 0;
         animTimers[3] = 0;
         cursorX = 120;
         cameraY = scrollY2 + screenHeight + 216;
         // Only stage 5 sets subStep to 10; the other stages use 6.
         subStep = 10;
      }

   }


   /**
    * State 0 waits for a confirm or music key, state 1 moves over six entries, 0..5, and state 2
    * picks among entries 0..nextUnlock.
    */
   private void processMenuKeys() {
      switch(gameState) {
      case 0:
         // showingHud takes this branch without any key and is then cleared, so it acts only once.
         if((keyMask & 1048608) != 0 || showingHud) {
            clearScreen = true;
            gameState = 1;
            needsRedraw = true;
            setHudText(0, "确定");
            setHudText(1, " ");
            if(showingHud) {
               clearScreen = false;
               showingHud = false;
            }

            animIds[1] = 2;
            animPlaying[1] = true;
         } else if((keyMask & 2097152) != 0) {
            if(!musicMuted) {
               stopMusic();
               musicMuted = true;
               setHudText(0, "音乐 关");
            } else {
               musicMuted = false;
               setHudText(0, "音乐 开");
               animPlaying[0] = true;
            }
         } else if((keyMask & 4194304) != 0 && !musicMuted) {
            return;
         }
         break;
      case 1:
         // 3145760 is 1048608 + 2097152, so either key group tested in state 0 confirms here.
         if((keyMask & 3145760) != 0) {
            switch(menuCursor) {
            case 0:
               gameState = 2;
               clearScreen = true;
               needsRedraw = true;
               animIds[1] = 2;
               animPlaying[1] = true;
               setHudText(0, "确定");
               setHudText(1, "返回");
               break;
            case 1:
               nextState = 4;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
               clearScreen = false;
               break;
            case 2:
               nextState = 5;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
               clearScreen = true;
               setHudText(0, "");
               setHudText(1, "返回");
               break;
            case 3:
               nextState = 6;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
               clearScreen = true;
               setHudText(0, "");
               setHudText(1, "返回");
               break;
            case 4:
               // Entry 4 releases images 66..71 before it leaves the menu.
               unloadImageRange();
               nextState = 3;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
               clearScreen = true;
               setHudText(0, "");
               setHudText(1, "返回");
               break;
            case 5:
               nextState = 7;
               gameState = 0;
               menuCursor = 0;
               needsRedraw = true;
            }
         } else if((keyMask & 4194304) != 0) {
            setHudText(1, " ");
         } else if((keyMask & 65552) != 0) {
            --menuCursor;
            if(menuCursor < 0) {
               menuCursor = 5;
            }

            clearScreen = true;
            needsRedraw = true;
            animIds[1] = 1;
            animPlaying[1] = true;
         } else if((keyMask & 262208) != 0) {
            ++menuCursor;
            if(menuCursor > 5) {
               menuCursor = 0;
            }

            clearScreen = true;
            needsRedraw = true;
            animIds[1] = 1;
            animPlaying[1] = true;
         }
         break;
      case 2:
         if((keyMask & 131076) != 0) {
            --menuCursor;
            needsRedraw = true;
            if(menuCursor < 0) {
               // Wrapping to nextUnlock limits the choice to 0..nextUnlock. nextUnlock comes from
               // the saved record.
               menuCursor = nextUnlock;
            }

            clearScreen = true;
            animIds[1] = 1;
            animPlaying[1] = true;
         } else if((keyMask & 524544) != 0) {
            ++menuCursor;
            needsRedraw = true;
            if(menuCursor > nextUnlock) {
               menuCursor = 0;
            }

            clearScreen = true;
            animIds[1] = 1;
            animPlaying[1] = true;
         } else if((keyMask & 3145760) != 0) {
            gameState = 0;
            needsRedraw = true;
            nextState = 2;
            // The chosen entry becomes characterType, which also picks the sprite in
            // drawCharacter. Entry 0 goes through showStageIntro, and any other entry loads the
            // game directly.
            characterType = menuCursor;
            menuCursor = 0;
            clearScreen = true;
            if(characterType != 0) {
               currentTrack = 0;
               clearScreen = true;
               menuCursor = 0;
               gameState = 1;
               nextState = 2;
               clearScreen = true;
               resetAndLoadGame(characterType);
               animPlaying[0] = true;
               animIds[0] = 18;
            } else {
               setHudText(0, "进入");
               setHudText(1, "");
               showStageIntro(0);
               currentTrack = 2;
               animIds[1] = 5;
               animPlaying[1] = true;
               animIds[0] = 3;
               animPlaying[0] = true;
            }

            // These counters are cleared on both paths above.
            deadlineMs = 0L;
            elapsedMillis2 = 0;
            bonusCount = 0;
         } else if((keyMask & 4194304) != 0) {
            menuCursor = 0;
            gameState = 1;
            clearScreen = true;
            needsRedraw = true;
            setHudText(0, "确定");
            setHudText(1, " ");
         }
      }

   }

   private static void saveRecords() {
      RecordStore store = null;
      ByteArrayOutputStream stream = null;
      DataOutputStream dataStream = null;

      try {
         // Deleting first leaves the new record as the only one in a fresh store, so it gets ID 1,
         // the ID loadRecords reads. A missing store throws here and is ignored.
         RecordStore.deleteRecordStore("SonicJump");
      } catch (RecordStoreException ignored) {
         ;
      }

      try {
         store = RecordStore.openRecordStore("SonicJump", true);
         stream = new ByteArrayOutputStream();
         dataStream = new DataOutputStream(stream);
         // The record is 13 ints, 52 bytes: nextUnlock, six best times, then six best scores.
         // loadRecords must read in this same order.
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

   private static void loadRecords() {
      RecordStore store = null;
      DataInputStream dataStream = null;
      ByteArrayInputStream stream = null;

      try {
         // Passing true creates an empty store on first run. getRecord(1) then throws, and every
         // field keeps its current value. A short record replaces the fields read before the end
         // and leaves the rest as they were.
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
            // Streams close before the store, and one close failing skips the closes after it.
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
    * State 1 lasts one call, then returns to state 0 with a redraw. The cursor here wraps within
    * 0..6, not 0..5.
    */
   private static void updateStartMenu() {
      switch(gameState) {
      case 0:
         if((keyMask & 3145760) != 0) {
            gameState = 1;
            needsRedraw = true;
            currentTrack = -1;
            if(animFrames2[1] >= 5 && animFrames2[1] <= 10 || musicMuted) {
               break;
            }

            return;
         } else if((keyMask & 4194304) != 0) {
            // References to images 66..71 are dropped before the menu is left.
            for(int index = 66; index < 72; ++index) {
               if(images[index] != null) {
                  images[index] = null;
               }
            }

            // The menu is left with the cursor on entry 4.
            menuCursor = 4;
            nextState = 1;
            gameState = 1;
            needsRedraw = true;
            setHudText(0, "确定");
            setHudText(1, " ");
            fireHeld = false;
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
         loadResource(index, 0);
      }

   }



}
