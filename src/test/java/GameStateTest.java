import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * The darts rules of GameState, played through scoreDart with the sector / ring values that
 * DartGame.computeTargetZone gives, on the running MIDlet's host (its random numbers and texts);
 * the loop waits meanwhile, as the texts' decoder is shared.
 */
public class GameStateTest {

    @Rule
    public final TestRule lock = new TestRule() {
        public Statement apply(final Statement base, Description d) {
            return new Statement() {
                public void evaluate() throws Throwable {
                    synchronized (Phone.start()) {
                        base.evaluate();
                    }
                }
            };
        }
    };

    // Rings as computeTargetZone reports them
    static final int INNER = 1, OUTER = 2, DOUBLE = 4, TREBLE = 8, BULL = 16, OUTER_BULL = 32, NONE = 64, OFF = 128;
    static final int CX = 824 << 14, CY = 373 << 14;

    static GameState newGame(int type, int players) {
        GameState g = new GameState();
        g.load(Phone.host, Phone.host.game);
        g.gameType = type;
        g.playerCount = players;
        g.reset();
        return g;
    }

    /** One bull-off of two players: the given player throws closest. */
    static void bullOff(GameState g, int first) {
        assertTrue(g.sharedTurn);
        g.beginTurn();
        assertEquals(8, g.scoreDart(25, OUTER_BULL, first == 0 ? 5 << 14 : 20 << 14, 0, 0));
        g.beginTurn();
        assertEquals(8 | 16, g.scoreDart(25, OUTER_BULL, first == 1 ? 5 << 14 : 20 << 14, 0, 0));
        assertFalse(g.sharedTurn);
        assertEquals(0, g.currentPlayer);
    }

    /** A turn: beginTurn, then the darts (sector, ring pairs) until the turn is over. */
    static int turn(GameState g, int... darts) {
        g.beginTurn();
        int flags = 0;
        for (int i = 0; i < darts.length; i += 2) {
            flags = g.scoreDart(darts[i], darts[i + 1], 0, 0, 0);
            if ((flags & 8) != 0) {
                assertEquals("darts left after the turn ended", darts.length, i + 2);
                return flags;
            }
        }
        return flags;
    }

    @Test
    public void bullOffClosestStartsAndTiesThrowAgain() {
        GameState g = newGame(3, 2);
        assertTrue(g.isFirstLeg());
        // A tie: both throw again
        g.beginTurn();
        assertEquals(8, g.scoreDart(25, OUTER_BULL, 100000, 0, 0));
        assertEquals(1, g.activeIndex);
        g.beginTurn();
        assertEquals(8, g.scoreDart(25, OUTER_BULL, 100000, 0, 0));
        assertTrue(g.sharedTurn);
        assertEquals(0, g.activeIndex);
        // Player 1 is closer: order says so, and GameState's own per-player data follow
        g.legs[1] = 1;
        g.totalScore[1] = 77;
        g.beginTurn();
        g.scoreDart(20, TREBLE, 55 << 14, 0, 0);
        g.beginTurn();
        assertEquals(8 | 16, g.scoreDart(25, BULL, 2 << 14, 0, 0));
        assertEquals("BULL", g.text.toString());
        assertEquals(1, g.order[0]);
        assertEquals(0, g.order[1]);
        assertEquals(1, g.legs[0]);
        assertEquals(77, g.totalScore[0]);
        assertFalse(g.sharedTurn);
        // A far miss loses to anything on the board
        g = newGame(1, 2);
        g.beginTurn();
        g.scoreDart(0, OFF, 3000 << 14, 0, 0);
        g.beginTurn();
        g.scoreDart(0, 256, 95 << 14, 0, 0);
        assertEquals(1, g.order[0]);
        // One player and the timed game: no bull-off
        assertFalse(newGame(2, 1).sharedTurn);
        assertFalse(newGame(0, 2).sharedTurn);
    }

