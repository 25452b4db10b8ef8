import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 7: DartGame throws through GameState as the program joins them, keys only. */
public class PlayTest {

    static void waitState(final DartGame game, final int state) throws Exception {
        Phone.waitFor(new Phone.Check() {
            public Object get() throws Exception {
                return Phone.state(game) == state ? "" : null;
            }
        });
    }

    /** A 501 quick match: the bull-off, then each player's first turn is taken off 501 on the sheet. */
    @Test
    public void bullOffThenBothPlayersScore() throws Exception {
        Phone.start();
        Phone.startQuick(true, "501");
        GameState state = Phone.host.game.gameState;
        long end = System.currentTimeMillis() + 60000L;
        // Fire answers every message and throws the human's darts; the CPU throws by itself.
        int[] sheet = null;
        while (sheet == null && System.currentTimeMillis() < end) {
            synchronized (Phone.host) {
                if (!state.sharedTurn && state.roundNumber == 1 && state.currentPlayer == 0) {
                    sheet = new int[] {state.turnLog[0][0], state.lastPoints[0], state.turnLog[1][0], state.lastPoints[1]};
                }
            }
            if (sheet == null) {
                Phone.key(-5);
            }
        }
        assertNotNull(sheet);
        assertEquals(501, sheet[0] + sheet[1]);
        assertEquals(501, sheet[2] + sheet[3]);
        assertEquals(-1, state.winner);
    }

    /** While aiming: '#' tells what to aim at, the right soft key looks at the score sheet and back. */
    @Test
    public void tipAndScoreSheet() throws Exception {
        Phone.start();
        final DartGame game = Phone.startQuick(true, "501");
        // Fire only on the venue's greeting and the bull-off's two messages: the human aims first.
        Phone.waitFor(new Phone.Check() {
            public Object get() throws Exception {
                int s = Phone.state(game);
                if (s == 4 || s == 11 || s == 45) {
                    Phone.key(-5);
                }
                return s == 20 ? "" : null;
            }
        });
        Phone.key('#');
        waitState(game, 90);
        assertEquals(Phone.text(172) + Phone.text(125) + Phone.text(174), Phone.field(game, "pendingMessage").toString());
        Phone.key('#');
        waitState(game, 20);
        Phone.key(-7);
        waitState(game, 10);
        Phone.key(-7);
        waitState(game, 20);
    }

    /** A venue's scenery placed again with a sprite already loaded tiles the same area. */
    @Test
    public void spriteLoadedBeforeTilesAlike() throws Exception {
        Phone.start();
        DartGame game = Phone.startQuick(true, "501");
        java.lang.reflect.Method loadSprites = DartGame.class.getDeclaredMethod("loadSprites", int.class);
        loadSprites.setAccessible(true);
        synchronized (Phone.host) {
            int placed = ((Integer) Phone.field(game, "slotCount")).intValue();
            // The venue's first scenery list: venue 0 = list 0, venue 1 = lists 1 and 3, venue 2 = list 4.
            loadSprites.invoke(game, new Integer(new int[] {0, 1, 4}[game.variant]));
            try {
                int again = ((Integer) Phone.field(game, "slotCount")).intValue() - placed;
                int[] countX = (int[]) Phone.field(game, "countX");
                int[] countY = (int[]) Phone.field(game, "countY");
                for (int i = 0; i < again; i++) {
                    assertEquals(countX[i], countX[placed + i]);
                    assertEquals(countY[i], countY[placed + i]);
                }
            } finally {
                Phone.setField(game, "slotCount", new Integer(placed));
            }
        }
    }
}
