package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.LayoutGraph;
import java.util.Comparator;

import javax.annotation.Nonnull;

public class DefaultLayerSequencer implements ISequencer {

  /**
  * Strategy for comparing target node keys of edges.
  * @see SourceKeyComparator
  */
  private static final class TargetKeyComparator implements Comparator<Object> {
      private final DefaultLayerSequencer sequencer;

      public TargetKeyComparator(DefaultLayerSequencer sequencer) {
          this.sequencer = sequencer;
      }

      /** Compares the random node keys for the target nodes of two edges. */
    @Override
    public final int compare(Object obj1, Object obj2) {
      // Keys are stored as float and cast back to int here, so only the keys written in
      // shuffleNodeKeys give a meaningful order.
      return Comparators.compare((int) sequencer.nodeWeights[((Edge) obj1)
              .target().index()], (int) sequencer.nodeWeights[((Edge) obj2).target()
                  .index()]);
    }
  }

  /**
  * Strategy for comparing source node keys of edges.
  * @see TargetKeyComparator
  */
  private static final class SourceKeyComparator implements Comparator<Object> {
      private final DefaultLayerSequencer sequencer;

      public SourceKeyComparator(DefaultLayerSequencer sequencer) {
          this.sequencer = sequencer;
      }

      /** Compares the random node keys for the source nodes of two edges. */
    @Override
    public final int compare(Object obj1, Object obj2) {
      return Comparators.compare((int) sequencer.nodeWeights[((Edge) obj1).source()
              .index()], (int) sequencer.nodeWeights[((Edge) obj2).source().index()]);
    }
  }

  /**
  * The number of rounds used for randomized ordering.
  */
  private int iterationLimit = 50;

  private static final int maxSwapPasses = 14;

  /** Specifies whether number of randomized rounds is explicitly set. */
  private boolean randomizationRoundsSet = false;

  /**
  * Whether transposition is enabled.
  */
  private boolean active = true;

  /**
  * Whether group transposition is enabled.
  */
  private boolean finalizeOnly = false;

  private Comparator<Object> nodeComparator;

  private static final int maxIterations = 10000;

  /**
  * The maximum duration of the layer sequencing in milliseconds.
  */
  private long deadlineMillis = Long.MAX_VALUE;

  /** Selected weight heuristic. */
  private byte weightHeuristic = (byte) WeightHeuristic.BARYCENTER.value();

  /** The keys of the nodes, indexed by node index. */
  private float[] nodeWeights;

  private float[] nodeWeights2;

  private Node[] nodeBuffer;

  private int[] nodeDegrees;

  private int[] edgeLayerIndices;

  /**
  * The list cells of the edges, indexed by edge index.
  * A cell's info holds its edge while the cell is in one of the scratch lists.
  */
  private ListCell[] edgeCells;

  /** Array for storing crossing weights for edges. */
  private double[] edgeCrossingCosts;

  /** This list is used as a scratch list in method layerPairCost. */
  private YList leftScratchList;

  /** This list is used as a scratch list in method layerPairCost. */
  private YList layerList;

  /** This list is used as a scratch list in method layerPairCost. */
  private YList leftEdgeList;

  /** This list is used as a scratch list in method layerPairCost. */
  private YList rightEdgeList;

  /**
  * The directions of the edges at their sources, indexed by edge index.
  *
  * @see #DIRECTION_LEFT
  * @see #DIRECTION_UNSET
  * @see #DIRECTION_RIGHT
  */
  private byte[] edgeFlags;

  /**
  * The directions of the edges at their targets, indexed by edge index.
  * Shares the value type and values of {@link #edgeFlags}.
  *
  * @see #edgeFlags
  */
  private byte[] backwardDirections;

  /**
  * Per-edge values filled by the edge ordering context at the source side.
  */
  private int[] inEdgeWeights;

  /**
  * Per-edge values filled by the edge ordering context at the target side.
  */
  private int[] outEdgeWeights;

