package priritec.system.manage;

/**
 * Error Handler interface.
 */
public interface ErrorHandler {

	/**
	 * Displays an error message to the user.  The behavior of
	 * this will depend upon the type of application and context
	 * in which this is fired off.
	 *
	 * @param theTitle      The title of the error dialog.
	 * @param theMsgString  The message that explains the error.
	 */
	public abstract void displayErrorMessage(String theTitle, String theMsgString);

	/**
	 * Handles an error.  This will allow the system to log it and take
	 * any appropriate branching action.
	 */
	public abstract void handleError(Throwable theThrowable, boolean isVerbose);

	/**
	 * Handles an uncaught error.  This will allow the system to log it and take
	 * any appropriate branching action.
	 */
	public abstract void handleUncaughtError(Throwable theThrowable);

} /* ErrorHandler
   */
