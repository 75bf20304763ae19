/**
 * CRC-32 (the polynomial of zip and PNG) of a string's bytes, for the check value of the update
 * link (GameMenu.buildUpdateUrl).
 */
public final class Checksum {
    public static long hash(String text) {
        // getBytes uses the platform's default encoding, so text outside ASCII can hash
        // differently on different phones.
        byte[] bytes = text.getBytes();
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < bytes.length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // -(crc & 1) is all ones when the low bit is set and 0 otherwise, so the
                // polynomial is XORed in only then.
                crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
            }
        }
        // The result is inverted and masked into a long, so it is 0..2^32-1 and never negative.
        return ~crc & 0xFFFFFFFFL;
    }
}
