package com.drarator.aurora.networking.userprofile.conversions;

import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.networking.utils.ActiveDirectoryLDAPUserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 *
 * An iteration of the UserProfileUpdateUtility which queries the active directory
 * for user details using an LDAP query
 */
public class QueryActiveDirectoryForUserDetails extends UserProfileUpdateUtility {
	/**
	 * Runs over every stored user, looks up account names by the record ID and records which users
	 * matched.
	 */
	ActiveDirectoryLDAPUserManager _userManager;
	
	List<UserListRecord> _notFound = new ArrayList<UserListRecord>();
	List<UserListRecord> _updated = new ArrayList<UserListRecord>();
	
	public QueryActiveDirectoryForUserDetails(ActiveDirectoryLDAPUserManager userManager) {
		_userManager = userManager;
	}
	
	/**
	 * @see com.drarator.aurora.networking.userprofile.conversions.UserProfileUpdateUtility#updateUserInfo(com.drarator.aurora.networking.userprofile.UserListRecord)
	 */
	@Override
	protected void updateUserInfo(UserListRecord user)	{
		// The record ID is the lookup key, matched against the SamAccountName attribute.
		String bems = user.getID();
		Set<String> usernameMatches = _userManager.lookupUserInfo(bems, "SamAccountName");
		List<String> processedMatches = processUsernames(usernameMatches);
		// When no usable name survives filtering the record stays unchanged and goes on the
		// not-found list.
		if (processedMatches.isEmpty())
			_notFound.add(user);
		else {
			System.out.println(user.getID() + " --> " + processedMatches);
			// Replaces the record's user IDs with the sorted matches.
			user.setUserIds(processedMatches);
			_updated.add(user);
		}
	}
	
	/**
	 * Drops null usernames and names that start with "A" and end with "$".
	 * Further, we will sort the list so that you can
	 * expect that the list of usernames always appears in the same order.
	 * @param rawUsernames
	 * @return
	 */
	private List<String> processUsernames(Set<String> rawUsernames)	{
		// A null lookup result counts as no match and yields an empty list.
		if (rawUsernames==null)
			return new ArrayList<String>(0);
		List<String> processedUsernames = new ArrayList<String>(rawUsernames.size());
		for (String username : rawUsernames)
			if (username==null || (username.startsWith("A") && username.endsWith("$")))
				continue;
			else
				processedUsernames.add(username);
		// Sorting makes the stored order independent of the set's iteration order.
		Collections.sort(processedUsernames);
		return processedUsernames;
	}
	
	/**
	 * Main entry point
	 * @param args
	 */
	public static void main(String[] args) {
		ActiveDirectoryLDAPUserManager userManager = ActiveDirectoryLDAPUserManager.connectToActiveDirectory(args);
		// A manager that could not connect leaves the file untouched.
		if (userManager.isConnected()) {
			System.out.println("Connected to ActiveDirectory");
			QueryActiveDirectoryForUserDetails updater = new QueryActiveDirectoryForUserDetails(userManager);
			updater.runUpdate();
			
			System.out.println(updater._updated.size() + " updated; " +updater._notFound.size() + " not found");
			for (UserListRecord notFound : updater._notFound)
				System.out.println(notFound.getID() + "\t" + notFound.getDisplayName() + "\t" + notFound.getProgramName());
		}
		else
			System.out.println("ERROR: could not connect to active directory; cannot add user info");

		// Exits explicitly even on failure, ending the process regardless of other live threads.
		System.exit(0);
	}
}
