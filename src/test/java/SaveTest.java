/*
 * Drives the game with keys and menu choices, restarts the MIDlet through Phone, and checks what
 * the record store gives back: a half-played match, a profile name, the sound setting and the
 * record tables. Game state is only touched while holding Phone.host's lock. A record table's top
 * entry sits at flat index 5 * (slot + 4 * game).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Saves, records and the settings record, through the record store across starts. */
public class SaveTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static String text(int id) {
        return Phone.text(id);
    }

    /** Jobs 9 and 14: a game quit halfway, a profile and the sound choice come back after a restart. */
    @Test
    public void gameProfileAndSettingsSurviveARestart() throws Exception {
        DartGame game = Phone.startQuick(true, text(20));
        // Sets up a mid-match position, player 1 to throw in round 4, so that quitting below has
        // something to save.
        synchronized (Phone.host) {
            game.gameState.points[0] = 57;
            game.gameState.points[1] = 31;
            game.gameState.roundNumber = 4;
            game.gameState.currentPlayer = 1;
        }
        // Clear during play opens the in-game menu, and text(40) there leads to the main menu.
        Phone.key(-8);
        Phone.waitResult(GameController.IN_GAME);
        Phone.choose(text(40));
        Phone.waitResult(GameController.MAIN);
        Phone.choose(text(3));
        Phone.waitResult(GameController.PROFILES);
        // Three presses of '8' and then '5' open the name entry for the profile that is later read
        // back as slots[3].
        for (int i = 0; i < 3; i++) {
            Phone.key('8');
        }
        Phone.key('5');
        Phone.waitResult(GameController.NAME);
        // The name is typed in lower case and comes back as "SAV".
        Phone.key('s');
        Phone.key('a');
        Phone.key('v');
        Phone.key(-5);
        Phone.waitResult(GameController.STATUS);
        // The main menu shows text(5) when sound is on and text(6) when it is off; choosing it
        // flips the setting, and the restart must keep the flipped value.
        boolean sound = Phone.host.sound.getEnabled();
        Phone.open(GameController.MAIN);
        Phone.choose(sound ? text(5) : text(6));

        gs60cpd host = Phone.restart();
        assertEquals("SAV", host.game.slots[3].text.toString());
        assertEquals(1000, host.game.slots[3].getCounter(8));
        assertEquals(!sound, host.sound.getEnabled());
        Phone.open(GameController.MAIN);
        Phone.choose(text(8));
        Phone.waitResult(GameController.IN_GAME);
        game = host.game;
        assertEquals(4, game.gameState.gameType);
        assertEquals(57, game.gameState.points[0]);
        assertEquals(31, game.gameState.points[1]);
        assertEquals(4, game.gameState.roundNumber);
        assertEquals(1, game.gameState.currentPlayer);
        Phone.choose(text(8));
        Phone.waitResult(GameController.CONTINUE);
    }

    /** Job 13: a won quick match asks for a name; the records page shows the entry marked once. */
    @Test
    public void recordEnteredAndShown() throws Exception {
        DartGame game = Phone.startQuick(true, text(23));
        int human = game.opponents[0] < 0 ? 0 : 1;
        synchronized (Phone.host) {
            // dartCount holds a 16-bit count per player, with player 1 in the high half; the shift
            // is 16 * human, so for human 1 it is 21 << 16 = 1376256.
            game.gameState.dartCount = 21 << 16 * human;
        }
        Phone.endGame(human, GameController.AFTER_QUICK);
        assertTrue(Phone.host.screen instanceof TextInputScreen);
        Phone.key('z');
        Phone.key('o');
        Phone.key('e');
        Phone.key(-5);
        Phone.waitResult(GameController.RECORDS);
        // The top entry of game 7, slot 1: 5 * (1 + 4 * 7) = 145.
        int first = 5 * (1 + 4 * 7);
        assertEquals(21, game.getHighscoreValue(7, 1, 0));
        assertEquals("ZOE", game.playerNameLists[first].toString());
        // The default entry moved down one place.
        assertEquals(36, game.getHighscoreValue(7, 1, 1));
        String page = (String) Phone.field(Phone.host.screen, "title");
        // The star marks the entry just made.
        assertTrue(page.indexOf("ZOE  21 *") >= 0);
        // After a short wait, the highlight flag of the new entry must be clear again.
        Thread.sleep(300L);
        assertFalse(game.highscoreFlags[first]);
    }

    /** Ten rounds ranks high results first, the other games low results first. */
    @Test
    public void recordOrderHighFirstAndLowFirst() throws Exception {
        DartGame game = Phone.host.game;
        synchronized (Phone.host) {
            int[] values = {50, 90, 70, 60, 80};
            for (int i = 0; i < 5; i++) {
                game.insertHighscore(values[i], new StringBuffer("P" + i), 0, 4, 3);
                game.insertHighscore(values[i], new StringBuffer("Q" + i), 0, 2, 3);
            }
            // Each table starts with one default entry: 9 for ten rounds, 29 for 301.
            int[] low = {29, 50, 60, 70, 80};
            for (int i = 0; i < 5; i++) {
                // Ten rounds ranks high first: 90, 80, 70, 60, 50, with the default 9 pushed out
                // of the top five.
                assertEquals(90 - 10 * i, game.getHighscoreValue(4, 3, i));
                assertEquals(low[i], game.getHighscoreValue(2, 3, i));
            }
            // 55 would beat the last 50 and 45 would not; in the low-first 301 table, 75 beats the
            // last 80 and 85 does not.
            assertTrue(game.isRecord(55, 4, 3));
            assertFalse(game.isRecord(45, 4, 3));
            assertTrue(game.isRecord(75, 2, 3));
            assertFalse(game.isRecord(85, 2, 3));
            // The new top entry of game 4, slot 3 stays highlighted until clearHighlights runs.
            assertTrue(game.highscoreFlags[5 * (3 + 4 * 4)]);
            game.clearHighlights();
            assertFalse(game.highscoreFlags[5 * (3 + 4 * 4)]);
        }
    }
}
