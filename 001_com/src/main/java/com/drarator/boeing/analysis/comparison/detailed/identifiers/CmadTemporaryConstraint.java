/*
 * Turns an imported relationship between two jobs into a constraint identifier that can be
 * compared with constraints in the model. The constructor passes nulls to the parent and then
 * fills the match value and both element identifiers itself. The source relationship is kept so it
 * can be retrieved through getOrigin, and create and copyInto carry it into copies.
 */
package com.drarator.boeing.analysis.comparison.detailed.identifiers;

import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobRelationship;

public class CmadTemporaryConstraint extends TemporaryConstraint {
	protected CmadJobRelationship _origin; 
	
	public CmadTemporaryConstraint(CmadJobRelationship relationship, CmadJob job, CmadJob other) {
		super(null, null, null);
		_origin = relationship;
		setPropertiesFromCmadRelation(relationship, job, other);
	}
	
	/**
	 * No-argument form used by create(), so that copyInto can fill the fields afterwards.
	 */
	protected CmadTemporaryConstraint() {
	}
	
	@Override
	protected AbstractIdentifier create() {
		return new CmadTemporaryConstraint();
	}
	
	@Override
	protected void copyInto(Identifier copy) {
		super.copyInto(copy);
		((CmadTemporaryConstraint) copy)._origin = _origin;
	}
	
	public CmadJobRelationship getOrigin() {
		return _origin;
	}
	
	/** Convert the imported relationship into a temporal constraint for comparison with real model
	 * @param relationship The extracted, uninterpreted relationship to convert to a constraint
	 * @param job 
	 * @param other 
	 */			
	protected void setPropertiesFromCmadRelation(CmadJobRelationship relationship, CmadJob job, CmadJob other) {
		TemporalConstraint temprlConstraint = new TemporalConstraint();
		temprlConstraint.setRelation(relationship.getInterpretedRelationshipString());
		temprlConstraint.setQualifier(relationship.getInterpretedQualifierString());
		// Each job is matched by its job number against the activity "IP Number" property, the
		// same property the manager reads for an activity's text id.
		AbstractIdentifier jobIdentifier = new AbstractIdentifier("IP Number", job.getJobNumber(), "activity");
		AbstractIdentifier otherIdentifier = new AbstractIdentifier("IP Number", other.getJobNumber(), "activity");
		// The job whose id equals the relationship's own job id becomes the second element and the
		// other job becomes the first.
		boolean isFirst = job.getJobId().equals(relationship.getJobId());
		temprlConstraint.setSecondElement(isFirst ? jobIdentifier : otherIdentifier);
		temprlConstraint.setFirstElement(isFirst ? otherIdentifier : jobIdentifier);

		// The whole temporal constraint is the match value, so the inherited equality compares
		// these constraints with equals.
		_matchPropertyValue = temprlConstraint;
		_firstEl = temprlConstraint.getFirstElement();
		_secondEl = temprlConstraint.getSecondElement();
	}
}
