package ru.zennovia.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.zennovia.font.BitmapFont;
import ru.zennovia.text.TextRenderer;

/**
 * TextRenderer line counts, which page the help screen, and wrapped drawing. Every glyph of
 * fontin0.prop is 7 pixels wide; a blank is 4. Its cells are one flat colour on a white image.
 */
public class TextRendererTest {
    private static final byte BREAK = (byte) 210, BLANK = (byte) 200;

    private static TextRenderer text;

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();
        text = Check.instance.resources;
    }

    /** Byte 210 ends the line even though the rest would fit. */
    @Test(timeout = 5000)
    public void forcedBreak() {
        assertEquals(2, text.wrapBytes(new byte[] {1, 1, BREAK, 1}, 100));
        assertEquals(2, TextRenderer.lineCount);
    }

    /** Byte 200 is a 4-pixel blank: two 2-glyph words and a blank just fill 32 pixels. */
    @Test(timeout = 5000)
    public void blankIsFourPixels() {
        assertEquals(1, text.wrapBytes(new byte[] {1, 1, BLANK, 1, 1}, 32));
    }

    /** A word that overflows the line moves whole to the next line. */
    @Test(timeout = 5000)
    public void wordWrap() {
        assertEquals(2, text.wrapBytes(new byte[] {1, 1, BLANK, 1, 1}, 25));
    }

    /** A word wider than the line is split where the line is full. */
    @Test(timeout = 5000)
    public void longWordSplit() {
        assertEquals(3, text.wrapBytes(new byte[] {1, 1, 1, 1, 1}, 20));
    }

    /** Strings: ASCII and Cyrillic glyphs, space as blank, and the indent taken off the width. */
    @Test(timeout = 5000)
    public void stringWithIndent() {
        assertEquals(1, text.wrapText("ab \u0410\u0411", 32));
        assertEquals(2, text.wrapTextIndent("ab \u0410\u0411", 40, 10));
    }

    /** The last word goes to a new row when it does not fit after the row's content. */
    @Test(timeout = 5000)
    public void stringLastWordWraps() {
        text.drawAligned("ab cd", Image.createImage(30, 40), 0, 0);
        assertEquals(2, TextRenderer.lineCount);
    }

    /** Full-width byte drawing places the last word, with no blank after it, on a new row. */
    @Test(timeout = 5000)
    public void bytesLastWord() {
        int[] pos = new int[1];
        new TextRenderer() {{ pos[0] = drawWrappedBytes("ab cd".getBytes(), Image.createImage(30, 40), 0, 0); }};
        assertEquals(5, pos[0]);
        assertEquals(2, TextRenderer.lineCount);
    }

    /** A word exactly as wide as the row, then a blank, fills the row and the rest follows. */
    @Test(timeout = 5000)
    public void wordFillsRowBeforeBlank() {
        assertFalse(text.drawBytes(new byte[] {1, 1, BLANK, 1}, Image.createImage(14, 40), 0, 0));
        assertEquals(2, TextRenderer.lineCount);
    }

    /** The last word is drawn after a row that holds only a blank: its second glyph ends at x 17. */
    @Test(timeout = 5000)
    public void lastWordAfterBlank() {
        Image img = Image.createImage(20, 20);
        text.drawBytes(new byte[] {BLANK, 1, 1}, img, 0, 0);
        int[] px = new int[1];
        img.getRGB(px, 0, 1, 17, 0, 1, 1);
        assertNotEquals(-1, px[0]);
    }

    /** A font id with no property file is reported and loads nothing, instead of crashing. */
    @Test(timeout = 5000)
    public void missingFont() {
        BitmapFont font = new BitmapFont();
        font.loadFont(1);
        assertNull(font.glyphImage);
    }
}
