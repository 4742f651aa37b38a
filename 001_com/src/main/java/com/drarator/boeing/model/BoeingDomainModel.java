/*
 * Sets up the Boeing domain model on top of the scheduling domain model. The constructor registers
 * an extra property package. Initialization points the IP number manager at this model, runs the
 * superclass setup, then creates a Velocity authority manager on the same dispatcher. The object
 * model is always a BoeingObjectModel, either newly made or wrapping an existing model. After a
 * database load, deleted entries in the global activity history trigger a
 * DomainQueryDeletedElements message that lists which of those entries have no matching loaded
 * job.
 */
package com.drarator.boeing.model;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModelReconstitutionHelper;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.velocity.VelocityAuthorityManager;
import com.drarator.boeing.model.elements.ActivityCSHistory;
import com.drarator.boeing.model.elements.ActivityHistoryData;
import com.drarator.boeing.model.elements.BoeingGlobalInfoElement;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.ElementUtilities;
import com.drarator.boeing.model.rules.BoeingUniqueIdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoeingDomainModel extends SchedulingDomainModel {

	 /**
	  * The package registration is a static call, so it is repeated each time a model is
	  * constructed.
	  */
	 public BoeingDomainModel() {
		super();
		// Boeing has properties defined in a particular package, needs to be added as a known package
		BooleanPropertyManager.addKnownPackage("com.drarator.boeing.model.elements.properties");
	}
	 @Override
	 public void initializeSubsystem(ConfigObject config, Dispatcher dispatcher) {
	 	// This runs before super.initializeSubsystem, so the manager already refers to this model
	 	// while the superclass initializes.
	 	BoeingUniqueIdManager.getIpNumberManager().setDataModel(this);
	 	// The Velocity authority manager below is created only after superclass setup, and its
	 	// instance is not stored in a field here.
	 	super.initializeSubsystem(config, dispatcher);
	 	// create Velocity authority manager
	 	new VelocityAuthorityManager(this, dispatcher);
	 }
	 
	 /**
	  * Create and return reconstitution helper for the Boeing domain
	  */
	@Override
	protected DomainModelReconstitutionHelper createReconstitutionHelper(Dispatcher dispatcher, ConfigObject config) {
		// The dispatcher parameter is not passed on; the helper receives only this model and the
		// config.
		return new BoeingDomainModelReconstitutionHelper(this, config);
	}
	
	@Override
	protected void verifyObjectModelType() {
		// A model that is already a BoeingObjectModel is kept as it is; any other value, including
		// null, fails the instanceof test and goes to the copy constructor.
		if (!(_objectModel instanceof BoeingObjectModel)) {
			BoeingObjectModel temp = new BoeingObjectModel(_objectModel);
			_objectModel = temp;
		}
	}
	
	@Override
	protected void makeObjectModel() {
		_objectModel = new BoeingObjectModel();
	}
	
	@Override
	public void readFromDB(boolean regularLoad, boolean claimFile) {
		super.readFromDB(regularLoad, claimFile);
		// The global info element is looked up under Identifier.UNKNOWN_ID.
		ModelElement globalInfo = _objectModel.getCoreElement(Identifier.UNKNOWN_ID);
		// Only a BoeingGlobalInfoElement carries the activity history; a missing element or any
		// other type just prints a line to standard output.
		if (globalInfo != null && globalInfo instanceof BoeingGlobalInfoElement) {
			ActivityCSHistory actHistory = ((BoeingGlobalInfoElement)globalInfo).getActivityCSHistory();
			// No message is sent when the history holds no deleted elements.
			if (actHistory.containsDeletedElements()) {
				List<ModelElement> allActivityList = _objectModel.getElementsOfType("activity");
				List<String> ignoreList = getHandledDeletedJobs(actHistory, allActivityList);
				HashMap<String,Object> data = new HashMap<String,Object>();
				data.put("activityHistoryField", actHistory);
				data.put("ignoreJobsField", ignoreList);
				// The message carries the history, the unmatched IPs under ignoreJobsField, and
				// sendResponseField set to FALSE.
				data.put("sendResponseField", Boolean.FALSE);
				sendMessage("DomainQueryDeletedElements", data);
			}
		} else {
			System.out.println("BoeingDomainModel: could not retrieve ActivityCSHistory for deleted jobs check.");
		}
	}
	
	/**
	 * Scans each deleted history entry and looks up a job with the same IP among the given
	 * activities; an entry goes into the result only when no job is found. Example: deleted IPs
	 * [A, B] with a loaded job for B gives [A]. An empty history gives an empty list, and an
	 * unmatched IP listed twice is added twice.
	 */
	public static List<String> getHandledDeletedJobs(ActivityCSHistory actHistory,
			List<? extends ModelElement> allActivityList) {
		List<String> ignoreList = new ArrayList<String>();
		List<ActivityHistoryData> actHistList = actHistory.getDeletedElements();
		for (ActivityHistoryData data : actHistList) {
			BoeingJob matchingJob = ElementUtilities.findJob(data.getIp(), allActivityList);
			if (matchingJob == null) {
				ignoreList.add(data.getIp());
			}
		}
		return ignoreList;
	}
}
