package com.drarator.boeing.interfaces.velocity;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A serializable data model for the velocity authority selection.
 */
public class VelocityAuthoritySelectionData implements Serializable
{
	// /////////////////////////////////////////////////////
	// DATA MEMBERS
	// /////////////////////////////////////////////////////

	/** Generated Version ID */
	private static final long	        serialVersionUID	= 1014682565628612128L;

	/** The represetation string to use to represent no entry */
	public static final String	        NO_FILE_ENTRY	    = "none";

	// The row data
	private ArrayList<AuthorityInfo>	_dataList;

	// /////////////////////////////////////////////////////
	// CONSTRUCTOR
	// /////////////////////////////////////////////////////

	/**
	 * Creates an instance of <code>VelocityAuthoritySelectionData</code>
	 */
	public VelocityAuthoritySelectionData()
	{
		// create a new array list
		_dataList = new ArrayList<AuthorityInfo>();
	}

	// /////////////////////////////////////////////////////
	// METHODS
	// /////////////////////////////////////////////////////

	/**
	 * Adds the entries to the data model. If there is a null entry for either velocity authority entries,
	 * a dummy entry will be placed instead. 
	 * @param thisFileInfo the entry from the file being edited
	 * @param otherFileInfo the information about the entry with the same ip number and otherwise the same properties
	 * in another suitable file
	 */
	public void addEntry(AuthorityEntry thisFileInfo,
	                     AuthorityEntry otherFileInfo)
	{
		// if the entry coming in is null
		if (thisFileInfo == null)
			thisFileInfo = new DummyAuthorityEntry();

		// if the entry coming in is null
		if (otherFileInfo == null)
			otherFileInfo = new DummyAuthorityEntry();

		// add the entry to the list
		this._dataList.add(new AuthorityInfo(thisFileInfo, otherFileInfo));
	}

	/**
	 * Gets the authority entry stored in a row
	 * @param row the row number of the entry
	 * @return the authority info fo the row
	 */
	public AuthorityInfo getAuthorityEntry(int row) {
		// Unlike the other row getters, this one does not check the index, so an out-of-range row
		// throws instead of returning null.
		return _dataList.get(row);
	}
	
	
	/**
	 * Returns the number of entries
	 * @return the number of entries
	 */
	public int getNumIps()
	{
		// The count is one row per added entry pair, even when both entries in a pair are dummies.
		return this._dataList.size();
	}
	
	/**
	 * Gets the IP represented by the entry in a given row
	 * @param index the row index
	 * @return the IP of the specified entry
	 */
	public String getThisFileIpAt(int index)
	{
		// if the index is valid
		if (index < _dataList.size())
		{
			// get the entry
			AuthorityEntry ipEntry = _dataList.get(index)._thisFileInfo;

			// return the ip number
			return ipEntry.getIp();
		}

		// otherwise return null
		else
			return null;
	}

	/**
	 * Gets the identifier of the entry in a given row
	 * @param index the row index
	 * @return the identifier of the specified entry
	 */
	public Identifier getThisFileIdentifierAt(int index)
	{
		// if the index is valid
		if (index < _dataList.size())
		{
			// get the entry
			AuthorityEntry ipEntry = _dataList.get(index)._thisFileInfo;

			// return the identifier
			return ipEntry.getIdentifier();
		}

		// otherwise return null
		else
			return null;
	}
	
	/**
	 * Returns null only for an index past the end. For a dummy entry, the entry's own control
	 * station is returned, which is null.
	 */
	public String getThisFileCsAt(int index) {
		// if the index is valid
		if (index < _dataList.size())
		{
			// get the entry
			AuthorityEntry ipEntry = _dataList.get(index)._thisFileInfo;

			// return the control station
			return ipEntry.getControlStation();
		}

		// otherwise return null
		else
			return null;
	}

	/**
	 * The other entry is never null after addEntry, so a dummy returns its null control station
	 * rather than NO_FILE_ENTRY.
	 */
	public String getOtherFileCsAt(int index) {
		// if the index is valid
		if (index < _dataList.size())
		{
			// get the entry
			AuthorityEntry ipEntry = _dataList.get(index)._otherFileInfo;

			// return the control station
			return ipEntry.getControlStation();
		}

		// otherwise return null
		else
			return null;
	}

	/**
	 * Gets a description (file name and control station) of the other file's entry in a given row
	 * @param index the row index
	 * @return the description of the other file's entry
	 */
	public String getOtherFileInfoStringAt(int index)
	{
		// if the index is valid
		if (index < _dataList.size())
		{
			// get the entry
			AuthorityEntry entry = _dataList.get(index)._otherFileInfo;
			
			// convert entry to string then return
			return (entry == null) ? NO_FILE_ENTRY : entry.getFilename() + " : CS " + entry.getControlStation();
		}

		// otherwise return null
		else
			return null;
	}
	
	/**
	 * Gets the model id represented by the entry in a given row
	 * @param index the row index
	 * @return the model id of the specified entry
	 */
	public String getThisFileModelIdAt(int index)
	{
		// if the index is valid
		if (index < _dataList.size())
		{
			// get the entry
			AuthorityEntry entry = _dataList.get(index)._thisFileInfo;
			
			// return the model id
			return entry.getModelId();
		}

		// otherwise return null
		else
			return null;
	}
	
