/*
 * Stands for the company directory (Active Directory, which the LDAP tools ActiveDirectoryLDAPUserManager
 * and QueryActiveDirectoryForUserDetails query): the LDAP SDK's in-memory directory server on localhost,
 * holding the domain DC=nw,DC=nos,DC=corp,DC=example with the entries of an LDIF file (users.ldif beside
 * this class unless another is given). Schema checking is off, so entries carry the directory's own
 * attributes (sAMAccountName, employeeNumber, userPrincipalName, ...).
 */
package standin.directory;

import java.io.InputStream;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFReader;

/**
 * Starts the stand-in directory: {@code StandInDirectory [PORT [LDIF]]}, port 3268 (the directory's
 * global catalog port) unless given; 0 takes a free one. It runs until the process is ended.
 */
public class StandInDirectory {

	/** The domain that the entries are under. */
	public static final String BASE_DN = "DC=nw,DC=nos,DC=corp,DC=example";

	/**
	 * Starts a directory on localhost at the given port (0 for a free one, see getListenPort) with the
	 * entries of the LDIF file, or of users.ldif when the path is null.
	 */
	public static InMemoryDirectoryServer start(int port, String ldifPath) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default",
				java.net.InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		try (InputStream in = ldifPath == null ? StandInDirectory.class.getResourceAsStream("users.ldif")
				: new java.io.FileInputStream(ldifPath)) {
			server.importFromLDIF(true, new LDIFReader(in));
		}
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3268,
				args.length > 1 ? args[1] : null);
		System.out.println("Directory " + BASE_DN + " listening on localhost:" + server.getListenPort()
				+ " (" + (server.countEntries() - 1) + " entries)");
	}
}
