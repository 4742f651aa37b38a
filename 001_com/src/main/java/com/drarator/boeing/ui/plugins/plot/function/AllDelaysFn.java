/*
 * Turns the list returned by the parent property function into a text summary of open delays,
 * grouped by delay type. Delays with a null or empty number, or with a status other than "open"
 * (any case), are dropped. The rest are grouped by type in a map. The types are then sorted, and
 * each becomes one line of the form "count type: text, text", where getDelayText formats each
 * entry and subclasses can override it. A result that is not a list is returned unchanged.
 */
package com.drarator.boeing.ui.plugins.plot.function;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.function.ElementPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.boeing.model.elements.DelayInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AllDelaysFn extends ElementPropertyFn
{
   @SuppressWarnings("unchecked")
   public Object applyFunction(PlotElement plotElement) throws FunctionException
   {
      return formatResult(super.applyFunction(plotElement));
   }

   @SuppressWarnings("unchecked")
   private Object formatResult(Object result)
   {
      if (result instanceof List && result != null)
      {
         List<?> delayInfoList = (List<?>)result;

         Map<String, List<DelayInformation>> delaysByType = new HashMap<String, List<DelayInformation>>();

         for (Iterator<?> it = delayInfoList.iterator(); it.hasNext(); )
         {
            // Each element must be a DelayInformation, or this cast throws ClassCastException.
            DelayInformation delayInfo = (DelayInformation)it.next();
            String delayNumber = delayInfo.getDelayNumber();
            
            if (delayNumber == null || "".equals(delayNumber))
            {
               continue;
            }

            String status = delayInfo.getStatus();
            if( ! "open".equalsIgnoreCase(status) )
            {
               continue;
            }

            // HashMap accepts a null key, so delays with no type are grouped together under null.
            List<DelayInformation> delaysOfType = delaysByType.get(delayInfo.getDelayType());

            if (delaysOfType == null)
            {
               delaysOfType = new ArrayList<DelayInformation>();
               delaysByType.put(delayInfo.getDelayType(), delaysOfType);
            }

            delaysOfType.add(delayInfo);
         }

         List<String> delayTypes = new ArrayList<String>(delaysByType.keySet());
         // Types are sorted alphabetically so the line order stays stable, and a null type is
         // listed last.
         boolean hasNullType = delayTypes.remove(null);
         Collections.sort(delayTypes);
         if (hasNullType)
         {
            delayTypes.add(null);
         }

         boolean isFirst = true;
         StringBuilder sb = new StringBuilder();

         for (Iterator<String> it = delayTypes.iterator(); it.hasNext(); )
         {
            String type = it.next();

            // The flag puts a newline between type lines, so there is none before the first line
            // or after the last.
            if (isFirst)
            {
               isFirst = false;
            }
            else
            {
               sb.append("\n");
            }

            List<DelayInformation> delaysOfType = delaysByType.get(type);

            sb.append(delaysOfType.size());
            sb.append(" ");
            // A null type is appended as the text "null".
            sb.append(type);

            // The plural is just a trailing "s" when there is more than one delay, so two delays
            // of type "Tool" give "2 Tools: A1, A2" and one gives "1 Tool: A1".
            if (delaysOfType.size() > 1)
            {
               sb.append("s");
            }

            sb.append(": ");

            boolean isFirstDelay = true;

            for (Iterator<DelayInformation> it2 = delaysOfType.iterator(); it2.hasNext(); )
            {
               DelayInformation delay = it2.next();

               if (isFirstDelay)
               {
                  isFirstDelay = false;
               }
               else
               {
                  sb.append(", ");
               }

               sb.append(getDelayText(delay));
            }
         }

         // When no delay passes the filters the map is empty and the result is an empty string.
         return sb.toString();
      }
      else
      {
         return result;
      }
   }

   /**
    * Builds the text for one delay. An "EPD" delay (any case) with a description gets a short
    * prefix in parentheses before its number. A delay whose type starts with "PART" (any case) and
    * that has an end date gets its end date as "(ECD MM/dd/yy)". Any other delay gives its number
    * alone.
    */
   protected String getDelayText(DelayInformation delay)
   {
      String delayNumber = delay.getDelayNumber();
      if( "EPD".equalsIgnoreCase(delay.getDelayType()) )
      {
         String description = delay.getDescription();
         if( description != null )
         {
            String epdType = null;
            if (description.startsWith("SOI REVISION REQUEST"))
            {
               epdType = "SRR";
            }
            else if (description.startsWith("NONCONFORMANCE"))
            {
               epdType = "NC";
            }
            else
            {
               // When the description has no known prefix, its first word is used: "WIRE CHANGE"
               // with number "42" gives "(WIRE)42", a description with no space is used whole, and
               // an empty description gives "()42".
               int spaceIndex = description.indexOf(" ");
               if( spaceIndex == -1 )
               {
                  epdType = description;
               }
               else
               {
                  epdType = description.substring(0, spaceIndex);
               }
            }
   
            return new StringBuilder("(").append(epdType).append(")").append(delayNumber).toString();
         }
         else
         {
            return delayNumber;
         }
      }
      else if( (delay.getDelayType() != null) && (delay.getDelayType().toUpperCase()).startsWith("PART") && (delay.getEndDate() != null) )
      {
         // String.valueOf renders a null delay number as "null" rather than throwing.
         return new StringBuilder(String.valueOf(delayNumber)).append(" (ECD ")
                                              .append(delay.getEndDate().format("MM/dd/yy"))
                                              .append(")").toString();
      }
      else
      {
         return delayNumber;
      }
   }
}
