package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step with a time limit, as the obfuscated code refers to it (see {@link Embedder}).
 */
interface e extends Embedder {
}
