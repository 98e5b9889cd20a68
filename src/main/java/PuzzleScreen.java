/*
 * Runs a grid-filling logic puzzle scene. enter() reads a square solution grid from a packed byte
 * resource, turns each row and column into run-length clues, and picks sprites and layout by grid
 * size. update() drives a state machine kept in sceneFlags (play; fill, mark and unmark
 * animations; wrong-fill penalty; time warning; win tally; time-up; text screens) and a pause
 * menu, and render() draws the current state. Wrong fills become marks and add growing time
 * penalties. elapsedTime reaching 1800 ends the puzzle, while filling every solution cell first
 * scores it. Cursor, size and layout are static and shared, and enter() must run before update()
 * and render().
 */
import javax.microedition.lcdui.Image;

public final class PuzzleScreen extends GameScene {

    /**
     * Slots by use: 0 clue number strip, 1 cell animation sheet, 2 cursor, 3 penalty sprite strip,
     * 4 and 5 drawn at the row and column clue origins, 6 and 7 the row and column cursor
     * highlights, 8 the solved picture loaded on a win; index 9 is never filled here.
     */
    private Image[] sprites;
    /**
     * Wrong fills in this puzzle. A count of 0, 1, and 2 or more picks penalties of 120, 240 and
     * 480, and it also picks the sprite frame drawn in state 4, capped at frame 2.
     */
    private int penaltyCount;
    /**
     * Time used, counted against the limit of 1800. It grows by one every 20 play updates and by
     * penalties, and resetTimer() clears it.
     */
    private int elapsedTime;
    /**
     * Counts play-state updates while the menu is closed; it wraps at 20, and each wrap adds one
     * to elapsedTime.
     */
    private int tickCounter;
    /**
     * Read from option 1; picks which grid to read from resource 149, the result image (47 +
     * pictureId) and the record slots in OptionsStore.
     */
    private int pictureId;
    /**
     * gridSize, cols and rows always hold the same value (5, 10 or 15) once enter() runs;
     * everywhere, the cell pitch is cellSize + 1, one pixel being the grid line.
     */
    private static int gridSize;
    static int cols;
    static int rows;
    static int cellSize;
    /**
     * solutionGrid holds 1 for a filled cell. markGrid holds the player's state: 0 empty, 1
     * filled, 2 marked. A cell reaches 2 either by the mark key or by filling a cell the solution
     * leaves empty.
     */
    private byte[][] solutionGrid, markGrid;

    /**
     * Top-left of the board frame, already shifted by the screen-centering offset in enter();
     * static, so shared by all instances.
     */
    static int boardX, boardY;
    private int boardWidth, boardHeight;

    /**
     * The board rectangle shrunk by one pixel on each side; grid lines and the border are drawn
     * inside it.
     */
    private int innerX, innerY, innerWidth, innerHeight;

    /**
     * frameWidth and frameHeight are one cell frame of sprites[1], a sheet of 4 columns by 2 rows.
     * pendingPenalty is the penalty still to add in state 4. resultReady turns 1 after frame 40 of
     * the win state, which swaps the board view for the score panel.
     */
    private int frameWidth, frameHeight, pendingPenalty, resultReady;

    /**
     * Set on a win: bonus is the size bonus (250, 500 or 1000), score starts equal to it, and
     * timeRemaining is 1800 minus elapsedTime.
     */
    private int bonus, score, timeRemaining;
    /**
     * Static and kept between puzzles; moveCursor() clamps it into the current grid.
     */
    static int cursorCol, cursorRow;

    /**
     * Room per row or column for runs. A line of n cells holds at most (n + 1) / 2 separate runs,
     * which gives 3, 5 and 8 for sizes 5, 10 and 15.
     */
    private int maxSegments;
    /**
     * rowSegCounts[r] is how many runs row r has, and rowSegments[r] lists their lengths from left
     * to right; the col arrays do the same from top to bottom.
     */
    private byte[] rowSegCounts;
    private byte[][] rowSegments;
    private byte[] colSegCounts;
    private byte[][] colSegments;
    /**
     * Screen origins and spans of the row and column clue areas. Row clues are right-aligned to X
     * + span, and column clues are bottom-aligned to Y + span.
     */
    private int rowClueX, rowClueY, rowClueSpan;
    private int colClueX, colClueY, colClueSpan;
    /**
     * Pixel step of the row and column highlights per cursor move; for each size it equals the
     * cell pitch.
     */
    private int rowCursorStep, colCursorStep;
    /**
     * clueWidth and clueHeight size one number in the sprites[0] strip; drawTimerBar() adds
     * timerBarX and timerBarY to the centering offset.
     */
    private int clueWidth, clueHeight, timerBarX, timerBarY;
    /**
     * Defaults only; enter() replaces both line colors from the palette entry chosen by option 3.
     */
    private int majorLineColor = -0x1000000, minorLineColor = -15724528, backgroundColor = -1;

    /**
     * Pause menu flags; while menuOpen is true, showingHelp and showingInfo pick a sub-page.
     * menuCursor runs from 0 to 3.
     */
    public static boolean menuOpen, showingHelp, showingInfo;
    public static int menuCursor;

    /**
     * Result tally state. resultAnimTicks climbs to 80 in render(), showing rows after 20 and 40
     * and starting the tally after 60. bonusAccum gathers the time bonus and bonusApplied stops
     * it. clockSeconds is the time left as shown, and clockRemaining is what is still to tally.
     */
    private int resultAnimTicks;
    private boolean bonusApplied;
    private int bonusAccum;
    private int clockSeconds, clockRemaining;

    /**
     * Top-left of a 176 x 220 area centered on screen. backdropImage is loaded for the text
     * screens and dropped when they close.
     */
    public static int panelX, panelY;
    public static Image backdropImage;
    private Image iconImage;
    private int iconOffset;
    /**
     * Set once the 1740 warning has shown, so the warning fires at most once per enter().
     */
    private boolean timeWarned;

    /**
     * Scroll state for the text screens; it is reset to 0 on entering them.
     */
    public static int scrollOffset, scrollStart;
    /**
     * themeType picks the text in state 6. themeRank is countSolved(theme), taken on a first solve
     * and compared with 14 to choose the next screen.
     */
    private int themeType;
    private int themeRank;
    /**
     * Cleared at the start of every drawBoard().
     */
    static int scratchX, scratchY;

