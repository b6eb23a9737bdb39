/*
 * Holds one on/off flag per user property and the Active Directory attribute names those
 * properties map to, so a caller can choose which attributes a user lookup returns. A new instance
 * has every flag false. includeAll and excludeAll flip every instance flag at once through
 * reflection. The per-flag setters return this, so a choice can be built in one chained
 * expression, e.g. new
 * LdapUserConfiguration().excludeAll().setIncludeUsername(true).setIncludeEmail(true) leaves
 * exactly two flags on. An instance is passed to LdapUserDirectory.search alongside the search
 * criteria, and changes made through any reference are seen by every holder of the same object.
 */
package gov.pribenor.isp.ldap.user;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class LdapUserConfiguration {
	/**
	 * The constants are Active Directory attribute names; objectGUID is the directory's 16-byte
	 * binary identifier for the entry rather than a text value.
	 */
	public static final String LDAP_ATTR_USER_ID = "objectGUID";
	public static final String LDAP_ATTR_USERNAME = "sAMAccountName";
	public static final String LDAP_ATTR_FIRST_NAME = "givenName";
	/**
	 * Preferred name is read from personalTitle, not from a name attribute, so match constants to
	 * flags by the code and not by the wording.
	 */
	public static final String LDAP_ATTR_PREFERRED_NAME = "personalTitle";
	public static final String LDAP_ATTR_LAST_NAME = "sn";
	public static final String LDAP_ATTR_MIDDLE_NAME = "middleName";
	public static final String LDAP_ATTR_MIDDLE_INITIAL = "initials";
	public static final String LDAP_ATTR_EMAIL = "mail";
	public static final String LDAP_ATTR_SERIAL_NUMBER = "serialNumber";
	public static final String LDAP_ATTR_TITLE = "title";
	public static final String LDAP_ATTR_DEPARTMENT = "department";
	public static final String LDAP_ATTR_OFFICE = "physicalDeliveryOfficeName";
	public static final String LDAP_ATTR_MANAGER_DN = "manager";
	/**
	 * Unit number maps to employeeNumber and specialties to businessRoles, so flag names and
	 * attribute names differ here as well.
	 */
	public static final String LDAP_ATTR_UNIT_NUMBER = "employeeNumber";
	public static final String LDAP_ATTR_SPECIALTIES = "businessRoles";
	public static final String LDAP_ATTR_PHONE = "telephoneNumber";
	public static final String LDAP_ATTR_IP_PHONE = "ipPhone";
	public static final String LDAP_ATTR_MOBILE = "mobile";
	public static final String LDAP_ATTR_FAX = "facsimileTelephoneNumber";
	public static final String LDAP_ATTR_HOME_PHONE = "homePhone";
	public static final String LDAP_ATTR_HOME_MOBILE = "otherMobile";
	public static final String LDAP_ATTR_STREET = "streetAddress";
	/**
	 * l and st are the standard short names for locality (city) and state or province.
	 */
	public static final String LDAP_ATTR_CITY = "l";
	public static final String LDAP_ATTR_STATE = "st";
	public static final String LDAP_ATTR_ZIP = "postalCode";
	public static final String LDAP_ATTR_MAILING_ADDRESS = "homePostalAddress";
	/**
	 * thumbnailPhoto holds binary image data rather than text.
	 */
	public static final String LDAP_ATTR_IMAGE = "thumbnailPhoto";
	public static final String LDAP_ATTR_HOME_DRIVE = "homeDrive";
	public static final String LDAP_ATTR_HOME_DIRECTORY = "homeDirectory";
	public static final String LDAP_ATTR_COMMENTS = "comment";
	/**
	 * accountExpires, badPasswordTime, lockoutTime and lastLogon are Active Directory large
	 * integers counting 100-nanosecond intervals from the Windows file-time epoch, while
	 * whenCreated and whenChanged are generalized-time strings; a lockoutTime of 0 means the
	 * account is not locked.
	 */
	public static final String LDAP_ATTR_ACCOUNT_EXPIRES = "accountExpires";
	public static final String LDAP_ATTR_BAD_PASSWORD_TIME = "badPasswordTime";
	public static final String LDAP_ATTR_BAD_PASSWORD_COUNT = "badPwdCount";
	public static final String LDAP_ATTR_LOCKED_OUT = "lockoutTime";
	public static final String LDAP_ATTR_LAST_LOGIN = "lastLogon";
	public static final String LDAP_ATTR_CREATED = "whenCreated";
	public static final String LDAP_ATTR_LAST_MODIFIED = "whenChanged";
	/**
	 * objectclass is multi-valued, which matches the plural includeObjectClasses flag.
	 */
	public static final String LDAP_ATTR_OBJECT_CLASS = "objectclass";
	/**
	 * Every instance field is a primitive boolean defaulting to false, and setAllFields depends on
	 * that because it writes each non-static field with setBoolean.
	 */
	private boolean includeUserId;
	private boolean includeUsername;
	private boolean includeFirstName;
	private boolean includePreferredName;
	private boolean includeLastName;
	private boolean includeMiddleName;
	private boolean includeMiddleInitial;
	private boolean includeEmail;
	private boolean includeSerialNumber;
	private boolean includeTitle;
	private boolean includeDepartment;
	private boolean includeOffice;
	private boolean includeManagerDn;
	private boolean includeUnitNumber;
	/**
	 * includeComissionedBoolean and includeHasImageBoolean have no matching LDAP_ATTR constant in
	 * this class.
	 */
	private boolean includeComissionedBoolean;
	private boolean includeSpecialties;
	private boolean includePhone;
	private boolean includeIpPhone;
	private boolean includeMobile;
	private boolean includeFax;
	private boolean includeHomePhone;
	private boolean includeHomeMobile;
	private boolean includeStreet;
	private boolean includeCity;
	private boolean includeState;
	private boolean includeZip;
	private boolean includeMailingAddress;
	private boolean includeHasImageBoolean;
	private boolean includeHomeDrive;
	private boolean includeHomeDirectory;
	private boolean includeComments;
	private boolean includeAccountExpires;
	private boolean includeBadPasswordTime;
	private boolean includeBadPasswordCount;
	private boolean includeLockedOut;
	private boolean includeLastLogin;
	private boolean includeCreated;
	private boolean includeLastModified;
	private boolean includeObjectClasses;
	
	// Sets every non-static (include flag) field to the given value via reflection
	private void setAllFields(boolean value) {
		// getDeclaredFields returns private fields too, but only those declared on the runtime
		// class itself, not inherited ones; field order is unspecified, which does not matter
		// since every flag gets the same value.
		Field[] fields = getClass().getDeclaredFields();
		Arrays.stream(fields).forEach((Field f) -> {
			// Skipping static fields leaves the LDAP_ATTR String constants alone; writing a
			// boolean into a static final String field would throw instead.
			if(!Modifier.isStatic(f.getModifiers())) {
				// Turns off Java access checking on the private field before the reflective write.
				f.setAccessible(true);
				try {
					// setBoolean accepts only primitive boolean fields; a non-static field of any
					// other type, even Boolean, throws IllegalArgumentException here.
					f.setBoolean(this, value);
				} catch (IllegalAccessException | IllegalArgumentException ex) {
					// The lambda given to forEach cannot throw checked exceptions, so the failure
					// is rethrown unchecked; fields visited before the failing one keep their new
					// value.
					throw new RuntimeException(ex);
				}
			}
		});
	}
	
	/**
	 * Turns on every flag, including the two without an attribute constant, and returns this;
	 * later setters can switch single flags back off.
	 */
	public LdapUserConfiguration includeAll() {
		setAllFields(true);
		return this;
	}
	
	/**
	 * Clears every flag, giving the same state as a newly constructed instance, which lets a
	 * reused configuration be reset before flags are picked one by one.
	 */
	public LdapUserConfiguration excludeAll() {
		setAllFields(false);
		return this;
	}
	
	/**
	 * Static, so the user id attribute name is available without an instance; it returns the same
	 * value as LDAP_ATTR_USER_ID.
	 */
	public static String getUserIdLdapAttribute() {
		return LDAP_ATTR_USER_ID;
	}
	
	/**
	 * Each flag has a query named after the flag and a setter that assigns it and returns this;
	 * the pattern repeats for every field below.
	 */
	public boolean includeUserId() {
		return includeUserId;
	}
	
	public LdapUserConfiguration setIncludeUserId(boolean includeUserId) {
		this.includeUserId = includeUserId;
		return this;
	}

	public boolean includeUsername() {
		return includeUsername;
	}

	public LdapUserConfiguration setIncludeUsername(boolean includeUsername) {
		this.includeUsername = includeUsername;
		return this;
	}

	public boolean includeFirstName() {
		return includeFirstName;
	}

	public LdapUserConfiguration setIncludeFirstName(boolean includeFirstName) {
		this.includeFirstName = includeFirstName;
		return this;
	}

	public boolean includePreferredName() {
		return includePreferredName;
	}

	public LdapUserConfiguration setIncludePreferredName(boolean includePreferredName) {
		this.includePreferredName = includePreferredName;
		return this;
	}

	public boolean includeLastName() {
		return includeLastName;
	}

	public LdapUserConfiguration setIncludeLastName(boolean includeLastName) {
		this.includeLastName = includeLastName;
		return this;
	}

	public boolean includeMiddleName() {
		return includeMiddleName;
	}

	public LdapUserConfiguration setIncludeMiddleName(boolean includeMiddleName) {
		this.includeMiddleName = includeMiddleName;
		return this;
	}

	public boolean includeMiddleInitial() {
		return includeMiddleInitial;
	}

	public LdapUserConfiguration setIncludeMiddleInitial(boolean includeMiddleInitial) {
		this.includeMiddleInitial = includeMiddleInitial;
		return this;
	}

	public boolean includeEmail() {
		return includeEmail;
	}

	public LdapUserConfiguration setIncludeEmail(boolean includeEmail) {
		this.includeEmail = includeEmail;
		return this;
	}

	public boolean includeSerialNumber() {
		return includeSerialNumber;
	}

	public LdapUserConfiguration setIncludeSerialNumber(boolean includeSerialNumber) {
		this.includeSerialNumber = includeSerialNumber;
		return this;
	}

	public boolean includeTitle() {
		return includeTitle;
	}

	public LdapUserConfiguration setIncludeTitle(boolean includeTitle) {
		this.includeTitle = includeTitle;
		return this;
	}

	public boolean includeDepartment() {
		return includeDepartment;
	}

	public LdapUserConfiguration setIncludeDepartment(boolean includeDepartment) {
		this.includeDepartment = includeDepartment;
		return this;
	}

	public boolean includeOffice() {
		return includeOffice;
	}

	public LdapUserConfiguration setIncludeOffice(boolean includeOffice) {
		this.includeOffice = includeOffice;
		return this;
	}

	public boolean includeManagerDn() {
		return includeManagerDn;
	}

	public LdapUserConfiguration setIncludeManagerDn(boolean includeManagerDn) {
		this.includeManagerDn = includeManagerDn;
		return this;
	}

	/**
	 * Governs the employeeNumber attribute, per the constant mapping above.
	 */
	public boolean includeUnitNumber() {
		return includeUnitNumber;
	}

	public LdapUserConfiguration setIncludeUnitNumber(boolean includeUnitNumber) {
		this.includeUnitNumber = includeUnitNumber;
		return this;
	}

	/**
	 * Query for a flag with no attribute constant of its own; includeAll and excludeAll still
	 * switch it.
	 */
	public boolean includeComissionedBoolean() {
		return includeComissionedBoolean;
	}

	public LdapUserConfiguration setIncludeComissionedBoolean(boolean includeComissionedBoolean) {
		this.includeComissionedBoolean = includeComissionedBoolean;
		return this;
	}

	public boolean includeSpecialties() {
		return includeSpecialties;
	}

	public LdapUserConfiguration setIncludeSpecialties(boolean includeSpecialties) {
		this.includeSpecialties = includeSpecialties;
		return this;
	}

	public boolean includePhone() {
		return includePhone;
	}

	public LdapUserConfiguration setIncludePhone(boolean includePhone) {
		this.includePhone = includePhone;
		return this;
	}

	public boolean includeIpPhone() {
		return includeIpPhone;
	}

	public LdapUserConfiguration setIncludeIpPhone(boolean includeIpPhone) {
		this.includeIpPhone = includeIpPhone;
		return this;
	}

	public boolean includeMobile() {
		return includeMobile;
	}

	public LdapUserConfiguration setIncludeMobile(boolean includeMobile) {
		this.includeMobile = includeMobile;
		return this;
	}

	public boolean includeFax() {
		return includeFax;
	}

	public LdapUserConfiguration setIncludeFax(boolean includeFax) {
		this.includeFax = includeFax;
		return this;
	}

	public boolean includeHomePhone() {
		return includeHomePhone;
	}

	public LdapUserConfiguration setIncludeHomePhone(boolean includeHomePhone) {
		this.includeHomePhone = includeHomePhone;
		return this;
	}

	public boolean includeHomeMobile() {
		return includeHomeMobile;
	}

	public LdapUserConfiguration setIncludeHomeMobile(boolean includeHomeMobile) {
		this.includeHomeMobile = includeHomeMobile;
		return this;
	}

	public boolean includeStreet() {
		return includeStreet;
	}

	public LdapUserConfiguration setIncludeStreet(boolean includeStreet) {
		this.includeStreet = includeStreet;
		return this;
	}

	public boolean includeCity() {
		return includeCity;
	}

	public LdapUserConfiguration setIncludeCity(boolean includeCity) {
		this.includeCity = includeCity;
		return this;
	}

	public boolean includeState() {
		return includeState;
	}

	public LdapUserConfiguration setIncludeState(boolean includeState) {
		this.includeState = includeState;
		return this;
	}

	public boolean includeZip() {
		return includeZip;
	}

	public LdapUserConfiguration setIncludeZip(boolean includeZip) {
		this.includeZip = includeZip;
		return this;
	}

	public boolean includeMailingAddress() {
		return includeMailingAddress;
	}

	public LdapUserConfiguration setIncludeMailingAddress(boolean includeMailingAddress) {
		this.includeMailingAddress = includeMailingAddress;
		return this;
	}

	/**
	 * Like includeComissionedBoolean, this flag has no attribute constant but is still covered by
	 * includeAll and excludeAll.
	 */
	public boolean includeHasImageBoolean() {
		return includeHasImageBoolean;
	}

	public LdapUserConfiguration setIncludeHasImageBoolean(boolean includeHasImageBoolean) {
		this.includeHasImageBoolean = includeHasImageBoolean;
		return this;
	}

	public boolean includeHomeDrive() {
		return includeHomeDrive;
	}

	public LdapUserConfiguration setIncludeHomeDrive(boolean includeHomeDrive) {
		this.includeHomeDrive = includeHomeDrive;
		return this;
	}

	public boolean includeHomeDirectory() {
		return includeHomeDirectory;
	}

	public LdapUserConfiguration setIncludeHomeDirectory(boolean includeHomeDirectory) {
		this.includeHomeDirectory = includeHomeDirectory;
		return this;
	}

	public boolean includeComments() {
		return includeComments;
	}

	public LdapUserConfiguration setIncludeComments(boolean includeComments) {
		this.includeComments = includeComments;
		return this;
	}

	public boolean includeAccountExpires() {
		return includeAccountExpires;
	}

	public LdapUserConfiguration setIncludeAccountExpires(boolean includeAccountExpires) {
		this.includeAccountExpires = includeAccountExpires;
		return this;
	}

	public boolean includeBadPasswordTime() {
		return includeBadPasswordTime;
	}

	public LdapUserConfiguration setIncludeBadPasswordTime(boolean includeBadPasswordTime) {
		this.includeBadPasswordTime = includeBadPasswordTime;
		return this;
	}

	public boolean includeBadPasswordCount() {
		return includeBadPasswordCount;
	}

	public LdapUserConfiguration setIncludeBadPasswordCount(boolean includeBadPasswordCount) {
		this.includeBadPasswordCount = includeBadPasswordCount;
		return this;
	}

	/**
	 * Paired by name with lockoutTime, which is a timestamp rather than a yes-or-no attribute.
	 */
	public boolean includeLockedOut() {
		return includeLockedOut;
	}

	public LdapUserConfiguration setIncludeLockedOut(boolean includeLockedOut) {
		this.includeLockedOut = includeLockedOut;
		return this;
	}

	public boolean includeLastLogin() {
		return includeLastLogin;
	}

	public LdapUserConfiguration setIncludeLastLogin(boolean includeLastLogin) {
		this.includeLastLogin = includeLastLogin;
		return this;
	}

	public boolean includeCreated() {
		return includeCreated;
	}

	public LdapUserConfiguration setIncludeCreated(boolean includeCreated) {
		this.includeCreated = includeCreated;
		return this;
	}

	public boolean includeLastModified() {
		return includeLastModified;
	}

	public LdapUserConfiguration setIncludeLastModified(boolean includeLastModified) {
		this.includeLastModified = includeLastModified;
		return this;
	}

	/**
	 * Any new flag added as a primitive boolean instance field is picked up by includeAll and
	 * excludeAll with no change to setAllFields.
	 */
	public boolean includeObjectClasses() {
		return includeObjectClasses;
	}

	public LdapUserConfiguration setIncludeObjectClasses(boolean includeObjectClasses) {
		this.includeObjectClasses = includeObjectClasses;
		return this;
	}
	
}
