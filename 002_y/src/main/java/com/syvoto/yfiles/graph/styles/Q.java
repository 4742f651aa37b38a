package com.syvoto.yfiles.graph.styles;

/**
 * The style of a table stripe, as the obfuscated table code refers to it; every such style is an
 * {@link IStripeStyle}.
 */
public interface Q extends IStripeStyle {
}
