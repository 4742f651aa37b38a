/*
 * Carries the CMAD task import definitions and the backload state through UI state save and load.
 * prepareSave copies both from their static holders into the packet, and writeExternal and
 * readExternal stream them. completeLoad pushes them back into those holders, so prepareSave must
 * run before writing and completeLoad after reading.
 */
package com.drarator.boeing.ui.integrations.cmad.persistence;

import com.drarator.aurora.ui.logic.persistence.UIStatePacket;
import com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportMessageManager;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CmadImportStatePacket extends UIStatePacket {
	private static final long serialVersionUID = 9194457745430403395L;

	/**
	 * This field stays null until prepareSave, readExternal or copyInto fills it.
	 */
	private CmadTaskImportRequest _importRequest;
	private BackloadStatePacket _backloadState;

	@Override
	public void prepareSave() {
		_importRequest = CmadTaskImportMessageManager
				.getCmadJobImportDefinitions();
		_backloadState = BackloadStatePacket.getBackloadStatePacket();
	}

	public CmadTaskImportRequest getImportRequest() {
		return _importRequest;
	}

	public BackloadStatePacket getBackloadState() {
		return _backloadState;
	}

	@Override
	public void completeLoad() {
		CmadTaskImportMessageManager.setCmadJobImportDefinitions(_importRequest);
		BackloadStatePacket.setBackloadStatePacket(_backloadState);
	}

	@Override
	public UIStatePacket createInstance() {
		// Returns an empty packet whose fields stay null until filled.
		return new CmadImportStatePacket();
	}

	@Override
	public void copyInto(UIStatePacket packet) {
		// Both the import request and the backload state are carried into the target packet.
		super.copyInto(packet);
		CmadImportStatePacket cmadPacket = (CmadImportStatePacket) packet;
		// These are plain reference assignments, so afterwards both packets share the same request
		// and backload objects.
		cmadPacket._importRequest = this._importRequest;
		cmadPacket._backloadState = this._backloadState;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Fields are read in the order writeExternal wrote them, import request first and then
		// backload state. Changing one order without the other breaks loading.
		_importRequest = (CmadTaskImportRequest) in.readObject();
		_backloadState = (BackloadStatePacket) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_importRequest);
		out.writeObject(_backloadState);
	}

}
