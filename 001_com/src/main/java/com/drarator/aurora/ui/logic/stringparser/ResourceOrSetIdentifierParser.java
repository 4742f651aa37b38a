/*
 * Resolves identifiers against both the resource sets and the resources of the GUI data model,
 * while reporting its element type as resource.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Identifier parser that identifies both a resource and a resource set.
 */
public class ResourceOrSetIdentifierParser extends IdentifierParser {

    @Override
    protected Collection<Identifier> getAllIdentifiers(SchedulingGuiDataModel dataModel) {
        // Sets are added ahead of resources, so the candidate list holds every set id followed by
        // every resource id.
        List<Identifier> ids = new ArrayList<>();
        ids.addAll(dataModel.getResourceSetList());
        ids.addAll(dataModel.getResourceList());
        return ids;
    }

    @Override
    public String getCustomElementType() {
        return "resource";
    }

}
