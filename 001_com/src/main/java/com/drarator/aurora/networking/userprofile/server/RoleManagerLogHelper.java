package com.drarator.aurora.networking.userprofile.server;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes text lines to a log file that is opened lazily on first write and kept open until
 * closeLogFile.
 */
public class RoleManagerLogHelper {

    protected FileWriter _fileWriter;

    protected BufferedWriter _bufferedWriter;

    protected PrintWriter _printWriter;

    protected boolean _fileOpenForWriting;

    protected boolean _append = true;

    protected String _targetFile;
    
    public RoleManagerLogHelper(String targetFile) {
        _targetFile = targetFile;
        _fileOpenForWriting = false;
    }


    /**
     * Log a group of lines of error/feedback/event messages to the log file.
     * 
     * @param text
     *            the lines of the messages.
     */
    public void logText(List<String> text) {
        // A null list is ignored. In the single-line overload, a null String is printed as "null".
        if (text == null)
            return;
        // If opening fails, the text is dropped and the next call tries to open again.
        if (!_fileOpenForWriting)
            openFileForWriting();
        if (_fileOpenForWriting) {
            for (String currText : text) {
                _printWriter.println(currText);
            }
            try {
                // Flushing after every call puts each entry in the file at once; flush errors are
                // ignored.
                _printWriter.flush();
                _bufferedWriter.flush();
                _fileWriter.flush();
            } catch (Exception e) {
                // nothing to do about this
            }
        }
    }


    /**
     * Log a line of error/feedback/event message to the log file.
     * 
     * @param text
     *            the line of the message.
     */
    public void logText(String text) {
        if (!_fileOpenForWriting)
            openFileForWriting();
        if (_fileOpenForWriting) {
            _printWriter.println(text);
            try {
                _printWriter.flush();
                _bufferedWriter.flush();
                _fileWriter.flush();
            } catch (Exception e) {
                // nothing to do about this
            }
        }
    }


    /**
     * Open the log file so subsequent logging will be done using the
     * <code>logText</code> method(s).
     */
    protected void openFileForWriting() {
        try {
            // _append is read only when opening and is then reset to true, so truncation happens
            // once, at the next open, and later reopens append again.
            _fileWriter = new FileWriter(_targetFile, _append);
            _append = true;
            _bufferedWriter = new BufferedWriter(_fileWriter);
            _printWriter = new PrintWriter(_bufferedWriter);
        } catch (Exception e) {
            e.printStackTrace();
            // Writers built before the failure are closed without reporting, and the helper stays
            // closed.
            closeFileForWriting(false);
            return;
        }

        _fileOpenForWriting = true;
    }


    /**
     * Clear the current log file (in roughly equivalent terms, overwrite it), so
     * subsequent calls to <code>logText</code> will be stored in an empty
     * file.
     */
    public void restartFile() {
        // Takes effect only at the next open, so call it before the first log call or after
        // closeLogFile.
        _append = false;
    }


    /**
     * @param append
     *            whether subsequent logging operations will use the current log
     *            file for appending, or, for example, will overwrite it.
     */
    public void setFileAppend(boolean append) {
        _append = append;
    }


    /**
     * Closes the log file streams; should be called when logging is finished
     * in order to release the system resources in use.
     */
    public void closeLogFile() {
        closeFileForWriting();
    }


    protected void closeFileForWriting() {
        closeFileForWriting(true);
    }


    /**
     * Closing the PrintWriter already closes the wrapped writers; closing them again has no
     * effect.
     */
    protected void closeFileForWriting(boolean reportExceptions) {
        try {
            if (_printWriter != null)
                _printWriter.close();
            if (_bufferedWriter != null)
                _bufferedWriter.close();
            if (_fileWriter != null)
                _fileWriter.close();
            _printWriter = null;
            _bufferedWriter = null;
            _fileWriter = null;
        } catch (Exception e) {
            if (reportExceptions)
                e.printStackTrace();
        }

        // Marked closed even if closing threw, so the next logText reopens the file.
        _fileOpenForWriting = false;
    }
}
