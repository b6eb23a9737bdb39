package gov.pribenor.isp.ldap.user;

import java.util.List;

/**
 * Read-side lookups by DN, GUID or username. Photo bytes are fetched by separate calls.
 */
public interface LdapUserDirectory {
	
	public LdapUser load(String dn);
	
	public LdapUser loadByGuid(String guid);
	
	public LdapUser loadByUsername(String username);
	
	public List<LdapUser> search(LdapUserSearchCriteria searchCriteria);
	
	public List<LdapUser> search(LdapUserSearchCriteria searchCriteria, LdapUserConfiguration config);
	
	public byte[] loadImage(String dn);
	
	public byte[] loadImageByGuid(String guid);
	
	public byte[] loadImageByUsername(String username);
}
