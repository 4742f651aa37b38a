package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;
import java.util.Comparator;

public class DefaultLayerSequencer implements ISequencer {
    private ExcludedNodeFilter compactor;
    private GroupNodeFilter constraintData;
    private GroupingSupport grouping;

    private static final byte CHANGED_FLAG = (byte) (1 << 0);
    private static final int FLAG_LAYER_CHANGED = 4;
    private LayoutGraph layoutGraph;
    int[] layerIndices;
    private INodeData[] nodeData;
    private Comparator<Object> crossingOrderComparator;
    private Comparator<Object> currentLayerComparator;
    private CrossingCounter crossingMinimizer;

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
}
