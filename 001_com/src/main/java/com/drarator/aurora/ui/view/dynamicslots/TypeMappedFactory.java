/*
 * Maps slot types to widget classes from text resources, and creates widgets from those classes by
 * reflection. Each resource line is "type attributes className". Lines starting with "include"
 * load another resource recursively, and lines starting with "#" are skipped. Classes are stored
 * per base type, keyed by TypeMultiplicity. A lookup scores the candidates against the requested
 * multiplicity, editability and constraint, and getInstance calls a public constructor of the best
 * match.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.google.common.io.Resources;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TypeMappedFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(TypeMappedFactory.class);

	/**
	 * Base type string mapped to the candidate classes, keyed by TypeMultiplicity.
	 */
	private final Map<String, Map<TypeMultiplicity, Class<?>>> _typeHash = new HashMap<String, Map<TypeMultiplicity, Class<?>>>();
	/**
	 * Appended for every successfully loaded line, in load order, so it can hold equal entries.
	 */
	private final List<TypeMultiplicity> _types = new ArrayList<TypeMultiplicity>();

	public TypeMappedFactory() {
	}

	public TypeMappedFactory(URL mappingsUrl) throws IOException {
		loadMappings(mappingsUrl);
	}

	public void addMappings(URL url) throws IOException {
		loadMappings(url);
	}

	protected void loadMappings(URL url) throws IOException {
		// Lines are read with the platform default charset.
		List<String> lines = Resources.readLines(url, Charset.defaultCharset());
		initHash(lines);
	}

	protected void initHash(List<String> lines) {
		try {
			Pattern pattern = Pattern
					.compile("(\\w+(?:\\[.+\\])?)\\s+(\\S+)\\s+(\\S+)");
			for (String line : lines) {
				line = line.trim();
				if (!"".equals(line) && line.charAt(0) != '#') {
					if (line.startsWith("include")) {
						String toInclude = line.substring("include".length())
								.trim();

						// The include path is resolved against this class's resources. A failure
						// in resolving or reading it is caught by the outer catch, which stops
						// this file's remaining lines.
						URL toIncludeUrl = TypeMappedFactory.class
								.getResource(toInclude);
						loadMappings(toIncludeUrl);
					} else {
						Matcher matcher = pattern.matcher(line);

						if (!matcher.matches()) {
							LOGGER.error("Line:\n" + line
									+ "\ndoesn't match pattern: " + pattern);
							// A line that does not match is logged and skipped. It does not stop
							// loading.
							continue;
						}

						// Now that we're pretty sure we'll do something with
						// this
						// line, clean it up a bit.
						String stringType = matcher.group(1);
						String attributes = matcher.group(2);
						// Attributes are matched as substrings. Any token without "multiple" or
						// "editable", such as "-", sets neither flag.
						boolean multiple = attributes.contains("multiple");
						TypeMultiplicity type = new TypeMultiplicity(
								stringType, multiple);
						// The map key is the type returned by TypeMultiplicity.getType, not the
						// raw first token.
						stringType = type.getType();
						boolean editable = attributes.contains("editable");
						type.setEditable(editable);
						String widgetClassName = matcher.group(3);

						try {
							Class<?> widgetClass = Thread.currentThread()
									.getContextClassLoader()
									.loadClass(widgetClassName);
							if (!_typeHash.containsKey(stringType)) {
								_typeHash.put(
										stringType,
										new HashMap<TypeMultiplicity, Class<?>>());
							}
							// An equal TypeMultiplicity from a later line replaces the class
							// mapped by an earlier one.
							_typeHash.get(stringType).put(type, widgetClass);
							_types.add(type);
						} catch (Exception e) {
							// A class that fails to load is reported, and only that line is
							// skipped.
							CentralExceptionHandler.forClient()
							.handleException(e);
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
		}
	}

	private Class<?> getMappedClass(TypeMultiplicity type) {
		Map<TypeMultiplicity, Class<?>> entries = _typeHash.get(type.getType());
		Map.Entry<TypeMultiplicity, Class<?>> bestEntry = null;
		int bestScore = Integer.MIN_VALUE;
		if (entries != null) {
			for (Map.Entry<TypeMultiplicity, Class<?>> entry : entries
					.entrySet()) {
				// Only candidates with the same multiplicity are eligible. If none match, null is
				// returned.
				if (entry.getKey().isMultiple() == type.isMultiple()) {
					int score = 0;
					// The score is +1 for matching editability, plus +1 for an equal constraint or
					// -1 for a different one. A candidate without a constraint scores 0 on the
					// constraint. For example, for an editable request with a "+" constraint:
					// editable with no constraint scores 1, and editable with "+" scores 2 and
					// wins.
					score += (entry.getKey().isEditable() == type.isEditable() ? 1
							: 0);
					String constraints = entry.getKey().getConstraint();
					if (constraints != null) {
						score += constraints.equals(type.getConstraint()) ? 1
								: -1;
					}
					// Strict comparison means that on a tie the candidate met first in the hash
					// map's iteration wins. A negative score is still accepted, because the start
					// value is MIN_VALUE.
					if (score > bestScore) {
						bestScore = score;
						bestEntry = entry;
					}
				}
			}
		}
		return bestEntry == null ? null : bestEntry.getValue();
	}

	public boolean hasType(TypeMultiplicity type) {
		if (getMappedClass(type) != null) {
			return true;
		} else {
			return false;
		}
	}

	protected Object getInstance(TypeMultiplicity type)
			throws TypeFactoryException {
		return getInstance(type, new Class[0], new Object[0]);
	}

	protected Object getInstance(TypeMultiplicity type,
			Class<?>[] parameterTypes, Object[] initArgs)
			throws TypeFactoryException {
		// Get the mapped class.
		Class<?> clazz = getMappedClass(type);
		if (clazz == null) {
			throw new TypeFactoryException("No class defined for type: " + type);
		}
		Object obj = null;
		try {
			// getConstructor finds only public constructors whose parameter types match exactly.
			Constructor<?> constructor = clazz.getConstructor(parameterTypes);
			obj = constructor.newInstance(initArgs);
			return obj;
		} catch (Exception e) {
			LOGGER.error("Failed to construct Object", e);
			// Lookup and construction failures are logged and wrapped with the original cause.
			throw new TypeFactoryException("Unable to construct: " + clazz, e);
		}
	}

	public TypeMultiplicity[] getSlotTypes() {
		// Returns a new array, so callers cannot change _types through it.
		return _types.toArray(new TypeMultiplicity[0]);
	}
}
