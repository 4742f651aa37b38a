package com.drarator.aurora.filing.filters;

import com.drarator.aurora.filing.filer.FileManager;

/**
 * Accepts the application's own data files, those with the extension FileManager.EXT (as it is
 * when the filter is created), and directories.
 */
public class AuroraFileFilter extends ExtFileFilter {

	/**
	 * FileManager.EXT is read only here, so a later change to it is not seen.
	 */
	public AuroraFileFilter() {
		// Passed with its leading dot to match what getExtension(File) returns.
		super("." + FileManager.EXT, "Aurora files (*." + FileManager.EXT + ")");
	}

}
