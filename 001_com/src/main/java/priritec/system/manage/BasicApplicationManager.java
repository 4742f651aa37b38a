package priritec.system.manage;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JOptionPane;

import priritec.gui.ability.WaitCursorable;
import priritec.gui.manage.BasicUserNotificationManager;
import priritec.system.file.NamePatternFileFilter;
import priritec.system.log.BasicLogManager;
import priritec.system.utility.SystemUtility;

/**
 * This class provides some of the services to support application
 * management activities.
 *
 */
public class BasicApplicationManager
{
   //=======================================================================
   // INNER CLASS(ES)
   //=======================================================================

	public static class LogErrorHandler implements ErrorHandler
	{
		
		//-----------------------------------------------------------
		// METHOD:		displayErrorMessage
		//-----------------------------------------------------------
		@Override
		public void displayErrorMessage(String theTitle, String theMsg)

		{
			BasicUserNotificationManager.displayErrorMessage(theTitle, theMsg);
			
			return;
			
		} // END of displayErrorMessage()


		//-----------------------------------------------------------
		// METHOD:		handleError
		//-----------------------------------------------------------
		@Override
		public void handleError(Throwable theEx, boolean isShownToUser)

		{
			// log the exception
			BasicLogManager.logException(theEx, isShownToUser);
			
			return;
			
		} // END of handleError()

		//-----------------------------------------------------------
		// METHOD:		handleUncaughtError
		//-----------------------------------------------------------
		@Override
		public void handleUncaughtError(Throwable theEx)

		{
			// log the uncaught exception
			BasicLogManager.logUncaughtException(theEx);
			
			return;
			
		} // END of handleUncaughtError()

	} // END of inner Class LogErrorHandler


	/**
	 * Handles errors by showing them to the user only; nothing is written to a log.
	 */
	public static class NoLogErrorHandler implements ErrorHandler
	{
		
		//-----------------------------------------------------------
		// METHOD:		displayErrorMessage
		//-----------------------------------------------------------
		@Override
		public void displayErrorMessage(String theTitle, String theMsg)

		{
			BasicUserNotificationManager.displayErrorMessage(theTitle, theMsg);
			
			return;
			
		} // END of displayErrorMessage()


		//-----------------------------------------------------------
		// METHOD:		handleError
		//-----------------------------------------------------------
		@Override
		public void handleError(Throwable theEx, boolean isShownToUser)

		{
			// Errors flagged as not shown to the user are dropped silently by this handler.
			if (isShownToUser)
				BasicUserNotificationManager.displayException_System(theEx);
			return;
			
		} // END of handleError()

		//-----------------------------------------------------------
		// METHOD:		handleUncaughtError
		//-----------------------------------------------------------
		@Override
		public void handleUncaughtError(Throwable theEx)

		{
			BasicUserNotificationManager.displayException_Uncaught(theEx);
			return;
			
		} // END of handleUncaughtError()



	} // END of inner Class NoLogErrorHandler


	/**
	 * Writes everything to standard output; suits runs without a display.
	 */
	public static class ConsoleErrorHandler implements ErrorHandler
	{
		
		//-----------------------------------------------------------
		// METHOD:		displayErrorMessage
		//-----------------------------------------------------------
		@Override
		public void displayErrorMessage(String theTitle, String theMsg)

		{
			System.out.println("\n*** ERROR: " + theTitle);
			System.out.println(
				"------------------------------------------------");
			System.out.println(theMsg + "\n");
			
			return;
			
		} // END of displayErrorMessage()


		//-----------------------------------------------------------
		// METHOD:		handleError
		//-----------------------------------------------------------
		@Override
		public void handleError(Throwable theEx, boolean isShownToUser)

		{
			System.out.println("\n*** ERROR: " + theEx);
			System.out.println(
				"------------------------------------------------");
			theEx.printStackTrace(System.out);
			
			return;
			
		} // END of handleError()

		//-----------------------------------------------------------
		// METHOD:		handleUncaughtError
		//-----------------------------------------------------------
		@Override
		public void handleUncaughtError(Throwable theEx)

