package com.drarator.aurora.networking.client;

import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.networking.ChildPrograms;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LevelLoadingHelper;

/**
 * The networked client launcher, as a user starts it: the server option read from
 * <user.home>/.config/Aurora/Server Options.txt is chosen in its dialog, the launcher gets the
 * client jar from the MetaServer (ClientJarSupplier, "fatjar location") and starts the client from
 * it, whose window comes up with a session server that the MS has the LLH spawn. The jar here holds
 * the client's config and names the client's classes on the test's class path, where the build's
 * (profile clientjar) holds them itself.
 */
public class AuroraStartupHelperTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private ChildPrograms _programs;

	@After
	public void stop() {
		_programs.stopAll();
	}

	@Test(timeout = 300000)
	public void launcherGetsTheClientJarFromTheMetaServerAndStartsTheClientFromIt() throws Exception {
		_programs = new ChildPrograms(dir.getRoot());
		String runtime = new File("config/runtime").getAbsolutePath();
		_programs.write("config/metaServer.ini", "GUI=false", "UsingDb=false", "MaxIpWaitCycles=0",
				"ExternalBrokerURL=tcp://localhost:61616", "RuntimeConfigDir=" + runtime, "JVM_Max=1024m", "fatjar location=client jar/Aurora_fatjar.jar");
		_programs.write("config/aurora.ini", "ServerURL=tcp://localhost:61616", "LoadingHelperURL=tcp://localhost",
				"SpawnedServerConfig=config/server.ini", "UsingDb=false", "AuroraLibrary=None", "RuntimeConfigDir=" + runtime);
		_programs.write("config/server.ini", "MasterLoader=com.drarator.boeing.BoeingLoaderCore",
				"ServerURL=tcp://localhost:61616", "AuroraLibrary=None", "UsingDb=false", "RuntimeConfigDir=" + runtime);
		_programs.write("home/.config/Aurora/" + ServerOptionHelper.SERVER_OPTION_FILE, "ServerOption=Local=tcp://localhost:61616");
		writeClientJar(new File(dir.getRoot(), "client jar/Aurora_fatjar.jar"), "ClientLoader=com.drarator.boeing.BoeingLoaderUI",
				"ServerURL=tcp://localhost:61616", "AuroraLibrary=None", "UsingDb=false", "RuntimeConfigDir=config/runtime",
				"WindowWidth=1000", "WindowHeight=700", "WindowX=center", "WindowY=center");

		File ms = _programs.start("MS", null, MetaServer.class);
		ChildPrograms.waitFor(ms, "Ready.", 60000);
		_programs.start("LLH", null, LevelLoadingHelper.class);
		ChildPrograms.waitFor(ms, "to available=true", 60000);
		File launcher = _programs.start("launcher", new String[] { "-Duser.home=" + new File(dir.getRoot(), "home") },
				ChooseFirstServer.class);
		ChildPrograms.waitFor(launcher, "Aurora fatjar received", 120000);
		// the client's main window: its tabs complete their initialization
		String output = ChildPrograms.waitFor(launcher, "callCompleteInitialization", 120000);
		assertFalse(output, output.contains("Unable to access jarfile"));
	}

	/** A jar of the client: its main class, its config, and the test's class path for its classes. */
	private static void writeClientJar(File jar, String... clientConfig) throws Exception {
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.put(Attributes.Name.MAIN_CLASS, AuroraEntryClient.class.getName());
		// the working directory (001_com/) for the config files, as the build's jar holds them
		StringBuilder classPath = new StringBuilder(new File("").getAbsoluteFile().toURI().toString());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.append(' ').append(new File(entry).getAbsoluteFile().toURI());
		}
		attributes.put(Attributes.Name.CLASS_PATH, classPath.toString());
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry("runtime/boeing/boeingClientJar.ini"));
			out.write(String.join("\n", clientConfig).getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
	}

	/** Runs the launcher's main and, as its user, chooses the first server option and presses OK. */
	public static class ChooseFirstServer {
		public static void main(String[] args) throws Exception {
			Thread user = new Thread(() -> {
				while (true) {
					try { Thread.sleep(500); } catch (InterruptedException e) { return; }
					for (Window window : Window.getWindows()) {
						JButton ok = window instanceof JDialog && window.isVisible() ? find(window, JButton.class, "OK") : null;
						JList<?> servers = ok == null ? null : find(window, JList.class, null);
						if (servers != null && servers.getModel().getSize() > 0) {
							SwingUtilities.invokeLater(() -> { servers.setSelectedIndex(0); ok.doClick(); });
							return;
						}
					}
				}
			});
			user.setDaemon(true);
			user.start();
			AuroraStartupHelper.main(args);
		}

		private static <T> T find(Component component, Class<T> type, String text) {
			if (type.isInstance(component) && (text == null || text.equals(((JButton) component).getText())))
				return type.cast(component);
			if (component instanceof Container)
				for (Component child : ((Container) component).getComponents()) {
					T found = find(child, type, text);
					if (found != null)
						return found;
				}
			return null;
		}
	}
}
