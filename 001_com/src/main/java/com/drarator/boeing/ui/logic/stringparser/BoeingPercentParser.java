/*
 * Converts between fractional model values and whole-number percentage text with a trailing
 * percent sign, built on the inherited double parsing. Parsing strips one trailing '%' before
 * delegating. Formatting appends '%' to non-empty inherited output. The factor of 100 and the
 * zero-decimal format given to the base class scale and round the shown number.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.stringparser.DoubleParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class BoeingPercentParser extends DoubleParser {
    
    @Override
    protected double getModelToViewFactor()
    {
        // Model values always stored as fraction (e.g., 75% == 0.75), but view always uses whole number
        return 100.0;
    }
    
    @Override
    public Double parse(String value, StringParserContext context) throws ParseException
    {
        // Strip optional '%' at the end
        if (value.endsWith("%"))
        {
            // Only one trailing '%' is removed, so "75%%" passes "75%" on to the base parser.
            value = value.substring(0, value.length() - 1);
        }
        
        return super.parse(value, context);
    }
    
    @Override
    public String format(Double obj, StringParserContext context)
    {
        // Add trailing '%' to format
        String super_result = super.format(obj, context);
        // Empty inherited output stays empty, so a blank value never shows as a lone '%'.
        String result = !super_result.equals("") ? (super_result + "%") : super_result;
        return result;
    }
    
    @Override
    public String getExpectation(StringParserContext context)
    {
        String result = super.getExpectation(context);
        result += " (optional '%' at end)";
        return result;
    }
    
    @Override
    protected NumberFormat getNumberFormat()
    {
        // Use precision of 0 decimal places
        return new DecimalFormat("0");
    }
}
