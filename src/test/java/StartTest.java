/*
 * Checks start-up from the splash to the main menu, and the two ways of ending the MIDlet, each on
 * a host that Phone has freshly restarted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    /** Job 1: the splash, the title, a key, the main menu. */
    @Test
    public void splashTitleThenMainMenu() throws Exception {
        Phone.start();
        gs60cpd host = Phone.restart();
        // Waits until the title is showing with no state change pending, so that the key press
        // lands on the title.
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Phone.host.menus.result == GameController.TITLE && Phone.host.nextState == 0 ? "" : null;
            }
        });
        Phone.key(-5);
        Phone.waitScreen(MenuList.class);
        assertEquals(GameController.MAIN, host.menus.result);
    }

    /** Clear on the splash ends the MIDlet. */
    @Test
    public void clearOnTheSplashQuits() throws Exception {
        Phone.start();
        gs60cpd host = Phone.restart();
        assertEquals(GameController.SPLASH, host.menus.result);
        Phone.key(-8);
        assertQuits(host);
    }

    /** Job 3: the main menu's Exit item ends the MIDlet. */
    @Test
    public void exitItemQuits() throws Exception {
        Phone.start();
        Phone.open(GameController.MAIN);
        gs60cpd host = Phone.host;
        Phone.choose(Phone.text(7));
        assertQuits(host);
    }

    /**
     * Passes once the emulator's current MIDlet is no longer this host and the host has recorded a
     * quit; the restart leaves a running MIDlet for later tests.
     */
    private static void assertQuits(final gs60cpd host) throws Exception {
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != host ? "" : null;
            }
        });
        assertTrue(host.quitRequested);
        Phone.restart();
    }
}
