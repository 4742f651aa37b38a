package com.drarator.aurora.ui.logic.stringparser;

import java.text.ParseException;

/**
 * Parser for longs
 */
public class LongParser extends StringParser<Long> {

  @Override
  public Long parse(String str, StringParserContext context)
      throws ParseException {
    if (str == null || "".equals(str.trim()))
      return null;

    try {
      // Unlike IntegerParser, decimal forms such as "1.0" are rejected.
      return Long.parseLong(str);
    } catch (NumberFormatException ex) {
    }

    throw new ParseException("'" + str + "' is not a valid number", 0);
  }

  public String format(Long val, StringParserContext context) {
    return val == null ? "" : val.toString();
  }

  @Override
  public String getExpectation(StringParserContext context) {
    // This is just an example of what a number might look like.
    return "number in the format " + Long.toString(123456L);
  }

}
