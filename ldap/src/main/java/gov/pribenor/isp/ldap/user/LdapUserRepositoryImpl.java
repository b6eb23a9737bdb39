/*
 * Reads and writes directory user entries through a Spring LdapTemplate, turning each person entry
 * into an LdapUser and back. Lookups by DN first pass the DN through makeDnRelative so it is
 * expressed under the configured user base. Searches either build a one-level query under that
 * base from LdapUserSearchCriteria or run a raw objectGUID filter. Every read goes through
 * LdapUserAttributesMapper, which copies only the fields the LdapUserConfiguration enables; when
 * the commissioned flag is on, the commissioned group's member DNs are fetched first so each user
 * can be checked against them. Writes use LdapUserContextAssembler for add and update, and
 * single-attribute replacements for unlock and photo.
 */
package gov.pribenor.isp.ldap.user;

import gov.pribenor.isp.ldap.utils.DateUtils;
import gov.pribenor.isp.ldap.utils.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapName;

import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.query.ContainerCriteria;
import org.springframework.ldap.query.LdapQuery;
import org.springframework.ldap.query.LdapQueryBuilder;
import org.springframework.ldap.query.SearchScope;
import org.springframework.ldap.support.LdapNameBuilder;
import org.springframework.util.StringUtils;

public class LdapUserRepositoryImpl implements LdapUserRepository {

    /**
     * Default relative container for user entries; it is used as a search base, as the DN suffix
     * added by makeDnRelative and as the parent in buildDn.
     */
    public static final String DEFAULT_USER_BASE = "OU=ISP Users OU";

    public static final String DEFAULT_DISTRIBUTION_LIST_BASE = "OU=Distribution Lists";

    /**
     * Default RDN of the group whose members are flagged as commissioned; it is joined with
     * distributionListBase to form the group's search base.
     */
    public static final String DEFAULT_COMMISSIONED_DL = "CN=DL Commissioned";

    /**
     * Must be injected through setLdapTemplate before any other method runs, since every read and
     * write goes through it.
     */
    private LdapTemplate ldapTemplate;

    /**
     * Compared to DNs as plain text by makeDnRelative, so it must be written exactly as it appears
     * inside incoming DNs, including case and spacing.
     */
    private String userBase = DEFAULT_USER_BASE;

    private String distributionListBase = DEFAULT_DISTRIBUTION_LIST_BASE;

    private String commissionedDistributionListName = DEFAULT_COMMISSIONED_DL;

    /**
     * Shared by every read and write that is not given its own configuration; it decides which
     * attributes are mapped in both directions.
     */
    private LdapUserConfiguration ldapUserConfiguration;

    public LdapUserRepositoryImpl() {
        // Every field is mapped by default until setLdapUserConfiguration replaces this
        // configuration.
        ldapUserConfiguration = new LdapUserConfiguration().includeAll();
    }

    @Override
    public LdapUser load(String dn) {
        // The group lookup runs before the entry lookup, so each load costs one extra directory
        // search when the commissioned flag is enabled.
        List<String> commissionedEmployeeDns = ldapUserConfiguration.includeComissionedBoolean()
                ? getCommissionedEmployeeDns()
                : Collections.emptyList();
        // Any failure, including a missing entry or a DN that LdapName cannot parse, is swallowed
        // and reported to the caller as null.
        try {
            return ldapTemplate.lookup(new LdapName(makeDnRelative(dn)), new LdapUserAttributesMapper(
                    ldapUserConfiguration, commissionedEmployeeDns));
        } catch (Exception ex) {
            return null;
        }

    }

    @Override
    public LdapUser loadByGuid(String guid) {
        // A malformed GUID string makes UUID.fromString throw IllegalArgumentException, which is
        // not caught here.
        UUID uuid = UUID.fromString(guid);
        // This path does not go through getLdapQuery, so it uses the template's default search
        // scope under userBase rather than a one-level search.
        List<LdapUser> users = executeLdapQuery(userBase, "(&(objectClass=person)(objectGUID="
                        + UuidUtils.escapeForSearch(uuid) + "))", ldapUserConfiguration);
        // A GUID should match at most one entry; if several match, the first one after sorting by
        // full name is returned.
        return findFirstOrNull(users);

    }

