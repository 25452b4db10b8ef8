import javax.microedition.lcdui.Image;

/**
 * The game's menus: creates every screen by id and is every screen's listener. A screen's id is
 * also the controller's result while it shows, which tells the callbacks which menu they came
 * from.
 */
final class GameController extends MenuController {

    static final int SPLASH = 1, TITLE = 2, MAIN = 3, GAME_TYPE = 4, VENUE = 5, DIFFICULTY = 6,
                     START = 7, IN_GAME = 10, PROFILES = 11, NAME = 12, STATUS = 13, OPPONENTS = 14,
                     STAKES = 15, RESUME = 16, CONTINUE = 17, REMATCH = 18, RESUME_PROFILE = 19, RECORDS = 20,
                     RECORDS_PREV = 21, RECORDS_NEXT = 22,
                     AFTER_QUICK = 95, AFTER_TWO = 96, AFTER_PROFILE = 98;

    /** The byte of a save block that tells a game is running: DartGame.finished, after GameState's part. */
    static final int SAVE_RUNNING = 317;
    /** Item values that aren't a list's choice. */
    private static final int SOUND_ITEM = -2, VENUE_ITEM = -3;

    /** What the menus have chosen: the mode (DartGame.gameMode), game, venue, level, profile, opponent, stake. */
    int mode, gameType, variant, difficulty, slot, opponent, stake;
    /** The records table shown: game and difficulty. */
    private int recGame, recDiff;
    /** The record the player just made, entered once a name is typed. */
    private int recordValue;
    /** DartGame starts paused; the game's clock runs between resume() and leaveGame(). */
    private boolean gamePaused = true;
    /** The adjustable items of the menu shown. */
    private MenuItem soundItem, venueItem;

    GameController(gs60cpd host) {
        super(host);
        try {
            this.image = Image.createImage("/m_icons.png");
        } catch (Exception e) {
        }
    }

    private String text(int id) {
        return this.display.fontLoader.readGlyphString(0, id);
    }

    private static MenuItem item(String label, int value, int result, int flags) {
        return new MenuItem(label, null, value, value, result, flags);
    }

    private MenuItem soundItem() {
        this.soundItem = item(this.text(this.display.sound.getEnabled() ? 5 : 6), SOUND_ITEM, 0, 0x40000);
        return this.soundItem;
    }

    private static boolean isRunning(byte[] save) {
        return save[0] != 0 && save[SAVE_RUNNING] != 0;
    }

