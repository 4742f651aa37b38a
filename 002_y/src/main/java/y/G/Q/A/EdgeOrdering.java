/*
 * Builds comparators that order the edges of a layered graph. A factory turns the layering and the
 * edge constraint data into four arrays: a layer and a position for each node, and a state and a
 * rank for each edge. It wraps the state and rank arrays in small comparators, which a mode byte
 * chooses. An instance then combines these into group, path and routed comparators, which compare
 * edges by endpoint position, state, rank and finally edge index. A node with a negative layer
 * entry is compared through a partner edge at that node. Arrays are stored by reference, so every
 * comparator sees later writes to them.
 */
package y.G.Q.A;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Holds the layer array and six comparators. Instances come only from the create factories,
 * because the constructor is private.
 */
final class EdgeOrdering {
  /**
   * Per-edge state codes written by the second create. UNSET (-2) is for an edge whose constraint
   * is null or flagged by ਝ(). The others are for constraints where ਚ() holds, where neither
   * holds, or where ਙ() holds. The comparators test the literal -2 rather than this constant.
   */
  public static final byte UNSET = -2;
  public static final byte NEGATIVE = -1;
  public static final byte ZERO = 0;
  public static final byte POSITIVE = 1;
  /**
   * Values for create's stateMode. The switch matches the literals 0, 2 and 3, so SORT_FIRST (1)
   * reaches the default branch like any other unmatched value.
   */
  public static final byte SORT_NONE = 0;
  public static final byte SORT_FIRST = 1;
  public static final byte SORT_SECOND = 2;
  public static final byte SORT_THIRD = 3;
  /**
   * Values for create's rankMode. Only 1 and 3 choose their own comparator; every other value,
   * RANK_NONE included, chooses PositiveRankOrderDesc.
   */
  public static final byte RANK_NONE = 0;
  public static final byte RANK_POSITIVE = 1;
  public static final byte RANK_BOTH = 3;
  /**
   * When built by the first create, layerOrder and positionOrder compare nodes, not edges.
   * layerOrder compares them by layer entry and positionOrder by position.
   */
  private final Comparator layerOrder;
  private final Comparator positionOrder;
  private final Comparator outStateOrder;
  private final Comparator outRankOrder;
  private final Comparator inStateOrder;
  private final Comparator inRankOrder;
  /**
   * The composite comparators read this per-node array as ranks to detect negative entries. The
   * first create also wraps it in layerOrder.
   */
  private final int[] layerIndices;
  
  /**
   * Wraps the given arrays in comparators without copying them. The same comparator kind is used
   * for both the out side and the in side, so the two directions always follow the same rules.
   */
  public static EdgeOrdering create(int[] layerIndices, int[] positions, byte[] outStates, int[] outRanks, byte[] inStates, int[] inRanks, byte stateMode, byte rankMode) {
    Comparator outStateOrder;
    Comparator inStateOrder;
    // Mode 0 counts unset as zero, 2 puts unset states after set ones, and 3 compares two states
    // only when both are set. Any other value puts unset states first.
    switch(stateMode) {
    case 0:
      outStateOrder = new StateOrder(outStates);
      inStateOrder = new StateOrder(inStates);
      break;
    case 2:
      outStateOrder = new StateOrderDesc(outStates);
      inStateOrder = new StateOrderDesc(inStates);
      break;
    case 3:
      outStateOrder = new DefinedStateOrder(outStates);
      inStateOrder = new DefinedStateOrder(inStates);
      break;
    default:
      outStateOrder = new StateOrderNeg(outStates);
      inStateOrder = new StateOrderNeg(inStates);
    }
    
    Comparator outRankOrder;
    Comparator inRankOrder;
    // Mode 1 puts positive ranks first and 3 compares two ranks only when both are positive. Any
    // other value puts non-positive ranks first.
    switch(rankMode) {
    case 1:
      outRankOrder = new PositiveRankOrder(outRanks);
      inRankOrder = new PositiveRankOrder(inRanks);
      break;
    case 3:
      outRankOrder = new BothPositiveRankOrder(outRanks);
      inRankOrder = new BothPositiveRankOrder(inRanks);
      break;
    default:
      outRankOrder = new PositiveRankOrderDesc(outRanks);
      inRankOrder = new PositiveRankOrderDesc(inRanks);
    }
    
    // EdgeIndexOrder becomes positionOrder. It casts to nodes and reads the positions array, so it
    // orders nodes by position within their layer.
    return new EdgeOrdering(layerIndices, new NodeIndexOrder(layerIndices), new EdgeIndexOrder(positions), outStateOrder, outRankOrder, inStateOrder, inRankOrder);
  }
  
