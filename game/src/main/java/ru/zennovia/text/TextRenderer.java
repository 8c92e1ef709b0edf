/*
 * Lays out and draws text in a bitmap font whose glyphs sit in one sheet image, located through a
 * per-glyph table of sheet position and width. Both are copied from Check.instance.menu when an
 * instance is built, and the table is static, so all instances share the latest copy. The wrap
 * methods only count lines. drawTextLayout draws a single unwrapped row. The multi-row draw
 * methods break text greedily at blanks into lines held in 50-slot buffers and paint them row by
 * row. Results also land in the static fields lineCount, percent and lastLineLength.
 */
package ru.zennovia.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.game.Check;

public class TextRenderer {
    /**
     * Number of rows the latest wrap or multi-row draw call laid out; shared by all instances and
     * read after the call.
     */
    public static int lineCount = 0;
    /**
     * Scroll position as a percentage; wrapBytesIndent, wrapTextIndent and drawBytesWrapped reset
     * it to 0, and only drawBytesWrapped computes a value for it.
     */
    public static int percent = 0;
    /**
     * Pixel width of the last row drawWrappedText laid out, rewritten once per row.
     */
    public static int lastLineLength = 0;
    /**
     * Sheet holding the default font's glyphs; drawing clips to one glyph's cell and draws the
     * whole sheet shifted underneath.
     */
    private Image fontImage;
    /**
     * Indexed by glyph code: [0] and [2] are the glyph's x and y inside fontImage, [1] its width
     * in pixels. Being static, any new instance replaces it for every instance.
     */
    private static int[][] glyphMetrics;

    public TextRenderer() {
        initFont();
    }

    public void initFont() {
        // Check.instance.menu must already be set up before any TextRenderer is built, since both
        // values are read from it here.
        fontImage = Check.instance.menu.glyphImage;
        glyphMetrics = Check.instance.menu.glyphTable;
    }

    public int wrapBytes(byte[] data, int width) {
        // Same count with no indent, so the full width is available.
        return wrapBytesIndent(data, width, 0);
    }

