/*
 * Holds the list of user records and notifies registered listeners after each add or remove.
 * Lookups by id ignore case and by default skip disabled records, and the license count tallies
 * records that use a license. applyProgramInfo loads programs grouped by category and sets each
 * record's database-access flag from the programs in that record's category. For a restricted
 * record, only its own program counts. Only the record list is serialized.
 */
package com.drarator.aurora.networking.userprofile;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.networking.userprofile.server.ProgramInfoLoader;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserListModel implements Externalizable
{
	private static final long serialVersionUID = 7882255139525690635L;

	private static final Logger LOGGER = LoggerFactory.getLogger( UserListModel.class );

	private List<UserListRecord> recordList;
	/**
	 * Not written by writeExternal, so a deserialized model starts with the empty list created
	 * here.
	 */
	private final List<UserListModelListener> listeners = new LinkedList<UserListModelListener>();
	
	public UserListModel() {
		recordList = new ArrayList<UserListRecord>();
	}

	public void addRecord(UserListRecord rec) {
		recordList.add(rec);
		notifyListeners();
	}
	
	public void removeRecord(UserListRecord rec) {
		// List.remove matches by equals and removes only the first match; listeners are notified
		// even if nothing was removed.
		recordList.remove(rec);
		notifyListeners();
	}
	
	public List<UserListRecord> getRecordList() {
		// Returns the live list, so changes made through it bypass notifyListeners.
		return recordList;
	}
	
	public UserListRecord getRecordByID(String id) {
		return getRecordByID(id, true);
	}
	
	public UserListRecord getRecordByID(String id, boolean checkEnabled) {
		if (id == null) return null;
		for (UserListRecord rec : recordList) {
			// The first match wins; with checkEnabled a disabled record is skipped, so a later
			// enabled record with the same id can still match.
			if (rec.getID().equalsIgnoreCase(id) && (!checkEnabled || rec.isEnabled())) return rec;
		}
		return null;
	}
	
	public int getLicensesInUse() {
		int count = 0;
		for (UserListRecord rec : recordList) {
			if (rec.usesLicense()) ++count;
		}
		return count;
	}
	
	public void addUserListModelListener(UserListModelListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(UserListModelListener listener) {
		listeners.remove(listener);
	}
	
	public void notifyListeners() {
		// Listeners are called in the order they were added.
		for (UserListModelListener listener : listeners)
			listener.userListModelChanged();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(recordList);
		
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		recordList = (List<UserListRecord>)in.readObject();
	}
	
	public void applyProgramInfo( ProgramInfoLoader programLoader ) {
		try {
			// An exception from loading or from any record ends the loop. Records already
			// processed keep their new flags, the rest are left unchanged, and the error is
			// logged.
			Map<String, List<ProgramInfo>> catToProgramMap = programLoader.loadPrograms();
			for ( UserListRecord record : recordList ) {
				setDbAccess( record, catToProgramMap );
			}
		} catch( Exception e ) {
			LOGGER.error( "Problem loading program info", e );
			EventLogger.getEventLogger().logEvent( 2, CoreFacade.getEnvironment(), 4098,
				"Problem loading program info: " + e.getMessage() );
		}
	}

	/**
	 * Builds the record's accessible-program list. A restricted record gets only its own program
	 * if that program is in its category, and otherwise an empty list. An unrestricted record gets
	 * every program in the category, with its own program moved to the front. A missing or empty
	 * category, or a restricted record with no program name, leaves the record unchanged.
	 */
	@Deprecated
	protected void setAccessiblePrograms( UserListRecord record, Map<String, List<ProgramInfo>> catToProgramMap ) {
		List<ProgramInfo> programsForCat = catToProgramMap.get( record.getProgramCategory() );
		if ( programsForCat == null || programsForCat.isEmpty() )
			return;

		List<String> accessiblePrograms = new ArrayList<String>();
		String programName = record.getProgramName();
		if ( record.getRestrictProgram() ) {
			if ( programName == null ) return;

			boolean valid = false;
			for ( ProgramInfo program : programsForCat ) {
				if ( programName.equals( program.getName() ) ) {
					valid = true;
					break;
				}
			}

			if ( valid )
				accessiblePrograms.add( programName );
		}
		else {
			for ( ProgramInfo program : programsForCat )
				accessiblePrograms.add( program.getName() );

			if ( programName != null ) {
				// Example: programs [A, B, C] with record program C give [C, A, B], and a program
				// outside the category still goes first, giving [D, A, B, C].
				accessiblePrograms.remove( programName );
				accessiblePrograms.add( 0, programName );
			}
		}

		record.setAccessiblePrograms( accessiblePrograms );
	}

	/**
	 * Access is true if any program considered has database access. An unrestricted record
	 * considers every program in its category. A restricted record considers only programs named
	 * like its own, and a null name matches none. An unknown category gives false. Example: with
	 * [A with access, B without], a record restricted to B gets false, and an unrestricted one
	 * gets true.
	 */
	protected void setDbAccess( UserListRecord record, Map<String, List<ProgramInfo>> catToProgramMap ) {
		boolean access = false;

		String category = record.getProgramCategory();
		String name = record.getProgramName();
		boolean restrict = record.getRestrictProgram();
		List<ProgramInfo> programs = catToProgramMap.get( category );
		if ( programs != null ) {
			for ( ProgramInfo info : programs ) {
				if ( restrict ) {
					if ( name == null || !name.equals( info.getName() ) )
						continue;
				}

				if ( info.getDatabaseAccess() ) {
					access = true;
					break;
				}
			}
		}

		// The flag is written on every call, so an earlier true is cleared when no program
		// qualifies.
		record.setDbAccess( access );
	}
}
