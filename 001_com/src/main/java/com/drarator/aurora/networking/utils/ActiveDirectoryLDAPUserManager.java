package com.drarator.aurora.networking.utils;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPConnectionPool;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.util.ssl.SSLUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveDirectoryLDAPUserManager {
  /** A list of attributes and their corresponding {@link String} name value. */
  private static enum UserAttributes
  {
    USERNAME("SamAccountName"), FIRST_NAME("givenname"), MIDDLE_INITIALS("initials"), LAST_NAME("sn"),
    LAST_LOGIN_DATE("lastlogon"), EXPIRATION_DATE("accountexpires"), PHONE_NUMBER("telephonenumber"),
    LOGIN_ATTEMPTS("badpwdcount"), LOCKOUT_TIME("lockoutTime"), PASSWORD_LAST_SET("pwdLastSet"),
    ACCOUNT_POLICY("userAccountControl"), MARS_ATTRIBUTE("homePostalAddress"), BEMS_ID("employeeNumber");
    private final String key;
    private UserAttributes(final String key) { this.key = key; }
  }

  /** Standard Logger */
  protected static final Logger LOGGER = LoggerFactory.getLogger(ActiveDirectoryLDAPUserManager.class);

  /** The base OU used by {@link #makeRequest(Filter, String...)} */
  private String marsOu;

  /** The main connection pool for querying Active Directory */
  private final LDAPConnectionPool mainConnectionPool, bindConnectionPool;

  /** The bind request for querying Active Directory */
  private final SimpleBindRequest bindRequest;

  /** Whether or not this ActiveDirectory LDAP User Manager was able to connect*/
  private final boolean canConnect;

  /** Lookup target given with --role, used for the first lookup in main*/
  static String _lookupTarget;

  public ActiveDirectoryLDAPUserManager(String hostName, int portNumber, boolean useEncryption, String pathToCertificates, @Nonnull String username, String password) {
    boolean connectionSuccess = false;
    SimpleBindRequest bindRequestTemp = null;
    LDAPConnectionOptions ldapOptions = new LDAPConnectionOptions();
    // With this set, a bind with a DN and an empty password is rejected instead of being treated
    // as an anonymous bind.
    ldapOptions.setBindWithDNRequiresPassword(true);
    // Every LDAP response waits at most 5 seconds, and the pooled schema uses the same limit.
    ldapOptions.setResponseTimeoutMillis(5 * 1000);
    ldapOptions.setUsePooledSchema(true);
    ldapOptions.setPooledSchemaTimeoutMillis(5 * 1000);
    ldapOptions.setUseSynchronousMode(true);

    LDAPConnectionPool mainConnectionPoolTemp = null, bindConnectionPoolTemp = null;
    Socket socket = new Socket();
    LDAPConnection ldapConnection = null;
    try {
      ldapConnection = useEncryption
          ? new LDAPConnection(new SSLUtil().createSSLSocketFactory(), ldapOptions)
          : new LDAPConnection(ldapOptions);
      // Probe the server with a plain socket first so an unreachable host fails within the timeout
      SocketAddress sockaddr = new InetSocketAddress(hostName, portNumber);
      // A bare TCP connect with a 5000 ms limit fails quickly on an unreachable host. It is only a
      // probe and is closed in the finally block.
      socket.connect(sockaddr, 5000);
      ldapConnection.connect(hostName, portNumber);

      SimpleBindRequest potentialBind = new SimpleBindRequest(username, password);
      ldapConnection.bind(potentialBind);
      // Each pool is built from its own bound connection, each with up to 15 connections.
      mainConnectionPoolTemp = new LDAPConnectionPool(ldapConnection, 15);
      LDAPConnection bindLdapConnection = useEncryption
          ? new LDAPConnection(new SSLUtil().createSSLSocketFactory(), ldapOptions, hostName, portNumber, username, password)
          : new LDAPConnection(ldapOptions, hostName, portNumber, username, password);
      bindConnectionPoolTemp = new LDAPConnectionPool(bindLdapConnection, 15);
      // This is reached only if the connect, the bind and both pools succeeded. Any caught
      // exception leaves canConnect false and both pools null.
      connectionSuccess = true;
      LOGGER.info("Connected");
    } catch (LDAPException e) {
      LOGGER.error("Hub Login failed because of LDAP: {}", e.getExceptionMessage(), e);
      LOGGER.error("There was an error connecting to the LDAP Server: Result code: {}, {}", e.getResultCode(), e.getResultString());
    } catch (GeneralSecurityException e) {
      LOGGER.error("Could not set up an encrypted connection to {}:{}", hostName, portNumber, e);
    } catch (UnknownHostException | SocketTimeoutException e) {
      LOGGER.error("The server at {}:{} was not found", hostName, portNumber, e);
    } catch (IOException ioException) {
      LOGGER.error("There was an IOException ({} {}) when connecting a socket to {}:{}", ioException.getClass(), ioException.getMessage(), hostName, portNumber, ioException);
    } finally {
      if (ldapConnection != null && !connectionSuccess) {
        ldapConnection.close();
      }
      try {
        socket.close();
      } catch (IOException ex) {
        LOGGER.warn("Error in closing a socket");
      }
    }
    // bindRequestTemp is never assigned above, so bindRequest is always null.
    this.bindRequest = bindRequestTemp;
    this.mainConnectionPool = mainConnectionPoolTemp;
    this.bindConnectionPool = bindConnectionPoolTemp;
    this.canConnect = connectionSuccess;
  }

  /**
   * Binds the bind connection pool with the given credentials.
   *
   * @throws LDAPException if an error occurs, e.g. if the user name or password are bad
   */
  private void startConnection(String username, String password) throws LDAPException {
    // This rebinds the pool's connections as the given user. It throws if the constructor left the
    // pool null.
    this.bindConnectionPool.bind(new SimpleBindRequest(username, password));
  }

  /** Search the given OUs below the base OU with the provided filter*/
  private Optional<SearchResult> makeRequest(Filter filter, String... specificOU) {
    SearchResult result = null;
    String baseDN = this.marsOu;

    //Make the search list
    try {
      if(specificOU != null) {
        // The length only sets the initial capacity. For {"Users","Staff"} the base becomes
        // "OU=Users,OU=Staff," followed by marsOu, with the first argument as the innermost OU.
        StringBuilder ous = new StringBuilder(specificOU.length);
        for(String ou : specificOU) {
          ous.append("OU=" + ou+",");
        }
        ous.append(marsOu);
        baseDN = ous.toString();
      }

      final SearchRequest searchRequest = new SearchRequest(baseDN, SearchScope.SUB, filter);

      //Search with our pool
      result = this.mainConnectionPool.search(searchRequest);
    } catch (LDAPException e) {
      e.printStackTrace();
      LOGGER.warn("Request to Active Directory server looking for entries in {} failed", baseDN);
    }

    // On a failed search this yields an empty Optional instead of null.
    return Optional.ofNullable(result);
  }

  /** Get the common name from the distinguished name*/
  private String getCn(String dn) {
    //Substring off the CN=
    return dn.length() > 3 ? dn.substring(3, dn.indexOf(',')) : "";
  }

  /** Whether or not this connection was successful*/
  public boolean isConnected() {
    return this.canConnect;
  }

  /** 
   * Find a user's BEMS Member ID or employee number from their LAN Id (or common name, or user principal name, or other fields in the DC).
   * 
   * @param username The username to search for
   * 
   * @return The first BEMS ID found, or null if none is found or on error
   *
   */    
  public String convertUsernameToBemsId(String username) {
    Set<ActiveDirectoryUserInfo> userInfo = lookupUserInfo(username);
    if (userInfo == null) {
      return null;      
    }
    // This runs the same searches a second time. The earlier call only serves to return null when
    // the naming contexts cannot be read. The returned set may hold null if a matching entry has
    // no employee number.
    Set<String> bemsIds = lookupUserInfo(username, UserAttributes.BEMS_ID.key);

    if (bemsIds.isEmpty()) {
      LOGGER.info("No results for " + username);
      return null;
    } else if (bemsIds.size() > 1) {
      LOGGER.info("Found multiple results for " + username + ": " + bemsIds );
    }
    // The set is a HashSet, so when there are several ids the one returned is not tied to any
    // search order.
    return bemsIds.iterator().next();      
  }
  
  /** 
   * Lookup a property value on a user from their LAN ID (or common name, or user principal name, or other fields in the DC).
   * 
   * @param username The username to search for
   * @param targetProp The property to return      
   * 
   * @return The property values of all matches, or null on error
   *
   */
  public Set<String> lookupUserInfo(String username, String targetProp) {
    Set<ActiveDirectoryUserInfo> userInfo = lookupUserInfo(username);
    if (userInfo == null) {
    	return null;
    }
    Set<String> propVals = new HashSet<>();
    for (ActiveDirectoryUserInfo info : userInfo) {
    	propVals.add(info.getPropVal(targetProp));
    }    
    return propVals;
  }
  
  protected static void enrichDomainSet(Set<String> domains) {
    //attempt to force-list all known domains
    final String[] knownDomains = new String[] {
      "AS.NOS.CORP.EXAMPLE",
      "AU.NOS.CORP.EXAMPLE",
      "EU.NOS.CORP.EXAMPLE",
      "MW.NOS.CORP.EXAMPLE",
      "NE.NOS.CORP.EXAMPLE",
      "NOS.CORP.EXAMPLE",
      "NW.NOS.CORP.EXAMPLE",
      "SE.NOS.CORP.EXAMPLE",
      "SW.NOS.CORP.EXAMPLE"
    };
    for (final String knownDomain : knownDomains) {
      // Turns a dotted name into DC form, e.g. "NW.NOS.CORP.EXAMPLE" becomes
      // "DC=NW,DC=NOS,DC=CORP,DC=EXAMPLE". Set.contains is case-sensitive, so these upper-case
      // forms are added even when the server lists the same domains in lower case.
      final String lookupDomain = "DC=" + knownDomain.replaceAll("\\.", ",DC=");
      if (!domains.contains(lookupDomain)) {
        LOGGER.info("Adding " + lookupDomain);
        domains.add(lookupDomain);
      }
    }
  }
  
  /** 
   * Lookup user info on a single user from their LAN ID (or common name, or user principal name, or other fields in the DC).
   * 
   * @param username The username to search for
   * 
   * @return The matching {@link ActiveDirectoryUserInfo} entries (possibly empty), or null if the naming contexts could not be read
   *
   */    
  public Set<ActiveDirectoryUserInfo> lookupUserInfo(String username) {
    String[] domainNamingContexts;
    try {
      // The naming contexts are fetched again on every lookup. A failure here is the only case
      // where the lookup returns null instead of a set.
      domainNamingContexts = mainConnectionPool.getRootDSE().getNamingContextDNs();
    } catch (LDAPException e) {
      LOGGER.error("Could not get domain naming contexts", e);
      return null;
    }    
    String[] propertiesToQuery = new String[] {
      UserAttributes.BEMS_ID.key,
      "SamAccountName",
      "DistinguishedName",
      "Name",
      "samaccountname",
      "UserPrincipalName",        
      };    
    
    //lookup against various standard fields
    final Set<ActiveDirectoryUserInfo> matchingUsers = new HashSet<>();
    LOGGER.info("Found " + domainNamingContexts.length + " to try");
    // A LinkedHashSet keeps the server's naming contexts first, in their returned order, and drops
    // duplicates before the extra domains are appended.
    Set<String> domainNameSet = new LinkedHashSet<>(Arrays.asList(domainNamingContexts));
    enrichDomainSet(domainNameSet);
    // The check uses the lower-case form, which the upper-case entries from enrichDomainSet never
    // match, so this entry is added whenever the server did not list it itself.
    boolean foundNorthwestDomain = domainNameSet.contains("DC=nw,DC=nos,DC=corp,DC=example");
    if (!foundNorthwestDomain) {
      LOGGER.warn("Northwest domain is not included in available DNs list); attempting to add artificially");
      domainNameSet.add("DC=nw,DC=nos,DC=corp,DC=example");
    } else {
      LOGGER.info("NW domain is included; query should work");
    }
    for (String domainNamingContext : domainNameSet) { 
      LOGGER.info("Looking up " + username + " with domain " + domainNamingContext);
      Set<ActiveDirectoryUserInfo> results = lookupUserInfoWithDomain(username, domainNamingContext, propertiesToQuery);
      // lookupUserInfoWithDomain never returns null, but the check keeps this loop independent of
      // that.
      if (results == null || results.isEmpty()) {
        LOGGER.info("\tNo results");
      } else {
        LOGGER.info("\tAdding " + results.size() + " results");
        matchingUsers.addAll(results);
      }
    }
    LOGGER.info("Found " + matchingUsers + " matches for " + username);
    return matchingUsers;
  }  
  
  /** 
   * Lookup user info in a single domain by employee number or account name.
   * 
   * @param username The username to search for
   * @param domainNamingContext The domain to search in
   * @param propertiesToQuery The attributes to return
   * 
   * @return The matching {@link ActiveDirectoryUserInfo} entries, possibly empty
   *
   */    
  public Set<ActiveDirectoryUserInfo> lookupUserInfoWithDomain(String username, String domainNamingContext, String[] propertiesToQuery) {
    final Set<ActiveDirectoryUserInfo> matchingUsers = new HashSet<>();
    // Each domain is searched twice, first by employee number and then by account name. A failure
    // on one attribute is logged and the other is still tried. Matches from both land in one set,
    // where equal entries collapse.
    for (String attributeName : new String[] {"employeeNumber", UserAttributes.USERNAME.key}) { 
      try {
        final SearchRequest searchRequest = new SearchRequest(domainNamingContext, SearchScope.SUB,                    
            // Search Filters
            Filter.createEqualityFilter(attributeName, username), propertiesToQuery); 
              
        final SearchResult result = mainConnectionPool.search(searchRequest);
        if (result != null && result.getSearchEntries().size() != 0) {
          for (Entry entry : result.getSearchEntries()) {
            final ActiveDirectoryUserInfo userInfo = ActiveDirectoryUserInfo.createUserInfo(entry);
            LOGGER.info("\t\tAdding " + userInfo);
            matchingUsers.add(userInfo);
          }         
        }    
      } catch (LDAPException e) {
        LOGGER.info(e.getMessage());
      }
    }
    
    return matchingUsers;
  }  
  
  public static class ActiveDirectoryUserInfo {
    Map<String, String> _userInfo = new HashMap<>();
    
    public static ActiveDirectoryUserInfo createUserInfo(Entry entry) {
      ActiveDirectoryUserInfo userInfo = new ActiveDirectoryUserInfo();    
      
      final Collection<Attribute> attributes = entry.getAttributes();
      for (Attribute attribute : attributes) {
        String cachedAttribute = attribute.getName();
        // Names are lower-cased so getPropVal matches regardless of case. "SamAccountName" and
        // "samaccountname" in the query list therefore fill the same key. Only the first value of
        // a multi-valued attribute is kept.
        cachedAttribute = cachedAttribute.toLowerCase();
        userInfo._userInfo.put(cachedAttribute, attribute.getValue());
      }
      return userInfo;
    }
    
    public String getPropVal(String propName) {
      if (propName == null) {
        return null;
      }
      propName = propName.toLowerCase();
      return this._userInfo.get(propName);
    }
    
    @Override
    public String toString() {
      return _userInfo.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
      // Equality and hashing rest only on the attribute map, so the same user found by both
      // searches, or in two domains, counts once in a set.
      if (!(obj instanceof ActiveDirectoryUserInfo)) {
        return false;
      }
      ActiveDirectoryUserInfo other = (ActiveDirectoryUserInfo) obj;
      return this._userInfo.equals(other._userInfo);
      
    }
    
    @Override
    public int hashCode() {
      return this._userInfo.hashCode();
    }
  }

  public void close() {   
    // The pools are null when the constructor failed, so each is checked before closing.
    if (mainConnectionPool != null) {
      this.mainConnectionPool.close();
    }
    if (bindConnectionPool != null) {    
      this.bindConnectionPool.close();
    }
  }
    
  public static ActiveDirectoryLDAPUserManager connectToActiveDirectory(final String[] args) {
    /** The host name of the LDAP directory service*/
    String hostName = "gc.nos.corp.example";
        
    /** The port number of the LDAP directory service*/
    int portNumber = 3268;
        
    boolean useEncryption = false;
        
    /** The path to the directory holding the SSL certificates to use*/
    String pathToCertificates = null;

    /**The username to bind to the LDAP server with*/
    String username = null;    
        
    /**The password to bind to the LDAP server with*/
    String password = null;
      
    
    for(int ii = 0; ii < args.length; ii++) {
      // Only the flag is lower-cased for matching. Values are taken from the original args, so
      // their case is kept.
      final String arg = args[ii].toLowerCase();
      if(arg.equals("--hostname")) {
        //Check next index
        if(ii + 1 >= args.length || args[ii + 1].startsWith("-")) {
          LOGGER.error("Expected a host name, ip address, or domain name after " + arg);
          System.exit(-1);
        } else {
          hostName = args[ii + 1];
          ii++;
        }
      } else if(arg.equals("--portnumber")) {
        //Check next index
        if(ii + 1 >= args.length || args[ii + 1].startsWith("-")) {
          LOGGER.error("Expected a port number after {}", arg);
          System.exit(-1);
        } else {
          String posPort = args[ii + 1];
          try{
            portNumber = Integer.parseInt(posPort);
          } catch(NumberFormatException e) {
            // An unparseable port is logged and the default 3268 stays in use. The bad value is
            // still skipped.
            LOGGER.error("Provided value: {}, is not parseable as an integer", posPort);
          }
          ii++;
        }
      } else if(arg.equals("-encrypt")) {
        useEncryption = true;
      } else if(arg.equals("--certificatepath")) {
        //Check next index
        if(ii + 1 >= args.length || args[ii + 1].startsWith("-")) {
          LOGGER.error("Expected a filepath to SSL certificates after " + arg);
          System.exit(-1);
        } else {
          pathToCertificates = args[ii + 1];
          ii++;
        }
      } else if(arg.equals("--username")) {
        //Check next index
        if(ii + 1 >= args.length || args[ii + 1].startsWith("-")) {
          LOGGER.error("Expected a username after " + arg);
          System.exit(-1);
        } else {
          username = args[ii + 1];
          ii++;
        }
      } else if(arg.equals("--password")) {
        //Check next index
        if(ii + 1 >= args.length || args[ii + 1].startsWith("-")) {
          LOGGER.error("Expected a password after " + arg);
          System.exit(-1);
        } else {
          password = args[ii + 1];
          ii++;
        }
      } else if(arg.equals("--role")) {
        _lookupTarget = args[ii + 1];
        ii++;
      }else {
        // Unknown arguments are reported and skipped, and parsing goes on.
        System.err.println("Unrecognized command line argument: " + arg);
      }
    }
    
    final Scanner scanner = new Scanner(System.in);
    //Ensure that we have a username to try with
    while(username == null || username.isEmpty()) {
      System.out.println("What user would you like to connect in as?");
      username = scanner.nextLine();
    } 
    
    //Ensure that we have a password to try with
    while(password == null || password.isEmpty()) {
      System.out.println("What is the password for " + username + "?");
      password = scanner.nextLine();      
    }
    //The scanner is not closed so that System.in stays open for later reads
    //Try connecting to ActiveDirectory 
    final ActiveDirectoryLDAPUserManager userManager = new ActiveDirectoryLDAPUserManager(hostName, portNumber, useEncryption, pathToCertificates, username, password);
    return userManager;
  }

  private static String getNextLineSafe(Scanner scanner) {
    // Polls every 500 ms until a line is available. An interrupt is printed and polling goes on.
    while (!scanner.hasNextLine()) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return scanner.nextLine();
  }
  public static void main(String[] args) {  
    final ActiveDirectoryLDAPUserManager userManager = connectToActiveDirectory(args);
    if (!userManager.isConnected()) {
      System.err.println("Could not connect to Active Directory");
      System.exit(-1);
    }
    System.out.println("Enter 'Stop' to quit");
    final Scanner scanner = new Scanner(System.in);
    String response;
    while(true) {
      response = null;
      // The --role value is used once, for the first lookup only, and is then cleared so later
      // rounds read from the console.
      if(_lookupTarget!=null) {
        System.out.println("Using command-line supplied role for first lookup");
        response = _lookupTarget;
        _lookupTarget = null;
      } else {
        System.out.println("Username:");
        response = getNextLineSafe(scanner);
        // "stop" in any case ends the loop. A role given on the command line is never checked for
        // it.
        if(response.equalsIgnoreCase("stop")) {
          break;
        }
      }
      System.out.println("Looking up username " + response);
      String bems = userManager.convertUsernameToBemsId(response);
      if (bems != null) {
        System.out.println(String.format("\t%s's BEMS Id (or employee number) is %s", response, bems));
        // A reverse lookup by the id that was found lists every account name sharing it.
        final Set<String> usernames = userManager.lookupUserInfo(bems, UserAttributes.USERNAME.key);
        System.out.println("\tSecondary lookup for usernames found the following: " + usernames);
      } else {
        System.out.println("\tUnknown user");
      }
    }
    scanner.close();
    System.exit(0);  
  }
}
