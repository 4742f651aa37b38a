/*
 * Integration tests that run each database tool's main method against a live database and check
 * the rows, files or output it leaves behind. Each test builds the tables it needs through
 * table(), which records their names so that dropTables() removes them after the test. The sql()
 * and column() helpers open a new connection for every statement. Tests that need the full mapped
 * schema rebuild a second database with modelSchema() and work on it through modelSql() and
 * modelColumn(). System.in and System.out are swapped to feed interactive tools and to capture
 * what they print, and both are restored afterwards.
 */
package com.drarator.aurora.database.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.versioning.DailyRoutineConversionUtility;
import com.drarator.aurora.database.util.versioning.EnumFixUtil;
import com.drarator.aurora.database.util.versioning.IntersectionFilteringDBConversionUtility;
import com.drarator.aurora.database.util.versioning.LabelFontUtil;
import com.drarator.aurora.database.util.versioning.MainTabConversionUtility;
import com.drarator.aurora.database.util.versioning.ObjectModelSavingConversionUtil;
import com.drarator.aurora.filing.filer.VersioningOutputStream;
import com.drarator.aurora.filing.filer.conversions.NameMap;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.database.util.BoeingSchemaExport;
import com.drarator.boeing.database.util.BoeingSchemaUpdate;
import com.drarator.boeing.database.util.ControlStationQueryUtility;
import com.drarator.boeing.database.util.ModelInfoCsLnCleanupUtil;
import com.drarator.boeing.database.util.SetExpirationDates;
import com.drarator.boeing.database.util.SetStaggeredExpirationDates;
import com.drarator.boeing.database.util.versioning.GetRidOfInWork;
import com.drarator.boeing.database.util.versioning.SerializedConversionUtility;
import com.drarator.boeing.database.util.versioning.UserAttributeConversionUtility;
import com.drarator.boeing.model.elements.properties.CsLn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database tools, each run from its main against the stand-in database (build/db.sh, its own
 * database aurora_tools) on the tables its SQL names, in the shape it expects to find them; the tools
 * that read the model's tables run on a second database, aurora_model, made from the schema of the
 * mappings (BoeingSchemaExport, build/db.sh schema). The tools open their session through
 * HibernateUtil without calling its init.
 */
public class DatabaseToolsTest {
	/**
	 * The tools database; connect(), and through it sql(), column() and exists(), always use this
	 * URL with the same credentials as ARGS.
	 */
	private static final String URL = "jdbc:mariadb://localhost:3307/aurora_tools?nullDatabaseMeansCurrent=true";
	/**
	 * The flag/value pairs passed unchanged to each tool's main.
	 */
	private static final String[] ARGS = { "-dbUrl", URL, "-dbUsername", "aurora", "-dbPassword", "aurora" };
	private static final String MODEL_URL = "jdbc:mariadb://localhost:3307/aurora_model";
	/**
	 * controlStationQuery forwards these six entries one by one as arguments to the separate
	 * process.
	 */
	private static final String[] MODEL_ARGS = { "-dbUrl", MODEL_URL, "-dbUsername", "aurora", "-dbPassword", "aurora" };
	/**
	 * The tables to drop after each test, in drop order. table() puts each new table at the front,
	 * while tables made by a tool are appended by the test. A name listed twice does no harm,
	 * because every drop uses "if exists".
	 */
	private final List<String> _tables = new ArrayList<String>();
	/**
	 * System.in as the test found it, so dropTables can undo the input that the expiration-date
	 * tests install.
	 */
	private final InputStream _in = System.in;

	@BeforeClass
	public static void startDatabase() throws Exception {
		// inheritIO sends the script's output into the test log. A non-zero exit fails the whole
		// class before any test runs.
		ProcessBuilder db = new ProcessBuilder("bash", new File("../build/db.sh").getAbsolutePath()).inheritIO();
		db.environment().put("AURORA_DB_NAME", "aurora_tools");
		assertEquals(0, db.start().waitFor());
	}

