/*
 * Runs a board game on a MIDP canvas as a state machine. The byte field state decides what paint
 * draws, what run does on the worker thread and how keyPressed reacts. Most screens are drawn into
 * the off-screen buffer image, which paint copies to the screen, and a few overlays are drawn
 * straight onto the screen Graphics. Play runs as a 100 ms loop on a worker thread until paused is
 * set. Handlers stop it by setting paused and waiting for the thread to die, then change state and
 * start a new Thread on this object. Records, saves and text drawing go through the shared
 * Check.instance, while Board holds the cells and paints them into the buffer.
 */
package ru.zennovia.game;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import ru.zennovia.sms.SmsSender;
import ru.zennovia.sound.MidiPlayer;

public class MainCanvas extends ru.zennovia.engine.GameCanvas implements Runnable {
   /**
    * Built once when the instance is created, before the constructor body runs, so Check.instance
    * must already be a MIDlet by then. It joins fixed text with the request_code, request_number
    * and request_price application properties, and drawConfirm wraps and draws it.
    */
   private String helpText = "\u042d\u0442\u043e \u0434\u0435\u043c\u043e\u043d\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f, \u0435\u0435 \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u0438 \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u044b. \u0427\u0442\u043e\u0431\u044b \u0437\u0430\u043a\u0430\u0437\u0430\u0442\u044c \u043f\u043e\u043b\u043d\u0443\u044e \u0432\u0435\u0440\u0441\u0438\u044e \u0438\u0433\u0440\u044b \u043e\u0442\u043f\u0440\u0430\u0432\u044c\u0442\u0435 SMS-\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0441 \u0442\u0435\u043a\u0441\u0442\u043e\u043c \""
           + ((MIDlet) Check.instance).getAppProperty("request_code")
           + "\" \u043d\u0430 \u043d\u043e\u043c\u0435\u0440 "
           + ((MIDlet) Check.instance).getAppProperty("request_number") + ".\n \n"
           + "\u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0437\u0430\u043a\u0430\u0437\u0430 "
           + ((MIDlet) Check.instance).getAppProperty("request_price")
           + ".\n \u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c SMS? \n";
   /**
    * Created afresh for each new game, continued game and new stage, and set to null whenever play
    * ends; the state 2, 10 and 11 paths of paint and run dereference it.
    */
   protected Board board;                  // all logic connected with board here
   /**
    * Built in tick; its columns value sets the board width, and its rows and cols values set the
    * gap and extra offset used to place menu items and the menu HUD image.
    */
   public Config menu;                 // object containing offsets to display menus correctly
   

    // image resources
    protected Image spriteSheet;
    /**
     * The six game images spriteSheet, backgroundImage, badBackground, bulletImage, umrImage and
     * cepImage are loaded when play starts or resumes and set to null when play ends. Pausing
     * drops all but spriteSheet, so code reached only in play must not run while paused.
     */
    protected Image cepImage;
    /**
     * Drawn by drawScore just left of the score digits, vertically centred in the header.
     */
    protected Image checkImage;
    /**
     * Drawn only at x 0 by drawBackground, so it has to span the screen width to cover the
     * background.
     */
    protected Image waterTile;
    protected Image downButton;      // bottom bar
    protected Image header;          // top bar
    protected Image hudImage;        // main menu selector
    protected Image scrollImage;
    /**
     * Its width sets where the state 10 sweep starts and which column the fill has reached.
     */
    protected Image bulletImage;
    /**
     * Drawn centred as the base of the menu screens; its width and height also place the 1x1
     * images in drawFrame and drawScreenBase.
     */
    protected Image blankImage;
    protected Image leftImage;
    protected Image rightImage;
    protected Image topImage;
    protected Image tempImage;
    protected Image menuImage;       // splash screen
    protected Image umrImage;
    protected Image backgroundImage;
    protected Image badBackground;

    public static MainCanvas instance;      // reference to itself
    /**
     * Loaded from "mmm" by the first key on the splash screen. Menu, footer, timer, level and
     * score drawing all index its frames, so none of them may run before that key.
     */
    private Sprite font;         // glyphs to construct text
    

    // int variables
    private int boardSize,                  //set board size
            columns = 6;
    /**
     * cellX is the cursor's row within the visible window and cellY its column; the board row is
     * cellX + board.scrollRow. pairDigit holds the digit read from a matched path cell for
     * revealMatching.
     */
    int cellX,cellY,pairDigit;           // coordinates of cursor and paired digits 
    /**
     * helpLine is the first wrapped line shown on the help screen; helpLineCount is the total line
     * count from wrapBytes and stops forward scrolling.
     */
    private int helpLine,
            helpLineCount;
            
    /**
     * Always 1944 bytes after loadHelp; bytes past the read text stay zero.
     */
    private byte[] helpBytes ;     // help text loaded from /H.txt
    /**
     * Shared by two animations: in state 10 it is the bullet's x, counting down from the screen
     * size plus the bullet width, and in state 11 it is the band size, rising to 4 then falling.
     */
    int slideOffset = 4;                  // offset to slide rows correctly
    /**
     * Static, so it outlives each Board; it grows by 2 per swap and is reset to 0 whenever play
     * ends and the menu returns.
     */
    protected static long          fragCount  = 0;    // score
    /**
     * Row and column pairs returned by findHintCell and findFlaggedCell, or null when none is
     * found.
     */
    int[] pathX, pathY;

    /**
     * Zero-based; the caption shows stage + 1, and solving stage 9 ends the game instead of
     * advancing.
     */
    protected byte stage = 0;               // current stage of the game
    /**
     * Static and recomputed in tick from the horizontal size divided by columns.
     */
    public static int cellSize = 10;    // size of cells in the board
    /**
     * footerHeight and headerHeight are the heights of the downButton and header images, read in
     * tick; offsetX centres the columns horizontally.
     */
    private int footerHeight,        // height of the bottom bar
                headerHeight = 0,       // height of the top bar
                offsetX = 0;            // offset to display block correctly
    /**
     * selRow is an absolute board row with scrollRow already added, and selCol is a column.
     */
    protected int selRow = -1,selCol = 0;

    
    protected boolean selected = false; // if tile is selected or no
    private boolean matched =false;
    /**
     * Built in tick with headerHeight and offsetX; getCell returns the visible row first and the
     * column second.
     */
    private Cursor cursor;
    private String timeText;
    /**
     * Created with width super.height and height super.width, which is how this class uses those
     * two fields throughout: super.height for horizontal extents and super.width for vertical
     * ones.
     */
    private Image buffer;
    /**
     * busy is set by each screen change and cleared either by run or by paint once dirty is set.
     */
    boolean selDrawn = false,
            busy = false;               // input is blocked while busy
    
    /**
     * Indexed by board row as it was before any row is removed.
     */
    boolean[] flags;                   // flags if a row was cleared
    /**
     * When false, the next state 2 paint uses paintVisible instead of paintRows and then sets it
     * back to true, so false lasts one frame.
     */
    private boolean needRedraw = true,    // if whole rows repaint is needed
            extraFlag = false;
    boolean anyFlagged = false;         // if any row is flagged
    
    /**
     * ticks grows by 100 per play loop step, bullet step and row-clear step and resets to 0 on a
     * new game; formatTime and splitTimeDigits read it as milliseconds. savedTime and savedScore
     * are the best results from checkStore and scoreStore, compared in state 8.
     */
    protected long                    // stuff connected with time
            ticks = 0,                 // stores time passed since the start of the game
            lastKeyTime = 0,              // last time when key was pressed
            savedTime = 0,                // result loaded from Best Results in the main menu
            savedScore = 0;

    private int frameTick = 0;
    private byte moveMode = 10;           // direction of move of the board
    /**
     * Gates the request confirm screen that can replace the next stage from stage 1 on.
     */
    private boolean canContinue = false;
    /**
     * Screen codes used by paint, run and keyPressed: 0 splash, 1 main menu, 2 play, 3 records, 4
     * help, 5 name entry, 6 waits for key 1000 to resume play, 7 pause menu, 8 final result, 9
     * restore after showMenu, 10 bullet sweep, 11 row removal, 20 request confirm and sending.
     */
    protected byte state = 0;             // current screen of the game
    /**
     * nameY, titleX and charWidth are bytes, so layout positions computed for them must stay
     * within 127 or the cast wraps them.
     */
    byte    nameY        ,      // coordinates
            titleX       ,      //    
            charWidth    ,      // width of the character
            charCol      ,      // index of column of current letter 
            charRow      ,      // index of row of current letter
            spareByte    ,
            menuIndex    ,      // index of main menu
            subMenuIndex ,      // index of pause menu
            lastMenuIndex;      // index of previous menu position

    
    /**
     * Shared scratch Graphics. Methods assign it from buffer.getGraphics before use, and drawFrame
     * and drawNameField set it back to null, so any path that reads it needs an earlier
     * assignment.
     */
    Graphics tmpGraphics, bufferGraphics;
    /**
     * animX is passed to cursor.drawWithRgb and stepped by the play loop; animY and animTick feed
     * the board paint calls.
     */
    int animX, animY;     // helper variables to animate pause menu

    int animTick = 0;    // helper variable to animate pause menu
    /**
     * Direction signs for the animTick and animY oscillation traced in paint.
     */
    byte dirX = 1, dirY = 1;    // helper variables to animate pause menu
    /**
     * Scratch array for building records to write and for rebuilding digits to draw.
     */
    byte[] buf;
    /**
     * Shared by time and score. splitTimeDigits fills entries 0–3 as digit + 15, and
     * splitScoreDigits fills all five as plain digits, so each caller must copy the entries out
     * before the other one runs.
     */
    byte[] timeDigits = new byte[5];

    /**
     * paused ends the play loop after its current sleep; flashing makes paint draw the level
     * caption; applyPending defers applyFlags.
     */
    protected boolean paused = false,       // if the game is paused
            flashing = false,               // if level caption is shown
            applyPending = false,           // if it's time to move rows down
            painting = false,               // if canvas is painting
            musicOn = true,                 // if music is On
            needsRender = true,             // if scores need to be redrawn
            dirty = false;                  // if canvas is dirty
    /**
     * Static and passed to every board paint call. paint resets it to 2 after each board frame;
     * handlers set 1 after scrolling or a new board, and 0 after a swap or refill.
     */
    public static byte pendingMove = 2;             // repaint mode for the board
    /**
     * Non-empty while the pause menu shows a text band; the next key in state 7 clears it and
     * resumes play.
     */
    private String message = "";
    /**
     * Uses left for the # key row removal, set per stage by the tables in keyPressed.
     */
    private int ammo = 0;                 // ammo count to clear rows one by one
    /**
     * Board row picked at random for the state 10 and 11 animations.
     */
    int animRow = 0;                      // row being animated
    /**
     * Toggled each bullet step; paint uses it to alternate the bullet's anchor and y.
     */
    boolean flip = false;               // toggles bullet sprite frame

    /**
     * Set in state 8 when the time or score qualifies, then used and cleared when name entry is
     * confirmed.
     */
    boolean scoreRecord = false, timeRecord = false;    //if name input in order
    
    /**
     * Static; keyPressed ignores every key while lives or hearts is 3 or lower, and paint in state
     * 2 raises each value below 3 by one per frame.
     */
    public static byte lives = 5;                   // life counter
    public static byte hearts = 5;   // helper counter
    /**
     * Thread currently running run(); each change of state gets a new Thread, since a finished
     * thread cannot be started again.
     */
    private Thread worker;            // main game thread
    private MidiPlayer sound;   // sound player

