/*
 * Runtime-visible type annotation read by NameMap; each listed class name maps forward to the
 * annotated converter class, with no reverse entry.
 */
package com.drarator.aurora.filing.filer.conversions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConvertedPreviousVersion {
	public String[] value();
}
