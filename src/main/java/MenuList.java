import java.util.Vector;

/**
 * A menu screen showing a list of menu items.
 * The selected item is shown with a highlight bar. When select is pressed, it calls the
 * controller's {@link MenuController#onItemAction onItemAction} method to handle the item.
 */
final class MenuList extends Screen {

    private MenuController mController;

    /** Menu item to display as the header. */
    private MenuItem mHeader;
    /** The items of this menu. */
    private Vector mItems = new Vector();
    /**
     * mW is the number of rows shown at once. mH is the row height before the spare height is
     * spread in, and the highlight bar uses mH.
     */
    private int mRet, mW, mH, menuCount, mTopID;
    private boolean mCenterH;
    private int mFlags = 8, offset;
    private int mCurrentItem, first;
    /**
     * First visible item. It stays -1 until onStateChange computes it; afterwards it is computed
     * again only when the current item lies outside the window, so the scroll position is kept
     * when the menu is entered again.
     */
    private int menuIndex;
    private long mLastMenuTick;

    /** Index of the checked item, or -1 if none is checked. */
    private int mCheckedItem;
    private int highlightedIndex;
    private int mItemH;
    /** Layout mode; 1 draws a radio mark in front of each item. */
    private int mTitleH;
    private int mPopupTitlePad, mPopupCenter;
    private int mTopPad, mRightPad, mWidth, mAlignX;
    private boolean showHighlight;

    /**
     * Constructs a new menu list with a header.
     */
    public MenuList(gs60cpd control, MenuController mc, String title, int ret, int titleH, int topID) {
        super(control);
        mController = mc;
        mRet = ret;
        mTitleH = titleH;
        mCheckedItem = 0;
        first = 0;
        menuIndex = -1;
        mHeader = new MenuItem(null, title, 0, 0, 0, mFlags | 0x1000);
        mAlignX = 160;
    }

    public final void onStateChange(int time) {
        long now = System.currentTimeMillis();
        if (time == 1) {
            menuCount = mItems.size();
            host.drawTitle(mHeader, mHeader.options);
            mTopPad = host.drawFrame(4, 41, 312, 185);
            int listH = 181 - mTopPad;
            mItemH = host.font.lineHeight + 2;
            mPopupTitlePad = mItemH - 2;
            highlightedIndex = 0;
            mRightPad = 0;
            if (mRightPad > mItemH - 2) {
                mPopupCenter = (mRightPad - mItemH >> 1) + 1;
                mItemH = mRightPad + 2;
                mPopupTitlePad = mRightPad;
            } else mPopupCenter = 0;
            if (highlightedIndex != 0) highlightedIndex += 3;
            // Rows that fit, for example mTopPad 10 and lineHeight 18 give listH 171, mItemH 20
            // and mW 8. If every item fits, mCenterH turns false and no scroll bar is drawn.
            mW = listH / mItemH;
            mCenterH = true;
            if (mW >= menuCount) {
                mW = menuCount;
                mCenterH = false;
            }
            mH = mItemH;
            // Spread the remaining height over the rows when the list scrolls.
            if (mW < menuCount) {
                int extraH = listH - mW * mItemH;
                // Integer division keeps mW * mItemH within listH, so the centering term below is
                // never negative. In the example, extraH 11 over 9 gaps adds 1, giving rows of 21.
                mItemH += extraH / (mW + 1);
            }

            // Centers the rows in the panel: 43 + ((171 - 168) >> 1) = 44, then mTopPad 10 gives
            // 54.
            offset = 43 + (listH - mW * mItemH >> 1);
            offset += mTopPad;

            // Makes update measure the text column again.
            mTopID = -1;
            // Starts at the item given to setFirstItem and skips items flagged 0x20000, wrapping
            // around. first must be below the item count, and at least one item must lack that
            // flag, or this never ends.
            mCurrentItem = first;
            while ((((MenuItem)mItems.elementAt(mCurrentItem)).options & 0x20000) != 0) mCurrentItem = (mCurrentItem + 1) % menuCount;

            if (menuIndex < 0 || mCurrentItem < menuIndex || mCurrentItem >= menuIndex + mW) {
                // Puts the current item near the middle of the window, then pulls the window back
                // so it ends at the last item. For example, 20 items, 8 rows and current item 18
                // give 15, then 12.
                menuIndex = mCurrentItem - (mW - 1 >> 1);
                while (menuIndex + mW > menuCount) menuIndex--;
                if (menuIndex < 0) menuIndex = 0;
            }
            mLastMenuTick = now;
        }
        // With mRet -1, update draws left soft key 6 instead of 5.
        if (mRet == -1) mFlags |= 0x80000;
    } // onStateChange()

