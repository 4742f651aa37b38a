/*
 * Holds one other model that overlaps the new one, the kind and positions of that overlap, and the
 * chosen response. The two-argument constructor derives a default response from the overlap kind,
 * and setResponse can replace it. DatabaseMergeHandler reads the response to decide which models a
 * merge replaces.
 */
package com.drarator.boeing.database.merge;

import com.drarator.aurora.database.CsLnPos;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.boeing.ui.logic.BoeingFilePermissionValidator;

import java.io.Serializable;
import java.util.Set;

public class ModelOverlapInfo implements Serializable {

	private static final long serialVersionUID = -2577237903765788532L;
	
	ModelInfo _otherModel;
	OverlapInfo _overlapType;
	BoeingFilePermissionValidator.OverlapResponse _response;
	
	/**
	 * Leaves every field null, so getDefaultResponse and getOverlap need the fields set before
	 * they are called.
	 */
	public ModelOverlapInfo() {
		
	}
	
	public ModelOverlapInfo(ModelInfo otherModel, OverlapInfo overlap) {
		_otherModel = otherModel;
		_overlapType = overlap;
		// For example, an overlap of type NEW_COVERS_SOME_OF_OLD starts with
		// REPLACE_OLD_BY_CS_POS.
		_response = getDefaultResponse();
	}
	
	@Override
	public String toString() {
		return _otherModel + ", " + _overlapType + ", " + _response;
	}
	
	/** Returns default response per the assigned overlap type */
	public BoeingFilePermissionValidator.OverlapResponse getDefaultResponse() {
		
		switch(_overlapType.getOverlapType()) {
		case PERFECT_OVERLAP:
			return BoeingFilePermissionValidator.OverlapResponse.REPLACE_OLD; // Default behavior: replace old info with new
		case NEW_COVERS_ALL_OF_OLD:
			return BoeingFilePermissionValidator.OverlapResponse.REPLACE_OLD; // Default behavior: replace old info with new
		case NEW_COVERS_SOME_OF_OLD:
			// Partial coverage defaults to a per-position replacement, which DatabaseMergeHandler
			// does not count as a full replacement.
			return BoeingFilePermissionValidator.OverlapResponse.REPLACE_OLD_BY_CS_POS; // Default behavior: replace old info with new
		case NONE:
		default:
			return BoeingFilePermissionValidator.OverlapResponse.NO_OP;
		}
	}
	
	public BoeingFilePermissionValidator.OverlapResponse getResponse() {
		return _response;
	}
	/**
	 * Overrides the default response; the stored value is what the merge request carries.
	 */
	public void setResponse(BoeingFilePermissionValidator.OverlapResponse response) {
		_response = response;
	}

	public ModelInfo getOtherModel() {
		return _otherModel;
	}

	public OverlapInfo getOverlapType() {
		return _overlapType;
	} 

	public Set<CsLnPos> getOverlap() {
		return _overlapType.getOverlap();
	}
}
