/*
 * Base class for query comparisons. Subclasses decide whether an element's value meets a target.
 * The base class builds the sorted, de-duplicated candidate values for the value editors from the
 * filtered data, the relation's interpreter and any extra values passed in.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class QueryRelation
{

    public abstract boolean meetsRelation(Identifier elementId, String propName, Object value, Object target);

    /**
     * Each extracted property may expand into several values through the relation's interpreter. A
     * HashSet removes duplicates, extra values are added, and the list is sorted; if sorting
     * throws, the error is reported and the list is returned unsorted.
     */
    public Collection<PropertyHusk> getPropertyHusks(FiltrationContext context, String propName, QueryRelationDescriptor relationType,
            SimpleTreeData filteredData, SimpleTreeData unfilteredData, Collection<ElementProperty> supplementalValues)
    {
        QueryValueInterpreter interpretter = context.getPropertyCoordinator().getQueryValueInterpretter(relationType);

        Set<ElementProperty> properties = getProperties(context, propName, filteredData);
        Set<PropertyHusk> propertyHuskSet = new HashSet<PropertyHusk>();

        for (ElementProperty property : properties)
        {
            ElementProperty[] interprettedProperties = interpretter.interpretValue(property);

            for (ElementProperty interprettedProperty : interprettedProperties)
            {
                propertyHuskSet.add(context.getPropertyCoordinator().getValueHusk(interprettedProperty));
            }
        }

        if (supplementalValues != null)
        {
            for (ElementProperty supplemental : supplementalValues)
            {
                propertyHuskSet.add(context.getPropertyCoordinator().getValueHusk(supplemental));
            }
        }

        List <PropertyHusk> propertyHuskList = new ArrayList <PropertyHusk>(propertyHuskSet);
        try
        {
            Collections.sort(propertyHuskList);
        }
        catch (Exception e)
        {
            CentralExceptionHandler.forClient().handleException(e);
        }
        return propertyHuskList;
    }

    /**
     * Protected so that subclasses can change where the candidate properties come from.
     */
    protected Set<ElementProperty> getProperties(FiltrationContext context, String propName, SimpleTreeData filteredData)
    {
        PropertyExtractor extractor = context.getPropertyCoordinator().getPropertyExtractor(propName);
        return extractor.getTargetProperties(filteredData, propName);
    }
}
