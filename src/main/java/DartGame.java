import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Darts gameplay screen: board rendering, turn state machine, throwing, scoring,
 * HUD bars, popups and save data.
 * Positions and distances ending in "<< 14" are 18.14 fixed point.
 */
final class DartGame extends Screen {

    public GameState gameState = new GameState();

    public Counters[] slots = new Counters[4];

    public byte[] saveBuffer = new byte[2065];
    public byte[] saveData;

    // Whether the current game has been finalized
    public boolean finished;
    // Set when a game ended; the result is booked by bookResult()
    private boolean turnPending;
    // Profile slot of the current game, -1 when none
    public int currentLevel;

    public int variant;
    public int stake;
    public int difficulty;
    public int gameMode;
    public int choice;
    public int style;

    // Number of dart poses to pick from when a dart lands
    private int rangeScale;
    // Style used for the last animation frames load (-1 = not loaded)
    private int loadedStyle;
    private int spareByte;
    private int spareInt;
    private int throwState;
    private int lastTargetX;
    private int lastTargetY;
    private int lastMeterSpread;
    private boolean redrawAll;

    private int[] clipX1 = new int[5];
    private int[] clipY1 = new int[5];
    private int[] clipX2 = new int[5];
    private int[] clipY2 = new int[5];
    private boolean awaitingEnd;
    private boolean restoring;
    private int loadedVariant;

    private int slotCount;
    private Image[] sprites = new Image[30];
    private int[] spriteKeyA = new int[30];
    private int[] spriteKeyB = new int[30];
    private int[] spriteW = new int[30];
    private int[] spriteH = new int[30];
    private int[] posX = new int[50];
    private int[] posY = new int[50];
    private int[] drawX2 = new int[50];
    private int[] drawY2 = new int[50];
    private int[] spriteIndex = new int[50];
    private int[] countX = new int[50];
    private int[] countY = new int[50];
    private int venueIndex;
    private int hotspotCount;
    private int hotspotTurns;

    private int nextCode;
    private int actionId;
    private int[] hotspotsHit = new int[4];
    private int[] venueVisits = new int[4];
    private boolean[] venueGreeted = new boolean[4];
    private boolean[] venueVisited = new boolean[4];
    private boolean[] venueCleared = new boolean[4];

    private int[] hsX = new int[64];
    private int[] hsY = new int[64];
    private int[] hsW = new int[64];
    private int[] hsH = new int[64];
    private int[] hsBit = new int[64];
    private int[] hsAction = new int[64];
    private int aimSprite;
    private Image[][] dartSheet = new Image[1][1];
    private Image[] aniFrames = new Image[3];

    public Image backgroundImage;
    private Image meterV;
    private Image meterH;
    private Image reticle;
    private Image target;
    private Image leftTab;
    private Image rightTab;
    private Image bottomTab;
    private Image dart;
    private Image popup;

    private int barStep;
    private int leftTabW;
    private int rightTabW;
    private int bottomTabW;
    private int dartFrameW;
    private int bgWidth;
    private int popupW;
    private int chipFrameH;
    private int leftTabH;
    private int rightTabH;
    private int bottomTabH;
    private int dartFrameH;
    private int bgHeight;
    private int popupH;
    private int rightTabHBase;
    // Start X position for dart icons
    private int dartStartX;
    private int dartSpacing;
    private Image locationImage;
    private int locationVariant;

    private int aimSpriteSize;
    private int boardX;
    private int boardY;
    private int boardW;
    private int boardH;
    private int worldW;
    private int worldH;

    private int cursorX;
    private int cursorY;
    private int centerX;
    private int centerY;
    private int startX;
    private int startY;

    private long now;
    private long lastFrameTime;
    private int frameDelta;
    private long clockOffset;
    private long pausedAt;
    private int pauseDepth;
    private int frameCounter;
    private int layoutStep;

    private int tileW;
    private int tileH;
    private int tileRows;
    private int tileCols;
    // 0 = board image, 1 = board built from tiles, 2 = board drawn with primitives
    private byte boardDrawMode;

    private int moveTargetX;
    private int moveTargetY;
    private boolean lockToBoard;
    private int savedCursorX;
    private int savedCursorY;
    private int inputBits;
    private long keyDownTime;
    private long swingStart;
    private int wobble;
    private int wobbleMax;
    private boolean wobbleFlip;
    private boolean wobbleNegative;
    private int[] swingSpeeds = new int[4];
    private int[] swingScales = new int[4];
    private boolean uiSettled;
    private int topBarY;
    private int messageHeight;
    private boolean messageShown;
    private boolean titleShown;
    private int rightBarY;
    private boolean rightBarVisible;
    private long lastDartTime;
    private int[] iconY = new int[2];
    private int[] iconShown = new int[2];
    private int[] iconWanted = new int[2];
    private int[] softKeyActions = new int[2];
    private StringBuffer titleText = new StringBuffer(3);
    private StringBuffer pendingTitle = new StringBuffer(3);
    private StringBuffer messageText = new StringBuffer(127);
    private StringBuffer pendingMessage = new StringBuffer(127);
    private int popupHeight;
    private StringBuffer popupTitle = new StringBuffer(8);
    private StringBuffer popupBody = new StringBuffer(511);
    private short[] popupPages = new short[16];
    private int popupPage;
    private StringBuffer scratch = new StringBuffer(511);
    // Bits of hints already shown
    public int hintsShown;
    private int hintTextId;
    private int hintTitleId;
    private int hintNextState;
    private int hitSector;
    private int hitRing;
    private int resultFlags;
    private int state;
    private int nextState;
    private long stateStartTime;
    private int[] dartX = new int[4];
    private int[] dartY = new int[4];
    private int[] dartPose = new int[4];
    private int[] dartOrder = new int[4];
    private boolean[] dartVisible = new boolean[4];
    private int activePlayer;
    private int dartsThrown;
    public StringBuffer[] playerNames = new StringBuffer[4];
    // Opponent index per player, -1 for a human player
    public int[] opponents;
    public int[] playerWins;
    private int[] opponentSkill;
    private int[] opponentStakeMask;
    private int[] opponentSpread;
    public int[] prizeValues;
    private int[] highscoreValues;
    public StringBuffer[] playerNameLists;
    public boolean[] highscoreFlags;
    private int[] highscoreOpponents;
    public int[] prizeWeights;
    public int[] roundsWon;
    public int humanRoundWins;
    public int cpuRoundWins;
    public int matchNumber;
    private int[] candidateOpponents;
    private int[] matchOpponents;
    public StringBuffer statusText;

    /**
     * Initializes all state arrays and data buffers for the darts game.
     */
    public DartGame(gs60cpd host) {
        super(host);
        for (int i = 0; i < 4; i++)
            this.playerNames[i] = new StringBuffer();
        this.opponents = new int[4];
        this.playerWins = new int[4];
        this.opponentSkill = new int[18];
        this.opponentStakeMask = new int[18];
        this.opponentSpread = new int[18];
        this.prizeValues = new int[18];
        this.highscoreValues = new int[160];
        this.playerNameLists = new StringBuffer[160];
        for (int i = 0; i < 160; i++)
            this.playerNameLists[i] = new StringBuffer();
        this.highscoreFlags = new boolean[160];
        this.highscoreOpponents = new int[160];
        this.prizeWeights = new int[9];
        this.roundsWon = new int[9];
        this.candidateOpponents = new int[7];
        this.matchOpponents = new int[3];
        this.statusText = new StringBuffer(511);
        for (int i = 0; i < 4; i++)
            this.slots[i] = new Counters();
        this.variant = 0;
        this.difficulty = 0;
        for (int i = 0; i < 2065; i++)
            this.saveBuffer[i] = 0;
        this.locationVariant = -1;
        this.loadedStyle = -1;
        this.finished = false;
        this.turnPending = false;
        this.pauseDepth = 1;
    }

    /**
     * Loads the HUD images and sets up layout, opponent tables and prize tables.
     */
    public final void init() {
        this.gameState.load(this.host, this);
        try { this.meterV = Image.createImage("/h_meter_vert.png"); } catch (Exception _ex) { }
        if (this.meterV == null)
            try { this.meterV = Image.createImage("/h_meter_vert.jpg"); } catch (Exception _ex) { }
        try { this.meterH = Image.createImage("/h_meter_horiz.png"); } catch (Exception _ex) { }
        if (this.meterH == null)
            try { this.meterH = Image.createImage("/h_meter_horiz.jpg"); } catch (Exception _ex) { }
        try { this.target = Image.createImage("/h_target.png"); } catch (Exception _ex) { }
        if (this.target == null)
            try { this.target = Image.createImage("/h_target.jpg"); } catch (Exception _ex) { }
        try { this.reticle = Image.createImage("/h_reticle.png"); } catch (Exception _ex) { }
        if (this.reticle == null)
            try { this.reticle = Image.createImage("/h_reticle.jpg"); } catch (Exception _ex) { }
        try { this.leftTab = Image.createImage("/h_ltab.png"); } catch (Exception _ex) { }
        if (this.leftTab == null)
            try { this.leftTab = Image.createImage("/h_ltab.jpg"); } catch (Exception _ex) { }
        try { this.rightTab = Image.createImage("/h_rtab.png"); } catch (Exception _ex) { }
        if (this.rightTab == null)
            try { this.rightTab = Image.createImage("/h_rtab.jpg"); } catch (Exception _ex) { }
        try { this.bottomTab = Image.createImage("/h_btab.png"); } catch (Exception _ex) { }
        if (this.bottomTab == null)
            try { this.bottomTab = Image.createImage("/h_btab.jpg"); } catch (Exception _ex) { }
        try { this.dart = Image.createImage("/h_dart.png"); } catch (Exception _ex) { }
        if (this.dart == null)
            try { this.dart = Image.createImage("/h_dart.jpg"); } catch (Exception _ex) { }
        try { this.popup = Image.createImage("/h_popup.png"); } catch (Exception _ex) { }
        if (this.popup == null)
            try { this.popup = Image.createImage("/h_popup.jpg"); } catch (Exception _ex) { }
        try { this.dartSheet[0][0] = Image.createImage("/g_dart.png"); } catch (Exception _ex) { }
        if (this.dartSheet[0][0] == null)
            try { this.dartSheet[0][0] = Image.createImage("/g_dart.jpg"); } catch (Exception _ex) { }
        this.leftTabW = this.leftTab.getWidth();
        this.leftTabH = this.leftTab.getHeight();
        this.rightTabW = this.rightTab.getWidth();
        this.rightTabH = this.rightTab.getHeight();
        this.rightTabHBase = this.rightTabH;
        this.bottomTabW = this.bottomTab.getWidth();
        this.bottomTabH = this.bottomTab.getHeight();
        this.dartFrameW = this.dart.getWidth() / 3;
        this.dartFrameH = this.dart.getHeight();
        this.bgWidth = this.host.menus.image.getWidth();
        this.bgHeight = this.host.menus.image.getHeight();
        this.barStep = this.bgWidth / 10;
        this.chipFrameH = this.bgHeight;
        this.popupW = this.popup.getWidth();
        this.popupH = this.popup.getHeight();
        this.dartSpacing = this.dartFrameW + 3;
        this.dartStartX = 320 - this.rightTabW + 50;
        this.loadedVariant = -1;

        this.prizeValues[0] = 15;
        this.opponentSkill[0] = 111169536;
        this.opponentSpread[0] = 753664;
        this.opponentStakeMask[0] = 1;
        this.prizeValues[1] = 25;
        this.opponentSkill[1] = 127934482;
        this.opponentSpread[1] = 753664;
        this.opponentStakeMask[1] = 3;
        this.prizeValues[2] = 40;
        this.opponentSkill[2] = 144724005;
        this.opponentSpread[2] = 753664;
        this.opponentStakeMask[2] = 7;
        this.prizeValues[3] = 60;
        this.opponentSkill[3] = 144723970;
        this.opponentSpread[3] = 678297;
        this.opponentStakeMask[3] = 15;
        this.prizeValues[4] = 80;
        this.opponentSkill[4] = 106471445;
        this.opponentSpread[4] = 376832;
        this.opponentStakeMask[4] = 31;
        this.prizeValues[5] = 100;
        this.opponentSkill[5] = 161501216;
        this.opponentSpread[5] = 753664;
        this.opponentStakeMask[5] = 31;
        this.prizeValues[6] = 150;
        this.opponentSkill[6] = 178278468;
        this.opponentSpread[6] = 602931;
        this.opponentStakeMask[6] = 63;
        this.prizeValues[7] = 250;
        this.opponentSkill[7] = 159404137;
        this.opponentSpread[7] = 678297;
        this.opponentStakeMask[7] = 126;
        this.prizeValues[8] = 400;
        this.opponentSkill[8] = 195039250;
        this.opponentSpread[8] = 904396;
        this.opponentStakeMask[8] = 124;
        this.prizeValues[9] = 600;
        this.opponentSkill[9] = 174592037;
        this.opponentSpread[9] = 452198;
        this.opponentStakeMask[9] = 248;
        this.prizeValues[10] = 800;
        this.opponentSkill[10] = 178286610;
        this.opponentSpread[10] = 602931;
        this.opponentStakeMask[10] = 240;
        this.prizeValues[11] = 1000;
        this.opponentSkill[11] = 178266112;
        this.opponentSpread[11] = 527564;
        this.opponentStakeMask[11] = 480;
        this.prizeValues[12] = 1500;
        this.opponentSkill[12] = 211832868;
        this.opponentSpread[12] = 753664;
        this.opponentStakeMask[12] = 480;
        this.prizeValues[13] = 2500;
        this.opponentSkill[13] = 195084290;
        this.opponentSpread[13] = 489881;
        this.opponentStakeMask[13] = 448;
        this.prizeValues[14] = 4000;
        this.opponentSkill[14] = 228610049;
        this.opponentSpread[14] = 753664;
        this.opponentStakeMask[14] = 384;
        this.prizeValues[15] = 6000;
        this.opponentSkill[15] = 211845206;
        this.opponentSpread[15] = 452198;
        this.opponentStakeMask[15] = 384;
        this.prizeValues[16] = 8000;
        this.opponentSkill[16] = 211832834;
        this.opponentSpread[16] = 414515;
        this.opponentStakeMask[16] = 256;
        this.prizeValues[17] = 10000;
        this.opponentSkill[17] = 211812354;
        this.opponentSpread[17] = 376832;
        this.opponentStakeMask[17] = 256;
        this.prizeWeights[0] = 250;
        this.roundsWon[0] = 2;
        this.prizeWeights[1] = 500;
        this.roundsWon[1] = 3;
        this.prizeWeights[2] = 1000;
        this.roundsWon[2] = 1;
        this.prizeWeights[3] = 2500;
        this.roundsWon[3] = 2;
        this.prizeWeights[4] = 5000;
        this.roundsWon[4] = 1;
        this.prizeWeights[5] = 10000;
        this.roundsWon[5] = 3;
        this.prizeWeights[6] = 25000;
        this.roundsWon[6] = 1;
        this.prizeWeights[7] = 50000;
        this.roundsWon[7] = 2;
        this.prizeWeights[8] = 100000;
        this.roundsWon[8] = 3;
        this.worldW = 1674;
        this.worldH = 714;
        this.centerX = 13500416;
        this.centerY = 6111232;
        this.boardX = 1130;
        this.boardY = 225;
        this.boardW = 222;
        this.boardH = 277;
        this.startX = this.centerX;
        this.startY = this.centerY;

        this.wobbleMax = 1638400;
        this.swingSpeeds[0] = 6;
        this.swingSpeeds[1] = 8;
        this.swingSpeeds[2] = 12;
        this.swingSpeeds[3] = 15;
        this.swingScales[0] = 13107;
        this.swingScales[1] = 16384;
        this.swingScales[2] = 20480;
        this.swingScales[3] = 25600;
        this.layoutStep = 8;
        this.initHighscoreTable();
        for (int i = 0; i < 4; i++)
            this.venueGreeted[i] = false;
        this.host.repaintNeeded = true;
    }

    private boolean playSound(String name, int priority) {
        this.host.sound.play(name, priority, 0L);
        return true;
    }

    /**
     * Parses the hotspot list of a scene from text table 1.
     */
    private void loadHotspots(int venue) {
        this.venueIndex = venue;
        this.hotspotCount = 0;
        this.hotspotTurns = 0;
        String levelStr;
        if ((levelStr = this.host.fontLoader.readGlyphString(1, 17 + this.venueIndex)) != null && levelStr.charAt(0) != ' ') {
            int j = 0;
            while (true) {
                j++;
                this.hsX[this.hotspotCount] = 0;
                char ch;
                while ((ch = levelStr.charAt(j++)) <= '9' && ch >= '0')
                    this.hsX[this.hotspotCount] = (this.hsX[this.hotspotCount] * 10 + ch) - 48;
                this.hsY[this.hotspotCount] = 0;
                char ch1;
                while ((ch1 = levelStr.charAt(j++)) <= '9' && ch1 >= '0')
                    this.hsY[this.hotspotCount] = (this.hsY[this.hotspotCount] * 10 + ch1) - 48;
                this.hsW[this.hotspotCount] = 0;
                char ch2;
                while ((ch2 = levelStr.charAt(j++)) <= '9' && ch2 >= '0')
                    this.hsW[this.hotspotCount] = (this.hsW[this.hotspotCount] * 10 + ch2) - 48;
                this.hsH[this.hotspotCount] = 0;
                char ch3;
                while ((ch3 = levelStr.charAt(j++)) <= '9' && ch3 >= '0')
                    this.hsH[this.hotspotCount] = (this.hsH[this.hotspotCount] * 10 + ch3) - 48;
                char flag = levelStr.charAt(j);
                j++;
                j++;
                if (flag == 't' || flag == 'T')
                    this.hsBit[this.hotspotCount] = this.hotspotTurns++;
                else
                    this.hsBit[this.hotspotCount] = -1;
                this.hsAction[this.hotspotCount] = 0;
                char ch4;
                while ((ch4 = levelStr.charAt(j++)) <= '9' && ch4 >= '0')
                    this.hsAction[this.hotspotCount] = (this.hsAction[this.hotspotCount] * 10 + ch4) - 48;
                this.hotspotCount++;
                if (j >= levelStr.length())
                    return;
                j++;
            }
        }
    }

