/*
 * Warning whose message is read from the localized resource key for insufficient page space, so
 * isLocalized reports true.
 */
package jpdf.diagnostics;

import jpdf.manage.ResourceAdministrator;

public class JpdfNotEnoughPageSpaceException extends JpdfException
{
	public JpdfNotEnoughPageSpaceException()
	{
		super( ResourceAdministrator.getLocalizedString( "msg.notEnoughPageSpace" ) );
	}

	public boolean isLocalized()
	{
		return( true );
	}
	
	public boolean isWarning()
	{
		return( true );
	}
}