    public MainCanvas() {
        instance = this;     
        // A failed load prints a marker and leaves the rest of these images null, and later draws
        // that use them would throw.
        try {            
            waterTile = Image.createImage("/w.png");
            downButton = Image.createImage("/dwn.png");
            header = Image.createImage("/hgh.png");
            scrollImage= Image.createImage("/scr.png");
            menuImage = Image.createImage("/ms.png");
            blankImage = Image.createImage("/blank.png");
            checkImage = Image.createImage("/ch.png");

        } catch (Exception e) {
            System.out.println("FFF");
        }
        // The MIDI resource loads here; playback starts in tick and again at the start of each
        // play loop when musicOn.
        this.sound = new MidiPlayer();
        this.sound.load("/aud.mid");
        // Best time and score are read once here and again right after a record is written in name
        // entry.
        this.savedTime =  Check.instance.checkStore.readRecord();
        this.savedScore = Check.instance.scoreStore.readBestScore();
        // tick runs only when the inherited active flag is false.
        if(!super.active) this.tick();
    }

    /**
     * Order matters here. helpBytes must be loaded before it is wrapped, and menu must exist before
     * columns is read. cellSize and offsetX must be computed before the Cursor is built.
     */
    public void tick() {
        //load help text from res
        this.loadHelp();
        //initialize menu layout
        this.menu = new Config();
        // The board width comes from the Config layout; the default of 6 columns holds only until
        // this assignment.
        this.columns = this.menu.columns;
        //count help lines
        this.helpLineCount = Check.instance.resources.wrapBytes(this.helpBytes, super.height - 10);
        //initialize buffer
        this.buffer = Image.createImage(super.height, super.width);      
        // bufferGraphics is the Graphics kept for the state 2 board frames; other drawing fetches
        // new Graphics from buffer.
        this.bufferGraphics = this.buffer.getGraphics();
        //caclulate layout
        this.headerHeight = this.header.getHeight();
        // With a horizontal size of 176 and 6 columns, cellSize is 29 and offsetX is (176 - 174) /
        // 2 = 1, centring the board.
        this.cellSize = super.height / this.columns;
        this.offsetX = (super.height - this.columns * this.cellSize) / 2;
        this.footerHeight = this.downButton.getHeight();
        // Starting row count; each new stage may add a row, and the menu return path resets it
        // from here.
        this.boardSize = Check.instance.getBoardRows();
        this.cursor = new Cursor(this.headerHeight, this.offsetX);
        //using sound class
        this.sound.setVolume((byte) 80);
        //starting thread and music
        this.worker = new Thread(this);
        // state is still 0 here, so this worker only sleeps 2 seconds and ends; play threads start
        // later from keyPressed.
        this.worker.start();
        this.sound.playLooped(false);
    }

    /**
     * Reads /H.txt with a single read into a fixed 12 * 162 = 1944 byte array, so longer text is
     * cut and a short read leaves zeros after it. The array is allocated before reading, so a
     * missing resource still leaves a zero-filled helpBytes while the exception is swallowed.
     */
    public void loadHelp() {
        InputStream is = Check.instance.getClass().getResourceAsStream("/H.txt");
        try {
            this.helpBytes = new byte[12 * 162];
            is.read(this.helpBytes);
            is.close();
            is = null;
        } catch (Exception e) {
        }
    }

    /**
     * Tiles waterTile down the screen at x 0 and resets the clip to the full screen afterwards.
     * flag true covers only the band between header and footer; false covers from the top down to
     * the footer. The loop draws one or two spare tiles: a 150 pixel band with 16 pixel tiles
     * draws 11 tiles, 176 pixels, clipped to the band.
     */
    public void drawBackground(Graphics g, boolean flag) {
        int height = flag ? super.width - this.footerHeight - this.headerHeight : super.width - this.footerHeight;
        if (flag) {
            g.setClip(0, this.headerHeight, super.height, height);
            for (int i = 0; i <= height / this.waterTile.getHeight() + 1; i++) {
                g.drawImage(this.waterTile, 0, this.headerHeight + (i * this.waterTile.getHeight()), 20);
            }
        } else {
            g.setClip(0, 0, super.height, height);
            for (int i = 0; i <= height / this.waterTile.getHeight() + 2; i++) {
                g.drawImage(this.waterTile, 0, i * this.waterTile.getHeight(), 20);
            }
        }
        g.setClip(0, 0, super.height, super.width);
    }

    /**
     * Picks the drawing for the current state. Most states only copy buffer. State 2 also advances
     * the oscillation counters and repaints board parts into buffer, and states 10 and 11 draw
     * their animation straight onto g. State 9 changes state and may restart the worker from
     * inside paint.
     */
    public void paint(Graphics g) {
 
        // menuImage is dropped by the first key, which also moves state to 1, so it is only drawn
        // while the splash is up.
        if (this.state == (byte) 0) { // splash 
            g.drawImage(this.menuImage, 0, 0, 20);
        } else if (this.state == 20) {   
            g.drawImage(this.buffer, 0, 0, 20);
        } 
        else if (this.state == (byte) 2) {   // processing board          
            // painting makes keyPressed drop keys while this frame rewrites the buffer.
            this.painting = true;  
            this.bufferGraphics.setClip(0, 0, super.height, super.width);  
            // animTick runs 0, 1, 2, 1, 0, 1, 2 because dirY flips each time animTick lands on an
            // even value; animY runs 0, 1, 2, 3, 2, 1, 0 because dirX flips at multiples of 3.
            this.animTick += this.dirY;
            this.dirY = (byte) (this.animTick % 2 == 0 ? -this.dirY : this.dirY);
            this.animY += this.dirX;
            this.dirX = (byte) (this.animY % 3 == 0 ? -this.dirX : this.dirX);
            
            // Full row repaint from scrollRow normally; paintVisible for the single frame after a
            // wrap to the bottom or a removal that scrolled past the end.
            if(this.needRedraw) {
                this.board.paintRows(this.bufferGraphics, this.board.scrollRow, this.animTick, this.animY, this.pendingMove);
            } else {
                this.board.paintVisible(this.bufferGraphics, this.animTick, this.animY, pendingMove);                
                this.needRedraw = true;
            }                 
            this.pendingMove = 2;
            
            // Every assignment to ticks in this class moves it in steps of 100 or sets it to 0, so
            // this test passes on every frame: lives and hearts climb by one per frame up to 3,
            // and any climb forces pendingMove 0 for the next frame.
            if(this.ticks % 100 == 0) {
                //accelerator
                if(lives < 3) { lives ++; this.pendingMove = 0;}
                if(hearts < 3) {hearts ++; this.pendingMove = 0;}
            }
            
            // The selection only blinks while its row lies between scrollRow and lastRow.
            if(this.selected &&
                this.selRow >= this.board.scrollRow &&
                this.selRow <= this.board.lastRow) {                                            
                // With ticks in steps of 100 the branches alternate: at 200, 400 and so on the
                // cell is repainted plain and selDrawn cleared, at 100, 300 and so on it is filled
                // with getCellColor.
                if(this.ticks % 200 == 0) {
                    this.selDrawn = false;                    
                    this.board.paintCell(this.bufferGraphics, this.selRow, this.selCol,-1,-1, 1);
                } else if(this.ticks % 100 == 0) {
                    this.bufferGraphics.setColor(this.board.getCellColor(this.selRow,this.selCol));
                    this.selDrawn = true;
                    // For column 2, visible row 3, cellSize 29, offsetX 1 and a 20 pixel header,
                    // this fills 28 by 28 pixels at (60, 108), one pixel inside the cell's grid
                    // lines.
                    this.bufferGraphics.fillRect(this.selCol * this.cellSize + this.offsetX + 1, (this.selRow - this.board.scrollRow) * this.cellSize + this.headerHeight + 1, this.cellSize - 1, this.cellSize - 1);
                }
            }
            // animX comes from the play loop's stepping in run.
            this.cursor.drawWithRgb(this.bufferGraphics,this.animX,0,0);            
            // The timer is redrawn every 1000 ticks, and on every frame while ticks is under 400
            // so it shows right after a reset.
            if(this.ticks % 1000 == 0 || this.ticks < 400) this.drawTimer(this.bufferGraphics);
            if(this.needsRender) {
                // The score is centred 20 pixels left of mid-screen in the header and redrawn only
                // when needsRender was set.
                this.drawScore(this.bufferGraphics, super.height / 2 - 20, 0);
                this.needsRender = false;
            }
            // buffer is copied before the caption, so the caption covers it on screen without
            // touching buffer, and the first copy after flashing ends hides it.
            g.drawImage(this.buffer, 0, 0, 20);
            if(this.flashing) {                                   

                   g.setColor(0xcf854f); // 13600079
                   g.fillRect(0, this.headerHeight, super.height, super.width - footerHeight - headerHeight);
                   g.setColor(0x000000);
                   g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
                   // Drawn twice, black and then green one pixel up and left, as "LEVEL n" with n
                   // = stage + 1.
                   g.drawString("LEVEL " + (this.stage + 1), + (super.height / 2),super.width / 2 + 5,Graphics.BASELINE | Graphics.HCENTER);
                   g.setColor(0x4fff4f); // 5242703
                   g.drawString("LEVEL " + (this.stage + 1), + (super.height / 2) - 1,super.width / 2 + 4,Graphics.BASELINE | Graphics.HCENTER);

            }            
            this.painting = false;
        } else if (this.state == (byte) 5) { // name entry
            g.drawImage(this.buffer, 0, 0, 20);  
            g.setColor(0xccff00);
            // Outlines the character at charCol and charRow on the name-entry grid. Rows are
            // lineHeight + 2 apart as in drawNameEntry, and x is titleX + charWidth * charCol less
            // half a cell, plus 5.
            g.drawRect(this.titleX + (this.charWidth * this.charCol) - (this.charWidth >> 1) + 5, this.nameY + ((Check.instance.menu.lineHeight + 2) * this.charRow) - 1, this.charWidth - 1, Check.instance.menu.lineHeight + 1);
        } else if (this.state == 8 || this.state == 3 || this.state == 4) {
            g.drawImage(this.buffer, 0, 0, 20);
        } 
        else if (this.state == 1) { // main menu
            g.drawImage(this.buffer, 0, 0, 20);
            // Anchor 36 is BOTTOM | LEFT. y uses the same centring offset as drawMenuSelection,
            // plus menuIndex item steps and menu.cols.
            g.drawImage(this.hudImage, this.menu.offsetX, ((super.width - this.footerHeight - 6 * this.font.frameHeight(1) - 5 * this.menu.rows) / 2) + (this.menuIndex * (this.font.frameHeight(1) + this.menu.rows)) + this.menu.cols, 36);
        }

        else if (this.state == 7) { // pause menu
 
           // A 40 pixel band centred vertically is drawn into buffer under the message before the
           // copy.
           if (!this.message.equals("")) {
               this.bufferGraphics.setClip(0, 0, super.height, super.width );             
               this.bufferGraphics.setColor(0xcf854f); //13600079
               this.bufferGraphics.fillRect(0, (super.width / 2) - 20 , super.height, 40);        
               Check.instance.resources.drawAligned(this.message, this.buffer, 1, (super.width / 2) - (Check.instance.menu.lineHeight >> 1));                
            }    
            g.drawImage(this.buffer, 0, 0, 20);             
        } 

        else if (this.state == 9) {
            // One-shot restore: the state stored in Check.instance.savedState is reinstated, and
            // the repaint at the end draws that state normally.
            this.state = Check.instance.savedState;
            if(this.state == 2) {
                // The old loop checks paused only after its sleep, so it has to end first.
                while(this.worker.isAlive()) {
                    try {Thread.sleep(100);} catch (Exception e) { }
                }
                this.paused = false;
                g.drawImage(this.buffer, 0, 0, 20);            
                // paused is cleared before the new loop starts; otherwise its do-while would end
                // after a single step.
                this.worker = new Thread(this);
                this.worker.start();
            }
            else if(this.state == 7) {
                g.drawImage(this.buffer, 0, 0, 20); 
            }
            this.repaint();
        }  
        else if(this.state == 10) {
            g.drawImage(this.buffer, 0, 0, 20);

 
            // ticks gains 100 on each bullet step, so the row repaint and counter step run on
            // every frame of the sweep.
            if(this.ticks % 100 == 0) {
                this.animTick += this.dirY;
                this.dirY = (byte) (this.animTick % 2 == 0 ? -this.dirY : this.dirY);
                this.animY += this.dirX;
                this.dirX = (byte) (this.animY % 3 == 0 ? -this.dirX : this.dirX);
                this.board.paintRowFrom(g,this.animRow, 0);
            }
            // Cells behind the bullet are filled. With slideOffset 100, offsetX 1, bullet width 20
            // and cellSize 29, (100 - 1 - 10) / 29 = 3, so the fill starts at column 3. Java
            // division truncates toward zero, so a numerator between -cellSize and 0 still gives
            // column 0.
            if((this.slideOffset - this.offsetX - this.bulletImage.getWidth() / 2) / this.cellSize >= 0)
                this.board.fillRowFrom(this.animRow, (this.slideOffset - this.offsetX - this.bulletImage.getWidth() / 2) / this.cellSize);

            // The clip limits the bullet to the animated row's strip.
            g.setClip(0, this.headerHeight + ((this.animRow - this.board.scrollRow) * this.cellSize), super.height, this.cellSize);
            // The anchors alternate between 24 (TOP | RIGHT) and 10 (VCENTER | RIGHT) with a one
            // pixel y change; both keep the image's right edge at slideOffset.
            if(this.flip) g.drawImage(this.bulletImage,this.slideOffset , this.headerHeight + ((this.animRow - this.board.scrollRow) * this.cellSize) - 1,24);
            else          g.drawImage(this.bulletImage,this.slideOffset , this.headerHeight + ((this.animRow - this.board.scrollRow) * this.cellSize) - 2,10);
        } 
        else if(this.state == 11) {    
              g.drawImage(this.buffer, 0, 0, 20); 
              this.board.paintRowFrom(g,this.animRow, 0);    
            // Clips to the animated row inside the board's side margins.
            g.setClip(this.offsetX, this.headerHeight + ((this.animRow - this.board.scrollRow) * this.cellSize), super.height - 2 * this.offsetX, this.cellSize);
            g.setColor(0xff0000);
            // A band centred on the row with height slideOffset * cellSize / 5. With cellSize 29
            // and slideOffset 4 it is 23 pixels tall and starts 14 - 11 = 3 pixels below the row
            // top.
            g.fillRect(0, this.headerHeight + ((this.animRow - this.board.scrollRow) * this.cellSize) + (this.cellSize / 2) - (this.slideOffset * this.cellSize / 10) , super.height, this.slideOffset * this.cellSize / 5);
        }      
        
        // dirty is only ever set to true in this class, so once any handler has set it, every
        // paint clears busy.
        if(this.dirty) this.busy = false;
    }