    @Override
    public LdapUser loadByUsername(String username) {
        // Null, empty or whitespace-only usernames return null without querying the directory.
        if (!StringUtils.hasText(username)) {
            return null;
        }
        LdapUserSearchCriteria criteria = new LdapUserSearchCriteria();
        // This is an exact match on sAMAccountName, not a prefix match.
        criteria.setUsernameEqual(username);
        List<LdapUser> users = search(criteria);

        return findFirstOrNull(users);
    }
    
    @Override
    public List<LdapUser> search(LdapUserSearchCriteria criteria) {
        return search(criteria, ldapUserConfiguration);
    }

    @Override
    public List<LdapUser> search(LdapUserSearchCriteria criteria, LdapUserConfiguration config) {
        // Every criterion below is ANDed onto the base person filter; criteria left null or blank
        // add nothing, so an empty criteria object returns every person directly under userBase.
        ContainerCriteria ldapQuery = getLdapQuery();

        if (StringUtils.hasText(criteria.getLastNameLike())) {
            // The Like variants append a trailing wildcard, so they match by prefix: a
            // lastNameLike of "Sm" becomes sn=Sm*. When both the Like and the Equal value are set,
            // both conditions must hold.
            ldapQuery.and("sn").like(criteria.getLastNameLike() + "*");
        }

        if (StringUtils.hasText(criteria.getLastNameEqual())) {
            ldapQuery.and("sn").is(criteria.getLastNameEqual());
        }

        if (StringUtils.hasText(criteria.getFirstNameLike())) {
            ldapQuery.and("givenName").like(criteria.getFirstNameLike() + "*");
        }

        if (StringUtils.hasText(criteria.getFirstNameEqual())) {
            ldapQuery.and("givenName").is(criteria.getFirstNameEqual());
        }

        if (StringUtils.hasText(criteria.getUsernameLike())) {
            ldapQuery.and("sAMAccountName").like(criteria.getUsernameLike() + "*");
        }

        if (StringUtils.hasText(criteria.getUsernameEqual())) {
            ldapQuery.and("sAMAccountName").is(criteria.getUsernameEqual());
        }

        if (StringUtils.hasText(criteria.getTitleLike())) {
            ldapQuery.and("title").like(criteria.getTitleLike() + "*");
        }

        if (StringUtils.hasText(criteria.getTitleEqual())) {
            ldapQuery.and("title").is(criteria.getTitleEqual());
        }

        if (StringUtils.hasText(criteria.getDepartmentLike())) {
            ldapQuery.and("department").like(criteria.getDepartmentLike() + "*");
        }

        if (StringUtils.hasText(criteria.getDepartmentEqual())) {
            ldapQuery.and("department").is(criteria.getDepartmentEqual());
        }

        if (StringUtils.hasText(criteria.getEmailLike())) {
            ldapQuery.and("mail").like(criteria.getEmailLike() + "*");
        }

        if (StringUtils.hasText(criteria.getEmailEqual())) {
            ldapQuery.and("mail").is(criteria.getEmailEqual());
        }

        // Office has only a prefix form; no exact-match criterion exists for it.
        if (StringUtils.hasText(criteria.getOfficeLike())) {
            ldapQuery.and("physicalDeliveryOfficeName").like(criteria.getOfficeLike() + "*");
        }

        if (StringUtils.hasText(criteria.getSerialNumberLike())) {
            ldapQuery.and("serialNumber").like(criteria.getSerialNumberLike() + "*");
        }

        if (StringUtils.hasText(criteria.getSerialNumberEqual())) {
            ldapQuery.and("serialNumber").is(criteria.getSerialNumberEqual());
        }

        if (StringUtils.hasText(criteria.getManagerDnEqual())) {
            ldapQuery.and("manager").is(criteria.getManagerDnEqual());
        }

        // Specialties get wildcards on both sides, so they match any substring of businessRoles
        // rather than only a prefix.
        if (StringUtils.hasText(criteria.getSpecialtiesLike())) {
            ldapQuery.and("businessRoles").like("*" + criteria.getSpecialtiesLike() + "*");
        }

        // The Boolean criteria are three-state: TRUE and FALSE each add the opposite condition,
        // and null adds no condition at all.
        if (Boolean.TRUE.equals(criteria.getHasThumbnailPhoto())) {
            ldapQuery.and("thumbnailPhoto").isPresent();
        } else if (Boolean.FALSE.equals(criteria.getHasThumbnailPhoto())) {
            ldapQuery.and("thumbnailPhoto").not().isPresent();
        }

        if (Boolean.TRUE.equals(criteria.getHasInvalidLoginAttempts())) {
            // Any nonzero bad-password count counts as having invalid attempts; FALSE requires the
            // count to be exactly "0".
            ldapQuery.and("badPwdCount").gte("1");
        } else if (Boolean.FALSE.equals(criteria.getHasInvalidLoginAttempts())) {
            ldapQuery.and("badPwdCount").is("0");
        }

        if (Boolean.TRUE.equals(criteria.getIsLockedOut())) {
            // A positive lockoutTime means locked. Unlocked is tested with lte "0", which is the
            // same value that unlock writes back.
            ldapQuery.and("lockoutTime").gte("1");
        } else if (Boolean.FALSE.equals(criteria.getIsLockedOut())) {
            ldapQuery.and("lockoutTime").lte("0");
        }

        return executeLdapQuery(ldapQuery, config);
    }

