/*
 * Loads a sprite sheet from a '.dat' frame table and the matching image, and draws named frames
 * from it. The constructor maps each frame name to its {x, y, width, height} rectangle and builds
 * four Sprite objects over one image, one per transform. loadFrame turns a name, with an optional
 * '_up', '_dn' or '_mr' suffix, into a SpriteFrame. That frame holds the rectangle and transform
 * number, or a standalone '/res/' image when the sheet lacks the name. drawFrame then clips to the
 * frame and paints the matching sprite.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
    public Hashtable frameRects;
    public Sprite baseSprite;
    public Sprite rot270Sprite;
    public Sprite rot90Sprite;
    public Sprite mirrorSprite;
    public int sheetWidth;
    public int sheetHeight;

    public static final String constantString = new String(AppConfig.textData);

    public SpriteSheet(String name) throws IOException {
        frameRects = new Hashtable(200);
        frameRects.clear();

        final DataInputStream in = new DataInputStream(
                Main.getResource(new StringBuffer()
                        .append(name)
                        .append(".dat")
                        .toString()));
        try {
            String line;
            // Each line is name;x;y;width;height, and fields past the fifth are ignored. A shorter
            // line or a non-numeric field throws out of the constructor, while reading ends
            // normally at a null line or an EOFException.
            while ((line = StringTable.readLine(in, false)) != null) {
                final String[] parts = StringTable.split(line, ';');
                final int[] rect = new int[4];
                rect[0] = Integer.parseInt(parts[1]);
                rect[1] = Integer.parseInt(parts[2]);
                rect[2] = Integer.parseInt(parts[3]);
                rect[3] = Integer.parseInt(parts[4]);
                // A repeated name keeps the rectangle read last.
                frameRects.put(parts[0], rect);
            }
        } catch (final EOFException e) {
        }
        in.close();

        Main.pauseBriefly();
        final Image img = GameController.loadImage(name);
        baseSprite = new Sprite(img);
        // The four sprites share one image and differ only in transform; drawFrame picks one by
        // the frame's transform number, 0 to 3.
        rot270Sprite = new Sprite(img);
        rot270Sprite.setTransform(Sprite.TRANS_ROT270);
        rot90Sprite = new Sprite(img);
        rot90Sprite.setTransform(Sprite.TRANS_ROT90);
        mirrorSprite = new Sprite(img);
        mirrorSprite.setTransform(Sprite.TRANS_MIRROR);
        sheetWidth = baseSprite.getWidth();
        sheetHeight = baseSprite.getHeight();
    }

    public final void drawFrame(Graphics g, int x, int y, SpriteFrame frame) {
        if (frame.image != null) {
            // A standalone image is drawn at the top-left anchor, and the clip is restored to the
            // full screen.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(frame.image, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }

        // The clip hides the rest of the sheet, and the sprite is shifted so that sheet pixel
        // (srcX, srcY) lands at (x, y). For example, a frame at (40, 16) drawn at (100, 50) puts
        // the sheet at (60, 34).
        g.setClip(x, y, frame.width, frame.height);
        switch (frame.transform) {
            case 0:
                baseSprite.setPosition(x - frame.srcX, y - frame.srcY);
                baseSprite.paint(g);
                break;
            case 1:
                rot270Sprite.setPosition(x - frame.srcX, y - frame.srcY);
                rot270Sprite.paint(g);
                break;
            case 2:
                rot90Sprite.setPosition(x - frame.srcX, y - frame.srcY);
                rot90Sprite.paint(g);
                break;
            case 3:
                mirrorSprite.setPosition(x - frame.srcX, y - frame.srcY);
                mirrorSprite.paint(g);
                break;
        }
        // The full-screen clip is restored on this path too, even for a transform number outside 0
        // to 3, which draws nothing.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public final SpriteFrame loadFrame(String name) {
        int transform = 0;
        int len = name.length();

        // The suffixes are tested independently and their numbers match the cases in drawFrame.
        // For example, "hero_mr" looks up "hero" with transform 3.
        if (name.endsWith("_up")) {
            transform = 1;
            len -= 3;
        }
        if (name.endsWith("_dn")) {
            transform = 2;
            len -= 3;
        }
        if (name.endsWith("_mr")) {
            transform = 3;
            len -= 3;
        }

        final SpriteFrame sprite = new SpriteFrame(this);
        final int[] rect = (int[]) frameRects.get(name.substring(0, len));
        // The fallback uses the full name, suffix included, and returns before setTransform. If
        // the image cannot be created, the frame comes back with only its transform set.
        if (rect == null) {
            // not in the sheet: fall back to a standalone image resource
            try {
                sprite.image = Image.createImage(new StringBuffer()
                        .append("/res/").append(name).toString());
                sprite.width = sprite.image.getWidth();
                sprite.height = sprite.image.getHeight();
                return sprite;
            } catch (final Exception e) {
            }
        } else {
            sprite.srcX = rect[0];
            sprite.srcY = rect[1];
            sprite.width = rect[2];
            sprite.height = rect[3];
        }

        sprite.setTransform(transform);
        return sprite;
    }
}
