package com.drarator.aurora.database.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.versioning.DailyRoutineConversionUtility;
import com.drarator.aurora.database.util.versioning.EnumFixUtil;
import com.drarator.aurora.database.util.versioning.IntersectionFilteringDBConversionUtility;
import com.drarator.aurora.database.util.versioning.LabelFontUtil;
import com.drarator.aurora.database.util.versioning.MainTabConversionUtility;
import com.drarator.aurora.database.util.versioning.ObjectModelSavingConversionUtil;
import com.drarator.boeing.database.util.BoeingSchemaExport;
import com.drarator.boeing.database.util.BoeingSchemaUpdate;
import com.drarator.boeing.database.util.ControlStationQueryUtility;
import com.drarator.boeing.database.util.ModelInfoCsLnCleanupUtil;
import com.drarator.boeing.database.util.SetExpirationDates;
import com.drarator.boeing.database.util.SetStaggeredExpirationDates;
import com.drarator.boeing.database.util.versioning.SerializedConversionUtility;
import com.drarator.boeing.database.util.versioning.UserAttributeConversionUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database tools, each run from its main against the stand-in database (build/db.sh, its own
 * database aurora_tools) on the tables its SQL names, in the shape it expects to find them. The
 * tools open their session through HibernateUtil without calling its init.
 */
public class DatabaseToolsTest {
	private static final String URL = "jdbc:mariadb://localhost:3307/aurora_tools?nullDatabaseMeansCurrent=true";
	private static final String[] ARGS = { "-dbUrl", URL, "-dbUsername", "aurora", "-dbPassword", "aurora" };
	private final List<String> _tables = new ArrayList<String>();
	private final InputStream _in = System.in;

	@BeforeClass
	public static void startDatabase() throws Exception {
		ProcessBuilder db = new ProcessBuilder("bash", new File("../build/db.sh").getAbsolutePath()).inheritIO();
		db.environment().put("AURORA_DB_NAME", "aurora_tools");
		assertEquals(0, db.start().waitFor());
	}

	@Before
	public void closeTheSessionFactory() {
		// each tool starts as from the command line, without a session factory
		HibernateUtil.shutdown();
	}

	@After
	public void dropTables() throws SQLException {
		System.setIn(_in);
		for (String table : _tables) {
			sql("drop table if exists " + table);
		}
	}

	@Test
	public void enumFixUtilStoresTheNamesOfTheRelations() throws Exception {
		table("EXCLUSIVITIES (B_ACTIVITY_ID number(10,0), MODEL_ID number(19,0), EXCLUSIVITY_RELATION varchar2(255), EXCLUSIVITY_TARGET blob)");
		sql("insert into EXCLUSIVITIES values (1, 5, 'job type', null)");
		sql("insert into EXCLUSIVITIES values (2, 5, 'resource name', null)");
		EnumFixUtil.main(ARGS);
		assertEquals("JOB_TYPE,RESOURCE_NAME", column("select EXCLUSIVITY_RELATION from EXCLUSIVITIES order by B_ACTIVITY_ID"));
	}

	@Test
	public void dailyRoutineConversionMovesShiftsToDailyRoutines() throws Exception {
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
		String dailyRoutine = column("select DAILY_ROUTINE_ID from DAILY_ROUTINES");
		assertEquals("7,7", column("select ROUTINE_ID from DAILY_ROUTINE_MAP order by DAY_OF_WEEK"));
		assertEquals("2,3", column("select DAY_OF_WEEK from DAILY_ROUTINE_MAP order by DAY_OF_WEEK"));
		assertEquals(dailyRoutine, column("select DAILY_ROUTINE_ID from SHIFT_NAMES"));
		assertFalse(exists("WORKDAYS"));
	}

