package ru.zennovia.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import ru.zennovia.graphics.Painter;
import ru.zennovia.storage.RecordStoreHelper;
import ru.zennovia.data.GameData;

/**
 * MIDlet entry point. startApp runs again after every pauseApp, so the static instance guards
 * one-time setup.
 */
public class Check extends MIDlet
{
    public static Check instance = null;
    private int lives = 3;

    public MainCanvas game;
    public Display display;
    public Painter painter;
    public GameData gameData;

    public static byte[] saveBuffer = new byte[2];

    public static byte state = 0;

    public RecordStoreHelper checkStore, saveStore, scoresStore;
    protected byte savedState;


    public Check()
    {

        this.savedState = 0;
        // Clearing the static here means a newly constructed MIDlet always runs its setup on the
        // first startApp.
        this.instance = null;
    }

    public void startApp()
    {

        if (instance == null)
        {

            this.instance = this;

            this.painter = new Painter();
            this.painter.setColors(0xffffff, 0xffc100);
            this.painter.setStyle(0);


            this.gameData = new GameData();


            try
            {

                checkStore = new RecordStoreHelper("Check");
                saveStore = new RecordStoreHelper("Save");
                scoresStore = new RecordStoreHelper("Scores");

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

            // The canvas state is saved before the menu is shown, so a resume lands on the menu.
            this.savedState = this.game.state;
            this.game.showMenu();

        }
    }

    public int getSaveRecordCount()
    {
        try
        {
            return saveStore.getRecordStore().getNumRecords();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public int getLives()
    {
        return lives;
    }

    public void setLives(int aLives)
    {
        lives = aLives;
    }

    public void destroyApp(boolean unconditional)
    {
    }


    public void exitGame()
    {
        // destroyApp runs before notifyDestroyed. Afterwards instance is cleared.
        this.instance.destroyApp(true);
        this.instance.notifyDestroyed();
        this.instance = null;

    }

    public void showGame()
    {

        Display.getDisplay(this).setCurrent(this.game);
    }

    /**
     * The two masked halves rebuild mask & 0xff, which reads the byte as unsigned (0 to 255). For
     * example, (byte)0xA5, which is -91, gives 165.
     */
    public static int maskNibbles(byte mask)
    {

        return mask & 0xf0 | mask & 0x0f;
    }

}
