/*
 * Creates or updates named resource sets from a list of incoming set descriptions. It first builds
 * name-to-identifier lookups for the existing sets and resources. Then, for each incoming set, it
 * reuses or creates the set, resolves each member resource by name, and writes the member list and
 * a rank ordering onto the set. Newly created sets and resources are added to the same lookups, so
 * later entries in the same call find them instead of creating them again.
 */
package com.drarator.boeing.interfaces.cmad.rsrcsets;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.model.rules.imprt.LookupUtilities;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class to coordinate the creation of sets of resources in response to a message from CMAD
 */
public class ResourceSetCreationCoordinator {
    /**
     * Because this is true, setResources creates any member resource whose name is not in the
     * lookup instead of leaving it out of the set.
     */
    public static final boolean AUTO_CREATE_RESOURCES = true;

	/**
	 * Create resource sets based on the given data
	 * @param sets
	 * @param domainModel
	 */
    public void createResourceSets(List<CmadRsrcSet> sets, SchedulingDomainModel domainModel){
        SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) domainModel.getAppCurator().getRuleActionHandler();
        Map<String, Identifier> rsrcSetHash = LookupUtilities.compileRsrcSetHash(srah);
        // Both maps are built once per call and shared by every set processed, and createSet and
        // createResource add to them as they go.
        Map<String, Identifier> rsrcHash = LookupUtilities.compileRsrcHash(srah, true);
        // A DomainException on one set is reported and the remaining sets are still processed.
        for (CmadRsrcSet set : sets) {
            try {
                createOrUpdateSet(srah, rsrcSetHash, rsrcHash, set);
            }catch(DomainException de){
                de.printStackTrace();
            }
        }
    }

    protected void createOrUpdateSet(SchedulingRuleActionHandler srah, Map<String, Identifier> rsrcSetHash, Map<String, Identifier> rsrcHash, CmadRsrcSet set) throws DomainException{
        // If two incoming entries share a name, the second finds the set created or found for the
        // first and edits that same set.
        Identifier existingSet = rsrcSetHash.get(set.getSetName());
        if(existingSet == null){
            existingSet = createSet(srah, rsrcSetHash, set);
        }
        setResources(srah, existingSet, rsrcHash, set);
    }

    protected Identifier createSet(SchedulingRuleActionHandler srah, Map<String, Identifier> rsrcSetHash, CmadRsrcSet set)throws DomainException{
        Identifier newSet = CreationUtilities.createResourceSet(srah, null, set.getSetName(), null);
        rsrcSetHash.put(set.getSetName(), newSet);
        return newSet;
    }

    protected void setResources(SchedulingRuleActionHandler srah, Identifier setId, Map<String, Identifier> rsrcHash, CmadRsrcSet set)throws DomainException{
        List<CmadRsrcSetResource> resources = set.getResources();
        // Both lists follow the order of the incoming resources, and the ordering list pairs each
        // resolved resource with its incoming rank.
        List<Identifier> rsrcIdList = new ArrayList<Identifier>(resources.size());
        List<Pair<Integer, Identifier>> orderingInfo = new ArrayList<Pair<Integer,Identifier>>(resources.size());
        for(CmadRsrcSetResource rsrc : resources){
            Identifier resource = rsrcHash.get(rsrc.getRsrcName());
            if(resource == null){
            	if(AUTO_CREATE_RESOURCES){
            		resource = createResource(srah, rsrcHash, rsrc.getRsrcName());
            	}
            }
            if(resource != null){
                rsrcIdList.add(resource);
                orderingInfo.add(new Pair<Integer, Identifier>(rsrc.getRank(), resource));
            }
        }
        // The member list and the rank ordering are written as two separate edits of the same set.
        EditUtilities.editResourceSet(srah, setId, "resources", rsrcIdList);
        EditUtilities.editResourceSet(srah, setId, "preferred resource order", orderingInfo);
    }

    protected Identifier createResource(SchedulingRuleActionHandler srah, Map<String, Identifier> rsrcHash, String rsrcName)throws DomainException{
		Identifier resource = CreationUtilities.createResource(srah, null, rsrcName, null, true);
		// Recording the new resource means a later set naming it reuses this identifier rather
		// than creating another resource.
		rsrcHash.put(rsrcName, resource);
		return resource;
    }

}
