/*
 * Uses spaced delimiters and shows each shift's second pair string, with the first string in
 * parentheses after it when both are present. For example "Night crew (123)" is shown, "123" when
 * the detail is empty, and "Night crew" when the first string is empty.
 */
package com.drarator.boeing.ui.plugins.plot.function;

import com.drarator.aurora.util.Pair;

public class DetailedBemsIdResourceAssignmentPropertyFn extends BemsIdResourceAssignmentPropertyFn
{
   public DetailedBemsIdResourceAssignmentPropertyFn()
   {
      super();
      _assignmentDelimeter = "; ";
      _subDelimeter = ", ";
   }

   protected String getBemsStr(Pair<String, String> bemsPair)
   {
      String bems = super.getBemsStr(bemsPair);
      String detail = bemsPair.getSecond();

      if (detail == null)
         detail = "";

      StringBuilder str = new StringBuilder();
      // When both strings are empty the result is empty, and the base class then skips the entry.
      boolean hasDetail = ! "".equals(detail);
      str.append(detail);
      if (! "".equals(bems))
      {
         if (hasDetail)
         {
            str.append(" (");
         }

         

         str.append(bems);

         if (hasDetail)
         {
            str.append(")");
         }
      }

      return str.toString();
   }
}
