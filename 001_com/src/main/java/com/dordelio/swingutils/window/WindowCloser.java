package com.dordelio.swingutils.window;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Usage: new WindowCloser(window).setConfirmCloseFn(confirmCloseFn).initialize()
 *
 */
public class WindowCloser {

	private Window window;
	private Supplier<Boolean> confirmCloseFn;
	private Runnable windowClosedCallback;
	private boolean exitApplicationOnClose = false;
	private boolean exitArmed = false;

	public WindowCloser(Window window) {
		this.window = window;
	}
	
	/**
	 * Consult the user before the window closes (before disposing the window),
	 * especially when they use the X button.
	 * <p>
	 * WindowAdapter.windowClosing is used to catch the case where the user
	 * uses X. For trigger buttons, a window closing event is dispatched to reach
	 * the same WindowAdapter.
	 */
	public WindowCloser setConfirmCloseFn(Supplier<Boolean> confirmCloseFn) {
		this.confirmCloseFn = confirmCloseFn;
		return this;
	}

	/**
	 * Sets a callback that is run after the window has been closed, for
	 * cleanup.
	 */
	public WindowCloser setWindowClosedCallback(Runnable windowClosedCallback) {
		this.windowClosedCallback = windowClosedCallback;
		return this;
	}

	public WindowCloser exitApplicationOnClose() {
		this.exitApplicationOnClose = true;
		return this;
	}

	public WindowCloser addTriggerButton(JButton button) {
		// Routes the button through the same closing path as the X button, so the confirmation
		// applies to both.
		button.addActionListener(evt -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		return this;
	}

	public void initialize() {
		// The window must be a JFrame or JDialog; any other Window type throws ClassCastException.
		setDefaultCloseOperation(window, JFrame.DO_NOTHING_ON_CLOSE);
		window.addWindowListener(new MyWindowAdapter());
	}

	private void tryClose() {
		if (confirmCloseFn != null && !confirmCloseFn.get()) {
			return;
		}
		if (exitApplicationOnClose) {
			// Exit is armed only after the user confirms, so a cancelled close never ends the
			// application.
			exitArmed = true;
		}
		// dispose fires windowClosed, which runs the cleanup callback.
		window.dispose();
	}

	private static void setDefaultCloseOperation(Window window, int operation) {
		if (window instanceof JFrame) {
			((JFrame) window).setDefaultCloseOperation(operation);
		} else {
			((JDialog) window).setDefaultCloseOperation(operation);
		}
	}

	private class MyWindowAdapter extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent evt) {
			tryClose();
		}

		@Override
		public void windowClosed(WindowEvent evt) {
			// Runs only when the window is actually disposed, not when closing is vetoed.
			if (windowClosedCallback != null) {
				windowClosedCallback.run();
			}
			if (exitArmed) {
				System.exit(0);
			}
		}
	}
}