    @Test
    public void x01BustsAndDoubleFinish() {
        GameState g = newGame(3, 2);
        bullOff(g, 0);
        assertEquals(501, g.points[0]);
        assertEquals(0, turn(g, 20, TREBLE, 20, TREBLE));
        assertEquals(8, g.scoreDart(20, TREBLE, 0, 0, 0));
        assertEquals(321, g.points[0]);
        assertEquals(180, g.lastPoints[0]);
        assertEquals(180, g.bestTurn);
        assertEquals(1, g.currentPlayer);
        g.points[1] = 40;
        // Below zero: bust, back to the turn's start, turn over
        assertEquals(32 | 8, turn(g, 10, INNER, 20, TREBLE));
        assertEquals("BUST", g.text.toString());
        assertEquals(40, g.points[1]);
        assertEquals(0, g.currentPlayer);
        g.points[0] = 21;
        // Leaving 1 is a bust
        assertEquals(32 | 8, turn(g, 20, OUTER));
        assertEquals(21, g.points[0]);
        // Zero without a double is a bust
        assertEquals(32 | 8, turn(g, 20, OUTER, 20, INNER));
        assertEquals(40, g.points[1]);
        // Zero on a double wins the leg: a new leg with a new bull-off; the dart keeps its label
        g.points[0] = 50;
        assertEquals(8, turn(g, 10, OUTER, 20, DOUBLE));
        assertEquals("D20", g.text.toString());
        assertEquals(1, g.legs[0]);
        assertFalse(g.isFirstLeg());
        assertTrue(g.sharedTurn);
        assertEquals(501, g.points[0]);
        assertEquals(501, g.points[1]);
        // Second leg: player 1 starts; the bull (50) is a double finish; 2 legs win the match
        bullOff(g, 1);
        assertEquals(1, g.legs[1]);
        assertEquals(8, turn(g, 0, NONE, 0, NONE, 0, NONE));
        g.points[1] = 60;
        assertEquals(-1, g.winner);
        assertEquals(2 | 8, turn(g, 5, INNER, 5, OUTER, 25, BULL));
        assertEquals(1, g.winner);
        assertEquals(2, g.legs[1]);
    }

    @Test
    public void doubleInIn301Only() {
        GameState g = newGame(2, 1);
        assertFalse(g.doubledIn[0]);
        assertEquals(8, turn(g, 20, TREBLE, 19, TREBLE, 25, OUTER_BULL));
        assertEquals(301, g.points[0]);
        // A double starts the scoring, that dart included
        turn(g, 20, TREBLE, 16, DOUBLE, 20, TREBLE);
        assertTrue(g.doubledIn[0]);
        assertEquals(301 - 32 - 60, g.points[0]);
        // A bust in the turn of the double in voids the double in too
        g = newGame(2, 1);
        g.points[0] = 30;
        g.startPoints[0] = 30;
        assertEquals(32 | 8, turn(g, 20, DOUBLE));
        assertFalse(g.doubledIn[0]);
        assertEquals(30, g.points[0]);
        // 501 is straight in
        g = newGame(3, 1);
        assertTrue(g.doubledIn[0]);
        turn(g, 20, OUTER, 1, OUTER, 5, OUTER);
        assertEquals(475, g.points[0]);
    }