		{
			System.out.println("\n*** UNCAUGHT ERROR: " + theEx);
			System.out.println(
				"------------------------------------------------");
			theEx.printStackTrace(System.out);
			
			return;
			
		} // END of handleUncaughtError()



	} // END of inner Class ConsoleErrorHandler

	public static class DefaultAbortHandler implements AbortHandler
	{
		
		//-----------------------------------------------------------
		// METHOD:		handleStartAbort
		//-----------------------------------------------------------
		@Override
		public void handleStartAbort(String theAbortMessage,
									 String theLogFileNameWithoutExtension,
									 Throwable theEx)

		{
			PrintStream       theAbortLogFile = null;
			String            theLogFileName  = null;
			String            theMsg          = null;
			String            theLogFileMsg   = "";
			String            theStackTrace = null;
			
			try
			{
				// The trace is built once and reused for console and file; 9999 is the depth limit
				// passed to the utility.
				theStackTrace =
				    		SystemUtility.getThrowableCausalStackTrace(theEx, 9999);
				// write message to the console
				System.out.println("\n\n===================================\n" +
								theAbortMessage + "\n" +
								"===================================\n");
			    // display the follow-on nested reasons for the exception
				System.out.println(theStackTrace);
				System.out.println("\n\n===============================\n" +
								theAbortMessage + "\n" +
								"===============================\n");
				
				// A null file name skips the abort log; the dialog then carries no file note.
				if (theLogFileNameWithoutExtension != null)
				{
					// log the error information in the abort log file
					theLogFileName =
						BasicLogManager.buildQualifiedLogFileName(
							theLogFileNameWithoutExtension + ".abort");
					// Opening with autoflush on pushes the trace to disk before System.exit runs.
					theAbortLogFile =
						new PrintStream(
							new FileOutputStream(theLogFileName), true);
					theAbortLogFile.println(theStackTrace);
					theLogFileMsg = 
						"<FONT color=\"#0000ff\">" +
						"Error information has been written to file: " +
						theLogFileName + "</FONT>";
				}

				// build a message for display
				if (theEx instanceof Diagnostic)
					theMsg = ((Diagnostic) theEx).getDetailedExplanation(true, 12);
				else
					theMsg = theEx.getMessage();
				// Falls back to toString, then to the class name, so replaceAll below never runs
				// on null.
				if (theMsg == null) theMsg = theEx.toString();
				if (theMsg == null) theMsg = theEx.getClass().getName();
				// The dialog text is HTML, so newlines become <BR> tags.
				theMsg = theMsg.replaceAll("\n", "<BR>");
				theMsg = 
				    "<HTML> <B>" +
					"A Fatal Error has occurred: " + 
					theEx.getClass().getName() + 
					"<HR><B>" +					
					theMsg + "</B><HR>" +					
					theLogFileMsg +
					"</B>" +
					"</HTML>";
				// use java to display information
				Toolkit.getDefaultToolkit().beep();
				// Modal dialog: exit waits until the user dismisses it.
				JOptionPane.showMessageDialog(
					null, theMsg, "Fatal Error",
					JOptionPane.ERROR_MESSAGE);
				
			} // END of try
			
			catch(Throwable e)
			{
				// do nothing
			}

			// shut down the system.
			System.exit(99);
		}

		//-----------------------------------------------------------
		// METHOD:		handleAbort
		//-----------------------------------------------------------
		@Override
		public void handleAbort(String theAbortMessage,
									 String theLogFileNameWithoutExtension,
									 Throwable theEx,
									 boolean isUserRequestedAbort)

