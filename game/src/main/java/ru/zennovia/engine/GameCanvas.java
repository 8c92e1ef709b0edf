/*
 * Base full-screen canvas that fixes the screen size to 240 by 320, turns raw key codes into
 * packed decimal codes and offers a vibration helper. mapKey builds each code by adding a command
 * group (hundreds for directions, thousands for the soft-key digits, ten-thousands for fire) to a
 * KEY_n value in the last two digits, and matchesKey later tests one of those groups. tick and
 * paint are empty here; sizeChanged reapplies the fixed size and calls tick only while active is
 * true.
 */
package ru.zennovia.engine;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas
{

    public int height;
    public int width;
    /**
     * Read in this class only by sizeChanged, which calls tick just when this is true.
     */
    public boolean active = false;
    /**
     * Static and not final, so the soft-key codes can be changed at runtime; mapKey compares them
     * by absolute value.
     */
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    /**
     * KEY_n is 10 + n, so each digit fills the last two decimal places of a packed code, apart
     * from the action groups above them.
     */
    public static final int KEY_0 = 10;
    public static final int KEY_1 = 11;
    public static final int KEY_2 = 12;
    public static final int KEY_3 = 13;
    public static final int KEY_4 = 14;
    public static final int KEY_5 = 15;
    public static final int KEY_6 = 16;
    public static final int KEY_7 = 17;
    public static final int KEY_8 = 18;
    public static final int KEY_9 = 19;
    /**
     * Directions take the hundreds digit, so ACTION_UP + KEY_2 packs into 112.
     */
    public static final int ACTION_UP = 100;
    public static final int ACTION_DOWN = 200;
    public static final int ACTION_LEFT = 300;
    public static final int ACTION_RIGHT = 400;
    /**
     * Thousands-digit group, used for the soft keys and for keys 1 and 3.
     */
    public static final int DIGIT_PREFIX_1000 = 1000;
    public static final int DIGIT_PREFIX_2000 = 2000;
    /**
     * Ten-thousands group; KEY_NUM5 packs into 10015.
     */
    public static final int ACTION_FIRE = 10000;
    /**
     * At 20 this lies in the two-digit range, so matchesKey tests it against the last two digits
     * of a key.
     */
    public static final int ACTION_SELECT = 20;



    public static final int TILE_BORDER = 3;
    public static final int GRID_MARGIN = 17;
    public static final int SPRITE_SIZE_A = 36;


    public static final int TILE_SPACING = 6;
    public static final int HUD_HEIGHT = 24;
    public static final int ICON_SIZE = 10;
    public static final int SPRITE_SIZE_B = 36;
    public static final int SCREEN_OFFSET = 65;

    public GameCanvas()
    {

        // Switching to full screen can make MIDP call sizeChanged during construction; active is
        // still false then, so tick does not run.
        setFullScreenMode(true);

        // The size is set to constants instead of getWidth()/getHeight(). sizeChanged restores the
        // same values. Subclasses read height as the horizontal extent (240) and width as the
        // vertical one (320).
        this.height = 240;
        this.width = 320;
    }


    public void tick()
    {
    }

    public void vibrate(int durationInSeconds, Display display)
    {
        try
        {

            // Zero or a negative duration stops any running vibration instead of starting one.
            if (durationInSeconds > 0)
            {
                // 40 is the frequency argument of Nokia's startVibra, whose range is 0 to 100; the
                // duration is passed through unchanged.
                DeviceControl.startVibra(40, durationInSeconds);

            }
            else
            {
                DeviceControl.stopVibra();

            }
        }
        catch (Exception e)
        {
        }
    }

    protected void paint(Graphics g)
    {
    }

    /**
     * The reported w and h are ignored, so the fields keep the fixed 320 and 240 whatever size the
     * device gives.
     */
    protected void sizeChanged(int w, int h)
    {

        this.width = 320;
        this.height = 240;
        if (this.active)
        {
            // tick is empty in this class, so the call only has an effect where a subclass
            // overrides it.
            this.tick();
        }
    }

    /**
     * Soft keys are checked before digits. Left soft and '1' both give 1011, and right soft and
     * '3' both give 2013. Other keys fall back to MIDP game
     * actions, which produce bare direction or fire codes with no KEY_n part.
     */
    public int mapKey(int keyCode)
    {

        // Stays 0 only when the fallback getGameAction reports no action for the key.
        int result = 0;

        // Soft keys are compared by absolute value, so a device reporting -6 or 6 gives the same
        // code.
        if (Math.abs(keyCode) == Math.abs(leftSoftKey))
        {
            result = GameCanvas.DIGIT_PREFIX_1000 + GameCanvas.KEY_1;
        }
        else if (Math.abs(keyCode) == Math.abs(rightSoftKey))
        {
            result = GameCanvas.DIGIT_PREFIX_2000 + GameCanvas.KEY_3;
        }
        else
        {
            // Digits 0, 7 and 9 return a bare KEY_n with no action group, so matching them against
            // a direction, soft or fire pattern is false.
            if (keyCode == KEY_NUM0)
            {
                result = GameCanvas.KEY_0;
            }
            else if (keyCode == KEY_NUM1)
            {
                result = GameCanvas.DIGIT_PREFIX_1000 + GameCanvas.KEY_1;
            }
            else if (keyCode == KEY_NUM2)
            {
                result = GameCanvas.ACTION_UP + GameCanvas.KEY_2;
            }
            else if (keyCode == KEY_NUM3)
            {
                result = GameCanvas.DIGIT_PREFIX_2000 + GameCanvas.KEY_3;
            }
            else if (keyCode == KEY_NUM4)
            {
                result = GameCanvas.ACTION_LEFT + GameCanvas.KEY_4;
            }
            else if (keyCode == KEY_NUM5)
            {
                result = GameCanvas.ACTION_FIRE + GameCanvas.KEY_5;
            }
            else if (keyCode == KEY_NUM6)
            {
                result = GameCanvas.ACTION_RIGHT + GameCanvas.KEY_6;
            }
            else if (keyCode == KEY_NUM7)
            {
                result = GameCanvas.KEY_7;
            }
            else if (keyCode == KEY_NUM8)
            {
                result = GameCanvas.ACTION_DOWN + GameCanvas.KEY_8;
            }
            else if (keyCode == KEY_NUM9)
            {
                result = GameCanvas.KEY_9;
            }
            else
            {

                // MIDP game action
                int gameAction = getGameAction(keyCode);

                // Keys off the numeric pad yield a bare action group whose last two digits are 00,
                // so matching them against any KEY_n pattern is false.
                if (gameAction == Canvas.LEFT)
                {
                    result = GameCanvas.ACTION_LEFT;
                }
                else if (gameAction == Canvas.RIGHT)
                {
                    result = GameCanvas.ACTION_RIGHT;
                }
                else if (gameAction == Canvas.UP)
                {
                    result = GameCanvas.ACTION_UP;
                }
                else if (gameAction == Canvas.DOWN)
                {
                    result = GameCanvas.ACTION_DOWN;
                }
                else if (gameAction == Canvas.FIRE)
                {
                    result = GameCanvas.ACTION_FIRE;
                }
                else
                {
                    // Any other game action value, or 0 when there is none, is returned unchanged.
                    result = gameAction;
                }
            }
        }
        return result;
    }

    /**
     * The size of pattern selects which digit group of key is compared. For
     * example, (10005, 10000) is true, (1011, 1000) is true, (112, 100) is true and (112, 12) is
     * true. A pattern below 10 never matches.
     */
    public boolean matchesKey(int key, int pattern)
    {

        boolean matches;
        // Groups are tested from the largest down, so each pattern selects exactly one digit
        // group.
        if (pattern >= GameCanvas.ACTION_FIRE)
        {

            // No modulo here, so the whole quotient must match: 20015 / 10000 is 2 and does not
            // match ACTION_FIRE.
            matches = key / GameCanvas.ACTION_FIRE == pattern / GameCanvas.ACTION_FIRE;
        }
        else if (pattern >= GameCanvas.DIGIT_PREFIX_1000)
        {

            // Only the thousands digit is compared: 12013 / 1000 % 10 is 2, which matches
            // DIGIT_PREFIX_2000 even with the fire group present.
            matches = (key / GameCanvas.DIGIT_PREFIX_1000 % 10 == (pattern / GameCanvas.DIGIT_PREFIX_1000));
        }
        else if (pattern >= 100)
        {

            // Hundreds digit: 416 / 100 % 10 is 4, matching ACTION_RIGHT.
            matches = (key / 100 % 10 == (pattern / 100));
        }
        else if (pattern >= 10)
        {

            // Last two digits: 10015 % 100 is 15, matching KEY_5 even though fire is also packed
            // in.
            matches = key % 100 == (pattern);
        }
        else
        {
            matches = false;
        }

        return matches;
    }
}