    public final void onKey(int code) {
        long now = System.currentTimeMillis();

        // Map the numeric keys onto the navigation keys.
        if (code == 56) code = 11;
        if (code == 50) code = 10;
        if (code == 53) code = 1;
        if (code == 52) code = 12;
        if (code == 54) code = 13;
        // Get the currently selected menu item.
        MenuItem selItem = (MenuItem)mItems.elementAt(mCurrentItem);
        // Every key, handled or not, forces an immediate repaint.
        host.scheduleRepaint(0L, true);
        if (code == 1 || code == 4) {
            // Items disabled by selectLast ignore both select and adjust.
            if (selItem.visible) {
                mController.onItemAction(mCurrentItem, selItem.value, selItem.id);
                // The controller sees the action before setResult may switch screens.
                if (selItem.result != 0) mController.setResult(selItem.result);
                host.sound.play(host.sfxSelect, 50, 0L);
            }
        } else if ((code == 12 || code == 13) && (selItem.options & 0x40000) != 0 && selItem.visible) {
            // Left or right changes the value of an adjustable item.
            mController.onSelectItem(selItem, selItem.value, code == 12 ? -1 : (code == 13 ? 1 : 0));
            host.sound.play(host.sfxSelect, 50, 0L);
        } else if (mRet != 0 && (code == 2 || code == 3)) {
            // Soft keys Back.
            mController.closing = true;
            // closing is set first so that setResult plays the back sound and clears the flag.
            mController.setResult(mRet);
        } else if (code == 12 && mHeader.leftAction != 0) {
            // Reached only when the current item is not an enabled adjustable item, because that
            // case takes left and right first.
            mController.setResult(mHeader.leftAction);
            host.sound.play(host.sfxSelect, 50, 0L);
        } else if (code == 13 && mHeader.rightAction != 0) {
            mController.setResult(mHeader.rightAction);
            host.sound.play(host.sfxSelect, 50, 0L);
        } else if (code == 10 || code == 11) {
            // Move the selection, skipping hidden items and wrapping around.
            do {
                if (code == 10) {
                    mCurrentItem--;
                    if (mCurrentItem < 0) {
                        mCurrentItem = menuCount - 1;
                        // Wrapping up from the first item shows the last page; wrapping down from
                        // the last shows the first page.
                        menuIndex = menuCount - mW;
                    } else if (mCurrentItem < menuIndex) menuIndex--;
                } else {
                    mCurrentItem++;
                    if (mCurrentItem >= menuCount) {
                        mCurrentItem = 0;
                        menuIndex = 0;
                    } else if (mCurrentItem >= menuIndex + mW) menuIndex++;
                }
            } while ((((MenuItem)mItems.elementAt(mCurrentItem)).options & 0x20000) != 0);
            // Restarts the 500 ms pause, and the zero timer makes the new item scroll from
            // its beginning.
            mLastMenuTick = now;
            MenuItem item = (MenuItem)mItems.elementAt(mCurrentItem);
            item.timer = 0L;
        }
    } // onKey()


