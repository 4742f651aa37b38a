package com.syvoto.yfiles.layout.hierarchic;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

public class DefaultLayerSequencer implements ISequencer {
    private byte[] edgeFlags;

    private byte[] backwardDirections;

    private int[] inEdgeWeights;

    private int[] outEdgeWeights;

    private int[] nodeLayerIndex;

    private static final int FLAG_LAYER_CHANGED = 4;

    private static final byte CHANGED_FLAG = 1;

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

}