    protected final Screen createScreen(int id) {
        gs60cpd host = this.display;
        DartGame game = host.game;
        MenuList list;
        switch (id) {
            case SPLASH:
                return new SplashScreen(host, this, 0, 0L, 2500L, 0, TITLE, TITLE, "/splash.png", 0);
            case TITLE:
                return new SplashScreen(host, this, 0, 300L, 8000L, 0, MAIN, MAIN, "/title.ani", 0);
            case MAIN:
                list = new MenuList(host, this, this.text(10), 0, 0, 0);
                if (isRunning(game.saveBuffer)) {
                    list.addItem(item(this.text(8), -1, RESUME, 0));
                }
                for (int m = 0; m < 4; m++) {
                    list.addItem(item(this.text(m), m, m < 2 ? GAME_TYPE : PROFILES, 0));
                }
                list.addItem(item(this.text(4), 4, RECORDS, 0));
                list.addItem(this.soundItem());
                list.addItem(item(this.text(7), 7, -1, 0));
                return list;
            case GAME_TYPE:
                list = new MenuList(host, this, this.text(11), this.mode < 2 ? MAIN : (this.mode == 2 ? OPPONENTS : STAKES), 1, 0);
                // The timed game can end in a draw, which a profile's booking has no result for.
                for (int t = this.mode < 2 ? 0 : 1; t < 8; t++) {
                    list.addItem(item(this.text(16 + t), t, this.mode == 3 ? START : VENUE, 0));
                }
                if (this.mode >= 2 && this.gameType == 0) {
                    this.gameType = 1;
                }
                list.selectById(this.gameType);
                list.setFirstItem(this.mode < 2 ? this.gameType : this.gameType - 1);
                return list;
            case VENUE:
                list = new MenuList(host, this, this.text(12), GAME_TYPE, 0, 0);
                this.venueItem = item(this.text(24 + this.variant), VENUE_ITEM, 0, 0x40000);
                list.addItem(this.venueItem);
                list.addItem(item(this.text(14), 0, this.mode == 0 ? DIFFICULTY : START, 0));
                list.setFirstItem(1);
                game.variant = this.variant;
                return new VenueScreen(list);
            case DIFFICULTY:
                list = new MenuList(host, this, this.text(13), VENUE, 1, 0);
                for (int d = 0; d < 4; d++) {
                    list.addItem(item(this.text(27 + d), d, START, 0));
                }
                list.selectById(this.difficulty);
                list.setFirstItem(this.difficulty);
                return list;
            case START:
                return this.startGame();
            case IN_GAME:
                this.leaveGame();
                list = new MenuList(host, this, this.text(39), CONTINUE, 0, 0);
                list.addItem(item(this.text(8), 0, CONTINUE, 0));
                list.addItem(this.soundItem());
                list.addItem(item(this.text(40), 0, MAIN, 0));
                return list;
            case CONTINUE:
            case REMATCH:
                if (id == REMATCH) {
                    game.endTurn();
                }
                return this.resume();
            case RESUME:
            case RESUME_PROFILE:
                this.restore(id == RESUME ? game.saveBuffer : game.slots[this.slot].buffer);
                return null;
            case PROFILES:
                list = new MenuList(host, this, this.text(31), MAIN, 0, 0);
                for (int s = 0; s < 4; s++) {
                    Counters c = game.slots[s];
                    list.addItem(item(c.hasText() ? c.text.toString() : this.text(32), s, c.hasText() ? STATUS : NAME, 0));
                }
                return list;
            case NAME:
                return new TextInputScreen(host, this, this.text(33), "", PROFILES, 0, STATUS, 0, 3,
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", ';', 0);
            case STATUS:
                return this.statusPage(PROFILES);
            case OPPONENTS:
                list = new MenuList(host, this, this.text(34), STATUS, 0, 0);
                for (int o = 0; o < 18; o++) {
                    StringBuffer sb = new StringBuffer(this.text(175 + o)).append(this.text(35));
                    gs60cpd.appendNumber(sb, game.prizeValues[o]);
                    list.addItem(item(sb.toString(), o, GAME_TYPE, 0));
                }
                list.setFirstItem(this.opponent);
                return list;
            case STAKES:
                list = new MenuList(host, this, this.text(36), STATUS, 0, 0);
                for (int s = 0; s < 9; s++) {
                    StringBuffer sb = new StringBuffer(this.text(38)).append(s + 1).append(this.text(37));
                    gs60cpd.appendNumber(sb, game.prizeWeights[s]);
                    list.addItem(item(sb.toString(), s, GAME_TYPE, 0));
                }
                return list;
            case RECORDS:
            case RECORDS_PREV:
            case RECORDS_NEXT:
                int table = (this.recGame * 4 + this.recDiff + (id == RECORDS_NEXT ? 1 : id == RECORDS_PREV ? 31 : 0)) % 32;
                this.recGame = table >> 2;
                this.recDiff = table & 3;
                return this.recordsPage();
            case AFTER_QUICK:
            case AFTER_TWO:
            case AFTER_PROFILE:
                return this.afterGame(id);
        }
        return null;
    }

    /** Sets the game up from the menus' choices and shows it. */
    private Screen startGame() {
        DartGame game = this.display.game;
        game.finished = false;
        game.gameMode = this.mode;
        game.style = 0;
        game.stake = this.stake;
        game.currentLevel = this.mode >= 2 ? this.slot : -1;
        game.saveData = this.mode >= 2 ? game.slots[this.slot].buffer : game.saveBuffer;
        game.gameState.gameType = this.gameType;
        game.gameState.playerCount = 2;
        game.variant = this.variant;
        // The difficulty also sets the human's swing speed; a profile's game takes it from the opponent's strength.
        game.difficulty = this.difficulty;
        if (this.mode == 0) {
            game.pickOpponent();
        } else if (this.mode == 2) {
            game.choice = this.opponent;
            game.difficulty = this.opponent * 4 / 18;
        } else if (this.mode == 3) {
            game.variant = game.roundsWon[this.stake] - 1;
            game.difficulty = this.stake * 4 / 9;
        } else {
            game.difficulty = 0;
            game.playerNames[0].setLength(0);
            game.playerNames[0].append("P1");
            game.playerNames[1].setLength(0);
            game.playerNames[1].append("P2");
        }
        game.resetRound(this.mode == 3);
        game.endTurn();
        return this.resume();
    }

    private Screen resume() {
        this.display.game.resume(1);
        this.gamePaused = false;
        return this.display.game;
    }

    /** Pauses the game, which saves it, when a menu opens over it. */
    private void leaveGame() {
        if (!this.gamePaused) {
            this.display.game.pause(0);
            this.gamePaused = true;
        }
    }

    /** Puts a saved game back where it was; DartGame opens the in-game menu over it. */
    private void restore(byte[] save) {
        DartGame game = this.display.game;
        game.currentLevel = save == game.saveBuffer ? -1 : this.slot;
        game.setupState(save);
        this.mode = game.gameMode;
        this.gamePaused = false;
        game.resume(0);
    }

    /** After a game: the record entry, rematch menus, the profile's booking and status. */
    private Screen afterGame(int id) {
        gs60cpd host = this.display;
        DartGame game = host.game;
        GameState state = game.gameState;
        this.leaveGame();
        boolean recordMade = false;
        if (id == AFTER_QUICK && state.winner >= 0 && game.opponents[state.winner] < 0) {
            // Ten rounds ranks the points, the other games the darts the winner needed.
            this.recordValue = state.gameType == 4 ? state.points[state.winner] : state.dartCount >>> 16 * state.winner & 0xffff;
            this.recGame = state.gameType;
            this.recDiff = game.difficulty;
            recordMade = game.isRecord(this.recordValue, this.recGame, this.recDiff);
        }
        game.bookResult();
        if (recordMade) {
            return new TextInputScreen(host, this, this.text(43), "", 0, 0, RECORDS, 0, 3,
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", ';', 0);
        }
        if (id != AFTER_PROFILE) {
            MenuList list = new MenuList(host, this, this.text(42), 0, 0, 0);
            list.addItem(item(this.text(41), 0, REMATCH, 0));
            list.addItem(item(this.text(9), 0, MAIN, 0));
            return list;
        }
        if (game.gameMode == 2) {
            return this.statusPage(MAIN);
        }
        if (game.stake < 0) {
            // The tournament is over: its result shows for a while, then the profile.
            return new TimedScreen(host, this, game.statusText.toString(), 4000L, STATUS);
        }
        return new MenuScreen(host, this, this.text(55), game.statusText.toString(), MAIN, 5, REMATCH, 3, 0);
    }

    /** The profile's counters; select goes on to play, or to its saved game. */
    private Screen statusPage(int back) {
        DartGame game = this.display.game;
        Counters c = game.slots[this.slot];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            sb.append(this.text(44 + i));
            c.appendCounter(this.display, sb, 8 + i);
            sb.append('\\');
        }
        sb.append(this.text(50));
        for (int s = 0; s < 9; s++) {
            if ((c.getCounter(16) & 1 << s) != 0) {
                sb.append(' ').append(s + 1);
            }
        }
        // A profile's saved game is taken up from its status page.
        int next = isRunning(c.buffer) ? RESUME_PROFILE : (this.mode == 3 ? STAKES : OPPONENTS);
        return new MenuScreen(this.display, this, c.text.toString(), sb.toString(), back, 5, next, 3, 0);
    }

    /** One records table: five entries, a new one marked; left and right change the table. */
    private Screen recordsPage() {
        DartGame game = this.display.game;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            int index = i + 5 * (this.recDiff + 4 * this.recGame);
            int value = game.getHighscoreValue(this.recGame, this.recDiff, i);
            sb.append(i + 1).append(". ");
            if (value == 0) {
                sb.append(this.text(15));
            } else {
                sb.append(game.playerNameLists[index].toString()).append("  ").append(value);
            }
            if (game.highscoreFlags[index]) {
                sb.append(" *");
            }
            sb.append('\\');
        }
        String title = this.text(16 + this.recGame) + " - " + this.text(27 + this.recDiff);
        MenuScreen page = new MenuScreen(this.display, this, title, sb.toString(), MAIN, 5, 0, -1, 0);
        page.setSoftKeys(RECORDS_PREV, RECORDS_NEXT);
        return page;
    }