  /**
  * @see #edgeFlags
  * @see #DIRECTION_RIGHT
  * @see #DIRECTION_UNSET
  */
  static final byte DIRECTION_LEFT = -1;

  static final byte DEFAULT_MODE = 0;

  /**
  * @see #edgeFlags
  * @see #DIRECTION_LEFT
  * @see #DIRECTION_UNSET
  */
  static final byte DIRECTION_RIGHT = 1;

  /**
  * The value for an edge without direction.
  *
  * @see #edgeFlags
  * @see #DIRECTION_LEFT
  * @see #DIRECTION_RIGHT
  */
  static final byte DIRECTION_UNSET = -2;

  private Comparator<Object> layerComparator;

  private Comparator<Object> edgeOrderComparator;

  private Comparator<Object> crossingOrderComparator;

  private Comparator<Object> currentLayerComparator;

  private Comparator<Object> currentComparator;

  private Comparator<Object> bestComparator;

  /**
  * The graph this sequencer is currently working on.
  */
  private LayoutGraph layoutGraph;

  /**
  * The data provider for this layout process.
  */
  private ILayoutDataProvider dataProvider;

  /**
  * The layers of the current layering.
  */
  private YList[] layers;

  private int[] nodeLayerIndex;

  private int[] layerCounts;

  int[] layerIndices;

  int[] laneCapacities;

  Comparator<Object> fallbackComparator;

  private ExcludedNodeFilter compactor;

  /**
  * Optional helper that contributes additional crossing costs.
  */
  private CrossingEvaluator auxiliaryHelper;

  private GroupNodeFilter constraintData;

  private CrossingCounter crossingMinimizer;

  private GroupingSupport grouping;

  private INodeData[] nodeData;

  /**
  * The {@link AbortHandler} to check for termination of this algorithm.
  */
  private AbortHandler abortHandler;

  private int bestLayerIndex = -1;

  private int currentLayer;

  private int currentResult;

  private int UNSET_STAGE = -1;

  private long startTimeMillis;

  private static final int ORDER_FORWARD = 0;

  private static final int ORDER_BACKWARD = 1;

  private static final int MAX_ROUNDS = 20;

  private static final int FLAG_LEFT = 2;

  private static final int STAGE_GROUP = 3;

  private static final int FLAG_LAYER_CHANGED = 4;

  private static final int SIDE_LEFT = 0;

  private static final int SIDE_RIGHT = 1;

  private static final int SIDE_BOTH = 2;

  /**
  * The crossing weights of the edges of one node, summed up per edge direction.
  * The direction plus 2 is the index.
  */
  final double[] typeCosts = new double[4];

  private static final byte ITERATION_FLAG = 3;

  private static final byte CHANGED_FLAG = 1;

  private static final byte MODE_RIGHT = 2;

  private static final byte MODE_NONE = 4;


  /**
  * Returns whether transposition is enabled.
  * @return true if enabled, false otherwise
  */
  public boolean isTransposition() {
    return active;
  }
  /**
  * Defines whether transposition is enabled.
  * @param active true to enable, false to disable
  */
  public void setTransposition(boolean active) {
    this.active = active;
  }
  

  /**
  * Returns whether group transposition is enabled.
  * @return true if enabled, false otherwise
  */
  public boolean isGroupTransposition() {
    return finalizeOnly;
  }
  /**
  * Defines whether group transposition is enabled.
  * @param finalizeOnly true to enable, false to disable
  */
  public void setGroupTransposition(boolean finalizeOnly) {
    this.finalizeOnly = finalizeOnly;
  }
  
  /**
  * Gets the weight heuristic to use.
  * @return the active weight heuristic
  */
  @Nonnull
  public WeightHeuristic getWeightHeuristic() {
    return WeightHeuristic.fromOrdinal(weightHeuristic);
  }

