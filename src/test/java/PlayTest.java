/*
 * Exercises a running zone, first through real key presses on the live game loop and then through
 * single calls to the play tick's own methods. Each test starts zone 1 from the title. For the
 * direct calls, pause stops the loop, clears every platform, enemy, ring and gate, and fixes the
 * camera at height 1000 and the player at x 120, so each check sees only the objects it places. A
 * screen row is then 320 minus the world height plus 1000.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

/** Playing a zone: the jobs through the keys, then the rules they rest on with the game paused. */
public class PlayTest {

    @Before
    public void startZoneOne() throws Exception {
        Phone.start();
        Phone.playZone(1);
    }

    private static int[][] table(String name) throws Exception {
        return (int[][]) Phone.get(name);
    }

    /** Pauses the game loop (pause menu), so the test can run the play tick's methods itself. */
    private static void pause() throws Exception {
        // The pause menu stops the loop, so the tick methods run below only when the test calls
        // them.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(9, Phone.num("gameState"));
        // A zero height removes an object, the same value the game writes when a ring is collected
        // or an enemy or gate is used up.
        for (int[] row : table("platforms")) {
            row[2] = 0;
        }
        for (int[] row : table("enemies")) {
            row[2] = 0;
        }
        for (int[] row : table("rings")) {
            row[1] = 0;
        }
        for (int[] row : table("gates")) {
            row[2] = 0;
        }
        Phone.set("scrollHeight", 1000);
        Phone.set("playerX", 120);
        Phone.set("blinkEnabled", false);
    }

    @Test
    public void zoneLoadsCountsDownAndPlaysWithItsHud() throws Exception {
        // Zone 1 loads 99 items, and the left soft label is the pause label while playing.
        assertEquals(99, Phone.num("loadTotal"));
        assertEquals("   暂停", Phone.get("hudTextLeft"));
        int time = Phone.num("zoneMillis");
        Phone.frames(5);
        // Five frames of the 100 ms step add at least 500 ms to the zone clock.
        assertTrue(Phone.num("zoneMillis") >= time + 500);
        assertTrue(Phone.num("zoneTop") > 0);
    }

    @Test
    public void playerBouncesClimbsSteersAndJumpsHighAtALanding() throws Exception {
        Phone.frames(60);
        assertTrue(Phone.num("scrollHeight") > 100);
        // A pose of 5 or more is when a steering and jump key takes effect in this test.
        Phone.waitFor(() -> Phone.num("pose") >= 5);
        int x = Phone.num("playerX");
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.frames(2);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue(Phone.num("playerX") > x);
        Phone.waitFor(() -> Phone.num("pose") >= 5 && !Phone.flag("highJumping"));
        Phone.display().keyPressed(Phone.SELECT);
        Phone.waitFor(() -> Phone.flag("highJumping"));
        Phone.display().keyReleased(Phone.SELECT);
    }

