/*
 * Holds one directory user as a plain bean: string attributes, Date values for times, Boolean
 * flags, the list of object classes and an LdapUserId from which the repository tests read both a
 * DN and a UUID. The only logic is getFullName, which builds the "last, first" form. Search
 * results are ordered by it, and add turns it into the entry's CN, so changing its format changes
 * both the sort order and the DN of new users. Setters store what they are given without checks,
 * so a list or Date passed in is held as that same reference.
 */
package gov.pribenor.isp.ldap.user;

import java.util.Date;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * A user entry as LdapUserRepositoryImpl reads and writes it. Every field starts null, and a field
 * that the configuration does not include stays null after a read.
 */
public class LdapUser {
	/**
	 * The example and the add test both set top, person, organizationalPerson and user, and a
	 * loaded seed user reports those four in that order.
	 */
	private List<String> objectClasses;
	/**
	 * Null on a user built in code and after a search whose configuration leaves it out. update
	 * depends on it, because updating a user that has only a username fails with a message
	 * starting "Update failed.".
	 */
	private LdapUserId ldapUserId;
	private String username;
	private String lastName;
	private String firstName;
	private String preferredName;
	private String middleName;
	private String middleInitial;
	private String department;
	private String title;
	private String email;
	private String serialNumber;
	private String phone;
	private String mobile;
	private String ipPhone;
	private String fax;
	private String homePhone;
	private String homeMobile;
	private String street;
	private String city;
	private String state;
	private String zip;
	private String mailingAddress;
	private String office;
	/**
	 * Held as a DN string; the manager is not loaded as an LdapUser.
	 */
	private String managerDn;
	private String unitNumber;
	private String specialties;
	private String homeDrive;
	private String homeDirectory;
	private String comments;
	/**
	 * Kept as the directory's text, so a user with no failed logins reads "0" rather than a
	 * number, and callers have to parse it themselves.
	 */
	private String badPasswordCount;
	/**
	 * Time values are Dates built by the repository: the tests read lastLogon to the exact second
	 * and find accountExpires null for jdoe.
	 */
	private Date accountExpires;
	private Date badPasswordTime;
	private Date lastLogon;
	/**
	 * created and lastModified are filled only from a stored entry, so they stay null on a user
	 * built in code until it is loaded from the directory.
	 */
	private Date created;
	private Date lastModified;
	/**
	 * The repository sets comissioned to true only for members of the commissioned list and to
	 * false for everyone else, including a user that add has just written.
	 */
	private Boolean comissioned;
	/**
	 * Turns true once setPhoto has stored bytes; the image itself is not held here and is fetched
	 * through loadImage and its GUID and username variants.
	 */
	private Boolean hasImage;
	/**
	 * Derived by the repository when it reads the entry; after unlock resets the lockout time, a
	 * reload reads false.
	 */
	private Boolean lockedOut;

	/**
	 * The name that users are sorted by and that add uses as the CN: "lastName, firstName", the one
	 * name alone when only one is set, or null when neither is.
	 */
	public String getFullName() {
		// hasText treats null, empty and whitespace-only names alike, so last name "Smith" and
		// first name "John" give "Smith, John", while a first name of "  " gives just "Smith".
		if (StringUtils.hasText(lastName) && StringUtils.hasText(firstName)) {
			return lastName + ", " + firstName;
		}
		// With only a first name set, for example "Rita", the result is "Rita" with no comma; with
		// neither name set the result is null, and add then has no CN to build from.
		return StringUtils.hasText(lastName) ? lastName : (StringUtils.hasText(firstName) ? firstName : null);
	}

	public List<String> getObjectClasses() {
		return objectClasses;
	}

	public void setObjectClasses(List<String> objectClasses) {
		this.objectClasses = objectClasses;
	}

	public LdapUserId getLdapUserId() {
		return ldapUserId;
	}

	public void setLdapUserId(LdapUserId ldapUserId) {
		this.ldapUserId = ldapUserId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getPreferredName() {
		return preferredName;
	}

	public void setPreferredName(String preferredName) {
		this.preferredName = preferredName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMiddleInitial() {
		return middleInitial;
	}

	public void setMiddleInitial(String middleInitial) {
		this.middleInitial = middleInitial;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIpPhone() {
		return ipPhone;
	}

	public void setIpPhone(String ipPhone) {
		this.ipPhone = ipPhone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getHomeMobile() {
		return homeMobile;
	}

	public void setHomeMobile(String homeMobile) {
		this.homeMobile = homeMobile;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getMailingAddress() {
		return mailingAddress;
	}

	public void setMailingAddress(String mailingAddress) {
		this.mailingAddress = mailingAddress;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getManagerDn() {
		return managerDn;
	}

	public void setManagerDn(String managerDn) {
		this.managerDn = managerDn;
	}

	public String getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public String getSpecialties() {
		return specialties;
	}

	public void setSpecialties(String specialties) {
		this.specialties = specialties;
	}

	public String getHomeDrive() {
		return homeDrive;
	}

	public void setHomeDrive(String homeDrive) {
		this.homeDrive = homeDrive;
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getBadPasswordCount() {
		return badPasswordCount;
	}

	public void setBadPasswordCount(String badPasswordCount) {
		this.badPasswordCount = badPasswordCount;
	}

	public Date getAccountExpires() {
		return accountExpires;
	}

	public void setAccountExpires(Date accountExpires) {
		this.accountExpires = accountExpires;
	}

	public Date getBadPasswordTime() {
		return badPasswordTime;
	}

	public void setBadPasswordTime(Date badPasswordTime) {
		this.badPasswordTime = badPasswordTime;
	}

	public Date getLastLogon() {
		return lastLogon;
	}

	public void setLastLogon(Date lastLogon) {
		this.lastLogon = lastLogon;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public Boolean getComissioned() {
		return comissioned;
	}

	public void setComissioned(Boolean comissioned) {
		this.comissioned = comissioned;
	}

	public Boolean getHasImage() {
		return hasImage;
	}

	public void setHasImage(Boolean hasImage) {
		this.hasImage = hasImage;
	}

	public Boolean getLockedOut() {
		return lockedOut;
	}

	public void setLockedOut(Boolean lockedOut) {
		this.lockedOut = lockedOut;
	}
}
