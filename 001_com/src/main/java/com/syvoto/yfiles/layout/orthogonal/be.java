package com.syvoto.yfiles.layout.orthogonal;

/**
 * Embeds a planar graph given by PlanarInformation: nodes flagged in qd and edges flagged in rd
 * are hidden first, the rest is planarized from its geometry, and the hidden parts are then
 * re-inserted.
 * <p>
 * This is the obfuscated copy of {@link OrthogonalEmbedder}; it reuses that implementation.
 */
class be extends OrthogonalEmbedder {
}
