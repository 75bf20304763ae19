/**
 * Global switches read by the loop, font and exit code.
 */
public final class RuntimeFlags {
    public static boolean skipFrameDelay = false;
    public static boolean debugMode = false;
    public static boolean soundSupported = true;
}
