/*
 * Provides one process-wide static logger with a numeric verbosity threshold. Errors and
 * exceptions are written at any level, while warnings and milestones need level 2, messages 3 and
 * debug 4. configure reads the level, an optional log file and the trace option from a
 * ConfigObject; open or attach then installs the single shared PrintWriter that every write uses.
 * Each formatted line is also echoed to System.out unless the attached stream is System.out
 * itself. When the timer is enabled, startEpoch sets the base from which timestamp reports elapsed
 * milliseconds.
 */
package com.drarator.aurora.util;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JOptionPane;

public class InfoLogger
{

	// Log verbosity levels
	public static final int MAX_VERBOSITY_LEVEL = 4;
	public static final int MIN_VERBOSITY_LEVEL = 1;
	public final static int FATAL_VERBOSITY = MIN_VERBOSITY_LEVEL;
	public final static int EXCEPTION_VERBOSITY = MIN_VERBOSITY_LEVEL;
	public final static int ERROR_VERBOSITY = MIN_VERBOSITY_LEVEL;
    public final static int WARNING_VERBOSITY = 2;
    public final static int MILESTONE_VERBOSITY = 2;
    public final static int MESSAGE_VERBOSITY = 3;
    public final static int DEBUG_VERBOSITY = MAX_VERBOSITY_LEVEL;

    protected static Date date;
    /**
     * Milliseconds since 1970; both stay 0 until startEpoch runs, so getTimeSinceEpoch then
     * returns absolute time.
     */
    protected static long epoch;
	protected static long lastTime;


	/**
	 * Set only by attach; write compares it with System.out so that lines are not printed twice.
	 */
	private static OutputStream outStream = null;

    private static PrintWriter log;
    /**
     * The default of 2 admits errors, warnings and milestones, but not messages or debug.
     */
    private static int verbosity = WARNING_VERBOSITY;
    private static boolean timerEnabled = false;
    private static boolean includeTraces = false;
	private static File file;

    /**
     * An Integer level is stored as given with no range check; strings map to the named constants.
     */
    public static void configure(ConfigObject config) {
    	Object level = config.getParam("LogVerbosity");
    	if (level instanceof Integer) {
    		verbosity = (Integer)level;
    	} else if ("ERROR".equals(level)) {
    		verbosity = ERROR_VERBOSITY;
    	} else if ("WARN".equals(level) || "WARNING".equals(level)) {
    		verbosity = WARNING_VERBOSITY;
    	} else if ("MILESTONE".equals(level)) {
    		verbosity = MILESTONE_VERBOSITY;
    	} else if ("MESSAGE".equals(level)) {
    		verbosity = MESSAGE_VERBOSITY;
    	} else if ("DEBUG".equals(level)) {
    		verbosity = DEBUG_VERBOSITY;
    	} else {
    		// Dropped if no writer is installed yet, because the log file is opened only below;
    		// also skipped when verbosity is below 2.
    		warning("Unknown configuration value for LogVerbosity: " + level);
    	}

        String logFile = config.getStringParam("LogFile");
        if (logFile != null) {
            // Config paths use '/', converted to the platform separator, so "logs/run.txt" becomes
            // "logs\run.txt" on Windows.
            logFile = logFile.replace("/", File.separator);
            open(logFile);
        }
        Boolean traces = config.getBooleanParam("LogTraces");
        // A missing LogTraces value counts as false.
        includeTraces = Boolean.TRUE.equals(traces);
    }
    
    public static PrintWriter getLog() {
    	return log;
    }

	public static File getFile() {
		return InfoLogger.file;
	}
    
	public static long getTimeSinceEpoch()
	{
		Date date = new Date();
		return date.getTime() - epoch;
	}
	
	/**
	 * Each call moves the mark, so successive timestamp lines show the interval since the previous
	 * one.
	 */
	public static long getTimeSinceLast()
	{
		Date date = new Date();
		long answer = date.getTime() - lastTime;
		lastTime = date.getTime();
		return answer;
	}

	public static int getVerbosity()
	{
		return verbosity;
	}
	
    /**
     * Truncates an existing file; on success all later writes go to it.
     */
    private static boolean open( String f )
    {
    	file = null;
        try {
        	file = new File(f);
        	if(!file.exists()) {
        		// A path with no parent directory makes getParentFile() return null, so no
        		// directories are created for it.
        		File parent = file.getParentFile();
        		if(parent != null) {
        			parent.mkdirs();
        		}
        		file.createNewFile();
        	}
            log = new PrintWriter(new FileWriter(file, false));
            }
        catch( Throwable th ) {
            System.err.println( "ERROR: InfoLogger unable to open " + f + " for writing." );
            return false;
        }

        if( log.checkError() ) {
            System.err.println( "ERROR: InfoLogger unable to open " + f + " for writing." );
            return false;
        }
        
        System.out.println( "Log file '" + f + "' opened." );
        return true;
    }

	/**
	 * Console echo continues unless output is System.out itself.
	 */
	public static boolean attach(OutputStream output)
	{
		outStream = output;

		try {
			log = new PrintWriter(new OutputStreamWriter(outStream));
		}
		catch( Throwable th ) {
			System.err.println( "ERROR: InfoLogger unable to open " + log + " for writing." );
			return false;
		}

		if( log.checkError() ) {
			System.err.println( "ERROR: InfoLogger unable to open " + log + " for writing." );
			return false;
		}

		return true;
	}

