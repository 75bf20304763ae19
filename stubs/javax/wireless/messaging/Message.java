/*
 * Stand-in for javax.wireless.messaging.Message of the Wireless Messaging API (JSR 120), which
 * MicroEmulator does not carry. Only the members this project calls.
 */
package javax.wireless.messaging;

public interface Message {
    /** The address the message goes to, as "sms://" plus the number. */
    String getAddress();
}