	/** The database aurora_model, made anew from the schema of the mappings, as the README says. */
	private static void modelSchema() throws Exception {
		// makeDDLs writes two files into this new temporary directory, but only the create-only
		// file is handed to the script.
		File ddl = java.nio.file.Files.createTempDirectory("schema").toFile();
		new BoeingSchemaExport().makeDDLs("org.mariadb.jdbc.Driver", "org.hibernate.dialect.Oracle10gDialect",
				new File(ddl, "deleteAndCreate.ddl").getPath(), new File(ddl, "createOnly.ddl").getPath());
		// The "schema" argument and the DDL path tell the script to load that file into the
		// database named by AURORA_DB_NAME.
		ProcessBuilder db = new ProcessBuilder("bash", new File("../build/db.sh").getAbsolutePath(), "schema",
				new File(ddl, "createOnly.ddl").getPath()).inheritIO();
		db.environment().put("AURORA_DB_NAME", "aurora_model");
		assertEquals(0, db.start().waitFor());
	}

	@Before
	public void closeTheSessionFactory() {
		// each tool starts as from the command line, without a session factory
		HibernateUtil.shutdown();
	}

	@After
	public void dropTables() throws SQLException {
		// System.in is restored before the drops, so it is put back even if a drop throws.
		System.setIn(_in);
		// For example, table(A) then table(B) gives [B, A], so B is dropped before A.
		for (String table : _tables) {
			sql("drop table if exists " + table);
		}
	}

	@Test
	public void enumFixUtilStoresTheNamesOfTheRelations() throws Exception {
		// Both relations are stored as lower-case text with spaces. After the tool runs, each must
		// read as its upper-case, underscored form, for example 'job type' becomes JOB_TYPE.
		table("EXCLUSIVITIES (B_ACTIVITY_ID number(10,0), MODEL_ID number(19,0), EXCLUSIVITY_RELATION varchar2(255), EXCLUSIVITY_TARGET blob)");
		sql("insert into EXCLUSIVITIES values (1, 5, 'job type', null)");
		sql("insert into EXCLUSIVITIES values (2, 5, 'resource name', null)");
		EnumFixUtil.main(ARGS);
		assertEquals("JOB_TYPE,RESOURCE_NAME", column("select EXCLUSIVITY_RELATION from EXCLUSIVITIES order by B_ACTIVITY_ID"));
	}

	@Test
	public void dailyRoutineConversionMovesShiftsToDailyRoutines() throws Exception {
		// Routine 7 has one row in each of the three shift tables and two workdays. The tool must
		// turn these into daily routines.
		table("ROUTINES (ROUTINE_ID number(19,0) not null, primary key (ROUTINE_ID))");
		table("WORKDAYS (ROUTINE_ID number(19,0) not null, WORKDAY number(10,0))");
		for (String shift : new String[] { "SHIFT_HOURS", "SHIFT_STARTS", "SHIFT_NAMES" }) {
			table(shift + " (ROUTINE_ID number(19,0) not null, elt varchar2(255), LIST_INDEX number(10,0) not null, primary key (ROUTINE_ID, LIST_INDEX))");
			sql("insert into " + shift + " values (7, 'a', 0)");
		}
		_tables.add("DAILY_ROUTINE_MAP");
		_tables.add("DAILY_ROUTINES");
		sql("insert into ROUTINES values (7)");
		sql("insert into WORKDAYS values (7, 2)");
		sql("insert into WORKDAYS values (7, 3)");
		DailyRoutineConversionUtility.main(ARGS);
		// This query has a single value only when exactly one daily routine was made, which the
		// comparison with SHIFT_NAMES below relies on.
		String dailyRoutine = column("select DAILY_ROUTINE_ID from DAILY_ROUTINES");
		// Each of the two workdays becomes its own map row for routine 7, ordered by day: 2 and
		// then 3.
		assertEquals("7,7", column("select ROUTINE_ID from DAILY_ROUTINE_MAP order by DAY_OF_WEEK"));
		assertEquals("2,3", column("select DAY_OF_WEEK from DAILY_ROUTINE_MAP order by DAY_OF_WEEK"));
		assertEquals(dailyRoutine, column("select DAILY_ROUTINE_ID from SHIFT_NAMES"));
		// The tool must drop WORKDAYS once its rows have been moved.
		assertFalse(exists("WORKDAYS"));
	}

