/*
 * Serves packed resources. On first use it reads the "/nfo" index, which holds file names and
 * four-int entries (file index, numeric suffix or -1, byte offset, byte length). getBytes maps an
 * id to an entry, opens the named resource file and slices the bytes out. Only the most recently
 * used file stays loaded as a BitStream, so consecutive ids from the same file reuse it. The image
 * helpers pass those bytes through PngImage with magenta transparency, while loadImage decodes a
 * whole standard image file.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    private static String[] names;
    private static int[] table;
    private static String lastName;
    private static BitStream currentBuffer;
    private static boolean bigEndian = true;

    private static boolean load(int id) {
        try {
            if (table == null) {
                try {
                    // Index parsing errors are swallowed; table may then stay null, the lookup
                    // below fails into the outer catch, and load returns false.
                    DataInputStream in = new DataInputStream(new ResourceLoader().getClass().getResourceAsStream("/nfo"));
                    int nFiles = in.readUnsignedByte();
                    names = new String[nFiles];
                    for (int i = 0; i < names.length; i++) {
                        int nameLen = in.readUnsignedByte();
                        byte[] nameBuf = new byte[nameLen];
                        in.read(nameBuf);
                        names[i] = new String(nameBuf);
                    }

                    int nEntries = in.readUnsignedShort();
                    table = new int[nEntries << 2];
                    int idx = 0;
                    while (idx < table.length) {
                        table[idx++] = in.readUnsignedByte();
                        // A signed byte, so 0xFF reads as -1, the no-suffix marker.
                        table[idx++] = in.readByte();
                        table[idx++] = in.readInt();
                        table[idx++] = in.readInt();
                    }
                    in.close();
                } catch (Exception e) {
                }
            }
            // id is already the table offset (entry * 4); e.g. entry 3 uses slots 12 to 15, and a
            // suffix of 2 turns name N into N2.
            String fileName = names[table[id]];
            if (table[id + 1] != -1) {
                fileName = new StringBuffer(String.valueOf(fileName)).append(table[id + 1]).toString();
            }
            if (!fileName.equals(lastName)) {
                if (currentBuffer != null) {
                    currentBuffer.clear();
                    currentBuffer = null;
                }
                lastName = fileName;
                currentBuffer = new BitStream(readResource(fileName), bigEndian, false);
            }
            // The byte-order flag is applied again even when the cached stream is reused.
            currentBuffer.bigEndian = bigEndian;
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static byte[] getBytes(int id) {
        id <<= 2;
        if (load(id)) {
            // Offset and length are both in bytes.
            currentBuffer.setPosition(table[id + 2]);
            return currentBuffer.readBytes(table[id + 3]);
        }
        return null;
    }

    public static Image loadImage(String filename) {
        byte[] data = readResource(filename);
        if (data != null) {
            return Image.createImage(data, 0, data.length);
        }
        return null;
    }

    public static Image getImage(int id) {
        return decodeImage(id, "P0", true);
    }

    public static Image getImageWithPalette(int id, String palette) {
        return decodeImage(id, palette, true);
    }

    private static Image decodeImage(int id, String palette, boolean useCache) {
        PngImage pngImage = new PngImage(getBytes(id));
        Image img = pngImage.createImage(palette, true);
        pngImage.dispose();
        return img;
    }

    public static byte[] readResource(String filename) {
        try {
            DataInputStream in = new DataInputStream(
                    filename.getClass().getResourceAsStream("/" + filename));
            ByteArrayOutputStream buf = new ByteArrayOutputStream();

            int b;
            // Copies one byte at a time until end of stream; any exception, including one from a
            // missing resource, makes the method return null.
            while ((b = in.read()) != -1) {
                buf.write(b);
            }

            byte[] data = buf.toByteArray();
            in.close();
            buf.close();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }
}
