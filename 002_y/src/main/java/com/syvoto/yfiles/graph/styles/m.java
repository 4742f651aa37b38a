package com.syvoto.yfiles.graph.styles;

/**
 * An edge style as the obfuscated code refers to it; {@link IEdgeStyle} extends it, so every edge
 * style is one.
 */
public interface m {
}