    /**
     * Worker body, chosen by state when the thread starts. State 2 loops until paused. States 10
     * and 11 play their animation and then hand back to state 2 with a new worker. State 20 sends
     * the request and returns to the menu, and state 0 only sleeps.
     */
    public void run() {
        if (this.state == (byte) 0) { // splash
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {   }
            return;                   
        } 
        else if (this.state == 20) {  // message sending
            // Keys stay blocked for the whole send, until the menu is back.
            this.busy = true;  
            // Sending is tried only when the sms property equals "yes"; otherwise the fallback
            // text with the request code, number and price is shown at once.
            if(((MIDlet) Check.instance).getAppProperty("sms").equals("yes")){            
                this.drawMessage(this.buffer.getGraphics(), "\u0418\u0434\u0435\u0442 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0437\u0430\u043f\u0440\u043e\u0441\u0430");            
                this.repaint();
                // The short sleep lets the repaint show the first message before sendSms runs.
                try {Thread.sleep(100);} catch (Exception e) { }    

                SmsSender smsSender = new SmsSender();
                // A return value of 3 selects the first message; any other value shows the
                // fallback text.
                int addres = SmsSender.sendSms(((MIDlet) Check.instance).getAppProperty("request_number"), ((MIDlet) Check.instance).getAppProperty("request_code"));

                if(addres == 3) drawMessage(this.buffer.getGraphics(), "\u0417\u0430\u043f\u0440\u043e\u0441 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d");    
                else drawMessage(this.buffer.getGraphics(), "\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430 \u0441 \u0432\u0430\u0448\u0435\u0433\u043e \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430. \u041e\u0442\u043f\u0440\u0430\u0432\u044c\u0442\u0435 SMS-\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0441 \u0442\u0435\u043a\u0441\u0442\u043e\u043c \"" + ((MIDlet) Check.instance).getAppProperty("request_code") + "\" \u043d\u0430 \u043d\u043e\u043c\u0435\u0440 " + ((MIDlet) Check.instance).getAppProperty("request_number") + "\". \u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0437\u0430\u043a\u0430\u0437\u0430 " + ((MIDlet) Check.instance).getAppProperty("request_price") + "."  );
                smsSender = null;       
            }
            else {
            
                this.drawMessage(this.buffer.getGraphics(), "\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430 \u0441 \u0432\u0430\u0448\u0435\u0433\u043e \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430. \u041e\u0442\u043f\u0440\u0430\u0432\u044c\u0442\u0435 SMS-\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0441 \u0442\u0435\u043a\u0441\u0442\u043e\u043c \"" + ((MIDlet) Check.instance).getAppProperty("request_code") + "\" \u043d\u0430 \u043d\u043e\u043c\u0435\u0440 " + ((MIDlet) Check.instance).getAppProperty("request_number") + "\". \u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0437\u0430\u043a\u0430\u0437\u0430 " + ((MIDlet) Check.instance).getAppProperty("request_price") + "."  );
            }
            this.repaint();             
            // The result stays on screen for 1.5 seconds before the menu is redrawn.
            try {Thread.sleep(1500);} catch (Exception e) { }

            this.drawFrame();
            this.drawMenuSelection();
            this.state = 1;
            this.repaint();
            System.gc();
            try {Thread.sleep(200);} catch (Exception e) { }
            this.busy = false;
            return;
        }
        else if (this.state == 2) {    
            // This is the only place play music is started, so each new loop plays it only if
            // musicOn.
            if(this.musicOn) this.sound.playLooped(true);  
            int factor = 1;
            this.animX = 2;
            do {
                              //jump
            if (this.animX >= 250 | this.animX <= 1) {
                    factor = -factor;
                    this.animX += factor * 60;
            }            
            // lives at 2 or lower marks the flagged rows for removal later.
            if(this.lives <= 2)
                this.applyPending = true;

            // Flags raised while lives is 2 or lower are applied once lives is back at 4, right
            // after the sweep.
            if(this.lives == 4 && this.applyPending) {
                this.applyFlags();    
                this.applyPending = false;
            }            
            this.repaint();

            // While the caption shows, the loop sleeps 1.5 seconds with busy set, yet ticks still
            // gains only 100 for this step.
            if(this.flashing) {
                    this.busy = true;
                    try {Thread.sleep(1500);} catch (Exception e) { }  
                    this.flashing = false;
                    this.busy = false;

            } else {try {Thread.sleep(100);} catch (Exception e) { }  }

            this.frameTick += 100;
            this.ticks += 100;
                     
            this.animX += factor * 60;

            // Every 180000 ticks, while lives and hearts are both above 3, the loop hands over to
            // state 10 in a new thread and returns without stopping the music.
            if(this.ticks % 180000 == 0 && this.lives > 3 && this.hearts > 3) {
                      this.state = 10;
                      this.worker = new Thread(this);
                      this.worker.start();
                      return;
            }
            //board pause
            } while(!this.paused);
            // Music stops only when the loop ends through paused.
            this.sound.stop();
        } else if (this.state == 10) {
            // Picks a row in [scrollRow, lastRow). abs(nextInt() % span) lies in 0 to span - 1, so
            // scrollRow 2 and lastRow 7 allow rows 2 to 6; a span of 0 picks row 0.
            if(this.board.lastRow - this.board.scrollRow != 0)
                this.animRow = Math.abs(board.random.nextInt() % (this.board.lastRow - this.board.scrollRow)) + this.board.scrollRow;

            else
                this.animRow = 0;

            this.busy = true;    
            // The bullet starts just past the right edge and moves 5 pixels per 50 ms step; with
            // 176 + 20 that is 40 steps, and ticks gains 4000.
            this.slideOffset = super.height + this.bulletImage.getWidth();
            vibrate(10000, Check.instance.display);
            while(this.slideOffset > 0 ) {                    
                this.repaint();
                try {Thread.sleep(50);} catch (Exception e) { }  
                this.ticks += 100;
                this.flip = ! this.flip;
                this.slideOffset-=5;                               
            }
                // After the sweep the visible rows are set again from scrollRow, the row is drawn
                // into buffer, and play resumes under a new worker.
                this.board.setFirstRow(this.board.scrollRow);
                this.pendingMove = 2;
                vibrate(0, Check.instance.display);
                this.board.paintRowFrom(this.buffer.getGraphics(), this.animRow, 0);
                this.paused = false;
                this.state = 2;
                this.busy = false;
                try {Thread.sleep(50);} catch (Exception e) { } 
                this.worker = new Thread(this);
                this.worker.start();
        } else if (this.state == 11) {
            int dir = 1;
            // As in state 10, a single visible row gives a span of 0, so row 0 is used to avoid %
            // by zero.
            if(this.board.lastRow - this.board.scrollRow != 0)
                this.animRow = Math.abs(board.random.nextInt() % (this.board.lastRow - this.board.scrollRow)) + this.board.scrollRow;
            else
                this.animRow = 0;
            this.busy = true;    
            this.slideOffset = 0;
            vibrate(10000, Check.instance.display);
            // slideOffset rises to 4 over steps 0–3. At step 4 dir flips to -1, and steps 4–8
            // lower it to -1, calling clearRow on each of those five steps; step 9 only repaints
            // and stops.
            for(int i =0;i<10;i++) {      
                this.repaint();
                if(i == 9) break;
                
                try {Thread.sleep(50);} catch (Exception e) { }  
                this.ticks += 100;
                dir =  (i + 1) % 5 == 0? -dir: dir;
                if(dir == - 1) this.board.clearRow(this.animRow);
                slideOffset += dir;
            }           
            dir =  - dir;
            // The row is removed, then countFilled refreshes the count that the # key checks.
            this.board.removeRow(this.animRow);
            this.board.countFilled();

            this.drawBackground(this.buffer.getGraphics(), true);
            // As in applyFlags, a removal that leaves scrollRow past the end scrolls to the bottom.
            if(this.board.scrollRow > this.board.rows - 1) this.board.scrollToBottom();
            this.board.setFirstRow(this.board.scrollRow);
            this.pendingMove = 1;
            this.selected = false;
            // Keeps the cursor on a real row: with 10 rows, scrollRow 4 and cellX 6, 6 + 4 + 1 >=
            // 10 gives cellX 5, board row 9.
            if(this.cellX + this.board.scrollRow + 1 >= this.board.rows) this.cellX = this.board.rows - this.board.scrollRow - 1;
            if(this.cellX < 0) this.cellX = 0;

            this.cursor.moveTo(this.cellX, this.cellY);  
            this.board.paintScrollArrows(this.buffer.getGraphics(), this.cellX, super.height);
            vibrate(0, Check.instance.display);
            try {
                // State 2 is set and painted before paused clears and the new loop starts; busy
                // clears 100 ms after that.
                this.state = 2;
                this.repaint();
                Thread.sleep(100);
                this.paused = false;
                this.worker = new Thread(this);
                this.worker.start();
                Thread.sleep(100);
                this.busy =false;
            } catch (Exception e) { }  
            return;
        }
    }

