package com.drarator.aurora.ui.plugins.plot.function;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.AttributeValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads function definitions from definition files. These files contain
 * text definitions of <code>PlotLabelFunction</code> objects that are
 * instantiated and connected to the target data model.
 */

public class LoadingFunctionModel extends DefaultPlotLabelFunctionModel {
	
	/**
	 * Set only while loadFunctions runs; getNextLine fails if it is called at any other time.
	 */
	protected BufferedReader _reader;
	protected SchedulingGuiDataModel _guiDataModel;
	/**
	 * Kept apart from the loaded table; lookups check the loaded functions first, so a loaded
	 * function hides a custom one with the same name.
	 */
	protected Map<String, PlotLabelFunction> _customFunctions;
	
	/**
	 * Only constructor for this class. We supply the data model object to 
	 * which function objects will be connected. This initialization creates
	 * the internal tables, but does not yet read them in.
	 * @param guiDataModel a <code>SchedulingGuiDataModel</code> object.
	 */
	public LoadingFunctionModel(SchedulingGuiDataModel guiDataModel) {
		_guiDataModel = guiDataModel;
		_customFunctions = new LinkedHashMap<String, PlotLabelFunction>();
	}

	public List<PlotLabelFunction> createFunctionEnumeration() {
		return Lists.newArrayList(_functions.values());
	}
	
