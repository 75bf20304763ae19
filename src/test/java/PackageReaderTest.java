/*
 * Checks PackageReader against the shipped states.pak using the sizes in states.idx, whose first
 * four lines are "name;size" for type0 to type3. reader builds a reader with those names and sizes
 * and lets a test change the last size. The tests cover the third entry's bytes, found at the sum
 * of the sizes before it, an unknown name, and a last entry claimed one byte longer than the file.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped animation package read through PackageReader. */
public class PackageReaderTest {
    private static final String[] NAMES = {"type0", "type1", "type2", "type3"};
    /**
     * Entry sizes from states.idx, in the same order as NAMES.
     */
    private static int[] sizes = new int[4];
    private static byte[] whole;

    @BeforeClass
    public static void readShippedFiles() throws Exception {
        Phone.start();
        // Read as ISO-8859-1 so each byte maps to one character before splitting.
        String[] lines = new String(read("/states.idx"), "ISO-8859-1").split("\n");
        for (int i = 0; i < 4; i++) {
            assertEquals(NAMES[i], lines[i].split(";")[0]);
            sizes[i] = Integer.parseInt(lines[i].split(";")[1]);
        }
        whole = read("/states.pak");
    }

    private static byte[] read(String path) throws Exception {
        try (InputStream in = PackageReaderTest.class.getResourceAsStream(path)) {
            return in.readAllBytes();
        }
    }

    private static PackageReader reader(int lastSize) {
        PackageReader reader = new PackageReader("/states.pak");
        reader.entryNames = NAMES.clone();
        reader.entrySizes = sizes.clone();
        // Only the last size is set by the test, to make a short read.
        reader.entrySizes[3] = lastSize;
        return reader;
    }

    @Test
    public void readEntryReturnsTheNamedEntry() throws Exception {
        // The third entry begins after the first two; for example, sizes 10 and 20 would put it at
        // offset 30.
        int offset = sizes[0] + sizes[1];
        byte[] expected = java.util.Arrays.copyOfRange(whole, offset, offset + sizes[2]);
        assertArrayEquals(expected, reader(sizes[3]).readEntry("type2"));
        // The package is exactly the four entries back to back.
        assertEquals(whole.length, sizes[0] + sizes[1] + sizes[2] + sizes[3]);
    }

    @Test
    public void aMissingNameIsAnError() {
        assertThrows(Exception.class, () -> reader(sizes[3]).readEntry("type4"));
    }

    @Test
    public void aShortReadIsAnError() {
        // One byte more than the file holds; the error message must mention the size.
        Exception e = assertThrows(Exception.class, () -> reader(sizes[3] + 1).readEntry("type3"));
        assertTrue(e.getMessage(), e.getMessage().contains("size"));
    }
}
