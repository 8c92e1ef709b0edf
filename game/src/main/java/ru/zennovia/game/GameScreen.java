/*
 * Runs a whole game on one canvas: a first image, main menu, board play, pause menu, record lists,
 * help pager, name entry and end summary, chosen by the byte screenState. Most screens are drawn
 * into the off-screen frameImage, and paint mostly copies that image to the display, adding
 * per-state overlays. A worker thread runs run() for timed phases: the state 2 loop advances
 * elapsedTime by 100 about every 100 ms and repaints, while states 10 and 11 play short row
 * animations and then start a fresh state 2 worker. keyPressed translates each key and dispatches
 * on the state, building boards, loading and releasing images and writing records through the
 * stores held on Check.instance. The flags busy, stopRun, inPaint and dirty coordinate the key
 * handler, paint and the worker thread.
 */
package ru.zennovia.game;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.audio.MidiPlayer;
import ru.zennovia.view.KeyCanvas;

/**
 * Takes the ready, width and height fields and the translateKey, matchesKey and vibrate calls from
 * KeyCanvas. Each new worker Thread runs run(), which branches on whatever screenState holds when
 * the thread starts, so every path sets screenState before starting a worker.
 */
public class GameScreen extends KeyCanvas implements Runnable {

    /**
     * The board being played. It is null on the menu and record screens and replaced by a new
     * Board for each level or loaded save; every play-state key and paint dereferences it.
     */
    protected Board board;
    /**
     * Created in onReady. columns sets gridSize, maxScore and timeLimit size the menu panel, rows
     * is the gap between menu items, and offsetX and cols place the menu marker.
     */
    public Config layout;
    /**
     * Loaded together with bgImage, badImage, bubbleImage, umrImage and cepImage each time play
     * starts or resumes, and set to null on the ways out of play so the memory can be reclaimed.
     */
    protected Image spriteImage;
    protected Image cepImage;
    protected Image wideImage;
    /**
     * Loaded in the constructor. If one load fails, the later loads in the same try block are
     * skipped and those images stay null.
     */
    protected Image tileImage;
    /**
     * Bottom bar image; its height becomes bottomBarHeight in onReady.
     */
    protected Image downImage;
    /**
     * Header strip; its height becomes headerHeight. It is redrawn under the timer, score and
     * level number to erase their old digits before new ones are drawn.
     */
    protected Image highlightImage;
    /**
     * Marker of the main menu, drawn only by the state 1 paint; it is loaded when the menu opens
     * and nulled when a game starts or loads.
     */
    protected Image hintImage;
    protected Image scoreImage;
    /**
     * Drawn crossing one board row in state 10; its width fixes where the crossing starts and
     * which column its centre is over.
     */
    protected Image bubbleImage;
    /**
     * part1Image to part4Image are loaded only inside drawTitle and drawHeader and are released
     * again at the end of those methods.
     */
    protected Image part1Image;
    protected Image part2Image;
    protected Image part3Image;
    protected Image part4Image;
    protected Image menuImage;
    protected Image umrImage;
    protected Image bgImage;
    protected Image badImage;
    /**
     * Static reference set by the constructor to the most recently built screen.
     */
    public static GameScreen instance;
    /**
     * Frame-indexed text images, created when the first key leaves state 0. The code draws frame
     * 25 + d for decimal digit d, frames 10 to 15 for plain menu items with 0 to 5 for the
     * highlighted ones, and 16 to 19 for plain pause items with 6 to 9 for the highlighted ones.
     */
    private Sprite textRenderer;
    /**
     * Passed to each new Board. It starts from Check.instance.getBoardRows() and rises as levels
     * advance, by the rule in the solved-board branch.
     */
    private int levelTheme;
    /**
     * Replaced by layout.columns in onReady; cursorRow wraps within 0 to gridSize - 1, and
     * cellSize is width / gridSize.
     */
    private int gridSize = 6;
    /**
     * First cursor coordinate, kept as an offset from board.scrollRow: the board row under the
     * cursor is cursorCol + board.scrollRow. It is refreshed from cursor.getCell()[0] on each play
     * key.
     */
    int cursorCol;
    /**
     * Second cursor coordinate, copied from cursor.getCell()[1] and passed to the board as the
     * cell's second index.
     */
    int cursorRow;
    /**
     * Digit read from the cell that findFlaggedCell or findHintCell returned, then handed to
     * revealMatching.
     */
    int pairIndex;
    /**
     * First help line drawn by drawProgress; the help pager moves it using resources.lineCount.
     */
    private int hintCount;
    /**
     * The help pager stops paging forward once resources.lineCount reaches this value.
     */
    private int hintLimit;
    /**
     * Fixed 1936-byte buffer, filled from /H.txt by loadHelp.
     */
    private byte[] helpBytes;
    /**
     * In state 10 it is the x of the bubble's right-anchored edge, counting down by 5. In state 11
     * it is a small counter that sets the red band's thickness.
     */
    int bubbleX = 4;
    /**
     * Static running score. Each successful swap adds 2; drawScore shows it and setScoreBytes
     * stores it. It is reset to 0 when a game ends or is left.
     */
    protected static long totalCaught = 0L;
    /**
     * Two-entry result of findHintCell, or null; its entries go to getCellDigit. pathCells2 plays
     * the same role for findFlaggedCell.
     */
    int[] pathCells;
    int[] pathCells2;
    /**
     * Zero-based level from 0 to 9; the banner shows levelIndex + 1.
     */
    protected byte levelIndex = 0;
    /**
     * Static pixel size of a cell, set to width / gridSize in onReady.
     */
    public static int cellSize = 10;
    private int bottomBarHeight;
    private int headerHeight = 0;
    /**
     * Left margin that centres gridSize cells across the screen width.
     */
    private int gridOffsetX = 0;
    /**
     * Board row and column of the selected cell while hasSelection is true.
     */
    protected int selRow = -1;
    protected int selCol = 0;
    protected boolean hasSelection = false;
    private boolean matchPending = false;
    private Cursor cursor;
    private String timeText;
    /**
     * Off-screen image of the whole screen. Most drawing goes into it and paint copies it to the
     * display, so a screen persists between frames without being redrawn.
     */
    private Image frameImage;
    boolean highlightOn = false;
    /**
     * While true, keyPressed ignores every key. It is set around long actions and cleared either
     * directly or by paint once dirty is set.
     */
    boolean busy = false;
    boolean[] selectedFlags;
    /**
     * When true, a state 2 frame redraws with paintRows from scrollRow. It is set false only right
     * after scrollToBottom, which makes one frame use paintVisible before switching back to true.
     */
    private boolean redrawNeeded = true;
    private boolean paused = false;
    boolean anySelected = false;
    /**
     * Play time in ms. It is only reset to 0 or advanced by 100 (one per loop tick or animation
     * step), so it is always a multiple of 100; paint uses it as a clock for blinking and timer
     * refreshes.
     */
    protected long elapsedTime = 0L;
    /**
     * elapsedTime at the last accepted key, used by the 90 ms repeat guard; 0 means no key has
     * been accepted yet.
     */
    protected long lastKeyTime = 0L;
    /**
     * Best stored time and score. They are read from the stores at start-up and after each write,
     * and compared at game end to decide whether to ask for a name.
     */
    protected long bestTime = 0L;
    protected long bestScore = 0L;
    private int tickCount = 0;
    private byte moveDir = 10;
    /**
     * Screen selector for paint, run and keyPressed: 0 first image, 1 main menu, 2 play, 3 record
     * list, 4 help text, 5 name entry, 6 waiting to resume, 7 pause menu, 8 end summary, 9 restore
     * request, 10 and 11 row animations.
     */
    protected byte screenState = 0;

    /**
     * Layout and cursor of the name-entry keyboard. nameY is the keyboard's top and nameX the
     * first cell's centre, nameCellW is the cell width, and nameCol (0 to 9) with nameRow (0 to 3)
     * is the highlighted cell.
     */
    byte nameY = 0;
    byte nameX = 0;
    byte nameCellW = 0;
    byte nameCol = 0;
    byte nameRow = 0;
    byte spare = 0;
    /**
     * menuSel is the main-menu item (0 to 5) and levelSel the pause item (0 to 3). lastSel is the
     * item highlighted before the last move; its slot is redrawn plain.
     */
    byte menuSel = 0;
    byte levelSel = 0;
    byte lastSel = 0;

    /**
     * Graphics of frameImage, reused by the key handler and several draw methods; drawTitle and
     * drawNameBox set it to null when they finish.
     */
    Graphics screenGraphics;
    Graphics backGraphics;
    /**
     * Colour phase passed to cursor.drawWithRgb; the play loop moves it by 60 per tick and
     * reverses it at the ends.
     */
    int paintPhase;
    /**
     * bobX and bobY are small offsets given to the board paint calls; they wobble by bobDX and
     * bobDY as traced in paint.
     */
    int bobY;
    int bobX = 0;
    byte bobDY = 1;
    byte bobDX = 1;
    byte[] byteBuf;
    /**
     * Shared digit buffer: setTimeBytes fills entries 0 to 3 and setScoreBytes fills all five, so
     * each caller copies it out before the other runs.
     */
    byte[] timeBytes = new byte[5];
    /**
     * Asks the play loop to end. The loop checks it only after a tick's sleep, so a caller that
     * must be sure the loop has ended waits for worker.isAlive() to turn false.
     */
    protected boolean stopRun = false;
    /**
     * While true, state 2 frames cover the board with the level caption, and the play loop sleeps
     * 1500 ms with keys blocked.
     */
    protected boolean showLevelBanner = false;
    /**
     * Set by the play loop once nameRows has fallen to 2 or below. When nameRows is later seen at
     * 4, applySelection runs once and the flag clears.
     */
    protected boolean gameOverFlag = false;
    protected boolean inPaint = false;
    protected boolean musicOn = true;
    /**
     * Requests one drawScore call on the next play frame; it is set when the score changes or a
     * game starts.
     */
    protected boolean needsFullDraw = true;
    /**
     * While true, every paint ends by clearing busy, so actions that set it unblock keys after
     * their first frame.
     */
    protected boolean dirty = false;
    /**
     * Static mode value handed to board.paintRows and paintVisible. Actions set it to 0 or 1
     * before a frame, and paint passes it on and then puts it back to 2.
     */
    public static byte sfxVolume = 2;
    /**
     * Message shown in the pause panel. While it is non-empty, the next key in state 7 clears it
     * and resumes play.
     */
    private String statusText = "";
    /**
     * Remaining uses of the pound key in play, refilled per level from the tables in keyPressed.
     */
    private int hintsLeft = 0;
    /**
     * Board row picked at random for the state 10 and 11 animations.
     */
    int startRow = 0;
    boolean bubbleFlip = false;
    /**
     * savedFlag asks for a time record and pendingSave for a score record; both are decided in
     * state 8 and written in state 5.
     */
    boolean pendingSave = false;
    boolean savedFlag = false;
    /**
     * Static counters read by paint and keyPressed. Paint raises each one by one per frame while
     * it is below 3, keys are ignored while either is 3 or less, and level and game changes set
     * both to 5.
     */
    public static byte nameRows = 5;
    public static byte nameCols = 5;
    /**
     * Thread running run(). It is replaced each time a new phase starts, in most paths after
     * waiting for the old one to end.
     */
    private Thread worker;
    /**
     * MIDI player loaded with /aud.mid. It loops during play when musicOn is true and is stopped
     * when the play loop ends.
     */
    private MidiPlayer sound;

