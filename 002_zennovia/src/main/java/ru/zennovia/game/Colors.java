package ru.zennovia.game;

public class Colors {

    /**
     * Packed as 0x00RRGGBB for Graphics.setColor(int). BLACK is 0, which Cursor.setColor and
     * drawInColor ignore.
     */
    public static final int
    BLACK = 0,
     WHITE = 0x00FFFFFF,
     PALE_GREEN = 0x00F3FB53,
     DARK_GREEN = 0x004ADAEE,
     RED = 0x00FF0000,
     DARK_RED = 0x00CCFF00,
     MAROON = 0x009F7724,
     NAVY = 0x002C26A4,
     CORAL = 0x00FF55EA,
     STEEL_BLUE = 0x004FFF4F,
     GRAY = 0x00AAAAAA,
     SILVER = 0x00C240EE,
     ORANGE = 0x00FFC100,
     OLIVE = 0x0062788C,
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