		{
			// Builds an abort log name the same way handleStartAbort does, with ".abort" appended.
			String theLogFileName = null;
			
			if (isUserRequestedAbort)
			{
				if (theLogFileNameWithoutExtension != null)
					{
				// log the error information in the abort log file
						theLogFileName =
							BasicLogManager.buildQualifiedLogFileName(
								theLogFileNameWithoutExtension + ".abort");
					try
					{
						// Autoflush pushes the trace out before the exit below; any failure to
						// open or write is ignored so the exit still happens.
						theEx.printStackTrace(
							new PrintStream(
									new FileOutputStream(theLogFileName), true));
					}
					catch(Throwable e)
					{
						// do nothing
					}
					
				}
				
				System.out.println("\n\n===============================\n" +
								theAbortMessage + "\n" +
								"===============================\n");
				
				// Goes through the manager's exit so the log manager is terminated, unlike
				// handleStartAbort which calls System.exit directly.
				BasicApplicationManager.exit(-10);
			}
			else
			{
				// A system-initiated abort takes the full start-abort path: console, log file,
				// dialog and exit code 99.
				handleStartAbort(
					theAbortMessage, theLogFileNameWithoutExtension, theEx);
			}
		}

	} // END of inner Class DefaultAbortHandler


	//=======================================================================
	// DATA MEMBERS
	//=======================================================================
	private static AbortHandler abortHandler = new DefaultAbortHandler();

	/**
	 * The default handler only shows errors to the user; initialize replaces it once a handler or
	 * log file is given.
	 */
	private static ErrorHandler errorHandler = new NoLogErrorHandler();

	private static boolean      initialized = false;


	//=======================================================================
	// METHODS
	//=======================================================================

	//------------------------------------------------------------
	// abort
	//------------------------------------------------------------
	
	/**
	 * Aborts the application through the current abort handler.
	 * @param theLogFileNameWithoutExtension - the file name of the 
	 *   application-unique log file (without the extension).
	 * @param theEx - the exception that caused this abort.
	 * @param theAbortMessage - the message to display for this abort.
	 * @param isUserRequestedAbort - flag controlling whether the
	 *   abort was initiated by the user requesting the cancellation of
	 *   a process; or indicating that it is a forced abort due to unexpected 
	 *   failure condition.
	 */
	public static void abort(
			String theLogFileNameWithoutExtension, 
			Throwable theEx,
			String theAbortMessage, 
			boolean isUserRequestedAbort)
	{
		getAbortHandler().handleAbort(
			theAbortMessage, 
			theLogFileNameWithoutExtension,
			theEx,
			isUserRequestedAbort);
		
	} // END of abort()
	  
	
	//------------------------------------------------------------
	// abortStart
	//------------------------------------------------------------
	
	/**
	 * Aborts a start up error.
	 * @param theLogFileNameWithoutExtension - the file name of the 
	 *   application-unique log file (without the extension).
	 * @param theEx - the exception that caused this abort.
	 */
	public static void abortStart(
			String theLogFileNameWithoutExtension, 
			Throwable theEx)
	{
		// Startup aborts always carry this fixed message; the caller supplies only the log name
		// and cause.
		getAbortHandler().handleStartAbort(
			"Critical system startup error", 
			theLogFileNameWithoutExtension,
			theEx);
		
	} // END of abortStart()
	  

	  //------------------------------------------------------------
	  // displayDataErrorMessage
	  //------------------------------------------------------------
	  
		/**
		 * Displays an error message as a Data Error.
		 * @param theMsg - the message to display for this message.
		 */
		public static void displayDataErrorMessage(String theMsg)
		{
			getErrorHandler().displayErrorMessage(
				"Invalid Data Input", theMsg);
			
		} // END of displayDataErrorMessage()


		//------------------------------------------------------------
		// displayErrorMessage
		//------------------------------------------------------------
	  
		/**
		 * Displays an error message.
		 * @param theTitle - the title to display for this message.
		 * @param theMsg - the error message to display for this message.
		 */
		public static void displayErrorMessage(String theTitle, String theMsg)
		{
			getErrorHandler().displayErrorMessage(theTitle, theMsg);
			return;
			
		} // END of displayErrorMessage()
	  

		//------------------------------------------------------------
		// establishUncaughtExceptionHandling
		//------------------------------------------------------------
	  
