package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.DomainException;

import java.util.List;

import net.sf.mpxj.ProjectFile;

/**
 * Interface for post-import enhancements that operate on a list of projects (ProjectFile).
 */
public interface I_PostImport {

	/**
	 * Runs once after import with all imported projects.
	 */
	public void process(List<ProjectFile> project) throws DomainException;
}
