package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The {@link ISequencer} that reduces the edge crossings of a hierarchical drawing by reordering
 * the nodes of each layer in successive iterations.
 */
public class DefaultLayerSequencer implements ISequencer {
  private boolean active = true;

  private Comparator<Object> nodeComparator;


  private long deadlineMillis = Long.MAX_VALUE;

  private float[] nodeWeights;
  private float[] nodeWeights2;
  private Node[] nodeBuffer;
  private int[] nodeLayerHalo;
  private int[] nodeNearestHalo;
  private ListCell[] edgeCells;
  private double[] edgeCrossingCosts;
  private YList leftScratchList;
  private YList layerList;
  private YList leftEdgeList;
  private YList rightEdgeList;
  private byte[] edgeFlags;
  private byte[] backwardDirections;
  private int[] inEdgeWeights;
  private int[] outEdgeWeights;
  static final byte DEFAULT_MODE = 0;
  private Comparator<Object> layerComparator;
  private Comparator<Object> edgeOrderComparator;
  private Comparator<Object> crossingOrderComparator;
  private Comparator<Object> currentLayerComparator;
  private Comparator<Object> currentComparator;
  private Comparator<Object> bestComparator;

  private LayoutGraph layoutGraph;
  private ILayoutDataProvider dataProvider;
  private YList[] layers;
  private int[] nodeLayerIndex;
  private int[] layerCounts;

  int[] layerIndices;
  int[] laneCapacities;
  Comparator<Object> fallbackComparator;

  private ExcludedNodeFilter compactor;
  private CrossingEvaluator auxiliaryHelper;
  private GroupNodeFilter constraintData;
  private CrossingCounter crossingMinimizer;
  private GroupingSupport grouping;
  private INodeData[] nodeData;
  private AbortHandler abortHandler;
  private int stage = -1;
  private int maximumSameLayerIndex;
  private int iterationCounter;
  private int unsetStage = -1;
  private long startTimeMillis;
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
    SequenceContext layerIndex = prepareContext( layoutGraph, layers, dataProvider, layerCounts, nodeLayerIndex );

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
        applyCompactionResult( this.compactor.applyToLayers( layoutGraph, this.layers, layerCounts, false ) );
      } else if( assignSwimlanes( layoutGraph, this.layers, dataProvider ) ) {
        // The swimlane order is applied here and again in the finally block, so the final layers
        // follow it whatever the iterations did.
        fallbackComparator = new SequenceContext.NodeValueOrder( layerIndices );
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
}
