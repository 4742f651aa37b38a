/*
 * Collects several JpdfException instances into one exception so a diagnostic run can report all
 * the issues it found at once. Entries come in through the constructors or addJpdfException. The
 * message reports only their count. The aggregate counts as a warning only while no collected
 * entry reports itself critical, and the first critical entry in insertion order is exposed
 * separately.
 */
package jpdf.diagnostics;

import java.util.Vector;

public class JpdfDiagnosticsException extends JpdfException
{
	/**
	 * Keeps entries in the order they were added, which getFirstCriticalError depends on;
	 * duplicates are not filtered.
	 */
	private Vector JPDF_EXCEPTION_LIST = new Vector( 5 );
	
	public JpdfDiagnosticsException()
	{
		super();
	}

	public JpdfDiagnosticsException( Throwable theException )
	{
		// The throwable joins the list as a JpdfUnexpectedException, which does not override
		// isWarning and so is critical.
		this( new JpdfUnexpectedException( theException ) );
	}
	
	public JpdfDiagnosticsException( JpdfException theJpdfException )
	{
		super();
		
		addJpdfException( theJpdfException );
	}

	public void addJpdfException( JpdfException theJpdfException )
	{
		JPDF_EXCEPTION_LIST.add( theJpdfException );
	}

	public String getDetailedExplanation()
	{
		return( "The Diagnostic Analysis has identified " + getJpdfExceptionCount() + " issues." );
	}
	
	public JpdfException getFirstCriticalError()
	{
		JpdfException theFirstCriticalError = null;
		JpdfException theJpdfException = null;
		
		int theListSize = JPDF_EXCEPTION_LIST.size();
		
		for( int ii = 0; ii < theListSize; ii++ )
		{
			theJpdfException = (JpdfException) JPDF_EXCEPTION_LIST.elementAt( ii );
			
			if( ! theJpdfException.isWarning() )
			{
				theFirstCriticalError = theJpdfException;
				break;
			}
		}
		
		return( theFirstCriticalError );
	}
	
	public int getJpdfExceptionCount()
	{
		return( JPDF_EXCEPTION_LIST.size() );
	}
	
	public JpdfException[] getJpdfExceptionList()
	{
		return( (JpdfException[]) JPDF_EXCEPTION_LIST.toArray( new JpdfException[0] ) );
	}
	
	public String getMessage()
	{
		return( getDetailedExplanation() );
	}
	
	public boolean isWarning()
	{
		// With an empty list there is no critical error, so an aggregate with no entries reports
		// itself as a warning.
		if( getFirstCriticalError() == null )
			return( true );
		else
			return( false );
	}
}
