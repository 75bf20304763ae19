/*
 * Checks the fight rules (reach, block chances, walking limits, knockouts, combo counters, queued
 * states, block-chance decay, computer choices, tutorial lessons and scoring) by driving Game,
 * Character and GameController directly rather than through keys. Before each test, duel snapshots
 * every non-final static field of Game, Character and KeyState, three GameController fields and
 * Main.random, so a test can overwrite globals freely; putBack writes them all back. place starts
 * a free fight and positions two idle fighters, and strike then resolves one blow in a single
 * tick, so place must run before strike.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules a fight rests on, on fighters set up here while the game waits on its main menu. */
public class FightRulesTest {
    /**
     * Each snapshotted static field mapped to its value at setup; putBack restores from here in no
     * particular order.
     */
    private final Map<Field, Object> kept = new HashMap<>();
    /**
     * Key built from Game.keyBytes with the platform's default charset; its StringTable entry is
     * replaced for the test and restored afterward.
     */
    private final String counter = new String(Game.keyBytes);
    /**
     * The entry held before the test, or null if the key was absent, in which case putBack only
     * removes it.
     */
    private Object keptCounter;
    private Character a, b;

    @Before
    public void duel() throws Exception {
        // The game must already sit on its main menu when the snapshot is taken, which is also the
        // menu state putBack asserts at the end.
        Phone.startToMainMenu();
        KeyState.lastInputTime = System.currentTimeMillis(); // no demo meanwhile
        // Only static, non-final fields are kept, since reflection cannot set a static final field
        // back.
        for (Class<?> c : new Class<?>[] {Game.class, Character.class, KeyState.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                    keep(f);
        // getField finds only public fields, so these three must stay public.
        for (String name : new String[] {"fighterOneId", "fighterTwoId", "difficulty"})
            keep(GameController.class.getField(name));
        keep(Main.class.getField("random"));
        keptCounter = StringTable.table.get(counter);
        // The key holds 0 for the whole test; the previous entry was saved just above.
        StringTable.table.put(counter, Integer.valueOf(0));
        // Mode 1 is the free fight that place sets up, and phase 3 is the fight phase.
        Game.gameMode = 1;
        Game.phase = 3;
        // Default pairing for tests that do not call place themselves: two type-0 fighters 60
        // degrees apart.
        place(0, 0, 60);
    }

    @After
    public void putBack() throws Exception {
        // Fields are static, so the target is null; keep already made each one accessible.
        for (Map.Entry<Field, Object> e : kept.entrySet())
            e.getKey().set(null, e.getValue());
        StringTable.table.remove(counter);
        if (keptCounter != null)
            StringTable.table.put(counter, keptCounter);
        // The game thread must still be on the main menu (state 0), because the tests never move
        // it to another screen.
        assertEquals(0, GameMenu.getMenuState());
    }

    /**
     * setAccessible lets private static fields be read now and set back later.
     */
    private void keep(Field f) throws Exception {
        f.setAccessible(true);
        Object v = f.get(null);
        // Boolean arrays are cloned so that a test changing their elements does not alter the
        // snapshot; every other value, arrays included, is kept by reference.
        kept.put(f, v instanceof boolean[] ? ((boolean[]) v).clone() : v);
    }

    /** As a free fight between typeA and typeB sets it up, in the fight phase, player then at gap degrees; both idle. */
    private void place(int typeA, int typeB, float gap) {
        GameController.fighterOneId = typeA;
        GameController.fighterTwoId = typeB;
        // startBattle reads the two fighter ids just set, then fills Game.player and Game.enemy.
        GameController.startBattle();
        // The phase is forced to 3 after startBattle, so updates resolve hits at once without the
        // steps that precede the fight in play.
        Game.phase = 3;
        a = Game.player;
        b = Game.enemy;
        a.angle = gap;
        b.angle = 0;
        // Recomputes the player's values derived from its angle, which was just changed by hand.
        a.updateOffsets();
        // State 0 is idle for both fighters.
        a.changeState(a.states[0]);
        b.changeState(b.states[0]);
    }

    /** attacker enters state at its first hit frame and takes one tick. */
    private static void strike(Character attacker, int state) {
        attacker.changeState(attacker.states[state]);
        // Jumping to hitStart makes the very next update the frame where the hit is checked.
        attacker.state.position = attacker.state.hitStart;
        // Resetting health to 100 lets a test read a landed blow's damage as 100 minus the health.
        attacker.opponent.health = 100;
        attacker.update();
    }

    @Test
    public void eachMoveLandsInItsReachAndIsBlockedByItsChance() throws Exception {
        // Moves 3, 9, 12 and 13 (punch, kick, sweep, knockdown) are paired by index with their
        // range arrays and block-chance field names.
        int[] moves = {3, 9, 12, 13};
        int[][] reach = {Game.punchRange, Game.kickRange, Game.sweepRange, Game.knockdownRange};
        String[] chance = {"punchBlockChance", "kickBlockChance", "sweepBlockChance", "knockdownBlockChance"};
        for (int m = 0; m < moves.length; m++) {
            Field blockChance = Game.class.getField(chance[m]);
            // 0.9 past the range's first value still lands, while 2.2 past it misses; for instance
            // a punch at punchRange[0] + 0.9 leaves 100 - damage, and at + 2.2 leaves 100.
            for (float over : new float[] {0.9F, 2.2F}) {
                place(0, 0, reach[m][0] + over);
                // A chance of -1 never blocks, so only reach decides the outcome here.
                blockChance.setInt(null, -1);
                strike(a, moves[m]);
                // The message carries the field name and offset to show which case failed.
                assertEquals(chance[m] + over, over < 1 ? 100 - a.state.damage : 100, b.health);
                assertTrue(a.state.damage > 0);
            }
            place(0, 0, reach[m][0]);
            // A chance of 100 always blocks, so health stays at 100.
            blockChance.setInt(null, 100);
            strike(a, moves[m]);
            assertEquals(100, b.health);
            assertSame(b.states[m == 3 ? 23 : 14], b.state); // a knockdown is countered, the rest blocked
        }
        place(0, 0, 20); // the player's fighter blocks by walking back
        // State 2 is the walk-back state; with computerControlled off, the block comes from
        // walking back, not from a chance.
        b.changeState(b.states[2]);
        b.computerControlled = false;
        strike(a, 3);
        assertSame(b.states[14], b.state);
        assertEquals(100, b.health);
    }

    @Test
    public void walkingFightersStopShortOfEachOther() {
        place(0, 0, 28.65F); // with no limit the 13th step would pass through
        a.computerControlled = true; // walks without a key
        // Each tick both fighters re-enter the walk state 1 and step towards each other, 40 steps
        // in all.
        for (int i = 0; i < 40; i++) {
            a.changeState(a.states[1]);
            b.changeState(b.states[1]);
            a.update();
            b.update();
        }
        // The player still has the larger angle, so the two never crossed.
        assertTrue(a.angle > b.angle);
        assertTrue(Character.angleGap <= Character.gapLimit);
    }

    @Test
    public void aFighterFallsAtZeroAndTheFightEndsWonOrLost() throws Exception {
        place(0, 0, 20);
        Game.punchBlockChance = -1;
        a.changeState(a.states[3]);
        a.state.position = a.state.hitStart;
        // Health equal to one punch's damage drops to exactly 0 on the hit.
        b.health = a.state.damage;
        a.update();
        assertFalse(b.isAlive());
        // Up to 60 ticks for the fallen fighter to reach the lying state 32.
        for (int i = 0; i < 60 && b.state != b.states[32]; i++)
            b.update();
        assertSame(b.states[32], b.state); // over (18), then lying
        // Game.active must be true for Main.game.update to run the phase logic that ends the
        // fight.
        Game.active = true;
        Main.game.update();
        // The enemy's fall gives phase 4, won.
        assertEquals(4, Game.phase);
        Game.phase = 3;
        b.health = 100;
        // Health below zero also counts as fallen, giving phase 5, lost.
        a.health = -2;
        Main.game.update();
        assertEquals(5, Game.phase);
    }

    @Test
    public void theFirstComboStepDecidesTheCounterBlockForTheRest() throws Exception {
        place(0, 0, 20);
        // At 100 the first combo step (34) is blocked, and the second step (35) follows that
        // decision.
        Game.comboBlockChance = 100;
        strike(a, 34);
        strike(a, 35);
        assertSame(b.states[14], b.state);
        assertEquals(100, b.health);
        // The player's fighter is not computer-controlled, so even at 100 it is hit and enters
        // state 41.
        strike(b, 34); // the computer's combo on the player's fighter, who can't counter
        assertSame(a.states[41], a.state);
        Game.comboBlockChance = -1;
        Game.score = 0;
        // At -1 the first step lands: b goes to 41, then to 42 on the second step.
        strike(a, 34);
        assertSame(b.states[41], b.state);
        strike(a, 35);
        assertSame(b.states[42], b.state);
        // strike resets health to 100, so only the second step's damage shows.
        assertEquals(100 - a.state.damage, b.health);
        assertEquals(400, Game.score); // 200 a landed step
        Game.gameMode = 3;
        // Mode 3 is the tutorial; a landed step there adds nothing, so the score stays 400.
        strike(a, 34);
        assertEquals(400, Game.score);
    }

    @Test
    public void queuedStatesWaitForTheAnimationOrTheirTicks() {
        // An untimed queue waits for the current animation to end, so after 5 ticks idle still
        // plays.
        a.setStateUntimed(a.states[14]);
        for (int i = 0; i < 5; i++)
            a.update();
        assertSame(a.states[0], a.state);
        for (int i = 0; i < 20 && a.state == a.states[0]; i++)
            a.update();
        assertSame(a.states[14], a.state); // once idle has played out
        a.changeState(a.states[29]);
        // A timed queue fires after its tick count (3), even while state 29 is still playing.
        a.setStateTimed(a.states[14], 3);
        a.update();
        a.update();
        assertSame(a.states[29], a.state);
        a.update();
        assertSame(a.states[14], a.state); // while 29 still plays
        a.changeState(a.states[0]);
        // Here idle ends before the 40 ticks run out.
        a.setStateTimed(a.states[14], 40);
        for (int i = 0; i < 45; i++)
            a.update();
        assertSame(a.states[0], a.state); // idle ended first: back to idle, the queue dropped
    }

    @Test
    public void blockChancesDecayOnceASecondToTheirFloorsAndRiseByUseUpToAHundred() throws Exception {
        // Type 1 as the enemy, because the punch gain checked below depends on the opponent's
        // type.
        place(0, 1, 60);
        for (String move : new String[] {"punch", "kick", "sweep", "knockdown", "combo"}) { // a second and more since the last decay
            Field timer = Game.class.getDeclaredField(move + "BlockTime");
            timer.setAccessible(true);
            // Zeroed timers make a second or more appear to have passed since each last decay.
            timer.setLong(null, 0L);
        }
        KeyState.clearKeys();
        Game.punchBlockChance = 50;
        Game.kickBlockChance = 10;
        Game.sweepBlockChance = 6;
        Game.knockdownBlockChance = 150;
        Game.comboBlockChance = -90;
        Game.handleInput(a, b);
        // The second call comes within the same second, so only one decay applies: punch 50 to 47,
        // sweep 6 to 3, kick stays 10, knockdown 150 is cut to 100, combo stays -90.
        Game.handleInput(a, b);
        assertArrayEquals(new int[] {47, 10, 3, 100, -90},
                new int[] {Game.punchBlockChance, Game.kickBlockChance, Game.sweepBlockChance, Game.knockdownBlockChance, Game.comboBlockChance});
        Game.punchBlockChance = 98;
        // A zero lastPunchTime lets a punch start at once.
        Game.lastPunchTime = 0;
        // Holding 9 on a touched key state makes the player punch.
        KeyState.touched = KeyState.nineHeld = true;
        Game.handleInput(a, b); // a punch against type 1 adds 4
        // Either punch state, 3 or 6, is accepted.
        assertTrue(a.state == a.states[3] || a.state == a.states[6]);
        // 98 plus 4 is 102, capped at 100.
        assertEquals(100, Game.punchBlockChance);
    }

    @Test
    public void theComputerChoosesByItsDifficulty() {
        place(0, 2, 60);
        // nextInt returns n - 1 capped at 8, so every random pick is fixed and each difficulty
        // step chooses deterministically.
        Main.random = new Random() {
            public int nextInt(int n) {
                return Math.min(8, n - 1);
            }
        };
        int[] chosen = new int[2];
        for (int i = 0; i < 2; i++) {
            // Stats interpolated at step 0, then at step 3.
            Game.interpolateStats(i * 3);
            // Action 7, together with a zero start time and a gap of 20, puts the computer in
            // range and done walking, so updateAi must pick an attack.
            b.setAction(7);
            b.actionStartTime = 0; // walked long enough
            Character.angleGap = 20;
            Game.updateAi(b, a);
            chosen[i] = b.action;
        }
        assertArrayEquals(new int[] {16, 12}, chosen); // kick at step 0, knockdown at step 3
        for (int flag = 0; flag < 3; flag += 2) {
            // Difficulty flags 0 and 2 are checked, and 1 is skipped.
            GameController.difficulty = flag;
            Game.interpolateStats(0);
            // Action -1 sets the idle action, whose duration comes from the interpolated stats.
            b.setAction(-1);
            assertEquals(flag == 0 ? 408 : 108, b.actionDuration); // idle time: idleTimeEasy, or idleTimeHard at 2
        }
    }

    @Test
    public void aTutorialLessonCompletesOnlyByItsOwnMove() {
        // Mode 3 is the tutorial, and active lets Main.game.update run it.
        Game.gameMode = 3;
        Game.active = true;
        for (int k = 0; k < 2; k++) { // 9 throughout; 9 to start, then 6
            // Each pass restarts lesson 4 from scratch.
            Game.lessonIndex = 4; // punch
            Game.lessonStarted = Game.lessonDone = false;
            // Shown 2 s ago, so the lesson is ready to take input.
            Game.lessonShownTime = System.currentTimeMillis() - 2000;
            a.changeState(a.states[0]);
            Game.lastPunchTime = 0;
            KeyState.touched = KeyState.nineHeld = true;
            // The first update with 9 held starts the lesson.
            Main.game.update();
            assertTrue(Game.lessonStarted);
            // On the second update, the first pass keeps 9 held and the second pass holds right
            // instead.
            KeyState.nineHeld = k == 0;
            KeyState.rightHeld = k == 1;
            Main.game.update();
            // Only the lesson's own key, 9, completes it.
            assertEquals(k == 0, Game.lessonDone);
            KeyState.clearKeys();
        }
    }

    @Test
    public void scoresPerMode() {
        place(0, 0, 20);
        // Makes b the player-side fighter for scoring, so b's blows count as the player being
        // hurt.
        b.computerControlled = false;
        Game.score = 10000;
        strike(b, 3);
        assertEquals(10000 - 100 * b.state.damage, Game.score); // player hurt: 100 a point
        // 100 minus one punch's penalty would go negative, and the score is held at 0.
        Game.score = 100;
        strike(b, 3);
        assertEquals(0, Game.score);
        // Mode 2 is challenge, where a landed hit adds 100.
        Game.gameMode = 2;
        Game.punchBlockChance = -1;
        strike(a, 3);
        assertEquals(100, Game.score); // challenge: 100 a hit
        // Each row is mode, savedScore, expected score: a story start with saved -1 gives 10000, a
        // saved 5000 resumes at 5000, free gives 10000, and challenge and demo give 0.
        int[][] modes = {{0, -1, 10000}, {0, 5000, 5000}, {1, 5000, 10000}, {2, 5000, 0}, {4, 5000, 0}};
        for (int[] m : modes) {
            Game.savedScore = m[1];
            Game.setMode(m[0]);
            assertEquals(m[2], Game.score);
        }
    }
}
