/*
 * Parses a compact image record (dimensions, bit depth, named palettes and pixel bytes already in
 * IDAT form) and later wraps it into a complete in-memory PNG file for Image.createImage. The
 * constructor reads everything through a big-endian BitStream. createImage picks one palette by
 * name and can mark its magenta entry transparent. It then writes the signature and the IHDR,
 * PLTE, optional tRNS, IDAT and IEND chunks, each with its CRC. dispose drops the parsed data, so
 * createImage must come before it.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class PngImage {

    private int width;
    private int height;
    private int bitDepth;
    private int paletteSize;
    private byte[] pixelData;
    private Hashtable palettes;

    public PngImage(byte[] data) {
        // The CRC table must exist before createImage computes chunk checksums.
        Crc32.initCrcTable();
        BitStream reader = new BitStream(data, true, false);

        // image header
        width = reader.readBits(16) + 1;
        // Width, height, palette size and pixel length are stored minus one, so a stored 0 means
        // 1.
        height = reader.readBits(16) + 1;
        bitDepth = reader.readBits(8);
        paletteSize = reader.readBits(8) + 1;
        int paletteCount = reader.readBits(8);

        // palettes
        palettes = new Hashtable();
        for (int p = 0; p < paletteCount; p++) {
            int valueSize = reader.readBits(8); // bytes per colour - 1
            int[] colors = new int[paletteSize];
            for (int c = 0; c < paletteSize; c++) {
                // Each colour takes valueSize + 1 bytes.
                int raw = reader.readBits((valueSize + 1) << 3);
                int color;
                switch (valueSize) {
                    case 0: // RGB 332 → 888
                        // Each channel is scaled to 0..255, e.g. raw 0x24 gives r = 1*255/7 = 36,
                        // g = 36 and b = 0.
                        int r = (raw >> 5) * 255 / 7;
                        int g = ((raw >> 2) & 7) * 255 / 7;
                        int b = (raw & 3) * 255 / 3;
                        color = (r << 16) | (g << 8) | b;
                        break;
                    case 1: // RGB 565 → 888
                        int r565 = (raw >> 11) * 255 / 31;
                        int g565 = ((raw >> 5) & 63) * 255 / 63;
                        int b565 = (raw & 31) * 255 / 31;
                        color = (r565 << 16) | (g565 << 8) | b565;
                        break;
                    default: // the colour value as it is
                        color = raw;
                }
                colors[c] = color;
            }
            // Palettes are keyed P0, P1, ... in file order; ResourceLoader.getImage asks for P0.
            palettes.put(new StringBuffer("P").append(p).toString(), colors);
        }

        // pixel data
        int pixelLen = reader.readBits(16) + 1;
        pixelData = reader.readBytes(pixelLen);
        reader.clear();
    }

    /**
     * Frees the data
     */
    public final void dispose() {
        pixelData = null;
        palettes.clear();
        palettes = null;
    }

    /**
     * Builds and returns the MIDP image
     */
    public final Image createImage(String paletteName, boolean transparent) {
        int[] palette = getPalette(paletteName);

        // the transparent index (magenta 0xFF00FF)
        int transparentIndex = -1;
        if (transparent) {
            // Only the first magenta entry is used; -1 means no tRNS chunk is written.
            for (int c = 0; c < palette.length; c++) {
                if (palette[c] == 0xFF00FF) {
                    transparentIndex = c;
                    break;
                }
            }
        }

        // PNG chunks
        BitStream buf = new BitStream(69
                + (transparentIndex >= 0 ? 12 + transparentIndex + 1 : 0)
                + paletteSize * 3
                + pixelData.length, true);

        // The buffer size above is 69 fixed bytes (8 for the signature, 25 for IHDR, and 12 each
        // of framing for PLTE, IDAT and IEND). tRNS adds 12 bytes plus one alpha byte per index up
        // to the transparent one, and the palette and pixel bytes come on top.
        buf.writeInt(0x89504E47);
        buf.writeInt(0x0D0A1A0A);

        // Chunk IHDR
        buf.writeInt(0x0000000D);
        buf.writeInt(0x49484452);
        buf.writeInt(width);
        buf.writeInt(height);
        buf.setBits(bitDepth, 8);
        // Colour type 3 (indexed), followed by zero bytes for compression, filter and interlace.
        buf.writeInt(0x03000000);
        // The CRC covers the chunk type and data, bytes 12 to 28, but not the length field.
        buf.writeInt(crc32(buf.getData(), 12, 29));

        // Chunk PLTE
        buf.writeInt(paletteSize * 3);
        buf.writeInt(0x504C5445);
        for (int c = 0; c < paletteSize; c++) {
            buf.setBits(palette[c], 24);
        }

        buf.writeInt(crc32(buf.getData(), 37, 41 + paletteSize * 3));

        // Chunk tRNS (transparency)
        if (transparentIndex >= 0) {
            int trnsStart = buf.getPosition();
            buf.writeInt(transparentIndex + 1);
            buf.writeInt(0x74524E53);
            // Earlier entries get alpha 255 and the transparent entry gets 0; entries past the end
            // of the chunk stay opaque.
            for (int i = 0; i < transparentIndex; i++) {
                buf.setBits(0xFF, 8);
            }
            buf.setBits(0, 8);
            buf.writeInt(crc32(buf.getData(), trnsStart + 4, trnsStart + 4 + 4 + transparentIndex + 1));
        }

        // Chunk IDAT
        int idatStart = buf.getPosition();
        buf.writeInt(pixelData.length);
        buf.writeInt(0x49444154);
        buf.writeBytes(pixelData);
        buf.writeInt(crc32(buf.getData(), idatStart + 4, idatStart + 4 + 4 + pixelData.length));

        // Chunk IEND
        buf.writeInt(0x00000000);
        buf.writeInt(0x49454E44);
        // Fixed CRC of the empty IEND chunk.
        buf.writeInt(0xAE426082);
        
        Image result = Image.createImage(buf.getData(), 0, buf.getByteLength());
        buf.clear();
        return result;
    }

    private int[] getPalette(String name) {
        return (int[]) palettes.get(name);
    }

    private static int crc32(byte[] data, int start, int end) {
        long crc = 0xFFFFFFFFL;
        for (int i = start; i < end; i++) {
            // Table-driven reflected CRC-32 with an all-ones start value and final XOR; the 0xFF
            // mask removes the sign extension of data[i].
            int val = (int) (crc ^ data[i]) & 0xFF;
            crc = Crc32.crcTable[val] ^ (crc >> 8);
        }
        return (int) (crc ^ 0xFFFFFFFFL);
    }
}
