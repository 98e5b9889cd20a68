/*
 * Runs the game's one full-screen canvas: a thread started in the constructor first plays a
 * blocking intro (a logo for two seconds, a sound yes/no prompt, then a table-driven logo
 * animation with optional MIDI music), frees those assets, and then loops SceneManager.update plus
 * a synchronous repaint on a 50 ms budget. Input arrives on the UI thread. keyPressed filters
 * codes through the pause overlay, splash, link page and intro states, then passes the rest to
 * CodeMapper. pointerPressed turns taps into scene-specific hit boxes and reuses keyPressed for
 * its confirm and arrow codes. The two threads share state only through static and volatile flags.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The same object gets the Canvas input and paint callbacks and also runs the loop on the thread
 * it creates, so both threads read and write the fields below.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Kept static so that getAppProperty, openLink and the exit paths can reach the MIDlet without
     * holding a canvas.
     */
    static GsMainApp app;
    private Thread thread;
    protected static int screenWidth;
    protected static int screenHeight;
    /**
     * Target frame length in milliseconds. run sleeps away whatever part of it one update and
     * paint did not use.
     */
    private static int frameDelay;
    /**
     * Measured length of the last update and paint pass, recomputed on every loop pass.
     */
    private static long frameTime;
    /**
     * Written by showNotify and hideNotify on the UI thread and read by the run thread, which does
     * no work while it is false.
     */
    private volatile boolean shown;
    /**
     * Once this is false, the run loop calls destroyApp and its thread returns. It is cleared by
     * quit and by the link page.
     */
    private static volatile boolean appRunning;
    private boolean needsRepaint;

    public static MenuManager menu = null;
    static boolean pauseOnHide = false;
    /**
     * Set when the canvas is hidden unless pauseOnHide is true. paint then draws only the "tap to
     * continue" screen, and the next nonzero key or any tap clears it.
     */
    private boolean waitingTap = false;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Coordinates of the last tap, copied from pointerPressed's arguments. Both are -1 until the
     * first tap.
     */
    private static int pointerX = -1;
    private static int pointerY = -1;
    /**
     * Code of the key currently held, as seen by keyPressed. keyReleased resets it to 0.
     */
    static int lastKey = 0;

    /**
     * Overlay images loaded lazily by paint on first use and then reused.
     */
    private static Image lastImage;
    private static Image lastAltImage;
    /**
     * When true, paint covers everything with the last.png page, and keyPressed either opens the
     * platform request and exits or switches to scene 128.
     */
    private static boolean showLinkPage = false;
    /**
     * The splash overlay shows only while both showSplash and splashEnabled are true.
     */
    public static boolean showSplash = false;
    private static boolean splashEnabled = true;

    // intro display
    private static boolean introPhase = true;
    /**
     * Joined in front of every intro resource path that loadResources opens.
     */
    private static String resourcePrefix = "";
    /**
     * Size of the intro animation area, which drawIntro centres inside the canvasWidth by
     * canvasHeight area.
     */
    private int contentWidth;
    private int contentHeight;
    private int canvasWidth;
    private int canvasHeight;
    private Image logoFirst = null;
    private Image logoSecond = null;
    private Image gameLogo = null;
    /**
     * Created and realized in loadResources. It is started on the first animation frame if music
     * was chosen, and closed in releaseResources.
     */
    private Player player;
    private Image soundAskImage = null;
    /**
     * Set by the sound prompt in keyPressed and read when frame 0 of the animation is reached.
     */
    private static boolean musicOn = false;
    private static boolean animating = true;
    /**
     * The intro stages run in order: showingLogo, then askingSound, then animating. Each flag is
     * cleared to move on, and drawIntro picks what to draw from the first flag still set.
     */
    private static boolean showingLogo = true;
    private static boolean askingSound = true;
    /**
     * Time the previous animation frame ended. 0 means no frame has run yet, so the minimum-gap
     * check is skipped.
     */
    private long lastStepTime = 0L;
    /**
     * Shortest gap between animation frames, and also the delay used by most table rows.
     */
    private static int minFrameMillis = 40;
    private Image[] logos;
    private Image background = null;
    /**
     * Row of animationFrames now being drawn. run advances it and drawIntro reads it.
     */
    private static int frameIndex = 0;
    /**
     * Horizontal centres of the three slots inside the 176-pixel-wide intro area.
     */
    private int[] slotX = {35, 88, 140};
    /**
     * Vertical offsets added to the base y of 100 for ordinary sprites. For example,
     * slotOffsets[6] = 2 puts a sprite at y 102.
     */
    private int[] slotOffsets = {16, 14, 5, 1, -3, -2, 2};
    /**
     * Used as vertical offsets for ordinary sprites. For sprite 5, drawIntro compares the value
     * against these entries to choose which image to draw.
     */
    private int[] spriteOffsets = {18, 15, -2, 0};
    // each row: three (sprite, offset) pairs for the slots, then the frame delay in ms
    private int[][] animationFrames = { {
                    2, slotOffsets[6], 0, slotOffsets[6], 1, slotOffsets[6], 500}, {
                    2, slotOffsets[2], 0, slotOffsets[2], 1, slotOffsets[2], minFrameMillis}, {
                    2, slotOffsets[1], 0, slotOffsets[1], 1, slotOffsets[1], minFrameMillis}, {
                    2, slotOffsets[0], 0, slotOffsets[0], 1, slotOffsets[0], minFrameMillis, 2}, {
                    -1, spriteOffsets[0], -1, spriteOffsets[0], -1, spriteOffsets[0], minFrameMillis}, {
                    -1, spriteOffsets[0], 5, spriteOffsets[0], -1, spriteOffsets[0], minFrameMillis}, {
                    -1, spriteOffsets[0], 5, spriteOffsets[1], -1, spriteOffsets[0], minFrameMillis}, {
                    -1, spriteOffsets[0], 5, spriteOffsets[2], -1, spriteOffsets[0], minFrameMillis}, {
                    -1, spriteOffsets[0], 5, spriteOffsets[3], -1, spriteOffsets[0], minFrameMillis}, {
                    -1, spriteOffsets[0], 5, spriteOffsets[0], -1, spriteOffsets[0], minFrameMillis}, {
                    -1, spriteOffsets[0], 5, spriteOffsets[1], 5, spriteOffsets[0], minFrameMillis, 1}, {
                    -1, spriteOffsets[0], 5, spriteOffsets[2], 5, spriteOffsets[1], minFrameMillis}, {
                    5, spriteOffsets[0], 5, spriteOffsets[3], 5, spriteOffsets[2], minFrameMillis}, {
                    5, spriteOffsets[1], 5, spriteOffsets[0], 5, spriteOffsets[3], minFrameMillis}, {
                    5, spriteOffsets[2], 5, spriteOffsets[1], 5, spriteOffsets[0], minFrameMillis}, {
                    5, spriteOffsets[3], 5, spriteOffsets[2], 5, spriteOffsets[1], minFrameMillis}, {
                    5, spriteOffsets[0], 5, spriteOffsets[3], 5, spriteOffsets[2], minFrameMillis}, {
                    5, spriteOffsets[1], 5, spriteOffsets[0], 5, spriteOffsets[3], minFrameMillis}, {
                    5, spriteOffsets[2], 2, slotOffsets[0], 5, spriteOffsets[0], minFrameMillis}, {
                    5, spriteOffsets[3], 2, slotOffsets[1], 5, spriteOffsets[1], minFrameMillis}, {
                    5, spriteOffsets[0], 2, slotOffsets[2], 5, spriteOffsets[2], minFrameMillis}, {
                    5, spriteOffsets[1], 2, slotOffsets[3], 5, spriteOffsets[3], minFrameMillis}, {
                    5, spriteOffsets[2], 2, slotOffsets[4], 5, spriteOffsets[0], minFrameMillis}, {
                    5, spriteOffsets[3], 2, slotOffsets[5], 5, spriteOffsets[1], minFrameMillis}, {
                    3, slotOffsets[0], 2, slotOffsets[6], 5, spriteOffsets[2], minFrameMillis}, {
                    3, slotOffsets[1], 2, slotOffsets[6], 5, spriteOffsets[3], minFrameMillis}, {
                    3, slotOffsets[2], 2, slotOffsets[6], 5, spriteOffsets[0], minFrameMillis}, {
                    3, slotOffsets[3], 2, slotOffsets[6], 5, spriteOffsets[1], minFrameMillis}, {
                    3, slotOffsets[4], 2, slotOffsets[6], 5, spriteOffsets[2], minFrameMillis}, {
                    3, slotOffsets[5], 2, slotOffsets[6], 5, spriteOffsets[3], minFrameMillis}, {
                    4, slotOffsets[0], 2, slotOffsets[6], 3, slotOffsets[6], minFrameMillis}, {
                    4, slotOffsets[1], 2, slotOffsets[6], 3, slotOffsets[6], minFrameMillis}, {
                    4, slotOffsets[2], 2, slotOffsets[6], 3, slotOffsets[6], minFrameMillis}, {
                    4, slotOffsets[6], 2, slotOffsets[6], 3, slotOffsets[6], 1000}
    };

    /**
     * Construction order matters to the run thread: appRunning must already be true, and the intro
     * images and player must be loaded, before thread.start, because run starts the intro at once.
     */
    public GameCanvas(GsMainApp mainApp) {
        app = mainApp;
        appRunning = true;
        setFullScreenMode(true);
        setScreenSize();
        frameTime = 50L;
        frameDelay = 50;
        OptionsStore.initOptions();
        // Sets the initial scene before the menu and thread exist.
        SceneManager.switchTo(4);
        EntryTable.initTable();
        if (introPhase) {
            loadResources();
        }
        menu = new MenuManager();
        thread = new Thread(this);
        thread.start();
        try {
            // Opens or creates the "wg" record store. If that fails the exception is ignored and
            // SaveData.load still runs.
            SaveData.store = RecordStore.openRecordStore("wg", true);
        } catch (RecordStoreException e) {
        }
        SaveData.load();

    }

    /**
     * Lets the run loop resume work.
     */
    protected final void showNotify() {
        setShown(true);
    }

    /**
     * Unless pauseOnHide is set, the next time the canvas shows it waits for a key or tap before
     * the menu resumes. setShown(false) also asks SceneManager to restart the scene.
     */
    protected final void hideNotify() {
        if (!pauseOnHide) {
            waitingTap = true;
        }
        menu.pause();
        setShown(false);
    }

    /**
     * Drawing has layers. The pause overlay or the intro returns early. Otherwise the scene is
     * drawn, then the splash overlay, then the link page, each covering the whole screen.
     */
    protected final void paint(Graphics g) {
        if (!showLinkPage && waitingTap) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawString("点击屏幕继续", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        if (introPhase) {
            drawIntro(g);
            return;
        }
        // Publishes the current Graphics so that scene drawing code can reach it through
        // GfxHelper.
        GfxHelper.graphics = g;
        needsRepaint = false;
        g.setFont(font);
        SceneManager.paint(g);
        // The non-short-circuit & needs both flags true. The overlay is drawn after the scene, so
        // it hides the scene entirely.
        if (showSplash & splashEnabled) {
            if (lastAltImage == null) {
                try {
                    lastAltImage = Image.createImage("/last1.png");
                } catch (Exception e) {

                }
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(lastAltImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
        // Drawn after the splash, so the link page wins if both flags are set.
        if (showLinkPage) {
            if (lastImage == null) {
                try {
                    lastImage = Image.createImage("/last.png");
                } catch (Exception e) {

                }
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(lastImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Bounds are inclusive on all sides. A box at x 0 with width 42 accepts px 0 through 42, which
     * is 43 pixels.
     */
    private static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
        if (px >= rx && px <= rx + rw && py <= ry + rh && py >= ry) {
            return true;
        }
        return false;
    }

    /**
     * First the tap clears the pause wait and checks the two bottom corner zones. Then it runs the
     * hit tests for the current sceneArg, so one tap can trigger more than one of these steps.
     */
    protected final void pointerPressed(int px, int py) {
        System.out.println("GameScene.sceneArg=" + GameScene.sceneArg);
        // keyPressed(-6) here only clears the wait, because keyPressed replaces the code with 0.
        // The same tap then goes on to the hit tests below.
        if (waitingTap) {
            keyPressed(-6);
        }
        // Subtraction binds tighter than >>, so this is (screenWidth - 176) / 2. At 640 by 360
        // that gives left 232 and top 70, the corner of a centred 176 by 220 area.
        int left = screenWidth - 176 >> 1;
        int top = screenHeight - 220 >> 1;
        pointerX = px;
        pointerY = py;
        // Bottom-left and bottom-right 42 by 20 zones send codes -6 and -7 in every scene.
        if (inRect(pointerX, pointerY, 0, screenHeight - 20, 42, 20)) {
            keyPressed(-6);
        } else if (inRect(pointerX, pointerY, screenWidth - 42, screenHeight - 20, 42, 20)) {
            keyPressed(-7);
        }
        switch (GameScene.sceneArg) {
            case 2:
                // Yes/no choice. The first tap on an item selects it. A second tap on the selected
                // item writes option 2 (0 for yes, 1 for no), sets the sound, and switches to
                // scene 4.
                if (inRect(pointerX, pointerY, left + 78, top + 115, font.charWidth('是'), font.getHeight())) {
                    if (GameView.selectedItem != 0) {
                        GameView.selectedItem = 0;
                    } else {
                        OptionsStore.writeOption(2, 0);
                        MenuManager.setSoundEnabled(true);
                        SceneManager.switchTo(4);
                    }
                } else if (inRect(pointerX, pointerY, left + 78, top + 135, font.charWidth('否'), font.getHeight())) {
                    if (GameView.selectedItem != 1) {
                        GameView.selectedItem = 1;
                    } else {
                        OptionsStore.writeOption(2, 1);
                        MenuManager.setSoundEnabled(false);
                        SceneManager.switchTo(4);
                    }
                }
                break;
            // Any tap on the screen switches to scene 5.
            case 4:
                if (inRect(pointerX, pointerY, 0, 0, screenWidth, screenHeight)) {
                    SceneManager.switchTo(5);
                }
                break;
            case 5:
                // Six 50 by 50 boxes at fixed screen coordinates, in two columns (x 255 and 327)
                // and three rows (y 120, 161 and 202). They are numbered left to right, then down,
                // so (327, 161) is item 3. A second tap on the selected item sends -6.
                if (inRect(pointerX, pointerY, 255, 120, 50, 50)) {
                    if (GameView.menuIndex != 0) {
                        GameView.menuIndex = 0;
                    } else {
                        keyPressed(-6);
                    }
                } else if (inRect(pointerX, pointerY, 327, 120, 50, 50)) {
                    if (GameView.menuIndex != 1) {
                        GameView.menuIndex = 1;
                    } else {
                        keyPressed(-6);
                    }
                } else if (inRect(pointerX, pointerY, 255, 161, 50, 50)) {
                    if (GameView.menuIndex != 2) {
                        GameView.menuIndex = 2;
                    } else {
                        keyPressed(-6);
                    }
                } else if (inRect(pointerX, pointerY, 327, 161, 50, 50)) {
                    if (GameView.menuIndex != 3) {
                        GameView.menuIndex = 3;
                    } else {
                        keyPressed(-6);
                    }
                } else if (inRect(pointerX, pointerY, 255, 202, 50, 50)) {
                    if (GameView.menuIndex != 4) {
                        GameView.menuIndex = 4;
                    } else {
                        keyPressed(-6);
                    }
                } else if (inRect(pointerX, pointerY, 327, 202, 50, 50)) {
                    if (GameView.menuIndex != 5) {
                        GameView.menuIndex = 5;
                    } else {
                        keyPressed(-6);
                    }
                }
                break;
            case 6:
                // Two 20 by 20 boxes, 15 pixels and 152 pixels right of the view origin, send -3
                // and -4.
                if (inRect(pointerX, pointerY, GameView.originX + 15, GameView.originY + 138, 20, 20)) {
                    keyPressed(-3);
                }
                if (inRect(pointerX, pointerY, GameView.originX + 176 - 24, GameView.originY + 138, 20, 20)) {
                    keyPressed(-4);
                }
                break;
            // Up, down, left and right arrow boxes. Each break stops at the first match, so
            // overlapping boxes resolve in that order.
            case 8: {
                int viewX = GameView.originX;
                int viewY = GameView.originY;
                // Top arrow, centred in the 176-wide view. The bottom arrow below ends at the
                // view's y + 204.
                if (inRect(pointerX, pointerY, viewX + (176 - GameView.arrowWidth >> 1), viewY, GameView.arrowWidth, GameView.arrowHeight)) {
                    keyPressed(-1);
                    break;
                }
                if (inRect(pointerX, pointerY, viewX + (176 - GameView.arrowWidth >> 1), viewY + (204 - GameView.arrowHeight), GameView.arrowWidth, GameView.arrowHeight)) {
                    keyPressed(-2);
                    break;
                }
                if (inRect(pointerX, pointerY, 0, 67, GameView.arrowWidth, GameView.arrowHeight)) {
                    keyPressed(-3);
                    break;
                }
                if (inRect(pointerX, pointerY, screenWidth - GameView.arrowWidth - 2, 67, GameView.arrowWidth, GameView.arrowHeight)) {
                    keyPressed(-4);
                }
                break;
            }
            case 9: {
                // Six rows, each 16 pixels high, starting at top + 50, all at x = screenWidth / 2
                // - 20. Row 1 is only as wide as one character; the other rows are 40 pixels.
                int itemWidth, itemsTop;
                itemsTop = top + 50;
                for (int k = 0; k < 6; k++) {
                    itemWidth = k == 1 ? font.charWidth('开') : 40;
                    if (inRect(pointerX, pointerY, screenWidth / 2 - 20, itemsTop + k * 16, itemWidth, 16)) {
                        // Rows 0 and 4 end the whole row scan without action.
                        if ((k == 0) || (k == 4)) {
                            break;
                        }
                        // A tap on row 1 while item 0 is selected flips soundIndex and the sound
                        // setting. The final writeOption stores 1 when sound is turned off and 0
                        // when it is turned on.
                        if ((GameView.selectedItem == 0) && (k == 1)) {
                            if (GameView.soundIndex == 0) {
                                GameView.soundIndex = 1;
                                OptionsStore.writeOption(2, GameView.soundIndex == 1 ? 0 : 1);
                                MenuManager.setSoundEnabled(false);
                                OptionsStore.writeOption(2, 1);
                            } else {
                                GameView.soundIndex = 0;
                                OptionsStore.writeOption(2, GameView.soundIndex == 0 ? 0 : 1);
                                MenuManager.setSoundEnabled(true);
                                OptionsStore.writeOption(2, 0);
                            }
                        } else {
                            // Rows 1, 2 and 3 map to items 0, 1 and 2, and row 5 maps to item 3.
                            // The first tap selects the item; a second tap sends -6.
                            if (GameView.selectedItem != (k == 5 ? k - 2 : k - 1)) {
                                GameView.selectedItem = (k == 5 ? k - 2 : k - 1);
                            } else {
                                // Goes straight to CodeMapper instead of keyPressed, so lastKey is
                                // not changed and the pause and splash checks are skipped.
                                CodeMapper.addById(-6);
                            }
                        }
                    }
                }
            }
            break;
            case 11:
                // Yes/no boxes sized to one character. Confirming yes switches to scene 128, and
                // confirming no switches to scene 5.
                if (inRect(pointerX, pointerY, left + 69, top + 130, font.charWidth('是'), font.getHeight())) {
                    if (GameView.selectedItem != 0) {
                        GameView.selectedItem = 0;
                    } else {
                        SceneManager.switchTo(128);
                    }
                } else if (inRect(pointerX, pointerY, left + 69, top + 150, font.charWidth('否'), font.getHeight())) {
                    if (GameView.selectedItem != 1) {
                        GameView.selectedItem = 1;
                    } else {
                        SceneManager.switchTo(5);
                    }
                }
                break;
            // A 3 by 5 grid of 24-pixel cells spaced 34 pixels across and 29 pixels down. Slot
            // numbers run row by row, so row 1, column 1 is slot 6. Only slots up to
            // GameView.solvedCount react: the first tap moves the cursor, and a second tap sends
            // -6.
            case 13: {
                int cellY, rowStartX;
                int slot, row, cellX, col;
                cellY = top + 107;
                rowStartX = left + 8;
                slot = 0;
                for (row = 0; row < 3; row++) {
                    cellX = rowStartX;
                    for (col = 0; col < 5; col++) {
                        if (inRect(pointerX, pointerY, cellX, cellY, 24, 24)) {
                            if (slot <= GameView.solvedCount) {
                                if (GameView.cursor != slot) {
                                    GameView.cursor = slot;
                                } else if (GameView.cursor <= GameView.solvedCount) {
                                    keyPressed(-6);
                                }
                            }
                        }
                        slot++;
                        cellX += 34;
                    }
                    cellY += 29;
                }
                break;
            }
        }
        // Four arrow boxes on the screen edges, centred along each edge, send -1 to -4. Only the
        // first box that matches is used.
        if (GameScene.sceneArg == 10) {
            if (inRect(pointerX, pointerY, screenWidth - GameView.arrowWidth >> 1, 2, GameView.arrowWidth, GameView.arrowHeight)) {
                keyPressed(-1);
            } else if (inRect(pointerX, pointerY, screenWidth - GameView.arrowWidth >> 1, screenHeight - GameView.arrowHeight, GameView.arrowWidth, GameView.arrowHeight)) {
                keyPressed(-2);
            } else if (inRect(pointerX, pointerY, 2, screenHeight - GameView.arrowHeight >> 1, GameView.arrowWidth, GameView.arrowHeight)) {
                keyPressed(-3);
            } else if (inRect(pointerX, pointerY, screenWidth - 2 - GameView.arrowWidth, screenHeight - GameView.arrowHeight >> 1, GameView.arrowWidth, GameView.arrowHeight)) {
                keyPressed(-4);
            }
        }
        // Board cells are cellSize + 1 pixels apart, starting one pixel inside boardX and boardY.
        // With cellSize 20, column 2 starts at boardX + 43. A tap on a new cell moves the cursor
        // there; a tap on the current cell sends -5.
        if (GameScene.sceneArg == 64 && GameScene.sceneFlags == 0) {
            int startX = PuzzleScreen.boardX + 1;
            int startY = PuzzleScreen.boardY + 1;
            for (int row = 0; row < PuzzleScreen.rows; row++) {
                int cellY = startY + row * (PuzzleScreen.cellSize + 1);
                for (int col = 0; col < PuzzleScreen.cols; col++) {
                    int cellX = startX + col * (PuzzleScreen.cellSize + 1);
                    if (inRect(pointerX, pointerY, cellX, cellY, PuzzleScreen.cellSize + 1, PuzzleScreen.cellSize + 1)) {
                        if (!((PuzzleScreen.cursorCol == col) && (PuzzleScreen.cursorRow == row))) {
                            PuzzleScreen.cursorCol = col;
                            PuzzleScreen.cursorRow = row;
                        } else {
                            keyPressed(-5);
                        }
                    }
                }
            }
        }
        // Four menu rows, 18 pixels high, starting 16 pixels below a 96-pixel-tall box centred
        // vertically, at x 45. A tap on a new row moves menuCursor there; a tap on the current row
        // sends -6.
        if (GameScene.sceneArg == 64 && PuzzleScreen.menuOpen) {
            int menuTop, firstItemY, itemWidth;
            menuTop = screenHeight - 96 >> 1;
            firstItemY = menuTop + 16;
            itemWidth = OptionsStore.measureText(32) + 100;
            for (int item = 0; item < 4; item++) {
                if (inRect(pointerX, pointerY, 45, firstItemY + item * 18, itemWidth, 18)) {
                    if (PuzzleScreen.menuCursor == item) {
                        keyPressed(-6);
                    } else {
                        PuzzleScreen.menuCursor = item;
                    }
                }
            }
        }
    }

    /**
     * Taps never produce a release, so keyReleased and CodeMapper.confirmById are only reached
     * from real keys.
     */
    protected final void pointerReleased(int px, int py) {
    }

    protected final void keyPressed(int keyCode) {
        // While waiting, the key only ends the wait. The menu resumes unless the puzzle menu is
        // open, with scene 5 as an exception. The code is then forced to 0, and that 0 is still
        // passed on to CodeMapper below.
        if (waitingTap) {
            if (keyCode != 0) {
                if (!PuzzleScreen.menuOpen || GameScene.sceneArg == 5) {
                    menu.resume();
                }
                waitingTap = false;
            }
            keyCode = 0;
        }
        // Codes -6, -21 and 21 count as accept everywhere in this method, and -7, -22 and 22 count
        // as decline.
        if (showSplash & splashEnabled) {
            if (keyCode == -6 || keyCode == -21 || keyCode == 21) {
                showLinkPage = true;
                showSplash = false;
                splashEnabled = false;
                return;
            } else if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
                SceneManager.switchTo(5);
                lastAltImage = null;
                showSplash = false;
                splashEnabled = true;
                return;
            }
        }
        // Accept hands a fixed portal address to platformRequest and then ends the app, whether
        // the request succeeded or threw.
        if (showLinkPage) {
            if (keyCode == -6 || keyCode == -21 || keyCode == 21) {
                String url = "http://portal.example/wapindex.asp?siteid=1000&classid=1231&path=null/index.asp&sid=";
                try {
                    app.platformRequest(url);
                } catch (Exception e) {
                    appRunning = false;
                    app.notifyDestroyed();
                }
                appRunning = false;
                app.notifyDestroyed();
                return;
            } else if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
                SceneManager.switchTo(128);
                return;
            }
        }
        // During the intro, only the sound prompt takes keys. Its answer writes option 2, sets
        // musicOn, and releases the run thread from its prompt loop. All other keys are dropped.
        if (introPhase) {
            if (askingSound) {
                if (keyCode == -6 || keyCode == -21 || keyCode == 21) {
                    GameView.selectedItem = 0;
                    GameView.soundIndex = 0;
                    OptionsStore.writeOption(2, 0);
                    musicOn = true;
                    animating = true;
                    askingSound = false;
                } else if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
                    GameView.selectedItem = 1;
                    GameView.soundIndex = 1;
                    OptionsStore.writeOption(2, 1);
                    musicOn = false;
                    animating = true;
                    askingSound = false;
                }
                return;
            }
            return;
        }
        lastKey = keyCode;
        CodeMapper.addById(keyCode);
    }

    /**
     * Clears lastKey for every release, whatever the code.
     */
    protected final void keyReleased(int keyCode) {
        lastKey = 0;
        CodeMapper.confirmById(keyCode);
    }

    /**
     * Loops until appRunning goes false. While the canvas is hidden, a pass does nothing.
     */
    public final void run() {
        while (true) {
            if (!appRunning) {
                try {
                    app.destroyApp(false);
                } catch (Exception e) {

                }
                return;
            }
            if (shown) {
                if (waitingTap) {
                    this.repaint();
                }
                // The whole intro runs inside one pass of the loop and blocks this thread until it
                // ends.
                if (introPhase) {
                    try {
                        if (showingLogo) {
                            this.repaint();
                            this.serviceRepaints();

                            Thread.sleep(2000);
                            showingLogo = false;
                        }
                        // Spins until keyPressed, on the UI thread, clears askingSound.
                        while (askingSound) {
                            this.repaint();
                            this.serviceRepaints();
                            Thread.sleep(200);
                        }
                        while (animating) {
                            // On the first frame the realized player is started if music was
                            // chosen. If not, it is closed and dropped; any exception is ignored.
                            if (frameIndex == 0) {
                                try {
                                    if (musicOn) {
                                        if (player != null) {
                                            player.start();
                                        }
                                    } else {
                                        player.close();
                                        player = null;
                                    }
                                } catch (Exception e) {

                                }

                            }
                            this.repaint();
                            this.serviceRepaints();
                            // Sleeps for the row's own delay, then tops the gap up to
                            // minFrameMillis if less time than that has passed since the previous
                            // frame ended.
                            Thread.sleep(animationFrames[frameIndex][6]);
                            frameIndex++;
                            if (this.lastStepTime != 0L) {
                                long interval = System.currentTimeMillis() - this.lastStepTime;
                                if (interval < minFrameMillis) {
                                    Thread.sleep(minFrameMillis - interval);
                                }
                            }
                            this.lastStepTime = System.currentTimeMillis();
                            // After the last row the animation stops, with a 500 ms hold before
                            // the intro ends.
                            if (frameIndex >= animationFrames.length) {
                                animating = false;
                                Thread.sleep(500L);
                            }

                        }
                    } catch (Exception ex) {
                    } finally {
                        // Runs even if the intro throws, so the assets are freed and the game loop
                        // takes over on the next pass.
                        this.releaseResources();
                        introPhase = false;
                    }
                    // Queues a repaint so the first scene is drawn now that introPhase is false.
                    this.repaint();
                } else {
                    // One game tick: update the scene, compact EntryTable, then paint
                    // synchronously through serviceRepaints.
                    long currentTimeMillis = System.currentTimeMillis();
                    SceneManager.update();
                    EntryTable.compact();

                    needsRepaint = true;
                    if (needsRepaint) {
                        repaint();
                        serviceRepaints();
                    } else {
                        repaint();
                    }

                    // With frameDelay 50, a pass that took 30 ms sleeps 20 ms. A pass of 60 ms
                    // only yields, so slow frames are not made up later.
                    frameTime = System.currentTimeMillis() - currentTimeMillis;
                    long delay = frameDelay - frameTime;
                    if (delay > 0L) {
                        try {
                            Thread.sleep(delay);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.yield();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * setScreenSize ignores the new size, so screenWidth and screenHeight stay at 640 by 360.
     */
    protected final void sizeChanged(int width, int height) {
        setScreenSize();
    }

    /**
     * Hiding also calls SceneManager.restartScene(false). Showing only sets the flag.
     */
    protected final void setShown(boolean shown) {
        this.shown = shown;
        if (!shown) {
            SceneManager.restartScene(shown);
        }
    }

    /**
     * The run thread notices the flag on its next pass, then calls destroyApp and exits.
     */
    public static final void quit() {
        appRunning = false;
    }

    /**
     * The size is fixed rather than read from getWidth or getHeight. All hit boxes above depend on
     * these two values.
     */
    private static void setScreenSize() {
        screenWidth = 640;
        screenHeight = 360;

    }

    public static String getAppProperty(String key) {
        return app.getAppProperty(key);
    }

    /**
     * Returns 0 on success, 1 if the request is refused by a SecurityException, and 2 if no
     * connection handler exists. Both failures call resumeRequest.
     */
    public static int openLink(String url) {
        try {
            app.platformRequest(url);
            return 0;
        } catch (SecurityException e) {
            app.resumeRequest();
            return 1;
        } catch (ConnectionNotFoundException e) {
            app.resumeRequest();
            return 2;
        }
    }

    /**
     * Loading stops at the first failure. Anything not yet loaded stays null and only a message is
     * printed.
     */
    private void loadResources() {
        canvasWidth = 640;
        canvasHeight = 360;
        contentWidth = 176;
        contentHeight = 208;
        try {
            gameLogo = Image.createImage(resourcePrefix + "/gameLogo.png");
            soundAskImage = Image.createImage(resourcePrefix + "/soundAsk.png");
            background = Image.createImage(resourcePrefix + "/bg.png");
            logos = new Image[6];
            for (int i = 0; i < 6; i++) {
                logos[i] = Image.createImage(resourcePrefix + "/logo" + i + ".png");
            }
            logoFirst = Image.createImage(resourcePrefix + "/logo51.png");
            logoSecond = Image.createImage(resourcePrefix + "/logo52.png");
            // The player is realized up front with its volume set to 60, so starting it on frame 0
            // does not have to load the MIDI data first.
            player = Manager.createPlayer(getClass().getResourceAsStream(resourcePrefix + "/sound1.mid"), "audio/midi");
            player.realize();
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(60);
            }
        } catch (Exception e) {
            System.out.println("there is a error when loadResources");
        }

    }

    /**
     * Draws whichever intro stage is current. The animation stage works in the coordinates of the
     * centred 176 by 208 area.
     */
    private void drawIntro(Graphics g) {
        if (showingLogo) {
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.drawImage(gameLogo, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (askingSound) {
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.drawImage(gameLogo, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(soundAskImage, 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        if (animating && frameIndex < animationFrames.length) {
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            // At 640 by 360 this moves the origin by (232, 76). The matching translate at the end
            // undoes it with (-232, -76).
            g.translate((canvasWidth - contentWidth) / 2, (canvasHeight - contentHeight) / 2);
            g.setClip(0, 0, contentWidth, contentHeight);
            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(background, 0, 0, 0);
            for (int i = 0; i < 3; ++i) {
                // A row stores slot i's sprite at index 2i and its offset at 2i + 1. Sprite -1
                // leaves the slot empty.
                if (animationFrames[frameIndex][i << 1] == -1) {
                    continue;
                }
                int x = slotX[i];
                // Sprites 3 and 4 are drawn at the first and third slot positions, whichever slot
                // the row puts them in.
                if (animationFrames[frameIndex][i << 1] == 3) {
                    x = slotX[0];
                } else if (animationFrames[frameIndex][i << 1] == 4) {
                    x = slotX[2];
                }
                // Sprite 5 uses its offset value to pick an image. 18 draws logoFirst at y 73, 15
                // draws logos[5] at y 100, -2 draws logoSecond at y 72, and 0 draws nothing. In
                // row {-1,18,5,18,-1,18,40}, only slot 1 draws, logoFirst at x 88 - 1 = 87.
                if (animationFrames[frameIndex][i << 1] == 5) {
                    int[] setoff = new int[3];
                    setoff[1] = -1;
                    setoff[2] = -1;
                    if (animationFrames[frameIndex][(i << 1) + 1] == spriteOffsets[0]) {
                        g.drawImage(logoFirst, x + setoff[i], 73, Graphics.HCENTER | Graphics.TOP);
                    } else if (animationFrames[frameIndex][(i << 1) + 1] == spriteOffsets[1]) {
                        g.drawImage(logos[animationFrames[frameIndex][i << 1]], x, 100, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (animationFrames[frameIndex][(i << 1) + 1] == spriteOffsets[2]) {
                        g.drawImage(logoSecond, x + setoff[i], 72, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    // Any other sprite index n draws logos[n] centred at the slot's x and at y 100
                    // plus the offset.
                    g.drawImage(logos[animationFrames[frameIndex][i << 1]], x, 100 + animationFrames[frameIndex][(i << 1) + 1], Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            g.translate((contentWidth - canvasWidth) / 2, (contentHeight - canvasHeight) / 2);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0);
            g.fillRect(10, 10, 50, 50);
            g.setColor(0xffffff);
        }

    }

    /**
     * Drops every intro image and the player so the memory is freed before the game loop starts. A
     * failure while closing only prints its stack trace.
     */
    private void releaseResources() {
        soundAskImage = null;
        gameLogo = null;
        background = null;
        logos = null;
        logoFirst = null;
        logoSecond = null;
        try {
            if (player != null) {
                player.close();
            }
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
