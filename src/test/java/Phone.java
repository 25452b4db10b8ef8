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
                old.assets.setResult(-1);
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
                return s != null && type.isInstance(s) && host.display == null ? s : null;
            }
        });
    }

    /** Presses and releases a MIDP key code, then lets the loop handle it. */
    static void key(int code) throws Exception {
        gs60cpd.View view = (gs60cpd.View) javax.microedition.lcdui.Display.getDisplay(host).getCurrent();
        view.keyPressed(code);
        Thread.sleep(60L);
        view.keyReleased(code);
        Thread.sleep(60L);
    }
}
