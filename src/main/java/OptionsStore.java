/*
 * Holds the game's settings and per-picture records in memory and persists them as one record in
 * the "options" record store. It also provides drawing helpers whose colours and palette names
 * follow the skin in option 3. initOptions must run before readers see saved values. save writes 4
 * option bytes and then 90 score/time int pairs, 724 bytes in all. drawPicture keeps one scaled
 * copy of the last picture drawn, which resetPicture discards.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class OptionsStore {

    // 0 picture set, 1 picture id, 2 sound (0 on, 1 off), 3 skin
    private static byte[] options = new byte[4];
    // per picture: best score (0 = never solved) and best time in seconds
    private static int[] bestScores = new int[90];
    private static int[] bestTimes = new int[90];
    // the picture whose scaled copy drawPicture keeps, -1 for none
    static int lastPicture = -1;
    private static Image scaledPicture;
    private static Image iconSheet;
    private static int[] skinColors = { 0xE8D8B0, 0xB8D8E8, 0xC8E8B8, 0xE0C0D8, 0xD8D8D8, 0xF0D0A0 };
    private static int[] textIds = { 11, 12, 13, 14, 16, 32, 45, 82, 83, 84 };
    private static String[] texts = { "开始游戏", "选项", "最高分", "更多游戏", "退出", "音效", "帮助", "快一点", "时间到了", "网格" };

    public static void initOptions() {
        try {
            RecordStore store = RecordStore.openRecordStore("options", true);
            try {
                // A store with no records leaves every value at its default of zero. Any exception
                // is swallowed, so values read before a failure stay in place.
                if (store.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    in.readFully(options);
                    for (int i = 0; i < 90; i++) {
                        bestScores[i] = in.readInt();
                        bestTimes[i] = in.readInt();
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.write(options);
            for (int i = 0; i < 90; i++) {
                out.writeInt(bestScores[i]);
                out.writeInt(bestTimes[i]);
            }
            byte[] data = buf.toByteArray();
            RecordStore store = RecordStore.openRecordStore("options", true);
            try {
                // The first save adds the record, which in a fresh store gets id 1, the id that
                // initOptions reads and later saves overwrite.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static byte readOption(int n) {
        return options[n];
    }

    public static void writeOption(int n, int value) {
        // Only the low 8 bits are kept, so 300 reads back as 44.
        options[n] = (byte) value;
    }

    public static int getBest(int picture) {
        return bestScores[picture];
    }

    public static void setBest(int picture, int score) {
        bestScores[picture] = score;
    }

    public static boolean isNewRecord(int picture, int time) {
        // A stored time of 0 means none yet; otherwise only a strictly shorter time counts, so 35
        // beats 40 but 40 does not.
        return bestTimes[picture] == 0 || time < bestTimes[picture];
    }

    public static void storeRecord(int picture, int time) {
        if (isNewRecord(picture, time)) {
            bestTimes[picture] = time;
        }
    }

    // the number of solved pictures of a set
    public static int countSolved(int set) {
        int count = 0;
        // Set s covers pictures s*15 to s*15+14, so set 2 counts pictures 30 to 44.
        for (int i = set * 15; i < set * 15 + 15; i++) {
            if (bestScores[i] > 0) {
                count++;
            }
        }
        return count;
    }

    public static void resetPicture() {
        lastPicture = -1;
        scaledPicture = null;
    }

    public static Image loadImageById(int id) {
        return ResourceLoader.getImageWithPalette(id, "P" + options[3]);
    }

    // variant k of an image drawn in n variants per skin
    public static Image loadFramed(int id, int n, int k) {
        // Palette names run in blocks of n per skin: skin 2, n 3 and k 1 give "P7".
        return ResourceLoader.getImageWithPalette(id, "P" + (options[3] * n + k));
    }

    public static void beginDraw() {
        GfxHelper.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The skin in option 3 indexes the six background colours.
        GfxHelper.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, skinColors[options[3]]);
    }

    // soft-key labels: 1 left, 2 right, 3 both
    public static void endDraw(int mask) {
        Graphics g = GfxHelper.graphics;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        if ((mask & 1) != 0) {
            g.drawString("确定", 2, GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if ((mask & 2) != 0) {
            g.drawString("返回", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static void drawPanel(int x, int y, int w, int h) {
        GfxHelper.fillRect(x, y, w, h, 0x8898B8);
        GfxHelper.graphics.setColor(0x303850);
        GfxHelper.graphics.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawListBox(int x, int y, int w, int h, int a, int b, int c) {
        drawPanel(x, y, w, h);
    }

    public static void drawOption(int x, int y, int id, int style) {
        drawNumber(x, y, id, 0);
    }

    public static void drawDecor(int frame) {
        // Centres a 176x220 panel; on a 640x360 screen it starts at (232, 70).
        drawPanel(GameCanvas.screenWidth - 176 >> 1, GameCanvas.screenHeight - 220 >> 1, 176, 220);
    }

    // glyph id of the icon sheet, in row style
    public static void drawIcon(int x, int y, int id, int style) {
        // The icon sheet is loaded once, on first use, and then kept.
        if (iconSheet == null) {
            iconSheet = ResourceLoader.getImage(8);
        }
        // Glyphs are 9x14 cells: id picks the column and style picks the row.
        GfxHelper.drawRegion(iconSheet, x, y, id * 9, style * 14, 9, 14, 0);
    }

    public static void drawNumber(int x, int y, int value, int digits) {
        GfxHelper.drawString(pad(value, digits), x, y);
    }

    public static void drawTimerBox(int x, int y, int secondsLeft) {
        drawPanel(x, y, 50, 20);
        GfxHelper.graphics.setColor(0);
        // Shows minutes and seconds, each padded to two digits, so 125 seconds reads 02:05.
        GfxHelper.drawString(pad(secondsLeft / 60, 2) + ":" + pad(secondsLeft % 60, 2), x + 5, y + 3);
    }

    // the picture, size x size pixels, drawn scale times larger
    public static void drawPicture(int x, int y, Image img, int size, int frame, int scale, int picture, boolean centred) {
        if (img == null) {
            return;
        }
        int n = size * scale;
        // The cache is keyed only by the picture number. img, size and scale are not checked, so
        // drawing the same picture at a new scale needs resetPicture first.
        if (lastPicture != picture || scaledPicture == null) {
            int[] src = new int[size * size];
            img.getRGB(src, 0, size, 0, 0, size, size);
            int[] dst = new int[n * n];
            for (int i = 0; i < dst.length; i++) {
                // Nearest-neighbour scaling: destination row i/n and column i%n are each divided
                // by scale to find the source pixel. With size 10 and scale 3, n is 30, and i=95
                // (row 3, column 5) reads source index 1*10+1=11.
                dst[i] = src[i / n / scale * size + i % n / scale];
            }
            scaledPicture = Image.createRGBImage(dst, n, n, true);
            lastPicture = picture;
        }
        if (centred) {
            // When centred is set, x and y name the middle of the n x n image.
            x -= n >> 1;
            y -= n >> 1;
        }
        GfxHelper.drawImage(scaledPicture, x, y);
    }

    public static int measureText(int id) {
        for (int i = 0; i < textIds.length; i++) {
            if (textIds[i] == id) {
                return GameCanvas.font.stringWidth(texts[i]);
            }
        }
        // Ids without a text measure 0.
        return 0;
    }

    private static String pad(int value, int digits) {
        StringBuffer s = new StringBuffer().append(value);
        // Only pads and never truncates: 5 with 2 digits gives 05, and 123 stays 123.
        while (s.length() < digits) {
            s.insert(0, '0');
        }
        return s.toString();
    }

}
