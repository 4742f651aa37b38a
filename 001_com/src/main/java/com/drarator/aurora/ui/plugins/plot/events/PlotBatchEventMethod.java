package com.drarator.aurora.ui.plugins.plot.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Responds to a batch if all its contained events have been stopped from batching.
 * @see PlotEventHandler
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PlotBatchEventMethod {

}
