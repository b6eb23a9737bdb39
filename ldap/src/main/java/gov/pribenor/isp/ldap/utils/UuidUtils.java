package gov.pribenor.isp.ldap.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Converts between the 16 binary bytes of objectGUID and a {@link java.util.UUID UUID}. The bytes
 * are read and written in order, most significant first, so the two methods are inverses.
 */
public class UuidUtils {

    public static UUID asUuid(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /**
     * Writes each byte as a backslash and two hex digits, the form a search filter needs for a
     * binary value, for example {@code \0a\1b...}.
     */
    public static String escapeForSearch(UUID uuid) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer.array()) {
            sb.append(String.format("\\%02x", b));
        }
        return sb.toString();
    }

}