    public final void onSelectItem(MenuItem item, int value, int dir) {
        if (value == SOUND_ITEM) {
            this.display.sound.setEnabled(!this.display.sound.getEnabled());
            item.setLabels(this.text(this.display.sound.getEnabled() ? 5 : 6), null);
            this.display.flushStore(true);
        } else if (value == VENUE_ITEM) {
            this.variant = (this.variant + dir + 3) % 3;
            this.display.game.variant = this.variant;
            item.setLabels(this.text(24 + this.variant), null);
        }
    }

    public final void onItemAction(int index, int value, int id) {
        if (value == SOUND_ITEM || value == VENUE_ITEM) {
            this.onSelectItem(value == SOUND_ITEM ? this.soundItem : this.venueItem, value, 1);
            return;
        }
        switch (this.result) {
            case MAIN:
                if (value >= 0 && value < 4) {
                    this.mode = value;
                }
                break;
            case GAME_TYPE:
                this.gameType = value;
                break;
            case DIFFICULTY:
                this.difficulty = value;
                break;
            case PROFILES:
                this.slot = value;
                break;
            case OPPONENTS:
                this.opponent = value;
                break;
            case STAKES:
                this.stake = value;
                break;
        }
    }

    public final void onText(int id, StringBuffer buffer) {
        DartGame game = this.display.game;
        if (id == NAME) {
            Counters c = game.slots[this.slot];
            c.reset();
            c.text.append(buffer.length() != 0 ? buffer.toString() : "P" + (this.slot + 1));
            // Writing the empty profile save keeps the new profile; the game in memory was saved when it paused.
            game.finished = false;
            game.saveData = c.buffer;
            game.writeSaveState();
        } else if (buffer.length() != 0) {
            game.insertHighscore(this.recordValue, buffer, game.choice, this.recGame, this.recDiff);
            this.display.flushStore(true);
        }
    }

    /** A records page has been seen: its new entries stop being marked. */
    public final void onIndex(int i) {
        if (i == RECORDS || i == RECORDS_PREV || i == RECORDS_NEXT) {
            this.display.game.clearHighlights();
        }
    }

    /** No screen of this game uses SplashScreen's drawing hook. */
    public final void onBack() {
    }

    /** The venue menu: a MenuList with the chosen venue's picture below its items. */
    private final class VenueScreen extends Screen {
        private MenuList list;

        VenueScreen(MenuList list) {
            super(GameController.this.display);
            this.list = list;
        }

        public final void onStateChange(int event) {
            this.list.onStateChange(event);
        }

        public final void onKey(int key) {
            this.list.onKey(key);
        }

        public final void update() {
            this.list.update();
            this.host.game.drawLocationImage(160, 160);
        }
    }
}
