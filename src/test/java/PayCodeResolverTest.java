import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.microemu.Injected;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/** Job 23, payment codes: PayCodeResolver's rules, through the shipped /dcn.bin. */
public class PayCodeResolverTest {
    private static final String IDS = "无效厂商、游戏ID！", ACTION = "无效动作ID！",
            MODEL = "无效机型ID！", AMOUNT = "无效计费金额！";

    private static void rejects(String message, String cp, String game, String action, String model,
            String amount) {
        try {
            PayCodeResolver.createPayment(cp, game, action, model, amount);
            fail("accepted " + cp + " " + game + " " + action + " " + model + " " + amount);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void eachInvalidParameterHasItsError() {
        rejects(IDS, "14", "002", null, null, "2");
        rejects(IDS, "146", null, null, null, "2");
        rejects(IDS, "14a", "002", null, null, "2");
        rejects(ACTION, "146", "002", "1", null, "2");
        rejects(ACTION, "146", "002", "0a", null, "2");
        rejects(MODEL, "146", "002", null, "12", "2");
        rejects(MODEL, "146", "002", null, "1b2", "2");
        rejects(AMOUNT, "146", "002", null, null, null);
        rejects(AMOUNT, "146", "002", null, null, "100");
        rejects(AMOUNT, "146", "002", null, null, "x2");
        rejects(AMOUNT, "146", "002", null, null, "7");
    }

    /**
     * createPayment reads /dcn.bin through Object's class, which finds it only in MicroEmulator's
     * MIDlet class loader (it sends Class.getResourceAsStream to MIDletResourceLoader), so the
     * program's classes are loaded as the emulator loads them. The slot is picked by the clock:
     * call until both slots have answered; each answer is its PayResult fields joined by '|'.
     */
    private static Map<String, String> bothSlots(String action, String model, String amount)
            throws Exception {
        MIDletClassLoader loader = new MIDletClassLoader(PayCodeResolverTest.class.getClassLoader());
        loader.addURL(PayCodeResolver.class.getProtectionDomain().getCodeSource().getLocation());
        loader.disableClassPreporcessing(Injected.class);
        loader.addClassURL(Injected.class.getName());
        MIDletResourceLoader.classLoader = loader;
        Method create = loader.loadClass("PayCodeResolver").getMethod("createPayment",
                String.class, String.class, String.class, String.class, String.class);
        Map<String, String> slots = new HashMap<>();
        for (int i = 0; i < 5000 && slots.size() < 2; i++) {
            Object r = create.invoke(null, "146", "002", action, model, amount);
            StringBuilder fields = new StringBuilder();
            for (String f : new String[]{"code", "content", "messageCount", "productName",
                    "freeCode", "freeContent"}) {
                fields.append(r.getClass().getField(f).get(r)).append('|');
            }
            slots.put(String.valueOf(r.getClass().getField("unitPrice").get(r)), fields.toString());
            Thread.sleep(1);
        }
        assertEquals(slots.keySet().toString(), 2, slots.size());
        return slots;
    }

    @Test
    public void shippedConfigurationGivesBothSlots() throws Exception {
        Map<String, String> slots = bothSlots(null, null, "2");
        // Slot 1: an 'X' destination, so only the text before '|' is sent, two messages of price
        // 1, and the free code, which carries the default action and channel ids "00" and "000".
        assertEquals("5550101|DJ1|2|游戏模式激活（1元/条）|5550100|DJF14600200000-2|", slots.get("1"));
        // Slot 2: one message of price 2, the short-code channel code: base 62 of "146" "002" "7"
        // (1460027), padded to five characters.
        assertEquals("5550102|DJ2067op|1|游戏模式激活（2元/条）|null|null|", slots.get("2"));
    }

    @Test
    public void givenIdsAndAmountReachFreeCodeAndCount() throws Exception {
        Map<String, String> slots = bothSlots("05", "123", "08");
        assertEquals("5550101|DJ1|8|游戏模式激活（1元/条）|5550100|DJF14600205123-08|", slots.get("1"));
        assertEquals("5550102|DJ2067op|4|游戏模式激活（2元/条）|null|null|", slots.get("2"));
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Throwable {
        Method m = PayCodeResolver.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        try {
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void channelCodeIsPaddedBase62AndBounded() throws Throwable {
        Class<?>[] s3 = {String.class, String.class, String.class};
        assertEquals("00001", call("buildChannelCode", s3, "000", "000", "1"));
        assertEquals("zzzzz", call("buildChannelCode", s3, "916", "132", "831"));
        try {
            call("buildChannelCode", s3, "916", "132", "832");
            fail("62^5 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void configLookupNeedsANewlineAfterTheLine() throws Throwable {
        Class<?>[] s2 = {String.class, String.class};
        assertEquals("1", call("findConfigValue", s2, "A:1\nB:2", "A"));
        assertNull(call("findConfigValue", s2, "A:1\nB:2", "B"));
    }
}
