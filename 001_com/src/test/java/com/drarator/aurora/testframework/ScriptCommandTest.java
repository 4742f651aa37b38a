package com.drarator.aurora.testframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import com.drarator.aurora.testframework.commands.MessageCommand;
import com.drarator.aurora.testframework.commands.ScriptCommand;
import com.drarator.aurora.testframework.junit.HandWrittenTest;
import com.drarator.aurora.testframework.translators.DomTranslator;
import com.drarator.aurora.util.ShaiCalendar;

/**
 * A test file's script commands run on the JavaScript engine with the framework's script methods: an
 * assertion that holds passes, a failed one fails the JUnit test with its text. The framework starts the
 * program from HandWrittenTest's config; it runs in a JVM of its own (the program keeps its singletons),
 * where JUnit runs {@link InAurora}. Needs a display.
 */
public class ScriptCommandTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 240000)
	public void scriptAssertionsOfATestFileCheckTheModel() throws Exception {
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		File log = new File(dir.getRoot(), "junit.log");
		Process junit = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore",
				InAurora.class.getName()).redirectErrorStream(true).redirectOutput(log).start();
		if (!junit.waitFor(200, TimeUnit.SECONDS)) {
			junit.destroyForcibly();
		}
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(out, out.contains("OK (2 tests)") && out.contains("flows: Flow, Line A"));
	}

	@Test(timeout = 240000)
	public void scriptOutputStillArrivesAfterTheThreadOfAnEarlierScriptHasEnded() throws Exception {
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		File log = new File(dir.getRoot(), "junit.log");
		Process junit = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore",
				OnTwoThreads.class.getName()).redirectErrorStream(true).redirectOutput(log).start();
		if (!junit.waitFor(200, TimeUnit.SECONDS)) {
			junit.destroyForcibly();
		}
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(out, out.contains("OK (1 test)") && out.contains("printed on the second thread"));
	}

	/** A date in a test file is read in its 24-hour form: 12:30 is half past noon. */
	@Test
	public void aDateOfATestFileKeepsItsNoonHour() throws Exception {
		Element date = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("value");
		date.setAttribute("type", "calendar");
		date.setTextContent("2020:03:04:12:30:00");
		assertEquals(12, DomTranslator.<ShaiCalendar>translateElement(date).get(Calendar.HOUR_OF_DAY));
	}

	/** Run by JUnit in the other JVM: a test file's script printing on a thread that then ends, and another's on the next one. */
	public static class OnTwoThreads extends HandWrittenTest {

		@Test
		public void bothScriptsPrint() throws Throwable {
			Thread first = new Thread(() -> runScript("print('printed on the first thread');"));
			first.start();
			first.join();
			// the script output readers find the first thread ended within a few seconds
			Thread.sleep(4000);
			runScript("print('printed on the second thread');");
			Thread.sleep(1000);
		}

		private void runScript(String script) {
			try {
				TestDefinition file = core.newTest();
				file.addCommand(new ScriptCommand(script));
				File saved = File.createTempFile("script", "." + TestFrameworkCore.FILE_EXTENSION);
				saved.deleteOnExit();
				core.saveTest(file, saved);
				api.runTest(saved.toURI().toURL());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Run by JUnit in the other JVM: test files whose script checks the flow that their message made. */
	public static class InAurora extends HandWrittenTest {

		@Test
		public void anAssertionThatHoldsPasses() throws Throwable {
			runScript("var names = [];"
					+ " for each (var f in testCore.getDataModel().getElementsOfType('flow')) names.push(f.getPropertyValue('name'));"
					+ " print('flows: ' + names.join(', '));"
					+ " assert(names.indexOf('Line A') >= 0, 'Line A is a flow');");
		}

		@Test
		public void aFailedAssertionFailsTheTestWithItsText() throws Throwable {
			try {
				runScript("assert(testCore.getDataModel().getElementsOfType('flow').size() > 99, 'a hundred flows');");
			} catch (AssertionError e) {
				assertEquals("a hundred flows", e.getMessage());
				return;
			}
			fail("the failed assertion did not fail the test");
		}

		/** Saves a test file of two commands, a message that makes the flow Line A and the script, and runs it. */
		private void runScript(String script) throws Exception {
			TestDefinition file = core.newTest();
			file.addCommand(new MessageCommand(message("GuiCreateFlow", "parent", dataModel.getRootElement("flow").getUniqueName(),
					"isInstance", Boolean.TRUE, "slotsChangedArray", atts("name", "Line A"))));
			file.addCommand(new ScriptCommand(script));
			File saved = File.createTempFile("script", "." + TestFrameworkCore.FILE_EXTENSION);
			saved.deleteOnExit();
			core.saveTest(file, saved);
			api.runTest(saved.toURI().toURL());
		}
	}
}
