/*
 * Drives the game through the Phone helper, pressing keys and reading or setting GameScreen's
 * static fields by name, and asserts the screen, state and tables each step reaches. Most tests
 * start a zone with Phone.playZone, then either keep the game loop running or end the zone at once
 * with finishZone. Records and unlocks are static and outlive each test, so every test sets the
 * nextUnlock and record slots it relies on before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The way through the game: zone select, stories, the boss, results and records, the ending. */
public class JourneyTest {

    @Before
    public void boot() throws Exception {
        Phone.start();
    }

    /** Ends the zone as the boss's explosion does, with the game loop paused meanwhile. */
    private static void finishZone(int score, int rings, int millis) throws Exception {
        // The pause key stops the loop first, so no running tick changes the fields written below
        // before updateFinish reads them.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(9, Phone.num("gameState"));
        Phone.set("score", score);
        Phone.set("ringsCollected", rings);
        Phone.set("zoneMillis", millis);
        // With the offset at -300, one direct updateFinish call is enough to reach state 4, where
        // the result tests start.
        Phone.set("finishOffset", -300);
        Phone.call("updateFinish");
        assertEquals(4, Phone.num("gameState"));
    }

    /**
     * Row 0 of scoreTable holds the final tallies and row 1 the values shown while they count up,
     * as the results test compares them.
     */
    private static int[] row(String table, int index) throws Exception {
        return ((int[][]) Phone.get(table))[index];
    }

    @Test
    public void zoneSelectOffersUnlockedZonesOnlyAndZoneZeroOpensWithItsStory() throws Exception {
        Phone.playZone(2);
        assertEquals(2, Phone.num("selectedZone"));
        Phone.set("nextUnlock", 1);
        Phone.toTitle();
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        assertEquals(2, Phone.num("gameState"));
        // With only zones 0 and 1 open, UP from zone 0 lands on 1 and DOWN goes back, so the
        // cursor never offers zone 2.
        Phone.press(Phone.UP);
        assertEquals(1, Phone.num("menuCursor"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.num("menuCursor"));
        Phone.press(Phone.SELECT);
        // Zone 0 opens with its story: the zone screen is current, but in state 0 with four pages
        // rather than in play state 2.
        assertEquals(2, Phone.num("currentScreen"));
        assertEquals(0, Phone.num("gameState"));
        assertEquals(4, Phone.num("storyPageCount"));
    }

    @Test
    public void storyRevealsTurnsItsPagesAndTheLastPageStartsTheZone() throws Exception {
        Phone.set("nextUnlock", 0);
        Phone.toTitle();
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        assertEquals(0, Phone.num("gameState"));
        assertTrue(Phone.num("currentTrack") >= 0);
        Phone.press(Phone.SELECT);
        assertEquals(-1, Phone.num("currentTrack"));
        assertEquals(0, Phone.num("dialogIndex"));
        // Each page takes two presses, and dialogIndex is checked after the first; one more press
        // after page 3 starts zone 0 in play state 2.
        for (int page = 1; page < 4; page++) {
            Phone.press(Phone.SELECT);
            assertEquals(page, Phone.num("dialogIndex"));
            Phone.press(Phone.SELECT);
        }
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.num("gameState") == 2);
        assertEquals(0, Phone.num("selectedZone"));
    }

