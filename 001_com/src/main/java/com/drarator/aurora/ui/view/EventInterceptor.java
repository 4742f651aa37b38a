package com.drarator.aurora.ui.view;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Swallows mouse and key input. Installed on visible glass panes it keeps the user from working
 * in windows while an operation runs.
 */
public class EventInterceptor extends MouseAdapter implements KeyListener {

	/** The shared instance; it is added and removed by identity. */
	public static final EventInterceptor INSTANCE = new EventInterceptor();

	/**
	 * Only INSTANCE can exist, so removing it by identity always finds the listener that was
	 * added.
	 */
	private EventInterceptor() {
	}

	/**
	 * Only clicks, presses and releases are consumed. Motion, wheel, enter and exit keep the empty
	 * MouseAdapter defaults.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		e.consume();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		e.consume();
	}

	@Override
	public void keyTyped(KeyEvent e) {
		e.consume();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		e.consume();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		e.consume();
	}
}