    public final void enter() {
        // Penalties restart with each puzzle. elapsedTime is cleared by resetTimer(), called
        // either below or when the state 8 text screen closes.
        this.penaltyCount = 0;
        this.pictureId = OptionsStore.readOption(1);

        this.sprites = new Image[10];
        this.sprites[3] = ResourceLoader.getImage(33);
        // Resource 149 is read in this layout: byte 0 gives how many bytes follow before the
        // grids, then comes one size byte per picture, then each picture's size*size cells in
        // order.
        byte[] data = ResourceLoader.getBytes(149);
        int offset = data[0] + 1;
        int pos = 1;
        // Skips the grids before pictureId. Example: data[0]=3 with sizes 5, 10, 15 and pictureId
        // 2 gives offset 4 + 25 + 100 = 129, and pos ends at 3, so size is data[3] = 15.
        for (int t = 1; t <= this.pictureId; t++) {
            int len = data[pos++];
            offset += len * len;
        }
        int size = data[pos];
        gridSize = size;
        cols = size;
        rows = size;
        // Clamps the static cursor, which may be left over from a larger puzzle, into the new
        // grid; this must come after cols and rows are set.
        moveCursor(0, 0);

        // Only sizes 5, 10 and 15 are configured; any other size leaves cellSize and maxSegments
        // at their earlier values.
        switch (size) {
            case 5:
                cellSize = 19;
                this.maxSegments = 3;
                break;
            case 10:
                cellSize = 15;
                this.maxSegments = 5;
                break;
            case 15:
                cellSize = 15;
                this.maxSegments = 8;
                break;
        }

        this.solutionGrid = new byte[rows][cols];
        this.markGrid = new byte[rows][cols];
        this.rowSegCounts = new byte[rows];
        this.rowSegments = new byte[rows][this.maxSegments];
        this.colSegCounts = new byte[cols];
        this.colSegments = new byte[cols][this.maxSegments];
        // Cells are stored row by row, one byte each, and only a value of 1 counts as filled.
        for (int row = 0; row < gridSize; row++)
            for (int col = 0; col < gridSize; col++)
                this.solutionGrid[row][col] = data[offset++];

        // Run-length encodes each row. A run is stored when a 0 ends it, and the check after the
        // loop catches a run that reaches the last column. Example: 1 1 0 1 1 gives runs 2 and 2
        // with count 2; an all-zero row gives count 0 and no clues.
        for (int row = 0; row < rows; row++) {
            int seg = 0, run = 0;
            for (int col = 0; col < cols; col++) {
                if (this.solutionGrid[row][col] == 1) run++;
                else if (run != 0) {
                    this.rowSegments[row][seg] = (byte) run;
                    run = 0;
                    seg++;
                }
            }
            if (run != 0) {
                this.rowSegments[row][seg] = (byte) run;
                seg++;
            }
            this.rowSegCounts[row] = (byte) seg;
        }

        // Same encoding down each column, from top to bottom.
        for (int col = 0; col < cols; col++) {
            int seg = 0, run = 0;
            for (int row = 0; row < rows; row++) {
                if (this.solutionGrid[row][col] == 1) run++;
                else if (run != 0) {
                    this.colSegments[col][seg] = (byte) run;
                    run = 0;
                    seg++;
                }
            }
            if (run != 0) {
                this.colSegments[col][seg] = (byte) run;
                seg++;
            }
            this.colSegCounts[col] = (byte) seg;
        }

        // Clue number size per grid; sizes 10 and 15 share the smaller digits.
        int id0 = 0;
        switch (gridSize) {
            case 5: id0 = 18; this.clueWidth = 16; this.clueHeight = 18; break;
            case 10: id0 = 19; this.clueWidth = 11; this.clueHeight = 13; break;
            case 15: id0 = 20; this.clueWidth = 11; this.clueHeight = 13; break;
        }
        // Sizes 10 and 15 load images by resource path, and a load failure is caught, leaving the
        // slot null; size 5 goes through the OptionsStore or ResourceLoader ids.
        if (gridSize == 15) {
            try { this.sprites[0] = Image.createImage("/10x10/0.png"); } catch (Exception e) {}
        } else if (gridSize == 10) {
            try { this.sprites[0] = Image.createImage("/10x10/0.png"); } catch (Exception e) {}
        } else {
            this.sprites[0] = OptionsStore.loadImageById(id0);
        }

        int id1 = 0;
        switch (gridSize) {
            case 5: id1 = 12; break;
            case 10: id1 = 13; break;
            case 15: id1 = 14; break;
        }
        if (gridSize == 15) {
            try { this.sprites[1] = Image.createImage("/10x10/1.png"); } catch (Exception e) {}
        } else if (gridSize == 10) {
            try { this.sprites[1] = Image.createImage("/10x10/1.png"); } catch (Exception e) {}
        } else {
            this.sprites[1] = OptionsStore.loadImageById(id1);
        }
        // Cell frames: 4 columns for animation steps 0 to 3, by 2 rows, row 0 for filled and row 1
        // for marked.
        this.frameWidth = GfxHelper.getImageWidth(this.sprites[1]) / 4;
        this.frameHeight = GfxHelper.getImageHeight(this.sprites[1]) / 2;

        int id2 = 0;
        switch (gridSize) {
            case 5: id2 = 15; break;
            case 10: id2 = 16; break;
            case 15: id2 = 17; break;
        }
        if (gridSize == 15) {
            try { this.sprites[2] = Image.createImage("/10x10/2.png"); } catch (Exception e) {}
        } else if (gridSize == 10) {
            try { this.sprites[2] = Image.createImage("/10x10/2.png"); } catch (Exception e) {}
        } else {
            this.sprites[2] = ResourceLoader.getImage(id2);
        }

        int id4 = 0, id5 = 0, id6 = 0, id7 = 0;
        switch (gridSize) {
            case 5:
                id4 = 21; id5 = 22; id6 = 23; id7 = 24;
                break;
            case 10:
                id4 = 25; id5 = 26; id6 = 27; id7 = 28;
                break;
            case 15:
                id4 = 29; id5 = 30; id6 = 31; id7 = 32;
                break;
        }
        System.out.println("gridSize:" + gridSize);
        if (gridSize == 15) {
            try {
                this.sprites[4] = Image.createImage("/15x15/4.png");
                this.sprites[5] = Image.createImage("/15x15/5.png");
                this.sprites[6] = Image.createImage("/10x10/6.png");
                this.sprites[7] = Image.createImage("/10x10/7.png");
            } catch (Exception e) {}
        } else if (gridSize == 10) {
            try {
                this.sprites[4] = Image.createImage("/10x10/4.png");
                this.sprites[5] = Image.createImage("/10x10/5.png");
                this.sprites[6] = Image.createImage("/10x10/6.png");
                this.sprites[7] = Image.createImage("/10x10/7.png");
            } catch (Exception e) {}
        } else {
            this.sprites[4] = OptionsStore.loadImageById(id4);
            this.sprites[5] = OptionsStore.loadImageById(id5);
            this.sprites[6] = ResourceLoader.getImage(id6);
            this.sprites[7] = ResourceLoader.getImage(id7);
        }

        // Layout constants are given for a 176 x 220 area and get the centering offset next; the
        // timer bar coordinates get it later, in drawTimerBar().
        switch (gridSize) {
            case 5:
                this.rowClueX = 8; this.rowClueY = 93;
                this.rowClueSpan = 53; this.colClueX = 62;
                this.colClueY = 33; this.colClueSpan = 59;
                this.rowCursorStep = 20; this.colCursorStep = 20;
                boardX = 61; boardY = 92;
                this.boardWidth = 103; this.boardHeight = 103;
                this.timerBarX = 9; this.timerBarY = 32;
                break;
            case 10:
                this.rowClueX = 0; this.rowClueY = 103;
                this.rowClueSpan = 70; this.colClueX = 70;
                this.colClueY = 23; this.colClueSpan = 79;
                this.rowCursorStep = 16; this.colCursorStep = 16;
                boardX = 70; boardY = 102;
                this.boardWidth = 161; this.boardHeight = 161;
                this.timerBarX = 1; this.timerBarY = 21;
                break;
            case 15:
                this.rowClueX = -70; this.rowClueY = 23;
                this.rowClueSpan = 70; this.colClueX = 0;
                this.colClueY = -57; this.colClueSpan = 79;
                this.rowCursorStep = 16; this.colCursorStep = 16;
                boardX = 0; boardY = 22;
                this.boardWidth = 241; this.boardHeight = 241;
                this.timerBarX = -69; this.timerBarY = -59;
                break;
        }
        // Centering offset; the shift by 1 halves the difference. Example: a 240 x 320 screen
        // gives offX 32 and offY 50, so the size 5 board lands at 93, 142.
        int offX = (GameCanvas.screenWidth - 176) >> 1;
        int offY = (GameCanvas.screenHeight - 220) >> 1;
        this.rowClueX += offX;
        this.rowClueY += offY;
        this.colClueX += offX;
        this.colClueY += offY;
        boardX += offX;
        boardY += offY;
        // Inner rectangle, one pixel in from the board on each side; drawBoard() draws the lines
        // and border inside it.
        this.innerX = boardX + 1;
        this.innerY = boardY + 1;
        this.innerWidth = this.boardWidth - 2;
        this.innerHeight = this.boardHeight - 2;

        GameCanvas.menu.openScreen(0);
        // When countSolved(0) returns 0, the state 8 text screen opens with its backdrop, and its
        // dismiss key resets the timer; otherwise play starts at once with a fresh timer.
        int state = OptionsStore.countSolved(0);
        if (state == 0) {
            sceneFlags = 8;
            this.frameCount = 0;
            scrollOffset = 0;
            scrollStart = 0;
            backdropImage = OptionsStore.loadImageById(160);
            GfxHelper.getImageWidth(backdropImage);
            GfxHelper.getImageHeight(backdropImage);
            EntryTable.finishPending();
        } else {
            resetTimer();
            sceneFlags = 0;
        }
        // The menu flags are static, so they are cleared for the new puzzle.
        menuOpen = false;
        showingHelp = false;
        showingInfo = false;
        panelX = (GameCanvas.screenWidth - 176) >> 1;
        panelY = (GameCanvas.screenHeight - 220) >> 1;
        this.iconImage = OptionsStore.loadImageById(11);
        this.iconOffset = 9;
        this.timeWarned = false;
        this.themeRank = 0;
        // Option 3 indexes palette; an index outside its six entries throws, and the gray default
        // stays.
        byte paletteIdx = OptionsStore.readOption(3);
        int color = 0xff808080;
        try {
            color = palette[paletteIdx];
        } catch (Exception e) {}
        this.minorLineColor = color;
        // Major lines use each channel of the minor color scaled by 7/10. For a color with red
        // 200, green 100 and blue 50, the result has 140, 70 and 35. The alpha byte is not carried
        // over.
        this.majorLineColor = ((color >> 16 & 0xff) * 7 / 10 << 16) | ((color >> 8 & 0xff) * 7 / 10 << 8) | (color & 0xff) * 7 / 10;
        OptionsStore.save();
    }

