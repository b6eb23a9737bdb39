/*
 * Connects to a directory at the URL in the first argument, or a local default, and drives
 * LdapUserRepositoryImpl through one round. It adds a user, reads that user back by username to
 * print the name, id and creation time the directory holds, then searches by a last-name prefix
 * and prints each match. The repository gets its LdapTemplate through a setter, so the context
 * source has to be fully set up before the template is built from it.
 */
package gov.pribenor.isp.examples;

import gov.pribenor.isp.ldap.user.LdapUser;
import gov.pribenor.isp.ldap.user.LdapUserRepositoryImpl;
import gov.pribenor.isp.ldap.user.LdapUserSearchCriteria;

import java.util.List;
import java.util.Map;

import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;

/**
 * Adds a user to the directory, loads them by username and searches by a last-name prefix.
 * Usage: LdapExample [url], ldap://127.0.0.1:10389 by default, the Active Directory stand-in.
 */
public class LdapExample {

    public static void main(String[] args) throws Exception {
        LdapContextSource contextSource = new LdapContextSource();
        contextSource.setUrl(args.length > 0 ? args[0] : "ldap://127.0.0.1:10389");
        contextSource.setBase("DC=example,DC=org");
        // objectGUID and thumbnailPhoto are binary; JNDI reads them as text unless told.
        contextSource.setBaseEnvironmentProperties(Map.of("java.naming.ldap.attributes.binary",
                "objectGUID thumbnailPhoto"));
        // afterPropertiesSet is called by hand because no Spring container manages this object
        // here, and it comes after every setter above.
        contextSource.afterPropertiesSet();
        LdapUserRepositoryImpl repository = new LdapUserRepositoryImpl();
        repository.setLdapTemplate(new LdapTemplate(contextSource));

        LdapUser user = new LdapUser();
        user.setObjectClasses(List.of("top", "person", "organizationalPerson", "user"));
        user.setUsername("rsmythe");
        user.setLastName("Smythe");
        user.setFirstName("Rita");
        user.setTitle("Clerk");
        user.setEmail("rita.smythe@example.org");
        // The user is added only when the username is not found yet, so the program can run again
        // against the same directory.
        if (repository.loadByUsername("rsmythe") == null) {
            repository.add(user);
        }

        // The printed id and creation time come from the stored entry, which is why the user is
        // loaded again; the local object was given neither.
        LdapUser added = repository.loadByUsername("rsmythe");
        System.out.println("Added: " + added.getFullName() + " " + added.getLdapUserId() + ", created "
                + added.getCreated());

        LdapUserSearchCriteria criteria = new LdapUserSearchCriteria();
        criteria.setLastNameLike("Sm");
        // A Like criterion matches values that begin with the text, so this finds last names
        // starting with the two letters.
        for (LdapUser found : repository.search(criteria)) {
            System.out.println("Found: " + found.getFullName() + " (" + found.getUsername() + "), " + found.getTitle()
                    + ", commissioned " + found.getComissioned());
        }
    }
}