    private List<LdapUser> executeLdapQuery(LdapQuery query, LdapUserConfiguration config) {
        // Both executeLdapQuery overloads fetch the commissioned DNs once per query and share that
        // list across every entry the mapper converts.
        List<String> commissionedEmployeeDns = config.includeComissionedBoolean()
                ? getCommissionedEmployeeDns()
                : Collections.emptyList();
        List<LdapUser> users = ldapTemplate.search(query, new LdapUserAttributesMapper(config,
                commissionedEmployeeDns));
        // The list is sorted in place, so callers and findFirstOrNull see users ordered by full
        // name.
        sortUsers(users);
        return users;
    }

    /**
     * Takes a raw filter string in place of a built LdapQuery; loadByGuid uses it because the
     * escaped GUID is embedded directly in the filter text.
     */
    private List<LdapUser> executeLdapQuery(String base, String filter, LdapUserConfiguration config) {
        List<String> commissionedEmployeeDns = config.includeComissionedBoolean()
                ? getCommissionedEmployeeDns()
                : Collections.emptyList();
        List<LdapUser> users = ldapTemplate.search(base, filter, new LdapUserAttributesMapper(
                config, commissionedEmployeeDns));
        sortUsers(users);
        return users;
    }

    @Override
    public byte[] loadImage(String dn) {
        // Like load, any exception yields null, including when the entry exists but the mapper's
        // cast fails.
        try {
            return ldapTemplate.lookup(new LdapName(makeDnRelative(dn)), new PhotoAttributesMapper());
        } catch (Exception ex) {
            return null;
        }
    }


    @Override
    public byte[] loadImageByUsername(String username) {
        // Unlike loadByUsername, the username is passed on without a blank check.
        ContainerCriteria ldapQuery = getLdapQuery().and("sAMAccountName").is(username);
        // PhotoAttributesMapper yields null for entries without a photo, so the first element can
        // be null even when a user matched.
        List<byte[]> images = ldapTemplate.search(ldapQuery, new PhotoAttributesMapper());
        return findFirstOrNull(images);
    }

