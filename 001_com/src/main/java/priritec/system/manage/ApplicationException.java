package priritec.system.manage;

/**
 * This is an application (or user)-level exception that is intended 
 * to provide system abort information suitable for display and logging, 
 * but abstracted away from the typically very technical output of individual 
 * system-level exceptions (e.g., any of the java.*.Exception classes or any 
 * of the org.xml.sax.*Exception classes. There is a point at which that latter 
 * type of exception information is not very useful for any but a very technical 
 * user (e.g., a system support or programming tech person). Therefore the 
 * ApplicationException provides this abstraction, while allowing as part of 
 * its information the root technical exception information if that is useful.
 * 
 */
public class ApplicationException extends Exception implements Diagnostic
{
	//=======================================================================
	// INSTANCE VARIABLES
	//=======================================================================
	
	// severity levels: warning, error and critical error
   protected static final int LOW_SEVERITY      = 0;

   /**
    * Level 0 is a warning, 1 an error; any other value, including 2, reads as critical in
    * getSeverityLabel and getTitle.
    */
   protected static final int MEDIUM_SEVERITY   = 1;

   protected static final int HIGH_SEVERITY     = 2;

	// the severity level of this exception
   protected final int SEVERITY_LEVEL;

   /**
    * May be null when built by a factory that takes no detailed explanation;
    * getDetailedExplanation then returns null.
    */
   protected final String DETAILED_EXPLANATION;


   //=======================================================================
   // CONSTRUCTOR(S)
   //=======================================================================

	protected ApplicationException(
		String theMessage, 
		String theDetailedExplanation,
		int    theSeverityLevel)
	{
		// The message becomes getMessage(); the detailed explanation is kept apart so a display
		// can show either.
		super (theMessage);
		SEVERITY_LEVEL        = theSeverityLevel;
		DETAILED_EXPLANATION = theDetailedExplanation;
		return;

	}   // END of ApplicationException(String,String,int)


	protected ApplicationException(
		Throwable theSourceThrowable,
		String    theMessage, 
		String    theDetailedExplanation,
		int    theSeverityLevel)
	{
		// The source throwable becomes the cause, so getCause() and chained stack traces still
		// reach the technical exception.
		super (theMessage, theSourceThrowable);
		SEVERITY_LEVEL        = theSeverityLevel;
		DETAILED_EXPLANATION = theDetailedExplanation;
		return;

	}   // END of ApplicationException(Throwable,String,String,int)


   //=======================================================================
   // STATIC METHOD(S)
   //=======================================================================

	// METHOD
	public static ApplicationException createCriticalError(
		String    theMessage)
		
	{
		// Critical errors carry HIGH_SEVERITY; the detailed explanation is left null.
		return  new ApplicationException(
			theMessage, 
			null,
			HIGH_SEVERITY);

	}   // END of createCriticalError(String)


	// METHOD
	public static ApplicationException createCriticalError(
		String    theMessage, 
		String    theDetailedExplanation)
		
	{
		return  new ApplicationException(
			theMessage, 
			theDetailedExplanation, 
			HIGH_SEVERITY);

	}   // END of createCriticalError(String,String)


	// METHOD
	public static ApplicationException createCriticalError(
		Throwable theSourceThrowable,
		String    theMessage)
		
	{
		return  new ApplicationException(
			theSourceThrowable, 
			theMessage, 
			null,
			HIGH_SEVERITY);

	}   // END of createCriticalError(Throwable,String)


	// METHOD
	public static ApplicationException createCriticalError(
		Throwable theSourceThrowable,
		String    theMessage, 
		String    theDetailedExplanation)
		
	{
		return  new ApplicationException(
			theSourceThrowable, 
			theMessage, 
			theDetailedExplanation, 
			HIGH_SEVERITY);

	}   // END of createCriticalError(Throwable,String,String)

	// METHOD
	public static ApplicationException createError(
		String    theMessage)
		
	{
		// Plain errors carry MEDIUM_SEVERITY; the detailed explanation is left null.
		return  new ApplicationException(
			theMessage, 
			null,
			MEDIUM_SEVERITY);

	}   // END of createError(String)


	// METHOD
	public static ApplicationException createError(
		String    theMessage, 
		String    theDetailedExplanation)
		
	{
		return  new ApplicationException(
			theMessage, 
			theDetailedExplanation, 
			MEDIUM_SEVERITY);

	}   // END of createError(String,String)


	// METHOD
	public static ApplicationException createError(
		Throwable theSourceThrowable,
		String    theMessage)
		
	{
		return  new ApplicationException(
			theSourceThrowable, 
			theMessage, 
			null,
			MEDIUM_SEVERITY);

	}   // END of createError(Throwable,String)


	// METHOD
	public static ApplicationException createError(
		Throwable theSourceThrowable,
		String    theMessage, 
		String    theDetailedExplanation)
		
	{
		return  new ApplicationException(
			theSourceThrowable, 
			theMessage, 
			theDetailedExplanation, 
			MEDIUM_SEVERITY);

	}   // END of createError(Throwable,String,String)

	// METHOD
	public static ApplicationException createWarning(
		String    theMessage)
		
	{
		// Warnings carry LOW_SEVERITY; the detailed explanation is left null.
		return  new ApplicationException(
			theMessage, 
			null,
			LOW_SEVERITY);

	}   // END of createWarning(String)