  /**
   * Derives every array from the layering, visiting each layer in turn. For each node it records
   * layer and position, then sets state and rank for its outgoing edges and then its incoming
   * edges. layerIndices and positions are always written, so both need room for every node index.
   * The four edge arrays are allocated with graph.Ċ() entries when null.
   */
  public static EdgeOrdering create(y.G.mA graph, t layers, l layout, int[] layerIndices, int[] positions, byte[] outStates, int[] outRanks, byte[] inStates, int[] inRanks, byte stateMode, byte rankMode) {
    // Scratch array reused by every edge group. ArrayList.toArray fills the array in place only
    // when it is at least as long as the list. The returned array is ignored here, so graph.ė()
    // must cover the largest group at any node.
    y.A.J[] buffer = new y.A.J[graph.ė()];
    // Strongly constrained edges of the current node, split by which of ਙ() and ਚ() holds, or
    // neither.
    ArrayList positive = new ArrayList(31);
    ArrayList negative = new ArrayList(31);
    ArrayList neutral = new ArrayList(31);
    // Offset comparators: forward picks the ď offsets and otherwise Ė, and the second flag picks
    // coordinate ā rather than Ą.
    EdgeMetricOrder sourceFirst = new EdgeMetricOrder(graph, true, true);
    EdgeMetricOrder sourceSecond = new EdgeMetricOrder(graph, true, false);
    EdgeMetricOrder targetFirst = new EdgeMetricOrder(graph, false, true);
    EdgeMetricOrder targetSecond = new EdgeMetricOrder(graph, false, false);
    if(outStates == null) {
      outStates = new byte[graph.Ċ()];
    }
    
    // States are reset to -2 even in an array the caller passed in. Rank arrays are not reset, so
    // an edge that gets no rank here keeps its earlier value, or 0 in a new array.
    Arrays.fill(outStates, (byte)-2);
    if(outRanks == null) {
      outRanks = new int[graph.Ċ()];
    }
    
    if(inStates == null) {
      inStates = new byte[graph.Ċ()];
    }
    
    Arrays.fill(inStates, (byte)-2);
    if(inRanks == null) {
      inRanks = new int[graph.Ċ()];
    }
    
    // Positions restart at 0 in each layer and follow the order of the layer's node list.
    for(int layerIndex = 0; layerIndex < layers.Ă(); ++layerIndex) {
      s layer = layers.Ă(layerIndex);
      int position = 0;
      y.A.P cell = layer.Ă().getFirst();
      
      for(; cell != null; ++position) {
        y.A.V node = (y.A.V)cell.getInfo();
        int nodeIndex = node.index();
        // For nodes in the layers these entries are never negative. Such nodes therefore take the
        // ordinary branches of the composite comparators, not the partner branches.
        layerIndices[nodeIndex] = layerIndex;
        positions[nodeIndex] = position;
        positive.clear();
        negative.clear();
        neutral.clear();
        int step = node.degree() + 1;
        
        // -2 marks an edge without a constraint; strongly constrained edges are collected for ranking
        for(y.A.J edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
          int edgeIndex = edge.index();
          // Outgoing edges read their constraint with Ą(); the incoming pass below uses č().
          y.G.w constraint = layout.ā(edge).Ą();
          if(constraint == null || constraint.ਝ()) {
            outStates[edgeIndex] = -2;
          } else if(constraint.isStrong()) {
            if(constraint.ਙ()) {
              outStates[edgeIndex] = 1;
              positive.add(edge);
            } else if(constraint.ਚ()) {
              outStates[edgeIndex] = -1;
              negative.add(edge);
            } else {
              outStates[edgeIndex] = 0;
              neutral.add(edge);
            }
          } else if(constraint.ਙ()) {
            outStates[edgeIndex] = 1;
          } else if(constraint.ਚ()) {
            outStates[edgeIndex] = -1;
          } else {
            outStates[edgeIndex] = 0;
          }
        }

        // edges with equal offsets share a rank, each new offset raises it by the node's degree + 1
        int rank;
        // Walks the positive group from the front and adds step at each change of offset. Example:
        // a node of degree 3 has step 4, so offsets 5, 5, 2 get ranks 4, 4, 8. Ranks start at step
        // and never at 0. That lets the rank comparators tell ranked edges (positive) from
        // unranked ones (zero or below).
        if(positive.size() > 0) {
          positive.toArray(buffer);
          y.E.Z.ā(buffer, 0, positive.size(), sourceSecond);
          rank = 0;
          // Starts at the lowest finite double, so the first edge opens a new rank unless its
          // offset equals that value.
          double last = -1.7976931348623157E308D;

          for(int k = 0; k < positive.size(); ++k) {
            y.A.J current = buffer[k];
            // The rank key is coordinate Ą of the ď offset, the coordinate that sourceSecond
            // compares.
            double value = graph.ď(current).Ą;
            if(value != last) {
              rank += step;
              last = value;
            }

            outRanks[current.index()] = rank;
          }
        }

        // Same comparator as the positive group, but the walk starts at the back, so ranks grow in
        // the reverse of buffer order.
        if(negative.size() > 0) {
          negative.toArray(buffer);
          y.E.Z.ā(buffer, 0, negative.size(), sourceSecond);
          rank = 0;
          double last = -1.7976931348623157E308D;

          for(int k = negative.size() - 1; k >= 0; --k) {
            y.A.J current = buffer[k];
            double value = graph.ď(current).Ą;
            if(value != last) {
              rank += step;
              last = value;
            }

            outRanks[current.index()] = rank;
          }
        }

        // The neutral group is arranged with sourceFirst and ranked on coordinate ā instead of Ą,
        // again from the back.
        if(neutral.size() > 0) {
          neutral.toArray(buffer);
          y.E.Z.ā(buffer, 0, neutral.size(), sourceFirst);
          rank = 0;
          double last = -1.7976931348623157E308D;

          for(int k = neutral.size() - 1; k >= 0; --k) {
            y.A.J current = buffer[k];
            double value = graph.ď(current).ā;
            if(value != last) {
              rank += step;
              last = value;
            }

            outRanks[current.index()] = rank;
          }
        }

        // Emptied before the incoming pass, so outgoing edges cannot enter the ranking of incoming
        // edges.
        positive.clear();
        negative.clear();
        neutral.clear();

        // Same classification for incoming edges, with the constraint read through č().
        for(y.A.J edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
          int edgeIndex = edge.index();
          y.G.w constraint = layout.ā(edge).č();
          if(constraint == null || constraint.ਝ()) {
            inStates[edgeIndex] = -2;
          } else if(constraint.isStrong()) {
            if(constraint.ਙ()) {
              inStates[edgeIndex] = 1;
              positive.add(edge);
            } else if(constraint.ਚ()) {
              inStates[edgeIndex] = -1;
              negative.add(edge);
            } else {
              inStates[edgeIndex] = 0;
              neutral.add(edge);
            }
          } else if(constraint.ਙ()) {
            inStates[edgeIndex] = 1;
          } else if(constraint.ਚ()) {
            inStates[edgeIndex] = -1;
          } else {
            inStates[edgeIndex] = 0;
          }
        }

        // Walk directions flip relative to the outgoing pass. Positive groups go from the back,
        // negative ones from the front and neutral ones from the back, with offsets taken from Ė.
        if(positive.size() > 0) {
          positive.toArray(buffer);
          y.E.Z.ā(buffer, 0, positive.size(), targetSecond);
          rank = 0;
          double last = -1.7976931348623157E308D;

          for(int k = positive.size() - 1; k >= 0; --k) {
            y.A.J current = buffer[k];
            double value = graph.Ė(current).Ą;
            if(value != last) {
              rank += step;
              last = value;
            }

            inRanks[current.index()] = rank;
          }
        }

        if(negative.size() > 0) {
          negative.toArray(buffer);
          y.E.Z.ā(buffer, 0, negative.size(), targetSecond);
          rank = 0;
          double last = -1.7976931348623157E308D;

          for(int k = 0; k < negative.size(); ++k) {
            y.A.J current = buffer[k];
            double value = graph.Ė(current).Ą;
            if(value != last) {
              rank += step;
              last = value;
            }

            inRanks[current.index()] = rank;
          }
        }

        if(neutral.size() > 0) {
          neutral.toArray(buffer);
          y.E.Z.ā(buffer, 0, neutral.size(), targetFirst);
          rank = 0;
          double last = -1.7976931348623157E308D;

          for(int k = neutral.size() - 1; k >= 0; --k) {
            y.A.J current = buffer[k];
            double value = graph.Ė(current).ā;
            if(value != last) {
              rank += step;
              last = value;
            }

            inRanks[current.index()] = rank;
          }
        }

        // Moving to the next cell also raises position through the loop update, keeping the two in
        // step.
        cell = cell.getNext();
      }
    }

    // Passes the filled arrays to the first create, which wraps them according to the two modes.
    return create(layerIndices, positions, outStates, outRanks, inStates, inRanks, stateMode, rankMode);
  }

  /**
   * Takes ready-made comparators. The constructor lists rank orders before in-state orders, and
   * this call matches them up by name.
   */
  public static EdgeOrdering create(int[] layerIndices, Comparator layerOrder, Comparator positionOrder, Comparator outStateOrder, Comparator inStateOrder, Comparator outRankOrder, Comparator inRankOrder) {
    return new EdgeOrdering(layerIndices, layerOrder, positionOrder, outStateOrder, outRankOrder, inStateOrder, inRankOrder);
  }

