import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/** The host's rules that the screens rest on: text layout, the text tables and the maths. */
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

    /** Every entry of the shipped tables reads back as its plain English source. */
    @Test
    public void shippedTablesMatchTheirSources() throws Exception {
        gs60cpd host = Phone.start();
        File[] files = new File("tools/text").listFiles();
        int checked = 0;
        for (int f = 0; f < files.length; f++) {
            int table = files[f].getName().equals("venue.txt") ? 1 : 0;
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(files[f]), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (line.length() == 0 || line.charAt(0) == '#' || tab < 0) {
                    continue;
                }
                int id = Integer.parseInt(line.substring(0, tab));
                synchronized (host) {
                    assertEquals(line.substring(tab + 1), host.fontLoader.readGlyphString(table, id));
                }
                checked++;
            }
            in.close();
        }
        assertTrue(checked > 100);
    }

    @Test
    public void maths() {
        assertEquals(3 << 14, gs60cpd.isqrt(9 << 14));
        assertEquals(92 << 14, gs60cpd.isqrt((92 * 92) << 14));
        assertEquals(16384, gs60cpd.sin(4096));
        assertEquals(-16384, gs60cpd.sin(4096 + 8192));
        assertEquals(0x7f8040, gs60cpd.blendColor(0x00ff00, 0xff0080, 1, 2));
        StringBuffer sb = new StringBuffer();
        gs60cpd.appendNumber(sb, 1234567);
        sb.append(' ');
        gs60cpd.appendNumber(sb, -1000);
        assertEquals("1,234,567 -1,000", sb.toString());
    }
}