    public final void update() {
        long now = System.currentTimeMillis();
        host.font.useClosestColor(0, 16777215);
        int markW;
        if (mTitleH == 1) {
            // Room for the radio mark, which is drawn only in mode 1.
            markW = host.markFont.lineHeight - 2;
        } else {
            markW = 0;
        }
        host.drawBackground();
        // Lay out the text column the first time the list is drawn.
        if (mTopID < 0) {
            mWidth = 0;
            int maxW = 0;
            for (int menuItemIndex = 0; menuItemIndex < menuCount; menuItemIndex++) {
                MenuItem item = (MenuItem)mItems.elementAt(menuItemIndex);
                int textW;
                if ((textW = host.stringWidth(item.displayName)) > maxW) maxW = textW;
                int subW;
                if ((subW = host.stringWidth(item.name)) > maxW) maxW = subW;
                // Each item's wider text, main or sub string, is kept in textWidth for centering
                // and for arrow spacing.
                item.textWidth = (subW > textW ? subW : textW);
            }
            // In centered mode mTopID ends as 7, so hx = 7 + (306 >> 1) = 160, the horizontal
            // middle of the panel.
            if (mTitleH != 1) mTopID = 3;
            else {
                // Centers mark plus text within 312 px, but never closer to the left edge than the
                // mark needs. For example, maxW 200 and markW 14 give (312 - 200 + 6 + 14) >> 1 =
                // 66, which becomes 70 after the + 4 below.
                mTopID = 312 - maxW + 6 + markW + highlightedIndex >> 1;
                if (mTopID < markW + 6 + highlightedIndex) mTopID = markW + 6 + highlightedIndex;
            }
            mTopID += 4;
        }
        host.drawFrame(4, 41, 312, 185);
        host.font.useClosestColor(0, 16777215);
        int menuY = offset;
        int fill = 0;
        int ring = 0;
        int columnW;
        if (mTitleH != 1) columnW = 306;
        else columnW = 309 - (mTopID - 4);
        for (int menuItemIndex = menuIndex; menuItemIndex < menuIndex + mW; ++menuItemIndex) {
            MenuItem item;
            // Items still holding a negative width are measured here.
            if ((item = (MenuItem)mItems.elementAt(menuItemIndex)).textWidth < 0) {
                int centerW = host.stringWidth(item.displayName);
                int dispW = host.stringWidth(item.name);
                item.textWidth = (dispW > centerW ? dispW : centerW);
            }

            int textH = 17;
            int hx = mTopID;
            int textW = columnW;
            if (mTitleH != 1) hx += columnW >> 1;

            showHighlight = true;
            if (mCurrentItem == menuItemIndex && showHighlight) {
                host.setColor(12976642);
                // Uses mH rather than the stretched mItemH, so the bar covers the text row but not
                // the added gap.
                host.fillRect(4, menuY, 312, mH);
            }

            if (mTitleH != 1) {
                int selX = hx - (item.textWidth >> 1) - highlightedIndex;
                // Flag 0x20 left-aligns the item at x 11 in a 304 px box instead of centering it.
                if ((item.options & 0x20) != 0)
                    selX = 9;
                if ((item.options & 0x20) != 0) {
                    textH = 20;
                    textW = 304;
                    hx = selX + 2;
                }
            }

            if (mCurrentItem == menuItemIndex && showHighlight) {
                if (mTitleH != 0) {
                    if (mCheckedItem == menuItemIndex) {
                        fill = 16777215;
                        ring = 16777215;
                    } else {
                        // -1 means an empty radio mark; only the checked item gets a filled one.
                        fill = -1;
                        ring = 16777215;
                    }
                }
                host.font.useClosestColor(item.highlightColor, item.focusColor);
                // After a short pause the selected item starts scrolling.
                if (now - mLastMenuTick > 500L) {
                    // A zero timer means scrolling has not begun, so it starts now from
                    // offset 0.
                    if (item.timer == 0L) {
                        item.timer = now;
                        item.scrollOffset = 0;
                    }
                    if (mTitleH != 1) host.drawItem(item, hx, menuY + 1 + mPopupCenter, textW, textH);
                    else host.drawItem(item, mTopID, menuY + 1 + mPopupCenter, columnW, 20);
                } else if (mTitleH != 1) host.drawString(item.displayName, hx, menuY + 1 + mPopupCenter, textW, textH);
                else host.drawString(item.displayName, mTopID, menuY + 1 + mPopupCenter, columnW, 20);
            } else {
                if (mCheckedItem == menuItemIndex) {
                    fill = 16777215;
                    ring = 16777215;
                } else {
                    fill = -1;
                    ring = 16777215;
                }
                host.font.useClosestColor(0, item.color);
                if (mTitleH != 1) host.drawString(item.displayName, hx, menuY + 1 + mPopupCenter, textW, textH);
                else host.drawString(item.displayName, mTopID, menuY + 1 + mPopupCenter, columnW, 20);
            }

            if (mTitleH == 1) {
                int markX = mTopID - 3 - (markW >> 1) - highlightedIndex;
                int markY = menuY + (mH >> 1);
                host.drawMarker(markX, markY, (markW >> 1) - 1, ring, fill, fill != -1);
            }

            // Arrows on both sides of an adjustable item.
            if ((item.options & 0x40000) != 0 && (item.options & 0x80000) == 0) {
                int arrowColor = item.color;
                if (mCurrentItem == menuItemIndex) {
                    // The selected row's arrow color is blended from its selection color and the
                    // highlight color, and varies with host.ticks.
                    int mix = gs60cpd.blendColor(12976642, item.focusColor, 3, 4);
                    arrowColor = gs60cpd.blendColor(item.focusColor, mix, host.ticks, 400);
                }
                host.setColor(arrowColor);
                int lineW;
                // Arrow spacing follows the text width, clamped to the column width and to at
                // least mAlignX (160). The arrows therefore sit at least 80 px on each side of x
                // 160.
                if ((lineW = item.textWidth) > textW) lineW = textW;
                if (lineW < mAlignX) lineW = mAlignX;
                if ((item.options & 0x400000) == 0) {
                    // Each arrow is four 1 px columns of heights 7, 5, 3 and 1, centered on the
                    // row and narrowing outward. With lineW 160 they span x 77 to 74 and x 243 to
                    // 246.
                    for (int lineX = 0; lineX < 4; lineX++) {
                        host.fillRect(160 - (lineW >> 1) - 2 - 1 - lineX, menuY + (mH >> 1) - (3 - lineX), 1, (4 - lineX << 1) - 1);
                        host.fillRect(160 + (lineW >> 1) + 2 + 1 + lineX, menuY + (mH >> 1) - (3 - lineX), 1, (4 - lineX << 1) - 1);
                    }
                }
            }

            menuY += mItemH;
        } // for (loop through items)

        int left = -1,
            right = -1;
        if (mRet != 0) {
            left = (mFlags & 0x80000) != 0 ? 6 : 5;
        }
        // Right soft key 3 is shown when the current item carries a result or when mFlags has
        // 0x10.
        if (((MenuItem)mItems.elementAt(mCurrentItem)).result != 0) right = 3;
        if ((mFlags & 0x10) != 0) right = 3;
        host.drawSoftKeys(0, left, right, 0);

        host.drawTitle(mHeader, mHeader.options | 0x4000);

        // The scroll bar appears only when not all items fit.
        if (mCenterH) host.drawScrollBar(menuCount, menuIndex, mW, 160, 42 + mTopPad, 183 - mTopPad, 15055664, 2958336);

        // Keeps repainting every 50 ms for the scrolling text and the arrow color.
        host.scheduleRepaint(50L, true);
    } // update()

    /** Disables the last item and greys it out. */
    public final void selectLast() {
        // Throws on an empty list.
        int last = mItems.size() - 1;

        ((MenuItem)mItems.lastElement()).visible = false;
        int color = 6579300;
        int selColor = 6579300;
        MenuItem item = (MenuItem)mItems.elementAt(last);
        item.focusColor = selColor;
        item.color = color;
    }

    public final void selectById(int id) {
        // O(n)
        for (int menuItemIndex = 0; menuItemIndex < mItems.size(); menuItemIndex++) {
            MenuItem item = (MenuItem)mItems.elementAt(menuItemIndex);
            // The first item whose id matches becomes checked. With no match the value is -1, so
            // no radio mark is filled.
            if (item.id == id) {
                mCheckedItem = menuItemIndex;
                return;
            }
        }
        mCheckedItem = -1;
    }

    public final void addItem(MenuItem item) {
        mItems.addElement(item);
    }

    public final void setFirstItem(int f) {
        // Read only when onStateChange runs with 1.
        first = f;
    }

    public final void onFocusChange(int time) {
    }
} // MenuList
