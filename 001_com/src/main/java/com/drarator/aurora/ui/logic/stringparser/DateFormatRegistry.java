/*
 * Holds a fixed, ordered list of date formats, each tagged with attributes. One attribute gives
 * the precision: no seconds, seconds, or milliseconds. The first entry in each precision group is
 * also tagged ExcelCompatible.TRUE. Callers set the required precision with setIncludeSeconds and
 * setIncludeMilliseconds. getDateFormats then returns every entry whose attributes contain all
 * required values, and getExcelCompatibleFormat returns the first match that also carries
 * ExcelCompatible.TRUE. Both results are cached until a precision setter clears them. The European
 * flag is pushed onto cached formats directly and reapplied whenever a result is rebuilt.
 */
package com.drarator.aurora.ui.logic.stringparser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each registered format is one shared object, and the cached lists hold those same objects.
 * Setting the European flag on a cached format therefore changes that registry entry for every
 * caller.
 */
public class DateFormatRegistry {
	
	// Static Member Variables
	
	private static final SafeSimpleDateFormat EXCEL_COMPATIBLE_FORMAT = new AlternativeParserDateFormat(
			"MM/dd/yyyy HH:mm", "MM/dd/yy HH:mm", "MM/dd/yyyy", "MM/dd/yy");
	private static final SafeSimpleDateFormat EXCEL_COMPATIBLE_FORMAT_SECONDS = new AlternativeParserDateFormat(
			"MM/dd/yyyy HH:mm:ss", "MM/dd/yy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yy HH:mm", "MM/dd/yyyy", "MM/dd/yy");
	private static final SafeSimpleDateFormat EXCEL_COMPATIBLE_FORMAT_MILLISECONDS = new AlternativeParserDateFormat(
			"MM/dd/yyyy HH:mm:ss.SSS", "MM/dd/yy HH:mm:ss.SSS", "MM/dd/yyyy HH:mm:ss", "MM/dd/yy HH:mm:ss",
			"MM/dd/yyyy HH:mm", "MM/dd/yy HH:mm", "MM/dd/yyyy", "MM/dd/yy");
	/**
	 * Declared after the three format constants because static fields initialise in order, and the
	 * constructor registers those constants.
	 */
	private static final DateFormatRegistry _instance = new DateFormatRegistry();
	
	// Member Variables
	
	private final List<RegistryEntry> _registry = new ArrayList<>();
	
	/**
	 * Null means the list is rebuilt from _requiredAttributes on the next getDateFormats call.
	 */
	private List<SafeSimpleDateFormat> _cachedFormats = null;
	/**
	 * Keyed by attribute class, so it holds at most one IncludeSeconds value and one
	 * ExcelCompatible value. It starts empty, and an empty set matches every entry. Until a setter
	 * runs, getDateFormats therefore returns the formats of all three precisions.
	 */
	private final AttributeSet _requiredAttributes = new AttributeSet();
	private SafeSimpleDateFormat _cachedExcelFormat = null;
	
	private boolean _useEuropeanFormat;
	
	// Constructors
	
