/*
 * Turns a charge request into SMS billing data read from the '/dcn.bin' resource. createPayment
 * checks the ids and amount and fills in default action and model ids. resolveSmsChannel then
 * picks one of two configured code slots, decodes its code and destination, and splices the ids
 * into the message. When that destination starts with 'X', buildFreeSms also builds a second
 * message from the free-code keys. Every lookup re-reads the resource through readConfig and scans
 * it line by line with findConfigValue, and the slot and list-entry choices come from the current
 * time in milliseconds.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PayCodeResolver {
    /**
     * Returns {destination, message}. Any failure, including a missing key, a missing '|' or a
     * failed read, surfaces only as IllegalArgumentException.
     */
    private static String[] buildFreeSms(
            String cpId, String gameId, String actionId, String modelId, String amount) {
        try {
            final String config = readConfig();
            String message = decodeCode(findConfigValue(config, "DJFreeCode"));
            String destination = decodeCode(findConfigValue(config, "DJFreeDest"));
            // A ';' after the first character means several code and destination pairs. One index,
            // the time modulo the number of codes, picks the matching entry from both lists, so
            // the destination list needs at least as many entries; any shortfall surfaces as the
            // IllegalArgumentException below.
            if (message.indexOf(';') > 0) {
                final String[] messages = split(message, ";");
                final String[] dests = split(destination, ";");
                // For example, with 3 codes and a time of 1000 ms the index is 1000 % 3 = 1.
                final int idx = (int) (System.currentTimeMillis() % messages.length);
                message = messages[idx];
                destination = dests[idx];
            }
            // The code must contain '|'. The four ids are spliced in where it sits, and "-" plus
            // the amount goes at the end.
            final int sep = message.indexOf('|');
            // For example, code "AB|CD" with ids 001, 002, 03, 000 and amount 4 gives
            // "AB00100203000CD-4".
            message = new StringBuffer()
                    .append(message.substring(0, sep))
                    .append(cpId).append(gameId).append(actionId).append(modelId)
                    .append(message.substring(sep + 1))
                    .append("-").append(amount)
                    .toString();
            return new String[]{destination, message};
        } catch (final Exception e) {
            throw new IllegalArgumentException("未找到免费代码！");
        }
    }

    /**
     * Returns {destination, message, slot "1" or "2", description, "true" or "false" for an
     * 'X'-prefixed destination}, and createPayment reads these by position. Only IOException is
     * turned into IllegalArgumentException; other failures, such as a code with no '|' or a
     * missing key, propagate as they are.
     */
    private static String[] resolveSmsChannel(
            String cpId, String gameId, String actionId, String modelId) {
        try {
            final String config = readConfig();
            String code = findConfigValue(config, "DJSMSCode1");
            final String secondCode = findConfigValue(config, "DJSMSCode2");
            boolean useSecond = false;
            // A key that is absent (null) and a key with an empty value are treated alike, and the
            // request is rejected only when both slots are empty.
            if ((code == null || code.length() == 0)
                    && (secondCode == null || secondCode.length() == 0)) {
                throw new IllegalArgumentException("必须提供至少一个收费代码！");
            }
            // roll is the last decimal digit of the current time, 0 to 9, and the test below
            // compares it with 7.
            final int roll = (int) (System.currentTimeMillis() % 10);

            // The second code is used about 70% of the time, and always when the first one is missing
            if (secondCode != null && secondCode.length() > 0 && roll < 7
                    || code == null || code.length() == 0) {
                useSecond = true;
                code = secondCode;
            }
            // Only the code and destination are decoded; the description and short-code flag are
            // used as stored. All of them come from keys ending in the chosen slot's digit, so the
            // returned fields belong together.
            code = decodeCode(code);
            String dest = decodeCode(useSecond
                    ? findConfigValue(config, "DJSMSDest2")
                    : findConfigValue(config, "DJSMSDest1"));
            String desc = useSecond
                    ? findConfigValue(config, "DJSMSDesc2")
                    : findConfigValue(config, "DJSMSDesc1");
            final String shortCode = useSecond
                    ? findConfigValue(config, "DJSMSShortCode2")
                    : findConfigValue(config, "DJSMSShortCode1");
            // Short-code mode is on only for the exact value "1". With several entries it is read
            // again from the entry at the chosen index, when the flag key has a value.
            boolean useShortCode = "1".equals(shortCode);
            // The same time-based index as in buildFreeSms selects the matching code, destination
            // and description, so each of those lists must be at least as long as the code list.
            if (code.indexOf(';') > 0) {
                final String[] codes = split(code, ";");
                final String[] dests = split(dest, ";");
                final String[] descs = split(desc, ";");
                final int idx = (int) (System.currentTimeMillis() % codes.length);
                if (shortCode != null && shortCode.length() > 0) {
                    useShortCode = "1".equals(split(shortCode, ";")[idx]);
                }
                code = codes[idx];
                dest = dests[idx];
                desc = descs[idx];
            }
            // A leading 'X' or 'x' marks the destination. The marker is stripped from the returned
            // destination, the message keeps only the part before '|', and createPayment then also
            // builds the free message.
            final boolean hasPrefix = dest.toUpperCase().startsWith("X");
            final int sep = code.indexOf('|');
            String message;
            if (hasPrefix) {
                message = code.substring(0, sep);
            } else if (useShortCode) {
                // In short-code mode the text after '|' is taken as a channel id and packed with
                // cpId and gameId into a five-character base-62 code; actionId and modelId are
                // left out.
                message = new StringBuffer()
                        .append(code.substring(0, sep))
                        .append(buildChannelCode(cpId, gameId, code.substring(sep + 1)))
                        .toString();
            } else {
                // The default mode puts the four ids in place of '|', as buildFreeSms does, but
                // adds no amount suffix.
                message = new StringBuffer()
                        .append(code.substring(0, sep))
                        .append(cpId).append(gameId).append(actionId).append(modelId)
                        .append(code.substring(sep + 1))
                        .toString();
            }
            return new String[]{
                    hasPrefix ? dest.substring(1) : dest,
                    message,
                    useSecond ? "2" : "1",
                    desc,
                    hasPrefix ? "true" : "false"
            };
        } catch (final IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("未找到收费代码！");
        }
    }

    /**
     * Accepts anything Integer.parseInt takes, a leading minus sign included. Callers pair this
     * test with a length check.
     */
    private static boolean isNumeric(String s) {
        try {
            java.lang.Integer.parseInt(s);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * cpId and gameId must each be three numeric characters. actionId must be two and modelId
     * three when given, and null is allowed for those two. amount must be at most two numeric
     * characters and even, so "10" passes, "7" fails the evenness test and "100" fails the length
     * test.
     */
    private static void validateParams(String cpId, String gameId, String actionId, String modelId, String amount)
            throws IllegalArgumentException {
        if (cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3
                || !isNumeric(cpId) || !isNumeric(gameId)) {
            throw new IllegalArgumentException("无效厂商、游戏ID！");
        }
        if (actionId != null && (actionId.length() != 2 || !isNumeric(actionId))) {
            throw new IllegalArgumentException("无效动作ID！");
        }
        if (modelId != null && (modelId.length() != 3 || !isNumeric(modelId))) {
            throw new IllegalArgumentException("无效机型ID！");
        }
        if (amount == null || amount.length() > 2 || !isNumeric(amount)) {
            throw new IllegalArgumentException("无效计费金额！");
        }
        if (Integer.parseInt(amount) % 2 != 0) {
            throw new IllegalArgumentException("无效计费金额！");
        }
    }

    /**
     * Reads the whole resource as UTF-8 in 512-byte chunks. It turns '\r' into spaces, so a CRLF
     * line ends in a space that the trim in findConfigValue removes.
     */
    private static String readConfig() throws IOException {
        final StringBuffer sb = new StringBuffer();
        InputStream in = null;
        try {
            in = new Object().getClass().getResourceAsStream("/dcn.bin");
            final byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                sb.append(new String(buf, 0, n, "UTF-8"));
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return sb.toString().replace('\r', ' ');
    }

    /**
     * Returns the text after the first ':' of the first trimmed line that starts with key, or null
     * when no line matches. Matching is by prefix only, and a line with no ':' is returned whole
     * because indexOf gives -1 + 1 = 0. A last line without a trailing '\n' is never examined, and
     * text that begins with '\n' ends the loop at once.
     */
    private static String findConfigValue(String config, String key) {
        int pos = config.indexOf("\n");
        int start = 0;
        String value = null;
        while (pos > 0) {
            final String line = config.substring(start, pos).trim();
            if (line.startsWith(key)) {
                value = line.substring(line.indexOf(':') + 1);
                break;
            }
            start = pos + 1;
            pos = config.indexOf("\n", start);
        }
        return value;
    }

    /**
     * Keeps empty pieces, a trailing one included, so "a;;b;" gives {"a", "", "b", ""}. Text
     * without the delimiter gives a one-element array, and "" gives {""}.
     */
    private static String[] split(String text, String delim) {
        final Vector parts = new Vector();
        final int len = delim.length();
        int pos = 0;
        while (text.indexOf(delim, pos) >= pos) {
            final int found = text.indexOf(delim, pos);
            if (found == pos) {
                parts.addElement("");
            } else {
                parts.addElement(text.substring(pos, found));
            }
            pos = found + len;
        }
        if (pos < text.length()) {
            parts.addElement(text.substring(pos));
        } else {
            parts.addElement("");
        }
        final String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // Drops the last character and shifts digits and upper-case letters back to their plain values
    private static String decodeCode(String encoded) {
        final byte[] bytes = encoded.substring(0, encoded.length() - 1).getBytes();
        final byte[] decoded = new byte[bytes.length];
        for (int k = 0; k < bytes.length; k += 1) {
            byte c = bytes[k];
            if (c >= '0' && c <= '9') {
                c = (byte) (c <= '2' ? c + 7 : c - 3);
            } else if (c >= 'A' && c <= 'Z') {
                c = (byte) (c <= 'C' ? c + 23 : c - 3);
            }
            decoded[k] = c;
        }
        return new String(decoded);
    }

    // Writes the joined ids in base 62, left-padded with zeros to five characters
    private static String buildChannelCode(String cpId, String gameId, String channelId) {
        int num = Integer.parseInt(new StringBuffer().append(cpId).append(gameId).append(channelId).toString());
        if (num > 916132831) {
            throw new IllegalArgumentException(
                    new StringBuffer()
                            .append("cpId:").append(cpId)
                            .append("gameId:").append(gameId)
                            .append("channelId:").append(channelId)
                            .append(", too large! unsupports!@_@")
                            .toString());
        }
        final byte[] encoded = new byte[200];
        int idx = 0;
        while (true) {
            final int rem = num % 62;
            byte encodedByte;
            // Remainders 0 to 9 map to '0' to '9', 10 to 35 map to 'A' to 'Z', and 36 to 61 map to
            // 'a' to 'z'.
            if (rem >= 10 && rem < 36) {
                encodedByte = (byte) ('A' + (rem - 10));
            } else if (rem >= 36 && rem < 62) {
                encodedByte = (byte) ('a' + (rem - 36));
            } else {
                encodedByte = (byte) ('0' + rem);
            }
            encoded[idx++] = encodedByte;
            // Digits come out least significant first. The loop stops after the digit for a value
            // below 62, so zero still yields a single '0'.
            if (num < 62) {
                break;
            }
            num = (num - rem) / 62;
        }

        // For the joined string "00100212", 100212 gives the digits K, 4 and Q in that order,
        // which reverse to "Q4K" and are padded to "00Q4K".
        final String result = new String(compactReversed(encoded));
        final int pad = 5 - result.length();
        if (pad == 0) {
            return result;
        }
        final StringBuffer sb = new StringBuffer();
        for (int k = 0; k < pad; k++) {
            sb.append('0');
        }
        sb.append(result);
        return sb.toString();
    }

    // Reverses the buffer and keeps only the trailing bytes, as many as were non-zero
    private static byte[] compactReversed(byte[] data) {
        final byte[] reversed = new byte[data.length];
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            final byte b = data[i];
            if (b > 0) {
                count++;
            }
            reversed[data.length - i - 1] = b;
        }
        final byte[] result = new byte[count];
        for (int j = 0; j < count; j++) {
            result[j] = reversed[reversed.length - count + j];
        }
        return result;
    }

    /**
     * Validation runs before the defaults are applied, so a null actionId or modelId is allowed
     * and becomes "00" or "000".
     */
    public static PayResult createPayment(
            String cpId, String gameId, String actionId, String modelId, String amount)
            throws IllegalArgumentException {
        validateParams(cpId, gameId, actionId, modelId, amount);
        final PayResult result = new PayResult();
        if (modelId == null) {
            modelId = "000";
        }
        if (actionId == null) {
            actionId = "00";
        }
        // amount is even after validation, so dividing by slot 1 or 2 below leaves no remainder.
        final int total = Integer.parseInt(amount);
        // The slot number, returned as smsInfo[2], also serves as the per-message price.
        final String[] smsInfo = resolveSmsChannel(cpId, gameId, actionId, modelId);
        final int unitPrice = Integer.parseInt(smsInfo[2]);
        result.code = smsInfo[0];
        result.content = smsInfo[1];
        result.unitPrice = unitPrice;
        result.productName = smsInfo[3];
        // messageCount is the amount divided by the slot number (1 or 2). For example, amount 8 on
        // slot 2 gives 4.
        result.messageCount = total / unitPrice;
        // The free SMS is only built for 'X'-prefixed destinations.
        if (smsInfo[4].equals("true")) {
            // The free message reuses the defaulted ids and the original amount string.
            final String[] freeInfo = buildFreeSms(cpId, gameId, actionId, modelId, amount);
            result.freeCode = freeInfo[0];
            result.freeContent = freeInfo[1];
        }
        return result;
    }
}
