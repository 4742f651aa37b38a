/*
 * Listens on the dispatcher for import and clear requests and turns them into resource and routine
 * messages on the scheduling model. An import reads a serialized map of histograms and a map of
 * daily business plan lists from a file, admitting only classes under a fixed set of package
 * prefixes. For every histogram key that findResource resolves, it replaces that resource's delta
 * capacity routine and stores its plan data. A clear walks every resource, destroying its routine
 * and emptying its plan data. Both paths end with a delayed completion message, which the feedback
 * trackers built in init pair with the request.
 */
package com.drarator.boeing.filing.fileimport;

import com.google.common.base.Objects;
import com.drarator.aurora.functions.feedback.FeedbackTracker;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.busplan.DailyBusinessPlanData;
import com.drarator.boeing.filing.fileimportexport.DeltaCapacityPlanIOBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for importing a CapacityPlan into the scheduling model.
 */
public class DeltaCapacityPlanImporter extends DeltaCapacityPlanIOBase {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeltaCapacityPlanImporter.class);

	/**
	 * Request and completion message types; init gives each request type and its completion type
	 * to one FeedbackTracker.
	 */
	public static final String IMPORT_MSG = "GuiImportDeltaCapacityPlan";
	public static final String COMPLETE_IMPORT_MSG = "CompleteImportDeltaCapacityPlan";
	public static final String REMOVE_MSG = "RemoveDeltaCapacityPlanImportFile";

	public static final String CLEAR_MSG = "GuiClearDeltaCapacityPlans";
	public static final String COMPLETE_CLEAR_MSG = "CompleteClearDeltaCapacityPlans";

	/** Package prefixes of the classes that may be read from a plan file. */
	private static final String[] ALLOWED_CLASS_PREFIXES = { "java.lang.", "java.util.",
			"java.math.", "java.time.", "sun.util.calendar.", "com.google.common.",
			"com.drarator." };

	/**
	 * Receives the import and clear requests and sends every edit, create, destroy and completion
	 * message, so it must be set before init runs.
	 */
	Dispatcher dispatcher;

	/**
	 * Constructor.
	 * 
	 * @param subscribeDispatcher The dispatcher used to send and receive messages.
	 */
	public DeltaCapacityPlanImporter(Dispatcher subscribeDispatcher,
			SchedulingDomainModel domainModel) {
		super(domainModel);
		dispatcher = subscribeDispatcher;
		// Runs after the dispatcher field is assigned, because the subscriptions and trackers
		// created in init register with it.
		init();
	}

	/**
	 * Subscribe to messages.
	 */
	protected void init() {
		subscribe();
		
		//assign responsibility for completion handling to importing feedback tracker
		new FeedbackTracker(dispatcher, IMPORT_MSG, COMPLETE_IMPORT_MSG, 
				"Importing delta capacities");

		//assign responsibility for completion handling to clearing feedback tracker
		new FeedbackTracker(dispatcher, CLEAR_MSG, COMPLETE_CLEAR_MSG, 
				"Clearing delta capacities");
	}

	/**
	 * Generate subscriptions.
	 */
	private void subscribe() {
		dispatcher.subscribe(new Subscriber() {
			
			/**
			 * Import a capacity plan from a file.
			 */
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				String filename = (String) msg.getField("filename");
				importDeltaCapacityPlan(filename);
				return true;
			}
		}, IMPORT_MSG);
	
		dispatcher.subscribe(new Subscriber() {
			
			/**
			 * Clear all the resources' definitions of capacity plans.
			 */
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				clearAllDeltaCapacityRoutines();
				return false;
			}
		}, CLEAR_MSG);
	}

	/**
	 * Import data from a file defining daily delta capacities. Then send a message to complete the
	 * import.
	 * 
	 * @param filename The filename from which to read the daily delta capacities.
	 */
	protected void importDeltaCapacityPlan(String filename) {
		
		Map<String, Histogram> histogramMap = null;
		Map<String,List<DailyBusinessPlanData>> busPlanDataMap = null;
		try {
			// resolveClass is called for each class descriptor met in the stream, so a name
			// outside the allowed prefixes stops the read with InvalidClassException before
			// super.resolveClass loads it.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isAllowedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Class not allowed in plan file");
					}
					return super.resolveClass(desc);
				}
			};
				
			// The two objects are read in the order they sit in the file: first the histogram map,
			// then the plan data map under the same keys.
			histogramMap = (Map<String, Histogram>) in.readObject();
			busPlanDataMap = (Map<String,List<DailyBusinessPlanData>>)in.readObject();
			in.close();
			
		} catch (Exception e) {
			// Any failure, such as a rejected class, a missing file or a wrong cast, is logged and
			// still sends the completion message, and no resource is changed.
			LOGGER.error("Unexpected exception", e);
			sendCompleteMsg(COMPLETE_IMPORT_MSG);
			return;
		}
		
		if (busPlanDataMap == null) {
			//the file may hold no bus plan data:
			busPlanDataMap = new HashMap<String, List<DailyBusinessPlanData>>();
		}

		//create a delta capacity routine for each resource in the histogram map
		for (Map.Entry<String, Histogram> entry : histogramMap.entrySet()) {

			// Keys that findResource cannot resolve give null and are skipped, together with their
			// plan data.
			Identifier resourceId = findResource(entry.getKey());
			if (resourceId != null) {
				createDeltaCapacityRoutine(entry.getValue(), resourceId);
				// A key with no plan data entry gives null, which setPrevPlanData ignores, so that
				// resource's stored plan data stays as it was.
				setPrevPlanData(resourceId, busPlanDataMap.get(entry.getKey()));
			}
		}
		sendCompleteMsg(COMPLETE_IMPORT_MSG);
	}

	
	/**
	 * Set the old business plan data of the client resource to be that indicated by planData.	
	 * @param resourceId
	 * @param planData
	 */

	protected void setPrevPlanData(Identifier resourceId, List<DailyBusinessPlanData> planData) {
		// Null means leave untouched, but an empty list is still sent; clearPrevPlaneData relies
		// on this to blank the data.
		if (planData == null) {
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
		slotsChanged.add(new AttributeValue("previous plane business planning data", planData));
		params.put("slotsChangedArray", slotsChanged);
		params.put("name", resourceId);
		dispatcher.acceptMsg(new AuroraMessage("GuiEditResource", params));
	}

	/**
	 * Clear a client's delta capacity definition.
	 * @param resourceId
	 */
	private void clearDeltaCapacityRoutines(Identifier resourceId) {
		Resource rsrc = (Resource) domainModel.getModelElement(resourceId);
		ElementProperty ep = rsrc.getProperty("delta capacity plan");
		if (ep == null) {
			return;
		}

		List<Identifier> routineIds = (List<Identifier>) ep.getValue();
		if (routineIds == null || routineIds.isEmpty()) {
			return;
		}
		
		// Only the first identifier in the list is named, in the single destroy message sent here.
		AuroraMessage msg = new AuroraMessage("GuiDestroyDeltaCapacityRoutine");
		msg.setField("name", routineIds.get(0));
		dispatcher.acceptMsg(msg);
		
	}
	
	/**
	 * Clear a client's old plane data definition.
	 * @param resourceId
	 */
	private void clearPrevPlaneData(Identifier resourceId) {
	
		setPrevPlanData(resourceId, new ArrayList<DailyBusinessPlanData>());
	}

	/**
	 * Create a delta capacity routine from the histogram and set it on to the given resource.
	 * 
	 * @param histogram Histogram containing the routine data.
	 * @param resourceId Client of the newly created routine.
	 */
	private void createDeltaCapacityRoutine(Histogram histogram, Identifier resourceId) {
		// The old routine is destroyed before the bounds check below, so a histogram whose bounds
		// come out equal leaves the resource with no routine at all.
		clearDeltaCapacityRoutines(resourceId);
		
		/* bounds are filled in by the histogram; equal bounds mean there is no routine to create */
	
		Pair<ShaiCalendar,ShaiCalendar> bounds = new Pair<ShaiCalendar,ShaiCalendar>();
	
		AuroraMessage msg = new AuroraMessage("GuiCreateDeltaCapacityRoutine");
		msg.setField("client", resourceId);
		List<AttributeValue> capRoutineProperties = histogram.getCapacityRoutineProperties(bounds);
		msg.setField("slotsChangedArray", capRoutineProperties);
				
		// The bounds can only be tested after getCapacityRoutineProperties has filled them;
		// Objects.equal also treats two null bounds as equal, so an unfilled pair sends nothing.
		if(Objects.equal(bounds.first, bounds.second)) {
			return;
		}
		
		dispatcher.acceptMsg(msg);
	}

	/**
	 * Clear all resources of their delta capacity routine definitions.
	 */
	protected void clearAllDeltaCapacityRoutines() {
		Set<ModelElement> rsrcs = new HashSet<ModelElement>(domainModel.getResources());
		// Each resource has its routine destroyed and then its plan data emptied, and one
		// completion message follows after the last resource.
		for (ModelElement rsrc : rsrcs) {
			clearDeltaCapacityRoutines(rsrc.getId());
			clearPrevPlaneData(rsrc.getId());
		}

		sendCompleteMsg(COMPLETE_CLEAR_MSG);
	}

	/**
	 * Whether a class named in a plan file may be read.
	 * 
	 * @param name The class name as given in the stream.
	 */
	private static boolean isAllowedClass(String name) {
		String n = name;
		boolean isArray = false;
		// Strips every array dimension, e.g. [[Ljava.lang.String; becomes Ljava.lang.String; with
		// isArray set.
		while (n.startsWith("[")) {
			n = n.substring(1);
			isArray = true;
		}
		if (isArray) {
			if (n.length() == 1) {
				return true;
			}
			// Object element types are unwrapped from their L and ; markers, so Ljava.lang.String;
			// is checked as java.lang.String.
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		// Plain and unwrapped names pass on a prefix match, e.g. java.util.HashMap; any other name
		// returns false and aborts the whole read.
		for (String prefix : ALLOWED_CLASS_PREFIXES) {
			if (n.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Send a message to indicate completion of a clearing or importing.
	 * 
	 * @param msgType The type of the message to send.
	 */
	protected void sendCompleteMsg(String msgType) {
		AuroraMessage msg = new AuroraMessage(msgType);
		// The completion is wrapped in a DelayForNCyclesMessage with a count of 5 rather than
		// handed over directly, for both the import and the clear path.
		AuroraMessage delayMsg = new DelayForNCyclesMessage(msg, 5);
		dispatcher.acceptMsg(delayMsg);
	}


}
