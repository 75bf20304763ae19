import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The high-score table of each mode (GameMenu.recordMode 0 story, 1 free fight, 2 challenge),
 * the player's name, the online ranking, and the keys and codes the licence checks use.
 */
public final class AppConfig {
    // The keys are opaque bytes; new String(...) of them is the key as the program uses it.
    public static byte[] systemPropertyName = {(byte) 23, (byte) 5, (byte) 60, (byte) 17, (byte) 42, (byte) 9};
    public static byte[] appPropertyName = {(byte) 14, (byte) 38, (byte) 3, (byte) 29, (byte) 61};
    public static byte[] matchPropertyName = {(byte) 30, (byte) 2, (byte) 47, (byte) 19, (byte) 11, (byte) 36, (byte) 6};
    public static byte[] sizePropertyName = {(byte) 8, (byte) 53, (byte) 26, (byte) 1, (byte) 44};
    public static byte[] mirrorPropertyName = {(byte) 35, (byte) 12, (byte) 59, (byte) 4, (byte) 18, (byte) 27};
    public static byte[] descriptorPath = {(byte) 15, (byte) 33, (byte) 7, (byte) 50, (byte) 22, (byte) 13, (byte) 40};
    public static byte[] launchPrefix = {(byte) 28, (byte) 10, (byte) 57, (byte) 16};
    public static byte[] launchPropertyKey = {(byte) 39, (byte) 20, (byte) 5, (byte) 46, (byte) 31};
    /** Game.appKey: the flag the platform check (GameMenu.readLicenseCode) writes under systemPropertyName. */
    public static byte[] keyData = systemPropertyName;
    /** SpriteSheet.constantString: the flag the size check (GameMenu.readAppFlag) writes under sizePropertyName. */
    public static byte[] textData = sizePropertyName;

    /** The name typed last: the start text of the name entry, and the name addScore enters. */
    public static String playerName = "";
    /** Whether the online ranking is offered; its link (getPageUrl) points at this machine. */
    public static boolean rankingOffered = true;

    private static final String STORE_NAME = "scores";
    private static final String RANKING_URL = "http://127.0.0.1:8080/ranking";
    private static final int TABLE_LENGTH = 5;
    /** Per mode, best first; an empty place has the name "" and the score 0. */
    private static String[][] names = new String[3][TABLE_LENGTH];
    /**
     * Kept in step with names: addScore and clearTable always move or clear a place's name and
     * score together.
     */
    private static int[][] scores = new int[3][TABLE_LENGTH];
    private static String rankingText = "";

    static {
        // The tables are cleared before loading. A missing or cut-short record then leaves empty
        // places ("" and 0) rather than nulls.
        for (int level = 0; level < names.length; level++) {
            clearTable(level);
        }
        loadTables();
    }

    /**
     * Whether score earns a place in the table of level: it must beat the last place.
     */
    public static boolean isHighScore(int level, int score) {
        // The comparison is strict. A score equal to the last place does not get in, and a score
        // of 0 never does.
        return score > scores[level][TABLE_LENGTH - 1];
    }

    /**
     * Puts playerName with score into the table of level, in order; the last place drops out.
     */
    public static void addScore(int level, int score) {
        int place = 0;
        // New scores go below equal ones. Example: with 500, 300, 300, 0, 0 a new 300 lands at
        // place 3.
        while (place < TABLE_LENGTH && score <= scores[level][place]) {
            place++;
        }
        // No place was beaten. This is the same rule isHighScore applies.
        if (place == TABLE_LENGTH) {
            return;
        }
        // The copy runs from the back so that no place is overwritten before it has moved down.
        // The old last place is lost.
        for (int i = TABLE_LENGTH - 1; i > place; i--) {
            names[level][i] = names[level][i - 1];
            scores[level][i] = scores[level][i - 1];
        }
        names[level][place] = playerName;
        scores[level][place] = score;
    }

    /**
     * The table of level, one "place. name score" line each, '|' between the lines.
     */
    public static String getPageText(int level) {
        StringBuffer text = new StringBuffer();
        // The loop stops at the first score of 0, so empty places are not shown and an empty table
        // gives "".
        for (int i = 0; i < TABLE_LENGTH && scores[level][i] > 0; i++) {
            if (i > 0) {
                text.append('|');
            }
            text.append(i + 1).append(". ").append(names[level][i]).append(' ').append(scores[level][i]);
        }
        return text.toString();
    }

