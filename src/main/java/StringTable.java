import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's texts by Integer id, beside the flags and counters that are kept under String keys.
 */
public final class StringTable {
    public static Hashtable table = new Hashtable();

    /**
     * A missing id gives an empty text.
     */
    public static String getText(int id) {
        // Texts sit under Integer ids, so a String key with the same digits is a different entry.
        String text = (String) table.get(new Integer(id));
        return text != null ? text : "";
    }

    /**
     * Splits on every separator and keeps empty fields: "a;;b" gives "a", "", "b".
     */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // Empty text gives one empty field, and "a;" gives "a" and "".
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Reads one line without its "\n" or "\r\n", or null at the end of the stream. The bytes are
     * UTF-8 when utf8 is set, otherwise one character each.
     */
    public static String readLine(DataInputStream in, boolean utf8) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // A '\r' is dropped anywhere in the line, not only before '\n'.
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        // "a\n" gives "a" and then null, with no extra empty line. A last line without "\n" is
        // still returned.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        // Lines are split before decoding. In UTF-8 the byte '\n' never occurs inside a multi-byte
        // character, so this is safe for UTF-8 text.
        return utf8 ? new String(line.toByteArray(), "UTF-8") : new String(line.toByteArray(), "ISO-8859-1");
    }

    /**
     * The String kept under key, or null.
     */
    public static String resolve(String key) {
        Object value = table.get(key);
        // A counter kept as an Integer gives null here.
        return value instanceof String ? (String) value : null;
    }

    /**
     * The number kept under key, or fallback when it is absent or not a number.
     */
    public static int resolveInt(String key, int fallback) {
        try {
            // An absent key or an Integer value makes resolve return null, and parseInt(null)
            // throws, so the fallback is returned.
            return Integer.parseInt(resolve(key));
        } catch (Exception ex) {
            return fallback;
        }
    }
}
