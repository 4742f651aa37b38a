/*
 * Turns a list of incoming CmadJob records into flows and activities in the domain model, either
 * creating new activities or sending filtered attribute updates to ones already matched. A round
 * starts with initExtractionRound, which loads the current model into a matcher and opens a
 * per-round map of created jobs, and ends with completeExtractionRound, which clears both.
 * createFlows makes any flow missing for a control station and line pair. createJobs then sorts
 * each job into create or update, records a result per job number and reports progress. It wraps
 * this in a start message and one delayed completion message per flow instance.
 */
package com.drarator.boeing.filing.fileimport.objextraction;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.functions.feedback.FeedbackTracker;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.ui.propertymgmt.ElPropertyConfiguration;
import com.drarator.aurora.ui.propertymgmt.PropertyConfigurationPacket;
import com.drarator.aurora.ui.propertymgmt.PropertyInfo;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.analysis.comparison.MatchableModel;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobUpdateInfo;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.properties.CsLn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobExtractor {
	private static final Logger LOGGER = LoggerFactory.getLogger(JobExtractor.class);
	
	/**
	 * Default attribute names that pass the update filter in job-check mode. They are copied into
	 * the shared filter set when the class loads.
	 */
	public final static String [] JOB_CHECK_TRANSFER_ATTRIBUTES =  new String [] { "sub-assembly", "CMAD ID", "job status", "template CSWLI", "current CSWLI", "DELMIA CSWPI", "delays",
					"open operations", "total operations", "running median duration", "Velocity notes", "ERM work type", "engineering requirements model", "execution system start date", "execution system end date", "actual start", "actual end" };	
	/**
	 * Static, so every JobExtractor shares one filter. PropertyFilterHelper rebuilds it from
	 * property configuration, and getFilteredListOfAttributes adds fixed flag names to it, which
	 * stay for later calls.
	 */
	public static Set<String> _jobCheckTransferFilter = new HashSet <String> ();
	static {
		String [] attributesToInclude = JOB_CHECK_TRANSFER_ATTRIBUTES;
		_jobCheckTransferFilter.addAll(Arrays.asList(attributesToInclude));
	}
	
	protected JobExtractionCoordinator _extractorUtilities;
	
	/**
	 * Records the flows made by the latest createFlows call, keyed by line number and flow name.
	 * It is replaced on each call.
	 */
	protected HashMap<Pair<Integer,String>, CsLn> _newFlowHash;
	/**
	 * Holds the jobs created in the current round, keyed by job number, so a repeated job number
	 * makes only one activity. It is null outside a round.
	 */
	protected HashMap<String, CmadJob> _newCmadJobs;
	protected MatchableModel _existingModelMatcher;
	
	/**
	 * The helper is not stored. It affects this class only by subscribing to property messages and
	 * rewriting the shared filter.
	 */
	public JobExtractor(JobExtractionCoordinator extractorUtilities, Dispatcher subscribeDispatcher) {
		_extractorUtilities = extractorUtilities;		
		_existingModelMatcher = new MatchableModel();
		new PropertyFilterHelper(subscribeDispatcher);
	}
	
	/**
	 * Must run before createJobs, because createOrUpdateJob reads _newCmadJobs and would fail
	 * while it is null.
	 */
	public void initExtractionRound(DomainModel model) {
		_existingModelMatcher.processDomainModel(model);
		_newCmadJobs = new HashMap<String, CmadJob> ();
	}
	
	public void completeExtractionRound() {
		_existingModelMatcher.clear();
		_newCmadJobs = null;
	}
	
	public void createFlows(List<CmadJob> clientJobs) {
		_newFlowHash = new HashMap<Pair<Integer,String>, CsLn> ();
		for (CmadJob job : clientJobs) {
			String flow = getFlowName( job);
			Pair<Integer, String> key = new Pair <Integer, String> (job.getLineNumber(), flow);
			if (!flowExists(key.first, key.second) && _newFlowHash.get(key) == null) {
				String csStr = job.getControlStation();
				Integer lineNumber = job.getLineNumber();
				_newFlowHash.put(key, new CsLn(csStr, lineNumber));
				createFlow( flow, csStr, lineNumber);
			}
		}
	}

	protected HashMap<Pair<Integer,String>, CsLn> getNewFlowHash() {
		return _newFlowHash;
	}
	
	
	
	/**
	 * Joins station and line with an underscore, giving for example "CS4_3". A null station or
	 * line appears as the text "null".
	 */
	protected String getFlowName(CmadJob job) {
		String controlStation = job.getControlStation();
		Integer lineNumber = job.getLineNumber();		
		return  controlStation + "_" + lineNumber;
	}

	/**
	 * The lookup passes false here, whereas getFlow passes true for the same kind of lookup.
	 */
	protected boolean flowExists(Integer line, String flowName) {
		if (_extractorUtilities.lookupFlowByName(line, flowName, false) != null)
			return true;
		return false;
	}
	
	protected void createFlow(String flowName, String controlStation, Integer lineNumber) {
		_extractorUtilities.createFlow(flowName, controlStation, lineNumber);
	}
	
	/**
	 * Maps each calendar's integer ID property to its model identifier. Calendars without the
	 * property, or with a null value, are skipped, and a repeated ID keeps the last calendar seen.
	 */
	protected Map<Integer, Identifier> getCalendarIdMap() {
		Map <Integer, Identifier> calIdMap = new HashMap <Integer, Identifier> ();
		List <ModelElement> calendars = CoreFacade.getDomainModel().getElementsOfType("calendar");
		for (ModelElement cal : calendars) {
			if (cal.hasProperty("CMAD ID")) {
				Integer cmadId = (Integer) cal.getPropertyValue("CMAD ID");
				if (cmadId != null)
					calIdMap.put(cmadId, cal.getId());
			}
		}
		return calIdMap;
	}
	
	/**
	 * Returns only the jobs for which createOrUpdateJob actually created an activity. Every job
	 * still gets a result entry by job number, with status NEW or NO_UPDATES.
	 */
	public List<CmadJob> createJobs(List<CmadJob> jobs, JobExtractionCoordinator context) {
		startActivityBatching();
		
		List<CmadJob> createdJobs = new ArrayList<CmadJob> (jobs.size());
		
		Map<Integer, Identifier> calIdMap = getCalendarIdMap();
		
		JobAttributeExtractor attributeExtractor = new JobAttributeExtractor(calIdMap);
		
		int size = jobs.size();
		// Progress is reported about every 5% of the jobs. With 100 jobs, fivePercent is 5, and
		// updates fire when the counter is 0, 5, 10 and so on, showing 1%, 6% and so on because
		// the counter has already been incremented. With fewer than 20 jobs, size/20 is 0, so the
		// max gives 1 and every job reports. An empty list never enters the loop, so there is no
		// division by zero.
		int fivePercent = Math.max(1, size/20);
		int counter = 0;
		
		for (CmadJob job: jobs) {
			boolean needsCompletion  = createOrUpdateJob(job, attributeExtractor, context);
			
			CmadJobUpdateInfo.UpdateType updateType = CmadJobUpdateInfo.UpdateType.NO_UPDATES;
			// This is fetched after createOrUpdateJob, so a NEW status that it recorded for a
			// suppressed creation is seen here and kept.
			CmadJobUpdateInfo updateInfo = _extractorUtilities._resultInfo.getResultInfo(job.getJobNumber());
			if (needsCompletion) {
				createdJobs.add(job);
				updateType = CmadJobUpdateInfo.UpdateType.NEW;
			} else if (updateInfo != null && CmadJobUpdateInfo.UpdateType.NEW.equals(updateInfo.getUpdateStatus())) {
				updateType = CmadJobUpdateInfo.UpdateType.NEW;
			}
			
			if (updateInfo == null) {
				_extractorUtilities._resultInfo.addResultInfo(new CmadJobUpdateInfo(job.getAuroraId(), job.getJobNumber(), updateType));
			} else {
				updateInfo.setUpdateStatus(updateType);
			}
			
			if (counter++ % fivePercent == 0)
				ProgressBarKeeper.barKeeper().updateProgressBar(FeedbackTracker.SEND_ID, (int) (((double) counter / size)*100), false);
		} 
		
		finishActivityBatching();
		return createdJobs;
	}
	
	protected void startActivityBatching() {		
		_extractorUtilities.sendMessage(new AuroraMessage("StartBatchActivityCreate"));
	}

	/**
	 * Sends one completion message per flow instance, each delayed by five dispatcher cycles, to
	 * pair with the start message sent before the jobs were processed.
	 */
	protected void finishActivityBatching() {		
		List <Identifier> flows = _extractorUtilities.getAllFlowsInstancesInModel();
		for (Identifier flow : flows) {
			HashMap<String, Object> params = new HashMap<String,Object> ();
			params.put("flowName", flow);
			DelayForNCyclesMessage waitMsg = new DelayForNCyclesMessage(new AuroraMessage("CompleteBatchActivityCreate",params), 5);
			_extractorUtilities.sendMessage(waitMsg);
		}
	}
	
	/**
	 * Matches by job number and line, for example "J100;3". A job becomes CREATE when there is no
	 * match, or when the matched job's flow is missing or not an instance. Otherwise it becomes
	 * UPDATE_SHALLOW and takes the existing element's id.
	 */
	protected void determineJobStatus(CmadJob job) {
		String lookupId = job.getJobNumber() + ";" + job.getLineNumber();
		System.out.println("Looking up job " + job.getJobId() + " under " + lookupId);

		ModelElement existingEl = _existingModelMatcher.getComparisonElement(lookupId, true);
		if (existingEl == null) {
			job.setJobUpdateStatus(CmadJob.JobUpdateStatus.CREATE);
			System.out.println("\tcreate");
		} else {
			String jobTargetCs = job.getControlStation();
			
			BoeingJob existingJob = (BoeingJob) existingEl; 
			BoeingFlow existingFlow = _extractorUtilities.getFlowWithId(existingJob.getFlow());
			// check equality of flow
			if (jobTargetCs == null) {
				System.out.println("ERROR: incoming job target CS is null (job = "+job.getJobNumber());
				jobTargetCs = null;
			}
			if (existingFlow == null) {
				System.out.println("WARNING; flow is null for existing job (job = "+job.getJobNumber());
				job.setJobUpdateStatus(CmadJob.JobUpdateStatus.CREATE);
				return;
			}
			if (existingFlow.getIsInstance() == null || !existingFlow.getIsInstance()) {
				System.out.println("WARNING; flow "+existingFlow.getName()+" is not an instance for existing job (job = "+job.getJobNumber());
				job.setJobUpdateStatus(CmadJob.JobUpdateStatus.CREATE);
				return;
			}
			job.setJobUpdateStatus(CmadJob.JobUpdateStatus.UPDATE_SHALLOW);
			job.setAuroraId(existingEl.getId());
			
			// A station that differs from the existing flow's station, including one side being
			// null, marks the job for a movement check.
			if (!Objects.equal(jobTargetCs, existingFlow.getControlStation())) {
				job.setCheckMovement(true);
			} 
		}
	}
	
	/**
	 * Returns true only when a new activity was created. Updates, suppressed creations and
	 * repeated job numbers within the round all return false.
	 */
	protected boolean createOrUpdateJob(CmadJob job, JobAttributeExtractor attributeExtractor, JobExtractionCoordinator context) {
		if (job.getJobId() == null)
			System.out.println("ID is null for "+job.getJobNumber());
		
		if (!job.isUpdateStatusSet()) {
			determineJobStatus(job);
		}
			
		// The lookup passes true, unlike flowExists.
		Identifier flow = getFlow(job);
		String lookupId = job.getJobNumber();
		// Attributes are extracted before the status branch, so the job-check flags are added to
		// both creates and updates.
		List <AttributeValue> attributes = attributeExtractor.extractAttributes(job);
		
		if (_extractorUtilities._jobsCheckMode) {
			addJobCheckFlags(job, attributes, attributeExtractor, context);
		}
			
		
		
		if (job.getJobUpdateStatus() == CmadJob.JobUpdateStatus.CREATE) {
			if (_newCmadJobs.get(lookupId) ==null) {
				boolean create = true;
				
				// In job-check mode without _createNewJobs, no activity is made. The job is only
				// recorded as NEW in the result info under its job number.
				if (_extractorUtilities._jobsCheckMode && !_extractorUtilities._createNewJobs)
					create = false;				
				
				if (create) {
					_extractorUtilities.createActivityInFlow(flow,attributes);
					_newCmadJobs.put(lookupId, job);
					return true;
				} else {
					CmadJobUpdateInfo updateInfo = _extractorUtilities._resultInfo.getResultInfo(lookupId);
					if (updateInfo == null) {
						updateInfo = new CmadJobUpdateInfo(lookupId, CmadJobUpdateInfo.UpdateType.NEW);
						_extractorUtilities._resultInfo.addResultInfo(updateInfo);
					}
					updateInfo.setUpdateStatus(CmadJobUpdateInfo.UpdateType.NEW);
				}
				return false;
			} else {
				System.out.println("Have already created "+lookupId+" this round");
			}
			
		} else {
			// Updates send only the attributes that pass the filter, and they go to the Aurora id
			// set by determineJobStatus.
			attributes = getFilteredListOfAttributes(attributes);
			
			_extractorUtilities.sendCheckedActivityUpdate(job.getJobNumber(), job.getAuroraId(), attributes);
			
			// incoming jobs should be stale
			job.setIsFresh(false);
		}
		
		
		boolean RETURN_TRUE_REGARDLESS = false;
		return RETURN_TRUE_REGARDLESS;
	}
	
	/**
	 * Derives flags from the converted status. Take "Planned": it counts as unreleased, so
	 * "unreleased" is true and "not effective" is forced false. Take "Canceled": it counts as
	 * released, so "not effective" is true. "Unreleased" sets "unreleased" but still counts as a
	 * released status, so "not authority unreleased" is false. "not authority unreleased" also
	 * needs both positions to be empty.
	 */
	protected void addJobCheckFlags(CmadJob job, List <AttributeValue> attributes, JobAttributeExtractor attributeExtractor, JobExtractionCoordinator context) {
		// compute whether job is a new add and what its Velocity status is
		boolean isNewAdd = job.getAuroraId() == null;
		boolean mePlannedCswpiSet = job.getMePlannedPosition() != null && !"".equals(job.getMePlannedPosition());
		String velStatus = attributeExtractor.convertStatus(job.getFullStatus());
		if (velStatus == null)
			velStatus = "";
		boolean unReleasedStatus = velStatus.equalsIgnoreCase("Planned") || velStatus.equalsIgnoreCase("Forecasted") || velStatus.startsWith("Preview");
		boolean isReleasedStatus = !unReleasedStatus; 
		boolean unReleased = unReleasedStatus || velStatus.equalsIgnoreCase("Unreleased");
		boolean executionCswliSet = job.getCurrentCCPosition(false) != null && !"".equals(job.getCurrentCCPosition(false));
		boolean notAuthorityUnreleased = !mePlannedCswpiSet && !executionCswliSet && !isReleasedStatus;
		boolean notEffective = false;
		if ("Canceled".equalsIgnoreCase(velStatus) || "De-Tabbed".equalsIgnoreCase(velStatus) || "DETABBED".equalsIgnoreCase(velStatus)) {
			notEffective = true;
		}
		
		// During an execution-mode import, any released status also makes the job not effective,
		// unless the check below clears it.
		if (_extractorUtilities._executionModeImport) {
			notEffective = notEffective || isReleasedStatus;
		}
		
		if (unReleased)
			notEffective = false;
		
		attributes.add(new AttributeValue("new add", isNewAdd));
		attributes.add(new AttributeValue("not authority unreleased", notAuthorityUnreleased));
		attributes.add(new AttributeValue("not effective", notEffective));
		// The authority flag from context._authorityRecord is added only for effective jobs that
		// have an entry for their Aurora id. New jobs have a null id.
		if (!notEffective) {
			Boolean originalAuthority = context._authorityRecord.get(job.getAuroraId());
			if (originalAuthority != null)
				attributes.add(new AttributeValue("is velocity authority", originalAuthority));
		}
		attributes.add(new AttributeValue("unreleased", unReleased));
	}
	
	/**
	 * With no filter, which is the case outside job-check mode, the list comes back unchanged.
	 * Otherwise it keeps only attributes whose names are in the filter, in their original order.
	 * The flag names and "name" are always allowed.
	 */
	protected List <AttributeValue> getFilteredListOfAttributes( List <AttributeValue> stdAtt) {
		Set <String> attSet = getAttributeFilter();
		if (attSet != null) {
			attSet.add("new add");
			attSet.add("not authority unreleased");
			attSet.add("not effective");
			attSet.add("unreleased");
			attSet.add("is velocity authority");
			if (!attSet.contains("name")) {
				System.out.println("Forcibly adding name to refreshed proeprties");
				attSet.add("name");
			}
		}
		
		if (attSet == null)
			return stdAtt;
		List <AttributeValue> filteredList = new ArrayList <AttributeValue> (stdAtt.size());
		for (AttributeValue att : stdAtt) {
			if ("name".equals(att.getAttribute())) {
				System.out.println("New name: " + att.getValue());
			}
			if (attSet.contains(att.getAttribute()))
				filteredList.add(att);
		}
		return filteredList;
	}
	
	protected Set<String> getAttributeFilter() {
		if (_extractorUtilities._jobsCheckMode)
			return _jobCheckTransferFilter;
		else
			return null;
	}
	
	protected Identifier getFlow(CmadJob job) {
		String flowName = getFlowName(job);
		return _extractorUtilities.lookupFlowByName(job.getLineNumber(), flowName, true);
	}
	
	/**
	 * Rebuilds the shared filter whenever an "activity instance" configuration arrives. Properties
	 * flagged REFRESHED_BY_CMAD are kept. A default name also stays if no configured property has
	 * that name. For example, with defaults {"delays", "actual start"}, an unflagged "delays" and
	 * a flagged "name", the filter becomes {"name", "actual start"}.
	 */
	protected class PropertyFilterHelper implements Subscriber {
		public PropertyFilterHelper(Dispatcher dispatcher) {
			dispatcher.subscribe(this, "SetPropertyInfo");
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			Map <String, ElPropertyConfiguration> propInfo = (Map <String, ElPropertyConfiguration>) msg.getField("prop param");
			// It returns true even when the message carries no activity configuration, and leaves
			// the filter untouched in that case.
			if (propInfo == null)
				return true;
			
			ElPropertyConfiguration actProps = propInfo.get("activity instance");
			if (actProps == null)
				return true;
			
			Set <String> defaultTransferProperties = new HashSet <String> (_jobCheckTransferFilter);
			_jobCheckTransferFilter.clear();
			Set <PropertyInfo> props = actProps.getAllProperties();
			for (PropertyInfo prop : props) {
				String propName = prop.getInternalName();
				// A configured property removes itself from the defaults whether or not it is
				// flagged, so an unflagged configured property drops out of the filter.
				defaultTransferProperties.remove(propName);
				List <String> attributes = prop.getAttributes();
				if (attributes == null)
					continue;
				for (String attribute : attributes) {
					if (PropertyConfigurationPacket.REFRESHED_BY_CMAD.equalsIgnoreCase(attribute)) {
						_jobCheckTransferFilter.add(prop.getInternalName());
						break;
					}
				}
			}
			_jobCheckTransferFilter.addAll(defaultTransferProperties);
			LOGGER.debug("Set job check properties to "+_jobCheckTransferFilter);
			
			return true;
		}
	}
}