	public static void close()
    {
        if( log == null ) return;
        
        log.close();
        
        if( log.checkError() ) {
            System.err.println( "ERROR: InfoLogger unable to close logfile." );
        } else {
            System.out.println( "Log file closed." );
        }
    }
    
    /**
     * Writes, flushes and closes before System.exit(-1) so the message reaches the file; the modal
     * dialog blocks until it is dismissed, which delays the exit.
     */
    @Deprecated
    public static void fatal( String msg )
    {
        write( "FATAL ERROR", msg );
        flush();
        showDialog( msg );
        close();
        System.exit( -1 );
    }

    @Deprecated
    public static void fatal( Throwable exc )
    {
        writeException( exc );
        flush();
        showDialog( exc.toString() );
        close();
        System.exit( -1 );
    }

    @Deprecated
    public static void exception( Throwable exc )
    {
        writeException( exc );
        flush();
    }

    @Deprecated
    public static void error( String msg, Object... values )
    {
		write( "ERROR", String.format(msg, values) );
        flush();
    }

    @Deprecated
    public static void warning( String msg, Object... values )
    {
    	if( verbosity >= WARNING_VERBOSITY ) {
			write( "WARNING", String.format( msg, values ) );
		}
    }

    @Deprecated
    public static void milestone( String msg, Object... values )
    {
    	if( verbosity >= MILESTONE_VERBOSITY ) {
			msg = String.format(msg, values);
			// With the timer on, the line is written as a TIMESTAMP entry whose text is "MS"
			// joined directly to the message, with no space.
			if( timerEnabled )
				timestamp( "MS" + msg );
			else
				write( "MS", msg );
    	}
    }

    @Deprecated
    public static void message( String msg, Object... values )
    {
    	if( verbosity >= MESSAGE_VERBOSITY ) {
    		write( "MESSAGE", String.format( msg, values ) );
    	}
    }

    @Deprecated
    public static void debug( String msg, Object... values )
    {
    	if( verbosity >= DEBUG_VERBOSITY ) {
    		write( "DEBUG", String.format( msg, values ) );
    	}
	}



	@Deprecated
	public static void timestamp( String msg )
	{
		if( timerEnabled ) {
			// Produces, e.g., "TIMESTAMP  load\t1500\t200" for 1.5 s since startEpoch and 0.2 s
			// since the previous timestamp.
			write( "TIMESTAMP", msg + "\t" + getTimeSinceEpoch() + "\t" + getTimeSinceLast() );
		}
    }

    @Deprecated
	public static void startEpoch()
	{	
		epoch = new Date().getTime();
		lastTime = epoch;
    }
    
	@Deprecated
    public static void enableTimer() {
        timerEnabled = true;
    }

	// error( msg, values )     - always logged
	// warning( msg, values )   - logged if verbosity >= 2
	// milestone( msg, values ) - logged if verbosity >= 2, also used to time execution
	// message( msg, values )   - logged if verbosity >= 3
	// debug( msg, values )     - logged if verbosity >= 4


    private static void flush()
    {
        if( log == null ) return;
        try {
            log.flush();
        } catch( Throwable exc ) {
            System.err.println( "ERROR: InfoLogger.flush(): " + exc );
        }
    }

    private static void writeException( Throwable exc )
    {
        try {
            if( log != null ) {
                exc.printStackTrace( log );
            }
            exc.printStackTrace();
        } catch( Throwable e ) {
            System.err.println( "ERROR: InfoLogger.writeException(): " + e );
        }
    }

	private static void write(String levelString, String msg)
	{
		if( log == null ) return;
		try {
			String formatted;
			if( includeTraces ) {
				String trace = "Unknown";
				Thread thread = Thread.currentThread();
				String threadName = thread.getName();
				StackTraceElement[] stackTrace = thread.getStackTrace();
				// Index 0 is the getStackTrace frame itself, and frames inside InfoLogger are
				// skipped, so the first outside caller is reported; otherwise the trace stays
				// "Unknown".
				for( int i = 1; i < stackTrace.length; i++ ) {
					StackTraceElement e = stackTrace[i];
					if( InfoLogger.class.getName().equals( e.getClassName() ) ) continue;
					int lastDot = e.getClassName().lastIndexOf( '.' );
					String shortClass = e.getClassName().substring( lastDot + 1 );
					trace = String.format( "%s.%s(%s:%d)", shortClass, e.getMethodName(), e.getFileName(), e.getLineNumber() );
					break;
				}
				// Gives, e.g., "[main]  WARNING  Loader.run(Loader.java:42) - text".
				formatted = String.format( "[%s]  %s  %s - %s", threadName, levelString, trace, msg );
			} else {
				formatted = String.format( "%s  %s", levelString, msg );
			}
			log.println( formatted );
			// outStream is null after open, so output logged to a file is echoed to the console.
			if (outStream!=System.out) {
				System.out.println(formatted);
			}
			if( log.checkError() ) {
				System.err.println( "ERROR: InfoLogger unable to write to log file: " + msg );
			}
		} catch( Throwable exc ) {
			System.err.println( "ERROR: InfoLogger.write(): " + exc );
		}
	}
    
    private static void showDialog( String msg )
    {
		JOptionPane.showMessageDialog( null, msg, "Fatal Error!", JOptionPane.ERROR_MESSAGE );
	}
}
