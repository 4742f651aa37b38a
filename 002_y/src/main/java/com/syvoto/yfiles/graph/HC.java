package com.syvoto.yfiles.graph;

/**
 * The type of an edge behaviour whose lookup {@link U#ā()} decorates. Only the type itself is used
 * as the lookup key; the behaviour declares no members of its own.
 */
public interface HC {
}
