/**
 * Builds, once and on the first call, the 256-entry lookup table for the reflected CRC-32
 * polynomial 0xEDB88320 used by PNG chunk checksums; PngImage calls initCrcTable before it
 * computes any CRC.
 */
public final class Crc32 {
    protected static long[] crcTable;

    protected static void initCrcTable() {
        if (crcTable == null) {
            long crc;
            crcTable = new long[256];
            for (int i = 0; i < 256; i++) {
                crc = i;
                for (int j = 0; j < 8; j++) {
                    if ((crc & 1) == 0) {
                        crc = crc >> 1;
                    } else {
                        crc = 0xedb88320L ^ (crc >> 1);
                    }
                }
                crcTable[i] = crc;
            }
        }
    }
}
