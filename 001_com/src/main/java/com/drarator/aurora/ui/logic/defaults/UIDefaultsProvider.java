package com.drarator.aurora.ui.logic.defaults;

import com.drarator.aurora.filing.filer.FileConversionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implemented by components that support saving and loading of default files.
 * Several providers are saved together as entries of a single zip file.
 */
public interface UIDefaultsProvider<T> {
	/**
	 * Name of this provider's entry within the user defaults zip file.
	 */
	public String getRelativeFileName();
	
	/**
	 * Used when the user zip has no entry for this provider; null means there is no fallback.
	 */
	public String getFallbackFileName();
	
	public String getTabTitle();
	
	/**
	 * fileDescription names the source only for messages.
	 */
	public T read(String fileDescription, InputStream stream) throws IOException, FileConversionException, ClassNotFoundException;
	
	public void write(OutputStream stream) throws IOException;
}
