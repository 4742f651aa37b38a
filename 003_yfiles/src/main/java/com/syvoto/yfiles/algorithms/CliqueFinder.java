package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Finds cliques in a graph that contain at least {@link #getMinSize() a minimum number} of nodes.
 */
class CliqueFinder extends SubstructureFinder {
    /**
     * With the default of 4, a reported clique needs at least 4 nodes, 4*3/2 = 6 edges, and degree
     * 3 at each of its nodes.
     */
    private int minSize = 4;

    /**
      Returns the minimum size, that is, the minimum number of nodes of any clique reported by this instance.
     */
    public int getMinSize() {
        return minSize;
    }

    /**
      Sets the minimum size, that is, the minimum number of nodes of any clique reported by this instance.
     */
    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    @Override
    List<Object> findSubstructures(Graph graph) {
        List<Object> result = new ArrayList<>();
        int[] state = YList.getControlState();

        // A clique of K nodes has K*(K-1)/2 edges, and each of its nodes has a degree of at least K-1.
        final int minEdges = minSize * (minSize - 1) / 2;
        // Cheap rejection: with fewer nodes than minSize or fewer edges than minEdges, no clique
        // can exist and the result stays empty.
        if ((graph.nodeCount() >= minSize) && (graph.edgeCount() >= minEdges)) {
            LayoutGraphHider hider = new LayoutGraphHider(graph);

            // Excluded and ignored elements are hidden first, so the degree test below counts only
            // edges that remain in the graph.
            hideExcluded(graph, hider);

            HiderSupport.hideIgnored(graph, hider, false);

            // hide all nodes with a degree less than the required size for a minimum clique:
            final int minDegree = minSize - 1;
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node node = nc.node();
                // This is a single pass, so a node whose degree drops only because later neighbors
                // get hidden is not pruned again; the edge-count tests below still reject it.
                if (node.degree() < minDegree) {
                    hider.hide(node);
                }
                if (state == null) {
                    break;
                }
            }

            List<?> components = getPartitionIds(graph);
            IDataProvider componentMap = null;
            GraphPartitionManager partitionManager = null;
            if (components.size() > 1) {
                // if there is more than one partition of the graph, only show one partition at a time:
                componentMap = graph.getDataProvider(Substructures.PARTITION_ID_DPKEY);
                partitionManager = new GraphPartitionManager(graph, componentMap);
            }
            for (Object part : components) {
                if (state == null) {
                    break;
                }
                if (partitionManager != null) {
                    partitionManager.displayPartition(part);
                }
                // Built after the partition is displayed, so it holds only the visible nodes of
                // the current partition.
                NodeList nodeList = new NodeList(graph.getNodeCursor());
                // sort nodes by descending degree:
                nodeList.sort(new DegreeComparator());
                // Created fresh for each partition. Marked nodes are never used as a start node
                // again and never join another candidate set, so cliques reported within one
                // partition share no nodes.
                final INodeMap visitMap = Maps.createHashedNodeMap();

                for (INodeCursor nCursor = nodeList.nodes(); nCursor.ok(); nCursor.next()) {
                    final Node maximalCliqueNode = nCursor.node();
                    if (visitMap.getBool(maximalCliqueNode)) {
                        //it is already part of a previously found clique
                        continue;
                    }
                    // the node together with its unvisited neighbors is the largest clique candidate
                    NodeList nextPositions = unhiddenNeighbors(maximalCliqueNode, visitMap);

                    // This count excludes the center node. A cliqueSize of minSize-1 neighbors
                    // therefore gives a clique of minSize nodes.
                    int maxPossibleCliqueSizeInclNode = nextPositions.size();

                    for (int cliqueSize = maxPossibleCliqueSizeInclNode;
                         (cliqueSize >= minSize - 1); --cliqueSize) {

                        // k neighbors that are pairwise connected have k(k-1)/2 edges among them;
                        // for 5 neighbors that is 10.
                        int maxEdgesFromNeighbors = cliqueSize * (cliqueSize - 1) / 2;
                        // Equality with the maximum assumes each pair of nodes is joined by
                        // exactly one edge, because every edge is counted once.
                        int actualEdgesFromNeighbors = countInternalEdges(nextPositions, null);
                        if (maxEdgesFromNeighbors == actualEdgesFromNeighbors) {
                            // all neighbors are connected to each other
                            NodeList newClique = new NodeList(maximalCliqueNode);
                            newClique.addAll(nextPositions);
                            result.add(new Substructure((byte) 4, newClique));
                            // Keeps these nodes out of later start nodes and candidate sets.
                            markNodes(newClique, visitMap);

                            if (state != null) {
                                break;
                            }
                        }
                        if ((cliqueSize < minSize) || (actualEdgesFromNeighbors
                                                       < (cliqueSize - 1) * (cliqueSize - 2) / 2)) {
                            //too few neighbors or too few edges among any cliqueSize-1 neighbors:
                            break;
                        }
                        // look for a neighbor whose removal leaves the remaining neighbors fully connected
                        for (INodeCursor nextIt = nextPositions.nodes(); nextIt.ok();) {
                            // Dropping neighbor v from k neighbors leaves a complete set only if
                            // k(k-1)/2 - (k-1) edges remain; for k = 5 that is 10 - 4 = 6.
                            int numWithoutV = countInternalEdges(nextPositions, nextIt.node());

                            if (numWithoutV == maxEdgesFromNeighbors - (cliqueSize - 1)) {
                                nextPositions.removeAt(nextIt);

                                NodeList newClique = new NodeList(maximalCliqueNode);
                                newClique.addAll(nextPositions);
                                result.add(new Substructure((byte) 4, newClique));
                                markNodes(newClique, visitMap);

                                if (state != null) {
                                    break;
                                }
                            } else {
                                nextIt.next();
                            }
                        }
                        // Unconditional, so the size loop never reaches a second iteration.
                        break;
                    }
                }
            }

            if (partitionManager != null) {
                // Partition hiding is undone before the hider, which reverses the order in which
                // elements were hidden.
                partitionManager.unhideAll();
            }
            hider.unhideAll();
        }

        return result;
    }

    /**
      Marks the nodes specified by {@code clique} in {@code visitMap}.
     */
    private static void markNodes(NodeList clique, INodeMap visitMap) {
        int[] state = YList.getControlState();
        for (INodeCursor v = clique.nodes(); v.ok(); v.next()) {
            Node node = v.node();
            visitMap.setBool(node, true);
            if (state == null) {
                break;
            }
        }
    }

    /**
      Finds the neighbors of node {@code center} that haven't been marked as visited.

      @param center
      the node whose neighbors are to be examined.
      @param visitMap
      the visitation status of the nodes.
     */
    private static NodeList unhiddenNeighbors(Node center, IDataProvider visitMap) {
        NodeList result = new NodeList();
        int[] state = YList.getControlState();
        for (INodeCursor nc = center.getNeighborCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();
            if (!visitMap.getBool(node)) {
                result.add(node);
            }
            if (state == null) {
                break;
            }
        }
        return result;
    }

    /**
      Counts the number of edges between the elements in neighbors except for {@code hide}.

      @param neighbors
      the nodes whose internal connectedness should be counted.
      @param hide
      a node which should be excluded in the calculation.
      @return
      the edge count in the subgraph induced by {@code neighbors} except for {@code hide}.
     */
    private static int countInternalEdges(NodeList neighbors, Node hide) {
        int result = 0;
        int[] state = YList.getControlState();

        // Only edges whose target is in this set are counted, so edges to hide are ignored. Its
        // own out-edges are skipped below, and each remaining edge is counted once, at its source.
        final HashSet<Object> ignores = new HashSet<>(neighbors);
        ignores.remove(hide);

        for (INodeCursor nc = neighbors.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            boolean isHidden = node.equals(hide);
            if (state == null) {
                return isHidden ? 1 : 0;
            }
            if (!isHidden) {
                for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
                    Edge out = ec.edge();
                    if (ignores.contains(out.target())) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    /**
      Orders nodes by descending degree.
     */
    private static final class DegreeComparator implements Comparator<Object> {
        public DegreeComparator() {
        }

        @Override
        public final int compare(Object a, Object b) {
            // Negating the comparison puts the highest-degree nodes first, so the nodes with the
            // largest candidate sets are tried first.
            return -Comparators.compare(((Node) a).degree(), ((Node) b).degree());
        }
    }
}
