/*
 * Checks the high score tables both through AppConfig directly and through the running menu, after
 * switching to record stores in a new temporary directory and handing the previous emulator back
 * at the end. enter() sets AppConfig.playerName before addScore, and emptyTables clears tables 0
 * to 2 and restores the starting name after each test, so scores don't carry between tests. Menu
 * tests press keys through Phone and SaveStoreTest and wait for screen numbers; shown() reads
 * GameMenu's private pageLines by reflection, and inputText, submitInput and loadTables are
 * reached the same way.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** High scores and name entry on the running game: records, ranking, reset, name entry; the table's rules. */
public class AppConfigTest {
    /**
     * Kept so the restart test can reopen the stores from the same directory.
     */
    private static File dir;
    /**
     * Emulator in use before the switch, restored in giveStoresBack.
     */
    private static MicroEmulator previous;
    /**
     * Player name at class start, put back after each test.
     */
    private static String name;

    @BeforeClass
    public static void useOwnStores() throws Exception {
        // The game reaches its main menu before the emulator is captured and the stores are
        // switched.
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
        // Tables 0 to 2 are the ones these tests fill; the name is reset because enter() and name
        // entry change it.
        AppConfig.clearTable(0);
        AppConfig.clearTable(1);
        AppConfig.clearTable(2);
        AppConfig.playerName = name;
    }

    /**
     * addScore takes the name from playerName, so it is set first.
     */
    private static void enter(int level, String player, int score) {
        AppConfig.playerName = player;
        AppConfig.addScore(level, score);
    }

    private static Field menuField(String field) throws Exception {
        Field f = GameMenu.class.getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    /** The table as screen 6 draws it. */
    private static String shown() throws Exception {
        return String.join("|", (String[]) menuField("pageLines").get(null));
    }

    private static void keys(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Phone.press(key);
        }
    }

    @Test
    public void recordsShowAModesTableOfferItsRankingAndResetIt() throws Exception {
        enter(1, "ANNA", 12000);
        enter(1, "BEN", 7000);
        SaveStoreTest.mainMenuFromTop();
        Phone.choose(Phone.menuField("maxMenuIndex") - 2); // Score, before help and exit
        Phone.waitMenu(31);
        Phone.choose(1); // free fight
        Phone.waitMenu(4);
        SaveStoreTest.press(Phone.FIRE); // table
        Phone.waitMenu(6);
        // Only filled places are drawn, each as rank, name and score.
        assertEquals("1. ANNA 12000|2. BEN 7000", shown());
        SaveStoreTest.press(Phone.SOFT_LEFT);
        Phone.waitMenu(8);
        SaveStoreTest.press(Phone.SOFT_LEFT);
        Phone.waitMenu(26);
        // The ranking text is BEN, the name enter last set, with his score, not the first place
        // ANNA.
        assertEquals("BEN|7000", AppConfig.getRankingText());
        SaveStoreTest.press(Phone.FIRE);
        Phone.waitMenu(6);
        SaveStoreTest.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(4);
        // Reset goes through the confirm screen 7; once confirmed, table 1 reads as empty text.
        Phone.choose(1); // reset
        Phone.waitMenu(7);
        SaveStoreTest.press(Phone.FIRE);
        Phone.waitMenu(4);
        assertEquals("", AppConfig.getPageText(1));
        Phone.toMainMenu();
    }

