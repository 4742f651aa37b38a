/*
 * Groups several FileConverters so that cleanup on the group first cleans up each member in
 * collection order and then runs its own inherited cleanup.
 */
package com.drarator.aurora.filing.filer.conversions;

import java.util.Collection;

/**
 *
 * A MetaFileConverter is made up of multiple FileConverters.
 *
 */
public class MetaFileConverter extends FileConverter {

	Collection<FileConverter> _fileConverters;

	public MetaFileConverter(Collection<FileConverter> fileConverters)
	{
		_fileConverters = fileConverters;
	}

	@Override
	protected void cleanup()
	{
		for (FileConverter converter : _fileConverters)
			converter.cleanup();
		super.cleanup();
	}
}
