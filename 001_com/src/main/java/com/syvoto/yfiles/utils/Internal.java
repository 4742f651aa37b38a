package com.syvoto.yfiles.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type or member as internal to the library: it is public only for technical reasons and is
 * not meant to be used by client code.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Internal
{
}
