package y.G.I.B;

import y.G.mA;

/**
 * A star laid out radially: its leaves lie around the center at the preferred edge length, and
 * neighbouring leaves keep the node distance.
 */
class g extends T {
  g(final y.A.W graph, final mA context, final y.G.I.E config) {
    // Only edges between nodes of the star count toward the edge length.
    super(graph, context, f.ā(config, context, graph, true), f.ā(config));
  }
}
