package com.drarator.aurora.networking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.hibernate.exception.GenericJDBCException;
import org.jfree.data.time.Day;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.LoadFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.NetworkingFileMessageConverter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.networking.client.AuroraEntryClient;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.autorun.AutomatedClient;
import com.drarator.aurora.networking.metaserver.gui.MetaServerGuiRemote;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LevelLoadingHelper;
import com.drarator.aurora.networking.userprofile.gui.remote.UserListEditorRemote;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.api.test.ApiSystemTest;
import com.drarator.boeing.database.util.BoeingSchemaExport;
import com.drarator.boeing.interfaces.velocity.vai.VelocityAuroraInterface;

/**
 * The networked programs, each started from its main in a copy of the shipped config and runtime
 * folders, as the README says: a MetaServer and a LevelLoadingHelper with their real brokers, and
 * the clients that open sessions through them (the desktop client, the API driver, AutomatedClient, a
 * VAI) and the remote administration tools; the MS on the stand-in database (build/db.sh). Needs a display
 * (the MS window, the client window).
 */
public class NetworkedProgramsTest {

	private static final String USER = System.getProperty("user.name");

	private static File _dir;
	private static Process _metaServer;
	private static Process _levelLoader;

	@BeforeClass
	public static void startMetaServerAndLevelLoader() throws Exception {
		_dir = Files.createTempDirectory("networked").toFile();
		FileUtils.copyDirectory(new File("config"), new File(_dir, "config"));
		FileUtils.copyDirectory(new File("runtime"), new File(_dir, "runtime"));
		// the stand-in database (its database aurora_net made from the schema of the mappings), in the MS's keys
		File ddl = Files.createDirectory(new File(_dir, "schema").toPath()).toFile();
		new BoeingSchemaExport().makeDDLs("org.mariadb.jdbc.Driver", "org.hibernate.dialect.Oracle10gDialect",
				new File(ddl, "deleteAndCreate.ddl").getPath(), new File(ddl, "createOnly.ddl").getPath());
		ProcessBuilder db = new ProcessBuilder("bash", new File("../build/db.sh").getAbsolutePath(), "schema",
				new File(ddl, "createOnly.ddl").getPath()).inheritIO();
		db.environment().put("AURORA_DB_NAME", "aurora_net");
		assertEquals(0, db.start().waitFor());
		File ini = new File(_dir, "config/metaServer.ini");
		Files.write(ini.toPath(), new String(Files.readAllBytes(ini.toPath())).replace("UsingDb=false", "UsingDb=true\n"
				+ "DatabaseUrl=jdbc:mariadb://localhost:3307/aurora_net\nDatabaseUser=aurora\nDatabasePassword=aurora").getBytes());
		_metaServer = start("ms", MetaServer.class);
		waitFor("ms", "Ready.", 90);
		_levelLoader = start("llh", LevelLoadingHelper.class);
		waitFor("ms", "Level loading helper connected", 90);
	}

	@AfterClass
	public static void stopAll() throws Exception {
		stop(_levelLoader);
		stop(_metaServer);
		FileUtils.deleteQuietly(_dir);
	}

	/**
	 * A desktop client's session (its server spawned by the LLH, logging through logback) and the
	 * networked API driver's, which lists both; the API session gets its terminology like the
	 * desktop one, so no message handler fails on it.
	 */
	@Test(timeout = 300000)
	public void aClientSessionComesUpAndTheApiDriverListsIt() throws Exception {
		Process client = start("client", AuroraEntryClient.class);
		try {
			waitFor("client", "AuroraEntryClient initialized", 120);
			waitFor("llh", "INFO  c.d.a.n.server.AuroraEntryServer - AuroraEntryServer initialized", 60);

			File input = new File(_dir, "driver.in");
			Files.write(input.toPath(), Arrays.asList("", "", "exit", ""));
			Process driver = builder("driver", ApiSystemTest.class).redirectInput(input).start();
			driver.waitFor(150, TimeUnit.SECONDS);
			stop(driver);
			String out = read("driver");
			assertTrue(out, out.contains("servers running"));
			assertTrue(out, out.contains("My Joinable Session"));
			assertTrue(out, out.contains("\t" + USER + "\n"));
			assertFalse(out, out.contains("NullPointerException"));
		} finally {
			stop(client);
		}
	}

