/*
 * Holds one user's profile and records each value change as a line of text. The profile covers
 * names, ID, organization, notes, program access, the manager and access flags, and a
 * UserAuthority with role and approval levels. Every setter except setUserIds calls logIfDifferent
 * with the old and new value before assigning, and the string setters trim their input first. The
 * lines collect in a transient list until getChanges drains it. The record is stored through
 * Externalizable, so writeExternal and readExternal must keep the same field order.
 */
package com.drarator.aurora.networking.userprofile;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserListRecord implements Externalizable {

    /**
     * Java serialization checks this value against the one in the stream, so changing it makes
     * records written earlier unreadable.
     */
    private static final long serialVersionUID = 5755902319050630594L;

    /**
     * Default constructor sets user manager to false
     */
    public UserListRecord() {
    	// Strings start as empty rather than null, so the display name and the getters give "" on
    	// a fresh record. The two lists and the change log come from their field initializers, and
    	// _auroraManager keeps its default of false.
    	_firstName = "";
    	_middleInitial = "";
    	_lastName = "";
    	_roleId = "";
    	_organization = "";
    	_notes = "";
        _userManager = false;
        _enabled = true;
		_authority = new UserAuthority();
		_programCategory = "";
		_programName = "";
		_restrictProgram = true;
		_dbAccess = false;
    }

    /**
     * Copy constructor
     * @param that the record to copy
     */
    public UserListRecord(UserListRecord that) {
    	// Strings are shared because they are immutable. The change log is not copied, so the new
    	// record starts with the empty log from its initializer.
    	_firstName = (that._firstName);
    	_middleInitial = (that._middleInitial);
    	_lastName = (that._lastName);
        _roleId = (that._roleId);
        _organization = (that._organization);
        _notes = (that._notes);
        // The copy gets its own UserAuthority built from the source, so setRole or setApprovalAuth
        // on one record changes a different object than on the other.
        _authority = (that._authority == null ? null : new UserAuthority(that._authority));
        _enabled = (that._enabled);
        _userManager = (that._userManager);
        _programCategory = (that._programCategory);
        _programName = (that._programName);
        _restrictProgram = (that._restrictProgram);
        _dbAccess = (that._dbAccess);
        _auroraManager = (that._auroraManager);
        // Both lists are copied into new ArrayLists, with null kept as null, so list edits on the
        // copy leave the source unchanged.
        _accessiblePrograms = (that._accessiblePrograms == null ? null : new ArrayList<String>(that._accessiblePrograms));
        _userIds = that._userIds == null ? null : new ArrayList<String>(that._userIds);
    }

    /**
     * Compares this instance with another
     * @param other
     * @return true if the other instance is identical to this one
     */
    @Override
    public boolean equals(Object other) {
    	// Subclass instances pass this check, and a null argument returns false here.
    	if (!(other instanceof UserListRecord))
    		return false;
    	
    	final UserListRecord ur = (UserListRecord) other;
    	
        // All fields except the change log are compared. No
        // matching hashCode override is present here.
        if (!Objects.equal(_roleId, ur._roleId))
            return false;
        if (!Objects.equal(_userIds, ur._userIds))
            return false;
        if (!Objects.equal(_firstName, ur._firstName))
        	return false;
        if (!Objects.equal(_middleInitial, ur._middleInitial))
        	return false;
        if (!Objects.equal(_lastName, ur._lastName))
        	return false;
        if (!Objects.equal(_organization, ur._organization))
        	return false;
        if (!Objects.equal(_notes, ur._notes))
        	return false;
        if (!Objects.equal(_authority, ur._authority))
        	return false;
        if (!Objects.equal(_enabled, ur._enabled))
        	return false;
        if (!Objects.equal(_userManager, ur._userManager))
        	return false;
        if (!Objects.equal(_programCategory, ur._programCategory))
        	return false;
        if (!Objects.equal(_programName, ur._programName))
        	return false;
        if (!Objects.equal(_restrictProgram, ur._restrictProgram))
        	return false;
        if (!Objects.equal(_dbAccess, ur._dbAccess))
        	return false;
        if (!Objects.equal(_auroraManager, ur._auroraManager))
        	return false;
        if (!Objects.equal(_accessiblePrograms, ur._accessiblePrograms))
        	return false;
        return true;
    }

    private boolean _enabled;

    public boolean isEnabled() {
        return _enabled;
    }
    public void setEnabled(boolean enabled) {
        logIfDifferent("Enabled", _enabled, enabled);
        _enabled = enabled;
    }

    private String _roleId;

    /**
     * A null ID reads back as "", yet setID(null) still stores null, so equals can tell a null ID
     * from an empty one.
     */
    public String getID() {
    	if (_roleId == null)
    		return "";
        return _roleId;
    }
    public void setID(String id) {
    	// Trimming comes before the comparison, so setID(" u1 ") on a record whose ID is already
    	// "u1" logs nothing.
    	id = getTrimmedStr(id);
        logIfDifferent("ID", _roleId, id);
        _roleId = id;
    }

    private List<String> _userIds = new ArrayList<String>();

    /**
     * Returns the stored list itself, not a copy. setUserIds neither trims nor logs, so changes to
     * user IDs never show up in getChanges.
     */
    public List<String> getUserIds() {
    	return _userIds;
    }
    public void setUserIds(List<String> userIds) {
    	_userIds = userIds;
    }

    private String _notes;

    public String getNotes() {
        return _notes;
    }
    public void setNotes(String notes) {
    	notes = getTrimmedStr(notes);
        logIfDifferent("Notes", _notes, notes);
        _notes = notes;
    }

    private UserAuthority _authority;

    /**
     * The role and the two authority levels live in _authority. These accessors only pass calls
     * through to it, and each setter logs before it sets.
     */
    public UserAuthority.UserLevel getRole() {
        return _authority.getRole();
    }
    public void setRole(UserAuthority.UserLevel role) {
        logIfDifferent("Role", _authority.getRole(), role);
        _authority.setRole(role);
    }

    public UserAuthority.ApprovalAuthority getApprovalAuth() {
        return _authority.getApprovalAuthority();
    }
    public void setApprovalAuth(UserAuthority.ApprovalAuthority approvalAuth) {
        logIfDifferent("Authority", _authority.getApprovalAuthority(), approvalAuth);
        _authority.setApprovalAuthority(approvalAuth);
    }

    public UserAuthority.DbAccessAuthority getDbAccessAuth() {
        return _authority.getDbAccessAuthority();
    }
    public void setDbAccessAuth(UserAuthority.DbAccessAuthority dbAccessAuth) {
        logIfDifferent("DbAccess", _authority.getDbAccessAuthority(), dbAccessAuth);
        _authority.setDbAccessAuthority(dbAccessAuth);
    }

    /*
     * Flag indicating if the user has user manager authority
     */
    private boolean _userManager;

    public boolean isUserManager() {
        return _userManager;
    }
    public void setUserManager(boolean userManager) {
    	logIfDifferent("Is User Manager", _userManager, userManager);
        _userManager = userManager;
    }

    /*
     * Flag indicating if the user has Aurora manager authority
     */
    private boolean _auroraManager;

    public boolean isAuroraManager() {
        return _auroraManager;
    }
    public void setAuroraManager(boolean auroraManager) {
    	logIfDifferent("Is Aurora Manager", _auroraManager, auroraManager);
        _auroraManager = auroraManager;
    }

    /*
     * User first name
     */
    private String _firstName;
    
    public String getFirstName() {
        return _firstName;
    }
    /**
     * The log line is built before the assignment, so it shows the old display name. Changing
     * "Smith, Ann" to first name "Jo" logs "'Smith, Ann' First Name Ann->Jo".
     */
    public void setFirstName(String firstName) {
    	firstName = getTrimmedStr(firstName);
    	logIfDifferent("First Name", _firstName, firstName);
    	_firstName = firstName;
    }

    private String _middleInitial;
    
    public String getMiddleInitial() {
        return _middleInitial;
    }
    public void setMiddleInitial(String middleInitial) {
    	middleInitial = getTrimmedStr(middleInitial);
    	logIfDifferent("Middle Initial", _middleInitial, middleInitial);
    	_middleInitial = middleInitial;
    }

    private String _lastName;
    
    public String getLastName() {
        return _lastName;
    }
    public void setLastName(String lastName) {
    	lastName = getTrimmedStr(lastName);
    	logIfDifferent("Last Name", _lastName, lastName);
    	_lastName = lastName;
    }

    private String _organization;

    public String getOrganization() {
    	if (_organization == null)
    		return "";
        return _organization;
    }
    public void setOrganization(String agency) {
    	agency = getTrimmedStr(agency);
        logIfDifferent("Organization", _organization, agency);
        _organization = agency;
    }
    
    public boolean hasDbAccess() {
    	// Both the flag and the authority level must allow access. _dbAccess set to true with a
    	// DbAccessAuthority of NONE still returns false.
    	if (_dbAccess == true && getDbAccessAuth() != UserAuthority.DbAccessAuthority.NONE)
    		return true;
    	return false;
    }
    private boolean _dbAccess;
    public void setDbAccess(boolean dbAccess) {
    	logIfDifferent("Has DB Access", _dbAccess, dbAccess);
    	_dbAccess = dbAccess;
    }
    
    private String _programCategory;
    public String getProgramCategory() {
    	if (_programCategory == null)
    		return "";
    	return _programCategory;
    }
    public void setProgramCategory(String pc) {
    	pc = getTrimmedStr(pc);
    	logIfDifferent("Program Category", _programCategory, pc);
    	_programCategory = pc;
    }

    private String _programName;
    public String getProgramName() {
    	if (_programName == null)
    		return "";
    	return _programName;
    }
    public void setProgramName(String pn) {
    	pn = getTrimmedStr(pn);
    	logIfDifferent("Program Name", _programName, pn);
    	_programName = pn;
    }
    
    private boolean _restrictProgram;
    public boolean getRestrictProgram() {
    	return _restrictProgram;
    }
    public void setRestrictProgram(boolean restrictProgram) {
    	logIfDifferent("Restrict to Program", _restrictProgram, restrictProgram);
    	_restrictProgram = restrictProgram;
    }
    
    private List<String> _accessiblePrograms = new ArrayList<String>();
    
    /**
     * Builds a fresh list on each call, so callers may edit the result without affecting the
     * record.
     */
    public List<String> getAccessiblePrograms(boolean includePrimaryProgram) {
    	List<String> programs = new ArrayList<String>();
    	if (_accessiblePrograms != null)
    		programs.addAll(_accessiblePrograms);
    	if (_programName != null) {
    		// List.remove(Object) drops only the first matching entry. For example, [B, A, C] with
    		// primary program A gives [B, C], or [A, B, C] when includePrimaryProgram is true.
    		programs.remove(_programName);
    		if (includePrimaryProgram) {
    			// The primary program is put first even when it was not in the stored list.
    			programs.add(0, _programName);
    		}
    	}
    	return programs;
    }
    public void setAccessiblePrograms(List<String> programs) {
    	// The lists are compared with equals, so a list with the same entries in the same order
    	// logs nothing. The caller's list object is then stored directly.
    	logIfDifferent("Accessible Programs", _accessiblePrograms, programs);
    	_accessiblePrograms = programs;
    }
    
    public Map<String, String> getNamedProperties() {
    	// ImmutableMap.of rejects null values, so all four entries use the getters that turn null
    	// into "". The map keeps the key order given here.
    	return ImmutableMap.of("organization", getOrganization(), "programCategory", getProgramCategory(), 
    			"programName", getProgramName(), "user", getID());
    }
    
    /**
     * Produces "Last, First M". Last "Smith", first "Ann" and middle "Q" give "Smith, Ann Q", and
     * with an empty first name the result is "Smith Q".
     */
    public String getDisplayName() {
    	StringBuilder nameBuilder = new StringBuilder();
    	nameBuilder.append(getLastName());
    	if (!"".equals(getFirstName())) {
    		nameBuilder.append(", ");
    		nameBuilder.append(getFirstName());
    	}
    	if (!"".equals(getMiddleInitial())) {
    		nameBuilder.append(" ");
    		nameBuilder.append(getMiddleInitial());
    	}
    	return nameBuilder.toString();
    }
    
    public boolean usesLicense() {
    	// The record must be enabled and its role must rank after READ_ONLY in compareTo order. A
    	// disabled user at any level uses no license.
    	if (_enabled && getRole().compareTo(UserAuthority.UserLevel.READ_ONLY) > 0)
    		return true;
    	return false;
    }
    
    public boolean wouldUseLicense(boolean ifEnabled, UserAuthority.UserLevel ifUserLevel) {
    	// Applies the usesLicense rule to the given values instead of this record's fields, so a
    	// pending change can be checked without touching the record.
    	if (ifEnabled && ifUserLevel.compareTo(UserAuthority.UserLevel.READ_ONLY) > 0)
    		return true;
    	return false;
    }
    
    protected String getTrimmedStr(String inStr) {
    	// null passes through unchanged, so the setters accept null and store it as null.
    	if (inStr == null)
    		return null;
    	return inStr.trim();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Write order is the wire format that readExternal reads back positionally.
        out.writeObject(_firstName);
        out.writeObject(_middleInitial);
        out.writeObject(_lastName);
        out.writeObject(_roleId);
        out.writeObject(_organization);
        out.writeObject(_notes);
        out.writeObject(_authority);
        out.writeBoolean(_enabled);
        out.writeBoolean(_userManager);
        out.writeObject(_programCategory);
        out.writeObject(_programName);
        out.writeBoolean(_restrictProgram);
        out.writeBoolean(_auroraManager);
        out.writeObject(_accessiblePrograms);
        out.writeObject(_userIds);
        out.writeBoolean(_dbAccess);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	// Strings are trimmed again on read, so values written untrimmed load trimmed. The
    	// authority object and the flags are kept exactly as read.
    	_firstName = getTrimmedStr((String) in.readObject());
    	_middleInitial = getTrimmedStr((String) in.readObject());
    	_lastName = getTrimmedStr((String) in.readObject());
    	_roleId = getTrimmedStr((String) in.readObject());
    	_organization = getTrimmedStr((String) in.readObject());
        _notes = getTrimmedStr((String) in.readObject());
        _authority = (UserAuthority) in.readObject();
		_enabled = in.readBoolean();
		_userManager = in.readBoolean();
		_programCategory = getTrimmedStr((String) in.readObject());
		_programName = getTrimmedStr((String) in.readObject());
		_restrictProgram = in.readBoolean();
        // The last four fields are each read inside their own try, so a stream that stops after
        // _restrictProgram still loads: a missing manager or db access flag becomes false and
        // missing lists become empty. The order here must match writeExternal exactly, and new
        // fields can only be appended after these.
        try {
        	_auroraManager = in.readBoolean();
        } catch (Exception e) {
        	_auroraManager = false;
        }
        try {
        	_accessiblePrograms = (List<String>) in.readObject();
        } catch (Exception e) {
        	_accessiblePrograms = new ArrayList<String>();
        }
        try {
        	_userIds = (List<String>) in.readObject();
        }
        catch (Exception e) {
        	_userIds = new ArrayList<String>();
        }
        try {
        	_dbAccess = in.readBoolean();
        } catch (Exception e) {
        	_dbAccess = false;
        }
    }
    
    /**
     * Externalizable writes only what writeExternal writes, and this field is not among them.
     * After a read, the public no-arg constructor that Externalizable requires has run this
     * initializer, so the log starts as an empty list.
     */
    private transient List<String> _changeLog = new ArrayList<String>();
    
    public void logChange(String change) {
    	// Locking on the list lets setters on different threads append without losing entries
    	// while getChanges copies and clears it.
    	synchronized(_changeLog) {
    		_changeLog.add(change);
    	}
    }
    
    public void logIfDifferent(String property, Object oldVal, Object newVal) {
    	if (!Objects.equal(oldVal, newVal)) {
    		// Each entry has the form 'display name' property old->new. A null old or new value
    		// prints as "null".
    		logChange(new StringBuilder("'").append(getDisplayName()).append("' ").append(property).append(" ")
    				.append(oldVal).append("->").append(newVal).toString());
    	}
    }
    
    public List<String> getChanges() {
    	List<String> changeLog = null;
    	synchronized(_changeLog) {
    		// The copy and the clear happen under one lock, so each entry is returned by exactly
    		// one getChanges call. No entry added between the copy and the clear is lost.
    		changeLog = new ArrayList<String>(_changeLog);
    		_changeLog.clear();
    	}
    	return changeLog;
    }
    
}
