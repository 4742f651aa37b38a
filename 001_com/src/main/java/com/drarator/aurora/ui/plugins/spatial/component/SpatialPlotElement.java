package com.drarator.aurora.ui.plugins.spatial.component;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Element of a spatial plot: one or more contiguous resource assignments of an activity on one
 * resource (option) of an assignment group. The plot logic lays it out, with one rectangle per
 * assignment when there are several. Such an element labels each rectangle ("box") on its own.
 */
public class SpatialPlotElement extends PlotElement {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifies an element across rebuilds: the scheduled elements and requirements (resource
	 * option elements) of its assignments, and whether it shows a snapshot.
	 */
	public static class SpatialPlotElementKey {
		/**
		 * The lists are stored as given. Two keys are equal only when their lists hold equal ids
		 * in the same order.
		 */
		public final List<Identifier> _schedIds;
		public final List<Identifier> _requirementIds;
		public final boolean _snapshot;

		public SpatialPlotElementKey(List<Identifier> schedIds, List<Identifier> requirementIds, boolean snapshot) {
			_schedIds = schedIds;
			_requirementIds = requirementIds;
			_snapshot = snapshot;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof SpatialPlotElementKey)) {
				return false;
			}
			SpatialPlotElementKey k = (SpatialPlotElementKey) o;
			// Objects.equal also treats two null lists as equal.
			return _snapshot == k._snapshot && Objects.equal(_schedIds, k._schedIds)
					&& Objects.equal(_requirementIds, k._requirementIds);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(_schedIds, _requirementIds, _snapshot);
		}

		@Override
		public String toString() {
			return _schedIds + "/" + _requirementIds + (_snapshot ? " (snapshot)" : "");
		}
	}

	private final List<ResourceAssignment> _resourceAssignments;
	private List<ResourceAssignment> _allAssignmentsForRsrc;
	private boolean _drawingPerBoxLabels = false;

	/**
	 * @param snapshotName the snapshot shown, or null for the planned schedule
	 */
	public SpatialPlotElement(SpatialPlotEntity entity, List<ResourceAssignment> rsrcAssns, String snapshotName) {
		// A null snapshot name becomes SnapshotName.NULL_ID, which stands for the planned
		// schedule.
		super(entity, snapshotName == null ? SnapshotName.NULL_ID : snapshotName, false);
		// The caller's list is copied, so later changes to it do not change what this element
		// draws.
		_resourceAssignments = new ArrayList<ResourceAssignment>(rsrcAssns);
		// By default this is the same list object as the element's own assignments.
		_allAssignmentsForRsrc = _resourceAssignments;
		// The assignments are set before the style update, so the style can use them.
		updateStyle();
	}

	@Override
	public SpatialPlotEntity getEntity() {
		return (SpatialPlotEntity) super.getEntity();
	}

	/**
	 * The assignments this element draws.
	 */
	public List<ResourceAssignment> getResourceAssignments() {
		// This is a read-only view, so callers cannot change the element's assignments.
		return Collections.unmodifiableList(_resourceAssignments);
	}

	/**
	 * The whole contiguous run of assignments on the resource this element belongs to, before
	 * any manipulation; the element's own assignments when not set.
	 */
	public List<ResourceAssignment> getAllAssignmentsForRsrc() {
		return _allAssignmentsForRsrc;
	}

	public void setAllAssignmentsForRsrc(List<ResourceAssignment> allAssignmentsForRsrc) {
		// Null falls back to the element's own assignments, so the getter never returns null.
		_allAssignmentsForRsrc = allAssignmentsForRsrc == null ? _resourceAssignments : allAssignmentsForRsrc;
	}

	@Override
	public Object getElementKey() {
		// Linked sets drop repeated ids but keep the first-seen order, which the key's list
		// comparison depends on. For example, one scheduled element on options r1 and r2 gives [s]
		// and [r1, r2].
		Set<Identifier> schedIds = new LinkedHashSet<Identifier>();
		Set<Identifier> requirementIds = new LinkedHashSet<Identifier>();
		for (ResourceAssignment ra : _resourceAssignments) {
			schedIds.add(ra.getSchedId());
			requirementIds.add(ra.getResourceOptionElementId());
		}
		return new SpatialPlotElementKey(new ArrayList<Identifier>(schedIds), new ArrayList<Identifier>(requirementIds),
				isSnapshot());
	}

	/**
	 * Whether the labels of the single boxes are being worked out (the payload of the label
	 * functions is then the box index).
	 */
	protected boolean drawingPerBoxLabels() {
		return _drawingPerBoxLabels;
	}

	/**
	 * With several rectangles each one gets its own labels, with its index as payload; otherwise
	 * the labels are placed as usual.
	 */
	@Override
	protected List<LabelCalcs> getLabelCalcsListInner(Graphics g, List<LabelConfiguration> labelConfigList) {
		List<Rectangle> rectangles = getRectangles();
		// Zero or one rectangle uses the usual label placement.
		if (rectangles.size() <= 1) {
			return super.getLabelCalcsListInner(g, labelConfigList);
		}
		List<LabelCalcs> result = new ArrayList<LabelCalcs>();
		// The finally block resets the flag even if a helper throws, so drawingPerBoxLabels() is
		// true only inside this loop.
		_drawingPerBoxLabels = true;
		try {
			for (int i = 0; i < rectangles.size(); i++) {
				// The box index is passed as the payload, so the label functions can tell the
				// boxes apart.
				result.addAll(getLabelCalcsListInnerHelper(g, labelConfigList, rectangles.get(i), Integer.valueOf(i)));
			}
		} finally {
			_drawingPerBoxLabels = false;
		}
		return result;
	}

	/**
	 * The boxes of the single assignments stay apart.
	 */
	@Override
	protected boolean shouldMergeAdjacentRectangles() {
		return false;
	}
}
