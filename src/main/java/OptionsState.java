import javax.microedition.lcdui.Display;

/**
 * The player's sound and vibration settings.
 */
public final class OptionsState {
    public static boolean soundOn = true;
    public static boolean vibrationOn = true;

    /**
     * Vibrates for ms milliseconds, only while vibration is switched on.
     */
    public static void vibrate(int ms) {
        if (vibrationOn) {
            // Main.instance must already be set, since its Display does the vibrating.
            Display.getDisplay(Main.instance).vibrate(ms);
        }
    }
}
