/**
 * The rules of the darts games (DartGame.gameState): scores, turns, legs, the bull-off,
 * the CPU's choice of target and the score sheet.
 *
 * Game types: 0 timed target, 1 cricket, 2 301, 3 501, 4 ten rounds, 5 golf (9 holes),
 * 6 golf (18 holes), 7 round the clock.
 *
 * A dart arrives as DartGame.computeTargetZone reports it: sector 1..20 (the board number),
 * 25 (bull) or 0 (none), and a ring: 1 inner single, 2 outer single, 4 double, 8 treble,
 * 16 bull (50), 32 outer bull (25), 64 none, 128 off the board, 256 on the board outside the
 * double ring. Positions and distances ending in "<< 14" are 18.14 fixed point, offsets from
 * the board centre (screen y grows downwards).
 *
 * scoreDart / forfeitTurn return flags: 1 target hit (type 0), 2 match over (winner set,
 * -1 for a draw), 8 turn over, 16 bull-off over (order set), 32 bust; golf: 64 a miss
 * (5 strokes), 128 a hole in one (ends the turn); cricket: 256 a number closed, 512 points
 * scored, 1024 no mark (not 15-20 or bull), 2048 marks on a number everybody has closed,
 * 4096 all numbers closed but behind on points.
 *
 * Everything that a running game needs is held in the public fields that DartGame saves
 * (writeSaveState), so a restored game goes on exactly where it was. The rules use the host
 * for its random numbers (host.seed) and its texts (table 0), and drawAt for drawing.
 */
final class GameState {

    /** Label of the last dart, shown over it ("T20", "D16", "BULL", "MISS", ...). */
    public StringBuffer text = new StringBuffer(16);
    public int gameType;
    public int currentPlayer;
    /** Legs needed to win the match. */
    public int setting;
    public int playerCount = 2;
    /** Dart of the turn (0..2), or the thrower during the bull-off. */
    public int activeIndex;
    /** True during the bull-off: every player throws one dart at the bull. */
    public boolean sharedTurn;
    /** points[currentPlayer] when the turn began. */
    public int turnStartPoints;
    /** Round of the leg (both players have thrown once a round); golf: the hole, 0-based. */
    public int roundNumber;
    /** The match winner, -1 while playing (and for a draw). */
    public int winner;
    /**
     * Per player, the game's score: 301/501 points left, cricket points, ten rounds total,
     * golf strokes (this hole's latest dart included), round the clock numbers done (0..21),
     * timed target hits.
     */
    public int[] points = new int[2];
    /** Per player, points at the start of the leg (301/501; 0 in the other games). */
    public int[] startPoints = new int[2];
    /** Per player, true once the player may score (301: after a double; always true otherwise). */
    public boolean[] doubledIn = new boolean[2];
    /** Per player, the result of the player's last turn (points scored, golf strokes, hits). */
    public int[] lastPoints = new int[2];
    /** Per player, the total scored over the match (all legs; golf: all strokes). */
    public int[] totalScore = new int[2];
    /** After the bull-off, order[0] is the player who throws first (DartGame swaps by it). */
    public int[] order = new int[2];
    /** Cricket: marks per player on 15, 16, 17, 18, 19, 20, bull (0..3). */
    public int[][] hitStats = new int[2][7];
    /**
     * Per player and round (index roundNumber, last 25 kept): 301/501 points left after the
     * turn, ten rounds the round's score, golf the hole's strokes.
     */
    public short[][] turnLog = new short[2][25];
    /**
     * 301/501: points left when they can be finished with one dart (else -1).
     * Bull-off: the closest distance so far in 1/256 pixel.
     */
    public int targetScore;
    /** Bull-off: the thrower of the closest dart so far (-1 none or a tie). */
    public int targetIndex;
    /** Where planAim aims, scene coordinates. */
    public int aimX, aimY;
    /** Timed target: milliseconds left for the current player (DartGame counts down). */
    public long timeLeft;
    /** Best turn of the match (points scored in one turn, any player). */
    public int bestTurn;
    /** Darts thrown in the match (bull-off excluded): player 0 in bits 0-15, player 1 in bits 16-31. */
    public int dartCount;
    /** Timed target: the target's offset from the board centre, and where it is moving to. */
    public int targetOffsetX, targetOffsetY, targetDestX, targetDestY;
    public boolean targetLit, targetMoving;
    /** Legs won per player. */
    public int[] legs = new int[4];
    /** Score sheet colours (background, ink), set by DartGame per venue. */
    public int bgColor, fgColor;

