/*
 * Derives per-edge data for a layered graph and then records, for nodes, a node each one is
 * aligned with. apply first hands two B_2.C_2 objects to the graph, then computes a boolean flag
 * per edge (computeEdgeWeights), integer costs written into knownWeights (assignEdgeCosts) and a
 * second integer map (computeLayerOrder) that reads those costs. Aligner then builds an auxiliary
 * graph `dual` per call of alignCore, reads integer values for its nodes from O.ā and pairs nodes
 * whose values match. The byte mode is shared: it is the port type excluded by touchesType and,
 * through Aligner, the tie-break in typeOf.
 */
package D.A.A.B;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import y.A.E;
import y.A.F;
import y.A.H;
import y.A.I;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.X;
import y.E.Z;
import y.E.a;
import y.E.g;
import y.E.v;
import y.F.KA;
import y.F.O;
import y.F.U;
import y.F.W;
import y.G.Q.A.PA;
import y.G.Q.A.l;
import y.G.Q.A.nA;
import y.G.mA;
import y.G.w;

/**
 * Computes edge weights for the node placement and determines which nodes
 * are aligned with each other.
 */
class Placer {
  /**
   * Defaults to 0; the value 1 makes Aligner.isLeft true, and the same byte is the type tested by
   * touchesType in isAllowedEdge.
   */
  private byte mode = 0;


  public byte getMode() {
    return mode;
  }

  public void setMode(byte mode) {
    this.mode = mode;
  }

  /**
   * Applies this class's algorithm to the provided layered graph.
   */
  public void apply(mA layeredGraph, l layerInfos,
                    K knownCoords, M knownWeights) {
    layeredGraph.ā(new B_2.C_2(true, layerInfos),
                   new B_2.C_2(false, layerInfos));

    // True for an edge only when it is both allowed and free; assignEdgeCosts tests opposite edge
    // pairs against these flags.
    L edgeWeights = computeEdgeWeights(layeredGraph, layerInfos);
    assignEdgeCosts(layeredGraph, layerInfos, edgeWeights, knownWeights);
    // Must run after assignEdgeCosts, because it reads knownWeights as filled there.
    L layerOrder = computeLayerOrder(layeredGraph, edgeWeights, knownWeights);

    // Aligner keeps its own copy of mode, so a later setMode does not affect this instance.
    final Aligner aligner = new Aligner(mode);
    // The flag map becomes Aligner's exempt set and the layer order becomes its costs: an edge
    // flagged true is split in the auxiliary graph into two edges whose length is 3 or 5000 from
    // computeLayerOrder.
    aligner.align(layeredGraph, layerInfos, edgeWeights, layerOrder, knownCoords);

    // knownCoords, now holding the alignment partners written by the aligner, is handed to the
    // graph's ā under this string key.
    layeredGraph.ā("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH", knownCoords);
  }


  /**
   * A node counts as free when its layer-info type byte is 0 and both G.ā and C_2.ā are false;
   * assignEdgeCosts only boosts free nodes of degree three or more.
   */
  boolean isFreeNode(E gr, V n, l layerInfos) {
    return layerInfos.ā(n).Ć() == 0 && !G.ā(n.getGraph(), n) && !C_2.ā(gr, n);
  }


  boolean isFreeEdge(E gr, J e, l layerInfos) {
    return !G.ă(gr, B_2.ă(e, layerInfos));
  }

