package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class GroupContentPathSearchExtension extends PathSearchExtension {

	private static final double EPSILON = 1e-6;

	/**
	 * The penalty that is added if a direct group content edge leaves the cells of its group node.
	 */
	private static final int DIRECT_CONTENT_PENALTY = 10000;

	private static final double UNIT_COST = 1.0;

	/**
	 * A flag indicating whether the current path request is routed as a direct group content edge.
	 */
	private boolean directGroupContentActive;

	/**
	 * The cells covered by the group node of the current path request.
	 */
	private HashSet groupCells;

	@Override
	protected void initializeCurrentPathRequest( PathSearchContext context ) {
		super.initializeCurrentPathRequest( context );

		final PathRequest request = getContext().getCurrentRequest();
		directGroupContentActive = request.isDirectGroupContent();

		if ( !directGroupContentActive ) {
			return;
		}

		boolean isFirstRequest = request.isFirstRequest();
		NodePortInfo nodePortInfo = request.getNodePortInfo();
		GraphPartition gp = getConfiguration().getEdgeRouter().getPartition();
		List groupNodeCells = gp.getCells( nodePortInfo.getNode() );
		groupCells = new HashSet( groupNodeCells );
		// The default start or end cells are removed, since a direct content edge starts or ends
		// at the inner side of the group, not at its outside.
		if ( isFirstRequest ) {
			context.clearSourceCells();
		}
		else {
			context.clearTargetCells();
		}

		PortCandidate portCandidate = nodePortInfo.getPortCandidate();
		// Without a fixed, unassigned candidate, the path may start in any neighbor cell of the
		// group's cells that lies in an allowed port direction; a null candidate allows every
		// direction.
		if ( portCandidate == null || !portCandidate.isFixed() || nodePortInfo.isAssigned() ) {
			// start from the neighbors of the group cells that lie in a valid port direction
			HashSet processCells = new HashSet( groupNodeCells );
			for ( Iterator it = groupNodeCells.iterator(); it.hasNext(); ) {
				PartitionCell m = ( PartitionCell ) it.next();
				for ( Iterator nit = gp.getNeighbors( m ).iterator(); nit.hasNext(); ) {
					PartitionCell n = ( PartitionCell ) nit.next();
					// Group cells are seeded into the set so that they are never added as start or
					// end cells, and each neighbor is added at most once.
					if ( processCells.add( n ) ) {
						if ( portCandidate == null
								|| portCandidate.isInDirection( PortDirections.fromOrdinal( getPortDirection( m, n ) ) ) ) {
							if ( isFirstRequest ) {
								context.addSourceCell( n );
							}
							else {
								context.addTargetCell( n );
							}
						}
					}
				}
			}
		}
		else {
			// A fixed port inside the group is reached through the cells at its exact anchor; the
			// tiny rectangle around the point collects the cell or cells touching it.
			final Obstacle referenceNode = isFirstRequest ? request.getSource() : request.getTarget();

			final YRectangle refBounds = referenceNode.getBounds();
			YPoint center = new YPoint( //
					refBounds.getX() + refBounds.getWidth() / 2 + portCandidate.getXOffset(), //
					refBounds.getY() + refBounds.getHeight() / 2 + portCandidate.getYOffset() );

			for ( Iterator it = gp.getCells(
					new YRectangle( center.getX() - EPSILON, center.getY() - EPSILON, EPSILON * 2, EPSILON * 2 ) ).iterator(); it.hasNext(); ) {
				PartitionCell c = ( PartitionCell ) it.next();
				if ( isFirstRequest ) {
					context.addSourceCell( c );
				}
				else {
					context.addTargetCell( c );
				}
			}
		}
	}

	@Override
	protected double calculateCosts( CellEntrance currentCellEntrance, PartitionCell cell, OrthogonalInterval interval,
			EdgeCellInfo data, double costValue ) {
		// Requests that are not direct group content edges get no extra cost from this extension.
		if ( !directGroupContentActive ) {
			return 0.0d;
		}

		// Target cells come first so that reaching a port outside the group cells costs nothing.
		if ( getContext().isTargetCell( cell ) ) {
			// leaving the node through the port is always OK
			return 0.0d;
		}

		// cells within the group node of the current request are free of penalty
		if ( groupCells.contains( cell ) ) {
			return 0.0d;
		}

		// Every cell outside the group costs this penalty, which makes the search strongly prefer
		// staying inside the group.
		b( "Direct Content Edge penalty", DIRECT_CONTENT_PENALTY, false );
		return DIRECT_CONTENT_PENALTY;
	}

	/**
	 * Clearing the cells on both cancel and finalize keeps the set from carrying over into the
	 * next request.
	 */
	@Override
	protected void cancelCurrentPathRequest( PathSearchContext context ) {
		if ( directGroupContentActive ) {
			groupCells = null;
		}
	}

	@Override
	protected void finalizePath( Path path ) {
		if ( directGroupContentActive ) {
			groupCells = null;
		}
	}

	private int getPortDirection( PartitionCell m, PartitionCell n ) {
		Direction d = PathSearch.getDirection( m, n );
		if ( Direction.UP == d ) {
			return PortDirections.NORTH.value();
		}
		if ( Direction.DOWN == d ) {
			return PortDirections.SOUTH.value();
		}
		if ( Direction.LEFT == d ) {
			return PortDirections.WEST.value();
		}
		if ( Direction.RIGHT == d ) {
			return PortDirections.EAST.value();
		}
		throw new IllegalStateException( "Illegal direction" );

	}

	/**
	 * Collects the edges from <code>graph</code> that would like to be routed as group content edges.
	 * 
	 * @param graph the graph to collect edges on.
	 * @param layouter the edge router instance in use.
	 * @param context the edge routing context.
	 * @return a map from the valid edges to the port info of their group node, or <code>null</code> if no descriptor
	 *         enables direct group content routing.
	 */
	static final IEdgeMap createDirectGroupEdgeMap( LayoutGraph graph, EdgeRouter layouter, PolylineRouterState context ) {

		// shortcut if we don't care
		final EdgeLayoutDescriptor defaultDescriptor = layouter.getDefaultEdgeLayoutDescriptor();
		// Without any changed descriptor, all edges use the default descriptor, so a disabled
		// default means no edge can qualify.
		if ( !context.hasChangedDescriptors() && !defaultDescriptor.isDirectGroupContentEdgeRoutingEnabled() ) {
			return null;
		}

		final HashMap groupNodeDescendants = new HashMap();
		final IEdgeMap directEdges = Maps.createHashedEdgeMap();
		final GroupingSupport gs = new GroupingSupport( graph );
		for ( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() ) {
			Edge edge = ec.edge();
			final EdgeLayoutDescriptor descriptor = layouter.getEdgeLayoutDescriptor( edge );
			if ( descriptor.isDirectGroupContentEdgeRoutingEnabled() ) {
				// Edges at nodes with a port candidate set are never routed as direct group
				// content edges.
				if ( hasPortCandidateSet( graph, edge ) ) {
					continue;
				}
				Node source = edge.source();
				Node target = edge.target();
				EdgeState edgeConstraints = context.getEdgeState( edge );
				// routing points are not supported on direct group edges
				if ( gs.isGroupNode( source ) && !hasValidPortCandidate( graph, edgeConstraints, edge, true )
						&& !hasRoutingPointInside( graph, source, descriptor ) ) {
					// Descendants are cached per group node, as many edges may share the same
					// group.
					HashSet groupDescendants = ( HashSet ) groupNodeDescendants.get( source );
					if ( groupDescendants == null ) {
						groupDescendants = new HashSet( gs.getDescendants( source ) );
						groupNodeDescendants.put( source, groupDescendants );
					}
					if ( groupDescendants.contains( target ) ) {
						directEdges.set( edge, new NodePortInfo( source ) );
						continue;
					}
				}

				if ( gs.isGroupNode( target ) && !hasValidPortCandidate( graph, edgeConstraints, edge, false )
						&& !hasRoutingPointInside( graph, target, descriptor ) ) {
					HashSet groupDescendants = ( HashSet ) groupNodeDescendants.get( target );
					if ( groupDescendants == null ) {
						groupDescendants = new HashSet( gs.getDescendants( target ) );
						groupNodeDescendants.put( target, groupDescendants );
					}
					if ( groupDescendants.contains( source ) ) {
						directEdges.set( edge, new NodePortInfo( target ) );
					}
				}
			}
		}
		gs.dispose();
		return directEdges;
	}

	/**
	 * Returns true if some route point of the edge is inside the given node
	 * 
	 * @param graph the current graph
	 * @param node the node to be checked
	 * @param descriptor the {@link EdgeLayoutDescriptor} of the edge under investigation
	 * @return true if some route point is inside the group node
	 */
	private static boolean hasRoutingPointInside( LayoutGraph graph, Node node, EdgeLayoutDescriptor descriptor ) {
		// Any intermediate routing point inside the group excludes the edge, because the route
		// would otherwise have to leave and re-enter the group.
		java.util.List routingPoints = descriptor.getIntermediateRoutingPoints();
		if ( routingPoints != null && !routingPoints.isEmpty() ) {
			YRectangle bounds = graph.getBoundingBox( node );
			for ( Iterator it = routingPoints.iterator(); it.hasNext(); ) {
				YPoint point = ( YPoint ) it.next();
				if ( bounds.contains( point ) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates a list that contains a single {@link PortCandidate} which has the same offset as a fixed
	 * <code>template</code> but has the direction set to {@link PortDirections#ANY}.
	 * 
	 * @param template the candidate to use as a template for creating a new candidate.
	 * @return the any list.
	 */
	private static ArrayList createAnyCandidateList( PortCandidate template ) {
		ArrayList anyList = new ArrayList();

		PortCandidate anyCandidate;
		if ( template.isFixed() ) {
			anyCandidate = PortCandidate.createCandidate( //
					template.getXOffset(), //
					template.getYOffset(), //
					PortDirections.ANY, //
					template.getCost() );
		}
		else {
			anyCandidate = PortCandidate.createCandidate( //
					PortDirections.ANY, //
					template.getCost() );
		}

		anyList.add( anyCandidate );
		return anyList;
	}

	/**
	 * Creates a list that contains a single {@link PortCandidate} which has a zero offset and zero
	 * cost but has the same direction as the <code>template</code>.
	 * 
	 * @param template the candidate to use as a template for creating a new candidate.
	 * @return the list with the zero offset candidate.
	 */
	private static ArrayList createZeroOffsetCandidateList( PortCandidate template ) {
		ArrayList list = new ArrayList();
		list.add( PortCandidate.createCandidate(//
				0.0, //
				0.0, //
				template.getDirection(), //
				0.0 ) );

		return list;
	}

	/**
	 * Creates a port candidate that advocates a port at the border of the <code>boundaries</code> obstacle that
	 * matches the template.
	 * 
	 * @param boundaries the boundaries obstacle to create a candidate on the border of.
	 * @param template the candidate to use as a template for creating a boundary candidate.
	 * @return the candidate with offset on the border.
	 */
	private static PortCandidate createBoundaryCandidate( Obstacle boundaries, PortCandidate template ) {
		// For NORTH and SOUTH the y offset becomes half the height with the x offset kept;
		// otherwise half the width is used on x. For example, a 40 high group and NORTH give a y
		// offset of -20.
		final int direction = template.getDirection().value();

		double xOffset;
		double yOffset;

		final YRectangle fromBounds = boundaries.getBounds();
		// Offsets are relative to the obstacle center, as in getAnchorPoint, so half the size
		// places the port on the border.
		if ( direction == PortDirections.NORTH.value() || direction == PortDirections.SOUTH.value() ) {
			xOffset = template.getXOffset();
			yOffset = direction == PortDirections.NORTH.value() ? ( -fromBounds.getHeight() * 0.5 )
					: ( fromBounds.getHeight() * 0.5 );
		}
		else {
			xOffset = direction == PortDirections.WEST.value() ? ( -fromBounds.getWidth() * 0.5 )
					: ( fromBounds.getWidth() * 0.5 );
			yOffset = template.getYOffset();
		}

		return PortCandidate.createCandidate( //
				xOffset, //
				yOffset, //
				PortDirections.fromOrdinal( direction ), //
				0.0 );
	}

	/**
	 * Assigns the best port candidate from the set of port candidates for the edge state in direction of the source if
	 * default true, or in direction of the target if default false to the given node port info.
	 * 
	 * @param graph the current graph
	 * @param nodePortInfo the {@link NodePortInfo} which is to set the selected port candidate
	 * @param edgeState the edge constraints
	 * @param source if true then the port constraints of the source node are used. If false, the target constraints
	 *           should be used.
	 */
	private static void assignBestPortCandidate( LayoutGraph graph, NodePortInfo nodePortInfo, EdgeState edgeState,
			boolean source ) {
		List candidates = edgeState.getCandidates( source );
		if ( candidates.isEmpty() ) {
			return;
		}

		PortCandidate bestPortCandidate = null;
		if ( candidates.size() == 1 ) {
			bestPortCandidate = ( PortCandidate ) candidates.get( 0 );
		}
		else {
			// With several candidates the last one with the lowest cost wins, since ties use less
			// than or equal.
			double bestCost = Double.MAX_VALUE;
			for ( Iterator cit = candidates.iterator(); cit.hasNext(); ) {
				PortCandidate nextCandidate = ( PortCandidate ) cit.next();
				if ( nextCandidate.getCost() <= bestCost ) {
					bestCost = nextCandidate.getCost();
					bestPortCandidate = nextCandidate;
				}
			}
		}
		if ( bestPortCandidate == null ) {
			throw new IllegalStateException( "Did not find PortCandidate" );
		}
		boolean fixPort = bestPortCandidate.isFixed();
		// A fixed port counts as assigned only on the node border; a fixed port inside the group
		// stays unassigned and triggers the inner obstacle or neighbor-cell logic.
		if ( fixPort && isOnRectangleBorder( graph.getBoundingBox( nodePortInfo.getNode() ), edgeState,
				bestPortCandidate, source ) ) {
			nodePortInfo.setAssigned( true );
		}
		nodePortInfo.setPortCandidate( bestPortCandidate );
	}

	/**
	 * Checks whether the given port candidate is on the border of node bounds.
	 * 
	 * @param nodeBounds the node bounds.
	 * @param edgeState the edge state that owns the port candidate.
	 * @param portCandidate the candidate to check.
	 * @param source <code>true</code> if the candidate is a port of the source of the edge.
	 * 
	 * @return <code>true</code> if the candidate is a port on the border of <code>nodeBounds</code>; <code>false</code>
	 *         otherwise.
	 */
	private static boolean isOnRectangleBorder( YRectangle nodeBounds, EdgeState edgeState,
			PortCandidate portCandidate, boolean source ) {

		YPoint solution = edgeState.getPortLocation( portCandidate, source );
		// Points on the left or right side within EPSILON are accepted only within the vertical
		// extent, and top or bottom likewise only within the horizontal extent; corners match the
		// first test.
		if ( Math.abs( nodeBounds.getX() - solution.getX() ) < EPSILON //
				|| Math.abs( nodeBounds.getX() + nodeBounds.getWidth() - solution.getX() ) < EPSILON ) {
			if ( solution.getY() >= nodeBounds.getY() //
					&& solution.getY() <= nodeBounds.getY() + nodeBounds.getHeight() ) {
				return true;
			}
		}
		else if ( Math.abs( nodeBounds.getY() - solution.getY() ) < EPSILON //
				|| Math.abs( nodeBounds.getY() + nodeBounds.getHeight() - solution.getY() ) < EPSILON ) {
			if ( solution.getX() >= nodeBounds.getX() //
					&& solution.getX() <= nodeBounds.getX() + nodeBounds.getWidth() ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether the edge state has at least one valid {@link PortCandidate} in direction of the source if default
	 * true, or in direction of the target if default false.
	 * 
	 * @param graph the current graph
	 * @param edgeState the edge state containing the port candidates
	 * @param edge current edge
	 * @param source if true the source port constraints are checked to be valid ports. If false, the target constraints
	 *           are checked.
	 * @return true if the edgeState has at least one valid port candidate.
	 */
	private static boolean hasValidPortCandidate( LayoutGraph graph, EdgeState edgeState, Edge edge, boolean source ) {

		for ( Iterator it = edgeState.getInitialCandidates( source ).iterator(); it.hasNext(); ) {
			PortCandidate portCandidate = ( PortCandidate ) it.next();
			Node connectNode = source ? edge.source() : edge.target();
			if ( PortCandidateUtil.isValidCandidate( graph, connectNode, portCandidate ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if a {@link PortCandidateSet} is associated with the edge source or target. If a port candidate set is
	 * associated to the edge source or target return true.
	 * 
	 * @param graph the current graph
	 * @param edge the edge to be checked
	 * @return true if a port candidate set is registered for the source or target of <code>edge</code>; false otherwise
	 */
	private static boolean hasPortCandidateSet( LayoutGraph graph, Edge edge ) {
		IDataProvider portCandidateMapping = graph.getDataProvider( PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY );
		return portCandidateMapping != null && //
				( portCandidateMapping.get( edge.source() ) != null //
					|| portCandidateMapping.get( edge.target() ) != null );
	}

	/**
	 * Assigns port candidates to edge partitions from direct group content edges as far as possible.
	 * 
	 * Requests at group nodes may be split into two parts at the anchor of a port candidate, with a small obstacle
	 * added at that anchor.
	 * 
	 * @param graph the graph that contains the edges.
	 * @param groupingSupport grouping provider to evaluate group relationship between nodes.
	 * @param layouter the edge router instance in use.
	 * @param context the edge routing context.
	 * @param directGroupContentEdges map that contains valid edges for direct group content routing and their source and
	 *           target {@link NodePortInfo}s
	 * @param enableSplitting flag whether invalid path requests are split or simply ignored.
	 */
	static final void applyGroupContentPortCandidates( LayoutGraph graph, GroupingSupport groupingSupport,
			EdgeRouter layouter, PolylineRouterState context, IEdgeMap directGroupContentEdges, boolean enableSplitting ) {

		final GraphPartition partition = layouter.getPartition();
		final DynamicObstacleDecomposition dod = partition.getPartition() instanceof DynamicObstacleDecomposition ? ( DynamicObstacleDecomposition ) partition
				.getPartition()
				: null;
		NodePortInfo nodePortInfo;

		// for all flagged edges, restrict the port candidates at the group nodes of direct group content edges
		// or split the requests at group nodes
		for ( final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() ) {
			Edge edge = ec.edge();
			if ( context.isFlagged( edge ) ) {
				EdgePathRequest partitionInfo = context.getEdgePartition( edge, partition );
				if ( directGroupContentEdges != null ) {
					// look up the node port info for the current edge
					nodePortInfo = ( NodePortInfo ) directGroupContentEdges.get( edge );
				}
				else {
					nodePortInfo = null;
				}

				if ( nodePortInfo != null ) {
					for ( Iterator it = partitionInfo.getRequests().iterator(); it.hasNext(); ) {
						PathRequest request = ( PathRequest ) it.next();
						// the group node is the source of the request and encloses its target
						if ( request.getSource().getData() == nodePortInfo.getNode() //
								&& request.getSource().getBounds().contains( request.getTarget().getBounds() ) ) { //
							assignBestPortCandidate( graph, nodePortInfo, request.getEdgeState(), true );
							PortCandidate candidate = nodePortInfo.getPortCandidate();
							if ( candidate != null ) {
								// The candidate's direction is replaced by ANY, since the edge
								// leaves a group toward its own content and the outer side
								// direction does not apply inside.
								addCandidatesToRequest( request, partitionInfo, //
										createAnyCandidateList( candidate ), true );
							}
						}
						else if ( request.getTarget().getData() == nodePortInfo.getNode()
								&& request.getTarget().getBounds().contains( request.getSource().getBounds() ) ) {
							assignBestPortCandidate( graph, nodePortInfo, request.getEdgeState(), false );
							PortCandidate candidate = nodePortInfo.getPortCandidate();
							if ( candidate != null ) {
								addCandidatesToRequest( request, partitionInfo, //
										createAnyCandidateList( candidate ), false );
							}
						}
						else {
							continue;
						}
						request.setNodePortInfo( nodePortInfo );
						PortCandidate candidate = nodePortInfo.getPortCandidate();
						// A fixed port that is not on the group border lies inside the group; a
						// small obstacle at its anchor is inserted so that the partition has a
						// cell boundary there. Only a dynamic decomposition supports inserting
						// obstacles.
						if ( enableSplitting && candidate != null && candidate.isFixed() && !nodePortInfo.isAssigned() && dod != null ) {
							// the fixed port is not on the group border, add a small obstacle at its anchor
							Obstacle groupNodeObstacle = request.getSource().getData() == nodePortInfo.getNode() ? request
									.getSource() : request.getTarget();

							YPoint anchor = getAnchorPoint( groupNodeObstacle, candidate );
							dod.insertObstacle( partition.createObstacle( //
									new YRectangle( //
											anchor.getX() - 0.5, anchor.getY() - 0.5, 1, 1 ), //
									new ObstacleMarker() ), //
									partition.getObstacles() );
						}
					}
				}
				else if ( enableSplitting && dod != null ) {
					HashMap sourcePosPortCandidates = new HashMap();
					HashMap targetPosPortCandidates = new HashMap();
					List requests = partitionInfo.getRequests();

					// Selecting a candidate also restricts the request's candidates, so this must
					// run before the split requests are built from those restrictions.
					for ( int i = 0; i < requests.size(); i++ ) {
						PathRequest request = ( PathRequest ) requests.get( i );

						PortCandidate sourcePosCandidate = selectPortCandidate( partitionInfo, request, //
								groupingSupport, true );
						if ( sourcePosCandidate != null ) {
							sourcePosPortCandidates.put( request, sourcePosCandidate );
						}

						PortCandidate targetPosCandidate = selectPortCandidate( partitionInfo, request, //
								groupingSupport, false );
						if ( targetPosCandidate != null ) {
							targetPosPortCandidates.put( request, targetPosCandidate );
						}
					}

					// The candidates are chosen for all requests in a first loop before any
					// insertion, so that insertions here cannot shift the indices that the
					// selection relied on; the maps are keyed by request, not by index.
					for ( int i = 0; i < requests.size(); i++ ) {
						PathRequest request = ( PathRequest ) requests.get( i );

						PortCandidate candidate = ( PortCandidate ) sourcePosPortCandidates.get( request );
						if ( candidate != null ) {
							// The split request routes from a one-unit obstacle at the port anchor
							// to the group border, while the original request keeps the border
							// port created in createSplitRequest.
							partitionInfo.insertRequest( i, //
									createSplitRequest( request, partition, //
											dod, context, candidate, edge, true ) );
							// The split request is inserted before the current one, so the current
							// request moves to i + 1 and the index is advanced to keep pointing at
							// it; the target split below is then placed right after it.
							i++; // skip inserted element
						}

						candidate = ( PortCandidate ) targetPosPortCandidates.get( request );
						if ( candidate != null ) {
							partitionInfo.insertRequest( i + 1, //
									createSplitRequest( request, partition, //
											dod, context, candidate, edge, false ) );
							// Skips the target split request just inserted after the current one,
							// so the next iteration starts at the following original request.
							i++; // skip inserted element
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a list of port candidates to <code>request</code> in <code>partitionInfo</code>.
	 * 
	 * @param request the request to add the candidates to.
	 * @param partitionInfo the current partition information.
	 * @param candidates the candidates to add.
	 * @param source the given list of candidates are candidates for the source of the request.
	 */
	private static void addCandidatesToRequest( PathRequest request, EdgePathRequest partitionInfo,
			Collection candidates, boolean source ) {
		if ( source ) {
			if ( partitionInfo.getSource() == request.getSource() ) {
				partitionInfo.setSourceCandidates( candidates );
			}
			else {
				request.setSourceCandidates( candidates );
			}
		}
		else {
			if ( partitionInfo.getTarget() == request.getTarget() ) {
				partitionInfo.setTargetCandidates( candidates );
			}
			else {
				request.setTargetCandidates( candidates );
			}
		}
	}

	/**
	 * Splits a path request.
	 * 
	 * Restricts the last or first port of the <code>request</code> with the port candidate <code>portCandidate</code>
	 * and creates a new request that can be used to route between the new port restriction and the port in the cell that
	 * surrounds the other end of the <code>portCandidate</code>.
	 * 
	 * @param request the request to split.
	 * @param partition the partition to use.
	 * @param dod the dynamic obstacle structure of the partition.
	 * @param context the edge routing context to use.
	 * @param portCandidate the candidate to base splitting on.
	 * @param edge the edge the request belongs to.
	 * @param source <code>true</code> iff, the port candidate is a source port candidate.
	 * 
	 * @return the new path request
	 */
	private static PathRequest createSplitRequest( PathRequest request, GraphPartition partition,
			DynamicObstacleDecomposition dod, PolylineRouterState context, PortCandidate portCandidate, Edge edge,
			boolean source ) {
		final Obstacle groupBoundaries;

		groupBoundaries = source ? request.getSource() : request.getTarget();
		YPoint splitCenter = getAnchorPoint( groupBoundaries, portCandidate );
		// A 1 x 1 obstacle centered on the anchor gives the split request a real start or end
		// point at the fixed port position.
		Obstacle newSource = partition.createObstacle( //
				new YRectangle( //
						splitCenter.getX() - 0.5, splitCenter.getY() - 0.5, //
						1, 1 ), //
				new ObstacleMarker() );
		dod.insertObstacle( newSource, partition.getObstacles() );

		PathRequest splitRequest;
		if ( source ) {
			// The split request starts exactly at the anchor (zero offset, candidate direction)
			// and may enter the group border from any side.
			ArrayList sourceCandidates = createZeroOffsetCandidateList( portCandidate );
			ArrayList targetCandidates = createAnyCandidateList( portCandidate );
			splitRequest = new PathRequest( newSource, groupBoundaries, edge.source(), edge.target(), //
					context, request.getDescriptor().createCopy(), //
					sourceCandidates, targetCandidates );
		}
		else {
			ArrayList sourceCandidates = createAnyCandidateList( portCandidate );
			ArrayList targetCandidates = createZeroOffsetCandidateList( portCandidate );
			splitRequest = new PathRequest( groupBoundaries, newSource, edge.source(), edge.target(), //
					context, request.getDescriptor().createCopy(), //
					sourceCandidates, targetCandidates );
		}

		NodePortInfo groupPortInfo = new NodePortInfo( source ? edge.source() : edge.target() );
		// "fix" group port, but place on border, so boundary node sides cannot intersect with route
		PortCandidate clonePortCandidate = createBoundaryCandidate( groupBoundaries, portCandidate );
		groupPortInfo.setPortCandidate( clonePortCandidate );
		groupPortInfo.setAssigned( true );
		splitRequest.setNodePortInfo( groupPortInfo );

		if ( source ) {
			ArrayList candidates = new ArrayList();
			candidates.add( clonePortCandidate );
			request.setSourceCandidates( candidates );
		}
		else {
			ArrayList candidates = new ArrayList();
			candidates.add( clonePortCandidate );
			request.setTargetCandidates( candidates );
		}
		return splitRequest;
	}

	/**
	 * Determines a port candidate to use for creating split requests.
	 * 
	 * @param partitionInfo the partition to use.
	 * @param request the request to query for candidates.
	 * @param groupingSupport grouping helper.
	 * @param source <code>true</code> iff a source port candidate should be determined.
	 * 
	 * @return the port candidate to use for splitting or <code>null</code> if no applicable candidate exists.
	 */
	private static PortCandidate selectPortCandidate( EdgePathRequest partitionInfo, PathRequest request,
			GroupingSupport groupingSupport, boolean source ) {
		// Only ends without explicit restrictions of the request are split, so candidates already
		// set on the request are never overwritten here.
		if ( ( source && !request.isSourceUnrestricted() ) || ( !source && !request.isTargetUnrestricted() ) ) {
			return null;
		}

		Obstacle groupBoundaries = source ? request.getSource() : request.getTarget();
		if ( !groupingSupport.isGroupNode( ( Node ) groupBoundaries.getData() ) ) {
			return null;
		}

		final EdgeState edgeState = request.getEdgeState();
		if ( edgeState.getInitialCandidates( source ).isEmpty() ) {
			return null;
		}

		final YRectangle boundaryBounds = groupBoundaries.getBounds();
		final YRectangle otherBounds = source ? request.getTarget().getBounds()
				: request.getSource().getBounds();
		// A split only makes sense when the other end lies outside the group, because the route
		// must then cross the group border.
		if ( boundaryBounds.contains( otherBounds ) ) {
			// the other end lies inside the group node
			return null;
		}

		final ArrayList freeCandidates = new ArrayList();
		final ArrayList blockedCandidates = new ArrayList();
		for ( Iterator it = edgeState.getCandidates( source ).iterator(); it.hasNext(); ) {
			PortCandidate candidate = ( PortCandidate ) it.next();
			if ( isCandidateFree( boundaryBounds, edgeState, candidate, source ) ) {
				freeCandidates.add( candidate );
			}
			else {
				blockedCandidates.add( candidate );
			}
		}

		if ( freeCandidates.isEmpty() ) {
			return null;
		}

		PortCandidate result;
		if ( blockedCandidates.isEmpty() ) {
			// all candidates are free, use the cheapest one
			PortCandidate bestCandidate = ( PortCandidate ) freeCandidates.get( 0 );
			for ( int i = 1; i < freeCandidates.size(); i++ ) {
				PortCandidate candidate = ( PortCandidate ) freeCandidates.get( i );
				if ( bestCandidate.getCost() > candidate.getCost() ) {
					bestCandidate = candidate;
				}
			}
			result = bestCandidate;
		}
		else {
			// restrict the request to the candidates that are not free
			addCandidatesToRequest( request, partitionInfo, blockedCandidates, source );
			return null;
		}

		// An ANY direction cannot be forced, so a concrete side is picked from the relative
		// position of the group and the other end.
		if ( result.getDirection().value() == PortDirections.ANY.value() ) {
			// use any port and determine the direction from the obstacle's positions
			int dir = getDirectionToward( boundaryBounds, otherBounds, 10 );
			if ( dir == -1 ) {
				dir = getDirectionToward( boundaryBounds, otherBounds, 5 );
			}
			if ( dir == -1 ) {
				dir = getDirectionToward( boundaryBounds, otherBounds, 0 );
			}

			result = PortCandidate.createCandidate( result.getXOffset(), result.getYOffset(), //
					PortDirections.fromOrdinal( dir ), result.getCost() );
		}

		// force routing in the given direction
		ArrayList candidates = new ArrayList();
		candidates.add( result );
		addCandidatesToRequest( request, partitionInfo, candidates, source );

		return result;
	}

	/**
	 * Checks whether a candidate is fixed and neither blocked by nor located on the border of the given bounds.
	 * 
	 * @param boundaries the obstacle that bounds the group node of the candidate set.
	 * @param candidateState edge state that owns the candidate.
	 * @param candidate the candidate to check.
	 * @param source <code>true</code> iff, a source port candidate should be determined.
	 * 
	 * @return <code>true</code> iff, the candidate is free; <code>false</code> otherwise.
	 */
	static final boolean isCandidateFree( YRectangle boundaries, EdgeState candidateState, //
			PortCandidate candidate, boolean source ) {
		// Only fixed candidates can be free, because free ones are split at their exact anchor.
		if ( !candidate.isFixed() ) {
			return false;
		}

		if ( PortCandidateUtil.isBlocked( boundaries, candidate ) ) {
			return false;
		}

		if ( isOnRectangleBorder( boundaries, candidateState, candidate, source ) ) {
			return false;
		}

		return true;
	}

	/**
	 * Calculates the anchor point of a candidate at a given obstacle.
	 * 
	 * @param groupBoundary the bounds of the node from which the candidate border starts.
	 * @param portCandidate the candidate to create the anchor for.
	 * @return the anchor point of the candidate at the given boundary.
	 */
	private static YPoint getAnchorPoint( Obstacle groupBoundary, PortCandidate portCandidate ) {
		YRectangle boundingBox = groupBoundary.getBounds();
		// The anchor is the obstacle center plus the candidate offset; a 100 x 40 box at (0, 0)
		// with offset (10, -5) gives (60, 15).
		double anchorX = boundingBox.getX() + boundingBox.getWidth() * 0.5;
		double anchorY = boundingBox.getY() + boundingBox.getHeight() * 0.5;

		return new YPoint(//
				anchorX + portCandidate.getXOffset(), //
				anchorY + portCandidate.getYOffset() );
	}

	/**
	 * Determines a port direction that routes from <code>source</code> toward the <code>target</code> bounding box.
	 * 
	 * @param source the source bounds.
	 * @param target the target bounds.
	 * @param separation the minimum distance between <code>source</code> and <code>target</code> in the returned
	 *           direction.
	 * @return one of the {@link PortDirections} set constants or -1 if none of the directions is applicable.
	 */
	private static int getDirectionToward( YRectangle source, YRectangle target, int separation ) {
		// Directions are tested in the order north, east, south, west, so a target that is both
		// above and to the right yields NORTH.
		if ( target.getY() + target.getHeight() < source.getY() - separation ) {
			return PortDirections.NORTH.value();
		}
		if ( target.getX() > source.getX() + source.getWidth() + separation ) {
			return PortDirections.EAST.value();
		}
		if ( target.getY() > source.getY() + source.getHeight() + separation ) {
			return PortDirections.SOUTH.value();
		}
		if ( target.getX() + target.getWidth() < source.getX() - separation ) {
			return PortDirections.WEST.value();
		}

		return -1;
	}

	/**
	 * Marks the small anchor obstacles inserted for split ports and fixed inner ports.
	 */
	static class ObstacleMarker {
	}
}