    /** Time per player in the timed target game, ms. */
    static final int TIME_PER_PLAYER = 60000;
    /** A dart within this distance of the target's centre hits it. */
    static final int TARGET_RADIUS = 12 << 14;

    /** The board's numbers clockwise from the top. */
    private static final int[] BOARD = { 20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5 };
    /** Leaves that the CPU likes to keep for its double, best first. */
    private static final int[] LEAVES = { 32, 40, 16, 36, 24, 20, 8, 12, 28, 4, 38, 34, 30, 26, 22, 18, 14, 10, 6, 2 };

    // Aim radii, the middle of each band of computeTargetZone (18.14)
    private static final int R_OUTER_BULL = (60293 + 120586) / 2;
    private static final int R_INNER = (120586 + 859176) / 2;
    private static final int R_TREBLE = (859176 + 934543) / 2;
    private static final int R_OUTER = (934543 + 1416888) / 2;
    private static final int R_DOUBLE = (1416888 + 1507328) / 2;

    private gs60cpd host;
    private DartGame game;
    private int sheetW = 222;
    private int sheetH = 252;
    /** The timed target no longer moves (end of the game). */
    private boolean locked;
    // planAim's choice
    private int aimSector;
    private int aimRing;

    public final void load(gs60cpd host, DartGame game) {
        this.host = host;
        this.game = game;
    }

    public final void setBoardSize(int w, int h) {
        this.sheetW = w;
        this.sheetH = h;
    }

    public final boolean isTimed() {
        return this.gameType == 0;
    }

    /** True until somebody has won a leg. */
    public final boolean isFirstLeg() {
        for (int i = 0; i < 4; i++)
            if (this.legs[i] != 0)
                return false;
        return true;
    }

    /**
     * Starts a new match of gameType for playerCount players.
     * Legs to win (setting): 301 and 501 are played over legs, first to 2 legs; the other
     * games are a single leg.
     */
    public final void reset() {
        this.setting = (this.gameType == 2 || this.gameType == 3) ? 2 : 1;
        for (int i = 0; i < 4; i++)
            this.legs[i] = 0;
        for (int p = 0; p < 2; p++) {
            this.totalScore[p] = 0;
            this.order[p] = p;
        }
        this.winner = -1;
        this.bestTurn = 0;
        this.dartCount = 0;
        this.aimX = 0;
        this.aimY = 0;
        this.locked = false;
        this.targetOffsetX = 0;
        this.targetOffsetY = 0;
        this.text.setLength(0);
        this.startLeg();
    }

    /**
     * Starts a leg: scores back to the start, and a bull-off when two play. The timed target
     * game has no bull-off: its clock would run during it, and both players get the same time,
     * so player 1 simply starts.
     */
    private void startLeg() {
        int start = this.gameType == 2 ? 301 : (this.gameType == 3 ? 501 : 0);
        for (int p = 0; p < 2; p++) {
            this.points[p] = start;
            this.startPoints[p] = start;
            // Double in only in 301; 501 is straight in (both finish on a double)
            this.doubledIn[p] = this.gameType != 2;
            this.lastPoints[p] = 0;
            for (int i = 0; i < 7; i++)
                this.hitStats[p][i] = 0;
            for (int i = 0; i < 25; i++)
                this.turnLog[p][i] = 0;
        }
        this.roundNumber = 0;
        this.currentPlayer = 0;
        this.activeIndex = 0;
        this.turnStartPoints = start;
        this.targetScore = -1;
        this.targetIndex = -1;
        this.sharedTurn = this.playerCount > 1 && this.gameType != 0;
        if (this.gameType == 0) {
            this.timeLeft = TIME_PER_PLAYER;
            this.moveTarget(false);
        } else {
            this.timeLeft = 0;
            this.targetMoving = false;
            this.targetLit = false;
        }
    }

    /** Called at the start of each turn (and of each bull-off dart). */
    public final void beginTurn() {
        this.text.setLength(0);
        if (this.sharedTurn)
            return;
        this.activeIndex = 0;
        this.turnStartPoints = this.points[this.currentPlayer];
        if (this.gameType == 2 || this.gameType == 3)
            this.targetScore = checkout(this.points[this.currentPlayer]);
    }

    /** Timed target: the current player's time is up; the next player gets a fresh clock. */
    public final void expireTurn() {
        this.expire();
    }

    /** Stops (true) or frees the timed target. */
    public final void setLocked(boolean lock) {
        this.locked = lock;
        if (lock) {
            this.targetMoving = false;
            this.targetLit = false;
            this.targetDestX = this.targetOffsetX;
            this.targetDestY = this.targetOffsetY;
        }
    }

