/*
 * Declares nested copies of the version 0 user-list classes so that a version 0 file can be read
 * and written out again as version 1. Version_v0_v1_NameMap redirects the stored class names to
 * these nested classes when reading and renames them to the version 1 classes when writing, so the
 * data is copied field by field without change. UserListModel carries its record list as one
 * object, and each UserListRecord reads and writes its fields in one fixed order.
 */
package com.drarator.aurora.networking.userprofile.conversions;

import com.drarator.aurora.filing.filer.conversions.FileConverter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Class that handles the upgrade from file version 0 to version 1.
 * 
 */
public class FileConverter_v0_v1 extends FileConverter {

	//important: this must match the priorly cinstantiated class
	static class RoleManager {
		/**
		 * Enum constants are serialized by name, so these constant names must equal the ones
		 * stored in the version 0 file.
		 */
		public static enum UserLevel	{READ_ONLY,REGULAR_USER, POWER_USER};
		public static enum ApprovalAuthority	{NONE,EDIT,FULL};
		public static enum DbAccessAuthority	{NONE,LOAD_ONLY,FULL};
	}
	
	static class UserListRecord implements Externalizable {
		/**
		 * Must equal the value recorded in the stored stream, because deserialization rejects a
		 * class whose serialVersionUID differs; the record classes of the later converters use the
		 * same value.
		 */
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
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// The stream carries no field names, so this order must match readExternal exactly,
			// including enabled sitting between role and approvalAuth.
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
		public UserListModel()	{}

		/**
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// The whole list is written as one object, so each element is written through
			// UserListRecord.writeExternal.
			out.writeObject(recordList);
		}
		
		/**
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	    	recordList = (List<UserListRecord>)in.readObject();
		}		
	}
	
	
}
