package gov.pribenor.isp.ldap.user;

public interface LdapUserRepository extends LdapUserDirectory {
	
	public void add(LdapUser user);
	
	public void update(LdapUser user);
	
	/**
	 * Unlock is keyed by username, while setPhoto takes a user id.
	 */
	public void unlock(String username);

	public void setPhoto(String userId, byte[] photo);
}
