import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

	private static int screenHeight = 240;
	private static int screenWidth = 240;
	private Graphics graphics = getGraphics();
	private static int[] cellValues = new int[180];
	private static int[] boxes = new int[45];
	private static int battleTimer;
	private static int[] animIds = new int[2];
	private static int[] animFrames2 = new int[2];
	private static boolean[] animPlaying = new boolean[2];
	private static boolean musicMuted;
	private static int blinkClock;
	private static boolean actionPressed;
	private static int levelIndex;
	private static int bonusPoints;
	private static int animFrame;
	private static int[][] gridSlots = new int[2][4];
	private static int cursorX;
	private static int cameraY;
	private static int invulnTimer;
	private static int blinkTimer;
	private static boolean facingLeft;
	private static int bounceCount;
	private static int bounceIndex;
	private static boolean needsRedraw;
	private static int nextState;
	private static int dialogX;
	private static int dialogY;
	private static int loadTotal;
	private static int characterType;
	private static int buttonWidth;
	private static int buttonHeight;
	private static int bodyOffset;
	private static int iconHeight;
	private static int exitFlag;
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
	private static int cameraOffset;
	private static int nextUnlock;
	private static int animTimer;
	private static boolean blinkEnabled;
	private static int[][] leftSlotTemplates = new int[2][2];
	private static int[][] activeSlots = new int[2][2];
	private static int leftMargin;
	private static int 指码数;
	private static int hazardHeight;
	private static int bottomMargin;
	private static int[][] bossTable = new int[2][2];
	private static int[][] activeBoss = new int[2][2];
	private static int[][] boxC = new int[2][2];
	private static int[][] activeCells = new int[2][2];
	private static int[][] attackTable = new int[2][2];
	private static int[][] activeAttacks = new int[2][2];
	private static int leftSlotIndex;
	private static int bossTableIndex;
	private static int hitboxX;
	private static int attackTableIndex;
	private static boolean canLoad;
	private static Image[] images = new Image[251];
	private static boolean clearScreen;

	private void resetTables(int level) {
		loadLevelData(level);
		// Each table is dropped and collected before its replacement is made, so the old and new
		// arrays are never held at once on a small heap.
		activeSlots = null;
		System.gc();
		activeSlots = new int[10][6];
		activeBoss = null;
		System.gc();
		activeBoss = new int[10][6];
		activeCells = null;
		System.gc();
		activeCells = new int[40][2];
		activeAttacks = null;
		System.gc();
		activeAttacks = new int[10][6];
		leftSlotIndex = 0;
		bossTableIndex = 0;
		hitboxX = 0;
		attackTableIndex = 0;
		// leftSlotTemplates is copied without a guard, so it must have at least 10 rows of 6
		// values each.
		for (int row = 0; row < 10; row++) {
			activeSlots[row][0] = leftSlotTemplates[leftSlotIndex][0];
			activeSlots[row][1] = leftSlotTemplates[leftSlotIndex][1];
			activeSlots[row][2] = leftSlotTemplates[leftSlotIndex][2];
			activeSlots[row][3] = leftSlotTemplates[leftSlotIndex][3];
			activeSlots[row][4] = leftSlotTemplates[leftSlotIndex][4];
			activeSlots[row][5] = leftSlotTemplates[leftSlotIndex][5];
			leftSlotIndex++;
			// A boss table shorter than 10 rows ends the copy through the caught exception. The
			// index advances only on a full copy, and the rows left over stay zero.
			try {
				activeBoss[row][0] = bossTable[bossTableIndex][0];
				activeBoss[row][1] = bossTable[bossTableIndex][1];
				activeBoss[row][2] = bossTable[bossTableIndex][2];
				bossTableIndex++;
			} catch (Exception localException) {
			}
			// The same rule applies to attackTable: missing rows leave the remaining activeAttacks
			// rows zero.
			try {
				activeAttacks[row][0] = attackTable[attackTableIndex][0];
				activeAttacks[row][1] = attackTable[attackTableIndex][1];
				activeAttacks[row][2] = attackTable[attackTableIndex][2];
				activeAttacks[row][3] = attackTable[attackTableIndex][3];
				activeAttacks[row][4] = attackTable[attackTableIndex][4];
				activeAttacks[row][5] = attackTable[attackTableIndex][5];
				attackTableIndex++;
			} catch (Exception localException1) {
			}
		}
		// This loop has no guard, so boxC must have at least 40 rows.
		for (int row = 0; row < 40; row++) {
			activeCells[row][0] = boxC[hitboxX][0];
			activeCells[row][1] = boxC[hitboxX][1];
			hitboxX++;
		}
	}

	// Reads a '|'-separated text resource into menuLabels.
	private void loadStrings(int fileIndex) {
		// Resource names for string files start 6 entries into resourceFileNames.
		fileIndex += 6;
		exitFlag = 0;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			InputStream resourceAsStream = this.getClass().getResourceAsStream(resourceFileNames[fileIndex]);
			int pieces = 0;
			int read;
			while ((read = resourceAsStream.read()) != -1) {
				stream.write(read);
			}
			String text = new String(stream.toByteArray(), "UTF-8");
			int start = 0;
			int searchFrom = 0;
			// The first pass counts '|' separators, at most 100, to size menuLabels. For example,
			// "A|B|C" counts 2 and yields "A" and "B". Text after the last '|' is never stored.
			for (int n = 0; n < 100; n++) {
				int indexOf;
				searchFrom = (indexOf = text.indexOf('|', searchFrom)) + 1;
				if (indexOf < 0) {
					break;
				}
				exitFlag++;
			}
			int from = 0;
			// If reading fails before this point, the exception is printed and menuLabels keeps
			// its old contents, while exitFlag may hold a partial count.
			menuLabels = null;
			System.gc();
			menuLabels = new String[exitFlag];
			for (int p = 0; p < exitFlag; p++) {
				int indexOf = text.indexOf('|', from);
				menuLabels[p] = text.substring(from, indexOf);
				from = indexOf + 1;
			}
			resourceAsStream.close();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	private void initLayout() {
		leftMargin = 12;
		指码数 = 42;
		hazardHeight = 12;
		bottomMargin = 66;
		ballWidth = 18;
		ballHeight = 36;
		buttonHeight = 24;
		buttonWidth = 24;
		iconHeight = 36;
		bodyOffset = 36;
		invulnTimer = 72;
		blinkTimer = 36;
		altPlayerWidth = 24;
		altPlayerHeight = 46;
		resetTables(characterType);
	}

	public final void paint(Graphics graphics) {
		// The font is set even when nothing is drawn, so every later stringWidth call matches the
		// small proportional font.
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL));
		// Drawing happens only when canLoad is set, and it is cleared at the end. Each request
		// therefore paints exactly one frame.
		if (!canLoad) {
			return;
		}
		if (clearScreen) {
			clearScreen = false;
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(255, 255, 255);
		}
		switch (nextState) {
		case 1:
			drawMenu(graphics);
			break;
		case 2:
			paintState(graphics);
			break;
		case 3:
			drawStageScreen(graphics);
			break;
		case 5:
			drawAltNameList(graphics);
			break;
		case 6:
			drawNameList(graphics);
			break;
		case 20:
			drawProgress(dialogX, dialogY, 26, false, graphics);
			break;
		case 25:
			drawProgress(dialogX, dialogY, loadTotal, true, graphics);
			break;
		}
		// Both loading states cover the whole screen, so the HUD is left off for them.
		if ((nextState != 20) && (nextState != 25)) {
			drawHud(graphics);
		}
		canLoad = false;
	}

	private static void drawNameList(Graphics g) {
		g.setColor(0x00, 0x00, 0xFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0, 200, 240);
		g.fillRect(2, 2, screenWidth - 2, 286);
		// Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT, 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which
		// puts the four corner pieces at the frame corners.
		g.drawImage(images[0], 0, 0, 20);
		g.drawImage(images[1], screenWidth, 0, 24);
		g.drawImage(images[2], 0, 290, 36);
		g.drawImage(images[3], screenWidth, 290, 40);
		// 54 edge tiles at a 4 px step span x = 10 to 226. 63 side tiles span y = 24 to 276.
		for (int i = 0; i < 54; i++) {
			g.drawImage(images[4], 10 + i * 4, 0, 20);
			g.drawImage(images[5], 10 + i * 4, 290, 36);
		}
		for (int i = 0; i < 63; i++) {
			g.drawImage(images[6], 0, 24 + i * 4, 20);
			g.drawImage(images[7], screenWidth, 24 + i * 4, 24);
		}
		g.drawImage(images[248], screenWidth / 2, 5, 17);
		g.setColor(0x00, 0x00, 0x00);
		// Eleven text lines are visible, starting at menuCursor.
		for (int i = 0; i < 11; i++) {
			if ((0 <= i + menuCursor) && (i + menuCursor <= infoTextLines.length)) {
				g.drawString(infoTextLines[i + menuCursor], screenWidth / 2, 26 + lineHeight * i + 5, 17);
			}
		}
		g.setColor(0xFF, 0xFF, 0xFF);
		// The up arrow shows while lines are hidden above, and the down arrow while more than 11
		// lines remain below.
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

	private static void drawAltNameList(Graphics g) {
		g.setColor(0x00, 0x00, 0xFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0, 200, 240);
		g.fillRect(2, 2, screenWidth - 2, 286);
		g.drawImage(images[0], 0, 0, 20);
		g.drawImage(images[1], screenWidth, 0, 24);
		g.drawImage(images[2], 0, 290, 36);
		g.drawImage(images[3], screenWidth, 290, 40);
		for (int i = 0; i < 54; i++) {
			g.drawImage(images[4], 10 + i * 4, 0, 20);
			g.drawImage(images[5], 10 + i * 4, 290, 36);
		}
		for (int i = 0; i < 63; i++) {
			g.drawImage(images[6], 0, 24 + i * 4, 20);
			g.drawImage(images[7], screenWidth, 24 + i * 4, 24);
		}
		g.drawImage(images[249], screenWidth / 2, 5, 17);
		g.setColor(0x00, 0x00, 0x00);
		for (int i = 0; i < 11; i++) {
			// The bounds here are fixed numbers. With the cursor at 67, the window shows lines 67
			// to 77.
			if ((0 <= i + menuCursor) && (i + menuCursor <= 77)) {
				g.drawString(manualTextLines[i + menuCursor], screenWidth / 2, 26 + lineHeight * i + 5, 17);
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
		if (!musicMuted) {
			g.drawImage(images[246], screenWidth / 2 + 3, 166, 17);
		} else {
			g.drawImage(images[247], screenWidth / 2 + 3, 166, 17);
		}
	}

	/**
	 * paint passes dialogX as flag and dialogY as progress. Flag 1 draws the bar, and -1 draws the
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
			g.drawString(stringLoading, screenWidth / 2 - Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL).stringWidth(stringLoading) / 2, 132, 20);
			g.setColor(0x80, 0x00, 0x00);
			g.fillRect(screenWidth / 2 - 80, screenHeight / 2 - 5, 159, 9);
			g.setColor(0xFF, 0x00, 0x00);
			// Each step adds 6 px, so step 25 reaches 150 px. From 26 on, the bar is drawn at its
			// full 159 px.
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
			g.drawString(stringLoading2, screenWidth / 2 - Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL).stringWidth(stringLoading2) / 2, screenHeight / 2 + lineHeight / 2, 20);
		}
		// Reaching total closes the dialog and returns to state 0.
		if ((progress == total) && (flag == 1)) {
			dialogY = 0;
			dialogX = 0;
			nextState = 0;
		}
	}

	private static void drawMenu(Graphics g) {
		switch (gameState) {
		case 0:
			g.drawImage(images[25], 0, 0, 20);
			// The prompt shows while animTimer is 1 to 5 and hides from 6 to 10, so it is visible
			// for 5 frames out of every 10.
			animTimer++;
			if (animTimer <= 5) {
				g.drawImage(images[27], screenWidth / 2 - images[27].getWidth() / 2, 254, 20);
			}
			if (animTimer >= 10) {
				animTimer = 0;
			}
			break;
		case 1:
			// The option box is redrawn only when needsRedraw is set. A menuCursor outside 0 to 5
			// leaves both arrows at (0, 0).
			if (needsRedraw) {
				needsRedraw = false;
				g.drawImage(images[25], screenWidth / 2 - 120, screenHeight / 2 - 160, 20);
				g.setColor(0, 200, 240);
				g.fillRect(71, 154, 107, 45);
				for (int i = 0; i < 27; i++) {
					g.drawImage(images[4], 71 + i * 4, 126, 20);
					g.drawImage(images[5], 71 + i * 4, 198, 20);
				}
				for (int i = 0; i < 11; i++) {
					g.drawImage(images[6], 55, 154 + i * 4, 20);
					g.drawImage(images[7], 178, 154 + i * 4, 20);
				}
				g.drawImage(images[0], 55, 126, 20);
				g.drawImage(images[1], 178, 126, 20);
				g.drawImage(images[2], 55, 198, 20);
				g.drawImage(images[3], 178, 198, 20);
				g.drawImage(images[28], screenWidth / 2, 132, 17);
				g.setColor(255, 255, 255);
				int leftX = 0;
				int rightX = 0;
				int rowY = 0;
				switch (menuCursor) {
				case 0:
					g.drawImage(images[29], screenWidth / 2 + 2, 166, 17);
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
					g.drawImage(images[249], screenWidth / 2 + 1, 166, 17);
					leftX = 90;
					rightX = 145;
					rowY = 166;
					break;
				case 3:
					g.drawImage(images[248], screenWidth / 2 + 1, 166, 17);
					leftX = 90;
					rightX = 145;
					rowY = 166;
					break;
				case 4:
					g.drawImage(images[30], screenWidth / 2 + 4, 166, 17);
					leftX = 87;
					rightX = 154;
					rowY = 166;
					break;
				case 5:
					g.drawImage(images[250], screenWidth / 2 + 1, 166, 17);
					leftX = 90;
					rightX = 145;
					rowY = 166;
					break;
				}
				g.drawImage(images[31], leftX, rowY, 20);
				g.drawImage(images[32], rightX, rowY, 20);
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
				g.drawImage(images[41], -20, 11 + 30, 20);
				// Rows are 30 px apart and alternate between two image sets by parity. A row above
				// nextUnlock draws filler tiles instead of its labels.
				for (int i = 0; i < 6; i++) {
					if (i % 2 == 0) {
						if (nextUnlock >= i) {
							g.drawImage(images[37], screenWidth / 2, 41 + 30 * i + 30, 17);
							g.drawImage(images[43 + i], 86, 48 + i * 30 + 30 + 1, 20);
							g.drawImage(images[55], 6, 49 + 30 * i + 30, 20);
						} else {
							g.drawImage(images[39], screenWidth / 2, 41 + 30 * i + 30, 17);
							for (int col = 0; col < 3; col++) {
								g.drawImage(images[64], 13 + col * 17, 47 + i * 30 + 30, 20);
							}
							for (int col = 0; col < 6; col++) {
								g.drawImage(images[64], 97 + col * 17, 47 + i * 30 + 30, 20);
							}
						}
					} else if (nextUnlock >= i) {
						g.drawImage(images[38], screenWidth / 2, 41 + 30 * i + 30, 17);
						g.drawImage(images[43 + i], 86, 48 + i * 30 + 30 + 1, 20);
						g.drawImage(images[56], 6, 49 + 30 * i + 30, 20);
					} else {
						g.drawImage(images[40], screenWidth / 2, 41 + 30 * i + 30, 17);
						for (int col = 0; col < 3; col++) {
							g.drawImage(images[65], 13 + col * 17, 47 + i * 30 + 30, 20);
						}
						for (int col = 0; col < 6; col++) {
							g.drawImage(images[65], 97 + col * 17, 47 + i * 30 + 30, 20);
						}
					}
					if (nextUnlock >= i) {
						g.drawImage(images[49 + i], 52, 48 + 30 * i + 30 + 1, 20);
						g.drawImage(images[57 + i], 214, 44 + i * 30 + 30, 20);
					} else {
						g.drawImage(images[63], 214, 44 + i * 30 + 30, 20);
					}
				}
			}
			// Resetting before use keeps the highlight frame within images 33 to 35, and it is
			// drawn on every frame, even when the rows are not redrawn.
			if (animTimer > 2) {
				animTimer = 0;
			}
			g.drawImage(images[33 + animTimer], screenWidth / 2, 41 + menuCursor * 30 + 30, 17);
			animTimer++;
			break;
		}
	}

	// Draws the image mirrored horizontally.
	private static void drawImageDirect(Graphics g, Image image, int dx, int dy) {
		DirectGraphics direct = DirectUtils.getDirectGraphics(g);
		// The flip uses the Nokia DirectGraphics extension, so this path needs a device that
		// provides com.nokia.mid.ui.
		direct.drawImage(image, dx, dy, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	}

	private static void drawSprite(Graphics g) {
		int frameIndex = 0;
		int overlayIndex = 0;
		switch (bounceCount) {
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
			if (actionPressed) {
				bounceIndex++;
				// The overlay alternates between 236 and 237 on each frame while action is held.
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
			if (actionPressed) {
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
			// Case 5 falls through to 7 after clearing bounceIndex, so the first frame can show
			// overlay 238.
			bounceIndex = 0;
		case 7:
			frameIndex = 103;
			if (actionPressed) {
				if (bounceIndex == 0) {
					overlayIndex = 238;
				}
			}
			break;
		case 6:
			// The body cycles through frames 104 to 106. Overlays appear only while bounceIndex is
			// 1 to 3 after the increment, and there are none after that.
			frameIndex = 104 + bounceIndex % 3;
			bounceIndex++;
			if (actionPressed) {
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
		// While blinking, the sprite is hidden when blinkClock / 100 is even. For example, 0 to 99
		// is hidden and 100 to 199 is shown.
		if (!blinkEnabled || blinkClock / 100 % 2 != 0) {
			if (facingLeft) {
				drawImageDirect(g, images[frameIndex], ballX - 18, ballY - 21 - 3);
			} else {
				g.drawImage(images[frameIndex], ballX - 18, ballY - 21 - 3, 20);
			}
		}
		if (overlayIndex > 0) {
			// The overlay is centred on the ball and raised 3 px, the same lift as the body.
			g.drawImage(images[overlayIndex], ballX - images[overlayIndex].getWidth() / 2, ballY - images[overlayIndex].getHeight() / 2 - 3, 20);
		}
		// States 3 and 8 last one drawn frame, then step to the next state.
		if ((bounceCount == 3) || (bounceCount == 8)) {
			bounceCount++;
		}
	}

	private static void drawFocus(Graphics g) {
		// Subtracting half of invulnTimer and blinkTimer centres the image. With initLayout's
		// values, that is x - 36 and y - 18.
		g.drawImage(images[151 + characterType], cursorX - invulnTimer / 2, cameraY - blinkTimer / 2 - cameraOffset, 20);
		g.drawImage(images[119 + animFrame % 4], cursorX - 29 + levelIndex - 18, cameraY - 12 + bonusPoints - 18 - cameraOffset, 20);
	}

}
