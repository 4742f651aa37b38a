package com.drarator.aurora.ui.logic.trees;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.Collection;
import java.util.List;

/**
 * Simple tree data: a flat view of the data, i.e. all elements in one
 * collection, together with the lookup types they are matched by.
 */
public interface SimpleTreeData {

    /**
     * Lookup types that this data's elements are matched by.
     */
    public Collection<String> getLookupTypes();

    public List<GuiModelElementWrapper> getAllElements();

    public SimpleTreeData createNewInstance();

}
