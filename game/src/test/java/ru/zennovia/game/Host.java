package ru.zennovia.game;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: boots the game headless in MicroEmulator, as org.microemu.app.Headless does, from
 * the suite's .jad, and drives it through the emulator's key events. One emulator per JVM.
 */
public final class Host {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, POUND = 35;

    static Check midlet;

    private Host() {
    }

    /** Boots the MIDlet once per JVM and waits for the splash. */
    public static synchronized MainCanvas boot() throws Exception {
        if (midlet == null) {
            midlet = (Check) start("system");
            waitFor("the canvas", () -> MainCanvas.instance != null && Check.instance.display != null);
            settle();
        }
        return MainCanvas.instance;
    }

    /** Boots the suite from its .jad with the given MIDlet class loader (--appclassloader) and returns the MIDlet. */
    static MIDlet start(String appClassLoader) throws Exception {
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--device", "org/microemu/device/large/device.xml",
                "--appclassloader", appClassLoader, "--propertiesjad", System.getProperty("game.jad"), Check.class.getName())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the event queue has run everything posted so far, twice. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(latch::countDown);
            if (!latch.await(10, TimeUnit.SECONDS)) throw new AssertionError("event queue stuck");
        }
    }

    /**
     * Presses and releases a key once the canvas takes keys again: not busy, not painting, and in
     * play past the debounce window.
     */
    public static void press(int code) throws Exception {
        final MainCanvas c = MainCanvas.instance;
        waitFor("the canvas to take keys", () -> !c.busy && !c.painting && MainCanvas.lives > 3 && MainCanvas.hearts > 3
                && (c.state != 2 || c.lastKeyTime == 0 || c.ticks - c.lastKeyTime >= 90));
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    public static void press(int... codes) throws Exception {
        for (int code : codes) press(code);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Paints the current screen into a 240x320 image and returns its pixels. */
    public static int[] paint() throws Exception {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        display().paint(g);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }
}
