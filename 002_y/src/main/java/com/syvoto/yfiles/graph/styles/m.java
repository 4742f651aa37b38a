package com.syvoto.yfiles.graph.styles;

/**
 * An edge style as the obfuscated code refers to it.
 */
public interface m {
}