  /**
  * Defines the weight heuristic to use.
  * @param weightHeuristic either {@link WeightHeuristic#BARYCENTER} or {@link WeightHeuristic#MEDIAN}
  */
  public void setWeightHeuristic(@Nonnull WeightHeuristic weightHeuristic) {
    // Only BARYCENTER and MEDIAN are accepted; any other heuristic throws IllegalArgumentException
    // and the previous setting stays.
    if ((byte) weightHeuristic.value() != (byte) WeightHeuristic.BARYCENTER.value() && (byte) weightHeuristic.value() != (byte) WeightHeuristic.MEDIAN.value()) {
      throw new IllegalArgumentException();
    } else {
      this.weightHeuristic = (byte) weightHeuristic.value();
    }
  }
  

  /**
  * Returns the maximum duration of this sequencer.
  * @return the maximum duration of the execution in milliseconds
  */
  public long getMaximumDuration() {
    return deadlineMillis;
  }
  /**
  * Sets the maximum duration for the layer sequencing.
  *
  * @param value the desired time limit in milliseconds
  */
  public void setMaximumDuration(long value) {
    // Zero is accepted; the default Long.MAX_VALUE effectively sets no limit.
    if (value < 0) {
      throw new IllegalArgumentException("Negative Maximum Duration: " + value);
    }
    this.deadlineMillis = value;
  }

  /**
  * Returns the number of rounds used for randomized ordering.
  * @return the number of rounds used for randomized ordering
  */
  public int getRandomizationRounds() {
    return iterationLimit;
  }
  /**
  * Sets the number of rounds used for randomized ordering.
  */
  public void setRandomizationRounds(int value) {
    // Zero is accepted. The flag records an explicit setting even when the value equals the
    // default of 50.
    if (value < 0) {
      throw new IllegalArgumentException("Negative Number of Randomized Rounds: " + value);
    }
    this.iterationLimit = value;
    randomizationRoundsSet = true;
  }

  /**
  * Allocates the per-edge arrays and creates the edge ordering context that fills them.
  */
  private EdgeOrdering createContext(LayoutGraph g, ILayers layers, ILayoutDataProvider dp, int[] outgoingEdgeKeys, int[] incomingEdgeKeys) {
    // All four arrays are indexed by edge index, so edge indices must stay within 0..edgeCount-1
    // while the context is in use. Fresh arrays are made on every call, so values from a previous
    // run never carry over.
    this.edgeFlags = new byte[g.edgeCount()];
    inEdgeWeights = new int[g.edgeCount()];
    backwardDirections = new byte[g.edgeCount()];
    outEdgeWeights = new int[g.edgeCount()];

    // The incoming keys are passed before the outgoing keys, the reverse of this method's
    // parameter order.
    EdgeOrdering edgeOrder = EdgeOrdering.forGraph(
        g,
        layers,
        dp,
        incomingEdgeKeys,
        outgoingEdgeKeys,
        edgeFlags,
        inEdgeWeights,
        backwardDirections,
        outEdgeWeights,
        DIRECTION_RIGHT,
        DEFAULT_MODE);

    return edgeOrder;
  }

  /**
  * Creates the edge ordering context and then completes the directions of paired edges
  * in both direction arrays.
  */
  private EdgeOrdering prepareContext(LayoutGraph g, ILayers layers, ILayoutDataProvider dp, int[] outgoingEdgeKeys, int[] incomingEdgeKeys) {
    EdgeOrdering edgeOrder = createContext(g, layers, dp, outgoingEdgeKeys, incomingEdgeKeys);

    boolean guard = NodeDataType.loopGuard();

    IEdgeCursor edges = g.getEdgeCursor();
    while (edges.ok()) {
      // The source-side call must run first: when it pairs two edges it also writes edgeFlags of
      // the paired edge, so the target-side call then finds that entry set and leaves the pair as
      // the source side decided.
      Edge e = edges.edge();

      // Source side directions first.
      flipReversedEdge(e, this.edgeFlags, backwardDirections, incomingEdgeKeys);
      // Then target side directions.
      flipReversedEdge(e, backwardDirections, edgeFlags, incomingEdgeKeys);

      edges.next();
      if (!guard) break;
    }
    return edgeOrder;
  }

