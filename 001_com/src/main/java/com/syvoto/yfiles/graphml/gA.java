package com.syvoto.yfiles.graphml;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The obfuscated form of {@link XamlHelper}: marks types and members that exist only to read and
 * write GraphML markup, e.g. markup extensions, converters and their properties.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface gA
{
}
