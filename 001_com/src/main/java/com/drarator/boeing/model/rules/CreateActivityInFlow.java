/*
 * Extends the base flow activity creation with this domain's defaults. createActivity lets the
 * superclass create the activity, then updates the jobs-created count through TrackChanges. For a
 * new job, setInstanceProperties resets scheduling and buffer fields and assigns an IP number
 * through the IP number manager; for a new buffer it sets buffer flags. When the layer manager
 * lists user-attribute properties, blank entries for them are merged into the job's "user
 * attributes" and into any incoming "user attributes" value, and the superclass then receives that
 * modified attribute list.
 */
package com.drarator.boeing.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.montecarlo.distributions.ConstantDistribution;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingBuffer;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the creation of an activity in a flow.
 */
public class CreateActivityInFlow extends
		com.drarator.aurora.model.rules.CreateActivityInFlow {

	/**
	 * Set by both constructors.
	 */
	protected BoeingUniqueIdManager _ipMgr;
	
	/** Constructor **/
	public CreateActivityInFlow() {
		// Takes the manager from the same static accessor as the other constructor and relies on
		// the superclass's no-argument constructor.
		_ipMgr = BoeingUniqueIdManager.getIpNumberManager();
	}

	/** Constructor **/
	public CreateActivityInFlow(String messageName) {
		super(messageName);
		_ipMgr = BoeingUniqueIdManager.getIpNumberManager();
	}

	@Override
	protected Identifier createActivity(SchedulingRuleActionHandler srah,
			AuroraMessage msg) throws DomainException {
		Identifier newActId = super.createActivity(srah, msg);
		// The count changes only after the superclass returns, so a DomainException during
		// creation leaves it unchanged.
		TrackChanges.updateJobsCreatedCount(srah);
		return newActId;
	}

	/**
	 * Sets the instance properties.
	 **/
	@Override
	protected void setInstanceProperties(Activity activity,
										 SchedulingRuleActionHandler rah,
										 List<AttributeValue>    attributes) throws DomainException {
		// Every activity reaching this method must be a BoeingActivity; anything else throws
		// ClassCastException here.
		BoeingActivity bAct = (BoeingActivity)activity;
		bAct.setCriticalChainElement(false);
		if (bAct instanceof BoeingJob) {
			BoeingJob job = (BoeingJob)bAct;
			job.setActiveCriticalChain(false);
			job.setFeederBufferImpact(0.0);
			job.setProjectBufferImpact(0.0);
			job.setTaskPriority(0.0);
			job.setIsBufferElement(false);
			job.setProperty("send labor to Velocity",Boolean.FALSE);
	        job.setProperty("selected for backload",Boolean.FALSE);
	        job.setProperty("duration distribution",new ConstantDistribution());
	        // An "IP Number" in the incoming attributes overrides the job's current value; if
	        // several are present, the last one wins.
	        String defaultIp = job.getIpNumber();
	        if (attributes != null) {
	        	for (AttributeValue attribute : attributes) {
	        		if ("IP Number".equals(attribute.getName())) {
	        			defaultIp = (String)attribute.getValue();
	        		}
	        	}
	        }
	        // A null or blank IP gets the manager's default for this activity; any other value is
	        // passed to getAcceptableIp as the requested IP.
	        if (defaultIp == null || "".equals(defaultIp.trim())) {
	        	job.setIpNumber(_ipMgr.getDefaultIp(activity.getId()));
	        }
	        else {
	        	job.setIpNumber(_ipMgr.getAcceptableIp(activity.getId(), null, defaultIp));
	        }
			// Set default user attributes
			IntermediateActivityLayerManager layerManager = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
			if (layerManager != null) {
				List<String> userAttProperties = layerManager.getUserAttributeProperties();
				// Blank user attributes are added only when the layer manager defines at least one
				// such property.
				if (userAttProperties.size() > 0) {
					setDefaultUserAttributes(activity, rah, attributes, userAttProperties);
				}
			}
		}
		else if (bAct instanceof BoeingBuffer) {
			BoeingBuffer buffer = (BoeingBuffer)bAct;
			buffer.setIsProjectBuffer(false);
			buffer.setBufferIncursion(0.0);
			buffer.setIsBufferElement(true);
		}
		// The superclass runs last, so it receives the attribute list after any "user attributes"
		// value in it was merged.
		super.setInstanceProperties(activity, rah, attributes);
	}
	
	/**
	 * Sets the default user properties.
	 * @param activity
	 * @param rah
	 * @param attributes
	 * @param userAttProperties
	 */
	protected void setDefaultUserAttributes(Activity activity, SchedulingRuleActionHandler rah, List<AttributeValue> attributes, List<String> userAttProperties) throws DomainException {
		// Without a "user attributes" property, neither the activity nor the incoming attribute
		// list is changed.
		if (!activity.hasProperty("user attributes")) {
			return;
		}
		List<Pair<String, String>> currAttributes = (List<Pair<String, String>>)activity.getPropertyValue("user attributes");
		activity.setProperty("user attributes", getMergedAttributes(currAttributes, userAttProperties));
		if (attributes != null) {
			for (AttributeValue toSet : attributes) {
				// Each matching AttributeValue is updated in place, so the caller's list carries
				// the merged value.
				if ("user attributes".equals(toSet.getAttribute())) {
					toSet.setValue(getMergedAttributes((List<Pair<String,String>>)toSet.getValue(), userAttProperties));
				}
			}
		}
	}
	
	/**
	 * Returns a new list holding the current pairs in order, followed by a (name, null) pair for
	 * each new name that is not already present; a null current list counts as empty. Example:
	 * [(Zone, A)] with names [Zone, Shift] gives [(Zone, A), (Shift, null)]. A name repeated in
	 * newBlankAtts is added once per repeat, because only the original list is searched.
	 */
	protected List<Pair<String, String>> getMergedAttributes(List<Pair<String, String>> currAttributes, List<String> newBlankAtts) {
		if (currAttributes == null) {
			currAttributes = new ArrayList<Pair<String, String>>();
		}
		List<Pair<String, String>> outAttributes = new ArrayList<Pair<String,String>>(currAttributes);
		for (String newAtt : newBlankAtts) {
			if (!hasAttribute(currAttributes, newAtt)) {
				outAttributes.add(new Pair<String, String>(newAtt, null));
			}
		}
		return outAttributes;
	}
	
	protected boolean hasAttribute(List<Pair<String, String>> currAttributes, String attribute) {
		for (Pair<String, String> currPair : currAttributes) {
			// Objects.equal treats two nulls as equal, so a pair with a null name matches a null
			// attribute.
			if (Objects.equal(currPair.first, attribute)) {
				return true;
			}
		}
		return false;
	}
}
