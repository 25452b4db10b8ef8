/*
 * Builds run-length glyph pictures bit by bit and checks that GlyphBuilder decodes them into the
 * expected ARGB pixels. encode writes a picture and put packs its bits, most significant first,
 * with a two-int accumulator shared across calls. The first test reads three pictures back to back
 * from one BitReader, aligning to a byte between them. The second draws an RleData picture partly
 * off the canvas. In both tests a value of 33 gives the foreground, 1 the background, 17 a
 * half-way colour, and 0 leaves the pixel as it was.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

/** GlyphBuilder's run-length pictures decode to the right pixels. */
public class GlyphBuilderTest {
    static final int FG = 0x102030, BG = 0xf0e0d0;
    static final int A = 0xff102030, B = 0xfff0e0d0, MID = 0xff808080, KEEP = 0xff00ff00;

    /** Bits most significant first; runs are {1, count, value} or {0, value, value, ...}. */
    static byte[] encode(int w, int h, int repeatBits, int literalBits, int[][] runs) {
        // The header is a leading 1 byte, then width and height, then the two 4-bit field widths
        // that size every run's count.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] acc = new int[2];
        put(out, acc, 1, 8);
        for (int size : new int[] {w, h}) {
            // A size of 256 or more is written as a 0 byte followed by 16 bits, so the 300-wide
            // picture below exercises that form.
            if (size < 256) put(out, acc, size, 8); else { put(out, acc, 0, 8); put(out, acc, size, 16); }
        }
        put(out, acc, repeatBits, 4);
        put(out, acc, literalBits, 4);
        for (int[] run : runs) {
            put(out, acc, run[0], 1);
            if (run[0] == 1) {
                put(out, acc, run[1], repeatBits);
                put(out, acc, run[2], 6);
            } else {
                put(out, acc, run.length - 1, literalBits);
                for (int i = 1; i < run.length; i++) put(out, acc, run[i], 6);
            }
        }
        // Pads the last byte with zeros so the next picture can start on a byte boundary.
        if (acc[1] > 0) put(out, acc, 0, 8 - acc[1]);
        return out.toByteArray();
    }

    static void put(ByteArrayOutputStream out, int[] acc, int value, int bits) {
        for (int i = bits - 1; i >= 0; i--) {
            // acc[0] collects the pending bits and acc[1] counts them; a byte is written and both
            // are reset at 8 bits.
            acc[0] = acc[0] << 1 | (value >> i & 1);
            if (++acc[1] == 8) { out.write(acc[0]); acc[0] = acc[1] = 0; }
        }
    }

    static int[] pixels(GlyphBuilder b, int n) {
        int[] p = new int[n];
        System.arraycopy(b.pixels, 0, p, 0, n);
        return p;
    }

    @Test
    public void twoGlyphPicturesBackToBack() {
        // 4x3: a repeat run of the foreground, a literal (transparent, halfway, background),
        // then a transparent repeat run.
        byte[] first = encode(4, 3, 3, 2, new int[][] {{1, 5, 33}, {0, 0, 17, 1}, {1, 4, 0}});
        byte[] second = encode(2, 1, 3, 2, new int[][] {{0, 33, 1}});
        // 300x1, its width in the 0 + 16-bit form.
        byte[] wide = encode(300, 1, 8, 2, new int[][] {{0, 1, 33}, {1, 200, 0}, {1, 98, 1}});
        byte[] all = new byte[first.length + second.length + wide.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        System.arraycopy(wide, 0, all, first.length + second.length, wide.length);

        BitReader reader = new BitReader();
        reader.setData(all);
        GlyphBuilder b = new GlyphBuilder();
        b.setSize(4, 3);
        b.clear(0x00ff00);
        // Runs of 5, then a literal of 3, then 4 fill exactly 12 pixels; the transparent pixels
        // keep the cleared green, now opaque.
        b.drawGlyphs(reader, 0, 0, FG, BG, 33);
        assertArrayEquals(new int[] {A, A, A, A, A, KEEP, MID, B, KEEP, KEEP, KEEP, KEEP}, pixels(b, 12));
        reader.alignToByte();
        // Reading exactly up to the padded end shows that no bits were over- or under-read.
        assertEquals(first.length * 8, reader.bitPosition());

        b.setSize(2, 1);
        b.drawGlyphs(reader, 0, 0, FG, BG, 33);
        assertArrayEquals(new int[] {A, B}, pixels(b, 2));

        reader.alignToByte();
        b.setSize(300, 1);
        b.drawGlyphs(reader, 0, 0, FG, BG, 33);
        assertEquals(B, b.pixels[0]);
        assertEquals(A, b.pixels[1]);
        // The 200-pixel transparent run covers pixels 2 to 201, which stay at 0, and the 98-pixel
        // background run fills 202 to 299.
        assertEquals(0, b.pixels[201]);
        assertEquals(B, b.pixels[299]);
        reader.alignToByte();
        assertEquals(all.length * 8, reader.bitPosition());
    }

    @Test
    public void rleDrawnAtAnOffsetIsClipped() {
        RleData data = new RleData();
        data.load(encode(2, 2, 4, 1, new int[][] {{1, 4, 1}}));
        GlyphBuilder b = new GlyphBuilder();
        b.setSize(4, 3);
        b.clear(0xff00ff);
        b.drawRle(data, 3, 1, FG, BG, 33);
        int M = 0xffff00ff;
        // Drawn at x=3, only the picture's first column lands on the 4-wide canvas, at indices 7
        // and 11; its second column is clipped.
        assertArrayEquals(new int[] {M, M, M, M, M, M, M, B, M, M, M, B}, pixels(b, 12));
    }
}
