package com.syvoto.A.B.B;

import y.A.F;
import y.A.K;
import y.A.V;
import y.G.nA;
import y.I.M;
import y.J.LA;
import y.J.gA;

/**
 * The halos ({@link nA}) of the nodes of a graph that keep room for the parts of their labels that
 * stick out of the node. The layouters of this package register them under the halo key
 * {@link #ā} while their core runs, so the layout leaves that room free.
 */
final class L {
  /** The key the halos are registered under, the halo key of the layout. */
  static final Object ā = nA.ā;

  private L() {
  }

  /**
   * Registers under {@link #ā} the halo of every node of the graph: on each side, the distance by
   * which the boxes of its labels reach beyond the node.
   */
  static void ā(gA graph) {
    K halos = y.E.g.ă();
    for (F it = graph.Ď(); it.ă(); it.Ă()) {
      V node = it.ĉ();
      LA realizer = graph.Ģ(node);
      double left = realizer.getX();
      double top = realizer.getY();
      double right = left + realizer.getWidth();
      double bottom = top + realizer.getHeight();
      // Starting at zero keeps every halo non-negative: a label lying inside the node adds nothing
      // on that side.
      double haloTop = 0;
      double haloLeft = 0;
      double haloBottom = 0;
      double haloRight = 0;
      for (int i = 0; i < realizer.labelCount(); i++) {
        M box = realizer.getLabel(i).getBox();
        // A node whose top is at 100 with a label box starting at 80 gets a top halo of 20.
        haloTop = Math.max(haloTop, top - box.ǂ());
        haloLeft = Math.max(haloLeft, left - box.ǁ());
        haloBottom = Math.max(haloBottom, box.ǂ() + box.ǀ() - bottom);
        haloRight = Math.max(haloRight, box.ǁ() + box.ƿ() - right);
      }
      halos.ā(node, new nA(haloTop, haloLeft, haloBottom, haloRight));
    }
    // The map is registered only after every node has its halo, so the layout never sees a partial
    // set.
    graph.ā(ā, halos);
  }
}
