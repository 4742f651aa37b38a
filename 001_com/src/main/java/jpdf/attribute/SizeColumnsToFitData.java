package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Indicates whether the columns of the table will be formated
 * to the length of data in each column.
 *
 */
public class SizeColumnsToFitData extends BooleanSyntax
	implements PrintRequestAttribute {

	/** True. */
	public static final SizeColumnsToFitData TRUE=
		new SizeColumnsToFitData(true);

	/** False. */
	public static final SizeColumnsToFitData FALSE=
		new SizeColumnsToFitData(false);

	/** ID for serialization. */
	private static final long serialVersionUID=151L;

	/**
	 * Prevent the default constructor to be accessible from external call.
	 */
	private SizeColumnsToFitData(
		final boolean isSizedToFit
	) {
		// The constructor is private, so TRUE and FALSE are the only instances and == is a valid
		// test.
		super(isSizedToFit);
	}

	/**
	 * Retrieves the 'Category' as a <code>Class</code> object.
	 * @return		the super type for all instances of this class.
	 */
	public final Class getCategory() {
		return (SizeColumnsToFitData.class);
	}

	/**
	 * Gets the default value for this class.
	 *
	 * @return	Always <code>false<code>.
	 */
	public static boolean getDefaultValue() {
		// By default, column widths are not fitted to the data.
		return (false);
	}

	/**
	 * Retrieves the external attribute name.
	 * @return		an external attribute name.
	 */
	public final String getName() {
		return ("@size-columns-to-fit-data");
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
	public static boolean isToSizeToFitData(
		final AttributeSet theAttributeSet
	) {
		// A null set, or one without this attribute, gives false.
		return (isToSizeToFitData(theAttributeSet, getDefaultValue()));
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
	public static boolean isToSizeToFitData(
		final AttributeSet theAttributeSet,
		final boolean      theDefault
	) {
		// A missing attribute leaves theDefault in place.
		SizeColumnsToFitData theSizeToFitAttribute=null;
		boolean isToSizeToFit=theDefault;

		if (theAttributeSet!=null) {
			theSizeToFitAttribute=(SizeColumnsToFitData)theAttributeSet
				.get(SizeColumnsToFitData.class);
			if (theSizeToFitAttribute!=null) {
				// A reference comparison suffices because TRUE and FALSE are the only instances.
				isToSizeToFit=(theSizeToFitAttribute==
					SizeColumnsToFitData.TRUE);
			}
		}

		return (isToSizeToFit);
	}

	/**
	 * Gets the 'false' instance for the corresponding sub-class.
	 *
	 * @return		Always returns instance of this sub-class.
	 */
	protected BooleanSyntax getFalseInstance() {
		// BooleanSyntax uses these hooks to map a boolean back to one of the two shared instances.
		return (SizeColumnsToFitData.FALSE);
	}

	/**
	 * Gets the 'true' instance for the corresponding sub-class.
	 *
	 * @return		Always returns instance of this sub-class.
	 */
	protected BooleanSyntax getTrueInstance() {
		return (SizeColumnsToFitData.TRUE);
	}

}