    @Test
    public void cricketMarksPointsAndWin() {
        GameState g = newGame(1, 2);
        bullOff(g, 0);
        int f = turn(g, 20, TREBLE, 20, DOUBLE, 3, TREBLE);
        assertEquals(8, f & 8);
        assertEquals(3, g.hitStats[0][5]);
        assertEquals(40, g.points[0]);
        assertEquals(1024 | 8, f);
        g.beginTurn();
        assertEquals(0, g.scoreDart(20, OUTER, 0, 0, 0));
        assertEquals(1, g.hitStats[1][5]);
        g.scoreDart(20, INNER, 0, 0, 0);
        // The third mark closes the 20 for player 1: no points for it
        assertEquals(256 | 8, g.scoreDart(20, INNER, 0, 0, 0));
        assertEquals(0, g.points[1]);
        // Closed by both: dead
        g.beginTurn();
        assertEquals(2048, g.scoreDart(20, TREBLE, 0, 0, 0));
        assertEquals(40, g.points[0]);
        // Bull: outer 1 mark, bull 2 marks; extra marks score 25
        g.scoreDart(25, BULL, 0, 0, 0);
        assertEquals(256 | 512 | 8, g.scoreDart(25, BULL, 0, 0, 0));
        assertEquals(65, g.points[0]);
        // Player 1 closes everything but is behind: not a win yet
        for (int i = 0; i < 7; i++)
            g.hitStats[1][i] = 3;
        g.hitStats[1][0] = 2;
        f = turn(g, 15, OUTER, 1, OUTER, 2, OUTER);
        assertEquals(4096, f & 4096);
        assertEquals(-1, g.winner);
        // Player 0 closes all while ahead: wins
        for (int i = 0; i < 6; i++)
            g.hitStats[0][i] = 3;
        assertEquals(2 | 8, turn(g, 25, OUTER_BULL) & (2 | 8));
        assertEquals(0, g.winner);
        assertEquals(1, g.legs[0]);
    }

    @Test
    public void tenRoundsWinnerAndSuddenDeath() {
        GameState g = newGame(4, 2);
        bullOff(g, 0);
        for (int r = 0; r < 9; r++) {
            turn(g, r + 1, TREBLE, 0, NONE, 0, NONE);
            turn(g, r + 1, TREBLE, 0, NONE, 0, NONE);
            assertEquals(3 * (r + 1), g.turnLog[1][r]);
        }
        turn(g, 25, OUTER_BULL, 0, NONE, 0, NONE);
        // Round 10 ends level: play on at the bull
        assertEquals(8, turn(g, 25, OUTER_BULL, 0, NONE, 0, NONE));
        assertEquals(-1, g.winner);
        assertEquals(10, g.roundNumber);
        turn(g, 0, NONE, 0, NONE, 0, NONE);
        assertEquals(2 | 8, turn(g, 25, BULL, 0, NONE, 0, NONE));
        assertEquals(1, g.winner);
        assertEquals(135 + 25 + 50, g.points[1]);
        // The sheet shows the extra round that was played, not the next one
        assertTrue(sheet(g).indexOf("|" + Phone.text(311) + "11|") >= 0);
    }

    @Test
    public void golfStrokesKeepAndThirdDart() {
        GameState g = newGame(5, 2);
        bullOff(g, 0);
        // Hole 1: a miss costs 5 and asks for no decision; an inner single is 3, kept
        g.beginTurn();
        assertEquals(64, g.scoreDart(2, DOUBLE, 0, 0, 0));
        assertEquals(5, g.points[0] - g.turnStartPoints);
        assertEquals(0, g.scoreDart(1, INNER, 0, 0, 0));
        assertEquals(3, g.points[0]);
        assertEquals(8, g.forfeitTurn(0));
        assertEquals(3, g.turnLog[0][0]);
        assertEquals(1, g.currentPlayer);
        // The third dart is always kept, even when worse
        g.beginTurn();
        assertEquals(0, g.scoreDart(1, TREBLE, 0, 0, 0));
        assertEquals(0, g.scoreDart(1, OUTER, 0, 0, 0));
        assertEquals(64 | 8, g.scoreDart(0, OFF, 0, 0, 0));
        assertEquals(5, g.points[1]);
        assertEquals(1, g.roundNumber);
        // Hole 2: a hole in one ends the turn at once
        g.beginTurn();
        assertEquals(128 | 8, g.scoreDart(2, DOUBLE, 0, 0, 0));
        assertEquals(4, g.points[0]);
        assertEquals("HOLE IN ONE", g.text.toString());
        // The CPU keeps 3 strokes or better, throws again on 4
        g.beginTurn();
        assertTrue(g.planAim(144724005, CX, CY));
        g.scoreDart(2, OUTER, 0, 0, 0);
        assertTrue(g.planAim(144724005, CX, CY));
        g.scoreDart(2, TREBLE, 0, 0, 0);
        assertFalse(g.planAim(144724005, CX, CY));
        assertEquals(8, g.forfeitTurn(0));
        assertEquals(7, g.points[1]);
    }

