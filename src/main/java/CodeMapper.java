public final class CodeMapper {

    public static void addById(int fileId) {
        EntryTable.addEntry(lookupValue(fileId));
    }

    public static void confirmById(int fileId) {
        EntryTable.confirmEntry(lookupValue(fileId));
    }

    private static int lookupValue(int fileId) {
        for (int i = 0; i < LookupTable.keys.length; i++) {
            if (LookupTable.keys[i] == fileId) {
                return LookupTable.values[i] & 0xFF;
            }
        }
        return 0;
    }

}
