/*
 * Handles values that have no dedicated parser: it refuses to parse, shows values with toString,
 * and sorts them by that text.
 */
package com.drarator.aurora.ui.logic.stringparser;

import java.text.ParseException;
import java.util.Comparator;

/**
 * Fallback parser for objects. It cannot parse, formats values using
 * toString() and sorts them lexically.
 */
public class ObjectParser extends StringParser<Object> {
  public Object parse(String str, StringParserContext context) throws ParseException {
    throw new ParseException("No method defined for parsing", 0);
  }

  public String format(Object val, StringParserContext context) {
    return val == null ? "" : val.toString();
  }

  public boolean canParse(StringParserContext context) {
    return false;
  }

  public boolean canParseBlank(StringParserContext context) {
    // Blank input is judged by the base class rule rather than by this class's canParse, which is
    // always false.
    return super.canParse(context);
  }

  /**
   * One shared instance is used by every caller. Nulls compare as empty strings, so they sort
   * before any non-empty text, and the order is by case-sensitive String.compareTo.
   */
  static final Comparator<Object> LEXICAL_COMPARATOR = new Comparator<Object>() {
    public int compare(Object o1, Object o2) {
      String str1 = o1 == null ? "" : o1.toString();
      String str2 = o2 == null ? "" : o2.toString();

      return str1.compareTo(str2);
    }
  };

  @Override
  public Comparator<Object> getComparator(StringParserContext context) {
    return LEXICAL_COMPARATOR;
  }

  public String getExpectation(StringParserContext context) {
    return null;
  }
}
