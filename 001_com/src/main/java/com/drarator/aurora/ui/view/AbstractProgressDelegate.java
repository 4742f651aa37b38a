/*
 * Base for progress delegates that block user input to the main window and to the dialogs and
 * frames listed by DialogManager while work runs. blockWindows shows each glass pane and attaches
 * the shared EventInterceptor for mouse and key events, and unblockWindows reverses both steps.
 * The close-prevention hooks do nothing here.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public abstract class AbstractProgressDelegate implements GuiProgressDelegate {
	public AbstractProgressDelegate() {

	}

	protected void blockWindows() {
		for (Component glassPane : getGlassPaneList()) {
			glassPane.setEnabled(true);
			glassPane.setVisible(true);
			glassPane.addMouseListener(EventInterceptor.INSTANCE);
			glassPane.addKeyListener(EventInterceptor.INSTANCE);
		}
	}

	protected void unblockWindows() {
		for (Component glassPane : getGlassPaneList()) {
			glassPane.setEnabled(false);
			glassPane.setVisible(false);
			glassPane.removeMouseListener(EventInterceptor.INSTANCE);
			glassPane.removeKeyListener(EventInterceptor.INSTANCE);
		} 
	}

	/**
	 * The list is built fresh on each call from the main window plus DialogManager's current
	 * lists, so blocking and unblocking act on the windows registered at that moment.
	 */
	private List<Component> getGlassPaneList() {
		List<Component> glassPaneList = new ArrayList<Component>();
		glassPaneList.add(GuiFacade.getMainWindow().getGlassPane());
		DialogManager dialogManager = DialogManager.getInstance();
		for (JDialog dialog : dialogManager.getDialogsToBlock()) {
			glassPaneList.add(dialog.getGlassPane());
		}
		for (JFrame frame : dialogManager.getFramesToBlock()) {
			glassPaneList.add(frame.getGlassPane());
		}
		return glassPaneList;
	}

	public void resetPreventClose() {
	}

	public void startPreventCloseOperation(String operationName) {
	}

	public void finishPreventCloseOperation(String operationName) {
	}

}
