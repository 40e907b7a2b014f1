/*
 * Slices an image resource into a grid of equal cells and draws either single cells or multi-digit
 * numbers from it through CardGameScreen.drawClipped. Number glyphs are read from column 0, one
 * per row, so row d holds digit d.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageList {
    /*
     * Image details
     *
     */
    public Image image;
    public int columns, rows;
    public int cellWidth;
    public int cellHeight;

    /* *************************************************************************
     * Constructor
     * *************************************************************************/
    public ImageList(String fileName, int cellWidth, int cellHeight) {
        try {
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;

            image = Image.createImage(fileName);
            // Integer division drops any partial cell at the right or bottom edge; on a load
            // failure image stays null and columns and rows stay 0.
            columns = image.getWidth() / cellWidth;
            rows = image.getHeight() / cellHeight;
        } catch (IOException ex) {
            System.out.println("New ImageList Error ->");
            System.out.println(fileName + ex.getMessage());
        }
    }

    public void drawCell(Graphics g, int x, int y, int col, int row) {
        // The source rectangle starts at the cell's top-left corner; with 16x16 cells, col 2, row
        // 1 starts at (32, 16).
        CardGameScreen.drawClipped(g, image, x, y, col * cellWidth, row * cellHeight, cellWidth, cellHeight);
    }

    public void drawNumber(Graphics g, int number, int digits, int x, int y, int align, boolean zeroFix, int space) {
        int pos = 0;
        int digit;

        // With LEFT|TOP the digits argument is replaced by the real digit count: for 305, pos goes
        // 10, 100, 1000 and stops with digits at 3. Drawing starts at the rightmost slot and moves
        // left, lowest digit first.
        if (align == (Graphics.LEFT | Graphics.TOP)) {
            // Count the digits of the number
            pos = 10;
            digits = 1;
            while (pos <= number) {
                pos *= 10;
                digits++;
            }
            x += (digits - 1) * (cellWidth + space);
            for (int i = 0; i < digits; i++) {
                digit = number % 10;
                number = (number - digit) / 10;

                CardGameScreen.drawClipped(g, image, x, y, 0, digit * cellHeight, cellWidth, cellHeight);

                x -= cellWidth + space;

                if (number == 0) {
                    return;
                }
            }

            return;
        }
        // With RIGHT|TOP, x is the right edge and up to digits cells are drawn leftward; zeroFix
        // stops after the highest non-zero digit, otherwise zeros pad the number, so 42 with 5
        // digits shows 00042. Other align values draw nothing.
        if (align == (Graphics.RIGHT | Graphics.TOP)) {
            x = x - cellWidth - space;

            for (int i = 0; i < digits; i++) {
                digit = number % 10;
                number = (number - digit) / 10;

                CardGameScreen.drawClipped(g, image, x, y, 0, digit * cellHeight, cellWidth, cellHeight);

                x = x - cellWidth - space;

                if ((number == 0) && zeroFix) {
                    return;
                }
            }
        }
    }
}
