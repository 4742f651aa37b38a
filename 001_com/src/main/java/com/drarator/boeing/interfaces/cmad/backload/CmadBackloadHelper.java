/*
 * Base for backload helpers: builds stored-procedure calls, logged when VERBOSE is set, and
 * reports legacy compatibility.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.dordelio.database.DatabaseCall;

import java.util.List;

public class CmadBackloadHelper
{
    public static boolean VERBOSE = false;

    protected DatabaseCall createDatabaseCall(String jobBackloadTrigger, List<Object> args)
    {
        if (VERBOSE)
        {
            System.out.println("Invoking backload:");
            System.out.println("\t" + jobBackloadTrigger);
            System.out.println("\t" + args);
        }
        DatabaseCall invokeCmad = new DatabaseCall(jobBackloadTrigger, args);
        return invokeCmad;
    }

    /**
     * Defaults to true; the deletion manager skips resource deletions in legacy mode when this is
     * false.
     */
    public boolean isLegacyCompatible()
    {
        return true;
    }
}
