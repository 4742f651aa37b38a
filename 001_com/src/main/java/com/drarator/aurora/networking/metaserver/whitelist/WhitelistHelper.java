/*
 * Decides whether an IP address, or a username=password pair taken from API session preferences,
 * appears as a line in a whitelist text file under the runtime config directory.
 * isApprovedIpAddress re-reads the file into _whitelist on every call. isApprovedSession checks
 * against whatever list that last read left, so it needs an earlier IP check. Each check records
 * the string it tested, which is exposed through the getters.
 */
package com.drarator.aurora.networking.metaserver.whitelist;

import com.drarator.aurora.domain.api.networked.APIEntryClient;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;

import java.util.ArrayList;
import java.util.List;

public class WhitelistHelper {
	public static final String WHITELIST_FILENAME = "whitelist"; // file contents:  list of entries such as the following:
	        // <IP_address> 
	        // <login_username>=<password> 
	        // hard-coded special condition: lines that begin with "#" are comments
	String _whitelistFile;

	// statefields --recordkeeping
	protected transient List<String> _whitelist;
	protected transient String _recentIpChecked;
	protected transient String _recentSessionChecked;

	public WhitelistHelper(ConfigObject config) {
		String folder = config.getFullPath("RuntimeConfigDir");
		String filename = config.getStringParam(WHITELIST_FILENAME);
		// The file name comes from the config parameter "whitelist". When that parameter is
		// absent, it falls back to this name inside the runtime config folder.
		if(filename == null) filename = "api_whitelist.txt";
		_whitelistFile = folder + "//" + filename;
	}


	public boolean isApprovedIpAddress(String ipAddress){
			_recentIpChecked = ipAddress;
			_whitelist = loadFile();
			
			if (whitelistContains(ipAddress))
				return true;
			return false;
	}

	public boolean isApprovedSession(APIEntryClient.ApiSessionPreferences sessionPreferences) {
		String whitelistUsername= (String) sessionPreferences.getSupplementalProperty("whitelist name");
		String whitelistPassword= (String) sessionPreferences.getSupplementalProperty("whitelist password");
		// Missing values are replaced with placeholder text so that the target is always
		// "name=password". For example, "bob" with no password becomes "bob=no whitelist
		// password".
		_recentSessionChecked = ((whitelistUsername == null)? "no whitelist ID" : whitelistUsername) + "=" + 
				((whitelistPassword== null)? "no whitelist password" : whitelistPassword);
		if (whitelistContains(_recentSessionChecked))
			return true;
		
		return false;
	}

	protected boolean whitelistContains(String target) {
		for (String entry : _whitelist) {
			// Lines are trimmed before the comment test and before the comparison, so surrounding
			// whitespace in the file does not matter. The target itself is not trimmed.
			if (entry == null || entry.trim().startsWith("#")) continue;
			if (entry.trim().equals(target))
				return true; 
		}
		return false;
	}
	
	protected List<String> loadFile() {
		List<String> whitelistInfo = AuroraUtil.readFromFile(_whitelistFile);
		// An unreadable file becomes an empty list, so every later check returns false rather than
		// throwing.
		if (whitelistInfo == null) {
			System.out.println("WARNING: could not load whitelist file: " + _whitelistFile);
			return new ArrayList<String>(0);
		}
		return whitelistInfo;
	}

	public String getRecentIpChecked() {	return _recentIpChecked;	}
	public String getRecentSessionChecked() {	return _recentSessionChecked;	}


}