	private DateFormatRegistry() {
		
		// DateFormatRegistry is a singleton; all formats are registered here.
		
		Attribute[] standardAttrs = new Attribute[] { IncludeSeconds.FALSE };
		// Registering the ExcelCompatible format first in each group makes it the first match that
		// getExcelCompatibleFormat finds for that precision.
		Attribute[] excelStandardAttrs = new Attribute[] { IncludeSeconds.FALSE, ExcelCompatible.TRUE };
		registerFormat(excelStandardAttrs, EXCEL_COMPATIBLE_FORMAT);
		registerFormat(standardAttrs,
				"d MMM yyyy HH:mm",
				"d MMM yy HH:mm",
				"d MMM yyyy",
				"d MMM yy");
		registerFormat(standardAttrs,
				"EEE, d MMM yyyy HH:mm",
				"EEE, d MMM yy HH:mm",
				"EEE, d MMM yyyy",
				"EEE, d MMM yy");

		registerFormat(standardAttrs, "MM/dd/yyyy");
		
		Attribute[] secondsAttrs = new Attribute[] { IncludeSeconds.TRUE };
		Attribute[] excelSecondsAttrs = new Attribute[] { IncludeSeconds.TRUE, ExcelCompatible.TRUE };
		registerFormat(excelSecondsAttrs, EXCEL_COMPATIBLE_FORMAT_SECONDS);
		registerFormat(secondsAttrs,
				"d MMM yyyy HH:mm:ss",
				"d MMM yy HH:mm:ss",
				"d MMM yyyy HH:mm",
				"d MMM yy HH:mm",
				"d MMM yyyy",
				"d MMM yy");
		registerFormat(secondsAttrs,
				"EEE, d MMM yyyy HH:mm:ss",
				"EEE, d MMM yy HH:mm:ss",
				"EEE, d MMM yyyy HH:mm",
				"EEE, d MMM yy HH:mm",
				"EEE, d MMM yyyy",
				"EEE, d MMM yy");
		registerFormat(secondsAttrs,
				"MMM d, yyyy HH:mm:ss",
				"MMM d, yyyy HH:mm",
				"MMM d, yy HH:mm",
				"MMM d, yyyy",
				"MMM d, yy");
		
		registerFormat(secondsAttrs, "MM/dd/yyyy");

		Attribute[] milliAttrs = new Attribute[] { IncludeSeconds.MILLI };
		Attribute[] excelMillisecondsAttrs = new Attribute[] { IncludeSeconds.MILLI, ExcelCompatible.TRUE };
		registerFormat(excelMillisecondsAttrs, EXCEL_COMPATIBLE_FORMAT_MILLISECONDS);
		registerFormat(milliAttrs,
				"d MMM yyyy HH:mm:ss.SSS",
				"d MMM yy HH:mm:ss.SSS",
				"d MMM yyyy HH:mm:ss",
				"d MMM yy HH:mm:ss",
				"d MMM yyyy HH:mm",
				"d MMM yy HH:mm",
				"d MMM yyyy",
				"d MMM yy");
		registerFormat(milliAttrs,
				"EEE, d MMM yyyy HH:mm:ss.SSS",
				"EEE, d MMM yy HH:mm:ss.SSS",
				"EEE, d MMM yyyy HH:mm:ss",
				"EEE, d MMM yy HH:mm:ss",
				"EEE, d MMM yyyy HH:mm",
				"EEE, d MMM yy HH:mm",
				"EEE, d MMM yyyy",
				"EEE, d MMM yy");
		registerFormat(milliAttrs,
				"MMM d, yyyy HH:mm:ss.SSS",
				"MMM d, yyyy HH:mm:ss",
				"MMM d, yyyy HH:mm",
				"MMM d, yy HH:mm",
				"MMM d, yyyy",
				"MMM d, yy");
		
		registerFormat(milliAttrs, "MM/dd/yyyy");

	}
	
	// Public Static Methods
	
	public static DateFormatRegistry getInstance() {
		return _instance;
	}
	
	// Public Methods
	
	public void setIncludeSeconds(boolean includeSeconds) {
		// add replaces whatever IncludeSeconds value was held, including MILLI. Calling this after
		// setIncludeMilliseconds(true) therefore drops the millisecond requirement.
		_requiredAttributes.add(includeSeconds ? IncludeSeconds.TRUE : IncludeSeconds.FALSE);
		
		clearCache();
	}
	
	public void setIncludeMilliseconds(boolean includeMilliseconds) {
		// With false, the required attributes are left as they are and only the caches are
		// dropped. With true, add puts MILLI in place of the held IncludeSeconds value.
		if (includeMilliseconds) {
			_requiredAttributes.remove(IncludeSeconds.TRUE);
			_requiredAttributes.add(IncludeSeconds.MILLI);
		}
		
		clearCache();
	}
	
    public boolean isUseEuropeanFormat() {
		return _useEuropeanFormat;
	}

	public void setUseEuropeanFormat(boolean useEuropeanFormat) {
		// Cached formats are updated in place instead of clearing the cache. Formats not cached
		// right now receive the flag when a result is next built.
		_useEuropeanFormat = useEuropeanFormat;
		if (_cachedFormats != null) {
			for (SafeSimpleDateFormat format : _cachedFormats) {
				format.setUseEuropeanFormat(useEuropeanFormat);
			}
		}
		if (_cachedExcelFormat != null) {
			_cachedExcelFormat.setUseEuropeanFormat(useEuropeanFormat);
		}
	}

