/*
 * Full-screen canvas that hands painting to Main.game and key events to KeyState, and turns
 * soft-key commands into the matching key presses, swapped when softKeysSwapped is set. While
 * wrongOrientation is set, painting shows a centred warning image on black and key events are
 * dropped. Hiding the canvas pauses the game, and showing it resumes the music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements CommandListener {
    public static int screenWidth;
    public static int screenHeight;
    public static boolean softKeysSwapped = false;
    public static Command softKeyLeft = new Command("", Command.OK, 1);
    public static Command softKeyRight = new Command("", Command.SCREEN, 2);
    private static SpriteFrame warningSprite = null;
    public static boolean wrongOrientation = false;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    /**
     * serviceRepaints blocks until paint has run, so each call from the main loop finishes drawing
     * the frame before it returns.
     */
    public final void redraw() {
        repaint();
        serviceRepaints();
    }

    /**
     * Without swapping, the left command presses the left soft code and the right command presses
     * the right one; with swapping they trade places. Other commands are ignored.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == softKeyLeft) {
            if (!softKeysSwapped) {
                keyPressed(KeyState.leftSoftCode);
                return;
            }
        } else {
            if (command != softKeyRight) {
                return;
            }
            if (softKeysSwapped) {
                keyPressed(KeyState.leftSoftCode);
                return;
            }
        }
        keyPressed(KeyState.rightSoftCode);
    }

    public final void paint(Graphics graphics) {
        if (wrongOrientation) {
            drawWarning(graphics);
            return;
        }
        if (Main.game != null) {
            Main.game.paintScreen(graphics);
        }
    }

    public final void sizeChanged(int width, int height) {
        if (GameController.rotateWarning) {
            // Only while rotateWarning is on: a landscape size (width greater than height) sets
            // the flag and a portrait size clears it.
            wrongOrientation = width > height;
        }
    }

    private static void drawWarning(Graphics graphics) {
        int width = Main.canvas.getWidth();
        int height = Main.canvas.getHeight();
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        // Loaded on first need; if loading fails, the sprite stays null, only the black screen is
        // drawn, and loading is tried again on the next paint.
        if (warningSprite == null) {
            try {
                Image image = Image.createImage("/rotwarn.png");
                warningSprite = new SpriteFrame(0, 0, image.getWidth(), image.getHeight(), image);
            } catch (Exception ex) {
            }
        }
        if (warningSprite != null) {
            warningSprite.draw(graphics, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static boolean openUrl(String url) {
        boolean requested = false;
        try {
            // platformRequest's result is returned as it is, and an exception gives false.
            requested = Main.instance.platformRequest(url);
        } catch (Exception ex) {
        }
        return requested;
    }

    public final void keyPressed(int keyCode) {
        if (wrongOrientation) {
            return;
        }
        KeyState.onKeyEvent(keyCode, true, this);
    }

    public final void keyReleased(int keyCode) {
        // Releases are dropped while the orientation is wrong; when skeyReleasedWarning is set,
        // releases of all four soft key codes are dropped as well.
        if (!wrongOrientation && (!GameController.skeyReleasedWarning || keyCode != KeyState.leftSoftCode && keyCode != KeyState.leftSoftAltCode && keyCode != KeyState.rightSoftCode && keyCode != KeyState.rightSoftAltCode)) {
            KeyState.onKeyEvent(keyCode, false, this);
            return;
        }
    }

    /**
     * The game is paused when the canvas is hidden and its music resumed when it is shown again,
     * matching pauseApp and startApp.
     */
    public final void hideNotify() {
        try {
            GameController.pauseGame();
        } catch (Exception ex) {
        }
    }

    public final void showNotify() {
        try {
            GameController.resumeMusic();
        } catch (Exception ex) {
        }
    }
}
