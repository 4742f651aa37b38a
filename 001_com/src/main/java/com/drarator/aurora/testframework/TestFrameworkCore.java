/*
 * Saves, loads and runs scripted tests against the Aurora GUI. A saved test is a zip archive: its
 * ".xml" entry holds the serialized command list, and every other entry is a file tracked by
 * CmpFileRegistry. Scripts run in one shared JavaScript engine and context. Their standard and
 * error output go through pipes to two reader threads, and each reader passes every line to the
 * TestExecutor that executeRuby installed last. The dispatcher and data model are fetched lazily
 * from GuiFacade on first use and cached afterwards.
 */
package com.drarator.aurora.testframework;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.PublishSubscriber;
import com.drarator.aurora.testframework.commands.ScriptCommand;
import com.drarator.aurora.testframework.commands.TestFrameworkCommand;
import com.drarator.aurora.testframework.translators.DomFilter;
import com.drarator.aurora.testframework.translators.DomTranslator;
import com.drarator.aurora.testframework.translators.TestBuildingDomListener;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class TestFrameworkCore {
	/**
	 * saveTest stamps this onto the TestDefinition and writes it as the file_version attribute of
	 * the root element.
	 */
	public static final int CURRENT_FILE_VERSION = 3;
	public static final String FILE_EXTENSION = "aut";
	
	/**
	 * Tags passed to TestExecutor.handleRubyOutput, so output lines can be told apart from error
	 * lines.
	 */
	public static final String OUT_TYPE = "out";
	public static final String ERR_TYPE = "err";
	
	private DocumentBuilderFactory _factory;
	private DocumentBuilder _builder;
	
	private PublishSubscriber _dispatcher = null;
	private SchedulingGuiDataModel _dataModel = null;
	private final List<TestCoreListener> _coreListeners = new ArrayList<TestCoreListener>();
	/**
	 * One reader per stream; each owns the pipe that its script-context writer feeds.
	 */
	private RubyStreamReader _outReader, _errReader;
	private ScriptEngine _scriptEngine;
	private SimpleScriptContext _scriptContext;
	 
	/**
	 * Failures here are only printed. If parser setup fails, _builder stays null; if script setup
	 * fails, the engine or readers may be left unset.
	 */
	public TestFrameworkCore() {
		try {
			_factory = DocumentBuilderFactory.newInstance();
			_builder = _factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		try {
			initRuby();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ScriptException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only once the GUI object exists and is visible; TestFrameworkLauncher polls this to
	 * decide that startup has finished.
	 */
	public static boolean isAuroraLoaded() {
		if (GuiFacade.getGui() != null &&
			GuiFacade.getGui().isVisible()) {
			return true;
		}
		return false;
	}
	
	public void notifyAuroraLoaded() {
		// Iterating over an array copy lets a listener add or remove listeners during its callback
		// without a ConcurrentModificationException.
		for (TestCoreListener listener : _coreListeners.toArray(new TestCoreListener[0])) {
			listener.auroraLoaded();
		}
	}
	
	/**
	 * Script writers feed PipedOutputStreams; the reader threads drain the matching
	 * PipedInputStreams and forward whole lines.
	 */
	private void initRuby() throws IOException, ScriptException {
		_outReader = new RubyStreamReader(OUT_TYPE);
		_errReader = new RubyStreamReader(ERR_TYPE);
		
		PrintWriter rubyOut = new PrintWriter(_outReader.getOutputStream());
		PrintWriter rubyErr = new PrintWriter(_errReader.getOutputStream());
		
		_scriptContext = new SimpleScriptContext();
		_scriptContext.setWriter(rubyOut);
		_scriptContext.setErrorWriter(rubyErr);
		
        ScriptEngineManager engineMgr = new ScriptEngineManager();
        _scriptEngine = engineMgr.getEngineByName("js");
        // Exposes this core to scripts under the name testCore, in the same context later used by
        // executeRuby.
        _scriptContext.setAttribute("testCore", this, ScriptContext.ENGINE_SCOPE);
        
        // The readers start only after the pipes and context are ready, so no line is read before
        // a writer exists.
        _outReader.start();
        _errReader.start();
	}
	
	public void flushRubyOut() {
		_outReader.flush();
	}
	
	public void flushRubyErr() {
		_errReader.flush();
	}
	
	public void addCoreListener(TestCoreListener listener) {
		_coreListeners.add(listener);
	}
	
	public void removeCoreListener(TestCoreListener listener) {
		_coreListeners.remove(listener);
	}
	
	/**
	 * Cached after the first non-null result; until then each call asks GuiFacade again.
	 */
	public PublishSubscriber getDispatcher() {
		if (_dispatcher == null) {
			_dispatcher = GuiFacade.getDispatcher().asPubSub();
		}
		
		return _dispatcher;
	}
	
	public SchedulingGuiDataModel getDataModel() {
		if (_dataModel == null) {
			_dataModel = GuiFacade.getGuiDataModel();
		}
		
		return _dataModel;
	}
	
	public DocumentBuilder getDocumentBuilder() {
		return _builder;
	}
	
	public void flushMessages() {
		// Queue up a message that is handled after all other messages.
		
		AuroraMessage message = new AuroraMessage("FlushDispatches");
		MessageQueryHelper helper = new MessageQueryHelper(getDispatcher(), "ReplyFlushDispatches");
		helper.setTimeout(0);
		helper.sendMessage(message);
	}
	
	/**
	 * Writes the test entry first and the registry files after it. The test is renamed after the
	 * file name only if the whole write succeeds.
	 */
	public void saveTest(TestDefinition test, File file) throws IOException, TransformerException, SAXException {
		long startTime = System.currentTimeMillis();
		
		String testName = FileUtil.getTestName(file);
		
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		
		// First entry is the "test" file.
		test.setFileVersion(CURRENT_FILE_VERSION);
		int fileVersion = test.getFileVersion();
		// The description is placed inside a double-quoted attribute written by hand, so it goes
		// through sanitizeDescription first.
		String description = FileUtil.sanitizeDescription(test.getDescription());
		
		ZipEntry entry = new ZipEntry(String.format("%s.xml", testName));
		zipOut.putNextEntry(entry);
		
		PrintWriter pw = new PrintWriter(zipOut);
		// The declaration and the root element are printed by hand. The serializer omits its own
		// declaration, so each command element can be streamed inside the root.
		pw.println("<?xml version=\"1.0\" ?>");
		pw.println(String.format("<test file_version=\"%d\" description=\"%s\">", fileVersion, description));

		StreamResult streamResult = new StreamResult(pw);
		TransformerFactory tf = TransformerFactory.newInstance();
		tf.setAttribute("indent-number", 2);
		
		Transformer serializer = tf.newTransformer();
		serializer.setOutputProperty(OutputKeys.INDENT, "yes");
		serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		
		// Create document to build on
		Document document = getDocumentBuilder().newDocument();
		
		// Each command is translated into its own detached "command" element and serialized
		// straight away, so the document never holds the whole list.
		for (TestFrameworkCommand<?> command : test.getCommandList()) {
			Element commandElement = document.createElement("command");
			DomTranslator.translateObject(command, commandElement, document);
			
			DOMSource domSource = new DOMSource(commandElement);
			serializer.transform(domSource, streamResult);
		}
		
		pw.println("</test>");
		pw.flush();
		zipOut.closeEntry();
		
		// Now write all files.
		for (String fileId : CmpFileRegistry.getFileIds()) {
			ZipEntry fileEntry = new ZipEntry(fileId);
			zipOut.putNextEntry(fileEntry);
			
			File fileLocation = CmpFileRegistry.getFileLocation(fileId);
			CmpFileRegistry.saveFileToStream(fileLocation, zipOut);
			
			zipOut.closeEntry();
		}
		
		// Finally, close zip stream.
		zipOut.close();
		
		test.setName(testName);
		
		System.out.println(String.format("Took %.2f seconds to save", (System.currentTimeMillis() - startTime) / 1000.0f));
	}
	
	public TestDefinition loadTest(File file) throws ParserConfigurationException, SAXException, IOException, ParseException {
		try {
			return loadTest(file.toURI().toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Every ".xml" entry is parsed as the test, so with several such entries the last one wins;
	 * with none, null is returned. Other entries are extracted and registered in CmpFileRegistry.
	 */
	public TestDefinition loadTest(URL url) throws ParserConfigurationException, SAXException, IOException, ParseException {
		long startTime = System.currentTimeMillis();
		TestDefinition test = null;
		
		InputStream fileIn = new BufferedInputStream(url.openStream());
		ZipInputStream zipIn = new ZipInputStream(fileIn) {
			@Override
			public void close() {
				// Nothing here: We need to have the stream open
				// even though the SAX parser is going to end
				// up closing it.
			}
		};
		
		ZipEntry zipEntry;
		
		while ((zipEntry = zipIn.getNextEntry()) != null) {
			if (zipEntry.getName().endsWith(".xml")) {
				test = loadTest(url, zipIn);
			} else {
				// Write this file somewhere and add it to CmpFileRegistry
				File outFile = CmpFileRegistry.saveToTemporaryFile(zipIn, zipEntry.getName());
				CmpFileRegistry.setFileLocation(zipEntry.getName(), outFile);
			}
		}
		
		// zipIn.close does nothing, so this close is what actually releases the URL stream.
		fileIn.close();
		
		System.out.println(String.format("Took %.2f seconds to load", (System.currentTimeMillis() - startTime) / 1000.0f));
		
		return test;
	}
	
	/**
	 * The test name comes from the URL, not from the zip entry name.
	 */
	private TestDefinition loadTest(URL url, InputStream in) throws SAXException, IOException {
		String testName = FileUtil.getTestName(url);
		TestDefinition test = new TestDefinition(this, testName);
		
		TestBuildingDomListener testBuilder = new TestBuildingDomListener(test);
		// DomFilter receives the SAX events and hands DOM pieces built with the shared builder to
		// TestBuildingDomListener, which fills the test.
		DomFilter filterHandler = new DomFilter(testBuilder, getDocumentBuilder());
		
		XMLReader reader = XMLReaderFactory.createXMLReader();
		// Do not resolve external entities from loaded test files.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(filterHandler);
		
		reader.parse(new InputSource(in));
		
		return test;
	}
	
	public TestDefinition newTest() {
		return new TestDefinition(this);
	}
	
	public void testAssertion(
			TestDefinition test, 
			TestExecutor executor, 
			ScriptCommand command, 
			String assertText, 
			TestDefinition.Severity severity, 
			boolean result
	) throws FrameworkAssertionFailedException {
		// Flushing both pipes makes output written before the assertion readable by the reader
		// threads, ahead of the assertion result.
		_outReader.flush();
		_errReader.flush();
		
		// Let the stream reader threads deliver pending output first.
		Thread.yield();
		
		executor.testAssertion(new AssertionResult(command, assertText, severity, result));
	}
	
	/**
	 * Returns the script's value. It returns null after a script error that is not an assertion,
	 * which is reported as error output instead.
	 */
	public Object executeRuby(TestDefinition test, TestExecutor executor, TestFrameworkCommand<?> command, String script) throws FrameworkAssertionFailedException {
		try {
			InputStream ins = getClass().getResourceAsStream("script_methods.js");
			// The helper script is evaluated into the shared context before every script, so its
			// definitions are always present.
			_scriptEngine.eval(new InputStreamReader(ins), _scriptContext);
			ins.close();
			
			// From here on, every output line either reader delivers goes to this executor. It
			// stays set after the call, so later stray output also reaches it.
			_outReader.setCurrentExecutor(executor);
			_errReader.setCurrentExecutor(executor);
			
			_scriptContext.setAttribute("currentTest", test, ScriptContext.ENGINE_SCOPE);
			_scriptContext.setAttribute("currentExecutor", executor, ScriptContext.ENGINE_SCOPE);
			_scriptContext.setAttribute("currentCommand", command, ScriptContext.ENGINE_SCOPE);

			Object ret = _scriptEngine.eval(script, _scriptContext);
			
			return ret;
		} catch (ScriptException e) {
			// Assertion failures can surface as a wrapped cause, as an Error whose simple name is
			// AssertionFailedError, or only as text in the message; all three are rethrown as
			// failures.
			if (e.getCause() instanceof FrameworkAssertionFailedException) {
				// Test assertion failed. Throw the failure to the executor.
				throw (FrameworkAssertionFailedException) e.getCause();
			} else if (e.getCause() != null && "AssertionFailedError".equals(e.getCause().getClass().getSimpleName())) {
				throw (Error) e.getCause();
			} else if (e.getMessage() != null) {
				String className = FrameworkAssertionFailedException.class.getName();
				int index = e.getMessage().indexOf(className);
				if (index != -1) {
					// Skips the class name and the two characters after it. With
					// "...FrameworkAssertionFailedException: bad value" the new failure carries
					// "bad value".
					String actualMessage = e.getMessage().substring(index + className.length() + 2);
					throw new FrameworkAssertionFailedException(actualMessage);
				}
			}
			
			// Any other script error goes to the executor as one error line.
			executor.handleRubyOutput(e.getMessage(), ERR_TYPE);
			flushRubyErr();
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			flushRubyOut();
		}
	}
	
	/**
	 * Runs as a named daemon-less thread, one per output type, for the life of the core.
	 */
	private class RubyStreamReader extends Thread {
		// Reads script output from a pipe and forwards each line
		// to the current executor.
		private final String _type;
		private PipedOutputStream _pipeOut;
		private PipedInputStream _pipeIn;
		
		private TestExecutor _currentExecutor;
		
		public RubyStreamReader(String type) throws IOException {
			super(String.format("RubyStreamReader[%s]", type));
			_type = type;
			initPipes();
		}
		
		/**
		 * Synchronized together with the delivery block in run, so the executor cannot change
		 * while a line is being delivered.
		 */
		public synchronized void setCurrentExecutor(TestExecutor executor) {
			_currentExecutor = executor;
		}
		
		public void flush() {
			try {
				_pipeOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 
		private void initPipes() throws IOException {
			_pipeOut = new PipedOutputStream();
			_pipeIn = new PipedInputStream(_pipeOut);
		}
		
		public OutputStream getOutputStream() {
			return _pipeOut;
		}
		
		@Override
		public void run() {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(_pipeIn));
				
				String line;
				// readLine blocks until a full line arrives or the pipe ends.
				while ((line = reader.readLine()) != null) {
					synchronized (this) {
						// Only output produced before any executeRuby call has no executor; it is
						// printed to System.err.
						if (_currentExecutor == null) {
							System.err.println(String.format("Unhandled ruby output: %s", line));
						} else {
							_currentExecutor.handleRubyOutput(line, _type);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				
				try {
					// After a pipe failure, fresh pipes are made and reading restarts on the same
					// thread. The script context writer for this type is rewired to the new
					// output stream.
					initPipes();
					PrintWriter writer = new PrintWriter(_pipeOut);
					if (OUT_TYPE.equals(_type)) {
						_scriptContext.setWriter(writer);
					} else {
						_scriptContext.setErrorWriter(writer);
					}
					run();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
