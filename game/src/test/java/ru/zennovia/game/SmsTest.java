package ru.zennovia.game;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.zennovia.sms.SmsSender;

/** The SMS order goes through MicroEmulator's Connector to the SMS-centre stand-in. */
public class SmsTest {
    private File outbox;

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();
    }

    @Before
    public void outbox() throws Exception {
        outbox = File.createTempFile("outbox", ".txt");
        System.setProperty("sms.outbox", outbox.getPath());
    }

    @After
    public void clear() {
        System.clearProperty("sms.outbox");
        outbox.delete();
    }

    /** sendSms delivers number and text and returns 3. */
    @Test
    public void sendDelivers() throws Exception {
        assertEquals(3, SmsSender.sendSms("0000", "ZENNOVIA"));
        assertEquals(Arrays.asList("sms://0000\tZENNOVIA"), Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8));
    }

    /** A connection that can't be opened (no number: server mode, not supported) gives 1, nothing sent. */
    @Test
    public void noNumberFails() throws Exception {
        assertEquals(1, SmsSender.sendSms("", "ZENNOVIA"));
        assertEquals(0, outbox.length());
    }
}