  /**
   * Stores references only; edgeOrder, routedOrder and pathOrder hand these same objects to the
   * comparators they build.
   */
  private EdgeOrdering(int[] layerIndices, Comparator layerOrder, Comparator positionOrder, Comparator outStateOrder, Comparator outRankOrder, Comparator inStateOrder, Comparator inRankOrder) {
    this.layerOrder = layerOrder;
    this.layerIndices = layerIndices;
    this.positionOrder = positionOrder;
    this.outStateOrder = outStateOrder;
    this.inStateOrder = inStateOrder;
    this.outRankOrder = outRankOrder;
    this.inRankOrder = inRankOrder;
  }

  /**
   * Comparator for edges that share an end or whose ends are compared by position. Outgoing edges
   * use OutEdgeGroupOrder with the out-side orders, and incoming edges use InEdgeGroupOrder with
   * the in-side orders.
   */
  public Comparator edgeOrder(boolean outgoing) {
    return outgoing?new OutEdgeGroupOrder(this.layerIndices, this.positionOrder, this.outStateOrder, this.outRankOrder):new InEdgeGroupOrder(this.layerIndices, this.positionOrder, this.inStateOrder, this.inRankOrder);
  }

  /**
   * Like pathOrder, but each comparator first applies a state order through compareConstrained and
   * then a rank order, before the positional rules. With byTarget, the out-side state and rank
   * come first and the in-side orders break ties among edges into one target. Otherwise the
   * in-side orders come first.
   */
  public Comparator routedOrder(boolean byTarget, l layout) {
    return (Comparator)(byTarget?new InEdgeOrderWithFallback(this.layerIndices, this.layerOrder, this.positionOrder, this.outStateOrder, this.outRankOrder, this.inStateOrder, this.inRankOrder, layout):new OutEdgeOrderWithFallback(this.layerIndices, this.layerOrder, this.positionOrder, this.inStateOrder, this.inRankOrder, this.outStateOrder, this.outRankOrder, layout));
  }

  /**
   * With byTarget, InEdgeOrder groups edges by target position and breaks ties with in-state,
   * in-rank and edge index. Otherwise OutEdgeOrder groups by source position with out-state,
   * out-rank and index. The other side's orders are used only when comparing partner edges.
   */
  public Comparator pathOrder(boolean byTarget) {
    return byTarget?new InEdgeOrder(this.layerIndices, this.layerOrder, this.positionOrder, this.outStateOrder, this.outRankOrder, this.inStateOrder, this.inRankOrder):new OutEdgeOrder(this.layerIndices, this.layerOrder, this.positionOrder, this.inStateOrder, this.inRankOrder, this.outStateOrder, this.outRankOrder);
  }

  // edges touching a node with a negative layer index only take part if they carry a constraint
  private static int compareConstrained(y.A.J first, y.A.J second, Comparator order, int[] layerIndices, l layout) {
    // Example: an unconstrained edge whose source has layer entry -1 makes the result 0, so the
    // caller moves on to its next key.
    return ((!touchesNegativeLayer(first, layerIndices) || hasConstraint(first, layout)) && (!touchesNegativeLayer(second, layerIndices) || hasConstraint(second, layout)))?order.compare(first, second):0;
  }

  /**
   * The layerIndices passed in is the composite comparators' ranks array, indexed by node.
   */
  private static boolean touchesNegativeLayer(y.A.J edge, int[] layerIndices) {
    return layerIndices[edge.source().index()] < 0 || layerIndices[edge.target().index()] < 0;
  }

  /**
   * True when the layout holds data for the edge and either end has a constraint that is non-null
   * and not flagged by ਝ(). A null layout counts as no constraint, so compareConstrained then
   * returns 0 for any edge touching a negative-entry node.
   */
  private static boolean hasConstraint(y.A.J edge, l layout) {
    if(layout != null && layout.ā(edge) != null) {
      nA data = layout.ā(edge);
      y.G.w sourceConstraint = data.Ą();
      y.G.w targetConstraint = data.č();
      return sourceConstraint != null && !sourceConstraint.ਝ() || targetConstraint != null && !targetConstraint.ਝ();
    }

    return false;
  }

  /**
   * Orders edges by a float key computed anew on each compare: the target node's ą() value plus a
   * shift taken from the target-end constraint and the Ė offset.
   */
  static final class ArcRankOrder implements Comparator {
    private final l layout;
    private final y.G.mA graph;
    private final t layers;

    public ArcRankOrder(y.G.mA graph, t layers, l layout) {
      this.graph = graph;
      this.layout = layout;
      this.layers = layers;
    }

    /**
     * Side 4 adds 0.3 plus Ą/10000. Side 8 subtracts both. Any other side, or no constraint, adds
     * ā/10000. Example: ą() 2, side 4, Ą 50 gives 2 + 0.3 + 0.005 = 2.305.
     */
    final float rank(y.A.J edge) {
      y.G.w constraint = this.layout.ā(edge).č();
      y.I.O offset = this.graph.Ė(edge);
      float shift;
      if(constraint == null || constraint.ਝ()) {
        shift = (float)(offset.ā / 10000.0);
      } else {
        switch(constraint.getSide()) {
        case 4:
          shift = 0.3F + (float)(offset.Ą / 10000.0);
          break;
        case 8:
          shift = -0.3F - (float)(offset.Ą / 10000.0);
          break;
        default:
          shift = (float)(offset.ā / 10000.0);
        }
      }

      return this.layout.ā(edge.target()).ą() + shift;
    }

    /**
     * When the source's type byte is 12 or 13, it checks which targets share that type. For 12 an
     * edge whose target shares it goes after one whose target does not; for 13 it goes before.
     * When both or neither targets match, or the type is different, the float ranks decide.
     */
    public int compare(Object o1, Object o2) {
      y.A.J first = (y.A.J)o1;
      y.A.J second = (y.A.J)o2;
      byte type = this.layout.ā(first.source()).Ć();
      if(type == 12 || type == 13) {
        boolean ascending = type == 12;
        PA firstTarget = this.layout.ā(first.target());
        PA secondTarget = this.layout.ā(second.target());
        if(type == firstTarget.Ć() && type != secondTarget.Ć()) {
          return ascending?1:-1;
        }

        if(type != firstTarget.Ć() && type == secondTarget.Ć()) {
          return ascending?-1:1;
        }
      }

      return y.E.Z.ā(this.rank(first), this.rank(second));
    }
  }

  /**
   * Same key as ArcRankOrder, but with the target's position in its layer in place of ą(). It is
   * computed once for every incoming edge of every layered node and then looked up by edge index.
   */
  static final class ArcWeightOrder implements Comparator {
    private final float[] keys;

