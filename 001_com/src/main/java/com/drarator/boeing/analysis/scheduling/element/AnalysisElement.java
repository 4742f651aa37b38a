package com.drarator.boeing.analysis.scheduling.element;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageBatchingHelper;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The abstract class for elements in the analysis.
 * 
 */
public abstract class AnalysisElement {
	/** A pointer to the element associated with this analysis element. */
	protected ModelElement _element;

	/** The dispatcher */
	protected Dispatcher _dispatcher;

	/** Use the buffer as an indicator for compiling changes */
	protected final static boolean COMPILE_EDITS = true;

	/** The buffer for waiting edits. */
	protected List<AttributeValue> _waitingEdits;

	/**
	 * Constructor
	 * 
	 * @param el
	 *            the element to use.
	 */
	public AnalysisElement(ModelElement el, Dispatcher dispatcher) {
		_element = el;
		_dispatcher = dispatcher;
		_waitingEdits = new ArrayList<AttributeValue>();
	}

	public String toString() {
		return _element == null ? "? dummy?" : _element.toString();
	}

	public Identifier getID() {
		if (_element == null)
			return null;
		return _element.getId();
	}

	@SuppressWarnings("unchecked")
	public <T> T getPropertyValue(String propName) {
		if (_element == null) {
			System.out.println("WARNING: could not get property " + propName
					+ " for null element");
			return null;
		}
		ElementProperty property = _element.getProperty(propName);
		return (T) (property == null ? null : property.getValue());
	}

	/**
	 * The type tag differs for start and end calendar properties, so callers must pass the right
	 * isStart flag.
	 */
	protected void setCalendarPropertyValue(String propName, ShaiCalendar value,
			boolean isStart) {
		setPropertyValue(propName, value, isStart ? "SHAICalendar[-]"
				: "SHAICalendar[+]");
	}

	protected void setDoublePropertyValue(String propName, Double value) {
		setPropertyValue(propName, value, "Double");
	}

	protected void setFloatPropertyValue(String propName, Float value) {
		setPropertyValue(propName, value, "Float");
	}

	protected void setIntegerPropertyValue(String propName, Integer value) {
		setPropertyValue(propName, value, "Integer");
	}

	/**
	 * Sets the value of a given propertyName. Adds a new property as required.
	 * 
	 * @param propName
	 * @param value
	 * @param type
	 */
	public void setPropertyValue(String propName, Object value, String type) {
		// Defines the property first when missing, so the local update in
		// setPropertyValue(AttributeValue) can find it.
		if (_element.getProperty(propName) == null)
			addProperty(propName, type);
		setPropertyValue(new AttributeValue(propName, value));
	}

	/**
	 * Sets the value of a given propertyName. Adds a new property as required.
	 * 
	 * @param propName
	 * @param value
	 * @param type
	 */
	public void setPropertyValueDelayed(String propName, Object value,
			String type) {
		if (_element.getProperty(propName) == null)
			addProperty(propName, type);
		setPropertyValueDelayed(new AttributeValue(propName, value));
	}

	/**
	 * Create a new property definition if one is missing
	 * 
	 * @param propName
	 * @param type
	 */
	private void addProperty(String propName, String type) {
		// Only Activity elements tell the GUI about the new property; other element types get it
		// added locally only.
		_element.addProperty(propName, type, false);
		if (_element instanceof Activity) {
			AuroraMessage addMsg = new AuroraMessage(
					"GuiAddActivityProperty");
			addMsg.setField("name", getID());
			addMsg.setField("propertyName", propName);
			addMsg.setField("type", type);
			addMsg.setField("isMultiple", Boolean.FALSE);
			_dispatcher.acceptMsg(addMsg);
		}
	}

	protected abstract String getGuiEditMessageType();

	protected abstract String getGuiRemovePropertyMessageType();

	/**
	 * Every edit is queued even if the property does not exist locally; the local value changes
	 * only when CHANGE_PROPERTIES_LOCALLY is on and the property already exists.
	 */
	public void setPropertyValue(AttributeValue attribute) {
		String attrName = attribute.getAttribute();
		_waitingEdits.add(attribute);
		if (CriticalChainAnalyzer.CHANGE_PROPERTIES_LOCALLY
				&& _element != null
				&& _element.getProperty(attrName) != null) {
			_element.setProperty(attrName, attribute.getValue());
		}
	}

	public void setPropertyValueDelayed(AttributeValue attribute) {
		setPropertyValue(attribute);
	}

	/**
	 * Asks the GUI to remove a property and, when properties are changed
	 * locally, removes it from the underlying ModelElement as well.
	 * 
	 * @param propName
	 */
	public void removeProperty(String propName) {
		String messageType = getGuiRemovePropertyMessageType();
		// Elements returning null here, such as constraints, cannot have properties removed.
		if (messageType == null) {
			throw new UnsupportedOperationException(
					"Destroy property for this element type is not implemented");
		}
		AuroraMessage message = new AuroraMessage(
				messageType);
		message.setField(EditSchedulable.ID_PROP, getID());
		message.setField("propertyName", propName);
		_dispatcher.acceptMsg(message);
		if (CriticalChainAnalyzer.CHANGE_PROPERTIES_LOCALLY
				&& _element.hasProperty(propName)) {
			_element.removeProperty(propName);
		}
	}

	public String getName() {
		return (String) getPropertyValue(EditSchedulable.ID_PROP);
	}

	public void dispatchWaitingEdits() {
		dispatchWaitingEdits(null);
	}

	/**
	 * Does nothing when no edits wait. "buffer incursion info" edits are left out of the message
	 * but still cleared with the rest.
	 */
	public void dispatchWaitingEdits(MessageBatchingHelper batchHelper) {
		if (_waitingEdits.isEmpty()) {
			return;
		}
		List<AttributeValue> slots = new ArrayList<AttributeValue>();
		for (AttributeValue av : _waitingEdits) {
			if ("buffer incursion info".equals(av.getAttribute()))
				continue;
			slots.add(av);
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(EditSchedulable.ID_PROP, _element.getId());
		params.put("slotsChangedArray", slots);

		String editMsg = getGuiEditMessageType();
		if (batchHelper == null) {
			// Without a batch helper the edit is sent delayed by two cycles.
			_dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage(
					editMsg, params), 2));
		} else
			batchHelper.addMessage(editMsg, params);

		// Cleared even if the filter left nothing, so dropped edits are never sent later.
		_waitingEdits.clear();
	}

	/**
	 * hashCode uses the element's id while equals compares elements; the two stay consistent only
	 * if equal elements share an id. Both need a non-null element.
	 */
	@Override
	public int hashCode() {
		if (baseEqualityOnElement())
			return _element.getId().hashCode();
		else
			return super.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (baseEqualityOnElement()) {
			if (other instanceof AnalysisElement)
				return _element.equals(((AnalysisElement) other)._element);
			return false;
		} else
			return super.equals(other);
	}

	/*
	 * This is used to keep AnalysisElement's base equality & hashcode the same as
	 * the ModelElement.
	 */
	protected boolean baseEqualityOnElement() {
		return true;
	}
}
