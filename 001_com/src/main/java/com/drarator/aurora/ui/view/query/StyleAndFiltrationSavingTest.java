/*
 * Round-trips a configured UI session through persistence and checks that plot coloration and a
 * tabular expression column survive. Each test runs the same order: createSimpleModel, then the
 * two setup steps, then one persistence round trip, then the two verify steps, all inherited from
 * AbstractStyleAndFiltrationTest and sharing its dataModel; verifying before the round trip would
 * test nothing. The file export and database paths replace dataModel's session state with the one
 * read back.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.persistence.UISessionSaveLoadDefinitions;
import com.drarator.aurora.ui.logic.persistence.UISessionState;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

public class StyleAndFiltrationSavingTest extends AbstractStyleAndFiltrationTest {
	@Test
	public void testFileExportImport() throws Throwable {
		createSimpleModel();
		setUpPlotColoration();
		setUpTabularExpressionColumn();
		exportImportFile();
		verifyPlotColor();
		verifyTabularExpressionColumn();
	}
	
	@Test
	@Ignore
	public void testDatabaseExportImport() throws Throwable {
		createSimpleModel();
		setUpPlotColoration();
		setUpTabularExpressionColumn();
		exportImportDatabase();
		verifyPlotColor();
		verifyTabularExpressionColumn();
	}
	
	@Test
	public void testFileSaveAndLoad() throws Throwable {
		createSimpleModel();
		setUpPlotColoration();
		setUpTabularExpressionColumn();
		saveLoadFile();
		verifyPlotColor();
		verifyTabularExpressionColumn();		
	}
	
	/**
	 * Sends four messages in order, each naming the same temporary file and the FILE I/O strategy:
	 * save, the save name prefixed with "Client", load, then the load name prefixed with "Client".
	 * The loads follow both saves so they read what was just written. The file is removed only
	 * when the JVM exits.
	 */
	private void saveLoadFile() throws Throwable {
		File tempFile = File.createTempFile("aurora_test_save", ".cmp");
		tempFile.deleteOnExit();
		sendMessage(
				message(FileManager.GUI_SAVE_FILE, 
						FileManager.FILENAME_PARAM, tempFile.getPath(),
						FileManager.PRIMARY_IO_STRATEGY, SelectedPreferences.IoStrategy.FILE));
		sendMessage(
				message(new StringBuilder("Client").append(FileManager.GUI_SAVE_FILE).toString(), 
						FileManager.FILENAME_PARAM, tempFile.getPath(),
						FileManager.PRIMARY_IO_STRATEGY, SelectedPreferences.IoStrategy.FILE));
		sendMessage(
				message(FileManager.GUI_LOAD_FILE, 
						FileManager.FILENAME_PARAM, tempFile.getPath(),
						FileManager.PRIMARY_IO_STRATEGY, SelectedPreferences.IoStrategy.FILE));
		sendMessage(
				message(new StringBuilder("Client").append(FileManager.GUI_LOAD_FILE).toString(), 
						FileManager.FILENAME_PARAM, tempFile.getPath(),
						FileManager.PRIMARY_IO_STRATEGY, SelectedPreferences.IoStrategy.FILE));
	}
	
	/**
	 * Writes the session state to a temporary file and reads it back as a new object, so
	 * verification runs against the read-back state. prepareSave runs before the write.
	 */
	protected void exportImportFile() throws FileNotFoundException, IOException, FileConversionException, ClassNotFoundException, InterruptedException, InvocationTargetException {
    	final UISessionSaveLoadDefinitions defns = new UISessionSaveLoadDefinitions();
	    File stateFile = File.createTempFile("aurora_test_session_state", null);
	    stateFile.deleteOnExit();
	    UISessionState sessionState = dataModel.getSessionState();
	    defns.prepareSave(sessionState);
	    SettingsExportFileHandler.getInstance().writeSettingsObject(sessionState, stateFile);
	                
		final UISessionState loadedSessionState = (UISessionState) SettingsExportFileHandler.getInstance().readSettingsObject(stateFile);
		// invokeAndWait runs the reset and completeLoad on the Swing event thread and blocks until
		// they finish, so setSessionState below only sees a fully loaded state.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			UISessionState.clearUIState(); // kind of like a clean reset
			defns.completeLoad(loadedSessionState, null);
		}});
		dataModel.setSessionState(loadedSessionState);
	}
	
	/**
	 * This represents an example flow of how a client would save, load, and delete saved GUI sessions,
	 * run against the back end as a test.
	 */ 
	protected void exportImportDatabase() throws Throwable {
		// Each step builds its message names by prefixing "Request" and "Accept" to the save, load
		// or remove message from the definitions, and asserts that the reply carries the matching
		// Accept name.
		final UISessionSaveLoadDefinitions defns = new UISessionSaveLoadDefinitions();
		UISessionState sessionState = dataModel.getSessionState();
	    defns.prepareSave(sessionState);
	    // simulate setting the names in the save dialog:
	    defns.setUserName("Automated JUnit Test", sessionState);
	    defns.setObjectName(new StringBuilder("aurora_test_session_state").append(System.currentTimeMillis()).toString(), sessionState);
	    
	    // now request save:
	    String requestMsg = new StringBuilder("Request").append(defns.getSaveMessage()).toString();
		String acceptMsg = new StringBuilder("Accept").append(defns.getSaveMessage()).toString();
		String payloadParam = defns.getFieldForMessage();
		AuroraMessage reply = sendMessage(message(requestMsg, payloadParam, sessionState));
		Assert.assertNotNull(reply);
		Assert.assertThat(reply.getMsgName(), CoreMatchers.is(acceptMsg));
		// The id returned by the save is the only handle used for the later load and remove
		// requests.
		Long databaseId = (Long) reply.getField("id");
		Assert.assertNotNull(databaseId);
	    
	    // now request load:
		requestMsg = new StringBuilder("Request").append(defns.getLoadMessage()).toString();
		acceptMsg = new StringBuilder("Accept").append(defns.getLoadMessage()).toString();
		payloadParam = defns.getFieldForMessage();
		reply = sendMessage(message(requestMsg, "id", databaseId));
		Assert.assertNotNull(reply);
		Assert.assertThat(reply.getMsgName(), CoreMatchers.is(acceptMsg));
		// The loaded state is read from the same payload field that carried it in the save
		// request.
		final UISessionState loadedSessionState = (UISessionState) reply.getField(payloadParam);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			UISessionState.clearUIState(); // kind of like a clean reset
			defns.completeLoad(loadedSessionState, null);
		}});
		dataModel.setSessionState(loadedSessionState);
		
		// now request remove:
		requestMsg = new StringBuilder("Request").append(defns.getRemoveMessage()).toString();
		acceptMsg = new StringBuilder("Accept").append(defns.getRemoveMessage()).toString();
		reply = sendMessage(message(requestMsg, "id", databaseId));
		Assert.assertNotNull(reply);
		Assert.assertThat(reply.getMsgName(), CoreMatchers.is(acceptMsg));
	}
}
