package gov.pribenor.isp.ldap.utils;

public class LdapUtils {

    public static String getCn(String dn) {
        // Null or blank input returns null, not an empty string.
        if (dn == null || "".equals(dn.trim())) {
            return null;
        }

        final String cnPrefix = "CN=";
        String name = "";
        // The prefix check is case-sensitive, and a DN without it yields an empty string.
        if (dn.startsWith(cnPrefix)) {
            if (dn.contains(",OU=")) {
                // Cuts at the first ",OU=", so "CN=Doe\, Jane,OU=Users" gives "Doe, Jane".
                name = dn.substring(cnPrefix.length(), dn.indexOf(",OU="));
            } else {
                name = dn.substring(cnPrefix.length());
            }
        }

        // Remove the escape character used in the name to allow for a
        // comma. For example, "Last\, First"
        if (name.contains("\\")) {
            name = name.replace("\\", "");
        }
        return name.trim();
    }

}
