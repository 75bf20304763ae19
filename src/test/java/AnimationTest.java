/*
 * Loads the 52 animation states of each of the four fighter types once, then plays states tick by
 * tick through frames() and checks them against frame tables held here. LOW, ON_GROUND and DODGE
 * hold inclusive {low, high} pairs tested by inside(); STOP_18 and LOOP_30 hold single frames per
 * type. The tests check that every window is reached, that standing states stay outside the low
 * and ground windows, that attacks reach their hit frames, how advance and reset act at a state's
 * end, and that damage matches Game's per-type arrays. All tests share the static types array, and
 * frames() resets each state before playing it.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fighters' frame tables agree with the frame windows Character tests. */
public class AnimationTest {
    // Character.isLow and isOnGround per type, then isInDodgeRange: {low, high} pairs.
    private static final int[][] LOW = {
        {230, 252, 380, 402, 420, 466, 480, 520, 539, 560, 615, 640, 1044, 1059, 1130, 1155, 1372, 1399},
        {316, 329, 346, 376, 496, 530, 547, 590, 605, 626, 643, 667, 887, 915, 1065, 1144, 1155, 1168},
        {209, 246, 261, 284, 294, 296, 451, 486, 500, 546, 558, 583, 614, 639, 688, 720, 733, 749, 940, 1014, 1023, 1037, 1095, 1111, 1142, 1219},
        {243, 249, 504, 526, 550, 597, 638, 657, 668, 680, 693, 707, 924, 932, 1278, 1325, 1340, 1347}};
    /**
     * Type 3 has ten pairs here, types 0 and 2 six and type 1 eight.
     */
    private static final int[][] ON_GROUND = {
        {386, 394, 435, 444, 613, 640, 1044, 1059, 1140, 1146, 1386, 1399},
        {355, 366, 511, 520, 558, 572, 733, 742, 863, 875, 1068, 1109, 1115, 1125, 1315, 1324},
        {466, 476, 512, 526, 708, 720, 940, 996, 1199, 1206, 1541, 1551},
        {411, 420, 460, 470, 552, 565, 780, 783, 902, 915, 950, 955, 1040, 1093, 1328, 1337, 1549, 1558, 1611, 1625}};
    /**
     * One window for all four types, checked only for being reached.
     */
    private static final int[] DODGE = {537, 560};
    /**
     * Per type, state 18 must start before this frame and end on or past it: for type 0, a first
     * frame below 387 and a last of 387 or more.
     */
    private static final int[] STOP_18 = {387, 509, 464, 408};
    /**
     * Only types 0 to 2 have a loop frame, which is why type 3 is skipped where it is used.
     */
    private static final int[] LOOP_30 = {871, 1018, 879};
    /**
     * Indexed types[type][state], filled in load.
     */
    private static Animation[][] types = new Animation[4][];

    @BeforeClass
    public static void load() throws Exception {
        Phone.start();
        for (int type = 0; type < 4; type++) {
            types[type] = Animation.loadStates(type);
            // The loops in the tests below rely on this count of 52.
            assertEquals(52, types[type].length);
        }
    }

    /** Every frame a state shows, one per tick, from reset until advance() answers false. */
    private static List<Integer> frames(Animation state) {
        List<Integer> frames = new ArrayList<>();
        state.reset();
        // The first frame is taken before any advance, so each state yields at least one frame;
        // the cap of 1000 stops a looping state that never answers false.
        do {
            frames.add((int) state.currentFrame());
        } while (state.advance() && frames.size() < 1000);
        return frames;
    }

    /**
     * Both ends count: with {230, 252}, 230 and 252 are inside and 253 is not.
     */
    private static boolean inside(int frame, int[] windows) {
        for (int i = 0; i < windows.length; i += 2)
            if (frame >= windows[i] && frame <= windows[i + 1])
                return true;
        return false;
    }

