/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * FullCanvas is a MIDP Canvas shown in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added here, unlike Nokia's FullCanvas, where addCommand throws.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
