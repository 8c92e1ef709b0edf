/*
 * Draws one board cell and decodes its integer value into the icon drawn on top. set and moveTo
 * turn a row and column into a pixel origin, and draw paints the frame and fill colour, then picks
 * a source image, row and column from the value's sign and decimal range. Icons come from
 * spriteSheet, umrImage, backgroundImage and badBackground on MainCanvas.instance, each shown
 * through a clip window, while drawWithMarker adds an overlay strip from cepImage chosen by a
 * lives count. The MainCanvas statics hearts and lives pick sprite rows, so the same value can
 * draw differently as they change.
 */
package ru.zennovia.game;

import javax.microedition.lcdui.Graphics;

public class Tile
{

    /**
     * Side of one icon in the sprite images; icons are centred in a cell with (cellSize -
     * iconSize) / 2 pixels on each side.
     */
    private int iconSize;
    /**
     * Pixel origin of the cell, set by set or moveTo; zero until one of them runs.
     */
    private int x;
    private int y;
    /**
     * Encoded content, decoded afresh on every draw call.
     */
    private int value;
    private int originX;
    private int originY;
    private int cellSize;

    /**
     * Reads iconSize and cellSize from MainCanvas, so MainCanvas.instance and its menu must
     * exist first.
     */
    Tile(int top, int left)
    {
        iconSize = MainCanvas.instance.menu.tileSize;
        // Copied once here, so a later change to MainCanvas.cellSize does not move or resize
        // existing tiles.
        cellSize = MainCanvas.cellSize;
        originY = top;
        originX = left;
    }

    /**
     * For example, with cellSize 20, originY 30 and originX 5, cell (2, 3) gives x = 65 and
     * y = 70.
     */
    public void set(int newValue, int row, int col)
    {
        value = newValue;
        x = col * cellSize + originX;
        y = row * cellSize + originY;
    }

    public void setValue(int newValue)
    {
        value = newValue;
    }

    /**
     * Same position formula as set, leaving value unchanged.
     */
    public void moveTo(int row, int col)
    {
        x = col * cellSize + originX;
        y = row * cellSize + originY;
    }

