/*
 * Plays the game modes, pause and the demo from the main menu with simulated phone keys on the
 * running emulator, against record stores in a fresh temporary directory. The class setup
 * remembers the current emulator before SaveStoreTest.restartStores replaces it, and the class
 * teardown puts it back. Before each test, listed public static fields and the demo result rows
 * are saved and the StringTable counter is set. After each test, any fight is ended, the menu
 * returns to the main menu and everything is restored. The helpers start, toFight, result, quit
 * and pick chain key presses, each one waiting for the screen it expects.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The game modes, fights and pause from the main menu with the phone's keys, on record stores of its own (no mode
 * played yet: each is free). Fights begin behind the trial check: the test puts the counter.
 */
public class GameModesTest {
    /**
     * The emulator in use before this class, restored afterward so other test classes see their
     * own stores.
     */
    private static MicroEmulator previous;
    /**
     * Each row is a class name followed by its public static fields; keep and putBack walk the
     * rows in the same order.
     */
    private static final String[][] FIELDS = {{"GameController", "storyStep", "fighterOneId", "fighterTwoId",
            "savedFighterId", "demoPlayerType", "demoEnemyType", "demoStep", "demoPairRounds", "demoRounds"},
            {"Game", "score", "savedScore"}, {"GameMenu", "gushiCount", "wanCount", "tiaozhanCount", "fromNameEntry"}};
    /**
     * Same key as in FightRulesTest, built from Game.keyBytes.
     */
    private final String counter = new String(Game.keyBytes);
    /**
     * Saved values in the order of FIELDS, read back by a running index.
     */
    private final java.util.List<Object> fields = new java.util.ArrayList<>();
    /**
     * Copies of the four demoResults rows taken before the test.
     */
    private final int[][] table = new int[4][];
    private Object keptCounter;

    @BeforeClass
    public static void ownStores() throws Exception {
        Phone.startToMainMenu();
        previous = MIDletBridge.getMicroEmulator();
        SaveStoreTest.restartStores(Files.createTempDirectory("fights").toFile());
    }

    @AfterClass
    public static void giveStoresBack() {
        MIDletBridge.setMicroEmulator(previous);
    }

    @Before
    public void keep() throws Exception {
        // Class.forName and getField reach only public fields of these classes.
        for (String[] f : FIELDS)
            for (int i = 1; i < f.length; i++)
                fields.add(Class.forName(f[0]).getField(f[i]).get(null));
        for (int i = 0; i < table.length; i++)
            table[i] = GameController.demoResults[i].clone();
        keptCounter = StringTable.table.get(counter);
        StringTable.table.put(counter, Integer.valueOf(-5000)); // a lower start: minutes of fight
    }

    @After
    public void putBack() throws Exception {
        // Screen 5 is the fight; ending the match and setting screen 4 with menu state 0 returns
        // to the main menu.
        if (GameController.screenState == 5) { // a failed test left a fight
            GameScene.endMatch();
            GameController.screenState = 4;
            GameMenu.setMenuState(0);
        }
        back();
        int k = 0;
        for (String[] f : FIELDS)
            for (int i = 1; i < f.length; i++)
                Class.forName(f[0]).getField(f[i]).set(null, fields.get(k++));
        for (int i = 0; i < table.length; i++)
            GameController.demoResults[i] = table[i];
        StringTable.table.remove(counter);
        if (keptCounter != null)
            StringTable.table.put(counter, keptCounter);
        // Each test must end with GameMenu.hasSession false.
        assertFalse(GameMenu.hasSession);
    }

