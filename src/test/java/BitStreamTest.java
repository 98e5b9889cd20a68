/*
 * Checks BitStream reading and writing. Bit fields read most significant bit first across byte
 * boundaries, shorts and ints follow the byte order given to the constructor, and written values
 * read back unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitStreamTest {

    static BitStream wrap(boolean bigEndian, int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return new BitStream(b, bigEndian, false);
    }

    @Test
    public void readsBitsAndNumbersInBothByteOrders() {
        BitStream s = wrap(true, 0xAB, 0xCD, 0xEF, 0x12);
        assertEquals(0xA, s.readBits(4));
        // These 8 bits straddle two bytes: the low nibble B of 0xAB and the high nibble C of 0xCD.
        assertEquals(0xBC, s.readBits(8));
        assertEquals(0xDEF1, s.readBits(16));
        // setPosition takes a byte offset, so reading resumes at 0xCD.
        s.setPosition(1);
        assertEquals(0xCDEF, s.readBits(16));
        BitStream be = wrap(true, 0x12, 0x34, 0x56, 0x78, 0xFF, 0xFE);
        BitStream le = wrap(false, 0x12, 0x34, 0x56, 0x78, 0xFF, 0xFE);
        assertEquals(0x1234, be.readShort(0));
        assertEquals(0x3412, le.readShort(0));
        assertEquals(-2, be.readShort(4));
        // Shorts are signed: FF FE is 0xFFFE = -2 big-endian and 0xFEFF = -257 little-endian.
        assertEquals(-257, le.readShort(4));
        assertEquals(0x12345678, be.readInt(0));
        assertEquals(0x78563412, le.readInt(0));
        assertEquals(0x5678FFFE, be.readInt(2));
    }

    @Test
    public void writesReadBack() {
        BitStream s = new BitStream(12, true);
        s.setBits(5, 3);
        s.writeInt(0xCAFEBABE);
        s.writeBytes(new byte[] { 1, (byte) 0x80 });
        s.setPosition(0);
        // Each write continues at the bit after the last one. The 3 bits of 5 come first, then the
        // int, then the bytes 01 80, which read back as 0x180.
        assertEquals(5, s.readBits(3));
        assertEquals(0xCAFEBABE, s.readBits(32));
        assertEquals(0x180, s.readBits(16));
        s.writeShort((short) -3, 7);
        s.setPosition(9);
        s.writeBytes(new byte[] { 7, 8 });
        assertEquals(-3, s.readShort(7));
        assertArrayEquals(new byte[] { 7, 8 }, s.readBytes(2));
        BitStream le = wrap(false, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
        le.setBits(0, 4);
        // Setting the top 4 bits of 0xFF to 0 leaves 0x0F.
        assertEquals(0x0F, le.getData()[0]);
        le.writeShort((short) 0x1234, 4);
        assertEquals(0x34, le.getData()[4]);
        le.setPosition(0);
        le.writeInt(0x12345678);
        assertEquals(0x12345678, le.readInt(0));
        assertEquals(0x1234, le.readShort(4));
        BitStream made = new BitStream(4, false);
        made.writeInt(0x87654321);
        assertEquals(0x21, made.getData()[0]);
        assertEquals(0x87654321, made.readInt(0));
    }
}
