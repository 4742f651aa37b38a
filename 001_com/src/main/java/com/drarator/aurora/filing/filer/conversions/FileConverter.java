/*
 * Converts a serialized stream by reading every top-level object, letting registered Convertible
 * objects adjust themselves, then writing the same roots back out in their original order. convert
 * creates fresh lists, runs read, doConversion and write in that order, and then calls cleanup.
 * The name map and the convertible list are static, so they are shared by all instances and one
 * conversion must finish before the next starts.
 */
package com.drarator.aurora.filing.filer.conversions;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConverter {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileConverter.class);

	public static boolean DEBUG_CONVERSION = false;
	/**
	 * When set, the start/end conversion messages are not logged.
	 */
	public static boolean MASS_CONVERSION = false;

	public static interface Convertible
	{
		default void manipulateSavedInfo() {};
	}

	/**
	 * Set by every convert call and not cleared by cleanup, so it keeps the last map passed in.
	 */
	protected static NameMap _currentNameMap;
	
	protected static ArrayList<Object> _convertibles;
	protected ArrayList<Object> _roots;
	
	public static void addConvertible(Convertible newEl)
	{
		// Works only while a conversion is running, because the list is null before the first
		// convert and again after cleanup.
		_convertibles.add(newEl);
	}
	
	public void augmentNameMappings(NameMap nameMap)
	{
		//subclasses add addToConversionName and addFromConversionName lines here
	}
	
	protected void addToConversionName(NameMap nameMap, String realName, String convName)
	{
		nameMap.addToConversionName(realName, convName);
	}
	
	protected void addFromConversionName(NameMap nameMap, String convName, String realName)
	{
		nameMap.addFromConversionName(convName, realName);
	}
	
	public void convert(ObjectInputStream inputStream, ObjectOutputStream outputStream, NameMap versioningNameMap)
	{
		_currentNameMap = versioningNameMap;
		
		_convertibles = new ArrayList<Object>();
		_roots = new ArrayList<Object>();
		
		if (!MASS_CONVERSION)
			LOGGER.info("Starting conversion");

		read(inputStream);
		doConversion();
		write(outputStream);

		if (!MASS_CONVERSION)
			LOGGER.info("Done conversion");
		
		// Reached only when no exception escapes, so a failed conversion leaves both lists in
		// place.
		cleanup(); // for subclasses
	}

	protected void cleanup()
	{
		_convertibles = null;
		_roots = null;
	}
	
	protected void read(ObjectInputStream inputStream)
	{
		try
		{
			// The loop ends only by exception, and an EOFException is the normal end of the
			// stream.
			while (true)
			{
				Object curr;
				try {
					curr = inputStream.readObject();
					_roots.add(curr);					
				} catch (OptionalDataException ode) {
					// A length of 4 means one int is waiting, and readInt consumes it so
					// readObject can go on; any other primitive data fails the read.
					if (ode.length == 4)
					{
						//a single top-level int precedes the next object; skip it
						System.out.println("FileConverter disregarding top-level int: " + inputStream.readInt());
					}
					else
						throw ode;
				}
			}
		}
		catch (EOFException eofe)
		{
		}
		catch (IOException ioe)
		{
			LOGGER.error("Unexpected exception", ioe);
			throw new UncheckedIOException("Failed to read saved file", ioe);
		}
		catch (ClassNotFoundException cnfe)
		{
			LOGGER.error("Could not find class", cnfe);
			throw new IllegalStateException("Could not find class while reading saved file", cnfe);
		}
	}

	protected void doConversion()
	{
		// The size is checked on every pass, so convertibles added during manipulateSavedInfo are
		// also processed.
		for (int i = 0; i < _convertibles.size(); i++)
		{
			Convertible curr = (Convertible)_convertibles.get(i);
			curr.manipulateSavedInfo();
		}
	}
	
	protected void write(ObjectOutputStream outputStream)
	{
		try
		{
			// Skipped top-level ints are not written back, so the output holds only the objects.
			for (int i = 0; i < _roots.size(); i++) 
				outputStream.writeObject(_roots.get(i));
		}
		catch (IOException ioe)
		{
			LOGGER.error("Unexpected exception", ioe);
			throw new UncheckedIOException("Failed to write converted file", ioe);
		}
	}
	
}