  /**
  * Copies the direction of an edge to its paired in-edge at the target if that one has no
  * direction yet.
  */
  private static void flipReversedEdge(Edge e, byte[] flags, byte[] otherFlags, int[] outgoingEdgeKeys) {
    int ekey = e.index();
    // Only LEFT (-1) and RIGHT (1) are copied; UNSET (-2) and 0 fail this test and leave both
    // arrays untouched.
    if (Math.abs(flags[ekey]) == 1) {
      // A negative key at the target marks it as joining a pair of in-edges; such a target needs a
      // second in-edge, since with only one, re is null and re.index() throws.
      if (outgoingEdgeKeys[e.target().index()] < 0) {
        Edge re = e.nextInEdge() == null ? e.prevInEdge() : e.nextInEdge();
        int rekey = re.index();
        if (otherFlags[rekey] == DIRECTION_UNSET) {
          // Example: flags[e] = 1 (RIGHT) gives otherFlags[e] = -1, otherFlags[re] = 1 and
          // flags[re] = -1, so the two edges of a pair get opposite directions at each end, and
          // each edge's other side gets the negated direction.
          otherFlags[ekey] = (byte) -flags[ekey];
          otherFlags[rekey] = flags[ekey];
          flags[rekey] = (byte) -flags[ekey];
        }
      }
    }
  }

  /**
  * Generates new random node keys and sorts the graph with the respect to the generated random node keys.
  */
  private void shuffleNodeKeys(Graph g, YRandom rng) {
    boolean guard = NodeDataType.loopGuard();

    INodeCursor nodes = g.getNodeCursor();
    while (nodes.ok()) {
      // Keys are indexed by node index; nodeWeights must hold at least as many entries as the
      // graph has nodes.
      nodeWeights[nodes.node().index()] = rng.nextInt();
      nodes.next();
      if (!guard) {
        return;
      }
    }
    // Sort all edge lists according to the random node keys.
    g.sortEdges(new SourceKeyComparator(this), new TargetKeyComparator(this));
  }

  /** Returns the crossing costs of all layer pairs from the last to the first layer. */
  private double totalCrossingCost(ILayoutDataProvider alayering) {
    sortGraphEdges(this.layoutGraph, this.currentComparator, bestComparator);
    boolean guard = NodeDataType.exitGuard();
    double cost = 0;

    // Pairs run from (n-2, n-1) down to (0, 1); with zero or one layer, no pair cost is added,
    // only the auxiliary cost.
    for (int i = layers.length-1; i > 0; --i) {
      cost += layerPairCost(layers[i-1], layers[i]);
      if (guard) return cost;
    }
    if (auxiliaryHelper != null) {
      // Also add secondary crossing costs if existing.
      cost += auxiliaryHelper.additionalCost(layers, layerCounts, alayering);
    }
    return cost;
  }


  /**
  * Computes the crossing costs between the specified layers.
  */
  private double layerPairCost(YList upperLayer, YList lowerLayer) {
    // The scratch lists are shared fields, so they are cleared here and this method cannot be
    // nested. lout serves as the sorted list for out-edges and as the marked list for in-edges,
    // and uleft the reverse, so an edge entered from one layer is found and removed from the
    // other.
    ListCell nodeL = upperLayer.firstCell();
    ListCell nodeR = lowerLayer.firstCell();
    YList lout = leftScratchList;
    lout.clear();
    YList uleft = layerList;
    uleft.clear();
    boolean guard = NodeDataType.loopGuard();

    // Processes the node pairs starting with the first nodes of both layers.
    double result = 0;
    leftEdgeList.clear();
    rightEdgeList.clear();
    // Walks both layers in lockstep so that the cells of upper and lower edges interleave in the
    // shared lists; once the shorter layer runs out, the loops below finish the longer one.
    while (nodeL != null) {
      if (!guard) {
        if (nodeR != null) {
          result += outEdgeCost((Node) nodeL.getInfo(), lout, leftEdgeList, uleft);
        }
        return result;
      }
      if (nodeR == null) {
        break;
      }
      result = result + outEdgeCost((Node) nodeL.getInfo(), lout, leftEdgeList, uleft) +
              inEdgeCost((Node) nodeR.getInfo(), uleft, rightEdgeList, lout);
      nodeL = nodeL.succ();
      nodeR = nodeR.succ();
    }
    /* Process the remaining nodes separately if there are. */
    while (nodeL != null) {
      result += outEdgeCost((Node) nodeL.getInfo(), lout, leftEdgeList, uleft);
      nodeL = nodeL.succ();
    }

    while (nodeR != null) {
      result += inEdgeCost((Node) nodeR.getInfo(), uleft, rightEdgeList, lout);
      if (!guard) return result;
      nodeR = nodeR.succ();
    }
    return result;
  }

