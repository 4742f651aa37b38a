package com.drarator.boeing.interfaces.cmad.rsrcsets;

import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.LookupUtilities;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the resource sets received from CMAD into definition packets that can be shown to the
 * user and passed on for creation.
 */
public class CmadRsrcSetProcessor {
	protected DomainModel _domainModel;

	public CmadRsrcSetProcessor(DomainModel domainModel) {
		_domainModel = domainModel;
	}

	/**
	 * Returns one packet per set, keyed by set name and marked for creation. With checkExisting,
	 * sets whose name already names a resource set in the model are left out, so an empty map
	 * means there is nothing new. A null set list gives an empty map.
	 */
	public Map<String, ResourceDefinitionPacket> processRsrcSets(List<CmadRsrcSet> sets, boolean checkExisting) {
		// With a HashMap, the packets do not keep the order of the sets, and a repeated set name
		// keeps only the last set.
		Map<String, ResourceDefinitionPacket> packets = new HashMap<String, ResourceDefinitionPacket>();
		if (sets == null) {
			return packets;
		}
		Map<String, Identifier> existingSets = null;
		if (checkExisting) {
			SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _domainModel.getAppCurator().getRuleActionHandler();
			// The existing names are looked up only when checkExisting is set, and they must match
			// exactly to be skipped.
			existingSets = LookupUtilities.compileRsrcSetHash(srah);
		}
		for (CmadRsrcSet set : sets) {
			if (existingSets != null && existingSets.containsKey(set.getSetName())) {
				if (CmadIntegrationManager.RSRC_SET_HIGH_VERBOSITY) {
					System.out.println("Resource set " + set.getSetName() + " already exists; skipping");
				}
				continue;
			}
			RsrcSetDefinitionPacket packet = new RsrcSetDefinitionPacket(set);
			// Packets start out marked, so CmadRsrcSetCreationHelper creates them unless the mark
			// is cleared.
			packet.setShouldCreate(true);
			packets.put(set.getSetName(), packet);
		}
		return packets;
	}
}
