import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/*
 * Game canvas. Handles rendering of the game screens.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	private static int SCREEN_H = 240;
	private static int SCREEN_W = 240;

	private Graphics g = this.getGraphics();

	private static int maxHeight;
	private static int[] seqEated = new int[2];
	private static boolean[] flagEated = new boolean[2];
	private static boolean is_keypress;
	private static int time;
	private static int random;
	private static boolean mute;
	private static int[][] listEnemy = new int[4][3];
	private static int[] jump = new int[4];
	private static boolean updateTextEnd;
	private static boolean exitAD;
	private static int height;
	private static boolean inJump;
	private static long time1;
	private static long time2;

	private static boolean[] holdSprayFx = new boolean[4];
	private static int[] holdSprayX = new int[4];
	private static int[] holdSprayY = new int[4];

	private static int sprayFxFrame;
	private static boolean playerActive;
	private static int farme;

	private static boolean[] listMoveEnemy = new boolean[10];
	private static int[][] listMoveEddyPos = new int[10][4];

	private static boolean[] flagEatedEffect = new boolean[10];
	private static int[][] posEatedEffect = new int[10][3];

	private static boolean[] listFlyEnemy = new boolean[10];
	private static int[][] posFlyEnemy = new int[10][3];

	private static int[] listFarmeTiePickUp = new int[10];
	private static int[] delayTimeTiePickUp = new int[3];
	private static int[] seqFarmerTiePickUp = new int[10];
	private static int levelCountItem;

	private static int[][] tie = new int[40][3];
	private static boolean[] checkTieFalse = new boolean[40];

	private static boolean result;
	private static boolean flagDeadRound;

	private static int gravity;
	private static int t_y;
	private static int selectMap;
	private static int countinueY;
	private static int startBottomPositionSpray;
	private static String menuName[] = new String[2];
	private static int gameLine;
	private static int state;
	private static int f_alpha;
	private static int t_zoom;
	private static int dialogIndex;
	private static int points;
	private static int[][] resultNumbers = new int[2][2];
	private static int[][] enemyList = new int[2][2];
	private static int[] x_enemy = new int[10];
	private static int enemyHeight;
	private static int[][] flagBossStart = new int[2][2];
	private static int[][] listMoveCoinPosFly = new int[2][2];
	private static int[][] flyingEnemies = new int[2][2];
	private static int[] flyEnemyOffsetX = new int[10];
	private static boolean[] flagImpactAttack = new boolean[10];
	private static int letterCount;
	private static Image[] Sprite = new Image[251];

	/**
	 * draw current game state: menu, loading, game play
	 */
	private static void paintState(Graphics g) {
		switch (state) {
		case 0:
			// menu
			paintResultBanner(selectMap, g);
			break;

		// Loading draws the gameplay frame underneath by switching state to 2 and recursing. State
		// must be restored to 3 before the overlay; otherwise the loading screen is left behind.
		// While state is 2, the state == 1 overlay inside gameplay is skipped.
		case 3:
			// loading
			state = 2;
			paintState(g);
			int x = SCREEN_W / 2;
			int y = 110;
			state = 3;
			g.drawImage(Sprite[138], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		// State 1 falls through into gameplay painting and adds its extra overlay near the end of
		// it.
		case 1:

		case 2:
			// gameplay
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			paintBackground(g);
			paintSprites(g);
			if (exitAD) {
				drawFocus(g);
			} else if (playerActive || (!playerActive && farme == 24)) {
				paintPlayer(g);

			}

			paintBubbles(g);
			drawSprite(g);
			g.setColor(255, 255, 255);

			if (exitAD) {
				if (!flagDeadRound) {
					g.drawImage(Sprite[129 + selectMap], SCREEN_W / 2, SCREEN_H / 2 - 20 - 5,
							Graphics.HCENTER | Graphics.TOP);
					g.drawImage(Sprite[137], SCREEN_W / 2 + 3, SCREEN_H / 2 + 5,
							Graphics.HCENTER | Graphics.TOP);
				}

			}

			paintMarkers(g);

			// Platforms on maps 1 and 3 are drawn over the markers, except while the inactive
			// player sits at frame 24.
			if (selectMap == 1 || selectMap == 3) {
				if (playerActive || (farme != 24)) {

					paintPlatforms(g);
				}

			}

			paintHud(g);

			if (state == 1) {
				// Offsets are laid out for a 240 px screen and scaled by SCREEN_W/240 and
				// SCREEN_H/240.
				g.drawImage(Sprite[135], 76 * SCREEN_W / 240 + 8, 94 * SCREEN_H / 240, Graphics.LEFT | Graphics.TOP);
				g.drawImage(Sprite[123 + selectMap],
						149 * SCREEN_W / 240 + 3 - 10, 95 * SCREEN_H / 240, Graphics.LEFT | Graphics.TOP);
				g.drawImage(Sprite[129 + selectMap], SCREEN_W / 2, 121 * SCREEN_H / 240, Graphics.HCENTER | Graphics.TOP);
			}

			break;
		case 4:
			drawHud2(g);
			break;
		case 5:
			paintResultBanner(selectMap + 1, g);
			break;
		case 6:
			break;
		case 7:
			paintResultBanner(7, g);
			break;
		case 8:
			g.drawImage(Sprite[97], SCREEN_W / 2 - Sprite[97].getWidth() / 2,
					SCREEN_H / 2 - Sprite[97].getHeight() / 2, Graphics.LEFT | Graphics.TOP);
			break;
		// Same pattern as loading: paint gameplay as state 2, restore 9, then draw the overlay on
		// top.
		case 9:
			state = 2;
			paintState(g);
			state = 9;
			g.drawImage(Sprite[235], SCREEN_W / 2 - Sprite[235].getWidth() / 2,
					SCREEN_H / 2 - 10, Graphics.LEFT | Graphics.TOP);
			break;
		default:

			break;
		}
	}

	private static void paintBubbles(Graphics g) {
		// paint sprite
		for (int i = 0; i < 4; i++) {
			if (holdSprayFx[i]) {

				int frameCount = 4;
				// A frame index that advances every 2 ticks over 4 frames, drawn only on even
				// ticks, so it blinks. At tick 6, frame 3 is drawn; at tick 5, nothing is.
				int f = (sprayFxFrame / 2) % frameCount;
				if (sprayFxFrame % 2 == 0)
					g.drawImage(Sprite[114 + f], holdSprayX[i],
							SCREEN_H - holdSprayY[i] + t_y,
							Graphics.LEFT | Graphics.TOP);

			}
		}

	}

	private static void paintResultBanner(int typeResult, Graphics g) {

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
		// The banner and its border are drawn only on the paint where result is set; clearing it
		// here keeps them from redrawing each frame, while the dialog text below draws every call.
		if (result) {
			result = false;
			g.drawImage(Sprite[imageID], SCREEN_W / 2 - Sprite[imageID].getWidth() / 2, 30,
					Graphics.LEFT | Graphics.TOP);
			// Equal nonzero counts use one combined image, and only values of 10 or more have one:
			// 12 maps to sprite 95.
			if (resultNumbers[dialogIndex][0] != 0 && resultNumbers[dialogIndex][0] == resultNumbers[dialogIndex][1]) {
				int textID = 0;
				if (resultNumbers[dialogIndex][0] >= 10) {
					textID = 83 + resultNumbers[dialogIndex][0];
				}
				if (textID != 0) {
					g.drawImage(Sprite[textID], 65, 60, Graphics.LEFT | Graphics.TOP);
				}
			} else {
				int number1 = 0;
				int number2 = 0;
				// Value 14 uses sprite 233 rather than 71 + 14.
				if (resultNumbers[dialogIndex][0] == 14) {
					number1 = 233;
				} else {
					if (resultNumbers[dialogIndex][0] != 0) {
						number1 = 71 + resultNumbers[dialogIndex][0];
					}
				}
				if (resultNumbers[dialogIndex][1] == 14) {
					number2 = 233;
				} else {
					if (resultNumbers[dialogIndex][1] != 0) {
						number2 = 71 + resultNumbers[dialogIndex][1];
					}
				}
				if (resultNumbers[dialogIndex][0] != 0) {
					if (typeResult == 0) {
						g.drawImage(Sprite[85], SCREEN_W / 2 - Sprite[imageID].getWidth() / 2, 30,
								Graphics.LEFT | Graphics.TOP);
					}
					// Transform 2 is Sprite.TRANS_MIRROR, so the 128x84 region is drawn flipped
					// horizontally at (0,86).
					g.drawRegion(Sprite[number1], 0, 0, 128, 84, 2, 0, 86, Graphics.LEFT | Graphics.TOP);
				}
				if (resultNumbers[dialogIndex][1] != 0) {
					if (typeResult == 0) {
						g.drawImage(Sprite[86], SCREEN_W / 2 - Sprite[imageID].getWidth() / 2, 30,
								Graphics.LEFT | Graphics.TOP);
					}
					g.drawImage(Sprite[number2], 112, 86, Graphics.LEFT | Graphics.TOP);
				}
			}
			g.setColor(255, 186, 23);
			g.fillRect(16, 186, 208, 68);

			// vong vien mau vang
			for (int i = 0; i < 52; i++) {
				if (i < 17) {
					g.drawImage(Sprite[71], 0, 156 + 4 * i + 30, Graphics.LEFT | Graphics.TOP);
					g.drawImage(Sprite[71], 224, 156 + 4 * i + 30, Graphics.LEFT | Graphics.TOP);
				}
				g.drawImage(Sprite[70], 16 + i * 4, 170, Graphics.LEFT | Graphics.TOP);
				g.drawImage(Sprite[70], 16 + i * 4, 254, Graphics.LEFT | Graphics.TOP);
			}

			// Corners are drawn after the edges so they cover the edge tile ends.
			g.drawImage(Sprite[66], 0, 170, Graphics.LEFT | Graphics.TOP);
			g.drawImage(Sprite[67], 224, 170, Graphics.LEFT | Graphics.TOP);
			g.drawImage(Sprite[68], 0, 254, Graphics.LEFT | Graphics.TOP);
			g.drawImage(Sprite[69], 224, 254, Graphics.LEFT | Graphics.TOP);

		}

		// paint name dialog
		g.setColor(10, 3, 105);

		drawTextLines(menuName[dialogIndex], 24, 167, 4, letterCount, g);
	}

	/**
	 * Text is comma-delimited and its first character is skipped; each of the lines lines ends at
	 * the next comma after the previous one. For ",AB,CD," with lines 2 the commas are at {3,6},
	 * giving "AB" and "CD". The text needs at least lines commas after index 0.
	 */
	private static void drawTextLines(String text, int x, int y, int lines, int len, Graphics g) {

		// x,y toa do text
		// lines : so subtring
		int pos, mang[] = new int[lines]; // luu vi tri ngan cach
		pos = 0;
		for (int i = 0; i < lines; i++) { // xac dinh vi tri dau cach
			mang[i] = text.indexOf(',', pos + 1);
			pos = mang[i];
		}
		// A negative len means the reveal is finished, so every line is drawn in full.
		if (len < 0) {
			for (int i = 0; i < lines; i++) {
				if (i == 0) {
					g.drawString(text.substring(1, mang[i]), x, y, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawString(text.substring(mang[i - 1] + 1, mang[i]), x, y + gameLine * i, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		// For a non-negative len, only the line whose closing comma is at or past len is drawn,
		// cut at len.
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
						g.drawString(text.substring(mang[i - 1] + 1, len), x, y + gameLine * i, Graphics.LEFT | Graphics.TOP);
						break;
					}

				}
			}
			// Once the reveal length reaches the last comma, letterCount becomes -1, so later
			// calls take the full-draw branch.
			if (mang[lines - 1] <= len) {
				letterCount = -1; // done dialog
			}
		}
	}

	private static void paintPlatforms(Graphics g) {
		for (int i = 0; i < 4; i++) {
			switch (listEnemy[i][2]) {
			case 0:
				g.drawImage(Sprite[243], listEnemy[i][0] - 65,
						SCREEN_H - (listEnemy[i][1] + 15) + (t_y - t_zoom), Graphics.LEFT | Graphics.TOP);
				g.drawImage(Sprite[243], listEnemy[i][0] - 65 + 15,
						SCREEN_H - (listEnemy[i][1] + 15) + (t_y - t_zoom + 4), Graphics.LEFT | Graphics.TOP);
				break;
			case 1:
				g.drawImage(Sprite[243], listEnemy[i][0] - 65,
						SCREEN_H - (listEnemy[i][1] + 15) + (t_y - t_zoom), Graphics.LEFT | Graphics.TOP);
				g.drawImage(Sprite[243], listEnemy[i][0] - 65 + 21,
						SCREEN_H - (listEnemy[i][1] + 15) + (t_y - t_zoom + 8), Graphics.LEFT | Graphics.TOP);
				g.drawImage(Sprite[243], listEnemy[i][0] - 65 + 52,
						SCREEN_H - (listEnemy[i][1] + 15) + (t_y - t_zoom + 28), Graphics.LEFT | Graphics.TOP);
				break;
			case 2:
				g.drawImage(Sprite[243], listEnemy[i][0] - 65,
						SCREEN_H - (listEnemy[i][1] + 15) + (t_y - t_zoom), Graphics.LEFT | Graphics.TOP);
				// down left
				g.drawImage(Sprite[243], listEnemy[i][0] - 65 - 41,
						SCREEN_H - (listEnemy[i][1] + 15) + (t_y - t_zoom + 10), Graphics.LEFT | Graphics.TOP);
				g.drawImage(Sprite[243], listEnemy[i][0] - 65 - 21,
						SCREEN_H - (listEnemy[i][1] + 15) + (t_y - t_zoom + 20), Graphics.LEFT | Graphics.TOP);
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

				int del = 0;
				if (enemyList[j][0] < 5) {
					if (flagImpactAttack[j]) {
						del = f_alpha;
					}
				}

				int spriteId = 0;

				switch (selectMap) {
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

				// The base sprite is advanced by the frame counts of every earlier state, so
				// enemyList[j][0] must not exceed 3, the length of delayTimeTiePickUp.
				if (enemyList[j][0] != 0) {
					for (int i = 0; i < enemyList[j][0]; i++) {
						spriteId += delayTimeTiePickUp[i];
					}
				}
				// State 2 animates at half rate. With delayTimeTiePickUp[2] = 3 the counter runs
				// 0..5, giving offsets 0,0,1,1,2,2 before wrapping.
				if (enemyList[j][0] == 2) {
					seqFarmerTiePickUp[j]++;
					if (seqFarmerTiePickUp[j] / 2 >= delayTimeTiePickUp[2]) {
						seqFarmerTiePickUp[j] = 0;
					}
					spriteId = spriteId + seqFarmerTiePickUp[j] / 2;
				}

				if (enemyList[j][0] == 3) {
					spriteId = 174 + seqFarmerTiePickUp[j];

				}

				if (enemyList[j][2] > 0)// co enemy
				{
					g.drawImage(Sprite[spriteId], enemyList[j][1] - 21 + x_enemy[j],
							SCREEN_H - (enemyList[j][2] + enemyHeight / 2) + t_y + del - t_zoom, Graphics.LEFT | Graphics.TOP);

				}

				// In state 3 the counter stays put at 0 or 1 and only advances on each paint once
				// above 1.
				if (enemyList[j][0] == 3 && seqFarmerTiePickUp[j] > 1) {
					seqFarmerTiePickUp[j]++;
				}

				if (flagEatedEffect[j]) {
					int idStart = 0;
					boolean isEatFull = false;
					switch (selectMap) {
					case 0:
						idStart = 170;
						isEatFull = true;
						break;
					case 1:
						idStart = 178;
						isEatFull = true;
						break;
					case 2:
						idStart = 188;
						isEatFull = false;
						break;
					case 3:
						idStart = 196;
						isEatFull = true;
						break;
					case 4:
						idStart = 204;
						isEatFull = true;
						break;
					case 5:
						idStart = 212;
						isEatFull = false;
						break;
					default:
						break;
					}

					// The full effect shows three frames, idStart+0..2, then clears itself.
					if (isEatFull) {
						g.drawImage(Sprite[idStart + posEatedEffect[j][0]], posEatedEffect[j][1] - 21,
								SCREEN_H - (posEatedEffect[j][2] + enemyHeight / 2) + t_y + del - t_zoom, Graphics.LEFT | Graphics.TOP);
						posEatedEffect[j][0]++;
						if (posEatedEffect[j][0] > 2) {
							flagEatedEffect[j] = false;
							posEatedEffect[j][0] = 0;
							posEatedEffect[j][1] = 0;
							posEatedEffect[j][2] = 0;
						}
					} else {
						// falls with growing speed
						posEatedEffect[j][0] += posEatedEffect[j][0] + gravity;
						if (posEatedEffect[j][0] > 240) {
							flagEatedEffect[j] = false;
							posEatedEffect[j][0] = 0;
							posEatedEffect[j][1] = 0;
							posEatedEffect[j][2] = 0;
						}
						g.drawImage(Sprite[idStart], posEatedEffect[j][1] - 21,
								SCREEN_H - (posEatedEffect[j][2] + enemyHeight / 2) + t_y + del - t_zoom + posEatedEffect[j][0], Graphics.LEFT | Graphics.TOP);

					}

				}

				if (flagBossStart[j][2] > 0)
				{
					if (flagBossStart[j][0] == 0) {
						g.drawImage(Sprite[220], flagBossStart[j][1]
								- Sprite[220].getWidth() / 2, SCREEN_H - flagBossStart[j][2] + t_y
										- t_zoom, Graphics.LEFT | Graphics.TOP);

					} else if (flagBossStart[j][0] == 1) {
						g.drawImage(Sprite[225], flagBossStart[j][1]
								- Sprite[225].getWidth() / 2, SCREEN_H - flagBossStart[j][2]
										+ t_y - t_zoom, Graphics.LEFT | Graphics.TOP);
					}
				}

				if (listMoveEnemy[j]) {
					int stunId = 0;
					if (listMoveEddyPos[j][3] == 0) {
						stunId = 221;
					} else if (listMoveEddyPos[j][3] == 1) {
						stunId = 226;
					}
					g.drawImage(Sprite[stunId + listMoveEddyPos[j][0]],
							listMoveEddyPos[j][1]
									- Sprite[stunId + listMoveEddyPos[j][0]].getWidth() / 2, SCREEN_H
											- (listMoveEddyPos[j][2] + enemyHeight / 2) + t_y + del - t_zoom,
							Graphics.LEFT | Graphics.TOP);
					listMoveEddyPos[j][0]++;
					// A one-shot three-frame effect; all its fields reset so the slot can be
					// reused.
					if (listMoveEddyPos[j][0] > 2) {
						listMoveEnemy[j] = false;
						listMoveEddyPos[j][0] = 0;
						listMoveEddyPos[j][1] = 0;
						listMoveEddyPos[j][2] = 0;
						listMoveEddyPos[j][3] = 0;
					}
				}

				if (flyingEnemies[j][2] > 0)
				{
					// On maps 1 and 2 each of the two frames is held for 3 paints; the counter
					// runs 0..5, and /3 gives 0,0,0,1,1,1.
					int frameDiv = 1;
					if (selectMap == 1 || selectMap == 2) {
						frameDiv = 3;
					}
					if (flyingEnemies[j][5] == 0)
					{
						// Each map owns two consecutive sprites starting at 139 + selectMap * 2.
						drawSpriteAt(g, Sprite[139 + listFarmeTiePickUp[j] / frameDiv + selectMap * 2],
								flyingEnemies[j][1] - Sprite[139 + listFarmeTiePickUp[j] / frameDiv + selectMap * 2].getWidth() / 2
										+ flyEnemyOffsetX[j],
								SCREEN_H - flyingEnemies[j][2] + t_y - startBottomPositionSpray / 2 - t_zoom);
					} else
					{
						g.drawImage(Sprite[139 + listFarmeTiePickUp[j] / frameDiv
								+ selectMap * 2], flyingEnemies[j][1] - 18
										+ flyEnemyOffsetX[j], SCREEN_H - flyingEnemies[j][2] + t_y
												- startBottomPositionSpray / 2 - t_zoom,
										Graphics.LEFT | Graphics.TOP);
					}
					listFarmeTiePickUp[j]++;
					if (listFarmeTiePickUp[j] > frameDiv * 2 - 1) {
						listFarmeTiePickUp[j] = 0;
					}
				}

				if (listFlyEnemy[j]) {
					g.drawImage(Sprite[119 + posFlyEnemy[j][0]],
							posFlyEnemy[j][1] - Sprite[119 + posFlyEnemy[j][0]].getWidth() / 2,
							SCREEN_H - posFlyEnemy[j][2] + t_y - startBottomPositionSpray / 2 - t_zoom,
							Graphics.LEFT | Graphics.TOP);

					posFlyEnemy[j][0]++;
					// Four frames, sprites 119..122, then the slot is cleared.
					if (posFlyEnemy[j][0] > 3) {
						listFlyEnemy[j] = false;
						posFlyEnemy[j][0] = 0;
						posFlyEnemy[j][1] = 0;
						posFlyEnemy[j][2] = 0;
					}
				}

			}

			if (listMoveCoinPosFly[j][1] > 0) {
				g.drawImage(Sprite[114 + levelCountItem], listMoveCoinPosFly[j][0] - 8,
						SCREEN_H - listMoveCoinPosFly[j][1] + t_y - countinueY / 2 - t_zoom, Graphics.LEFT | Graphics.TOP);

			}

			if (checkTieFalse[j]) {
				g.drawImage(Sprite[229 + tie[j][0]], tie[j][1] - 8,
						SCREEN_H - tie[j][2] + t_y - countinueY / 2 - t_zoom, Graphics.LEFT | Graphics.TOP);
				tie[j][0]++;
				if (tie[j][0] > 3) {
					checkTieFalse[j] = false;
					tie[j][0] = 0;
					tie[j][1] = 0;
					tie[j][2] = 0;
				}
			}

		}

		// A single shared coin frame, cycling 0..3 once per paint, so all coins animate in step.
		levelCountItem++;
		if (levelCountItem > 3) {
			levelCountItem = 0;
		}
		g.setColor(255, 255, 255);

	}

	private static void paintMarkers(Graphics g) {
		for (int j = 0; j < 10; j++) {
			if (flagBossStart[j][2] > 0) {
				if (flagBossStart[j][0] == 0) {
					g.drawImage(Sprite[219], flagBossStart[j][1] - 33, SCREEN_H
							- flagBossStart[j][2] + t_y - t_zoom, Graphics.LEFT | Graphics.TOP);

				} else if (flagBossStart[j][0] == 1) {
					g.drawImage(Sprite[224], flagBossStart[j][1] - 33, SCREEN_H - flagBossStart[j][2]
							+ t_y - t_zoom, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		g.setColor(255, 255, 255);
	}

	private static void paintBackground(Graphics g) {
		if (selectMap == 2) {
			// The color changes every 300 time units; phases 1 and 3 share a color, so it swings
			// back and forth.
			switch ((time / 300) % 4) {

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
			g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		}
		if (selectMap == 4) {
			switch ((time / 300) % 4) {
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
			g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		}
		if (selectMap != 1) {
			// render map
			int d = 0;
			// The tile is 80 px tall. SCREEN_H / 80 + 2 = 5 tiles from d - 80 cover the screen.
			// With t_y 170 and t_zoom 0, tiles land at -70, 10, 90, 170, 250.
			d = t_y % 80 - t_zoom % 80;
			int START_BG = d - 80;
			for (int j = 0; j < (SCREEN_H / 80 + 2); j++) {
				g.drawImage(Sprite[157 + selectMap * 2], SCREEN_W / 2 - 240 / 2,
						START_BG + 80 * j, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// render map
			g.setColor(0, 120, 253);
			g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		}
	}

	private static void paintHud(Graphics g) {
		if (inJump) {
			int n = 0;
			int m = 0;
			int i_m = 3;
			int m_jump = 100;
			// Exactly 1000 shows four digits; otherwise three digits from the hundreds place. 345
			// shows 3,4,5, and 1234 shows 2,3,4.
			if (height == 1000) {
				i_m = 4;
				m_jump = 1000;
			}

			for (m = 0; m < i_m; m++) {
				g.drawImage(Sprite[11 + height / m_jump % 10],
						SCREEN_W / 2 - 12 * i_m / 2 + 12 * m, 118, Graphics.LEFT | Graphics.TOP);
				m_jump = m_jump / 10;
			}
			g.drawImage(Sprite[234],
					SCREEN_W / 2 + 12, 106, Graphics.HCENTER | Graphics.TOP);
			// The height readout disappears 1500 ms after its first paint; time2 is stamped on
			// that first frame.
			time1 = System.currentTimeMillis();
			if (time2 == 0) {
				time2 = time1;
			}
			if ((time1 - time2) > 1500) {
				inJump = false;
				time1 = 0;
				time2 = 0;
				height = 0;
			}

		}

		g.drawImage(Sprite[118], 3, 2, Graphics.LEFT | Graphics.TOP);
		// Points show as three digits, so only the value mod 1000 appears.
		int d = points / 100 % 10;
		g.drawImage(Sprite[11 + d], 30, 4, Graphics.LEFT | Graphics.TOP);
		d = points / 10 % 10;
		g.drawImage(Sprite[11 + d], 30 + 10, 4, Graphics.LEFT | Graphics.TOP);
		d = points % 10;
		g.drawImage(Sprite[11 + d], 30 + 10 + 10, 4, Graphics.LEFT | Graphics.TOP);

		g.drawImage(Sprite[9], 111 + 27, 4, Graphics.LEFT | Graphics.TOP);

		// time is treated as milliseconds. 83450 shows 01:23 followed by 4 and 5.
		d = (time / 1000) / 60 / 10 % 10;
		g.drawImage(Sprite[11 + d], 111 + 27 + 29, 4, Graphics.LEFT | Graphics.TOP);
		d = (time / 1000) / 60 % 10;
		g.drawImage(Sprite[11 + d], 111 + 27 + 39, 4, Graphics.LEFT | Graphics.TOP);
		g.drawImage(Sprite[22], 111 + 27 + 38 + 8, 3, Graphics.LEFT | Graphics.TOP);

		d = ((time / 1000) % 60) / 10 % 10;
		g.drawImage(Sprite[11 + d], 191, 4, Graphics.LEFT | Graphics.TOP);
		d = ((time / 1000) % 60) % 10;
		g.drawImage(Sprite[11 + d], 201, 4, Graphics.LEFT | Graphics.TOP);

		g.drawImage(Sprite[22], 208, 3, Graphics.LEFT | Graphics.TOP);

		d = (time / 100) % 10;
		g.drawImage(Sprite[11 + d], 215, 4, Graphics.LEFT | Graphics.TOP);

		d = (time / 10) % 10;
		g.drawImage(Sprite[11 + d], 225, 4, Graphics.LEFT | Graphics.TOP);

		// height progress bar
		if (maxHeight > t_y) {
			g.setColor(0, 0, 0);
			g.fillRect(230, 24, 7, 104);
			g.setColor(255, 0, 0);
			g.fillRect(232, 25, 3, 100);
			// draw y current
			g.setColor(0, 210, 255);
			int px = maxHeight / 100;
			int py = t_y / px;
			g.fillRect(232, 125 - py, 3, py);

			g.drawImage(Sprite[242], 227, 125 - py - Sprite[242].getHeight() / 2,
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(Sprite[236], 228, 17, Graphics.LEFT | Graphics.TOP);
			g.drawImage(Sprite[237], 228, 125, Graphics.LEFT | Graphics.TOP);

		}

	}

}
