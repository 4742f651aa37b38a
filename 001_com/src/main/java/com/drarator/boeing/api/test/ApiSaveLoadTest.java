/*
 * Interactive loop that saves the current model to a user-named file and then optionally loads
 * another one, repeating while the answer is exactly "Y". "Success!" appears only when the file
 * exists after saveModel; nothing is printed otherwise.
 */
package com.drarator.boeing.api.test;

import java.io.File;

public class ApiSaveLoadTest extends ApiTestAbstract {
    public static void main(String[] args) {
        new ApiSaveLoadTest();
        System.out.println("Test complete");
    }

    public ApiSaveLoadTest() {
        super(true, true);
    }

    @Override
    protected void performTest() {
        String reply;
        do {
	        System.out.println("Enter a filename to save under.");
	        String fileName = _scanner.nextLine();
	        File file = new File(fileName);
	        boolean fileExists = file.exists();
	        // Deleting any existing file first means the existence check after saving can only
	        // pass if this save wrote the file.
	        if(fileExists) {
	        	file.delete();
	        }
	        _api.saveModel(fileName, false);
	        fileExists = file.exists();
	        if(fileExists) {
	        	System.out.println("Success!");
	        }
	        
	        System.out.println("Enter a filename to load, or hit return to skip this step.");
	        String input = _scanner.nextLine();
	        // Blank or whitespace-only input skips the load.
	        if(!"".equals(input.trim())) {

    	        System.out.println("Start load");
    	        _api.loadModel(input, false);
    	        System.out.println("Complete load");
	        }        
	        System.out.println("Do you want to re-run the save/load sequence? Y to keep going, anything else to exit");
	        reply = _scanner.nextLine();
        } while ("Y".equals(reply));
    }

}
