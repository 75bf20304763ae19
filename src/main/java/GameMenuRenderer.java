/*
 * Draws the game's menu screens with MIDP Graphics: a bricked, animated background with a title
 * and soft-key buttons, clipped scrolling text, a selectable item list, an on-screen character
 * keyboard, a progress bar and a scrollbar. All state is static. loadImages fills the sprite
 * fields, then computeLayout derives pixel metrics from those sprites and the active font, and the
 * draw methods read both on every frame. Many draw methods change the active BitmapFont as a side
 * effect, so callers must set their own font afterwards. Animation timers for the corner flicker,
 * the caret blink and the item scrolling live in static fields and advance only when the matching
 * draw method runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameMenuRenderer {

    /**
     * visibleRows keeps its default of 5 only until computeLayout overwrites it; the unset sizes
     * stay 0 until then.
     */
    public static int menuWidth, visibleRows = 5, rowHeight, keyRowCount, headerHeight, footerHeight, leftMargin, rightMargin, tipMargin = 10, tipTop = 10, centerY;
    public static String[] keyRows;
    /**
     * Keyboard cell size and origin, plus the list area used by drawListPanel, all filled in by
     * computeLayout.
     */
    private static int keyCellHeight, keyCellWidth, keyboardX, keyboardY, listViewHeight, listViewWidth;
    /**
     * Each sprite is null until loadImages assigns it, so every draw method expects loadImages to
     * have run.
     */
    private static SpriteFrame bricks2Tile, bricks1MirroredTile, bricks1Tile, titleImage, menuMiddle, menuCornerMirrored, menuCorner, updateIcon, upArrow, downArrow, softMiddle, softLeft, softRight, leftArrow, rightArrow, softkeyLeft, softkeyLeftDown, softkeyRight, softkeyRightDown, borderHorizontal, borderVertical, slider, scrollTrack, corner1, corner2, corner3, letterA, letterB;
    private static SpriteFrame cornerNet, cornerNetMirrored, netLight, bricksLight, softkeyConnect;
    /**
     * The corner light cycles through animDurations: animFrame is the current step and
     * lastSwitchTime is when that step began.
     */
    private static long lastSwitchTime = 0;
    private static final int[] animDurations = { 3000, 100, 100, 100 };
    private static int animFrame = 0;
    /**
     * Time the keyboard caret was last drawn.
     */
    private static long lastBlinkTime = 0;
    /**
     * Item-scroll state shared by every row that drawScrollingText draws, reset by startScroll: a
     * character window [scrollOffset, scrollEnd) of width scrollWindow, its current text, and the
     * time of the last step.
     */
    private static int scrollOffset;
    private static int scrollEnd;
    private static String scrollText;
    private static int scrollWindow;
    private static long scrollTime;

    /**
     * Derives all layout metrics from the image and font sizes. loadImages must run first, because
     * cornerNetMirrored is read here and is only assigned there.
     */
    public static void computeLayout() {
        SpriteFrame topCorner = GameController.imageBank.loadFrame("corner_2.png");
        // Header and footer each reserve their sprite's height plus 12 px of padding.
        headerHeight = topCorner.height + 12;
        SpriteFrame softBar = GameController.imageBank.loadFrame("soft_middle.png");
        footerHeight = softBar.height + 12;
        // Both side margins are the brick column width plus 5 px.
        leftMargin = rightMargin = GameController.imageBank.loadFrame("bricks_1.png").width + 5;
        // Screen width minus both margins, half a line height and two "W" widths; for example 176
        // - 15 - 15 - 6 - 16 = 124 with 10 px bricks, a 12 px line and an 8 px "W".
        menuWidth = GameCanvas.screenWidth - leftMargin - rightMargin - (BitmapFont.getActiveLineHeight() >> 1) - (BitmapFont.getStringWidth("W") << 1);
        String text;
        // The keyboard text is cut into rows of 6 characters, and any trailing remainder is
        // dropped; a 26-character text gives 4 rows and loses its last 2 characters.
        keyRows = new String[(text = StringTable.getText(29)).length() / 6];
        for (int row = 0; row < keyRows.length; row++) {
            keyRows[row] = text.substring(row * 6, (row + 1) * 6);
        }
        keyRowCount = keyRows.length;
        keyCellHeight = BitmapFont.getActiveLineHeight();
        keyCellWidth = BitmapFont.getStringWidth("W");
        // The 6-column keyboard grid is centred on screen both ways.
        keyboardX = (GameCanvas.screenWidth - 6 * keyCellWidth) / 2;
        keyboardY = (GameCanvas.screenHeight - keyRows.length * keyCellHeight) / 2;
        // minOffset is zero when the top corner, the soft bar and the mirrored corner net all fit
        // on screen. Otherwise it is the negative overflow, which shrinks the list area.
        int minOffset = Math.min(0, GameCanvas.screenHeight - (topCorner.height + softBar.height + cornerNetMirrored.height));
        // A row is a line plus a quarter line, so a 12 px line gives 15 px, and the system font
        // adds another 3 px for 18.
        rowHeight = BitmapFont.getActiveLineHeight() + (BitmapFont.getActiveLineHeight() >> 2);
        if (BitmapFont.useSystemFont) {
            rowHeight += BitmapFont.getActiveLineHeight() >> 2;
        }
        // One row height is reserved, so the list fits (net height - rowHeight) / rowHeight rows.
        // For example, a net 120 high with rows of 15 gives 7 visible rows.
        visibleRows = (cornerNetMirrored.height - rowHeight + minOffset) / rowHeight;
        // At least one row is always shown, and when the screen overflows one more row is given up
        // if more than one remains.
        visibleRows = Math.max(1, visibleRows);
        if (minOffset < 0 && visibleRows > 1) {
            visibleRows--;
        }
        // The list view is the net height less two thirds of a line, shrunk by any overflow; a 12
        // px line takes off 12 - 4 = 8 px.
        listViewHeight = cornerNetMirrored.height - (BitmapFont.getActiveLineHeight() - BitmapFont.getActiveLineHeight() / 3) + minOffset;
        listViewWidth = GameCanvas.screenWidth - leftMargin - rightMargin;
        centerY = GameCanvas.screenHeight >> 1;
    }

    public static void loadImages() {
        softkeyConnect = GameController.imageBank.loadFrame("softkey_connect.png");
        cornerNet = GameController.imageBank.loadFrame("corner_net.png");
        cornerNetMirrored = GameController.imageBank.loadFrame("corner_net.png_mr");
        netLight = GameController.imageBank.loadFrame("net_light.png");
        letterA = GameController.imageBank.loadFrame("letter_a.png");
        letterB = GameController.imageBank.loadFrame("letter_b.png");
        corner1 = GameController.imageBank.loadFrame("corner_1.png");
        corner2 = GameController.imageBank.loadFrame("corner_2.png");
        corner3 = GameController.imageBank.loadFrame("corner_3.png");
        bricksLight = GameController.imageBank.loadFrame("bricks_light.png");
        bricks2Tile = GameController.imageBank.loadFrame("bricks_2.png");
        bricks1MirroredTile = GameController.imageBank.loadFrame("bricks_1.png_mr");
        bricks1Tile = GameController.imageBank.loadFrame("bricks_1.png");
        titleImage = GameController.imageBank.loadFrame("title.png");
        menuMiddle = GameController.imageBank.loadFrame("menu_middle.png");
        menuCornerMirrored = GameController.imageBank.loadFrame("menu_corner.png_mr");
        menuCorner = GameController.imageBank.loadFrame("menu_corner.png");
        updateIcon = GameController.imageBank.loadFrame("upd.png");
        softMiddle = GameController.imageBank.loadFrame("soft_middle.png");
        softLeft = GameController.imageBank.loadFrame("soft_left.png");
        softRight = GameController.imageBank.loadFrame("soft_right.png");
        upArrow = GameController.imageBank.loadFrame("up_arrow.png");
        downArrow = GameController.imageBank.loadFrame("down_arrow.png");
        leftArrow = GameController.imageBank.loadFrame("up_arrow.png_up");
        rightArrow = GameController.imageBank.loadFrame("up_arrow.png_dn");
        softkeyLeft = GameController.imageBank.loadFrame("softkey_left.png");
        softkeyLeftDown = GameController.imageBank.loadFrame("softkey_left_down.png");
        softkeyRight = GameController.imageBank.loadFrame("softkey_right.png");
        softkeyRightDown = GameController.imageBank.loadFrame("softkey_right_down.png");
        borderHorizontal = GameController.imageBank.loadFrame("bord_key_gor.png");
        borderVertical = GameController.imageBank.loadFrame("bord_key_vert.png");
        slider = GameController.imageBank.loadFrame("polzunok.png");
        scrollTrack = GameController.imageBank.loadFrame("skr.png");
    }

    public static void resetItemScroll() {
        // The window spans the screen less one brick column; startScroll turns that width into a
        // character count.
        startScroll(GameCanvas.screenWidth - bricks1MirroredTile.width);
    }

    public static void drawListPanel(Graphics graphics, int titleIndex, int leftKey, int rightKey, String[] items, int scroll) {
        drawBackground(graphics, titleIndex, leftKey, rightKey);
        // The list sits below the header inside the margins, with each line centred on the
        // screen's middle.
        drawScrollList(graphics, items, leftMargin, headerHeight, listViewWidth, listViewHeight, scroll, GameCanvas.screenWidth / 2, Graphics.TOP | Graphics.HCENTER, false);
    }

    public static void drawMenuPanel(Graphics graphics, String[] items, int titleIndex, int leftKey, int rightKey) {
        drawBackground(graphics, titleIndex, leftKey, rightKey);
        BitmapFont.setActiveFont(GameController.secondaryFont);
        // Items start half a line below the title image and are spaced 1.5 lines apart, so a 12 px
        // line gives an 18 px step.
        int half = BitmapFont.getActiveLineHeight() >> 1;
        int lineSpacing = BitmapFont.getActiveLineHeight() + half;
        int firstY = titleImage.height + (BitmapFont.getActiveLineHeight() >> 1);
        drawTextLines(graphics, GameController.secondaryFont, items, firstY, lineSpacing);
    }

    public static void drawTextLines(Graphics graphics, BitmapFont font, String[] lines, int firstY, int lineStep) {
        for (int i = 0; i < lines.length; i++) {
            // Every line is centred horizontally and anchored at its top.
            font.drawAligned(graphics, lines[i], GameCanvas.screenWidth >> 1, firstY + i * lineStep, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static void drawBackground(Graphics graphics, int titleIndex, int leftKey, int rightKey) {
        // The whole screen is cleared to black first, so every later sprite draws over a blank
        // frame.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int edgeWidth = bricks1MirroredTile.width;
        int cornerY = corner1.height + 5;
        cornerNetMirrored.draw(graphics, edgeWidth, cornerY, Graphics.TOP | Graphics.LEFT);
        cornerNet.draw(graphics, GameCanvas.screenWidth - edgeWidth, cornerY, Graphics.TOP | Graphics.RIGHT);
        // Brick tiles run along the top edge, then down both sides starting below the top row.
        for (int x = 0; x < GameCanvas.screenWidth; x += bricks2Tile.width) {
            if (bricks2Tile != null) {
                bricks2Tile.draw(graphics, x, 0, 0);
            }
        }
        for (int y = bricks2Tile.height; y < GameCanvas.screenHeight; y += bricks1MirroredTile.height) {
            if (bricks1MirroredTile != null) {
                bricks1MirroredTile.draw(graphics, 0, y, 0);
            }
            if (bricks1Tile != null) {
                bricks1Tile.draw(graphics, GameCanvas.screenWidth, y, Graphics.RIGHT);
            }
        }
        // The step only advances when drawBackground runs, and by at most one step per call: step
        // 0 lasts 3000 ms and steps 1 to 3 last 100 ms each.
        if (System.currentTimeMillis() - lastSwitchTime > animDurations[animFrame]) {
            animFrame++;
            if (animFrame > animDurations.length - 1) {
                animFrame = 0;
            }
            lastSwitchTime = System.currentTimeMillis();
        }
        // Steps 0 and 2 show the lit corner with its light layers, while steps 1 and 3 show
        // corner2, so after each 3 s the light flickers off, on and off in 100 ms steps.
        if (animFrame == 0 || animFrame == 2) {
            corner1.draw(graphics, GameCanvas.screenWidth, 0, Graphics.RIGHT);
            bricksLight.draw(graphics, GameCanvas.screenWidth, corner1.height, Graphics.TOP | Graphics.RIGHT);
            netLight.draw(graphics, GameCanvas.screenWidth - edgeWidth - 4, cornerY + 7, Graphics.TOP | Graphics.RIGHT);
        } else {
            corner2.draw(graphics, GameCanvas.screenWidth, 0, Graphics.RIGHT);
        }
        corner3.draw(graphics, 0, 0, 0);
        letterA.draw(graphics, 0, GameCanvas.screenHeight / 2, 0);
        letterB.draw(graphics, GameCanvas.screenWidth, GameCanvas.screenHeight / 3, Graphics.RIGHT);
        // The title and soft keys go on after the decorations so they are never covered by them.
        drawTitle(graphics, titleIndex);
        drawSoftKeys(graphics, leftKey, rightKey);
        // In menu state 0 the title image is drawn last, on top of everything else.
        if (GameMenu.getMenuState() == 0) {
            titleImage.draw(graphics, GameCanvas.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void drawTitle(Graphics graphics, int titleIndex) {
        // An index of -1 means no title; otherwise the title uses the soft-key button look,
        // centred 5 px from the top.
        if (titleIndex != -1) {
            String text = StringTable.getText(titleIndex);
            int width = measureSoftKey(GameController.primaryFont, text);
            drawSoftKeyButton(graphics, GameController.primaryFont, text, width, (GameCanvas.screenWidth >> 1) - (width >> 1), 5);
        }
    }

    private static void drawListRow(Graphics graphics, int y, String text, boolean selected) {
        if (text != null) {
            // A selected row gets a highlight bar plus the primary font; other rows get only the
            // secondary font, which drawScrollingText then measures with.
            if (selected) {
                for (int x = bricks1MirroredTile.width - 3; x < GameCanvas.screenWidth - bricks1MirroredTile.width + 3; x += menuMiddle.width) {
                    // A middle tile is drawn only if it fits fully before the right end, and the
                    // two corner caps then close the bar at both ends.
                    if (x + menuMiddle.width < GameCanvas.screenWidth - bricks1MirroredTile.width + 3) {
                        menuMiddle.draw(graphics, x, y, Graphics.LEFT | Graphics.VCENTER);
                    }
                }
                menuCorner.draw(graphics, bricks1MirroredTile.width - 3, y, Graphics.VCENTER);
                menuCornerMirrored.draw(graphics, GameCanvas.screenWidth - bricks1MirroredTile.width + 3, y, Graphics.RIGHT | Graphics.VCENTER);
                BitmapFont.setActiveFont(GameController.primaryFont);
            } else {
                BitmapFont.setActiveFont(GameController.secondaryFont);
            }
            drawScrollingText(graphics, text, GameCanvas.screenWidth >> 1, y - 1, selected);
        }
    }

    public static void drawKeyboard(Graphics graphics, String input, int col, int row) {
        for (int r = 0; r < keyRows.length; r++) {
            for (int c = 0; c < keyRows[r].length(); c++) {
                // Only the cell matching both col and row is outlined and drawn in the secondary
                // font.
                int selected = col == c && row == r ? 1 : 0;
                String key;
                // In the last row, the final cell shows "<" and the cell before it has no label.
                if (r == keyRows.length - 1) {
                    if (c == keyRows[r].length() - 1) {
                        key = "<";
                    } else if (c == keyRows[r].length() - 2) {
                        key = "";
                    } else {
                        key = "" + keyRows[r].charAt(c);
                    }
                } else {
                    key = "" + keyRows[r].charAt(c);
                }
                if (selected != 0) {
                    BitmapFont.setActiveFont(GameController.secondaryFont);
                    graphics.setColor(4270095);
                    graphics.drawRect(keyboardX + c * keyCellWidth, keyboardY + r * keyCellHeight, keyCellWidth, keyCellHeight);
                } else {
                    BitmapFont.setActiveFont(GameController.primaryFont);
                }
                BitmapFont.draw(graphics, key, keyboardX + c * keyCellWidth + keyCellWidth / 2, keyboardY + r * keyCellHeight + keyCellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        // The typed text sits one row below the keyboard, anchored at its bottom.
        int inputY = keyboardY + (keyRows.length + 1) * keyCellHeight;
        BitmapFont.setActiveFont(GameController.secondaryFont);
        BitmapFont.draw(graphics, input, GameCanvas.screenWidth / 2, inputY, Graphics.BOTTOM | Graphics.HCENTER);
        // The caret is drawn only on a frame where more than 800 ms have passed since it was last
        // drawn, then the timer restarts, so it appears for a single frame at that interval.
        if (System.currentTimeMillis() - lastBlinkTime > 800L) {
            BitmapFont.draw(graphics, "|", GameCanvas.screenWidth / 2 + BitmapFont.getStringWidth(input) / 2, inputY, Graphics.BOTTOM | Graphics.LEFT);
            lastBlinkTime = System.currentTimeMillis();
        }
    }

    public static void drawScrollList(Graphics graphics, String[] items, int viewX, int viewY, int viewWidth, int viewHeight, int scroll, int textX, int textAlign, boolean framed) {
        int lineHeight = BitmapFont.getActiveLineHeight();
        int maxScroll;
        int contentHeight;
        // scroll is a pixel offset that is zero or negative. maxScroll is how far the content
        // overhangs the view.
        maxScroll = (contentHeight = items.length * lineHeight) - viewHeight;
        int savedX = graphics.getClipX();
        int savedY = graphics.getClipY();
        int savedWidth = graphics.getClipWidth();
        int savedHeight = graphics.getClipHeight();
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        // The offset is clamped to [-maxScroll, 0]; with 10 rows of 12 px in an 80 px view,
        // maxScroll is 40, so -50 becomes -40 and 5 becomes 0.
        if (scroll < -maxScroll) {
            scroll = -maxScroll;
        }
        if (scroll >= 0) {
            scroll = 0;
        }
        int x = viewX;
        int y = viewY;
        int w = viewWidth;
        int h = viewHeight;
        if (framed) {
            // The caller's clip is restored so the frame, which lies outside the list area, is not
            // cut off.
            graphics.setClip(savedX, savedY, savedWidth, savedHeight);
            drawFrame(graphics, x, y, w, h - 2);
        }
        graphics.setClip(x, y, w, h);
        BitmapFont.setActiveFont(GameController.secondaryFont);
        for (int row = 0; row < items.length; row++) {
            BitmapFont.draw(graphics, items[row], textX, row * lineHeight + y + scroll, textAlign);
        }
        // The clip is reset to the full screen, and the clamped offset is written back to GameMenu
        // so the next call starts from it.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameMenu.setScrollOffset(scroll);
        // The scrollbar appears only when the content is taller than the view, so the divisor
        // contentHeight - h is never zero. With content 120, view 80 and scroll -20, the fraction
        // is (80*20/40)/80, so the slider is halfway.
        if (items.length * lineHeight > h) {
            int half = lineHeight >> 1;
            drawScrollbar(graphics, GameCanvas.screenWidth - half, y + half, h - lineHeight, -h * scroll / (contentHeight - h), h);
        }
    }

    public static void drawSelectableList(Graphics graphics, String[] items, int selected) {
        int startIndex;
        // The window ends at the selected row once the selection passes it; with 5 visible rows
        // and selection 7, rows 3 to 7 are drawn.
        if ((startIndex = selected - visibleRows + 1) < 0) {
            startIndex = 0;
        }
        // A null or empty array draws nothing.
        if (items != null && items.length > 0) {
            int visible = Math.min(items.length, visibleRows);
            int rowH = rowHeight;
            int listHeight = visible * rowH;
            int firstY = titleImage.height + rowH;
            int rowNo = 0;
            for (int idx = startIndex; idx < Math.min(startIndex + visibleRows, items.length); idx++) {
                drawListRow(graphics, firstY + rowNo * rowH, items[idx], idx == selected);
                rowNo++;
            }
            // Arrows appear only when some items do not fit: up once the selection has left the
            // first window, down unless the last item is selected.
            if (items.length <= visibleRows) {
                return;
            }
            if (selected >= visible) {
                upArrow.draw(graphics, GameCanvas.screenWidth / 2, firstY - rowH, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (selected < items.length - 1) {
                downArrow.draw(graphics, GameCanvas.screenWidth / 2, firstY + listHeight, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
    }

    private static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(854808);
        // Dark 1 px stripes every 2 px fill the area from 4 px above to 5 px below the box, 6 px
        // wider on each side.
        for (int offset = y - 4; offset < y - 4 + height + 9; offset += 2) {
            graphics.fillRect(x - 6, offset, width + 12, 1);
        }
        // Border tiles go 6 px above and 3 px below the box and 8 px left and 6 px right of it,
        // and the four corner sprites are anchored just outside its corners.
        for (int offset = x; offset < x + width; offset += borderHorizontal.width) {
            borderHorizontal.draw(graphics, offset, y - 6);
            borderHorizontal.draw(graphics, offset, y + height + 3);
        }
        for (int offset = y; offset < y + height; offset += borderVertical.height) {
            borderVertical.draw(graphics, x - 8, offset);
            borderVertical.draw(graphics, x + width + 6, offset);
        }
        softkeyLeft.draw(graphics, x, y, Graphics.BOTTOM | Graphics.RIGHT);
        softkeyLeftDown.draw(graphics, x, y + height, Graphics.TOP | Graphics.RIGHT);
        softkeyRight.draw(graphics, x + width, y, Graphics.BOTTOM | Graphics.LEFT);
        softkeyRightDown.draw(graphics, x + width, y + height, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawSoftKeys(Graphics graphics, int leftId, int rightId) {
        String leftText = "";
        String rightText = "";
        if (leftId != -1) {
            leftText = StringTable.getText(leftId);
        }
        if (rightId != -1) {
            rightText = StringTable.getText(rightId);
        }
        // The connector strip is tiled across the bottom before the buttons, so the buttons cover
        // it.
        int barY = GameCanvas.screenHeight - softMiddle.height;
        for (int x = 0; x < GameCanvas.screenWidth; x += softkeyConnect.width) {
            softkeyConnect.draw(graphics, x, GameCanvas.screenHeight - softMiddle.height / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        int rightWidth;
        // Both keys take the wider key's width unless the two together would exceed the screen;
        // for example 50 and 70 on a 176 px screen become 70 each, but 80 and 100 keep their own
        // widths.
        int leftWidth = rightWidth = Math.max(measureSoftKey(GameController.primaryFont, leftText), measureSoftKey(GameController.primaryFont, rightText));
        if ((leftWidth + rightWidth) - GameCanvas.screenWidth > 0) {
            rightWidth = measureSoftKey(GameController.primaryFont, rightText);
            leftWidth = measureSoftKey(GameController.primaryFont, leftText);
        }
        // A left id of 8003 shows the icon key instead of a text label.
        if (leftId == 8003) {
            drawUpdateSoftKey(graphics);
        } else if (!leftText.equals("")) {
            drawSoftKeyButton(graphics, GameController.primaryFont, leftText, leftWidth, 0, barY);
        }
        if (!rightText.equals("")) {
            drawSoftKeyButton(graphics, GameController.primaryFont, rightText, rightWidth, GameCanvas.screenWidth - rightWidth, barY);
        }
    }

    private static int measureSoftKey(BitmapFont font, String text) {
        int x = 0;
        BitmapFont.setActiveFont(font);
        int textWidth = BitmapFont.getStringWidth(text);
        // The text width is rounded up to whole middle tiles and the two caps are added; 23 px
        // text with 8 px tiles and 6 px caps gives 24 + 12 = 36. Empty text gives only the caps.
        for (; x < textWidth; x += softMiddle.width) {
        }
        return x + (softLeft.width + softRight.width);
    }

    private static void drawSoftKeyButton(Graphics graphics, BitmapFont font, String text, int width, int x, int y) {
        int middle;
        // Middle tiles run from the left cap until the space for the right cap is reached, and the
        // right cap is placed wherever the loop stopped.
        for (middle = x + softLeft.width; middle < x + (width - softRight.width); middle += softMiddle.width) {
            softMiddle.draw(graphics, middle, y);
        }
        softLeft.draw(graphics, x, y);
        softRight.draw(graphics, middle, y);
        BitmapFont.setActiveFont(font);
        // The shift binds looser than the arithmetic, so the label is centred at half of (middle +
        // right cap - x) from x.
        BitmapFont.draw(graphics, text, x + (middle + softRight.width - x >> 1), y + (softMiddle.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    private static void drawUpdateSoftKey(Graphics graphics) {
        // A fixed key of one middle tile between two caps, anchored at the bottom-left, with the
        // icon centred on it.
        softLeft.draw(graphics, 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        softMiddle.draw(graphics, softLeft.width, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        softRight.draw(graphics, softLeft.width + softMiddle.width, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        int keyWidth = softLeft.width + softMiddle.width + softRight.width;
        int barHeight = softLeft.height;

        updateIcon.draw(graphics, keyWidth >> 1, GameCanvas.screenHeight - (barHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void drawSelection(Graphics graphics) {
        GameScene.renderSelection(graphics);
    }

    public static void drawScrollArrows(Graphics graphics, int x, int y, int width, boolean hasPrevious, boolean hasNext) {
        // Each arrow is placed just outside half the width from x, on its own side.
        if (hasNext) {
            rightArrow.draw(graphics, x + width / 2, y, Graphics.VCENTER | Graphics.LEFT);
        }
        if (hasPrevious) {
            leftArrow.draw(graphics, x - width / 2, y, Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    public static void drawProgressBar(Graphics graphics, int progress, int x, int y, int barWidth, int barHeight) {
        // A negative progress skips the bar, but the loading text is still drawn at the screen
        // centre.
        if (progress >= 0) {
            for (int step = 0; step < barWidth; step++) {
                int color;
                // Each column blends the first colour to the second across the left half and the
                // second to the third across the right half.
                if (step <= barWidth / 2) {
                    color = GameController.blendColor(16711680, 16776960, (byte) (step * 255 / (barWidth / 2)));
                } else {
                    color = GameController.blendColor(16776960, 65280, (byte) ((step - barWidth / 2) * 255 / (barWidth / 2)));
                }
                graphics.setColor(color);
                // Progress is a percentage: with a 100 px bar and progress 40, columns 0 to 40 are
                // filled.
                if (step * 100 / barWidth <= progress) {
                    graphics.fillRect(x + step, y, 1, barHeight);
                }
            }
            graphics.setColor(16777215);
            graphics.drawRect(x, y, barWidth, barHeight);
        }
        BitmapFont.setActiveFont(GameController.primaryFont);
        BitmapFont.draw(graphics, StringTable.getText(68), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * The track is tiled from scrollTrack images. The slider's position over the track is
     * knobTravel * scrollNum / scrollDen, inset 4 px from each end.
     */
    private static void drawScrollbar(Graphics graphics, int x, int y, int trackHeight, int scrollNum, int scrollDen) {
        for (int pos = y; pos < y + trackHeight; pos += scrollTrack.height) {
            scrollTrack.draw(graphics, x, pos, Graphics.TOP | Graphics.HCENTER);
        }
        int knobTravel = trackHeight - 8;
        int pulse;
        // pulse rises 0 to 5 and falls back over each 10 frames, so only the green channel of the
        // square under the slider swells from 0 to 255 and back.
        if ((pulse = Main.frameCount % 10) > 5) {
            pulse = 10 - pulse;
        }
        graphics.setColor(0, pulse * 2 * 255 / 10, 0);
        graphics.fillRect(x - 2, y + (trackHeight - knobTravel) / 2 + knobTravel * scrollNum / scrollDen - 2, 4, 4);
        slider.draw(graphics, x, y + (trackHeight - knobTravel) / 2 + knobTravel * scrollNum / scrollDen, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static String getLaunchPath() {
        String launchPath = "";
        String prefix = new String(AppConfig.launchPrefix);
        Object unused = null;
        try {
            String appProperty;
            // Only a property starting with the prefix is used, and any exception leaves the
            // result empty.
            if ((appProperty = ((MIDlet) Main.instance).getAppProperty(new String(AppConfig.launchPropertyKey))).startsWith(prefix)) {
                int lastIndexOf = appProperty.lastIndexOf(47);
                // The result is the text between the last two '/' characters, so "p/one/two/three"
                // gives "two". If there is no '/', substring throws and the result stays empty.
                launchPath = appProperty.substring(appProperty.lastIndexOf(47, lastIndexOf - 1) + 1, lastIndexOf);
            }
        } catch (Exception e) {
        }
        return launchPath;
    }

    private static void startScroll(int visibleWidth) {
        scrollOffset = 0;
        // The window is measured in characters as the width divided by the width of "W"; 150 px
        // with an 8 px "W" gives 18.
        scrollEnd = visibleWidth / BitmapFont.getStringWidth("W");
        scrollWindow = scrollEnd;
        scrollTime = System.currentTimeMillis();
        // A null scrollText makes the next selected row take its first window at once instead of
        // waiting a second.
        scrollText = null;
    }

    private static void drawScrollingText(Graphics graphics, String text, int x, int y, boolean scrolling) {
        String shown = text;
        if (scrolling) {
            // Only text longer than the window scrolls, moving one character per second. With a
            // window of 5 on a 7-character text it shows [0,5), [1,6), [2,7), then wraps back to
            // [0,5).
            if ((System.currentTimeMillis() - scrollTime > 1000L || scrollText == null) && text.length() > scrollWindow) {
                scrollText = text.substring(scrollOffset, scrollEnd);
                scrollOffset++;
                scrollEnd++;
                if (scrollEnd > text.length()) {
                    scrollOffset = 0;
                    scrollEnd = scrollWindow;
                }
                scrollTime = System.currentTimeMillis();
            }
            shown = scrollText != null ? scrollText : text;
        } else if (BitmapFont.getStringWidth(shown) > GameMenuRenderer.menuWidth) {
            try {
                shown = new StringBuffer(String.valueOf(shown.substring(0, scrollWindow))).append("...").toString();
            } catch (Exception e) {
                shown = text;
            }
        }
        BitmapFont.draw(graphics, shown, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
