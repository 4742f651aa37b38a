package com.syvoto.yfiles.graph.styles;

/**
 * A label style as the obfuscated code refers to it; {@link ILabelStyle} extends it, so every label
 * style is one.
 */
public interface n {
}
