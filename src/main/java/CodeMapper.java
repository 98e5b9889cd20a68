/**
 * Translates a key code to an id by a linear search of the parallel LookupTable.keys and values
 * arrays, where the first match wins, the value is masked to 0..255 and an absent code gives 0,
 * then passes that id to EntryTable.
 */
public final class CodeMapper {

    public static void addById(int keyCode) {
        EntryTable.addEntry(lookupValue(keyCode));
    }

    public static void confirmById(int keyCode) {
        EntryTable.confirmEntry(lookupValue(keyCode));
    }

    private static int lookupValue(int keyCode) {
        for (int i = 0; i < LookupTable.keys.length; i++) {
            if (LookupTable.keys[i] == keyCode) {
                return LookupTable.values[i] & 0xFF;
            }
        }
        return 0;
    }

}