    /**
     * Handles one key for the current state. Keys are dropped during a state 2 paint, within 90
     * ticks of the last key in play, while lives or hearts is 3 or lower, and while busy. mapKey
     * turns the key into bits tested with matchesKey; the # key is tested on the raw code.
     */
    public void keyPressed(int k) {           
        if(this.painting) return;

        // With ticks in steps of 100, a gap under 90 means the same tick: after a key at 1200,
        // another at 1200 is dropped and one at 1300 passes. lastKeyTime 0 turns the test off, so
        // keys at tick 0 right after a reset are not spaced.
        if(this.state == 2 && this.lastKeyTime != 0 && (this.ticks - this.lastKeyTime) < 90) {
             return;
        }

        if(lives <= 3)  return;

        if(hearts <= 3)  return;

        // The time is stamped before the busy test, so a key dropped for busy still restarts the
        // spacing window.
        this.lastKeyTime = this.ticks;
        if(this.busy) return;
        int i = this.mapKey(k);        // Get what key we pressed in bits
        if(this.state == 1) {        
            //it's main menu
           if(this.matchesKey(i, 10000)) { // start new game
                if(this.menuIndex == 0) {
                    this.busy = true;
                    try {Thread.sleep(10);} catch (Exception e) { }  
                    this.hudImage = null;
                    this.tmpGraphics = this.buffer.getGraphics();
                    this.drawTopBar(this.tmpGraphics);
                    // The new Board gets the offsets, cell size, columns, the current boardSize,
                    // the vertical extent, footer height and stage; generate fills it and
                    // setFirstRow(0) shows it from the top.
                    this.board = new Board(this.offsetX, this.headerHeight, this.cellSize, this.columns, this.boardSize, super.width, this.footerHeight, this.stage);                
                    this.board.generate();
                    this.board.setFirstRow(0);
                    this.pendingMove = 1;
                    this.cursor.moveTo(0, 0);  
                    this.board.paintScrollArrows(this.tmpGraphics, this.cursor.getCell()[0], super.height);
                    this.paused = false;
                    this.state = 2;
                    try {
                        // Game images load after state 2 is set; a failed load leaves them null.
                        this.spriteSheet= Image.createImage("/s.png");
                        this.backgroundImage = Image.createImage("/bgud.png");
                        this.badBackground = Image.createImage("/bbad.png");
                        this.bulletImage = Image.createImage("/bi.png");
                        this.umrImage = Image.createImage("/umr.png");
                        this.cepImage = Image.createImage("/cep.png");

                    } catch (Exception ex) {
                    }
                    // ticks and lastKeyTime reset so the timer and the key spacing start over.
                    this.ticks = 0;
                    this.lastKeyTime = 0;
                    this.worker = new Thread(this);
                    this.worker.start();     
                    this.dirty = true;
                } 
                else if(this.menuIndex == 1) {        //Continue saved game
                    this.busy = true;
                    this.hudImage = null;
                    this.tmpGraphics = this.buffer.getGraphics();
                    this.board = new Board(this.offsetX, this.headerHeight, this.cellSize, this.columns, super.width, this.footerHeight);
                    // The board is rebuilt from the bytes in saveStore.
                    this.board.fromBytes(Check.instance.saveStore.loadBytes());                
                    this.board.setFirstRow(0);
                    this.drawTopBar(this.tmpGraphics);                
                    this.pendingMove = 1;                               
                    this.cursor.moveTo(0, 0);   
                    this.board.paintScrollArrows(this.tmpGraphics, this.cursor.getCell()[0], super.height);
                    this.paused = false;

                    // Continued games take ammo and rows from stage: stages 0–3 give no ammo and 3
                    // to 6 rows, 4–5 give 1, 6–7 give 2, 8–9 give 3, with rows up to 9; any other
                    // stage keeps the current values.
                    switch(this.stage) {
                        case 0: {this.ammo = 0; this.boardSize = 3; break;}
                        case 1: {this.ammo = 0; this.boardSize = 4; break;}
                        case 2: {this.ammo = 0; this.boardSize = 5; break;}
                        case 3: {this.ammo = 0; this.boardSize = 6; break;}

                        case 4: {this.ammo = 1; this.boardSize = 6; break;}
                        case 5: {this.ammo = 1; this.boardSize = 7; break;}

                        case 6: {this.ammo = 2; this.boardSize = 7; break;}
                        case 7: {this.ammo = 2; this.boardSize = 8; break;}

                        case 8: {this.ammo = 3; this.boardSize = 8; break;}
                        case 9: {this.ammo = 3; this.boardSize = 9; break;}
                    }                
                    this.state = 2;
                    this.needsRender =true;

                    try {
                        this.spriteSheet= Image.createImage("/s.png");
                        this.backgroundImage = Image.createImage("/bgud.png");
                        this.badBackground = Image.createImage("/bbad.png");
                        this.bulletImage = Image.createImage("/bi.png");
                        this.umrImage = Image.createImage("/umr.png");
                        this.cepImage = Image.createImage("/cep.png");

                    } catch (Exception ex) {
                    } 
                    this.lastKeyTime = 0;
                    this.worker = new Thread(this);
                    this.worker.start();     
                    this.dirty = true;

                }  else if(this.menuIndex == 3) {        //Best records

                    // Item 3 shows the time records and item 2 the score records, both on the
                    // state 3 screen.
                    this.busy = true;
                    this.state = 3;
                    this.drawSavedRecords(this.buffer.getGraphics());     
                    this.dirty = true;
                    this.repaint();
                }  else if(this.menuIndex == 2) {        //Best records

                    this.busy = true;
                    this.state = 3;
                    this.drawBestRecords(this.buffer.getGraphics());     
                    this.dirty = true;
                    this.repaint();
                }  
                else if(this.menuIndex == 4) {        //Scrollable help text
                    // The help screen draws from the current helpLine and adds the scroll
                    // indicator in the footer.
                    this.busy = true;
                    this.state = 4;  
                    this.drawScreenBase(this.buffer.getGraphics(), true, true);   
                    this.drawHelp(this.helpLine);
                    this.drawBottomButtons(this.buffer.getGraphics());
                    this.dirty = true;
                    this.repaint();
                }
                else if(this.menuIndex == 5) {        //Exit
                    // Stores and sound are closed before exitGame, and failures are ignored so the
                    // exit still runs.
                    try {
                        Check.instance.saveStore.close();
                        Check.instance.checkStore.close();
                        sound.release();
                    } catch(Exception e){}
                    Check.instance.exitGame();
                }
                return;
            } else if(this.matchesKey(i, 100)) { //menu index down
                // Key 100 steps menuIndex down and wraps from 0 to 5. When getSaveRecordCount
                // reports none, moving from 2 goes to 0, skipping item 1, which drawMenuItems
                // hides without a save.
                lastMenuIndex = this.menuIndex;
                if(this.menuIndex > 0)
                    if(Check.instance.getSaveRecordCount() <= 0 && this.menuIndex == 2)
                        this.menuIndex = 0;
                    else
                        this.menuIndex --;
                else this.menuIndex = 5;
            } else if(this.matchesKey(i, 200)) { //menu index up
                // Key 200 steps up and wraps from 5 to 0, and from 0 jumps to 2 when there is no
                // save.
                lastMenuIndex = this.menuIndex;
                if(this.menuIndex < 5)
                    if(Check.instance.getSaveRecordCount() <= 0 && this.menuIndex == 0)
                        this.menuIndex = 2;
                    else
                        this.menuIndex ++;
                else this.menuIndex = 0;
            }
            this.drawMenuSelection();
            this.repaint(); 
            return;
        } 
        else if(this.state == 0 ) 
                                               {   //initial state
            // Any key leaves the splash. The HUD image and font load before drawFrame, which needs
            // the font.
            this.busy = true;
            this.state = 1;        
            this.menuImage = null;            
            try {
                this.hudImage = Image.createImage("/h.png");
                this.font = new Sprite("mmm");                        
            } catch (Exception ex) { }
            this.drawFrame();
            this.drawMenuSelection();
            this.dirty = true;
            this.repaint();
        }

        else if (this.state == 20) {
            // Key 1000 returns to the menu. Key 2000 starts a thread running the state 20 branch
            // of run, which sends and then returns to the menu itself.
            if(matchesKey(i, 1000)) {
                this.busy = true;
                this.drawFrame();
                this.drawMenuSelection();
                this.state = 1;
                this.dirty = true;
                this.repaint();
                return;
            } else
                if (matchesKey(i, 2000)) {    
                    new Thread(this).start();
                }
        } else if(this.state == 2) {
            // Each move key repaints the old cursor cell plain, moves the cursor, and for vertical
            // moves repaints the scroll arrows; at the edges the board scrolls instead.
            this.moveMode = 10;
            this.tmpGraphics = this.buffer.getGraphics();
            // Board drawing is clipped to the band between header and footer.
            this.tmpGraphics.setClip(this.offsetX, this.headerHeight, super.height, super.width - this.footerHeight - this.headerHeight);
            this.cellX = this.cursor.getCell()[0];
            this.cellY = this.cursor.getCell()[1];

            if(this.matchesKey(i, 100)) {
                this.moveMode = (byte)0;  

                this.frameTick = 100;
                // On the top visible row the view scrolls up one row if it can. At board row 0 it
                // jumps to the bottom and puts the cursor on the last row, with needRedraw false
                // so the next paint uses paintVisible.
                if(this.cellX == 0) {
                    if(this.board.scrollRow != 0) {
                        this.board.scrollRow --;                                      
                        this.board.setFirstRow(this.board.scrollRow);
                        this.pendingMove = 1;
                    }
                    else{
                        this.board.scrollToBottom();
                        this.pendingMove = 1;    
                        this.needRedraw = false;
                        this.cursor.moveTo(this.board.rows - 1 - this.board.scrollRow, this.cellY);                                  
                    }
                } else{
                    this.board.paintCell(this.tmpGraphics,this.cellX + this.board.scrollRow , this.cellY,-1,-1, 1);                            
                    this.cursor.moveTo(this.cellX - 1, this.cellY);
                }  
                this.board.paintScrollArrows(this.tmpGraphics, this.cursor.getCell()[0], super.height);                   
                return;             
            } else if(this.matchesKey(i, 200)) {
                this.moveMode = (byte)1;                             
                this.frameTick = 100;
                // The last board row wraps to the top. The last visible row, lastRow as refreshed
                // by updateLastRow, scrolls the view down one; anywhere else the cursor moves
                // down.
                if(this.cellX + this.board.scrollRow == this.board.rows - 1){ 
                    this.board.scrollRow = 0;  

                    this.board.setFirstRow(this.board.scrollRow);
                    this.pendingMove = 1;
                    this.cursor.moveTo(0, this.cellY);  
                }
                else{
                    this.board.updateLastRow();
                    if(this.cellX + this.board.scrollRow == this.board.lastRow) {
                        this.board.scrollRow ++;                                                  
                        this.board.setFirstRow(this.board.scrollRow);
                        this.pendingMove = 1;
                    }
                    else {
                        this.board.paintCell(this.tmpGraphics,this.cellX + this.board.scrollRow , this.cellY,-1,-1, 1);                            
                        this.cursor.moveTo(this.cellX + 1, this.cellY);
                    } 
                } 
                this.board.paintScrollArrows(this.tmpGraphics, this.cursor.getCell()[0], super.height);
                return;
            } 
            else if(this.matchesKey(i, 400)) {
                this.moveMode = (byte)2;

                this.frameTick = 100;
                this.board.paintCell(this.tmpGraphics,this.cellX + this.board.scrollRow , this.cellY,-1,-1, 1);                            
                // The column wraps from columns - 1 back to 0.
                if(this.cellY == this.columns - 1) 
                    this.cursor.moveTo(this.cellX, 0);
                else
                    this.cursor.moveTo(this.cellX, this.cellY + 1);

                return;
            }
            else if(k == KEY_POUND && this.board.filledCount > this.board.cols){
                if(this.ammo <= 0) return;
                this.ammo --;                               

                this.paused = true;
                while(this.worker.isAlive()) { 
                    try { Thread.sleep(100); } catch (Exception e) { }
                } 
                this.state = 11;
                this.worker = new Thread(this);
                this.worker.start(); 
                return;
                
            }
            else if(this.matchesKey(i, 300)) {
                this.moveMode = (byte)3;

                this.frameTick = 100;
                this.board.paintCell(this.tmpGraphics,this.cellX + this.board.scrollRow , this.cellY,-1,-1, 1);                            
                // The column wraps from 0 to columns - 1.
                if(this.cellY == 0) 
                    this.cursor.moveTo(this.cellX, this.columns - 1);
                else
                    this.cursor.moveTo(this.cellX, this.cellY - 1);

                return;
            } else if(this.matchesKey(i, 10000)) { //fire to choose tile
                                    // is it Brick?
                if(this.board.getCell(this.cellX + this.board.scrollRow , this.cellY) == Integer.MAX_VALUE ||
                this.board.getCell(this.cellX + this.board.scrollRow , this.cellY) == 1000000) {
                   if(this.selected) {                            
                      this.board.paintCell(this.tmpGraphics, this.selRow, this.selCol, 1, 1, 1);
                      this.selected = false;
                   }
                   return;
                }
                // The first press records the selection; the second tries canConnect between the
                // cursor cell and the selection.
                if(!this.selected) {
                   this.selected = true;
                   this.selRow = this.cellX + this.board.scrollRow;
                   this.selCol =  this.cellY;
                } else{
                   this.matched = this.board.canConnect(this.cellX + this.board.scrollRow, this.cellY, this.selRow, this.selCol);                                        
                   if(this.matched) {
                      this.pathX = this.board.findHintCell(this.selRow, this.selCol,this.cellX + this.board.scrollRow, this.cellY);
                      this.pathY = this.board.findFlaggedCell(this.selRow, this.selCol,this.cellX + this.board.scrollRow, this.cellY);                                              
                       
                      // pairDigit comes from the pathY cell when there is one, else from the pathX
                      // cell, else 0.
                      this.pairDigit = (this.pathX != null) ? this.board.getCellDigit(this.pathX[0], this.pathX[1]) : 0;    
                      this.pairDigit = (this.pathY != null) ? this.board.getCellDigit(this.pathY[0], this.pathY[1]) : this.pairDigit;                                                                          
                                                                                
                      this.tmpGraphics.setClip(this.offsetX, this.headerHeight, super.height, super.width - this.footerHeight - this.headerHeight);                                                              
                      // A hint path only reveals the matching digits. Otherwise the two cells are
                      // swapped, after refilling empty visible cells when pathY exists, and the
                      // score rises by 2.
                      if(this.pathX != null) {
                          this.board.revealMatching(this.pairDigit);
                      } else {
                          if(this.pathY != null) {
                              this.board.fillVisibleEmptyCells();
                          }

                          this.board.swapCells(this.cellX + this.board.scrollRow, this.cellY, this.selRow, this.selCol);
                          this.pendingMove = 0;

                          this.fragCount += 2;
                          this.needsRender = true;
                      }
                      
                      this.matched = false;
                      this.selected = false;
                   }
                   else {
                      // On a failed match the old selection is repainted plain and the selection
                      // moves to the cursor cell.
                      this.matched = false;
                      this.board.paintCell(this.tmpGraphics,this.selRow,this.selCol,-1,-1, 1);
                      this.selRow = this.cellX + this.board.scrollRow;
                      this.selCol =  this.cellY;
                      this.pendingMove = 0;
                   }
                }
            } 

            else if(matchesKey(i, 1000)) {
                // Key 1000 compacts the board, redraws the band, and repaints the rows from
                // scrollRow.
                this.board.compact(true);
                this.drawBackground(this.tmpGraphics, true);
                this.board.setFirstRow(this.board.scrollRow);
                this.pendingMove = 1;
                this.board.paintScrollArrows(this.tmpGraphics, this.cursor.getCell()[0], super.height);
                return;
            }  

            else if(matchesKey(i, 2000)) {
                // Pause drops five game images but keeps spriteSheet, waits for the loop to end,
                // then draws the pause menu with its first item selected.
                this.busy = true;
                this.state = 7;
                this.paused = true;        
                this.backgroundImage = null;
                this.badBackground = null;
                this.bulletImage = null;
                this.umrImage = null;
                this.cepImage = null;
                System.gc();
                while(this.worker.isAlive()) { 
                    try { Thread.sleep(100); } catch (Exception e) { }
                } 
                this.lastMenuIndex =0;
                this.subMenuIndex =0;

                this.drawLevelMenu();            
                this.drawCharMenu(this.buffer.getGraphics());           

                this.repaint();
                this.dirty = true;
                this.busy = false;
                return;
            }

            // Reached only when the key did not return earlier, which is after a fire press or a
            // key that matched nothing.
            if(this.board.isSolved()){
                this.busy = true;

                if(stage < 9) {                        
                    this.paused = true;
                    System.gc();
                    while(this.worker.isAlive()) { 
                        try { Thread.sleep(100); } catch (Exception e) { }
                    } 
                    // From stage 1 on, with canContinue set, the game resets to stage 0 and shows
                    // the request confirm screen instead of the next stage.
                    if(stage >= 1 && canContinue) {               
                        this.state = 20;       

                        lives = 5;
                        hearts = 5;
                        this.lastKeyTime = 0;
                        this.ticks = 0;
                        this. lastMenuIndex =0;
                        this.menuIndex =0;
                        this.selected = false;
                        this.matched = false;
                        this.spriteSheet = null;   
                        this.backgroundImage = null;
                        this.badBackground = null;
                        this.bulletImage = null;
                        this.umrImage = null;
                        this.cepImage = null;
                        try {
                             this.hudImage = Image.createImage("/h.png");
                        } catch (Exception ex) {
                        }                        

                        this.stage = 0;            
                        this.fragCount = 0;
                        this.needsRender =true;
                        this.boardSize = Check.instance.getBoardRows();
                        this.board = null;         
                        this.dirty = true;
                        this.selected = false;
                        this.matched = false;
                        this.drawConfirm(this.tmpGraphics);
                        this.repaint();
                        return;
                    }

                        // The next stage sets ammo: 1 for stages 4–5, 2 for 6–7 and 3 for 8–9;
                        // stages 1–3 keep the current ammo.
                        this.stage ++;                
                        switch(stage) {
                            case 4: {this.ammo = 1; break;}
                            case 5: {this.ammo = 1; break;}
                            case 6: {this.ammo = 2; break;}
                            case 7: {this.ammo = 2; break;}
                            case 8: {this.ammo = 3; break;}
                            case 9: {this.ammo = 3; break;}
                        }     
                        this.lives = 5;
                        this.hearts = 5;            
                        // Rows grow by one per stage up to 6, then only on even stages: 5 becomes
                        // 6 on any stage, while 6 stays 6 on stage 7 and becomes 7 on stage 8.
                        if(this.boardSize <= 5) this.boardSize ++;
                        else {
                            if(this.stage % 2 == 0)
                                this.boardSize ++;
                        }

                        this.board = null;          
                        this.board = new Board(this.offsetX, this.headerHeight, this.cellSize, this.columns, this.boardSize, super.width, this.footerHeight, this.stage); 
                        this.board.generate();              
                        this.board.setFirstRow(0);
                        this.pendingMove = 1;
                        this.cursor.moveTo(0, 0); 
                        this.board.paintScrollArrows(this.tmpGraphics, this.cursor.getCell()[0], super.height);
                        // Only the left third of the header is redrawn, to show the new level
                        // number.
                        this.tmpGraphics.setClip(0, 0, super.height / 3, this.headerHeight);
                        this.tmpGraphics.drawImage(this.header, 0, 0, 20);
                        this.drawLevelNumber(this.tmpGraphics);
                        // flashing makes paint show the caption and the new loop hold for 1.5
                        // seconds.
                        this.flashing = true;
                        this.paused = false;

                        this.worker = new Thread(this);
                        this.worker.start();
                        this.dirty = true;
                        return;
                } else {
                    // Solving stage 9 stops play and shows the total time and frags on the state 8
                    // screen.
                    this.paused = true;
                    this.timeText = this.formatTime(this.ticks);

                    this.drawBackground(this.tmpGraphics, true);   
                    this.tmpGraphics.setColor(0xcf854f); //13600079
                    this.tmpGraphics.fillRect(0, (super.width / 2) - 30 , super.height, 60);
                    this.drawBottomBar(this.tmpGraphics);
                    Check.instance.resources.drawAligned("Full game time: " + this.timeText + ". Frags: "+ this.fragCount +". ", this.buffer, 1, (super.width / 2) - (Check.instance.menu.lineHeight));                

                    this.state = 8;
                    lives = 5;           
                    this.hearts = 5;
                    this.dirty = true; 
                    this.repaint();
                    return;
                }
            }
        } else if(this.state == 5) { // name entry
            if(matchesKey(i, 2000)) {
                this.busy = true;


                // The time record is the name bytes followed by four time digits. It is built
                // before the score record because splitScoreDigits overwrites timeDigits.
                if(timeRecord) {
                    buf = new byte[Check.state + 4];                
                    System.arraycopy(Check.buffer, 0, buf, 0, Check.state);                             
                    this.splitTimeDigits(ticks);            
                    System.arraycopy(timeDigits, 0, buf, Check.state, 4);

                    try {Check.instance.checkStore.writeRecord(buf);} catch(Exception e)     {   }
                    this.savedTime =  Check.instance.checkStore.readRecord();
                }
                if(scoreRecord ) {            
                    // The score record is the name bytes followed by five plain score digits.
                    buf = new byte[Check.state + 5];    
                    System.arraycopy(Check.buffer, 0, buf, 0, Check.state);                                    
                    this.splitScoreDigits(fragCount);               

                    System.arraycopy(timeDigits, 0, buf, Check.state, 5);

                    try {Check.instance.scoreStore.writeRecord(buf);} catch(Exception e)     {  }
                    this.savedScore = Check.instance.scoreStore.readBestScore();
                }    
                this.timeRecord = false;
                this.scoreRecord = false;

                try {
                    this.hudImage= Image.createImage("/h.png");
                } catch (Exception ex) {
                }            
                this.drawFrame();

                this.lastMenuIndex = 0;
                this.menuIndex = 0;

                this.drawMenuSelection();
                this.state = 1;
                this.dirty = true;
                this.board = null;            
                this.stage = 0;            
                this.fragCount = 0;
                this.needsRender = true;
                this.boardSize = Check.instance.getBoardRows();   
                
                this.repaint();System.gc();                              
            } else
                if(matchesKey(i, 10000)) {        
                    // appendNameChar returns a new name array and updates the length in
                    // Check.state.
                    Check.buffer = this.appendNameChar(this.charCol, this.charRow); // appends byte to array
                    this.drawNameField();
                    this.repaint();
                } else {
                    if (matchesKey(i, 100)) { 
                        // Row 3 holds six letters and the backspace glyph at column 6, so moving
                        // onto it clamps any column above 6 to 6; rows 0–2 have columns 0–9.
                        this.charRow = (this.charRow > 0) ? (byte)(this.charRow - 1): (byte)3;
                        if(this.charRow == 3 && this.charCol > 6) this.charCol = 6;
                    }
                    else
                        if (matchesKey(i, 200)) { 
                            this.charRow = (this.charRow < 3) ?  (byte)(this.charRow + 1) : (byte)0;
                            if(this.charRow == 3 && this.charCol > 6) this.charCol = 6;
                        }
                        else
                            if (matchesKey(i, 400)) { 
                                // Moving right past column 6 on row 3 wraps to column 0.
                                this.charCol = (this.charCol < 9) ?(byte)(this.charCol + 1) : (byte)0;
                                if(this.charRow == 3 && this.charCol > 6) this.charCol = 0;
                            }
                            else
                                if (matchesKey(i, 300)) { 
                                    this.charCol = (this.charCol > 0) ? (byte)(this.charCol - 1) : (byte)9;
                                    if(this.charRow == 3 && this.charCol > 6) this.charCol = 6;

                                }
                    this.repaint();
                }
        } else if(this.state == 3) { // records view
            if(this.matchesKey(i, 1000)) {
                this.state = 1;
                this.drawFrame();
                this.drawMenuSelection();
                this.repaint();
            }
        } else if(this.state == 8) { // game finished
            if(this.matchesKey(i, 2000)) {
                this.busy = true;

                // A time qualifies if it beats the best, if fewer than 3 records exist or if there
                // is no best, and only under 3600000 ticks, which formatTime shows as 060:00;
                // splitTimeDigits keeps just two minute digits.
                if((this.ticks < this.savedTime || Check.instance.checkStore.getRecordCount() < 3 || this.savedTime < 0) && this.ticks < 3600000)
                    this.timeRecord = true;

                // A score qualifies on the same terms without a cap, though only its five low
                // digits are stored.
                if(fragCount > this.savedScore || Check.instance.scoreStore.getRecordCount() < 3 || this.savedScore < 0)
                    this.scoreRecord = true;

                // Either record leads to name entry; otherwise the game resets straight to the
                // main menu.
                if(this.timeRecord | this.scoreRecord) {
                    this.spriteSheet = null;   
                    this.backgroundImage = null;
                    this.badBackground = null;
                    this.bulletImage = null;
                    this.umrImage = null;
                    this.cepImage = null;
                    this.state = 5;        
                    this.drawNameEntry();            
                    this.dirty = true;
                    this.repaint();
                    return;
                }                

                this.state = 1;

                this.lives = 5;
                this.hearts =5;
                this.lastKeyTime = 0;
                this.ticks = 0;
                this.selected = false;
                this.matched = false;
                try {
                    this.hudImage = Image.createImage("/h.png");
                } catch (Exception ex) {
                }
                this.drawFrame();
                this.drawMenuSelection();           
                this.stage = 0;            
                this.fragCount = 0;
                this.needsRender = true;
                this.boardSize = Check.instance.getBoardRows();
                this.board = null;            
                this.dirty = true;
                this.repaint();System.gc(); 
            }
        } else if(this.state == 7) { // pause menu
            // Any key dismisses a shown message and resumes play with a new worker.
            if(!this.message.equals("")) {
               this.busy = true;
               this.message = "";                 
               this.state = 2;               
               this.paused = false;
               this.drawFooter(this.tmpGraphics);                          
               try {
                this.spriteSheet = Image.createImage("/s.png");
                this.backgroundImage = Image.createImage("/bgud.png");
                this.badBackground = Image.createImage("/bbad.png");
                this.bulletImage = Image.createImage("/bi.png");
                this.umrImage = Image.createImage("/umr.png");
                this.cepImage = Image.createImage("/cep.png");

            } catch (Exception ex) {
            }
                this.pendingMove =1;
                this.drawBackground(this.tmpGraphics, true);

                this.worker = new Thread(this);
                this.worker.start();
                this.dirty = true;
                this.board.paintScrollArrows(this.tmpGraphics, this.cellX, super.height);
               return;           
            }
          if(matchesKey(i, 10000)) {                  
             if(this.subMenuIndex == 0) {
                 this.busy = true;
                 // Saving replaces the stored record with the board's bytes and shows a message
                 // until the next key.
                 Check.instance.saveStore.replaceRecord(this.board.toBytes());
                 this.message = "Saved...";
                 this.dirty = true;
                 this.repaint();      
             } else 
             if(this.subMenuIndex == 3) {                        
                 this.busy = true;
                 this.state = 1;

                 this.lives = 5;
                 this.hearts =5;
                 this.lastKeyTime = 0;
                 this.ticks = 0;
                 this.lastMenuIndex =0;
                 this.menuIndex =0;
                 this.selected = false;
                 this.matched = false;
                 this.spriteSheet = null;   
                 this.backgroundImage = null;
                 this.badBackground = null;
                 this.bulletImage = null;
                 this.umrImage = null;
                 this.cepImage = null;
                 try {
                    this.hudImage = Image.createImage("/h.png");
                 } catch (Exception ex) {
                 }

                 this.drawFrame();
                 this.drawMenuSelection();           
                 this.stage = 0;            
                 this.fragCount = 0;
                 this.needsRender = true;
                 this.boardSize = Check.instance.getBoardRows();
                 this.board = null;            
                 this.dirty = true;
                 this.repaint();System.gc();   
             } else
             if(this.subMenuIndex == 2) {
                 this.busy = true;
                 // Toggling music also resumes play; the new loop starts music only when musicOn
                 // is now true.
                 this.musicOn = !this.musicOn; 
                 this.message = "";
                 this.state = 2;
                 this.paused = false;
                 this.drawFooter(this.tmpGraphics);                          
                 try {
                    this.spriteSheet = Image.createImage("/s.png");
                    this.backgroundImage = Image.createImage("/bgud.png");
                    this.badBackground = Image.createImage("/bbad.png");
                    this.bulletImage = Image.createImage("/bi.png");
                    this.umrImage = Image.createImage("/umr.png");
                    this.cepImage = Image.createImage("/cep.png");

                } catch (Exception ex) {
                 }
                this.pendingMove =1;
                this.drawBackground(this.tmpGraphics, true);

                this.worker = new Thread(this);
                this.worker.start();
                this.dirty = true;
                this.board.paintScrollArrows(this.tmpGraphics, this.cellX, super.height);
               return;
             }
             else 
             if(this.subMenuIndex == 1) {
                 this.busy = true;
                 // The message depends on whether findPair still finds a pair.
                 if(this.board.findPair() != null) this.message = "You have killed not all... ";
                 else this.message = "There is nobody to kill, add new... ";
                 this.repaint();
                 this.dirty = true;
             }
             return;
            } else
            if(matchesKey(i, 100)) { 
                this.lastMenuIndex = this.subMenuIndex;
                // Keys 100 and 200 move through the four pause items with wrap-around.
                this.subMenuIndex = (this.subMenuIndex > 0) ? (byte)(this.subMenuIndex - 1) : (byte)3;      
            } else
            if(matchesKey(i, 200)) { 
                this.lastMenuIndex = this.subMenuIndex;
                this.subMenuIndex = (this.subMenuIndex < 3) ? (byte)(this.subMenuIndex + 1) : (byte)0;      
            }
                else          
            if(matchesKey(i, 2000))
              {  this.busy = true;      
                 this.state = 2;              
                 this.drawFooter(this.tmpGraphics);                          
                 try {
                    this.spriteSheet = Image.createImage("/s.png");
                    this.backgroundImage = Image.createImage("/bgud.png");
                    this.badBackground = Image.createImage("/bbad.png");
                    this.bulletImage = Image.createImage("/bi.png");
                    this.umrImage = Image.createImage("/umr.png");
                    this.cepImage = Image.createImage("/cep.png");

                } catch (Exception ex) {
                 }
                this.pendingMove =1;
                this.drawBackground(this.tmpGraphics, true);
                this.paused = false;
                this.worker = new Thread(this);
                this.worker.start();
                this.message = "";
                this.board.paintScrollArrows(this.tmpGraphics, this.cellX, super.height);
                this.dirty = true;
                return;             
              }

            // Redraws the previous and current pause items after a move.
            this.drawCharMenu(tmpGraphics);           
            this.repaint();
        } else if(this.state == 6) {
            // Key 1000 resumes play under a new worker; other keys are ignored.
            if(matchesKey(i, 1000)) {
                this.state = 2;
                this.paused = false;

                this.worker = new Thread(this);
                this.worker.start();
            }
        } else if(this.state == 4) { // help text
            if(matchesKey(i, 1000)) {
                this.state = 1;
                this.drawFrame();
                this.drawMenuSelection();
                this.repaint();
            }
            else if(matchesKey(i, 100)) {
                if(helpLine <= 0) return;
                // Scrolling back steps helpLine down by the distance between it and lineCount,
                // stopping at 0.
                helpLine -= (Check.instance.resources.lineCount - helpLine);
                if(helpLine <= 0) helpLine = 0;
                this.drawHelp(helpLine);
                this.drawBottomButtons(this.buffer.getGraphics());
                this.repaint();
            }            
            else if(matchesKey(i, 200)) {
                // Scrolling forward is refused once lineCount reaches helpLineCount.
                if(Check.instance.resources.lineCount >= this.helpLineCount) return;
                // The next page starts one line before lineCount, so its first line repeats the
                // last one shown: lineCount 8 gives helpLine 7.
                helpLine = Check.instance.resources.lineCount - 1;
                this.drawHelp(helpLine);
                this.drawBottomButtons(this.buffer.getGraphics());
                this.repaint();
                return;
            }
        }
    }   

