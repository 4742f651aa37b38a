/*
 * A Swing action, labelled Close unless another text is given, that disposes the window
 * WindowUtils.getParentWindow finds for the firing event.
 */
package com.dordelio.swingutils.window;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CloseWindowAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public CloseWindowAction() {
		super("Close");
	}

	public CloseWindowAction(String text) {
		super(text);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Window window = WindowUtils.getParentWindow(evt);
		window.dispose();
	}
}
