import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Jobs 14 and 15: the high-score table of a mode (order, fixed length, qualifying, reset, kept at
 * exit) and the name entry that fills it.
 */
public class AppConfigTest {
    private static File dir;
    private static MicroEmulator previous;
    private static String name;

    @BeforeClass
    public static void useOwnStores() throws Exception {
        Phone.startToMainMenu();
        previous = MIDletBridge.getMicroEmulator();
        dir = Files.createTempDirectory("rms").toFile();
        SaveStoreTest.restartStores(dir);
        name = AppConfig.playerName;
    }

    @AfterClass
    public static void giveStoresBack() {
        MIDletBridge.setMicroEmulator(previous);
    }

    @After
    public void emptyTables() {
        AppConfig.applyLevel(0);
        AppConfig.applyLevel(1);
        AppConfig.applyLevel(2);
        AppConfig.playerName = name;
    }

    private static void enter(int level, String player, int score) {
        AppConfig.playerName = player;
        AppConfig.saveProgress(level, score);
    }

    @Test
    public void theTableKeepsTheBestFirstAndHasFivePlaces() {
        enter(1, "A", 300);
        enter(1, "B", 100);
        enter(1, "C", 500);
        enter(1, "D", 300);
        enter(1, "E", 400);
        enter(1, "F", 600);
        assertEquals("1. F 600|2. C 500|3. E 400|4. A 300|5. D 300", AppConfig.getPageText(1));
        assertEquals("", AppConfig.getPageText(2));
    }

    @Test
    public void aScoreThatDoesNotBeatTheLastPlaceDoesNotQualify() {
        assertFalse(AppConfig.isHighScore(2, 0));
        assertTrue(AppConfig.isHighScore(2, 1));
        for (int i = 1; i <= 5; i++) {
            enter(2, "P" + i, i * 1000);
        }
        assertFalse(AppConfig.isHighScore(2, 1000));
        assertTrue(AppConfig.isHighScore(2, 1001));
        String before = AppConfig.getPageText(2);
        enter(2, "Q", 1000);
        assertEquals(before, AppConfig.getPageText(2));
    }

    @Test
    public void theTablesAndTheNameSurviveARestartAndResetEmptiesOneTable() throws Exception {
        enter(1, "ANNA", 12000);
        enter(2, "BEN", 7000);
        AppConfig.onExit();
        SaveStoreTest.restartStores(dir);
        AppConfig.applyLevel(1);
        AppConfig.applyLevel(2);
        AppConfig.playerName = "";
        Method load = AppConfig.class.getDeclaredMethod("loadTables");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals("1. ANNA 12000", AppConfig.getPageText(1));
        assertEquals("1. BEN 7000", AppConfig.getPageText(2));
        assertEquals("BEN", AppConfig.playerName);
        AppConfig.applyLevel(1);
        assertEquals("", AppConfig.getPageText(1));
        assertEquals("1. BEN 7000", AppConfig.getPageText(2));
    }

    @Test
    public void anEmptyNameIsReplacedByTheDefaultName() throws Exception {
        // A finished story, as a save leaves it: "continue" (17) then shows the final screen.
        GameController.frameTick = GameController.defaultDifficulty;
        Game.savedScore = 54321;
        SaveStoreTest.mainMenuFromTop();
        Phone.press(Phone.FIRE);
        Phone.waitMenu(1003);
        Phone.press(Phone.FIRE);
        Phone.waitMenu(9);
        // The last key of the keyboard deletes a letter.
        for (int i = 0; i < GameMenuRenderer.keyRowCount; i++) {
            Phone.press(Canvas.KEY_NUM8);
        }
        for (int i = 0; i < 5; i++) {
            Phone.press(Canvas.KEY_NUM6);
        }
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(8);
        assertEquals(StringTable.getText(0x2f), AppConfig.playerName);
        assertEquals("1. " + StringTable.getText(0x2f) + " 54321", AppConfig.getPageText(0));
        Phone.toMainMenu();
    }
}
