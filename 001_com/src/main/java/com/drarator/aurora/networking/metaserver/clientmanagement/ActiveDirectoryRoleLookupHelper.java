/*
 * Maps a username to a BEMS id through an Active Directory connection configured from AD_*
 * properties. Whenever no host is configured, the connection is down or the lookup finds nothing,
 * it returns the username itself instead. Connection attempts are throttled: after the first
 * attempt, a lookup triggers a reconnect only once CONNECTION_RETRY_MS has passed since the
 * previous attempt.
 */
package com.drarator.aurora.networking.metaserver.clientmanagement;

import com.drarator.aurora.networking.utils.ActiveDirectoryLDAPUserManager;
import com.drarator.aurora.util.ConfigObject;

public class ActiveDirectoryRoleLookupHelper {
    public static final String AD_HOST_PROP     = "AD_Host";
    public static final String AD_PORT_PROP     = "AD_Port";
    public static final String AD_ENCRYPT_PROP  = "AD_Encrypt";
    public static final String AD_CERT_PROP     = "AD_Cert_Path";
    public static final String AD_USER_PROP     = "AD_Username";
    public static final String AD_PASS_PROP     = "AD_Password";

    /**
     * Minimum gap of 60 seconds between connection attempts.
     */
    public static final long CONNECTION_RETRY_MS = 60000;

    String _hostName;
    Integer _portNumber;
    Boolean _encrypt;
    String _certPath;
    String _username;
    String _password;
    /**
     * 0 means no attempt has been made yet, so the first call always connects.
     */
    long _lastConnectionAttempt = 0;

    ActiveDirectoryLDAPUserManager _userManager;

    public ActiveDirectoryRoleLookupHelper(ConfigObject config) {
        _hostName = config.getStringParam(AD_HOST_PROP);
        // A missing or empty host disables Active Directory, leaving the other fields null, and
        // lookups then never try to connect.
        if(_hostName == null || "".equals(_hostName)) {
            _hostName = null;
            _userManager = null;
            System.out.println("No ActiveDirectory host supplied");
            return;
        }

        _portNumber = config.getIntegerParam(AD_PORT_PROP);
        _encrypt = config.getBooleanParam(AD_ENCRYPT_PROP, false);
        _certPath = config.getStringParam(AD_CERT_PROP);
        // The literal "none", in any letter case, means no certificate path.
        if(_certPath != null && "none".equalsIgnoreCase(_certPath)) {
            _certPath = null;
        }
        _username = config.getStringParam(AD_USER_PROP);
        _password = config.getStringParam(AD_PASS_PROP);

        tryConnectIfAppropriate();
    }

    protected void tryConnectIfAppropriate() {
        if(_lastConnectionAttempt > 0) {
            long currTime = System.currentTimeMillis();
            // For example, with the last attempt at 100000 ms, a call at 130000 is skipped (30 s),
            // while a call at 170000 retries (70 s).
            if(currTime - _lastConnectionAttempt < CONNECTION_RETRY_MS) {
                System.out.println("Will not try to reconnect AD; " + ((currTime-_lastConnectionAttempt)/1000) + " seconds since last attempt");
                return;
            } else {
                System.out.println("It has been " + ((currTime-_lastConnectionAttempt)/1000) + " seconds since last attempt; trying to re-connect");
            }
        }
        // The timestamp is recorded before connecting, so a failed attempt still starts the
        // waiting period.
        _lastConnectionAttempt = System.currentTimeMillis();

        System.out.println("Trying to connect to Active Directory at " + _hostName + ":" + _portNumber);
        // Each attempt replaces the previous manager, whether or not the new one connects.
        _userManager = new ActiveDirectoryLDAPUserManager(_hostName, _portNumber, _encrypt, _certPath, _username, _password);
        if(_userManager.isConnected()) {
            System.out.println("\tConnection successful. All role lookups will translate username to BEMS with ActiveDirectory");
        } else {
            System.out.println("\tConnection unsuccessful. Original supplied username will be used (not translated BEMS)");
        }
    }

    public String getBemsFromUsername(String username) {
        // A null or blank username yields null rather than being echoed back.
        if(username == null || "".equals(username.trim())) {
            System.out.println("Could not look up null username");
            return null;
        }

        // A reconnect is tried only when disconnected and a host exists. The state is checked
        // again afterwards, because the attempt may have been throttled or may have failed.
        if(_userManager == null || !_userManager.isConnected()) {
            if(_hostName != null) {
                tryConnectIfAppropriate();
            }

            if(_userManager == null || !_userManager.isConnected()) {
                System.out.println("User manager not available for lookup");
                return username;
            }
        }

        String bems = _userManager.convertUsernameToBemsId(username);
        // The "Unknown User" result is treated like null, and the username is returned unchanged.
        if(bems == null || bems.equals("Unknown User")) {
            System.out.println(username +  " could not be translated to BEMS; will look up role with " + username);
            return username;
        }

        System.out.println(username +  "-->" + bems);

        return bems;
    }
}