	// METHOD
	public static ApplicationException createWarning(
		String    theMessage, 
		String    theDetailedExplanation)
		
	{
		return  new ApplicationException(
			theMessage, 
			theDetailedExplanation, 
			LOW_SEVERITY);

	}   // END of createWarning(String,String)


	// METHOD
	public static ApplicationException createWarning(
		Throwable theSourceThrowable,
		String    theMessage)
		
	{
		return  new ApplicationException(
			theSourceThrowable, 
			theMessage, 
			null,
			LOW_SEVERITY);

	}   // END of createWarning(Throwable,String)


	// METHOD
	public static ApplicationException createWarning(
		Throwable theSourceThrowable,
		String    theMessage, 
		String    theDetailedExplanation)
		
	{
		return  new ApplicationException(
			theSourceThrowable, 
			theMessage, 
			theDetailedExplanation, 
			LOW_SEVERITY);

	}   // END of createWarning(Throwable,String,String)

	//---------------------------------------------------------
	// METHOD
	//---------------------------------------------------------

	// This method returns the detailed explanation associated with this Throwable.
	@Override
	public String getDetailedExplanation() 

	{
		return DETAILED_EXPLANATION;
		
	}  // END of getDetailedExplanation()
	

	// This method returns the detailed explanation, optionally followed
	// by up to theMaxTraceLength lines of the stack trace.
	@Override
	public String getDetailedExplanation(boolean isWithTrace, int theMaxTraceLength) 

	{
		StackTraceElement[] theTrace     = null;
		StringBuffer        theBuffer    = null;
		String              getDetailedExplanation = DETAILED_EXPLANATION;
		// Starts at the requested maximum and is clipped below to the real trace length, so the
		// loop never reads past the array.
		int                 theDepth     = theMaxTraceLength;
		
		if (isWithTrace)
		{
			// retrieve the stack trace as an array for this exception            
			theTrace         = this.getStackTrace();
			// A negative maximum leaves theDepth negative; the loop then adds no lines, and the
			// StringBuffer capacity is negative.
			if (theTrace.length < theMaxTraceLength) theDepth = theTrace.length;
			 
			// construct the output buffer
			theBuffer = new StringBuffer(50 * theDepth);
			           
			for (int ii=0; ii<theDepth; ii++)
			{
				// Each frame goes on its own line with a "  >" prefix, after the explanation text.
				theBuffer.append("\n  >" + theTrace[ii].toString());
			}

			// With a null explanation, string concatenation gives "null" followed by the trace
			// lines.
			getDetailedExplanation += theBuffer.toString();
			
		} // END of if there is a trace to get

		return getDetailedExplanation;
		
	}  // END of getDetailedExplanation(boolean,int)


   /**
    * returns the severity of this error.
    */
   public String getSeverityLabel()
   {
	   String theSeverityLabel = null;
	   		
		// Any level other than 0 or 1 falls through to "critical error".
		if (SEVERITY_LEVEL == LOW_SEVERITY) 
			theSeverityLabel = "warning";
		else if (SEVERITY_LEVEL == MEDIUM_SEVERITY) 
			theSeverityLabel = "error";
	    else
			theSeverityLabel = "critical error";
			   			
		return theSeverityLabel;
			
   } // END of getSeverityLabel()


	/**
	 * Non-application throwables get a generic title so callers can label any Throwable.
	 */
	public static String getThrowableTitle(Throwable theThrowable)
	{
		String theTitle = null;
		
		if (theThrowable instanceof ApplicationException)
		{
			theTitle = ((ApplicationException) theThrowable).getTitle();
		}
		else
		{
			// presumably is a system error
			theTitle = "System Exception";
		}
		
		return theTitle;
		
	} // END of getThrowableTitle()


	public static String getThrowableType(Throwable theThrowable)
	{
		String theType = null;
		ApplicationException theApplicationError = null;
		
		if (theThrowable instanceof ApplicationException)
		{
			theType = 
				"Application Exception (" + 
   				((ApplicationException) theThrowable).getSeverityLabel() +
   				")";
		}
		else
		{
			// A null throwable reaches this branch and throws NullPointerException.
			theType = theThrowable.getClass().getName();
		}
		
		return theType;
		
	} // END of getThrowableType()


   /**
    * returns this title as a String.
    */
   @Override
   public String getTitle()
   {
	   String theTitle = null;
   		
	   // Checks warning then error; everything else is titled critical, matching getSeverityLabel.
	   if (isWarning()) 
			theTitle = "Application Warning";
	   else if (isError()) 
			theTitle = "Application Error";
	   else
			theTitle = "Critical Application Error";
			   			
	   return theTitle;
			
   } // END of getTitle()


   /**
    * is this a critical error.
    */
   public boolean isCriticalError()
   {
	   if (SEVERITY_LEVEL == HIGH_SEVERITY) return true;
		   			
	   return false;
			
   } // END of isCriticalError()


   /**
    * is this only an error.
    */
   public boolean isError()
   {
	   if (SEVERITY_LEVEL == MEDIUM_SEVERITY) return true;
		   			
	   return false;
			
   } // END of isError()


   /**
    * is this a warning message.
    */
   @Override
   public boolean isWarning()
   {
	   if (SEVERITY_LEVEL == LOW_SEVERITY) return true;
		   			
	   return false;
			
   } // END of isWarning()


}  // END of Class ApplicationException
