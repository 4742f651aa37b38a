package com.syvoto.yfiles.layout.orthogonal;

/**
 * Upward assignment over a planarized graph: after planarization it holds the inserted
 * connecting edges, the re-directed undirected edges and a per-node cyclic edge order that starts
 * with incoming and ends with outgoing edges.
 * <p>
 * This is the obfuscated copy of {@link UpwardAssigner}; it reuses that implementation.
 */
class cd extends UpwardAssigner {
}