	@Test
	public void intersectionFilteringConversionPutsTheFiltersOnFilterLists() throws Exception {
		table("CRITERIA_COORDINATORS (CRITERIA_COORDINATOR_ID number(19,0) not null, primary key (CRITERIA_COORDINATOR_ID))");
		table("QUERY_FILTERS (QUERY_FILTER_ID number(19,0) not null, CRITERIA_COORDINATOR_ID number(19,0), primary key (QUERY_FILTER_ID))");
		// Adding these at the front drops QUERY_FILTERS first and then FILTER_LISTS, both before
		// CRITERIA_COORDINATORS. The earlier QUERY_FILTERS entry from table() then becomes a
		// no-op.
		_tables.add(0, "FILTER_LISTS");
		_tables.add(0, "QUERY_FILTERS");
		sql("insert into CRITERIA_COORDINATORS values (1)");
		sql("insert into QUERY_FILTERS values (5, 1)");
		sql("insert into QUERY_FILTERS values (6, 1)");
		IntersectionFilteringDBConversionUtility.main(ARGS);
		String filterList = column("select FILTER_LIST_ID from FILTER_LISTS where CRITERIA_COORDINATOR_ID = 1");
		// Filters 5 and 6 share coordinator 1, so both must point at that coordinator's single
		// filter list, for example "8,8" if its list is 8.
		assertEquals(filterList + "," + filterList, column("select FILTER_LIST_ID from QUERY_FILTERS"));
	}

	@Test
	public void labelFontUtilGivesEachLabelFunctionAFont() throws Exception {
		table("LABEL_FUNCTIONS (LABEL_CONFIGURATION_ID number(19,0) not null, elt varchar2(255), LIST_INDEX number(10,0) not null)");
		_tables.add("LABEL_FONTS");
		// Two label functions of configuration 3, at list indexes 0 and 1.
		sql("insert into LABEL_FUNCTIONS values (3, 'name', 0)");
		sql("insert into LABEL_FUNCTIONS values (3, 'duration', 1)");
		LabelFontUtil.main(ARGS);
		// Each index must get a non-null font row in LABEL_FONTS at the same list index.
		assertEquals("0,1", column("select LIST_INDEX from LABEL_FONTS where LABEL_CONFIGURATION_ID = 3 and elt is not null order by LIST_INDEX"));
	}

	@Test
	public void mainTabConversionAddsAMainTabStateToEachPluginPacket() throws Exception {
		table("UI_STATE_PACKETS (UI_STATE_PACKET_ID number(19,0) not null, TYPE varchar2(255), MAINTABSTATE number(19,0))");
		table("UI_PLUGIN_STATES (UI_PLUGIN_STATE_ID number(19,0) not null, PLUGIN_NAME varchar2(255), TAB_TITLE varchar2(255), UI_STATE_PACKET_ID number(19,0), LIST_INDEX number(10,0))");
		_tables.add("MAIN_SCHEDULING_TAB_STATES");
		// Packet 10 is of type 'Plugin' and its MAINTABSTATE is 11, which is the id of the plugin
		// state inserted next.
		sql("insert into UI_STATE_PACKETS values (10, 'Plugin', 11)");
		sql("insert into UI_PLUGIN_STATES values (11, 'Gantt', 'Gantt', 10, 0)");
		MainTabConversionUtility.main(ARGS);
		// The existing 'Gantt' state keeps index 0, and the tool adds an 'Edit' state at index 1.
		assertEquals("Gantt,Edit", column("select TAB_TITLE from UI_PLUGIN_STATES where UI_STATE_PACKET_ID = 10 order by LIST_INDEX"));
		// The new main tab state refers back to plugin state 11.
		assertEquals("11", column("select pluginState from MAIN_SCHEDULING_TAB_STATES"));
		// The main tab state's id must equal the id of the new plugin state at index 1, so the two
		// rows share one id.
		assertEquals(column("select UI_PLUGIN_STATE_ID from UI_PLUGIN_STATES where LIST_INDEX = 1"),
				column("select MAIN_SCHEDULING_TAB_STATE_ID from MAIN_SCHEDULING_TAB_STATES"));
	}

