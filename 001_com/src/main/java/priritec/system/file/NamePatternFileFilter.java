package priritec.system.file;

import java.io.File;

/**
 * The NamePatternFileFilter class implements a FileFilter which
 * accepts a file's simple name if it matches a file name pattern
 * with wildcard characters [*].
 */
public class NamePatternFileFilter extends SimpleFileFilter {
	
	// Instance Variables.
	
	private String acceptedFileNamePattern = null;		// Modifies state.
	
	
	/**
	 * Constructs a NamePatternFileFilter instance.
	 */
	public NamePatternFileFilter () {
		
		super ();}

	
	/**
	 * Constructs a NamePatternFileFilter instance.
	 *
	 * @param isDirectoryAccepted are directories accepted by this file filter?
	 * @param isHiddenAccepted are hidden files accepted by this file filter?
	 */
	public NamePatternFileFilter (boolean isDirectoryAccepted,
			boolean isHiddenAccepted) {		
		
		super (isDirectoryAccepted, isHiddenAccepted);}
	
	
	/**
	 * Constructs a NamePatternFileFilter instance.
	 *
	 * @param isDirectoryAccepted are directories accepted by this file filter?
	 * @param isHiddenAccepted are hidden files accepted by this file filter?
	 * @param theAcceptedFileNamePattern the file name pattern that is accepted
	 */
	public NamePatternFileFilter (boolean isDirectoryAccepted, boolean isHiddenAccepted,
					String theAcceptedFileNamePattern) {
		
		super (isDirectoryAccepted, isHiddenAccepted);		
		
		setAcceptedFileNamePattern (theAcceptedFileNamePattern);}
	
	
	// Interface Methods - FileFilter
	
	/**
	 * Accepts the specified pathname if and only if its simple name matches this NamePatternFileFilter's name pattern.
	 * 
	 * @param theFile the pathname to test
	 * 
	 * @return true if the pathname is accepted; false otherwise
	 */
	@Override
	public boolean accept (File theFile) {
		
		String theAcceptedPattern = null;
		String theNameString = null;
		
		if (! super.accept (theFile))	{
			
			return (false);}
		
		// Directories bypass the pattern, so when the parent accepts directories, every directory
		// passes whatever its name.
		if (theFile.isDirectory ())	{
			
			return (true);}
		
		theAcceptedPattern = getAcceptedFileNamePattern ();
		
		if (theAcceptedPattern == null)	{
			
			return (true);}
		
		// The name is lowercased to match the lowercased pattern, so matching ignores case.
		// String.matches requires the whole name to match.
		theNameString = theFile.getName ().toLowerCase ();
		
		return (theNameString.matches (theAcceptedPattern));}		
	
	
	// Accessing Methods
	
	/**
	 * Returns the file name pattern that is accepted by this NamePatternFileFilter.
	 * 
	 * @return the file name pattern that is accepted by this NamePatternFileFilter
	 */
	public String getAcceptedFileNamePattern () {
		
		return (acceptedFileNamePattern);}		
	

	/**
	 * Sets the file name pattern accepted by this file filter.
	 * 
	 * @param theAcceptedPattern the file name pattern accepted by this file filter
	 */
	public void setAcceptedFileNamePattern (String theAcceptedPattern) {
		
		if (theAcceptedPattern == null)	{
			
			acceptedFileNamePattern = null;}
		else	{
			
			// '@' is used as a temporary marker for backslashes during conversion, so it cannot be
			// allowed in the input pattern.
			if (theAcceptedPattern.indexOf ('@') >= 0)	{
				
				throw (new IllegalArgumentException ("Invalid File Name Pattern: " + theAcceptedPattern));}
			
			acceptedFileNamePattern = theAcceptedPattern.trim ().toLowerCase ();			
			// Each '.' becomes a literal "\." in the regex. For example, "*.TXT" becomes "[
			// \S]*\.txt", which matches "a b.txt".
			acceptedFileNamePattern = acceptedFileNamePattern.replaceAll ("\\.", "@.");			
			acceptedFileNamePattern = acceptedFileNamePattern.replace ('@', '\\');			
			// '*' matches any run of spaces or non-whitespace characters. Other regex
			// metacharacters in the pattern pass through unescaped.
			acceptedFileNamePattern = acceptedFileNamePattern.replaceAll ("\\*", "[ @S]*");			
			acceptedFileNamePattern = acceptedFileNamePattern.replace ('@', '\\');}}
	
	
	// Other Methods - Object
	
	/**
	 * Returns this object as a String.
	 * 
	 * @return this object as a String
	 */
	@Override
	public String toString () {
		
		return (getAcceptedFileNamePattern ());}}
