/**
 * Reads and writes bit fields over one byte array, most significant bit first, with a single bit
 * cursor shared by reads and writes. The array is either allocated zero-filled or wrapped from the
 * caller, and its bit length is fixed at that point, so writes never grow it. readBits and setBits
 * do the actual work. The byte, short and int helpers build on them and apply the byte-order flag
 * by swapping bytes around a big-endian transfer. readShort, readInt and writeShort first move the
 * cursor to a byte position; other calls continue from the current cursor.
 */
public final class BitStream {

    protected byte[] data;
    private int bitPos;
    private int bitLength;
    protected boolean bigEndian;

    public BitStream() {
        allocate(0, true);
    }

    public BitStream(int byteLen, boolean bigEndian) {
        allocate(byteLen, bigEndian);
    }

    public BitStream(byte[] nData, boolean bigEndian, boolean useCopy) {
        // the given array is always wrapped, never copied
        boolean copy = false;
        data = null;
        if (copy) {
            allocate(nData.length, bigEndian);
            System.arraycopy(nData, 0, data, 0, nData.length);
        } else {
            initStream(nData.length, bigEndian);
            data = nData;
        }
    }

    private void initStream(int length, boolean bigEndian) {
        bitLength = length << 3;
        bitPos = 0;
        this.bigEndian = bigEndian;
    }

    private void allocate(int length, boolean bigEndian) {
        initStream(length, bigEndian);
        data = new byte[length];
    }

    public final void clear() {
        data = null;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getByteLength() {
        // Rounds up to whole bytes, e.g. 20 bits gives 27 >> 3 = 3.
        return bitLength + 7 >> 3;
    }

    public final int getPosition() {
        return bitPos >> 3;
    }

    public final void setPosition(int position) {
        bitPos = position << 3;
    }

    private void advance(int bits) {
        bitPos += bits;
    }

    public final byte[] readBytes(int count) {
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++) {
            result[i] = (byte) readBits(8);
        }
        return result;
    }

    public final int readBits(int count) {
        byte[] buf = data;
        int cur = bitPos;
        int val = 0;
        // When the cursor and the count are both byte-aligned, whole bytes are shifted in
        // big-endian order, e.g. bytes 0x12 0x34 read with count 16 give 0x1234.
        if ((cur & 7) == 0 && (count & 7) == 0) {
            int bytes = count >> 3;
            for (int i = 0; i < bytes; i++) {
                val = (val << 8) + (buf[cur >> 3] & 0xff);
                cur += 8;
            }
        } else {
            for (int i = 1; i <= count; i++) {
                // Otherwise bit (cur & 7), counted from the top of its byte, gets weight 2^(count
                // - i); from byte 0xA5 at cursor 0, readBits(3) gives bits 1, 0, 1, which is 5.
                val += ((buf[cur >> 3] >> 7 - (cur - ((cur >> 3) << 3)) & 1) << count - i);
                cur++;
            }
        }
        advance(count);
        return val;
    }

    public final short readShort(int position) {
        bitPos = position << 3;
        if (bigEndian) {
            return (short) readBits(16);
        } else {
            return (short) (readBits(8) | readBits(8) << 8);
        }
    }

    public final int readInt(int position) {
        bitPos = position << 3;
        if (bigEndian) {
            return readBits(32);
        } else {
            return readBits(8) | readBits(8) << 8 | readBits(8) << 16
                    | readBits(8) << 24;
        }
    }

    public final void writeInt(int value) {
        // Little-endian swaps the four bytes before the big-endian write, e.g. 0x11223344 becomes
        // 0x44332211, so 0x44 is written first.
        setBits(bigEndian ? value : (value << 24) | ((value & 0xff00) << 8)
                | ((value & 0xff0000) >> 8) | (value >>> 24), 32);
    }

    public final void writeBytes(byte[] bytes) {
        if ((bitPos & 7) == 0) {
            System.arraycopy(bytes, 0, data, bitPos >> 3, bytes.length);
            advance(bytes.length << 3);
        } else {
            for (int i = 0; i < bytes.length; i++) {
                setBits(bytes[i], 8);
            }
        }
    }

    public final void setBits(int value, int count) {
        byte[] buf = data;
        int cur = bitPos;
        int v = value;
        int byteIdx = 0;
        int bitMask = 0;
        // Only the low count bits of value are written, from bit count - 1 down to bit 0; v shifts
        // left so the tested mask stays fixed. Each bit is set or cleared, which overwrites what
        // was there before.
        int bitValue = 1 << (count - 1);

        for (int i = 0; i < count; i++) {
            byteIdx = cur >> 3;
            bitMask = 1 << (7 - (cur - (byteIdx << 3)));

            if ((v & bitValue) == bitValue) {
                buf[byteIdx] |= (byte) bitMask;
            } else {
                buf[byteIdx] &= (byte) (0xFF ^ bitMask);
            }

            v <<= 1;
            cur++;
        }

        advance(count);
    }

    public final void writeShort(short value, int position) {
        bitPos = position << 3;
        setBits(bigEndian ? (int) value : (value << 8) | ((value >> 8) & 0xff), 16);
    }
}
