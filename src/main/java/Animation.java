import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * One animation state of a fighter: a range of frames on its type's model timeline. position is
 * an absolute frame number on that timeline, so Character can compare currentFrame() with its
 * frame windows and can set position directly (the end of state 30 is looped that way).
 *
 * Nothing else moves an animation: advance() is called once per logic tick and steps position
 * by FRAME_STEP frames.
 */
public final class Animation {
    /**
     * Frames advanced per call of advance(), that is per logic tick (about 16 a second).
     */
    private static final int FRAME_STEP = 2;
    /**
     * loadStates reads exactly this many lines from each type's entry, state 0 first; any lines
     * after them are ignored.
     */
    private static final int STATE_COUNT = 52;
    /**
     * The frame tables of the four types, one entry each ("type0".."type3"), back to back. Each
     * entry has one line "first;last;hitStart;hitEnd" per state, state 0 first; 0 means unused.
     */
    private static final String PACKAGE_FILE = "/states.pak";
    /**
     * One line "name;size" per entry of the package, in package order.
     */
    private static final String INDEX_FILE = "/states.idx";
    public int position;
    public int hitStart;
    public int hitEnd;
    public int damage;
    public boolean hitDone;
    private int firstFrame;
    private int lastFrame;

    /**
     * Reads the frame table of type from the package. Damage comes from Game's per-type tables:
     * punchDamage for the punches, kickDamage, sweepDamage, knockdownDamage, throwDamage,
     * strikeDamage for the two ground strikes, and comboStep1Damage..comboStep4Damage for the four
     * combo steps; every other state does no damage.
     */
    public static Animation[] loadStates(int type) {
        Animation[] states = new Animation[STATE_COUNT];
        try {
            PackageReader reader = new PackageReader(PACKAGE_FILE);
            // readIndex has to run before readEntry, because it fills the reader's entry names and
            // sizes that locate "type" + type in the package.
            readIndex(reader);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(reader.readEntry("type" + type)));
            for (int i = 0; i < STATE_COUNT; i++) {
                String[] parts = StringTable.split(StringTable.readLine(in, false), ';');
                Animation state = new Animation();
                state.firstFrame = Integer.parseInt(parts[0]);
                state.lastFrame = Integer.parseInt(parts[1]);
                state.hitStart = Integer.parseInt(parts[2]);
                state.hitEnd = Integer.parseInt(parts[3]);
                // type picks the column of a damage table, so type must be 0..3. A state with no
                // table keeps damage 0.
                int[] damageTable = damageTable(i);
                if (damageTable != null)
                    state.damage = damageTable[type];
                // Every state starts on its first frame with hitDone cleared, as it will again on
                // each later reset.
                state.reset();
                states[i] = state;
            }
        } catch (Exception e) {
            // Character cannot fight without its states, so a broken package stops the fight here.
            throw new RuntimeException("Animation data: " + e.toString());
        }
        return states;
    }

    private static void readIndex(PackageReader reader) throws Exception {
        DataInputStream in = new DataInputStream(Main.getResource(INDEX_FILE));
        Vector lines = new Vector();
        String line;
        while ((line = StringTable.readLine(in, false)) != null)
            lines.addElement(StringTable.split(line, ';'));
        in.close();
        reader.entryNames = new String[lines.size()];
        reader.entrySizes = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            String[] parts = (String[]) lines.elementAt(i);
            reader.entryNames[i] = parts[0];
            reader.entrySizes[i] = Integer.parseInt(parts[1]);
        }
    }

    private static int[] damageTable(int state) {
        switch (state) {
        case 3:
        case 4:
        case 6:
        case 7:
            return Game.punchDamage;
        case 9:
        case 10:
            return Game.kickDamage;
        case 12:
            return Game.sweepDamage;
        case 13:
            return Game.knockdownDamage;
        case 25:
            return Game.throwDamage;
        case 27:
        case 28:
            return Game.strikeDamage;
        case 34:
            return Game.comboStep1Damage;
        case 35:
            return Game.comboStep2Damage;
        case 36:
            return Game.comboStep3Damage;
        case 37:
            return Game.comboStep4Damage;
        }
        return null;
    }

    public final float currentFrame() {
        return this.position;
    }

    /**
     * Steps to the next frame, at most to the last one, and tells whether the state is still
     * playing. Once the last frame has been shown for a tick the answer is false, and position
     * stays on the last frame until reset() or a new position.
     */
    public final boolean advance() {
        // A state whose lastFrame is not above its current position ends on the first call. An
        // unused state "0;0;0;0" is one example.
        if (this.position >= this.lastFrame)
            return false;
        // Example: first 10, last 15 gives positions 10, 12, 14, 15, then false on the next call.
        this.position += FRAME_STEP;
        // Clamping keeps the last frame reachable when the span is odd, so the state always ends
        // exactly on lastFrame.
        if (this.position > this.lastFrame)
            this.position = this.lastFrame;
        return true;
    }

    public final void reset() {
        this.position = this.firstFrame;
        this.hitDone = false;
    }
}
