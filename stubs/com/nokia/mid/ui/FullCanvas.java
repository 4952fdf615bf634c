/*
 * Stand-in for the phone's Nokia UI class com.nokia.mid.ui.FullCanvas, which no registry serves:
 * a Canvas that covers the whole screen. It belongs on the emulator's classpath, not in the MIDlet.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