    @Test
    public void golfNineHolesLowestWins() {
        GameState g = newGame(5, 2);
        bullOff(g, 1);
        int f = 0;
        for (int h = 1; h <= 9; h++) {
            assertEquals(8, turn(g, h, INNER, h, OUTER, h, TREBLE));
            f = turn(g, h, OUTER, h, OUTER, h, OUTER);
        }
        assertEquals(2 | 8, f);
        assertEquals(18, g.points[0]);
        assertEquals(36, g.points[1]);
        assertEquals(0, g.winner);
        assertEquals(1, g.legs[0]);
        assertTrue(sheet(g).indexOf("|" + Phone.text(163) + "9|") >= 0);
    }

    /** The texts that drawAt draws, each followed by '|'. */
    static String sheet(GameState g) {
        final StringBuffer sb = new StringBuffer("|");
        final Graphics real = Phone.host.graphics;
        Phone.host.graphics = new Graphics() {
            public Font getFont() {
                return real.getFont();
            }
            public void setFont(Font f) {
            }
            public void setColor(int c) {
            }
            public void drawImage(Image img, int x, int y, int anchor) {
            }
            public void drawString(String str, int x, int y, int anchor) {
                sb.append(str).append('|');
            }
        };
        try {
            g.drawAt(0, 0);
        } finally {
            Phone.host.graphics = real;
        }
        return sb.toString();
    }

    @Test
    public void roundTheClockInOrderFirstToFinish() {
        GameState g = newGame(7, 2);
        bullOff(g, 0);
        // Out of order does not count; any ring of the right number counts once
        assertEquals(8, turn(g, 2, OUTER, 1, TREBLE, 2, INNER));
        assertEquals(2, g.points[0]);
        g.points[1] = 20;
        assertEquals(8, turn(g, 20, DOUBLE, 0, NONE, 5, OUTER));
        for (int n = 3; n <= 18; n += 3) {
            assertEquals(8, turn(g, n, OUTER, n + 1, INNER, n + 2, DOUBLE));
            turn(g, 0, NONE, 0, NONE, 0, NONE);
        }
        assertEquals(20, g.points[0]);
        int f = turn(g, 25, OUTER_BULL);
        assertEquals(21, g.points[0]);
        assertEquals(2 | 8, f);
        assertEquals(0, g.winner);
    }

