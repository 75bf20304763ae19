import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

/**
 * On the running game: the price screens of the three paid modes and send to a
 * friend; every SMS goes to the gateway stand-in, which refuses unless the test tells it to accept.
 */
public class PaymentScreensTest {
    /** The game's own record stores: plays of story, free fight, challenge; messages sent for each. */
    private static final String[] STORES = {"gushiNum", "", "tiaozhanNum", "nowNum", "nowNum1", "nowNum2"};
    /**
     * GameMenu statics that the game or these tests change; each is kept before a test and set
     * back after it, so no test sees another's prices or counts.
     */
    private static final String[] FIELDS = {"sentCount", "sentCount1", "sentCount2", "gushiCount", "wanCount",
            "tiaozhanCount", "sendCode1", "sendParam1", "sendCode1b", "sendParam1b", "sendCode3", "sendParam3",
            "priceInfoC", "priceName3", "priceType3", "maxCount2", "totalCost2"};
    /** Per mode (story, free fight, challenge): the item in the start menu, the screens fire passes. */
    private static final int[][] MODES = {{18, 1001, 1006, 1007}, {19, 1000, 1002}, {20, 1009}};
    /**
     * One entry per STORES name: record 1, or null when the store is absent or empty, in which
     * case putBack deletes the store.
     */
    private final byte[][] keptStores = new byte[STORES.length][];
    private final Object[] keptFields = new Object[FIELDS.length];
    /**
     * Key of the table entry that Scene3DTest's toFightMenu calls the trial counter.
     */
    private final String counter = new String(Game.keyBytes);
    private Object keptCounter;
    private boolean keptFlag;

    @Before
    public void keep() throws Exception {
        // A screen left open by an earlier test class is closed before anything is read, so what
        // is kept is the main menu's state.
        Phone.startToMainMenu();
        Phone.toMainMenu();
        for (int i = 0; i < STORES.length; i++) {
            keptStores[i] = read(STORES[i]);
        }
        for (int i = 0; i < FIELDS.length; i++) {
            keptFields[i] = GameMenu.class.getField(FIELDS[i]).get(null);
        }
        // Null when there is no entry; putBack then removes the key instead of putting null.
        keptCounter = StringTable.table.get(counter);
        keptFlag = GameController.friendSmsSent;
    }

    @After
    public void putBack() throws Exception {
        // Back to refusing first, so the next test starts with every message refused.
        Connection.accepting = false;
        // The loop is brought back to the main menu before stores and fields are written back.
        Phone.toMainMenu();
        for (int i = 0; i < STORES.length; i++) {
            write(STORES[i], keptStores[i]);
        }
        for (int i = 0; i < FIELDS.length; i++) {
            GameMenu.class.getField(FIELDS[i]).set(null, keptFields[i]);
        }
        StringTable.table.remove(counter);
        if (keptCounter != null) {
            StringTable.table.put(counter, keptCounter);
        }
        GameController.friendSmsSent = keptFlag;
    }

