/*
 * Splits a graph into clusters by repeatedly cutting edges and keeping the partition with the
 * highest modularity. partitionGraph drives the search. It starts from the connected components,
 * gives the edges of each component a value and remembers the highest-valued edge per component as
 * an EdgeCandidate. It then hides the best candidate over all components, lets splitComponent
 * check whether that cut disconnected a component, scores any new partition with computeModularity
 * and recomputes values for the affected nodes. The components map is rewritten in place during
 * the search and finally overwritten with the best partition seen; every hidden edge is shown
 * again before returning.
 */
package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ComponentSplitter {

  /**
   * Edges touching a node of degree 1 get value 0. Cutting one would only split off a single node,
   * so such an edge loses to any edge with a positive value.
   */
  private static void clearLeafEdges(List<Object> set, IEdgeMap edgeValues) {
    for (Edge e : (List<Edge>) (List) set) { 
      if (e.source().degree() == 1 || e.target().degree() == 1) { 
        edgeValues.setDouble(e, 0.0);
      }
    }
  }

	/**
	 * Unhides only edges that are currently hidden, skipping those still in the graph, so this can
	 * run after any number of cuts.
	 */
	private void unhideEdges(Graph g, Edge [] edges) {
		for(int i=edges.length-1;i>=0;i--)
			if(!g.contains(edges[i]))
				g.unhide(edges[i]);			
	} 
		
	
/**
 * Copies the integer component id of every node in g from source to target; used both to save the
 * best partition and to write it back.
 */
private void copyNodeValues(Graph g, INodeMap source, INodeMap target) { 
	for(INodeCursor nc=g.getNodeCursor();nc.ok();nc.next()) { 
		target.setInt(nc.node(), source.getInt(nc.node()));
	} 
	} 
	
/**
 * Each edge among the listed nodes is gathered once, through its source node, rather than once per
 * endpoint.
 */
private static ArrayList collectOutEdges(  List<Object> nodes) { 
		ArrayList outEdges=new ArrayList();
		for(Object node:nodes) { 
			for(Edge e=((Node)node).firstOutEdge();e!=null;e=e.nextOutEdge()) { 
				outEdges.add(e);
			} 
		}
		return outEdges;
	} 
	private void zeroEdgeValues(	List<Object> edges,IEdgeMap edgeValues) { 
		for(Object edge:edges) { 
			edgeValues.setDouble(edge, 0.0);
		} 
	} 
	
	/**
	 * The copy holds the same node objects but does not change when splitComponent later removes
	 * nodes from the original list.
	 */
	private ArrayList copyList(ArrayList src) { 
		ArrayList rv=new ArrayList();
		for(Object o:src) { 
			rv.add(o);
		} 		
		return rv;
	}
	
	
/**
 * Entry i of the result holds the nodes whose id in componentMap is i; with a single component the
 * map is not read and every node goes into entry 0.
 */
private List<Object> groupNodesByComponent(Graph g, INodeMap componentMap, int numComponents) {
		ArrayList<Object> components = new ArrayList<Object>();

		for (int i = 0; i < numComponents; i++) {
			components.add(new ArrayList<Object>());
		}

		if (numComponents == 1) {
			for(INodeCursor nc=g.getNodeCursor();nc.ok();nc.next())
				((ArrayList) components.get(0)).add(nc.node());		
		} else { 
		for(INodeCursor nc=g.getNodeCursor();nc.ok();nc.next()) { 
			((ArrayList) components.get(componentMap.getInt(nc.node()))).add(nc.node());
		}
			}
		return components;
	}


	/**
	 * Entry [i][j] counts edges from component i to component j, once per edge when clustered and
	 * in both directions otherwise. The result is the diagonal sum over the edge count minus the
	 * sum over i of row sum times column sum, divided by the squared edge count. Example,
	 * unclustered, two components with one inner edge each and none between: the matrix is
	 * [[1,0],[0,1]], giving 2/2 = 1 minus (1·1 + 1·1)/4 = 0.5, so 0.5.
	 */
	private double computeModularity(Edge[] edges, INodeMap componentMap, int numComponents, boolean clustered) {
		double [][] edgeCountMatrix = new double[numComponents][numComponents]; 
		
		int numEdges = edges.length;

		if(clustered)
			for (int i=numEdges-1;i>=0;i--) { 
				int sourceId = componentMap.getInt(edges[i].source());
				int targetId = componentMap.getInt(edges[i].target());
				edgeCountMatrix[sourceId][targetId] += 1.0;
			}
		else {
			for (int i=numEdges-1;i>=0;i--) { 
				int sourceId = componentMap.getInt(edges[i].source());
				int targetId = componentMap.getInt(edges[i].target());
				edgeCountMatrix[sourceId][targetId] += 1.0;
				edgeCountMatrix[targetId][sourceId] += 1.0;
			}
			// edges inside a component were counted twice
			for (int i = numComponents - 1; i >= 0; i--) {
				edgeCountMatrix[i][i] /= 2.0;
			}
		}


		double modAccum = 0.0;
		double expected = 0.0;
		double rowSum;
		double columnSum;
		
		for (int i = numComponents - 1; i >= 0; i--) {
			modAccum += edgeCountMatrix[i][i];
			rowSum = 0.0;
			columnSum = 0.0;
			for (int j = numComponents - 1; j >= 0; j--) {
				rowSum += edgeCountMatrix[i][j];
				columnSum += edgeCountMatrix[j][i];
			}
			expected += rowSum * columnSum;
		}

		modAccum /= numEdges;
		expected /= (double) numEdges * numEdges;
		return modAccum - expected;
	}

	



	/**
	 * Every node not reachable from the first node without the hidden edges gets the id
	 * lastComponentId. Such nodes are removed from the component's list in components and
	 * collected into a new list appended at the end, so list index and id stay equal. At most one
	 * new component is made per call; the result is lastComponentId plus one after a split and
	 * unchanged otherwise.
	 */
	private int splitComponent(Graph orgGraph, List<Object> nodes, INodeMap map, List<Object> components, int lastComponentId) {


		boolean[] reachable_nodes = new boolean[orgGraph.nodeCount()];

		Node firstNode = (Node) nodes.get(0);

		GraphConnectivity.reachable(orgGraph, firstNode, false, reachable_nodes, (boolean[]) null);

		for ( Object nobj:nodes) {
			Node n=(Node)nobj;
			if (!reachable_nodes[n.index()] ) { 
				List<Object> lReachableNodes=new ArrayList<Object>();			
				// The first node is reachable from itself, so its id still names the list of the
				// original component.
				List tmpArrayList=(ArrayList)components.get(map.getInt((Node)nodes.get(0)));
				for(Object o:nodes) { 
					Node reachableNode=(Node)o;
					if(reachable_nodes[reachableNode.index()])
						continue;
					map.setInt(reachableNode,lastComponentId);
					lReachableNodes.add(reachableNode);
					int index=tmpArrayList.indexOf(reachableNode);
					if(index>=0) 
						tmpArrayList.remove(index);
				}
				components.add(lReachableNodes);
				lastComponentId++;
				break;
			} 
		} 
	

		return lastComponentId;
	}

	/**
	 * The best cut edge of one component with its value; cost -1 with a null edge stands for a
	 * component without candidate edges.
	 */
	private static class EdgeCandidate
	{
		Edge edge;
		double cost;
	}

	/**
	 * Takes the first edge with the greatest value, since the test is strict; an empty list gives
	 * a null edge with cost -1.
	 */
	private EdgeCandidate findMaxEdge( List<Object> edges,
																		 IEdgeMap edgeValues )
	{
		double maxVal = -Double.MAX_VALUE;
		EdgeCandidate candidate = new EdgeCandidate();
		candidate.cost = -1.0;

		for( Edge e : (List<Edge>) (List) edges )
		{
			if( edgeValues.getDouble( e ) > maxVal )
			{
				maxVal = edgeValues.getDouble( e );
				candidate.cost = edgeValues.getDouble( e );
				candidate.edge = e;
			}
		}

		return candidate;
	}

	/**
	 * Keeps cutEdges aligned with component ids and returns the candidate edge with the highest
	 * cost, the earliest on ties. lastComponent is the component cut in the previous round, or -1
	 * before the first; subSet holds the out-edges recomputed for that component's nodes. Without
	 * a split, that component's candidate becomes the best edge of subSet. After a split, edges
	 * are divided by their source's id: the part keeping the old id replaces the candidate, and
	 * the new part's best edge is appended at the index equal to its new id.
	 */
	private Edge selectCutEdge(List<Object> cutEdges, List<Object> subSet,IEdgeMap edgeValues, INodeMap componentMap,boolean mLastIterationSplit, int lastComponent) {
		double orgValue = -Double.MAX_VALUE;
		double minValue = orgValue;
		Edge minEdge = null;

		// -1: no edge has been cut yet
		if (lastComponent != -1) {
		if (!mLastIterationSplit) {
      double minVal = -Double.MAX_VALUE;
      EdgeCandidate candidate = new EdgeCandidate();
      candidate.cost = -1.0;
      for( Edge e : (List<Edge>) (List) subSet )
			{
				if (edgeValues.getDouble( e ) > minVal) {
          minVal = edgeValues.getDouble( e );
          candidate.cost = minVal;
          candidate.edge = e;
				}
			}

			cutEdges.set( lastComponent, candidate );
		}
		else {
			double maxValue = -Double.MAX_VALUE;
			double minValue2 = -Double.MAX_VALUE;
      EdgeCandidate maxCandidate = new EdgeCandidate();
      EdgeCandidate minCandidate = new EdgeCandidate();
			maxCandidate.cost = -1.0;
			minCandidate.cost = -1.0;

		for( Edge e : (List<Edge>) (List) subSet )
			{
				if (componentMap.getInt( e.source() ) == lastComponent) {
					if (edgeValues.getDouble( e ) > maxValue) {
						maxValue = edgeValues.getDouble( e );
						maxCandidate.edge = e;
						maxCandidate.cost = maxValue;
					}
				}
				else {
					if (edgeValues.getDouble( e ) > minValue2) {
						minValue2 = edgeValues.getDouble( e );
						minCandidate.edge = e;
						minCandidate.cost = minValue2;
					}
				}

			}

			cutEdges.set( lastComponent, maxCandidate );
			cutEdges.add( minCandidate );
			
		}
		}

		double curMax = minValue;
		for (Iterator it = cutEdges.iterator(); it.hasNext();) {
			EdgeCandidate currentCandidate = (EdgeCandidate) it.next();
			
			if (currentCandidate.cost > curMax) {
				curMax = currentCandidate.cost;
				minEdge = currentCandidate.edge;
			}
			
			}


		return minEdge;
	}
	

	/**
	 * Returns the cluster count of the best partition and leaves each node's cluster id in
	 * components. The initial components count if there are at least mMinSplits of them;
	 * partitions made by cuts count only with mMinSplits to mMaxSplits components. If none
	 * qualifies, every node ends with id 0 and 0 is returned.
	 */
	int partitionGraph(Graph orgGraph, INodeMap components,int mMinSplits,int mMaxSplits,boolean mUseClustering,IDataProvider nodeProvider) {
		int bestClusterCount = 0;
		

// With no edges nothing can be cut, so the connected components are the answer; this also keeps
// computeModularity from dividing by a zero edge count.
if (orgGraph.edgeCount() == 0)
{
	return GraphConnectivity.connectedComponents(orgGraph, components);
}

		// Taken before any edge is hidden, so modularity is always measured against the full edge
		// set and unhideEdges can restore every cut.
		Edge[] edges = orgGraph.getEdgeArray();


		int lastComponent = GraphConnectivity.connectedComponents(orgGraph, components);


		List<Object> subSets = groupNodesByComponent(orgGraph, components, lastComponent);
			
			List<Object> cutEdges = new ArrayList<Object>();

		double bestModularity = -Double.MAX_VALUE;

		// Holds the best partition so far; all zeros until a partition qualifies.
		INodeMap bestSegmentation = Maps.createIndexNodeMap( new int[orgGraph.nodeCount()] );

		if( lastComponent >= mMinSplits )
		{
			bestModularity = computeModularity( edges, components, lastComponent, mUseClustering );

			bestClusterCount = lastComponent;

			copyNodeValues( orgGraph, components, bestSegmentation );
		}
		IEdgeMap edgeValues = orgGraph.createEdgeMap();
		ArrayList outEdges = null;
		int cutComponent = -1;
		boolean mLastIterationSplit = false;

		// initial edge values and best cut candidate of each component
		for( Object o : subSets ) {
			ArrayList nodes = (ArrayList) o;
			outEdges = collectOutEdges( nodes );
			if( nodeProvider == null ) {
				gb.b(orgGraph, nodes, outEdges, edgeValues, mUseClustering);
			} else {
				gb.b(orgGraph, nodes, outEdges, edgeValues, mUseClustering, nodeProvider);
			}
			clearLeafEdges( outEdges, edgeValues );
			// Candidates are added in component id order, so cutEdges.get(i) belongs to component
			// i.
			cutEdges.add( findMaxEdge( outEdges, edgeValues ) );
		}

		// repeatedly remove the highest valued edge and remember the partition with the best modularity
		AbortHandler abortHandler = AbortHandler.getFromGraph( orgGraph );
		while( true ) {
			// On the first pass cutComponent is -1, so outEdges, which still holds the last
			// component's edges, is ignored and only the initial candidates are compared.
			Edge nextEdge = selectCutEdge( cutEdges, outEdges, edgeValues, components, mLastIterationSplit, cutComponent );

			orgGraph.hide( nextEdge );

			// Read after hiding but before splitComponent, so it names the component that was cut;
			// after a split the part holding that component's first node keeps this id.
			cutComponent = components.getInt( nextEdge.source() );
			// Copied before the split, so nodes still covers both parts and their edge values are
			// recomputed together below.
			ArrayList nodes = copyList( (ArrayList) subSets.get( cutComponent ) );
			int componentCount = splitComponent( orgGraph, nodes, components, subSets, lastComponent );

			if( componentCount > lastComponent ) {
				mLastIterationSplit = true;
				if( componentCount >= mMinSplits && componentCount <= mMaxSplits ) {
					double modValue = computeModularity( edges, components, componentCount, mUseClustering );
					if( modValue > bestModularity ) {
						bestModularity = modValue;
						bestClusterCount = componentCount;
						copyNodeValues( orgGraph, components, bestSegmentation );
					}
				}
				lastComponent = componentCount;
			} else {
				mLastIterationSplit = false;
			}

			outEdges = collectOutEdges( nodes );

			// Old values of these edges are reset before new ones are written; leaf edges are then
			// zeroed again as at the start.
			zeroEdgeValues( outEdges, edgeValues );
			if( nodeProvider == null ) {
				gb.b(orgGraph, nodes, outEdges, edgeValues, mUseClustering);
			} else {
				gb.b(orgGraph, nodes, outEdges, edgeValues, mUseClustering, nodeProvider);
			}
			clearLeafEdges( outEdges, edgeValues );

			// The search stops when abortHandler.check() returns true, when the component count
			// reaches mMaxSplits or when no visible edge remains.
			if( !abortHandler.check() && componentCount < mMaxSplits && orgGraph.edgeCount() != 0 ) {
				continue;
			}
			break;
		}

		unhideEdges( orgGraph, edges );
		// Replaces the working ids left by the cuts with the best partition found.
		copyNodeValues( orgGraph, bestSegmentation, components );
		orgGraph.disposeEdgeMap( edgeValues );
		return bestClusterCount;
	}

	
}