    @Test
    public void timedTargetHitsAndExpiry() {
        GameState g = newGame(0, 2);
        assertTrue(g.isTimed());
        assertEquals(GameState.TIME_PER_PLAYER, g.timeLeft);
        g.beginTurn();
        g.targetOffsetX = g.targetDestX = 30 << 14;
        g.targetOffsetY = g.targetDestY = -10 << 14;
        g.targetMoving = false;
        assertEquals(1, g.scoreDart(6, OUTER, 0, (30 << 14) + (8 << 14), -10 << 14) & 1);
        assertTrue(g.targetMoving);
        assertTrue(g.targetLit);
        g.targetOffsetX = g.targetDestX;
        g.targetOffsetY = g.targetDestY;
        g.targetMoving = false;
        assertEquals(0, g.scoreDart(0, NONE, 0, g.targetOffsetX + (13 << 14), g.targetOffsetY));
        // Third dart: the darts are collected, the same player goes on
        assertEquals(8, g.scoreDart(0, NONE, 0, 1 << 30, 0));
        assertEquals(0, g.currentPlayer);
        assertEquals(1, g.points[0]);
        // The human's clock runs out (DartGame state 20)
        g.timeLeft = 0;
        g.expireTurn();
        assertEquals(1, g.currentPlayer);
        assertEquals(GameState.TIME_PER_PLAYER, g.timeLeft);
        // The CPU's clock runs out: the next dart does not count and ends the game
        g.beginTurn();
        g.targetMoving = false;
        g.targetOffsetX = g.targetDestX;
        g.targetOffsetY = g.targetDestY;
        g.scoreDart(0, NONE, 0, g.targetOffsetX, g.targetOffsetY);
        assertEquals(1, g.points[1]);
        g.timeLeft = 0;
        assertEquals(2 | 8, g.scoreDart(0, NONE, 0, g.targetOffsetX, g.targetOffsetY));
        assertEquals(1, g.points[1]);
        assertEquals(0, g.currentPlayer);
        // Equal hits: fewer darts wins (player 1 threw 1 dart, player 0 three)
        assertEquals(1, g.winner);
        assertFalse(g.targetMoving);
        // Equal hits and darts: a draw
        g = newGame(0, 2);
        g.expireTurn();
        g.expireTurn();
        assertEquals(0, g.currentPlayer);
        assertEquals(-1, g.winner);
    }

    static void assertAim(GameState g, int skill, int sector, int ring) throws Exception {
        g.planAim(skill, CX, CY);
        assertEquals("sector", sector, ((Integer) Phone.field(g, "aimSector")).intValue());
        assertEquals("ring", ring, ((Integer) Phone.field(g, "aimRing")).intValue());
    }

    @Test
    public void planAimPicksTheGamesTarget() throws Exception {
        int help = 211832834, weak = 111169536;
        GameState g = newGame(3, 2);
        assertAim(g, weak, 25, 16); // bull-off
        bullOff(g, 0);
        g.beginTurn();
        assertAim(g, weak, 20, 8);
        g.points[0] = 32;
        assertAim(g, help, 16, 4);
        g.points[0] = 50;
        assertAim(g, help, 25, 16);
        g.points[0] = 37;
        assertAim(g, help, 5, 2); // leaves 32
        g.points[0] = 97;
        assertAim(g, help, 19, 8); // leaves 40
        g = newGame(2, 1);
        assertAim(g, help, 20, 4); // double in
        g = newGame(4, 1);
        g.roundNumber = 6;
        assertAim(g, help, 7, 8);
        g.roundNumber = 9;
        assertAim(g, help, 25, 16);
        g = newGame(6, 1);
        g.roundNumber = 12;
        g.beginTurn();
        assertAim(g, help, 13, 4);
        assertAim(g, weak, 13, 8);
        g = newGame(7, 1);
        g.points[0] = 8;
        assertAim(g, weak, 9, 2);
        g.points[0] = 20;
        assertAim(g, weak, 25, 16);
        g = newGame(1, 1);
        assertAim(g, weak, 20, 8);
        g.hitStats[0][5] = 3;
        g.hitStats[0][4] = 3;
        assertAim(g, weak, 18, 8);
        // Behind with the 20 open for the opponent: score on it
        g = newGame(1, 2);
        bullOff(g, 0);
        g.beginTurn();
        g.hitStats[0][5] = 3;
        g.points[1] = 40;
        assertAim(g, weak, 20, 8);
        g.points[1] = 0;
        assertAim(g, weak, 19, 8);
        // Timed: at the target's destination
        g = newGame(0, 1);
        g.planAim(weak, CX, CY);
        assertEquals(CX + g.targetDestX, g.aimX);
        assertEquals(CY + g.targetDestY, g.aimY);
        StringBuffer sb = new StringBuffer();
        g.describeTarget(sb, 20, 8);
        sb.append('/');
        g.describeTarget(sb, 25, 32);
        sb.append('/');
        g.describeTarget(sb, 7, 2);
        assertEquals("treble 20/the bull/the 7", sb.toString());
    }
}