  /**
   * Checks run in order and the first failing one decides: touchesBackbone, a port of the current
   * mode's type, a layer mismatch, then the constraint map.
   */
  private boolean isAllowedEdge(y.A.B_2 gr, l layerInfos, J e)
  {
    final nA edgePort = layerInfos.ā(e);
    if (touchesBackbone(edgePort)) {
      return false;
    }
    if (touchesType(edgePort, getMode()))
    {
      return false;
    }

    final V s = e.source();
    final V t = e.target();
    final int sourceLayerID = B_2.ā(s, layerInfos);
    int targetLayerID = B_2.ā(t, layerInfos);
    // A source layer of -1 skips the comparison whatever the target's layer; for example layers 2
    // and 3 reject the edge, while -1 and 3 pass on.
    if ((sourceLayerID != -1) && (sourceLayerID != targetLayerID))
    {
      return false;
    }

    final L constraints = gr.Ă(y.G.S.D_2.Ă);
    // Without a constraint map under this key every edge that reached here is allowed.
    if (constraints == null)
    {
      return true;
    }
    // An edge passes if its source has no constraint value, even when the target has one;
    // otherwise both values must be equal.
    return (constraints.Ą(s) == null) || (constraints.Ą(s).equals(constraints.Ą(t)));
  }

  /**
   * Edges for which this holds get base weight 5 in assignEdgeCosts.
   */
  private static boolean bothEndsZero(J e, l layerInfos) {
    return layerInfos.ā(e.source()).Ć() == 0 &&
        layerInfos.ā(e.target()).Ć() == 0;
  }

  private static boolean isAlignedEdge(mA graph, J e, l layerInfos) {
    return A_2.ā(graph, B_2.ă(e, layerInfos));
  }

  /**
   * Because && short-circuits, isFreeEdge is only evaluated for edges that isAllowedEdge accepts.
   */
  private L computeEdgeWeights(mA gr, l layerInfos) {
    M coll = g.Ă();

    for (X eit = gr.ą(); eit.ă(); eit.Ă()) {
      J e = eit.ċ();
      coll.ā(e, isAllowedEdge(gr, layerInfos, e) && isFreeEdge(gr, e, layerInfos));
    }
    return coll;
  }