    public final void exit() {
        // Drops every per-puzzle array and image. The per-row loops use the static rows and cols,
        // which must still match the array sizes set in enter().
        if (this.rowSegCounts != null) {
            this.rowSegCounts = null;
            for (int row = 0; row < rows; row++)
                this.rowSegments[row] = null;
            this.rowSegments = null;
        }
        if (this.colSegCounts != null) {
            this.colSegCounts = null;
            for (int col = 0; col < cols; col++)
                this.colSegments[col] = null;
            this.colSegments = null;
        }
        if (this.solutionGrid != null) {
            for (int row = 0; row < rows; row++)
                this.solutionGrid[row] = null;
            this.solutionGrid = null;
        }
        if (this.markGrid != null) {
            for (int row = 0; row < rows; row++)
                this.markGrid[row] = null;
            this.markGrid = null;
        }
        this.iconImage = null;
        backdropImage = null;
        if (this.sprites != null) {
            for (int i = 0; i < 10; i++)
                this.sprites[i] = null;
            this.sprites = null;
        }
    }

    public final void update() {
        // states 7 and 8 also take the shared scroll / dismiss keys below
        boolean scrollKeys = false;
        switch (sceneFlags) {
            case 0:
                if (!menuOpen) {
                    // Key codes from EntryTable, by their moveCursor deltas: 3/13 move up, 5/15
                    // left, 7/16 right and 9/14 down; 6/17 fill and 11/12 mark.
                    switch (EntryTable.getLastActive()) {
                        case 3:
                        case 13:
                            moveCursor(0, -1);
                            break;
                        case 5:
                        case 15:
                            moveCursor(-1, 0);
                            break;
                        case 6:
                        case 17:
                            // Fill key: on an empty cell it starts the fill animation if the
                            // solution has that cell, otherwise the penalty state. On a marked
                            // cell it starts the unmark animation, and a filled cell ignores it.
                            switch (this.markGrid[cursorRow][cursorCol]) {
                            case 0:
                                if (this.solutionGrid[cursorRow][cursorCol] == 1) {
                                    sceneFlags = 1;
                                    this.frameCount = 0;
                                } else {
                                    sceneFlags = 4;
                                    this.frameCount = 0;
                                    // The penalty doubles with each wrong fill: 120, then 240,
                                    // then 480 for every later one.
                                    switch (this.penaltyCount) {
                                        case 0: pendingPenalty = 120; break;
                                        case 1: pendingPenalty = 240; break;
                                        default: pendingPenalty = 480; break;
                                    }
                                    this.penaltyCount++;
                                }
                                break;
                            case 2:
                                enterEndState();
                                break;
                            }
                            break;
                        case 7:
                        case 16:
                            moveCursor(1, 0);
                            break;
                        case 9:
                        case 14:
                            moveCursor(0, 1);
                            break;
                        case 11:
                        case 12:
                            // Mark key toggles the cell: empty goes to marked via state 2, and
                            // marked goes to empty via state 3; filled cells ignore it.
                            switch (this.markGrid[cursorRow][cursorCol]) {
                            case 0:
                                sceneFlags = 2;
                                this.frameCount = 0;
                                break;
                            case 2:
                                enterEndState();
                                break;
                            }
                            break;
                    }
                    // One time unit is added per 20 updates, and only while playing with the menu
                    // closed.
                    this.tickCounter++;
                    if (this.tickCounter >= 20) {
                        this.tickCounter = 0;
                        advanceTime(1);
                    }
                }
                break;
            case 1:
                // Waits for frameCount 3, the last fill frame, then commits the fill and checks
                // for a win.
                if (!menuOpen && this.frameCount >= 3) {
                    this.markGrid[cursorRow][cursorCol] = 1;
                    boolean allFilled = true;
                    for (int row = 0; row < rows; row++) {
                        for (int col = 0; col < cols; col++) {
                            // The puzzle is solved when every solution cell is filled. A cell only
                            // becomes 1 here, and only when the solution has it, so no extra
                            // filled cells need checking.
                            if (this.solutionGrid[row][col] == 1 && this.markGrid[row][col] != 1) {
                                allFilled = false;
                                break;
                            }
                        }
                        if (!allFilled) break;
                    }
                    if (allFilled) {
                        sceneFlags = 10;
                        this.frameCount = 0;
                        int theme = OptionsStore.readOption(0);
                        System.out.println("theme : " + theme);
                        // Must run before setBest below: a zero best marks a first solve, and only
                        // then is themeRank taken from countSolved(theme).
                        if (OptionsStore.getBest(this.pictureId) == 0) {
                            this.themeRank = OptionsStore.countSolved(theme);
                        }
                        OptionsStore.storeRecord(this.pictureId, this.elapsedTime);
                        // The score is time left plus a size bonus. Example: a 10 x 10 grid solved
                        // at elapsedTime 600 gives limit 1200, bonus 500 and totalTime 1700, which
                        // becomes the best if it is higher.
                        int limit = 1800 - this.elapsedTime;
                        int totalTime = limit;
                        this.timeRemaining = limit;
                        switch (gridSize) {
                            case 5: totalTime += 250; this.bonus = 250; break;
                            case 10: totalTime += 500; this.bonus = 500; break;
                            case 15: totalTime += 1000; this.bonus = 1000; break;
                        }
                        this.score = this.bonus;
                        if (totalTime > OptionsStore.getBest(this.pictureId)) {
                            OptionsStore.setBest(this.pictureId, totalTime);
                        }
                        if (OptionsStore.isNewRecord(this.pictureId, this.elapsedTime)) {
                            OptionsStore.storeRecord(this.pictureId, this.elapsedTime);
                        }
                        // Result image for this picture; the ids run on from 47 by pictureId.
                        int id = 47 + this.pictureId;
                        this.sprites[8] = ResourceLoader.getImage(id);
                        this.resultReady = 0;
                        this.resultAnimTicks = 0;
                        this.bonusApplied = false;
                        this.bonusAccum = 0;
                        // Time left drives the tally in render(): clockRemaining counts down while
                        // bonusAccum counts up by the same amounts.
                        this.clockSeconds = 1800 - this.elapsedTime;
                        clockRemaining = this.clockSeconds;
                        EntryTable.finishPending();
                        OptionsStore.lastPicture = -1;
                        GameCanvas.menu.openScreen(3);
                        break;
                    }
                    // Not solved yet, so play resumes.
                    sceneFlags = 0;
                }
                break;
            case 2:
                // Commits the mark after the three frames of the mark animation.
                if (!menuOpen && this.frameCount >= 3) {
                    this.markGrid[cursorRow][cursorCol] = 2;
                    sceneFlags = 0;
                }
                break;
            case 3:
                // Clears the mark after the reverse animation.
                if (!menuOpen && this.frameCount >= 3) {
                    this.markGrid[cursorRow][cursorCol] = 0;
                    sceneFlags = 0;
                }
                break;
            case 4:
                // Wrong fill: spreads pendingPenalty over frames 0 to 7 and marks the cell at
                // frame 8. If time runs out during the spread, advanceTime() switches to state 11,
                // and the rest is not added.
                if (!menuOpen) {
                    if (this.frameCount >= 8) {
                        this.markGrid[cursorRow][cursorCol] = 2;
                        sceneFlags = 0;
                        if (pendingPenalty > 0) advanceTime(pendingPenalty);
                        break;
                    } else {
                        // The shift is 7 - frameCount, since - binds tighter than >>. Tracing 120
                        // with frameCount 0 to 7 adds 0, 1, 3, 7, 13, 24, 36, then 35, leaving 1
                        // for frame 8; the parts sum to 120.
                        int step = pendingPenalty >> 8 - (this.frameCount + 1);
                        int adv = step;
                        // With this cap, pendingPenalty ends at 1 rather than 0, and the frame 8
                        // branch adds that last unit.
                        if (step >= pendingPenalty) adv = pendingPenalty - 1;
                        advanceTime(adv);
                        pendingPenalty -= adv;
                    }
                }
                break;
            case 5:
                // The time warning shows for 48 frames, and the clock does not advance meanwhile.
                if (this.frameCount > 48) sceneFlags = 0;
                break;
            case 6:
                // Theme-complete text: keys 3/13 and 9/14 step scrollOffset by 16 toward 0,
                // clamping at 0; key 23 drops the backdrop and switches to scene 6.
                switch (EntryTable.getLastActive()) {
                case 3:
                case 13:
                    if (scrollOffset > 0) scrollOffset -= 16;
                    if (scrollOffset < 0) scrollOffset = 0;
                    break;
                case 9:
                case 14:
                    if (scrollOffset < 0) scrollOffset += 16;
                    if (scrollOffset >= 0) scrollOffset = 0;
                    break;
                case 23:
                    EntryTable.finishPending();
                    backdropImage = null;
                    SceneManager.switchTo(6);
                    break;
                }
                break;
            case 7:
                // All-themes-complete text with the same scroll keys; key 23 resets the menu and
                // switches to scene 5.
                switch (EntryTable.getLastActive()) {
                case 3:
                case 13:
                    if (scrollOffset > 0) scrollOffset -= 16;
                    if (scrollOffset < 0) scrollOffset = 0;
                    break;
                case 9:
                case 14:
                    if (scrollOffset < 0) scrollOffset += 16;
                    if (scrollOffset >= 0) scrollOffset = 0;
                    break;
                case 23:
                    EntryTable.finishPending();
                    backdropImage = null;
                    GameCanvas.menu.reset();
                    SceneManager.switchTo(5);
                    break;
                }
                scrollKeys = true;
                break;
            case 8:
                scrollKeys = true;
                break;
            case 10:
                // After frame 40 the board view gives way to the score panel, and keys are read
                // from then on.
                if (this.frameCount > 40) this.resultReady = 1;
                if (this.resultReady == 1) {
                    switch (EntryTable.getLastActive()) {
                    case 6:
                    case 17:
                        // The fill key skips the tally: the full time left goes into bonusAccum at
                        // once, and the counting in render() stops.
                        if (!this.bonusApplied) {
                            this.resultAnimTicks = 80;
                            this.bonusAccum = 1800 - this.elapsedTime;
                            this.bonusApplied = true;
                        }
                        break;
                    case 23:
                        // While the tally runs, the first press of 23 skips it as the fill key
                        // does; a press after the tally has finished leaves the result screen.
                        if (!this.bonusApplied) {
                            this.resultAnimTicks = 80;
                            this.bonusAccum = 1800 - this.elapsedTime;
                            this.bonusApplied = true;
                            break;
                        }
                        int theme = OptionsStore.readOption(0);
                        // On a first solve, a themeRank of 14 leads to the completion screens:
                        // theme 3 goes to state 7, and other themes go to state 6 with themeType
                        // taken from GameView.themeOrder. Any other rank goes straight to scene
                        // 13.
                        if (this.themeRank == 14) {
                            if (theme == 3) {
                                sceneFlags = 7;
                                this.frameCount = 0;
                                scrollOffset = 0;
                                scrollStart = 0;
                                EntryTable.finishPending();
                                GameCanvas.menu.openScreen(8);
                            } else {
                                byte levelValue = GameView.themeOrder[theme];
                                sceneFlags = 6;
                                this.frameCount = 0;
                                scrollOffset = 0;
                                scrollStart = 0;
                                int imageNo = 0;
                                byte selected = OptionsStore.readOption(3);
                                // Stores selected + 1 in option 3 for values 0 to 4, and 0 for any
                                // other value; enter() later uses option 3 as the palette index.
                                switch (selected) {
                                    case 0: imageNo = 1; break;
                                    case 1: imageNo = 2; break;
                                    case 2: imageNo = 3; break;
                                    case 3: imageNo = 4; break;
                                    case 4: imageNo = 5; break;
                                }
                                OptionsStore.writeOption(3, imageNo);
                                backdropImage = OptionsStore.loadImageById(160);
                                GfxHelper.getImageWidth(backdropImage);
                                GfxHelper.getImageHeight(backdropImage);
                                this.themeType = levelValue;
                                EntryTable.finishPending();
                                GameCanvas.menu.openScreen(7);
                            }
                        } else {
                            SceneManager.switchTo(13);
                        }
                        break;
                    }
                }
                break;
            case 11:
                if (this.frameCount > 32) SceneManager.switchTo(13);
                break;
        }
        // Shared text-screen keys: they step scrollOffset by 16 toward 0, and key 23 closes the
        // screen and starts play with a fresh timer.
        if (scrollKeys) {
            switch (EntryTable.getLastActive()) {
            case 3:
            case 13:
                if (scrollOffset > 0) scrollOffset -= 16;
                if (scrollOffset < 0) scrollOffset = 0;
                break;
            case 9:
            case 14:
                if (scrollOffset < 0) scrollOffset += 16;
                if (scrollOffset >= 0) scrollOffset = 0;
                break;
            case 23:
                EntryTable.finishPending();
                backdropImage = null;
                resetTimer();
                sceneFlags = 0;
                break;
            }
        }

        // The pause menu works in every state except 6, 7, 8, 10 and 11; key 23 opens it with the
        // cursor on the first item.
        if (sceneFlags != 10 && sceneFlags != 11 && sceneFlags != 6 && sceneFlags != 7 && sceneFlags != 8) {
            if (!menuOpen && EntryTable.getLastActive() == 23) {
                GameCanvas.menu.reset();
                menuCursor = 0;
                menuOpen = true;
                EntryTable.finishPending();
            }
            // While the menu is open, options are saved on each update, and keys go to the help
            // page, the info page or the four menu items.
            if (menuOpen) {
                OptionsStore.save();
                if (showingHelp) {
                    GameView.handleHelpKeys();
                } else if (showingInfo) {
                    GameView.handleReturnKeys();
                } else {
                    switch (EntryTable.getLastActive()) {
                    case 3:
                    case 13:
                        // The cursor stays within 0 to 3, with no wrap-around at either end.
                        if (menuCursor > 0) menuCursor--;
                        break;
                    case 6:
                    case 17:
                    case 23:
                        // Items: 0 resumes, 1 toggles option 2, 2 opens help and 3 opens the info
                        // page. An option 2 value of 1 means sound off; pressing flips the value
                        // and tells MenuManager.
                        switch (menuCursor) {
                        case 0:
                            GameCanvas.menu.openScreen(0);
                            menuOpen = false;
                            EntryTable.finishPending();
                            break;
                        case 1:
                            byte sound = OptionsStore.readOption(2);
                            if (sound == 1) {
                                GameView.soundIndex = 0;
                                OptionsStore.writeOption(2, 0);
                                MenuManager.setSoundEnabled(true);
                                GameCanvas.menu.openScreen(5);
                            } else {
                                GameView.soundIndex = 1;
                                OptionsStore.writeOption(2, 1);
                                MenuManager.setSoundEnabled(false);
                            }
                            break;
                        case 2:
                            GameView.splitHelpText();
                            showingHelp = true;
                            GameView.initHelp();
                            break;
                        case 3:
                            showingInfo = true;
                            break;
                        }
                        break;
                    case 9:
                    case 14:
                        if (menuCursor < 3) menuCursor++;
                        break;
                    }
                }
            }
        }
        // Runs on every path through update(), after all key reads.
        EntryTable.finishPending();
    }

