/*
 * Loads a registered test file by looking up its path under the file id and sending a GUI
 * load-file message through MessageCommand, which waits for the reply and returns it. The domain
 * model's global FIX_IDENTIFIERS flag is switched off for the load and then set back to its
 * earlier value.
 */
package com.drarator.aurora.testframework.commands;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.testframework.CmpFileRegistry;
import com.drarator.aurora.testframework.FrameworkAssertionFailedException;
import com.drarator.aurora.testframework.TestDefinition;
import com.drarator.aurora.testframework.TestExecutor;
import com.drarator.aurora.testframework.TestFrameworkCore;
import com.drarator.aurora.testframework.TestFrameworkException;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.File;

public class LoadFileCommand implements TestFrameworkCommand<AuroraMessage> {
	private final String _fileId;

	public LoadFileCommand(String fileId) {
		_fileId = fileId;
	}
	public String getFileId() {
		return _fileId;
	}

	@Override
	public AuroraMessage execute(TestFrameworkCore tester, TestDefinition test, TestExecutor executor) throws FrameworkAssertionFailedException, TestFrameworkException {
		// The global flag is saved first so that the load runs with it off and the caller's
		// setting comes back afterwards.
		boolean wasFixIdentifiers = DomainModel.FIX_IDENTIFIERS;
		DomainModel.FIX_IDENTIFIERS = false;
		File outFile = CmpFileRegistry.getFileLocation(_fileId);
		AuroraMessage loadMessage = new AuroraMessage(FileManager.GUI_LOAD_FILE);
		// The load is sent with a file I/O strategy and the path from CmpFileRegistry, so the file
		// id must be registered before this command runs.
		loadMessage.setField("primaryStrategy", SelectedPreferences.IoStrategy.FILE);
		loadMessage.setField(FileManager.FILENAME_PARAM, outFile.getPath());
		MessageCommand msgCommand = new MessageCommand(loadMessage);
		// MessageCommand with no reply type looks up the bookend for the load message itself, so
		// this call blocks only if MessagingKnowledge defines one.
		AuroraMessage loadResult = msgCommand.execute(tester, test, executor);
		DomainModel.FIX_IDENTIFIERS = wasFixIdentifiers;
		return loadResult;
	}

	@Override
	public String toString() {
		return new StringBuilder("Load File ").append(_fileId).toString();
	}
}
