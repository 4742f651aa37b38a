package com.drarator.aurora.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Runs a main class in a child JVM whose console output is copied to a log file, so that a
 * program started without a console (a "husk" around it) still leaves its output behind.
 */
public class LoggingHusk
{
    /**
     * The Java installation the child runs with (its bin folder holds the java program); null
     * for the one this JVM runs on.
     */
    public static String TARGET_JAVA_DIR = null;

    private LoggingHusk() { }

    /**
     * @return the command that runs the class in a new JVM with this JVM's class path: the java
     * program, the JVM arguments, the class and its arguments; where the JVM arguments hold
     * "-jar JAR" (the client launcher's), the jar's own main class runs, with the arguments
     */
    public static List<String> getCommandList(String[] javaArgs, String[] args, String className,
            String nickname)
    {
        // A set TARGET_JAVA_DIR chooses another installation. When it is null, the child runs on
        // this JVM's own java.home.
        String javaHome = (TARGET_JAVA_DIR != null) ? TARGET_JAVA_DIR : System.getProperty("java.home");
        List<String> command = new ArrayList<String>();
        // File joins the parts with the platform's separator, giving javaHome/bin/java.
        command.add(new File(new File(javaHome, "bin"), "java").getPath());
        if (javaArgs != null)
            command.addAll(Arrays.asList(javaArgs));
        // With "-jar" among the JVM arguments, the jar's manifest picks the main class. Anything
        // added after the jar name would reach the program as its own arguments, so -cp and
        // className are left out. Only a list element that is exactly "-jar" counts.
        if (!command.contains("-jar"))
        {
            command.add("-cp");
            // The child gets this JVM's whole class path, so it loads the same classes.
            command.add(System.getProperty("java.class.path"));
            command.add(className);
        }
        if (args != null)
            command.addAll(Arrays.asList(args));
        // The full command is printed to standard output on every call.
        System.out.println("Command for " + nickname + ": " + command);
        return command;
    }

    /**
     * Starts the class in a child JVM; its output goes to the console and to a log file in
     * logFolder named after the nickname ("MS started ...", as the meta server's log manager
     * expects); logName names the program in the message shown if it cannot be started.
     *
     * @param showPrefix whether output lines are shown with the nickname
     * @return the child process, or null if it could not be started
     */
    public static Process startProcess(String[] javaArgs, String[] args, String className,
            String nickname, String logFolder, String logName, boolean showPrefix)
    {
        // The current directory is kept, logged lines show the time, and no lines are skipped.
        return startProcess(null, javaArgs, args, className, nickname, logFolder, logName, showPrefix,
                true, null);
    }

    /**
     * Like {@link #startProcess(String[], String[], String, String, String, String, boolean)};
     * output lines starting with one of the skip prefixes are dropped.
     */
    public static Process startProcess(String[] javaArgs, String[] args, String className,
            String nickname, String logFolder, String logName, boolean showPrefix, Set<String> skipPrefixes)
    {
        // This is the same as the overload above, except that lines starting with a skip prefix
        // are dropped.
        return startProcess(null, javaArgs, args, className, nickname, logFolder, logName, showPrefix,
                true, skipPrefixes);
    }

    /**
     * Starts the class in a child JVM running in the given directory (null for the current one).
     *
     * @param showPrefix whether output lines are shown with the nickname
     * @param showTime whether the logged lines are shown with the time
     * @param skipPrefixes output lines starting with one of these are dropped; null keeps all
     * @return the child process, or null if it could not be started
     */
    public static Process startProcess(File directory, String[] javaArgs, String[] args, String className,
            String nickname, String logFolder, String logName, boolean showPrefix, boolean showTime,
            Set<String> skipPrefixes)
    {
        ProcessBuilder builder = new ProcessBuilder(getCommandList(javaArgs, args, className, nickname));
        // A null directory leaves the child in this JVM's current directory.
        if (directory != null)
            builder.directory(directory);
        // logName appears only in the failure message.
        return FileHelpers.startProcess(builder, nickname, nickname, logFolder, "Could not start " + logName,
                showPrefix, showTime, skipPrefixes);
    }

    /**
     * Waits until the process has ended, even if this thread is interrupted meanwhile.
     *
     * @return the exit value of the process
     */
    public static int waitForProcessTermination(Process process)
    {
        boolean interrupted = false;
        try
        {
            while (true)
            {
                try
                {
                    // The wait restarts after each interrupt, so this method returns only with the
                    // exit value.
                    return process.waitFor();
                }
                catch (InterruptedException e)
                {
                    // The interrupt is only noted here. Restoring the status now would make the
                    // next waitFor throw again at once.
                    interrupted = true;
                }
            }
        }
        finally
        {
            // This restores the interrupt status that the caught exception cleared, so callers
            // still see it once the wait is over.
            if (interrupted)
                Thread.currentThread().interrupt();
        }
    }
}
