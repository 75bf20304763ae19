/*
 * Runs one fighter of a two-fighter duel. Each update moves the fighter along a shared circle
 * according to its current animation state. It then resolves the current attack against the
 * opponent and advances the animation, choosing the follow-up state when one ends. An attack is
 * resolved by reach (the static angleGap), by timing (hitStart..hitEnd) and by the defender's
 * frame windows, then by block or counter rolls, and its damage and score changes are applied.
 * updateOffsets recomputes angleGap and angleCenter from Game.player and Game.enemy, so both must
 * exist before any turn, and opponent must be set before update runs or state 33 is entered. The
 * draw methods render the portrait frame, the name label and the combo banner from static sprites
 * that every construction reloads.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One fighter in a two-character duel. It holds its own animation state machine, a position on a
 * shared circle (angle and offsets), health, and the AI action timer. The static fields (sprites,
 * angleGap, angleCenter, gapLimit, countered, comboDigitY) are shared by both fighters.
 */
public final class Character
{
    /**
     * Screen-plane position on the radius-500 circle, derived from angle in updateOffsets and
     * never set directly elsewhere in this class.
     */
    public int offsetX;
    public int offsetY;
    public int action;
    public int type;
    /**
     * Starts at 100. Hits subtract the attack's damage without clamping, so values of zero or
     * below are possible and mean dead.
     */
    public int health;
    /**
     * Health as shown on the bar. It starts at 0 and moves toward health by 2 per
     * updateDisplayHealth call, so a new fighter's bar fills up over 50 calls.
     */
    private int displayHealth;
    /**
     * Swaps the meaning of turn directions 0 and 1 in turn and turnFree. The end of throw states
     * 25, 26, 49 and 50 toggles it.
     */
    public boolean flipped;
    /**
     * Set when leaving states 19, 26, 48, 49, 50 or 33 in certain ways. Only set here, never
     * cleared.
     */
    public boolean needsRedraw;
    /**
     * Decides whether walk states end on key release and whether block and counter outcomes come
     * from random rolls or from the defender being in state 2.
     */
    public boolean computerControlled;
    /**
     * portraitFiles and nameTextIds are indexed by type, so both must keep one entry per type (0..3)
     * in the same order.
     */
    private static final String[] portraitFiles = { "main.png", "fat.png", "girl.png", "small.png" };
    private static final int[] nameTextIds = { 100, 101, 108, 105 };
    /**
     * Per-type animations from Animation.loadStates, addressed by fixed state numbers up to 51
     * throughout this class.
     */
    public Animation[] states;
    /**
     * state is the running animation, prevState the one it replaced in the last changeState,
     * nextState a queued follow-up or null.
     */
    public Animation state;
    public Animation prevState;
    public Animation nextState;
    /**
     * 0 means the queued state runs when the current animation ends. A positive value is counted
     * down once per living update.
     */
    public int nextStateTicks;
    /**
     * The portrait arrays are sized from nameTextIds, so adding a type means extending nameTextIds and
     * portraitFiles together.
     */
    private static SpriteFrame[] portraits = new SpriteFrame[nameTextIds.length];
    private static SpriteFrame[] mirroredPortraits = new SpriteFrame[nameTextIds.length];
    /**
     * Public and static, so the single frame sprite loaded by the latest construction is the one
     * drawn for both fighters.
     */
    public static SpriteFrame frameSprite;
    private static SpriteFrame comboSprite = null;
    private static SpriteFrame xSprite = null;
    private static SpriteFrame digit1Sprite = null;
    private static SpriteFrame digit2Sprite = null;
    private static SpriteFrame digit3Sprite = null;
    private static SpriteFrame digit4Sprite = null;
    public final float[] speedTable = { 1568.0F, 1558.0F, 1673.0F, 1621.0F };
    public Character opponent;
    /**
     * Banner animation state for drawEffect. changeState and the two-second combo timeout reset
     * bannerPhase to 0.
     */
    public int bannerPhase = 0;
    public int bannerX = 0;
    /**
     * Pixels bannerX moves per drawEffect call during phase 1.
     */
    public int bannerStep = 8;
    public int slideOffset = 0;
    /**
     * Added to slideOffset on each phase-6 draw.
     */
    public int slideDelta = 8;
    public boolean comboActive;
    public int comboStep;
    /**
     * Time in milliseconds when combo step 37 last reached its hit window. update compares it with
     * the current time for the two-second timeout.
     */
    public long comboEndTime;
    /**
     * Shared between both fighters. It is decided once at combo step 34, and steps 35..37 reuse
     * it, so a countered first step turns every later in-range step into a block.
     */
    public static boolean countered = false;
    /**
     * Vertical position of the dropping combo digit. It is static, so both fighters' banners share
     * one drop.
     */
    public static int comboDigitY = 0;
    /**
     * Absolute angular distance between player and enemy, truncated to whole degrees in
     * updateOffsets. Every reach check against the Game tables punchRange .. heavyStrikeRange and
     * the fixed combo reaches (22, 28) compares against this value.
     */
    public static float angleGap;
    /**
     * Truncated midpoint of the two fighters' angles, refreshed in updateOffsets.
     */
    public static int angleCenter;
    /**
     * Smallest angleGap at which turn still accepts a direction-0 move. At or below it, such moves
     * are refused.
     */
    public static int gapLimit;
    /**
     * Running signed sum of the raw turn amounts (before conversion to degrees) applied by turn
     * and turnFree.
     */
    public int turnAmount;
    /**
     * Position on the circle in degrees. It changes by amount*180/(400*3.14) per turn, and only
     * its truncated value feeds offsets and angleGap.
     */
    public float angle = 0.0F;
    public long actionStartTime;
    public int actionDuration;
    public boolean actionStarted;
    public boolean followUpChecked;

    /**
     * Builds a fighter of the given type, or a random one when type is above 3, with full health,
     * an idle action timer and state 29. Every construction reloads all static sprites, so the
     * images both fighters draw come from the latest construction.
     */
    public Character(int type)
    {
        if (type > 3)
            this.type = randomType();
        else
            this.type = type;
        this.health = 100;
        this.displayHealth = 0;
        // Runs before states exist, which is fine because setAction only touches the action timer
        // fields.
        setAction(-1);
        comboSprite = GameController.imageBank.loadFrame("combo.png");
        xSprite = GameController.imageBank.loadFrame("x.png");
        digit1Sprite = GameController.imageBank.loadFrame("digit1.png");
        digit2Sprite = GameController.imageBank.loadFrame("digit2.png");
        digit3Sprite = GameController.imageBank.loadFrame("digit3.png");
        digit4Sprite = GameController.imageBank.loadFrame("digit4.png");
        frameSprite = GameController.imageBank.loadFrame("frame.png");
        int i;
        for (i = 0; i < portraits.length; i++)
        {
            portraits[i] = GameController.imageBank.loadFrame(portraitFiles[i]);
        }
        // Mirrored portraits are loaded under the portrait name with "_mr" appended, for example
        // "main.png_mr" for type 0.
        for (i = 0; i < portraits.length; i++)
        {
            mirroredPortraits[i] = GameController.imageBank.loadFrame(portraitFiles[i] + "_mr");
        }
        this.states = Animation.loadStates(this.type);
        // States must be loaded before the first changeState. State 29 is safe to enter here
        // because opponent is still null and only state 33 reaches the opponent.
        changeState(this.states[29]);
    }

