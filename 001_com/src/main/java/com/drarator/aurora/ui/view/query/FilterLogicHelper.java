/*
 * Static helpers that answer filter-dialog questions for a FilterInfo and FiltrationContext: which
 * property names can be filtered on, what type a property has, which value husks a relation
 * offers, and which tree elements pass a filter. Property lookups go through the context's
 * property coordinator and the global data model. Husk lookup is handed to the relation held in a
 * QueryRelationDescriptor. Element filtering scans every element of a SimpleTreeData and keeps
 * those that a CriteriaCoordinator or BasicFilter accepts.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FilterLogicHelper {
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private FilterLogicHelper() {
	} 

	
	public static Collection<String> getPropertyNames(FilterInfo filterInfo, FiltrationContext context) {
		SimpleTreeData currData = filterInfo.getFilteredData();
		Collection<String> names = context.getPropertyCoordinator().getValidFilterTargets(currData.getLookupTypes()); 
		// The collection returned by the coordinator is translated in place, so it must support
		// remove and addAll.
		convertPropertyNames(names);
		return names;
	}
	
	
	public static TypeMultiplicity getPropertyType(FilterInfo filterInfo, FiltrationContext context, 
			String propertyName) {
		// A null name yields null without asking the property manager.
		if (propertyName == null)
			return null; 
		PropertyExtractor extractor = context.getPropertyCoordinator().getPropertyExtractor(propertyName); 
		SimpleTreeData currData = filterInfo.getFilteredData(); 
		Collection<String> lookupTypes = currData.getLookupTypes(); 
		return PropertyMgr.getPropertyMgr().getPropertyType(
				propertyName, lookupTypes, GuiFacade.getGuiDataModel(), extractor);
	}

	
	


	/**
	 * Converts names from raw internal name to external name. Modifies
	 * the given collection.
	 */
	protected static void convertPropertyNames(Collection<String> internalNames) {
		List<String> convertedPropertyNames = new ArrayList<String>(); 
		TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator(); 
		
		Iterator<String> iterator = internalNames.iterator(); 
		while (iterator.hasNext()) {
			String realName = iterator.next(); 
			String displayName = translator.getDisplay(realName); 
			// Only names whose display form differs are swapped; a null name, or one the
			// translator maps to itself, stays where it is, and removing through the iterator
			// avoids a ConcurrentModificationException.
			if (realName != null && !realName.equals(displayName)) {
				iterator.remove(); 
				convertedPropertyNames.add(displayName);
			}
		}
		
		// Translated names are added after the loop, so in an ordered collection they end up after
		// every untranslated name.
		internalNames.addAll(convertedPropertyNames); 			
	}
	
	
	public static Collection<PropertyHusk> getPropertyHusks(FilterInfo filterInfo, FiltrationContext context, 
			String propName, QueryRelationDescriptor relationType) {
		// Same as the five-argument form, with no supplemental values.
		return getPropertyHusks(filterInfo, context, propName, relationType, null); 
	}
	
	
	public static Collection<PropertyHusk> getPropertyHusks(FilterInfo filterInfo, FiltrationContext context, 
			String propName, QueryRelationDescriptor relationType, 
			Collection<ElementProperty> supplementalValues) {
		// With no descriptor or no relation inside it, an empty list is returned rather than null.
		if (relationType == null || relationType.getRelation() == null)
			return new ArrayList<PropertyHusk>(); 
			
		return relationType.getRelation().getPropertyHusks(
				context, propName, relationType, 
				filterInfo.getFilteredData(),
				filterInfo.getUnfilteredData(), 
				supplementalValues); 		
	}
	

	public static int countElementsThatPassFilters(FilterInfo filterInfo, BasicFilter qf) {
		// Counts against the unfiltered data, so filtering already applied to the tree does not
		// shrink the result.
		return countElementsThatPassFilters(filterInfo.getUnfilteredData(), qf);
	}
	
	public static List<GuiModelElementWrapper> getElementsThatPassFilters(SimpleTreeData treeData, Object matcher) {
		Collection<GuiModelElementWrapper> candidates = treeData.getAllElements(); 
		// Any matcher that is not a CriteriaCoordinator is cast to BasicFilter, so it must be one
		// of the two types; a null matcher passes the cast and takes the query-filter path.
		if (matcher instanceof CriteriaCoordinator) { 
			CriteriaCoordinator cc = (CriteriaCoordinator)matcher; 
			return getElementsWithCriteriaCoordinator(candidates, cc);
		}
		else { 
			BasicFilter qf = (BasicFilter)matcher; 
			return getElementsWithQueryFilter(candidates, qf);
		}
	}

	public static int countElementsThatPassFilters(SimpleTreeData treeData, Object matcher) {
		return getElementsThatPassFilters(treeData, matcher).size(); 
	}
	
	private static List<GuiModelElementWrapper> getElementsWithCriteriaCoordinator(
			Collection<GuiModelElementWrapper> elements, CriteriaCoordinator cc) { 
		List<GuiModelElementWrapper> filteredElements = new ArrayList<GuiModelElementWrapper>(); 
		for (GuiModelElementWrapper el : elements) {
			if (cc.passesFilters(el))
				filteredElements.add(el); 
		}
		
		return filteredElements; 
	}
	
	
	private static List<GuiModelElementWrapper> getElementsWithQueryFilter(
			Collection<GuiModelElementWrapper> elements, BasicFilter qf) { 
		List<GuiModelElementWrapper> filteredElements = new ArrayList<GuiModelElementWrapper>(); 
		for (GuiModelElementWrapper el : elements) {
			// A null filter accepts everything, so a null qf returns every candidate.
			if (qf == null || qf.passesFilter(el))
				filteredElements.add(el); 
		}
		
		return filteredElements; 
	}

}
