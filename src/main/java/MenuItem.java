/**
 * Holds one menu entry's labels, ids, colours, soft-key actions and scroll state as public fields
 * read and written directly by callers; the constructor sets white text, a red highlight and no
 * actions, and passes the labels through setLabels.
 */
final class MenuItem
{
	public int id, value, result, options, color, focusColor, highlightColor, flags;
	public String name, displayName;
	public int leftAction, rightAction;
    public int scrollOffset, scrollPos, textWidth;
	public long timer;
    public boolean visible;
	
	public MenuItem(String name, String displayName, int id, int value, int result, int options)
	{
		this.options = options; this.displayName = null; this.name = null; this.setLabels(name, displayName);
		this.id = id; this.value = value; this.result = result;
		this.scrollOffset = 0; this.scrollPos = 0; this.visible = true;
		this.color = 0xffffff; this.focusColor = 0xffffff;
		this.highlightColor = 0xc60202; this.flags = 0;
		this.leftAction = 0; this.rightAction = 0;
	}
	
	/**
	 * Changing labels always resets timer to 0 and textWidth to -1.
	 */
	public final void setLabels(String title, String name)
	{
		this.timer = 0;
		// A null display name falls back to the title, so displayName is null only when the title
		// is too.
		if (name == null) name = title;
        this.name = title;
		this.displayName = name; this.textWidth = -1;
	}
	
}
