package ru.zennovia.game;

/**
 * Colours are 24-bit 0xRRGGBB values for Graphics.setColor(int). The names are labels only, so
 * choose by value. ORANGE and ORANGE_LIGHT hold the same value.
 */
public class Colors
{
    public static final int BLACK = 0x000000;
    public static final int WHITE = 0xFFFFFF;
    public static final int SILVER = 0xF3FB53;
    public static final int SLATE = 0x4ADAEE;
    public static final int RED = 0xFF0000;
    public static final int MAROON = 0xCCFF00;
    public static final int BROWN = 0x9F7724;
    public static final int ORANGE = 0xCF854F;
    public static final int RUST = 0xFF55EA;
    public static final int TEAL = 0x4FFF4F;
    public static final int GRAY = 0xAAAAAA;
    public static final int TAN = 0xC240EE;
    public static final int AMBER = 0xFFC100;
    public static final int OLIVE = 0x62788C;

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
}
