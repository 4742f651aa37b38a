package com.syvoto.yfiles.graph.styles;

/**
 * A node style as the obfuscated code refers to it; {@link INodeStyle} extends it, so every node
 * style is one.
 */
public interface Y {
}