    /**
     * Switches to newState and restarts it. It also keeps the combo flag in step: comboActive is set
     * on entering combo steps 34..37, and is cleared (with bannerPhase and comboStep) once a new
     * state is entered while the current state is outside 34..40.
     */
    public final void changeState(Animation newState)
    {
        // The combo check looks at the state being left, not newState. Leaving any state outside
        // 34..40 ends the combo, even when the next state is a combo step.
        if (this.comboActive)
        {
            if ((this.state != this.states[34]) && (this.state != this.states[35]) && (this.state != this.states[36]) && (this.state != this.states[37]) && (this.state != this.states[38]) && (this.state != this.states[39]) && (this.state != this.states[40]))
            {
                this.comboActive = false;
                this.bannerPhase = 0;
                this.comboStep = 0;
            }
        } else if ((newState == this.states[34]) || (newState == this.states[35]) || (newState == this.states[36]) || (newState == this.states[37]))
        {
            this.comboActive = true;
        }
        // Entering 32 clears all held keys, so input pressed during the fall does not carry into
        // the next state.
        if (newState == this.states[32])
            KeyState.clearKeys();
        // Entering 33 does the same thing for every type. It pushes the opponent 16 units with
        // turnFree (no gap limits) and moves this fighter 40 units in direction 0 with turn, which
        // may be refused at gapLimit.
        if (newState == this.states[33])
            switch (this.type)
            {
            case 0:
                this.opponent.turnFree(1, 16);
                turn(0, 40);
                break;
            case 1:
                this.opponent.turnFree(1, 16);
                turn(0, 40);
                break;
            case 2:
                this.opponent.turnFree(1, 16);
                turn(0, 40);
                break;
            case 3:
                this.opponent.turnFree(1, 16);
                turn(0, 40);
            }
        // Re-entering the walk state already running (1 or 2) returns early. This keeps the walk
        // animation from restarting on each tick the key stays held.
        if ((this.state == newState) && ((this.state == this.states[1]) || (this.state == this.states[2])))
        {
            return;
        }
        this.prevState = this.state;
        // A queued nextState is dropped on every change, except that a queued state 30 survives
        // changes into other states. A pending timed 30 therefore still fires after the countdown,
        // even if idle was entered meanwhile.
        if ((this.nextState != this.states[30]) || (newState == this.states[30]))
            this.nextState = null;
        newState.reset();
        this.state = newState;
        this.state.reset();
    }

    /**
     * Queues pending to run as soon as the current animation stops playing (nextStateTicks 0 is the
     * "no countdown" marker checked in update).
     */
    public final void setStateUntimed(Animation pending)
    {
        pending.reset();
        this.nextState = pending;
        this.nextStateTicks = 0;
    }

    /**
     * Queues pending to start after frames updates via the countdown in update. If the current
     * animation ends before then, update switches to idle (states[0]) instead, and changeState
     * then clears the queue unless it holds state 30.
     */
    public final void setStateTimed(Animation pending, int frames)
    {
        pending.reset();
        this.nextState = pending;
        this.nextStateTicks = frames;
    }

    /**
     * True while the current animation position lies inside one of the per-type frame windows
     * (bounds inclusive), mostly crouch, sweep, fall, lying and get-up frames. An attacker's
     * punches and kicks do not land while the defender is inside these windows. An unknown type
     * is never low.
     */
    private boolean isLow()
    {
        float frame = this.state.currentFrame();
        switch (this.type)
        {
        case 0:
            // Each pair of bounds is one inclusive window, and the test returns false only when
            // the frame is outside every window. For example, type 0 at frame 240 lies inside
            // 230..252, so the fighter counts as low and punches and kicks pass over it.
            if (((frame < 230.0F) || (frame > 252.0F)) && ((frame < 380.0F) || (frame > 402.0F)) && ((frame < 420.0F) || (frame > 466.0F)) && ((frame < 480.0F) || (frame > 520.0F)) && ((frame < 539.0F) || (frame > 560.0F)) && ((frame < 615.0F) || (frame > 640.0F)) && ((frame < 1044.0F) || (frame > 1059.0F)) && ((frame < 1130.0F) || (frame > 1155.0F)) && ((frame < 1372.0F) || (frame > 1399.0F)))
                return false;
            return true;
        case 1:
            if (((frame < 316.0F) || (frame > 329.0F)) && ((frame < 346.0F) || (frame > 376.0F)) && ((frame < 496.0F) || (frame > 530.0F)) && ((frame < 547.0F) || (frame > 590.0F)) && ((frame < 605.0F) || (frame > 626.0F)) && ((frame < 643.0F) || (frame > 667.0F)) && ((frame < 887.0F) || (frame > 915.0F)) && ((frame < 1065.0F) || (frame > 1144.0F)) && ((frame < 1155.0F) || (frame > 1168.0F)))
                return false;
            return true;
        case 2:
            if (((frame < 209.0F) || (frame > 246.0F)) && ((frame < 261.0F) || (frame > 284.0F)) && ((frame < 294.0F) || (frame > 296.0F)) && ((frame < 451.0F) || (frame > 486.0F)) && ((frame < 500.0F) || (frame > 546.0F)) && ((frame < 558.0F) || (frame > 583.0F)) && ((frame < 614.0F) || (frame > 639.0F)) && ((frame < 688.0F) || (frame > 720.0F)) && ((frame < 733.0F) || (frame > 749.0F)) && ((frame < 940.0F) || (frame > 1014.0F)) && ((frame < 1023.0F) || (frame > 1037.0F)) && ((frame < 1095.0F) || (frame > 1111.0F)) && ((frame < 1142.0F) || (frame > 1219.0F)))
                return false;
            return true;
        case 3:
            if (((frame < 243.0F) || (frame > 249.0F)) && ((frame < 504.0F) || (frame > 526.0F)) && ((frame < 550.0F) || (frame > 597.0F)) && ((frame < 638.0F) || (frame > 657.0F)) && ((frame < 668.0F) || (frame > 680.0F)) && ((frame < 693.0F) || (frame > 707.0F)) && ((frame < 924.0F) || (frame > 932.0F)) && ((frame < 1278.0F) || (frame > 1325.0F)) && ((frame < 1340.0F) || (frame > 1347.0F)))
                return false;
            return true;
        }
        return false;
    }

    /**
     * True while the current animation position lies inside one of the per-type frame windows
     * (bounds inclusive), mostly the landing and lying frames of 18, 19, 31, 32, 44 and the thrown
     * states. Attacks use this either as a required condition (types 1 and 3 strikes)
     * or as an exclusion (sweep, combo), and it picks the reaction state on a knockdown hit.
     */
    public final boolean isOnGround()
    {
        float frame = this.state.currentFrame();
        switch (this.type)
        {
        case 0:
            // Same window scheme as isLow. For example, type 0 at frame 390 is inside 386..394 and
            // counts as on the ground, while frame 395 falls between windows and does not.
            if (((frame < 386.0F) || (frame > 394.0F)) && ((frame < 435.0F) || (frame > 444.0F)) && ((frame < 613.0F) || (frame > 640.0F)) && ((frame < 1044.0F) || (frame > 1059.0F)) && ((frame < 1140.0F) || (frame > 1146.0F)) && ((frame < 1386.0F) || (frame > 1399.0F)))
                return false;
            return true;
        case 1:
            if (((frame < 355.0F) || (frame > 366.0F)) && ((frame < 511.0F) || (frame > 520.0F)) && ((frame < 558.0F) || (frame > 572.0F)) && ((frame < 733.0F) || (frame > 742.0F)) && ((frame < 863.0F) || (frame > 875.0F)) && ((frame < 1068.0F) || (frame > 1109.0F)) && ((frame < 1115.0F) || (frame > 1125.0F)) && ((frame < 1315.0F) || (frame > 1324.0F)))
                return false;
            return true;
        case 2:
            if (((frame < 466.0F) || (frame > 476.0F)) && ((frame < 512.0F) || (frame > 526.0F)) && ((frame < 708.0F) || (frame > 720.0F)) && ((frame < 940.0F) || (frame > 996.0F)) && ((frame < 1199.0F) || (frame > 1206.0F)) && ((frame < 1541.0F) || (frame > 1551.0F)))
                return false;
            return true;
        case 3:
            if (((frame < 411.0F) || (frame > 420.0F)) && ((frame < 460.0F) || (frame > 470.0F)) && ((frame < 552.0F) || (frame > 565.0F)) && ((frame < 780.0F) || (frame > 783.0F)) && ((frame < 902.0F) || (frame > 915.0F)) && ((frame < 950.0F) || (frame > 955.0F)) && ((frame < 1040.0F) || (frame > 1093.0F)) && ((frame < 1328.0F) || (frame > 1337.0F)) && ((frame < 1549.0F) || (frame > 1558.0F)) && ((frame < 1611.0F) || (frame > 1625.0F)))
                return false;
            return true;
        }
        return false;
    }

