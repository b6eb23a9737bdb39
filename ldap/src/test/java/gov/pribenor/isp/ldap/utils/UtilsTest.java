/*
 * Checks the date and DN helpers on their own: DateUtils.asDate for generalized time,
 * DateUtils.convertActiveDirectoryTimestamp for counts of 100-nanosecond units, and
 * LdapUtils.getCn for the value of a DN's first part. One test calls both converters from four
 * threads at once and fails if any call returns a value other than its expected one.
 */
package gov.pribenor.isp.ldap.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void asDateReadsGeneralizedTime() {
        assertEquals(Instant.parse("2026-08-01T12:00:00Z"), DateUtils.asDate("20260801120000.0Z").toInstant());
        assertNull(DateUtils.asDate("not a date"));
        assertNull(DateUtils.asDate(null));
    }

    @Test
    void convertActiveDirectoryTimestampCountsFrom1601() {
        assertEquals(Instant.EPOCH, DateUtils.convertActiveDirectoryTimestamp("116444736000000000").toInstant());
        // The first value maps to the Unix epoch, so it is the offset between the two scales. The
        // second value, 36010000005 units of 100 ns, is 3601 seconds plus 500 ns, and the
        // millisecond Date drops the 500 ns.
        assertEquals(Instant.parse("1601-01-01T01:00:01Z"), DateUtils.convertActiveDirectoryTimestamp("36010000005")
                .toInstant());
        // Zero gives null rather than the start of the scale.
        assertNull(DateUtils.convertActiveDirectoryTimestamp("0"));
        assertNull(DateUtils.convertActiveDirectoryTimestamp(null));
    }

    @Test
    void datesConvertRightFromSeveralThreadsAtOnce() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Even-numbered threads convert one pair of inputs and odd-numbered threads the other,
            // so any state shared between calls would show up as a value from the wrong pair.
            boolean early = t % 2 == 0;
            results.add(threads.submit(() -> {
                for (int i = 0; i < 5000; i++) {
                    Date created = DateUtils.asDate(early ? "19991231235959.0Z" : "20260801120000.0Z");
                    Date logon = DateUtils.convertActiveDirectoryTimestamp(early ? "116444736000000000"
                            : "133000000000000000");
                    // For the later timestamp, 133000000000000000 minus the offset
                    // 116444736000000000 leaves 16555264000000000 units, and dividing by 10000
                    // gives 1655526400000 ms.
                    if (created == null || created.getTime() != (early ? 946684799000L : 1785585600000L)
                            || logon.getTime() != (early ? 0L : 1655526400000L)) {
                        return false;
                    }
                }
                return true;
            }));
        }
        threads.shutdown();
        for (Future<Boolean> result : results) {
            assertTrue(result.get());
        }
    }

    @Test
    void getCnReadsTheNameFromADn() {
        assertEquals("Doe, Jane", LdapUtils.getCn("CN=Doe\\, Jane,OU=ISP Users OU,DC=example,DC=org"));
        assertEquals("Jane Doe", LdapUtils.getCn("CN=Jane Doe"));
        assertEquals("Jane Doe", LdapUtils.getCn("CN=Jane Doe,CN=Users,DC=example,DC=org"));
        // A DN whose first part is not a CN gives an empty string, while blank or null input gives
        // null.
        assertEquals("", LdapUtils.getCn("OU=ISP Users OU"));
        assertNull(LdapUtils.getCn("  "));
        assertNull(LdapUtils.getCn(null));
    }
}
