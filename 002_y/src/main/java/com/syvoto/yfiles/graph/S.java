package com.syvoto.yfiles.graph;

/**
 * The obfuscated form of {@link EdgeOwnerState}: the state of a port owned by a folding edge, as the
 * obfuscated code refers to it.
 */
public interface S extends I {
}
