/*
 * Runs an in-memory LDAP directory on the loopback address and fills it from an LDIF resource on
 * the classpath. start registers the interceptor on the config before building the server, begins
 * listening, and only then reads the seed entries and adds them one by one over a connection from
 * the server. It returns the server still running, so the caller owns it.
 */
package gov.pribenor.isp.stubs;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldif.LDIFReader;

/**
 * A stand-in for Active Directory, for the tests and the example only: UnboundID's in-memory
 * directory server under DC=example,DC=org, schema checking off, loaded with the seed data in
 * active-directory-seed.ldif. An interceptor does what Active Directory does on an add: it spells
 * the DN with upper case attribute types and adds objectGUID, distinguishedName, whenCreated and
 * whenChanged; a modify sets whenChanged.
 */
public class ActiveDirectoryStandIn {

    public static final String BASE = "DC=example,DC=org";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final DateTimeFormatter GENERALIZED_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss'.0Z'")
            .withZone(ZoneOffset.UTC);

    /**
     * Usage: ActiveDirectoryStandIn [port], 10389 by default.
     */
    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 10389);
        System.out.println("Active Directory stand-in at ldap://127.0.0.1:" + server.getListenPort() + ", base "
                + BASE);
    }

    /**
     * Starts the server on 127.0.0.1 at the given port, or any free port for 0, with the seed data
     * loaded through the interceptor.
     */
    public static InMemoryDirectoryServer start(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        // Schema checking is off here, so entries with any attributes or object classes are
        // accepted, unlike Active Directory, which rejects adds and modifies that break its
        // schema.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName(
                "127.0.0.1"), port, null));
        config.addInMemoryOperationInterceptor(new ActiveDirectoryInterceptor());
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.startListening();
        try (LDAPConnection connection = server.getConnection();
                LDIFReader seed = new LDIFReader(ActiveDirectoryStandIn.class.getResourceAsStream(
                        "/active-directory-seed.ldif"))) {
            for (Entry entry = seed.readEntry(); entry != null; entry = seed.readEntry()) {
                connection.add(entry);
            }
        }
        return server;
    }

    private static String now() {
        return GENERALIZED_TIME.format(Instant.now());
    }

    private static class ActiveDirectoryInterceptor extends InMemoryOperationInterceptor {

        @Override
        public void processAddRequest(InMemoryInterceptedAddRequest request) throws LDAPException {
            RDN[] rdns = new DN(request.getRequest().getDN()).getRDNs();
            for (int i = 0; i < rdns.length; i++) {
                String[] types = rdns[i].getAttributeNames();
                for (int j = 0; j < types.length; j++) {
                    types[j] = types[j].toUpperCase();
                }
                rdns[i] = new RDN(types, rdns[i].getByteArrayAttributeValues());
            }
            Entry entry = new Entry(new DN(rdns), request.getRequest().getAttributes());
            byte[] guid = new byte[16];
            RANDOM.nextBytes(guid);
            entry.setAttribute("objectGUID", guid);
            entry.setAttribute("distinguishedName", entry.getDN());
            entry.setAttribute("whenCreated", now());
            entry.setAttribute("whenChanged", now());
            request.setRequest(new AddRequest(entry));
        }

        @Override
        public void processModifyRequest(InMemoryInterceptedModifyRequest request) {
            List<Modification> modifications = new ArrayList<>(request.getRequest().getModifications());
            modifications.add(new Modification(ModificationType.REPLACE, "whenChanged", now()));
            request.setRequest(new ModifyRequest(request.getRequest().getDN(), modifications));
        }
    }
}
