/*
 * Draws one square of a grid: a background fill in the caller's colour, a grey border with
 * light-blue corner pixels, then an icon picked by decoding the digits of value. setPosition or
 * setValuePosition turns a row and column into pixel x and y from the cell size and the grid
 * offsets, and setValue changes only what draw shows. draw is the one rendering entry; its helpers
 * drawTile, drawDigitArrow and drawDigit each clip to a centred icon square and shift a whole
 * sprite sheet held by GameScreen.instance so that one tile lands in the clip. The sheets,
 * nameRows, nameCols and cellSize are shared static state read at draw or build time, and every
 * path except the black-out one ends by resetting the clip to the full canvas.
 */
package ru.zennovia.game;

import javax.microedition.lcdui.Graphics;

import ru.zennovia.view.KeyCanvas;

/**
 * One grid square. value selects what is drawn over the cell's background and border.
 */
public class Cell {

    /**
     * Read from GameScreen.instance when the Cell is built, so GameScreen.instance and its layout
     * must exist before any Cell is created.
     */
    private int value,x,y,size, iconSize =
            GameScreen.instance.layout.tileSize;
    /**
     * Pixel origin of the grid, set once by the constructor. Every position adds it after scaling
     * row or col by size.
     */
    private int offsetY,offsetX;

    /**
     * top is the pixel offset for rows and left the one for columns. Until setPosition or
     * setValuePosition runs, x and y stay 0 rather than these offsets, and value stays 0.
     */
    Cell(final int top, final int left) {
        // size is both the layout stride and the drawn square. Being an int copy, later changes to
        // GameScreen.cellSize do not reach a cell already built.
        this.size = GameScreen.cellSize;
        this.offsetY = top;
        this.offsetX = left;
    }

    /**
     * Example: size 20, offsetX 5 and column 3 give x = 65.
     */
    public void setValuePosition(final int value, final int row, final int col) {
        // Equivalent to setValue followed by setPosition.
        this.value = value;
        this.x = col * this.size + this.offsetX;
        // Rows scale the same way. Example: size 20, offsetY 10 and row 2 give y = 50.
        this.y = row * this.size + this.offsetY;
    }

    public void setValue(final int value) {
        // Only changes what the next draw picks; x and y are kept.
        this.value = value;
    }

    public void setPosition(final int row, final int col) {
        // Same formula as setValuePosition, so a layout change must be made in both places.
        this.x = col * this.size + this.offsetX;
        this.y = row * this.size + this.offsetY;
    }