  /**
   * Assign weights to the edges depending on layering and arrangement.
   */
  private void assignEdgeCosts(mA gr, l layerInfos,
                               L edgeWeights,
                               M knownWeights) {
    // movementUnit is 5 plus gr.Ć(); if that returns 20, movementUnit is 25 and the insist bonus
    // per edge is 25 × 8 = 200.
    final int layers = 5;
    final int movementUnit = layers + gr.Ć();
    final int insistFactor = 8;

    // This first pass overwrites the weight of each edge the iterator yields: 0 if the port
    // touchesBackbone, 5 if both ends have type 0, else 1.
    for (X eit = gr.ą(); eit.ă(); eit.Ă()) {
      final J e = eit.ċ();
      if (touchesBackbone(layerInfos.ā(e)))
      {
        knownWeights.ā(e, 0);
      } else
      if (bothEndsZero(e, layerInfos)) {
        knownWeights.ā(e, 5);
      } else {
        knownWeights.ā(e, 1);
      }
    }

    for (F nit = gr.Ď(); nit.ă(); nit.Ă()) {
      final V n = nit.ĉ();
      final byte t = layerInfos.ā(n).Ć();

      // For type 6 the out-edges and for type 7 the in-edges are raised.
      if (t == 6 || t == 7) {

        // raise the weights of the inner edges of the node
        final y.A.A_2 edges = new y.A.A_2(t == 6 ?
                                                  n.outEdges() :
                                                  n.inEdges());
        // The first and last edge of the list are skipped, so with four edges only the two middle
        // ones gain 5 and with two or fewer none do.
        final J[] edgeArray = edges.Ƒ();
        for (int i = 1; i < edgeArray.length - 1; i++) {
          knownWeights.ā(edgeArray[i], knownWeights.ā(edgeArray[i]) + layers);
        }
      } else if (isFreeNode(gr, n, layerInfos) && n.degree() >= 3) {
        if (n.outDegree() == 2 && n.inDegree() == 2) {

          // if at least one pair of opposite edges is fully active,
          // the heavier pair gets the additional weight

          final J firstIn = n.firstInEdge();
          // The pairs are firstIn with lastOut and firstOut with lastIn.
          final J lastOut = n.lastOutEdge();
          final J lastIn = n.lastInEdge();
          final J firstOut = n.firstOutEdge();

          boolean firstPairActive = edgeWeights.Ă(firstIn) &&
              edgeWeights.Ă(lastOut);
          boolean secondPairActive = edgeWeights.Ă(firstOut) &&
              edgeWeights.Ă(lastIn);

          // A pair that is not fully active has both weights set to 0 before comparing, so the
          // active pair wins; on equal sums the firstOut/lastIn pair gets the bonus. Example:
          // active first pair 1+1 against zeroed second pair gets 8 × movementUnit on each edge.
          if (firstPairActive || secondPairActive) {
            if (!firstPairActive) {
              knownWeights.ā(firstIn, 0);
              knownWeights.ā(lastOut, 0);
            }
            if (!secondPairActive) {
              knownWeights.ā(firstOut, 0);
              knownWeights.ā(lastIn, 0);
            }
            if (knownWeights.ā(firstIn) + knownWeights.ā(lastOut) >
                knownWeights.ā(lastIn) + knownWeights.ā(firstOut)) {
              knownWeights.ā(firstIn, knownWeights.ā(firstIn) + movementUnit *
                              insistFactor);
              knownWeights.ā(lastOut, knownWeights.ā(lastOut) + movementUnit *
                              insistFactor);
            } else {
              knownWeights.ā(lastIn, knownWeights.ā(lastIn) + movementUnit *
                              insistFactor);
              knownWeights.ā(firstOut, knownWeights.ā(firstOut) + movementUnit *
                              insistFactor);
            }
            // Skips the aligned-edge step for this node; if neither pair is active the code falls
            // through to it.
            continue;
          }

        }
        // raise the weights of all aligned edges
        boolean aligned = false;
        // Each incident edge that isAlignedEdge accepts gains one movementUnit.
        for (X inner = n.edges(); inner.ă(); inner.Ă()) {
          final J e = inner.ċ();
          if (isAlignedEdge(gr, e, layerInfos)) {
            aligned = true;
            knownWeights.ā(e, knownWeights.ā(e) + movementUnit);
          }
        }
        if (!aligned) {
          // no aligned edge, so the inner edges of the larger side are raised
          final J[] edgeArray =
              n.outDegree() >= n.inDegree() ?
              new y.A.A_2(n.
                                       outEdges()).Ƒ() :
              new y.A.A_2(n.
                                       inEdges()).Ƒ();
          // The larger side is chosen with ties going to out-edges, and again its first and last
          // edges are left unchanged.
          for (int i = 1; i < edgeArray.length - 1; i++) {
            knownWeights.ā(edgeArray[i], knownWeights.ā(edgeArray[i]) +
                            movementUnit);
          }

        }

      }
    }
  }


  /**
   * Computes a second set of edge weights: every edge gets 3, the edges
   * collected component by component from the known weights get 5000.
   */
  private static L computeLayerOrder(mA gr,
                                     L edgeWeights,
                                     L knownWeights) {
    // Starts every edge at 3; only edges in the lists returned by W.ā are raised to 5000.
    M layerOrder = g.Ă();

    final a order = new a(gr);
    try {
      for (X eit = gr.ą(); eit.ă(); eit.Ă()) {
        J e = eit.ċ();
        layerOrder.ā(e, 3);

        if (!edgeWeights.Ă(e)) {
          // Edges whose flag is false are passed to order.ă; order.Ċ runs in the finally block
          // even if a later step throws.
          order.ă(e);
        }
      }

      final K components = g.ă();
      // U.Ą fills components and returns their count, which bounds the loop; componentNodes.ą is
      // called once before the loop and Ĉ in the outer finally.
      final int componentCount = U.Ą(gr, components);
      final v componentNodes = new v(gr, components);
      try {
        componentNodes.ą();

        // proceed component by component
        for (int i = 0; i < componentCount; ++i) {
          componentNodes.ā(new Integer(i));

          final a component = new a(gr);
          try {
            // Repeats until W.ā(gr, knownWeights) returns an empty list, so the loop ends only
            // through that call.
            for (y.A.A_2 queue = W.ā(gr, knownWeights); !queue.isEmpty();
                 ) {
              for (X eit = queue.ƕ(); eit.ă(); eit.Ă()) {
                layerOrder.ā(eit.ċ(), 5000);
              }

              // component.Ċ in the finally block runs once per component index, even if this loop
              // throws.
              component.ā(W.ā(queue));

              queue = W.ā(gr, knownWeights);
            }
          } finally {
            component.Ċ();
          }
        }

      } finally {
        componentNodes.Ĉ();
      }

    } finally {
      order.Ċ();
    }
    return layerOrder;
  }