    /**
     * Removes the rows the board reports as flagged. Each removed row shifts later indices down
     * by one, so later rows are removed at i minus the rows already removed.
     */
    public void applyFlags() {  
        // An empty board skips removal and leaves the arrows as they were.
        if(this.board.filledCount == 0) return;
        //remove and count
        this.flags = this.board.emptyRows();
        this.anyFlagged = false;
        int removed = 0;
        // With flags at rows 1 and 3, rows 1 and then 2 are removed, since row 3 moved up after
        // the first removal.
        for(int i=0;i<this.flags.length;i++) {
            if(this.flags[i]){     
                if(this.anyFlagged) {
                   this.board.removeRow(i - removed);
                } else
                   this.board.removeRow(i);       
                removed++;
                this.anyFlagged = true;
                this.pendingMove = 1;
            }
        }
        if(this.anyFlagged) {

            this.drawBackground(this.buffer.getGraphics(), true);       
            // If scrollRow is still on the board the next frame repaints all rows; otherwise the
            // view moves to the bottom and the next frame uses paintVisible.
            if(this.board.scrollRow <= this.board.rows - 1) this.needRedraw = true;
            else{
                this.board.scrollToBottom();
                this.needRedraw = false;
              }

            // Clamps the cursor row the same way as after a state 11 removal.
            if(this.cellX + this.board.scrollRow + 1 >= this.board.rows) this.cellX = this.board.rows - this.board.scrollRow - 1;
            if(this.cellX < 0) this.cellX = 0;
            this.cursor.moveTo(this.cellX, this.cellY);
        }
        this.board.paintScrollArrows(this.buffer.getGraphics(), this.cellX, super.height);
    }

