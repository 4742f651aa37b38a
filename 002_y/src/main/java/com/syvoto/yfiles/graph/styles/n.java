package com.syvoto.yfiles.graph.styles;

/**
 * A label style as the obfuscated code refers to it.
 */
public interface n {
}