	@Test
	public void intersectionFilteringConversionPutsTheFiltersOnFilterLists() throws Exception {
		table("CRITERIA_COORDINATORS (CRITERIA_COORDINATOR_ID number(19,0) not null, primary key (CRITERIA_COORDINATOR_ID))");
		table("QUERY_FILTERS (QUERY_FILTER_ID number(19,0) not null, CRITERIA_COORDINATOR_ID number(19,0), primary key (QUERY_FILTER_ID))");
		_tables.add(0, "FILTER_LISTS");
		_tables.add(0, "QUERY_FILTERS");
		sql("insert into CRITERIA_COORDINATORS values (1)");
		sql("insert into QUERY_FILTERS values (5, 1)");
		sql("insert into QUERY_FILTERS values (6, 1)");
		IntersectionFilteringDBConversionUtility.main(ARGS);
		String filterList = column("select FILTER_LIST_ID from FILTER_LISTS where CRITERIA_COORDINATOR_ID = 1");
		assertEquals(filterList + "," + filterList, column("select FILTER_LIST_ID from QUERY_FILTERS"));
	}

	@Test
	public void labelFontUtilGivesEachLabelFunctionAFont() throws Exception {
		table("LABEL_FUNCTIONS (LABEL_CONFIGURATION_ID number(19,0) not null, elt varchar2(255), LIST_INDEX number(10,0) not null)");
		_tables.add("LABEL_FONTS");
		sql("insert into LABEL_FUNCTIONS values (3, 'name', 0)");
		sql("insert into LABEL_FUNCTIONS values (3, 'duration', 1)");
		LabelFontUtil.main(ARGS);
		assertEquals("0,1", column("select LIST_INDEX from LABEL_FONTS where LABEL_CONFIGURATION_ID = 3 and elt is not null order by LIST_INDEX"));
	}

	@Test
	public void mainTabConversionAddsAMainTabStateToEachPluginPacket() throws Exception {
		table("UI_STATE_PACKETS (UI_STATE_PACKET_ID number(19,0) not null, TYPE varchar2(255), MAINTABSTATE number(19,0))");
		table("UI_PLUGIN_STATES (UI_PLUGIN_STATE_ID number(19,0) not null, PLUGIN_NAME varchar2(255), TAB_TITLE varchar2(255), UI_STATE_PACKET_ID number(19,0), LIST_INDEX number(10,0))");
		_tables.add("MAIN_SCHEDULING_TAB_STATES");
		sql("insert into UI_STATE_PACKETS values (10, 'Plugin', 11)");
		sql("insert into UI_PLUGIN_STATES values (11, 'Gantt', 'Gantt', 10, 0)");
		MainTabConversionUtility.main(ARGS);
		assertEquals("Gantt,Edit", column("select TAB_TITLE from UI_PLUGIN_STATES where UI_STATE_PACKET_ID = 10 order by LIST_INDEX"));
		assertEquals("11", column("select pluginState from MAIN_SCHEDULING_TAB_STATES"));
		assertEquals(column("select UI_PLUGIN_STATE_ID from UI_PLUGIN_STATES where LIST_INDEX = 1"),
				column("select MAIN_SCHEDULING_TAB_STATE_ID from MAIN_SCHEDULING_TAB_STATES"));
	}

	@Test
	public void objectModelSavingConversionNumbersTheElementsOfEachModel() throws Exception {
		table("MODEL_INFO (MODEL_INFO_ID number(19,0) not null)");
		table("MODEL_ELEMENTS (ELEMENT_ID number(10,0) not null, MODEL_ID number(19,0) not null, LIST_INDEX number(10,0))");
		sql("insert into MODEL_INFO values (4)");
		sql("insert into MODEL_ELEMENTS values (20, 4, null)");
		sql("insert into MODEL_ELEMENTS values (21, 4, null)");
		closesItsSessionAfterCommit(() -> ObjectModelSavingConversionUtil.main(ARGS));
		assertEquals("0,1", column("select LIST_INDEX from MODEL_ELEMENTS order by LIST_INDEX"));
	}

