import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: DartGame throws through GameState as the program joins them, keys only. */
public class PlayTest {

    /** A 501 quick match: the bull-off, then the human's and the CPU's darts score on the sheet. */
    @Test
    public void bullOffThenBothPlayersScore() throws Exception {
        Phone.start();
        Phone.startQuick(true, "501");
        final GameState state = Phone.host.scores.gameState;
        assertTrue(state.sharedTurn);
        long end = System.currentTimeMillis() + 60000L;
        // Fire answers every message and throws the human's darts; the CPU throws by itself.
        while ((state.sharedTurn || (state.dartCount & 0xffff) < 3 || state.dartCount >>> 16 < 3)
                && System.currentTimeMillis() < end) {
            Phone.key(-5);
        }
        assertFalse(state.sharedTurn);
        assertTrue((state.dartCount & 0xffff) >= 3 && state.dartCount >>> 16 >= 3);
        assertEquals(-1, state.winner);
        assertTrue(state.points[0] <= 501 && state.points[1] <= 501);
    }
}
