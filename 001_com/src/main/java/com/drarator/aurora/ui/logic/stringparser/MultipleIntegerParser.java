/*
 * Reads a list of integers from text like "[1, 2, 3]", the same form that List.toString gives in
 * format, so formatted values parse back.
 */
package com.drarator.aurora.ui.logic.stringparser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for lists of integers
 */
public class MultipleIntegerParser extends StringParser<List<Integer>> {

  @Override
  public List<Integer> parse(String str, StringParserContext context)
      throws ParseException {
    if (str == null)
      str = "";

    // Square brackets and double quotes are removed anywhere in the text before splitting, so
    // "[\"1\",\"2\"]" is read as "1,2".
    str = str.replace("[", "");
    str = str.replace("\"", "");
    str = str.replace("]", "");
    // Text that is empty after stripping gives null rather than an empty list.
    if ("".equals(str))
      return null;

    String[] numbers = str.split(",");
    List<Integer> result = new ArrayList<Integer>(numbers.length);
    for (String number : numbers) {
      // All spaces inside a token are removed, so "1 2" is read as 12.
      number = number.replace(" ", "");
      result.add(Integer.parseInt(number));
    }

    return result;
  }

  public String format(List<Integer> val, StringParserContext context) {
    return val == null ? "" : val.toString();
  }

  @Override
  public String getExpectation(StringParserContext context) {
    // This is just an example of what an integer might look like.
    return "number in the format " + Integer.toString(123456);
  }

}
