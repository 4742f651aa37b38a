package com.syvoto.yfiles.graphml;

/**
 * The obfuscated form of the {@link IValueSerializerContext}: the context in which values are
 * converted to and from their string form.
 */
public interface OA extends IValueSerializerContext
{
}
