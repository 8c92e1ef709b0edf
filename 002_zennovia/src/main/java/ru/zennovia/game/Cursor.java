package ru.zennovia.game;

import javax.microedition.lcdui.Graphics;

public class Cursor
{
    private int x1;
    private int y1;
    private int size;
    private int color = Colors.RED;
    private int originX;
    private int originY;

    /**
     * As in Cell, originX is added to y and originY to x. With size = cellSize - 2 and a step of
     * size + 2, the cursor sits one pixel inside each cell.
     */
    Cursor(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
        this.size = GameScreen.cellSize - 2;
    }


    public void setCell(final int n, final int n2) {
        // Example: cellSize 20, column 3 and originY 5 give x1 = 3 * 20 + 5 + 1 = 66.
        this.x1 = n2 * (this.size + 2) + this.originY + 1;
        this.y1 = n * (this.size + 2) + this.originX + 1;
    }

    public void setColor(final int n) {
        // Non-positive values are ignored, so BLACK can never be set.
        if (n > 0) {
            this.color = n;
        }
    }

    public void draw(final Graphics graphics) {
        // Only draw restores the previous colour. drawInColor and drawInRgb leave theirs set.
        final int color = graphics.getColor();
        graphics.setColor(this.color);
        graphics.drawRect(this.x1, this.y1, this.size, this.size);
        graphics.drawRect(this.x1 + 1, this.y1 + 1, this.size - 2, this.size - 2);
        graphics.setColor(color);
    }

    public void drawInColor(final Graphics graphics, final int n) {
        if (n > 0) {
            graphics.setColor(n);
        }
        graphics.drawRect(this.x1, this.y1, this.size, this.size);
        graphics.drawRect(this.x1 + 1, this.y1 + 1, this.size - 2, this.size - 2);
    }

    public void drawInRgb(final Graphics graphics, final int red, final int green, final int blue) {
        // Any negative component keeps the current colour.
        if (red >= 0 && green >= 0 && blue >= 0) {
            graphics.setColor(red, green, blue);
        }
        graphics.drawRect(this.x1, this.y1, this.size, this.size);
        graphics.drawRect(this.x1 + 1, this.y1 + 1, this.size - 2, this.size - 2);
    }

    public int[] getCell() {
       // Inverse of setCell. Returns {row, column}.
       return new int[]{(this.y1 - 1 - this.originX) / (this.size + 2), (this.x1 - 1 - this.originY) / (this.size + 2),};
    }
}
