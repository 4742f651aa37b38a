package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.RobustLogicalStringComparator;

import java.text.ParseException;
import java.util.Comparator;
import java.util.List;

/**
 * An SPI for parsing object values of a given type from strings. The StringParser
 * is capable of generating a user friendly string representation of objects that can
 * be translated back to the parsed objects, and also defines an ordering scheme for
 * the parsed objects.
 * 
 * @param <T> The type of element in the list that this StringParser handles
 */
public abstract class StringParser<T> implements Cloneable {


	/** Use the robust string comparator */
	private static final boolean USE_ROBUST_COMPARATOR = true;



	/**
	 * Comparator implementation that relies on the elements being {@link Comparable},
	 * for those who do not implement {@link Comparable}, we order them according to
	 * their elements toString()
	 */
	@SuppressWarnings("unchecked")
	public static final Comparator<?> ROBUST_COMPARATOR = new Comparator() {
		// One helper per comparator instance; because ROBUST_COMPARATOR is static, every parser
		// that uses the default comparator shares it.
		RobustLogicalStringComparator _strHelper = new RobustLogicalStringComparator();
		@Override
		public int compare(Object o1, Object o2) {
			// Two strings are compared through RobustLogicalStringComparator instead of
			// String.compareTo.
			if (o1 instanceof String && o2 instanceof String) {
				return _strHelper.compare((String)o1, (String) o2);
			} else if (o1 instanceof Comparable && o2 instanceof Comparable) {
				// Two Comparables of different classes can throw a ClassCastException here;
				// SortedListParser.format catches it and keeps the unsorted order.
				return COMPARABLE_COMPARATOR.compare((Comparable) o1, (Comparable) o2);
			} else {
				// Concatenating with "" turns null into "null" instead of throwing, so nulls are
				// ordered as that text.
				String first = o1 + "", second = o2 + "";
				return first.compareTo(second);
			}
		}
	};

	/**
	 * A comparator that compares comparable elements, or returns 0 if they are the same,
	 * -1 if the first is null, or 1 if the second is null
	 */
	public static final Comparator<Comparable<Comparable<?>>> COMPARABLE_COMPARATOR =
		new Comparator<Comparable<Comparable<?>>>() {
			@Override
			public int compare(Comparable<Comparable<?>> o1, Comparable<Comparable<?>> o2) {
				// The identity check comes first so two nulls compare as 0 before either null
				// branch runs.
				if (o1 == o2) {
					return 0;
				} else if (o1 == null) {
					return -1; // the second has a value
				} else if (o2 == null) {
					return 1;
				}
				// Both values are non-null here; a type mismatch inside compareTo still throws.
				return o1.compareTo(o2);
			}
		};

	protected TypeMultiplicity _type;
	protected String _constraint;

	
	/**
	 * Returns a list of default options that be should proposed for selection
	 * (e.g. via combo box), if we wish to provide a selection box mechanism for
	 * {@link StringParser}s.
	 * Override in other subclasses as appropriate.
	 * This implementation returns null.
	 * @return a list of default options that be should proposed for selection
	 * (e.g. via combo box), or null if doing so is not applicable.
	 */
	public List<String> getDefaultOptions() {
		return null;
	}


	/**
	 * @return true iff this StringParser requires a non null previous value
	 * provided to parse() in order to function properly.
	 * False by default
	 */
	public boolean requiresPrevValToParse() {
		return false;
	}


	/**
	 * Returns the object instance that can be parsed from string.
	 * @param string the string representation to parse
	 * @param context the context in which the parsing takes place
	 * 
	 * @throws ParseException if the object instance cannot be parsed from string
	 */
	public abstract T parse(String string,
		                    StringParserContext context) throws ParseException;


	/**
	 * Returns the string representation of the specified value
	 * The returned string representation could be parsed to a similar object by
	 * calling parse() on the return value of this method.
	 * @param val the value to translate to a string
	 */
	public abstract String format(T val,
		                          StringParserContext context);


	/**
	 * Returns a string representation of the details expected by this StringParser
	 * in order to preform the parsing operation.
	 */
	public abstract String getExpectation(StringParserContext context);

	/**
	 * True by default; this class only stores the flag, and subclasses decide whether to enforce
	 * it.
	 */
	protected boolean _nullAllowed = true;


	/**
	 * Sets the type of elements that this string parser parses, and takes over
	 * the type's constraint.
	 * 
	 * @param type The type to assign to the elements that this string parser parses
	 */
	public void setType(TypeMultiplicity type) {
		_type = type;
		// A null type throws a NullPointerException here after _type has already been set.
		setConstraint(type.getConstraint());
	}


	/**
	 * Sets a constraint to our type of elements.
	 * @param typeConstraintRegex the constraint to set
	 */
	public void setConstraint(String typeConstraintRegex) {
		_constraint = typeConstraintRegex;
	}


	/**
	 * Returns the type assigned to our elements
	 */
	public TypeMultiplicity getType() {
		return _type;
	}


	/**
	 * Returns true iff this string parser can/should be used to parse/format the property
	 * in the context passed 'context'. In most cases this implementation returns true.
	 */
	public boolean canParse(StringParserContext context) {
		return true;
	}


