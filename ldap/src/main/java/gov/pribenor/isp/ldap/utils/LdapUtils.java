package gov.pribenor.isp.ldap.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LdapUtils {

    // A comma with no backslash before it, the separator between a DN's components.
    private static final Pattern SEPARATOR = Pattern.compile("(?<!\\\\),");

    public static String getCn(String dn) {
        // Null or blank input returns null, not an empty string.
        if (dn == null || "".equals(dn.trim())) {
            return null;
        }

        final String cnPrefix = "CN=";
        String name = "";
        // The prefix check is case-sensitive, and a DN without it yields an empty string.
        if (dn.startsWith(cnPrefix)) {
            Matcher separator = SEPARATOR.matcher(dn);
            if (separator.find()) {
                // Cuts at the first comma that is not escaped, so "CN=Doe\, Jane,OU=Users" and
                // "CN=Doe\, Jane,CN=Users" both give "Doe, Jane".
                name = dn.substring(cnPrefix.length(), separator.start());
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
