package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.StringTokenizer;

/**
 * Base class for ChangeEvents which deal with the life or death of an element.
 *
 */
public class ElLifeEvent extends ChangeEvent {

	private static final long serialVersionUID = -7813548978404218743L;
	
	/**
	 * Holds the element itself, apart from the identifier kept by ChangeEvent; completeCache
	 * replaces it with a clone.
	 */
	protected ModelElement _targetEl;

	

	public ElLifeEvent() {
		super();
	}

	/**
	 * @param elType
	 * @param element
	 * @param id
	 * @param elId
	 * @param initiator
	 * @param username
	 */
	public ElLifeEvent(String elType, ModelElement element, Identifier id,
			String elId, Initiator initiator, String username) {
		super(elType, id, elId, initiator, username);
		_targetEl = element;

	}
	
	

	/**
	 * @param element the targetEl to set
	 */
	public void setElement(ModelElement element) {
		_targetEl = element;
	}





	/**
	 * @return the targetEl
	 */
	public ModelElement getElement() {
		return _targetEl;
	}
	
	/**
	 * This method overrides the default toString() to include the parent of the target element.
	 */
	public String toString() {
		StringBuilder ret = new StringBuilder(super.toString());
		if (this._targetEl != null) {
			Object obj = this._targetEl.getPropertyValue("parent");
			ret.append("\tparent=");
			if ( obj != null ) {
				ret.append((String.valueOf(obj)));
			} else {
				ret.append("null");
			}
		}
		return ret.toString();
	}
	
	@Override
	public void initEventFromFileString(StringTokenizer tokens) {
		super.initEventFromFileString(tokens);
	}


}