    /**
     * Edges that are not incoming to a node in the layers keep key 0. Example: a target at
     * position 3 with a side 8 constraint and Ą 200 gives 3 - 0.3 - 0.02 = 2.68.
     */
    public ArcWeightOrder(y.G.mA graph, t layers, l layout) {
      this.keys = new float[graph.Ċ()];

      for(int layerIndex = 0; layerIndex < layers.Ă(); ++layerIndex) {
        s layer = layers.Ă(layerIndex);
        int position = 0;
        y.A.P cell = layer.Ă().getFirst();

        while(cell != null) {
          y.A.V node = (y.A.V)cell.getInfo();

          for(y.A.J edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
            y.G.w constraint = layout.ā(edge).č();
            y.I.O offset = graph.Ė(edge);
            float shift;
            if(constraint != null && !constraint.ਝ()) {
              switch(constraint.getSide()) {
              case 4:
                shift = 0.3F + (float)(offset.Ą / 10000.0D);
                break;
              case 8:
                shift = -0.3F - (float)(offset.Ą / 10000.0D);
                break;
              default:
                shift = (float)(offset.ā / 10000.0D);
              }
            } else {
              shift = (float)(offset.ā / 10000.0D);
            }

            this.keys[edge.index()] = (float)position + shift;
          }

          cell = cell.getNext();
          ++position;
        }
      }

    }

    public int compare(Object o1, Object o2) {
      return y.E.Z.ā(this.keys[((y.A.J)o1).index()], this.keys[((y.A.J)o2).index()]);
    }
  }

  /**
   * Mirror of ArcRankOrder for the source end. It uses the constraint from Ą(), the ď offsets and
   * the source's ą(), and the offset term flips sign. Side 4 gives 0.3 - Ą/10000 and side 8 gives
   * -0.3 + Ą/10000.
   */
  static final class ArcRankOrderReverse implements Comparator {
    private final l layout;
    private final y.G.mA graph;
    private final t layers;

    public ArcRankOrderReverse(y.G.mA graph, t layers, l layout) {
      this.graph = graph;
      this.layout = layout;
      this.layers = layers;
    }

    final float rank(y.A.J edge) {
      y.G.w constraint = this.layout.ā(edge).Ą();
      y.I.O offset = this.graph.ď(edge);
      float shift;
      if(constraint == null || constraint.ਝ()) {
        shift = (float)(offset.ā / 10000.0);
      } else {
        switch(constraint.getSide()) {
        case 4:
          shift = 0.3F - (float)(offset.Ą / 10000.0);
          break;
        case 8:
          shift = -0.3F + (float)(offset.Ą / 10000.0);
          break;
        default:
          shift = (float)(offset.ā / 10000.0);
        }
      }

      return this.layout.ā(edge.source()).ą() + shift;
    }

    /**
     * Here the type byte comes from the target. A source that shares it goes first for 12 and last
     * for 13, the opposite of ArcRankOrder.
     */
    public int compare(Object o1, Object o2) {
      y.A.J first = (y.A.J)o1;
      y.A.J second = (y.A.J)o2;
      byte type = this.layout.ā(first.target()).Ć();
      if(type == 12 || type == 13) {
        boolean ascending = type == 12;
        PA firstSource = this.layout.ā(first.source());
        PA secondSource = this.layout.ā(second.source());
        if(type == firstSource.Ć() && type != secondSource.Ć()) {
          return ascending?-1:1;
        }

        if(type != firstSource.Ć() && type == secondSource.Ć()) {
          return ascending?1:-1;
        }
      }

      return y.E.Z.ā(this.rank(first), this.rank(second));
    }
  }

  /**
   * Precomputed counterpart of ArcRankOrderReverse. Keys come from each layered node's outgoing
   * edges, with the source's position in place of ą(). Example: position 1, side 4, Ą 500 gives 1
   * + 0.3 - 0.05 = 1.25.
   */
  static final class ArcWeightOrderOut implements Comparator {
    private final float[] keys;

    public ArcWeightOrderOut(y.G.mA graph, t layers, l layout) {
      this.keys = new float[graph.Ċ()];

      for(int layerIndex = 0; layerIndex < layers.Ă(); ++layerIndex) {
        s layer = layers.Ă(layerIndex);
        int position = 0;
        y.A.P cell = layer.Ă().getFirst();

        while(cell != null) {
          y.A.V node = (y.A.V)cell.getInfo();

          for(y.A.J edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            y.G.w constraint = layout.ā(edge).Ą();
            y.I.O offset = graph.ď(edge);
            float shift;
            if(constraint != null && !constraint.ਝ()) {
              switch(constraint.getSide()) {
              case 4:
                shift = 0.3F - (float)(offset.Ą / 10000.0);
                break;
              case 8:
                shift = -0.3F + (float)(offset.Ą / 10000.0);
                break;
              default:
                shift = (float)(offset.ā / 10000.0);
              }
            } else {
              shift = (float)(offset.ā / 10000.0);
            }

            this.keys[edge.index()] = (float)position + shift;
          }

          cell = cell.getNext();
          ++position;
        }
      }

    }

    public int compare(Object o1, Object o2) {
      return y.E.Z.ā(this.keys[((y.A.J)o1).index()], this.keys[((y.A.J)o2).index()]);
    }
  }

  // the arguments are swapped, so edges are ordered by descending offset
  static final class EdgeMetricOrder implements Comparator {
    /**
     * forward picks the ď offsets and otherwise Ė; firstCoordinate picks ā and otherwise Ą.
     */
    boolean forward;
    boolean firstCoordinate;
    y.G.mA graph;

    EdgeMetricOrder(y.G.mA graph, boolean forward, boolean firstCoordinate) {
      this.forward = forward;
      this.graph = graph;
      this.firstCoordinate = firstCoordinate;
    }

    public int compare(Object o1, Object o2) {
      y.A.J first = (y.A.J)o2;
      y.A.J second = (y.A.J)o1;
      if(this.forward) {
        return this.firstCoordinate?y.E.Z.ā(this.graph.ď(first).ā, this.graph.ď(second).ā):y.E.Z.ā(this.graph.ď(first).Ą, this.graph.ď(second).Ą);
      } else {
        return this.firstCoordinate?y.E.Z.ā(this.graph.Ė(first).ā, this.graph.Ė(second).ā):y.E.Z.ā(this.graph.Ė(first).Ą, this.graph.Ė(second).Ą);
      }
    }
  }

  /**
   * Compares nodes, not edges, by their entries in values.
   */
  static final class NodeIndexOrder implements Comparator {
    final int[] values;

    NodeIndexOrder(int[] values) {
      this.values = values;
    }

    /**
     * Example: entries -3 and 2 both decode to 2 and compare equal, so a node marked negative
     * keeps its layer for ordering.
     */
    public int compare(Object o1, Object o2) {
      int first = this.values[((y.A.V)o1).index()];
      int second = this.values[((y.A.V)o2).index()];
      // negative entries hold -(value + 1)
      if(first < 0) {
        first = -(first + 1);
      }

      if(second < 0) {
        second = -(second + 1);
      }

      return y.E.Z.ā(first, second);
    }
  }

  /**
   * Non-positive ranks, which the second create leaves on unranked edges, go after every positive
   * rank and tie with each other. Positive ranks are compared among themselves. Example: ranks 8,
   * 0, 4 put 0 after both others.
   */
  static final class PositiveRankOrder implements Comparator {
    final int[] values;

