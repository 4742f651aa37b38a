/*
 * Compares one imported CMAD job against its matching model element and records, in the inherited
 * mismatch map, each property whose imported value differs. Construction does all the work. The
 * job's simple attributes are extracted into a map and compared one by one. Its relationships are
 * turned into temporary constraints and matched against the element's stored constraints, and its
 * resource requirements are always recorded. For the "resource requirement" property, the edit
 * messages it builds ask for the old requirements to be removed and then rebuilt from the kept
 * CMAD job.
 */
package com.drarator.boeing.analysis.comparison.detailed;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.SuccessorInclusionHelper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.CmadTemporaryConstraint;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.IpIdentifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryConstraint;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryResourceRequirement;
import com.drarator.boeing.filing.fileimport.objextraction.JobAttributeExtractor;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadCapacityChangeConstraint;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobRelationship;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobResourceRequirement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CmadComparisonObject extends PropertyComparisonObject{
	
	private static final long serialVersionUID = 2401676964637343176L;
	
	/**
	 * Slots in the three-flag array filled by markConstraintType. They tell whether a changed
	 * constraint concerns a predecessor, a successor or another kind of neighbor.
	 */
	public final static int PRED_INDEX = 0;
	public final static int SUCC_INDEX = 1;
	public final static int OTHER_INDEX = 2;
	
	HashMap<String, Object>	_attributes;	// An exhaustive collection of this job's simple attributes
	/**
	 * These three fields are copied into clones by reference and exposed through the getters. The
	 * job also travels in the "UpdateResourceRequirements" message, and the element id stays null
	 * when no model element was given.
	 */
	Integer _cmadId;
	CmadJob _cmadJob;
	Identifier _auroraElementId;
	
	/**
	 * Sets no fields; create() uses it to make blank instances.
	 */
	public CmadComparisonObject() {}
	
	/**
	 * el may be null. In that case every extracted attribute counts as mismatched, but constraints
	 * are not compared.
	 */
	public CmadComparisonObject(CmadJob job, ModelElement el, Map<Integer, CmadJob> jobsById, DomainModel domainModel)
	{
		super(job.getJobNumber(), Boolean.TRUE);
		initProperties(job, el, jobsById, domainModel);
	}

	/**
	 * Order matters: _attributes must be filled before addSimpleAttributes reads it, and the
	 * mismatch map must exist before any of the add methods put entries into it.
	 */
	protected void initProperties(CmadJob job, ModelElement el, Map<Integer, CmadJob> jobsById, DomainModel domainModel)
	{
		extractProperties(job);
		_cmadJob = job;
		_cmadId = job.getJobId();
		_mismatchedProperties = new PropertyMap();
		addSimpleAttributes(el);
		addRelationshipInfo(job, el, jobsById, domainModel);
		addRsrcReqInfo(job, el, domainModel);
		if (el != null)
			_auroraElementId = el.getId();
	}	
	
	private void addSimpleAttributes(ModelElement el)
	{
		for (String key : _attributes.keySet()) 
		{
			addValueIfDifferent(el, _attributes.get(key), key);
		}
	}
	
	
	/**
	 * Replaces _attributes with a fresh map from attribute name to value, filled by the shared
	 * extractor. A later attribute with the same name overwrites an earlier one.
	 */
	protected void extractProperties(CmadJob job)
	{
		_attributes = new HashMap<String, Object>();
		List<AttributeValue> attributes = ATTRIBUTE_EXTRACTOR.extractAttributes(job);
		for (AttributeValue attribute : attributes) 
		{
			_attributes.put(attribute.getAttribute(), attribute.getValue());
		}
	}	
	
	
	/**
	 * A property counts as different unless the element holds an equal value or the very same
	 * reference. So two nulls match, while a null imported value against a non-null stored one is
	 * different. With no element, or when the element lacks the named property, the value is
	 * always recorded. Each recorded entry is typed "String" whatever the value's class.
	 */
	private void addValueIfDifferent(ModelElement baseEl, Object property, String propName)
	{
		boolean different = true;
		if (baseEl != null)
		{
			ElementProperty prop = baseEl.getProperty(propName);
			if (prop != null)
				different = ( ((property == null) || !(property.equals(prop.getValue()))) && property != prop.getValue()  );
			else
			{
				System.out.println("Property " + propName + " should not be null!!!");
			}
		}
		if (different)
			_mismatchedProperties.put(new ElementProperty(propName, "String", false, property, 10));
	}
	
	
	/**
	 * Relationships whose other job is not in jobsById are dropped. Four entries are recorded only
	 * when an element exists and the comparison finds a change: the whole new constraint list,
	 * plus one flag each for predecessors, successors and other neighbors. With no element,
	 * nothing is recorded here.
	 */
	private void addRelationshipInfo(CmadJob job, ModelElement el, Map<Integer, CmadJob> jobsById, DomainModel domainModel)
	{
		Set<CmadJobRelationship> relationships = job.getRelationships();
		List<CmadCapacityChangeConstraint> capChangeConstraints = job.getCapacityChangeConstraints();
		List<Identifier> constraints = new ArrayList<Identifier>(relationships.size() + capChangeConstraints.size());
		
		for (CmadJobRelationship relationship : relationships) 
		{
			CmadJob other = jobsById.get(relationship.getOtherJobId(job.getJobId()));
			if (other == null)
				continue;
			constraints.add(new CmadTemporaryConstraint(relationship, job, other));
		}	
				
		boolean anyChanged = false;
		// Indexed by PRED_INDEX, SUCC_INDEX and OTHER_INDEX, and starts all false.
		boolean[] changedConstraints = new boolean[3];
		
		if (el != null)
		{
			@SuppressWarnings("unchecked")
			List<Identifier> oldConstraints = (List) el.getPropertyValue("constraints");
			anyChanged = checkForChangedConstraints(el, constraints, oldConstraints, domainModel, changedConstraints);
		}
		if (anyChanged)
		{
			
			_mismatchedProperties.put(new ElementProperty("constraints", "ListOfConstraints", false, constraints, 10));
			_mismatchedProperties.put(new ElementProperty("predecessors", "Boolean", false, changedConstraints[PRED_INDEX], 10));
			_mismatchedProperties.put(new ElementProperty("successors", "Boolean", false, changedConstraints[SUCC_INDEX], 10));
			_mismatchedProperties.put(new ElementProperty("other neighbors", "Boolean", false, changedConstraints[OTHER_INDEX], 10));
		}
	}
	
	
	/**
	 * Returns the "line number" of the flow the element points to. It returns null when the
	 * element has no flow or the flow is not in the model. Paired with the IP Number, this value
	 * forms the identifiers that constraints are compared by.
	 */
	protected Integer getLineNumberForIp(ModelElement job, DomainModel domainModel)
	{
		Identifier flowId = (Identifier) job.getPropertyValue("flow");
		if (flowId == null)
			return null;
		
		ModelElement flow = domainModel.getModelElement(flowId);
		if (flow == null)
			return null;
		
		return (Integer) flow.getPropertyValue("line number");
		
	}
	
	
	/**
	 * Returns true when the lists differ, and sets a flag for the kind of each unmatched
	 * constraint; both lists empty or null returns false at once. Stored constraints are first
	 * rebuilt as TemporaryConstraint objects whose ends are IP Number plus line number
	 * identifiers, so equals can compare them with the incoming ones. Example: new [A, B] against
	 * old [A, C] matches A, marks B as unmatched, leaves C over and marks it too, and returns
	 * true.
	 */
	protected boolean checkForChangedConstraints(ModelElement currJob, List<Identifier> newConstraints, List<Identifier> oldConstraints, DomainModel domainModel, boolean[] changedConstraints)
	{
		if ((oldConstraints == null || oldConstraints.size() == 0) && (newConstraints == null || newConstraints.size() == 0))
			return false;
		
		// An element without constraints is compared as having none
		if (oldConstraints == null)
			oldConstraints = new ArrayList<Identifier>(0);
		
		// Unmatched incoming constraints are classified against this IP-based identifier, while
		// leftover stored ones are classified against the element's own id further down.
		AbstractIdentifier currEl = new IpIdentifier((String) currJob.getPropertyValue("IP Number"), getLineNumberForIp(currJob, domainModel));
		// Resets the caller's flags so only this comparison's results remain.
		for (int ii = 0; ii < changedConstraints.length; ii++)
		{
			changedConstraints[ii] = false;
		}
		
		List<Identifier> oldConstraintsForComparison = new ArrayList<Identifier>(oldConstraints.size());
		for (Identifier existing : oldConstraints)
		{
			Constraint constraint = (Constraint) domainModel.getModelElement(existing);
			
			ModelElement firstEl = domainModel.getModelElement(constraint.getFirstElement());
			Identifier abstractFirst = new IpIdentifier((String) firstEl.getPropertyValue("IP Number"), getLineNumberForIp(firstEl, domainModel));
			
			ModelElement secondEl = domainModel.getModelElement(constraint.getSecondElement());
			String type = secondEl.getElementType();
			Identifier abstractSecond = null;
			
			// An activity end is identified by IP Number and line number; any other element is
			// identified by its name and element type.
			if ("activity".equals(type))
				abstractSecond = new IpIdentifier((String) secondEl.getPropertyValue("IP Number"), getLineNumberForIp(secondEl, domainModel));
			else
				abstractSecond = new AbstractIdentifier("name", secondEl.getPropertyValue("name"), type);
				
			
			TemporaryConstraint temporaryC = new TemporaryConstraint(constraint, abstractFirst, abstractSecond);
			oldConstraintsForComparison.add(temporaryC);		
		}
		
		boolean differencesExist = false;
		for (Identifier incoming : newConstraints)
		{
			boolean foundMatch = false;
			// Removing the matched entry means each stored constraint can match only one incoming
			// constraint, so a duplicate needs its own duplicate. Whatever is still in the list
			// afterwards exists only in the model.
			for (int ii = 0; ii < oldConstraintsForComparison.size(); ii++)
			{
				if (incoming.equals(oldConstraintsForComparison.get(ii)))
				{
					oldConstraintsForComparison.remove(ii);
					foundMatch = true;
					break;
				}
			}

			if (!foundMatch)
			{
				differencesExist = true;
				markConstraintType(currEl, incoming, domainModel, changedConstraints);
			}
			
		}
		
		// Stored constraints with no incoming match also set the flag for their kind.
		for (Identifier oldConstraint : oldConstraintsForComparison)
		{
			markConstraintType(currJob.getId(), oldConstraint, domainModel, changedConstraints);
		}
		
		if (differencesExist || oldConstraintsForComparison.size() != 0)
			return true;
		
		return false;		
	}
	
	/**
	 * Chooses the flag for one constraint. A missing relation, or one other than "FS" or "SF",
	 * sets OTHER_INDEX. For "FS" and "SF" the helper decides whether the constraint counts as a
	 * successor of currEl; otherwise it is a predecessor. Temporary constraints are unwrapped to
	 * their original, and other identifiers are looked up in the model.
	 */
	private void markConstraintType(Identifier currEl, Identifier constraintId, DomainModel domainModel, boolean[] changedConstraints) 
	{
		Constraint constraint = null;
		
		if (constraintId instanceof TemporaryConstraint)
		{
			constraint =  ((TemporaryConstraint) constraintId).getOriginalConstraint();
		}
		else
			constraint = (Constraint) domainModel.getModelElement(constraintId);
		
		int targetIndex = -1;
		
		String relation = (String) constraint.getPropertyValue("relation");
		if (relation == null)
			targetIndex = OTHER_INDEX;
		else
		{
			if (!"FS".equals(relation) && !"SF".equals(relation))
				targetIndex = OTHER_INDEX;
			else
			{
			
				SuccessorInclusionHelper succHelper = new SuccessorInclusionHelper();
				if (succHelper.includeConstraint(currEl, constraint))
					targetIndex = SUCC_INDEX;
				else
					targetIndex = PRED_INDEX;
			}
		}
		changedConstraints[targetIndex] = true;
	}	
	
	
	
	
	/**
	 * Records the job's requirements without comparing them to the element, so this property is
	 * always listed as a mismatch. Each requirement becomes a TemporaryResourceRequirement holding
	 * only the quantity, with the resource identified by name. The list is wrapped in a
	 * one-element outer list to fit the "ResourceOptionList" type.
	 */
	private void addRsrcReqInfo(CmadJob job, ModelElement el, DomainModel domainModel)
	{
		List<CmadJobResourceRequirement> reqs = job.getCompositeRsrcRequirements();
		List<Identifier> rsrcReqs = new ArrayList<Identifier>(reqs.size());
		for (CmadJobResourceRequirement cmadReq : reqs)
		{
			AbstractIdentifier rsrcIdentifier = new AbstractIdentifier("name", cmadReq.getResourceName(), "resource");
			
			ResourceRequirement fakeReq = new ResourceRequirement();
			fakeReq.setQuantity(cmadReq.getResourceAmountQuantity());
			
			TemporaryResourceRequirement tempReq = new TemporaryResourceRequirement(fakeReq, rsrcIdentifier);
			
			rsrcReqs.add(tempReq);
		}
		List<List<Identifier>> husk = new ArrayList<List<Identifier>>(1);
		husk.add(rsrcReqs);
		_mismatchedProperties.put(new ElementProperty("resource requirement", "ResourceOptionList", false, husk, 10));
	}
	
	
	
	
	
	@Override
	protected PropertyComparisonObject create() {
		return new CmadComparisonObject();
	}
	
	
	/**
	 * For "resource requirement", the removal message for editId is emitted before the update
	 * message carrying the kept CMAD job. The superclass's messages follow for every property.
	 */
	@Override
	protected List<AuroraMessage> prepareComplexPropertyEditMessage(Identifier editId, String propName)
	{
		ArrayList<AuroraMessage> msgList = new ArrayList<AuroraMessage>();
		if (propName.equals("resource requirement"))
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", editId);
			
			msgList.add(new AuroraMessage("RemoveResourceRequirements", params));
			
			params = new HashMap<String, Object>();
			params.put("cmadJob", _cmadJob);
			msgList.add(new AuroraMessage("UpdateResourceRequirements", params));
		}
		
		msgList.addAll(super.prepareComplexPropertyEditMessage(editId, propName));
		
		return msgList;
	}
	
	
	/**
	 * The attribute map gets its own copy through MasterCloner. The job, its id and the element id
	 * are assigned directly, so the clone shares the same CmadJob object with the original.
	 */
	@Override
	public CmadComparisonObject clone()
	{
		CmadComparisonObject compObj = (CmadComparisonObject) super.clone();
		compObj._attributes = MasterCloner.clone(_attributes);
		compObj._cmadId = _cmadId;
		compObj._cmadJob = _cmadJob;
		compObj._auroraElementId = _auroraElementId;
		return compObj;
	}
	
	public Integer getCmadId() {
		return _cmadId;
	}

	public CmadJob getCmadJob() {
		return _cmadJob;
	}
	
	public Identifier getAuroraElementId() {
		return _auroraElementId;
	}


	/**
	 * Shared by every instance and built with an empty id map; extractProperties uses it to read a
	 * job's attributes.
	 */
	protected static JobAttributeExtractor ATTRIBUTE_EXTRACTOR = new JobAttributeExtractor(new HashMap<Integer, Identifier>());
	
	
	
}
