/*
 * Tests the title and the six-entry menu: the music toggle, the manual and info pages with their
 * scroll limits, the ranking screen and record saving. Each test starts on the title with the
 * cursor at 0 and reaches an entry by opening the menu and setting the cursor directly. The
 * ranking checks draw the screen themselves through the private drawRanking method and compare
 * pixels with the loaded images, so a record changed in memory shows without a key press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    @Before
    public void toTitle() throws Exception {
        Phone.start();
        Phone.toTitle();
        // The cursor is static and kept from earlier tests, so it is reset and one frame is run
        // before any key.
        Phone.set("menuCursor", 0);
        Phone.frames(1);
    }

    /**
     * Opening the menu, then writing the cursor, skips the arrow presses; the second select opens
     * that entry.
     */
    private static void toEntry(int entry) throws Exception {
        Phone.press(Phone.SELECT);
        Phone.set("menuCursor", entry);
        Phone.press(Phone.SELECT);
    }

    private static void assertBackOnMenuAt(int entry) throws Exception {
        assertEquals(1, Phone.num("currentScreen"));
        assertEquals(1, Phone.num("gameState"));
        assertEquals(entry, Phone.num("menuCursor"));
    }

    @Test
    public void titleLeftSoftTogglesMusicAndLabelThenSelectOpensTheMenu() throws Exception {
        boolean muted = Phone.flag("musicMuted");
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(!muted, Phone.flag("musicMuted"));
        assertEquals(muted ? "音乐 开" : "音乐 关", Phone.get("hudTextLeft"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(muted, Phone.flag("musicMuted"));
        assertEquals(muted ? "音乐 关" : "音乐 开", Phone.get("hudTextLeft"));
        Phone.press(Phone.SELECT);
        assertBackOnMenuAt(0);
    }

    @Test
    public void menuCyclesItsSixEntriesBothWays() throws Exception {
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT);
        // Six entries numbered 0 to 5 wrap both ways: LEFT from 0 goes to 5 and RIGHT from 5 back
        // to 0.
        assertEquals(5, Phone.num("menuCursor"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.num("menuCursor"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.num("menuCursor"));
    }

    @Test
    public void musicEntryFlipsMusicAndReturns() throws Exception {
        boolean muted = Phone.flag("musicMuted");
        toEntry(1);
        assertEquals(!muted, Phone.flag("musicMuted"));
        assertBackOnMenuAt(1);
    }

    @Test
    public void manualScrollsWithinItsBoundsAndRightSoftReturns() throws Exception {
        toEntry(2);
        assertEquals(5, Phone.num("currentScreen"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.num("menuCursor"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.num("menuCursor"));
        // From 66 two DOWN presses reach only 67, the manual's last scroll position.
        Phone.set("menuCursor", 66);
        Phone.press(Phone.DOWN, 2);
        assertEquals(67, Phone.num("menuCursor"));
        Phone.press(Phone.SOFT_RIGHT);
        assertBackOnMenuAt(2);
    }

    @Test
    public void infoScrollsWithinItsBoundsAndRightSoftReturns() throws Exception {
        toEntry(3);
        assertEquals(6, Phone.num("currentScreen"));
        // The last scroll position is the info line count minus 11, so from one below it two DOWN
        // presses stop on it.
        int last = ((String[]) Phone.get("infoTextLines")).length - 11;
        Phone.set("menuCursor", last - 1);
        Phone.press(Phone.DOWN, 2);
        assertEquals(last, Phone.num("menuCursor"));
        Phone.press(Phone.SOFT_RIGHT);
        assertBackOnMenuAt(3);
    }

    @Test
    public void rankingShowsPlaceholdersOrRecordsAndCyclesAndReturns() throws Exception {
        toEntry(4);
        assertEquals(3, Phone.num("currentScreen"));
        Image[] images = (Image[]) Phone.get("images");
        // The pixel at the corner of image 21 stands for an empty record, to be compared with the
        // drawn ranking.
        int placeholder = pixel(images[21], 0, 0);
        ((int[]) Phone.get("bestScores"))[0] = 0;
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.num("menuCursor"));
        assertEquals(placeholder, screenPixel(32, 85));
        ((int[]) Phone.get("bestScores"))[0] = 5;
        ((int[]) Phone.get("bestTimes"))[0] = 83450;
        // The ranking is redrawn straight from bestScores and bestTimes, so the stored record of 5
        // shows without a key press.
        assertNotEquals(placeholder, screenPixel(32, 85));
        assertEquals(pixel(images[11 + 5], 0, 0), screenPixel(197, 81));
        Phone.press(Phone.LEFT, 2);
        // From page 1, two LEFT presses land on page 6, which draws the placeholder again.
        assertEquals(6, Phone.num("menuCursor"));
        assertEquals(placeholder, screenPixel(32, 85));
        Phone.press(Phone.SOFT_RIGHT);
        assertBackOnMenuAt(4);
        ((int[]) Phone.get("bestScores"))[0] = 0;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** Draws the ranking screen as paint does and reads one pixel of it. */
    private static int screenPixel(int x, int y) throws Exception {
        Image screen = Image.createImage(240, 320);
        // drawRanking is static, so it is invoked with no target object, onto a blank 240 by 320
        // image the size of the screen.
        java.lang.reflect.Method draw = GameScreen.class.getDeclaredMethod("drawRanking", javax.microedition.lcdui.Graphics.class);
        draw.setAccessible(true);
        draw.invoke(null, screen.getGraphics());
        return pixel(screen, x, y);
    }

    @Test
    public void recordsSavedAreReadBackWhenTheMenuStartsAgain() throws Exception {
        Phone.set("nextUnlock", 2);
        ((int[]) Phone.get("bestScores"))[1] = 12345;
        ((int[]) Phone.get("bestTimes"))[1] = 61000;
        // The saved values are then cleared in memory, so they can only come back from storage.
        Phone.call("saveRecords");
        Phone.set("nextUnlock", 0);
        ((int[]) Phone.get("bestScores"))[1] = 0;
        ((int[]) Phone.get("bestTimes"))[1] = 0;
        // Screen 0 makes the game loop run the menu start again, which loads the saved records
        // back.
        Phone.set("currentScreen", 0);
        Phone.frames(2);
        assertEquals(2, Phone.num("nextUnlock"));
        assertEquals(12345, ((int[]) Phone.get("bestScores"))[1]);
        assertEquals(61000, ((int[]) Phone.get("bestTimes"))[1]);
        assertFalse(Phone.flag("interrupted"));
        assertTrue(Phone.num("loadProgress") >= 0);
    }
}