    PositiveRankOrder(int[] values) {
      this.values = values;
    }

    public int compare(Object o1, Object o2) {
      int first = this.values[((y.A.J)o1).index()];
      int second = this.values[((y.A.J)o2).index()];
      if(first <= 0) {
        return second <= 0?0:1;
      } else {
        return second <= 0?-1:y.E.Z.ā(first, second);
      }
    }
  }

  /**
   * Opposite placement: non-positive ranks go before every positive rank. Example: ranks 8, 0, 4
   * put 0 first.
   */
  static final class PositiveRankOrderDesc implements Comparator {
    final int[] values;

    PositiveRankOrderDesc(int[] values) {
      this.values = values;
    }

    public int compare(Object o1, Object o2) {
      int first = this.values[((y.A.J)o1).index()];
      int second = this.values[((y.A.J)o2).index()];
      if(first <= 0) {
        return second <= 0?0:-1;
      } else {
        return second <= 0?1:y.E.Z.ā(first, second);
      }
    }
  }

  /**
   * Returns 0 whenever either rank is non-positive. Only two ranked edges are ever told apart, and
   * an unranked edge ties with every edge.
   */
  static final class BothPositiveRankOrder implements Comparator {
    final int[] values;

    BothPositiveRankOrder(int[] values) {
      this.values = values;
    }

    public int compare(Object o1, Object o2) {
      int first = this.values[((y.A.J)o1).index()];
      int second = this.values[((y.A.J)o2).index()];
      return first <= 0 || second <= 0?0:y.E.Z.ā(first, second);
    }
  }

  /**
   * Treats the unset code -2 as 0, so an unconstrained edge ties with a state-0 edge and is
   * compared with -1 and 1 as 0 would be.
   */
  static final class StateOrder implements Comparator {
    final byte[] states;

    StateOrder(byte[] states) {
      this.states = states;
    }

    public int compare(Object o1, Object o2) {
      byte first = this.states[((y.A.J)o1).index()];
      byte second = this.states[((y.A.J)o2).index()];
      if(first == -2) {
        return second == -2?0:y.E.Z.ā(0, second);
      } else {
        return second == -2?y.E.Z.ā(first, 0):y.E.Z.ā(first, second);
      }
    }
  }

  /**
   * Unset states go after every set state and tie with each other; set states compare by value.
   */
  static final class StateOrderDesc implements Comparator {
    final byte[] states;

    StateOrderDesc(byte[] states) {
      this.states = states;
    }

    public int compare(Object o1, Object o2) {
      byte first = this.states[((y.A.J)o1).index()];
      byte second = this.states[((y.A.J)o2).index()];
      if(first == -2) {
        return second == -2?0:1;
      } else {
        return second == -2?-1:y.E.Z.ā(first, second);
      }
    }
  }

  /**
   * Unset states go before every set state and tie with each other; set states compare by value.
   */
  static final class StateOrderNeg implements Comparator {
    final byte[] states;

    StateOrderNeg(byte[] states) {
      this.states = states;
    }

    public int compare(Object o1, Object o2) {
      byte first = this.states[((y.A.J)o1).index()];
      byte second = this.states[((y.A.J)o2).index()];
      if(first == -2) {
        return second == -2?0:-1;
      } else {
        return second == -2?1:y.E.Z.ā(first, second);
      }
    }
  }

  /**
   * Returns 0 unless both states are set, which leaves any unset edge to the next key.
   */
  static final class DefinedStateOrder implements Comparator, y.E.Z.E {
    final byte[] states;

    DefinedStateOrder(byte[] states) {
      this.states = states;
    }

    public int compare(Object o1, Object o2) {
      byte first = this.states[((y.A.J)o1).index()];
      byte second = this.states[((y.A.J)o2).index()];
      return first != -2 && second != -2?y.E.Z.ā(first, second):0;
    }
  }

  /**
   * Compares nodes, since the casts are to y.A.V, by their entries in values; create passes the
   * position array here.
   */
  static final class EdgeIndexOrder implements Comparator {
    final int[] values;

    EdgeIndexOrder(int[] values) {
      this.values = values;
    }

    public int compare(Object o1, Object o2) {
      return y.E.Z.ā(this.values[((y.A.V)o1).index()], this.values[((y.A.V)o2).index()]);
    }
  }

  /**
   * Orders edges by source. Ordinary sources compare by nodeOrder, then edgeRankOrder, then the
   * tie breaker, then edge index. Sources with a negative ranks entry are compared through their
   * other outgoing edge. Such a source must have a second outgoing edge: the partner is the next
   * out-edge, or the previous one for the last.
   */
  static final class OutEdgeOrder implements Comparator, y.E.Z.E {
    private final Comparator firstOrder;
    private Comparator tieBreaker;
    private final Comparator nodeOrder;
    private final Comparator pairOrder;
    private final Comparator pairTieOrder;
    private final Comparator edgeRankOrder;
    private final int[] ranks;

    OutEdgeOrder(int[] ranks, Comparator firstOrder, Comparator nodeOrder, Comparator pairOrder, Comparator pairTieOrder, Comparator edgeRankOrder, Comparator tieBreaker) {
      this.ranks = ranks;
      this.firstOrder = firstOrder;
      this.nodeOrder = nodeOrder;
      this.pairOrder = pairOrder;
      this.pairTieOrder = pairTieOrder;
      this.tieBreaker = tieBreaker;
      this.edgeRankOrder = edgeRankOrder;
    }

    Comparator getTieBreaker() {
      return this.tieBreaker;
    }

    /**
     * The tie breaker is the only replaceable key. Setting it changes later compare calls on this
     * instance.
     */
    void setTieBreaker(Comparator tieBreaker) {
      this.tieBreaker = tieBreaker;
    }

