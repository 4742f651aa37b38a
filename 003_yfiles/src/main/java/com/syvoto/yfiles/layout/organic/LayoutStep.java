package com.syvoto.yfiles.layout.organic;

/**
 * A step of a run of the organic layout that {@link LayoutData} is applied to.
 */
interface LayoutStep {
}
