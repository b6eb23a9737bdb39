/*
 * Runs LdapUserRepositoryImpl against an in-memory directory that ActiveDirectoryStandIn starts
 * fresh on a free port before each test and shuts down after it, so writes in one test never reach
 * another. Every test works from the three seed users and from DNs built on USERS. The search
 * helper reduces results to usernames, so both membership and sort order are checked with one list
 * comparison. Reads, searches, boolean and configuration-limited searches, photos, add, update and
 * unlock each get their own test.
 */
package gov.pribenor.isp.ldap.user;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.pribenor.isp.ldap.utils.LdapUtils;
import gov.pribenor.isp.stubs.ActiveDirectoryStandIn;

import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Runs the repository against the Active Directory stand-in and its seed data: Doe, Jane (jdoe,
 * commissioned, with a photo), Smith, John (jsmith, locked out, 3 bad passwords) and Smithers, Anna
 * (asmithers).
 */
class LdapUserRepositoryImplTest {

    /**
     * The parent part shared by every seed DN, starting with the comma that joins it to a CN.
     */
    private static final String USERS = ",OU=ISP Users OU,DC=example,DC=org";

    /**
     * The comma inside the CN value is escaped with one backslash, so it is read as part of the
     * name and not as an RDN separator.
     */
    private static final String DOE = "CN=Doe\\, Jane" + USERS;

    private static final String SMITH = "CN=Smith\\, John" + USERS;

    /**
     * Compared byte for byte with what the repository returns, which works only because
     * thumbnailPhoto is read as binary.
     */
    private static final byte[] DOE_PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUg==");

    private InMemoryDirectoryServer server;

    private LdapUserRepositoryImpl repository;

    @BeforeEach
    void connect() throws Exception {
        // Port 0 lets the server choose a free port, which getListenPort then reports.
        server = ActiveDirectoryStandIn.start(0);
        LdapContextSource contextSource = new LdapContextSource();
        contextSource.setUrl("ldap://127.0.0.1:" + server.getListenPort());
        contextSource.setBase(ActiveDirectoryStandIn.BASE);
        // objectGUID and thumbnailPhoto are the two attributes the tests read as bytes, one for
        // the UUID and one for the photo; the names are separated by a space.
        contextSource.setBaseEnvironmentProperties(Map.of("java.naming.ldap.attributes.binary",
                "objectGUID thumbnailPhoto"));
        contextSource.afterPropertiesSet();
        repository = new LdapUserRepositoryImpl();
        repository.setLdapTemplate(new LdapTemplate(contextSource));
    }

    @AfterEach
    void stop() {
        server.shutDown(true);
    }

    /**
     * Builds fresh criteria, lets the caller set them, and returns the usernames in the order
     * search gives them, which is by full name.
     */
    private List<String> search(Consumer<LdapUserSearchCriteria> setCriteria) {
        LdapUserSearchCriteria criteria = new LdapUserSearchCriteria();
        setCriteria.accept(criteria);
        return repository.search(criteria).stream().map(LdapUser::getUsername).collect(Collectors.toList());
    }

    @Test
    void loadReadsTheEntryByDnAndGivesNullWithoutOne() {
        LdapUser user = repository.load(DOE);
        assertEquals("jdoe", user.getUsername());
        assertEquals(DOE, user.getLdapUserId().getDn());
        assertNotNull(user.getLdapUserId().getUuid());
        assertEquals("Director", user.getTitle());
        assertEquals(List.of("top", "person", "organizationalPerson", "user"), user.getObjectClasses());
        assertEquals(Instant.parse("2024-01-17T21:20:00Z"), user.getLastLogon().toInstant());
        assertNull(user.getAccountExpires());
        assertNotNull(user.getCreated());
        assertFalse(user.getLockedOut());
        assertEquals("0", user.getBadPasswordCount());
        assertTrue(user.getHasImage());
        // A bare CN with no OU or DC parts loads the same user as the full DN.
        assertEquals("jdoe", repository.load("CN=Doe\\, Jane").getUsername());
        assertNull(repository.load("CN=Nobody" + USERS));
    }

    @Test
    void loadByGuidAndByUsername() {
        LdapUser user = repository.loadByUsername("jsmith");
        assertEquals("Smith, John", user.getFullName());
        assertEquals(SMITH, repository.loadByGuid(user.getLdapUserId().getUuid().toString()).getLdapUserId()
                .getDn());
        // A blank username gives null, just as an unknown one does.
        assertNull(repository.loadByUsername(" "));
        assertNull(repository.loadByUsername("nobody"));
    }

    @Test
    void searchSortsByFullNameAndTellsLikeFromEqual() {
        // Like is a prefix match: "Smith" finds both Smith and Smithers, while "mith" finds
        // nothing. jsmith sorts first because "Smith, John" and "Smithers, Anna" first differ at
        // the comma, which comes before 'e'.
        assertEquals(List.of("jsmith", "asmithers"), search(c -> c.setLastNameLike("Smith")));
        assertEquals(List.of("jsmith"), search(c -> c.setLastNameEqual("Smith")));
        assertEquals(List.of("jdoe", "asmithers"), search(c -> c.setSpecialtiesLike("audit")));
        assertEquals(List.of("asmithers"), search(c -> {
            c.setOfficeLike("Boi");
            c.setDepartmentEqual("IT");
        }));
        assertEquals(List.of(), search(c -> c.setLastNameLike("mith")));
    }

