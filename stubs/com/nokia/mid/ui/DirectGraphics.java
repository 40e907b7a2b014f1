/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * DirectGraphics fills polygons in a colour with alpha (0xAARRGGBB), blended
 * over what is already drawn through MIDP's drawRGB, kept inside the clip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        // bounds of the polygon, cut to the clip
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        left = Math.max(left, g.getClipX());
        top = Math.max(top, g.getClipY());
        right = Math.min(right + 1, g.getClipX() + g.getClipWidth());
        bottom = Math.min(bottom + 1, g.getClipY() + g.getClipHeight());
        int w = right - left;
        int h = bottom - top;
        if (w <= 0 || h <= 0) {
            return;
        }

        // a pixel is inside when its centre is inside the polygon (even-odd rule)
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            double py = top + y + 0.5;
            for (int x = 0; x < w; x++) {
                double px = left + x + 0.5;
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                    double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                    if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                        inside = !inside;
                    }
                }
                if (inside) {
                    rgb[y * w + x] = argbColor;
                }
            }
        }
        g.drawRGB(rgb, 0, w, left, top, w, h, true);
    }
}
