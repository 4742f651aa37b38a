package com.syvoto.yfiles.utils;

/**
 * Marks a type with value semantics: instances are copied rather than shared, which is why the
 * type is {@link Cloneable}.
 */
public interface IStruct extends Cloneable
{
}
