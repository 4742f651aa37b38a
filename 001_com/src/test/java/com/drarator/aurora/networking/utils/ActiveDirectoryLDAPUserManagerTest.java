/*
 * Starts an in-memory LDAP directory on a free port with StandInDirectory.start, then runs
 * ActiveDirectoryLDAPUserManager's main in a JVM of its own with the directory's port, a bind
 * account and --role jdoe, reading standard input from a file and writing both output streams to
 * another. Timestamped log lines are stripped from the output before the printed results are
 * checked. The directory is shut down in the finally.
 */
package com.drarator.aurora.networking.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import standin.directory.StandInDirectory;

/**
 * The tool, from its main, against the stand-in directory: an account name gives the employee
 * number, and that number every account that carries it.
 */
public class ActiveDirectoryLDAPUserManagerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 120000)
	public void mainFindsTheEmployeeNumberAndTheAccountsOfAUser() throws Exception {
		InMemoryDirectoryServer directory = StandInDirectory.start(0, null);
		try {
			File input = dir.newFile("input.txt");
			// The tool reads these lines from standard input: a number, a name the directory
			// lacks, then stop.
			Files.write(input.toPath(), "7654321\nnobody\nstop\n".getBytes());
			File output = dir.newFile("output.txt");
			String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
			new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ActiveDirectoryLDAPUserManager.class.getName(),
					"--hostname", "localhost", "--portnumber", String.valueOf(directory.getListenPort()),
					"--username", "CN=aurora-svc,OU=Users," + StandInDirectory.BASE_DN, "--password", "aurora", "--role", "jdoe")
					.redirectInput(input).redirectErrorStream(true).redirectOutput(output).start().waitFor();
			// what the tool prints, without the lines it logs in between
			String printed = new String(Files.readAllBytes(output.toPath())).replaceAll("(?m)^\\d\\d:\\d\\d:\\d\\d\\.\\d{3} .*\n", "");
			assertTrue(printed, printed.contains("jdoe's BEMS Id (or employee number) is 1234567\n"));
			// (?s) lets .*? span lines, keeping only the bracketed list, e.g. "[jdoe, jdoe-adm,
			// AJDOE-PC$]" gives "jdoe, jdoe-adm, AJDOE-PC$"; without a match the whole text stays
			// and the next check fails.
			String accounts = printed.replaceAll("(?s).*?Secondary lookup for usernames found the following: \\[([^]]*)].*", "$1");
			// Both sides are sets, so the order the tool prints the accounts in does not matter.
			assertEquals(new TreeSet<>(Arrays.asList("AJDOE-PC$", "jdoe", "jdoe-adm")), new TreeSet<>(Arrays.asList(accounts.split(", "))));
			// A number given as input is printed as its own employee number.
			assertTrue(printed, printed.contains("7654321's BEMS Id (or employee number) is 7654321\n"));
			assertTrue(printed, printed.contains("Looking up username nobody\n\tUnknown user\n"));
		} finally {
			// With true, UnboundID's shutDown also closes connections still open.
			directory.shutDown(true);
		}
	}
}
