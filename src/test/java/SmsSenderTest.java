import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Jobs 16/17: the SMS goes through WMA to the gateway stand-in, which refuses unless told. */
public class SmsSenderTest {
    @After
    public void refuseAgain() {
        org.microemu.cldc.sms.Connection.accepting = false;
    }

    @Test
    public void sendReportsWhetherTheGatewayTookIt() {
        assertTrue(SmsSender.isAvailable());
        int before = org.microemu.cldc.sms.Connection.sent.size();
        assertFalse(SmsSender.sendSms("5550123", "hello"));
        org.microemu.cldc.sms.Connection.accepting = true;
        assertTrue(SmsSender.sendSms("5550124", "paid"));
        assertEquals(before + 2, org.microemu.cldc.sms.Connection.sent.size());
        assertArrayEquals(new String[]{"sms://5550123", "hello"},
                (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(before));
        assertArrayEquals(new String[]{"sms://5550124", "paid"},
                (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(before + 1));
    }
}
