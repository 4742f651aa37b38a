/*
 * Starts AuroraEntry in a separate child process through LoggingHusk, first printing this husk's
 * PID and naming the child "Aurora (<user.name>)" after the current user.
 */
package com.drarator.aurora;

import com.drarator.aurora.util.LoggingHusk;
import com.drarator.aurora.util.PidUtility;

public class LoggingAuroraEntry
{
    public static void main(String[] args)
    {
        // Print the process id of this husk process
        System.out.println("Husk PID = " + PidUtility.getProcessID());

        String username = System.getProperty("user.name");
        Class auroraClass = AuroraEntry.class;
        String className = auroraClass.getName();
        String nickname = "Aurora ("+username+")";


        LoggingHusk.startProcess(null,
          args, className, nickname, "run_logs", "aurora",
          false);
    }
}
