/*
 * Static drawing helpers over one shared Graphics that SceneManager.paint stores before any scene
 * renders, so every call here needs that field set first. Drawing calls anchor at the top-left
 * corner, and each colour call sets the Graphics colour again. Null images are skipped when drawn
 * or measured as size 1, and drawRegion errors are logged instead of thrown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxHelper {

    static Graphics graphics;

    public static void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * There is a single saved clip slot: a second saveClip overwrites the first, so saves do not
     * nest.
     */
    private static int clipX, clipY, clipWidth, clipHeight;

    public static void saveClip() {
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
    }

    public static void restoreClip() {
        setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(color);
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void fillRect(int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public static void drawImage(Image image, int x, int y) {
        if (image == null) {
            return;
        }
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawRegion(Image src, int x_dest, int y_dest, int x_src,
            int y_src, int width, int height, int transform) {
        try {
            // The Graphics call takes the source rectangle and transform before the destination
            // point, the reverse of this method's parameter order.
            graphics.drawRegion(src, x_src, y_src, width, height, transform, x_dest,
                    y_dest, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawRegion ->").append(e.toString()).toString());
        }
    }

    public static void drawString(String str, int x, int y) {
        graphics.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final int getImageWidth(Image img) {
        if (img != null) {
            return img.getWidth();
        } else {
            System.out.println("************* ERREURE *************** getImageWidth ()");
        }
        return 1;
    }

    public static final int getImageHeight(Image img) {
        if (img != null) {
            return img.getHeight();
        } else {
            System.out.println("************* ERREURE *************** getImageHeight ()");
        }
        return 1;
    }

}
