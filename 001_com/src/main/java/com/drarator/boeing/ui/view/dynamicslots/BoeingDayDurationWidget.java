/*
 * Duration widget fixed to the 1440 (24 times 60) conversion factor, allowing unknown durations.
 */
package com.drarator.boeing.ui.view.dynamicslots;

public class BoeingDayDurationWidget extends BoeingDurationWidget {
    public final static double CONV_FACTOR = 24 * 60;

    public BoeingDayDurationWidget() {
        super(CONV_FACTOR, true);
    }
}