    /**
     * Check.instance and its stores must already exist, because the constructor reads the best
     * time and score from them. onReady runs here only while the inherited ready flag is false.
     */
    public GameScreen() {
        instance = this;
        try {
            tileImage = Image.createImage("/w.png");
            downImage = Image.createImage("/dwn.png");
            highlightImage = Image.createImage("/hgh.png");
            scoreImage = Image.createImage("/scr.png");
            menuImage = Image.createImage("/ms.png");
            wideImage = Image.createImage("/ch.png");
        } catch (Exception e) {
            System.out.println("FFF");
        }
        sound = new MidiPlayer();
        sound.loadMidi("/aud.mid");
        bestTime = Check.instance.checkStore.readRecord();
        bestScore = Check.instance.scoreStore.readBestScore();
        if (!super.ready) onReady();
    }

    /**
     * The help text has to be loaded before wrapBytes uses it, and the images loaded in the
     * constructor before their heights are read. With width 176 and gridSize 6, cellSize is 29 and
     * gridOffsetX is (176 - 174) / 2 = 1.
     */
    public void onReady() {
        loadHelp();
        layout = new Config();
        gridSize = layout.columns;
        // The help pager compares resources.lineCount with hintLimit, which is what wrapBytes
        // returns for the help text wrapped 10 px narrower than the screen.
        hintLimit = Check.instance.resources.wrapBytes(helpBytes, super.width - 10);
        // Mutable off-screen image; backGraphics keeps its Graphics for use by paint.
        frameImage = Image.createImage(super.width, super.height);
        backGraphics = frameImage.getGraphics();
        headerHeight = highlightImage.getHeight();
        cellSize = super.width / gridSize;
        gridOffsetX = (super.width - gridSize * cellSize) / 2;
        bottomBarHeight = downImage.getHeight();
        levelTheme = Check.instance.getBoardRows();
        // The cursor gets the header height and grid margin, so its cells line up with the board's
        // painting.
        cursor = new Cursor(headerHeight, gridOffsetX);
        sound.setVolume((byte) 80);
        // Started while screenState is still 0, so run only sleeps two seconds and returns.
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Fills a 1936-byte buffer with a single read. One read may return fewer bytes, leaving the
     * tail zero. Any exception, including the one a missing resource causes, is swallowed after
     * the buffer is allocated.
     */
    public void loadHelp() {
        InputStream r = Check.instance.getClass().getResourceAsStream("/H.txt");
        try {
            helpBytes = new byte[1936]; r.read(helpBytes); r.close();
        } catch (Exception e) {}
    }

    /**
     * Tiles tileImage down the left edge, from the header when a is true or from the top when a is
     * false, down to the bottom bar. The loop draws n / tileHeight + 1 (or + 2) tiles so a partly
     * visible last tile is still drawn: for n = 150 and 40 px tiles, a true draws 5 tiles covering
     * 200 px and the clip trims them.
     */
    public void drawBackground(Graphics g, boolean a) {
        int n = a ? super.height-bottomBarHeight-headerHeight : super.height-bottomBarHeight;
        if (a) {
            g.setClip(0, headerHeight, super.width, n);
            for (int r = 0; r <= n / tileImage.getHeight() + 1; r++)
                g.drawImage(tileImage, 0, headerHeight + r * tileImage.getHeight(), 20);
        } else {
            g.setClip(0, 0, super.width, n);
            for (int r = 0; r <= n / tileImage.getHeight() + 2; r++)
               g.drawImage(tileImage, 0, r * tileImage.getHeight(), 20);
        }
        // Resets the clip to the whole screen so later drawing on the same Graphics is not cut to
        // the tiled band.
        g.setClip(0, 0, super.width, super.height);
    }

    /**
     * Each state either copies frameImage or draws into it first; only state 2 paints the board
     * every frame. Anchor 20 is TOP | LEFT.
     */
    public void paint(Graphics g) {
        switch (screenState) {

            // menuImage is set to null when the first key leaves this state.
            case 0: {
                g.drawImage(menuImage, 0, 0, 20);
            } break;

            case 2: {
                // Marks the frame as in progress so keyPressed drops keys until the board has been
                // drawn.
                inPaint = true;
                backGraphics.setClip(0, 0, super.width, super.height);
                // bobX cycles 1, 2, 1, 0, 1 because its step flips on even values, and bobY cycles
                // 1, 2, 3, 2, 1, 0, 1 because its step flips on multiples of 3.
                bobX += bobDX;
                bobDX = (bobX % 2 == 0) ? (byte) -bobDX : bobDX;
                bobY += bobDY;
                bobDY = (bobY % 3 == 0) ? (byte) -bobDY : bobDY;
                if (redrawNeeded) board.paintRows(backGraphics, board.scrollRow, bobX, bobY, sfxVolume);
                else {
                    board.paintVisible(backGraphics, bobX, bobY, sfxVolume);
                    redrawNeeded = true;
                }
                // The board paint above has used the mode, so it returns to 2 unless an action
                // sets it again.
                sfxVolume = 2;
                // Because elapsedTime only moves in steps of 100, this test passes on every frame:
                // nameRows and nameCols each climb by one per frame up to 3, and any rise sets the
                // mode to 0 for the next frame.
                if (elapsedTime % 100 == 0) {
                    if (nameRows < 3) { ++nameRows; sfxVolume = 0; }
                    if (nameCols < 3) { ++nameCols; sfxVolume = 0; }
                }

                // blink the selected cell
                if (hasSelection && selRow >= board.scrollRow && selRow <= board.lastRow) {
                    // elapsedTime alternates between multiples of 200 and odd multiples of 100
                    // from tick to tick, so the selected cell alternates between a normal repaint
                    // and a fill in its colour, inset 1 px. For cellSize 29, gridOffsetX 1,
                    // headerHeight 20, selCol 2 and selRow three rows below scrollRow, the fill
                    // starts at (60, 108) and is 28 px square.
                    if (elapsedTime % 200 == 0) {
                        highlightOn = false;
                        board.paintCell(backGraphics, selRow, selCol, -1, -1, 1);
                    } else if (elapsedTime % 100 == 0) {
                        backGraphics.setColor(board.getCellColor(selRow, selCol));
                        highlightOn = true;
                        backGraphics.fillRect(selCol * cellSize + gridOffsetX + 1, 
                             (selRow - board.scrollRow) * cellSize + headerHeight + 1, 
                              cellSize - 1, cellSize - 1);
                    }
                }
                // The cursor is redrawn every frame with the current colour phase from the play
                // loop.
                cursor.drawWithRgb(backGraphics, paintPhase, 0, 0);
                // The timer is drawn for the first four frames (0 to 300 ms) and then once per
                // whole second.
                if (elapsedTime % 1000 == 0 || elapsedTime < 400) {
                    drawTimer(backGraphics);
                }
                // The score is drawn 20 px left of centre only when flagged, and the flag then
                // stays clear until the score changes again.
                if (needsFullDraw) { drawScore(backGraphics, super.width / 2 - 20, 0);
                   	needsFullDraw = false; }
                // The banner is drawn only over the copied frame, not into frameImage, so the
                // board reappears on the first frame after showLevelBanner clears.
                g.drawImage(frameImage, 0, 0, 20);
                if (showLevelBanner) {
                    // The caption is drawn twice, in black and then in green one pixel up and
                    // left, which gives it a shadow; BASELINE | HCENTER centres it on x.
                    g.setColor(0x2C26A4);
                    g.fillRect(0, headerHeight, super.width, super.height - bottomBarHeight - headerHeight);
                    g.setColor(0);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    g.drawString("LEVEL " + (levelIndex + 1), super.width / 2, (super.height / 2) + 5, Graphics.BASELINE | Graphics.HCENTER);
                    g.setColor(0x4FFF4F);
                    g.drawString("LEVEL " + (levelIndex + 1), (super.width / 2) - 1, (super.height / 2) + 4, Graphics.BASELINE | Graphics.HCENTER);
                }
                inPaint = false;
            } break;

            // Name keyboard with a rectangle round cell (nameCol, nameRow). With width 176,
            // nameCellW is 17 and nameX is 11, so column 2 gives x = 11 + 34 - 8 + 5 = 42; each
            // row is lineHeight + 2 high.
            case 5: {
                g.drawImage(frameImage, 0, 0, 20);
                g.setColor(0xCCFF00);
                g.drawRect(nameX + nameCellW * nameCol - (nameCellW >> 1) + 5,
                      nameY + (Check.instance.menu.lineHeight + 2) * nameRow - 1, nameCellW - 1, Check.instance.menu.lineHeight + 1);
            } break;

            // These screens are fully prepared in frameImage by the key handler.
            case 8:
            case 3:
            case 4: {
                g.drawImage(frameImage, 0, 0, 20);
            } break;

            // Main menu plus its marker. The marker's y uses the same menuTop formula as
            // drawMenuButtons, plus menuSel item steps and layout.cols, with anchor 36 (BOTTOM |
            // LEFT).
            case 1: {
				g.drawImage(frameImage, 0, 0, 20);
				g.drawImage(hintImage, layout.offsetX, 
                     (super.height-bottomBarHeight-6*textRenderer.frameHeight(1)-5*layout.rows)/2 + 
                                           menuSel*(textRenderer.frameHeight(1)+layout.rows) + layout.cols, 36);
            } break;

            // A pending message is painted into frameImage as a 40 px band across the middle
            // before the copy.
            case 7: {
                if (!statusText.equals("")) {
                    backGraphics.setClip(0, 0, super.width, super.height);
                    backGraphics.setColor(0x2C26A4);
                    backGraphics.fillRect(0, (super.height/2)-20, super.width, 40);
                    Check.instance.resources.drawAligned(statusText, frameImage, 1, (super.height/2)-(Check.instance.menu.lineHeight>>1));
                }
				g.drawImage(frameImage, 0, 0, 20);
            } break;

            case 9: {
				// Returns to the state held in Check.instance.savedState; play needs a new worker
				// because requestRepaint set stopRun.
				screenState = Check.instance.savedState;
                if (screenState == 2) {
					// The old loop checks stopRun only after its sleep, so it has to end first.
					while (worker.isAlive()) {
						try { Thread.sleep(100); } catch (Exception e) {}
					}
					// stopRun is cleared only after the old loop has ended, so the fresh loop does
					// not stop at once.
					stopRun = false;
					g.drawImage(frameImage, 0, 0, 20);
					worker = new Thread(this); worker.start();
                } else if (screenState == 7) { g.drawImage(frameImage, 0, 0, 20); }
				// Schedules another frame so the restored state paints itself.
				repaint();
            } break;

            // Each frame repaints the chosen row with the wobble, fills its cells from the column
            // under the bubble's centre onward with fillRowFrom, and draws the bubble clipped to
            // that row's band.
            case 10: {
				g.drawImage(frameImage, 0, 0, 20);
                if (elapsedTime % 100 == 0) {
                    bobX += bobDX;
                    bobDX = (bobX % 2 == 0) ? (byte) -bobDX : bobDX;
                    bobY += bobDY;
                    bobDY = (bobY % 3 == 0) ? (byte) -bobDY : bobDY;
                    board.paintRowFrom(g, startRow, 0);
                }
                // Column under the bubble's centre: with bubbleX 100, gridOffsetX 1, a 20 px
                // bubble and cellSize 29, it is (100 - 1 - 10) / 29 = 3.
                if (((bubbleX - gridOffsetX - bubbleImage.getWidth() / 2) / cellSize) >= 0) board.fillRowFrom(startRow, ((bubbleX - gridOffsetX - bubbleImage.getWidth() / 2) / cellSize));
                g.setClip(0, headerHeight + (startRow - board.scrollRow) * cellSize, super.width, cellSize);
                // Alternate frames draw the bubble 1 px up with anchor TOP | RIGHT (24) and 2 px
                // up with anchor VCENTER | RIGHT (10).
                if (bubbleFlip) {
                    g.drawImage(bubbleImage, bubbleX, headerHeight + (startRow - board.scrollRow) * cellSize - 1, 24);
                } else {
                    g.drawImage(bubbleImage, bubbleX, headerHeight + (startRow - board.scrollRow) * cellSize - 2, 10 );
                }
            } break;

            // Red band centred vertically on the chosen row, clipped to the grid width, with
            // height bubbleX * cellSize / 5. For cellSize 29 and bubbleX 3 it is 17 px high and
            // starts 14 - 8 = 6 px below the row's top.
            case 11: {
				g.drawImage(frameImage, 0, 0, 20);
                board.paintRowFrom(g, startRow, 0);
                g.setClip(gridOffsetX, headerHeight + (startRow - board.scrollRow) * cellSize, super.width - 2 * gridOffsetX, cellSize);
                g.setColor(0xff0000);
                g.fillRect( 0, headerHeight + (startRow - board.scrollRow) * cellSize + cellSize / 2 - (bubbleX * cellSize) / 10, super.width, (bubbleX * cellSize) / 5);
            } break;

        }
        if (dirty) busy = false;
    }

    /**
     * Runs the phase chosen by screenState when the thread starts. The play phase loops; each
     * animation runs once and then starts a fresh play thread itself.
     */
    public void run() {
        // Initial thread from onReady.
        if (screenState == 0) {
			try { Thread.sleep(2000); } catch (InterruptedException e) {}
			return;
        }
		if (screenState == 2) {
            // Music restarts with each new play thread, including the ones started after
            // animations.
            if (musicOn) sound.playLoop(true);
            int d = 1;
            paintPhase = 2;
            while (true) {
                // Colour phase bounce: starting at 2 and moving 60 per tick, repaint sees 2, 62,
                // 122, 182 and 242. The jump to 302 is pulled back to 242 and the direction
                // reverses, and -58 likewise becomes 2, so repaint values stay within 2 to 242.
                if (paintPhase >= 250 | paintPhase <= 1) { d = -d; paintPhase += d * 60; }
                if (nameRows <= 2) gameOverFlag = true;
                if (nameRows == 4 && gameOverFlag == true) {
                    applySelection();
                    gameOverFlag = false;
                }
                repaint();
                // busy keeps keys out during the 1.5 s caption.
                if (showLevelBanner) {
                    busy = true;
                    try { Thread.sleep(1500); } catch (Exception e) {}
                    showLevelBanner = false;
                    busy = false;
                } else {
                    try { Thread.sleep(100); } catch (Exception e) {}
                }
                // The caption's longer sleep still counts as one 100 ms tick of elapsedTime.
                tickCount += 100;
                elapsedTime += 100L;
                paintPhase += d * 60;
                // Every 180000 ms of counted time, if neither counter is recovering, the loop
                // hands over to the state 10 animation in a new thread and returns without
                // stopping the music.
                if (elapsedTime % 180000 == 0) {
                    if  (nameRows > 3 && nameCols > 3) {
                        screenState = 10;
                        worker = new Thread(this);
                        worker.start();
                        return;
                    }
                }
                // stopRun is read after the sleep, so the loop ends up to one tick (or one 1.5 s
                // caption) after it is set.
                if (stopRun) break;
            }
            sound.stop();
        } else if (screenState == 10) {
            // Picks a row in [scrollRow, lastRow): for scrollRow 2 and lastRow 7 the span is 5 and
            // startRow is 2 to 6. A zero span would make % throw ArithmeticException, so row 0 is
            // used instead.
            if ((board.lastRow - board.scrollRow) != 0) 
                startRow = Math.abs(board.random.nextInt() % (board.lastRow - board.scrollRow)) + board.scrollRow;
            else startRow = 0;
            busy = true;
            // The bubble starts one bubble width past the right edge and moves 5 px every 50 ms.
            // For width 176 and a 20 px bubble that is 40 steps, adding 4000 ms to elapsedTime.
            bubbleX = super.width + bubbleImage.getWidth();
            // Vibration starts for 10 s and is cancelled with 0 once the crossing ends.
            vibrate(10000, Check.instance.display);
            while (bubbleX > 0) {
                repaint();
                try { Thread.sleep(50); } catch (Exception e) {}
                elapsedTime += 100L;
                bubbleFlip = !bubbleFlip;
                bubbleX -= 5;
            }
            // Before play resumes, the rows are repainted from scrollRow in mode 2 and the
            // animated row is drawn into frameImage.
            board.setFirstRow(board.scrollRow);
            sfxVolume = 2;
            vibrate(0, Check.instance.display);
            board.paintRowFrom(frameImage.getGraphics(), startRow, 0);
            stopRun = false;
            // Play resumes in a new thread; busy clears here so keys work again.
            screenState = 2; busy = false;
            try { Thread.sleep(50); } catch (Exception e) {}
            worker = new Thread(this);
            worker.start();
        } else if (screenState == 11) {
			// Pound-key animation on a random row, chosen as in state 10.
			int d = 1;
            if ((board.lastRow - board.scrollRow) != 0)
                startRow = Math.abs(board.random.nextInt() % (board.lastRow - board.scrollRow)) + board.scrollRow;
            else startRow = 0;
            busy = true;
            bubbleX = 0;
            vibrate(10000, Check.instance.display);
            int c = 0;
            // Ten frames are painted with bubbleX 0, 1, 2, 3, 4, 3, 2, 1, 0, -1. d turns negative
            // when c reaches 5, and from then on board.clearRow runs on every step until the row
            // is removed.
            while (true) {
                repaint();
                if (c++ == 9) break;
                try { Thread.sleep(50); } catch (Exception e) {}
                elapsedTime += 100L;
                d = (c % 5 == 0) ? -d : d;
                if (d == -1) board.clearRow(startRow);
                bubbleX += d;
            }
            d = -d;
            // After the removal, the filled count is recomputed, the background and rows are
            // redrawn into frameImage, and the cursor is pulled back onto an existing row.
            board.removeRow(startRow);
            board.countFilled();
            drawBackground(frameImage.getGraphics(), true);
            board.setFirstRow(board.scrollRow);
            sfxVolume = 1;
            hasSelection = false;
            // For 8 rows, scrollRow 3 and cursorCol 5, 5 + 3 + 1 >= 8, so cursorCol becomes 4,
            // which is the last row.
            if ( cursorCol + board.scrollRow + 1 >= board.rows) cursorCol = board.rows - board.scrollRow - 1;
            if (cursorCol < 0) cursorCol = 0;
            cursor.moveTo(cursorCol, cursorRow);
            board.paintScrollArrows(frameImage.getGraphics(), cursorCol, super.width);
            vibrate(0, Check.instance.display);
            // The state switches to play and one frame is drawn before the new loop starts; busy
            // stays set for 100 ms more.
            try {
                screenState = 2;
                repaint();
                Thread.sleep(100);
                stopRun = false;
				worker = new Thread(this);
                worker.start(); 
                Thread.sleep(100);
                busy = false;
            } catch (Exception e2) {}
        }
	}

    /**
     * Checks run in order: keys are dropped during a play frame, within 90 ms of the last play
     * key, or while nameRows or nameCols is 3 or less. lastKeyTime is then updated even when busy
     * drops the key.
     */
    public void keyPressed(int keyCode) {
        if (inPaint) return;
		// elapsedTime and lastKeyTime are both multiples of 100, so a difference under 90 means
		// the same tick: at most one play key is accepted per 100 ms tick.
		if (screenState == 2 && lastKeyTime != 0 && elapsedTime - lastKeyTime < 90) return;
        if (nameRows <= 3) return;
        if (nameCols <= 3) return;
		lastKeyTime = elapsedTime;
        if (busy) return;
		// The branches compare the translated key with codes 100, 200, 300, 400, 1000, 2000 and
		// 10000 through matchesKey; the pound test uses the raw keyCode.
		int key = translateKey(keyCode);
        if (screenState == 1) {
            // Activates menuSel: 0 new game, 1 saved game, 2 five-digit records from scoreStore, 3
            // time records from checkStore, 4 help text, 5 exit.
            if (matchesKey(key, 10000)) {

                if (menuSel == 0) {
					// New game: frameImage gets the empty game screen, and a board generated for
					// levelIndex is drawn from row 0. screenState is set to 2 before the worker
					// starts so run enters the play loop.
					busy = true;
                    try { Thread.sleep(10); } catch (Exception e) {}
                    hintImage = null;
                    screenGraphics = frameImage.getGraphics();
					drawGameScreen(screenGraphics);
					board = new Board(gridOffsetX, headerHeight, cellSize, gridSize, levelTheme, super.height, bottomBarHeight, levelIndex);
					board.generate();
					board.setFirstRow(0);
					sfxVolume = 1;
					cursor.moveTo(0, 0);
					board.paintScrollArrows(screenGraphics, cursor.getCell()[0], super.width);
                    stopRun = false;
                    screenState = 2;
                    try {
						spriteImage = Image.createImage("/s.png");
                        bgImage = Image.createImage("/bgud.png");
                        badImage = Image.createImage("/bbad.png");
                        bubbleImage = Image.createImage("/bi.png");
                        umrImage = Image.createImage("/umr.png");
                        cepImage = Image.createImage("/cep.png");
                    } catch (Exception e) {};
                    // The clock and the key guard restart at 0 for the new game.
                    elapsedTime = 0l; lastKeyTime = 0l;
                    worker = new Thread(this);
					worker.start();
					dirty = true;
                } else if (menuSel == 1) {
                    // Loaded game: the Board is rebuilt from saveStore bytes. elapsedTime is left
                    // as it is, and hintsLeft and levelTheme come from the levelIndex table below.
                    busy = true;
					hintImage = null;
                    screenGraphics = frameImage.getGraphics();
					board = new Board(gridOffsetX, headerHeight, cellSize, gridSize, super.height, bottomBarHeight);
                    board.fromBytes(Check.instance.saveStore.loadBytes());
                    board.setFirstRow(0);
					drawGameScreen(screenGraphics);
					sfxVolume = 1;
					cursor.moveTo(0, 0);
					board.paintScrollArrows(screenGraphics, cursor.getCell()[0], super.width);
                    stopRun = false;
                    // Levels 0 to 3 give no pound uses, 4 and 5 one, 6 and 7 two, and 8 and 9
                    // three; themes run 3, 4, 5, 6, 6, 7, 7, 8, 8, 9.
                    switch(levelIndex) {
                        case 0: hintsLeft = 0; levelTheme = 3; break;
                        case 1: hintsLeft = 0; levelTheme = 4; break;
                        case 2: hintsLeft = 0; levelTheme = 5; break;
                        case 3: hintsLeft = 0; levelTheme = 6; break;
                        case 4: hintsLeft = 1; levelTheme = 6; break;
                        case 5: hintsLeft = 1; levelTheme = 7; break;
                        case 6: hintsLeft = 2; levelTheme = 7; break;
                        case 7: hintsLeft = 2; levelTheme = 8; break;
                        case 8: hintsLeft = 3; levelTheme = 8; break;
                        case 9: hintsLeft = 3; levelTheme = 9; break;
                    }
                    screenState = 2;
                    needsFullDraw = true;
                    try {
                        spriteImage = Image.createImage("/s.png");
                        bgImage = Image.createImage("/bgud.png");
                        badImage = Image.createImage("/bbad.png");
                        bubbleImage = Image.createImage("/bi.png");
                        umrImage = Image.createImage("/umr.png");
                        cepImage = Image.createImage("/cep.png");
                    } catch (Exception e) {};
                    lastKeyTime = 0l;
                    worker = new Thread(this);
					worker.start();
					dirty = true;
                    
                } else if (menuSel == 3) {
					// The list is drawn into frameImage, and dirty lets the next paint clear busy.
					busy = true; screenState = 3;
					drawSavedRecords(frameImage.getGraphics());
					dirty = true; repaint();
                } else if (menuSel == 2) {
					busy = true; screenState = 3;
					drawLoadRecords(frameImage.getGraphics());
					dirty = true; repaint();
                } else if (menuSel == 4) {
					// Help screen from line hintCount, with the pager footer.
					busy = true; screenState = 4;
					drawHeader(frameImage.getGraphics(), true);
					drawProgress(hintCount);
					drawFooter(frameImage.getGraphics());
					dirty = true; repaint();
                } else if (menuSel == 5) {
                    // Stores are closed before exitGame; close failures are ignored.
                    try {
                        Check.instance.saveStore.close();
                        Check.instance.checkStore.close();
                    } catch (Exception e) {}
                    Check.instance.exitGame();
                }
                return;
            } else if (matchesKey(key, 100)) {
				// Key 100 lowers menuSel by one, wrapping from 0 to 5; with no save records it
				// goes from 2 to 0, skipping item 1. Key 200 mirrors this, going from 0 to 2.
				lastSel = menuSel;
                if (menuSel > 0) {
                    if (Check.instance.getSaveRecordCount() <= 0 && menuSel == 2) menuSel = 0; else --menuSel;
                } else menuSel = 5;
            } else if (matchesKey(key, 200)) {
				lastSel = menuSel;
                if (menuSel < 5) {
                    if (Check.instance.getSaveRecordCount() <= 0 && menuSel == 0) menuSel = 2; else ++menuSel;
                } else menuSel = 0;
            }
            // drawMenuButtons redraws the lastSel slot plain and draws menuSel's frame.
            drawMenuButtons();
            repaint();
        } else if (screenState == 0) {
			// Any key on the first image opens the menu: menuImage is released, the marker and
			// text frames are loaded, and the title and items are drawn into frameImage.
			busy = true;
			screenState = 1;
			menuImage = null;
            try {
                hintImage = Image.createImage("/h.png");
                textRenderer = new Sprite("mmm");
            } catch (Exception e) {}
            drawTitle();
			drawMenuButtons();
			dirty = true;
			repaint();
        } else if (screenState == 2) {
            moveDir = 10;
            // Play keys draw into frameImage, clipped to the grid band below the header; the
            // cursor's cell is read fresh each time.
            screenGraphics = frameImage.getGraphics();
			screenGraphics.setClip(gridOffsetX, headerHeight, super.width, super.height - bottomBarHeight - headerHeight);
			cursorCol = cursor.getCell()[0];
			cursorRow = cursor.getCell()[1];
            if (matchesKey(key, 100)) {
                // Key 100 with cursorCol 0 scrolls back one row. When scrollRow is already 0, it
                // jumps to the end and puts the cursor on the board's last row. Otherwise the
                // cursor cell is repainted plain and the cursor moves to cursorCol - 1.
                moveDir = 0;
                tickCount = 100;
                if (cursorCol == 0) {
                    if (board.scrollRow != 0) { 
						board.scrollRow--;
                        board.setFirstRow(board.scrollRow);
                        sfxVolume = 1;
                    } else {
                        board.scrollToBottom();
                        sfxVolume = 1;
                        redrawNeeded = false;
						cursor.moveTo(board.rows - 1 - board.scrollRow, cursorRow);
                    }
                    
                } else {
                    board.paintCell(screenGraphics, cursorCol + board.scrollRow, cursorRow, -1, -1, 1);
                    cursor.moveTo(cursorCol - 1, cursorRow);
                }
				// The arrows reflect the new cursor offset. The early return skips the solved
				// check, which only the selection key reaches.
				board.paintScrollArrows(screenGraphics, cursor.getCell()[0], super.width);
                return;
            } else if (matchesKey(key, 200)) {
                // Key 200 on the board's last row returns the view to row 0. At lastRow it scrolls
                // forward one row; otherwise the cursor moves to cursorCol + 1.
                moveDir = 1;
                tickCount = 100;
                if (cursorCol + board.scrollRow == board.rows - 1) {
                    board.scrollRow = 0;
                    board.setFirstRow(board.scrollRow);
                    sfxVolume = 1;
                    cursor.moveTo(0, cursorRow);
                } else {
                    board.updateLastRow();
                    if (cursorCol + board.scrollRow == board.lastRow) {
                        board.scrollRow++;
                        board.setFirstRow(board.scrollRow);
                        sfxVolume = 1;
                    } else {
						board.paintCell(screenGraphics, cursorCol + board.scrollRow, cursorRow, -1, -1, 1);
                        cursor.moveTo(cursorCol + 1, cursorRow);
                    }
                }
				board.paintScrollArrows(screenGraphics, cursor.getCell()[0], super.width);
                return;
            } else if (matchesKey(key, 400)) {
                // Key 400 advances cursorRow, wrapping from gridSize - 1 to 0; key 300 below does
                // the reverse.
                moveDir = 2;
                tickCount = 100;
                board.paintCell(screenGraphics, cursorCol + board.scrollRow, cursorRow, -1, -1, 1);
                if (cursorRow == gridSize - 1) cursor.moveTo(cursorCol, 0); 
				else  cursor.moveTo(cursorCol, cursorRow + 1);
                return;
            } else if (keyCode == KEY_POUND && board.filledCount > board.cols) {
                // Allowed only while filledCount exceeds board.cols and uses remain. The play loop
                // is stopped and waited for, and then the state 11 thread runs the row animation.
                if (hintsLeft <= 0) return;
                --hintsLeft; 
                stopRun = true; 
                // wait for the game loop thread to finish
                while (worker.isAlive()) {
                    try { Thread.sleep(100); } catch (Exception e) {}
                }
                screenState = 11;
                worker = new Thread(this);
                worker.start();
                return;
            } else if (matchesKey(key, 300)) {
                moveDir = 3;
                tickCount = 100;
                board.paintCell(screenGraphics, cursorCol + board.scrollRow, cursorRow, -1, -1, 1);
				if (cursorRow == 0) cursor.moveTo(cursorCol, gridSize - 1); 
				else cursor.moveTo(cursorCol, cursorRow - 1);
                return;
            } else if (matchesKey(key, 10000)) {
                // Cells holding Integer.MAX_VALUE or 1000000 cannot be picked; pressing on one
                // cancels any selection and repaints the selected cell.
                if (board.getCell(cursorCol + board.scrollRow, cursorRow) == Integer.MAX_VALUE 
                 || board.getCell(cursorCol + board.scrollRow, cursorRow) == 1000000) {
                    if (hasSelection) {
						board.paintCell(screenGraphics, selRow, selCol, 1, 1, 1);
						hasSelection = false;
                    }
                    return;
                }
                // The first press records the board cell; a second press asks canConnect about the
                // pair.
                if (!hasSelection) {
                    hasSelection = true;
                    selRow = cursorCol + board.scrollRow;
                    selCol = cursorRow;
                } else {
                    matchPending = board.canConnect(cursorCol + board.scrollRow, cursorRow, selRow, selCol);
                    if (matchPending) {
                        // When both searches find a cell, findFlaggedCell's result wins, since its
                        // digit overwrites pairIndex.
                        pathCells = board.findHintCell(selRow, selCol, cursorCol + board.scrollRow, cursorRow);
						pathCells2 = board.findFlaggedCell(selRow, selCol, cursorCol + board.scrollRow, cursorRow); 
                        pairIndex = pathCells != null ? board.getCellDigit(pathCells[0], pathCells[1]) : 0;
                        pairIndex = pathCells2 != null ? board.getCellDigit(pathCells2[0], pathCells2[1]) : pairIndex;
                        screenGraphics.setClip(gridOffsetX, headerHeight, super.width, super.height - bottomBarHeight - headerHeight);
                        // There are three outcomes. A hint cell only reveals cells matching
                        // pairIndex, with no swap and no score. A flagged cell first fills visible
                        // empty cells, then swaps and scores. Otherwise the pair is swapped and
                        // scores 2.
                        if (pathCells != null) {
                            board.revealMatching(pairIndex);
                        } else if (pathCells2 != null) {
                            board.fillVisibleEmptyCells();
                            board.swapCells(cursorCol + board.scrollRow, cursorRow, selRow, selCol);
                            sfxVolume = 0;
                            totalCaught += 2;
                            needsFullDraw = true;
                        } else {
                            board.swapCells(cursorCol + board.scrollRow, cursorRow, selRow, selCol);
                            sfxVolume = 0;
                            totalCaught += 2;
                            needsFullDraw = true;
                        }
                        matchPending = false; hasSelection = false;
                    } else {
                        // A pair that cannot connect moves the selection to the cursor cell
                        // instead of clearing it.
                        matchPending = false;
						board.paintCell(screenGraphics, selRow, selCol, -1, -1, 1);
						selRow = cursorCol + board.scrollRow; selCol = cursorRow;
						sfxVolume = 0;
                    }
                }
            } else if (matchesKey(key, 1000)) {
                // Key 1000 compacts the board and redraws the background and rows.
                board.compact(true);
                drawBackground(screenGraphics, true);
                board.setFirstRow(board.scrollRow);
                sfxVolume = 1;
				board.paintScrollArrows(screenGraphics, cursor.getCell()[0], super.width);
                return;
            } else if (matchesKey(key, 2000)) {
                // Key 2000 pauses: the loop is told to stop without waiting, play images are
                // released, and the pause panel is drawn into frameImage.
                busy = true;
                screenState = 7;
                stopRun = true; bgImage = null; badImage = null; bubbleImage = null; umrImage = null; cepImage = null; 
                System.gc();
                try { Thread.sleep(10); } catch (Exception e) {}
                lastSel = 0;
                levelSel = 0;
                drawLevelSelect();
                drawPauseMenu(frameImage.getGraphics());
                repaint();
				dirty = true;
                busy = false;
                return;
            }

            // Reached only after the selection key; a solved board either advances the level or
            // ends the game.
            if (board.isSolved()) {
                busy = true;
                if (levelIndex < 9) {
                    stopRun = true;
                    System.gc();
                    // The loop must finish before the board is replaced, because its paints use
                    // board.
                    while (worker.isAlive()) {
                        try { Thread.sleep(100); } catch (Exception e) {}
                    }
                    ++levelIndex;
                    switch(levelIndex) {
                        case 4: hintsLeft = 1; break;
                        case 5: hintsLeft = 1; break;
                        case 6: hintsLeft = 2; break;
                        case 7: hintsLeft = 2; break;
                        case 8: hintsLeft = 3; break;
                        case 9: hintsLeft = 3; break;
                    }
                    nameRows = 5; nameCols = 5;
                    // The theme rises every level while it is 5 or less, and after that only on an
                    // even levelIndex. From theme 6, moving to levelIndex 5 keeps 6, and moving to
                    // 6 gives 7.
                    levelTheme = (levelTheme <= 5) ? ++levelTheme : ((levelIndex % 2 == 0) ? ++levelTheme : levelTheme);
                    board = null;
					board = new Board(gridOffsetX, headerHeight, cellSize, gridSize, levelTheme, super.height, bottomBarHeight, levelIndex);
					board.generate();
					board.setFirstRow(0);
					sfxVolume = 1;
					cursor.moveTo(0, 0);
					board.paintScrollArrows(screenGraphics, cursor.getCell()[0], super.width);
					// Only the left third of the header is redrawn, so the level number changes
					// without touching the timer or score.
					screenGraphics.setClip(0, 0, super.width / 3, headerHeight);
                    screenGraphics.drawImage(highlightImage, 0, 0, 20);
                    drawLevelNumber(screenGraphics);
                    // The new loop shows the caption for 1.5 s before play continues.
                    showLevelBanner = true;
                    stopRun = false;
                    worker = new Thread(this);
					worker.start();
					dirty = true;
                } else {
                    // Last level solved: the loop is told to stop, and frameImage shows the total
                    // time from formatTime and totalCaught in a 60 px band. State 8 then waits for
                    // key 2000.
                    stopRun = true;
					timeText = formatTime(elapsedTime);
                    drawBackground(screenGraphics, true);
                    screenGraphics.setColor(0x2C26A4);
                    screenGraphics.fillRect(0, (super.height/2) - 30, super.width, 60);
                    drawExitButton(screenGraphics);
                    Check.instance.resources.drawAligned("Полное время игры: " + timeText + ". Завалил тварей: " + totalCaught + ". ", frameImage, 1, (super.height/2) - Check.instance.menu.lineHeight);
                    screenState = 8;
                    nameRows = 5; nameCols = 5;
					dirty = true;
					repaint();
                }
                return;
            }
        } else if (screenState == 5) {
            // Key 2000 saves whichever records were earned and returns to a fresh menu. A time
            // record is the Check.state name bytes plus 4 time bytes; a score record is the name
            // plus 5 score digits.
            if (matchesKey(key, 2000)) {
				busy = true;
                if (savedFlag == true) {
                    byteBuf = new byte[Check.state + 4];
                    System.arraycopy(Check.buffer, 0, byteBuf, 0, Check.state);
					setTimeBytes(elapsedTime);
                    System.arraycopy(timeBytes, 0, byteBuf, Check.state, 4);
                    try { Check.instance.checkStore.writeRecord(byteBuf); } catch (Exception e) {}
					// The best values are re-read so the next game compares against the updated
					// stores.
					bestTime = Check.instance.checkStore.readRecord();
                }
                if (pendingSave == true) {
                    byteBuf = new byte[Check.state + 5];
                    System.arraycopy(Check.buffer, 0, byteBuf, 0, Check.state);
                    setScoreBytes(totalCaught);
                    System.arraycopy(timeBytes, 0, byteBuf, Check.state, 5);
                    try { Check.instance.scoreStore.writeRecord(byteBuf); } catch (Exception e) {}
                    bestScore = Check.instance.scoreStore.readBestScore();
                }
                savedFlag = false;
                pendingSave = false;
                try { hintImage = Image.createImage("/h.png"); } catch (Exception e) {}
                drawTitle();
				lastSel = 0; menuSel = 0; drawMenuButtons();
                screenState = 1; dirty = true;
                // Game state resets: no board, level 0 and score 0.
                board = null; levelIndex = 0; totalCaught = 0;
                needsFullDraw = true;
                levelTheme = Check.instance.getBoardRows();
                repaint();
                System.gc();

            } else if (matchesKey(key, 10000)) {
                // The selection key adds the cell's character to Check.buffer or deletes one.
                Check.buffer = buildName(nameCol, nameRow);
                drawNameBox();
                repaint();
            } else {
                if (matchesKey(key, 100)) {
                    // nameRow wraps from 3 to 0 and back. Row 3 has only cells 0 to 6, so nameCol
                    // is clamped to 6 there, and moving with key 400 past 6 wraps to 0.
                    nameRow = (nameRow > 0) ? --nameRow : 3;
                    if (nameRow == 3 && nameCol > 6) nameCol = 6;
                } else if (matchesKey(key, 200)) {
                    nameRow = (nameRow < 3) ? ++nameRow : 0;
                    if (nameRow == 3 && nameCol > 6) nameCol = 6;
                } else if (matchesKey(key, 400)) {
                    nameCol = (nameCol < 9) ? ++nameCol : 0;
                    if (nameRow == 3 && nameCol > 6)  nameCol = 0;
                } else if (matchesKey(key, 300)) {
                    nameCol = (nameCol > 0) ? --nameCol : (byte)9;
                    if (nameRow == 3 && nameCol > 6) nameCol = 6;
                }
                repaint();
            }

        } else if (screenState == 3) {
            // Key 1000 returns from the record list to the menu.
            if (matchesKey(key, 1000)) {
                screenState = 1;
				drawTitle();
				drawMenuButtons();
                repaint();
            }
        } else if (screenState == 6) {
            // Key 1000 resumes play with a new loop.
            if (matchesKey(key, 1000)) {
                screenState = 2;
				stopRun = false;
				worker = new Thread(this);
				worker.start();
            }
        } else if (screenState == 8) {
            // A time record is earned by beating bestTime, by having fewer than 3 stored times or
            // by a negative bestTime, and only under 3600000 ms, since setTimeBytes drops whole
            // hours. A score record is earned the same way against bestScore.
            if (matchesKey(key, 2000)) {
				busy = true;
                if ((elapsedTime < bestTime || Check.instance.checkStore.getRecordCount() < 3 || bestTime < 0) && elapsedTime < 3600000) savedFlag = true;
                if (totalCaught > bestScore || Check.instance.scoreStore.getRecordCount() < 3 || bestScore < 0) pendingSave = true;
                
                if (savedFlag|pendingSave) {
                    spriteImage = null; bgImage = null; badImage = null; bubbleImage = null; umrImage = null; cepImage = null;
                    // Name entry opens when either record is earned; otherwise the game resets
                    // straight to the menu.
                    screenState = 5;
                    drawNameEntry();
					dirty = true;
                    repaint();
                    return;
                }
                screenState = 1;
                nameRows = 5; nameCols = 5;
                lastKeyTime = 0l; elapsedTime = 0l;
				hasSelection = false; matchPending = false;
				try { hintImage = Image.createImage("/h.png"); } catch (Exception e) {}
				drawTitle();
				drawMenuButtons();
                levelIndex = 0; totalCaught = 0; needsFullDraw = true;
                levelTheme = Check.instance.getBoardRows();
				board = null;
				dirty = true; repaint();
                System.gc();
            }
        } else if (screenState == 7) {
            // A pending message means this key only dismisses it: the images reload and play
            // resumes with a new loop.
            if (!statusText.equals("")) {
                busy = true;
                statusText = "";
				screenState = 2;
				stopRun = false;
				drawBottomBar(screenGraphics);
                try {
                    spriteImage = Image.createImage("/s.png");
                    bgImage = Image.createImage("/bgud.png");
                    badImage = Image.createImage("/bbad.png");
                    bubbleImage = Image.createImage("/bi.png");
                    umrImage = Image.createImage("/umr.png");
                    cepImage = Image.createImage("/cep.png");
                } catch (Exception e) {};
				sfxVolume = 1;
				drawBackground(screenGraphics, true);
				worker = new Thread(this);
				worker.start();
				dirty = true;
				board.paintScrollArrows(screenGraphics, cursorCol, super.width);
            } else {
                // The selection key acts on levelSel. 0 saves the board to saveStore and shows a
                // message, 3 quits to a reset menu, 2 toggles musicOn and resumes, and 1 shows one
                // of two messages depending on whether findPair returns a pair.
                if (matchesKey(key, 10000)) {
                    if (levelSel == 0) {
                        busy = true;
                        Check.instance.saveStore.replaceRecord(board.toBytes());
                        statusText = "Сохранил, продолжай...";
                        dirty = true; repaint();
                    } else if (levelSel == 3) {
                        busy = true;
                        screenState = 1;
                        nameRows = 5; nameCols = 5;
                        lastKeyTime = 0l; elapsedTime = 0l;
						lastSel = 0; menuSel = 0;
						hasSelection = false; matchPending = false;
                        spriteImage = null; bgImage = null; badImage = null; 
                        bubbleImage = null; umrImage = null; cepImage = null;
						try { hintImage = Image.createImage("/h.png"); } catch (Exception e) {}
						drawTitle();
						drawMenuButtons();
                        levelIndex = 0; totalCaught = 0; needsFullDraw = true;
                        levelTheme = Check.instance.getBoardRows();
                        board = null;
						dirty = true; repaint();
                        System.gc();
                    } else if (levelSel == 2) {
                        busy = true;
                        musicOn = !musicOn;
                        statusText = "";
						screenState = 2;
						stopRun = false;
						drawBottomBar(screenGraphics);
                        try {
                            spriteImage = Image.createImage("/s.png");
                            bgImage = Image.createImage("/bgud.png");
                            badImage = Image.createImage("/bbad.png");
                            bubbleImage = Image.createImage("/bi.png");
                            umrImage = Image.createImage("/umr.png");
                            cepImage = Image.createImage("/cep.png");
                        } catch (Exception e) {};
						sfxVolume = 1;
						drawBackground(screenGraphics, true);
						worker = new Thread(this);
						worker.start();
						dirty = true;
						board.paintScrollArrows(screenGraphics, cursorCol, super.width);
                    } else if (levelSel == 1) {
                        busy = true;
                        if (board.findPair() != null) statusText = "Еще остались, ищи... ";
                        else statusText = "Добавь новых ";
                        repaint();
						dirty = true;
                    }
                    return;
                } else if (matchesKey(key, 100)) {
					lastSel = levelSel;
                    if (levelSel > 0) --levelSel;
                    else levelSel = 3;
                } else if (matchesKey(key, 200)) {
					lastSel = levelSel;
                    if (levelSel < 3) ++levelSel;
                    else levelSel = 0;
				} else if (matchesKey(key, 2000)) {
					// Key 2000 resumes play directly.
					busy = true;
					screenState = 2;
					drawBottomBar(screenGraphics);
                    try {
                        spriteImage = Image.createImage("/s.png");
                        bgImage = Image.createImage("/bgud.png");
                        badImage = Image.createImage("/bbad.png");
                        bubbleImage = Image.createImage("/bi.png");
                        umrImage = Image.createImage("/umr.png");
                        cepImage = Image.createImage("/cep.png");
                    } catch (Exception e) {};
					sfxVolume = 1;
					drawBackground(screenGraphics, true);
					stopRun = false;
					worker = new Thread(this);
					worker.start();
					dirty = true;
					statusText = "";
					board.paintScrollArrows(screenGraphics, cursorCol, super.width);
					return;
                }
				// Other keys redraw the pause panel with the new highlight.
				drawPauseMenu(screenGraphics);
                repaint();
            }
        } else if (screenState == 4) {
            // Key 1000 leaves help for the menu.
            if (matchesKey(key, 1000)) {
				screenState = 1;
				drawTitle();
				drawMenuButtons();
                repaint();
            } else if (matchesKey(key, 100)) {
                // Paging back lowers hintCount by lineCount - hintCount, clamped at 0: with
                // hintCount 10 and lineCount 22 it gives -2, so 0.
                if (hintCount <= 0) return;
                hintCount -= Check.instance.resources.lineCount - hintCount;
                if (hintCount <= 0) hintCount = 0;
                drawProgress(hintCount);
				drawFooter(frameImage.getGraphics());
                repaint(); 
            } else if (matchesKey(key, 200)) {
                // Paging forward stops once lineCount reaches hintLimit; otherwise the next page
                // starts at lineCount - 1, for example 21 after lineCount 22.
                if (Check.instance.resources.lineCount >= hintLimit) return;
                hintCount = Check.instance.resources.lineCount - 1;
				drawProgress(hintCount);
				drawFooter(frameImage.getGraphics());
                repaint(); 
            }
        }
    }
    
    /**
     * Removes every row that board.emptyRows() flags, then fixes the view and cursor. Each removal
     * shifts later rows up by one, so the flag at index i removes row i - removed: flags at 2 and
     * 5 remove row 2 and then row 4.
     */
    public void applySelection() {
        if (board.filledCount == 0) return;
        selectedFlags = board.emptyRows();
        anySelected = false;
        int removed = 0;

        for (int i = 0; i < selectedFlags.length; i++) {
            if (selectedFlags[i]) {
                if (anySelected) board.removeRow(i - removed); else board.removeRow(i);
                ++removed;
                anySelected = true;
                sfxVolume = 1;
            }
        }

        // After removals the background is redrawn. If scrollRow is past the last row, the view
        // jumps to the end for a one-off visible-only paint, and cursorCol is clamped as in the
        // state 11 animation.
        if (anySelected) {
            drawBackground(frameImage.getGraphics(), true);
            if (board.scrollRow <= board.rows - 1) { 
                redrawNeeded = true;
            } else {
                board.scrollToBottom();
                redrawNeeded = false;
            }
            if ( cursorCol + board.scrollRow + 1 >= board.rows) cursorCol = board.rows - board.scrollRow - 1;
            if (cursorCol < 0) cursorCol = 0;
            cursor.moveTo(cursorCol, cursorRow);
        }
        // The arrows are repainted even when nothing was removed.
        board.paintScrollArrows(frameImage.getGraphics(), cursorCol, super.width);
    }

	/**
	 * Play frame surround: tiled background, header, bottom bar and level number.
	 */
	public void drawGameScreen(Graphics g) {
		drawBackground(g, true);
        g.drawImage(highlightImage, 0, 0, 20);
        drawBottomBar(g);
		drawLevelNumber(g);
	}

    /**
     * Bottom bar with frame 22 at the left and frame 36 right-aligned, each centred vertically in
     * the bar.
     */
    public void drawBottomBar(Graphics g) {
        g.setClip(0, super.height - bottomBarHeight, super.width, bottomBarHeight);
        g.drawImage(downImage, 0, super.height - bottomBarHeight, 20);
        textRenderer.draw(g, 22, 5, super.height - bottomBarHeight+(bottomBarHeight - textRenderer.frameHeight(22))/ 2);
        textRenderer.draw(g, 36, super.width -5 -textRenderer.frameWidth(36), super.height-bottomBarHeight+(bottomBarHeight-textRenderer.frameHeight(36))/2);
    }

    /**
     * Bottom bar with only frame 20, right-aligned; the vertical centring uses frame 23's height.
     */
    public void drawExitButton(Graphics g) {
        g.drawImage(downImage, 0, super.height-bottomBarHeight, 20);
        textRenderer.draw(g, 20, super.width-5-textRenderer.frameWidth(20), super.height-bottomBarHeight+(bottomBarHeight-textRenderer.frameHeight(23))/2);
    }

    /**
     * Formats milliseconds as three minute digits, a colon and two second digits: 754000 is 12
     * minutes 34 seconds and gives "012:34".
     */
    public String formatTime(long a) {
        return ""+a/60000/100+"" 
                 +(a/60000/10%10)+""
                 +(a/60000%10)+":"
                 +((a-a/60000*60000)/1000/10)+""
                 +((a-a/60000*60000)/1000%10);
    }

    /**
     * Stores the minutes and seconds of a, after removing whole hours of elapsedTime, as four
     * digits each offset by 15 into timeBytes[0..3]; both callers pass elapsedTime. For 3754000
     * ms, 154000 remains, giving 2:34 and bytes 15, 17, 18, 19. timeBytes[4] is left untouched.
     */
    public void setTimeBytes(long a) {
        a -= (elapsedTime/3600000)*3600000;
        timeBytes[0] = (byte)(a/60000/10+15);
        timeBytes[1] = (byte)(a/60000%10+15);
        timeBytes[2] = (byte)((a-a/60000*60000)/1000/10+15);
        timeBytes[3] = (byte)((a-a/60000*60000)/1000%10+15);
    }

    /**
     * Writes the last five decimal digits of a, most significant first, as raw values 0 to 9 into
     * timeBytes: 1234 becomes 0, 1, 2, 3, 4.
     */
    public void setScoreBytes(long a) {
        timeBytes[4] = (byte)(a % 10);
        timeBytes[3] = (byte)(a % 100 / 10);
        timeBytes[2] = (byte)(a % 1000 / 100);
        timeBytes[1] = (byte)(a % 10000 / 1000);
        timeBytes[0] = (byte) (a % 100000 / 10000);
    }

    /**
     * Lists up to three time records. Each record's name part (all but the last 4 bytes) is drawn
     * after its number, followed by the two minute bytes and two second bytes with byte 25 between
     * the pairs. Rows are lineHeight apart, starting 10 px under the header.
     */
    public void drawSavedRecords(Graphics g) {
        int t = 0;
		try { t = Check.instance.checkStore.openStore().getNumRecords(); } catch (Exception e1) {}
        int j = (t > 3) ? 3 : t;
        drawHeader(g, true);
		if (j == 0) return;
        try {
            byte[][] b = Check.instance.checkStore.readRecords();
            for (int i = 0; i < j; i++) {
                byteBuf = null;
                byteBuf = new byte[b[i].length - 4];
                System.arraycopy(b[i], 0, byteBuf, 0, b[i].length - 4);
                Check.instance.resources.drawText("" + (i + 1) + ". ", frameImage, 0,
                        headerHeight + 10 + (i) * Check.instance.menu.lineHeight, 7);
                Check.instance.resources.drawBytesAligned(byteBuf, frameImage, 0,
                        headerHeight + 10 + (i) * Check.instance.menu.lineHeight, 0, 20);
                byteBuf = null;
                byteBuf = new byte[5];
                System.arraycopy(b[i], b[i].length - 4, byteBuf, 0, 2);
                byteBuf[2] = 25;
                System.arraycopy(b[i], b[i].length - 2, byteBuf, 3, 2);
                Check.instance.resources.drawBytesWrapped(byteBuf, frameImage, 2, headerHeight+10+i*Check.instance.menu.lineHeight, 0, 0, super.width - 7, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byteBuf = null;
    }

    /**
     * Lists up to three score records. The name is all but the last 5 bytes, and leading zero
     * digits of the score are dropped before each digit is shifted by 15: 0, 0, 1, 2, 0 gives s =
     * 2 and draws 1, 2, 0. A score of 0 leaves an empty buffer.
     */
    public void drawLoadRecords(Graphics g) {
        int t = 0, s = 0;
        try { t = Check.instance.scoreStore.openStore().getNumRecords(); } catch (Exception e1) {}
        int j = (t > 3) ? 3 : t;
        drawHeader(g, true);
        if (j == 0) return;
        try {
            byte[][] b = Check.instance.scoreStore.readRecords();
            for (int i = 0; i < j; i++) {
                byteBuf = null;
                byteBuf = new byte[b[i].length - 5];
                System.arraycopy(b[i], 0, byteBuf, 0, b[i].length - 5);
                Check.instance.resources.drawText("" + (i + 1) + ". ", frameImage, 0,
                        headerHeight + 10 + (i) * Check.instance.menu.lineHeight, 7);
                Check.instance.resources.drawBytesAligned(byteBuf, frameImage, 0,
                        headerHeight + 10 + (i) * Check.instance.menu.lineHeight, 0, 20);
                // count the leading zero digits of the stored score
                for (int k = 0; k < 5; k++) {
                    if (k == 0 && b[i][b[i].length - 5] == 0) {
                        ++s;
                        continue;
                    }
                    if (s == k && b[i][b[i].length - 5 + k] == 0) ++s;
                }
                byteBuf = null;
                byteBuf = new byte[5 - s];
                for (int k = 0; k < 5 - s; k++) byteBuf[k] = (byte)(b[i][b[i].length - 5 + s + k] + 15);
                Check.instance.resources.drawBytesWrapped(byteBuf, frameImage, 2, headerHeight+10+i*Check.instance.menu.lineHeight, 0, 0, super.width - 7, 0);
                // s restarts for each record.
                s = 0;
            }
        } catch (Exception e) { e.printStackTrace(); }
        byteBuf = null;
    }

    /**
     * Common frame for the record, help and name screens: background, both bars and part4Image,
     * with frame 23 at the bottom left when a is true or frame 20 at the bottom right otherwise.
     * part4Image is released afterwards.
     */
    public void drawHeader(Graphics g, boolean a) {
		int maxScore = layout.maxScore;
        if (part4Image == null) {
            try { part4Image = Image.createImage("/p4.png"); } catch (Exception e) {}
        }
        drawBackground(g, true);
        g.drawImage(downImage, 0, super.height-bottomBarHeight, 20);
        g.drawImage(highlightImage, 0, 0, 20);
        g.drawImage(part4Image, super.width / 2 - maxScore / 3, 0, 20);
        if (a) textRenderer.draw(g, 23, 5, super.height-bottomBarHeight+(bottomBarHeight-textRenderer.frameHeight(23))/2);
        else textRenderer.draw(g, 20, super.width-5-textRenderer.frameWidth(20), super.height-bottomBarHeight+(bottomBarHeight-textRenderer.frameHeight(23))/2);
        part4Image = null;
    }

    /**
     * Draws the label and keyboard into frameImage and resets the cursor to cell (0, 0). With
     * height 208, nameBarHeight is lineHeight + 15.
     */
    public void drawNameEntry() {
        int nameBarHeight = Check.instance.menu.lineHeight + super.height * 4 / 55;
        drawHeader(frameImage.getGraphics(), false);
        nameRow = nameCol = 0;
        Check.instance.resources.drawWrappedText("Имя:", frameImage, 2, nameBarHeight, 0, 0, (super.width>>1) - 4);
        nameY = (byte)(nameBarHeight+Check.instance.menu.lineHeight+super.height * 2 / 55);
        drawNameBox();
        // Ten cells across; nameX centres them and points at the first cell's centre. For width
        // 176, nameCellW is 17 and nameX is 3 + 8 = 11.
        nameCellW = (byte) (super.width / 10);
        nameX = (byte)(((super.width - nameCellW * 10) >> 1) + (nameCellW >> 1));
        int offsetY = 0;
        byte[] b = new byte[1];
        // digits row
        for (int i = 15; i < 25; i++) {
            b[0] = (byte)i;
            Check.instance.resources.drawBytesAligned(b, frameImage, 0, nameY+offsetY, 0, nameCellW*(i-15)+nameX);
        }
        offsetY += Check.instance.menu.lineHeight+2;
        int k = 0;
        // letter rows, ten per row
        for (int i = 32; i < 58; i++) {
            b[0] = (byte)i;
            Check.instance.resources.drawBytesAligned(b, frameImage, 0, nameY+offsetY+(Check.instance.menu.lineHeight+2)*k, 0, nameCellW*(i-32-k*10)+nameX);
            // k moves on after codes 41 and 51, so the rows hold 32 to 41, 42 to 51 and 52 to 57.
            if ((i-32+1) % 10 == 0) ++k;
        }
        // Code 27 goes in column 6 of the last row, the cell buildName treats specially.
        b[0] = 27;
        Check.instance.resources.drawBytesAligned(b, frameImage, 0, nameY+offsetY+(Check.instance.menu.lineHeight+2)*k, 0, nameCellW*(26-k*10)+nameX);
        b = null;
    }

    /**
     * Clears the right half of the label line and draws the current Check.state bytes of
     * Check.buffer there.
     */
    private void drawNameBox() {
        screenGraphics = frameImage.getGraphics();
        screenGraphics.setColor(0x667689);
        screenGraphics.fillRect(super.width>>1, nameY-Check.instance.menu.lineHeight-super.height * 2 / 55, super.width>>1, Check.instance.menu.lineHeight+1);
        if (Check.state > 0)
            Check.instance.resources.drawBytesAligned(Check.buffer, frameImage, 0, nameY-Check.instance.menu.lineHeight-super.height * 2 / 55, 0, (2 + super.width) >> 1);
        screenGraphics = null;
    }

    /**
     * Returns the name after one keyboard press and sets Check.state to its length. Row 0 gives
     * digit codes hIndex + 15, and rows 1 to 3 give hIndex + 32 + (vIndex - 1) * 10, so column 4
     * of row 2 gives 46. At 8 bytes the buffer is returned unchanged.
     */
    private byte[] buildName(byte hIndex, byte vIndex) {
        byte[] buf = new byte[0];
        // the seventh cell of the last row deletes a character
        if (hIndex == 6 && vIndex == 3) {
            if (Check.state > 0) {
                // Deleting the only byte leaves the empty array, and Check.state drops to 0.
                if (Check.state > 1) {
                    buf = new byte[Check.state - 1];
                    System.arraycopy(Check.buffer, 0, buf, 0, buf.length);
                }
                --Check.state;
            }
        } else {
            if (Check.state < 8) {
                buf = new byte[Check.state + 1];
                if (Check.state > 0) System.arraycopy(Check.buffer, 0, buf, 0, Check.state);
                if (vIndex == 0) buf[Check.state] = (byte)(hIndex + 15);
                else  buf[Check.state] = (byte)(hIndex + 32 + (vIndex - 1) * 10);
                ++Check.state;
            } else buf = Check.buffer;
        }
        return buf;
    }

    /**
     * Title screen in frameImage: background, bottom bar, menu panel and items, with the four part
     * images placed around the panel from layout.maxScore and layout.timeLimit. The part images
     * are then released and a collection requested.
     */
    public void drawTitle() {
        int maxScore = layout.maxScore;
        int timeLimit = layout.timeLimit;
        try {
            part1Image = Image.createImage("/p1.png");
            part2Image = Image.createImage("/p2.png");
            part3Image = Image.createImage("/p3.png");
            part4Image = Image.createImage("/p4.png");
        } catch (Exception e) { e.printStackTrace(); }
        screenGraphics = frameImage.getGraphics();
        drawBackground(screenGraphics, false);
        screenGraphics.drawImage(downImage, 0, super.height-bottomBarHeight, 20);
		drawMenuButtons(screenGraphics);
        screenGraphics.setClip(0, 0, super.width, super.height);
        screenGraphics.drawImage(part1Image, 
                         super.width/2 - maxScore/2 + 20, (super.height - bottomBarHeight)/2 - timeLimit/2 - 2, 17);
        screenGraphics.drawImage(part2Image, super.width/2 - maxScore/2, super.height-bottomBarHeight, 20);
        screenGraphics.drawImage(part3Image, super.width/2 + maxScore/3, super.height-bottomBarHeight, 3);
        screenGraphics.drawImage(part4Image, super.width/2 + maxScore/2 - 10, (super.height - bottomBarHeight)/2 - timeLimit/2 - 2, 17);
        part1Image = null; part2Image = null; part3Image = null; part4Image = null; screenGraphics = null;
        System.gc();
    }

	/**
	 * Touches only two menu slots. The clip is set to lastSel's slot, so the panel fill erases
	 * just that slot before its plain frame lastSel + 10 is drawn; then frame menuSel is drawn at
	 * menuSel's slot. menuTop centres six items with five layout.rows gaps above the bottom bar.
	 */
	public void drawMenuButtons() {	
		int menuTop = (super.height-bottomBarHeight-6*textRenderer.frameHeight(1)-5*layout.rows)/2;
        screenGraphics = frameImage.getGraphics();
        screenGraphics.setClip((super.width-textRenderer.frameWidth(0))/2 - 1, 
                            menuTop+lastSel*(textRenderer.frameHeight(1)+layout.rows)-1, 
                       textRenderer.frameWidth(lastSel)+2, textRenderer.frameHeight(lastSel)+2);
        screenGraphics.setColor(0);
        screenGraphics.drawRect((super.width-layout.maxScore)/2 - 1, 
		                      ((super.height-bottomBarHeight)-layout.timeLimit)/2 - 1, layout.maxScore+1, layout.timeLimit+1);
        screenGraphics.setColor(0x455A6F);
        screenGraphics.fillRect((super.width-layout.maxScore)/2, 
		                      ((super.height-bottomBarHeight)-layout.timeLimit)/2, layout.maxScore, layout.timeLimit);
		textRenderer.draw(screenGraphics, lastSel+10, (super.width-textRenderer.frameWidth(10))/2, menuTop+lastSel*(textRenderer.frameHeight(1)+layout.rows));
                textRenderer.draw(screenGraphics, menuSel, (super.width-textRenderer.frameWidth(0))/2 - 1, menuTop+menuSel*(textRenderer.frameHeight(1)+layout.rows)-1);
    }

	/**
	 * Pause-menu counterpart: four items centred in the whole height with three gaps, plain frames
	 * 16 to 19 and highlighted frames 6 to 9, then the bottom bar with frame 20.
	 */
	public void drawPauseMenu(Graphics g) {
		int menuTop = (super.height-4*textRenderer.frameHeight(1) - 3*layout.rows)/ 2;
		g.setClip((super.width-textRenderer.frameWidth(lastSel+16))/2 - 1, 
		             menuTop+lastSel*(textRenderer.frameHeight(1) + layout.rows)-1, 
		              textRenderer.frameWidth(lastSel+16)+2, textRenderer.frameHeight(lastSel+16)+2);
		g.setColor(0);
		g.drawRect((super.width-layout.maxScore)/2 - 1,
		                      (super.height-layout.timeLimit)/2 - 1, layout.maxScore+1, layout.timeLimit+1);
		g.setColor(0x455A6F);
		g.fillRect((super.width-layout.maxScore)/2,
		                      (super.height-layout.timeLimit)/2, layout.maxScore, layout.timeLimit);
		textRenderer.draw(g, lastSel+16, (super.width-textRenderer.frameWidth(lastSel+16))/ 2, menuTop + lastSel*(textRenderer.frameHeight(1)+layout.rows));
                  textRenderer.draw(g, levelSel+6, (super.width-textRenderer.frameWidth(levelSel+6))/2 - 1, menuTop+levelSel*(textRenderer.frameHeight(1)+layout.rows)-1);
        g.drawImage(downImage, 0, super.height-bottomBarHeight, 20);
        textRenderer.draw(g, 20, super.width-5-textRenderer.frameWidth(20), super.height-bottomBarHeight+(bottomBarHeight-textRenderer.frameHeight(20))/2);
	}

	/**
	 * The next paint returns to Check.instance.savedState, and stopRun lets a running play loop
	 * end first.
	 */
	public void requestRepaint() { screenState = 9; stopRun = true; }

	/**
	 * Draws frame 24, then the digit frame levelIndex + 26, so level 0 shows frame 26, the digit
	 * 1. levelIndex 9 shows frames 26 and 25, the digits 1 and 0.
	 */
	public void drawLevelNumber(Graphics g) {
		textRenderer.draw(g, 24, 5, (headerHeight-textRenderer.frameHeight(24))/2);
		if (levelIndex < 9) textRenderer.draw(g, levelIndex + 26, 7+textRenderer.frameWidth(24), (headerHeight-textRenderer.frameHeight(24))/2);
		else {
            textRenderer.draw(g, 26, 7+textRenderer.frameWidth(24), (headerHeight - textRenderer.frameHeight(24))/2);
            textRenderer.draw(g, 25, 7+ textRenderer.frameWidth(24) + textRenderer.frameWidth(26) +1, (headerHeight - textRenderer.frameHeight(24))/2);
        }
	}

	/**
	 * Redraws the clock at the header's right: the header image erases the area, then the minute
	 * digits, separator frame 35 and second digits are drawn. timeBytes hold digit + 15, so adding
	 * 10 selects digit frames 25 to 34.
	 */
	public void drawTimer(Graphics g) {
		setTimeBytes(elapsedTime);
		g.setClip(super.width-5-5*(textRenderer.frameWidth(25)+1), 0, super.width, headerHeight);
        g.drawImage(highlightImage, 0, 0, 20);
        textRenderer.draw(g, timeBytes[0]+10, super.width-5-5*textRenderer.frameWidth(25), (headerHeight-textRenderer.frameHeight(26))/2);
        textRenderer.draw(g, timeBytes[1]+10, super.width-5-4*textRenderer.frameWidth(25), (headerHeight-textRenderer.frameHeight(26))/2);
        textRenderer.draw(g, 35, super.width-5-3*textRenderer.frameWidth(25) +2, (headerHeight-textRenderer.frameHeight(26))/2);
        textRenderer.draw(g, timeBytes[2]+10, super.width-5-3*textRenderer.frameWidth(25) + 4 + textRenderer.frameWidth(35), (headerHeight-textRenderer.frameHeight(26))/2);
        textRenderer.draw(g, timeBytes[3]+10, super.width-5-2*textRenderer.frameWidth(25) + 4 + textRenderer.frameWidth(35), (headerHeight-textRenderer.frameHeight(26))/2);
	}

	/**
	 * Draws totalCaught at x = a, shifted left one digit width for every four digits, after
	 * wideImage, whose right edge sits at a. The loop starts from the last digit: for 46, j = 2
	 * draws 6 at a + 2w - w/2 and j = 1 draws 4 at a + w - w/2.
	 */
	public void drawScore(Graphics g, int a, int b) {
		int i = 0, j = 0;
		String s = String.valueOf(totalCaught);
		int length = s.length();
		a -= (length / 4) * textRenderer.frameWidth(25);
		g.setClip(a-wideImage.getWidth(), b, wideImage.getWidth() + 6 * textRenderer.frameWidth(25), headerHeight);
		g.drawImage(highlightImage, 0, 0, 20);
		g.drawImage(wideImage, a - wideImage.getWidth(), headerHeight / 2, 6);
		j = length;
		while (j > 0) {
		i = (((length - j) == 0) ? 1 : intPower(10, length - j));
		textRenderer.draw(g, (int)((totalCaught/ i % 10) + 25), a+j*textRenderer.frameWidth(j+25)-textRenderer.frameWidth(j+25)/2, b+(headerHeight-textRenderer.frameHeight(j+25))/ 2);
		--j;
		}
	}

	/**
	 * Computes a to the power b by repeated multiplication; a b of 0 or less gives 1, and large
	 * results overflow int.
	 */
	public int intPower(int a, int b) {
		int k = 1;
		for (int i = 0; i < b; i++) k *= a;
		return k;
	}
	/**
	 * Draws the panel on g and the six items on screenGraphics, which is the same object at the
	 * call in drawTitle.
	 */
	public void drawMenuButtons(Graphics g) {
	        int menuTop = (super.height - bottomBarHeight - 6 * textRenderer.frameHeight(1) - 5 * layout.rows) / 2;
                g.setColor(0);
                g.drawRect((super.width - layout.maxScore) / 2 - 1, ((super.height - bottomBarHeight) - layout.timeLimit) / 2 - 1, layout.maxScore + 1, layout.timeLimit + 1);
                g.setColor(0x455A6F);
                g.fillRect((super.width - layout.maxScore) / 2, ((super.height - bottomBarHeight) - layout.timeLimit) / 2, layout.maxScore, layout.timeLimit);
		// the second item is shown only when a saved game exists
		for (int i = 0; i < 6; i++) {
			if (i == 1 && Check.instance.saveStore.getRecordCount() == 0) continue;
			textRenderer.draw(screenGraphics, i + 10, (super.width - textRenderer.frameWidth(0)) / 2, menuTop + i * (textRenderer.frameHeight(1) + layout.rows));
		}
	}

	/**
	 * Full pause panel with four plain items in frameImage, then the clip is reset and the bottom
	 * bar drawn.
	 */
	public void drawLevelSelect() {
		int menuTop = (super.height - 4 * textRenderer.frameHeight(1) - 3 * layout.rows) / 2;
		screenGraphics = frameImage.getGraphics();

                screenGraphics.setColor(0);
		screenGraphics.drawRect((super.width-layout.maxScore)/2 - 1,
		                      (super.height-layout.timeLimit)/2 - 1, layout.maxScore+1, layout.timeLimit+1);
                screenGraphics.setColor(0x455A6F);
		screenGraphics.fillRect((super.width-layout.maxScore)/2,
		                      (super.height-layout.timeLimit)/2, layout.maxScore, layout.timeLimit);
		for (int i = 0; i < 4; i++)
                    textRenderer.draw(screenGraphics, i + 16, (super.width-textRenderer.frameWidth(i+16))/2,
		                                  menuTop+i*(textRenderer.frameHeight(1)+layout.rows));
		    screenGraphics.setClip(0, 0, super.width, super.height);
                    screenGraphics.drawImage(downImage, 0, super.height-bottomBarHeight, 20);
	}

	/**
	 * Redraws the help page: background, then helpBytes wrapped from line a between the header and
	 * the bottom bar with 5 px margins.
	 */
	public void drawProgress(int a) {
		drawBackground(frameImage.getGraphics(), true);
		Check.instance.resources.drawBytesWrapped(helpBytes, frameImage, 0, headerHeight+5, a, 5, super.width-5, super.height-bottomBarHeight -5);
	}

	/**
	 * Draws nothing when the text fits one page. Otherwise scoreImage is centred in the bar and
	 * clipped to its lower half on the first page, to its upper half once lineCount reaches
	 * hintLimit, and shown whole in between.
	 */
	public void drawFooter(Graphics g) {
                if (hintCount == 0 && Check.instance.resources.lineCount == hintLimit) return;
		int w = scoreImage.getWidth();
		int h = scoreImage.getHeight();
		g.setClip((super.width/ 2)-w/2, super.height-bottomBarHeight, w, bottomBarHeight);
		g.drawImage(downImage, super.width/2, super.height-(bottomBarHeight/2), 3);
                if (hintCount == 0) {
			g.setClip((super.width/2) - w/2, super.height-(bottomBarHeight/2), w, h/2);
			g.drawImage(scoreImage, super.width/2, super.height-(bottomBarHeight/2), 3);
                } else if (Check.instance.resources.lineCount >= hintLimit ) {
        		g.setClip((super.width/2) - w/2, super.height-(bottomBarHeight/2)-h/2, w, h/2);
        		g.drawImage(scoreImage, super.width/2, super.height-(bottomBarHeight/2), 3);
                } else {
                        g.setClip((super.width/2) - w/2, super.height-(bottomBarHeight/2)-h/2, w, h);
        		g.drawImage(scoreImage, super.width/2, super.height-(bottomBarHeight/2), 3);
                }
	}
}
