/*
 * Immutable pairing of a directory entry's distinguished name with its UUID, where identity rests
 * on the UUID alone.
 */
package gov.pribenor.isp.ldap.user;

import java.util.Objects;
import java.util.UUID;

public final class LdapUserId {
	private final String dn;
	private final UUID uuid;

	public LdapUserId(String dn, UUID uuid) {
		this.dn = dn;
		this.uuid = uuid;
	}
	
	public String getDn() {
		return dn;
	}
	
	public UUID getUuid() {
		return uuid;
	}

	@Override
	public String toString() {
		return "UserId{" + "dn=" + dn + ", uuid=" + uuid + '}';
	}

	/**
	 * Only uuid counts: ids with the same UUID but different DNs are equal and hash alike, as 71 *
	 * 7 + uuid.hashCode() = 497 + uuid.hashCode(); two null UUIDs are also equal.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 71 * hash + Objects.hashCode(this.uuid);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final LdapUserId other = (LdapUserId) obj;
		if (!Objects.equals(this.uuid, other.uuid)) {
			return false;
		}
		return true;
	}
}
