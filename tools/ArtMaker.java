import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder art, pictures and silent sounds into src/main/resources. Every picture
 * is blank: one flat colour, no drawing, no text (the rule for missing art). Run from the repo
 * root: java tools/ArtMaker.java
 */
public class ArtMaker {
    /** Name, width, height, colour 0xRRGGBB of every PNG written. */
    static final Object[][] PNGS = {
        // HUD
        {"/h_meter_vert.png", 16, 120, 0x8a7a3a},   // two 8-px halves side by side
        {"/h_meter_horiz.png", 120, 16, 0x8a7a3a},  // two 8-px rows
        {"/h_target.png", 120, 24, 0x6a8a6a},       // 5 frames of 24x24
        {"/h_reticle.png", 15, 15, 0xc0c0c0},
        {"/h_ltab.png", 100, 24, 0x3c4a5e},         // its last 14 px are repeated across
        {"/h_rtab.png", 110, 28, 0x3c4a5e},         // darts drawn from 50 px in: 3 x (12 + 3)
        {"/h_btab.png", 80, 8, 0x2e3a48},
        {"/h_dart.png", 36, 20, 0x9a6a4a},          // 3 frames of 12x20
        {"/h_popup.png", 240, 22, 0x4a4a5a},        // popup header; text width 232
        // game
        {"/g_dart.png", 100, 32, 0x8a5a3a},         // 5 poses of 20x32
        {"/g_dart_ani1.png", 40, 40, 0x8a5a3a},
        {"/g_dart_ani2.png", 30, 30, 0x8a5a3a},
        {"/g_dart_ani3.png", 20, 20, 0x8a5a3a},
        // menus
        {"/m_loc1.png", 120, 60, 0x5a6e8a},
        {"/m_loc2.png", 120, 60, 0x7a5a6e},
        {"/m_loc3.png", 120, 60, 0x5e7a5a},
        {"/m_icons.png", 480, 24, 0x50505a},        // 10 HUD / soft-key icons of 48x24
        {"/splash.png", 320, 240, 0x203040},
        // scenery sprites; 2, 5 and 8 are the dartboard placeholders (rings reach 92 px)
        {"/i_1.png", 100, 100, 0x7a6a5a},
        {"/i_2.png", 200, 200, 0x2a2a2a},
        {"/i_3.png", 100, 100, 0x5a7a6a},
        {"/i_4.png", 100, 100, 0x6a5a7a},
        {"/i_5.png", 200, 200, 0x30282a},
        {"/i_6.png", 100, 100, 0x7a7a5a},
        {"/i_7.png", 100, 100, 0x5a6a7a},
        {"/i_8.png", 200, 200, 0x282a30},
        {"/i_9.png", 100, 100, 0x7a5a5a},
        {"/i_21.png", 160, 100, 0xc8a040},
        {"/i_22.png", 140, 100, 0x9cc8e8},
        {"/i_23.png", 200, 80, 0xe040c0},
    };

    /** The score sheet, name, width, height, in GlyphBuilder's run-length format. */
    static final Object[] SHEET = {"/g_x.rle", 222, 252};
    /** The title picture in AnimatedImage's format: name, width, height, colour. */
    static final Object[] TITLE = {"/title.ani", 320, 240, 0x402018};
    static final String[] SOUNDS = {"s_select", "s_back", "s_click", "s_cheer", "s_bust", "s_bust2",
        "s_double", "s_triple", "s_miss", "s_throw"};

    static final File OUT = new File("src/main/resources");

    public static void main(String[] args) throws IOException {
        OUT.mkdirs();
        for (Object[] p : PNGS) {
            int w = (Integer) p[1], h = (Integer) p[2];
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color((Integer) p[3]));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ImageIO.write(img, "png", file((String) p[0]));
        }