    /**
     * iconColor is the fill colour, iconValue the spriteSheet row for positive values, offCycle
     * the frame for the animated strips, and a non-zero drawDash forces that row to 1.
     */
    public void draw(Graphics g, int iconColor, int iconValue, int offCycle, int drawDash)
    {
        g.setColor(Colors.CHARCOAL);
        // drawRect spans cellSize + 1 pixels, so neighbouring tiles share a border line; the four
        // corner pixels are then repainted in MIST.
        g.drawRect(x, y, cellSize, cellSize);
        g.setColor(Colors.MIST);
        g.drawLine(x, y, x, y);
        g.drawLine(x + cellSize, y + cellSize, x + cellSize, y + cellSize);
        g.drawLine(x, y + cellSize, x, y + cellSize);
        g.drawLine(x + cellSize, y, x + cellSize, y);
        // iconColor becomes the fill; for value 1000000 it is painted over in black right after.
        g.setColor(iconColor);
        // Цвет плитки
        g.fillRect(x + 1, y + 1, cellSize - 1, cellSize - 1);
        // This value returns before the final clip reset; no clip was set on this path, so the
        // clip stays as it was.
        if (value == 1000000)
        {
            g.setColor(Colors.BLACK);
            g.fillRect(x + 1, y + 1, cellSize - 1, cellSize - 1);
            return;
        }
        else
        {

            if (drawDash != 0)
            {
                // Overrides the caller's row for the positive spriteSheet paths, so dashed tiles
                // read row 1.
                iconValue = 1;
            }

            if (value == Integer.MAX_VALUE)
            {
                // пустая плитка
            }
            else if (value >= 0)
            {
                // Positive values below 100000 draw from spriteSheet with iconValue as the row.
                if (value < 100000)
                {

                    // Four-digit values take the tens digit as the column: 1234 % 100 / 10 is 3.
                    // The lives argument is 0, so the first cepImage strip is overlaid; a tens
                    // digit of 9 draws no icon.
                    if (value >= 1000 && value < 10000)
                    {
                        switch (value % 100 / 10)
                        {
                            case 0:
                                drawWithMarker(g, iconValue, 0, 0);
                                break;
                            case 1:
                                drawWithMarker(g, iconValue, 1, 0);
                                break;
                            case 2:
                                drawWithMarker(g, iconValue, 2, 0);
                                break;
                            case 3:
                                drawWithMarker(g, iconValue, 3, 0);
                                break;
                            case 4:
                                drawWithMarker(g, iconValue, 4, 0);
                                break;
                            case 5:
                                drawWithMarker(g, iconValue, 5, 0);
                                break;
                            case 6:
                                drawWithMarker(g, iconValue, 6, 0);
                                break;
                            case 7:
                                drawWithMarker(g, iconValue, 7, 0);
                                break;
                            case 8:
                                drawWithMarker(g, iconValue, 8, 0);
                                break;
                        }
                    }
                    else
                    {
                        // Here value / 10 is the column: 0 to 89 give columns 0 to 8 and 100 to
                        // 119 the animated strips, while 90 to 99, 120 to 999 and 10000 to 99999
                        // match no case and show only the fill.
                        switch (value / 10)
                        {
                            case 0:
                                drawIcon(g, iconValue, 0);
                                break;
                            case 1:
                                drawIcon(g, iconValue, 1);
                                break;
                            case 2:
                                drawIcon(g, iconValue, 2);
                                break;
                            case 3:
                                drawIcon(g, iconValue, 3);
                                break;
                            case 4:
                                drawIcon(g, iconValue, 4);
                                break;
                            case 5:
                                drawIcon(g, iconValue, 5);
                                break;
                            case 6:
                                drawIcon(g, iconValue, 6);
                                break;
                            case 7:
                                drawIcon(g, iconValue, 7);
                                break;
                            case 8:
                                drawIcon(g, iconValue, 8);
                                break;
                            case 10:
                                // The clip is the centred icon square; the strip is shifted left
                                // by offCycle * iconSize, so each step of offCycle moves the
                                // visible window one icon width along it, and its top row lines up
                                // with the clip's top.
                                g.setClip(x + 1 + (cellSize - iconSize) / 2,
                                        y + 1 + (cellSize - iconSize) / 2,
                                        iconSize, iconSize);

                                g.drawImage(MainCanvas.instance.backgroundImage, x + 1 - offCycle * iconSize + 1,
                                        y + 1 + (cellSize - iconSize) / 2,
                                        Graphics.LEFT | Graphics.TOP);
                                break;
                            case 11:
                                g.setClip(x + 1 + (cellSize - iconSize) / 2,
                                        y + 1 + (cellSize - iconSize) / 2,
                                        iconSize, iconSize);
                                // Same window as the case above, taken from badBackground.
                                g.drawImage(MainCanvas.instance.badBackground, x + 1 - offCycle * iconSize + 1,
                                        y + 1 + (cellSize - iconSize) / 2,
                                        Graphics.LEFT | Graphics.TOP);
                                break;
                        }
                    }
                }
                else
                {
                    // Values of 100000 and above draw from umrImage. (value - 100000) / 10 selects
                    // the column, so 100034 gives column 3. The row is 3 - hearts, so 3 hearts give
                    // row 0 and 1 gives row 2.
                    switch ((value - 100000) / 10)
                    {
                        case 0:
                            if (Math.abs(value) / 10 != 0)
                            {

                                drawSprite(g, 3 - MainCanvas.hearts, 0);
                            }
                            else
                                drawIcon(g, iconValue, 0);
                            break;
                        case 1:
                            drawSprite(g, 3 - MainCanvas.hearts, 1);
                            break;
                        case 2:
                            drawSprite(g, 3 - MainCanvas.hearts, 2);
                            break;
                        case 3:
                            drawSprite(g, 3 - MainCanvas.hearts, 3);
                            break;
                        case 4:
                            drawSprite(g, 3 - MainCanvas.hearts, 4);
                            break;
                        case 5:
                            drawSprite(g, 3 - MainCanvas.hearts, 5);
                            break;
                        case 6:
                            drawSprite(g, 3 - MainCanvas.hearts, 6);
                            break;
                        case 7:
                            drawSprite(g, 3 - MainCanvas.hearts, 7);
                            break;
                        case 8:
                            drawSprite(g, 3 - MainCanvas.hearts, 8);
                            break;
                        // Values 100100 to 100109 show the backgroundImage strip and 100110 to
                        // 100119 badBackground; 100090 to 100099 and anything from 100120 up,
                        // apart from 1000000, match no case and draw no icon.
                        case 10:
                            g.setClip(x + 1 + (cellSize - iconSize) / 2,
                                    y + 1 + (cellSize - iconSize) / 2,
                                    iconSize, iconSize);

                            g.drawImage(MainCanvas.instance.backgroundImage, x + 1 - offCycle * iconSize + 1,
                                    y + 1 + (cellSize - iconSize) / 2,
                                    Graphics.LEFT | Graphics.TOP);
                            break;
                        case 11:
                            g.setClip(x + 1 + (cellSize - iconSize) / 2,
                                    y + 1 + (cellSize - iconSize) / 2,
                                    iconSize, iconSize);
                            g.drawImage(MainCanvas.instance.badBackground, x + 1 - offCycle * iconSize + 1,
                                    y + 1 + (cellSize - iconSize) / 2,
                                    Graphics.LEFT | Graphics.TOP);
                            break;
                    }
                }
            }
            else
            {
                // Java's remainder keeps the sign, so -1234 % 100 / 10 is -3, which selects column
                // 3. The marker row follows MainCanvas.lives.
                if (Math.abs(value) >= 1000 && Math.abs(value) < 10000)
                {
                    switch (value % 100 / 10)
                    {
                        case 0:
                            // Negative markers always use spriteSheet row 1, ignoring iconValue,
                            // with the cepImage strip picked by lives.
                            drawWithMarker(g, 1, 0, MainCanvas.lives);
                            break;
                        case -1:
                            drawWithMarker(g, 1, 1, MainCanvas.lives);
                            break;
                        case -2:
                            drawWithMarker(g, 1, 2, MainCanvas.lives);
                            break;
                        case -3:
                            drawWithMarker(g, 1, 3, MainCanvas.lives);
                            break;
                        case -4:
                            drawWithMarker(g, 1, 4, MainCanvas.lives);
                            break;
                        case -5:
                            drawWithMarker(g, 1, 5, MainCanvas.lives);
                            break;
                        case -6:
                            drawWithMarker(g, 1, 6, MainCanvas.lives);
                            break;
                        case -7:
                            drawWithMarker(g, 1, 7, MainCanvas.lives);
                            break;
                        case -8:
                            drawWithMarker(g, 1, 8, MainCanvas.lives);
                            break;
                        // A tens digit of 9, as in -1290, gives -9 and draws nothing.
                        default:
                            break;
                    }
                }
                else
                {
                    // Division truncates toward zero. So -9 to -1 give 0 here, and -57 gives -5,
                    // which selects column 5 in row lives + 1.
                    switch (value / 10)
                    {
                        case 0:
                            drawSprite(g, MainCanvas.lives + 1, 0);
                            break;
                        case -1:
                            drawSprite(g, MainCanvas.lives + 1, 1);
                            break;
                        case -2:
                            drawSprite(g, MainCanvas.lives + 1, 2);
                            break;
                        case -3:
                            drawSprite(g, MainCanvas.lives + 1, 3);
                            break;
                        case -4:
                            drawSprite(g, MainCanvas.lives + 1, 4);
                            break;
                        case -5:
                            drawSprite(g, MainCanvas.lives + 1, 5);
                            break;
                        case -6:
                            drawSprite(g, MainCanvas.lives + 1, 6);
                            break;
                        case -7:
                            drawSprite(g, MainCanvas.lives + 1, 7);
                            break;
                        case -8:
                            drawSprite(g, MainCanvas.lives + 1, 8);
                            break;
                        // -100 to -119 show the animated strips like their positive counterparts;
                        // -90 to -99 and -120 to -9999 match no case, and from -10000 down only a
                        // quotient of -777777 (values -7777770 to -7777779) draws anything.
                        case -10:
                            g.setClip(x + 1 + (cellSize - iconSize) / 2,
                                    y + 1 + (cellSize - iconSize) / 2,
                                    iconSize, iconSize);

                            g.drawImage(MainCanvas.instance.backgroundImage, x + 1 - offCycle * iconSize + 1,
                                    y + 1 + (cellSize - iconSize) / 2,
                                    Graphics.LEFT | Graphics.TOP);
                            break;
                        case -11:
                            g.setClip(x + 1 + (cellSize - iconSize) / 2,
                                    y + 1 + (cellSize - iconSize) / 2,
                                    iconSize, iconSize);
                            g.drawImage(MainCanvas.instance.badBackground, x + 1 - offCycle * iconSize + 1,
                                    y + 1 + (cellSize - iconSize) / 2,
                                    Graphics.LEFT | Graphics.TOP);
                            break;
                        case -777777:
                            drawSprite(g, MainCanvas.lives + 1, 0);
                            break;
                    }
                }
            }
        }
        // Every icon path narrows the clip, so the full canvas clip (240x320) is restored before
        // returning. The canvas keeps the horizontal extent in height and the vertical in width.
        g.setClip(0, 0, MainCanvas.instance.height, MainCanvas.instance.width);
    }

