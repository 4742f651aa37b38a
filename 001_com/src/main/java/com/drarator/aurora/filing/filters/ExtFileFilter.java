/*
 * A Swing file chooser filter that accepts every directory and any file whose name suffix, from
 * the last dot and lowercased, is in the extension set. Stored extensions are compared as given,
 * so they match only when written lowercase with their leading dot, such as ".txt".
 */
package com.drarator.aurora.filing.filters;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * Filters files by extensions.
 */
public class ExtFileFilter extends FileFilter {

	protected final Set<String> _extensions = new HashSet<String>();
	protected String _description;

	public ExtFileFilter(String extension) {
		this._extensions.add(extension);
		this._description = extension + " Files";
	}
	
	public ExtFileFilter(String extension ,String description) {
		this._extensions.add(extension);
		this._description = description;
	}
	
	public ExtFileFilter(Collection<String> extensions ,String description ) {
		this._extensions.addAll(extensions);
		this._description = description;
	}
	
	public Set<String> getExtensionOptions(){
		return _extensions;
	}
	
	public String getExtension(){
		if(_extensions.size()==0){
			return null;
		}else {
			// With several extensions this returns whichever one the HashSet yields first, which
			// is not necessarily the first one added.
			return _extensions.iterator().next();
		}
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		String extension = getExtension(f);
		return _extensions.contains(extension);
	}

	/*
	 * Get the extension of a file.
	 */
	private static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i != -1) {
			// The dot is kept and the case is folded, so "Report.TXT" gives ".txt". A name with no
			// dot gives null.
			ext = s.substring(i).toLowerCase();
		}

		return ext;
	}

	@Override
	public String getDescription() {
		return _description;
	}

}
