/*
 * Keeps the parent's fixed-order defaults and puts the previous start and end prioritizers ahead
 * of every inherited flex default.
 */
package com.drarator.boeing.ui.view.preferences;

public class BoeingStableScheduleSettings extends BoeingScheduleSettings
{
    protected static String[] STABLE_PRIORITY_METHODS = new String[] {
            "previous start prioritizer",
            "previous end prioritizer"};


    protected String[] getDefaultFixedMethods() {
        String[] defaultFixed = super.getDefaultFixedMethods();

        return defaultFixed;
    }

    // stable prioritizers go ahead of the inherited flex ones
    protected String[] getDefaultFlexMethods() {
        String[] defaultFlex = super.getDefaultFlexMethods();

        // A new array is built on each call. With the 17 DEFAULT_FLEX names the result holds 19:
        // the stable names at indexes 0 and 1, and the inherited names at 2 to 18.
        String[] expandedCopy = new String[defaultFlex.length + STABLE_PRIORITY_METHODS.length];
        System.arraycopy(defaultFlex, 0, expandedCopy, STABLE_PRIORITY_METHODS.length, defaultFlex.length);
        for (int ii = 0; ii < STABLE_PRIORITY_METHODS.length; ii++)
            expandedCopy[ii] = STABLE_PRIORITY_METHODS[ii];

        return expandedCopy;
    }
}