	@Test
	public void objectModelSavingConversionNumbersTheElementsOfEachModel() throws Exception {
		table("MODEL_INFO (MODEL_INFO_ID number(19,0) not null)");
		table("MODEL_ELEMENTS (ELEMENT_ID number(10,0) not null, MODEL_ID number(19,0) not null, LIST_INDEX number(10,0))");
		// Model 4 has two elements whose LIST_INDEX is still null.
		sql("insert into MODEL_INFO values (4)");
		sql("insert into MODEL_ELEMENTS values (20, 4, null)");
		sql("insert into MODEL_ELEMENTS values (21, 4, null)");
		ObjectModelSavingConversionUtil.main(ARGS);
		// The tool must number the elements of each model from 0, here giving 0 and 1.
		assertEquals("0,1", column("select LIST_INDEX from MODEL_ELEMENTS order by LIST_INDEX"));
	}

	@Test
	public void userAttributeConversionSplitsTheAttributeText() throws Exception {
		table("BOEING_ACTIVITIES (B_ACTIVITY_ID number(10,0) not null, B_ACTIVITY_MID number(19,0) not null, USER_ATTRIBUTES varchar2(255))");
		_tables.add("USER_ATTRIBUTES");
		// Pairs are separated by ';' with spaces around it, and each key is split from its value
		// by '.'. Activity 2 has no attributes, so its null must not stop the conversion.
		sql("insert into BOEING_ACTIVITIES values (1, 4, 'color.red ; size.big')");
		sql("insert into BOEING_ACTIVITIES values (2, 4, null)");
		UserAttributeConversionUtility.main(ARGS);
		assertEquals("color=red,size=big", column("select FIRST || '=' || SECOND from USER_ATTRIBUTES where B_ACTIVITY_ID = 1 order by FIRST"));
	}

	@Test
	public void serializedConversionRewritesTheStoredValues() throws Exception {
		// EXCLUSIVITIES and CRITERIA_TRANSFORMS stay empty; they only have to exist for the tool.
		// Row 1 of PROPERTY_HUSKS holds a null value.
		table("EXCLUSIVITIES (B_ACTIVITY_ID number(10,0), MODEL_ID number(19,0), EXCLUSIVITY_RELATION varchar2(255), EXCLUSIVITY_TARGET blob)");
		table("PROPERTY_HUSKS (PROPERTY_HUSK_ID number(19,0) not null, VALUE blob)");
		table("CRITERIA_TRANSFORMS (CRITERIA_RULE_ID number(19,0) not null, LIST_INDEX number(10,0) not null, VALUE blob)");
		sql("insert into PROPERTY_HUSKS values (1, null)");
		// a pair stored under its older class name
		NameMap olderNames = new NameMap() {
			{
				// This name map is what makes VersioningOutputStream write the Pair under the
				// older class name.
				addFromConversionName(Pair.class.getName(), "com.drarator.util.Pair");
			}
		};
		java.io.ByteArrayOutputStream blob = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new VersioningOutputStream(blob, olderNames)) {
			out.writeObject(new Pair<String, String>("job type", "Assembly"));
		}
		// The serialized bytes become the blob of row 2.
		try (Connection c = connect(); java.sql.PreparedStatement insert = c.prepareStatement("insert into PROPERTY_HUSKS values (2, ?)")) {
			insert.setBytes(1, blob.toByteArray());
			insert.executeUpdate();
		}
		// captureOut also echoes the tool's output to the real console, so the log still shows it.
		InputStream out = captureOut(() -> SerializedConversionUtility.main(ARGS));
		assertTrue(new String(out.readAllBytes()).contains("Finished!"));
		try (Connection c = connect(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select VALUE from PROPERTY_HUSKS where PROPERTY_HUSK_ID = 2");
				java.io.ObjectInputStream in = new java.io.ObjectInputStream(rs.next() ? rs.getBinaryStream(1) : null)) {
			// This passes only when Pair's equals compares both parts, here "job type" and
			// "Assembly".
			assertEquals(new Pair<String, String>("job type", "Assembly"), in.readObject());
		}
	}

	@Test
	public void setExpirationDatesExpiresTheModelsSavedByAUserBeforeADate() throws Exception {
		modelInfo();
		// One tab-separated line with a user id, a saved-before date and an expiration date,
		// followed by an exit line that ends the tool's input.
		System.setIn(new ByteArrayInputStream("123456\t01/01/2014\t06/01/2030\nexit\n".getBytes()));
		SetExpirationDates.main(ARGS);
		// Only row 1 matches: it was saved by user 123456 in 2013. Row 2 was saved in 2015, after
		// the cutoff, and row 3 belongs to another user id.
		assertEquals("1", column("select MODEL_INFO_ID from Model_Info where EXPIRATION_DATE = TO_DATE('06/01/2030', 'MM/DD/YYYY')"));
	}

