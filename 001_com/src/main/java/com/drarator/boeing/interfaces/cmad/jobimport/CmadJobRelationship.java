/*
 * A dependency between two jobs, read as this object's job ID, a relationship type string and a
 * related job ID, plus an offset, notes and two flags. The type string is either one of the
 * concurrency keywords or a three-part phrase of a start or finish word, a comparison operator and
 * another start or finish word, separated by single spaces. The two interpreted getters turn that
 * phrase into short codes, and equality and hashing cover every descriptive field except the
 * created flag.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.google.common.base.Objects;
import com.drarator.boeing.filing.fileimport.objextraction.JobExtractionCoordinator;

public class CmadJobRelationship extends CmadJobTableObject {
	/**
	 * These four words are the only ones the interpreters below recognise; matching is exact and
	 * case-sensitive.
	 */
	public static final String CONCURRENT_STRING = "CONCURRENT";
	public static final String NON_CONCURRENT_STRING = "NON-CONCURRENT";

	public static final String START_STRING = "START";
	public static final String FINISH_STRING = "FINISH";
	
	static final long serialVersionUID = 7753284077878660939L;
	protected Integer _relatedJobID;
	protected String _relationshipType;
	protected Integer _offset;
	protected String _notesAboutTheRelationship;
	protected boolean _isBridgingConstraint;
	protected boolean _isHardRelationship;
	/**
	 * Not part of equals or hashCode, so marking a relationship as created never changes how it
	 * compares or hashes.
	 */
	protected boolean _hasBeenCreated = false;

	public void setRelatedJobID(Integer relatedJobID) { _relatedJobID = relatedJobID; }
	public Integer getRelatedJobID() { return _relatedJobID; }
	
	/**
	 * Returns the job at the opposite end from the given one. Any ID that is not this object's job
	 * ID, including the related ID itself, yields this job's ID. The argument must not be null,
	 * because equals is called on it.
	 */
	public Integer getOtherJobId(Integer jobId) {
		if (jobId.equals(_jobId)) return _relatedJobID;
		return _jobId;
	}
	
	public void setRelationshipType(String relationshipType) {
		_relationshipType = relationshipType; }

	public String getRelationshipType() { return _relationshipType; }
	
	public boolean hasBeenCreated() {
		return _hasBeenCreated;
	}

	public void setHasBeenCreated(boolean hasBeenCreated) {
		_hasBeenCreated = hasBeenCreated;
	}

	/**
	 * Builds a two-letter code from the first and last words of the type. For example "FINISH <=
	 * START" starts with FINISH and ends with START, giving "FS". The concurrency keywords map
	 * straight to "CC" and "XC". An unrecognised end only prints an error and adds no letter, so
	 * the result can be one letter or empty.
	 */
	public String getInterpretedRelationshipString() {
		if (CONCURRENT_STRING.equals(_relationshipType)) return "CC";
		else if (NON_CONCURRENT_STRING.equals(_relationshipType)) return "XC";
		else {
			String relString = "";
			if (_relationshipType.startsWith(FINISH_STRING)) relString += "F";
			else if (_relationshipType.startsWith(START_STRING)) relString += "S"; 
			else {
				System.out.println("ERROR: unrecognized relation " + _relationshipType);
			}
			
			if (_relationshipType.endsWith(FINISH_STRING)) relString += "F";
			else if (_relationshipType.endsWith(START_STRING)) relString += "S"; 
			else {
				System.out.println("ERROR: unrecognized relation " + _relationshipType);
			}
			return relString;
		}
	}
	
	/**
	 * Reads the operator between the first and second spaces. For "FINISH <= START" the spaces are
	 * at 6 and 9, so substring(7, 9) is "<=", giving "LEQ". Both concurrency keywords count as
	 * "LEQ". Fewer than two spaces, or any operator other than =, <= and >=, prints an error and
	 * returns null.
	 */
	public String getInterpretedQualifierString() {
		if (CONCURRENT_STRING.equals(_relationshipType) || NON_CONCURRENT_STRING.equals(_relationshipType)) {
			return "LEQ";
		}
		else {
			int spaceIndex1 = _relationshipType.indexOf(' ');
			int spaceIndex2 = _relationshipType.indexOf(' ', spaceIndex1 + 1);

			if (spaceIndex1 == -1 || spaceIndex2 == -1) {
				System.out.println("ERROR: unrecognized qualifier in " + _relationshipType);
				return null;
			}

			String qualifier = _relationshipType.substring(spaceIndex1 + 1, spaceIndex2);
			if ("=".equals(qualifier)) return "EQ";
			else if ("<=".equals(qualifier)) return "LEQ";
			else if (">=".equals(qualifier)) return "GEQ";
			else {
				System.out.println("ERROR: could not convert qualifier " + qualifier);
				return null;
			}
			
		}
	}
	
	public void setOffset(Integer offset) { _offset = offset; }
	public Integer getOffset() { return _offset; }
	
	public void setNotesAboutTheRelationship(String notesAboutTheRelationship) { _notesAboutTheRelationship = notesAboutTheRelationship; }
	public String getNotesAboutTheRelationship() { return _notesAboutTheRelationship; }
	
	public boolean isBridgingConstraint() {
		return _isBridgingConstraint;
	}
	public void setBridgingConstraint(boolean isBridgingConstraint) {
		_isBridgingConstraint = isBridgingConstraint;
	}

	public boolean isHardRelationship() {
		return _isHardRelationship;
	}
	public void setHardRelationship(boolean isHardRelationship) {
		_isHardRelationship = isHardRelationship;
	}

	
	@Override
	public String toString() {
		return getJobId() + " " + _relationshipType + " " + _relatedJobID;
	}
	
	public String toString(JobExtractionCoordinator convHelper) {
		// the related job's IP number is output first, followed by this job's
		return convHelper.getIpNumberById(_relatedJobID) + " " + _relationshipType + " " + convHelper.getIpNumberById(_jobId);
	}
	
	/**
	 * Adds up the hashes of the same fields that equals compares, with fixed values for the two
	 * flags. Objects that are equal therefore hash alike, and null fields contribute zero.
	 */
	@Override
	public int hashCode() {
		int code = 0;
		code += _jobId != null ? _jobId.hashCode() : 0;
		code += _relatedJobID != null ? _relatedJobID.hashCode() : 0;
		code += _relationshipType != null ? _relationshipType.hashCode() : 0;
		code += _offset != null ? _offset.hashCode() : 0;
		code += _notesAboutTheRelationship != null ? _notesAboutTheRelationship.hashCode() : 0;
		if (_isBridgingConstraint) code += 10;
		if (_isHardRelationship) code += 11;
		return code;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj instanceof CmadJobRelationship) return equals((CmadJobRelationship) obj);
		}
		return false;
	}
	
	/**
	 * Fields are compared one by one with null-tolerant equality, and the first mismatch returns
	 * false.
	 */
	public boolean equals(CmadJobRelationship other) {
		if (!Objects.equal(_jobId, other._jobId)) {
			return false;
		}
		if (!Objects.equal(_relatedJobID, other._relatedJobID)) {
			return false;
		}
		if (!Objects.equal(_relationshipType, other._relationshipType)) {
			return false;
		}
		if (!Objects.equal(_offset, other._offset)) {
			return false;
		}
		if (!Objects.equal(_notesAboutTheRelationship, other._notesAboutTheRelationship)) {
			return false;
		}
		if (_isBridgingConstraint != other._isBridgingConstraint) {
			return false;
		}
		if (_isHardRelationship != other._isHardRelationship) {
			return false;
		}
		
		return true;
	}
}
