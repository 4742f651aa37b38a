package com.drarator.boeing.ui.integrations.velocity.replace;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

/**
 * The date mapping asked for before a send to Velocity. The prompt needs the GUI's singletons, so
 * it runs in a JVM of its own, started by this class's main.
 */
public class DateMappingPromptTest {

	@Test(timeout = 120000)
	public void pickingManufacturingStoresTheValueItReplies() throws Exception {
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		Process prompt = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				DateMappingPromptTest.class.getName()).redirectErrorStream(true).start();
		String output = new String(prompt.getInputStream().readAllBytes());
		prompt.waitFor();
		assertTrue(output, output.contains("reply: recovery, stored: recovery"));
	}

	/** The prompt's side: picks "manufacturing" in the dialog and writes the reply and the stored value. */
	public static void main(String[] args) throws Exception {
		MessagingFacade.setUIDispatcher(new Dispatcher(false, CentralExceptionHandler.forClient()));
		new GuiFacade();
		GuiFacade.setGuiDataModel(new SchedulingGuiDataModel(false));
		String[] reply = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			Timer pick = new Timer(100, e -> {
				for (Window window : Window.getWindows()) {
					// The option pane's dialog holds the pane alone.
					if (window.isShowing() && window instanceof JDialog) {
						JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
						pane.setInputValue(DateMappingPrompt.RECOVERY_MAPPING);
						pane.setValue(JOptionPane.OK_OPTION);
						((Timer) e.getSource()).stop();
					}
				}
			});
			pick.start();
			reply[0] = new DateMappingPrompt().queryUserForAttributeSetting();
		});
		System.out.println("reply: " + reply[0] + ", stored: " + VelocityIntegrationAttributeSetter.getAttributeValue(
				GuiFacade.getGuiDataModel().getFileInfo(), "date mapping"));
		System.exit(0);
	}
}
