import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One frame: either a rectangle of a SpriteSheet (drawn through the sheet's pre-transformed
 * sprites) or a standalone image.
 */
public final class SpriteFrame {
    public Image image;
    public int width;
    public int height;
    public int srcX;
    public int srcY;
    public int transform;
    private SpriteSheet sheet;

    /**
     * Only frames built this way may call setTransform, which reads the sheet's size.
     */
    public SpriteFrame(SpriteSheet sheet) {
        this.sheet = sheet;
    }

    public SpriteFrame(int x, int y, int w, int h, Image image) {
        srcX = x;
        srcY = y;
        width = w;
        height = h;
        this.image = image;
    }

    /**
     * 1 rotates by 270, 2 by 90 and 3 mirrors, as the sheet's rot270Sprite, rot90Sprite and
     * mirrorSprite do; the rectangle is moved into that sprite's coordinates, so a rotated frame
     * swaps its width and height.
     */
    public final void setTransform(int transform) {
        // The rectangle is moved in place, so each frame must be transformed at most once.
        this.transform = transform;
        int sheetWidth = sheet.sheetWidth;
        int sheetHeight = sheet.sheetHeight;
        int x = srcX;
        int y = srcY;
        int w = width;
        // w is saved because width is overwritten before height takes its value.
        switch (transform) {
            case 1:
                // On a sheet 100 wide, x=10, y=5, w=20, h=30 gives srcX 5, srcY 70, width 30 and
                // height 20.
                srcX = y;
                srcY = sheetWidth - x - w;
                width = height;
                height = w;
                break;
            case 2:
                // height is still the old value here. With sheetHeight 80 the same frame gives
                // srcX 45 and srcY 10.
                srcX = sheetHeight - y - height;
                srcY = x;
                width = height;
                height = w;
                break;
            case 3:
                // A mirror keeps y and the size: x=10, w=20 on a sheet 100 wide gives srcX 70.
                srcX = sheetWidth - x - w;
                break;
        }
    }

    /**
     * anchor takes the Graphics anchor bits; 0 is top-left.
     */
    public final void draw(Graphics g, int x, int y, int anchor) {
        // HCENTER wins over RIGHT. An odd width rounds down: width 15 moves x by 7.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        if (sheet != null) {
            sheet.drawFrame(g, x, y, this);
        } else {
            // A standalone image ignores transform and draws its region untransformed.
            g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void draw(Graphics g, int x, int y) {
        draw(g, x, y, 0);
    }
}
