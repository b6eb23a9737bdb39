package gov.pribenor.isp.ldap.user;

public interface LdapUserRepository extends LdapUserDirectory {
	
	public void add(LdapUser user);
	
	public void update(LdapUser user);
	
	/**
	 * Unlock and setPhoto take the entry's DN, as load does.
	 */
	public void unlock(String dn);

	public void setPhoto(String dn, byte[] photo);
}