    /**
     * Counts the lines data wraps into at width - indent pixels, without drawing. Bytes are read
     * through unsignedByte: 210 forces a break and 200 is a 4-pixel blank. The result is also stored
     * in lineCount.
     */
    public int wrapBytesIndent(byte[] data, int width, int indent) {
        // Line and word buffers hold 50 glyph codes; a longer line or word indexes past them, and
        // the resulting ArrayIndexOutOfBoundsException lands in the catch below, giving 4.
        short[] line = new short[50];
        short[] word = new short[50];
        percent = 0;
        int end = data.length;
        // pos is the index of the first byte not yet placed; the pending word is the wordIdx bytes
        // after it, wordW pixels wide, and lineUsed is the width already on the current line.
        int pos = 0;
        int lineUsed = 0;
        int avail = width - indent;
        int glyphW = 0;
        int j = 0;
        int lineIdx = 0;
        int wordIdx = 0;
        int lines = 0;
        int wordW = 0;
        boolean overflowed = false;
        try {
            // Each pass of the outer loop builds one line. The pending word is not cleared between
            // passes, so a word that did not fit is carried whole onto the next line.
            while (pos + wordIdx < end) {
                while (pos + wordIdx < end && !overflowed) {
                    int code = unsignedByte(data[pos + wordIdx]);
                    // 210 is a forced line break
                    if (code == 210) {
                        // The pending word is committed only if it fits; otherwise the line ends
                        // with the word still pending, and the next line reads this break byte
                        // again after that word.
                        if (lineUsed + wordW <= avail) {
                            for (j = 0; j < wordIdx; j++)
                                line[lineIdx + j] = word[j];

                            lineIdx += wordIdx;
                            pos += wordIdx;
                            wordIdx = 0;
                            lineUsed += wordW;
                            wordW = 0;
                            pos++;
                        }

                        overflowed = true;
                        continue;
                    }

                    // 200 is treated as a blank
                    if (code == 200)
                        code = -1;

                    glyphW = code == -1 ? 4 : glyphMetrics[code][1];
                    // Only codes above 0 extend the word; code 0 and blanks take the separator
                    // path below, with code 0 keeping its table width.
                    if (code > 0) {
                        if (lineUsed + glyphW + wordW > avail) {
                            // A word that overflows an empty line can never fit, so it is split:
                            // the glyphs read so far fill this line alone and the rest starts a
                            // new word. Example: avail 30 and 8-pixel glyphs give wordW 24 after
                            // three glyphs, the fourth would make 32, so the line takes three.
                            if (lineUsed == 0) {
                                lineIdx = wordIdx;
                                pos += wordIdx;
                                lineUsed = wordW;

                                for (j = 0; j < wordIdx; j++)
                                    line[j] = word[j];

                                wordW = 0;
                                wordIdx = 0;
                            }

                            // When the line already holds text, the word stays pending and moves
                            // whole to the next line.
                            overflowed = true;
                            continue;
                        }

                        word[wordIdx] = (short) code;
                        wordW += glyphW;
                        wordIdx++;
                        continue;
                    }

                    // A separator closes the word: the word is committed when it fits, then the
                    // separator is appended if room remains.
                    if (lineUsed + wordW <= avail) {
                        for (j = 0; j < wordIdx; j++)
                            line[lineIdx + j] = word[j];

                        lineIdx += wordIdx;
                        pos += wordIdx;
                        wordIdx = 0;
                        lineUsed += wordW;
                        wordW = 0;
                        if (lineUsed + glyphW <= avail) {
                            line[lineIdx] = (short) code;
                            lineUsed += glyphW;
                            lineIdx++;
                            pos++;
                            continue;
                        }

                        // A separator that no longer fits is consumed without being placed, so the
                        // next line does not begin with it.
                        pos++;
                        overflowed = true;
                        continue;
                    }

                    // The word does not fit after the text already on the line, so the line ends
                    // with the word pending and this separator is read again on the next line.
                    overflowed = true;
                }

                // Reached only when the data ran out with a word still pending.
                if (!overflowed && wordIdx > 0) {
                    // This test adds the last byte's width to the word and compares against the
                    // whole width, not against the room left on the line.
                    if (glyphW + wordW > avail) {
                        if (lineUsed == 0) {
                            lineIdx = wordIdx;
                            pos += wordIdx;
                            lineUsed = wordW;

                            for (j = 0; j < wordIdx; j++)
                                line[j] = word[j];

                            wordW = 0;
                            wordIdx = 0;
                        }
                    } else {
                        for (j = 0; j < wordIdx; j++)
                            line[lineIdx + j] = word[j];

                        lineIdx += wordIdx;
                        // Stepping one past the word puts pos beyond the end of the data, which
                        // ends the outer loop.
                        pos += wordIdx + 1;
                        wordIdx = 0;
                        lineUsed += wordW;
                    }
                }

                // Per-line state resets here; wordIdx and wordW are kept so the pending word
                // carries over.
                overflowed = false;
                lines++;
                lineUsed = 0;
                lineIdx = 0;
            }

            lineCount = lines;
            return lineCount;
        } catch (Exception e) {
            System.out.println(j);
            e.printStackTrace();
            return 4;
        }
    }

    /**
     * Count with no indent.
     */
    public int wrapText(String text, int width) {
        return wrapTextIndent(text, width, 0);
    }

