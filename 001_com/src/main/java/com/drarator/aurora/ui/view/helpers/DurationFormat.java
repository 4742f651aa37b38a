/*
 * Formats a Duration with its toString and parses text back into a Duration. parseObject first
 * matches the trimmed input against a unit pattern. If that fails, the whole string goes to a
 * DefaultInterpreter, which reads it as one number and lets its subclass choose the unit: minutes
 * by default, or hours.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.util.Duration;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses durations such as "1d 2h 30m"; input that does not match is handed to the
 * default interpreter as a plain number.
 */
public class DurationFormat
   extends Format
{
   private static final long serialVersionUID = 188864411515775424L;

   /**
    * Every part is optional, so an empty or blank string matches and yields a zero duration.
    * "30ms" parses as 30 milliseconds, because reading it as 30m followed by a lone s cannot
    * complete a match.
    */
   Pattern PATTERN = 
      Pattern.compile(
         "(?:(\\d+)\\s*d)?\\s*" +
         "(?:(\\d+)\\s*h)?\\s*" +
         "(?:(\\d+)\\s*m)?\\s*" +
         "(?:(\\d+)\\s*s)?\\s*" +
         "(?:(\\d+)\\s*ms)?");
   
   DefaultInterpreter _defaultInterpreter;
   
   public DurationFormat()
   {
      this(new MinuteInterpreter());
   }
   
   public DurationFormat(DefaultInterpreter interpreter)
   {
      _defaultInterpreter = interpreter;
   }
   
   public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
   {
      Duration duration = (Duration) obj;
      toAppendTo.append(duration.toString());
      return toAppendTo;
   }

   public Object parseObject(String source, ParsePosition pos)
   {
      // The index stays 0 when parsing fails, which makes Format.parseObject(String) throw a
      // ParseException.
      pos.setIndex(0);
     
      if (source == null)
      {
         return null;
      }
      
      Matcher matcher = PATTERN.matcher(source.trim());

      if (matcher.matches())
      {
         // Example: "1d 2h 30m" gives groups 1, 2 and 30, with seconds and millis null, so the
         // result is Duration.create(1, 2, 30, 0, 0). Numbers too large for an int make
         // Integer.parseInt throw NumberFormatException.
         pos.setIndex(source.length());
         String days = matcher.group(1);
         String hours = matcher.group(2);
         String minutes = matcher.group(3);
         String seconds = matcher.group(4);
         String millis = matcher.group(5);
                  
         Duration result = 
            Duration.create(
               days == null ? 0 : Integer.parseInt(days),
               hours == null ? 0 : Integer.parseInt(hours),
               minutes == null ? 0 : Integer.parseInt(minutes),
               seconds == null ? 0 : Integer.parseInt(seconds),
               millis == null ? 0 : Integer.parseInt(millis));
         
         pos.setIndex(source.length());
         return result;
      }
      else
      {
         // Example: "1.5" fails the pattern because of the dot, so the default MinuteInterpreter
         // returns Duration.minutes(1.5).
         return _defaultInterpreter.parse(source, pos);
      }
   }
   
   public static abstract class DefaultInterpreter
   {
      public Duration parse(String source, ParsePosition pos)
      {
         Double numVal = parseNumber(source, pos);
         if (numVal == null)
         {
            return null;
         }
         
         return interpretDoubleAsDuration(numVal);
      }

      protected abstract Duration interpretDoubleAsDuration(Double numVal);

      protected Double parseNumber(String source, ParsePosition pos)
      {
         try
         {
            Double result = Double.parseDouble(source.trim());
            pos.setIndex(source.length());
            return result;
         }
         catch (NumberFormatException e)
         {
            // Text that is not a number leaves the index unchanged, so parse returns null.
            return null;
         }
      }
   }
   
   public static class MinuteInterpreter 
      extends DefaultInterpreter
   {
      @Override
      protected Duration interpretDoubleAsDuration(Double numVal)
      {
         return Duration.minutes(numVal);
      }      
   }
   
   public static class HourInterpreter
      extends DefaultInterpreter
   {
      @Override
      protected Duration interpretDoubleAsDuration(Double numVal)
      {
         return Duration.hours(numVal);
      }      
   }
}
