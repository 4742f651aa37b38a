/*
 * Passes strings through NonParser and also maps them through the terminology translator. Parsing
 * turns a displayed value into its real value, and formatting turns a real value into its
 * displayed value.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.GuiFacade;

/**
 * Extension of NonParser that translates the result using the terminology
 * schema.
 */
public class InterpretedNonParser extends NonParser {
  @Override
  public String parse(String str, StringParserContext context) {
    // Blank input comes back null from NonParser, so the translator is only asked about non-empty
    // text.
    String val = super.parse(str, context);
    if (val != null) {
      String internalVal = GuiFacade.getTerminologyManager().getTranslator()
          .getReal(val);
      val = internalVal;
    }
    return val;
  }

  @Override
  public String format(String val, StringParserContext context) {
    // Translation happens before super.format, which then turns a null into an empty string.
    if (val != null) {
      String displayVal = GuiFacade.getTerminologyManager().getTranslator()
          .getDisplay(val);
      val = displayVal;
    }
    return super.format(val, context);
  }
}