    /**
     * Counts wrapped lines of a String with the same steps as wrapBytesIndent, but chars are
     * mapped as in drawTextLayout, char 210 breaks, there is no 200 blank and no catch, so buffer
     * overruns propagate.
     */
    public int wrapTextIndent(String text, int width, int indent) {
        short[] line = new short[50];
        short[] word = new short[50];
        percent = 0;
        int end = text.length();
        int pos = 0;
        int lineUsed = 0;
        int avail = width - indent;
        int glyphW = 0;
        int lineIdx = 0;
        int wordIdx = 0;
        int lines = 0;
        int wordW = 0;
        boolean overflowed = false;
        while (pos + wordIdx < end) {
            while (pos + wordIdx < end && !overflowed) {
                char ch = text.charAt(pos + wordIdx);
                // 210 is a forced line break
                if (ch == 210) {
                    if (lineUsed + wordW <= avail) {
                        for (int j1 = 0; j1 < wordIdx; ++j1)
                            line[lineIdx + j1] = word[j1];

                        lineIdx += wordIdx;
                        pos += wordIdx;
                        wordIdx = 0;
                        lineUsed += wordW;
                        wordW = 0;
                        ++pos;
                    }

                    overflowed = true;
                    continue;
                }

                int code;
                // Printable ASCII 33..126 becomes codes 0..93, and chars from U+0410 (1040) up
                // continue at 94 because 1040 - 946 = 94; space and every other char is a 4-pixel
                // blank.
                if (ch >= 33 && ch <= 126)
                    code = ch - 33;
                else if (ch >= 1040)
                    code = ch - 946;
                else
                    code = -1;

                glyphW = code == -1 ? 4 : glyphMetrics[code][1];
                if (code > 0) {
                    if (lineUsed + glyphW + wordW > avail) {
                        if (lineUsed == 0) {
                            lineIdx = wordIdx;
                            pos += wordIdx;
                            lineUsed = wordW;

                            for (int j1 = 0; j1 < wordIdx; ++j1)
                                line[j1] = word[j1];

                            wordW = 0;
                            wordIdx = 0;
                        }

                        overflowed = true;
                        continue;
                    }

                    word[wordIdx] = (short) code;
                    wordW += glyphW;
                    ++wordIdx;
                    continue;
                }

                if (lineUsed + wordW <= avail) {
                    for (int j1 = 0; j1 < wordIdx; ++j1)
                        line[lineIdx + j1] = word[j1];

                    lineIdx += wordIdx;
                    pos += wordIdx;
                    wordIdx = 0;
                    lineUsed += wordW;
                    wordW = 0;
                    if (lineUsed + glyphW <= avail) {
                        line[lineIdx] = (short) code;
                        lineUsed += glyphW;
                        ++lineIdx;
                        ++pos;
                        continue;
                    }

                    ++pos;
                    overflowed = true;
                    continue;
                }

                overflowed = true;
            }

            if (!overflowed && wordIdx > 0) {
                // As in wrapBytesIndent, the end-of-text test uses the last char's width plus the
                // word against the whole width.
                if (glyphW + wordW > avail) {
                    if (lineUsed == 0) {
                        lineIdx = wordIdx;
                        pos += wordIdx;
                        lineUsed = wordW;

                        for (int i = 0; i < wordIdx; ++i)
                            line[i] = word[i];

                        wordW = 0;
                        wordIdx = 0;
                    }
                } else {
                    for (int i = 0; i < wordIdx; ++i)
                        line[lineIdx + i] = word[i];

                    lineIdx += wordIdx;
                    pos += wordIdx + 1;
                    wordIdx = 0;
                    lineUsed += wordW;
                }
            }

            overflowed = false;
            ++lines;
            lineUsed = 0;
            lineIdx = 0;
        }

        lineCount = lines;
        return lineCount;
    }

    // Unsigned value of the byte
    public static int unsignedByte(byte b) {
        // Sign extension sets the high bits of a negative byte, and masking with 240 and 15 keeps
        // only the low eight bits, so -1 gives 240 | 15 = 255 and the result is always 0..255.
        return b & 240 | b & 15;
    }

    protected void drawText(String text, Image target) {
        // Left-aligned at x 0, y 0, default font, cut from the sheet.
        drawTextAligned(text, target, 0);
    }

    protected void drawTextMode(String text, Image target, boolean mode) {
        // mode true draws each glyph from menu.glyphImage instead of cutting it from the sheet.
        drawTextAlignedMode(text, target, 0, mode);
    }

    protected void drawTextAligned(String text, Image target, int align) {
        // These wrappers pass the default font and zero for each position argument they do not
        // take.
        drawTextLayout(text, target, align, 0, false, Check.instance.menu.defaultFont, 0);
    }

    public void drawTextFrom(String text, Image target, int align, int y, int offsetX) {
        drawTextLayout(text, target, align, y, false, Check.instance.menu.defaultFont, offsetX);
    }

