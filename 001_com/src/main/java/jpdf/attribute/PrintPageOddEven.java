package jpdf.attribute;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.PrintRequestAttribute;

/**
 * A typesafe enumeration of whether only odd or even pages will be printed.
 */
public class PrintPageOddEven extends EnumSyntax implements PrintRequestAttribute {

	/** Odd Only. */
	public static final PrintPageOddEven ODD_ONLY=
		new PrintPageOddEven(0);

	/** Even Only. */
	public static final PrintPageOddEven EVEN_ONLY=
		new PrintPageOddEven(1);

	/**
	 * Holds the reference of all the enumerated values.
	 */
	private static final PrintPageOddEven[] ENUM_VALUE_TABLE={
		ODD_ONLY,
		EVEN_ONLY
	};

	/**
	 * Holds the string values associated with the enumerated values.
	 */
	private static final String[] ENUM_STRING_TABLE={
		"Only Odd Numbered Pages",
		"Only Even Numbered Pages"
	};

	/** ID for serialization. */
	private static final long serialVersionUID=120L;

	/**
	 * Prevent the default constructor to be accessible from external call.
	 */
	private PrintPageOddEven(
		final int theEnumIndex
	) {
		// EnumSyntax stores this index as the integer value, and the inherited toString and
		// readResolve look entries up by it, so the value must be the position of the constant in
		// both tables.
		super(theEnumIndex);
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		// All instances share this category, so an attribute set holds at most one odd/even
		// setting.
		return (PrintPageOddEven.class);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@print-odd-even-pages");
	}

	/**
	 * Retrieves whether the value of the given <code>PrintPage</code>
	 * number is an even number.
	 *
	 * @param	theNumber		A number.
	 *
	 * @return	<code>True</code> if the number passed is an even number.
	 */
	public static boolean isEven(
		final int theNumber
	) {
		// A negative page number works too: for example -3 % 2 is -1, which is not zero, so -3
		// counts as odd, and -4 % 2 is 0, so -4 counts as even.
		if (theNumber % 2 == 0) {
			return(true);
		}
		else {
			return(false);
		}
	}

	/**
	 * Retrieves whether the given page number is to be printed.
	 *
	 * @param	thePageNo		A <code>PrintPage</code> number.
	 *
	 * @return	<code>True</code> if the page is to be printed according
	 *			to the print page setting and the page number.
	 */
	public boolean isToPrint(
		final int thePageNo
	) {
		// Any instance other than EVEN_ONLY takes the odd branch. Only the two constants exist, so
		// that branch always means ODD_ONLY.
		if (this==EVEN_ONLY) {
			return (isEven(thePageNo));
		}
		else {
			// With ODD_ONLY, page 1 prints and page 2 is skipped.
			return (!isEven(thePageNo));
		}
	}

	/**
	 * Retrieves a string table.
	 * This abstract class wraps this table with a <code>getToStringTable()
	 * </code> access method. Normally, classes extending this abstract
	 * class would have to provide a static variable which would act as the
	 * string table for the instances of this class. However, abstract static
	 * functions are no possible in Java. As a result, a convention would be
	 * required to enforce this. In-order to ease the implementation of this
	 * convention, an abstract access method is provided that need to be
	 * overridden for each direct subclass of this class.
	 *
	 * @return	a <code>String</code> array.
	 */
	protected String[] getStringTable() {
		// The order must match ENUM_VALUE_TABLE: entry 0 describes ODD_ONLY and entry 1 describes
		// EVEN_ONLY.
		return (PrintPageOddEven.ENUM_STRING_TABLE);
	}

	/**
	 * Retrieves an array of enumeration.
	 * This must be in the same order as the string table.
	 * This abstract class wraps this table with a <code>getEnumValueTable()
	 * </code> access method. Normally, classes extending this abstract
	 * class would have to provide a static variable which would act as the
	 * enumeration table for the instances of this class. However, abstract
	 * static functions are no possible in Java. As a result, a convention
	 * would be required to enforce this. In-order to ease the implementation
	 * of this convention, an abstract access method is provided that need
	 * to be overridden for each direct subclass of this class.
	 *
	 * @return	an array of <tt>EnumSyntax</tt> values.
	 */
	protected EnumSyntax[] getEnumValueTable() {
		// Each entry sits at the index equal to its integer value. Reordering it breaks
		// deserialization and the string lookup.
		return (PrintPageOddEven.ENUM_VALUE_TABLE);
	}

}