    @Test
    void searchTakesEachBooleanCriterionBothWays() {
        // Each boolean criterion splits the three seed users into two groups that do not overlap,
        // so the true and false results together always cover all three.
        assertEquals(List.of("jdoe"), search(c -> c.setHasThumbnailPhoto(true)));
        assertEquals(List.of("jsmith", "asmithers"), search(c -> c.setHasThumbnailPhoto(false)));
        assertEquals(List.of("jsmith"), search(c -> c.setHasInvalidLoginAttempts(true)));
        assertEquals(List.of("jdoe", "asmithers"), search(c -> c.setHasInvalidLoginAttempts(false)));
        assertEquals(List.of("jsmith"), search(c -> c.setIsLockedOut(true)));
        assertEquals(List.of("jdoe", "asmithers"), search(c -> c.setIsLockedOut(false)));
    }

    @Test
    void searchWithAConfigurationFillsOnlyWhatItIncludes() {
        LdapUserSearchCriteria criteria = new LdapUserSearchCriteria();
        criteria.setUsernameEqual("jdoe");
        // The chain ends with only username, last name and first name switched on, so every other
        // field, the id among them, stays null in the result.
        LdapUserConfiguration config = new LdapUserConfiguration().includeAll().excludeAll().setIncludeUsername(true)
                .setIncludeLastName(true).setIncludeFirstName(true);
        // Only jdoe has this username, so the single result is at index 0.
        LdapUser user = repository.search(criteria, config).get(0);
        assertEquals("Doe, Jane", user.getFullName());
        assertNull(user.getTitle());
        assertNull(user.getLdapUserId());
        assertNull(user.getComissioned());
        assertNull(user.getCreated());
    }

    @Test
    void onlyMembersOfTheCommissionedListAreCommissioned() {
        assertTrue(repository.loadByUsername("jdoe").getComissioned());
        assertFalse(repository.loadByUsername("jsmith").getComissioned());
    }

    @Test
    void loadImageByDnGuidOrUsername() {
        // All three lookups return the same bytes; a user without a photo and a DN that does not
        // exist both give null.
        assertArrayEquals(DOE_PHOTO, repository.loadImage(DOE));
        String guid = repository.load(DOE).getLdapUserId().getUuid().toString();
        assertArrayEquals(DOE_PHOTO, repository.loadImageByGuid(guid));
        assertArrayEquals(DOE_PHOTO, repository.loadImageByUsername("jdoe"));
        assertNull(repository.loadImageByUsername("jsmith"));
        assertNull(repository.loadImage("CN=Nobody" + USERS));
    }

    @Test
    void addWritesTheUserUnderTheUserBaseWithItsFullNameAsCn() {
        LdapUser user = new LdapUser();
        user.setObjectClasses(List.of("top", "person", "organizationalPerson", "user"));
        user.setUsername("rroe");
        user.setLastName("Roe");
        user.setFirstName("Richard");
        // add trims values and does not store a blank one, so city reads back trimmed and title
        // reads back as null.
        user.setCity("  Boise ");
        user.setTitle(" ");
        repository.add(user);

        LdapUser added = repository.loadByUsername("rroe");
        // The new DN is getFullName's value with its comma escaped, placed under the OU in USERS.
        assertEquals("CN=Roe\\, Richard" + USERS, added.getLdapUserId().getDn());
        assertEquals("Roe, Richard", LdapUtils.getCn(added.getLdapUserId().getDn()));
        assertEquals("Boise", added.getCity());
        assertNull(added.getTitle());
        assertFalse(added.getComissioned());
    }

    @Test
    void updateWritesChangesAndClearsBlankValues() {
        LdapUser user = repository.loadByUsername("jsmith");
        user.setTitle("Manager");
        user.setDepartment("  ");
        // update relies on the DN that the earlier load put into the user; the office, which this
        // test never touched, keeps its stored value.
        repository.update(user);

        LdapUser updated = repository.load(SMITH);
        assertEquals("Manager", updated.getTitle());
        assertNull(updated.getDepartment());
        assertEquals("Denver", updated.getOffice());
    }

    @Test
    void updateWithoutADnFails() {
        LdapUser user = new LdapUser();
        user.setUsername("jsmith");
        // A user with a username but no id is refused with a message starting "Update failed.",
        // and the entry with that username is left unchanged.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> repository.update(user));
        assertTrue(ex.getMessage().startsWith("Update failed."));
        assertEquals("jsmith", repository.load(SMITH).getUsername());
    }

    @Test
    void unlockResetsTheLockoutTime() {
        assertTrue(repository.load(SMITH).getLockedOut());
        repository.unlock(SMITH);
        assertFalse(repository.load(SMITH).getLockedOut());
        // Once jsmith is unlocked, no seed user matches a locked-out search.
        assertEquals(List.of(), search(c -> c.setIsLockedOut(true)));
    }

    @Test
    void setPhotoReplacesThePhoto() {
        // (byte) 0xff is -1 in Java, so the round trip has to keep it as a raw byte for the arrays
        // to match.
        byte[] photo = { 1, 2, 3, (byte) 0xff };
        repository.setPhoto(SMITH, photo);
        assertArrayEquals(photo, repository.loadImageByUsername("jsmith"));
        assertTrue(repository.load(SMITH).getHasImage());
    }
}
