package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AuroraUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * PropertyExtractors work by accepting a property name (for example,
 * "priority", and reading that property name off each element in the passed-in
 * TreePanelData.   It is expected that the TYPE of property is the same in
 * all elements; that is, all "priority" are integer, NOT some integer,
 * some String.
 *
 */
public abstract class AbstractPropertyExtractor implements PropertyExtractor {

    /**
     * Look up all unique values for a single property name.   Aggregate
     * values are flattened into single properties.
     *
     * @param treeData
     * @param propertyName
     * @return
     */
    @Override
	public Set<ElementProperty> getTargetProperties(
            SimpleTreeData treeData, String propertyName) {

        // A set, so values equal across elements are reported once.
        Set<ElementProperty> properties = new HashSet<ElementProperty>();

        for (GuiModelElementWrapper element : treeData.getAllElements()) {
            ElementProperty property = getTargetProperty(element, propertyName);
            if (property != null) {
                if (!property.isAggregate()) {
                    properties.add(property);
                } else {
                    // Aggregate values are flattened and each item becomes its own non-aggregate
                    // property with the same name and type.
                    Collection<?> values = AuroraUtil.flatten((Collection<?>)property.getValue());
                    if (values != null) {
                        for (Object singleValue : values) {
                            ElementProperty singleProp = new ElementProperty(
                                    property.getName(),
                                    property.getType(), false, singleValue);
                            properties.add(singleProp);
                        }
                    }
                }
            }
        }



        return properties;
    }

    @Override
	public TypeMultiplicity getTargetType(TreePanelData treeData, String propertyName) {
        // The first element that has the property decides the type; this relies on all elements
        // sharing one type.
        Iterator<?> iterator = treeData.getAllElements().iterator();
        while (iterator.hasNext()) {
            GuiModelElementWrapper _element = (GuiModelElementWrapper) iterator.next();
            ElementProperty property = getTargetProperty(_element, propertyName);
            if (property != null) {
                return new TypeMultiplicity(property.getType(), property.isAggregate());
            }
        }
        // Null when no element has the property, including when the tree is empty.
        return null;
    }

    protected abstract ElementProperty getTargetProperty(GuiModelElementWrapper element, String propertyName);
}
