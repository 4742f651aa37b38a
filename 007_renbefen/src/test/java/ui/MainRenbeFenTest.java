/*
 * Starts the application's main method on a daemon thread and polls until JavaFX shows a window.
 * It then fires the button labelled Plan and polls the text area until it holds neither nothing
 * nor a "Planning" message. All UI access goes through onFxThread, and the toolkit is shut down at
 * the end.
 */
package ui;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.junit.Assume;
import org.junit.Test;

import renbefen.RenbeFenNC;

/**
 * Without arguments the planner opens its window with the sample domain and problem filled in; its
 * Plan button shows the plan found. Needs a display.
 */
public class MainRenbeFenTest {

	@Test(timeout = 120000)
	public void planButtonShowsThePlanOfTheSample() throws Exception {
		// Without a DISPLAY variable the test is skipped rather than failed.
		Assume.assumeTrue(System.getenv("DISPLAY") != null);
		Thread gui = new Thread(() -> {
			try {
				RenbeFenNC.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "planner window");
		// Daemon, so a window that stays open cannot keep the JVM alive.
		gui.setDaemon(true);
		gui.start();
		try {
			Window window = null;
			while (window == null) {
				Thread.sleep(200);
				try {
					window = onFxThread(() -> Window.getWindows().isEmpty() ? null : Window.getWindows().get(0));
				} catch (IllegalStateException toolkitNotYetStarted) {
					// try again
				}
			}
			final Window shown = window;
			onFxThread(() -> {
				for (Node node : shown.getScene().getRoot().lookupAll(".button")) {
					if ("Plan".equals(((Button) node).getText())) {
						((Button) node).fire();
					}
				}
				return null;
			});
			String text = "";
			// Keeps polling while the plan is not yet shown. The test timeout of 120 seconds
			// bounds this wait.
			while (text.isEmpty() || text.startsWith("Planning")) {
				Thread.sleep(200);
				text = onFxThread(() -> ((TextArea) shown.getScene().getRoot().lookup(".text-area")).getText());
			}
			assertTrue(text, text.startsWith("Plan: ") && text.contains("(unload amb1 "));
		} finally {
			Platform.exit();
		}
	}

	/**
	 * Runs the call on the JavaFX thread and blocks until it is done. A failure inside arrives as
	 * an ExecutionException from get.
	 */
	private static <T> T onFxThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Platform.runLater(task);
		return task.get();
	}
}
