package com.syvoto.yfiles.graph;

/**
 * The obfuscated form of {@link FolderPortState}: the state of a port of a folder node, as the
 * obfuscated code refers to it.
 */
public interface _C extends I {
}