			/**
			 * Establishes the listener to catch and log uncaught exceptions.
			 * This method is used internally by the initialize method.
			 * @param theLogFileNameWithoutExtension - the application-unique
			*  file name sans its extension; if NULL, then the uncaught exceptions
			*  are fed to the System Error stream.
			 */
			public static void establishUncaughtExceptionHandling(
				String theLogFileNameWithoutExtension)
			{
				String     theErrorLogFileName = null;
				int        theFileNameIndex    = 0;
			
				if (theLogFileNameWithoutExtension == null)
				{
					// route all of the uncaught errors to the system error stream
					System.setErr(new UncaughtExceptionPrintStream());
				}
				else
				{
					// route all of the uncaught errors to the current error log stream 
					theFileNameIndex    = 
						computeErrorLogIndex(theLogFileNameWithoutExtension);
					// Gives a name of the form "<name>.<index>.error"; computeErrorLogIndex
					// searches for these with a ".log" suffix.
					theLogFileNameWithoutExtension += 
						"." + theFileNameIndex + ".error";
					theErrorLogFileName =
						BasicLogManager.buildQualifiedLogFileName(
							theLogFileNameWithoutExtension);
					try
					{
						System.setErr(
							new UncaughtExceptionPrintStream(theErrorLogFileName));
					} // END of try
					
					
					catch (FileNotFoundException theEx)
					{
						// If the error log cannot be opened, standard error is left as it was and
						// the failure goes to the error handler.
						handleError(theEx, true);
					} // END of catch
					
				} // END of else, for a file-based error output

				return;
				
			} // END of establishUncaughtExceptionHandling()


		//---------------------------------------------------------
		// exit
		//---------------------------------------------------------

		public static void exit(int theReturnCode)

		{
			// shut down the system.
			if (BasicLogManager.isInitialized())
			    BasicLogManager.logMessage("\nExit...");
			// Terminate is called even when the log manager was not initialized; only the exit
			// message depends on that state.
			BasicLogManager.terminate();
			System.exit(theReturnCode);
			
		} // END of exit()


		//------------------------------------------------------------
		// getAbortHandler
		//------------------------------------------------------------
	  
			public static AbortHandler getAbortHandler()
			{
				return abortHandler;
				
			} // END of getAbortHandler()


			//------------------------------------------------------------
			// getErrorHandler
			//------------------------------------------------------------
	  
			public static ErrorHandler getErrorHandler()
			{
				return errorHandler;
				
			} // END of getErrorHandler()


			//------------------------------------------------------------
			// handleError
			//------------------------------------------------------------
	  
			public static void handleError(Throwable theError)
			{
				getErrorHandler().handleError(theError, true);
				
				return;
				
			} // END of handleError()

			//------------------------------------------------------------
			// handleError
			//------------------------------------------------------------
	  
			public static void handleError(Throwable theError, boolean isShownToUser)
			{
				//get the wait cursor-enabled window that has the focus
				Window theFocusedWindow = null;
				// Resets a wait cursor on the focused window only when the error will be shown, so
				// the user is not left with a busy pointer.
				if (isShownToUser)
				{
					theFocusedWindow = 
						KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
					if (theFocusedWindow instanceof WaitCursorable)
						((WaitCursorable) theFocusedWindow).setDefaultCursor();
				}
				
				getErrorHandler().handleError(theError, isShownToUser);
				
				return;
				
			} // END of handleError()

			//------------------------------------------------------------
			// handleUncaughtError
			//------------------------------------------------------------
	  
			public static void handleUncaughtError(Throwable theError)
			{
				//get the wait cursor-enabled window that has the focus
				Window theFocusedWindow = null;
				// Always resets a wait cursor before reporting, since an uncaught error may leave
				// an operation unfinished.
				theFocusedWindow = 
					KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
				if (theFocusedWindow instanceof WaitCursorable)
					((WaitCursorable) theFocusedWindow).setDefaultCursor();
				
				getErrorHandler().handleUncaughtError(theError);
				
				return;
				
			} // END of handleUncaughtError()