	@Test
	public void setStaggeredExpirationDatesExpiresTheModelsSavedBeforeADate() throws Exception {
		modelInfo();
		// Two lines: the saved-before date, then the date from which expirations are set. Hence
		// the >= in the check below.
		System.setIn(new ByteArrayInputStream("01/01/2014\n06/01/2099\n".getBytes()));
		SetStaggeredExpirationDates.main(ARGS);
		// Rows 1 and 3 were saved in 2013, before the cutoff, whoever saved them.
		assertEquals("1,3", column("select MODEL_INFO_ID from MODEL_INFO where EXPIRATION_DATE >= TO_DATE('06/01/2099', 'MM/DD/YYYY') order by MODEL_INFO_ID"));
		// Row 2 was saved in 2015, so it keeps its null expiration.
		assertEquals("2", column("select MODEL_INFO_ID from MODEL_INFO where EXPIRATION_DATE is null"));
	}

	@Test
	public void modelInfoCsLnCleanupRemovesTheRowsOfDeletedModels() throws Exception {
		modelInfo();
		// Model 9 has no MODEL_INFO row, which modelInfo() fills only with ids 1 to 3.
		table("MODEL_CS_LN_POS_INFO (MODEL_INFO_ID number(19,0) not null, CONTROL_STATION varchar2(255))");
		sql("insert into MODEL_CS_LN_POS_INFO values (1, 'A')");
		sql("insert into MODEL_CS_LN_POS_INFO values (9, 'B')");
		sql("insert into MODEL_CS_LN_POS_INFO values (9, 'C')");
		ModelInfoCsLnCleanupUtil.main(ARGS);
		// Both rows of model 9 are removed, and the row of model 1, which still exists, is kept.
		assertEquals("1", column("select MODEL_INFO_ID from MODEL_CS_LN_POS_INFO"));
	}

	@Test
	public void getRidOfInWorkMakesTheJobsInWorkIdleOrComplete() throws Exception {
		modelSchema();
		// started, with 3 days left as of a day after its start: starts on that day, lasts 3 days
		job(4, 1, "In Work", false, 3.0, "2020-05-04", "2020-05-01", 48.0, 5.0);
		// nothing left known: its safe duration of 48 hours shortens it to 2 days
		job(4, 2, "In Work", false, null, null, null, 48.0, 9.0);
		// finished
		job(4, 3, "In Work", true, null, null, null, 24.0, 2.0);
		// A job already Idle is the control case: the tool must leave its status and its 2 days as
		// they are.
		job(4, 4, "Idle", false, 1.0, "2020-05-04", null, 24.0, 2.0);
		GetRidOfInWork.main(MODEL_ARGS);
		// Only job 3, whose actual end is set, becomes Complete. The other In Work jobs become
		// Idle.
		assertEquals("Idle,Idle,Complete,Idle", modelColumn("select STATUS from BOEING_JOBS order by B_JOB_ID"));
		// Rows come back in job order because job() uses the same id in every table. Job 1 drops
		// from 5 to 3 days and job 2 from 9 to 2, while jobs 3 and 4 keep their 2.
		assertEquals("3,2,2,2", modelColumn("select DAYS_DURATION from SCHEDULABLES order by SCHEDULABLE_ID"));
		// Only job 1 knew its remaining work as of a date, so it is the only one that gets an
		// early start.
		assertEquals("2020-05-04", modelColumn("select to_char(EARLY_START_DATE, 'YYYY-MM-DD') from SCHEDULABLES where EARLY_START_DATE is not null"));
		// job() always inserts ACTUAL_START_SET as 1. The tool clears it for the two jobs turned
		// Idle from In Work, and jobs 3 and 4 keep it.
		assertEquals("0,0,1,1", modelColumn("select ACTUAL_START_SET from BOEING_JOBS order by B_JOB_ID"));
	}

