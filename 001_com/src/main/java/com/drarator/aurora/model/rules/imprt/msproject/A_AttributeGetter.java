package com.drarator.aurora.model.rules.imprt.msproject;

import java.util.Map;

import net.sf.mpxj.ProjectFile;

/**
 * Base for per-element attribute readers; prepare is called before getAttributes so subclasses can
 * build per-project lookups once rather than per element.
 */
public abstract class A_AttributeGetter<T> {
	/**
	 * Implement to prepare for getting attributes, e.g. to build lookups once per project.
	 */
	public void prepare(ProjectFile project) {
		// no op
	}
	
	/**
	 * Collects the attributes of an element of the project into the given map.
	 * @param project
	 * @param e
	 * @param attributes
	 */
	public abstract void getAttributes(ProjectFile project, T e, Map<String, Object> attributes);
}