    /**
     * Loads the scenery sprites listed in a text entry and registers their placements.
     */
    private void loadSprites(int level) {
        String spriteStr = this.host.fontLoader.readGlyphString(1, level);
        // Heap size from the PROJ_Heap application property, decides which sprites fit
        int heap = 10000000;
        String heapProp = this.host.getAppProperty("PROJ_Heap");
        if (heapProp != null) {
            int parsed = 0;
            int i = 0;
            for (; i < heapProp.length(); i++) {
                char c = heapProp.charAt(i);
                if (c < '0' || c > '9')
                    break;
                parsed = parsed * 10 + c - 48;
            }
            if (i == heapProp.length())
                heap = parsed;
        }
        if (spriteStr != null) {
            int k = 0;
            while (true) {
                k++;
                int grp = spriteStr.charAt(k++) - 48;
                k++;
                int spr = 0;
                char ch;
                while ((ch = spriteStr.charAt(k++)) <= '9' && ch >= '0')
                    spr = (spr * 10 + ch) - 48;
                this.posX[this.slotCount] = 0;
                char ch1;
                while ((ch1 = spriteStr.charAt(k++)) <= '9' && ch1 >= '0')
                    this.posX[this.slotCount] = (this.posX[this.slotCount] * 10 + ch1) - 48;
                this.posY[this.slotCount] = 0;
                char ch2;
                while ((ch2 = spriteStr.charAt(k++)) <= '9' && ch2 >= '0')
                    this.posY[this.slotCount] = (this.posY[this.slotCount] * 10 + ch2) - 48;
                this.countX[this.slotCount] = 0;
                char ch3;
                while ((ch3 = spriteStr.charAt(k++)) <= '9' && ch3 >= '0')
                    this.countX[this.slotCount] = (this.countX[this.slotCount] * 10 + ch3) - 48;
                this.countY[this.slotCount] = 0;
                char ch4;
                while ((ch4 = spriteStr.charAt(k++)) <= '9' && ch4 >= '0')
                    this.countY[this.slotCount] = (this.countY[this.slotCount] * 10 + ch4) - 48;
                char ch5 = spriteStr.charAt(k);
                // '<' = only when the heap is at most the limit, otherwise only when above it
                boolean above = true;
                if (ch5 == '<' || ch5 == '>') {
                    k++;
                    if (ch5 == '<')
                        above = false;
                }
                int limit = 0;
                char ch6;
                while ((ch6 = spriteStr.charAt(k++)) <= '9' && ch6 >= '0')
                    limit = (limit * 10 + ch6) - 48;
                char ch7;
                while ((ch7 = spriteStr.charAt(k++)) <= '9' && ch7 >= '0')
                    ;
                int limitBytes = limit << 10;
                boolean heapOk = above ? (heap > limitBytes) : (heap <= limitBytes);
                if ((this.host.exists("/i_" + spr + ".png") || spr == 110 || spr == 313) && heapOk) {
                    int si;
                    for (si = 0; si < 30 && (this.spriteKeyA[si] != grp || this.spriteKeyB[si] != spr); si++) {
                        if (this.spriteKeyB[si] != 0)
                            continue;
                        this.spriteKeyA[si] = grp;
                        this.spriteKeyB[si] = spr;
                        if (this.host.exists("/i_" + spr + ".png")) {
                            try { this.sprites[si] = Image.createImage("/i_" + spr + ".png"); } catch (Exception _ex) { }
                            if (this.sprites[si] == null)
                                try { this.sprites[si] = Image.createImage("/i_" + spr + ".jpg"); } catch (Exception _ex) { }
                        }
                        if (limit == 1) {
                            this.aimSprite = si;
                            this.aimSpriteSize = this.sprites[si].getWidth();
                        }
                        if (spr == 110 || spr == 313) {
                            this.boardDrawMode = 0;
                            if (!this.host.exists("/i_" + spr + ".png")) {
                                this.boardDrawMode = 2;
                                this.spriteW[si] = spr == 110 ? 222 : 256;
                                this.spriteH[si] = spr == 110 ? 277 : 315;
                            } else {
                                this.spriteW[si] = this.sprites[si].getWidth();
                                this.spriteH[si] = this.sprites[si].getHeight();
                                if (this.spriteW[si] < 10)
                                    this.boardDrawMode = 2;
                                else if (this.spriteW[si] < 81) {
                                    // Small image: a 3x3 tile set stretched to the board size
                                    this.boardDrawMode = 1;
                                    this.tileW = this.spriteW[si] / 3;
                                    this.tileH = this.spriteH[si] / 3;
                                    this.spriteW[si] = spr == 110 ? 222 : 256;
                                    this.spriteH[si] = spr == 110 ? 277 : 315;
                                    this.tileCols = (this.spriteW[si] - 1) / this.tileW + 1;
                                    this.tileRows = (this.spriteH[si] - 1) / this.tileH + 1;
                                    int w2 = this.tileCols * this.tileW;
                                    int h2 = this.tileRows * this.tileH;
                                    this.posX[this.slotCount] -= (this.spriteW[si] - w2) >> 1;
                                    this.posY[this.slotCount] -= (this.spriteH[si] - h2) >> 1;
                                    this.spriteW[si] = w2;
                                    this.spriteH[si] = h2;
                                }
                            }
                        } else {
                            this.spriteW[si] = this.sprites[si].getWidth();
                            this.spriteH[si] = this.sprites[si].getHeight();
                        }
                        break;
                    }
                    // Extents become tile counts, also for a sprite that an earlier placement loaded.
                    this.countX[this.slotCount] = (this.countX[this.slotCount] + this.spriteW[si] - 1) / this.spriteW[si];
                    this.countY[this.slotCount] = (this.countY[this.slotCount] + this.spriteH[si] - 1) / this.spriteH[si];
                    this.spriteIndex[this.slotCount] = si;
                    this.slotCount++;
                }
                if (k >= spriteStr.length())
                    return;
                k++;
            }
        }
    }

    /**
     * Loads the scenery of the current venue and builds the background image,
     * then recomputes the placement extents.
     */
    private void loadVenue() {
        if (this.loadedVariant != this.variant) {
            this.gameState.bgColor = 16777215;
            this.gameState.fgColor = 5007196;
            this.host.tiles[0] = null;
            this.host.tiles[1] = null;
            for (int i = 0; i < 30; i++) {
                this.sprites[i] = null;
                this.spriteKeyA[i] = 0;
                this.spriteKeyB[i] = 0;
            }
            this.loadedVariant = -1;
            this.backgroundImage = null;
            this.loadedVariant = this.variant;
            this.slotCount = 0;
            if (this.variant == 0) {
                this.loadSprites(0);
                this.loadHotspots(0);
            } else if (this.variant == 1) {
                this.loadSprites(1);
                this.loadSprites(3);
                this.loadHotspots(1);
            } else {
                this.loadSprites(4);
                this.loadHotspots(2);
                this.gameState.bgColor = 0;
                this.gameState.fgColor = 10526880;
            }
            byte[] rle = this.host.loadResource("/g_x.rle", 0);
            GlyphBuilder builder = new GlyphBuilder();
            // Width and height: one byte each, or 0 followed by a 16-bit value
            int pos = 1;
            int width = rle[pos++] & 0xff;
            if (width == 0)
                width = (rle[pos++] & 0xff) << 8 | rle[pos++] & 0xff;
            int height = rle[pos++] & 0xff;
            if (height == 0)
                height = (rle[pos++] & 0xff) << 8 | rle[pos] & 0xff;
            builder.setSize(width, height);
            builder.clear(16711935);
            RleData data = new RleData();
            data.load(rle);
            builder.drawRle(data, 0, 0, this.gameState.fgColor, this.gameState.bgColor, 33);
            this.backgroundImage = builder.toImage(this.backgroundImage, true);
        }
        for (int i = 0; i < this.slotCount; i++) {
            this.drawX2[i] = this.posX[i] + this.spriteW[this.spriteIndex[i]] * this.countX[i];
            this.drawY2[i] = this.posY[i] + this.spriteH[this.spriteIndex[i]] * this.countY[i];
        }
    }

    private static int maxOf(int a, int b) { return a >= b ? a : b; }
    private static int minOf(int a, int b) { return a >= b ? b : a; }

    /**
     * Draws the parts of an image that fall inside the 5 dirty rectangles.
     */
    private void drawInDirtyRects(Image img, int drawX, int drawY, int w, int h) {
        for (int i = 0; i < 5; i++) {
            int cx = maxOf(this.clipX1[i], drawX);
            int cy = maxOf(this.clipY1[i], drawY);
            int cx2 = minOf(this.clipX2[i], drawX + w);
            int cy2 = minOf(this.clipY2[i], drawY + h);
            if (cx < cx2 && cy < cy2)
                this.host.drawRegion(img, cx, cy, cx2 - cx, cy2 - cy, drawX, drawY);
        }
    }

    /**
     * Draws all registered scenery sprites visible from the given view origin.
     */
    private void drawScenery(int sx, int sy) {
        int sx2 = sx + 320;
        int sy2 = sy + 240;
        for (int i = 0; i < this.slotCount; i++) {
            if (this.posX[i] > sx2 || this.posY[i] > sy2 || this.drawX2[i] < sx || this.drawY2[i] < sy)
                continue;
            int nx = this.countX[i];
            int ny = this.countY[i];
            int x = this.posX[i] - sx;
            int y = this.posY[i] - sy;
            if (nx == 1 && ny == 1) {
                if ((this.spriteKeyB[this.spriteIndex[i]] == 110 || this.spriteKeyB[this.spriteIndex[i]] == 313) && this.boardDrawMode != 0) {
                    int idx = this.spriteIndex[i];
                    int ey = y, ex = x;
                    if (this.boardDrawMode == 1) {
                        for (int iy = 0; iy < this.tileRows; iy++) {
                            int dy = iy == 0 ? ey
                                    : (iy == this.tileRows - 1 ? ey + this.spriteH[idx] - this.sprites[idx].getHeight()
                                            : ey + (iy - 1) * this.tileH);
                            for (int ix = 0; ix < this.tileCols; ix++) {
                                int dx = ix == 0 ? ex
                                        : (ix == this.tileCols - 1 ? ex + this.spriteW[idx] - this.sprites[idx].getWidth()
                                                : ex + (ix - 1) * this.tileW);
                                this.host.drawRegion(this.sprites[idx], ex + ix * this.tileW, ey + iy * this.tileH, this.tileW,
                                        this.tileH, dx, dy);
                            }
                        }
                    } else {
                        this.host.setColor((this.spriteKeyB[idx] == 110) ? 5007196 : 10526880);
                        this.host.fillRect(ex, ey, this.spriteW[idx], this.spriteH[idx]);
                        this.host.setColor(5586973);
                        this.host.drawRect(ex, ey, this.spriteW[idx], this.spriteH[idx]);
                        if (this.spriteKeyB[idx] == 110) {
                            int r = 3;
                            int m = 8;
                            this.host.drawMarker(ex + m, ey + m, r, 16777215, 16777215, true);
                            this.host.drawMarker(ex + 222 - m - r, ey + m, r, 16777215, 16777215, true);
                            this.host.drawMarker(ex + m, ey + 277 - m - r, r, 16777215, 16777215, true);
                            this.host.drawMarker(ex + 222 - m - r, ey + 277 - m - r, r, 16777215, 16777215, true);
                        }
                    }
                } else if (!this.redrawAll)
                    this.drawInDirtyRects(this.sprites[this.spriteIndex[i]], x, y,
                            this.spriteW[this.spriteIndex[i]], this.spriteH[this.spriteIndex[i]]);
                else
                    this.host.drawImage(this.sprites[this.spriteIndex[i]], x, y);
            } else {
                int stepX = this.spriteW[this.spriteIndex[i]];
                int stepY = this.spriteH[this.spriteIndex[i]];
                int spanX = this.spriteW[this.spriteIndex[i]] * this.countX[i];
                int spanY = this.spriteH[this.spriteIndex[i]] * this.countY[i];
                while (x + stepX <= 0) {
                    nx--;
                    x += stepX;
                    spanX -= stepX;
                }
                while (y + stepY <= 0) {
                    ny--;
                    y += stepY;
                    spanY -= stepY;
                }
                while (x + spanX >= stepX + 320) {
                    spanX -= stepX;
                    nx--;
                }
                while (y + spanY >= stepY + 240) {
                    spanY -= stepY;
                    ny--;
                }
                for (int iy = 0; iy < ny; iy++) {
                    int dx = x;
                    for (int ix = 0; ix < nx; ix++) {
                        if (!this.redrawAll)
                            this.drawInDirtyRects(this.sprites[this.spriteIndex[i]], dx, y, stepX, stepY);
                        else
                            this.host.drawImage(this.sprites[this.spriteIndex[i]], dx, y);
                        dx += stepX;
                    }
                    y += stepY;
                }
            }
        }
        for (int i = 0; i < 5; i++)
            this.clipX1[i] = this.clipX2[i];
    }

