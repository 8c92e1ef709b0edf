/*
 * MIDlet entry point that builds the shared font, text renderer, three record stores and the main
 * canvas once, keeps itself in the static instance, and switches the display to that canvas.
 * Pausing records the canvas state and shows its menu; exitGame ends the MIDlet through
 * notifyDestroyed.
 */
package ru.zennovia.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import ru.zennovia.font.BitmapFont;
import ru.zennovia.store.RecordManager;
import ru.zennovia.text.TextRenderer;

public class Check extends MIDlet
{
    public static Check instance = null;
    private int boardRows = 3;

    public MainCanvas game;
    public Display display;
    public BitmapFont menu;
    public TextRenderer resources;

    public static byte[] buffer = new byte[2];

    public static byte state = 0;

    public RecordManager checkStore, saveStore, scoreStore;
    protected byte savedState;


    public Check()
    {

        this.savedState = 0;
        this.instance = null;
    }

    public void startApp()
    {

        // startApp also runs when the MIDlet resumes; this check keeps that from rebuilding the
        // canvas and stores.
        if (instance == null)
        {

            this.instance = this;

            menu = new BitmapFont();
            menu.setColors(Colors.WHITE, Colors.ORANGE);
            menu.loadFont(0);


            resources = new TextRenderer();


            // One try covers all three stores, so if an earlier one fails the later ones stay null
            // and startup still goes on.
            try
            {

                checkStore = new RecordManager("Check");
                saveStore = new RecordManager("Save");
                scoreStore = new RecordManager("Scores");

            }

            catch (Exception e)
            {
                System.out.println("Sehr schlecht!");
            }


            this.game = new MainCanvas();

            this.display = Display.getDisplay(this);

            this.display.setCurrent(this.game);
        }
    }

    public void pauseApp()
    {
        if (this.game != null)
        {

            // The canvas state is copied into savedState before showMenu runs.
            this.savedState = this.game.state;
            this.game.showMenu();

        }
    }

    public int getSaveRecordCount()
    {
        try
        {
            // Any exception, including a store that was never created, yields 0.
            return saveStore.openStore().getNumRecords();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public int getBoardRows()
    {
        return boardRows;
    }

    public void setBoardRows(int rows)
    {
        boardRows = rows;
    }

    public void destroyApp(boolean unconditional)
    {
    }


    public void exitGame()
    {
        this.instance.destroyApp(true);
        this.instance.notifyDestroyed();
        this.instance = null;

    }

    public void showGame()
    {

        Display.getDisplay(this).setCurrent(this.game);
    }

    /**
     * The two masks together keep the low eight bits, giving the byte as an unsigned 0 to 255:
     * (byte) -1 gives 255.
     */
    public static int maskNibbles(byte mask)
    {

        return mask & 0xf0 | mask & 0x0f;
    }

}