	@Test
	public void userAttributeConversionSplitsTheAttributeText() throws Exception {
		table("BOEING_ACTIVITIES (B_ACTIVITY_ID number(10,0) not null, B_ACTIVITY_MID number(19,0) not null, USER_ATTRIBUTES varchar2(255))");
		_tables.add("USER_ATTRIBUTES");
		sql("insert into BOEING_ACTIVITIES values (1, 4, 'color.red ; size.big')");
		sql("insert into BOEING_ACTIVITIES values (2, 4, null)");
		closesItsSessionAfterCommit(() -> UserAttributeConversionUtility.main(ARGS));
		assertEquals("color=red,size=big", column("select FIRST || '=' || SECOND from USER_ATTRIBUTES where B_ACTIVITY_ID = 1 order by FIRST"));
	}

	@Test
	public void serializedConversionRewritesTheStoredValues() throws Exception {
		table("EXCLUSIVITIES (B_ACTIVITY_ID number(10,0), MODEL_ID number(19,0), EXCLUSIVITY_RELATION varchar2(255), EXCLUSIVITY_TARGET blob)");
		table("PROPERTY_HUSKS (PROPERTY_HUSK_ID number(19,0) not null, VALUE blob)");
		table("CRITERIA_TRANSFORMS (CRITERIA_RULE_ID number(19,0) not null, LIST_INDEX number(10,0) not null, VALUE blob)");
		sql("insert into PROPERTY_HUSKS values (1, null)");
		java.io.ByteArrayOutputStream blob = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(blob)) {
			out.writeObject(new ArrayList<String>(java.util.Arrays.asList("job type", "Assembly")));
		}
		try (Connection c = connect(); java.sql.PreparedStatement insert = c.prepareStatement("insert into PROPERTY_HUSKS values (2, ?)")) {
			insert.setBytes(1, blob.toByteArray());
			insert.executeUpdate();
		}
		InputStream out = captureOut(() -> SerializedConversionUtility.main(ARGS));
		assertTrue(new String(out.readAllBytes()).contains("Finished!"));
		try (Connection c = connect(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select VALUE from PROPERTY_HUSKS where PROPERTY_HUSK_ID = 2");
				java.io.ObjectInputStream in = new java.io.ObjectInputStream(rs.next() ? rs.getBinaryStream(1) : null)) {
			assertEquals(java.util.Arrays.asList("job type", "Assembly"), in.readObject());
		}
	}

	@Test
	public void setExpirationDatesExpiresTheModelsSavedByAUserBeforeADate() throws Exception {
		modelInfo();
		System.setIn(new ByteArrayInputStream("123456\t01/01/2014\t06/01/2030\nexit\n".getBytes()));
		SetExpirationDates.main(ARGS);
		assertEquals("1", column("select MODEL_INFO_ID from Model_Info where EXPIRATION_DATE = TO_DATE('06/01/2030', 'MM/DD/YYYY')"));
	}

	@Test
	public void setStaggeredExpirationDatesExpiresTheModelsSavedBeforeADate() throws Exception {
		modelInfo();
		System.setIn(new ByteArrayInputStream("01/01/2014\n06/01/2099\n".getBytes()));
		SetStaggeredExpirationDates.main(ARGS);
		assertEquals("1,3", column("select MODEL_INFO_ID from MODEL_INFO where EXPIRATION_DATE >= TO_DATE('06/01/2099', 'MM/DD/YYYY') order by MODEL_INFO_ID"));
		assertEquals("2", column("select MODEL_INFO_ID from MODEL_INFO where EXPIRATION_DATE is null"));
	}

	@Test
	public void modelInfoCsLnCleanupRemovesTheRowsOfDeletedModels() throws Exception {
		modelInfo();
		table("MODEL_CS_LN_POS_INFO (MODEL_INFO_ID number(19,0) not null, CONTROL_STATION varchar2(255))");
		sql("insert into MODEL_CS_LN_POS_INFO values (1, 'A')");
		sql("insert into MODEL_CS_LN_POS_INFO values (9, 'B')");
		sql("insert into MODEL_CS_LN_POS_INFO values (9, 'C')");
		ModelInfoCsLnCleanupUtil.main(ARGS);
		assertEquals("1", column("select MODEL_INFO_ID from MODEL_CS_LN_POS_INFO"));
	}