	/**
	 * The user of a new session is its prime user (the MS says so in its client list, sent once right
	 * after it accepts the client): once the window is up with its session sharing access, File > Open
	 * and New are enabled, in the menu and on the toolbar.
	 */
	@Test(timeout = 300000)
	public void thePrimeUserOfAClientSessionCanOpenAndMakeModels() throws Exception {
		Process client = start("menus", ClientMenus.class);
		try {
			waitFor("menus", "File > Open and New enabled: ", 180);
			String out = read("menus");
			assertTrue(out, out.contains("Received client list update"));
			assertTrue(out, out.contains("File > Open and New enabled: true"));
		} finally {
			stop(client);
		}
	}

	/**
	 * Starts the client from its main and prints whether File > Open and New are enabled once its
	 * window has its session sharing access.
	 */
	public static class ClientMenus {
		public static void main(String[] args) throws Exception {
			new Thread(() -> AuroraEntryClient.main(args)).start();
			final boolean[] enabled = new boolean[2];
			for (int wait = 0; wait < 240 && !enabled[1]; wait++) {
				Thread.sleep(250);
				SwingUtilities.invokeAndWait(() -> {
					SchedulingMenuBar menuBar = (SchedulingMenuBar) GuiFacade.getMenuBar();
					enabled[0] |= menuBar != null && menuBar.getMenuItem("View", "Session Sharing") != null;
					enabled[1] = enabled[0] && isEnabled(menuBar.getMenuItem("File", "Open"))
							&& isEnabled(menuBar.getMenuItem("File", "New")) && isEnabled(menuBar.getToolbarButton("Open"))
							&& isEnabled(menuBar.getToolbarButton("New"));
				});
			}
			System.out.println("File > Open and New enabled: " + enabled[1]);
		}

		private static boolean isEnabled(Component component) {
			return component != null && component.isEnabled();
		}
	}