  /**
  * Returns the cost of crossings of the edges leaving the specified node.
  * @param u the node that shall be considered
  * @param lsorted the list of edge cells that are removed when the edge's target is in a layer
  * @param lmarked the list of edge cells of the paired edges of edges whose target is not in a layer
  * @param rsorted the list that receives the cells of the newly visited edges
  */
  private double outEdgeCost(Node u, YList lsorted, YList lmarked, YList rsorted) {
    int uLayer = layerCounts[u.index()];
    boolean guard = NodeDataType.exitGuard();

    // Reset the per-direction weights.
    typeCosts[3] = 0;
    typeCosts[2] = 0;
    typeCosts[1] = 0;
    typeCosts[0] = 0;
    double s = 0;

    Edge e = u.firstOutEdge();
    while (e != null) {
      int ekey = e.index();

      // Each edge owns one cell, shared by the visit from its source and the visit from its
      // target. A non-null info means the edge was already entered from the other layer, so this
      // visit removes it and charges its crossings.
      ListCell ecell = edgeCells[ekey];
      boolean targetInLayer = nodeLayerIndex[e.target().index()] >= 0;
      boolean removeEdge = ecell.getInfo() != null;
      if (!removeEdge) {
        if (!targetInLayer) {
          // The paired in-edge at the target stands for this edge.
          Edge re = e.nextInEdge() == null ? e.prevInEdge() : e.nextInEdge();
          ListCell recell = edgeCells[re.index()];
          lmarked.addLastCell(recell);
          recell.setInfo(re);
        }
        if (targetInLayer || guard) {
          s += edgeCrossingCostWithList(e, lmarked);
          rsorted.addLastCell(ecell);
          ecell.setInfo(e);
        }
        // Direction plus 2 is the index: UNSET to 0, LEFT to 1, 0 to 2, RIGHT to 3. These sums are
        // subtracted again in the switch below.
        typeCosts[edgeFlags[ekey] + 2] += edgeCrossingWeight(ekey);
        removeEdge = guard;
      }
      if (removeEdge) {
        boolean sortedEdge = targetInLayer;
        if (!targetInLayer) {
          // Every cell after this one in lmarked was added later, so each of those edges crosses
          // this one.
          lmarked.removeCell(ecell);
          ecell.setInfo(null);

          // Compute cost to the edges added after this one.
          for (ListCell ple = ecell.succ();
                  ple != null;
                  ple = ple.succ()) {
            Edge e2 = (Edge) ple.getInfo();
            s += getCrossingCost(e2, e, dataProvider);
            if (guard) return s;
          }
          sortedEdge = guard;
        }

        if (sortedEdge) {
          lsorted.removeCell(ecell);
          ecell.setInfo(null);

          boolean weighDirections = true;
          // A positive value charges the edge against all earlier cells in its list and against
          // both other lists, without looking at directions.
          if (inEdgeWeights[ekey] > 0) {
            boolean complete = true;
            for (ListCell ple = ecell.pred();
                    ple != null;
                    ple = ple.pred()) {
              s += getCrossingCost((Edge) ple.getInfo(), e, dataProvider);
              if (guard) {
                complete = false;
                break;
              }
            }
            if (complete) {
              s += edgeCrossingCostWithList(e, rsorted) + edgeCrossingCostWithList(e, lmarked);
            }
            weighDirections = guard;
          }
          if (weighDirections) {
            byte currentDirection = edgeFlags[ekey];
            int direction = currentDirection;
            boolean complete = true;

            ListCell le = ecell.pred();
            while (le != null) {
              Edge l = (Edge) le.getInfo();
              int sourceLayer = layerCounts[l.source().index()];
              if (guard) {
                direction = sourceLayer;
                complete = false;
                break;
              }
              // An earlier edge crosses this one if its source lies in a deeper layer, or if this
              // edge has a direction and the earlier edge's direction value is larger.
              if (sourceLayer > uLayer
                      || (currentDirection != DIRECTION_UNSET && edgeFlags[l.index()] > currentDirection)) {
                s += getCrossingCost(l, e, dataProvider);
              }
              le = le.pred();
            }

            if (complete) {
              // Cost from the edge to the edges in both other lists.
              s += edgeCrossingCostWithList(e, rsorted) + edgeCrossingCostWithList(e, lmarked);
            }

            // Subtract the weights of the directions that do not cross this one.
            switch (direction) {
              // Example: direction -1 removes the summed weight of the LEFT edges at this node
              // (typeCosts[1]); the cases fall through to 0 and 1 only while guard is true.
              case -1:
                s -= typeCosts[1];
                if (!guard) {
                  break;
                }
                // falls through
              case 0:
                s -= typeCosts[2];
                if (!guard) {
                  break;
                }
                // falls through
              case 1:
                s -= typeCosts[3];
                break;
              default:
                break;
            }
          }
        }
      }
      e = e.nextOutEdge();

      if (guard) break;
    }
    return s;
  }

