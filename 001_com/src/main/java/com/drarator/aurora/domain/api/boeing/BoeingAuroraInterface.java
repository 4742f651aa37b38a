/*
 * Provides one shared facade over the scheduling GUI data model and the database for Boeing
 * clients. It finds flows by control station and line number, and returns activities as BoeingJob
 * or BoeingBuffer copies and resources as BoeingResource copies. It forwards database queries,
 * reporting any error through the database interface. It also runs a ConstraintAssessor sweep and,
 * for activities with a direct constraint problem, records bridging links as lists of IP numbers
 * kept in two list properties on the activities. getInstance creates, initializes and starts the
 * single instance, so every other method works on the data model that initialization set up.
 */
package com.drarator.aurora.domain.api.boeing;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.domain.api.BuildType;
import com.drarator.aurora.domain.api.networked.NetworkedAuroraInterface;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingBuffer;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.BoeingResource;
import com.drarator.boeing.ui.integrations.cmpimport.CmpImportProperties;
import com.drarator.boeing.ui.integrations.cmpimport.ConstraintAssessmentData;
import com.drarator.boeing.ui.integrations.cmpimport.ConstraintAssessor;
import com.drarator.boeing.ui.view.actions.AnalyzeJobsBehindAction;
import com.drarator.boeing.ui.view.actions.ReLevelAndWait;
import com.drarator.boeing.ui.view.actions.ReLevelScheduleAction;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazily built single instance whose assessor keeps sweep results between
 * bridgeOverInvalidElements and removeBridgingConstraints.
 */
@Deprecated
public class BoeingAuroraInterface extends NetworkedAuroraInterface {
    private final static Logger LOGGER = LoggerFactory.getLogger(BoeingAuroraInterface.class);
	private static BoeingAuroraInterface _singleton = null;
	
	/**
	 * Property names under which each activity keeps its list of bridging predecessor and
	 * successor IP numbers. getBridgingEls creates either property when it is missing.
	 */
	public static final String BRIDGING_PREDECESSORS = "bridging predecessors";
	public static final String BRIDGING_SUCCESSORS = "bridging successors";

    /**
     * Assessor reused for every sweep. removeBridgingConstraints only touches its assessment data
     * when that data is non-null.
     */
    protected ConstraintAssessor _gapBridger;

    protected static final String DEFAULT_CONFIG_FILE = "runtime/boeing/boeingApiClient.ini";
	/**
	 * Limit passed on every setProperty call: 30 * 1000 = 30000, which the trailing note gives as
	 * 30 seconds.
	 */
	protected long SET_PROP_TIME_OUT = 30 * 1000;	// 30 seconds

	protected BoeingAuroraInterface(String relativePathToConfigDir) {
		super(relativePathToConfigDir);
        _gapBridger = new ConstraintAssessor();
	}
	
	/**
	 * Only the first call builds the instance, initializes it with DEFAULT_CONFIG_FILE and starts
	 * it. Later calls return that same instance and ignore their argument.
	 */
	public static BoeingAuroraInterface getInstance(String relativePathToConfigDir) {
		if (_singleton == null) {
			_singleton = new BoeingAuroraInterface(relativePathToConfigDir);
			_singleton.initialize(DEFAULT_CONFIG_FILE);
			_singleton.start();
		}
		return _singleton;
	}

	public void initialize(String configPath) {
		super.initialize(configPath, BuildType.RELEASE);
		// The action is built against the data model right after the base initialization, and no
		// reference to it is kept.
		new ReLevelScheduleAction(_guiDataModel, true, false);
	}
	
	/**
	 * Returns null when the line number is not an integer or is negative, and otherwise a possibly
	 * empty list of BoeingFlow copies. For example, "12" parses to 12 and matches only flows whose
	 * "line number" value is an Integer equal to 12. A stored String "12" or Long 12 fails Integer
	 * equality and is skipped.
	 */
	public List<BoeingFlow> getMatchingFlows(String controlStation, String lineNumber) {
		int ln = -2;
		try {
			ln = Integer.parseInt(lineNumber);
		}
		catch (NumberFormatException nfe) {
			return null;
		}
		// A value such as "-1" parses successfully but is still rejected here with a console
		// message.
		if (ln < 0) {
			System.out.println("Could not convert " + controlStation + "/" + lineNumber
					+ "; will skip associated jobs");
			return null;
		}
		List<Identifier> flows = _guiDataModel.getFlowInstanceList();
		List<BoeingFlow> targetFlows = new ArrayList<BoeingFlow>();
		for (Identifier id : flows) {
			Flow tempFlow = _guiDataModel.getFlow(id).getModelElement();
			Object tempCS = tempFlow.getProperty("control station").getValue();
			Object tempLn = tempFlow.getProperty("line number").getValue();
			if (tempCS != null && tempCS.equals(controlStation) && tempLn != null
					&& tempLn.equals(ln)) {
				targetFlows.add(new BoeingFlow(tempFlow.getId(), tempFlow.getProperties()));
			}
		}
		return targetFlows;
	}
	
