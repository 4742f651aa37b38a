/*
 * Tests settings persistence end to end over the messaging layer. startDatabase runs once: it
 * recreates the aurora_settings database, creates its tables from the generated DDL, loads the
 * message types, builds a core dispatcher with one DatabaseInterfaceImpl and four settings
 * interfaces on it, and starts dispatching on a thread of its own. Each test sends Request
 * messages through save, names and load, all of which go through ask and wait for an Accept or
 * Refuse reply, then compares what comes back. The last test also runs the export converter as a
 * separate process and reads the files it writes. The database, dispatcher and manager are static
 * and shared by every test in the class.
 */
package com.drarator.aurora.database.settingsexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.BasicDispatchManager;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.DatabaseInterfaceImpl;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.SingleVMLink;
import com.drarator.aurora.ui.logic.persistence.UISessionState;
import com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.function.LoadingFunctionModel;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunctionModel;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStateWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.database.util.BoeingSchemaExport;
import com.drarator.boeing.database.util.UISettingsDBToFileConverter;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings the application keeps in the database are saved, listed and loaded through their
 * SettingsDBInterface, as the settings export (UISettingsDBToFileConverter) sets them up, against the
 * stand-in database (build/db.sh, a database aurora_settings of its own, its schema made by
 * BoeingSchemaExport), and written to files by that export.
 */
public class SettingsDBInterfaceTest {
	/**
	 * Every JDBC connection, the CoreFacade settings, the parsed config and the export's command
	 * line use this one database on port 3307.
	 */
	private static final String URL = "jdbc:mariadb://localhost:3307/aurora_settings";
	/**
	 * Static so that setup, the messaging thread, the tests and teardown share one manager and one
	 * dispatcher.
	 */
	private static BasicDispatchManager _dispatchManager;
	private static Dispatcher _dispatcher;

	@BeforeClass
	public static void startDatabase() throws Exception {
		// The URL names no database, because the database to drop is aurora_settings itself.
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3307/", "aurora", "aurora");
				Statement s = c.createStatement()) {
			// Dropping it first gives each run empty tables, so a list reply holds only the names
			// saved in this run.
			s.execute("drop database if exists aurora_settings");
		} catch (java.sql.SQLException notRunning) {
			// build/db.sh starts it
		}
		ProcessBuilder db = new ProcessBuilder("bash", new File("../build/db.sh").getAbsolutePath()).inheritIO();
		// AURORA_DB_NAME in the script's environment selects aurora_settings instead of the
		// script's default.
		db.environment().put("AURORA_DB_NAME", "aurora_settings");
		// A nonzero exit fails setup, and with it every test in the class.
		assertEquals(0, db.start().waitFor());
		// the schema as BoeingSchemaExport writes it, in what the stand-in takes of Oracle's DDL
		BoeingSchemaExport.main(new String[0]);
		// Read before the deletes below; delete only returns false when a file is missing, so none
		// of them throws.
		List<String> ddl = Files.readAllLines(new File("createOnly.ddl").toPath());
		for (String file : new String[] { "createOnly.ddl", "deleteAndCreate.ddl", "acmeCreateOnly.ddl", "acmeDeleteAndCreate.ddl" }) {
			new File(file).delete();
		}
		try (Connection c = DriverManager.getConnection(URL, "aurora", "aurora"); Statement s = c.createStatement()) {
			for (String statement : ddl) {
				// Only create-table lines run; every other statement in the file is skipped.
				if (statement.startsWith("create table")) {
					// Three rewrites, for example "varchar2(40 char)" becomes "varchar2(40)", "
					// timestamp" becomes " datetime(6)", which keeps microseconds, and a trailing
					// ";" is dropped because execute takes one statement without a terminator.
					s.execute(statement.replace(" char)", ")").replace(" timestamp", " datetime(6)").replaceAll(";$", ""));
				}
			}
		}

