/*
 * Stores database change logs as .txt files under saved_db_change_logs, resolved against the
 * working directory, and sends a stored log to a server as an msReplyChangeLogMsg carrying its
 * bytes and name. Both public methods go through getFullPath, which turns a bare name into a
 * relative path and refuses names that would land outside that directory.
 */
package com.drarator.aurora.networking.metaserver.database;

import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerInfo;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * ChangeLogHelper saves database change logs to disk and sends them to servers.
 */
public class ChangeLogHelper
{
    /*
     ****************************************
     * Constants
     ****************************************
     */

    private static final String _dateFormat = "yyyy:MM:dd:HH:mm:ss";


    /*
     ****************************************
     * Initialization
     ****************************************
     */

    // makes sure the change log directory exists
    static
    {
    	// Runs once when the class loads, so the directory exists before saveLog writes into it;
    	// mkdirs leaves an existing directory as it is.
    	File dir = new File("saved_db_change_logs//");
		dir.mkdirs();
    }


    /*
     ****************************************
     * Public methods
     ****************************************
     */

    /**
     * Writes the given bytes to the change log file of the given name.
     */
    public static void saveLog(String filename, byte[] fileBytes)
    {
    	String path = getFullPath(filename);
    	// The && keeps convertBytesToFile from running on a refused name, so a refused path and a
    	// failed write both end in the same timestamped warning.
    	boolean success = path != null && FileReceiver.convertBytesToFile(fileBytes, path);

    	if(!success)
    	{
    		String date = new SimpleDateFormat(_dateFormat).format(new ShaiCalendar());
    		System.out.println(String.format("%s %s", date, "WARNING: Failed to save change log for " + filename));
    	}
    }

    /**
     * Sends the change log file of the given name to the given server.
     */
    public static void sendLog(ServerInfo server, String filename)
    {
        if (server == null) return;

        String path = getFullPath(filename);
        if (path == null) return;

        byte[] filebytes = FileTransmitter.convertFileToBytes(path);

        Map<String, Object> data = new HashMap<String, Object>();
        // The filename is sent without the .txt suffix that getFullPath appends.
        data.put("fileBytes", filebytes);
        data.put("filename", filename);
        server.getLink().sendOutgoingMessage(new AuroraMessage(
        		"msReplyChangeLogMsg", data));
    }


    /*
     ***********************************************************************
     * Helper methods
     ***********************************************************************
     */

    private static String getFullPath(String filename)
    {
    	File dir = new File("saved_db_change_logs//");
    	File file = new File(dir, filename + ".txt");
    	try
    	{
    		String dirPath = dir.getCanonicalPath() + File.separator;
    		// The separator added to dirPath makes the prefix test exact: for name ../x the
    		// canonical file lies in the parent directory and fails, and a sibling such as
    		// saved_db_change_logs2 cannot pass just by sharing the leading characters.
    		if (!file.getCanonicalPath().startsWith(dirPath)) return null;
    	}
    	catch (IOException e)
    	{
    		return null;
    	}
    	// Returns the relative form, not the canonical one checked above; for name abc this is
    	// saved_db_change_logs//abc.txt.
    	return "saved_db_change_logs//" + filename + ".txt";
    }
}