	public void subscribeToMessage(String messageName, Subscriber subscriber) {
		GuiFacade.getDispatcher().subscribeToMessage(messageName, subscriber);
	}

	/**
	 * Keeps only ids whose BoeingActivity copy exists and is flagged as an instance. A null flow
	 * gives an empty list.
	 */
	public List<Identifier> getActivityInstances(Flow flow) {
		List<Identifier> ret = new ArrayList<Identifier>();
		if (flow != null) {
			List<Identifier> acts = flow.getActivities();
			for (Identifier id : acts) {
				BoeingActivity act = getActivity(id);
				if (act != null && act.getIsInstance()) {
					ret.add(id);
				}
			}
			return ret;
		}
		return ret;
	}

	/**
	 * A null result and an empty match both give an empty list after a warning, so callers never
	 * receive null. Ids from several matching flows are concatenated in flow order.
	 */
	public List<Identifier> getActivityInstances(String controlStation, String lineNumber) {
		List<BoeingFlow> matchingFlows = getMatchingFlows(controlStation, lineNumber);
		if (matchingFlows == null || matchingFlows.size() == 0) {
			System.out.println("WARNING: could not a flow match for " + controlStation + ", " +
					lineNumber +  "; will not include any jobs for that combo");
			return new ArrayList<Identifier>();
		}
		
		List<Identifier> activities = new ArrayList<Identifier>();
		for (BoeingFlow flow : matchingFlows) {
			activities.addAll(getActivityInstances(flow));
		}
		return activities;
	}
	
	public List<Identifier> getAllActivityInstances() {
		return _guiDataModel.getAllActivityIds(true);
	}
	
	public ModelElement getModelElement(Identifier id) {
		return _guiDataModel.getCoreElement(id); 
	}
			
	/**
	 * Returns null when the model has no activity for the id. Otherwise a copy is built from the
	 * id and the property map. Only a value of exactly Boolean.TRUE for "is buffer element" gives
	 * a BoeingBuffer; false, null or any other value gives a BoeingJob.
	 */
	public BoeingActivity getActivity(Identifier id) {
		ActivityWrapper wrapper = _guiDataModel.getActivity(id);
		if (wrapper == null) {
			return null;
		}
		Activity toCopy = wrapper.getModelElement();
		PropertyMap props = toCopy.getProperties();
		ElementProperty ep = toCopy.getProperty("is buffer element");
		if (Boolean.TRUE.equals(ep.getValue())) {
			return new BoeingBuffer(id, props);
		}
		else {
			return new BoeingJob(id, props);
		}		
	}
		
	public void dehibernate(Identifier id) {
		_guiDataModel.getCoreElement(id).dehibernate();
	}
	
	public SchedulingCalendar getCalendar(Identifier id) {
		return _guiDataModel.getCalendarElement(id).getModelElement();
	}
	
	public BoeingResource getResource(Identifier id) {
		Resource toCopy = _guiDataModel.getResource(id).getModelElement();
		return new BoeingResource(toCopy.getId(), toCopy.getProperties());	
	}
	
	public ResourceRequirement getResourceRequirement(Identifier id) {
		if (!_guiDataModel.hasElement(id)) {
			return null;
		}
		return _guiDataModel.getResourceOptionElement(id).getModelElement();
	}
	
	@Override
	public boolean setProperty(Identifier id, String propName, Object propValue) {
		return super.setProperty(id, propName, propValue, SET_PROP_TIME_OUT);
	}
    
    /**
     * The session owner name is the current username with the suffix appended, so user "u1" with
     * suffix "-imp" gives "u1-imp".
     */
    public Session getDBSession(String lockKey, boolean writeAccess, int timeout, String suffix){
        return GuiFacade.getDatabaseInterface().getDBSession(GuiFacade.getUsername() + suffix, lockKey, writeAccess, timeout);
    }
    