    /**
     * Restores the game state from a save block.
     */
    public final void setupState(byte[] data) {
        this.saveData = data;
        boolean hasSave = this.saveData[0] != 0;
        GameState t3 = this.gameState;
        byte[] data2 = this.saveData;
        int pos2 = 1;
        int i;
        t3.text.setLength(0);
        for (i = 0; i < 63; i++) {
            char ch = (char) ((data2[pos2++] & 255) + (data2[pos2++] << 8));
            if (ch != 0)
                t3.text.append(ch);
        }
        t3.gameType = data2[pos2++];
        t3.currentPlayer = data2[pos2++];
        t3.setting = data2[pos2++];
        t3.playerCount = data2[pos2++];
        t3.activeIndex = data2[pos2++];
        t3.sharedTurn = data2[pos2++] != 0;
        t3.turnStartPoints = data2[pos2++] & 255;
        t3.turnStartPoints += (data2[pos2++]) << 8;
        t3.roundNumber = data2[pos2++] & 255;
        t3.roundNumber += (data2[pos2++]) << 8;
        t3.winner = data2[pos2++];
        int slot;
        for (slot = 0; slot < 2; slot++) {
            t3.points[slot] = data2[pos2++] & 255;
            t3.points[slot] += (data2[pos2++]) << 8;
            t3.startPoints[slot] = data2[pos2++] & 255;
            t3.startPoints[slot] += (data2[pos2++]) << 8;
            t3.doubledIn[slot] = data2[pos2++] != 0;
            t3.lastPoints[slot] = data2[pos2++] & 255;
            t3.lastPoints[slot] += (data2[pos2++]) << 8;
            t3.totalScore[slot] = data2[pos2++] & 255;
            t3.totalScore[slot] += (data2[pos2++] & 255) << 8;
            t3.totalScore[slot] += (data2[pos2++] & 255) << 16;
            t3.totalScore[slot] += data2[pos2++] << 24;
            t3.order[slot] = data2[pos2++];
            for (i = 0; i < 7; i++)
                t3.hitStats[slot][i] = data2[pos2++];
            for (i = 0; i < 25; i++) {
                t3.turnLog[slot][i] = (short) (data2[pos2++] & 255);
                t3.turnLog[slot][i] += ((short) (byte) data2[pos2++]) << 8;
            }
        }
        t3.targetScore = data2[pos2++] & 255;
        t3.targetScore += (data2[pos2++]) << 8;
        t3.targetIndex = data2[pos2++];
        t3.aimX = data2[pos2++] & 255;
        t3.aimX += (data2[pos2++] & 255) << 8;
        t3.aimX += (data2[pos2++] & 255) << 16;
        t3.aimX += data2[pos2++] << 24;
        t3.aimY = data2[pos2++] & 255;
        t3.aimY += (data2[pos2++] & 255) << 8;
        t3.aimY += (data2[pos2++] & 255) << 16;
        t3.aimY += data2[pos2++] << 24;
        t3.timeLeft = data2[pos2++] & 255;
        t3.timeLeft += ((long) ((data2[pos2++] & 255) << 8));
        t3.timeLeft += ((long) ((data2[pos2++] & 255) << 16));
        t3.timeLeft += (long) (data2[pos2++] << 24);
        t3.bestTurn = data2[pos2++] & 255;
        t3.bestTurn += (data2[pos2++] & 255) << 8;
        t3.bestTurn += (data2[pos2++] & 255) << 16;
        t3.bestTurn += data2[pos2++] << 24;
        t3.dartCount = data2[pos2++] & 255;
        t3.dartCount += (data2[pos2++] & 255) << 8;
        t3.dartCount += (data2[pos2++] & 255) << 16;
        t3.dartCount += data2[pos2++] << 24;
        t3.targetOffsetX = data2[pos2++] & 255;
        t3.targetOffsetX += (data2[pos2++] & 255) << 8;
        t3.targetOffsetX += (data2[pos2++] & 255) << 16;
        t3.targetOffsetX += data2[pos2++] << 24;
        t3.targetOffsetY = data2[pos2++] & 255;
        t3.targetOffsetY += (data2[pos2++] & 255) << 8;
        t3.targetOffsetY += (data2[pos2++] & 255) << 16;
        t3.targetOffsetY += data2[pos2++] << 24;
        t3.targetDestX = data2[pos2++] & 255;
        t3.targetDestX += (data2[pos2++] & 255) << 8;
        t3.targetDestX += (data2[pos2++] & 255) << 16;
        t3.targetDestX += data2[pos2++] << 24;
        t3.targetDestY = data2[pos2++] & 255;
        t3.targetDestY += (data2[pos2++] & 255) << 8;
        t3.targetDestY += (data2[pos2++] & 255) << 16;
        t3.targetDestY += data2[pos2++] << 24;
        t3.targetLit = data2[pos2++] != 0;
        t3.targetMoving = data2[pos2++] != 0;
        int pos = pos2;
        this.finished = this.saveData[pos++] != 0;
        this.turnPending = this.saveData[pos++] != 0;
        if (hasSave) {
            this.lockToBoard = this.saveData[pos++] != 0;
            if (this.saveData[pos++] == 0)
                this.currentLevel = -1;
            this.variant = this.saveData[pos++];
            this.stake = this.saveData[pos++];
            this.difficulty = this.saveData[pos++];
            this.gameMode = this.saveData[pos++];
            this.choice = this.saveData[pos++];
            this.cursorX = this.saveData[pos++] & 255;
            this.cursorX += (this.saveData[pos++] & 255) << 8;
            this.cursorX += (this.saveData[pos++] & 255) << 16;
            this.cursorX += this.saveData[pos++] << 24;
            this.cursorY = this.saveData[pos++] & 255;
            this.cursorY += (this.saveData[pos++] & 255) << 8;
            this.cursorY += (this.saveData[pos++] & 255) << 16;
            this.cursorY += this.saveData[pos++] << 24;
            this.savedCursorX = this.saveData[pos++] & 255;
            this.savedCursorX += (this.saveData[pos++] & 255) << 8;
            this.savedCursorX += (this.saveData[pos++] & 255) << 16;
            this.savedCursorX += this.saveData[pos++] << 24;
            this.savedCursorY = this.saveData[pos++] & 255;
            this.savedCursorY += (this.saveData[pos++] & 255) << 8;
            this.savedCursorY += (this.saveData[pos++] & 255) << 16;
            this.savedCursorY += this.saveData[pos++] << 24;
            this.hitSector = (this.saveData[pos++] & 255);
            this.hitSector += (byte) this.saveData[pos++] << 8;
            this.hitRing = (this.saveData[pos++] & 255);
            this.hitRing += (byte) this.saveData[pos++] << 8;
            this.resultFlags = (this.saveData[pos++] & 255);
            this.resultFlags += (byte) this.saveData[pos++] << 8;
            this.state = this.saveData[pos++];
            this.spareByte = this.saveData[pos++] & 255;
            this.spareInt = this.saveData[pos++] & 255;
            this.spareInt += (this.saveData[pos++] & 255) << 8;
            this.spareInt += (this.saveData[pos++] & 255) << 16;
            this.spareInt += this.saveData[pos++] << 24;
            this.nextState = this.saveData[pos++];
            for (int i2 = 0; i2 < 4; i2++) {
                this.dartX[i2] = this.saveData[pos++] & 255;
                this.dartX[i2] += (this.saveData[pos++] & 255) << 8;
                this.dartX[i2] += (this.saveData[pos++] & 255) << 16;
                this.dartX[i2] += this.saveData[pos++] << 24;
                this.dartY[i2] = this.saveData[pos++] & 255;
                this.dartY[i2] += (this.saveData[pos++] & 255) << 8;
                this.dartY[i2] += (this.saveData[pos++] & 255) << 16;
                this.dartY[i2] += this.saveData[pos++] << 24;
                this.dartPose[i2] = this.saveData[pos++];
                this.dartVisible[i2] = this.saveData[pos++] != 0;
            }
            this.activePlayer = this.saveData[pos++];
            this.dartsThrown = this.saveData[pos++];
            for (i = 0; i < 4; i++) {
                t3.legs[i] = this.saveData[pos++];
                this.opponents[i] = this.saveData[pos++];
                this.playerWins[i] = this.saveData[pos++];
                this.playerNames[i].setLength(0);
                for (slot = 0; slot < 3; slot++) {
                    char ch = (char) ((this.saveData[pos++] & 255) + (this.saveData[pos++] << 8));
                    if (ch != 0)
                        this.playerNames[i].append(ch);
                }
            }
            this.humanRoundWins = this.saveData[pos++];
            this.cpuRoundWins = this.saveData[pos++];
            this.matchNumber = this.saveData[pos++];
            for (i = 0; i < 3; i++)
                this.matchOpponents[i] = this.saveData[pos++];
            this.topBarY = this.saveData[pos++] & 255;
            this.topBarY += (this.saveData[pos++] & 255) << 8;
            this.topBarY += (this.saveData[pos++] & 255) << 16;
            this.topBarY += this.saveData[pos++] << 24;
            this.messageHeight = this.saveData[pos++] & 255;
            this.messageHeight += (this.saveData[pos++] & 255) << 8;
            this.messageHeight += (this.saveData[pos++] & 255) << 16;
            this.messageHeight += this.saveData[pos++] << 24;
            this.messageShown = this.saveData[pos++] != 0;
            this.titleShown = this.saveData[pos++] != 0;
            this.rightBarY = this.saveData[pos++] & 255;
            this.rightBarY += (this.saveData[pos++] & 255) << 8;
            this.rightBarY += (this.saveData[pos++] & 255) << 16;
            this.rightBarY += this.saveData[pos++] << 24;
            this.rightBarVisible = this.saveData[pos++] != 0;
            for (slot = 0; slot < 2; slot++) {
                this.iconY[slot] = this.saveData[pos++] & 255;
                this.iconY[slot] += (this.saveData[pos++] & 255) << 8;
                this.iconY[slot] += (this.saveData[pos++] & 255) << 16;
                this.iconY[slot] += this.saveData[pos++] << 24;
                this.iconShown[slot] = this.saveData[pos++];
                this.iconWanted[slot] = this.saveData[pos++];
                this.softKeyActions[slot] = this.saveData[pos++];
            }
            this.titleText.setLength(0);
            for (slot = 0; slot < 3; slot++) {
                char ch = (char) ((this.saveData[pos++] & 255) + (this.saveData[pos++] << 8));
                if (ch != 0)
                    this.titleText.append(ch);
            }
            this.pendingTitle.setLength(0);
            for (slot = 0; slot < 3; slot++) {
                char ch = (char) ((this.saveData[pos++] & 255) + (this.saveData[pos++] << 8));
                if (ch != 0)
                    this.pendingTitle.append(ch);
            }
            this.messageText.setLength(0);
            char ch;
            while ((ch = (char) ((this.saveData[pos++] & 255) + (this.saveData[pos++] << 8))) != 0)
                this.messageText.append(ch);
            this.pendingMessage.setLength(0);
            while ((ch = (char) ((this.saveData[pos++] & 255) + (this.saveData[pos++] << 8))) != 0)
                this.pendingMessage.append(ch);
            this.popupTitle.setLength(0);
            for (slot = 0; slot < 8; slot++) {
                ch = (char) ((this.saveData[pos++] & 255) + (this.saveData[pos++] << 8));
                if (ch != 0)
                    this.popupTitle.append(ch);
            }
            this.popupBody.setLength(0);
            while ((ch = (char) ((this.saveData[pos++] & 255) + (this.saveData[pos++] << 8))) != 0)
                this.popupBody.append(ch);
            this.popupHeight = (this.saveData[pos++] & 255);
            this.popupHeight += (byte) this.saveData[pos++] << 8;
            this.popupPage = this.saveData[pos++];
            for (slot = 0; slot < 16; slot++) {
                this.popupPages[slot] = (short) (this.saveData[pos++] & 255);
                this.popupPages[slot] += ((short) (byte) this.saveData[pos++]) << 8;
            }
            int tm = this.saveData[pos++] & 255;
            tm += (this.saveData[pos++] & 255) << 8;
            tm += (this.saveData[pos++] & 255) << 16;
            tm += this.saveData[pos] << 24;
            this.lastFrameTime = System.currentTimeMillis();
            this.clockOffset = 0L;
            this.pausedAt = this.lastFrameTime;
            this.stateStartTime = this.lastFrameTime - tm;
            this.bookResult();
        }
        if (!this.finished)
            this.gameState.reset();
    }