	@Test
	public void controlStationQueryStartsWithoutInit() throws Exception {
		// a program of its own, as from the command line: its DatabaseHandler takes the configuration
		// before anything has initialised Hibernate
		Process tool = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				ControlStationQueryUtility.class.getName(), ARGS[0], ARGS[1], ARGS[2], ARGS[3], ARGS[4], ARGS[5])
				.redirectErrorStream(true).start();
		tool.getOutputStream().write("A\n5\n".getBytes());
		tool.getOutputStream().close();
		String out = new String(tool.getInputStream().readAllBytes());
		assertEquals(out, 0, tool.waitFor());
		assertTrue(out, out.contains("Associated control stations:"));
	}

	@Test
	public void schemaExportWritesTheSchemaOfTheMappings() throws Exception {
		BoeingSchemaExport.main(new String[0]);
		String ddl = read("acmeCreateOnly.ddl");
		assertTrue(ddl.contains("create table UI_SESSION_STATES (UI_SESSION_STATE_ID number(19,0) not null"));
		assertTrue(ddl.contains("create table ERGONOMIC_PLOT_STATES"));
		assertTrue(ddl.contains("commit;"));
		assertTrue(read("acmeDeleteAndCreate.ddl").contains("drop table UI_SESSION_STATES"));
	}

	@Test
	public void schemaUpdateWritesWhatTheDatabaseLacks() throws Exception {
		table("UI_SESSION_STATES (UI_SESSION_STATE_ID number(19,0) not null, NAME varchar2(255), USER_NAME varchar2(255), primary key (UI_SESSION_STATE_ID))");
		BoeingSchemaUpdate.main(new String[] { URL, "aurora", "aurora" });
		String ddl = read("acmeSchemaUpdate.ddl");
		assertTrue(ddl.contains("create table UI_STATE_PACKETS"));
		assertFalse(ddl.contains("create table UI_SESSION_STATES"));
	}

	private static String read(String file) throws Exception {
		File written = new File(file);
		try {
			return new String(java.nio.file.Files.readAllBytes(written.toPath()));
		} finally {
			written.delete();
			new File(file.replace("acmeC", "c").replace("acmeD", "d").replace("acmeS", "s")).delete();
		}
	}

	private void modelInfo() throws SQLException {
		table("MODEL_INFO (MODEL_INFO_ID number(19,0) not null, NAME varchar2(255), LAST_SAVED_BY varchar2(255), LAST_SAVED_BY_ID varchar2(255), LAST_SAVED_TIME date, EXPIRATION_DATE date)");
		sql("insert into MODEL_INFO values (1, 'old', 'Ann', '123456', TO_DATE('06/01/2013', 'MM/DD/YYYY'), null)");
		sql("insert into MODEL_INFO values (2, 'new', 'Ann', '123456', TO_DATE('06/01/2015', 'MM/DD/YYYY'), null)");
		sql("insert into MODEL_INFO values (3, 'other', 'Bob', '654321', TO_DATE('06/01/2013', 'MM/DD/YYYY'), null)");
	}

	private interface Run {
		void run() throws Exception;
	}

	/**
	 * The tool closes its session itself after the commit, which has already closed the
	 * thread-bound session that HibernateUtil gives (as the application's own code expects).
	 */
	private static void closesItsSessionAfterCommit(Run tool) throws Exception {
		try {
			tool.run();
		} catch (org.hibernate.SessionException e) {
			assertEquals("Session was already closed", e.getMessage());
		}
	}

	private static InputStream captureOut(Run run) throws Exception {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(bytes, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		System.out.print(bytes);
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private void table(String definition) throws SQLException {
		String name = definition.substring(0, definition.indexOf(' '));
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
		try (Connection c = connect(); ResultSet rs = c.getMetaData().getTables("aurora_tools", null, table.toLowerCase(), null)) {
			return rs.next();
		}
	}

	/** The first column of the rows, joined by commas. */
	private static String column(String query) throws SQLException {
		StringBuilder values = new StringBuilder();
		try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			while (rs.next()) {
				values.append(values.length() == 0 ? "" : ",").append(rs.getString(1));
			}
		}
		return values.toString();
	}
}
