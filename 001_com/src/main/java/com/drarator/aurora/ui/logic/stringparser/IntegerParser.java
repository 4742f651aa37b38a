package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.util.AuroraUtil;

import java.text.ParseException;

/**
 * Parser for integers.
 */
public class IntegerParser extends StringParser<Integer> {

  @Override
  public Integer parse(String str, StringParserContext context)
      throws ParseException {
    if (str == null || "".equals(str.trim()))
      return null;

    try {
      // Strings with surrounding spaces fail here, since the input is not trimmed first.
      return Integer.parseInt(str);
    } catch (NumberFormatException ex) {
      // We want to be smarter than to fail on something like 1.0
      if (AuroraUtil.isDouble(str)) {
        try {
          double doubleVal = Double.parseDouble(str);
          // Accepts a whole-valued double such as "1.0" as 1, while "1.5" falls through to the
          // ParseException.
          if (doubleVal - (int) doubleVal == 0) {
            // No difference. Move on.
            return (int) doubleVal;
          }
        } catch (Exception ex2) {
          // Continue on to ParseException
        }
      }
    }

    throw new ParseException("'" + str + "' is not a valid integer", 0);
  }

  public String format(Integer val, StringParserContext context) {
    return val == null ? "" : val.toString();
  }

  @Override
  public String getExpectation(StringParserContext context) {
    // This is just an example of what an integer might look like.
    return "number in the format " + Integer.toString(123456);
  }

  @Override
  public boolean shouldSortUsingFormattedValues() {
    return false;
  }
}
