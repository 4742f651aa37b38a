/*
 * Keeps one static map from string ids to comparison files, shared by every caller in the process,
 * along with two stream helpers. saveToTemporaryFile copies a stream into a file named by the id
 * inside a temporary directory and returns that file. saveFileToStream copies a file's bytes into
 * a stream the caller supplies.
 */
package com.drarator.aurora.testframework;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.drarator.aurora.filing.TemporaryDirectoryManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of files used for test comparison and their "pretty"
 * aliases.
 * @see TestDefinition
 */
public class CmpFileRegistry
{
    private static final TemporaryDirectoryManager TEMPORARY_DIR_MANAGER = new TemporaryDirectoryManager("aurora_tester");
    
    /**
     * The map is unsynchronized. Setting an existing id replaces its file, and getFileLocation
     * returns null for an unknown id.
     */
    private static final Map<String,File> _fileMap = new HashMap<String,File>();
    
    
    public static void clear()
    {
    	_fileMap.clear();
    }
    
    public static File getFileLocation(String id)
    {
    	return _fileMap.get(id);
    }
    
    public static void setFileLocation(String id, File location)
    {
    	_fileMap.put(id, location);
    }
    
    
    public static Collection<String> getFileIds()
    {
    	// This is the live key view, so later set or clear calls show through it.
    	return _fileMap.keySet();
    }
    
    
    public static File saveToTemporaryFile(InputStream in, String fileId) throws IOException
    {
    	Closer closer = Closer.create();
    	
    	try
    	{
	    	File temporaryDir = TEMPORARY_DIR_MANAGER.createTemporaryDirectory();
	    	File outFile = new File(temporaryDir, fileId);
	    	// Only the file stream is registered with the closer; the caller's input stream stays
	    	// open.
	    	OutputStream out = closer.register(new FileOutputStream(outFile));
	    	ByteStreams.copy(in, out);
	    	return outFile;
    	} 
    	finally 
    	{
	    	closer.close();
    	}
    }
    
    
    public static void saveFileToStream(File inFile, OutputStream out) throws IOException
    {
    	Closer closer = Closer.create();
    	
    	try
    	{
	    	// Only the input file is closed by the closer; the caller keeps ownership of out.
	    	InputStream in = closer.register(new BufferedInputStream(new FileInputStream(inFile)));
	    	ByteStreams.copy(in, out);
    	}
    	finally
    	{
	    	closer.close();
    	}
    }
    
}
