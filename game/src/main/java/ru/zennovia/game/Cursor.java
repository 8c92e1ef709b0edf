/*
 * Draws a two-pixel outline around one board cell and maps between cell indices and pixel
 * positions; moveTo sets the position that draw and getCell read.
 */
package ru.zennovia.game;

import javax.microedition.lcdui.Graphics;

public class Cursor
{

    private int pixelX;
    private int pixelY;
    private int size;
    private int color;
    private int originY;
    private int originX;

    Cursor(int top, int left)
    {
        color = Colors.RED;
        originX = left;
        originY = top;
        // The outline is two pixels narrower than a cell, so the step size + 2 equals cellSize and
        // the outline sits one pixel inside each cell.
        size = MainCanvas.cellSize - 2;
    }

    public void moveTo(int row, int col)
    {
        // With cellSize 20 and originX 5, column 3 gives pixelX = 3 * 20 + 5 + 1 = 66.
        pixelX = col * (size + 2) + originX + 1;
        pixelY = row * (size + 2) + originY + 1;
    }

    public void setColor(int newColor)
    {
        // Zero and negative colours are ignored, so black (0) cannot be set here.
        if (newColor > 0)
        {
            color = newColor;
        }
    }

    public void draw(Graphics g)
    {
        // The colour is saved and restored here; the drawWith variants leave their new colour set
        // on g.
        int savedColor = g.getColor();
        g.setColor(color);
        g.drawRect(pixelX, pixelY, size, size);
        g.drawRect(pixelX + 1, pixelY + 1, size - 2, size - 2);
        g.setColor(savedColor);
    }

    public void drawWithColor(Graphics g, int col)
    {
        if (col > 0)
            g.setColor(col);

        g.drawRect(pixelX, pixelY, size, size);
        g.drawRect(pixelX + 1, pixelY + 1, size - 2, size - 2);
    }

    public void drawWithRgb(Graphics g, int r, int gr, int b)
    {
        if (r >= 0 && gr >= 0 && b >= 0)
            g.setColor(r, gr, b);

        g.drawRect(pixelX, pixelY, size, size);
        g.drawRect(pixelX + 1, pixelY + 1, size - 2, size - 2);
    }

    public int[] getCell()
    {
        int[] cell = new int[2];

        // Inverts moveTo: (66 - 1 - 5) / 20 gives column 3 back; index 0 holds the row.
        cell[1] = (pixelX - 1 - originX) / (size + 2);

        cell[0] = (pixelY - 1 - originY) / (size + 2);

        return cell;
    }
}
