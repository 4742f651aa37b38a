package com.drarator.aurora.ui.view;

import com.drarator.aurora.messaging.AuroraMessage;

/**
 * Shows the progress of long operations reported by progress messages, and keeps the GUI from
 * being closed while named operations run.
 */
public interface GuiProgressDelegate {

	/**
	 * Handles one progress message: creates, updates or closes the progress display.
	 */
	void updateProgress(AuroraMessage msg);

	/**
	 * Forgets all operations that prevent closing.
	 */
	void resetPreventClose();

	/**
	 * Marks the named operation as running. The GUI must not be closed until it is finished under
	 * the same name.
	 */
	void startPreventCloseOperation(String operationName);

	void finishPreventCloseOperation(String operationName);
}
