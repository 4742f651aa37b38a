/*
 * Starts a second JVM that runs ClientSide with this test's classpath and home directory and
 * writes its combined output to a log file. The test passes when that log reports the edit dialog
 * as no longer displayable. ClientSide launches the desktop program on a daemon thread and polls
 * until its main frame shows. Then, on the event thread, it opens an edit dialog for the activity
 * root, finds that dialog among the frame's owned windows and sends it a window-closing event.
 */
package com.drarator.aurora.ui.view;

import static org.junit.Assert.assertTrue;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dialog that edits one element, opened in the desktop program (started as its main starts it,
 * in a JVM of its own, since it makes the GUI's singletons). Needs a display.
 */
public class EditDialogTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 180000)
	public void theTitleBarsCloseControlDisposesTheDialogAsItsCloseButtonDoes() throws Exception {
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		File log = dir.newFile("client.log");
		Process process = new ProcessBuilder(java, "-Duser.home=" + System.getProperty("user.home"), "-cp",
				System.getProperty("java.class.path"), ClientSide.class.getName()).redirectErrorStream(true)
				.redirectOutput(log).start();
		// A client that hangs is killed after 170 seconds, inside the test's 180-second timeout,
		// and the log is still read so a failure shows what the client printed.
		if (!process.waitFor(170, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		String output = new String(Files.readAllBytes(log.toPath()));
		assertTrue(output, output.contains("displayable after closing: false"));
	}

	/** Starts the program, edits the activity root in a dialog and closes it by its title bar's control. */
	public static class ClientSide {
		public static void main(String[] args) throws Exception {
			Thread program = new Thread(() -> AuroraEntry.main(new String[0]), "AuroraEntry.main");
			// A daemon thread never holds the JVM open by itself, and the exit call at the end
			// stops the process either way.
			program.setDaemon(true);
			program.start();
			JFrame main = null;
			while (main == null) {
				Thread.sleep(200);
				for (Frame frame : Frame.getFrames()) {
					if (frame instanceof JFrame && frame.isDisplayable() && frame.isShowing()
							&& ((JFrame) frame).getJMenuBar() instanceof SchedulingMenuBar) {
						main = (JFrame) frame;
					}
				}
			}
			JFrame owner = main;
			Window[] dialog = new Window[1];
			SwingUtilities.invokeAndWait(() -> {
				EditDialog.showEditDialog(owner, GuiFacade.getGuiDataModel(),
						GuiFacade.getGuiDataModel().getRootElement("activity"), "Edit");
				for (Window window : owner.getOwnedWindows()) {
					if (window instanceof EditDialog && window.isShowing()) {
						dialog[0] = window;
					}
				}
				// The closing event is sent inside the same invokeAndWait that opened the dialog,
				// so it is handled before the main thread checks isDisplayable.
				dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
			});
			System.out.println("displayable after closing: " + dialog[0].isDisplayable());
			System.exit(0);
		}
	}
}
