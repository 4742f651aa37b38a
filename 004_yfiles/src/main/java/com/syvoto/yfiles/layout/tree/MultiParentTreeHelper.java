/*
 * Lets the tree layout handle nodes that have several parents. Before layout, each group of
 * parents that share a child is collapsed onto its first parent by hiding the others, and groups
 * whose first parent has no parent get a shared artificial root, so the graph becomes a tree.
 * WrappedNodePlacer wraps each node placer. Its processor lays the hidden co-parents out side by
 * side under the common parent during preProcess, then builds one combined subtree shape with bus
 * segments and stores it with an offset, which placement reads through PlacedShapeProvider.
 * postProcess shows the hidden nodes again, moves them next to the group's representative and
 * routes their edges over a bus; computeBounds and the port assignments temporarily show groups in
 * the same way and hide them again before returning. reset shows all hidden nodes, removes the
 * artificial root and reinstalls the original node id provider.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortSide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class MultiParentTreeHelper {
  /**
   * Hides the co-parents of every group. It is shared through the owner reference by all
   * processors and port assignments, so their hide and unhide calls act on one hidden set, which
   * getHiddenNodes and getHiddenEdges report.
   */
  private final LayoutGraphHider hider;
  /**
   * Holds TRUE for each node that the loop in insertDummyParents iterated. representativeOf treats
   * a node without that entry as standing in for an adjacent node.
   */
  private final Map<Object,Object> processedNodes;
  /**
   * Offset of each group representative, written by MultiParentProcessor.preProcess once the group
   * is placed and read through offsetOf by computeBounds; nodes without an entry get the origin.
   */
  private final Map<Object,Object> offsets;

  // Maps the representative parent of a node with several parents to the list of all these parents.
  private final Map<Object,Object> predecessorLists;

  // Set of all nodes that are multiple parents to a common child.
  private final Set<Object> multiParentNodes;

  /**
   * Artificial root shared by all groups whose first parent has no parent of its own; it is
   * created at most once and removed by reset.
   */
  private Node dummyNode;
  /**
   * Node id provider that was installed before GroupIdProvider replaced it; reset puts it back and
   * clears this field.
   */
  private IDataProvider originalNodeIds;

  /**
   * Combined subtree shape per group representative, filled in preProcess and served by
   * PlacedShapeProvider in place of the normal shape of that node.
   */
  private final HashMap shapes;

  /**
   * Construction already changes the graph, since insertDummyParents hides co-parents and may add
   * the artificial root, so reset must be called after the layout to restore the graph.
   */
  public MultiParentTreeHelper( LayoutGraph graph ) {
    this.predecessorLists = new HashMap<>();
    this.multiParentNodes = new HashSet<>();
    this.shapes = new HashMap();
    this.hider = new LayoutGraphHider( graph );
    this.processedNodes = new HashMap<>();
    this.dummyNode = null;
    this.offsets = new HashMap<>();
    insertDummyParents( graph );
  }

  INodeCursor getHiddenNodes() {
    return hider.hiddenNodes();
  }

  IEdgeCursor getHiddenEdges() {
    return hider.hiddenEdges();
  }

  /**
   * Reads the descriptor registered for the node. A node without a graph, a graph without the
   * provider, or a node without an entry gets a new default descriptor, so callers never receive
   * null.
   */
  static final MultiParentDescriptor descriptorOf( Node v ) {
    IDataProvider dp = v.getGraph() == null ? null : v.getGraph()
        .getDataProvider( TreeLayout.MULTI_PARENT_DESCRIPTOR_DPKEY );
    if( dp != null && dp.get( v ) != null ) {
      return ( MultiParentDescriptor ) dp.get( v );
    }
    return new MultiParentDescriptor();
  }

  /**
   * For each node with more than one parent, all parents but the first are hidden and all parents
   * are remembered as multi-parent nodes. If the first parent has no parent itself, a dummy node
   * connected to all parents is created.
   */
  public void insertDummyParents( final LayoutGraph graph ) {
    final HashSet visitedNodes = new HashSet();
    final NodeList hiddenNodes = new NodeList();

    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      final Node nd1 = nc.node();
      // A node with several in-edges starts a group; nodes already visited as a co-parent, or as a
      // child of an earlier first parent, are skipped. Example: parents A and B with child C,
      // where C's first in-edge comes from A: B is hidden and visited, A and B both become
      // multi-parent nodes, and predecessorLists maps A to the list A, B.
      if( visitedNodes.add( nd1 ) && nd1.inDegree() > 1 ) {
        // now we only have to consider MultiParent nodes
        Node singleParent = nd1.firstInEdge().source();
        for( INodeCursor pnc = nd1.getPredecessorCursor(); pnc.ok(); pnc.next() ) {
          Node pred = pnc.node();
          if( pred != singleParent ) {
            visitedNodes.add( pred );
            hiddenNodes.add( pred );
          }
          // All predecessors are recorded, the kept first parent included, so isMultiParent is
          // true for the representative as well as for its hidden co-parents.
          multiParentNodes.add( pred );
        }

        // mark all children of the singleParent as visited
        for( INodeCursor snc = singleParent.getSuccessorCursor(); snc.ok(); snc.next() ) {
          visitedNodes.add( snc.node() );
        }

        // check if we create a dummy parent for singleParent
        if( singleParent.inDegree() == 0 ) {
          if( dummyNode == null ) {
            dummyNode = graph.createNode();
          }
          for( INodeCursor pnc = nd1.getPredecessorCursor(); pnc.ok(); pnc.next() ) {
            Node pred = pnc.node();
            graph.createEdge( dummyNode, pred );
          }
          visitedNodes.add( dummyNode );

          // Done once: the current id provider is saved and replaced by GroupIdProvider, which
          // also answers for the artificial root; reset reinstalls the saved provider.
          if( originalNodeIds == null && graph.getDataProvider( GroupingKeys.NODE_ID_DPKEY ) != null ) {
            originalNodeIds = graph.getDataProvider( GroupingKeys.NODE_ID_DPKEY );
            graph.addDataProvider( GroupingKeys.NODE_ID_DPKEY, new GroupIdProvider( this ) );
          }
        }

        // Built from the child's predecessors, which the edges added from the artificial root do
        // not change; the list includes the representative.
        NodeList predecessorList = new NodeList( nd1.getPredecessorCursor() );
        predecessorLists.put( singleParent, predecessorList );
      }
      // Every iterated node is marked, whether or not it belongs to a group.
      processedNodes.put( nd1, true );
    }
    // Hiding happens only after the loop, so the cursors above still see the co-parents and their
    // edges.
    hider.hide( hiddenNodes );
  }

  /**
   * Id provider installed while the artificial root exists: the root serves as its own id, and
   * every other item is looked up in the saved original provider.
   */
  private static final class GroupIdProvider extends DataProviderAdapter {
    private final MultiParentTreeHelper owner;

    public GroupIdProvider( final MultiParentTreeHelper owner ) {
      this.owner = owner;
    }

    @Override
    public Object get( Object item ) {
      return item == owner.dummyNode ? item : owner.originalNodeIds.get( item );
    }
  }

  /**
   * Checks whether the given graph is a tree once nodes with identical neighborhoods are hidden.
   */
  public static final boolean isTree( final LayoutGraph graph ) {
    final LayoutGraphHider hider = new LayoutGraphHider( graph );
    hideEquivalentNodes( graph, hider, null );
    // The check runs on the reduced graph; the local hider then shows what it hid, so the graph is
    // unchanged on return.
    final boolean isTree = Trees.isTree( graph );
    hider.unhideAll();
    return isTree;
  }

  /**
   * Hides those nodes in the given graph that have the same predecessors, successors and parent
   * node id as an earlier node. If the mapping parameter is not null, each node of such a group is
   * mapped to the node that is kept.
   */
  static final void hideEquivalentNodes( final LayoutGraph graph, final LayoutGraphHider hider,
                                         final INodeMap mapping ) {
    // nodeLists maps each key to the nodes sharing it, while keys keeps first-seen order, so the
    // kept node of each group is the first one in node cursor order.
    final HashMap nodeLists = new HashMap();
    final ArrayList keys = new ArrayList();
    IDataProvider parentIdDp = graph.getDataProvider( GroupingKeys.PARENT_NODE_ID_DPKEY );

    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      final Node node = nc.node();
      // Isolated nodes are never grouped, mapped or hidden.
      if( node.degree() > 0 ) {
        final Object data = parentIdDp == null ? null : parentIdDp.get( node );
        // Both neighbor lists are sorted by node index inside the key, so two nodes with the same
        // neighbors in different edge order get equal keys.
        final NodeListKey nodeListKey = new NodeListKey( node.getPredecessorCursor(),
            node.getSuccessorCursor(), data );
        NodeList entry = ( NodeList ) nodeLists.get( nodeListKey );
        if( entry == null ) {
          entry = new NodeList();
          keys.add( nodeListKey );
          nodeLists.put( nodeListKey, entry );
        }
        entry.add( node );
      }
    }

    Iterator it = keys.iterator();
    while( it.hasNext() ) {
      NodeList nodeList = ( NodeList ) nodeLists.get( it.next() );
      // The break ends the inner loop after one pass, so each group is handled once. A group of
      // one node is left alone; otherwise every node after the first is hidden and, when a mapping
      // is given, mapped to the first, which maps to itself. Example: X and Y both have
      // predecessor P, successor S and equal parent ids, so Y is hidden and the mapping sends both
      // X and Y to X.
      while( nodeList.size() > 1 ) {
        final INodeCursor nc = nodeList.nodes();

        final Node delegateNode = nc.node();
        if( mapping != null ) {
          mapping.set( delegateNode, delegateNode );
        }
        // we keep the first one and hide the others
        for( nc.next(); nc.ok(); nc.next() ) {
          final Node node = nc.node();
          if( mapping != null ) {
            mapping.set( node, delegateNode );
          }
          hider.hide( node );
        }
        break;
      }
    }
  }

  YPoint offsetOf( final Node v ) {
    // Nodes without a stored offset, which includes every node that does not represent a placed
    // group, get the origin.
    return offsets.containsKey( v ) ? ( YPoint ) offsets.get( v ) : YPoint.ORIGIN;
  }

  /**
   * Bounding box of the group whose representative is root, including node halos, node labels when
   * nodeLabels is set, and, when edgeLabels is set, labels of edges into already placed children
   * and into their co-parents. root must be a key of predecessorLists. Every position is shifted
   * by layoutOffset and by the representative's stored offset, and co-parents also add their own
   * coordinates, which preProcess stored relative to root.
   */
  public YRectangle computeBounds( final LayoutGraph graph, final Node root, Node parent,
                                   final TreeLayout.SubtreeShape parentShape,
                                   final boolean nodeLabels, final boolean edgeLabels,
                                   Set<Object> alreadyPlacedNodeSet,
                                   IDataProvider shapeProvider ) {
    final IDataProvider np = graph.getDataProvider( LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY );
    final IDataProvider ep = graph.getDataProvider( LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY );

    final NodeList predecessors = ( NodeList ) predecessorLists.get( root );
    // The extreme start values let the first node set all four bounds.
    double minX = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    double x, y, w, h;
    for( INodeCursor nc = predecessors.nodes(); nc.ok(); nc.next() ) {
      final Node current = nc.node();
      // to consider parent shape in child shape, we have
      // to consider the local child position
      if( current == root ) {
        final YPoint offset1 = layoutOffset( graph, parent, parentShape, shapeProvider, current );
        final YPoint offset2 = offsetOf( current );
        x = offset1.getX() + offset2.getX();
        y = offset1.getY() + offset2.getY();
      } else {
        final YPoint offset1 = layoutOffset( graph, parent, parentShape, shapeProvider, root );
        final YPoint offset2 = offsetOf( root );
        x = graph.getX( current ) + offset1.getX() + offset2.getX();
        y = graph.getY( current ) + offset1.getY() + offset2.getY();
      }
      w = graph.getWidth( current );
      h = graph.getHeight( current );
      // The halo widens the box on each side by its own margin.
      final NodeHalo nh = NodeHalo.getHalo( graph, current );
      minX = Math.min( minX, x - nh.left );
      maxX = Math.max( maxX, x + w + nh.right );
      minY = Math.min( minY, y - nh.top );
      maxY = Math.max( maxY, y + h + nh.bottom );
      if( nodeLabels && np != null ) {
        final LabelLayoutData[] labels = ( LabelLayoutData[] ) np.get( current );
        if( labels != null ) {
          for( int i = 0; i < labels.length; i++ ) {
            final YRectangle bounds = labels[ i ].getBounds().getBoundingBox();
            // Label bounds are relative to the node center, so half the width and height is added.
            // Example: a node at x 10 with width 40 has its center at 30, and a label box starting
            // at x -5 then starts at 25.
            final double xoffset = x + 0.5 * w;
            final double yoffset = y + 0.5 * h;
            minX = Math.min( minX, bounds.getX() + xoffset );
            maxX = Math.max( maxX, bounds.getX() + xoffset + bounds.getWidth() );
            minY = Math.min( minY, bounds.getY() + yoffset );
            maxY = Math.max( maxY, bounds.getY() + yoffset + bounds.getHeight() );
          }
        }
      }
    }
    if( edgeLabels && ep != null ) {
      // The co-parents of root are shown so their edges can be read; they are hidden again at the
      // end of this branch while root stays visible.
      hider.unhideNodes( predecessors, true );

      NodeList edgePredecessors = new NodeList();
      final Set edgePredecessorSet = new HashSet();
      final EdgeList edgeList = new EdgeList();

      // maps each unhidden predecessor to the multi-parent node it belongs to
      final Map duplicateNodeToOriginalNodeMap = new HashMap();
      for( IEdgeCursor ec = root.getOutEdgeCursor(); ec.ok(); ec.next() ) {
        final Edge e = ec.edge();
        // Only out-edges to children already in alreadyPlacedNodeSet contribute edge labels.
        if( alreadyPlacedNodeSet.contains( e.target() ) ) {
          // A child that is itself a group member brings its group: the co-parents are shown, and
          // each shown co-parent is mapped to that child so its labels can use that child's
          // offset.
          if( isMultiParent( e.target() ) ) {
            Node multiParentNode = e.target();
            edgePredecessorSet.add( multiParentNode );
            // unhide all hidden predecessor nodes of the multi-parent node
            for( INodeCursor pred = ( ( NodeList ) predecessorLists.get( multiParentNode ) )
                .nodes(); pred.ok(); pred.next() ) {
              Node currentPred = pred.node();
              edgePredecessors.add( currentPred );
              if( currentPred != multiParentNode ) {
                hider.unhideNode( currentPred, true );
                // remember node to duplicate node
                // mapping
                duplicateNodeToOriginalNodeMap.put( currentPred, multiParentNode );
              }
            }
            // build up edge list
            for( INodeCursor pred = edgePredecessors.nodes(); pred.ok(); pred.next() ) {
              for( IEdgeCursor ie = pred.node().getInEdgeCursor(); ie.ok(); ie.next() ) {
                edgeList.add( ie.edge() );
              }
            }
          } else {
            for( IEdgeCursor ie = e.target().getInEdgeCursor(); ie.ok(); ie.next() ) {
              edgeList.add( ie.edge() );
            }
          }
        }
      }
      for( IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next() ) {
        final Edge e = ec.edge();
        final LabelLayoutData[] labels = ( LabelLayoutData[] ) ep.get( e );
        if( labels != null ) {
          for( int i = 0; i < labels.length; i++ ) {
            final YRectangle bounds = labels[ i ].getBounds().getBoundingBox();
            final Node target = e.target();
            final YPoint parentHalfMove = layoutOffset( graph, parent, parentShape, shapeProvider,
                target );
            // Three cases: a group representative uses layoutOffset plus its own stored offset; a
            // shown co-parent also adds the layoutOffset and the stored offset of the
            // representative it was mapped to; any other target uses layoutOffset alone.
            if( edgePredecessorSet.contains( target ) ) {
              final YPoint offsetPoint = offsetOf( target );
              x = parentHalfMove.getX() + offsetPoint.getX();
              y = parentHalfMove.getY() + offsetPoint.getY();
            } else if( isMultiParent( target ) ) {
              final Node reduceTo = ( Node ) duplicateNodeToOriginalNodeMap.get( target );
              final YPoint trueHalfMove = layoutOffset( graph, parent, parentShape, shapeProvider,
                  reduceTo );
              final YPoint modifiedOffsetPoint = offsetOf( reduceTo );
              x = parentHalfMove.getX() + trueHalfMove.getX() + modifiedOffsetPoint.getX();
              y = parentHalfMove.getY() + trueHalfMove.getY() + modifiedOffsetPoint.getY();
            } else {
              x = parentHalfMove.getX();
              y = parentHalfMove.getY();
            }
            minX = Math.min( minX, bounds.getX() + x );
            maxX = Math.max( maxX, bounds.getX() + x + bounds.getWidth() );
            minY = Math.min( minY, bounds.getY() + y );
            maxY = Math.max( maxY, bounds.getY() + y + bounds.getHeight() );
          }
        }
      }
      // rehide last processed predecessors
      if( !edgePredecessors.isEmpty() ) {
        for( INodeCursor nc = edgePredecessors.nodes(); nc.ok(); nc.next() ) {
          final Node currentEdgePred = nc.node();
          if( !edgePredecessorSet.contains( currentEdgePred ) ) {
            hider.hide( currentEdgePred );
          }
        }
      }
      // rehide the predecessors of the root
      for( INodeCursor nc = predecessors.nodes(); nc.ok(); nc.next() ) {
        final Node pred = nc.node();
        if( pred != root ) {
          hider.hide( pred );
        }
      }
    }
    // Width and height are the spans between the accumulated extremes.
    return new YRectangle( minX, minY, maxX - minX, maxY - minY );
  }

  private YPoint layoutOffset( final LayoutGraph graph, final Node parent,
                               final TreeLayout.SubtreeShape parentShape,
                               final IDataProvider shapeProvider, final Node current ) {
    return b.b( current, parent, graph, parentShape, shapeProvider, this );
  }

  /**
   * Wraps any node placer so the group processing works in the placer's own orientation. The
   * matrix comes from rotatable placers directly, from the child placement of DefaultNodePlacer,
   * and from the direction of AspectRatioNodePlacer; any other placer gets the default matrix.
   */
  public INodePlacer wrapPlacer( final INodePlacer placer ) {
    // we have to apply a modification matrix to get relative points for each node placer and node
    final AbstractRotatableNodePlacer.Matrix matrix;
    if( placer instanceof AbstractRotatableNodePlacer ) {
      matrix = ( ( AbstractRotatableNodePlacer ) placer ).getModificationMatrix();
    } else if( placer instanceof DefaultNodePlacer ) {
      // Upward placement maps to the horizontal mirror, placement to the left to the horizontal
      // mirror with a 90 degree rotation, and placement to the right to a 90 degree rotation; all
      // other placements keep the default.
      switch( ( ( DefaultNodePlacer ) placer ).getChildPlacement() ) {
        case HORIZONTAL_UPWARD:
          matrix = AbstractRotatableNodePlacer.Matrix.MIR_HOR;
          break;
        case VERTICAL_TO_LEFT:
          matrix = AbstractRotatableNodePlacer.Matrix.MIR_HOR_ROT90;
          break;
        case VERTICAL_TO_RIGHT:
          matrix = AbstractRotatableNodePlacer.Matrix.ROT90;
          break;
        default:
          matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
      }
    } else if( placer instanceof AspectRatioNodePlacer ) {
      matrix = ( ( AspectRatioNodePlacer ) placer ).isHorizontal()
          ? AbstractRotatableNodePlacer.Matrix.DEFAULT
          : AbstractRotatableNodePlacer.Matrix.ROT90;
    } else {
      // any other node placer
      matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
    }

    return new WrappedNodePlacer( this, placer, matrix );
  }

  /**
   * Undoes insertDummyParents and the per-layout state: shows every hidden node, removes the
   * artificial root, clears the groups, shapes and processed marks, and restores the node id
   * provider.
   */
  public void reset( LayoutGraph graph ) {
    hider.unhideAll();
    if( dummyNode != null ) {
      graph.removeNode( dummyNode );
      dummyNode = null;
    }
    predecessorLists.clear();
    multiParentNodes.clear();
    shapes.clear();
    processedNodes.clear();
    // The id provider is put back only if insertDummyParents replaced it.
    if( originalNodeIds != null ) {
      graph.addDataProvider( GroupingKeys.NODE_ID_DPKEY, originalNodeIds );
      originalNodeIds = null;
    }
  }

  /**
   * Runs the label placer for merged chains again for a node whose parent stands for a group while
   * the node itself is not a group member. The parent's co-parents are shown during the call so
   * that the chains through them exist, then hidden again, and only the representative stays
   * visible.
   */
  void layoutHiddenSubtree( TreeLayout.SubtreeShape ptr, byte quadrant, double border,
                            EdgeLabelOrientationSupport ep, IDataProvider pathData, IEdgeMap portData ) {
    Node n = ptr.c();

    Edge ingoing = n.firstInEdge();
    // With outParent false, a parent that insertDummyParents did not see is replaced by its own
    // first parent.
    Node original = representativeOf( ingoing.source(), false );
    // lay out the subtree again while the hidden predecessors of the
    // multi-parent node are visible
    if( n.inDegree() > 0 && isMultiParent( original ) && !isMultiParent( n ) ) {
      final NodeList multiParentPredList = ( NodeList ) predecessorLists.get( original );
      hider.unhideNodes( multiParentPredList, true );
      final ParentEdgeLabelPlacer wrapper = new ParentEdgeLabelPlacer( n, ( LayoutGraph ) n.getGraph() );
      wrapper.placeLabelsOnMergedChains( ptr, quadrant, border, ep, true, pathData, portData );
      for( INodeCursor nc = multiParentPredList.nodes(); nc.ok(); nc.next() ) {
        final Node pred = nc.node();
        if( pred != original ) {
          hider.hide( pred );
        }
      }
    }
  }

  public boolean isMultiParent( final Node child ) {
    return multiParentNodes.contains( child );
  }

  /**
   * Picks the in-edge that links a node into the tree: with several in-edges, the first whose
   * source represents a group, otherwise the first in-edge; null when there is none.
   */
  Edge representativeInEdge( final Node node ) {
    if( node.inDegree() < 1 ) {
      return null; // no representative edge at all
    } else if( node.inDegree() < 2 ) {
      return node.firstInEdge(); // there is no other choice
    } else { // we look for the first parent
      for( IEdgeCursor cursor = node.getInEdgeCursor(); cursor.ok(); cursor.next() ) {
        final Edge e = cursor.edge();
        if( predecessorLists.containsKey( e.source() ) ) {
          return e;
        }
      }
      return node.firstInEdge();
    }
  }

  /**
   * True when the node's first parent is a group member; a parent that insertDummyParents did not
   * see is first replaced by its own first parent.
   */
  public boolean hasMultiParentParent( final Node child ) {
    return child.inDegree() > 0 && multiParentNodes
        .contains( representativeOf( child.firstInEdge().source(), false ) );
  }

  /**
   * A node without a TRUE entry in processedNodes is represented by the target of its first
   * out-edge when outParent is true, otherwise by the source of its first in-edge. Without such an
   * edge, and for every processed node, the node itself is returned.
   */
  final Node representativeOf( final Node child, boolean outParent ) {
    // nodes not processed by insertDummyParents are represented by an adjacent node
    if( !Boolean.TRUE.equals( processedNodes.get( child ) ) ) {
      return outParent ? ( child.outDegree() > 0 ? child.firstOutEdge().target() : child )
          : ( child.inDegree() > 0 ? child.firstInEdge().source() : child );
    }
    return child;
  }

  /**
   * True when the node's first parent or any of its children is a group member.
   */
  public boolean hasMultiParentChild( Node v ) {
    if( v.inDegree() > 0 && isMultiParent( v.firstInEdge().source() ) ) {
      return true;
    }
    for( INodeCursor nc = v.getSuccessorCursor(); nc.ok(); nc.next() ) {
      if( isMultiParent( nc.node() ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Placer used in place of the wrapped one. Connector choice and subtree placement go straight to
   * the wrapped placer, with the shape provider swapped so group representatives get their
   * combined shapes. Its processor adds the group handling around the wrapped processor and uses
   * the matrix handed to super to translate points.
   */
  static class WrappedNodePlacer extends AbstractRotatableNodePlacer {
    private final MultiParentTreeHelper owner;
    private final INodePlacer wrappedPlacer;

    public WrappedNodePlacer( final MultiParentTreeHelper owner, final INodePlacer wrappedPlacer,
                              final Matrix matrix ) {
      super( matrix );
      this.owner = owner;
      this.wrappedPlacer = wrappedPlacer;
    }

    @Override
    protected ParentConnectorDirection determineChildConnector( final Node node ) {
      // Not reachable, because the public determineChildConnectors below delegates directly.
      throw new UnsupportedOperationException(
          "This method should not be reached" + " since the wrapped NodePlacer determines the"
              + " child connector."
      );
    }

    @Override
    public void determineChildConnectors( final Node v, final IDataMap portAssignments ) {
      wrappedPlacer.determineChildConnectors( v, portAssignments );
    }

    @Override
    public TreeLayout.SubtreeShape placeSubtree( final IDataProvider shapeProvider,
                                                 final IDataProvider portAssignments,
                                                 final LayoutGraph tree, final Node node,
                                                 final ParentConnectorDirection direction ) {
      // Shapes stored by preProcess replace the provider's shapes for group representatives; every
      // other node keeps its shape.
      final PlacedShapeProvider placedShapeProvider = new PlacedShapeProvider( this, shapeProvider );
      return wrappedPlacer.placeSubtree( placedShapeProvider, portAssignments, tree, node,
          direction );
    }

    @Override
    protected RotatedSubtreeShape placeSubtree( final Node child,
                                                final ParentConnectorDirection direction ) {
      throw new UnsupportedOperationException( "This method should not be reached" +
          " since the wrapped NodePlacer places the subtree." );
    }

    @Override
    public IProcessor createProcessor( final TreeLayout treeLayout, final LayoutGraph graph,
                                       final Node root ) {
      // The wrapped placer's processor may be null; MultiParentProcessor checks for that before
      // each delegation.
      return new MultiParentProcessor( this,
          wrappedPlacer.createProcessor( treeLayout, graph, root ), treeLayout, graph, root,
          modificationMatrix );
    }

    /**
     * Processor around the wrapped placer's processor for one subtree root. preProcess must run
     * before placement and postProcess after it, because preProcess sets rootOffset, halfExtent,
     * the saved port points, edgeDataMap and savedEdgeConstraints, all of which postProcess reads.
     */
    private static class MultiParentProcessor implements IProcessor {
      // directions from the parents to the children, as returned by quadrantOf
      private static final int TOP_TO_BOTTOM = 0;
      private static final int BOTTOM_TO_TOP = 2;
      private static final int RIGHT_TO_LEFT = 1;
      private static final int LEFT_TO_RIGHT = 3;

      private final LayoutGraph graph;
      private final MultiParentTreeHelper.WrappedNodePlacer wrapper;
      private final Node root;
      private final IProcessor delegate;
      private final TreeLayout treeLayout;
      private final AbstractRotatableNodePlacer.Matrix matrix;
      /**
       * Shift of the representative inside its combined group shape, mapped through the matrix;
       * set in preProcess and added to the root's location in postProcess.
       */
      private YPoint rootOffset;
      /**
       * Half of a size read from the combined shape; postProcess places the two bus points this
       * far from the root center.
       */
      private double halfExtent;
      /**
       * Original constraint providers, captured before preProcess may replace them and reinstalled
       * by postProcess.
       */
      private final IDataProvider targetPortConstraints;
      private final IDataProvider sourcePortConstraints;
      private final MultiParentDescriptor descriptor;
      /**
       * Port points of a multi-parent root saved by assignPortsFor in the matrix frame and written
       * back by routeEdges.
       */
      private YPoint inTargetPoint;
      private YPoint outSourcePoint;
      /**
       * Source port of the in-edge into an unprocessed parent, set by buildPointMap and applied by
       * routeEdges to every in-edge of a group member.
       */
      private YPoint sourceRelPoint;
      /**
       * The outPorts map given to preProcess, into which postProcess writes back the assignments
       * that ConstrainedPortAssignment took out.
       */
      private IDataMap edgeDataMap;
      private IEdgeMap savedEdgeConstraints;

      public MultiParentProcessor( final MultiParentTreeHelper.WrappedNodePlacer wrapper,
                                   final IProcessor delegate, final TreeLayout treeLayout,
                                   final LayoutGraph graph, final Node root,
                                   final AbstractRotatableNodePlacer.Matrix matrix ) {
        this.wrapper = wrapper;
        this.graph = graph;
        this.root = root;
        this.delegate = delegate;
        this.treeLayout = treeLayout;
        this.matrix = matrix;
        this.descriptor = MultiParentTreeHelper.descriptorOf( root );
        this.targetPortConstraints = graph
            .getDataProvider( PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY );
        this.sourcePortConstraints = graph
            .getDataProvider( PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY );
      }

      @Override
      public void preProcess( final IDataMap inPorts, final IDataMap outPorts,
                              final IDataMap edgePorts ) {
        this.edgeDataMap = outPorts;
        this.savedEdgeConstraints = Maps.createHashedEdgeMap();
        // For a group representative with port constraints, the out-edge and in-edge constraints
        // of all group members keep their strength but get side ANY; lookups for every other edge
        // fall through to the original providers via the wrapping providers.
        if( wrapper.owner.predecessorLists.containsKey( root )
            && ( sourcePortConstraints != null || targetPortConstraints != null ) ) {
          // replacement constraints without port side for the edges of the predecessors
          HashMap newOutDpMap = new HashMap();
          HashMap newInDpMap = new HashMap();
          NodeList predecessors = ( NodeList ) wrapper.owner.predecessorLists.get( root );
          // Members are shown so their edges can be visited, then hidden again below with root
          // shown.
          wrapper.owner.hider.unhideNodes( predecessors, true );
          if( sourcePortConstraints != null ) {
            for( INodeCursor nc = predecessors.nodes(); nc.ok(); nc.next() ) {
              for( IEdgeCursor ec = nc.node().getOutEdgeCursor(); ec.ok(); ec.next() ) {
                final Edge e = ec.edge();
                final PortConstraint pc = ( PortConstraint ) sourcePortConstraints.get( e );
                if( pc != null ) {
                  newOutDpMap.put( e, PortConstraint.create( PortSide.ANY, pc.isStrong() ) );
                }
              }
            }
            graph.addDataProvider( PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY,
                new SourcePortConstraintProvider( this, newOutDpMap ) );
          }
          if( targetPortConstraints != null ) {
            for( INodeCursor nc = predecessors.nodes(); nc.ok(); nc.next() ) {
              for( IEdgeCursor ec = nc.node().getInEdgeCursor(); ec.ok(); ec.next() ) {
                final Edge e = ec.edge();
                final PortConstraint pc = ( PortConstraint ) targetPortConstraints.get( e );
                if( pc != null ) {
                  newInDpMap.put( e, PortConstraint.create( PortSide.ANY, pc.isStrong() ) );
                }
              }
            }
            graph.addDataProvider( PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY,
                new TargetPortConstraintProvider( this, newInDpMap ) );
          }

          wrapper.owner.hider.hide( predecessors );
          wrapper.owner.hider.unhideNode( root, true );
        }

        // Ports are assigned for root and all its neighbors in every case, group or not.
        assignPortsFor( outPorts, root );
        // For a group representative, the group members are laid out as the children of root's
        // parent with a SimpleNodePlacer while the parent's other children are hidden, so the
        // resulting positions reflect only the group.
        if( wrapper.owner.predecessorLists.containsKey( root ) ) {
          final Node parent = root.firstInEdge().source();
          // shape provider for placing the subtree of the parent
          final DataProviderAdapter shapeAdapter = createShapeAdapter( parent, true );
          final NodeList subtree = new NodeList();
          for( INodeCursor succ = parent.getSuccessorCursor(); succ.ok(); succ.next() ) {
            final Node existingSuccessor = succ.node();
            if( existingSuccessor != root ) {
              subtree.add( existingSuccessor );
            }
          }

          // hide the other successors of the parent
          wrapper.owner.hider.hide( subtree );
          final NodeList mpl = ( ( NodeList ) wrapper.owner.predecessorLists.get( root ) );
          wrapper.owner.hider.unhideNodes( mpl, true );
          // If the parent itself represents a group and integrated edge labeling is on, its
          // co-parents are shown as well so their label chains enter the shapes; they are hidden
          // again further down.
          Node rep = wrapper.owner.representativeOf( parent, false );
          final NodeList parentPredList = ( NodeList ) wrapper.owner.predecessorLists.get( rep );
          final boolean integratedLabelsForParent = parentPredList != null && !parentPredList.isEmpty()
              && treeLayout.isIntegratedEdgeLabelingEnabled() && wrapper.owner.isMultiParent( rep );
          if( integratedLabelsForParent ) {
            wrapper.owner.hider.unhideNodes( parentPredList, true );
          }
          // Source ports of root's out-edges start at the origin before placement.
          for( IEdgeCursor ec = root.getOutEdgeCursor(); ec.ok(); ec.next() ) {
            // reset edge points of outgoing edges
            setRelativeSourcePoint( ec.edge(), YPoint.ORIGIN );
          }
          final Comparator comparator = treeLayout.getOutEdgeComparer( parent );
          if( comparator != null ) {
            parent.sortOutEdges( comparator );
          }
          final INodePlacer nodePlacer = createNodePlacer( matrix, parent );
          final YPoint location = graph.getLocation( parent );

          // temporarily connect the parent to the other predecessors of the root
          EdgeList tempEdges = new EdgeList();
          // For a parent without a TRUE entry in processedNodes, temporary edges make every other
          // group member its child during placement; they are removed right after.
          if( !Boolean.TRUE.equals( wrapper.owner.processedNodes.get( parent ) ) ) {
            for( INodeCursor nc = mpl.nodes(); nc.ok(); nc.next() ) {
              final Node node = nc.node();
              if( node != root ) {
                tempEdges.add( graph.createEdge( parent, node ) );
              }
            }
          }
          nodePlacer.placeSubtree( shapeAdapter, shapeAdapter, graph, parent,
              ParentConnectorDirection.fromOrdinal( 0 ) );
          if( !tempEdges.isEmpty() ) {
            for( IEdgeCursor ec = tempEdges.edges(); ec.ok(); ec.next() ) {
              final Edge newEdge = ec.edge();
              graph.removeEdge( newEdge );
            }
          }
          // Placement may move the parent; its earlier location is restored so that only the
          // children's positions are kept.
          graph.setLocation( parent, location );

          // A second adapter, without the extra line segment, reads the shapes of the placed
          // members.
          final IDataProvider placedShapeProvider = this.createShapeAdapter( parent, false );
          final RotatedSubtreeShape ptr = new RotatedSubtreeShape( matrix,
              ( TreeLayout.SubtreeShape ) placedShapeProvider.get( root ) );

          // compute range of source and target ports
          double minInSourcePort = Double.MAX_VALUE;
          double maxInSourcePort = -Double.MAX_VALUE;
          double minOutSourcePort = Double.MAX_VALUE;
          double maxOutSourcePort = -Double.MAX_VALUE;
          for( INodeCursor nc = mpl.nodes(); nc.ok(); nc.next() ) {
            final Node current = nc.node();
            final TreeLayout.SubtreeShape shape = ( TreeLayout.SubtreeShape ) placedShapeProvider
                .get( current );
            // rotate
            final RotatedSubtreeShape rotated = new RotatedSubtreeShape( matrix, shape );
            ptr.b( rotated );
            final Rectangle2D rect = rotated.e();
            ptr.r()
                .b( rect.getMinX(), rect.getMaxX(), rect.getMinY(), rect.getMaxY() );
            // compute range of incoming bus
            final Edge in = current.firstInEdge();
            final YPoint point = absoluteTargetPoint( in );
            minInSourcePort = Math.min( minInSourcePort, point.getX() );
            maxInSourcePort = Math.max( maxInSourcePort, point.getX() );
            // compute range of outgoing bus
            for( IEdgeCursor outEdges = current.getOutEdgeCursor(); outEdges.ok(); outEdges.next() ) {
              final Edge out = outEdges.edge();
              final YPoint sourcePoint = absoluteSourcePoint( out );
              minOutSourcePort = Math.min( minOutSourcePort, sourcePoint.getX() );
              maxOutSourcePort = Math.max( maxOutSourcePort, sourcePoint.getX() );
            }
            // Members other than root are stored relative to root; postProcess adds root's final
            // location back.
            if( current != root ) {
              graph.setLocation( current, graph.getX( current ) - graph.getX( root ),
                  graph.getY( current ) - graph.getY( root ) );
            }
          }

          // add the bus segments to the shape
          routeBus( ptr, minInSourcePort, maxInSourcePort, minOutSourcePort, maxOutSourcePort );

          // align position of rotated root
          final Rectangle2D bb = ptr.e();
          final double dx = bb.getCenterX() - ptr.h().f();
          final double dy = bb.getCenterY() - ptr.q();
          ptr.b(
              BorderLineSide.NORTH.value() ).addOffset( dx );
          ptr.b(
              BorderLineSide.SOUTH.value() ).addOffset( dx );
          ptr.b(
              BorderLineSide.EAST.value() ).addValueOffset( dx );
          ptr.b(
              BorderLineSide.WEST.value() ).addValueOffset( dx );
          ptr.b(
              BorderLineSide.NORTH.value() ).addValueOffset( dy );
          ptr.b(
              BorderLineSide.SOUTH.value() ).addValueOffset( dy );
          ptr.b(
              BorderLineSide.EAST.value() ).addOffset( dy );
          ptr.b(
              BorderLineSide.WEST.value() ).addOffset( dy );
          ptr.h().b( dx, dy );
          ptr.r().b( dx, dy );
          ptr.c( ptr.h().f(), ptr.l() );
          ptr.o();
          ptr.i();
          // Stored so that PlacedShapeProvider hands this shape to the wrapped placer for root.
          wrapper.owner.shapes.put( root, ptr.s() );
          TreeLayout.SubtreeShape._c transform = ptr.h();
          ptr.r()
              .c( transform.i(), transform.g(), transform.h(), transform.e() );
          // The shift is mapped through the matrix before it is stored as rootOffset and in the
          // owner's offsets, where computeBounds reads it.
          rootOffset = translatePoint( matrix.b(), new YPoint( dx, dy ) );
          wrapper.owner.offsets.put( root, rootOffset );
          halfExtent = 0.5 * ptr.b();
          // Only root of its group stays visible during the actual placement.
          wrapper.owner.hider.hide( mpl );
          wrapper.owner.hider.unhideNode( root, true );

          // The parent's co-parents, shown earlier for labeling, are hidden again with their
          // representative left visible.
          if( integratedLabelsForParent ) {
            wrapper.owner.hider.hide( parentPredList );
            wrapper.owner.hider.unhideNode( rep, true );
          }
          // The parent's other children, hidden before group placement, are shown again.
          wrapper.owner.hider.unhideNodes( subtree, true );
        }
        // The wrapped processor runs after the group handling, on the graph with only
        // representatives visible.
        if( delegate != null ) {
          delegate.preProcess( inPorts, outPorts, edgePorts );
        }
      }

      private DataProviderAdapter createShapeAdapter( final Node parent,
                                                      final boolean addSegment ) {
        return new ShapeAdapter( this, parent, addSegment );
      }

      /**
       * Sorts out-edges and assigns ports for root and every neighbor, using portAssignmentFor so
       * that group members get the constrained variant. For a multi-parent root, its first in-edge
       * target and first out-edge source are saved in the matrix frame for routeEdges.
       */
      private void assignPortsFor( IDataMap portMap, final Node root ) {
        sortOutEdgesOf( root );
        portAssignmentFor( portMap, root ).assignPorts( graph, root );
        for( INodeCursor nc = root.getNeighborCursor(); nc.ok(); nc.next() ) {
          final Node node = nc.node();
          sortOutEdgesOf( node );
          portAssignmentFor( portMap, node ).assignPorts( graph, node );
        }

        if( wrapper.owner.isMultiParent( root ) ) { // remember port assignments for fake edges
          inTargetPoint = relativeTargetPoint( root.firstInEdge() );
          outSourcePoint = relativeSourcePoint( root.firstOutEdge() );
        }
      }

      private void sortOutEdgesOf( final Node root ) {
        final Comparator comparator;
        if( root.outDegree() > 0 && ( comparator = treeLayout.getOutEdgeComparer( root ) ) !=
            null ) {
          root.sortOutEdges( comparator );
        }
      }

      /**
       * Uses the node's assignment from the map or, if the map has none, the layout default,
       * wrapped by ConstrainedPortAssignment for group members and by HiddenEdgePortAssignment for
       * all other nodes.
       */
      private IPortAssignment portAssignmentFor( IDataMap portMap, final Node root ) {
        final IPortAssignment delegate;
        if( portMap != null && portMap.get( root ) != null ) {
          delegate = ( IPortAssignment ) portMap.get( root );
        } else {
          delegate = treeLayout.getDefaultPortAssignment();
        }
        if( wrapper.owner.isMultiParent( root ) ) {
          return new ConstrainedPortAssignment( this, delegate, portMap );
        } else {
          return new HiddenEdgePortAssignment( this, delegate );
        }
      }

      /**
       * Adds the bus segments to the shape in the matrix frame. The incoming bus gets a segment
       * between minY and topBus at its left end, a connection of both ends at topBus and a segment
       * back at its right end; the outgoing bus does the same at bottomBus. With polyline style,
       * the connection runs through centerBus one bus distance further out; for example, topBus 40
       * with bus distance 10 puts the peak at y 30.
       */
      private void routeBus( final RotatedSubtreeShape ptr, final double minInSourcePort,
                             final double maxInSourcePort, final double minOutSourcePort,
                             final double maxOutSourcePort ) {
        final double busDistance = descriptor.getMinimumBusDistance();
        final double topBus = ptr.l() - busDistance;
        final double bottomBus = ptr.n() + busDistance;
        final double centerBus = ptr.j();
        final double minY = ptr.q();
        // incoming routing
        ptr.b( minInSourcePort, minY, minInSourcePort, topBus );
        if( ( byte ) descriptor.getEdgeStyle().value() == ( byte )
            MultiParentRoutingStyle.POLYLINE.value() ) {
          ptr.b( minInSourcePort, topBus, centerBus, topBus - busDistance );
          ptr.b( centerBus, topBus - busDistance, maxInSourcePort, topBus );
        } else {
          ptr.b( minInSourcePort, topBus, maxInSourcePort, topBus );
        }
        ptr.b( maxInSourcePort, topBus, maxInSourcePort, minY );
        //outgoing routing
        ptr.b( minOutSourcePort, minY, minOutSourcePort, bottomBus );
        if( ( byte ) descriptor.getEdgeStyle().value() == ( byte )
            MultiParentRoutingStyle.POLYLINE.value() ) {
          ptr.b( minOutSourcePort, bottomBus, centerBus, bottomBus + busDistance );
          ptr.b( centerBus, bottomBus + busDistance, maxOutSourcePort, bottomBus );
        } else {
          ptr.b( minOutSourcePort, bottomBus, maxOutSourcePort, bottomBus );
        }
        ptr.b( maxOutSourcePort, bottomBus, maxOutSourcePort, minY );
        ptr.i();
      }

      /**
       * The four getters return graph points mapped through the wrapper's matrix, so they can be
       * compared in the same frame as the rotated shapes.
       */
      private YPoint absoluteSourcePoint( final Edge out ) {
        return translatePoint( wrapper.getModificationMatrix(), graph.getSourcePointAbs( out ) );
      }

      private YPoint absoluteTargetPoint( final Edge in ) {
        return translatePoint( wrapper.getModificationMatrix(), graph.getTargetPointAbs( in ) );
      }

      private YPoint relativeSourcePoint( Edge e ) {
        return translatePoint( wrapper.getModificationMatrix(), graph.getSourcePointRel( e ) );
      }

      private YPoint relativeTargetPoint( Edge e ) {
        return translatePoint( wrapper.getModificationMatrix(), graph.getTargetPointRel( e ) );
      }

      private void setRelativeSourcePoint( Edge e, YPoint rel ) {
        graph.setSourcePointRel( e, translatePoint( wrapper.getModificationMatrix()
            .b(), rel ) );
      }

      private void setRelativeTargetPoint( final Edge e, final YPoint rel ) {
        graph.setTargetPointRel( e, translatePoint( wrapper.getModificationMatrix()
            .b(), rel ) );
      }

      /**
       * Group members are placed centered under the given node, using the vertical alignment and
       * minimum node distance from that node's descriptor.
       */
      public INodePlacer createNodePlacer( final AbstractRotatableNodePlacer.Matrix matrix,
                                           final Node root ) {
        final SimpleNodePlacer nodePlacer = new SimpleNodePlacer( matrix,
            AbstractRotatableNodePlacer.RootAlignment.CENTER );
        MultiParentDescriptor mpc = MultiParentTreeHelper.descriptorOf( root );
        nodePlacer.setVerticalAlignment( mpc.getVerticalAlignment() );
        nodePlacer.setSpacing( mpc.getMinimumNodeDistance() );
        return nodePlacer;
      }

      @Override
      public void postProcess() {
        // The wrapped processor finishes first, before group members are shown and moved.
        if( delegate != null ) {
          delegate.postProcess();
        }

        if( wrapper.owner.predecessorLists.containsKey( root ) ) {
          // The hidden nodes are copied before unhideAll so that exactly these are hidden again at
          // the end.
          NodeList hiddenNodes = new NodeList( wrapper.owner.hider.hiddenNodes() );
          wrapper.owner.hider.unhideAll();
          double rootX = graph.getCenterX( root );
          double rootY = graph.getCenterY( root );
          final YPoint half0;
          final YPoint half1;
          final int quadrant = quadrantOf( matrix );
          // half0 lies on the parents' side of the root center and half1 on the children's side,
          // halfExtent away along the layout direction. Example: TOP_TO_BOTTOM with center (100,
          // 200) and halfExtent 30 gives half0 (100, 170) and half1 (100, 230).
          switch( quadrant ) {
            case RIGHT_TO_LEFT:
              half0 = new YPoint( rootX + halfExtent, rootY );
              half1 = new YPoint( rootX - halfExtent, rootY );
              break;
            case BOTTOM_TO_TOP:
              half0 = new YPoint( rootX, rootY + halfExtent );
              half1 = new YPoint( rootX, rootY - halfExtent );
              break;
            case LEFT_TO_RIGHT:
              half0 = new YPoint( rootX - halfExtent, rootY );
              half1 = new YPoint( rootX + halfExtent, rootY );
              break;
            default:
              half0 = new YPoint( rootX, rootY - halfExtent );
              half1 = new YPoint( rootX, rootY + halfExtent );
              break;
          }
          // assign the correct offset to the root
          graph.setLocation( root, graph.getX( root ) + rootOffset.getX(),
              graph.getY( root ) + rootOffset.getY() );

          IDataProvider nodeLabels = graph.getDataProvider( LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY );
          // Root's node labels follow the same offset as the root.
          if( nodeLabels != null && nodeLabels.get( root ) != null ) {
            LabelLayoutData[] data = ( LabelLayoutData[] ) nodeLabels.get( root );
            for( int i = 0; i < data.length; i++ ) {
              // adjust label by offset of the root node
              data[ i ].setLocation( data[ i ].getX() + rootOffset.getX(), data[ i ].getY() +
                  rootOffset.getY() );
            }
          }

          // route the edges of all predecessors of the multi-parent node
          INodeMap pointMapping = buildPointMap( half0, half1 );
          NodeList predeccessors = ( NodeList ) wrapper.owner.predecessorLists.get( root );
          final double currentRootX = graph.getX( root );
          final double currentRootY = graph.getY( root );
          // Members other than root move from root-relative back to absolute positions using
          // root's shifted location, then each member, root included, gets its edges routed.
          for( INodeCursor nc = predeccessors.nodes(); nc.ok(); nc.next() ) {
            final Node node = nc.node();
            // update the position of the layouted node
            if( node != root ) {
              graph.setLocation( node, graph.getX( node ) + currentRootX, graph
                  .getY( node ) + currentRootY );
            }
            routeEdges( pointMapping, node );
          }
          translateLabels( predeccessors );
          // rehide predecessors
          wrapper.owner.hider.hide( hiddenNodes );
        }
        // Runs for every processor, group or not, putting back the port assignments that
        // ConstrainedPortAssignment replaced.
        for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
          final Node n = nc.node();
          if( savedEdgeConstraints.get( n ) != null ) {
            edgeDataMap.set( n, savedEdgeConstraints.get( n ) );
          }
        }

        // Reset original constraint dps
        if( sourcePortConstraints != null ) {
          graph.addDataProvider( PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY,
              sourcePortConstraints );
        }
        if( targetPortConstraints != null ) {
          graph.addDataProvider( PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY,
              targetPortConstraints );
        }

      }

      /**
       * Moves the edge labels of the edges at the given predecessors and of the in-edges of the
       * root by the offsets their nodes were moved by.
       *
       * @param predeccessors
       *     the predecessors of the root, including the root
       */
      private void translateLabels( NodeList predeccessors ) {
        IDataProvider edgeLabels = graph.getDataProvider( LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY );
        if( edgeLabels != null ) {
          // translate edge labels of the edges at all predecessors other than the root
          for( INodeCursor nc = predeccessors.nodes(); nc.ok(); nc.next() ) {
            final Node pred = nc.node();
            if( pred != root ) {
              for( IEdgeCursor ec = pred.getEdgeCursor(); ec.ok(); ec.next() ) {
                final Edge oldOutEdge = ec.edge();
                // Skips only a member's out-edges into multi-parent nodes; every in-edge and every
                // other out-edge has its labels moved by the location of the edge's target and
                // then post-processed.
                if( oldOutEdge.source() != pred || !wrapper.owner.isMultiParent( oldOutEdge.target() ) ) {
                  final INodeLayout laidOutLayout = graph.getNodeLayout( oldOutEdge.target() );
                  final LabelLayoutData[] outEdgeLabels = ( LabelLayoutData[] ) edgeLabels
                      .get( oldOutEdge );
                  if( outEdgeLabels != null ) {
                    for( int i = 0; i < outEdgeLabels.length; i++ ) {
                      // adjust label by offset of the laid out node
                      final LabelLayoutData data = outEdgeLabels[ i ];
                      data.setLocation( data.getX() + laidOutLayout.getX(), data
                          .getY() + laidOutLayout.getY() );
                      treeLayout.zk().postProcessLabel( graph, data );
                    }
                  }
                }
              }
            }
          }

          // move the labels at the incoming edges of the root
          double dx = rootOffset.getX();
          double dy = rootOffset.getY();
          for( IEdgeCursor ec = root.getInEdgeCursor(); ec.ok(); ec.next() ) {
            final Edge oldInEdge = ec.edge();
            final LabelLayoutData[] inEdgeLabels = ( LabelLayoutData[] ) edgeLabels
                .get( oldInEdge );
            if( inEdgeLabels != null ) {
              // Labels of root's first in-edge move by rootOffset alone; labels of its other
              // in-edges move by root's full location and are then post-processed.
              if( root.firstInEdge() == oldInEdge ) {
                for( int i = 0; i < inEdgeLabels.length; i++ ) {
                  // adjust labels by the offset of the root
                  final LabelLayoutData data = inEdgeLabels[ i ];
                  data.setLocation( data.getX() + dx, data.getY() + dy );
                }
              } else {
                for( int i = 0; i < inEdgeLabels.length; i++ ) {
                  final LabelLayoutData data = inEdgeLabels[ i ];
                  data.setLocation( data.getX() + graph.getNodeLayout( root ).getX(),
                      data.getY() + graph.getNodeLayout( root ).getY() );
                  treeLayout.zk().postProcessLabel( graph, data );
                }
              }
            }
          }
        }
        return;
      }

      /**
       * Collects the bus-side bends per neighbor. Each in-edge of root, keyed by its source's
       * representative, gets its bends followed by half0; each out-edge, keyed by its target's
       * representative, gets half1 followed by its bends. routeEdges looks the lists up by the
       * same representatives.
       */
      private INodeMap buildPointMap( final YPoint half0, final YPoint half1 ) {
        final INodeMap pointMapping = Maps.createHashedNodeMap();
        for( IEdgeCursor ic = root.getInEdgeCursor(); ic.ok(); ic.next() ) {
          final Edge e = ic.edge();
          final YList pointList = new YList();
          final Node representative = wrapper.owner.representativeOf( e.source(), false );
          // When the source is a node that insertDummyParents did not see, that node's own in-edge
          // is put first, with its bends and its target point, and its source port is kept in
          // sourceRelPoint.
          if( representative != e.source() ) {
            // if representative node is hidden add all relative points of
            // the representative edge and all edges to the current source node
            final Edge repEdge = e.source().firstInEdge();
            sourceRelPoint = graph.getSourcePointRel( repEdge );
            pointList.addAll( graph.getPointList( repEdge ) );
            pointList.add( graph.getTargetPointAbs( repEdge ) );
          }
          // add directly the edges relative points and the half point
          pointList.addAll( graph.getPointList( e ) );
          pointList.add( half0 );
          pointMapping.set( wrapper.owner.representativeOf( e.source(), false ), pointList );
        }
        for( IEdgeCursor oc = root.getOutEdgeCursor(); oc.ok(); oc.next() ) {
          final Edge e = oc.edge();
          final YList pointList = graph.getPointList( e );
          pointList.insert( 0, half1 );
          pointMapping.set( wrapper.owner.representativeOf( e.target(), true ), pointList );
        }
        return pointMapping;
      }

      /**
       * Sets the bends of one group member's edges from the point map: each edge copies the list
       * of its neighbor's representative and gains one extra bend next to the bus point, so it
       * meets the bus at the member's port coordinate.
       */
      private void routeEdges( final INodeMap pointMapping, final Node node ) {
        // Only the representative gets its saved port points back; the other members keep the
        // ports copied in ConstrainedPortAssignment.
        if( node == root ) {
          setRelativeTargetPoint( root.firstInEdge(), inTargetPoint );
          for( IEdgeCursor oc = root.getOutEdgeCursor(); oc.ok(); oc.next() ) {
            final Edge e = oc.edge();
            setRelativeSourcePoint( e, outSourcePoint );
          }
        }
        final byte edgeStyle = ( byte ) this.descriptor.getEdgeStyle().value();
        for( IEdgeCursor oec = node.getOutEdgeCursor(); oec.ok(); oec.next() ) {
          final Edge e = oec.edge();
          final Node mpc1 = wrapper.owner.representativeOf( e.target(), true );
          final YPoint outPort = this.graph.getSourcePointAbs( e );
          final double x0 = outPort.getX();
          final double y0 = outPort.getY();
          final YList readList = ( YList ) pointMapping.get( mpc1 );
          final YList pointList = new YList( readList.cursor() );
          if( !pointList.isEmpty() ) {
            final YPoint half1 = ( YPoint ) pointList.first();
            // In vertical layouts the extra bend keeps the port's x. Orthogonal style puts it on
            // the bus line, and polyline style puts it one bus distance off that line. Example:
            // TOP_TO_BOTTOM, half1 at y 230, bus distance 10 and port x 80 give (80, 230) for
            // orthogonal and (80, 220) for polyline.
            if( keepsOrientation( matrix ) ) {
              if( edgeStyle == ( byte ) MultiParentRoutingStyle.ORTHOGONAL.value() ) {
                pointList.insert( 0, new YPoint( x0, half1.getY() ) );
              }
              if( edgeStyle == ( byte ) MultiParentRoutingStyle.POLYLINE.value() ) {
                if( quadrantOf( matrix ) == TOP_TO_BOTTOM ) {
                  pointList.insert( 0, new YPoint( x0, half1.getY() - this.descriptor
                      .getMinimumBusDistance() ) );
                } else {
                  pointList.insert( 0, new YPoint( x0, half1.getY() + this.descriptor
                      .getMinimumBusDistance() ) );
                }
              }
            } else {
              if( edgeStyle == ( byte ) MultiParentRoutingStyle.ORTHOGONAL.value() ) {
                pointList.insert( 0, new YPoint( half1.getX(), y0 ) );
              }
              if( edgeStyle == ( byte ) MultiParentRoutingStyle.POLYLINE.value() ) {
                if( quadrantOf( matrix ) == LEFT_TO_RIGHT ) {
                  pointList.insert( 0, new YPoint( half1.getX() - this.descriptor
                      .getMinimumBusDistance(), y0 ) );
                } else {
                  pointList.insert( 0, new YPoint( half1.getX() + this.descriptor
                      .getMinimumBusDistance(), y0 ) );
                }
              }
            }
          }
          if( !pointList.isEmpty() ) {
            this.graph.setPoints( e, pointList );
          }
        }
        // route incoming edges
        final Edge inDummyEdge = node.firstInEdge();
        final YPoint point = this.graph.getTargetPointAbs( inDummyEdge );
        double x0 = point.getX();
        double y0 = point.getY();
        for( IEdgeCursor ie = node.getInEdgeCursor(); ie.ok(); ie.next() ) {
          final Edge e = ie.edge();
          if( sourceRelPoint != null ) {
            this.graph.setSourcePointRel( e, sourceRelPoint );
          }
          final Node mpc1 = wrapper.owner.representativeOf( e.source(), false );
          final YList readList = ( YList ) pointMapping.get( mpc1 );
          final YList pointList = new YList( readList.cursor() );
          if( !pointList.isEmpty() ) {
            // The last point is the half0 bus point. Orthogonal style adds a bend on the bus line
            // at the port coordinate, and polyline style one bus distance off it. Example:
            // TOP_TO_BOTTOM, half0 at y 170 and x0 80 give (80, 170) for orthogonal and (80, 180)
            // for polyline.
            final YPoint half1 = ( YPoint ) pointList.last();
            if( keepsOrientation( matrix ) ) {
              if( edgeStyle == ( byte ) MultiParentRoutingStyle.ORTHOGONAL.value() ) {
                pointList.add( new YPoint( x0, half1.getY() ) );
              }
              if( edgeStyle == ( byte ) MultiParentRoutingStyle.POLYLINE.value() ) {
                if( quadrantOf( matrix ) == TOP_TO_BOTTOM ) {
                  pointList.add( new YPoint( x0, half1.getY() + this.descriptor
                      .getMinimumBusDistance() ) );
                } else {
                  pointList.add( new YPoint( x0, half1.getY() - this.descriptor
                      .getMinimumBusDistance() ) );
                }
              }
            } else {
              if( edgeStyle == ( byte ) MultiParentRoutingStyle.ORTHOGONAL.value() ) {
                pointList.add( new YPoint( half1.getX(), y0 ) );
              }
              if( edgeStyle == ( byte ) MultiParentRoutingStyle.POLYLINE.value() ) {
                if( quadrantOf( matrix ) == LEFT_TO_RIGHT ) {
                  pointList.add( new YPoint( half1.getX() + this.descriptor
                      .getMinimumBusDistance(), y0 ) );
                } else {
                  pointList.add( new YPoint( half1.getX() - this.descriptor
                      .getMinimumBusDistance(), y0 ) );
                }
              }
            }
          }
          if( !pointList.isEmpty() ) {
            this.graph.setPoints( e, pointList );
          }
        }
      }

      /**
       * Default and vertical mirror map to top to bottom, 180 degree rotation and horizontal
       * mirror to bottom to top, 90 degree rotation and its vertical mirror to left to right, and
       * every other matrix to right to left.
       */
      private int quadrantOf( final AbstractRotatableNodePlacer.Matrix matrix ) {
        if( matrix.equalValues( AbstractRotatableNodePlacer.Matrix.DEFAULT ) || matrix
            .equalValues( AbstractRotatableNodePlacer.Matrix.MIR_VERT ) ) {
          return TOP_TO_BOTTOM;
        } else if( matrix.equalValues( AbstractRotatableNodePlacer.Matrix.ROT180 ) || matrix
            .equalValues( AbstractRotatableNodePlacer.Matrix.MIR_HOR ) ) {
          return BOTTOM_TO_TOP;
        } else if( matrix.equalValues( AbstractRotatableNodePlacer.Matrix.ROT90 ) || matrix
            .equalValues( AbstractRotatableNodePlacer.Matrix.MIR_VERT_ROT90 ) ) {
          return LEFT_TO_RIGHT;
        }
        return RIGHT_TO_LEFT;
      }

      /**
       * True for exactly the four matrices that quadrantOf maps to TOP_TO_BOTTOM or BOTTOM_TO_TOP,
       * which are the vertical layouts.
       */
      private boolean keepsOrientation( final AbstractRotatableNodePlacer.Matrix matrix ) {
        return matrix.equalValues( AbstractRotatableNodePlacer.Matrix.DEFAULT ) || matrix
            .equalValues( AbstractRotatableNodePlacer.Matrix.MIR_VERT ) || matrix
            .equalValues( AbstractRotatableNodePlacer.Matrix.ROT180 ) || matrix
            .equalValues( AbstractRotatableNodePlacer.Matrix.MIR_HOR );
      }

      /**
       * Port assignment for group members: it assigns ports for the representative, then for every
       * hidden co-parent, so that all members of a group end up with matching port points.
       */
      private static final class ConstrainedPortAssignment implements IPortAssignment {
        private final MultiParentProcessor processor;
        private final IPortAssignment assignment;
        private final IDataMap constraintMap;

        public ConstrainedPortAssignment( final MultiParentProcessor processor,
                                          IPortAssignment assigner, IDataMap portConstraintMap ) {
          this.processor = processor;
          this.assignment = assigner;
          this.constraintMap = portConstraintMap;
        }

        @Override
        public final void assignPorts( final LayoutGraph graph, final Node root ) {
          // assign ports at the multi-parent node and copy the result to all its real predecessors
          if( assignment instanceof DefaultPortAssignment && ( ( DefaultPortAssignment )
              assignment ).getMode().value() == ( PortAssignmentMode.PORT_CONSTRAINT.value() ) ) {
            assignment.assignPorts( graph, root );
          } else {
            // without port constraint mode, assign plain ports
            ( new DefaultPortAssignment( PortAssignmentMode.NONE ) )
                .assignPorts( graph, root );
            if( constraintMap != null ) {
              // remember original constraint assignment
              processor.savedEdgeConstraints.set( root, constraintMap.get( root ) );
              // replace it by a port assignment that does nothing
              constraintMap.set( root,
                  new DefaultPortAssignment( PortAssignmentMode.NONE ) );
            }
          }
          // Root's group, the group of root's parent and the groups of root's children are shown,
          // so that every member's in-edges and out-edges exist while ports are assigned.
          final NodeList realRootPredecessors = ( NodeList ) processor.wrapper.owner.predecessorLists
              .get( root );
          processor.wrapper.owner.hider.unhideNodes( realRootPredecessors, true );
          NodeList laidOutPred = new NodeList();
          Node oldRepresentative = processor.wrapper.owner.representativeOf(
              root.firstInEdge().source(), false );
          if( processor.wrapper.owner.predecessorLists.containsKey( oldRepresentative ) ) {
            laidOutPred.addAll( ( NodeList ) processor.wrapper.owner.predecessorLists
                .get( oldRepresentative ) );
            processor.wrapper.owner.hider.unhideNodes( laidOutPred, true );
          }
          NodeList relatedSuccessors = new NodeList();
          NodeList successorReps = new NodeList();
          for( IEdgeCursor ec = root.getOutEdgeCursor(); ec.ok(); ec.next() ) {
            final Edge e = ec.edge();
            final Node oldNodeRep = processor.wrapper.owner.representativeOf( e.target(), true );
            successorReps.add( oldNodeRep );
            if( processor.wrapper.owner.predecessorLists.containsKey( oldNodeRep ) ) {
              relatedSuccessors.addAll( ( NodeList ) processor.wrapper.owner.predecessorLists
                  .get( oldNodeRep ) );
            }
          }
          if( !relatedSuccessors.isEmpty() ) {
            processor.wrapper.owner.hider.unhideNodes( relatedSuccessors, true );
          }

          // Each member gets ports from the delegate. Its first in-edge target port and first
          // out-edge source port are then copied to all its in-edges and out-edges, so each
          // member's edges share one entry point and one exit point.
          for( INodeCursor nc = realRootPredecessors.nodes(); nc.ok(); nc.next() ) {
            final Node node = nc.node();
            assignment.assignPorts( graph, node );
            // copy port point to all in edges
            final YPoint relInPoint = graph
                .getTargetPointRel( node.firstInEdge() );
            final YPoint relOutPoint = graph
                .getSourcePointRel( node.firstOutEdge() );
            for( IEdgeCursor ec = node.getInEdgeCursor(); ec.ok(); ec.next() ) {
              graph.setTargetPointRel( ec.edge(), relInPoint );
            }
            // copy the first out edge's port point to all out edges
            for( IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next() ) {
              graph.setSourcePointRel( ec.edge(), relOutPoint );
            }
          }

          // rehide real predecessors
          if( !laidOutPred.isEmpty() ) {
            processor.wrapper.owner.hider.hide( laidOutPred );
            processor.wrapper.owner.hider.unhideNode( oldRepresentative, true );
          }

          if( !relatedSuccessors.isEmpty() ) {
            processor.wrapper.owner.hider.hide( relatedSuccessors );
            processor.wrapper.owner.hider.unhideNodes( successorReps, true );
          }

          processor.wrapper.owner.hider.hide( realRootPredecessors );
          processor.wrapper.owner.hider.unhideNode( root, true );

        }
      }

      /**
       * Port assignment for nodes outside any group: after the delegate runs, the assigned ports
       * are copied onto edges that touch hidden co-parents.
       */
      private final static class HiddenEdgePortAssignment implements IPortAssignment {
        private final MultiParentProcessor processor;
        private final IPortAssignment assignment;

        public HiddenEdgePortAssignment( final MultiParentProcessor processor,
                                         IPortAssignment assignment ) {
          this.processor = processor;
          this.assignment = assignment;
        }

        @Override
        public final void assignPorts( final LayoutGraph graph, final Node node ) {
          assignment.assignPorts( graph, node );
          // copy port point to all in edges
          if( node.inDegree() > 0 ) {
            final Node inRep = processor.wrapper.owner.representativeOf( node.firstInEdge()
                .source(), false );
            if( processor.wrapper.owner.predecessorLists.containsKey( inRep ) ) {
              final NodeList oldPred = ( NodeList ) processor.wrapper.owner.predecessorLists
                  .get( inRep );
              processor.wrapper.owner.hider.unhideNodes( oldPred, true );
              final YPoint restored = graph.getTargetPointRel( node.firstInEdge() );
              for( IEdgeCursor ec = node.getInEdgeCursor(); ec.ok(); ec.next() ) {
                graph.setTargetPointRel( ec.edge(), restored );
              }
              processor.wrapper.owner.hider.hide( oldPred );
              processor.wrapper.owner.hider.unhideNode( inRep, true );
            }
          }

          // node which represents possibly more than one original node
          for( IEdgeCursor oc = new EdgeList( node.getOutEdgeCursor() ).edges(); oc.ok(); oc
              .next() ) {
            final Edge outEdge = oc.edge();
            final Node outNodeMP = processor.wrapper.owner.representativeOf( outEdge.target(), true );
            // The break limits the loop to one pass. For a child that represents a group, the exit
            // point of this out-edge becomes the source port of the first in-edge of each of its
            // co-parents.
            for( Node outNode = outNodeMP; processor.wrapper.owner.predecessorLists
                .containsKey( outNode ); ) {
              // copy out ports to all real nodes
              final NodeList oldNodes = ( NodeList ) processor.wrapper.owner.predecessorLists
                  .get( outNode );
              processor.wrapper.owner.hider.unhideNodes( oldNodes, true );
              final YPoint outExit = graph.getSourcePointRel( outEdge );
              for( INodeCursor predNode = oldNodes.nodes(); predNode.ok(); predNode.next() ) {
                outNode = predNode.node();
                if( outNode != outNodeMP ) { // skip the representative
                  // set the exit point of the in edge to the one of the outgoing edge
                  graph.setSourcePointRel( outNode.firstInEdge(), outExit );
                }
              }
              processor.wrapper.owner.hider.hide( oldNodes );
              processor.wrapper.owner.hider.unhideNode( outNodeMP, true );
              break;
            }
          }
        }
      }

      /**
       * Returns the side-free replacement collected in preProcess for listed edges and the
       * original provider's constraint for every other edge.
       */
      private static final class TargetPortConstraintProvider extends DataProviderAdapter {
        private final HashMap map;
        private final MultiParentProcessor processor;

        public TargetPortConstraintProvider( final MultiParentProcessor processor,
                                             final HashMap newInDpMap ) {
          this.processor = processor;
          this.map = newInDpMap;
        }

        @Override
        public Object get( final Object o ) {
          return map.containsKey( o ) ? map.get( o ) : processor.targetPortConstraints.get( o );
        }
      }

      /**
       * Same overlay as the target variant, for source port constraints.
       */
      private static final class SourcePortConstraintProvider extends DataProviderAdapter {
        private final HashMap map;
        private final MultiParentProcessor processor;

        public SourcePortConstraintProvider( final MultiParentProcessor processor,
                                             final HashMap newOutDpMap ) {
          this.processor = processor;
          this.map = newOutDpMap;
        }

        @Override
        public Object get( final Object o ) {
          return map.containsKey( o ) ? map.get( o ) : processor.sourcePortConstraints.get( o );
        }
      }

      /**
       * Builds a fresh node shape for each requested node; the field root holds the parent passed
       * in, which gets no label handling.
       */
      private static final class ShapeAdapter extends DataProviderAdapter {
        private final MultiParentProcessor processor;
        private final Node root;
        private final boolean addSegment;

        public ShapeAdapter( final MultiParentProcessor processor,
                             final Node parent,
                             final boolean addSegment ) {
          this.processor = processor;
          this.root = parent;
          this.addSegment = addSegment;
        }

        @Override
        public Object get( final Object o ) {
          final Node node = ( Node ) o;
          TreeLayout.SubtreeShape shape = processor.treeLayout.createNodeShape( node );
          // test if we have integrated edge labeling
          if( processor.treeLayout.isIntegratedEdgeLabelingEnabled() && node != root ) {
            ParentEdgeLabelPlacer wrapper = new ParentEdgeLabelPlacer( node, processor.graph );
            int quadrant = processor.quadrantOf( processor.matrix );
            wrapper.placeLabelsOnMergedChains( shape, ( byte ) quadrant, 2.0, processor.treeLayout.zk(),
                false, processor.treeLayout.al(), processor.treeLayout
                    .wk()
            );
          }
          if( addSegment ) {
            final YPoint sourcePoint = processor.graph.getSourcePointAbs( node.firstOutEdge() );
            final double x = sourcePoint.getX();
            shape.addLineSegment( x, shape.getMaxY(), x, shape.getMaxY() + 1000 );
          }
          return shape;
        }
      }
    }

    /**
     * Shape provider given to the wrapped placer: representatives with a stored combined shape get
     * that shape, and all other nodes get the original provider's shape.
     */
    private static final class PlacedShapeProvider extends DataProviderAdapter {
      private final IDataProvider provider;
      private final MultiParentTreeHelper.WrappedNodePlacer owner;

      public PlacedShapeProvider( final WrappedNodePlacer owner, IDataProvider provider ) {
        this.owner = owner;
        this.provider = provider;
      }

      @Override
      public Object get( final Object o ) {
        return owner.owner.shapes.containsKey( o ) ? owner.owner.shapes.get( o ) : provider
            .get( ( Node ) o );
      }
    }
  }

  /**
   * Grouping key for hideEquivalentNodes: a node's predecessors and successors, each sorted by
   * node index, plus the parent id data.
   */
  static class NodeListKey {
    private Object data;
    private NodeList predecessors;
    private NodeList successors;

    NodeListKey( final INodeCursor predecessorCursor, final INodeCursor successorCursor,
                 final Object data ) {
      this.data = data;
      predecessors = new NodeList( predecessorCursor );
      predecessors.sort( new NodeIndexOrderComparator() );
      successors = new NodeList( successorCursor );
      successors.sort( new NodeIndexComparator() );
    }

    @Override
    public boolean equals( final Object o ) {
      if( this == o ) {
        return true;
      }
      if( o == null || getClass() != o.getClass() ) {
        return false;
      }

      final NodeListKey nlKey = ( NodeListKey ) o;

      // The data parts must be equal by equals, and two null values count as equal.
      if( data != null ? !data.equals( nlKey.data ) : nlKey.data != null ) {
        return false;
      }
      if( !predecessors.equals( nlKey.predecessors ) ) {
        return false;
      }
      if( !successors.equals( nlKey.successors ) ) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result;
      // Combines the predecessor, successor and data hashes in the same order as equals compares
      // them, with null data adding 0.
      result = predecessors.hashCode();
      result = 31 * result + successors.hashCode();
      result = 31 * result + ( data != null ? data.hashCode() : 0 );
      return result;
    }

    /**
     * Both comparators order nodes by ascending index.
     */
    private static final class NodeIndexOrderComparator implements Comparator<Object> {
      public NodeIndexOrderComparator() {
      }

      @Override
      public final int compare( final Object o1, final Object o2 ) {
        final Node v1 = ( Node ) o1;
        final Node v2 = ( Node ) o2;
        return Comparators.compare( v1.index(), v2.index() );
      }
    }

    private static final class NodeIndexComparator implements Comparator<Object> {
      public NodeIndexComparator() {
      }

      @Override
      public final int compare( final Object o1, final Object o2 ) {
        final Node v1 = ( Node ) o1;
        final Node v2 = ( Node ) o2;
        return Comparators.compare( v1.index(), v2.index() );
      }
    }
  }
}
