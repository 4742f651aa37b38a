/*
 * Reads a version 1 user list through nested copies of its classes and writes it back in the
 * version 2 layout. The only change is three extra values appended to every record on write.
 * Version_v1_v2_NameMap sends the stored class names to these nested classes when reading and maps
 * them back to the live class names when writing. readExternal consumes only the version 1 fields,
 * while writeExternal emits those fields plus the new defaults.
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
 * Class that handles the upgrade from file version 1 to version 2.
 */
public class FileConverter_v1_v2 extends FileConverter {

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
            

			//NEW: default program for all convertd enries
			out.writeObject("Commercial");
			out.writeObject("787");
			out.writeBoolean(true);
			
		}

		/**
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Reads only the version 1 fields: the three values appended on write are not in the
			// input stream, so this method must not try to read them.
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
	    	recordList = (List<UserListRecord>)in.readObject();
		}		
	}
	
	
}
