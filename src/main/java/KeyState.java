/*
 * Turns the canvas's key press and release events into static flags that menus and the fight poll.
 * onKeyEvent stamps lastInputTime, marks touched on a press, records digits by value, then maps
 * soft keys first and directions, fire, 7 and 9 after, by key code or by the canvas's game action.
 * Left and right also write press and release times into Game and set its pending flags on
 * release. clearKeys drops the flags, touched and keys together, and anyKeyHeld reports whether
 * any named flag is still set.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Which keys are held, set from the canvas's key events and read by the menus and the fight.
 * Presses latch until the key is released or clearKeys is called.
 */
public final class KeyState {
    /**
     * Soft key codes, each with an alternative, are compared before game actions, so a soft key
     * sets only selectHeld or softHeld.
     */
    public static int leftSoftCode = -6;
    public static int rightSoftCode = -7;
    public static int leftSoftAltCode = -21;
    public static int rightSoftAltCode = -22;
    public static boolean fireHeld;
    public static boolean selectHeld;
    public static boolean softHeld;
    public static boolean twoHeld;
    public static boolean eightHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean sevenHeld;
    public static boolean nineHeld;
    /** Digit keys 0..9 by their digit. */
    public static boolean[] keys = new boolean[10];
    /** Set by any press, cleared by clearKeys. */
    public static boolean touched;
    public static long lastInputTime = System.currentTimeMillis();

    public static void onKeyEvent(int code, boolean pressed, Canvas canvas) {
        lastInputTime = System.currentTimeMillis();
        if (pressed) {
            touched = true;
        }
        // Digits fill keys besides the flags below: NUM5 sets both keys[5] and fireHeld.
        if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) {
            keys[code - Canvas.KEY_NUM0] = pressed;
        }
        // Soft keys return before getGameAction, so they never set a direction or fire flag as
        // well.
        if (code == leftSoftCode || code == leftSoftAltCode) {
            selectHeld = pressed;
            return;
        }
        if (code == rightSoftCode || code == rightSoftAltCode) {
            softHeld = pressed;
            return;
        }
        int action = 0;
        // If getGameAction throws for an unknown code, action stays 0, which equals none of UP,
        // DOWN, LEFT, RIGHT or FIRE, so only the key code checks can match.
        try {
            action = canvas.getGameAction(code);
        } catch (Exception ex) {
        }
        // The else-if chain sets at most one flag per event, and earlier branches win when a code
        // and an action point to different ones.
        if (code == Canvas.KEY_NUM2 || action == Canvas.UP) {
            twoHeld = pressed;
        } else if (code == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            eightHeld = pressed;
        } else if (code == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
            leftHeld = pressed;
            if (pressed) {
                // Only the release sets leftPending; nothing in this class clears it, nor
                // rightPending below.
                Game.leftPressTime = lastInputTime;
            } else {
                Game.leftPending = true;
                Game.leftReleaseTime = lastInputTime;
            }
        } else if (code == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
            rightHeld = pressed;
            if (pressed) {
                Game.rightPressTime = lastInputTime;
            } else {
                Game.rightPending = true;
                Game.rightReleaseTime = lastInputTime;
            }
        } else if (code == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
            fireHeld = pressed;
        } else if (code == Canvas.KEY_NUM7) {
            sevenHeld = pressed;
        } else if (code == Canvas.KEY_NUM9) {
            nineHeld = pressed;
        }
    }

    /**
     * lastInputTime and the left and right times and pending flags in Game are left as they are.
     */
    public static void clearKeys() {
        fireHeld = false;
        selectHeld = false;
        softHeld = false;
        twoHeld = false;
        eightHeld = false;
        leftHeld = false;
        rightHeld = false;
        sevenHeld = false;
        nineHeld = false;
        touched = false;
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
        }
    }

    /**
     * keys and touched are not consulted, so a held digit that set no flag above leaves this
     * false.
     */
    public static boolean anyKeyHeld() {
        return fireHeld || selectHeld || softHeld || twoHeld || eightHeld || leftHeld || rightHeld || sevenHeld || nineHeld;
    }
}
