/*
 * Reads a version 3 user list and rewrites each record in the version 4 layout, where role and
 * approval move into one nested UserAuthority object that also gains a database-access level.
 * UserListRecord.readExternal consumes the old flat fields and builds the UserAuthority, while
 * writeExternal emits that object in place of the two old enum values. UserAuthority then writes
 * its own three enums. The old RoleManager enums serve only to read the stored values, and the new
 * ones are reached through UserAuthority.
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
 * Class that handles the upgrade from file version 3 to version 4.
 */
public class FileConverter_v3_v4 extends FileConverter {

	//important: this must match the priorly cinstantiated class
	static class RoleManager {
		public static enum UserLevel	{READ_ONLY,REGULAR_USER, POWER_USER};
		public static enum ApprovalAuthority	{NONE,EDIT,FULL};
		public static enum DbAccessAuthority	{NONE,LOAD_ONLY,FULL};	//FULL means "save"
	}
	
	static class UserAuthority implements Externalizable  {
		private static final long serialVersionUID = -8729487464462336579L;
		public static enum UserLevel	{READ_ONLY,REGULAR_USER, POWER_USER};
		public static enum ApprovalAuthority	{NONE,EDIT,FULL};
		/**
		 * Differs from the old DbAccessAuthority only in its last constant. Version 3 stores no
		 * access level, so the record's readExternal sets this value itself.
		 */
		public static enum DbAccessAuthority	{NONE,LOAD_ONLY, SAVE_OR_LOAD};
		private UserLevel _role;
		private ApprovalAuthority _approvalAuthority;
		private DbAccessAuthority _dbAccessAuthority;
		
		public UserAuthority()	{}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_role = (UserLevel) in.readObject();
			_approvalAuthority = (ApprovalAuthority) in.readObject();
			_dbAccessAuthority = (DbAccessAuthority) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// These three enums must be written in the same order that readExternal reads them.
			out.writeObject(_role);
			out.writeObject(_approvalAuthority);
			out.writeObject(_dbAccessAuthority);
		}
	}
	
	
	static class UserListRecord implements Externalizable {
		private static final long serialVersionUID = 5755902319050630594L;
		private String _firstName;
		private String _middleInitial;
		private String _lastName;
		private String _id;
		private String _organization;
		private String _notes;

		/**
		 * Replaces the flat role and approvalAuth fields of version 3. It is built piece by piece
		 * in readExternal rather than read from the stream as a whole.
		 */
		private UserAuthority _authority;
		private boolean _enabled;
		private boolean _userManager;
		private String _programCategory;
		private String _programName;
		private boolean _restrictProgram;

		
		/**
		 * Constructor
		 */
		public UserListRecord()	{ }

		/**
		 * Write external
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_firstName);
			out.writeObject(_middleInitial);
			out.writeObject(_lastName);
			out.writeObject(_id);
			out.writeObject(_organization);
			out.writeObject(_notes);
			// Written where version 3 had role, with enabled next and no separate approval value,
			// since approval now travels inside this object.
			out.writeObject(_authority);
			out.writeBoolean(_enabled);
            out.writeBoolean(_userManager);
            
            out.writeObject(_programCategory);
            out.writeObject(_programName);
            out.writeBoolean(_restrictProgram);
			
		}

		/**
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_firstName = (String)in.readObject();
			_middleInitial = (String)in.readObject();
			_lastName = (String)in.readObject();
			_id = (String)in.readObject();
			_organization = (String)in.readObject();
			_notes = (String)in.readObject();
			
			//the old role and approval values are mapped onto the new enums by ordinal
			_authority = new UserAuthority();
			RoleManager.UserLevel role = (RoleManager.UserLevel)in.readObject();
			// Maps by position, so an old REGULAR_USER (ordinal 1) becomes values()[1], the new
			// REGULAR_USER. The name check below only prints a warning and keeps the mapped value,
			// and a null stored role would throw NullPointerException at ordinal().
			_authority._role = UserAuthority.UserLevel.values()[role.ordinal()];
			if (!role.toString().equals(_authority._role.toString()))
				System.out.println("WARNING: potential conversion problem (" + role.toString() + " vs " + _authority._role.toString());
			
			// Still read between role and approval, because version 3 stores enabled at that
			// position.
			_enabled = in.readBoolean();
            RoleManager.ApprovalAuthority appr = (RoleManager.ApprovalAuthority)in.readObject();
            _authority._approvalAuthority = UserAuthority.ApprovalAuthority.values()[appr.ordinal()];
			if (!appr.toString().equals(_authority._approvalAuthority.toString()))
				System.out.println("WARNING: potential conversion problem (" + appr.toString() + " vs " + _authority._approvalAuthority.toString());
            // Derives database access from the converted role, since no version 3 field holds it:
            // READ_ONLY gets NONE, while REGULAR_USER and POWER_USER get SAVE_OR_LOAD.
            if (_authority._role==UserAuthority.UserLevel.READ_ONLY)
            	_authority._dbAccessAuthority = UserAuthority.DbAccessAuthority.NONE;
            else
            	_authority._dbAccessAuthority = UserAuthority.DbAccessAuthority.SAVE_OR_LOAD;
            _userManager = in.readBoolean();
            
            _programCategory = (String)in.readObject();
            _programName = (String)in.readObject();
            _restrictProgram = in.readBoolean();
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