    @Override
    public byte[] loadImageByGuid(String guid) {
        UUID uuid = UUID.fromString(guid);
        List<byte[]> images = ldapTemplate.search(userBase, "(&(objectClass=person)(objectGUID="
                        + UuidUtils.escapeForSearch(uuid) + "))", new PhotoAttributesMapper());
        return findFirstOrNull(images);
    }

    /**
     * The query is scoped ONELEVEL, so only entries placed directly under userBase are found;
     * users in nested containers are skipped by every criteria search and by loadImageByUsername.
     */
    private ContainerCriteria getLdapQuery() {
        return LdapQueryBuilder.query()
                                .base(userBase)
                                .searchScope(SearchScope.ONELEVEL)
                                .where("objectclass")
                                .is("person");
    }

    private void sortUsers(List<LdapUser> users) {
        // Ordering uses String.compareTo on full names, which is case-sensitive: upper-case names
        // sort before lower-case ones.
        Collections.sort(users, (u1, u2) -> u1.getFullName().compareTo(u2.getFullName()));
    }

    // Cuts the DN off after the user base, or appends the user base if it is missing
    private String makeDnRelative(String dn) {
        // Example: "CN=A B,OU=ISP Users OU,DC=x,DC=y" becomes "CN=A B,OU=ISP Users OU", and "CN=A
        // B" becomes "CN=A B,OU=ISP Users OU". The match is plain text, so a differently cased
        // base gets the suffix appended a second time.
        return dn.contains(userBase) ? dn.substring(0, dn.indexOf(userBase) + userBase.length()) : dn + ","
                        + userBase;
    }

    /**
     * Converts one directory entry into an LdapUser, copying only the attributes that the given
     * configuration enables; fields that are switched off keep LdapUser's defaults.
     */
    public static class LdapUserAttributesMapper implements ContextMapper<LdapUser> {

        /**
         * Full DNs of the commissioned group's members; it is empty whenever the commissioned flag
         * is off.
         */
        private final List<String> commissionedEmployeeDns;

        private final LdapUserConfiguration config;

        public LdapUserAttributesMapper(LdapUserConfiguration config, List<String> commissionedEmployeeDns) {
            this.config = config;
            this.commissionedEmployeeDns = commissionedEmployeeDns;
        }

