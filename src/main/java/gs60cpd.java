import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The host every screen calls: the MIDlet, its canvas with a 320x240 offscreen buffer, the loop
 * thread that updates the current screen, the key mapping, the drawing and text-layout calls, the
 * resources, the settings record, the sounds and the maths helpers.
 * <p>
 * Keys reach the screens as game codes: 1 fire, 2 clear/back, 3 left soft key, 4 right soft key,
 * 10 up, 11 down, 12 left, 13 right, 35 '#', digits as their character codes 48 to 57.
 */
public final class gs60cpd extends MIDlet implements Runnable {

    /** The game screen, the menus' controller and the popups shown over screens. */
    public DartGame game;
    public MenuController menus;
    public Vector popups;
    public SoundPlayer sound;
    public String sfxSelect = "/s_select", sfxBack = "/s_back", sfxClick = "/s_click",
                  sfxCheer = "/s_cheer", sfxBust = "/s_bust", sfxBust2 = "/s_bust2",
                  sfxDouble = "/s_double", sfxTriple = "/s_triple", sfxMiss = "/s_miss",
                  sfxThrow = "/s_throw";

    /** The text tables and FontLoader's shared decoding state. */
    public FontLoader fontLoader;
    public byte[] fontData;
    public BitReader bitReader;

    /** The main font; markFont is only asked for its line height. */
    public BitmapFont font, markFont, currentFont;
    /** Draws on the offscreen buffer. */
    public Graphics graphics;
    /** Image cache: 0 the menu background, 1 the title bar. */
    public Image[] tiles = new Image[2];

    /** LCG state that callers step: seed = seed * 1664525 + 1013904223 & 0x7fffffff. */
    public int seed;
    /** 0..400 and back, for pulsing colours. */
    public int ticks;
    public int fadeLevel;
    public boolean repaintNeeded, quitRequested;
    /** The screen queued by setScreen until the loop switches to it. */
    public Screen nextScreen;
    /** Copied from the controller's result by screens that wait for a switch to settle. */
    public int nextState;
    /** The raw key code of the key being handled. */
    public int keyCode;
    public int softKeyHeight, softKeyMode;

    /** Set before each drawText call: wrap at spaces; otherwise lines break at any character. */
    public boolean textWrap;
    /** The outputs of the last drawText call. */
    public int textOverflow, textLines, lastX, lastY, textHeight, lastCharWidth;

    Screen screen;
    private View canvas;
    private Image buffer;
    private long nextUpdate;
    private boolean started;
    private int[] keyQueue = new int[32], rawQueue = new int[32];
    private int keyCount;
    private Screen keyScreen;

    /** The MIDP canvas: it shows the buffer and hands keys to the loop. */
    final class View extends Canvas {
        View() {
            this.setFullScreenMode(true);
        }

        protected final void paint(Graphics g) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        protected final void keyPressed(int code) {
            queueKey(code, true);
        }

        protected final void keyReleased(int code) {
            queueKey(code, false);
        }
    }

    protected final void startApp() {
        if (this.started) {
            return;
        }
        this.started = true;
        this.canvas = new View();
        this.buffer = Image.createImage(320, 240);
        this.graphics = this.buffer.getGraphics();
        this.seed = (int) System.currentTimeMillis() & 0x7fffffff;
        this.popups = new Vector();
        this.bitReader = new BitReader();
        this.sound = new SoundPlayer(this);
        this.fontLoader = new FontLoader();
        this.fontLoader.init(this);
        this.fontLoader.setSuffix("_en");
        this.fontLoader.loadFontData(0, "/lang");
        this.fontLoader.openFont(0, 0, "/text");
        this.fontLoader.openFont(1, 0, "/venue");
        Font face = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.font = new BitmapFont();
        if (this.exists("/font.bin")) {
            this.font.load(this, "/font.bin", face, 1);
            this.font.cacheGlyphs(0, 0xffffff);
        } else {
            this.font.initNative(this, face);
        }
        this.markFont = this.font;
        this.font.useClosestColor(0, 0xffffff);
        this.menus = new GameController(this);
        this.game = new DartGame(this);
        this.game.init();
        this.readStore();
        this.menus.setResult(GameController.SPLASH);
        Display.getDisplay(this).setCurrent(this.canvas);
        new Thread(this).start();
    }

