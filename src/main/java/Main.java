/*
 * MIDlet entry point whose constructor starts the game thread at once. run waits until startApp
 * sets running, then builds the GameController. It then loops, updating and synchronously
 * redrawing each frame, until destroyApp clears running, and finally cleans up and ends the
 * MIDlet. The static fields are shared handles that other classes reach through Main.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet implements Runnable {
    public static boolean running;
    public static Main instance;
    public static GameController game;
    public static Thread thread;
    public static GameCanvas canvas;
    public static Random random;
    public static long lastFrameTime;
    public static int frameCount;
    private boolean destroyed;

    public Main() {
        instance = this;
        canvas = new GameCanvas();
        thread = new Thread(this);
        // The thread starts before startApp, which is why run spins until running is set.
        thread.start();
    }

    public static InputStream getResource(String path) {
        return instance.getClass().getResourceAsStream(path);
    }

    private static void initGame() {
        try {
            random = new Random(System.currentTimeMillis());
            game = new GameController();
            // Exceptions are swallowed here; game stays null if its constructor fails, and paint
            // checks for that.
            game.initialize();
        } catch (Exception ex) {
        }
    }

    public final void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        running = true;
        try {
            GameController.resumeMusic();
        } catch (Exception ex) {
        }
    }

    public final void pauseApp() {
        try {
            GameController.pauseGame();
        } catch (Exception ex) {
        }
    }

    public final void destroyApp(boolean force) {
        // The platform's call and the loop's own after it clean up once.
        if (destroyed) {
            return;
        }
        destroyed = true;
        // The music player is stopped and closed only when the game has sound.
        if (RuntimeFlags.soundSupported) {
            GameController.stopMusic();
            GameController.musicPlayer.close();
        }
        AppConfig.saveTables();
        SaveStore.saveRecords();
        Display.getDisplay(this).setCurrent(null);
        running = false;
    }

    public final void run() {
        pauseBriefly();
        while (!running) {
            Thread.yield();
        }
        initGame();
        pauseBriefly();
        lastFrameTime = System.currentTimeMillis();
        while (running) {
            frameCount++;
            Thread.yield();
            GameController.updateGame();
            canvas.redraw();
            long timeToWait;
            // Aims for one frame every 62 ms: a frame that took 20 ms sleeps 42 ms, slower frames
            // do not sleep, and skipFrameDelay turns pacing off.
            if (!RuntimeFlags.skipFrameDelay && (timeToWait = 62L - (System.currentTimeMillis() - lastFrameTime)) > 0L) {
                try {
                    Thread.sleep(timeToWait);
                } catch (InterruptedException ex) {
                }
            }
            lastFrameTime = System.currentTimeMillis();
        }
        // The destroyed flag turns this into a no-op if the platform has already called
        // destroyApp.
        destroyApp(false);
        thread = null;
        pauseBriefly();
        notifyDestroyed();
    }

    public static void pauseBriefly() {
        // Requests garbage collection, then sleeps 250 ms unless skipFrameDelay is set.
        System.gc();
        if (!RuntimeFlags.skipFrameDelay) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException ex) {
            }
        }
    }
}
