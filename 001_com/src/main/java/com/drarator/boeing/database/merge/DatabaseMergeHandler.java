/*
 * Runs a merge request as a chain of messages on the core dispatcher and then acts once the merged
 * model has been saved to the database. A GuiMergeFromDB request records whether to send build
 * plan lists to Velocity and whether to export to JSS, keeps the overlapping models whose response
 * is REPLACE_OLD, and asks for a schedule source and then a date mapping. When Velocity sending is
 * off, both questions are answered with fixed defaults. The last answer completes the merge, which
 * arms a wait for the next database save. That save triggers: overwritten models are re-typed,
 * kill messages go out over the link, and BPL requests and a JSS export are sent if requested.
 */
package com.drarator.boeing.database.merge;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.interfaces.cmad.jssexport.CmadJssExportDefinition;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;
import com.drarator.boeing.model.elements.properties.CsLn;
import com.drarator.boeing.ui.logic.BoeingFilePermissionValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseMergeHandler implements MergeHandler {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseMergeHandler.class);
	protected static final boolean USE_EDIT_MSG = true;
	
	/**
	 * Link used only after the save, for the kill and build plan list messages.
	 */
	private final CommunicationLink _vaaLink;
	private final DatabaseInterface _dbInterface;
	/**
	 * Models that the merge replaces outright; rebuilt on each merge request and sent in the
	 * reply.
	 */
	private final Set<ModelInfo> _mergingModelInfos = new HashSet<ModelInfo>();
	/**
	 * Stays null until the first merge request; performFullMerge relies on prepareForMerge having
	 * set it.
	 */
	private List<ModelOverlapInfo> _overlappingModels;
	/**
	 * _waitingForSave is set only by a successful merge reply and cleared by the next database
	 * save or a new request, so only one save per merge runs the follow-up actions.
	 */
	private boolean _waitingForSave = false, _sendBPLs = false;
	/**
	 * Null means no JSS export after the save.
	 */
	private CmadJssExportDefinition _sendToJss = null;
	
	public static final String[] MERGE_PROPERTIES = {
		"resource requirement",
		"constraints",
		"complex properties changed",
		"is velocity authority"
	};

	/**
	 * The reply is delayed by this value plus two, so it is posted 7 dispatcher cycles later.
	 */
	public static final int COMPLETE_MSG_DELAY = 5;
	
	public DatabaseMergeHandler(DatabaseInterface dbInterface, CommunicationLink vaaLink) {
		_dbInterface = dbInterface;
		_vaaLink = vaaLink;
		
		// Subscribing in the constructor means every instance registers its own four subscribers.
		subscribe();
	}
	
	private void subscribe() {
		Dispatcher dispatcher = MessagingFacade.coreDispatcher();
		dispatcher.subscribe(new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				System.out.println("Initiating approved execution model save process");
				// The request must carry this field as a Boolean, because the cast result is
				// unboxed into the field.
				_sendBPLs = (Boolean)msg.getField(MergeHandler.SEND_BPL_ON_SAVE_COMPLETION);
				_sendToJss = (CmadJssExportDefinition)msg.getField(MergeHandler.SEND_TO_JSS_ON_SAVE_COMPLETION);
				System.out.println("Starting merge " + (_sendBPLs ? "will" : "will not") + " send to Velocity when done; "
						+ (_sendToJss != null ? "will" : "will not") + " send to JSS when done");
				// A missing overlap list is accepted; prepareForMerge treats null as empty.
				prepareForMerge(((List<ModelOverlapInfo>)msg.getField("overlap info")));
				queryUserForScheduleSource();
				return true;
			}	
		}, MergeHandler.GUI_MERGE_FROM_DB);
		
		dispatcher.subscribe(new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				// The answer is only printed; this class does not store it.
				String dateMapping = ((String)msg.getField("result"));
				System.out.println("Set date mapping to " + dateMapping);
				queryUserForDateMapping();
				return true;
			}	
		}, "SetScheduleSource");
		
		dispatcher.subscribe(new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				String dateMapping = ((String)msg.getField("result"));
				System.out.println("Set date mapping to " + dateMapping);
				// The date mapping answer ends the question chain and starts the merge itself.
				performFullMerge();
				return true;
			}	
		}, "SetDateMapping");
		
		
		dispatcher.subscribe(new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				// Saves made through other IO strategies, or made when no merge is pending, are
				// ignored.
				if(_waitingForSave && SelectedPreferences.IoStrategy.DATABASE.equals(msg.getField("ioStrategy")))	{
					_waitingForSave = false;
					// The flag is cleared before the follow-up, so a later save does not repeat
					// it.
					requestReloadModel((ModelInfo)msg.getField("model"));
				}
				return true;
			}	
		}, FileManager.COMPLETE_SAVE);
	}
	
	protected void prepareForMerge(List<ModelOverlapInfo> overlappingModels) {
		// A null list becomes empty, so performFullMerge later reports no models found.
		if(overlappingModels == null)
			overlappingModels = new ArrayList<ModelOverlapInfo>();
		
		// Clearing here drops any follow-up still pending from an earlier merge.
		_waitingForSave = false;
		_mergingModelInfos.clear();
		
		for(ModelOverlapInfo overlapInfo : overlappingModels) {
			// Only REPLACE_OLD counts; an overlap answered with REPLACE_OLD_BY_CS_POS or NO_OP is
			// neither re-typed nor sent kill messages.
			if(BoeingFilePermissionValidator.OverlapResponse.REPLACE_OLD.equals(overlapInfo.getResponse()))
				_mergingModelInfos.add(overlapInfo.getOtherModel());
		}
		
		_overlappingModels = overlappingModels;
	}

	protected void queryUserForDateMapping() {
		// With Velocity sending on, the user is asked; otherwise this handler posts its own
		// SetDateMapping reply with "scheduled", so the chain continues with no prompt.
		if(_sendBPLs) {
			MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("QueryDateMapping"));
		}
		else {
			AuroraMessage defaultResultMsg = new AuroraMessage("SetDateMapping");
			defaultResultMsg.setField("result", "scheduled");
			System.out.println("Not configured to auto-send to Velocity; skipping date mapping prompt.");
			MessagingFacade.coreDispatcher().acceptMsg(defaultResultMsg);
		}
	}
	
	protected void queryUserForScheduleSource() {
		// Same pattern as the date mapping step, with "stable dates" as the fixed answer.
		if(_sendBPLs) {
			MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("QueryScheduleSource"));
		}
		else {
			AuroraMessage defaultResultMsg = new AuroraMessage("SetScheduleSource");
			defaultResultMsg.setField("result", "stable dates");
			System.out.println("Not configured to auto-send to Velocity; skipping schedule source prompt.");
			MessagingFacade.coreDispatcher().acceptMsg(defaultResultMsg);
		}
	}
	
	/**
	 * Performs full merge action, without asking user for any info
	 */
	protected void performFullMerge() {
		// An empty list still replies with success true and foundModels false, which arms the
		// post-save follow-up.
		if(_overlappingModels.isEmpty())
			completeMerge(false); // No files to merge, bail out
		else {
			mergeModels();
		}
	}
	
	private void completeMerge(boolean foundModels) {
		sendMergeReply(foundModels, true);
	}
	
	private void sendMergeReply(boolean foundModels, boolean success) {
		System.out.println("Merge ended " + (success ? "successfully" : "unsuccessfully"));
		
		// Only a successful reply arms the post-save follow-up.
		if(success)
			_waitingForSave = true;
		
		AuroraMessage msg = new AuroraMessage(DOMAIN_REPLY_MERGE_FROM_DB);
		
		System.out.println("-------------------------------- Sending merge complete message");
		
		msg.setField("success", success);
		msg.setField("foundModels", foundModels);
		msg.setField("merged models", _mergingModelInfos);
		
		// COMPLETE_MSG_DELAY + 2, that is 7 cycles.
		MessagingFacade.coreDispatcher().acceptMsg(new DelayForNCyclesMessage(msg, COMPLETE_MSG_DELAY + 2));
	}
	
	protected void requestReloadModel(ModelInfo model) {
		// File types are changed before any kill message is sent.
		changeOverwrittenModelInfosToPostExecution();
		
		for(ModelInfo modelInfo : _mergingModelInfos) {
			Map<CsLn,Set<String>> posInfo = modelInfo.getControlStationLineNumbers();
			System.out.println("Will kill VAIs for " + modelInfo.getName() + ", " + posInfo);
			
			// Each control station and line number pair of each replaced model gets one
			// killVaiMsg; a null pair is logged and skipped.
			for(CsLn csLn : posInfo.keySet()) {
				if(csLn == null) {
					logger.warn("Skipping null control station - line number pair");
					continue;
				}
				
				String controlStation = csLn.getControlStation();
				String lineNumber = VelocityGarroVik.safeConvert(csLn.getSecond());
			
				AuroraMessage msg = new AuroraMessage("killVaiMsg");
				msg.setField("controlStation", controlStation);
				msg.setField("lineNumber", lineNumber);
				msg.setField("name", modelInfo.getName());
				
				System.out.println("Killing " + controlStation + ", " + lineNumber + ", " + modelInfo.getName());
				_vaaLink.sendOutgoingMessage(msg);
			}
		}
		
		// This flag only chooses whether the closing quiet-save line is printed.
		boolean tookFollowOnAction = false;
		if(_sendBPLs) {
			Map<CsLn,Set<String>> posInfo = model.getControlStationLineNumbers();
			for(CsLn csLn : posInfo.keySet()) {
				// Set before the null check, so a map whose only key is null still counts as an
				// action taken.
				tookFollowOnAction = true;
				
				if(csLn == null) {
					logger.warn("Skipping null control station - line number pair");
					continue;
				}
				
				String controlStation = csLn.getControlStation();
				String lineNumber = VelocityGarroVik.safeConvert(csLn.getSecond());
			
				AuroraMessage msg = new AuroraMessage("sendBuildPlanListMsg");
				msg.setField("controlStation", controlStation);
				msg.setField("lineNumber", lineNumber);
				msg.setField("filename", model.getName());
				msg.setField("responseUrl", "not set");
				msg.setField("send all", false);
				msg.setField("internally initiated", true);
				
				System.out.println("Requesting BPL for " + model.getName() + " - " + controlStation + ", " + lineNumber);
				_vaaLink.sendOutgoingMessage(msg);
			}
		}
		
		// The JSS export is requested on the core dispatcher, not over the link.
		if(_sendToJss != null) {
			System.out.println("Initiating file transfer to JSS " + _sendToJss.getJssFilename());
			
			AuroraMessage msg = new AuroraMessage("RequestJssExportMsg");
			msg.setField("export definitions", _sendToJss);
			
			MessagingFacade.coreDispatcher().acceptMsg(msg);
			tookFollowOnAction = true;
		}
		
		if(!tookFollowOnAction) {
			System.out.println("Completed quiet approved file save (will not send BPL)");
		}
	}
	
	private void changeOverwrittenModelInfosToPostExecution() {
		boolean changed = false;
		for(ModelInfo modelInfo : _mergingModelInfos) {
			// The currently loaded model keeps its file type
			if(!modelInfo.getModelId().equals(_dbInterface.getCurrentModelId())) {
				// Changes are made on a copy, so the instance held in the merging set keeps its
				// file type; the currently loaded model is left unchanged.
				modelInfo = new ModelInfo(modelInfo); // clone it before changing the file type
				modelInfo.setFileType("post-execution");
				try {
					_dbInterface.saveModelInfo(modelInfo);
					changed = true;
				} catch (Exception e) {
					// A failed save is only printed; the remaining models are still processed.
					e.printStackTrace();
				}
			}
		}
		
		if(changed)
			System.out.println("Changed overwritten files to post-execution");
	}
	
	/**
	 * Completes the currently starting merge action, eventually sending
	 * a DomainReplyMergeFromDB message.
	 */
	protected final void mergeModels() {
		completeMerge(true);
	}
}
