/*
 * Runs a chained export of the current schedule model through stored procedures on a CMAD database
 * connection: save to JSS, an optional WIP warning check and WIP export, an optional CMES export,
 * then optional removal from JSS. Each step runs when its dispatcher message arrives and ends by
 * sending the message for the next step, so the chain advances only through the dispatcher, and
 * the WIP check can stop it to ask the user. Shared fields carry the model info, BEMS id, export
 * definition, JSS schedule id and an output buffer that gathers each step's text for a final
 * results window. Other listeners answer filename checks, record model info after database saves,
 * set the BEMS id and load CMES environment names when the connection comes up. Outside release
 * mode the database steps are replaced by fixed test results.
 */
package com.drarator.boeing.interfaces.cmad.jssexport;

import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.backload.CmadBackloadManager;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CmadJssExportManager {
	public static final boolean INCLUDE_JSS_PREFIX = true;
	
	/**
	 * Sent once the environment names are loaded, and again each time
	 * MSG_REQUEST_CMES_ENV_AVAILABLE arrives, so late listeners can still get the list.
	 */
	public static final String MSG_NOTIFY_CMES_ENV_AVAILABLE = "NotifyCmesEnvironmentsMsg";
	/** A String[] with the available CMES environments */
	public static final String PARAM_CMES_ENV = "CMES environments";
	public static final String MSG_REQUEST_CMES_ENV_AVAILABLE = "RequestCmesEnvironmentsMsg";
	
	/**
	 * Answered by JssFileCheckListener with MSG_JSS_FILENAME_CHECK_RESULTS, whose
	 * PARAM_EXISTING_FILE_ID is null when no schedule of that name exists.
	 */
	public static final String MSG_CHECK_JSS_FILENAME = "RequestJssFilenameCheckMsg";
	public static final String PARAM_FILENAME = "filename";
	public static final String MSG_JSS_FILENAME_CHECK_RESULTS = "JssFilenameCheckResultsMsg";
	/** The DB ID of an existing model that has the same name. */
	public static final String PARAM_EXISTING_FILE_ID = "existing ID";
	
	/**
	 * Starts the chain: TriggerMessenger creates a fresh output buffer and calls initiateJssExport
	 * with the definition from PARAM_EXPORT_DEFS.
	 */
	public static final String MSG_REQUEST_JSS_EXPORT = "RequestJssExportMsg";
	/** A CmadJssExportDefinition */
	public static final String PARAM_EXPORT_DEFS = "export definitions";
	public static final String MSG_JSS_SAVE_COMPLETE = "JssSaveCompleteMsg";
	
	/**
	 * The chain runs INIT_WIP_EXPORT, then DO_WIP_EXPORT, DO_CMES_EXPORT and RMV_JSS_MODEL, each
	 * *_COMPLETE message being sent after its step; DO_WIP_EXPORT is not sent here when the WIP
	 * check finds warnings.
	 */
	public static final String MSG_INIT_WIP_EXPORT = "InitWipExportMsg";
	public static final String MSG_WIP_CHECK_COMPLETE = "WipCheckCompleteMsg";
	public static final String MSG_DO_WIP_EXPORT = "DoWipExportMsg";
	public static final String MSG_WIP_EXPORT_COMPLETE = "WipExportCompleteMsg";
	public static final String MSG_DO_CMES_EXPORT = "DoCmesExportMsg";
	public static final String MSG_CMES_EXPORT_COMPLETE = "CmesExportCompleteMsg";
	public static final String MSG_RMV_JSS_MODEL = "RemoveJssModelMsg";
	public static final String MSG_JSS_MODEL_RMV_COMPLETE = "JssModelRemoveCompleteMsg";
	
	public static final String MSG_SET_BEMS_FOR_EXPORT = "SetBemsForExportMsg";
	public static final String PARAM_BEMS = "bems";
	
	/**
	 * True outside release mode; then the constructor seeds a test ModelInfo and every
	 * database-backed step returns a canned result or just prints.
	 */
	public static final boolean BASIC_TESTING = !AuroraLoaderCore.isReleaseMode();
	
	
	Dispatcher _dispatcher;
	String _bemsId;
	/**
	 * Set from each replySaveToDatabaseMsg; while null, an export request is cancelled before
	 * anything is written.
	 */
	ModelInfo _currModel;
	CmadJssExportDefinition _exportDefinition;
	/**
	 * Assigned by saveModelToJss and passed to the WIP check, WIP export, CMES export and deletion
	 * calls.
	 */
	Integer _jssSchedId;
	String[] _cmesEnvironments;
	/**
	 * Recreated for each export request; still null before the first one.
	 */
	StringBuilder _output;
	
	
	/**
	 * The manager keeps no reference to its subscribers; TriggerMessenger registers itself in its
	 * own constructor.
	 */
	public CmadJssExportManager(Dispatcher dispatcher) {
		_dispatcher = dispatcher;
		
		dispatcher.subscribe(new JssFileCheckListener(), MSG_CHECK_JSS_FILENAME);
		dispatcher.subscribe(new DbListener(), "replySaveToDatabaseMsg");
		dispatcher.subscribe(new BemsListener(), MSG_SET_BEMS_FOR_EXPORT);
		dispatcher.subscribe(new CmadReadyListener(), "CmadConnectionInitializedMsg");
		new TriggerMessenger(dispatcher);
		
		if (BASIC_TESTING) {
			//Create model info
			_currModel = new ModelInfo();
			_currModel.setName("Test model");
		}
	}
	
	
	/**
	 * Calls GetCMESRegionNames with a single OUT string holding comma-separated names, e.g. "A,B"
	 * becomes {"A","B"}. SQL errors are only printed and yield null, so nothing is sent or
	 * subscribed in that case.
	 */
	public void importCmesEnvironmentOptions() {
		System.out.println("Querying CMAD for environment options");
		
		String call = constructCall("AuroraExportPackage", "GetCMESRegionNames", 1);
		List<Object> args = new ArrayList<Object>();
		args.add(DatabaseCall.OUT_STRING);
		
		{ System.out.println("Executing 'GetCMESRegionNames'("+args+")"); }
		
		List<Object> outParams = executeMethodCall(call, args, new ExceptionHandler() {
			@Override
			public List<Object> reportException(Exception exception) {
				exception.printStackTrace();
				return null;
			}
		});
		
		// The size check covers the empty list executeMethodCall returns when the call yields no
		// out params.
		String availableEnvironments = outParams != null && outParams.size() > 0 ? (String) outParams.get(0) : null;
		{ System.out.println("Received environments "+availableEnvironments); }
		
		if (availableEnvironments != null) {
			AuroraMessage cmesEnvMsg = new AuroraMessage(MSG_NOTIFY_CMES_ENV_AVAILABLE);
			_cmesEnvironments = availableEnvironments.split(",");
			cmesEnvMsg.setField(PARAM_CMES_ENV, _cmesEnvironments);
			_dispatcher.acceptMsg(cmesEnvMsg);
			
			//If it arrives later, send again when requested
			MessagingFacade.coreDispatcher().subscribe(new Subscriber() {
				@Override
				public boolean receiveMsg(AuroraMessage msg) {
					System.out.println("Received CMES environment request; replying with "+_cmesEnvironments);
					AuroraMessage cmesEnvMsg = new AuroraMessage(MSG_NOTIFY_CMES_ENV_AVAILABLE);
					cmesEnvMsg.setField(PARAM_CMES_ENV, _cmesEnvironments);
					_dispatcher.acceptMsg(cmesEnvMsg);
					return true;
				}}, MSG_REQUEST_CMES_ENV_AVAILABLE);
		}
	}
	
	
	/**
	 * Needs _currModel from a prior database save; the definition's incoming schedule id is sent
	 * to the save and then overwritten with the id it returns.
	 */
	public void initiateJssExport(CmadJssExportDefinition exportDefs) {
		_exportDefinition = exportDefs;
		
		System.out.println("Initiating JSS export");
		
		if (_currModel == null) {
			System.out.println("WARNING: terminating JSS export, because ModelInfo was not set (should have been set on DB save)");
			sendResultsIfHasContent("JSS Export Canceled", "There is not a valid model info available for the export.\nLikely caused by earlier DB error.");
			sendMessage(MSG_JSS_SAVE_COMPLETE);
			return;
		}
		
		Pair<Integer, String> modelSaveResult = saveModelToJss();
		// A failed save stores null here, so later steps see no schedule id.
		_exportDefinition.setJssSchedId(modelSaveResult.getFirst());
		
		// Only a non-null schedule id lets the chain go on to the WIP check; otherwise it stops
		// after the save explanation is shown.
		boolean continueExport = modelSaveResult.getFirst() != null;
		sendMessage(MSG_JSS_SAVE_COMPLETE);
		if (continueExport) {
			sendResultsIfHasContent("JSS Save Results", modelSaveResult.getSecond());
			sendMessage(MSG_INIT_WIP_EXPORT);
		}
		else {
			sendResultsIfHasContent("JSS Save Results", modelSaveResult.getSecond());
		}
	}
	protected void sendMessage(String message) {
		_dispatcher.acceptMsg(new AuroraMessage(message));
	}
	/**
	 * Null or whitespace-only text sends nothing, so steps can pass through empty explanations
	 * without showing an empty dialog.
	 */
	protected void sendResultsIfHasContent(String title, String message) {
		if (message == null || "".equals(message.trim())) {
			return; //No message to display
		}
		AuroraMessage resultMsg = new AuroraMessage("ShowMessage");
		resultMsg.setField("title", title);
		resultMsg.setField("message", message);
		resultMsg.setField("type", 1);
		_dispatcher.acceptMsg(resultMsg);
	}
	
	
	/**
	 * Determines whether the specified model already exists.
	 * @param name
	 * @return The ID of an existing model of the specified name. Null if no models exist with that name.
	 */
	public Integer checkForJssModelOfName(String name) {
		if (BASIC_TESTING) {
			return 1;
		}
		String call = constructCall("AuroraExportPackage", "DoesScheduleExist", 3);
		List<Object> args = new ArrayList<Object>();
		DatabaseUtilities.addInArg(args, getBemsId());
		DatabaseUtilities.addInArg(args, name);
		args.add(DatabaseCall.OUT_STRING);
		
		{ System.out.println("Executing 'DoesScheduleExist'("+args+")"); }
		List<Object> outParams = executeMethodCall(call, args);
		
		String existingSchedIdStr = outParams != null && outParams.size() > 0 ?
				(String) outParams.get(0) : null;
		Integer existingSchedId = existingSchedIdStr != null ?
				Integer.parseInt(existingSchedIdStr) : null;
		
		{ System.out.println("Done. "+existingSchedId); }
		
		return existingSchedId;
	}
	
	
	/**
	 * Saves the model to JSS.
	 * @return A Pair containing the id of the model index in JSS and the
	 *            	explanation, e.g. because of an error if the first is null.
	 *            The Integer will be set to null if an error occurs, and the
	 *            	String usually will be but may be null if no explanation is provided.
	 */
	protected Pair<Integer, String> saveModelToJss() {
		if (BASIC_TESTING) {
			return new Pair<Integer, String>(1, "This is a test, this is only a test");
		}
		String call = constructCall("AuroraExportPackage", "AuroraScheduleToJSSDB", 16);
		List<Object> args = new ArrayList<Object>();
		DatabaseUtilities.addInArg(args, _currModel.getName());
		DatabaseUtilities.addInArg(args, _exportDefinition.getJssFilename());
		DatabaseUtilities.addInArg(args, getBemsId());
		DatabaseUtilities.addInArg(args, _exportDefinition.getJssSchedId());
		DatabaseUtilities.addInArg(args, _currModel.getProgram());
		DatabaseUtilities.addInArg(args, createListStr(_exportDefinition.getControlStations()));
		DatabaseUtilities.addInArg(args, createListStr(_exportDefinition.getPositions()));
		DatabaseUtilities.addInArg(args, createListStr(_exportDefinition.getRsrcTypes()));
		DatabaseUtilities.addInArg(args, _exportDefinition.getStartDate());
		DatabaseUtilities.addInArg(args, _exportDefinition.getEndDate());
		DatabaseUtilities.addInArg(args, _exportDefinition.isSegmentJobs() ? 1 : 0);
		DatabaseUtilities.addInArg(args, 100000);
		DatabaseUtilities.addInArg(args, 100000);
		DatabaseUtilities.addInArg(args, "\n");
		args.add(DatabaseCall.OUT_STRING);
		args.add(DatabaseCall.OUT_STRING);
		
		{ System.out.println("Executing 'AuroraScheduleToJSSDB'("+args+")"); }
		// Known error texts are turned into user guidance; the returned list mimics the out params
		// with a null id at index 0 and the explanation at index 1, so the code below treats it as
		// a failed save with a message. Only unrecognised errors reach the central exception
		// handler.
		List<Object> outParams = executeMethodCall(call, args, new ExceptionHandler() {
			@Override
			public List<Object> reportException(Exception exception) {
				if (exception.getMessage().contains("No jobs exist on the schedule for this criteria")) {
					System.out.println("No jobs exported; informing user of common error cases");
					return Arrays.asList((String) null,
							"No jobs were valid for export to JSS. Please review your data.\n" +
							"Common problems include:\n" +
							"     No control station set on flow(s)\n" +
							"     No positions set on jobs\n" +
							"     No jobs marked as 'is authority' = true\n" +
							"     No jobs in selected date range\n" +
							"     No authority jobs using the specified resource type(s)\n" +
							"     No authority jobs in the selected control station/position(s)\n");
				}
				else if (exception.getMessage().contains("User does not have")
						&& exception.getMessage().contains("permission")) {
					return Arrays.asList((String) null,
							"You do not have sufficient permissions for CMAD.\n" +
							"Please ask your CMAD admin for access to:\n" +
							"Barchart Schedules - Schedule Editor Import Export");
				}
				else {
					super.reportException(exception);
					return Arrays.asList((String) null,
							"JSS save process failed. Please review error dialog contents and report error to Aurora support.");
				}
			}
		});
		
		
		{ System.out.println("Done. Received output "+outParams); }
		
		// Success means the first out param, the schedule id string, is non-null.
		boolean success = false;
		if (outParams != null && outParams.get(0) != null) {
			success = true;
		}
		
		String schedIdStr = success ? (String) outParams.get(0) : null;
		Integer schedId = schedIdStr == null ? null : Integer.parseInt(schedIdStr);
		// Example: out params {"42","ok"} give id 42 and message "ok"; a null list gives null and
		// "Query failed".
		String message = outParams == null || outParams.size() <= 1 ? "Query failed" : (String) outParams.get(1);
		
		// For {"42","ok"} the buffer gains "Written to JSS:", "JSS schedule id=42", "ok" and "--".
		// Null entries are skipped, and only the first string is labelled, and only if it is an
		// integer.
		if (_output != null && outParams != null) {
			_output.append("Written to JSS:\n");
			if (outParams != null) {
				boolean isFirst = true;
				for (Object out : outParams) {
					if (out != null && out instanceof String) {
						if (isFirst) {
							//Label the schedule ID on the first line
							if (AuroraUtil.isInteger((String) out)) {
								out = "JSS schedule id="+out;
							}
							isFirst = false;
						}
						_output.append((String) out);
						_output.append("\n");
					}
				}
			}
			_output.append("--");
		}
		
		_jssSchedId = schedId;
		
		return new Pair<Integer, String>(schedId, message);
	}
	
	
	/**
	 * Returns true to let the chain continue at once; false means a warning was sent to the user
	 * and the chain waits. Skipped (true) when WIP is not selected; in test mode a sample warning
	 * is always raised.
	 */
	protected boolean checkForWIPErrors() {
		if (!_exportDefinition.isSendToWip()) {
			System.out.println("Skipping WIP check");
			return true;
		}
		if (BASIC_TESTING) {
			System.out.println("Test WIP check");
			final boolean testErrorReporting = true;
			if (testErrorReporting) {
				queryUserReWipErrorResponse("WIP export has potential problems:\n"+
						"Testing 123"+
						"\nHow do you want to proceed?", true);
				return false;
			}
			return true;
		}
		// Four IN arguments and one OUT string of warnings give the five placeholders.
		String call = constructCall("AuroraExportPackage", "WIPExportWarnings", 5);
		List<Object> args = new ArrayList<Object>();
		DatabaseUtilities.addInArg(args, _exportDefinition.getJssFilename());
		DatabaseUtilities.addInArg(args, getBemsId());
		DatabaseUtilities.addInArg(args, _jssSchedId);
		DatabaseUtilities.addInArg(args, "\n");
		args.add(DatabaseCall.OUT_STRING);
		
		{ System.out.println("Executing 'WIPExportWarnings'("+args+")"); }
		
		List<Object> outParams = executeMethodCall(call, args, new ExceptionHandler() {
			@Override
			public List<Object> reportException(Exception exception) {
				System.out.println(exception.getMessage());
				exception.printStackTrace();
				// On failure the handler supplies the error text plus true, so the user gets it
				// flagged as an error rather than a warning.
				return Arrays.asList(exception.getMessage()+". Cannot export to WIP.", true);
			}
		});
		
		System.out.println("Done.");
		
		if (outParams == null || outParams.size() == 0) {
			return true;
		}
		String warningStr = (String) outParams.get(0);
		//Only ask the user if there are actual warnings
		if (warningStr != null && !"".equals(warningStr.trim())) {
			// A normal call returns only the warning string, so isError is FALSE; only the
			// handler's two-element list makes it TRUE.
			Boolean isError = outParams.size() > 1 && outParams.get(1) instanceof Boolean ?
					(Boolean) outParams.get(1) : Boolean.FALSE;
			queryUserReWipErrorResponse("WIP export has potential problems:\n"+
					warningStr+
					"\nHow do you want to proceed?", isError);
			return false;
		}
		return true;
	}
	/**
	 * Sends WipWarningReportMsg with the text and error flag for the user to decide how to
	 * proceed; blank text sends nothing.
	 */
	protected void queryUserReWipErrorResponse(String message, Boolean isError) {
		if (message == null || "".equals(message.trim())) {
			return; //No message to display
		}
		System.out.println("Sending WIP warning info: "+message);
		//Have the user confirm whether to continue
		AuroraMessage resultMsg = new AuroraMessage("WipWarningReportMsg");
		resultMsg.setField("message", message);
		resultMsg.setField("error", isError);
		_dispatcher.acceptMsg(resultMsg);
	}
	
	
	/**
	 * Needs _output from an export request. The schedule type is reduced to its first character,
	 * e.g. "Xyz" becomes "X", with "B" used when it is null or empty.
	 */
	protected void exportToWIP() {
		if (!_exportDefinition.isSendToWip()) {
			System.out.println("Skipping WIP export");
			return;
		}
		if (BASIC_TESTING) {
			System.out.println("Test WIP export");
			return;
		}
		String call = constructCall("AuroraExportPackage", "JSSDBScheduleToWIP", 6);
		List<Object> args = new ArrayList<Object>();
		DatabaseUtilities.addInArg(args, _exportDefinition.getJssFilename());
		DatabaseUtilities.addInArg(args, getBemsId());
		DatabaseUtilities.addInArg(args, _jssSchedId);
		String schedMode = _exportDefinition.getWipScheduleType();
		String schedModeArg = schedMode == null || schedMode.length() == 0 ?
				"B" : schedMode.substring(0, 1);
		DatabaseUtilities.addInArg(args, schedModeArg);
		DatabaseUtilities.addInArg(args, "\n");
		args.add(DatabaseCall.OUT_STRING);
		
		new StringBuilder();
		{ System.out.println("Executing 'JSSDBScheduleToWIP'("+args+")"); }
		
		// Uses the default handler, so an SQL error goes to the central handler and only the
		// header and "Done" reach the buffer.
		List<Object> outParams = executeMethodCall(call, args);
		
		System.out.println("Done.");
		
		_output.append("Exporting to WIP:\n");
		if (outParams != null) {
			for (Object out : outParams) {
				if (out != null && out instanceof String) {
					_output.append((String) out);
					_output.append("\n");
				}
			}
		}
		_output.append("Done");
	}
	
	
	/**
	 * Five IN arguments plus one OUT string; the environment comes from the definition as chosen
	 * by the user.
	 */
	protected void exportToCMES() {
		if (!_exportDefinition.isSendToCmes()) {
			System.out.println("Skipping CMES export");
			return;
		}
		if (BASIC_TESTING) {
			System.out.println("Test CMES export");
			return;
		}
		String call = constructCall("AuroraExportPackage", "JSSDBScheduleToCMES", 6);
		List<Object> args = new ArrayList<Object>();
		DatabaseUtilities.addInArg(args, _exportDefinition.getJssFilename());
		DatabaseUtilities.addInArg(args, getBemsId());
		DatabaseUtilities.addInArg(args, _jssSchedId);
		String environment = _exportDefinition.getCmesEnvironment();
		DatabaseUtilities.addInArg(args, environment);
		DatabaseUtilities.addInArg(args, "\n");
		args.add(DatabaseCall.OUT_STRING);
		
		{ System.out.println("Executing 'JSSDBScheduleToCMES'("+args+")"); }
		
		// Errors are turned into a one-line note that is appended to the results like normal
		// output, so the chain still moves on to deletion.
		List<Object> outParams = executeMethodCall(call, args, new ExceptionHandler() {
			@Override
			public List<Object> reportException(Exception exception) {
				System.out.println(exception.getMessage());
				exception.printStackTrace();
				String exceptionStr = exception.toString();
				if (exceptionStr.contains("Variable Effectivity")) {
					return Arrays.asList(
							"Airplane is not on the master schedule for CMES. Skipping export to CMES."
							);
				}
				else {
					return Arrays.asList(
							exception.getMessage()+". Skipping export to CMES."
							);
				}
			}
		});
		
		System.out.println("Done");
		
		_output.append("Exporting to CMES:\n");
		if (outParams != null) {
			for (Object out : outParams) {
				if (out != null && out instanceof String) {
					_output.append((String) out);
					_output.append("\n");
				}
			}
		}
		_output.append("Done");
	}
	
	
	/**
	 * The gathered results are shown first and whether or not deletion is selected, so every
	 * completed chain ends with the results window when the buffer has text.
	 */
	protected void deleteJssModel() {
		if (_output != null && _output.length() > 0) {
			AuroraMessage resultMessage = new AuroraMessage("DisplayWarning");
			resultMessage.setField("directions", _output.toString());
			resultMessage.setField("windowTitle", "Export Results");
			_dispatcher.acceptMsg(resultMessage);
		}
		
		if (!_exportDefinition.isDeleteFromJssOnCompletion()) {
			System.out.println("Skipping JSS model deletion (model will remain in JSS)");
			return;
		}
		if (BASIC_TESTING) {
			System.out.println("Test delete JSS model");
			return;
		}
		// Three IN arguments and no OUT params; errors go to the central handler.
		String call = constructCall("AuroraExportPackage", "DeleteJSSDBSchedule", 3);
		List<Object> args = new ArrayList<Object>();
		DatabaseUtilities.addInArg(args, _exportDefinition.getJssFilename());
		DatabaseUtilities.addInArg(args, getBemsId());
		DatabaseUtilities.addInArg(args, _jssSchedId);
		
		{ System.out.println("Executing 'DeleteJSSDBSchedule'("+args+")"); }
		
		executeMethodCall(call, args);
		
		//(no out params)
		
		{ System.out.println("Done"); }
	}
	
	
	public void setModelInfo(ModelInfo currModel) {
		_currModel = currModel;
	}
	
	
	protected String getBemsId() {
		return _bemsId;
	}

	/**
	 * The id is standardized by CmadBackloadManager before it is stored and sent with each call.
	 */
	public void setBemsId(String bems) {
		bems = CmadBackloadManager.getStandardizedBems(bems);
		_bemsId = bems;
	}


	/**
	 * Joins element strings with commas, e.g. [3,7,9] becomes "3,7,9"; an empty list gives "" and
	 * a null list gives null. Each element must be non-null, as toString is called on it.
	 */
	protected String createListStr(List<? extends Object> list) {
		if (list == null) {
			return null;
		}
		StringBuilder str = new StringBuilder();
		//$id$,$id$[,$id$]*
		boolean isFirst = true;
		for (Object obj : list) {
			if (isFirst) {
				isFirst = false;
			}
			else {
				str.append(",");
			}
			str.append(obj.toString());
		}
		return str.toString();
	}
	/**
	 * Builds a JDBC call escape with numParams placeholders, e.g. ("P","M",3) gives "{CALL
	 * jss.P.M(?, ?, ?)}".
	 */
	protected String constructCall(String packageName, String methodName, int numParams) {
		StringBuilder call = new StringBuilder();
		call.append("{CALL jss."+packageName+"."+methodName+"(");
		for (int ii = 0; ii < numParams; ii++) {
			boolean isLastParam = ii == numParams-1;
			
			call.append("?");
			if (!isLastParam) {
				call.append(", ");
			}
			else {
				call.append(")}");
			}
		}
		return call.toString();
	}
	
	
	/**
	 * The default reports to the server's central handler and returns null; overrides may return a
	 * substitute out-param list, which executeMethodCall hands back as if the database had
	 * produced it.
	 */
	protected static class ExceptionHandler {
		/**
		 * @return Optional return value list
		 */
		public List<Object> reportException(Exception exception) {
			CentralExceptionHandler.forServer().handleException(exception);
			return null;
		}
	}
	protected List<Object> executeMethodCall(String call, List<Object> args) {
		return executeMethodCall(call, args, new ExceptionHandler());
	}
	/**
	 * Out params are read before the commit. A call without out params yields an empty list, not
	 * null; on SQLException the connection is rolled back and the handler's list is returned.
	 * Other exception types propagate.
	 */
	protected List<Object> executeMethodCall(String call, List<Object> args, ExceptionHandler exceptionHandler) {
		DatabaseCall methodCall = new DatabaseCall(call, args);
		
		DatabaseConnection c = null;
		try {
			c = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
			c.sqlUpdate(methodCall);
			List<Object> outParams = methodCall.getOutParams();
			c.commit();
			
			return outParams == null ? new ArrayList<Object>(0) : outParams;
		}
		catch (SQLException e) {
			List<Object> retVal = exceptionHandler.reportException(e);
			if (c != null) {
				try {
					c.rollback();
				}
				catch (SQLException e1) {
					retVal = exceptionHandler.reportException(e);
				}
			}
			return retVal;
		}
	}
	
	
	/**
	 * Each message runs one step and then sends the messages that start the next one.
	 */
	protected class TriggerMessenger implements Subscriber {
		public TriggerMessenger(Dispatcher dispatcher) {
			dispatcher.subscribe(this, MSG_REQUEST_JSS_EXPORT);
			dispatcher.subscribe(this, MSG_INIT_WIP_EXPORT);
			dispatcher.subscribe(this, MSG_DO_WIP_EXPORT);
			dispatcher.subscribe(this, MSG_DO_CMES_EXPORT);
			dispatcher.subscribe(this, MSG_RMV_JSS_MODEL);
		}
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			
			if (MSG_REQUEST_JSS_EXPORT.equals(msgName)) {
				// A new buffer per request keeps results of an earlier export out of this one's
				// window.
				_output = new StringBuilder();
				CmadJssExportDefinition exportDefs =
						(CmadJssExportDefinition) msg.getField(PARAM_EXPORT_DEFS);
				initiateJssExport(exportDefs);
			}
			else if (MSG_INIT_WIP_EXPORT.equals(msgName)) {
				// When false, the user's answer to the warning must drive the chain onward, since
				// DO_WIP_EXPORT is not sent here.
				boolean autoContinue = checkForWIPErrors();
				
				sendMessage(MSG_WIP_CHECK_COMPLETE);
				if (autoContinue) {
					sendMessage(MSG_DO_WIP_EXPORT);
				}
			}
			else if (MSG_DO_WIP_EXPORT.equals(msgName)) {
				exportToWIP();
				sendMessage(MSG_WIP_EXPORT_COMPLETE);
				sendMessage(MSG_DO_CMES_EXPORT);
			}
			else if (MSG_DO_CMES_EXPORT.equals(msgName)) {
				exportToCMES();
				sendMessage(MSG_CMES_EXPORT_COMPLETE);
				sendMessage(MSG_RMV_JSS_MODEL);
			}
			else if (MSG_RMV_JSS_MODEL.equals(msgName)) {
				deleteJssModel();
				sendMessage(MSG_JSS_MODEL_RMV_COMPLETE);
			}
			
			return true;
		}
	}
	
	
	protected class JssFileCheckListener implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String filenameToCheck = (String) msg.getField(PARAM_FILENAME);
			Integer matchingFile = checkForJssModelOfName(filenameToCheck);
			AuroraMessage responseMsg = new AuroraMessage(MSG_JSS_FILENAME_CHECK_RESULTS);
			responseMsg.setField(PARAM_EXISTING_FILE_ID, matchingFile);
			_dispatcher.acceptMsg(responseMsg);
			return true;
		}
	}
	
	/**
	 * Reads "modelInfo" from save replies; a null value clears the model, so the next export
	 * request is cancelled.
	 */
	protected class DbListener implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			ModelInfo modelInfo = (ModelInfo) msg.getField("modelInfo");
			System.out.println("Recording model info: "+(modelInfo == null ? "null" : modelInfo.getName()));
			setModelInfo(modelInfo);
			return true;
		}
	}
	
	protected class BemsListener implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String bems = (String) msg.getField(PARAM_BEMS);
			System.out.println("Setting BEMS to "+bems);
			setBemsId(bems);
			return true;
		}
	}
	
	
	/**
	 * Each connection-initialized message triggers a fresh query of the CMES environment names.
	 */
	protected class CmadReadyListener implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			/*
			 * Connection is available; import latest CMES environment info.
			 */
			importCmesEnvironmentOptions();
			return true;
		}
	}
	
}