    /**
     * Scores a dart of the current turn (or of the bull-off) and returns the result flags.
     * distance is the dart's distance from the board centre, dx/dy its offset (18.14).
     */
    public final int scoreDart(int sector, int ring, int distance, int dx, int dy) {
        this.text.setLength(0);
        if (this.sharedTurn)
            return this.bullOffDart(sector, ring, distance);
        int p = this.currentPlayer;
        if (this.gameType == 0)
            return this.timedDart(p, dx, dy);
        this.dartCount += 1 << (p << 4);
        this.appendLabel(this.text, sector, ring);
        this.activeIndex++;
        switch (this.gameType) {
            case 1:
                return this.cricketDart(p, sector, ring);
            case 2:
            case 3:
                return this.x01Dart(p, sector, ring);
            case 4:
                return this.tenRoundsDart(p, sector, ring);
            case 5:
            case 6:
                return this.golfDart(p, sector, ring);
            default:
                return this.clockDart(p, sector);
        }
    }

    /**
     * Ends the current turn before its third dart: in golf the player keeps the latest dart's
     * strokes (DartGame asks a human; the CPU keeps when planAim says so). Returns the flags.
     */
    public final int forfeitTurn(int flags) {
        if (this.sharedTurn || this.winner >= 0)
            return flags;
        if ((this.gameType == 5 || this.gameType == 6) && this.activeIndex == 0)
            this.points[this.currentPlayer] = this.turnStartPoints + 5;
        if (this.gameType == 0)
            return 8;
        return this.closeTurn(0);
    }

    /**
     * One bull-off dart: the closest to the centre throws first. An exact tie between the
     * best darts means all throw again.
     */
    private int bullOffDart(int sector, int ring, int distance) {
        this.appendLabel(this.text, sector, ring);
        int i = this.activeIndex;
        int d = distance >> 6;
        if (d < 0 || d > 32767 || ring == 128)
            d = 32767;
        if (i == 0 || d < this.targetScore) {
            this.targetScore = d;
            this.targetIndex = i;
        } else if (d == this.targetScore)
            this.targetIndex = -1;
        this.activeIndex = ++i;
        if (i < this.playerCount)
            return 8;
        if (this.targetIndex < 0) {
            // A tie: everybody throws again
            this.activeIndex = 0;
            this.targetScore = -1;
            return 8;
        }
        int first = this.targetIndex;
        this.order[0] = first;
        for (int k = 1, n = 0; k < this.playerCount; k++, n++) {
            if (n == first)
                n++;
            this.order[k] = n;
        }
        if (first != 0)
            this.swapPlayers(0, first);
        this.sharedTurn = false;
        this.currentPlayer = 0;
        this.activeIndex = 0;
        this.targetScore = -1;
        this.targetIndex = -1;
        this.turnStartPoints = this.points[0];
        return 8 | 16;
    }

    /** Swaps everything GameState holds about players a and b (DartGame swaps names and kinds). */
    private void swapPlayers(int a, int b) {
        int t = this.points[a]; this.points[a] = this.points[b]; this.points[b] = t;
        t = this.startPoints[a]; this.startPoints[a] = this.startPoints[b]; this.startPoints[b] = t;
        t = this.lastPoints[a]; this.lastPoints[a] = this.lastPoints[b]; this.lastPoints[b] = t;
        t = this.totalScore[a]; this.totalScore[a] = this.totalScore[b]; this.totalScore[b] = t;
        t = this.legs[a]; this.legs[a] = this.legs[b]; this.legs[b] = t;
        boolean f = this.doubledIn[a]; this.doubledIn[a] = this.doubledIn[b]; this.doubledIn[b] = f;
        int[] h = this.hitStats[a]; this.hitStats[a] = this.hitStats[b]; this.hitStats[b] = h;
        short[] l = this.turnLog[a]; this.turnLog[a] = this.turnLog[b]; this.turnLog[b] = l;
        this.dartCount = (this.dartCount >>> 16) | (this.dartCount << 16);
    }

    /**
     * 0 timed target: a dart within TARGET_RADIUS of the target scores a hit and sends the
     * target somewhere else. Three darts make a turn (then they are collected); the player
     * throws until the clock runs out. A dart that lands after the time is up does not count.
     */
    private int timedDart(int p, int dx, int dy) {
        if (this.timeLeft <= 0) {
            this.appendText(this.text, 297);
            return this.expire();
        }
        this.dartCount += 1 << (p << 4);
        int flags = 0;
        long ex = dx - this.targetOffsetX;
        long ey = dy - this.targetOffsetY;
        if (!this.locked && ex * ex + ey * ey <= (long) TARGET_RADIUS * TARGET_RADIUS) {
            this.points[p]++;
            this.totalScore[p]++;
            this.appendText(this.text, 298);
            flags = 1;
            this.moveTarget(true);
        } else
            this.appendText(this.text, 299);
        if (++this.activeIndex >= 3)
            flags |= 8;
        return flags;
    }

