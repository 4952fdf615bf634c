import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas {

    private Image[] images;
    private int cycles;
    private int tick;

    private static int keyResult = 0;

    /** Canvas Width in Pixels */
    private static int screenWidth;
    /** Canvas Height in Pixels */
    private static int screenHeight;

    public SplashCanvas() {
        this.images = new Image[2];
        screenHeight = getHeight();
        screenWidth = getWidth();

        try {
            images[0] = Image.createImage("/176.png");
            images[1] = Image.createImage("/segalogo.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();
    }

    /**
     * The main loop for the splash screen. Shows each splash image for a
     * number of ticks until all have been shown or a key result is set.
     */
    public final void runSplash() {
        tick = 0;

        do {
            tick++;
            if (tick >= 15) {
                if (cycles >= 1) {
                    return;
                }
                cycles++;
                tick = 0;
            }
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(150L);
            } catch (Exception ex) {}
        } while (getKeyResult() == 0);
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(images[cycles], screenWidth / 2, screenHeight / 2 - 5, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void keyPressed(int code) {
        // a key press after the first few ticks skips to the next image
        if (tick >= 5) {
            tick = 15;
        }
        
        switch (code) {
            case KEY_NUM5: 
                keyResult = 1;
                break;
            case KEY_STAR: 
                keyResult = 2;
                break;
            case -6: 
                keyResult = 3;
                break;
            default: break;
        }
    }

    private static int getKeyResult() {
        return keyResult;
    }
}
