/*
 * Flattens an embedded component into columns using its class and property list.
 */
package com.drarator.aurora.database.saving;

import org.hibernate.mapping.Component;

public class ComponentValueToRow extends ClassValueToRow {
	public ComponentValueToRow(Component component) {
		super(component.getComponentClass(), component.getPropertyIterator());
	}
}