    @Test
    public void aNameTypedAfterTheStoryEntersItsTableAndTheRankingLinkIsRequested() throws Exception {
        enter(0, "ANNA", 60000);
        enter(0, "BEN", 50000);
        // A finished story's save: "continue" shows the final screen.
        GameController.storyStep = GameController.storySteps;
        Game.savedScore = 54321;
        menuField("inputText").set(null, "");
        SaveStoreTest.mainMenuFromTop();
        SaveStoreTest.press(Phone.FIRE);
        Phone.waitMenu(1003);
        SaveStoreTest.press(Phone.FIRE);
        Phone.waitMenu(9);
        // Rows of six keys (ABCDEF, GHIJKL, ...); the last key of the last row deletes.
        SaveStoreTest.press(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM6);
        Phone.press(Phone.FIRE); // C
        keys(Canvas.KEY_NUM4, 2);
        Phone.press(Phone.FIRE); // A
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Phone.FIRE); // G
        // The delete key reached by these presses removes the G, which leaves CA.
        keys(Canvas.KEY_NUM8, GameMenuRenderer.keyRowCount);
        keys(Canvas.KEY_NUM6, 6);
        Phone.press(Phone.FIRE);
        assertEquals("CA", menuField("inputText").get(null));
        // Cleared so only the ranking link sent for this entry is listed.
        SaveStoreTest.requests.clear();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(8);
        SaveStoreTest.press(Phone.SOFT_LEFT);
        Phone.waitMenu(26);
        SaveStoreTest.press(Phone.FIRE);
        Phone.waitMenu(27);
        SaveStoreTest.press(Phone.FIRE);
        Phone.waitMenu(36);
        // The link carries mode 0, the typed name and the finished story's score.
        assertEquals("[http://127.0.0.1:8080/ranking?mode=0&name=CA&score=54321]", SaveStoreTest.requests.toString());
        SaveStoreTest.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(6);
        // CA at 54321 falls between 60000 and 50000.
        assertEquals("1. ANNA 60000|2. CA 54321|3. BEN 50000", shown());
        SaveStoreTest.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(0);
    }

    @Test
    public void anEmptyNameIsReplacedByTheDefaultName() throws Exception {
        // Game.score is kept and put back in finally, since submitInput enters it as the score.
        int score = Game.score;
        menuField("inputText").set(null, "");
        Game.score = 700;
        // recordMode picks the table submitInput writes to.
        GameMenu.recordMode = 2;
        Method submit = GameMenu.class.getDeclaredMethod("submitInput");
        submit.setAccessible(true);
        try {
            submit.invoke(null);
            assertEquals(StringTable.getText(0x2f), AppConfig.playerName);
            assertEquals("1. " + StringTable.getText(0x2f) + " 700", AppConfig.getPageText(2));
        } finally {
            Game.score = score;
            Phone.toMainMenu();
        }
    }

    @Test
    public void theTableKeepsTheBestFirstAndHasFivePlaces() {
        // Equal scores keep entry order: A's 300 came before D's, so A is fourth, and B's 100
        // drops out as the sixth score.
        enter(1, "A", 300);
        enter(1, "B", 100);
        enter(1, "C", 500);
        enter(1, "D", 300);
        enter(1, "E", 400);
        enter(1, "F", 600);
        assertEquals("1. F 600|2. C 500|3. E 400|4. A 300|5. D 300", AppConfig.getPageText(1));
        // Entries to table 1 leave table 2 empty.
        assertEquals("", AppConfig.getPageText(2));
    }

    @Test
    public void aScoreThatDoesNotBeatTheLastPlaceDoesNotQualify() {
        // On an empty table any score above zero qualifies, and zero does not.
        assertFalse(AppConfig.isHighScore(2, 0));
        assertTrue(AppConfig.isHighScore(2, 1));
        for (int i = 1; i <= 5; i++) {
            enter(2, "P" + i, i * 1000);
        }
        // With five places full the last is P1 at 1000, so only a score above 1000 qualifies, and
        // Q's equal 1000 changes nothing.
        assertFalse(AppConfig.isHighScore(2, 1000));
        assertTrue(AppConfig.isHighScore(2, 1001));
        String before = AppConfig.getPageText(2);
        enter(2, "Q", 1000);
        assertEquals(before, AppConfig.getPageText(2));
    }

    @Test
    public void theTablesAndTheNameSurviveARestart() throws Exception {
        enter(1, "ANNA", 12000);
        enter(2, "BEN", 7000);
        // Saved before the stores are reopened; tables and name are then cleared so only
        // loadTables can bring them back.
        AppConfig.saveTables();
        SaveStoreTest.restartStores(dir);
        AppConfig.clearTable(1);
        AppConfig.clearTable(2);
        AppConfig.playerName = "";
        Method load = AppConfig.class.getDeclaredMethod("loadTables");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals("1. ANNA 12000", AppConfig.getPageText(1));
        assertEquals("1. BEN 7000", AppConfig.getPageText(2));
        // BEN was the last name set before saving.
        assertEquals("BEN", AppConfig.playerName);
    }
}