    /**
     * n is the background colour passed to setColor as 0xRRGGBB, defaultRow is the sprite-sheet
     * row for non-negative tiles, frame is the column used in the bgImage and badImage strips, and
     * rowOverride replaces defaultRow.
     */
    public void draw(final Graphics graphics,final int n,
                     final int defaultRow, final int frame, final int rowOverride) {

        // The border is drawn in DIM_GRAY. Each drawLine below has equal end points, so it sets
        // one corner pixel in SKY_BLUE.
        graphics.setColor(Colors.DIM_GRAY);
        // Because the stride equals size, the right and bottom edges of one cell sit on the left
        // and top edges of its neighbours and are redrawn by them.
        graphics.drawRect(this.x, this.y, this.size, this.size);
        graphics.setColor(Colors.SKY_BLUE);
        // Order of the four corner pixels: top-left, bottom-right, bottom-left, top-right.
        graphics.drawLine(this.x, this.y, this.x, this.y);
        graphics.drawLine(this.x + this.size, this.y + this.size, this.x + this.size, this.y + this.size);
        graphics.drawLine(this.x, this.y + this.size, this.x, this.y + this.size);
        graphics.drawLine(this.x + this.size, this.y, this.x + this.size, this.y);
        graphics.setColor(n);
        // drawRect spans size + 1 pixels, so this fill of size - 1 covers only the inside and
        // leaves the border visible.
        graphics.fillRect(this.x + 1, this.y + 1, this.size - 1, this.size - 1);
        // 1000000 blacks out the cell and returns before the final clip reset. No clip has been
        // changed on this path.
        if (this.value == 1000000) {
            // Painted over the background just filled, so n is not visible, while the border and
            // corner pixels stay.
            graphics.setColor(Colors.BLACK);
            graphics.fillRect(this.x + 1, this.y + 1, this.size - 1, this.size - 1);
            return;
        }

        // Any non-zero rowOverride forces sprite row 1.
        final int n2 = (rowOverride != 0) ? 1 : defaultRow;

        // Integer.MAX_VALUE draws only the border and background.
        if (this.value != Integer.MAX_VALUE) {

            // Negative tiles never use n2; their sprite row is fixed at 1 or comes from nameRows,
            // so defaultRow and rowOverride do not affect them.
            if (this.value < 0) {

                // Java % keeps the sign. Example: -1234 % 100 = -34, and /10 gives -3, so column 3
                // in row 1 with overlay row nameRows.
                if (Math.abs(this.value) >= 1000 && Math.abs(this.value) < 10000) {
                    // A tens digit of 9, as in -1095 giving -95 / 10 = -9, matches no case and
                    // leaves only the background.
                    switch (this.value % 100 / 10) {
                        case -8: {
                            // Sprite row 1, column 8, with the cepImage overlay taken from row
                            // nameRows rather than the row 0 used by positive values.
                            this.drawDigitArrow(graphics, 1, 8, GameScreen.nameRows);
                            break;
                        }
                        case -7: {
                            this.drawDigitArrow(graphics, 1, 7, GameScreen.nameRows);
                            break;
                        }
                        case -6: {
                            this.drawDigitArrow(graphics, 1, 6, GameScreen.nameRows);
                            break;
                        }
                        case -5: {
                            this.drawDigitArrow(graphics, 1, 5, GameScreen.nameRows);
                            break;
                        }
                        case -4: {
                            this.drawDigitArrow(graphics, 1, 4, GameScreen.nameRows);
                            break;
                        }
                        case -3: {
                            this.drawDigitArrow(graphics, 1, 3, GameScreen.nameRows);
                            break;
                        }
                        case -2: {
                            this.drawDigitArrow(graphics, 1, 2, GameScreen.nameRows);
                            break;
                        }
                        case -1: {
                            this.drawDigitArrow(graphics, 1, 1, GameScreen.nameRows);
                            break;
                        }
                        case 0: {
                            this.drawDigitArrow(graphics, 1, 0, GameScreen.nameRows);
                            break;
                        }
                    }
                }
                else {
                    // Division truncates toward zero. -1 to -9 give 0 and draw digit 0. -35 gives
                    // -3 and draws digit 3. -100 to -109 draw bgImage and -110 to -119 draw
                    // badImage. A tens digit of 9 draws nothing.
                    switch (this.value / 10) {
                        // Matches value -7777770 to -7777779, which have an absolute value of at
                        // least 10000 and so come here; like case 0 they draw digit 0 from row
                        // nameRows + 1.
                        case -777777: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 0);
                            break;
                        }
                        case -11: {
                            // Example with size 20, iconSize 16, x 40 and frame 2: the clip spans
                            // x 43 to 58 and the strip is drawn at 40 + 1 - 32 + 1 = 10, so strip
                            // pixels 33 to 48 show.
                            graphics.setClip(this.x + 1 + (this.size - this.iconSize) / 2,
                                    this.y + 1 + (this.size - this.iconSize) / 2, this.iconSize, this.iconSize);
                            // bgImage and badImage are horizontal strips of iconSize frames, and
                            // frame picks the column. The anchor 0x10|0x4 is TOP|LEFT.
                            graphics.drawImage(GameScreen.instance.badImage, this.x + 1 - frame
                                    * this.iconSize + 1, this.y + 1 + (this.size - this.iconSize) / 2, (0x10 | 0x4));
                            break;
                        }
                        case -10: {
                            graphics.setClip(this.x + 1 + (this.size - this.iconSize) / 2,
                                    this.y + 1 + (this.size - this.iconSize) / 2, this.iconSize, this.iconSize);
                            graphics.drawImage(GameScreen.instance.bgImage, this.x + 1 - frame
                                    * this.iconSize + 1, this.y + 1 + (this.size - this.iconSize) / 2, (0x10 | 0x4));
                            break;
                        }
                        // Values -80 to -89. Cases -1 to -8 each draw the matching digit from
                        // umrImage row nameRows + 1.
                        case -8: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 8);
                            break;
                        }
                        case -7: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 7);
                            break;
                        }
                        case -6: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 6);
                            break;
                        }
                        case -5: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 5);
                            break;
                        }
                        case -4: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 4);
                            break;
                        }
                        case -3: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 3);
                            break;
                        }
                        case -2: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 2);
                            break;
                        }
                        case -1: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 1);
                            break;
                        }
                        case 0: {
                            this.drawDigit(graphics, GameScreen.nameRows + 1, 0);
                            break;
                        }
                    }
                }
            }
            else {

                if (this.value >= 0) {

                    // Only 0 to 99999 take this branch. 1000000 and Integer.MAX_VALUE were handled
                    // earlier, and other values from 100000 up go to the else below.
                    if (this.value < 100000) {

                        // From 1000 to 9999 the tens digit picks the column, with overlay row 0.
                        // Example: 1034 gives 3.
                        if (this.value >= 1000 && this.value < 10000) {
                            // Unlike the negative range, these use n2, so rowOverride and
                            // defaultRow choose the sprite row. A tens digit of 9, as in 1095,
                            // matches no case.
                            switch (this.value % 100 / 10) {
                                case 0: {
                                    // Overlay row 0 of cepImage is used for every positive case.
                                    this.drawDigitArrow(graphics, n2, 0, 0);
                                    break;
                                }
                                case 1: {
                                    this.drawDigitArrow(graphics, n2, 1, 0);
                                    break;
                                }
                                case 2: {
                                    this.drawDigitArrow(graphics, n2, 2, 0);
                                    break;
                                }
                                case 3: {
                                    this.drawDigitArrow(graphics, n2, 3, 0);
                                    break;
                                }
                                case 4: {
                                    this.drawDigitArrow(graphics, n2, 4, 0);
                                    break;
                                }
                                case 5: {
                                    this.drawDigitArrow(graphics, n2, 5, 0);
                                    break;
                                }
                                case 6: {
                                    this.drawDigitArrow(graphics, n2, 6, 0);
                                    break;
                                }
                                case 7: {
                                    this.drawDigitArrow(graphics, n2, 7, 0);
                                    break;
                                }
                                case 8: {
                                    this.drawDigitArrow(graphics, n2, 8, 0);
                                    break;
                                }
                            }
                        }
                        else {
                            // value / 10: 0 to 89 pick tile columns 0 to 8, and 100 to 119 pick
                            // the two image strips. Example: 57 draws column 5. From 10000 to
                            // 99999 no case matches and nothing is drawn.
                            switch (this.value / 10) {
                                // value / 10 is 0 for 0 to 9, so value 0 draws column 0. Values 90
                                // to 99 and 120 to 999 also match no case.
                                case 0: {
                                    this.drawTile(graphics, n2, 0);
                                    break;
                                }
                                case 1: {
                                    this.drawTile(graphics, n2, 1);
                                    break;
                                }
                                case 2: {
                                    this.drawTile(graphics, n2, 2);
                                    break;
                                }
                                case 3: {
                                    this.drawTile(graphics, n2, 3);
                                    break;
                                }
                                case 4: {
                                    this.drawTile(graphics, n2, 4);
                                    break;
                                }
                                case 5: {
                                    this.drawTile(graphics, n2, 5);
                                    break;
                                }
                                case 6: {
                                    this.drawTile(graphics, n2, 6);
                                    break;
                                }
                                case 7: {
                                    this.drawTile(graphics, n2, 7);
                                    break;
                                }
                                case 8: {
                                    this.drawTile(graphics, n2, 8);
                                    break;
                                }
                                // Values 100 to 109, the same bgImage strip that -100 to -109
                                // draw.
                                case 10: {
                                    graphics.setClip(this.x + 1 + (this.size - this.iconSize) / 2,
                                            this.y + 1 + (this.size - this.iconSize) / 2, this.iconSize, this.iconSize);
                                    graphics.drawImage(GameScreen.instance.bgImage, this.x + 1 - frame
                                            * this.iconSize + 1, this.y + 1 + (this.size - this.iconSize) / 2, (0x10 | 0x4));
                                    break;
                                }
                                case 11: {
                                    graphics.setClip(this.x + 1 + (this.size - this.iconSize) / 2,
                                            this.y + 1 + (this.size - this.iconSize) / 2, this.iconSize, this.iconSize);
                                    graphics.drawImage(GameScreen.instance.badImage, this.x + 1 - frame
                                            * this.iconSize + 1, this.y + 1 + (this.size - this.iconSize) / 2, (0x10 | 0x4));
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        // Above 100000 the offset from 100000 picks the entry. 100010 to 100089
                        // draw digits 1 to 8 from row 3 - nameCols. 100100 to 100119 draw the
                        // image strips.
                        switch ((this.value - 100000) / 10) {
                            // For 100000 to 100009, Math.abs(value) / 10 is at least 10000, so
                            // this draws digit 0 from umrImage.
                            case 0: {
                                if (Math.abs(this.value) / 10 != 0) {
                                    this.drawDigit(graphics, 3 - GameScreen.nameCols, 0);
                                    break;
                                }
                                this.drawTile(graphics, n2, 0);
                                break;
                            }
                            case 1: {
                                // Values 100010 to 100019. The sheet row is 3 - nameCols and
                                // depends on GameScreen.nameCols when draw runs.
                                this.drawDigit(graphics, 3 - GameScreen.nameCols, 1);
                                break;
                            }
                            case 2: {
                                this.drawDigit(graphics, 3 - GameScreen.nameCols, 2);
                                break;
                            }
                            case 3: {
                                this.drawDigit(graphics, 3 - GameScreen.nameCols, 3);
                                break;
                            }
                            case 4: {
                                this.drawDigit(graphics, 3 - GameScreen.nameCols, 4);
                                break;
                            }
                            case 5: {
                                this.drawDigit(graphics, 3 - GameScreen.nameCols, 5);
                                break;
                            }
                            case 6: {
                                this.drawDigit(graphics, 3 - GameScreen.nameCols, 6);
                                break;
                            }
                            case 7: {
                                this.drawDigit(graphics, 3 - GameScreen.nameCols, 7);
                                break;
                            }
                            case 8: {
                                this.drawDigit(graphics, 3 - GameScreen.nameCols, 8);
                                break;
                            }
                            // Values 100100 to 100109. Values 100090 to 100099 and anything from
                            // 100120 up, apart from 1000000 handled earlier, match no case.
                            case 10: {
                                graphics.setClip(this.x + 1 + (this.size - this.iconSize) / 2,
                                        this.y + 1 + (this.size - this.iconSize) / 2, this.iconSize, this.iconSize);
                                graphics.drawImage(GameScreen.instance.bgImage, this.x + 1 - frame
                                        * this.iconSize + 1, this.y + 1 + (this.size - this.iconSize) / 2, (0x10 | 0x4));
                                break;
                            }
                            case 11: {
                                graphics.setClip(this.x + 1 + (this.size - this.iconSize) / 2,
                                        this.y + 1 + (this.size - this.iconSize) / 2, this.iconSize, this.iconSize);
                                graphics.drawImage(GameScreen.instance.badImage, this.x + 1 - frame
                                        * this.iconSize + 1, this.y + 1 + (this.size - this.iconSize) / 2, (0x10 | 0x4));
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Resets the clip to the whole canvas, not to the caller's earlier clip.
        graphics.setClip(0, 0, ((KeyCanvas)GameScreen.instance).width, ((KeyCanvas)GameScreen.instance).height);
    }

    /**
     * spriteImage is a grid of iconSize squares. Example: size 20, iconSize 16, x 40 and column 2
     * clip at x 43 and draw the sheet at 11, so sheet pixels 32 to 47 land on the clip.
     */
    private void drawTile(final Graphics graphics, final int row, final int column) {

        // The clip is an iconSize square centred in the cell, moved by 1 for the border, so
        // nothing outside the one tile of the sheet can appear.
        graphics.setClip(this.x + 1 + (this.size - this.iconSize) / 2, this.y + 1 + (this.size - this.iconSize) / 2, this.iconSize,
                this.iconSize);
        // The row offset works like the column. Example: size 20, iconSize 16, y 60 and row 1 clip
        // at y 63 and draw the sheet at 47, so sheet rows 16 to 31 show.
        graphics.drawImage(GameScreen.instance.spriteImage, this.x + 1 - column * this.iconSize + (this.size - this.iconSize) / 2
                , this.y + 1 - row * this.iconSize + (this.size - this.iconSize) / 2, (0x10 | 0x4));
    }

    /**
     * Draws the icon first, then an overlay covering the whole cell. The overlay is taken from
     * cepImage row n3, in strips of cell height.
     */
    private void drawDigitArrow(final Graphics g, final int n, final int n2, final int n3) {

        // n is the sprite row, n2 the column and n3 the cepImage row. The first clip limits the
        // icon exactly as drawTile does.
        g.setClip(this.x + 1 + (this.size - this.iconSize) / 2,
                this.y + 1 + (this.size - this.iconSize) / 2, this.iconSize, this.iconSize);
        // The icon is drawn before the overlay, so the overlay's opaque pixels cover it.
        g.drawImage(GameScreen.instance.spriteImage, this.x + 1 - n2 * this.iconSize + (this.size - this.iconSize) / 2,
                this.y + 1 - n * this.iconSize + (this.size - this.iconSize) / 2, (0x10 | 0x4));
        // Widens the clip to the cell interior for the overlay.
        g.setClip(this.x + 1, this.y + 1, this.size, this.size);
        // Example: size 20, y 60 and n3 2 draw cepImage at 61 - 40 = 21, so its rows 40 to 59 fill
        // the clip from y 61.
        g.drawImage(GameScreen.instance.cepImage, this.x + 1, this.y + 1 - n3 * this.size,
                (0x10 | 0x4));
    }

    /**
     * Same placement as drawTile, taken from umrImage.
     */
    private void drawDigit(final Graphics graphics, final int row, final int column) {

        // row and column count in iconSize units, as for spriteImage.
        graphics.setClip(this.x + 1 + (this.size - this.iconSize) / 2, this.y + 1 + (this.size - this.iconSize) / 2, this.iconSize,
                this.iconSize);
        // The umrImage sheet must have tiles of the same iconSize as spriteImage for this offset
        // to land on one tile.
        graphics.drawImage(GameScreen.instance.umrImage, this.x + 1 - column * this.iconSize + (this.size - this.iconSize) / 2,
                this.y + 1 - row * this.iconSize + (this.size - this.iconSize) / 2, (0x10 | 0x4));
    }
}