    /**
     * Shows cell (row, col) of spriteSheet: the clip is the centred icon square and the image is
     * shifted by col and row icon widths so that cell lands in it. With cellSize 20 and iconSize
     * 16 the margin is 2, and row 1, col 2 place the image at (x + 3 - 32, y + 3 - 16).
     */
    private void drawIcon(Graphics g, int row, int col)
    {
        g.setClip(x + 1 + (cellSize - iconSize) / 2,
                y + 1 + (cellSize - iconSize) / 2,
                iconSize, iconSize);
        g.drawImage(MainCanvas.instance.spriteSheet, x + 1 - col * iconSize + (cellSize - iconSize) / 2,

                y + 1 - row * iconSize + (cellSize - iconSize) / 2,

                Graphics.LEFT | Graphics.TOP);
    }

    private void drawWithMarker(Graphics g, int row, int col, int lives)
    {
        g.setClip(x + 1 + (cellSize - iconSize) / 2,
                y + 1 + (cellSize - iconSize) / 2,
                iconSize, iconSize);
        g.drawImage(MainCanvas.instance.spriteSheet, x + 1 - col * iconSize + (cellSize - iconSize) / 2,
                y + 1 - row * iconSize + (cellSize - iconSize) / 2,
                Graphics.LEFT | Graphics.TOP);
        // The second clip widens to a cellSize square at the cell's inner corner so the overlay
        // can cover the whole tile, not only the icon square.
        g.setClip(x + 1, y + 1, cellSize, cellSize);
        // cepImage holds cellSize-tall strips stacked vertically; lives 2 with cellSize 20 draws
        // it 40 pixels up, showing the third strip.
        g.drawImage(MainCanvas.instance.cepImage, x + 1, y + 1 - lives * cellSize,
                Graphics.LEFT | Graphics.TOP);

    }

    /**
     * Same cell lookup as drawIcon, read from umrImage, whose row draw picks from hearts or lives.
     */
    private void drawSprite(Graphics g, int row, int col)
    {
        g.setClip(x + 1 + (cellSize - iconSize) / 2,
                y + 1 + (cellSize - iconSize) / 2,
                iconSize, iconSize);

        g.drawImage(MainCanvas.instance.umrImage, x + 1 - col * iconSize + (cellSize - iconSize) / 2,
                y + 1 - row * iconSize + (cellSize - iconSize) / 2,
                Graphics.LEFT | Graphics.TOP);
    }
}