    /** Leaving the MIDlet in a game opens the in-game menu, which saves the game. */
    protected final void pauseApp() {
        synchronized (this) {
            if (this.screen == this.game && this.nextScreen == null) {
                this.menus.setResult(GameController.IN_GAME);
            }
        }
    }

    protected final void destroyApp(boolean unconditional) {
        this.pauseApp();
        this.flushStore(true);
    }

    /** The loop: one frame whenever an update is due or a key arrives, until quitRequested. */
    public final void run() {
        while (!this.quitRequested) {
            this.frame();
            synchronized (this) {
                long wait = this.nextUpdate - System.currentTimeMillis();
                if (wait > 0 && this.keyCount == 0 && this.nextScreen == null && !this.quitRequested) {
                    try {
                        this.wait(wait);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        this.flushStore(true);
        this.sound.stopAll();
        this.notifyDestroyed();
    }

    /** Switches to a queued screen, hands on the queued keys, updates the screen and shows it. */
    final void frame() {
        // The canvas paints on the event thread, which also queues keys: show it outside the lock.
        if (this.step()) {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            this.sound.startPending();
            this.sound.updatePending();
        }
    }

    private synchronized boolean step() {
        long now = System.currentTimeMillis();
        this.ticks = (int) (now % 800L);
        if (this.ticks > 400) {
            this.ticks = 800 - this.ticks;
        }
        if (this.nextScreen != null) {
            this.screen = this.nextScreen;
            this.nextScreen = null;
            this.fadeLevel = 3;
            this.repaintNeeded = true;
            this.screen.onStateChange(1);
        } else if (this.fadeLevel > 0) {
            this.fadeLevel--;
        } else {
            // The switch has settled.
            this.nextState = 0;
        }
        for (int i = 0; i < this.keyCount && this.nextScreen == null; i++) {
            int key = this.keyQueue[i];
            boolean pressed = key > 0;
            key = pressed ? key : -key;
            this.keyCode = this.rawQueue[i];
            if (pressed) {
                this.keyScreen = this.screen;
                if (this.popups.size() != 0 && this.screen != this.game) {
                    ((PopupDialog) this.popups.firstElement()).consumeKey(key);
                } else {
                    this.screen.onKey(key);
                }
            } else if (this.keyScreen == this.screen && this.screen == this.game) {
                // Only the game reads key releases, and only of keys it had pressed; the splash
                // screens take onFocusChange as losing focus and free their pictures.
                this.screen.onFocusChange(key);
            }
        }
        this.keyCount = 0;
        if (this.nextScreen != null || this.screen == null) {
            return false;
        }
        this.nextUpdate = now + 40L;
        this.screen.update();
        if (this.screen != this.game) {
            if (this.popups.size() != 0) {
                ((PopupDialog) this.popups.firstElement()).paint();
                this.drawSoftKeys(0, -1, this.softKeyMode, 0);
            }
            this.drawFade(this.fadeLevel, true);
        }
        return true;
    }

    /** Keys are mapped on the event thread, where the canvas answers getGameAction. */
    private void queueKey(int code, boolean pressed) {
        int key = this.mapKey(code);
        synchronized (this) {
            if (key != 0 && this.keyCount < this.keyQueue.length) {
                this.rawQueue[this.keyCount] = code;
                this.keyQueue[this.keyCount++] = pressed ? key : -key;
                this.notify();
            }
        }
    }

    /** Maps a MIDP key code to the game's codes; 0 for keys the game doesn't use. */
    private int mapKey(int code) {
        if (code >= '0' && code <= '9' || code == '#') {
            return code;
        }
        switch (code) {
            case -6:
                return 3;
            case -7:
                return 4;
            case -8:
            case 8:
                return 2;
            case 10:
            case 13:
                return 1;
        }
        int action = 0;
        try {
            action = this.canvas.getGameAction(code);
        } catch (Exception e) {
        }
        switch (action) {
            case Canvas.FIRE:
                return 1;
            case Canvas.UP:
                return 10;
            case Canvas.DOWN:
                return 11;
            case Canvas.LEFT:
                return 12;
            case Canvas.RIGHT:
                return 13;
        }
        // Other printable keys reach TextInputScreen through keyCode.
        return code >= 32 && code <= 126 ? code : 0;
    }

    /** Queues a screen; the loop switches to it and calls its onStateChange(1). */
    public final void setScreen(Screen s) {
        this.nextScreen = s;
        this.scheduleRepaint(0L, true);
    }

    /** Asks for the next update after ms milliseconds, unless one is due sooner. */
    public final void scheduleRepaint(long ms, boolean flag) {
        synchronized (this) {
            long at = System.currentTimeMillis() + ms;
            if (at < this.nextUpdate) {
                this.nextUpdate = at;
                this.notify();
            }
        }
    }

    public final void setColor(int color) {
        this.graphics.setColor(color);
    }

    public final void fillRect(int x, int y, int w, int h) {
        this.graphics.fillRect(x, y, w, h);
    }

    public final void drawRect(int x, int y, int w, int h) {
        this.graphics.drawRect(x, y, w, h);
    }

    public final void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public final void drawImage(Image img, int x, int y) {
        if (img != null) {
            this.graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draws img at imgX,imgY seen through the clip rectangle, then restores the clip. */
    public final void drawRegion(Image img, int clipX, int clipY, int clipW, int clipH, int imgX, int imgY) {
        Graphics g = this.graphics;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(clipX, clipY, clipW, clipH);
        this.drawImage(img, imgX, imgY);
        g.setClip(cx, cy, cw, ch);
    }

    /** A circle of radius r: filled with fill when filled, then its ring. */
    public final void drawMarker(int cx, int cy, int r, int ring, int fill, boolean filled) {
        if (filled) {
            this.setColor(fill);
            this.graphics.fillArc(cx - r, cy - r, r << 1, r << 1, 0, 360);
        }
        this.setColor(ring);
        this.graphics.drawArc(cx - r, cy - r, r << 1, r << 1, 0, 360);
    }

    /** Darkens the screen by level (0 none, 3 darkest) with black lines. */
    public final void drawFade(int level, boolean flag) {
        if (level <= 0) {
            return;
        }
        this.setColor(0);
        for (int y = 0; y < 240; y += 5 - level) {
            this.fillRect(0, y, 320, 1);
        }
    }

    /** The menu background, built once and kept in tiles[0]. */
    public final void drawBackground() {
        if (this.tiles[0] == null) {
            this.tiles[0] = Image.createImage(320, 240);
            Graphics g = this.tiles[0].getGraphics();
            for (int y = 0; y < 240; y += 4) {
                g.setColor(blendColor(0x0e2a1a, 0x02100a, y, 240));
                g.fillRect(0, y, 320, 4);
            }
        }
        this.drawImage(this.tiles[0], 0, 0);
    }

    /**
     * The title bar with item's label. Without flag 0x4000 it only measures; returns the bar's
     * height. Arrows show when the item's left or right action is set.
     */
    public final int drawTitle(MenuItem item, int flags) {
        if ((flags & 0x4000) != 0) {
            if (this.tiles[1] == null) {
                this.tiles[1] = Image.createImage(320, 38);
                Graphics g = this.tiles[1].getGraphics();
                for (int y = 0; y < 38; y += 2) {
                    g.setColor(blendColor(0x8a1010, 0x300404, y, 38));
                    g.fillRect(0, y, 320, 2);
                }
            }
            this.drawImage(this.tiles[1], 0, 0);
            this.font.useClosestColor(0, 0xffffff);
            this.drawString(item.displayName, 160, 19 - (this.font.lineHeight >> 1), 300, 17);
            this.setColor(0xe5bb30);
            for (int i = 0; i < 4; i++) {
                if (item.leftAction != 0) {
                    this.fillRect(8 + i, 19 - i, 1, (i << 1) + 1);
                }
                if (item.rightAction != 0) {
                    this.fillRect(311 - i, 19 - i, 1, (i << 1) + 1);
                }
            }
        }
        return 38;
    }

    /** A framed panel; returns the inset of its content from the top. */
    public final int drawFrame(int x, int y, int w, int h) {
        this.setColor(0x101010);
        this.fillRect(x, y, w, h);
        this.setColor(0x5a4a20);
        this.drawRect(x, y, w - 1, h - 1);
        this.setColor(0x2d2400);
        this.drawRect(x + 1, y + 1, w - 3, h - 3);
        return 4;
    }

    /** The soft-key icons from the controller's strip at the bottom corners; -1 draws none. */
    public final void drawSoftKeys(int unused, int leftIcon, int rightIcon, int unused2) {
        Image strip = this.menus.image;
        int w = strip.getWidth() / 10;
        int h = strip.getHeight();
        this.softKeyHeight = h;
        if (leftIcon >= 0) {
            this.drawRegion(strip, -14, 240 - h, w, h, -14 - leftIcon * w, 240 - h);
        }
        if (rightIcon >= 0) {
            this.drawRegion(strip, 334 - w, 240 - h, w, h, 334 - w - rightIcon * w, 240 - h);
        }
    }

    /** Arrows above and below a list when entries lie outside the visible ones. */
    public final void drawScrollBar(int count, int first, int visible, int centerX, int top, int height,
                              int color, int shadow) {
        for (int i = 0; i < 5; i++) {
            if (first > 0) {
                this.setColor(shadow);
                this.fillRect(centerX - i, top + i + 1, (i << 1) + 1, 1);
                this.setColor(color);
                this.fillRect(centerX - i, top + i, (i << 1) + 1, 1);
            }
            if (first + visible < count) {
                this.setColor(shadow);
                this.fillRect(centerX - i, top + height - i + 1, (i << 1) + 1, 1);
                this.setColor(color);
                this.fillRect(centerX - i, top + height - i, (i << 1) + 1, 1);
            }
        }
    }

    /** The selected label; one wider than width scrolls through it, driven by item.timer. */
    public final void drawItem(MenuItem item, int x, int y, int width, int anchor) {
        String s = item.displayName;
        int over = this.stringWidth(s) - width;
        if (over <= 0 || item.timer == 0L) {
            this.drawString(s, x, y, width, anchor);
            return;
        }
        int step = (int) ((System.currentTimeMillis() - item.timer) / 25L) % (over + 80) - 40;
        item.scrollOffset = step < 0 ? 0 : (step > over ? over : step);
        this.drawClipped(s, (anchor & Graphics.HCENTER) != 0 ? x - (width >> 1) : x, y, width, item.scrollOffset);
    }

    /** Anchor 17 centres on x; any other anchor draws from x. */
    public final void drawString(String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= this.stringWidth(s) >> 1;
        }
        this.currentFont.drawString(s, 0, s.length(), x, y, 20, 0);
    }

    /** As drawString, cut to width; a wider text starts at the box's left edge. */
    public final void drawString(String s, int x, int y, int width, int anchor) {
        if (this.stringWidth(s) <= width) {
            this.drawString(s, x, y, anchor);
        } else {
            this.drawClipped(s, (anchor & Graphics.HCENTER) != 0 ? x - (width >> 1) : x, y, width, 0);
        }
    }

    /** Draws s from left - offset, seen through a box width wide from left. */
    private void drawClipped(String s, int left, int y, int width, int offset) {
        Graphics g = this.graphics;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(left, y, width, this.currentFont.lineHeight);
        this.currentFont.drawString(s, 0, s.length(), left - offset, y, 20, 0);
        g.setClip(cx, cy, cw, ch);
    }

    public final int stringWidth(String s) {
        return this.currentFont.stringWidth(s, 0, s.length());
    }

    public final int charWidth(String s, int index, int count) {
        return this.currentFont.stringWidth(s, index, count);
    }

    /**
     * Lays text out in lines within width, a backslash breaking the line, lines gap pixels apart.
     * Lines are placed from y - scrollY and drawn (when draw) only where they lie within y and
     * y + height. With start -1 it returns the text's height; with start >= 0 it lays out one
     * page from that position and returns where the next page starts, or -1 at the end. Anchor 17
     * centres each line on x. Afterwards: textOverflow counts words cut to fit, textLines the
     * lines, lastX the end of the last line, lastY its top, textHeight the line height and
     * lastCharWidth the width of the last character.
     */
    public final int drawText(boolean draw, String text, int x, int y, int width, int height, int scrollY,
                        int unused, int gap, int unused2, int anchor, int start) {
        boolean words = this.textWrap;
        this.textWrap = false;
        BitmapFont f = this.currentFont;
        int lh = f.lineHeight;
        int len = text.length();
        int pos = start < 0 ? 0 : start;
        int top = y - scrollY;
        int lineY = top;
        this.textOverflow = 0;
        this.textLines = 0;
        this.textHeight = lh;
        this.lastX = x;
        this.lastY = lineY;
        this.lastCharWidth = 0;
        boolean center = (anchor & Graphics.HCENTER) != 0;
        while (true) {
            if (start >= 0 && this.textLines > 0 && lineY + lh > y + height) {
                return pos;
            }
            // The line ends at a backslash, at the text's end, or where the width is reached.
            int end = pos, lineW = 0, breakAt = -1;
            while (end < len && text.charAt(end) != '\\') {
                int w = f.stringWidth(text, pos, end - pos + 1);
                if (w > width && end > pos) {
                    break;
                }
                if (text.charAt(end) == ' ') {
                    breakAt = end;
                }
                lineW = w;
                end++;
            }
            int next = end;
            boolean wrapped = end < len && text.charAt(end) != '\\';
            if (!wrapped && end < len) {
                next = end + 1;
            } else if (wrapped && words && breakAt > pos) {
                // Word wrap: the line ends before the last space that fits.
                end = breakAt;
                next = breakAt + 1;
                lineW = f.stringWidth(text, pos, end - pos);
            } else if (wrapped && words) {
                this.textOverflow++;
            }
            int lineX = center ? x - (lineW >> 1) : x;
            if (draw && end > pos && lineY >= y && lineY + lh <= y + height) {
                f.drawString(text, pos, end - pos, lineX, lineY, 20, 0);
            }
            this.textLines++;
            this.lastX = lineX + lineW;
            this.lastY = lineY;
            if (end > pos) {
                this.lastCharWidth = f.stringWidth(text, end - 1, 1);
            }
            pos = next;
            // A wrapped line drops the spaces it broke at.
            while (wrapped && words && pos < len && text.charAt(pos) == ' ') {
                pos++;
            }
            if (pos >= len) {
                break;
            }
            lineY += lh + gap;
        }
        return start >= 0 ? -1 : lineY + lh - top;
    }

    /** The resource's bytes, or null when it is missing. */
    public final byte[] loadResource(String name, int unused) {
        InputStream in = this.getClass().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public final boolean exists(String name) {
        InputStream in = this.getClass().getResourceAsStream(name);
        if (in == null) {
            return false;
        }
        try {
            in.close();
        } catch (Exception e) {
        }
        return true;
    }

    /** Writes the settings and progress record: the game's hints, progress and records, and the sound choice. */
    public final void flushStore(boolean flag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(20);
            this.game.writeHighscores(out);
            out.writeBoolean(this.sound.getEnabled());
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("cpds", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Reads the settings record back; without one the defaults stay. */
    private void readStore() {
        DataInputStream in = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("cpds", false);
            try {
                in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
        if (in != null && readByte(in) == 20) {
            this.game.readHighscores(in);
            this.sound.setEnabled(readBoolean(in));
        }
    }

    public static int readInt(DataInputStream in) {
        try {
            return in.readInt();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readShort(DataInputStream in) {
        try {
            return in.readShort();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readChar(DataInputStream in) {
        try {
            return in.readChar();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readByte(DataInputStream in) {
        try {
            return in.readByte();
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean readBoolean(DataInputStream in) {
        try {
            return in.readBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads up to len bytes into buf; a missing or short stream leaves the rest as it was. */
    public static void readBytes(DataInputStream in, byte[] buf, int len) {
        try {
            int done = 0, n;
            while (done < len && (n = in.read(buf, done, len - done)) > 0) {
                done += n;
            }
        } catch (Exception e) {
        }
    }

    /** Sine in 1.14 fixed point; a full turn is 16384. */
    public static int sin(int a) {
        return (int) Math.floor(Math.sin(a * Math.PI / 8192.0) * 16384.0 + 0.5);
    }

    /** floor(sqrt(v * 16384)): the 18.14 square root of an 18.14 value. */
    public static int isqrt(int v) {
        if (v <= 0) {
            return 0;
        }
        long n = (long) v << 14;
        long r = (long) Math.sqrt((double) n);
        while (r * r > n) {
            r--;
        }
        while ((r + 1) * (r + 1) <= n) {
            r++;
        }
        return (int) r;
    }

    /** Per channel c1 + (c2 - c1) * num / den. */
    public static int blendColor(int c1, int c2, int num, int den) {
        int result = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int a = c1 >> shift & 0xff;
            int b = c2 >> shift & 0xff;
            result |= (a + (b - a) * num / den) << shift;
        }
        return result;
    }

    /** Appends n with its thousands separated by commas. */
    public static void appendNumber(StringBuffer sb, int n) {
        if (n < 0) {
            sb.append('-');
            n = -n;
        }
        String digits = Integer.toString(n);
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(digits.charAt(i));
        }
    }

    /** 0 when both hold the same text. */
    public static int compareText(StringBuffer a, StringBuffer b) {
        return a.toString().compareTo(b.toString());
    }
}
