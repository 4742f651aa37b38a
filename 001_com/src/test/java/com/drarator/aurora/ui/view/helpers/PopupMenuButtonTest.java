/*
 * Checks that a left-button press sent to a disabled, shown button leaves its popup menu hidden.
 */
package com.drarator.aurora.ui.view.helpers;

import static org.junit.Assert.assertFalse;

import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PopupMenuButtonTest {

	@Test(timeout = 60000)
	public void aPressOnADisabledButtonOpensNoMenu() throws Exception {
		JPopupMenu menu = new JPopupMenu();
		menu.add("Item");
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				PopupMenuButton button = new PopupMenuButton("Display", menu);
				button.setEnabled(false);
				frame.add(button);
				frame.pack();
				frame.setVisible(true);
				// dispatchEvent handles the press synchronously on the event thread, so the menu's
				// visibility can be checked as soon as invokeAndWait returns.
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1,
						false, MouseEvent.BUTTON1));
			});
			assertFalse(menu.isVisible());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
