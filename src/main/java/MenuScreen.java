/**
 * Shows wrapped text split into pages, one page at a time, under a title and frame, with soft keys
 * and a scroll bar. The first update draws every page once to build a chain of drawText handles
 * and count the pages. Later updates move the selection according to requests that onKey records.
 * Other keys pass actions to the MenuController as results, and the right action and both per-item
 * actions also play a select sound.
 */
final class MenuScreen extends Screen
{
	private MenuController listener;
    private MenuItem item;
	private String title;
	private boolean upRequested, downRequested;
	/**
	 * Entry i is the handle that page i is drawn from, and entry i + 1 is what drawText returned
	 * for it; a negative value ends the chain, which starts at 0.
	 */
	private int[] itemHandles = new int[64];
	private int itemCount;
	private int selectedItem, leftAction, rightAction,
                posX, posY, pageCount, flags, listHeight;
	
	public final void onStateChange(int state) { }
	
	public final void onKey(int key)
	{
		// Keys are ignored until update has run twice.
		if (this.pageCount < 2) return;
		// Code 56 becomes a move down, 50 a move up, 53 the same as key 1, and 52 and 54 trigger
		// the item's left and right actions.
		if (key == 56) key = 11;
		if (key == 50) key = 10;
		if (key == 53) key = 1;
		if (key == 52) key = 12;
		if (key == 54) key = 13;

		// Key 4 acts as key 1 and key 3 as key 2, but each is dropped when posX or posY
		// respectively is -1.
		if (key ==  4) { if (this.posX == -1) return; else key = 1; }
		if (key ==  3) { if (this.posY == -1) return; else key = 2; }
		// Key 1 turns pages until the last one. With handles 0, 120, -1 it moves from page 0 to
		// page 1, and on page 1 it fires the right action.
		if (key == 1 && this.itemHandles[this.selectedItem+1] >= 0) key = 11;
		
		if (key == 2)
		{
			if (this.leftAction != 0)
			{
				// Only this action marks the listener as closing, and it plays no sound.
				this.listener.closing = true;
				this.listener.setResult(this.leftAction);
				return;
			}
		} else if (key == 1)
		{
			if (this.rightAction != 0)
			{
				this.listener.setResult(this.rightAction);
				this.host.sound.play(this.host.sfxSelect, 50, 0); return;
			}
		} else if (key == 12)
		{
			if (this.item.leftAction != 0)
			{
				this.listener.setResult(this.item.leftAction);
				this.host.sound.play(this.host.sfxSelect, 50, 0); return;
			}
		} else if (key == 13)
		{
			if (this.item.rightAction != 0)
			{
				this.listener.setResult(this.item.rightAction);
				this.host.sound.play(this.host.sfxSelect, 50, 0); return;
			}
		} else if (key == 10)
		{
			this.upRequested = true; this.host.scheduleRepaint(0, true);
		} else if (key == 11)
		{
			this.downRequested = true; this.host.scheduleRepaint(0, true);
		}
	}
	
	private void drawItem(int index, boolean highlight, int topOffset)
	{
		int style, topY, width, height;
		// Flag 0x2000 fills the area below the title: with topOffset 30, listHeight 10 and
		// softKeyHeight 20, text starts at 42 with height 240 - 10 - 30 - 20 - 2 = 178.
		if ((this.flags & 0x2000) != 0)
		{
			style = 3; topY = topOffset + this.listHeight + 2;
			width = 314; height = 240 - this.listHeight - topOffset - this.host.softKeyHeight - 2;
		} else
		{
			style = 7; topY = 43 + this.listHeight;
			width = 306; height = 181 - this.listHeight;
		}
        this.host.textWrap = true;
        int spacing = 20;
        if ((this.flags & 0x8000) != 0) { spacing = 17; style = 160; }
		this.itemHandles[index+1] = this.host.drawText(highlight,
										   this.title, style, topY,
										   width, height, 0, 0,
										   4, 0, spacing, this.itemHandles[index]);
	}
	
	public final void update()
	{	
		int topOffset;
		// The listener is told the result once, on the second update.
		if (++this.pageCount == 2)
			this.listener.onIndex(this.listener.result);
		topOffset = this.host.drawTitle(this.item, this.item.options);
		if ((this.flags & 0x2000) != 0)
		{
			this.host.setColor(0);
			this.host.fillRect(0, 0, 320, 240);
			this.listHeight = this.host.drawFrame(0, topOffset, 320, 240 - topOffset - this.host.softKeyHeight);
		} else
		{
			this.host.drawBackground();
			this.listHeight = this.host.drawFrame(4, 41, 312, 185);
		}
		this.host.font.useClosestColor(0, 0xffffff);
		if (this.selectedItem < 0)
		{
			this.itemCount = 0;
			// With handles 0, 200, -1, page 0 stores 200, page 1 stores -1, and itemCount ends at
			// 2.
			do { this.drawItem(this.itemCount++, false, topOffset); } while (this.itemHandles[this.itemCount] >= 0);
			this.selectedItem = 0;
		} else
		{
			if (this.upRequested)
			{
				if (this.selectedItem > 0) this.selectedItem--;
				this.upRequested = false;
			}
			if (this.downRequested)
			{
				// A move down happens only when another page follows, and a move up stops at page
				// 0.
				if (this.itemHandles[this.selectedItem+1] >= 0) this.selectedItem++;
				this.downRequested = false;
			}
		}
		this.host.font.useClosestColor(0, 0xffffff);
		this.drawItem(this.selectedItem, true, topOffset);
		this.host.drawSoftKeys(0, this.posY, this.posX, 0);
        this.host.drawTitle(this.item, this.item.options | 16384);
		int top, height;
		if ((this.flags & 0x2000) != 0) { top = topOffset + 1; height=240 - this.host.softKeyHeight - topOffset - 2; }
		else 							{ top = 42; height=183; }
        this.host.drawScrollBar(this.itemCount, this.selectedItem, 1,
                  160, top + this.listHeight, height - this.listHeight,
                  0xe5bb30, 0x2d2400);
		this.host.scheduleRepaint(50, true);
	}
			
	
	public MenuScreen(gs60cpd host, MenuController listener, String name, String title, int keyC, int prevY, int keyB, int prevX, int flags)
	{
		super(host);
		this.flags = flags; this.listener = listener;
		this.item = new MenuItem(null, name, 0, 0, 0, this.flags | 0x1000);
		this.title = title;
        this.leftAction = keyC;
		this.itemHandles[0] = 0;
		this.selectedItem = -1; this.upRequested = false; this.downRequested = false;
		this.rightAction = keyB; this.posX = prevX; this.posY = prevY;
		this.pageCount = 0;
    }
    
    public final void setSoftKeys(int left, int right)
    {
        this.item.leftAction = left;
        this.item.rightAction = right;
    }
	
}