    /**
     * Serializes the current game state and persists it to the matching RecordStore.
     */
    public final void writeSaveState() {
        int pos = 0;
        if (this.saveData != null) {
            this.saveData[pos++] = 1;
            GameState t3 = this.gameState;
            byte[] data2 = this.saveData;
            int pos2 = pos;
            int i;
            for (i = 0; i < 63; i++) {
                char c = '\u0000';
                if (i < t3.text.length())
                    c = t3.text.charAt(i);
                data2[pos2++] = (byte) c;
                data2[pos2++] = (byte) (c >> 8);
            }
            data2[pos2++] = (byte) t3.gameType;
            data2[pos2++] = (byte) t3.currentPlayer;
            data2[pos2++] = (byte) t3.setting;
            data2[pos2++] = (byte) t3.playerCount;
            data2[pos2++] = (byte) t3.activeIndex;
            data2[pos2++] = (byte) (t3.sharedTurn ? 1 : 0);
            data2[pos2++] = (byte) t3.turnStartPoints;
            data2[pos2++] = (byte) (t3.turnStartPoints >> 8);
            data2[pos2++] = (byte) t3.roundNumber;
            data2[pos2++] = (byte) (t3.roundNumber >> 8);
            data2[pos2++] = (byte) t3.winner;
            for (i = 0; i < 2; i++) {
                data2[pos2++] = (byte) t3.points[i];
                data2[pos2++] = (byte) (t3.points[i] >> 8);
                data2[pos2++] = (byte) t3.startPoints[i];
                data2[pos2++] = (byte) (t3.startPoints[i] >> 8);
                data2[pos2++] = (byte) (t3.doubledIn[i] ? 1 : 0);
                data2[pos2++] = (byte) t3.lastPoints[i];
                data2[pos2++] = (byte) (t3.lastPoints[i] >> 8);
                data2[pos2++] = (byte) t3.totalScore[i];
                data2[pos2++] = (byte) (t3.totalScore[i] >> 8);
                data2[pos2++] = (byte) (t3.totalScore[i] >> 16);
                data2[pos2++] = (byte) (t3.totalScore[i] >> 24);
                data2[pos2++] = (byte) t3.order[i];
                for (int i2 = 0; i2 < 7; i2++)
                    data2[pos2++] = (byte) t3.hitStats[i][i2];
                for (int d2 = 0; d2 < 25; d2++) {
                    data2[pos2++] = (byte) t3.turnLog[i][d2];
                    data2[pos2++] = (byte) (t3.turnLog[i][d2] >> 8);
                }
            }
            data2[pos2++] = (byte) t3.targetScore;
            data2[pos2++] = (byte) (t3.targetScore >> 8);
            data2[pos2++] = (byte) t3.targetIndex;
            data2[pos2++] = (byte) t3.aimX;
            data2[pos2++] = (byte) (t3.aimX >> 8);
            data2[pos2++] = (byte) (t3.aimX >> 16);
            data2[pos2++] = (byte) (t3.aimX >> 24);
            data2[pos2++] = (byte) t3.aimY;
            data2[pos2++] = (byte) (t3.aimY >> 8);
            data2[pos2++] = (byte) (t3.aimY >> 16);
            data2[pos2++] = (byte) (t3.aimY >> 24);
            data2[pos2++] = (byte) (int) t3.timeLeft;
            data2[pos2++] = (byte) (int) (t3.timeLeft >> 8);
            data2[pos2++] = (byte) (int) (t3.timeLeft >> 16);
            data2[pos2++] = (byte) (int) (t3.timeLeft >> 24);
            data2[pos2++] = (byte) t3.bestTurn;
            data2[pos2++] = (byte) (t3.bestTurn >> 8);
            data2[pos2++] = (byte) (t3.bestTurn >> 16);
            data2[pos2++] = (byte) (t3.bestTurn >> 24);
            data2[pos2++] = (byte) t3.dartCount;
            data2[pos2++] = (byte) (t3.dartCount >> 8);
            data2[pos2++] = (byte) (t3.dartCount >> 16);
            data2[pos2++] = (byte) (t3.dartCount >> 24);
            data2[pos2++] = (byte) t3.targetOffsetX;
            data2[pos2++] = (byte) (t3.targetOffsetX >> 8);
            data2[pos2++] = (byte) (t3.targetOffsetX >> 16);
            data2[pos2++] = (byte) (t3.targetOffsetX >> 24);
            data2[pos2++] = (byte) t3.targetOffsetY;
            data2[pos2++] = (byte) (t3.targetOffsetY >> 8);
            data2[pos2++] = (byte) (t3.targetOffsetY >> 16);
            data2[pos2++] = (byte) (t3.targetOffsetY >> 24);
            data2[pos2++] = (byte) t3.targetDestX;
            data2[pos2++] = (byte) (t3.targetDestX >> 8);
            data2[pos2++] = (byte) (t3.targetDestX >> 16);
            data2[pos2++] = (byte) (t3.targetDestX >> 24);
            data2[pos2++] = (byte) t3.targetDestY;
            data2[pos2++] = (byte) (t3.targetDestY >> 8);
            data2[pos2++] = (byte) (t3.targetDestY >> 16);
            data2[pos2++] = (byte) (t3.targetDestY >> 24);
            data2[pos2++] = (byte) (t3.targetLit ? 1 : 0);
            data2[pos2++] = (byte) (t3.targetMoving ? 1 : 0);
            pos = pos2;
            this.saveData[pos++] = (byte) (this.finished ? 1 : 0);
            this.saveData[pos++] = (byte) (this.turnPending ? 1 : 0);
            this.saveData[pos++] = (byte) (this.lockToBoard ? 1 : 0);
            this.saveData[pos++] = (byte) (this.currentLevel >= 0 ? 1 : 0);
            this.saveData[pos++] = (byte) this.variant;
            this.saveData[pos++] = (byte) this.stake;
            this.saveData[pos++] = (byte) this.difficulty;
            this.saveData[pos++] = (byte) this.gameMode;
            this.saveData[pos++] = (byte) this.choice;
            this.saveData[pos++] = (byte) this.cursorX;
            this.saveData[pos++] = (byte) (this.cursorX >> 8);
            this.saveData[pos++] = (byte) (this.cursorX >> 16);
            this.saveData[pos++] = (byte) (this.cursorX >> 24);
            this.saveData[pos++] = (byte) this.cursorY;
            this.saveData[pos++] = (byte) (this.cursorY >> 8);
            this.saveData[pos++] = (byte) (this.cursorY >> 16);
            this.saveData[pos++] = (byte) (this.cursorY >> 24);
            this.saveData[pos++] = (byte) this.savedCursorX;
            this.saveData[pos++] = (byte) (this.savedCursorX >> 8);
            this.saveData[pos++] = (byte) (this.savedCursorX >> 16);
            this.saveData[pos++] = (byte) (this.savedCursorX >> 24);
            this.saveData[pos++] = (byte) this.savedCursorY;
            this.saveData[pos++] = (byte) (this.savedCursorY >> 8);
            this.saveData[pos++] = (byte) (this.savedCursorY >> 16);
            this.saveData[pos++] = (byte) (this.savedCursorY >> 24);
            this.saveData[pos++] = (byte) this.hitSector;
            this.saveData[pos++] = (byte) (this.hitSector >> 8);
            this.saveData[pos++] = (byte) this.hitRing;
            this.saveData[pos++] = (byte) (this.hitRing >> 8);
            this.saveData[pos++] = (byte) this.resultFlags;
            this.saveData[pos++] = (byte) (this.resultFlags >> 8);
            this.saveData[pos++] = (byte) this.state;
            this.saveData[pos++] = (byte) this.spareByte;
            this.saveData[pos++] = (byte) this.spareInt;
            this.saveData[pos++] = (byte) (this.spareInt >> 8);
            this.saveData[pos++] = (byte) (this.spareInt >> 16);
            this.saveData[pos++] = (byte) (this.spareInt >> 24);
            this.saveData[pos++] = (byte) this.nextState;
            for (i = 0; i < 4; i++) {
                this.saveData[pos++] = (byte) this.dartX[i];
                this.saveData[pos++] = (byte) (this.dartX[i] >> 8);
                this.saveData[pos++] = (byte) (this.dartX[i] >> 16);
                this.saveData[pos++] = (byte) (this.dartX[i] >> 24);
                this.saveData[pos++] = (byte) this.dartY[i];
                this.saveData[pos++] = (byte) (this.dartY[i] >> 8);
                this.saveData[pos++] = (byte) (this.dartY[i] >> 16);
                this.saveData[pos++] = (byte) (this.dartY[i] >> 24);
                this.saveData[pos++] = (byte) this.dartPose[i];
                this.saveData[pos++] = (byte) (this.dartVisible[i] ? 1 : 0);
            }
            this.saveData[pos++] = (byte) this.activePlayer;
            this.saveData[pos++] = (byte) this.dartsThrown;
            for (i = 0; i < 4; i++) {
                this.saveData[pos++] = (byte) t3.legs[i];
                this.saveData[pos++] = (byte) this.opponents[i];
                this.saveData[pos++] = (byte) this.playerWins[i];
                for (int i2 = 0; i2 < 3; i2++) {
                    char c = '\u0000';
                    if (i2 < this.playerNames[i].length())
                        c = this.playerNames[i].charAt(i2);
                    this.saveData[pos++] = (byte) c;
                    this.saveData[pos++] = (byte) (c >> 8);
                }
            }
            this.saveData[pos++] = (byte) this.humanRoundWins;
            this.saveData[pos++] = (byte) this.cpuRoundWins;
            this.saveData[pos++] = (byte) this.matchNumber;
            for (i = 0; i < 3; i++)
                this.saveData[pos++] = (byte) this.matchOpponents[i];
            this.saveData[pos++] = (byte) this.topBarY;
            this.saveData[pos++] = (byte) (this.topBarY >> 8);
            this.saveData[pos++] = (byte) (this.topBarY >> 16);
            this.saveData[pos++] = (byte) (this.topBarY >> 24);
            this.saveData[pos++] = (byte) this.messageHeight;
            this.saveData[pos++] = (byte) (this.messageHeight >> 8);
            this.saveData[pos++] = (byte) (this.messageHeight >> 16);
            this.saveData[pos++] = (byte) (this.messageHeight >> 24);
            this.saveData[pos++] = (byte) (this.messageShown ? 1 : 0);
            this.saveData[pos++] = (byte) (this.titleShown ? 1 : 0);
            this.saveData[pos++] = (byte) this.rightBarY;
            this.saveData[pos++] = (byte) (this.rightBarY >> 8);
            this.saveData[pos++] = (byte) (this.rightBarY >> 16);
            this.saveData[pos++] = (byte) (this.rightBarY >> 24);
            this.saveData[pos++] = (byte) (this.rightBarVisible ? 1 : 0);
            for (i = 0; i < 2; i++) {
                this.saveData[pos++] = (byte) this.iconY[i];
                this.saveData[pos++] = (byte) (this.iconY[i] >> 8);
                this.saveData[pos++] = (byte) (this.iconY[i] >> 16);
                this.saveData[pos++] = (byte) (this.iconY[i] >> 24);
                this.saveData[pos++] = (byte) this.iconShown[i];
                this.saveData[pos++] = (byte) this.iconWanted[i];
                this.saveData[pos++] = (byte) this.softKeyActions[i];
            }
            for (i = 0; i < 3; i++) {
                char c = '\u0000';
                if (i < this.titleText.length())
                    c = this.titleText.charAt(i);
                this.saveData[pos++] = (byte) c;
                this.saveData[pos++] = (byte) (c >> 8);
            }
            for (i = 0; i < 3; i++) {
                char c = '\u0000';
                if (i < this.pendingTitle.length())
                    c = this.pendingTitle.charAt(i);
                this.saveData[pos++] = (byte) c;
                this.saveData[pos++] = (byte) (c >> 8);
            }
            int tmp = this.messageText.length();
            for (i = 0; i < tmp; i++) {
                char ch = this.messageText.charAt(i);
                this.saveData[pos++] = (byte) ch;
                this.saveData[pos++] = (byte) (ch >> 8);
            }
            this.saveData[pos++] = 0;
            this.saveData[pos++] = 0;
            tmp = this.pendingMessage.length();
            for (i = 0; i < tmp; i++) {
                char ch = this.pendingMessage.charAt(i);
                this.saveData[pos++] = (byte) ch;
                this.saveData[pos++] = (byte) (ch >> 8);
            }
            this.saveData[pos++] = 0;
            this.saveData[pos++] = 0;
            for (i = 0; i < 8; i++) {
                char c = '\u0000';
                if (i < this.popupTitle.length())
                    c = this.popupTitle.charAt(i);
                this.saveData[pos++] = (byte) c;
                this.saveData[pos++] = (byte) (c >> 8);
            }
            tmp = this.popupBody.length();
            for (i = 0; i < tmp; i++) {
                char ch = this.popupBody.charAt(i);
                this.saveData[pos++] = (byte) ch;
                this.saveData[pos++] = (byte) (ch >> 8);
            }
            this.saveData[pos++] = 0;
            this.saveData[pos++] = 0;
            this.saveData[pos++] = (byte) this.popupHeight;
            this.saveData[pos++] = (byte) (this.popupHeight >> 8);
            this.saveData[pos++] = (byte) this.popupPage;
            for (i = 0; i < 16; i++) {
                this.saveData[pos++] = (byte) this.popupPages[i];
                this.saveData[pos++] = (byte) (this.popupPages[i] >> 8);
            }
            int tm;
            if (this.pauseDepth != 0)
                tm = (int) (this.pausedAt + this.clockOffset - this.stateStartTime);
            else
                tm = (int) (this.now - this.stateStartTime);
            this.saveData[pos++] = (byte) tm;
            this.saveData[pos++] = (byte) (tm >> 8);
            this.saveData[pos++] = (byte) (tm >> 16);
            this.saveData[pos++] = (byte) (tm >> 24);
        }
        if (!this.restoring) {
            this.host.flushStore(true);
            if (this.saveData != null) {
                if (this.saveData != this.saveBuffer) {
                    for (int i = 0; i < 4; i++)
                        if (this.saveData == this.slots[i].buffer) {
                            String storeName = "cpdc" + i;
                            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                            DataOutputStream out = new DataOutputStream(bytesOut);
                            try { out.writeByte(20); } catch (Exception _ex) { }
                            try {
                                for (int j = 0; j < 3; j++) {
                                    char c = '\u0000';
                                    if (j < this.slots[i].text.length())
                                        c = this.slots[i].text.charAt(j);
                                    out.writeShort(c);
                                }
                                for (int j = 0; j < 18; j++)
                                    out.writeInt(this.slots[i].getCounter(j));
                                out.write(this.slots[i].buffer, 0, pos);
                            } catch (Exception _ex) { }
                            try {
                                try { RecordStore.deleteRecordStore(storeName); } catch (Exception _ex) { }
                                RecordStore rs = RecordStore.openRecordStore(storeName, true);
                                byte[] data = bytesOut.toByteArray();
                                try { rs.addRecord(data, 0, data.length); } catch (Exception _ex) { }
                                rs.closeRecordStore();
                            } catch (Exception _ex) { }
                            try { out.close(); } catch (Exception _ex) { }
                            return;
                        }
                } else {
                    String storeName = "cpdqp";
                    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytesOut);
                    try { out.writeByte(20); } catch (Exception _ex) { }
                    try { out.write(this.saveBuffer, 0, pos); } catch (Exception _ex) { }
                    try {
                        try { RecordStore.deleteRecordStore(storeName); } catch (Exception _ex) { }
                        RecordStore rs = RecordStore.openRecordStore(storeName, true);
                        byte[] data = bytesOut.toByteArray();
                        try { rs.addRecord(data, 0, data.length); } catch (Exception _ex) { }
                        rs.closeRecordStore();
                    } catch (Exception _ex) { }
                    try { out.close(); } catch (Exception _ex) { }
                }
            }
        }
    }

    public final void writeHighscores(DataOutputStream out)
            throws IOException {
        out.writeInt(this.hintsShown);
        for (int i = 0; i < 4; i++) {
            out.writeInt(this.hotspotsHit[i]);
            out.writeInt(this.venueVisits[i]);
            out.writeBoolean(this.venueVisited[i]);
            out.writeBoolean(this.venueCleared[i]);
        }
        for (int i = 0; i < 160; i++) {
            out.writeShort(this.highscoreValues[i]);
            for (int j = 0; j < 3; j++) {
                char ch = '\u0000';
                if (j < this.playerNameLists[i].length())
                    ch = this.playerNameLists[i].charAt(j);
                out.writeShort(ch);
            }
        }
    }

    /**
     * Restores progress and the highscore table from a stream and the profile
     * slots and quick-play save from their RecordStores.
     */
    public final void readHighscores(DataInputStream in) {
        this.hintsShown = gs60cpd.readInt(in);
        int i;
        for (i = 0; i < 4; i++) {
            this.hotspotsHit[i] = gs60cpd.readInt(in);
            this.venueVisits[i] = gs60cpd.readInt(in);
            this.venueVisited[i] = gs60cpd.readBoolean(in);
            this.venueCleared[i] = gs60cpd.readBoolean(in);
        }
        for (i = 0; i < 4; i++) {
            DataInputStream in2 = null;
            try {
                RecordStore rs = RecordStore.openRecordStore("cpdc" + i, false);
                byte[] data;
                try { data = rs.getRecord(1); } finally { rs.closeRecordStore(); }
                ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
                in2 = new DataInputStream(bytesIn);
                if (gs60cpd.readByte(in2) != 20) {
                    try { in2.close(); } catch (Exception _ex) { }
                    in2 = null;
                }
            } catch (Exception _ex) {
                try {
                    if (in2 != null) {
                        in2.close();
                        in2 = null;
                    }
                } catch (Exception _ex2) {
                    in2 = null;
                }
            }
            try {
                int b;
                this.slots[i].text.setLength(0);
                for (b = 0; b < 3; b++) {
                    char ch;
                    if ((ch = (char) gs60cpd.readChar(in2)) != '\0')
                        this.slots[i].text.append(ch);
                }
                for (b = 0; b < 18; b++) {
                    int value = gs60cpd.readInt(in2);
                    this.slots[i].setCounter(b, value);
                }
                gs60cpd.readBytes(in2, this.slots[i].buffer, 2065);
            } catch (Exception _ex) { }
            if (in2 != null)
                try { in2.close(); } catch (Exception _ex) { }
        }
        DataInputStream in2 = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("cpdqp", false);
            byte[] data;
            try { data = rs.getRecord(1); } finally { rs.closeRecordStore(); }
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
            in2 = new DataInputStream(bytesIn);
            if (gs60cpd.readByte(in2) != 20) {
                try { in2.close(); } catch (Exception _ex) { }
                in2 = null;
            }
        } catch (Exception _ex) {
            try {
                if (in2 != null) {
                    in2.close();
                    in2 = null;
                }
            } catch (Exception _ex2) {
                in2 = null;
            }
        }
        try { gs60cpd.readBytes(in2, this.saveBuffer, 2065); } catch (Exception _ex) { }
        if (in2 != null)
            try { in2.close(); } catch (Exception _ex) { }
        for (i = 0; i < 160; i++) {
            this.highscoreValues[i] = gs60cpd.readShort(in);
            this.playerNameLists[i].setLength(0);
            for (int j = 0; j < 3; j++) {
                char ch;
                if ((ch = (char) gs60cpd.readChar(in)) != '\0')
                    this.playerNameLists[i].append(ch);
            }
        }
    }

    /**
     * Books the result of a finished game into the profile counters and prepares the next round.
     */
    public final void bookResult() {
        if (this.turnPending) {
            this.turnPending = false;
            this.finished = false;
            this.statusText.setLength(0);
            if (this.gameMode != 3 && this.gameMode != 2) {
                this.resetRound(false);
            } else {
                boolean humanWon = this.opponents[this.gameState.winner] < 0;
                int opponent = this.opponents[0] >= 0 ? this.opponents[0] : this.opponents[1];
                this.slots[this.currentLevel].addCounter(10, 1);
                if (humanWon)
                    this.slots[this.currentLevel].addCounter(11, 1);
                if (this.gameMode == 3) {
                    boolean matchEnded = false;
                    if (humanWon)
                        this.humanRoundWins++;
                    else
                        this.cpuRoundWins++;
                    boolean winEvent = false;
                    if (this.humanRoundWins != 2 && this.cpuRoundWins != 2) {
                        if (humanWon)
                            this.host.fontLoader.readGlyphInto(this.statusText, 0, 230);
                        else
                            this.host.fontLoader.readGlyphInto(this.statusText, 0, 231);
                    } else {
                        winEvent = true;
                        this.matchNumber++;
                        int prize = 0;
                        if (this.matchNumber == 3) {
                            if (humanWon) {
                                prize = this.prizeWeights[this.stake] * 6;
                                this.host.fontLoader.readGlyphInto(this.statusText, 0, 227);
                            } else {
                                prize = this.prizeWeights[this.stake] << 1;
                                this.host.fontLoader.readGlyphInto(this.statusText, 0, 228);
                            }
                            this.statusText.append("\\   ");
                            this.statusText.append(this.playerNames[this.gameState.winner].toString());
                            this.statusText.append(": ");
                            gs60cpd.appendNumber(this.statusText, this.prizeWeights[this.stake] * 6);
                            this.statusText.append("\\   ");
                            this.statusText.append(this.playerNames[1 - this.gameState.winner].toString());
                            this.statusText.append(": ");
                            gs60cpd.appendNumber(this.statusText, this.prizeWeights[this.stake] << 1);
                        } else if (humanWon) {
                            winEvent = false;
                            this.host.fontLoader.readGlyphInto(this.statusText, 0, 232);
                        } else
                            this.host.fontLoader.readGlyphInto(this.statusText, 0, 233);
                        if (winEvent) {
                            this.slots[this.currentLevel].addCounter(8, prize);
                            this.slots[this.currentLevel].addCounter(9, prize);
                            this.slots[this.currentLevel].addCounter(12, 1);
                            if (humanWon)
                                this.slots[this.currentLevel].addCounter(13, 1);
                            int bits = this.slots[this.currentLevel].getCounter(16);
                            this.slots[this.currentLevel].setCounter(16, bits | 1 << this.stake);
                        }
                        matchEnded = true;
                    }
                    if (this.matchNumber != 3) {
                        for (int i = 0; i < 2; i++) {
                            this.statusText.append("\\   ");
                            this.statusText.append(this.playerNames[i].toString());
                            this.statusText.append(": ");
                            if (this.opponents[i] < 0)
                                this.statusText.append(this.humanRoundWins);
                            else
                                this.statusText.append(this.cpuRoundWins);
                        }
                    }
                    if (winEvent)
                        this.stake = -1;
                    else {
                        this.resetRound(false);
                        this.endTurn();
                    }
                    if (matchEnded) {
                        this.humanRoundWins = 0;
                        this.cpuRoundWins = 0;
                    }
                } else {
                    int prize = this.prizeValues[opponent];
                    if (humanWon) {
                        this.slots[this.currentLevel].addCounter(8, prize);
                        this.slots[this.currentLevel].addCounter(9, prize);
                    } else
                        this.slots[this.currentLevel].addCounter(8, -prize);
                }
            }
            this.writeSaveState();
        }
    }

    /**
     * Picks a random opponent from the four of the current difficulty.
     */
    public final void pickOpponent() {
        this.choice = this.difficulty << 2;
        this.host.seed = this.host.seed * 1664525 + 1013904223 & 0x7fffffff;
        this.choice += (this.host.seed >> 8) % 4;
    }

    /**
     * Resets the current round: clears dart and HUD state, and when a match starts
     * draws the three opponents of the match.
     */
    public final void resetRound(boolean matchEnd) {
        this.throwState = 0;
        if (!this.finished) {
            for (int i = 0; i < 4; i++)
                this.gameState.legs[i] = 0;
            this.dartsThrown = 0;
            this.cursorX = this.startX;
            this.cursorY = this.startY;
            this.titleText.setLength(0);
            this.pendingTitle.setLength(0);
            this.messageText.setLength(0);
            this.pendingMessage.setLength(0);
            this.popupTitle.setLength(0);
            this.popupBody.setLength(0);
            this.uiSettled = true;
            this.topBarY = 4055040;
            this.messageHeight = 0;
            this.messageShown = true;
            this.titleShown = true;
            this.rightBarY = 4055040;
            this.rightBarVisible = false;
            this.host.game.gameState.reset();
            for (int i = 0; i < 2; i++) {
                this.iconY[i] = 4055040;
                this.iconShown[i] = -1;
                this.iconWanted[i] = -1;
            }
            if (matchEnd) {
                this.humanRoundWins = 0;
                this.cpuRoundWins = 0;
                this.matchNumber = 0;
                int cnt = 0;
                int msk = 1 << this.stake;
                int n;
                for (n = 17; n >= 0; n--)
                    if ((this.opponentStakeMask[n] & msk) != 0)
                        this.candidateOpponents[cnt++] = n;
                for (n = 7; n >= 2; n--) {
                    this.host.seed = this.host.seed * 1664525 + 1013904223 & 0x7fffffff;
                    int pick = (this.host.seed >> 8) % n;
                    int tile = this.candidateOpponents[pick];
                    this.candidateOpponents[pick] = this.candidateOpponents[n - 1];
                    this.candidateOpponents[n - 1] = tile;
                }
                for (n = 0; n < 3; n++) {
                    int best = this.candidateOpponents[0];
                    for (int d = 0; d < 3; d++) {
                        for (int t = d; t < 6; t++)
                            this.candidateOpponents[t] = this.candidateOpponents[t + 1];
                        int dist = this.candidateOpponents[d] - this.candidateOpponents[d + 1];
                        int dominant = d;
                        int secondary = d + 1;
                        if (dist < 0) {
                            dist = -dist;
                            dominant = d + 1;
                            secondary = d;
                        }
                        int w = 16384;
                        while (dist-- > 0)
                            w = (int) (w * 15401L >> 14);
                        w = 24576 - w;
                        this.host.seed = this.host.seed * 1664525 + 1013904223 & 0x7fffffff;
                        int roll = (this.host.seed >> 8) % 16384;
                        if (roll > w)
                            this.candidateOpponents[d] = this.candidateOpponents[secondary];
                        else
                            this.candidateOpponents[d] = this.candidateOpponents[dominant];
                    }
                    this.matchOpponents[n] = best;
                }
            }
            switch (this.gameMode) {
                case 0: {
                    this.playerNames[0].setLength(0);
                    this.playerNames[0].append("P1");
                    break;
                }
                case 2: {
                    this.playerNames[0].setLength(0);
                    this.playerNames[0].append((Object) this.slots[this.currentLevel].text);
                    break;
                }
                case 3: {
                    this.choice = this.matchOpponents[this.matchNumber];
                    this.playerNames[0].setLength(0);
                    this.playerNames[0].append(this.slots[this.currentLevel].text.toString());
                    break;
                }
                default:
                    this.choice = -1;
                    break;
            }
            for (int l = 3; l >= 0; l--)
                this.opponents[l] = -1;
            this.opponents[1] = this.choice;
            if (this.choice >= 0) {
                this.playerNames[1].setLength(0);
                this.host.fontLoader.readGlyphInto(this.playerNames[1], 0, 175 + this.choice);
            }
            this.state = -1;
            this.setNextState(7);
        }
        this.gameState.setBoardSize(this.boardW, this.boardH - 25);
        if (this.state == 7 || this.state == 8 || this.state == 9)
            this.updateCursor();
    }

    public final void endTurn() {
        if (!this.finished) {
            if (this.gameMode == 3 && this.humanRoundWins == 0 && this.cpuRoundWins == 0 && this.matchNumber == 0)
                this.slots[this.currentLevel].addCounter(8, -this.prizeWeights[this.stake]);
            this.finished = true;
        }
    }

    /**
     * Shows a hint popup for a human player; hints 274..296 are shown only once.
     */
    private boolean showHint(int titleId, int textId, int next) {
        if (this.opponents[this.activePlayer] < 0) {
            boolean isNew;
            if (textId >= 274 && textId <= 296) {
                int bit = 1 << textId - 274;
                isNew = (this.hintsShown & bit) == 0;
                this.hintsShown |= bit;
            } else
                isNew = true;
            if (isNew) {
                this.setNextState(95);
                this.hintNextState = next;
                this.hintTitleId = titleId;
                this.hintTextId = textId;
                return true;
            }
        }
        return false;
    }

    private void setNextState(int next) {
        this.host.repaintNeeded = true;
        this.nextState = next;
    }

    private void updateCursor() {
        if (this.state == 7) {
            if (((int) System.currentTimeMillis() & 0x400) == 0)
                this.cursorX = 2621440;
            else
                this.cursorX = 24805376;
            this.cursorY = 6111232;
            this.moveTargetX = 13500416;
            this.moveTargetY = 6111232;
            return;
        }
        if (this.state == 9) {
            this.moveTargetX = 20332544;
            this.moveTargetY = 5652480;
            this.savedCursorX = this.cursorX;
            this.savedCursorY = this.cursorY;
            return;
        }
        this.moveTargetX = this.savedCursorX;
        this.moveTargetY = this.savedCursorY;
    }

    /**
     * Computes the board sector and ring hit at the given point.
     */
    private void computeTargetZone(int mx, int my) {
        int dx = mx - this.centerX;
        int dy = my - this.centerY;
        int d;
        if ((dx < 0 ? -dx : dx) >= this.aimSpriteSize << 14 || (dy < 0 ? -dy : dy) >= this.aimSpriteSize << 14)
            d = this.aimSpriteSize << 14;
        else {
            d = gs60cpd.isqrt((int) (dx * (long) dx >> 14) + (int) (dy * (long) dy >> 14));
        }
        this.hitSector = 0;
        this.hitRing = 64;
        if (d < 60293) {
            this.hitSector = 25;
            this.hitRing = 16;
            return;
        } else if (d < 60293) {
            return;
        } else if (d < 120586) {
            this.hitSector = 25;
            this.hitRing = 32;
            return;
        } else if (d < 120586) {
            return;
        } else if (d > (this.aimSpriteSize << 14) / 2) {
            this.hitRing = 128;
            return;
        }
        if (d > 1507328) {
            this.hitRing = 256;
            return;
        } else if (d > 1507328)
            return;
        else if (d > 1416888) {
            this.hitRing = 4;
        } else if (d > 1416888)
            return;
        else if (d > 934543) {
            this.hitRing = 2;
        } else if (d > 934543)
            return;
        else if (d > 859176) {
            this.hitRing = 8;
        } else if (d > 859176)
            return;
        else
            this.hitRing = 1;
        int theta1;
        int theta2;
        int theta3;
        if (dx > 0)
            if (dy > 0) {
                if (dx > dy) {
                    theta1 = 6;
                    theta2 = 10;
                    theta3 = 15;
                } else {
                    int h = dx;
                    dx = dy;
                    dy = h;
                    theta1 = 3;
                    theta2 = 17;
                    theta3 = 2;
                }
            } else {
                dy = -dy;
                if (dx > dy) {
                    theta1 = 6;
                    theta2 = 13;
                    theta3 = 4;
                } else {
                    int h = dx;
                    dx = dy;
                    dy = h;
                    theta1 = 20;
                    theta2 = 1;
                    theta3 = 18;
                }
            }
        else {
            dx = -dx;
            if (dy > 0) {
                if (dx > dy) {
                    theta1 = 11;
                    theta2 = 8;
                    theta3 = 16;
                } else {
                    int h = dx;
                    dx = dy;
                    dy = h;
                    theta1 = 3;
                    theta2 = 19;
                    theta3 = 7;
                }
            } else {
                dy = -dy;
                if (dx > dy) {
                    theta1 = 11;
                    theta2 = 14;
                    theta3 = 9;
                } else {
                    int h = dx;
                    dx = dy;
                    dy = h;
                    theta1 = 20;
                    theta2 = 5;
                    theta3 = 12;
                }
            }
        }
        int kx = (int) (dx * 2562L >> 14) + (int) (dy * -16182L >> 14);
        if (kx > 0 && kx < 0) {
            this.hitRing = 64;
            return;
        } else if (kx > 0) {
            this.hitSector = theta1;
            return;
        }
        kx = (int) (dx * 7438L >> 14) + (int) (dy * -14598L >> 14);
        if (kx > 0 && kx < 0) {
            this.hitRing = 64;
            return;
        } else if (kx > 0) {
            this.hitSector = theta2;
            return;
        }
        kx = (int) (dx * 11585L >> 14) + (int) (dy * -11585L >> 14);
        if (kx > 0 && kx < 0) {
            this.hitRing = 64;
            return;
        }
        this.hitSector = theta3;
    }

    /**
     * Moves the cursor toward a target; returns true once it is there.
     */
    private boolean moveToward(int tx, int ty, int force, int dt) {
        int dx = tx - this.cursorX;
        int dy = ty - this.cursorY;
        if (dx == 0 && dy == 0)
            return true;
        int d = (int) ((long) (dt * 1507328) * force >> 14) / 1000;
        int ln;
        if ((ln = gs60cpd.isqrt((int) (dx * (long) dx >> 24) + (int) (dy * (long) dy >> 24)) << 5) < d) {
            this.cursorX = tx;
            this.cursorY = ty;
        } else {
            this.cursorX += (int) (dx * (long) d / ln);
            this.cursorY += (int) (dy * (long) d / ln);
        }
        return false;
    }

    private void setStatusBuffer(StringBuffer v) {
        this.pendingTitle.setLength(0);
        if (v != null)
            this.pendingTitle.append(v.toString());
        this.titleShown = gs60cpd.compareText(this.pendingTitle, this.titleText) == 0;
        this.uiSettled = false;
    }

    private void setMessage(String v) {
        this.messageShown = false;
        this.pendingMessage.setLength(0);
        if (v != null)
            this.pendingMessage.append(v);
        this.uiSettled = false;
    }

    private void setPopupText(StringBuffer title, String v) {
        this.popupTitle.setLength(0);
        this.popupBody.setLength(0);
        if (title != null)
            this.popupTitle.append(title.toString());
        if (v != null)
            this.popupBody.append(v);
        this.popupPages[0] = 0;
        this.popupHeight = 0;
        this.popupPage = 0;
    }

    /**
     * Sets the soft key icons and the states they lead to.
     */
    private void setSoftKeys(int leftIcon, int leftAction, int rightIcon, int rightAction) {
        this.iconWanted[0] = leftIcon;
        this.iconWanted[1] = rightIcon;
        this.softKeyActions[0] = leftAction;
        this.softKeyActions[1] = rightAction;
    }

    /**
     * Per-frame update of the current state and of the sliding HUD bars.
     */
    private void updateState() {
        if (this.gameState.gameType == 0 && this.state != 50 && this.gameState.targetMoving) {
            int dt = this.frameDelta;
            int svx = this.cursorX;
            int svy = this.cursorY;
            this.cursorX = this.gameState.targetOffsetX;
            this.cursorY = this.gameState.targetOffsetY;
            boolean arrived = this.moveToward(this.gameState.targetDestX, this.gameState.targetDestY, 24576, dt);
            this.gameState.targetOffsetX = this.cursorX;
            this.gameState.targetOffsetY = this.cursorY;
            this.cursorX = svx;
            this.cursorY = svy;
            if (arrived)
                this.gameState.targetMoving = false;
        }
        switch (this.state) {
            case 7:
            case 8:
            case 9:
                if (this.moveToward(this.moveTargetX, this.moveTargetY, 49152, this.frameDelta))
                    this.setNextState(this.state == 7 ? 2 : (this.state == 9 ? 10 : 20));
                break;
            case 20:
                if (this.gameState.isTimed() && this.gameState.timeLeft <= 0L && this.throwState == 0) {
                    this.awaitingEnd = true;
                    this.gameState.expireTurn();
                    this.resultFlags = 8;
                    if (this.gameState.currentPlayer == 0) {
                        this.turnPending = true;
                        this.resultFlags |= 2;
                    }
                    this.setNextState(60);
                }
                this.computeTargetZone(this.cursorX, this.cursorY);
                // falls through
            case 10:
            case 70:
                this.applyInput();
                if (this.throwState == 1)
                    this.updateThrow(0);
                break;
            case 12:
                if (this.uiSettled) {
                    if (this.gameState.sharedTurn) {
                        this.setNextState(14);
                        break;
                    }
                    if (this.lockToBoard)
                        this.applyInput();
                }
                break;
            case 13:
                this.dartsThrown = 0;
                if (this.moveToward(this.centerX, this.centerY, 49152, this.frameDelta))
                    this.setNextState(14);
                break;
            case 14:
                if (this.uiSettled)
                    this.setNextState(15);
                break;
            case 29:
                if (this.now - this.stateStartTime > 500L)
                    this.setNextState(30);
                break;
            case 30:
                if (this.moveToward(this.gameState.aimX, this.gameState.aimY, 13107, this.frameDelta)) {
                    // Opponent's wobble: random value shaped by the opponent's accuracy
                    this.host.seed = this.host.seed * 1664525 + 1013904223 & 0x7fffffff;
                    this.wobble = this.host.seed >> 8;
                    this.wobble %= 16384;
                    int v = this.wobble;
                    for (int i = 3; i > 0; i--)
                        v = gs60cpd.isqrt(v);
                    int base = v;
                    int exp = this.opponentSkill[this.opponents[this.activePlayer]] >> 24 & 0x7f;
                    while (--exp > 0)
                        v = (int) ((long) base * v >> 14);
                    this.wobble = (int) ((long) v * this.opponentSpread[this.opponents[this.activePlayer]] >> 14);
                    this.setNextState(31);
                }
                break;
            case 31:
                if (this.now - this.stateStartTime > 500L)
                    this.setNextState(40);
                break;
            case 35:
                if (this.now - this.stateStartTime > 800L)
                    this.setNextState(40);
                break;
            case 50: {
                int px = this.dartX[this.dartsThrown - 1] + 8192 >> 14;
                int py = this.dartY[this.dartsThrown - 1] + 8192 >> 14;
                this.actionId = -1;
                for (int h = 0; h < this.hotspotCount; h++) {
                    if (px < this.hsX[h] || py < this.hsY[h] || px >= this.hsX[h] + this.hsW[h]
                            || py >= this.hsY[h] + this.hsH[h])
                        continue;
                    if (this.hsBit[h] >= 0)
                        this.hotspotsHit[this.venueIndex] |= 1 << this.hsBit[h];
                    this.actionId = this.hsAction[h];
                    break;
                }
                if (this.actionId >= 0) {
                    this.nextCode = 46;
                    this.setNextState(45);
                    break;
                }
                if (this.now - this.stateStartTime > 1600L)
                    this.setNextState(55);
                break;
            }
            case 60:
                if (this.gameState.isTimed() && this.awaitingEnd) {
                    this.playSound(this.host.sfxClick, 95);
                    this.awaitingEnd = false;
                }
                if (!this.gameState.sharedTurn) {
                    int ty;
                    if (this.boardH < 240)
                        ty = this.boardY + (this.boardH >> 1) << 14;
                    else
                        ty = this.boardY + 120 << 14;
                    if (!this.moveToward(this.boardX + (this.boardW >> 1) << 14, ty, 49152, this.frameDelta))
                        break;
                    this.writeSaveState();
                    if ((this.resultFlags & 2) != 0) {
                        if (this.stake >= 0)
                            this.playSound(this.host.sfxCheer, 50);
                        else
                            this.playSound(this.host.sfxBust, 50);
                        this.setNextState(70);
                        break;
                    }
                    if ((this.resultFlags & 0x10) != 0) {
                        this.setNextState(6);
                        break;
                    }
                }
                this.setNextState(11);
                break;
            default:
                break;
        }
        this.uiSettled = true;
        for (int i = 0; i < 2; i++)
            if (this.iconShown[i] != this.iconWanted[i]) {
                this.iconY[i] += this.frameDelta * 1310;
                if (this.iconY[i] > 4055040) {
                    this.iconShown[i] = this.iconWanted[i];
                    this.iconY[i] = 4055040;
                } else
                    this.uiSettled = false;
            } else if (this.iconShown[i] >= 0 && this.iconShown[1 - i] == this.iconWanted[1 - i]) {
                this.iconY[i] -= this.frameDelta * 1310;
                if (this.iconY[i] < 240 - this.chipFrameH << 14)
                    this.iconY[i] = 240 - this.chipFrameH << 14;
                else
                    this.uiSettled = false;
            }
        if (this.rightBarVisible) {
            this.rightBarY -= this.frameDelta * 1310;
            if (this.rightBarY < 240 - this.rightTabH << 14)
                this.rightBarY = 240 - this.rightTabH << 14;
            else
                this.uiSettled = false;
        } else {
            this.rightBarY += this.frameDelta * 1310;
            if (this.rightBarY > 4055040)
                this.rightBarY = 4055040;
            else
                this.uiSettled = false;
        }
        int minY;
        if (this.titleShown && this.pendingTitle.length() != 0) {
            if (this.messageShown && this.messageText.length() != 0) {
                int cornBox = 240 - (this.rightBarY >> 14);
                if (cornBox < this.chipFrameH)
                    cornBox = this.chipFrameH;
                minY = 240 - this.rightTabHBase - this.messageHeight - cornBox << 14;
            } else
                minY = 240 - this.rightTabHBase << 14;
        } else
            minY = 4055040;
        if (this.topBarY > minY) {
            this.topBarY -= this.frameDelta * 1310;
            if (this.topBarY < minY)
                this.topBarY = minY;
            else
                this.uiSettled = false;
        } else {
            this.topBarY += this.frameDelta * 1310;
            if (this.topBarY > minY)
                this.topBarY = minY;
            else
                this.uiSettled = false;
        }
        if (this.topBarY == minY && this.topBarY >= 240 - this.rightTabHBase << 14) {
            if (!this.messageShown) {
                this.messageText.setLength(0);
                this.messageText.append(this.pendingMessage.toString());
                this.messageShown = true;
                this.uiSettled = false;
            }
            if (minY == 4055040 && !this.titleShown) {
                this.titleText.setLength(0);
                this.titleText.append(this.pendingTitle.toString());
                this.titleShown = true;
                this.uiSettled = false;
            }
        }
        if (this.frameDelta > 0 && this.frameDelta < 1000 && this.uiSettled && this.messageText.length() == 0
                && this.popupBody.length() == 0) {
            this.gameState.timeLeft -= this.frameDelta;
            if (this.gameState.timeLeft < 0L)
                this.gameState.timeLeft = 0L;
        }
        if (!this.uiSettled)
            this.host.repaintNeeded = true;
    }

    private void updateThrow(int trigger) {
        int age = (int) ((this.now - this.swingStart) * this.swingSpeeds[this.difficulty]);
        if (age / 8192 >= 1 && this.throwState == 1) {
            this.throwState = 2;
            this.updateThrow(0);
            this.setNextState(35);
        }
        this.wobble = (int) ((long) this.host.sin(age + 4096) * this.wobbleMax >> 14);
        this.wobbleFlip = (this.wobble < 0) != this.wobbleNegative;
        this.wobbleNegative = this.wobble < 0;
        this.wobble = (this.wobble < 0) ? -this.wobble : this.wobble;
    }

    private void initHighscoreTable() {
        if (this.highscoreValues[0] == 0) {
            for (int i = 0; i < 160; i++) {
                this.highscoreValues[i] = 0;
                this.highscoreFlags[i] = false;
                this.playerNameLists[i].setLength(0);
            }
            this.host.fontLoader.readGlyphInto(this.playerNameLists[0], 0, 175);
            this.highscoreValues[0] = 10;
            this.highscoreOpponents[0] = 0;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[5], 0, 176);
            this.highscoreValues[5] = 9;
            this.highscoreOpponents[5] = 1;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[10], 0, 177);
            this.highscoreValues[10] = 8;
            this.highscoreOpponents[10] = 2;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[15], 0, 178);
            this.highscoreValues[15] = 7;
            this.highscoreOpponents[15] = 3;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[20], 0, 179);
            this.highscoreValues[20] = 52;
            this.highscoreOpponents[20] = 4;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[25], 0, 180);
            this.highscoreValues[25] = 51;
            this.highscoreOpponents[25] = 5;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[30], 0, 181);
            this.highscoreValues[30] = 50;
            this.highscoreOpponents[30] = 6;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[35], 0, 182);
            this.highscoreValues[35] = 49;
            this.highscoreOpponents[35] = 7;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[40], 0, 183);
            this.highscoreValues[40] = 32;
            this.highscoreOpponents[40] = 8;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[45], 0, 184);
            this.highscoreValues[45] = 31;
            this.highscoreOpponents[45] = 9;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[50], 0, 185);
            this.highscoreValues[50] = 30;
            this.highscoreOpponents[50] = 10;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[55], 0, 186);
            this.highscoreValues[55] = 29;
            this.highscoreOpponents[55] = 11;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[60], 0, 187);
            this.highscoreValues[60] = 42;
            this.highscoreOpponents[60] = 12;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[65], 0, 188);
            this.highscoreValues[65] = 41;
            this.highscoreOpponents[65] = 13;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[70], 0, 189);
            this.highscoreValues[70] = 40;
            this.highscoreOpponents[70] = 14;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[75], 0, 190);
            this.highscoreValues[75] = 39;
            this.highscoreOpponents[75] = 15;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[80], 0, 191);
            this.highscoreValues[80] = 12;
            this.highscoreOpponents[80] = 16;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[85], 0, 192);
            this.highscoreValues[85] = 11;
            this.highscoreOpponents[85] = 17;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[90], 0, 175);
            this.highscoreValues[90] = 10;
            this.highscoreOpponents[90] = 0;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[95], 0, 176);
            this.highscoreValues[95] = 9;
            this.highscoreOpponents[95] = 1;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[100], 0, 177);
            this.highscoreValues[100] = 22;
            this.highscoreOpponents[100] = 2;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[105], 0, 178);
            this.highscoreValues[105] = 21;
            this.highscoreOpponents[105] = 3;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[110], 0, 179);
            this.highscoreValues[110] = 20;
            this.highscoreOpponents[110] = 4;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[115], 0, 180);
            this.highscoreValues[115] = 19;
            this.highscoreOpponents[115] = 5;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[120], 0, 181);
            this.highscoreValues[120] = 32;
            this.highscoreOpponents[120] = 6;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[125], 0, 182);
            this.highscoreValues[125] = 31;
            this.highscoreOpponents[125] = 7;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[130], 0, 183);
            this.highscoreValues[130] = 30;
            this.highscoreOpponents[130] = 8;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[135], 0, 184);
            this.highscoreValues[135] = 29;
            this.highscoreOpponents[135] = 9;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[140], 0, 185);
            this.highscoreValues[140] = 37;
            this.highscoreOpponents[140] = 10;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[145], 0, 186);
            this.highscoreValues[145] = 36;
            this.highscoreOpponents[145] = 11;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[150], 0, 187);
            this.highscoreValues[150] = 35;
            this.highscoreOpponents[150] = 12;
            this.host.fontLoader.readGlyphInto(this.playerNameLists[155], 0, 188);
            this.highscoreValues[155] = 34;
            this.highscoreOpponents[155] = 13;
        }
        this.clearHighlights();
    }

    public final int getHighscoreValue(int game, int difficulty, int entry) {
        return this.highscoreValues[entry + 5 * (difficulty + 4 * game)];
    }

    /**
     * Whether a value would enter the table; game type 4 ranks high values first, the others low values first.
     */
    public final boolean isRecord(int value, int game, int difficulty) {
        int last = this.host.game.highscoreValues[4 + 5 * (difficulty + 4 * game)];
        int a = game == 4 ? value : 134217727 - value;
        int b = game == 4 ? last : 134217727 - last;
        if (a <= b && last != 0)
            return false;
        return true;
    }

    public final void insertHighscore(int value, StringBuffer text, int opponent, int game, int difficulty) {
        int last = 4 + 5 * (difficulty + 4 * game);
        int first = 0 + 5 * (difficulty + 4 * game);
        int i;
        for (i = last; i >= first; i--) {
            if (this.highscoreValues[i] == 0)
                continue;
            int a = game == 4 ? value : 134217727 - value;
            int b = game == 4 ? this.highscoreValues[i] : 134217727 - this.highscoreValues[i];
            if (a <= b)
                break;
            if (i != last) {
                this.highscoreValues[i + 1] = this.highscoreValues[i];
                this.highscoreOpponents[i + 1] = this.highscoreOpponents[i];
                this.playerNameLists[i + 1].setLength(0);
                this.playerNameLists[i + 1].append(this.playerNameLists[i].toString());
            }
        }
        if (i == last)
            return;
        this.highscoreValues[i + 1] = value;
        this.highscoreOpponents[i + 1] = opponent;
        this.playerNameLists[i + 1].setLength(0);
        this.playerNameLists[i + 1].append(text.toString());
        this.highscoreFlags[i + 1] = true;
    }

    public final void clearHighlights() {
        for (int i = 0; i < 160; i++)
            this.highscoreFlags[i] = false;
    }

    public final int drawLocationImage(int centerXOnScreen, int y) {
        if (this.variant != this.locationVariant) {
            if (!this.host.exists("/m_loc" + (1 + this.variant) + ".png"))
                return 0;
            this.locationImage = null;
            try { this.locationImage = Image.createImage("/m_loc" + (1 + this.variant) + ".png"); } catch (Exception _ex) { }
            if (this.locationImage == null)
                try {
                    this.locationImage = Image.createImage("/m_loc" + (1 + this.variant) + ".jpg");
                } catch (Exception _ex) { }
            this.locationVariant = this.variant;
        }
        this.host.drawImage(this.locationImage, centerXOnScreen - (this.locationImage.getWidth() >> 1), y);
        return this.locationImage.getHeight();
    }

    /**
     * Draws the darts stuck in the board, back to front, and the flight animation.
     */
    private void drawDarts(int offscreenX, int offscreenY) {
        for (int i = 0; i < this.dartsThrown; i++)
            this.dartOrder[i] = i;
        for (boolean sorted = true; sorted;) {
            sorted = false;
            for (int i = 1; i < this.dartsThrown; i++) {
                int a, b;
                a = (int) ((this.dartX[this.dartOrder[i - 1]] * -16384L) >> 14) + (int) (((long) this.dartY[this.dartOrder[i - 1]] << 14) >> 14);
                b = (int) ((this.dartX[this.dartOrder[i]] * -16384L) >> 14) + (int) (((long) this.dartY[this.dartOrder[i]] << 14) >> 14);
                if (b < a) {
                    int tmp = this.dartOrder[i - 1];
                    this.dartOrder[i - 1] = this.dartOrder[i];
                    this.dartOrder[i] = tmp;
                    sorted = true;
                }
            }
        }
        for (int i = 0; i < this.dartsThrown; i++) {
            if (!this.dartVisible[this.dartOrder[i]])
                continue;
            int x = (this.dartX[this.dartOrder[i]] + 8192 >> 14) - offscreenX - 1;
            int y = (this.dartY[this.dartOrder[i]] + 8192 >> 14) - offscreenY - 1;
            int t = this.dartPose[this.dartOrder[i]];
            int r = y;
            int d = x;
            int h = this.dartSheet[0][0].getHeight();
            int w = this.dartSheet[0][0].getWidth() / 5;
            switch (t) {
                case 0:
                    r -= 31;
                    break;
                case 1:
                    d -= 4;
                    r -= 16;
                    break;
                case 2:
                    d -= 15;
                    r -= 26;
                    break;
                case 3:
                    d -= 16;
                    r -= 32;
                    break;
                default:
                    d -= 12;
                    r -= 32;
                    break;
            }
            this.host.drawRegion(this.dartSheet[0][0], d, r, w, h, d - t * w, r);
        }
        if (this.state == 40) {
            int x = (this.dartX[this.dartsThrown] + 8192 >> 14) - offscreenX - 1;
            int y = (this.dartY[this.dartsThrown] + 8192 >> 14) - offscreenY - 1;
            int f;
            if ((f = (int) (this.now - this.stateStartTime) / 100) >= 3) {
                f = 2;
                this.setNextState(50);
            }
            if (this.aniFrames[f] != null) {
                int dx = x - (this.aniFrames[f].getWidth() >> 1);
                int dy = y - (this.aniFrames[f].getHeight() >> 1);
                switch (this.style) {
                    case 0:
                        dx += (f == 0) ? 198 : (f == 1 ? 89 : 28);
                        dy += (f == 0) ? -37 : (f == 1 ? -78 : -43);
                        break;
                    default:
                        break;
                }
                this.host.drawImage(this.aniFrames[f], dx, dy);
            }
        }
    }

    private void drawPopupText() {
        if (this.popupBody.length() > 0) {
            this.host.font.useClosestColor(0, 16777215);
            int x1 = 320 - this.popupW >> 1;
            if (this.popupHeight == 0) {
                this.host.textWrap = true;
                this.popupHeight = this.host.drawText(false, this.popupBody.toString(), 160, 0, this.popupW - 8, 165, 0, 0,
                        this.host.font.lineHeight >> 1, 0, 17, -1);
                if (this.popupHeight > 165)
                    this.popupHeight = 165;
            }
            // The first pass only measures the page when it does not start at the top
            for (int pass = this.popupPages[this.popupPage] > 0 ? 1 : 0; pass <= 1; pass++) {
                boolean draw = (pass == 1);
                int y1 = 240 - this.rightTabH - (this.popupH + this.popupHeight - 4 + 5) >> 1;
                if (draw)
                    this.host.drawImage(this.popup, x1, y1);
                y1 += this.popupH;
                if (draw) {
                    this.host.setColor(0);
                    this.host.fillRect(x1, y1, this.popupW, this.popupHeight - 4 + 5 - 1);
                    this.host.fillRect(x1 + 1, y1 + this.popupHeight - 4 + 5 - 1, this.popupW - 2, 1);
                    this.host.setColor(4013373);
                    this.host.fillRect(x1 + 2, y1 + this.popupHeight - 4 + 5 - 2, this.popupW - 4, 1);
                    this.host.fillRect(x1 + 1, y1, 1, this.popupHeight - 4 + 5 - 2);
                    this.host.fillRect(x1 + this.popupW - 2, y1, 1, this.popupHeight - 4 + 5 - 2);
                    this.host.drawString(this.popupTitle.toString(), x1 + 48 + this.popupTitle.length() * 5, y1 - this.popupH + 8,
                            732805818);
                }
                this.host.textWrap = true;
                this.popupPages[this.popupPage + 1] = (short) this.host.drawText(draw, this.popupBody.toString(), 160, y1 - 4, this.popupW - 8,
                        this.popupHeight, 0, 0, this.host.font.lineHeight >> 1, 0, 17, this.popupPages[this.popupPage]);
            }
        }
    }

    private void drawScoreboard() {
        int y, x;
        for (x = 320 - this.bottomTabW; x > -(this.bottomTabW); x -= this.bottomTabW)
            this.host.drawImage(this.bottomTab, x, 240 - this.bottomTabH);
        y = this.topBarY >> 14;
        this.host.drawImage(this.leftTab, 0, y);
        x = this.leftTabW;
        do {
            this.host.drawRegion(this.leftTab, x, y, 14, this.leftTabH, x - this.leftTabW + 14, y);
            x += 14;
        } while (x < 320);
        this.host.font.useClosestColor(0, 16777215);
        this.host.drawString(this.titleText.toString(), 72, y + 7, 17);
        y += this.leftTabH;
        if (this.leftTabH < 240) {
            this.host.setColor(0);
            this.host.fillRect(0, y, 320, 240 - y);
        }
        y += this.rightTabHBase - this.leftTabH;
        if (this.messageText.length() == 0)
            this.messageHeight = 0;
        else {
            this.host.textWrap = true;
            this.messageHeight = this.host.drawText(true, this.messageText.toString(), 160, y, 300, 1000, 0, 0, this.host.font.lineHeight >> 1, 0, 17, -1);
        }
        y = this.rightBarY >> 14;
        x = 320 - this.rightTabW;
        this.host.drawImage(this.rightTab, x, y);
        while (x > 0) {
            x -= 14;
            this.host.drawRegion(this.rightTab, x, y, 14, this.rightTabH, x, y);
        }
        if (this.gameState.isTimed()) {
            StringBuffer t2 = new StringBuffer(8);
            int div = (int) (this.gameState.timeLeft + 999L) / 1000;
            t2.append(':');
            if (div < 0)
                div = 0;
            if (div < 10)
                t2.append('0');
            t2.append(div);
            this.host.drawString(t2.toString(), 310 - (this.rightTabW >> 1), y + 7, 20);
        } else {
            y += this.rightTabH - this.dartFrameH;
            x = this.dartStartX;
            for (int i = 0; i < 3; i++) {
                int frame = (this.dartsThrown <= i) ? 0 : dartFrameW;
                if (!this.gameState.sharedTurn && (this.resultFlags & 16) == 0) {
                    int since;
                    if (i == this.dartsThrown && (since = (int) (this.now - this.lastDartTime - 500L)) >= 0
                            && since < 1990 && since % 500 < 300)
                        frame = 2 * dartFrameW;
                } else {
                    frame = (this.dartsThrown <= this.activePlayer) ? 0 : dartFrameW;
                    if (i < 2)
                        frame = dartFrameW;
                }
                if (!this.gameState.sharedTurn && this.dartsThrown > 0 && (this.resultFlags & 8) != 0 && (this.resultFlags & 2) == 0)
                    frame = dartFrameW;
                this.host.drawRegion(this.dart, x, y, dartFrameW, dartFrameH, x - frame, y);
                x += dartSpacing;
            }
        }
        for (int i = 0; i < 2; i++)
            if (this.iconShown[i] >= 0) {
                x = (i == 0) ? (334 - barStep) : -(14);
                y = this.iconY[i] >> 14;
                this.host.drawRegion(this.host.menus.image, x, y, barStep, chipFrameH, x - this.iconShown[i] * barStep, y);
            }
    }

    /**
     * Per-frame entry point: runs state transitions, updates and draws the screen.
     */
    public final void update() {
        this.now = System.currentTimeMillis() + this.clockOffset;
        this.frameDelta = (int) (this.now - this.lastFrameTime);
        if (this.frameDelta > 400) {
            this.clockOffset -= (long) (this.frameDelta - 400);
            this.now = this.lastFrameTime + 400L;
            this.frameDelta = 400;
        }
        this.lastFrameTime = this.now;
        this.redrawAll = this.host.repaintNeeded || this.state != 20 || this.throwState != 1;
        this.host.repaintNeeded = false;
        this.restoring = false;
        this.frameCounter++;
        this.scratch.setLength(0);
        while (this.state != this.nextState) {
            this.lockToBoard = false;
            this.state = this.nextState;
            this.stateStartTime = this.now;
            this.setPopupText(null, null);
            this.setMessage((String) null);
            this.setSoftKeys(-1, 0, 1, 1);
            switch (this.state) {
                case 2: {
                    int newCode = 0;
                    if (!this.venueVisited[this.venueIndex]) {
                        this.venueVisited[this.venueIndex] = true;
                        this.venueGreeted[this.venueIndex] = true;
                        newCode = 5 + this.venueIndex;
                    } else if (!this.venueGreeted[this.venueIndex] && !this.venueCleared[this.venueIndex]) {
                        this.venueGreeted[this.venueIndex] = true;
                        if (++this.venueVisits[this.venueIndex] >= 3) {
                            this.venueVisits[this.venueIndex] = 0;
                            newCode = 9 + this.venueIndex;
                        }
                    }
                    if (newCode != 0) {
                        this.scratch.setLength(0);
                        this.host.fontLoader.readGlyphInto(this.scratch, 1, newCode);
                        if (this.scratch.length() != 0 && this.scratch.charAt(0) == ' ')
                            newCode = 0;
                    }
                    if (newCode != 0) {
                        this.nextCode = 4;
                        this.actionId = newCode;
                        this.setNextState(45);
                        continue;
                    }
                    this.setNextState(4);
                    continue;
                }
                case 4:
                    if (this.gameState.sharedTurn) {
                        this.resultFlags = 0;
                        this.host.fontLoader.readGlyphInto(this.scratch, 0, this.gameState.isFirstLeg() ? 158 : 159);
                        this.setPopupText(null, this.scratch.toString());
                        this.setSoftKeys(3, 11, 1, 1);
                        continue;
                    }
                    this.setNextState(6);
                    continue;
                case 5: {
                    for (int swapped = 0; swapped < this.gameState.playerCount - 1; swapped++) {
                        if (this.gameState.order[swapped] != swapped) {
                            int k = this.gameState.order[swapped];
                            int tmp = this.gameState.order[swapped];
                            this.gameState.order[swapped] = this.gameState.order[k];
                            this.gameState.order[k] = tmp;
                            tmp = this.opponents[swapped];
                            this.opponents[swapped] = this.opponents[k];
                            this.opponents[k] = tmp;
                            this.scratch.setLength(0);
                            this.scratch.append(this.playerNames[swapped].toString());
                            this.playerNames[swapped].setLength(0);
                            this.playerNames[swapped].append(this.playerNames[k].toString());
                            this.playerNames[k].setLength(0);
                            this.playerNames[k].append(this.scratch.toString());
                        }
                    }
                    this.scratch.setLength(0);
                    this.host.fontLoader.readGlyphInto(this.scratch, 0, 161);
                    for (int n = 0; n < this.gameState.playerCount; n++) {
                        this.scratch.append("\\");
                        this.scratch.append(this.playerNames[n].toString());
                    }
                    this.setPopupText(null, this.scratch.toString());
                    this.setSoftKeys(3, 60, 1, 1);
                    this.setStatusBuffer((StringBuffer) null);
                    continue;
                }
                case 6: {
                    int textId;
                    switch (this.gameState.gameType) {
                        case 0:
                            textId = 273;
                            break;
                        case 1:
                            textId = 271;
                            break;
                        case 2:
                        case 3:
                            textId = 268;
                            break;
                        case 4:
                            textId = 270;
                            break;
                        case 5:
                        case 6:
                            textId = 272;
                            break;
                        default:
                            textId = 269;
                            break;
                    }
                    this.host.fontLoader.readGlyphInto(this.scratch, 0, textId);
                    this.setPopupText(null, this.scratch.toString());
                    this.setSoftKeys(3, 11, 1, 1);
                    continue;
                }
                case 7:
                case 8:
                case 9:
                    break;
                case 10:
                    this.setSoftKeys(5, 0, 1, 1);
                    break;
                case 11:
                    if (this.gameState.sharedTurn) {
                        this.activePlayer = this.gameState.activeIndex;
                        if (this.opponents[this.activePlayer] >= 0)
                            this.setNextState(12);
                        else {
                            this.host.fontLoader.readGlyphInto(this.scratch, 0, 160);
                            this.setPopupText(this.playerNames[this.activePlayer], this.scratch.toString());
                            this.setSoftKeys(3, 12, 1, 1);
                        }
                    } else {
                        this.activePlayer = this.gameState.currentPlayer;
                        this.setNextState(12);
                    }
                    this.setStatusBuffer((StringBuffer) null);
                    continue;
                case 12:
                    if (this.cursorX > this.boardX << 14 && this.cursorY > this.boardY << 14
                            && this.cursorX < this.boardX + this.boardW << 14
                            && this.cursorY < this.boardY + this.boardH << 14)
                        this.lockToBoard = true;
                    this.gameState.beginTurn();
                    this.setStatusBuffer(this.playerNames[this.activePlayer]);
                    if (!this.gameState.sharedTurn) {
                        if (this.gameState.gameType == 4) {
                            this.host.fontLoader.readGlyphInto(this.scratch, 0, 162);
                            this.scratch.append(this.gameState.roundNumber + 1);
                            this.host.fontLoader.readGlyphInto(this.scratch, 0, 164);
                            if (this.gameState.roundNumber < 9)
                                this.scratch.append(this.gameState.roundNumber + 1);
                            else
                                this.host.fontLoader.readGlyphInto(this.scratch, 0, 125);
                            this.scratch.append(".\\");
                        }
                        if (this.gameState.gameType == 5 || this.gameState.gameType == 6) {
                            this.host.fontLoader.readGlyphInto(this.scratch, 0, 163);
                            this.scratch.append(1 + this.gameState.roundNumber % ((this.gameState.gameType == 5) ? 9 : 18));
                            this.host.fontLoader.readGlyphInto(this.scratch, 0, 164);
                            this.scratch.append(1 + this.gameState.roundNumber % ((this.gameState.gameType == 5) ? 9 : 18));
                            this.scratch.append(".\\");
                        }
                        this.host.fontLoader.readGlyphInto(this.scratch, 0, 165);
                        this.setMessage(this.scratch.toString());
                        this.setSoftKeys(3, 13, 1, 1);
                    }
                    continue;
                case 14:
                    this.resultFlags = 0;
                    this.rightBarVisible = true;
                    this.uiSettled = false;
                    continue;
                case 15:
                    this.dartsThrown = this.gameState.activeIndex;
                    if (this.opponents[this.activePlayer] >= 0) {
                        this.setNextState(29);
                        continue;
                    }
                    // Shows the first applicable hint of the chain
                    if (!this.gameState.sharedTurn && !this.showHint(265, 279, 20) && !this.showHint(265, 280, 20)
                            && !this.showHint(265, 281, 20) && !this.showHint(265, 282, 20)
                            && !this.showHint(265, 283, 20)
                            && (this.gameState.gameType != 0 || !this.showHint(265, 296, 20))
                            && (this.gameState.gameType != 5 && this.gameState.gameType != 6 || !this.showHint(265, 294, 20))
                            && (this.gameState.gameType != 4 || !this.showHint(265, 284, 20))
                            && (this.gameState.gameType != 1 || !this.showHint(265, 287, 20))
                            && (this.gameState.gameType != 4 && this.gameState.gameType != 5 && this.gameState.gameType != 6
                                    && this.gameState.gameType != 7 || !this.showHint(265, 285, 20))
                            && (this.gameState.gameType != 2 && this.gameState.gameType != 3 || !this.showHint(265, 275, 20))
                            && (this.gameState.gameType == 2 || this.gameState.gameType == 3)
                            && this.gameState.points[this.activePlayer] < 180) {
                        this.showHint(265, 276, 20);
                    }
                    if (this.nextState != 95)
                        this.setNextState(20);
                    continue;
                case 20:
                    this.throwState = 0;
                    this.wobbleNegative = false;
                    this.setSoftKeys(9, 0, 1, 1);
                    this.swingStart = this.now;
                    this.inputBits = 0;
                    continue;
                case 30:
                    if (!this.gameState.planAim(this.opponentSkill[this.opponents[this.activePlayer]], this.centerX, this.centerY)) {
                        this.resultFlags = this.gameState.forfeitTurn(this.resultFlags);
                        if ((this.resultFlags & 2) != 0)
                            this.turnPending = true;
                        this.setNextState(60);
                    }
                    continue;
                case 35:
                    this.setSoftKeys(-1, 0, 1, 1);
                    continue;
                case 40: {
                    this.playSound(this.host.sfxThrow, 20);
                    if (this.opponents[this.activePlayer] < 0)
                        this.setSoftKeys(-1, 0, 1, 1);
                    this.computeTargetZone(this.cursorX, this.cursorY);
                    this.host.seed = this.host.seed * 1664525 + 1013904223 & 0x7fffffff;
                    this.dartPose[this.gameState.activeIndex] = this.host.seed >> 8;
                    this.dartPose[this.gameState.activeIndex] %= this.rangeScale;
                    if (this.hitRing == 128) {
                        this.dartX[this.gameState.activeIndex] = this.cursorX;
                        this.dartY[this.gameState.activeIndex] = this.cursorY;
                        this.dartVisible[this.gameState.activeIndex] = false;
                        continue;
                    }
                    this.host.seed = this.host.seed * 1664525 + 1013904223 & 0x7fffffff;
                    int angle = this.host.seed >> 8;
                    int spread;
                    if ((spread = this.wobble - 16384) < 0)
                        spread = 0;
                    this.dartX[this.gameState.activeIndex] = this.cursorX + (int) ((long) spread * this.host.sin(angle + 4096) >> 14);
                    this.dartY[this.gameState.activeIndex] = this.cursorY + (int) ((long) spread * this.host.sin(angle) >> 14);
                    this.computeTargetZone(this.dartX[this.gameState.activeIndex], this.dartY[this.gameState.activeIndex]);
                    this.dartVisible[this.gameState.activeIndex] = this.hitRing != 128 && this.hitRing != 64 || this.gameState.sharedTurn;
                    continue;
                }
                case 45: {
                    this.scratch.setLength(0);
                    int s = this.actionId;
                    for (int h = 0; h < this.hotspotCount; h++) {
                        String s2;
                        if (this.hsW[h] == 0 && this.hsH[h] == 0
                                && (s2 = this.host.fontLoader.readGlyphString(1, this.hsAction[h])) != null) {
                            int p = 0;
                            int code = 0;
                            char c;
                            while ((c = s2.charAt(p++)) <= '9' && c >= '0')
                                code = code * 10 + c - 48;
                            int id = 0;
                            while ((c = s2.charAt(p++)) <= '9' && c >= '0')
                                id = id * 10 + c - 48;
                            if (id == this.actionId && code == 1) {
                                while ((c = s2.charAt(p++)) <= '9' && c >= '0')
                                    ;
                                s = 0;
                                while ((c = s2.charAt(p++)) <= '9' && c >= '0')
                                    s = s * 10 + c - 48;
                                int sid = 0;
                                while ((c = s2.charAt(p++)) <= '9' && c >= '0')
                                    sid = sid * 10 + c - 48;
                                this.host.fontLoader.readGlyphString(1, sid);
                                h = this.hotspotCount;
                            }
                        }
                    }
                    this.host.fontLoader.readGlyphInto(this.scratch, 1, s);
                    this.setPopupText(null, this.scratch.toString());
                    this.setSoftKeys(3, this.nextCode, 1, 1);
                    continue;
                }
                case 46: {
                    boolean announce = false;
                    if (this.hotspotsHit[this.venueIndex] == (1 << this.hotspotTurns) - 1) {
                        this.hotspotsHit[this.venueIndex] = 0;
                        this.venueCleared[this.venueIndex] = true;
                        this.scratch.setLength(0);
                        this.host.fontLoader.readGlyphInto(this.scratch, 1, 13 + this.venueIndex);
                        if (this.scratch.length() != 0)
                            announce = this.scratch.charAt(0) != ' ';
                        else
                            announce = false;
                    }
                    if (announce) {
                        this.nextCode = 55;
                        this.actionId = 13 + this.venueIndex;
                        this.setNextState(45);
                        continue;
                    }
                    this.setNextState(55);
                    continue;
                }
                case 50: {
                    if (this.opponents[this.activePlayer] < 0)
                        this.setSoftKeys(-1, 0, 1, 1);
                    // Fast distance estimate, refined with a square root when close
                    int errY = (this.centerX - this.dartX[this.gameState.activeIndex] < 0)
                            ? -(this.centerX - this.dartX[this.gameState.activeIndex])
                            : (this.centerX - this.dartX[this.gameState.activeIndex]);
                    int errX = (this.centerY - this.dartY[this.gameState.activeIndex] < 0)
                            ? -(this.centerY - this.dartY[this.gameState.activeIndex])
                            : (this.centerY - this.dartY[this.gameState.activeIndex]);
                    int errDist;
                    if (errY > errX)
                        errDist = errY - (errY >> 5) - (errY >> 7) + ((errX + (errX >> 1)) >> 2)
                                + (errX + (errX >> 1) >> 6);
                    else
                        errDist = errX - (errX >> 5) - (errX >> 7) + ((errY + (errY >> 1)) >> 2)
                                + (errY + (errY >> 1) >> 6);
                    if (errDist < 3014656)
                        errDist = gs60cpd.isqrt((int) ((long) (this.dartX[this.gameState.activeIndex] - this.centerX)
                                * (this.dartX[this.gameState.activeIndex] - this.centerX) >> 14)
                                + (int) ((long) (this.dartY[this.gameState.activeIndex] - this.centerY)
                                        * (this.dartY[this.gameState.activeIndex] - this.centerY) >> 14));
                    this.resultFlags = this.gameState.scoreDart(this.hitSector, this.hitRing, errDist,
                            this.dartX[this.gameState.activeIndex] - this.centerX,
                            this.dartY[this.gameState.activeIndex] - this.centerY);
                    if ((this.resultFlags & 2) != 0)
                        this.turnPending = true;
                    this.dartsThrown++;
                    this.lastDartTime = this.now;
                    if (this.dartsThrown >= 3 || this.gameState.sharedTurn || (this.resultFlags & 16) != 0)
                        this.rightBarVisible = false;
                    if (this.gameState.gameType == 0) {
                        if ((this.resultFlags & 1) != 0)
                            this.playSound(this.host.sfxDouble, 90);
                        else
                            this.playSound(this.host.sfxTriple, 90);
                        continue;
                    }
                    if ((this.hitRing & 128) != 0)
                        this.playSound(this.host.sfxBust2, 90);
                    else
                        this.playSound(this.host.sfxMiss, 90);
                    continue;
                }
                case 55: {
                    int cue;
                    if ((this.resultFlags & 8) != 0)
                        if ((this.resultFlags & 16) != 0)
                            cue = 5;
                        else
                            cue = 60;
                    else
                        cue = 80;
                    // Shows the first applicable hint of the chain
                    if (!this.gameState.sharedTurn) {
                        if ((this.resultFlags & 32) != 0) {
                            if (!this.showHint(266, 278, cue))
                                this.showHint(266, 267, cue);
                        } else if ((this.gameState.gameType != 2 && this.gameState.gameType != 3
                                || this.gameState.targetScore == this.gameState.points[this.activePlayer]
                                || !this.showHint(266, 274, cue))
                                && (this.gameState.gameType != 2 && this.gameState.gameType != 3
                                        || this.gameState.targetScore != this.gameState.points[this.activePlayer]
                                        || !this.showHint(266, 277, cue))
                                && (this.gameState.gameType != 5 && this.gameState.gameType != 6
                                        || (this.resultFlags & 64) != 0 || (this.resultFlags & 128) != 0
                                        || !this.showHint(266, 293, cue))
                                && (this.gameState.gameType != 5 && this.gameState.gameType != 6
                                        || (this.resultFlags & 64) == 0 || !this.showHint(266, 295, cue))
                                && (this.gameState.gameType != 5 && this.gameState.gameType != 6
                                        || (this.resultFlags & 8) == 0 || !this.showHint(266, 292, cue))
                                && (this.gameState.gameType != 1 || (this.resultFlags & 512) == 0
                                        || !this.showHint(266, 288, cue))
                                && (this.gameState.gameType != 1 || (this.resultFlags & 1024) == 0
                                        || !this.showHint(266, 289, cue))
                                && (this.gameState.gameType != 1 || (this.resultFlags & 256) == 0
                                        || (this.resultFlags & 2) != 0 || !this.showHint(266, 286, cue))
                                && (this.gameState.gameType != 1 || this.gameState.playerCount <= 1
                                        || (this.resultFlags & 4096) == 0 || !this.showHint(266, 291, cue))
                                && this.gameState.gameType == 1 && this.gameState.playerCount > 1
                                && (this.resultFlags & 2048) != 0) {
                            this.showHint(266, 290, cue);
                        }
                    }
                    if (this.nextState != 95)
                        this.setNextState(cue);
                    continue;
                }
                case 70:
                    this.lockToBoard = true;
                    if (this.gameState.gameType == 0)
                        this.gameState.setLocked(true);
                    if (this.gameState.winner < 0) {
                        this.host.fontLoader.readGlyphInto(this.scratch, 0, 170);
                        this.setStatusBuffer(this.scratch);
                        this.scratch.setLength(0);
                        this.host.fontLoader.readGlyphInto(this.scratch, 0, 171);
                    } else {
                        this.setStatusBuffer(this.playerNames[this.gameState.winner]);
                        this.scratch.append(this.playerNames[this.gameState.winner].toString());
                        if (this.gameState.gameType != 0) {
                            this.host.fontLoader.readGlyphInto(this.scratch, 0, 167);
                            this.scratch.append(this.gameState.legs[this.gameState.winner]);
                            this.host.fontLoader.readGlyphInto(this.scratch, 0, 168);
                        } else
                            this.host.fontLoader.readGlyphInto(this.scratch, 0, 169);
                    }
                    this.setMessage(this.scratch.toString());
                    this.setSoftKeys(3, 0, 1, 0);
                    continue;
                case 80: {
                    int n = this.gameState.points[this.gameState.currentPlayer] - this.gameState.turnStartPoints;
                    if ((this.gameState.gameType != 5 && this.gameState.gameType != 6) || this.opponents[this.activePlayer] >= 0 || n == 5) {
                        this.setNextState(15);
                        continue;
                    }
                    this.host.fontLoader.readGlyphInto(this.scratch, 0, 166);
                    this.setMessage(this.scratch.toString());
                    this.setSoftKeys(2, 81, 0, 82);
                    continue;
                }
                case 81:
                    this.resultFlags = this.gameState.forfeitTurn(this.resultFlags);
                    if ((this.resultFlags & 2) != 0)
                        this.turnPending = true;
                    this.setNextState(60);
                    continue;
                case 82:
                    this.setNextState(15);
                    continue;
                case 90:
                    this.scratch.setLength(0);
                    this.host.fontLoader.readGlyphInto(this.scratch, 0, 172);
                    if (this.gameState.gameType == 0)
                        this.host.fontLoader.readGlyphInto(this.scratch, 0, 173);
                    else {
                        this.gameState.planAim(211832834, this.centerX, this.centerY);
                        this.computeTargetZone(this.gameState.aimX, this.gameState.aimY);
                        if (this.hitRing != 16 && this.hitRing != 32) {
                            switch (this.gameState.gameType) {
                                case 4:
                                    this.hitRing = 8;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                    this.hitRing = 2;
                                    break;
                                default:
                                    break;
                            }
                        } else
                            this.hitRing = 32;
                        this.gameState.describeTarget(this.scratch, this.hitSector, this.hitRing);
                    }
                    this.host.fontLoader.readGlyphInto(this.scratch, 0, 174);
                    this.setMessage(this.scratch.toString());
                    this.setSoftKeys(3, 20, -1, 0);
                    continue;
                case 95: {
                    StringBuffer title = new StringBuffer(31);
                    this.scratch.setLength(0);
                    this.host.fontLoader.readGlyphInto(this.scratch, 0, this.hintTextId);
                    this.host.fontLoader.readGlyphInto(title, 0, this.hintTitleId);
                    this.setPopupText(title, this.scratch.toString());
                    this.setSoftKeys(3, this.hintNextState, 1, 1);
                    continue;
                }
                default:
                    continue;
            }
            this.updateCursor();
        }
        this.updateState();
        int viewX = (this.cursorX + 8192 >> 14) - 160;
        int viewY = (this.cursorY + 8192 >> 14) - 120;
        if (this.redrawAll)
            this.drawScenery(viewX, viewY);
        if (viewX + 320 >= this.boardX && viewY + 240 >= this.boardY && viewX <= this.boardX + this.boardW && viewY <= this.boardY + this.boardH)
            this.gameState.drawAt(this.boardX - viewX, this.boardY - viewY + 25);
        this.drawMovingTarget(viewX, viewY);
        this.drawDarts(viewX, viewY);
        boolean showMarker = (this.state == 35 || (this.state == 40 && this.opponents[this.activePlayer] < 0));
        boolean showReticle = (this.state == 20 || this.state == 35 || this.state == 29 || this.state == 30 || this.state == 31);
        boolean meterHidden = (this.state != 20 && this.state != 35 && this.state != 40);
        if (this.hitRing == 128)
            meterHidden = true;
        if (this.throwState == 0)
            meterHidden = true;
        int sy = ((this.wobble >> 14) + 1);
        if (this.wobbleFlip) {
            this.wobbleFlip = false;
            sy = 1;
        }
        if (showMarker && !meterHidden)
            this.host.drawMarker(159, 119, sy,
                    (((this.now & 0x7fffffffL) % 300L) > 150L) ? 8421376 : 16776960, 0, false);
        if (showReticle) {
            int dx = (this.cursorX + 8192 >> 14) - 160;
            int dy = (this.cursorY + 8192 >> 14) - 120;
            this.host.drawImage(this.reticle, 159 - (this.reticle.getWidth() >> 1), 119 - (this.reticle.getHeight() >> 1));
            if (!meterHidden) {
                int tall = this.meterV.getHeight();
                int wide = this.meterV.getWidth() >> 1;
                int half = 320 - wide >> 1;
                // When the meter shrinks, redraw the uncovered strips around it
                if (!this.redrawAll && this.lastMeterSpread < sy) {
                    this.clipX1[0] = half;
                    this.clipY1[0] = 119 + this.lastMeterSpread;
                    this.clipX2[0] = half + wide;
                    this.clipY2[0] = sy + 127;
                    this.clipX1[1] = half;
                    this.clipY1[1] = 119 - sy - 8;
                    this.clipX2[1] = half + wide;
                    this.clipY2[1] = 119 - this.lastMeterSpread + 1;
                    int top = 240 - wide >> 1;
                    this.clipX1[2] = 159 - sy - 8 + 1;
                    this.clipY1[2] = top;
                    this.clipX2[2] = 160 - this.lastMeterSpread;
                    this.clipY2[2] = top + wide;
                    this.clipX1[3] = 159 + this.lastMeterSpread;
                    this.clipY1[3] = top;
                    this.clipX2[3] = sy + 167;
                    this.clipY2[3] = top + wide;
                    this.drawScenery(dx, dy);
                    this.drawMovingTarget(dx, dy);
                    this.drawDarts(dx, dy);
                    this.host.drawImage(this.reticle, 159 - (this.reticle.getWidth() >> 1), 119 - (this.reticle.getHeight() >> 1));
                }
                this.lastMeterSpread = sy;
                int clip = tall;
                if (120 - sy < clip)
                    clip = 120 - sy;
                this.host.drawRegion(this.meterV, half, sy + 119, wide, clip, half, sy + 119);
                this.host.drawRegion(this.meterV, half, 119 - sy - clip + 1, wide, clip, half - wide, 119 - sy - tall + 1);
                half = 240 - wide >> 1;
                clip = 161 - sy;
                this.host.drawRegion(this.meterH, 159 - sy - clip + 1, half, clip, wide, 159 - sy - tall + 1, half);
                this.host.drawRegion(this.meterH, sy + 159, half, clip, wide, sy + 159, half - wide);
                if (sy == 0) {
                    this.host.setColor(16777215);
                    this.host.fillRect(159, 118, 1, 3);
                }
            }
        }
        if (this.state == 50 && this.gameState.text.length() != 0) {
            boolean showText = false;
            String label = this.gameState.text.toString();
            this.host.font.useClosestColor(0, 16777215);
            int w = this.host.stringWidth(label);
            int h = this.host.font.lineHeight;
            w += 8;
            if (w < h)
                w = h;
            int lx = (this.dartX[this.dartsThrown - 1] + 8192 >> 14) - viewX - 1 - (w + 5);
            if (lx < 3)
                lx = 3;
            int ly = (this.dartY[this.dartsThrown - 1] + 8192 >> 14) - viewY - 1 - 15 - h;
            int t = (int) (this.now - this.stateStartTime);
            // Label grows in, overshoots, holds, then shrinks away (1024 = full size)
            int sc = 1024;
            if (t < 200)
                sc = t * 1200 / 200;
            else if (t < 300) {
                t -= 200;
                sc = 1200 - t * 176 / 100;
            } else if (t < 1300)
                showText = true;
            else if (t < 1500) {
                t -= 1300;
                sc = 1024 * (200 - t) / 200;
            } else
                sc = 0;
            if (sc != 0) {
                int ws = w * sc / 1024;
                int hs = h * sc / 1024;
                int xs = lx + (w - ws >> 1);
                int ys = ly + (h - hs >> 1);
                this.host.setColor(0);
                this.host.fillRect(xs, ys, ws, hs);
                if (showText)
                    this.host.drawString(label, xs + (ws >> 1), ys, 17);
                this.host.setColor(4013373);
                this.host.fillRect(xs + 1, ys - 1, ws - 2, 1);
                this.host.fillRect(xs + 1, ys + hs, ws - 2, 1);
                this.host.fillRect(xs - 1, ys + 1, 1, hs - 2);
                this.host.fillRect(xs + ws, ys + 1, 1, hs - 2);
                this.host.fillRect(xs, ys, 1, 1);
                this.host.fillRect(xs + ws - 1, ys, 1, 1);
                this.host.fillRect(xs, ys + hs - 1, 1, 1);
                this.host.fillRect(xs + ws - 1, ys + hs - 1, 1, 1);
            }
        }
        this.drawScoreboard();
        this.drawPopupText();
        if (this.host.popups.size() != 0)
            ((PopupDialog) this.host.popups.firstElement()).paint();
        this.host.drawFade(this.host.fadeLevel, false);
        this.host.font.useClosestColor(0, 16777215);
    }

    /**
     * Draws the moving target of game type 0, restoring the board under its old position.
     */
    private void drawMovingTarget(int dx, int dy) {
        if (this.gameState.gameType == 0) {
            int w = this.target.getHeight();
            int extra = (this.gameState.targetOffsetX + this.centerX + 8192 >> 14) - (w >> 1) - dx - 1;
            int sub = (this.gameState.targetOffsetY + this.centerY + 8192 >> 14) - (w >> 1) - dy - 1;
            int cm = 0;
            if (this.gameState.targetMoving)
                cm += (this.gameState.targetLit ? 3 : 4) * w;
            else if (this.wobble > 1228800)
                cm += 0;
            else if (this.wobble < 180224)
                cm += w << 1;
            else
                cm += w;
            this.host.drawRegion(this.sprites[this.aimSprite], this.lastTargetX, this.lastTargetY, w, w,
                    (this.centerX >> 14) - dx - (this.aimSpriteSize + 1 >> 1),
                    (this.centerY >> 14) - dy - (this.aimSpriteSize + 1 >> 1));
            this.host.drawRegion(this.target, extra, sub, w, w, extra - cm, sub);
            this.lastTargetX = extra;
            this.lastTargetY = sub;
        }
    }

    /**
     * Resumes the screen; code 0 restores pending popups, code 1 loads venue and dart assets.
     */
    public final void resume(int code) {
        this.awaitingEnd = false;
        this.host.repaintNeeded = true;
        if (code == 0) {
            this.restoring = true;
            int tries = 20;
            while (this.host.nextScreen == null && --tries > 0) {
                if (this.host.popups.size() != 0)
                    ((PopupDialog) this.host.popups.firstElement()).lastTick = System.currentTimeMillis() - 101L;
                this.onKey(2);
            }
        }
        this.inputBits = 0;
        if (code == 1) {
            this.loadVenue();
            if (this.style != this.loadedStyle) {
                this.loadedStyle = -1;
                for (int i = 0; i < 3; i++)
                    this.aniFrames[i] = null;
                this.loadedStyle = this.style;
                String path = "/g_dart_ani";
                this.rangeScale = 4;
                for (int i = 0; i < 3; i++) {
                    try { this.aniFrames[i] = Image.createImage(path + (i + 1) + ".png"); } catch (Exception _ex) { }
                    if (this.aniFrames[i] == null)
                        try {
                            this.aniFrames[i] = Image.createImage(path + (i + 1) + ".jpg");
                        } catch (Exception _ex) { }
                }
            }
        }
        if (--this.pauseDepth == 0) {
            this.clockOffset += this.pausedAt - System.currentTimeMillis();
            this.lastFrameTime = System.currentTimeMillis() + this.clockOffset;
        }
        this.now = System.currentTimeMillis() + this.clockOffset;
        this.swingStart = this.now;
        this.stateStartTime = this.now;
    }

    /**
     * Pauses the game clock and saves the game when the first pause begins.
     */
    public final void pause(int reason) {
        this.host.repaintNeeded = true;
        this.throwState = 0;
        if (this.pauseDepth++ == 0) {
            this.pausedAt = System.currentTimeMillis();
            this.writeSaveState();
        }
    }

    public final void onKey(int key) {
        this.now = System.currentTimeMillis() + this.clockOffset;
        if ((int) (this.now - this.lastFrameTime) > 400)
            this.now = this.lastFrameTime + 400L;
        if (key == 4 && this.state == 20 && this.throwState != 1)
            this.setNextState(9);
        if (this.host.popups.size() != 0) {
            if (((PopupDialog) this.host.popups.firstElement()).consumeKey(key) != 0)
                this.host.repaintNeeded = true;
            return;
        }
        handled: {
            switch (this.state) {
                case 7:
                case 8:
                case 9:
                    if (key == 1 || key == 4 || key == 53) {
                        this.cursorX = this.moveTargetX;
                        this.cursorY = this.moveTargetY;
                        return;
                    }
                    if (key == 2 || (key == 3 && this.softKeyActions[1] == 1))
                        this.host.menus.setResult(10);
                    return;
                case 10:
                    if (key == 1 || key == 4 || key == 53) {
                        this.setNextState(8);
                        return;
                    }
                    if (key == 10 || key == 11 || key == 12 || key == 13
                            || key == 49 || key == 50 || key == 51 || key == 52
                            || key == 54 || key == 55 || key == 56 || key == 57) {
                        this.startKeyMove(key);
                        return;
                    }
                    if (key == 2 || (key == 3 && this.softKeyActions[1] == 1))
                        this.host.menus.setResult(10);
                    return;
                case 12:
                    if (key == 10 || key == 11 || key == 12 || key == 13
                            || key == 49 || key == 50 || key == 51 || key == 52
                            || key == 54 || key == 55 || key == 56 || key == 57)
                        this.startKeyMove(key);
                    break handled;
                case 13:
                    if (key == 1 || key == 4 || key == 53) {
                        this.cursorX = this.centerX;
                        this.cursorY = this.centerY;
                    }
                    break handled;
                case 20:
                    break;
                case 50:
                    this.stateStartTime = this.now - 1000000L;
                    break handled;
                case 60:
                    if (key == 1 || key == 4 || key == 53) {
                        this.cursorX = this.boardX + (this.boardW >> 1) - 1 << 14;
                        if (this.boardH < 240)
                            this.cursorY = this.boardY + (this.boardH >> 1) << 14;
                        else
                            this.cursorY = this.boardY + 120 << 14;
                    }
                    break handled;
                case 70: {
                    if (key != 4 && key != 3 && key != 1 && key != 2 && key != 53)
                        break;
                    int menu;
                    switch (this.gameMode) {
                        case 0:
                            menu = 95;
                            break;
                        case 1:
                            menu = 96;
                            break;
                        default:
                            menu = 98;
                            break;
                    }
                    this.host.menus.setResult(menu);
                    return;
                }
                case 90:
                    if (key == 35)
                        key = 1;
                    break handled;
                default:
                    break handled;
            }
            if (this.throwState != 1) {
                if (key == 10 || key == 11 || key == 12 || key == 13
                        || key == 49 || key == 50 || key == 51 || key == 52
                        || key == 54 || key == 55 || key == 56 || key == 57)
                    this.startKeyMove(key);
                if (key == 35)
                    this.setNextState(90);
                if (key == 1 || key == 53) {
                    this.throwState = 1;
                    this.swingStart = this.now;
                    this.inputBits = 0;
                    this.wobble = this.wobbleMax;
                    this.wobbleNegative = false;
                }
            }
        }
        if (key == 2 || (key == 3 && this.softKeyActions[1] == 1))
            this.host.menus.setResult(10);
        else if (key == 1 || key == 4 || key == 53 || ((key == 56 || key == 11) && this.state != 12 && this.state != 70)) {
            if (this.popupBody.length() != 0 && this.popupPages[this.popupPage + 1] >= 0) {
                if (this.popupPages[this.popupPage + 1] != 0) {
                    this.popupPage++;
                    this.popupPages[this.popupPage + 1] = 0;
                }
            } else if (this.softKeyActions[0] != 0)
                this.setNextState(this.softKeyActions[0]);
        } else if ((key == 50 || key == 10) && this.popupBody.length() != 0) {
            if (this.popupPage > 0)
                this.popupPage--;
        } else if (key == 3) {
            if (this.softKeyActions[1] != 0)
                this.setNextState(this.softKeyActions[1]);
        }
    }

    /**
     * Moves the cursor from the held direction bits, accelerating while a key is held.
     * Even bits are one-shot steps, odd bits are continuous movement.
     */
    private void applyInput() {
        int moveX = 0, moveY = 0;
        if ((this.inputBits & 0x20) != 0 || (this.inputBits & 0x200) != 0 || (this.inputBits & 0x800) != 0)
            moveY -= 16384;
        if ((this.inputBits & 0x80) != 0 || (this.inputBits & 0x8000) != 0 || (this.inputBits & 0x2000) != 0)
            moveY += 16384;
        if ((this.inputBits & 2) != 0 || (this.inputBits & 0x200) != 0 || (this.inputBits & 0x8000) != 0)
            moveX -= 16384;
        if ((this.inputBits & 8) != 0 || (this.inputBits & 0x800) != 0 || (this.inputBits & 0x2000) != 0)
            moveX += 16384;
        int spd;
        if (this.now - this.keyDownTime < 100L)
            spd = 0;
        else if (this.now - this.keyDownTime > 1200L)
            spd = 2621;
        else
            spd = (int) ((this.now - this.keyDownTime - 100L) * 2621L / 1100L);
        spd *= this.frameDelta;
        if ((this.inputBits & 0x400) != 0 || (this.inputBits & 0x100) != 0 || (this.inputBits & 0x1000) != 0
                || (this.inputBits & 0x4000) != 0)
            spd = (int) (spd * 11583L >> 14);
        if ((this.inputBits & 0x10) != 0 || (this.inputBits & 0x400) != 0
                || (this.inputBits & 0x100) != 0)
            moveY -= spd;
        if ((this.inputBits & 0x40) != 0 || (this.inputBits & 0x1000) != 0
                || (this.inputBits & 0x4000) != 0)
            moveY += spd;
        if ((this.inputBits & 1) != 0 || (this.inputBits & 0x100) != 0
                || (this.inputBits & 0x4000) != 0)
            moveX -= spd;
        if ((this.inputBits & 4) != 0 || (this.inputBits & 0x400) != 0
                || (this.inputBits & 0x1000) != 0)
            moveX += spd;
        this.inputBits &= ~0xaaaa;
        this.cursorX += moveX;
        this.cursorY += moveY;
        if (this.lockToBoard) {
            if (this.boardW + 24 < 320)
                this.cursorX = this.boardX + (this.boardW >> 1) << 14;
            else {
                if (this.cursorX < this.boardX + 160 - 12 << 14)
                    this.cursorX = this.boardX + 160 - 12 << 14;
                if (this.cursorX > this.boardX + this.boardW - 160 + 12 << 14)
                    this.cursorX = this.boardX + this.boardW - 160 + 12 << 14;
            }
            if (this.cursorY < this.boardY + 120 - 56 << 14)
                this.cursorY = this.boardY + 120 - 56 << 14;
            if (this.cursorY > this.boardY + this.boardH - 120 + this.rightTabH + 48 << 14)
                this.cursorY = this.boardY + this.boardH - 120 + this.rightTabH + 48 << 14;
        }
        if (this.cursorX < 2637824)
            this.cursorX = 2637824;
        if (this.cursorY < 1982464)
            this.cursorY = 1982464;
        if (this.cursorX > this.worldW - 160 << 14)
            this.cursorX = this.worldW - 160 << 14;
        if (this.cursorY > this.bottomTabH + this.worldH - 120 << 14)
            this.cursorY = this.bottomTabH + this.worldH - 120 << 14;
        if (moveX != 0 || moveY != 0)
            this.redrawAll = true;
        if (this.state == 10)
            this.lockToBoard = true;
    }

    private void startKeyMove(int key) {
        this.inputBits = 0;
        if (key == 10 ||
                key == 50) {
            this.inputBits = 48;
            this.keyDownTime = this.now;
        }
        if (key == 11 ||
                key == 56) {
            this.inputBits = 192;
            this.keyDownTime = this.now;
        }
        if (key == 12 ||
                key == 52) {
            this.inputBits = 3;
            this.keyDownTime = this.now;
        }
        if (key == 13 ||
                key == 54) {
            this.inputBits = 12;
            this.keyDownTime = this.now;
        }
        if (key == 49) {
            this.inputBits = 768;
            this.keyDownTime = this.now;
        }
        if (key == 51) {
            this.inputBits = 3072;
            this.keyDownTime = this.now;
        }
        if (key == 55) {
            this.inputBits = 49152;
            this.keyDownTime = this.now;
        }
        if (key == 57) {
            this.inputBits = 12288;
            this.keyDownTime = this.now;
        }
    }

    /**
     * Key release: stops continuous movement and releases a charged throw.
     */
    public final void onFocusChange(int key) {
        this.now = System.currentTimeMillis() + this.clockOffset;
        if ((int) (this.now - this.lastFrameTime) > 400)
            this.now = this.lastFrameTime + 400L;
        if (key == 4) {
            this.swingStart = this.now;
            this.wobbleNegative = false;
        }
        if (key == 10 || key == 11 || key == 12 || key == 13 || key == 49 ||
                key == 50 || key == 51 || key == 52 || key == 54 || key == 55 ||
                key == 56 || key == 57)
            this.inputBits &= ~0x5555;
        if (this.state == 20 && (key == 1 || key == 53) && (this.throwState == 1)) {
            this.setNextState(35);
            this.throwState = 2;
        }
    }
}
