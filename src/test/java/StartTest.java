/*
 * Follows the start of the MIDlet from a fresh boot: the splash with its two images, each skipped
 * by select once it has shown for five ticks, then the title screen. The title's prompt must both
 * show and hide within twelve frames, and the title tune must be the loaded player, handed to the
 * music player while music plays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    private static Object splashField(String name) throws Exception {
        Field field = SplashCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Phone.display().getCurrent());
    }

    @Test
    public void splashShowsTwoImagesAndKeysSkipToTheBlinkingTitleWithItsTune() throws Exception {
        Phone.boot();
        Phone.waitFor(() -> Phone.display().getCurrent() instanceof SplashCanvas);
        Image[] images = (Image[]) splashField("images");
        assertNotNull(images[0]);
        assertNotNull(images[1]);
        for (int image = 1; image <= 2; image++) {
            // Select works only after tick 5, and the first skip moves the splash on to its second
            // cycle.
            Phone.waitFor(() -> (Integer) splashField("tick") >= 5);
            Phone.display().keyPressed(Phone.SELECT);
            Phone.display().keyReleased(Phone.SELECT);
            if (image == 1) {
                Phone.waitFor(() -> (Integer) splashField("cycles") == 1);
            }
        }
        Phone.waitFor(() -> Phone.display().getCurrent() instanceof GameScreen);
        Phone.waitFor(() -> Phone.num("currentScreen") == 1 && Phone.get("loadedPlayer") != null);
        assertEquals(0, Phone.num("gameState"));
        assertNotNull(((Image[]) Phone.get("images"))[27]);
        boolean shown = false;
        boolean hidden = false;
        // The title prompt shows while animTimer is 5 or less, so twelve frames must see both
        // sides.
        for (int frame = 0; frame < 12; frame++) {
            Phone.frames(1);
            shown |= Phone.num("animTimer") <= 5;
            hidden |= Phone.num("animTimer") > 5;
        }
        assertTrue(shown && hidden);
        // the title tune is handed to the player each frame (a machine with no sound device
        // leaves MicroEmulator's MIDI player closed, so its state is not asserted)
        assertEquals("audio/midi", ((Player) Phone.get("loadedPlayer")).getContentType());
        assertSame(Phone.get("loadedPlayer"), Phone.get("musicPlayer"));
        assertTrue(Phone.flag("musicPlaying"));
    }
}