    /** Time is up for the current player; returns 8, or 8|2 when everybody has played. */
    private int expire() {
        int p = this.currentPlayer;
        this.lastPoints[p] = this.points[p];
        this.currentPlayer = (p + 1) % this.playerCount;
        this.activeIndex = 0;
        if (this.currentPlayer != 0) {
            this.timeLeft = TIME_PER_PLAYER;
            this.turnStartPoints = this.points[this.currentPlayer];
            this.moveTarget(false);
            return 8;
        }
        // Most hits wins; equal hits: fewer darts wins; still equal: a draw
        this.timeLeft = 0;
        this.roundNumber++;
        int best = 0;
        boolean tie = false;
        for (int i = 1; i < this.playerCount; i++) {
            int c = this.points[i] - this.points[best];
            if (c == 0)
                c = this.dartsOf(best) - this.dartsOf(i);
            if (c > 0) {
                best = i;
                tie = false;
            } else if (c == 0)
                tie = true;
        }
        this.setLocked(true);
        if (tie) {
            this.winner = -1;
            return 2 | 8;
        }
        return this.finishMatch(best);
    }

    /** Sends the timed target to a new random place on the board. */
    private void moveTarget(boolean lit) {
        if (this.locked)
            return;
        int a = this.random(40);
        int r = 16 + this.random(60) << 14;
        this.targetDestX = (int) ((long) r * gs60cpd.sin(a * 2048 / 5) >> 14);
        this.targetDestY = -(int) ((long) r * gs60cpd.sin((a + 10) * 2048 / 5) >> 14);
        this.targetMoving = true;
        this.targetLit = lit;
    }

    /**
     * 1 cricket: marks on 15-20 and the bull (single 1, double 2, treble 3; outer bull 1,
     * bull 2); three marks close a number; more marks score its value (bull 25) while an
     * opponent has it open. Closing everything with at least the opponent's points wins.
     */
    private int cricketDart(int p, int sector, int ring) {
        int flags = 0;
        int idx = (sector >= 15 && sector <= 20) ? sector - 15 : (sector == 25 ? 6 : -1);
        int marks = marksOf(ring);
        if (idx < 0 || marks == 0)
            flags |= 1024;
        else {
            int value = idx == 6 ? 25 : sector;
            for (int m = 0; m < marks; m++) {
                if (this.hitStats[p][idx] < 3) {
                    if (++this.hitStats[p][idx] == 3)
                        flags |= 256;
                } else if (this.openForOthers(idx, p)) {
                    this.points[p] += value;
                    flags |= 512;
                } else
                    flags |= 2048;
            }
        }
        if (this.closedAll(p)) {
            int most = 0;
            for (int o = 0; o < this.playerCount; o++)
                if (o != p && this.points[o] > most)
                    most = this.points[o];
            if (this.points[p] >= most) {
                this.closeTurn(0);
                return flags | this.finishMatch(p);
            }
            flags |= 4096;
        }
        if (this.activeIndex >= 3)
            return this.closeTurn(flags);
        return flags;
    }

    private boolean openForOthers(int idx, int p) {
        for (int o = 0; o < this.playerCount; o++)
            if (o != p && this.hitStats[o][idx] < 3)
                return true;
        return false;
    }

    private boolean closedAll(int p) {
        for (int i = 0; i < 7; i++)
            if (this.hitStats[p][i] < 3)
                return false;
        return true;
    }

    /**
     * 2 / 3: 301 and 501 count down to exactly 0, the last dart a double (the bull, 50,
     * counts as a double). Going below 0, to 1, or to 0 without a double is a bust: the
     * points go back to the start of the turn and the turn ends. In 301 darts count only
     * from the first double on (double in).
     */
    private int x01Dart(int p, int sector, int ring) {
        boolean dbl = ring == 4 || ring == 16;
        int v = valueOf(sector, ring);
        if (!this.doubledIn[p]) {
            if (dbl && v > 0)
                this.doubledIn[p] = true;
            else {
                if (v > 0)
                    this.text.append(" - 0");
                v = 0;
            }
        }
        int left = this.points[p] - v;
        if (left < 0 || left == 1 || (left == 0 && !dbl)) {
            this.points[p] = this.turnStartPoints;
            // A busted turn does not count, the double in neither
            if (this.gameType == 2 && this.turnStartPoints == this.startPoints[p])
                this.doubledIn[p] = false;
            this.text.setLength(0);
            this.appendText(this.text, 300);
            this.targetScore = checkout(this.points[p]);
            return this.closeTurn(32);
        }
        this.points[p] = left;
        this.targetScore = checkout(left);
        if (left == 0) {
            this.closeTurn(0);
            return this.winLeg(p);
        }
        if (this.activeIndex >= 3)
            return this.closeTurn(0);
        return 0;
    }

