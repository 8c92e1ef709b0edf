/*
 * Full-screen canvas base that tracks its size and turns key codes into packed numbers that
 * callers test with matchesKey. translateKey adds an action code in the hundreds, thousands or
 * ten-thousands place to a two-digit tile code for the number keys. matchesKey pulls out the place
 * that the tested value selects. onReady is a hook that sizeChanged calls only once ready has been
 * set, so subclasses can redo layout after the screen size changes.
 */
package ru.zennovia.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class KeyCanvas extends Canvas {

    public KeyCanvas() {
        setFullScreenMode(true);
        height = getHeight();
        width = getWidth();
    }

    public boolean ready = false;
    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
        if (ready) {
            onReady();
        }
    }

    protected void paint(Graphics g) {

    }

    public void onReady() {

    }
    public void vibrate(int ms,Display display){

        display.vibrate(ms);

    }

    /**
     * translateKey compares the soft-key codes by absolute value, so both -6 and 6 count as the
     * left soft key.
     */
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;

    public int width, height;
    public static final int TILE_10 = 10;
    public static final int TILE_11 = 11;
    public static final int TILE_12 = 12;
    public static final int TILE_13 = 13;
    public static final int TILE_14 = 14;
    public static final int TILE_15 = 15;
    public static final int TILE_16 = 16;
    public static final int TILE_17 = 17;
    public static final int TILE_18 = 18;
    public static final int TILE_19 = 19;


    public static final int ACTION_UP = 100;
    public static final int ACTION_DOWN = 200;
    public static final int ACTION_LEFT = 300;
    public static final int ACTION_RIGHT = 400;
    public static final int SCALE_1000 = 1000;
    public static final int SCALE_2000 = 2000;
    public static final int ACTION_FIRE = 10000;

    public static final int TILE_20 = 20;

    public static final int LEVEL_3 = 3;

    public static final int TILE_17_ALT = 17;
    public static final int MARK_36 = 36;
    public static final int MARK_6 = 6;
    public static final int MARK_24 = 24;
    public static final int MARK_10 = 10;
    public static final int MARK_36_ALT = 36;
    public static final int MARK_65 = 65;



    // A key maps to an action code (100 and up) plus a two-digit tile code, the parts matchesKey compares
    public int translateKey(int key)
    {
        // Example: KEY_NUM2 gives 100 + 12 = 112. The left soft key and KEY_NUM1 both give 1011,
        // and the right soft key and KEY_NUM3 both give 2013.
        int result = 0;
        // Soft keys are checked before the number keys, so a soft-key code equal to a number key's
        // code would take the soft-key result.
        if (Math.abs(key) == Math.abs(leftSoftKey)) {
            result = SCALE_1000 + TILE_11;
        }
        else if (Math.abs(key) == Math.abs(rightSoftKey)) {
            result = SCALE_2000 + TILE_13;
        }
        else if (key == KEY_NUM0) {
            // KEY_NUM0, KEY_NUM7 and KEY_NUM9 get a tile code with no action part, so only a tile
            // test in matchesKey matches them.
            result = TILE_10;
        }
        else if (key == KEY_NUM1) {
            result = SCALE_1000 + TILE_11;
        }
        else if (key == KEY_NUM2) {
            result = ACTION_UP + TILE_12;
        }
        else if (key == KEY_NUM3) {
            result = SCALE_2000 + TILE_13;
        }
        else if (key == KEY_NUM4) {
            result = ACTION_LEFT + TILE_14;
        }
        else if (key == KEY_NUM5) {
            result = ACTION_FIRE + TILE_15;
        }
        else if (key == KEY_NUM6) {
            result = ACTION_RIGHT + TILE_16;
        }
        else if (key == KEY_NUM7) {
            result = TILE_17;
        }
        else if (key == KEY_NUM8) {
            result = ACTION_DOWN + TILE_18;
        }
        else if (key == KEY_NUM9) {
            result = TILE_19;
        }
        else {
            // Any other key falls back to its game action. UP, LEFT, RIGHT, DOWN and FIRE get an
            // action code with no tile part. Other actions pass through unchanged, and a key with
            // no action gives 0.
            result = getGameAction(key);
            if (result == LEFT)
                result = ACTION_LEFT;
            else if (result == RIGHT)
                result = ACTION_RIGHT;
            else if (result == UP)
                result = ACTION_UP;
            else if (result == DOWN)
                result = ACTION_DOWN;
            else if (result == FIRE)
                result = ACTION_FIRE;
        }

        return result;
    }

    /**
     * Tests one part of a packed key from translateKey, chosen by the size of value: 10000 and up
     * compares everything from the ten-thousands place up, 1000 to 9999 the thousands digit, 100
     * to 999 the hundreds digit, and 10 to 99 the last two digits. A value below 10 never matches.
     */
    public boolean matchesKey(int keyIndex, int value)
    {
        boolean res = false;

        if (value >= 10000)
        {
            // Example: KEY_NUM5 gives 10015, and 10015 / 10000 = 1 equals ACTION_FIRE / 10000, so
            // it matches FIRE.
            res = ((keyIndex / 10000) == (value / 10000));
        }
        else if(value >= 1000)
        {
            // Example: 1011 from the left soft key has thousands digit 1 and matches SCALE_1000,
            // while 10015 has thousands digit 0 and does not.
            res = (((keyIndex / 1000) % 10) == (value / 1000));
        }
        else if(value >= 100)
        {
            // Example: 112 from KEY_NUM2 has hundreds digit 1 and matches ACTION_UP, and a plain
            // UP game action gives 100, which matches too.
            res = (((keyIndex / 100) % 10) == (value / 100));
        }
        else if(value >= 10)
        {
            // Example: 112 % 100 = 12 matches TILE_12, while a game-action code such as 100 leaves
            // 0 and matches no tile.
            res = ((keyIndex % 100) == value);
        }


        return res;
    }


}
