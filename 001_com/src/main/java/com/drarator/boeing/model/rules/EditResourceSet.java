/*
 * Extends resource-set editing to keep two related properties consistent. Setting "parent" appends
 * this set to the parent's "children". Setting "resources" reconciles "preferred resource order":
 * it drops entries for resources no longer in the set and appends newly added ones at one rank
 * past the highest existing rank. Then the base edit is applied, and an edit to the ordering
 * itself refreshes the set's option elements.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditResourceSet extends com.drarator.aurora.model.rules.EditResourceSet {

    @SuppressWarnings("unchecked")
	@Override
    protected void editProperty(SchedulingRuleActionHandler srah, Identifier name
            , String propName, AttributeValue prop, boolean replace, boolean inherit) throws DomainException {
		if ("parent".equals(propName)) {
            Identifier parent = (Identifier) prop.getValue();
            // A null or unknown parent is skipped. The children list is read with inherited values
            // included.
            if (parent != null && srah.hasElement(parent)) {
            	List<Identifier> parentChildren = (List<Identifier>) srah.getPropertyValueMultiple(parent, "children", true);
            	if (parentChildren == null) parentChildren = new ArrayList<Identifier>();
            	parentChildren.add(name);
            	EditUtilities.editResourceSet(srah, parent, "children", parentChildren);
            }
        } else if ("resources".equals(propName)) {
            List<Pair<Integer,Identifier>> preferredOrdering = (List<Pair<Integer,Identifier>>) srah.getPropertyValueSingle(name, "preferred resource order");
            if (preferredOrdering != null && preferredOrdering.size() > 0) {
                // Starts as the incoming resource list; after the loop it holds only resources not
                // yet in the ordering.
                Set<Identifier> newResources = new HashSet<Identifier>((List<Identifier>) prop.getValue());
                Set<Identifier> prefOrderRsrcs = new HashSet<Identifier>();
                int maxIndex = 0;
                for (Pair<Integer,Identifier> prefPair : preferredOrdering) {
                    if (prefPair == null) continue;
                    Identifier rsrcId = prefPair.getSecond();
                    newResources.remove(rsrcId);
                    prefOrderRsrcs.add(rsrcId);
                    // maxIndex starts at 0, so an ordering whose ranks are all 0 or below gives
                    // new resources rank 1.
                    if (prefPair.getFirst() > maxIndex) maxIndex = prefPair.getFirst();
                }
                // Ordered resources that are absent from the incoming list.
                Set<Identifier> removeFromOrdering = new HashSet<Identifier>(prefOrderRsrcs);
                removeFromOrdering.removeAll((List<Identifier>) prop.getValue());
                // False only when every ordering entry is null and no new resources remain.
                // Example: ordering [(1,A),(2,B)] with resources [B,C] keeps (2,B), drops A, and
                // adds (3,C).
                if (newResources.size() > 0 || prefOrderRsrcs.size() > 0 ) {
                    Integer rank = maxIndex+1;
                    List<Pair<Integer,Identifier>> updatedOrdering = new ArrayList<Pair<Integer,Identifier>>(preferredOrdering.size()+newResources.size());
                    for (Pair<Integer,Identifier> prefPair : preferredOrdering) {
                        if (prefPair == null) continue;
                        if (removeFromOrdering.contains(prefPair.getSecond())) continue;
                        updatedOrdering.add(prefPair);
                    }
                    for (Identifier newRsrc : newResources) {
                        // new resources all share the rank after the highest existing one
                        updatedOrdering.add(new Pair<Integer, Identifier>(rank, newRsrc));
                    }
                    // The ordering is written before super applies the resources edit.
                    EditUtilities.editResourceSet(srah, name, "preferred resource order", updatedOrdering);
                }
            }
        }
        // Option elements are refreshed only after super has stored the new ordering.
        super.editProperty(srah, name, propName, prop, replace, inherit);
        if ("preferred resource order".equals(propName)) {
            refreshROEs(srah, name);
        }
    }

}