    /** Player p won the leg: the match, or a new leg with a new bull-off. */
    private int winLeg(int p) {
        if (++this.legs[p] >= this.setting) {
            this.winner = p;
            return 2 | 8;
        }
        this.startLeg();
        return 8;
    }

    /**
     * 4 ten rounds: round 1..9 scores only on that number (number x 1, 2 or 3), round 10 on
     * the bull (25 / 50). Highest total after ten rounds wins; equal totals play extra bull
     * rounds until one leads.
     */
    private int tenRoundsDart(int p, int sector, int ring) {
        int target = this.roundNumber < 9 ? this.roundNumber + 1 : 25;
        if (sector == target)
            this.points[p] += valueOf(sector, ring);
        if (this.activeIndex >= 3)
            return this.closeTurn(0);
        return 0;
    }

    /**
     * 5 / 6 golf, 9 or 18 holes; hole h is played on number h. A dart's strokes: double 1,
     * treble 2, inner single 3, outer single 4, anything else 5. The player keeps a dart
     * (forfeitTurn) or throws again; the third dart is always kept, and a hole in one ends
     * the hole at once. Lowest total wins; equal totals play extra holes until one leads.
     */
    private int golfDart(int p, int sector, int ring) {
        int strokes = 5;
        if (sector == 1 + this.roundNumber % this.holes()) {
            if (ring == 4)
                strokes = 1;
            else if (ring == 8)
                strokes = 2;
            else if (ring == 1)
                strokes = 3;
            else if (ring == 2)
                strokes = 4;
        }
        this.points[p] = this.turnStartPoints + strokes;
        this.text.setLength(0);
        if (strokes == 1)
            this.appendText(this.text, 301);
        else {
            this.text.append(strokes);
            this.appendText(this.text, 302);
        }
        int flags = strokes == 5 ? 64 : (strokes == 1 ? 128 : 0);
        if (strokes == 1 || this.activeIndex >= 3)
            return this.closeTurn(flags);
        return flags;
    }

    private int holes() {
        return this.gameType == 5 ? 9 : 18;
    }

    /**
     * 7 round the clock: 1, 2, ... 20, then the bull, in order. Any ring of the right number
     * (either bull) moves the player on by one (doubles and trebles give no extra step).
     * The first to hit the bull wins.
     */
    private int clockDart(int p, int sector) {
        int next = this.points[p] + 1;
        if (sector == (next <= 20 ? next : 25)) {
            this.points[p] = next;
            if (next > 20) {
                this.closeTurn(0);
                return this.finishMatch(p);
            }
        }
        if (this.activeIndex >= 3)
            return this.closeTurn(0);
        return 0;
    }

    /**
     * Books the current player's turn and passes the turn on; returns flags | 8, and | 2 when
     * the rounds of ten rounds or golf are over and somebody leads.
     */
    private int closeTurn(int flags) {
        int p = this.currentPlayer;
        int result = this.points[p] - this.turnStartPoints;
        if (this.gameType == 2 || this.gameType == 3)
            result = -result;
        this.lastPoints[p] = result;
        this.totalScore[p] += result;
        if (result > this.bestTurn && this.gameType != 5 && this.gameType != 6)
            this.bestTurn = result;
        int r = this.roundNumber;
        if (this.gameType >= 2 && this.gameType <= 6) {
            short v = (short) (this.gameType <= 3 ? this.points[p] : result);
            if (r >= 25) {
                for (int i = 0; i < 24; i++)
                    this.turnLog[p][i] = this.turnLog[p][i + 1];
                r = 24;
            }
            this.turnLog[p][r] = v;
        }
        this.currentPlayer = (p + 1) % this.playerCount;
        if (this.currentPlayer != 0)
            return flags | 8;
        this.roundNumber++;
        int rounds = this.gameType == 4 ? 10 : (this.gameType == 5 || this.gameType == 6 ? this.holes() : 0);
        if (rounds == 0 || this.roundNumber < rounds)
            return flags | 8;
        // Rounds done: the leader wins; on equal scores another round is played
        boolean low = this.gameType != 4;
        int best = 0;
        boolean tie = false;
        for (int i = 1; i < this.playerCount; i++) {
            int c = low ? this.points[best] - this.points[i] : this.points[i] - this.points[best];
            if (c > 0) {
                best = i;
                tie = false;
            } else if (c == 0)
                tie = true;
        }
        if (tie)
            return flags | 8;
        return flags | this.finishMatch(best);
    }