			//------------------------------------------------------------
			// initialize
			//------------------------------------------------------------
		   /**
			* Initializes the application management facilities.
			 * <BR>NOTE: This version always logs uncaught exceptions
			 * when they are handled.
			 * @param theHerald - The herald message to be written at the 
			 *        start of the log file.
			 * @param theLogFileNameWithoutExtension - the application-unique
			 *       file name sans its extension; if NULL, no log is initialized
			 * @param theErrorHandler - The error handler for this process.
			  * @param isToHandleUncaughtExceptions - if true, then redirects
			 *         any uncaught exceptions so they can be logged.
			 * @param isToMarkInitialized - flag controlling whether to mark this
			 *        process as completely initialized, so starts its use
			*/
			public static void initialize(
				String theHerald, 
				String theLogFileNameWithoutExtension,
				ErrorHandler theErrorHandler,
				boolean isToHandleUncaughtExceptions,
				boolean isToMarkInitialized)
			{
			  // This overload always logs uncaught exceptions to file.
			  initialize(
				  theHerald, 
				  theLogFileNameWithoutExtension, 
				  theErrorHandler, 
				  isToHandleUncaughtExceptions, 
				  true,
				  isToMarkInitialized);
					
			} // END of initialize()


			//------------------------------------------------------------
			// initialize
			//------------------------------------------------------------
		   /**
			* Initializes the application management facilities.
			 * <BR>NOTE: If the error handler is also an AbortHandler, it
			 * becomes the Abort Handler too.
			 * @param theHerald - The herald message to be written at the 
			 *        start of the log file.
			 * @param theLogFileNameWithoutExtension - the application-unique
			 *       file name sans its extension; if NULL, no log is initialized
			 * @param theErrorHandler - The error handler for this process.
			 * @param isToHandleUncaughtExceptions - if true, then redirects
			 *         any uncaught exceptions so they can be logged.
			 * @param isToLogUncaughtExceptions - if true, then all uncaught
			 *        exceptions are to be written to the error log file.
			 * @param isToMarkInitialized - flag controlling whether to mark this
			 *        process as completely initialized, so starts its use
			*/
			public static void initialize(
				String theHerald, 
				String theLogFileNameWithoutExtension,
				ErrorHandler theErrorHandler,
				boolean isToHandleUncaughtExceptions,
				boolean isToLogUncaughtExceptions,
				boolean isToMarkInitialized)

			{
			  // Stays null when uncaught exceptions are handled but not logged, which routes them
			  // to the system error stream.
			  String theUncaughExceptionLogFile = null;
				
				// use the error handler as abort handler if it can handle aborts
				if (theErrorHandler instanceof AbortHandler)
					setAbortHandler((AbortHandler) theErrorHandler);

				// initialize the logging facility
				if (theLogFileNameWithoutExtension != null)
					BasicLogManager.initialize(
						theLogFileNameWithoutExtension, theHerald);

				// initialize the uncaught exception handler; without a
				// log file name the uncaught exceptions go to the system error stream
				if (isToHandleUncaughtExceptions)
				{
				   // With no log file name a fallback base name is used, so uncaught exceptions
				   // still go to a file.
				   if (isToLogUncaughtExceptions)
					{
						theUncaughExceptionLogFile = 
							(theLogFileNameWithoutExtension == null)
								? "UncaughtException"
								: theLogFileNameWithoutExtension;
					}

					establishUncaughtExceptionHandling(
						theUncaughExceptionLogFile);
				}

				// initialize the resource manager
				BasicResourceManager.initialize();
				
				// set the default error handler if one is provided
				if (theErrorHandler != null)
					setErrorHandler(theErrorHandler);
				else if (theLogFileNameWithoutExtension != null)
					setErrorHandler(new LogErrorHandler());
				
				// Runs last, so isInitialized reports true only after handlers, logging and
				// resources are set up.
				if (isToMarkInitialized) setInitialized(true);
				
				return;
				
			} // END of initialize()



			//------------------------------------------------------------
			// isInitialized
			//------------------------------------------------------------
		   /**
			* Returns whether this Manager has been initialized.
			*/
			public static boolean isInitialized()
			{
				return initialized;
				
			} // END of isInitialized()


