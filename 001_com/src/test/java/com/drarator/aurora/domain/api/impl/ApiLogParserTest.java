package com.drarator.aurora.domain.api.impl;

import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.domain.api.helpers.ResourceRequirement;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * ApiLogParser turns the log that ApiLogger writes into the Java calls that replay it: the calls, not the
 * API's responses, each with its return value as a variable, its dates as stringToDate calls and its
 * resource requirements as FlexibleResourceRequirements. The parser runs from its main (a file chooser,
 * the result on the clipboard) in a JVM of its own, started by this class's main, which writes the log,
 * picks it in the chooser and prints the clipboard. Needs a display.
 */
public class ApiLogParserTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 120000)
	public void turnsTheLoggedCallsIntoJava() throws Exception {
		File log = new File(dir.getRoot(), "api.log");
		File out = new File(dir.getRoot(), "out.txt");
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		// The child gets this JVM's time zone, so the date it logs and the one formatDate gives
		// for the expected text below agree.
		Process parser = new ProcessBuilder(java, "-Duser.timezone=" + TimeZone.getDefault().getID(), "-cp",
				System.getProperty("java.class.path"), ApiLogParserTest.class.getName(),
				log.getPath()).redirectErrorStream(true).redirectOutput(out).start();
		// Waits less than the test's timeout so a hung parser is killed and its output is still
		// asserted on.
		if (!parser.waitFor(100, TimeUnit.SECONDS)) {
			parser.destroyForcibly();
		}
		Date start = new Date(1798934400000L);
		String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// Only the text from "1 Task Instances" on is compared. start, terminate and the response
		// give no line, and Identifier(7) becomes the variable ID7.
		assertEquals("1 Task Instances\nCopied to clipboard\n"
				+ "loadCustomProfiles(\"" + log.getPath() + "\");\n"
				+ "Identifier ID7 = _api.createFlowInstance( \"Flow 1\", stringToDate(\"" + ApiLogger.formatDate(start) + "\"), null );\n"
				+ "_api.setResourceRequirements( ID7, new FlexibleResourceRequirement(Arrays.asList(), Arrays.asList(), Arrays.asList(), "
				+ "Arrays.asList(), Arrays.asList(), Arrays.asList()), 0 );\n",
				printed.substring(printed.indexOf("1 Task Instances")));
	}

	/** Logs a session as the API does, runs the parser on it and prints what it copied. */
	public static void main(String[] args) throws Exception {
		// Attached before the first call, so every call below goes into the file the parser reads.
		ApiLogger.attach(new PrintWriter(new FileWriter(args[0])));
		ApiLogger.resetTime();
		ApiLogger.methodCall("start");
		// The last argument is the call's return value; here it is the Identifier the parser names
		// ID7.
		ApiLogger.methodCall("createFlowInstance", "Flow 1", new Date(1798934400000L), null, new Identifier(7));
		// Responses are logged but not turned into calls.
		ApiLogger.auroraResponse("updatedInstance", new Identifier(7));
		// The trailing null is the void call's return value; the expected line has only three
		// arguments.
		ApiLogger.methodCall("setResourceRequirements", new Identifier(7), new ResourceRequirement(), 0, null);
		ApiLogger.methodCall("terminate");
		// Closing flushes the log before the parser opens it.
		ApiLogger.closeLog();

		// The parser's main blocks in the modal file chooser, so it runs on its own thread while
		// this one finds the dialog and answers it.
		Thread parser = new Thread(() -> {
			try {
				ApiLogParser.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		parser.start();
		while (parser.isAlive()) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					SwingUtilities.invokeLater(() -> {
						// Expects the chooser to be the first component of the dialog's content
						// pane.
						JFileChooser chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
						chooser.setSelectedFile(new File(args[0]));
						chooser.approveSelection();
					});
				}
			}
			parser.join(200);
		}
		// Prints only once the parser has finished. Exit ends the JVM even while Swing threads
		// still run.
		System.out.print(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		System.exit(0);
	}
}
