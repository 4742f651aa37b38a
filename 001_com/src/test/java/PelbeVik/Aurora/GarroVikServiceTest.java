package PelbeVik.Aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.networking.ChildPrograms;
import com.drarator.aurora.networking.DatabaseUser;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LevelLoadingHelper;
import com.drarator.boeing.database.util.BoeingSchemaExport;
import com.drarator.boeing.networking.metaserver.BoeingMetaServer;

import PelbeVik.Aurora.testing.BPRTest;

/**
 * The web services as config/server-config.wsdd deploys them in Axis's stand-alone server: a
 * getBuildPlanList request over SOAP reaches the VAA of a BoeingMetaServer (with an LLH, so that
 * the VAA takes requests) and its answer comes back; the build-plan receiver takes a plan.
 */
public class GarroVikServiceTest {

	/**
	 * The Axis server started in each test listens on port 8080; both services the tests call lie
	 * under this path.
	 */
	private static final String SERVICES = "http://localhost:8080/axis/services/";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private ChildPrograms _programs;

	@After
	public void stop() {
		// Runs after each test, passed or failed, and ends every child program that test started.
		_programs.stopAll();
	}

	@Test(timeout = 180000)
	public void buildPlanListRequestReachesTheVaaAndTheReceiverTakesAPlan() throws Exception {
		_programs = new ChildPrograms(dir.getRoot());
		// BuildPlanResponseUrl points the MS at the receiver service of the Axis server started
		// below.
		_programs.write("config/metaServer.ini", "GUI=false", "UsingDb=false", "MaxIpWaitCycles=0",
				"ExternalBrokerURL=tcp://localhost:61616", "BuildPlanResponseUrl=" + SERVICES + "AuroraBuildPlanReceiver");
		_programs.write("config/aurora.ini", "ServerURL=tcp://localhost:61616", "LoadingHelperURL=tcp://localhost",
				"UsingDb=false", "AuroraLibrary=None");
		String wsdd = new File("config/server-config.wsdd").getAbsolutePath();
		// The MS must report "VAA Ready" before the LLH starts, and report the LLH available
		// before Axis starts, so the request below finds a VAA that takes it.
		File ms = _programs.start("MS", null, BoeingMetaServer.class);
		ChildPrograms.waitFor(ms, "VAA Ready", 60000);
		_programs.start("LLH", null, LevelLoadingHelper.class);
		ChildPrograms.waitFor(ms, "to available=true", 60000);
		// The wsdd path is made absolute against this JVM's working folder, since the child may
		// run in another folder.
		File axis = _programs.start("Axis", new String[] { "-Daxis.ServerConfigFile=" + wsdd }, SimpleAxisServer.class, "-p", "8080");
		ChildPrograms.waitFor(axis, "starting up SimpleAxisServer", 30000);

		// no database: the VAA knows no control station and line
		assertEquals("CS_LN_COMBO_NOT_FOUND", getBuildPlanList("CS9", "LN7", null));
		// The MS log shows the request reached it, not only that some answer came back.
		assertTrue(new String(Files.readAllBytes(ms.toPath())).contains("Received build plan list request for CS9, LN7"));

		AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpServiceLocator locator =
				new AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpServiceLocator();
		// The locator's port is pointed at the local Axis server.
		locator.setAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPortEndpointAddress(SERVICES + "AuroraBuildPlanReceiver");
		AuroraBuildPlan plan = new BPRTest().constructTestBuildPlanList(new Aurora_BuildPlanListRequest("CS9", "LN7", null));
		assertNull(locator.getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort().sendBuildPlan(plan));
		String logged = new String(Files.readAllBytes(new File(dir.getRoot(), "buildPlanReceiver.log").toPath()));
		// The receiver logs into the test folder; the logged plan must be the one built for CS9,
		// LN7.
		assertTrue(logged, logged.contains("FADCS9-LN7-9"));
	}

