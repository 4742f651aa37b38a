package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.Collection;
import java.util.List;

/**
 *	This extension adds the port violation penalty to the path search costs of
 *	paths that do not start or end at a port candidate of the current edge.
 *	Partition cells of port candidates that lie outside the source or target node
 *	are registered as additional source or target cells.
 */
class cb extends PathSearchExtension implements IEnterIntervalCalculator {
	private static final boolean penalizePorts = true;
	private static final boolean ignorePorts = false;

	private final static double tolerance = 1e-6;

	private EdgePortCandidates portCandidates;
	private boolean hasSourcePortCandidates;
	private boolean hasTargetPortCandidates;
	private List<Object> targetPortCandidates;
	private double portViolationPenalty;

	/** temporary member, used in calculateCosts */
	private boolean sourcePortPending;

	/**
	 * Determines whether port-violation penalty costs should be calculated on the
	 * current path search.
	 */
	private boolean portPenaltyActive;

	@Override
	protected void initialize(PathSearchConfiguration configuration) {
		super.initialize(configuration);
		configuration.getGraph().addDataProvider(j.b, Maps.createHashedNodeMap());
	}

	@Override
	protected void cleanUp() {
		getConfiguration().getGraph().removeDataProvider(j.b);
		super.cleanUp();
		portCandidates = null;
		targetPortCandidates = null;
	}

	@Override
	protected void initializeCurrentEdge(PathSearchContext context) {
		super.initializeCurrentEdge(context);

		Edge edge = context.getCurrentEdge();
		LayoutGraph layoutGraph = getConfiguration().getGraph();

		// check whether port costs should be counted
		portViolationPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getPortViolationPenalty();
		// A zero or negative penalty turns the extension off for this edge, and portCandidates and
		// targetPortCandidates keep their values from the previous edge.
		if (portViolationPenalty <= 0) {
			portPenaltyActive = ignorePorts;
			return;
		}

		// Fetched only for edges with a positive penalty; later code reads it only after checking
		// portPenaltyActive.
		portCandidates = getConfiguration().getState(edge);

		// check whether the edge has port candidates at all.
		portCandidates.reset();
		Collection sourceCandidates = portCandidates.getCandidates(true);
		hasSourcePortCandidates = sourceCandidates != null && !sourceCandidates.isEmpty();
		Collection targetCandidates = portCandidates.getCandidates(false);
		hasTargetPortCandidates = targetCandidates != null && !targetCandidates.isEmpty();

		portPenaltyActive = hasSourcePortCandidates || hasTargetPortCandidates;
		if (!portPenaltyActive) {
			// no explicit configuration for this edge. nothing to do !
			return;
		}

		// add all partition cells that do not contain the source node,
		// but contain some source port candidates as source cells for the
		// path search
		List srcCandidates = portCandidates.getSpecifiedCandidates(true);
		if (srcCandidates.size() > 0) {
			addPortCells(layoutGraph, edge, srcCandidates, true);
		}

		// the same for the target...
		targetPortCandidates = portCandidates.getSpecifiedCandidates(false);
		// targetPortCandidates is set only when port penalties are active, so the removal code in
		// cancelCurrentEdge and finalizeCurrentEdge checks portPenaltyActive first.
		if (targetPortCandidates.size() > 0) {
			addPortCells(layoutGraph, edge, targetPortCandidates, false);

			// also, register for the special target initialization
			context.getPathSearch().addAdditionalEnterIntervalCalculator(this);
		}
	}

