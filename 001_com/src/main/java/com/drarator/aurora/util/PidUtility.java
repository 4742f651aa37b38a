package com.drarator.aurora.util;

/**
 * Tells the id of the running process, for log output and for names that must differ between
 * processes.
 */
public class PidUtility
{
    private PidUtility() { }

    /**
     * @return the operating system's id of this process
     * @throws UnsupportedOperationException if the platform cannot tell it
     */
    public static String getProcessID()
    {
        // The pid is returned as decimal text.
        return String.valueOf(ProcessHandle.current().pid());
    }
}
