/*
 * Abstract base for the framework's checked exceptions, implementing Diagnostic so each one
 * supplies a title, a detailed explanation, and warning and localization flags. Subclasses
 * override isWarning, isLocalized or getDetailedExplanation, and the title follows from isWarning.
 * The static helpers render a stack trace as HTML lines for the tracing form of the explanation.
 */
package jpdf.diagnostics;

import priritec.system.manage.Diagnostic;

public abstract class JpdfException extends Exception implements Diagnostic
{
	public JpdfException()
	{
		super();
	}

	public JpdfException( String theMessage )
	{
		super( theMessage );
	}

	public JpdfException( String theMessage, Throwable theCause )
	{
		super( theMessage, theCause );
	}

	public String getDetailedExplanation()
	{
		return( getMessage() );
	}

	public String getDetailedExplanation( boolean isWithTrace, int theMaxTraceLength )
	{
		String theExplanation = getDetailedExplanation();

		// The trace appended here is of this exception itself; JpdfUnexpectedException overrides
		// the method to show its cause's frames instead.
		if( isWithTrace )
			theExplanation += "<HR><CODE>" + getExceptionTraceHtml( this, theMaxTraceLength ) + "</CODE>";

		return( theExplanation );
	}

	public String getTitle()
	{
		return( (isWarning())? "System Warning": "System Critical Error" );
	}

	public boolean isLocalized()
	{
		return( false );
	}

	public boolean isWarning()
	{
		return( false );
	}
	
    protected static String getExceptionTraceHtml( Throwable theException )
    {
    	return( getExceptionTraceHtml( theException, 999 ) );
    }

    protected static String getExceptionTraceHtml( Throwable theException, int theMaxLength )
    {
        StackTraceElement[] theStackTrace = theException.getStackTrace();
        StringBuffer theMessage = null;
        int theLength;

        // Caps the frame count; for example, 30 frames with a limit of 10 print 10 lines plus a
        // line reading "... 20 more".
        theLength = Math.min( theStackTrace.length, theMaxLength );

        // Capacity estimate of about 100 characters per printed frame.
        theMessage = new StringBuffer( 100 * theLength );

        for( int ii = 0; ii < theLength; ii++ )
        	theMessage.append( "<BR>&nbsp;&nbsp;&nbsp;&nbsp;" + theStackTrace[ ii ].toString() );

        if( theLength < theStackTrace.length )
        	theMessage.append( "<BR>&nbsp;&nbsp;&nbsp;&nbsp;... " + ( theStackTrace.length - theLength ) + " more" );

        return( theMessage.toString() );
    }

    protected static StackTraceElement getExceptionTraceLastElement( Throwable theException )
    {
        StackTraceElement[] theStackTrace = theException.getStackTrace();
        // Index 0 is the frame where the exception was created; null is returned when no frames
        // were recorded.
        return( (theStackTrace.length > 0)? theStackTrace[ 0 ]: null );
    }
}
