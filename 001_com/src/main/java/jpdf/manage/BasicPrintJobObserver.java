package jpdf.manage;

import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.text.DateFormat;

import javax.print.PrintService;

import priritec.system.constant.SystemConstant;

/**
 * Logs print job submission and completion to a PrintStream. By default it writes to System.out
 * with the default time format.
 */
public class BasicPrintJobObserver extends AbstractEventLogger implements PrintJobObserver
{
    // Constructors.
	public BasicPrintJobObserver()
	{
	    this(System.out);
	}
	
	public BasicPrintJobObserver(DateFormat theJobTimeFormat)
	{
	    this(System.out, theJobTimeFormat);
	}
	
	public BasicPrintJobObserver(PrintStream thePrintStream)
	{
	    // Uses the default locale's time format, so each line gets a time prefix.
	    super(thePrintStream, DateFormat.getTimeInstance());
	}
	
	/**
	 * This constructor creates a EventLogger that will log messages to the
	 * specified PrintStream.
	 * @param thePrintStream The PrintStream to receive event logging messages.
	 */
	public BasicPrintJobObserver(PrintStream thePrintStream, DateFormat theJobTimeFormat) 
	{
	    super(thePrintStream, theJobTimeFormat);
	}
    
	@Override
	public void finishedPrintJob(PrintService thePrintService, URI theDestinationUri, 
	    String thePrintJobTitle, boolean isSuccessful, String theCompletionMsg)
	{
	    String      theMsg = null;
	    String	theDestinationMsg = null;
	    
	    theDestinationMsg = buildDestinationMsg(thePrintService, theDestinationUri);
	    // Produces two lines: the completion message and job title, then the destination indented
	    // by two tabs.
	    theMsg = theCompletionMsg + ": " + thePrintJobTitle + SystemConstant.NL +
			 "\t\t" + theDestinationMsg + SystemConstant.NL;
	    writePrintJobMessage(theMsg, false);
	}
    
	@Override
	public void submittedPrintJob(PrintService thePrintService, URI theDestinationUri, 
		String thePrintJobTitle, boolean isTestPrintJob)
	{
	    String	theMsg = null;
	    
	    // The separator is printed straight to the stream, without the time prefix, to mark the
	    // start of each job in the log.
	    theMsg = SystemConstant.NL + 
		     "=============================================" + SystemConstant.NL;
	    PRINT_STREAM.println(theMsg);
	    theMsg = PrintJobAdministrator.getStartingJobMsg() + ": " + thePrintJobTitle;
	    writePrintJobMessage(theMsg, true);
	}
    
    // Other Methods.
	protected String buildDestinationMsg(PrintService thePrintService, URI theDestinationUri)
	{
	    String			theDestinationMsg = "";
	    
	    // A null URI means the job went to a printer, so the service name is reported. A "file"
	    // URI is shown as a local path; any other URI is shown as is. The scheme comparison
	    // ignores case.
	    if (theDestinationUri == null)
		theDestinationMsg = PrintJobAdministrator.getPrinterMsg() + "" + 
					thePrintService.getName();
	    else if (theDestinationUri.getScheme().equalsIgnoreCase("file"))
		theDestinationMsg = PrintJobAdministrator.getDestinationMsg() + "" +
				    new File(theDestinationUri);
	    else
		theDestinationMsg = PrintJobAdministrator.getDestinationMsg() +
				    theDestinationUri;
	    
	    return theDestinationMsg;
	}
    
	/**
	 * This method displays a printing job message.  It will be 
	 * called for the following events:
	 * <UL>
	 * <LI> The print job is being submitted.
	 * <LI> The print job has completed -- either successfully
	 *      or unsuccessfully.
	 * </UL>
	 * <P>
	 * This method may be overridden by subclasses to provide specialized message
	 * display.  The default implementation very simplistic, it just displays the
	 * message using the <CODE>writePrintJobMessage</CODE> method.
	 * @param theJobMessage The print job message (i.e., the information which
	 *			is to be displayed to the end-user).
	 * @param isJobSubmittedMessage If true then this message is being displayed
	 *			just prior to the print job being submitted to the 
	 *			printing system (i.e., before the print job actually
	 *			starts).  If false, then the job has just completed 
	 *			(successfully or unsuccessfully).
	 */
	protected void displayPrintJobMessage(String theJobMessage, boolean isJobSubmittedMessage)
	{
	    // By default this only delegates to writePrintJobMessage. Subclasses may override it.
	    writePrintJobMessage(theJobMessage, isJobSubmittedMessage);
	}
    
	/**
	 * This method writes a printing job message to the logger's print stream.  
	 * It will be called for the following events:
	 * <UL>
	 * <LI> The print job is being submitted.
	 * <LI> The print job has completed -- either successfully
	 *      or unsuccessfully.
	 * </UL>
	 * <P>
	 * This method may be overridden by subclasses to implement an alternate
	 * message display (e.g., display the message on a GUI component).  The
	 * default implementation just writes the message to the print stream.
	 * @param theJobMessage The print job message (i.e., the information which
	 *			is to be displayed to the end-user).
	 * @param isJobSubmittedMessage If true then this message is being displayed
	 *			just prior to the print job being submitted to the 
	 *			printing system (i.e., before the print job actually
	 *			starts).  If false, then the job has just completed 
	 *			(successfully or unsuccessfully).
	 */
	protected void writePrintJobMessage(String theJobMessage, boolean isJobSubmittedMessage)
	{
	    String      theMsg = null;
	    
	    theMsg = buildMsgPrefix() + theJobMessage;
	    PRINT_STREAM.println(theMsg);
	}
}
