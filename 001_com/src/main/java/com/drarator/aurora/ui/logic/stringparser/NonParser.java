package com.drarator.aurora.ui.logic.stringparser;

/**
 * A basic pass-through parser for strings. (The InterpretedNonParser extends
 * this parser with terminology translation.)
 */
public class NonParser extends StringParser<String> {

  @Override
  public String parse(String str, StringParserContext context) {
    // Whitespace-only input gives null, and any other input is returned untrimmed.
    return "".equals(str.trim()) ? null : str;
  }

  @Override
  public String format(String val, StringParserContext context) {
    return val == null ? "" : val;
  }

  @Override
  public String getExpectation(StringParserContext context) {
    return "a string";
  }
}
