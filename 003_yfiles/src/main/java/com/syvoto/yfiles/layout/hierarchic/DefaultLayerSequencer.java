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
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.NodeList;
import java.util.ArrayList;
import java.util.List;
import com.syvoto.yfiles.algorithms.Dfs;
import com.syvoto.yfiles.algorithms.SimpleMap;
import java.util.Arrays;
import java.util.Random;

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
    inEdgeFlag = edgeFlags;
    outEdgeFlag = backwardDirections;
    inEdgeIndex = inEdgeWeights;
    outEdgeIndex = outEdgeWeights;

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
  private static final int SEQUENCING_CHANGED_FLAG = 4;

  /**
   * Sorts the layers from <code>topIndex</code> to <code>bottomIndex</code> in an iterative fashion.
   *
   * If <code>topIndex</code> is not greater than <code>bottomIndex</code>, the layers are swept
   * with ascending indices, otherwise with descending indices.
   * The sweep is repeated as long as the last sorted layer reports a changed node order,
   * but at most 19 times.
   * The return value combines the flags of all sorted layers: bit <code>2</code> for a changed
   * node order, bit <code>1</code> for changed in-edges and bit <code>0</code> for changed out-edges.
   */
  private byte sweepLayers(int topIndex, int bottomIndex, final int[] indices)
  {
    // Collects the flags of every layer over all sweeps, not just the last one.
    byte retVal = 0;
    boolean topDownHeuristic = true;
    // The counter is decremented before the check, so 20 allows at most 19 full sweeps.
    int counter = 20;

    if (bottomIndex >= topIndex)
    {
      while (topDownHeuristic)
      {
        counter--;
        if (counter <= 0)
        {
          break;
        }
        topDownHeuristic = false;

        byte helper = 0;
        for (int i = topIndex; i <= bottomIndex; ++i)
        {
          YList layer = this.layers[i];
          this.sortCellEdges(layer, this.currentLayerComparator, this.crossingOrderComparator);
          helper = this.sortLayer(layer, true, true, indices);
          // Overwritten for each layer, so only the last layer of a sweep decides whether another
          // sweep follows.
          topDownHeuristic = ((helper & SEQUENCING_CHANGED_FLAG) != 0);
          retVal |= helper;
        }
      }
    }
    else
    {
      while (topDownHeuristic)
      {
        counter--;
        if (counter <= 0)
        {
          break;
        }
        topDownHeuristic = false;

        byte helper = 0;
        for (int i = topIndex; i >= bottomIndex; i--)
        {
          YList layer = this.layers[i];
          this.sortCellEdges(layer, this.currentLayerComparator, this.crossingOrderComparator);
          helper = this.sortLayer(layer, true, true, indices);
          topDownHeuristic = ((helper & SEQUENCING_CHANGED_FLAG) != 0);
          retVal |= helper;
        }
      }
    }

    return retVal;
  }

  /**
   * Sorts the nodes of a single layer by running the pair sorter and the replacing sorter
   * and returns the combined flags of both.
   */
  private byte sortLayer(final YList cell_list, final boolean useCurrentLayer, final boolean useFollowingLayer, final int[] indices)
  {
    //basic idea: switch two neighboring nodes
    //and check if current crossing number decreases or increases
    // -> choose sequence with least crossings
    byte retVal = sortAdjacentPairs(cell_list, useCurrentLayer, useFollowingLayer, indices);
    // Runs even when the pair sorter already changed the order; the flags of both are combined
    // with OR.
    retVal |= sortLayer2(cell_list, useCurrentLayer, useFollowingLayer, indices);

    return retVal;
  }

  /**
   * The pair sorter procedure. This method tries to permute adjacent pairs of nodes in a
   * layer to obtain a lower crossing number.
   * It returns values indicating if the node ordering was changed as well as if some in- or out-edge
   * ordering subroutines have been executed.
   */
  private byte sortAdjacentPairs(final YList cell_list, final boolean useCurrentLayer, final boolean useFollowingLayer, final int[] indices)
  {
    // for convenience
    Node n1;
    Node n2;

    boolean used12Swapping = false;
    boolean inChanged = false;
    boolean outChanged = false;

    ListCell lc1;
    ListCell lc2;
    lc1 = cell_list.firstCell();

    boolean exchangeBlocked = false;
    // After a swap, lc2 holds n1, so the next pair compares n1 with its new right neighbour and a
    // node can move several places in one pass. An empty or single-node layer has no pairs and
    // leaves the loop at once.
    for (int i = 0; i < cell_list.size() - 1; ++i, lc1 = lc2)
    {
      lc2 = lc1.succ();

      n1 = (Node)lc1.getInfo();
      n2 = (Node)lc2.getInfo();
      int index1 = n1.index();
      int index2 = n2.index();

      // the result for the previous pair is passed on to the next check
      exchangeBlocked = this.constraintData != null && this.mayOpenGroup(index1, exchangeBlocked);
      if (exchangeBlocked)
      {
        continue;
      }
      // When a filter is set, the layerIndices check below is skipped entirely.
      if (this.compactor != null)
      {
        // the filter forbids exchanging n1 and n2
        if (this.compactor.preventsExchange(layoutGraph, n1, n2))
        {
          continue;
        }
      }
      // different non-negative entries for n1 and n2: no exchange allowed
      else if (this.layerIndices != null)
      {
        int layer1 = layerIndices[index1];
        int layer2 = layerIndices[index2];
        // A negative entry on either side never blocks. For example, entries 2 and -1 allow the
        // exchange, while 2 and 3 do not.
        if (layer1 >= 0 && layer2 >= 0 && layer1 != layer2)
        {
          continue;
        }
      }
      // Begin and end nodes of a group always keep their place, and only nodes with the same group
      // node may be exchanged.
      if (this.grouping.isActive())
      {
        // group data differ for n1 and n2
        if (nodeData[index1].getGroupNode() != nodeData[index2].getGroupNode())
        {
          continue;
        }
        byte type1 = (byte)(nodeData[index1].getType()).value();
        byte type2 = (byte)(nodeData[index2].getType()).value();
        // n1 is group enter node
        if ((type1 == (byte)NodeDataType.GROUP_BEGIN.value()))
        {
          continue;
        }
        // n1 is group exit node
        else if ((type1 == (byte)NodeDataType.GROUP_END.value()))
        {
          continue;
        }
        // n2 is group enter node
        else if (type2 == (byte)NodeDataType.GROUP_BEGIN.value())
        {
          continue;
        }
        // n2 is group exit node
        else if (type2 == (byte)NodeDataType.GROUP_END.value())
        {
          continue;
        }
      }

      int crossings1 = 0;
      int crossings2 = 0;

      // look left and right
      if (useCurrentLayer)
      {
        crossings1 = this.countCrossings(n1, n2, indices);
        // The reverse count is skipped when the current order has no crossings here and only one
        // criterion is used. It then stays 0, so no swap is chosen from crossings alone.
        if (crossings1 > 0 || useFollowingLayer)
        {
          crossings2 = this.countCrossings(n2, n1, indices);
        }
      }
      // look underneath
      if (useFollowingLayer)
      {
        crossings1 += this.countEdgeCrossings(n1, n2, indices);
        if (crossings1 > 0 || useCurrentLayer)
        {
          crossings2 += this.countEdgeCrossings(n2, n1, indices);
        }
      }
      // Ties in crossings fall through to the order-violation check below.
      if (crossings1 < crossings2)
      {
        // do nothing
      }
      else if (crossings1 > crossings2)
      {

        // swap
        used12Swapping = true;
        // The position indices are swapped together with the list cells, so later crossing counts
        // see the new order.
        int helper = indices[index1];
        indices[index1] = indices[index2];
        indices[index2] = helper;
        lc1.setInfo(n2);
        lc2.setInfo(n1);

        if (n1.outDegree() > 0 || n2.outDegree() > 0)
        {
          outChanged = true;
        }
        if (n1.inDegree() > 0 || n2.inDegree() > 0)
        {
          inChanged = true;
        }
        // nodes were switched, so resort their incident edges
        sortNodeEdges(n1, useCurrentLayer ? this.currentLayerComparator : null,
            useFollowingLayer ? this.crossingOrderComparator : null, true);
        sortNodeEdges(n2, useCurrentLayer ? this.currentLayerComparator : null,
            useFollowingLayer ? this.crossingOrderComparator : null, false);
      }
      else
      {
        // equal crossing numbers: decide by the order violations of both sequences
        crossings1 = countOrderViolations(n1, n2, true, true, indices);
        crossings2 = countOrderViolations(n2, n1, true, true, indices);

        // On a tie in violations, the nodes are swapped only when both criteria are used and the
        // crossing counter does not prefer the current order.
        if ((crossings2 < crossings1) || (!crossingMinimizer.prefersCurrentOrder() && (crossings1 == crossings2)
            && useCurrentLayer && useFollowingLayer))
        {
          int helper = indices[index1];
          indices[index1] = indices[index2];
          indices[index2] = helper;

          lc1.setInfo(n2);
          lc2.setInfo(n1);

          if (n1.outDegree() > 0 || n2.outDegree() > 0)
          {
            outChanged = true;
          }
          if (n1.inDegree() > 0 || n2.inDegree() > 0)
          {
            inChanged = true;
          }
          sortNodeEdges(n1, useCurrentLayer ? this.currentLayerComparator : null,
              useFollowingLayer ? this.crossingOrderComparator : null, true);
          sortNodeEdges(n2, useCurrentLayer ? this.currentLayerComparator : null,
              useFollowingLayer ? this.crossingOrderComparator : null, false);
        }
      }
    } // for(lc1,..)

    // Bit 2 (value 4) marks a changed order, bit 0 changed out-edges and bit 1 changed in-edges.
    byte retVal = 0;
    if (used12Swapping)
    {
      retVal |= SEQUENCING_CHANGED_FLAG;
    }
    if (outChanged)
    {
      retVal |= CHANGED_FLAG;
    }
    if (inChanged)
    {
      retVal |= 2;
    }
    return retVal;
  }

    /**
     * One backward pass over adjacent pairs that swaps a pair when swapping lowers crossings or
     * order violations. The result has bit 4 set if any pair was swapped, 2 if a swapped pair had
     * in-edges, and 1 if it had out-edges. The order array is updated in step with the list.
     */
    private byte sortLayer2(YList layer, boolean sortInEdges, boolean sortOutEdges, int[] order) {
        byte result = 0;

        boolean outEdgesChanged = false;
        boolean inEdgesChanged = false;
        boolean layerChanged = false;
        boolean groupClosed = false;

        ListCell cell = layer.lastCell();
        for (int i = layer.size() - 2; i >= 0; i--) {
            ListCell lowerCell = cell;
            // Here cell holds the earlier node and lowerCell the later one, so lowerNode comes
            // before upperNode in the layer despite the names.
            cell = cell.pred();
            Node lowerNode = (Node) cell.getInfo();
            Node upperNode = (Node) lowerCell.getInfo();

            int lowerIndex = lowerNode.index();
            int upperIndex = upperNode.index();

            // The state carries over between pairs: once the end node of an accepted group is met,
            // pairs are skipped until that group's begin node.
            groupClosed = constraintData != null && mayCloseGroup(upperIndex, groupClosed);
            if (groupClosed) {
                continue;
            }

            if (compactor != null) {
                if (compactor.excludes(layoutGraph, lowerNode, upperNode)) {
                    continue;
                }
            } else if (layerIndices != null) {
                int lowerIndex2 = layerIndices[lowerIndex];
                int upperIndex2 = layerIndices[upperIndex];
                if (lowerIndex2 >= 0 && upperIndex2 >= 0) {
                    if (lowerIndex2 != upperIndex2) {
                        // the nodes have different assigned entries - leave them alone
                        continue;
                    }
                }
            }

            if (grouping.isActive()) {
                if (nodeData[upperIndex].getGroupNode() != nodeData[lowerIndex].getGroupNode()) {
                    // the nodes belong to different groups -> don't swap them
                    continue;
                }

                byte lowerNodeType = (byte) nodeData[lowerIndex].getType().value();
                byte upperNodeType = (byte) nodeData[upperIndex].getType().value();
                // Group begin and end nodes never move, which keeps each group's members between
                // its borders.
                if (lowerNodeType == (byte) NodeDataType.GROUP_BEGIN.value()
                        || lowerNodeType == (byte) NodeDataType.GROUP_END.value()
                        || upperNodeType == (byte) NodeDataType.GROUP_BEGIN.value()
                        || upperNodeType == (byte) NodeDataType.GROUP_END.value()) {
                    continue;
                }
            }

            int crossings = 0;
            int reverseCrossings = 0;
            if (sortInEdges) {
                crossings = countCrossings(lowerNode, upperNode, order);
                // With only in-edges sorted and no crossings, reverseCrossings stays 0, so this
                // equal count falls through to the violation check.
                if (!sortOutEdges && crossings <= 0) {
                    // no crossings in the current order, so the reverse count is skipped
                } else {
                    reverseCrossings = countCrossings(upperNode, lowerNode, order);
                }
            }
            if (sortOutEdges) {
                crossings += countEdgeCrossings(lowerNode, upperNode, order);
                // By this point crossings already includes the in-edge count, so the shortcut
                // applies only when in-edges are not sorted.
                if (!sortInEdges && crossings <= 0) {
                    // no crossings in the current order, so the reverse count is skipped
                } else {
                    reverseCrossings += countEdgeCrossings(upperNode, lowerNode, order);
                }
            }

            if (crossings < reverseCrossings) {
                continue;
            }
            if (crossings > reverseCrossings) {
                // swapping the nodes reduces the crossings
                layerChanged = true;
                int tmp = order[lowerIndex];
                order[lowerIndex] = order[upperIndex];
                order[upperIndex] = tmp;
                // Swapping the cell contents leaves upperNode in cell, so the next pair compares
                // it again with its new predecessor. A node can therefore move several places
                // toward the front in one pass.
                lowerCell.setInfo(lowerNode);
                cell.setInfo(upperNode);
                if (lowerNode.outDegree() > 0 || upperNode.outDegree() > 0) {
                    outEdgesChanged = true;
                }
                if (lowerNode.inDegree() > 0 || upperNode.inDegree() > 0) {
                    inEdgesChanged = true;
                }
                // After the swap, the node now later in the layer has its edges sorted forward and
                // the one now earlier backward.
                Comparator<Object> inComparator1 = sortInEdges ? currentLayerComparator : null;
                Comparator<Object> outComparator1 = sortOutEdges ? crossingOrderComparator : null;
                sortNodeEdges(lowerNode, inComparator1, outComparator1, true);
                Comparator<Object> inComparator2 = sortInEdges ? currentLayerComparator : null;
                Comparator<Object> outComparator2 = sortOutEdges ? crossingOrderComparator : null;
                sortNodeEdges(upperNode, inComparator2, outComparator2, false);
                continue;
            }

            // equal crossings: decide by the order violations
            int violations = countOrderViolations(lowerNode, upperNode, true, true, order);
            int reverseViolations = countOrderViolations(upperNode, lowerNode, true, true, order);
            boolean swapUpperNode = reverseViolations < violations;
            // An unstable minimizer also swaps on a full tie, but only when both edge sides are
            // sorted.
            if (swapUpperNode || (!crossingMinimizer.isStable() && reverseViolations == violations && sortInEdges && sortOutEdges)) {
                int tmp = order[lowerIndex];
                order[lowerIndex] = order[upperIndex];
                order[upperIndex] = tmp;
                lowerCell.setInfo(lowerNode);
                cell.setInfo(upperNode);
                if (lowerNode.outDegree() > 0 || upperNode.outDegree() > 0) {
                    outEdgesChanged = true;
                }
                if (lowerNode.inDegree() > 0 || upperNode.inDegree() > 0) {
                    inEdgesChanged = true;
                }
                Comparator<Object> inComparator1 = sortInEdges ? currentLayerComparator : null;
                Comparator<Object> outComparator1 = sortOutEdges ? crossingOrderComparator : null;
                sortNodeEdges(lowerNode, inComparator1, outComparator1, true);
                Comparator<Object> inComparator2 = sortInEdges ? currentLayerComparator : null;
                Comparator<Object> outComparator2 = sortOutEdges ? crossingOrderComparator : null;
                sortNodeEdges(upperNode, inComparator2, outComparator2, false);
            }
        }

        if (layerChanged) {
            result |= FLAG_LAYER_CHANGED;
        }
        if (inEdgesChanged) {
            result |= 2;
        }
        if (outEdgesChanged) {
            result |= 1;
        }

        return result;
    }

    // walking a layer forwards: the begin node of an accepted group enters it, a group end node leaves it
    private boolean mayOpenGroup(int nodeIndex, boolean groupClosed) {
        if (!grouping.isActive())
            return false;
        // Once open, the state stays open until a group end node.
        if (groupClosed)
            return (byte) nodeData[nodeIndex].getType().value() != (byte) NodeDataType.GROUP_END.value();
        if ((byte) nodeData[nodeIndex].getType().value() != (byte) NodeDataType.GROUP_BEGIN.value())
            return groupClosed;
        if (constraintData.accepts(nodeData[nodeIndex].getGroupNode())) {
            return true;
        }
        return groupClosed;
    }

    // walking a layer backwards: the end node of an accepted group enters it, a group begin node leaves it
    private boolean mayCloseGroup(int nodeIndex, boolean groupClosed) {
        if (!grouping.isActive())
            return false;
        // Once closed, the state stays closed until a group begin node.
        if (groupClosed)
            return (byte) nodeData[nodeIndex].getType().value() != (byte) NodeDataType.GROUP_BEGIN.value();
        // The end node of a group that constraintData does not accept leaves the state unchanged.
        if ((byte) nodeData[nodeIndex].getType().value() != (byte) NodeDataType.GROUP_END.value())
            return groupClosed;
        if (constraintData.accepts(nodeData[nodeIndex].getGroupNode())) {
            return true;
        }
        return groupClosed;
    }

    /**
     * This is a partial sort by rotation. Forward keeps moving the last edge in front of the
     * original first edge until the comparator no longer ranks that first edge above the last.
     * Backward mirrors this at the end of the list.
     */
    private void sortNodeEdges(Node node, Comparator<Object> inComparator, Comparator<Object> outComparator, boolean forward) {
        Edge ie1, ie2;
        if (forward) {
            // forward moves edges in front of the first edge, backward moves them behind the last edge
            if (inComparator != null && node.inDegree() > 1) {
                ie1 = node.firstInEdge();
                ie2 = node.lastInEdge();
                while (inComparator.compare(ie1, ie2) > 0) {
                    // move ie2 in front of ie1
                    if (ie2.nextOutEdge() != null) {
                        // Each moved edge goes directly before ie1, so the moved edges end up
                        // reversed: for [a,b,c,d], moving d and then c gives [d,c,a,b].
                        layoutGraph.changeEdge(ie2, ie2.nextOutEdge(), ie1, GraphElementInsertion.BEFORE,
                                GraphElementInsertion.BEFORE);
                    } else {
                        layoutGraph.changeEdge(ie2, ie2.prevOutEdge(), ie1, GraphElementInsertion.AFTER,
                                GraphElementInsertion.BEFORE);
                    }
                    ie2 = node.lastInEdge();
                }
            }
            if (outComparator != null && node.outDegree() > 1) {
                ie1 = node.firstOutEdge();
                ie2 = node.lastOutEdge();
                while (outComparator.compare(ie1, ie2) > 0) {
                    // move ie2 in front of ie1
                    if (ie2.nextInEdge() != null) {
                        layoutGraph.changeEdge(ie2, ie1, ie2.nextInEdge(), GraphElementInsertion.BEFORE,
                                GraphElementInsertion.BEFORE);
                    } else {
                        layoutGraph.changeEdge(ie2, ie1, ie2.prevInEdge(), GraphElementInsertion.BEFORE,
                                GraphElementInsertion.AFTER);
                    }
                    ie2 = node.lastOutEdge();
                }
            }
        } else {
            if (inComparator != null && node.inDegree() > 1) {
                ie1 = node.lastInEdge();
                ie2 = node.firstInEdge();
                while (inComparator.compare(ie2, ie1) > 0) {
                    // move ie2 behind ie1
                    if (ie2.nextOutEdge() != null) {
                        layoutGraph.changeEdge(ie2, ie2.nextOutEdge(), ie1, GraphElementInsertion.BEFORE,
                                GraphElementInsertion.AFTER);
                    } else {
                        layoutGraph.changeEdge(ie2, ie2.prevOutEdge(), ie1, GraphElementInsertion.AFTER,
                                GraphElementInsertion.AFTER);
                    }
                    ie2 = node.firstInEdge();
                }
            }
            if (outComparator != null && node.outDegree() > 1) {
                ie1 = node.lastOutEdge();
                ie2 = node.firstOutEdge();
                while (outComparator.compare(ie2, ie1) > 0) {
                    // move ie2 behind ie1
                    if (ie2.nextInEdge() != null) {
                        layoutGraph.changeEdge(ie2, ie1, ie2.nextInEdge(), GraphElementInsertion.AFTER,
                                GraphElementInsertion.BEFORE);
                    } else {
                        layoutGraph.changeEdge(ie2, ie1, ie2.prevInEdge(), GraphElementInsertion.AFTER,
                                GraphElementInsertion.AFTER);
                    }
                    ie2 = node.firstOutEdge();
                }
            }
        }
    }

    private int countOrderViolations(Node node, Node node2, boolean bl,
                                     boolean bl2, int[] is) {
        int i = 0;
        // Each direction counts only when its flag is set; both false returns 0.
        if (bl) {
            i = this.countInEdgeOrderDiffs(node, node2, is);
        }
        if (bl2) {
            i += this.countOutEdgeOrderDiffs(node, node2, is);
        }
        return i;
    }

    private int countInEdgeOrderDiffs(Node node, Node node2, int[] is) {
        int i = 0;
        int j = is[node.index()];
        for (Edge edge = node.firstInEdge();
             edge != null;
             edge = edge.nextInEdge()) {
            Node node3;
            // Only sources with a negative nodeLayerIndex take part.
            if (this.nodeLayerIndex[edge.source()
                    .index()] >= 0) continue;
            // the source passes the edge on through its other out-edge
            if (edge.nextOutEdge() != null) {
                node3 = edge.nextOutEdge().target();
            } else {
                node3 = edge.prevOutEdge().target();
            }
            if (node3 != node2) {
                int diff = is[node3.index()] - j;
                // Only the sign is added, so the result is a net count and can be negative;
                // positions 7 and 2 against j=4 give 0.
                i += diff > 0 ? 1 : diff < 0 ? -1 : 0;
            }
        }
        return i;
    }

    private int countOutEdgeOrderDiffs(Node node, Node node2, int[] is) {
        int i = 0;
        int j = is[node.index()];
        Edge edge = node.firstOutEdge();
        while (edge != null) {
            Node node3;
            if (this.nodeLayerIndex[edge.target()
                    .index()] >= 0) {
                edge = edge.nextOutEdge();
                continue;
            }
            // the target passes the edge on through its other in-edge
            if (edge.nextInEdge() != null) {
                node3 = edge.nextInEdge().source();
            } else {
                node3 = edge.prevInEdge().source();
            }
            if (node3 != node2) {
                int diff = is[node3.index()] - j;
                i += diff > 0 ? 1 : diff < 0 ? -1 : 0;
            }
            edge = edge.nextOutEdge();
        }
        return i;
    }

    private int countEdgeCrossings(Node node, Node node2, int[] is) {
        int i = 0;
        Edge edge = node.firstOutEdge();
        Edge edge2 = node2.firstOutEdge();
        int n = 0;
        // merge the out-edges of both nodes; n counts the edges of node2 already passed
        while (edge != null && edge2 != null) {
            boolean bl2 = true;
            if (this.nodeLayerIndex[edge.target().index()] < 0) {
                // A target with a negative nodeLayerIndex is compared by the source of its other
                // in-edge, so such a target needs at least one other in-edge.
                Edge edge4 = edge.nextInEdge() != null
                        ? edge.nextInEdge() : edge.prevInEdge();
                Node node3 = edge4.source();
                // An edge passing through the other node of the pair is skipped without counting.
                if (node3 == node2) {
                    edge = edge.nextOutEdge();
                    continue;
                }
                boolean bl3 = is[node3.index()] < is[node.index()];
                if (this.nodeLayerIndex[edge2.target().index()] < 0) {
                    Edge edge5 = edge2.nextInEdge() != null
                            ? edge2.nextInEdge() : edge2.prevInEdge();
                    Node node4 = edge5.source();
                    if (node4 == node) {
                        edge2 = edge2.nextOutEdge();
                        continue;
                    }
                    boolean bl4 = is[node4.index()] < is[node2.index()];
                    // Pass-through nodes on the same side of their own nodes are ordered by
                    // position; on different sides, node's edge goes first exactly when its
                    // pass-through node lies left of node.
                    if (bl3 == bl4) {
                        int n2 = is[node3.index()] - is[node4.index()];
                        if (n2 == 0) {
                            byte by2 = this.edgeFlags[edge4.index()];
                            byte by3 = this.edgeFlags[edge5.index()];
                            // A flag of -2 skips the tie-break, leaving node's edge first; a
                            // smaller flag on node's side puts node2's edge first.
                            if (by2 != -2 && by3 != -2) {
                                if (by2 < by3) {
                                    bl2 = false;
                                } else if (by2 == by3) {
                                    int n3 = this.inEdgeWeights[edge4.index()];
                                    int n4 = this.inEdgeWeights[edge5.index()];
                                    // A weight of 0 on either edge disables the weight comparison.
                                    if (n3 != 0 && n4 != 0 && n3 < n4) {
                                        bl2 = false;
                                    }
                                }
                            }
                        } else {
                            bl2 = n2 > 0;
                        }
                    } else {
                        bl2 = bl3;
                    }
                } else {
                    bl2 = bl3;
                }
            } else if (this.nodeLayerIndex[edge2.target().index()] < 0) {
                Node node3;
                if (edge2.nextInEdge() != null) {
                    node3 = edge2.nextInEdge().source();
                } else {
                    node3 = edge2.prevInEdge().source();
                }
                if (node3 == node) {
                    edge2 = edge2.nextOutEdge();
                    continue;
                }
                // Here only node2's edge passes through, and node's edge goes first unless that
                // pass-through node lies left of node.
                bl2 = is[node3.index()] >= is[node.index()];
            } else {
                int by = is[edge.target().index()];
                int by4 = is[edge2.target().index()];
                if (by == by4) {
                    byte by5 = this.backwardDirections[edge.index()];
                    byte by6 = this.backwardDirections[edge2.index()];
                    if (by5 != -2 && by6 != -2) {
                        if (by5 > by6) {
                            bl2 = false;
                        } else if (by5 == by6) {
                            int n7 = this.outEdgeWeights[edge.index()];
                            int n8 = this.outEdgeWeights[edge2.index()];
                            if (n7 != 0 && n8 != 0 && n7 > n8) {
                                bl2 = false;
                            }
                        }
                    }
                } else {
                    bl2 = by < by4;
                }
            }
            if (bl2) {
                // Taking node's edge here orders it before the current edge of node2 but after the
                // n node2 edges already passed, so it crosses each of them; node edges taken at
                // n=1 and n=3 add 4.
                i += n;
                edge = edge.nextOutEdge();
            } else {
                ++n;
                edge2 = edge2.nextOutEdge();
            }
        }
        // remaining edges of node cross all passed edges of node2
        if (n > 0) {
            for (; edge != null; edge = edge.nextOutEdge()) {
                if (this.nodeLayerIndex[edge.target()
                        .index()] >= 0) {
                    i += n;
                    continue;
                }
                Node node3;
                if (edge.nextInEdge() != null) {
                    node3 = edge.nextInEdge().source();
                } else {
                    node3 = edge.prevInEdge().source();
                }
                if (node3 != node2) {
                    i += n;
                }
            }
        }
        return i;
    }

  private byte[] inEdgeFlag;
  private byte[] outEdgeFlag;
  private int[] inEdgeIndex;
  private int[] outEdgeIndex;

  /**
   * Counts the crossings among the in-edges of the two given nodes that arise if
   * {@code upperNode} is placed before {@code lowerNode}. An in-edge whose source has a negative
   * {@link #nodeLayerIndex} entry belongs to a same-layer edge; its partner node is the target of
   * the source's other out-edge.
   */
  private int countCrossings(final Node upperNode, final Node lowerNode, final int[] layerIndex) {
    Edge ie = upperNode.firstInEdge();
    Edge e = lowerNode.firstInEdge();

    // number of in-edges of lowerNode that were already passed
    int crossings = 0;
    int crossingsSum = 0;

    // A merge over both in-edge lists: each time ie advances, it crosses every in-edge of
    // lowerNode passed so far. For example, upper sources at 2,5 and lower at 1,3,4 give 1+3=4.
    while (ie != null && e != null) {
      int dir = 1;
      if (nodeLayerIndex[ie.source().index()] < 0) {
        // ie belongs to a same-layer edge
        Edge ieOther = ie.nextOutEdge() != null ? ie.nextOutEdge() : ie.prevOutEdge();
        Node ieNode = ieOther.target();
        // A same-layer edge between the two nodes themselves never counts as a crossing.
        if (ieNode == lowerNode) {
          ie = ie.nextInEdge();
          continue;
        }
        // 1 if the partner lies before upperNode; only then can ie sort ahead of an ordinary
        // in-edge.
        int ieBefore = layerIndex[ieNode.index()] < layerIndex[upperNode.index()] ? 1 : 0;

        if (nodeLayerIndex[e.source().index()] < 0) {
          // both edges are same-layer edges
          Edge eOther = e.nextOutEdge() != null ? e.nextOutEdge() : e.prevOutEdge();
          Node eNode = eOther.target();
          if (eNode == upperNode) {
            e = e.nextInEdge();
            continue;
          }
          int eBefore = layerIndex[eNode.index()] < layerIndex[lowerNode.index()] ? 1 : 0;
          if (eBefore == ieBefore) {
            int diff = layerIndex[ieNode.index()] - layerIndex[eNode.index()];
            if (diff == 0) {
              byte f1 = outEdgeFlag[ieOther.index()];
              byte f2 = outEdgeFlag[eOther.index()];
              // A flag of -2 disables the tie-break, so dir stays 1 and the pair adds nothing.
              if (f1 != -2 && f2 != -2) {
                if (f1 < f2) {
                  dir = 0;
                } else if (f1 == f2) {
                  int w1 = outEdgeIndex[ieOther.index()];
                  int w2 = outEdgeIndex[eOther.index()];
                  // An index of 0 counts as unset and breaks no tie.
                  if (w1 != 0 && w2 != 0 && w1 < w2) {
                    dir = 0;
                  }
                }
              }
            } else {
              dir = diff > 0 ? 1 : 0;
            }
          } else {
            dir = ieBefore;
          }
        } else {
          dir = ieBefore;
        }
      } else if (nodeLayerIndex[e.source().index()] < 0) {
        // only e belongs to a same-layer edge
        Edge eOther = e.nextOutEdge() != null ? e.nextOutEdge() : e.prevOutEdge();
        Node eNode = eOther.target();
        if (eNode == upperNode) {
          e = e.nextInEdge();
          continue;
        }
        dir = layerIndex[eNode.index()] >= layerIndex[upperNode.index()] ? 1 : 0;
      } else {
        int p1 = layerIndex[ie.source().index()];
        int p2 = layerIndex[e.source().index()];
        if (p1 == p2) {
          byte f1 = inEdgeFlag[ie.index()];
          byte f2 = inEdgeFlag[e.index()];
          if (f1 != -2 && f2 != -2) {
            // In-edge flags order in reverse of out-edge flags.
            if (f1 > f2) {
              dir = 0;
            } else if (f1 == f2) {
              int w1 = inEdgeIndex[ie.index()];
              int w2 = inEdgeIndex[e.index()];
              if (w1 != 0 && w2 != 0 && w1 > w2) {
                dir = 0;
              }
            }
          }
        } else {
          dir = p1 < p2 ? 1 : 0;
        }
      }

      // On equal keys dir stays 1, so tied edges are not counted as crossing.
      if (dir != 0) {
        crossingsSum += crossings;
        ie = ie.nextInEdge();
      } else {
        crossings++;
        e = e.nextInEdge();
      }
    }

    // each remaining in-edge of upperNode crosses all passed in-edges of lowerNode
    if (crossings > 0) {
      while (ie != null) {
        if (nodeLayerIndex[ie.source().index()] >= 0) {
          crossingsSum += crossings;
        } else {
          Node ieNode = (ie.nextOutEdge() != null ? ie.nextOutEdge() : ie.prevOutEdge()).target();
          if (ieNode != lowerNode) {
            crossingsSum += crossings;
          }
        }
        ie = ie.nextInEdge();
      }
    }

    return crossingsSum;
  }
  private int[] nodeLayerHalo;
  private int[] nodeNearestHalo;
  private int stage = -1;
  private int maximumSameLayerIndex;
  private int iterationCounter;
  private int unsetStage = -1;
  private static final int DEFAULT_OFFSET = 4;
  private static final byte LAST_MODE = 3;

  /**
   * Sequences the layers in the given {@link ILayers} instance.
   * @param graph The graph with the layered nodes.
   * @param layers The layers for the nodes.
   * @param dataProvider The data provider.
   * @param factory The factory for dummy edges and dummy nodes.
   */
  @Override
  public void sequenceNodeLayers( final LayoutGraph graph, ILayers layers, final ILayoutDataProvider dataProvider, final IItemFactory factory ) {
    final LayoutGraph layoutGraph = graph;

    this.grouping = (GroupingSupport) layoutGraph.getDataProvider( HierarchicLayoutCore.GROUPING_SUPPORT_DPKEY ).get( layoutGraph );
    this.compactor = (ExcludedNodeFilter) layoutGraph.getDataProvider( HierarchicLayoutCore.EXCLUDED_NODE_FILTER_DPKEY ).get( layoutGraph );
    this.auxiliaryHelper = CrossingEvaluator.fromGraph( layoutGraph );
    this.constraintData = GroupNodeFilter.fromGraph( layoutGraph );
    // the number and array of layers
    int numberOfLayers = layers.size();
    this.layers = new YList[numberOfLayers];
    int maxDegree = 0;
    boolean canceled = NodeDataType.getFlag();
    List list = new ArrayList();
    abortHandler = AbortHandler.getFromGraph( layoutGraph );

    // the number of same-layer edge ends of all nodes, used to size the arrays for the
    // dummy nodes that are created below
    int sumOfAllDegrees = 0;

    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      Node n = nc.node();
      INodeData ndata = dataProvider.getNodeData( n );
      sumOfAllDegrees += ndata.sameLayerEdgeCount();
    }

    // Each same-layer edge appears in the lists of both of its end nodes, so half the sum is the
    // number of such edges, and each one gets one dummy node. For example, 10 nodes with 3
    // same-layer edges give a sum of 6 and arrays of 13 slots.
    this.nodeLayerIndex = new int[graph.nodeCount() + sumOfAllDegrees / 2];
    layerCounts = new int[graph.nodeCount() + sumOfAllDegrees / 2];


    if( grouping.isGrouped() ) {
      this.nodeData = new INodeData[graph.nodeCount()];
      for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
        Node n = nc.node();
        INodeData ndata = dataProvider.getNodeData( n );
        this.nodeData[n.index()] = ndata;
      }
    }

    // copy the nodes of each layer into simple lists and replace the same-layer edges by dummy nodes
    int maximumSameLayerNodes = 0;
    this.maximumSameLayerIndex = 0;
    for( int i = 0; i < layers.size(); i++ ) {
      this.layers[i] = new YList();
      int count = 0;
      YList nodeList = layers.getLayer( i ).getList();
      NodeList laylist = (NodeList) nodeList;
      for( ListCell cell = laylist.firstCell(); cell != null; cell = cell.succ() ) {
        Node nzero = (Node) cell.getInfo();
        Node node = nzero;

        INodeData ndata = dataProvider.getNodeData( node );

        // a same-layer edge source->target is replaced by a new dummy node n
        // that is connected to both source and target by dummy edges
        if( ndata.sameLayerEdgeCount() > 0 ) {
          for( ListCell sl = ndata.getFirstSameLayerEdgeCell(); sl != null; sl = sl.succ() ) {
            Edge e = (Edge) sl.getInfo();
            IEdgeData edata = dataProvider.getEdgeData( e );
            Node src = e.source();
            // Only the source end creates the dummy, so an edge listed at both ends is replaced
            // exactly once.
            if( src == node ) {
              Node dn = layoutGraph.createNode();
              list.add( dn );
              if( edata.isUpperSameLayerEdge() ) {
                factory.createReverseDummyEdge( dn, node, e, false, true );
                factory.createDummyEdge( dn, e.target(), e, false, true );
                // update the maximum degree if necessary (inDeg of e.getTarget())
                maxDegree = Math.max( maxDegree, e.target().inDegree() );
                // When the flag read at the start is set, an upper same-layer edge gets only the
                // two edges leaving the dummy. Otherwise it also gets the two edges pointing into
                // it.
                if( !canceled ) {
                  factory.createDummyEdge( node, dn, e, true, false );
                  factory.createReverseDummyEdge( e.target(), dn, e, true, false );
                  maxDegree = Math.max( maxDegree, e.target().outDegree() );
                }
              } else {
                factory.createDummyEdge( node, dn, e, true, false );
                factory.createReverseDummyEdge( e.target(), dn, e, true, false );
                // update the maximum degree if necessary (outDeg of e.getTarget())
                maxDegree = Math.max( maxDegree, e.target().outDegree() );
              }

              // mark the dummy node with a negative position and layer
              maxDegree = Math.max( 2, maxDegree );
              layerCounts[dn.index()] = -1;
              // The layer is stored as -(i + 1) so that a dummy in layer 0 gets -1 and is still
              // told apart from a real node of layer 0.
              nodeLayerIndex[dn.index()] = -( i + 1 );
            }
          }
        }

        maxDegree = Math.max( maxDegree, Math.max( node.inDegree(), node.outDegree() ) );
        this.layers[i].addLast( node );

        layerCounts[node.index()] = count;
        nodeLayerIndex[node.index()] = i;
        count++;
      }

      // remember the widest layer (the first layer is not considered)
      int nn = this.layers[i].size();
      // The strict comparison keeps the earliest of equally wide layers. With a single layer the
      // index stays 0.
      if( nn > maximumSameLayerNodes && i != 0 ) {
        maximumSameLayerNodes = nn;
        this.maximumSameLayerIndex = i;
      }
    }

    leftScratchList = new YList();
    layerList = new YList();
    leftEdgeList = new YList();
    rightEdgeList = new YList();

    // These arrays are sized after the dummy nodes exist, so dummy indices fit as well.
    this.nodeBuffer = new Node[layoutGraph.nodeCount()];
    nodeWeights = new float[layoutGraph.nodeCount()];

    int i = 0;
    this.edgeCells = new ListCell[layoutGraph.edgeCount()];
    this.edgeCrossingCosts = new double[layoutGraph.edgeCount()];


    YList allEdgesList = new YList();
    // The cells are filled from the last slot down to 0 in cursor order. Each cell is added and
    // popped at once, so the list stays empty and only the detached cells are kept in edgeCells.
    i = layoutGraph.edgeCount() - 1;
    for( IEdgeCursor ec = layoutGraph.getEdgeCursor(); ec.ok(); ec.next() ) {
      Edge e = ec.edge();
      try {
        IEdgeData edata = dataProvider.getEdgeData( e );
        double costs = edata.getCrossingCost();
        this.edgeCrossingCosts[e.index()] = costs;
      } catch( IllegalArgumentException e1 ) {
        throw passThrough( e1 );
      }
      this.edgeCells[i] = allEdgesList.addFirst( null );
      allEdgesList.pop();
      i--;
    }

    this.nodeWeights2 = new float[maxDegree + 2];
    // The comparator holds this same array, so later writes to nodeWeights change the order it
    // yields without creating a new comparator.
    nodeComparator = new NodeCoordinateComparator( nodeWeights );
    EdgeOrdering layerIndex = prepareContext( layoutGraph, layers, dataProvider, layerCounts, nodeLayerIndex );

    try {
      crossingMinimizer = new CrossingCounter( layoutGraph, dataProvider, this.layers, layerCounts, compactor, inEdgeWeights, outEdgeWeights, edgeCrossingCosts, deadlineMillis, abortHandler );
      orderNodesByEdgeDirection( layoutGraph, this.layers, layerCounts );

      if( compactor != null ) {
        this.nodeLayerHalo = new int[layoutGraph.nodeCount()];
        this.nodeNearestHalo = new int[layoutGraph.nodeCount()];
        // the layers are offered to the compactor only while it is prepared
        layoutGraph.addDataProvider( LayerKeys.LAYERS_DPKEY, DataProviders.createConstantDataProvider( layers ) );
        compactor.prepare( layoutGraph, dataProvider, false );
        layoutGraph.removeDataProvider( LayerKeys.LAYERS_DPKEY );
        this.compactor.computeRanges( layoutGraph, nodeNearestHalo, nodeLayerHalo );
        this.nodeDegrees = this.nodeLayerHalo;
        this.edgeLayerIndices = this.nodeNearestHalo;
        applyCompactionResult( this.compactor.applyToLayers( layoutGraph, this.layers, layerCounts, false ) );
      } else if( assignSwimlanes( layoutGraph, this.layers, dataProvider ) ) {
        // The swimlane order is applied here and again in the finally block, so the final layers
        // follow it whatever the iterations did.
        fallbackComparator = new EdgeOrdering.NodeValueOrder( layerIndices );
        sortAllLayers( fallbackComparator );
      }

      this.layoutGraph = graph;
      this.dataProvider = dataProvider;
    } catch( IllegalArgumentException e1 ) {
      throw passThrough( e1 );
    }

    try {
      this.layerComparator = layerIndex.portOrder( false, dataProvider );
      this.edgeOrderComparator = layerIndex.portOrder( true, dataProvider );


      Comparator<Object> nodeOrder = layerIndex.targetSideOrder( true );
      this.crossingOrderComparator = nodeOrder;
      this.currentLayerComparator = layerIndex.targetSideOrder( false );
      this.currentComparator = layerComparator;

      this.bestComparator = edgeOrderComparator;

      long start = System.currentTimeMillis();
      this.startTimeMillis = start;
      stage = unsetStage;

      // fixed seed, so that the results are reproducible
      YRandom random = new YRandom( 666 );

      try {
        orderLayers( layoutGraph, null );
        grouping.sortGroups( this.layers, layerCounts, true );
        if( this.constraintData != null ) {
          this.constraintData.applyToLayers( this.layers, layerCounts );
        }
      } catch( IllegalArgumentException e ) {
        throw passThrough( e );
      }

      // the positions of the best order found so far
      int[] currentOrder = new int[layerCounts.length];

      PermutationResult currentCrossingCount = computeBestOrdering( random, dataProvider );

      PermutationResult result;
      this.copyArray( layerCounts, currentOrder );
      // Without time left, or when the first result cannot improve, the first ordering is kept as
      // it is.
      boolean iterate = this.hasTimeLeft() && currentCrossingCount.canImprove();

      if( iterate ) {
        int stepCount = 0;
        int cycleLength = 4;
        final int maxSteps = this.getIterationLimit();

        int step = 0;
        // the step at which no crossings were left
        int lastImprovement = (currentCrossingCount.getCrossings() == 0) ? -1 : maxSteps;
        final int endCount = getPassCount();

        while( step < maxSteps && this.hasTimeLeft() && currentCrossingCount.canImprove() && step <= endCount + lastImprovement ) {

          // stepCount 0 and 1 reorder randomly, 2 and 3 use random weights, and 4 up to
          // cycleLength - 1 perturb the widest layer. Case 0 runs twice per cycle, so cycleLength
          // grows by 2 each cycle. The first cycle has 6 steps with perturbation at 4 and 5, and
          // the next has perturbation at 4 to 7.
          switch( stepCount / 2 ) {
            case 0:
              // reorder all layers with random decisions
              orderLayers( layoutGraph, random );
              stage = unsetStage;
              cycleLength++;
              break;
            case 1:
              // sort all layers by random weights
              if( layerIndices != null ) {
                // the weights keep the nodes within their swimlanes
                for( int k = 0; k < this.layers.length; k++ ) {
                  for( ListCell cell = this.layers[k].firstCell(); cell != null; cell = cell.succ() ) {
                    int pos = ((Node) cell.getInfo()).index();
                    int nlayer = this.layerIndices[pos];
                    if( nlayer < 0 ) {
                      // A node with a nonnegative value v gets a weight in [2(v+1), 2(v+1)+1), so
                      // v=0 falls in [2,3) and v=1 in [4,5), and such nodes never swap across
                      // values. A negative value spreads the node over the whole range of the
                      // layer.
                      nodeWeights[pos] = random.nextFloat() * (laneCapacities[k] + 1) * 2.0F;
                    } else {
                      nodeWeights[pos] = random.nextFloat() + (nlayer + 1) * 2;
                    }
                  }
                }
              } else if( this.compactor != null ) {
                // the weights stay within the range of each node
                for( int k = 0; k < nodeWeights.length; k++ ) {
                  // The weight lies in [nearest, nearest + range), so sorting keeps every node
                  // inside the range computed by the compactor.
                  nodeWeights[k] = random.nextFloat() * this.nodeLayerHalo[k] + this.nodeNearestHalo[k];
                }
              } else {
                for( int k = 0; k < nodeWeights.length; k++ ) {
                  nodeWeights[k] = random.nextFloat();
                }
              }
              sortAllLayers( nodeComparator );
              stage = unsetStage;
              break;
            default:
              // Each perturbation starts from the best order found so far, not from the last
              // random attempt.
              restoreCurrentCoordinatesFromSavedCopy( currentOrder );
              for( int layer = 0; layer < this.layers.length; layer++ ) {
                YList firstlayer = this.layers[layer];
                ListCell firstcell = firstlayer.firstCell();
                // only the nodes of the widest layer are moved by a random offset
                for( ListCell cell = firstcell; cell != null; cell = cell.succ() ) {
                  int pos = ((Node) cell.getInfo()).index();
                  if( layer != maximumSameLayerIndex ) {
                    // The position itself is the weight, so these layers keep their current order.
                    nodeWeights[pos] = layerCounts[pos];
                  } else {
                    // The offset is position - 4 plus a value in [0, 9), so position 10 becomes a
                    // weight in [6, 15). A node can move about four places either way.
                    float offset = ((layerCounts[pos] - 4) + random.nextFloat() * 9);
                    if( layerIndices != null ) {
                      int nlayer = this.layerIndices[pos];
                      // The offset is scaled by the layer size before the lane shift, so it stays
                      // on the scale of the lane weights used above.
                      offset /= firstlayer.size();
                      if( nlayer >= 0 ) {
                        offset = offset + (nlayer + 1) * 2;
                      } else {
                        offset = offset * (laneCapacities[layer] + 1) * 2.0F;
                      }
                    } else {
                      if( this.compactor != null ) {
                        // The floored offset is clamped to [nearest, nearest + range] of the node.
                        offset = Math.max( nodeNearestHalo[pos], Math.min( nodeNearestHalo[pos] + this.nodeLayerHalo[pos], (int) Math.floor( offset ) ) );
                      } else {
                        offset = (int) Math.floor( offset );
                      }
                    }
                    nodeWeights[pos] = offset;
                  }
                }
                sortLayer( firstlayer, layerCounts, nodeComparator );
              }
              stage = 2;
              break;
          }

          // restore the grouping constraints
          this.grouping.sortGroups( this.layers, layerCounts, true );
          if( this.constraintData != null ) {
            this.constraintData.applyToLayers( this.layers, layerCounts );
          }

          result = computeBestOrdering( random, dataProvider );
          // Only a better result replaces the saved order. A result that is merely equal keeps the
          // earlier one.
          if( result.isBetterThan( currentCrossingCount ) ) {
            copyArray( layerCounts, currentOrder );
            currentCrossingCount = result;
            if( currentCrossingCount.getCrossings() == 0 ) {
              lastImprovement = step;
            }
          }

          // The modulo wraps the cycle back to the random reordering of case 0.
          stepCount = (stepCount + 1) % cycleLength;
          step++;
        }

        // continue with the best order found
        restoreCurrentCoordinatesFromSavedCopy( currentOrder );
      }

      if( this.auxiliaryHelper != null ) {
        this.auxiliaryHelper.evaluate( dataProvider, layerCounts, this.layers, null );
      }

      // The crossings are counted again for every layer, because the final order differs from the
      // one counted last.
      for( int l0 = 0; l0 < this.layers.length; l0++ ) {
        this.crossingMinimizer.countCrossings( l0, 0, false );
      }

      if( this.active ) {
        // A direction is only selected while crossings remain. With zero crossings the order is
        // final.
        if( currentCrossingCount.getCrossings() > 0 ) {
          selectBestDirection( layerCounts );
        }
      }
    } finally {
      // This runs even when sequencing throws, so the compactor is always disposed and the
      // per-call arrays never outlive the call.
      if( compactor != null ) {
        applyCompactionResult( compactor.applyToLayers( layoutGraph, this.layers, layerCounts, false ) );
        compactor.dispose( layoutGraph, dataProvider, false );
      } else {
        if( null != fallbackComparator ) {
          sortAllLayers( fallbackComparator );
        }
      }

      this.layoutGraph = null;
      nodeLayerIndex = null;

      leftEdgeList = null;
      rightEdgeList = null;
      leftScratchList = null;
      layerList = null;
      nodeWeights = null;
      edgeCells = null;
      nodeWeights2 = null;
      nodeBuffer = null;
      edgeFlags = null;
      backwardDirections = null;
      nodeComparator = null;
      inEdgeWeights = null;
      outEdgeWeights = null;
      inEdgeFlag = null;
      outEdgeFlag = null;
      inEdgeIndex = null;
      outEdgeIndex = null;
      layerComparator = null;
      edgeOrderComparator = null;
      crossingOrderComparator = null;
      currentLayerComparator = null;

      currentComparator = null;
      bestComparator = null;
      fallbackComparator = null;
      layerIndices = null;
      nodeData = null;
    }


    // remove the dummy nodes
    for( int i1 = 0; i1 < list.size(); i1++ ) {
      Node dummy = (Node) list.get( i1 );
      // The dummy nodes are removed only after the finally block, once the orders no longer use
      // them.
      layoutGraph.removeNode( dummy );
    }


    if( this.layers != null ) {
      if( ( constraintData != null ) ) {
        if( compactor != null ) {
          constraintData.applyToLayers( this.layers, layerCounts );
        } else if( crossingMinimizer != null && crossingMinimizer.hasConflicts() ) {
          for( int j1 = 0; j1 < this.layers.length; j1++ ) {
            if( crossingMinimizer.hasLayerConflicts( j1 ) ) {
              constraintData.applyToLayer( this.layers[j1], layerCounts, j1 );
            }
          }
        }
      }
      // write the new orders back to the layers
      for( int j1 = 0; j1 < layers.size(); j1++ ) {
        // Only this.layers was reordered, so the result reaches the given ILayers here.
        layers.getLayer( j1 ).setNodeOrder( this.layers[j1] );
      }
      grouping.restoreLayers( layers );
    }

    crossingMinimizer = null;
    layerCounts = null;
    this.layers = null;
    grouping = null;

    if( GraphObject.getFlag() ) {
      NodeDataType.setFlag( !canceled );
    }
  }

  /**
   * Comparator to order nodes by their X-coord.
   */
  private static final class NodeCoordinateComparator implements Comparator<Object> {
    final float[] coordinates;

    NodeCoordinateComparator( float[] coordinates ) {
      this.coordinates = coordinates;
    }

    @Override
    public final int compare( Object o1, Object o2 ) {
      // The weights are read from the shared array at compare time, not copied when the comparator
      // is created.
      return Comparators.compare( coordinates[((Node) o1).index()],
          coordinates[((Node) o2).index()] );
    }
  }

  private static final int RANDOM_MODE = 4;
  private static final byte FORWARD = 1;

  /**
   * Moves each visited node to the end of its layer.
   */
  private static final class DfsLayerMover extends Dfs {
    private final ListCell[] cells;
    private final int[] layerNumbers;
    private final DefaultLayerSequencer sequencer;

    public DfsLayerMover(DefaultLayerSequencer sequencer, ListCell[] cells, int[] layerNumbers) {
      this.sequencer = sequencer;
      this.cells = cells;
      this.layerNumbers = layerNumbers;
    }

    @Override
    protected void preVisit(Node node, int dfsNumber) {
      ListCell cell = cells[node.index()];
      // A negative value means the node was in no layer, so it is left where it is.
      int layer = layerNumbers[node.index()] - 1;
      if (layer >= 0) {
        YList list = sequencer.layers[layer];
        // Moving each visited cell to the end leaves every layer in the order the search first
        // reached its nodes.
        list.removeCell(cell);
        list.addLastCell(cell);
      }
    }
  }

  private int getIterationLimit() {
    // Without explicitly set rounds, a deadline under 10000 ms caps the rounds at 14.
    if (randomizationRoundsSet || deadlineMillis >= 10000) {
      return iterationLimit;
    } else {
      // a tight time limit allows only a few rounds
      return 14;
    }
  }

  private int getPassCount() {
    // More than 3000 edges or a deadline under 100 ms disables extra passes.
    if (layoutGraph.edgeCount() > 3000 || deadlineMillis < 100) {
      return 0;
    } else if (layoutGraph.edgeCount() > 300 || deadlineMillis < 10000) {
      return 4;
    } else {
      return 8;
    }
  }

  private boolean hasTimeLeft() {
    long currentHOD = System.currentTimeMillis() - startTimeMillis;
    // The default deadline Long.MAX_VALUE means only the abort handler can end the work.
    return currentHOD <= deadlineMillis && !abortHandler.check();
  }

  /**
   * Sorts all nodes in each layer according to the direction of their incident edges.
   *
   * @param theGraph The graph
   * @param theLayers the layering of the graph's nodes
   * @param layerIndices an array with one entry per node of the graph
   */
  private void orderNodesByEdgeDirection(LayoutGraph theGraph, YList[] theLayers, int[] layerIndices) {
    boolean halted = NodeDataType.isHalted();

    int[] numberOfDirectedEdges = new int[layerIndices.length];
    for (INodeCursor cursor = theGraph.getNodeCursor(); cursor.ok(); cursor.next()) {
      Node node = cursor.node();

      /*
       * 1: only edges with direction 1, -1: only edges with direction -1, 0: mixed or none
       */
      int edgeDirection = 0;
      IEdgeCursor ec = node.getEdgeCursor();
      while (ec.ok() && !halted && edgeDirection > -3) {
        Edge e = ec.edge();

        // The flag is read from this node's side: edgeFlags when the node is the source,
        // backwardDirections when it is the target.
        byte flags = e.source() == node
                ? edgeFlags[e.index()]
                : backwardDirections[e.index()];
        if (flags == -1) {
          // An edge pointing the other way after a 1 sets -3, which ends the scan because the node
          // is mixed. Example: flags 1 then -1 give 1, then -3, and the node is stored as 0.
          edgeDirection = (edgeDirection == 1 ? -3 : -1);
        } else if (flags == 1) {
          edgeDirection = (edgeDirection == -1 ? -3 : 1);
        }
        ec.next();
      }
      // Both -3 (mixed) and -2 collapse to 0, so the stored values are only -1, 0 or 1.
      numberOfDirectedEdges[node.index()] = edgeDirection < -1 ? 0 : edgeDirection;
    }
    sortAllLayers(new NodeIndexComparator(numberOfDirectedEdges));
  }

  private static final class NodeIndexComparator implements Comparator<Object> {
    private final int[] indices;

    public NodeIndexComparator(int[] indices) {
      this.indices = indices;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      Node u = (Node) o1;
      Node v = (Node) o2;
      // Compares v before u, so values sort in descending order: nodes with 1 come first, then 0,
      // then -1.
      return Comparators.compare(indices[v.index()], indices[u.index()]);
    }
  }

  boolean assignSwimlanes(Graph rankedGraph, YList[] theLayers, ILayoutDataProvider theDataProvider) {
    // Compute swimlane membership
    boolean halted = NodeDataType.isHalted();
    int[] computedLaneIndices = new int[rankedGraph.nodeCount()];
    int numberOfLanes = -1;
    int lanesCount = 0;
    for (int i = 0; !halted && i < computedLaneIndices.length; i++) {
      computedLaneIndices[i] = -1;
    }

    for (int j = 0; !halted && j < theLayers.length; j++) {
      YList layer = theLayers[j];
      for (ListCell currentCell = layer.firstCell(); !halted && currentCell != null; currentCell = currentCell.succ()) {
        Node theNode = (Node) currentCell.getInfo();
        SwimlaneDescriptor sd = theDataProvider.getNodeData(theNode).getSwimLaneDescriptor();
        if ((!halted) && (sd != null)) {
          lanesCount++;
          int laneIndex = sd.getComputedLaneIndex();
          computedLaneIndices[theNode.index()] = laneIndex;
          numberOfLanes = Math.max(numberOfLanes, laneIndex);
        }
      }
    }

    // Lanes are applied only if some node has a descriptor and the highest lane index is above 0.
    // Nodes without a descriptor keep -1.
    if (lanesCount > 0 && numberOfLanes > 0) {
      layerIndices = computedLaneIndices;
      laneCapacities = new int[theLayers.length];
      for (int i = 0; !halted && i < laneCapacities.length; i++) {
        // Each layer gets the highest lane index, not a count of lanes.
        laneCapacities[i] = numberOfLanes;
      }

      if (grouping != null && grouping.isActive()) {
        grouping.applySwimlanes(theLayers, layerIndices, laneCapacities);
      }

      return true;
    } else {
      layerIndices = null;
      laneCapacities = null;
      return false;
    }
  }

  /**
   * Orders the nodes of each layer by a depth first search over the graph.
   * @param theGraph the graph to order
   */
  void orderLayers(Graph theGraph, YRandom random) {
    boolean halted = NodeDataType.isHalted();

    // get a start node for the search
    Node dfsStartNode = null;
    ListCell[] cells = new ListCell[theGraph.nodeCount()];
    int[] indices = new int[theGraph.nodeCount()];

    for (int i = 0; !halted && i < layers.length; i++) {
      YList layer = layers[i];
      if (dfsStartNode == null) {
        dfsStartNode = (Node) layer.first();
      }

      for (ListCell cell = layer.firstCell(); cell != null && !halted; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        cells[node.index()] = cell;
        // Layer numbers are stored one-based so that 0 marks a node in no layer. DfsLayerMover
        // subtracts 1 and skips such nodes.
        indices[node.index()] = i + 1;
      }
    }

    if (random != null) {
      // use the random number generator to start from a random node
      int toPassBy = random.nextInt(theGraph.nodeCount());
      for (INodeCursor nc = theGraph.getNodeCursor(); !halted && nc.ok(); nc.next()) {
        Node n = nc.node();
        if (toPassBy == 0) {
          dfsStartNode = n;
          break;
        }
        toPassBy--;
      }

      shuffleNodeKeys(theGraph, random);

      // initialize layerCounts with 0's instead of re-allocating
      Arrays.fill(layerCounts, 0);
    }

    Comparator<Object> inComparator = crossingMinimizer.createComparator(new EdgeOrdering.ByteSideOrderZeroNeutral(edgeFlags), false, random);

    EdgeOrdering.ByteSideOrderZeroNeutral outComparator = new EdgeOrdering.ByteSideOrderZeroNeutral(backwardDirections);
    // Edges are sorted before the search so that neighbours are visited in comparator order.
    theGraph.sortEdges(outComparator, inComparator);
    Dfs dfs = new DfsLayerMover(this, cells, indices);

    // Undirected traversal also follows incoming edges. Look-further mode continues from unvisited
    // nodes, so disconnected parts are ordered too.
    dfs.setDirectedMode(false);
    dfs.setLookFurtherMode(true);
    dfs.start(theGraph, dfsStartNode);
    if (compactor != null) {
      Comparator oldPA = compactor.createLayerComparator(theGraph, layers, layerCounts, true);
      sortAllLayers(oldPA);
    } else if (fallbackComparator != null) {
      sortAllLayers(fallbackComparator);
    } else {
      assignOrderIndices();
    }

    for (int i = 0; i < layers.length; ++i) {
      crossingMinimizer.updateLayer(i, 0, false);
    }
  }

  /**
   * Calculates the new order for all the layers of the graph.
   */
  private PermutationResult computeBestOrdering(YRandom random, ILayoutDataProvider dp) {
    boolean halted = NodeDataType.isHalted();

    PermutationResult bestSolution = new PermutationResult();
    PermutationResult currentSolution = null;
    boolean newOrderingFound = false;
    int[] bestCounts = new int[layerCounts.length];

    // A value of 4 picks a random start mode 0 to 3, a value of 0 or more fixes the mode, and -1
    // picks mode 0 or 1 at random.
    int initialRandomDirection = bestLayerIndex == 4
                                 ? random.nextInt(4)
                                 : bestLayerIndex >= 0
                                   ? bestLayerIndex
                                   : random.nextInt(2);

    int randomDirection = initialRandomDirection;
    if (abortHandler.check()) {
      return bestSolution;
    }

    int failedSiftRuns = 0;
    int worseSiftRuns = 0;
    // Stops after 2 worse runs or 6 equal runs, or when the best result cannot improve further.
    while (worseSiftRuns < 2 && !halted && failedSiftRuns < 6 && bestSolution.canImprove()) {
      currentSolution = buildSequence(randomDirection, random, dp);
      // keep an improved solution, otherwise count worse and equal results separately
      if (currentSolution.isBetterThan(bestSolution)) {
        bestSolution = currentSolution;
        newOrderingFound = true;
        // Snapshot of the per-layer counts for the best run, since later runs overwrite
        // layerCounts.
        copyArray(layerCounts, bestCounts);
      } else if (bestSolution.isBetterThan(currentSolution)) {
        worseSiftRuns++;
      } else {
        failedSiftRuns++;
      }

      // Modes 0 and 1 alternate between the upper and lower half. After modes 2 or 3, a random 0
      // or 1 is chosen.
      randomDirection = (randomDirection > 1) ?
              random.nextInt(2) : (randomDirection + 1) % 2;
    }
    // newOrderingFound implies at least one run, so currentSolution is non-null here. The layers
    // hold the last run's order, so they are restored only if that run was worse.
    if (newOrderingFound && bestSolution.isBetterThan(currentSolution)) {
      // restore the best ordering found
      rebuildOrder(bestCounts);
    }
    return bestSolution;
  }

  /**
   * Sorts the incoming and outgoing edges of all the nodes in the given list according to the given comparators.
   * @param layer the graph's nodes to sort edges of
   * @param inComparator the comparator to order incoming edges
   * @param outComparator the comparator to order outgoing edges
   */
  private void sortCellEdges(YList layer, Comparator<Object> inComparator, Comparator<Object> outComparator) {
    boolean running = NodeDataType.isRunning();
    if ((inComparator != null) || (outComparator != null)) {
      for (ListCell cell = layer.firstCell(); cell != null; cell = cell.succ()) {
        Node n = (Node) cell.getInfo();
        if (inComparator != null) {
          n.sortInEdges(inComparator);
        }
        if (outComparator != null) {
          n.sortOutEdges(outComparator);
        }
        if (!running) {
          break;
        }
      }
    }
  }

  /**
   * Sorts the edges in the given graph.
   */
  private void sortGraphEdges(Graph graph, Comparator<Object> rankComparator, Comparator<Object> crossCountComparator) {
    if ((rankComparator != null) || (crossCountComparator != null)) {
      graph.sortEdges(rankComparator, crossCountComparator);
    }
  }

  /**
   * Sweeps the layers up and down, starting at a layer chosen by the specified mode.
   */
  private PermutationResult buildSequence(int mode, Random random, ILayoutDataProvider dp) {
    boolean running = NodeDataType.isRunning();
    int startLayer = 0;

    if (mode == 0) {
      // With 10 layers, mode 0 starts in 0..4 and mode 1 in (10+0..9)/2 = 5..9. Modes not listed
      // start at layer 0.
      startLayer = random.nextInt(layers.length) / 2;
    } else if (mode == 1) {
      startLayer = (layers.length + random.nextInt(layers.length)) / 2;
    } else if (mode == 20) {
      startLayer = random.nextInt(layers.length);
    } else if (mode == 2) {
      startLayer = currentLayer;
    }

    grouping.initSweep(startLayer);

    crossingMinimizer.updateLayer(startLayer, ITERATION_FLAG, false);

    SimpleMap nodeMap = new SimpleMap();
    // sweep towards the first layer
    for (int i = startLayer - 1; i >= 0; i--) {
      sweepFromBelow(layers, i, layerCounts, dp, nodeMap);
      // Stopping here still runs the downward sweep.
      if (!running) {
        break;
      }
    }

    // sweep towards the last layer
    for (int i = startLayer + 1; i < layers.length; i++) {
      sweepFromAbove(layers, i, layerCounts, dp, nodeMap);
      // Stopping here skips the final direction selection.
      if (!running) {
        return createResult();
      }
    }

    // The best direction is chosen only without active grouping, unless finalizeOnly is set.
    if (active && (!grouping.isActive() || finalizeOnly)) {
      selectBestDirection(layerCounts);
    }

    return createResult();
  }

  private PermutationResult createResult() {
    double crossingCost = totalCrossingCost(dataProvider);
    // Without a crossing counter the result reports 0 crossings.
    int crossings = crossingMinimizer != null ? crossingMinimizer.getCrossingCount() : 0;
    return new PermutationResult(crossingCost, crossings);
  }

  void sweepFromAbove(YList[] lists, int layer, int[] positions,
                               ILayoutDataProvider ldp, final SimpleMap dpKeyCache) {
    // Requires layer >= 1, since the weights come from the layer above.
    YList previousLayer = lists[layer - 1];
    YList currentLayer = lists[layer];
    int previousCount = previousLayer.size();
    int currentCount = currentLayer.size();

    float maxWeight = 1.0f;

    for (ListCell cell = currentLayer.firstCell(); cell != null; cell = cell.succ()) {
      Node v = (Node)cell.getInfo();
      int index = v.index();

      switch (WeightHeuristic.fromOrdinal(weightHeuristic)){
        case BARYCENTER:
          nodeWeights[index] = calculateBarycenter(v, currentCount,
                                                   false, previousCount, positions);
          break;
        case MEDIAN:
          nodeWeights[index] = calculateMedian(v, currentCount, false, previousCount, positions);
      }

      // Tie-breaker that is small next to real weight differences, so nodes with equal weights
      // keep their current order. With previousCount 10 and position 5 it adds 5 / 2000 = 0.0025.
      nodeWeights[index] += (float)positions[index] / (previousCount * 200);

      if(layerIndices !=  null) {
        int layerIndex = layerIndices[index];
        if(layerIndex < 0) {
          nodeWeights[index] = 2 * nodeWeights[index] * (laneCapacities[layer] + 1);
        } else {
          // Each step of layerIndex adds 2 * (previousCount + 1), so nodes with a higher index
          // sort after lower ones while weights stay below that step. With previousCount 4 it adds
          // 10 for index 0 and 20 for index 1.
          nodeWeights[index] += (layerIndex + 1) * (2 * (previousCount + 1));
        }
      }

      // maxWeight starts at 1, so the scaling below never divides by less than 1.
      if(maxWeight < nodeWeights[index]) {
        maxWeight = nodeWeights[index];
      }
    }

    // scale the weights by the largest one before applying degree and offset
    if(compactor !=  null) {
      for (ListCell c = currentLayer.firstCell(); c != null; c = c.succ()) {
        int index = ((Node)c.getInfo()).index();
        // With weight 6, maxWeight 12, degree 3 and offset 2 the result is 0.5 * 3 + 2 = 3.5.
        nodeWeights[index] = (nodeWeights[index] / maxWeight) * nodeDegrees[index] + edgeLayerIndices
            [index];
      }
    }

    if(grouping.isActive()) {
      grouping.orderLayer(currentLayer, layer, nodeWeights, positions,
                                                 true, dpKeyCache);
    } else {
      sortLayer(currentLayer, positions, nodeComparator);
    }

    // This sweep passes 1 and sweepFromBelow passes 2, so the two directions are marked apart.
    crossingMinimizer.markLayer(layer, 1, true);
    if(auxiliaryHelper != null) {
      auxiliaryHelper.processLayer(currentLayer, positions, ldp);
    }
    if(constraintData != null) {
      constraintData.adjustLayer(currentLayer, positions, layer);
    }

    if(!active) {
      return;
    }

    // With grouping active, the edge order below is only updated when finalizeOnly is set.
    if(grouping.isActive()) {
      if(!finalizeOnly) {
        return;
      }
    }

    // Edges of the sorted layer are ordered first, then the layer order is updated, then the
    // previous layer's edges.
    sortCellEdges(currentLayer, currentLayerComparator, null);
    updateLayerOrder(currentLayer, true, false, positions);
    sortCellEdges(previousLayer, (Comparator)null, edgeOrderComparator);
  }

  void sweepFromBelow(YList[] lists, int layer, int[] positions,
                               ILayoutDataProvider ldp, final SimpleMap dpKeyCache) {
    // Requires layer < lists.length - 1, since the weights come from the layer below.
    YList nextLayer = lists[layer + 1];
    YList currentLayer = lists[layer];
    int nextCount = nextLayer.size();
    int currentCount = currentLayer.size();

    float maxWeight = 1.0f;

    for (ListCell cell = currentLayer.firstCell(); cell != null; cell = cell.succ()) {
      Node v = (Node)cell.getInfo();
      int index = v.index();
      switch (WeightHeuristic.fromOrdinal(weightHeuristic)) {
        case BARYCENTER:
          nodeWeights[index] = calculateBarycenter(v, currentCount, true, nextCount, positions);
          break;
        case MEDIAN:
          nodeWeights[index] = calculateMedian(v, currentCount, true, nextCount, positions);
      }

      nodeWeights[index] += (float)positions[index] / (nextCount * 200);

      if(layerIndices !=  null) {
        int layerIndex = layerIndices[index];
        if(layerIndex < 0) {
          nodeWeights[index] = 2 * nodeWeights[index] * (laneCapacities[layer] + 1);
        } else {
          nodeWeights[index] += (layerIndex + 1) * (2 * (nextCount + 1));
        }
      }

      if(maxWeight < nodeWeights[index]) {
        maxWeight = nodeWeights[index];
      }
    }

    // scale the weights by the largest one before applying degree and offset
    if(compactor != null) {
      for (ListCell c = currentLayer.firstCell(); c != null; c = c.succ()) {
        int index = ((Node)c.getInfo()).index();
        nodeWeights[index] = (nodeWeights[index] / maxWeight) *
                       nodeDegrees[index] + edgeLayerIndices[index];
      }
    }

    if(grouping.isActive()) {
      grouping.orderLayer(currentLayer, layer, nodeWeights, positions,
                                                 false, dpKeyCache);
    } else {
      sortLayer(currentLayer, positions, nodeComparator);
    }

    crossingMinimizer.markLayer(layer, 2, true);
    if(auxiliaryHelper != null) {
      auxiliaryHelper.processLayer(currentLayer, positions, ldp);
    }

    if(constraintData != null) {
      constraintData.adjustLayer(currentLayer, positions, layer);
    }

    if(!active) {
      return;
    }

    if(grouping.isActive()) {
      if(!finalizeOnly) {
        return;
      }
    }

    sortCellEdges(currentLayer, (Comparator)null, crossingOrderComparator);
    updateLayerOrder(currentLayer, false, true, positions);
    sortCellEdges(nextLayer, layerComparator, null);
  }

  /**
   * With backward set, out-edges toward the next layer are read, otherwise in-edges. nodeWeights2
   * must hold at least as many entries as the node has edges on that side.
   */
  private float calculateMedian(Node node, int currentCount, boolean backward, int prevCount,
                                int[] positions) {
    int len = 0;

    if(backward) {
      Edge edge = node.firstOutEdge();
      while(edge != null) {
        Node other = edge.target();
        int otherIndex = other.index();
        int otherLayer = nodeLayerIndex[otherIndex];
        if(otherLayer < 0) {
          // neighbour without layer index: use the source of one of its other incoming edges
          Edge inEdge = edge.nextInEdge() != null ? edge.nextInEdge() : edge.prevInEdge();
          // Requires the neighbour to have a second incoming edge, or inEdge is null.
          float pos = positions[inEdge.source().index()];
          if(edgeFlags != null){
            int edgeIndex = inEdge.index();

            switch(edgeFlags[edgeIndex]){
              case -1:
                // The flag moves the position by 0.3 to one side, and the edge weight moves it by
                // 0.01 per unit.
                pos -= 0.3f;
                break;
              case 1:
                pos += 0.3f;
                break;
              default:
                break;
            }

            pos -= inEdgeWeights[edgeIndex] * 0.01f;
          }

          nodeWeights2[len] = pos;
        } else {
          float pos = positions[otherIndex];
          if(backwardDirections != null){
            int edgeIndex = edge.index();

            switch(backwardDirections[edgeIndex]) {
              case -1:
                pos -= 0.3f;
                break;
              case 1:
                pos += 0.3f;
                break;
              default:
                break;
            }

            pos += outEdgeWeights[edgeIndex] * 0.01f;
          }

          nodeWeights2[len] = pos;
        }
        edge = edge.nextOutEdge();
        len++;
      }
    } else {
      Edge edge = node.firstInEdge();
      while(edge != null) {
        Node other = edge.source();
        int otherIndex = other.index();
        int otherLayer = nodeLayerIndex[otherIndex];
        if(otherLayer < 0) {
          // neighbour without layer index: use the target of one of its other outgoing edges
          Edge outEdge = edge.nextOutEdge() != null ? edge.nextOutEdge() : edge.prevOutEdge();
          float pos = positions[outEdge.target().index()];
          if(backwardDirections != null){
            int edgeIndex = outEdge.index();

            switch (backwardDirections[edgeIndex]) {
              case -1:
                pos -= 0.3f;
                break;
              case 1:
                pos += 0.3f;
                break;
              default:
                break;
            }

            pos -= outEdgeWeights[edgeIndex] * 0.01f;
          }

          nodeWeights2[len] = pos;
        } else {
          float pos = positions[otherIndex];
          if(edgeFlags != null){
            int edgeIndex = edge.index();

            switch (edgeFlags[edgeIndex]) {
              case -1:
                pos -= 0.3f;
                break;
              case 1:
                pos += 0.3f;
                break;
              default:
                break;
            }

            pos += inEdgeWeights[edgeIndex] * 0.01f;
          }

          nodeWeights2[len] = pos;
        }
        edge = edge.nextInEdge();
        len++;
      }
    }

    // Without neighbours the node's own position is scaled into the adjacent layer's range. With
    // prevCount 5, currentCount 3 and position 2 the result is 4 * 2 / 2 = 4.
    if(len == 0) {
      return (float)((prevCount - 1) * positions[node.index()]) / (currentCount - 1);
    }
    // Only the first len entries are sorted; later ones belong to earlier calls.
    Arrays.sort(nodeWeights2, 0, len);
    // For even len, m is the upper of the two middle indices.
    int m = len >> 1;

    if((len % 2) == 1) {
      return nodeWeights2[m];
    } else {
      if(len == 2) {
        return (nodeWeights2[0] + nodeWeights2[1]) * 0.5f;
      } else {
        // weighted median: lean towards the side whose values lie closer together
        float left = nodeWeights2[m - 1] - nodeWeights2[0];
        float right =  nodeWeights2[len - 1] - nodeWeights2[m];
        // Both spreads zero would give 0 / 0, so the plain average is used.
        if(left == 0f && right == 0f) {
          return (nodeWeights2[m - 1] + nodeWeights2[m]) * 0.5f;
        }
        // For values 0, 1, 2, 10: left 1, right 8, result (1 * 8 + 2 * 1) / 9 ≈ 1.11, close to the
        // tighter left side.
        return (nodeWeights2[m - 1] * right + nodeWeights2[m] * left) / (left + right);
      }
    }
  }

  /**
   * Returns the average position of the neighbours of the node in the adjacent layer, with the
   * same shifts by edge direction flags and edge weights as {@link #calculateMedian}. With
   * backward set, out-edges toward the next layer are read, otherwise in-edges.
   */
  private float calculateBarycenter(Node node, int currentCount, boolean backward, int prevCount,
                                    int[] positions) {
    int len = 0;
    float sum = 0;
    for (Edge edge = backward ? node.firstOutEdge() : node.firstInEdge(); edge != null;
         edge = backward ? edge.nextOutEdge() : edge.nextInEdge()) {
      Node other = backward ? edge.target() : edge.source();
      float pos;
      if (nodeLayerIndex[other.index()] < 0) {
        // neighbour without layer index: use the far end of one of its other edges on this side
        Edge next = backward
            ? (edge.nextInEdge() != null ? edge.nextInEdge() : edge.prevInEdge())
            : (edge.nextOutEdge() != null ? edge.nextOutEdge() : edge.prevOutEdge());
        pos = positions[(backward ? next.source() : next.target()).index()];
        byte[] flags = backward ? edgeFlags : backwardDirections;
        if (flags != null) {
          pos += directionShift(flags, next.index());
          pos -= (backward ? inEdgeWeights : outEdgeWeights)[next.index()] * 0.01f;
        }
      } else {
        pos = positions[other.index()];
        byte[] flags = backward ? backwardDirections : edgeFlags;
        if (flags != null) {
          pos += directionShift(flags, edge.index());
          pos += (backward ? outEdgeWeights : inEdgeWeights)[edge.index()] * 0.01f;
        }
      }
      sum += pos;
      len++;
    }
    // Without neighbours the node's own position is scaled into the adjacent layer's range.
    if (len == 0) {
      return (float) ((prevCount - 1) * positions[node.index()]) / (currentCount - 1);
    }
    return sum / len;
  }

  /**
   * The shift of a neighbour position by the direction flag of an edge: -0.3 for -1, 0.3 for 1.
   */
  private static float directionShift(byte[] flags, int edgeIndex) {
    switch (flags[edgeIndex]) {
      case -1:
        return -0.3f;
      case 1:
        return 0.3f;
      default:
        return 0f;
    }
  }

  /**
   * Sorts the layer with the pair sorters until its order no longer changes, at most
   * {@link #maxSwapPasses} times.
   */
  private void updateLayerOrder(YList layer, boolean useCurrentLayer, boolean useFollowingLayer, int[] positions) {
    for (int pass = 0; pass < maxSwapPasses; pass++) {
      byte flags = sortLayer(layer, useCurrentLayer, useFollowingLayer, positions);
      if ((flags & SEQUENCING_CHANGED_FLAG) == 0) {
        break;
      }
    }
  }

  /**
   * Brings all layers back into the order saved in the given copy of the positions.
   */
  private void restoreCurrentCoordinatesFromSavedCopy(int[] savedPositions) {
    rebuildOrder(savedPositions);
    if (crossingMinimizer != null) {
      for (int i = 0; i < layers.length; i++) {
        crossingMinimizer.updateLayer(i, 0, false);
      }
    }
  }

  /**
   * Takes over the orders the node filter wrote into the layers: the positions are renumbered
   * and the crossings recounted if an order changed.
   */
  private void applyCompactionResult(boolean changed) {
    if (!changed) {
      return;
    }
    assignOrderIndices();
    if (crossingMinimizer != null) {
      for (int i = 0; i < layers.length; i++) {
        crossingMinimizer.updateLayer(i, 0, false);
      }
    }
  }

  private YList workList;

  private Comparator<Object> comparator;
  private Comparator<Object> alternativeComparator;

  private static final int BIT_FLAG_TWO = 2;
  private static final int BIT_FLAG_FOUR = 4;
  private static final byte BIT_FLAG_ONE = 1;

  // calculates the weight of node as the average position of its neighbors (successors if npred is set, else
  // predecessors); positions of other layers are scaled by (scaledLayerCount - 1) / (layerCount - 1)
  private float computeWeight(Node node, int layerCount, boolean npred, int scaledLayerCount, int[] positions) {
    // A neighbor with a negative nodeLayerIndex is not averaged by its own position; the position
    // at the far end of one of its other edges is used instead, scaled like an unconnected node.
    final boolean abort = NodeDataType.shouldAbort();
    float weight = 0f;
    int length;
    if (npred) {
      length = node.outDegree();
    } else {
      length = node.inDegree();
    }
    if (length == 0) {
      // node stands without connection
      weight = ((float) ((scaledLayerCount - 1) * positions[node.index()]) / (layerCount - 1));
      if (!abort) {
        return weight;
      }
    }
    if (npred) {
      for (Edge e = node.firstOutEdge(); null != e; e = e.nextOutEdge()) {
        int indexOfTarget = e.target().index();
        if (abort) {
          return weight / length;
        }
        // The target must have another in-edge besides e, else dummyDummyEdge stays null and the
        // next line throws a NullPointerException.
        if (nodeLayerIndex[indexOfTarget] < 0) {
          Edge dummyDummyEdge = null;
          if (e.nextInEdge() != null) {
            dummyDummyEdge = e.nextInEdge();
          } else {
            dummyDummyEdge = e.prevInEdge();
          }
          weight += ((float) ((scaledLayerCount - 1) * positions[dummyDummyEdge.source().index()]) / (layerCount - 1));
          if (edgeFlags != null) {
            // A flag of -1 or 1 shifts the weight by 0.3 and each unit of edge weight by 0.01;
            // flag 1 with inEdgeWeights 5 adds 0.3 - 0.05 = 0.25. Other flag values add nothing.
            switch (edgeFlags[dummyDummyEdge.index()]) {
              case -1:
                weight -= 0.3f;
                break;
              case 1:
                weight += 0.3f;
                if (abort) {
                  weight -= 0.3f;
                }
                break;
            }
            weight -= 0.01f * (float) inEdgeWeights[dummyDummyEdge.index()];
          }
          if (!abort) {
            continue;
          }
        }
        weight += positions[indexOfTarget];
        if (backwardDirections != null) {
          switch (backwardDirections[e.index()]) {
            case -1:
              weight -= 0.3f;
              break;
            case 1:
              weight += 0.3f;
              if (abort) {
                weight -= 0.3f;
              }
              break;
          }
          weight += 0.01f * (float) outEdgeWeights[e.index()];
        }
        if (abort) {
          break;
        }
      }
      // position is average of successors' positions
      if (!abort) {
        // The divisor counts every out-edge, including those resolved through a negative-layer
        // neighbor.
        return weight / length;
      }
    }
    for (Edge e = node.firstInEdge(); null != e; e = e.nextInEdge()) {
      int indexOfSource = e.source().index();
      if (abort) {
        return weight;
      }
      if (nodeLayerIndex[indexOfSource] < 0) {
        Edge dummyDummyEdge = null;
        // Mirrors the successor case: the source must have another out-edge, else dummyDummyEdge
        // stays null.
        if (e.nextOutEdge() != null) {
          dummyDummyEdge = e.nextOutEdge();
        } else {
          dummyDummyEdge = e.prevOutEdge();
        }
        weight += ((float) ((scaledLayerCount - 1) * positions[dummyDummyEdge.target().index()]) / (layerCount - 1));
        if (backwardDirections != null) {
          switch (backwardDirections[dummyDummyEdge.index()]) {
            case -1:
              weight -= 0.3f;
              break;
            case 1:
              weight += 0.3f;
              if (abort) {
                weight -= 0.3f;
              }
              break;
          }
          // Here the edge weight is subtracted, while for a direct predecessor it is added.
          weight -= 0.01f * (float) outEdgeWeights[dummyDummyEdge.index()];
        }
        if (!abort) {
          continue;
        }
      }
      weight += positions[indexOfSource];
      if (edgeFlags != null) {
        switch (edgeFlags[e.index()]) {
          case -1:
            weight -= 0.3f;
            break;
          case 1:
            weight += 0.3f;
            if (abort) {
              weight -= 0.3f;
            }
            break;
        }
        weight += 0.01f * (float) inEdgeWeights[e.index()];
      }
      if (abort) {
        break;
      }
    }
    // position is average of predecessors' positions
    return weight / length;
  }

  /**
   * Assigns a new order index to every node.
   * <p/>
   * In the layerCounts array the nodes within each layer are enumerated from left to right. Nodes with a lesser
   * order index will thus always appear before the nodes with a higher order index.
   * </p>
   */
  private void assignOrderIndices() {
    boolean abort = NodeDataType.shouldAbort();

    // Indices restart at 0 in every layer, so a value is only comparable with nodes of the same
    // layer.
    for (int i = 0; i < layers.length; i++) {
      int count = 0;
      for (ListCell cell = layers[i].firstCell(); null != cell; cell = cell.succ()) {
        final Node node = (Node) cell.getInfo();
        layerCounts[node.index()] = count++;
        if (abort) {
          return;
        }
      }
      if (abort) {
        return;
      }
    }
  }


  /**
   * dst must hold at least src.length entries.
   */
  private void copyArray(int[] src, int[] dst) {
    System.arraycopy(src, 0, dst, 0, src.length);
  }


  /**
   * Rebuilds the order of all nodes in all layers to reflect the
   * state as stored in the given permutation array.
   * @param newOrderIndices the optimum ordering of nodes, given as a permutation.
   */
  private void rebuildOrder(int[] newOrderIndices) {
    // layerCounts is overwritten first so that reorderLayer reads the new indices for every layer.
    copyArray(newOrderIndices, layerCounts);
    final boolean proceed = NodeDataType.shouldProceed();
    for (int j = 0; j < layers.length; ++j) {
      reorderLayer(layers[j], layerCounts);
      if (!proceed) {
        return;
      }
    }
  }

  /**
   * Reorders the nodes in the specified layer.
   * @param layer the layer to reorder
   * @param indices the optimum ordering of nodes in the <code>layer</code>, given as a permutation.
   */
  private void reorderLayer(YList layer, int[] indices) {
    final boolean abort = NodeDataType.shouldAbort();
    // Two passes are needed: writing into the cells during the first pass would overwrite nodes
    // not yet read. indices must map the layer's nodes onto 0..size-1 without gaps or duplicates,
    // and nodeBuffer must be at least as long as the largest layer.
    for (ListCell cell = layer.firstCell(); null != cell; cell = cell.succ()) {
      final Node node = (Node) cell.getInfo();
      nodeBuffer[indices[node.index()]] = node;
      if (abort) {
        break;
      }
    }
    int i = 0;
    for (ListCell cell = layer.firstCell(); null != cell; cell = cell.succ(), ++i) {
      cell.setInfo(nodeBuffer[i]);
      if (abort) {
        break;
      }
    }
  }

  /**
   * Sorts all layers according to the specified comparator.
   * This method will also update the {@link #layerCounts} array to reflect the new node order.
   * @see #assignOrderIndices()
   * @param nodeComparator the comparator that specifies the order of the layers.
   */
  private void sortAllLayers(Comparator<Object> nodeComparator) {
    final boolean proceed = NodeDataType.shouldProceed();
    for (int i = 0; i < layers.length; i++) {
      sortLayer(layers[i], layerCounts, nodeComparator);
      if (!proceed) {
        return;
      }
    }
  }

  /**
   * Sorts one layer according to the specified comparator.
   * This method will also update the given array to reflect the new node order.
   * @see #assignOrderIndices()
   * @param layer the layer to sort
   * @param indices an array that will contain the new order of the nodes in the layer.
   * @param nodeComparator the comparator that specifies the order of the nodes in the layer.
   */
  private void sortLayer(YList layer, int[] indices, Comparator<Object> nodeComparator) {
    int i = 0;
    final boolean proceed = NodeDataType.shouldProceed();
    sorting:
    {
      for (ListCell cell = layer.firstCell(); null != cell; ) {
        final Node n = (Node) cell.getInfo();
        nodeBuffer[i] = n;
        cell = cell.succ();
        ++i;
        if (!proceed) {
          break sorting;
        }
      }

      // Only the first layer.size() entries are sorted; nodeBuffer may hold stale nodes beyond
      // that from a longer layer.
      Comparators.sort(nodeBuffer, 0, layer.size(), nodeComparator);
      i = 0;
    }
    for (ListCell cell = layer.firstCell(); null != cell; cell = cell.succ(), ++i) {
      final Node n = nodeBuffer[i];
      cell.setInfo(n);
      // The position written here is the node's new order index within its layer, numbered from 0
      // as in assignOrderIndices.
      indices[n.index()] = i;
      if (!proceed) {
        break;
      }
    }
  }

  private static IllegalArgumentException passThrough(IllegalArgumentException e) {
    return e;
  }
}
