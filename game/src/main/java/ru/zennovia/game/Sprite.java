package ru.zennovia.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames come from a .png image plus an .img table. The table holds a count byte, then four bytes
 * per frame: x, y, width and height inside the image, each read unsigned.
 */
public class Sprite {

    private Image image = null;
    private byte[][] frames = null;
    public boolean visible = false;
    private String frameName = "";

    private final int padding = 20;
    private final int gap = 3;
    private final int lineHeight = 17;

    public Sprite(char ch) {
        loadFrom(String.valueOf(ch));
    }
    public Sprite(String s) {
        loadFrom(s);
    }
    public Sprite(Image image, String imageUrl) {
        setImage(image,imageUrl);
    }
    public Sprite(Image image, char ch) {
        setImage(image,String.valueOf(ch));
    }


    public int frameWidth(int n) {
        // An index past the end gives -1. A negative index throws.
        return (n < frames.length) ? pack(frames[n][2]) : -1;
    }

    public int frameHeight(int n) {
        return (n < frames.length) ? pack(frames[n][3]) : -1;
    }

    public void draw(Graphics g, int n, int n2, int n3) {
        drawAligned(g, n, n2, n3, padding);
    }

    /**
     * n is the frame, n2 and n3 the position, and n4 the anchor. 3 is HCENTER|VCENTER, 17 is
     * HCENTER|TOP and 20 is TOP|LEFT. Any other anchor draws nothing. padding is 20, used as
     * TOP|LEFT for drawImage.
     */
    public void drawAligned(Graphics g, int n, int n2, int n3, int n4)
    {

        if (!visible) return;

        int n5 = g.getClipX();
        int n6 = g.getClipY();
        int n7 = g.getClipWidth();
        int n8 = g.getClipHeight();



        switch (n4) {
            case 3:

                    // Clips to the frame's rectangle, then shifts the whole image back by the
                    // frame's origin so only that frame shows. Example: a 16x16 frame at (32,0)
                    // centred on (50,50) clips to (42,42,16,16) and draws the image at (10,42).
                    g.setClip(n2 - (frameWidth(n) >> 1), n3 - (frameHeight(n) >> 1), frameWidth(n),
                            frameHeight(n));

                g.drawImage(image, n2 - (frameWidth(n) >> 1) - pack(frames[n][0]),
                        n3 - (frameHeight(n) >> 1) - pack(frames[n][1]), padding);
                break;
            case 17:

                    g.setClip(n2 - (frameWidth(n) >> 1), n3, frameWidth(n), frameHeight(n));

                g.drawImage(image, n2 - (frameWidth(n) >> 1) - pack(frames[n][0]),
                        n3 - pack(frames[n][1]), padding);
                break;
            case 20:

                    g.setClip(n2, n3, frameWidth(n), frameHeight(n));

                g.drawImage(image, n2 - pack(frames[n][0]), n3 - pack(frames[n][1]), padding);
                break;
        }


        // Restores the caller's clip.
        g.setClip(n5, n6, n7, n8);
    }

    public int frameCount() {
        return (frames == null) ? 0 : frames.length;
    }

    public void release() {
        frames = null;
        image = null;
        System.gc();
    }

    /**
     * Reloads the image after unload. The frame table is kept.
     */
    public void load() {
        try {
            image = Image.createImage("/" + frameName + ".png");

        }
        catch (Exception ex) {
            System.out.println("Can't load image!");
        }
    }

    public void unload() {
        image = null;
        System.gc();
    }

    private void loadFrom(String s) {
        frameName = null;
        frameName = new String(s);
        try {
            image = Image.createImage("/" + s + ".png");
        }
        catch (IOException ex) {
            image = null;
        }
        loadFrames(s);
        // Visible only when both the image and at least one frame loaded. Otherwise draw does
        // nothing.
        visible = (image != null && frameCount() > 0);
    }

    private void setImage(Image image, String s) {
        this.image = image;
        frameName = s;
        loadFrames(s);
        visible = (this.image != null && frameCount() > 0);
    }

    private void loadFrames(String s) {
        final InputStream resourceAsStream;
        try {
            resourceAsStream = this.getClass().getResourceAsStream("/" + s + ".img");
        }
        catch (NullPointerException ex) {
            return;
        }
        if (resourceAsStream == null) {
            return;
        }

        DataInputStream inputStream = new DataInputStream(resourceAsStream);
        try {
            // The count is read unsigned, so there are at most 255 frames. A short file leaves the
            // remaining frames all zero.
            final int pack = pack(inputStream.readByte());
            this.frames = new byte[pack][4];

            for (int i = 0; i < pack; ++i) {
                for (int j = 0; j < 4; ++j) {
                    this.frames[i][j] = inputStream.readByte();
                }
            }
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException ex3) {
                ex3.printStackTrace();
            }
            inputStream = null;
        }
    }

    private int pack(final byte b) {
        return ((b & 0xF0) | (b & 0xF));
    }
}
