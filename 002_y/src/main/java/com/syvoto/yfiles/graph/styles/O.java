package com.syvoto.yfiles.graph.styles;

/**
 * A port style as the obfuscated code refers to it; {@link IPortStyle} extends it, so every port
 * style is one.
 */
public interface O {
}
