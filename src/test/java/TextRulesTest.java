/*
 * Checks BitmapFont's wrapping and anchored drawing with the secondary font, after Phone.start
 * sets up the device. The one-time setup measures six capital Ws, and the wrapping tests use that
 * as their width limit. Those tests compare wrapText's lines with expected splits, then join the
 * lines again to show that no character is lost. The alignment test draws "WW" into an off-screen
 * image and scans it for the first lit column.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BitmapFont's wrapping and alignment, drawn through the system font as the game draws them.
 */
public class TextRulesTest {
    private static int sixLetters;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // Set before measuring, so the static width calls below use the font the alignment test
        // draws with.
        BitmapFont.setActiveFont(GameController.secondaryFont);
        sixLetters = BitmapFont.getStringWidth("WWWWWW");
    }

    @Test
    public void barBreaksAndWordsWrapWithinTheWidth() {
        assertArrayEquals(new String[] {"AB CD", "EF"}, BitmapFont.wrapText("AB CD|EF", '|', 1000));
        assertArrayEquals(new String[] {"AB CD:"}, BitmapFont.wrapText("AB CD:", '|', 1000));
        String text = "one two three four five six seven";
        String[] lines = BitmapFont.wrapText(text, '|', sixLetters);
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Trimmed because a line keeps its trailing space, as the exact rejoin below requires.
            assertTrue(lines[i], BitmapFont.getStringWidth(lines[i].trim()) < sixLetters);
            joined.append(lines[i]);
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void anOverlongWordSplitsAtItsCaretElseAtTheWidth() {
        assertEquals("abcdefgh", BitmapFont.wrapText("abcdefgh^ijklmnopqrstu end", '|', sixLetters)[0]);
        // With no caret, the split falls where the width runs out: nine lowercase letters fit
        // under six Ws.
        assertEquals("abcdefghi", BitmapFont.wrapText("abcdefghijklmnopqrstu end", '|', sixLetters)[0]);
        assertEquals("^abcdefg", BitmapFont.wrapText("^abcdefghijklmnopqrstu end", '|', sixLetters)[0]);
    }

    @Test
    public void alignmentPlacesTheTextAroundItsPoint() {
        // Centre anchor puts the left edge half the text width (integer division) left of x = 50.
        assertEquals(50 - BitmapFont.getStringWidth("WW") / 2, leftmostInk(Graphics.HCENTER));
        assertEquals(50 - BitmapFont.getStringWidth("WW"), leftmostInk(Graphics.RIGHT));
        assertEquals(50, leftmostInk(Graphics.LEFT));
    }

    /** The first column drawn, shadow aside (it lies one pixel to each side). */
    private static int leftmostInk(int anchor) {
        Image image = Image.createImage(100, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 40);
        GameController.secondaryFont.drawAligned(g, "WW", 50, 10, anchor);
        int[] pixels = new int[100 * 40];
        image.getRGB(pixels, 0, 100, 0, 0, 100, 40);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 40; y++) {
                // The alpha byte is masked off, so any non-black colour counts as ink against the
                // black fill.
                if ((pixels[y * 100 + x] & 0xFFFFFF) != 0) {
                    // Adds one to step past the shadow column drawn one pixel left of the text.
                    return x + 1;
                }
            }
        }
        // Only reached when nothing was drawn, which fails every alignment assertion.
        return -1;
    }
}
