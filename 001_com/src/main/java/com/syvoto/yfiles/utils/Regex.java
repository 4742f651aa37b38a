/*
 * Thin wrappers over java.util.regex. An instance keeps one compiled Pattern for reuse, while each
 * static method compiles its pattern on every call.
 */
package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Internal
@Deprecated
public class Regex
{
  private Pattern pattern;

  @Internal
  public Regex(String regex) {
    this.pattern = Pattern.compile(regex);
  }

  @Internal
  public static List<String> matches(String input, String pattern) {
    // Collects every non-overlapping match from left to right. For example, "a1b22" with "\\d+"
    // gives ["1", "22"].
    final Matcher matcher = Pattern.compile(pattern).matcher(input);
    ArrayList<String> res = new ArrayList<String>();
    while (matcher.find()) {
      res.add(matcher.group());
    }
    return res;
  }

  @Internal
  public static Matcher match(String input,String pattern)
  {
    final Pattern it = Pattern.compile(pattern);
    // The Matcher is returned unstarted, so the caller must call find or matches before reading
    // groups.
    return it.matcher(input);
  }


  @Internal
  public Matcher match(String input)
  {
    return pattern.matcher(input);
  }

  @Internal
  public static String[] split(String input, String pattern) {
    final Pattern it = Pattern.compile(pattern);
    return it.split(input);
  }

  @Internal
  public boolean isMatch(String input)
  {
    final Matcher m = pattern.matcher(input);
    // find accepts a match anywhere in the input, so "abc" matches the pattern "b".
    return m.find();
  }
}
