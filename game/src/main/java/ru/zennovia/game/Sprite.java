/*
 * Draws frames cut from one image atlas. Each frame is four bytes (source x, source y, width,
 * height, each read as 0 to 255), loaded from a .img resource with the same base name as the .png
 * image. drawAligned clips the graphics context to the frame's screen rectangle and shifts the
 * whole image so that only that frame's source region shows, then restores the caller's clip. A
 * sprite is drawn only when both the image and at least one frame loaded, and unload and load drop
 * and reload just the image while keeping the frame table.
 */
package ru.zennovia.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    private Image image = null;
    private byte[][] frames = null;
    public boolean visible = false;
    private String frameName = "";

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


    public int frameWidth(int frame) {
        // An index past the end gives -1 instead of throwing; the frame table must already be
        // loaded, since a null table is not checked here.
        return (frame < frames.length) ? unsigned(frames[frame][2]) : -1;
    }

    public int frameHeight(int frame) {
        return (frame < frames.length) ? unsigned(frames[frame][3]) : -1;
    }

    public void draw(Graphics g, int frame, int x, int y) {
        drawAligned(g, frame, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the frame at (x, y). Only the anchors HCENTER|VCENTER, HCENTER|TOP and TOP|LEFT are
     * handled; any other anchor draws nothing.
     */
    public void drawAligned(Graphics g, int frame, int x, int y, int anchor)
    {

        if (!visible) return;

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();



        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:

                    g.setClip(x - (frameWidth(frame) >> 1), y - (frameHeight(frame) >> 1), frameWidth(frame),
                            frameHeight(frame));

                // Example: a frame {32, 0, 16, 16} drawn centred at (50, 40) clips to (42, 32, 16,
                // 16) and places the image at (10, 32), so atlas columns 32 to 47 land on screen
                // columns 42 to 57.
                g.drawImage(image, x - (frameWidth(frame) >> 1) - unsigned(frames[frame][0]),
                        y - (frameHeight(frame) >> 1) - unsigned(frames[frame][1]), Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.HCENTER | Graphics.TOP:

                    g.setClip(x - (frameWidth(frame) >> 1), y, frameWidth(frame), frameHeight(frame));

                g.drawImage(image, x - (frameWidth(frame) >> 1) - unsigned(frames[frame][0]),
                        y - unsigned(frames[frame][1]), Graphics.TOP | Graphics.LEFT);
                break;
            case Graphics.TOP | Graphics.LEFT:

                    g.setClip(x, y, frameWidth(frame), frameHeight(frame));

                g.drawImage(image, x - unsigned(frames[frame][0]), y - unsigned(frames[frame][1]), Graphics.TOP | Graphics.LEFT);
                break;
        }


        // Restoring the saved clip keeps this call from limiting the caller's later drawing.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public int frameCount() {
        return (frames == null) ? 0 : frames.length;
    }

    public void release() {
        frames = null;
        image = null;
        System.gc();
    }

    public void load() {
        try {
            // Reloads only the image, using the name saved at construction; if loading fails, any
            // previous image is kept.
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
        // Without a .img resource the frame table stays as it was, which for a new sprite means no
        // frames and so an invisible sprite.
        if (resourceAsStream == null) {
            return;
        }

        DataInputStream inputStream = new DataInputStream(resourceAsStream);
        try {
            // The first byte is the frame count, 0 to 255, and each frame then takes four bytes,
            // so a full file holds 1 + 4 × count bytes.
            final int count = unsigned(inputStream.readByte());
            this.frames = new byte[count][4];

            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < 4; ++j) {
                    this.frames[i][j] = inputStream.readByte();
                }
            }
        }
        catch (IOException ex2) {
            // The table is allocated before the loop, so a file that ends early leaves the unread
            // entries zero rather than leaving frames null.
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

    private int unsigned(final byte b) {
        // Masks the byte to 0 to 255 with no sign extension, so the byte -56 gives 200.
        return ((b & 0xF0) | (b & 0xF));
    }
}
