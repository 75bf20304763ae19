/*
 * Reads named entries from one resource that stores them back to back; entryNames and entrySizes,
 * set by the caller, list them in stored order.
 */
import java.io.InputStream;

public final class PackageReader {
    public static byte[] header = {89, 69, 90, 84};
    private String packageFile;
    public String[] entryNames;
    public int[] entrySizes;

    public PackageReader(String packageFile) {
        this.packageFile = packageFile;
    }

    public final byte[] readEntry(String name) throws Exception {
        int index = 0;
        int skipBytes = 0;
        if (entryNames == null || entrySizes == null || entryNames.length != entrySizes.length) {
            throw new Exception("Data package error: No package files information found");
        }
        // An entry starts at the sum of the sizes before it: sizes 10 and 20 put the third entry
        // at byte 30.
        for (; index < entryNames.length && !entryNames[index].equals(name); index++) {
            skipBytes += entrySizes[index];
        }
        byte[] data = new byte[entrySizes[index]];
        InputStream stream = Main.getResource(packageFile);
        stream.skip(skipBytes);
        int read = stream.read(data, 0, entrySizes[index]);
        stream.close();
        // A single read that returns fewer bytes than the entry size raises an exception.
        if (read != entrySizes[index]) {
            throw new Exception("Data package error: File size is incorrect");
        }
        return data;
    }
}