		for (String types : new String[] { "com/drarator/aurora/messaging/messages.txt", "com/drarator/aurora/messages.txt",
				"com/drarator/aurora/database/messages.txt", "com/drarator/aurora/database/settingsexport/messages.txt" }) {
			// The message types come from four resources on the system class path and are loaded
			// before any dispatcher is set up or any message is built.
			AuroraMessageType.loadMessageTypes(ClassLoader.getSystemResource(types));
		}
		// The same URL and credentials go in as command-line options, so the config that the
		// manager and DatabaseInterfaceImpl receive points at this database.
		ConfigObject config = AuroraEntry.parseCommandLine(new String[] { "-dbUrl", URL, "-dbUsername", "aurora", "-dbPassword", "aurora" });
		CentralExceptionHandler ceh = CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER);
		MessagingFacade.initializeSubsystem(config, MessagingFacade.DispatcherType.CORE);
		CoreFacade.setDatabaseUrl(URL);
		CoreFacade.setDatabaseUsername("aurora");
		CoreFacade.setDatabasePassword("aurora");
		HibernateUtil.shutdown();
		// The coreDispatcher only exists after initializeSubsystem above has run with the CORE
		// type.
		_dispatcher = MessagingFacade.coreDispatcher();
		_dispatchManager = new BasicDispatchManager(_dispatcher);
		_dispatchManager.initialize(config);
		// One database interface is shared by the four settings interfaces; SingleVMLink is built
		// with false and the shared exception handler.
		DatabaseInterface dbi = new DatabaseInterfaceImpl(new SingleVMLink(false, ceh), new DatabaseHandler(), ceh, config);
		// The four interfaces are constructed and not kept; the tests reach them only through
		// messages on the dispatcher.
		new UISessionDBInterface(dbi);
		new CriteriaModelDBInterface(dbi);
		new GanttConfigurationDBInterface(dbi);
		new TabularConfigurationDBInterface(dbi);
		// manage runs on this thread until stopDispatching calls stop, and it handles the tests'
		// requests while the test thread waits in ask.
		new Thread("Messaging Thread") {
			@Override
			public void run() {
				_dispatchManager.manage();
			}
		}.start();
	}

	@AfterClass
	public static void stopDispatching() {
		// Dispatching stops first, and Hibernate is shut down after it.
		_dispatchManager.stop();
		HibernateUtil.shutdown();
	}

	@Test
	public void aCriteriaModelIsSavedListedAndLoaded() {
		CriteriaModel model = new CriteriaModel();
		model.setName("late jobs");
		// The rule is built with its owning model; after loading, the test expects its coordinator
		// to be set again.
		CriteriaRule rule = new CriteriaRule("late", model);
		rule.setGroup("red");
		model.setRules(Arrays.asList(rule));
		// The id comes from the Accept reply and is the key the later load sends.
		Long id = save("CriteriaModel", "model", model);

		// An exact one-element list holds only while no other criteria model is in the table.
		assertEquals(Arrays.asList("late jobs"), names("CriteriaModelList"));
		CriteriaModel loaded = (CriteriaModel) load("LoadCriteriaModel", id).getField("model");
		assertEquals("late jobs", loaded.getName());
		assertEquals(1, loaded.getRules().size());
		assertEquals("late", loaded.getRules().get(0).getName());
		assertEquals("red", loaded.getRules().get(0).getGroup());
		assertNotNull(loaded.getRules().get(0).getCriteriaCoordinator());
	}

	@Test
	public void aUISessionIsSavedListedAndLoaded() {
		UISessionState session = new UISessionState();
		session.setName("morning");
		Long id = save("UISession", "session", session);

		assertEquals(Arrays.asList("morning"), names("UISessionList"));
		assertEquals("morning", ((UISessionState) load("LoadUISession", id).getField("session")).getName());
	}

	/**
	 * The state's fields are set directly; the name lives on the wrapper, and the wrapper is what
	 * gets saved.
	 */
	@Test
	public void aGanttPlotStateIsSavedAndLoaded() {
		GanttPlotState state = new GanttPlotState();
		state._configuration = new GanttConfiguration();
		state._configuration.setName("by station");
		state._yScale = 2.5;
		UIPluginStateWrapper wrapper = new UIPluginStateWrapper(state);
		wrapper.setName("my gantt");
		Long id = save("GanttConfiguration", "config", wrapper);

		UIPluginStateWrapper loaded = (UIPluginStateWrapper) load("LoadGanttConfiguration", id).getField("config");
		assertEquals("my gantt", loaded.getName());
		GanttPlotState loadedState = (GanttPlotState) loaded.getState();
		// A delta of 0 requires exactly 2.5 to come back.
		assertEquals(2.5, loadedState._yScale, 0);
		assertEquals("by station", loadedState._configuration.getName());
	}

	@Test
	public void aTabularEditorPreferenceWithItsDefaultDateFormatIsSavedAndLoaded() {
		TabularEditorPreferences preferences = new TabularEditorPreferences();
		preferences.setName("my columns");
		Long id = save("TabularConfiguration", "config", preferences);

		TabularEditorPreferences loaded = (TabularEditorPreferences) load("LoadTabularConfiguration", id).getField("config");
		assertEquals("my columns", loaded.getName());
		// assertSame: the loaded preferences must hold the global format instance itself, not an
		// equal copy.
		assertSame(GlobalDateFormat.getGlobalFormatInstance(), loaded.getDateFormat());

		// one of the formats the editor's preferences offer instead
		preferences.setDateFormat(preferences.getAlternateDateFormats().get(1));
		preferences.setName("my dates");
		// The same object, now renamed, is saved again, and the reply's id is loaded straight
		// away.
		loaded = (TabularEditorPreferences) load("LoadTabularConfiguration", save("TabularConfiguration", "config", preferences)).getField("config");
		assertSame(preferences.getDateFormat(), loaded.getDateFormat());
	}

	@Test
	public void theSettingsExportWritesTheSavedSettingsToFiles() throws Exception {
		CriteriaModel model = new CriteriaModel();
		model.setName("export me");
		// a rule set as the Filtration & Style editor saves it: its rules with their transforms
		CriteriaRule rule = new CriteriaRule("red jobs", model);
		model.setRules(Arrays.asList(rule));
		// The transform is added after setRules; the rule is already in the model's list, so it is
		// saved with it.
		rule.addTransform(new CriteriaTransform(CriteriaModel.BG_COLOR, Color.RED));
		save("CriteriaModel", "model", model);
		UISessionState session = new UISessionState();
		session.setName("export my session");
		save("UISession", "session", session);
		TabularEditorPreferences preferences = new TabularEditorPreferences();
		preferences.setName("export my columns");
		save("TabularConfiguration", "config", preferences);
		// a Gantt setting as the Gantt configuration view saves it: its plot's state, wrapped and named, with
		// its labels under the function model the program sets up
		PlotLabelFunctionModel functions = PlotLabelFunctionModel.getModel();
		PlotLabelFunctionModel.setModel(new LoadingFunctionModel(null));
		GanttPlotState state = new GanttPlotState();
		state._configuration = new GanttConfiguration();
		state._manager = new LabelManager();
		state._yScale = 1.5;
		PlotLabelFunctionModel.setModel(functions);
		UIPluginStateWrapper wrapper = new UIPluginStateWrapper(state);
		wrapper.setName("export my gantt");
		save("GanttConfiguration", "config", wrapper);

		// the export, a program of its own, writes under the RuntimeConfigDir of its config file
		File dir = Files.createTempDirectory("settings").toFile();
		File ini = new File(dir, "export.ini");
		// The ini holds the single line RuntimeConfigDir=<temp dir>; the written files are looked
		// up under that directory.
		Files.write(ini.toPath(), Arrays.asList("RuntimeConfigDir=" + dir.getAbsolutePath()));
		// This runs the java found on the PATH, with this JVM's class path, and passes the URL and
		// credentials as options.
		Process export = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				UISettingsDBToFileConverter.class.getName(), "-config", ini.getAbsolutePath(),
				"-dbUrl", URL, "-dbUsername", "aurora", "-dbPassword", "aurora").redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe; it also
		// serves as the message for each failed assertion below.
		String out = new String(export.getInputStream().readAllBytes());
		assertEquals(out, 0, export.waitFor());
		// The paths follow usersettings_store/<kind>/<user>/<name>.<ext>; "unnamed user" is the
		// folder these saves end up in.
		File written = new File(dir, "usersettings_store/filters/unnamed user/export me.rules");
		assertTrue(out, written.isFile());
		CriteriaModel read = (CriteriaModel) SettingsExportFileHandler.getInstance().readSettingsObject(written);
		assertEquals("export me", read.getName());
		// The red background must survive the database and the file, and it is read from the first
		// transform that applies to BG_COLOR.
		assertEquals(Color.RED, read.getRules().get(0).getFirstApplicableTransform(CriteriaModel.BG_COLOR).getValue());
		File sessionFile = new File(dir, "usersettings_store/sessions/unnamed user/export my session.session");
		assertTrue(out, sessionFile.isFile());
		assertEquals("export my session", ((UISessionState) SettingsExportFileHandler.getInstance().readSettingsObject(sessionFile)).getName());
		File table = new File(dir, "usersettings_store/tableSettings/unnamed user/export my columns.table");
		assertTrue(out, table.isFile());
		assertEquals("export my columns", ((TabularEditorPreferences) SettingsExportFileHandler.getInstance().readSettingsObject(table)).getName());
		File gantt = new File(dir, "usersettings_store/ganttSettings/unnamed user/export my gantt.gantt");
		assertTrue(out, gantt.isFile());
		UIPluginStateWrapper readGantt = (UIPluginStateWrapper) SettingsExportFileHandler.getInstance().readSettingsObject(gantt);
		assertEquals("export my gantt", readGantt.getName());
		assertEquals(1.5, ((GanttPlotState) readGantt.getState())._yScale, 0);
	}

	/**
	 * For example, save("UISession", "session", s) sends RequestSaveUISession and expects
	 * AcceptSaveUISession; on failure the message shows the reply's "exception" field, or "null".
	 */
	private static Long save(String what, String field, Object value) {
		AuroraMessage request = new AuroraMessage("RequestSave" + what);
		request.setField(field, value);
		AuroraMessage reply = ask(request, "Save" + what);
		assertEquals(reply.getField("exception") + "", "AcceptSave" + what, reply.getMsgName());
		return (Long) reply.getField("id");
	}

	@SuppressWarnings("unchecked")
	private static List<String> names(String list) {
		AuroraMessage reply = ask(new AuroraMessage("Request" + list), list);
		assertEquals("Accept" + list, reply.getMsgName());
		List<String> names = new java.util.ArrayList<String>();
		for (SettingsDBEntityInfo info : (List<SettingsDBEntityInfo>) reply.getField("list")) {
			names.add(info.getName());
		}
		return names;
	}

	/**
	 * For example, load("LoadUISession", id) sends RequestLoadUISession with field "id" and
	 * returns the whole reply, so the caller reads the field it needs.
	 */
	private static AuroraMessage load(String load, Long id) {
		AuroraMessage request = new AuroraMessage("Request" + load);
		request.setField("id", id);
		AuroraMessage reply = ask(request, load);
		assertEquals(reply.getField("exception") + "", "Accept" + load, reply.getMsgName());
		return reply;
	}

	/**
	 * A new helper for each call waits on the shared dispatcher for a reply named Accept<suffix>
	 * or Refuse<suffix>.
	 */
	private static AuroraMessage ask(AuroraMessage request, String suffix) {
		return new MessageQueryHelper(_dispatcher, Arrays.asList("Accept" + suffix, "Refuse" + suffix)).sendMessage(request);
	}
}