			//------------------------------------------------------------
			// setAbortHandler
			//------------------------------------------------------------
		   /**
			* Sets the abort handler to be used when the application is 
			* aborted.
			* @param theAbortHandler - the AbortHandler to use; 
			*     if NULL, must provide one.
			*/
			public static void setAbortHandler(AbortHandler theAbortHandler)
			{
				if (theAbortHandler == null)
				{
					throw new IllegalArgumentException(
						"The Abort Handler cannot be NULL.");
				}
				
				abortHandler = theAbortHandler;

				return;
				
			} // END of setAbortHandler()



			//------------------------------------------------------------
			// setErrorHandler
			//------------------------------------------------------------
		   /**
			* Sets the error handler to be used.
			* @param theErrorHandler - the ErrorHandler to use; 
			*     if NULL, must provide one.
			*/
			public static void setErrorHandler(ErrorHandler theErrorHandler)
			{
				if (theErrorHandler == null)
				{
					throw new IllegalArgumentException(
						"The Error Handler cannot be NULL.");
				}
				
				errorHandler = theErrorHandler;

				return;
				
			} // END of setErrorHandler()



			//------------------------------------------------------------
			// setInitialized
			//------------------------------------------------------------
		   /**
			* Sets the initialized flag.
			*/
			public static void setInitialized(boolean isInitialized)
			{
				BasicApplicationManager.initialized = isInitialized;
				
				return;
				
			} // END of setInitialized()


			//------------------------------------------------------------
			// computeErrorLogIndex
			//------------------------------------------------------------
		   /**
			* Computes where the next Error Log index should go, based upon the list
		 * of current error logs in the specified log file location.
			*/
			 private static int computeErrorLogIndex(
				  String theLogFileNameWithoutExtension)

			{
				NamePatternFileFilter theFileFilter          = null;
				String                theFilePattern         = null;
				String                theFileName            = null;
				String                theIndexString         = null;
				File[]                theErrorLogFileList    = null;
				File                  theLogDir              = 
					new File(BasicLogManager.getLogFilePath());
				// Skips "<name>." so the index starts right after the base name; for "app" it is
				// 4, and "app.3.error.log" yields "3".
				int                   theNameLenPlusOne      = 
					theLogFileNameWithoutExtension.length() + 1;
				int                   theMaxIndex            = -1;
				int                   theMaxii               = -1;
				int                   theFileIndex           = 0;
				int                   theErrorLogIndex       = 0;
				int                   thePos                 = 0;
				 
				// build the search file pattern
				theFilePattern =                 
						theLogFileNameWithoutExtension +
						".*.error.log";
				theFileFilter =
					new NamePatternFileFilter(false, false, theFilePattern);
				theErrorLogFileList = theLogDir.listFiles(theFileFilter);
			   if (theErrorLogFileList != null)
			   {
				  for (int ii=0; ii<theErrorLogFileList.length; ii++)
				  {
					 theFileName = theErrorLogFileList[ii].getName();
					 // Finds the dot ending the index; a name with no later dot makes substring
					 // throw, which is not caught here.
					 thePos = theFileName.indexOf(".", theNameLenPlusOne);
					 theIndexString = theFileName.substring(theNameLenPlusOne, thePos);
					 try
					 {
						theFileIndex = Integer.parseInt(theIndexString);
						// Names whose middle part is not an integer are skipped; the highest index
						// wins.
						if (theFileIndex > theMaxIndex)
						{
						   theMaxIndex = theFileIndex;
						   theMaxii    = ii;
						}
					 }
					 catch(NumberFormatException e)
					 {
						// do nothing
					 }                 
				  }
			   }

			   // With no matching file the index stays 0; an empty newest file is reused,
			   // otherwise the next number starts a new log.
			   if (theMaxii >= 0)
			   {
				  // if the list contains a file of the max index AND that
				  // file has not been started yet, then that is the one to use;
				  // otherwise, start a new one
				  if (theErrorLogFileList[theMaxii].length() == 0)
					 theErrorLogIndex = theMaxIndex;
				  else
					 theErrorLogIndex = theMaxIndex + 1;
			   }
			 
				
				return theErrorLogIndex;
				
			} // END of computeErrorLogIndex()





} // END of class BasicApplicationManager
