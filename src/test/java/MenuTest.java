/*
 * Drives the menus of the running game through Phone's key helpers: cursor wrapping, settings,
 * help pages, the download request, orientation, soft keys and exit. The class setup registers a
 * listener that records the text of each message the headless phone reports for a platformRequest,
 * then brings the game to the main menu; every test also starts there. Tests that change global
 * flags reset them in finally blocks, so later tests start clean.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The start and the menus, played with the phone's keys on the running game.
 */
public class MenuTest {
    /**
     * Texts collected by the listener across all tests; a test clears the list before the press it
     * checks.
     */
    private static final List<String> requests = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        // The headless phone reports each platformRequest as a message.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.add(text);
            }
        });
        Phone.startToMainMenu();
    }

    @Before
    public void fromMainMenu() throws Exception {
        Phone.toMainMenu();
    }

    @Test
    public void cursorWrapsAndBackReturns() throws Exception {
        // Start, More games, Send to a friend, Settings, Score, Help, Exit.
        int last = Phone.menuField("maxMenuIndex");
        assertEquals(6, last);
        // Item 0 opens menu 13, and the right soft key returns with the cursor on 0.
        Phone.choose(0);
        Phone.waitMenu(13);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(0);
        assertEquals(0, Phone.menuField("menuCursor"));
        // Up from the first item wraps to the last, and down from the last wraps to 0.
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(last, Phone.menuField("menuCursor"));
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(0, Phone.menuField("menuCursor"));
        // The last item opens menu 2.
        Phone.choose(last);
        Phone.waitMenu(2);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(0);
        // Coming back puts the cursor on the item that was left.
        assertEquals(last, Phone.menuField("menuCursor"));
    }

    @Test
    public void settingsToggleSoundAndVibrationAndCycleDifficulty() throws Exception {
        // Item 3 opens the settings, menu 1; each fire toggles the item under the cursor.
        Phone.choose(3);
        Phone.waitMenu(1);
        boolean sound = OptionsState.soundOn;
        Phone.press(Phone.FIRE);
        assertEquals(!sound, OptionsState.soundOn);
        Phone.press(Phone.FIRE);
        assertEquals(sound, OptionsState.soundOn);
        Phone.press(Canvas.KEY_NUM8);
        boolean vibration = OptionsState.vibrationOn;
        Phone.press(Phone.FIRE);
        assertEquals(!vibration, OptionsState.vibrationOn);
        // A second fire puts vibration back as it was.
        Phone.press(Phone.FIRE);
        Phone.press(Canvas.KEY_NUM8);
        int difficulty = GameController.difficulty;
        // Three fires cycle back to the start: from 1, for example, through 2 and 0 to 1.
        for (int i = 1; i <= 3; i++) {
            Phone.press(Phone.FIRE);
            assertEquals((difficulty + i) % 3, GameController.difficulty);
        }
        // Text 55 is the label for difficulty 0.
        assertEquals("Easy", StringTable.getText(55 + 0));
    }

    @Test
    public void helpPagesScrollAndReturn() throws Exception {
        // Item 5 opens the help list, menu 10; fire opens a page, and down scrolls it to a
        // negative offset.
        Phone.choose(5);
        Phone.waitMenu(10);
        Phone.press(Phone.FIRE);
        Phone.waitMenu(1004);
        Phone.press(Canvas.KEY_NUM8);
        assertTrue(GameMenu.getScrollOffset() < 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(10);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Phone.FIRE);
        Phone.waitMenu(1005);
        Phone.press(Canvas.KEY_NUM8);
        assertTrue(GameMenu.getScrollOffset() < 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(10);
    }

    @Test
    public void moreGamesRequestsTheDownloadLink() throws Exception {
        // Item 1 opens menu 15, where fire makes the request.
        Phone.choose(1);
        Phone.waitMenu(15);
        requests.clear();
        Phone.press(Phone.FIRE);
        // The headless phone does not open links, so the game stays and returns to the menu.
        Phone.waitMenu(0);
        // The recorded texts include the download link.
        assertTrue(requests.toString(), requests.toString().contains(GameController.downloadUrl));
        assertTrue(GameController.downloadUrl.startsWith("http://127.0.0.1"));
    }

    @Test
    public void landscapeShowsTheRotateWarningAndIgnoresKeys() throws Exception {
        // Swapping width and height gives a landscape size; the finally block restores portrait
        // even if an assertion fails.
        Main.canvas.sizeChanged(GameCanvas.screenHeight, GameCanvas.screenWidth);
        try {
            assertTrue(GameCanvas.wrongOrientation);
            Main.canvas.keyPressed(Phone.FIRE);
            assertFalse(KeyState.fireHeld);
        } finally {
            Main.canvas.sizeChanged(GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        assertFalse(GameCanvas.wrongOrientation);
    }

    @Test
    public void softKeyCommandsBecomeSoftKeyPresses() throws Exception {
        Phone.choose(1);
        Phone.waitMenu(15);
        // The right soft-key command leaves menu 15 as the key would.
        Main.canvas.commandAction(GameCanvas.softKeyRight, Main.canvas);
        Phone.waitMenu(0);
        GameCanvas.softKeysSwapped = true;
        try {
            // With the soft keys swapped, the same command is taken as the select key.
            Main.canvas.commandAction(GameCanvas.softKeyRight, Main.canvas);
            assertTrue(KeyState.selectHeld);
        } finally {
            GameCanvas.softKeysSwapped = false;
            KeyState.clearKeys();
        }
    }

    @Test
    public void softKeyReleasesAreDroppedWhenTheDistributionAsks() throws Exception {
        // With this flag set, a soft-key release is dropped, so select stays held, while other
        // keys release normally.
        GameController.skeyReleasedWarning = true;
        try {
            Main.canvas.keyPressed(Phone.SOFT_LEFT);
            Main.canvas.keyReleased(Phone.SOFT_LEFT);
            assertTrue(KeyState.selectHeld);
            Main.canvas.keyPressed(Canvas.KEY_NUM7);
            Main.canvas.keyReleased(Canvas.KEY_NUM7);
            assertFalse(KeyState.sevenHeld);
        } finally {
            GameController.skeyReleasedWarning = false;
            KeyState.clearKeys();
        }
    }

    @Test
    public void rightSoftOnMainMenuThenYesEndsTheMidlet() throws Exception {
        // The right soft key on the main menu asks to exit (menu 16), and fire answers yes.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(16);
        Thread loop = Main.thread;
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !Main.running && Main.thread == null, 5000);
        // Starts the loop again so later tests find a running game.
        Phone.restart(loop);
    }
}
