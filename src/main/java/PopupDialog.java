/**
 * Encapsulates a popup message box whose text may span several pages.
 */
final class PopupDialog {
    private gs60cpd host;
    private String title;
    private boolean keyHeld;
    private long timeoutMillis;
    private int style;

    public BitmapFont font;
    public long lastTick;

    /** Pending page changes, applied on the next paint. */
    private boolean pageUpPending, pageDownPending;

    /** Text positions at which each page starts. */
    private int[] positions = new int[64];
    private int overflow, lineCount;
    private int pageCount;
    private int currentPage;
    private boolean paged;
    private int scrollBarTop, scrollBarHeight;

    private int boxX, boxY, boxWidth, boxHeight;
	private int lightEdge, midEdge, darkEdge;
    private int bodyColor;
    private int shadowColor;
    private int titleColor;
    private int popupColor;
    private int dimColor;
	private int spare;


    public PopupDialog(gs60cpd display, String title, int layoutMode, boolean val, long timeoutMillis) {
        this.host = display;
        this.title = title;
        keyHeld = false;
        this.timeoutMillis = timeoutMillis;
        lastTick = 0L;
        positions[0] = 0;
        currentPage = -1;
        pageUpPending = pageDownPending = false;

        style = layoutMode;

		spare = 0;

        lightEdge = 16777215;
        midEdge = 0x505050;
        darkEdge = 0x181818;
        bodyColor = 0x323232;
        shadowColor = 0xB4B4B4;
        titleColor = 0xFFFFFF;
        popupColor = 0xFFFFFF;
        dimColor = 0xB4B4B4;

        font = this.host.font;
    }

    /**
     * Handles a key press: up and down change the page, the other keys close the dialog.
     * Keys are ignored during the first 100 ms after the dialog appeared.
     */
    public final int consumeKey(int key) {
		int consumed = 0;
        // lastTick is 0 until the first paint, so keys pressed before it are dropped.
        if (lastTick != 0L) {
            long elapsed = System.currentTimeMillis() - lastTick;

            if (elapsed >= 100L) {
				if (key == 53)
					key = 1;

				if (key == 56)
					key = 11;

				if (key == 50)
					key = 10;

				// Runs after the mappings above, so '8' and code 11 both act like 1: next page, or
				// close on the last page.
				if (key == 11)
					key = 1;

				// Page moves are only flagged here; paint applies them, clamped to the page range.
				if (key == 10)
					pageUpPending = true;
				else if (currentPage < pageCount-1 && (key == 1 || key == 4))
		        {
					pageDownPending = true;
		        }
				else if (!keyHeld && (key == 1 || key == 2 || key == 4 || key == 3))
				{   // Closes the dialog.
					// Assumes this dialog is the first entry of host.popups. Returns 1 when the
					// dialog closes.
					host.popups.removeElementAt(0);
					consumed++;
					if ((key == 2 || key == 3) && host.popups.size() != 0) {
						host.popups.firstElement();
					}
				} // function key processed
			} // time slice passed
		} // valid timer
		return consumed;
    } // consumeKey()


    /**
     * Lays out the page starting at positions[page] and stores where the next page starts,
     * with a negative value marking the end. positions holds 64 entries, so at most 63 pages.
     */
    private void layoutPage(int page, boolean draw, boolean whole) {
		// Leaves a 3 px margin on each side, plus 6 px for the scroll bar when the text spans
		// several pages.
		int width = (boxWidth) - 6;
        if (paged) width -= 6; // leave room for the scroll bar
		host.textWrap = true;
		positions[page + 1] =
			  host.drawText(draw, title,
			  boxX + 3 + (style == 17 ? width >> 1 : 0), boxY + 3,
				width, boxHeight - 6, 0, 0,
				4, 0,
					   style, (whole ? -1 : positions[page]));
    }


