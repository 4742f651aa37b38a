package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Layer sequencer that merges edge-less nodes of a layer before delegating to another sequencer.
 * <p>
 *   Nodes without edges and without same-layer edges that share the layer, the group node, the swimlane and the
 *   value of the node type data provider are represented by a single node while the wrapped sequencer orders
 *   the layers.
 * </p>
 * <p>
 *   Afterwards, each representative is moved towards the front of its layer as far as no other node blocks it,
 *   and the hidden equivalent nodes are re-inserted in front of it.
 * </p>
 */
class NodeMergingSequencer implements ISequencer {


  private final ISequencer sequencer;

  private final boolean filterEnabled;

  /**
   * Creates a new instance of this class with the given layer sequencer.
   *
   * @param sequencer The sequencer that does the actual sequencing of the nodes of a layer.
   * @param filterEnabled whether only nodes marked by the incremental nodes data provider are merged
   */
  public NodeMergingSequencer(ISequencer sequencer, boolean filterEnabled) {
    this.sequencer = sequencer;
    this.filterEnabled = filterEnabled;
  }

  @Override
  public void sequenceNodeLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider data, IItemFactory factory) {
    // The exclusion filter may be null; isExcludedByRules and isSwapBlocked both accept null and
    // then exclude nothing.
    final ExcludedNodeFilter exclusionFilter = (ExcludedNodeFilter)graph.getDataProvider(
        HierarchicLayoutCore.EXCLUDED_NODE_FILTER_DPKEY).get(graph);

    // The grouping support has to be rebuilt whenever nodes leave or re-enter layers, so the
    // wrapped sequencer and later steps see a consistent group structure.
    final GroupingSupport grouping = (GroupingSupport)graph.getDataProvider(
        HierarchicLayoutCore.GROUPING_SUPPORT_DPKEY).get(graph);
    boolean check = NodeDataType.shouldBreakLoops();

    boolean changed = false;
    // May be null, in which case no node is rejected for belonging to a resolvable tabular group.
    TabularGroupManager tabularGroupManager = TabularGroupManager.getFromGraph((Graph) graph);
    IDataProvider dpIncNode = graph.getDataProvider(HierarchicLayoutCore.INCREMENTAL_NODES_DPKEY);
    IDataProvider nodeTypeDP = graph.getDataProvider(LayoutKeys.NODE_TYPE_DPKEY);

    //help class for removing and reinserting nodes
    LayoutGraphHider hider = new LayoutGraphHider(graph);

    Node node;
    INodeData nodeData;
    ListCell nodeListCell;
    // map of merge keys and the nodes that are represented by the same node
    HashMap equivalentNodeMap = new HashMap();
    // Created lazily; null means no candidate was excluded by the filter.
    HashSet exclusions = null;
    // determine aggregated nodes
    for(int layerIndex = 0; layerIndex < layers.size(); layerIndex++) {
      ILayer layer = layers.getLayer(layerIndex);
      NodeList nodeList = layer.getList();
      if (check) {
        break;
      }
      for(nodeListCell = nodeList.firstCell(); nodeListCell != null; nodeListCell = nodeListCell
          .succ()) {
        node = (Node)nodeListCell.getInfo();
        nodeData = data.getNodeData(node);

        if (isMergeCandidate(node, nodeData,tabularGroupManager,dpIncNode)) {
          // Excluded candidates stay in the layer unmerged and never get a map entry, but they
          // still set changed.
          if (isExcludedByRules(graph, node, exclusionFilter)) {
            if (exclusions == null) {
              exclusions = new HashSet();
            }
            exclusions.add(node);
          } else {
            //find or create aggregate node
            Object key = createKey(layerIndex, node, nodeData, nodeTypeDP);
            // Two candidates share a key only if they are on the same layer, so a representative
            // never stands for nodes of another layer.
            if (equivalentNodeMap.containsKey(key)) {
              NodeList equivalentNodes = (NodeList)equivalentNodeMap.get(key);

              // an equivalent node is already present: hide this one
              equivalentNodes.add(node);
              // The node must leave the layer before it is hidden so the layer's list holds only
              // visible nodes while the wrapped sequencer runs.
              layer.remove(node);
              hider.hide(node);
            } else {
              NodeList equivalentNodes = new NodeList();
              equivalentNodes.add(node);
              equivalentNodeMap.put(key, equivalentNodes);
            }
          }
          // Set for every candidate, including excluded ones, so the group structure is refreshed
          // even when nothing was hidden.
          changed = true;

        }
      }
    }

    // The group structure must reflect the removed nodes before the wrapped sequencer runs.
    if (changed) {
      // update the grouping information for the changed layers
      grouping.updateGroupStructure(layers);
      grouping.updateGroupOrder(layers);
    }

    //we finished replacing candidates with their aggregate nodes
    //sequence actual nodes
    sequencer.sequenceNodeLayers(graph, layers, data, factory);
    // No candidate was found, so nothing is hidden and the order from the wrapped sequencer is
    // final.
    if (!changed) {
      return;
    }

    //finally re-insert the original nodes
    for (int layerIndex = 0; layerIndex < layers.size(); layerIndex++) {
      ILayer layer = layers.getLayer(layerIndex);
      // A copy lets cells be moved freely; the layer only sees the result through setNodeOrder.
      NodeList nodeList = new NodeList(layer.getList());
      if (check) {
        return;
      }
      for (nodeListCell = nodeList.firstCell(); nodeListCell != null; nodeListCell = nodeListCell.succ()) {
        node = (Node)nodeListCell.getInfo();
        nodeData = data.getNodeData(node);
        // find aggregate node
        if (isMergeCandidate(node, nodeData,tabularGroupManager,dpIncNode)) {
          //move the node towards the front of the layer as far as no other node blocks it
          ListCell nodeCell = nodeListCell;
          ListCell insertionPoint = nodeListCell.pred();
          if (insertionPoint != null) {
            Node replacementNode = (Node)insertionPoint.getInfo();
            // Walks backwards until a predecessor blocks the swap; insertionPoint ends on the
            // blocking cell, or null if nothing blocks.
            while (insertionPoint != null) {
              if (replacementNode == null ||isSwapBlocked(nodeListCell, insertionPoint, graph, data, exclusionFilter)) {
                break;
              }
              insertionPoint = insertionPoint.pred();
              replacementNode = insertionPoint != null ? (Node)insertionPoint.getInfo() : null;
            }
            // Nothing blocks, so the representative goes to the very front of the layer.
            if (insertionPoint == null) {
              insertionPoint = nodeListCell;
              nodeListCell = nodeListCell.pred();
              //move the cell to the front of the node list
              nodeList.removeCell(insertionPoint);
              nodeList.addFirstCell(insertionPoint);
            } else if (insertionPoint != nodeListCell.pred()) {
              ListCell nextCell = nodeListCell;
              nodeListCell = nodeListCell.pred();
              //move the cell right behind the insertion point
              nodeList.removeCell(nextCell);
              nodeList.insertCellAfter(nextCell, insertionPoint);
            }
          }

          //re-insert the hidden equivalent nodes in front of the node
          if (exclusions == null || !exclusions.contains(node)) {
            // The key is rebuilt from the current layer index, which matches the one used when
            // merging only as long as the wrapped sequencer keeps the layer indices.
            Object key = createKey(layerIndex, node, nodeData, nodeTypeDP);
            NodeList nodes = (NodeList)equivalentNodeMap.get(key);
            // The list also holds the representative itself; insertNodesBefore skips it.
            insertNodesBefore(layer, nodeList, nodeCell, nodes, hider);
          }
        }
      }
      // Applies the reordered copy, including the re-inserted nodes, to the layer.
      layer.setNodeOrder(nodeList);
      if (check) {
        break;
      }
    }

    // Rebuilt again because the hidden nodes are back in their layers.
    grouping.updateGroupStructure(layers);
    grouping.updateGroupOrder(layers);
  }

  /**
   * Determines whether the given node is a merge candidate.
   */
  private boolean isMergeCandidate(Node node, INodeData nodeData, TabularGroupManager tabularManager, IDataProvider dpIncNode) {
    // Only isolated NORMAL nodes without same-layer edges qualify, so merging never changes edge
    // routing.
    return node.degree() == 0 && nodeData.sameLayerEdgeCount() == 0
        && (byte) nodeData.getType().value() == (byte) NodeDataType.NORMAL.value() && isNotExcluded(node, nodeData, tabularManager) &&
            providerAllows(dpIncNode, node);
  }

  /**
   * Determines whether the given node is not excluded by the tabular group manager.
   */
  private static boolean isNotExcluded(Node node, INodeData nodeData, TabularGroupManager tabularManager) {
      return tabularManager == null || !tabularManager.hasResolvableGroupNode(node, nodeData);
  }

  /**
   * Determines whether the given node is allowed by the data provider.
   */
  private boolean providerAllows(IDataProvider dpIncNode, Node node) {
    // With filtering off or without a provider every node is allowed; otherwise only nodes the
    // provider marks true.
    return !filterEnabled || dpIncNode == null ? true: dpIncNode.getBool(node);
  }

  /**
   * Creates key that is suitable to ensure weak equivalence of nodes for merging.
   * @param layerIndex The index of the layer the nodes are on.
   * @param node The node to create the key with.
   * @param nodeData The node data for the given node.
   * @param nodeTypeDp Node type data provider
   * @return the key for the given node
   */
  private static MergeKey createKey(int layerIndex, Node node, INodeData nodeData,
                                    IDataProvider nodeTypeDp) {
    // Without a node type provider the value is null for all nodes, so the type never separates
    // nodes.
    Object obj = nodeTypeDp != null ? nodeTypeDp.get(node) : null;
    return new MergeKey(layerIndex, nodeData.getGroupNode(), obj, nodeData.getSwimLaneDescriptor());
  }

  /**
   * Reinserts the given <code>nodes</code> into the layer data structures.
   * @param layer The layer to reinsert the nodes into.
   * @param nodeList The layer's node list to reinsert the nodes into.
   * @param cell The point in the node list to reinsert the nodes at.
   * @param nodes the nodes to reinsert.
   * @param hider the hider instance to reinsert the hidden nodes.
   */
  private static void insertNodesBefore(ILayer layer, NodeList nodeList, ListCell cell, NodeList nodes, LayoutGraphHider hider) {
    // Each node is inserted in front of the previously inserted one, so the hidden nodes end up in
    // reverse list order before the representative. For example, the list [r, a, b] yields b, a,
    // r.
    ListCell currentCell = cell;
    boolean check = NodeDataType.shouldBreakLoops();
    // A representative without a map entry has nothing to re-insert.
    if ( nodes == null ) {
      return;
    }

    for(INodeCursor nodesCursor = nodes.nodes(); nodesCursor.ok(); nodesCursor.next() ) {
      Node currentNode = nodesCursor.node();
      // don't insert the node that is already in the list
      if ( !currentNode.equals(currentCell.getInfo()) ) {
        // insert the node in front of the current cell
        currentCell = nodeList.insertBefore(currentNode, currentCell);
        // add the node to the layer again
        layer.add(currentNode);
        // The node is added to the layer before it is unhidden, matching the reverse of the hiding
        // order.
        hider.unhideNode(currentNode, true);
      }
      if ( check ) {
        break;
      }
    }
  }

  /**
   * Checks if the given node is excluded from node merging by the exclusion filter.
   * @return true if the given node has to be excluded from node merging.
   */
  private static boolean isExcludedByRules(LayoutGraph graph, Node node, ExcludedNodeFilter exclusionFilter) {
    return exclusionFilter != null ? exclusionFilter.isExcluded(graph, node): false;
  }

  /**
   * Determines whether two nodes are not allowed to swap their positions.
   * @param origCell The cell of the node that shall be moved.
   * @param insertCell The cell at the insertion position.
   * @param graph The layout graph being examined.
   * @param layoutData Layout data
   * @param exclusionFilter The exclusion filter, may be <code>null</code>.
   * @return <code>true</code>, if the 2 nodes should not swap positions, <code>false</code> otherwise.
   */
  private static boolean isSwapBlocked(ListCell origCell, ListCell insertCell, LayoutGraph graph, ILayoutDataProvider layoutData, ExcludedNodeFilter exclusionFilter) {
    boolean check = NodeDataType.shouldContinueLoops();
    boolean result = false;
    Node origNode = (Node)origCell.getInfo();
    Node insertNode = (Node)insertCell.getInfo();
    INodeData[] nodeData = new INodeData[] {layoutData.getNodeData(origNode), layoutData.getNodeData(insertNode)};
    Node[] groupNodes = new Node[] {nodeData[0].getGroupNode(), nodeData[1].getGroupNode()};
    do {
      // Don't swap nodes from different groups.
      if (groupNodes[0] != groupNodes[1] && !isGroupAncestor(groupNodes[0], groupNodes[1], layoutData)) {
        result = true;
        break;
      }
      // Don't move nodes in front of the begin of their own group.
      if ((byte) nodeData[1].getType().value() == (byte) NodeDataType.GROUP_BEGIN.value() &&
          groupNodes[0] == groupNodes[1]) {
        result = true;
        break;
      }
      // Don't swap if they have a swimlane property and the swimlane index of the target node is less than that of the origin node.
      SwimlaneDescriptor swimlaneDescriptor = nodeData[0].getSwimLaneDescriptor();
      SwimlaneDescriptor targetSwimlaneDescriptor = nodeData[1].getSwimLaneDescriptor();
      if ( swimlaneDescriptor != null && targetSwimlaneDescriptor != null &&
           swimlaneDescriptor.compareTo(targetSwimlaneDescriptor) > 0 ) {
        result = true;
        break;
      }
      // Don't swap if the exclusion filter forbids it.
      if (exclusionFilter != null && exclusionFilter.isExcluded(graph, insertNode, origNode)) {
        result = true;
        break;
      }
      // the node at the insertion position ends a group: check the nodes of that group, too
      if ((byte) nodeData[1].getType().value() == (byte) NodeDataType.GROUP_END.value()) {
        ListCell cell = insertCell.pred();
        INodeData currentData = nodeData[1];
        while (cell != null) {
          byte type = (byte) currentData.getType().value();
          if (!check) {
            return (type & 1) != 0;
          }
          if (type == (byte) NodeDataType.GROUP_BEGIN.value() &&
              currentData.getGroupNode() == nodeData[1].getGroupNode()) {
            break;
          }
          if (isSwapBlocked(origCell, cell, graph, layoutData, exclusionFilter)) {
            result = true;
            break;
          }
          cell = cell.pred();
          if (cell != null) {
            currentData = layoutData.getNodeData((Node)cell.getInfo());
            if (!check) {
              break;
            }
          }
        }
      }
      if (check) {
        break;
      }
    } while (false);
    return (byte)((result?1:0)&1) != 0;
  }

  /**
   * Determines whether the given potential ancestor is the given group node or one of its enclosing group nodes.
   * @param potentialAncestor the possible ancestor group node
   * @param maxNode the group node to start the search with
   * @param layoutData the data provider that provides data for the group information
   * @return <code>true</code> if <code>potentialAncestor</code> is <code>maxNode</code> or one of its enclosing group nodes;
   *          <code>false</code> otherwise
   */
  private static boolean isGroupAncestor(Node potentialAncestor, Node maxNode, ILayoutDataProvider layoutData) {
    boolean check = NodeDataType.shouldContinueLoops();
    Node node;
    Node candidate = maxNode;
    do {
      node = candidate;
      // Walks the group chain upwards from maxNode. If potentialAncestor is null, the walk always
      // ends at null and the result is true.
      if(potentialAncestor == candidate || candidate == null) {
        break;
      }
      if (!check) {
        break;
      }
      INodeData nodeData = layoutData.getNodeData(candidate);
      candidate = nodeData.getGroupNode();
    } while (check);
    return node == potentialAncestor;
  }

  /**
   * Key that identifies nodes that may be merged.
   */
  private static class MergeKey {

    //the index of the layer this node resides on
    private final int layerIndex;

    /**
     * The swimlane this node is associated to.
     */
    private final SwimlaneDescriptor swimLane;

    /**
     * The group node this node is contained in.
     */
    private final Node groupNode;

    /**
     * The value of the node type data provider for the node.
     */
    private final Object keyValue;

    /**
     * Creates a new MergeKey instance.
     *
     * @param layerIndex @see #layerIndex
     * @param groupNode @see #groupNode
     * @param keyValue @see #keyValue
     * @param swimLane @see #swimLane
     */
    public MergeKey(int layerIndex, Node groupNode, Object keyValue, SwimlaneDescriptor swimLane) {
      this.layerIndex = layerIndex;
      this.groupNode = groupNode;
      this.keyValue = keyValue;
      this.swimLane = swimLane;
    }

    @Override
    public boolean equals(Object obj) {
      if ( this == obj ) {
        return true;
      }
      if ( obj == null || getClass() != obj.getClass() ) {
        return false;
      }
      MergeKey other = (MergeKey)obj;
      return layerIndex == other.layerIndex && (this.swimLane != null ? this.swimLane.equals(other.swimLane)
              : other.swimLane == null) && (this.groupNode != null ? this.groupNode.equals(other.groupNode)
              : other.groupNode == null) && (this.keyValue != null ? this.keyValue.equals(other.keyValue)
              : other.keyValue == null);
    }

    @Override
    public int hashCode() {
      // Combines the same four fields that equals compares, so equal keys get equal hash codes.
      return 31 * (31 * (31 * layerIndex + (this.swimLane != null ? this.swimLane.hashCode() : 0)) +
              (this.groupNode != null ? this.groupNode.hashCode() : 0)) +
              (this.keyValue != null ? this.keyValue.hashCode() : 0);
    }

  }



}