  /**
   * True when B_2.ā holds for either the Ą or the č side of the edge's port info.
   */
  private static boolean touchesBackbone(nA edgePort)
  {
    return B_2.ā(edgePort.Ą()) || B_2.ā(edgePort.č());
  }

  /**
   * Tests both the Ĉ and the ċ side against the given type.
   */
  private static boolean touchesType(nA edgePort, byte type)
  {
    return B_2.ā(edgePort.Ĉ(), type) ||
        B_2.ā(edgePort.ċ(), type);
  }

  /**
   * Determines for the nodes of the graph the node each of them is
   * aligned with.
   */
  static class Aligner {
    /**
     * Fixed at construction; only consulted by isLeft.
     */
    private final byte mode;
    Aligner(byte mode) {
      this.mode = mode;
    }

    boolean isLeft()
    {
      return mode == 1;
    }

    /**
     * Without a y.G.B.A_2 for the graph, one alignCore pass covers the whole graph; otherwise the
     * pass runs once per column index, each after originalLayers.ā for that index, and is skipped
     * whenever gr.Ć() is at most 1.
     */
    void align(mA gr, final l layerInfos,
               L exempt,
               L costs,
               H toAlignWith) {
      final y.G.B.A_2 sn = y.G.B.A_2.ā(gr);

      if (sn == null) {
        alignCore(gr, layerInfos, exempt, costs, toAlignWith);
        return;
      }
      v originalLayers = new v(gr,
          new y.E.D_2() {
        public Object Ą(Object key) {
          final V node = (V) key;
          int layer = B_2.ā(node, layerInfos);

          // A node with a negative layer maps to itself, so no two such nodes share a key, while
          // nodes of one layer share an Integer key, which compares by value.
          return (layer < 0) ? key : new Integer(layer);
        }
      });

      try {
        originalLayers.ą();

        for (int i = 0; i < sn.getColumns().size(); i++) {
          originalLayers.ā(new Integer(i));

          if (gr.Ć() > 1) {
            alignCore(gr, layerInfos, exempt, costs, toAlignWith);
          }
        }
      } finally {
        // Ĉ runs in finally so it follows the earlier ą even when an alignCore pass throws.
        originalLayers.Ĉ();
      }
    }

