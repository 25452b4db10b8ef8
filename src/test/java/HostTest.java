import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The host's rules that the screens rest on: text layout, the texts and the font. */
public class HostTest {

    @Test
    public void drawTextMeasuresAndPages() throws Exception {
        gs60cpd host = Phone.start();
        synchronized (host) {
            host.font.useClosestColor(0, 0xffffff);
            int lh = host.font.lineHeight;
            host.textWrap = true;
            assertEquals(3 * lh + 2 * 4, host.drawText(false, "one\\two\\three", 10, 0, 300, 200, 0, 0, 4, 0, 20, -1));
            assertEquals(3, host.textLines);
            // An empty text still has the height of one line, for TextInputScreen's caret.
            assertEquals(lh, host.drawText(false, "", 10, 0, 300, 200, 0, 0, 4, 0, 20, -1));

            // Pages of two lines: each page starts where the last one stopped, the last gives -1.
            String text = "alpha beta gamma delta epsilon zeta eta theta iota kappa lambda mu";
            StringBuffer seen = new StringBuffer();
            int start = 0, pages = 0;
            while (start >= 0) {
                host.textWrap = true;
                int next = host.drawText(false, text, 0, 0, 80, 2 * lh + 4, 0, 0, 4, 0, 20, start);
                assertTrue(next < 0 || next > start);
                assertTrue(host.textLines <= 2);
                seen.append(text.substring(start, next < 0 ? text.length() : next));
                start = next;
                pages++;
            }
            assertTrue(pages > 2);
            assertEquals(text, seen.toString());

            // A word wider than the line is cut and counted as overflow.
            host.textWrap = true;
            host.drawText(false, "wwwwwwwwwwwwwwwwwwww", 0, 0, 40, 200, 0, 0, 0, 0, 20, -1);
            assertTrue(host.textOverflow > 0);
            assertTrue(host.textLines > 1);
        }
    }

    /** A new suffix reloads each slot's texts from its own file. */
    @Test
    public void textsStayAfterTheSuffixIsSetAgain() throws Exception {
        gs60cpd host = Phone.start();
        synchronized (host) {
            String title = host.fontLoader.readGlyphString(0, 10);
            String greeting = host.fontLoader.readGlyphString(1, 5);
            host.fontLoader.setSuffix("_en");
            assertEquals(title, host.fontLoader.readGlyphString(0, 10));
            assertEquals(greeting, host.fontLoader.readGlyphString(1, 5));
        }
    }

    /** A bitmap font with fewer colour pairs cached than slots draws from a cached slot. */
    @Test
    public void bitmapFontDrawsFromACachedSlot() throws Exception {
        gs60cpd host = Phone.start();
        // One glyph, 'A': a 4x4 picture, advance 4, in a font of one picture per slot.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] acc = new int[2];
        int[][] header = {{1, 8}, {10, 8}, {8, 8}, {6, 8}, {1, 8}, {4, 4}, {4, 4}, {4, 4}, {4, 4}, {4, 4},
                {'A', 8}, {'A', 8}, {1, 1}, {0, 1}, {0, 4}, {0, 4}, {4, 4}, {4, 4}, {0, 4}};
        for (int[] field : header) {
            GlyphBuilderTest.put(out, acc, field[0], field[1]);
        }
        if (acc[1] > 0) GlyphBuilderTest.put(out, acc, 0, 8 - acc[1]);
        out.write(GlyphBuilderTest.encode(4, 4, 5, 4, new int[][] {{1, 16, 33}}));
        FileOutputStream file = new FileOutputStream(new File("target/test-classes/font_test.bin"));
        file.write(out.toByteArray());
        file.close();
        synchronized (host) {
            BitmapFont font = new BitmapFont();
            font.load(host, "/font_test.bin", host.font.font, 2);
            font.cacheGlyphs(0x0000ff, 0xffffff);
            host.setColor(0xffffff);
            host.fillRect(10, 10, 4, 4);
            try {
                // Dark text on a light background is nearer the empty slot's colours than the cached pair.
                font.useClosestColor(0xffffff, 0);
                font.drawString("A", 0, 1, 10, 10, 0, 20);
            } finally {
                host.font.useClosestColor(0, 0xffffff);
            }
            int[] pixel = new int[1];
            ((javax.microedition.lcdui.Image) Phone.field(host, "buffer")).getRGB(pixel, 0, 1, 11, 11, 1, 1);
            assertEquals(0xff0000ff, pixel[0]);
        }
    }
}