	@Test
	public void databaseCleanupDeletesTheElementsOfModelsThatAreGone() throws Exception {
		modelSchema();
		// Only model 4 has information. Model 9 exists only through its elements, so its rows
		// count as belonging to a deleted model.
		modelSql("insert into MODEL_INFO (MODEL_INFO_ID, NAME) values (?, ?)", 4, "kept");
		job(4, 1, "Idle", false, null, null, null, null, 1.0);
		job(9, 1, "Idle", false, null, null, null, null, 1.0);
		job(9, 2, "Idle", false, null, null, null, null, 1.0);
		// A constraint on job 2 of model 9 must go along with its model.
		modelSql("insert into SCHEDULABLE_CONSTRAINTS (SCHEDULABLE_ID, SCHEDULABLE_MID, LIST_INDEX, CONSTRAINT_ID) values (?, ?, ?, ?)", 2, 9, 0, 1);
		DatabaseCleanupUtil.main(MODEL_ARGS);
		String[] tables = { "MODEL_ELEMENTS", "MODEL_ID", "INHERITABLES", "INHERITABLE_MID", "SCHEDULABLES", "SCHEDULABLE_MID",
				"ACTIVITIES", "ACTIVITY_MID", "BOEING_ACTIVITIES", "B_ACTIVITY_MID", "BOEING_JOBS", "B_JOB_MID" };
		// The array holds pairs of a table and its model-id column, walked two entries at a time.
		// "distinct" collapses every row that is left to a single "4".
		for (int i = 0; i < tables.length; i += 2) {
			assertEquals(tables[i], "4", modelColumn("select distinct " + tables[i + 1] + " from " + tables[i]));
		}
		// An empty result joins to the empty string.
		assertEquals("", modelColumn("select SCHEDULABLE_MID from SCHEDULABLE_CONSTRAINTS"));
	}

	@Test
	public void controlStationQueryListsTheControlStationsOfTheApprovedExecutionModelsOfALine() throws Exception {
		modelSchema();
		// saved as the program saves a model's information
		CoreFacade.setDatabaseUrl(MODEL_URL);
		CoreFacade.setDatabaseUsername("aurora");
		CoreFacade.setDatabasePassword("aurora");
		DatabaseHandler handler = new DatabaseHandler();
		handler.saveModelInfo(modelInfo("A", "approved", new CsLn("41", 5), new CsLn("43", 6), new CsLn("42", 5)));
		handler.saveModelInfo(modelInfo("B", "approved", new CsLn("44", 5)));
		handler.saveModelInfo(modelInfo("C", "in work", new CsLn("41", 5), new CsLn("45", 5)));
		// This closes this process's session factory after the saves. The query tool then runs in
		// a separate process.
		HibernateUtil.shutdown();

		String out = controlStationQuery("41\n5\n");
		// Only A qualifies, so all of its stations are listed, in the order 41, 42, 43, although
		// they were added as 41, 43, 42.
		assertTrue(out, out.endsWith("Associated control stations:\n41\n42\n43\n\n"));
	}

