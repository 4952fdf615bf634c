/*
 * Stand-in for the phone's Nokia UI interface com.nokia.mid.ui.DirectGraphics, which no registry
 * serves: only the mirrored image drawing the game calls. It belongs on the emulator's classpath.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