   /**
    * Draws the play screen's frame into g: band background, header, footer labels and level
    * number.
    */
   public void drawTopBar(Graphics g) {
    //initialize top bar
        this.drawBackground(g, true);
        g.drawImage(this.header, 0, 0, 20);      
        this.drawFooter(g);
        this.drawLevelNumber(g);
    
    }
    
    /**
     * Draws footer frames 22 at the left and 36 at the right, each centred vertically: with
     * footerHeight 20 and a 12 pixel frame, y is the footer top plus 4.
     */
    public void drawFooter(Graphics g) {
        //initialize bottom bar
        g.setClip(0, super.width- this.footerHeight,super.height,this.footerHeight);
        g.drawImage(this.downButton, 0, super.width - this.footerHeight, 20);
        this.font.draw(g, 22, 5, (super.width - this.footerHeight) + ((this.footerHeight -  this.font.frameHeight(22)) / 2));
        this.font.draw(g, 36, super.height - 5 - this.font.frameWidth(36), (super.width - this.footerHeight) + ((this.footerHeight -  this.font.frameHeight(36)) / 2));      

    }
    
    /**
     * Draws without setting a clip, and centres frame 20 using frame 23's height.
     */
    public void drawBottomBar(Graphics g){
        g.drawImage(this.downButton, 0, super.width - this.footerHeight, 20);
        this.font.draw(g, 20, super.height - 5 - this.font.frameWidth(20), (super.width - this.footerHeight) + ((this.footerHeight -  this.font.frameHeight(23)) / 2));        
    }
    
    /**
     * Formats t in milliseconds as three minute digits and two second digits: 125000 gives 2
     * minutes and 5000 left over, so "002:05".
     */
    public String formatTime(long t) {
        return String.valueOf(t / 60000 / 100) + String.valueOf(t / 60000 / 10 % 10) + String.valueOf(t / 60000 % 10) + ":" +
               String.valueOf((t - (t / 60000 * 60000)) / 1000 / 10) + String.valueOf((t - (t / 60000 * 60000)) / 1000 % 10);
    }

