package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.domain.temporal.TemporalLoaderCore;

/**
 *
 * A custom implementation of LoaderCore for AURORA Api mode.  The only override implementation is that
 * it doesn't initialize the scheduling feedback tracker, since there's no gui that is sending updates
 *
 */
public class ApiLoaderCore extends TemporalLoaderCore {

    /**
     * This implementation overrides the initSchedulingFeedbackTracker method so it doesn't use the usual
     * implementation of sending all schedule updates to the gui.
     */
    @Override
    public void initSchedulingFeedbackTracker() {
        // Do nothing - all we want to do here is just not send schedule updates to anyone
    }
}