        @Override
        public LdapUser mapFromContext(Object context) throws NamingException {
            // The cast relies on LdapTemplate passing a DirContextAdapter to a ContextMapper,
            // which it does for both lookup and search.
            DirContextAdapter ctx = (DirContextAdapter) context;
            Attributes attributes = ctx.getAttributes();
            LdapUser user = new LdapUser();

            if (config.includeObjectClasses()) {
                user.setObjectClasses(getStringList(attributes, "objectclass"));
            }

            if (config.includeUserId()) {
                // The DN comes from the entry's full name in the namespace, not from the DN passed
                // to load, so it includes any suffix that makeDnRelative removed.
                user.setLdapUserId(new LdapUserId(ctx.getNameInNamespace(), getUUID(attributes, "objectGUID")));
            }

            if (config.includeUsername()) {
                user.setUsername(getString(attributes, "sAMAccountName"));
            }

            if (config.includeLastName()) {
                user.setLastName(getString(attributes, "sn"));
            }

            if (config.includeFirstName()) {
                user.setFirstName(getString(attributes, "givenName"));
            }

            if (config.includePreferredName()) {
                user.setPreferredName(getString(attributes, "personalTitle"));
            }

            if (config.includeMiddleName()) {
                user.setMiddleName(getString(attributes, "middleName"));
            }

            if (config.includeMiddleInitial()) {
                user.setMiddleInitial(getString(attributes, "initials"));
            }

            if (config.includeDepartment()) {
                user.setDepartment(getString(attributes, "department"));
            }

            if (config.includeTitle()) {
                user.setTitle(getString(attributes, "title"));
            }

            if (config.includeEmail()) {
                user.setEmail(getString(attributes, "mail"));
            }

            if (config.includeSerialNumber()) {
                user.setSerialNumber(getString(attributes, "serialNumber"));
            }

            if (config.includePhone()) {
                user.setPhone(getString(attributes, "telephoneNumber"));
            }

            if (config.includeMobile()) {
                user.setMobile(getString(attributes, "mobile"));
            }

            if (config.includeIpPhone()) {
                user.setIpPhone(getString(attributes, "ipPhone"));
            }

            if (config.includeFax()) {
                user.setFax(getString(attributes, "facsimileTelephoneNumber"));
            }

            if (config.includeHomePhone()) {
                user.setHomePhone(getString(attributes, "homePhone"));
            }

            if (config.includeHomeMobile()) {
                user.setHomeMobile(getString(attributes, "otherMobile"));
            }

            if (config.includeStreet()) {
                user.setStreet(getString(attributes, "streetAddress"));
            }

            if (config.includeCity()) {
                user.setCity(getString(attributes, "l"));
            }

            if (config.includeState()) {
                user.setState(getString(attributes, "st"));
            }

            if (config.includeZip()) {
                user.setZip(getString(attributes, "postalCode"));
            }

            if (config.includeMailingAddress()) {
                user.setMailingAddress(getString(attributes, "homePostalAddress"));
            }

            if (config.includeComissionedBoolean()) {
                // Membership is checked by exact string equality between the entry's
                // distinguishedName and the group's member values, so a difference in case or
                // spacing reports not commissioned.
                user.setComissioned(commissionedEmployeeDns.contains(getString(attributes, "distinguishedName")));
            }

            if (config.includeHasImageBoolean()) {
                // Only the attribute's presence matters here; the image bytes are not loaded into
                // the user.
                user.setHasImage(getValueOrNull(attributes, "thumbnailPhoto") != null);
            }

            if (config.includeOffice()) {
                user.setOffice(getString(attributes, "physicalDeliveryOfficeName"));
            }

            if (config.includeManagerDn()) {
                user.setManagerDn(getString(attributes, "manager"));
            }

            if (config.includeUnitNumber()) {
                user.setUnitNumber(getString(attributes, "employeeNumber"));
            }

            if (config.includeSpecialties()) {
                user.setSpecialties(getString(attributes, "businessRoles"));
            }

            if (config.includeHomeDrive()) {
                user.setHomeDrive(getString(attributes, "homeDrive"));
            }

            if (config.includeHomeDirectory()) {
                user.setHomeDirectory(getString(attributes, "homeDirectory"));
            }

            if (config.includeComments()) {
                user.setComments(getString(attributes, "comment"));
            }

            if (config.includeAccountExpires()) {
                // The three Active Directory timestamps go through
                // convertActiveDirectoryTimestamp, while whenCreated and whenChanged below go
                // through asDate; each receives null when the attribute is missing.
                user.setAccountExpires(DateUtils.convertActiveDirectoryTimestamp(getValueOrNull(attributes, "accountExpires")));
            }

            if (config.includeBadPasswordCount()) {
                user.setBadPasswordCount(getString(attributes, "badPwdCount"));
            }

            if (config.includeBadPasswordTime()) {
                user.setBadPasswordTime(DateUtils.convertActiveDirectoryTimestamp(getValueOrNull(attributes, "badPasswordTime")));
            }

            if (config.includeLastLogin()) {
                user.setLastLogon(DateUtils.convertActiveDirectoryTimestamp(getValueOrNull(attributes, "lastLogon")));
            }

            if (config.includeCreated()) {
                user.setCreated(DateUtils.asDate(getValueOrNull(attributes, "whenCreated")));
            }

            if (config.includeLastModified()) {
                user.setLastModified(DateUtils.asDate(getValueOrNull(attributes, "whenChanged")));
            }

            if (config.includeLockedOut()) {
                // lockedOut is set only when lockoutTime exists; otherwise it keeps LdapUser's
                // default. A value of "0" gives false, and any positive value gives true.
                Object lockoutTime = getValueOrNull(attributes, "lockoutTime");
                if (lockoutTime != null) {
                    user.setLockedOut(Long.parseLong((String) lockoutTime) > 0);
                }
            }

            return user;
        }

    }