	/**
	 * Creates all the function objects.
	 * @param reader a <code>BufferedReader</code> connected to some sort of
	 * data source from which we read the individual function definitions.
	 * @throws <code>FunctionException</code> for assorted errors. 
	 */
	public void loadFunctions(BufferedReader reader) throws FunctionException {
		// The reader is always closed, even on failure, and errors raised while closing are
		// ignored.
		try {
			_reader = reader;
			parseAndRegisterFunctions();
		} catch (IOException ioe) {
			throw new FunctionException("I/O error loading functions: " +
					ioe.getMessage(), ioe);
		} finally {
			try {
				_reader.close();
				_reader = null;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Performs all the parsing to retrieve the function data and revive
	 * the stored objects.
	 * @throws IOException for file read errors
	 * @throws FunctionException if the function object can't be instantiated.
	 */
	protected void parseAndRegisterFunctions()
		throws IOException, FunctionException {
		
		PlotLabelFunction function = null;
		while ((function = parseNextFunction()) != null) {
			// The table is keyed by getFunctionName(), which is read after initializeParameters,
			// so a parameter can set the registered name.
			registerFunction(function.getFunctionName(), function);
		}
	}
	
	/**
	 * Reads function data from the data source, instantiates a function
	 * object, then returns it.
	 * @return a <code>PlotLabelFunction</code> object built from a function
	 * definition block in the data source, or <code>null</code> if there is
	 * no further block.
	 * @throws IOException for file read errors
	 * @throws FunctionException if the function object can't be instantiated.
	 */
	protected PlotLabelFunction parseNextFunction()
		throws IOException, FunctionException {
		
		String nextLine = null;
		// Lines before "start_function" are skipped. The start marker is matched ignoring case,
		// but "end_function" must match exactly.
		while ((nextLine = getNextLine()) != null &&
				("start_function".compareToIgnoreCase(nextLine.trim()) != 0))
			; // skip to the start of the next definition block
		if (nextLine != null) {
			String fnClass = null;
			List<AttributeValue> params = new ArrayList<AttributeValue>();
			
			// A block with no "end_function" runs to end of input and is still built from the
			// lines that were read.
			while ((nextLine != null)) {
				if (!isComment(nextLine.trim())) {
					if ("end_function".equals(nextLine.trim())) {
						break;
					} else {
						AttributeValue val = attrVal(nextLine);
						if (val != null) {
							if ("function_class".compareToIgnoreCase(val.getAttribute().trim()) == 0) {
								fnClass = (String) val.getValue();
							} else { // just a plain old param
								params.add(val);
							}
						}
					}
				}
			nextLine = getNextLine();
			}
			// Returns null when the block names no function_class, and that null ends
			// parseAndRegisterFunctions early, so any later blocks are never read.
			return createFunction(fnClass, params);
		} else {
			return null;
		}
	}
	
	/**
	 * Loads the named class, instantiates it, connects it to the data model
	 * and initializes it with the given parameters.
	 * @param fnClassName a <code>String</code> containing the name of the 
	 * class we need to load and deploy.
	 * @param params a <code>List</code> of <code>AttributeValue</code>
	 * objects passed to the function as its parameters.
	 * @return the new <code>PlotLabelFunction</code> object, or
	 * <code>null</code> if no class name was given.
	 * @throws <code>FunctionException</code> for errors in any step of the
	 * process.
	 */
	protected PlotLabelFunction createFunction(String fnClassName, List<AttributeValue> params)
		throws FunctionException {
		
		if (fnClassName == null)
			return null;
		
		PlotLabelFunction function = null;
		try {
			// Uses the thread's context class loader, so the class must be visible to it. The
			// class needs a public no-argument constructor.
			Class<?> fnClass = Thread.currentThread().getContextClassLoader().loadClass(fnClassName);
			function = (PlotLabelFunction) fnClass.newInstance();
			// The data model is set before parameters are applied, so initializeParameters can
			// already use it.
			function.setDataModel(_guiDataModel);
			function.initializeParameters(params);
			return function;
		} catch (ClassNotFoundException cne) {
			String message = "Function definition not found: " + cne.getMessage();
			
			throw new FunctionException(message, cne);
		} catch (Throwable ex) {
			String message = "Error initializing function: " + ex.getMessage();
			throw new FunctionException(message, ex);
		}
	}
	
	/**
	 * Checks to see whether or not we know how to handle the version level
	 * of the current file. 
	 * @param fileVersion the version of the file we're trying to process
	 * @return <code>true</code> if we know how to handle this file.
	 */
	protected boolean checkVersion(int fileVersion) {
		if (fileVersion == 1)			
			return true;
		return false;
	}
	
	/**
	 * Reads lines until the file version attribute is found.
	 * @return an <code>int</code> containing the version number, or -1 if
	 * none is found.
	 * @throws IOException for file read errors. 
	 */
	protected int getFileVersion() throws IOException {
		String nextLine = null;
		AttributeValue val = null;
		
		// Skips comments and lines with no "=" until file_version is found; a non-numeric value
		// throws NumberFormatException.
		do {
			if ((nextLine = getNextLine()) == null)
				return -1;
		} while (isComment(nextLine) || (val = attrVal(nextLine)) == null || 
				"file_version".compareToIgnoreCase(val.getAttribute()) != 0);
		
		String version = (String)val.getValue();
		return (version != null) ? Integer.parseInt(version) : -1;
	}
	
	/**
	 * Reads the next non-blank line.
	 * @return a <code>String</code> containing the next non-blank line, or
	 * <code>null</code> at the end of the data source.
	 * @throws IOException
	 */
	protected String getNextLine() throws IOException {
		String nextLine = null;
		
		while ((nextLine = _reader.readLine()) != null) {
			if (nextLine.trim().length() > 0)
				break;
		}
		return nextLine;
	}
	
	/**
	 * Is this current data line a comment? A comment, in this context, is
	 * any line beginning with %%.
	 * @param line a <code>String</code> containing the line that contains 
	 * the data in question
	 * @return <code>true</code> if the line contains a comment and can 
	 * therefore be ignored.
	 */
	protected boolean isComment(String line) {
		// Only an exact "%%" at position 0 counts, so callers trim leading spaces first.
		if (line.indexOf("%%") == 0)
			return true;
		return false;
	}
	
	/**
	 * Splits a line into an attribute-value pair at the first semicolon.
	 * @param line
	 * @return
	 */
	protected AttributeValue parseParam(String line) {
		return attrVal(line, ";");
	}
	
	/**
	 * Constructs an attribute-value pair from a string split at the first
	 * equals sign.
	 * @param data the string containing the pair.
	 * @return an AttributeValue object containing both halves of the
	 * pair. If the string can't be parsed to make an AttributeValue pair, 
	 * returns null.
	 */
	protected AttributeValue attrVal(String data) {
		return attrVal(data, "=");
	}
	
	/**
	 * Constructs an attribute-value pair from a string split at the first
	 * occurrence of a delimiter.
	 * @param data the string containing the pair.
	 * @param delim the delimiter that breaks the string into the 
	 * two pair-halves.
	 * @return an AttributeValue object containing both halves of the
	 * pair. If the string can't be parsed to make an AttributeValue pair, 
	 * returns null.
	 */
	
	protected AttributeValue attrVal(String data, String delim) {
		int index = data.indexOf(delim);
		// The index must be greater than 0, so a line that starts with the delimiter gives null.
		// For example "a=" gives ("a", "") and "a=b=c" gives ("a", "b=c"). Neither side is
		// trimmed.
		if (index > 0) {
			String val = data.length() > index + delim.length() ?
				data.substring(index + delim.length()) : "";
			return new AttributeValue(data.substring(0, index), val);
		}
		return null;
	}
	
	public void registerCustomFunction(String fnName, PlotLabelFunction function) throws FunctionException {
		if (function == null) {
			String format = "Attempting to add null function '%s'";
			throw new FunctionException(String.format(format, fnName));
		}
		// Duplicate names are rejected rather than replaced.
		if (_customFunctions.containsKey(fnName)) {
			String format = "Attempting to add function '%s' that already exists";
			throw new FunctionException(String.format(format, fnName));
		}
		_customFunctions.put(fnName, function);
	}
	
	@Override
	protected PlotLabelFunction lookupFunctionOrNull(String fnName) {
		if (_functions.containsKey(fnName)) {
			return _functions.get(fnName);
		} else {
			return _customFunctions.get(fnName);
		}
	}

}
