package com.dordelio.utils;

/**
 * Utility methods for performing Java-specific operations.
 *
 */
public class JavaUtils
{

    /**
     * Prints the specified object to the console, prefixed with the source
     * file and line number of the caller of this method when available.
     * 
     * @param obj the object to print
     */
    public static void enhancedPrintln(Object obj)
    {
        String stackTraceElement = getStackTraceElement();

        if (stackTraceElement == null)
        {
            System.out.println(obj);
        }
        else
        {
            System.out.println(String.format("%s %s", stackTraceElement, obj));
        }
    }

    /**
     * Returns the parenthesized part of the stack trace element for the caller
     * of <code>enhancedPrintln</code> or <code>null</code> if it could not be
     * obtained.
     */
    private static String getStackTraceElement()
    {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length > 3)
        {
            // Index 0 is getStackTrace itself, 1 is this method, 2 is enhancedPrintln and 3 is its
            // caller; calling this from anywhere else shifts the frame.
            StackTraceElement ste = stackTrace[3];
            if (ste != null)
            {
                String text = ste.toString();
                int index = text.indexOf('(');
                if (index != -1)
                {
                    // Keeps only the "(File.java:123)" part of the frame text, dropping the class
                    // and method names.
                    return text.substring(index);
                }
            }
        }

        return null;
    }

}