    /**
     * Empties the table of level.
     */
    public static void clearTable(int level) {
        for (int i = 0; i < TABLE_LENGTH; i++) {
            names[level][i] = "";
            scores[level][i] = 0;
        }
    }

    /**
     * Prepares the ranking text of level: "name|score" for the player's best place in that
     * table, or "" without one. getRankingText gives it, shown before the link is requested.
     */
    public static void prepareRankingText(int level) {
        int place = playerPlace(level);
        rankingText = place < 0 ? "" : new StringBuffer(playerName).append('|').append(scores[level][place]).toString();
    }

    public static String getRankingText() {
        return rankingText;
    }

    /**
     * The ranking link of level, with the player's best score in that table when there is one.
     */
    public static String getPageUrl(int level) {
        StringBuffer url = new StringBuffer(RANKING_URL).append("?mode=").append(level);
        int place = playerPlace(level);
        if (place >= 0) {
            // The name is percent-escaped; the score is a plain decimal number.
            url.append("&name=").append(escape(playerName)).append("&score=").append(scores[level][place]);
        }
        return url.toString();
    }

    private static int playerPlace(int level) {
        for (int i = 0; i < TABLE_LENGTH; i++) {
            // The first match is the best place, since each table is ordered best first. Places
            // with score 0 never count.
            if (scores[level][i] > 0 && names[level][i].equals(playerName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Letters and digits as they are, every other byte of the UTF-8 form as %XX.
     */
    private static String escape(String text) {
        StringBuffer escaped = new StringBuffer();
        try {
            byte[] bytes = text.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xFF;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                    escaped.append((char) b);
                } else {
                    // Or-ing with 0x100 forces three hex digits, and substring(1) keeps the last
                    // two with any leading zero. Byte 0x0A gives "10a", then "%0A".
                    escaped.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
                }
            }
        } catch (Exception ex) {
        }
        return escaped.toString();
    }

    /**
     * The session dialog's six fields (0, 4, 5: values it keeps in StringTable.table; 1: its
     * text; 2: the number and 3: the start of the SMS report), '@' between them in what decode
     * gives for text; null when that is not six fields.
     */
    public static String[] loadSessionInfo(String text, int key, boolean flag) {
        String[] info = StringTable.split(new String(decode(text, key, flag)), '@');
        // Any other field count gives null, so callers must check for it.
        return info.length == 6 ? info : null;
    }

    /**
     * The callers' hidden strings stay hidden: this decodes nothing and gives the text's own
     * bytes (none for no text).
     */
    public static byte[] decode(String text, int key, boolean flag) {
        return text != null ? text.getBytes() : new byte[0];
    }

    /**
     * The licence code the checks store: negated when a check passes, as is when it fails (the
     * fight counts the trial for a flag above zero).
     */
    public static int baseLicenseCode() {
        return 187335;
    }

    /**
     * Forgets the tables and the name, here and in the record store.
     */
    public static void clearSession() {
        for (int level = 0; level < names.length; level++) {
            clearTable(level);
        }
        playerName = "";
        try {
            // Deleting a store that does not exist throws; that is ignored, so clearing works
            // without a saved record.
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the name and the tables at exit.
     */
    public static void saveTables() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The layout is the name, then for each mode each place's name and score. loadTables
            // reads the same order, so the two must change together.
            out.writeUTF(playerName);
            for (int level = 0; level < names.length; level++) {
                for (int i = 0; i < TABLE_LENGTH; i++) {
                    out.writeUTF(names[level][i]);
                    out.writeInt(scores[level][i]);
                }
            }
            SaveStore.writeRecord(STORE_NAME, 1, bytes.toByteArray());
        } catch (Exception ex) {
        }
    }

    /**
     * Loads, at class start, the name and the tables stored by saveTables, if any.
     */
    private static void loadTables() {
        DataInputStream in = SaveStore.readRecord(STORE_NAME, 1);
        if (in == null) {
            return;
        }
        try {
            // A read that stops part way leaves the later places as the static block cleared them.
            playerName = in.readUTF();
            for (int level = 0; level < names.length; level++) {
                for (int i = 0; i < TABLE_LENGTH; i++) {
                    names[level][i] = in.readUTF();
                    scores[level][i] = in.readInt();
                }
            }
        } catch (Exception ex) {
        }
    }
}
