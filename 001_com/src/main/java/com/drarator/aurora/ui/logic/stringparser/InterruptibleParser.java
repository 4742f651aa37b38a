/*
 * Parses and formats a flag with an optional duration, written as "<boolean>: <duration>". The
 * boolean part goes through BooleanParser and the duration part through DurationParser.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.util.Pair;

import java.text.ParseException;

/**
 * Used to take care of parsing fields from the properties panel such as
 * Interruptible.
 */
public class InterruptibleParser extends StringParser<Pair<Boolean, Double>> {
  BooleanParser bp = new BooleanParser();
  DurationParser dp = new DurationParser();

  @Override
  public Pair<Boolean, Double> parse(String str, StringParserContext context)
      throws ParseException {
    Boolean enabled = false;
    Double duration = 0.0;
    // The limit of 2 splits only at the first colon, so any later colons stay inside the duration
    // text. Input with no colon keeps the 0.0 default duration.
    String[] strings = str.split(":", 2);
    if (strings.length > 0)
      enabled = bp.parse(strings[0].trim(), context);
    if (strings.length > 1)
      duration = dp.parse(strings[1].trim(), context);
    return new Pair<Boolean, Double>(enabled, duration);
  }

  @Override
  public String format(Pair<Boolean, Double> pair, StringParserContext context) {
    if (pair == null) {
      return "";
    }
    Boolean interruptible = pair.getFirst();
    if (interruptible == null) {
      interruptible = Boolean.FALSE;
    }

    // A false or null flag formats as the boolean alone, dropping the duration. For example,
    // (false, 30.0) formats the same as (false, 0.0).
    if (interruptible) {
      return bp.format(interruptible, context) + ": "
          + dp.format(pair.getSecond(), context);
    } else {
      return bp.format(interruptible, context);
    }
  }

  @Override
  public String getExpectation(StringParserContext context) {
    return "\"false\" or \"true: [minimum duration]\"";
  }
}