    public Session getDBSession(String lockKey, boolean writeAccess, String suffix) {
        return GuiFacade.getDatabaseInterface().getDBSession(GuiFacade.getUsername() + suffix, lockKey, writeAccess);
    }
        
	/**
	 * Returns -1 when no model matches or the query throws. When several models match, it logs a
	 * warning and returns the id of the first one.
	 */
	public long getDatabaseID(String controlStation, String lineNumber, String status, String type) {
		long modelID = -1L;

		DatabaseInterfaceDelegator dbInterface = GuiFacade.getDatabaseInterface();

		try {
			List<ModelInfo> models = dbInterface.getAssociatedModels
                                                       (controlStation, lineNumber, status, type);
			if (models.size() != 1) {
				LOGGER.warn("BoeingAuroraInterface.getDatabaseID: Found " + models.size() +
					" matching models for cs=" + controlStation + " ln=" + lineNumber +
                                        " status=" + status + " type=" + type);
			}
			if (!models.isEmpty()) {
				modelID = models.get(0).getModelId();
			}
		} catch (Exception e) {
			dbInterface.recordAndDisplayDatabaseError(e);
		}

		return modelID;
	}

	/**
	 * Returns null after a database error, which is recorded and displayed first.
	 */
	public ModelInfo getModelInfo(long dbId) {
		DatabaseInterfaceDelegator dbInterface = GuiFacade.getDatabaseInterface();
		try {
                    return dbInterface.getModelInfoForId(dbId);
		} catch (Exception e) {
			dbInterface.recordAndDisplayDatabaseError(e);
		}
		return null;
	}

	/**
	 * Returns an empty list after a database error, so callers never receive null.
	 */
	public List<String> getAssociatedControlStations(String controlStation, String lineNumber) {
		DatabaseInterfaceDelegator dbInterface = GuiFacade.getDatabaseInterface();
		try {
			return dbInterface.getAssociatedControlStations(controlStation, lineNumber);
		} catch (Exception e) {
			dbInterface.recordAndDisplayDatabaseError(e);
		}
		return new ArrayList<String>();
	}
	
	/**
	 * Empties both bridging lists of every activity instance, adding the properties where they
	 * were missing. When assessment data exists, it also resets each activity's resolution state
	 * to NONE, so a later bridgeOverInvalidElements treats those activities as unresolved again.
	 */
	public void removeBridgingConstraints() {
		List<Identifier> activities = _guiDataModel.getAllActivityIds(true);
		for (Identifier actId : activities) {
			GuiModelElementWrapper element = _guiDataModel.getElement(actId);
			List<String> bridgePred = getBridgingPredecessors(element);
			if (bridgePred != null) {
				bridgePred.clear();
			}
			List<String> bridgeSucc = getBridgingSuccessors(element);
			if (bridgeSucc != null) {
				bridgeSucc.clear();
			}
			
			if (_gapBridger.getAssessmentData() != null) {
			    ConstraintAssessmentData.ActivityData activityData = _gapBridger
			            .getAssessmentData().getActivityData(element.getUniqueName());
			    activityData._resolutionState = CmpImportProperties.ResolutionState.NONE;
			}
		}
	}
	
	public void bridgeOverInvalidElements(ConstraintAssessor.NodePassCondition passCondition) {
        System.out.println("Bridging over invalid");
        // The sweep must run before the loop, because the loop reads per-activity assessment data
        // that the sweep produces. Change events are turned off for the sweep.
        _gapBridger.setPassCondition(passCondition).setFireChangeEvents(false)
                .initialize(_guiDataModel).fullSweep();

		int numResolved = 0;
        List<Identifier> activities = _guiDataModel.getAllActivityIds(true);
		AddIpToCache bridgeAction = new AddIpToCache();
		for (Identifier actId : activities) {
			GuiModelElementWrapper element = _guiDataModel.getElement(actId);
			ConstraintAssessmentData.ActivityData activityData = _gapBridger
			        .getAssessmentData().getActivityData(actId);
			// Only DIRECT problems still in state NONE are resolved. All of them share one
			// AddIpToCache, and each one adds one to the printed count.
			if (activityData._problem == CmpImportProperties.ConstraintProblem.DIRECT
					&& activityData._resolutionState == CmpImportProperties.ResolutionState.NONE) {
				_gapBridger.resolve(element, bridgeAction);
				numResolved++;
			}
		}
		
       System.out.println("Found and resolved " + numResolved + " gaps among the "
    		   + activities.size() + " jobs");
	}
	
