package gov.pribenor.isp.ldap.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;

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
        assertEquals(Instant.parse("1601-01-01T01:00:01Z"), DateUtils.convertActiveDirectoryTimestamp("36010000005")
                .toInstant());
        assertNull(DateUtils.convertActiveDirectoryTimestamp("0"));
        assertNull(DateUtils.convertActiveDirectoryTimestamp(null));
    }

    @Test
    void getCnReadsTheNameFromADn() {
        assertEquals("Doe, Jane", LdapUtils.getCn("CN=Doe\\, Jane,OU=ISP Users OU,DC=example,DC=org"));
        assertEquals("Jane Doe", LdapUtils.getCn("CN=Jane Doe"));
        assertEquals("", LdapUtils.getCn("OU=ISP Users OU"));
        assertNull(LdapUtils.getCn("  "));
        assertNull(LdapUtils.getCn(null));
    }
}
