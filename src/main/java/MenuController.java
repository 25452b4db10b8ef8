import javax.microedition.lcdui.Image;

/**
 * Manages the interaction between the menu screens and the game.
 * <p>
 * This class has a {@link #result} integer and a {@link #setResult(int)} method that controls
 * switching the display to the screen created by {@link #createScreen(int)}.
 * A result of -1 exits the game, zero requests no screen transition.
 * The {@link #closing} flag makes {@link #setResult(int)} play the back sound.
 */
abstract class MenuController {

    protected gs60cpd display;
    /** The value last passed to {@link #setResult}. */
    public int result;
    /** When set, the next {@link #setResult} call plays the back sound and clears it. */
    public boolean closing;
    public Image image;


    public MenuController(gs60cpd display) {
        this.display = display;
        closing = false;
    }

    public final void setResult(int out) {
        result = out;
        // Quitting clears closing first, so no back sound plays.
        if (out == -1) {
            closing = false;
            display.quitRequested = true;
            display.scheduleRepaint(0L, true);
        } else if (out != 0) {
            Screen command = createScreen(out);
            // A null screen keeps the current one; result is still recorded.
            if (command != null) {
                display.setScreen(command);
            }
        }

        // The back sound plays after any screen switch, and also for a zero result.
        if (closing) {
            closing = false;
            display.sound.play(display.sfxBack, 50, 0L);
        }
    } // setResult()


    /**
     * Return null to stay on the current screen.
     */
    protected abstract Screen createScreen(int newState);


    /**
     * Called when the user presses left or right on an adjustable item.
     * @param mis the MenuItem being adjusted
     * @param index the item's value
     * @param set -1 for left, 1 for right
     */
    public abstract void onSelectItem(MenuItem mis, int index, int set);


    /**
     * Action for the selected Menu Item.
     * @param value
     * @param listIdx
     * @param specialPurpose
     */
    public abstract void onItemAction(int value, int listIdx, int specialPurpose);


    public abstract void onText(int id, StringBuffer buffer);

    /**
     * @param i the index
     */
    public abstract void onIndex(int i);


    public abstract void onBack();
} // MenuController