	/**
	 * Returns true iff this string parser can/should be used to parse/format a blank value
	 * (e.g. empty string) for the property in the context passed 'context'. In most cases
	 * this implementation just invokes "canParse" and returns the same result.
	 * 
	 * <br><br><b>NOTE</b>: if this parser returns true, it must make sure to handle
	 * parse() properly in case it is invoked on a blank string and return null for
	 * such strings. It is not required however that we treat blank strings the same as
	 * null strings if we return false here instead.
	 */
	public boolean canParseBlank(StringParserContext context) {
		// A subclass that returns true here must return null from parse() for a blank string.
		return canParse(context);
	}


	/**
	 * Returns a comparator for the elements handled by this parser. If the elements
	 * of this parser are not {@link Comparable} this comparator will be based on
	 * the string representation of the elements (using toString()).
	 * Subclasses can override as necessary.
	 */
	@SuppressWarnings("unchecked")
	public Comparator<T> getComparator(StringParserContext context) {
		// This is an unchecked cast of the shared static comparator; the same instance is returned
		// for every T.
		return (Comparator<T>)ROBUST_COMPARATOR;
	}


	/**
	 * Returns the data model for the current gui instance
	 */
	protected SchedulingGuiDataModel getDataModel() {
		return GuiFacade.getGuiDataModel();
	}


	/**
	 * {@link Cloneable} support; returns null if cloning fails
	 */
	@SuppressWarnings("unchecked")
	@Override
	public StringParser<T> clone() {
		try {
			// Object.clone() is shallow, so the clone shares _pendingWarnings and
			// _pendingExceptions with the original, and adding to one adds to the other.
			return (StringParser<T>)(super.clone());
		} catch(CloneNotSupportedException e) {
			e.printStackTrace();
			// Callers that clone must handle null, because this class implements Cloneable and
			// Object.clone() returns null only through this path.
			return null;
		}
	}


	/**
	 * Called before the begin of a user invoked string representation change of a collection element
	 * or map value of ANY parsed element or value, or of a property change.
	 * By default this implementation does nothing, and subclasses should override in order to perform
	 * actions prior to the change of a value inside a parent collection or map such as preparing
	 * for the change.
	 * 
	 * @param stringParserContext context of the string parsing contract that applies to this parser.
	 */
	public void beginBatchElementChange(StringParserContext stringParserContext) {
	}



	/**
	 * Called to terminate the action of a user invoked string representation change of a collection element
	 * or map value of ANY parsed element or value, or of a property change.
	 * By default this implementation does nothing, and subclasses should override in order to perform
	 * actions at the conclusion of changing the value of ANY parsed element or value
	 */
	public void completeBatchElementChange() {
	}


	public void setNullAllowed(boolean nullAllowed) {
		_nullAllowed = nullAllowed;
	}


	/**
	 * A list of warnings generated in the process of parsing a value with this StringParser
	 */
	private final List<StringParserWarning> _pendingWarnings = Lists.newArrayList();


	/**
	 * Returns a copy of the list of pending warnings
	 */
	public List<StringParserWarning> getPendingWarnings() {
		// The copy keeps callers from changing the internal list; the warning objects themselves
		// are shared.
		return Lists.newArrayList(_pendingWarnings);
	}


	/**
	 * Adds the parser warning specified 'warning' to the list of locally stored
	 * pending warnings
	 */
	public void addPendingWarning(StringParserWarning warning) {
		_pendingWarnings.add(warning);
	}


	/**
	 * Adds the list of parser warnings specified 'warnings' to the list of locally stored
	 * pending warnings
	 */
	public void addPendingWarnings(List<StringParserWarning> warnings) {
		// A null list throws a NullPointerException from addAll.
		_pendingWarnings.addAll(warnings);
	}


	/**
	 * Clears the list of locally stored pending warnings
	 */
	public void clearPendingWarnings() {
		_pendingWarnings.clear();
	}



	/**
	 * A list of exceptions generated in the process of parsing a value with this StringParser
	 */
	private final List<ParseException> _pendingExceptions = Lists.newArrayList();


	/**
	 * Returns a copy of the list of pending exceptions
	 */
	public List<ParseException> getPendingExceptions() {
		return Lists.newArrayList(_pendingExceptions);
	}


	/**
	 * Adds the parse exception specified 'exception' to the list of locally stored
	 * pending exceptions
	 */
	public void addPendingException(ParseException exception) {
		_pendingExceptions.add(exception);
	}


	/**
	 * Adds the list of parse exceptions specified 'exceptions' to the list of locally stored
	 * pending exceptions
	 */
	public void addPendingExceptions(List<ParseException> exceptions) {
		_pendingExceptions.addAll(exceptions);
	}


	/**
	 * Clears the list of locally stored pending exceptions
	 */
	public void clearPendingExceptions() {
		_pendingExceptions.clear();
	}


	/**
	 * @return true iff this string parser would prefer values parsed by it to be
	 * compared using their formatted string representations.
	 * By default this implementation returns true.
	 */
	public boolean shouldSortUsingFormattedValues() {
		return true;
	}


	/**
	 * Exception signalling that a null value was provided where none is allowed
	 */
	public static class NullValueException extends ParseException {
		public NullValueException() {
		    // Error offset 0 points to the start of the input, because a null value has no
		    // position.
		    super("The property value cannot be null", 0);
		}
		private static final long serialVersionUID = -5358641724997303361L;
	}
}
