/*
 * Interactive console loop that imports each entered file as "activity" data through the tabular
 * editor, using worksheet 0, until the user enters an empty line.
 */
package com.drarator.boeing.api.test;

public class ApiImportTest extends ApiTestAbstract {

	public static void main(String[] args) {
		new ApiImportTest();
		System.out.println("Test complete");
	}
	
	public ApiImportTest() {
		super(true, true);
	}
	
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
			System.out.println("Enter a model to import (full path), or hit return to exit");
			String file = _scanner.nextLine();
			if ("".equals(file))
				return;
			
			// Index 0 selects the first worksheet of the file.
			int worksheetIndex = 0;
			_api.getImportModule().importFromFileViaTabularEditor("activity", file, worksheetIndex);
		}

	}

}
