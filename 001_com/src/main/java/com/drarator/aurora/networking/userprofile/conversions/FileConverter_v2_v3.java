/*
 * Carries a version 2 user list into version 3 with no change to its data. The nested record reads
 * and writes the version 1 fields, followed by the program fields that the version 1 to 2 step
 * appended. Version_v2_v3_NameMap directs the stored class names to these nested classes on read
 * and maps the role enums to a different package on write, so this step mainly renames classes.
 * Read and write orders are identical, so each record passes through unchanged.
 */
package com.drarator.aurora.networking.userprofile.conversions;

import com.drarator.aurora.filing.filer.conversions.FileConverter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 *
 * Class that handles the upgrade from file version 2 to version 3.
 */
public class FileConverter_v2_v3 extends FileConverter {

	//important: this must match the priorly cinstantiated class
	static class RoleManager {
		public static enum UserLevel	{READ_ONLY,REGULAR_USER, POWER_USER};
		public static enum ApprovalAuthority	{NONE,EDIT,FULL};
		public static enum DbAccessAuthority	{NONE,LOAD_ONLY,FULL};	//FULL means "save"
	}
	
	
	static class UserListRecord implements Externalizable {
		private static final long serialVersionUID = 5755902319050630594L;
		private String firstName;
		private String middleInitial;
		private String lastName;
		private String id;
		private String organization;
		private String notes;
		private RoleManager.UserLevel role;
		private RoleManager.ApprovalAuthority approvalAuth;
		private boolean enabled;
		private boolean userManager;
		
		//new fields in v3 of the database:
		private String programCategory;
		private String programName;
		private boolean restrictProgram;

		
		/**
		 * Constructor
		 */
		public UserListRecord()	{ }

		/**
		 * Write external
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(firstName);
			out.writeObject(middleInitial);
			out.writeObject(lastName);
			out.writeObject(id);
			out.writeObject(organization);
			out.writeObject(notes);
			out.writeObject(role);
			out.writeBoolean(enabled);
			out.writeObject(approvalAuth);
            out.writeBoolean(userManager);
            
            // Written last and in this order, to match both readExternal and the layout produced
            // by the version 1 to 2 step.
            out.writeObject(programCategory);
            out.writeObject(programName);
            out.writeBoolean(restrictProgram);
			
		}

		/**
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			firstName = (String)in.readObject();
			middleInitial = (String)in.readObject();
			lastName = (String)in.readObject();
			id = (String)in.readObject();
			organization = (String)in.readObject();
			notes = (String)in.readObject();
			role = (RoleManager.UserLevel)in.readObject();
			enabled = in.readBoolean();
            approvalAuth = (RoleManager.ApprovalAuthority)in.readObject();
            userManager = in.readBoolean();
            
            programCategory = (String)in.readObject();
            programName = (String)in.readObject();
            restrictProgram = in.readBoolean();
		}
	}
	
	/**
	 * Maintains user list data.
	 */
	static class UserListModel implements Externalizable {
		private static final long serialVersionUID = 7882255139525690635L;
		private List<UserListRecord> recordList;
		
		/**
		 * Constructor
		 */
		public UserListModel()	 {}

		/**
		 * Write external
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(recordList);
		}
		
		/**
		 * Read external
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	    	// The cast is unchecked, and the elements are whatever classes the name map resolved
	    	// the stored record names to.
	    	recordList = (List<UserListRecord>)in.readObject();
		}		
	}
	
	
}