    @Test
    public void storyStepWonLeadsToTheNextStepWithTheScoreCarriedAndSaved() throws Exception {
        GameController.storyStep = 0; // no story begun
        // Item 18 is the story mode.
        start(18);
        Phone.waitMenu(1001);
        press(Phone.FIRE);
        Phone.waitMenu(1006);
        // One step right on the fighter select gives the player type 1.
        press(Canvas.KEY_NUM6); // the second fighter
        press(Phone.FIRE);
        Phone.waitMenu(1007);
        press(Phone.FIRE);
        toFight();
        assertEquals(0, Game.gameMode);
        assertEquals(1, Game.player.type);
        assertEquals(2, Game.enemy.type); // step 0 meets the next fighter
        Game.enemy.health = 0;
        // A fallen enemy wins the fight, phase 4.
        int score = result(4);
        Phone.waitMenu(1008);
        Phone.waitFrameEnd(); // the frame that shows 1008 saves after it
        assertEquals(1, GameController.storyStep);
        // A won story step adds 10000 to the score shown at the win.
        assertEquals(score + 10000, Game.score);
        assertEquals(Game.score, Game.savedScore);
        RecordStore save = RecordStore.openRecordStore("save", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(save.getRecord(1)));
        save.closeRecordStore();
        // The record holds three ints: two that are each 1 in this run, followed by the score.
        assertArrayEquals(new int[] {1, 1, Game.score}, new int[] {saved.readInt(), saved.readInt(), saved.readInt()});
    }

    @Test
    public void freeFightIsBetweenTheTwoChosenFightersAndEndsInTheHighScoreCheck() throws Exception {
        // Item 19 is the free fight; two presses of 6 choose player type 2, and three presses
        // choose enemy type 3.
        start(19);
        Phone.waitMenu(1000);
        press(Canvas.KEY_NUM6);
        press(Canvas.KEY_NUM6);
        press(Phone.FIRE);
        Phone.waitMenu(1002);
        for (int i = 0; i < 3; i++)
            press(Canvas.KEY_NUM6);
        press(Phone.FIRE);
        toFight();
        assertEquals(1, Game.gameMode);
        assertEquals(2, Game.player.type);
        assertEquals(3, Game.enemy.type);
        // The player falls, so the fight is lost (phase 5).
        Game.player.health = 0;
        int score = result(5);
        Phone.waitFor(() -> GameController.screenState == 4, 3000);
        // Menu 9 follows when the score makes the free-fight table, and 13 otherwise.
        assertEquals(AppConfig.isHighScore(1, score) ? 9 : 13, GameMenu.getMenuState());
    }

    @Test
    public void challengeBringsANewOpponentAfterEachWinUntilThePlayerFalls() throws Exception {
        // Item 20 is the challenge.
        start(20);
        Phone.waitMenu(1009);
        press(Phone.FIRE);
        toFight();
        assertEquals(2, Game.gameMode);
        Character player = Game.player, first = Game.enemy;
        first.health = 0;
        result(4);
        int health = player.health;
        // A new enemy object and phase 2 mark the next bout.
        Phone.waitFor(() -> Game.enemy != first && Game.phase == 2, 3000);
        assertSame(player, Game.player);
        // The new opponent is wired to the same player object.
        assertSame(player, Game.enemy.opponent);
        assertEquals(100, Game.enemy.health);
        assertEquals(health, player.health); // carried on
        assertSame(player.states[0], player.state);
        toFight();
        player.health = 0;
        int score = result(5);
        Phone.waitFor(() -> GameController.screenState == 4, 3000);
        // A lost challenge checks the challenge table (mode 2).
        assertEquals(AppConfig.isHighScore(2, score) ? 9 : 13, GameMenu.getMenuState());
        assertEquals(2, GameMenu.recordMode);
    }

    @Test
    public void tutorialLessonCompletesWhenItsMoveIsMade() throws Exception {
        GameScene.endMatch(); // nothing left running, as after a fight or at the start
        // Item 21 is the tutorial.
        start(21);
        toFight();
        assertEquals(3, Game.gameMode);
        assertEquals(0, Game.lessonIndex);
        // Fire moves from the opening lesson 0 to lesson 1.
        press(Phone.FIRE);
        assertEquals(1, Game.lessonIndex); // walk forward: hold 6
        // The key is pressed through the canvas and held until the lesson is done, then released.
        Main.canvas.keyPressed(Canvas.KEY_NUM6);
        Phone.waitFor(() -> Game.lessonDone, 3000);
        Main.canvas.keyReleased(Canvas.KEY_NUM6);
        assertTrue(Game.movesMade[0]);
        // The next lesson comes within 7 s and starts unstarted.
        Phone.waitFor(() -> Game.lessonIndex == 2, 7000);
        assertFalse(Game.lessonStarted);
        quit();
    }

