import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Payment codes: PayCodeResolver's rules, through the shipped /dcn.bin. */
public class PayCodeResolverTest {
    /**
     * The exact messages thrown, compared character for character.
     */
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
        // The first id needs three digits, and the second id is required. Two digits, a missing id
        // or a letter are each rejected.
        rejects(IDS, "14", "002", null, null, "2");
        rejects(IDS, "146", null, null, null, "2");
        rejects(IDS, "14a", "002", null, null, "2");
        // An action given must be two digits. A null action takes the default.
        rejects(ACTION, "146", "002", "1", null, "2");
        rejects(ACTION, "146", "002", "0a", null, "2");
        // A model given must be three digits.
        rejects(MODEL, "146", "002", null, "12", "2");
        rejects(MODEL, "146", "002", null, "1b2", "2");
        // An amount is required, and only some values pass: 2 does, while 100, 7 and non-digits
        // fail.
        rejects(AMOUNT, "146", "002", null, null, null);
        rejects(AMOUNT, "146", "002", null, null, "100");
        rejects(AMOUNT, "146", "002", null, null, "x2");
        rejects(AMOUNT, "146", "002", null, null, "7");
    }

    /**
     * The slot is drawn by the clock: call until both slots have answered; each answer is its
     * PayResult fields joined by '|'.
     */
    @Test
    public void shippedConfigurationGivesBothSlots() throws Exception {
        Map<Integer, String> slots = new HashMap<>();
        // Up to 5000 tries, with a 1 ms sleep so the clock moves between calls.
        for (int i = 0; i < 5000 && slots.size() < 2; i++) {
            PayResult r = PayCodeResolver.createPayment("146", "002", null, null, "2");
            // Answers are keyed by unit price, 1 or 2.
            slots.put(r.unitPrice, r.code + "|" + r.content + "|" + r.messageCount + "|" + r.productName
                    + "|" + r.freeCode + "|" + r.freeContent);
            Thread.sleep(1);
        }
        // Slot 1: an 'X' destination, so only the text before '|' is sent, two messages of price
        // 1, and the free code, which carries the default action and model ids "00" and "000".
        assertEquals("5550101|DJ1|2|游戏模式激活（1元/条）|5550100|DJF14600200000-2", slots.get(1));
        // Slot 2: one message of price 2, the short-code channel code: base 62 of "146" "002" "7"
        // (1460027), padded to five characters.
        assertEquals("5550102|DJ2067op|1|游戏模式激活（2元/条）|null|null", slots.get(2));
    }
}
