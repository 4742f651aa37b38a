package com.syvoto.yfiles.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type or member whose name is kept as it is written, e.g. because it is reached by name
 * from outside the library.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface HA
{
}
