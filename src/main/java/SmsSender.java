import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Text messages through the Wireless Messaging API: payment codes, send to a friend and the
 * session dialog's message.
 */
public class SmsSender {
    /** Sends text to number; true when sent, false on any failure. */
    public static boolean sendSms(String number, String text) {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + number);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(text);
            conn.send(msg);
            return true;
        } catch (Exception e) {
            // A refused messaging permission (SecurityException) also ends up here as false.
            return false;
        } finally {
            // The connection is closed on both paths, and a failing close does not change the
            // result already returned.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Whether the phone has the Wireless Messaging API. */
    public static boolean isAvailable() {
        try {
            // The lookup by name lets a phone without the API answer false through
            // ClassNotFoundException.
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