    public int compare(Object o1, Object o2) {
      y.A.J first = (y.A.J)o1;
      y.A.J second = (y.A.J)o2;
      y.A.V firstTarget = first.target();
      y.A.V secondTarget = second.target();
      y.A.V firstSource = first.source();
      y.A.V secondSource = second.source();
      if(this.ranks[firstSource.index()] < 0) {
        // a source with a negative rank is compared through its other outgoing edge
        y.A.J firstPartner = first.nextOutEdge() == null?first.prevOutEdge():first.nextOutEdge();
        y.A.V firstPartnerTarget = firstPartner.target();
        if(this.ranks[secondSource.index()] < 0) {
          y.A.J secondPartner = second.nextOutEdge() == null?second.prevOutEdge():second.nextOutEdge();
          y.A.V secondPartnerTarget = secondPartner.target();
          // Each side tells where an edge's target lies relative to its partner's target. An edge
          // with a positive side goes before one with a negative side. Example: firstSide -1 and
          // secondSide 1 return 1.
          int firstSide = this.nodeOrder.compare(firstTarget, firstPartnerTarget);
          int secondSide = this.nodeOrder.compare(secondTarget, secondPartnerTarget);
          if(firstSide < 0) {
            if(secondSide > 0) {
              return 1;
            }
          } else if(secondSide < 0) {
            return -1;
          }

          // When the sides agree, partner targets compare in reverse. Then partner states and
          // ranks are compared, also reversed. Last come the source indices multiplied by
          // firstSide, which gives 0 when firstSide is 0.
          int partnerResult = this.nodeOrder.compare(secondPartnerTarget, firstPartnerTarget);
          if(partnerResult == 0) {
            int pairResult = this.pairOrder.compare(secondPartner, firstPartner);
            if(pairResult == 0) {
              int pairTieResult = this.pairTieOrder.compare(secondPartner, firstPartner);
              return pairTieResult == 0?y.E.Z.ā(firstSource.index(), secondSource.index()) * firstSide:pairTieResult;
            } else {
              return pairResult;
            }
          } else {
            return partnerResult;
          }
        } else {
          // Only the first source is negative, so the result is the negative of firstSide. Its
          // edge precedes every ordinary edge when its target lies after its partner's, and
          // follows them when the target lies before.
          return this.nodeOrder.compare(firstPartnerTarget, firstTarget);
        }
      } else if(this.ranks[secondSource.index()] < 0) {
        // Only the second source is negative: the mirrored case, which returns secondSide.
        y.A.V secondPartnerTarget = second.nextOutEdge() == null?second.prevOutEdge().target():second.nextOutEdge().target();
        return this.nodeOrder.compare(secondTarget, secondPartnerTarget);
      } else {
        // Both sources are ordinary: compare by source position, then edgeRankOrder, the tie
        // breaker and edge index.
        int sourceResult = this.nodeOrder.compare(firstSource, secondSource);
        if(sourceResult == 0) {
          int rankResult = this.edgeRankOrder.compare(first, second);
          if(rankResult == 0) {
            int tieResult = this.tieBreaker.compare(first, second);
            return tieResult == 0?y.E.Z.ā(first.index(), second.index()):tieResult;
          } else {
            return rankResult;
          }
        } else {
          return sourceResult;
        }
      }
    }
  }

  /**
   * Same rules as OutEdgeOrder, preceded by two keys. pairOrder is applied through
   * compareConstrained, then pairTieOrder is applied to the edges themselves.
   */
  static final class OutEdgeOrderWithFallback implements Comparator, y.E.Z.E {
    private final Comparator firstOrder;
    private final Comparator nodeOrder;
    private final Comparator pairOrder;
    private final Comparator pairTieOrder;
    private final Comparator edgeRankOrder;
    private Comparator tieBreaker;
    private final int[] ranks;
    private final l layout;

    OutEdgeOrderWithFallback(int[] ranks, Comparator firstOrder, Comparator nodeOrder, Comparator pairOrder, Comparator pairTieOrder, Comparator edgeRankOrder, Comparator tieBreaker, l layout) {
      this.ranks = ranks;
      this.layout = layout;
      this.firstOrder = firstOrder;
      this.nodeOrder = nodeOrder;
      this.pairOrder = pairOrder;
      this.pairTieOrder = pairTieOrder;
      this.tieBreaker = tieBreaker;
      this.edgeRankOrder = edgeRankOrder;
    }

    public Comparator getTieBreaker() {
      return this.tieBreaker;
    }

    public void setTieBreaker(Comparator tieBreaker) {
      this.tieBreaker = tieBreaker;
    }

    public int compare(Object o1, Object o2) {
      y.A.J first = (y.A.J)o1;
      y.A.J second = (y.A.J)o2;
      y.A.V firstTarget = first.target();
      y.A.V secondTarget = second.target();
      // ranks also serves as the layer array for compareConstrained's check for negative entries.
      int constrainedResult = compareConstrained(first, second, this.pairOrder, this.ranks, this.layout);
      if(constrainedResult != 0) {
        return constrainedResult;
      }

      // Applied to every pair, with no constraint filter.
      int pairTieResult = this.pairTieOrder.compare(first, second);
      if(pairTieResult != 0) {
        return pairTieResult;
      }

      y.A.V firstSource = first.source();
      y.A.V secondSource = second.source();
      if(this.ranks[firstSource.index()] < 0) {
        y.A.J firstPartner = first.nextOutEdge() == null?first.prevOutEdge():first.nextOutEdge();
        y.A.V firstPartnerTarget = firstPartner.target();
        if(this.ranks[secondSource.index()] < 0) {
          y.A.J secondPartner = second.nextOutEdge() == null?second.prevOutEdge():second.nextOutEdge();
          y.A.V secondPartnerTarget = secondPartner.target();
          int firstSide = this.nodeOrder.compare(firstTarget, firstPartnerTarget);
          int secondSide = this.nodeOrder.compare(secondTarget, secondPartnerTarget);
          if(firstSide < 0) {
            if(secondSide > 0) {
              return 1;
            }
          } else if(secondSide < 0) {
            return -1;
          }

          int partnerResult = this.nodeOrder.compare(secondPartnerTarget, firstPartnerTarget);
          if(partnerResult == 0) {
            int pairResult = this.pairOrder.compare(secondPartner, firstPartner);
            if(pairResult == 0) {
              int partnerTieResult = this.pairTieOrder.compare(secondPartner, firstPartner);
              return partnerTieResult == 0?y.E.Z.ā(firstSource.index(), secondSource.index()) * firstSide:partnerTieResult;
            } else {
              return pairResult;
            }
          } else {
            return partnerResult;
          }
        } else {
          return this.nodeOrder.compare(firstPartnerTarget, firstTarget);
        }
      } else if(this.ranks[secondSource.index()] < 0) {
        y.A.V secondPartnerTarget = second.nextOutEdge() == null?second.prevOutEdge().target():second.nextOutEdge().target();
        return this.nodeOrder.compare(secondTarget, secondPartnerTarget);
      } else {
        int sourceResult = this.nodeOrder.compare(firstSource, secondSource);
        if(sourceResult == 0) {
          int rankResult = this.edgeRankOrder.compare(first, second);
          if(rankResult == 0) {
            int tieResult = this.tieBreaker.compare(first, second);
            return tieResult == 0?y.E.Z.ā(first.index(), second.index()):tieResult;
          } else {
            return rankResult;
          }
        } else {
          return sourceResult;
        }
      }
    }
  }

  /**
   * Edges into one target are ordered by stateOrder and then rankOrder. Edges into different
   * targets follow the partner rules when a target's ranks entry is negative, and compare by
   * target position otherwise. A negative target must have a second incoming edge to serve as
   * partner.
   */
  static final class InEdgeGroupOrder implements Comparator, y.E.Z.E {
    final Comparator edgeOrder;
    final Comparator stateOrder;
    final Comparator rankOrder;
    final int[] ranks;

    InEdgeGroupOrder(int[] ranks, Comparator edgeOrder, Comparator stateOrder, Comparator rankOrder) {
      this.ranks = ranks;
      this.edgeOrder = edgeOrder;
      this.stateOrder = stateOrder;
      this.rankOrder = rankOrder;
    }