  /**
  * Returns the cost of crossings of the edges entering the specified node.
  * @param u the node that shall be considered
  * @param lsorted the list of edge cells that are removed when the edge's source is in a layer
  * @param lmarked the list of edge cells of the paired edges of edges whose source is not in a layer
  * @param rsorted the list that receives the cells of the newly visited edges
  */
  private double inEdgeCost(Node u, YList lsorted, YList lmarked, YList rsorted) {
    // Mirror of outEdgeCost for in-edges: the paired edge is taken among the source's out-edges,
    // and backwardDirections takes the place of edgeFlags.
    int uLayer = layerCounts[u.index()];
    boolean guard = NodeDataType.exitGuard();

    // Reset the per-direction weights.
    typeCosts[3] = 0;
    typeCosts[2] = 0;
    typeCosts[1] = 0;
    typeCosts[0] = 0;
    double s = 0;

    Edge e = u.firstInEdge();
    while (e != null) {
      int ekey = e.index();

      ListCell ecell = edgeCells[ekey];
      // A negative layer index at the source means its paired out-edge stands for this edge in
      // lmarked.
      boolean sourceInLayer = nodeLayerIndex[e.source().index()] >= 0;
      boolean removeEdge = ecell.getInfo() != null;
      if (!removeEdge) {
        if (!sourceInLayer) {
          // The paired out-edge at the source stands for this edge.
          Edge re = e.nextOutEdge() == null ? e.prevOutEdge() : e.nextOutEdge();
          ListCell recell = edgeCells[re.index()];
          lmarked.addLastCell(recell);
          recell.setInfo(re);
        }
        if (sourceInLayer || guard) {
          s += edgeCrossingCostWithList(e, lmarked);
          rsorted.addLastCell(ecell);
          ecell.setInfo(e);
        }
        typeCosts[backwardDirections[ekey] + 2] += edgeCrossingWeight(ekey);
        removeEdge = guard;
      }
      if (removeEdge) {
        boolean sortedEdge = sourceInLayer;
        if (!sourceInLayer) {
          lmarked.removeCell(ecell);
          ecell.setInfo(null);

          // Compute cost to the edges added after this one.
          for (ListCell ple = ecell.succ();
                  ple != null;
                  ple = ple.succ()) {
            Edge e2 = (Edge) ple.getInfo();
            s += getCrossingCost(e2, e, dataProvider);
            if (guard) return s;
          }
          sortedEdge = guard;
        }

        if (sortedEdge) {
          lsorted.removeCell(ecell);
          ecell.setInfo(null);

          boolean weighDirections = true;
          if (outEdgeWeights[ekey] > 0) {
            boolean complete = true;
            for (ListCell ple = ecell.pred();
                    ple != null;
                    ple = ple.pred()) {
              Edge l = (Edge) ple.getInfo();
              s += getCrossingCost(l, e, dataProvider);
              if (guard) {
                complete = false;
                break;
              }
            }
            if (complete) {
              s += edgeCrossingCostWithList(e, rsorted) + edgeCrossingCostWithList(e, lmarked);
            }
            weighDirections = guard;
          }
          if (weighDirections) {
            byte currentDirection = backwardDirections[ekey];
            int direction = currentDirection;
            boolean complete = true;

            ListCell le = ecell.pred();
            while (le != null) {
              Edge l = (Edge) le.getInfo();
              int targetLayer = layerCounts[l.target().index()];
              if (guard) {
                direction = targetLayer;
                complete = false;
                break;
              }
              // An earlier edge crosses this one if its target lies in a deeper layer, or if this
              // edge has a direction and the earlier edge's target-side direction value is larger.
              if (targetLayer > uLayer
                      || currentDirection != DIRECTION_UNSET && backwardDirections[l.index()] > currentDirection) {
                s += getCrossingCost(l, e, dataProvider);
              }
              le = le.pred();
            }

            if (complete) {
              // Cost from the edge to the edges in both other lists.
              s += edgeCrossingCostWithList(e, rsorted) + edgeCrossingCostWithList(e, lmarked);
            }

            // Subtract the weights of the directions that do not cross this one.
            switch (direction) {
              case -1:
                s -= typeCosts[1];
                if (!guard) {
                  break;
                }
                // falls through
              case 0:
                s -= typeCosts[2];
                if (!guard) {
                  break;
                }
                // falls through
              case 1:
                s -= typeCosts[3];
                break;
              default:
                break;
            }
          }
        }
      }
      e = e.nextInEdge();

      if (guard) break;
    }
    return s;
  }