	public List<SafeSimpleDateFormat> getDateFormats() {
		if (_cachedFormats == null) {
			_cachedFormats = buildFormatList(_requiredAttributes);
			for (SafeSimpleDateFormat format : _cachedFormats) {
				format.setUseEuropeanFormat(_useEuropeanFormat);
			}
		}
		
		return _cachedFormats;
	}
	
	public SafeSimpleDateFormat getExcelCompatibleFormat() {
		if (_cachedExcelFormat == null) {
			// Works on a copy, so ExcelCompatible.TRUE is not added to the shared required
			// attributes, where it would narrow later getDateFormats results.
			AttributeSet excelAttrs = new AttributeSet(_requiredAttributes);
			excelAttrs.add(ExcelCompatible.TRUE);
			List<SafeSimpleDateFormat> excelFormats = buildFormatList(excelAttrs);
			if (!excelFormats.isEmpty()) {
				// Entries keep registration order, so this is the first ExcelCompatible entry for
				// the current precision. With no precision set, it is EXCEL_COMPATIBLE_FORMAT.
				_cachedExcelFormat = excelFormats.get(0);
			}
			else {
				System.err.println("DateFormatRegistry does not have an Excel-compatible format for the current configuration. Using default.");
				// The fallback is cached as well, so the message prints once per cache clear.
				_cachedExcelFormat = EXCEL_COMPATIBLE_FORMAT;
			}
			
			_cachedExcelFormat.setUseEuropeanFormat(_useEuropeanFormat);
		}
		
		return _cachedExcelFormat;
	}
	
	// Private Helper Methods
	
	private List<SafeSimpleDateFormat> buildFormatList(AttributeSet requiredAttributes) {
		List<SafeSimpleDateFormat> formats = new ArrayList<>();
		Collection<Attribute> requiredValues = requiredAttributes.values();
		for (RegistryEntry entry : _registry) {
			// An entry matches when it holds every required value, and extra attributes do not
			// exclude it. For example, with MILLI required, both the {MILLI} entries and the
			// {MILLI, ExcelCompatible.TRUE} entry match.
			if (entry._attributes.containsAll(requiredValues)) {
				formats.add(entry._dateFormat);
			}
		}
		
		return formats;
	}
	
	private void registerFormat(Attribute[] attributes, String primary, String... alternatives) {
		// This method is only called in the constructor. To change the formats used by DateFormatRegistry,
        // modify the calls in the constructor.
		SafeSimpleDateFormat format = new AlternativeParserDateFormat(primary, alternatives);
		registerFormat(attributes, format);
	}
	
	private void registerFormat(Attribute[] attributes, SafeSimpleDateFormat format) {
		_registry.add(new RegistryEntry(attributes, format));
	}
	
	private void clearCache() {
		_cachedFormats = null;
		// Only the cached results are dropped. The European flag stays in _useEuropeanFormat and
		// is reapplied on rebuild.
		_cachedExcelFormat = null;
	}
	
	// Private Enums

	private interface Attribute {}

	private enum ExcelCompatible implements Attribute {
		TRUE, FALSE;
	}
	
	private enum IncludeSeconds implements Attribute {
		TRUE, FALSE, MILLI;
	}
	
	// Private Data Structures
	private static class RegistryEntry {
		public Set<Attribute> _attributes = new HashSet<>();
		public SafeSimpleDateFormat _dateFormat;
		
		public RegistryEntry(Attribute[] attributes, SafeSimpleDateFormat dateFormat) {
			for (Attribute attribute : attributes) {
				_attributes.add(attribute);
			}
			_dateFormat = dateFormat;
		}
	}
	
	/**
	 * Maps each attribute enum class to one of its values, so add replaces any earlier value of
	 * the same enum.
	 */
	private static class AttributeSet extends HashMap<Class<?>, Attribute> {
		
		private static final long serialVersionUID = -6324768074287122376L;
		
		public AttributeSet() {}
		
		public AttributeSet(AttributeSet standardAttrs) {
			super(standardAttrs);
		}
		
		public void add(Attribute attr) {
			put(attr.getClass(), attr);
		}
		
	}
}