    private void alignCore(mA gr, final l layerInfos,
                           final L exempt,
                           final L costs,
                           H toAlignWith) {
      // Each node gets type 0 or 1 from typeOf; this later decides which of upper and lower its
      // dual node is held apart from.
      final K types = assignTypes(gr, layerInfos);

      final M weights = g.Ă();
      final M lengths = g.Ă();
      final K map = g.ă();
      final Map listMapa = new HashMap();
      final Map listMapb = new HashMap();
      final E dual = new E();

      // nodes of type 12 or 13 with the same key share one dual node
      for (F nit = gr.Ď(); nit.ă(); nit.Ă()) {
        // Types 12 and 13 use separate maps, so a type-12 and a type-13 node with equal č() keys
        // still get two dual nodes; a node without layer info gets its own.
        final V n = nit.ĉ();

        V dualNode = null;

        final PA nodeInfo = layerInfos.ā(n);
        if (nodeInfo != null && nodeInfo.Ć() == 12) {
          dualNode = (V) listMapa.get(nodeInfo.č());
          if (dualNode == null) {
            dualNode = dual.ć();
            listMapa.put(nodeInfo.č(), dualNode);
          }
        } else if (nodeInfo != null &&
                   nodeInfo.Ć() == 13) {
          dualNode = (V) listMapb.get(nodeInfo.č());
          if (dualNode == null) {
            dualNode = dual.ć();
            listMapb.put(nodeInfo.č(), dualNode);
          }
        } else {
          dualNode = dual.ć();
        }

        map.ā(n, dualNode);
      }

      y.A.A_2 relevantEdges = new y.A.A_2();
      for (X eit = gr.ą(); eit.ă(); eit.Ă()) {
        final J e = eit.ċ();
        // Self-loops and edges with both ends of type 12 or 13 are left out here and in the next
        // loop.
        if (!e.isSelfLoop() &&
            (!isSpecialNode(e.source(), layerInfos) ||
             !isSpecialNode(e.target(), layerInfos))) {
          if (!exempt.Ă(e)) {
            relevantEdges.add(e);
          } else {
            // An exempt edge becomes a fresh dual node with an edge from each end's dual node into
            // it, both weight 0 and length equal to the edge's cost, for example 5000 twice.
            final V dualNode = dual.ć();
            final int cost = costs.ā(e);
            final V dualSource = (V) map.Ą(e.source());
            final V dualTarget = (V) map.Ą(e.target());

            final J partOfEdge1 = dual.ā(dualSource, dualNode);
            weights.ā(partOfEdge1, 0);
            lengths.ā(partOfEdge1, cost);

            final J partOfEdge2 = dual.ā(dualTarget, dualNode);
            weights.ā(partOfEdge2, 0);
            lengths.ā(partOfEdge2, cost);
          }
        }
      }

      // direct the additional edges by the order of their end nodes
      for (X eit = B_2.ā(gr, layerInfos).ƕ(); eit.ă(); eit.Ă()) {
        // The dual edge points from the end with the smaller ą() to the larger one; on equal ą()
        // it points from target to source.
        final J e = eit.ċ();
        if (!e.isSelfLoop() &&
            (!isSpecialNode(e.source(), layerInfos) ||
             !isSpecialNode(e.target(), layerInfos))) {
          final V dualSource = (V) map.Ą(e.source());
          final V dualTarget = (V) map.Ą(e.target());
          final J dualEdge =
              layerInfos.ā(e.source()).ą() < layerInfos.ā(e.target()).ą() ?
              dual.ā(dualSource, dualTarget) :
              dual.ā(dualTarget, dualSource);
          weights.ā(dualEdge, 1);
          lengths.ā(dualEdge, 3);
        }
      }

      // After sorting by ć() and then ą(), only neighbours in that order with equal ć() are
      // linked; ć() values 2, 2, 3 give one edge, between the first two.
      V[] nodes = gr.ğ();
      Arrays.sort(nodes, new TypeComparator(layerInfos));
      V previous = null;
      for (int i = 0; i < nodes.length; ++i) {
        V current = nodes[i];
        if (previous != null &&
            sameType(previous, current, layerInfos)) {
          V pnSrc = (V) map.Ą(previous);
          V pnTgt = (V) map.Ą(current);

          // add edge between pnSrc and pnTgt if not already present
          if (!dual.Ă(pnSrc, pnTgt)) {
            J e = dual.ā(pnSrc, pnTgt);
            weights.ā(e, edgeCost(previous, current, gr, layerInfos));
            // These edges get length 0 and a weight of 0 or 1 from edgeCost; an existing dual edge
            // between the two is left unchanged.
            lengths.ā(e, 0);
          }
        }

        previous = current;
      }

      M edgeLabels = g.Ă();

      for (X iaEdges = relevantEdges.ƕ(); iaEdges.ă();
           iaEdges.Ă()) {
        final J ias = iaEdges.ċ();

        // An edge whose target has any exempt in-edge gets no dual edge here.
        if (!anyContained(ias.target().inEdges(), exempt)) {
          // orient the dual edge depending on the flags of the edge
          V pnSrc = (V) map.Ą(ias.source());
          V pnTgt = (V) map.Ą(ias.target());

          final nA info = layerInfos.ā(ias);

          // The first branch wins when both match; an edge matching neither gets no dual edge.
          // Edges added here are labelled, so the removal loop below prefers them.
          if (hasFlagA(info, true) || hasFlagB(info, false))
          {
            J e = dual.ā(pnTgt, pnSrc);
            edgeLabels.ā(e, true);
            weights.ā(e, 1);
            lengths.ā(e, 3);
          } else
          if (hasFlagB(info, true) || hasFlagA(info, false))
          {
            J e = dual.ā(pnSrc, pnTgt);
            edgeLabels.ā(e, true);
            weights.ā(e, 1);
            lengths.ā(e, 3);
          }
        }
      }

      // remove edges until KA.ā returns an empty list, labelled ones first
      y.A.A_2 sortedRelevantEdges =
          KA.ā(dual, true);

      // Each round removes exactly one edge: the first labelled edge in the list, or else the
      // list's Ɣ() element; the list is then recomputed.
      while (!sortedRelevantEdges.isEmpty()) {
        boolean removedCheck = false;
        for (X eit = sortedRelevantEdges.ƕ(); eit.ă();
             eit.Ă()) {
          J e = eit.ċ();

          if (edgeLabels.Ă(e)) {
            dual.Ĉ(e);
            removedCheck = true;

            break;
          }
        }

        if (!removedCheck) {
          dual.Ĉ(sortedRelevantEdges.Ɣ());
        }

        sortedRelevantEdges = KA.ā(dual, true);
      }

      // create upper and lower node
      V upper = dual.ć();
      // Only the first node visited for a shared dual node adds its edges to lower and upper,
      // because later ones find them present; its type decides the lengths.
      V lower = dual.ć();

      // connect every node to the upper and lower node depending on its type
      for (F nit = gr.Ď(); nit.ă(); nit.Ă()) {
        V source = nit.ĉ();
        V dualSource = (V) map.Ą(source);

        int cls = types.ā(source);

        if (!dual.Ă(dualSource, lower)) {
          J e = dual.ā(dualSource, lower);
          // Type 1 gets length 1 towards lower, type 0 gets length 1 from upper; every such edge
          // has weight 0.
          lengths.ā(e, cls == 1 ? 1 : 0);
          weights.ā(e, 0);
        }

        if (!dual.Ă(upper, dualSource)) {
          J e = dual.ā(upper, dualSource);
          lengths.ā(e, cls == 0 ? 1 : 0);
          weights.ā(e, 0);
        }
      }

      // assign values to the dual nodes
      K ranks = g.ă();
      // O.ā fills ranks from the dual graph, lengths and weights; original nodes sharing a dual
      // node therefore read the same rank.
      O.ā(dual, ranks, lengths, weights);

      K breite = g.ă();

      for (F nit = gr.Ď(); nit.ă(); nit.Ă()) {
        final V n = nit.ĉ();

        V dualNode = (V) map.Ą(n);

        breite.ā(n, (double) ranks.ā(dualNode));
      }

      K priority = g.ă();
      for (F nit = gr.Ď(); nit.ă(); nit.Ă()) {
        final V n = nit.ĉ();

        if (isTypeOne(n, layerInfos)) {
          if (!priority.Ă(n)) {
            // adjustSiblings marks a whole chain in priority, so each chain of type-1 nodes is
            // handled once.
            adjustSiblings(n, breite, priority, layerInfos);
          }
        }
      }

      // Nodes with equal value and equal ć() keep their TypeComparator order, since Arrays.sort on
      // objects is stable.
      Arrays.sort(nodes, new WeightComparator(layerInfos, breite));

      V previousAligned = null;
      for (int i = 0; i < nodes.length; ++i) {
        V current = nodes[i];
        // Skipped nodes also do not become previousAligned, so alignment jumps over them.
        if (isSpecialNode(current, layerInfos) || isTypeFifteen(current, layerInfos))
        {
          continue;
        }

        if (previousAligned != null &&
            breite.ă(previousAligned) ==
            breite.ă(current))
        {
          // Values 4, 4, 4 in a row align the second with the first and the third with the second.
          toAlignWith.ā(current, previousAligned);
        }

        previousAligned = current;
      }
    }

