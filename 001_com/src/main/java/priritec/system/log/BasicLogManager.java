package priritec.system.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import priritec.gui.manage.BasicUserNotificationManager;
import priritec.system.manage.ApplicationException;
import priritec.system.manage.BasicApplicationManager;
import priritec.system.manage.UncaughtExceptionPrintStream;
import priritec.system.utility.SystemUtility;

/*******************************************************************
 * Provides basic logging and exception support.  Logs messages and exceptions
 * to a log file; displays system-wide exception messages as they occur; keeps
 * track of uncaught exceptions in case they cause the system to
 * fail.  Calls a BasicApplicationManager method to abort the application's
 * start if an exception is logged before initialization is complete.
 *******************************************************************
 */
public class BasicLogManager
{
/*******************************************************************
 * The default log file name.
 *******************************************************************
 */
private static final String DEFAULT_LOG_FILE_NAME = "BasicLogManager";
/*******************************************************************
 * The system's log file.
 *******************************************************************
 */
private static PrintStream   logFile = null;
/*******************************************************************
 * Name of the log file.
 *******************************************************************
 */
private static String logFileName = null;
/*******************************************************************
 * Path of the log file.
 *******************************************************************
 */
private static String    logFilePath = "";
/*******************************************************************
 * Indicates if this BasicLogManager has been initialized.
 *******************************************************************
 */
private static boolean   initialized = false;
/*******************************************************************
 * Indicates if uncaught exceptions should be shown to the application's user.
 *******************************************************************
 */
private static boolean   toShowUncaughtExceptionToUser = false;
/*******************************************************************
 * Times of the 3 most recent uncaught exceptions.
 *******************************************************************
 */
private static long[] uncaughtExceptionTime = new long[3];
/*******************************************************************
 * Count of uncaught exceptions.
 *******************************************************************
 */
private static int uncaughtExceptionCount = 0;

/*******************************************************************
 * Builds a qualified log file name.
 *******************************************************************
 */
public static String buildQualifiedLogFileName( String theLogFileNameWithoutExtension )
  {
  return getLogFilePath() + theLogFileNameWithoutExtension + ".log";
  }

/*******************************************************************
 * Flushes the log by closing the log file and reopening it for appending.
 *******************************************************************
 */
public static void flushLogFile()
  {
  // Reopening happens only if a stream existed and was closed, so calling this before initialize()
  // does nothing.
  if ( closeLogFile() )
    {
    openLogFile( getLogFileName(), true );
    }
  }

/*******************************************************************
 * Returns the log file path.
 *******************************************************************
 */
public static String getLogFilePath()
  {
  return logFilePath;
  }

/*******************************************************************
 * Initializes the log file.
 *******************************************************************
 */
public static void initialize()
  {
  initialize( null, null );
  }

/*******************************************************************
 * Initializes the log file.  If a name is not given for the log file, the
 * default log file name will be used.
 *
 * @param theLogFileNameWithoutExtension Name of the log file without
 * its extension.
 * @param theHeraldString String illustrating the program's name, version, copyright
 * and other information normally displayed once per run of the program.
 *******************************************************************
 */
public static void initialize( String theLogFileNameWithoutExtension,  String theHeraldString )
  {
  String theLogFileName = null;
  String theErrorLogFileName = null;

  if ( theLogFileNameWithoutExtension == null )
    {
    theLogFileNameWithoutExtension = DEFAULT_LOG_FILE_NAME;
    }
  // The log path must be set with setLogFilePath before this call, because the qualified name is
  // built from the current path and kept afterwards.
  theLogFileName = setLogFileName( theLogFileNameWithoutExtension );
  openLogFile( theLogFileName, false );
  if ( theHeraldString == null )
    {
    theHeraldString = "Basic Log Manager";
    }
  // The herald is the first entry in each new log file, written before the initialized flag is
  // set.
  logToFile( SystemUtility.buildHeraldString( theHeraldString ) );
  initialized = true;
  }

/*******************************************************************
 * Indicates if the log manager has been initialized.
 *******************************************************************
 */
public static boolean isInitialized()
  {
  return initialized;
  }

/*******************************************************************
 * Indicates if uncaught exceptions are to be shown to the application's user.
 *******************************************************************
 */
public static boolean isToShowUncaughtExceptionToUser()
  {
  return toShowUncaughtExceptionToUser;
  }

/*******************************************************************
 * Logs an exception.  The exception will be shown to the application's user
 * and logged to the application's log file.
 *******************************************************************
 */
public static void logException( Throwable theEx )
  {
  logException( theEx, true );
  }

/*******************************************************************
 * Logs an exception to the application's log file.
 *
 * @param isShownToUser Indicates if the exception should be shown to the application's
 * user.
 *******************************************************************
 */
public static void logException( Throwable theEx, boolean isShownToUser )
  {
  logThrowable( theEx, "*** SYSTEM ERROR: ", false );
  if ( isShownToUser )
    {
    showExceptionToUser( theEx );
    }
  }

/*******************************************************************
 * Logs an application message to the log file.
 *******************************************************************
 */
public static void logMessage( String theMessage )
  {
  logToFile( theMessage );
  }

/*******************************************************************
 * Logs an uncaught exception.
 *******************************************************************
 */
public static void logUncaughtException( Throwable theEx )
  {
  // Statistics are updated before logging so the window check below already counts this exception.
  updateUncaughtExceptionStatistics( theEx );
  logThrowable( theEx, "*** UNCAUGHT EXCEPTION: ", true );
  // An uncaught exception before the application manager is initialized aborts the start, after
  // the exception has been written to the log.
  if ( !BasicApplicationManager.isInitialized() )
    {
    BasicApplicationManager.abortStart( "BasicLogManager", theEx );
    }
  if ( isToShowUncaughtExceptionToUser( theEx ) )
    {
    BasicUserNotificationManager.displayException_Uncaught( theEx );
    }
  }

/*******************************************************************
 * Sets the log file directory.
 ********************************************************************
 */
public static void setLogFilePath( String thePath ) throws IOException
  {
  File theDirectory = null;

  if ( thePath == null )
    {
    logFilePath = "";
    return;
    }
  // An empty path or "." leaves the path empty, so log files are created in the current working
  // directory.
  if ( thePath.equals( "" ) || thePath.equals( "." ) )
    {
    logFilePath = "";
    return;
    }
  theDirectory = new File( thePath );
  if ( !theDirectory.exists() )
    {
    // mkdir creates only the last directory level; if a parent is missing it fails silently, and
    // the isDirectory check below then reports the error.
    theDirectory.mkdir();
    }
  if ( !theDirectory.isDirectory() )
    {
    throw new IOException( "Invalid Log File directory path: " + thePath );
    }
  logFilePath = theDirectory.getAbsolutePath();
  // check if the path ends in the file separator
  if ( logFilePath.charAt( logFilePath.length() -1 ) != File.separatorChar  )
    {
    logFilePath += File.separatorChar;
    }
  }

/*******************************************************************
 * Sets if uncaught exceptions are to be shown to the application's user.
 *******************************************************************
 */
public static void setToShowUncaughtExceptionToUser( boolean isToShow )
  {
  toShowUncaughtExceptionToUser = isToShow;
  }

/*******************************************************************
 * Closes any opened files.
 *******************************************************************
 */
public static void terminate()
  {
  closeLogFile();
  }

/*******************************************************************
 * Returns a string with the current stack trace.
 *
 * @param theFirstTraceIndex Stack index to begin tracing back from.
 *******************************************************************
 */
protected static String getTraceString( int theFirstTraceIndex )
  {
  // A new Exception captures the current stack; 9999 serves as the maximum depth, and
  // theFirstTraceIndex skips the frames of the logging calls themselves.
  return SystemUtility.getThrowableStackTrace( new Exception(), 9999, theFirstTraceIndex, false );
  }

/*******************************************************************
 * Logs an application message.
 *******************************************************************
 */
protected static void logDebugMessage( String theMessage )
  {
  logToFile( theMessage );
  }

/*******************************************************************
 * Closes the application's log file.  This operation flushes all log
 * file entries to date.
 *******************************************************************
 */
private static boolean closeLogFile()
  {
  PrintStream theLog = null;
  boolean isClosed = false;

  theLog = getLogFile();
  if ( theLog != null )
    {
    try
      {
      // Closing leaves logFile pointing at the closed stream; later writes go to that stream until
      // openLogFile replaces it.
      theLog.close();
      isClosed = true;
      }
    catch ( Exception theEx )
      {
      showExceptionToUser( createLogException( "Could not close log file.", theEx ) );
      }
    }
  return isClosed;
  }

/*******************************************************************
 * Creates an application exception from a log exception.
 *******************************************************************
 */
private static ApplicationException createLogException( String theMsg, Exception theEx )
  {
  return ApplicationException.createCriticalError( theEx, theMsg );
  }

/*******************************************************************
 * Builds a trace string to be logged.
 *******************************************************************
 */
private static String getExceptionTraceString( Throwable theTraceEx )
  {
  return SystemUtility.getThrowableCausalStackTrace( theTraceEx, 9999 );
  }

/*******************************************************************
 * Returns the log file stream for this application.
 *******************************************************************
 */
private static PrintStream getLogFile()
  {
  return logFile;
  }

/*******************************************************************
 * Returns the filename of the log file.
 *******************************************************************
 */
private static String getLogFileName()
  {
  return logFileName;
  }

/*******************************************************************
 * Indicates if an uncaught exception is to be displayed to the
 * user.
 *******************************************************************
 */
private static boolean isToShowUncaughtExceptionToUser( Throwable theEx )
  {
  if ( toShowUncaughtExceptionToUser )
    {
    return true;
    }
  // Below three uncaught exceptions the window check cannot run, because the time slots are not
  // all filled yet.
  if ( uncaughtExceptionCount < 3 )
    {
    return false;
    }
  // check if last 3 exceptions happened within 10 minutes
  if ( uncaughtExceptionTime[2] - uncaughtExceptionTime[0] < 600000 )
    {
    toShowUncaughtExceptionToUser = true;
    }
  return toShowUncaughtExceptionToUser;
  }

/*******************************************************************
 * Logs an exception.
 *******************************************************************
 */
private static void logThrowable( Throwable theEx, String theLabelString, boolean isUncaughtException )
  {
  StringBuffer theMsgBuffer = null;
  String theMsg = null;
  String theDetailedExplanation = null;

  // Logging an exception before initialize() has run aborts the application's start rather than
  // writing to a log stream that may not exist yet.
  if ( !isInitialized() )
    {
    BasicApplicationManager.abortStart( "BasicLogManager", theEx );
    }
  // getMessage() may return null, in which case the label is followed by the text "null".
  theMsgBuffer = new StringBuffer( "\n" + theLabelString + theEx.getMessage() );
  if ( theEx instanceof ApplicationException )
    {
    theDetailedExplanation = ( (ApplicationException)theEx ).getDetailedExplanation();
    if ( theDetailedExplanation != null )
      {
      theMsgBuffer.append( "\n" + theDetailedExplanation );
      }
    }
  theMsgBuffer.append( "\n================================================= \n" + getExceptionTraceString( theEx ) );
  theMsg = theMsgBuffer.toString();
  logToFile( theMsg );
  // if the exception caught is not uncaught and the System.err
  // print stream is the special UncaughtExceptionPrintStream, then
  // print the exception stack trace to that stream so it can be
  // processed by the system.
  if ( !isUncaughtException && ( System.err.getClass() == UncaughtExceptionPrintStream.class ) )
    {
    ( (UncaughtExceptionPrintStream)( System.err ) ).printExceptionString( theMsg );
    }
  }

/*******************************************************************
 * Logs a message to a log file.
 *******************************************************************
 */
private static void logToFile( String theMessage )
  {
  PrintStream theLogFile = getLogFile();

  try
    {
    // If no stream has been opened, logFile is null and print throws NullPointerException; that is
    // caught here and shown to the user as a critical error instead of being thrown to the caller.
    theLogFile.print( theMessage + "\n" );
    }
  catch ( Exception theEx )
    {
    showExceptionToUser( createLogException( "Could not write to log file.", theEx ) );
    }
  }

/*******************************************************************
 * Opens an application's log file.
 *******************************************************************
 */
private static void openLogFile( String theLogFileName, boolean isAppendingToFile )
  {
  try
    {
    // Autoflush is on, so each entry is pushed out when written. On the first open the file is
    // truncated; flushLogFile reopens it in append mode so earlier entries are kept.
    setLogFile( new PrintStream( new FileOutputStream( theLogFileName, isAppendingToFile ), true ) );
    }
  catch ( IOException theEx )
    {
    // If opening fails, the earlier stream, possibly null or already closed, stays in place.
    showExceptionToUser( createLogException( "Could not open log file.", theEx ) );
    }
  }

/*******************************************************************
 * Sets the log file stream for this application.
 *******************************************************************
 */
private static void setLogFile( PrintStream theLogFile )
  {
  logFile = theLogFile;
  }

/*******************************************************************
 * Sets the filename of the log file.  The filename will be made from the
 * given main filename along with the system-wide log path and standard log
 * extension.
 ********************************************************************
 */
private static String setLogFileName( String theLogFileNameWithoutExtension )
  {
  logFileName = buildQualifiedLogFileName( theLogFileNameWithoutExtension );
  return logFileName;
  }

/*******************************************************************
 * Displays an exception message to the user.
 *******************************************************************
 */
private static void showExceptionToUser( Throwable theEx )
  {
  BasicUserNotificationManager.displayException_System( theEx );
  }

/*******************************************************************
 * Updates statistical information about uncaught exceptions.
 *******************************************************************
 */
private static void updateUncaughtExceptionStatistics( Throwable theEx )
  {
  // After the first three entries the array acts as a sliding window: the oldest time drops off
  // and the newest goes into slot 2, keeping slot 0 the oldest of the last three.
  if ( uncaughtExceptionCount >= 3 )
    {
    uncaughtExceptionTime[0] = uncaughtExceptionTime[1];
    uncaughtExceptionTime[1] = uncaughtExceptionTime[2];
    uncaughtExceptionTime[2] = System.currentTimeMillis();
    }
  else
    {
    uncaughtExceptionTime[uncaughtExceptionCount] = System.currentTimeMillis();
    }
  // The count keeps growing past 3 and is only compared against 3, so it marks whether the window
  // is full rather than indexing it; the index use in the else branch only occurs while it is 0 to
  // 2.
  uncaughtExceptionCount++;
  }

}