    protected void drawTextAlignedMode(String text, Image target, int align, boolean mode) {
        drawTextLayout(text, target, align, 0, mode, Check.instance.menu.defaultFont, 0);
    }

    protected void drawTextAt(String text, Image target, int align, int y) {
        drawTextLayout(text, target, align, y, false, Check.instance.menu.defaultFont, 0);
    }

    /**
     * Draws text on one row of target with no wrapping: a first pass sums the glyph widths so
     * align can choose the start x, and a second pass draws each glyph and advances by its width.
     */
    protected void drawTextLayout(String text, Image target, int align, int y, boolean mode, int font, int offsetX) {
        Graphics g = target.getGraphics();
        Image img = null;
        int textLen = text.length();
        int startPos = 0;
        int totalWidth = 0;
        // The default font uses the menu line height as the clip height; other fonts take theirs
        // from menu.fontIds at the font index.
        int lineH = font == Check.instance.menu.defaultFont
                ? Check.instance.menu.lineHeight
                : Check.instance.menu.fontIds[font];

        int i;
        char ch;
        int code;
        for (i = 0; i < textLen; ++i) {
            ch = text.charAt(i);
            img = null;
            if (ch >= 33 && ch <= 126)
                code = ch - 33;
            else if (ch >= 1040)
                code = ch - 946;
            else
                code = -1;

            // Non-default fonts measure each glyph by the image menu.glyphImage returns; the
            // default font and blanks use glyphMetrics or 4 pixels.
            if (font != Check.instance.menu.defaultFont && code != -1) {
                img = Check.instance.menu.glyphImage(font, code, 0xFFC100, 0xFFFFFF);
                totalWidth += img.getWidth();
            } else {
                totalWidth += code == -1 ? 4 : glyphMetrics[code][1];
            }
        }

        // align 0 starts at offsetX, 1 centers in the target and ignores offsetX, 2 ends offsetX
        // pixels before the right edge, and 3 centers on offsetX. Example: 40-pixel text with
        // offsetX 60 starts at 40 under align 3; any other align value leaves the start at 0.
        switch (align) {
            case 0:
                startPos = offsetX;
                break;
            case 1:
                startPos = target.getWidth() - totalWidth >> 1;
                break;
            case 2:
                startPos = target.getWidth() - totalWidth - offsetX;
                break;
            case 3:
                startPos = offsetX - (totalWidth >> 1);
                break;
            default:
                break;
        }

        for (i = 0; i < textLen; ++i) {
            ch = text.charAt(i);
            if (ch >= 33 && ch <= 126)
                code = ch - 33;
            else if (ch >= 1040)
                code = ch - 946;
            else
                code = -1;

            int glyphW;
            // Widths here must match the first pass or alignment drifts, so the same rule picks
            // them again.
            if (font != Check.instance.menu.defaultFont && code != -1) {
                img = Check.instance.menu.glyphImage(font, code, 0xFFC100, 0xFFFFFF);
                glyphW = img.getWidth();
            } else {
                glyphW = code == -1 ? 4 : glyphMetrics[code][1];
            }

            // Blanks draw nothing but still advance 4 pixels below.
            if (code >= 0) {
                // With mode true a whole glyph image is drawn; with mode false the glyph is cut
                // from fontImage by glyphMetrics whatever font was passed.
                if (mode) {
                    if (font == Check.instance.menu.defaultFont)
                        g.drawImage(Check.instance.menu.glyphImage(font, code, 0xFFC100, 0xFFFFFF), startPos, y, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(img, startPos, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    // The clip is set to the glyph's cell and the whole sheet is drawn shifted by
                    // the glyph's sheet position, so only this glyph shows. The clip is reset
                    // afterwards so later drawing on g is not cut.
                    g.setClip(startPos, y, glyphW, lineH);
                    g.drawImage(fontImage, startPos - glyphMetrics[code][0],
                            y - glyphMetrics[code][2], Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, target.getWidth(), target.getHeight());
                }
            }

            startPos += glyphW;
        }
    }

    public void drawAligned(String text, Image target, int align, int y) {
        // Wraps across the whole target width from x 0 with no scrolling.
        drawWrappedText(text, target, align, y, 0, 0, 0);
    }

    public void drawText(String text, Image target, int align, int y, int offsetX) {
        // Lines start offsetX in and wrap at the target width minus offsetX.
        drawWrappedText(text, target, align, y, 0, offsetX, 0);
    }

    /**
     * Wraps text at blanks and '\r' and draws each row lineH below the previous, with row
     * firstLine placed at y; it stops before a row would reach the target's bottom and returns
     * true if text remains undrawn.
     */
    public boolean drawWrappedText(String text, Image target, int align, int y,
                                   int firstLine, int offsetX, int rightEdge) {
        short[] line = new short[50];
        short[] word = new short[50];
        Graphics g = target.getGraphics();
        int textLen = text.length();
        int padX = 0;
        int pos = 0;
        int lineH = Check.instance.menu.lineHeight;
        int lineUsed = 0;
        // A positive rightEdge is the wrap limit as an x position, otherwise the target's right
        // edge is; offsetX is taken off either way, so avail is the usable width.
        int avail = rightEdge > 0 ? rightEdge - offsetX : target.getWidth() - offsetX;
        int ih = target.getHeight();
        int lineIdx = 0;
        int wordIdx = 0;
        int row = 0;
        int wordW = 0;
        boolean overflow = false;

        // A row starts only if its bottom, counted from firstLine, stays above the target height.
        // Example: y 0, lineH 10, height 35 and firstLine 0 allow rows 0 to 2, since row 3 would
        // need 40 < 35.
        while (pos + wordIdx < textLen && y + (row + 1 - firstLine) * lineH < ih) {
            while (pos + wordIdx < textLen && !overflow) {
                char ch = text.charAt(pos + wordIdx);
                // '\r' forces the break here, where the byte methods use 210 or 10.
                if (ch == '\r') {
                    if (lineUsed + wordW <= avail) {
                        for (int i = 0; i < wordIdx; ++i)
                            line[lineIdx + i] = word[i];

                        lineIdx += wordIdx;
                        pos += wordIdx;
                        wordIdx = 0;
                        lineUsed += wordW;
                        wordW = 0;
                        ++pos;
                    }

                    overflow = true;
                    continue;
                }

                int code;
                if (ch >= 33 && ch <= 126)
                    code = ch - 33;
                else if (ch >= 1040)
                    code = ch - 946;
                else
                    code = -1;

                int glyphW = code == -1 ? 4 : glyphMetrics[code][1];
                if (code > 0) {
                    // The word is checked against the room left after the current content, so a
                    // word still pending at the end of the text always fits.
                    if (lineUsed + glyphW + wordW > avail) {
                        if (lineUsed == 0) {
                            lineIdx = wordIdx;
                            pos += wordIdx;
                            lineUsed = wordW;

                            for (int k = 0; k < wordIdx; ++k)
                                line[k] = word[k];

                            wordW = 0;
                            wordIdx = 0;
                        }
                        overflow = true;
                        continue;
                    }

                    word[wordIdx] = (short) code;
                    wordW += glyphW;
                    ++wordIdx;
                    continue;
                }

                if (lineUsed + wordW <= avail) {
                    for (int k = 0; k < wordIdx; ++k)
                        line[lineIdx + k] = word[k];

                    lineIdx += wordIdx;
                    pos += wordIdx;
                    wordIdx = 0;
                    lineUsed += wordW;
                    wordW = 0;
                    if (lineUsed + glyphW <= avail) {
                        line[lineIdx] = (short) code;
                        lineUsed += glyphW;
                        ++lineIdx;
                        ++pos;
                        continue;
                    }

                    ++pos;
                    overflow = true;
                    continue;
                }

                overflow = true;
            }

            // When the text ran out, the pending word goes on the line; pos is not advanced, so
            // pos + wordIdx still equals the length and the outer loop ends.
            if (!overflow) {
                for (int i = 0; i < wordIdx; ++i)
                    line[lineIdx + i] = word[i];

                lineIdx += wordIdx;
                lineUsed += wordW;
            }

            // Example with width 100, offsetX 10 and a 30-pixel line: align 1 gives 10 + (90 - 30)
            // / 2 = 40, align 2 gives 60 so the line ends at 90.
            switch (align) {
                case 0:
                    padX = offsetX;
                    break;
                case 1:
                    padX = offsetX + (avail - lineUsed >> 1);
                    break;
                case 2:
                    padX = avail - lineUsed;
                    break;
                default:
                    break;
            }

            lastLineLength = lineUsed;

            // Every slot of line is drawn, blanks included, so padX moves 4 pixels for each -1.
            for (int k = 0; k < lineIdx; ++k) {
                short glyph = line[k];
                int glyphW = glyph == -1 ? 4 : glyphMetrics[glyph][1];
                // Rows before firstLine get a negative offset from y and land above it; they are
                // still laid out so later rows start at the right text.
                g.setClip(padX, y + (row - firstLine) * lineH, glyphW,
                        Check.instance.menu.lineHeight);
                if (glyph >= 0)
                    g.drawImage(fontImage, padX - glyphMetrics[glyph][0],
                            y - glyphMetrics[glyph][2] + (row - firstLine) * lineH, Graphics.TOP | Graphics.LEFT);

                g.setClip(0, 0, target.getWidth(), target.getHeight());
                padX += glyphW;
            }

            overflow = false;
            ++row;
            lineUsed = 0;
            lineIdx = 0;
        }

        lineCount = row;
        // True when the rows ran out before the text.
        return pos + wordIdx < textLen;
    }

    /**
     * Wraps and draws a byte array across the full target width with no offset or scrolling; byte
     * 10 breaks the line, and the result is the read position when drawing stopped.
     */
    protected int drawWrappedBytes(byte[] data, Image target, int align, int y) {
        short[] line = new short[50];
        short[] word = new short[50];
        Graphics g = target.getGraphics();
        int textLen = data.length;
        int padX = 0;
        int pos = 0;
        int lineH = Check.instance.menu.lineHeight;
        int lineUsed = 0;
        int iw = target.getWidth();
        int ih = target.getHeight();
        int lineIdx = 0;
        int wordIdx = 0;
        int row = 0;
        int wordW = 0;
        boolean overflow = false;

        // Same row limit as drawWrappedText with firstLine fixed at 0.
        while (pos + wordIdx < textLen && y + (row + 1) * lineH < ih) {
            while (pos + wordIdx < textLen && !overflow) {
                byte b = data[pos + wordIdx];
                if (b == 10) {
                    if (lineUsed + wordW <= iw) {
                        for (int k = 0; k < wordIdx; ++k)
                            line[lineIdx + k] = word[k];

                        lineIdx += wordIdx;
                        pos += wordIdx;
                        wordIdx = 0;
                        lineUsed += wordW;
                        wordW = 0;
                        ++pos;
                    }

                    overflow = true;
                    continue;
                }

                int code;
                // Bytes 33..126 map like ASCII chars, negative bytes add 158 (so -1 becomes 157),
                // and 0..32 and 127 are 4-pixel blanks.
                if (b >= 33 && b <= 126)
                    code = b - 33;
                else if (b < 0)
                    code = b + 158;
                else
                    code = -1;

                int glyphW = code == -1 ? 4 : glyphMetrics[code][1];
                if (code > 0) {
                    if (lineUsed + glyphW + wordW > iw) {
                        if (lineUsed == 0) {
                            lineIdx = wordIdx;
                            pos += wordIdx;
                            lineUsed = wordW;

                            for (int k = 0; k < wordIdx; ++k)
                                line[k] = word[k];

                            wordW = 0;
                            wordIdx = 0;
                        }

                        overflow = true;
                        continue;
                    }

                    word[wordIdx] = (short) code;
                    wordW += glyphW;
                    ++wordIdx;
                    continue;
                }

                if (lineUsed + wordW <= iw) {
                    for (int k = 0; k < wordIdx; ++k)
                        line[lineIdx + k] = word[k];

                    lineIdx += wordIdx;
                    pos += wordIdx;
                    wordIdx = 0;
                    lineUsed += wordW;
                    wordW = 0;
                    if (lineUsed + glyphW <= iw) {
                        line[lineIdx] = (short) code;
                        lineUsed += glyphW;
                        ++lineIdx;
                        ++pos;
                        continue;
                    }

                    ++pos;
                    overflow = true;
                    continue;
                }

                overflow = true;
            }

            // Unlike drawWrappedText, pos moves past the committed word, so it reaches data.length
            // when the data ran out.
            if (!overflow) {
                for (int k = 0; k < wordIdx; ++k)
                    line[lineIdx + k] = word[k];

                lineIdx += wordIdx;
                pos += wordIdx;
                lineUsed += wordW;
            }

            switch (align) {
                // Alignment uses the whole image width: 0 starts at x 0, 1 centers, 2
                // right-aligns.
                case 0:
                    padX = 0;
                    break;
                case 1:
                    padX = (iw - lineUsed) / 2;
                    break;
                case 2:
                    padX = iw - lineUsed;
                    break;
                default:
                    break;
            }

            for (int k = 0; k < lineIdx; ++k) {
                short glyph = line[k];
                int glyphW = glyph == -1 ? 4 : glyphMetrics[glyph][1];
                g.setClip(padX, y + row * lineH, glyphW, lineH);
                if (glyph >= 0)
                    g.drawImage(fontImage, padX - glyphMetrics[glyph][0],
                            y - glyphMetrics[glyph][2] + row * lineH, Graphics.TOP | Graphics.LEFT);

                g.setClip(0, 0, target.getWidth(), target.getHeight());
                padX += glyphW;
            }

            overflow = false;
            ++row;
            lineUsed = 0;
            lineIdx = 0;
        }

        lineCount = row;
        // When rows ran out, a word may still be pending after pos.
        return pos;
    }

    public boolean drawBytes(byte[] data, Image target, int align, int y) {
        // No scrolling, no offset, and the target's own width and height as limits.
        return drawBytesAligned(data, target, align, y, 0, 0);
    }

    public boolean drawBytesAligned(byte[] data, Image target, int align, int y,
                                    int firstLine, int offsetX) {
        // rightEdge and bottomLimit 0 mean the target's width and height.
        return drawBytesWrapped(data, target, align, y, firstLine, offsetX, 0, 0);
    }

    /**
     * Wraps and draws bytes read through unsignedByte with optional right and bottom limits; rows
     * before firstLine are laid out but not drawn, and how far they reach feeds percent. Returns
     * true when the rows ran out before the data.
     */
    public boolean drawBytesWrapped(byte[] data, Image target, int align, int y,
                                    int firstLine, int offsetX, int rightEdge, int bottomLimit) {
        short[] line = new short[50];
        short[] word = new short[50];
        percent = 0;
        Graphics g = target.getGraphics();
        int textLen = data.length;
        int padX = 0;
        int pos = 0;
        int lineH = Check.instance.menu.lineHeight;
        int lineUsed = 0;
        // A nonzero rightEdge is an x limit, with offsetX subtracted either way; a nonzero
        // bottomLimit replaces the target height as the row cutoff.
        int avail = rightEdge == 0 ? target.getWidth() - offsetX : rightEdge - offsetX;
        int maxY = bottomLimit == 0 ? target.getHeight() : bottomLimit;
        int glyphW = 0;
        int lineIdx = 0;
        int wordIdx = 0;
        int row = 0;
        int wordW = 0;
        int skipped = 0;
        boolean overflow = false;

        // Rows before firstLine give a value at or below y here, so they pass as long as y is
        // below maxY.
        while (pos + wordIdx < textLen && y + (row + 1 - firstLine) * lineH < maxY) {
            while (pos + wordIdx < textLen && !overflow) {
                int code = unsignedByte(data[pos + wordIdx]);
                // 210 is a forced line break
                if (code == 210) {
                    if (lineUsed + wordW <= avail) {
                        for (int k = 0; k < wordIdx; ++k)
                            line[lineIdx + k] = word[k];

                        lineIdx += wordIdx;
                        pos += wordIdx;
                        wordIdx = 0;
                        lineUsed += wordW;
                        wordW = 0;
                        ++pos;
                    }

                    overflow = true;
                    continue;
                }

                // 200 is treated as a blank
                if (code == 200)
                    code = -1;

                glyphW = code == -1 ? 4 : glyphMetrics[code][1];
                if (code > 0) {
                    if (lineUsed + glyphW + wordW > avail) {
                        if (lineUsed == 0) {
                            lineIdx = wordIdx;
                            pos += wordIdx;
                            lineUsed = wordW;

                            for (int k = 0; k < wordIdx; ++k)
                                line[k] = word[k];

                            wordW = 0;
                            wordIdx = 0;
                        }

                        overflow = true;
                        continue;
                    }

                    word[wordIdx] = (short) code;
                    wordW += glyphW;
                    ++wordIdx;
                    continue;
                }

                if (lineUsed + wordW <= avail) {
                    for (int k = 0; k < wordIdx; ++k)
                        line[lineIdx + k] = word[k];

                    lineIdx += wordIdx;
                    pos += wordIdx;
                    wordIdx = 0;
                    lineUsed += wordW;
                    wordW = 0;
                    if (lineUsed + glyphW <= avail) {
                        line[lineIdx] = (short) code;
                        lineUsed += glyphW;
                        ++lineIdx;
                        ++pos;
                        continue;
                    }

                    ++pos;
                    overflow = true;
                    continue;
                }

                overflow = true;
            }

            if (!overflow && wordIdx > 0) {
                // Here the end-of-data test uses the room left on the line, lineUsed + wordW,
                // unlike wrapBytesIndent.
                if (lineUsed + wordW > avail) {
                    if (lineUsed == 0) {
                        lineIdx = wordIdx;
                        pos += wordIdx;
                        lineUsed = wordW;

                        for (int k = 0; k < wordIdx; ++k)
                            line[k] = word[k];

                        wordW = 0;
                        wordIdx = 0;
                    }
                } else {
                    for (int k = 0; k < wordIdx; ++k)
                        line[lineIdx + k] = word[k];

                    lineIdx += wordIdx;
                    pos += wordIdx + 1;
                    wordIdx = 0;
                    lineUsed += wordW;
                }
            }

            switch (align) {
                case 0:
                    padX = offsetX;
                    break;
                case 1:
                    // align 1 centers inside avail after offsetX; align 2 gives avail - lineUsed,
                    // which leaves a right margin of offsetX when rightEdge is 0.
                    padX = offsetX + (avail - lineUsed) / 2;
                    break;
                case 2:
                    padX = avail - lineUsed;
                    break;
                default:
                    break;
            }

            for (int k = 0; k < lineIdx; ++k) {
                short glyph = line[k];
                int width = glyph == -1 ? 4 : glyphMetrics[glyph][1];
                // Lines scrolled above the first visible one are not drawn
                if ((row - firstLine) * lineH >= 0) {
                    g.setClip(padX, y + (row - firstLine) * lineH, width, lineH);
                    if (glyph >= 0)
                        g.drawImage(fontImage, padX - glyphMetrics[glyph][0],
                                y - glyphMetrics[glyph][2] + (row - firstLine) * lineH, Graphics.TOP | Graphics.LEFT);
                }

                g.setClip(0, 0, target.getWidth(), target.getHeight());
                padX += width;
            }

            overflow = false;
            // skipped ends as the read position pos + wordIdx after the row just before firstLine,
            // the amount of data scrolled past.
            if (row < firstLine)
                skipped = pos + wordIdx;

            ++row;
            lineUsed = 0;
            lineIdx = 0;
        }

        // percent compares the scrolled-past part with itself plus what was left unread. Example:
        // 1000 bytes, skipped 200, reading stopped at 600: 200 * 100 / (400 + 200) = 33. With
        // firstLine 0 it is 0.
        percent = firstLine == 0 ? 0 : skipped * 100 / (textLen - (pos + wordIdx) + skipped);
        lineCount = row;
        return pos + wordIdx < textLen;
    }
}