    @Test
    public void pauseStopsTheGameThenResumesOrGoesToTheTitle() throws Exception {
        // in the boss arena, where the resume must hand over a new player for the closed one
        Phone.set("scrollHeight", Phone.num("zoneTop"));
        Phone.waitFor(() -> Phone.num("arenaTicks") == 24 && !Phone.flag("enteringArena"));
        Object player = Phone.get("loadedPlayer");
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(9, Phone.num("gameState"));
        // Pausing suspends the music only when it is not muted.
        assertEquals(!Phone.flag("musicMuted"), Phone.flag("suspended"));
        int time = Phone.num("zoneMillis");
        Phone.frames(3);
        assertEquals(time, Phone.num("zoneMillis"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, Phone.num("gameState"));
        assertFalse(Phone.flag("suspended"));
        // Resuming in the arena must replace the closed player with a new one, so the object
        // differs.
        assertNotSame(player, Phone.get("loadedPlayer"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, Phone.num("currentScreen"));
        assertEquals(0, Phone.num("gameState"));
    }

    @Test
    public void hidingTheCanvasPausesTheZone() throws Exception {
        Object game = Phone.display().getCurrent();
        // Showing another screen hides the canvas; when it comes back, the zone is found paused in
        // state 9.
        Phone.display().setCurrent(new Form("call"));
        // the game waits for its next paint while it is hidden
        Thread.sleep(300);
        Phone.display().setCurrent((javax.microedition.lcdui.Displayable) game);
        Phone.frames(2);
        assertEquals(9, Phone.num("gameState"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, Phone.num("gameState"));
    }

    @Test
    public void fallingOffTheScreenEndsInGameOverThenRetryOrTitle() throws Exception {
        // With every platform moved far below, the player falls off the screen and the game ends
        // in state 3.
        for (int[] row : table("platforms")) {
            row[2] = -1000;
        }
        Phone.waitFor(() -> Phone.num("gameState") == 3);
        // The game-over sound id 20 is queued in the first sound slot.
        assertEquals(20, ((int[]) Phone.get("soundIds"))[0]);
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.num("gameState") == 2);
        // A retry restarts the zone with no rings; the second fall ends with the right soft key
        // back at the title.
        assertEquals(0, Phone.num("ringsCollected"));
        for (int[] row : table("platforms")) {
            row[2] = -1000;
        }
        Phone.waitFor(() -> Phone.num("gameState") == 3);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, Phone.num("currentScreen"));
        assertEquals(0, Phone.num("gameState"));
    }

    @Test
    public void landingIsFromAboveOnlyAndTheHarmfulPlatformHurtsFromBelow() throws Exception {
        pause();
        // platform 0 at world 1100: its top is at screen 320 - 1100 + 1000 - 6 = 214
        int[] platform = table("platforms")[0];
        platform[0] = 0;
        platform[1] = 120;
        platform[2] = 1100;
        // Pose 9 falling at 12 per tick from row 190 crosses the platform top at 214 and lands
        // with its feet there.
        Phone.set("pose", 9);
        Phone.set("playerY", 190);
        Phone.set("fallSpeed", 12);
        Phone.call("updatePlayerPhysics");
        // The player's y is 18 above its feet, so 214 - 18 = 196; a landing sets pose 1 and stops
        // the fall.
        assertEquals(214 - 18, Phone.num("playerY"));
        assertEquals(1, Phone.num("pose"));
        assertEquals(0, Phone.num("fallSpeed"));
        // too far to the side: falls past
        Phone.set("playerX", 170);
        Phone.set("pose", 9);
        Phone.set("playerY", 190);
        Phone.set("fallSpeed", 12);
        Phone.call("updatePlayerPhysics");
        // At x 170 the player is beside the platform and simply moves 190 + 12 = 202.
        assertEquals(202, Phone.num("playerY"));
        // rising from below passes through a normal platform, but a harmful one hurts
        Phone.set("playerX", 120);
        Phone.set("pose", 6);
        Phone.set("playerY", 250);
        Phone.set("fallSpeed", -24);
        Phone.call("updatePlayerPhysics");
        // Rising at -24 from 250 passes through a normal platform to 226 with no hit.
        assertEquals(226, Phone.num("playerY"));
        assertFalse(Phone.flag("blinkEnabled"));
        // Type 2 is the harmful platform: the same rise now hurts, starting the blink and setting
        // pose 10.
        platform[0] = 2;
        Phone.set("playerY", 250);
        Phone.set("fallSpeed", -24);
        Phone.call("updatePlayerPhysics");
        assertTrue(Phone.flag("blinkEnabled"));
        assertEquals(10, Phone.num("pose"));
    }

    @Test
    public void aHitCostsUpToTenRingsAndScattersThem() throws Exception {
        pause();
        Phone.set("ringsCollected", 15);
        // A hit takes 10 of 15 rings, leaving 5 and scattering them; the next takes the other 5.
        Phone.call("hurtPlayer", 100);
        assertEquals(5, Phone.num("ringsCollected"));
        assertTrue(((boolean[]) Phone.get("ringsScattered"))[0]);
        assertTrue(Phone.flag("blinkEnabled"));
        Phone.call("hurtPlayer", 100);
        assertEquals(0, Phone.num("ringsCollected"));
        // A hit with no rings scatters nothing and does not leave the zone screen here.
        Phone.call("hurtPlayer", 100);
        assertEquals(0, Phone.num("ringsCollected"));
        assertFalse(((boolean[]) Phone.get("ringsScattered"))[0]);
        assertEquals(2, Phone.num("currentScreen"));
    }

    @Test
    public void ringsAreCollectedEnemiesHurtOrAreDestroyedWhileRollingGatesGiveTheirBonus() throws Exception {
        pause();
        Phone.set("playerY", 200);
        // world 1120 is screen 200 with the camera at 1000
        table("rings")[0] = new int[] {120, 1120};
        Phone.set("ringsCollected", 3);
        Phone.call("updateEffects");
        assertEquals(4, Phone.num("ringsCollected"));
        assertEquals(0, table("rings")[0][1]);

        // The same enemy hurts a player who is not rolling and stays in place, but a rolling
        // player destroys it.
        table("enemies")[0] = new int[] {0, 120, 1120, 120, 120, 0};
        Phone.set("rolling", false);
        Phone.call("updateEffects");
        assertEquals(0, Phone.num("ringsCollected"));
        assertTrue(Phone.flag("blinkEnabled"));
        assertEquals(1120, table("enemies")[0][2]);
        Phone.set("rolling", true);
        int score = Phone.num("score");
        Phone.call("updateEffects");
        assertEquals(0, table("enemies")[0][2]);
        assertTrue(((boolean[]) Phone.get("enemyExploding"))[0]);

        // A gate 4 pixels to the side still counts; the score gains 100 for the enemy and 1000 for
        // the gate.
        table("gates")[0] = new int[] {0, 124, 1120, 0, 0, 0};
        Phone.call("updateEffects");
        assertEquals(score + 100 + 1000, Phone.num("score"));
        assertTrue(Phone.flag("gateBonusShown"));
        assertEquals(0, table("gates")[0][2]);
    }

    @Test
    public void theLoseCheckEndsTheZoneOnlyBelowTheScreen() throws Exception {
        pause();
        // A far-off zone top keeps the boss arena out of the check, so only the lose rule is
        // tested.
        Phone.set("zoneTop", 30000);
        Phone.set("gameState", 2);
        // The screen value is set away from the zone's 2 during the check and put back at the end.
        Phone.set("currentScreen", 20);
        Phone.set("playerY", 330);
        Phone.call("checkLoseAndArena");
        assertEquals(2, Phone.num("gameState"));
        // Row 330 still counts as on screen, while 340 is below it and ends the zone in state 3.
        Phone.set("playerY", 340);
        Phone.call("checkLoseAndArena");
        assertEquals(3, Phone.num("gameState"));
        Phone.set("currentScreen", 2);
    }
}
