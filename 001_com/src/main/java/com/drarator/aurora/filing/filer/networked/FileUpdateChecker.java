/*
 * Answers requests to check whether a file is up to date. The constructor subscribes to check
 * messages on the dispatcher. Each such message names a local file, a name to save it under and an
 * optional timestamp. The local file's modification time is compared with that timestamp, and a
 * send-update message is dispatched when a newer copy is available.
 */
package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FileUpdateChecker implements Subscriber
{
	public static final String CHECK_FILE_UPDATED_MSG = "CheckFileUpdateStatus";

	public static final String SERVER_FILENAME_PARAM = "server filename";
	public static final String CLIENT_FILENAME_PARAM = "client filename";
	public static final String MODIFIED_PARAM = "last modified";

	public static final String SEND_FILE_UPDATED_MSG = "SendFileUpdate";

	protected Dispatcher _dispatcher;

	public FileUpdateChecker(Dispatcher dispatcher)
	{
		_dispatcher = dispatcher;
		// Only CHECK_FILE_UPDATED_MSG is subscribed, so receiveMsg handles just that message type.
		_dispatcher.subscribe(this, CHECK_FILE_UPDATED_MSG);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg)
	{
		String fileToCheck = (String)msg.getField(SERVER_FILENAME_PARAM);
		String fileToSave = (String)msg.getField(CLIENT_FILENAME_PARAM);
		// A null timestamp means the requester has no copy, and isMoreRecentFileAvailable treats
		// that as outdated.
		Long dateForComparison = (Long)msg.getField(MODIFIED_PARAM);

		System.out.println("Checking file version for " + fileToCheck + (dateForComparison == null ? " (client-side doesn't exist)" : (" (client-side version is " + new ShaiCalendar(new Date(dateForComparison)))));
		if(isMoreRecentFileAvailable(fileToCheck, dateForComparison))
		{
			sendFileUpdate(fileToCheck, fileToSave);
		}

		// Returns true whether or not an update was sent.
		return true;
	}

	protected boolean isMoreRecentFileAvailable(String filename, Long lastModified)
	{
		File file = new File(filename);
		// A missing local file yields false even when lastModified is null, so nothing is sent.
		if(!file.exists())
		{
			System.out.println("WARNING: could not find file " + filename + " for currency comparison");
			return false;
		}
		if(lastModified == null)
		{
			return true;
		}
		long fileLastModified = file.lastModified();
		System.out.println("\tServer-side is from " + new ShaiCalendar(new Date(fileLastModified)));
		// The comparison is strict. A local time of 2000 ms against 1500 sends an update, but
		// equal times do not.
		if(fileLastModified > lastModified)
		{
			return true;
		}
		return false;
	}

	protected void sendFileUpdate(String filename, String fileToSave)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// FILENAME_PARAM carries the local path to read, and REFERENCE_NAME carries the name the
		// requester saves under.
		params.put(FileManager.FILENAME_PARAM, filename);
		params.put(FileManager.REFERENCE_NAME, fileToSave);
		_dispatcher.acceptMsg(new AuroraMessage(SEND_FILE_UPDATED_MSG, params));
	}
}
