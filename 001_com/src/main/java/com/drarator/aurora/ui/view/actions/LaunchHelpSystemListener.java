/*
 * Base listener that opens a help system, either a web address or a local file, in an external
 * viewer. Subclasses supply the address through getHelpUrl. Each launch first runs it through
 * checkAndFixExistence, which passes web addresses through, accepts existing local files, and
 * tries to write a missing local file out from a packaged resource. A null result sends a
 * DisplayWarning message and stops the launch.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class LaunchHelpSystemListener implements ActionListener {

	private final String ERROR_MSG = "Error attempting to launch web browser";

	@Override
	public void actionPerformed(final ActionEvent e) {
		launchHelpSystem();
	}

	protected abstract String getHelpUrl();
	
	public void launchHelpSystem() { 
		launchHelpSystem(getHelpUrl());
	}
	
	public void launchHelpSystem(String helpSystemUrl) {
		// The checked path replaces the argument, since it is null after a failed lookup.
		helpSystemUrl = checkAndFixExistenceWithFeedback(helpSystemUrl);
		if (helpSystemUrl == null) {
			return;
		}
	
		GuiUtil.launchExternalUrl(helpSystemUrl);
	}
	
	public void launchHelpSystemSubPage(String helpSystemUrl, final String subPage) {
		helpSystemUrl = checkAndFixExistenceWithFeedback(helpSystemUrl);
		if (helpSystemUrl == null) {
			return;
		}
		
		final String osName = System.getProperty("os.name");
		// On Windows a path ending in "chm" is opened at the sub-page with hh.exe, using the form
		// "file::page", for example "Manual.chm::intro.htm".
		if (osName.startsWith("Windows") && helpSystemUrl.endsWith("chm")) {
			final String fullUrl = helpSystemUrl + "::" + subPage;
			try {
				Runtime.getRuntime().exec(new String[] { "hh.exe", fullUrl });
				return;
			} catch (IOException e) {
				e.printStackTrace();
				// fall through and use the URL
			}
		}
		// Reached on other systems, for non-chm addresses, or when hh.exe could not be started;
		// the whole help is opened instead.
		System.out.println("WARNING: could not display sub-page " + subPage + " (not supported on " + osName + ")");
		launchHelpSystem(helpSystemUrl);
	}
	
	protected String checkAndFixExistenceWithFeedback(String helpSystemUrl) {
		helpSystemUrl = checkAndFixExistence(helpSystemUrl);
		if (helpSystemUrl == null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("directions", "Could not find help file to display.");
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage("DisplayWarning", params));
			return null;
		}
		return helpSystemUrl;
	}
	
	/**
	 * A null address from a subclass ends here as not found.
	 */
	protected String checkAndFixExistence(String helpSystemUrl) {
		if (helpSystemUrl == null) {
			return null;
		}
		// Anything starting with "http", including https, is returned without a check.
		if (!helpSystemUrl.startsWith("http")) {
			// local file
			boolean exists = new File(helpSystemUrl).exists();
			if (exists) {
				return helpSystemUrl;
			} else if (!FileManager.generalizedResourceExists(helpSystemUrl)) {
				return null;
			} else { // in resource file but not extracted
				System.out.println("Trying to extract help file " + helpSystemUrl);
				InputStream is = FileManager.generalizedGetStream(helpSystemUrl);
				OutputStream output = null;
				try {
					// The resource is read fully and written to the same path, so the file check
					// after this block can find it.
					byte[] content = FileTransmitter.extractFileContent(is);
					if (content == null) {
						System.out.println("WARNING: was not able to extract file content from " + helpSystemUrl);
					} else {
						FileReceiver.writeBytesToFile(helpSystemUrl, content);
						File outputTarget = new File(helpSystemUrl);
						System.out.println("Wrote file " + outputTarget.getAbsolutePath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						is.close();
						if (output != null) output.close();
					} catch (Exception e) {}
				}
				// Success is judged by the file existing after extraction, so a failed read or
				// write still ends in null.
				exists = new File(helpSystemUrl).exists();
				if (!exists) {
					System.out.println("WARNING: failed to extract " + helpSystemUrl);
					return null;
				} else {	
					return helpSystemUrl;
				}
			}
		} else {
			return helpSystemUrl;
		}
	}
}