    public int compare(Object o1, Object o2) {
      y.A.J first = (y.A.J)o1;
      y.A.J second = (y.A.J)o2;
      y.A.V firstTarget = first.target();
      y.A.V secondTarget = second.target();
      // Same target: state and rank decide with no index fallback, so two edges can compare equal.
      if(firstTarget == secondTarget) {
        int stateResult = this.stateOrder.compare(first, second);
        return stateResult == 0?this.rankOrder.compare(first, second):stateResult;
      } else if(this.ranks[firstTarget.index()] < 0) {
        y.A.J firstPartner = first.nextInEdge() == null?first.prevInEdge():first.nextInEdge();
        y.A.V firstPartnerSource = firstPartner.source();
        if(this.ranks[secondTarget.index()] < 0) {
          y.A.J secondPartner = second.nextInEdge() == null?second.prevInEdge():second.nextInEdge();
          y.A.V secondPartnerSource = secondPartner.source();
          // Sides here compare each edge's source with its partner's source. A positive side goes
          // first.
          int firstSide = this.edgeOrder.compare(first.source(), firstPartnerSource);
          int secondSide = this.edgeOrder.compare(second.source(), secondPartnerSource);
          if(firstSide < 0) {
            if(secondSide > 0) {
              return 1;
            }
          } else if(secondSide < 0) {
            return -1;
          }

          int partnerResult = this.edgeOrder.compare(secondPartnerSource, firstPartnerSource);
          if(partnerResult == 0) {
            int stateResult = this.stateOrder.compare(secondPartner, firstPartner);
            if(stateResult == 0) {
              int rankResult = this.rankOrder.compare(secondPartner, firstPartner);
              return rankResult == 0?firstSide * y.E.Z.ā(firstTarget.index(), secondTarget.index()):rankResult;
            } else {
              return stateResult;
            }
          } else {
            return partnerResult;
          }
        } else {
          // Only the first target is negative: returns the negative of its side.
          return this.edgeOrder.compare(firstPartnerSource, first.source());
        }
      } else if(this.ranks[secondTarget.index()] < 0) {
        y.A.V secondPartnerSource = second.nextInEdge() == null?second.prevInEdge().source():second.nextInEdge().source();
        // Only the second target is negative: returns its side.
        return this.edgeOrder.compare(second.source(), secondPartnerSource);
      } else {
        // Both targets are ordinary: position alone.
        return this.edgeOrder.compare(firstTarget, secondTarget);
      }
    }
  }

  /**
   * Orders edges by target. Negative targets are compared through a partner incoming edge.
   * Ordinary targets compare by secondOrder, then fifthOrder, the tie breaker and edge index.
   * pathOrder passes positions as secondOrder, the out-side state and rank as thirdOrder and
   * fourthOrder, and the in-side ones as fifthOrder and tieBreaker.
   */
  static final class InEdgeOrder implements Comparator, y.E.Z.E {
    private final Comparator firstOrder;
    private Comparator tieBreaker;
    private final Comparator secondOrder;
    private final Comparator thirdOrder;
    private final Comparator fourthOrder;
    private final Comparator fifthOrder;
    private final int[] ranks;

    InEdgeOrder(int[] ranks, Comparator firstOrder, Comparator secondOrder, Comparator thirdOrder, Comparator fourthOrder, Comparator fifthOrder, Comparator tieBreaker) {
      this.ranks = ranks;
      this.firstOrder = firstOrder;
      this.secondOrder = secondOrder;
      this.thirdOrder = thirdOrder;
      this.fourthOrder = fourthOrder;
      this.tieBreaker = tieBreaker;
      this.fifthOrder = fifthOrder;
    }

    Comparator getTieBreaker() {
      return this.tieBreaker;
    }

    void setTieBreaker(Comparator tieBreaker) {
      this.tieBreaker = tieBreaker;
    }

    public int compare(Object o1, Object o2) {
      y.A.J first = (y.A.J)o1;
      y.A.J second = (y.A.J)o2;
      y.A.V firstSource = first.source();
      y.A.V secondSource = second.source();
      y.A.V firstTarget = first.target();
      y.A.V secondTarget = second.target();
      if(this.ranks[firstTarget.index()] < 0) {
        // a target with a negative rank is compared through its other incoming edge
        y.A.J firstPartner = first.nextInEdge() == null?first.prevInEdge():first.nextInEdge();
        y.A.V firstPartnerSource = firstPartner.source();
        if(this.ranks[secondTarget.index()] < 0) {
          y.A.J secondPartner = second.nextInEdge() == null?second.prevInEdge():second.nextInEdge();
          y.A.V secondPartnerSource = secondPartner.source();
          // Side of each edge's source relative to its partner's source; an edge with a positive
          // side goes before one with a negative side.
          int firstSide = this.secondOrder.compare(firstSource, firstPartnerSource);
          int secondSide = this.secondOrder.compare(secondSource, secondPartnerSource);
          if(firstSide < 0) {
            if(secondSide > 0) {
              return 1;
            }
          } else if(secondSide < 0) {
            return -1;
          }

          // When the sides agree, partner sources compare in reverse, then thirdOrder and
          // fourthOrder on the partners, also reversed. Last come the target indices multiplied by
          // firstSide.
          int partnerResult = this.secondOrder.compare(secondPartnerSource, firstPartnerSource);
          if(partnerResult == 0) {
            int thirdResult = this.thirdOrder.compare(secondPartner, firstPartner);
            if(thirdResult == 0) {
              int fourthResult = this.fourthOrder.compare(secondPartner, firstPartner);
              return fourthResult == 0?firstSide * y.E.Z.ā(firstTarget.index(), secondTarget.index()):fourthResult;
            } else {
              return thirdResult;
            }
          } else {
            return partnerResult;
          }
        } else {
          // Only the first target is negative: the negative of its side.
          return this.secondOrder.compare(firstPartnerSource, firstSource);
        }
      } else if(this.ranks[secondTarget.index()] < 0) {
        y.A.V secondPartnerSource = second.nextInEdge() == null?second.prevInEdge().source():second.nextInEdge().source();
        return this.secondOrder.compare(secondSource, secondPartnerSource);
      } else {
        // Both targets are ordinary: target position, then fifthOrder, the tie breaker and edge
        // index.
        int targetResult = this.secondOrder.compare(firstTarget, secondTarget);
        if(targetResult == 0) {
          int fifthResult = this.fifthOrder.compare(first, second);
          if(fifthResult == 0) {
            int tieResult = this.tieBreaker.compare(first, second);
            return tieResult == 0?y.E.Z.ā(first.index(), second.index()):tieResult;
          } else {
            return fifthResult;
          }
        } else {
          return targetResult;
        }
      }
    }
  }

  /**
   * InEdgeOrder preceded by two keys. thirdOrder is applied through compareConstrained, then
   * fourthOrder is applied to the edges themselves.
   */
  static final class InEdgeOrderWithFallback implements Comparator, y.E.Z.E {
    private final l layout;
    private final Comparator firstOrder;
    private Comparator tieBreaker;
    private final Comparator secondOrder;
    private final Comparator thirdOrder;
    private final Comparator fourthOrder;
    private final Comparator fifthOrder;
    private final int[] ranks;

