package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step that embeds a planar graph, as the obfuscated code refers to it (see
 * {@link EmbedderSettings}).
 */
interface qb extends EmbedderSettings {
}
