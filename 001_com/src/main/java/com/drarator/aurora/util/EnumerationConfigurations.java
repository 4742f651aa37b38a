package com.drarator.aurora.util;

import com.google.common.base.Joiner;

import java.util.List;

/**
 * The allowed values of the configurable enumerations (job status, resource type ...), read from
 * the enumerations configuration file or filled in by integrations. Each parameter is the name of
 * an enumeration and its value the options, separated by ";".
 */
public class EnumerationConfigurations extends AbstractConfigObject {

	private static final long serialVersionUID = 1L;

	/** separates the options of an enumeration */
	public static final String DELIMITER = ";";

	public EnumerationConfigurations() {
		super();
	}

	/**
	 * @return the options of the enumeration as one string, separated by ";", or null if the
	 * enumeration is not configured
	 */
	public String getEnumerationOptions(String enumName) {
		return getStringParam(enumName);
	}

	/**
	 * @return the options of the enumeration, or null if it is not configured
	 */
	public String[] getEnumerationOptionList(String enumName) {
		String options = getEnumerationOptions(enumName);
		// Options must not contain ";". String.split drops trailing empty options, so "a;b;" gives
		// {"a", "b"}, while "" gives one empty option.
		return (options == null) ? null : options.split(DELIMITER);
	}

	/**
	 * @return the options as one string, separated by ";", as stored for an enumeration
	 */
	public static String getEnumerationStringForList(List<String> options) {
		// Null options become empty strings so that the others keep their places, e.g. ["a", null,
		// "b"] gives "a;;b". An empty list gives "".
		return Joiner.on(DELIMITER).useForNull("").join(options);
	}

	/**
	 * @return the property type of a property whose options are those of the configured
	 * enumeration, e.g. "Enumeration[dynamic:JobStatus]"
	 */
	public static String getDynamicType(String enumName) {
		return "Enumeration[dynamic:" + enumName + "]";
	}
}
