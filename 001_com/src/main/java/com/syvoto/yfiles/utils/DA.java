package com.syvoto.yfiles.utils;

/**
 * The obfuscated form of {@link IStruct}: marks a type with value semantics.
 */
public interface DA extends IStruct
{
}
