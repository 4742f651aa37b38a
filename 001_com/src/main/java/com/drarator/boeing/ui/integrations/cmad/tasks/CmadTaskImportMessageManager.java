/*
 * Drives the task-import definition dialog by exchanging dispatcher messages with CMAD. When the
 * program changes it sends queries for model and area options, then handles the replies in
 * receiveMsg and pushes each option list into the dialog's definition panel, repacking the dialog
 * each time. Showing the dialog is gated by a start/ping/pong sequence: START_INITIALIZATION goes
 * out before the queries and INITIALIZATION_PING after them, and only an INITIALIZATION_PONG sets
 * _readyToShow. The definition chosen in the dialog is kept in _importDefinition, which
 * startJobImport uses, and other classes reach it through a static handle to the most recently
 * constructed manager. After an import that brought in jobs, the stored request's completed-since
 * time moves to that import's start time.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.durcalc.DurationCalculatorPlan;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobImportResults;
import com.drarator.boeing.interfaces.cmad.model.ModelInfo;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionDialog;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;
import com.drarator.boeing.ui.integrations.cmad.tasks.newimp.CmadTaskImportDefinitionDialogNewImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CmadTaskImportMessageManager extends CmadImportMessageManager {
	public static final boolean DISABLE_ATTRIBUTES = true;
	public static final boolean DEBUG_ATTRIBUTES_IMPORT = false;

	/** get duration calculation (plan)s message */
	public static final String COMPLETE_GET_DCO_MESSAGE = "CmadResultsReceived_DurationCalcOptions";
	/** duration calculation options message parameter */
	public static final String DURATION_CALC_OPTIONS_PARAM = "duration calculation options";
	/** get models message */
	public static final String GET_MODEL_OPTIONS_MESSAGE = "QueryCmad_ModelOptions";
	/** get models response message */
	public static final String COMPLETE_GET_MO_MESSAGE = "CmadResultsReceived_ModelOptions";
	/** model options message parameter */
	public static final String MODEL_OPTIONS_PARAM = "model options";
	/** get areas message */
	public static final String GET_AREA_OPTIONS_MESSAGE = "QueryCmad_AreaOptions";
	/** get areas response message */
	public static final String COMPLETE_GET_AREA_MESSAGE = "CmadResultsReceived_AreaOptions";
	/** areas options parameter */
	public static final String AREA_OPTIONS_PARAM = "area options";
	/** program name message parameter */
	public static final String PROGRAM_NAME_PARAM = "program";
	/** send request message containing search-specific attributes */
	public static final String IMPORT_JOB_DATA_MESSAGE = "QueryCmad_JobData";
	public static final String COMPLETE_IMPORT_JD_MESSAGE = "CmadResultsReceived_JobData";
	/**
	 * Key for the CmadTaskImportRequest in job import requests and in the control-station check
	 * message and its reply.
	 */
	public static final String IMPORT_DEF_PARAM = "import definitions";
	/**
	 * Sent alongside the request so the receiver gets the comparison line numbers as their own
	 * parameter.
	 */
	public static final String COMP_LINE_PARAM = "comparison line numbers";
	public static final String TARGET_LINE_NUMBER = "target line number";

	/** used to get user attributes before displaying the dialog */
	public static final String GET_ATTRIBUTES_MESSAGE = "QueryCmad_Attributes";
	/** completes the extraction of user attributes */
	public static final String COMPLETE_GET_ATT_MESSAGE = "CmadResultsReceived_Attributes";
	/** attributes parameter key */
	public static final String ATTRIBUTE_OPTIONS_PARAM = "attribute options";
	/** cs param key for attribute dialog */
	public static final String CONTROL_STATION_PARAM = "control station";

	public static final String GET_STATUS_OPTIONS_MESSAGE = "QueryCmad_StatusOptions";
	public static final String COMPLETE_GET_STATUS_OPTIONS_MESSAGE = "CmadResultsReceived_StatusOptions";
	/**
	 * In this manager, status options are read from the area-options reply under this key.
	 */
	public static final String STATUS_OPTIONS_PARAM = "status options";

	/**
	 * When this message arrives, its request and control station are sent straight back as
	 * REPLY_CHECK_SINGLE_IP_CONTROL_STATION.
	 */
	public static final String CHECK_SINGLE_IP_CONTROL_STATION = "CheckIpControlStation";

	/**
	 * reply sent in response to CHECK_SINGLE_IP_CONTROL_STATION
	 */
	public static final String REPLY_CHECK_SINGLE_IP_CONTROL_STATION = "ReplyIpControlStation";

	/**
	 * This message inserts a "lock" on showing the duration calculation
	 * dialog, so that it is only displayed when all message queries have been
	 * responded to.
	 */
	public static final String START_INITIALIZATION = "CmadStartInitializing";
	/**
	 * This message inserts a phase of a "lock" on showing the duration
	 * calculation dialog, so that it is only displayed when all message queries
	 * have been responded to.
	 */
	public static final String INITIALIZATION_PING = "CmadPropertiesInitializedPing";
	/**
	 * This message removes a phase of a "lock" on showing the duration
	 * calculation dialog, so that it is only displayed when all message queries
	 * have been responded to.
	 */
	public static final String INITIALIZATION_PONG = "CmadPropertiesInitializedPong";

	/**
	 * Null until startJobImport reads definitions from the dialog or setCmadJobImportDefinitions
	 * creates one.
	 */
	protected CmadTaskImportDefinition _importDefinition;
	/** Convenience handle. Ugly. */
	protected static CmadTaskImportMessageManager _messageManager = null;
	/**
	 * Copied into the stored request each time the dialog is prepared.
	 */
	protected boolean _performJobsCheck = false;

	public CmadTaskImportMessageManager(GuiMessageHandler dispatcher) {
		super(dispatcher);
		// Each new manager replaces the static handle, so the static accessors act on the most
		// recently constructed instance.
		_messageManager = this;
	}

	public void setPerformJobsCheck(boolean performJobsCheck) {
		this._performJobsCheck = performJobsCheck;
	}

	/**
	 * Ugly, but allows other classes to get the current definitions without
	 * requiring a handle to this manager OR recreating the dialog
	 * 
	 * @return import definitions requested from last dialog
	 */
	public static CmadTaskImportRequest getCmadJobImportDefinitions() {
		// Returns null both before any manager exists and before that manager has stored a
		// definition.
		if (_messageManager == null)
			return null;

		CmadTaskImportDefinition importDefs = _messageManager._importDefinition;
		if (importDefs == null)
			return null;

		return importDefs.getSpecifiedImport();
	}

	/**
	 * Ugly. Kind of a hack. Stores the given import request in the current
	 * manager's definitions.
	 */
	public static void setCmadJobImportDefinitions(CmadTaskImportRequest importRequest) {
		if (_messageManager == null) {
			System.out.println("WARNING: could not set import requests for null CMAD task message manager");
			return;
		}

		if (_messageManager._importDefinition == null) {
			// Created on demand so a request can be stored before the dialog has ever produced
			// definitions.
			_messageManager._importDefinition = new CmadTaskImportDefinition();
		}

		_messageManager._importDefinition.setSpecifiedImport(importRequest);
	}

	@Override
	protected CmadImportDefinitionDialog createDefDialog() {
		// The dialog is owned by the main window and gets this manager as its message handler.
		CmadTaskImportDefinitionDialogNewImp dialog = new CmadTaskImportDefinitionDialogNewImp(GuiFacade.getMainWindow(),
				this);
		return dialog;
	}

	@Override
	protected void prepareToShowDefDialog() {
		// Opens the initialization lock and drops any earlier dialog reference before showing; the
		// jobs-check flag is copied into the stored request first so the request carries the
		// current setting.
		_dispatcher.sendMessage(new AuroraMessage(START_INITIALIZATION));
		_waitingToShowDialog = true;
		_defDialog = null;
		if (_importDefinition != null)
			_importDefinition.getSpecifiedImport().setPerformJobsCheck(_performJobsCheck);
		reallyShowDefinitionDialog();
	}

	@Override
	protected void preVisibleChange() {
		// The dialog counts as not ready until an INITIALIZATION_PONG arrives; it is then placed
		// at its owner window's top-left corner.
		_readyToShow = false;
		_dispatcher.sendMessage(new AuroraMessage(START_INITIALIZATION));
		_defDialog.setLocation(_defDialog.getOwner().getLocation());
	}

	@Override
	protected void trySetSavedConfigurations() {
		// Restores the last stored definitions into the panel; if none are stored, nothing is
		// restored.
		if (_importDefinition != null)
			getDefinitionsDialog().getDefinitionPanel().setImportDefinitions(_importDefinition);
	}

	@Override
	protected CmadTaskImportDefinitionDialogNewImp getDefinitionsDialog() {
		// The cast assumes _defDialog was built by createDefDialog; a null _defDialog comes back
		// as null, which several methods below check for.
		return (CmadTaskImportDefinitionDialogNewImp) _defDialog;
	}

	protected void queryUserForSingleIpTargetCs(CmadTaskImportRequest importDef, String incomingCs) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(IMPORT_DEF_PARAM, importDef);
		params.put(CONTROL_STATION_PARAM, incomingCs);

		// Passes the request and station back unchanged, under the same keys they arrived with.
		_dispatcher.sendMessage(new AuroraMessage(REPLY_CHECK_SINGLE_IP_CONTROL_STATION, params));
	}

	@Override
	protected void subscribe() {
		_dispatcher.subscribeToMessage(COMPLETE_GET_DCO_MESSAGE, this);
		_dispatcher.subscribeToMessage(COMPLETE_GET_MO_MESSAGE, this);
		_dispatcher.subscribeToMessage(COMPLETE_GET_AREA_MESSAGE, this);
		_dispatcher.subscribeToMessage(COMPLETE_IMPORT_JD_MESSAGE, this);
		_dispatcher.subscribeToMessage(COMPLETE_GET_ATT_MESSAGE, this);
		_dispatcher.subscribeToMessage(CHECK_SINGLE_IP_CONTROL_STATION, this);
		_dispatcher.subscribeToMessage("CompleteCmadInfoExtraction", this);
		_dispatcher.subscribeToMessage(INITIALIZATION_PONG, this);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		// Messages are matched by name; every message, handled or not, makes this method return
		// true.
		String msgName = msg.getMsgName();

		if (COMPLETE_GET_MO_MESSAGE.equals(msgName))
			extractModelOptions(msg);
		else if (COMPLETE_GET_AREA_MESSAGE.equals(msgName)) {
			// duration calc and status options arrive with the area options
			extractDurationCalculationMethodOptions(msg);
			extractStatusOptions(msg);
			extractAreaOptions(msg);
		} else if (COMPLETE_GET_ATT_MESSAGE.equals(msgName)) {
			extractUserAttributes(msg);
		} else if (CHECK_SINGLE_IP_CONTROL_STATION.equals(msgName)) {
			queryUserForSingleIpTargetCs((CmadTaskImportRequest) msg.getField(IMPORT_DEF_PARAM),
					(String) msg.getField(CONTROL_STATION_PARAM));
		} else if ("CompleteCmadInfoExtraction".equals(msgName)) {
			CmadJobImportResults results = (CmadJobImportResults) msg.getField("results");
			// Only a run that imported jobs moves the window. For example, an import started at
			// time T that brought in 5 jobs sets completed-since to T for the next request built
			// from this definition, while a run with 0 imported leaves it unchanged.
			if (results != null && results.getTotalImported() > 0 && _importDefinition != null
					&& _importDefinition.getSpecifiedImport().includeCompletedSince()) {
				_importDefinition.getSpecifiedImport().setCompletedSince(results.getImportStartTime());
			}
		} else if (INITIALIZATION_PONG.equals(msgName))
			_readyToShow = true;

		return true;
	}

	@SuppressWarnings("unchecked")
	protected void extractDurationCalculationMethodOptions(AuroraMessage msg) {
		setDurationCalcOptions((List<DurationCalculatorPlan>) msg.getField(DURATION_CALC_OPTIONS_PARAM));
	}

	protected void setDurationCalcOptions(List<DurationCalculatorPlan> durOpts) {
		// With no dialog open these options are dropped silently, while models and areas log a
		// warning.
		if (_defDialog != null) {
			System.out.println("Setting duration calc options to " + durOpts);
			getDefinitionsDialog().getDefinitionPanel().setDurationCalculationMethods(durOpts);
			// pack resizes the window to the preferred size of its updated contents.
			_defDialog.pack();
		}
	}

	@SuppressWarnings("unchecked")
	protected void extractModelOptions(AuroraMessage msg) {
		setModelOptions((List<ModelInfo>) msg.getField(MODEL_OPTIONS_PARAM));
	}

	protected void setModelOptions(List<ModelInfo> models) {
		if (_defDialog != null) {
			System.out.println("Setting model options to " + models);
			getDefinitionsDialog().getDefinitionPanel().setModelInfoOptions(models);
			_defDialog.pack();
		} else
			System.out.println("WARNING: Could not save models " + models + "; no dialog open");
	}

	@SuppressWarnings("unchecked")
	protected void extractStatusOptions(AuroraMessage msg) {
		// Status and area options both take PROGRAM_NAME_PARAM from the same reply, so the panel
		// receives them for the same program.
		setStatusOptions((List<String>) msg.getField(STATUS_OPTIONS_PARAM),
				(String) msg.getField(PROGRAM_NAME_PARAM));
	}

	protected void setStatusOptions(List<String> statusOptions, String program) {
		if (_defDialog != null) {
			System.out.println("Setting status options to " + statusOptions);
			getDefinitionsDialog().getDefinitionPanel().setStatusOptions(statusOptions, program);
			_defDialog.pack();
		}
	}

	@SuppressWarnings("unchecked")
	protected void extractAreaOptions(AuroraMessage msg) {
		setAreaOptions((List<ControlCode>) msg.getField(AREA_OPTIONS_PARAM),
				(String) msg.getField(PROGRAM_NAME_PARAM));
	}

	protected void setAreaOptions(List<ControlCode> areas, String program) {
		if (_defDialog != null) {
			System.out.println("Setting area options to " + areas);
			getDefinitionsDialog().getDefinitionPanel().setAreaOptions(areas, program);
			_defDialog.pack();
		} else {
			System.out.println("WARNING: Could not save areas " + areas + "; no dialog open");
		}
	}

	@SuppressWarnings("unchecked")
	protected void extractUserAttributes(AuroraMessage msg) {
		List<CmadJobAttribute> attributes = (List<CmadJobAttribute>) msg.getField(ATTRIBUTE_OPTIONS_PARAM);
		// A missing list is treated as empty, so the panel still gets an empty map for the
		// station.
		if (attributes == null)
			attributes = new ArrayList<CmadJobAttribute>(0);

		String controlStation = (String) msg.getField(CONTROL_STATION_PARAM);
		// Attributes that arrive while no dialog or panel exists are discarded.
		if (getDefinitionsDialog() == null || getDefinitionsDialog().getDefinitionPanel() == null)
			return;
		else {
			getDefinitionsDialog().getDefinitionPanel().setPossAttributes(convertJobAttributes(attributes),
					controlStation);
		}
	}

	/**
	 * Groups setting values by category: (Color, Red), (Color, Blue), (Size, L) becomes
	 * {Color=[Red, Blue], Size=[L]}.
	 */
	protected HashMap<String, List<String>> convertJobAttributes(List<CmadJobAttribute> attributes) {
		HashMap<String, List<String>> attHash = new HashMap<>();
		for (CmadJobAttribute attribute : attributes) {
			addAttributePair(attHash, attribute);
		}
		return attHash;
	}

	protected void addAttributePair(HashMap<String, List<String>> attHash, CmadJobAttribute attribute) {
		String category = attribute.getAttributeCategory();
		List<String> values = attHash.get(category);
		if (values == null) {
			values = new ArrayList<>();
			attHash.put(category, values);
		}
		// Duplicate settings are kept and each category's values stay in arrival order, while the
		// order of categories follows HashMap and is not defined.
		values.add(attribute.getAttributeSetting());
	}

	protected void requestModelsFromCMAD(String programName) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The program name is the only parameter of the query.
		params.put(PROGRAM_NAME_PARAM, programName);

		AuroraMessage requestMessage = new AuroraMessage(GET_MODEL_OPTIONS_MESSAGE, params);

		_dispatcher.sendMessage(requestMessage);
	}

	protected void requestAttributesFromCMAD(String controlCode, String programName) {
		// attribute requests are disabled (see DISABLE_ATTRIBUTES)
	}

	protected void requestAreaInfoFromCMAD(String programName) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(PROGRAM_NAME_PARAM, programName);

		AuroraMessage requestMessage = new AuroraMessage(GET_AREA_OPTIONS_MESSAGE, params);
		_dispatcher.sendMessage(requestMessage);
	}

	public void startJobImport() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The dialog and its panel must exist here. The definition is stored so that the static
		// accessor and the completed-since update work on the same object.
		_importDefinition = getDefinitionsDialog().getDefinitionPanel().getImportDefinitions();
		CmadTaskImportRequest importRequest = _importDefinition.getSpecifiedImport();
		params.put(IMPORT_DEF_PARAM, importRequest);

		params.put(COMP_LINE_PARAM, importRequest.getComparisonLineNumbers());
		params.put(TARGET_LINE_NUMBER, importRequest.getTargetLineNumber());

		_dispatcher.sendMessage(new AuroraMessage(IMPORT_JOB_DATA_MESSAGE, params));
	}

	public class ControlCodeUpdateMgr implements ControlStationChangeListener {
		@Override
		public void notifyControlStationChange(String controlStation) {
			// A null control station sends no request.
			if (controlStation != null) {
				System.out.println("adding duration calculation methods for " + controlStation);
				// The attribute request uses the program currently held in the panel's
				// definitions.
				requestAttributesFromCMAD(controlStation,
						getDefinitionsDialog().getDefinitionPanel().getImportDefinitions()
								.getProgram());
			}
		}

	}

	public class TaskProgramChangeResponseMgr extends CmadImportMessageManager.ProgramChangeResponseMgr {

		@Override
		public void notifyProgramChange(String newProg) {
			// The panel is reconfigured even for a null program, but queries go out only for a
			// non-null one.
			if (getDefinitionsDialog() != null && getDefinitionsDialog().getDefinitionPanel() != null)
				getDefinitionsDialog().getDefinitionPanel().setProgramConfiguration(newProg);

			if (newProg != null) {
				System.out.println("updating program-specific info for " + newProg);
				// Each program change opens its own lock before the model and area queries.
				_dispatcher.sendMessage(new AuroraMessage(START_INITIALIZATION));
				requestModelsFromCMAD(newProg);
				requestAreaInfoFromCMAD(newProg);
				// The ping follows both queries; the resulting pong is what lets the dialog show.
				_dispatcher.sendMessage(new AuroraMessage(INITIALIZATION_PING));
			}
		}
	}
}
