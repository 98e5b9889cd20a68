/**
 * keys[i] maps to values[i], so both arrays must keep the same length.
 */
public final class LookupTable {

    // MIDP key codes (digits, *, #, arrows, fire, soft keys and their Motorola codes)
    static int[] keys = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35, -1, -2, -3, -4, -5, -6, -21, 21, -7, -22, 22 };
    // the action ids that EntryTable reports for them
    static byte[] values = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 23, 23, 23, 22, 22, 22 };

}