        int sw = (Integer) SHEET[1], sh = (Integer) SHEET[2];
        int[] values = new int[sw * sh];
        java.util.Arrays.fill(values, 1);   // value 1 is the background colour (colorB)
        write((String) SHEET[0], encodeRle(values, sw, sh, 33));
        write((String) TITLE[0], encodeAni((Integer) TITLE[1], (Integer) TITLE[2], (Integer) TITLE[3]));
        for (String s : SOUNDS) {
            write("/" + s + ".wav", silentWav(800));
        }
    }

    static File file(String name) {
        return new File(OUT, name.substring(1));
    }

    static void write(String name, byte[] bytes) throws IOException {
        Files.write(file(name).toPath(), bytes);
    }

    /** Bits written most significant first, as BitReader reads them. */
    static final class Bits {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc, n;

        void put(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                acc = acc << 1 | (value >> i & 1);
                if (++n == 8) { out.write(acc); acc = n = 0; }
            }
        }

        void size(int v) {
            if (v > 0 && v < 256) put(v, 8); else { put(0, 8); put(v, 16); }
        }

        byte[] bytes() {
            if (n > 0) put(0, 8 - n);
            return out.toByteArray();
        }
    }

    static int bitsFor(int count) {
        int bits = 1;
        while (1 << bits < count) bits++;
        return bits;
    }

    /** GlyphBuilder's format: runs of 3 or more equal values repeat, the rest are literals. */
    static byte[] encodeRle(int[] v, int w, int h, int levels) {
        Bits b = new Bits();
        b.put(1, 8);
        b.size(w);
        b.size(h);
        int rb = 15, lb = 8, vb = bitsFor(levels + 1);
        b.put(rb, 4);
        b.put(lb, 4);
        int i = 0;
        while (i < v.length) {
            int j = i;
            while (j < v.length && v[j] == v[i] && j - i < (1 << rb) - 1) j++;
            if (j - i >= 3) {
                b.put(1, 1); b.put(j - i, rb); b.put(v[i], vb);
                i = j;
                continue;
            }
            int k = i;   // literal up to the next run of 3
            while (k < v.length && k - i < (1 << lb) - 1
                    && !(k + 2 < v.length && v[k] == v[k + 1] && v[k] == v[k + 2])) k++;
            if (k == i) k = i + 1;
            b.put(0, 1); b.put(k - i, lb);
            for (; i < k; i++) b.put(v[i], vb);
        }
        return b.bytes();
    }

    /** AnimatedImage's format 1 with a one-colour palette: every row is index 0. */
    static byte[] encodeAni(int w, int h, int rgb) {
        Bits b = new Bits();
        b.put(1, 8);
        b.size(w);
        b.size(h);
        b.put(1, 8);                   // one colour
        b.put(8, 4);                   // 8-bit components
        b.put(rgb >> 16 & 255, 8);
        b.put(rgb >> 8 & 255, 8);
        b.put(rgb & 255, 8);
        b.put(7, 3);                   // repeat counts up to 127
        b.put(1, 3);                   // literal counts (unused)
        for (int y = 0; y < h; y++) {
            for (int left = w; left > 0; ) {
                int run = Math.min(127, left);
                b.put(1, 1); b.put(run, 7); b.put(0, 1);   // index 0, bitsFor(1) = 1 bit
                left -= run;
            }
        }
        return b.bytes();
    }

    /** 8 kHz mono 8-bit PCM, samples of silence (128). */
    static byte[] silentWav(int samples) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes("RIFF".getBytes());
        le(o, 36 + samples, 4);
        o.writeBytes("WAVEfmt ".getBytes());
        le(o, 16, 4); le(o, 1, 2); le(o, 1, 2);        // PCM, mono
        le(o, 8000, 4); le(o, 8000, 4);                 // sample rate, byte rate
        le(o, 1, 2); le(o, 8, 2);                       // block align, bits
        o.writeBytes("data".getBytes());
        le(o, samples, 4);
        for (int i = 0; i < samples; i++) o.write(128);
        return o.toByteArray();
    }

    static void le(ByteArrayOutputStream o, int v, int n) {
        for (int i = 0; i < n; i++) o.write(v >> 8 * i & 255);
    }
}
