/*
 * Switches the application-wide date format when fired: the shared global format gets the new
 * backing format, the main GUI is repainted, and a message tells editor panels to reload so their
 * fields show dates in the new format.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

public class GlobalDateFormatListener implements ActionListener {
	private final DateFormat _dateFormat;

	public GlobalDateFormatListener(final DateFormat format) {
		_dateFormat = format;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		GlobalDateFormat.getGlobalFormatInstance().setBackingFormat(_dateFormat);
		GuiFacade.getGui().repaint();
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiForceReloadEditorPanels"));
	}
}
