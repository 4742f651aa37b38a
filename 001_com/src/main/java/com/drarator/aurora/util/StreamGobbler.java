/*
 * Runs as a thread that reads an input stream line by line and copies each kept line to one or
 * more print streams, optionally adding a time stamp and a type label. run drives the work. Each
 * line first passes skipLine, which drops empty lines and configured prefixes. The first twenty
 * kept lines then go through checkForStartupError, which gathers startup failure text that
 * getStartupError returns. Skip prefixes are read by run on its own thread, so they take reliable
 * effect only when set before start.
 */
package com.drarator.aurora.util;

import com.google.common.base.Joiner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamGobbler extends Thread
{
	public static long MAX_LINES_IN_LOG = 40314800;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(StreamGobbler.class);
	
    protected InputStream is;
    protected String type;
    /**
     * Destinations in write order; the time stamp is never written to the first one.
     */
    protected PrintStream[] outStream;
    protected boolean showPrefix = true;
    protected boolean showTime = true;
    /**
     * A one-element set is stored in _skipPrefix instead, and skipLine tests that first.
     */
    protected Set<String> _skipPrefixes = null;
    protected String _skipPrefix = null;
    
    /**
     * Stays null until a marker line is seen; after that it holds the marker line and each later
     * checked line.
     */
    protected String _startupError;

    /**
     * Number of lines written to the output streams
     */
    protected long _linesTransferred = 0;
    
    public StreamGobbler(InputStream is, String type)
    {
        // Sends every kept line to System.out only.
        this(is, type, System.out);
    }

    public StreamGobbler(InputStream is, String type, PrintStream outStream)
    {
    	PrintStream[] streams = { outStream };
        init(is, type, streams);
    }

    /**
     * With showPrefix false the type label is left out, but "> " still follows a time stamp.
     */
    public StreamGobbler(InputStream is, String type, PrintStream[] outStreams, boolean showPrefix)
    {
    	init(is, type, outStreams);
        this.showPrefix = showPrefix;
    }

    public void setSkipPrefixes(Set<String> skipPrefixes)
    {
    	// A single prefix goes into _skipPrefix and leaves _skipPrefixes as it was; any other set
    	// replaces _skipPrefixes.
    	if(skipPrefixes != null && skipPrefixes.size() == 1)
    	{
    		_skipPrefix = skipPrefixes.iterator().next();
    		System.out.println("Setting skip prefix to " + _skipPrefix);
    	}
    	else
    	{
    		_skipPrefixes = skipPrefixes;
    		System.out.println("Setting skip prefixes to " + Joiner.on(", ").join(_skipPrefixes));
    	}
    }
    
    public String getStartupError()
    {
    	return _startupError;
    }
    
    protected void init(InputStream is, String type, PrintStream[] outStream)
    {
        this.outStream = outStream;
        this.is = is;
        this.type = type;
        
        // Lowest priority, so copying output yields to other threads.
        this.setPriority(MIN_PRIORITY);
    }

    /**
     * Set the _startupError member variable if this has an obvious startup error
     */
    protected void checkForStartupError(String line)
    {
    	// Either marker phrase starts a fresh error text, and each later line passed in is
    	// appended after a newline.
    	if(line.contains("Error occurred during initialization") 
    	|| line.contains("Could not create the Java Virtual Machine"))
    	{
    		_startupError = line;
    	}
    	else if(_startupError != null)
    	{
    		_startupError += "\n" + line;
    	}
    }
    
    /**
     * Returns true if the line should not be printed
     */
    protected boolean skipLine(String line)
    {
    	// Empty lines are always dropped before any prefix test, which also keeps run's charAt(0)
    	// from failing.
    	if(line.length() == 0)
    	{
    		return true;
    	}
    	
    	if(_skipPrefixes == null && _skipPrefix == null)
    	{
    		return false;
    	}
    	
    	if(_skipPrefix != null)
    	{
    		return line.startsWith(_skipPrefix);
    	}
    	else if(_skipPrefixes != null)
    	{
    		for(String prefix : _skipPrefixes)
    		{
    			if(line.startsWith(prefix))
    			{
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
    @Override
    public void run()
    {
        boolean showSentinel = false;
        // A line starting with this character is written only to the first stream.
        char sentinel = 0xb0;
        
        try
        {
			int counter=0;
			// Counted after skipLine, so skipped lines do not use up the twenty-line window.
			int numLinesToCheckForStartupError = 20;
        	
        	InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            boolean firstOnly = false;
            // Stays true until the current line's first stream is written, keeping the time stamp
            // off that stream.
            boolean firstStream = true;
            while((line = br.readLine()) != null)
            {
            	if(skipLine(line))
            	{
            		continue;
            	}
            	
            	if(counter < numLinesToCheckForStartupError)
            	{
            		checkForStartupError(line);
            	}
            	counter++;
            	_linesTransferred++;
            	firstOnly = (line.charAt(0) == sentinel);
            	for(PrintStream stream : outStream)
            	{                
            		boolean printedTime = false;
                    if(showSentinel && showPrefix)
                        stream.print(sentinel);
                    // With two streams and type "OUT", stream 0 gets "OUT > text" and stream 1
                    // gets the formatted time, then "OUT > text".
                    if(showTime && !firstStream)
                    {
                    	ShaiCalendar now = new ShaiCalendar(true, true);
                    	stream.print(now.format("yyyy-MM-dd HH:mm.ss "));
                    	printedTime = true;
                    }
                    if(showPrefix)
                    	stream.print(type + " ");
                    if(showPrefix || printedTime)
                    	stream.print("> ");
                    
                    stream.println(line);
                    firstStream = false;
                    
                    if(firstOnly)
                    	break;
            	}
            	
                // Reset for the next line, because the loop above leaves it false.
                firstStream = true;
            }
        }
        catch(IOException ioe)
        {
        	// A read failure ends the loop; it is logged and the thread finishes.
        	LOGGER.error("Unexpected exception", ioe);
        }
    }
    
    /**
     * Writes the line unchanged to every stream, with no skip test, time or label, and does not
     * count it in _linesTransferred.
     */
    protected void writeToLogs(String line)
    {
        for(PrintStream stream : outStream)
            stream.println(line);
    }
}
