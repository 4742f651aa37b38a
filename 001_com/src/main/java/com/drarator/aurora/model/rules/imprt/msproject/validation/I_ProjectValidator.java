package com.drarator.aurora.model.rules.imprt.msproject.validation;

import java.util.List;

import net.sf.mpxj.ProjectFile;

/**
 * An interface for the validation of imported projects.
 *
 */
public interface I_ProjectValidator {
 
	/**
	 * Adds messages to errors for problems that stop the import and to warnings for ones that do
	 * not; implementations only append.
	 */
	public void validate(ProjectFile project, List<String> errors, List<String> warnings);
}