    /**
     * fix selects the Ą side when true and the č side when false; a null side gives false.
     */
    private static boolean hasFlagA(nA info, boolean fix)
    {
      w side = fix ? info.Ą() : info.č();
      return side != null && side.ਚ();
    }

    private static boolean hasFlagB(nA info, boolean fix)
    {
      w side = fix ? info.Ą() : info.č();
      return side != null && side.ਙ();
    }

    /**
     * Returns the cost of a dual edge between two consecutive nodes:
     * 0 if both refer to the same node, 1 otherwise.
     */
    private static int edgeCost(V pred, V suc, mA gr, l layerInfos)
    {
      // Both ends of types 12 or 13 cost 0 when they share the č() node or when either one's
      // contents value is the other's č() node.
      final L contents = gr.Ă(y.G.S.D_2.Ă);
      if (isSpecialNode(pred, layerInfos) && isSpecialNode(suc, layerInfos))
      {
        V end1a = layerInfos.ā(pred).č();
        V end1b = layerInfos.ā(suc).č();
        if (end1a == end1b || contents.Ą(pred) == end1b ||
            contents.Ą(suc) == end1a)
        {
          return 0;
        }
        return 1;
      } else
      if (isSpecialNode(pred, layerInfos))
      {
        // With only the predecessor special, its č() is compared with the successor's č() when
        // that has type 15, else with its contents value.
        V end1a = layerInfos.ā(pred).č();
        V end2a = isTypeFifteen(suc, layerInfos) ? layerInfos.ā(suc).č()
            : (V) contents.Ą(suc);
        if (end1a == end2a) {
          return 0;
        }
        return 1;
      } else
      if (isSpecialNode(suc, layerInfos))
      {
        V end2a = isTypeFifteen(pred, layerInfos) ? layerInfos.ā(pred).č()
            : (V) contents.Ą(pred);
        if (end2a == layerInfos.ā(suc).č()) {
          return 0;
        }
        return 1;
      } else {
        // Pairs where neither node has type 12 or 13 always cost 1.
        return 1;
      }
    }

