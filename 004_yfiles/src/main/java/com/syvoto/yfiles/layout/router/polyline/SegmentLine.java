/*
 * Splits edges that share a segment index into bundles whose segments may run side by side, then
 * passes bundled edges on to the next index. split builds candidate bundles from the edges'
 * location ranges and costs them, then repeatedly takes the cheapest, ties its segments to one
 * SegmentGroup, strips its edges from the other candidates and yields a child SegmentLine for the
 * following segment. Each SegmentBundle records its range in the owning line's usedIntervals.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class SegmentLine {
	/**
	 * edgeList keeps insertion order; edgeSet lets addEdge skip duplicates.
	 */
	static class SegmentBundle {
		private static final double PENALTY = 1.0d;
		private static final double MAX_GAP = 5.0d;
		
		private final SegmentLine owner;
		
		YList edgeList;
		Set<Object> edgeSet;
		Interval range;
		double cost;

		SegmentBundle(final SegmentLine owner, final EdgeInfo edgeInfo) {
			this.owner = owner;
			this.edgeList = new YList();
			this.edgeSet = new HashSet<Object>();
			this.edgeList.add(edgeInfo);
			this.edgeSet.add(edgeInfo);
			this.range = edgeInfo.getSegmentInfo(this.owner.segmentIndex).getLocationRange();
			this.owner.usedIntervals.add(this.range);
		}

		/**
		 * Unites b1's edges, then b2's, over the given range; both callers pass the intersection
		 * of the two bundles' ranges.
		 */
		SegmentBundle(final SegmentLine owner, SegmentBundle b1, SegmentBundle b2, final Interval range) {
			this.owner = owner;
			this.edgeList = new YList(b1.edgeList);
			this.edgeSet = new HashSet<Object>(b1.edgeSet);
			this.addEdges(b2.edgeList);
			this.range = range;
			this.owner.usedIntervals.add(this.range);
		}

		public void addEdge(final EdgeInfo edgeInfo) {
			if (this.edgeSet.add(edgeInfo)) {
				this.edgeList.add(edgeInfo);
			}
		}

		public void addEdges(final YList edgeList) {
			for (EdgeInfo edgeInfo : (List<EdgeInfo>) (List) edgeList) {
				this.addEdge(edgeInfo);
			}
		}

		public void absorb(SegmentBundle b) {
			// absorb bundle b by moving all its edges to this bundle.
			this.edgeList.splice(b.edgeList);
			this.edgeSet.addAll(b.edgeSet);
		}

		public double getCost() {
			return this.cost;
		}

		/**
		 * Lower is better. On a line of 4 edges, term (1) gives (4/2 - 1) * 5 = 5 for a bundle of
		 * 2 and 0 for all 4, so size dominates; the grid penalty and the alignment term separate
		 * bundles of equal size.
		 */
		final void updateCost() {
			double result = 0;
			final double l = this.edgeList.size();
			// (1) cost increases if the size of the bundle is lower than the number of edges
			//     arriving at the line at this point.
			result += (((this.owner.edges.size() / l) - 1) * MAX_GAP);
			// (2) cost increases if there is a grid and the bundle
			//     range is not aligned with it.
			if (this.owner.grid != null) {
				if (!this.owner.grid.isAligned(this.range, this.owner.vertical)) {
					result += PENALTY;
				}
			}
			// (3) cost increases if one of the edges is not aligned at the border of the range
			//     while its preferred alignment suggests this.
			double x = 0.0d;
			for (Iterator it = this.edgeList.iterator(); it.hasNext();) {
				final SegmentInfo segmentInfo = ((EdgeInfo) it.next()).getSegmentInfo(this.owner.segmentIndex);
				final Interval locationRange = segmentInfo.getLocationRange();
				
				// Zero-size ranges are skipped, avoiding division by zero; otherwise a distanceTo
				// result of 4 in a range of size 10 adds 0.4. Alignments other than MIN and MAX
				// add nothing.
				if (locationRange.getSize() != 0) {
					final byte alignment = (byte) segmentInfo.getPreferredAlignment().value();
					if (alignment == (byte) Alignment.MIN.value()) {
						x += this.range.distanceTo(locationRange.getMin()) / locationRange.getSize();
					} else if (alignment == (byte) Alignment.MAX.value()) {
						x += this.range.distanceTo(locationRange.getMax()) / locationRange.getSize();
					}
				}
			}
			// The mean is taken over every edge of the bundle, skipped ones included.
			x = x / this.edgeList.size();
			result += x;
			this.cost = result;
		}

		/**
		 * Returns true once the bundle is empty, leaving edgeSet and cost as they are since the
		 * caller drops it; otherwise the cost is recomputed, as term (1) grows when the bundle
		 * shrinks.
		 */
		public boolean removeEdges(final YList edges) {
			edgeList.removeAll(edges);
			if (edgeList.size() == 0) {
				return true;
			}
			edgeSet.removeAll(edges);
			updateCost();
			return false;
		}
		
	}
	
	final List<Object> edges; 
	final int segmentIndex;
	/**
	 * Ranges of all bundles built for this line; mergeCells skips an intersection already recorded
	 * here.
	 */
	final HashSet usedIntervals;
	final boolean vertical;
	final Grid grid;
	
	SegmentLine(List<Object> edges, final int segmentIndex, Grid grid) {
		this.usedIntervals = new HashSet();
		this.edges = edges;
		this.segmentIndex = segmentIndex;
		this.grid = grid;
		// The first edge's orientation stands for the whole line, so edges must not be empty.
		this.vertical = ((EdgeInfo) edges.get(0)).getSegmentInfo(segmentIndex).isVertical();
	}
	
	YList split() {
		final YList result = new YList();
		final YList segmentBundles = buildCellList();
		
		// maps each edge to the list cells of all bundles that contain it
		final HashMap edgeToCells = new HashMap();
		// Costs every bundle and maps each EdgeInfo to the list cells of all bundles holding it.
		for (ListCell segmentBundleCell = segmentBundles.firstCell(); segmentBundleCell != null; segmentBundleCell = segmentBundleCell.succ()) {
			final SegmentBundle b = (SegmentBundle) segmentBundleCell.getInfo();
			b.updateCost();
			for (Iterator it = b.edgeList.iterator(); it.hasNext();) {
				final EdgeInfo edgeInfo = (EdgeInfo) it.next();
				final List edgeCells;
				if (edgeToCells.containsKey(edgeInfo)) {
					edgeCells = (List) edgeToCells.get(edgeInfo);
				} else {
					edgeCells = new YList();
					edgeToCells.put(edgeInfo, edgeCells);
				}
				edgeCells.add(segmentBundleCell);
			}
		}
		
		// repeatedly take the cheapest bundle and continue with its edges on the next segment
		while (segmentBundles.size() > 0) {
			final ListCell cheapestBundleCell = findCheapestCell(segmentBundles);
			final SegmentBundle b = (SegmentBundle) cheapestBundleCell.getInfo();
			segmentBundles.removeCell(cheapestBundleCell);
			final SegmentLine childGroup = buildChildGroup(b, segmentBundles, edgeToCells);
			if (childGroup != null) {
				result.add(childGroup);
			}
		}
		return result;
	}
	
	/**
	 * For a bundle of several edges, one new SegmentGroup over b.range collects their segment
	 * infos and the EdgeCellInfo enter and exit intervals at this index; a single-edge bundle gets
	 * no group and no child. Then b's edges leave every other bundle holding them, and emptied
	 * bundles leave the list, so no later pick repeats an edge of b.
	 */
	private SegmentLine buildChildGroup(final SegmentBundle b, final YList segmentBundles, final HashMap edgeToCells) {
		final Set addedCells = new HashSet();
		// cells of other bundles that share an edge with b
		final List result = new ArrayList();
		final List childEdgeInfos = new ArrayList();
		final List infos = new ArrayList(5);
		final SegmentGroup segmentGroup = new SegmentGroup(b.range, infos);
		for (Iterator edgeIt = b.edgeList.iterator(); edgeIt.hasNext();) {
			final EdgeInfo edgeInfo = (EdgeInfo) edgeIt.next();
			final SegmentInfo segmentInfo = edgeInfo.getSegmentInfo(this.segmentIndex);
			if (b.edgeList.size() > 1) {
				infos.add(segmentInfo);
				segmentInfo.setSegmentGroup(segmentGroup);
				for (final EdgeCellInfo edgeCellInfo : (List<EdgeCellInfo>) (List) edgeInfo.getEdgeCellInfos()) {
					if (edgeCellInfo.getEnterInterval() != null && edgeCellInfo.getEnterSegmentIndex() == this.segmentIndex) {
						edgeCellInfo.setEnterSegmentGroup(segmentGroup);
					}
					if (edgeCellInfo.getExitInterval() != null && edgeCellInfo.getExitSegmentIndex() == this.segmentIndex) {
						edgeCellInfo.setExitSegmentGroup(segmentGroup);
					}
				}
				// Only edges with a segment after this index continue.
				if (edgeInfo.segmentCount() > this.segmentIndex + 1) {
					childEdgeInfos.add(edgeInfo);
				}
			}
			final List edgeCells = (List) edgeToCells.get(edgeInfo);
			for (final ListCell segmentBundleCell : (List<ListCell>) edgeCells) {
				if (segmentBundleCell.getInfo() != b && addedCells.add(segmentBundleCell)) {
					result.add(segmentBundleCell);
				}
			}
		}
		if (segmentGroup.getSegmentInfos().size() > 0) {
			segmentGroup.update();
		}
		for (int i = 0; i < result.size(); i++) {
			final ListCell c = (ListCell) result.get(i);
			final boolean remove = ((SegmentBundle) c.getInfo()).removeEdges(b.edgeList);
			if (remove) {
				segmentBundles.removeCell(c);
			}
		}
		// A child line needs two or more edges to bundle.
		if (childEdgeInfos.size() <= 1) {
			return null;
		}
		return new SegmentLine(childEdgeInfos, this.segmentIndex + 1, this.grid);
	}
	
	/**
	 * Edges heading like the first edge's segment and the others are sorted and grouped apart,
	 * then merged; the first list always holds at least the first edge.
	 */
	private YList buildCellList() {
		final ArrayList sameDirection = new ArrayList(this.edges.size());
		final ArrayList oppositeDirection = new ArrayList(this.edges.size());
		Direction refDirection = null;
		for (final EdgeInfo ei : (List<EdgeInfo>) (List) this.edges) {
			final SegmentInfo si = ei.getSegmentInfo(this.segmentIndex);
			final Direction direction = si.getDirection();
			if (refDirection == null) {
				refDirection = direction;
			}
			if (refDirection == direction) {
				sameDirection.add(ei);
			} else {
				oppositeDirection.add(ei);
			}
		}
		final Comparator lrc = new LocationRangeComparator(this);
		Comparators.sort(sameDirection, lrc);
		Comparators.sort(oppositeDirection, lrc);
		
		return mergeCells(groupByLocation(sameDirection), groupByLocation(oppositeDirection));
	}
	
	/**
	 * Sorted equal ranges are adjacent and form one bundle. Then each bundle is checked against
	 * all earlier ones: inside an earlier range it also takes that bundle's edges; on a partial
	 * overlap a kernel bundle over the intersection is added unless a later bundle already has
	 * that range.
	 */
	private YList groupByLocation(final ArrayList edges) {
		final YList result = new YList();
		SegmentBundle lastBundle = null;
		for (int i = 0; i < edges.size(); i++) {
			final EdgeInfo edgeInfo = (EdgeInfo) edges.get(i);
			if (lastBundle == null || !lastBundle.range.hasSameRange(edgeInfo.getSegmentInfo(segmentIndex).getLocationRange())) {
				lastBundle= new SegmentBundle(this, edgeInfo);
				result.add(lastBundle);
			} else {
				lastBundle.addEdge(edgeInfo);
			}
		}
		
		for (ListCell bCell1 = result.firstCell(); bCell1 != null; bCell1 = bCell1.succ()) {
			final SegmentBundle bundle = (SegmentBundle) bCell1.getInfo();
			final Interval intervalOfBundle = bundle.range;
			ListCell currCell = result.firstCell();
			while (currCell != bCell1) {
				final SegmentBundle segectIntervalBundle = (SegmentBundle) currCell.getInfo();
				final Interval segectInterval = segectIntervalBundle.range;
				if (intervalOfBundle.coveredBy(segectInterval)) {
					bundle.addEdges(segectIntervalBundle.edgeList);
				} else if (intervalOfBundle.intersects(segectInterval, 1e-6)) {
					final Interval interval = Interval.calculateIntersection(intervalOfBundle, segectInterval);
					boolean contains = false;
					ListCell cell2 = bCell1.succ();
					while (cell2 != null) {
						final Interval cell2Interval = ((SegmentBundle) cell2.getInfo()).range;
						// The scan stops at the first later bundle starting after the intersection
						// or ending before it, and the kernel is inserted there.
						if (cell2Interval.getMin() > interval.getMin() + 1e-6) {
							break;
						}
						if (cell2Interval.getMax() < interval.getMax() - 1e-6) {
							break;
						}
						if (cell2Interval.hasSameRange(interval)) {
							contains = true;
							break;
						}
						cell2 = cell2.succ();
					}
					if (!contains) {
						final SegmentBundle kernelBundle = new SegmentBundle(this, bundle, segectIntervalBundle, interval);
						if (cell2 == null) {
							result.addLast(kernelBundle);
						} else {
							result.insertBefore(kernelBundle, cell2);
						}
					}
				}
				currCell = currCell.succ();
			}
		}
		return result;
	}
	
	/**
	 * Walks opposite-direction bundles b2 and same-direction bundles b3, both from the back. Equal
	 * ranges fold b2 into b3 and drop b2; b2 inside b3 takes b3's edges and is kept; b3 inside b2
	 * takes b2's edges and the walk goes on; a partial overlap adds an intersection bundle; a b2
	 * that passes the front of cells1 is kept. The same-direction bundles follow at the end.
	 */
	private YList mergeCells(final YList cells1, final YList cells2) {
		YList mergedCells = new YList();
		for (ListCell bCell2 = cells2.lastCell(); bCell2 != null; bCell2 = bCell2.pred()) {
			final SegmentBundle b2 = (SegmentBundle) bCell2.getInfo();
			final Interval b2Interval = b2.range;
			ListCell bCell1 = cells1.lastCell();
			while (bCell1 != null) {
				final SegmentBundle b3 = (SegmentBundle) bCell1.getInfo();
				final Interval b3Interval = b3.range;
				if (b3Interval.hasSameRange(b2Interval)) {
					b3.absorb(b2);
					break;
				}
				if (b2Interval.coveredBy(b3Interval)) {
					b2.addEdges(b3.edgeList);
					mergedCells.add(b2);
					break;
				}
				if (b3Interval.coveredBy(b2Interval)) {
					b3.addEdges(b2.edgeList);
				} else if (b3Interval.intersects(b2Interval, 1e-6)) {
					final Interval intersection = Interval.calculateIntersection(b3Interval, b2Interval);
					if (!this.usedIntervals.contains(intersection)) {
						mergedCells.add(new SegmentBundle(this, b3, b2, intersection));
					}
				}
				bCell1 = bCell1.pred();
				if (bCell1 == null) {
					mergedCells.add(b2);
				}
			}
		}
		mergedCells.splice(cells1);
		return mergedCells;
	}
	
	/**
	 * Ties keep the earliest cell since only a strictly lower cost replaces it.
	 */
	private ListCell findCheapestCell(final YList cells) {
		double lowestCost = Double.MAX_VALUE;
		ListCell bestCell = null;
		for (ListCell c = cells.firstCell(); c != null; c = c.succ()) {
			final double cost = ((SegmentBundle) c.getInfo()).getCost();
			if (cost < lowestCost) {
				lowestCost = cost;
				bestCell = c;
			}
		}
		return bestCell;
	}
	
	/**
	 * Start ascending, then end descending, so wider ranges come first among equal starts.
	 */
	private final static class LocationRangeComparator implements Comparator<Object> {
		private final SegmentLine owner;
		
		public LocationRangeComparator(SegmentLine owner) {
			this.owner = owner;
		}

		@Override
        public final int compare(final Object o1, final Object o2) {
			final EdgeInfo ei1 = (EdgeInfo)o1;
			final EdgeInfo ei2 = (EdgeInfo)o2;
			final Interval si1 = ei1.getSegmentInfo(this.owner.segmentIndex).getLocationRange();
			final double min1 = si1.getMin();
			final Interval si2 = ei2.getSegmentInfo(this.owner.segmentIndex).getLocationRange();
			final double min2 = si2.getMin();
			if (min1 < min2) return -1;
			if (min1 > min2) return 1;
			final double max1 = si1.getMax();
			final double max2 = si2.getMax();
			if (max1 > max2) return -1;
			if (max1 < max2) return 1;
			return 0;
		}
	}
}