	/**
	 * A message whose list changes while JmsLink writes it still goes out, as the list is then. In the
	 * client, the UI dispatcher hands SetPropertyInfo to the GUI's subscriber on the EDT (PropertyMgr adds
	 * the Flags it had to the message's tabs) before the bridge sends the same message to the server.
	 */
	@Test(timeout = 60000)
	public void aMessageGoesOutWhileItsListChanges() throws Exception {
		CentralExceptionHandler handler = CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT);
		JmsLink receiver = new JmsLink(false, "Test", null, "jms/topic.listChanges", "tcp://localhost:61616", handler);
		JmsLink sender = new JmsLink(false, "Test", "jms/topic.listChanges", null, "tcp://localhost:61616", handler);
		try {
			BlockingQueue<AuroraMessage> received = new LinkedBlockingQueue<AuroraMessage>();
			receiver.subscribe(msg -> received.add(msg), "SetPropertyInfo");
			List<Serializable> list = new ArrayList<Serializable>();
			list.add(new ChangesItsList(list));
			AuroraMessage msg = new AuroraMessage("SetPropertyInfo");
			msg.setField("prop param", list);
			sender.sendOutgoingMessage(msg);
			AuroraMessage got = received.poll(30, TimeUnit.SECONDS);
			assertEquals(2, ((List<?>) got.getField("prop param")).size());
		} finally {
			sender.close();
			receiver.close();
		}
	}

	/** An element that adds to its list the first time it is written, as another thread would meanwhile. */
	private static class ChangesItsList implements Serializable {
		private static final long serialVersionUID = 1L;
		private transient List<Serializable> _list;

		ChangesItsList(List<Serializable> list) {
			_list = list;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			if (_list != null) {
				_list.add("added");
				_list = null;
			}
			out.defaultWriteObject();
		}
	}

	/**
	 * A message is read with the classes that the program's messages hold: a database error comes with the exception
	 * of the library that raised it, while a value of a class that no message holds is left out.
	 */
	@Test(timeout = 60000)
	public void aMessageIsReadWithTheClassesOfTheProgramsMessagesAlone() throws Exception {
		CentralExceptionHandler handler = CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT);
		JmsLink receiver = new JmsLink(false, "Test", null, "jms/topic.classes", "tcp://localhost:61616", handler);
		JmsLink sender = new JmsLink(false, "Test", "jms/topic.classes", null, "tcp://localhost:61616", handler);
		try {
			BlockingQueue<AuroraMessage> received = new LinkedBlockingQueue<AuroraMessage>();
			receiver.subscribe(msg -> received.add(msg), "databaseErrorMsg");
			receiver.subscribe(msg -> received.add(msg), "SetPropertyInfo");
			sender.sendOutgoingMessage(new AuroraMessage("databaseErrorMsg").setFields("exception",
					new GenericJDBCException("could not save", new SQLException("no connection"))));
			assertTrue(received.poll(30, TimeUnit.SECONDS).getField("exception") instanceof GenericJDBCException);
			sender.sendOutgoingMessage(new AuroraMessage("SetPropertyInfo").setFields("prop param", new Day()));
			assertNull(received.poll(30, TimeUnit.SECONDS).getField("prop param"));
		} finally {
			sender.close();
			receiver.close();
		}
	}

	/**
	 * A file that a client sends to its session server is kept there by its name in the folder that the client's
	 * transmitter names for it (tmp/), also when the message names another folder.
	 */
	@Test(timeout = 60000)
	public void aFileSentToTheServerIsKeptInItsFolder() throws Exception {
		Dispatcher dispatcher = new Dispatcher(false, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER));
		new FileReceiver(dispatcher, new LoadFileMessageManipulator(false, false));
		byte[] bytes = "plan".getBytes(StandardCharsets.UTF_8);
		File elsewhere = new File(_dir, "models/plan.cmp");
		dispatcher.acceptMsg(new AuroraMessage("RemoveLoadFile").setFields("file", bytes,
				"checksum", NetworkingFileMessageConverter.checksum(bytes), "retry count", 5,
				FileManager.FILENAME_PARAM, elsewhere.getPath(), FileManager.REFERENCE_NAME, "plan.cmp"));
		dispatcher.dispatchMessages();
		File kept = new File("tmp/plan.cmp");
		try {
			assertFalse(elsewhere.exists());
			assertArrayEquals(bytes, Files.readAllBytes(kept.toPath()));
		} finally {
			kept.delete();
		}
	}

	/** Without -config, AutomatedClient reads config/autoExApiClient.ini and opens its session. */
	@Test(timeout = 180000)
	public void automatedClientWithoutConfigOpensItsSession() throws Exception {
		Process auto = start("auto", AutomatedClient.class);
		try {
			waitFor("auto", "Automated operation listeners finalized", 120);
		} finally {
			stop(auto);
		}
	}

	/**
	 * A desktop client of a user with the record the README makes builds a model (the Projects tree's New Project
	 * Instance and Add Job) and saves it to the MS's database by File > Save As, File > Open's database view lists it,
	 * and it opens again with its job: the client's database requests go to the MS, and its session server reads the
	 * database the LLH hands it.
	 */
	@Test(timeout = 480000)
	public void aClientSavesAModelToTheDatabaseListsItAndOpensIt() throws Exception {
		makeTheFirstUserProfiles();
		Process client = start("dbclient", DatabaseUser.class, "net model", AuroraEntryClient.class.getName());
		try {
			waitFor("dbclient", "Saved net model", 300);
			waitFor("dbclient", "Listed [net model]", 30);
			waitFor("dbclient", "Opened net model with 2 flow(s) and 1 job(s)", 120);
		} finally {
			stop(client);
		}
	}

	/**
	 * A user whose record gives no database access (a regular user otherwise) cannot save to the database: in the
	 * client, File > Save As's file dialog has its Database View disabled, as the MS decided.
	 */
	@Test(timeout = 300000)
	public void aUserWithoutDatabaseAccessCannotSaveToTheDatabase() throws Exception {
		makeTheFirstUserProfiles("UserListRecord clerk = new UserListRecord();", "clerk.setID(\"clerk\");",
				"clerk.setRole(UserAuthority.UserLevel.REGULAR_USER);", "clerk.setProgramCategory(\"BCA\");",
				"clerk.setAccessiblePrograms(List.of(\"787C\"));", "users.addRecord(clerk);");
		Process client = start("nodb", ClientSaveAs.class, "-user", "clerk");
		try {
			waitFor("nodb", "Database View enabled: ", 180);
			String out = read("nodb");
			assertTrue(out, out.contains("Database View enabled: false (Your role is not configured to have database access)"));
		} finally {
			stop(client);
		}
	}

	/**
	 * Starts the client from its main with the arguments given, and once File > Save As is enabled chooses it and
	 * prints whether its file dialog's Database View is enabled, with its tooltip.
	 */
	public static class ClientSaveAs {
		public static void main(String[] args) throws Exception {
			new Thread(() -> AuroraEntryClient.main(args)).start();
			SwingUtilities.invokeLater(((AbstractButton) saveAsOnceEnabled())::doClick);
			AbstractButton[] view = new AbstractButton[1];
			while (view[0] == null) {
				Thread.sleep(250);
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof Dialog && "Save File As".equals(((Dialog) window).getTitle())) {
						view[0] = button(window, "Database View");
					}
				}
			}
			System.out.println("Database View enabled: " + view[0].isEnabled() + " (" + view[0].getToolTipText() + ")");
		}

		/** The client's File > Save As item, once it is enabled. */
		static Component saveAsOnceEnabled() throws Exception {
			Component[] saveAs = new Component[1];
			while (saveAs[0] == null) {
				Thread.sleep(250);
				SwingUtilities.invokeAndWait(() -> {
					SchedulingMenuBar menuBar = (SchedulingMenuBar) GuiFacade.getMenuBar();
					Component item = menuBar == null ? null : menuBar.getMenuItem("File", "Save As...");
					saveAs[0] = item != null && item.isEnabled() ? item : null;
				});
			}
			return saveAs[0];
		}

		private static AbstractButton button(Container container, String text) {
			for (Component child : container.getComponents()) {
				if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
					return (AbstractButton) child;
				}
				AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}

	/**
	 * A client's first File > Save As to a local file saves the model (the file's sca, which its session server writes
	 * into its tmp/ folder, not there yet, and sends the client).
	 */
	@Test(timeout = 300000)
	public void aClientsFirstSaveAsToALocalFileSavesTheModel() throws Exception {
		FileUtils.deleteQuietly(new File(_dir, "tmp"));
		File local = new File(_dir, "net-local.cmp");
		Process client = start("local", ClientSavesToAFile.class, local.getPath());
		try {
			waitFor("local", "Save lock off", 240);
			try (ZipFile saved = new ZipFile(local)) {
				assertNotNull(tail(read("llh")), saved.getEntry("sca"));
			}
		} finally {
			stop(client);
		}
	}

	/** Starts the client from its main and, once File > Save As is enabled, saves the model by it to the local file given. */
	public static class ClientSavesToAFile {
		public static void main(String[] args) throws Exception {
			new Thread(() -> AuroraEntryClient.main(new String[0])).start();
			ClientSaveAs.saveAsOnceEnabled();
			SchedulingMenuBar menuBar = (SchedulingMenuBar) GuiFacade.getMenuBar();
			GuiFacade.getUserPreferences().getSelectedPreferences().setSaveDestination(IoStrategy.FILE);
			FileSaveCoordinator.SavePreferences toFile = new FileSaveCoordinator.SavePreferences();
			toFile.setFullFilePath(args[0]);
			SwingUtilities.invokeLater(() -> menuBar.new SaveAsListener(toFile).actionPerformed(null));
		}
	}

	/** A VAI, started as the VAA starts it, opens its session through runtime/boeing/boeingApiClient.ini. */
	@Test(timeout = 180000)
	public void aVaiOpensItsSession() throws Exception {
		Process vai = start("vai", VelocityAuroraInterface.class, "-server", "tcp://localhost:61616", "-id", "1");
		try {
			waitFor("vai", "Initializing heartbeat lost listener", 120);
			waitFor("ms", "Client auto/VAI1", 30);
		} finally {
			stop(vai);
		}
	}

	/**
	 * With the first user_profiles made as the README says, the administrator opens the remote MS
	 * window, and the remote user-list editor gets as far as the licence check, which refuses
	 * without a licence file.
	 */
	@Test(timeout = 180000)
	public void anAdministratorOpensTheRemoteToolsUpToTheLicenceCheck() throws Exception {
		makeTheFirstUserProfiles();
		Process msGui = start("msgui", MetaServerGuiRemote.class, "-ServerUrl", "tcp://localhost:61616");
		Process editor = start("editor", UserListEditorRemote.class);
		try {
			waitFor("msgui", "Requesting MS status dump", 60);
			waitFor("ms", "aurora_license", 60);
			assertFalse(new File(_dir, "aurora_license").exists());
		} finally {
			stop(msGui);
			stop(editor);
		}
	}

	/**
	 * The first user_profiles, made by the README's jshell lines: the user running the tests (and the records that
	 * the lines given make and add to users).
	 */
	private static void makeTheFirstUserProfiles(String... moreRecords) throws Exception {
		File script = new File(_dir, "admin.jsh");
		List<String> lines = new ArrayList<String>(Arrays.asList(
				"import com.drarator.aurora.networking.userprofile.*;",
				"UserListRecord admin = new UserListRecord();",
				"admin.setID(System.getProperty(\"user.name\"));",
				"admin.setAuroraManager(true);",
				"admin.setUserManager(true);",
				"admin.setRole(UserAuthority.UserLevel.REGULAR_USER);",
				"admin.setDbAccessAuth(UserAuthority.DbAccessAuthority.SAVE_OR_LOAD);",
				"admin.setProgramCategory(\"BCA\");",
				"admin.setAccessiblePrograms(List.of(\"787C\"));",
				"UserListModel users = new UserListModel();",
				"users.addRecord(admin);"));
		lines.addAll(Arrays.asList(moreRecords));
		lines.addAll(Arrays.asList("UserProfileFileHandler.getInstance().saveUserProfiles(users);", "/exit"));
		Files.write(script.toPath(), lines);
		String jshell = new File(new File(System.getProperty("java.home"), "bin"), "jshell").getPath();
		Process make = new ProcessBuilder(jshell, "--class-path", System.getProperty("java.class.path"), script.getPath())
				.directory(_dir).redirectErrorStream(true).redirectOutput(new File(_dir, "jshell.log")).start();
		make.waitFor(60, TimeUnit.SECONDS);
		assertTrue(read("jshell"), new File(_dir, "user_profiles").isFile());
	}

	private static ProcessBuilder builder(String name, Class<?> main, String... args) {
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		List<String> command = new ArrayList<String>(Arrays.asList(java, "-cp", System.getProperty("java.class.path"),
				main.getName()));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).directory(_dir).redirectErrorStream(true)
				.redirectOutput(new File(_dir, name + ".log"));
	}

	private static Process start(String name, Class<?> main, String... args) throws Exception {
		return builder(name, main, args).start();
	}

	private static String read(String name) throws Exception {
		File log = new File(_dir, name + ".log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static void waitFor(String name, String text, int seconds) throws Exception {
		for (int wait = 0; wait < seconds * 2; wait++) {
			if (read(name).contains(text)) {
				return;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("No \"" + text + "\" in " + name + ".log:\n" + tail(read(name)));
	}

	private static String tail(String text) {
		return text.substring(Math.max(0, text.length() - 6000));
	}

	/** Ends the process and what it started (brokers, spawned servers); the MS ignores SIGTERM. */
	private static void stop(Process process) {
		if (process == null) {
			return;
		}
		process.descendants().forEach(ProcessHandle::destroyForcibly);
		process.destroyForcibly();
	}
}