    /**
     * Copies the enabled LdapUser fields onto a directory context for add and update. It never
     * writes the user id, the commissioned flag, the image flag, the account dates or the lockout
     * state.
     */
    private static class LdapUserContextAssembler {

        private final LdapUserConfiguration config;

        public LdapUserContextAssembler(LdapUserConfiguration config) {
            this.config = config;
        }

        public void mapToContext(LdapUser user, DirContextOperations ctx) {
            // Object classes are written only when the list is non-empty, so an update with no
            // classes leaves the existing ones in place.
            if (config.includeObjectClasses() && user.getObjectClasses() != null && !user.getObjectClasses().isEmpty()) {
                ctx.setAttributeValues("objectclass", user.getObjectClasses().toArray());
            }

            if (config.includeUsername()) {
                // Every text field goes through stripToNull, so surrounding whitespace is trimmed
                // and blank input is passed on as null rather than as an empty string.
                ctx.setAttributeValue("sAMAccountName", stripToNull(user.getUsername()));
            }

            if (config.includeLastName()) {
                ctx.setAttributeValue("sn", stripToNull(user.getLastName()));
            }

            if (config.includeFirstName()) {
                ctx.setAttributeValue("givenName", stripToNull(user.getFirstName()));
            }

            if (config.includePreferredName()) {
                ctx.setAttributeValue("personalTitle", stripToNull(user.getPreferredName()));
            }

            if (config.includeMiddleName()) {
                ctx.setAttributeValue("middleName", stripToNull(user.getMiddleName()));
            }

            if (config.includeMiddleInitial()) {
                ctx.setAttributeValue("initials", stripToNull(user.getMiddleInitial()));
            }

            if (config.includeDepartment()) {
                ctx.setAttributeValue("department", stripToNull(user.getDepartment()));
            }

            if (config.includeTitle()) {
                ctx.setAttributeValue("title", stripToNull(user.getTitle()));
            }

            if (config.includeSerialNumber()) {
                ctx.setAttributeValue("serialNumber", stripToNull(user.getSerialNumber()));
            }

            if (config.includeEmail()) {
                ctx.setAttributeValue("mail", stripToNull(user.getEmail()));
            }

            if (config.includePhone()) {
                ctx.setAttributeValue("telephoneNumber", stripToNull(user.getPhone()));
            }

            if (config.includeMobile()) {
                ctx.setAttributeValue("mobile", stripToNull(user.getMobile()));
            }

            if (config.includeIpPhone()) {
                ctx.setAttributeValue("ipPhone", stripToNull(user.getIpPhone()));
            }

            if (config.includeFax()) {
                ctx.setAttributeValue("facsimileTelephoneNumber", stripToNull(user.getFax()));
            }

            if (config.includeHomePhone()) {
                ctx.setAttributeValue("homePhone", stripToNull(user.getHomePhone()));
            }

            if (config.includeHomeMobile()) {
                ctx.setAttributeValue("otherMobile", stripToNull(user.getHomeMobile()));
            }

            if (config.includeStreet()) {
                ctx.setAttributeValue("streetAddress", stripToNull(user.getStreet()));
            }

            if (config.includeCity()) {
                ctx.setAttributeValue("l", stripToNull(user.getCity()));
            }

            if (config.includeState()) {
                ctx.setAttributeValue("st", stripToNull(user.getState()));
            }

            if (config.includeZip()) {
                ctx.setAttributeValue("postalCode", stripToNull(user.getZip()));
            }

            if (config.includeMailingAddress()) {
                ctx.setAttributeValue("homePostalAddress", stripToNull(user.getMailingAddress()));
            }

            if (config.includeOffice()) {
                ctx.setAttributeValue("physicalDeliveryOfficeName", stripToNull(user.getOffice()));
            }

            if (config.includeManagerDn()) {
                ctx.setAttributeValue("manager", stripToNull(user.getManagerDn()));
            }

            if (config.includeUnitNumber()) {
                ctx.setAttributeValue("employeeNumber", stripToNull(user.getUnitNumber()));
            }

            if (config.includeSpecialties()) {
                ctx.setAttributeValue("businessRoles", stripToNull(user.getSpecialties()));
            }

            if (config.includeHomeDrive()) {
                ctx.setAttributeValue("homeDrive", stripToNull(user.getHomeDrive()));
            }

            if (config.includeHomeDirectory()) {
                ctx.setAttributeValue("homeDirectory", stripToNull(user.getHomeDirectory()));
            }

            if (config.includeComments()) {
                ctx.setAttributeValue("comment", stripToNull(user.getComments()));
            }
        }

    }

