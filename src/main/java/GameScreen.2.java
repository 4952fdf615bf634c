import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * One canvas that runs its own game loop on a thread. All state is static, so every instance
 * shares it.
 */
public final class GameScreen extends GameCanvas implements Runnable {
	private static int screenWidth = 240;
	private static int screenHeight = 240;
    /**
     * This is the GameCanvas off-screen buffer graphics, taken once when the object is
     * constructed.
     */
    private Graphics bufferGraphics = getGraphics();
	private static int[] cells = new int[180];
	private static int[] cellRow = new int[45];
	private static int frameIndex;
	private static int[] levelState = new int[2];
	private static int[] stageState = new int[2];
	private static boolean[] pauseFlags = new boolean[2];
	private static boolean musicMuted;
	private static int scrollOffset;
	private static int playTicks;
	private static int[][] positions = new int[4][3];
	private static boolean detailShown;
	private static boolean stageActive;
	private static int cursorX;
	private static int cursorY;
	private static int[][] savedValues = new int[2][4];
	private static boolean needsRepaint;
	private static int gameState;
	private static int keyState;
	private static int newKeys;
	private static int previousKeys;
	private static int dialogChoice;
	private static int menuIndex;
	private static int subState;
	private static int selectedItem;
	private static long lastFrameTime;
	private static long currentTime;
	private static boolean interrupted;
	private static boolean waitingForPaint;
	private static Image[] images = new Image[251];
	private static boolean loading;
	private static int pressedKeys = 0;
	private static boolean soundChanged = false;
	private static Player musicPlayer;
	private static Player loadedPlayer;
	private static boolean musicPlaying = true;
	private static boolean suspended = false;

