package priritec.system.manage;

/**
 * This is the interface to a class that handles the Abort procedures.
 * It handles two distinct abort processes. One is used for a system abort,
 * typically occurring during system startup when system components may not
 * be completely available.
 * The second abort process is used when the user requests the abort of a
 * running process, typically during an extended or time-consuming process
 * such as a data/file import or export.  In this case, the process is moved
 * to a cancel state, such that the Java Thread running the process may exit
 * under its own power, and the logging and error message facilities are
 * separately accessible, so some sort of shutdown processing may be done: 
 * in this case, the Abort Handler should complete quickly. 
 *
 */
public interface AbortHandler 
{
	/**
	 * Handles an abort request wherein that request needs to be 
	 * properly and safely handled, so the step sequence wanted should be:
	 *  <BR><code>Abort Handler:</code> log the throwable to a file (if filename provided)
	 *  <BR><code>Abort Handler:</code> display abort message on console
	 *  <BR><code>Abort Handler:</code> display error message as a Java Alert
	 *  <BR><code>Abort Handler:</code> terminate the program
	 * <BR>This request will result in the normal program termination (e.g.,
	 * System.exit()), so this call initiates the physical abort of the process altogether. 
	 * @param theAbortMessage The text message stating the reason for abort.
	 * @param theLogFileNameWithoutExtension The file name (sans the extension)
	 *  to which the exception stack trace is to be written; if NULL, then
	 *  no log file is to be written.
	 * @param theThrowable The Throwable that is causing the abort.
	 */
   public void handleStartAbort(String theAbortMessage,
                                  String theLogFileNameWithoutExtension,
								  Throwable theThrowable);

	/**
	 * Handles an abort request, as either a user-requested abort, or system initiated.
	 * For the user-requested, the handler should perform a minimal job: 
	 *  <BR><code>Abort Handler:</code> log the abort information to a file
	 * <BR><code>Abort Handler:</code> display abort message on console
	 *
	 * <BR>For the system-initiated abort, the process is to be handled as the same as for
	 * the user-generated abort except that the following additional steps should be taken:
	 *  <BR><code>Abort Handler:</code> log the abort information to a file; this is entered into 
	 *  the log file spec'd by info passed into this call.
	 * <BR><code>Abort Handler:</code>  display error message as a Java Alert and force users to respond
	 * <BR><code>System:        </code> terminate the program after the display is answered. 
	 *
	 * <BR>This system-generated request will result in the normal program termination (e.g.,
	 * System.exit()), so this call initiates the physical abort of the process altogether. 
	 * @param theAbortMessage The text message stating the reason for abort.
	 * @param isUserRequestedAbort If true, the abort was requested by the user;
	 *    on a system-generated abort set to false.
	 * @param theLogFileNameWithoutExtension The file name (sans the extension)
	 *  to which the exception stack trace is to be written; if NULL, then
	 *  no log file is to be written.
	 * @param theThrowable The Throwable that is causing the abort.
	 */
   public void handleAbort(String theAbortMessage,
                                  String theLogFileNameWithoutExtension,
								  Throwable theThrowable,
								  boolean isUserRequestedAbort);

}
