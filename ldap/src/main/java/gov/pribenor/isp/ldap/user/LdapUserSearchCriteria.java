/*
 * Carries optional filters for LdapUserDirectory.search: for several user properties a Like and an
 * Equal string, plus three Boolean checks. Every field starts null and is set on its own through
 * plain void setters, so, unlike LdapUserConfiguration, calls cannot be chained. The class holds
 * no logic of its own and does not check that the values it is given are consistent.
 */
package gov.pribenor.isp.ldap.user;

public class LdapUserSearchCriteria {
	/**
	 * Like and Equal variants are separate fields, so both can be set at once and nothing here
	 * checks that they agree.
	 */
	private String usernameLike;
	private String usernameEqual;
	private String lastNameLike;
	private String lastNameEqual;
	private String firstNameLike;
	private String firstNameEqual;
	private String departmentLike;
	private String departmentEqual;
	private String serialNumberLike;
	private String serialNumberEqual;
	private String titleLike;
	private String titleEqual;
	private String emailLike;
	private String emailEqual;
	/**
	 * Manager DN has only an exact-match field, while office and specialties have only Like
	 * variants.
	 */
	private String managerDnEqual;
	private String officeLike;
	private String specialtiesLike;
	/**
	 * Boxed Boolean lets each of these three hold null as well as true or false, so a test can be
	 * left unset instead of forced to yes or no.
	 */
	private Boolean hasThumbnailPhoto;
	private Boolean hasInvalidLoginAttempts;
	private Boolean isLockedOut;

	public String getUsernameLike() {
		return usernameLike;
	}

	public void setUsernameLike(String usernameLike) {
		this.usernameLike = usernameLike;
	}

	public String getUsernameEqual() {
		return usernameEqual;
	}

	public void setUsernameEqual(String usernameEqual) {
		this.usernameEqual = usernameEqual;
	}

	public String getLastNameLike() {
		return lastNameLike;
	}

	public void setLastNameLike(String lastNameLike) {
		this.lastNameLike = lastNameLike;
	}

	public String getLastNameEqual() {
		return lastNameEqual;
	}

	public void setLastNameEqual(String lastNameEqual) {
		this.lastNameEqual = lastNameEqual;
	}

	public String getFirstNameLike() {
		return firstNameLike;
	}

	public void setFirstNameLike(String firstNameLike) {
		this.firstNameLike = firstNameLike;
	}

	public String getFirstNameEqual() {
		return firstNameEqual;
	}

	public void setFirstNameEqual(String firstNameEqual) {
		this.firstNameEqual = firstNameEqual;
	}

	public String getDepartmentLike() {
		return departmentLike;
	}

	public void setDepartmentLike(String departmentLike) {
		this.departmentLike = departmentLike;
	}

	public String getDepartmentEqual() {
		return departmentEqual;
	}

	public void setDepartmentEqual(String departmentEqual) {
		this.departmentEqual = departmentEqual;
	}

	public String getSerialNumberLike() {
		return serialNumberLike;
	}

	public void setSerialNumberLike(String serialNumberLike) {
		this.serialNumberLike = serialNumberLike;
	}

	public String getSerialNumberEqual() {
		return serialNumberEqual;
	}

	public void setSerialNumberEqual(String serialNumberEqual) {
		this.serialNumberEqual = serialNumberEqual;
	}

	public String getTitleLike() {
		return titleLike;
	}

	public void setTitleLike(String titleLike) {
		this.titleLike = titleLike;
	}

	public String getTitleEqual() {
		return titleEqual;
	}

	public void setTitleEqual(String titleEqual) {
		this.titleEqual = titleEqual;
	}

	public String getEmailLike() {
		return emailLike;
	}

	public void setEmailLike(String emailLike) {
		this.emailLike = emailLike;
	}

	public String getEmailEqual() {
		return emailEqual;
	}

	public void setEmailEqual(String emailEqual) {
		this.emailEqual = emailEqual;
	}

	public String getManagerDnEqual() {
		return managerDnEqual;
	}

	public void setManagerDnEqual(String managerDnEqual) {
		this.managerDnEqual = managerDnEqual;
	}

	public String getSpecialtiesLike() {
		return specialtiesLike;
	}

	public void setSpecialtiesLike(String specialtiesLike) {
		this.specialtiesLike = specialtiesLike;
	}

	public String getOfficeLike() {
		return officeLike;
	}

	public void setOfficeLike(String officeLike) {
		this.officeLike = officeLike;
	}

	/**
	 * Returns the wrapper, so a caller that unboxes it must handle null first or get a
	 * NullPointerException.
	 */
	public Boolean getHasThumbnailPhoto() {
		return hasThumbnailPhoto;
	}

	public void setHasThumbnailPhoto(Boolean hasThumbnailPhoto) {
		this.hasThumbnailPhoto = hasThumbnailPhoto;
	}

	public Boolean getHasInvalidLoginAttempts() {
		return hasInvalidLoginAttempts;
	}

	public void setHasInvalidLoginAttempts(Boolean hasInvalidLoginAttempts) {
		this.hasInvalidLoginAttempts = hasInvalidLoginAttempts;
	}

	/**
	 * The getter keeps the field's is prefix, so bean introspection reports a property named
	 * isLockedOut through getIsLockedOut.
	 */
	public Boolean getIsLockedOut() {
		return isLockedOut;
	}

	public void setIsLockedOut(Boolean isLockedOut) {
		this.isLockedOut = isLockedOut;
	}

	
	
}