	/**
	 * The control station query, a program of its own, as from the command line: its DatabaseHandler
	 * takes the configuration before anything has initialised Hibernate.
	 */
	private static String controlStationQuery(String input) throws Exception {
		// The child JVM reuses this test's classpath. Error output is merged into standard output,
		// so the one stream carries everything.
		Process tool = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				ControlStationQueryUtility.class.getName(), MODEL_ARGS[0], MODEL_ARGS[1], MODEL_ARGS[2], MODEL_ARGS[3],
				MODEL_ARGS[4], MODEL_ARGS[5]).redirectErrorStream(true).start();
		tool.getOutputStream().write(input.getBytes());
		// Closing the child's standard input gives the tool end of input after the two lines.
		tool.getOutputStream().close();
		// All output is read before waitFor, so the child cannot block on a full pipe. On a
		// non-zero exit, that output becomes the failure message.
		String out = new String(tool.getInputStream().readAllBytes());
		assertEquals(out, 0, tool.waitFor());
		return out;
	}

	@Test
	public void schemaExportWritesTheSchemaOfTheMappings() throws Exception {
		// With no arguments, the export writes its DDL files into the working directory, and
		// read() removes them after reading.
		BoeingSchemaExport.main(new String[0]);
		String ddl = read("acmeCreateOnly.ddl");
		assertTrue(ddl.contains("create table UI_SESSION_STATES (UI_SESSION_STATE_ID number(19,0) not null"));
		assertTrue(ddl.contains("create table ERGONOMIC_PLOT_STATES"));
		// The create script must end its statements with a commit.
		assertTrue(ddl.contains("commit;"));
		assertTrue(read("acmeDeleteAndCreate.ddl").contains("drop table UI_SESSION_STATES"));
	}

	@Test
	public void schemaUpdateWritesWhatTheDatabaseLacks() throws Exception {
		// UI_SESSION_STATES already exists, so the update must create only the tables that are
		// missing.
		table("UI_SESSION_STATES (UI_SESSION_STATE_ID number(19,0) not null, NAME varchar2(255), USER_NAME varchar2(255), primary key (UI_SESSION_STATE_ID))");
		// This tool takes its settings as bare positional arguments: URL, user name, password.
		BoeingSchemaUpdate.main(new String[] { URL, "aurora", "aurora" });
		String ddl = read("acmeSchemaUpdate.ddl");
		assertTrue(ddl.contains("create table UI_STATE_PACKETS"));
		assertFalse(ddl.contains("create table UI_SESSION_STATES"));
	}

	@Test
	public void ddlToSqlForDiagramWritesEveryStatement() throws Exception {
		File ddl = File.createTempFile("schema", ".ddl");
		ddl.deleteOnExit();
		// Two statements, each spread over several lines and closed by ");", so the tool must
		// collect lines until each statement ends.
		java.nio.file.Files.write(ddl.toPath(), ("create table JOBS (\n    JOB_ID number(19,0) not null,\n    primary key (JOB_ID)\n);\n"
				+ "create table FLOWS (\n    FLOW_ID number(19,0) not null,\n    primary key (FLOW_ID)\n);\n").getBytes());
		DDLToSQLForDiagram.main(new String[] { ddl.getPath() });
		String sql = read("forDiagram.sql");
		assertTrue(sql, sql.contains("create table JOBS") && sql.contains("create table FLOWS"));
	}

	private static ModelInfo modelInfo(String name, String status, CsLn... lines) {
		// Every model built here is an execution model. Each control-station/line key maps to an
		// empty set.
		ModelInfo info = new ModelInfo();
		info.setName(name);
		info.setFileStatus(status);
		info.setFileType("execution");
		for (CsLn line : lines) {
			info.getControlStationLineNumbers().put(line, new HashSet<String>());
		}
		return info;
	}

	/** A job of the model, with its rows in the tables of its classes; dates are YYYY-MM-DD. */
	private static void job(long model, int id, String status, boolean ended, Double remaining, String asOf,
			String actualStart, Double safeDuration, Double days) throws SQLException {
		// The same id and model go into every table of the job's class chain, so the rows of one
		// job line up by id.
		modelSql("insert into MODEL_ELEMENTS (ELEMENT_ID, MODEL_ID, NAME) values (?, ?, ?)", id, model, "job" + id);
		modelSql("insert into INHERITABLES (INHERITABLE_ID, INHERITABLE_MID) values (?, ?)", id, model);
		modelSql("insert into SCHEDULABLES (SCHEDULABLE_ID, SCHEDULABLE_MID, DAYS_DURATION) values (?, ?, ?)", id, model, days);
		modelSql("insert into ACTIVITIES (ACTIVITY_ID, ACTIVITY_MID) values (?, ?)", id, model);
		modelSql("insert into BOEING_ACTIVITIES (B_ACTIVITY_ID, B_ACTIVITY_MID, IP_NUMBER, SAFE_DURATION) values (?, ?, ?, ?)",
				id, model, "IP" + id, safeDuration);
		// ACTUAL_START_SET is always 1 in the SQL itself. A null date stays null, and a date given
		// as YYYY-MM-DD becomes a timestamp at midnight.
		modelSql("insert into BOEING_JOBS (B_JOB_ID, B_JOB_MID, STATUS, ACTUAL_START_SET, ACTUAL_END_SET, REMAINING_DURATION, "
				+ "AS_OF_TIME, ACTUAL_START) values (?, ?, ?, 1, ?, ?, ?, ?)", id, model, status, ended, remaining,
				asOf == null ? null : java.sql.Timestamp.valueOf(asOf + " 00:00:00"),
				actualStart == null ? null : java.sql.Timestamp.valueOf(actualStart + " 00:00:00"));
	}

	private static void modelSql(String sql, Object... values) throws SQLException {
		// A connection is opened for each statement and relies on JDBC's default auto-commit, so a
		// tool on its own connection sees the row.
		try (Connection c = DriverManager.getConnection(MODEL_URL, "aurora", "aurora");
				java.sql.PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Values are bound in order to the 1-based parameters.
				s.setObject(i + 1, values[i]);
			}
			s.executeUpdate();
		}
	}

	/** The first column of the rows of the model database, joined by commas. */
	private static String modelColumn(String query) throws SQLException {
		StringBuilder values = new StringBuilder();
		try (Connection c = DriverManager.getConnection(MODEL_URL, "aurora", "aurora"); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(query)) {
			while (rs.next()) {
				// A comma goes before every value except the first. A SQL null is appended as the
				// text "null".
				values.append(values.length() == 0 ? "" : ",").append(rs.getString(1));
			}
		}
		return values.toString();
	}

	private static String read(String file) throws Exception {
		// The path is relative to the working directory, where the tools write their files.
		File written = new File(file);
		try {
			return new String(java.nio.file.Files.readAllBytes(written.toPath()));
		} finally {
			// Deletion happens in a finally block, so the file is removed even when reading it
			// fails.
			written.delete();
			// This also deletes the file named without the prefix, with the following C, D or S
			// lower-cased. For a name without the prefix, such as the diagram file, the same file
			// is deleted twice, which is harmless.
			new File(file.replace("acmeC", "c").replace("acmeD", "d").replace("acmeS", "s")).delete();
		}
	}

	private void modelInfo() throws SQLException {
		// Rows 1 and 2 share a user id. Rows 1 and 3 were saved in 2013 and row 2 in 2015, and
		// none has an expiration yet.
		table("MODEL_INFO (MODEL_INFO_ID number(19,0) not null, NAME varchar2(255), LAST_SAVED_BY varchar2(255), LAST_SAVED_BY_ID varchar2(255), LAST_SAVED_TIME date, EXPIRATION_DATE date)");
		sql("insert into MODEL_INFO values (1, 'old', 'Ann', '123456', TO_DATE('06/01/2013', 'MM/DD/YYYY'), null)");
		sql("insert into MODEL_INFO values (2, 'new', 'Ann', '123456', TO_DATE('06/01/2015', 'MM/DD/YYYY'), null)");
		sql("insert into MODEL_INFO values (3, 'other', 'Bob', '654321', TO_DATE('06/01/2013', 'MM/DD/YYYY'), null)");
	}

	/**
	 * Like Runnable, but may throw checked exceptions, so a tool's main can be passed as a lambda.
	 */
	private interface Run {
		void run() throws Exception;
	}

	private static InputStream captureOut(Run run) throws Exception {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Auto-flush is on, so everything printed reaches the buffer before System.out is
		// restored.
		System.setOut(new java.io.PrintStream(bytes, true));
		try {
			run.run();
		} finally {
			// This restore happens even when the tool throws, so later tests print to the console
			// again.
			System.setOut(out);
		}
		System.out.print(bytes);
		// A new stream over the captured bytes, so the caller can read everything the tool
		// printed.
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private void table(String definition) throws SQLException {
		// The definition must start with the table name followed by a space, for example
		// "EXCLUSIVITIES (…)" gives EXCLUSIVITIES.
		String name = definition.substring(0, definition.indexOf(' '));
		// Any copy left by an earlier run is dropped first, so create does not fail.
		sql("drop table if exists " + name);
		sql("create table " + definition);
		_tables.add(0, name);
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(URL, "aurora", "aurora");
	}

	private static void sql(String sql) throws SQLException {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}

	private static boolean exists(String table) throws SQLException {
		// The tools database is named as the catalog, and the table name is passed in lower case.
		// Any matching row means the table exists.
		try (Connection c = connect(); ResultSet rs = c.getMetaData().getTables("aurora_tools", null, table.toLowerCase(), null)) {
			return rs.next();
		}
	}

	/** The first column of the rows, joined by commas. */
	private static String column(String query) throws SQLException {
		StringBuilder values = new StringBuilder();
		// This is the same joining as modelColumn, but on the tools database.
		try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			while (rs.next()) {
				values.append(values.length() == 0 ? "" : ",").append(rs.getString(1));
			}
		}
		return values.toString();
	}
}