    /**
     * Subtracts whole hours of this.ticks from t, then stores two minute and two second digits,
     * each plus 15: 125000 gives 15, 17, 15, 20. Entry 4 is left as it was.
     */
    public void splitTimeDigits(long t) {
        long time = t - this.ticks / 3600000 * 3600000;
        this.timeDigits[0] =(byte)((time / 60000 / 10) + 15);
        this.timeDigits[1] =(byte)((time / 60000 % 10) + 15);
        this.timeDigits[2] =(byte)(((time - (time / 60000 * 60000)) / 1000 / 10) + 15);
        this.timeDigits[3] =(byte)(((time - (time / 60000 * 60000)) / 1000 % 10) + 15);
    }

    /**
     * Stores the five low decimal digits, most significant first and with no offset: 1234 gives 0,
     * 1, 2, 3, 4, and 123456 keeps 2, 3, 4, 5, 6.
     */
    public void splitScoreDigits(long score) {
        this.timeDigits[4] = (byte)((score % 10));       
        this.timeDigits[3] = (byte)((score % 100 / 10));
        this.timeDigits[2] = (byte)((score % 1000 / 100));
        this.timeDigits[1] = (byte)((score % 10000 / 1000));
        this.timeDigits[0] = (byte)((score % 100000 / 10000));
    }

    /**
     * Shows up to 3 time records, a store that cannot be opened counting as none. Each record is
     * the name followed by 4 digit bytes; the name goes left after "n. ", and the digits are
     * redrawn as two minute bytes, byte 25 and two second bytes. Row i is at headerHeight + 10 + i
     * * lineHeight.
     */
    public void drawSavedRecords(Graphics g) {
        int n = 0;
        try{ 
            n = Check.instance.checkStore.openStore().getNumRecords();
         } catch (Exception ex){      }

        n= n > 3 ? 3: n;
        this.drawScreenBase(g, true, true);
        if(n == 0) return;

        try {
            byte[][] data = Check.instance.checkStore.readRecords();                
           
            for(int i =0;i<n;i++){
                buf = null;
                buf = new byte[data[i].length - 4];
                System.arraycopy(data[i], 0, buf, 0, data[i].length - 4);                
                Check.instance.resources.drawText((i + 1)+". ", this.buffer, 0, headerHeight + 10 + (i * Check.instance.menu.lineHeight),  7);
                Check.instance.resources.drawBytesAligned(buf, this.buffer, 0, headerHeight + 10 + (i * Check.instance.menu.lineHeight),  0, 20);

                buf = null;
                buf = new byte[5];
                System.arraycopy(data[i], data[i].length - 4, buf, 0, 2);
                buf[2] = 25;                
                System.arraycopy(data[i], data[i].length - 2, buf, 3, 2);
                Check.instance.resources.drawBytesWrapped(buf, this.buffer, 2, headerHeight + 10 + (i * Check.instance.menu.lineHeight),  0,  0, super.height - 7, 0);

           } 
         } catch (Exception ex) {
             ex.printStackTrace();
         }  
        buf = null;
    }

    /**
     * Shows up to 3 score records in the same layout; each record is the name followed by 5 plain
     * digit bytes.
     */
    public void drawBestRecords(Graphics g) {
        int n = 0, q = 0;
        try{ 
            n = Check.instance.scoreStore.openStore().getNumRecords();
         } catch (Exception ex){      }

        n= n > 3 ? 3: n;
        this.drawScreenBase(g, true, true);
        if(n == 0) return;

        try {
            byte[][] data = Check.instance.scoreStore.readRecords();            

           
            for(int i =0;i<n;i++){
                buf = null;                
                buf = new byte[data[i].length - 5];
                System.arraycopy(data[i], 0, buf, 0, data[i].length - 5);                
                Check.instance.resources.drawText((i + 1)+". ", this.buffer, 0, headerHeight + 10 + (i * Check.instance.menu.lineHeight),  7);
                Check.instance.resources.drawBytesAligned(buf, this.buffer, 0, headerHeight + 10 + (i * Check.instance.menu.lineHeight),  0, 20);

                // count leading zero digits of the score
                for(int j = 0; j<5;j++) {
                    if(j == 0 && data[i][data[i].length - 5] == 0) q++;
                    else
                    if(data[i][data[i].length - 5 + j] == 0)
                        if(q == j)  q++;
                }
                buf = null;
                buf = new byte[5 - q];
                for(int j = 0; j<5 - q;j++) {
                    // Stored digits are plain, so 15 is added to match the digit bytes that
                    // splitTimeDigits writes.
                    buf[j] =(byte)(data[i][(data[i].length - 5) + q + j] + 15);
                    
                }
                Check.instance.resources.drawBytesWrapped(buf, this.buffer, 2, headerHeight + 10 + (i * Check.instance.menu.lineHeight),  0,  0, super.height - 7, 0);
                
                q = 0;

           } 
         } catch (Exception ex) {
             ex.printStackTrace();
         }  
        buf = null;
    }

    /**
     * Draws the common screen base: band background, footer image and header. With flag1 true a
     * footer frame is added, frame 23 at the left if flag is true or frame 20 at the right if
     * false; flag1 false leaves the footer bare for text drawn by the caller.
     */
    public void drawScreenBase(Graphics g, boolean flag, boolean flag1) {
        int w = this.blankImage.getWidth();
        if(this.tempImage == null)
        try {
            this.tempImage = Image.createImage(1, 1);

        } catch (Exception ex) { }

        this.drawBackground(g, true);     
        g.drawImage(this.downButton, 0, super.width - this.footerHeight, 20); 
        g.drawImage(this.header, 0, 0, 20);   
        g.drawImage(this.tempImage,super.height / 2 - w / 3, 0, 20);
        if(flag1) {
            if(flag) {
                this.font.draw(g, 23, 5, (super.width - this.footerHeight) + ((this.footerHeight -  this.font.frameHeight(23)) / 2));
            } else {
                    this.font.draw(g, 20, super.height - 5 - this.font.frameWidth(20), (super.width - this.footerHeight) + ((this.footerHeight -  this.font.frameHeight(23)) / 2));
            }

        }
        tempImage = null;
    }

    
    /**
     * Lays out name entry: with a vertical size of 220 and lineHeight 12, "Name:" sits at 28 and
     * nameY at 48. charWidth is a tenth of the horizontal size, and titleX centres ten cells: 176
     * gives 17 and (176 - 170) / 2 + 8 = 11.
     */
    public void drawNameEntry() {
      int height = (super.width * 4 / 55) + Check.instance.menu.lineHeight;   
      this.drawScreenBase(this.buffer.getGraphics(), false, true);
      this.charCol = 0;
      this.charRow = 0;
      Check.instance.resources.drawWrappedText("Name:", this.buffer, 2, height, 0 , 0,(super.height >> 1) -4);
      this.nameY = (byte) (height + Check.instance.menu.lineHeight + (super.width * 2 / 55));
      this.drawNameField();          

      this.charWidth = (byte)((super.height / 10 ));
      this.titleX = (byte) ((((super.height - this.charWidth * 10) >> 1)) + (this.charWidth >> 1));

           int rowOffset = 0;
           byte[] grt = new byte[1];

           // digits row
           for(int i = 15; i<25;i++){
              grt[0] = (byte)i;
              Check.instance.resources.drawBytesAligned(grt, this.buffer, 0, this.nameY + rowOffset,  0, this.charWidth * (i - 15) + this.titleX);  
        }

           rowOffset += Check.instance.menu.lineHeight + 2;
           int countRows = 0;        
           // letter rows, ten per row
           for(int i = 32; i<58;i++){                        
              grt[0] = (byte)i;
              Check.instance.resources.drawBytesAligned(grt, this.buffer, 0, this.nameY + rowOffset + ((Check.instance.menu.lineHeight + 2) * (countRows)), 0, this.charWidth * (i - 32 - (countRows * 10)) + this.titleX);  

            if(((i - 31) % 10) == 0) countRows++;
        }

           grt[0] = (byte) 27;  // backspace glyph
           // countRows ends at 2, so this glyph lands at column 26 - 20 = 6 of the last row, which
           // appendNameChar treats as backspace.
           Check.instance.resources.drawBytesAligned(grt, this.buffer, 0, this.nameY + rowOffset + ((Check.instance.menu.lineHeight + 2) * countRows), 0, this.charWidth * (26 - (countRows * 10)) + this.titleX);  
         grt = null;
    }

        
    /**
     * Fills the right half of the "Name:" line and draws the name there when it is not empty;
     * nameY minus lineHeight and width * 2 / 55 gives back the y used for "Name:".
     */
    private void drawNameField() {
            this.tmpGraphics = this.buffer.getGraphics();
            this.tmpGraphics.setColor(0x667689); //6715017   
            this.tmpGraphics.fillRect((super.height >> 1), this.nameY - Check.instance.menu.lineHeight - (super.width * 2 / 55), (super.height >> 1), Check.instance.menu.lineHeight + 1);     
            if(Check.state > 0) 
                Check.instance.resources.drawBytesAligned(Check.buffer, this.buffer, 0, this.nameY - Check.instance.menu.lineHeight - (super.width * 2 / 55), 0, (2 + super.height) >> 1);   
            this.tmpGraphics = null;
    }
   
