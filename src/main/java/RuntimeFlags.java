/**
 * Global switches: skipFrameDelay is read by the main loop, soundSupported by the menu's sound
 * and music code and by the exit code. debugMode is read nowhere.
 */
public final class RuntimeFlags {
    public static boolean skipFrameDelay = false;
    public static boolean debugMode = false;
    public static boolean soundSupported = true;
}
