import javax.microedition.lcdui.Canvas;

/**
 * Starts the game once per test JVM in MicroEmulator's headless mode, the way the phone starts it,
 * and presses its keys.
 */
public final class Phone {
    /**
     * Codes of the left and right soft keys as the canvas receives them.
     */
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int FIRE = Canvas.KEY_NUM5;
    /**
     * Guards Headless.main so the emulator starts at most once per JVM; start is synchronized for
     * this.
     */
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "Main"});
        }
        // Awaited even when already started: a menu screen (4) and a few frames drawn, so the loop
        // is running.
        waitFor(() -> Main.game != null && GameController.screenState == 4 && Main.frameCount > 2, 20000);
    }

    /**
     * Starts the MIDlet again after it ended, as the phone's launcher does; what the game keeps in
     * static fields stays, as it would not on a phone, so the start screen is waited for anew. The old
     * loop thread must have ended first: its notifyDestroyed would otherwise end the new MIDlet.
     */
    public static void restart(Thread oldLoop) throws Exception {
        waitFor(() -> !oldLoop.isAlive(), 5000);
        // Reset so the waits in start see the new MIDlet's values, not those the old one left.
        Main.game = null;
        GameController.screenState = 0;
        Main.frameCount = 0;
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "Main"});
        start();
        startToMainMenu();
    }

    /** Started for the first time: the notice (30), the sound prompt (3) answered no, the main menu. */
    public static void startToMainMenu() throws Exception {
        start();
        // The notice (30) appears only on a first start; later calls just wait for the main menu.
        if (GameMenu.getMenuState() == 30) {
            press(FIRE);
            waitMenu(3);
            press(SOFT_RIGHT);
        }
        waitMenu(0);
    }

    /** Holds the key for a few frames, so the game loop sees it, then lets it go. */
    public static void press(int code) throws InterruptedException {
        Main.canvas.keyPressed(code);
        // Held long enough for the loop's key poll to see the press, then released.
        Thread.sleep(200);
        Main.canvas.keyReleased(code);
        Thread.sleep(150);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The states in the message show which screen the wait stuck on.
                throw new AssertionError("timed out; menuState=" + GameMenu.getMenuState() + " screenState=" + GameController.screenState);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the loop has ended the frame it is in, so what that frame writes after a change seen is done. */
    public static void waitFrameEnd() throws InterruptedException {
        // A change in the frame count means the frame in progress when this was called has
        // finished.
        int frame = Main.frameCount;
        waitFor(() -> Main.frameCount > frame, 3000);
    }

    public static void waitMenu(int state) throws InterruptedException {
        // Both are needed: the menu state keeps its value after the game leaves the menu screens.
        waitFor(() -> GameController.screenState == 4 && GameMenu.getMenuState() == state, 10000);
    }

    /** GameMenu's private cursor and last index, read as a tester would see them on screen. */
    public static int menuField(String name) throws Exception {
        java.lang.reflect.Field field = GameMenu.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    /** Moves the cursor down (8) to the item at index and selects it. */
    public static void choose(int index) throws Exception {
        // At most 20 steps; unlike pick, fire is pressed even if the index was not reached.
        for (int i = 0; i < 20 && menuField("menuCursor") != index; i++) {
            press(Canvas.KEY_NUM8);
        }
        press(FIRE);
    }

    /** From any menu screen back to the main menu through the right soft key. */
    public static void toMainMenu() throws InterruptedException {
        // At most six backs; if the main menu is not reached by then, waitMenu times out.
        for (int i = 0; i < 6 && GameMenu.getMenuState() != 0; i++) {
            press(SOFT_RIGHT);
        }
        waitMenu(0);
    }
}
