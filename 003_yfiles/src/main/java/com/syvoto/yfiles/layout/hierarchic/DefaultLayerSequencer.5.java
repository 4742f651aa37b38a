package com.syvoto.yfiles.layout.hierarchic;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Default implementation of the ISequencer interface.
 */
public class DefaultLayerSequencer implements ISequencer {

  private byte[] inEdgeFlag;
  private byte[] outEdgeFlag;
  private int[] inEdgeIndex;
  private int[] outEdgeIndex;

  private int[] nodeLayerIndex;

  private static final int FLAG_LAYER_CHANGED = 4;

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
}
