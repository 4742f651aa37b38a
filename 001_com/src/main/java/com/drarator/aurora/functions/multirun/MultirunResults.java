package com.drarator.aurora.functions.multirun;

/**
 * Provide a marker for the multirun results.
 * This should be sub-classed for any further
 * information desired from a set of runs.
 */
public abstract class MultirunResults {

}
