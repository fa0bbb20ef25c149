package one.widebox.wbinventory.components;

public class StringTool {

    /**
     * Splits str into pieces of len characters; the last piece may be shorter. For example
     * "ABCDE" with 2 gives "AB", "CD", "E".
     */
    public static String[] stringToStringArray(String str, int len) {
        int count = (str.length() + len - 1) / len;
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = str.substring(i * len, Math.min(str.length(), (i + 1) * len));
        }
        return result;
    }

    /**
     * Parses the first n entries as hex bytes. Throws NumberFormatException on non-hex text and
     * ArrayIndexOutOfBoundsException when n exceeds the array.
     */
    public static byte[] stringArrayToByteArray(String[] strArray, int n) {
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) Integer.parseInt(strArray[i], 16);
        }
        return result;
    }
}
