package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subject is in the list of values of the given property of the element identified
 * by the target value. 
 */
public class IdentifierListContainedByRelation extends ComplexQueryRelation {
	
	/**
	 * A missing or non-Identifier target, an unknown source element, and a property value that is
	 * not a list all count as a match. Such cases do not restrict the result.
	 */
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal,
			Object candidate) {
		if (targetVal == null || !(targetVal instanceof Identifier))
			return true; 
		
		Identifier listSource = (Identifier)targetVal; 
		GuiModelElementWrapper sourceEl = GuiFacade.getGuiDataModel().getElement(listSource);
		Object list = sourceEl == null ? null : sourceEl.getPropertyValue(propertyName, null); 
		if (list == null || !(list instanceof List)) {
			return true; 
		}
		
		@SuppressWarnings("unchecked")
		List<Identifier> idList = (List<Identifier>)list; 
		return idList.contains(subject);
	}

	
	/**
	 * Offers one husk per interpreted ID of every unfiltered element that has the property, plus
	 * one husk with a null value that stands for empty. Duplicates are merged through the set.
	 */
	public Collection<PropertyHusk> getPropertyHusks(FiltrationContext context, String propName, 
			QueryRelationDescriptor relationType, 
			TreePanelData filteredData, TreePanelData unfilteredData) {
		
        Set<PropertyHusk> propertyHuskSet = new HashSet<PropertyHusk>(); 
        
        QueryValueInterpreter interpretter = context.getPropertyCoordinator().getQueryValueInterpretter(relationType); 
        
        // Wrap the ID of every element having the property in an ElementProperty
        // so that it can be interpreted and turned into husks
        for (GuiModelElementWrapper element : unfilteredData.getAllElements()) {
            if (element.hasProperty(propName)) {       
            	// Each element's ID is wrapped as an ElementProperty, so that the relation's
            	// interpreter can produce husks from it.
            	ElementProperty fakeProp = new ElementProperty("ID", "Identifier", false, 
            			element.getId(), 10); 
            	ElementProperty[] interprettedProperties = interpretter.interpretValue(fakeProp);
                for (ElementProperty interprettedProperty : interprettedProperties)
                	propertyHuskSet.add(context.getPropertyCoordinator().getValueHusk(interprettedProperty));
            }
        }

        // create one husk with a null value used to represent empty
        propertyHuskSet.add(context.getPropertyCoordinator().getValueHusk(
        		new ElementProperty("ID", "Identifier", false, null, 10)));
        
        List<PropertyHusk> propertyHuskList = new ArrayList<PropertyHusk>(propertyHuskSet); 
        // Sorting fixes the order for display, because the HashSet gives none.
        Collections.sort(propertyHuskList); 
        
        return propertyHuskList; 
	}

	
}
