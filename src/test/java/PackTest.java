/*
 * Checks image and resource decoding inside the running game. A hand-built PngImage must give set
 * pixels for two palette names, and ResourceLoader.getBytes must return fixed bytes for known
 * entries.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PackTest extends GameTest {

    static int[] argb(Object image) {
        Image img = (Image) image;
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < px.length; i++) {
            // Fully transparent pixels become 0, so expected arrays need not match their colour
            // bits.
            px[i] = px[i] >>> 24 == 0 ? 0 : px[i];
        }
        return px;
    }

    @Test
    public void packedImageDecodesWithEachPalette() throws Exception {
        game = Game.fresh();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(new byte[] { 0, 0, 1, 2, 0, 2, 1, 0 });
        d.close();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.write(new byte[] { 0, 2, 0, 1, 8, 2, 2 });
        o.write(new byte[] { 2, 0x11, 0x22, 0x33, (byte) 0xFF, 0, (byte) 0xFF, 0x44, 0x55, 0x66 });
        o.write(new byte[] { 1, (byte) 0xF8, 0, 7, (byte) 0xE0, (byte) 0xF8, 0x1F });
        // The deflated stream is preceded by its length minus one, written as a two-byte value.
        o.writeShort(z.size() - 1);
        o.write(z.toByteArray());
        Object png = game.type("PngImage").getConstructor(byte[].class).newInstance(b.toByteArray());
        java.lang.reflect.Method create = png.getClass().getMethod("createImage", String.class, boolean.class);
        // The same packed data, decoded with "P0" and with "P1", must give a 3x2 image with
        // exactly the pixels listed, transparent ones as 0.
        Image p0 = (Image) create.invoke(png, "P0", true);
        assertEquals(3, p0.getWidth());
        assertEquals(2, p0.getHeight());
        assertArrayEquals(new int[] { 0xFF112233, 0, 0xFF445566, 0xFF445566, 0, 0xFF112233 }, argb(p0));
        assertArrayEquals(new int[] { 0xFFFF0000, 0xFF00FF00, 0, 0, 0xFF00FF00, 0xFFFF0000 },
                argb(create.invoke(png, "P1", true)));
    }

    @Test
    public void loaderReadsEntriesTheIndexNames() throws Exception {
        game = Game.fresh();
        Object names = game.get("ResourceLoader", "names");
        Object table = game.get("ResourceLoader", "table");
        // a suffixed entry reads name + suffix: "10x1" + 0 is the folder 10x10, listed by name
        game.set("ResourceLoader", "names", new String[] { "10x1" });
        game.set("ResourceLoader", "table", new int[] { 0, 0, 0, 5 });
        assertEquals("0.png", new String((byte[]) game.call("ResourceLoader", "getBytes", 0)));
        // The real names and table go back before the remaining reads, because ResourceLoader
        // keeps them in static fields shared by the whole game.
        game.set("ResourceLoader", "names", names);
        game.set("ResourceLoader", "table", table);
        // Entry 150 must match the 24 listed bytes; values above 127 are written as x - 256.
        assertArrayEquals(new byte[] { 23, 50, 0, 6, 95, 50, 1, 7, 23, 91, 2, 8, 95, 91, 3, 9, 23, 132 - 256, 4, 10,
                95, 132 - 256, 5, 11 }, (byte[]) game.call("ResourceLoader", "getBytes", 150));
        byte[] puzzles = (byte[]) game.call("ResourceLoader", "getBytes", 149);
        assertEquals(90, puzzles[0]);
        // Entry 149 must start with byte 90 and hold 91 + 30 * 350 = 10591 bytes.
        assertEquals(91 + 30 * (25 + 100 + 225), puzzles.length);
        byte[] bar = (byte[]) game.call("ResourceLoader", "getBytes", 11);
        // Bytes 20 to 22 of entry 11 form an opaque colour that must equal the first pixel of
        // image 11 decoded with palette "P3".
        int colour = 0xFF000000 | (bar[20] & 0xFF) << 16 | (bar[21] & 0xFF) << 8 | bar[22] & 0xFF;
        assertEquals(colour, argb(game.call("ResourceLoader", "getImageWithPalette", 11, "P3"))[0]);
    }
}
