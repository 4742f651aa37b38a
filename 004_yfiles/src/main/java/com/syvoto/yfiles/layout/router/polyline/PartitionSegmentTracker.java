/*
 * Keeps the existing horizontal and vertical segments of edges that the affected-edges data
 * provider does not mark attached to the partition cells they lie in. preparePartition gathers
 * them into runs, onCellCreated hands all of them to the next cell created, onCellSubdivided
 * redistributes a cell's runs among its sub-cells, and onCellFinalized turns each run into an
 * EdgeCellInfo registered with the cell's owner. bundlesByCell holds the runs per cell until
 * cleanup; preparePartition must run first because it creates that map.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.router.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class PartitionSegmentTracker extends GraphPartitionExtensionAdapter {
	private static final double EPSILON = 1e-6d;
	
	/**
	 * Where a run meets a cell border: the edge's direction there and a zero-length interval on
	 * that border, both null for a point inside the cell.
	 */
	private static class CellBoundary {
		final Direction direction;
		final OrthogonalInterval interval;
		
		CellBoundary(final Direction direction, final OrthogonalInterval interval) {
			this.direction = direction;
			this.interval = interval;
		}
	}
	
	/**
	 * A contiguous slice of one edge's segments; offset is the index of segments[0] in the edge's
	 * full segment sequence.
	 */
	private static class EdgeSegmentRun {
		final Edge edge;
		final LineSegment[] segments;
		final int offset;
		
		EdgeSegmentRun(final Edge edge, final LineSegment[] segments, final int offset) {
			this.edge = edge;
			this.segments = segments;
			this.offset = offset;
		}
		
	}
	
	/**
	 * Maps each PartitionCell to a raw List of the EdgeSegmentRuns lying in it.
	 */
	private HashMap bundlesByCell;
	private List pendingBundles;
	
	@Override
	public void cleanup() {
		super.cleanup();
		bundlesByCell = null;
		pendingBundles = null;
	}
	
	/**
	 * Distributes the segment runs of the subdivided <code>cell</code> to the new cells.
	 */
	@Override
	public void onCellSubdivided(final PartitionCell cell, final List<Object> newCells) {
		final List bundles = (List)bundlesByCell.get(cell);
		if (bundles != null) {
			for (Iterator bundleIt = bundles.iterator() ; bundleIt.hasNext() ; ) {
				final EdgeSegmentRun run = (EdgeSegmentRun)bundleIt.next();
				final Edge edge = run.edge;
				PartitionCell currentCell = null;
				int splitStart = 0;
				for (int i = 0; i < run.segments.length; i++) {
					final LineSegment seg = run.segments[i];
					// The first segment always reaches assignSegment since currentCell is null. A
					// later segment ending outside currentCell closes the slice including itself
					// and also opens the next one, so both cells hold it: if s0, s1 end in A and
					// s2, s3 in B, A gets s0..s2 at run.offset and B gets s2..s3 at run.offset +
					// 2.
					if (currentCell != null && !currentCell.getBounds().contains(seg.getSecondEndPoint())) {
						addBundle(currentCell, this.sliceBundle(edge, run, splitStart, i - splitStart + 1));
					} else if (currentCell != null) {
						continue;
					}
					// check the new cells for the one containing the end of the segment.
					currentCell = assignSegment(newCells, seg, currentCell, run.offset + i, edge);
					splitStart = i;
					// No new cell holds the segment's end, so the rest of the run is dropped.
					if (currentCell == null) {
						break;
					}
				}
				if (currentCell != null) {
					final EdgeSegmentRun newRun = sliceBundle(edge, run, splitStart, run.segments.length - splitStart);
					addBundle(currentCell, newRun);
				}
			}
			bundlesByCell.remove(cell);
		}
	}

	/**
	 * Shifts the offset by splitStart so segment indices stay absolute.
	 */
	private EdgeSegmentRun sliceBundle(final Edge edge, final EdgeSegmentRun run,
			final int splitStart, final int length) {
		final LineSegment[] sublist = new LineSegment[length];
		System.arraycopy(run.segments, splitStart, sublist, 0, length);
		final EdgeSegmentRun newRun = new EdgeSegmentRun(edge, sublist, run.offset + splitStart);
		return newRun;
	}

	/**
	 * Returns the new cell holding the segment's second end point, or null; if several do, the
	 * last in newCells order wins and earlier ones get nothing. currentCell is skipped because the
	 * slice just closed already gives it the segment.
	 */
	private PartitionCell assignSegment(final List newCells,
			final LineSegment seg, PartitionCell currentCell, int segmentIndex, Edge edge) {
		// Cells that are only crossed by the segment get it as a run of its own.
		PartitionCell containingCell = null;
		List candidateCells = cellsIntersecting(newCells, seg);
		for (Iterator candCellIt = candidateCells.iterator() ; candCellIt.hasNext() ; ) {
			final PartitionCell candCell = (PartitionCell)candCellIt.next();
			if (candCell.getBounds().contains(seg.getSecondEndPoint())) {
				// The second end point is contained in this bounds. Fits.
				containingCell = candCell;
			} else if (candCell != currentCell) {
				addBundle(candCell, new EdgeSegmentRun(edge, new LineSegment[] {seg}, segmentIndex));
			}
		}
		return containingCell;
	}

	private void addBundle(final PartitionCell cell, final EdgeSegmentRun newRun) {
		List bundles = (List)bundlesByCell.get(cell);
		if (bundles == null) {
			bundles = new ArrayList();
			bundlesByCell.put(cell, bundles);
		}
		bundles.add(newRun);
	}

	private List cellsIntersecting(final List cells, final LineSegment seg) {
		ArrayList intersecting = new ArrayList();
		for (Iterator it = cells.iterator(); it.hasNext();) {
			PartitionCell partitionCell = (PartitionCell) it.next();
			if (seg.intersects(partitionCell.getBounds())) {
				intersecting.add(partitionCell);
			}
		}
		return intersecting;
	}
	
	/**
	 * Adds an edge cell info for each segment run that is assigned to the finalized <code>cell</code>.
	 */
	@Override
	public void onCellFinalized(final PartitionCell cell) {
		final List segmentRuns = (List)bundlesByCell.get(cell);
		
		if (segmentRuns == null || segmentRuns.size() <= 0) {
			return;
		}
		final CellIntervalTracker ift = cell.getOwner();
		for (Iterator runIt = segmentRuns.iterator() ; runIt.hasNext() ; ) {
			final EdgeSegmentRun run = (EdgeSegmentRun)runIt.next();
			final YRectangle bounds = cell.getBounds();
			// A run enters at the start of its first segment and leaves at the end of its last.
			final YPoint first = run.segments[0].getFirstEndPoint();
			final YPoint second = run.segments[run.segments.length - 1].getSecondEndPoint();
			final CellBoundary firstBoundary = computeBoundary(bounds, first, true);
			final CellBoundary secondBoundary = computeBoundary(bounds, second, false);
			ift.addEdgeCellInfo(new EdgeCellInfo(run.edge, 
					cell, 
					firstBoundary.interval,
					secondBoundary.interval,
					firstBoundary.direction,
					secondBoundary.direction,
					run.offset));
		}
	}

	/**
	 * Checks left, right, top, then bottom with EPSILON tolerance, so a corner counts as left or
	 * right. Direction points into the cell for the first point and out of it otherwise, e.g.
	 * RIGHT or LEFT on the left border; the interval collapses to the point's coordinate along the
	 * border.
	 */
	private CellBoundary computeBoundary(final YRectangle bounds, final YPoint p, final boolean first) {
		final double minX = bounds.getX(); 
		final double maxX = minX + bounds.getWidth();
		final double minY = bounds.getY(); 
		final double maxY = minY + bounds.getHeight();
		final double x = p.getX(); 
		final double y = p.getY();
		if (x < minX + EPSILON) {
			// touches the left border
			final Direction direction = first ? Direction.RIGHT : Direction.LEFT;  
			return new CellBoundary(direction, new OrthogonalInterval(y, y, minX, true));
		} else if (x > maxX - EPSILON) {
			// touches the right border
			final Direction direction = first ? Direction.LEFT : Direction.RIGHT;  
			return new CellBoundary(direction, new OrthogonalInterval(y, y, maxX, true));
		} else if (y < minY + EPSILON) {
			// touches the top border
			final Direction direction = first ? Direction.DOWN : Direction.UP;  
			return new CellBoundary(direction, new OrthogonalInterval(x, x, minY, false));
		} else if (y > maxY - EPSILON) {
			// touches the bottom border
			final Direction direction = first ? Direction.UP : Direction.DOWN;  
			return new CellBoundary(direction, new OrthogonalInterval(x, x, maxY, false));
		}
		return new CellBoundary(null, null);
	}

	/**
	 * Assigns the collected segment runs to the next created <code>cell</code>.
	 */
	@Override
	public void onCellCreated(final PartitionCell cell) {
		// Only the first cell created after preparePartition takes the pending runs; nulling the
		// field keeps later cells from sharing that list.
		if (pendingBundles != null) {
			bundlesByCell.put(cell, pendingBundles);
			pendingBundles = null;
		}
	}
	
	/**
	 * Collects the segment runs of all edges that are not routed if not all edges are routed.
	 */
	@Override
	public void preparePartition(final PathSearchConfiguration configuration, final GraphPartition partition) {
		super.preparePartition(configuration, partition);
		
		final LayoutGraph graph = configuration.getGraph();
		bundlesByCell = new HashMap();
		IDataProvider edgesToRouteDp = graph.getDataProvider(configuration.getEdgeRouter().getAffectedEdgesDpKey());
		Scope scope = configuration.getEdgeRouter().getScope();
		// With ROUTE_ALL_EDGES or no affected-edges provider, nothing is collected.
		if ((byte) scope.value() == (byte) Scope.ROUTE_ALL_EDGES.value() || edgesToRouteDp == null) {
			return;
		}
		pendingBundles = new ArrayList();
		for (final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
			final Edge edge = ec.edge();
			if (edgesToRouteDp.getBool(edge)) {
				continue;
			}
			
			final ILineSegmentCursor lsc = graph.getPath(edge).lineSegments();
			
			// An orthogonal path becomes one run of all its segments at offset 0; otherwise each
			// horizontal or vertical segment becomes its own run at its path index, and sloped
			// ones are left out.
			if (EdgeRouter.hasOrthogonalShape(edge, graph)) {
				final LineSegment[] lsa 
					= EdgeRouter.getPathSegments(edge, graph);
				pendingBundles.add(new EdgeSegmentRun(edge, lsa, 0));
				continue;
			}
			
			for (int i = 0; lsc.ok(); lsc.next(), i++) {
				final LineSegment seg = lsc.lineSegment();

				if (EdgeRouter.isHorizontal(seg) || EdgeRouter.isVertical(seg)) {
					pendingBundles.add(new EdgeSegmentRun(edge, new LineSegment[] {seg}, i));
				}
			}
		}
	}
}
