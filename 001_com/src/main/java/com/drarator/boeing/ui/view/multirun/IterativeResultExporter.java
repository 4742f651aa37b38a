/*
 * Writes tabular results to a file whenever a "DumpResultsMsg" message arrives on the GUI
 * dispatcher. Constructing an instance registers its Messenger subscriber. The subscriber pulls
 * the file name, delimiter, rows and an optional append flag from the message and passes them to
 * export. Write failures are sent to the central exception handler instead of being thrown to the
 * sender.
 */
package com.drarator.boeing.ui.view.multirun;

import au.com.bytecode.opencsv.CSVWriter;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class IterativeResultExporter {
	public static final String TRIGGER_MSG = "DumpResultsMsg";
	public static final String FILENAME_PARAM = "filename";
	public static final String DELIM_PARAM = "delimiter";
	public static final String CONTENT_PARAM = "content"; // List<String[]>
	public static final String APPEND_PARAM = "append"; // Boolean
	
	public IterativeResultExporter() {
		// Each new instance adds another subscriber, so every instance writes the file once per
		// message.
		GuiFacade.getDispatcher().subscribeToMessage(TRIGGER_MSG, new Messenger());
	}
	
	protected class Messenger implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String filename = (String) msg.getField(FILENAME_PARAM);
			char delimiter = (Character)msg.getField(DELIM_PARAM);
			List<String[]> data = (List<String[]>) msg.getField(CONTENT_PARAM);
			try {
				// When the message has no append field, this defaults to false and the file is
				// overwritten.
				Boolean append = msg.getBooleanField(APPEND_PARAM, false);
				export(new File(filename), delimiter, data, append);
			} catch (IOException e) {
				CentralExceptionHandler.forClient().handleException(e);
			}
			// Returns true even when the export failed.
			return true;
		}
	}
	
	public void export(File file, char delimiter, List<String[]> data, boolean append) throws IOException {
		File parentDir = file.getParentFile();
		// Missing parent folders are created first so the FileWriter can open a path in a new
		// directory.
		if (parentDir != null && !parentDir.exists()) {
			parentDir.mkdirs();
		}
		
		// '\0' is opencsv's no-quote character, so cells are written without quotes. Rows end in
		// "\r\n".
		CSVWriter writer = new CSVWriter(new FileWriter(file, append), delimiter, '\0', "\r\n");
		for (String[] row : data) {
			exportRow(writer, row);
		}
		writer.close();
	}
	
	/**
	 * Per-row hook that subclasses can override to change or filter rows before they are written.
	 */
	protected void exportRow(CSVWriter writer, String[] row) {
		writer.writeNext(row);
	}
}