    @Test
    public void demoCountsItsResultsAndFireReturnsToTheMenu() throws Exception {
        KeyState.lastInputTime = System.currentTimeMillis() - 31000; // 30 s idle on the main menu
        Phone.waitFor(() -> GameController.screenState == 5 && Game.gameMode == 4 && Game.active, 5000);
        Phone.waitFor(() -> Game.phase == 3, 15000);
        // The pair and round count are read once the demo fight is on.
        int c = GameController.demoPlayerType, d = GameController.demoEnemyType, rounds = GameController.demoRounds;
        int before = GameController.demoResults[c][d];
        // The enemy falls, so the count for this pair rises by one.
        Game.enemy.health = 0;
        Phone.waitFor(() -> GameController.demoRounds == rounds + 1 && GameController.screenState == 5, 5000); // next round
        assertEquals(before + 1, GameController.demoResults[c][d]);
        press(Phone.FIRE);
        Phone.waitMenu(0);
    }

    @Test
    public void pauseOffersResumeAndQuit() throws Exception {
        GameScene.endMatch();
        start(21);
        toFight();
        // The right soft key opens the pause menu 11, and item 17 resumes.
        press(Phone.SOFT_RIGHT);
        Phone.waitMenu(11);
        pick(17);
        Phone.waitFor(() -> GameController.screenState == 5, 3000);
        assertEquals(3, Game.phase);
        Main.instance.pauseApp(); // the MIDlet hidden: the pause menu set up as the first time
        Phone.waitMenu(11);
        // Item 1 opens menu 1, and the right soft key there returns to the pause menu.
        pick(1);
        Phone.waitMenu(1);
        press(Phone.SOFT_RIGHT);
        Phone.waitMenu(11);
        // The fight stays active while menus sit on top of it; only quitting ends it.
        assertTrue(Game.active);
        quit();
        assertFalse(Game.active);
    }

    /** Main menu → start (13) → the mode's item. */
    private static void start(int mode) throws Exception {
        // Item 13 on the main menu opens menu 13, which lists the modes.
        pick(13);
        Phone.waitMenu(13);
        pick(mode);
    }

    /** Waits for the fight and keys through the entrances and the "fight" flash into the fight (3). */
    private static void toFight() throws Exception {
        Phone.waitFor(() -> GameController.screenState == 5 && Game.active, 10000);
        // Each press of 4 skips ahead; 30 presses bound the wait before the phase is asserted.
        for (int i = 0; i < 30 && Game.phase != 3; i++)
            press(Canvas.KEY_NUM4);
        assertEquals(3, Game.phase);
    }

    /** The fight ends in phase (4 won, 5 lost); fire after the 3 s result. Returns the score shown. */
    private static int result(int phase) throws Exception {
        Phone.waitFor(() -> Game.phase == phase, 3000);
        // The score is read before fire leaves the result screen.
        int score = Game.score;
        // Fire is pressed only after 3.1 s in the result phase.
        Phone.waitFor(() -> System.currentTimeMillis() - Game.phaseTime > 3100, 5000);
        press(Phone.FIRE);
        return score;
    }

    /** Pause menu → main menu. */
    private static void quit() throws Exception {
        // Opens the pause menu only when it is not already shown.
        if (GameMenu.getMenuState() != 11) {
            press(Phone.SOFT_RIGHT);
            Phone.waitMenu(11);
        }
        pick(0);
        Phone.waitMenu(0);
    }

    /** Back to the main menu; the name entry is left unsaved, the tables untouched. */
    private static void back() throws Exception {
        // Menu 9 is the name entry; switching straight to 0 leaves it unsaved.
        if (GameMenu.getMenuState() == 9)
            GameMenu.setMenuState(0);
        Phone.toMainMenu();
    }

    private static void press(int key) throws Exception {
        SaveStoreTest.press(key); // once the loop is past a screen change
    }

    private static void pick(int id) throws Exception {
        // getItemId is private, so it is reached by reflection.
        Method itemId = GameMenu.class.getDeclaredMethod("getItemId", int.class);
        itemId.setAccessible(true);
        // Moves down at most 10 times until the cursor's item id matches, then asserts it was
        // found.
        for (int i = 0; i < 10 && (Integer) itemId.invoke(null, Phone.menuField("menuCursor")) != id; i++)
            press(Canvas.KEY_NUM8);
        assertEquals(id, itemId.invoke(null, Phone.menuField("menuCursor")));
        press(Phone.FIRE);
    }
}
