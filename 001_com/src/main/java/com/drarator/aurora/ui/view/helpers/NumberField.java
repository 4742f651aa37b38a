package com.drarator.aurora.ui.view.helpers;

import java.awt.Toolkit;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Adaptation of the JTextField to accommodate numbers via text field.
 */
public class NumberField extends OgmaTextField
{
	private final Toolkit _toolkit;
	private Format _numberFormatter;
	protected boolean _isInteger;
	private final boolean _fillToLimit;

	private Double _minValue;
	private Double _maxValue;

	public NumberField(int columns, boolean columnLimit, boolean integersOnly)
	{
		this(columns, columnLimit, integersOnly, false);
	}

	/**
	 * Constructs an object to handle numerical data within a GUI component.
	 *
	 * @param columns Number of columns with which to construct this number field.  If columnLimit is true, this also
	 *                sets the maximum amount of characters that can be put into the field.
	 * @param columnLimit If true, this limits the number of characters that can be put into the numeric field to the
	 *                    value of the "columns" parameter.  If false, the number field will grow with added characters.
	 * @param integersOnly If true, this only allows integer values.
	 * @param fillToLimit If true, then this populates the field with zeroes until it reaches the limit set by the
	 *                    "columns" parameter.
	 */
	public NumberField(int columns, boolean columnLimit, boolean integersOnly, boolean fillToLimit)
	{
		super(columns, columnLimit);
		_fillToLimit = fillToLimit;
		_toolkit = Toolkit.getDefaultToolkit(); // Handles system sounds
		_numberFormatter = initFormatter(integersOnly);

		this.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/** Creates the format object used to format and parse the field's number. */
	protected Format initFormatter(boolean integersOnly)
	{
		// US locale makes '.' the decimal separator whatever the system locale is, which matches
		// the characters the document accepts.
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(Locale.US);
		numberFormatter.setParseIntegerOnly(integersOnly);
		// No grouping, so "1234" formats as "1234" rather than "1,234", and the field rejects
		// commas.
		numberFormatter.setGroupingUsed(false);

		_isInteger = integersOnly;

		return numberFormatter;
	}

	/** Sets the numbers to be interpreted as integers or not. */
	public void setIntegersOnly(boolean integersOnly)
	{
		// The minimum and maximum are kept; only the integer mode changes.
		_numberFormatter = initFormatter(integersOnly);
	}

	/** Sets the interpretation of this number to accommodate given constraints. */
	public void setConstraint(boolean integersOnly, Double min, Double max)
	{
		_numberFormatter = initFormatter(integersOnly);
		_minValue = min;
		_maxValue = max;
	}

	/** Get a Number value of the text.  This value could either be a Long or a Double, and it is up to
	 * users of this method to parse that appropriately.
	 *
	 * <p>Null is returned in case of an exception.</p>
	 */
	public Number getNumber()
	{
		// Empty text gives null without a beep; text that cannot be parsed gives null with a beep.
		Number retVal = null;
		try
		{
			String textNumber = getText();

			if (textNumber != null && !textNumber.equals("")) {
				retVal  = interpretNumber(textNumber);
			}
		}
		catch (Exception e)
		{
			_toolkit.beep();
		}
		return retVal;
	}

	/** Sets the value of the field using the formatter specified. **/
	public void setNumber(Number value)
	{
		if (value != null) {
			String text = _numberFormatter.format(value);

			if (_fillToLimit)
			{
				// With 7 columns, 42 becomes "0000042"; text already as long as the column count
				// is left unchanged.
				int fillQuant = getColumns() - text.length();

				if (fillQuant > 0)
				{
					for(int ii=0;ii<fillQuant; ii++)
					{
						text = "0" + text;
					}
				}
			}
			setText(text);
		} else {
			setText("");
		}
	}

	@Override
	protected Document createDefaultModel()
	{
		return new NumberDocument();
	}

	protected Number interpretNumber(String text) throws Exception
	{
		return ((NumberFormat)_numberFormatter).parse(text);
	}

	protected class NumberDocument extends PlainDocument
	{
		@Override
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
		{
		    // Filters the inserted text down to digits, '-' and, for decimals, '.', beeping for
		    // each character that is dropped.
		    char[] source = text.toCharArray();
		    char[] result = new char[source.length];
		    int j = 0;

		    for (int i = 0; i < result.length; i++)
		    {
		        if (Character.isDigit(source[i])
		                || (!_isInteger && source[i] == '.')
		                || source[i] == '-')
		        {
		            result[j++] = source[i];
		        }
		        else
		        {
		            _toolkit.beep();
		        }

      			// When the column limit is on and the field is already full, the whole insert is
      			// discarded.
      			int length = getLength();
      			if(_isColumnLimit) {
      				if(length >= getColumns())
      				return;
      			}
		    }
		    
			// No point in checking all of it if it's too wrong.
			String doubleString = new String(result, 0, j);
			// The text before and after offs is combined with the insert, so the checks see the
			// whole resulting text.
			String currentText = getText(0, offs);
			String fullText = currentText + doubleString + getText(offs, getLength() - offs);

			// Only want it if there is at most one minus (preceding the number)
			int negPos = fullText.lastIndexOf('-');
			// A minus is allowed only at position 0; this also rejects a second minus.
			if (negPos > 0) return;

			// At most one decimal point.
			if (fullText.lastIndexOf('.') != fullText.indexOf('.')) return;

			try
			{
				Number doubleValue;
				
				// If there is a minus at all, it is accommodated by the "0" min and NOT an automatic min
				// via the field.
				if (negPos > -1 && _minValue != null && _minValue >=0) return;

			    // Text that cannot be parsed, such as "-" or ".", is still inserted so a number
			    // can be typed one character at a time.
			    doubleValue = interpretNumber(fullText);
			    
				if (_minValue != null && doubleValue.doubleValue() < 0 && doubleValue.doubleValue() < _minValue) return;
				if (_maxValue != null && doubleValue.doubleValue() > _maxValue) return;
			}
			catch(Exception e)
			{
				// Just continue on.  This is fine.
			}

		    super.insertString(offs, doubleString, attributes);
		}
	}
}
