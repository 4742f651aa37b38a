package com.drarator.aurora.networking.userprofile.conversions;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.networking.userprofile.UserListModel;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.networking.userprofile.UserProfileFileHandler;

import java.io.File;
import java.io.IOException;

/**
 * This utility is used when you want to write a function that will pass each user
 * record and run a function with it. That function might connect to a remote database
 * and query the db for certain information, etc.
 *
 */
public class UserProfileUpdateUtility {
	
	UserProfileFileHandler _fileHelper = new UserProfileFileHandler();
	
	public UserProfileUpdateUtility() {}

	/**
	 * Short description used in the name of the backup file
	 *  (i.e. if it returns XXXX, then the backup of the USERLIST file is USERLIST_pre_XXXX_back)
	 * @return
	 */
	protected String getShortDesc() {
		// Subclasses override this to give their backup file its own name; for example "updt"
		// gives USERLIST_pre_updt_back.
		return "updt";
	}
	
	/**
	 * Runs update
	 */
	public void runUpdate()	{
		//read the existing file (using the existing conversion capabilitites
		System.out.println("Loading data from " + UserProfileFileHandler.USERLIST_FILENAME);
		UserListModel model;
		// Loading goes through the file handler, so older versions are converted before any update
		// runs.
		try {
			model = _fileHelper.loadUserProfiles();
		} catch (ClassNotFoundException | FileConversionException | IOException e) {
			e.printStackTrace();
			System.out.println("Could not load file. Not running update.");
			// On load failure nothing is renamed or written.
			return;
		}
		
		//move the existing file to a backup location
		String backupName = UserProfileFileHandler.USERLIST_FILENAME +"_pre_"+ getShortDesc() +"_back";
		System.out.println("Renaming old user data from " + UserProfileFileHandler.USERLIST_FILENAME + " to " + backupName);
		File userFile = new File(UserProfileFileHandler.USERLIST_FILENAME);
		// If an existing file cannot be renamed the update stops and the file is left untouched.
		if (userFile.exists() && !userFile.renameTo(new File(backupName))) {
			System.out.println("Could not rename file to backup. Not running update.");
			return;
		}
		
		//run user the subclass's custom implementation
		updateUserInfo(model);
		
		//save the new model
		System.out.println("Savind data to " + UserProfileFileHandler.USERLIST_FILENAME);
		try {
			_fileHelper.saveUserProfiles(model);
		} catch (IOException e) {
			e.printStackTrace();
			
			System.out.println("Save failed; restoring backup...");
			// Moves the backup back only when the save throws IOException; other exceptions leave
			// the file renamed.
			new File(backupName).renameTo(userFile);
		}
		
		System.out.println("Done");
	}
	
	/**
	 * Updates the info of each user record in the model.
	 * @param model
	 */
	protected void updateUserInfo(UserListModel model) 	{
		// Visits each record in order; subclasses override the per-record method rather than this
		// one.
		for (UserListRecord user : model.getRecordList())
			updateUserInfo(user);
		
	}
	
	/**
	 * Updates the user info. In the base class, does nothing.
	 * Derived class might want to update each use and connect to a remote database, etc
	 * @param user
	 */
	protected void updateUserInfo(UserListRecord user) 	{
		
	}
	
	/**
	 * Main entry
	 * @param args
	 */
	public static void main(String[] args) {
		UserProfileUpdateUtility test = new UserProfileUpdateUtility();
		test.runUpdate();
	}

}
