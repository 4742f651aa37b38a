/*
 * Extends the file info with counts taken from a scheduling data model. It counts temporal
 * constraints by relation, constraints with a nonzero offset, and activity instances with a
 * zero-day duration. updateScheduleData resets all six counts to zero before counting, so repeated
 * calls do not add up. Every getter returns null until updateScheduleData has run once.
 */
package com.drarator.aurora.filing.filer;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class AuroraViewerFileInfo extends FileInfo {
	private Integer _numZeroDurationJobs;
	private Integer _numFinishStartConstraints;
	private Integer _numStartStartConstraints;
	private Integer _numFinishFinishConstraints;
	private Integer _numStartFinishConstraints;
	private Integer _numConstraintsWithOffsets;

	@Override
	public void updateScheduleData(SchedulingGuiDataModel dataModel) {
		super.updateScheduleData(dataModel);
		_numZeroDurationJobs = 0;
		_numFinishStartConstraints = 0;
		_numStartStartConstraints = 0;
		_numFinishFinishConstraints = 0;
		_numStartFinishConstraints = 0;
		_numConstraintsWithOffsets = 0;
		for (ConstraintWrapper constraint : dataModel.getConstraintList()) {
			// Only constraints of the temporal type are cast and counted; all other constraints
			// are skipped.
			if (!"temporalConstraintType".equals(constraint.getConstraintType())) {
				continue;
			}
			TemporalConstraintWrapper temporal = (TemporalConstraintWrapper) constraint;
			// A relation other than the four codes adds to none of the relation counts, but it can
			// still add to the offset count below.
			if ("FS".equals(temporal.getRelation())) {
				_numFinishStartConstraints++;
			} else if ("SS".equals(temporal.getRelation())) {
				_numStartStartConstraints++;
			} else if ("FF".equals(temporal.getRelation())) {
				_numFinishFinishConstraints++;
			} else if ("SF".equals(temporal.getRelation())) {
				_numStartFinishConstraints++;
			}
			Double offset = (Double) temporal.getPropertyValue("offset");
			// A missing offset or an offset of 0.0 is not counted, while any other value, such as
			// -2.0, is.
			if (offset != null && offset != 0) {
				_numConstraintsWithOffsets++;
			}
		}
		List<Identifier> elementIds = dataModel.getSafeElementIds();
		for (Identifier id : elementIds) {
			GuiModelElementWrapper element = dataModel.getElement(id);
			Boolean instance = (Boolean) element.getPropertyValue("isInstance");
			// Elements whose isInstance is missing or false are skipped. Among the rest, only
			// activities whose "days duration" is exactly 0 are counted, and a missing duration is
			// not.
			if (instance == null || !instance) {
				continue;
			}
			if ("activity".equals(element.getElementType())) {
				Double daysDuration = (Double) element.getPropertyValue("days duration");
				if (daysDuration != null && daysDuration == 0) {
					_numZeroDurationJobs++;
				}
			}
		}
	}

	public Integer getNumZeroDurationJobs() {
		return _numZeroDurationJobs;
	}

	public Integer getNumFinishStartConstraints() {
		return _numFinishStartConstraints;
	}

	public Integer getNumStartStartConstraints() {
		return _numStartStartConstraints;
	}

	public Integer getNumFinishFinishConstraints() {
		return _numFinishFinishConstraints;
	}

	public Integer getNumStartFinishConstraints() {
		return _numStartFinishConstraints;
	}

	public Integer getNumConstraintsWithOffsets() {
		return _numConstraintsWithOffsets;
	}

}
