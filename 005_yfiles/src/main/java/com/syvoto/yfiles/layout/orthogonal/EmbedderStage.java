package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step that embeds the graph of a planar information within a time limit: the operations of
 * {@link EmbedderSettings} and {@link Embedder} together.
 */
interface EmbedderStage extends EmbedderSettings, Embedder {
}
