import java.io.File;

import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in MicroEmulator without a window and drives it as a player does: keys go
 * through the canvas, and the test waits for the loop thread to reach a screen.
 */
final class Phone {
    static gs60cpd host;

    /** Starts the MIDlet once per JVM, with a new file record store under target/home. */
    static synchronized gs60cpd start() throws Exception {
        if (host == null) {
            System.setProperty("java.awt.headless", "true");
            System.setProperty("user.home", new File("target/home").getAbsolutePath());
            delete(new File("target/home"));
            restart();
        }
        return host;
    }

    /** Ends the running MIDlet, if any, and starts it again on the same record store. */
    static gs60cpd restart() throws Exception {
        final gs60cpd old = host;
        if (old != null) {
            synchronized (old) {
                old.menus.setResult(-1);
            }
            waitFor(new Check() {
                public Object get() {
                    return MIDletBridge.getCurrentMIDlet() != old ? "" : null;
                }
            });
        }
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "-d", "device/device.xml", "gs60cpd"});
        host = (gs60cpd) waitFor(new Check() {
            public Object get() {
                Object m = MIDletBridge.getCurrentMIDlet();
                return m != old && m instanceof gs60cpd && ((gs60cpd) m).screen != null ? m : null;
            }
        });
        return host;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    interface Check {
        Object get() throws Exception;
    }

    /** Polls until check gives a value, for up to 10 s. */
    static Object waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end) {
            Object value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20L);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the loop shows a screen of this class. */
    static Screen waitScreen(final Class type) throws Exception {
        return (Screen) waitFor(new Check() {
            public Object get() {
                Screen s = host.screen;
                return s != null && type.isInstance(s) && host.nextScreen == null ? s : null;
            }
        });
    }

    /** Presses and releases a MIDP key code, then lets the loop handle it. */
    static void key(int code) throws Exception {
        // The emulator shows the canvas a little after the MIDlet has started.
        gs60cpd.View view = (gs60cpd.View) waitFor(new Check() {
            public Object get() {
                return javax.microedition.lcdui.Display.getDisplay(host).getCurrent();
            }
        });
        view.keyPressed(code);
        Thread.sleep(60L);
        view.keyReleased(code);
        Thread.sleep(60L);
    }

    /** Waits until the controller's screen id is shown. */
    static void waitResult(final int id) throws Exception {
        waitFor(new Check() {
            public Object get() {
                return host.menus.result == id && host.nextScreen == null && host.screen != null ? "" : null;
            }
        });
    }

    /** Opens a screen the way the controller does; a running game is left through its in-game menu. */
    static void open(int id) throws Exception {
        synchronized (host) {
            host.popups.removeAllElements();
            if (host.screen == host.game) {
                host.menus.setResult(GameController.IN_GAME);
            }
            host.menus.setResult(id);
        }
        waitResult(id);
    }

    /** Moves down the shown MenuList to the item with this label, then selects it. */
    static void choose(String label) throws Exception {
        Object list = host.screen;
        if (!(list instanceof MenuList)) {
            list = field(list, "list");
        }
        java.util.Vector items = (java.util.Vector) field(list, "mItems");
        for (int i = 0; i <= items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(((Integer) field(list, "mCurrentItem")).intValue());
            if (label.equals(item.displayName)) {
                key('5');
                return;
            }
            key('8');
        }
        throw new AssertionError("no item " + label);
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void setField(Object o, String name, Object value) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Ends the running game with this winner, as DartGame does when GameState says it is over,
     * waits for the winner's message and leaves it with fire. Returns the HUD bar's
     * "title: message" as it was shown.
     */
    static String endGame(int winner, int afterId) throws Exception {
        synchronized (host) {
            host.game.gameState.winner = winner;
            setField(host.game, "turnPending", Boolean.TRUE);
            setField(host.game, "nextState", new Integer(70));
        }
        Object shown = waitFor(new Check() {
            public Object get() throws Exception {
                synchronized (host) {
                    return state(host.game) == 70
                            && field(host.game, "messageShown") == Boolean.TRUE
                            && field(host.game, "titleShown") == Boolean.TRUE
                            ? field(host.game, "titleText") + ": " + field(host.game, "messageText") : null;
                }
            }
        });
        key(-5);
        waitResult(afterId);
        return (String) shown;
    }

    /** DartGame's state. */
    static int state(DartGame game) throws Exception {
        return ((Integer) field(game, "state")).intValue();
    }

    static String text(int id) {
        return host.fontLoader.readGlyphString(0, id);
    }

    /** From the main menu into a quick match (vs the CPU, medium) or a two-player game of this type. */
    static DartGame startQuick(boolean cpu, String game) throws Exception {
        open(GameController.MAIN);
        choose(text(cpu ? 0 : 1));
        waitResult(GameController.GAME_TYPE);
        choose(game);
        waitResult(GameController.VENUE);
        choose(text(14));
        if (cpu) {
            waitResult(GameController.DIFFICULTY);
            choose(text(28));
        }
        waitResult(GameController.START);
        return host.game;
    }
}
