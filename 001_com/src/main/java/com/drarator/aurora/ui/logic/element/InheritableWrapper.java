/*
 * Adds the parent and child links of an inheritable element to the GUI wrapper, along with whether
 * it is an instance or a type. The instance flag is cached in a field at construction and kept in
 * step with the "isInstance" property by setIsInstance. That flag picks the lookup type the
 * property manager is asked about. Ancestry tests walk parent identifiers upward through the data
 * model.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.elements.Inheritable;
import com.drarator.aurora.model.elements.properties.InheritableProperties;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * GUI wrapper for inheritable elements, which are either types or instances
 */
public abstract class InheritableWrapper extends GuiModelElementWrapper implements InheritableProperties {
	
	boolean _isInstance = false;

	public InheritableWrapper(Inheritable inheritable, DisplayedButtonManager buttonMgr) {
		super(inheritable,buttonMgr);
        Boolean isInstance = inheritable.getIsInstance();
        // A missing isInstance value on the model element is treated as a type.
        _isInstance = isInstance==null?false:isInstance;
    }
	
	public Inheritable getModelElement()	{
		return (Inheritable)_modelElement;
	}

	public Identifier getParent() {
		return getModelElement().getParent();
	}

	public void setParent(Identifier parent) {
		getModelElement().setParent(parent);
	}
	
	public List<Identifier> getChildren() {
		return getModelElement().getChildren();
	}

    //set directly on the model
	public void setChildren(List<Identifier> children) {
		getModelElement().setChildren(children);
	}

	public boolean isAncestor(InheritableWrapper possibleDescendant, SchedulingGuiDataModel dataModel) {
		// Swaps the roles so that the upward walk starts from the candidate descendant.
		return possibleDescendant.isDescendant(this, dataModel);
	}

	/**
	 * Walk up the tree looking to see if this is the ancestor
	 */
	public boolean isDescendant(InheritableWrapper possibleAncestor,SchedulingGuiDataModel dataModel) {
		Identifier parentId = getParent();
		if (parentId==null) return false;
		else if (parentId.equals(possibleAncestor.getUniqueName())) return true;
		else {
			// The parent is resolved by identifier from the data model, and recursion continues
			// until a null parent or a match with the candidate ancestor.
			SchedulableWrapper myParent = (SchedulableWrapper)dataModel.getElement(parentId);
			if (myParent.isDescendant(possibleAncestor, dataModel)) return true;
			else return false;
		}
	}

	public boolean isInstance() {
		return _isInstance;
	}

    public void setIsInstance(boolean isInstance) {
        // Compares against the stored property; a null "isInstance" counts as different.
        if (!Boolean.valueOf(isInstance).equals(getPropertyValue("isInstance"))) {
            _isInstance = isInstance;
            setPropertyValue("isInstance",Boolean.valueOf(isInstance),0);
            // setPropertyValue has already reported the stored old value. This extra event gives
            // the old value simply as the negation of the new one.
            getChangeHandler().dataChanged("isInstance",!isInstance,isInstance,null);
        }
    }

	public String getLookupType() {
		// For example, element type "Resource" becomes "Resource instance" or "Resource type", so
		// instances and types get separate slot lists and property categories.
		return super.getLookupType()+(isInstance()?" instance":" type");
	}
}
