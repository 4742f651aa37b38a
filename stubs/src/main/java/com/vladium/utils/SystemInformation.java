/*
 * Stands for com.vladium.utils.SystemInformation from Vladimir Roubtsov's JavaWorld article code
 * (not on Maven Central), whose process id query was native. Only getProcessID is used; here it
 * reads the id through java.lang.ProcessHandle.
 */
package com.vladium.utils;

/**
 * Information about the running process.
 */
public final class SystemInformation {

    private SystemInformation() {
    }

    /**
     * Returns the operating system id of this process.
     *
     * @return the process id
     */
    public static int getProcessID() {
        return (int) ProcessHandle.current().pid();
    }
}