	/**
	 * Gets the model id represented by the entry in a given row
	 * @param index the row index
	 * @return the model id of the specified entry, null if no corresponding entry in another file
	 */
	public String getOtherFileModelIdAt(int index)
	{
		// if the index is valid
		if (index < _dataList.size())
		{
			// get the entry
			AuthorityEntry entry = _dataList.get(index)._otherFileInfo;
			
			// return the model id if the entry is not null
			return (entry != null) ? entry.getModelId() : null;
		}

		// otherwise return null
		else
			return null;
	}

	/**
	 * Determines if the entry at the specified index is an authority.
	 * @param index the index under consideration
	 * @return if the user wants the entry to be an authority
	 */
	public Boolean getIsThisFileVelAuthorityAt(int index)
	{
		// if the index is valid then get the authority value for the specified row
		if (index < _dataList.size())
			return _dataList.get(index)._thisFileInfo.isUserSpecAuthority();
		else
			return null;
	}
	
	/** 
	 * Sets the desired velocity authority status for a particular row
	 * @param index the row index
	 * @param value the desired velocity authority status
	 */
	public void setThisFileVelAuthorityStatusAt(int index, boolean value)
	{
		// if the row exists
		if (index < _dataList.size())
			_dataList.get(index)._thisFileInfo.setUserSpecAuthority(value);
	}
	
	/**
	 * Gets the current line number of the velocity authority activity being viewed
	 * @param index the row index under consideration
	 * @return the line number of the authority specified
	 */
	public Integer getThisFileLineNumber(int index)
	{
		// if the index is valid
		if (index < _dataList.size())
		{
			// get the entry
			AuthorityEntry entry = _dataList.get(index)._thisFileInfo;
			
			// return the line number
			return (entry == null) ? null : entry.getLineNumber();
		}

		// otherwise return null
		else
			return null;
	}
	

	/**
	 * A dummy entry whose user specified authority cannot be changed
	 * @See AuthorityEntry
	 */
	public class DummyAuthorityEntry extends AuthorityEntry {
		/**
		 * Every field is null and both authority flags are false, so the current and
		 * user-specified states already match and setVelocityAuthority makes no change for it.
		 */
		public DummyAuthorityEntry() {
			super(null, null, null, null, null, null, false, false);
		}
		/**
		 * Overridden as a no-op so that the user's choice cannot be set on a placeholder row.
		 */
		@Override
		public void setUserSpecAuthority(boolean userSpecAuthority) {
		}
	}
	
	/**
	 * The class used to store the contents of each row
	 */
	public class AuthorityInfo implements Serializable
	{

		/** The generated version UID */
		private static final long serialVersionUID = 5798859826036746673L;

		/** Information about the entry for this authority in the file being edited */
		protected AuthorityEntry _thisFileInfo;

		/** Whatever information for the entry was found in another suitable file */
		protected AuthorityEntry _otherFileInfo;

		/** Creates an empty authority info */
		public AuthorityInfo() { }
		
		/** 
		 * Creates a new authority with the specified entries
		 * @param thisFileInfo info about the current file being viewed
		 * @param otherFileInfo info about any corresponding file
		 */
		public AuthorityInfo(AuthorityEntry thisFileInfo,
				             AuthorityEntry otherFileInfo)
		{
			// addEntry always passes non-null entries, substituting dummies where needed. Rows
			// made with the empty constructor hold nulls.
			this._thisFileInfo = thisFileInfo;
			this._otherFileInfo = otherFileInfo;
		}
		
		/** 
		 * Gets information about the file being edited
		 * @return file information
		 */
		public AuthorityEntry getThisFileInfo() {
			return _thisFileInfo;
		}
		
		/** 
		 * Sets information about the file being edited
		 * @param thisFileInfo the file information
		 */
		public void setThisFileInfo(AuthorityEntry thisFileInfo) {
			this._thisFileInfo = thisFileInfo;
		}
		
		/** 
		 * Gets information about another file
		 * @return information about another file
		 */
		public AuthorityEntry getOtherFileInfo() {
			return _otherFileInfo;
		}
		
		/** 
		 * Sets information about another file
		 * @param otherFileInfo information about another file
		 */
		public void setOtherFileInfo(AuthorityEntry otherFileInfo) {
			this._otherFileInfo = otherFileInfo;
		}
		
		/**
		 * Gets the ip number in this entry. If this file's entry is a dummy entry, 
		 * the ip number of the other entry is returned
		 * @return the ip number
		 */
		public String getIp()
		{
			// if this is a dummy entry, return the other entry
			if (getThisFileInfo() instanceof DummyAuthorityEntry)
				return getOtherFileInfo().getIp();
			
			// otherwise, return the ip number of the this entry
			else
				return getThisFileInfo().getIp();
		}
		
		/**
		 * Gets the control station in this entry. If this file's entry is a dummy entry, 
		 * the control station of the other entry is returned
		 * @return the control station
		 */
		public String getCs()
		{
			// if this is a dummy entry, return the other entry
			if (getThisFileInfo() instanceof DummyAuthorityEntry)
				return getOtherFileInfo().getControlStation();
			
			// otherwise, return the control station of this entry
			else
				return getThisFileInfo().getControlStation();
		}
		
		/**
		 * Gets the line number in this entry. If this file's entry is a dummy entry, 
		 * the line number of the other entry is returned
		 * @return the line number
		 */
		public Integer getLn()
		{
			// if this is a dummy entry, return the other entry
			if (getThisFileInfo() instanceof DummyAuthorityEntry)
				return getOtherFileInfo().getLineNumber();
			
			// otherwise, return the line number of this entry
			else
				return getThisFileInfo().getLineNumber();
		}
	}
}