    @Test
    public void theBossMovesAtTheTopAndARollingHitAtItsLastPointBeatsIt() throws Exception {
        Phone.playZone(1);
        Phone.set("scrollHeight", Phone.num("zoneTop"));
        // Moving the camera to the zone's top brings on the arena entry, with the boss at its full
        // health of 6.
        Phone.waitFor(() -> Phone.flag("enteringArena"));
        assertEquals(6, Phone.num("bossHealth"));
        Phone.waitFor(() -> Phone.num("arenaTicks") == 24 && !Phone.flag("enteringArena"));
        int x = Phone.num("offsetX");
        int y = Phone.num("offsetY");
        Phone.frames(10);
        assertTrue(x != Phone.num("offsetX") || y != Phone.num("offsetY"));

        Phone.press(Phone.SOFT_LEFT);
        Phone.set("bossHealth", 1);
        Phone.set("hitCooldown", false);
        Phone.set("blinkEnabled", false);
        // Offsets are divided by 100 to get pixels, and the y line turns the boss's world height
        // into a screen row at camera scrollHeight, 20 rows below the boss.
        Phone.set("playerX", Phone.num("bossX") + Phone.num("offsetX") / 100);
        Phone.set("playerY", 320 - Phone.num("bossY") - Phone.num("offsetY") / 100 + Phone.num("scrollHeight") + 20);
        // Pose 6 rising at -12 makes a rolling hit from below, which the first tick after the
        // resume scores against the last point of health.
        Phone.set("pose", 6);
        Phone.set("fallSpeed", -12);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.flag("bossDefeated"));
        assertEquals(0, Phone.num("bossHealth"));
        Phone.waitFor(() -> Phone.num("gameState") == 4);
    }

    @Test
    public void resultsCountUpCanBeSkippedThenTheNextStoryAndTheNextZoneUnlocked() throws Exception {
        Phone.playZone(1);
        Phone.set("nextUnlock", 1);
        finishZone(500, 20, 60000);
        // A 60-second run leaves the count-up mid-way after two frames; select then jumps the
        // shown row to the final one.
        Phone.frames(2);
        int shown = row("scoreTable", 1)[3];
        assertTrue(shown > 0 && shown < row("scoreTable", 0)[3]);
        Phone.press(Phone.SELECT);
        assertEquals(row("scoreTable", 0)[3], row("scoreTable", 1)[3]);
        // The next select goes to the story, state 5 with three pages; the left soft key skips it
        // to the zone select, with the cursor on the newly unlocked zone 2.
        Phone.press(Phone.SELECT);
        assertEquals(5, Phone.num("gameState"));
        assertEquals(3, Phone.num("storyPageCount"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, Phone.num("currentScreen"));
        assertEquals(2, Phone.num("gameState"));
        assertEquals(2, Phone.num("menuCursor"));
        assertEquals(2, Phone.num("nextUnlock"));
    }

    @Test
    public void talliesReplaceRecordsByTotalThenTimeUnlockFromTheNewestZoneAndSurviveARestart() throws Exception {
        Phone.playZone(3);
        Phone.set("nextUnlock", 3);
        ((int[]) Phone.get("bestScores"))[3] = 0;
        // Clearing zone 3's best score first makes this run the record, whatever earlier tests
        // stored.
        finishZone(2000, 7, 95500);
        // 2000 + 10000, 7 rings * 100, (180 - 95) * 100
        assertEquals(12000, row("scoreTable", 0)[0]);
        assertEquals(700, row("scoreTable", 0)[1]);
        assertEquals(8500, row("scoreTable", 0)[2]);
        // The record total is 12000 + 700 + 8500 = 21200.
        assertEquals(21200, ((int[]) Phone.get("bestScores"))[3]);
        assertEquals(95500, ((int[]) Phone.get("bestTimes"))[3]);
        assertEquals(4, Phone.num("nextUnlock"));

        Phone.playZone(3);
        // 97000 ms leaves 83 seconds of bonus, 8300, so the total of 21000 is below 21200 and
        // neither record changes.
        finishZone(2000, 7, 97000);
        assertEquals(95500, ((int[]) Phone.get("bestTimes"))[3]);
        assertEquals(4, Phone.num("nextUnlock"));
        Phone.playZone(3);
        // 95400 ms truncates to 95 seconds like 95500, so the total ties at 21200 and the shorter
        // time replaces the stored one.
        finishZone(2000, 7, 95400);
        assertEquals(95400, ((int[]) Phone.get("bestTimes"))[3]);
        Phone.playZone(3);
        // 200 seconds is past 180, so the time bonus is 0 rather than negative, and the lower
        // total leaves the record alone.
        finishZone(1900, 0, 200000);
        assertEquals(0, row("scoreTable", 0)[2]);
        assertEquals(21200, ((int[]) Phone.get("bestScores"))[3]);

        ((int[]) Phone.get("bestScores"))[3] = 0;
        Phone.set("nextUnlock", 0);
        Phone.toTitle();
        Phone.set("currentScreen", 0);
        Phone.frames(2);
        assertEquals(21200, ((int[]) Phone.get("bestScores"))[3]);
        assertEquals(95400, ((int[]) Phone.get("bestTimes"))[3]);
        assertEquals(4, Phone.num("nextUnlock"));
    }

    @Test
    public void afterTheLastZoneTheEndingStoryAndPictureShowThenTheMenu() throws Exception {
        Phone.playZone(5);
        finishZone(0, 0, 0);
        // Zone 5 is the last, so finishing it unlocks nothing past 5; the results and a story lead
        // to the ending story in state 7, then the picture in state 8.
        assertEquals(5, Phone.num("nextUnlock"));
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        assertEquals(5, Phone.num("gameState"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.num("gameState") == 7);
        assertEquals(3, Phone.num("storyPageCount"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(8, Phone.num("gameState"));
        Image picture = ((Image[]) Phone.get("images"))[97];
        assertNotNull(picture);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.num("currentScreen"));
        assertNotEquals(8, Phone.num("gameState"));
    }
}
