/*
 * Table model for the comparison side of the table. Each property handler reads a cell value first
 * from the comparison result's mismatched properties and falls back to the element's own value.
 * Comparisons that map to no element are exposed as wrappers with identifiers −1, −2, … (−(i+1)
 * for the i-th unmapped comparison), and getMismatches decodes that number back to a list
 * position. Filtration elements are rebuilt with their mismatches merged in, so filter criteria
 * see the compared values as well as the element's own.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElementPropertyMap;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorContext;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParserContext;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.DefaultTabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.ComparisonObject;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ComparisonTableModel extends ExistingTableModel {

    public ComparisonTableModel(SchedulingGuiDataModel dataModel, TabularEditorContext context, DetailedComparisonResults comparisonResults,
                                DefaultTabularEditorPreferencesProvider defaultPrefsProvider) {
        super(dataModel, context, comparisonResults, defaultPrefsProvider);
    }

    @Override
    protected TabularSpecialColumnDefinitions createCustomColumnDefiner() {
        return new ComparisonSpecialColumnDefinitions(_dataModel, this, this);
    }

    @Override
    public <T> TabularPropertyHandler<T> createDefaultPropertyHandler(String propertyName, TypeMultiplicity propertyType) {
        // Every default handler becomes a comparison handler, so every ordinary column reads
        // mismatches first.
        return new ComparisonTabularPropertyHandler<T>(propertyName, propertyType);
    }

    @Override
    protected final TabularParserContext getParserContext(int rowIndex) {
        getIdentifierAt(rowIndex);
        GuiModelElementWrapper element = getElementAt(rowIndex);
        // Builds the parser context from the row element's "IP Number" property and its element
        // type, instead of from the row's identifier.
        AbstractIdentifier standIn = new AbstractIdentifier("IP Number", element.getPropertyValue("IP Number"), element.getElementType());
        return getParserContext(standIn);
    }

    @Override
    public GuiModelElementWrapper getFiltrationElement(Identifier id) {
        // Returns the inherited element unchanged when it is null or has no comparison result.
        GuiModelElementWrapper element = super.getFiltrationElement(id);
        if (element != null) {
            PropertyMap mismatches = getMismatches(element);
            if (mismatches != null){
                PropertyMap completePropertyMap = new ModelElementPropertyMap();
                completePropertyMap.putAll(element.getProperties());
                // The mismatched properties are copied in after the element's own properties.
                completePropertyMap.putAll(mismatches);
                final String lookupType = element.getLookupType();
                // The new wrapper is built with a null third argument, so the override carries the
                // original lookup type over to it.
                element = new GuiModelElementWrapper(element.getUniqueName(), completePropertyMap, null) {
                    @Override
                    public String getLookupType() {
                        return lookupType;
                    }
                };
            }
        }
        return element;
    }

    public PropertyMap getMismatches(GuiModelElementWrapper element) {
        return getMismatches(element.getUniqueName());
    }

    /**
     * Builds new wrappers on every call, each holding a copy of one unmapped comparison's
     * mismatched properties.
     */
    public List<GuiModelElementWrapper> getUnmappedElements() {
        List<GuiModelElementWrapper> elements = new ArrayList<>();

        int index = 0;
        for (ComparisonObject comparison : _comparisonResults.getUnmappedComparisons()) {
            // The counter drops before use, so the first comparison gets −1, never 0. For example,
            // the third one (position 2) gets −3, and −(−3) − 1 gives back 2.
            index--;
            PropertyMap propertyMap = new ModelElementPropertyMap();
            propertyMap.putAll(comparison.getMismatchedProperties());
            elements.add(new GuiModelElementWrapper(new Identifier(index), propertyMap, null));
        }

        return elements;
    }


    public PropertyMap getMismatches(Identifier element) {
        if (isHuskForMissing(element)) {
            int index = -element.getValue() - 1; // element value is -(index + 1), where index is the position in the unmapped comparisons
            // Throws if the identifier's decoded position is outside the current unmapped list.
            return _comparisonResults.getUnmappedComparisons().get(index).getMismatchedProperties();
        } else {
            ComparisonObject compObj = _comparisonResults.getMappedComparison(element);
            // Null for an element with no mapped comparison; callers such as getFiltrationElement
            // and the handler check for this.
            return compObj == null ? null : compObj.getMismatchedProperties();
        }
    }

    public Set<String> getActiveMismatches(GuiModelElementWrapper element) {
        if (isHuskForMissing(element)) {
            // For an unmapped wrapper, every mismatched property name counts as active.
            return getMismatches(element).getPropertySet();
        } else {
            ComparisonObject compObj = _comparisonResults.getMappedComparison(element.getUniqueName());
            return compObj == null ? null : compObj.getActiveMismatches();
        }
    }

    public List<String> getTransferredProps(GuiModelElementWrapper element) {
        if (isHuskForMissing(element)) {
            // Returns a new list of all mismatched names, so callers can change it without
            // touching the property map.
            return new ArrayList<>(getMismatches(element).getPropertySet());
        } else {
            ComparisonObject compObj = _comparisonResults.getMappedComparison(element.getUniqueName());
            return compObj == null ? null : compObj.getTransferredProps();
        }
    }

    protected class ComparisonTabularPropertyHandler<T> extends DefaultTabularPropertyHandler<T> {
        public ComparisonTabularPropertyHandler(String propertyName, TypeMultiplicity propertyType) {
            super(propertyName, propertyType);

        }

        @Override
        public T getValue(GuiModelElementWrapper element) {
            PropertyMap propMap = getMismatches(element);

            // An element without comparison results shows no value at all; this happens before any
            // fallback to its own properties.
            if (propMap == null) return null;

            ElementProperty prop = propMap.getProperties().get(getHandledProperty());

            if (prop != null) {
                // Unchecked cast; the stored value is assumed to match the handler's type.
                return (T) prop.getValue();
            } else {
                // Properties that did not mismatch show the element's own value.
                return super.getValue(element);
            }
        }
    }
}