    /**
     * Follows only the first in-edge and first out-edge at each step, collecting type-1 nodes with
     * the same value x. If neither chain ends at a non-type-1 node of value x, all collected nodes
     * drop by 0.5: a chain at 7 between neighbours at 6 and 8 moves to 6.5 and can no longer equal
     * an integer rank.
     */
    private static void adjustSiblings(V n, K lengthy,
                                       H priority,
                                       l layerInfos) {
      double x = lengthy.ă(n);

      y.A.W nset = new y.A.W(n);

      boolean matched = false;

      // go through the chain of in-edges
      J in = n.firstInEdge();
      while (in != null && isTypeOne(in.source(), layerInfos) &&
             x == lengthy.ă(in.source())) {
        nset.add(in.source());
        in = in.source().firstInEdge();
      }
      if (in != null && !isTypeOne(in.source(), layerInfos)) {
        // A chain that stops at a type-1 node with a different value leaves matched false.
        matched = x == lengthy.ă(in.source());
      }

      // go through the chain of out-edges
      J out = n.firstOutEdge();
      while (out != null && isTypeOne(out.target(), layerInfos) &&
             x == lengthy.ă(out.target())) {
        nset.add(out.target());
        out = out.target().firstOutEdge();
      }
      if (!matched && out != null && !isTypeOne(out.target(), layerInfos)) {
        matched = x == lengthy.ă(out.target());
      }

      for (F it = nset.Ƙ(); it.ă(); it.Ă()) {
        priority.ā(it.ĉ(), true);
        if (!matched) {
          lengthy.ā(it.ĉ(), x - 0.5);
        }
      }
    }

