import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The host's rules that the screens rest on: text layout. */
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
}
