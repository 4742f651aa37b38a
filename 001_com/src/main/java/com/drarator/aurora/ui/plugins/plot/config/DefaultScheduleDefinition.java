/*
 * Stores a schedule definition as a map of named ElementProperty objects and provides typed
 * access, copying, Java externalization and equality over them. updateProperty is the change path:
 * it overwrites a property's value and then calls the propertyChanged hook, which is empty here
 * and is overridden by subclasses that react to changes. As a ComplexObjectContext, it supports
 * deletion and domain values only for "label functions" and lets embedded values that are contexts
 * handle their own editing.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.LinkedPropertyMap;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.view.dynamicslots.embedded.ComplexObjectContext;
import com.drarator.aurora.ui.view.dynamicslots.embedded.ComplexObjectEditorWidget;
import com.drarator.aurora.util.AttributeValue;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link ScheduleDefinition}.
 */
public class DefaultScheduleDefinition implements ScheduleDefinition, Externalizable, ComplexObjectContext {
	
	static final long serialVersionUID = -4289520412110294516L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultScheduleDefinition.class);
	/**
	 * Replaced wholesale by readExternal. The copy constructor clones it, so copies do not share
	 * the map.
	 */
	protected PropertyMap _properties;

	public DefaultScheduleDefinition() {
		_properties = new LinkedPropertyMap();
	}

	protected DefaultScheduleDefinition(DefaultScheduleDefinition toCopy) {
		_properties = toCopy._properties.clone();
	}

	public Collection<?> getConfigurableItems() {
		return new ArrayList<>();
	}

	public <T> T getProperty(String property) {
		Object value = _properties.getPropertyValue(property);
		// Unchecked cast, so a wrong target type fails with ClassCastException where the caller
		// assigns the result, not here.
		return (T)value;
	}

	@Override
	public ElementProperty getPropertyAsElementProperty(String property) {
		return _properties.get(property);
	}

	public boolean hasProperty(String property){
		return _properties.contains(property);
	}

	public void addProperty(ElementProperty property){
		_properties.put(property);
	}

	@Override
	public ElementProperty setProperty(ElementProperty prop)
	{
		return _properties.put(prop);
	}

	@Override
	public void setProperty(String propName, Object val)
	{
		// The property must already exist; this method changes a value but never creates a
		// property.
		ElementProperty prop = _properties.get(propName);
		prop.setValue(val);
	}
	
	@Override
	public DefaultScheduleDefinition clone() {
		return new DefaultScheduleDefinition(this);
	}

	public void removeProperty(String property) {
		_properties.remove(property);
	}

	/**
	 * Returns only properties with flag 3 set, so properties created without flags are hidden from
	 * callers and from equals.
	 */
	public Collection<ElementProperty> getProperties() {
		Set<String> col = _properties.getPropertySet();
		ArrayList<ElementProperty> properties = new ArrayList<ElementProperty>();

		Iterator<String> it = col.iterator();
		while(it.hasNext()) {
			ElementProperty prop = _properties.get(it.next());
			if(prop.getFlag(3))
				properties.add(prop);
		}
		return properties;
	}

	public void updateProperty(AttributeValue propValue) {
		if(propValue == null)
			return;

		ElementProperty ep = getPropertyAsElementProperty(propValue.getAttribute());
		if(ep == null) {
			System.out.println("WARNING: could not find property " + propValue.getAttribute() + " to update");
			return;
		}
		// Captures the old value before setValue overwrites it, so propertyChanged receives both
		// the previous and the new value. A missing property prints a warning and skips the hook.
		AttributeValue oldValue = new AttributeValue(propValue.getAttribute(), ep.getValue());
		ep.setValue(propValue.getValue());
		// Puts the same property object back into the map after it was changed in place.
		setProperty(ep);

		propertyChanged(oldValue, propValue);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_properties);
	}

	public void readExternal(ObjectInput in) throws IOException {
		try {
			Object obj = in.readObject();
			_properties = (PropertyMap) obj;
		} catch (ClassNotFoundException cnfe) {
			LOGGER.error("Could not find class", cnfe);
			// On an unknown class, falls back to an empty property map instead of failing.
			_properties = new PropertyMap();
		}
	}

	@Override
	public String toString() {
		ElementProperty ep = _properties.get("descriptive name");
		// The "descriptive name" value is stored as a char array. Without that property, the
		// default Object string is used.
		String value = (ep == null) ? super.toString() : String.valueOf((char[])ep.getValue());
		return value;
	}

	public boolean equals(Object other) {
		if((other == null) || (!(other instanceof DefaultScheduleDefinition)))
			return false;

		DefaultScheduleDefinition definition = (DefaultScheduleDefinition)other;
		// Compares the flag-3 property lists in iteration order, so definitions that differ only
		// in unflagged properties compare equal.
		return this.getProperties().equals(definition.getProperties());
	}
	
	
	protected void propertyChanged(AttributeValue oldValue, AttributeValue newValue) {
	}

	public void createNewObject(ElementProperty container, String type, Object key,
		ComplexObjectEditorWidget requestor) {
		// this class does not support embedded definitions.
	}

	public void createCopyObject(ElementProperty container, Object source, Object key,
		ComplexObjectEditorWidget requestor) {
		// this class does not support embedded definitions.
	}

	public void deleteObject(ElementProperty container, Object deleteObject, Object key,
		ComplexObjectEditorWidget requestor) {
		String propName = container.getName();
		// Only "label functions" entries can be deleted. For any other property the requestor is
		// never called back, so the delete does not finish.
		if (!propName.equals("label functions"))
			return;

		// default processing
		requestor.finishDelete(container, key, deleteObject);
	}

	public Collection<?> getDomainValues(ElementProperty map, String domainString) {
		String property = map.getName();
		if(property.equals("label functions"))
			return Arrays.asList(PlotElement.labelList);

		// Returns null, not an empty collection, for any other property.
		return null;
	}

	public Object getContextForProperty(ElementProperty ep) {
		Object o = ep.getValue();
		return (o instanceof ComplexObjectContext) ? o : this;
	}

	public void notifyEdit(ElementProperty embeddedObject, int editStage) {
		return;
	}
}