    /**
     * Lays out all pages of the text, collecting the page count and sizes.
     */
    private void layoutPages() {
        // Counts pages until positions reports the end; textOverflow and textLines are summed over
        // all pages.
        overflow = lineCount = pageCount = 0;
        do {
            layoutPage(pageCount++, false, false);
            overflow += host.textOverflow;
            lineCount += host.textLines;
        } while (positions[pageCount] >= 0);
    }


    public final void paint() {
        font.useClosestColor(bodyColor, lightEdge);

        // Only the first paint lays the box out; later paints just apply page changes.
        if (currentPage < 0) {
            lastTick = System.currentTimeMillis();
            host.softKeyMode = 4;
            currentPage = 0;

            paged = false;
            boxX = 10;
            boxY = 15;
            boxWidth = 300;
            boxHeight = 210;

			layoutPages();

            // Widen the box if the text does not fit.
            if (overflow > 0) {
                boxX = 3;
                // Text that overflows gets a box 314 px wide at x 3.
                boxWidth = 320 - (boxX << 1);
				layoutPages();
            }

            if (pageCount > 1) {
                paged = true;
                // With several pages the scroll bar gets 17 and 206, and the text is laid out
                // again at the narrower width.
                scrollBarTop = boxY + 4 - 2;
                scrollBarHeight = boxHeight - 4;
				layoutPages();
            } else {
                // A single page: shrink the box to the text and center it vertically.
                layoutPage(0, false, true);
                // positions[1] is used as the text height; for example, 60 gives a 66 px box at y
                // 87.
                boxHeight = positions[1] + 6;
                boxY = 240 - boxHeight >> 1;
            }

            // The style 732805818 is replaced only after layout: 20 when there are more than 3
            // lines in total, otherwise 17.
            if (style == 732805818) style = lineCount > 3 ? 20 : 17;
        } else {
            if (pageUpPending) {
                if (currentPage > 0) currentPage--;
                pageUpPending = false;
            }

            if (pageDownPending) {
				if (currentPage < pageCount-1)
				{
        	        currentPage++;
				}
                pageDownPending = false;
            }
        }
        if (System.currentTimeMillis() - lastTick < 0L)
			return;
        // Draw a drop shadow.
        host.setColor(0);
        // A 2 px black shadow along the right and bottom edges, offset by 1.
        for (int s = 0; s < 2; s++) {
            host.fillRect(boxX + boxWidth + s, boxY + 1 + s, 1, boxHeight);
            host.fillRect(boxX + 1 + s, boxY + boxHeight + s, boxWidth, 1);
        }

        // Draw the box and its border.
        host.setColor(bodyColor);
        host.fillRect(boxX, boxY, boxWidth, boxHeight);
        // The top and left border uses midEdge and the bottom and right border uses darkEdge, each
        // 2 px wide.
        host.setColor(midEdge);
        for (int s = 0; s < 2; s++) {
            host.fillRect(boxX + s, boxY + s, boxWidth - (s << 1), 1);
            host.fillRect(boxX + s, boxY + s, 1, boxHeight - (s << 1));
        }
        host.setColor(darkEdge);
        for (int s = 0; s < 2; s++) {
            host.fillRect(boxX + 1 + s, boxY + boxHeight - 1 - s, boxWidth - 1 - (s << 1), 1);
            host.fillRect(boxX + boxWidth - 1 - s, boxY + 1 + s, 1, boxHeight - 1 - (s << 1));
        }

        font.useClosestColor(bodyColor, lightEdge);

        // Draw the current page of text.
        layoutPage(currentPage, true, false);
        host.drawScrollBar(pageCount, currentPage, 1,
				160,
				scrollBarTop, scrollBarHeight,
				popupColor, 0);

        // Close the dialog once the timeout has passed.
        if (timeoutMillis != 0L && System.currentTimeMillis() - lastTick > timeoutMillis) {
            // Closes the dialog from inside paint once timeoutMillis has passed since the first
            // paint.
            host.popups.removeElementAt(0);
        }
    }
} // PopupDialog
