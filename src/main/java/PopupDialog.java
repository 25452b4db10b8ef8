/**
 * Encapsulates a popup message box whose text may span several pages.
 */
final class PopupDialog {
    private gs60cpd host;
    private String title;
    private boolean keyHeld;
    private long timeoutMillis;
    private int style;

    public BitmapFont graphics;
    public long lastTick;

    /** Pending page changes, applied on the next paint. */
    private boolean keyReleased, pendingDown;

    /** Text positions at which each page starts. */
    private int[] positions = new int[64];
    private int totalWidth, maxDepth;
    private int itemTotal;
    private int selectedIndex;
    private boolean wide;
    private int labelX, labelY;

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
        selectedIndex = -1;
        keyReleased = pendingDown = false;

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

        graphics = this.host.font;
    }

    /**
     * Handles a key press: up and down change the page, the other keys close the dialog.
     * Keys are ignored during the first 100 ms after the dialog appeared.
     */
    public final int consumeKey(int key) {
		int consumed = 0;
        // lastTick is 0 until the first paint, so keys pressed before it are dropped.
        if (lastTick != 0L) {
            long seqMode = System.currentTimeMillis() - lastTick;

            if (seqMode >= 100L) {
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
					keyReleased = true;
				else if (selectedIndex < itemTotal-1 && (key == 1 || key == 4))
		        {
					pendingDown = true;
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
     * Lays out the page starting at positions[w_plus_3] and stores where the next page starts,
     * with a negative value marking the end. positions holds 64 entries, so at most 63 pages.
     */
    private void addLabel(int w_plus_3, boolean sX, boolean sY) {
		// Leaves a 3 px margin on each side, plus 6 px for the scroll bar when the text spans
		// several pages.
		int width = (boxWidth) - 6;
        if (wide) width -= 6; // leave room for the scroll bar
		host.textWrap = true;
		positions[w_plus_3 + 1] =
			  host.drawText(sX, title,
			  boxX + 3 + (style == 17 ? width >> 1 : 0), boxY + 3,
				width, boxHeight - 6, 0, 0,
				4, 0,
					   style, (sY ? -1 : positions[w_plus_3]));
    }


    /**
     * Lays out all pages of the text, collecting the page count and sizes.
     */
    private void layoutItems() {
        // Counts pages until positions reports the end; textOverflow and textLines are summed over
        // all pages.
        totalWidth = maxDepth = itemTotal = 0;
        do {
            addLabel(itemTotal++, false, false);
            totalWidth += host.textOverflow;
            maxDepth += host.textLines;
        } while (positions[itemTotal] >= 0);
    }


    public final void paint() {
        graphics.useClosestColor(bodyColor, lightEdge);

        // Only the first paint lays the box out; later paints just apply page changes.
        if (selectedIndex < 0) {
            lastTick = System.currentTimeMillis();
            host.softKeyMode = 4;
            selectedIndex = 0;

            wide = false;
            boxX = 10;
            boxY = 15;
            boxWidth = 300;
            boxHeight = 210;

			layoutItems();

            // Widen the box if the text does not fit.
            if (totalWidth > 0) {
                boxX = 3;
                // Text that overflows gets a box 314 px wide at x 3.
                boxWidth = 320 - (boxX << 1);
				layoutItems();
            }

            if (itemTotal > 1) {
                wide = true;
                // With several pages the scroll bar gets 17 and 206, and the text is laid out
                // again at the narrower width.
                labelX = boxY + 4 - 2;
                labelY = boxHeight - 4;
				layoutItems();
            } else {
                // A single page: shrink the box to the text and center it vertically.
                addLabel(0, false, true);
                // positions[1] is used as the text height; for example, 60 gives a 66 px box at y
                // 87.
                boxHeight = positions[1] + 6;
                boxY = 240 - boxHeight >> 1;
            }

            // The style 732805818 is replaced only after layout: 20 when there are more than 3
            // lines in total, otherwise 17.
            if (style == 732805818) style = maxDepth > 3 ? 20 : 17;
        } else {
            if (keyReleased) {
                if (selectedIndex > 0) selectedIndex--;
                keyReleased = false;
            }

            if (pendingDown) {
				if (selectedIndex < itemTotal-1)
				{
        	        selectedIndex++;
				}
                pendingDown = false;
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

        graphics.useClosestColor(bodyColor, lightEdge);

        // Draw the current page of text.
        addLabel(selectedIndex, true, false);
        host.drawScrollBar(itemTotal, selectedIndex, 1,
				160,
				labelX, labelY,
				popupColor, 0);

        // Close the dialog once the timeout has passed.
        if (timeoutMillis != 0L && System.currentTimeMillis() - lastTick > timeoutMillis) {
            // Closes the dialog from inside paint once timeoutMillis has passed since the first
            // paint.
            host.popups.removeElementAt(0);
        }
    }
} // PopupDialog
