import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.util.FileRecordStoreManager;

/**
 * Jobs 7 and 18: what SaveStore keeps survives a restart (a new record store read from disk); the
 * trial counter it keeps decides whether a fight runs.
 */
public class SaveStoreTest {
    private static File dir;
    private static MicroEmulator previous;

    /**
     * MicroEmulator's RecordStore asks MIDletBridge's emulator for its manager; this one keeps the
     * stores as files in dir. Calling it again is a restart: a new manager reads them from disk.
     */
    static void restartStores(final File folder) {
        final FileRecordStoreManager manager = new FileRecordStoreManager() {
            protected File getSuiteFolder() {
                return folder;
            }
        };
        MicroEmulator emulator = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return manager; }
            public org.microemu.app.launcher.Launcher getLauncher() { return null; }
            public String getAppProperty(String name) { return previous == null ? null : previous.getAppProperty(name); }
            public InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext context) {}
            public void destroyMIDletContext(MIDletContext context) {}
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        };
        manager.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
    }

    @BeforeClass
    public static void useOwnStores() throws Exception {
        Phone.startToMainMenu();
        previous = MIDletBridge.getMicroEmulator();
        dir = Files.createTempDirectory("rms").toFile();
        restartStores(dir);
    }

    @AfterClass
    public static void giveStoresBack() {
        MIDletBridge.setMicroEmulator(previous);
    }

    @After
    public void cleanUp() throws Exception {
        java.lang.reflect.Field deleted = SaveStore.class.getDeclaredField("deleted");
        deleted.setAccessible(true);
        deleted.setBoolean(null, false);
        SaveStore.deleteRecords();
        deleted.setBoolean(null, false);
        setProgress(0, 0, -1);
    }

    private static void restore(String key, Object value) {
        StringTable.table.remove(key);
        if (value != null) {
            StringTable.table.put(key, value);
        }
    }

    private static void setProgress(int fighter, int step, int score) {
        GameController.savedFighterId = fighter;
        GameController.frameTick = step;
        Game.savedScore = score;
    }

    @Test
    public void storyProgressSurvivesARestart() {
        setProgress(2, 3, 30200);
        SaveStore.save();
        restartStores(dir);
        setProgress(0, 0, -1);
        SaveStore.checkLicense(new Hashtable(), "absent", 0);
        assertEquals(2, GameController.savedFighterId);
        assertEquals(3, GameController.frameTick);
        assertEquals(30200, Game.savedScore);
    }

    @Test
    public void exitKeepsSettingsAndTheTablesFlagsAndCounterButNotItsTexts() {
        int[][] demo = GameController.playerTable;
        boolean sound = OptionsState.soundOn;
        int difficulty = GameController.sessionFlagA;
        String counter = new String(Game.keyBytes);
        Object keptCounter = StringTable.table.get(counter);
        Object keptFlag = StringTable.table.get(Game.appKey);
        try {
            StringTable.table.put(counter, Integer.valueOf(7));
            StringTable.table.put(Game.appKey, "-5");
            OptionsState.soundOn = false;
            GameController.sessionFlagA = 2;
            GameController.playerTable = new int[4][4];
            GameController.playerTable[1][2] = 3;
            SaveStore.saveRecords();
            restartStores(dir);
            OptionsState.soundOn = true;
            GameController.sessionFlagA = 0;
            GameController.playerTable = new int[4][4];
            Hashtable table = new Hashtable();
            // The notice is shown when the table holds nothing under the key it is given.
            assertFalse(SaveStore.checkLicense(table, Game.appKey, 0));
            assertEquals(Integer.valueOf(7), table.get(counter));
            assertEquals("-5", table.get(Game.appKey));
            for (Object key : table.keySet()) {
                assertTrue(key instanceof String);
            }
            assertFalse(OptionsState.soundOn);
            assertEquals(2, GameController.sessionFlagA);
            assertEquals(3, GameController.playerTable[1][2]);
            assertTrue(SaveStore.checkLicense(new Hashtable(), new String(PackageReader.header), 0));
        } finally {
            restore(counter, keptCounter);
            restore(Game.appKey, keptFlag);
            GameController.playerTable = demo;
            OptionsState.soundOn = sound;
            GameController.sessionFlagA = difficulty;
        }
    }

    @Test
    public void deletedRecordsStayDeletedThroughTheSaveAtExit() {
        setProgress(1, 2, 20000);
        SaveStore.save();
        SaveStore.deleteRecords();
        SaveStore.saveRecords();
        restartStores(dir);
        setProgress(0, 0, -1);
        assertTrue(SaveStore.checkLicense(new Hashtable(), "absent", 0));
        assertEquals(0, GameController.frameTick);
        assertEquals(-1, Game.savedScore);
    }

    /** The main menu built afresh, with the cursor on its first item (back from the exit question). */
    static void mainMenuFromTop() throws Exception {
        Phone.toMainMenu();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(16);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(0);
    }

    /** Main menu → start (13) → demo (22, the last item): the program starts a fight. */
    private static void startDemo() throws Exception {
        assertEquals(0, GameController.frameTick);
        mainMenuFromTop();
        Phone.press(Phone.FIRE);
        Phone.waitMenu(13);
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Phone.FIRE);
        Phone.waitMenu(2);
    }

    @Test
    public void aFightEndsInTheSessionDialogWithoutTheTrialCounterOrPastIt() throws Exception {
        String counter = new String(Game.keyBytes);
        Object kept = StringTable.table.get(counter);
        try {
            StringTable.table.remove(counter);
            startDemo();
            assertTrue(GameMenu.hasSession);
            assertNull(StringTable.table.get(counter));
            // The dialog's only way out is the exit; the test lets it go back instead.
            GameMenu.hasSession = false;
            StringTable.table.put(counter, Integer.valueOf(1001));
            startDemo();
            assertTrue(GameMenu.hasSession);
            assertEquals(Integer.valueOf(1001), StringTable.table.get(counter));
        } finally {
            GameMenu.hasSession = false;
            restore(counter, kept);
            Phone.toMainMenu();
        }
    }
}