    @Test
    public void eachModePlayedOnceShowsItsPriceAndStaysLockedWhenTheGatewayRefuses() throws Exception {
        // Indexed by mode like STORES and MODES: 0 story, 1 free fight, 2 challenge.
        String[] sent = {"sentCount", "sentCount1", "sentCount2"};
        String[] slot = {"priceType", "priceType2", "priceType3"};
        for (int mode = 0; mode < 3; mode++) {
            // Four bytes holding 1: the mode counts as played once, so choosing it now leads to
            // its price screen.
            write(STORES[mode], new byte[] {0, 0, 0, 1});
            toPriceScreen(mode);
            // The price text, from /dcn.bin's slot that GameMenu.init drew: slot 1 is one free and
            // two paid messages at 1 yuan, slot 2 one message at 2.
            int price = GameMenu.class.getField(slot[mode]).getInt(null);
            // Cleared so the wait sees the text this screen sets, not one left from an earlier
            // screen.
            GameMenu.dialogText = null;
            Phone.waitFor(() -> GameMenu.dialogText != null, 3000);
            assertTrue(GameMenu.dialogText, GameMenu.dialogText.contains("游戏模式激活（" + price + "元/条）"));
            assertTrue(GameMenu.dialogText, GameMenu.dialogText.contains("还需发送" + (price == 1 ? 3 : 1)));
            send();
            // Only the most recent message is checked; its number and text follow the price slot.
            assertArrayEquals(price == 1 ? new String[] {"sms://5550100", "DJF14600200000-2"}
                    : new String[] {"sms://5550102", "DJ2067op"}, (String[]) Connection.sent.lastElement());
            // A refused message is not counted.
            assertEquals(0, GameMenu.class.getField(sent[mode]).getInt(null));
            assertEquals(1200, GameMenu.getMenuState());
            // Still on the price screen (1200); back returns to the main menu before the next
            // mode.
            press(Phone.SOFT_RIGHT);
            Phone.waitMenu(0);
        }
        // After the refusals the challenge still stops at its price screen; toPriceScreen fails
        // unless 1200 is reached.
        toPriceScreen(2); // chosen again: still locked
    }

    /**
     * Slot 1 of the challenge, as GameMenu.init sets it when the clock draws that slot: the free
     * message is accepted, back leads to the partial payment screen, the last message opens the mode.
     */
    @Test
    public void acceptedMessagesPassThePartialPaymentScreenAndOpenTheMode() throws Exception {
        PayResult one;
        // The slot depends on the clock, so the call is repeated until slot 1 (unit price 1) comes
        // up.
        do {
            one = PayCodeResolver.createPayment("146", "002", null, null, "2");
        } while (one.unitPrice != 1);
        GameMenu.priceInfoC = one;
        GameMenu.priceName3 = one.productName;
        GameMenu.priceType3 = 1;
        // One free message on top of the paid ones, as GameMenu.init sets it for slot 1.
        GameMenu.maxCount2 = one.messageCount + 1;
        GameMenu.totalCost2 = one.messageCount;
        write("tiaozhanNum", new byte[] {0, 0, 0, 1});
        // From here on, every message sent counts.
        Connection.accepting = true;
        toPriceScreen(2);
        send();
        assertEquals(1, GameMenu.sentCount2);
        // The accepted message is counted both in the field and in the nowNum2 record.
        assertArrayEquals(new byte[] {0, 0, 0, 1}, read("nowNum2"));
        press(Phone.SOFT_RIGHT);
        // After a partial payment, back leads to 1201 rather than to the main menu.
        Phone.waitMenu(1201);
        send();
        // Sending from 1201 returns to the price screen.
        Phone.waitMenu(1200);
        send();
        assertEquals(3, GameMenu.sentCount2);
        assertArrayEquals(new String[] {"sms://5550101", "DJ1"}, (String[]) Connection.sent.lastElement());
        // Lets the fight run once the mode is open.
        StringTable.table.put(counter, Integer.valueOf(0));
        press(Phone.FIRE);
        // screenState 5 with Game.active: the fight is running.
        Phone.waitFor(() -> GameController.screenState == 5 && Game.active, 10000);
        press(Phone.SOFT_RIGHT);
        // The pause menu (11); its item 0 goes back to the main menu.
        Phone.waitMenu(11);
        pick(0);
        Phone.waitMenu(0);
    }