    /**
     * Maps each node to the 0 or 1 from typeOf.
     */
    private K assignTypes(mA gr, l layerInfos) {
      K types = g.ă();
      for (F nit = gr.Ď(); nit.ă(); nit.Ă()) {
        V n = nit.ĉ();

        types.ā(n, typeOf(n, layerInfos));
      }
      return types;
    }

    private byte typeOf(V n, l layerInfos) {
      int insideA = 0;
      int insideB = 0;

      // Besides the incident edges, the lists from B_2.Ă for true and false are counted; an edge
      // failing both tests counts for neither side.
      y.A.A_2 edges = new y.A.A_2(n.edges());
      edges.ā(B_2.Ă(n, true, layerInfos));
      edges.ā(B_2.Ă(n, false, layerInfos));

      for (X eit = edges.ƕ(); eit.ă(); eit.Ă()) {
        final J e = eit.ċ();
        boolean ok = B_2.Ă(n, e.opposite(n), layerInfos);
        if (ok) {
          insideA++;
        } else if (B_2.ā(n, e.opposite(n), layerInfos)) {
          insideB++;
        }
      }

      // The larger count decides, for example 2 against 1 gives 0; on a tie mode 1 gives 1, any
      // other mode 0.
      if (insideA > insideB) {
        return 0;
      }
      if (insideA < insideB) {
        return 1;
      }
      return isLeft() ? (byte) 1 : (byte) 0;
    }

    private static boolean anyContained(I inEdges,
                                        L exempt) {
      // The cursor is reset with ą first, and the first exempt in-edge ends the scan.
      for (inEdges.ą(); inEdges.ă(); inEdges.Ă()) {
        if (exempt.Ă(inEdges.Ą())) {
          return true;
        }

      }
      return false;
    }

    private static boolean sameType(V node1, V node2, l layerInfos) {
      // Compares the ć() values, the same key TypeComparator sorts by first.
      return layerInfos.ā(node1).ć() ==
          layerInfos.ā(node2).ć();
    }

    private static boolean isTypeOne(V n, l layerInfos) {
      PA dataNode = layerInfos.ā(n);
      return dataNode != null && dataNode.Ć() == 1;
    }

    private static boolean isSpecialNode(V n, l layerInfos)
    {
      PA dataNode = layerInfos.ā(n);
      return dataNode != null && (dataNode.Ć() == 12 || dataNode.Ć() == 13);
    }

    private static boolean isTypeFifteen(V n, l layerInfos) {
      PA dataNode = layerInfos.ā(n);
      return dataNode != null && dataNode.Ć() == 15;
    }

    /**
     * Orders by ć(), then by ą() through Z.ā; each node must have layer info, since ć() is called
     * on it directly.
     */
    static class TypeComparator implements Comparator {
      private final l info;

      TypeComparator(l info) {
        this.info = info;
      }

      public int compare(Object o1, Object o2) {
        PA n1 = info.ā((V) o1);
        PA n2 = info.ā((V) o2);

        int t1 = n1.ć();
        int t2 = n2.ć();

        if (t1 < t2) {
          return -1;
        }
        if (t1 > t2) {
          return 1;
        }
        return Z.ā(n1.ą(), n2.ą());
      }
    }

    /**
     * Orders by the double values, then by ć(); nodes with equal values end up next to each other
     * for the alignment pass.
     */
    static class WeightComparator implements Comparator {
      private final l info;
      private final L weights;

      WeightComparator(l info, L weights) {
        this.info = info;
        this.weights = weights;
      }

      public int compare(Object n1, Object n2) {
        double w1 = weights.ă(n1);
        double w2 = weights.ă(n2);

        if (w1 < w2) {
          return -1;
        }
        if (w1 > w2) {
          return 1;
        }

        return Z.ā(info.ā((V) n1).ć(),
                        info.ā((V) n2).ć());
      }
    }
  }
}
