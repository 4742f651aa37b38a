/*
 * Holds a flat list of GuiModelElementWrappers together with the lookup types they are matched by.
 * The list-taking constructor records a lookup type plus the two PropertyMgr variants of it. The
 * set-taking constructor copies existing types and starts with an empty list.
 */
package com.drarator.aurora.ui.logic.trees;

import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SimpleElementCollection implements SimpleTreeData {

    /***********************************************************************
     * Members
     **********************************************************************/

    Set<String> _lookupTypes = new HashSet<String>();

    /**
     * The first constructor replaces this with the caller's list without copying, so addElement
     * then also adds to that caller's list.
     */
    List<GuiModelElementWrapper> _elements = new LinkedList<GuiModelElementWrapper>();

    /***********************************************************************
     * Constructors
     **********************************************************************/

    public SimpleElementCollection(String lookupType, List<GuiModelElementWrapper> elements) {
        _lookupTypes.add(lookupType);
        // The set drops any variant equal to the plain type, so it holds one to three entries.
        _lookupTypes.add(PropertyMgr.getLookupType(lookupType, true));
        _lookupTypes.add(PropertyMgr.getLookupType(lookupType, false));
        this._elements = elements;
    }

    public SimpleElementCollection(Set<String> lookupTypes) {
        this._lookupTypes.addAll(lookupTypes);
    }

    /***********************************************************************
     * SimpleTreeData Interface
     **********************************************************************/

    @Override
    public Collection<String> getLookupTypes() {
        return _lookupTypes;
    }

    @Override
    public List<GuiModelElementWrapper> getAllElements() {
        return _elements;
    }

    @Override
    public SimpleTreeData createNewInstance() {
        // Copies the lookup types into a new set, but the new instance has an empty element list.
        return new SimpleElementCollection(_lookupTypes);
    }

    /***********************************************************************
     * Adders
     **********************************************************************/

    /**
     * Add an element meant for display in a tree.
     */
    public void addElement(GuiModelElementWrapper el) {
        _elements.add(el);
    }

}