	/**
	 * 按键按下：方向键、确认键和软键按位累加，数字键单独设置
	 */
	public final void keyPressed(int keyCode) {
		// Arrow, select and soft keys are OR-ed in, so several can be held at once. Digit keys and
		// codes 1, 2, 5 and 6 replace the whole mask. Codes 1, 2, 5 and 6 map to the same bits as
		// up (0x20000), left (0x10000), right (0x40000) and down (0x80000).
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
			case 35: // #
				return;
			case 42: // *
				return;
			case 48: // 0
				pressedKeys = 1;
				return;
			case 49: // 1
				pressedKeys = 2;
				return;
			case 50: // 2
				pressedKeys = 4;
				return;
			case 51: // 3
				pressedKeys = 8;
				return;
			case 52: // 4
				pressedKeys = 16;
				return;
			case 53: // 5
				pressedKeys = 32;
				return;
			case 54: // 6
				pressedKeys = 64;
				return;
			case 55: // 7
				pressedKeys = 128;
				return;
			case 56: // 8
				pressedKeys = 256;
				return;
			case 57: // 9
				pressedKeys = 512;
				return;
			default:
				break;
		}
	}

	/**
	 * Releasing any key calls resetKeys. Key-up is not tracked per key.
	 */
	public final void keyReleased(int keyCode) {
		resetKeys();
	}

	public final void run() {
		try {
			lastFrameTime = System.currentTimeMillis();
			while (true) {
				// This counts before the frame gate, so it rises on every loop pass, including
				// passes skipped by the waits below, not once per 100 ms frame.
				if (subState == 2 && gameState == 2) {
					playTicks++;
				}
				// 等待上一帧绘制完成
				if (waitingForPaint) {
					continue;
				}
				currentTime = System.currentTimeMillis();
				// Logic runs at most once every 100 ms, about 10 frames per second.
				if (currentTime - lastFrameTime < 100L) {
					continue;
				}
				lastFrameTime = currentTime;
				// A pending interrupt is handled once, then cleared. The reaction depends on
				// gameState and subState. Outside a stage, subState 2 becomes 9 with the
				// title/continue labels.
				if (interrupted) {
					interrupted = false;
					if (gameState == 2) {
						if (!stageActive) {
							if (subState != 2 && subState != 9) {
								if (subState != 5 && subState != 7) {
									pauseFlags[0] = true;
									if (subState == 0) {
										selectedItem = -1;
										pauseFlags[1] = false;
										if (!musicMuted && musicPlayer != null) {
											musicPlayer.close();
										}
									}
								} else {
									pauseFlags[0] = true;
									selectedItem = -1;
									pauseFlags[1] = false;
									if (!musicMuted) {}
								}
							} else {
								subState = 9;
								setHudText(1, "标题");
								setHudText(0, "继续");
							}
							// Runs after the branches above, so subState 8 always ends with both
							// pause flags cleared.
							if (subState == 8) {
								pauseFlags[0] = false;
								pauseFlags[1] = false;
							}
						} else if (subState == 5) {
							pauseFlags[0] = true;
							selectedItem = -1;
							pauseFlags[1] = false;
							if (!musicMuted && musicPlayer != null) {
								musicPlayer.close();
							}
						} else if (subState == 4) {
							// subState 4 keeps a copy of row 0 in row 1.
							for (int index = 0; index < 4; index++) {
								savedValues[1][index] = savedValues[0][index];
							}
							if (!musicMuted && musicPlayer != null) {
								musicPlayer.close();
							}
						} else if (subState == 8) {
							pauseFlags[0] = false;
						} else if (subState != 6) {
							if (subState == 7) {
								pauseFlags[0] = true;
								selectedItem = -1;
								pauseFlags[1] = false;
								if (!musicMuted && musicPlayer != null) {
									musicPlayer.close();
								}
							}
						} else {
							pauseFlags[0] = true;
						}
					} else {
						pauseFlags[0] = true;
					}
				}
				// 只保留本帧新按下的键
				keyState = readKeys();
				// Edge detection example: previous 0x20000, now 0x120000, so newKeys is 0x100000.
				newKeys = ~previousKeys & keyState;
				previousKeys = keyState;
				switch (gameState) {
					case 0:
						initMenu();
						break;
					case 1:
						updateMainMenu();
						break;
					case 2:
						updatePlaying();
						break;
					case 3:
						updateInfoScreen();
						break;
					case 4:
						updateSoundMenu();
						break;
					case 5:
						updateLevelMenu();
						break;
					case 6:
						updateSelectLevel();
						break;
					case 7:
						gameState = 1;
						subState = 1;
						needsRepaint = true;
						jump.update();
						break;
					case 20:
						// The right soft key exits only while dialogChoice is -1. Music is stopped
						// and closed first, and the exit code equals gameState.
						if (dialogChoice == -1 && (newKeys & 0x400000) != 0) {
							if (!musicMuted && musicPlayer != null && musicPlayer.getState() != 0) {
								try {
									musicPlayer.stop();
								} catch (MediaException me) {
								}
								musicPlayer.close();
							}
							System.exit(20);
							musicMuted = true;
							jump.update();
						}
						break;
					case 25:
						if (dialogChoice == -1 && (newKeys & 0x400000) != 0) {
							if (!musicMuted && musicPlayer != null && musicPlayer.getState() != 0) {
								try {
									musicPlayer.stop();
								} catch (MediaException me) {
								}
								musicPlayer.close();
							}
							System.exit(25);
							musicMuted = true;
							jump.update();
						}
						break;
					default:
						break;
				}

				// Music is started on every frame while unmuted and not suspended. When muted,
				// musicPlaying makes the stop happen only once.
				if (!musicMuted) {
					if (!suspended) {
						startMusic();
					}
				} else if (musicPlaying) {
					playSound();
				}
				// While suspended the flag stays clear, so the loop never waits for a paint.
				if (!suspended) {
					waitingForPaint = true;
				}
				repaint();
				Thread.currentThread();
				Thread.sleep(20L);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

	}

	private static void updateSelectLevel() {
		switch (subState) {
			case 0:
				// 0x300020 is left soft key, select or digit 5.
				if ((newKeys & 0x300020) != 0) {
					subState = 1;
					needsRepaint = true;
					return;
				}
				if ((newKeys & 0x400000) != 0) {
					menuIndex = 3;
					gameState = 1;
					subState = 1;
					needsRepaint = true;
					setHudText(0, "确定");
					setHudText(1, " ");
					detailShown = false;
					return;
				}
				if ((newKeys & 0x20000) != 0) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 0;
					}
					needsRepaint = true;
					return;
				}
				if ((newKeys & 0x80000) != 0) {
					menuIndex++;
					// Keeps 11 lines on screen. With 20 text lines the highest index is 9.
					if (menuIndex > textLines.length - 11) {
						menuIndex = textLines.length - 11;
					}
					needsRepaint = true;
					return;
				}
				break;
			case 1:
				subState = 0;
				needsRepaint = true;
				break;
			default:
				break;
		}
	}

	private static void updateLevelMenu() {
		switch (subState) {
			case 0:
				if ((newKeys & 0x300020) != 0) {
					subState = 1;
					needsRepaint = true;
					return;
				}
				if ((newKeys & 0x400000) != 0) {
					menuIndex = 2;
					gameState = 1;
					subState = 1;
					needsRepaint = true;
					setHudText(0, "确定");
					setHudText(1, " ");
					detailShown = false;
					return;
				}
				if ((newKeys & 0x20000) != 0) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 0;
					}
					needsRepaint = true;
					return;
				}
				if ((newKeys & 0x80000) != 0) {
					menuIndex++;
					// Scroll index is clamped to 0..67.
					if (menuIndex > 67) {
						menuIndex = 67;
					}
					needsRepaint = true;
					return;
				}
				break;
			case 1:
				subState = 0;
				needsRepaint = true;
				break;
			default:
				break;
		}
	}

    /**
     * 更新声音设置菜单
     */
    private static void updateSoundMenu() {
        // Entering with subState 0 flips musicMuted and returns to the main menu at index 1.
        // soundChanged records the change.
        switch (subState) {
            case 0:
                menuIndex = 1;
                if (musicMuted) {
                    musicMuted = false; // 静音模式，取消静音
                } else {
                    musicMuted = true;  // 不在静音，开启
                }
                gameState = 1;
                subState = 1;
                needsRepaint = true;
                soundChanged = true;
                setHudText(0, "确定"); // 设置按键显示
                setHudText(1, " ");
                if ((newKeys & 0x10000) != 0) { // 左
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 1;
                    }
                    if (musicMuted) { // 音乐静音控制
                        musicMuted = false;
                    } else {
                        musicMuted = true;
                    }
                    gameState = 1;
                    subState = 1;
                    needsRepaint = true;
                    return;
                }
                if ((newKeys & 0x40000) != 0) { // 右
                    menuIndex++;
                    if (menuIndex > 1) {
                        menuIndex = 0; // 环绕到最小索引值
                    }
                    if (musicMuted) { // 音乐静音控制
                        musicMuted = false;
                    } else {
                        musicMuted = true;
                    }
                    gameState = 1;
                    subState = 1;
                    needsRepaint = true;
                    return;
                }
                break;
            case 1:
                subState = 1;
                needsRepaint = false;
                break;
            default:
                break;
        }
    }


	/** 停止背景音乐 */
	private static void playSound() {
		// State 0 is Player.CLOSED, so a closed player is never stopped.
		if (musicPlayer != null && musicPlayer.getState() != 0) {
			try {
				musicPlayer.stop();
			} catch (MediaException me) {
			}
		}
		musicPlaying = false;
	}

	/** 开始播放背景音乐 */
	private static void startMusic() {
		try {
			// musicPlayer and loadedPlayer then refer to the same object. This needs loadedPlayer
			// to be non-null.
			musicPlayer = loadedPlayer;
			if (musicPlayer.getState() != 0) {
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
    private static void loadResource(int index, int type) {
        // Nothing is loaded once the exit state 20 is reached.
        if (gameState == 20) {
            return;
        }
        try {
            if (type == 0) {
                // Image names start 23 entries into resourceNames. Index 5 reads
                // resourceNames[28].
                images[index] = Image.createImage("/" + resourceNames[index + 23]);
            }
            // 只有部分索引带有音乐
            if (type != 1 || index != 0 && ((11 <= index) & (index <= 16)) == false && index != 3 && index != 33) {
                return;
            }
            // The previous MIDI player is closed first, so only one is held at a time.
            if (loadedPlayer != null) {  // 音乐播放控制
                loadedPlayer.close();
                loadedPlayer = null;
                System.gc();
            }
            InputStream resourceAsStream;
            loadedPlayer = Manager.createPlayer(resourceAsStream = ((Object) jump.instance).getClass()
                    .getResourceAsStream(resourceNames[index + 23 + 246]), "audio/midi");
            // Index 0 plays once. Every other tune loops without end.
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
        // Setting gameState to 1 first stops the next frame from running this again. The repaint
        // comes before loading so the loading state is drawn.
        setHudText(1, " "); // 设置菜单文字
        if (!musicMuted) {  // 根据音乐静音状态显示不同选项
            setHudText(0, "音乐 开");
        } else {
            setHudText(0, "音乐 关");
        }
        gameState = 1;
        loading = true;
        repaint(); // 重绘界面
        loadImages();
        loadSettings();
        loadResource(1, 1);
        levelState[0] = 1;
        levelState[1] = 1;
        stageState[0] = 1;
        stageState[1] = 1;
        showLoadingScreen();
    }

    /** 释放音乐资源 */
    private static void releaseMusic() {
        // Only an open player with music enabled is released. A MediaException from stop skips
        // close and leaves musicPlayer set.
        if (!musicMuted && musicPlayer != null && musicPlayer.getState() != 0) { // 检查音乐是否启用和播放器状态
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

}