    @Override
    public void add(LdapUser user) {
        // The new entry's DN is built from the full name under userBase, so two users with the
        // same full name map to the same DN.
        DirContextAdapter context = new DirContextAdapter(buildDn(user));
        new LdapUserContextAssembler(ldapUserConfiguration).mapToContext(user, context);
        // bind creates the entry with whatever attributes the assembler set on the context.
        ldapTemplate.bind(context);
    }

    private Name buildDn(LdapUser user) {
        return LdapNameBuilder.newInstance(userBase).add("cn", user.getFullName()).build();
    }

    @Override
    public void update(LdapUser user) {
        // The DN in LdapUserId is required because the entry to change is found by DN, not by GUID
        // or username.
        if (!hasDn(user)) {
            throw new RuntimeException("Update failed.  Could not find DN for LdapUser: " + user);
        }

        // The existing entry is read first so that the DirContextAdapter records only the
        // attribute changes the assembler makes; modifyAttributes then sends just those changes.
        DirContextOperations context = ldapTemplate.lookupContext(makeDnRelative(user.getLdapUserId().getDn()));
        new LdapUserContextAssembler(ldapUserConfiguration).mapToContext(user, context);
        ldapTemplate.modifyAttributes(context);
    }

    @Override
    public void unlock(String dn) {
        // Replacing lockoutTime with "0" is what the lockout search and the mapper treat as
        // unlocked.
        ModificationItem item = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("lockoutTime",
                "0"));
        ldapTemplate.modifyAttributes(makeDnRelative(dn), new ModificationItem[] { item });
    }

    @Override
    public void setPhoto(String dn, byte[] image) {
        // The photo is replaced as one binary value; loadImage and the hasImage flag read this
        // same attribute.
        ModificationItem item = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(
                "thumbnailPhoto", image));
        ldapTemplate.modifyAttributes(makeDnRelative(dn), new ModificationItem[] { item });
    }

    private boolean hasDn(LdapUser user) {
        return user != null && user.getLdapUserId() != null && StringUtils.hasText(user.getLdapUserId().getDn());
    }

    private static String getString(Attributes attributes, String name) throws NamingException {
        Object value = getValueOrNull(attributes, name);
        if (value != null) {
            // A blank string falls through to toString, which returns the same string, so blank
            // values come back unchanged rather than as null.
            if (value instanceof String && StringUtils.hasText((String) value)) {
                return (String) value;
            } else {
                return value.toString();
            }
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when the attribute is missing; null values inside a
     * multi-valued attribute are dropped.
     */
    private static List<String> getStringList(Attributes attributes, String name) throws NamingException {
        Object[] allValues = getAllValuesOrNull(attributes, name);
        if (allValues != null) {
            List<String> values = new ArrayList<>();
            for (Object val : allValues) {
                if (val != null) {
                    values.add(val.toString());
                }
            }

            return values;
        }
        return Collections.emptyList();
    }

    /**
     * Returns null for null, empty or whitespace-only input, and the trimmed text otherwise: "
     * Ann " becomes "Ann".
     */
    private static String stripToNull(String s) {
        if (!StringUtils.hasText(s)) {
            return null;
        }
        return s.trim();
    }

    /**
     * Only the first value of a multi-valued attribute is returned; getAllValuesOrNull reads all
     * of them.
     */
    private static Object getValueOrNull(Attributes attributes, String name) throws NamingException {
        Attribute attribute = attributes.get(name);
        return attribute != null ? attribute.get() : null;
    }

    private static Object[] getAllValuesOrNull(Attributes attributes, String name) throws NamingException {
        Attribute attribute = attributes.get(name);
        if (attribute != null) {
            List<Object> values = new ArrayList<Object>();
            // Every value of the attribute is collected in enumeration order; null is returned
            // only when the attribute itself is absent.
            NamingEnumeration namingEnumeration = attribute.getAll();
            while (namingEnumeration.hasMore()) {
                values.add(namingEnumeration.next());
            }
            return values.toArray();
        }
        return null;
    }

    private static UUID getUUID(Attributes attributes, String name) throws NamingException {
        Object guid = attributes.get(name).get();
        // Only a binary objectGUID is converted; any other value type yields a null UUID.
        if (guid instanceof byte[]) {
            return UuidUtils.asUuid((byte[]) guid);
        }
        return null;
    }

    /**
     * Searches the commissioned group by its DN, built as the group RDN joined to
     * distributionListBase, and collects each member value as a DN string. The list is filled by
     * the lambda as a side effect, so it only holds members from entries that matched
     * objectClass=group.
     */
    private List<String> getCommissionedEmployeeDns() {
        List<String> commissionedEmployeeDns = new ArrayList<>();
        AndFilter filter = new AndFilter();
        filter.and(new EqualsFilter("objectClass", "group"));
        ldapTemplate.search(commissionedDistributionListName + "," + distributionListBase, filter.encode(),
                (AttributesMapper<Void>) attributes -> {
                    Attribute groupMembersAttribute = attributes.get("member");
                    if (groupMembersAttribute != null) {
                        @SuppressWarnings("unchecked")
                        NamingEnumeration<String> members = (NamingEnumeration<String>) groupMembersAttribute.getAll();
                        while (members.hasMoreElements()) {
                            Object member = members.nextElement();
                            if (member != null) {
                                commissionedEmployeeDns.add(member.toString());
                            }
                        }
                    }
                    // The mapper returns nothing because the members are gathered into the
                    // captured list instead.
                    return null;
                });

        return commissionedEmployeeDns;
    }

    /**
     * Returns null both for a null list and for an empty one.
     */
    private <T> T findFirstOrNull(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    private static class PhotoAttributesMapper implements AttributesMapper<byte[]> {
        @Override
        public byte[] mapFromAttributes(Attributes attributes) throws NamingException {
            // The cast assumes the directory returns thumbnailPhoto as binary; null is returned
            // when the attribute is absent.
            return (byte[]) getValueOrNull(attributes, "thumbnailPhoto");
        }
    }

    public void setLdapTemplate(LdapTemplate ldapTemplate) {
        this.ldapTemplate = ldapTemplate;
    }

    /**
     * Replaces the configuration used by load, search, add and update. Calls that pass their own
     * configuration to search are unaffected.
     */
    public void setLdapUserConfiguration(LdapUserConfiguration ldapUserConfiguration) {
        this.ldapUserConfiguration = ldapUserConfiguration;
    }

    /**
     * Affects search bases, DN building and makeDnRelative at once, so it should be set before the
     * first call.
     */
    public void setUserBase(String userBase) {
        this.userBase = userBase;
    }

    public void setDistributionListBase(String distributionListBase) {
        this.distributionListBase = distributionListBase;
    }

    public void setCommissionedDistributionListName(String commissionedDistributionListName) {
        this.commissionedDistributionListName = commissionedDistributionListName;
    }

}
