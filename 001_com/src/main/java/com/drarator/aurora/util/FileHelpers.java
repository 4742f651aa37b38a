package com.drarator.aurora.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;

/**
 * Starting child processes with their output copied to the console and to a log file, and
 * opening such log files.
 */
public class FileHelpers
{
    /** How long getStartupIssue waits for each stream of the last child to be read. */
    private static final long GOBBLER_JOIN_MS = 2000;

    /**
     * The error and output stream readers of the process started last; they notice JVM startup
     * errors, which the JVM prints to its output stream and the launcher to its error stream.
     */
    private static StreamGobbler _lastErrorGobbler;
    private static StreamGobbler _lastOutputGobbler;

    private FileHelpers() { }

    /**
     * Opens a print stream (flushing each line) to a new file in the folder, creating the folder
     * if needed. Characters that are not allowed in file names on Windows are replaced by "_".
     *
     * @return the stream, or null if the file cannot be created (the reason is printed)
     */
    public static PrintStream constructStreamToFile(String fileName, String folder)
    {
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs())
        {
            System.out.println("Could not create log folder " + dir.getAbsolutePath());
            return null;
        }
        File file = new File(dir, fileName.replaceAll("[\\\\/:*?\"<>|]", "_"));
        try
        {
            return new PrintStream(new FileOutputStream(file), true);
        }
        catch (FileNotFoundException e)
        {
            System.out.println("Could not open log file " + file.getAbsolutePath() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Starts a process and copies its output and error lines to the console and, if a log folder
     * is given, to a file "&lt;name&gt; started &lt;date&gt;.txt" there. Lines are shown with a
     * time and the name, except in the first (console) copy, which carries no time.
     *
     * @param command the program and its arguments
     * @param name shown before each line; also names the log file
     * @param logFolder the folder of the log file, or null for none
     * @param failureMessage printed if the process cannot be started
     * @param showPrefix whether lines are shown with the name
     * @param skipPrefixes lines starting with one of these are dropped (they are logged
     * elsewhere, e.g. by the child's own children); null to keep all lines
     * @return the process, or null if it could not be started
     */
    public static Process startProcess(List<String> command, String name, String logFolder,
            String failureMessage, boolean showPrefix, Set<String> skipPrefixes)
    {
        return startProcess(command, name, logFolder, failureMessage, showPrefix, true, skipPrefixes);
    }

    /**
     * Like {@link #startProcess(List, String, String, String, boolean, Set)}, keeping all lines.
     *
     * @param showTime whether the copies after the first are shown with the time
     */
    public static Process startProcess(List<String> command, String name, String logFolder,
            String failureMessage, boolean showPrefix, boolean showTime)
    {
        return startProcess(command, name, logFolder, failureMessage, showPrefix, showTime, null);
    }

    static Process startProcess(List<String> command, String name, String logFolder,
            String failureMessage, boolean showPrefix, boolean showTime, Set<String> skipPrefixes)
    {
        return startProcess(new ProcessBuilder(command), name, name, logFolder, failureMessage, showPrefix,
                showTime, skipPrefixes);
    }

    /**
     * Starts the process; its lines are shown with the name, and the log file is named after
     * logName.
     */
    public static Process startProcess(ProcessBuilder builder, String name, String logName, String logFolder,
            String failureMessage, boolean showPrefix, boolean showTime, Set<String> skipPrefixes)
    {
        Process process;
        try
        {
            process = builder.start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println(failureMessage);
            return null;
        }

        PrintStream fileStream = null;
        if (logFolder != null)
        {
            fileStream = constructStreamToFile(logName + " started "
                    + new ShaiCalendar().format("MM.dd.yyyy HH.mm") + ".txt", logFolder);
        }
        PrintStream[] outputWriters = (fileStream == null) ? new PrintStream[] { System.out }
                : new PrintStream[] { System.out, fileStream };
        PrintStream[] errorWriters = (fileStream == null) ? new PrintStream[] { System.err }
                : new PrintStream[] { System.err, fileStream };

        String prefix = (name == null) ? "" : name;
        StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), prefix, errorWriters, showPrefix);
        StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), prefix, outputWriters, showPrefix);
        errorGobbler.showTime = showTime;
        outputGobbler.showTime = showTime;
        if (skipPrefixes != null)
        {
            errorGobbler.setSkipPrefixes(skipPrefixes);
            outputGobbler.setSkipPrefixes(skipPrefixes);
        }
        errorGobbler.start();
        outputGobbler.start();
        synchronized (FileHelpers.class)
        {
            _lastErrorGobbler = errorGobbler;
            _lastOutputGobbler = outputGobbler;
        }
        return process;
    }

    /**
     * @return the JVM startup error (e.g. a heap size that cannot be reserved) reported by the
     * process started last, or null if it reported none
     */
    public static String getStartupIssue()
    {
        StreamGobbler[] gobblers;
        synchronized (FileHelpers.class)
        {
            gobblers = new StreamGobbler[] { _lastErrorGobbler, _lastOutputGobbler };
        }
        for (StreamGobbler gobbler : gobblers)
        {
            if (gobbler == null)
                continue;
            try
            {
                gobbler.join(GOBBLER_JOIN_MS);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            if (gobbler.getStartupError() != null)
                return gobbler.getStartupError();
        }
        return null;
    }
}
