/*
 * Starts AuroraEntry as a child JVM, retrying with smaller maximum heap sizes until a launch looks
 * successful. Each attempt builds the command with an -Xmx option via LoggingHusk, starts it and
 * blocks until the child exits. The husk then exits with status 0 whatever the outcome.
 */
package com.drarator.aurora;

import com.drarator.aurora.util.FileHelpers;
import com.drarator.aurora.util.LoggingHusk;
import com.drarator.aurora.util.PidUtility;

import java.util.List;

public class RobustStartAuroraEntry
{
    public static void main(String[] args)
    {
        // Print the process id of this husk process
        System.out.println("Husk PID = " + PidUtility.getProcessID());

        String username = System.getProperty("user.name");
        Class auroraClass = AuroraEntry.class;
        String className = auroraClass.getName();
        String nickname = "Aurora ("+username+")";

        // Try successively smaller maximum heap sizes until one starts up
        int[] vmMaxOptions = new int[] {2500, 1500, 1400, 1300, 1200, 1100, 1050,
              1000, 950, 900, 850, 800, 700, 600, 500};
        // Sizes are tried largest first: if 2500 fails, the next try is -Xmx1500m; if all fifteen
        // fail, the loop simply ends.
        for(int max : vmMaxOptions) {
            if( tryStartAurora(max, args, className, nickname) )
                break;
        }

        System.exit(0);
    }

    /** @return whether it seems like the application started up properly */
    protected static boolean tryStartAurora(int vmMax, String[] args, String clazz, String nickname)
    {
        String vmMemLimit = "-Xmx"+vmMax+"m";
        List<String> output = LoggingHusk.getCommandList(new String[] {vmMemLimit}, args, clazz, nickname);
        Process p = FileHelpers.startProcess(output, null, null,
              "Could not start "+nickname, false, false);
        // A process that could not be launched counts as a failed attempt, so the next size is
        // tried.
        if( p == null )
            return false;

        long start = System.currentTimeMillis();
        try {
            p.waitFor();
        }
        catch( InterruptedException ex ) {
            ex.printStackTrace();
        }

        long end = System.currentTimeMillis();
        // A child that exits within 500 ms is taken as a failed start; one that ran longer counts
        // as started, so no further sizes are tried.
        if( end - start < 500 )
            return false;

        return true;
    }
}
