package priritec.system.manage;

/**
 * Diagnostic interface.
 */
public interface Diagnostic {

	/**
	 * Returns a detailed explanation.  This could be a
	 * stack trace, caused by Stack Trace, or just the main
	 * message.
	 */
	public abstract String getDetailedExplanation();

	/**
	 * Returns a detailed explanation.  This could be a
	 * stack trace, caused by Stack Trace, or just the main
	 * message.
	 *
	 * @param theIsBrief       if <b>true</b> only the basic items are included
	 * @param theMaxElementCt  the maximum element count
	 */
	public abstract String getDetailedExplanation(boolean theIsBrief, int theMaxElementCt);

	/**
	 * Returns the warning message.
	 */
	public abstract String getMessage();

	/**
	 * Returns the warning title.
	 */
	public abstract String getTitle();

	/**
	 * Gets a flag that indicates whether or not this is
	 * a warning.  If <b>false</b> then this is an error.
	 */
	public abstract boolean isWarning();

} /* Diagnostic
   */