  /**
  * Returns the weights of the specified edge.
  */
  private double edgeCrossingWeight(int e) {
    return this.edgeCrossingCosts[e];
  }

  /**
  * Returns the cost of a crossing between two edges, the product of their weights.
  * @param prevNodeEdge the first edge
  * @param nextNodeEdge the second edge
  * @param dp the layout data provider
  */
  protected double getCrossingCost(@Nonnull Edge prevNodeEdge, @Nonnull Edge nextNodeEdge, @Nonnull ILayoutDataProvider dp) {
    // Example: weights 2 and 3 give a cost of 6. The data provider is not read here; an overriding
    // method may use it.
    return edgeCrossingWeight(prevNodeEdge.index())
        * edgeCrossingWeight(nextNodeEdge.index());
  }

  /**
  * Computes the cost of crossings of a single edge with all edges in a list.
  * @param e the edge
  * @param edges a list of cells, each holding an edge
  */
  private double edgeCrossingCostWithList(Edge e, YList edges) {
    // An empty list costs 0. Example: list weights 1 and 2, edge weight 3, give 3 + 6 = 9.
    double s = 0;
    boolean guard = NodeDataType.exitGuard();

    ListCell le = edges.firstCell();
    while (true) {
      if (le != null) {
        Edge l = (Edge) le.getInfo();
        s += getCrossingCost(l, e, dataProvider);
        le = le.succ();
      } else {
        break;
      }
      if (guard) break;
    }
    return s;
  }

  /**
  * Runs the layer sweep over all layers.
  */
  private byte selectBestDirection(int[] startLayer) {
    return sweepLayers(SIDE_LEFT, layers.length - 1, startLayer);
  }
}
