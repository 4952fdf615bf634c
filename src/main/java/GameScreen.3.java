import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All motion state is kept in static fields, so it is shared by every instance and carries over
 * between calls to updateState.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * 0 means "not yet latched". Every switch into a timed mode clears it first.
     */
    private static long phaseStartMillis;
    private static int scrollY;
    private static int scrollY2;

    private static int elapsedMillis2;

    private static int cameraY;

    private static int subStep;

    private static int screenHeight = 240;

    private static int mode;

    private static int cursorX;

    private static int offsetY;
    private static int offsetX;
    /**
     * In the steering phases, angle 0 doubles as "heading not yet computed".
     */
    private static int angle;
    private static Random random = new Random();

    // Offsets are kept in hundredths of a pixel; angles come from angleOf and feed sineOf.
    private static void updateState(int phase) {
        // Each call advances the given phase by one step. Mode 0 is the regular pattern, and modes
        // 1 and 2 are excursions picked by a random roll that first wait 1000 ms from their start.
        // A phase outside 0..5 changes nothing.
        switch (phase) {
            case 0: {
                int speed = 600;

                // 0 means no start time is latched yet. The first call of a timed stretch stores
                // the current elapsed time.
                if (phaseStartMillis == 0)
                    phaseStartMillis = elapsedMillis2;

                if (mode == 0) {
                    if (elapsedMillis2 - phaseStartMillis > 5000) {
                        int t;
                        // t is always 0..99. The sum may wrap as an int, but % 100 yields -99..99
                        // before Math.abs. 70..99 (30%) switches to mode 1. phaseStartMillis is
                        // kept while staying in mode 0, so after the first 5 s this roll repeats
                        // on every call.
                        if ((t = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 100)) < 70)
                            mode = 0;
                        else {
                            mode = 1;
                            // Clearing the start lets mode 1 latch a fresh time, so its 1 s pause
                            // counts from this switch.
                            phaseStartMillis = 0;
                            subStep = 0;
                        }
                    }

                    // In this phase scrollY is only a direction flag, 0 or 1.
                    if (scrollY == 0) {
                        offsetX += speed;
                        if (offsetX / 100 + cursorX >= 200) {
                            // Snapping to the edge drops the overshoot. With cursorX 120, offsetX
                            // 8400 gives x 204 and is set back to 8000.
                            offsetX = (200 - cursorX) * 100;
                            scrollY = 1;
                        }
                    } else {
                        offsetX -= speed;
                        if (offsetX / 100 + cursorX <= 40) {
                            offsetX = (40 - cursorX) * 100;
                            scrollY = 0;
                        }
                    }
                } else {
                    if (phaseStartMillis == 0)
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {
                        if (subStep == 0) {
                            offsetY -= speed;
                            // This moves 6 px per tick toward smaller y, down to scrollY2 + 96,
                            // then back. The 1 s pause applies only before the first step, because
                            // phaseStartMillis is not cleared until the end.
                            if (offsetY / 100 + cameraY <= scrollY2 + 96) {
                                subStep = 1;
                                offsetY = ((scrollY2 + 96) - cameraY) * 100;
                            }
                        } else {
                            offsetY += speed;
                            // offsetY / 100 truncates toward zero, so anything from -99 upward
                            // counts as arrived. The snap to 0 removes the remainder.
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
                int maxSpeed = 6;
                int speed = 100;

                if (mode == 0) {
                    int targetX = 0;
                    int targetY = 0;

                    // angle 0 means "no heading yet". Every segment change clears it, so on the
                    // next tick the heading is taken from the new segment's vector and then
                    // reused. If angleOf ever returned 0, the heading would be recomputed each
                    // tick from the same vector.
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
                    // >> 7 divides by 128, rounding toward negative infinity. A sineOf result of
                    // 128 gives 600 (6 px), and -1 gives -600 >> 7 = -5, not -4.
                    int dx = (sineOf(angle) * speed * maxSpeed >> 7);
                    int dy = ((sineOf(angle + 180) * speed * maxSpeed >> 7));

                    offsetX -= dx;
                    offsetY += dy;

                    // This is the screen y line, relative to scrollY2, that ends a segment. Even
                    // segments need y <= scrollY2 + 272, odd ones y >= scrollY2 + 242.
                    int heightRatio = (scrollY % 2) == 0 ? 272 : 242;

                    // targetX is reused here as the screen x a segment must pass. The heading was
                    // already taken from the earlier vector.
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

                    // A segment ends only when both its y line and its x mark are met. Until then,
                    // movement continues on the fixed heading even after one of them is passed.
                    if ((scrollY % 2) == 0) {
                        if (scrollY2 + heightRatio >= offsetY / 100 + cameraY) {

                            switch (scrollY) {
                                case 0:
                                case 6: {
                                    if (targetX <= offsetX / 100 + cursorX) {
                                        angle = 0;

                                        // The offsets are snapped at every segment change, so sine
                                        // rounding never builds up across laps. Odd segments
                                        // always start from offsetY -3000.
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
                                    if (targetX >= offsetX / 100 + cursorX) {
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
                        if (scrollY2 + heightRatio <= offsetY / 100 + cameraY) {

                            switch (scrollY) {
                                case 1:
                                case 7: {
                                    if (targetX <= offsetX / 100 + cursorX) {
                                        angle = 0;

                                        if (scrollY == 1)
                                            offsetX = +speed * 80;
                                        else
                                            offsetX = 0;
                                        scrollY++;
                                        offsetY = 0;

                                        // Segment 7 wraps to segment 0 with both offsets at 0.
                                        if (scrollY > 7) {
                                            scrollY = 0;
                                        }
                                    }
                                    break;
                                }
                                case 3:
                                case 5: {
                                    if (targetX >= offsetX / 100 + cursorX) {
                                        angle = 0;

                                        if (scrollY == 3)
                                            offsetX = 0;
                                        else
                                            offsetX = -speed * 80;
                                        scrollY++;
                                        offsetY = 0;

                                        if (scrollY == 6) {
                                            phaseStartMillis = 0;
                                            // Math.abs(x % 2) is 0 or 1, an even split. It is
                                            // taken only when entering segment 6, so mode 1 can
                                            // start nowhere else in this pattern.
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
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {
                        // subStep is 0 on entry: in phase 1 only this branch writes it, and it
                        // leaves it at 0. The steps are: toward smaller y down to scrollY2 + 128,
                        // right to screen x 200, then toward larger y to scrollY2 + 282.
                        switch (subStep) {
                            case 0: {
                                offsetY -= 600;
                                if (cameraY + offsetY / 100 <= scrollY2 + 48 + 80) {
                                    subStep++;
                                    offsetY = ((scrollY2 + 48 + 80) - cameraY) * 100;
                                }
                                break;
                            }
                            case 1: {
                                offsetX += 600;
                                if (cursorX + offsetX / 100 >= 200) {
                                    subStep++;
                                    offsetX = (200 - cursorX) * 100;
                                }
                                break;
                            }
                            case 2: {
                                offsetY += 600;
                                if (cameraY + offsetY / 100 >= scrollY2 + 202 + 80) {
                                    // The exit lands on segment 2 with offsetY 0 and angle 0, so
                                    // the next tick takes a fresh heading. offsetX keeps the value
                                    // snapped at x = 200.
                                    subStep = 0;
                                    mode = 0;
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
                int speed = 600;

                if (mode == 0) {
                    // Here scrollY picks the loop direction: 0 goes left first, anything else
                    // right first. Both loops run five legs in subStep 0..4 at 6 px per tick.
                    if (scrollY == 0) {
                        switch (subStep) {
                            case 0: {
                                offsetX -= speed;

                                if (offsetX / 100 + cursorX <= 40) {
                                    offsetX = -8000;
                                    subStep++;
                                }

                                break;
                            }
                            case 1: {
                                offsetY -= speed;

                                // -600 * 28 = -16800, so this leg travels 168 px toward smaller y.
                                if (offsetY <= -speed * 28) {
                                    offsetY = -speed * 28;
                                    subStep++;
                                }
                                break;
                            }
                            case 2: {
                                offsetX += speed;

                                if (offsetX / 100 + cursorX >= 200) {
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

                                if (offsetX / 100 + cursorX <= 120) {
                                    offsetX = 0;
                                    subStep = 0;
                                    mode = 0;
                                    phaseStartMillis = 0;

                                    int t;
                                    // 0..24 starts mode 1, 25..49 starts mode 2, and 50..99
                                    // repeats mode 0. scrollY is still 0 here, so modes 1 and 2
                                    // always begin their first leg.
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
                                    // This branch always hands back to the left-first loop.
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
                    if (phaseStartMillis == 0)
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {

                        if (scrollY == 0) {
                            // The heading is recomputed every tick from the fixed vector (8000,
                            // 9600). It is not cached in angle.
                            int targetAngle = angleOf(8000, 9600);
                            int dx = (sineOf(targetAngle) * 6 * 100 >> 7);
                            int dy = ((sineOf(targetAngle + 180) * 6 * 100 >> 7));

                            offsetX -= dx;
                            offsetY += dy;

                            // Both axes must pass their marks. The axis that gets there first
                            // keeps moving past its mark until the other arrives. The offsets are
                            // then truncated toward zero to whole pixels, so -8123 becomes -8100.
                            if (offsetX <= -8000 && offsetY <= -9600) {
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
                                // subStep 4 with scrollY 1 reuses the last leg of the right-first
                                // loop. That leg brings offsetX from about -8000 back up to 0 and
                                // then hands over to the left-first loop.
                                subStep = 4;
                            }
                        }
                    }
                } else {
                    if (phaseStartMillis == 0)
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {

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
                                // subStep 4 with scrollY 0 reuses the last leg of the left-first
                                // loop. It moves offsetX down from about +8000 until screen x <=
                                // 120.
                                subStep = 4;
                            }
                        }
                    }
                }

                break;
            }

            case 3: {
                int maxSpeed = 6;
                int speed = 400;

                // scrollY 0 and nonzero pick mirrored eight-leg figure-eights in subStep 0..7.
                // With speed 400, the corners for scrollY 0 are (-4000, 2400), (-8000, 0), (-4000,
                // -2400), (0, 0), (4000, 2400), (8000, 0), (4000, -2400), (0, 0). That is 80 px
                // each side and 24 px each way in y.
                if (mode == 0) {
                    if (scrollY == 0) {
                        int targetX = 0;
                        int targetY = 0;

                        if (angle == 0) {

                            // The target vectors point opposite to the way the offsets travel.
                            // Step 0 uses (+4000, -2400), yet it starts at (0, 0) and can only end
                            // at (-4000, +2400).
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
                                // This leg ends on a screen y line at scrollY2 + 296, not on an
                                // offsetY value. The snap then sets offsetY to 0.
                                if (scrollY2 + 216 + 80 >= cameraY + offsetY / 100) {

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
                                // This leg also ends on a screen y line, at scrollY2 + 272, before
                                // offsetY is snapped to -2400.
                                if (scrollY2 + 192 + 80 >= cameraY + offsetY / 100) {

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
                                // Once offsetY reaches 0 it is held there on every tick while x
                                // finishes its leg.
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
                                            // The roll comes only after all eight legs. The mode 1
                                            // and 2 diamonds index their legs by scrollY, so it is
                                            // cleared for them. Mode 0 keeps scrollY and repeats
                                            // the same figure-eight.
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
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {
                        int targetX = 0;
                        int targetY = 0;

                        if (angle == 0) {

                            // Diamond for mode 1: (0, 0) to (-8000, -9600) to (0, -19200) to
                            // (8000, -9600) to (0, 0). Each corner is snapped and clears angle so
                            // the next heading is recomputed.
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
                                    // This returns to the scrollY 0 figure-eight from its first
                                    // leg. phaseStartMillis stays set; mode 0 does not read it,
                                    // and the next roll clears it.
                                    mode = 0;
                                    subStep = 0;
                                }

                                break;
                            }
                        }
                    }

                } else // 2
                {
                    if (phaseStartMillis == 0)
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {
                        int targetX = 0;
                        int targetY = 0;

                        if (angle == 0) {

                            // This is the mirrored diamond, through (8000, -9600), (0, -19200) and
                            // (-8000, -9600).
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
                                    // Ending on scrollY 1 hands over to the other figure-eight,
                                    // the mirror of the one mode 1 returns to.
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
            // scrollY2 + 320 and + 272. Modes 1 and 2 are rolled only when segment 7 wraps.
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
                        if (scrollY2 + heightRatio >= offsetY / 100 + cameraY) {

                            switch (scrollY) {
                                case 0:
                                case 6: {
                                    if (targetX <= offsetX / 100 + cursorX) {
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
                                    if (targetX >= offsetX / 100 + cursorX) {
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
                        if (scrollY2 + heightRatio <= offsetY / 100 + cameraY) {

                            switch (scrollY) {
                                case 1:
                                case 7: {
                                    if (targetX <= offsetX / 100 + cursorX) {
                                        angle = 0;

                                        if (scrollY == 1)
                                            offsetX = +speed * 80;
                                        else
                                            offsetX = 0;
                                        scrollY++;
                                        offsetY = 0;

                                        if (scrollY > 7) {
                                            // scrollY is cleared before the roll because modes 1
                                            // and 2 use it as their leg index.
                                            scrollY = 0;
                                            phaseStartMillis = 0;
                                            int t;
                                            // 0..24 starts the rectangle of mode 1, 25..49 the
                                            // mirrored one, and the rest keeps zigzagging from
                                            // segment 0.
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
                                    if (targetX >= offsetX / 100 + cursorX) {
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
                    if (phaseStartMillis == 0)
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {
                        // Rectangle: offsetX to -8000, offsetY to -16800, offsetX to +8000,
                        // offsetY back to 0, then offsetX back to 0. It moves 6 px per tick and
                        // snaps at each corner.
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
                                    // This resumes the zigzag at segment 4 from offset (0, 0), not
                                    // at segment 0.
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
                    if (phaseStartMillis == 0)
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {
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
                                    // The mirrored rectangle resumes the zigzag at segment 0.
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
                int maxSpeed = 6;
                int speed = 400;

                // Mode 0 runs the same figure-eight as phase 3. Only modes 1 and 2 differ in this
                // phase.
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
                                if (scrollY2 + 216 + 80 >= cameraY + offsetY / 100) {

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
                                if (scrollY2 + 192 + 80 >= cameraY + offsetY / 100) {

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
                                            // angle must be 0 here. The orbit modes start from it
                                            // and finish when it wraps back to 0.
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
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {
                        int targetX = 0;
                        int targetY = 0;

                        switch (scrollY) {
                            default:
                            case 0:
                            {
                                // The offsets are computed from angle each tick, not added to, so
                                // no rounding builds up over the lap. angle is 0 on entry because
                                // the roll that picks this mode is always preceded by angle = 0.
                                offsetX = sineOf(angle) * 8000 >> 7;
                                // Subtracting 8000 puts the centre of the circle at offsetY -8000,
                                // 80 px from the rest point.
                                offsetY = ((sineOf(angle + 180) * 8000 >> 7) - 8000);
                                break;
                            }
                        }

                        // 720 / 12 = 60 steps per lap. The loop ends only when angle lands exactly
                        // on 0 again, so the step must divide 720 or this mode never returns to
                        // mode 0.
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
                        phaseStartMillis = elapsedMillis2;

                    int mmt = 1000;
                    if (elapsedMillis2 - phaseStartMillis > mmt) {
                        int targetX = 0;
                        int targetY = 0;

                        switch (scrollY) {
                            default:
                            case 0:
                            {
                                // This is the same circle with x negated, so it is traced the
                                // other way round. It ends on the same wrap of angle after 60
                                // steps.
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

}