    /** The single-leg games end with the winner's only leg. */
    private int finishMatch(int p) {
        this.legs[p]++;
        this.winner = p;
        return 2 | 8;
    }

    private int dartsOf(int p) {
        return (this.dartCount >>> (p << 4)) & 0xffff;
    }

    /**
     * Sets aimX/aimY at the best target for the current player (the CPU, or the '#' tip).
     * The top byte of skill is the thrower's accuracy exponent (6..13, higher is steadier).
     * Returns false when the CPU keeps its golf score instead of throwing again.
     */
    public final boolean planAim(int skill, int centerX, int centerY) {
        int p = this.currentPlayer;
        int steady = skill >> 24 & 0x7f;
        boolean go = true;
        this.aimSector = 25;
        this.aimRing = 16;
        if (this.sharedTurn) {
            // The bull-off: the centre
        } else if (this.gameType == 0) {
            this.aimX = centerX + this.targetDestX;
            this.aimY = centerY + this.targetDestY;
            return true;
        } else if (this.gameType == 1)
            this.planCricket(p);
        else if (this.gameType == 2 || this.gameType == 3) {
            if (!this.doubledIn[p])
                this.aim(20, 4);
            else
                this.planFinish(this.points[p]);
        } else if (this.gameType == 4) {
            if (this.roundNumber < 9)
                this.aim(this.roundNumber + 1, 8);
        } else if (this.gameType == 5 || this.gameType == 6) {
            int strokes = this.points[p] - this.turnStartPoints;
            if (this.activeIndex > 0 && this.activeIndex < 3 && strokes <= 3)
                go = false;
            // The double is one stroke but a near miss is five: only steady throwers try it
            this.aim(1 + this.roundNumber % this.holes(), steady >= 11 ? 4 : 8);
        } else {
            int next = this.points[p] + 1;
            if (next <= 20)
                this.aim(next, 2);
        }
        this.aimX = centerX + aimOffset(this.aimSector, this.aimRing, true);
        this.aimY = centerY + aimOffset(this.aimSector, this.aimRing, false);
        return go;
    }

    private void aim(int sector, int ring) {
        this.aimSector = sector;
        this.aimRing = ring;
    }

    /** Cricket: catch up on points where possible, else close the highest open number. */
    private void planCricket(int p) {
        int most = 0;
        for (int o = 0; o < this.playerCount; o++)
            if (o != p && this.points[o] > most)
                most = this.points[o];
        int score = -1;
        int close = -1;
        for (int i = 6; i >= 0; i--) {
            if (this.hitStats[p][i] < 3) {
                if (close < 0 || close == 6)
                    close = i;
            } else if (score < 0 && this.openForOthers(i, p))
                score = i;
        }
        // Numbers are closed from 20 down, the bull last
        int pick = (score >= 0 && (this.points[p] < most || close < 0)) ? score : close;
        if (pick < 0 || pick == 6)
            this.aim(25, 16);
        else
            this.aim(15 + pick, 8);
    }

    /** 301/501 once scoring: a one-dart finish, else a dart that leaves a good double. */
    private void planFinish(int left) {
        if (left == 50) {
            this.aim(25, 16);
            return;
        }
        if (left <= 40 && (left & 1) == 0) {
            this.aim(left >> 1, 4);
            return;
        }
        for (int i = 0; i < LEAVES.length; i++) {
            int s = left - LEAVES[i];
            if (s >= 1 && s <= 20) {
                this.aim(s, 2);
                return;
            }
        }
        for (int i = 0; i < LEAVES.length; i++) {
            int t = left - LEAVES[i];
            if (t >= 3 && t <= 60 && t % 3 == 0) {
                this.aim(t / 3, 8);
                return;
            }
        }
        this.aim(20, 8);
    }

