/*
 * Shows one centered image, a PNG (or a JPEG of the same name) or an AnimatedImage, on a 320x240
 * background, then changes screen through the controller. onStateChange(1) loads and places the
 * image, and update draws it, arms the screen, then moves to nextId once durationMillis have
 * passed. onKey can switch screens earlier, but only once the screen is armed, delayMillis have
 * passed and host.nextState is zero.
 */
import javax.microedition.lcdui.Image;

/**
 * A screen showing one image. After a while it moves on to the next screen by itself, or
 * switches to the matching screen when a key is pressed.
 */
final class SplashScreen extends Screen {

    private MenuController controller;

    /** Graphic to show when the file is not a PNG. */
    private AnimatedImage animation = new AnimatedImage();
    private int flags;
    /** Background color. */
    private int backgroundColor;
    private long delayMillis, durationMillis;
    /**
     * targetId is only ever -1, so its setResult call quits the game.
     */
    private int targetId, nextId, altId;
    private String path;
    private Image image;
    private boolean useCustomDraw;
    private long startTime, elapsed;
    private int frames;
    private boolean started;
    private boolean armed, ready;
    private int imageX, imageY;


    public SplashScreen(gs60cpd control, MenuController mc, int backgroundColor, long delay, long duration, int unusedID, int next, int alt, String file, int flags) {
        super(control);
        controller = mc;
        this.backgroundColor = backgroundColor;
        delayMillis = delay;
        durationMillis = duration;
        targetId = -1;
        nextId = next;
        altId = alt;
        path = file;
        useCustomDraw = true;
		this.flags = flags;
        startTime = 0L;
        elapsed = 0L;
        started = false;
        ready = false;
        frames = 0;
        armed = false;
    } // SplashScreen()


    public final void onStateChange(int event) {
        // With flag 0x10000 nothing is loaded, because update then calls onBack instead of
        // drawing.
        if (event != 1 || (flags & 0x10000) != 0) return;

        int imageW, imageH;
        if (path.endsWith(".png")) {
            try {
                image = Image.createImage(path);
            } catch (Exception e) {
            }
			// Fall back to a JPEG with the same name.
			if (image == null) {
				try {
					image = Image.createImage(path.substring(0, path.length() - 4) + ".jpg");
				} catch (Exception e) {
				}
			}
            imageW = image.getWidth();
            imageH = image.getHeight();
            useCustomDraw = false;
        } else {
            int mode;
            // Flag 0x100 picks animation mode 1 and lets an image taller than the screen be
            // top-aligned.
            if ((flags & 0x100) != 0) mode = 1;
            else mode = 3;
            animation.load(host, path, mode, 160, 120);
            imageW = animation.width;
            imageH = animation.height;
        }

        // Shift binds looser than minus, so a 200-pixel-wide image gives (320 - 200) >> 1 = 60.
        imageX = 320 - imageW >> 1;
        if ((flags & 0x100) != 0 && 240 < imageH) {
            imageY = 0;
            return;
        }
        imageY = 240 - imageH >> 1;
    } // onStateChange()


    public final void onFocusChange(int time) {
        if (time != 0) {
            // A PNG is dropped by clearing the reference; an animation must be released
            // explicitly.
            if (!useCustomDraw) {
                image = null;
                return;
            }
            animation.release();
        }
    }


    public final void onKey(int key) {
        started = true;
        // startTime is set by the first update, so keys before it compare against zero.
        boolean accepting = System.currentTimeMillis() - startTime > delayMillis && armed && host.nextState == 0;
        if (key == 2) {
            // Because targetId is -1, key 2 always leads here and quits at once, even before the
            // screen is armed.
            if (accepting || targetId == -1) {
                controller.closing = true;
                controller.setResult(targetId);
                return;
            }
        }
        else if (key == 1)
        {
			if (accepting)
            {
                host.sound.play(host.sfxSelect, 50, 0L);
                controller.setResult(nextId);
                return;
            }
        }
        else if (accepting) {
            host.sound.play(host.sfxSelect, 50, 0L);
            controller.setResult(altId);
        }
    } // keyPressed()


    public final void update() {
        // After a key press, startTime moves back by durationMillis, so the elapsed value computed
        // below already exceeds the duration and the screen leaves on this update.
        if (started && elapsed >= delayMillis) {
            startTime -= durationMillis;
            started = false;
        }
        boolean time;
        if ((flags & 0x200) != 0) {
            time = elapsed > durationMillis;
        } else {
            // Without flag 0x200 the screen arms on the second update, because frames is 1 only
            // then.
            time = frames++ == 1;
            ready = true;
        }
        if (time && !armed && ready) {
            // The controller's last result is copied to nextState, and keys and the timeout wait
            // until nextState is zero again.
            host.nextState = controller.result;
            armed = true;
        }
        if ((flags & 0x10000) != 0) {
            controller.onBack();
        } else {
            host.setColor(backgroundColor);
            host.fillRect(0, 0, 320, 240);

            if (!useCustomDraw) {
                host.drawImage(image, imageX, imageY);
            } else {
                animation.draw(host, imageX, imageY);
            }
        }

        if (startTime == 0L) startTime = System.currentTimeMillis();
        elapsed = System.currentTimeMillis() - startTime;
        // This timeout path calls setResult directly rather than scheduling another repaint.
        if (elapsed > durationMillis && armed && host.nextState == 0) {
            controller.setResult(nextId);
            return;
        }

        int instant = 200;
        // The repaint interval is 200 ms, shortened to 16 ms when the flag makes each update call
        // onBack.
        if ((flags & 0x10000) != 0) instant = 16;
        host.scheduleRepaint(instant, true);
    } // update()
} // SplashScreen
