/*
 * Writes print-job status lines to the print stream, each indented by INDENT and prefixed by
 * buildMsgPrefix. That prefix carries a time stamp unless the format is null, and the job title is
 * added when INCLUDE_JOB_TITLE is set. A status that starts with '\n' has that newline moved ahead
 * of the indent, so the blank line comes before the prefix. Other embedded '\n' characters become
 * SystemConstant.NL.
 */
package jpdf.manage;

import java.io.PrintStream;
import java.text.DateFormat;

import priritec.system.constant.SystemConstant;

public class BasicPrintJobStatusObserver extends AbstractEventLogger 
	implements PrintJobStatusObserver
{
    // Fields.
	private static final String	    INDENT = "  ";
	protected final boolean		    INCLUDE_JOB_TITLE;
	
    // Constructors.
	public BasicPrintJobStatusObserver(boolean isJobTitleIncluded)
	{
	    this(System.out, isJobTitleIncluded);
	}
	
	public BasicPrintJobStatusObserver(DateFormat theJobTimeFormat, boolean isJobTitleIncluded)
	{
	    this(System.out, theJobTimeFormat, isJobTitleIncluded);
	}

	public BasicPrintJobStatusObserver(PrintStream thePrintStream, boolean isJobTitleIncluded)
	{
	    // DateFormat.getTimeInstance puts the time of day in each prefix; passing a null format to
	    // the other constructor gives just "  >> ".
	    super(thePrintStream, DateFormat.getTimeInstance());
	    INCLUDE_JOB_TITLE = isJobTitleIncluded;
	}
	
	public BasicPrintJobStatusObserver(PrintStream thePrintStream, DateFormat theJobTimeFormat, 
		boolean isJobTitleIncluded)
	{
	    super(thePrintStream, theJobTimeFormat);
	    INCLUDE_JOB_TITLE = isJobTitleIncluded;
	}
    
	@Override
	public void statussedPrintJob(String thePrintJobTitle, String theStatusMsg)
	{
	    String		theMsg = null;
	    
	    // The status must be non-empty, since charAt(0) is read. For example, "\nDone" with title
	    // "Rpt" gives NL, INDENT, the prefix, then "Rpt - Done".
	    if (theStatusMsg.charAt(0) == '\n')
	    {
		if (INCLUDE_JOB_TITLE)
		    theMsg = SystemConstant.NL + INDENT + buildMsgPrefix() + thePrintJobTitle + " - " + 
			    theStatusMsg.substring(1);
		else
		    theMsg = SystemConstant.NL + INDENT + buildMsgPrefix() + theStatusMsg.substring(1);
	    }
	    else
	    {
		if (INCLUDE_JOB_TITLE)
		    theMsg = INDENT + buildMsgPrefix() + thePrintJobTitle + " - " + theStatusMsg;
		else
		    theMsg = INDENT + buildMsgPrefix() + theStatusMsg;
	    }
	    
	    // replaceAll treats "\n" as a regex matching each newline, so every remaining newline
	    // becomes the platform line separator.
	    if (theMsg.indexOf('\n') >= 0)
		theMsg = theMsg.replaceAll("\n", SystemConstant.NL);
	    
	    PRINT_STREAM.println(theMsg);
	}
}
