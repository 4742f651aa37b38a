/*
 * Interactive console test of CMP import. Each loop pass can create a named project and then
 * imports a file path through importJobsFromCmp, printing the result. A blank file entry exits.
 */
package com.drarator.boeing.api.test;

import com.drarator.boeing.api.BoeingAuroraApi;

public class ApiCmpImportTest extends ApiTestAbstract {

	public static void main(String[] args) {
		new ApiCmpImportTest();
		System.out.println("Test complete");
	}
	
	public ApiCmpImportTest() {
		super(true, true);
	}
	
	/**
	 * Typing exactly "empty" returns null; any other input falls back to the parent's default
	 * model.
	 */
	@Override
	protected String getDefaultModel() {
		System.out.println("Hit return to proceed with the default model. Type 'empty' to proceed "
				+ "with an empty model.");
		String projectName = _scanner.nextLine();
		if ("empty".equals(projectName))
			return(null);
		return(super.getDefaultModel());
	}
	

	@Override
	protected void performTest() {
		while (true) {
			// create the project
			System.out.println("Enter a project name to create, or hit return if you do not want"
					+ " to create a project.");
			String projectName = _scanner.nextLine();
			if (projectName != null && !"".equals(projectName.trim())) {
				try {
					// throwAnyException turns a failed createProject result into a throw; catching
					// it here prints the trace and keeps the loop going.
					BoeingAuroraApi.throwAnyException(_api.createProject(projectName));
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
					
			System.out.println("Enter a model to import (full path), or hit return to exit");
			String file = _scanner.nextLine();
			// Unlike the project name, the path is not trimmed, so only a truly empty line exits.
			if ("".equals(file))
				return;
			
			System.out.println(_api.getImportModule().importJobsFromCmp(file));
		}

	}

}
