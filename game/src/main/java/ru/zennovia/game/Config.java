/*
 * Holds grid and timing settings that start at built-in defaults and are then overwritten from the
 * binary resource /st.txt. The file is read as big-endian ints in field order, after one leading
 * int that is skipped. If reading fails partway, the fields read so far keep their new values and
 * the rest keep their defaults.
 */
package ru.zennovia.game;

import java.io.DataInputStream;
import java.io.InputStream;

public class Config {

    public int rows = 4;
    public int cols = 10;

    public int offsetX = -2;

    public int maxScore = 100;

    public int timeLimit = 90;

    public int columns = 6;

    public int tileSize = 16;

    public Config() {
        InputStream stream = Check.instance.getClass().getResourceAsStream("/st.txt");

        DataInputStream inputStream = new DataInputStream(stream);
        try {
            inputStream.readInt();
            rows = inputStream.readInt();
            cols = inputStream.readInt();
            offsetX = inputStream.readInt();
            maxScore = inputStream.readInt();
            timeLimit = inputStream.readInt();
            columns  = inputStream.readInt();
            tileSize = inputStream.readInt();
            inputStream.close();
            inputStream = null;
            stream = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
