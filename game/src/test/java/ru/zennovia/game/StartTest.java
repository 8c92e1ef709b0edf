package ru.zennovia.game;

import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** The start run.sh gives: the MIDlet's own class loader must reach the stand-ins on the JVM class path. */
public class StartTest {
    /** Vibration, asked for by the canvas loaded through the MIDlet class loader that run.sh selects. */
    @Test
    public void canvasVibratesUnderRunShClassLoader() throws Throwable {
        Matcher m = Pattern.compile("--appclassloader (\\w+)").matcher(new String(Files.readAllBytes(new File("../run.sh").toPath()), "UTF-8"));
        final MIDlet midlet = Host.start(m.find() ? m.group(1) : "strict");
        final Class<?> canvas = midlet.getClass().getClassLoader().loadClass(MainCanvas.class.getName());
        assertNotSame(MainCanvas.class, canvas);
        Host.waitFor("the canvas", () -> canvas.getField("instance").get(null) != null);
        try {
            canvas.getMethod("vibrate", int.class, Display.class).invoke(canvas.getField("instance").get(null), 10000, Display.getDisplay(midlet));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
