/*
 * Exception raised when a file cannot be converted between two versions; the message names the
 * file and both versions, which also stay readable through getters.
 */
package com.drarator.aurora.filing.filer;

import com.drarator.aurora.AuroraException;

public class FileConversionException extends AuroraException
{
	private static final long serialVersionUID = -4289364338469742399L;

	private final String _filename;
	private final String _currentVersion;
	private final String _targetVersion;
	/**
	 * For example, ("gui", "39", "41") gives "Could not convert gui file from version 39 to
	 * version 41".
	 */
	public FileConversionException(String filename, String currentVersion, String targetVersion)
	{
		super(String.format("Could not convert %s file from version %s to version %s",
				filename, currentVersion, targetVersion));
		_filename = filename;
		_currentVersion = currentVersion;
		_targetVersion = targetVersion;
	}
	public String getFilename()
	{
		return _filename;
	}
	public String getCurrentVersion()
	{
		return _currentVersion;
	}
	public String getTargetVersion()
	{
		return _targetVersion;
	}
}
