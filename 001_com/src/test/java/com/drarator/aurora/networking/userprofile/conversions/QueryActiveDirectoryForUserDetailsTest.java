/*
 * Runs QueryActiveDirectoryForUserDetails.main in a child JVM against an in-memory LDAP server
 * from StandInDirectory, and checks what the child prints. UserListSide first saves a list of
 * three users to the working directory and then calls the tool. A shutdown hook reloads and prints
 * the saved list once the tool is done. The tests check the tool's summary, the saved account
 * names, and whether a backup of the old list was made.
 */
package com.drarator.aurora.networking.userprofile.conversions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.networking.userprofile.UserListModel;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.networking.userprofile.UserProfileFileHandler;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import standin.directory.StandInDirectory;

/**
 * The tool, from its main, against the stand-in directory: each user of the user list gets the
 * account names that carry its id as employee number (computer accounts left out), and a user
 * with none is reported as not found. The list is saved again, the old one kept as a backup.
 */
public class QueryActiveDirectoryForUserDetailsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 120000)
	public void mainGivesEachUserTheAccountsOfItsEmployeeNumber() throws Exception {
		// The child is given the port that the server reports through getListenPort.
		InMemoryDirectoryServer directory = StandInDirectory.start(0, null);
		try {
			File output = new File(dir.getRoot(), "output.txt");
			String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
			// The child's working directory is the temporary folder, so user_profiles and its
			// backup land there. Its exit status is not checked; the printed output is what
			// counts.
			new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), UserListSide.class.getName(),
					"--hostname", "localhost", "--portnumber", String.valueOf(directory.getListenPort()),
					"--username", "CN=aurora-svc,OU=Users," + StandInDirectory.BASE_DN, "--password", "aurora")
					.directory(dir.getRoot()).redirectErrorStream(true).redirectOutput(output).start().waitFor();
			// what the tool prints, without the lines it logs in between
			String printed = new String(Files.readAllBytes(output.toPath())).replaceAll("(?m)^\\d\\d:\\d\\d:\\d\\d\\.\\d{3} .*\n", "");
			// Users 1234567 and 7654321 get their account names in the order shown, printed in
			// list form.
			assertTrue(printed, printed.contains("1234567 --> [jdoe, jdoe-adm]\n7654321 --> [jroe]\n"));
			// 9999999 has no account, so it is counted as not found and listed with its id and
			// "Smith, Ann", the name UserListSide gives every user.
			assertTrue(printed, printed.contains("2 updated; 1 not found\n9999999\tSmith, Ann\t\n"));
			// The hook prints each record's ids in list order, so the third user is kept with an
			// empty list rather than dropped.
			assertTrue(printed, printed.contains("saved: [jdoe, jdoe-adm] [jroe] []\n"));
			// A successful update keeps the previous list under user_profiles_pre_updt_back.
			assertTrue(new File(dir.getRoot(), "user_profiles_pre_updt_back").exists());
		} finally {
			// shutDown(true) also closes existing client connections, so a lingering child
			// connection cannot hold the server open.
			directory.shutDown(true);
		}
	}

	@Test(timeout = 120000)
	public void mainLeavesTheUserListAloneWhenTheBindFails() throws Exception {
		InMemoryDirectoryServer directory = StandInDirectory.start(0, null);
		try {
			File output = new File(dir.getRoot(), "output.txt");
			String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
			// The same run as above, but with a wrong password so that the bind fails.
			new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), UserListSide.class.getName(),
					"--hostname", "localhost", "--portnumber", String.valueOf(directory.getListenPort()),
					"--username", "CN=aurora-svc,OU=Users," + StandInDirectory.BASE_DN, "--password", "wrong")
					.directory(dir.getRoot()).redirectErrorStream(true).redirectOutput(output).start().waitFor();
			String printed = new String(Files.readAllBytes(output.toPath()));
			assertTrue(printed, printed.contains("ERROR: could not connect to active directory; cannot add user info\n"));
			// The list that UserListSide wrote is still present, and the missing backup shows the
			// tool did not go on to save the list again.
			assertTrue(new File(dir.getRoot(), "user_profiles").exists());
			assertFalse(new File(dir.getRoot(), "user_profiles_pre_updt_back").exists());
		} finally {
			directory.shutDown(true);
		}
	}

	/** In the test's folder: writes a user list of three users, runs the tool's main and prints the list it saved. */
	public static class UserListSide {
		/**
		 * All three users share one name, so only their ids tell them apart in the output.
		 */
		public static void main(String[] args) throws Exception {
			UserListModel model = new UserListModel();
			for (String id : new String[] {"1234567", "7654321", "9999999"}) {
				UserListRecord user = new UserListRecord();
				user.setID(id);
				user.setLastName("Smith");
				user.setFirstName("Ann");
				model.addRecord(user);
			}
			// The list is saved before the tool starts, so the tool has a list in the working
			// directory to work on.
			new UserProfileFileHandler().saveUserProfiles(model);
			// A shutdown hook runs whether the tool's main returns or ends the JVM with
			// System.exit, so the saved list is printed either way. Errors go to the same output,
			// where the test's failure message shows them.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					StringBuilder saved = new StringBuilder("saved:");
					// A new handler reloads the file, so what is printed is what the tool saved,
					// not the in-memory model.
					for (UserListRecord user : new UserProfileFileHandler().loadUserProfiles().getRecordList()) {
						saved.append(' ').append(user.getUserIds());
					}
					System.out.println(saved);
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}));
			QueryActiveDirectoryForUserDetails.main(args);
		}
	}
}
