/*
 * Sends resource requirement deletions to CMAD. sendDeletion filters deletions by job selection
 * and resource type. performDeletion runs each deletion twice, first against the job resource and
 * then against the resource set, by switching _backloadMode, which constructCmadCall reads to pick
 * the procedure. handleError answers a failure in requirement mode by trying the deletion in set
 * mode instead of reporting it.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.model.elements.CmadRsrcReqDeletionInfo;
import com.dordelio.database.DatabaseCall;

import java.util.ArrayList;
import java.util.List;

/** This class is used to invoke the appropriate procedure to backload
 *  resource requirement deletions.
 */
public class CmadRsrcReqDeletionBackload extends CmadDeletionBackload<CmadRsrcReqDeletionInfo> {
	public static final int RSRC_REQ_MODE = 0;
	public static final int RSRC_SET_MODE = 1;
	/**
	 * Holds RSRC_REQ_MODE between deletions; performDeletion and handleError change it and then
	 * put it back.
	 */
	protected int _backloadMode = RSRC_REQ_MODE;
	
	/**
	 * Selected IP property names. setBackloadProps must be called before sendDeletion meets a
	 * Labor, Zone or Equipment deletion, because the list is read directly and a null list would
	 * throw.
	 */
	List<String> _ipProperties = null;
	
	public CmadRsrcReqDeletionBackload(CmadBackloadDeletionManager deletionMgr) {
		super(deletionMgr, "resource requirement");
		_backloadMode = RSRC_REQ_MODE;
	}
	
	public void setBackloadProps(List<String> ipProperties) {
		_ipProperties = ipProperties;
	}

	@Override
	public boolean isLegacyCompatible() {
		return true;
	}

	@Override
	protected boolean sendDeletion(CmadRsrcReqDeletionInfo deletion) {
		Integer job = deletion.getJobId();
		boolean jobSelected = _deletionMgr.isSelectedForBackload(job);
		//skip jobs not selected for backload
		if (!jobSelected) return false;
		//deletions of unknown resource types are always sent
		String rsrcType = deletion.getRsrcType();
		// Example: type "zone" is sent only when "Zones Required" is selected, and a type such as
		// "Tool" is never sent.
		if (rsrcType == null || "unknown".equals(rsrcType)) return true;
		if ("Labor".equalsIgnoreCase(rsrcType) && _ipProperties.contains("Labor Required")) return true;
		if ("Zone".equalsIgnoreCase(rsrcType) && _ipProperties.contains("Zones Required")) return true;
		if ("Equipment".equalsIgnoreCase(rsrcType) && _ipProperties.contains("Equipment Required")) return true;
		return false;
	}

	@Override
	protected void performDeletion(Integer lineNumber, CmadRsrcReqDeletionInfo deletion) {
		super.performDeletion(lineNumber, deletion);
		// The same deletion is sent again in set mode, then the mode is reset so the next call
		// starts in requirement mode.
		_backloadMode = RSRC_SET_MODE;
		super.performDeletion(lineNumber, deletion);
		_backloadMode = RSRC_REQ_MODE;
	}

	@Override
	protected DatabaseCall constructCmadCall(Integer lineNumber, CmadRsrcReqDeletionInfo constraintInfo) {
		String jobBackloadTrigger = "";
		// If _backloadMode held neither value, the trigger would stay empty.
		if (_backloadMode == RSRC_REQ_MODE) jobBackloadTrigger = "{CALL AuroraBackloadPackage.DeleteJobResource(?, ?, ?, ?, ?, ?, ?, ?)}";
		if (_backloadMode == RSRC_SET_MODE) jobBackloadTrigger = "{CALL AuroraBackloadPackage.DeleteJobResourceSet(?, ?, ?, ?, ?, ?, ?, ?)}";
		List<Object> args = new ArrayList<Object>();
		// Seven IN arguments and one OUT string fill the eight placeholders of both procedures.
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
		DatabaseUtilities.addInArg(args, lineNumber);
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
		DatabaseUtilities.addInArg(args, constraintInfo.getJobId());
		DatabaseUtilities.addInArg(args, constraintInfo.getJobNumber());
		DatabaseUtilities.addInArg(args, constraintInfo.getRequiredRsrcName());
		DatabaseUtilities.addInArg(args, "\n");
		args.add(DatabaseCall.OUT_STRING);
		DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);
		return invokeCmad;
	}

	@Override
	protected String getDeletionDescription(CmadRsrcReqDeletionInfo deletion) {
		// Example: "deleted Drill (Equipment) from J100". A null type drops the part in
		// parentheses.
		return "deleted " + deletion.getRequiredRsrcName() + (deletion.getRsrcType() == null ? "" : " (" + deletion.getRsrcType() + ")") + " from " + deletion.getJobNumber();
	}

	@Override
	protected String getDeletionType() {
		return "resource requirement";
	}

	@Override
	protected void handleError(Integer lineNumber, CmadRsrcReqDeletionInfo deletion, Exception error) {
		// A failure in requirement mode is not reported; the set-mode deletion is tried instead,
		// and only a failure in set mode reaches the parent handler.
		if (_backloadMode == RSRC_REQ_MODE) {
			_backloadMode = RSRC_SET_MODE;
			super.performDeletion(lineNumber, deletion);
			_backloadMode = RSRC_REQ_MODE;
		} else {
			super.handleError(lineNumber, deletion, error);
		}
	}
}