    @Test
    public void everyWindowIsReachedByAStateThatIsEntered() {
        for (int type = 0; type < 4; type++) {
            for (int[] windows : new int[][] {LOW[type], ON_GROUND[type], DODGE}) {
                for (int i = 0; i < windows.length; i += 2) {
                    boolean reached = false;
                    // A window is reached when any frame of any other state of that type falls
                    // inside it.
                    for (int s = 0; s < 52; s++)
                        if (s != 15 && s != 20) // nothing enters 15 or 20
                            for (int f : frames(types[type][s]))
                                reached |= f >= windows[i] && f <= windows[i + 1];
                    assertTrue("type " + type + " window " + windows[i], reached);
                }
            }
        }
    }

    @Test
    public void standingStatesCanBeHitAndAreNotOnTheGround() {
        // idle, walks, punches, kicks, block and the punch reactions
        int[] standing = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 14, 16, 17};
        // For each type, every frame of the listed states must lie outside both that type's LOW
        // and ON_GROUND windows; 12, 13 and 15 are not in the list.
        for (int type = 0; type < 4; type++)
            for (int s : standing)
                for (int f : frames(types[type][s]))
                    assertFalse("type " + type + " state " + s + " frame " + f, inside(f, LOW[type]) || inside(f, ON_GROUND[type]));
    }

    @Test
    public void movesAndLoopsLieInTheirStates() {
        for (int type = 0; type < 4; type++) {
            Animation[] st = types[type];
            List<Integer> down = frames(st[32]);
            for (int f : down)
                assertTrue("a fighter lying in 32 is on the ground", inside(f, ON_GROUND[type]));
            List<Integer> fall = frames(st[18]);
            // With type 1's 509, a state running from 500 to 509 passes.
            assertTrue(fall.get(0) < STOP_18[type] && fall.get(fall.size() - 1) >= STOP_18[type]);
            if (type < 3) {
                // Character sets position to the loop frame when 30 ends: it must play on from there.
                frames(st[30]);
                // frames() leaves 30 at its end; moving position to the loop frame must let
                // advance answer true again.
                st[30].position = LOOP_30[type];
                assertTrue(st[30].advance());
            }
            // These states need just one played frame within hitStart to hitEnd; the states in the
            // next list must show hitStart itself.
            for (int s : new int[] {12, 13, 37}) {
                List<Integer> attack = frames(st[s]);
                assertTrue("hit window of " + s, attack.stream().anyMatch(f -> f >= st[s].hitStart && f <= st[s].hitEnd));
            }
            for (int s : new int[] {3, 4, 6, 7, 9, 10, 25, 27, 28, 34, 35, 36})
                assertTrue("hitStart of " + s, frames(st[s]).contains(st[s].hitStart));
        }
        // Exact frames certain type and state pairs must play.
        assertTrue(frames(types[3][12]).containsAll(List.of(252, 266)));
        assertTrue(frames(types[1][27]).containsAll(List.of(894, 908)));
        assertTrue(frames(types[3][27]).containsAll(List.of(934, 944)));
    }

    @Test
    public void aStateEndsAfterItsLastFrameAndResetRestartsIt() {
        Animation punch = types[0][3];
        List<Integer> shown = frames(punch);
        int last = shown.get(shown.size() - 1);
        // Once advance has answered false it keeps doing so, and the frame stays on the last one.
        assertFalse(punch.advance());
        assertEquals(last, (int) punch.currentFrame());
        // hitDone is set by hand so the check shows reset clears it as well as rewinding.
        punch.hitDone = true;
        punch.reset();
        assertEquals(shown.get(0).intValue(), (int) punch.currentFrame());
        assertFalse(punch.hitDone);
        assertTrue(punch.advance());
    }

    @Test
    public void damageComesFromGamePerType() {
        // State 16 must carry no damage.
        for (int type = 0; type < 4; type++) {
            Animation[] st = types[type];
            assertEquals(Game.punchDamage[type], st[3].damage);
            assertEquals(Game.kickDamage[type], st[9].damage);
            assertEquals(Game.sweepDamage[type], st[12].damage);
            assertEquals(Game.knockdownDamage[type], st[13].damage);
            assertEquals(Game.throwDamage[type], st[25].damage);
            assertEquals(Game.strikeDamage[type], st[28].damage);
            assertEquals(Game.comboStep4Damage[type], st[37].damage);
            assertEquals(0, st[16].damage);
        }
    }
}
