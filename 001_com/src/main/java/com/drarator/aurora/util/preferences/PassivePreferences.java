package com.drarator.aurora.util.preferences;

import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.RecentFile;

import java.awt.Rectangle;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * PassivePreferences is a collection of user preferences that are never accessed by the user directly via an editor.
 * Their setting is done implicitly by the workings of the application as the user works.
 */
public class PassivePreferences implements Externalizable {

	public PassivePreferences() {

	}

	/**
	 * Provides a way for the client to access the collection aggregated by the class
	 * @return ordered list of recently used filenames
	 */
	public List<RecentFile> getRecentFiles(){
		// Returns the live list, so callers' edits change the stored preferences directly.
		return _recentFiles;
	}
	
	/**
	 * Allows the client to specify the recently used filenames
	 * @param filenames
	 */
	public void setRecentFiles(List<RecentFile> filenames){
		// Stores the given list itself, not a copy; NUM_RECENT_FILES is not enforced here.
		_recentFiles = filenames;
	}

	/**
	 * Returns the default directory stored for the file type named by parameter 'fileType'
	 * @param fileType
	 */
	public String getDefaultDirectory(String fileType){
		// Returns null when no directory has been stored for the type.
		return _defaultDirectories.get(fileType);
	}
	
	/**
	 * Allows client to store a default directory for the file type named by parameter 'fileType'
	 * @param fileType
	 */
	public void setDefaultDirectory(String fileType,String dir){
		_defaultDirectories.put(fileType, dir);
	}
	
	/**
	 * Allows client to store window bounds for later restoration 
	 * @param bounds
	 */
	public void setWindowBounds(Rectangle bounds) {
		this._windowBounds = bounds;
	}

	public Rectangle getWindowBounds() {
		// Null until set or restored from a stream.
		return _windowBounds;
	}
	
	/**
	 * Allows client to store if the window is maximized for later restoration 
	 */
	public void setMaximized(boolean maximized) {
		this._maximized = maximized;
	}

	public boolean isMaximized() {
		return _maximized;
	}
	

	/**
	 * Intended upper bound of the recent files list; this class does not apply it.
	 */
	public static final int NUM_RECENT_FILES = 5;
	public void writeExternal(ObjectOutput out) throws IOException{
        // The field order here is the stream format: recent files, directories, bounds, maximized
        // flag; readExternal reads it back in the same order.
        out.writeObject(_recentFiles);
        out.writeObject(_defaultDirectories);
        out.writeObject(_windowBounds);
        out.writeBoolean( _maximized);
	}
	
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException{
			_recentFiles = (List<RecentFile>)in.readObject();
			_defaultDirectories = (Map<String,String>)in.readObject();
			_windowBounds = (Rectangle)in.readObject();
			_maximized = in.readBoolean();
	}
	
	/**
	 * A list of the last few files the user has selected
	 */
	protected List<RecentFile> _recentFiles = new LinkedList<RecentFile>();

	/**
	 * Specifies default directories for different types of files.
	 */	
	protected Map<String,String> _defaultDirectories = Maps.newHashMap();

	private Rectangle _windowBounds;
	private boolean _maximized;
	private static final long serialVersionUID = -8006836360296418516L;
	
}