    /** Offset (18.14) of the middle of a board target from the centre, x or y. */
    static int aimOffset(int sector, int ring, boolean x) {
        int r;
        if (sector == 25)
            r = ring == 32 ? R_OUTER_BULL : 0;
        else if (ring == 4)
            r = R_DOUBLE;
        else if (ring == 8)
            r = R_TREBLE;
        else if (ring == 1)
            r = R_INNER;
        else
            r = R_OUTER;
        int k = 0;
        for (int i = 0; i < 20; i++)
            if (BOARD[i] == sector)
                k = i;
        // Sector k is centred 18 * k degrees clockwise from the top
        if (x)
            return (int) ((long) r * gs60cpd.sin(k * 4096 / 5) >> 14);
        return -(int) ((long) r * gs60cpd.sin((2 * k + 10) * 2048 / 5) >> 14);
    }

    /** Appends a target's name for the '#' tip ("treble 20", "double 16", "the bull"). */
    public final void describeTarget(StringBuffer sb, int sector, int ring) {
        if (sector == 25) {
            this.appendText(sb, ring == 16 ? 304 : 125);
            return;
        }
        if (sector < 1 || sector > 20) {
            this.appendText(sb, 305);
            return;
        }
        this.appendText(sb, ring == 4 ? 306 : (ring == 8 ? 307 : 308));
        sb.append(sector);
    }

    /** A dart's points: number x 1/2/3, outer bull 25, bull 50, else 0. */
    static int valueOf(int sector, int ring) {
        if (sector == 25)
            return ring == 16 ? 50 : (ring == 32 ? 25 : 0);
        if (sector < 1 || sector > 20)
            return 0;
        if (ring == 1 || ring == 2)
            return sector;
        if (ring == 4)
            return sector * 2;
        if (ring == 8)
            return sector * 3;
        return 0;
    }

    private static int marksOf(int ring) {
        switch (ring) {
            case 1:
            case 2:
            case 32:
                return 1;
            case 4:
            case 16:
                return 2;
            case 8:
                return 3;
            default:
                return 0;
        }
    }

    /** Points left if they can be finished with one dart (a double or the bull), else -1. */
    private static int checkout(int left) {
        return (left == 50 || (left >= 2 && left <= 40 && (left & 1) == 0)) ? left : -1;
    }

    private void appendLabel(StringBuffer sb, int sector, int ring) {
        if (sector == 25) {
            if (ring == 16)
                this.appendText(sb, 303);
            else
                sb.append("25");
        } else if (sector >= 1 && sector <= 20) {
            if (ring == 4)
                sb.append('D');
            else if (ring == 8)
                sb.append('T');
            sb.append(sector);
        } else
            this.appendText(sb, 299);
    }

    /** Appends text id of table 0 (the game's texts). */
    private void appendText(StringBuffer sb, int id) {
        this.host.fontLoader.readGlyphInto(sb, 0, id);
    }

    /** 0..n-1 from the host's generator. */
    private int random(int n) {
        this.host.seed = this.host.seed * 1664525 + 1013904223 & 0x7fffffff;
        return (this.host.seed >> 8) % n;
    }

    /** Draws the score sheet with its top-left corner at x, y. */
    public final void drawAt(int x, int y) {
        this.host.drawImage(this.game.backgroundImage, x, y);
        this.host.font.useClosestColor(this.bgColor, this.fgColor);
        int lh = this.host.font.lineHeight;
        int w = this.sheetW;
        int n = this.playerCount;
        int top = y + 4;
        // Names (the thrower marked), legs, and each player's score
        for (int i = 0; i < n; i++) {
            int cx = this.columnX(x, w, n, i);
            StringBuffer sb = new StringBuffer(12);
            boolean turn = this.winner < 0 && (this.sharedTurn ? this.activeIndex == i : this.currentPlayer == i);
            if (turn)
                sb.append('>');
            sb.append(this.game.playerNames[i].toString());
            if (turn)
                sb.append('<');
            this.host.drawString(sb.toString(), cx, top, 17);
            sb.setLength(0);
            this.appendScore(sb, i);
            this.host.drawString(sb.toString(), cx, top + lh, 17);
            sb.setLength(0);
            if (this.setting > 1) {
                this.appendText(sb, 309);
                sb.append(this.legs[i]);
                this.host.drawString(sb.toString(), cx, top + 2 * lh, 17);
            }
        }
        int rowY = top + (this.setting > 1 ? 3 : 2) * lh + (lh >> 1);
        StringBuffer title = new StringBuffer(24);
        // Once the match is won, closeTurn has already moved on: the last round played is shown
        int round = this.winner >= 0 && this.currentPlayer == 0 && this.roundNumber > 0 ? this.roundNumber - 1 : this.roundNumber;
        if (this.sharedTurn)
            this.appendText(title, 310);
        else if (this.gameType == 4) {
            this.appendText(title, round < 10 ? 162 : 311);
            title.append(round + 1);
        } else if (this.gameType == 5 || this.gameType == 6) {
            this.appendText(title, 163);
            title.append(1 + round % this.holes());
        } else if (this.gameType == 2 || this.gameType == 3 || this.gameType == 7) {
            this.appendText(title, 162);
            title.append(round + 1);
        }
        if (title.length() != 0) {
            this.host.drawString(title.toString(), x + (w >> 1), rowY, 17);
            rowY += lh;
        }
        int rows = this.rowCount(round);
        int avail = (y + this.sheetH - 2 - rowY) / lh;
        if (avail < 1)
            return;
        int blocks = (rows > avail && w >= 200) ? 2 : 1;
        int first = rows - avail * blocks;
        if (first < 0)
            first = 0;
        int bw = w / blocks;
        for (int r = first; r < rows; r++) {
            int b = (r - first) / avail;
            int bx = x + b * bw;
            int ry = rowY + ((r - first) % avail) * lh;
            String label = this.rowLabel(r);
            this.host.drawString(label, bx + (bw >> 3), ry, 17);
            for (int i = 0; i < n; i++) {
                String v = this.rowValue(r, i);
                if (v != null)
                    this.host.drawString(v, this.columnX(bx, bw, n, i), ry, 17);
            }
        }
    }