	/**
	 * Registers the partition cells at the given port candidates that lie outside
	 * the node as source or target cells of the path search.
	 *
	 * @param graph
	 * @param edge
	 * @param portCandidateList
	 * @param isSourcePort
	 */
	private void addPortCells(LayoutGraph graph, Edge edge, List<Object> portCandidateList, boolean isSourcePort) {

		INodeLayout nl = graph.getNodeLayout(isSourcePort ? edge.source() : edge.target());

		// create a marginalized node rectangle to check whether port candidate is inside node
		YRectangle rect = new YRectangle(nl.getX() - tolerance, nl.getY() - tolerance,
										 nl.getWidth() + 2 * tolerance, nl.getHeight() + 2 * tolerance);
		for (Object pco : portCandidateList) {
			PortCandidate pc = (PortCandidate) pco;

			YPoint p = portCandidates.getAbsolutePoint(pc, isSourcePort);

			// only outsiders are interesting for path search input
			if (!YRectangle.contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), p.getX(), p.getY(), true)) {
				// register the partition cells at the location of the candidate
				YRectangle r = new YRectangle(p.getX() - tolerance, p.getY() - tolerance, 2 * tolerance, 2 * tolerance);
				Collection cells = getConfiguration().getEdgeRouter().getPartition().getCells(r);

				for (Object cello : cells) {
					PartitionCell cell = (PartitionCell) cello;
					if (isSourcePort) {
						getContext().addSourceCell(cell);
					} else {
						getContext().addTargetCell(cell);
					}
				}
			}
		}
	}

	@Override
	protected void cancelCurrentEdge(PathSearchContext context) {
		super.cancelCurrentEdge(context);

		//deregister the enter interval calculator
		if (portPenaltyActive && targetPortCandidates.size() > 0) {
			context.getPathSearch().removeAdditionalEnterIntervalCalculator(this);
		}
	}

	@Override
	protected void finalizeCurrentEdge(PathSearchContext context) {
		super.finalizeCurrentEdge(context);

		//deregister the enter interval calculator
		if (portPenaltyActive && targetPortCandidates.size() > 0) {
			context.getPathSearch().removeAdditionalEnterIntervalCalculator(this);
		}
	}

	@Override
	void b(CellEntrance entrance, PartitionCell cell, OrthogonalInterval[] enterIntervals, EdgeCellInfo[] infos, double[] costs, double[] previousCosts) {

		if (!portPenaltyActive) {
			// Both penalty entries are still reported as zero so that every search reports the
			// same cost components.
			c("source port penalty", 0, ignorePorts);
			c("target port penalty", 0, ignorePorts);
			return;
		}

		// the source port penalty applies as long as the path has only passed source cells
		sourcePortPending = hasSourcePortCandidates;
		CellEntrance pe = entrance;
		while (sourcePortPending && (pe != null)) {
			sourcePortPending = getContext().isSourceCell(pe.getCell());
			pe = pe.getPreviousEntrance();
		}

		// sourcePortPending must be set before delegating, because the per-interval calculateCosts
		// calls made from here read it.
		super.b(entrance, cell, enterIntervals, infos, costs, previousCosts);
	}

	@Override
	protected double calculateCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval interval, EdgeCellInfo info, double shortestPathCosts) {
		PartitionCell scell = entrance.getCell();

		double penalty = 0;
		// The penalty starts at the full port violation penalty and drops to the cheapest matching
		// candidate cost. With a penalty of 10 and candidates costing 3 and 7 it is 3; with no
		// matching candidate it stays 10.
		if (sourcePortPending) {
			penalty = portViolationPenalty;
			List candidates = portCandidates.getCandidates(scell, cell, interval, true);
			for (Object candidate1 : candidates) {
				PortCandidate candidate = (PortCandidate) candidate1;
				penalty = Math.min(penalty, candidate.getCost());
			}
		}
		b("source port penalty", penalty, false);

		// don't bother with target port penalty when the source port penalty already exceeds the shortest path costs.
		if (penalty > shortestPathCosts) {
			return penalty;
		}

		// the target port penalty applies when the path enters the target cells
		double targetPenalty = 0;
		// The target penalty is charged once, on the step from a non-target cell into a target
		// cell, not on moves between target cells.
		if (hasTargetPortCandidates && !getContext().isTargetCell(scell) && getContext().isTargetCell(cell)) {
			targetPenalty = portViolationPenalty;
			List candidates = portCandidates.getCandidates(scell, cell, interval, false);
			for (Object candidate1 : candidates) {
				PortCandidate candidate = (PortCandidate) candidate1;
				targetPenalty = Math.min(targetPenalty, candidate.getCost());
			}
		}
		b("target port penalty", targetPenalty, false);

		return penalty + targetPenalty;
	}

	////////////////////////////////////////////////////
	// implementation of IEnterIntervalCalculator
	////////////////////////////////////////////////////

	@Override
	public void appendEnterIntervals(CellEntrance entrance, PartitionCell cell, OrthogonalInterval enterInterval, List<Object> results,
									 PathSearchContext context) {
		// look whether the target candidates that were outside the cell can now be considered.

		if (targetPortCandidates.size() > 0 && context.isTargetCell(cell)) {
			List candidates = portCandidates.getCandidates(targetPortCandidates, entrance.getCell(), cell, false);
			for (Object candidate1 : candidates) {
				PortCandidate candidate = (PortCandidate) candidate1;
				YPoint port = portCandidates.getAbsolutePoint(candidate, false);
				// A vertical enter interval runs along y, so the port's y coordinate is compared;
				// a horizontal one uses x.
				double portPos = enterInterval.isVertical() ? port.getY() : port.getX();
				if (enterInterval.getRange().contains(portPos)) {
					// The result is a single-point interval at the candidate position on the same
					// border line, which makes the path enter exactly at the port.
					results.add(new OrthogonalInterval(
							portPos, portPos, enterInterval.getLocation(), enterInterval.isVertical()));
				}
			}
		}
	}

	/**
	 * Calculates the start costs for the given start entrance.
	 * @param entrance an intermediate start entrance
	 * @return the path costs
	 */
	@Override
	protected double calculateStartEntranceCost(CellEntrance entrance) {
		if (!portPenaltyActive) {
			return 0d;
		}

		CellEntrance prev = entrance.getPreviousEntrance();
		double result = 0;
		// A start entrance whose predecessor is a source cell leaves through an added source port
		// cell, so it pays the same minimum of the penalty and the candidate costs as in
		// calculateCosts.
		if (prev != null && hasSourcePortCandidates && getContext().isSourceCell(prev.getCell())) {
			result = portViolationPenalty;
			PartitionCell src = prev.getCell();
			PartitionCell dst = entrance.getCell();
			List candidates = portCandidates.getCandidates(src, dst, entrance.getEnterInterval(), true);
			for (Object candidate1 : candidates) {
				PortCandidate candidate = (PortCandidate) candidate1;
				result = Math.min(result, candidate.getCost());
			}
		}
		return result;
	}

	/**
	 * Appends the additional start entrances configured by this instance.
	 */
	@Override
	protected void appendStartEntrances(List<Object> queue) {
		if (!portPenaltyActive) {
			return;
		}

		List srcCandidates = portCandidates.getSpecifiedCandidates(true);
		if (srcCandidates.isEmpty()) {
			return;
		}

		PathSearchContext context = getContext();
		int len = context.sourceCellCount();
		for (int i = 0; i < len; i++) {
			PartitionCell cell = context.getSourceCell(i);
			// This synthetic entrance into the source cell is the predecessor of every start
			// entrance created below, so calculateStartEntranceCost can see where the path began.
			CellEntrance ip = new CellEntrance(cell);

			// get start entrances for all neighbor cells of source cells that are not part of the source cells
			List neighbors = getConfiguration().getEdgeRouter().getPartition().getNeighbors(cell);
			for (Object neighbor1 : neighbors) {
				PartitionCell neighbor = (PartitionCell) neighbor1;
				// Neighbors that are source cells themselves are skipped, so start entrances only
				// cross the border out of the source region.
				if (!context.isSourceCell(neighbor)) {
					OrthogonalInterval is = PathSearch.b(cell, neighbor);

					//check all suitable candidates
					List candidates = portCandidates.getCandidates(srcCandidates, cell, neighbor, true);
					for (Object candidate1 : candidates) {
						PortCandidate pc = (PortCandidate) candidate1;

						YPoint port = portCandidates.getAbsolutePoint(pc, true);
						double portPos = is.isVertical() ? port.getY() : port.getX();
						// Only candidates whose coordinate lies within the shared border become
						// start entrances; the others do not meet this neighbor.
						if (is.getRange().contains(portPos)) {

							Direction enterDirection = PathSearch.b(ip, neighbor);
							OrthogonalInterval ni = new OrthogonalInterval(
									portPos, portPos, is.getLocation(), is.isVertical());

							CellEntrance e = new CellEntrance(neighbor);
							e.setEnterDirection(enterDirection);
							e.setEnterInterval(ni);
							e.setPreviousEntrance(ip);
							queue.add(e);
						}
					}
				}
			}
		}
	}

	@Override
	protected void finalizePathSearchResult(PathSearchResult result) {
		super.finalizePathSearchResult(result);

		IEdgeCursor ec = getContext().getEdges();
		while (ec.ok()) {
			Edge edge = ec.edge();
			Path path = result.getPath(edge);
			if (path != null) {
				// Port candidates are looked up again for each edge, because this runs over all
				// edges of the context and not just the current one.
				EdgePortCandidates candidates = getConfiguration().getState(edge);
				candidates.restrictCandidates(path, true);
				candidates.restrictCandidates(path, false);
				setStrongPorts(path, candidates, true);
				setStrongPorts(path, candidates, false);
			}
			ec.next();
		}
	}

	private void setStrongPorts(Path path, EdgePortCandidates candidates, boolean isSource) {
		List cs = candidates.getCandidates(path, isSource);
		if (cs.size() > 0) {
			List<PortCandidate> strongCandidates = EdgePortCandidates.getFixedCandidates(cs);
			// Only the first strong candidate is used; when there is none, no strong port is set.
			PortCandidate candidate = (strongCandidates.size() > 0) ? strongCandidates.get(0) : null;
			if (candidate != null) {
				YPoint strongPort = candidates.getAbsolutePoint(candidate, isSource);
				EdgeInfo info = getContext().getPathSearchResult().getEdgeInfo(path.getEdge());
				if (isSource) {
					info.setStrongSourcePort(strongPort);
				} else {
					info.setStrongTargetPort(strongPort);
				}
			}
		}
	}
}