	/**
	 * A BoeingMetaServer on the stand-in database (build/db.sh, its database aurora_vaa made from the
	 * schema of the mappings) that holds an approved execution model of control station 9, line 7 (saved
	 * by the desktop program): the VAA finds the model for the request and starts its build plans, a VAI
	 * loads the model and the build-plan receiver gets its plan.
	 */
	@Test(timeout = 360000)
	public void buildPlanListRequestForAnApprovedExecutionModelInTheDatabaseIsInitiated() throws Exception {
		// The DDL is made from the current mappings, so the database schema matches the code under
		// test.
		File ddl = dir.newFolder("schema");
		new BoeingSchemaExport().makeDDLs("org.mariadb.jdbc.Driver", "org.hibernate.dialect.Oracle10gDialect",
				new File(ddl, "deleteAndCreate.ddl").getPath(), new File(ddl, "createOnly.ddl").getPath());
		ProcessBuilder db = new ProcessBuilder("bash", new File("../build/db.sh").getAbsolutePath(), "schema",
				new File(ddl, "createOnly.ddl").getPath()).inheritIO();
		// aurora_vaa keeps this test's database apart from the one AuroraEntryTest names by
		// default.
		db.environment().put("AURORA_DB_NAME", "aurora_vaa");
		assertEquals(0, db.start().waitFor());
		// Port 3307 is fixed here, while AuroraEntryTest takes it from AURORA_DB_PORT.
		String url = "jdbc:mariadb://localhost:3307/aurora_vaa";

		_programs = new ChildPrograms(dir.getRoot());
		// the shipped configs of the desktop program, the LLH, its session servers and the VAI
		FileUtils.copyDirectory(new File("config"), new File(dir.getRoot(), "config"));
		FileUtils.copyDirectory(new File("runtime"), new File(dir.getRoot(), "runtime"));
		// a model saved to the database by the desktop program (a job of IP number IP1 flagged "is velocity authority",
		// one of IP2 not), made an approved execution model of line 7's station 9
		File ini = new File(dir.getRoot(), "config/aurora.ini");
		// The copied aurora.ini is switched to the database, so the desktop program saves its
		// model there.
		Files.write(ini.toPath(), new String(Files.readAllBytes(ini.toPath())).replace("UsingDb=false", "UsingDb=true\nDatabaseUrl="
				+ url + "\nDatabaseUser=aurora\nDatabasePassword=aurora").getBytes());
		File desktop = _programs.start("Desktop", null, DatabaseUser.class, "line 7", AuroraEntry.class.getName(),
				"IP1=true", "IP2=false");
		ChildPrograms.waitFor(desktop, "Opened line 7", 120000);
		try (Connection c = DriverManager.getConnection(url, "aurora", "aurora")) {
			// The database is new, so every MODEL_INFO row belongs to the one model; all are made
			// approved execution models.
			c.createStatement().executeUpdate("update MODEL_INFO set FILE_STATUS = 'approved', FILE_TYPE = 'execution'");
			c.createStatement().executeUpdate("insert into MODEL_CS_LN_POS_INFO select MODEL_INFO_ID, '9', 7, null from MODEL_INFO");
		}
		// Written once the model is in the database, with UsingDb=true this time.
		_programs.write("config/metaServer.ini", "GUI=false", "UsingDb=true", "DatabaseUrl=" + url,
				"DatabaseUser=aurora", "DatabasePassword=aurora", "MaxIpWaitCycles=0", "JVM_Max=1024m",
				"ExternalBrokerURL=tcp://localhost:61616", "BuildPlanResponseUrl=" + SERVICES + "AuroraBuildPlanReceiver");
		File ms = _programs.start("MS", null, BoeingMetaServer.class);
		ChildPrograms.waitFor(ms, "VAA Ready", 60000);
		_programs.start("LLH", null, LevelLoadingHelper.class);
		ChildPrograms.waitFor(ms, "to available=true", 60000);
		File axis = _programs.start("Axis", new String[] { "-Daxis.ServerConfigFile=" + new File("config/server-config.wsdd")
				.getAbsolutePath() }, SimpleAxisServer.class, "-p", "8080");
		ChildPrograms.waitFor(axis, "starting up SimpleAxisServer", 30000);

		assertEquals("INITIATION_SUCCESSFUL", getBuildPlanList("9", "7", null));
		ChildPrograms.waitFor(ms, "Match=9, 7, line 7", 10000);
		// the VAI loads the model from the database (through the MS and its session server) and sends its plan
		ChildPrograms.waitFor(new File(dir.getRoot(), "buildPlanReceiver.log"), "sendBuildPlan", 180000);

		// the check of the target IP number finds the job of IP2 in the model without the flag (no error refuses it)
		assertEquals("CS_LN_IP_COMBO_NOT_FOUND", getBuildPlanList("9", "7", "IP2"));
		String check = ChildPrograms.waitFor(ms, "IP2 does not exist", 10000);
		// Only the log between the check's start and its result is searched, so exceptions logged
		// earlier do not fail the test.
		check = check.substring(check.indexOf("Checking whether 9, 7, IP2 exists"), check.indexOf("IP2 does not exist"));
		assertFalse(check, check.contains("Exception"));
		// and lets the request for the velocity authority's IP1 pass
		assertEquals("INITIATION_SUCCESSFUL", getBuildPlanList("9", "7", "IP1"));
	}

	/** getBuildPlanList over SOAP, as the outside build-plan system calls it. */
	private static Object getBuildPlanList(String controlStation, String lineNumber, String targetIp) throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL(SERVICES + "GarroVik"));
		call.setOperationName(new QName(AuroraTypes.NAMESPACE, "getBuildPlanList"));
		// The type mappings are registered before the parameter names its request type.
		AuroraTypes.registerTypeMappings(call);
		call.addParameter(new QName("", "buildPlanListRequest"), AuroraTypes.type("Aurora_BuildPlanListRequest"),
				Aurora_BuildPlanListRequest.class, ParameterMode.IN);
		call.setReturnType(Constants.XSD_STRING);
		return call.invoke(new Object[] { new Aurora_BuildPlanListRequest(controlStation, lineNumber, targetIp) });
	}
}
