// Stand-in SMS centre for MicroEmulator: replaces the no-op org.microemu.cldc.sms.Connection of
// microemu-jsr-120 (this jar goes before it on the class path). Connector.open("sms://N") gets
// this connection; newMessage(TEXT_MESSAGE) gives an OutboxMessage, and send appends one line,
// address TAB text, in UTF-8 to the file named by system property sms.outbox (or prints it
// to System.out when the property is unset). Receiving is not supported: a server connection
// (no address, as in "sms://" or "sms://:5000") cannot be opened.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String url;

    public javax.microedition.io.Connection open(String url) throws IOException {
        String address = url.substring(url.indexOf("://") + 3);
        if (address.length() == 0 || address.charAt(0) == ':') {
            throw new IOException("receiving is not supported: " + url);
        }
        Connection connection = new Connection();
        connection.url = url;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, url);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages are supported: " + type);
        }
        OutboxMessage message = new OutboxMessage();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String address = message.getAddress() != null ? message.getAddress() : url;
        String line = address + "\t" + ((TextMessage) message).getPayloadText();
        String outbox = System.getProperty("sms.outbox");
        if (outbox == null) {
            System.out.println("SMS sent: " + line);
            return;
        }
        OutputStream out = new FileOutputStream(outbox, true);
        try {
            out.write((line + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public int numberOfSegments(Message message) {
        return 0;
    }

    public Message receive() throws IOException {
        throw new IOException("receiving is not supported");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("receiving is not supported");
    }

    public void close() {
    }
}
