/*
 * Works out whether the labels of one edge at a node fit on a horizontal stretch of that edge, and
 * where they go there. The constructor gathers the node's labels, runs computeLabelBox to fill
 * labelOffsets and size a LabelBox, and sets placed from the span, the along-edge mask and the box
 * size. The caller then passes sorted slot x-coordinates to findSlot, which sets labelX. It then
 * calls applyBaseY, which sets baseY and writes each label's location from the stored offsets.
 * applyBaseY reads labelX, so it must come after a findSlot that returned true.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

class EdgeLabelPlacement {
	private final u labelContext;
	
	private final LabelBox labelBox;
	private final double sourceX;
	private final double targetX;
	private double labelX;
	private double baseY;
	
	/**
	 * Maps each label to its offset from the box corner (labelX, baseY); computeLabelBox fills it
	 * and applyLabelLocations reads it.
	 */
	private final SimpleMap labelOffsets;
	private final ArrayList labels;
	private final LayoutGraph graph;
	private boolean placed;
	private final Node node;

	private double labelMargin;
	private double labelGap;

	EdgeLabelPlacement(
		final Node node,
		final ILayoutDataProvider layoutDataProvider,
		final YPoint sourceLocation,
		final YPoint targetLocation,
		final boolean reversed,
		final u labelContext,
		final Edge edge) {
		this.graph = (LayoutGraph) node.getGraph();
		this.labelContext = labelContext;
		// Without a label context, the margin and the gap between labels both default to 10.
		labelMargin = labelContext == null ? 10 : labelContext.f();
		labelGap = labelContext == null ? 10 : labelContext.b();
		this.node = node;
		this.labelOffsets = new SimpleMap();
		final IDataProvider labelDataProvider = labelContext == null ? null : labelContext.e();
		// With no data provider the list is empty, so the box width is 0 and placed ends up false.
		this.labels = labelDataProvider == null ? new ArrayList() : (ArrayList) labelDataProvider.get(node);
		final boolean reversedEdge = EdgeLabelPlacement.hasReversedEdge(node, layoutDataProvider);
		boolean movesLeft = sourceLocation.x < targetLocation.x;
		labelBox = computeLabelBox(reversedEdge, movesLeft, edge, layoutDataProvider);

		// Uses AT_TARGET when reversedEdge equals reversed, otherwise AT_SOURCE; the labels'
		// combined mask must share a bit with it.
		byte placeAlongEdgeMaskTemp = (byte) (reversedEdge == reversed ? LabelPlacements.AT_TARGET : LabelPlacements.AT_SOURCE).value();

		// The span must strictly exceed width plus two margins: width 30 and margin 10 need more
		// than 50, so 60 passes and 50 fails.
		double requiredDistance = labelBox.getWidth() + 2 * labelMargin;
		this.placed = Math.abs(sourceLocation.x - targetLocation.x) > requiredDistance
					&& allowsPlacement(placeAlongEdgeMaskTemp)
					&& !isAngleRelativeToFlow()
					&& labelBox.getTotalExtent() > 0
					&& labelBox.getWidth() > 0;
		// The ends are swapped when reversed, so findSlot always walks from sourceX towards
		// targetX.
		sourceX = reversed ? sourceLocation.x : targetLocation.x;
		targetX = reversed ? targetLocation.x : sourceLocation.x;
	}

	void discardPlacement() {
		placed = false;
	}

	public boolean isPlaced() {
		return placed;
	}

	public Node getNode() {
		return node;
	}

	// Looks for a gap between the sorted slot coordinates, walking from sourceX towards targetX,
	// that is wide enough for the labels plus margins.
	public boolean findSlot(final double[] slots) {
		double requiredDistance = labelBox.getWidth() + 2 * labelMargin;
		// slots must be sorted ascending for the binary search.
		boolean ab = NodeDataType.c();
		int sourceIndex = Arrays.binarySearch(slots, sourceX);
		// A negative result encodes the insertion point as -(point)-1; for slots {0,40,100} and
		// sourceX 10 it is -2, so i0 is 1.
		int i0 = sourceIndex < 0 ? -sourceIndex - 1 : sourceIndex;
		double lastX = sourceX;
		if (sourceX < targetX) {
			for (int i = i0; i < slots.length; i++) {
				double slotX = slots[i];
				if (ab) {
					if (slotX >= targetX) {
						labelX = lastX + labelMargin;
						return true;
					}
					return false;
				}
				// Slots at or past targetX lie beyond the segment, so only the final gap to
				// targetX remains to test.
				if (slotX >= targetX) {
					break;
				}
				if (slotX - lastX >= requiredDistance) {
					labelX = lastX + labelMargin;
					return true;
				}
				lastX = slotX;
			}
			// The walk ran out of slots inside the segment, so this tests the last gap up to
			// targetX. Example: sourceX 10, targetX 90, required 40: gap 10 to 40 is too small,
			// slot 100 stops the walk, 90-40=50 fits, labelX=50.
			if (targetX - lastX >= requiredDistance) {
				labelX = lastX + labelMargin;
				return true;
			}
		} else if (sourceX > targetX) {
			// When sourceX is not a slot, the insertion point is the first slot right of it, so
			// the leftward walk starts one slot lower.
			for (int i = sourceIndex < 0 ? i0 - 1 : i0; i >= 0; i--) {
				double slotX = slots[i];
				if (ab) {
					if (slotX >= targetX) {
						labelX = lastX - labelBox.getWidth() - labelMargin;
						return true;
					}
					return false;
				}
				if (slotX <= targetX) {
					break;
				}
				if (lastX - slotX >= requiredDistance) {
					// Moving left, the label's right edge sits labelMargin left of lastX, so its
					// left edge is a further width away.
					labelX = lastX - labelBox.getWidth() - labelMargin;
					return true;
				}
				lastX = slotX;
			}
			if (lastX - targetX >= requiredDistance) {
				labelX = lastX - labelBox.getWidth() - labelMargin;
				return true;
			}
		}
		// Equal ends, or no gap wide enough, leave labelX unchanged.
		return false;
	}

	/**
	 * A node with no associated edge counts as not reversed.
	 */
	private static boolean hasReversedEdge(final Node node, final ILayoutDataProvider layoutDataProvider) {
		final Edge edge = layoutDataProvider.getNodeData(node).getAssociatedEdge();
		if (edge != null) {
			return layoutDataProvider.getEdgeData(edge).isReversed();
		}
		return false;
	}

	private boolean allowsPlacement(final byte placeAlongEdgeMask) {
		return (getPlaceAlongEdgeMask() & placeAlongEdgeMask) != 0;
	}

	public double getWidth() {
		return labelBox.getWidth();
	}

	public double getCenterOffset() {
		return labelBox.getCenterOffset();
	}

	public double getSideExtent() {
		return labelBox.getSideExtent();
	}
	
	public void applyBaseY(final double baseY) {
		// The given y is the edge line; subtracting centerOffset makes baseY the box top. With
		// centerOffset 15 and y 100, a label 10 high with gap 5 gets offset 0 and spans 85 to 95,
		// 5 above the line.
		this.baseY = baseY - labelBox.getCenterOffset();
		applyLabelLocations();
	}

	private void applyLabelLocations() {
		final EdgeLabelOrientationSupport orientationSupport = u.f(graph);
		
		boolean inb = NodeDataType.b();
		for (Iterator lit = labels.iterator(); lit.hasNext();) {
			LabelLayoutData labelLayout = (LabelLayoutData) lit.next();
			YPoint v = (YPoint) labelOffsets.get(labelLayout);
			labelLayout.setLocation(labelX + v.getX(), baseY + v.getY());
			// Runs only when the graph yields orientation support, the same condition under which
			// computeLabelBox preprocessed the labels.
			if (orientationSupport != null) labelContext.b(graph, labelLayout);
			if (!inb) break;
		}
	}

	/**
	 * The first pass sets leftY, the height needed above the edge line, and belowY, the height
	 * below it. The second pass lines up labels in an upper and a lower row and stores each
	 * offset. On-edge labels follow after the wider row. The box width is where that last run
	 * ends.
	 */
	private LabelBox computeLabelBox(
		final boolean reversedEdge,
		final boolean movesLeft,
		final Edge edge,
		final ILayoutDataProvider edgeConfigurator) {

		double leftY = 0;
		double belowY = 0;

		double leftX = 0;
		double rightX = 0;
		double belowX = 0;

		boolean inb = NodeDataType.b();
		// The side a label asks for is read against this direction, so LEFT flips left and right
		// in the tests below.
		Direction edgeDirection = reversedEdge == movesLeft ? Direction.LEFT : Direction.RIGHT;
		EdgeLabelOrientationSupport orientationSupport = u.f(graph);

		for (Iterator lit = labels.iterator(); lit.hasNext();) {
			LabelLayoutData labelLayout = (LabelLayoutData) lit.next();
			if (orientationSupport != null) {
				orientationSupport.preProcessLabel(graph, labelLayout, edgeDirection);
				u.b(labelLayout.getPreferredPlacementDescriptor(), edge, edgeConfigurator);
			}
			final PreferredPlacementDescriptor desc = labelLayout.getPreferredPlacementDescriptor();

			if (desc.isOnEdge()) {
				// An on-edge label straddles the line, needing half its height on each side.
				double d = labelLayout.getHeight() / 2;
				leftY = Math.max(leftY, d);
				belowY = Math.max(belowY, d);
				if (inb) continue;
			}
			// The label goes in the upper row when exactly one of its left-of-edge flag and a LEFT
			// direction holds.
			if (desc.isLeftOfEdge() ^ Direction.LEFT.equals(edgeDirection)) {
				leftY = Math.max(leftY, labelLayout.getHeight() + getEdgeGap(labelLayout));
				if (!inb) belowY = Math.max(belowY, labelLayout.getHeight() + getEdgeGap(labelLayout));
			} else {
				belowY = Math.max(belowY, labelLayout.getHeight() + getEdgeGap(labelLayout));
			}
			if (!inb) break;
		}
		ArrayList ONEDGE_labels = new ArrayList(labels.size());
		for (Iterator lit = labels.iterator(); lit.hasNext();) {
			LabelLayoutData layout = (LabelLayoutData) lit.next();
			final PreferredPlacementDescriptor desc = layout.getPreferredPlacementDescriptor();
			if (desc.isOnEdge()) {
				ONEDGE_labels.add(layout);
				if (inb) continue;
			}
			if (desc.isLeftOfEdge() ^ Direction.LEFT.equals(edgeDirection)) {
				// Gaps go only between labels: widths 20 and 30 with gap 10 give offsets 0 and 30
				// and a row width of 60.
				if (leftX > 0) {
					leftX += labelGap;
				}
				// The label's bottom sits its edge gap above the line at leftY.
				labelOffsets.add(layout, new YPoint(leftX, leftY - layout.getHeight() - getEdgeGap(layout)));
				leftX += layout.getWidth();
				if (inb) continue;
			}
			if (rightX > 0) {
				rightX += labelGap;
			}
			// The lower row starts its edge gap below the line at leftY.
			labelOffsets.add(layout, new YPoint(rightX, leftY + getEdgeGap(layout)));
			rightX += layout.getWidth();
			if (!inb) break;
		}
		// On-edge labels start after the wider row so they overlap neither row.
		belowX = Math.max(leftX, rightX);
		for (int i = 0; i < ONEDGE_labels.size(); i++) {
			if (belowX > 0) {
				belowX += labelGap;
			}
			LabelLayoutData r = (LabelLayoutData) ONEDGE_labels.get(i);
			// Centers the label vertically on the edge line.
			labelOffsets.add(r, new YPoint(belowX, leftY - r.getHeight() / 2));
			belowX += r.getWidth();
			if (!inb) break;
		}
		return new LabelBox(belowX, belowY, leftY);
	}

	/**
	 * Only left- or right-of-edge preferences keep a distance; a negative distance becomes 0.
	 */
	private static double getEdgeGap(final LabelLayoutData labelLayout) {
		double edgeGap = 0;
		final PreferredPlacementDescriptor desc = labelLayout.getPreferredPlacementDescriptor();
		if (desc.isLeftOfEdge() || desc.isRightOfEdge()) {
			edgeGap = Math.max(0, desc.getDistanceToEdge());
		}
		return edgeGap;
	}

	/**
	 * True when any label's angle is relative to edge flow; an empty list gives false.
	 */
	private boolean isAngleRelativeToFlow() {
		boolean inb = NodeDataType.b();
		for (Iterator lit = labels.iterator(); lit.hasNext();) {
			boolean angleRelativeToEdgeFlow = ((LabelLayoutData) lit.next())
					.getPreferredPlacementDescriptor()
					.isAngleRelativeToEdgeFlow();
			if (!inb)
				return angleRelativeToEdgeFlow;
			if (angleRelativeToEdgeFlow)
				return true;
		}
		return false;
	}

	/**
	 * Intersects the labels' along-edge bits: one label without the AT_SOURCE bit rules out the
	 * source end, and likewise for the target. The loop stops once either end is ruled out. Both
	 * ends allowed, as with no labels, gives AT_SOURCE|AT_TARGET; neither gives AT_CENTER.
	 */
	private byte getPlaceAlongEdgeMask() {
		boolean allowTarget = true;
		boolean allowSource = true;
		boolean inb = NodeDataType.b();
		for (Iterator lit = labels.iterator(); lit.hasNext()
				&& allowSource && allowTarget;) {
			if (!inb)
				break;
			LabelLayoutData layout = (LabelLayoutData) lit.next();
			final byte placeAlongEdgeTemp = (byte) layout.getPreferredPlacementDescriptor()
					.getPlaceAlongEdge().value();
			if ((placeAlongEdgeTemp & (byte) LabelPlacements.AT_SOURCE.value()) == 0) {
				allowSource = false;
			}
			if ((placeAlongEdgeTemp & (byte) LabelPlacements.AT_TARGET.value()) == 0) {
				allowTarget = false;
			}
		}
		return allowSource && allowTarget ? (byte) (LabelPlacements.AT_SOURCE.value()
				| LabelPlacements.AT_TARGET.value()) : allowSource ? (byte) LabelPlacements.AT_SOURCE.value()
						: allowTarget ? (byte) LabelPlacements.AT_TARGET.value() : (byte) LabelPlacements.AT_CENTER.value();
	}

	/**
	 * Size of the label block: width along the edge, extent above the edge line (centerOffset) and
	 * extent below it (sideExtent).
	 */
	private static class LabelBox {
		private final double width;
		private final double totalExtent;
		private final double centerOffset;
		private final double sideExtent;
		
		LabelBox(final double width, final double sideExtent, final double centerOffset) {
			this.width = width;
			this.sideExtent = sideExtent;
			this.centerOffset = centerOffset;
			// Total height is the part above the line plus the part below it.
			this.totalExtent = centerOffset + sideExtent;
		}

		public double getCenterOffset() {
			return centerOffset;
		}

		public double getSideExtent() {
			return sideExtent;
		}

		public double getTotalExtent() {
			return totalExtent;
		}
		
		public double getWidth() {
			return width;
		}

	}
}
