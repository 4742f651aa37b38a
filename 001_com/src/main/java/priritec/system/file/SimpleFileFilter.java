package priritec.system.file;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

/**
 * The SimpleFileFilter class implements a FileFilter which
 * accepts directories and hidden files as selected.
 */
public class SimpleFileFilter implements FileFilter, Serializable {
	
	/**
	 * This fixed value keeps serialized filters compatible while the field layout stays the same.
	 */
	private static final long serialVersionUID = 120L;
	
	// Instance Variables.
	
	private boolean directoryAccepted = false;			// Modifies state.		
	private boolean hiddenAccepted = false;				// Modifies state.
	

	/**
	 * Constructs a SimpleFileFilter which accepts neither directories nor hidden files.
	 */
	public SimpleFileFilter () {
		
		super ();}
	
	
	/**
	 * Constructs a SimpleFileFilter.
	 *
	 * @param isDirectoryAccepted are directories accepted by this file filter?
	 * @param isHiddenAccepted are hidden files accepted by this file filter?
	 */
	public SimpleFileFilter (boolean isDirectoryAccepted, boolean isHiddenAccepted)	{
		
		directoryAccepted = isDirectoryAccepted;
		hiddenAccepted = isHiddenAccepted;}
	
	
	// Interface Methods - FileFilter.
	
	/**
	 * Accepts any directories and hidden files that have been chosen to be accepted. 
	 * 
	 * @param theFile The abstract file path name.
	 *
	 * @return True if the file is acceptable, false otherwise.
	 */
	@Override
	public boolean accept (File theFile) {
		
		// Check for excluded directories.
		
		if (theFile.isDirectory () && (! isDirectoryAccepted ()))	{
			
			return (false);}
		
		// Check for excluded hidden files.
		
		if (theFile.isHidden () && (! isHiddenAccepted ()))	{
			
			return (false);}
		
		// Include all other files.
		
		return (true);}		
	
	
	/**
	 * Returns the description of this filter.
	 * 
	 * @return the description of this filter.
	 */
	@Override
	public String toString () {
		
		return ("*");}
		
	
	// Accessing Methods
	
	/**
	 * Are directories accepted?
	 * 
	 * @return true if directories are accepted; false otherwise;
	 */
	private boolean isDirectoryAccepted () {
		
		return (directoryAccepted);}
		
	
	/**
	 * Are hidden files accepted?
	 * 
	 * @return true if hidden files are accepted; false otherwise;
	 */
	private boolean isHiddenAccepted () {
		
		return (hiddenAccepted);}}
