/*
 * Lays out a chain with a line stage whose length is the preferred edge length times the number of
 * gaps, and sets the proxy edge lengths after the base build.
 */
package y.G.I.B;

import y.G.mA;

/**
 * A chain laid out on a straight line: its nodes lie the preferred edge length apart.
 */
class A_2 extends j {
  private final y.A.M lengths;

  A_2(final y.A.V source, final y.A.V target, final y.A.W chain, final mA context,
      final y.G.I.E config, final y.A.M lengths) {
    super(source, target, chain, context, config);
    this.lengths = lengths;
  }

  i createStage() {
    final U stage = new U();
    // E.g. 4 chain nodes and edge length 80 give a line of 240; Math.max keeps an empty chain at
    // length 0.
    stage.setLength(Math.max(0, graph.size() - 1) * Ħ.getPreferredEdgeLength());
    return stage;
  }

  public void build(final y.E.a layout) {
    super.build(layout);
    setProxyLengths(lengths);
  }
}
