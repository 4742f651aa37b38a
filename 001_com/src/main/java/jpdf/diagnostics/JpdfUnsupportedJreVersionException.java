/*
 * Initialization error for a JVM older than the minimum version. isJreVersionSupported lets
 * callers test the running JVM, and the detailed explanation adds the running VM's version
 * property.
 */
package jpdf.diagnostics;

import priritec.system.utility.SystemUtility;

public class JpdfUnsupportedJreVersionException extends JpdfInitializationException
{
	/**
	 * Used both in the messages and in the version check, so changing it updates both together.
	 */
	private static final float MINIMUM_JRE_VERSION = 1.4f;
	
	public JpdfUnsupportedJreVersionException()
	{
		super( "The JPDF requires JRE version " + MINIMUM_JRE_VERSION + " or greater." );
	}

	public String getDetailedExplanation()
	{
		return( "The JPDF (Java Print Dialog Framework) requires JRE (Java Runtime Environment) version "
		      + MINIMUM_JRE_VERSION
		      + " or greater.\nThe executing JRE Version is: " + System.getProperty( "java.vm.version" ) );
	}
	
	public static boolean isJreVersionSupported()
	{
		return( SystemUtility.isVmVersionOrLater( MINIMUM_JRE_VERSION ) );
	}
}
