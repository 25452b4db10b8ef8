final class MenuItem
{
	public int x, y, width, height, color, focusColor, highlightColor, flags;
	public String name, displayName;
	public int leftAction, rightAction;
    public int scrollOffset, scrollPos, cursorIndex;
	public long timer;
    public boolean visible;
	
	/**
	 * The first argument becomes name and the second the shown label. A null label falls back to
	 * name.
	 */
	public MenuItem(String name, String displayName, int x, int y, int width, int height)
	{
		this.height = height; this.displayName = null; this.name = null; this.setLabels(name, displayName);
		this.x = x; this.y = y; this.width = width;
		this.scrollOffset = 0; this.scrollPos = 0; this.visible = true;
		this.color = 0xffffff; this.focusColor = 0xffffff;
		this.highlightColor = 0xc60202; this.flags = 0;
		this.leftAction = 0; this.rightAction = 0;
	}
	
	/**
	 * Changing labels always resets timer to 0 and cursorIndex to -1.
	 */
	public final void setLabels(String title, String name)
	{
		this.timer = 0;
		if (name == null) name = title;
        this.name = title;
		this.displayName = name; this.cursorIndex = -1;
	}
	
}
