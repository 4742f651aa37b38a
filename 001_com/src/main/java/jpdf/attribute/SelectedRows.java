package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Instances of this class indicate whether to print the selected rows
 * of the table. By default, all rows will be printed.
 *
 */
public class SelectedRows extends BooleanSyntax implements
PrintRequestAttribute {

	/** True. */
	public static final SelectedRows TRUE=
		new SelectedRows(true);

	/** False. */
	public static final SelectedRows FALSE=
		new SelectedRows(false);

	/** ID for serialization. */
	private static final long serialVersionUID=140L;

	/**
	 * Prevent the default constructor to be accessible from external call.
	 */
	private SelectedRows(
		final boolean isToPrintSelectedRows
	) {
		// The constructor is private, so TRUE and FALSE are the only instances and == is a valid
		// test.
		super(isToPrintSelectedRows);
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		return (SelectedRows.class);
	}

	/**
	 * Gets the default value for this class.
	 *
	 * @return	Always <code>false<code>.
	 */
	public static boolean getDefaultValue() {
		// False means all rows are printed unless the attribute says otherwise.
		return (false);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@selected-rows");
	}

	/**
	 * Tests whether the given attribute set contains this class attribute
	 * with a <code>true</code> value. If no value is found then the
	 * default value is used.
	 * <p>
	 *
	 * @param theAttributeSet   A set of print attributes.
	 *
	 * @return	<code>True</code> if the attribute found has a
	 *          <code>true</code> value, otherwise the default value.
	 */
	public static boolean isToPrintSelectedRows(
		final AttributeSet theAttributeSet
	) {
		// A null set gives false, meaning every row is printed.
		return (isToPrintSelectedRows(theAttributeSet, getDefaultValue()));
	}

	/**
	 * Tests whether the given attribute set contains this class attribute
	 * with a <code>true</code> value.
	 * If no value is found then the given default is used.
	 *
	 * @param theAttributeSet   A set of print attributes.
	 * @param theDefault        The default value used in the cases when this
	 *                          attribute isn't specified.
	 *
	 * @return	<code>True</code> if the attribute found has a
	 *			<code>true</code> value; the default value if the attribute
	 *          isn't there.
	 */
	public static boolean isToPrintSelectedRows(
		final AttributeSet theAttributeSet,
		final boolean      theDefault
	) {
		// A missing attribute leaves theDefault in place.
		SelectedRows theSelectedRowsAttribute=null;
		boolean isToPrint=theDefault;

		if (theAttributeSet!=null) {
			theSelectedRowsAttribute=
				(SelectedRows)theAttributeSet.get(
				SelectedRows.class);
			if (theSelectedRowsAttribute!=null) {
				// A reference comparison suffices because TRUE and FALSE are the only instances.
				isToPrint=(theSelectedRowsAttribute==SelectedRows.TRUE);
			}
		}

		return (isToPrint);
	}

	/**
	 * Gets the 'false' instance for the corresponding sub-class.
	 *
	 * @return		Always returns instance of this sub-class.
	 */
	protected BooleanSyntax getFalseInstance() {
		// BooleanSyntax uses these hooks to map a boolean back to one of the two shared instances.
		return (SelectedRows.FALSE);
	}

	/**
	 * Gets the 'true' instance for the corresponding sub-class.
	 *
	 * @return		Always returns instance of this sub-class.
	 */
	protected BooleanSyntax getTrueInstance() {
		return (SelectedRows.TRUE);
	}

}