    @Test
    public void sendToAFriendTakesANumberAndTellsTheRefusal() throws Exception {
        pick(28);
        Phone.waitMenu(28);
        command(numberBox(), Command.BACK);
        Phone.waitMenu(0);
        // Counted only after the back path, so the message sent by OK is the only one added.
        int before = Connection.sent.size();
        pick(28);
        Phone.waitMenu(28);
        TextBox box = numberBox();
        assertEquals(TextField.PHONENUMBER, box.getConstraints());
        box.setString("5550123");
        command(box, Command.OK);
        Phone.waitMenu(29);
        assertEquals(before + 1, Connection.sent.size());
        // The message goes to the number typed in the box.
        assertArrayEquals(new String[] {"sms://5550123", GameController.smsFriendMessage},
                (String[]) Connection.sent.lastElement());
        // A refused message leaves the flag unset.
        assertFalse(GameController.friendSmsSent);
        // Private field: the lines of the result screen (29), compared joined with the table's
        // text 0x4a.
        Field lines = GameMenu.class.getDeclaredField("menu29Lines");
        lines.setAccessible(true);
        assertEquals(StringTable.getText(0x4a), String.join("", (String[]) lines.get(null)));
        // The box is gone and the game's canvas is shown again.
        assertSame(Main.canvas, Display.getDisplay(Main.instance).getCurrent());
        press(Phone.FIRE);
        Phone.waitMenu(0);
    }

    /** Main menu → start → the mode → through its screens with fire → the price screen. */
    private static void toPriceScreen(int mode) throws Exception {
        pick(13);
        Phone.waitMenu(13);
        pick(MODES[mode][0]);
        // MODES[mode][0] is the start menu item; each later entry is a screen passed with fire.
        for (int i = 1; i < MODES[mode].length; i++) {
            Phone.waitMenu(MODES[mode][i]);
            press(Phone.FIRE);
        }
        Phone.waitMenu(1200);
    }

    /** Fire on a price screen; the game sends at once, on its loop. */
    private static void send() throws Exception {
        int before = Connection.sent.size();
        press(Phone.FIRE);
        // Exactly one more message; a second one would make the wait time out.
        Phone.waitFor(() -> Connection.sent.size() == before + 1, 3000);
        Phone.waitFrameEnd(); // the count and its record are written after the send
    }

    /**
     * A key pressed once the loop has finished the frame that changed the screen: setMenuState
     * starts the screen's music and then clears the keys, so a press made meanwhile is lost.
     */
    private static void press(int key) throws Exception {
        SaveStoreTest.press(key);
    }

    /** Moves the cursor to the item with this id and selects it. */
    private static void pick(int id) throws Exception {
        // getItemId is private; it maps the cursor index to the item id.
        Method itemId = GameMenu.class.getDeclaredMethod("getItemId", int.class);
        itemId.setAccessible(true);
        // At most 10 steps down; the assert below fails if the id was not reached.
        for (int i = 0; i < 10 && (Integer) itemId.invoke(null, Phone.menuField("menuCursor")) != id; i++) {
            press(Canvas.KEY_NUM8);
        }
        assertEquals(id, itemId.invoke(null, Phone.menuField("menuCursor")));
        press(Phone.FIRE);
    }

    /** Fire on screen 28 opens the number box, which holds the game loop until OK or back. */
    private static TextBox numberBox() throws Exception {
        press(Phone.FIRE);
        Phone.waitFor(() -> Display.getDisplay(Main.instance).getCurrent() instanceof TextBox, 5000);
        return (TextBox) Display.getDisplay(Main.instance).getCurrent();
    }

    /** The box's command of this type, as the phone's soft key gives it to the box's listener. */
    private static void command(TextBox box, int type) throws Exception {
        // getCommands is not public; it holds the commands added to the box.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(box)) {
            if (((Command) c).getCommandType() == type) {
                // Every command of the type is delivered, as a soft key press would deliver it.
                MIDletBridge.getMIDletAccess(Main.instance).getDisplayAccess().commandAction((Command) c, box);
            }
        }
    }

    private static byte[] read(String store) throws Exception {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            // Only record 1 is used; an empty store reads as null, just like an absent one.
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (RecordStoreNotFoundException absent) {
            return null;
        }
    }

    private static void write(String store, byte[] data) throws Exception {
        // Null means there was no record before the test, so the store is removed rather than
        // written empty.
        if (data == null) {
            try {
                RecordStore.deleteRecordStore(store);
            } catch (RecordStoreNotFoundException absent) {
            }
            return;
        }
        RecordStore rs = RecordStore.openRecordStore(store, true);
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
        } else {
            rs.setRecord(1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }
}
