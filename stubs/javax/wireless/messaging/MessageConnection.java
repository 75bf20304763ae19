/*
 * Stand-in for javax.wireless.messaging.MessageConnection of the Wireless Messaging API (JSR 120),
 * which MicroEmulator does not carry. Only the members this project calls; Connector.open("sms://...")
 * hands back one (see org.microemu.cldc.sms.Connection).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    /** A new message of the given type, addressed to this connection's address. */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
