/*
 * Marks a public listener method with the event types it receives; it is retained at runtime for
 * PlotEventHandler's reflective scan.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PlotEventMethod {

	Class<? extends PlotEvent>[] value();
}