    InEdgeOrderWithFallback(int[] ranks, Comparator firstOrder, Comparator secondOrder, Comparator thirdOrder, Comparator fourthOrder, Comparator fifthOrder, Comparator tieBreaker, l layout) {
      this.ranks = ranks;
      this.layout = layout;
      this.firstOrder = firstOrder;
      this.secondOrder = secondOrder;
      this.thirdOrder = thirdOrder;
      this.fourthOrder = fourthOrder;
      this.tieBreaker = tieBreaker;
      this.fifthOrder = fifthOrder;
    }

    public Comparator getTieBreaker() {
      return this.tieBreaker;
    }

    public void setTieBreaker(Comparator tieBreaker) {
      this.tieBreaker = tieBreaker;
    }

    public int compare(Object o1, Object o2) {
      y.A.J first = (y.A.J)o1;
      y.A.J second = (y.A.J)o2;
      y.A.V firstSource = first.source();
      y.A.V secondSource = second.source();
      // Example: when all four endpoints have non-negative entries, thirdOrder always runs. If it
      // returns 0, fourthOrder decides next.
      int constrainedResult = compareConstrained(first, second, this.thirdOrder, this.ranks, this.layout);
      if(constrainedResult != 0) {
        return constrainedResult;
      }

      int fourthResult = this.fourthOrder.compare(first, second);
      if(fourthResult != 0) {
        return fourthResult;
      }

      y.A.V firstTarget = first.target();
      y.A.V secondTarget = second.target();
      if(this.ranks[firstTarget.index()] < 0) {
        y.A.J firstPartner = first.nextInEdge() == null?first.prevInEdge():first.nextInEdge();
        y.A.V firstPartnerSource = firstPartner.source();
        if(this.ranks[secondTarget.index()] < 0) {
          y.A.J secondPartner = second.nextInEdge() == null?second.prevInEdge():second.nextInEdge();
          y.A.V secondPartnerSource = secondPartner.source();
          int firstSide = this.secondOrder.compare(firstSource, firstPartnerSource);
          int secondSide = this.secondOrder.compare(secondSource, secondPartnerSource);
          if(firstSide < 0) {
            if(secondSide > 0) {
              return 1;
            }
          } else if(secondSide < 0) {
            return -1;
          }

          int partnerResult = this.secondOrder.compare(secondPartnerSource, firstPartnerSource);
          if(partnerResult == 0) {
            int thirdResult = this.thirdOrder.compare(secondPartner, firstPartner);
            if(thirdResult == 0) {
              int partnerFourthResult = this.fourthOrder.compare(secondPartner, firstPartner);
              return partnerFourthResult == 0?y.E.Z.ā(firstTarget.index(), secondTarget.index()) * firstSide:partnerFourthResult;
            } else {
              return thirdResult;
            }
          } else {
            return partnerResult;
          }
        } else {
          return this.secondOrder.compare(firstPartnerSource, firstSource);
        }
      } else if(this.ranks[secondTarget.index()] < 0) {
        y.A.V secondPartnerSource = second.nextInEdge() == null?second.prevInEdge().source():second.nextInEdge().source();
        return this.secondOrder.compare(secondSource, secondPartnerSource);
      } else {
        int targetResult = this.secondOrder.compare(firstTarget, secondTarget);
        if(targetResult == 0) {
          int fifthResult = this.fifthOrder.compare(first, second);
          if(fifthResult == 0) {
            int tieResult = this.tieBreaker.compare(first, second);
            return tieResult == 0?y.E.Z.ā(first.index(), second.index()):tieResult;
          } else {
            return fifthResult;
          }
        } else {
          return targetResult;
        }
      }
    }
  }

  /**
   * Outgoing counterpart of InEdgeGroupOrder. Edges from one source are ordered by nodeOrder (a
   * state order) and then tieOrder (a rank order). Edges from different sources go through partner
   * outgoing edges when a source's entry is negative, and compare by source position through
   * edgeOrder otherwise.
   */
  static final class OutEdgeGroupOrder implements Comparator, y.E.Z.E {
    final int[] ranks;
    final Comparator edgeOrder;
    final Comparator nodeOrder;
    final Comparator tieOrder;

    OutEdgeGroupOrder(int[] ranks, Comparator edgeOrder, Comparator nodeOrder, Comparator tieOrder) {
      this.ranks = ranks;
      this.edgeOrder = edgeOrder;
      this.nodeOrder = nodeOrder;
      this.tieOrder = tieOrder;
    }

    public int compare(Object o1, Object o2) {
      y.A.J first = (y.A.J)o1;
      y.A.J second = (y.A.J)o2;
      y.A.V firstSource = first.source();
      y.A.V secondSource = second.source();
      if(firstSource == secondSource) {
        int nodeResult = this.nodeOrder.compare(first, second);
        return nodeResult == 0?this.tieOrder.compare(first, second):nodeResult;
      } else if(this.ranks[firstSource.index()] < 0) {
        y.A.J firstPartner = first.nextOutEdge() == null?first.prevOutEdge():first.nextOutEdge();
        y.A.V firstPartnerTarget = firstPartner.target();
        if(this.ranks[secondSource.index()] < 0) {
          y.A.J secondPartner = second.nextOutEdge() == null?second.prevOutEdge():second.nextOutEdge();
          y.A.V secondPartnerTarget = secondPartner.target();
          // Sides compare each edge's target with its partner's target by position. A positive
          // side goes first.
          int firstSide = this.edgeOrder.compare(first.target(), firstPartnerTarget);
          int secondSide = this.edgeOrder.compare(second.target(), secondPartnerTarget);
          if(firstSide < 0) {
            if(secondSide > 0) {
              return 1;
            }
          } else if(secondSide < 0) {
            return -1;
          }

          // Partner targets compare in reverse, then partner states and ranks, then source indices
          // multiplied by firstSide.
          int partnerResult = this.edgeOrder.compare(secondPartnerTarget, firstPartnerTarget);
          if(partnerResult == 0) {
            int nodeResult = this.nodeOrder.compare(secondPartner, firstPartner);
            if(nodeResult == 0) {
              int tieResult = this.tieOrder.compare(secondPartner, firstPartner);
              return tieResult == 0?firstSide * y.E.Z.ā(firstSource.index(), secondSource.index()):tieResult;
            } else {
              return nodeResult;
            }
          } else {
            return partnerResult;
          }
        } else {
          return this.edgeOrder.compare(firstPartnerTarget, first.target());
        }
      } else if(this.ranks[secondSource.index()] < 0) {
        y.A.V secondPartnerTarget = second.nextOutEdge() == null?second.prevOutEdge().target():second.nextOutEdge().target();
        return this.edgeOrder.compare(second.target(), secondPartnerTarget);
      } else {
        // Both sources are ordinary: position alone.
        return this.edgeOrder.compare(firstSource, secondSource);
      }
    }
  }
}
