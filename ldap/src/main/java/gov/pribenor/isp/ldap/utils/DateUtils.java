package gov.pribenor.isp.ldap.utils;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class to process, manipulate, and transform objects into its
 * corresponding {@link java.util.Date date}.
 */

public class DateUtils {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    private static final BigInteger oneHundredNanosecondUnitsInOneSecond = new BigInteger("10000000");
    // Represents the number of seconds in a hour.
    private static final BigInteger secondsInHour = new BigInteger("3600");

    static {
        // Format in GMT so the parsed text is not read in the JVM's default time zone.
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns the supplied object as a {@link java.util.Date date}. The supplied
     * object will be converted to a {@code String} represented in the form of
     * {@code "yyyyMMddHHmmss"} and parsed as a {@link java.util.Date date} in
     * the GMT time zone. Returns {@code null} if the object is {@code null} or
     * cannot be parsed.
     */
    public static synchronized Date asDate(Object dateStr) {
        if (dateStr != null) {
            try {
                // Any object is accepted; its toString() must start with the yyyyMMddHHmmss
                // digits, and any parse failure is swallowed so the method returns null.
                return SDF.parse(dateStr.toString());
            } catch (Exception e) {
                // Suppress
            }
        }
        return null;
    }

    /**
     * Returns a {@link java.util.Date date} representation of a Windows Active
     * Directory timestamp. The source date is defined in attributes such as
     * {@code pwdLastSet} or {@code lastLogonTimestamp}. The timestamp counts
     * 100-nanosecond units since 1601 January 1 (GMT). A value of zero yields
     * {@code null}.
     */
    public static synchronized Date convertActiveDirectoryTimestamp(Object timestamp) {
        if (timestamp != null) {
            // Text that is not an integer throws NumberFormatException; it is not caught here.
            BigInteger timestampAsBigInt = new BigInteger(timestamp.toString());
            if (BigInteger.ZERO.equals(timestampAsBigInt)) {
                return null;
            }
            // Integer division drops the sub-second part, e.g. 36000000005 units gives 3600
            // seconds.
            BigInteger totalSeconds = timestampAsBigInt.divide(oneHundredNanosecondUnitsInOneSecond);
            // Splitting into hours plus the remainder in seconds keeps each amount small enough
            // for the int that Calendar.add takes. For example, 3600 seconds gives 1 hour and 0
            // seconds.
            BigInteger hours = totalSeconds.divide(secondsInHour);
            BigInteger seconds = totalSeconds.mod(secondsInHour);
            // This is the shared calendar, reset to the epoch start on each call; the method is
            // synchronized, as asDate is for the shared format, so threads take turns with them.
            Calendar c = getTimestampStart();
            c.add(Calendar.SECOND, seconds.intValue());
            c.add(Calendar.HOUR, hours.intValue());
            return c.getTime();
        }
        return null;
    }

    private static Calendar getTimestampStart() {
        cal.set(Calendar.YEAR, 1601);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

}
