import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menus' jobs, played through keys from the main menu as the program joins the screens. */
public class FlowTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static String text(int id) {
        return Phone.text(id);
    }

    /** Creates the profile of this slot through the name screen, or picks it. */
    private static Counters profile(int slot, String typed) throws Exception {
        Phone.waitResult(GameController.PROFILES);
        for (int i = 0; i < slot; i++) {
            Phone.key('8');
        }
        Phone.key('5');
        Counters c = Phone.host.game.slots[slot];
        if (Phone.host.menus.result != GameController.STATUS) {
            Phone.waitResult(GameController.NAME);
            for (int i = 0; i < typed.length(); i++) {
                Phone.key(typed.charAt(i));
            }
            Phone.key(-5);
        }
        Phone.waitResult(GameController.STATUS);
        return c;
    }

    /** Pages through the shown MenuScreen to its end and selects. */
    private static void next() throws Exception {
        int shown = Phone.host.menus.result;
        Thread.sleep(150L);
        for (int i = 0; i < 8 && Phone.host.menus.result == shown; i++) {
            Phone.key('5');
        }
    }

    /** A new profile in this slot enters the first stake's tournament, cricket: the fee is taken. */
    private static Counters startTournament(int slot, String name) throws Exception {
        Phone.open(GameController.MAIN);
        Phone.choose(text(3));
        Counters c = profile(slot, name);
        int money = c.getCounter(8);
        next();
        Phone.waitResult(GameController.STAKES);
        Phone.key('5');
        Phone.waitResult(GameController.GAME_TYPE);
        Phone.choose(text(17));
        Phone.waitResult(GameController.START);
        assertEquals(3, Phone.host.game.gameMode);
        assertEquals(money - 250, c.getCounter(8));
        return c;
    }

    /** Jobs 5, 8, 4 and 9: a quick match, the in-game menu and its sound switch, quitting and continuing. */
    @Test
    public void quickMatchPauseSoundQuitAndContinue() throws Exception {
        DartGame game = Phone.startQuick(true, "501");
        assertSame(game, Phone.host.screen);
        assertEquals(0, game.gameMode);
        assertEquals(3, game.gameState.gameType);
        assertTrue(game.choice >= 4 * game.difficulty && game.choice < 4 * game.difficulty + 4);
        assertEquals(game.choice, game.opponents[1]);

        Phone.key(-8);
        Phone.waitResult(GameController.IN_GAME);
        boolean sound = Phone.host.sound.getEnabled();
        Phone.choose(Phone.host.fontLoader.readGlyphString(0, sound ? 5 : 6));
        assertEquals(!sound, Phone.host.sound.getEnabled());
        Phone.key('6');
        assertEquals(sound, Phone.host.sound.getEnabled());
        Phone.choose(text(8));
        Phone.waitResult(GameController.CONTINUE);
        assertSame(game, Phone.host.screen);

        Phone.key(-8);
        Phone.waitResult(GameController.IN_GAME);
        Phone.choose(text(40));
        Phone.waitResult(GameController.MAIN);
        Phone.choose(text(8));
        Phone.waitResult(GameController.IN_GAME);
        assertEquals(3, game.gameState.gameType);
        assertEquals(0, game.gameMode);
        Phone.choose(text(8));
        Phone.waitResult(GameController.CONTINUE);
    }

    private static int current(Object list) throws Exception {
        return ((Integer) Phone.field(list, "mCurrentItem")).intValue();
    }

    /** Job 2: up and down wrap around a list; a radio list checks the value chosen before. */
    @Test
    public void menuWrapsAndRadioListChecksTheChoice() throws Exception {
        Phone.open(GameController.MAIN);
        Object list = Phone.host.screen;
        int last = ((java.util.Vector) Phone.field(list, "mItems")).size() - 1;
        Phone.key('2');
        assertEquals(last, current(list));
        Phone.key('8');
        assertEquals(0, current(list));
        Phone.choose(text(0));
        Phone.waitResult(GameController.GAME_TYPE);
        Phone.choose(text(21));
        Phone.waitResult(GameController.VENUE);
        Phone.key(-8);
        Phone.waitResult(GameController.GAME_TYPE);
        list = Phone.host.screen;
        assertEquals(5, ((Integer) Phone.field(list, "mCheckedItem")).intValue());
        assertEquals(5, current(list));

        // A long list entered again at an item below the rows it showed scrolls down to it.
        synchronized (Phone.host) {
            MenuList menu = new MenuList(Phone.host, Phone.host.menus, "", 0, 0, 0);
            for (int i = 0; i < 20; i++) {
                menu.addItem(new MenuItem("" + i, null, i, i, 0, 0));
            }
            menu.onStateChange(1);
            menu.setFirstItem(18);
            menu.onStateChange(1);
            int top = ((Integer) Phone.field(menu, "menuIndex")).intValue();
            int rows = ((Integer) Phone.field(menu, "mW")).intValue();
            assertTrue(rows < 20);
            assertTrue(top <= 18 && 18 < top + rows);
        }
    }

    /** Job 2: a popup given a time closes by itself once it has passed. */
    @Test
    public void timedPopupCloses() throws Exception {
        Phone.open(GameController.MAIN);
        synchronized (Phone.host) {
            Phone.host.popups.addElement(new PopupDialog(Phone.host, text(10), 732805818, false, 300L));
        }
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Phone.host.popups.size() == 0 ? "" : null;
            }
        });
    }

    /** Job 6: two humans named P1 and P2 take turns; the winner's name and message, then menu 96 and a rematch. */
    @Test
    public void twoPlayersTakeTurnsAndRematch() throws Exception {
        DartGame game = Phone.startQuick(false, text(17));
        GameState state = game.gameState;
        assertEquals(1, game.gameMode);
        assertEquals(-1, game.opponents[0]);
        assertEquals(-1, game.opponents[1]);
        assertEquals("P1", game.playerNames[0].toString());
        assertEquals("P2", game.playerNames[1].toString());
        // Fire answers the messages and throws both players' darts: the bull-off, then the first turn.
        long end = System.currentTimeMillis() + 60000L;
        while ((state.sharedTurn || state.currentPlayer == 0) && System.currentTimeMillis() < end) {
            Phone.key(-5);
        }
        assertEquals(1, state.currentPlayer);
        assertEquals(3, state.dartCount & 0xffff);
        String name = game.playerNames[1].toString();
        assertEquals(name + ": " + name + text(167) + "0" + text(168), Phone.endGame(1, GameController.AFTER_TWO));
        Phone.choose(text(41));
        Phone.waitResult(GameController.REMATCH);
        assertEquals(-1, game.gameState.winner);
        assertTrue(game.finished);
    }

    /** Jobs 10 and 11: a profile made with a typed name, a career game and its prize booked. */
    @Test
    public void careerBooksThePrize() throws Exception {
        Phone.open(GameController.MAIN);
        Phone.choose(text(2));
        Counters c = profile(0, "ab!c");
        // '!' is outside the name's characters and is not taken.
        assertEquals("ABC", c.text.toString());
        int money = c.getCounter(8);
        next();
        Phone.waitResult(GameController.OPPONENTS);
        Phone.key('8');
        Phone.key('5');
        Phone.waitResult(GameController.GAME_TYPE);
        Phone.choose("301");
        Phone.waitResult(GameController.VENUE);
        Phone.choose(text(14));
        Phone.waitResult(GameController.START);
        DartGame game = Phone.host.game;
        assertEquals(2, game.gameMode);
        assertEquals(1, game.choice);
        assertEquals("ABC", game.playerNames[0].toString());

        int human = game.opponents[0] < 0 ? 0 : 1;
        Phone.endGame(human, GameController.AFTER_PROFILE);
        assertEquals(money + 25, c.getCounter(8));
        assertEquals(25, c.getCounter(9));
        assertEquals(1, c.getCounter(10));
        assertEquals(1, c.getCounter(11));
        // Job 10: the profile's status page shows the counters.
        assertTrue(Phone.host.screen instanceof MenuScreen);
        String page = (String) Phone.field(Phone.host.screen, "title");
        StringBuffer shown = new StringBuffer();
        gs60cpd.appendNumber(shown, money + 25);
        assertTrue(page.startsWith(text(44) + shown + "\\" + text(45) + "25\\" + text(46) + "1\\" + text(47) + "1\\"));
    }

    /** Job 12: a tournament from its fee through three matches of best of three to the prize. */
    @Test
    public void tournamentRunsToThePrize() throws Exception {
        Counters c = startTournament(1, "tom");
        int money = c.getCounter(8) + 250;
        DartGame game = Phone.host.game;
        int[] opponents = new int[3];
        for (int match = 0; match < 3; match++) {
            opponents[match] = game.choice;
            for (int g = 0; g < 2; g++) {
                Phone.endGame(game.opponents[0] < 0 ? 0 : 1, GameController.AFTER_PROFILE);
                if (match < 2 || g == 0) {
                    assertTrue(Phone.host.screen instanceof MenuScreen);
                    next();
                    Phone.waitResult(GameController.REMATCH);
                }
            }
        }
        // The third match won pays six times the fee, then the profile's status follows.
        assertTrue(Phone.host.screen instanceof TimedScreen);
        assertEquals(money - 250 + 1500, c.getCounter(8));
        assertEquals(1, c.getCounter(13));
        assertEquals(1, c.getCounter(16));
        assertFalse(opponents[0] == opponents[1] && opponents[1] == opponents[2]);
        Phone.waitResult(GameController.STATUS);
    }

    /** Losing the first match ends the tournament with no prize. */
    @Test
    public void tournamentLostMatchEndsIt() throws Exception {
        Counters c = startTournament(2, "LOS");
        int money = c.getCounter(8) + 250;
        DartGame game = Phone.host.game;
        for (int g = 0; g < 2; g++) {
            Phone.endGame(game.opponents[0] < 0 ? 1 : 0, GameController.AFTER_PROFILE);
            if (g == 0) {
                next();
                Phone.waitResult(GameController.REMATCH);
            }
        }
        assertTrue(Phone.host.screen instanceof TimedScreen);
        assertEquals(-1, game.stake);
        assertEquals(money - 250, c.getCounter(8));
        assertEquals(1, c.getCounter(12));
        assertEquals(0, c.getCounter(13));
    }
}
