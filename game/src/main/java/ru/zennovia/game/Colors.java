/*
 * Named 24-bit RGB constants, used as plain ints for Graphics.setColor; nothing here validates or
 * derives them, and several names share one value.
 */
package ru.zennovia.game;

/**
 * Colours are 24-bit 0xRRGGBB values for Graphics.setColor(int). The names are labels only, so
 * choose by value. BLACK is 0, which Cursor.setColor and drawWithColor ignore.
 */
public class Colors
{
    public static final int BLACK = 0x000000;
    public static final int WHITE = 0xFFFFFF;
    public static final int SILVER = 0xF3FB53;
    public static final int SLATE = 0x4ADAEE;
    /**
     * Cursor starts with this colour until setColor gives it another positive value.
     */
    public static final int RED = 0xFF0000;
    public static final int MAROON = 0xCCFF00;
    public static final int BROWN = 0x9F7724;
    /**
     * Same value as AMBER, so changing one leaves the other as it was.
     */
    public static final int ORANGE = 0xFFC100;
    public static final int RUST = 0xFF55EA;
    /**
     * Same value as the literal that MainCanvas uses for the level caption text.
     */
    public static final int TEAL = 0x4FFF4F;
    public static final int GRAY = 0xAAAAAA;
    public static final int TAN = 0xC240EE;
    public static final int AMBER = 0xFFC100;
    public static final int OLIVE = 0x62788C;

    /**
     * Same value as the literal that MainCanvas uses for its caption and message bands.
     */
    public static final int ORANGE_LIGHT = 0xCF854F;
    public static final int DARK_GRAY = 0x55633A;
    public static final int INDIGO = 0x38516B;
    public static final int STEEL = 0xACAC75;
    public static final int OCHRE = 0x927777;
    public static final int PLUM = 0x748686;
    public static final int SAND = 0x8D8498;
    public static final int PEWTER = 0x525252;
    public static final int ASH = 0xA38397;
    public static final int CHARCOAL = 0x546072;
    public static final int MIST = 0xC6CACF;

    /**
     * The leading 00 byte changes nothing. PALE_GREEN, DARK_GREEN, DARK_RED, CORAL, STEEL_BLUE,
     * DIM_GRAY and SKY_BLUE equal SILVER, SLATE, MAROON, RUST, TEAL, CHARCOAL and MIST.
     */
    public static final int
     PALE_GREEN = 0x00F3FB53,
     DARK_GREEN = 0x004ADAEE,
     DARK_RED = 0x00CCFF00,
     NAVY = 0x002C26A4,
     CORAL = 0x00FF55EA,
     STEEL_BLUE = 0x004FFF4F,
     GREEN = 0x006AED00,
     LIGHT_ORANGE = 0x00FFAE00,
     BLUE = 0x0028C0FF,
     YELLOW = 0x00FFFF00,
     SALMON = 0x00FF6666,
     LIGHT_CYAN = 0x0099FFFF,
     LIGHT_BLUE = 0x00CC99FF,
     LIGHT_GRAY = 0x00CCCCCC,
     PEACH = 0x00FF74D0,
     DIM_GRAY = 0x00546072,
     SKY_BLUE = 0x00C6CACF;
}