    /**
     * Only frames 537..560 inclusive count as a dodge, for every type. A knockdown landing in this
     * window is consumed without damage. For type 0 these are its crouch frames (the end of 22,
     * 23 and the start of 24); for the other types they fall in their knocked-down, get-up or
     * thrown states.
     */
    private boolean isInDodgeRange()
    {
        float frame;
        // Both ends are inclusive: frame 537.0 and frame 560.0 both dodge, and 560.5 does not.
        if (((frame = this.state.currentFrame()) < 537.0F) || (frame > 560.0F))
        {
            return false;
        }
        return true;
    }

    /**
     * Advances one tick. In order, it expires a finished combo overlay and pins health in mode 3.
     * For a living fighter it then moves along the circle by state, resolves the current attack
     * once its timing and reach allow, advances the animation and picks a follow-up, and runs the
     * timed-queue countdown. A dead fighter is instead steered into falling (18) and lying (32).
     * Finally, any change in the opponent's health triggers vibration and score changes.
     */
    public final void update()
    {
        // Snapshot of the opponent's health. The end of update compares against it, so every
        // damage source in this call (hits, combo steps, throw ends) is scored and vibrated once
        // together.
        int previousHealth = this.opponent.health;
        // comboStep 4 is set by the last combo step. Two seconds (2000 ms) after it, the combo
        // overlay is switched off even if no state change has cleared it.
        if ((this.comboActive) && (this.comboStep == 4) && (System.currentTimeMillis() - this.comboEndTime >= 2000L))
        {
            this.comboActive = false;
            this.bannerPhase = 0;
            this.comboStep = 0;
        }
        // In mode 3 this fighter's health is restored every tick, so isAlive stays true and the
        // dead branch is never reached.
        if (Game.gameMode == 3)
            this.health = 100;
        if (isAlive())
        {
            // A player-controlled fighter leaves the walk states as soon as its direction key is
            // released. Computer-controlled fighters are driven by Game.updateAi and stay in them.
            if (!this.computerControlled)
            {
                if (this.state == this.states[1])
                {
                    if (!KeyState.rightHeld)
                        changeState(this.states[0]);
                }
                else if ((this.state == this.states[2]) && (!KeyState.leftHeld))
                    changeState(this.states[0]);
            }
            if (this.state == this.states[1])
            {
                // turn clears Game.pushActive only when it actually moves. The opponent is
                // therefore pushed back only when this fighter's own step was refused (for example
                // at gapLimit) while pushActive was already set.
                turn(0, 16);
                if (Game.pushActive)
                    this.opponent.turn(1, 4);
            }
            else if (this.state == this.states[2])
            {
                // Walking back covers 4 units per tick against 16 for walking forward.
                turn(1, 4);
            }
            else if (this.state == this.states[12])
            {
                // Type 3's sweep moves only during frames 252..266, but 32 units per tick. Other
                // types glide 8 units on every tick of the sweep.
                if (this.type == 3)
                {
                    if ((this.state.currentFrame() >= 252.0F) && (this.state.currentFrame() <= 266.0F))
                        turn(0, 32);
                }
                else
                    turn(0, 8);
            }
            else if ((this.state == this.states[3]) || (this.state == this.states[4]) || (this.state == this.states[6]) || (this.state == this.states[7]))
            {
                // Punch states 3, 4, 6 and 7 creep toward the opponent 2 units per tick.
                turn(0, 2);
            }
            else if ((this.state != this.states[9]) && (this.state != this.states[11]))
            {
                // Hit reactions 16 and 17 fall through to a push-back of turn(1, 8), kick states 9
                // and 11 to turn(0, 4), and combo steps 35..37 to turn(0, 4).
                if ((this.state != this.states[16]) && (this.state != this.states[17]))
                {
                    if (this.state == this.states[18])
                    {
                        // Track 8 is started on every tick spent inside an on-ground window, not
                        // just once on landing.
                        if (isOnGround())
                            GameController.playMusicTrack(8, 1);
                        // The knocked-down fighter slides back 24 units per tick until a per-type
                        // frame threshold, after which it lies still. State 44 below uses one
                        // threshold, 1138, for every type.
                        switch (this.type)
                        {
                        case 0:
                            if (this.state.currentFrame() < 387.0F)
                                turn(1, 24);
                            break;
                        case 1:
                            if (this.state.currentFrame() < 509.0F)
                                turn(1, 24);
                            break;
                        case 2:
                            if (this.state.currentFrame() < 464.0F)
                                turn(1, 24);
                            break;
                        case 3:
                            if (this.state.currentFrame() < 408.0F)
                                turn(1, 24);
                        }
                    }
                    else if (this.state == this.states[44])
                    {
                        if (this.state.currentFrame() < 1138.0F)
                            turn(1, 24);
                    }
                    else if (this.state == this.states[19])
                    {
                        if (isOnGround())
                            GameController.playMusicTrack(8, 1);
                        turn(1, 8);
                    }
                    else if (this.state == this.states[34])
                    {
                        turn(0, 8);
                    }
                    else if ((this.state != this.states[35]) && (this.state != this.states[36]) && (this.state != this.states[37]))
                    {
                        if ((this.state != this.states[27]) && (this.state != this.states[28]))
                        {
                            // In state 30 only type 1 drifts, 4 units per tick with turnFree, so
                            // gap limits do not stop it.
                            if (this.state == this.states[30])
                                switch (this.type)
                                {
                                case 1:
                                    turnFree(1, 4);
                                }
                        }
                        else
                        {
                            switch (this.type)
                            {
                            case 1:
                                // Types 1 and 3 lunge during strikes 27 and 28 only within these
                                // frame windows: type 1 20 units on frames 894..908, type 3 28
                                // units on frames 933..945.
                                if ((this.state.currentFrame() >= 894.0F) && (this.state.currentFrame() <= 908.0F))
                                    turn(0, 20);
                                break;
                            case 2:
                            default:
                                break;
                            case 3:
                                if ((this.state.currentFrame() >= 933.0F) && (this.state.currentFrame() <= 945.0F))
                                    turn(0, 28);
                            }
                        }
                    }
                    else
                        turn(0, 4);
                }
                else
                    turn(1, 8);
            }
            else
                turn(0, 4);
            // Counts updates under a stored key; past the limit the game returns to the menu.
            String limitFlag;
            if (((limitFlag = (String)StringTable.table.get(Game.appKey)) == null) || (Integer.parseInt(limitFlag) > 0))
            {
                Integer count;
                if (((count = (Integer)StringTable.table.get(new String(Game.keyBytes))) == null) || (count.intValue() > 1000))
                {
                    GameMenu.hasSession = true;
                    GameMenu.setMenuState(2);
                    GameController.screenState = 4;
                    return;
                }
                // Each update with the flag allowing it adds one to the stored count. A stored 0
                // reaches 1001 after 1001 increments, and the next check then leaves for the menu.
                // The return skips the rest of update, including the scoring at the end.
                Integer nextCount = new Integer(count.intValue() + 1);
                StringTable.table.put(new String(Game.keyBytes), nextCount);
            }
            // hitDone marks the current attack as resolved, so later frames of the same run do not
            // hit again. Strikes 27 and 28 and out-of-reach combo steps set it only on success, so
            // they keep checking every tick.
            if (!this.state.hitDone)
            {
                if ((this.state == this.states[3]) || (this.state == this.states[4]) || (this.state == this.states[6]) || (this.state == this.states[7]))
                {
                    // All four clauses reduce to the same test: the frame has reached the punch's
                    // hitStart.
                    if ((((int)this.state.currentFrame() >= this.state.hitStart) && (this.state == this.states[3])) || (((int)this.state.currentFrame() >= this.state.hitStart) && (this.state == this.states[4])) || (((int)this.state.currentFrame() >= this.state.hitStart) && (this.state == this.states[6])) || (((int)this.state.currentFrame() >= this.state.hitStart) && (this.state == this.states[7])))
                        if ((angleGap <= Game.punchRange[this.type]) && (!this.opponent.isLow()))
                        {
                            // A defender already in the block state (14) always blocks. A
                            // computer-controlled defender blocks by chance, and a player-controlled
                            // one by holding back (state 2). Either way it is forced into state 14.
                            boolean blocked = false;
                            // Being in state 14 sets blocked, but the roll or the back-key check
                            // below still runs and may restart state 14.
                            if (this.opponent.state == this.opponent.states[14])
                            {
                                blocked = true;
                            }
                            if (this.opponent.computerControlled)
                            {
                                if (Main.random.nextInt(100) < Game.punchBlockChance)
                                {
                                    blocked = true;
                                    this.opponent.changeState(this.opponent.states[14]);
                                }
                            }
                            else if (this.opponent.state == this.opponent.states[2])
                            {
                                blocked = true;
                                this.opponent.changeState(this.opponent.states[14]);
                            }
                            if (!blocked)
                            {
                                // Punches 3 and 4 send the defender into reaction 16, punches 6
                                // and 7 into reaction 17. Sound 6 marks a clean punch and sound 9
                                // any block.
                                if ((this.state == this.states[3]) || (this.state == this.states[4]))
                                    this.opponent.changeState(this.opponent.states[16]);
                                else
                                    this.opponent.changeState(this.opponent.states[17]);
                                // Damage comes from the punch animation, so health can go
                                // below zero. isAlive treats any value of 0 or less as dead.
                                this.opponent.health -= this.state.damage;
                                this.state.hitDone = true;
                                GameController.playMusicTrack(6, 1);
                            }
                            else
                            {
                                this.state.hitDone = true;
                                GameController.playMusicTrack(9, 1);
                            }
                        }
                }
                else if (this.state == this.states[9])
                {
                    // Kick 9 has no upper frame bound. It can hit on any tick from hitStart until
                    // resolved, if reach and the defender's height allow.
                    if (((int)this.state.currentFrame() >= this.state.hitStart) && (angleGap <= Game.kickRange[this.type]) && (!this.opponent.isLow()))
                    {
                        boolean blocked = false;
                        if (this.opponent.state == this.opponent.states[14])
                        {
                            blocked = true;
                        }
                        if (this.opponent.computerControlled)
                        {
                            // A Random.nextInt(100) result lies in 0..99. Here a roll equal to
                            // Game.kickBlockChance still blocks, unlike the other block checks, which
                            // use a strict comparison.
                            if (Main.random.nextInt(100) <= Game.kickBlockChance)
                            {
                                blocked = true;
                                this.opponent.changeState(this.opponent.states[14]);
                            }
                        }
                        else if (this.opponent.state == this.opponent.states[2])
                        {
                            blocked = true;
                            this.opponent.changeState(this.opponent.states[14]);
                        }
                        if (!blocked)
                        {
                            // Only a type 1 attacker sends the defender into 42. The other three
                            // types use reaction 16.
                            switch (this.type)
                            {
                            case 0:
                                this.opponent.changeState(this.opponent.states[16]);
                                break;
                            case 1:
                                this.opponent.changeState(this.opponent.states[42]);
                                break;
                            case 2:
                                this.opponent.changeState(this.opponent.states[16]);
                                break;
                            case 3:
                                this.opponent.changeState(this.opponent.states[16]);
                            }
                            this.opponent.health -= this.state.damage;
                            this.state.hitDone = true;
                            GameController.playMusicTrack(7, 1);
                        }
                        else
                        {
                            GameController.playMusicTrack(9, 1);
                            this.state.hitDone = true;
                        }
                    }
                }
                else if (this.state == this.states[10])
                {
                    // Kick 10 shares kickRange and the not-low rule with kick 9 but uses a strict
                    // block roll. It also has different block reactions.
                    if (((int)this.state.currentFrame() >= this.state.hitStart) && (angleGap <= Game.kickRange[this.type]) && (!this.opponent.isLow()))
                    {
                        boolean blocked = false;
                        if (this.opponent.state == this.opponent.states[14])
                        {
                            blocked = true;
                        }
                        if (this.opponent.computerControlled)
                        {
                            if (Main.random.nextInt(100) < Game.kickBlockChance)
                            {
                                blocked = true;
                                // Against a type 2 attacker's kick 10, a block puts the defender
                                // into 23 instead of the usual block state 14.
                                if (this.type == 2)
                                    this.opponent.changeState(this.opponent.states[23]);
                                else
                                    this.opponent.changeState(this.opponent.states[14]);
                            }
                        }
                        else if (this.opponent.state == this.opponent.states[2])
                        {
                            blocked = true;
                            if (this.type == 2)
                                this.opponent.changeState(this.opponent.states[23]);
                            else
                                this.opponent.changeState(this.opponent.states[14]);
                        }
                        if (!blocked)
                        {
                            this.opponent.changeState(this.opponent.states[16]);
                            this.opponent.health -= this.state.damage;
                            this.state.hitDone = true;
                            GameController.playMusicTrack(7, 1);
                        }
                        else
                        {
                            GameController.playMusicTrack(9, 1);
                            this.state.hitDone = true;
                        }
                    }
                }
                else if (this.state == this.states[12])
                {
                    // The sweep only connects between hitStart and hitEnd, and only when the
                    // opponent is not on the ground.
                    if (((int)this.state.currentFrame() >= this.state.hitStart) && ((int)this.state.currentFrame() <= this.state.hitEnd) && (angleGap <= Game.sweepRange[this.type]) && (!this.opponent.isOnGround()))
                    {
                        boolean blocked = false;
                        if (this.opponent.state == this.opponent.states[14])
                        {
                            blocked = true;
                        }
                        if (this.opponent.computerControlled)
                        {
                            if (Main.random.nextInt(100) < Game.sweepBlockChance)
                            {
                                blocked = true;
                                this.opponent.changeState(this.opponent.states[14]);
                            }
                        }
                        else if (this.opponent.state == this.opponent.states[2])
                        {
                            blocked = true;
                            this.opponent.changeState(this.opponent.states[14]);
                        }
                        if (!blocked)
                        {
                            // A clean sweep sends the defender into 18, the slide-back fall
                            // handled in the movement section, with sound 5.
                            this.opponent.changeState(this.opponent.states[18]);
                            this.opponent.health -= this.state.damage;
                            this.state.hitDone = true;
                            GameController.playMusicTrack(5, 1);
                        }
                        else
                        {
                            this.state.hitDone = true;
                            GameController.playMusicTrack(9, 1);
                        }
                    }
                }
                else if (this.state == this.states[13])
                {
                    // The knockdown needs timing inside hitStart..hitEnd and reach within
                    // knockdownRange, but ignores the defender's low and ground windows.
                    if (((int)this.state.currentFrame() >= this.state.hitStart) && ((int)this.state.currentFrame() <= this.state.hitEnd) && (angleGap <= Game.knockdownRange[this.type]))
                    {
                        // A defender in frames 537..560 takes no damage and hears no sound, yet
                        // hitDone is still set below, so this run of the knockdown cannot land
                        // later.
                        if (!this.opponent.isInDodgeRange())
                        {
                            boolean blocked = false;
                            // A computer-controlled opponent already in state 33 or 21 always
                            // counters into state 23. Otherwise it counters by chance. Being in
                            // state 32 rules out any counter.
                            if ((this.opponent.computerControlled) && (this.opponent.state != this.opponent.states[32]))
                                if ((this.opponent.state == this.opponent.states[33]) || (this.opponent.state == this.opponent.states[21]))
                                {
                                    this.opponent.changeState(this.opponent.states[23]);
                                    blocked = true;
                                }
                                else if (Main.random.nextInt(100) < Game.knockdownBlockChance)
                                {
                                    this.opponent.changeState(this.opponent.states[23]);
                                    blocked = true;
                                }
                            // Player-controlled defenders never reach a counter here, so against
                            // them the knockdown always lands outside the dodge window. A clean
                            // knockdown plays no sound of its own.
                            if (!blocked)
                            {
                                // A knockdown that lands while the opponent is on the ground uses
                                // reaction 31 instead of 19.
                                if (this.opponent.isOnGround())
                                    this.opponent.changeState(this.opponent.states[31]);
                                else
                                    this.opponent.changeState(this.opponent.states[19]);
                                this.opponent.health -= this.state.damage;
                            }
                            else
                                GameController.playMusicTrack(9, 1);
                        }
                        // Set for every outcome inside the timing and reach window: hit, counter
                        // or dodge.
                        this.state.hitDone = true;
                    }
                }
                else if (this.state == this.states[25])
                {
                    if ((int)this.state.currentFrame() >= this.state.hitStart)
                    {
                        // A throw needs only reach once hitStart is reached. There is no block
                        // roll, and the defender's low, ground or dodge frames do not matter.
                        if (angleGap <= Game.throwRange[this.type])
                        {
                            // Each type has its own thrown state for the victim: 26, 48, 49 or 50.
                            // Their endings later move and flip the victim.
                            switch (this.type)
                            {
                            case 0:
                                this.opponent.changeState(this.opponent.states[26]);
                                break;
                            case 1:
                                this.opponent.changeState(this.opponent.states[48]);
                                break;
                            case 2:
                                this.opponent.changeState(this.opponent.states[49]);
                                break;
                            case 3:
                                this.opponent.changeState(this.opponent.states[50]);
                            }
                            // The distance left to the target gap is multiplied by 8 to give the
                            // turn amount. For example, with type 0 at angleGap 15: gapToTarget =
                            // 21 - 15 = 6, so turn(1, 48). At gap 25, gapToTarget = -4, so
                            // turn(0, 32) closes the gap.
                            float gapToTarget = 0.0F;
                            switch (this.type)
                            {
                            case 0:
                                gapToTarget = 21.0F - angleGap;
                                break;
                            case 1:
                                gapToTarget = 17.0F - angleGap;
                                break;
                            case 2:
                                gapToTarget = 21.0F - angleGap;
                                break;
                            case 3:
                                gapToTarget = 21.0F - angleGap;
                            }
                            if (gapToTarget > 0.0F)
                                turn(1, (int)(gapToTarget * 2.0F * 4.0F));
                            else
                                turn(0, (int)(-gapToTarget * 2.0F * 4.0F));
                        }
                        else
                        {
                            // Assigns idle directly instead of calling changeState, so prevState
                            // and nextState stay as they were and the combo check is skipped.
                            this.state = this.states[0];
                        }
                        // After an out-of-reach throw, state is already states[0], so this marks
                        // the idle animation's hitDone.
                        this.state.hitDone = true;
                    }
                }
                else if (this.state == this.states[27])
                {
                    switch (this.type)
                    {
                    case 1:
                    case 3:
                        // For types 1 and 3, strikes 27 and 28 land only while the opponent is on
                        // the ground. Types 0 and 2 need only reach and timing.
                        if ((this.opponent.isOnGround()) && ((int)this.state.currentFrame() >= this.state.hitStart) && (angleGap <= Game.strikeRange[this.type]))
                        {
                            // A victim struck while in 33 gets needsRedraw before it is forced
                            // into reaction 31.
                            if (this.opponent.state == this.opponent.states[33])
                                this.opponent.needsRedraw = true;
                            this.opponent.changeState(this.opponent.states[31]);
                            this.opponent.health -= this.state.damage;
                            this.state.hitDone = true;
                            GameController.playMusicTrack(7, 1);
                        }
                        break;
                    case 0:
                    case 2:
                        if (((int)this.state.currentFrame() >= this.state.hitStart) && (angleGap <= Game.strikeRange[this.type]))
                        {
                            if (this.opponent.state == this.opponent.states[33])
                                this.opponent.needsRedraw = true;
                            this.opponent.changeState(this.opponent.states[31]);
                            this.opponent.health -= this.state.damage;
                            this.state.hitDone = true;
                            GameController.playMusicTrack(7, 1);
                        }
                    }
                }
                else if (this.state == this.states[28])
                {
                    switch (this.type)
                    {
                    case 1:
                    case 3:
                        if ((this.opponent.isOnGround()) && ((int)this.state.currentFrame() >= this.state.hitStart) && (angleGap <= Game.heavyStrikeRange[this.type]))
                        {
                            if (this.opponent.state == this.opponent.states[33])
                                this.opponent.needsRedraw = true;
                            this.opponent.changeState(this.opponent.states[31]);
                            this.opponent.health -= this.state.damage;
                            this.state.hitDone = true;
                            GameController.playMusicTrack(6, 1);
                        }
                        break;
                    case 0:
                    case 2:
                        if (((int)this.state.currentFrame() >= this.state.hitStart) && (angleGap <= Game.heavyStrikeRange[this.type]))
                        {
                            if (this.opponent.state == this.opponent.states[33])
                                this.opponent.needsRedraw = true;
                            this.opponent.changeState(this.opponent.states[31]);
                            this.opponent.health -= this.state.damage;
                            this.state.hitDone = true;
                            GameController.playMusicTrack(6, 1);
                        }
                    }
                }
                else if (this.state == this.states[34])
                {
                    // First combo step. comboStep 1 selects the "1" digit in drawEffect, and
                    // resetting comboDigitY restarts the digit's drop from the top.
                    if ((int)this.state.currentFrame() >= this.state.hitStart)
                    {
                        this.comboStep = 1;
                        comboDigitY = 0;
                        // Only the first step checks that the opponent is not on the ground. Steps
                        // 35 and 36 check reach alone, and step 37 checks both again with a 28
                        // reach.
                        if ((angleGap <= 22.0F) && (!this.opponent.isOnGround()))
                        {
                            // Only a computer-controlled opponent may counter; against a
                            // player-controlled one the combo lands.
                            countered = false;
                            if (this.opponent.computerControlled)
                                if (Main.random.nextInt(100) < Game.comboBlockChance)
                                {
                                    countered = true;
                                    this.opponent.changeState(this.opponent.states[14]);
                                }
                                else
                                {
                                    countered = false;
                                }
                            if (!countered)
                            {
                                switch (this.type)
                                {
                                case 0:
                                    this.opponent.changeState(this.opponent.states[41]);
                                    break;
                                case 1:
                                    this.opponent.changeState(this.opponent.states[16]);
                                    break;
                                case 2:
                                    this.opponent.changeState(this.opponent.states[41]);
                                    break;
                                case 3:
                                    this.opponent.changeState(this.opponent.states[51]);
                                }
                                this.opponent.health -= this.state.damage;
                                GameController.playMusicTrack(6, 1);
                                // Each landed combo step against Game.enemy is worth 200 points
                                // outside mode 3. A full uncountered combo of four steps adds 800.
                                if ((this.opponent == Game.enemy) && (Game.gameMode != 3))
                                    Game.score += 200;
                            }
                            else
                            {
                                GameController.playMusicTrack(9, 1);
                            }
                            this.state.hitDone = true;
                        }
                    }
                }
                else if (this.state == this.states[35])
                {
                    if ((int)this.state.currentFrame() >= this.state.hitStart)
                    {
                        this.comboStep = 2;
                        comboDigitY = 0;
                        if (angleGap <= 22.0F)
                        {
                            // countered still holds the outcome decided at step 34, so this step
                            // is blocked in the same way without a new roll.
                            if (countered)
                            {
                                this.opponent.changeState(this.opponent.states[14]);
                                this.state.hitDone = true;
                                GameController.playMusicTrack(9, 1);
                            }
                            else
                            {
                                this.opponent.changeState(this.opponent.states[42]);
                                this.opponent.health -= this.state.damage;
                                this.state.hitDone = true;
                                GameController.playMusicTrack(7, 1);
                                if ((this.opponent == Game.enemy) && (Game.gameMode != 3))
                                    Game.score += 200;
                            }
                        }
                    }
                }
                else if (this.state == this.states[36])
                {
                    if ((int)this.state.currentFrame() >= this.state.hitStart)
                    {
                        this.comboStep = 3;
                        comboDigitY = 0;
                        if (angleGap <= 22.0F)
                        {
                            if (countered)
                            {
                                this.opponent.changeState(this.opponent.states[14]);
                                this.state.hitDone = true;
                                GameController.playMusicTrack(9, 1);
                            }
                            else
                            {
                                this.opponent.changeState(this.opponent.states[43]);
                                this.opponent.health -= this.state.damage;
                                this.state.hitDone = true;
                                GameController.playMusicTrack(7, 1);
                                if ((this.opponent == Game.enemy) && (Game.gameMode != 3))
                                    Game.score += 200;
                            }
                        }
                    }
                }
                else if ((this.state == this.states[37]) && (((int)this.state.currentFrame() >= this.state.hitStart) && ((int)this.state.currentFrame() <= this.state.hitEnd)))
                {
                    // While the frame stays in hitStart..hitEnd and the step is unresolved, these
                    // assignments repeat each tick. comboEndTime therefore ends up as the time of
                    // the resolving tick, or of the last in-window tick.
                    this.comboStep = 4;
                    comboDigitY = 0;
                    this.comboEndTime = System.currentTimeMillis();
                    if ((angleGap <= 28.0F) && (!this.opponent.isOnGround()))
                    {
                        if (countered)
                        {
                            this.opponent.changeState(this.opponent.states[14]);
                            this.state.hitDone = true;
                            GameController.playMusicTrack(9, 1);
                        }
                        else
                        {
                            this.opponent.changeState(this.opponent.states[44]);
                            this.opponent.health -= this.state.damage;
                            this.state.hitDone = true;
                            GameController.playMusicTrack(5, 1);
                            if ((this.opponent == Game.enemy) && (Game.gameMode != 3))
                                Game.score += 200;
                        }
                    }
                }
            }
            String constantFlag;
            // A second copy of the update counter, gated on another stored flag. A missing counter
            // or one above 1000 leaves for the menu in the same way. When both flags allow it, the
            // count rises by two per update.
            if (((constantFlag = (String)StringTable.table.get(SpriteSheet.constantString)) == null) || (Integer.parseInt(constantFlag) > 0))
            {
                Integer count;
                if (((count = (Integer)StringTable.table.get(new String(Game.keyBytes))) == null) || (count.intValue() > 1000))
                {
                    GameMenu.hasSession = true;
                    GameMenu.setMenuState(2);
                    GameController.screenState = 4;
                    return;
                }
                Integer nextCount = new Integer(count.intValue() + 1);
                StringTable.table.put(new String(Game.keyBytes), nextCount);
            }
            // When an animation finishes and nothing is queued, the chain below picks the
            // follow-up state. A queued state with nextStateTicks 0 runs now. A timed queue whose
            // animation ends early falls back to idle (states[0]).
            if (!this.state.advance())
                if (this.nextState == null)
                {
                    // Each finished state maps to a fixed follow-up. For example, punch 3 leads to
                    // 8, punches 4 and 6 lead to 5, and the combo steps 34..36 lead to their
                    // recovery states 38..40.
                    if (this.state == this.states[3])
                        changeState(this.states[8]);
                    else if (this.state == this.states[13])
                    {
                        // Type 1 ends its knockdown in the lying state 32. Every other type
                        // returns to idle.
                        switch (this.type)
                        {
                        case 1:
                            changeState(this.states[32]);
                            break;
                        case 0:
                        case 2:
                        case 3:
                            changeState(this.states[0]);
                        }
                    }
                    else if (this.state == this.states[6])
                        changeState(this.states[5]);
                    else if (this.state == this.states[4])
                        changeState(this.states[5]);
                    else if (this.state == this.states[7])
                        changeState(this.states[8]);
                    else if (this.state == this.states[9])
                        changeState(this.states[11]);
                    else if (this.state == this.states[10])
                    {
                        // After kick 10, types 2 and 3 go straight to idle, while types 0 and 1
                        // pass through state 11 like kick 9.
                        if ((this.type == 2) || (this.type == 3))
                            changeState(this.states[0]);
                        else
                            changeState(this.states[11]);
                    }
                    else if (this.state == this.states[20])
                        changeState(this.states[21]);
                    else if (this.state == this.states[18])
                        changeState(this.states[32]);
                    else if (this.state == this.states[19])
                    {
                        this.needsRedraw = true;
                        changeState(this.states[32]);
                    }
                    else if (this.state == this.states[22])
                        changeState(this.states[23]);
                    else if (this.state == this.states[23])
                    {
                        // State 23 is held while the 8 key is down. With the animation already
                        // ended, advance keeps returning false and this check repeats each tick
                        // until release.
                        if (!KeyState.eightHeld)
                            changeState(this.states[24]);
                    }
                    else if (this.state == this.states[31])
                    {
                        // A computer-controlled fighter that finishes reaction 31 gets actionStarted
                        // with a 75% chance (roll 0..74 of 0..99), so Game.updateAi lets it rise
                        // from 32 through 33 at once.
                        if ((this.computerControlled) && ((Math.abs(Main.random.nextInt(100)) < 75)))
                            this.actionStarted = true;
                        changeState(this.states[32]);
                    }
                    else if ((this.state == this.states[27]) || (this.state == this.states[28]))
                    {
                        if (this.type == 3)
                            changeState(this.states[32]);
                        else
                            changeState(this.states[0]);
                    }
                    else if (this.state == this.states[26])
                    {
                        // The thrown states end by moving the victim with turnFree, which ignores
                        // gap limits. For example, 240 units in state 26 is 240*180/1256, about
                        // 34.4 degrees, and 720 units in state 49 is about 103.2 degrees.
                        GameController.playMusicTrack(8, 1);
                        turnFree(0, 240);
                        this.flipped = (!this.flipped);
                        this.needsRedraw = true;
                        changeState(this.states[32]);
                    }
                    else if (this.state == this.states[48])
                    {
                        GameController.playMusicTrack(8, 1);
                        turnFree(1, 120);
                        this.needsRedraw = true;
                        changeState(this.states[32]);
                    }
                    else if (this.state == this.states[49])
                    {
                        GameController.playMusicTrack(8, 1);
                        turnFree(0, 720);
                        this.flipped = (!this.flipped);
                        this.needsRedraw = true;
                        changeState(this.states[32]);
                    }
                    else if (this.state == this.states[50])
                    {
                        // Thrown state 50 only flips the victim's facing, without moving it.
                        GameController.playMusicTrack(8, 1);
                        this.flipped = (!this.flipped);
                        this.needsRedraw = true;
                        changeState(this.states[32]);
                    }
                    else if (this.state == this.states[25])
                    {
                        // The thrower deals the throw damage only here, when its own state 25
                        // finishes, not at hitStart. Types 0, 1 and 3 also reposition by 144, 88
                        // and 320 units (about 20.6, 12.6 and 45.9 degrees). Type 1 keeps its
                        // facing, and the other types flip.
                        switch (this.type)
                        {
                        case 0:
                            turnFree(0, 144);
                            changeState(this.states[0]);
                            this.flipped = (!this.flipped);
                            this.opponent.health -= this.states[25].damage;
                            break;
                        case 1:
                            turnFree(0, 88);
                            changeState(this.states[0]);
                            this.opponent.health -= this.states[25].damage;
                            break;
                        case 2:
                            changeState(this.states[0]);
                            this.flipped = (!this.flipped);
                            this.opponent.health -= this.states[25].damage;
                            break;
                        case 3:
                            turnFree(0, 320);
                            changeState(this.states[0]);
                            this.flipped = (!this.flipped);
                            this.opponent.health -= this.states[25].damage;
                        }
                    }
                    else if (this.state == this.states[34])
                        changeState(this.states[38]);
                    else if (this.state == this.states[35])
                        changeState(this.states[39]);
                    else if (this.state == this.states[36])
                        changeState(this.states[40]);
                    else if (this.state == this.states[37])
                        changeState(this.states[0]);
                    else if (this.state == this.states[41])
                        changeState(this.states[45]);
                    else if (this.state == this.states[42])
                        changeState(this.states[46]);
                    else if (this.state == this.states[43])
                        changeState(this.states[47]);
                    else if (this.state == this.states[30])
                    {
                        // Types 0..2 loop state 30 by restarting it at a per-type frame position
                        // (871, 1018 or 879) rather than at its start. Type 3 leaves 30 for idle.
                        if (this.type != 3)
                        {
                            changeState(this.states[30]);
                            switch (this.type)
                            {
                            case 0:
                                this.state.position = 871;
                                break;
                            case 1:
                                this.state.position = 1018;
                                break;
                            case 2:
                                this.state.position = 879;
                            }
                        }
                        else
                        {
                            changeState(this.states[0]);
                        }
                    }
                    else if (this.state == this.states[44])
                        changeState(this.states[32]);
                    else
                        changeState(this.states[0]);
                }
                else if (this.nextStateTicks == 0)
                    changeState(this.nextState);
                else {
                    changeState(this.states[0]);
                }
            // Timed transition countdown. It fires the queued state once nextStateTicks reaches zero,
            // so a value of N waits N ticks.
            if ((this.nextStateTicks > 0) && (--this.nextStateTicks == 0) && (this.nextState != null))
            {
                changeState(this.nextState);
            }
        }
        else
        {
            // Dead branch. States 33 and 48 and the get-up 21 go straight to 32; any other state
            // but 18 and 32 is forced into 18. When 18 finishes, the fighter settles into 32, where
            // it stays.
            if ((this.state == this.states[33]) || (this.state == this.states[48]))
            {
                this.needsRedraw = true;
                changeState(this.states[32]);
            }
            else if (this.state == this.states[21])
            {
                changeState(this.states[32]);
            }
            else if ((this.state != this.states[18]) && (this.state != this.states[32]))
            {
                changeState(this.states[18]);
            }
            // In the dead branch, only state 18 has a follow-up. Once in 32, a finished animation
            // just stays there.
            if (!this.state.advance())
            {
                if (this.state == this.states[18])
                    changeState(this.states[32]);
            }
        }
        // Any change to the opponent's health during this update triggers one 200 vibration for
        // the opponent.
        if (previousHealth != this.opponent.health)
        {
            GameController.vibrateOnHit(200, this.opponent);
            if (((Game.gameMode == 1) || (Game.gameMode == 0)) && (this.opponent == Game.player))
            {
                // In modes 0 and 1, damage to the player costs 100 points per health point, never
                // below 0. For example, health 60 to 52 subtracts 800.
                Game.score -= ((previousHealth - this.opponent.health) * 100);
                Game.score = Math.max(0, Game.score);
            }
            else if ((Game.gameMode == 2) && (this.opponent == Game.enemy))
            {
                // In mode 2, each damaging update on the enemy adds a flat 100, whatever the
                // damage amount.
                Game.score += 100;
            }
        }
    }