    public final void render() {
        OptionsStore.beginDraw();
        // The play views are drawn only when no menu sub-page covers them.
        if (!showingInfo && !showingHelp) {
            switch (sceneFlags) {
            case 0:
                drawBoard();
                drawTimerBar();
                drawCursor();
                break;
            case 1:
                drawBoard();
                drawTimerBar();
                // Fill animation: frame row 0 at step frameCount.
                drawCellAt(cursorCol, cursorRow, 0, this.frameCount);
                drawCursor();
                break;
            case 2:
                drawBoard();
                drawTimerBar();
                drawCellAt(cursorCol, cursorRow, 1, this.frameCount);
                drawCursor();
                break;
            case 3:
                drawBoard();
                drawTimerBar();
                // Unmark plays the mark row backward, from step 3 down to 0.
                drawCellAt(cursorCol, cursorRow, 1, 3 - this.frameCount);
                drawCursor();
                break;
            case 4:
                drawBoard();
                drawTimerBar();
                // Mark frames run to step 3, then hold there while the penalty finishes.
                if (this.frameCount < 3)
                    drawCellAt(cursorCol, cursorRow, 1, this.frameCount);
                else
                    drawCellAt(cursorCol, cursorRow, 1, 3);
                drawCursor();
                // Penalty sprite frame 0, 1 or 2 for the first, second and any later penalty,
                // matching the three penalty sizes.
                int frame = this.penaltyCount - 1;
                if (this.penaltyCount > 3) frame = 2;
                int shift = 0;
                // Past the middle column, the sprite starts one cell further left. It rises 2 px
                // per frame and shifts right by 2 px on alternate pairs of frames: 0 for frames 0
                // and 1, 2 for frames 2 and 3.
                if (cursorCol > cols / 2) shift = -1;
                // Each frame is a 16 x 10 region, with frames side by side at 16 px steps.
                GfxHelper.drawRegion(this.sprites[3],
                    boardX + 1 + 1 + (cursorCol + shift) * (cellSize + 1) + (cellSize >> 1) + ((this.frameCount >> 1 & 1) << 1),
                    boardY + 1 + 1 + cursorRow * (cellSize + 1) - (this.frameCount << 1),
                    frame << 4, 0, 16, 10, 0);
                break;
            case 5:
                drawBoard();
                drawTimerBar();
                // Centers the width of text resource 82 on the board, or right-aligns it to the
                // board edge when it is wider; the icon behind it is padded by iconOffset on each
                // side.
                int textW = OptionsStore.measureText(82);
                int textX = boardX + ((this.boardWidth - textW) >> 1);
                if (textW > this.boardWidth) textX = boardX + this.boardWidth - textW;
                int textY = boardY + ((this.boardHeight - 16) >> 1);
                int iconW = textW + (this.iconOffset << 1);
                // Blinks: visible for frames 4 to 7 of each 8.
                if ((this.frameCount & 7) > 3) {
                    GameView.drawStretched(this.iconImage, textX + (textW >> 1), textY, iconW);
                    GfxHelper.graphics.setColor(-1);
                    GfxHelper.graphics.drawString("\u5feb\u4e00\u70b9", textX + 10, textY, 0);
                }
                break;
            case 6:
                OptionsStore.beginDraw();
                GfxHelper.graphics.setColor(0);
                // All lines share one x, taken from the width of a fixed string, so they line up
                // on the left; rows are 25 px apart, starting at y 50.
                switch (this.themeType) {
                case 0:
                    String[] lines0 = {"恭喜你，所有动物主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                    for (int i = 0; i < lines0.length; i++)
                        GfxHelper.drawString(lines0[i], GameCanvas.screenWidth / 2 - GameCanvas.font.stringWidth("恭喜你，所有动物主题") / 2, 50 + i * 25);
                    break;
                case 1:
                    String[] lines1 = {"恭喜你，所有音乐主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                    for (int i = 0; i < lines1.length; i++)
                        GfxHelper.drawString(lines1[i], GameCanvas.screenWidth / 2 - GameCanvas.font.stringWidth("恭喜你，所有动物主题") / 2, 50 + i * 25);
                    break;
                case 2:
                    String[] lines2 = {"恭喜你，所有空间主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                    for (int i = 0; i < lines2.length; i++)
                        GfxHelper.drawString(lines2[i], GameCanvas.screenWidth / 2 - GameCanvas.font.stringWidth("恭喜你，所有动物主题") / 2, 50 + i * 25);
                    break;
                case 3:
                    String[] lines3 = {"恭喜你，所有综合主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                    for (int i = 0; i < lines3.length; i++)
                        GfxHelper.drawString(lines3[i], GameCanvas.screenWidth / 2 - GameCanvas.font.stringWidth("恭喜你，所有动物主题") / 2, 50 + i * 25);
                    break;
                case 4:
                    String[] lines4 = {"恭喜你，所有自然主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                    for (int i = 0; i < lines4.length; i++)
                        GfxHelper.drawString(lines4[i], GameCanvas.screenWidth / 2 - GameCanvas.font.stringWidth("恭喜你，所有动物主题") / 2, 50 + i * 25);
                    break;
                case 5:
                    String[] lines5 = {"恭喜你，所有自然主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                    for (int i = 0; i < lines5.length; i++)
                        GfxHelper.drawString(lines5[i], GameCanvas.screenWidth / 2 - GameCanvas.font.stringWidth("恭喜你，所有动物主题") / 2, 50 + i * 25);
                    break;
                case 6:
                    String[] lines6 = {"恭喜你，所有体育主题", "的谜题都被破解了，你", "可以在自定义屏幕里改", "变你的界面了。"};
                    for (int i = 0; i < lines6.length; i++)
                        GfxHelper.drawString(lines6[i], GameCanvas.screenWidth / 2 - GameCanvas.font.stringWidth("恭喜你，所有动物主题") / 2, 50 + i * 25);
                    break;
                }
                break;
            case 7:
                OptionsStore.beginDraw();
                GfxHelper.graphics.setColor(0);
                String[] texts7 = {"恭喜你，所有主题的谜", "题都被破解了，你可以", "继续玩游戏，尝试去获", "得更高的分数吧。"};
                for (int i = 0; i < texts7.length; i++)
                    GfxHelper.drawString(texts7[i], 5, 50 + i * 20);
                break;
            case 8:
                OptionsStore.beginDraw();
                String[] texts8 = {"点击屏幕来移动光标。", "", "点击屏幕来涂黑格子。", ""};
                for (int i = 0; i < texts8.length; i++) {
                    GfxHelper.graphics.setColor(0);
                    GfxHelper.drawString(texts8[i], GameCanvas.screenWidth / 2 - GameCanvas.font.stringWidth("点击屏幕来移动光标。") / 2, 50 + i * 20);
                }
                break;
            case 10:
                // Before the result is ready, the board stays on screen with a title. The x is
                // (screenWidth - width) >> 1, because - binds tighter than >>.
                if (this.resultReady == 0) {
                    drawBoard();
                    drawTimerBar();
                    int titleY = panelY + 16;
                    GfxHelper.graphics.setColor(-1);
                    GfxHelper.drawString("恭喜!", GameCanvas.screenWidth - GfxHelper.graphics.getFont().stringWidth("恭喜！") >> 1, titleY - 20 + 2);
                } else {
                    OptionsStore.beginDraw();
                    int boxX = panelX + 11;
                    int boxY = panelY + 11;
                    // Score panel of 160 x 193, placed at the centered area plus 8 on each axis.
                    OptionsStore.drawPanel(boxX - 3, boxY - 3, 160, 193);
                    int scoreX = boxX + 154 - 39;
                    GfxHelper.graphics.setColor(-1);
                    GfxHelper.drawString("恭喜!", boxX + 3 + 50, boxY + 3);
                    int rowY = boxY + 3 + 24;
                    GfxHelper.drawString("时间", boxX + 3, rowY);
                    // Time left as minutes and seconds; for example, 1325 shows 22 and 5.
                    int minutes = this.clockSeconds / 60;
                    int seconds = this.clockSeconds - minutes * 60;
                    OptionsStore.drawNumber(scoreX - 9, rowY, minutes, 0);
                    OptionsStore.drawIcon(scoreX + 9, rowY, 43, 0);
                    OptionsStore.drawNumber(scoreX + 18, rowY, seconds, 0);
                    OptionsStore.drawPicture(boxX + 3 + 77, boxY + 3 + 72, this.sprites[8], gridSize, this.frameCount, 4, this.pictureId, true);
                    GfxHelper.drawString("分数", boxX + 3, boxY + 3 + 108);
                    OptionsStore.drawNumber(scoreX, boxY + 3 + 108, this.bonus, 4);
                    // Rows appear in turn as resultAnimTicks passes 20 and 40; the total is the
                    // bonus plus whatever has been tallied so far.
                    if (this.resultAnimTicks > 20) {
                        GfxHelper.drawString("时间", boxX + 3, boxY + 3 + 132);
                        OptionsStore.drawNumber(scoreX, boxY + 3 + 132, this.timeRemaining, 4);
                    }
                    if (this.resultAnimTicks > 40) {
                        GfxHelper.drawString("总分", boxX + 3, boxY + 3 + 156);
                        OptionsStore.drawNumber(scoreX, boxY + 3 + 156, this.score + this.bonusAccum, 4);
                    }
                    OptionsStore.endDraw(1);
                    // The tally is advanced here in render(), not in update().
                    if (this.resultAnimTicks < 80) this.resultAnimTicks++;
                    // After tick 60, moves time left into bonusAccum 60 at a time while a full
                    // minute remains, then 1 at a time. Example: 125 goes to 65, then 5, then
                    // takes five single steps, leaving bonusAccum at 125 before bonusApplied is
                    // set.
                    if (!this.bonusApplied && this.resultAnimTicks > 60) {
                        int mins = this.clockRemaining / 60;
                        int secs = this.clockRemaining - mins * 60;
                        if (mins > 0) {
                            this.bonusAccum += 60;
                            this.clockRemaining -= 60;
                        } else if (secs > 0) {
                            this.bonusAccum += 1;
                            this.clockRemaining -= 1;
                        } else {
                            this.bonusApplied = true;
                        }
                    }
                }
                break;
            case 11:
                drawBoard();
                drawTimerBar();
                int textW2 = OptionsStore.measureText(83);
                int textX2 = panelX + ((176 - textW2) >> 1);
                int textY2 = panelY + 16;
                int iconW2 = textW2 + this.iconOffset * 3;
                GameView.drawStretched(this.iconImage, textX2 + (textW2 >> 1), textY2, iconW2);
                GfxHelper.graphics.setColor(-1);
                GfxHelper.graphics.drawString("时间到了", textX2 + 10, textY2 + 1, 0);
                break;
            }
        }
        // Menu overlay: the info page, the help page, or the four-item list, whose rows are 28 px
        // apart with a pointer icon following menuCursor.
        if (menuOpen) {
            switch (sceneFlags) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
                if (showingInfo) {
                    GameView.drawReturnPrompt();
                } else if (showingHelp) {
                    GameView.drawHelp();
                } else {
                    // The panel is 90% of the screen width and 156 px tall, centered on screen.
                    int panelW = GameCanvas.screenWidth * 9 / 10;
                    int panelX0 = GameCanvas.screenWidth - panelW >> 1;
                    int panelY0 = GameCanvas.screenHeight - 156 >> 1;
                    OptionsStore.drawPanel(panelX0, panelY0, panelW, 156);
                    int rowY = panelY0 + 26;
                    OptionsStore.drawIcon(panelX0 + 5, rowY + 3 + menuCursor * 28, 68, 0);
                    GfxHelper.graphics.setColor(0);
                    GfxHelper.drawString("继续游戏", 55, rowY);
                    rowY += 28;
                    GfxHelper.drawString("音效", 55, rowY);
                    // An option 2 value of 1 shows the second state label; any other value shows
                    // the first.
                    byte sound = OptionsStore.readOption(2);
                    int soundLabel = 33;
                    if (sound == 1) soundLabel = 34;
                    int valueW = OptionsStore.measureText(32);
                    if (soundLabel == 33)
                        GfxHelper.drawString("开启", valueW + 55 + 10, rowY);
                    else
                        GfxHelper.drawString("关闭", valueW + 55 + 10, rowY);
                    rowY += 28;
                    GfxHelper.drawString("帮助", 55, rowY);
                    rowY += 28;
                    GfxHelper.drawString("返回", 55, rowY);
                }
                break;
            }
        }
        // End of frame: with the menu open endDraw runs twice, and while the info page shows it
        // does not run here.
        if (!showingInfo) {
            if (menuOpen) OptionsStore.endDraw(1);
            OptionsStore.endDraw(1);
        }
    }

    /**
     * Adds the step, then clamps each axis, so a move past an edge stops there; moveCursor(0, 0)
     * only clamps.
     */
    private static void moveCursor(int dx, int dy) {
        cursorCol += dx;
        cursorRow += dy;
        if (cursorCol < 0) cursorCol = 0;
        if (cursorCol >= cols) cursorCol = cols - 1;
        if (cursorRow < 0) cursorRow = 0;
        if (cursorRow >= rows) cursorRow = rows - 1;
    }

    /**
     * Starts the unmark animation, state 3, from frame 0.
     */
    private void enterEndState() {
        sceneFlags = 3;
        this.frameCount = 0;
    }

    /**
     * Draws the background, grid lines, marked cells, clue backgrounds and cursor highlights, then
     * the clues of every row and column not yet fully filled.
     */
    private void drawBoard() {
        scratchX = 0;
        scratchY = 0;
        GfxHelper.fillRect(boardX, boardY, this.boardWidth, this.boardHeight, this.backgroundColor);
        int gx = this.innerX, gy = this.innerY;
        int right = this.innerX + this.innerWidth - 1;
        int bottom = this.innerY + this.innerHeight - 1;

        int lineY = gy + cellSize + 1;
        int band = 1;
        for (int row = 1; row <= rows - 1; row++) {
            if (band == 5) {
                GfxHelper.drawLine(gx, lineY, right, lineY, this.majorLineColor);
                band = 0;
            } else {
                GfxHelper.drawLine(gx, lineY, right, lineY, this.minorLineColor);
            }
            band++;
            lineY += cellSize + 1;
        }

        int lineX = gx + cellSize + 1;
        band = 1;
        for (int col = 1; col <= cols - 1; col++) {
            if (band == 5) {
                GfxHelper.drawLine(lineX, gy, lineX, bottom, this.majorLineColor);
                band = 0;
            } else {
                GfxHelper.drawLine(lineX, gy, lineX, bottom, this.minorLineColor);
            }
            band++;
            lineX += cellSize + 1;
        }

        GfxHelper.graphics.setColor(this.minorLineColor);
        GfxHelper.graphics.drawRect(gx, gy, this.innerWidth - 1, this.innerHeight - 1);
        int startX = boardX + 1;
        int startY = boardY + 1;

        // Cells start one pixel inside the inner rectangle. Each marked cell shows the last frame
        // (step 3) of its sheet row: row 0 for filled, row 1 for marked.
        int cellY = startY + 1;
        for (int row = 0; row < rows; row++) {
            int cellX = startX + 1;
            for (int col = 0; col < cols; col++) {
                byte mark;
                if ((mark = this.markGrid[row][col]) > 0 && cellX >= boardX && cellY >= boardY) {
                    drawFrame(cellX, cellY, mark - 1, 3);
                }
                cellX += cellSize + 1;
            }
            cellY += cellSize + 1;
        }
        // The highlights move with the cursor by rowCursorStep and colCursorStep from the clue
        // origins.
        GfxHelper.drawImage(this.sprites[4], this.rowClueX, this.rowClueY);
        int rowMarkY = this.rowClueY + cursorRow * this.rowCursorStep;
        GfxHelper.drawImage(this.sprites[6], this.rowClueX, rowMarkY);
        GfxHelper.drawImage(this.sprites[5], this.colClueX, this.colClueY);
        int colMarkX = this.colClueX + cursorCol * this.colCursorStep;
        GfxHelper.drawImage(this.sprites[7], colMarkX, this.colClueY);

        // A row's clues vanish once every solution cell in it is filled. Otherwise its runs are
        // drawn right to left starting from the last, each one clueWidth + 1 to the left of the
        // one before.
        int rowY = this.rowClueY;
        for (int row = 0; row < rows; row++) {
            byte segCount = this.rowSegCounts[row];
            int clueX = this.rowClueX + this.rowClueSpan - (this.clueWidth + 1);
            boolean rowClear = true;
            for (int c = 0; c < cols; c++) {
                byte markVal = this.markGrid[row][c];
                byte solution;
                if ((solution = this.solutionGrid[row][c]) == 1 && markVal != solution) {
                    rowClear = false;
                    break;
                }
            }
            if (!rowClear) {
                for (int seg = segCount - 1; seg >= 0; seg--) {
                    byte segVal = this.rowSegments[row][seg];
                    // Skips the clues of a row lying more than 2 px above the board top.
                    if (rowY >= boardY - 2) {
                        drawClue(clueX, rowY + 2, segVal);
                    }
                    clueX -= this.clueWidth + 1;
                }
            }
            rowY += cellSize + 1;
        }

        int colX = this.colClueX;
        for (int col = 0; col < cols; col++) {
            byte segCount = this.colSegCounts[col];
            // Column clues stack upward from the bottom of the clue area, clueHeight + 2 apart,
            // with the last run lowest.
            int clueY = this.colClueY + this.colClueSpan - (this.clueHeight + 1);
            boolean colClear = true;
            for (int r = 0; r < rows; r++) {
                byte markVal = this.markGrid[r][col];
                byte solution;
                if ((solution = this.solutionGrid[r][col]) == 1 && markVal != solution) {
                    colClear = false;
                    break;
                }
            }
            if (!colClear) {
                for (int seg = segCount - 1; seg >= 0; seg--) {
                    byte segVal = this.colSegments[col][seg];
                    if (colX >= boardX - 2) {
                        drawClue(colX + 2, clueY, segVal);
                    }
                    clueY -= this.clueHeight + 1 + 1;
                }
            }
            colX += cellSize + 1;
        }
    }

    /**
     * The run length picks the digit: value v uses cell v-1 of the sprites[0] strip, so the strip
     * must hold as many cells as the longest run, up to the grid size.
     */
    private void drawClue(int x, int y, int value) {
        GfxHelper.drawRegion(this.sprites[0], x, y, (value - 1) * this.clueWidth, 0, this.clueWidth, this.clueHeight, 0);
    }

    /**
     * row picks the filled or marked row of sprites[1], and col picks the animation step 0 to 3.
     */
    private void drawFrame(int x, int y, int row, int col) {
        int sx = col * this.frameWidth;
        int sy = row * this.frameHeight;
        GfxHelper.drawRegion(this.sprites[1], x, y, sx, sy, this.frameWidth, this.frameHeight, 0);
    }

    /**
     * Converts a cell to its pixel origin: two pixels inside the board, then cellSize + 1 per
     * cell.
     */
    private void drawCellAt(int cellX, int cellY, int frameRow, int frameCol) {
        int baseX = boardX + 1 + 1;
        int baseY = boardY + 1 + 1;
        drawFrame(baseX + cellX * (cellSize + 1), baseY + cellY * (cellSize + 1), frameRow, frameCol);
    }

    private void drawCursor() {
        int bx = boardX + 1, by = boardY + 1;
        int cx = bx + cursorCol * (cellSize + 1);
        int cy = by + cursorRow * (cellSize + 1);
        // The cursor image starts two pixels above and left of the cell origin.
        GfxHelper.drawImage(this.sprites[2], cx - 1, cy - 1);
    }

    /**
     * Starts the play clock from zero; penaltyCount and timeWarned are not reset here.
     */
    private void resetTimer() {
        this.elapsedTime = 0;
        this.tickCounter = 0;
    }

    /**
     * Adds time and checks the limits. Reaching 1800 opens time-up, state 11. Reaching 1740 shows
     * the warning once, but only while no penalty above 1 is still being spread.
     */
    private void advanceTime(int delta) {
        this.elapsedTime += delta;
        if (this.elapsedTime >= 1800) {
            sceneFlags = 11;
            this.frameCount = 0;
            GameCanvas.menu.openScreen(4);
        }
        if (pendingPenalty <= 1 && !this.timeWarned && this.elapsedTime >= 1740) {
            this.timeWarned = true;
            sceneFlags = 5;
            this.frameCount = 0;
            GameCanvas.menu.openScreen(7);
        }
    }

    /**
     * Remaining time is clamped at 0. Its position is the layout's timer offset plus the same
     * centering used for the board.
     */
    private void drawTimerBar() {
        int remaining = 1800 - this.elapsedTime;
        if (remaining < 0) remaining = 0;
        int left = GameCanvas.screenWidth - 176 >> 1;
        int top = GameCanvas.screenHeight - 220 >> 1;
        OptionsStore.drawTimerBox(left + timerBarX, top + timerBarY, remaining);
    }

    /**
     * Line colors chosen by option 3, index 0 to 5.
     */
    private int[] palette = {-2964834, -2446164, -5462058, -4868683, -5844323, -5257772};
}
