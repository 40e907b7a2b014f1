/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * DirectGraphics fills polygons in a colour with alpha (0xAARRGGBB), outline
 * included, blended over what is already drawn, kept inside the clip. The
 * polygon is drawn as an image with alpha: MicroEmulator's drawRGB replaces
 * the pixels underneath instead of blending.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only fillPolygon is here. Nokia's DirectGraphics, got through DirectUtils.getDirectGraphics,
 * also draws triangles, pixels and flipped images.
 */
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

        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (contains(xPoints, xOffset, yPoints, yOffset, nPoints, left + x, top + y)) {
                    rgb[y * w + x] = argbColor;
                }
            }
        }
        g.drawImage(Image.createRGBImage(rgb, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
    }

    /* a point on the outline is inside; otherwise the even-odd rule */
    private static boolean contains(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int px, int py) {
        boolean inside = false;
        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
            int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
            int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
            if ((long) (xj - xi) * (py - yi) == (long) (yj - yi) * (px - xi)
                    && Math.min(xi, xj) <= px && px <= Math.max(xi, xj)
                    && Math.min(yi, yj) <= py && py <= Math.max(yi, yj)) {
                return true;
            }
            if ((yi > py) != (yj > py) && px < xi + (double) (xj - xi) * (py - yi) / (yj - yi)) {
                inside = !inside;
            }
        }
        return inside;
    }
}
