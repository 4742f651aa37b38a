/*
 * Version handler that marks itself as back end when constructed and prints the start and end
 * version descriptions before each conversion. Otherwise it defers to VersionHandler, both for the
 * conversion itself and for building the sequence of versioning steps.
 */
package com.drarator.aurora.filing.filer.conversions;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.filer.VersionHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class ScaVersionHandler extends VersionHandler
{

	public ScaVersionHandler(String domain, String defaultPackage)
	{
		super(domain, defaultPackage);
		setBackEnd(true);
	}
	
	@Override
	public void tryConversion(VersioningInfo version, String fileDescription, InputStream instream,
			OutputStream outstream, Map<String, String> conversionFilePackages) throws FileConversionException
	{
		// The success flag is set to true before delegating, so its final value depends on what
		// the superclass conversion does.
		_versioningSucceeded = true;
		System.out.println("Converting " + fileDescription + ": " +
		    getVersionDescription(version.getStartState()) + " -> " +
		    getVersionDescription(version.getEndState()));
		super.tryConversion(version, fileDescription, instream, outstream, conversionFilePackages);
	}

	@Override
	protected List<VersioningInfo> getVersioningSequence(String fileDescription, Map<String, String> currVersion,
														 Map<String, String> targetVersion) throws FileConversionException
	{
		return super.getVersioningSequence(fileDescription, currVersion, targetVersion);
	}

}
