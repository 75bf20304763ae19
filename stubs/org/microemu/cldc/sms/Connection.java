/*
 * Stand-in for the SMS gateway, a billing service this project cannot reach. MicroEmulator's
 * Connector looks up org.microemu.cldc.<protocol>.Connection for a URL, so "sms://number" lands
 * here (ClosedConnection.open receives the whole URL). The gateway answers unpaid: every send fails
 * with an IOException unless a test sets accepting itself. Every attempt is kept in sent, as
 * String[]{address, text}, so a test can read what was sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    /** Only a test sets this; nothing else may. */
    public static boolean accepting = false;
    public static Vector sent = new Vector();

    private String address;
    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        // The type is ignored and every message is a text one; JSR 120 refuses unknown types.
        return new Text(address);
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        sent.addElement(new String[]{message.getAddress(), ((TextMessage) message).getPayloadText()});
        if (!accepting) {
            throw new IOException("not paid: message refused");
        }
    }

    public void close() throws IOException {
        closed = true;
    }

    static class Text implements TextMessage {
        private final String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
