package com.drarator.boeing.interfaces.cmad.rsrcsets;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for the request to create resource sets (sent once the user, or silent mode, has picked
 * the sets) and turns the selected definition packets back into the CMAD sets that the
 * integration manager creates.
 */
public class CmadRsrcSetCreationHelper implements Subscriber {
	public static final String CREATE_RESOURCE_SETS_MESSAGE = "CreateRsrcSetsMsg";
	public static final String CREATE_CMAD_SETS_MESSAGE = "CreateRsrcSets";

	protected Dispatcher _dispatcher;

	public CmadRsrcSetCreationHelper(Dispatcher dispatcher) {
		_dispatcher = dispatcher;
		// Subscribing in the constructor means the helper listens from the moment it is built.
		_dispatcher.subscribe(this, CREATE_RESOURCE_SETS_MESSAGE);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		// Other messages are ignored, and broadcast goes on regardless.
		if (CREATE_RESOURCE_SETS_MESSAGE.equals(msg.getMsgName())) {
			// The model may be null; getSelectedSets then returns an empty list.
			ResourceDefinitionModel model = (ResourceDefinitionModel) msg.getField("resource definitions");
			// The creation request is sent even when nothing is selected, so the import waiting
			// for completion goes on.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("resource sets", getSelectedSets(model));
			// Receivers read the list under the key "resource sets"; renaming the key on only one
			// side drops the sets.
			_dispatcher.acceptMsg(new AuroraMessage(CREATE_CMAD_SETS_MESSAGE, params));
		}
		// Other subscribers also receive the message.
		return CONTINUE_BROADCAST;
	}

	/**
	 * Returns the CMAD sets behind the packets marked for creation; other packets (the root, or
	 * ordinary resources) are skipped.
	 */
	protected List<CmadRsrcSet> getSelectedSets(ResourceDefinitionModel model) {
		List<CmadRsrcSet> sets = new ArrayList<CmadRsrcSet>();
		if (model == null) {
			return sets;
		}
		for (ResourceDefinitionPacket packet : model.getAllPackets()) {
			// Only set packets still marked for creation are picked up; packets without an origin
			// set are skipped.
			if (packet instanceof RsrcSetDefinitionPacket && packet.shouldCreate()) {
				CmadRsrcSet origin = ((RsrcSetDefinitionPacket) packet).getOrigin();
				if (origin != null) {
					sets.add(origin);
				}
			}
		}
		return sets;
	}
}
