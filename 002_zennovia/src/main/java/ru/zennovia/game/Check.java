package ru.zennovia.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import ru.zennovia.font.BitmapFont;
import ru.zennovia.store.RecordManager;
import ru.zennovia.text.TextRenderer;

public class Check extends MIDlet {

    public static Check instance = null;

    private int level = 3;

    public Display        display;




    public BitmapFont menu;

    public TextRenderer resources;

    public GameScreen canvas;

    public static byte[] buffer = new byte[2];



    protected byte savedState;

    public static byte status = 0x0;

    public RecordManager checkStore;
    public RecordManager saveStore;
    public RecordManager scoreStore;


    public Check() {
        savedState = 0x0;
        instance = null;
    }

    /**
     * startApp runs again on every resume from pause. The instance check limits setup to the first
     * call, so the font, the stores and the canvas are built once.
     */
    public void startApp() {
        if (instance == null) {
            instance = this;

            menu = new BitmapFont();
            menu.setColors(Colors.WHITE, Colors.ORANGE);
            menu.loadFont(0);

            resources = new TextRenderer();

            // If a store fails to open, it and the stores after it stay null. getRecordCount then
            // falls back to 0.
            try {
                checkStore = new RecordManager("Check");
                saveStore = new RecordManager("Save");
                scoreStore = new RecordManager("Scores");

            }
            catch (Exception e) {
                System.out.println("Sehr schlecht!");
            }


            canvas = new GameScreen();

            display = Display.getDisplay(this);
            display.setCurrent(canvas);

        }
    }

    public void pauseApp() {
        if (canvas != null) {
            // Remembers the screen state at the moment of pausing.
            savedState = canvas.screenState;
            canvas.requestRepaint();
        }
    }

    public int getRecordCount() {
        try {
            return saveStore.getStore().getNumRecords();
        }
        catch (Exception ex) {
            return 0;
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(final int n) {
        level = n;
    }

    public void destroyApp(final boolean b) {

    }

    public void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void resume() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * Same as b & 0xFF: it reads the byte unsigned. Example: (byte)0xC8, which is -56, gives 200.
     */
    public static int pack(final byte b) {
        return ((b & 0xF0) | (b & 0xF));
    }
}
