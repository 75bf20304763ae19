/*
 * Renders and measures text with glyph-strip bitmap fonts, or with the device font when
 * useSystemFont is set. The constructor loads each page as a PNG strip plus a metrics resource
 * that lists its characters and widths. It then builds running x offsets so that one glyph can be
 * cut from the strip by clipping. Drawing and measuring upper-case the text and take each
 * character from the first page that lists it. The static helpers all act on activeFont, and
 * splitLines uses them to wrap text into lines narrower than a pixel width.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Derived while loading as two thirds of the widest glyph, rounded down by integer division;
     * every space advances the pen by it plus charSpacing.
     */
    private int spaceWidth = 0;
    private Image[] glyphImages;
    /**
     * Per page, the x position of each glyph in the strip: entry i+1 is the sum of widths 0 to i,
     * so widths 5 and 7 give offsets 0, 5 and 12.
     */
    private int[][] glyphOffsets;
    private byte[][] glyphWidths;
    /**
     * Per page, the strings of its records joined in order; a character's position in this string
     * is used as its glyph index into the width and offset arrays.
     */
    private String[] glyphChars;
    /**
     * Read from each page's metrics, so the last page read sets it for the whole font.
     */
    private int charSpacing = 0;
    /**
     * Counts pages whose metrics were read without error; lookups search only pages below this
     * count.
     */
    private int pageCount = 0;
    /**
     * Static: when set, every instance draws and measures with the device font, and an instance
     * built while it is set loads no glyph data, so clearing it later leaves that instance's
     * arrays null.
     */
    public static boolean useSystemFont = false;
    /**
     * Read only on the device-font path, where it swaps the outline and fill colours.
     */
    public boolean shadowed = false;
    public static BitmapFont defaultInstance = null;
    /**
     * Starts null because defaultInstance is still null when this initializer runs; assigning
     * defaultInstance later does not change it.
     */
    public static BitmapFont activeFont = defaultInstance;
    public static byte[] headerA = {80, 81, 87, 69};
    public static byte[] headerB = {89, 84, 73, 76};

    public BitmapFont(String path) {
        if (useSystemFont) {
            return;
        }
        pageCount = 0;
        try {
            // Exactly two pages are loaded.
            glyphChars = new String[2];
            glyphImages = new Image[2];
            glyphOffsets = new int[2][];
            glyphWidths = new byte[2][];
            for (int page = 0; page < glyphImages.length; page++) {
                // A failed image load leaves the outer try, so no later page is loaded.
                glyphImages[page] = Image.createImage(new StringBuffer(String.valueOf(path)).append("font_").append(page)
                        .append(".png").toString());
                StringBuffer buffer = new StringBuffer();
                // The metrics resource has the image's name without the .png extension: a count
                // byte, a spacing byte, then for each glyph a UTF string and a width byte.
                DataInputStream stream = new DataInputStream(Main.getResource(new StringBuffer(String.valueOf(path))
                        .append("font_").append(page).toString()));
                try {
                    byte count = stream.readByte();
                    charSpacing = stream.readByte();
                    // The extra slot holds the end offset of the last glyph.
                    glyphOffsets[page] = new int[count + 1];
                    glyphWidths[page] = new byte[count + 1];
                    for (int index = 0; index < count; index++) {
                        buffer.append(stream.readUTF());
                        glyphWidths[page][index] = stream.readByte();
                        if (spaceWidth < glyphWidths[page][index] / 3 * 2) {
                            // The space width becomes two thirds of the widest glyph's width,
                            // e.g. a width of 9 gives 6.
                            spaceWidth = glyphWidths[page][index] / 3 * 2;
                        }
                        glyphOffsets[page][index + 1] = glyphOffsets[page][index] + glyphWidths[page][index];
                    }
                    stream.close();
                    // Reached only if every record was read; on failure the characters read so far
                    // are still stored below, but the page is not counted.
                    pageCount++;
                } catch (Exception ex) {
                }
                glyphChars[page] = buffer.toString();
            }
        } catch (Exception ex) {
        }
    }

    public final void drawAligned(Graphics g, String text, int x, int y, int align) {
        // Alignment bits: HCENTER centres horizontally, RIGHT right-aligns; BASELINE and VCENTER
        // both centre vertically, BOTTOM bottom-aligns.
        if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
            // Alignment uses the static helpers, which measure with activeFont rather than with
            // this instance.
            x -= getStringWidth(text) >> 1;
        }
        if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= getStringWidth(text);
        }
        if ((align & Graphics.BASELINE) == Graphics.BASELINE) {
            y -= getActiveLineHeight() >> 1;
        }
        if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= getActiveLineHeight();
        }
        if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= getActiveLineHeight() >> 1;
        }
        // Skips text lying wholly above the screen or starting at or below its bottom edge.
        if (y + getActiveLineHeight() < 0 || y >= GameCanvas.screenHeight) {
            return;
        }
        if (useSystemFont) {
            int shadowColor;
            int textColor;
            if (shadowed) {
                shadowColor = 13931067;
                textColor = 0;
            } else {
                shadowColor = 0;
                textColor = 15531956;
            }
            // Draws the text at the four diagonal one-pixel offsets in the outline colour, then
            // draws the fill colour on top, which gives an outline.
            g.setColor(shadowColor);
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(textColor);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int lastGlyphIndex = -1;
        int penX = x;
        // Lookup against the stored characters is case-sensitive, so the text is upper-cased
        // first.
        String upper = text.toUpperCase();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int charPos = 0; charPos < upper.length(); charPos++) {
            if (upper.charAt(charPos) != ' ') {
                int page = 0;
                while (page < pageCount) {
                    // Pages are searched in order, and the first page that contains the character
                    // wins.
                    if ((lastGlyphIndex = glyphChars[page].indexOf(upper.charAt(charPos))) == -1) {
                        page++;
                        continue;
                    }
                    g.clipRect(penX, y, glyphWidths[page][lastGlyphIndex], glyphImages[page].getHeight());
                    // Clips to the glyph's cell and draws the whole strip shifted left by the
                    // glyph's offset, so only that glyph shows: a glyph at offset 12 with width 7,
                    // drawn at penX 30, puts the strip at x 18 with the clip spanning 30 to 37.
                    g.drawImage(glyphImages[page], penX - glyphOffsets[page][lastGlyphIndex], y, Graphics.TOP | Graphics.LEFT);
                    // Restores the clip saved before the loop, so the next glyph and later drawing
                    // are not confined.
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    penX += glyphWidths[page][lastGlyphIndex];
                    penX += charSpacing;
                    break;
                }
                // An unknown character is reported and adds no advance.
                if (lastGlyphIndex == -1) {
                    System.out.println(new StringBuffer("Not_found: ").append(upper.charAt(charPos)).toString());
                }
            } else {
                penX += spaceWidth;
                penX += charSpacing;
            }
        }
    }

    public static void draw(Graphics g, String text, int x, int y, int anchor) {
        activeFont.drawAligned(g, text, x, y, anchor);
    }

    public final int getLineHeight() {
        if (useSystemFont) {
            return Font.getDefaultFont().getHeight();
        }
        // Line height is the height of the first page's strip.
        return glyphImages[0].getHeight();
    }

    public static int getActiveLineHeight() {
        return activeFont.getLineHeight();
    }

    private int measureWidth(String text) {
        // Null or empty text measures 0.
        if (text != null && !text.equals("")) {
            if (useSystemFont) {
                return Font.getDefaultFont().stringWidth(text);
            }
            int width = 0;
            String upper = text.toUpperCase();
            for (int charPos = 0; charPos < upper.length(); charPos++) {
                if (upper.charAt(charPos) != ' ') {
                    for (int page = 0; page < pageCount; page++) {
                        int glyphIndex;
                        if ((glyphIndex = glyphChars[page].indexOf(upper.charAt(charPos))) != -1) {
                            width += glyphWidths[page][glyphIndex];
                            // Every character, the last included, adds charSpacing, which matches
                            // drawAligned's pen advance: widths 5 and 7 with spacing 1 make "AB"
                            // measure 14.
                            width += charSpacing;
                            break;
                        }
                    }
                } else {
                    width += spaceWidth;
                    width += charSpacing;
                }
            }
            return width;
        }
        return 0;
    }

    public static int getStringWidth(String s) {
        return activeFont.measureWidth(s);
    }

    private static String[] splitLines(String str, char breakChar, int maxWidth) {
        int start = 0;
        int len = 0;
        int width = 0;
        String current = "";
        Vector lines = new Vector();
        // Empty input returns an empty array. Text is consumed in runs: the inner scan extends len
        // over word characters until it meets a space, breakChar, '@' or the last character, or
        // until the running width reaches maxWidth, while current gathers the runs of the line
        // being built.
        while (start + len < str.length()) {
            boolean hasCaret = false;
            int caretIndex = 0;
            while (start + len < str.length() - 1 && str.charAt(start + len) != ' ' && str.charAt(start + len) != breakChar && str.charAt(start + len) != '@' && width < maxWidth) {
                // A caret that starts the line is no split point: splitting there would leave
                // an empty line and make no progress.
                if (!hasCaret) {
                    hasCaret = len > 0 && str.charAt(start + len) == '^';
                    caretIndex = len;
                }
                len++;
                // The width grows by each character measured on its own.
                width += getStringWidth(str.substring(start + len - 1, start + len));
            }
            char c;
            // A colon is absorbed into the current word and scanning continues; one that ends the
            // text is its last character.
            if ((c = str.charAt(start + len)) == ':' && start + len < str.length() - 1) {
                len++;
                // The continue skips the width reset, so the word keeps its measured width past
                // the colon.
                continue;
            }
            boolean isLast = start + len == str.length() - 1;
            boolean isDelim = c == ' ' || c == '@';
            boolean isBreak = c == breakChar;
            boolean overflow = width >= maxWidth;
            // A word that overflows and holds a caret is cut back to just before the caret.
            if (overflow && hasCaret) {
                len = caretIndex;
            }
            width = 0;
            if (isDelim || isLast) {
                // The delimiter stays at the end of the run, so lines keep their trailing space or
                // '@'. Tracing "AB CD" with a wide limit: "AB " is appended to current, then "CD"
                // ends the text and "AB CD" is emitted.
                String line = str.substring(start, start + len + 1);
                if (getStringWidth(new StringBuffer(String.valueOf(current)).append(line).toString()) >= maxWidth) {
                    // When current alone is wider than the limit, it is cut into two lines at its
                    // character midpoint.
                    if (getStringWidth(current) > maxWidth) {
                        int mid = current.length() / 2;
                        lines.addElement(current.substring(0, mid));
                        lines.addElement(current.substring(mid));
                    } else {
                        lines.addElement(current);
                    }
                    current = line;
                } else {
                    current = new StringBuffer(String.valueOf(current)).append(line).toString();
                }
                if (isLast) {
                    lines.addElement(current);
                }
                start += len + 1;
                len = 0;
            } else if (overflow || isBreak) {
                // The overflowing or broken run excludes the character that stopped the scan.
                String line = str.substring(start, start + len);
                String finishedLine;
                if (getStringWidth(new StringBuffer(String.valueOf(current)).append(line).toString()) >= maxWidth) {
                    if (!current.equals("")) {
                        lines.addElement(current);
                    }
                    finishedLine = line;
                } else {
                    finishedLine = new StringBuffer(String.valueOf(current)).append(line).toString();
                }
                lines.addElement(finishedLine);
                current = "";
                // A breakChar is consumed; after an overflow, the stopping character starts the
                // next run.
                start += len + (isBreak ? 1 : 0);
                len = 0;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String[] wrapText(String str, char breakChar, int maxWidth) {
        return splitLines(str, breakChar, maxWidth);
    }

    /**
     * Wraps the text that StringTable returns for the id.
     */
    public static String[] wrapTextById(int stringId, char breakChar, int maxWidth) {
        return splitLines(StringTable.getText(stringId), breakChar, maxWidth);
    }

    /**
     * All static drawing, measuring and wrapping helpers act on the font set here.
     */
    public static void setActiveFont(BitmapFont font) {
        activeFont = font;
    }
}