    /**
     * Draws the portrait frame at (x, y). anchor -1 selects the in-fight layout; any other value
     * draws frame and portrait with that same anchor at the same point.
     */
    public final void draw(Graphics graphics, int x, int y, int anchor)
    {
        if (anchor == -1)
        {
            frameSprite.draw(graphics, x, y, Graphics.HCENTER | Graphics.VCENTER);
            // With anchor -1 the frame is centred on (x, y), and the portrait sits in its
            // bottom-left corner inset by 4 pixels. Game.player gets the normal portrait and any
            // other fighter the mirrored one.
            if (this == Game.player)
                GameController.imageBank.drawFrame(graphics, x - frameSprite.width / 2 + 4, y + frameSprite.height / 2 - portraits[this.type].height - 4, portraits[this.type]);
            else
                GameController.imageBank.drawFrame(graphics, x - frameSprite.width / 2 + 4, y + frameSprite.height / 2 - portraits[this.type].height - 4, mirroredPortraits[this.type]);
        }
        else
        {
            frameSprite.draw(graphics, x, y, anchor);
            // The non-fight layout always uses the unmirrored portrait, whichever fighter is
            // drawn.
            portraits[this.type].draw(graphics, x, y, anchor);
        }
    }

    /**
     * Draws the fighter's name from StringTable with the primary font, centred on (x, y). The
     * active font stays switched after the call.
     */
    public final void drawLabel(Graphics graphics, int x, int y)
    {
        BitmapFont.setActiveFont(GameController.primaryFont);
        BitmapFont.draw(graphics, StringTable.getText(nameTextIds[this.type]), x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws the combo banner while comboActive. bannerPhase 0 starts both halves at mid-screen, 1
     * slides them apart by bannerStep per call, phases 2..5 hold for four calls, and phase 6
     * stays. From phase 2 on, the step digit drops 8 pixels per call and stops at y = 50.
     */
    public final void drawEffect(Graphics graphics)
    {
        if (!this.comboActive)
            return;
        switch (this.bannerPhase)
        {
        // Phase 0 only positions the banner and draws nothing, so the banner first appears on the
        // next call.
        case 0:
            this.bannerX = (GameCanvas.screenWidth / 2);
            this.slideOffset = (GameCanvas.screenWidth / 2);
            this.bannerPhase += 1;
            break;
        case 1:
            this.bannerX += this.bannerStep;
            // For example, with screen width 240 and sprite width 100, bannerX starts at 120 and
            // phase 1 ends once it reaches 170: the seventh call brings it to 176.
            if (this.bannerX >= GameCanvas.screenWidth / 2 + comboSprite.width / 2)
                this.bannerPhase += 1;
            // The first clip shows only the band from y 50 downward and the second only the band
            // above 50. The lower half of the sprite is drawn at bannerX and the upper half at
            // comboSprite.width - bannerX, so the two halves slide in opposite directions.
            graphics.setClip(0, 50, GameCanvas.screenWidth, comboSprite.height);
            comboSprite.draw(graphics, this.bannerX, 50, Graphics.HCENTER | Graphics.VCENTER);
            graphics.setClip(0, 50 - comboSprite.height, GameCanvas.screenWidth, comboSprite.height);
            comboSprite.draw(graphics, comboSprite.width - this.bannerX, 50, Graphics.HCENTER | Graphics.VCENTER);
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            graphics.setClip(0, 50, GameCanvas.screenWidth, comboSprite.height);
            // From phase 2 on, the halves are anchored by their right and left edges instead of
            // centred, so they hold still at the final bannerX.
            comboSprite.draw(graphics, this.bannerX, 50, Graphics.RIGHT | Graphics.VCENTER);
            graphics.setClip(0, 50 - comboSprite.height, GameCanvas.screenWidth, comboSprite.height);
            comboSprite.draw(graphics, comboSprite.width - this.bannerX, 50, Graphics.LEFT | Graphics.VCENTER);
            this.bannerPhase += 1;
            break;
        case 6:
            this.slideOffset += this.slideDelta;
            graphics.setClip(0, 50, GameCanvas.screenWidth, comboSprite.height);
            comboSprite.draw(graphics, this.bannerX, 50, Graphics.RIGHT | Graphics.VCENTER);
            graphics.setClip(0, 50 - comboSprite.height, GameCanvas.screenWidth, comboSprite.height);
            comboSprite.draw(graphics, comboSprite.width - this.bannerX, 50, Graphics.LEFT | Graphics.VCENTER);
        }
        if (this.bannerPhase >= 2)
        {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            xSprite.draw(graphics, this.bannerX, 50, Graphics.LEFT | Graphics.VCENTER);
            // The digit is drawn immediately right of the "x" sprite, which starts at bannerX.
            // comboStep picks one of the digit sprites 1..4, and any other value draws no digit.
            int digitX = this.bannerX + xSprite.width;
            comboDigitY += 8;
            if (comboDigitY > 50)
                comboDigitY = 50;
            switch (this.comboStep)
            {
            case 1:
                digit1Sprite.draw(graphics, digitX, comboDigitY, Graphics.LEFT | Graphics.VCENTER);
                break;
            case 2:
                digit2Sprite.draw(graphics, digitX, comboDigitY, Graphics.LEFT | Graphics.VCENTER);
                break;
            case 3:
                digit3Sprite.draw(graphics, digitX, comboDigitY, Graphics.LEFT | Graphics.VCENTER);
                break;
            case 4:
                digit4Sprite.draw(graphics, digitX, comboDigitY, Graphics.LEFT | Graphics.VCENTER);
            }
        }
    }

    /**
     * Moves displayHealth 2 points per call toward health and never overshoots. For example,
     * health 95 and display 100 give 98, then 96, then 95 after the clamp.
     */
    public final int updateDisplayHealth()
    {
        if (this.health < this.displayHealth)
        {
            this.displayHealth -= 2;
            if (this.health > this.displayHealth)
                this.displayHealth = this.health;
        }
        else if (this.health > this.displayHealth)
        {
            this.displayHealth += 2;
            if (this.health < this.displayHealth)
                this.displayHealth = this.health;
        }
        return this.displayHealth;
    }

    /**
     * Plain type test. Other code can use it instead of reading type.
     */
    public final boolean isTypeZero()
    {
        if (this.type == 0)
            return true;
        return false;
    }

    public final boolean isTypeThree()
    {
        if (this.type == 3)
            return true;
        return false;
    }

    /**
     * nextInt() % 4 lies in -3..3, and abs folds it into 0..3. For example, -7 % 4 = -3 gives type
     * 3.
     */
    public static int randomType()
    {
        return Math.abs(Main.random.nextInt() % 4);
    }

    /**
     * Any health of 0 or less counts as dead, including negative values left by a large hit.
     */
    public final boolean isAlive()
    {
        if (this.health > 0)
            return true;
        return false;
    }

    /**
     * Always returns to idle through changeState, which also clears any queued state other than
     * 30. Health is restored to 100 only when asked.
     */
    public final void revive(boolean resetHealth)
    {
        if (resetHealth)
            this.health = 100;
        changeState(this.states[0]);
    }

    /**
     * Only sets the flag. It does not toggle it, and it does not reposition the fighter.
     */
    public final void setFlipped()
    {
        this.flipped = true;
    }

    /**
     * Moves this fighter along the circle within the gap limits. Mapped back to the caller's
     * direction, direction 1 is refused once angleGap >= 80, and direction 0 once angleGap <=
     * gapLimit. A refused move changes nothing, not even Game.pushActive.
     */
    private void turn(int direction, int amount)
    {
        // For an unflipped fighter the caller's directions are swapped, so the same caller
        // direction moves the angle one way or the other depending on facing.
        if (!this.flipped)
            if (direction == 1)
                direction = 0;
            else if (direction == 0)
                direction = 1;
        if ((angleGap >= 80.0F) && (((this.flipped) && (direction == 1)) || ((!this.flipped) && (direction == 0))))
        {
            return;
        }
        if ((angleGap <= gapLimit) && (((this.flipped) && (direction == 0)) || ((!this.flipped) && (direction == 1))))
        {
            return;
        }
        // amount*180 is integer arithmetic before the float division. For example, amount 16 gives
        // 2880/1256, about 2.29 degrees, and amount 40 about 5.73 degrees.
        float degrees = amount * 180 / (400 * 3.14F);
        switch (direction)
        {
        case 0:
            this.turnAmount -= amount;
            this.angle -= degrees;
            Game.pushActive = false;
            break;
        case 1:
            this.turnAmount += amount;
            this.angle += degrees;
            Game.pushActive = false;
        }
        // Recomputes offsets and the shared gap at once, so later reach checks in the same update
        // already see the new angleGap.
        updateOffsets();
    }

    /**
     * Same movement as turn, but with no gap checks, so throws and reactions can carry a fighter
     * past 80 degrees or below gapLimit.
     */
    private void turnFree(int direction, int amount)
    {
        if (!this.flipped)
            if (direction == 1)
                direction = 0;
            else if (direction == 0)
                direction = 1;
        float degrees = amount * 180 / (400 * 3.14F);
        switch (direction)
        {
        case 0:
            this.turnAmount -= amount;
            this.angle -= degrees;
            Game.pushActive = false;
            break;
        case 1:
            this.turnAmount += amount;
            this.angle += degrees;
            Game.pushActive = false;
        }
        updateOffsets();
    }

    /**
     * Places the fighter on a radius-500 circle from its angle, truncated to whole degrees. In
     * the result phases (Game.phase 4 and 5), the shared centre and gap are left frozen. Both
     * Game.player and Game.enemy must already exist here.
     */
    public final void updateOffsets()
    {
        // Only the truncated whole-degree angle is used. For example, angle 30.9 uses 30 degrees,
        // giving offsetX about 250 and offsetY about 433.
        this.offsetY = (int)(SinCosTable.cosDegrees((int)this.angle) * 500.0D);
        this.offsetX = (int)(SinCosTable.sinDegrees((int)this.angle) * 500.0D);
        if ((Game.phase != 4) && (Game.phase != 5))
        {
            // For example, player at 10.6 and enemy at 30.2 give angleCenter (40.8/2 = 20.4)
            // truncated to 20, and angleGap 19.6 truncated to 19.
            angleCenter = (int)((Game.player.angle + Game.enemy.angle) / 2.0F);
            angleGap = (int)Math.abs(Game.player.angle - Game.enemy.angle);
        }
    }

    /**
     * In mode 3 only actions -1, 19 and 8 are allowed, and everything else becomes -1. A new
     * action clears actionStarted and followUpChecked, and restarts the timer.
     */
    public final void setAction(int action)
    {
        if ((Game.gameMode == 3) && (action != -1) && (action != 19) && (action != 8))
            action = -1;
        this.action = action;
        this.actionStarted = false;
        this.followUpChecked = false;
        this.actionStartTime = System.currentTimeMillis();
        switch (this.action)
        {
        case -1:
            // actionDuration = nextInt(range[1] + 1) + range[0], so the second entry is a span added
            // to the minimum. For example, {1000, 500} gives 1000..1500 inclusive. Actions without a
            // case keep the previous actionDuration.
            this.actionDuration = (Main.random.nextInt(Game.idleTimeRange[1] + 1) + Game.idleTimeRange[0]);
            break;
        case 19:
            this.actionDuration = (Main.random.nextInt(Game.lyingTimeRange[1] + 1) + Game.lyingTimeRange[0]);
            break;
        case 21:
        case 26:
            this.actionDuration = (Main.random.nextInt(Game.crouchTimeRange[1] + 1) + Game.crouchTimeRange[0]);
            break;
        case 6:
            this.actionDuration = (Main.random.nextInt(Game.retreatTimeRange[1] + 1) + Game.retreatTimeRange[0]);
            break;
        case 7:
            this.actionDuration = (Main.random.nextInt(Game.approachTimeRange[1] + 1) + Game.approachTimeRange[0]);
            break;
        }
    }

    /**
     * Returns a fresh Character of the next type with full health and no opponent set, or this
     * same object at type 3. previousType works the same way toward type 0.
     */
    public final Character nextType()
    {
        // The new fighter runs the constructor again, so all shared sprites are reloaded and the
        // returned object has a fresh state set, health 100 and an idle action timer.
        if (this.type < 3)
            return new Character(this.type + 1);
        return this;
    }

    public final Character previousType()
    {
        if (this.type > 0)
            return new Character(this.type - 1);
        return this;
    }
}
