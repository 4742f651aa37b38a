/*
 * Contract for turning an MPXJ resource into a model resource. prepare sets up state, and
 * makeResource returns the resource's identifier or null.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.resources;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.util.identifiers.Identifier;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Resource;

public interface I_ResourceMaker {

	public abstract void prepare();

	public abstract Identifier makeResource(ProjectFile project, Resource res) throws DomainException;

}
