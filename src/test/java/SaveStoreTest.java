import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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

/** On the running game: continue after a restart; the trial check of a fight. */
public class SaveStoreTest {
    /** The links the game asked the phone to open. */
    static final List<String> requests = new ArrayList<String>();
    /**
     * Fresh temporary folder per class, so these tests start with no records.
     */
    private static File dir;
    /**
     * The emulator that started the game: it still answers for app properties and is put back
     * after the class.
     */
    private static MicroEmulator previous;

    /** Record stores kept as files in folder; calling it again is a restart (read from disk). */
    static void restartStores(final File folder) {
        // A new manager on the same folder reads only what is on disk, as after a real restart.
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
            // No-ops, so nothing a test triggers ends the running MIDlet.
            public void notifyDestroyed(MIDletContext context) {}
            public void destroyMIDletContext(MIDletContext context) {}
            // Every permission is answered with 1.
            public int checkPermission(String permission) { return 1; }
            // Links are recorded and answered false, so no browser is opened.
            public boolean platformRequest(String url) { requests.add(url); return false; }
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
        // Other test classes get back the stores the game started with.
        MIDletBridge.setMicroEmulator(previous);
    }

    @After
    public void cleanUp() throws Exception {
        // Private flag; cleared on both sides of deleteRecords so neither the test's state nor the
        // delete carries it into the next test, where saves would not be written.
        java.lang.reflect.Field deleted = SaveStore.class.getDeclaredField("deleted");
        deleted.setAccessible(true);
        deleted.setBoolean(null, false);
        SaveStore.deleteRecords();
        deleted.setBoolean(null, false);
        // -1 as saved score is the state with no save.
        setProgress(0, 0, -1);
    }

    private static void restore(String key, Object value) {
        // Removed first; an absent value is left absent rather than put as null.
        StringTable.table.remove(key);
        if (value != null) {
            StringTable.table.put(key, value);
        }
    }

    private static void setProgress(int fighter, int step, int score) {
        GameController.savedFighterId = fighter;
        GameController.storyStep = step;
        Game.savedScore = score;
    }

    /** A press once the loop has run past the screen change (setMenuState clears the keys). */
    static void press(int key) throws Exception {
        // Two frame ends: the first may belong to the frame that changed the screen, the second
        // surely follows its key clearing.
        Phone.waitFrameEnd();
        Phone.waitFrameEnd();
        Phone.press(key);
    }

    /** The main menu built afresh, with the cursor on its first item (back from the exit question). */
    static void mainMenuFromTop() throws Exception {
        Phone.toMainMenu();
        // Soft right on the main menu opens the exit question (16); back from it rebuilds the
        // menu.
        press(Phone.SOFT_RIGHT);
        Phone.waitMenu(16);
        press(Phone.SOFT_RIGHT);
        Phone.waitMenu(0);
    }

    @Test
    public void continueAfterARestartTakesUpTheSavedFighterAndStep() throws Exception {
        // Two story steps won with fighter 2: what the save at 1008 holds.
        setProgress(2, 2, 25000);
        SaveStore.save();
        // The restart reads back what save wrote to disk.
        restartStores(dir);
        // Cleared in memory, so what continue shows must come from the store.
        setProgress(0, 0, -1);
        GameMenu.lastMenuItem = 0;
        // Loads the records as at a start; "absent" is not in the empty table, and the result is
        // not needed here.
        SaveStore.checkLicense(new Hashtable(), "absent", 0);
        try {
            mainMenuFromTop();
            // The first item, continue, goes to 1008 when a save exists.
            press(Phone.FIRE);
            Phone.waitMenu(1008);
            assertEquals(2, GameController.fighterOneId);
            assertEquals(2, GameController.storyStep);
            assertEquals(25000, Game.score);
            // The step goes on as the story's: while unpaid, its price screen; back leaves it.
            GameMenu.dialogText = null;
            press(Phone.FIRE);
            Phone.waitFor(() -> GameMenu.dialogText != null && GameMenu.dialogText.contains("故事"), 3000);
            press(Phone.SOFT_RIGHT);
            Phone.waitMenu(0);
        } finally {
            setProgress(0, 0, -1);
            mainMenuFromTop();
        }
    }

    @Test
    public void exitKeepsSettingsAndTheTablesFlagsAndCounterButNotItsTexts() {
        int[][] demo = GameController.demoResults;
        boolean sound = OptionsState.soundOn;
        String counter = new String(Game.keyBytes);
        Object keptCounter = StringTable.table.get(counter);
        try {
            // 7 is set so the restart must read it back from the store.
            StringTable.table.put(counter, Integer.valueOf(7));
            OptionsState.soundOn = false;
            GameController.demoResults = new int[4][4];
            GameController.demoResults[1][2] = 3;
            SaveStore.saveRecords();
            restartStores(dir);
            OptionsState.soundOn = true;
            GameController.demoResults = new int[4][4];
            Hashtable table = new Hashtable();
            // The notice is shown when the table holds nothing under the key it is given.
            assertFalse(SaveStore.checkLicense(table, Game.appKey, 0));
            assertEquals(Integer.valueOf(7), table.get(counter));
            // The table's texts, here under key 5, are not kept through the exit.
            assertNull(table.get(Integer.valueOf(5)));
            assertFalse(OptionsState.soundOn);
            assertEquals(3, GameController.demoResults[1][2]);
        } finally {
            restore(counter, keptCounter);
            GameController.demoResults = demo;
            OptionsState.soundOn = sound;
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
        // After the deletion, the save at exit wrote no progress: step 0 and no saved score.
        assertTrue(SaveStore.checkLicense(new Hashtable(), "absent", 0));
        assertEquals(0, GameController.storyStep);
        assertEquals(-1, Game.savedScore);
    }

    /** Main menu → start (13) → demo (22, the last item): the program starts a fight. */
    private static void startDemo() throws Exception {
        mainMenuFromTop();
        press(Phone.FIRE);
        Phone.waitMenu(13);
        // Up from the first item wraps to the last, the demo; the menu did not change, so no frame
        // wait is needed before fire.
        press(Canvas.KEY_NUM2);
        Phone.press(Phone.FIRE);
        Phone.waitMenu(2);
    }

    @Test
    public void aFightEndsInTheSessionDialogWithoutTheTrialCounterOrPastIt() throws Exception {
        // Computed at a fresh start: no licence entry, so the platform check stores its code negated
        // (the fight's first check skips it); no size-check flag, so the second check counts.
        assertEquals(String.valueOf(-AppConfig.baseLicenseCode()), StringTable.table.get(Game.appKey));
        assertNull(StringTable.table.get(SpriteSheet.constantString));
        String counter = new String(Game.keyBytes);
        Object kept = StringTable.table.get(counter);
        try {
            // Without the counter the fight still ends in the session dialog, and no counter is
            // created.
            StringTable.table.remove(counter);
            startDemo();
            assertTrue(GameMenu.hasSession);
            assertNull(StringTable.table.get(counter));
            // The dialog's only way out is the exit; the test lets it go back instead.
            GameMenu.hasSession = false;
            // A value the test takes as past the trial; it must come out unchanged.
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
