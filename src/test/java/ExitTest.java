import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT);
        // the game loop stops with the MIDlet, so the key is not held for frames
        Phone.display().keyPressed(Phone.SELECT);
        Phone.waitFor(() -> jump.instance == null);
        assertNull(jump.instance);
    }
}
