/*
 * Lets config importers send a finished message to the front end.
 */
package com.drarator.aurora.filing.fileimport.config;

import com.drarator.aurora.messaging.AuroraMessage;

public interface ConfigImportMessagingHelper {
	public void sendMessageToFrontEnd(AuroraMessage message);
}
