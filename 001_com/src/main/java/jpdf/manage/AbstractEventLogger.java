package jpdf.manage;

import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * This class defines a basic abstract class which logs events
 * to some print stream.
 */
public abstract class AbstractEventLogger 
{
    // Fields.
	protected final PrintStream		PRINT_STREAM;
	/**
	 * May be null; buildMsgPrefix then leaves the time out.
	 */
	protected final DateFormat		TIME_FORMAT;
    
    // Constructors.
	/**
	 * This constructor creates a EventLogger that will log messages to the
	 * specified PrintStream.
	 * @param thePrintStream The PrintStream to receive event logging messages.
	 */
	public AbstractEventLogger(PrintStream thePrintStream, DateFormat theJobTimeFormat)
	{
	    PRINT_STREAM = thePrintStream;
	    TIME_FORMAT = theJobTimeFormat;
	}
    
    // Other Methods.
	protected String buildMsgPrefix()
	{
	    // Gives "  >> " with no format, or "  " + formatted time + ">> " with one, for example "
	    // 10:15:30 AM>> ".
	    String	thePrifix = null;
	    
	    if (TIME_FORMAT == null)
		thePrifix = "  >> ";
	    else
		thePrifix = "  " + TIME_FORMAT.format(new Date()) + ">> ";
	    return thePrifix;
	}
}
