/*
 * Flattens an object into insert column values by reading each of its non-collection properties
 * with a getter. Each property value is then expanded by its own ValueToRow, so nested components
 * flatten recursively. The getter list and the converter list share indexes.
 */
package com.drarator.aurora.database.saving;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.mapping.Property;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.type.CollectionType;

public class ClassValueToRow implements ValueToRow {
	protected List<Getter> _compGetters;
	protected List<ValueToRow> _valueToRowList;
	
	public ClassValueToRow() {
		_compGetters = new ArrayList<Getter>();
		_valueToRowList = new ArrayList<ValueToRow>();
	}
	
	public ClassValueToRow(Class compClass, Iterator<Property> propIt) {
		this();
		init(compClass, propIt);
	}
	
	protected void init(Class compClass, Iterator<Property> propIt) {
	
		while (propIt.hasNext()) {
			Property prop = propIt.next();
			addProperty(compClass, prop, false);
		}
	}

	/**
	 * With addToFront both the getter and its converter go to index 0, which keeps the two lists
	 * aligned. Collection properties are ignored.
	 */
	protected void addProperty(Class compClass, Property prop, boolean addToFront) {
		if (prop.getType() instanceof CollectionType) 
			return;
		
		PropertyAccessor pa = prop.getPropertyAccessor(null);
		Getter getter = pa.getGetter(compClass, prop.getNodeName());
		_compGetters.add(addToFront ? 0 : _compGetters.size(), getter);
		
		ValueToRow valConv = TableSaverHelper.getValueToRow(prop.getValue());
		_valueToRowList.add(addToFront ? 0 : _valueToRowList.size(), valConv);
	}

	public List<Object> getRow(Object val) {
		List<Object> row = new ArrayList<Object>();
		
		for (int i = 0; i < _compGetters.size(); i++) {
			// A null object still yields one null-derived entry group per property, so the row
			// keeps the same column count as for a real value.
			if (val == null) {
				row.addAll(_valueToRowList.get(i).getRow(null));
			} else {
				Object value = _compGetters.get(i).get(val);
				row.addAll(_valueToRowList.get(i).getRow(value));
			}
		}
		return row;
	}
}