    /** Centre of player i's column in a block of width w (a quarter kept for row labels). */
    private int columnX(int x, int w, int n, int i) {
        int left = w >> 2;
        return x + left + (w - left) * (2 * i + 1) / (2 * n);
    }

    private void appendScore(StringBuffer sb, int i) {
        switch (this.gameType) {
            case 0:
                sb.append(this.points[i]);
                this.appendText(sb, this.points[i] == 1 ? 312 : 313);
                if (i == this.currentPlayer && this.winner < 0 && this.timeLeft > 0)
                    sb.append("  :").append((int) ((this.timeLeft + 999L) / 1000L));
                break;
            case 2:
                sb.append(this.points[i]);
                if (!this.doubledIn[i])
                    this.appendText(sb, 314);
                break;
            case 5:
            case 6:
                sb.append(this.points[i]);
                this.appendText(sb, 315);
                break;
            case 7:
                if (this.points[i] >= 21)
                    this.appendText(sb, 316);
                else {
                    this.appendText(sb, 317);
                    if (this.points[i] >= 20)
                        this.appendText(sb, 318);
                    else
                        sb.append(this.points[i] + 1);
                }
                break;
            default:
                sb.append(this.points[i]);
                break;
        }
    }

    /** Rows of the sheet's table: turns, rounds, holes or cricket numbers. */
    private int rowCount(int round) {
        switch (this.gameType) {
            case 1:
                return 7;
            case 2:
            case 3: {
                int rows = round + 1;
                return rows > 25 ? 25 : rows;
            }
            case 4:
                return round >= 10 ? (round >= 25 ? 25 : round + 1) : 10;
            case 5:
            case 6:
                return round >= this.holes() ? (round >= 25 ? 25 : round + 1) : this.holes();
            default:
                return 0;
        }
    }

    private String rowLabel(int r) {
        if (this.gameType == 1)
            return r == 6 ? "B" : String.valueOf(20 - r);
        if (this.gameType == 4)
            return (r < 9 || this.roundNumber >= 25) ? String.valueOf(r + 1) : "B";
        int shift = this.roundNumber >= 25 ? this.roundNumber - 24 : 0;
        if (this.gameType == 5 || this.gameType == 6)
            return String.valueOf(1 + (r + shift) % this.holes());
        return String.valueOf(r + shift + 1);
    }

    /** The table entry of row r for player i, null when empty. */
    private String rowValue(int r, int i) {
        if (this.gameType == 1) {
            int m = this.hitStats[i][r == 6 ? 6 : 5 - r];
            return m <= 0 ? null : (m == 1 ? "/" : (m == 2 ? "X" : "(X)"));
        }
        // Entries exist for finished turns: earlier rounds, and this round before the thrower
        int shift = this.roundNumber >= 25 ? this.roundNumber - 24 : 0;
        int round = r + shift;
        boolean done = round < this.roundNumber || (round == this.roundNumber && i < this.currentPlayer && !this.sharedTurn);
        if (!done || r >= 25)
            return null;
        if ((this.gameType == 2 || this.gameType == 3) && this.turnLog[i][r] == 0)
            return null;
        return String.valueOf(this.turnLog[i][r]);
    }
}
