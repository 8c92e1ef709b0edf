package ru.zennovia.game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.zennovia.text.TextRenderer;

/**
 * TextRenderer line counts, which page the help screen. Every glyph of fontin0.prop is 7 pixels
 * wide; a blank is 4.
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
}