	public List<String> getBridgingPredecessors(Identifier id) {
		GuiModelElementWrapper el = _guiDataModel.getElement(id);
		return getBridgingPredecessors(el);
	}

	public List<String> getBridgingSuccessors(Identifier id) {
		GuiModelElementWrapper el = _guiDataModel.getElement(id);
		return getBridgingSuccessors(el);
	}
	
	public List<String> getBridgingPredecessors(GuiModelElementWrapper el) {
		return getBridgingEls(el, BRIDGING_PREDECESSORS);
	}
	
	public List<String> getBridgingSuccessors(GuiModelElementWrapper el) {
		return getBridgingEls(el, BRIDGING_SUCCESSORS);
	}

	/**
	 * Ensures the property exists and holds a list, storing a new empty ArrayList when its value
	 * is null. The result is therefore never null, and callers add to it or clear it directly.
	 */
	public List<String> getBridgingEls(GuiModelElementWrapper el, String propName) {
		if (!el.hasProperty(propName)) {
			el.addProperty(new ElementProperty(propName,
					"String", true, null, 10));
		}
		// Unchecked cast: the stored value is assumed to be a List of String.
		List<String> list = (List<String>) el.getPropertyValue(propName);
		if (list == null) {
			list = new ArrayList<String>();
			el.setPropertyValue(propName, list);
		}
		return list;
	}
	
	/**
	 * Records each bridge as IP numbers. For a predecessor with "IP Number" A and a successor with
	 * B, B is appended to the predecessor's bridging successors and A to the successor's bridging
	 * predecessors. The path argument is not read.
	 */
	public class AddIpToCache implements ConstraintAssessor.ResolutionAction {
		@Override
		public void createBridgingConstraint(GuiModelElementWrapper deletedElement,
				Identifier predecessorID, Identifier successorID,
				Iterable<Identifier> path) {
			GuiModelElementWrapper pred = _guiDataModel.getElement(predecessorID);
			GuiModelElementWrapper succ = _guiDataModel.getElement(successorID);
			
			List<String> predSucc = getBridgingSuccessors(pred);
			List<String> succPred = getBridgingPredecessors(succ);
			
			String predIp = (String) pred.getPropertyValue("IP Number");
			String succIp = (String) succ.getPropertyValue("IP Number");
			
			predSucc.add(succIp);
			succPred.add(predIp);
		}

		/**
		 * No per-element work happens at the start or end of a resolution.
		 */
		@Override
		public void beginResolution(GuiModelElementWrapper element) {
		}

		@Override
		public void completeResolution(GuiModelElementWrapper element) {
		}
	}
	
	
	@Override
	public void reset() {
		DatabaseInterface dbi = GuiFacade.getDatabaseInterface();
		if (dbi != null) {
			dbi.setCurrentModelId(-1L);
		}
		super.reset();
	}
	
    public ModelElement getElement(Identifier id) {
    	return _guiDataModel.getElement(id).getModelElement();
    }
    
    public Object getGlobalValue(String id) {
    	return _guiDataModel.getGlobalValue(id);
    }

    /**
     * Analyzes jobs behind and then re-levels the schedule.
     */
    public void reLevelSchedule () {
    	// Each step pairs an action with a MessageQueryHelper on the UI dispatcher, named for that
    	// step's done message. Jobs-behind analysis comes first, then re-leveling, and both
    	// helpers get timeout 0.
    	System.out.println ("Releveling");
    	ActionListener jobsBehindAction = new AnalyzeJobsBehindAction(_guiDataModel, false);
    	MessageQueryHelper jobsBehindHelper = new MessageQueryHelper
                (MessagingFacade.uiDispatcher(), "DoneAnalyzingJobsBehind");
    	jobsBehindHelper.setTimeout(0);
    	jobsBehindHelper.performAction(jobsBehindAction);
        
    	// The re-level action is given "AnalyzeBufferIncursions", and its helper is bound to the
    	// matching "DoneAnalyzingBufferIncursions" message.
    	ActionListener reLevelAction = new ReLevelAndWait (_guiDataModel, true, false,
                "AnalyzeBufferIncursions");
    	MessageQueryHelper reLevelHelper = new MessageQueryHelper
                (MessagingFacade.uiDispatcher(), "DoneAnalyzingBufferIncursions");
    	reLevelHelper.setTimeout(0);
    	reLevelHelper.performAction(reLevelAction);	
    }
}