    /**
     * Row 0 maps column c to byte c + 15. Rows 1–3 map to c + 32 + (row - 1) * 10, so row 2,
     * column 3 gives 45. Names are capped at 8 bytes, and at the cap the buffer is returned
     * unchanged. Deleting the only character returns an empty name and sets the length to 0.
     */
    private byte[] appendNameChar(byte c, byte row){
      byte[] name = new byte[0];      
      // Backspace: a length of 2 or more copies all but the last byte, and a length of 1 returns
      // an empty name; at length 0 nothing changes.
      if(row == 3 && c == 6 ) {        //backspace
           if(Check.state > 0){
               if(Check.state > 1){
                  name = new byte[Check.state - 1];
                  System.arraycopy(Check.buffer, 0, name, 0, name.length);
               }
               Check.state--;
           }
      }
      else{
          // At the 8-byte cap the buffer is returned unchanged.
          if(Check.state < 8) {
                name = new byte[Check.state + 1];
                if(Check.state > 0) System.arraycopy(Check.buffer, 0, name, 0, Check.state);      
                if(row == 0)  name[Check.state] = (byte)(c + 15);    
            else name[Check.state] = (byte)(c + 32 + ((row - 1) * 10));
                Check.state++;
            } else 
                name = Check.buffer;
                
      }
        return name;
    }
    /**
     * Draws the main menu into buffer: full background down to the footer, footer image, the menu
     * items, then four 1x1 images placed from blankImage's size. Its own tmpGraphics assignment is
     * what drawMenuItems reads, and tmpGraphics is cleared at the end.
     */
    public void drawFrame(){
           int wid = this.blankImage.getWidth();
           int height = this.blankImage.getHeight();

        try {
           this.leftImage = Image.createImage(1, 1);
           this.rightImage = Image.createImage(1, 1);
           this.topImage = Image.createImage(1, 1);
           this.tempImage = Image.createImage(1, 1);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
                this.tmpGraphics = buffer.getGraphics();

                this.drawBackground(this.tmpGraphics, false);    
                this.tmpGraphics.drawImage(this.downButton, 0, super.width - this.footerHeight, 20);                            
                this.drawMenuItems(this.tmpGraphics);
                this.tmpGraphics.setClip(0, 0 ,super.height,super.width);
                                                                                        
                this.tmpGraphics.drawImage(this.leftImage, super.height / 2 - wid / 2 + 20, (super.width - this.footerHeight) / 2 - height / 2 - 2, 17);
                this.tmpGraphics.drawImage(this.rightImage, super.height / 2 - wid / 2, super.width - this.footerHeight, 20);
                this.tmpGraphics.drawImage(this.topImage, super.height / 2 + wid / 3, super.width - this.footerHeight, 3);
                this.tmpGraphics.drawImage(this.tempImage, super.height / 2 + wid / 2 - 10, (super.width - this.footerHeight) / 2 - height / 2 - 2, 17);
                this.leftImage = null;
                this.rightImage = null;
                this.topImage = null;
                this.tempImage = null;
                this.tmpGraphics = null;
            System.gc();

    }
            
    public void drawMenuSelection(){
                // Centres six items above the footer: with 220 pixels, footer 20, 20 pixel items
                // and a gap of 5, (200 - 120 - 25) / 2 = 27, and item k starts at 27 + 25k.
                int offset = (super.width - this.footerHeight - 6 * this.font.frameHeight(1) - 5 * this.menu.rows) / 2; 
                this.tmpGraphics = buffer.getGraphics();
                // Both draws below happen under this clip on the previously selected row, so only
                // that row's pixels change.
                this.tmpGraphics.setClip((super.height - this.font.frameWidth(0)) / 2 - 1, offset + (this.lastMenuIndex * (this.font.frameHeight(1) + this.menu.rows)) - 1, this.font.frameWidth(this.lastMenuIndex) + 2, this.font.frameHeight(this.lastMenuIndex) + 2);
                this.tmpGraphics.drawImage(this.blankImage, super.height / 2, (super.width - this.footerHeight) / 2, 3); 
                this.font.draw(this.tmpGraphics, this.lastMenuIndex + 10, (super.height - this.font.frameWidth(10)) / 2, offset + (this.lastMenuIndex * (this.font.frameHeight(1) + this.menu.rows)));                                                 
                this.font.draw(this.tmpGraphics, this.menuIndex, (super.height - this.font.frameWidth(0)) / 2, offset + (this.menuIndex * (this.font.frameHeight(1) + this.menu.rows)) - 1);                                 
    }

    /**
     * Redraws the pause menu's previous row under a clip: four items centred over the full
     * vertical size, frames 16–19 for plain items and subMenuIndex + 6 for the current one.
     */
    public void drawCharMenu(Graphics g) { 
        int offset = (super.width - 4 * this.font.frameHeight(1) - 3 * this.menu.rows) / 2;

        g.setClip((super.height - this.font.frameWidth(this.lastMenuIndex + 16)) / 2 - 1, offset + (this.lastMenuIndex * (this.font.frameHeight(1) + this.menu.rows)) - 1, this.font.frameWidth(this.lastMenuIndex + 16) + 2, this.font.frameHeight(this.lastMenuIndex + 16) + 2);
        g.drawImage(this.blankImage, super.height / 2, super.width / 2, 3); 
        this.font.draw(g, this.lastMenuIndex + 16, (super.height - this.font.frameWidth(this.lastMenuIndex + 16)) / 2, offset + (this.lastMenuIndex * (this.font.frameHeight(1) + this.menu.rows)));                                                 
        this.font.draw(g, this.subMenuIndex + 6, (super.height - this.font.frameWidth(this.subMenuIndex + 6)) / 2, offset + (this.subMenuIndex * (this.font.frameHeight(1) + this.menu.rows)) - 1);         
        g.drawImage(this.downButton, 0, super.width - this.footerHeight, 20);
        this.font.draw(g, 20, super.height - 5 - this.font.frameWidth(20), super.width - this.footerHeight + ((this.footerHeight -  this.font.frameHeight(20)) / 2));               
    
    }
    
    
    /**
     * Parks the game. Setting paused ends a running loop after its sleep, and paint in state 9
     * later reinstates Check.instance.savedState and restarts the loop if that is 2.
     */
    public void showMenu() {
        this.state = 9;
        this.paused = true;
    }

    /**
     * drawScore draws digit d as frame d + 25, so stage + 26 shows stage + 1, and stage 9 draws
     * frames 26 and 25 for level 10.
     */
    public void drawLevelNumber(Graphics g) {                                  
        this.font.draw(g, 24, 5, (this.headerHeight - this.font.frameHeight(24)) / 2);                                                         
        if(this.stage < 9)
            this.font.draw(g, this.stage + 26, 5 + 2 + this.font.frameWidth(24), (this.headerHeight - this.font.frameHeight(24)) / 2);                         
        else {
            this.font.draw(g, 26, 5 + 2 + this.font.frameWidth(24), (this.headerHeight - this.font.frameHeight(24)) / 2);                         
            this.font.draw(g, 25, 5 + 2 + this.font.frameWidth(24) + this.font.frameWidth(26) + 1, (this.headerHeight - this.font.frameHeight(24)) / 2);                         
        }
    }
    
    /**
     * Adding 10 to the stored digit + 15 gives frames 25 to 34, the same digit frames drawScore
     * uses. Frame 35 sits between the minute and second pairs, and the clip covers only the right
     * end of the header.
     */
    public void drawTimer(Graphics g) {                                  
       this.splitTimeDigits(this.ticks);

         g.setClip(super.height - 5 - 5 * (this.font.frameWidth(25) + 1), 0, super.height,this.headerHeight);
        g.drawImage(this.header, 0, 0, 20);   
        this.font.draw(g, this.timeDigits[0] + 10, super.height - 5 - 5 * this.font.frameWidth(25), (this.headerHeight - this.font.frameHeight(26)) / 2);                         
        this.font.draw(g, this.timeDigits[1] + 10, super.height - 5 - 4 * this.font.frameWidth(25), (this.headerHeight - this.font.frameHeight(26)) / 2);                           
        this.font.draw(g, 35, super.height - 5 - 3 * this.font.frameWidth(25) + 2, (this.headerHeight - this.font.frameHeight(26)) / 2);                      
        this.font.draw(g, this.timeDigits[2] + 10, super.height - 5 - 3 * this.font.frameWidth(25) + 2 + 2 + this.font.frameWidth(35), (this.headerHeight - this.font.frameHeight(26)) / 2);      
        this.font.draw(g, this.timeDigits[3] + 10, super.height - 5 - 2 * this.font.frameWidth(25) + 2 + 2 + this.font.frameWidth(35), (this.headerHeight - this.font.frameHeight(26)) / 2);      


    }        
                                         
    /**
     * For fragCount 42, i = 2 draws 2 at xOrigin + 2w - w/2 and i = 1 draws 4 at xOrigin + w -
     * w/2, so the most significant digit ends up leftmost. xOrigin moves one glyph left per 4
     * digits.
     */
    public void drawScore(Graphics g, int xOrigin, int yOrigin) {  
        int letters = 0, j = 0;
        String frag = String.valueOf(fragCount);                                 
        letters = frag.length();                                                            
        xOrigin -= (letters / 4) * this.font.frameWidth(25);

        g.setClip(xOrigin - checkImage.getWidth(), yOrigin, checkImage.getWidth() + 6 * this.font.frameWidth(25), this.headerHeight);
        g.drawImage(this.header, 0, 0, 20);   
        g.drawImage(this.checkImage, xOrigin - checkImage.getWidth(), this.headerHeight / 2, 6);                                                         
                                                                                  
        for (int i = letters; i > 0; i--) {
                j = ((letters - i) == 0) ? 1 : power(10,letters - i);
                this.font.draw(g, (int)((fragCount / j % 10) + 25), xOrigin + i * this.font.frameWidth(i + 25) - this.font.frameWidth(i + 25) / 2, yOrigin + (this.headerHeight - this.font.frameHeight(i + 25)) / 2);                         
            }
    }

    /**
     * Multiplies a by itself b times, so any b of 0 or less gives 1; drawScore only asks for
     * powers of 10 below the score.
     */
    public int power(int a, int b) {
        int c =1;
        for(int i =0;i<b;i++)
            c *= a;
        return c;

    }
    
    /**
     * Draws the blank image on g but the items on tmpGraphics, so tmpGraphics must already point
     * at the same target, as drawFrame arranges.
     */
    public void drawMenuItems(Graphics g) {

        int offset = (super.width - this.footerHeight - 6 * this.font.frameHeight(1) - 5 * this.menu.rows) / 2;

        g.drawImage(this.blankImage, super.height / 2, (super.width - this.footerHeight) / 2, 3);
        for(int i = 0;i<6;i++){
            // "continue" item is shown only when a saved game exists
            if(i != 1 || Check.instance.saveStore.getRecordCount() != 0)
                this.font.draw(this.tmpGraphics, i + 10, (super.height - this.font.frameWidth(0)) / 2, offset + (i * (this.font.frameHeight(1) + this.menu.rows)));
        }
    }
            
    /**
     * Draws all four pause items with the plain frames 16–19 into buffer, centred over the full
     * vertical size, then the footer image.
     */
    public void drawLevelMenu() {
        int offset = (super.width - 4 * this.font.frameHeight(1) - 3 * this.menu.rows) / 2;
        this.tmpGraphics = buffer.getGraphics();
        this.tmpGraphics.drawImage(this.blankImage, super.height / 2, super.width / 2, 3);
        for(int i =0; i<4;i++){
            this.font.draw(this.tmpGraphics, i + 16, (super.height - this.font.frameWidth(i + 16)) / 2, offset + (i * (this.font.frameHeight(1) + this.menu.rows)));
        }
        this.tmpGraphics.setClip(0, 0, super.height, super.width);    
        this.tmpGraphics.drawImage(this.downButton, 0, super.width - this.footerHeight, 20);
    
    }
    
    /**
     * Centres the wrapped helpText vertically: 5 lines of 12 pixels on a 220 pixel screen start at
     * (220 - 60) / 2 = 80. "Yes" and "No" are drawn into the footer with alignments 2 and 0.
     */
    public void drawConfirm(Graphics g) {
        this.drawScreenBase(g, true, false);


        int rows = Check.instance.resources.wrapTextIndent(this.helpText, super.height, 10);
        Check.instance.resources.drawText(this.helpText, this.buffer, 1, (super.width - rows * Check.instance.menu.lineHeight) / 2, 10);

        Check.instance.resources.drawAligned("Yes", this.buffer, 2, super.width - this.footerHeight + 2);
        Check.instance.resources.drawAligned("No", this.buffer, 0, super.width - this.footerHeight + 2);                               
    }


    /**
     * Puts msg 20 pixels above mid-screen over a bare screen base.
     */
    public void drawMessage(Graphics g, String msg) {
        this.drawScreenBase(g, true, false);
        Check.instance.resources.drawText(msg, this.buffer, 1, (super.width / 2) - 20, 10);                               
    }

    
    /**
     * The band is redrawn first so the previous page does not show through.
     */
    public void drawHelp(int firstLine) {
        this.drawBackground(this.buffer.getGraphics(), true);              
        // Draws the help bytes starting at line firstLine, inside the band between header and
        // footer with a 5-pixel margin.
        Check.instance.resources.drawBytesWrapped(this.helpBytes, this.buffer, 0, this.headerHeight + 5,  firstLine, 5, super.height - 5, super.width - this.footerHeight - 5);                               
    }

    
    /**
     * Does nothing when the whole text fits on one page. Otherwise it redraws the middle of the
     * footer and shows part of scrollImage: the lower half on the first page, the upper half on
     * the last page, and all of it in between.
     */
    public void drawBottomButtons(Graphics g) {
        if(this.helpLine == 0 && Check.instance.resources.lineCount == this.helpLineCount) return;
        int offset = this.scrollImage.getWidth();             
        int offset1 = this.scrollImage.getHeight();      
        g.setClip(super.height / 2 - offset / 2, super.width - this.footerHeight, offset, this.footerHeight);
        g.drawImage(this.downButton, super.height / 2, super.width - this.footerHeight / 2, 3);

        if(this.helpLine == 0) {
            g.setClip(super.height / 2 - offset / 2, super.width - this.footerHeight / 2, offset, offset1 / 2);
            g.drawImage(this.scrollImage, super.height / 2, super.width - this.footerHeight / 2, 3);
        } else
            if(Check.instance.resources.lineCount >= this.helpLineCount) {
                g.setClip(super.height / 2 - offset / 2, super.width - this.footerHeight / 2 - offset1 / 2, offset, offset1 / 2);       
                g.drawImage(this.scrollImage, super.height / 2, super.width - this.footerHeight / 2, 3);
            } else {
                g.setClip(super.height / 2 - offset / 2, super.width - this.footerHeight / 2 - offset1 / 2, offset, offset1);       
                g.drawImage(this.scrollImage, super.height / 2, super.width - this.footerHeight / 2, 3);
            }


    }
}
